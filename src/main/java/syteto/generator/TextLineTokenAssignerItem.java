package syteto.generator;

/**
 * Where a var goes into a request content: the line at lineOffset from the line that holds the
 * search pattern (position 1 = at the start of the trimmed line, 3 = at its end, else anywhere),
 * token tokenNumber (from 1) of that trimmed line split by the delimiter chars. The token is
 * replaced by the var, or by the Java expression if one is given.
 */
public class TextLineTokenAssignerItem {

	private int searchPatternPosition;
	private String searchPattern;
	private int lineOffset;
	private String delimiterChars;
	private int tokenNumber;
	private String varName;
	private String javaExpression;

	public TextLineTokenAssignerItem(int searchPatternPosition, String searchPattern, int lineOffset, String delimiterChars, int tokenNumber, String varName, String javaExpression) {
		this.searchPatternPosition = searchPatternPosition;
		this.searchPattern = searchPattern;
		this.lineOffset = lineOffset;
		this.delimiterChars = delimiterChars;
		this.tokenNumber = tokenNumber;
		this.varName = varName;
		this.javaExpression = javaExpression;
	}

	boolean matches(String line) {
		String trimmed = line.trim();
		switch (searchPatternPosition) {
			case 1: return trimmed.startsWith(searchPattern);
			case 3: return trimmed.endsWith(searchPattern);
			default: return trimmed.indexOf(searchPattern) != -1;
		}
	}

	int getLineOffset() {
		return lineOffset;
	}

	String getDelimiterChars() {
		return delimiterChars;
	}

	int getTokenNumber() {
		return tokenNumber;
	}

	String getCode() {
		return javaExpression != null ? javaExpression : varName;
	}
}
