package syteto.webadmininterface;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.proxysniffer.ProxyDataRecord;
import syteto.proxysniffer.ProxySnifferSettings;
import syteto.utils.Lib;

/**
 * Var Finder: the values that the responses of the recorded session hand to the browser and
 * that later requests send back (dynamically exchanged session parameters), each with a link to
 * the var handler of the response that holds it, where the var extractor is defined.
 */
public class DataRecordVarFinderPopupWeblet implements HttpdWebletInterface
{
	/** shorter parameter values are too common to tell a session parameter */
	static final int MIN_VALUE_LENGTH = 4;

	// --- a value found: the parameter that sends it, the item whose response holds it first, the items that send it
	static class FoundValue
	{
		String name;
		String value;
		int sourceDisplayIndex;
		Vector sentByDisplayIndexes = new Vector();
	}

	public void execute(HttpRequest request, HttpResponse response, HttpdProperties properties) throws Exception
	{
		WebAdminLib.printPopupHtmlHeader(request, response, "Var Finder", "function PopupWindowItemDetails(params) {\n"
				+ "F = window.open(\"/syteto/webadmininterface/htdocs/dataRecordDetails.html\" + params, \"ItemDetails\", \"width=1190,height=810,resizable=yes,scrollbars=yes\");\n}");
		if (ProxySnifferSettings.key == null) {
			response.println("<B>Invalid GUI License Key</B>");
			WebAdminLib.printHtmlFooter(response);
			return;
		}
		WebAdminHashtable.removeAttribute("varFinderNeverCalledWarningEnabled");

		DisplayListCache cache = new DisplayListCache();
		cache.getFromSession(request);
		Vector found = findValues(cache.getItemList());
		if (found.size() == 0) {
			response.println("<B>No values found that a response sends and a later request sends back.</B>");
			WebAdminLib.printHtmlFooter(response);
			return;
		}
		response.println("<TABLE BORDER=0 CELLPADDING=2 CELLSPACING=1>");
		response.println("<TR BGCOLOR=\"#CCCCCC\"><TD NOWRAP><B>Value</B></TD><TD NOWRAP><B>Parameter</B></TD><TD NOWRAP><B>Received in Response of Item</B></TD><TD NOWRAP><B>Sent back by Items</B></TD><TD NOWRAP><B>Var Handler</B></TD></TR>");
		for (int i = 0; i < found.size(); i++) {
			FoundValue f = (FoundValue) found.elementAt(i);
			StringBuffer sentBy = new StringBuffer();
			for (int k = 0; k < f.sentByDisplayIndexes.size(); k++)
				sentBy.append((k > 0 ? ", " : "") + f.sentByDisplayIndexes.elementAt(k));
			String varHandlerLink = "javascript:PopupWindowItemDetails('?displayIndex=" + f.sourceDisplayIndex + "')";
			response.println("<TR BGCOLOR=\"#EEEEEE\"><TD NOWRAP><SPAN CLASS=\"smallMonospacedText\">" + Lib.toHtmlText(Lib.truncateString(f.value, 80, " [...]")) + "</SPAN></TD>"
					+ "<TD NOWRAP>" + Lib.toHtmlText(f.name) + "</TD><TD NOWRAP ALIGN=RIGHT>" + f.sourceDisplayIndex + "</TD><TD>" + sentBy + "</TD>"
					+ "<TD NOWRAP><A HREF=\"" + varHandlerLink + "\" TITLE=\"Extract the Value from the Response of Item " + f.sourceDisplayIndex + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/varHandlerExtract12x12.gif\" WIDTH=12 HEIGHT=12 BORDER=0>&nbsp;Item " + f.sourceDisplayIndex + "</A></TD></TR>");
		}
		response.println("</TABLE>");
		WebAdminLib.printHtmlFooter(response);
	}

	/**
	 * The parameter values of the requests (query string, form content) that are first seen in
	 * a response, before any request sends them: the value must occur in the response (header
	 * without Set-Cookie, content) of an earlier item, and no request up to that item may send it
	 * (else the browser sent it first, e.g. a user input). Values shorter than MIN_VALUE_LENGTH
	 * are skipped; each value is listed once, with all items that send it.
	 */
	static Vector findValues(DisplayListCacheItem[] items)
	{
		Vector found = new Vector();
		Hashtable seen = new Hashtable();
		for (int i = 0; i < items.length; i++) {
			ProxyDataRecord record = items[i].getProxyDataRecord();
			if (!record.isDataTypeHttpData() || !record.hasHttpRequest())
				continue;
			Vector params = requestParameters(record.getHttpRequest());
			for (int p = 0; p < params.size(); p++) {
				String[] param = (String[]) params.elementAt(p);
				if (param[1].length() < MIN_VALUE_LENGTH || seen.containsKey(param[1]))
					continue;
				seen.put(param[1], param[0]);
				int source = -1;
				for (int j = 0; j < i && source == -1; j++) {
					if (sends(items[j], param[1]))
						break;
					if (items[j].searchText(param[1], false, true, false, false, true, true, false, true).length > 0)
						source = j;
				}
				if (source == -1)
					continue;
				FoundValue f = new FoundValue();
				f.name = param[0];
				f.value = param[1];
				f.sourceDisplayIndex = items[source].getDisplayIndex();
				for (int k = i; k < items.length; k++) {
					if (sends(items[k], param[1]))
						f.sentByDisplayIndexes.addElement(Integer.valueOf(items[k].getDisplayIndex()));
				}
				found.addElement(f);
			}
		}
		return found;
	}

	/** whether the request of the item sends the value, also URL-encoded (URL, header without Referer and Cookie, content) */
	private static boolean sends(DisplayListCacheItem item, String value)
	{
		ProxyDataRecord record = item.getProxyDataRecord();
		if (!record.isDataTypeHttpData() || !record.hasHttpRequest())
			return false;
		String url = record.getHttpRequest().getUrl();
		return url.indexOf(value) != -1 || url.indexOf(URLEncoder.encode(value)) != -1 || item.searchText(value, false, true, true, true, false, false, true, true).length > 0;
	}

	/** the name and the decoded value of each parameter of the query string and of a form content */
	private static Vector requestParameters(syteto.proxysniffer.HttpRequest httpRequest)
	{
		Vector params = new Vector();
		String url = httpRequest.getUrl();
		if (url.indexOf('?') != -1)
			addParameters(params, url.substring(url.indexOf('?') + 1));
		if ("application/x-www-form-urlencoded".equals(httpRequest.getContentType()) && httpRequest.getContentString() != null)
			addParameters(params, httpRequest.getContentString().trim());
		return params;
	}

	private static void addParameters(Vector params, String text)
	{
		StringTokenizer st = new StringTokenizer(text, "&");
		while (st.hasMoreTokens()) {
			String param = st.nextToken();
			int eq = param.indexOf('=');
			if (eq > 0)
				params.addElement(new String[] { decode(param.substring(0, eq)), decode(param.substring(eq + 1)) });
		}
	}

	private static String decode(String text)
	{
		try {
			return URLDecoder.decode(text, "UTF-8");
		}
		catch (Exception e) {
			return text;
		}
	}
}
