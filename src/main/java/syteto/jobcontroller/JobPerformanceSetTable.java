package syteto.jobcontroller;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The performance data sets of the cluster jobs, one per cluster (held by the web admin in
 * WebAdmin.clusterJobPerformanceTable): per cluster job, the performance items summed over all
 * cluster members, in the order they were measured.
 */
public class JobPerformanceSetTable {

	private Hashtable<String, Vector<JobPerformanceSetItem>> table = new Hashtable<String, Vector<JobPerformanceSetItem>>();

	/** @return the key of the performance set of a cluster job of a job controller */
	public String getPerformanceSetKey(int clusterJobId, String jobControllerHost) {
		return jobControllerHost + "/" + clusterJobId;
	}

	/** adds an item to the performance set of the key */
	public synchronized void putPerformanceData(String key, JobPerformanceSetItem item) {
		Vector<JobPerformanceSetItem> set = table.get(key);
		if (set == null) {
			set = new Vector<JobPerformanceSetItem>();
			table.put(key, set);
		}
		set.addElement(item);
	}

	/** @return the items of the key in the order they were measured, none if there are none */
	public synchronized JobPerformanceSetItem[] getPerformanceSet(String key) {
		Vector<JobPerformanceSetItem> set = table.get(key);
		return (set == null) ? new JobPerformanceSetItem[0] : set.toArray(new JobPerformanceSetItem[0]);
	}
}
