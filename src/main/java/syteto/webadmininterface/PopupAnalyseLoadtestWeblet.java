/*
 * Shows the Analyse Load Tests page. An optional result file named by loadFileB64 is decoded and
 * loaded into AnalyseLoadtestResultCache, and then every cached result is listed with a checkbox,
 * a details link, its users and its duration. The form sends the checked keys to
 * AnalyseLoadtestResultDiagramWeblet in its own window. A failed load is printed in red, and the
 * list of already cached results is still shown.
 */
package syteto.webadmininterface;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.utils.Base64Decoder;
import syteto.utils.Lib;
import syteto.utils.PerformanceData;

/**
 * Analyse Load Tests: loads the .prxres file that the project navigator passes (loadFileB64, its
 * path in CGI Base64) into the AnalyseLoadtestResultCache and lists all loaded results, each with
 * a link to its details; the checked results open as load curves or as a comparison of their
 * figures.
 */
public class PopupAnalyseLoadtestWeblet implements HttpdWebletInterface {

	public void execute(HttpRequest request, HttpResponse response, HttpdProperties properties) throws Exception {
		WebAdminLib.printWebletHtmlHeader(request, response, "Analyse Load Tests");
		response.println(WebAdminLib.formatLogoAndTitle("Analyse Load Tests") + "<HR SIZE=1>");
		String loadFile = Base64Decoder.decodeForCGI(request.getParameter("loadFileB64"));
		// Only a non-null decoded path triggers a load; otherwise the page just lists what is
		// already cached.
		if (loadFile != null) {
			try {
				AnalyseLoadtestResultCache.load(loadFile);
			} catch (Exception e) {
				response.println("<FONT COLOR=\"red\">Unable to load " + Lib.toHtmlText(loadFile) + ": " + Lib.toHtmlText(String.valueOf(e)) + "</FONT><BR>");
			}
		}
		AnalyseLoadtestResultCacheItem[] items = AnalyseLoadtestResultCache.getCache();
		response.println("<FORM ACTION=\"/syteto/webadmininterface/AnalyseLoadtestResultDiagramWeblet\" METHOD=\"GET\" TARGET=\"AnalyseLoadtestResultDiagram\">");
		response.println("<TABLE BORDER=0 CELLPADDING=2 CELLSPACING=1>");
		response.println("<TR BGCOLOR=\"#BBBBBB\"><TD></TD><TD><B>Result File</B></TD><TD><B>Load Test</B></TD><TD ALIGN=RIGHT><B>Users</B></TD><TD ALIGN=RIGHT><B>Duration</B></TD></TR>");
		for (int i = 0; i < items.length; i++) {
			// The duration is rounded to whole seconds, so 1,499 ms shows as 1 s.
			PerformanceData performanceData = items[i].getPerformanceData();
			String detailsUrl = "/syteto/webadmininterface/PopupAnalyseLoadtestDetailsWeblet?key=" + items[i].getKey();
			// The checkbox names key_0, key_1 and so on follow the cache order, and each value is
			// the cache key that the diagram weblet receives.
			response.println("<TR BGCOLOR=\"#EEEEEE\"><TD><INPUT TYPE=CHECKBOX NAME=\"key_" + i + "\" VALUE=\"" + items[i].getKey() + "\"></TD>"
					+ "<TD><A HREF=\"" + detailsUrl + "\" TARGET=\"AnalyseLoadtestDetails\">" + Lib.toHtmlText(items[i].getShortUploadFilename()) + "</A></TD>"
					+ "<TD>" + Lib.toHtmlText(performanceData.getInfoText()) + "</TD>"
					+ "<TD ALIGN=RIGHT>" + performanceData.getParallelUsers() + "</TD>"
					+ "<TD ALIGN=RIGHT>" + Lib.formatElapsedSeconds(Math.round(performanceData.getTestDurationMillis() / 1000.0f)) + "</TD></TR>");
		}
		response.println("</TABLE>");
		// The submit buttons appear only when at least one result is cached; the comparison button
		// adds suggestFinalDiagramType=2 to the same GET form.
		if (items.length > 0) {
			response.println("<BR><INPUT TYPE=SUBMIT VALUE=\"Load Curves\">");
			response.println("<BUTTON TYPE=SUBMIT NAME=\"suggestFinalDiagramType\" VALUE=\"2\">Test Result Comparison</BUTTON>");
		}
		response.println("</FORM>");
		WebAdminLib.printHtmlFooter(response);
	}
}
