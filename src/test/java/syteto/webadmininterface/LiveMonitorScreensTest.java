/*
 * Runs one exec agent inside this JVM with a 2-user SampleLoadTest against a local site whose root
 * answers 200 and every other path 404, so the program's second URL fails. It then checks the live
 * monitor, the error window and the statistic window against that job. Method ordering puts the
 * live-figure check first; the tests without an order fall in JUnit's default middle position; the
 * end-of-job test then waits for completion. Last, a cluster test starts two agent processes and a
 * job controller and reuses the generated program. The diagram tests check GenericTimeDiagram's
 * scale rounding and value placement without the job.
 */
package syteto.webadmininterface;

import static org.junit.jupiter.api.Assertions.*;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;


import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

import syteto.appserver.ServerImage;
import syteto.appserver.ServerImageColor;
import syteto.execagent.ExecAgent;
import syteto.execagent.ExecAgentConnectDataItem;
import syteto.execagent.ExecAgentConnectDataList;
import syteto.execagent.ExecAgentJob;
import syteto.execagent.ExecAgentNetCmd;
import syteto.execagent.ExecAgentPerformanceData;
import syteto.execagent.ExecAgentClusterData;
import syteto.execagent.ExecAgentClusterDataMember;
import syteto.execagent.ExecAgentClusterList;
import syteto.femtowebserver.httpd.Httpd;
import syteto.femtowebserver.httpd.HttpdTest;
import syteto.utils.Base64Encoder;
import syteto.jobcontroller.ExecAgentsForTests;
import syteto.keymanager.common.Key;
import syteto.proxysniffer.ProxySnifferSettings;
import syteto.jobcontroller.JobControllerNetCmd;
import syteto.utils.PerformanceData;

/**
 * The live monitors of a running load test and of a cluster job, and the scale rules of their
 * time diagrams.
 */
@Timeout(120)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class LiveMonitorScreensTest
{
	@TempDir
	static Path dir;
	static HttpServer site;
	static Httpd httpd;
	static ExecAgentNetCmd cmd;
	static long agentId;
	static int jobId;
	static String params;
	/**
	 * Counts only the root requests, the ones answered 200; it is written on the server's thread
	 * and read from the test thread.
	 */
	static java.util.concurrent.atomic.AtomicLong passedHits = new java.util.concurrent.atomic.AtomicLong();

	// --- a site, an exec agent running a load test of 2 users against it (its second URL fails), the web admin's web server
	@BeforeAll
	static void runJob() throws Exception
	{
		site = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		site.createContext("/", new com.sun.net.httpserver.HttpHandler() {
			public void handle(com.sun.net.httpserver.HttpExchange x) throws java.io.IOException {
				byte[] b = "<html><body>Welcome here</body></html>".getBytes();
				x.getResponseHeaders().add("Content-Type", "text/html");
				// Every path gets the same body; only the status differs, 200 for the root and 404
				// for any other path.
				if (x.getRequestURI().getPath().equals("/")) passedHits.incrementAndGet();
				x.sendResponseHeaders(x.getRequestURI().getPath().equals("/") ? 200 : 404, b.length);
				x.getResponseBody().write(b);
				x.close();
			}
		});
		site.start();
		// Binding port 0 and closing the socket at once yields a free port number for the agent.
		ServerSocket ss = new ServerSocket(0);
		final int port = ss.getLocalPort();
		ss.close();
		// The agent's main runs on a daemon thread, so it does not keep the JVM alive after the
		// tests.
		Thread agent = new Thread() {
			public void run() {
				ExecAgent.main(new String[] { "-jobdir", dir.toString(), "-plain", "" + port, "-nowelcome" });
			}
		};
		agent.setDaemon(true);
		agent.start();
		ExecAgentConnectDataList.setConfigurationDirectory(dir.toString());
		ExecAgentConnectDataList list = new ExecAgentConnectDataList();
		// The agent's connect entry; its id becomes agentId, and the web admin gets a list holding
		// only this entry.
		ExecAgentConnectDataItem item = new ExecAgentConnectDataItem("local", "127.0.0.1", port, 1, "", "");
		list.addDataItem(item);
		agentId = item.getId();
		WebAdmin.setExecAgentConnectDataList(list);
		cmd = new ExecAgentNetCmd(item, null);
		// Polls the agent's system time up to 100 times, 100 ms apart, until the agent answers;
		// the assertion fails once i reaches 100.
		for (int i = 0; ; i++) {
			try {
				cmd.getSystemTime();
				break;
			} catch (java.io.IOException e) {
				assertTrue(i < 100, "exec agent not started");
				Thread.sleep(100);
			}
		}
		Path src = Files.createDirectories(dir.resolve("src"));
		syteto.generator.SamplePrograms.sample(src.toFile(), "SampleLoadTest", site.getAddress().getPort(), true);
		// The generated class bytes are sent with their arguments, including -u 2 for two users,
		// and the job id is kept for all tests.
		jobId = cmd.transmitJobRequest(new ExecAgentJob("SampleLoadTest.class", "SampleLoadTest", "-u 2 -d 8 -t 5", Files.readAllBytes(src.resolve("SampleLoadTest.class")), "local", null));
		assertEquals(1, cmd.startJob(cmd.getExecAgentPublicKey(), jobId).getStartStatus());
		// The query string shared by the job's monitor pages: the class path Base64-encoded for
		// CGI, the agent id, the job id and empty program arguments.
		params = "?filePathB64=" + Base64Encoder.encodeForCGI(src.resolve("SampleLoadTest.class").toString()) + "&execAgentId=" + agentId + "&jobId=" + jobId + "&programParamsB64=";
		httpd = new Httpd();
		httpd.setServerPort(0);
		httpd.start();
		// Waits up to ten seconds for the first performance records, so the tests find figures.
		for (int i = 0; i < 100 && cmd.getJobPerformanceDataRecords(jobId, false, false, false, false) == null; i++) Thread.sleep(100);
	}

	@AfterAll
	static void stop() throws Exception
	{
		// Aborts the shared job, then stops the web server and the site.
		cmd.abortRunningJob(jobId, -1);
		httpd.shutdown();
		site.stop(0);
	}

	/** the pixels of the colour in the image that the URL answers, from row top down to the border */
	static int pixels(String url, ServerImageColor color, int top) throws Exception
	{
		HttpURLConnection c = HttpdTest.request(url, null, null);
		assertEquals(200, c.getResponseCode(), url);
		java.awt.image.BufferedImage image = javax.imageio.ImageIO.read(c.getInputStream());
		int n = 0;
		// Skips the outermost column on each side and the bottom row, and starts at row top, so
		// the frame and anything above top are not counted.
		for (int y = top; y < image.getHeight() - 1; y++)
			for (int x = 1; x < image.getWidth() - 1; x++)
				if (image.getRGB(x, y) == color.getColor().getRGB()) n++;
		return n;
	}

	static String get(String path) throws Exception
	{
		// The path becomes the failure message when the status is not 200.
		HttpURLConnection c = HttpdTest.request("http://127.0.0.1:" + httpd.getServerPort() + "/syteto/webadmininterface/" + path, null, null);
		assertEquals(200, c.getResponseCode(), path);
		return HttpdTest.content(c);
	}

	// --- first, while the job runs: the elapsed time is up to now, the rate that of the calls the site answered
	@Test
	@Order(1)
	void liveFiguresWhileRunningCountUpToNow() throws Exception
	{
		ExecAgentPerformanceData first = cmd.getJobPerformanceSnapshot(jobId, false, false);
		Thread.sleep(2000);
		// The two snapshots lie at least two seconds apart; while the job runs, its duration is
		// the snapshot time minus the start, so it grows by the wait.
		ExecAgentPerformanceData data = cmd.getJobPerformanceSnapshot(jobId, false, false);
		long hits = passedHits.get();
		assertFalse(data.isNearEndOfTest());
		assertEquals(data.getTimeStamp() - data.getTestStartDate(), data.getTestDurationMillis());
		assertTrue(data.getTestDurationMillis() - first.getTestDurationMillis() >= 2000);
		// For example, 40 root hits over 4000 ms give 10 calls/s; the agent's average must then
		// lie within half of that, here between 5 and 15.
		float realRate = hits * 1000f / data.getTestDurationMillis();
		assertTrue(hits > 0 && Math.abs(data.getAverageWebTransactionRate() - realRate) <= realRate / 2, data.getAverageWebTransactionRate() + " URL calls/s, real " + realRate);
	}

	// --- after the others: it waits for the end of the job
	@Test
	@Order(Integer.MAX_VALUE - 1)
	void jobMonitorShowsChangingFiguresAndOffersTheResultAtTheEnd() throws Exception
	{
		// The outer window frames the monitor and the live statistic as iframes.
		String window = get("PopupDirectoryNavigatorDisplayLoadTestWeblet" + params + "&action=waitRemoteEnd&resizeWindow=up");
		assertTrue(window.contains("PopupDirectoryNavigatorDisplayLoadTestIframeWeblet?") && window.contains("PopupDirectoryNavigatorDisplayLoadTestLiveStatisticIframeWeblet?"), window);
		String first = get("PopupDirectoryNavigatorDisplayLoadTestIframeWeblet" + params + "&action=waitRemoteEnd");
		// While the job runs, the monitor shows the passed URL calls and offers to disable the
		// detailed statistic.
		assertTrue(first.contains("Total Passed URL Calls") && first.contains("Disable Detailed Statistic"), first);
		String next = first;
		// Progress values and elapsed clocks change on every request, so they are stripped before
		// comparing; the loop polls up to 50 times, 200 ms apart, until anything else changes.
		for (int i = 0; i < 50 && next.replaceAll("progress=[0-9.]*|[0-9:]+ elapsed", "").equals(first.replaceAll("progress=[0-9.]*|[0-9:]+ elapsed", "")); i++) {
			Thread.sleep(200);
			next = get("PopupDirectoryNavigatorDisplayLoadTestIframeWeblet" + params + "&action=waitRemoteEnd");
		}
		assertNotEquals(first.replaceAll("progress=[0-9.]*|[0-9:]+ elapsed", ""), next.replaceAll("progress=[0-9.]*|[0-9:]+ elapsed", ""));
		while (cmd.getJobStatus(jobId) != 1) Thread.sleep(200);
		String end = get("PopupDirectoryNavigatorDisplayLoadTestIframeWeblet" + params + "&action=waitRemoteEnd");
		assertTrue(end.contains("Job " + jobId + " Completed") && end.contains("Acquire Test Result"), end);
		// Once the job has completed, the live statistic is off for this agent and job.
		assertFalse(PopupDirectoryNavigatorDisplayLoadTestWeblet.isLiveStatisticEnabled(agentId, jobId));
	}

	@Test
	@Order(Integer.MAX_VALUE)
	void clusterJobOfFourUsersIsSplitStartedWatchedAndItsAggregatedResultAcquired() throws Exception
	{
		// Two more agents run as separate processes on free ports, plus a job controller on the
		// socket opened here.
		int[] ports = { ExecAgentsForTests.freePort(), ExecAgentsForTests.freePort() };
		Process[] agents = { ExecAgentsForTests.start(dir.resolve("a1").toFile(), ports[0]), ExecAgentsForTests.start(dir.resolve("a2").toFile(), ports[1]) };
		final ServerSocket controller = new ServerSocket(0);
		try {
			ExecAgentsForTests.startJobController(controller, dir.resolve("jobs").toFile());
			ExecAgentConnectDataList list = WebAdmin.getExecAgentConnectDataList();
			// Cluster 7 has two members of weight 1f; their agent ids 1 and 2 match the ids given
			// to the list entries below.
			ExecAgentClusterData cluster = new ExecAgentClusterData(7, "c");
			for (int i = 0; i < 2; i++) {
				// Each agent must answer before its entry is added to the list.
				ExecAgentsForTests.await(ports[i]);
				list.addDataItem(ExecAgentsForTests.item("member" + i, ports[i]), i + 1);
				cluster.addMember(new ExecAgentClusterDataMember(7, i + 1, 1f));
			}
			WebAdmin.setExecAgentConnectDataList(list);
			// The cluster list is written into dir, so the start screen can resolve execAgentId=7
			// as this cluster.
			ExecAgentClusterList.setConfigurationDirectory(dir.toString());
			ExecAgentClusterList clusters = new ExecAgentClusterList();
			clusters.addCluster(cluster);
			clusters.writeToTextFile();

			// "Send job" to the cluster defines it on the job controller and goes on to the split of its users
			ProxySnifferSettings.key = new Key("test") {
				public boolean isFormalValid() { return true; }
				public boolean isOnlyDemo() { return false; }
				public boolean neverExpires() { return true; }
			};
			Path src = dir.resolve("src");
			String send = get("PopupDirectoryNavigatorStartLoadTestWeblet?selectDirB64=" + Base64Encoder.encodeForCGI(src.toString()) + "&filePathB64=" + Base64Encoder.encodeForCGI(src.resolve("SampleLoadTest.class").toString())
					+ "&action=start&execAgentId=7&concurrentUsers=4&testDuration=4&loopsPerUser=0&requestTimeout=5&startupDelayPerUser=0&statisticSamplingInterval=15&sslOptions=all");
			// The link to the split screen carries the cluster job id, which all later pages use.
			Matcher m = Pattern.compile("(PopupClusterStartConfigUsersWeblet\\?jobId=([0-9]+)&concurrentUsers=4)\"").matcher(send);
			assertTrue(m.find(), send);
			int clusterJobId = Integer.parseInt(m.group(2));
			String split = get(m.group(1));
			// By default the four users are split evenly, two per member, because the weights are
			// equal.
			assertTrue(split.contains("NAME=\"users_1\" VALUE=\"2\"") && split.contains("NAME=\"users_2\" VALUE=\"2\""), split);
			// The split is overridden to three and one, which the acquired result shows later.
			String started = get("PopupClusterStartConfigUsersWeblet?action=start&jobId=" + clusterJobId + "&users_1=3&users_2=1");
			assertTrue(started.contains("PopupClusterStartFinalIframeWeblet?jobId=" + clusterJobId + "&autoRefresh=1"), started);

			String first = "";
			// Polls until both member names appear and a member cell shows "running" in the
			// running colour.
			for (int i = 0; i < 100 && !(first.contains("member0") && first.contains("member1") && first.contains("#64BDE6\"><SPAN CLASS=\"smallFormText\">&nbsp;running")); i++) {
				Thread.sleep(200);
				first = get("PopupClusterStartFinalIframeWeblet?jobId=" + clusterJobId + "&autoRefresh=1");
			}
			assertTrue(first.contains("Total Passed URL Calls") && first.contains("http-equiv=\"refresh\""), first);
			String next = first;
			for (int i = 0; i < 50 && next.replaceAll("progress=[0-9.]*|[0-9:]+ elapsed", "").equals(first.replaceAll("progress=[0-9.]*|[0-9:]+ elapsed", "")); i++) {
				Thread.sleep(200);
				next = get("PopupClusterStartFinalIframeWeblet?jobId=" + clusterJobId + "&autoRefresh=1");
			}
			assertNotEquals(first.replaceAll("progress=[0-9.]*|[0-9:]+ elapsed", ""), next.replaceAll("progress=[0-9.]*|[0-9:]+ elapsed", ""));
			// its live windows: the failures of both members, the curves of the cluster
			String errors = "";
			// Polls the error overview, without pausing, until the colour #EEA9A9 appears.
			for (int i = 0; i < 50 && !errors.contains("#EEA9A9"); i++) {
				errors = get("PopupClusterDirectoryNavigatorDisplayLiveErrorOverviewWeblet?clusterJobId=" + clusterJobId);
			}
			assertTrue(errors.contains("member0:") && errors.contains("member1:") && errors.contains("unexpected HTTP status code"), errors);
			String curves = get("PopupClusterDirectoryNavigatorDisplayLiveStatisticsCurvesWeblet?clusterJobId=" + clusterJobId);
			// The curves page and the monitor both embed the job controller's image weblet; its
			// path is fetched through the web admin's server.
			m = Pattern.compile("IMG SRC=\"/(syteto/jobcontroller/JobPerformanceDataImageWeblet[^\"]*)\"").matcher(curves);
			assertTrue(m.find() && next.contains("/syteto/jobcontroller/JobPerformanceDataImageWeblet?"), curves);
			// the cluster's users: a curve below the title and legend
			assertTrue(pixels("http://127.0.0.1:" + httpd.getServerPort() + "/" + m.group(1), ServerImageColor.blue(), 30) > 0, m.group(1));
			String end = next;
			// Polls up to 200 times, 200 ms apart, for the acquire button that appears once the
			// cluster job is done.
			for (int i = 0; i < 200 && !end.contains("Acquire Test Result"); i++) {
				Thread.sleep(200);
				end = get("PopupClusterStartFinalIframeWeblet?jobId=" + clusterJobId);
			}
			assertTrue(end.contains("Cluster Job Completed"), end);

			// the aggregated result lands in the program's folder: both parts with the users of the split, the rate of all calls
			String acquired = get("PopupClusterAcquireLoadTestWeblet?action=acquireFinalAggregate&jobId=" + clusterJobId + "&appendDiscreteExecAgentResults=1");
			m = Pattern.compile("Test result acquired:</B> ([^<]*\\.prxres)").matcher(acquired);
			assertTrue(m.find(), acquired);
			assertEquals(src.toString(), new java.io.File(m.group(1)).getParent());
			PerformanceData result = new PerformanceData();
			result.readObjectFromFile(m.group(1));
			PerformanceData[] parts = result.getClusterMemberPerformanceData();
			assertEquals(2, parts.length);
			// The member parts hold 3 users and 1 user, in either order.
			assertEquals(3, Math.max(parts[0].getParallelUsers(), parts[1].getParallelUsers()));
			assertEquals(1, Math.min(parts[0].getParallelUsers(), parts[1].getParallelUsers()));
			assertTrue(result.getTotalPassedUrlCalls() > 0);
			// The aggregate's rate must equal its passed calls times 1000 divided by its duration
			// in milliseconds.
			assertEquals(result.getTotalPassedUrlCalls() * 1000f / result.getTestDurationMillis(), result.getWebTransactionRate(), 1e-3);
		}
		finally {
			// This cleanup also runs on failure: the key and the cluster directory are reset, the
			// controller socket is closed and both agent processes are destroyed.
			ProxySnifferSettings.key = null;
			ExecAgentClusterList.setConfigurationDirectory(null);
			controller.close();
			agents[0].destroy();
			agents[1].destroy();
		}
	}

	@Test
	void liveStatisticShowsThePagesOfTheRunningJobAndChanges() throws Exception
	{
		String first = "";
		// Polls until the failure colour shows that the failing URL has been recorded.
		for (int i = 0; i < 50 && !first.contains("#EEA9A9"); i++) {
			Thread.sleep(200);
			first = get("PopupDirectoryNavigatorDisplayLoadTestLiveStatisticIframeWeblet" + params + "&autoRefresh=1");
		}
		// The statistic names page 1 and lists the GET calls to the local site.
		assertTrue(first.contains("Page #1: Home") && first.contains("GET http://127.0.0.1:"), first);
		String next = first;
		// Any change at all between two refreshes is enough.
		for (int i = 0; i < 50 && next.equals(first); i++) {
			Thread.sleep(200);
			next = get("PopupDirectoryNavigatorDisplayLoadTestLiveStatisticIframeWeblet" + params + "&autoRefresh=1");
		}
		assertNotEquals(first, next);
	}

	@Test
	void liveErrorListsTheSnapshotsOfTheFailedPageAndShowsOne() throws Exception
	{
		String sum = "";
		// Each round reads the current record count so that the range covers all records, opens
		// the error page's iframe, and repeats until the summary links to a record.
		for (int i = 0; i < 50 && !sum.contains("dataRecordIndex="); i++) {
			Thread.sleep(200);
			int end = cmd.getJobPerformanceDataRecords(jobId, false, false, false, false).length - 1;
			String page = get("PopupDirectoryNavigatorDisplayLiveErrorWeblet" + params + "&dataRecordIndexStart=0&dataRecordIndexEnd=" + end + "&selectedDataRecordIndex=-1");
			Matcher m = Pattern.compile("IFRAME SRC=\"/syteto/webadmininterface/([^\"]*)\"").matcher(page);
			assertTrue(m.find(), page);
			sum = get(m.group(1));
		}
		// The first record link opens the detail of the failed call, which shows the 404 and the
		// request header.
		Matcher m = Pattern.compile("HREF=\"/syteto/webadmininterface/([^\"]*)\"").matcher(sum);
		assertTrue(m.find(), sum);
		String detail = get(m.group(1));
		assertTrue(detail.contains("404") && detail.contains("HTTP Request Header"), detail);
	}

	@Test
	void veryShortTimeScaleEndsAtItsMaximum() throws Exception
	{
		GenericTimeDiagram d = new GenericTimeDiagram();
		final java.util.Vector<String> labels = new java.util.Vector<String>();
		// This image subclass records each text label instead of drawing it, so the labels can be
		// compared.
		ServerImage img = new ServerImage("t", d.getWidth(), d.getHeight(), ServerImageColor.white()) {
			public void draw5x7Text(String text, int x, int y) { labels.addElement(text); }
		};
		// Seven seconds round up to 10; the five labels divide that span into quarters of 2.5 s,
		// shown as the whole seconds 2, 5 and 7.
		assertEquals(10, d.drawXTimeScaleVerySmall(img, 7));
		assertEquals("[0:00:00, 0:00:02, 0:00:05, 0:00:07, 0:00:10, time]", labels.toString());
	}

	@Test
	void diagramScalesRoundUpToTheirRasters() throws Exception
	{
		GenericTimeDiagram d = new GenericTimeDiagram();
		ServerImage img = new ServerImage("t", d.getWidth(), d.getHeight(), ServerImageColor.white());
		// time: 1-1.5-2-3-4-5-6-8-10, the 1.5 step only above 15 seconds, at least 10 seconds
		assertEquals(10, d.drawXTimeScale(img, 5));
		assertEquals(20, d.drawXTimeScale(img, 12));
		assertEquals(30, d.drawXTimeScale(img, 22));
		assertEquals(150, d.drawXTimeScaleSmall(img, 102));
		assertEquals(4000, d.drawXTimeScaleVerySmall(img, 3601));
		// values: 1-2-5-10, also below 1
		assertEquals(50.0, d.drawYValueScale(img, "ms", 22), 1e-9);
		assertEquals(2000.0, d.drawYValueScale(img, "ms", 1090), 1e-9);
		assertEquals(0.5, d.drawXValueScale(img, "%", 0.3), 1e-9);
		// milliseconds: 1-2-4-6-8-10, at least 1; negative minutes: at least 5, none below zero
		assertEquals(40, d.drawXTimeScaleAbsMillis(img, 22, "ms"));
		assertEquals(1, d.drawXTimeScaleAbsMillis(img, 0, "ms"));
		assertEquals(5, d.drawXTimeScaleNegativeMinutes(img, 3));
		assertThrows(RuntimeException.class, () -> d.drawXTimeScaleNegativeMinutes(img, -1));
	}

	@Test
	void valuesArePlacedOnTheirScales() throws Exception
	{
		GenericTimeDiagram d = new GenericTimeDiagram();
		ServerImage img = new ServerImage("t", d.getWidth(), d.getHeight(), ServerImageColor.white());
		// The 22 rounds up to a 30 s width and the 180 to a 200 ms height before any value is
		// placed.
		d.drawXTimeScale(img, 22);		// 30 seconds wide
		d.drawYValueScale(img, "ms", 180);	// 200 ms high
		assertEquals(d.getLB(), d.transformX(0));
		// x is linear from the left border, so 15 of 30 seconds lands at half the plot width.
		assertEquals(d.getLB() + d.getW() / 2, d.transformX(15));
		assertEquals(d.getLB() + d.getW(), d.transformX(30));
		// y runs upward: 0 sits at the bottom edge TB+H, 200 at TB, and 150 a quarter of the
		// height below the top.
		assertEquals(d.getTB() + d.getH(), d.transformY(0));
		assertEquals(d.getTB(), d.transformY(200));
		assertEquals(d.getTB() + d.getH() / 4, d.transformY(150));
	}
}
