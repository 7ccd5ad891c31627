/*
 * Counts the passed samples of one transaction of the first result into buckets as wide as the
 * test's sampling interval. Each bucket's count is then plotted as a per-second rate at the
 * bucket's end time.
 */
package syteto.webadmininterface;

import org.jfree.chart.JFreeChart;
import org.jfree.data.xy.XYSeries;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.utils.PerformanceData;
import syteto.utils.PerformanceDataUserTransactionElement;

/**
 * Image: the passed samples of a user transaction (transactionId) per second, over intervals of the
 * sampling interval of the test.
 */
public class AnalyseLoadtestResultTransactionRateDetailImageWeblet extends GenericDiagram {

	protected JFreeChart createChart(HttpRequest request, PerformanceData[] results) throws Exception {
		PerformanceDataUserTransactionElement[] samples = AnalyseLoadtestResultTransactionTimeImageWeblet.transaction(request, results[0]).getPassedSamples();
		// The sampling interval is taken as seconds and clamped to at least 1, so the bucket width
		// in milliseconds is never 0 and the divisions below cannot fail.
		long interval = Math.max(1, results[0].getSamplingInterval()) * 1000L;
		// One extra bucket holds the remainder: a 125000 ms test with a 10 s interval gets 125000
		// / 10000 + 1 = 13 buckets.
		int[] counts = new int[(int) (results[0].getTestDurationMillis() / interval) + 1];
		for (int i = 0; i < samples.length; i++) {
			// Samples stamped before the start date go to bucket 0, and samples past the last
			// bucket are folded into it, so the index always stays inside the array.
			counts[(int) Math.min(counts.length - 1, Math.max(0, samples[i].getTimeStamp() - results[0].getStartDate()) / interval)]++;
		}
		XYSeries series = new XYSeries("transactions per second");
		for (int i = 0; i < counts.length; i++) {
			// Each point sits at its bucket's end: 25 samples in the second 10000 ms bucket plot
			// as 2.5 per second at x = 20 s.
			series.add((i + 1) * interval / 1000.0, counts[i] * 1000.0 / interval);
		}
		return xyChart(false, AnalyseLoadtestResultTransactionTimeImageWeblet.transaction(request, results[0]).getTransactionName(), "elapsed time [s]", "transactions per second", series);
	}
}
