/*
 * Builds the Test Result Comparison page for the results named by the key_N parameters, fetched
 * through getPerformanceDataFromCache of AnalyseLoadtestResultDiagramWeblet. The HTML header and
 * title come first, then a figures table with one row per label and one column per result, then
 * the per-error-type table of displaySessionFailures, then the footer.
 */
package syteto.webadmininterface;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.utils.HttpTestURL;
import syteto.utils.Lib;
import syteto.utils.PerformanceData;

import java.io.IOException;

/**
 * Test Result Comparison: the main figures of the selected results (key_N) side by side, and the
 * failures of each result per error type (also shown by the load curves' "Errors" view).
 */
public class AnalyseLoadtestResultDiffDiagramWeblet implements HttpdWebletInterface {

	public void execute(HttpRequest request, HttpResponse response, HttpdProperties properties) throws Exception {
		PerformanceData[] datas = new AnalyseLoadtestResultDiagramWeblet().getPerformanceDataFromCache(request);
		WebAdminLib.printWebletHtmlHeader(request, response, "Analyse Load Tests - Test Result Comparison");
		response.println(WebAdminLib.formatLogoAndTitle("Analyse Load Tests - Test Result Comparison") + "<HR SIZE=1>");
		response.println("<TABLE BORDER=0 CELLPADDING=2 CELLSPACING=1>");
		// The labels and the values built below must stay in the same order and count: values[row]
		// picks the cell by the label's row, so a label without a matching value throws
		// ArrayIndexOutOfBoundsException.
		String[] labels = { "Load Test", "Concurrent Users", "Test Duration [s]", "Passed Loops", "Failed Loops", "Session Time per Loop [s]", "Web Transaction Rate [1/s]", "Session Failure Rate [%]", "URL Error Rate [%]" };
		for (int row = 0; row < labels.length; row++) {
			response.print("<TR BGCOLOR=\"#EEEEEE\"><TD NOWRAP><B>" + labels[row] + "</B></TD>");
			for (int i = 0; i < datas.length; i++) {
				PerformanceData d = datas[i];
				// All nine values are rebuilt for every cell, though only values[row] is printed.
				// The duration is rounded to whole seconds, e.g. 90499 ms gives 90.499 and then
				// 90; the session time is divided by 1000f to turn ms into seconds.
				String[] values = { Lib.toHtmlText(d.getInfoText()), "" + d.getParallelUsers(), "" + Math.round(d.getTestDurationMillis() / 1000.0), "" + d.getPassedLoops(), "" + d.getFailedLoops(),
					Lib.formatFloat(d.getSessionTime() / 1000f), Lib.formatFloat(d.getWebTransactionRate()), Lib.formatFloat(d.getSessionErrorRate()), Lib.formatFloat(d.getUrlErrorRate()) };
				response.print("<TD NOWRAP ALIGN=RIGHT>" + values[row] + "</TD>");
			}
			response.println("</TR>");
		}
		response.println("</TABLE><BR>");
		displaySessionFailures(request, response, datas);
		WebAdminLib.printHtmlFooter(response);
	}

	/** the failed URL calls of each result per error type, with the session failure rate */
	public static void displaySessionFailures(HttpRequest request, HttpResponse response, PerformanceData[] datas) throws IOException {
		response.println("<TABLE BORDER=0 CELLPADDING=2 CELLSPACING=1>");
		response.print("<TR BGCOLOR=\"#BBBBBB\"><TD NOWRAP><B>Error Type</B></TD>");
		for (int i = 0; i < datas.length; i++) {
			// Columns are headed only by the user count, so two results run with the same number
			// of users get the same heading.
			response.print("<TD NOWRAP ALIGN=RIGHT><B>" + datas[i].getParallelUsers() + " Users</B></TD>");
		}
		response.println("</TR>");
		// Steps through every integer from the DNS resolution type up to the inline-script abort
		// type, so all error types must lie in that contiguous range.
		for (int type = HttpTestURL.STATUS_TYPE_DNS_RESOLUTION_FAILED; type <= HttpTestURL.STATUS_TYPE_ABORTED_BY_INLINE_SCRIPT; type++) {
			// Each row is buffered first because whether it is printed is known only after all
			// results are counted.
			String row = "";
			boolean any = false;
			for (int i = 0; i < datas.length; i++) {
				int count = GenericDiagram.failureCount(datas[i], type);
				any = any || count > 0;
				row += "<TD NOWRAP ALIGN=RIGHT>" + count + "</TD>";
			}
			// A type with zero failures in every result is left out; a printed row always has one
			// cell per result, so the columns stay aligned with the header.
			if (any) {
				response.println("<TR BGCOLOR=\"#EEEEEE\"><TD NOWRAP>" + Lib.toHtmlText(HttpTestURL.statusTypeToString(type)) + "</TD>" + row + "</TR>");
			}
		}
		response.print("<TR BGCOLOR=\"#EEEEEE\"><TD NOWRAP><B>Session Failure Rate</B></TD>");
		for (int i = 0; i < datas.length; i++) {
			response.print("<TD NOWRAP ALIGN=RIGHT><B>" + Lib.formatFloat(datas[i].getSessionErrorRate()) + " %</B></TD>");
		}
		response.println("</TR></TABLE>");
	}
}
