package syteto.proxysniffer;

import java.util.Vector;

import org.apache.logging.log4j.Level;


/**
 * Runs the exec agent (option -ExecAgent) in the recorder's process.
 */
class ProxySnifferExecAgentThread extends Thread {

	private String[] args;

	/** @param jobDir the jobs' working directory, null for the exec agent's default */
	ProxySnifferExecAgentThread(String jobDir, boolean enableRemoteOsCommands, boolean enableJobOverrideJavaMemory) {
		super("prx-execagent");
		Vector<String> argList = new Vector<String>();
		argList.add("-nowelcome");
		if (jobDir != null) { argList.add("-jobdir"); argList.add(jobDir); }
		if (enableRemoteOsCommands) argList.add("-enableRemoteOsCommands");
		if (enableJobOverrideJavaMemory) argList.add("-enableJobOverrideJavaMemory");
		args = argList.toArray(new String[0]);
	}

	@Override
	public void run() {
		try {
			ProxySnifferWebAdminThread.runMain("syteto.execagent.ExecAgent", args);
		} catch (Throwable t) {
			Stdout.log(Level.ERROR, "Exec Agent stopped", t);
		}
	}
}
