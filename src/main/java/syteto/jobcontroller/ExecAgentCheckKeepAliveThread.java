/*
 * Runs one keep-alive check. The result item starts as not alive, and run replaces it with an
 * alive item only if asking the agent's system time succeeds. Any exception leaves the not-alive
 * item in place, so the result is meaningful only after run has finished.
 */
package syteto.jobcontroller;

import syteto.execagent.ExecAgentConnectDataItem;
import syteto.execagent.ExecAgentNetCmd;

/**
 * Checks whether the exec agent of a cluster member answers (asks its system time).
 */
public class ExecAgentCheckKeepAliveThread implements Runnable {

	private ExecAgentConnectDataItem execAgentInfo;
	private ExecAgentKeepAliveItem execAgentKeepAliveItem;

	public ExecAgentCheckKeepAliveThread(ExecAgentConnectDataItem execAgentInfo) {
		this.execAgentInfo = execAgentInfo;
		// Defaults to not alive, so a check that fails or has not yet run reports false.
		execAgentKeepAliveItem = new ExecAgentKeepAliveItem(execAgentInfo.getId(), execAgentInfo.getDescription(), false);
	}

	public void run() {
		try {
			new ExecAgentNetCmd(execAgentInfo, JobController.outboundIpHostFile).getSystemTime();
			execAgentKeepAliveItem = new ExecAgentKeepAliveItem(execAgentInfo.getId(), execAgentInfo.getDescription(), true);
		}
		catch (Exception e) {
		}
	}

	public ExecAgentKeepAliveItem getExecAgentKeepAliveItem() { return execAgentKeepAliveItem; }
}
