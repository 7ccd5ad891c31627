/*
 * Starts, watches and aborts a page scan through the shared WebAdmin.pageScannerThread. execute
 * reads the form parameters and notes whether a scan is running. It then handles startScan
 * (validate, create and start the thread, switch to the progress view) or abortScan. Last it
 * renders either the progress view or the input form. The progress view reloads itself every 2
 * seconds while the scan runs and opens the result popup once it has ended. Only one scan runs at
 * a time, because startScan is ignored while a scan is running.
 */
package syteto.webadmininterface;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.pagescanner.HtmlPageScannerProcessor;
import syteto.pagescanner.HtmlPageScannerResources;
import syteto.pagescanner.PageScannerThread;
import syteto.utils.Lib;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

/**
 * Page Scanner: takes the starting web page and the limits of a scan (max. web pages, timeout per
 * URL call) and an annotation, runs the scan as WebAdmin.pageScannerThread, shows its progress
 * (action=showProgress, reloaded every 2 seconds) with an abort button (action=abortScan), and
 * opens the scan result (PopupPageScannerResultWeblet) when the scan has ended.
 */
public class PopupPageScannerWeblet implements HttpdWebletInterface {

	/**
	 * Target of the form posts and of the progress refresh.
	 */
	private static final String SELF = "/syteto/webadmininterface/PopupPageScannerWeblet";

	public void execute(HttpRequest request, HttpResponse response, HttpdProperties properties) throws Exception {
		String action = request.getParameterString("action");
		String startingWebPage = request.getParameterString("startingWebPage").trim();
		int maxWebPages = request.getParameterAsInt("maxWebPages");
		int timeout = request.getParameterAsInt("timeout");
		String annotation = request.getParameterString("annotation").trim();
		String inputError = null;

		PageScannerThread scan = WebAdmin.pageScannerThread;
		// Computed once per request; only a successful start below changes it.
		boolean running = scan != null && !scan.getHtmlPageScannerProcessor().scanTerminated();

		// While a scan runs, startScan is skipped, and the request falls through to the progress
		// view of the running scan.
		if (action.equalsIgnoreCase("startScan") && !running) {
			try {
				String protocol = new URL(startingWebPage).getProtocol();
				if (!protocol.equals("http") && !protocol.equals("https"))
					inputError = "the starting web page must be a http:// or https:// URL";
			}
			catch (MalformedURLException e) {
				inputError = "invalid starting web page: " + e.getMessage();
			}
			// Checked only when the URL is valid, so the form shows one error at a time.
			if (inputError == null && (maxWebPages <= 0 || timeout <= 0))
				inputError = "max. web pages and timeout must be numbers above 0";
			if (inputError == null) {
				// The new thread replaces any previous one in WebAdmin.pageScannerThread, so the
				// result weblets from then on show only this scan.
				scan = new PageScannerThread(new HtmlPageScannerResources(startingWebPage, maxWebPages, timeout), annotation);
				WebAdmin.pageScannerThread = scan;
				scan.start();
				running = true;
				// Switching the action makes this same response show the progress view and its
				// refresh.
				action = "showProgress";
			}
		}
		// An abort only asks the processor to stop; running stays true for this response, so the
		// page keeps refreshing until the scan reports terminated.
		if (action.equalsIgnoreCase("abortScan") && running) {
			scan.getHtmlPageScannerProcessor().abortScan();
			action = "showProgress";
		}

		Vector<String> headerLines = new Vector<String>();
		// The refresh is added only while running, so the first reload after the scan ends renders
		// without it, which ends the reload loop.
		if (running && action.equalsIgnoreCase("showProgress"))
			headerLines.addElement("<META HTTP-EQUIV=\"refresh\" CONTENT=\"2; URL=" + SELF + "?action=showProgress\">");
		WebAdminLib.printPopupHtmlHeader(request, response, "Page Scanner", "function PopupWindowPageScannerResult() {\n"
				+ "F = window.open(\"/syteto/webadmininterface/PopupPageScannerResultWeblet\", \"PageScannerResult\", \"width=980,height=800,resizable=yes,scrollbars=yes\");\n"
				+ "}", headerLines);

		// A running scan always takes the progress view whatever the action; an ended scan takes
		// it only when showProgress is asked; everything else gets the input form.
		if (scan != null && (running || action.equalsIgnoreCase("showProgress"))) {
			HtmlPageScannerProcessor processor = scan.getHtmlPageScannerProcessor();
			response.println("<TABLE BORDER=0 CELLPADDING=2 CELLSPACING=1>");
			response.println("<TR BGCOLOR=\"#EEEEEE\"><TD NOWRAP>&nbsp;Starting Web Page:&nbsp;</TD><TD NOWRAP>&nbsp;<B>" + Lib.toHtmlText(scan.getStartingWebPage()) + "</B>&nbsp;</TD></TR>");
			response.println("<TR BGCOLOR=\"#EEEEEE\"><TD NOWRAP>&nbsp;Scan Status:&nbsp;</TD><TD NOWRAP>&nbsp;<B>" + Lib.toHtmlText(HtmlPageScannerProcessor.processorStatusToString(scan.getStatus())) + "</B>&nbsp;</TD></TR>");
			response.println("<TR BGCOLOR=\"#EEEEEE\"><TD NOWRAP>&nbsp;Elapsed Time:&nbsp;</TD><TD NOWRAP>&nbsp;" + Lib.formatElapsedSeconds(processor.getElapsedScanTime()) + "&nbsp;</TD></TR>");
			response.println("<TR BGCOLOR=\"#EEEEEE\"><TD NOWRAP>&nbsp;Scanned Web Pages:&nbsp;</TD><TD NOWRAP>&nbsp;" + Lib.formatInt(processor.getScannedWebPagesCounter()) + "&nbsp;</TD></TR>");
			response.println("<TR BGCOLOR=\"#EEEEEE\"><TD NOWRAP>&nbsp;Processed URL Calls:&nbsp;</TD><TD NOWRAP>&nbsp;" + Lib.formatInt(processor.getExecutedUrlCounter()) + "&nbsp;</TD></TR>");
			response.println("<TR BGCOLOR=\"#EEEEEE\"><TD NOWRAP>&nbsp;Received Bytes:&nbsp;</TD><TD NOWRAP>&nbsp;" + Lib.formatLong(processor.getTotalScannedBytes()) + "&nbsp;</TD></TR>");
			response.println("</TABLE><BR>");
			if (running) {
				response.println("<FORM ACTION=\"" + SELF + "\" METHOD=POST><INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"abortScan\"><INPUT TYPE=SUBMIT VALUE=\"Abort Scan\"></FORM>");
			}
			else {
				// the scan has just ended: its result opens by itself
				response.println("<script type=\"text/javascript\">PopupWindowPageScannerResult();</script>");
				// Links to reopen the result popup or to load this page without parameters for a
				// new scan.
				response.println("<A HREF=\"javascript:PopupWindowPageScannerResult()\"><B>Display Scan Result</B></A>&nbsp;&nbsp;&nbsp;<A HREF=\"" + SELF + "\">New Scan</A>");
			}
			WebAdminLib.printHtmlFooter(response);
			return;
		}

		// --- the input form
		if (inputError != null)
			response.println("<FONT COLOR=\"RED\"><B>Input Error: " + Lib.toHtmlText(inputError) + "</B></FONT><BR><BR>");
		// Defaults are filled in after validation, so a missing or invalid value reappears in the
		// form as the default: maxWebPages=-5 shows 100.
		if (maxWebPages <= 0)
			maxWebPages = 100;
		if (timeout <= 0)
			timeout = 30;
		response.println("<FORM ACTION=\"" + SELF + "\" METHOD=POST>");
		response.println("<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"startScan\">");
		response.println("<TABLE BORDER=0 CELLPADDING=2 CELLSPACING=1>");
		response.println("<TR BGCOLOR=\"#EEEEEE\"><TD NOWRAP>&nbsp;Starting Web Page:&nbsp;</TD><TD NOWRAP><INPUT TYPE=TEXT NAME=\"startingWebPage\" VALUE=\"" + Lib.toHtmlText(startingWebPage.length() == 0 ? "http://" : startingWebPage) + "\" SIZE=70 MAXLENGTH=2048></TD></TR>");
		response.println("<TR BGCOLOR=\"#EEEEEE\"><TD NOWRAP>&nbsp;Max. Web Pages:&nbsp;</TD><TD NOWRAP><INPUT TYPE=TEXT NAME=\"maxWebPages\" VALUE=\"" + maxWebPages + "\" SIZE=6></TD></TR>");
		response.println("<TR BGCOLOR=\"#EEEEEE\"><TD NOWRAP>&nbsp;Timeout per URL Call:&nbsp;</TD><TD NOWRAP><INPUT TYPE=TEXT NAME=\"timeout\" VALUE=\"" + timeout + "\" SIZE=6> seconds</TD></TR>");
		response.println("<TR BGCOLOR=\"#EEEEEE\"><TD NOWRAP>&nbsp;Annotation:&nbsp;</TD><TD NOWRAP><INPUT TYPE=TEXT NAME=\"annotation\" VALUE=\"" + Lib.toHtmlText(annotation) + "\" SIZE=70 MAXLENGTH=1024></TD></TR>");
		response.println("</TABLE><BR>");
		response.println("<INPUT TYPE=SUBMIT VALUE=\"Start Scan\">");
		response.println("</FORM>");
		response.println("<SPAN class=\"smallFormText\">Only the web pages of the starting page's web server are scanned for links; URLs on other web servers are called, but not scanned.</SPAN>");
		// Any scan left here has ended, since a running scan always takes the progress view.
		if (scan != null)
			response.println("<BR><BR><A HREF=\"javascript:PopupWindowPageScannerResult()\">Display Last Scan Result</A>");
		WebAdminLib.printHtmlFooter(response);
	}
}
