/*
 * Fetches, for one cluster member's exec agent job, the product version string the exec agent
 * reports; the base class run supplies the connection and the job ID.
 */
package syteto.jobcontroller;

import java.io.IOException;

import syteto.execagent.ExecAgentConnectDataItem;
import syteto.execagent.ExecAgentNetCmd;

/**
 * Gets the product version against which the load test program of a cluster member was compiled.
 */
public class JobControllerGetCompiledProductVersionExecAgentJobThread extends JobControllerExecAgentJobThread {

	/**
	 * Remains null when the call throws, so callers must treat null as unknown.
	 */
	private String compiledProductVersion = null;

	public JobControllerGetCompiledProductVersionExecAgentJobThread(ExecAgentJobStartStatus execAgentJobStartStatus, ExecAgentConnectDataItem execAgentConnectDataItem) {
		super(execAgentJobStartStatus, execAgentConnectDataItem);
	}

	protected void execute(ExecAgentNetCmd netCmd, int execAgentJobId) throws IOException {
		compiledProductVersion = netCmd.getCompiledProductVersion(execAgentJobId);
	}

	public String getCompiledProductVersion() { return compiledProductVersion; }
}
