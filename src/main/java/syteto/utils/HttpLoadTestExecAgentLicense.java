package syteto.utils;

import java.io.IOException;

import syteto.execagent.ExecAgentCmdVirtualUserInfoResult;
import syteto.execagent.ExecAgentConnectDataItem;
import syteto.execagent.ExecAgentJob;
import syteto.execagent.ExecAgentNetCmd;

/**
 * The licence of a load test program. A program run by an exec agent (-execAgentJobId,
 * -remotePort) asks that agent whether it is the agent's running job with that remote port and
 * these users (the first word is given once); the agent that starts a job tells it in the
 * environment variable ExecAgentJob.AGENT_ENVIRONMENT how to reach it. A program started on its
 * own registers its users at the exec agent given by -execAgentHost, -execAgentPort,
 * -execAgentProtocol, -execAgentUsername and -execAgentPassword (default 127.0.0.1:7993, plain),
 * within the agent's max. load test duration. This thread renews the job's word or the
 * registration every minute with the users that run and aborts the test when the agent refuses
 * it. The registration ends with the program. Without licence the program stops before its users
 * start.
 */
class HttpLoadTestExecAgentLicense extends Thread {

	private ExecAgentNetCmd netCmd;
	private String id;
	private int users;
	private Boolean[] abortedByRemote;
	private int jobId = -1;
	private int remotePort = -1;

	private HttpLoadTestExecAgentLicense(ExecAgentNetCmd netCmd, String id, int users, Boolean[] abortedByRemote) {
		this.netCmd = netCmd;
		this.id = id;
		this.users = users;
		this.abortedByRemote = abortedByRemote;
	}

	static void acquire(String[] args, PerformanceData performanceData, Boolean[] abortedByRemote) {
		int users = performanceData.getParallelUsers();
		String host = ParseArgs.getString(args, "-execAgentHost");
		Integer port = ParseArgs.getInteger(args, "-execAgentPort");
		String protocol = ParseArgs.getString(args, "-execAgentProtocol");
		final ExecAgentConnectDataItem agent = new ExecAgentConnectDataItem("", host == null ? "127.0.0.1" : host, port == null ? 7993 : port.intValue(),
				"https".equalsIgnoreCase(protocol) ? 3 : "http".equalsIgnoreCase(protocol) ? 2 : 1, ParseArgs.getString(args, "-execAgentUsername"), ParseArgs.getString(args, "-execAgentPassword"));
		String agentOfJob = System.getenv(ExecAgentJob.AGENT_ENVIRONMENT);
		try {
			if (agentOfJob != null)
				agent.fromLine(agentOfJob);
		} catch (IOException ie) {
			stop("invalid " + ExecAgentJob.AGENT_ENVIRONMENT + " (" + ie.getMessage() + ")");
		}
		final String agentName = agent.getAgentHost() + ":" + agent.getAgentPort();
		final String id;
		try {
			ExecAgentNetCmd netCmd = new ExecAgentNetCmd(agent, null);
			Integer jobId = ParseArgs.getInteger(args, "-execAgentJobId");
			if (jobId != null) {
				Integer remotePort = ParseArgs.getInteger(args, "-remotePort");
				if ((remotePort == null) || !netCmd.confirmRunningJob(jobId.intValue(), remotePort.intValue(), users, false))
					stop("this program is not the running job " + jobId + " of the exec agent " + agentName);
				HttpLoadTestExecAgentLicense license = new HttpLoadTestExecAgentLicense(netCmd, null, users, abortedByRemote);
				license.jobId = jobId.intValue();
				license.remotePort = remotePort.intValue();
				license.setDaemon(true);
				license.start();
				return;
			}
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
			stop("no exec agent reachable at " + agentName + " (" + ie.getMessage() + "): a load test program takes its licence from an exec agent, see -execAgentHost and -execAgentPort");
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
			boolean extended = false;
			try {
				if (id == null)
					extended = netCmd.confirmRunningJob(jobId, remotePort, HttpLoadTest.getActiveUsers().length, true);
				else
					extended = netCmd.registerStandAloneProgram(id, Math.max(users, HttpLoadTest.getActiveUsers().length), 1) != null;		// the users that run, at least those registered
			} catch (IOException ie) {
				// no licence without the agent
			}
			if (!extended) {
				System.out.println("*** the exec agent ended the licence of this program: test aborted ***");
				abortedByRemote[0] = Boolean.TRUE;
				return;
			}
		}
	}

}
