package syteto.execagent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.Vector;

/**
 * Reads an exec agent network configuration to import, one command per line (fields separated
 * by ';', lines starting with '#' are comments):
 * <pre>
 * deleteAll
 * deleteExecAgent; description
 * deleteCluster; name
 * addExecAgent; description; host; port; [plain|http|https]; [user]; [password]; [load factor]
 * addCluster; name; member description[:load factor]; ...
 * </pre>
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

	private static String field(String[] f, int i, String defaultValue) {
		return i < f.length && f[i].trim().length() > 0 ? f[i].trim() : defaultValue;
	}

	public void execute() throws IOException {
		int lineNumber = 0;
		for (String line = in.readLine(); line != null; line = in.readLine()) {
			lineNumber++;
			if (line.trim().length() == 0 || line.trim().startsWith("#")) continue;
			String[] f = line.split(";");
			String command = f[0].trim();
			try {
				if (command.equalsIgnoreCase("deleteAll")) doDeleteAll = true;
				else if (command.equalsIgnoreCase("deleteExecAgent")) deleteExecAgentVector.add(field(f, 1, ""));
				else if (command.equalsIgnoreCase("deleteCluster")) deleteClusterVector.add(field(f, 1, ""));
				else if (command.equalsIgnoreCase("addExecAgent")) {
					String protocol = field(f, 4, "plain");
					ExecAgentConnectDataItem item = new ExecAgentConnectDataItem(field(f, 1, ""), field(f, 2, ""), Integer.parseInt(field(f, 3, "7993")),
							protocol.equalsIgnoreCase("https") ? 3 : protocol.equalsIgnoreCase("http") ? 2 : 1, field(f, 5, ""), field(f, 6, ""));
					item.setLoadFactor(Float.parseFloat(field(f, 7, "1")));
					addExecAgentVector.add(item);
				} else if (command.equalsIgnoreCase("addCluster")) {
					HashMap<String, Float> members = new HashMap<String, Float>();
					for (int i = 2; i < f.length; i++) {
						String member = f[i].trim();
						int pos = member.lastIndexOf(':');
						if (member.length() > 0) members.put(pos > 0 ? member.substring(0, pos).trim() : member, pos > 0 ? Float.valueOf(member.substring(pos + 1).trim()) : Float.valueOf(1));
					}
					addClusterMap.put(field(f, 1, ""), members);
				} else {
					throw new IOException("line " + lineNumber + ": unknown command " + command);
				}
			} catch (NumberFormatException ex) {
				throw new IOException("line " + lineNumber + ": invalid number in " + line);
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
