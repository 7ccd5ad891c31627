/*
 * Sends one member's exec agent a new planned test duration for its running job, together with the
 * caller's executor state. The base class run builds the connection from the connect data and the
 * outbound address file.
 */
package syteto.jobcontroller;

import java.io.IOException;

import syteto.execagent.ExecAgentConnectDataItem;
import syteto.execagent.ExecAgentNetCmd;

/**
 * Changes the planned test duration of the running job of a cluster member.
 */
public class JobControllerChangePlannedTestDurationExecAgentJobThread extends JobControllerExecAgentJobThread {

	private long executorState;
	private int plannedTestDuration;
	/**
	 * Stays false if the exec agent rejects the change or the call throws, so false alone does not
	 * tell which happened.
	 */
	private boolean changeSuccess = false;

	public JobControllerChangePlannedTestDurationExecAgentJobThread(ExecAgentJobStartStatus execAgentJobStartStatus, ExecAgentConnectDataItem execAgentConnectDataItem, long executorState, int plannedTestDuration) {
		super(execAgentJobStartStatus, execAgentConnectDataItem);
		this.executorState = executorState;
		this.plannedTestDuration = plannedTestDuration;
	}

	protected void execute(ExecAgentNetCmd netCmd, int execAgentJobId) throws IOException {
		changeSuccess = netCmd.changePlannedTestDuration(execAgentJobId, executorState, plannedTestDuration);
	}

	public boolean isChangeSuccess() { return changeSuccess; }
}
