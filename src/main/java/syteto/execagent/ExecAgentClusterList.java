/*
 * Holds the exec agent clusters in memory and persists them as text in execAgentCluster.dat, whose
 * directory is a static setting shared by every list and defaults to the runtime data directory.
 * readFromDisk builds a fresh vector from the file and only then swaps it into the given list,
 * while writeToTextFile rewrites the whole file from the current clusters. The instance methods
 * are synchronized on the list, so lookups, additions and removals see one consistent vector.
 * Lookups by name, id or pattern scan it in order and return the first match or a new array.
 * Agent-wide changes (removal, new load factor) are applied to every cluster that has the agent as
 * a member.
 */
package syteto.execagent;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Vector;
import java.util.regex.Pattern;

import syteto.proxysniffer.ProxySnifferSettings;
import syteto.webadmininterface.PopupDirectoryNavigatorExecAgentConfigWeblet;

/**
 * The clusters of exec agents, kept in the file execAgentCluster.dat.
 */
public class ExecAgentClusterList {

	public static final String CONFIGURATION_FILE = "execAgentCluster.dat";

	private static String configurationDirectory = null;

	private Vector<ExecAgentClusterData> clusters = new Vector<ExecAgentClusterData>();

	/**
	 * Sets the directory (without file name) of execAgentCluster.dat; by default the runtime
	 * data directory.
	 */
	public static void setConfigurationDirectory(String directory) {
		configurationDirectory = directory;
	}

	private static File getConfigurationFile() {
		if (configurationDirectory == null) {
			// The runtime data directory is concatenated directly with the file name, so it must
			// end with a separator, whereas a set directory goes through File(parent, child) and
			// needs none.
			return new File(ProxySnifferSettings.getRuntimeDataDirectory() + CONFIGURATION_FILE);
		}
		return new File(configurationDirectory, CONFIGURATION_FILE);
	}

	/** replaces the clusters of the list by those of the file (none if it is missing) */
	public static void readFromDisk(ExecAgentClusterList list) throws IOException {
		// Clusters are collected in a local vector and assigned only at the end, so an IOException
		// while reading leaves the list's previous clusters in place.
		Vector<ExecAgentClusterData> clusters = new Vector<ExecAgentClusterData>();
		File file = getConfigurationFile();
		if (file.isFile()) {
			BufferedReader in = new BufferedReader(new FileReader(file));
			try {
				// Reading continues until ExecAgentClusterData.readFromTextFile returns null, in
				// file order.
				for (ExecAgentClusterData c = ExecAgentClusterData.readFromTextFile(in); c != null; c = ExecAgentClusterData.readFromTextFile(in)) clusters.add(c);
			} finally {
				in.close();
			}
		}
		list.clusters = clusters;
	}

	public synchronized void writeToTextFile() throws IOException {
		// FileWriter truncates the file, which is then rewritten in full from the current clusters
		// in list order.
		BufferedWriter out = new BufferedWriter(new FileWriter(getConfigurationFile()));
		try {
			for (ExecAgentClusterData c : clusters) c.writeToTextFile(out);
		} finally {
			out.close();
		}
	}

	public synchronized ExecAgentClusterData[] getClusters() {
		return clusters.toArray(new ExecAgentClusterData[0]);
	}

	/** the clusters whose name matches the pattern (wildcards * and ?) */
	public synchronized ExecAgentClusterData[] getClusters(String namePattern) {
		// The wildcard pattern is turned into a regex by the weblet helper, and matches() needs
		// the whole name to match, not just a part of it.
		Pattern p = Pattern.compile(PopupDirectoryNavigatorExecAgentConfigWeblet.convertPatternToRegex(namePattern));
		Vector<ExecAgentClusterData> found = new Vector<ExecAgentClusterData>();
		for (ExecAgentClusterData c : clusters) {
			if (p.matcher(c.getClusterName()).matches()) found.add(c);
		}
		return found.toArray(new ExecAgentClusterData[0]);
	}

	/** the cluster of this name */
	public synchronized ExecAgentClusterData getCluster(String name) {
		for (ExecAgentClusterData c : clusters) {
			// Names are compared case-sensitively; if two clusters share a name, the first one in
			// the list is returned.
			if (c.getClusterName().equals(name)) return c;
		}
		return null;
	}

	public synchronized ExecAgentClusterData getCluster(long clusterId) {
		for (ExecAgentClusterData c : clusters) {
			if (c.getClusterId() == clusterId) return c;
		}
		return null;
	}

	public synchronized void addCluster(ExecAgentClusterData cluster) { clusters.add(cluster); }
	/**
	 * With an unknown id getCluster returns null and remove(null) then removes nothing.
	 */
	public synchronized void removeCluster(long clusterId) { clusters.remove(getCluster(clusterId)); }
	public synchronized void removeAllClusters() { clusters.clear(); }

	public synchronized void removeExecAgentFromClusters(long execAgentId) {
		// Each cluster is asked to drop the agent; the change stays in memory until
		// writeToTextFile is called.
		for (ExecAgentClusterData c : clusters) c.removeMember(execAgentId);
	}

	public synchronized void updateExecAgentLoadFactorOnClusters(long execAgentId, float loadFactor) {
		for (ExecAgentClusterData c : clusters) {
			// isMember guards the getMember call; the new load factor is not written to disk here.
			if (c.isMember(execAgentId)) c.getMember(execAgentId).setLoadFactor(loadFactor);
		}
	}
}
