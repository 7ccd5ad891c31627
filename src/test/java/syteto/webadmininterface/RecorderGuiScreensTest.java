/*
 * Drives the web admin's weblets over HTTP against a live recorder started for the tests, then
 * checks what the recorder stored or what HTML, CSV or JSON came back. start() gets the recorder
 * and a small local HTTP server from RecorderForTests, points WebAdmin at the recorder's admin
 * port, and starts an Httpd on a free port. call() sends form parameters to one weblet and
 * requires status 200. The tests share one recorder, the static WebAdminHashtable and the
 * displayed session, so most of them install fresh var handlers, clear the record or put a new
 * DisplayListCache into the session before relying on that state. The helpers build
 * ProxyDataRecords whose request is sent at 1000 ms and answered at 1500 ms.
 */
package syteto.webadmininterface;

import static org.junit.jupiter.api.Assertions.*;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

import syteto.femtowebserver.httpd.Httpd;
import syteto.femtowebserver.httpd.HttpdTest;
import syteto.keymanager.common.Key;
import syteto.proxysniffer.HttpResponse;
import syteto.proxysniffer.ProxyAdminNetCmd;
import syteto.proxysniffer.RecorderForTests;
import syteto.proxysniffer.ProxyDataRecord;
import syteto.proxysniffer.ProxySnifferSettings;
import syteto.utils.Base64Encoder;

/**
 * The GUI screens over the current recording, served by the web admin's web server in front of
 * the recorder's admin port (behind the licence check).
 */
class RecorderGuiScreensTest
{
	/**
	 * Static, so one directory serves the whole class; it holds the recorder's runtime files and
	 * the protobuf descriptor written by one of the tests.
	 */
	@TempDir
	static java.io.File runtimeDir;

	/**
	 * Local target server from RecorderForTests; the tests rely on /moved answering 302 with a
	 * Location of /target and the body "page /moved", and contexts added by a test stay for the
	 * rest of the class.
	 */
	static HttpServer webServer;
	/**
	 * Admin command handle of the recorder, used to read back what the weblets stored and to set
	 * handlers or records directly.
	 */
	static ProxyAdminNetCmd cmd;
	static Httpd httpd;
	/**
	 * Prefix of every weblet URL, built after start so it carries the port the server actually
	 * bound.
	 */
	static String base;

	@BeforeAll
	static void start() throws Exception
	{
		// The recorder starts first because its admin port must be known before WebAdmin.adminPort
		// is set for the weblets.
		cmd = RecorderForTests.start(runtimeDir);
		webServer = RecorderForTests.webServer;
		// WebAdmin.adminPort is static, so every weblet served by httpd talks to this recorder
		// until stop() puts the default back.
		WebAdmin.adminPort = RecorderForTests.getAdminPort();
		httpd = new Httpd();
		// Port 0 lets the system pick a free port, which getServerPort() reports once the server
		// is started.
		httpd.setServerPort(0);
		// Request logging is switched off for the run and restored to System.out in stop().
		Httpd.setLogStream(null);
		httpd.start();
		base = "http://127.0.0.1:" + httpd.getServerPort() + "/syteto/webadmininterface/";
	}

	@AfterAll
	static void stop()
	{
		httpd.shutdown();
		Httpd.setLogStream(System.out);
		// Restores the static default so later test classes that use WebAdmin do not reach a
		// recorder that is already shut down.
		WebAdmin.adminPort = 7998;
		RecorderForTests.stop();
	}

	/**
	 * Sends body as the weblet's form parameters and returns the page content; the weblet name is
	 * the assertion message, so a failing status shows which screen failed.
	 */
	static String call(String weblet, String body) throws Exception
	{
		HttpURLConnection c = HttpdTest.request(base + weblet, null, body);
		assertEquals(200, c.getResponseCode(), weblet);
		return HttpdTest.content(c);
	}

	@Test
	@Timeout(20)
	void personalSettingsAreStoredInTheRecorderAndValidated() throws Exception
	{
		// The host arrives as " proxy.local " (each + decodes to a blank) and is stored trimmed;
		// the HTTPS port 70000 is above 65535, so that port alone becomes -1 while the other
		// values are kept.
		call("PopupPersonalSettingsWeblet", "action=modifyNextProxy&nextProxyIsActive=1&nextProxyHttpHost=+proxy.local+&nextProxyHttpPort=3128&nextProxyHttpsPort=70000&noNextProxy=127.0.0.1");
		assertTrue(cmd.getProxyRecorderSettings().getNextProxyConfig().isActive());
		assertEquals("proxy.local", cmd.getProxyRecorderSettings().getNextProxyConfig().getHttpHost());
		assertEquals(3128, cmd.getProxyRecorderSettings().getNextProxyConfig().getHttpPort());
		assertEquals(-1, cmd.getProxyRecorderSettings().getNextProxyConfig().getHttpsPort());		// out of range

		// Only active state, domain and user name are read back; the password is sent but not
		// checked here.
		call("PopupPersonalSettingsWeblet", "action=setNtlmAuth&ntlmIsActive=1&ntlmProtocol=2&ntlmDomain=DOM&ntlmUsername=joe&ntlmPassword=pw");
		assertTrue(cmd.getNtlmAuthentication().isActive());
		assertEquals("DOM", cmd.getNtlmAuthentication().getDomain());
		assertEquals("joe", cmd.getNtlmAuthentication().getUsername());

		// 12AB3G holds a G, which is not a hex digit, so both the page script and the cookie fall
		// back to FFFFFF; an empty grouping separator is also accepted.
		HttpURLConnection c = HttpdTest.request(base + "PopupPersonalSettingsWeblet", null, "action=modify&bgColor=12AB3G&timeZone=UTC&defaultNumberGroupingSeparator=");
		assertTrue(HttpdTest.content(c).contains("document.bgColor = \"#FFFFFF\""));			// not hex: white
		assertTrue(c.getHeaderField("Set-Cookie").startsWith("prxBgColor=FFFFFF"));
		// A valid color written in lowercase is stored in the cookie in uppercase.
		c = HttpdTest.request(base + "PopupPersonalSettingsWeblet", null, "action=modify&bgColor=c0c0c0&timeZone=UTC");
		assertTrue(c.getHeaderField("Set-Cookie").startsWith("prxBgColor=C0C0C0"));
	}

	@Test
	@Timeout(30)
	void testUrlShowsTheResponseFollowsTheRedirectAndAppendsTheCall() throws Exception
	{
		// Clearing first makes the record count after appending exactly two: the page break and
		// the tested call.
		cmd.clearRecord();
		// The testUrl action keeps its state as PopupWebToolsTestUrlData in WebAdminHashtable; the
		// test holds that object to see its URL change once the redirect is followed.
		call("PopupWebToolsWeblet", "action=testUrl&httpMethod=GET&httpURL=http://127.0.0.1:" + webServer.getAddress().getPort() + "/moved");
		PopupWebToolsTestUrlData data = (PopupWebToolsTestUrlData) WebAdminHashtable.getAttribute("PopupWebToolsTestUrlData");
		// The request is shown at once, but the response comes in asynchronously, so the page is
		// refreshed every 100 ms until the response header part appears; the timeout bounds this
		// loop.
		String page = call("PopupWebToolsTestUrlWeblet", null);
		assertTrue(page.contains("GET /moved HTTP/1.1"));
		while (!page.contains("HTTP Response Header")) {
			Thread.sleep(100);
			page = call("PopupWebToolsTestUrlWeblet?action=refresh&refreshCount=1", null);
		}
		assertTrue(page.contains("302"));
		// The Location of the 302 is offered as a link that reuses the cookie handler of the
		// tested call.
		assertTrue(page.contains("?reuseCookieHandler=1\">/target</A>"));
		assertTrue(data.httpURL.endsWith("/target"));

		// Appends the tested call with a page break before it, so item 0 is the break carrying the
		// comment and item 1 is the /moved call with its 302 and body, not the /target the link
		// leads to.
		call("PopupWebToolsTestUrlWeblet", "action=appendUrlToSession&addPageBreak=1&pageBreakComment=tested");
		Vector records = cmd.getRecordVector();
		assertEquals(2, records.size());
		assertEquals("tested", ((ProxyDataRecord) records.elementAt(0)).getHttpPageBreak().getCommentOrBlank());
		ProxyDataRecord call = (ProxyDataRecord) records.elementAt(1);
		assertEquals(302, call.getHttpResponse().getStatus());
		assertEquals("page /moved", call.getHttpResponse().getContentString());
	}

	/** the test page until its response is shown */
	private static String testUrlResult(String first) throws Exception
	{
		String page = call(first, null);
		while (!page.contains("HTTP Response Header")) {
			Thread.sleep(100);
			page = call("PopupWebToolsTestUrlWeblet?action=refresh&refreshCount=1", null);
		}
		return page;
	}

	@Test
	@Timeout(30)
	void aRelativeRedirectIsFollowedInTheDirectoryOfTheTestedUrl() throws Exception
	{
		// Answers 302 with the relative Location next.html and no body (length -1), for any path
		// under /dir/.
		webServer.createContext("/dir/", exchange -> {
			exchange.getResponseHeaders().add("Location", "next.html");
			exchange.sendResponseHeaders(302, -1);
			exchange.close();
		});
		String site = "http://127.0.0.1:" + webServer.getAddress().getPort();
		// The URL is encoded so that ?x=1 stays part of httpURL; trace: next.html resolved against
		// /dir/moved?x=1 gives /dir/next.html, and the query of the tested URL is dropped.
		call("PopupWebToolsWeblet", "action=testUrl&httpMethod=GET&httpURL=" + java.net.URLEncoder.encode(site + "/dir/moved?x=1", "UTF-8"));
		PopupWebToolsTestUrlData data = (PopupWebToolsTestUrlData) WebAdminHashtable.getAttribute("PopupWebToolsTestUrlData");
		testUrlResult("PopupWebToolsTestUrlWeblet");
		assertEquals(site + "/dir/next.html", data.httpURL);
	}

	@Test
	@Timeout(30)
	void theGetThatFollowsARedirectedPostIsAppendedWithoutThePostBody() throws Exception
	{
		cmd.clearRecord();
		// The POST of a=1 first gets the 302; the second page, loaded with reuseCookieHandler=1,
		// shows the follow-up GET /target, and that GET is the call that is appended.
		call("PopupWebToolsWeblet", "action=testUrl&httpMethod=POST&httpPostData=a%3D1&httpURL=http://127.0.0.1:" + webServer.getAddress().getPort() + "/moved");
		testUrlResult("PopupWebToolsTestUrlWeblet");
		assertTrue(testUrlResult("PopupWebToolsTestUrlWeblet?reuseCookieHandler=1").contains("GET /target HTTP/1.1"));
		call("PopupWebToolsTestUrlWeblet", "action=appendUrlToSession");
		ProxyDataRecord record = (ProxyDataRecord) cmd.getRecordVector().lastElement();
		assertEquals("GET", record.getHttpRequest().getHttpMethod());
		byte[] content = record.getHttpRequest().getContent();
		// Either no content or empty content is accepted, as long as the POST body is not carried
		// over.
		assertTrue(content == null || content.length == 0);
	}

	/** shows a recorded call as item 5 of the session displayed in the GUI: sent at 1000 ms, answered at 1500 ms */
	static void display(String url, String responseContent) throws Exception
	{
		Vector header = new Vector();
		header.addElement("HTTP/1.1 200 OK");
		header.addElement("Content-Type: text/html");
		// Sent at 1000 ms and answered at 1500 ms, which the CSV export shows as 0,500 seconds.
		HttpResponse response = new HttpResponse(header, responseContent.getBytes(), 1, 1, 1, 1500);
		syteto.proxysniffer.HttpRequest request = new syteto.proxysniffer.HttpRequest(url, new Vector(java.util.List.of("GET /p HTTP/1.1")), null, 1000, 1, 1);
		ProxyDataRecord record = new ProxyDataRecord(-1, request);
		record.setHttpResponse(response);
		DisplayListCache cache = new DisplayListCache();
		cache.add(record, 5, 0);
		cache.putToSession(null);
	}

	@Test
	@Timeout(20)
	void wizardFindsTheTokenNumberOfEachPlaceOfTheValue() throws Exception
	{
		display("http://127.0.0.1/p", "<a href=\"x?id=X1&n=2\">\r\n\r\n  c X1 X1,d\r\nX1X\r\n");
		WebAdminHashtable.putString("wizardValue", "X1");

		// The wizard takes the value to search for from WebAdminHashtable, under the id passed in
		// varExtractorWizardRecordedValueId.
		String page = call("PopupVarExtractorTextLinePatternWizard?displayIndex=5&varExtractorWizardRecordedValueId=wizardValue&varExtractorAlgorithm=21", null);
		assertTrue(page.contains("Line 1: Token No. 3"));			// <a href="x?id X1 n=2"> split at = and &
		assertTrue(page.contains("Line 2: Token No. 2"));				// empty lines are not counted; c X1 X1,d split at blanks
		assertTrue(page.contains("Line 2: Token No. 3"));				// the 2nd X1 (delimiters blank and comma)
		assertFalse(page.contains("Line 3"));							// X1X: X1 is no token
		// The displayed session has no item 9, so the wizard reports that the data has changed
		// instead of searching.
		assertTrue(call("PopupVarExtractorTextLinePatternWizard?displayIndex=9&varExtractorWizardRecordedValueId=wizardValue", null).contains("has changed"));
	}

	@Test
	@Timeout(20)
	void varHandlerStoresVarsInTheRecorderAndRefusesWhatALoadTestCannotDo() throws Exception
	{
		// Fresh handlers so that vars created by other tests cannot collide with the names used
		// here.
		cmd.setVarHandler(new syteto.proxysniffer.ProxySnifferVarHandler());
		cmd.setVarSourceHandler(new syteto.proxysniffer.ProxySnifferVarSourceHandler());
		// Opening the screen for an item with no var yet must give the normal page, not an input
		// error.
		String first = call("DataRecordVarHandlerIframeWeblet?displayIndex=5", null);		// opened with no var yet: no error
		assertTrue(first.contains("Stand Alone Var") && !first.contains("Input Error"), first);
		// Creates vText with scope 2 and initial value type 1, which takes the text abc; the
		// answer is the overview again.
		String page = call("DataRecordVarHandlerIframeWeblet", "action=doCreateNewVar&displayIndex=5&javaVarName=vText&varScope=2&initialValueType=1&initialValueText=abc");
		assertTrue(page.contains("<B>vText</B>"));					// back in the overview
		assertEquals(2, cmd.getVarHandler().getVar("vText").getScope());
		assertEquals("abc", cmd.getVarHandler().getVar("vText").getInitialValueText());

		// Three refused creations follow: scope 3 with initial value type 2 is not supported, a
		// random range from 9 down to 1 is invalid, and class is a Java reserved keyword; none of
		// them is stored.
		assertTrue(call("DataRecordVarHandlerIframeWeblet", "action=doCreateNewVar&javaVarName=vUsers&varScope=3&initialValueType=2").contains("not supported for"));
		assertTrue(call("DataRecordVarHandlerIframeWeblet", "action=doCreateNewVar&javaVarName=vRandom&varScope=1&initialValueType=9&randomNumberStartRange=9&randomNumberEndRange=1").contains("invalid initial value"));
		assertTrue(call("DataRecordVarHandlerIframeWeblet", "action=doCreateNewVar&javaVarName=class&varScope=1&initialValueType=0").contains("is a reserved keyword"));
		assertNull(cmd.getVarHandler().getVar("vUsers"));
		assertNull(cmd.getVarHandler().getVar("vRandom"));
		assertNull(cmd.getVarHandler().getVar("class"));

		// A user input field creates a var whose first extractor records the default value, and it
		// adds a var source that getVarSources(3) then lists.
		call("DataRecordVarHandlerIframeWeblet", "action=addUserInputField&javaVarName=vLogin&varLabelText=Login&defaultValue=joe");
		assertEquals("joe", cmd.getVarHandler().getVar("vLogin").getVarExtractors()[0].getRecordedValue());
		assertEquals(1, cmd.getVarSourceHandler().getVarSources(3).length);
		call("DataRecordVarHandlerIframeWeblet", "action=modifyExtractVarErrorHandling&javaVarName=vLogin&extractVarErrorHandlingAction=2&extractVarErrorHandlingFailoverText=none");
		assertEquals(2, cmd.getVarHandler().getVar("vLogin").getExtractVarErrorHandlingAction());

		// deleteAll=1 confirms the deletion, after which the handler holds no vars.
		call("DataRecordVarHandlerIframeWeblet", "action=doDeleteAllVars&deleteAll=1");
		assertEquals(0, cmd.getVarHandler().getVarCount());
	}

	/** a recorded call as item displayIndex of the displayed session */
	static ProxyDataRecord record(DisplayListCache cache, int displayIndex, String method, String file, String content, String responseContent) throws Exception
	{
		Vector header = new Vector(java.util.List.of(method + " " + file + " HTTP/1.1", "Host: 127.0.0.1:8080"));
		if (content != null)
			header.addElement("Content-Type: application/x-www-form-urlencoded");
		ProxyDataRecord record = new ProxyDataRecord(1, new syteto.proxysniffer.HttpRequest("http://127.0.0.1:8080" + file, header, (content == null) ? null : content.getBytes(), 1000, 1, 1));
		record.setHttpResponse(new HttpResponse(new Vector(java.util.List.of("HTTP/1.1 200 OK", "Content-Type: text/html")), responseContent.getBytes(), 1, 1, 1, 1500));
		cache.add(record, displayIndex, displayIndex);
		return record;
	}

	@Test
	@Timeout(30)
	void textLineTokenPageExtractsTheHiddenTokenAndAssignsItToThePostOfTheGeneratedProgram() throws Exception
	{
		cmd.setVarHandler(new syteto.proxysniffer.ProxySnifferVarHandler());
		cmd.setVarSourceHandler(new syteto.proxysniffer.ProxySnifferVarSourceHandler());
		DisplayListCache cache = new DisplayListCache();
		// Item 5 holds the token 4711 in a hidden field, and item 6 sends it back both in the
		// query as t and in the form body as token.
		record(cache, 5, "GET", "/form", null, "<form method=post action=/post>\r\n  <input type=hidden name=\"token\" value=\"4711\">\r\n</form>");
		record(cache, 6, "POST", "/post?t=4711", "user=a&token=4711", "ok");
		cache.putToSession(null);

		// The delimiter is a double quote (%22), so the hidden line splits into "  <input
		// type=hidden name=", "token", " value=", "4711" and ">", and token 4 is 4711; line offset
		// 0 keeps the same line.
		String form = "DataRecordVarHandlerTextLineTokenWeblet?displayIndex=5&javaVarName=vToken&searchPatternPosition=2&lineOffset=0&delimiterChars=%22&tokenNumber=4&assignToAll=1&searchPattern=";
		// The pattern "nothing" is on no line, so extraction fails and no var is stored.
		String page = call(form + "nothing&action=doExtractVar", null);
		assertTrue(page.contains("[extraction failed - revise input data]"));
		assertNull(cmd.getVarHandler().getVar("vToken"));
		assertTrue(call(form + "hidden&action=test", null).contains("<B>Extracted Value:</B> <FONT COLOR=\"BLUE\">4711</FONT>"));
		// Both places item 6 sends 4711, the query t and the body token, get the var assigned.
		assertTrue(call(form + "hidden&action=doExtractVar", null).contains("assigned to 2 request parameters"));
		// An inline script is defined on item 5; its exec scope 3 appears as EXEC_SCOPE_USER_START
		// in the generated program.
		call("OverlayDefineInlineScriptIframeWeblet", "action=doDefineInlineScript&displayIndex=5&inlineScriptTitle=Hello&execScope=3&inlineScriptCode=PRINT+%22hello%22");

		java.io.StringWriter java = new java.io.StringWriter();
		// Generates the load test source from the displayed cache and the recorder's var and var
		// source handlers; the assertions check the extractor's constructor with its escaped quote
		// delimiter, both assignments and the script.
		new syteto.generator.CreateLoadtestProgram(null, syteto.generator.CreateLoadtestProgram.CONTENT_TEST_HEURISTIC, "Shop.java").write(cache, null, cmd.getVarSourceHandler(), cmd.getVarHandler(), new syteto.proxysniffer.ProxySnifferTransactionHandler(), null, new java.io.PrintWriter(java));
		assertTrue(java.toString().contains("new TextLineTokenExtractorItem(TextLineTokenExtractorItem.SEARCH_PATTERN_ANYWHERE, \"hidden\", 0, \"\\\"\", 4);"), java.toString());
		assertTrue(java.toString().contains("\"&token=\" + vToken;"));
		assertTrue(java.toString().contains("\"?t=\" + vToken"));
		assertTrue(java.toString().contains("\"PRINT \\\"hello\\\"\""));
		assertTrue(java.toString().contains("EXEC_SCOPE_USER_START"));
	}

	@Test
	@Timeout(20)
	void protobufExtractorIsAssignedToTheLaterRequestsThatSendItsValueIfAsked() throws Exception
	{
		java.io.File desc = new java.io.File(runtimeDir, "login.desc");
		// Writes a descriptor set holding one empty login.proto and registers it as local resource
		// 1, which the extractor refers to through protobufDescFileLocalResourceId=1.
		java.nio.file.Files.write(desc.toPath(), com.google.protobuf.DescriptorProtos.FileDescriptorSet.newBuilder().addFile(com.google.protobuf.DescriptorProtos.FileDescriptorProto.newBuilder().setName("login.proto")).build().toByteArray());
		cmd.setExternalResources(syteto.utils.LoadtestExternalResources.readFromXml(("<LoadtestExternalResources><LocalResource id=\"1\" type=\"2\" filePath=\""
				+ desc.getPath() + "\" addToXbootclasspath=\"false\"/></LoadtestExternalResources>").getBytes(StandardCharsets.UTF_8)));
		cmd.setVarHandler(new syteto.proxysniffer.ProxySnifferVarHandler());
		cmd.setVarSourceHandler(new syteto.proxysniffer.ProxySnifferVarSourceHandler());
		DisplayListCache cache = new DisplayListCache();
		record(cache, 5, "GET", "/login", null, "binary");
		record(cache, 6, "POST", "/post", "token=4711", "ok");
		cache.putToSession(null);

		// Type 28 is the protobuf extractor; the recorded value 4711 is sent Base64 encoded, and
		// assignToAllPattern=1 assigns the var to the later request that sends that value, which
		// is only item 6.
		call("DataRecordVarHandlerIframeWeblet", "action=doExtractVar&varExtractorType=28&displayIndex=5&javaVarName=vToken&protobufDescFileLocalResourceId=1&messageTypeName=Login"
				+ "&delimitedMessageIndex=-1&protobufKey=token&javaType=INT&recordedValueB64=" + Base64Encoder.encodeForCGI("4711") + "&assignToAllPattern=1");
		assertEquals(1, cmd.getVarHandler().getVar("vToken").getVarAssigners().length);
	}

	@Test
	@Timeout(20)
	void wizardResultTakesTheTextLinePatternAsExtractor() throws Exception
	{
		cmd.setVarHandler(new syteto.proxysniffer.ProxySnifferVarHandler());
		DisplayListCache cache = new DisplayListCache();
		record(cache, 5, "GET", "/form", null, "<form>\r\n<input name=\"token\"\r\n  value=\"4711\">\r\n</form>");
		record(cache, 6, "POST", "/post", "token=4711", "ok");
		cache.putToSession(null);
		WebAdminHashtable.putString("wizardValue", "4711");
		// A prepared search result is stored under the id the iframe reads, so the unique pattern
		// screen starts as if the wizard had searched already.
		Vector results = new Vector(java.util.List.of(new TextLinePatternWizardSearchResult("4711", 3, 9, "\"", 2)));
		WebAdminHashtable.setAttribute("varExtractorWizardSearchResultVectorId_1", results);

		String frame = call("PopupVarExtractorTextLineUniquePatternIframe?displayIndex=5&varExtractorWizardRecordedValueId=wizardValue&targetLine=3&varExtractorWizardSearchResultVectorId=varExtractorWizardSearchResultVectorId_1", null);
		// Captures the id of the unique token map and the token's index from the callback link of
		// the token "name=", so the result screen can be called with them.
		Matcher m = Pattern.compile("IframeSelectCallback\\('varExtractorWizardSearchResultVectorId_1','0','(\\w+)','(\\d+)','1'\\)\">name=</A>").matcher(frame);
		assertTrue(m.find(), frame);											// the line above, line offset 1
		String result = "PopupVarExtractorTextLinePatternWizardResultIframe?displayIndex=5&varExtractorWizardRecordedValueId=wizardValue&javaVarName=vToken&assignToAll=-1&assignToAllPattern=1"
				+ "&varExtractorWizardSearchResultVectorId=varExtractorWizardSearchResultVectorId_1&selectedSearchIndex=0&varExtractorWizardUniqueTextTokenHashMapId=" + m.group(1) + "&uniqueTextTokenIndex=" + m.group(2);
		assertTrue(call(result + "&lineOffset=2", null).contains("[extraction failed - revise input data]"));
		String page = call(result + "&lineOffset=1", null);
		assertTrue(page.contains("<B>Extracted Value:</B> <FONT COLOR=\"BLUE\">4711</FONT><BR>"));
		// With assignToAll=-1 the screen decides itself and preselects assigning, because item 6
		// sends 4711.
		assertTrue(page.contains("NAME=\"assignToAll\" VALUE=\"1\" CHECKED"));
		// Posts the same parameters as form content, with assigning switched on and the
		// doExtractVar action that stores the var.
		call("PopupVarExtractorTextLinePatternWizardResultIframe", result.substring(result.indexOf('?') + 1).replace("assignToAll=-1", "assignToAll=1") + "&lineOffset=1&action=doExtractVar");
		syteto.proxysniffer.ProxySnifferVar var = cmd.getVarHandler().getVar("vToken");
		assertEquals("name=", ((syteto.proxysniffer.ProxySnifferVarExtractorTextLinePattern) var.getVarExtractors()[0]).getSearchPattern());
		assertEquals(1, var.getVarAssigners().length);
	}

	@Test
	@Timeout(20)
	void searchFindsTheTextWithItsPositions() throws Exception
	{
		display("http://127.0.0.1/p", "line one\r\nfind Me here and me");
		String page = call("PopupSearchRecordedDataWeblet", "action=search&searchText=me&searchResponseContent=1");
		assertTrue(page.contains("Line 2"));
		assertTrue(page.contains("Position 6"));						// ignoring case
		assertTrue(page.contains("Position 18"));
		page = call("PopupSearchRecordedDataWeblet", "action=search&searchText=me&searchResponseContent=1&matchCase=1");
		assertFalse(page.contains("Position 6"));
		assertTrue(page.contains("Position 18"));
		// Only the request header is searched, and "GET /p HTTP/1.1" holds no "me", so no position
		// is listed.
		assertFalse(call("PopupSearchRecordedDataWeblet", "action=search&searchText=me&searchRequestHeader=1").contains("Position"));
	}

	@Test
	@Timeout(20)
	void mainViewListsThePagesAndUrlsOfTheRecording() throws Exception
	{
		// The recording gets a page break followed by one call that answered 404.
		cmd.clearRecord();
		cmd.insertPageBreak("Start Page", 3000, null, 0);
		Vector header = new Vector(java.util.List.of("HTTP/1.1 404 Not Found", "Content-Type: text/html"));
		ProxyDataRecord record = new ProxyDataRecord(-1, new syteto.proxysniffer.HttpRequest("http://127.0.0.1/shop/item", new Vector(java.util.List.of("GET /shop/item HTTP/1.1")), null, 1000, 1, 1));
		record.setHttpResponse(new HttpResponse(header, "gone".getBytes(), 1, 1, 1, 1500));
		cmd.appendProxyDataRecord(record);
		String page = call("MainRecorderIframeWeblet?viewMode=recorder", null);
		assertTrue(page.contains("Page #1: Start Page"));
		assertTrue(page.contains("/shop/item"));
		assertTrue(page.contains("BGCOLOR=#EEA9A9"));				// the failed call
		assertTrue(call("MainRecorderIframeWeblet?viewMode=compiler", null).contains("/shop/item"));
		// The static start page links to the recorder view of this iframe.
		assertTrue(HttpdTest.content(HttpdTest.request("http://127.0.0.1:" + httpd.getServerPort() + "/syteto/webadmininterface/htdocs/index.html", null, null)).contains("MainRecorderIframeWeblet?viewMode=recorder"));
	}

	@Test
	@Timeout(20)
	void exportGivesCsvWithItsQuotingAndDecimalPointAnHtmlTableAndHar() throws Exception
	{
		// The URL holds quotes and a comma, so the CSV must quote the field and double the quotes
		// in it.
		display("http://127.0.0.1/p?a=\"1\",2", "page");
		// exportType 2 gives CSV; 44 is the character code of the comma, used here both as field
		// separator and as decimal point, so the time 0,500 is quoted as well.
		String page = call("ExportRecordDataWeblet", "action=export&exportType=2&exportUrlColumnDescriptions=1&exportUrlPath=1&exportUrlResponseTime=1"
				+ "&exportOptionFieldSeperator=44&exportOptionDecimalPointChar=44&exportOptionTarget=1&exportOptionFilename=rec");
		String b64 = Base64Encoder.encodeForCGI("rec");
		// The page links to the download, naming the file by its Base64 encoded name.
		assertTrue(page.contains("/syteto/webadmininterface/ExportDataFileDisplayWeblet?filenameB64=" + b64 + "&exportTarget=1"));
		HttpURLConnection c = HttpdTest.request(base + "ExportDataFileDisplayWeblet?filenameB64=" + b64 + "&exportTarget=1", null, null);
		assertEquals("attachment; filename=\"rec.csv\"", c.getHeaderField("Content-Disposition"));
		assertEquals("URL Path,URL Response Time (Seconds)\r\n\"http://127.0.0.1/p?a=\"\"1\"\",2\",\"0,500\"\r\n", HttpdTest.content(c));
		// Export target 5 shows the same data as an HTML table, with quotes written as &quot;.
		String html = call("ExportDataFileDisplayWeblet?filenameB64=" + b64 + "&exportTarget=5&windowTitleB64=" + Base64Encoder.encodeForCGI("Export"), null);
		assertTrue(html.contains(">URL Path</TD>"));
		assertTrue(html.contains(">http://127.0.0.1/p?a=&quot;1&quot;,2</TD>"));
		// An export file that was never written answers 404.
		assertEquals(404, HttpdTest.request(base + "ExportDataFileDisplayWeblet?filenameB64=" + Base64Encoder.encodeForCGI("none") + "&exportTarget=1", null, null).getResponseCode());

		cmd.clearRecord();
		// Even with no recorded calls the HAR still carries log.entries.
		String har = call("ExportRecordDataGenerateHarWeblet?download=1", null);
		assertTrue(new org.json.JSONObject(har).getJSONObject("log").has("entries"));
	}

	/** a recorded call with its request (a form content if given) and response content */
	static ProxyDataRecord recorded(String method, String url, String formContent, String responseContent) throws Exception
	{
		Vector requestHeader = new Vector(java.util.List.of(method + " " + url.substring(url.indexOf('/', 8)) + " HTTP/1.1"));
		if (formContent != null)
			requestHeader.addElement("Content-Type: application/x-www-form-urlencoded");
		ProxyDataRecord record = new ProxyDataRecord(-1, new syteto.proxysniffer.HttpRequest(url, requestHeader, formContent == null ? null : formContent.getBytes(), 1000, 1, 1));
		record.setHttpResponse(new HttpResponse(new Vector(java.util.List.of("HTTP/1.1 200 OK", "Content-Type: text/html")), responseContent.getBytes(), 1, 1, 1, 1500));
		return record;
	}

	@Test
	@Timeout(20)
	void varFinderListsResponseValuesThatLaterRequestsSendBack() throws Exception
	{
		DisplayListCache cache = new DisplayListCache();
		// Item 1 answers with the token; item 2 sends it in its body and gets a response holding
		// joe1 and 55%2F7, and item 3 sends the token and 55/7 in its query.
		cache.add(recorded("GET", "http://127.0.0.1/login", null, "<input name=\"tok\" value=\"Tk93xQ7z\"> ab"), 1, 0);
		cache.add(recorded("POST", "http://127.0.0.1/do", "tok=Tk93xQ7z&user=joe1&x=ab&q=late9876", "Welcome joe1, order 55%2F7"), 2, 1);
		cache.add(recorded("GET", "http://127.0.0.1/next?tok=Tk93xQ7z&user=joe1&x=ab&order=55/7", null, "late9876"), 3, 2);
		cache.putToSession(null);

		// Each row lists the value, its parameter name, the item whose response held it and the
		// items that sent it back later.
		String page = call("DataRecordVarFinderPopupWeblet", null);
		assertTrue(page.contains(">Tk93xQ7z</SPAN></TD><TD NOWRAP>tok</TD><TD NOWRAP ALIGN=RIGHT>1</TD><TD>2, 3</TD>"), page);	// received by item 1, sent back by 2 and 3
		assertTrue(page.contains("PopupWindowItemDetails('?displayIndex=1')"));						// the var handler of item 1
		assertTrue(page.contains(">55/7</SPAN></TD><TD NOWRAP>order</TD><TD NOWRAP ALIGN=RIGHT>2</TD><TD>3</TD>"), page);	// found URL-encoded
		assertFalse(page.contains("joe1</SPAN>"));			// the browser sent it before a response held it
		assertFalse(page.contains("late9876</SPAN>"));		// a response holds it only after the request sent it
		assertFalse(page.contains(">ab</SPAN>"));				// too short
	}

	@Test
	@Timeout(20)
	void aboutShowsRuntimeAndRunsGc() throws Exception
	{
		// after the collection the page shows the memory figures again, with the link that runs it
		String page = call("PopupAboutProxySniffer?action=gc", null);
		assertTrue(page.contains(System.getProperty("java.version")));
		// Max memory is shown in megabytes, maxMemory divided by 1048576 and rounded, next to the
		// link that runs the collection again.
		assertTrue(page.contains("Max: " + Math.round(Runtime.getRuntime().maxMemory() / 1048576f) + " MB&nbsp;&nbsp;|&nbsp;&nbsp;<A HREF=\"/syteto/webadmininterface/PopupAboutProxySniffer?action=gc\">Run GC</A>"), page);
	}
}
