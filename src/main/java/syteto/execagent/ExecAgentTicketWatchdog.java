/*
 * Keeps static tables of users per job id, one overall and one per ticket id, which any thread
 * updates through the static methods. ExecAgentTicketManager reads their sums to enforce user
 * limits. The thread itself only sleeps a minute at a time and, with debug on, logs the total.
 */
package syteto.execagent;

import java.util.Enumeration;
import java.util.Hashtable;

import syteto.proxysniffer.Stdout;

/**
 * Counts the virtual users of the running jobs (in total and per service ticket); with debug on,
 * it logs them every minute.
 */
public class ExecAgentTicketWatchdog extends Thread {

	/**
	 * Job ids may be negative; stand-alone programs register under -counter.
	 */
	private static Hashtable<Integer, Integer> jobUsers = new Hashtable<Integer, Integer>();
	private static Hashtable<Integer, Hashtable<Integer, Integer>> ticketJobUsers = new Hashtable<Integer, Hashtable<Integer, Integer>>();

	private boolean debug;

	public ExecAgentTicketWatchdog(boolean debug) {
		super("exec agent ticket watchdog");
		this.debug = debug;
	}

	/**
	 * put replaces the count, so calling again with the same id updates that job rather than
	 * adding to it.
	 */
	public static void addJob(int jobId, int users) { jobUsers.put(jobId, users); }
	public static void removeJob(int jobId) { jobUsers.remove(jobId); }
	/** the users counted for a running job (or a stand-alone program), -1 if none */
	public static int getJobUsers(int jobId) { Integer users = jobUsers.get(jobId); return users == null ? -1 : users.intValue(); }

	public static synchronized void addJob(int ticketId, int jobId, int users) {
		Hashtable<Integer, Integer> jobs = ticketJobUsers.get(ticketId);
		// The inner table is created on a ticket's first job. It stays after its jobs are removed,
		// and then sums to 0.
		if (jobs == null) ticketJobUsers.put(ticketId, jobs = new Hashtable<Integer, Integer>());
		jobs.put(jobId, users);
	}

	public static synchronized void removeJob(int ticketId, int jobId) {
		Hashtable<Integer, Integer> jobs = ticketJobUsers.get(ticketId);
		if (jobs != null) jobs.remove(jobId);
	}

	public static int getTotalRunningUsers() { return sum(jobUsers); }

	public static synchronized int getTotalRunningUsers(int ticketId) {
		Hashtable<Integer, Integer> jobs = ticketJobUsers.get(ticketId);
		return jobs == null ? 0 : sum(jobs);
	}

	private static int sum(Hashtable<Integer, Integer> table) {
		int total = 0;
		// For example, jobs with 3 and 5 users give 8; an empty table gives 0.
		for (Enumeration<Integer> e = table.elements(); e.hasMoreElements();) total += e.nextElement();
		return total;
	}

	public void run() {
		while (true) {
			try {
				Thread.sleep(60000L);
			} catch (InterruptedException ie) {
				return;
			}
			if (debug) Stdout.log("ticket watchdog: running virtual users = " + getTotalRunningUsers() + " in jobs " + jobUsers.keySet());
		}
	}
}
