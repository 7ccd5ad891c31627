/*
 * Runs as the second start step, after JobControllerStartExecAgentJobThread has transmitted the
 * job and holds the exec agent's job id. It asks the agent to start that job and records the
 * result through the first thread's writeStartStatus. It then counts itself done in the shared
 * counter.
 */
package syteto.jobcontroller;

import java.util.concurrent.atomic.AtomicInteger;

import org.apache.logging.log4j.Level;

import syteto.execagent.ExecAgentNetCmd;
import syteto.proxysniffer.Stdout;

/**
 * Starts the transmitted job of a cluster member on its exec agent and writes its start status:
 * running, or failed (start status 2 = insufficient licence, 3 to 5 = start failed).
 */
public class JobControllerStartExecAgentJobStep2Thread implements Runnable {

	private JobControllerStartExecAgentJobThread startThread;
	private AtomicInteger numberOfCompletedThreads;

	public JobControllerStartExecAgentJobStep2Thread(JobControllerStartExecAgentJobThread startThread, AtomicInteger numberOfCompletedThreads) {
		this.startThread = startThread;
		this.numberOfCompletedThreads = numberOfCompletedThreads;
	}

	public void run() {
		try {
			try {
				ExecAgentNetCmd netCmd = new ExecAgentNetCmd(startThread.getExecAgentConnectDataItem(), JobController.outboundIpHostFile);
				int startStatus = netCmd.startJob(netCmd.getExecAgentPublicKey(), startThread.getExecAgentJobId()).getStartStatus();
				// For example, a start status of 4 writes a failed status with the exception text
				// "exec agent start status 4". Any status outside 2 to 5 counts as started.
				if (startStatus >= 2 && startStatus <= 5) {
					startThread.writeStartStatus(false, new Exception("exec agent start status " + startStatus));
				}
				else {
					startThread.writeStartStatus(true, null);
				}
			}
			catch (Exception e) {
				// A failed connection or start is recorded as a failed start, so the start status
				// file still gets written.
				startThread.writeStartStatus(false, e);
			}
		}
		catch (Exception e) {
			// Reached only when writing the start status itself fails; the failure is logged
			// instead.
			Stdout.log(Level.ERROR, "failed to start job of cluster member '" + startThread.getExecAgentConnectDataItem().getDescription() + "'", e);
		}
		// Counts this step as done even after a failure, so that a caller counting completed
		// threads is not left waiting.
		numberOfCompletedThreads.incrementAndGet();
	}
}
