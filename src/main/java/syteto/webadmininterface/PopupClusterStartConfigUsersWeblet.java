package syteto.webadmininterface;

import java.util.Vector;

import syteto.execagent.ExecAgentClusterData;
import syteto.execagent.ExecAgentClusterDataMember;
import syteto.execagent.ExecAgentConnectDataItem;
import syteto.execagent.ExecAgentConnectDataList;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.jobcontroller.ClusterJobInputFile;
import syteto.jobcontroller.JobControllerNetCmd;
import syteto.proxysniffer.Stdout;
import syteto.utils.Lib;

/**
 * The second step of a cluster job that the job controller has defined: shows how the users are
 * split over the cluster members (as the job controller split them by their load factors), lets
 * the user change the split, and starts the cluster job. The started job is shown by the live
 * cluster monitor PopupClusterStartFinalIframeWeblet.
 */
public class PopupClusterStartConfigUsersWeblet implements HttpdWebletInterface
{

	/**
	 * The request needs jobId; concurrentUsers is the number of users the job was defined with.
	 * action=start stores the users of each member (parameters users_&lt;execAgentId&gt;) and starts
	 * the job, as PrxJob startClusterJob does; a job that is no longer defined is only shown.
	 */
	public void execute(HttpRequest request, HttpResponse response, HttpdProperties httpdProperties) throws Exception
	{
		int clusterJobId = request.getParameterAsInt("jobId");
		int concurrentUsers = request.getParameterAsInt("concurrentUsers");
		String action = request.getParameterString("action");

		JobControllerNetCmd netCmd = new JobControllerNetCmd();
		ExecAgentClusterData clusterData = netCmd.getClusterData(clusterJobId);
		ExecAgentConnectDataList connectDataList = netCmd.getExecAgentList(clusterJobId);
		ExecAgentClusterDataMember[] members = clusterData.getMembers();

		if (action.equalsIgnoreCase("start"))
		{
			String errorText = null;
			try
			{
				// only a defined job is started: a reload of the started job's page shows it again
				if (netCmd.getClusterJobStatus(clusterJobId).getStatus() == 1)
				{
					for (int i = 0; i < members.length; i++)
					{
						int users = request.getParameterAsInt("users_" + members[i].getExecAgentId());
						if (users >= 0)
							members[i].setConcurrentUsers(users);
					}
					netCmd.setClusterData(clusterJobId, clusterData);
					netCmd.createExecAgentSubdirectories(clusterJobId);
					netCmd.createExecAgentJobInput(clusterJobId);
					netCmd.createExecAgentJobFile(clusterJobId, new PopupClusterStartSplitDefinition(new Vector(), new Vector()));
					netCmd.startExecAgentJobs(clusterJobId);
				}
			}
			catch (Exception e)
			{
				Stdout.log("cluster job " + clusterJobId + " not started: " + e);
				errorText = "" + e;
			}
			htmlHeader(request, response, clusterJobId, clusterData);
			if (errorText != null)
				response.println("<B><FONT COLOR=\"RED\">Error: unable to start cluster job " + clusterJobId + ": " + Lib.toHtmlText(errorText) + "</FONT></B><BR>");
			else
				response.println("<IFRAME SRC=\"/syteto/webadmininterface/PopupClusterStartFinalIframeWeblet?jobId=" + clusterJobId + "&autoRefresh=1\" WIDTH=\"100%\" HEIGHT=\"620\" frameborder=\"0\" NAME=\"ClusterStartFinalIframe\"></IFRAME><BR>");
			WebAdminLib.printHtmlFooter(response);
			return;
		}

		//
		// Show the split of the users over the cluster members
		//
		ClusterJobInputFile clusterJobInputFile = netCmd.getJobInputFile(clusterJobId);
		htmlHeader(request, response, clusterJobId, clusterData);
		response.println("<SPAN CLASS=\"smallFormText\">Load test program " + Lib.toHtmlText(clusterJobInputFile.getLoadTestFilename()) + " " + Lib.toHtmlText(clusterJobInputFile.getLoadTestArgs()) + "</SPAN><BR><BR>");
		response.println("<FORM ACTION=\"" + request.getRequest() + "\" METHOD=\"POST\">");
		response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"action\" VALUE=\"start\">");
		response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"jobId\" VALUE=\"" + clusterJobId + "\">");
		response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"concurrentUsers\" VALUE=\"" + concurrentUsers + "\">");
		response.println("<TABLE BORDER=0 CELLPADDING=3 CELLSPACING=0>");
		response.println("<TR><TD NOWRAP><B>Exec Agent</B></TD><TD NOWRAP><B>Host</B></TD><TD NOWRAP ALIGN=RIGHT><B>Load Factor</B></TD><TD NOWRAP ALIGN=RIGHT><B>Users</B></TD></TR>");
		int totalUsers = 0;
		for (int i = 0; i < members.length; i++)
		{
			ExecAgentConnectDataItem dataItem = connectDataList.getDataItem(members[i].getExecAgentId());
			String description = (dataItem == null) ? ("" + members[i].getExecAgentId()) : dataItem.getDescription();
			String host = (dataItem == null) ? "" : dataItem.getAgentHost() + ":" + dataItem.getAgentPort();
			totalUsers += members[i].getConcurrentUsers();
			response.println("<TR>");
			response.println("<TD NOWRAP>" + Lib.toHtmlText(description) + "</TD>");
			response.println("<TD NOWRAP>" + Lib.toHtmlText(host) + "</TD>");
			response.println("<TD NOWRAP ALIGN=RIGHT>" + Lib.formatFloat(members[i].getLoadFactor(), 1) + "</TD>");
			response.println("<TD NOWRAP ALIGN=RIGHT><INPUT TYPE=TEXT SIZE=6 NAME=\"users_" + members[i].getExecAgentId() + "\" VALUE=\"" + members[i].getConcurrentUsers() + "\" style=\"text-align:right\"></TD>");
			response.println("</TR>");
		}
		response.println("<TR><TD NOWRAP COLSPAN=3><B>Total Users</B> (job defined with " + concurrentUsers + ")</TD><TD NOWRAP ALIGN=RIGHT><B>" + totalUsers + "</B></TD></TR>");
		response.println("</TABLE><BR>");
		response.println("<INPUT TYPE=SUBMIT VALUE=\"Start Cluster Job\">");
		response.println("</FORM>");
		WebAdminLib.printHtmlFooter(response);
	}


	/**
	 * Header of the page; the functions and the job actions overlay are those that the cluster
	 * monitor iframe calls in its parent.
	 */
	private void htmlHeader(HttpRequest request, HttpResponse response, int clusterJobId, ExecAgentClusterData clusterData) throws Exception
	{
		String title = "Cluster Job " + clusterJobId + " - " + Lib.toHtmlText(clusterData.getClusterName());
		WebAdminLib.printWebletHtmlHeader(request, response, title);
		response.println("<script type=\"text/javascript\">");
		response.println("<!--");
		response.println("window.focus();");
		// --- called by the cluster monitor iframe when all members near the end of the test: the window comes to the front
		response.println("function triggerNearEndOfTest() {");
		response.println("window.focus();");
		response.println("}");
		response.println("// -->");
		response.println("</script>");
		response.println(WebAdminLib.formatLogoAndTitle(title) + "<HR class=\"almostBlackHR\">");
		OverlayJobActionsIframeWeblet.printOverlay(response, "overlayClusterJobActionsOn(plannedTestDuration, elapsedSeconds, activeUsers)",
				"'?clusterJobId=" + clusterJobId + "&plannedTestDuration=' + plannedTestDuration + '&elapsedSeconds=' + elapsedSeconds + '&activeUsers=' + activeUsers");
	}
}
