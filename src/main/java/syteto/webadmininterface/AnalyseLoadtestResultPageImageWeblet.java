package syteto.webadmininterface;

import org.jfree.chart.JFreeChart;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.utils.PerformanceData;

/**
 * Image: load curves of the average response time of 10 pages from startPage (1-based).
 */
public class AnalyseLoadtestResultPageImageWeblet extends GenericDiagram {

	protected JFreeChart createChart(HttpRequest request, PerformanceData[] results) {
		return pageLoadCurves(request, results, "Average Response Time per Page", false, false);
	}
}
