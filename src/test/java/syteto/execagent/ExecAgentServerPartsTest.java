/*
 * Tests server-side pieces of the exec agent that need no running agent. It checks free monitoring
 * ports and DNS translation of a loopback address, and that licence traffic totals persist to a
 * file and are read back. It also checks that a blacklist file is parsed and that data encrypted
 * with the published RSA public key decrypts with the agent's key pair.
 */
package syteto.execagent;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyFactory;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ExecAgentServerPartsTest {

	@Test
	void monitoringPortIsFreeOnlyWhenNobodyListensAndLoopbackResolves() throws Exception {
		ServerSocket server = new ServerSocket(0);
		int port = server.getLocalPort();
		// The port counts as free only after the server is closed.
		assertFalse(new ExecAgentCheckFreeMonitoringPort(port).execute());
		server.close();
		assertTrue(new ExecAgentCheckFreeMonitoringPort(port).execute());

		TranslateDnsNameToAddress dns = new TranslateDnsNameToAddress("127.0.0.1", 2000);
		dns.start();
		dns.waitForResult();
		assertEquals("127.0.0.1", dns.getResult());
	}

	@Test
	void trafficOfServiceTicketsSurvivesRestartAndBlacklistIsReadFromFile(@TempDir Path dir) throws Exception {
		File trafficFile = dir.resolve("traffic.dat").toFile();
		ExecAgentTicketMaxTrafficTable table = new ExecAgentTicketMaxTrafficTable(trafficFile);
		// 2 MiB plus 1 MiB gives a stored total of 3.0 MB for ticket 7.
		table.addTraffic(7, 2 * 1024 * 1024, true);
		table.addTraffic(7, 1024 * 1024, true);
		table.addTraffic(7, -1, true);		// no traffic known: nothing added
		// A new table on the same file proves the totals were written, not just kept in memory.
		ExecAgentTicketMaxTrafficTable reloaded = new ExecAgentTicketMaxTrafficTable(trafficFile);
		assertEquals(3.0f, reloaded.getTrafficMb(7), 0.001f);
		// A ticket that has no traffic reads as 0.
		assertEquals(0f, reloaded.getTrafficMb(8));

		File blackListFile = dir.resolve("blacklist.dat").toFile();
		// One id per CRLF line. The blank line is skipped, leaving 5 and 12.
		Files.write(blackListFile.toPath(), "5\r\n\r\n12\r\n".getBytes(StandardCharsets.US_ASCII));
		ExecAgentTicketBlackListThread blackList = new ExecAgentTicketBlackListThread(blackListFile);
		assertTrue(blackList.ticketInBlackList(12));
		assertFalse(blackList.ticketInBlackList(6));
	}

	@Test
	void clientEncryptsWithPublishedKeyAndAgentDecrypts() throws Exception {
		// The key pair must be initialised before the public key is published or decryptString is
		// called.
		ExecAgentKeyPair.init();
		byte[] keyBytes = Base64.getDecoder().decode(ExecAgentKeyPair.getPublicKey());
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		// The published key is Base64 of an X.509-encoded RSA public key. The client pads with
		// PKCS#1 v1.5.
		cipher.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes)));
		assertEquals("licence key part", ExecAgentKeyPair.decryptString(cipher.doFinal("licence key part".getBytes(StandardCharsets.UTF_8))));
		// Bytes that do not decrypt raise a RuntimeException instead of returning a string.
		assertThrows(RuntimeException.class, () -> ExecAgentKeyPair.decryptString(new byte[] { 1, 2, 3 }));
	}

}
