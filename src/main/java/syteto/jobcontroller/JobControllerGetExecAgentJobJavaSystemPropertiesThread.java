/*
 * Fetches the Java system properties of one member's running job from its exec agent, passing a
 * filter through unchanged; the base class run supplies the connection.
 */
package syteto.jobcontroller;

import java.io.IOException;
import java.util.HashMap;

import syteto.execagent.ExecAgentConnectDataItem;
import syteto.execagent.ExecAgentNetCmd;

/**
 * Gets the Java system properties of the running job of a cluster member.
 */
public class JobControllerGetExecAgentJobJavaSystemPropertiesThread extends JobControllerExecAgentJobThread {

	/**
	 * Passed as given to the exec agent, with no checks here.
	 */
	private String filter;
	/**
	 * Null if the call throws.
	 */
	private HashMap<String, String> result = null;

	public JobControllerGetExecAgentJobJavaSystemPropertiesThread(ExecAgentJobStartStatus execAgentJobStartStatus, ExecAgentConnectDataItem execAgentConnectDataItem, String filter) {
		super(execAgentJobStartStatus, execAgentConnectDataItem);
		this.filter = filter;
	}

	protected void execute(ExecAgentNetCmd netCmd, int execAgentJobId) throws IOException {
		result = netCmd.getRunningJobJavaSystemProperties(execAgentJobId, filter);
	}

	public HashMap<String, String> getResult() { return result; }
}
