package syteto.webadmininterface;

import java.util.Arrays;
import java.util.Comparator;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.utils.Lib;

/**
 * The content frame of the page scanner result (PopupPageScannerResultWeblet): the scan result
 * per web page, the broken links, or the largest / slowest web pages (?action=...).
 */
public class PopupPageScannerResultIframeWeblet implements HttpdWebletInterface {

	public void execute(HttpRequest httpReq, HttpResponse httpRsp, HttpdProperties props) throws Exception {
		String action = httpReq.getParameterString("action");
		WebAdminLib.printIframeHtmlHeader(httpReq, httpRsp);
		if (WebAdmin.pageScannerThread == null || !WebAdmin.pageScannerThread.getHtmlPageScannerProcessor().scanTerminated()) {
			httpRsp.println("<B>[no scan result data]</B>");
		}
		else if (action.equalsIgnoreCase("showScanDetails")) {
			new PageScannerResultDetails(WebAdmin.pageScannerThread, httpRsp).display();
		}
		else if (action.equalsIgnoreCase("showBrokenLinks")) {
			new PageScannerResultDetails(WebAdmin.pageScannerThread, httpRsp).displayBrokenLinks();
		}
		else if (action.equalsIgnoreCase("showLargeWebPages") || action.equalsIgnoreCase("showSlowWebPages")) {
			final boolean bySize = action.equalsIgnoreCase("showLargeWebPages");
			PageScannerWebPageStatisticResult[] results = new PageScannerResultDetails(WebAdmin.pageScannerThread, httpRsp).getWebPageStatistic();
			Arrays.sort(results, new Comparator<PageScannerWebPageStatisticResult>() {
				public int compare(PageScannerWebPageStatisticResult a, PageScannerWebPageStatisticResult b) {
					return bySize ? Long.compare(b.getTotalSize(), a.getTotalSize()) : Long.compare(b.getTotalTime(), a.getTotalTime());
				}
			});
			httpRsp.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=0 class=\"blackBorderTable\">");
			httpRsp.println("<TR BGCOLOR=\"#CCCCCC\"><TD class=\"blackBorderBlack2\"><B>&nbsp;Page&nbsp;</B></TD><TD class=\"blackBorderBlack2\"><B>&nbsp;Time&nbsp;</B></TD><TD class=\"blackBorderBlack2\"><B>&nbsp;Size&nbsp;</B></TD><TD class=\"blackBorderBlack2\"><B>&nbsp;URL&nbsp;</B></TD></TR>");
			for (PageScannerWebPageStatisticResult r : results)
				httpRsp.println("<TR BGCOLOR=\"#EEEEEE\"><TD class=\"blackBorderBlack2\" ALIGN=RIGHT>&nbsp;#" + r.getPageNr() + "&nbsp;</TD><TD class=\"blackBorderBlack2\" ALIGN=RIGHT>&nbsp;" + Lib.formatLong(r.getTotalTime()) + "&nbsp;ms&nbsp;</TD><TD class=\"blackBorderBlack2\" ALIGN=RIGHT>&nbsp;" + Lib.formatLong(r.getTotalSize()) + "&nbsp;bytes&nbsp;</TD><TD class=\"blackBorderBlack2\">&nbsp;" + Lib.toHtmlText(r.getElement().getAbsoluteUrl()) + "&nbsp;</TD></TR>");
			httpRsp.println("</TABLE>");
		}
		else {
			httpRsp.println("<B>[not available]</B>");
		}
		WebAdminLib.printHtmlFooter(httpRsp);
	}
}
