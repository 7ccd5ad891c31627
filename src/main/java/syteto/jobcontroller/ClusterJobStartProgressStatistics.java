/*
 * Tracks the four phases of a cluster job start, each by an index into parallel arrays of start
 * time, end time and percent. Starting a phase stamps the current time and sets 0 percent, and
 * ending it stamps the end time and sets 100 percent. Progress updates overwrite the percent in
 * between. dumpTo prints a text report, and writeObject and readObject send the arrays phase by
 * phase with the done flag last.
 */
package syteto.jobcontroller;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * The progress of a cluster job's start, in four phases: local data replication, measuring the
 * OS time difference, data transmission and start triggering. Each phase has a start and end
 * time (-1 = not yet) and a progress in percent.
 */
public class ClusterJobStartProgressStatistics {

	/**
	 * Phase names indexed 0 to 3 as used by start and end; the arrays below and every loop assume
	 * these four entries.
	 */
	private static final String[] PHASES = { "local data replication", "measuring OS time difference", "data transmission", "start triggering" };

	private long[] startTime = { -1L, -1L, -1L, -1L };
	private long[] endTime = { -1L, -1L, -1L, -1L };
	/**
	 * All percents start at 0.
	 */
	private float[] percent = new float[4];
	private boolean startDone = false;

	/**
	 * Restarting a phase resets its percent to 0 but keeps any earlier end time.
	 */
	private void start(int phase) { startTime[phase] = System.currentTimeMillis(); percent[phase] = 0f; }

	private void end(int phase) { endTime[phase] = System.currentTimeMillis(); percent[phase] = 100f; }

	public void setLocalDataReplicationStart() { start(0); }
	public void setLocalDataReplicationEnd() { end(0); }
	public void updateLocalDataReplicationProgressPercent(float value) { percent[0] = value; }
	public void setMeasuringOSTimeDifferenceStart() { start(1); }
	public void setMeasuringOSTimeDifferenceEnd() { end(1); }
	public void updateMeasuringOSTimeDifferenceProgressPercent(float value) { percent[1] = value; }
	public void setDataTransmissionStart() { start(2); }
	public void setDataTransmissionEnd() { end(2); }
	public void updateDataTransmissionProgressPercent(float value) { percent[2] = value; }
	public void setStartTriggeringStart() { start(3); }
	public void setStartTriggeringEnd() { end(3); }
	public void updateStartTriggeringPercent(float value) { percent[3] = value; }
	public void setStartDone() { startDone = true; }

	/** prints one line per phase: name, percent and duration in milliseconds */
	public void dumpTo(PrintStream out) {
		for (int i = 0; i < PHASES.length; i++) {
			// A -1 start time prints "not started" and a -1 end time prints "running"; otherwise
			// start 1000 and end 1250 give "250 ms". The percent is rounded, so 99.6 shows as
			// 100%.
			String duration = startTime[i] == -1L ? "not started" : (endTime[i] == -1L ? "running" : (endTime[i] - startTime[i]) + " ms");
			out.println(PHASES[i] + ": " + Math.round(percent[i]) + "% (" + duration + ")");
		}
		out.println("start done: " + startDone);
	}

	public void writeObject(DataOutputStream out) throws IOException {
		// Sends start time, end time and percent for each phase in turn, then the done flag;
		// readObject reads them in the same order.
		for (int i = 0; i < PHASES.length; i++) {
			out.writeLong(startTime[i]);
			out.writeLong(endTime[i]);
			out.writeFloat(percent[i]);
		}
		out.writeBoolean(startDone);
	}

	public void readObject(DataInputStream in) throws IOException {
		for (int i = 0; i < PHASES.length; i++) {
			startTime[i] = in.readLong();
			endTime[i] = in.readLong();
			percent[i] = in.readFloat();
		}
		startDone = in.readBoolean();
	}
}
