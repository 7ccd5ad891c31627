package syteto.webadmininterface;

import org.jfree.chart.JFreeChart;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.utils.PerformanceData;

/**
 * Image: load curves of the 90% percentile response time of 10 pages from startPage (1-based).
 */
public class AnalyseLoadtestResultPage90percImageWeblet extends GenericDiagram {

	protected JFreeChart createChart(HttpRequest request, PerformanceData[] results) {
		return pageLoadCurves(request, results, "90% Percentile Response Time per Page", false, true);
	}
}
