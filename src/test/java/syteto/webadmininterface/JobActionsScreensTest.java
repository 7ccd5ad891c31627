package syteto.webadmininterface;

import static org.junit.jupiter.api.Assertions.*;

import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URLEncoder;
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

import syteto.execagent.ExecAgentClusterData;
import syteto.execagent.ExecAgentClusterDataMember;
import syteto.execagent.ExecAgentConnectDataItem;
import syteto.execagent.ExecAgentConnectDataList;
import syteto.execagent.ExecAgentJob;
import syteto.execagent.ExecAgentNetCmd;
import syteto.femtowebserver.httpd.Httpd;
import syteto.femtowebserver.httpd.HttpdTest;
import syteto.generator.SamplePrograms;
import syteto.jobcontroller.ClusterJob;
import syteto.jobcontroller.ExecAgentJobStartStatus;
import syteto.jobcontroller.ExecAgentsForTests;
import syteto.jobcontroller.JobControllerNetCmd;
import syteto.utils.Base64Encoder;

/**
 * "Job Actions" of the live monitors: the overlay that the monitor's button opens in its page
 * carries the actions out on a running job of an exec agent and on a running cluster job.
 */
@Timeout(120)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class JobActionsScreensTest
{
	@TempDir
	static Path dir;
	static HttpServer site;
	static Httpd httpd;
	static Process[] agents = new Process[4];
	static ExecAgentConnectDataItem[] items = new ExecAgentConnectDataItem[4];
	static byte[] program;
	static String overlay;

	// --- a site, four exec agents (own monitoring ports each), the program, the web admin's web server
	@BeforeAll
	static void start() throws Exception
	{
		site = SamplePrograms.site();
		SamplePrograms.sample(dir.toFile(), "ActionsLoadTest", site.getAddress().getPort(), true);
		program = Files.readAllBytes(dir.resolve("ActionsLoadTest.class"));
		ExecAgentConnectDataList.setConfigurationDirectory(dir.toString());
		ExecAgentConnectDataList list = new ExecAgentConnectDataList();
		for (int i = 0; i < 4; i++) {
			int port = ExecAgentsForTests.freePort();
			agents[i] = ExecAgentsForTests.start(dir.resolve("a" + i).toFile(), port);
			items[i] = ExecAgentsForTests.item("agent" + i, port);
			list.addDataItem(items[i], i + 1);
		}
		WebAdmin.setExecAgentConnectDataList(list);
		for (int i = 0; i < 4; i++) ExecAgentsForTests.await(items[i].getAgentPort());
		httpd = new Httpd();
		httpd.setServerPort(0);
		httpd.start();
	}

	@AfterAll
	static void stop() throws Exception
	{
		ExecAgentConnectDataList.setConfigurationDirectory(null);
		httpd.shutdown();
		site.stop(0);
		for (int i = 0; i < 4; i++) agents[i].destroy();
	}

	static String get(String path, String form) throws Exception
	{
		HttpURLConnection c = HttpdTest.request("http://127.0.0.1:" + httpd.getServerPort() + "/syteto/webadmininterface/" + path, null, form);
		assertEquals(200, c.getResponseCode(), path);
		return HttpdTest.content(c);
	}

	/** the overlay's query as the page's function builds it from the figures of the monitor button's call */
	static String overlayQuery(String page, String monitor) throws Exception
	{
		Matcher call = Pattern.compile("onclick=\"javascript:parent\\.(\\w+)\\(([^)]*)\\)\"").matcher(monitor);
		assertTrue(call.find(), monitor);
		Matcher function = Pattern.compile("function " + call.group(1) + "\\(([^)]*)\\)[^`]*?OverlayJobActionsIframeWeblet' \\+ (.*) \\+ '\"").matcher(page);
		assertTrue(function.find(), page);
		String query = function.group(2);
		String[] names = function.group(1).split(", ");
		String[] values = call.group(2).replace("'", "").split(",");
		for (int i = 0; i < values.length && call.group(2).length() > 0; i++) query = query.replaceAll("\\+ " + names[i] + "( |$)", "+ " + values[i] + "$1");
		return query.replaceAll("'|\\s*\\+\\s*", "");
	}

	/** submits the overlay's form of the action (with the field set, if any); returns the answer shown */
	static String submit(String action, String field, String value) throws Exception
	{
		Matcher form = Pattern.compile("(?s)<FORM [^>]*>((?:(?!</FORM>).)*NAME=\"action\" VALUE=\"" + action + "\".*?)</FORM>").matcher(overlay);
		assertTrue(form.find(), overlay);
		StringBuilder data = new StringBuilder((field == null) ? "" : field + "=" + URLEncoder.encode(value, "UTF-8"));
		Matcher hidden = Pattern.compile("<INPUT TYPE=\"HIDDEN\" NAME=\"(\\w+)\" VALUE=\"([^\"]*)\">").matcher(form.group(1));
		while (hidden.find()) data.append("&" + hidden.group(1) + "=" + hidden.group(2));
		overlay = get("OverlayJobActionsIframeWeblet", data.toString());
		Matcher answer = Pattern.compile("<B>([^<]*)</B>").matcher(overlay);
		assertTrue(answer.find(), overlay);
		return answer.group(1);
	}

	/** the number of users that the monitor shows, once it has reached users (-1: no figures yet) */
	static int monitorUsers(String path, int users) throws Exception
	{
		int shown = -1;
		for (int i = 0; i < 250 && shown != users; i++) {
			Thread.sleep(200);
			Matcher m = Pattern.compile("Number of Users:&nbsp;(?:</SPAN>)?</TD>\\s*<TD[^>]*>(?:<SPAN[^>]*>)?([0-9]+)<").matcher(get(path, null));
			shown = m.find() ? Integer.parseInt(m.group(1)) : -1;
		}
		return shown;
	}

	/** starts a job of users on the agent and opens the "Job Actions" overlay of its monitor; returns the monitor's path */
	static String startJobAndOpenOverlay(int agent, int users) throws Exception
	{
		ExecAgentNetCmd cmd = new ExecAgentNetCmd(items[agent], null);
		int jobId = cmd.transmitJobRequest(new ExecAgentJob("ActionsLoadTest.class", "ActionsLoadTest", "-u " + users + " -d 60 -t 5", program, "agent" + agent, null));
		assertEquals(1, cmd.startJob(cmd.getExecAgentPublicKey(), jobId).getStartStatus());
		String params = "?filePathB64=" + Base64Encoder.encodeForCGI(dir.resolve("ActionsLoadTest.class").toString()) + "&execAgentId=" + items[agent].getId() + "&jobId=" + jobId + "&programParamsB64=";
		String page = get("PopupDirectoryNavigatorDisplayLoadTestWeblet" + params + "&action=waitRemoteEnd", null);
		String monitorPath = "PopupDirectoryNavigatorDisplayLoadTestIframeWeblet" + params + "&action=waitRemoteEnd";
		assertEquals(users, monitorUsers(monitorPath, users));
		overlay = get("OverlayJobActionsIframeWeblet" + overlayQuery(page, get(monitorPath, null)), null);
		assertTrue(overlay.contains(users + " users, planned test duration 0:01:00"), overlay);
		return monitorPath;
	}

	// --- a running 2-user job: "Job Actions" of its monitor adds one user
	@Test
	@Order(1)
	void jobActionsOfTheMonitorAddOneUser() throws Exception
	{
		String monitorPath = startJobAndOpenOverlay(0, 2);
		assertEquals("The exec agent let 1 of 1 more users run", submit("changeUsers", "users", "3"));
		assertEquals(3, monitorUsers(monitorPath, 3));
	}

	// --- a running 3-user job raised to 8 users without ticket: the agent lets 5 run, the page shows its answer; abort ends the job
	@Test
	@Order(2)
	void moreUsersThanTheAgentAllowsAreRefused() throws Exception
	{
		startJobAndOpenOverlay(3, 3);
		assertEquals("The exec agent let 2 of 5 more users run", submit("changeUsers", "users", "8"));
		assertTrue(overlay.contains("5 users, planned"), overlay);
		assertEquals("The exec agent aborted the job", submit("abort", null, null));
	}

	// --- a cluster job of 2 users over two agents: "Cluster Job Actions" adds 2 users, one on each agent
	@Test
	@Order(3)
	void clusterJobActionsReachBothAgents() throws Exception
	{
		final ServerSocket controller = new ServerSocket(0);
		int clusterJobId = -1;
		try {
			ExecAgentsForTests.startJobController(controller, dir.resolve("jobs").toFile());
			ExecAgentClusterData cluster = new ExecAgentClusterData(9, "c");
			for (int i = 1; i < 3; i++) cluster.addMember(new ExecAgentClusterDataMember(9, items[i].getId(), 1f));
			JobControllerNetCmd jobController = new JobControllerNetCmd();
			clusterJobId = jobController.transmitJobRequest(new ClusterJob(dir.resolve("ActionsLoadTest.class").toString(), "ActionsLoadTest", "-u 2 -d 60 -t 5", program, "c", null), cluster, WebAdmin.getExecAgentConnectDataList());
			// the web admin's cache of a job of the same id from another job controller of this JVM
			WebAdminHashtable.removeAttributeStartsWith(clusterJobId + ":");
			String page = get("PopupClusterStartConfigUsersWeblet?action=start&jobId=" + clusterJobId, null);
			String monitorPath = "PopupClusterStartFinalIframeWeblet?jobId=" + clusterJobId + "&autoRefresh=1";
			assertEquals(2, monitorUsers(monitorPath, 2));
			overlay = get("OverlayJobActionsIframeWeblet" + overlayQuery(page, get(monitorPath, null)), null);

			assertEquals("The job controller let 2 of 2 more users run", submit("changeUsers", "users", "4"));
			assertEquals(4, monitorUsers(monitorPath, 4));
			ExecAgentJobStartStatus[] members = jobController.getExecAgentJobsStartStatus(clusterJobId);
			for (int i = 0; i < 2; i++) {
				ExecAgentNetCmd member = new ExecAgentNetCmd(WebAdmin.getExecAgentConnectDataList().getDataItem(members[i].getExecAgentId()), null);
				assertEquals(2, member.getJobPerformanceSnapshot(members[i].getExecAgentJobId(), true, false).getActiveThreads());
			}
			assertEquals("The job controller aborted the job", submit("abort", null, null));
		}
		finally {
			WebAdminHashtable.removeAttributeStartsWith(clusterJobId + ":");
			controller.close();
		}
	}
}
