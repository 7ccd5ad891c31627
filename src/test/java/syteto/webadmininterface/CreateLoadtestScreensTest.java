/*
 * Exercises the program generator of the web admin end to end. A licence key stub and a recorder
 * admin port are started for the test. Three pages are recorded over the admin command connection,
 * and a folder is picked in the navigator tree. The form is submitted, then the store link and the
 * compiler link are followed. The saved Java source and the compiled class file are checked. The
 * finally block stops the servers and resets the static key, admin port and user.dir that the test
 * changed.
 */
package syteto.webadmininterface;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.net.HttpURLConnection;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import syteto.femtowebserver.httpd.HttpdTest;
import syteto.keymanager.common.Key;
import syteto.proxysniffer.AdminPortForTests;
import syteto.proxysniffer.ProxyAdminNetCmd;
import syteto.proxysniffer.ProxyDataRecord;
import syteto.proxysniffer.ProxySnifferSettings;
import syteto.utils.Base64Encoder;

/**
 * "Generate Load Test Program" of the main page: the form turns the recorded session into a
 * program that the project navigator stores in the folder picked and compiles (behind the
 * licence check, with the recorder's admin port on a free port).
 */
class CreateLoadtestScreensTest
{
	/**
	 * Static folder in which the web admin for this class is started.
	 */
	@TempDir
	static Path tmp;

	private static int port;

	/**
	 * Sends the body when one is given, requires status 200, and returns the page text.
	 */
	private static String call(String weblet, String body) throws Exception
	{
		HttpURLConnection c = HttpdTest.request("http://127.0.0.1:" + port + "/syteto/webadmininterface/" + weblet, null, body);
		assertEquals(200, c.getResponseCode(), weblet);
		return HttpdTest.content(c);
	}

	@Test
	@Timeout(120)
	void theFormStoresTheProgramOfTheRecordingInThePickedFolderAndCompilesIt() throws Exception
	{
		// The key stub reports itself as formally valid, not a demo and never expiring. The
		// finally block sets it back to null.
		ProxySnifferSettings.key = new Key("test") {
			public boolean isFormalValid() { return true; }
			public boolean isOnlyDemo() { return false; }
			public boolean neverExpires() { return true; }
		};
		Thread admin = AdminPortForTests.start();
		// user.dir is saved here and set back in finally.
		String userDir = System.getProperty("user.dir");
		try {
			port = WebAdminForTests.start(tmp);
			// The recorder admin port goes into the static field. The finally block sets it back
			// to 7998.
			WebAdmin.adminPort = AdminPortForTests.port(admin);

			// a recording of 3 pages, the last one posts a form
			ProxyAdminNetCmd cmd = new ProxyAdminNetCmd("127.0.0.1", WebAdmin.adminPort);
			// The recording is cleared first, so it holds only the three pages below.
			cmd.clearRecord();
			for (String path : new String[] { "/shop/", "/shop/cart", "/shop/order" }) {
				cmd.insertPageBreak(path, 0, null, 0);
				// Only /shop/order is a POST, with the form body item=book, which the generated
				// program must contain.
				String method = path.endsWith("order") ? "POST" : "GET";
				Vector header = new Vector(java.util.List.of(method + " " + path + " HTTP/1.1", "Host: 127.0.0.1:8080"));
				byte[] content = null;
				if (method.equals("POST")) {
					header.addElement("Content-Type: application/x-www-form-urlencoded");
					content = "item=book".getBytes();
				}
				ProxyDataRecord record = new ProxyDataRecord(-1, new syteto.proxysniffer.HttpRequest("http://127.0.0.1:8080" + path, header, content, 1000, 1, 1));
				record.setHttpResponse(new syteto.proxysniffer.HttpResponse(new Vector(java.util.List.of("HTTP/1.1 200 OK", "Content-Type: text/html")), "<html>shop</html>".getBytes(), 1, 1, 1, 1500));
				cmd.appendProxyDataRecord(record);
			}
			// The nanoTime suffix gives a fresh folder under the tests path on each run.
			File dir = new File(WebAdmin.getMyTestsPath(), "shop" + System.nanoTime());
			assertTrue(dir.mkdirs());
			new File(WebAdmin.getMyTestsTrashPath()).mkdirs();

			// the main page leads to the form; the folder is picked in its small tree
			HttpURLConnection c = HttpdTest.request("http://127.0.0.1:" + port + "/", null, null);
			assertTrue(HttpdTest.content(c).contains("/syteto/webadmininterface/PopupCreateLoadtestWeblet"));
			assertTrue(call("PopupCreateLoadtestWeblet", null).contains("NAME=\"optionSaveAndCompile\""));
			// Picking the folder in the small tree makes the later store save into it, as the file
			// check below shows.
			call("DirectoryNavigatorSmallTreeIframeWeblet?selectDir=" + Base64Encoder.encodeForCGI(dir.getPath()), null);
			// A blank name is rejected, and so is a name with a space and no .java.
			assertTrue(call("PopupCreateLoadtestWeblet", "action=store&filename=+").contains("Input Error: invalid file name"));
			assertTrue(call("PopupCreateLoadtestWeblet", "action=store&filename=Shop+Test").contains("Input Error: invalid file name"));	// no class name

			// The store answer links to the navigator with optionSaveAndCompile=1. Following that
			// link saves the file.
			String page = call("PopupCreateLoadtestWeblet", "action=store&filename=ShopTest.java&contentTestAlgorithm=0&testDescription=Shop+test&optionSaveAndCompile=1");
			Matcher m = Pattern.compile("/syteto/webadmininterface/(PopupDirectoryNavigatorWeblet\\?action=storeNewFile[^\"]*optionSaveAndCompile=1)\"").matcher(page);
			assertTrue(m.find(), page);
			String navigator = call(m.group(1), null);
			assertTrue(navigator.contains("File ShopTest.java saved"), navigator);
			// The source must hold a class extending HttpLoadTest, the description given, the cart
			// path and the posted form data.
			String java = Files.readString(new File(dir, "ShopTest.java").toPath());
			assertTrue(java.contains("public class ShopTest extends HttpLoadTest") && java.contains("testDescription = \"Shop test\""), java);
			assertTrue(java.contains("\"/shop/cart\"") && java.contains("\"item=book\""), java);

			// The navigator page opens the compiler through a popup call. Its query is sent to the
			// compiler weblet, which must report the class compiled and leave ShopTest.class in
			// the folder.
			m = Pattern.compile("PopupWindowJavaCompilerWeblet\\('\\?([^']*)'\\)\",500").matcher(navigator);
			assertTrue(m.find(), navigator);
			assertTrue(call("PopupDirectoryNavigatorJavaCompilerWeblet?" + m.group(1), null).contains("ShopTest.class compiled"));
			assertTrue(new File(dir, "ShopTest.class").isFile());
		}
		finally {
			WebAdminForTests.stop(port);
			admin.interrupt();
			WebAdmin.adminPort = 7998;
			ProxySnifferSettings.key = null;
			System.setProperty("user.dir", userDir);
		}
	}
}
