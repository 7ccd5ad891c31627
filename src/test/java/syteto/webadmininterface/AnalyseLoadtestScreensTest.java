/*
 * Runs two small load tests before all tests, against a local HttpServer that answers 500 when the
 * query holds fail=true and 200 otherwise. Each result is written as a .prxres file into the
 * temporary folder and loaded into the analysis pages of a local Httpd, keeping the Base64 key of
 * its path. The tests request the weblets by those keys and check the result figures and PNG
 * charts, load curves over the two user counts, and the comparison table. They also check the
 * error type lists and snapshots, a server-side include report, and the GenericDiagram figures
 * read from the result cache. All tests share both keys and both servers, and the after-all method
 * stops the servers.
 */
package syteto.webadmininterface;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jfree.data.xy.XYSeries;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import syteto.femtowebserver.httpd.Httpd;
import syteto.femtowebserver.httpd.HttpdTest;
import syteto.utils.Base64Encoder;
import syteto.utils.DataCollectionSequence;
import syteto.utils.HttpLoadTest;
import syteto.utils.HttpLoadTestUserContext;
import syteto.utils.HttpLoadTestUserContextTable;
import syteto.utils.HttpTestURL;
import syteto.utils.PerformanceData;
import syteto.utils.PerformanceDataSnapshot;
import syteto.utils.UserTransactionContext;

/**
 * The analysis screens over .prxres results of small load tests against a local site: one page
 * with two URL calls per loop, the second call fails (HTTP 500) in the first loop of each user.
 */
class AnalyseLoadtestScreensTest
{
	@TempDir
	static Path dir;
	/**
	 * The local site that the load tests call.
	 */
	static HttpServer site;
	/**
	 * Serves the analysis weblets and, under /report, the temporary folder.
	 */
	static Httpd httpd;
	/**
	 * Keys of the one-user and two-user results, set in the before-all method.
	 */
	static String oneUser, twoUsers;

	@BeforeAll
	static void runTwoLoadTests() throws Exception
	{
		site = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		site.createContext("/", new HttpHandler() {
			public void handle(HttpExchange x) throws java.io.IOException {
				// String.valueOf turns a missing query into "null", so contains needs no null
				// check.
				boolean fail = String.valueOf(x.getRequestURI().getQuery()).contains("fail=true");
				byte[] b = (fail ? "server broke down" : "hello").getBytes(StandardCharsets.ISO_8859_1);
				x.getResponseHeaders().add("Content-Type", "text/plain");
				// The 500 response carries the body "server broke down", which the snapshot and
				// report pages must show later.
				x.sendResponseHeaders(fail ? 500 : 200, b.length);
				x.getResponseBody().write(b);
				x.close();
			}
		});
		site.start();
		httpd = new Httpd();
		httpd.setServerPort(0);
		httpd.setRestrictedMimeMapping();
		// Files written later into the temporary folder are served under /report.
		httpd.addDiskDirectoryPath("/report", dir.toString());
		httpd.start();
		oneUser = load(run(1));
		twoUsers = load(run(2));
	}

	@AfterAll
	static void stop()
	{
		site.stop(0);
		httpd.shutdown();
	}

	// --- a load test of the users, each 2 loops, filled in as a load-test program does; returns the result file
	static File run(int users) throws Exception
	{
		// Only the user count changes between the two runs. Each user runs 2 loops.
		final PerformanceData pd = new PerformanceData(1, 2, users, 1, 60, 2, "HTTP/1.0", 0, 30, 1, 100, 100, 0);
		pd.setInfoText("SmallTest");
		HttpLoadTestUserContextTable table = new HttpLoadTestUserContextTable();
		// The user context table is attached before the run and gets one context per user before
		// any thread starts.
		pd.setUserContextTable(table);
		pd.setStartDate();
		Thread[] threads = new Thread[users];
		for (int u = 0; u < users; u++) {
			final HttpLoadTest user = new HttpLoadTest();
			threads[u] = new Thread() {
				public void run() {
					try {
						for (int loop = 0; loop < 2; loop++) {
							long start = System.currentTimeMillis();
							UserTransactionContext transaction = new UserTransactionContext(1, "Login");
							// setPageBreak returns 1, the first URL record. /a uses record 1, and
							// after step++ /b uses record 2.
							int step = pd.setPageBreak(0, "Start Page", 0, -1, null);
							transaction.markStartTransaction(step);
							// The single & evaluates both calls even when the first fails, so
							// every loop records both URLs. /b fails only in loop 0.
							boolean passed = call(pd, user, step++, "/a") & call(pd, user, step, "/b?fail=" + (loop == 0));
							transaction.markEndTransaction();
							pd.addUserTransactionMeasuredSample(transaction);
							// Only a passed loop adds a page time. Each user ends with one passed
							// and one failed loop.
							if (passed) {
								pd.addPageTime(0, System.currentTimeMillis() - start);
								pd.addPassedLoop();
							} else {
								pd.addFailedLoop();
							}
						}
					} catch (Exception e) {
						// The exception is wrapped and ends that thread. The join below still
						// returns.
						throw new RuntimeException(e);
					}
				}
			};
			table.getUserContextList().add(new HttpLoadTestUserContext(user, threads[u]));
		}
		for (Thread t : threads) t.start();
		// One snapshot is taken while the users run and one after they end. The sleep puts at
		// least 20 ms between their dates, the divisor of the GC share checked in
		// chartFiguresOfTheRun.
		pd.addSnapshot(12.5f);
		for (Thread t : threads) t.join();
		Thread.sleep(20);
		pd.addSnapshot(10f);
		pd.setEndDate();
		// external data, as imported afterwards
		DataCollectionSequence serverCpu = new DataCollectionSequence(DataCollectionSequence.ITEM_TYPE_YZ_FLOAT, "Server CPU", "web server", "CPU [%]", "", 0);
		serverCpu.addYZFloatItem(pd.getStartDate(), 20f, 0f);
		serverCpu.addYZFloatItem(pd.getEndDate(), 35f, 0f);
		pd.getDataCollectionSet().addDataCollectionSequence(serverCpu);
		// The user count in the name keeps the two result files apart.
		File file = dir.resolve("SmallTest_" + users + "u.prxres").toFile();
		pd.writeObjectToFile(file.getPath());
		return file;
	}

	static boolean call(PerformanceData pd, HttpLoadTest user, int step, String path) throws Exception
	{
		// The HTTP/1.0 request line needs no Host header.
		HttpTestURL url = new HttpTestURL("http", "127.0.0.1", site.getAddress().getPort(), "GET " + path + " HTTP/1.0\r\n\r\n", null, 30, null, null, user);
		pd.setInfoText(step, url, -1);
		// Any status other than 200 counts as a failure. It is marked as an HTTP status code
		// error, with the text the error pages are later searched for.
		if (url.execute() == 200) {
			pd.setPassed(step, url);
			return true;
		}
		url.setStatusType(HttpTestURL.STATUS_TYPE_HTTP_STATUS_CODE);
		pd.setFailed(step, url.getStatusType(), "unexpected HTTP status code " + url.getStatus(), url, user);
		return false;
	}

	// --- loads the file as a user does (the project navigator's link), returns its key
	static String load(File file) throws Exception
	{
		// Opens the file the way the navigator link does, with the Base64 path, and requires the
		// page to name the file. The returned key encodes the absolute path.
		String page = get("PopupAnalyseLoadtestWeblet?loadFileB64=" + Base64Encoder.encodeForCGI(file.getPath()));
		assertTrue(page.contains(file.getName()), page);
		return Base64Encoder.encodeForCGI(file.getAbsolutePath());
	}

	static String get(String path) throws Exception
	{
		// A path without a leading slash is a weblet name under the web admin interface. A leading
		// slash asks from the server root, as the /report page does.
		HttpURLConnection c = HttpdTest.request("http://127.0.0.1:" + httpd.getServerPort() + (path.startsWith("/") ? "" : "/syteto/webadmininterface/") + path, null, null);
		assertEquals(200, c.getResponseCode(), path);
		return HttpdTest.content(c);
	}

	// --- every weblet image of the page arrives as PNG
	static int checkImages(String page) throws Exception
	{
		// Each IMG whose SRC is an interface weblet is requested after &amp; is turned back into
		// &. It must come back with status 200, type image/png, and the PNG signature 0x89 'P' 'N'
		// 'G'. The count of images is returned.
		Matcher m = Pattern.compile("<IMG [^>]*SRC=\"(/syteto/webadmininterface/[A-Za-z0-9]+Weblet\\?[^\"]*)\"").matcher(page);
		int n = 0;
		while (m.find()) {
			HttpURLConnection c = HttpdTest.request("http://127.0.0.1:" + httpd.getServerPort() + m.group(1).replace("&amp;", "&"), null, null);
			assertEquals(200, c.getResponseCode(), m.group(1));
			assertEquals("image/png", c.getContentType(), m.group(1));
			assertArrayEquals(new byte[] { (byte) 0x89, 'P', 'N', 'G' }, java.util.Arrays.copyOf(c.getInputStream().readAllBytes(), 4));
			n++;
		}
		return n;
	}

	@Test
	void detailsShowTheFiguresOfTheRunAndEveryViewItsCharts() throws Exception
	{
		String scenario = get("PopupAnalyseLoadtestDetailsWeblet?key=" + twoUsers + "&action=testScenario");
		// The scenario page must show the test name and 2 users.
		assertTrue(scenario.contains("SmallTest") && scenario.contains("User:</B> 2"));
		// 2 users x 2 loops: the second URL failed in the first loop of each user
		String overview = get("PopupAnalyseLoadtestDetailsWeblet?key=" + twoUsers + "&action=urlOverview");
		// Tags, &nbsp; and whitespace are removed, so the table row of /b reads as one string.
		assertTrue(overview.replaceAll("<[^>]*>|&nbsp;|\\s", "").contains("/b?fail=trueTotal22"), overview);
		assertTrue(overview.contains("50.000 %"));
		TreeSet<String> actions = new TreeSet<String>();
		// The action names linked from the scenario page go into a sorted set, so each view is
		// requested once.
		Matcher m = Pattern.compile("action=([A-Za-z]+)\"").matcher(scenario);
		while (m.find()) actions.add(m.group(1));
		assertTrue(actions.contains("errorTypesDiagram") && actions.contains("execAgentPerformance") && actions.contains("transactionsStatistic") && actions.contains("dataCollectionSequence"), actions.toString());
		int images = 0;
		for (String action : actions) {
			images += checkImages(get("PopupAnalyseLoadtestDetailsWeblet?key=" + twoUsers + "&action=" + action));
		}
		// All views together must link at least 15 charts.
		assertTrue(images >= 15, "" + images);
	}

	@Test
	void twoResultsWithDifferentUserCountsGiveLoadCurves() throws Exception
	{
		// Two results with 1 and 2 users give the load-curve page with 12 charts.
		String page = get("AnalyseLoadtestResultDiagramWeblet?key_0=" + oneUser + "&key_1=" + twoUsers);
		assertFalse(page.contains("Input Error"), page);
		assertEquals(12, checkImages(page));
		// Two keys with the same user count give a message instead of curves.
		assertTrue(get("AnalyseLoadtestResultDiagramWeblet?key_0=" + oneUser + "&key_1=" + oneUser).contains("same number of concurrent users"));
		// With menuType=6 the page lists the error text of the runs.
		String errors = get("AnalyseLoadtestResultDiagramWeblet?key_0=" + oneUser + "&key_1=" + twoUsers + "&menuType=6");
		assertTrue(errors.contains("unexpected HTTP status code"), errors);
	}

	@Test
	void twoCheckedResultsOpenAsAComparisonOfTheirFigures() throws Exception
	{
		String list = get("PopupAnalyseLoadtestWeblet");
		// The list page names the comparison button. Its name and value, plus the checkboxes
		// holding the two keys, form the query a form submit would send.
		Matcher button = Pattern.compile("<BUTTON TYPE=SUBMIT NAME=\"(\\w+)\" VALUE=\"(\\w+)\">Test Result Comparison<").matcher(list);
		assertTrue(button.find(), list);
		String query = button.group(1) + "=" + button.group(2);
		for (Matcher box = Pattern.compile("CHECKBOX NAME=\"(key_[0-9]+)\" VALUE=\"([^\"]*)\"").matcher(list); box.find(); )
			if (box.group(2).equals(oneUser) || box.group(2).equals(twoUsers)) query += "&" + box.group(1) + "=" + box.group(2);
		// Every tag becomes | and runs of | collapse, so table cells read as |a|b|.
		String page = get("AnalyseLoadtestResultDiagramWeblet?" + query).replaceAll("<[^>]*>", "|").replaceAll("\\|+", "|");
		// both results side by side: 1 and 2 users, 2 and 4 loops, of which 1 and 2 failed
		assertTrue(page.contains("Test Result Comparison") && page.contains("|Concurrent Users|1|2|") && page.contains("|Passed Loops|1|2|") && page.contains("|Failed Loops|1|2|"), page);
	}

	@Test
	void errorSnapshotShowsTheRequestAndResponseOfTheFailedCall() throws Exception
	{
		// Record 2 is /b, and failure info 0 is its first snapshot. The page must show the request
		// line and the 500 response body.
		String page = get("PopupAnalyseLoadtestErrorSnapshotDetailsWeblet?key=" + oneUser + "&dataRecordIndex=2&failureInfoIndex=0");
		assertTrue(page.contains("GET /b?fail=true HTTP/1.0"), page);
		assertTrue(page.contains("500") && page.contains("server broke down"), page);
	}

	@Test
	void detailsLeadToTheErrorTypesAndOnToEachSnapshot() throws Exception
	{
		String overview = get("PopupAnalyseLoadtestDetailsWeblet?key=" + twoUsers + "&action=urlOverview");
		assertTrue(overview.contains("window.open(\"/syteto/webadmininterface/PopupAnalyseLoadtestSelectErrorMainWeblet?key=\" + key + \"&selectUrlIndex=\" + selectUrlIndex"), overview);
		// The popup link gives the key as its first argument and URL index 2 as its second.
		Matcher link = Pattern.compile("PopupWindowAnalyseLoadtestErrorWeblet\\('([^']*)','2'\\)").matcher(overview);
		assertTrue(link.find(), overview);
		String types = get("PopupAnalyseLoadtestSelectErrorMainWeblet?key=" + link.group(1) + "&selectUrlIndex=2");
		// 2 users: one failed call each, both with a snapshot
		assertTrue(types.replaceAll("<[^>]*>|&nbsp;|\\s", "").contains("unexpectedHTTPstatuscode22"), types);
		// Each of the two snapshots of URL 2 has its own detail link, with indexes 0 and 1.
		assertTrue(types.contains("PopupErrorSnapshotDetails('2','0')") && types.contains("PopupErrorSnapshotDetails('2','1')"), types);
		Matcher snapshot = Pattern.compile("window.open\\(\"/syteto/webadmininterface/(PopupAnalyseLoadtestErrorSnapshotDetailsWeblet\\?key=[^&]*)&").matcher(types);
		assertTrue(snapshot.find(), types);
		// The second snapshot, index 1, also shows the response body.
		assertTrue(get(snapshot.group(1) + "&dataRecordIndex=2&failureInfoIndex=1").contains("server broke down"));
		// URL 1 (/a) never failed. Index -1 still lists the status code error.
		assertTrue(get("PopupAnalyseLoadtestSelectErrorMainWeblet?key=" + link.group(1) + "&selectUrlIndex=1").contains("No errors measured."));
		assertTrue(get("PopupAnalyseLoadtestSelectErrorMainWeblet?key=" + link.group(1) + "&selectUrlIndex=-1").contains("unexpected HTTP status code"));
	}

	@Test
	void reportListsTheErrorSnapshotsWithChapterNumbers() throws Exception
	{
		// A page with a single include directive naming the snapshot report class with argument 2.
		// Served under /report, it is built for the key given in the query.
		Files.writeString(dir.resolve("errors.html"), "<!--#sssi class=\"syteto.report.DetailReportErrorSnapshotsSSSI\" args=\"2\" -->");
		String page = get("/report/errors.html?key=" + twoUsers);
		// The snapshots are numbered as chapters 0.1 and 0.2, one for each failed /b call of the
		// two users.
		assertTrue(page.contains(">0.1 Error Snapshot No. 1 - URL [2], Error No. 1") && page.contains(">0.2 Error Snapshot No. 2 - URL [2], Error No. 2"), page);
		assertTrue(page.contains("server broke down"), page);
	}

	@Test
	void chartFiguresOfTheRun() throws Exception
	{
		// The result comes from the cache that the load step filled.
		PerformanceData pd = AnalyseLoadtestResultCache.getItem(twoUsers).getPerformanceData();
		// URL 2 failed in 2 of 4 calls, which gives 50. URLs 1 and 2 together failed in 2 of 8,
		// which gives 25.
		assertEquals(50.0, GenericDiagram.failurePercent(pd, new int[] { 2 }));
		assertEquals(25.0, GenericDiagram.failurePercent(pd, new int[] { 1, 2 }));
		// 2 of the 4 loops failed, so the session failure percent is 50.
		assertEquals(50.0, GenericDiagram.resultValue(pd, GenericDiagram.SESSION_FAILURE_PERCENT));
		assertEquals(2, GenericDiagram.failureCount(pd, HttpTestURL.STATUS_TYPE_HTTP_STATUS_CODE));
		// no SSL session was made: the efficiency (-1) is shown as 0
		assertEquals(0.0, GenericDiagram.resultValue(pd, GenericDiagram.SSL_CACHE_PERCENT));
		// the snapshots count the users of the run
		XYSeries users = GenericDiagram.snapshotSeries("users", pd, GenericDiagram.USERS);
		assertEquals(2.0, users.getY(users.getItemCount() - 1).doubleValue());
		// the garbage collection time of the JVM from the second snapshot on: its share of the time since the snapshot before
		XYSeries gc = GenericDiagram.snapshotSeries("gc", pd, GenericDiagram.GC_TIME_PERCENT);
		PerformanceDataSnapshot[] s = pd.getSnapshots();
		// Two snapshots give a single GC point: 100 times the GC time difference divided by the
		// time between the two snapshot dates.
		assertEquals(1, gc.getItemCount());
		assertEquals(100.0 * (s[1].getGcTotalTime() - s[0].getGcTotalTime()) / (s[1].getSnapshotDate().getTime() - s[0].getSnapshotDate().getTime()), gc.getY(0).doubleValue(), 1e-9);
	}
}
