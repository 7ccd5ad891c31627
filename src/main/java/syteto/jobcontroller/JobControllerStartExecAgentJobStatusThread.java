package syteto.jobcontroller;

/**
 * Watches a started job of a cluster member until its exec agent reports it completed (or the job
 * is no longer running), so that its start status is up to date.
 */
public class JobControllerStartExecAgentJobStatusThread extends Thread {

	private JobControllerStartExecAgentJobThread startThread;

	public JobControllerStartExecAgentJobStatusThread(JobControllerStartExecAgentJobThread startThread) {
		this.startThread = startThread;
		setDaemon(true);
	}

	public void run() {
		while (JobControllerGetExecAgentStatusThread.update(startThread.getJobId(), startThread.getExecAgentConnectDataItem().getId()).getFinalStatus() == 3) {
			JobControllerProperties.sleep(2000L);
		}
	}
}
