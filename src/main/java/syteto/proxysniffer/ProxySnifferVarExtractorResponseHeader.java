/*
 * Holds the settings of an extractor that reads a response header field, either whole or as one
 * token. It streams them after the base extractor record, in a fixed order shared by writeObject
 * and readObject.
 */
package syteto.proxysniffer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Extracts the value of a response header field, as a whole (extract method 1) or one token
 * split by delimiterChars (tokenTrim 1 = trimmed).
 */
public class ProxySnifferVarExtractorResponseHeader extends ProxySnifferVarExtractorDataInstance {

	private String fieldName;
	private int extractMethod;
	private String delimiterChars;
	private int tokenNumber;
	/**
	 * This is an int flag rather than a boolean, and 1 means trimmed; it is streamed with
	 * writeInt, so changing its type changes the record layout.
	 */
	private int tokenTrim;

	/* for readObject */
	public ProxySnifferVarExtractorResponseHeader() {
		// Extractor type 25; the fields stay unset until readObject runs.
		super(25);
	}

	public String getFieldName() {
		return fieldName;
	}

	public int getExtractMethod() {
		return extractMethod;
	}

	public String getDelimiterChars() {
		return delimiterChars;
	}

	public int getTokenNumber() {
		return tokenNumber;
	}

	public int getTokenTrim() {
		return tokenTrim;
	}

	public void writeObject(DataOutputStream dos) throws IOException {
		// The base record comes first, then name, method, delimiters, token number and trim flag,
		// matching readObject.
		super.writeObject(dos);
		ObjectTransfer.writeObjectString(dos, fieldName);
		dos.writeInt(extractMethod);
		ObjectTransfer.writeObjectString(dos, delimiterChars);
		dos.writeInt(tokenNumber);
		dos.writeInt(tokenTrim);
	}

	public void readObject(DataInputStream dis) throws IOException {
		super.readObject(dis);
		fieldName = ObjectTransfer.readObjectString(dis);
		extractMethod = dis.readInt();
		delimiterChars = ObjectTransfer.readObjectString(dis);
		tokenNumber = dis.readInt();
		tokenTrim = dis.readInt();
	}
}
