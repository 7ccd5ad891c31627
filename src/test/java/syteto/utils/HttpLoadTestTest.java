/*
 * Runs a generated load test program as a child process against a loopback web site, with its
 * licence from an exec agent, and checks its exit code, its console file out.txt, its result file
 * and the agent afterwards. The agent process, its port and the site are static state set up once
 * in start and shared by the tests. Three tests also call HttpLoadTest, its response checks and
 * the transaction handler directly in the test JVM.
 */
package syteto.utils;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;
import java.io.DataOutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;
import syteto.execagent.ExecAgentNetCmd;
import syteto.execagent.ExecAgentTicketManager;
import syteto.generator.SamplePrograms;
import syteto.jobcontroller.ExecAgentsForTests;

/**
 * A load test program written by CreateLoadtestProgram (SamplePrograms.sample: page 1 passes,
 * page 2 calls a missing file) run against a web server on loopback with its licence from an exec
 * agent, and the rules its counts rest on.
 */
@Timeout(90)
class HttpLoadTestTest {

	static HttpServer server;
	static Process agent;
	static int agentPort;

	@BeforeAll
	static void start(@TempDir Path agentDir) throws Exception {
		// The site is created between starting the agent and waiting for it, so its set-up
		// overlaps the agent's start-up.
		agentPort = ExecAgentsForTests.freePort();
		agent = ExecAgentsForTests.start(agentDir.toFile(), agentPort);
		server = SamplePrograms.site();
		ExecAgentsForTests.await(agentPort);
	}

	@AfterAll
	static void stop() {
		// A delay of 0 stops the server without waiting for open exchanges.
		server.stop(0);
		agent.destroy();
	}

	/** writes and compiles SampleLoadTest into dir and starts it on its own with these arguments */
	static Process program(Path dir, String... args) throws Exception {
		// The sample is written and compiled only when its class file is absent, so repeated calls
		// on one directory, as in assertStops, reuse the first build.
		if (!Files.exists(dir.resolve("SampleLoadTest.class"))) {
			SamplePrograms.sample(dir.toFile(), "SampleLoadTest", server.getAddress().getPort(), true);
		}
		return SamplePrograms.run(dir.toFile(), "SampleLoadTest", args);
	}

	@Test
	void generatedProgramRunsAndWritesItsResult(@TempDir Path dir) throws Exception {
		Path result = dir.resolve("r.prxres");
		Process p = program(dir, "-u", "2", "-d", "2", "-t", "5", "-res", result.toString(), "-execAgentPort", "" + agentPort);
		assertTrue(p.waitFor(60, TimeUnit.SECONDS));
		String output = new String(Files.readAllBytes(dir.resolve("out.txt")), StandardCharsets.UTF_8);
		assertEquals(0, p.exitValue(), output);
		assertTrue(output.contains("final result"), output);

		PerformanceData data = new PerformanceData();
		data.readObjectFromFile(result.toString());
		// Every loop fails because one of its URL calls fails, so the failed loop count is the
		// number of loops run and no loop passes.
		long loops = data.getFailedLoops();
		assertTrue(loops > 0);
		assertEquals(0, data.getPassedLoops());
		PerformanceDataRecord[] records = data.getPerformanceDataRecord();
		assertEquals(5, records.length);                 // 2 page breaks and 3 URL calls
		// Records 1 and 2 pass once per loop, while record 4 fails once per loop.
		assertEquals(loops, records[1].getPassedCount());
		assertEquals(loops, records[2].getPassedCount());
		assertEquals(0, records[4].getPassedCount());
		assertEquals(loops, records[4].getFailedCount());
		assertEquals(HttpTestURL.STATUS_TYPE_HTTP_STATUS_CODE, records[4].getFailedUrl(records[4].getFailureInfo(0)).getStatusType());
		// the program's arguments and the garbage collections of its JVM at each sample
		assertEquals("-res " + result + " -execAgentPort " + agentPort, String.join(" ", data.getProgramArgs()).replaceAll("^.*(-res )", "$1"));
		for (PerformanceDataSnapshot sample : data.getSnapshots())
			assertTrue(sample.getGcTotalCount() >= 0 && sample.getGcTotalTime() >= 0);

		// its users were registered at the exec agent and are free again
		ExecAgentNetCmd cmd = new ExecAgentNetCmd(ExecAgentsForTests.item("a", agentPort), null);
		assertTrue(output.contains("# 2 users registered at exec agent 127.0.0.1:" + agentPort), output);
		// The ticket from registering one user is passed straight to deregistering, so the
		// assertion fails if either step fails.
		assertTrue(cmd.deregisterStandAloneProgram(cmd.registerStandAloneProgram(null, ExecAgentTicketManager.V, 1)));
	}

	@Test
	void programStartedOnItsOwnStopsWithoutLicence(@TempDir Path dir) throws Exception {
		// A fresh free port has no agent listening, so the third run cannot reach one.
		int noAgentPort = ExecAgentsForTests.freePort();
		assertStops(dir, "Insufficient number of licensed virtual users", "-u", "50", "-d", "1", "-t", "5", "-execAgentPort", "" + agentPort);
		assertStops(dir, "restricted on this Load Generator to 10 Minutes", "-u", "1", "-d", "900", "-t", "5", "-execAgentPort", "" + agentPort);
		assertStops(dir, "no exec agent reachable at 127.0.0.1:" + noAgentPort, "-u", "1", "-d", "1", "-t", "5", "-execAgentPort", "" + noAgentPort);
	}

	@Test
	void usersRaisedOverTheRemotePortEndTheLicenceAtItsRenewal(@TempDir Path dir) throws Exception {
		int remotePort = ExecAgentsForTests.freePort();
		Process p = program(dir, "-u", "2", "-d", "120", "-t", "5", "-res", dir.resolve("r.prxres").toString(), "-remotePort", "" + remotePort, "-execAgentPort", "" + agentPort);
		Path out = dir.resolve("out.txt");
		while (!new String(Files.readAllBytes(out), StandardCharsets.UTF_8).contains("# --- thread ")) Thread.sleep(100);
		assertTrue(SamplePrograms.changeUsersOverRemotePort(remotePort, 8) > 0);
		// The program was given -d 120, so ending within 80 s is only possible through the licence
		// end.
		assertTrue(p.waitFor(80, TimeUnit.SECONDS));
		assertTrue(new String(Files.readAllBytes(out), StandardCharsets.UTF_8).contains("*** the exec agent ended the licence of this program: test aborted ***"));
	}

	@Test
	void abortEndsTheUsersOnceTheirPageIsDone(@TempDir Path dir) throws Exception {
		int remotePort = ExecAgentsForTests.freePort();
		Path result = dir.resolve("r.prxres");
		Process p = program(dir, "-u", "2", "-d", "60", "-t", "5", "-res", result.toString(), "-remotePort", "" + remotePort, "-execAgentPort", "" + agentPort);
		// SamplePrograms.calls counts requests to the site in this JVM, and waiting for 10 more
		// ensures the users are mid-test before the abort.
		int started = SamplePrograms.calls.get();
		while (SamplePrograms.calls.get() < started + 10) Thread.sleep(20);
		int atAbort;
		try (Socket remote = new Socket("127.0.0.1", remotePort)) {
			DataOutputStream cmd = new DataOutputStream(remote.getOutputStream());
			cmd.writeInt(HttpLoadTestRemoteAgent.CMD_ABORT_LOADTEST);
			cmd.writeLong(-1);
			cmd.flush();
			// Read right after the flush, before the socket closes, so it marks the count at the
			// moment the command is sent.
			atAbort = SamplePrograms.calls.get();
		}
		Thread.sleep(1000);
		int pagesDone = SamplePrograms.calls.get();
		assertTrue(pagesDone - atAbort <= 4, (pagesDone - atAbort) + " calls after the abort");		// 2 users, at most 2 calls a page
		Thread.sleep(1000);
		// A second quiet second with no new calls shows the users have stopped rather than only
		// slowed.
		assertEquals(pagesDone, SamplePrograms.calls.get());
		assertTrue(p.waitFor(30, TimeUnit.SECONDS));
		String output = new String(Files.readAllBytes(dir.resolve("out.txt")), StandardCharsets.UTF_8);
		assertEquals(0, p.exitValue(), output);
		assertTrue(output.contains("*** test aborted by remote command ***"), output);
		// The result file is still written after a remote abort.
		assertTrue(Files.exists(result));
	}

	/**
	 * Runs the program and expects exit code 255, the given message in out.txt and no result line,
	 * i.e. it stopped before measuring.
	 */
	static void assertStops(Path dir, String message, String... args) throws Exception {
		Process p = program(dir, args);
		assertTrue(p.waitFor(60, TimeUnit.SECONDS));
		String output = new String(Files.readAllBytes(dir.resolve("out.txt")), StandardCharsets.UTF_8);
		assertEquals(255, p.exitValue(), output);
		assertTrue(output.contains(message), output);
		assertFalse(output.contains(" result after"), output);
	}

	@Test
	void responseChecksCountPassedAndFailed() throws Exception {
		HttpLoadTest user = new HttpLoadTest();
		HttpLoadTest.performanceData = new PerformanceData(0, 1, 1, -1, 0, 0, "1.1", 0, 5, 15, 0, 0, 0);
		HttpTestURL page = new HttpTestURL("http", "127.0.0.1", server.getAddress().getPort(), "GET / HTTP/1.1\r\nHost: x\r\n\r\n", null, 5, null, null, null);
		page.execute(HttpLoadTest.performanceData);
		// Each check returning true adds nothing to the counters, while each false one adds a
		// failed count to record 0, which gives the 4 failures and 0 passes asserted below.
		assertTrue(user.httpResponseOk(page, 0, new int[] {200, 302}, "TEXT/HTML", "text/html", "Welcome"));
		assertTrue(user.httpResponseOk(page, 0, null, null, null, "nothing", "OR", "here"));
		assertFalse(user.httpResponseOk(page, 0, null, null, null, "Welcome", "AND", "nothing"));
		assertFalse(user.httpResponseOk(page, 0, new int[] {302}, null, null, null));
		assertEquals(HttpTestURL.STATUS_TYPE_HTTP_STATUS_CODE, page.getStatusType());
		assertFalse(user.httpResponseOk(page, 0, null, "TEXT/CSS", null, null));
		long size = page.getContentLength();
		// The actual size is 90 % of the given one, i.e. 10 % below and inside the tolerance,
		// while size * 100 / 80 puts it 20 % below and outside.
		assertTrue(user.httpResponseOk(page, 0, null, null, null, size * 100 / 90, 10));      // within 10 %
		assertFalse(user.httpResponseOk(page, 0, null, null, null, size * 100 / 80, 10));
		assertEquals(4, HttpLoadTest.performanceData.getPerformanceDataRecord(0).getFailedCount());
		assertEquals(0, HttpLoadTest.performanceData.getPerformanceDataRecord(0).getPassedCount());
	}

	@Test
	void transactionsArePendingMeasuredOrNotExecuted() {
		UserTransactionRuntimeHandler handler = new UserTransactionRuntimeHandler();
		UserTransactionContext measured = new UserTransactionContext(1L, "a"), pending = new UserTransactionContext(2L, "b");
		handler.addTransaction(measured);
		handler.addTransaction(pending);
		handler.addTransaction(new UserTransactionContext(3L, "c"));
		// a is started and ended, b is only started, and c is never started.
		measured.markStartTransaction(1);
		measured.markEndTransaction();
		pending.markStartTransaction(2);
		handler.setPendingTransactionsAsDefective();
		assertTrue(measured.getTransactionTime() >= 0);
		assertFalse(measured.isDefective());
		assertArrayEquals(new Object[] {pending}, handler.getPendingTransactions());
		assertTrue(pending.isDefective());
		assertEquals(3L, handler.getNotExecutedTransactions()[0].getTransactionId());
		// After the reset all three transactions count as not executed again.
		handler.resetTransactions();
		assertEquals(3, handler.getNotExecutedTransactions().length);
	}
}
