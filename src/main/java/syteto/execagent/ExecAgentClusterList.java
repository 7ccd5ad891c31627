package syteto.execagent;

/**
 * The clusters of exec agents, kept in the file execAgentCluster.dat.
 */
public class ExecAgentClusterList {

	private static String configurationDirectory = null;

	/**
	 * Sets the directory (without file name) of execAgentCluster.dat; by default the runtime
	 * data directory.
	 */
	public static void setConfigurationDirectory(String directory) {
		configurationDirectory = directory;
	}

}
