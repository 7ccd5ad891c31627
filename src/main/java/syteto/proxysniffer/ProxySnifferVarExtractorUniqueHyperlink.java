package syteto.proxysniffer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Extracts a CGI parameter of the hyperlink of the response that is unique by file and
 * parameter names (fileAndParameterNameKey).
 */
public class ProxySnifferVarExtractorUniqueHyperlink extends ProxySnifferVarExtractorDataInstance {

	private String fileAndParameterNameKey;
	private String cgiParamName;

	/* for readObject */
	public ProxySnifferVarExtractorUniqueHyperlink() {
		super(20);
	}

	public String getFileAndParameterNameKey() {
		return fileAndParameterNameKey;
	}

	public String getCgiParamName() {
		return cgiParamName;
	}

	public void writeObject(DataOutputStream dos) throws IOException {
		super.writeObject(dos);
		ObjectTransfer.writeObjectString(dos, fileAndParameterNameKey);
		ObjectTransfer.writeObjectString(dos, cgiParamName);
	}

	public void readObject(DataInputStream dis) throws IOException {
		super.readObject(dis);
		fileAndParameterNameKey = ObjectTransfer.readObjectString(dis);
		cgiParamName = ObjectTransfer.readObjectString(dis);
	}
}
