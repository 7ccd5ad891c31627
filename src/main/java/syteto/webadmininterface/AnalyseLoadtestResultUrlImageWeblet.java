package syteto.webadmininterface;

import org.jfree.chart.JFreeChart;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.utils.PerformanceData;

/**
 * Image: load curves of the average response time of 10 URLs of a page (startPage, 1-based) from
 * startUrlOffset.
 */
public class AnalyseLoadtestResultUrlImageWeblet extends GenericDiagram {

	protected JFreeChart createChart(HttpRequest request, PerformanceData[] results) {
		return pageLoadCurves(request, results, "Average Response Time per URL", true, false);
	}
}
