/*
 * Carries the outcome of one TCP port check: reachability, connect time and error text.
 * writeObject sends it as boolean, long and a string through ObjectTransfer, and readObject fills
 * an instance made with the no-argument constructor, reading the fields in that same order.
 */
package syteto.execagent;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import syteto.proxysniffer.ObjectTransfer;

/** whether a TCP port was reachable and the time of the connect */
public class CheckTcpPortResult {

	private boolean reachable = false;
	/**
	 * -1 means no time was measured.
	 */
	private long measuredTimeMillis = -1;
	private String errorText = null;

	public CheckTcpPortResult() {
	}

	public CheckTcpPortResult(boolean reachable, long measuredTimeMillis, String errorText) {
		this.reachable = reachable;
		this.measuredTimeMillis = measuredTimeMillis;
		this.errorText = errorText;
	}

	public boolean portIsReachable() { return reachable; }
	public long getMeasuredTimeMillis() { return measuredTimeMillis; }
	public String getErrorText() { return errorText; }

	public void writeObject(DataOutputStream out) throws IOException {
		out.writeBoolean(reachable);
		out.writeLong(measuredTimeMillis);
		// The error text is null when the port was reachable.
		ObjectTransfer.writeObjectString(out, errorText);
	}

	public void readObject(DataInputStream in) throws IOException {
		reachable = in.readBoolean();
		measuredTimeMillis = in.readLong();
		errorText = ObjectTransfer.readObjectString(in);
	}
}
