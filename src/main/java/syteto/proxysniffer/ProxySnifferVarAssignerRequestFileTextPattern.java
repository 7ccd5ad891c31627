package syteto.proxysniffer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Replaces a text in the URL path of the request by the value of its var, at the given
 * occurrence (0 = all).
 * valueAction tells how the value is encoded before it is assigned (with valueActionCharset,
 * null = default charset).
 */
public class ProxySnifferVarAssignerRequestFileTextPattern extends ProxySnifferVarAssignerDataInstance {

	private String replaceText;
	private int replaceOccurrencePosition;
	private int valueAction;
	private String valueActionCharset;

	/* for readObject */
	public ProxySnifferVarAssignerRequestFileTextPattern() {
		super(14);
	}

	/* for readObject of ProxySnifferVarAssignerRequestContentBinaryPatternEncDec */
	protected ProxySnifferVarAssignerRequestFileTextPattern(int assignerType) {
		super(assignerType);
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

	public String getValueActionCharset() {
		return valueActionCharset;
	}

	public void writeObject(DataOutputStream dos) throws IOException {
		super.writeObject(dos);
		ObjectTransfer.writeObjectString(dos, replaceText);
		dos.writeInt(replaceOccurrencePosition);
		dos.writeInt(valueAction);
		ObjectTransfer.writeObjectString(dos, valueActionCharset);
	}

	public void readObject(DataInputStream dis) throws IOException {
		super.readObject(dis);
		replaceText = ObjectTransfer.readObjectString(dis);
		replaceOccurrencePosition = dis.readInt();
		valueAction = dis.readInt();
		valueActionCharset = ObjectTransfer.readObjectString(dis);
	}
}
