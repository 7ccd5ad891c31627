package syteto.utils;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Extracts a token of a response content line: the line at lineOffset from the first line that
 * holds the search pattern (at the start of the trimmed line, anywhere, or at its end), token
 * tokenNumber (from 1) of that trimmed line split by the delimiter chars.
 */
public class TextLineTokenExtractorItem {

	public static final int SEARCH_PATTERN_AT_LINE_START = 1;
	public static final int SEARCH_PATTERN_ANYWHERE = 2;
	public static final int SEARCH_PATTERN_AT_LINE_END = 3;

	private int searchPatternPosition;
	private String searchPattern;
	private int lineOffset;
	private String delimiterChars;
	private int tokenNumber;
	private String resultToken = null;

	public TextLineTokenExtractorItem(int searchPatternPosition, String searchPattern, int lineOffset, String delimiterChars, int tokenNumber) {
		this.searchPatternPosition = searchPatternPosition;
		this.searchPattern = searchPattern;
		this.lineOffset = lineOffset;
		this.delimiterChars = delimiterChars;
		this.tokenNumber = tokenNumber;
	}

	/** the Java source text of a search pattern position constant */
	public static String searchPatternPositionToJavaVar(int searchPatternPosition) {
		switch (searchPatternPosition) {
			case SEARCH_PATTERN_AT_LINE_START: return "TextLineTokenExtractorItem.SEARCH_PATTERN_AT_LINE_START";
			case SEARCH_PATTERN_AT_LINE_END: return "TextLineTokenExtractorItem.SEARCH_PATTERN_AT_LINE_END";
			default: return "TextLineTokenExtractorItem.SEARCH_PATTERN_ANYWHERE";
		}
	}

	void extract(Vector<String> trimmedLines) {
		resultToken = null;
		for (int i = 0; i < trimmedLines.size(); i++) {
			String line = trimmedLines.elementAt(i).trim();
			boolean match = (searchPatternPosition == SEARCH_PATTERN_AT_LINE_START) ? line.startsWith(searchPattern)
					: (searchPatternPosition == SEARCH_PATTERN_AT_LINE_END) ? line.endsWith(searchPattern) : (line.indexOf(searchPattern) != -1);
			if (!match)
				continue;
			if ((i + lineOffset < 0) || (i + lineOffset >= trimmedLines.size()))
				return;
			StringTokenizer tok = new StringTokenizer(trimmedLines.elementAt(i + lineOffset).trim(), delimiterChars);
			for (int n = 1; tok.hasMoreTokens(); n++) {
				String token = tok.nextToken();
				if (n == tokenNumber) {
					resultToken = token;
					return;
				}
			}
			return;
		}
	}

	/** the extracted token, null if not found */
	public String getResultToken() {
		return resultToken;
	}
}
