package syteto.execagent;

import syteto.utils.PerformanceDataRecord;

/** one data record (page break or URL call) of a running job, as PrxJob writes it in XML */
public class JobRealTimePerformanceDataRecord {

	private int dataType;
	private String infoText;
	private long passedCount;
	private long failedCount;
	private long averageTime;
	private long maxTime;
	private long minTime;

	public JobRealTimePerformanceDataRecord(PerformanceDataRecord record) {
		dataType = record.getDataType();
		infoText = record.getInfoText();
		passedCount = record.getPassedCount();
		failedCount = record.getFailedCount();
		averageTime = record.getAverageTime();
		maxTime = record.getMaxTime();
		minTime = record.getMinTime();
	}
}
