/*
 * Asks the exec agent of one cluster member to set Java system properties of its running job. The
 * constructor keeps the executor state and the property map, execute sends both with the agent's
 * job id, and getResult holds the agent's answer.
 */
package syteto.jobcontroller;

import java.io.IOException;
import java.util.HashMap;

import syteto.execagent.ExecAgentConnectDataItem;
import syteto.execagent.ExecAgentNetCmd;

/**
 * Sets Java system properties of the running job of a cluster member.
 */
public class JobControllerSetExecAgentJobJavaSystemPropertiesThread extends JobControllerExecAgentJobThread {

	/**
	 * Sent to the agent unchanged with the properties.
	 */
	private long executorState;
	private HashMap<String, String> properties;
	/**
	 * Stays false until execute gets a true reply from the agent.
	 */
	private boolean result = false;

	public JobControllerSetExecAgentJobJavaSystemPropertiesThread(ExecAgentJobStartStatus execAgentJobStartStatus, ExecAgentConnectDataItem execAgentConnectDataItem, long executorState, HashMap<String, String> properties) {
		super(execAgentJobStartStatus, execAgentConnectDataItem);
		this.executorState = executorState;
		this.properties = properties;
	}

	protected void execute(ExecAgentNetCmd netCmd, int execAgentJobId) throws IOException {
		result = netCmd.setRunningJobJavaSystemProperties(execAgentJobId, executorState, properties);
	}

	public boolean getResult() { return result; }
}
