package syteto.webadmininterface;

import java.util.Vector;

import syteto.execagent.ExecAgentConnectDataItem;
import syteto.execagent.ExecAgentConnectDataList;
import syteto.execagent.ExecAgentNetCmd;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.jobcontroller.ExecAgentJobStartStatus;
import syteto.jobcontroller.JobControllerNetCmd;
import syteto.utils.PerformanceDataRecord;

/**
 * The cluster-wide live error overview of a running cluster job: the figures so far of each
 * cluster member's job, then the failures of all members' live data records added up, drawn as
 * the live error overview of a single exec agent job. Refreshes itself while the cluster job runs.
 */
public class PopupClusterDirectoryNavigatorDisplayLiveErrorOverviewWeblet implements HttpdWebletInterface
{
	public void execute(HttpRequest request, HttpResponse response, HttpdProperties httpdProperties) throws Exception
	{
		int		clusterJobId = request.getParameterAsInt("clusterJobId");
		JobControllerNetCmd	netCmd = new JobControllerNetCmd();
		boolean	running = netCmd.getClusterJobStatus(clusterJobId).getStatus() == 3;
		ExecAgentConnectDataList	connectDataList = PopupClusterStartFinalIframeWeblet.hashgetExecAgentConnectDataList(clusterJobId, netCmd);

		String	title = "Cluster Job " + clusterJobId + " - Live Error Overview";
		PopupDirectoryNavigatorDisplayLiveStatisticsOverviewWeblet.printLiveWindowHeader(request, response, title, running);
		ExecAgentJobStartStatus[]	members = displayRunningMembers(response, netCmd.getExecAgentJobsStartStatus(clusterJobId), connectDataList);
		// --- the records of all members, with their basic failure maps, added to those of the first
		PerformanceDataRecord[]	clusterRecords = null;
		for(int i = 0; running && (i < members.length); i++)
		{
			ExecAgentNetCmd	execAgentNetCmd = new ExecAgentNetCmd(connectDataList.getDataItem(members[i].getExecAgentId()), WebAdmin.outboundIpHostFile);
			PerformanceDataRecord[]	records = execAgentNetCmd.getJobPerformanceDataRecords(members[i].getExecAgentJobId(), false, false, true, false);
			if(records == null)
			{
				continue;
			}
			if(clusterRecords == null)
			{
				clusterRecords = records;
				continue;
			}
			for(int k = 0; (k < records.length) && (k < clusterRecords.length); k++)
			{
				clusterRecords[k].addClusterMemberDataRecord(records[k], members[i].getExecAgentDescription(), "");
			}
		}
		if(clusterRecords == null)
		{
			PopupDirectoryNavigatorDisplayLiveStatisticsOverviewWeblet.printJobEndedText(response, clusterJobId);
		}
		else
		{
			PopupDirectoryNavigatorDisplayLiveErrorOverviewWeblet.displayErrorOverview(response, clusterRecords, null);
		}
		WebAdminLib.printHtmlFooter(response);
	}

	/**
	 * Prints one line of figures so far for each cluster member whose job runs (final start status 3).
	 * @return the start status of these members
	 */
	public static ExecAgentJobStartStatus[] displayRunningMembers(HttpResponse response, ExecAgentJobStartStatus[] startStatus, ExecAgentConnectDataList connectDataList) throws Exception
	{
		Vector	running = new Vector();
		for(int i = 0; i < startStatus.length; i++)
		{
			ExecAgentConnectDataItem	dataItem = connectDataList.getDataItem(startStatus[i].getExecAgentId());
			if((startStatus[i].getFinalStatus() != 3) || (dataItem == null))
			{
				continue;
			}
			ExecAgentNetCmd	execAgentNetCmd = new ExecAgentNetCmd(dataItem, WebAdmin.outboundIpHostFile);
			PopupDirectoryNavigatorDisplayLiveStatisticsOverviewWeblet.displayPerformanceDataSummary(response, execAgentNetCmd.getJobPerformanceSnapshot(startStatus[i].getExecAgentJobId(), true, false), dataItem.getDescription());
			running.addElement(startStatus[i]);
		}
		return (ExecAgentJobStartStatus[]) running.toArray(new ExecAgentJobStartStatus[0]);
	}
}
