package syteto.webadmininterface;

import syteto.execagent.ExecAgentClusterDataMember;
import syteto.execagent.ExecAgentConnectDataItem;
import syteto.execagent.ExecAgentNetCmd;
import syteto.execagent.ExecAgentPerformanceData;
import syteto.execagent.ExecAgentPerformanceSet;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.jobcontroller.JobControllerNetCmd;
import syteto.proxysniffer.Stdlib;
import syteto.proxysniffer.Stdout;
import syteto.utils.Lib;

/**
 * The overlay "Job Actions" of the live monitor of a running load test job (parent.overlayJobActionsOn,
 * parameters execAgentId and jobId) and of a running cluster job (parent.overlayClusterJobActionsOn,
 * parameter clusterJobId): changes the number of users, suspends or resumes the job, changes its
 * planned test duration, adds a real-time comment and aborts the job, through the calls that PrxJob
 * uses, and shows what the exec agent or the job controller answers. activeUsers, plannedTestDuration
 * and elapsedSeconds are the figures of the monitor; the accepted changes carry on into them.
 */
public class OverlayJobActionsIframeWeblet implements HttpdWebletInterface {

	/**
	 * Prints the overlay of a monitor page and its JavaScript function (functionHead, e.g.
	 * "overlayJobActionsOn()"), which opens this weblet with the query that the JavaScript
	 * expression query gives.
	 */
	public static void printOverlay(HttpResponse response, String functionHead, String query) {
		response.println("<DIV ID=\"overlayJobActionsID\" style=\"display:none; position:absolute; left:20px; top:50px; width:620px; height:340px; z-index:10; background-color:#FFFFFF; border:solid black 1px\"></DIV>");
		response.println("<script type=\"text/javascript\">");
		response.println("<!--");
		response.println("function " + functionHead + " {");
		response.println("var o = document.getElementById('overlayJobActionsID');");
		response.println("o.style.display = '';");
		response.println("o.innerHTML = '<TABLE CELLSPACING=0 CELLPADDING=0 BORDER=0 WIDTH=100%><TR><TD NOWRAP style=\"padding-left:4px\" CLASS=\"tit\">Job Actions</TD><TD ALIGN=RIGHT style=\"padding-right:4px\"><A HREF=\"javascript:overlayJobActionsClose()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/smallDelete.gif\" WIDTH=11 HEIGHT=11 BORDER=0 TITLE=\"Close\"></A></TD></TR></TABLE><HR CLASS=\"almostBlackHR\">'");
		response.println(" + '<IFRAME SRC=\"/syteto/webadmininterface/OverlayJobActionsIframeWeblet' + " + query + " + '\" WIDTH=\"100%\" HEIGHT=\"88%\" frameborder=\"0\" NAME=\"overlayJobActionsIframe\"></IFRAME>';");
		response.println("}");
		response.println("function overlayJobActionsClose() {");
		response.println("document.getElementById('overlayJobActionsID').style.display = 'none';");
		response.println("}");
		response.println("// -->");
		response.println("</script>");
	}

	public void execute(HttpRequest request, HttpResponse response, HttpdProperties httpdProperties) throws Exception {
		int clusterJobId = request.getParameterAsInt("clusterJobId");
		long execAgentId = request.getParameterAsLong("execAgentId");
		int jobId = request.getParameterAsInt("jobId");
		String action = request.getParameterString("action");
		int activeUsers = request.getParameterAsInt("activeUsers");
		int plannedTestDuration = request.getParameterAsInt("plannedTestDuration");
		int elapsedSeconds = request.getParameterAsInt("elapsedSeconds");

		JobControllerNetCmd jobController = null;
		ExecAgentNetCmd execAgent = null;
		String answerer = "exec agent";
		if (clusterJobId > 0) {
			jobController = new JobControllerNetCmd();
			answerer = "job controller";
		}
		else {
			ExecAgentConnectDataItem dataItem = WebAdmin.getExecAgentConnectDataList().getDataItem(execAgentId);
			execAgent = new ExecAgentNetCmd(dataItem, WebAdmin.outboundIpHostFile);
			// --- first opened: the figures that the monitor shows
			ExecAgentPerformanceData data = WebAdmin.jobPerformanceTable.getPerformanceData(ExecAgentPerformanceSet.getKey(jobId, dataItem));
			if ((activeUsers == -1) && (data != null)) {
				activeUsers = data.getActiveThreads();
				plannedTestDuration = data.getPlannedTestDuration();
				elapsedSeconds = (int) (data.getTestDurationMillis() / 1000);
			}
		}

		WebAdminLib.printIframeHtmlHeader(request, response);
		String answer = null;
		long timeStamp = Stdlib.getSaveTimeStamp();
		try {
			if (action.equals("changeUsers")) {
				// the exec agent takes the new number of users, the job controller the change that it splits over its members
				int users = request.getParameterAsInt("users");
				int accepted = (jobController == null) ? execAgent.changeNumberOfSimulatedUsers(jobId, timeStamp, users, -1)
						: jobController.changeRunningClusterJobNumberOfSimulatedUsers(clusterJobId, timeStamp, users - activeUsers, -1);
				if (users > activeUsers) {
					answer = "The " + answerer + " let " + Math.max(accepted, 0) + " of " + (users - activeUsers) + " more users run";
					activeUsers += Math.max(accepted, 0);
				}
				else if ((jobController != null) && (accepted == -1))
					answer = "The job controller refused the change: no running member";
				else {
					answer = "The " + answerer + " removes " + (activeUsers - users) + " users at the end of their loops";
					activeUsers = users;
				}
			}
			if (action.equals("suspend") || action.equals("resume")) {
				boolean suspend = action.equals("suspend");
				boolean done = (jobController == null) ? execAgent.setSuspend(jobId, timeStamp, suspend, -1)
						: (jobController.setRunningClusterJobSuspend(clusterJobId, timeStamp, suspend, -1) == 0);
				answer = "The " + answerer + (done ? "" : " refused to") + (suspend ? (done ? " suspended" : " suspend") : (done ? " resumed" : " resume")) + " the job";
			}
			if (action.equals("changeDuration")) {
				int minutes = request.getParameterAsInt("minutes");
				boolean done = (jobController == null) ? execAgent.changePlannedTestDuration(jobId, timeStamp, minutes)
						: (jobController.changeRunningClusterJobPlannedTestDuration(clusterJobId, timeStamp, minutes) == 0);
				answer = "The " + answerer + (done ? " changed" : " refused to change") + " the planned test duration to " + minutes + " minutes";
				if (done)
					plannedTestDuration = minutes * 60;
			}
			if (action.equals("addComment")) {
				// a cluster job's comment goes to the job of its first member with users
				int commentJobId = jobId;
				if (jobController != null) {
					ExecAgentClusterDataMember[] members = jobController.getClusterData(clusterJobId).getMembers();
					long memberId = -1;
					for (int i = 0; (i < members.length) && (memberId == -1); i++) {
						if (members[i].getConcurrentUsers() > 0)
							memberId = members[i].getExecAgentId();
					}
					commentJobId = jobController.getExecAgentJobId(clusterJobId, memberId);
					execAgent = new ExecAgentNetCmd(WebAdmin.getExecAgentConnectDataList().getDataItem(memberId), WebAdmin.outboundIpHostFile);
				}
				boolean done = execAgent.addRealTimeComment(commentJobId, -1L, request.getParameterString("comment"));
				answer = "The exec agent " + (done ? "added" : "refused") + " the real-time comment";
			}
			if (action.equals("abort")) {
				boolean done = (jobController == null) ? execAgent.abortRunningJob(jobId, timeStamp)
						: (jobController.abortClusterJob(clusterJobId, timeStamp) == 0);
				answer = "The " + answerer + (done ? " aborted" : " failed to abort") + " the job";
				if (done) {
					response.println("<B>" + answer + "</B>");
					WebAdminLib.printHtmlFooter(response);
					return;
				}
			}
		}
		catch (Exception e) {
			Stdout.log("job action " + action + " failed: " + e);
			answer = "The " + answerer + " failed to answer: " + e;
		}
		if (answer != null)
			response.println("<B>" + Lib.toHtmlText(answer) + "</B><BR><BR>");

		boolean suspended = false;
		try {
			suspended = (jobController == null) ? execAgent.getSuspend(jobId) : (jobController.getRunningClusterJobSuspend(clusterJobId) == 0);
		}
		catch (Exception e) {
			Stdout.log("job suspend state not read: " + e);
		}
		String figures = "<INPUT TYPE=\"HIDDEN\" NAME=\"clusterJobId\" VALUE=\"" + clusterJobId + "\"><INPUT TYPE=\"HIDDEN\" NAME=\"execAgentId\" VALUE=\"" + execAgentId
				+ "\"><INPUT TYPE=\"HIDDEN\" NAME=\"jobId\" VALUE=\"" + jobId + "\"><INPUT TYPE=\"HIDDEN\" NAME=\"activeUsers\" VALUE=\"" + activeUsers
				+ "\"><INPUT TYPE=\"HIDDEN\" NAME=\"plannedTestDuration\" VALUE=\"" + plannedTestDuration + "\"><INPUT TYPE=\"HIDDEN\" NAME=\"elapsedSeconds\" VALUE=\"" + elapsedSeconds + "\">";
		String form = "<FORM style=\"display:inline\" ACTION=\"" + request.getRequest() + "\" METHOD=\"POST\">" + figures;

		response.println("<SPAN CLASS=\"smallFormText\">" + activeUsers + " users, planned test duration " + ((plannedTestDuration <= 0) ? "unlimited" : Lib.formatElapsedSeconds(plannedTestDuration))
				+ ", " + Lib.formatElapsedSeconds(Math.max(elapsedSeconds, 0)) + " elapsed" + (suspended ? ", suspended" : "") + "</SPAN><BR><BR>");
		response.println("<TABLE BORDER=0 CELLPADDING=3 CELLSPACING=0>");
		response.println("<TR><TD NOWRAP CLASS=\"smallFormText\">Number of Users</TD><TD NOWRAP>" + form + "<INPUT TYPE=\"HIDDEN\" NAME=\"action\" VALUE=\"changeUsers\">");
		response.println("<INPUT TYPE=TEXT SIZE=6 NAME=\"users\" VALUE=\"" + activeUsers + "\" style=\"text-align:right\"> <INPUT TYPE=SUBMIT class=\"smallFormText\" VALUE=\"Change Users\"></FORM></TD></TR>");
		response.println("<TR><TD NOWRAP CLASS=\"smallFormText\">" + (suspended ? "Suspended" : "Running") + "</TD><TD NOWRAP>" + form + "<INPUT TYPE=\"HIDDEN\" NAME=\"action\" VALUE=\"" + (suspended ? "resume" : "suspend") + "\">");
		response.println("<INPUT TYPE=SUBMIT class=\"smallFormText\" VALUE=\"" + (suspended ? "Resume Job" : "Suspend Job") + "\"></FORM></TD></TR>");
		response.println("<TR><TD NOWRAP CLASS=\"smallFormText\">Planned Test Duration (minutes)</TD><TD NOWRAP>" + form + "<INPUT TYPE=\"HIDDEN\" NAME=\"action\" VALUE=\"changeDuration\">");
		response.println("<INPUT TYPE=TEXT SIZE=6 NAME=\"minutes\" VALUE=\"" + (Math.max(plannedTestDuration, 0) / 60) + "\" style=\"text-align:right\"> <INPUT TYPE=SUBMIT class=\"smallFormText\" VALUE=\"Change Duration\"></FORM></TD></TR>");
		response.println("<TR><TD NOWRAP CLASS=\"smallFormText\">Real-Time Comment</TD><TD NOWRAP>" + form + "<INPUT TYPE=\"HIDDEN\" NAME=\"action\" VALUE=\"addComment\">");
		response.println("<INPUT TYPE=TEXT SIZE=30 NAME=\"comment\"> <INPUT TYPE=SUBMIT class=\"smallFormText\" VALUE=\"Add Comment\"></FORM></TD></TR>");
		response.println("<TR><TD NOWRAP CLASS=\"smallFormText\">Abort the Job</TD><TD NOWRAP>" + form + "<INPUT TYPE=\"HIDDEN\" NAME=\"action\" VALUE=\"abort\">");
		response.println("<INPUT TYPE=SUBMIT class=\"smallFormText\" VALUE=\"Abort Job\"></FORM></TD></TR>");
		response.println("</TABLE>");
		WebAdminLib.printHtmlFooter(response);
	}
}
