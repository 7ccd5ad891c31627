/*
 * Carries the result of a start job request between the agent and the client: the command text,
 * the status code and an optional error message, written and read in the same field order.
 */
package syteto.execagent;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import syteto.proxysniffer.ObjectTransfer;

/**
 * The answer to "start job": status 1 = started (with the OS command), 2 = licence refused,
 * 3 = external resource missing, 4 = unsupported option, 5 = invalid option.
 */
public class ExecAgentStartJobResult {

	private String[] remoteExecCommandText = new String[0];
	/**
	 * This stays -1, which matches none of the listed statuses, until a constructor or readObject
	 * sets it.
	 */
	private int startStatus = -1;
	private String errorMessage = null;

	/**
	 * An empty result for readObject to fill.
	 */
	public ExecAgentStartJobResult() {
	}

	public ExecAgentStartJobResult(String[] remoteExecCommandText, int startStatus) {
		this(remoteExecCommandText, startStatus, null);
	}

	public ExecAgentStartJobResult(String[] remoteExecCommandText, int startStatus, String errorMessage) {
		this.remoteExecCommandText = remoteExecCommandText;
		this.startStatus = startStatus;
		this.errorMessage = errorMessage;
	}

	public String[] getRemoteExecCommandText() { return remoteExecCommandText; }
	public int getStartStatus() { return startStatus; }
	public String getErrorMessage() { return errorMessage; }

	/**
	 * The field order here must match readObject: string array, int status, then string message.
	 * Changing one side alone misreads every later field.
	 */
	public void writeObject(DataOutputStream out) throws IOException {
		ObjectTransfer.writeObjectStringArray(out, remoteExecCommandText);
		out.writeInt(startStatus);
		ObjectTransfer.writeObjectString(out, errorMessage);
	}

	public void readObject(DataInputStream in) throws IOException {
		remoteExecCommandText = ObjectTransfer.readObjectStringArray(in);
		startStatus = in.readInt();
		errorMessage = ObjectTransfer.readObjectString(in);
	}
}
