/*
 * Holds the settings of an extractor that takes one token of a redirection URL. It streams them as
 * a binary record: first the base extractor fields, then its own fields, in the same order on
 * write and read.
 */
package syteto.proxysniffer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Extracts a token of the redirection URL (Location header), split by delimiterChars.
 */
public class ProxySnifferVarExtractorRedirectionPattern extends ProxySnifferVarExtractorDataInstance {

	private String delimiterChars;
	private int tokenNumber;

	/* for readObject */
	public ProxySnifferVarExtractorRedirectionPattern() {
		// Passes extractor type 22 to the base; delimiterChars stays null and tokenNumber 0 until
		// readObject fills them.
		super(22);
	}

	public ProxySnifferVarExtractorRedirectionPattern(String varName, String varSourceKey, String delimiterChars, int tokenNumber, String recordedValue) {
		super(22, varName, varSourceKey, recordedValue);
		this.delimiterChars = delimiterChars;
		this.tokenNumber = tokenNumber;
	}

	public String getDelimiterChars() {
		return delimiterChars;
	}

	public int getTokenNumber() {
		return tokenNumber;
	}

	public void writeObject(DataOutputStream dos) throws IOException {
		super.writeObject(dos);
		// The stream carries no field names, so this order must match readObject exactly.
		ObjectTransfer.writeObjectString(dos, delimiterChars);
		dos.writeInt(tokenNumber);
	}

	public void readObject(DataInputStream dis) throws IOException {
		super.readObject(dis);
		delimiterChars = ObjectTransfer.readObjectString(dis);
		tokenNumber = dis.readInt();
	}
}
