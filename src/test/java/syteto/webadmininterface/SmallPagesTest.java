/*
 * Starts a local site with fixed answers, a recorder and the web admin, then drives admin pages
 * over HTTP and checks what they send back and the files they write. Requests never follow
 * redirects, so each test can check a 302 and then fetch its Location itself. Links are taken from
 * the returned HTML by regex and called in turn, so page order matters within a test. The temp
 * directory, ports, the site, the test directory and several WebAdmin statics are shared by all
 * tests; start sets them and stop resets them.
 */
package syteto.webadmininterface;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import syteto.femtowebserver.httpd.HttpdTest;
import syteto.pagescanner.HtmlPageScannerResources;
import syteto.pagescanner.PageScannerThread;
import syteto.proxysniffer.ProxyAdminNetCmd;
import syteto.proxysniffer.ProxyDataDump;
import syteto.proxysniffer.ProxyDataRecord;
import syteto.proxysniffer.RecorderForTests;
import syteto.utils.Base64Encoder;
import syteto.utils.HttpLoadTest;
import syteto.utils.HttpTestURL;
import syteto.utils.PerformanceData;

/**
 * The small pages whose work other files hold, in the running web admin (behind its licence
 * check): the view switch, the redirect, the HAR and page scan conversions that the project
 * navigator stores, and the content of error snapshots and of a tested URL.
 */
class SmallPagesTest
{
	/**
	 * Static, so one temp directory serves the recorder and the web admin for every test in the
	 * class.
	 */
	@TempDir
	static Path tmp;

	/**
	 * Saved before the web admin starts, so stop can put this property back for later tests in the
	 * JVM.
	 */
	private static String userDir = System.getProperty("user.dir");
	private static HttpServer site;
	private static int port;
	/**
	 * The nanoTime suffix gives each run a new directory, so the mkdirs assertion only passes when
	 * the directory did not already exist.
	 */
	private static File dir;		// below MyTests
	// an 8x8 PNG image with a zero byte and bytes above 127
	private static final byte[] PNG = java.util.Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAEklEQVR4nGP4z8CAFWEXHbQSACj/P8Fu7N9hAAAAAElFTkSuQmCC");

	/**
	 * The recorder starts first, so its admin port can be copied into WebAdmin once the web admin
	 * is up; the admin pages then talk to this recorder.
	 */
	@BeforeAll
	static void start() throws Exception
	{
		RecorderForTests.start(tmp.toFile());
		// four pages; /img.png is the image, /fail answers 500 with the image, /form 500 with HTML
		site = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		site.createContext("/", new HttpHandler() {
			public void handle(HttpExchange x) throws java.io.IOException {
				// The request body is drained before the answer is sent, so a multipart POST is
				// fully read.
				x.getRequestBody().readAllBytes();
				String path = x.getRequestURI().getPath();
				// For example, /fail gives the image with status 500, /form gives HTML with 500,
				// and /index.html gives 200 with links to /a.html, /b.html and /c.html; every HTML
				// answer carries those same three links.
				boolean image = path.equals("/img.png") || path.equals("/fail");
				byte[] b = image ? PNG : ("<HTML><TITLE>Page " + path + "</TITLE><A HREF=\"/a.html\">a</A><A HREF=\"/b.html\">b</A><A HREF=\"/c.html\">c</A></HTML>").getBytes(StandardCharsets.ISO_8859_1);
				x.getResponseHeaders().add("Content-Type", image ? "image/png" : "text/html");
				// The fixed length makes the server send a Content-Length equal to the body size.
				x.sendResponseHeaders(path.equals("/fail") || path.equals("/form") ? 500 : 200, b.length);
				x.getResponseBody().write(b);
				x.close();
			}
		});
		site.start();
		port = WebAdminForTests.start(tmp);
		WebAdmin.adminPort = RecorderForTests.getAdminPort();
		// MyTests is the first one a start in this JVM found: it may be gone
		dir = new File(WebAdmin.getMyTestsPath(), "s" + System.nanoTime());
		assertTrue(dir.mkdirs());
		// Unlike the test directory, the trash may already exist, so the mkdirs result is not
		// checked.
		new File(WebAdmin.getMyTestsTrashPath()).mkdirs();
	}

	@AfterAll
	static void stop()
	{
		WebAdminForTests.stop(port);
		site.stop(0);
		RecorderForTests.stop();
		// The WebAdmin statics and user.dir are reset here because the tests change them.
		WebAdmin.adminPort = 7998;
		WebAdmin.pageScannerThread = null;
		System.setProperty("user.dir", userDir);
	}

	/** the page, not redirected */
	private static HttpURLConnection open(String path) throws Exception
	{
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
		// Without this, a 302 would be followed silently and the tests could not check the status
		// or the Location header.
		c.setInstanceFollowRedirects(false);
		return c;
	}

	private static String get(String path) throws Exception
	{
		HttpURLConnection c = open(path);
		// The path goes into the assertion message, so a failure shows which page did not answer
		// 200.
		assertEquals(200, c.getResponseCode(), path);
		return HttpdTest.content(c);
	}

	/**
	 * Returns group 1 of the first match; a page without a match fails the test and shows the
	 * whole page.
	 */
	private static String find(String regex, String page)
	{
		Matcher m = Pattern.compile(regex).matcher(page);
		assertTrue(m.find(), regex + " in " + page);
		return m.group(1);
	}

	private static String b64(String s) { return Base64Encoder.encodeForCGI(s); }

	/** the URLs of the session's HTTP records */
	private static ProxyDataDump read(File prxdat) throws Exception
	{
		ProxyDataDump dump = new ProxyDataDump();
		try (DataInputStream in = new DataInputStream(new FileInputStream(prxdat))) {
			dump.readObject(in);
		}
		return dump;
	}

	/**
	 * The result keeps record order and skips any record that is not HTTP data.
	 */
	private static Vector<String> urls(File prxdat) throws Exception
	{
		Vector<String> urls = new Vector<String>();
		for (Object o : read(prxdat).getProxyData()) {
			ProxyDataRecord r = (ProxyDataRecord) o;
			if (r.isDataTypeHttpData()) urls.addElement(r.getHttpRequest().getPlainFile());
		}
		return urls;
	}

	@Test
	@Timeout(30)
	void toolbarSwitchesTheViewAndBackAndExternalLinksRedirect() throws Exception
	{
		// The start page offers a link to switch into compiler mode; following it gives a 302 back
		// to "/", and the next start page then shows the compiler frame.
		String switchLink = find("HREF=\"(/syteto/webadmininterface/SetViewModeWeblet\\?viewMode=compiler)\"", get("/"));
		HttpURLConnection c = open(switchLink);
		assertEquals(302, c.getResponseCode());
		assertEquals("/", c.getHeaderField("Location"));
		String compiler = get("/");
		assertTrue(compiler.contains("MainRecorderIframeWeblet?viewMode=compiler"), compiler);
		assertEquals(302, open(find("HREF=\"(/syteto/webadmininterface/SetViewModeWeblet\\?viewMode=recorder)\"", compiler)).getResponseCode());
		assertTrue(get("/").contains("MainRecorderIframeWeblet?viewMode=recorder"));

		// The about popup holds a GenericRedirectWeblet link, and the redirect answers with a
		// Location built from that link's targetB64 parameter.
		c = open("/syteto/webadmininterface/" + find("(GenericRedirectWeblet\\?targetB64=[^\"]*)\"", get("/syteto/webadmininterface/PopupAboutProxySniffer")));
		assertEquals(302, c.getResponseCode());
		assertEquals("http://www.tester.example", c.getHeaderField("Location"));
	}

	@Test
	@Timeout(60)
	void harFileAndPageScanBecomeSessionsThatTheNavigatorStores() throws Exception
	{
		// The first placeholder fills the seconds digit of the start time and the second fills the
		// URL path, so the three entries below become /one, /two and /three.
		String entry = "{\"startedDateTime\":\"2026-01-01T10:00:0%s.000Z\",\"time\":10,\"request\":{\"method\":\"GET\",\"url\":\"http://127.0.0.1/%s\",\"httpVersion\":\"HTTP/1.1\",\"cookies\":[],\"headers\":[],\"queryString\":[],\"headersSize\":-1,\"bodySize\":0},"
				+ "\"response\":{\"status\":200,\"statusText\":\"OK\",\"httpVersion\":\"HTTP/1.1\",\"cookies\":[],\"headers\":[],\"content\":{\"size\":2,\"mimeType\":\"text/plain\",\"text\":\"ok\"},\"redirectURL\":\"\",\"headersSize\":-1,\"bodySize\":2},\"cache\":{},\"timings\":{\"send\":1,\"wait\":8,\"receive\":1}}";
		Files.writeString(dir.toPath().resolve("three.har"), "{\"log\":{\"version\":\"1.2\",\"creator\":{\"name\":\"b\",\"version\":\"1\"},\"entries\":["
				+ String.format(entry, "0", "one") + "," + String.format(entry, "1", "two") + "," + String.format(entry, "2", "three") + "]}}");
		String navigator = "/syteto/webadmininterface/PopupDirectoryNavigatorWeblet?selectDir=" + b64(dir.getPath());
		// The navigator's listing of the directory offers the HAR conversion, and the page it
		// leads to holds the "yes" link that does the conversion.
		String ask = get(find("\"(/syteto/webadmininterface/PopupDirectoryNavigatorWeblet\\?action=askConvertHarToPrxdat[^\"]*)\"", get(navigator)));
		ProxyAdminNetCmd recorder = new ProxyAdminNetCmd(WebAdmin.adminHost, WebAdmin.adminPort);
		// Set to 4 just before the conversion and to 6 just after it, so the saved file holding 4
		// shows the value is read while the conversion runs.
		recorder.setMaxParallelThreadsPerUser(4);
		String saved = get(find("<A HREF=\"([^\"]*)\">yes</A>", ask));
		recorder.setMaxParallelThreadsPerUser(6);
		assertTrue(saved.contains("File three.prxdat saved"), saved);
		assertEquals("[/one, /two, /three]", urls(new File(dir, "three.prxdat")).toString());
		assertEquals(4, read(new File(dir, "three.prxdat")).getMaxParallelThreadsPerUser());		// the recorder's value, as the generator's page takes it
		get(navigator + "&action=loadProxyDataDump&filePath=" + b64(new File(dir, "three.prxdat").getPath()));
		int items = 0;
		for (Object o : new ProxyAdminNetCmd(WebAdmin.adminHost, WebAdmin.adminPort).getRecordVector()) {
			if (((ProxyDataRecord) o).isDataTypeHttpData()) items++;
		}
		assertEquals(3, items);

		String siteUrl = "http://127.0.0.1:" + site.getAddress().getPort();
		// The scanner starts at the site's index page; start followed by join makes the scan
		// finish before the result page is read.
		WebAdmin.pageScannerThread = new PageScannerThread(new HtmlPageScannerResources(siteUrl + "/index.html", 100, 10), "");
		WebAdmin.pageScannerThread.start();
		WebAdmin.pageScannerThread.join();
		// Four pages: the index plus /a.html, /b.html and /c.html, since every page links to those
		// same three.
		assertTrue(get("/syteto/webadmininterface/PopupPageScannerResultWeblet").contains("Scanned Web Pages:</B>&nbsp;4&nbsp;"));
		HttpURLConnection c = open("/syteto/webadmininterface/PopupPageScannerResultConvertSessionWeblet");
		assertEquals(302, c.getResponseCode());
		// The convert page redirects to a navigator URL, and selectDir picks the directory the
		// session is saved into.
		assertTrue(get(c.getHeaderField("Location") + "&selectDir=" + b64(dir.getPath())).contains("File PageScan_127.0.0.1.prxdat saved"));
		Vector<String> scanned = urls(new File(dir, "PageScan_127.0.0.1.prxdat"));
		assertEquals("/index.html", scanned.remove(0));
		java.util.Collections.sort(scanned);		// the linked pages are called in parallel
		assertEquals("[/a.html, /b.html, /c.html]", scanned.toString());
	}

	@Test
	@Timeout(60)
	void snapshotAndTestedUrlContentArriveByteForByte() throws Exception
	{
		// a result with two failed calls: an image answer, and a multipart post that carries the image
		PerformanceData pd = new PerformanceData(1, 2, 1, 1, 60, 2, "HTTP/1.0", 0, 30, 1, 100, 100, 0);
		pd.setStartDate();
		// The returned index is the first data record; the two calls below go to step and step +
		// 1.
		int step = pd.setPageBreak(0, "Start Page", 0, -1, null);
		ByteArrayOutputStream form = new ByteArrayOutputStream();
		form.write("--XyZ\r\nContent-Disposition: form-data; name=\"f\"; filename=\"x.png\"\r\nContent-Type: image/png\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
		form.write(PNG);
		form.write("\r\n--XyZ--\r\n".getBytes(StandardCharsets.ISO_8859_1));
		// The POST's Content-Length comes from the built form, so it matches the body sent by the
		// second call.
		String[] headers = { "GET /fail HTTP/1.0\r\n\r\n", "POST /form HTTP/1.0\r\nContent-Type: multipart/form-data; boundary=XyZ\r\nContent-Length: " + form.size() + "\r\n\r\n" };
		HttpLoadTest user = new HttpLoadTest();
		for (int i = 0; i < 2; i++) {
			// Only the second call sends a body, the multipart form.
			HttpTestURL url = new HttpTestURL("http", "127.0.0.1", site.getAddress().getPort(), headers[i], (i == 0) ? null : form.toByteArray(), 30, null, null, user);
			pd.setInfoText(step + i, url, -1);
			// Both paths answer 500 on the local site, so both calls are recorded as failures
			// together with their content.
			assertEquals(500, url.execute());
			url.setStatusType(HttpTestURL.STATUS_TYPE_HTTP_STATUS_CODE);
			pd.setFailed(step + i, url.getStatusType(), "unexpected HTTP status code", url, user);
		}
		pd.setEndDate();
		File result = new File(dir, "snap.prxres");
		pd.writeObjectToFile(result.getPath());
		// The analyse page loads the result file under this key; the snapshot pages below use the
		// same key, so it has to be loaded first.
		String key = b64(result.getAbsolutePath());
		get("/syteto/webadmininterface/PopupAnalyseLoadtestWeblet?loadFileB64=" + key);

		String snapshot = get("/syteto/webadmininterface/PopupAnalyseLoadtestErrorSnapshotDetailsWeblet?key=" + key + "&dataRecordIndex=" + step + "&failureInfoIndex=0");
		// The direct=1 link serves the content inline, with image/png and no Content-Disposition,
		// while the download link sends it as an attachment named after the last path segment,
		// "fail".
		HttpURLConnection shown = open(find("<IMG SRC=\"(/syteto/webadmininterface/AnalyseLoadtestDownloadContentWeblet[^\"]*direct=1)\"", snapshot));
		assertEquals("image/png", shown.getContentType());
		assertNull(shown.getHeaderField("Content-Disposition"));
		assertArrayEquals(PNG, shown.getInputStream().readAllBytes());
		HttpURLConnection download = open(find("<A HREF=\"(/syteto/webadmininterface/AnalyseLoadtestDownloadContentWeblet[^\"]*)\" TITLE=\"Download Response Content\"", snapshot));
		assertEquals("attachment; filename=\"fail\"", download.getHeaderField("Content-Disposition"));
		assertArrayEquals(PNG, download.getInputStream().readAllBytes());

		String post = get("/syteto/webadmininterface/PopupAnalyseLoadtestErrorSnapshotDetailsWeblet?key=" + key + "&dataRecordIndex=" + (step + 1) + "&failureInfoIndex=0");
		// The image part inside the multipart request is served on its own, and the
		// selectRequestContent=1 link returns the whole form body byte for byte.
		HttpURLConnection part = open(find("<IMG SRC=\"(/syteto/webadmininterface/AnalyseLoadtestDownloadRequestContentWeblet[^\"]*)\"", post));
		assertEquals("image/png", part.getContentType());
		assertArrayEquals(PNG, part.getInputStream().readAllBytes());
		assertArrayEquals(form.toByteArray(), open(find("<A HREF=\"([^\"]*selectRequestContent=1)\"", post)).getInputStream().readAllBytes());

		// The testUrl action answers with a redirect, and the result page is refreshed every 100
		// ms until the response content appears; the test timeout bounds this loop.
		HttpURLConnection c = open("/syteto/webadmininterface/PopupWebToolsWeblet?action=testUrl&httpMethod=GET&httpURL=http://127.0.0.1:" + site.getAddress().getPort() + "/img.png");
		String page = get(c.getHeaderField("Location"));
		while (!page.contains("HTTP Response Content")) {
			Thread.sleep(100);
			page = get("/syteto/webadmininterface/PopupWebToolsTestUrlWeblet?action=refresh&refreshCount=1");
		}
		HttpURLConnection image = open(find("<IMG SRC=\"(/syteto/webadmininterface/PopupWebToolsTestUrlDownloadWeblet)\"", page));
		assertEquals("image/png", image.getContentType());
		assertArrayEquals(PNG, image.getInputStream().readAllBytes());
		HttpURLConnection file = open(find("<A HREF=\"(/syteto/webadmininterface/PopupWebToolsTestUrlDownloadWeblet\\?download=1)\"", page));
		assertEquals("attachment; filename=\"img.png\"", file.getHeaderField("Content-Disposition"));
		assertArrayEquals(PNG, file.getInputStream().readAllBytes());
	}
}
