/*
 * Tests the page scanner screens of the web admin against a small local site served by the JDK's
 * HttpServer. Each test calls startSite to start that site and an Httpd that serves the weblets,
 * then runs a PageScannerThread either directly or through PopupPageScannerWeblet. It then reads
 * the result weblets through get and checks their HTML. The result views read the scan held in the
 * static WebAdmin.pageScannerThread, which one test sets directly. stop resets that field and
 * stops both servers, so no scan or port carries over into the next test.
 */
package syteto.webadmininterface;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import syteto.femtowebserver.httpd.Httpd;
import syteto.femtowebserver.httpd.HttpdTest;
import syteto.pagescanner.HtmlPageScannerResources;
import syteto.pagescanner.PageScannerThread;
import syteto.utils.Base64Encoder;

class PageScannerScreensTest
{
	/**
	 * Set by startSite and stopped in stop, so every test must call startSite before it ends, or
	 * stop fails on null.
	 */
	private HttpServer site;
	private Httpd httpd;

	@AfterEach
	void stop()
	{
		site.stop(0);
		httpd.shutdown();
		// The scan is static and shared by all weblets, so it is cleared here or the next test
		// would see this test's result.
		WebAdmin.pageScannerThread = null;
	}

	// --- a small site: "/" redirects to a home page that links a second page, an image, a PDF, a missing page and a copy of
	// the second page on a second server (the same server by its other name)
	private String startSite() throws Exception
	{
		// Port 0 lets the system pick a free port, bound on the loopback address only.
		site = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		site.createContext("/", new HttpHandler() {
			public void handle(HttpExchange x) throws java.io.IOException {
				String path = x.getRequestURI().getPath();
				String type = "text/html";
				String body = null;
				// The redirect for "/" gets only a Location header here; its 302 status is chosen
				// when the headers are sent below.
				if (path.equals("/")) x.getResponseHeaders().add("Location", "/index.html");
				if (path.equals("/index.html")) body = "<HTML><TITLE>Home</TITLE><BODY>a needle <A HREF=\"page2.html\">2</A> <IMG SRC=\"logo.gif\"> <A HREF='doc.pdf'>pdf</A> <A HREF=missing.html>x</A> <A HREF=\"http://localhost:" + site.getAddress().getPort() + "/copy.html\">other server</A></BODY></HTML>";
				// copy.html has the same body as page2.html, so the duplicated content view groups
				// exactly these two.
				if (path.equals("/copy.html")) body = "<HTML><TITLE>Second</TITLE><A HREF=\"index.html#top\">home</A><IMG SRC=\"/logo.gif\"></HTML>";
				if (path.equals("/page2.html")) body = "<HTML><TITLE>Second</TITLE><A HREF=\"index.html#top\">home</A><IMG SRC=\"/logo.gif\"></HTML>";
				if (path.equals("/logo.gif")) { type = "image/gif"; body = "GIF89a"; }
				if (path.equals("/doc.pdf")) { type = "application/pdf"; body = "%PDF-1.4"; }
				// ISO-8859-1 gives one byte per character, so b.length is the exact
				// Content-Length; an unknown path sends "not found".
				byte[] b = (body == null ? "not found" : body).getBytes(StandardCharsets.ISO_8859_1);
				x.getResponseHeaders().add("Content-Type", type);
				// The status is 302 for "/", 404 for any path without a body, and 200 otherwise.
				x.sendResponseHeaders(path.equals("/") ? 302 : body == null ? 404 : 200, b.length);
				x.getResponseBody().write(b);
				x.close();
			}
		});
		site.start();
		httpd = new Httpd();
		httpd.setServerPort(0);
		// The Httpd also listens on a free port; its port is read back in get.
		httpd.setRestrictedMimeMapping();
		httpd.start();
		return "http://127.0.0.1:" + site.getAddress().getPort();
	}

	private String get(String weblet) throws Exception
	{
		// Each call is a plain GET without a body, below the web admin's weblet path.
		return HttpdTest.content(HttpdTest.request("http://127.0.0.1:" + httpd.getServerPort() + "/syteto/webadmininterface/" + weblet, null, null));
	}

	@Test
	@Timeout(30)
	void scanIsSavedLoadedShownSearchedAndFiltered(@TempDir Path dir) throws Exception
	{
		String siteUrl = startSite();
		// The same 100 and 10 that the weblet test passes as maxWebPages and timeout.
		PageScannerThread scan = new PageScannerThread(new HtmlPageScannerResources(siteUrl + "/", 100, 10), "my site");
		scan.start();
		// join waits until the scan has ended, so the saved file holds the whole result.
		scan.join();
		File file = dir.resolve("scan.prxscn").toFile();
		scan.save(file.getPath());
		// The file is read back into a second thread, so the counters checked come from the saved
		// file, not from the running scan.
		PageScannerThread info = new PageScannerThread(file.getPath(), true);
		assertEquals(2, info.getHtmlPageScannerProcessor().getScannedWebPagesCounter());
		assertEquals(7, info.getHtmlPageScannerProcessor().getExecutedUrlCounter());

		// The file path travels Base64 encoded for CGI, so slashes and other characters in it
		// survive the query string.
		String result = get("PopupPageScannerResultWeblet?action=loadScanFile&filePath=" + Base64Encoder.encodeForCGI(file.getPath()));
		assertTrue(result.contains("my site") && result.contains(siteUrl + "/") && result.contains("completed"), result);
		assertTrue(result.contains("Scanned Web Pages:</B>&nbsp;2&nbsp;"), result);
		String pages = get("PopupPageScannerResultIframeWeblet?action=showScanDetails");
		assertTrue(pages.contains(siteUrl + "/index.html</B>") && pages.contains("\"Second\"") && pages.contains("logo.gif"), pages);
		String broken = get("PopupPageScannerResultIframeWeblet?action=showBrokenLinks");
		// missing.html is broken with 404; doc.pdf answers 200 and must not be listed even though
		// it is not HTML.
		assertTrue(broken.contains("404&nbsp;not found") && broken.contains("missing.html") && !broken.contains("doc.pdf"), broken);
		String largest = get("PopupPageScannerResultIframeWeblet?action=showLargeWebPages");
		// index.html has the larger body, so it comes first in the list of large pages.
		assertTrue(largest.indexOf("index.html") < largest.indexOf("page2.html"), largest);

		// The search ignores case by default: NEEDLE finds "needle"; the next call sets matchCase
		// and finds nothing.
		String found = get("PopupPageScannerResultSearchWeblet?execSearch=1&searchText=NEEDLE");
		assertTrue(found.contains("Found in Response Content") && found.contains("Total 1 Result"), found);
		assertTrue(get("PopupPageScannerResultSearchWeblet?execSearch=1&searchText=NEEDLE&setSearchOptions=1&matchCase=1&searchResponseContent=1").contains("No Result Found"));
		// the form posts every option that it reads back: Referer stays excluded, request content can be chosen
		String form = get("PopupPageScannerResultSearchWeblet");
		assertTrue(form.contains("NAME=\"searchNotInReferer\" VALUE=\"1\" CHECKED>") && form.contains("NAME=\"searchRequestContent\" VALUE=\"1\">"), form);

		get("PopupPageScannerResultWeblet?removeAction=removeMimeStatus&removeMimeTypeKind=1&removeMimeTypeValue=image/gif&removeHttpStatus=200");
		assertFalse(get("PopupPageScannerResultIframeWeblet?action=showScanDetails").contains("logo.gif"));
	}

	@Test
	@Timeout(30)
	void scanStartedOnTheStartPageIsSavedReopenedAndEveryViewShowsItsData(@TempDir Path dir) throws Exception
	{
		String siteUrl = startSite();
		// A start page that is not http is rejected before a scan starts.
		assertTrue(get("PopupPageScannerWeblet?action=startScan&startingWebPage=ftp://x/&maxWebPages=10&timeout=10").contains("Input Error"));
		String progress = get("PopupPageScannerWeblet?action=startScan&startingWebPage=" + siteUrl + "/&maxWebPages=100&timeout=10&annotation=my+site");
		// Polls the progress page every 100 ms; while the scan runs, the page must offer Abort
		// Scan and refresh itself.
		while (!progress.contains("Display Scan Result")) {
			assertTrue(progress.contains("Abort Scan") && progress.contains("refresh"), progress);
			Thread.sleep(100);
			progress = get("PopupPageScannerWeblet?action=showProgress");
		}
		assertTrue(progress.contains("completed") && progress.contains("PopupWindowPageScannerResult();"), progress);
		// The file gets the .prxscn suffix: it is loaded back below as site.prxscn.
		assertTrue(get("PopupPageScannerSaveResultWeblet?action=save&fileName=site&dirB64=" + Base64Encoder.encodeForCGI(dir.toString())).contains("saved"));
		// With the running scan cleared, every view below can only show the data loaded from the
		// file.
		WebAdmin.pageScannerThread = null;
		get("PopupPageScannerResultWeblet?action=loadScanFile&filePath=" + Base64Encoder.encodeForCGI(dir.resolve("site.prxscn").toString()));

		String input = get("PopupPageScannerResultIframeWeblet?action=showInputParameter");
		assertTrue(input.contains(siteUrl + "/</B>") && input.contains("my site") && input.contains("10 seconds"), input);
		// Tags, &nbsp; and whitespace are stripped, so each label and its number compare as one
		// string, e.g. "ScannedWebPages:2".
		String statistic = get("PopupPageScannerResultIframeWeblet?action=showScanStatistic").replaceAll("<[^>]*>|&nbsp;|\\s", "");
		assertTrue(statistic.contains("ScannedWebPages:2") && statistic.contains("ProcessedURLCalls:7") && statistic.contains("404notfound1") && statistic.contains("URLsonotherWebServers:1"), statistic);
		String servers = get("PopupPageScannerResultIframeWeblet?action=showNonProcessedServers");
		// The other server is listed by its origin, with copy.html under it and without
		// page2.html.
		assertTrue(servers.contains("http://localhost:" + site.getAddress().getPort() + "</B>") && servers.contains("copy.html") && !servers.contains("page2.html"), servers);
		String duplicated = get("PopupPageScannerResultIframeWeblet?action=showDuplicatedContent");
		assertTrue(duplicated.contains("2 URLs") && duplicated.contains("page2.html") && duplicated.contains("copy.html") && !duplicated.contains("index.html"), duplicated);

		// Opens the first URL of page 1 with "needle" as the active search, which the detail
		// highlights in a SPAN.
		String detail = get("PopupPageScannerResultUrlDetailWeblet?displayPageNr=1&displayUrlNr=0&searchActive=1&searchTextB64=" + Base64Encoder.encodeForCGI("needle") + "&absoluteUrlB64=" + Base64Encoder.encodeForCGI(siteUrl + "/index.html"));
		assertTrue(detail.contains("Page #1") && detail.contains("200 ok") && detail.contains("\">needle</SPAN>") && detail.contains("missing.html</A>"), detail);
	}

	@Test
	@Timeout(30)
	void scanAbortedOnAStartPageThatDoesNotAnswerEndsAsAborted() throws Exception
	{
		startSite();
		// The socket accepts connections into its backlog but never answers, so the scan waits on
		// the start page until it is aborted.
		try (ServerSocket silent = new ServerSocket(0)) {
			assertTrue(get("PopupPageScannerWeblet?action=startScan&startingWebPage=http://127.0.0.1:" + silent.getLocalPort() + "/&maxWebPages=10&timeout=2").contains("Abort Scan"));
			// The abort is sent at once; the loop then waits until the scan reports its end.
			String progress = get("PopupPageScannerWeblet?action=abortScan");
			while (!progress.contains("Display Scan Result")) {
				Thread.sleep(100);
				progress = get("PopupPageScannerWeblet?action=showProgress");
			}
			assertTrue(progress.contains("aborted") && !progress.contains("completed"), progress);
		}
	}

	@Test
	@Timeout(30)
	void refusedStartPageIsShownAsBrokenPage() throws Exception
	{
		startSite();
		int port;
		// The port is free again once the socket is closed, so a connection to it is refused.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		// The scan is put into the web admin directly, without the start weblet, so the views
		// below show it.
		WebAdmin.pageScannerThread = new PageScannerThread(new HtmlPageScannerResources("http://127.0.0.1:" + port + "/", 10, 5), "");
		WebAdmin.pageScannerThread.start();
		WebAdmin.pageScannerThread.join();
		// No page was scanned, yet both views must still show the start page as page 1 with the
		// connection failure.
		assertEquals(0, WebAdmin.pageScannerThread.getHtmlPageScannerProcessor().getScannedWebPagesCounter());
		for (String view : new String[] { "showScanDetails", "showBrokenLinks" }) {
			String page = get("PopupPageScannerResultIframeWeblet?action=" + view);
			assertTrue(page.contains("Page #1") && page.contains("network connection failed") && !page.contains("[no broken links]"), page);
		}
	}

	@Test
	@Timeout(30)
	void linkRedirectedToAnFtpUrlLeavesTheFollowingLinksScanned() throws Exception
	{
		String siteUrl = startSite();
		// Contexts are added to the running site; /ftp answers 302 with no body (length -1) and a
		// Location on an ftp URL.
		site.createContext("/ftp", new HttpHandler() {
			public void handle(HttpExchange x) throws java.io.IOException {
				x.getResponseHeaders().add("Location", "ftp://127.0.0.1/file.txt");
				x.sendResponseHeaders(302, -1);
				x.close();
			}
		});
		site.createContext("/start.html", new HttpHandler() {
			public void handle(HttpExchange x) throws java.io.IOException {
				byte[] b = "<HTML><A HREF=\"/ftp\">ftp</A> <A HREF=\"/page2.html\">2</A></HTML>".getBytes(StandardCharsets.ISO_8859_1);
				x.getResponseHeaders().add("Content-Type", "text/html");
				x.sendResponseHeaders(200, b.length);
				x.getResponseBody().write(b);
				x.close();
			}
		});
		PageScannerThread scan = new PageScannerThread(new HtmlPageScannerResources(siteUrl + "/start.html", 10, 5), "");
		scan.start();
		scan.join();
		// page2.html, linked after the ftp redirect on the same page, must still be in the
		// processed map.
		assertNotNull(scan.getHtmlPageScannerProcessor().getHtmlPageScannerProcessedMap().getPageScannerElement(siteUrl + "/page2.html"));
	}
}
