/*
 * Starts the whole web admin through WebAdminForTests in a temporary working directory whose
 * MyTests folder holds one report template, then fetches pages over HTTP. Without a licence key,
 * the index reports the key as not valid, and the start still creates the Trash and Plugins
 * folders under MyTests. With a key whose validity checks are overridden to pass, the index, the
 * template below /ReportTemplates and ContextWeblet from WebAdminFiltersTest are all served.
 */
package syteto.webadmininterface;

import static org.junit.jupiter.api.Assertions.*;

import java.net.HttpURLConnection;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import syteto.femtowebserver.httpd.HttpdTest;
import syteto.keymanager.common.Key;
import syteto.proxysniffer.ProxySnifferSettings;

class WebAdminTest
{
	// --- one MyTests directory for both starts: WebAdmin keeps the first one it finds ---
	@TempDir
	static Path dir;

	/**
	 * Read when the test instance is made, before start points user.dir at the temporary folder,
	 * so stop can put the original value back.
	 */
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
		WebAdminForTests.stop(port);
		// Clears the overriding key so it can't carry over into the other test, which needs the
		// key unset.
		ProxySnifferSettings.key = null;
		System.setProperty("user.dir", userDir);
	}

	/** runs WebAdmin.main with MyTests below dir */
	private String startWebAdmin() throws Exception
	{
		port = WebAdminForTests.start(dir);
		return "http://127.0.0.1:" + port;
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
