package syteto.proxysniffer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

import syteto.utils.ParseArgs;

/**
 * The options file prxsniff.options in the current directory. It holds command-line options
 * (for example "-tz Europe/Zurich", "-ecc", "-RESTAPIServer 7996"), separated by blanks or
 * line breaks; a value with blanks is put in double quotes, and a line starting with # is a
 * comment. The programs take an option from here when it is not given on the command line.
 * A missing file holds no options.
 */
public class ProxySnifferOptions
{
	public static final String OPTIONS_FILE_NAME = "prxsniff.options";

	private Vector<String> tokens = new Vector<String>();

	public ProxySnifferOptions()
	{
		this(new File(OPTIONS_FILE_NAME));
	}

	public ProxySnifferOptions(File optionsFile)
	{
		if (!optionsFile.isFile())
			return;
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(optionsFile), StandardCharsets.UTF_8));
			try {
				String line;
				while ((line = in.readLine()) != null) {
					if (line.trim().startsWith("#"))
						continue;
					splitLine(line);
				}
			} finally {
				in.close();
			}
		} catch (IOException ex) {
			Stdout.log(org.apache.logging.log4j.Level.WARN, "unable to read options file " + optionsFile.getPath(), ex);
		}
	}

	/**
	 * @param name the option, for example "-ecc" (case is ignored)
	 */
	public boolean hasParameter(String name)
	{
		return isOption(name) && ParseArgs.hasIgnoreCaseOption(tokens.toArray(new String[0]), name);
	}

	/**
	 * @param name the option, for example "-tz" (case is ignored)
	 * @return the value that follows the option, or null if the option is missing or has no value
	 */
	public String getParameter(String name)
	{
		String value = ParseArgs.getIgnoreCaseString(tokens.toArray(new String[0]), name);
		return (value == null || isOption(value)) ? null : value;
	}

	// --- helpers ---

	/**
	 * An option starts with '-' and is not a negative number.
	 */
	private static boolean isOption(String token)
	{
		return token.length() > 1 && token.charAt(0) == '-' && !Character.isDigit(token.charAt(1));
	}

	private void splitLine(String line)
	{
		StringBuilder token = null;
		boolean quoted = false;
		for (int i = 0; i < line.length(); i++) {
			char c = line.charAt(i);
			if (c == '"') {
				quoted = !quoted;
				if (token == null)
					token = new StringBuilder();
			} else if (Character.isWhitespace(c) && !quoted) {
				if (token != null)
					tokens.addElement(token.toString());
				token = null;
			} else {
				if (token == null)
					token = new StringBuilder();
				token.append(c);
			}
		}
		if (token != null)
			tokens.addElement(token.toString());
	}
}
