package syteto.webadmininterface;

import java.util.Vector;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdSssiInterface;
import syteto.proxysniffer.HttpResponse;
import syteto.proxysniffer.ProxyDataRecord;
import syteto.utils.Lib;

/**
 * Server side include of dataRecordDetails.html: the request and the response of the recorded
 * item ?displayIndex=N of the displayed session. Also the HTML escaping the GUI screens share.
 */
public class SssiGetDataRecordDetails implements HttpdSssiInterface
{
	public String execute(String[] args, HttpRequest request, HttpdProperties props) throws Exception
	{
		DisplayListCache displayListCache = new DisplayListCache();
		displayListCache.getFromSession(request);
		int displayIndex = request.getParameterAsInt("displayIndex");
		DisplayListCacheItem item = displayListCache.indexIsValid(displayIndex) ? displayListCache.get(displayIndex) : null;
		if (item == null || !item.getProxyDataRecord().hasHttpRequest())
			return "<B>Item " + displayIndex + " is not available - the recorded session has changed.</B>";
		ProxyDataRecord record = item.getProxyDataRecord();
		StringBuffer html = new StringBuffer(4096);
		syteto.proxysniffer.HttpRequest req = record.getHttpRequest();
		html.append("<B>Item " + displayIndex + ": " + htmlToHtml(req.getHttpMethod() + " " + req.getUrl(), false) + "</B><BR>\r\n");
		html.append("<B>HTTP Request</B><PRE>" + htmlToHtml(lines(req.getHeader()) + "\r\n" + req.getContentString(), false) + "</PRE>\r\n");
		html.append("<B>HTTP Response: " + getShortResponse(record) + "</B>\r\n");
		if (record.hasHttpResponse()) {
			HttpResponse res = record.getHttpResponse();
			String content = res.isAsciiContent() ? res.getContentString() : "[" + res.getContentLength() + " bytes binary data]";
			html.append("<PRE>" + htmlToHtml(lines(res.getHeader()) + "\r\n" + content, false) + "</PRE>\r\n");
		}
		return html.toString();
	}

	private static String lines(Vector header)
	{
		StringBuffer sb = new StringBuffer();
		for (int i = 0; header != null && i < header.size(); i++)
			sb.append(header.elementAt(i) + "\r\n");
		return sb.toString();
	}

	/** the text escaped for HTML; with spaceAsNbsp blanks become &amp;nbsp; (null gives "") */
	public static String htmlToHtml(String text, boolean spaceAsNbsp)
	{
		return Lib.toHtmlText(text, spaceAsNbsp);
	}

	/** status, content type and size of the record's response, escaped for HTML */
	public static String getShortResponse(ProxyDataRecord record)
	{
		if (!record.hasHttpResponse())
			return "no response";
		return htmlToHtml(record.getHttpResponse().getShortLog(), false);
	}
}
