/*
 * Plots each selected sample of one transaction of the first result as its transaction time over
 * the elapsed test seconds. The package-visible helpers transaction and samples resolve the
 * transactionId and transactionSampleType parameters. The percentile image and the rate detail
 * image use the same helpers, so all three pick a transaction the same way.
 */
package syteto.webadmininterface;

import org.jfree.chart.JFreeChart;
import org.jfree.data.xy.XYSeries;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.utils.PerformanceData;
import syteto.utils.PerformanceDataUserTransaction;
import syteto.utils.PerformanceDataUserTransactionElement;

/**
 * Image: the times of a user transaction (transactionId) over the test time: of all passed samples
 * (transactionSampleType 1), the fully passed (2) or the defective passed (3) ones.
 */
public class AnalyseLoadtestResultTransactionTimeImageWeblet extends GenericDiagram {

	/**
	 * Looks the transaction up by the numeric transactionId in the result's user transaction map.
	 */
	static PerformanceDataUserTransaction transaction(HttpRequest request, PerformanceData performanceData) {
		return performanceData.getUserTransactionMap().getTransaction(request.getParameterAsLong("transactionId"));
	}

	static PerformanceDataUserTransactionElement[] samples(HttpRequest request, PerformanceData performanceData) {
		PerformanceDataUserTransaction transaction = transaction(request, performanceData);
		// Type 2 selects the fully passed samples and type 3 the defective passed ones. Any other
		// value, 1 included, falls through to all passed samples.
		switch (request.getParameterAsInt("transactionSampleType")) {
			case 2: return transaction.getFullyPassedSamples();
			case 3: return transaction.getDefectivePassedSamples();
		}
		return transaction.getPassedSamples();
	}

	protected JFreeChart createChart(HttpRequest request, PerformanceData[] results) throws Exception {
		PerformanceDataUserTransactionElement[] samples = samples(request, results[0]);
		// The series sorts by x and allows duplicate x values, so samples that fall on the same
		// elapsed time all stay as separate points.
		XYSeries series = new XYSeries("transaction time [ms]", true, true);
		for (int i = 0; i < samples.length; i++) {
			series.add(seconds(results[0], samples[i].getTimeStamp()), samples[i].getTransactionTime());
		}
		return xyChart(true, transaction(request, results[0]).getTransactionName(), "elapsed time [s]", "transaction time [ms]", series);
	}
}
