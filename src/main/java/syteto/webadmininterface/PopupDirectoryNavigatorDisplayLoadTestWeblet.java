package syteto.webadmininterface;

import java.net.URLEncoder;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;

/**
 * The window of a load test job running on an exec agent: the job's live monitor iframe (which
 * waits for the end of the job and then offers its result) and,
 * when the user has switched it on ("Detailed Statistic", resizeWindow=up/down), the live
 * statistic iframe below it.
 */
public class PopupDirectoryNavigatorDisplayLoadTestWeblet implements HttpdWebletInterface
{
	private static String liveStatisticKey(long execAgentId, int jobId)
	{
		return "" + execAgentId + ":" + jobId + ":liveStatistic";
	}

	public static boolean isLiveStatisticEnabled(long execAgentId, int jobId)
	{
		return WebAdminHashtable.getBoolean(liveStatisticKey(execAgentId, jobId), false);
	}

	public static void disableLiveStatistic(long execAgentId, int jobId)
	{
		WebAdminHashtable.removeAttribute(liveStatisticKey(execAgentId, jobId));
	}

	public void execute(HttpRequest request, HttpResponse response, HttpdProperties httpdProperties) throws Exception
	{
		long	execAgentId = request.getParameterAsLong("execAgentId");
		int		jobId = request.getParameterAsInt("jobId");
		String	resizeWindow = request.getParameterString("resizeWindow");
		if(resizeWindow.equals("up"))	WebAdminHashtable.putBoolean(liveStatisticKey(execAgentId, jobId), true);
		if(resizeWindow.equals("down"))	disableLiveStatistic(execAgentId, jobId);

		String	params = "?filePathB64=" + URLEncoder.encode(request.getParameterString("filePathB64"), "UTF-8")
						+ "&execAgentId=" + execAgentId + "&jobId=" + jobId
						+ "&programParamsB64=" + URLEncoder.encode(request.getParameterString("programParamsB64"), "UTF-8");

		WebAdminLib.printWebletHtmlHeader(request, response, "Job " + jobId);
		response.println("<script type=\"text/javascript\">");
		response.println("<!--");
		// --- called by the monitor iframe near the end and at the completion of the job: the window comes to the front
		response.println("function triggerNearEndOfTest() {");
		response.println("window.focus();");
		response.println("}");
		if(resizeWindow.equals("up"))	response.println("window.resizeBy(0,420);");
		if(resizeWindow.equals("down"))	response.println("window.resizeBy(0,-420);");
		response.println("// -->");
		response.println("</script>");
		response.println(WebAdminLib.formatLogoAndTitle("Job " + jobId) + "<HR class=\"almostBlackHR\">");
		response.println("<IFRAME SRC=\"/syteto/webadmininterface/PopupDirectoryNavigatorDisplayLoadTestIframeWeblet" + params + "&action=waitRemoteEnd"
						+ "\" WIDTH=\"100%\" HEIGHT=\"380\" frameborder=\"0\" NAME=\"DisplayLoadTestIframe\"></IFRAME><BR>");
		if(isLiveStatisticEnabled(execAgentId, jobId))
		{
			response.println("<IFRAME SRC=\"/syteto/webadmininterface/PopupDirectoryNavigatorDisplayLoadTestLiveStatisticIframeWeblet" + params
							+ "&autoRefresh=1\" WIDTH=\"100%\" HEIGHT=\"400\" frameborder=\"0\" NAME=\"LiveStatisticIframe\"></IFRAME><BR>");
		}
		// --- "Job Actions" of the monitor iframe
		OverlayJobActionsIframeWeblet.printOverlay(response, "overlayJobActionsOn()", "'?execAgentId=" + execAgentId + "&jobId=" + jobId + "'");
		WebAdminLib.printHtmlFooter(response);
	}
}
