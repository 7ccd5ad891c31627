/*
 * Renders one HTML page with a block for each exec agent in WebAdmin's connect data list: a title
 * line, the service provider ticket if the agent has one, and a table of its jobs. execute drives
 * the page and first writes the PopupJob script that every action link calls. displayJobs asks the
 * agent for its working directory, keeps directories whose names isJobDirectory and getJobId
 * accept, sorts them, and then asks the agent for each job's status and input. An error from one
 * agent is caught there, so the remaining agents are still listed.
 */
package syteto.webadmininterface;

import java.util.Date;
import java.util.Vector;

import syteto.execagent.ExecAgentCmdVirtualUserInfoResult;
import syteto.execagent.ExecAgentConnectDataItem;
import syteto.execagent.ExecAgentJob;
import syteto.execagent.ExecAgentJobFileItem;
import syteto.execagent.ExecAgentNetCmd;
import syteto.execagent.ExecAgentTicket;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.utils.Base64Encoder;
import syteto.utils.Lib;
import syteto.utils.ZoneTime;

/**
 * The jobs of the exec agents (the "Jobs" window of the project navigator): per exec agent its
 * jobs, newest first, with their state, load test and arguments, and what can be done with them
 * (start a defined job, display a running one, acquire the result of a completed one). Job
 * directories are named job_&lt;id&gt;.
 */
public class PopupDirectoryNavigatorDisplayJobsWeblet implements HttpdWebletInterface {

	public void execute(HttpRequest request, HttpResponse response, HttpdProperties httpdProperties) throws Exception {
		WebAdminLib.printWebletHtmlHeader(request, response, "Jobs");
		response.println("<script type=\"text/javascript\">");
		response.println("<!--");
		// window.open with an existing window name reuses that window, so each agent and job pair
		// gets at most one popup.
		response.println("function PopupJob(url, name) {");
		response.println("F = window.open(url, name, \"width=810,height=525,resizable=yes,scrollbars=yes\");");
		response.println("}");
		response.println("// -->");
		response.println("</script>");
		response.println(WebAdminLib.formatLogoAndTitle("Jobs") + "<HR class=\"almostBlackHR\">");
		ExecAgentConnectDataItem[] items = WebAdmin.getExecAgentConnectDataList().getDataItemList();
		// With no agents the loop below does nothing, so only this note and the footer follow.
		if (items.length == 0) {
			response.println("<P>No exec agent defined.</P>");
		}
		for (int a = 0; a < items.length; a++) {
			response.println("<P><B>" + Lib.toHtmlText(items[a].getDescription()) + "</B> (" + Lib.toHtmlText(items[a].getAgentHost()) + ":" + items[a].getAgentPort() + ")</P>");
			// displayServiceProviderTicketRealTimeData reads the ticket without a null check, so
			// this guard is required.
			if (items[a].getServiceProviderTicket() != null) {
				displayServiceProviderTicketRealTimeData(request, response, items[a]);
			}
			// Catching here keeps a failure on one agent from aborting the page; the exception
			// text is HTML-escaped before it is printed.
			try {
				displayJobs(response, items[a]);
			}
			catch (Exception e) {
				response.println("<FONT COLOR=\"red\">Exec agent not reachable: " + Lib.toHtmlText(e.toString()) + "</FONT><BR>");
			}
		}
		WebAdminLib.printHtmlFooter(response);
	}

	/**
	 * The same codes (-2, 0, 1) choose the action link in displayJobs; any other value, for
	 * example -1, shows "unknown" with no link.
	 */
	private static String jobStatusToString(int jobStatus) {
		switch (jobStatus) {
			case -2: return "defined";
			case 0: return "running";
			case 1: return "completed";
			default: return "unknown";
		}
	}

	/** the jobs of one exec agent, newest first */
	private static void displayJobs(HttpResponse response, ExecAgentConnectDataItem item) throws Exception {
		// One command object serves the directory lookup and both queries made for each job.
		ExecAgentNetCmd netCmd = new ExecAgentNetCmd(item, WebAdmin.outboundIpHostFile);
		ExecAgentJobFileItem[] fileItems = netCmd.getWorkingDirectoryLookup();
		Vector<ExecAgentJobFileItem> jobs = new Vector<ExecAgentJobFileItem>();
		for (int i = 0; i < fileItems.length; i++) {
			// A directory named "job_abc" gets -1 from getJobId and is skipped; "job_17" is kept
			// with job ID 17.
			if (isJobDirectory(fileItems[i]) && (getJobId(fileItems[i]) != -1)) {
				fileItems[i].setJobId(getJobId(fileItems[i]));
				jobs.addElement(fileItems[i]);
			}
		}
		fileItems = jobs.toArray(new ExecAgentJobFileItem[0]);
		// Highest job ID first, which is the "newest first" order of the page.
		ExecAgentJobFileItem.sortReverseByJobId(fileItems);
		if (fileItems.length == 0) {
			response.println("<P CLASS=\"smallFormText\">No jobs.</P>");
			return;
		}
		response.println("<TABLE BORDER=0 CELLPADDING=2 CELLSPACING=1>");
		response.println("<TR BGCOLOR=\"#CCCCCC\"><TD NOWRAP><B>Job</B></TD><TD NOWRAP><B>State</B></TD><TD NOWRAP><B>Load Test</B></TD><TD NOWRAP><B>Arguments</B></TD><TD NOWRAP><B>Started</B></TD><TD NOWRAP></TD></TR>");
		for (int i = 0; i < fileItems.length; i++) {
			int jobId = fileItems[i].getJobId();
			// Each row costs two requests to the agent: status and job input.
			int jobStatus = netCmd.getJobStatus(jobId);
			ExecAgentJob job = netCmd.getJobInput(jobId);
			// If there is no job input, the row shows empty cells and no action link.
			String loadTest = job == null ? "" : job.getLoadTestFilename();
			String args = job == null ? "" : job.getLoadTestArgs();
			// A start time of zero or less means the job has not started, so the cell stays empty.
			String started = ((job == null) || (job.getExecStartTime() <= 0)) ? "" : ZoneTime.dateToShortString(new Date(job.getExecStartTime()), false);
			String action = "";
			if (job != null) {
				// The path and arguments are Base64-encoded so they travel as single query values;
				// all three target weblets get the same parameters.
				String params = "?filePathB64=" + Base64Encoder.encodeForCGI(job.getLoadedFromLocalPath()) + "&execAgentId=" + item.getId() + "&jobId=" + jobId + "&programParamsB64=" + Base64Encoder.encodeForCGI(args);
				// The name is wrapped in single quotes so it becomes a JavaScript string literal;
				// agent 3, job 17 gives 'Job3_17'.
				String windowName = "'Job" + item.getId() + "_" + jobId + "'";
				if (jobStatus == -2) action = "<A HREF=\"javascript:PopupJob('/syteto/webadmininterface/PopupExecAgentStartConfigWeblet" + params + "'," + windowName + ")\">Start</A>";
				if (jobStatus == 0) action = "<A HREF=\"javascript:PopupJob('/syteto/webadmininterface/PopupDirectoryNavigatorDisplayLoadTestWeblet" + params + "&action=waitRemoteEnd'," + windowName + ")\">Display</A>";
				if (jobStatus == 1) action = "<A HREF=\"javascript:PopupJob('/syteto/webadmininterface/PopupDirectoryNavigatorAcquireLoadTestWeblet" + params + "&action=remoteJobCompleted'," + windowName + ")\">Acquire Test Result</A>";
			}
			// jobId and the status word come from numbers and fixed strings, so only the load test
			// name and the arguments are escaped.
			response.println("<TR BGCOLOR=\"#EEEEEE\"><TD NOWRAP ALIGN=RIGHT>" + jobId + "</TD><TD NOWRAP>" + jobStatusToString(jobStatus) + "</TD><TD NOWRAP>" + Lib.toHtmlText(loadTest) + "</TD>"
					+ "<TD NOWRAP>" + Lib.toHtmlText(args) + "</TD><TD NOWRAP>" + started + "</TD><TD NOWRAP>" + action + "</TD></TR>");
		}
		response.println("</TABLE>");
	}

	public static boolean isJobDirectory(ExecAgentJobFileItem item) {
		return item.isDirectory() && item.getFileName().startsWith("job_");
	}

	/** @return the job ID of a job directory, -1 if the name holds none */
	public static int getJobId(ExecAgentJobFileItem item) {
		try {
			// substring(4) removes the four characters of "job_"; "job_42" gives 42, while "job_"
			// gives an empty string, which fails to parse and yields -1.
			return Integer.parseInt(item.getFileName().substring(4));
		}
		catch (Exception e) {
			return -1;
		}
	}

	/**
	 * Shows the service provider ticket of an exec agent and the virtual users that the exec agent
	 * runs now.
	 */
	public static void displayServiceProviderTicketRealTimeData(HttpRequest request, HttpResponse response, ExecAgentConnectDataItem item) {
		ExecAgentTicket ticket = item.getServiceProviderTicket();
		String users;
		try {
			// This is a separate request from the one in displayJobs; if it fails, only the users
			// row shows the error and the ticket rows are still printed.
			ExecAgentCmdVirtualUserInfoResult info = new ExecAgentNetCmd(item, WebAdmin.outboundIpHostFile).getVirtualUserInfo();
			// A maximum of -1 means no limit; 12 running users with a maximum of 50 reads "12 of
			// max. 50".
			users = info.getRunningVirtualUsers() + " of max. " + (ticket.getMaxUsers() == -1 ? "unlimited" : "" + ticket.getMaxUsers());
		}
		catch (Exception e) {
			users = "unknown (" + Lib.toHtmlText(e.toString()) + ")";
		}
		response.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=0>");
		response.println("<TR><TD NOWRAP>Service Provider:&nbsp;</TD><TD NOWRAP>" + Lib.toHtmlText(ticket.getTicketServiceProvider()) + "</TD></TR>");
		response.println("<TR><TD NOWRAP>Ticket:&nbsp;</TD><TD NOWRAP>" + ticket.getTicketNumber() + " (" + ExecAgentTicket.ticketTypeToString(ticket.getTicketType()) + ")</TD></TR>");
		if (ticket.hasRestrictTicketEndDate()) {
			// The end month value is used directly as an index into MONTH_SHORT_STRING.
			response.println("<TR><TD NOWRAP>Valid until:&nbsp;</TD><TD NOWRAP>" + ticket.getTicketEndDay() + " " + ZoneTime.MONTH_SHORT_STRING[ticket.getTicketEndMonth()] + " " + ticket.getTicketEndYear() + "</TD></TR>");
		}
		response.println("<TR><TD NOWRAP>Running Users:&nbsp;</TD><TD NOWRAP>" + users + "</TD></TR>");
		response.println("</TABLE>");
	}
}
