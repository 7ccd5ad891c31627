package syteto.utils;

import java.util.StringTokenizer;

/**
 * Extracts a token of a response content: the content after the first occurrence of the search
 * pattern is split by the delimiter chars, and the value is token tokenOffsetNumber (from 1).
 */
public class ContentTokenExtractorItem {

	private String searchPattern;
	private String delimiterChars;
	private int tokenOffsetNumber;
	private String resultToken = null;

	public ContentTokenExtractorItem(String searchPattern, String delimiterChars, int tokenOffsetNumber) {
		this.searchPattern = searchPattern;
		this.delimiterChars = delimiterChars;
		this.tokenOffsetNumber = tokenOffsetNumber;
	}

	void extract(String content) {
		resultToken = null;
		int pos = content.indexOf(searchPattern);
		if (pos == -1)
			return;
		StringTokenizer tok = new StringTokenizer(content.substring(pos + searchPattern.length()), delimiterChars);
		for (int n = 1; tok.hasMoreTokens(); n++) {
			String token = tok.nextToken();
			if (n == tokenOffsetNumber) {
				resultToken = token;
				return;
			}
		}
	}

	/** the extracted token, null if not found */
	public String getResultToken() {
		return resultToken;
	}
}
