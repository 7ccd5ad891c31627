/*
 * Renders one view of a finished page scan into the result iframe, choosing the view by the action
 * parameter. Every view reads the shared WebAdmin.pageScannerThread, and no view runs until that
 * thread exists and its processor reports the scan as terminated, so no view reads a map that is
 * still being filled. The views build their tables with the helpers row, headRow, urlLink and
 * statusText. The statistic and duplicate views take their elements from allElements, which merges
 * all element types into call order. The detail, broken link and page statistic views come from
 * PageScannerResultDetails, and the size and time lists are sorted here.
 */
package syteto.webadmininterface;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Hashtable;
import java.util.HexFormat;
import java.util.TreeMap;
import java.util.Vector;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.pagescanner.HtmlPageScannerElement;
import syteto.pagescanner.HtmlPageScannerProcessedMap;
import syteto.pagescanner.HtmlPageScannerProcessor;
import syteto.pagescanner.HtmlPageScannerResources;
import syteto.pagescanner.PageScannerThread;
import syteto.utils.Base64Encoder;
import syteto.utils.HttpTestURL;
import syteto.utils.Lib;
import syteto.utils.ZoneTime;

/**
 * The content frame of the page scanner result (PopupPageScannerResultWeblet), one view of the
 * result menu (?action=...): the scan input parameter, the scan statistic, the non-processed web
 * servers, the scan result per web page, the broken links, the duplicated content, or the largest
 * / slowest web pages. The URLs link to their details (PopupPageScannerResultUrlDetailWeblet).
 */
public class PopupPageScannerResultIframeWeblet implements HttpdWebletInterface {

	/**
	 * Always writes the iframe header and the PopupPageScannerResultUrlDetail script first, and
	 * always writes the footer last, so every branch below only prints the body of the page. An
	 * action that matches no view prints "[not available]".
	 */
	public void execute(HttpRequest httpReq, HttpResponse httpRsp, HttpdProperties props) throws Exception {
		String action = httpReq.getParameterString("action");
		WebAdminLib.printIframeHtmlHeader(httpReq, httpRsp);
		httpRsp.println("<script type=\"text/javascript\">");
		httpRsp.println("<!--");
		httpRsp.println("function PopupPageScannerResultUrlDetail(params) {");
		httpRsp.println("F = window.open(\"/syteto/webadmininterface/PopupPageScannerResultUrlDetailWeblet\" + params, \"PageScannerResultUrlDetail\", \"width=880,height=750,resizable=yes,scrollbars=yes\");");
		httpRsp.println("}");
		httpRsp.println("// -->");
		httpRsp.println("</script>");
		// The null test comes before the processor call, so a missing thread never reaches
		// getHtmlPageScannerProcessor. The scan state is checked before any action, so while a
		// scan runs every action gets the same "[no scan result data]" message.
		if (WebAdmin.pageScannerThread == null || !WebAdmin.pageScannerThread.getHtmlPageScannerProcessor().scanTerminated()) {
			httpRsp.println("<B>[no scan result data]</B>");
		}
		else if (action.equalsIgnoreCase("showInputParameter")) {
			displayInputParameter(WebAdmin.pageScannerThread, httpRsp);
		}
		else if (action.equalsIgnoreCase("showScanStatistic")) {
			displayScanStatistic(WebAdmin.pageScannerThread, httpRsp);
		}
		else if (action.equalsIgnoreCase("showNonProcessedServers")) {
			displayNonProcessedServers(WebAdmin.pageScannerThread, httpRsp);
		}
		else if (action.equalsIgnoreCase("showDuplicatedContent")) {
			displayDuplicatedContent(WebAdmin.pageScannerThread, httpRsp);
		}
		else if (action.equalsIgnoreCase("showScanDetails")) {
			new PageScannerResultDetails(WebAdmin.pageScannerThread, httpRsp).display();
		}
		else if (action.equalsIgnoreCase("showBrokenLinks")) {
			new PageScannerResultDetails(WebAdmin.pageScannerThread, httpRsp).displayBrokenLinks();
		}
		else if (action.equalsIgnoreCase("showLargeWebPages") || action.equalsIgnoreCase("showSlowWebPages")) {
			// Final because the anonymous comparator below captures it; one comparator serves both
			// lists.
			final boolean bySize = action.equalsIgnoreCase("showLargeWebPages");
			PageScannerWebPageStatisticResult[] results = new PageScannerResultDetails(WebAdmin.pageScannerThread, httpRsp).getWebPageStatistic();
			Arrays.sort(results, new Comparator<PageScannerWebPageStatisticResult>() {
				public int compare(PageScannerWebPageStatisticResult a, PageScannerWebPageStatisticResult b) {
					// Arguments are swapped (b before a), so the list is descending: sizes 300 and
					// 1200 put the 1200 byte page first. Long.compare avoids the overflow that
					// subtracting two longs could give.
					return bySize ? Long.compare(b.getTotalSize(), a.getTotalSize()) : Long.compare(b.getTotalTime(), a.getTotalTime());
				}
			});
			httpRsp.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=0 class=\"blackBorderTable\">");
			httpRsp.println("<TR BGCOLOR=\"#CCCCCC\"><TD class=\"blackBorderBlack2\"><B>&nbsp;Page&nbsp;</B></TD><TD class=\"blackBorderBlack2\"><B>&nbsp;Time&nbsp;</B></TD><TD class=\"blackBorderBlack2\"><B>&nbsp;Size&nbsp;</B></TD><TD class=\"blackBorderBlack2\"><B>&nbsp;URL&nbsp;</B></TD></TR>");
			// The URL here is escaped text without a link, unlike the other views, which use
			// urlLink.
			for (PageScannerWebPageStatisticResult r : results)
				httpRsp.println("<TR BGCOLOR=\"#EEEEEE\"><TD class=\"blackBorderBlack2\" ALIGN=RIGHT>&nbsp;#" + r.getPageNr() + "&nbsp;</TD><TD class=\"blackBorderBlack2\" ALIGN=RIGHT>&nbsp;" + Lib.formatLong(r.getTotalTime()) + "&nbsp;ms&nbsp;</TD><TD class=\"blackBorderBlack2\" ALIGN=RIGHT>&nbsp;" + Lib.formatLong(r.getTotalSize()) + "&nbsp;bytes&nbsp;</TD><TD class=\"blackBorderBlack2\">&nbsp;" + Lib.toHtmlText(r.getElement().getAbsoluteUrl()) + "&nbsp;</TD></TR>");
			httpRsp.println("</TABLE>");
		}
		else {
			httpRsp.println("<B>[not available]</B>");
		}
		WebAdminLib.printHtmlFooter(httpRsp);
	}

	/**
	 * Cell attributes shared by every table of this class; NOWRAP keeps labels, numbers and URLs
	 * on one line.
	 */
	private static final String TD = "class=\"blackBorderBlack2\" NOWRAP";

	/**
	 * Label and value are inserted as given, so callers escape any text that may hold markup (they
	 * use Lib.toHtmlText), while values that are already HTML, such as bold or links, pass
	 * through.
	 */
	private static void row(HttpResponse httpRsp, String label, String value) {
		httpRsp.println("<TR BGCOLOR=\"#EEEEEE\"><TD " + TD + ">&nbsp;" + label + "&nbsp;</TD><TD " + TD + " ALIGN=RIGHT>&nbsp;" + value + "&nbsp;</TD></TR>");
	}

	/**
	 * Varargs, so the status table passes two headings and the MIME table three, each becoming one
	 * bold grey cell.
	 */
	private static void headRow(HttpResponse httpRsp, String... labels) {
		httpRsp.print("<TR BGCOLOR=\"#CCCCCC\">");
		for (String label : labels)
			httpRsp.print("<TD " + TD + "><B>&nbsp;" + label + "&nbsp;</B></TD>");
		httpRsp.println("</TR>");
	}

	// the URL as link to its details
	private static String urlLink(HtmlPageScannerElement e) {
		// The full absolute URL goes Base64 encoded into the popup parameter, while only the shown
		// text is cut to 92 characters plus " ...", so a long URL still opens its own details.
		// displayPageNr=0 makes the detail popup omit its "Page #" heading.
		return "<A HREF=\"javascript:PopupPageScannerResultUrlDetail('?displayPageNr=0&displayUrlNr=0&absoluteUrlB64=" + Base64Encoder.encodeForCGI(e.getAbsoluteUrl()) + "')\" TITLE=\"Display URL Details\">" + Lib.toHtmlText(Lib.truncateString(e.getAbsoluteUrl(), 92, " ...")) + "</A>";
	}

	private static String statusText(HtmlPageScannerElement e) {
		// The number is prefixed only from 100 up: 404 gives "404 " plus the lower-cased text, and
		// a value below 100 shows the text alone.
		return (e.getHttpStatus() >= 100 ? e.getHttpStatus() + " " : "") + Lib.toHtmlText(HttpTestURL.httpStatusToString(e.getHttpStatus()).toLowerCase());
	}

	// all elements of the scan in the order of their calls
	private static HtmlPageScannerElement[] allElements(HtmlPageScannerProcessedMap map) {
		// Type -1 forms the base, and types 1 to 3 are merged in turn. Merging per type loses the
		// call order, so the sort by element id afterwards restores it.
		HtmlPageScannerElement[] elements = map.getPageScannerElements(-1, true);
		for (int type = 1; type <= 3; type++)
			elements = HtmlPageScannerProcessedMap.mergeElements(elements, map.getPageScannerElements(type, true));
		HtmlPageScannerProcessedMap.sortByElementId(elements);
		return elements;
	}

	private static void displayInputParameter(PageScannerThread scan, HttpResponse httpRsp) {
		HtmlPageScannerResources resources = scan.getHtmlPageScannerResources();
		httpRsp.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=0 class=\"blackBorderTable\">");
		row(httpRsp, "Starting Web Page:", "<B>" + Lib.toHtmlText(resources.getStartingWebPage()) + "</B>");
		row(httpRsp, "Max. Web Pages:", Lib.formatInt(resources.getMaxWebPages()));
		row(httpRsp, "Timeout per URL Call:", Lib.formatInt(resources.getTimeout()) + " seconds");
		// A blank or whitespace-only annotation shows "---"; otherwise the untrimmed annotation is
		// shown.
		row(httpRsp, "Annotation:", Lib.toHtmlText(scan.getComment().trim().length() == 0 ? "---" : scan.getComment()));
		// The scan start time is epoch milliseconds, wrapped in a Date for the short format.
		row(httpRsp, "Scan Started at:", ZoneTime.dateToShortString(new Date(scan.getHtmlPageScannerProcessor().getScanStartTime()), false));
		httpRsp.println("</TABLE>");
	}

	private static void displayScanStatistic(PageScannerThread scan, HttpResponse httpRsp) {
		HtmlPageScannerProcessor processor = scan.getHtmlPageScannerProcessor();
		HtmlPageScannerElement[] elements = allElements(processor.getHtmlPageScannerProcessedMap());
		// Indexed by element type, with Math.max in the loop moving type -1 to index 0, so types
		// -1, 1, 2, 3 land at 0, 1, 2, 3.
		int[] typeCounts = new int[4];	// embedded, web pages, other web servers, other content
		// TreeMaps, so the status and MIME rows come out sorted by their key text; each value is
		// {count, sum} as kept by count.
		TreeMap<String, long[]> statusCounts = new TreeMap<String, long[]>();
		TreeMap<String, long[]> mimeCounts = new TreeMap<String, long[]>();
		long totalTime = 0;
		for (HtmlPageScannerElement e : elements) {
			typeCounts[Math.max(0, e.getElementType())]++;
			// The value 0 is added because only the number of URLs per status is shown.
			count(statusCounts, statusText(e), 0);
			// The key is escaped before counting, so the MIME table prints it raw. A missing
			// content type is grouped under "[none]", and content sizes are summed as bytes per
			// type.
			count(mimeCounts, Lib.toHtmlText(e.getContentType() == null ? "[none]" : e.getContentType()), e.getContentSize());
			totalTime += e.getTotalTime();
		}
		httpRsp.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR><TD VALIGN=TOP>");
		httpRsp.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=0 class=\"blackBorderTable\">");
		row(httpRsp, "Scan Status:", Lib.toHtmlText(HtmlPageScannerProcessor.processorStatusToString(scan.getStatus())));
		row(httpRsp, "Scan Duration:", Lib.formatElapsedSeconds(processor.getElapsedScanTime()));
		row(httpRsp, "Scanned Web Pages:", Lib.formatInt(processor.getScannedWebPagesCounter()));
		row(httpRsp, "Processed URL Calls:", Lib.formatInt(processor.getExecutedUrlCounter()));
		row(httpRsp, "Received Bytes:", Lib.formatLong(processor.getTotalScannedBytes()));
		// Rounded mean over all elements: times of 100, 150 and 251 ms give 501 / 3 = 167 ms. An
		// empty scan shows 0 instead of dividing by zero.
		row(httpRsp, "Average Response Time:", Lib.formatLong(elements.length > 0 ? Math.round((double) totalTime / elements.length) : 0) + " ms");
		httpRsp.println("</TABLE>");
		// The four tables sit side by side as cells of one outer layout row, separated by spacer
		// cells.
		httpRsp.println("</TD><TD>&nbsp;&nbsp;&nbsp;</TD><TD VALIGN=TOP>");
		httpRsp.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=0 class=\"blackBorderTable\">");
		row(httpRsp, "Web Pages:", Lib.formatInt(typeCounts[1]));
		row(httpRsp, "Embedded Elements:", Lib.formatInt(typeCounts[0]));
		row(httpRsp, "URLs on other Web Servers:", Lib.formatInt(typeCounts[2]));
		row(httpRsp, "Other Content and Redirections:", Lib.formatInt(typeCounts[3]));
		httpRsp.println("</TABLE>");
		httpRsp.println("</TD><TD>&nbsp;&nbsp;&nbsp;</TD><TD VALIGN=TOP>");
		httpRsp.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=0 class=\"blackBorderTable\">");
		headRow(httpRsp, "HTTP Status", "URLs");
		for (String status : statusCounts.keySet())
			row(httpRsp, status, Lib.formatLong(statusCounts.get(status)[0]));
		httpRsp.println("</TABLE>");
		httpRsp.println("</TD><TD>&nbsp;&nbsp;&nbsp;</TD><TD VALIGN=TOP>");
		httpRsp.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=0 class=\"blackBorderTable\">");
		headRow(httpRsp, "MIME Type", "URLs", "Bytes");
		for (String mimeType : mimeCounts.keySet())
			httpRsp.println("<TR BGCOLOR=\"#EEEEEE\"><TD " + TD + ">&nbsp;" + mimeType + "&nbsp;</TD><TD " + TD + " ALIGN=RIGHT>&nbsp;" + Lib.formatLong(mimeCounts.get(mimeType)[0]) + "&nbsp;</TD><TD " + TD + " ALIGN=RIGHT>&nbsp;" + Lib.formatLong(mimeCounts.get(mimeType)[1]) + "&nbsp;</TD></TR>");
		httpRsp.println("</TABLE>");
		httpRsp.println("</TD></TR></TABLE>");
	}

	// counts one more under the key: {count, sum of the values}
	private static void count(TreeMap<String, long[]> counts, String key, long value) {
		long[] c = counts.get(key);
		if (c == null)
			counts.put(key, c = new long[2]);
		c[0]++;
		c[1] += value;
	}

	// the URLs on other web servers (called, not scanned), per web server
	private static void displayNonProcessedServers(PageScannerThread scan, HttpResponse httpRsp) {
		// Only type 2 elements, the URLs on other web servers.
		HtmlPageScannerElement[] elements = scan.getHtmlPageScannerProcessor().getHtmlPageScannerProcessedMap().getPageScannerElements(2, true);
		// Sorted before grouping, so each server's Vector keeps its URLs in call order.
		HtmlPageScannerProcessedMap.sortByElementId(elements);
		TreeMap<String, Vector<HtmlPageScannerElement>> servers = new TreeMap<String, Vector<HtmlPageScannerElement>>();
		for (HtmlPageScannerElement e : elements) {
			String server = e.getProtocol() + "://" + e.getHost() + ":" + e.getPort();
			if (!servers.containsKey(server))
				servers.put(server, new Vector<HtmlPageScannerElement>());
			servers.get(server).addElement(e);
		}
		// With no other web servers the view is a single message and no table.
		if (servers.isEmpty()) {
			httpRsp.println("<B>[no other web servers]</B>");
			return;
		}
		httpRsp.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=0 class=\"blackBorderTable\">");
		for (String server : servers.keySet()) {
			Vector<HtmlPageScannerElement> urls = servers.get(server);
			// Header row per server with its URL count, singular for exactly one URL.
			httpRsp.println("<TR BGCOLOR=\"#CCCCCC\"><TD " + TD + " COLSPAN=2>&nbsp;<B>" + Lib.toHtmlText(server) + "</B>&nbsp;</TD><TD " + TD + ">&nbsp;" + urls.size() + " URL" + (urls.size() == 1 ? "" : "s") + "&nbsp;</TD></TR>");
			for (HtmlPageScannerElement e : urls)
				httpRsp.println("<TR BGCOLOR=\"#EEEEEE\"><TD " + TD + ">&nbsp;" + statusText(e) + "&nbsp;</TD><TD " + TD + " ALIGN=RIGHT>&nbsp;" + Lib.formatLong(e.getTotalTime()) + "&nbsp;ms&nbsp;</TD><TD " + TD + ">&nbsp;" + urlLink(e) + "&nbsp;</TD></TR>");
		}
		httpRsp.println("</TABLE>");
	}

	// the URLs whose (text) content is the same as that of another URL, per content
	private static void displayDuplicatedContent(PageScannerThread scan, HttpResponse httpRsp) throws Exception {
		// The Hashtable has no iteration order, so order records each digest when it is first
		// seen; since allElements is in call order, the groups print in the order their first URL
		// was called.
		Hashtable<String, Vector<HtmlPageScannerElement>> contents = new Hashtable<String, Vector<HtmlPageScannerElement>>();
		Vector<String> order = new Vector<String>();
		for (HtmlPageScannerElement e : allElements(scan.getHtmlPageScannerProcessor().getHtmlPageScannerProcessedMap())) {
			// Missing or empty content is skipped, so empty responses are never reported as
			// duplicates of each other.
			if (e.getContent() == null || e.getContent().length == 0)
				continue;
			// Groups by the SHA-256 of the raw content bytes in hex, so URLs with byte-identical
			// content share one key.
			String digest = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(e.getContent()));
			if (!contents.containsKey(digest)) {
				contents.put(digest, new Vector<HtmlPageScannerElement>());
				order.addElement(digest);
			}
			contents.get(digest).addElement(e);
		}
		httpRsp.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=0 class=\"blackBorderTable\">");
		int n = 0;
		for (String digest : order) {
			Vector<HtmlPageScannerElement> urls = contents.get(digest);
			// Single-URL groups are skipped, and n counts only printed groups, so the numbering
			// runs Content #1, #2, ... without gaps.
			if (urls.size() < 2)
				continue;
			n++;
			// Size and type come from the first URL of the group. String.valueOf turns a null type
			// into "null" before lower-casing.
			httpRsp.println("<TR BGCOLOR=\"#CCCCCC\"><TD " + TD + " COLSPAN=2>&nbsp;<B>Content #" + n + "</B>&nbsp;" + Lib.formatInt(urls.elementAt(0).getContentSize()) + " bytes&nbsp;" + Lib.toHtmlText(String.valueOf(urls.elementAt(0).getContentType()).toLowerCase()) + "&nbsp;</TD><TD " + TD + ">&nbsp;" + urls.size() + " URLs&nbsp;</TD></TR>");
			for (HtmlPageScannerElement e : urls)
				httpRsp.println("<TR BGCOLOR=\"#EEEEEE\"><TD " + TD + ">&nbsp;" + statusText(e) + "&nbsp;</TD><TD " + TD + " ALIGN=RIGHT>&nbsp;" + Lib.formatLong(e.getTotalTime()) + "&nbsp;ms&nbsp;</TD><TD " + TD + ">&nbsp;" + urlLink(e) + "&nbsp;</TD></TR>");
		}
		// With no groups printed, the table holds a single message row.
		if (n == 0)
			httpRsp.println("<TR><TD " + TD + ">&nbsp;[no duplicated content]&nbsp;</TD></TR>");
		httpRsp.println("</TABLE>");
	}
}
