/*
 * Turns a finished page scan into a web surfing session file in two requests. A request without
 * action=download answers with a redirect to the project navigator's storeNewFile action, handing
 * over a store context that names the file after the starting page's host and points back here
 * with action=download. The download request rebuilds the session from the scanned pages, sorted
 * by request start time, and returns it as a serialized proxy data dump. Both requests need a scan
 * that has terminated.
 */
package syteto.webadmininterface;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.pagescanner.HtmlPageScannerElement;
import syteto.pagescanner.HtmlPageScannerProcessedMap;
import syteto.proxysniffer.HttpPageBreak;
import syteto.proxysniffer.ProxyDataRecord;

import java.net.URL;
import java.util.Arrays;
import java.util.Vector;

/**
 * "Convert Scan Result to Web Surfing Session" of the page scan result (WebAdmin.pageScannerThread):
 * the scanned web pages in the order they were called, each a page with its request and response,
 * stored by the project navigator (action storeNewFile) as .prxdat; the navigator fetches the
 * file's content from action=download.
 */
public class PopupPageScannerResultConvertSessionWeblet implements HttpdWebletInterface
{
	public void execute(HttpRequest request, HttpResponse response, HttpdProperties properties) throws Exception
	{
		// A scan that is still running counts as having no result, so neither request ever serves
		// a partial session.
		if (WebAdmin.pageScannerThread == null || !WebAdmin.pageScannerThread.getHtmlPageScannerProcessor().scanTerminated()) {
			WebAdminLib.printWebletHtmlHeader(request, response, "Convert Page Scan Result");
			response.println("<B><FONT COLOR=\"RED\">[no scan result data]</FONT></B>");
			WebAdminLib.printHtmlFooter(response);
			return;
		}

		if (request.getParameterString("action").equals("download")) {
			HtmlPageScannerElement[] pages = WebAdmin.pageScannerThread.getHtmlPageScannerProcessor().getHtmlPageScannerProcessedMap().getPageScannerElements(1, false);
			HtmlPageScannerProcessedMap.sortByRequestStartTime(pages);
			Vector<ProxyDataRecord> records = new Vector<ProxyDataRecord>();
			for (HtmlPageScannerElement page : pages) {
				// Each page gets its own page break record before its request record; a page
				// without a title gets an empty break name.
				records.addElement(new ProxyDataRecord(0, new HttpPageBreak((page.getHtmlTitle() == null) ? "" : page.getHtmlTitle(), 0, null, 0)));
				ProxyDataRecord record = new ProxyDataRecord(0, new syteto.proxysniffer.HttpRequest(page));
				// The response's end time is the request start time plus the page's total time,
				// e.g. 1000 + 250 gives 1250.
				record.setHttpResponse(new syteto.proxysniffer.HttpResponse(new Vector<String>(Arrays.asList(page.getResponseHeader())), page.getContent(), 0, 0, 0, page.getRequestStartTime() + page.getTotalTime()));
				record.setExecutionStep(60);
				records.addElement(record);
			}
			response.setContentType("application/octet-stream");
			response.setContent(ConvertHarToProxyDataDumpWeblet.getProxyDataDump(records));
			return;
		}

		String filename = "PageScan_" + new URL(WebAdmin.pageScannerThread.getStartingWebPage()).getHost() + ".prxdat";
		DirectoryNavigatorStoreContext context = new DirectoryNavigatorStoreContext(filename, request.getRequest() + "?action=download");
		response.setStatus(302, "Found");
		response.setAdditionalHeaderField("Location", "/syteto/webadmininterface/PopupDirectoryNavigatorWeblet?action=storeNewFile&context=" + context.getObjectString());
	}
}
