/*
 * Copies a snapshot of a job's figures from the agent description and its performance data into
 * plain fields in one constructor call, so each instance holds fixed values. The performance
 * records are wrapped one by one into JobRealTimePerformanceDataRecord objects.
 */
package syteto.execagent;

import java.util.Vector;

import syteto.utils.PerformanceDataRecord;

/** the live data of a running job as PrxJob writes it in XML (through XStream, so its fields are the XML elements) */
public class JobRealTimeData {

	private String execAgentName;
	private String execAgentHost;
	private int execAgentPort;
	private String productVersion;
	private String timeZone;
	private int jobId;
	private long timeStamp;
	private String infoText;
	private long testStartDate;
	private long testDurationMillis;
	private int plannedTestDuration;
	private boolean nearEndOfTest;
	private boolean suspended;
	private int activeUsers;
	private long passedLoops;
	private long failedLoops;
	private long passedUrlCalls;
	private long failedUrlCalls;
	private float averageWebTransactionRate;
	private float totalNetworkThroughput;
	/**
	 * Stays null when no records are passed. Otherwise it holds one wrapper per record, in input
	 * order.
	 */
	private Vector<JobRealTimePerformanceDataRecord> dataRecords = null;

	public JobRealTimeData(ExecAgentConnectDataItem execAgent, String productVersion, String timeZone, int jobId, ExecAgentPerformanceData data, PerformanceDataRecord[] records) {
		execAgentName = execAgent.getDescription();
		execAgentHost = execAgent.getAgentHost();
		execAgentPort = execAgent.getAgentPort();
		this.productVersion = productVersion;
		this.timeZone = timeZone;
		this.jobId = jobId;
		timeStamp = data.getTimeStamp();
		infoText = data.getInfoText();
		testStartDate = data.getTestStartDate();
		testDurationMillis = data.getTestDurationMillis();
		plannedTestDuration = data.getPlannedTestDuration();
		nearEndOfTest = data.isNearEndOfTest();
		suspended = data.isSuspended();
		// The active user count is taken from the data's active thread count.
		activeUsers = data.getActiveThreads();
		passedLoops = data.getPassedLoops();
		failedLoops = data.getFailedLoops();
		passedUrlCalls = data.getPassedUrlCalls();
		failedUrlCalls = data.getFailedUrlCallsHandleAsError();
		averageWebTransactionRate = data.getAverageWebTransactionRate();
		totalNetworkThroughput = data.getTotalNetworkThroughput();
		// A null array leaves dataRecords null, while an empty array gives an empty Vector.
		if (records != null) {
			dataRecords = new Vector<JobRealTimePerformanceDataRecord>();
			for (PerformanceDataRecord record : records) dataRecords.add(new JobRealTimePerformanceDataRecord(record));
		}
	}
}
