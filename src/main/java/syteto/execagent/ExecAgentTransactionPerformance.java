/*
 * Carries one transaction's name, current rate and latest duration. It writes and reads them as a
 * string, a float and a long in a fixed order, and readObject must mirror writeObject.
 */
package syteto.execagent;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import syteto.proxysniffer.ObjectTransfer;

/** the live figures of one user transaction of a running job: current rate (per second) and latest duration (ms) */
public class ExecAgentTransactionPerformance {

	private String transactionName = "";
	private float actualTransactionRate = 0;
	/**
	 * -1 until the three-argument constructor or readObject sets it.
	 */
	private long latestTransactionTime = -1;

	public ExecAgentTransactionPerformance() {
	}

	public ExecAgentTransactionPerformance(String transactionName, float actualTransactionRate, long latestTransactionTime) {
		this.transactionName = transactionName;
		this.actualTransactionRate = actualTransactionRate;
		this.latestTransactionTime = latestTransactionTime;
	}

	public String getTransactionName() { return transactionName; }
	public float getActualTransactionRate() { return actualTransactionRate; }
	public long getLatestTransactionTime() { return latestTransactionTime; }

	/**
	 * The order name, rate, time is the transfer format; readObject reads the fields back in
	 * exactly this order.
	 */
	public void writeObject(DataOutputStream out) throws IOException {
		ObjectTransfer.writeObjectString(out, transactionName);
		out.writeFloat(actualTransactionRate);
		out.writeLong(latestTransactionTime);
	}

	public void readObject(DataInputStream in) throws IOException {
		transactionName = ObjectTransfer.readObjectString(in);
		actualTransactionRate = in.readFloat();
		latestTransactionTime = in.readLong();
	}
}
