/*
 * Drives one recorder that is set up once for the whole class and shared by every test through
 * static fields. The shared parts are the proxy thread, the admin-port client from
 * RecorderForTests and a REST API server on a port found free at start. Before each test the host
 * and URL lists are replaced by empty ones, and the recording is stopped and cleared. Requests go
 * through the proxy as raw HTTP on a socket. The recorder is steered through ProxyAdminNetCmd,
 * PrxControl, raw admin-port commands or REST queries, and the results are read back from the
 * records.
 */
package syteto.proxysniffer;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

import syteto.keymanager.common.Key;

/**
 * Runs the recorder as its main method does behind the licence check: HTTP proxy port, admin
 * port and REST API server, in front of a local web server.
 */
class ProxyRecorderTest
{
	/**
	 * JUnit fills this static directory once for the class, and it becomes the recorder's runtime
	 * data directory.
	 */
	@TempDir
	static java.io.File runtimeDir;

	static HttpServer webServer;
	static ProxyMainThread proxy;
	static ProxyAdminNetCmd cmd;
	static int restPort;

	@BeforeAll
	static void startRecorder() throws Exception
	{
		// Sets the test key and runtime directory, starts the local web server and the admin
		// thread, and returns the admin client. The web server is read from RecorderForTests only
		// after this call.
		cmd = RecorderForTests.start(runtimeDir);
		webServer = RecorderForTests.webServer;

		// New socket pools, plain and tunnel, are made before the proxy thread starts.
		ProxySniffer.makeNewSocketPool();
		ProxySniffer.makeNewTunnelSocketPool();
		// Port 0 lets the system pick a free port, and the tests read the bound one through
		// proxy.getPort().
		ProxySnifferSettings.setProxyServerPort(0);
		proxy = new ProxyMainThread(new ProxySnifferListenerHandler());
		proxy.start();

		// A throwaway server socket finds a free port and is closed at once, so the REST server
		// can bind that port next.
		try (ServerSocket free = new ServerSocket(0)) {
			restPort = free.getLocalPort();
		}
		// startRESTAPIServer is reached by reflection with setAccessible and invoked with a null
		// target, as it is static.
		Method startRESTAPIServer = ProxySniffer.class.getDeclaredMethod("startRESTAPIServer", int.class);
		startRESTAPIServer.setAccessible(true);
		startRESTAPIServer.invoke(null, restPort);
	}

	@AfterAll
	static void stopRecorder()
	{
		// Interrupts the proxy thread, then stops the admin thread and web server and clears the
		// key and runtime directory.
		proxy.interrupt();
		RecorderForTests.stop();
		// The shared port setting was changed to 0 in setup, so it is put back to 7997 for every
		// later user of ProxySnifferSettings.
		ProxySnifferSettings.setProxyServerPort(7997);
	}

	/** the recorder's black- and whitelists, empty (as ProxySniffer.main makes them without list files) */
	static void emptyLists()
	{
		// Each list is replaced by a new empty config, so a list set by one test never filters the
		// next test's requests. The SSL tunnel test calls this too.
		ProxySniffer.whitelistConfig = new RecorderWhitelistConfig();
		ProxySniffer.blacklistConfig = new RecorderBlacklistConfig();
		ProxySniffer.urlWhitelistConfig = new RecorderURLWhitelistConfig();
		ProxySniffer.urlBlacklistConfig = new RecorderURLBlacklistConfig();
		ProxySniffer.urlRegexWhitelistConfig = new RecorderURLRegexWhitelistConfig();
		ProxySniffer.urlRegexBlacklistConfig = new RecorderURLRegexBlacklistConfig();
	}

	@BeforeEach
	void emptyRecorder() throws Exception
	{
		emptyLists();
		// Stops and clears the recording, so each test begins with no records and with recording
		// off.
		cmd.stopRecord();
		cmd.clearRecord();
	}

	/** sends a GET through the proxy port and returns the raw answer */
	static String getThroughProxy(String path, String testHeader) throws Exception
	{
		// A raw socket to the proxy port, with the absolute URL in the request line as a proxy
		// expects.
		try (Socket socket = new Socket("127.0.0.1", proxy.getPort())) {
			String url = "http://127.0.0.1:" + webServer.getAddress().getPort() + path;
			OutputStream out = socket.getOutputStream();
			// The X-Test header lets a test pick a recorded request by its value. ISO-8859-1 maps
			// each char to one byte.
			out.write(("GET " + url + " HTTP/1.1\r\nHost: 127.0.0.1\r\nX-Test: " + testHeader + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
			out.flush();
			// readAllBytes blocks until the proxy closes the connection, so the whole answer is
			// returned, status line and headers included.
			return new String(socket.getInputStream().readAllBytes(), StandardCharsets.ISO_8859_1);
		}
	}

	/**
	 * Runs one REST API query. With content, setDoOutput turns it into a POST of text/plain in
	 * UTF-8. It returns the body for status 200, or else the status code as a string, so tests
	 * compare values such as "400".
	 */
	static String rest(String query, String content) throws Exception
	{
		HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + restPort + "/?" + query).openConnection();
		if (content != null) {
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "text/plain");
			connection.getOutputStream().write(content.getBytes(StandardCharsets.UTF_8));
		}
		if (connection.getResponseCode() != 200)
			return "" + connection.getResponseCode();
		try (InputStream in = connection.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	void recordsTwoRequestsAndReadsThemBackOverTheAdminPort() throws Exception
	{
		// Sent while recording is off, so this request is not among the records.
		getThroughProxy("/before", "x");
		cmd.startRecord();
		assertEquals(ProxySniffer.RECORD_STATE_STARTED, cmd.getRecordState());
		// The web server answers "page <uri>", so the body ends with the path.
		assertTrue(getThroughProxy("/first", "x").endsWith("page /first"));
		assertTrue(getThroughProxy("/second?a=1", "x").startsWith("HTTP/1.1 200"));
		cmd.stopRecord();

		Vector records = cmd.getRecordVector();
		// Three records: the first of type 2, then one per request sent while recording.
		assertEquals(3, records.size());
		assertEquals(3, cmd.getRecordVectorSize());
		assertEquals(2, ((ProxyDataRecord) records.elementAt(0)).getDataType());
		ProxyDataRecord second = (ProxyDataRecord) records.elementAt(2);
		// Record 2 is the /second request, of type 10, and carries both its request and its
		// response.
		assertEquals(10, second.getDataType());
		assertTrue(second.getHttpRequest().getUrl().endsWith("/second?a=1"));
		assertEquals(200, second.getHttpResponse().getStatus());
		assertTrue(((ProxyDataRecord) records.elementAt(1)).getHttpRequest().getUrl().endsWith("/first"));
	}

	@Test
	void prxControlSetsLongThinkTimesAndDisablesParallelCallsWithoutProtectingThem() throws Exception
	{
		// PrxControl reaches the recorder through WebAdmin.adminPort, so the static field is
		// pointed at the test's admin port and put back in finally.
		int adminPort = syteto.webadmininterface.WebAdmin.adminPort;
		syteto.webadmininterface.WebAdmin.adminPort = RecorderForTests.getAdminPort();
		try {
			cmd.startRecord();
			getThroughProxy("/a", "x");
			cmd.stopRecord();
			syteto.utils.PrxControl control = new syteto.utils.PrxControl("127.0.0.1");
			// 3000000 comes back multiplied by 1000 as 3,000,000,000 ms. That is beyond
			// Integer.MAX_VALUE (2,147,483,647), so the assert checks that the delay is kept as a
			// long.
			control.setSessionBreakDelay(3000000, 0);
			assertEquals(3000000000L, ((ProxyDataRecord) cmd.getRecordVector().elementAt(0)).getHttpPageBreak().getDelayMillis());
			// Record 1 is the /a request, and turning parallel calls off clears its parallel flag.
			control.setSessionEnableParallelURLCalls(false);
			HttpRequest request = ((ProxyDataRecord) cmd.getRecordVector().elementAt(1)).getHttpRequest();
			assertFalse(request.getExecuteAsParallelThread());
			assertFalse(request.getProtectFromAutoConfig());      // enabling parallel calls again still reaches it
		} finally {
			syteto.webadmininterface.WebAdmin.adminPort = adminPort;
		}
	}

	@Test
	void prxControlMenuEndsAtEndOfInput() throws Exception
	{
		// PrxControl.main reads its menu from stdin, so System.in and System.out are saved, and
		// output goes to a discarded buffer.
		java.io.InputStream in = System.in;
		java.io.PrintStream out = System.out;
		System.setOut(new java.io.PrintStream(new ByteArrayOutputStream()));
		try {
			for (String input : new String[] { "", "99\n", "30\n" }) {      // main menu, sub menu, think time prompt
				// Each input holds at most one line, so main meets end of input in the menu named
				// by the comment above.
				System.setIn(new java.io.ByteArrayInputStream(input.getBytes()));
				// The preemptive timeout fails the test if main keeps waiting at end of input
				// instead of returning. The input string labels the failure.
				assertTimeoutPreemptively(java.time.Duration.ofSeconds(10), () -> syteto.utils.PrxControl.main(new String[0]), input);
			}
		} finally {
			System.setIn(in);
			System.setOut(out);
		}
	}

	@Test
	void adminCommandsKeepTheirArgumentOrder() throws Exception
	{
		cmd.startRecord();
		getThroughProxy("/a", "keep-me");
		getThroughProxy("/b", "other");
		// The arguments are comment, delay in ms, delay variable name and randomization, and each
		// getter below checks one of them by its position.
		cmd.insertPageBreak("after b", 7000, "thinkSeconds", 25);
		HttpPageBreak pageBreak = ((ProxyDataRecord) cmd.getRecordVector().lastElement()).getHttpPageBreak();
		assertEquals("after b", pageBreak.getCommentOrBlank());
		assertEquals(7000, pageBreak.getDelayMillis());
		assertEquals("thinkSeconds", pageBreak.getDelaySecondsVarName());
		assertEquals(25, pageBreak.getRandomization());

		// A null variable name clears the one set before, while delay and randomization are
		// replaced.
		cmd.modifyPageBreakDelayAll(4000, null, 10);
		// Index 3 is the inserted page break, after the first record and the /a and /b requests.
		// Index 0 stays not collapsed.
		cmd.setCollapsedPageBreak(3, true);
		assertTrue(cmd.isCollapsedPageBreak(3));
		assertFalse(cmd.isCollapsedPageBreak(0));
		pageBreak = ((ProxyDataRecord) cmd.getRecordVector().lastElement()).getHttpPageBreak();
		assertEquals(4000, pageBreak.getDelayMillis());
		assertNull(pageBreak.getDelaySecondsVarName());
		assertEquals(10, pageBreak.getRandomization());

		// -1 is passed for the record, and only the X-Test field whose value is keep-me is
		// deleted. The returned array holds the id of each changed record, here just /a's.
		long[] changed = cmd.deleteRequestHeaderField(-1, "X-Test", "keep-me");
		Vector records = cmd.getRecordVector();
		assertArrayEquals(new long[] { ((ProxyDataRecord) records.elementAt(1)).getId() }, changed);
		assertNull(((ProxyDataRecord) records.elementAt(1)).getHttpRequest().getHeaderField("X-Test"));
		assertEquals("other", ((ProxyDataRecord) records.elementAt(2)).getHttpRequest().getHeaderField("X-Test"));

		// removing a transaction takes its hash alone: ack, then the connection ends
		long transaction = ProxySniffer.addTransaction("a to b", ((ProxyDataRecord) records.elementAt(1)).getId(), ((ProxyDataRecord) records.elementAt(2)).getId());
		// The transaction from /a to /b goes over a raw admin connection as command 313 (an int)
		// followed by its hash (a long). The 5 s read timeout keeps the test from hanging if no
		// answer comes.
		try (Socket admin = new Socket("127.0.0.1", RecorderForTests.getAdminPort())) {
			admin.setSoTimeout(5000);
			java.io.DataOutputStream out = new java.io.DataOutputStream(admin.getOutputStream());
			out.writeInt(313);
			out.writeLong(transaction);
			out.flush();
			java.io.DataInputStream in = new java.io.DataInputStream(admin.getInputStream());
			assertEquals(1, in.readInt());
			assertEquals(-1, in.read());
		}
		// The handler has no transactions left, as this was the only one added.
		assertFalse(ProxySniffer.getTransactionHandler().hasTransactions());

		// The setter updates the static ProxySniffer config as well as what the admin port reads
		// back.
		cmd.setRecorderURLRegexBlacklist(new RecorderURLRegexBlacklistConfig(new String[] { "/ads/ 204" }));
		assertArrayEquals(new String[] { "/ads/ 204" }, cmd.getRecorderURLRegexBlacklist().toTextLines());
		assertArrayEquals(new String[] { "/ads/ 204" }, ProxySniffer.urlRegexBlacklistConfig.toTextLines());
	}

	@Test
	void blacklistedHostGetsItsCannedAnswerUnlessWhitelisted() throws Exception
	{
		// An entry of host and status makes the proxy answer 403 itself for that host.
		cmd.setRecorderBlacklist(new RecorderBlacklistConfig(new String[] { "127.0.0.1 403" }));
		assertTrue(getThroughProxy("/blocked", "x").startsWith("HTTP/1.1 403 "));
		// A whitelist entry for the same host wins over the blacklist, so the web server is
		// reached again.
		cmd.setRecorderWhitelist(new RecorderWhitelistConfig(new String[] { "127.0.0.1" }));
		assertTrue(getThroughProxy("/allowed", "x").endsWith("page /allowed"));
	}

	@Test
	void restApiControlsTheRecorder() throws Exception
	{
		// An empty JSON object is the reply of a command without data.
		assertEquals("{}", rest("cmd=startRecording", null));
		assertEquals(1, new JSONObject(rest("cmd=getRecordingState", null)).getInt("RecordingState"));
		getThroughProxy("/rest", "x");
		// One request yields two items, as the record vector also holds the record made when
		// recording starts.
		assertEquals(2, new JSONObject(rest("cmd=getNumRecordedItems", null)).getInt("NumRecordedItems"));

		// TEXT format takes lines of URL prefix and status, and the prefix /gone then matches
		// /gone/x.
		assertEquals("{}", rest("cmd=setRecorderURLBlacklist&format=TEXT", "http://127.0.0.1:" + webServer.getAddress().getPort() + "/gone 410\r\n"));
		assertTrue(getThroughProxy("/gone/x", "x").startsWith("HTTP/1.1 410 "));
		JSONObject list = new JSONObject(rest("cmd=getRecorderURLBlacklist", null));
		// Read back as JSON, each entry is an object mapping the URL prefix to its status as a
		// string.
		assertEquals("410", list.getJSONArray("RecorderURLBlacklist").getJSONObject(0).getString("http://127.0.0.1:" + webServer.getAddress().getPort() + "/gone"));

		// "deny" is no known action, so the list is refused with 422. A set without content and an
		// unknown command both give 400.
		assertEquals("422", rest("cmd=setRecorderBlacklist&format=JSON", "{\"RecorderBlacklist\":[{\"a.test\":\"deny\"}]}"));
		assertEquals("400", rest("cmd=setRecorderBlacklist", null));
		assertEquals("400", rest("cmd=noSuchCommand", null));
	}
}
