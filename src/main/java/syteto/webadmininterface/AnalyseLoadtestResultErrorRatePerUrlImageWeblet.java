/*
 * Draws one bar per URL index returned by urls, each the failurePercent of that URL alone. urls
 * and title are hooks: here all URL indexes and a fixed title, while the single-page subclass
 * overrides both.
 */
package syteto.webadmininterface;

import org.jfree.chart.JFreeChart;
import org.jfree.data.category.DefaultCategoryDataset;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.utils.PerformanceData;

/**
 * Image: the failure rate of each URL.
 */
public class AnalyseLoadtestResultErrorRatePerUrlImageWeblet extends GenericDiagram {

	protected int[] urls(HttpRequest request, PerformanceData performanceData) {
		return urlIndexes(performanceData);
	}

	protected String title(HttpRequest request, PerformanceData performanceData) {
		return "Error Rate per URL";
	}

	protected JFreeChart createChart(HttpRequest request, PerformanceData[] results) throws Exception {
		int[] urls = urls(request, results[0]);
		DefaultCategoryDataset dataset = new DefaultCategoryDataset();
		for (int i = 0; i < urls.length; i++) {
			// The category key is the URL index as text; DefaultCategoryDataset replaces a value
			// under an existing key, so a URL index listed twice keeps one bar.
			dataset.addValue(failurePercent(results[0], new int[] { urls[i] }), "failed calls [%]", "" + urls[i]);
		}
		return barChart(title(request, results[0]), "URL", "failed calls [%]", dataset);
	}
}
