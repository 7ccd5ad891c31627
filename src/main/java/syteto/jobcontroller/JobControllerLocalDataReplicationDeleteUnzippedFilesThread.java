package syteto.jobcontroller;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Deletes the unzipped files of a load test program from the subdirectory of a cluster member
 * once they are in its zip file.
 */
public class JobControllerLocalDataReplicationDeleteUnzippedFilesThread implements Runnable {

	private String rootDir;
	private String[] fileZiplist;
	private AtomicInteger numberOfCompletedThreads;

	public JobControllerLocalDataReplicationDeleteUnzippedFilesThread(String rootDir, String[] fileZiplist, AtomicInteger numberOfCompletedThreads) {
		this.rootDir = rootDir;
		this.fileZiplist = fileZiplist;
		this.numberOfCompletedThreads = numberOfCompletedThreads;
	}

	public void run() {
		for (String name : fileZiplist) {
			new File(rootDir, name).delete();
		}
		numberOfCompletedThreads.incrementAndGet();
	}
}
