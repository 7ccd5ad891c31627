package syteto.proxysniffer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Extracts a session id from a URL rewriting parameter (rewriteParamName) of the response
 * content (extract source 1) or of a redirection (extract source 2).
 */
public class ProxySnifferVarExtractorJsessionId extends ProxySnifferVarExtractorDataInstance {

	private int extractSource;
	private String rewriteParamName;

	/* for readObject */
	public ProxySnifferVarExtractorJsessionId() {
		super(50);
	}

	public int getExtractSource() {
		return extractSource;
	}

	public String getRewriteParamName() {
		return rewriteParamName;
	}

	public void writeObject(DataOutputStream dos) throws IOException {
		super.writeObject(dos);
		dos.writeInt(extractSource);
		ObjectTransfer.writeObjectString(dos, rewriteParamName);
	}

	public void readObject(DataInputStream dis) throws IOException {
		super.readObject(dis);
		extractSource = dis.readInt();
		rewriteParamName = ObjectTransfer.readObjectString(dis);
	}
}
