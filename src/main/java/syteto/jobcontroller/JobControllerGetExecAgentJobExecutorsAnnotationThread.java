/*
 * Fetches the executors annotation text of one member's job from its exec agent; the base class
 * run supplies the connection and the job ID.
 */
package syteto.jobcontroller;

import java.io.IOException;

import syteto.execagent.ExecAgentConnectDataItem;
import syteto.execagent.ExecAgentNetCmd;

/**
 * Gets the executors annotation of the running job of a cluster member.
 */
public class JobControllerGetExecAgentJobExecutorsAnnotationThread extends JobControllerExecAgentJobThread {

	/**
	 * Null until run succeeds; a thrown call leaves it null.
	 */
	private String result = null;

	public JobControllerGetExecAgentJobExecutorsAnnotationThread(ExecAgentJobStartStatus execAgentJobStartStatus, ExecAgentConnectDataItem execAgentConnectDataItem) {
		super(execAgentJobStartStatus, execAgentConnectDataItem);
	}

	protected void execute(ExecAgentNetCmd netCmd, int execAgentJobId) throws IOException {
		result = netCmd.getJobExecutorsAnnotation(execAgentJobId);
	}

	public String getResult() { return result; }
}
