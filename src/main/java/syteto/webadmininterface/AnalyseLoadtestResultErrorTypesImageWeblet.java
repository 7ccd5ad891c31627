/*
 * Counts the failed URL calls of the first result for each error type with failureCount and draws
 * one bar per type that occurred, labelled by the type's text.
 */
package syteto.webadmininterface;

import org.jfree.chart.JFreeChart;
import org.jfree.data.category.DefaultCategoryDataset;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.utils.PerformanceData;
import syteto.utils.HttpTestURL;

/**
 * Image: the number of failed URL calls per error type.
 */
public class AnalyseLoadtestResultErrorTypesImageWeblet extends GenericDiagram {

	protected JFreeChart createChart(HttpRequest request, PerformanceData[] results) throws Exception {
		DefaultCategoryDataset dataset = new DefaultCategoryDataset();
		// Steps through every integer between the DNS resolution type and the inline-script abort
		// type, so the types must form that contiguous range.
		for (int type = HttpTestURL.STATUS_TYPE_DNS_RESOLUTION_FAILED; type <= HttpTestURL.STATUS_TYPE_ABORTED_BY_INLINE_SCRIPT; type++) {
			int count = failureCount(results[0], type);
			// Types without failures are skipped; a result without any failure gives an empty
			// chart.
			if (count > 0) {
				dataset.addValue(count, "failed calls", HttpTestURL.statusTypeToString(type));
			}
		}
		return barChart("Error Types", "error type", "failed calls", dataset);
	}
}
