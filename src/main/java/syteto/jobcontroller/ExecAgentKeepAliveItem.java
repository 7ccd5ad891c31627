/*
 * Carries one exec agent's ID, description and keep-alive result. It sends them over a stream as
 * ID, description, then alive flag, the order in which readObject reads them back.
 */
package syteto.jobcontroller;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import syteto.proxysniffer.ObjectTransfer;

/**
 * Whether an exec agent of a cluster job answered the keep-alive check.
 */
public class ExecAgentKeepAliveItem {

	private long execAgentId;
	private String execAgentDescription;
	private boolean alive;

	/**
	 * Empty instance meant to be filled by readObject.
	 */
	public ExecAgentKeepAliveItem() {
	}

	public ExecAgentKeepAliveItem(long execAgentId, String execAgentDescription, boolean alive) {
		this.execAgentId = execAgentId;
		this.execAgentDescription = execAgentDescription;
		this.alive = alive;
	}

	public boolean isAlive() { return alive; }

	public void writeObject(DataOutputStream out) throws IOException {
		out.writeLong(execAgentId);
		ObjectTransfer.writeObjectString(out, execAgentDescription);
		out.writeBoolean(alive);
	}

	public void readObject(DataInputStream in) throws IOException {
		execAgentId = in.readLong();
		execAgentDescription = ObjectTransfer.readObjectString(in);
		alive = in.readBoolean();
	}
}
