package syteto.generator;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.Vector;

/**
 * Puts vars into the lines of a recorded text request content: each applied item marks a token
 * of a line, and getLineFragments() gives every line as recorded text and var fragments.
 */
public class TextLineTokenAssigner {

	private Vector lines = new Vector();
	private Vector marks = new Vector(); // per line: Vector of int[] {start, end, item index}
	private Vector codes = new Vector();

	public TextLineTokenAssigner(String content) {
		try {
			BufferedReader br = new BufferedReader(new StringReader(content));
			for (String line = br.readLine(); line != null; line = br.readLine()) {
				lines.addElement(line);
				marks.addElement(new Vector());
			}
		}
		catch (IOException ie) {
			throw new IllegalStateException(ie);
		}
	}

	/**
	 * Marks the token of the item in the first line that matches it, or in every matching line if
	 * allLines is set. Returns false if no token was found.
	 */
	public boolean applyAssignerItem(TextLineTokenAssignerItem item, boolean allLines) {
		boolean found = false;
		for (int i = 0; i < lines.size() && (allLines || !found); i++) {
			int target = i + item.getLineOffset();
			if (!item.matches((String) lines.elementAt(i)) || target < 0 || target >= lines.size()) {
				continue;
			}
			String line = (String) lines.elementAt(target);
			int pos = 0;
			int number = 0;
			while (pos < line.length()) {
				while (pos < line.length() && item.getDelimiterChars().indexOf(line.charAt(pos)) != -1) {
					pos++;
				}
				int start = pos;
				while (pos < line.length() && item.getDelimiterChars().indexOf(line.charAt(pos)) == -1) {
					pos++;
				}
				// tokens are counted in the trimmed line, as the load test's extractor does
				if (pos > start && line.substring(start, pos).trim().length() > 0 && ++number == item.getTokenNumber()) {
					String token = line.substring(start, pos);
					int lead = token.length() - token.replaceAll("^\\s+", "").length();
					int trail = token.length() - token.replaceAll("\\s+$", "").length();
					codes.addElement(item.getCode());
					((Vector) marks.elementAt(target)).addElement(new int[] { start + lead, pos - trail, codes.size() - 1 });
					found = true;
					break;
				}
			}
		}
		return found;
	}

	/* one Vector of TextLineTokenAssignerFragment per line */
	public Vector[] getLineFragments() {
		Vector[] result = new Vector[lines.size()];
		for (int i = 0; i < lines.size(); i++) {
			String line = (String) lines.elementAt(i);
			Vector lineMarks = (Vector) marks.elementAt(i);
			result[i] = new Vector();
			int pos = 0;
			while (true) {
				int[] next = null;
				for (int j = 0; j < lineMarks.size(); j++) {
					int[] m = (int[]) lineMarks.elementAt(j);
					if (m[0] >= pos && (next == null || m[0] < next[0])) {
						next = m;
					}
				}
				if (next == null) {
					break;
				}
				if (next[0] > pos) {
					result[i].addElement(new TextLineTokenAssignerFragment(1, line.substring(pos, next[0])));
				}
				result[i].addElement(new TextLineTokenAssignerFragment(2, (String) codes.elementAt(next[2])));
				pos = next[1];
			}
			if (pos < line.length() || result[i].size() == 0) {
				result[i].addElement(new TextLineTokenAssignerFragment(1, line.substring(pos)));
			}
		}
		return result;
	}
}
