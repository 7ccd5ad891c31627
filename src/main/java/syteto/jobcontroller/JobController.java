/*
 * Runs the cluster job controller server. main reads the command line options, loads the outbound
 * address file if one is given and creates the working directory. It may start a daemon that logs
 * a time stamp, then blocks in serve, which starts a JobControllerClientThread for each accepted
 * connection. The working directory and the last handed-out job ID are static state shared by all
 * client threads. setWorkingDirectory and getNextJobId are synchronized on the class, so a
 * directory scan and its increment run as one step.
 */
package syteto.jobcontroller;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import org.apache.logging.log4j.Level;

import syteto.proxysniffer.Stdout;
import syteto.utils.IPAddressHostFile;
import syteto.utils.ParseArgs;

/**
 * The job controller: listens on port 7995 and hands each connection to a JobControllerClientThread,
 * which splits cluster jobs over the exec agents of a cluster. Each cluster job lives in a directory
 * job_&lt;id&gt; of the working directory.
 */
public class JobController {

	public static final int PORT = 7995;
	public static final String FILE_SEPARATOR = File.separator;
	public static final String DEFAULT_WORKDIR = "PrxJobControllerJobs";

	public static JobControllerProperties jobControllerProperties = new JobControllerProperties();
	public static ClusterJobStartProgressStatisticsMap startProgressStatisticsMap = new ClusterJobStartProgressStatisticsMap();
	public static IPAddressHostFile outboundIpHostFile = null;

	/**
	 * Default when neither -clusterjobdir nor -jobdir is given: a fixed subdirectory of the JVM's
	 * temporary directory.
	 */
	private static String workingDirectory = System.getProperty("java.io.tmpdir") + FILE_SEPARATOR + DEFAULT_WORKDIR;
	/**
	 * Highest job ID handed out or found on disk; -1 means no scan yet. Between
	 * setWorkingDirectory calls it only grows, so IDs keep rising even if the directory for a
	 * handed-out ID is never created.
	 */
	private static int lastJobId = -1;

	public static void main(String[] args) {
		Thread.currentThread().setName("job controller");
		if (ParseArgs.hasOption(args, "-h") || ParseArgs.hasOption(args, "-help")) {
			System.out.println("-clusterjobdir <directory>        ->> set the working directory of the Job Controller");
			System.out.println("-outboundipfile <file-name>       ->> use multiple outbound TCP/IP addresses to communicate with the exec agents");
			System.out.println("-periodicTimestamp <seconds>      ->> write periodically a time stamp to stdout");
			return;
		}
		String dir = ParseArgs.getString(args, "-clusterjobdir");
		if (dir == null) {
			dir = ParseArgs.getString(args, "-jobdir");		// as the recorder's -JobController thread passes it
		}
		// Null when the option is absent; in that case, as with a value of 0 or less, no time
		// stamp thread starts.
		final Integer periodicTimestamp = ParseArgs.getInteger(args, "-periodicTimestamp");
		try {
			if (dir != null) {
				setWorkingDirectory(dir);
			}
			String ipFile = ParseArgs.getString(args, "-outboundipfile");
			if (ipFile != null) {
				outboundIpHostFile = new IPAddressHostFile(ipFile);
			}
			new File(workingDirectory).mkdirs();
			Stdout.log("Job Controller started on port " + PORT + ", working directory " + workingDirectory);
			if (periodicTimestamp != null && periodicTimestamp.intValue() > 0) {
				Thread t = new Thread("job controller time stamp") {
					public void run() {
						while (true) {
							// Multiplying by 1000L uses long arithmetic, so large second counts
							// cannot overflow int; 60 seconds gives 60000 ms.
							JobControllerProperties.sleep(periodicTimestamp.intValue() * 1000L);
							Stdout.log("time stamp");
						}
					}
				};
				// A daemon thread, so its endless loop does not keep the JVM alive on its own.
				t.setDaemon(true);
				t.start();
			}
			// Blocks for the life of the server; if binding the port fails, the IOException is
			// caught below and main ends after the fatal log.
			serve(new ServerSocket(PORT));
		}
		catch (IOException e) {
			Stdout.log(Level.FATAL, "Job Controller stopped", e);
		}
	}

	/** accepts connections until the server socket is closed */
	public static void serve(ServerSocket serverSocket) {
		while (!serverSocket.isClosed()) {
			try {
				Socket socket = serverSocket.accept();
				new JobControllerClientThread(socket).start();
			}
			catch (IOException e) {
				// Closing the socket makes a waiting accept throw; that expected case is not
				// logged.
				if (!serverSocket.isClosed()) {
					Stdout.log(Level.ERROR, "Job Controller accept failed", e);
				}
			}
		}
	}

	public static String getWorkingDirectory() {
		return workingDirectory;
	}

	public static synchronized void setWorkingDirectory(String directory) {
		// Resetting lastJobId makes the next getNextJobId count from the new directory's contents,
		// not from IDs of the old one.
		workingDirectory = new File(directory.trim()).getAbsolutePath();
		lastJobId = -1;
	}

	/**
	 * @return the next free cluster job ID: one higher than the highest job_&lt;id&gt; directory,
	 * or -1 if the working directory can't be listed
	 */
	public static synchronized int getNextJobId() {
		File dir = new File(workingDirectory);
		dir.mkdirs();
		File[] files = dir.listFiles();
		if (files == null) {
			return -1;
		}
		for (File f : files) {
			if (f.isDirectory() && f.getName().startsWith("job_")) {
				try {
					// The text after the four-character prefix must parse as an int; names such as
					// job_x fall into the empty catch and are skipped.
					lastJobId = Math.max(lastJobId, Integer.parseInt(f.getName().substring(4)));
				}
				catch (NumberFormatException e) {
				}
			}
		}
		// Example: with job_3 and job_7 present, 8 is returned. In an empty directory, max(-1, 0)
		// + 1 gives 1. A second call before job_8 exists returns 9, because lastJobId is kept.
		lastJobId = Math.max(lastJobId, 0) + 1;
		return lastJobId;
	}
}
