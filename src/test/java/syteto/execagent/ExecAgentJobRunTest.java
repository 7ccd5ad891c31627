/*
 * Runs the exec agent in-process on a free loopback port with a temporary job directory and drives
 * it through one shared ExecAgentNetCmd client. start() launches the agent's main on a daemon
 * thread and polls it until it answers. After that, every test shares jobDir, port, cmd and the
 * sample web site. Several tests write job state directly through ExecAgentJob and
 * ExecAgentTicketWatchdog statics, or write a job's .status file, and then read that state back
 * over the network. The agent's answers therefore follow the files in each job_<id> directory. Job
 * ids come from the agent's shared counter, so the tests compare ids only with themselves, except
 * the counter test.
 */
package syteto.execagent;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.*;
import java.nio.file.*;
import org.junit.jupiter.api.*;
import syteto.generator.SamplePrograms;
import syteto.utils.HttpLoadTestRemoteAgent;

/**
 * The exec agent (its main, plain protocol on a free loopback port, a temp job directory) driven
 * by ExecAgentNetCmd: a job run end to end, the job store, the job id counter, the licence rules
 * without ticket and the order of the arguments relayed to a job's remote agent.
 */
@Timeout(120)
class ExecAgentJobRunTest {

	/**
	 * Directory given to the agent as -jobdir. Each job gets a job_<id> subdirectory, and the job
	 * id counter file sits at its top level.
	 */
	static Path jobDir;
	/**
	 * Sample HTTP site from SamplePrograms that the generated SampleLoadTest programs call. It is
	 * stopped in stop().
	 */
	static HttpServer web;
	/**
	 * Client to the agent, built once in start() and used by every test.
	 */
	static ExecAgentNetCmd cmd;
	static int port;

	/**
	 * Binds port 0 so the OS picks an ephemeral port, then releases it on return so the agent can
	 * bind that number.
	 */
	static int freePort() throws IOException {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	@BeforeAll
	static void start() throws Exception {
		jobDir = Files.createTempDirectory("execagent");
		web = SamplePrograms.site();
		port = freePort();
		// The agent's main keeps serving, so it runs on its own thread. The thread is a daemon so
		// that it does not hold the JVM open after the tests, since stop() never ends it.
		Thread agent = new Thread(() -> ExecAgent.main(new String[] {"-jobdir", jobDir.toString(), "-plain", "" + port, "-nowelcome"}));
		agent.setDaemon(true);
		agent.start();
		cmd = new ExecAgentNetCmd(new ExecAgentConnectDataItem("local", "127.0.0.1", port, 1, "", ""), null);
		// Polls up to 100 times, 100 ms apart (about 10 seconds). An IOException means the agent
		// is not listening yet.
		for (int i = 0; i < 100; i++) {
			try {
				cmd.getSystemTime();
				return;
			} catch (IOException e) {
				Thread.sleep(100);
			}
		}
		fail("exec agent not started");
	}

	@AfterAll
	static void stop() {
		// Only the web site is stopped; the agent thread ends with the JVM.
		web.stop(0);
	}

	/**
	 * Builds a job request for a class named SampleLoadTest with the given command-line words and
	 * class bytes. Tests that pass the single byte {1} never let that code run; they only exercise
	 * the job store and the licence checks.
	 */
	static ExecAgentJob job(String args, byte[] code) {
		return new ExecAgentJob("SampleLoadTest.class", "SampleLoadTest", args, code, "local", null);
	}

	@Test
	void jobRunsEndToEnd() throws Exception {
		File src = Files.createDirectories(jobDir.resolve("src")).toFile();
		// Produces SampleLoadTest.class in src for the port of the sample site.
		SamplePrograms.sample(src, "SampleLoadTest", web.getAddress().getPort(), true);
		// The -d value is in seconds, as the licence test shows (FREE_MAX_DURATION + 1 is reported
		// as more than 10 minutes). So this job runs 2 users for 3 seconds.
		int id = cmd.transmitJobRequest(job("-u 2 -d 3 -t 5", Files.readAllBytes(new File(src, "SampleLoadTest.class").toPath())));
		// A transmitted job that has not started yet reports status -2.
		assertEquals(-2, cmd.getJobStatus(id));
		// Start status 1 is a started job. A refused start reports 2 together with an error
		// message, as in the licence test.
		assertEquals(1, cmd.startJob(cmd.getExecAgentPublicKey(), id).getStartStatus());
		ExecAgentPerformanceData snapshot = null;
		// The snapshot stays null until the job's program has reported to the agent, so this waits
		// up to 100 × 100 ms.
		for (int i = 0; i < 100 && snapshot == null; i++) {
			Thread.sleep(100);
			snapshot = cmd.getJobPerformanceSnapshot(id, true, true);
		}
		assertEquals("SampleLoadTest", snapshot.getInfoText());
		// The job input records the port on which the running program takes remote agent commands.
		// The copied program is started with this port further down.
		int remotePort = cmd.getJobInput(id).getRemotePort();
		// Status 0 means the job is running.
		assertEquals(0, cmd.getJobStatus(id));
		assertFalse(cmd.confirmRunningJob(id, remotePort, 2, false));		// the agent gave its word once, to the job's program
		while (cmd.getJobStatus(id) != 1) Thread.sleep(200);
		String prxres = null;
		// The result file is found by its .prxres suffix. If several matched, the last one listed
		// would be used.
		for (ExecAgentJobFileItem file : cmd.getJobDirectoryLookup(id)) {
			if (file.getFileName().endsWith(".prxres")) prxres = file.getFileName();
		}
		// The download over the agent must equal the bytes on disk.
		assertArrayEquals(Files.readAllBytes(jobDir.resolve("job_" + id).resolve(prxres)), cmd.acquireJobFile(id, prxres));
		assertTrue(new String(cmd.acquireJobFile(id, "job_" + id + ".out")).contains("final result"));
		assertEquals("", new String(cmd.acquireJobFile(id, "job_" + id + ".err")));
		// A name that climbs out of the job directory to the counter file gets null instead of the
		// file.
		assertNull(cmd.acquireJobFile(id, "../jobIdCounter.dat"));
		// The agent recorded an exec start time (not -1) once the job ran.
		assertFalse(cmd.getJobInput(id).getExecStartTime() == -1);

		// the job's directory copied after its end, started with its job id and remote port: stops before a user starts
		File copy = Files.createDirectories(jobDir.resolve("copy")).toFile();
		// Only the class and job_<id>.dat are copied, so the copy has the job's program and its
		// data but not its status.
		for (String file : new String[] {"SampleLoadTest.class", "job_" + id + ".dat"}) Files.copy(jobDir.resolve("job_" + id).resolve(file), copy.toPath().resolve(file));
		// The copy claims the ended job's id and remote port and asks the same agent, which
		// refuses it because the job no longer runs.
		Process program = SamplePrograms.run(copy, "SampleLoadTest", "-u", "2", "-d", "3", "-t", "5", "-execAgentJobId", "" + id, "-remotePort", "" + remotePort, "-execAgentPort", "" + port);
		// The copy is expected to exit with 255 after printing the refusal to out.txt.
		assertEquals(255, program.waitFor());
		String output = new String(Files.readAllBytes(copy.toPath().resolve("out.txt")));
		assertTrue(output.contains("*** this program is not the running job " + id + " of the exec agent 127.0.0.1:" + port + " ***"), output);
		// No " result after" line, so it stopped before any user produced a result.
		assertFalse(output.contains(" result after"), output);
	}

	@Test
	void usersRaisedOverTheRemotePortOfAJobEndItAtTheNextCheck() throws Exception {
		File src = Files.createDirectories(jobDir.resolve("raised")).toFile();
		SamplePrograms.sample(src, "SampleLoadTest", web.getAddress().getPort(), true);
		// A 120 second duration keeps the job running long enough for the user change below.
		int id = cmd.transmitJobRequest(job("-u 1 -d 120 -t 5", Files.readAllBytes(new File(src, "SampleLoadTest.class").toPath())));
		int calls = SamplePrograms.calls.get();
		assertEquals(1, cmd.startJob(cmd.getExecAgentPublicKey(), id).getStartStatus());
		while (SamplePrograms.calls.get() == calls) Thread.sleep(100);		// its user runs
		// Raises the job to 4 users directly over its remote port, past the 1 user the agent
		// counted for it, without going through the agent. The job's next check with the agent
		// then fails.
		assertEquals(3, SamplePrograms.changeUsersOverRemotePort(cmd.getJobInput(id).getRemotePort(), 4));
		// Waits up to 400 × 200 ms (80 seconds) for the job to reach status 1.
		for (int i = 0; i < 400 && cmd.getJobStatus(id) != 1; i++) Thread.sleep(200);
		assertTrue(new String(cmd.acquireJobFile(id, "job_" + id + ".out")).contains("*** the exec agent ended the licence of this program: test aborted ***"));
	}

	/** the word to a job's program: given once, then renewed while the job runs, with no more users than the agent counts, within the max. duration */
	@Test
	void theWordToAJobsProgramIsRenewedOnlyWithinTheAgentsLimits() throws Exception {
		// Nothing runs here. The job exists only as files plus a watchdog entry, which is all
		// confirmRunningJob consults.
		ExecAgentJob running = job("-u 2 -d 60", new byte[] {1});
		int id = ExecAgent.getNextJobId();
		running.setJobId(id, -1);
		// 4711 is the remote port every confirmation must quote.
		running.setRemotePort(4711);
		running.writeJobRequestToDisk("127.0.0.1", -1);
		// A start time without a .status file makes the job count as running.
		ExecAgentJob.writeJobExecStartTime(id, System.currentTimeMillis());
		// Registers the job with 2 users, the count that renewals are checked against.
		ExecAgentTicketWatchdog.addJob(id, 2);
		try {
			// A renewal (true) before the first word is given is refused.
			assertFalse(cmd.confirmRunningJob(id, 4711, 2, true));
			// The first word with a port other than the job's is refused.
			assertFalse(cmd.confirmRunningJob(id, 4712, 2, false));
			// The first word with the right port and user count is given.
			assertTrue(cmd.confirmRunningJob(id, 4711, 2, false));
			// A renewal with fewer users than registered (1 of 2) is accepted; 3 users on the next
			// line are refused.
			assertTrue(cmd.confirmRunningJob(id, 4711, 1, true));
			assertFalse(cmd.confirmRunningJob(id, 4711, 3, true));
			// Pushes the start back FREE_MAX_DURATION + 61 seconds, past the free max. duration,
			// so a renewal is refused.
			ExecAgentJob.writeJobExecStartTime(id, System.currentTimeMillis() - (ExecAgentTicketManager.FREE_MAX_DURATION + 61) * 1000L);
			assertFalse(cmd.confirmRunningJob(id, 4711, 2, true));
			ExecAgentJob.writeJobExecStartTime(id, System.currentTimeMillis());
			// With the start time reset, renewals succeed again; the earlier refusal did not end
			// the job's word.
			assertTrue(cmd.confirmRunningJob(id, 4711, 2, true));
			Files.write(jobDir.resolve("job_" + id).resolve("job_" + id + ".status"), "0\r\n".getBytes());		// the job ended: a copy's next check is refused
			assertFalse(cmd.confirmRunningJob(id, 4711, 2, true));
		} finally {
			// Removes the watchdog entry so its 2 users are not counted in getTotalRunningUsers
			// for other tests.
			ExecAgentTicketWatchdog.removeJob(id);
		}
	}

	@Test
	void jobStoreKeepsTheStatesOfAJob() throws Exception {
		int id = cmd.transmitJobRequest(job("-u 1 -d 1", new byte[] {1}));
		// Transmitting a job stores its class file in job_<id>.
		assertTrue(Files.exists(jobDir.resolve("job_" + id).resolve("SampleLoadTest.class")));
		ExecAgentJob.addScheduleTime(id, 12345L, new byte[] {9});
		assertEquals(12345L, cmd.getJobInput(id).getScheduleTime());
		ExecAgentJob.removeScheduleTime(id);
		// Removing the schedule gives -1 again and deletes the .schedule file, as the next line
		// checks.
		assertEquals(-1, cmd.getJobInput(id).getScheduleTime());
		assertFalse(Files.exists(jobDir.resolve("job_" + id).resolve("job_" + id + ".schedule")));
		// Only a start time, no .status file, gives status 0 (running).
		ExecAgentJob.writeJobExecStartTime(id, System.currentTimeMillis());
		assertEquals(0, cmd.getJobStatus(id));
		assertFalse(cmd.deleteJob(id));                     // a running job stays
		// Writing this .status file ends the job, so status becomes 1 and deleting is allowed.
		Files.write(jobDir.resolve("job_" + id).resolve("job_" + id + ".status"), "0\r\n".getBytes());
		assertEquals(1, cmd.getJobStatus(id));
		assertTrue(cmd.deleteJob(id));
		// A deleted job reports -1, the same as an id the agent does not know.
		assertEquals(-1, cmd.getJobStatus(id));
	}

	@Test
	void jobIdCounterCountsOnAndIsRepairedFromTheJobDirectories() throws Exception {
		Path counter = jobDir.resolve(ExecAgent.JOB_ID_CONTER_FILE);
		// The counter holds the last id given out. 41 makes the next id 42, and 42 is written
		// back.
		Files.write(counter, "41\r\n".getBytes());
		assertEquals(42, ExecAgent.getNextJobId());
		assertEquals("42", new String(Files.readAllBytes(counter)).trim());
		// An unreadable counter is rebuilt from the job_<n> directory names. With job_99 present
		// the next id is 100, and job_abc, which has no number, is skipped.
		Files.write(counter, "x".getBytes());
		Files.createDirectories(jobDir.resolve("job_99"));
		Files.createDirectories(jobDir.resolve("job_abc"));
		assertEquals(100, ExecAgent.getNextJobId());
		// Removes the made-up directory so it is not taken for a real job.
		Files.delete(jobDir.resolve("job_99"));
	}

	@Test
	void withoutTicketRemoteJobsTooManyUsersAndTooLongJobsAreRefused() throws Exception {
		ExecAgentJob remote = job("-u 1 -d 1", new byte[] {1});
		int id = ExecAgent.getNextJobId();
		remote.setJobId(id, -1);
		// The request is stored as coming from a non-loopback host, which the free licence does
		// not serve.
		remote.writeJobRequestToDisk("192.0.2.1", -1);
		ExecAgentStartJobResult result = cmd.startJob(cmd.getExecAgentPublicKey(), id);
		assertEquals(2, result.getStartStatus());
		assertTrue(result.getErrorMessage().contains("remote hosts"), result.getErrorMessage());

		// One user more than ExecAgentTicketManager.V is refused, and the job stays transmitted
		// (-2), not started.
		id = cmd.transmitJobRequest(job("-u " + (ExecAgentTicketManager.V + 1) + " -d 1", new byte[] {1}));
		result = cmd.startJob(cmd.getExecAgentPublicKey(), id);
		assertEquals(2, result.getStartStatus());
		assertTrue(result.getErrorMessage().startsWith("Insufficient number of licensed virtual users"), result.getErrorMessage());
		assertEquals(-2, cmd.getJobStatus(id));

		// users counted with the words the job is launched with: a form feed separates them too
		id = cmd.transmitJobRequest(job("-u\f" + (ExecAgentTicketManager.V + 1) + " -u 1 -d 1", new byte[] {1}));
		// The first -u, separated by a form feed, gives the oversized count, and a later -u 1 does
		// not lower it.
		assertTrue(cmd.startJob(cmd.getExecAgentPublicKey(), id).getErrorMessage().startsWith("Insufficient number of licensed virtual users"));

		// FREE_MAX_DURATION + 1 seconds is over the limit, which the message states in minutes.
		id = cmd.transmitJobRequest(job("-u 1 -d " + (ExecAgentTicketManager.FREE_MAX_DURATION + 1), new byte[] {1}));
		assertEquals("Max. Duration per Load Test Job restricted on this Load Generator to 10 Minutes", cmd.startJob(cmd.getExecAgentPublicKey(), id).getErrorMessage());
	}

	@Test
	void argumentsReachTheRemoteAgentOfARunningJobInOrder() throws Exception {
		// Fake remote agent on loopback standing in for a running job's program, with a backlog of
		// 5.
		try (ServerSocket fakeAgent = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))) {
			ExecAgentJob running = job("-u 1 -d 60", new byte[] {1});
			int id = ExecAgent.getNextJobId();
			running.setJobId(id, -1);
			// The job points at the fake agent, so the agent relays commands for this id to it.
			running.setRemotePort(fakeAgent.getLocalPort());
			running.writeJobRequestToDisk("127.0.0.1", -1);
			ExecAgentJob.writeJobExecStartTime(id, System.currentTimeMillis());
			StringBuilder received = new StringBuilder();
			// Accepts exactly three connections with one command each, reads that command's fields
			// in wire order, and appends them to received.
			Thread agent = new Thread(() -> {
				for (int i = 0; i < 3; i++) {
					try (Socket s = fakeAgent.accept()) {
						DataInputStream in = new DataInputStream(s.getInputStream());
						DataOutputStream out = new DataOutputStream(s.getOutputStream());
						int command = in.readInt();
						// A users change carries a long, an int and a long, and is answered with
						// an int (4 here). A duration change carries a long and an int, and is
						// answered with true.
						if (command == HttpLoadTestRemoteAgent.CMD_CHANGE_NUMBER_OF_SIMULATED_USERS) {
							received.append(command + " " + in.readLong() + " " + in.readInt() + " " + in.readLong() + ";");
							out.writeInt(4);
						} else if (command == HttpLoadTestRemoteAgent.CMD_CHANGE_PLANNED_TEST_DURATION) {
							received.append(command + " " + in.readLong() + " " + in.readInt() + ";");
							out.writeBoolean(true);
						} else {
							// Any other command, here the suspend sent by setSuspend, carries a
							// long, a boolean and an int.
							received.append(command + " " + in.readLong() + " " + in.readBoolean() + " " + in.readInt() + ";");
							out.writeBoolean(true);
						}
					} catch (IOException e) {
						// A failed connection is appended to received, so the final comparison
						// shows it.
						received.append(e);
					}
				}
			});
			agent.start();
			// 4 is the value the fake agent wrote back.
			assertEquals(4, cmd.changeNumberOfSimulatedUsers(id, 111L, 3, 222L));
			assertTrue(cmd.setSuspend(id, 333L, true, 7));
			// the planned duration in minutes, as the program applies it: 11 minutes exceed the 10 of a job without ticket
			assertFalse(cmd.changePlannedTestDuration(id, 444L, 11));
			// FREE_MAX_DURATION / 60 equals the 10 free minutes, so it is relayed. The refused 11
			// never reached the fake agent.
			assertTrue(cmd.changePlannedTestDuration(id, 555L, ExecAgentTicketManager.FREE_MAX_DURATION / 60));
			agent.join(10000);
			// Only three commands arrive, in call order, and 444 from the refused change is
			// absent.
			assertEquals("12 111 3 222;13 333 true 7;15 555 10;", received.toString());
			// Marks the job ended so it no longer counts as running.
			Files.write(jobDir.resolve("job_" + id).resolve("job_" + id + ".status"), "0\r\n".getBytes());
		}
	}
}
