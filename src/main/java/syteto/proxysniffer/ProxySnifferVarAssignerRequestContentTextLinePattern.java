/*
 * Stores where in the request content a token takes the var's value: a line found by a search
 * pattern, an offset from that line, and a token number after splitting by delimiter characters.
 * The five fields follow the base record in the stream and are set only by readObject.
 */
package syteto.proxysniffer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Assigns the value of its var to a token of a request content line: the line at
 * varAssignLineOffset from the line that holds searchPattern, split by delimiterChars.
 */
public class ProxySnifferVarAssignerRequestContentTextLinePattern extends ProxySnifferVarAssignerDataInstance {

	private String searchPattern;
	private int searchPatternPosition;
	private int varAssignLineOffset;
	private String delimiterChars;
	private int tokenNumber;

	/* for readObject */
	public ProxySnifferVarAssignerRequestContentTextLinePattern() {
		// Type 11 is the case that newInstance uses for this class.
		super(11);
	}

	public String getSearchPattern() {
		return searchPattern;
	}

	public int getSearchPatternPosition() {
		return searchPatternPosition;
	}

	public int getVarAssignLineOffset() {
		return varAssignLineOffset;
	}

	public String getDelimiterChars() {
		return delimiterChars;
	}

	public int getTokenNumber() {
		return tokenNumber;
	}

	/**
	 * This field order is the stream format; readObject must mirror its sequence of string, int,
	 * int, string, int.
	 */
	public void writeObject(DataOutputStream dos) throws IOException {
		super.writeObject(dos);
		ObjectTransfer.writeObjectString(dos, searchPattern);
		dos.writeInt(searchPatternPosition);
		dos.writeInt(varAssignLineOffset);
		ObjectTransfer.writeObjectString(dos, delimiterChars);
		dos.writeInt(tokenNumber);
	}

	public void readObject(DataInputStream dis) throws IOException {
		super.readObject(dis);
		searchPattern = ObjectTransfer.readObjectString(dis);
		searchPatternPosition = dis.readInt();
		varAssignLineOffset = dis.readInt();
		delimiterChars = ObjectTransfer.readObjectString(dis);
		tokenNumber = dis.readInt();
	}
}
