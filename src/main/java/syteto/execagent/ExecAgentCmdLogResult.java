/*
 * Carries a command's success flag and its log lines, built up with addLog and sent over a data
 * stream as a boolean followed by a string vector; readObject must read the fields in the same
 * order that writeObject writes them.
 */
package syteto.execagent;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import syteto.proxysniffer.ObjectTransfer;

/** the result of a ticket command: success and its log lines */
public class ExecAgentCmdLogResult {

	private boolean cmdResultStatus = false;
	private Vector<String> cmdLogVector = new Vector<String>();

	public ExecAgentCmdLogResult() {
	}

	public ExecAgentCmdLogResult(boolean cmdResultStatus, String logLine) {
		this.cmdResultStatus = cmdResultStatus;
		addLog(logLine);
	}

	public void addLog(String line) { cmdLogVector.addElement(line); }
	/**
	 * Appends all lines of the given vector after the existing ones, keeping their order.
	 */
	public void addLog(Vector lines) { cmdLogVector.addAll(lines); }
	/**
	 * Returns the live vector, so changes by the caller change this result.
	 */
	public Vector getCmdLogVector() { return cmdLogVector; }
	public boolean getCmdResultStatus() { return cmdResultStatus; }
	public void setCmdResultStatus(boolean status) { cmdResultStatus = status; }

	public void writeObject(DataOutputStream out) throws IOException {
		out.writeBoolean(cmdResultStatus);
		ObjectTransfer.writeObjectStringVector(out, cmdLogVector);
	}

	public void readObject(DataInputStream in) throws IOException {
		cmdResultStatus = in.readBoolean();
		// Replaces the log vector by the one read, so lines added before are dropped.
		cmdLogVector = ObjectTransfer.readObjectStringVector(in);
	}
}
