/*
 * Charts the percentiles of one user transaction's sample times, using only the first result. The
 * transaction and the sample type come from the shared helpers of the transaction time image. Each
 * sample time is added to a Percentile, and percentileChart draws it under a title that holds the
 * transaction name.
 */
package syteto.webadmininterface;

import org.jfree.chart.JFreeChart;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.utils.PerformanceData;
import syteto.utils.Percentile;
import syteto.utils.PerformanceDataUserTransactionElement;

/**
 * Image: the percentiles of the times of a user transaction (transactionId, transactionSampleType).
 */
public class AnalyseLoadtestResultTransactionPercentileImageWeblet extends GenericDiagram {

	protected JFreeChart createChart(HttpRequest request, PerformanceData[] results) throws Exception {
		PerformanceDataUserTransactionElement[] samples = AnalyseLoadtestResultTransactionTimeImageWeblet.samples(request, results[0]);
		Percentile percentile = new Percentile();
		for (int i = 0; i < samples.length; i++) {
			percentile.add((int) samples[i].getTransactionTime());
		}
		return percentileChart("Percentiles: " + AnalyseLoadtestResultTransactionTimeImageWeblet.transaction(request, results[0]).getTransactionName(), percentile);
	}
}
