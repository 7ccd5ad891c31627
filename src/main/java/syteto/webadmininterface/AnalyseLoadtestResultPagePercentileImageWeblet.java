package syteto.webadmininterface;

import org.jfree.chart.JFreeChart;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.utils.PerformanceData;
import syteto.utils.PerformanceDataRecord;

/**
 * Image: the percentiles of the response time of a page or URL (urlTargetIndex).
 */
public class AnalyseLoadtestResultPagePercentileImageWeblet extends GenericDiagram {

	protected JFreeChart createChart(HttpRequest request, PerformanceData[] results) throws Exception {
		PerformanceDataRecord record = results[0].getPerformanceDataRecord(request.getParameterAsInt("urlTargetIndex"));
		return percentileChart("Percentiles: " + record.getInfoText(), record.getPercentile());
	}
}
