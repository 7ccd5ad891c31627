/*
 * Each test starts an exec agent as a separate process through ExecAgentsForTests, waits for its
 * port, talks to it through ExecAgentNetCmd and destroys the process in finally, whichever way the
 * test ends. Jobs run TinyLoadProgram, whose result file or output file is fetched back from the
 * agent. The post helper sends raw unauthorized requests from a chosen local address, so the tests
 * can check the status lines that the agent's web server returns.
 */
package syteto.execagent;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import syteto.jobcontroller.ExecAgentsForTests;
import syteto.utils.PerformanceData;

/**
 * An exec agent started with -http, -auth, -restrict and -enableJobSecurityManager: a job
 * transmitted, run and fetched through ExecAgentNetCmd over http, and the refusals of its web
 * server's filters; calls over -https; a job's OS command refused by the job security manager.
 */
class ExecAgentHttpTest {

	@Test
	@Timeout(120)
	void jobRunsOverHttpBehindTheAccessFilter(@TempDir Path dir) throws Exception {
		// The port is picked before the start, because the agent gets it on its command line.
		int port = ExecAgentsForTests.freePort();
		// The -auth value is the Base64 form of "user:pw", the same encoding HTTP Basic
		// credentials use.
		Process agent = ExecAgentsForTests.start(dir.toFile(), "-http", "" + port, "-auth", Base64.getEncoder().encodeToString("user:pw".getBytes()),
				"-restrict", "127.0.0.5", "-enableJobSecurityManager");
		try {
			ExecAgentsForTests.await(port);
			ExecAgentNetCmd cmd = new ExecAgentNetCmd(new ExecAgentConnectDataItem("http", "127.0.0.1", port, 2, "user", "pw"), null);
			// -u 2 makes TinyLoadProgram count two passed loops, checked below; it ignores -d.
			int id = cmd.transmitJobRequest(new ExecAgentJob("TinyLoadProgram.class", "TinyLoadProgram", "-u 2 -d 1", ExecAgentsForTests.program(), "http", null));
			assertEquals(1, cmd.startJob(cmd.getExecAgentPublicKey(), id).getStartStatus());
			// Polls every 200 ms; the test's Timeout bounds the wait if the job never finishes.
			while (cmd.getJobStatus(id) != 1) {
				Thread.sleep(200);
			}
			// The fetched bytes are written to a file, because PerformanceData reads its data from
			// a file path.
			Files.write(dir.resolve("r.prxres"), cmd.acquireJobFile(id, "TinyLoadProgram.prxres"));
			PerformanceData data = new PerformanceData();
			data.readObjectFromFile(dir.resolve("r.prxres").toString());
			assertEquals(2, data.getPassedLoops());

			ExecAgentNetCmd wrongPassword = new ExecAgentNetCmd(new ExecAgentConnectDataItem("http", "127.0.0.1", port, 2, "user", "bad"), null);
			// With the wrong password, the call fails with the 401 status in the exception
			// message.
			IOException refused = assertThrows(IOException.class, () -> wrongPassword.getSystemTime());
			assertTrue(refused.getMessage().contains("401"), refused.getMessage());
			// A post without credentials from the local address gets a Basic challenge.
			String challenge = post(InetAddress.getByName("127.0.0.1"), port, ExecAgentHttpCallFilter.CALL_PATH);
			assertTrue(challenge.startsWith("HTTP/1.1 401") && challenge.contains("WWW-Authenticate: Basic"), challenge);
			assertTrue(post(InetAddress.getByName("127.0.0.2"), port, ExecAgentHttpCallFilter.CALL_PATH).startsWith("HTTP/1.1 403"));
			// A path other than the call path is not served.
			assertTrue(post(InetAddress.getByName("127.0.0.1"), port, "/index.html").startsWith("HTTP/1.1 404"));
		} finally {
			agent.destroy();
		}
	}

	@Test
	@Timeout(60)
	void callsReachAnAgentOverHttps(@TempDir Path dir) throws Exception {
		int port = ExecAgentsForTests.freePort();
		Process agent = ExecAgentsForTests.start(dir.toFile(), "-https", "" + port);
		try {
			ExecAgentsForTests.await(port);
			ExecAgentNetCmd cmd = new ExecAgentNetCmd(new ExecAgentConnectDataItem("https", "127.0.0.1", port, 3, null, null), null);
			// The agent's clock may differ from the local one by up to 10 seconds.
			assertEquals(System.currentTimeMillis(), cmd.getSystemTime(), 10000);
			// no plain http on its port
			assertFalse(post(InetAddress.getByName("127.0.0.1"), port, ExecAgentHttpCallFilter.CALL_PATH).startsWith("HTTP/1."));
		} finally {
			agent.destroy();
		}
	}

	@Test
	@Timeout(60)
	void jobSecurityManagerRefusesAnOSCommand(@TempDir Path dir) throws Exception {
		int port = ExecAgentsForTests.freePort();
		Process agent = ExecAgentsForTests.start(dir.toFile(), "-plain", "" + port, "-enableJobSecurityManager");
		try {
			ExecAgentsForTests.await(port);
			ExecAgentNetCmd cmd = new ExecAgentNetCmd(ExecAgentsForTests.item("plain", port), null);
			// -exec true makes TinyLoadProgram run the OS command true and print the
			// SecurityException message if the command is refused.
			int id = cmd.transmitJobRequest(new ExecAgentJob("TinyLoadProgram.class", "TinyLoadProgram", "-u 1 -d 1 -exec true", ExecAgentsForTests.program(), "plain", null));
			assertEquals(1, cmd.startJob(cmd.getExecAgentPublicKey(), id).getStartStatus());
			while (cmd.getJobStatus(id) != 1) {
				Thread.sleep(200);
			}
			// The job's console output is fetched from job_<id>.out on the agent.
			String out = new String(cmd.acquireJobFile(id, "job_" + id + ".out"));
			assertTrue(out.contains("job security manager: OS command true denied"), out);
		} finally {
			agent.destroy();
		}
	}

	@Test
	@Timeout(60)
	void passwordWithColonIsAcceptedWhole(@TempDir Path dir) throws Exception {
		int port = ExecAgentsForTests.freePort();
		// The password "pw:1" has a colon; HTTP Basic splits the credentials only at the first
		// colon, so the rest is the whole password.
		Process agent = ExecAgentsForTests.start(dir.toFile(), "-plain", "" + port, "-auth", Base64.getEncoder().encodeToString("user:pw:1".getBytes()));
		try {
			ExecAgentsForTests.await(port);
			ExecAgentNetCmd cmd = new ExecAgentNetCmd(new ExecAgentConnectDataItem("plain", "127.0.0.1", port, 1, "user", "pw:1"), null);
			assertEquals(System.currentTimeMillis(), cmd.getSystemTime(), 10000);
			// "pw", the part before the second colon, is refused.
			assertThrows(IOException.class, () -> new ExecAgentNetCmd(new ExecAgentConnectDataItem("plain", "127.0.0.1", port, 1, "user", "pw"), null).getSystemTime());
			// The agent's credentials change to user and a:b, and a new connection with them must
			// succeed.
			assertTrue(cmd.setAuthorization("user", "a:b"));
			assertEquals(System.currentTimeMillis(), new ExecAgentNetCmd(new ExecAgentConnectDataItem("plain", "127.0.0.1", port, 1, "user", "a:b"), null).getSystemTime(), 10000);
		} finally {
			agent.destroy();
		}
	}

	/** a post without authorization from a local address, answered with status line and header fields */
	private static String post(InetAddress from, int port, String path) throws IOException {
		// Binding the local end to from makes the agent see that source address; every 127.x
		// address is a loopback address.
		try (Socket socket = new Socket(InetAddress.getByName("127.0.0.1"), port, from, 0)) {
			OutputStream out = socket.getOutputStream();
			// With HTTP/1.0 and no keep-alive, the agent closes the connection after its answer,
			// which lets readAllBytes return.
			out.write(("POST " + path + " HTTP/1.0\r\nContent-Length: 0\r\n\r\n").getBytes());
			out.flush();
			InputStream in = socket.getInputStream();
			// The whole answer comes back with its status line first; on the https port plain
			// bytes get no HTTP status line back.
			return new String(in.readAllBytes());
		}
	}
}
