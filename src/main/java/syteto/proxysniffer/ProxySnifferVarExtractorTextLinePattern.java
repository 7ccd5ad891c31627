/*
 * Holds the settings of an extractor that finds the line containing searchPattern in the response
 * content. It moves varExtractLineOffset lines from there and takes one token of that line.
 * Instances are built either with all values through the full constructor or empty for readObject.
 * Both writeObject and readObject stream the base record followed by these five fields.
 */
package syteto.proxysniffer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Extracts a token of a response content line: the line at varExtractLineOffset from the line
 * that holds searchPattern, split by delimiterChars.
 */
public class ProxySnifferVarExtractorTextLinePattern extends ProxySnifferVarExtractorDataInstance {

	private String searchPattern;
	private int searchPatternPosition;
	/**
	 * This is counted from the line that holds searchPattern, so 0 selects that line itself and 2
	 * selects the second line after it.
	 */
	private int varExtractLineOffset;
	private String delimiterChars;
	private int tokenNumber;

	/* for readObject */
	public ProxySnifferVarExtractorTextLinePattern() {
		// Extractor type 21, the same code that the full constructor passes.
		super(21);
	}

	public ProxySnifferVarExtractorTextLinePattern(String varName, String varSourceKey, String searchPattern, int searchPatternPosition, int varExtractLineOffset, String delimiterChars, int tokenNumber, String recordedValue) {
		// Name, source key and recorded value belong to the base record; the rest are kept here.
		super(21, varName, varSourceKey, recordedValue);
		this.searchPattern = searchPattern;
		this.searchPatternPosition = searchPatternPosition;
		this.varExtractLineOffset = varExtractLineOffset;
		this.delimiterChars = delimiterChars;
		this.tokenNumber = tokenNumber;
	}

	public String getSearchPattern() {
		return searchPattern;
	}

	public int getSearchPatternPosition() {
		return searchPatternPosition;
	}

	public int getVarExtractLineOffset() {
		return varExtractLineOffset;
	}

	public String getDelimiterChars() {
		return delimiterChars;
	}

	public int getTokenNumber() {
		return tokenNumber;
	}

	public void writeObject(DataOutputStream dos) throws IOException {
		// These five fields follow the base fields in exactly the order readObject expects;
		// inserting one in only one of the two methods shifts every later read.
		super.writeObject(dos);
		ObjectTransfer.writeObjectString(dos, searchPattern);
		dos.writeInt(searchPatternPosition);
		dos.writeInt(varExtractLineOffset);
		ObjectTransfer.writeObjectString(dos, delimiterChars);
		dos.writeInt(tokenNumber);
	}

	public void readObject(DataInputStream dis) throws IOException {
		super.readObject(dis);
		searchPattern = ObjectTransfer.readObjectString(dis);
		searchPatternPosition = dis.readInt();
		varExtractLineOffset = dis.readInt();
		delimiterChars = ObjectTransfer.readObjectString(dis);
		tokenNumber = dis.readInt();
	}
}
