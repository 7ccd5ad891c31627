package syteto.jobcontroller;

import java.util.Hashtable;

/**
 * The start progress statistics of the cluster jobs, by cluster job ID.
 */
public class ClusterJobStartProgressStatisticsMap {

	private Hashtable<Integer, ClusterJobStartProgressStatistics> map = new Hashtable<Integer, ClusterJobStartProgressStatistics>();

	public ClusterJobStartProgressStatistics addAndInitializeJobStatistics(int jobId) {
		ClusterJobStartProgressStatistics statistics = new ClusterJobStartProgressStatistics();
		map.put(jobId, statistics);
		return statistics;
	}

	/** @return the statistics of the job, null if there are none */
	public ClusterJobStartProgressStatistics getJobStatistics(int jobId) {
		return map.get(jobId);
	}
}
