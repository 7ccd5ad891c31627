package syteto.execagent;

import syteto.proxysniffer.ObjectTransfer;
import syteto.utils.HttpLoadTestUserContext;
import syteto.utils.HttpLoadTestUserContextTable;
import syteto.utils.PerformanceData;
import syteto.utils.PerformanceDataRealTimeComment;
import syteto.utils.PerformanceDataRecord;
import syteto.utils.ThreadStepInterface;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A snapshot of the live statistics of a running load test job, taken by its remote agent and
 * sent to the exec agent and the GUI. Times in milliseconds, -1 = unknown; an empty object has
 * no valid time stamp.
 */
public class ExecAgentPerformanceData {

	private long timeStamp = -1;
	private String infoText = "";
	private long testStartDate = -1;
	private long testEndDate = -1;
	private int plannedTestDuration = -1;
	private int plannedLoopsPerUser = 0;
	private int parallelUsers = 0;
	private int samplingInterval = 0;
	private int percentilePageSamplingRate = 0;
	private int percentileUrlSamplingRate = 0;
	private boolean nearEndOfTest = false;
	private boolean suspended = false;
	private int activeThreads = 0;
	private int outstandingRequests = 0;
	private long passedLoops = 0;
	private long failedLoops = 0;
	private long passedUrlCalls = 0;
	private long failedUrlCallsHandleAsError = 0;
	private long failedUrlCallsIgnoreError = 0;
	private long totalSize = 0;
	private float totalNetworkThroughput = 0f;          // kilobits per second
	private float averageWebTransactionRate = 0f;       // URL calls per second
	private float recycledNetworkConnectionRate = 0f;   // percent of reused connections
	private long userThinkTime = -1;
	private long actualSessionTime = -1;
	private long actualDNSResolveTime = -1;
	private float dnsResolveRate = -1f;
	private long actualNetworkEstablishTime = -1;
	private long averageNetworkEstablishTime = -1;
	private long actualSSLHandshakeTime = -1;
	private String webAdminPmaTemplateFileName = "";
	private PerformanceDataRealTimeComment[] realTimeComments = new PerformanceDataRealTimeComment[0];
	private ExecAgentJobJavaMemoryUsage execAgentJobJavaMemoryUsage = null;
	private java.util.ArrayList<ExecAgentTransactionPerformance> transactionList = new java.util.ArrayList<ExecAgentTransactionPerformance>();

	/** an empty object: no data received */
	public ExecAgentPerformanceData() {
	}

	public ExecAgentPerformanceData(PerformanceData performanceData, boolean nearEndOfTest, boolean suspended) {
		this.timeStamp = System.currentTimeMillis();
		this.nearEndOfTest = nearEndOfTest;
		this.suspended = suspended;
		this.infoText = performanceData.getInfoText();
		this.testStartDate = performanceData.getStartDate();
		// the program sets its end date only at its start, its snapshots and its end: while it runs, the test lasts up to now
		this.testEndDate = nearEndOfTest ? performanceData.getEndDate() : this.timeStamp;
		this.plannedTestDuration = performanceData.getMaxTestDuration();
		this.plannedLoopsPerUser = performanceData.getLoopsPerUser();
		this.parallelUsers = performanceData.getParallelUsers();
		this.samplingInterval = performanceData.getSamplingInterval();
		this.percentilePageSamplingRate = performanceData.getPercentilePageSamplingRate();
		this.percentileUrlSamplingRate = performanceData.getPercentileUrlSamplingRate();
		this.passedLoops = performanceData.getPassedLoops();
		this.failedLoops = performanceData.getFailedLoops();
		this.passedUrlCalls = performanceData.getTotalPassedUrlCalls();
		this.totalSize = performanceData.getTotalSize();
		if (getTestDurationMillis() > 0)
			this.averageWebTransactionRate = this.passedUrlCalls * 1000f / getTestDurationMillis();
		this.recycledNetworkConnectionRate = performanceData.getKeepAliveEfficiency();
		this.actualSessionTime = performanceData.getSessionTime();
		this.actualDNSResolveTime = performanceData.getActual(0);
		this.actualNetworkEstablishTime = performanceData.getActual(1);
		this.averageNetworkEstablishTime = performanceData.getAverageNetworkEstablishTime();
		this.actualSSLHandshakeTime = performanceData.getActual(2);
		this.realTimeComments = performanceData.getRealTimeComments();
		long elapsed = this.timeStamp - this.testStartDate;
		if ((this.testStartDate > 0) && (elapsed > 0))
			this.totalNetworkThroughput = performanceData.getTotalExchangedBytes() * 8f / (float) elapsed;
		long thinkTimeSum = 0;
		int thinkTimeCount = 0;
		PerformanceDataRecord[] records = performanceData.getPerformanceDataRecord();
		for (int i = 0; i < records.length; i++) {
			if (records[i].getDataType() == PerformanceDataRecord.TYPE_PAGE_BREAK) {
				thinkTimeSum += Math.max(0, records[i].getAveragePageBreakDelay());
				thinkTimeCount++;
				continue;
			}
			if (records[i].getFailureActionType() == 2)
				failedUrlCallsHandleAsError += records[i].getFailedCount();
			else
				failedUrlCallsIgnoreError += records[i].getFailedCount();
			if (records[i].getDNSResolveRate() >= 0)
				dnsResolveRate = Math.max(0f, dnsResolveRate) + records[i].getDNSResolveRate();
		}
		// the user transactions: average rate over the test so far and the duration of the latest passed sample
		syteto.utils.PerformanceDataUserTransaction[] transactions = performanceData.getUserTransactionMap().getAllTransactions();
		syteto.utils.PerformanceDataUserTransaction.sortByTransactionName(transactions);
		for (int i = 0; i < transactions.length; i++) {
			syteto.utils.PerformanceDataUserTransactionElement[] passed = transactions[i].getPassedSamples();
			transactionList.add(new ExecAgentTransactionPerformance(transactions[i].getTransactionName(), transactions[i].getAverageTransactionRate(this.testStartDate > 0 ? elapsed : 0),
					passed.length == 0 ? -1 : passed[passed.length - 1].getTransactionTime()));
		}
		if (thinkTimeCount > 0)
			this.userThinkTime = thinkTimeSum / thinkTimeCount;
	}

	/** old logic: the users as array of load test threads */
	public ExecAgentPerformanceData(PerformanceData performanceData, Object[] loadThreads, boolean nearEndOfTest) {
		this(performanceData, nearEndOfTest, false);
		for (int i = 0; i < loadThreads.length; i++)
			countUser(performanceData, loadThreads[i]);
	}

	public ExecAgentPerformanceData(PerformanceData performanceData, HttpLoadTestUserContextTable userContextTable, boolean nearEndOfTest, boolean suspended) {
		this(performanceData, nearEndOfTest, suspended);
		try {
			userContextTable.getReadLock().lock();
			for (HttpLoadTestUserContext userContext : userContextTable.getUserContextList())
				countUser(performanceData, userContext.getLoadTestInstance());
		} finally {
			userContextTable.getReadLock().unlock();
		}
	}

	/** a running user; its request is outstanding if it executes a URL call */
	private void countUser(PerformanceData performanceData, Object user) {
		if (!(user instanceof ThreadStepInterface))
			return;
		activeThreads++;
		PerformanceDataRecord record = performanceData.getPerformanceDataRecord(((ThreadStepInterface) user).getExecutionStep());
		if ((record != null) && (record.getDataType() != PerformanceDataRecord.TYPE_PAGE_BREAK))
			outstandingRequests++;
	}

	public long getTimeStamp() { return timeStamp; }
	public boolean hasValidTimeStamp() { return timeStamp != -1; }
	public void setInvalidTimeStamp() { timeStamp = -1; }
	public String getInfoText() { return infoText; }
	public long getTestStartDate() { return testStartDate; }
	public long getTestEndDate() { return testEndDate; }
	public long getTestDurationMillis() { return ((testStartDate == -1) || (testEndDate < testStartDate)) ? 0 : testEndDate - testStartDate; }
	public int getPlannedTestDuration() { return plannedTestDuration; }
	public int getPlannedLoopsPerUser() { return plannedLoopsPerUser; }
	/** all loops planned: loops per user x users (0 = unlimited) */
	public long getFinalLoops() { return (long) plannedLoopsPerUser * parallelUsers; }
	public int getSamplingInterval() { return samplingInterval; }
	public int getPercentilePageSamplingRate() { return percentilePageSamplingRate; }
	public int getPercentileUrlSamplingRate() { return percentileUrlSamplingRate; }
	public boolean isNearEndOfTest() { return nearEndOfTest; }
	public boolean isSuspended() { return suspended; }
	public int getActiveThreads() { return activeThreads; }
	public int getOutstandingRequests() { return outstandingRequests; }
	public long getPassedLoops() { return passedLoops; }
	public long getFailedLoops() { return failedLoops; }
	public long getPassedUrlCalls() { return passedUrlCalls; }
	public long getFailedUrlCallsHandleAsError() { return failedUrlCallsHandleAsError; }
	public long getFailedUrlCallsIgnoreError() { return failedUrlCallsIgnoreError; }
	public long getTotalSize() { return totalSize; }
	public float getTotalNetworkThroughput() { return totalNetworkThroughput; }
	public float getAverageWebTransactionRate() { return averageWebTransactionRate; }
	public float getRecycledNetworkConnectionRate() { return recycledNetworkConnectionRate; }
	public long getUserThinkTime() { return userThinkTime; }
	public long getActualSessionTime() { return actualSessionTime; }
	public long getActualDNSResolveTime() { return actualDNSResolveTime; }
	public float getDNSResolveRate() { return dnsResolveRate; }
	public long getActualNetworkEstablishTime() { return actualNetworkEstablishTime; }
	public long getAverageNetworkEstablishTime() { return averageNetworkEstablishTime; }
	public long getActualSSLHandshakeTime() { return actualSSLHandshakeTime; }
	public String getWebAdminPmaTemplateFileName() { return webAdminPmaTemplateFileName; }
	public PerformanceDataRealTimeComment[] getRealTimeComments() { return realTimeComments; }
	public java.util.List<ExecAgentTransactionPerformance> getTransactionList() { return transactionList; }
	public ExecAgentJobJavaMemoryUsage getExecAgentJobJavaMemoryUsage() { return execAgentJobJavaMemoryUsage; }
	public void setExecAgentJobJavaMemoryUsage(ExecAgentJobJavaMemoryUsage usage) { execAgentJobJavaMemoryUsage = usage; }

	public void writeObject(DataOutputStream out) throws IOException {
		out.writeLong(timeStamp);
		ObjectTransfer.writeObjectString(out, infoText);
		out.writeLong(testStartDate);
		out.writeLong(testEndDate);
		out.writeInt(plannedTestDuration);
		out.writeInt(plannedLoopsPerUser);
		out.writeInt(parallelUsers);
		out.writeInt(samplingInterval);
		out.writeInt(percentilePageSamplingRate);
		out.writeInt(percentileUrlSamplingRate);
		out.writeBoolean(nearEndOfTest);
		out.writeBoolean(suspended);
		out.writeInt(activeThreads);
		out.writeInt(outstandingRequests);
		out.writeLong(passedLoops);
		out.writeLong(failedLoops);
		out.writeLong(passedUrlCalls);
		out.writeLong(failedUrlCallsHandleAsError);
		out.writeLong(failedUrlCallsIgnoreError);
		out.writeLong(totalSize);
		out.writeFloat(totalNetworkThroughput);
		out.writeFloat(averageWebTransactionRate);
		out.writeFloat(recycledNetworkConnectionRate);
		out.writeLong(userThinkTime);
		out.writeLong(actualSessionTime);
		out.writeLong(actualDNSResolveTime);
		out.writeFloat(dnsResolveRate);
		out.writeLong(actualNetworkEstablishTime);
		out.writeLong(averageNetworkEstablishTime);
		out.writeLong(actualSSLHandshakeTime);
		ObjectTransfer.writeObjectString(out, webAdminPmaTemplateFileName);
		out.writeInt(realTimeComments.length);
		for (int i = 0; i < realTimeComments.length; i++)
			realTimeComments[i].writeObject(out);
		out.writeInt(transactionList.size());
		for (ExecAgentTransactionPerformance transaction : transactionList)
			transaction.writeObject(out);
		out.writeBoolean(execAgentJobJavaMemoryUsage != null);
		if (execAgentJobJavaMemoryUsage != null)
			execAgentJobJavaMemoryUsage.writeObject(out);
	}

	public void readObject(DataInputStream in) throws IOException {
		timeStamp = in.readLong();
		infoText = ObjectTransfer.readObjectString(in);
		testStartDate = in.readLong();
		testEndDate = in.readLong();
		plannedTestDuration = in.readInt();
		plannedLoopsPerUser = in.readInt();
		parallelUsers = in.readInt();
		samplingInterval = in.readInt();
		percentilePageSamplingRate = in.readInt();
		percentileUrlSamplingRate = in.readInt();
		nearEndOfTest = in.readBoolean();
		suspended = in.readBoolean();
		activeThreads = in.readInt();
		outstandingRequests = in.readInt();
		passedLoops = in.readLong();
		failedLoops = in.readLong();
		passedUrlCalls = in.readLong();
		failedUrlCallsHandleAsError = in.readLong();
		failedUrlCallsIgnoreError = in.readLong();
		totalSize = in.readLong();
		totalNetworkThroughput = in.readFloat();
		averageWebTransactionRate = in.readFloat();
		recycledNetworkConnectionRate = in.readFloat();
		userThinkTime = in.readLong();
		actualSessionTime = in.readLong();
		actualDNSResolveTime = in.readLong();
		dnsResolveRate = in.readFloat();
		actualNetworkEstablishTime = in.readLong();
		averageNetworkEstablishTime = in.readLong();
		actualSSLHandshakeTime = in.readLong();
		webAdminPmaTemplateFileName = ObjectTransfer.readObjectString(in);
		realTimeComments = new PerformanceDataRealTimeComment[in.readInt()];
		for (int i = 0; i < realTimeComments.length; i++) {
			realTimeComments[i] = new PerformanceDataRealTimeComment();
			realTimeComments[i].readObject(in);
		}
		transactionList = new java.util.ArrayList<ExecAgentTransactionPerformance>();
		for (int i = in.readInt(); i > 0; i--) {
			ExecAgentTransactionPerformance transaction = new ExecAgentTransactionPerformance();
			transaction.readObject(in);
			transactionList.add(transaction);
		}
		execAgentJobJavaMemoryUsage = null;
		if (in.readBoolean()) {
			execAgentJobJavaMemoryUsage = new ExecAgentJobJavaMemoryUsage();
			execAgentJobJavaMemoryUsage.readObject(in);
		}
	}
}
