package syteto.webadmininterface;

import syteto.utils.PerformanceData;
import syteto.utils.PerformanceDataUserTransaction;

/**
 * Image: load curve of the average time of the fully passed samples of a user transaction
 * (transactionNameB64).
 */
public class AnalyseLoadtestResultTransactionImageWeblet extends AnalyseLoadtestResultTransactionRateImageWeblet {

	public AnalyseLoadtestResultTransactionImageWeblet() {
		label = "transaction time [ms]";
	}

	protected double value(PerformanceData performanceData, PerformanceDataUserTransaction transaction) {
		return transaction.getAverageFullyPassedTransactionTime();
	}
}
