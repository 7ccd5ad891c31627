/*
 * One summed measurement of a cluster job, kept in JobPerformanceSetTable and drawn by
 * JobPerformanceDataImageWeblet. That weblet places each item on the time axis by its time stamp.
 * It derives URL calls per second from the change in passed URL calls between neighbouring items.
 */
package syteto.jobcontroller;

/**
 * The performance of a cluster job at one point in time, summed over all cluster members.
 */
public class JobPerformanceSetItem {

	/**
	 * Set when the item is created, not passed in, so it marks when the measurement was stored.
	 */
	private long timeStamp = System.currentTimeMillis();
	/**
	 * Read as a running total: the diagram rate is the difference between two items divided by
	 * their time gap. For example, 5000 more calls over 2000 ms gives 2500 calls/s.
	 */
	private long passedUrlCalls;
	private int failedLoops, failedUrlCallsIgnoreError, activeThreads, outstandingRequests;
	private boolean nearEndOfTest, suspended;

	public JobPerformanceSetItem(long passedUrlCalls, int failedLoops, int failedUrlCallsIgnoreError, int activeThreads, int outstandingRequests, boolean nearEndOfTest, boolean suspended) {
		this.passedUrlCalls = passedUrlCalls;
		this.failedLoops = failedLoops;
		this.failedUrlCallsIgnoreError = failedUrlCallsIgnoreError;
		this.activeThreads = activeThreads;
		this.outstandingRequests = outstandingRequests;
		this.nearEndOfTest = nearEndOfTest;
		this.suspended = suspended;
	}

	public long getTimeStamp() { return timeStamp; }
	public long getPassedUrlCalls() { return passedUrlCalls; }
	public int getFailedLoops() { return failedLoops; }
	public int getFailedUrlCallsIgnoreError() { return failedUrlCallsIgnoreError; }
	public int getActiveThreads() { return activeThreads; }
	public int getOutstandingRequests() { return outstandingRequests; }
	public boolean isNearEndOfTest() { return nearEndOfTest; }
}
