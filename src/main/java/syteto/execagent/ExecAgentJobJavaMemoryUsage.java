/*
 * Carries the memory figures of one job plus GC and CPU counters that stay at -1 until their
 * setters are called, and transfers all of them in a fixed order through writeObject and
 * readObject. checkGarbageCollectorWarning relates the total GC time to the elapsed time and
 * compares the percentage with a limit that the settings object supplies for that elapsed time.
 */
package syteto.execagent;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Java memory (megabytes), garbage collections and CPU usage of a running load test job.
 */
public class ExecAgentJobJavaMemoryUsage {

	private float freeMemory;
	private float maxMemory;
	private float totalMemory;
	private long execAgentJobId;
	/**
	 * -1 marks a value that was not measured; a negative GC time makes
	 * checkGarbageCollectorWarning answer false.
	 */
	private long garbageCollectionsTotalCount = -1;
	private long garbageCollectionsTotalTime = -1;
	private float cpuUsage = -1f;

	public ExecAgentJobJavaMemoryUsage() {
	}

	public ExecAgentJobJavaMemoryUsage(float freeMemory, float maxMemory, float totalMemory, long execAgentJobId) {
		this.freeMemory = freeMemory;
		this.maxMemory = maxMemory;
		this.totalMemory = totalMemory;
		this.execAgentJobId = execAgentJobId;
	}

	public float getFreeMemory() { return freeMemory; }
	public float getMaxMemory() { return maxMemory; }
	public float getTotalMemory() { return totalMemory; }
	public long getGarbageCollectionsTotalCount() { return garbageCollectionsTotalCount; }
	public void setGarbageCollectionsTotalCount(long count) { garbageCollectionsTotalCount = count; }
	public long getGarbageCollectionsTotalTime() { return garbageCollectionsTotalTime; }
	public void setGarbageCollectionsTotalTime(long millis) { garbageCollectionsTotalTime = millis; }
	public float getCPUUsage() { return cpuUsage; }
	public void setCPUUsage(float cpuUsage) { this.cpuUsage = cpuUsage; }

	/**
	 * True if the job spent more of its elapsed time in garbage collection than the threshold for
	 * that elapsed time allows (no warning in the first 30 seconds).
	 */
	public boolean checkGarbageCollectorWarning(long elapsedTimeMillis, ExecAgentJobJavaMemoryUsageThresholdSettings settings) {
		// The 30 s guard also keeps the division below away from a zero elapsed time.
		if ((elapsedTimeMillis < 30000L) || (garbageCollectionsTotalTime < 0) || (settings == null))
			return false;
		// Bands: 30000 to 59999 ms, 60000 to 119999 ms, and 120000 ms or more.
		int threshold = (elapsedTimeMillis < 60000L) ? settings.getElapsed_30_59_GCtime_threshold_percent()
				: (elapsedTimeMillis < 120000L) ? settings.getElapsed_60_119_GCtime_threshold_percent() : settings.getElapsed_120_infinite_GCtime_threshold_percent();
		// Integer percent, truncated: 9000 ms of GC in 50000 ms gives 18, below the default 25 of
		// the first band, so false; equal to the limit is also false.
		return (garbageCollectionsTotalTime * 100L / elapsedTimeMillis) > threshold;
	}

	public void writeObject(DataOutputStream out) throws IOException {
		out.writeFloat(freeMemory);
		out.writeFloat(maxMemory);
		out.writeFloat(totalMemory);
		out.writeLong(execAgentJobId);
		out.writeLong(garbageCollectionsTotalCount);
		out.writeLong(garbageCollectionsTotalTime);
		out.writeFloat(cpuUsage);
	}

	/**
	 * Must mirror writeObject field by field, including the job id and the three trailing
	 * counters.
	 */
	public void readObject(DataInputStream in) throws IOException {
		freeMemory = in.readFloat();
		maxMemory = in.readFloat();
		totalMemory = in.readFloat();
		execAgentJobId = in.readLong();
		garbageCollectionsTotalCount = in.readLong();
		garbageCollectionsTotalTime = in.readLong();
		cpuUsage = in.readFloat();
	}
}
