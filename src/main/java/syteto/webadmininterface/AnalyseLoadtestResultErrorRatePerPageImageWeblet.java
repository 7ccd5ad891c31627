/*
 * Draws one bar per page of the first result, the value being failurePercent over the valid URL
 * indexes of that page.
 */
package syteto.webadmininterface;

import org.jfree.chart.JFreeChart;
import org.jfree.data.category.DefaultCategoryDataset;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.utils.PerformanceData;

/**
 * Image: the failure rate of the URL calls of each page.
 */
public class AnalyseLoadtestResultErrorRatePerPageImageWeblet extends GenericDiagram {

	protected JFreeChart createChart(HttpRequest request, PerformanceData[] results) throws Exception {
		int[] pageBreakIndexes = results[0].getPageBreakIndexes();
		DefaultCategoryDataset dataset = new DefaultCategoryDataset();
		// Without page breaks the dataset stays empty and the chart has no bars.
		for (int n = 0; n < pageBreakIndexes.length; n++) {
			// The category is n + 1, so the page at pageBreakIndexes[0] is shown as "#1", matching
			// the 1-based pageNumber of the single-page chart.
			dataset.addValue(failurePercent(results[0], results[0].getValidUrlIndexesOfPage(pageBreakIndexes[n])), "failed calls [%]", "#" + (n + 1));
		}
		return barChart("Error Rate per Page", "page", "failed calls [%]", dataset);
	}
}
