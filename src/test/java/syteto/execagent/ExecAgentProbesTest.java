/*
 * Tests the agent's one-shot probes (TCP and TLS port checks, OS commands, a URL check) and the
 * no-ticket user limit for stand-alone programs. Each probe except the URL check follows the same
 * sequence: start() runs it, waitForResult() blocks, and getResult() reads the outcome. The URL
 * check is called with run() directly, so it completes on the calling thread. The user-limit test
 * replaces the static ExecAgent.ticketManager.
 */
package syteto.execagent;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

class ExecAgentProbesTest {

	@Test
	void tcpAndSslProbesAnswerForLocalPorts() throws Exception {
		ServerSocket server = new ServerSocket(0);
		int port = server.getLocalPort();
		Thread closer = new Thread(() -> {
			try (Socket s = server.accept()) {
				s.getInputStream().read();	// a plain server: the TLS hello gets no answer but the close
			} catch (Exception ex) {
			}
		});
		closer.start();
		CheckTcpPort tcp = new CheckTcpPort("127.0.0.1", port, 2000);
		tcp.start();
		tcp.waitForResult();
		// The plain server accepts the connection, so TCP reports the port reachable.
		assertTrue(tcp.getResult().portIsReachable());
		assertTrue(tcp.getResult().getMeasuredTimeMillis() >= 0);

		CheckSslPort ssl = new CheckSslPort("127.0.0.1", port, "all", 2000);
		ssl.start();
		ssl.waitForResult();
		// The TLS handshake gets no answer from a plain server, so the SSL check reports it
		// unreachable.
		assertFalse(ssl.getResult().portIsReachable());
		server.close();

		CheckTcpPort closed = new CheckTcpPort("127.0.0.1", port, 2000);
		closed.start();
		closed.waitForResult();
		// Once the server is closed, nothing listens and the check fails.
		assertFalse(closed.getResult().portIsReachable());
	}

	@Test
	void osCommandGetsItsInputAndReportsExitOrTimeout() throws Exception {
		Assumptions.assumeTrue(new File("/bin/sh").exists());
		// The shell echoes stdin through cat, prints X from the passed environment, and exits with
		// code 2.
		ExecAgentOsCommandData data = new ExecAgentOsCommandData(new String[] { "/bin/sh", "-c", "cat; echo $X; exit 2" }, new Vector(java.util.Arrays.asList("X=env")), 10);
		data.setInputStreamData("in\n".getBytes());
		ExecAgentOsCommand command = new ExecAgentOsCommand(data);
		command.start();
		command.waitForResult();
		// State 3 is reported for this command, which ends by itself even though its exit code is
		// not 0.
		assertEquals(3, command.getResult().getOsCommandState());
		assertEquals(2, command.getResult().getExitValue());
		assertEquals("in\nenv\n", new String(command.getResult().getOutputStreamData()));

		ExecAgentOsCommand slow = new ExecAgentOsCommand(new ExecAgentOsCommandData(new String[] { "/bin/sh", "-c", "exec sleep 30" }, new Vector(), 1));
		slow.start();
		slow.waitForResult();
		// Sleeping 30 seconds against a limit of 1 gives state 4 instead of an exit value.
		assertEquals(4, slow.getResult().getOsCommandState());
	}

	@Test
	void checkUrlOfAnInvalidUrlEndsWithStatusInvalidUrl() {
		syteto.execagent.checkurl.CheckUrlThread check = new syteto.execagent.checkurl.CheckUrlThread("no url", null, null, null, false);
		check.run();
		// An unparsable URL ends with status -99.
		assertEquals(-99, check.getResult().getFinalUrlStatusCode());
	}

	@Test
	void standAloneProgramsCannotRegisterMoreUsersThanFreeWithoutTicket() {
		ExecAgent.ticketManager = new ExecAgentTicketManager(0);	// no ticket file here: the no-ticket limit
		// Subtracts users that other tests may still hold in the watchdog, so max is the free
		// seats left now.
		int max = ExecAgent.ticketManager.getMaxConcurrentVirtualExecAgentUsers() - ExecAgentTicketWatchdog.getTotalRunningUsers();	// other tests' jobs may still count
		ExecAgentTicketStandAloneUserTable table = new ExecAgentTicketStandAloneUserTable(false);
		// max + 1 is refused, and once max is registered even 1 more is refused.
		assertNull(table.registerNewProgram(max + 1, 1));
		String id = table.registerNewProgram(max, 1);
		assertNotNull(id);
		assertNull(table.registerNewProgram(1, 1));
		// Extending with the same user count is accepted; raising it past max is refused.
		assertTrue(table.extendRegistrationTime(id, max, 2));
		assertFalse(table.extendRegistrationTime(id, max + 1, 1));		// users raised past the free ones
		assertTrue(table.deregisterProgram(id));
		// A second deregistration of the same id returns false.
		assertFalse(table.deregisterProgram(id));
		assertTrue(table.deregisterProgram(table.registerNewProgram(1, 1)));
	}

}
