/*
 * Returns the file's lines in file order, one per call.
 */
package syteto.utils;

import java.io.IOException;

/**
 * An input file read line by line, in file order.
 */
public class VarInputFileReader extends AbstractInputFileReader {

	private int nextIndex = 0;

	public VarInputFileReader(String fileName, String commentTag, String varDelimiter, int eofAction, int charEncoding) throws IOException {
		super(fileName, commentTag, varDelimiter, eofAction, charEncoding);
	}

	protected String nextLine() {
		// Past the last line, EOF_REOPEN_FILE starts over at the first line; otherwise every
		// further call returns null.
		if ((nextIndex >= lines.size()) && (eofAction == EOF_REOPEN_FILE))
			nextIndex = 0;
		return (nextIndex < lines.size()) ? lines.get(nextIndex++) : null;
	}
}
