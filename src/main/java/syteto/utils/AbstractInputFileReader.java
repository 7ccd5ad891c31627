package syteto.utils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * An input file of a load test: one line per use, the values of a line separated by a
 * delimiter, lines starting with the comment tag (and empty lines) skipped. Values are taken by
 * column, counted from 1.
 */
public abstract class AbstractInputFileReader {

	/** at the end of the file: no more lines */
	public static final int EOF_STOP_READ = 0;
	/** at the end of the file: start again with its first line */
	public static final int EOF_REOPEN_FILE = 1;

	protected List<String> lines = new ArrayList<String>();
	protected int eofAction;
	private String varDelimiter;
	private boolean trimValues = false;
	private String[] currentValues = null;

	/** charEncoding: 1 = OS default, 2 = ISO-8859-1, 3 = UTF-8 */
	protected AbstractInputFileReader(String fileName, String commentTag, String varDelimiter, int eofAction, int charEncoding) throws IOException {
		this.varDelimiter = varDelimiter;
		this.eofAction = eofAction;
		Charset charset = (charEncoding == 2) ? StandardCharsets.ISO_8859_1 : (charEncoding == 3) ? StandardCharsets.UTF_8 : Charset.defaultCharset();
		for (String line : Files.readAllLines(new File(fileName).toPath(), charset))
			if ((line.trim().length() > 0) && ((commentTag == null) || (commentTag.length() == 0) || !line.startsWith(commentTag)))
				lines.add(line);
	}

	public void setTrimValues(boolean trimValues) {
		this.trimValues = trimValues;
	}

	/** the next line, or null if there is none */
	protected abstract String nextLine();

	/** reads the next line; false if there is none */
	public synchronized boolean getNextLine() throws IOException {
		String line = nextLine();
		if (line == null)
			return false;
		currentValues = ((varDelimiter == null) || (varDelimiter.length() == 0)) ? new String[] {line} : line.split(Pattern.quote(varDelimiter), -1);
		return true;
	}

	/** the value in column (from 1) of the current line */
	public synchronized String getLineVar(int column) throws IOException {
		if ((currentValues == null) || (column < 1) || (column > currentValues.length))
			throw new IOException("no value in column " + column + " of the current input file line");
		return trimValues ? currentValues[column - 1].trim() : currentValues[column - 1];
	}
}
