package syteto.webadmininterface;

import syteto.execagent.ExecAgentConnectDataItem;
import syteto.execagent.ExecAgentNetCmd;
import syteto.execagent.ExecAgentPerformanceData;
import syteto.execagent.ExecAgentPerformanceDataImageWeblet;
import syteto.execagent.ExecAgentPerformanceSet;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.utils.Lib;
import syteto.utils.PerformanceDataSnapshot;

/**
 * The live statistics curves of a job running on an exec agent: response time, errors, users and
 * URL calls per second from the live data received so far, and the TCP socket connect time of the
 * job's snapshots. It puts the live data and the snapshots into the WebAdminHashtable, where
 * PopupDirectoryNavigatorDisplayLiveNetworkEstablishTimeImageWeblet reads them. autoUpdate=1
 * reloads the window while the job runs.
 */
public class PopupDirectoryNavigatorDisplayLiveStatisticsCurvesWeblet implements HttpdWebletInterface
{
	public void execute(HttpRequest request, HttpResponse response, HttpdProperties httpdProperties) throws Exception
	{
		long	execAgentId = request.getParameterAsLong("execAgentId");
		int		jobId = request.getParameterAsInt("jobId");
		boolean	autoUpdate = request.getParameterAsInt("autoUpdate") == 1;
		ExecAgentConnectDataItem	connectDataItem = WebAdmin.getExecAgentConnectDataList().getDataItem(execAgentId);
		ExecAgentNetCmd	netCmd = new ExecAgentNetCmd(connectDataItem, WebAdmin.outboundIpHostFile);
		ExecAgentPerformanceData	performanceData = netCmd.getJobPerformanceSnapshot(jobId, true, false);
		PerformanceDataSnapshot[]	snapshots = netCmd.getJobPerformanceDataSnapshots(jobId);
		long	execAgentDeltaTime = System.currentTimeMillis() - netCmd.getSystemTime();

		String	title = "Job " + jobId + " - Live Statistics Curves";
		PopupDirectoryNavigatorDisplayLiveStatisticsOverviewWeblet.printLiveWindowHeader(request, response, title, autoUpdate && (performanceData != null));
		String	key = ExecAgentPerformanceSet.getKey(jobId, connectDataItem);
		String	networkImageParams = null;
		if((performanceData != null) && (snapshots != null))
		{
			WebAdmin.jobPerformanceTable.putPerformanceData(key, performanceData);
			networkImageParams = "?jobId=" + jobId + "&execAgentId=" + execAgentId + "&execAgentDeltaTime=" + execAgentDeltaTime
								+ cacheLiveData("liveCurves_" + key, performanceData, snapshots);
			PopupDirectoryNavigatorDisplayLiveStatisticsOverviewWeblet.displayPerformanceDataSummary(response, performanceData, connectDataItem.getDescription());
		}
		else
		{
			PopupDirectoryNavigatorDisplayLiveStatisticsOverviewWeblet.printJobEndedText(response, jobId);
		}

		// --- auto update on/off
		response.println("<FORM style=\"display: inline\" ACTION=\"" + request.getRequest() + "\" METHOD=\"GET\">");
		response.println("<INPUT TYPE=HIDDEN NAME=\"jobId\" VALUE=\"" + jobId + "\">");
		response.println("<INPUT TYPE=HIDDEN NAME=\"execAgentId\" VALUE=\"" + execAgentId + "\">");
		response.println("<INPUT TYPE=HIDDEN NAME=\"filePathB64\" VALUE=\"" + Lib.toHtmlText(request.getParameterString("filePathB64")) + "\">");
		response.println("<INPUT TYPE=HIDDEN NAME=\"programParamsB64\" VALUE=\"" + Lib.toHtmlText(request.getParameterString("programParamsB64")) + "\">");
		response.println("<INPUT TYPE=CHECKBOX NAME=\"autoUpdate\" VALUE=\"1\"" + (autoUpdate ? " CHECKED" : "") + "><SPAN CLASS=\"smallFormText\">Auto Update&nbsp;&nbsp;</SPAN>");
		response.println("<INPUT TYPE=SUBMIT VALUE=\"Apply\" class=\"smallFormText\">");
		response.println("</FORM><BR><BR>");

		displayStatisticsCurves(response, "/syteto/execagent/ExecAgentPerformanceDataImageWeblet", key, networkImageParams);
		WebAdminLib.printHtmlFooter(response);
	}

	/**
	 * Puts the live data of a job and its snapshots into the WebAdminHashtable.
	 * @return the parameters by which the live images of the snapshots find them
	 */
	public static String cacheLiveData(String cacheId, ExecAgentPerformanceData performanceData, PerformanceDataSnapshot[] snapshots)
	{
		WebAdminHashtable.setAttribute(cacheId + "_performanceData", performanceData);
		WebAdminHashtable.setAttribute(cacheId + "_snapshots", snapshots);
		return "&execAgentPerformanceDataCacheId=" + cacheId + "_performanceData" + "&performanceDataSnapshotsCacheId=" + cacheId + "_snapshots";
	}

	/**
	 * The curves of the live data stored under jobPerformanceKey: in WebAdmin.jobPerformanceTable
	 * (imageWeblet /syteto/execagent/ExecAgentPerformanceDataImageWeblet) or, of a cluster job, in
	 * WebAdmin.clusterJobPerformanceTable (/syteto/jobcontroller/JobPerformanceDataImageWeblet).
	 * @param networkImageParams the parameters of the TCP socket connect time image, null for none
	 */
	public static void displayStatisticsCurves(HttpResponse response, String imageWeblet, String jobPerformanceKey, String networkImageParams) throws Exception
	{
		int		width = 720;
		int		height = 240;
		int[]	imageTypes = { ExecAgentPerformanceDataImageWeblet.RESPONSE_TIME_DIAGRAM, ExecAgentPerformanceDataImageWeblet.ERROR_DIAGRAM, ExecAgentPerformanceDataImageWeblet.STATISTICS_CURVES_DIAGRAM };
		for(int i = 0; i < imageTypes.length; i++)
		{
			response.println("<IMG SRC=\"" + imageWeblet + "?jobPerformanceKey=" + java.net.URLEncoder.encode(jobPerformanceKey, "UTF-8") + "&imageType=" + imageTypes[i]
							+ "&width=" + width + "&height=" + height + "&minYvalue=5&dummy=" + System.currentTimeMillis() + "\" WIDTH=" + width + " HEIGHT=" + height + " BORDER=0><BR><BR>");
		}
		if(networkImageParams != null)
		{
			response.println("<IMG SRC=\"/syteto/webadmininterface/PopupDirectoryNavigatorDisplayLiveNetworkEstablishTimeImageWeblet" + networkImageParams + "&dummy=" + System.currentTimeMillis()
							+ "\" WIDTH=" + GenericTimeDiagram.getDefaultWidth() + " HEIGHT=" + GenericTimeDiagram.getDefaultHeight() + " BORDER=0><BR>");
		}
	}
}
