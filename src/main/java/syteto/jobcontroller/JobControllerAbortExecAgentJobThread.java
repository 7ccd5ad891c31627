/*
 * Asks one cluster member's exec agent to abort its job, passing the caller's executor state; the
 * base class run supplies the connection and the exec agent job ID.
 */
package syteto.jobcontroller;

import java.io.IOException;

import syteto.execagent.ExecAgentConnectDataItem;
import syteto.execagent.ExecAgentNetCmd;

/**
 * Aborts the running job of a cluster member.
 */
public class JobControllerAbortExecAgentJobThread extends JobControllerExecAgentJobThread {

	private long executorState;
	/**
	 * Stays false both when the exec agent refuses and when the call throws; read it only after
	 * run has finished.
	 */
	private boolean abortOk = false;

	public JobControllerAbortExecAgentJobThread(ExecAgentJobStartStatus execAgentJobStartStatus, ExecAgentConnectDataItem execAgentConnectDataItem, long executorState) {
		super(execAgentJobStartStatus, execAgentConnectDataItem);
		this.executorState = executorState;
	}

	protected void execute(ExecAgentNetCmd netCmd, int execAgentJobId) throws IOException {
		abortOk = netCmd.abortRunningJob(execAgentJobId, executorState);
	}

	public boolean isAbortOk() { return abortOk; }
}
