package syteto.webadmininterface;

import org.jfree.chart.JFreeChart;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.utils.PerformanceData;

/**
 * Image: the failure rate over the test time: of all URL calls (errorTypesDiagramType 1) or of the
 * sessions (2).
 */
public class AnalyseLoadtestResultErrorTypesDiagramImageWeblet extends GenericDiagram {

	protected JFreeChart createChart(HttpRequest request, PerformanceData[] results) throws Exception {
		if (request.getParameterAsInt("errorTypesDiagramType") == 2) {
			return timeChart("Session Failures", "session failures [%]", results, new int[] { SESSION_FAILURE_PERCENT }, new String[] { "session failures [%]" });
		}
		return timeChart("Failed URL Calls", "URL failures [%]", results, new int[] { URL_FAILURE_PERCENT }, new String[] { "URL failures [%]" });
	}
}
