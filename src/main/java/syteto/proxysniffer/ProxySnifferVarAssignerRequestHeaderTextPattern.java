package syteto.proxysniffer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Replaces a text in any request header field by the value of its var.
 */
public class ProxySnifferVarAssignerRequestHeaderTextPattern extends ProxySnifferVarAssignerDataInstance {

	private String replaceText;

	/* for readObject */
	public ProxySnifferVarAssignerRequestHeaderTextPattern() {
		super(22);
	}

	public String getReplaceText() {
		return replaceText;
	}

	public void writeObject(DataOutputStream dos) throws IOException {
		super.writeObject(dos);
		ObjectTransfer.writeObjectString(dos, replaceText);
	}

	public void readObject(DataInputStream dis) throws IOException {
		super.readObject(dis);
		replaceText = ObjectTransfer.readObjectString(dis);
	}
}
