package syteto.webadmininterface;

import org.jfree.chart.JFreeChart;
import org.jfree.data.xy.XYSeries;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.utils.PerformanceData;

/**
 * Image: the Java garbage collection time rate of the load generator; the snapshots of a result
 * hold no such values, so the chart stays empty.
 */
public class AnalyseLoadtestResultGCTimeRateImageWeblet extends GenericDiagram {

	protected JFreeChart createChart(HttpRequest request, PerformanceData[] results) throws Exception {
		return xyChart(false, "Java GC Time Rate [no data]", "elapsed time [s]", "GC time [%]", new XYSeries[0]);
	}
}
