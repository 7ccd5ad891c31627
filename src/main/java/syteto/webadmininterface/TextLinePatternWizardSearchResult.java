package syteto.webadmininterface;

/**
 * One occurrence of a recorded value found by the text line pattern wizard: the line (from 1), the
 * column in that line, the delimiter chars next to it and the number of the token (from 1) that the
 * value is in that line when the line is split at those delimiters.
 */
public class TextLinePatternWizardSearchResult
{
	private String recordedValue;
	private int lineNumber;
	private int lineOffset;
	private String delimiterChars;
	private int tokenNumber;

	public TextLinePatternWizardSearchResult(String recordedValue, int lineNumber, int lineOffset, String delimiterChars, int tokenNumber)
	{
		this.recordedValue = recordedValue;
		this.lineNumber = lineNumber;
		this.lineOffset = lineOffset;
		this.delimiterChars = delimiterChars;
		this.tokenNumber = tokenNumber;
	}

	public int getLineNumber()
	{
		return lineNumber;
	}

	public String getDelimiterChars()
	{
		return delimiterChars;
	}

	public int getTokenNumber()
	{
		return tokenNumber;
	}
}
