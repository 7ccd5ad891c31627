/*
 * Draws one bar per URL index of the first result. The value is either the average response time
 * or the 90% percentile, as chosen by responseTimePerUrlDiagramType, and the chart title follows
 * the same choice.
 */
package syteto.webadmininterface;

import org.jfree.chart.JFreeChart;
import org.jfree.data.category.DefaultCategoryDataset;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.utils.PerformanceData;
import syteto.utils.PerformanceDataRecord;

/**
 * Image: the response time of each URL, as average (responseTimePerUrlDiagramType 1) or 90% percentile (2).
 */
public class AnalyseLoadtestResultResponseTimePerUrlImageWeblet extends GenericDiagram {

	protected JFreeChart createChart(HttpRequest request, PerformanceData[] results) throws Exception {
		int[] urls = urlIndexes(results[0]);
		// Only the value 2 selects the percentile; any other value, or none, gives the average.
		boolean percentile = request.getParameterAsInt("responseTimePerUrlDiagramType") == 2;
		DefaultCategoryDataset dataset = new DefaultCategoryDataset();
		for (int i = 0; i < urls.length; i++) {
			PerformanceDataRecord record = results[0].getPerformanceDataRecord(urls[i]);
			long time = percentile ? record.getPercentile().getPercent(90) : record.getAverageTime();
			// A negative time is drawn as 0, so no bar falls below the axis; for example -1
			// becomes 0.
			dataset.addValue(Math.max(0, time), "response time [ms]", "" + urls[i]);
		}
		return barChart(percentile ? "90% Percentile Response Time per URL" : "Average Response Time per URL", "URL", "response time [ms]", dataset);
	}
}
