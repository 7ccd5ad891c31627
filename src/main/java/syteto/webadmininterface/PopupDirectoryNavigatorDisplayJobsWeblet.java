package syteto.webadmininterface;

import syteto.execagent.ExecAgentCmdVirtualUserInfoResult;
import syteto.execagent.ExecAgentConnectDataItem;
import syteto.execagent.ExecAgentJobFileItem;
import syteto.execagent.ExecAgentNetCmd;
import syteto.execagent.ExecAgentTicket;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.utils.Lib;
import syteto.utils.ZoneTime;

/**
 * The jobs of the exec agents: job directories are named job_&lt;id&gt;.
 */
public class PopupDirectoryNavigatorDisplayJobsWeblet {

	public static boolean isJobDirectory(ExecAgentJobFileItem item) {
		return item.isDirectory() && item.getFileName().startsWith("job_");
	}

	/** @return the job ID of a job directory, -1 if the name holds none */
	public static int getJobId(ExecAgentJobFileItem item) {
		try {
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
			ExecAgentCmdVirtualUserInfoResult info = new ExecAgentNetCmd(item, WebAdmin.outboundIpHostFile).getVirtualUserInfo();
			users = info.getRunningVirtualUsers() + " of max. " + (ticket.getMaxUsers() == -1 ? "unlimited" : "" + ticket.getMaxUsers());
		}
		catch (Exception e) {
			users = "unknown (" + Lib.toHtmlText(e.toString()) + ")";
		}
		response.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=0>");
		response.println("<TR><TD NOWRAP>Service Provider:&nbsp;</TD><TD NOWRAP>" + Lib.toHtmlText(ticket.getTicketServiceProvider()) + "</TD></TR>");
		response.println("<TR><TD NOWRAP>Ticket:&nbsp;</TD><TD NOWRAP>" + ticket.getTicketNumber() + " (" + ExecAgentTicket.ticketTypeToString(ticket.getTicketType()) + ")</TD></TR>");
		if (ticket.hasRestrictTicketEndDate()) {
			response.println("<TR><TD NOWRAP>Valid until:&nbsp;</TD><TD NOWRAP>" + ticket.getTicketEndDay() + " " + ZoneTime.MONTH_SHORT_STRING[ticket.getTicketEndMonth()] + " " + ticket.getTicketEndYear() + "</TD></TR>");
		}
		response.println("<TR><TD NOWRAP>Running Users:&nbsp;</TD><TD NOWRAP>" + users + "</TD></TR>");
		response.println("</TABLE>");
	}
}
