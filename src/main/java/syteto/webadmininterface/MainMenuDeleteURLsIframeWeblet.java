package syteto.webadmininterface;

import java.io.IOException;
import java.util.Vector;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.proxysniffer.ProxyAdminNetCmd;
import syteto.proxysniffer.ProxyDataRecord;
import syteto.proxysniffer.ProxySnifferSettings;
import syteto.utils.Lib;

/**
 * Overlay of the main view (?startDataRecordId=...): lists the URLs of the page that holds the
 * chosen URL, the chosen one checked, and deletes the checked ones in the recorder
 * (action=delete, checkboxes delete_&lt;data record id&gt;).
 */
public class MainMenuDeleteURLsIframeWeblet implements HttpdWebletInterface
{
	public void execute(HttpRequest request, HttpResponse response, HttpdProperties properties) throws Exception
	{
		ProxyAdminNetCmd cmd = new ProxyAdminNetCmd(WebAdmin.adminHost, WebAdmin.adminPort);
		Vector recordVector = printHeaderAndGetRecordVector(request, response, cmd);
		if (recordVector == null)
			return;
		long startId = request.getParameterAsLong("startDataRecordId");
		int start = indexOfDataRecordId(recordVector, startId);
		if (start == -1) {
			response.println("<B><FONT COLOR=\"RED\">Input Error: the item no longer exists</FONT></B>");
			WebAdminLib.printHtmlFooter(response);
			return;
		}
		// the records of the page: from its page break (or the first record) to the next page break
		int from = start;
		while (from > 0 && !((ProxyDataRecord) recordVector.elementAt(from)).isDataTypePageBreak())
			from--;
		Vector urls = new Vector();
		for (int i = from; i < recordVector.size(); i++) {
			ProxyDataRecord record = (ProxyDataRecord) recordVector.elementAt(i);
			if (record.isDataTypePageBreak() && i != from)
				break;
			if (record.isDataTypeHttpData())
				urls.addElement(Integer.valueOf(i));
		}

		if (request.getParameterString("action").equals("delete")) {
			Vector ids = new Vector();
			for (int i = 0; i < urls.size(); i++) {
				long id = ((ProxyDataRecord) recordVector.elementAt(((Integer) urls.elementAt(i)).intValue())).getId();
				if (request.getParameterAsInt("delete_" + id) == 1)
					ids.addElement(Long.valueOf(id));
			}
			if (ids.size() == 0)
				response.println("<B><FONT COLOR=\"RED\">Input Error: no URL selected</FONT></B><BR>");
			else {
				long[] idArray = new long[ids.size()];
				for (int i = 0; i < idArray.length; i++)
					idArray[i] = ((Long) ids.elementAt(i)).longValue();
				cmd.deleteItemsById(idArray);
				reloadMainRecorderIframe(response, from);
				WebAdminLib.printHtmlFooter(response);
				return;
			}
		}

		response.println("<FORM style=\"display: inline\" ACTION=\"" + request.getRequest() + "\" METHOD=POST>");
		response.println("<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"delete\">");
		response.println("<INPUT TYPE=HIDDEN NAME=\"startDataRecordId\" VALUE=\"" + startId + "\">");
		response.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=0>");
		for (int i = 0; i < urls.size(); i++) {
			int index = ((Integer) urls.elementAt(i)).intValue();
			ProxyDataRecord record = (ProxyDataRecord) recordVector.elementAt(index);
			String url = record.hasHttpRequest() ? record.getHttpRequest().getHttpMethod() + " " + record.getHttpRequest().getUrl() : "[--- no http request data ---]";
			response.println("<TR><TD><INPUT TYPE=CHECKBOX NAME=\"delete_" + record.getId() + "\" VALUE=\"1\"" + (index == start ? " CHECKED" : "") + "></TD>"
					+ "<TD NOWRAP ALIGN=RIGHT>" + index + "&nbsp;</TD><TD NOWRAP>" + Lib.toHtmlText(Lib.truncateString(url, 100, " ...")) + "</TD></TR>");
		}
		response.println("</TABLE>");
		response.println("<INPUT TYPE=SUBMIT VALUE=\"Delete Selected URLs\" CLASS=\"smallFormTextBold\" style=\"margin-top:6px\">");
		response.println("</FORM>");
		WebAdminLib.printHtmlFooter(response);
	}

	/** prints the iframe header; @return the recorded session, or null (the page done) without a licence key */
	static Vector printHeaderAndGetRecordVector(HttpRequest request, HttpResponse response, ProxyAdminNetCmd cmd) throws IOException
	{
		WebAdminLib.printIframeHtmlHeader(request, response);
		if (ProxySnifferSettings.key == null) {
			response.println("<B>Invalid GUI License Key</B>");
			WebAdminLib.printHtmlFooter(response);
			return null;
		}
		return cmd.getRecordVector();
	}

	/** @return the index of the record with this id in the record vector, or -1 */
	static int indexOfDataRecordId(Vector recordVector, long dataRecordId)
	{
		for (int i = 0; i < recordVector.size(); i++) {
			if (((ProxyDataRecord) recordVector.elementAt(i)).getId() == dataRecordId)
				return i;
		}
		return -1;
	}

	/** after a change of the session: shows the main view (the page around this overlay) again at this item */
	static void reloadMainRecorderIframe(HttpResponse response, int index)
	{
		WebAdminHashtable.putInt("MainRecorderIframePosition", Math.max(index, 0));
		response.println("<script type=\"text/javascript\">");
		response.println("<!--");
		boolean compiler = WebAdminHashtable.getString("viewMode", "").equalsIgnoreCase(SssiGetRecordVector.VIEW_MODE_COMPILER);
		response.println("parent.location.replace(\"/syteto/webadmininterface/MainRecorderIframeWeblet?viewMode=" + (compiler ? SssiGetRecordVector.VIEW_MODE_COMPILER : SssiGetRecordVector.VIEW_MODE_RECORDER) + "\");");
		response.println("// -->");
		response.println("</script>");
	}
}
