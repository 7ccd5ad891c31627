/*
 * Runs the first start step for one cluster member of a cluster job. The constructor reads the
 * member's connect data from execAgent.dat in its subdirectory. run then sends the load test
 * program and its arguments to the exec agent and keeps the agent's job id. It writes a start
 * status that is not yet started. JobControllerStartExecAgentJobStep2Thread later uses the same
 * object to start the job and to write the final status.
 * JobControllerStartExecAgentJobStatusThread reads the job id and connect data from it.
 */
package syteto.jobcontroller;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import syteto.execagent.ExecAgentConnectDataItem;
import syteto.execagent.ExecAgentJob;
import syteto.execagent.ExecAgentNetCmd;
import syteto.webadmininterface.PopupDirectoryNavigatorMimeZippedLoadTestProgram;

/**
 * Transmits the job of a cluster member (its execAgent.in and load test program of its
 * subdirectory) to its exec agent and writes the start status "transmitted".
 */
public class JobControllerStartExecAgentJobThread implements Runnable {

	private int jobId;
	private long execAgentId;
	private long remoteTimeOffset;
	private int concurrentUsers;
	private short totalClusterMembers;
	private boolean transmitJob;
	private AtomicInteger numberOfCompletedThreads;
	private ExecAgentConnectDataItem execAgentConnectDataItem = null;
	/**
	 * Stays -1 until the agent has accepted the transmitted job.
	 */
	private int execAgentJobId = -1;
	/**
	 * Set when reading the connect data or transmitting fails; run skips the transmit if the
	 * constructor already set it.
	 */
	private Exception startupException = null;

	/** @param transmitJob true to transmit the job when run */
	public JobControllerStartExecAgentJobThread(int jobId, long execAgentId, long remoteTimeOffset, int concurrentUsers, short totalClusterMembers, boolean transmitJob, AtomicInteger numberOfCompletedThreads) {
		this.jobId = jobId;
		this.execAgentId = execAgentId;
		this.remoteTimeOffset = remoteTimeOffset;
		this.concurrentUsers = concurrentUsers;
		this.totalClusterMembers = totalClusterMembers;
		this.transmitJob = transmitJob;
		this.numberOfCompletedThreads = numberOfCompletedThreads;
		// A failure here does not throw. execAgentConnectDataItem stays null, and the failure
		// waits in startupException for the caller.
		try (BufferedReader in = new BufferedReader(new FileReader(JobControllerClientThread.getExecAgentSubdir(jobId, execAgentId) + JobController.FILE_SEPARATOR + "execAgent.dat"))) {
			execAgentConnectDataItem = ExecAgentConnectDataItem.readFromClusterJobTextFile(in);
		}
		catch (Exception e) {
			startupException = e;
		}
	}

	public void run() {
		try {
			// With transmitJob false, run only counts itself as done.
			if (transmitJob && startupException == null) {
				ClusterJobInputFile input = new ClusterJobInputFile(JobControllerClientThread.getExecAgentInputFileName(jobId, execAgentId));
				File loadTestFile = JobControllerClientThread.getExecAgentLoadTestFile(jobId, execAgentId);
				// An empty template file name in the input file is passed on as null.
				String pmaTemplate = input.getWebAdminPmaTemplateFileName().length() == 0 ? null : input.getWebAdminPmaTemplateFileName();
				ExecAgentJob execAgentJob;
				// A zipped load test program goes to the agent as a zipped program object.
				// Otherwise the file's raw bytes are sent under the load test file name.
				if (input.isZipped()) {
					execAgentJob = new ExecAgentJob(input.getLoadedFromLocalPath(), new PopupDirectoryNavigatorMimeZippedLoadTestProgram(loadTestFile), input.getLoadTestArgs(), execAgentConnectDataItem.getDescription(), pmaTemplate);
				}
				else {
					execAgentJob = new ExecAgentJob(input.getLoadedFromLocalPath(), input.getLoadTestFilename(), input.getLoadTestArgs(), Files.readAllBytes(loadTestFile.toPath()), execAgentConnectDataItem.getDescription(), pmaTemplate);
				}
				execAgentJob.setClusterMemberData(execAgentConnectDataItem.getClusterMemberLocalId(), totalClusterMembers);
				// The job id the agent returns is what step 2 later uses to start the job.
				execAgentJobId = new ExecAgentNetCmd(execAgentConnectDataItem, JobController.outboundIpHostFile).transmitJobRequest(execAgentJob);
				// Written only after a successful transmit: not started and no exception, with the
				// new agent job id.
				writeStartStatus(false, null);
			}
		}
		catch (Exception e) {
			startupException = e;
		}
		// Counts this thread as done whether or not the transmit succeeded.
		numberOfCompletedThreads.incrementAndGet();
	}

	/**
	 * Writes a new status file for this member each time. It carries the connect data, time
	 * offset, users and the current agent job id, so the status written by step 2 replaces the one
	 * written after the transmit.
	 */
	void writeStartStatus(boolean started, Exception exception) throws java.io.IOException {
		new ExecAgentJobStartStatus(execAgentConnectDataItem.getId(), execAgentConnectDataItem.getDescription(), remoteTimeOffset, concurrentUsers, execAgentJobId, started, exception)
				.writeToTextFile(JobControllerClientThread.getExecAgentJobStartStatusFileName(jobId, execAgentId));
	}

	public int getJobId() { return jobId; }
	public int getExecAgentJobId() { return execAgentJobId; }
	public int getConcurrentUsers() { return concurrentUsers; }
	public ExecAgentConnectDataItem getExecAgentConnectDataItem() { return execAgentConnectDataItem; }
	public Exception getStartupException() { return startupException; }
}
