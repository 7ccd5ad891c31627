package syteto.webadmininterface;

import java.util.Vector;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.proxysniffer.ProxyAdminNetCmd;
import syteto.utils.Lib;

/**
 * Overlay of the main view (?dataRecordId=&lt;id of a URL&gt;): inserts a page break with its name
 * (pageBreakComment) and the user's think time in seconds (thinkTime) before the URL in the
 * recorder (action=insert).
 */
public class MainMenuInsertPageBreakIframeWeblet implements HttpdWebletInterface
{
	public void execute(HttpRequest request, HttpResponse response, HttpdProperties properties) throws Exception
	{
		ProxyAdminNetCmd cmd = new ProxyAdminNetCmd(WebAdmin.adminHost, WebAdmin.adminPort);
		Vector recordVector = MainMenuDeleteURLsIframeWeblet.printHeaderAndGetRecordVector(request, response, cmd);
		if (recordVector == null)
			return;
		long dataRecordId = request.getParameterAsLong("dataRecordId");
		int index = MainMenuDeleteURLsIframeWeblet.indexOfDataRecordId(recordVector, dataRecordId);
		if (index == -1) {
			response.println("<B><FONT COLOR=\"RED\">Input Error: the item no longer exists</FONT></B>");
			WebAdminLib.printHtmlFooter(response);
			return;
		}
		String comment = request.getParameterString("pageBreakComment").trim();
		String thinkTime = request.getParameterString("thinkTime").trim();

		if (request.getParameterString("action").equals("insert")) {
			long seconds = -1;
			try {
				seconds = Long.parseLong(thinkTime);
			}
			catch (NumberFormatException e) {
			}
			if (seconds < 0)
				response.println("<B><FONT COLOR=\"RED\">Input Error: invalid think time</FONT></B><BR>");
			else {
				// the randomization of the think time is that of a page break added to the session by hand
				cmd.addPageBreakById(dataRecordId, true, comment, seconds * 1000L, null, 35);
				MainMenuDeleteURLsIframeWeblet.reloadMainRecorderIframe(response, index);
				WebAdminLib.printHtmlFooter(response);
				return;
			}
		}
		else
			thinkTime = "3";

		response.println("<FORM style=\"display: inline\" ACTION=\"" + request.getRequest() + "\" METHOD=POST>");
		response.println("<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"insert\">");
		response.println("<INPUT TYPE=HIDDEN NAME=\"dataRecordId\" VALUE=\"" + dataRecordId + "\">");
		response.println("<TABLE BORDER=0 CELLPADDING=2 CELLSPACING=0>");
		response.println("<TR><TD NOWRAP COLSPAN=2>Insert a Page Break before item " + index + "</TD></TR>");
		response.println("<TR><TD NOWRAP>Page Name:</TD><TD NOWRAP><INPUT TYPE=TEXT NAME=\"pageBreakComment\" VALUE=\"" + Lib.toHtmlText(comment) + "\" SIZE=40 MAXLENGTH=80></TD></TR>");
		response.println("<TR><TD NOWRAP>User's Think Time:</TD><TD NOWRAP><INPUT TYPE=TEXT NAME=\"thinkTime\" VALUE=\"" + Lib.toHtmlText(thinkTime) + "\" SIZE=5 MAXLENGTH=6> seconds</TD></TR>");
		response.println("<TR><TD>&nbsp;</TD><TD><INPUT TYPE=SUBMIT VALUE=\"Insert Page Break\" CLASS=\"smallFormTextBold\"></TD></TR>");
		response.println("</TABLE>");
		response.println("</FORM>");
		WebAdminLib.printHtmlFooter(response);
	}
}
