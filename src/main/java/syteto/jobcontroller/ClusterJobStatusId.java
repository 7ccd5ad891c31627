package syteto.jobcontroller;

import java.util.Arrays;
import java.util.Comparator;

/**
 * A cluster job ID with its status, sortable by job ID.
 */
public class ClusterJobStatusId {

	private int jobId;

	public ClusterJobStatusId(int jobId, int status) {
		this.jobId = jobId;
	}

	public int getJobId() { return jobId; }

	/** sorts the newest (highest) job ID first */
	public static void sortReverseByClusterJobId(ClusterJobStatusId[] items) {
		Arrays.sort(items, new Comparator<ClusterJobStatusId>() {
			public int compare(ClusterJobStatusId a, ClusterJobStatusId b) {
				return Integer.compare(b.jobId, a.jobId);
			}
		});
	}
}
