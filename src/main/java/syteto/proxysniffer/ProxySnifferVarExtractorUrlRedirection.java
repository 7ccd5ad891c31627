/*
 * Holds the name of the CGI parameter taken from a redirection URL and streams it after the base
 * extractor record.
 */
package syteto.proxysniffer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Extracts a CGI parameter of the redirection URL (Location header).
 */
public class ProxySnifferVarExtractorUrlRedirection extends ProxySnifferVarExtractorDataInstance {

	private String cgiParamName;

	/* for readObject */
	public ProxySnifferVarExtractorUrlRedirection() {
		// Extractor type 1; cgiParamName stays null until readObject.
		super(1);
	}

	public String getCgiParamName() {
		return cgiParamName;
	}

	public void writeObject(DataOutputStream dos) throws IOException {
		super.writeObject(dos);
		ObjectTransfer.writeObjectString(dos, cgiParamName);
	}

	public void readObject(DataInputStream dis) throws IOException {
		super.readObject(dis);
		cgiParamName = ObjectTransfer.readObjectString(dis);
	}
}
