package syteto.webadmininterface;

import org.jfree.chart.JFreeChart;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.utils.PerformanceData;

/**
 * Image: the URL calls over reused (kept-alive) and over new network connections.
 */
public class AnalyseLoadtestResultRecycledConnectionsImageWeblet extends GenericDiagram {

	protected JFreeChart createChart(HttpRequest request, PerformanceData[] results) {
		return percentPie("HTTP Keep-Alive Efficiency", "reused connections", "new connections", resultValue(results[0], KEEP_ALIVE_PERCENT));
	}
}
