/*
 * Fetches a performance snapshot of one member's running job. It uses the same
 * getJobPerformanceSnapshot call and flags that the user-change worker uses to read the active
 * thread count.
 */
package syteto.jobcontroller;

import java.io.IOException;

import syteto.execagent.ExecAgentPerformanceData;
import syteto.execagent.ExecAgentConnectDataItem;
import syteto.execagent.ExecAgentNetCmd;

/**
 * Gets the real time performance data of the running job of a cluster member.
 */
public class JobControllerGetExecAgentPerformanceDataThread extends JobControllerExecAgentJobThread {

	/**
	 * Null until run succeeds; a thrown call leaves it null.
	 */
	private ExecAgentPerformanceData execAgentPerformanceData = null;

	public JobControllerGetExecAgentPerformanceDataThread(ExecAgentJobStartStatus execAgentJobStartStatus, ExecAgentConnectDataItem execAgentConnectDataItem) {
		super(execAgentJobStartStatus, execAgentConnectDataItem);
	}

	protected void execute(ExecAgentNetCmd netCmd, int execAgentJobId) throws IOException {
		execAgentPerformanceData = netCmd.getJobPerformanceSnapshot(execAgentJobId, true, false);
	}

	public ExecAgentPerformanceData getExecAgentPerformanceData() { return execAgentPerformanceData; }
}
