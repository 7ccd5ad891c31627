package syteto.webadmininterface;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.jobcontroller.JobControllerNetCmd;
import syteto.proxysniffer.ProxySnifferSettings;

/**
 * The live statistics curves of a running cluster job: the figures so far of each cluster
 * member's job and the curves of the data summed over the members, which the cluster monitor
 * (PopupClusterStartFinalIframeWeblet) stores on each refresh. Refreshes itself while the
 * cluster job runs.
 */
public class PopupClusterDirectoryNavigatorDisplayLiveStatisticsCurvesWeblet implements HttpdWebletInterface
{
	public void execute(HttpRequest request, HttpResponse response, HttpdProperties httpdProperties) throws Exception
	{
		int		clusterJobId = request.getParameterAsInt("clusterJobId");
		JobControllerNetCmd	netCmd = new JobControllerNetCmd();
		boolean	running = netCmd.getClusterJobStatus(clusterJobId).getStatus() == 3;

		String	title = "Cluster Job " + clusterJobId + " - Live Statistics Curves";
		PopupDirectoryNavigatorDisplayLiveStatisticsOverviewWeblet.printLiveWindowHeader(request, response, title, running);
		if(PopupClusterDirectoryNavigatorDisplayLiveErrorOverviewWeblet.displayRunningMembers(response, netCmd.getExecAgentJobsStartStatus(clusterJobId), PopupClusterStartFinalIframeWeblet.hashgetExecAgentConnectDataList(clusterJobId, netCmd)).length == 0)
		{
			PopupDirectoryNavigatorDisplayLiveStatisticsOverviewWeblet.printJobEndedText(response, clusterJobId);
		}
		String	jobPerformanceKey = WebAdmin.clusterJobPerformanceTable.getPerformanceSetKey(clusterJobId, ProxySnifferSettings.jobControllerHost);
		PopupDirectoryNavigatorDisplayLiveStatisticsCurvesWeblet.displayStatisticsCurves(response, "/syteto/jobcontroller/JobPerformanceDataImageWeblet", jobPerformanceKey, null);
		WebAdminLib.printHtmlFooter(response);
	}
}
