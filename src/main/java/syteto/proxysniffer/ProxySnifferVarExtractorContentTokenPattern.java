package syteto.proxysniffer;

import syteto.utils.Base64Encoder;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Extracts a token of the response content: the content is split into tokens by delimiterChars,
 * and the value is the token found tokenOffsetNumber tokens after the token searchPattern.
 */
public class ProxySnifferVarExtractorContentTokenPattern extends ProxySnifferVarExtractorDataInstance {

	private String searchPattern;
	private String delimiterChars;
	private int tokenOffsetNumber;

	/* for readObject */
	public ProxySnifferVarExtractorContentTokenPattern() {
		super(211);
	}

	public ProxySnifferVarExtractorContentTokenPattern(String varName, String varSourceKey, String searchPattern, String delimiterChars, int tokenOffsetNumber, String recordedValue) {
		super(211, varName, varSourceKey, recordedValue);
		this.searchPattern = searchPattern;
		this.delimiterChars = delimiterChars;
		this.tokenOffsetNumber = tokenOffsetNumber;
	}

	public String getSearchPattern() {
		return searchPattern;
	}

	public String getDelimiterChars() {
		return delimiterChars;
	}

	public int getTokenOffsetNumber() {
		return tokenOffsetNumber;
	}

	/**
	 * Reduces the candidate delimiter chars to those not contained in the recorded value, and
	 * checks that the recorded value occurs in the content as a whole token. Returns the chars and
	 * their Base64 form, or null if the value never occurs as a token.
	 */
	public static String[] autoFindPossibleDelimiterSet(String content, String recordedValue, String candidateDelimiterChars) {
		if (content == null || recordedValue == null || recordedValue.length() == 0 || candidateDelimiterChars == null) {
			return null;
		}
		StringBuffer delimiters = new StringBuffer();
		for (int i = 0; i < candidateDelimiterChars.length(); i++) {
			char c = candidateDelimiterChars.charAt(i);
			if (recordedValue.indexOf(c) == -1 && delimiters.toString().indexOf(c) == -1) {
				delimiters.append(c);
			}
		}
		if (delimiters.length() == 0 || findTokenPositions(content, recordedValue, delimiters.toString()).length == 0) {
			return null;
		}
		return new String[] { delimiters.toString(), Base64Encoder.encode(delimiters.toString()) };
	}

	/* the token occurrences of the recorded value in the content; null if none */
	public static UniqueSearchPatternsVarExtractorContentTokenPattern getUniqueSearchPatterns(String recordedValue, String delimiterChars, String content) {
		if (content == null || recordedValue == null || recordedValue.length() == 0 || delimiterChars == null) {
			return null;
		}
		int[] positions = findTokenPositions(content, recordedValue, delimiterChars);
		if (positions.length == 0) {
			return null;
		}
		return new UniqueSearchPatternsVarExtractorContentTokenPattern(positions);
	}

	/* positions where value stands in content between delimiters (or the content's ends) */
	static int[] findTokenPositions(String content, String value, String delimiterChars) {
		java.util.Vector<Integer> v = new java.util.Vector<Integer>();
		int pos = content.indexOf(value);
		while (pos != -1) {
			int end = pos + value.length();
			boolean startOk = (pos == 0) || delimiterChars.indexOf(content.charAt(pos - 1)) != -1;
			boolean endOk = (end == content.length()) || delimiterChars.indexOf(content.charAt(end)) != -1;
			if (startOk && endOk) {
				v.addElement(new Integer(pos));
			}
			pos = content.indexOf(value, pos + 1);
		}
		int[] positions = new int[v.size()];
		for (int i = 0; i < positions.length; i++) {
			positions[i] = v.elementAt(i).intValue();
		}
		return positions;
	}

	public void writeObject(DataOutputStream dos) throws IOException {
		super.writeObject(dos);
		ObjectTransfer.writeObjectString(dos, searchPattern);
		ObjectTransfer.writeObjectString(dos, delimiterChars);
		dos.writeInt(tokenOffsetNumber);
	}

	public void readObject(DataInputStream dis) throws IOException {
		super.readObject(dis);
		searchPattern = ObjectTransfer.readObjectString(dis);
		delimiterChars = ObjectTransfer.readObjectString(dis);
		tokenOffsetNumber = dis.readInt();
	}
}
