/*
 * Copies one file as a Runnable, with the copy done by JobControllerClientThread.copyFile. Each
 * instance bumps a shared counter when it ends, so a caller can wait for a batch of copies.
 */
package syteto.jobcontroller;

import java.util.concurrent.atomic.AtomicInteger;

import org.apache.logging.log4j.Level;

import syteto.proxysniffer.Stdout;

/**
 * Copies a file of a cluster job to the subdirectory of a cluster member.
 */
public class JobControllerLocalDataReplicationCopyFileThread implements Runnable {

	private String source, destination;
	private AtomicInteger numberOfCompletedThreads;

	public JobControllerLocalDataReplicationCopyFileThread(String source, String destination, AtomicInteger numberOfCompletedThreads) {
		this.source = source;
		this.destination = destination;
		this.numberOfCompletedThreads = numberOfCompletedThreads;
	}

	public void run() {
		try {
			JobControllerClientThread.copyFile(source, destination);
		}
		catch (Exception e) {
			Stdout.log(Level.ERROR, "failed to copy " + source + " to " + destination, e);
		}
		// Reached whether or not the copy threw, so the counter counts finished copies, not
		// successful ones.
		numberOfCompletedThreads.incrementAndGet();
	}
}
