/*
 * Draws a bar chart of per-page response times from the first entry of results, showing at most 20
 * pages from startPage onward. The diagram type picks either the page's 90th percentile or its
 * average page time.
 */
package syteto.webadmininterface;

import org.jfree.chart.JFreeChart;
import org.jfree.data.category.DefaultCategoryDataset;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.utils.PerformanceData;
import syteto.utils.PerformanceDataRecord;

/**
 * Image: the response time of each page (20 pages from startPage, the 0-based page index), as average
 * (sessionTimePerPageDiagramType 1) or 90% percentile (2).
 */
public class SessionTimePerPageBarChartImageWeblet extends GenericDiagram {

	protected JFreeChart createChart(HttpRequest request, PerformanceData[] results) throws Exception {
		int[] pageBreakIndexes = results[0].getPageBreakIndexes();
		// A negative or missing-as-negative startPage is clamped to 0, so the chart always starts
		// at a valid page.
		int startPage = Math.max(0, request.getParameterAsInt("startPage"));
		boolean percentile = request.getParameterAsInt("sessionTimePerPageDiagramType") == 2;
		DefaultCategoryDataset dataset = new DefaultCategoryDataset();
		// Stops at 20 bars or at the last page break, whichever comes first; e.g. startPage 35
		// with 40 pages gives the five bars #36 to #40.
		for (int n = startPage; n < pageBreakIndexes.length && n < startPage + 20; n++) {
			PerformanceDataRecord page = results[0].getPerformanceDataRecord(pageBreakIndexes[n]);
			// The percentile comes from the page's record, and the average from getPageTime at the
			// same page break index.
			long time = percentile ? page.getPercentile().getPercent(90) : results[0].getPageTime(pageBreakIndexes[n]);
			// Negative times are drawn as 0, and dividing by 1000.0 gives the seconds named on the
			// axis, e.g. 1234 becomes 1.234; labels are 1-based.
			dataset.addValue(Math.max(0, time) / 1000.0, "response time [s]", "#" + (n + 1));
		}
		return barChart(percentile ? "90% Percentile Response Time per Page" : "Average Response Time per Page", "page", "response time [s]", dataset);
	}
}
