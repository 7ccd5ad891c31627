/*
 * Runs the web admin's filters inside a real Httpd on a free local port and checks them through
 * HTTP requests. start builds the chain both tests use: the user-context filter, a static-content
 * caching filter given .gif and .CSS, a /disk directory served from the test's temporary folder,
 * the session cookie handler with the test's timeouts, and the login filter. ContextWeblet stores
 * its dir parameter in the web user context and prints the stored value, so its output shows
 * whether that context survives across requests of one session. stop shuts the server down and
 * resets the static log stream and runtime data directory that start and the tests change.
 */
package syteto.webadmininterface;

import static org.junit.jupiter.api.Assertions.*;

import java.net.HttpURLConnection;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdTest;
import syteto.femtowebserver.httpd.Httpd;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.proxysniffer.ProxySnifferSettings;

class WebAdminFiltersTest
{
	public static class ContextWeblet implements HttpdWebletInterface
	{
		public void execute(HttpRequest request, HttpResponse response, HttpdProperties properties)
		{
			if (request.getParameter("dir") != null) {
				WebUserContextFilter.getWebUserContext(request).setCurrentProjectDirectory(request.getParameter("dir"));
			}
			response.print("dir=" + WebUserContextFilter.getWebUserContext(request).getCurrentProjectDirectory());
		}
	}

	/**
	 * URL path built from ContextWeblet's binary name with slashes for dots; the requests below
	 * rely on the server running that class as a weblet.
	 */
	private static final String WEBLET = "/syteto/webadmininterface/WebAdminFiltersTest$ContextWeblet";

	private Httpd httpd = null;

	@AfterEach
	void stop()
	{
		httpd.shutdown();
		Httpd.setLogStream(System.out);
		ProxySnifferSettings.setRuntimeDataDirectory(null);
	}

	private String start(String[] sessionTimeouts, Path diskDir) throws Exception
	{
		Httpd.setLogStream(null);
		httpd = new Httpd();
		// Port 0 lets the system pick a free port, which getServerPort reads back once the server
		// has started.
		httpd.setServerPort(0);
		httpd.addFilter("syteto.webadmininterface.WebUserContextFilter");
		httpd.addFilter("syteto.webadmininterface.WebAdminCacheStaticContectFilter", new String[] { ".gif", ".CSS" });
		httpd.addDiskDirectoryPath("/disk", diskDir.toString());
		httpd.addFilter("syteto.femtowebserver.filter.HttpSessionCookieHandler", sessionTimeouts);
		httpd.addFilter("syteto.webadmininterface.WebAdminLoginFilter");
		httpd.start();
		return "http://127.0.0.1:" + httpd.getServerPort();
	}

	private static String cookie(HttpURLConnection c)
	{
		String setCookie = c.getHeaderField("Set-Cookie");
		// Keeps only the name=value part before the first ';', which is the form later requests
		// send back as their cookie.
		return setCookie == null ? null : setCookie.substring(0, setCookie.indexOf(';'));
	}

	@Test
	@Timeout(20)
	void loginSessionAndUserContext(@TempDir Path dir) throws Exception
	{
		Files.write(dir.resolve("webAdminLogin.dat"), "admin:secret\n".getBytes());
		ProxySnifferSettings.setRuntimeDataDirectory(dir.toString());
		String base = start(new String[] { "120", "720" }, dir);

		HttpURLConnection c = HttpdTest.request(base + WEBLET + "?dir=/a", null, null);
		assertEquals(401, c.getResponseCode());
		assertTrue(HttpdTest.content(c).contains("webAdminLoginPassword"));
		String session = cookie(c);
		assertTrue(session.startsWith("FemtoSessionId="));

		// The cookie from the first reply is sent along, so the failed login and then the correct
		// one both happen in the session that the 401 created.
		c = HttpdTest.request(base + WEBLET + "?dir=/a", session, "webAdminLoginUser=admin&webAdminLoginPassword=wrong");
		assertEquals(401, c.getResponseCode());
		assertTrue(HttpdTest.content(c).contains("Invalid username or password"));

		c = HttpdTest.request(base + WEBLET + "?dir=/a", session, "webAdminLoginUser=admin&webAdminLoginPassword=secret");
		assertEquals(200, c.getResponseCode());
		assertEquals("dir=/a", HttpdTest.content(c));
		assertNull(c.getHeaderField("Set-Cookie"));			// same session

		c = HttpdTest.request(base + WEBLET, session, null);				// logged in, context kept
		assertEquals("dir=/a", HttpdTest.content(c));
		assertEquals(401, HttpdTest.request(base + WEBLET, null, null).getResponseCode());	// other session
	}

	@Test
	@Timeout(20)
	void staticContentCachingAndSessionTimeout(@TempDir Path dir) throws Exception
	{
		Files.write(dir.resolve("s.css"), "p{}".getBytes());
		Files.write(dir.resolve("p.html"), "<P>".getBytes());
		ProxySnifferSettings.setRuntimeDataDirectory(dir.toString());	// no login file: no login
		String base = start(new String[] { "0", "720" }, dir);

		HttpURLConnection c = HttpdTest.request(base + "/disk/s.css", null, null);
		assertEquals(200, c.getResponseCode());
		// The filter was given .CSS, so this expects extensions to match regardless of case;
		// p.html and the missing none.css get no caching headers.
		assertEquals("max-age=86400", c.getHeaderField("Cache-Control"));
		assertNotNull(c.getHeaderField("Expires"));
		c = HttpdTest.request(base + "/disk/p.html", null, null);
		assertEquals(200, c.getResponseCode());
		assertNull(c.getHeaderField("Cache-Control"));
		assertNull(HttpdTest.request(base + "/disk/none.css", null, null).getHeaderField("Cache-Control"));

		String session = cookie(c);
		Thread.sleep(20);										// idle timeout 0 minutes: expired
		String session2 = cookie(HttpdTest.request(base + WEBLET, session, null));
		assertNotNull(session2);
		assertNotEquals(session, session2);
	}
}
