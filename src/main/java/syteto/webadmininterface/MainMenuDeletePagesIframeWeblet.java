package syteto.webadmininterface;

import java.util.Vector;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.proxysniffer.ProxyAdminNetCmd;
import syteto.proxysniffer.ProxyDataRecord;
import syteto.utils.Lib;

/**
 * Overlay of the main view (?startDataRecordId=&lt;id of a page break&gt;): lists the pages of the
 * session, the chosen one checked, and deletes the checked pages with their URLs in the recorder
 * (action=delete, checkboxes delete_&lt;page break id&gt;).
 */
public class MainMenuDeletePagesIframeWeblet implements HttpdWebletInterface
{
	public void execute(HttpRequest request, HttpResponse response, HttpdProperties properties) throws Exception
	{
		ProxyAdminNetCmd cmd = new ProxyAdminNetCmd(WebAdmin.adminHost, WebAdmin.adminPort);
		Vector recordVector = MainMenuDeleteURLsIframeWeblet.printHeaderAndGetRecordVector(request, response, cmd);
		if (recordVector == null)
			return;
		long startId = request.getParameterAsLong("startDataRecordId");

		if (request.getParameterString("action").equals("delete")) {
			Vector ids = new Vector();
			for (int i = 0; i < recordVector.size(); i++) {
				ProxyDataRecord record = (ProxyDataRecord) recordVector.elementAt(i);
				if (record.isDataTypePageBreak() && request.getParameterAsInt("delete_" + record.getId()) == 1)
					ids.addElement(Long.valueOf(record.getId()));
			}
			if (ids.size() == 0)
				response.println("<B><FONT COLOR=\"RED\">Input Error: no page selected</FONT></B><BR>");
			else {
				for (int i = 0; i < ids.size(); i++)
					cmd.deletePageById(((Long) ids.elementAt(i)).longValue());
				MainMenuDeleteURLsIframeWeblet.reloadMainRecorderIframe(response, MainMenuDeleteURLsIframeWeblet.indexOfDataRecordId(recordVector, startId) - 1);
				WebAdminLib.printHtmlFooter(response);
				return;
			}
		}

		response.println("<FORM style=\"display: inline\" ACTION=\"" + request.getRequest() + "\" METHOD=POST>");
		response.println("<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"delete\">");
		response.println("<INPUT TYPE=HIDDEN NAME=\"startDataRecordId\" VALUE=\"" + startId + "\">");
		response.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=0>");
		int pageNumber = 0;
		for (int i = 0; i < recordVector.size(); i++) {
			ProxyDataRecord record = (ProxyDataRecord) recordVector.elementAt(i);
			if (!record.isDataTypePageBreak())
				continue;
			pageNumber++;
			int urlCount = 0;
			for (int j = i + 1; j < recordVector.size() && !((ProxyDataRecord) recordVector.elementAt(j)).isDataTypePageBreak(); j++)
				urlCount++;
			response.println("<TR><TD><INPUT TYPE=CHECKBOX NAME=\"delete_" + record.getId() + "\" VALUE=\"1\"" + (record.getId() == startId ? " CHECKED" : "") + "></TD>"
					+ "<TD NOWRAP>Page #" + pageNumber + ": " + Lib.toHtmlText(record.getHttpPageBreak().getCommentOrBlank()) + "&nbsp;&nbsp;(" + urlCount + " " + (urlCount == 1 ? "URL" : "URLs") + ")</TD></TR>");
		}
		response.println("</TABLE>");
		response.println("<INPUT TYPE=SUBMIT VALUE=\"Delete Selected Pages\" CLASS=\"smallFormTextBold\" style=\"margin-top:6px\">");
		response.println("</FORM>");
		WebAdminLib.printHtmlFooter(response);
	}
}
