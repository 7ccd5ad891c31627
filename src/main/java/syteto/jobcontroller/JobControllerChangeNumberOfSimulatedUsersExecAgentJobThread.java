package syteto.jobcontroller;

import java.io.IOException;

import syteto.execagent.ExecAgentConnectDataItem;
import syteto.execagent.ExecAgentNetCmd;

/**
 * Adds users to (or removes users from) the running job of a cluster member.
 */
public class JobControllerChangeNumberOfSimulatedUsersExecAgentJobThread extends JobControllerExecAgentJobThread {

	private long executorState, plannedTestDuration;
	private int userChange, numAcceptedUsers = 0;

	public JobControllerChangeNumberOfSimulatedUsersExecAgentJobThread(ExecAgentJobStartStatus execAgentJobStartStatus, ExecAgentConnectDataItem execAgentConnectDataItem, long executorState, int userChange, long plannedTestDuration) {
		super(execAgentJobStartStatus, execAgentConnectDataItem);
		this.executorState = executorState;
		this.userChange = userChange;
		this.plannedTestDuration = plannedTestDuration;
	}

	protected void execute(ExecAgentNetCmd netCmd, int execAgentJobId) throws IOException {
		// the exec agent takes the member's new number of users
		int users = netCmd.getJobPerformanceSnapshot(execAgentJobId, true, false).getActiveThreads();
		numAcceptedUsers = netCmd.changeNumberOfSimulatedUsers(execAgentJobId, executorState, users + userChange, plannedTestDuration);
	}

	public int getNumAcceptedUsers() { return numAcceptedUsers; }
}
