/*
 * Keeps the known exec agents in a vector and stores them in execAgent.dat, one line per agent in
 * the text format of ExecAgentConnectDataItem; the directory is a static setting shared by all
 * lists and defaults to the runtime data directory. Reading builds a new vector and swaps it in,
 * so a failed read leaves the old items. Each add, update and delete rewrites the whole file at
 * once. Lookups by id, description, host and port, or pattern scan the vector in order and return
 * the first match. writeObject and readObject send the items over a stream as a count followed by
 * one line per item.
 */
package syteto.execagent;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Vector;
import java.util.regex.Pattern;

import syteto.proxysniffer.ProxySnifferSettings;
import syteto.webadmininterface.PopupDirectoryNavigatorExecAgentConfigWeblet;

/**
 * The exec agents that the web admin knows (host, port, protocol, ...), kept in the file
 * execAgent.dat, one agent per line.
 */
public class ExecAgentConnectDataList {

	public static final String CONFIGURATION_FILE = "execAgent.dat";

	private static String configurationDirectory = null;

	private Vector<ExecAgentConnectDataItem> dataItems = new Vector<ExecAgentConnectDataItem>();

	public ExecAgentConnectDataList() {
	}

	public ExecAgentConnectDataList(ExecAgentConnectDataList list) {
		// Each item is copied through its text line, so changes to the copy do not reach the
		// source items.
		for (ExecAgentConnectDataItem item : list.dataItems) dataItems.add(new ExecAgentConnectDataItem(item));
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
			// The runtime data directory is concatenated directly with the file name, so it must
			// end with a separator.
			return new File(ProxySnifferSettings.getRuntimeDataDirectory() + CONFIGURATION_FILE);
		}
		return new File(configurationDirectory, CONFIGURATION_FILE);
	}

	/**
	 * Replaces the content of the list by the agents of execAgent.dat; a missing file gives an
	 * empty list.
	 */
	public static void readFromDisk(ExecAgentConnectDataList list) throws IOException {
		list.readFromClusterJobTextFile(getConfigurationFile());
	}

	public void writeToTextFile() throws IOException {
		writeToClusterJobTextFile(getConfigurationFile());
	}

	public synchronized void readFromClusterJobTextFile(File file) throws IOException {
		Vector<ExecAgentConnectDataItem> items = new Vector<ExecAgentConnectDataItem>();
		if (file.isFile()) {
			BufferedReader in = new BufferedReader(new FileReader(file));
			try {
				// A malformed line throws an IOException before the swap, so the list keeps its
				// previous items.
				for (ExecAgentConnectDataItem item = ExecAgentConnectDataItem.readFromClusterJobTextFile(in); item != null; item = ExecAgentConnectDataItem.readFromClusterJobTextFile(in)) {
					items.add(item);
				}
			} finally {
				in.close();
			}
		}
		dataItems = items;
	}

	public synchronized void writeToClusterJobTextFile(File file) throws IOException {
		// FileWriter truncates the file, which is then rewritten from all current items in list
		// order.
		BufferedWriter out = new BufferedWriter(new FileWriter(file));
		try {
			for (ExecAgentConnectDataItem item : dataItems) item.writeToClusterJobTextFile(out);
		} finally {
			out.close();
		}
	}

	public synchronized ExecAgentConnectDataItem[] getDataItemList() {
		return dataItems.toArray(new ExecAgentConnectDataItem[0]);
	}

	public synchronized ExecAgentConnectDataItem getDataItem(long id) {
		for (ExecAgentConnectDataItem item : dataItems) {
			if (item.getId() == id) return item;
		}
		return null;
	}

	/** the agent with this description */
	public synchronized ExecAgentConnectDataItem getDataItem(String description) {
		for (ExecAgentConnectDataItem item : dataItems) {
			if (item.getDescription().equals(description)) return item;
		}
		return null;
	}

	/** the agent on this host and port */
	public synchronized ExecAgentConnectDataItem getDataItem(String host, int port) {
		for (ExecAgentConnectDataItem item : dataItems) {
			// The host is compared ignoring case and the port exactly; the first match wins.
			if (item.getAgentHost().equalsIgnoreCase(host) && item.getAgentPort() == port) return item;
		}
		return null;
	}

	/** the agents whose description matches the pattern (wildcards * and ?) */
	public synchronized ExecAgentConnectDataItem[] getDataItems(String descriptionPattern) {
		// The wildcard pattern must match the whole description, not just a part of it.
		Pattern p = Pattern.compile(PopupDirectoryNavigatorExecAgentConfigWeblet.convertPatternToRegex(descriptionPattern));
		Vector<ExecAgentConnectDataItem> found = new Vector<ExecAgentConnectDataItem>();
		for (ExecAgentConnectDataItem item : dataItems) {
			if (p.matcher(item.getDescription()).matches()) found.add(item);
		}
		return found.toArray(new ExecAgentConnectDataItem[0]);
	}

	/** id -> item */
	public synchronized HashMap getDataItemListIdMap() {
		HashMap<Long, ExecAgentConnectDataItem> map = new HashMap<Long, ExecAgentConnectDataItem>();
		// Items with the same id collide, and the later one replaces the earlier in the map; the
		// same holds for equal descriptions below.
		for (ExecAgentConnectDataItem item : dataItems) map.put(item.getId(), item);
		return map;
	}

	/** description -> item */
	public synchronized HashMap getDataItemListDescriptionMap() {
		HashMap<String, ExecAgentConnectDataItem> map = new HashMap<String, ExecAgentConnectDataItem>();
		for (ExecAgentConnectDataItem item : dataItems) map.put(item.getDescription(), item);
		return map;
	}

	/** adds the item (without id: with a new one, the current time or higher if taken) and writes the file */
	public synchronized void addDataItem(ExecAgentConnectDataItem item) throws IOException {
		// Example: an item with id -1 added at time 1000 while an item 1000 exists gets 1001. An
		// item that already has an id keeps it, even if another item has the same one.
		long id = item.getId() != -1 ? item.getId() : System.currentTimeMillis();
		while (item.getId() == -1 && getDataItem(id) != null) id++;
		addDataItem(item, id);
	}

	public synchronized void addDataItem(ExecAgentConnectDataItem item, long id) throws IOException {
		// The id is stored in the item itself, so the caller sees it after the call.
		item.setId(id);
		dataItems.add(item);
		writeToTextFile();
	}

	/** replaces the item of the same id and writes the file */
	public synchronized void updateDataIten(ExecAgentConnectDataItem item) throws IOException {
		for (int i = 0; i < dataItems.size(); i++) {
			// Each item with a matching id is replaced, not just the first; if none matches,
			// nothing is added but the file is still rewritten.
			if (dataItems.get(i).getId() == item.getId()) dataItems.set(i, item);
		}
		writeToTextFile();
	}

	public synchronized void deleteDataItem(long id) throws IOException {
		deleteDataItems(new long[] {id});
	}

	public synchronized void deleteDataItems(long[] ids) throws IOException {
		// Unknown ids remove nothing; the file is written once after all removals.
		for (long id : ids) dataItems.remove(getDataItem(id));
		writeToTextFile();
	}

	public synchronized void deleteAllDataItems() throws IOException {
		dataItems.clear();
		writeToTextFile();
	}

	/** cluster job: the member id of an agent */
	public synchronized void setClusterMemberLocalId(long execAgentId, short memberId) {
		// getDataItem returns null for an unknown id, which makes this call throw a
		// NullPointerException; the change is not written to the file.
		getDataItem(execAgentId).setClusterMemberLocalId(memberId);
	}

	public synchronized void setClusterJobId(long execAgentId, int clusterJobId) {
		getDataItem(execAgentId).setClusterJobId(clusterJobId);
	}

	public synchronized void writeObject(DataOutputStream out) throws IOException {
		// The count comes first so readObject knows how many lines follow; a count of zero or less
		// reads as an empty list.
		out.writeInt(dataItems.size());
		for (ExecAgentConnectDataItem item : dataItems) item.writeObject(out);
	}

	public synchronized void readObject(DataInputStream in) throws IOException {
		Vector<ExecAgentConnectDataItem> items = new Vector<ExecAgentConnectDataItem>();
		for (int i = in.readInt(); i > 0; i--) {
			ExecAgentConnectDataItem item = new ExecAgentConnectDataItem();
			item.readObject(in);
			items.add(item);
		}
		// The new vector replaces the old one only after all items were read, so a failed read
		// keeps the old items.
		dataItems = items;
	}
}
