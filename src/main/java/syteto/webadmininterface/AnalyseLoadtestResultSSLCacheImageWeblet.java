package syteto.webadmininterface;

import org.jfree.chart.JFreeChart;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.utils.PerformanceData;

/**
 * Image: the SSL handshakes that reused a cached SSL session and those that made a new one.
 */
public class AnalyseLoadtestResultSSLCacheImageWeblet extends GenericDiagram {

	protected JFreeChart createChart(HttpRequest request, PerformanceData[] results) {
		return percentPie("SSL Cache Efficiency", "reused SSL sessions", "new SSL sessions", resultValue(results[0], SSL_CACHE_PERCENT));
	}
}
