/*
 * Builds the popup page that details one scanned URL, found by its absolute URL in the processed
 * map of WebAdmin.pageScannerThread. execute decodes the parameters and prints the header. It then
 * stops with "[no URL data]" when no element is found, or prints a summary table, the request and
 * response headers, the content as text, and a table of the element's considered hyperlinks. Each
 * hyperlink that is in the map links back to this weblet for the linked URL, carrying the page
 * number on. A search text, when active, is highlighted by mark in the URL, the headers and the
 * content.
 */
package syteto.webadmininterface;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.pagescanner.HtmlPageScannerElement;
import syteto.pagescanner.HtmlPageScannerHyperlinkElement;
import syteto.pagescanner.HtmlPageScannerProcessedMap;
import syteto.utils.Base64Decoder;
import syteto.utils.Base64Encoder;
import syteto.utils.HttpTestURL;
import syteto.utils.Lib;
import syteto.utils.ZoneTime;

import java.nio.charset.StandardCharsets;
import java.util.Date;

/**
 * The details of one URL of the page scan result (absoluteUrlB64; displayPageNr and displayUrlNr
 * as numbered by the result views): its type, status, timing, request and response header, text
 * content and, for a web page, its hyperlinks with their status. A text found by the search
 * (searchActive=1, searchTextB64) is marked.
 */
public class PopupPageScannerResultUrlDetailWeblet implements HttpdWebletInterface {

	/**
	 * Upper bound on the content characters shown; longer content is cut, and its heading says so.
	 */
	private static final int MAX_CONTENT_CHARS = 65536;

	public void execute(HttpRequest request, HttpResponse response, HttpdProperties properties) throws Exception {
		int displayPageNr = request.getParameterAsInt("displayPageNr");
		int displayUrlNr = request.getParameterAsInt("displayUrlNr");
		String absoluteUrl = Base64Decoder.decodeForCGI(request.getParameter("absoluteUrlB64"));
		String searchText = null;
		// The search text is decoded only when searchActive is exactly 1; otherwise it stays null
		// and mark returns its input unchanged.
		if (request.getParameterAsInt("searchActive") == 1)
			searchText = Base64Decoder.decodeForCGI(request.getParameter("searchTextB64"));

		WebAdminLib.printWebletHtmlHeader(request, response, "Page Scanner Result - URL Detail");
		response.println("<script type=\"text/javascript\">");
		response.println("<!--");
		response.println("window.focus();");
		response.println("// -->");
		response.println("</script>");
		response.println(WebAdminLib.formatLogoAndTitle("Page Scanner Result - URL Detail") + "<HR SIZE=1>");

		HtmlPageScannerElement element = null;
		HtmlPageScannerProcessedMap processedMap = null;
		// Both the thread and the URL are needed. Otherwise processedMap and element stay null,
		// and the early return below keeps later code from using the null map.
		if (WebAdmin.pageScannerThread != null && absoluteUrl != null) {
			processedMap = WebAdmin.pageScannerThread.getHtmlPageScannerProcessor().getHtmlPageScannerProcessedMap();
			element = processedMap.getPageScannerElement(absoluteUrl);
		}
		if (element == null) {
			response.println("<B><FONT COLOR=\"RED\">[no URL data]</FONT></B>");
			WebAdminLib.printHtmlFooter(response);
			return;
		}

		// The heading appears only for a page number above 0, so calls from urlLink, which pass 0,
		// omit it. A negative URL number shows as 0: page 3, URL 7 gives "Page #3, URL 3-7".
		if (displayPageNr > 0)
			response.println("<B>Page #" + displayPageNr + ", URL " + displayPageNr + "-" + Math.max(0, displayUrlNr) + "</B><BR><BR>");
		String td = "class=\"blackBorderBlack2\" NOWRAP";
		response.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=0 class=\"blackBorderTable\">");
		// The URL is escaped before marking, and mark escapes the search text the same way, so a
		// search for "a&b" matches the escaped "a&amp;b".
		row(response, td, "URL", "<B>" + mark(Lib.toHtmlText(element.getAbsoluteUrl()), searchText) + "</B>");
		row(response, td, "Element Type", elementTypeToString(element.getElementType()));
		if (element.getHtmlTitle() != null)
			row(response, td, "Page Title", Lib.toHtmlText(element.getHtmlTitle()));
		row(response, td, "HTTP Status", (element.getHttpStatus() >= 100 ? element.getHttpStatus() + " " : "") + Lib.toHtmlText(HttpTestURL.httpStatusToString(element.getHttpStatus()).toLowerCase()));
		row(response, td, "Content Type", Lib.toHtmlText(element.getContentType() == null ? "---" : element.getContentType()));
		row(response, td, "Content Size", Lib.formatInt(element.getContentSize()) + " bytes");
		// The request date is shown only for a positive start time.
		if (element.getRequestStartTime() > 0)
			row(response, td, "Request Date", ZoneTime.dateToShortString(new Date(element.getRequestStartTime()), false));
		// Through millis, a negative time shows "---" instead of a number.
		row(response, td, "Network Connect Time", millis(element.getSocketOpenTime()));
		row(response, td, "Request Transmit Time", millis(element.getRequestTransmitTime()));
		row(response, td, "Total Response Time", millis(element.getTotalTime()));
		response.println("</TABLE>");

		response.println("<P><B>Request Header</B><BR>");
		// Header lines are joined with newlines and escaped inside PRE, so each header keeps its
		// own line.
		response.println("<PRE>" + mark(Lib.toHtmlText(String.join("\n", element.getRequestHeader())), searchText) + "</PRE>");
		response.println("<B>Response Header</B><BR>");
		response.println("<PRE>" + mark(Lib.toHtmlText(String.join("\n", element.getResponseHeader())), searchText) + "</PRE>");
		if (element.getContent() != null) {
			// ISO-8859-1 maps each byte to exactly one char, so decoding cannot fail and the
			// length equals the byte count: 100000 bytes show the first 65536 characters with the
			// note.
			String content = new String(element.getContent(), StandardCharsets.ISO_8859_1);
			response.println("<B>Response Content</B>" + (content.length() > MAX_CONTENT_CHARS ? " (first " + Lib.formatInt(MAX_CONTENT_CHARS) + " characters)" : "") + "<BR>");
			// Truncated before escaping, so the limit counts raw characters; the escaped text can
			// be longer.
			response.println("<PRE>" + mark(Lib.toHtmlText(Lib.truncateString(content, MAX_CONTENT_CHARS, "")), searchText) + "</PRE>");
		}

		HtmlPageScannerHyperlinkElement[] links = element.getConsideredHyperlinkElements();
		if (links.length > 0) {
			response.println("<B>Hyperlinks and Embedded Elements</B><BR>");
			response.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=0 class=\"blackBorderTable\">");
			for (int j = 0; j < links.length; j++) {
				// processedMap is non-null here because of the early return. A link whose URL is
				// not in the map shows "---" and plain text without a link.
				HtmlPageScannerElement linked = processedMap.getPageScannerElement(links[j].getAbsoluteUrl());
				String status = linked == null ? "---" : (linked.getHttpStatus() >= 100 ? linked.getHttpStatus() + " " : "") + Lib.toHtmlText(HttpTestURL.httpStatusToString(linked.getHttpStatus()).toLowerCase());
				String url = Lib.toHtmlText(links[j].getOriginalUrl());
				// The followed link keeps this page's number and numbers the URL by its position
				// j+1, so the next popup heads itself "URL p-(j+1)".
				if (linked != null)
					url = "<A HREF=\"/syteto/webadmininterface/PopupPageScannerResultUrlDetailWeblet?displayPageNr=" + displayPageNr + "&displayUrlNr=" + (j + 1) + "&absoluteUrlB64=" + Base64Encoder.encodeForCGI(linked.getAbsoluteUrl()) + "\">" + url + "</A>";
				response.println("<TR BGCOLOR=\"#EEEEEE\"><TD " + td + " ALIGN=RIGHT>&nbsp;" + (j + 1) + "&nbsp;</TD><TD " + td + ">&nbsp;" + status + "&nbsp;</TD><TD " + td + ">&nbsp;" + url + "&nbsp;</TD></TR>");
			}
			response.println("</TABLE>");
		}
		WebAdminLib.printHtmlFooter(response);
	}

	/**
	 * A colon is appended to every label, so callers pass labels without one.
	 */
	private static void row(HttpResponse response, String td, String label, String value) {
		response.println("<TR BGCOLOR=\"#EEEEEE\"><TD " + td + ">&nbsp;" + label + ":&nbsp;</TD><TD " + td + ">&nbsp;" + value + "&nbsp;</TD></TR>");
	}

	/**
	 * Negative means no time: -1 gives "---", while 0 gives "0 ms".
	 */
	private static String millis(long ms) {
		return ms < 0 ? "---" : Lib.formatLong(ms) + " ms";
	}

	// the found text marked in the HTML text
	private static String mark(String html, String searchText) {
		// The empty check matters because replacing an empty string inserts the span between every
		// character.
		if (searchText == null || searchText.length() == 0)
			return html;
		// Every occurrence is marked, and the match is case-sensitive.
		return html.replace(Lib.toHtmlText(searchText), "<SPAN style=\"background-color: #FFFF00\">" + Lib.toHtmlText(searchText) + "</SPAN>");
	}

	/* -1 = embedded, 1 = web page, 2 = other web server, 3 = other content or redirection */
	private static String elementTypeToString(int elementType) {
		switch (elementType) {
			case -1: return "embedded element (image, script, style sheet)";
			case 1: return "web page of the scanned web server";
			case 2: return "URL on another web server (not scanned)";
			case 3: return "other hyperlinked content or redirection";
			default: return "unknown";
		}
	}
}
