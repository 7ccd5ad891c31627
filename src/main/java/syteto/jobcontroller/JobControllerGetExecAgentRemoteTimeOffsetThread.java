/*
 * Measures one exec agent's time offset on the calling thread. The result and any exception are
 * stored for the caller, and a shared counter is bumped when the measurement ends. A caller can
 * start one instance per exec agent and wait until the counter reaches the number started.
 */
package syteto.jobcontroller;

import java.util.concurrent.atomic.AtomicInteger;

import syteto.execagent.ExecAgentConnectDataItem;
import syteto.execagent.ExecAgentNetCmd;

/**
 * Measures the OS time offset (milliseconds) of a cluster member's exec agent against the job controller.
 */
public class JobControllerGetExecAgentRemoteTimeOffsetThread implements Runnable {

	private int jobId;
	private ExecAgentConnectDataItem execAgentConnectDataItem;
	private int execAgentIndex;
	private AtomicInteger numberOfCompletedThreads;
	/**
	 * Stays 0 on failure, so check getFailureException before treating 0 as a real offset.
	 */
	private long remoteTimeOffset = 0L;
	private Exception failureException = null;

	public JobControllerGetExecAgentRemoteTimeOffsetThread(int jobId, ExecAgentConnectDataItem execAgentConnectDataItem, int execAgentIndex, AtomicInteger numberOfCompletedThreads) {
		this.jobId = jobId;
		this.execAgentConnectDataItem = execAgentConnectDataItem;
		this.execAgentIndex = execAgentIndex;
		this.numberOfCompletedThreads = numberOfCompletedThreads;
	}

	public void run() {
		try {
			// Rounded to whole milliseconds with Math.round, so 12.5 becomes 13 and -12.5 becomes
			// -12.
			remoteTimeOffset = Math.round(new ExecAgentNetCmd(execAgentConnectDataItem, JobController.outboundIpHostFile).getRemoteTimeOffset());
		}
		catch (Exception e) {
			failureException = e;
		}
		// Runs after the try/catch, so the counter rises on success and on failure alike; it
		// counts finished measurements, not good ones.
		numberOfCompletedThreads.incrementAndGet();
	}

	public ExecAgentConnectDataItem getExecAgentConnectDataItem() { return execAgentConnectDataItem; }
	public int getExecAgentIndex() { return execAgentIndex; }
	public long getRemoteTimeOffset() { return remoteTimeOffset; }
	public Exception getFailureException() { return failureException; }
}
