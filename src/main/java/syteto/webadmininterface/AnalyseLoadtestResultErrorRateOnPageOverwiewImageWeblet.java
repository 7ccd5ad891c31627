/*
 * Narrows the per-URL error chart of its parent to one page by overriding the urls and title hooks
 * that the parent's createChart calls.
 */
package syteto.webadmininterface;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.utils.PerformanceData;

/**
 * Image: the failure rate of each URL of a page (pageNumber, 1-based).
 */
public class AnalyseLoadtestResultErrorRateOnPageOverwiewImageWeblet extends AnalyseLoadtestResultErrorRatePerUrlImageWeblet {

	private int pageBreakIndex(HttpRequest request, PerformanceData performanceData) {
		// pageNumber is 1-based: page 1 reads element 0 of getPageBreakIndexes; 0 or a number
		// above the page count throws ArrayIndexOutOfBoundsException.
		return performanceData.getPageBreakIndexes()[request.getParameterAsInt("pageNumber") - 1];
	}

	protected int[] urls(HttpRequest request, PerformanceData performanceData) {
		return performanceData.getValidUrlIndexesOfPage(pageBreakIndex(request, performanceData));
	}

	protected String title(HttpRequest request, PerformanceData performanceData) {
		// The chart is titled with the info text of the record at the page break.
		return performanceData.getPerformanceDataRecord(pageBreakIndex(request, performanceData)).getInfoText();
	}
}
