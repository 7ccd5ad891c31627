package syteto.jobcontroller;

import java.io.IOException;

import org.apache.logging.log4j.Level;

import syteto.execagent.ExecAgentConnectDataItem;
import syteto.execagent.ExecAgentNetCmd;
import syteto.proxysniffer.Stdout;

/**
 * Base of the workers that send one command to the exec agent job of a cluster member; a failure
 * is logged and leaves the worker's default result.
 */
public abstract class JobControllerExecAgentJobThread implements Runnable {

	protected ExecAgentJobStartStatus execAgentJobStartStatus;
	protected ExecAgentConnectDataItem execAgentConnectDataItem;

	protected JobControllerExecAgentJobThread(ExecAgentJobStartStatus execAgentJobStartStatus, ExecAgentConnectDataItem execAgentConnectDataItem) {
		this.execAgentJobStartStatus = execAgentJobStartStatus;
		this.execAgentConnectDataItem = execAgentConnectDataItem;
	}

	/** sends the command to the exec agent's job */
	protected abstract void execute(ExecAgentNetCmd netCmd, int execAgentJobId) throws IOException;

	public void run() {
		try {
			execute(new ExecAgentNetCmd(execAgentConnectDataItem, JobController.outboundIpHostFile), execAgentJobStartStatus.getExecAgentJobId());
		}
		catch (Exception e) {
			Stdout.log(Level.ERROR, getClass().getSimpleName() + " failed for exec agent '" + execAgentConnectDataItem.getDescription() + "'", e);
		}
	}

	public long getExecAgentId() { return execAgentJobStartStatus.getExecAgentId(); }

	public int getExecAgentJobId() { return execAgentJobStartStatus.getExecAgentJobId(); }

	public ExecAgentConnectDataItem getExecAgentConnectDataItem() { return execAgentConnectDataItem; }
}
