/*
 * Tests the command-line job client against a local web admin service and one exec agent process.
 * Before all tests, the web admin server starts on a free port and the service client is pointed
 * at it. Agent a1 is registered on another free port, in a configuration directory under the
 * temporary folder. One test takes a job through transmit, start, state polling, completion wait
 * and result download. The other checks the codes returned for bad arguments, an unknown agent or
 * command, the -ps and -sf options, the help text and an unreachable web admin.
 */
package syteto.utils;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import syteto.execagent.ExecAgentConnectDataList;
import syteto.femtowebserver.httpd.Httpd;
import syteto.jobcontroller.ExecAgentsForTests;
import syteto.webadmininterface.WebAdmin;
import syteto.webadmininterface.WebAdminServiceClient;

class PrxJobTest {

	/**
	 * The folder is static so the before-all method can put the agent configuration into it. Both
	 * tests share it.
	 */
	@TempDir
	static Path dir;

	private static Httpd webAdmin;		// serves the web admin's service that PrxJob asks
	private static int agentPort;

	@BeforeAll
	static void startWebAdminService() throws Exception {
		webAdmin = new Httpd();
		webAdmin.setServerPort(0);
		// Logging is turned off before start and set back to System.out after all tests.
		Httpd.setLogStream(null);
		webAdmin.start();
		// The port is static, so every job client call in this class asks this server until a test
		// changes it.
		WebAdminServiceClient.port = webAdmin.getServerPort();
		agentPort = ExecAgentsForTests.freePort();
		// The agent configuration lives under the temporary folder. The after-all method sets it
		// back to null.
		ExecAgentConnectDataList.setConfigurationDirectory(dir.toString());
		ExecAgentConnectDataList agents = new ExecAgentConnectDataList();
		// Agent a1 is registered with the free port before its process starts, which happens in
		// the job test.
		agents.addDataItem(ExecAgentsForTests.item("a1", agentPort), 1);
		WebAdmin.setExecAgentConnectDataList(agents);
	}

	@AfterAll
	static void stop() {
		ExecAgentConnectDataList.setConfigurationDirectory(null);
		webAdmin.shutdown();
		Httpd.setLogStream(System.out);
	}

	@Test
	@Timeout(60)
	void jobRunsThroughTransmitStartWaitAndAcquire() throws Exception {
		// Only this test starts the agent process. The finally block destroys it even when an
		// assertion fails.
		Process agent = ExecAgentsForTests.start(dir.resolve("a1").toFile(), agentPort);
		try {
			ExecAgentsForTests.await(agentPort);
			Path program = dir.resolve("TinyLoadProgram.class");
			Files.write(program, ExecAgentsForTests.program());
			// transmitJob returns the new job id, which must be positive. Every later command
			// names the agent and that id.
			int jobId = PrxJob.call(new String[] { "transmitJob", "a1", program.toString(), "-u", "2", "-d", "1" });
			assertTrue(jobId > 0);
			// Right after transmit the state is 10. After the start, the loop polls every 100 ms
			// while the state reads 11 and expects 12 once it changes.
			assertEquals(10, PrxJob.call(new String[] { "getJobState", "a1", "" + jobId }));
			assertEquals(0, PrxJob.call(new String[] { "startJob", "a1", "" + jobId }));
			int state;
			while ((state = PrxJob.call(new String[] { "getJobState", "a1", "" + jobId })) == 11) {
				Thread.sleep(100);
			}
			assertEquals(12, state);
			assertEquals(0, PrxJob.call(new String[] { "waitForJobCompletion", "a1", "" + jobId }));
			Path result = dir.resolve("result.prxres");
			// The result is downloaded to the given .prxres path and read back. It must hold 2
			// passed loops.
			assertEquals(0, PrxJob.call(new String[] { "acquireJobResultFile", "a1", "" + jobId, result.toString() }));
			PerformanceData performanceData = new PerformanceData();
			performanceData.readObjectFromFile(result.toString());
			assertEquals(2, performanceData.getPassedLoops());
			assertEquals(-92, PrxJob.call(new String[] { "startJob", "a1", "" + jobId }));		// started already
		}
		finally {
			agent.destroy();
		}
	}

	@Test
	void wrongArgumentsGiveTheirErrorCodes() throws Exception {
		// startJob without a job id gives -98.
		assertEquals(-98, PrxJob.call(new String[] { "startJob", "a1" }));
		assertEquals(-93, PrxJob.call(new String[] { "acquireJobResultFile", "a1", "1", "result.txt" }));
		// An agent name missing from the list gives -96, and an unknown command gives -102. With
		// -ps in front, the same command returns 102.
		assertEquals(-96, PrxJob.call(new String[] { "startJob", "nobody", "1" }));
		assertEquals(-102, PrxJob.call(new String[] { "noSuchCommand" }));
		assertEquals(102, PrxJob.call(new String[] { "-ps", "noSuchCommand" }));
		Path statusFile = dir.resolve("status.txt");
		// -sf writes the returned code as text into the named file, here "-98".
		assertEquals(-98, PrxJob.call(new String[] { "-sf", statusFile.toString(), "startJob", "a1" }));
		assertEquals("-98", new String(Files.readAllBytes(statusFile)));

		PrintStream out = System.out;
		ByteArrayOutputStream usage = new ByteArrayOutputStream();
		// System.out is captured so the usage text can be checked. The finally block restores it
		// even if the call throws.
		System.setOut(new PrintStream(usage));
		try {
			assertEquals(-102, PrxJob.call(new String[] { "help" }));
		}
		finally {
			System.setOut(out);
		}
		assertTrue(usage.toString().contains("transmitJob  (1)                     <exec agent name>"));

		WebAdminServiceClient.port = ExecAgentsForTests.freePort();		// no web admin
		try {
			assertEquals(-100, PrxJob.call(new String[] { "startJob", "a1", "1" }));
		}
		finally {
			// The real port is restored so later calls reach the web admin again.
			WebAdminServiceClient.port = webAdmin.getServerPort();
		}
	}
}
