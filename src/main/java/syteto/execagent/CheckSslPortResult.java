/*
 * Carries the outcome of one SSL port check: reachability, total time and error text. writeObject
 * sends it as boolean, long and a string through ObjectTransfer, and readObject fills an instance
 * made with the no-argument constructor, reading the fields in that same order.
 */
package syteto.execagent;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import syteto.proxysniffer.ObjectTransfer;

/** whether an SSL port was reachable and the time of connect and SSL handshake */
public class CheckSslPortResult {

	private boolean reachable = false;
	/**
	 * -1 means no time was measured.
	 */
	private long totalTimeMillis = -1;
	private String errorText = null;

	public CheckSslPortResult() {
	}

	public CheckSslPortResult(boolean reachable, long totalTimeMillis, String errorText) {
		this.reachable = reachable;
		this.totalTimeMillis = totalTimeMillis;
		this.errorText = errorText;
	}

	public boolean portIsReachable() { return reachable; }
	public long getTotalTimeMillis() { return totalTimeMillis; }
	public String getErrorText() { return errorText; }

	public void writeObject(DataOutputStream out) throws IOException {
		out.writeBoolean(reachable);
		out.writeLong(totalTimeMillis);
		// The error text is null when the port was reachable.
		ObjectTransfer.writeObjectString(out, errorText);
	}

	public void readObject(DataInputStream in) throws IOException {
		reachable = in.readBoolean();
		totalTimeMillis = in.readLong();
		errorText = ObjectTransfer.readObjectString(in);
	}
}
