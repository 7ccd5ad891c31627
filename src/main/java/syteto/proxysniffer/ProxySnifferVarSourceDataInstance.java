package syteto.proxysniffer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Base of the var sources, held by the var source handler under their unique key. The source
 * type tells the subclass: 1 recorded URL, 2 input text file, 3 user input field, 5 load test
 * plug-in, 6 inline script.
 */
public abstract class ProxySnifferVarSourceDataInstance {

	private String uniqueKey = null;
	private int sourceType;

	protected ProxySnifferVarSourceDataInstance(int sourceType) {
		this.sourceType = sourceType;
	}

	protected ProxySnifferVarSourceDataInstance(int sourceType, String uniqueKey) {
		this.sourceType = sourceType;
		this.uniqueKey = uniqueKey;
	}

	/* an empty source of the given type, for readObject */
	static ProxySnifferVarSourceDataInstance newInstance(int sourceType) throws IOException {
		switch (sourceType) {
			case 1: return new ProxySnifferVarSourceRecordedUrl();
			case 2: return new ProxySnifferVarSourceTextfile();
			case 3: return new ProxySnifferVarSourceUserInputField();
			case 5: return new ProxySnifferVarSourceLoadtestPlugin();
			case 6: return new ProxySnifferVarSourceInlineScript();
			default: throw new IOException("invalid var source type: " + sourceType);
		}
	}

	public String getUniqueKey() {
		return uniqueKey;
	}

	public int getSourceType() {
		return sourceType;
	}

	/* the source type is written by the handler in front of this record */
	public void writeObject(DataOutputStream dos) throws IOException {
		ObjectTransfer.writeObjectString(dos, uniqueKey);
	}

	public void readObject(DataInputStream dis) throws IOException {
		uniqueKey = ObjectTransfer.readObjectString(dis);
	}
}
