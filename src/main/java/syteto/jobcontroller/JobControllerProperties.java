package syteto.jobcontroller;

/**
 * Thread pool sizes and start delays (milliseconds) the job controller uses when it talks to the
 * exec agents of a cluster.
 */
public class JobControllerProperties {

	public int getSimultaneousThreadPoolSize() { return 20; }
	public long getSimultaneousThreadStartDelay() { return 0L; }
	public int getMeasureTimeDiffExecAgentJobsThreadPoolSize() { return 20; }
	public long getMeasureTimeDiffExecAgentJobsThreadStartDelay() { return 0L; }
	public int getTransmitExecAgentJobsThreadPoolSizeMin() { return 2; }
	public int getTransmitExecAgentJobsThreadPoolSizeMax() { return 20; }
	public long getTransmitExecAgentJobsThreadStartDelay() { return 0L; }
	public int getStartExecAgentJobsThreadPoolSize() { return 20; }
	public long getStartExecAgentJobsThreadStartDelay() { return 0L; }
	public long getStartExecAgentJobsStatusThreadStartDelay() { return 0L; }

	/** sleeps the given milliseconds (nothing for 0 or less) */
	public static void sleep(long millis) {
		if (millis > 0) {
			try {
				Thread.sleep(millis);
			}
			catch (InterruptedException e) {
			}
		}
	}
}
