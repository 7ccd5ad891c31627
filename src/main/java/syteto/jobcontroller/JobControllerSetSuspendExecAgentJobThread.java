/*
 * Asks the exec agent of one cluster member to suspend or resume its job. The constructor keeps
 * the executor state, the direction and the user change count, and execute sends them with the
 * agent's job id.
 */
package syteto.jobcontroller;

import java.io.IOException;

import syteto.execagent.ExecAgentConnectDataItem;
import syteto.execagent.ExecAgentNetCmd;

/**
 * Suspends or resumes the running job of a cluster member.
 */
public class JobControllerSetSuspendExecAgentJobThread extends JobControllerExecAgentJobThread {

	private long executorState;
	/**
	 * suspend true asks for a suspend and false for a resume; stateChangeSuccess stays false until
	 * the agent confirms the change.
	 */
	private boolean suspend, stateChangeSuccess = false;
	private int userChange;

	public JobControllerSetSuspendExecAgentJobThread(ExecAgentJobStartStatus execAgentJobStartStatus, ExecAgentConnectDataItem execAgentConnectDataItem, long executorState, boolean suspend, int userChange) {
		super(execAgentJobStartStatus, execAgentConnectDataItem);
		this.executorState = executorState;
		this.suspend = suspend;
		this.userChange = userChange;
	}

	protected void execute(ExecAgentNetCmd netCmd, int execAgentJobId) throws IOException {
		stateChangeSuccess = netCmd.setSuspend(execAgentJobId, executorState, suspend, userChange);
	}

	public boolean getStateChangeSuccess() { return stateChangeSuccess; }
}
