/*
 * Runs the job controller on its own thread inside this process. Its argument list is built in
 * run() from the fields, so the setters take effect only if called before start(). Any Throwable
 * from the job controller is logged rather than rethrown.
 */
package syteto.proxysniffer;

import java.util.Vector;

import org.apache.logging.log4j.Level;


/**
 * Runs the job controller (option -JobController) in the recorder's process.
 */
class ProxySnifferJobControllerThread extends Thread {

	private String jobDir;
	private String outboundIpHostFileName = null;
	/**
	 * Null leaves out -periodicTimestamp; otherwise the seconds are passed as text, e.g. 60 gives
	 * "-periodicTimestamp" "60".
	 */
	private Integer periodicTimestamp = null;

	/** @param jobDir the cluster jobs' working directory, null for the job controller's default */
	ProxySnifferJobControllerThread(String jobDir) {
		super("prx-jobcontroller");
		this.jobDir = jobDir;
	}

	void setOutboundIpHostFileName(String fileName) { outboundIpHostFileName = fileName; }
	void setPeriodicTimestamp(Integer seconds) { periodicTimestamp = seconds; }

	@Override
	public void run() {
		Vector<String> args = new Vector<String>();
		args.add("-nowelcome");
		if (jobDir != null) { args.add("-jobdir"); args.add(jobDir); }
		if (outboundIpHostFileName != null) { args.add("-outboundipfile"); args.add(outboundIpHostFileName); }
		if (periodicTimestamp != null) { args.add("-periodicTimestamp"); args.add("" + periodicTimestamp); }
		try {
			ProxySnifferWebAdminThread.runMain("syteto.jobcontroller.JobController", args.toArray(new String[0]));
		} catch (Throwable t) {
			Stdout.log(Level.ERROR, "Job Controller stopped", t);
		}
	}
}
