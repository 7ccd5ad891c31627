/*
 * Asks one member's exec agent whether its job is suspended; the base class run supplies the
 * connection and the job ID.
 */
package syteto.jobcontroller;

import java.io.IOException;

import syteto.execagent.ExecAgentConnectDataItem;
import syteto.execagent.ExecAgentNetCmd;

/**
 * Gets whether the running job of a cluster member is suspended.
 */
public class JobControllerGetSuspendExecAgentJobThread extends JobControllerExecAgentJobThread {

	/**
	 * False on failure too, so false may also mean unreachable.
	 */
	private boolean suspend = false;

	public JobControllerGetSuspendExecAgentJobThread(ExecAgentJobStartStatus execAgentJobStartStatus, ExecAgentConnectDataItem execAgentConnectDataItem) {
		super(execAgentJobStartStatus, execAgentConnectDataItem);
	}

	protected void execute(ExecAgentNetCmd netCmd, int execAgentJobId) throws IOException {
		suspend = netCmd.getSuspend(execAgentJobId);
	}

	public boolean isSuspend() { return suspend; }
}
