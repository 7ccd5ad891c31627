package syteto.execagent;

/**
 * Thresholds of the share of a load test job's elapsed time spent in Java garbage collection, in
 * percent, above which the job's memory is reported as too small. The share is measured over the
 * last 30-59, 60-119 or 120 and more seconds; shorter periods vary more and get a higher limit.
 */
public class ExecAgentJobJavaMemoryUsageThresholdSettings {

	private int elapsed_30_59_GCtime_threshold_percent = 25;
	private int elapsed_60_119_GCtime_threshold_percent = 15;
	private int elapsed_120_infinite_GCtime_threshold_percent = 10;

	public int getElapsed_30_59_GCtime_threshold_percent() {
		return elapsed_30_59_GCtime_threshold_percent;
	}

	public int getElapsed_60_119_GCtime_threshold_percent() {
		return elapsed_60_119_GCtime_threshold_percent;
	}

	public int getElapsed_120_infinite_GCtime_threshold_percent() {
		return elapsed_120_infinite_GCtime_threshold_percent;
	}

}
