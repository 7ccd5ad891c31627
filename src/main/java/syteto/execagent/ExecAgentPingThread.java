/*
 * Runs one round of queries against a single exec agent on its own thread and keeps the answers
 * for the caller to read once the thread has ended. run opens a net command to the agent and asks,
 * in turn, for its version, its virtual user info and its Java memory settings. The first failure
 * is stored and stops the later queries, so their getters stay null.
 */
package syteto.execagent;

import syteto.utils.IPAddressHostFile;

/** asks one exec agent for its version, virtual users and Java memory settings (the cluster ping of the web admin) */
public class ExecAgentPingThread extends Thread {

	private ExecAgentConnectDataItem execAgent;
	private IPAddressHostFile outboundIpHostFile;
	private String remotePrxVersion = null;
	private ExecAgentCmdVirtualUserInfoResult virtualUserInfoResult = null;
	private ExecAgentJavaJobMemorySettings javaJobMemorySettings = null;
	private Exception exception = null;

	public ExecAgentPingThread(ExecAgentConnectDataItem execAgent, IPAddressHostFile outboundIpHostFile) {
		// A daemon thread, so an agent that never answers does not keep the JVM from exiting.
		setDaemon(true);
		this.execAgent = execAgent;
		this.outboundIpHostFile = outboundIpHostFile;
	}

	public void run() {
		try {
			ExecAgentNetCmd netCmd = new ExecAgentNetCmd(execAgent, outboundIpHostFile);
			remotePrxVersion = netCmd.getProxySnifferVersion();
			virtualUserInfoResult = netCmd.getVirtualUserInfo();
			javaJobMemorySettings = netCmd.getJavaJobMemorySettings();
		} catch (Exception ex) {
			exception = ex;
		}
	}

	public ExecAgentConnectDataItem getExecAgentConnectDataItem() { return execAgent; }
	public String getRemotePrxVersion() { return remotePrxVersion; }
	public ExecAgentCmdVirtualUserInfoResult getVirtualUserInfoResult() { return virtualUserInfoResult; }
	public ExecAgentJavaJobMemorySettings getJavaJobMemorySettings() { return javaJobMemorySettings; }
	/** the failure, null if the agent answered */
	public Exception getException() { return exception; }
}
