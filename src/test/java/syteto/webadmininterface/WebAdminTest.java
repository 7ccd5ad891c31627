package syteto.webadmininterface;

import static org.junit.jupiter.api.Assertions.*;

import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import syteto.femtowebserver.httpd.Httpd;
import syteto.femtowebserver.httpd.HttpdTest;
import syteto.keymanager.common.Key;
import syteto.proxysniffer.ProxySnifferSettings;

class WebAdminTest
{
	// --- one MyTests directory for both starts: WebAdmin keeps the first one it finds ---
	@TempDir
	static Path dir;

	private String userDir = System.getProperty("user.dir");
	private int port;

	@BeforeAll
	static void createReportTemplate() throws Exception
	{
		Files.createDirectories(dir.resolve("MyTests").resolve("ReportTemplates"));
		Files.write(dir.resolve("MyTests").resolve("ReportTemplates").resolve("r.html"), "<TITLE>Report</TITLE>".getBytes());
	}

	@AfterEach
	void stop()
	{
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t instanceof Httpd && ((Httpd) t).getServerPort() == port) {
				((Httpd) t).shutdown();
			}
		}
		ProxySnifferSettings.key = null;
		System.setProperty("user.dir", userDir);
	}

	/**
	 * Runs WebAdmin.main in its own thread (MyTests below dir) and waits until it listens.
	 */
	private String startWebAdmin() throws Exception
	{
		ServerSocket ss = new ServerSocket(0);
		port = ss.getLocalPort();
		ss.close();
		System.setProperty("user.dir", dir.toString());
		Thread main = new Thread() {
			public void run() {
				WebAdmin.main(new String[] { "-port", "" + port, "-nowelcome", "-nolog" });
			}
		};
		main.setDaemon(true);
		main.start();
		for (int i = 0; ; i++) {
			try {
				new Socket("127.0.0.1", port).close();
				return "http://127.0.0.1:" + port;
			}
			catch (Exception ex) {
				assertTrue(i < 100, "web admin does not listen");
				Thread.sleep(100);
			}
		}
	}

	private static String get(String url) throws Exception
	{
		HttpURLConnection c = HttpdTest.request(url, null, null);
		assertEquals(200, c.getResponseCode(), url);
		return HttpdTest.content(c);
	}

	@Test
	@Timeout(30)
	void withoutKeyTheWelcomePageIsKeyNotValid() throws Exception
	{
		String base = startWebAdmin();
		assertTrue(get(base + "/").contains("Licence Key not valid"));
		assertTrue(Files.isDirectory(dir.resolve("MyTests").resolve("Trash")));
		assertTrue(Files.isDirectory(dir.resolve("MyTests").resolve("Plugins")));
	}

	@Test
	@Timeout(30)
	void withKeyTheStartServesIndexStaticFilesAndWeblets() throws Exception
	{
		ProxySnifferSettings.key = new Key("test") {
			public boolean isFormalValid() { return true; }
			public boolean isOnlyDemo() { return false; }
			public boolean neverExpires() { return true; }
		};
		String base = startWebAdmin();
		assertTrue(get(base + "/").contains("Project Navigator"));
		assertEquals("<TITLE>Report</TITLE>", get(base + "/ReportTemplates/r.html"));
		assertEquals("dir=/x", get(base + "/syteto/webadmininterface/WebAdminFiltersTest$ContextWeblet?dir=/x"));
	}
}
