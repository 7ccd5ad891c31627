package syteto.proxysniffer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Replaces a byte pattern in the request content by the value of its var, at the given
 * occurrence (0 = all).
 * valueAction tells how the value is encoded before it is assigned (with valueActionCharset,
 * null = default charset).
 */
public class ProxySnifferVarAssignerRequestContentBinaryPatternEncDec extends ProxySnifferVarAssignerDataInstance {

	private String replacePattern;
	private int replaceOccurrencePosition;
	private int valueAction;
	private String valueActionCharset;

	/* for readObject */
	public ProxySnifferVarAssignerRequestContentBinaryPatternEncDec() {
		super(24);
	}

	public String getReplacePattern() {
		return replacePattern;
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
		ObjectTransfer.writeObjectString(dos, replacePattern);
		dos.writeInt(replaceOccurrencePosition);
		dos.writeInt(valueAction);
		ObjectTransfer.writeObjectString(dos, valueActionCharset);
	}

	public void readObject(DataInputStream dis) throws IOException {
		super.readObject(dis);
		replacePattern = ObjectTransfer.readObjectString(dis);
		replaceOccurrencePosition = dis.readInt();
		valueAction = dis.readInt();
		valueActionCharset = ObjectTransfer.readObjectString(dis);
	}
}
