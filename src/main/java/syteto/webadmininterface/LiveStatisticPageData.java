package syteto.webadmininterface;

import syteto.utils.PerformanceDataRecord;

/**
 * The live figures of one page of a running load test: the page record and the URL records
 * that follow it up to the next page.
 */
public class LiveStatisticPageData
{
	private PerformanceDataRecord	pageRecord;
	private int		pageIndex;
	private int		lastUrlIndex;
	private int		threadStepCount = -1;		// -1 = unknown
	private long	averageSize = 0;
	private int		failedCountAbortLoop = 0;
	private int		failedCountNoFailureActionPageFailed = 0;

	/**
	 * @param threadSteps the number of users per record index, or null when unknown
	 */
	public LiveStatisticPageData(PerformanceDataRecord[] records, int pageIndex, int lastUrlIndex, int[] threadSteps)
	{
		this.pageRecord = records[pageIndex];
		this.pageIndex = pageIndex;
		this.lastUrlIndex = lastUrlIndex;
		if(threadSteps != null)		threadStepCount = 0;
		for(int i=pageIndex; i<=lastUrlIndex; i++)
		{
			if(threadSteps != null && i < threadSteps.length)	threadStepCount += threadSteps[i];
			if(i == pageIndex)	continue;
			averageSize += Math.max(0, records[i].getAverageSize());
			// --- failure action type 1: the page fails but the loop goes on ---
			if(records[i].getFailureActionType() == 1)	failedCountNoFailureActionPageFailed += (int)records[i].getFailedCount();
			else										failedCountAbortLoop += (int)records[i].getFailedCount();
		}
	}

	public int getPageIndex()	{ return pageIndex; }
	public int getLastUrlIndex()	{ return lastUrlIndex; }
	public int getThreadStepCount()	{ return threadStepCount; }
	public String getPageInfoText()	{ return String.valueOf(pageRecord.getInfoText()); }
	public long getAverageTime()	{ return pageRecord.getAverageTime(); }
	public long getLastValidResponseTime()	{ return pageRecord.getLastValidPageResponseTime(); }
	public long getAverageSize()	{ return averageSize; }
	public int getPassedCount()	{ return (int)pageRecord.getPassedCount(); }
	public int getFailedCountAbortLoop()	{ return failedCountAbortLoop; }
	public int getFailedCountNoFailureActionPageFailed()	{ return failedCountNoFailureActionPageFailed; }
}
