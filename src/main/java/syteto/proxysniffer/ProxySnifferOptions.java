package syteto.proxysniffer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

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
		return indexOf(name) != -1;
	}

	/**
	 * @param name the option, for example "-tz" (case is ignored)
	 * @return the value that follows the option, or null if the option is missing or has no value
	 */
	public String getParameter(String name)
	{
		int index = indexOf(name);
		if (index == -1 || index + 1 >= tokens.size())
			return null;
		String value = tokens.elementAt(index + 1);
		if (isOption(value))
			return null;
		return value;
	}

	// --- helpers ---

	private int indexOf(String name)
	{
		for (int i = 0; i < tokens.size(); i++) {
			String token = tokens.elementAt(i);
			if (isOption(token) && token.equalsIgnoreCase(name))
				return i;
		}
		return -1;
	}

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
