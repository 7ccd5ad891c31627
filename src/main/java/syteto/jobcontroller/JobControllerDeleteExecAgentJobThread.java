/*
 * Removes one member's job on its exec agent through the base class run.
 */
package syteto.jobcontroller;

import java.io.IOException;

import syteto.execagent.ExecAgentConnectDataItem;
import syteto.execagent.ExecAgentNetCmd;

/**
 * Deletes the job of a cluster member on its exec agent.
 */
public class JobControllerDeleteExecAgentJobThread extends JobControllerExecAgentJobThread {

	public JobControllerDeleteExecAgentJobThread(ExecAgentJobStartStatus execAgentJobStartStatus, ExecAgentConnectDataItem execAgentConnectDataItem) {
		super(execAgentJobStartStatus, execAgentConnectDataItem);
	}

	protected void execute(ExecAgentNetCmd netCmd, int execAgentJobId) throws IOException {
		// No result is kept; a failure shows only in the error log.
		netCmd.deleteJob(execAgentJobId);
	}
}
