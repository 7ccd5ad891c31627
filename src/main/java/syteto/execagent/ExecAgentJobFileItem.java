/*
 * Holds the name, directory flag, size and modification time of one file, taken from a File on the
 * sending side, and moves them over a data stream with writeObject and readObject, which must keep
 * the same field order. The job id is not part of the stream; the receiver sets it, after which
 * sortReverseByJobId can order the items.
 */
package syteto.execagent;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

import syteto.proxysniffer.ObjectTransfer;

/**
 * A file or directory of the exec agent's working directory or of a job directory, as sent to
 * the client.
 */
public class ExecAgentJobFileItem {

	private String fileName = null;
	private boolean directory = false;
	private long size = 0;
	private long lastModified = 0;
	/**
	 * Stays -1 until setJobId is called; it is never written or read by the stream methods.
	 */
	private int jobId = -1;		// set by the client

	public ExecAgentJobFileItem() {
	}

	public ExecAgentJobFileItem(File file) {
		fileName = file.getName();
		directory = file.isDirectory();
		// File.length is 0 for a missing file and unspecified for a directory, so size only means
		// something for regular files.
		size = file.length();
		lastModified = file.lastModified();
	}

	public String getFileName() { return fileName; }
	public boolean isDirectory() { return directory; }
	public long getSize() { return size; }
	public long getLastModified() { return lastModified; }
	public int getJobId() { return jobId; }
	public void setJobId(int jobId) { this.jobId = jobId; }

	/** sorts by job id, highest first */
	public static void sortReverseByJobId(ExecAgentJobFileItem[] items) {
		Arrays.sort(items, new Comparator<ExecAgentJobFileItem>() {
			public int compare(ExecAgentJobFileItem a, ExecAgentJobFileItem b) {
				// Arguments are swapped to sort descending, e.g. ids 3, 7, 5 become 7, 5, 3;
				// Integer.compare avoids the overflow a subtraction could give.
				return Integer.compare(b.jobId, a.jobId);
			}
		});
	}

	public void writeObject(DataOutputStream out) throws IOException {
		ObjectTransfer.writeObjectString(out, fileName);
		out.writeBoolean(directory);
		out.writeLong(size);
		out.writeLong(lastModified);
	}

	/**
	 * Reads in exactly the order writeObject writes.
	 */
	public void readObject(DataInputStream in) throws IOException {
		fileName = ObjectTransfer.readObjectString(in);
		directory = in.readBoolean();
		size = in.readLong();
		lastModified = in.readLong();
	}
}
