/*
 * Holds a cluster job's status code, the time it last changed and the aggregation state. It moves
 * these between a status text file, a binary stream and callers. The text file has one
 * "name=value" line per field with CR LF endings, and reading it overwrites only the fields whose
 * names it finds.
 */
package syteto.jobcontroller;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

/**
 * The state of a cluster job, kept in the file job_&lt;id&gt;.status: 1 = defined, 2 = ready
 * (data replicated), 3 = running, 5 = completed; plus the state of the result aggregation
 * (0 = not done, 1 = done).
 */
public class ClusterJobStatus {

	private int status = 0;
	/**
	 * Set at construction, so a new object carries its creation time until setStatus or a read
	 * replaces it.
	 */
	private long timestamp = System.currentTimeMillis();
	private int aggregatePerformanceDataStatus = 0;

	public ClusterJobStatus() {
	}

	public ClusterJobStatus(int status) {
		// Keeps the construction time as the timestamp instead of stamping it again.
		this.status = status;
	}

	public int getStatus() { return status; }

	/**
	 * Only setStatus refreshes the timestamp; changing the aggregation state leaves it unchanged.
	 */
	public void setStatus(int status) {
		this.status = status;
		timestamp = System.currentTimeMillis();
	}

	/** @return the time of the last status change */
	public long getTimestamp() { return timestamp; }

	public int getAggregatePerformanceDataStatus() { return aggregatePerformanceDataStatus; }

	public void setAggregatePerformanceDataStatus(int aggregatePerformanceDataStatus) {
		this.aggregatePerformanceDataStatus = aggregatePerformanceDataStatus;
	}

	/**
	 * Code 4 and any other unlisted code give "unknown".
	 */
	public static String statusToString(int status) {
		switch (status) {
			case 1: return "defined";
			case 2: return "ready to start";
			case 3: return "running";
			case 5: return "completed";
			default: return "unknown";
		}
	}

	public synchronized void writeToTextFile(String fileName) throws IOException {
		FileWriter out = new FileWriter(fileName);
		try {
			out.write("status=" + status + "\r\ntimestamp=" + timestamp + "\r\naggregatePerformanceDataStatus=" + aggregatePerformanceDataStatus + "\r\n");
		}
		finally {
			out.close();
		}
	}

	public void readFromTextFile(String fileName) throws IOException {
		BufferedReader in = new BufferedReader(new FileReader(fileName));
		try {
			for (String line = in.readLine(); line != null; line = in.readLine()) {
				int eq = line.indexOf('=');
				if (eq < 0) continue;
				// Names and values are trimmed, and unknown names and lines without '=' are
				// skipped. A non-numeric value throws NumberFormatException.
				String name = line.substring(0, eq).trim(), value = line.substring(eq + 1).trim();
				if (name.equals("status")) status = Integer.parseInt(value);
				if (name.equals("timestamp")) timestamp = Long.parseLong(value);
				if (name.equals("aggregatePerformanceDataStatus")) aggregatePerformanceDataStatus = Integer.parseInt(value);
			}
		}
		finally {
			in.close();
		}
	}

	/**
	 * Stream order is status, timestamp, then aggregation state; readObject matches it.
	 */
	public void writeObject(DataOutputStream out) throws IOException {
		out.writeInt(status);
		out.writeLong(timestamp);
		out.writeInt(aggregatePerformanceDataStatus);
	}

	public void readObject(DataInputStream in) throws IOException {
		status = in.readInt();
		timestamp = in.readLong();
		aggregatePerformanceDataStatus = in.readInt();
	}
}
