/*
 * Runs a full HTTPS interception with a local HTTPS server, the recorder's SSL tunnel server and a
 * client that trusts only the recorder's root certificate. The test sets the static key, runtime
 * directory and port settings, then records one fetch of a binary page through the tunnel and
 * checks the record. It then uses admin commands to read the root and to list and delete the
 * generated host certificates. stop() closes the servers and resets each static setting the test
 * changed.
 */
package syteto.proxysniffer;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import syteto.keymanager.common.Key;
import syteto.utils.SSLInit;

class ProxySSLTunnelServerTest {

	@TempDir
	Path dir;

	private HttpsServer origin;
	/**
	 * Both servers are kept in fields so stop() can close them even when the test fails midway.
	 */
	private ProxySSLTunnelServer tunnel;

	@AfterEach
	void stop() {
		if (origin != null) origin.stop(0);
		if (tunnel != null) tunnel.close();
		// Recording is stopped and the port and key settings are put back, as they are static and
		// shared with other tests.
		ProxySniffer.stopRecord();
		ProxySnifferSettings.setRuntimeDataDirectory("");
		ProxySnifferSettings.setProxySocksServerPort(7999);
		ProxySnifferSettings.key = null;
	}

	@Test
	@Timeout(60)
	void browserTrustingTheRootFetchesAnHttpsPageThroughTheRecorderAndItIsRecorded() throws Exception {
		ProxySnifferSettings.setRuntimeDataDirectory(dir.toString());
		// A test key with SSL enabled and no demo limit, set before SSLInit and the tunnel start.
		ProxySnifferSettings.key = new Key("test") {
			public boolean isOnlyDemo() { return false; }
			public boolean isSslEnabled() { return true; }
		};
		SSLInit.execute();
		byte[] page = new byte[3000];
		// Bytes 0 to 2999 cast to byte cycle through all 256 values, so any change to binary
		// content shows.
		for (int i = 0; i < page.length; i++) page[i] = (byte) i;

		// local HTTPS web server
		origin = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 10);
		// The origin presents a localhost certificate made by the recorder from the root in the
		// test directory, and these are the localhost files that command 1004 later lists.
		origin.setHttpsConfigurator(new HttpsConfigurator(ProxySSLServerData.getServerSSLContext("localhost")));
		origin.createContext("/page", exchange -> {
			exchange.getResponseHeaders().add("Content-Type", "application/octet-stream");
			// The length is given in advance, so the body goes with a Content-Length rather than
			// chunked.
			exchange.sendResponseHeaders(200, page.length);
			exchange.getResponseBody().write(page);
			exchange.close();
		});
		origin.start();

		// the recorder's pieces as ProxySniffer.main joins them, HTTPS proxy on a free port
		ProxyRecorderTest.emptyLists();
		ProxySniffer.makeNewSocketPool();
		ProxySniffer.makeNewTunnelSocketPool();
		ProxySniffer.clearRecord();
		ProxySniffer.startRecord();
		// Port 0 lets the tunnel bind a free port, and the loop below polls every 20 ms until it
		// is bound.
		ProxySnifferSettings.setProxySocksServerPort(0);
		tunnel = new ProxySSLTunnelServer(new ProxySnifferListenerHandler());
		// A daemon thread does not keep the JVM alive if close() leaves it running.
		tunnel.setDaemon(true);
		tunnel.start();
		while (tunnel.getLocalPort() <= 0) Thread.sleep(20);

		// client that trusts only the recorder's root certificate
		X509Certificate root = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(Files.readAllBytes(dir.resolve("root.cer"))));
		// The keystore holds only the root, so the handshake fails unless the certificate
		// presented chains to it.
		KeyStore trust = KeyStore.getInstance("PKCS12");
		trust.load(null, null);
		trust.setCertificateEntry("root", root);
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(trust);
		SSLContext clientContext = SSLContext.getInstance("TLS");
		clientContext.init(null, tmf.getTrustManagers(), null);
		URL url = new URL("https://localhost:" + origin.getAddress().getPort() + "/page");
		// An HTTP-type proxy makes the client open the connection with CONNECT to the tunnel port.
		// The recorded content below shows the recorder saw the plain request.
		HttpsURLConnection con = (HttpsURLConnection) url.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", tunnel.getLocalPort())));
		con.setSSLSocketFactory(clientContext.getSocketFactory());
		assertEquals(200, con.getResponseCode());
		try (InputStream in = con.getInputStream()) {
			assertArrayEquals(page, in.readAllBytes());
		}

		// recorded: start page break, then the request with its response
		assertEquals(2, ProxySniffer.recordVector.size());
		// Record 1 names the origin's host and port, not the tunnel's, and holds the page bytes
		// unchanged.
		ProxyDataRecord record = ProxySniffer.recordVector.elementAt(1);
		assertEquals("localhost", record.getHttpRequest().getHost());
		assertEquals(origin.getAddress().getPort(), record.getHttpRequest().getPort());
		assertEquals(200, record.getHttpResponse().getStatus());
		assertArrayEquals(page, record.getHttpResponse().getContent());

		// admin commands: root certificate, list and delete of the generated certificates
		try (DataInputStream in = adminCommand(1002)) {
			// Command 1002 answers with the root certificate in encoded form, then the bytes of
			// privkey.der.
			assertArrayEquals(root.getEncoded(), ObjectTransfer.readObjectByteArray(in));
			assertArrayEquals(Files.readAllBytes(dir.resolve("privkey.der")), ObjectTransfer.readObjectByteArray(in));
		}
		try (DataInputStream in = adminCommand(1004)) {
			// 1004 lists the generated host certificate files by name.
			assertArrayEquals(new String[] { "localhost.crt", "localhost.keystore", "localhost.privkey" }, ObjectTransfer.readObjectStringArray(in));
		}
		try (DataInputStream in = adminCommand(1005)) {
			// 1005 deletes them and answers 1, and the next listing is empty.
			assertEquals(1, in.readInt());
		}
		try (DataInputStream in = adminCommand(1004)) {
			assertEquals(0, ObjectTransfer.readObjectStringArray(in).length);
		}
	}

	// one admin connection served by ProxyAdminClientThread, the command code sent
	private static DataInputStream adminCommand(int command) throws Exception {
		// Backlog 1 on the loopback address lets the client connect before accept is called.
		try (ServerSocket server = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
			Socket client = new Socket(server.getInetAddress(), server.getLocalPort());
			// The accepted socket is served by one ProxyAdminClientThread.
			new ProxyAdminClientThread(null, server.accept()).start();
			DataOutputStream out = new DataOutputStream(new BufferedOutputStream(client.getOutputStream()));
			out.writeInt(command);
			out.flush();
			// A 10 s read timeout makes a missing reply fail the test instead of hanging it.
			client.setSoTimeout(10000);
			// The server socket closes on leaving the try, but the connected sockets stay open.
			// The caller closes the client through the returned stream.
			return new DataInputStream(new BufferedInputStream(client.getInputStream()));
		}
	}
}
