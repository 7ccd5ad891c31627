package syteto.proxysniffer;

import java.util.Vector;

import org.apache.logging.log4j.Level;


/**
 * Runs the web admin GUI (option -WebAdmin) in the recorder's process, with the options the
 * recorder was started with.
 */
class ProxySnifferWebAdminThread extends Thread {

	private static final int DEFAULT_PORT = 7990;

	private String port;
	private Integer guiTimeout = null;
	private String execAgentConfigDir = null;
	private String execAgentClusterConfigDir = null;
	private String outboundIpHostFileName = null;

	/** @param port the GUI port, null for the default 7990 */
	ProxySnifferWebAdminThread(String port) {
		super("prx-webadmin");
		this.port = port;
	}

	void setGuiTimeout(Integer guiTimeout) { this.guiTimeout = guiTimeout; }
	void setExecAgentConfigDir(String dir) { execAgentConfigDir = dir; }
	void setExecAgentClusterConfigDir(String dir) { execAgentClusterConfigDir = dir; }
	void setOutboundIpHostFileName(String fileName) { outboundIpHostFileName = fileName; }

	int getPort() {
		return (port == null) ? DEFAULT_PORT : Integer.parseInt(port.trim());
	}

	/**
	 * Runs the main method of a program of the product by its class name, so that the recorder
	 * does not depend on the programs it can run beside itself.
	 */
	static void runMain(String className, String[] args) throws Exception {
		Class.forName(className).getMethod("main", String[].class).invoke(null, (Object) args);
	}

	@Override
	public void run() {
		Vector<String> args = new Vector<String>();
		args.add("-nowelcome");
		if (port != null) { args.add("-port"); args.add(port.trim()); }
		if (guiTimeout != null) { args.add("-guitimeout"); args.add("" + guiTimeout); }
		if (execAgentConfigDir != null) { args.add("-execAgentConfigDir"); args.add(execAgentConfigDir); }
		if (execAgentClusterConfigDir != null) { args.add("-execAgentClusterConfigDir"); args.add(execAgentClusterConfigDir); }
		if (outboundIpHostFileName != null) { args.add("-outboundipfile"); args.add(outboundIpHostFileName); }
		if (ProxySnifferSettings.getRuntimeDataDirectory().length() > 0) { args.add("-runtimedatadir"); args.add(ProxySnifferSettings.getRuntimeDataDirectory()); }
		try {
			runMain("syteto.webadmininterface.WebAdmin", args.toArray(new String[0]));
		} catch (Throwable t) {
			Stdout.log(Level.ERROR, "Web Admin GUI stopped", t);
		}
	}
}
