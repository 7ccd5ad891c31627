package syteto.webadmininterface;

import org.jfree.chart.JFreeChart;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.utils.PerformanceData;

/**
 * Image: load curves of the 90% percentile response time of 10 URLs of a page (startPage, 1-based)
 * from startUrlOffset.
 */
public class AnalyseLoadtestResultUrl90percImageWeblet extends GenericDiagram {

	protected JFreeChart createChart(HttpRequest request, PerformanceData[] results) {
		return pageLoadCurves(request, results, "90% Percentile Response Time per URL", true, true);
	}
}
