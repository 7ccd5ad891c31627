package syteto.proxysniffer;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The token occurrences of a recorded value in a response content, and for each of them the
 * nearest preceding token that occurs only once in the content: that token and its token offset
 * to the value make the search pattern of a content token extractor.
 */
public class UniqueSearchPatternsVarExtractorContentTokenPattern {

	private String content;
	private String delimiterChars;
	private int[] recordedValuesAbsolutePositions;

	public UniqueSearchPatternsVarExtractorContentTokenPattern(String content, String delimiterChars, int[] recordedValuesAbsolutePositions) {
		this.content = content;
		this.delimiterChars = delimiterChars;
		this.recordedValuesAbsolutePositions = recordedValuesAbsolutePositions;
	}

	/* char positions of the recorded value's token occurrences, in content order */
	public int[] getRecordedValuesAbsolutePositions() {
		return recordedValuesAbsolutePositions;
	}

	/**
	 * The search pattern for the value at the given char position: { unique token, token offset
	 * as text }, or null when no preceding token is unique.
	 */
	public String[] getUniqueSearchPattern(int absolutePosition) {
		Vector<String> before = new Vector<String>();
		StringTokenizer st = new StringTokenizer(content.substring(0, absolutePosition), delimiterChars);
		while (st.hasMoreTokens()) {
			before.addElement(st.nextToken());
		}
		Vector<String> all = new Vector<String>();
		st = new StringTokenizer(content, delimiterChars);
		while (st.hasMoreTokens()) {
			all.addElement(st.nextToken());
		}
		for (int i = before.size() - 1; i >= 0; i--) {
			String token = before.elementAt(i);
			if (all.indexOf(token) == all.lastIndexOf(token)) {
				return new String[] { token, "" + (before.size() - i) };
			}
		}
		return null;
	}
}
