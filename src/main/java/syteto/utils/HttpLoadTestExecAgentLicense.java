package syteto.utils;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import syteto.execagent.ExecAgentCmdVirtualUserInfoResult;
import syteto.execagent.ExecAgentConnectDataItem;
import syteto.execagent.ExecAgentJob;
import syteto.execagent.ExecAgentNetCmd;

/**
 * The licence of a load test program. A program run by an exec agent (-execAgentJobId) is counted
 * by that agent: its job data file job_&lt;id&gt;.dat lies in the program's working directory. A
 * program started on its own registers its users at the exec agent given by -execAgentHost,
 * -execAgentPort, -execAgentProtocol, -execAgentUsername and -execAgentPassword (default
 * 127.0.0.1:7993, plain), within the agent's max. load test duration; this thread extends the
 * registration every minute and aborts the test when the agent refuses it. The registration ends
 * with the program. Without licence the program stops before its users start.
 */
class HttpLoadTestExecAgentLicense extends Thread {

	private ExecAgentNetCmd netCmd;
	private String id;
	private int users;
	private Boolean[] abortedByRemote;

	private HttpLoadTestExecAgentLicense(ExecAgentNetCmd netCmd, String id, int users, Boolean[] abortedByRemote) {
		this.netCmd = netCmd;
		this.id = id;
		this.users = users;
		this.abortedByRemote = abortedByRemote;
	}

	static void acquire(String[] args, PerformanceData performanceData, Boolean[] abortedByRemote) {
		int users = performanceData.getParallelUsers();
		Integer jobId = ParseArgs.getInteger(args, "-execAgentJobId");
		if (jobId != null) {
			if (!isRunningJob(jobId.intValue(), ParseArgs.getInteger(args, "-remotePort"), users))
				stop("this program is not the running job " + jobId + " of an exec agent");
			return;
		}
		String host = ParseArgs.getString(args, "-execAgentHost");
		Integer port = ParseArgs.getInteger(args, "-execAgentPort");
		String protocol = ParseArgs.getString(args, "-execAgentProtocol");
		final ExecAgentConnectDataItem agent = new ExecAgentConnectDataItem("", host == null ? "127.0.0.1" : host, port == null ? 7993 : port.intValue(),
				"https".equalsIgnoreCase(protocol) ? 3 : "http".equalsIgnoreCase(protocol) ? 2 : 1, ParseArgs.getString(args, "-execAgentUsername"), ParseArgs.getString(args, "-execAgentPassword"));
		final String agentName = agent.getAgentHost() + ":" + agent.getAgentPort();
		final String id;
		try {
			ExecAgentNetCmd netCmd = new ExecAgentNetCmd(agent, null);
			ExecAgentCmdVirtualUserInfoResult info = netCmd.getVirtualUserInfo();
			int maxDuration = info.getMaxLoadTestDuration();
			int duration = performanceData.getMaxTestDuration();
			if ((maxDuration != 0) && ((duration <= 0) || (duration > maxDuration)))
				stop("Max. Duration per Load Test Job restricted on this Load Generator to " + (maxDuration / 60) + " Minutes (exec agent " + agentName + ")");
			id = netCmd.registerStandAloneProgram(null, users, 1);
			if (id == null)
				stop("Insufficient number of licensed virtual users on this Load Generator - currently running = " + info.getRunningVirtualUsers() + ", max licensed = "
						+ info.getMaxConcurrentVirtualUsers() + ", available = " + (info.getMaxConcurrentVirtualUsers() - info.getRunningVirtualUsers()) + " (exec agent " + agentName + ")");
		} catch (IOException ie) {
			stop("no exec agent reachable at " + agentName + " (" + ie.getMessage() + "): a load test program started on its own takes its licence from an exec agent, see -execAgentHost and -execAgentPort");
			return;
		}
		System.out.println("# " + users + " users registered at exec agent " + agentName);
		HttpLoadTestExecAgentLicense license = new HttpLoadTestExecAgentLicense(new ExecAgentNetCmd(agent, null), id, users, abortedByRemote);
		license.setDaemon(true);
		license.start();
		Runtime.getRuntime().addShutdownHook(new Thread() {
			public void run() {
				try {
					new ExecAgentNetCmd(agent, null).deregisterStandAloneProgram(id);
				} catch (IOException ie) {
					System.out.println("*** unable to deregister the users at exec agent " + agentName + " ***");
				}
			}
		});
	}

	// --- the job data file that the exec agent wrote for this job: started, not completed, this remote port and these users
	private static boolean isRunningJob(int jobId, Integer remotePort, int users) {
		if ((remotePort == null) || new File("job_" + jobId + ".status").exists())
			return false;
		try (DataInputStream in = new DataInputStream(new FileInputStream("job_" + jobId + ".dat"))) {
			ExecAgentJob job = new ExecAgentJob();
			job.readObject(in);
			return (job.getJobId() == jobId) && (job.getRemotePort() == remotePort.intValue()) && (job.getExecStartTime() != -1) && (job.getConcurrentUsers() == users);
		} catch (IOException ie) {
			return false;
		}
	}

	private static void stop(String message) {
		System.out.println("*** " + message + " ***");
		System.out.flush();
		System.exit(-1);
	}

	public void run() {
		while (true) {
			try {
				Thread.sleep(60000);
			} catch (InterruptedException ie) {
				return;
			}
			String extended = null;
			try {
				extended = netCmd.registerStandAloneProgram(id, users, 1);
			} catch (IOException ie) {
				// no licence without the agent
			}
			if (extended == null) {
				System.out.println("*** the exec agent ended the licence of this program: test aborted ***");
				abortedByRemote[0] = Boolean.TRUE;
				return;
			}
		}
	}

}
