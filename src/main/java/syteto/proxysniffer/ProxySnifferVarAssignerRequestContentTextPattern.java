package syteto.proxysniffer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Replaces a text in the request content by the value of its var, at the given occurrence
 * (0 = all).
 */
public class ProxySnifferVarAssignerRequestContentTextPattern extends ProxySnifferVarAssignerDataInstance {

	private String replaceText;
	private int replaceOccurrencePosition;

	/* for readObject */
	public ProxySnifferVarAssignerRequestContentTextPattern() {
		super(13);
	}

	public String getReplaceText() {
		return replaceText;
	}

	public int getReplaceOccurrencePosition() {
		return replaceOccurrencePosition;
	}

	public void writeObject(DataOutputStream dos) throws IOException {
		super.writeObject(dos);
		ObjectTransfer.writeObjectString(dos, replaceText);
		dos.writeInt(replaceOccurrencePosition);
	}

	public void readObject(DataInputStream dis) throws IOException {
		super.readObject(dis);
		replaceText = ObjectTransfer.readObjectString(dis);
		replaceOccurrencePosition = dis.readInt();
	}
}
