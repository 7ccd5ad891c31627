/*
 * Holds the -Xmx in megabytes given to jobs and whether a job may set its own, and moves both over
 * a data stream.
 */
package syteto.execagent;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** the -Xmx (megabytes, -1 = unknown, 0 = default) of the jobs and whether a job may override it */
public class ExecAgentJavaJobMemorySettings {

	private int configuredXmx = -1;
	private boolean enableJobOverrideJavaMemory = false;

	public ExecAgentJavaJobMemorySettings() {
	}

	public ExecAgentJavaJobMemorySettings(int configuredXmx, boolean enableJobOverrideJavaMemory) {
		this.configuredXmx = configuredXmx;
		this.enableJobOverrideJavaMemory = enableJobOverrideJavaMemory;
	}

	public int getConfiguredXmx() { return configuredXmx; }
	public boolean isEnableJobOverrideJavaMemory() { return enableJobOverrideJavaMemory; }

	/**
	 * Writes the int, then the boolean; readObject reads them in this order, so both must change
	 * together.
	 */
	public void writeObject(DataOutputStream out) throws IOException {
		out.writeInt(configuredXmx);
		out.writeBoolean(enableJobOverrideJavaMemory);
	}

	public void readObject(DataInputStream in) throws IOException {
		configuredXmx = in.readInt();
		enableJobOverrideJavaMemory = in.readBoolean();
	}
}
