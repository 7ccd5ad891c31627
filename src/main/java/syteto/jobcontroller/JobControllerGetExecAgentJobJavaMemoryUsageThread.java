/*
 * Fetches the Java memory usage of one member's running job from its exec agent; the base class
 * run supplies the connection and the job ID.
 */
package syteto.jobcontroller;

import java.io.IOException;

import syteto.execagent.ExecAgentJobJavaMemoryUsage;
import syteto.execagent.ExecAgentConnectDataItem;
import syteto.execagent.ExecAgentNetCmd;

/**
 * Gets the Java memory usage of the running job of a cluster member.
 */
public class JobControllerGetExecAgentJobJavaMemoryUsageThread extends JobControllerExecAgentJobThread {

	/**
	 * Null until run succeeds; read it only after the thread has finished.
	 */
	private ExecAgentJobJavaMemoryUsage result = null;

	public JobControllerGetExecAgentJobJavaMemoryUsageThread(ExecAgentJobStartStatus execAgentJobStartStatus, ExecAgentConnectDataItem execAgentConnectDataItem) {
		super(execAgentJobStartStatus, execAgentConnectDataItem);
	}

	protected void execute(ExecAgentNetCmd netCmd, int execAgentJobId) throws IOException {
		result = netCmd.getRunningJobJavaMemoryUsage(execAgentJobId);
	}

	public ExecAgentJobJavaMemoryUsage getResult() { return result; }
}
