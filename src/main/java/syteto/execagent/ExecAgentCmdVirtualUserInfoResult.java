/*
 * Reports an agent's running virtual users, its maximum of concurrent virtual users and its
 * maximum load test duration, each -1 until set, and moves them over a data stream as three ints.
 */
package syteto.execagent;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** running and licensed virtual users of an exec agent (-1 = unknown / unlimited) */
public class ExecAgentCmdVirtualUserInfoResult {

	private int runningVirtualUsers = -1;
	private int maxConcurrentVirtualUsers = -1;
	private int maxLoadTestDuration = -1;

	public ExecAgentCmdVirtualUserInfoResult() {
	}

	public ExecAgentCmdVirtualUserInfoResult(int runningVirtualUsers, int maxConcurrentVirtualUsers, int maxLoadTestDuration) {
		this.runningVirtualUsers = runningVirtualUsers;
		this.maxConcurrentVirtualUsers = maxConcurrentVirtualUsers;
		this.maxLoadTestDuration = maxLoadTestDuration;
	}

	public int getRunningVirtualUsers() { return runningVirtualUsers; }
	public int getMaxConcurrentVirtualUsers() { return maxConcurrentVirtualUsers; }
	public int getMaxLoadTestDuration() { return maxLoadTestDuration; }

	public void writeObject(DataOutputStream out) throws IOException {
		// The order of these writes is the wire format: readObject reads the three ints back in
		// the same order, so both methods must change together.
		out.writeInt(runningVirtualUsers);
		out.writeInt(maxConcurrentVirtualUsers);
		out.writeInt(maxLoadTestDuration);
	}

	public void readObject(DataInputStream in) throws IOException {
		runningVirtualUsers = in.readInt();
		maxConcurrentVirtualUsers = in.readInt();
		maxLoadTestDuration = in.readInt();
	}
}
