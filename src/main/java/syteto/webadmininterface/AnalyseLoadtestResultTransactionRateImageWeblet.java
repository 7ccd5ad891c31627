/*
 * Plots one value of a named transaction against the concurrent users, with one point per load
 * test result. The name comes from the Base64-encoded transactionNameB64 parameter. A subclass
 * changes the y value by overriding value and the axis title by setting label, as the transaction
 * time image does.
 */
package syteto.webadmininterface;

import org.jfree.chart.JFreeChart;
import org.jfree.data.xy.XYSeries;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.utils.Base64Decoder;
import syteto.utils.PerformanceData;
import syteto.utils.PerformanceDataUserTransaction;

/**
 * Image: load curve of the rate of a user transaction (transactionNameB64); results without the
 * transaction are left out.
 */
public class AnalyseLoadtestResultTransactionRateImageWeblet extends GenericDiagram {

	/**
	 * Used both as the series name and as the y-axis title; a subclass sets it in its constructor,
	 * before createChart reads it.
	 */
	protected String label = "transactions per second";

	protected double value(PerformanceData performanceData, PerformanceDataUserTransaction transaction) {
		// The rate is averaged over the whole test duration of that same result.
		return transaction.getAverageTransactionRate(performanceData.getTestDurationMillis());
	}

	protected JFreeChart createChart(HttpRequest request, PerformanceData[] results) throws Exception {
		String name = Base64Decoder.decodeForCGI(request.getParameter("transactionNameB64"));
		XYSeries series = new XYSeries(label);
		for (int r = 0; r < results.length; r++) {
			PerformanceDataUserTransaction transaction = results[r].getUserTransactionMap().getTransactionByName(name);
			// A result without a transaction of that name adds no point, so the curve can have
			// fewer points than there are results.
			if (transaction != null) {
				series.add(results[r].getParallelUsers(), value(results[r], transaction));
			}
		}
		return xyChart(false, name, "concurrent users", label, series);
	}
}
