package syteto.webadmininterface;

import java.util.Vector;

import syteto.utils.PerformanceDataRecord;

/**
 * The live statistic of a running load test per page, calculated from the job's performance
 * data records (a page record followed by its URL records).
 */
public class LiveStatistic
{
	private Vector<LiveStatisticPageData>	pages = new Vector<LiveStatisticPageData>();

	/**
	 * @param threadSteps the number of users per record index, or null when unknown
	 * @param userThreadInactiveCount the number of users in no step
	 */
	public LiveStatistic(PerformanceDataRecord[] records, int[] threadSteps, int userThreadInactiveCount)
	{
		for(int i=0; i<records.length; i++)
		{
			if(records[i].getDataType() != PerformanceDataRecord.TYPE_PAGE_BREAK)	continue;
			int		last = i;
			while(last + 1 < records.length && records[last + 1].getDataType() != PerformanceDataRecord.TYPE_PAGE_BREAK)	last++;
			pages.addElement(new LiveStatisticPageData(records, i, last, threadSteps));
		}
	}

	public int getPageCount()
	{
		return pages.size();
	}

	public LiveStatisticPageData getPageData(int index)
	{
		return pages.elementAt(index);
	}
}
