package syteto.webadmininterface;

import syteto.execagent.ExecAgentConnectDataItem;
import syteto.execagent.ExecAgentJob;
import syteto.execagent.ExecAgentNetCmd;
import syteto.execagent.ExecAgentPerformanceSet;
import syteto.execagent.ExecAgentStartJobResult;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.utils.Base64Encoder;
import syteto.utils.Lib;

/**
 * Starts a load test job that "Execute Load Test" has transmitted to an exec agent (as PrxJob
 * startJob does) and goes on to the job's live monitor. A job that already runs or ran (the page
 * reloaded) is not started again. A refusal of the exec agent (licence, ticket limits, options)
 * is shown on the page.
 */
public class PopupExecAgentStartConfigWeblet implements HttpdWebletInterface
{
	public void execute(HttpRequest request, HttpResponse response, HttpdProperties httpdProperties) throws Exception
	{
		long	execAgentId = request.getParameterAsLong("execAgentId");
		int		jobId = request.getParameterAsInt("jobId");
		ExecAgentConnectDataItem	connectDataItem = WebAdmin.getExecAgentConnectDataList().getDataItem(execAgentId);

		WebAdminLib.printWebletHtmlHeader(request, response, "Start Job " + jobId);
		response.println(WebAdminLib.formatLogoAndTitle("Start Job " + jobId) + "<HR class=\"almostBlackHR\">");
		if(connectDataItem == null)
		{
			response.println("<B>Error: unknown exec agent</B><BR>");
			WebAdminLib.printHtmlFooter(response);
			return;
		}

		ExecAgentJob	job = null;
		ExecAgentStartJobResult	startJobResult = null;
		try
		{
			ExecAgentNetCmd	netCmd = new ExecAgentNetCmd(connectDataItem, WebAdmin.outboundIpHostFile);
			job = netCmd.getJobInput(jobId);
			// --- only a job in state 'defined' is started
			if(netCmd.getJobStatus(jobId) == -2)
			{
				startJobResult = netCmd.startJob(netCmd.getExecAgentPublicKey(), jobId);
			}
		}
		catch(Exception e)
		{
			response.println("<B>Error: unable to start job " + jobId + " on host " + Lib.toHtmlText(connectDataItem.getAgentHost()) + " (" + Lib.toHtmlText(connectDataItem.getDescription()) + ")</B><BR>");
			response.println(Lib.toHtmlText(e.toString()));
			WebAdminLib.printHtmlFooter(response);
			return;
		}
		if(job == null)
		{
			response.println("<B>Error: job " + jobId + " not found on host " + Lib.toHtmlText(connectDataItem.getAgentHost()) + " (" + Lib.toHtmlText(connectDataItem.getDescription()) + ")</B><BR>");
			WebAdminLib.printHtmlFooter(response);
			return;
		}

		// --- 2 = licence refused, 3 = external resource missing, 4 = unsupported option, 5 = invalid option
		if((startJobResult != null) && (startJobResult.getStartStatus() >= 2) && (startJobResult.getStartStatus() <= 5))
		{
			String	reason = startJobResult.getStartStatus() == 2 ? "insufficient license" : "remote execution failed";
			response.println("<B>Error: the exec agent " + Lib.toHtmlText(connectDataItem.getDescription()) + " refused to start job " + jobId + " (" + reason + ")</B><BR>");
			if(startJobResult.getErrorMessage() != null)
			{
				response.println(Lib.toHtmlText(startJobResult.getErrorMessage()) + "<BR>");
			}
			response.println("<BR><INPUT TYPE=BUTTON VALUE=\"Close\" onclick=\"javascript:window.close()\">");
			WebAdminLib.printHtmlFooter(response);
			return;
		}

		// --- the live monitor starts with an empty data set of the job
		if(startJobResult != null)
		{
			WebAdmin.jobPerformanceTable.remove(ExecAgentPerformanceSet.getKey(jobId, connectDataItem));
			WebAdmin.jobPerformanceTable.createPerformanceSet(jobId, connectDataItem);
		}
		response.println("<script type=\"text/javascript\">");
		response.println("<!--");
		response.println("window.location.href = \"/syteto/webadmininterface/PopupDirectoryNavigatorDisplayLoadTestWeblet?filePathB64=" + Base64Encoder.encodeForCGI(job.getLoadedFromLocalPath())
						+ "&action=waitRemoteEnd&execAgentId=" + execAgentId + "&jobId=" + jobId + "&programParamsB64=" + Base64Encoder.encodeForCGI(job.getLoadTestArgs()) + "\";");
		response.println("// -->");
		response.println("</script>");
		WebAdminLib.printHtmlFooter(response);
	}
}
