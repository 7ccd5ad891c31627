package syteto.execagent;

import syteto.utils.PerformanceData;
import syteto.utils.PerformanceDataRecord;
import syteto.utils.PerformanceDataTick;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Response times of the pages and URL calls of a running load test counted by quanta: for each
 * record, the number of passed calls in the selected time range (from..to, -1 = open) with a
 * response time up to quanta[0], up to quanta[1], ... and above the last quantum. A record with
 * fewer than minSamples calls is not rated; it is rated failed if more than errorQuotaPercent of
 * all its calls failed.
 */
public class ExecAgentResponseTimeQuantaSet {

	private int[] quanta = new int[0];
	private int[][] counts = new int[0][];
	private boolean[] rated = new boolean[0];
	private boolean[] failed = new boolean[0];

	public ExecAgentResponseTimeQuantaSet() {
	}

	public ExecAgentResponseTimeQuantaSet(PerformanceData performanceData, Vector<Integer> quantaList, long fromTime, long toTime, int minSamples, int errorQuotaPercent) {
		quanta = new int[quantaList.size()];
		for (int i = 0; i < quanta.length; i++)
			quanta[i] = quantaList.elementAt(i).intValue();
		PerformanceDataRecord[] records = performanceData.getPerformanceDataRecord();
		counts = new int[records.length][quanta.length + 1];
		rated = new boolean[records.length];
		failed = new boolean[records.length];
		for (int r = 0; r < records.length; r++) {
			PerformanceDataTick[] ticks = records[r].getPassedPerformanceDataTicksFromPointInTime(fromTime, toTime).getPerformanceDataTicks();
			for (int t = 0; t < ticks.length; t++) {
				int q = 0;
				while ((q < quanta.length) && (ticks[t].getResponseTime() > quanta[q]))
					q++;
				counts[r][q]++;
			}
			rated[r] = ticks.length >= minSamples;
			long total = records[r].getPassedCount() + records[r].getFailedCount();
			failed[r] = (total > 0) && (records[r].getFailedCount() * 100L > total * errorQuotaPercent);
		}
	}

	public int[] getQuanta() { return quanta; }
	public int[] getCounts(int recordIndex) { return counts[recordIndex]; }
	public boolean isRated(int recordIndex) { return rated[recordIndex]; }
	public boolean isFailed(int recordIndex) { return failed[recordIndex]; }

	public void writeObject(DataOutputStream out) throws IOException {
		out.writeInt(quanta.length);
		for (int i = 0; i < quanta.length; i++)
			out.writeInt(quanta[i]);
		out.writeInt(counts.length);
		for (int r = 0; r < counts.length; r++) {
			for (int q = 0; q <= quanta.length; q++)
				out.writeInt(counts[r][q]);
			out.writeBoolean(rated[r]);
			out.writeBoolean(failed[r]);
		}
	}

	public void readObject(DataInputStream in) throws IOException {
		quanta = new int[in.readInt()];
		for (int i = 0; i < quanta.length; i++)
			quanta[i] = in.readInt();
		int records = in.readInt();
		counts = new int[records][quanta.length + 1];
		rated = new boolean[records];
		failed = new boolean[records];
		for (int r = 0; r < records; r++) {
			for (int q = 0; q <= quanta.length; q++)
				counts[r][q] = in.readInt();
			rated[r] = in.readBoolean();
			failed[r] = in.readBoolean();
		}
	}
}
