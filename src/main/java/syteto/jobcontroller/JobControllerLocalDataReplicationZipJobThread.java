package syteto.jobcontroller;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.logging.log4j.Level;

import syteto.proxysniffer.Stdout;
import syteto.utils.ZipArchive;

/**
 * Zips the files of a zipped load test program (names of the job's ziplist, taken from a source
 * directory) into the load test zip file of a cluster member.
 */
public class JobControllerLocalDataReplicationZipJobThread implements Runnable {

	private String sourceDir, zipFileName;
	private String[] fileZiplist;
	private AtomicInteger numberOfCompletedThreads;
	private boolean countEachFile;

	/** @param countEachFile true: counts each zipped file as completed, false: counts the whole zip file once */
	public JobControllerLocalDataReplicationZipJobThread(String sourceDir, String[] fileZiplist, String zipFileName, AtomicInteger numberOfCompletedThreads, boolean countEachFile) {
		this.sourceDir = sourceDir;
		this.fileZiplist = fileZiplist;
		this.zipFileName = zipFileName;
		this.numberOfCompletedThreads = numberOfCompletedThreads;
		this.countEachFile = countEachFile;
	}

	public void run() {
		try {
			ZipArchive zip = new ZipArchive(zipFileName);
			for (String name : fileZiplist) {
				zip.add(sourceDir + File.separator + name);
				if (countEachFile) numberOfCompletedThreads.incrementAndGet();
			}
			zip.write();
		}
		catch (Exception e) {
			Stdout.log(Level.ERROR, "failed to create " + zipFileName, e);
		}
		if (!countEachFile) numberOfCompletedThreads.incrementAndGet();
	}
}
