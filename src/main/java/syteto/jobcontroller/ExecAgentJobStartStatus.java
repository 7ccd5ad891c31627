/*
 * Records how the start of one member's job went and stores it either as "name=value" text with CR
 * LF endings or as a binary stream. The constructor derives the final status from the start
 * outcome. readFromTextFile overwrites each field whose name it finds, so fields missing from the
 * file keep their defaults.
 */
package syteto.jobcontroller;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import syteto.proxysniffer.ObjectTransfer;

/**
 * The start status of the job of one cluster member, kept in the file execAgentStart.out of the
 * member's subdirectory. Final status: 1 = transmitted, 2 = failed, 3 = running, 4 = completed.
 */
public class ExecAgentJobStartStatus {

	private long execAgentId = -1L;
	private String execAgentDescription = "";
	private long remoteTimeOffset = 0L;
	private int concurrentUsers = 0;
	private int execAgentJobId = -1;
	/**
	 * Defaults to 1, the "transmitted" code.
	 */
	private int finalStatus = 1;
	private String startExceptionMessage = "";

	public ExecAgentJobStartStatus() {
	}

	/**
	 * @param started true if the job was started on the exec agent
	 * @param startException the failure, null if none (then the final status is 1 or 3)
	 */
	public ExecAgentJobStartStatus(long execAgentId, String execAgentDescription, long remoteTimeOffset, int concurrentUsers, int execAgentJobId, boolean started, Throwable startException) {
		this.execAgentId = execAgentId;
		this.execAgentDescription = execAgentDescription;
		this.remoteTimeOffset = remoteTimeOffset;
		this.concurrentUsers = concurrentUsers;
		this.execAgentJobId = execAgentJobId;
		// A failure gives 2 even when started is true; otherwise started gives 3 and not started
		// gives 1.
		this.finalStatus = startException != null ? 2 : (started ? 3 : 1);
		// Stores the throwable's toString text, which includes its class name; no failure gives an
		// empty string.
		this.startExceptionMessage = startException == null ? "" : startException.toString();
	}

	public long getExecAgentId() { return execAgentId; }
	public String getExecAgentDescription() { return execAgentDescription; }
	public long getRemoteTimeOffset() { return remoteTimeOffset; }
	public int getExecAgentJobId() { return execAgentJobId; }
	public int getFinalStatus() { return finalStatus; }
	public void setFinalStatus(int finalStatus) { this.finalStatus = finalStatus; }
	public String getStartExceptionMessage() { return startExceptionMessage; }

	/**
	 * Any code outside 1 to 4 gives "unknown".
	 */
	public static String finalStatusToString(int finalStatus) {
		switch (finalStatus) {
			case 1: return "transmitted";
			case 2: return "failed";
			case 3: return "running";
			case 4: return "completed";
			default: return "unknown";
		}
	}

	public void writeToTextFile(String fileName) throws IOException {
		FileWriter out = new FileWriter(fileName);
		try {
			// Line breaks in the exception message become spaces so that the message stays on one
			// line and readFromTextFile reads it whole; the description is written unchanged.
			out.write("execAgentId=" + execAgentId + "\r\nexecAgentDescription=" + execAgentDescription + "\r\nremoteTimeOffset=" + remoteTimeOffset
					+ "\r\nconcurrentUsers=" + concurrentUsers + "\r\nexecAgentJobId=" + execAgentJobId + "\r\nfinalStatus=" + finalStatus
					+ "\r\nstartExceptionMessage=" + startExceptionMessage.replace('\r', ' ').replace('\n', ' ') + "\r\n");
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
				// Only the first '=' splits, so a message containing '=' is read back whole.
				// Unlike ClusterJobStatus, names and values are not trimmed.
				String name = line.substring(0, eq), value = line.substring(eq + 1);
				if (name.equals("execAgentId")) execAgentId = Long.parseLong(value);
				if (name.equals("execAgentDescription")) execAgentDescription = value;
				if (name.equals("remoteTimeOffset")) remoteTimeOffset = Long.parseLong(value);
				if (name.equals("concurrentUsers")) concurrentUsers = Integer.parseInt(value);
				if (name.equals("execAgentJobId")) execAgentJobId = Integer.parseInt(value);
				if (name.equals("finalStatus")) finalStatus = Integer.parseInt(value);
				if (name.equals("startExceptionMessage")) startExceptionMessage = value;
			}
		}
		finally {
			in.close();
		}
	}

	/**
	 * Stream order must match readObject field for field.
	 */
	public void writeObject(DataOutputStream out) throws IOException {
		out.writeLong(execAgentId);
		ObjectTransfer.writeObjectString(out, execAgentDescription);
		out.writeLong(remoteTimeOffset);
		out.writeInt(concurrentUsers);
		out.writeInt(execAgentJobId);
		out.writeInt(finalStatus);
		ObjectTransfer.writeObjectString(out, startExceptionMessage);
	}

	public void readObject(DataInputStream in) throws IOException {
		execAgentId = in.readLong();
		execAgentDescription = ObjectTransfer.readObjectString(in);
		remoteTimeOffset = in.readLong();
		concurrentUsers = in.readInt();
		execAgentJobId = in.readInt();
		finalStatus = in.readInt();
		startExceptionMessage = ObjectTransfer.readObjectString(in);
	}
}
