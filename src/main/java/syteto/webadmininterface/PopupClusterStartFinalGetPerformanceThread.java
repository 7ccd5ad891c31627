/*
 * Fetches the performance snapshot of one exec agent job on a thread of its own. The constructor
 * takes the agent's connect data and the job options, run asks the agent once, and the caller
 * reads getExecAgentPerformanceData after the thread has ended, for example after join. A failed
 * call or a null answer leaves the empty snapshot set at construction.
 */
package syteto.webadmininterface;

import syteto.execagent.ExecAgentConnectDataItem;
import syteto.execagent.ExecAgentNetCmd;
import syteto.execagent.ExecAgentPerformanceData;
import syteto.proxysniffer.Stdout;
import syteto.utils.IPAddressHostFile;

/**
 * Gets the performance snapshot of one exec agent job of a cluster job, so that the cluster
 * monitor can ask all agents at once. When the agent gives no data, the result is an empty
 * object (time stamp -1).
 */
public class PopupClusterStartFinalGetPerformanceThread extends Thread
{
	private ExecAgentConnectDataItem execAgentConnectDataItem;
	private IPAddressHostFile outboundIpHostFile;
	private int execAgentJobId;
	private boolean returnSslCertificates, returnProactiveSslHandshakeTime;
	/**
	 * Starts as an empty snapshot, so the getter never returns null, even before run or after a
	 * failed call.
	 */
	private ExecAgentPerformanceData execAgentPerformanceData = new ExecAgentPerformanceData();

	public PopupClusterStartFinalGetPerformanceThread(ExecAgentConnectDataItem execAgentConnectDataItem, IPAddressHostFile outboundIpHostFile, int execAgentJobId, boolean returnSslCertificates, boolean returnProactiveSslHandshakeTime)
	{
		this.execAgentConnectDataItem = execAgentConnectDataItem;
		this.outboundIpHostFile = outboundIpHostFile;
		this.execAgentJobId = execAgentJobId;
		this.returnSslCertificates = returnSslCertificates;
		this.returnProactiveSslHandshakeTime = returnProactiveSslHandshakeTime;
	}

	public void run()
	{
		try
		{
			ExecAgentNetCmd execAgentNetCmd = new ExecAgentNetCmd(execAgentConnectDataItem, outboundIpHostFile);
			ExecAgentPerformanceData data = execAgentNetCmd.getJobPerformanceSnapshot(execAgentJobId, returnSslCertificates, returnProactiveSslHandshakeTime);
			// A null answer keeps the empty snapshot instead of replacing it.
			if (data != null)
				execAgentPerformanceData = data;
		}
		catch (Exception e)
		{
			// A failing agent is only logged. The result stays empty, and the failure does not
			// reach the caller or the threads that ask the other agents.
			Stdout.log("no performance data of job " + execAgentJobId + " at " + execAgentConnectDataItem.getDescription() + ": " + e);
		}
	}

	public ExecAgentPerformanceData getExecAgentPerformanceData()
	{
		return execAgentPerformanceData;
	}

	public int getExecAgentJobId()
	{
		return execAgentJobId;
	}

	public long getExecAgentId()
	{
		return execAgentConnectDataItem.getId();
	}
}
