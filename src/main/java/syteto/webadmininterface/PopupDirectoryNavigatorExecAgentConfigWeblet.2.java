package syteto.webadmininterface;
import syteto.execagent.ExecAgentConnectDataItem;
import syteto.execagent.ExecAgentTicket;
import syteto.execagent.ExecAgentTicketLoader;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.keymanager.common.Key;
import syteto.proxysniffer.ProxySnifferSettings;
import syteto.utils.Base64Encoder;
import syteto.utils.Lib;
import syteto.utils.ZoneTime;
import java.io.IOException;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Renders the exec agent network configuration popup. The header writes the inline script
 * functions that the page's links call, and displayStandardTicket renders one license ticket as an
 * HTML table.
 */
public class PopupDirectoryNavigatorExecAgentConfigWeblet implements HttpdWebletInterface {
	Key key = ProxySnifferSettings.key;
	
	private void htmlHeader(HttpRequest request, HttpResponse response)  throws IOException {
		WebAdminLib.printWebletHtmlHeader(request, response, "Exec Agent Network Configuration");

		response.println("<script type=\"text/javascript\">");
		response.println("<!--");
		
		// Focus is pulled to the popup only when tsp is empty. When it is set, focus is left where
		// it is.
		if(request.getParameterString("tsp").length() == 0) {
			response.println("window.focus();");
		}
		response.println("function PopupWindowAboutProxySniffer() {");
		response.println("F = window.open(\"/syteto/webadmininterface/PopupAboutProxySniffer\", \"About\", \"width=620,height=680,resizable=yes,scrollbars=yes\");");
		response.println("}");
		response.println("function PopupHelp() {");
		response.println("F = window.open(\"/syteto/webadmininterface/htdocs/helpExecAgentConfig.html\", \"Help\", \"width=590,height=590,resizable=yes,scrollbars=yes\");");
		response.println("}");
		response.println("function PopupHelpUploadLicense() {");
		response.println("F = window.open(\"/syteto/webadmininterface/htdocs/helpExecAgentUploadLicense.html\", \"Help\", \"width=590,height=590,resizable=yes,scrollbars=yes\");");
		response.println("}");
		response.println("function PopupNotImplemented() {");
		response.println("F = window.open(\"/syteto/webadmininterface/htdocs/PopupNotImplemented.html\", \"NotImplemented\", \"width=400,height=200,resizable=yes\");");
		response.println("}");
		response.println("function PopupEC2Config() {");
		response.println("F = window.open(\"/syteto/webadmininterface/EC2ConfigWeblet\", \"EC2Config\", \"width=1120,height=760,resizable=yes,scrollbars=yes\");");
		response.println("}");
		response.println("function MonitorInstance(amiDnsName) {");
		// The window name includes the time at which the page was rendered. Every click from this
		// page reuses one window, but a reloaded page opens a fresh one. escape() keeps the
		// monitor query inside the target parameter instead of it becoming parameters of the
		// redirect weblet.
		response.println("F = window.open(\"/syteto/webadmininterface/GenericRedirectWeblet?target=http://\" + amiDnsName + escape(\"/index.html?timePeriodSeconds=300&timeZone=GMT&autoUpdate=1\"), \"MonitorInstance" + System.currentTimeMillis() + "\", "
				+ "\"width=1100,height=700,resizable=yes,scrollbars=yes,menubar=yes,status=yes,toolbar=yes,location=yes\");");
		response.println("}");
		response.println("function PopupWindowClose() {");
		response.println("if (window.opener && !window.opener.closed) window.opener.focus();");
		response.println("window.close();");
		response.println("}");
		
		
		
		response.println("function PopupGCL() {");
		// The target goes Base64-encoded in targetB64, so the URL's characters need no query
		// escaping.
		response.println("F = window.open(\"/syteto/webadmininterface/GenericRedirectWeblet?targetB64=" + Base64Encoder.encodeForCGI("http://www.loadgen-cloud.example") + "\", \"GCL" + System.currentTimeMillis() + "\", "
				+ "\"width=1100,height=700,resizable=yes,scrollbars=yes,menubar=yes,status=yes,toolbar=yes,location=yes\");");
		response.println("}");

		
		response.println("function PopupWindowDisplayLogOutput(connectDataItemId) {");
		response.println("F = window.open(\"/syteto/webadmininterface/PopupDirectoryNavigatorExecAgentDisplayLogOutputWeblet?"
				+ "connectDataItemId=\" + connectDataItemId" 
				+ ", \"ExecAgentLogOutput\", \"width=1100,height=600,resizable=yes,scrollbars=yes\");");
		// Returning false stops the link's own href from being followed after the popup opens.
		response.println("return false;");
		response.println("}");

		response.println("function setExecAgentWaitHint(execAgentId) {");
		// Java "\\\"" emits \" so the quotes survive inside the single-quoted JS string. The
		// element id built here must match the ids written for each exec agent row.
		response.println("document.getElementById('ExecAgent' + execAgentId + 'WaitHint').innerHTML = '&nbsp;<FONT COLOR=\\\"RED\\\"><B>Wait ...</B></FONT>&nbsp;';");
		response.println("}");

		
		
		response.println("// -->");
		response.println("</script>");
		
		
		response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
		response.println("<TD NOWRAP>" + WebAdminLib.formatLogoAndTitle("Exec Agent Network Configuration") + "</TD>");
		
		// The extra logo link is shown only for demo keys.
		if(key.isOnlyDemo()) {
			response.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=40 HEIGHT=1 BORDER=0></TD>");
			response.println("<TD NOWRAP><A HREF=\"javascript:PopupGCL()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/GCLlogo_92x35.gif\" WIDTH=92 HEIGHT=35 BORDER=0 TITLE=\"Further Information about renting Load Generators in the Cloud\"></A></TD>");
		}
		
		
		response.println("<TD NOWRAP WIDTH=100% ALIGN=RIGHT>");
		response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
		response.println("<TR>");
		response.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupHelp()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/help.gif\" WIDTH=31 HEIGHT=19 BORDER=0 TITLE=\"Help\"></A></TD>");
		response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=28 HEIGHT=1></TD>");
		
		// Import and export link back to this same request path with an action parameter.
		response.println("<TD ALIGN=CENTER><A HREF=\"" + request.getRequest() + "?action=askImport\"><IMG SRC=\"/syteto/webadmininterface/htdocs/fileUpload.gif\" WIDTH=20 HEIGHT=20 BORDER=0 TITLE=\"Import Network Configuration\"></A></TD>");
		response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=14 HEIGHT=1></TD>");
		response.println("<TD ALIGN=CENTER><A HREF=\"" + request.getRequest() + "?action=askExport\"><IMG SRC=\"/syteto/webadmininterface/htdocs/fileDownload.gif\" WIDTH=20 HEIGHT=20 BORDER=0 TITLE=\"Export Network Configuration\"></A></TD>");
		
		response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=10 HEIGHT=1></TD>");
		response.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupEC2Config()\" style=\"text-decoration:none; color:#FF9900; font-weight:bold;font-size:14pt;\">EC2</A></TD>");

		response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
		response.println("<TD ALIGN=CENTER><A HREF=\"" + request.getRequest() + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/reload.gif\" TITLE=\"Refresh\" WIDTH=20 HEIGHT=15 BORDER=0></A></TD>");
		
		response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
		response.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupWindowClose()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/close.gif\" TITLE=\"Close\" WIDTH=18 HEIGHT=18 BORDER=0></A></TD>");
		response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
		response.println("</TR>");
		// COLSPAN=12 must match the 12 cells in the icon row and in the label row below it (icon
		// or label plus spacer, six times). Adding a button means changing both rows and this
		// span.
		response.println("<TR><TD COLSPAN=12><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=2></TD></TR>");
		response.println("<TR>");
		// The labels line up cell for cell with the icon row above, so both rows must keep the
		// same order and spacer positions.
		response.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Help</SPAN></TD>");
		response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=1></TD>");
		response.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Import</SPAN></TD>");
		response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=1></TD>");
		response.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Export</SPAN></TD>");
		
		response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=1></TD>");
		response.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Amazon EC2</SPAN></TD>");

		response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=1></TD>");
		response.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Refresh</SPAN></TD>");
		response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=1></TD>");
		response.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Close</SPAN></TD>");
		response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=1></TD>");
		response.println("</TR>");
		response.println("</TABLE>");
		response.println("</TD>");
		response.println("</TR></TABLE>");
		response.println("<HR class=\"almostBlackHR\">");
	}
	
	private void htmlFooter(HttpResponse response) {
		WebAdminLib.printHtmlFooter(response);
	}
	
	private void displayProtocolOptions(HttpResponse response, int activeProtocol) {
		// Option values are the protocol codes passed to protocolToString. Code 3 is offered only
		// when the key has SSL enabled. If activeProtocol is 3 without SSL, no option is marked
		// selected.
		response.println("<OPTION VALUE=\"1\"" + selected(activeProtocol == 1) + ">" + ExecAgentConnectDataItem.protocolToString(1) + "</OPTION>");
		response.println("<OPTION VALUE=\"2\"" + selected(activeProtocol == 2) + ">" + ExecAgentConnectDataItem.protocolToString(2) + "</OPTION>");
		if(ProxySnifferSettings.key.isSslEnabled()) {
			response.println("<OPTION VALUE=\"3\"" + selected(activeProtocol == 3) + ">" + ExecAgentConnectDataItem.protocolToString(3) + "</OPTION>");
		}
	}
	
	/**
	 * Accepts only type 1 tickets and throws a RuntimeException for any other type, so callers
	 * must check getTicketType() first. cal is the reference date for the start and end checks.
	 */
	private String displayStandardTicket(ExecAgentTicket ticket, GregorianCalendar cal) {
		if(ticket.getTicketType() != 1) {
			throw new RuntimeException("no standard ticket");
		}
		
		StringBuffer buf = new StringBuffer(2048);
		
		
		String endDateStyle = "";
		String color = "#DDDDDD";
		// A ticket without an end date gets the highlighted background.
		if(!ticket.hasRestrictTicketEndDate()) {
			color = "#FDD963";
		}
		buf.append("<TABLE CELLPADDING=0 CELLSPACING=0 BORDER=0 class=\"blackBorderTable\" BGCOLOR=\"" + color + "\">\r\n");

		ZoneTime.dateToShortString(new Date(ticket.getTicketCreationTime()), false);
		buf.append("<TR>\r\n");
		buf.append("<TD NOWRAP COLSPAN=2 class=\"blackBorder\"><B>Ticket ID:</B> " + ticket.getTicketNumber() + "</TD>\r\n");
		buf.append("<TD NOWRAP class=\"blackBorder\"><B>Max Product Version:</B> " + ticket.getMaxMajorPrxVersion() + "." + ticket.getMaxMinorPrxVersion() + "</TD>\r\n");
		buf.append("</TR>\r\n");

		String ticketType = "standard license";
		String remoteJobs = "yes";
		// Flag 1 switches both the type label and remote job acceptance. Flag 2 independently
		// allows the free edition.
		if(ticket.hasTicketFlag(1)) {
			ticketType = "starter package";
			remoteJobs = "no";
		}
		String freeEdition = "no";
		if(ticket.hasTicketFlag(2)) {
			freeEdition = "yes";
		}
		
		buf.append("<TR>\r\n");
		buf.append("<TD NOWRAP class=\"blackBorder\"><B>Ticket Type:</B> " + ticketType + "</TD>\r\n");
		buf.append("<TD NOWRAP class=\"blackBorder\"><B>Accept Remote Jobs:</B> " + remoteJobs + "</TD>\r\n");
		buf.append("<TD NOWRAP class=\"blackBorder\"><B>Accept Free Edition:</B> " + freeEdition + "</TD>\r\n");
		buf.append("</TR>\r\n");
		
		
		String startDateStyle = "";
		String startDate = "[no start date]";
		if(ticket.hasRestrictTicketStartDate()) {
			// The month value indexes MONTH_SHORT_STRING directly, so it must lie within that
			// array's bounds.
			startDate = "" + ticket.getTicketStartDay() + " " + ZoneTime.MONTH_SHORT_STRING[ticket.getTicketStartMonth()] + " " + ticket.getTicketStartYear();
			// A start or end date that fails the check against cal gets a red cell background.
			if(!ExecAgentTicketLoader.ticketStartDateValid(ticket, cal)) {
				startDateStyle = " BGCOLOR=\"#EEA9A9\"";
			}
		}
		String endDate = "never";
		if(ticket.hasRestrictTicketEndDate()) {
			endDate = "" + ticket.getTicketEndDay() + " " + ZoneTime.MONTH_SHORT_STRING[ticket.getTicketEndMonth()] + " " + ticket.getTicketEndYear();
			if(!ExecAgentTicketLoader.ticketEndDateValid(ticket, cal)) {
				endDateStyle = " BGCOLOR=\"#EEA9A9\"";
			}
		}

		buf.append("<TR>\r\n");
		buf.append("<TD NOWRAP" + startDateStyle + " class=\"blackBorder\"><B>Ticket Start Date:</B> " + Lib.toHtmlText(startDate) + "</TD>\r\n");
		buf.append("<TD NOWRAP COLSPAN=2" + endDateStyle + " class=\"blackBorder\"><B>Ticket End Date:</B> " + Lib.toHtmlText(endDate) + "</TD>\r\n");
		buf.append("</TR>\r\n");
		
		String agentHostStr = "&quot;" + Lib.toHtmlText(ticket.getExecAgentIpOrHost()) + "&quot;";
		// An empty host means the ticket is not bound to one agent address.
		if(ticket.getExecAgentIpOrHost().length() == 0) {
			agentHostStr = "<FONT COLOR=\"RED\">generic</FONT>";
		}
		String portStr = "" + ticket.getExecAgentPort();
		// -1 is the sentinel for no port restriction.
		if(ticket.getExecAgentPort() == -1) {
			portStr = "<FONT COLOR=\"RED\">any port(s)</FONT>";
		}
		
		String maxUsersStr = "" + ticket.getMaxUsers();
		// -1 is the sentinel for no user limit.
		if(ticket.getMaxUsers() == -1) {
			maxUsersStr = "<FONT COLOR=\"RED\">unlimited</FONT>";
		}
		String maxTestDurationStr = "unlimited";
		if(ticket.getMaxTestDuration() != -1) {
			// Integer division drops the remainder. For example, 5400 shows as 90 minutes and 90
			// shows as 1 minute. Only -1 means unlimited.
			maxTestDurationStr = "" + (ticket.getMaxTestDuration() / 60) + " minutes per job";
		}
		String maxCumulatedTrafficStr = "unlimited";
		// Unlike the other limits, any value of zero or below shows as unlimited, not just -1.
		if(ticket.getMaxCumulatedTraffic() > 0) {
			maxCumulatedTrafficStr = "" + ticket.getMaxCumulatedTraffic() + " MB";
		}
		buf.append("<TR>\r\n");
		buf.append("<TD NOWRAP class=\"blackBorder\"><B>Max Users:</B> " + maxUsersStr + "</TD>\r\n");
		buf.append("<TD NOWRAP class=\"blackBorder\"><B>Max Test Duration:</B> " + maxTestDurationStr + "</TD>\r\n");
		buf.append("<TD NOWRAP class=\"blackBorder\"><B>Max Cumulated Traffic:</B> " + maxCumulatedTrafficStr + "</TD>\r\n");
		buf.append("</TR>\r\n");

		buf.append("<TR>\r\n");
		// Company and comment are free text and go through toHtmlText before being written into
		// the markup.
		buf.append("<TD NOWRAP COLSPAN=3 class=\"blackBorder\"><B>Issued For Company:</B> " + Lib.toHtmlText(ticket.getIssuedForCompany()) + "</TD>\r\n");
		buf.append("</TR>\r\n");

		buf.append("<TR>\r\n");
		buf.append("<TD NOWRAP COLSPAN=3 class=\"blackBorder\"><B>Ticket Comment:</B> " + Lib.toHtmlText(ticket.getComment()) + "</TD>\r\n");
		buf.append("</TR>\r\n");

		buf.append("</TABLE>\r\n");
		
		return buf.toString();
	}

}
