/*
 * Returns a random line of the file on each call; lines may repeat, and a non-empty file never
 * runs out.
 */
package syteto.utils;

import java.io.IOException;
import java.util.Random;

/**
 * An input file whose lines are taken in random order.
 */
public class VarRandomInputFileReader extends AbstractInputFileReader {

	private Random random = new Random();

	public VarRandomInputFileReader(String fileName, String commentTag, String varDelimiter, int eofAction, int charEncoding) throws IOException {
		super(fileName, commentTag, varDelimiter, eofAction, charEncoding);
	}

	protected String nextLine() {
		// The empty check returns null, since nextInt(0) would throw.
		return lines.isEmpty() ? null : lines.get(random.nextInt(lines.size()));
	}
}
