package syteto.proxysniffer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Extracts the HTTP status code of the response.
 */
public class ProxySnifferVarExtractorHttpStatusCode extends ProxySnifferVarExtractorDataInstance {

	/* for readObject */
	public ProxySnifferVarExtractorHttpStatusCode() {
		super(26);
	}

	public ProxySnifferVarExtractorHttpStatusCode(String varName, String varSourceKey, String recordedValue) {
		super(26, varName, varSourceKey, recordedValue);
	}

	public void writeObject(DataOutputStream dos) throws IOException {
		super.writeObject(dos);
	}

	public void readObject(DataInputStream dis) throws IOException {
		super.readObject(dis);
	}
}
