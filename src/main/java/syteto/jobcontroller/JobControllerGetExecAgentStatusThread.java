package syteto.jobcontroller;

import java.io.BufferedReader;
import java.io.FileReader;

import syteto.execagent.ExecAgentConnectDataItem;
import syteto.execagent.ExecAgentNetCmd;
import syteto.proxysniffer.Stdout;

/**
 * Reads the start status of a cluster member's job; a running job (final status 3) is asked at its
 * exec agent and marked completed (4) once the exec agent reports it completed.
 */
public class JobControllerGetExecAgentStatusThread implements Runnable {

	private int jobId;
	private long execAgentId;
	private ExecAgentJobStartStatus jobStatus = new ExecAgentJobStartStatus();

	public JobControllerGetExecAgentStatusThread(int jobId, long execAgentId) {
		this.jobId = jobId;
		this.execAgentId = execAgentId;
	}

	public void run() {
		jobStatus = update(jobId, execAgentId);
	}

	public ExecAgentJobStartStatus getJobStatus() { return jobStatus; }

	/** @return the start status, updated to completed if the exec agent's job has completed */
	static ExecAgentJobStartStatus update(int jobId, long execAgentId) {
		ExecAgentJobStartStatus status = new ExecAgentJobStartStatus();
		try {
			String fileName = JobControllerClientThread.getExecAgentJobStartStatusFileName(jobId, execAgentId);
			synchronized (JobControllerGetExecAgentStatusThread.class) {
				status.readFromTextFile(fileName);
			}
			if (status.getFinalStatus() == 3) {
				BufferedReader in = new BufferedReader(new FileReader(JobControllerClientThread.getExecAgentSubdir(jobId, execAgentId) + JobController.FILE_SEPARATOR + "execAgent.dat"));
				ExecAgentConnectDataItem item;
				try {
					item = ExecAgentConnectDataItem.readFromClusterJobTextFile(in);
				}
				finally {
					in.close();
				}
				if (new ExecAgentNetCmd(item, JobController.outboundIpHostFile).getJobStatus(status.getExecAgentJobId()) == 1) {
					status.setFinalStatus(4);
					synchronized (JobControllerGetExecAgentStatusThread.class) {
						status.writeToTextFile(fileName);
					}
					Stdout.log("cluster job " + jobId + ": job " + status.getExecAgentJobId() + " of cluster member '" + status.getExecAgentDescription() + "' completed");
				}
			}
		}
		catch (Exception e) {
			// no start status yet, or the exec agent is not reachable: the status read so far counts
		}
		return status;
	}
}
