package syteto.execagent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Base64;
import java.util.HashMap;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads an exec agent network configuration to import, one command per line in the syntax that the
 * import screen shows (values in double quotes; empty lines and lines starting with '#' are skipped):
 * <pre>
 * delete all
 * delete ExecAgent "description"          (wildcards * and ?)
 * delete Cluster "name"                   (wildcards * and ?)
 * add ExecAgent "description" -host h [-port n] [-protocol plain|http|https] [-loadFactor f]
 *     [-auth base64(user:password)] [-proxyHost h] [-proxyPort n] [-proxyAuth base64(user:password)]
 * add Cluster ["name"] contains "exec agent description 1" .. "exec agent description N"
 * </pre>
 * A cluster without a name is named after its members ("description 1 + .. + description N").
 * An exec agent without description or host, or with a port outside 1 to 65535, is refused.
 */
public class ExecAgentImportReader {

	private BufferedReader in;
	private boolean doDeleteAll = false;
	private Vector<String> deleteExecAgentVector = new Vector<String>();
	private Vector<String> deleteClusterVector = new Vector<String>();
	private Vector<ExecAgentConnectDataItem> addExecAgentVector = new Vector<ExecAgentConnectDataItem>();
	private HashMap<String, HashMap<String, Float>> addClusterMap = new HashMap<String, HashMap<String, Float>>();

	public ExecAgentImportReader(Reader reader) {
		in = new BufferedReader(reader);
	}

	// --- the words of a line; a value in double quotes is one word
	private static Vector<String> words(String line) {
		Vector<String> words = new Vector<String>();
		Matcher m = Pattern.compile("\"([^\"]*)\"|(\\S+)").matcher(line);
		while (m.find())
			words.add(m.group(1) != null ? m.group(1) : m.group(2));
		return words;
	}

	private static String option(Vector<String> w, String name, String defaultValue) {
		int i = w.indexOf(name);
		return i > 0 && i + 1 < w.size() ? w.get(i + 1) : defaultValue;
	}

	// --- user and password of a base64(user:password) option
	private static String[] credentials(String base64) {
		if (base64 == null) return new String[] { "", "" };
		String text = new String(Base64.getDecoder().decode(base64.trim()));
		int pos = text.indexOf(':');
		return pos < 0 ? new String[] { text, "" } : new String[] { text.substring(0, pos), text.substring(pos + 1) };
	}

	public void execute() throws IOException {
		int lineNumber = 0;
		for (String line = in.readLine(); line != null; line = in.readLine()) {
			lineNumber++;
			if (line.trim().length() == 0 || line.trim().startsWith("#")) continue;
			Vector<String> w = words(line);
			String command = w.get(0) + (w.size() > 1 ? " " + w.get(1) : "");
			try {
				if (command.equalsIgnoreCase("delete all")) doDeleteAll = true;
				else if (command.equalsIgnoreCase("delete ExecAgent") && w.size() > 2) deleteExecAgentVector.add(w.get(2));
				else if (command.equalsIgnoreCase("delete Cluster") && w.size() > 2) deleteClusterVector.add(w.get(2));
				else if (command.equalsIgnoreCase("add ExecAgent") && w.size() > 2) {
					String protocol = option(w, "-protocol", "plain");
					String[] auth = credentials(option(w, "-auth", null));
					ExecAgentConnectDataItem item = new ExecAgentConnectDataItem(w.get(2), option(w, "-host", ""), Integer.parseInt(option(w, "-port", "7993")),
							protocol.equalsIgnoreCase("https") ? 3 : protocol.equalsIgnoreCase("http") ? 2 : 1, auth[0], auth[1]);
					item.setLoadFactor(Float.parseFloat(option(w, "-loadFactor", "1")));
					if (option(w, "-proxyHost", null) != null) {
						String[] proxyAuth = credentials(option(w, "-proxyAuth", null));
						item.setProxy(option(w, "-proxyHost", ""), Integer.parseInt(option(w, "-proxyPort", "8080")), proxyAuth[0], proxyAuth[1]);
					}
					if (item.getDescription().trim().length() == 0 || item.getAgentHost().trim().length() == 0 || item.getAgentPort() <= 0 || item.getAgentPort() >= 65536)
						throw new IOException("line " + lineNumber + ": an exec agent needs a description, a host and a port from 1 to 65535: " + line);
					addExecAgentVector.add(item);
				} else if (command.equalsIgnoreCase("add Cluster") && w.indexOf("contains") > 1) {
					HashMap<String, Float> members = new HashMap<String, Float>();
					for (int i = w.indexOf("contains") + 1; i < w.size(); i++)
						members.put(w.get(i), Float.valueOf(1));
					addClusterMap.put(w.indexOf("contains") > 2 ? w.get(2) : String.join(" + ", w.subList(3, w.size())), members);
				} else {
					throw new IOException("line " + lineNumber + ": invalid command: " + line);
				}
			} catch (IllegalArgumentException ex) {
				throw new IOException("line " + lineNumber + ": invalid value in " + line);
			}
		}
	}

	public void close() throws IOException {
		in.close();
	}

	public boolean getDoDeleteAll() { return doDeleteAll; }
	public Vector getDeleteExecAgentVector() { return deleteExecAgentVector; }
	public Vector getDeleteClusterVector() { return deleteClusterVector; }
	public Vector getAddExecAgentVector() { return addExecAgentVector; }
	/** cluster name -> (member description -> load factor) */
	public HashMap getAddClusterMap() { return addClusterMap; }
}
