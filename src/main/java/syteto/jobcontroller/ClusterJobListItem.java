/*
 * Pairs a cluster job's ID and cluster with its optional status and input file for a job list.
 * writeObject sends the fixed fields, then each optional part behind a presence flag. readObject
 * reads them back in the same order and builds a fresh status or input file only when its flag is
 * true.
 */
package syteto.jobcontroller;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

import syteto.proxysniffer.ObjectTransfer;

/**
 * A cluster job of the job controller's list: its cluster, status and input file.
 */
public class ClusterJobListItem {

	private long clusterId;
	private String clusterName;
	private int clusterJobId;
	/**
	 * Both optional parts start as null, may stay null and are then sent as absent.
	 */
	private ClusterJobStatus clusterJobStatus = null;
	private ClusterJobInputFile clusterJobInputFile = null;

	public ClusterJobListItem() {
	}

	public ClusterJobListItem(long clusterId, String clusterName, int clusterJobId) {
		this.clusterId = clusterId;
		this.clusterName = clusterName;
		this.clusterJobId = clusterJobId;
	}

	public String getClusterName() { return clusterName; }

	public int getClusterJobId() { return clusterJobId; }

	public ClusterJobStatus getClusterJobStatus() { return clusterJobStatus; }

	public void setClusterJobStatus(ClusterJobStatus clusterJobStatus) { this.clusterJobStatus = clusterJobStatus; }

	public ClusterJobInputFile getClusterJobInputFile() { return clusterJobInputFile; }

	public void setClusterJobInputFile(ClusterJobInputFile clusterJobInputFile) { this.clusterJobInputFile = clusterJobInputFile; }

	/** sorts the newest (highest) cluster job ID first */
	public static void sortReverseByClusterJobId(ClusterJobListItem[] items) {
		// Integer.compare with the arguments swapped gives descending order, so IDs 3, 7, 5 sort
		// to 7, 5, 3; the array is sorted in place.
		Arrays.sort(items, new Comparator<ClusterJobListItem>() {
			public int compare(ClusterJobListItem a, ClusterJobListItem b) {
				return Integer.compare(b.clusterJobId, a.clusterJobId);
			}
		});
	}

	public void writeObject(DataOutputStream out) throws IOException {
		out.writeLong(clusterId);
		ObjectTransfer.writeObjectString(out, clusterName);
		out.writeInt(clusterJobId);
		// The boolean tells the reader whether status bytes follow; without it the reader could
		// not tell them apart from the next flag.
		out.writeBoolean(clusterJobStatus != null);
		if (clusterJobStatus != null) clusterJobStatus.writeObject(out);
		out.writeBoolean(clusterJobInputFile != null);
		if (clusterJobInputFile != null) clusterJobInputFile.writeObject(out);
	}

	public void readObject(DataInputStream in) throws IOException {
		clusterId = in.readLong();
		clusterName = ObjectTransfer.readObjectString(in);
		clusterJobId = in.readInt();
		// Reset to null so that a reused item does not keep an old status when the flag is false.
		clusterJobStatus = null;
		if (in.readBoolean()) {
			clusterJobStatus = new ClusterJobStatus();
			clusterJobStatus.readObject(in);
		}
		clusterJobInputFile = null;
		if (in.readBoolean()) {
			clusterJobInputFile = new ClusterJobInputFile();
			clusterJobInputFile.readObject(in);
		}
	}
}
