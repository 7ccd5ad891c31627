/*
 * Fetches the aggregated result of a completed cluster job from the job controller and saves it
 * locally. The page first checks the action parameter and the job status, then asks the controller
 * to aggregate the members' performance data and takes the first .prxres file listed in the job
 * directory. It writes that file into the project folder derived from the first started member's
 * exec agent job, reads it back, and prints one row of figures for the total and one for each
 * cluster member. Any exception while contacting the controller or writing the file is logged and
 * shown as an error, which ends the page.
 */
package syteto.webadmininterface;

import java.io.File;
import java.io.FileOutputStream;

import syteto.execagent.ExecAgentConnectDataItem;
import syteto.execagent.ExecAgentConnectDataList;
import syteto.execagent.ExecAgentJob;
import syteto.execagent.ExecAgentNetCmd;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.jobcontroller.ClusterJobFileItem;
import syteto.jobcontroller.ExecAgentJobStartStatus;
import syteto.jobcontroller.JobControllerNetCmd;
import syteto.proxysniffer.Stdout;
import syteto.utils.Lib;
import syteto.utils.PerformanceData;

/**
 * Acquires the result of a completed cluster job: the job controller aggregates the results of
 * the cluster members, and the aggregated .prxres is written to the project folder that the job's
 * program came from (as PrxJob acquireClusterJobResultFile does). The page shows the figures of the
 * aggregated result and of its members.
 */
public class PopupClusterAcquireLoadTestWeblet implements HttpdWebletInterface
{

	/**
	 * The request needs jobId and action=acquireFinalAggregate; appendDiscreteExecAgentResults=1
	 * asks for the members' results to be kept beside the aggregated one.
	 */
	public void execute(HttpRequest request, HttpResponse response, HttpdProperties httpdProperties) throws Exception
	{
		int clusterJobId = request.getParameterAsInt("jobId");
		// The flag is set only when the parameter is exactly 1.
		boolean appendExecAgentResults = request.getParameterAsInt("appendDiscreteExecAgentResults") == 1;

		WebAdminLib.printWebletHtmlHeader(request, response, "Cluster Job " + clusterJobId + " - Test Result");
		response.println(WebAdminLib.formatLogoAndTitle("Cluster Job " + clusterJobId + " - Test Result") + "<HR class=\"almostBlackHR\">");
		// Any other action, compared ignoring case, prints only the title and the footer.
		if (!request.getParameterString("action").equalsIgnoreCase("acquireFinalAggregate"))
		{
			WebAdminLib.printHtmlFooter(response);
			return;
		}

		JobControllerNetCmd netCmd = new JobControllerNetCmd();
		File resultFile = null;
		try
		{
			// Only status 5 is accepted; the message reports any other status as not completed.
			if (netCmd.getClusterJobStatus(clusterJobId).getStatus() != 5)
			{
				response.println("<B><FONT COLOR=\"RED\">Error: cluster job " + clusterJobId + " is not completed</FONT></B><BR>");
				WebAdminLib.printHtmlFooter(response);
				return;
			}
			// The flag sent is the negation of appendExecAgentResults.
			netCmd.doJobPerformanceDataAggregate(clusterJobId, appendExecAgentResults == false);
			// The directory is looked up after the aggregation call, so the lookup includes
			// whatever that call wrote.
			ClusterJobFileItem[] list = netCmd.getJobDirectoryLookup(clusterJobId);
			for (int i = 0; i < list.length; i++)
			{
				// the first .prxres of the job directory is the aggregated result
				if (list[i].getFileName().endsWith(".prxres"))
				{
					byte[] data = netCmd.acquireJobFile(clusterJobId, 1, -1L, list[i].getFileName());
					// The file keeps its job-directory name, so FileOutputStream replaces a file
					// of the same name in the project folder.
					resultFile = new File(getProjectDirectory(clusterJobId, netCmd, request), list[i].getFileName());
					FileOutputStream out = new FileOutputStream(resultFile);
					out.write(data);
					out.close();
					// The break stops any later .prxres file from being fetched.
					break;
				}
			}
		}
		catch (Exception e)
		{
			Stdout.log("result of cluster job " + clusterJobId + " not acquired: " + e);
			response.println("<B><FONT COLOR=\"RED\">Error: unable to acquire the result of cluster job " + clusterJobId + ": " + Lib.toHtmlText("" + e) + "</FONT></B><BR>");
			WebAdminLib.printHtmlFooter(response);
			return;
		}
		// resultFile stays null when the job directory lists no .prxres file.
		if (resultFile == null)
		{
			response.println("<B><FONT COLOR=\"RED\">Error: cluster job " + clusterJobId + " has no test result</FONT></B><BR>");
			WebAdminLib.printHtmlFooter(response);
			return;
		}

		PerformanceData performanceData = new PerformanceData();
		// The saved file is read back, so the table shows the stored result together with its
		// cluster member data.
		performanceData.readObjectFromFile(resultFile.getPath());
		response.println("<B>Test result acquired:</B> " + Lib.toHtmlText(resultFile.getPath()) + "<BR><BR>");
		response.println("<TABLE BORDER=0 CELLPADDING=3 CELLSPACING=0>");
		response.println("<TR><TD NOWRAP><B>Result</B></TD><TD NOWRAP ALIGN=RIGHT><B>Users</B></TD><TD NOWRAP ALIGN=RIGHT><B>Test Duration</B></TD><TD NOWRAP ALIGN=RIGHT><B>Passed URL Calls</B></TD><TD NOWRAP ALIGN=RIGHT><B>Failed URL Calls</B></TD><TD NOWRAP ALIGN=RIGHT><B>Passed Loops</B></TD><TD NOWRAP ALIGN=RIGHT><B>URL Calls/sec</B></TD></TR>");
		printResultRow(response, "Cluster Total", performanceData);
		PerformanceData[] members = performanceData.getClusterMemberPerformanceData();
		// Each member row is labelled with the member's load source host name.
		for (int i = 0; i < members.length; i++)
			printResultRow(response, members[i].getLoadSourceHostname(), members[i]);
		response.println("</TABLE>");
		WebAdminLib.printHtmlFooter(response);
	}


	/**
	 * Prints one row in the column order of the header: users, duration in whole seconds, passed
	 * and failed URL calls, passed loops, and the transaction rate with one decimal.
	 */
	private static void printResultRow(HttpResponse response, String name, PerformanceData data)
	{
		response.println("<TR><TD NOWRAP>" + Lib.toHtmlText(name) + "</TD>"
				+ "<TD NOWRAP ALIGN=RIGHT>" + Lib.formatInt(data.getParallelUsers()) + "</TD>"
				+ "<TD NOWRAP ALIGN=RIGHT>" + Lib.formatElapsedSeconds(Math.round(data.getTestDurationMillis() / 1000f)) + "</TD>"
				+ "<TD NOWRAP ALIGN=RIGHT>" + Lib.formatLong(data.getTotalPassedUrlCalls()) + "</TD>"
				+ "<TD NOWRAP ALIGN=RIGHT>" + Lib.formatLong(data.getTotalFailed()) + "</TD>"
				+ "<TD NOWRAP ALIGN=RIGHT>" + Lib.formatLong(data.getPassedLoops()) + "</TD>"
				+ "<TD NOWRAP ALIGN=RIGHT>" + Lib.formatFloat(data.getWebTransactionRate(), 1) + "</TD></TR>");
	}


	/**
	 * The project folder of the job's program, as the exec agent job of the first started member
	 * tells it (see PopupClusterStartFinalIframeWeblet.getProjectNavigatorDirectory).
	 */
	private static String getProjectDirectory(int clusterJobId, JobControllerNetCmd netCmd, HttpRequest request) throws Exception
	{
		// The first start status with a positive exec agent job id and a known exec agent decides
		// the folder; that member's job input is fetched from its exec agent.
		ExecAgentConnectDataList connectDataList = netCmd.getExecAgentList(clusterJobId);
		ExecAgentJobStartStatus[] startStatus = netCmd.getExecAgentJobsStartStatus(clusterJobId);
		for (int i = 0; i < startStatus.length; i++)
		{
			ExecAgentConnectDataItem dataItem = connectDataList.getDataItem(startStatus[i].getExecAgentId());
			if ((startStatus[i].getExecAgentJobId() > 0) && (dataItem != null))
			{
				ExecAgentJob execAgentJob = new ExecAgentNetCmd(dataItem, WebAdmin.outboundIpHostFile).getJobInput(startStatus[i].getExecAgentJobId());
				return PopupClusterStartFinalIframeWeblet.getProjectNavigatorDirectory(execAgentJob, request);
			}
		}
		// When no member qualifies, the result goes to the MyTests folder.
		return WebAdmin.getMyTestsPath();
	}
}
