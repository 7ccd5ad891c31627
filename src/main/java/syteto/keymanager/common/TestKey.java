package syteto.keymanager.common;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

import syteto.proxysniffer.ProxySnifferSettings;
import syteto.proxysniffer.Stdout;

/**
 * Checks the licence key of the GUI and the recorder. The key is read from the key file
 * prxsniff.key in the runtime data directory. A genuine key carries the maker's signature,
 * and the key that verifies it is not part of this program: so no key read from disk can be
 * verified, and validate() refuses every one of them. getKey() then returns null, and the
 * programs do what they do with no valid key. dumpLog() prints why.
 */
public class TestKey
{
	public static final String KEY_FILE_NAME = "prxsniff.key";

	private Key key = null;
	private Vector<String> log = new Vector<String>();

	/**
	 * @param verbose          log each step at once (else only collect it for dumpLog)
	 * @param checkHostBinding a key bound to a host must belong to this host (checked only
	 *                         for a verified key)
	 * @return true if a valid key was found; getKey() returns it
	 */
	public boolean validate(boolean verbose, boolean checkHostBinding)
	{
		key = null;
		log.clear();
		File keyFile = new File(ProxySnifferSettings.getRuntimeDataDirectory() + KEY_FILE_NAME);
		addLog(verbose, "licence key file: " + keyFile.getAbsolutePath());
		if (!keyFile.isFile()) {
			addLog(verbose, "no licence key file found - no valid licence key");
			return false;
		}
		String keyText = null;
		try {
			keyText = readKeyText(keyFile);
		} catch (IOException ex) {
			addLog(verbose, "unable to read licence key file: " + ex.getMessage() + " - no valid licence key");
			return false;
		}
		if (keyText == null) {
			addLog(verbose, "licence key file is empty - no valid licence key");
			return false;
		}
		addLog(verbose, "licence key signature cannot be verified (no signature key available) - licence key refused");
		return false;
	}

	/**
	 * @return the key found valid by the last validate(), or null
	 */
	public Key getKey()
	{
		return key;
	}

	/**
	 * Prints the log of the last validate() (why a key was refused).
	 */
	public void dumpLog(PrintStream out)
	{
		for (int i = 0; i < log.size(); i++)
			out.println(log.elementAt(i));
	}

	// --- helpers ---

	private void addLog(boolean verbose, String text)
	{
		log.addElement(text);
		if (verbose)
			Stdout.log(text);
	}

	/**
	 * @return the first non-empty line of the file, or null
	 */
	private static String readKeyText(File keyFile) throws IOException
	{
		BufferedReader in = new BufferedReader(new FileReader(keyFile));
		try {
			String line;
			while ((line = in.readLine()) != null) {
				if (line.trim().length() > 0)
					return line.trim();
			}
			return null;
		} finally {
			in.close();
		}
	}
}
