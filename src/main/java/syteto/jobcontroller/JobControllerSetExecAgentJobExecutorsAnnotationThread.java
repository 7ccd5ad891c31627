/*
 * Asks the exec agent of one cluster member to set the executors annotation of its job. The text
 * is kept until execute sends it with the agent's job id, and getResult then holds the agent's
 * answer.
 */
package syteto.jobcontroller;

import java.io.IOException;

import syteto.execagent.ExecAgentConnectDataItem;
import syteto.execagent.ExecAgentNetCmd;

/**
 * Sets the executors annotation of the running job of a cluster member.
 */
public class JobControllerSetExecAgentJobExecutorsAnnotationThread extends JobControllerExecAgentJobThread {

	private String annotationText;
	/**
	 * Stays false until execute gets a true reply from the agent.
	 */
	private boolean result = false;

	public JobControllerSetExecAgentJobExecutorsAnnotationThread(ExecAgentJobStartStatus execAgentJobStartStatus, ExecAgentConnectDataItem execAgentConnectDataItem, String annotationText) {
		super(execAgentJobStartStatus, execAgentConnectDataItem);
		this.annotationText = annotationText;
	}

	protected void execute(ExecAgentNetCmd netCmd, int execAgentJobId) throws IOException {
		result = netCmd.setJobExecutorsAnnotation(execAgentJobId, annotationText);
	}

	public boolean getResult() { return result; }
}
