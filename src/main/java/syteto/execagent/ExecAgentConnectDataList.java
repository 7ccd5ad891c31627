package syteto.execagent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Vector;

import syteto.proxysniffer.ProxySnifferSettings;

/**
 * The exec agents that the web admin knows (host, port, protocol, ...), kept in the file
 * execAgent.dat, one agent per line.
 */
public class ExecAgentConnectDataList {

	public static final String CONFIGURATION_FILE = "execAgent.dat";

	private static String configurationDirectory = null;

	// --- the agents' lines as stored in execAgent.dat ---
	private Vector<String> dataItems = new Vector<String>();

	public ExecAgentConnectDataList() {
	}

	public ExecAgentConnectDataList(ExecAgentConnectDataList list) {
		dataItems = new Vector<String>(list.dataItems);
	}

	/**
	 * Sets the directory (without file name) of execAgent.dat; by default the runtime data
	 * directory.
	 */
	public static void setConfigurationDirectory(String directory) {
		configurationDirectory = directory;
	}

	private static File getConfigurationFile() {
		if (configurationDirectory == null) {
			return new File(ProxySnifferSettings.getRuntimeDataDirectory() + CONFIGURATION_FILE);
		}
		return new File(configurationDirectory, CONFIGURATION_FILE);
	}

	/**
	 * Replaces the content of the list by the agents of execAgent.dat; a missing file gives an
	 * empty list.
	 */
	public static void readFromDisk(ExecAgentConnectDataList list) throws IOException {
		Vector<String> items = new Vector<String>();
		File file = getConfigurationFile();
		if (file.isFile()) {
			BufferedReader br = new BufferedReader(new FileReader(file));
			try {
				String line;
				while ((line = br.readLine()) != null) {
					if (line.trim().length() > 0) {
						items.addElement(line);
					}
				}
			}
			finally {
				br.close();
			}
		}
		list.dataItems = items;
	}

}
