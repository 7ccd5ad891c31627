/*
 * Keeps a request header assigner's data: the header field name, the assign method, the text and
 * occurrence to replace, and the value action. These follow the base record in the stream and are
 * set only by readObject.
 */
package syteto.proxysniffer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Assigns the value of its var to a request header field: the whole value (assign method 1) or
 * in place of replaceText (assign method 2).
 */
public class ProxySnifferVarAssignerRequestHeader extends ProxySnifferVarAssignerDataInstance {

	private String fieldName;
	private int assignMethod;
	private String replaceText;
	private int replaceOccurrencePosition;
	private int valueAction;

	/* for readObject */
	public ProxySnifferVarAssignerRequestHeader() {
		// Type 18 is the case that newInstance uses for this class.
		super(18);
	}

	public String getFieldName() {
		return fieldName;
	}

	public int getAssignMethod() {
		return assignMethod;
	}

	public String getReplaceText() {
		return replaceText;
	}

	public int getReplaceOccurrencePosition() {
		return replaceOccurrencePosition;
	}

	public int getValueAction() {
		return valueAction;
	}

	/**
	 * Unlike the file text pattern assigner, no charset follows the value action, so the record
	 * ends with that int; readObject must read the same five values in this order.
	 */
	public void writeObject(DataOutputStream dos) throws IOException {
		super.writeObject(dos);
		ObjectTransfer.writeObjectString(dos, fieldName);
		dos.writeInt(assignMethod);
		ObjectTransfer.writeObjectString(dos, replaceText);
		dos.writeInt(replaceOccurrencePosition);
		dos.writeInt(valueAction);
	}

	public void readObject(DataInputStream dis) throws IOException {
		super.readObject(dis);
		fieldName = ObjectTransfer.readObjectString(dis);
		assignMethod = dis.readInt();
		replaceText = ObjectTransfer.readObjectString(dis);
		replaceOccurrencePosition = dis.readInt();
		valueAction = dis.readInt();
	}
}
