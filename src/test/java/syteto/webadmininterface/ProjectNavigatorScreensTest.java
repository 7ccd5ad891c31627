/*
 * Tests the project navigator's weblets on a web admin started once for the whole class, with a
 * test licence key, the recorder's admin port and the exec agent configuration directories inside
 * a temporary directory. All tests share the static port, tmp and dir, and the agent and cluster
 * lists stored on disk. execAgent therefore reuses an agent named "local" if one is already
 * listed. call sends a GET, or a form POST when it has a body, and returns a redirect as
 * "Location: ..."; upload sends one file as multipart form data. The load test sends a job to an
 * exec agent run in this JVM. until then polls its pages until a text appears.
 */
package syteto.webadmininterface;

import syteto.appserver.DirectoryLookupCollapseTable;
import syteto.appserver.ServerImageColor;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import syteto.execagent.ExecAgent;
import syteto.execagent.ExecAgentClusterData;
import syteto.execagent.ExecAgentClusterDataMember;
import syteto.execagent.ExecAgentClusterList;
import syteto.execagent.ExecAgentConnectDataItem;
import syteto.execagent.ExecAgentConnectDataList;
import syteto.execagent.ExecAgentNetCmd;
import syteto.femtowebserver.httpd.HttpdTest;
import syteto.generator.SamplePrograms;
import syteto.keymanager.common.Key;
import syteto.proxysniffer.AdminPortForTests;
import syteto.proxysniffer.ProxyAdminNetCmd;
import syteto.proxysniffer.ProxyDataRecord;
import syteto.proxysniffer.ProxySniffer;
import syteto.proxysniffer.ProxySnifferSettings;
import syteto.utils.Base64Decoder;
import syteto.utils.Base64Encoder;
import syteto.utils.GenericPluginInterface;
import syteto.utils.Lib;
import syteto.utils.LoadtestPluginContext;
import syteto.utils.LoadtestExternalResources;

/**
 * The project navigator's screens as the running web admin serves them (behind its licence
 * check), with the recorder's admin port on a free port, and the rules they rest on.
 */
class ProjectNavigatorScreensTest
{
	/**
	 * Static, so one directory serves every test of the class; the web admin keeps its exec agent
	 * configuration in it.
	 */
	@TempDir
	static Path tmp;

	/**
	 * Read before the web admin starts, so stop can put user.dir back afterwards.
	 */
	private static String userDir = System.getProperty("user.dir");
	private static Thread admin;
	private static int port;
	private static File dir;		// a directory of its own below MyTests

	@BeforeAll
	static void start() throws Exception
	{
		// The key overrides the licence checks, so the screens behind them open; stop sets it back
		// to null.
		ProxySnifferSettings.key = new Key("test") {
			public boolean isFormalValid() { return true; }
			public boolean isOnlyDemo() { return false; }
			public boolean neverExpires() { return true; }
		};
		admin = AdminPortForTests.start();
		port = WebAdminForTests.start(tmp, "-execAgentConfigDir", tmp.toString(), "-execAgentClusterConfigDir", tmp.toString());
		// The web admin talks to the recorder through this admin port, so the session test's
		// records are visible to the main menu weblets.
		WebAdmin.adminPort = AdminPortForTests.port(admin);
		// MyTests is the first one a start in this JVM found: it may be gone
		dir = new File(WebAdmin.getMyTestsPath(), "t" + System.nanoTime());
		assertTrue(dir.mkdirs());
		// Deleted files are moved into this trash folder, which the delete test checks.
		new File(WebAdmin.getMyTestsTrashPath()).mkdirs();
	}

	@AfterAll
	static void stop()
	{
		WebAdminForTests.stop(port);
		admin.interrupt();
		ProxySnifferSettings.key = null;
		// External resources set by the JUnit tests are reset, so they do not stay set after this
		// class.
		ProxySniffer.setExternalResources(new LoadtestExternalResources());
		System.setProperty("user.dir", userDir);
	}

	/** the response of the weblet; a redirect is not followed but returned as "Location: ..." */
	private static String call(String weblet, String body) throws Exception
	{
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/syteto/webadmininterface/" + weblet).openConnection();
		// Redirects are not followed, so a 302 comes back with its Location instead of the page it
		// points to.
		c.setInstanceFollowRedirects(false);
		if (body != null) {
			// Writing a body makes HttpURLConnection send a POST, posted as a URL-encoded form.
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
		}
		if (c.getResponseCode() == 302) {
			return "Location: " + c.getHeaderField("Location");
		}
		// Any other status than 200 or 302 fails the test, with the weblet in the message.
		assertEquals(200, c.getResponseCode(), weblet);
		return HttpdTest.content(c);
	}

	private static String b64(String s) { return Base64Encoder.encodeForCGI(s); }

	/**
	 * Form values are URL-encoded as UTF-8, e.g. "Login <check>" becomes "Login+%3Ccheck%3E".
	 */
	private static String enc(String s) throws Exception { return URLEncoder.encode(s, "UTF-8"); }

	// --- a JUnit test class (with an annotation named as JUnit 4's) in a jar, declared as external resource
	private static File jUnitJar() throws Exception
	{
		Path src = Files.createDirectories(tmp.resolve("src"));
		// The annotation is retained at run time, so reflection on LoadTest's methods can see it;
		// checkLogin carries it and helper does not.
		Files.writeString(src.resolve("Test.java"), "package org.junit; @java.lang.annotation.Retention(java.lang.annotation.RetentionPolicy.RUNTIME) public @interface Test {}");
		Files.writeString(src.resolve("LoginTest.java"), "package demo; public class LoginTest { @org.junit.Test public void checkLogin() {} public void helper() {} }");
		// The compiler returns 0 on success; the class files land in src under their package
		// folders.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", src.toString(), src.resolve("Test.java").toString(), src.resolve("LoginTest.java").toString()));
		File jar = tmp.resolve("login.jar").toFile();
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(jar))) {
			// The entry names are the package paths, the same as the class files' paths below src.
			for (String name : new String[] { "org/junit/Test.class", "demo/LoginTest.class" }) {
				zip.putNextEntry(new ZipEntry(name));
				zip.write(Files.readAllBytes(src.resolve(name)));
			}
		}
		return jar;
	}

	@Test
	@Timeout(60)
	void jUnitPluginTemplateIsDefinedSavedAndLoaded() throws Exception
	{
		File jar = jUnitJar();
		// The jar is declared as a local resource, so the weblet can load demo.LoginTest from it.
		ProxySniffer.setExternalResources(LoadtestExternalResources.readFromXml(("<LoadtestExternalResources><LocalResource id=\"1\" type=\"1\" filePath=\""
				+ jar.getPath() + "\" addToXbootclasspath=\"false\"/></LoadtestExternalResources>").getBytes(StandardCharsets.UTF_8)));
		String weblet = "PopupDirectoryNavigatorCreateJUnitPluginWeblet";
		String dirB64 = b64(dir.getPath());
		assertTrue(call(weblet + "?selectDirB64=" + dirB64, null).contains("JUnit Test: Full Class Name"));
		// A class missing from the resources is reported on the page with its
		// ClassNotFoundException.
		assertTrue(call(weblet, "selectDirB64=" + dirB64 + "&jUnitClassName=demo.Missing").contains("ClassNotFoundException: demo.Missing"));

		String form = call(weblet, "selectDirB64=" + dirB64 + "&jUnitClassName=demo.LoginTest");
		// Only the annotated method is offered as a test method, so helper must not appear.
		assertTrue(form.contains("VALUE=\"checkLogin\">") && !form.contains("helper"), form);
		// The suggested plug-in class name is "JUnit_" followed by the class's simple name.
		assertTrue(form.contains("VALUE=\"JUnit_LoginTest\""), form);

		// The label holds < and >, which must come back HTML-escaped when the template is loaded.
		String saved = call(weblet, "selectDirB64=" + dirB64 + "&action=save&jUnitClassName=demo.LoginTest&jUnitTestMethod_1=checkLogin&jUnitExecutionOrder=3"
				+ "&className=JUnit_Login&pluginLabel=" + enc("Login <check>") + "&inputOptional=1&inputLabel1=User&inputVar1=vUser&inputIsUserInputField1=1&inputDefaultValue1=max");
		// Saving answers with a redirect to the generate weblet, which gets the folder and the new
		// template's path.
		assertTrue(saved.startsWith("Location: /syteto/webadmininterface/PopupDirectoryNavigatorGenerateJUnitPluginWeblet?selectDirB64=" + dirB64 + "&templateFilePathB64="), saved);
		// 20 is the length of "templateFilePathB64=", so the rest of the Location is the encoded
		// path.
		String templatePath = Base64Decoder.decodeForCGI(saved.substring(saved.indexOf("templateFilePathB64=") + 20));
		assertEquals(new File(dir, "JUnit_Login.xml").getPath(), templatePath);

		// Loading the template must restore every choice made in the save: method, execution
		// order, class name, label and input field.
		String loaded = call(weblet + "?selectDirB64=" + dirB64 + "&filePathB64=" + b64(templatePath), null);
		assertTrue(loaded.contains("VALUE=\"checkLogin\" CHECKED>"), loaded);
		assertTrue(loaded.contains("VALUE=\"3\" SELECTED>Randomly per Loop") && loaded.contains("VALUE=\"JUnit_Login\"") && loaded.contains("Login &lt;check&gt;"), loaded);
		assertTrue(loaded.contains("VALUE=\"1\" SELECTED>starting from parameter #2") && loaded.contains("NAME=\"inputVar1\" VALUE=\"vUser\""), loaded);
	}

	@Test
	@Timeout(120)
	void compilePageCompilesAProgramOffersItsStartAndShowsTheCompilersError() throws Exception
	{
		File d = new File(dir, "compile");
		d.mkdirs();
		SamplePrograms.sample(d, "SampleLoadTest", 80, false);
		String weblet = "PopupDirectoryNavigatorJavaCompilerWeblet?selectDirB64=" + b64(d.getPath()) + "&filePathB64=";
		String page = call(weblet + b64(new File(d, "SampleLoadTest.java").getPath()), null);
		// The page must report the class as compiled and show it as a load test program.
		assertTrue(page.contains("SampleLoadTest.class compiled"), page);
		assertTrue(PopupDirectoryNavigatorMime.isLoadTestProgram(new File(d, "SampleLoadTest.class").getPath()));
		// 26 is the length of "directoryHeaderMessageB64="; the message runs from there to the
		// next double quote.
		String message = page.substring(page.indexOf("directoryHeaderMessageB64=") + 26, page.indexOf("\"", page.indexOf("directoryHeaderMessageB64=")));
		assertTrue(page.contains("action=highlightCompiledClass&nofocus=1&selectDir=" + b64(d.getPath()) + "&compiledClassB64=" + b64(new File(d, "SampleLoadTest.class").getPath())), page);
		assertTrue(Base64Decoder.decodeForCGI(message).contains("javascript:PopupWindowStartLoadTestWeblet('?filePathB64=" + b64(new File(d, "SampleLoadTest.class").getPath())), message);

		Files.writeString(d.toPath().resolve("Broken.java"), "public class Broken { int x = }");
		page = call(weblet + b64(new File(d, "Broken.java").getPath()), null);
		// The compiler's own error line is shown, and no class file is left behind.
		assertTrue(page.contains("Compile failed") && page.contains("Broken.java:1: error: illegal start of expression"), page);
		assertFalse(new File(d, "Broken.class").exists());
	}

	@Test
	@Timeout(120)
	void jUnitPluginSourceIsGeneratedFromTheTemplateCompilesAndRunsTheTestMethods() throws Exception
	{
		// a JUnit 4 test class in a jar, declared as external resource with the JUnit jar
		Path src = Files.createDirectories(tmp.resolve("junit4"));
		Files.writeString(src.resolve("ShopTest.java"), "package shop; import org.junit.*; public class ShopTest {"
				+ " @Test public void browse() { Assert.assertEquals(\"max\", System.getProperty(\"vUser\")); } @Test public void pay() { Assert.fail(\"no money\"); } }");
		// The location of JUnitCore's code source is the JUnit jar on the test class path; the
		// test class compiles against it.
		String junitJar = new File(org.junit.runner.JUnitCore.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-cp", junitJar, "-d", src.toString(), src.resolve("ShopTest.java").toString()));
		File jar = tmp.resolve("shop.jar").toFile();
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(jar))) {
			zip.putNextEntry(new ZipEntry("shop/ShopTest.class"));
			zip.write(Files.readAllBytes(src.resolve("shop/ShopTest.class")));
		}
		// Both jars are declared, so the generated plug-in finds the test class and JUnit.
		LoadtestExternalResources resources = LoadtestExternalResources.readFromXml(("<LoadtestExternalResources><LocalResource id=\"1\" type=\"1\" filePath=\"" + jar.getPath()
				+ "\" addToXbootclasspath=\"false\"/><LocalResource id=\"2\" type=\"1\" filePath=\"" + junitJar + "\" addToXbootclasspath=\"false\"/></LoadtestExternalResources>").getBytes(StandardCharsets.UTF_8));
		ProxySniffer.setExternalResources(resources);
		File d = new File(dir, "junit");
		d.mkdirs();
		String dirB64 = b64(d.getPath());
		// Both test methods are chosen, and input 1 (vUser) defaults to "max".
		String saved = call("PopupDirectoryNavigatorCreateJUnitPluginWeblet", "selectDirB64=" + dirB64 + "&action=save&jUnitClassName=shop.ShopTest&jUnitTestMethod_1=browse&jUnitTestMethod_2=pay"
				+ "&jUnitExecutionOrder=2&combineErrorTypes=2&className=JUnit_Shop&pluginLabel=" + enc("Shop \"JUnit\"") + "&inputOptional=-1"
				+ "&inputLabel0=Pacing&inputVar0=vPacingTime&inputDefaultValue0=0&inputLabel1=User&inputVar1=vUser&inputDefaultValue1=max");
		// 26 is the length of "/syteto/webadmininterface/", so the rest is the redirect's weblet
		// and query, which generates the source.
		String page = call(saved.substring(saved.indexOf("/syteto/webadmininterface/") + 26), null);
		File source = new File(d, "JUnit_Shop.java");
		assertTrue(page.contains(Lib.toHtmlText(source.getPath()) + "</B> created"), page);

		page = call("PopupDirectoryNavigatorJavaCompilerWeblet?selectDirB64=" + dirB64 + "&filePathB64=" + b64(source.getPath()), null);
		assertTrue(page.contains("JUnit_Shop.class compiled"), page);
		String[] files = d.list();
		Arrays.sort(files);
		// Exactly these three files, sorted by name.
		assertEquals(Arrays.asList("JUnit_Shop.class", "JUnit_Shop.java", "JUnit_Shop.xml"), Arrays.asList(files));		// one class file: a plug-in travels as one
		assertEquals("Shop \"JUnit\"", PopupDirectoryNavigatorMime.isLoadtestPlugin(new File(d, "JUnit_Shop.class"), resources).getPluginName());

		// browse passes with the input parameter as system property, pay fails with its failure text
		try (java.net.URLClassLoader loader = new java.net.URLClassLoader(new URL[] { d.toURI().toURL(), jar.toURI().toURL() }, getClass().getClassLoader())) {
			GenericPluginInterface plugin = (GenericPluginInterface) loader.loadClass("JUnit_Shop").getDeclaredConstructor().newInstance();
			LoadtestPluginContext context = new LoadtestPluginContext("test", 0, null);
			plugin.construct(context);
			// Input 1 is "max", the value browse expects in the system property vUser.
			plugin.setInputParameter(1, "max");
			plugin.execute(context);
			// pay fails, so the loop is not passed and output 0 carries pay's failure text, while
			// the log's first line shows browse passed.
			assertFalse(context.isLoopPassed());
			assertEquals("JUnit failure: no money", plugin.getOutputParameter(0));
			assertTrue(plugin.getLogVector().getLog().get(0).startsWith("JUnit shop.ShopTest.browse: passed"), plugin.getLogVector().getLog().toString());
		}
	}

	@Test
	void rezipUpdatesOutdatedArchivesAndReportsEntriesItCannotVerify() throws Exception
	{
		File d = Files.createDirectories(tmp.resolve("rezip")).toFile();
		Files.writeString(d.toPath().resolve("Test.class"), "v1");
		Files.writeString(d.toPath().resolve("users.txt"), "a");
		File zip = new File(d, "Test.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			for (String name : new String[] { "Test.class", "users.txt" }) {
				out.putNextEntry(new ZipEntry(name));
				out.write(Files.readAllBytes(d.toPath().resolve(name)));
			}
		}
		// Both files are made 5 s older than the archive, so the archive counts as up to date and
		// is not rewritten.
		new File(d, "Test.class").setLastModified(zip.lastModified() - 5000);
		new File(d, "users.txt").setLastModified(zip.lastModified() - 5000);
		DoRezip upToDate = new DoRezip(zip.getPath(), d.getPath());
		assertEquals(0, upToDate.execute());
		assertFalse(upToDate.getRezipDone());

		Files.writeString(d.toPath().resolve("users.txt"), "a\nb");
		// users.txt is now 5 s newer than the archive, so the archive is rewritten: users.txt gets
		// the new text and Test.class keeps "v1".
		new File(d, "users.txt").setLastModified(zip.lastModified() + 5000);
		DoRezip outdated = new DoRezip(zip.getPath(), d.getPath());
		assertEquals(0, outdated.execute());
		assertTrue(outdated.getRezipDone());
		try (java.util.zip.ZipFile z = new java.util.zip.ZipFile(zip)) {
			assertEquals("a\nb", new String(z.getInputStream(z.getEntry("users.txt")).readAllBytes()));
			assertEquals("v1", new String(z.getInputStream(z.getEntry("Test.class")).readAllBytes()));
		}

		// With users.txt gone, its entry cannot be checked: execute returns 1 and the file is
		// reported with its expected path.
		new File(d, "users.txt").delete();
		DoRezip missing = new DoRezip(zip.getPath(), d.getPath());
		assertEquals(1, missing.execute());
		assertEquals(Arrays.asList("users.txt"), Arrays.asList(missing.getMissingFileNames()));
		assertEquals(new File(d, "users.txt").getPath(), missing.getNoMatchFileMap().get("users.txt"));
	}

	/** a multipart/form-data POST of one file, as the upload form sends it */
	private static String upload(String weblet, String field, String filename, String data) throws Exception
	{
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/syteto/webadmininterface/" + weblet).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=XyZ");
		// The body holds one part and then the closing boundary, each line ending in CRLF as
		// multipart requires.
		c.getOutputStream().write(("--XyZ\r\nContent-Disposition: form-data; name=\"" + field + "\"; filename=\"" + filename + "\"\r\nContent-Type: text/plain\r\n\r\n"
				+ data + "\r\n--XyZ--\r\n").getBytes(StandardCharsets.UTF_8));
		return HttpdTest.content(c);
	}

	@Test
	@Timeout(60)
	void navigatorCreatesUploadsRenamesZipsUnzipsMovesDeletesAndKeepsCollapsedFolders() throws Exception
	{
		String nav = "PopupDirectoryNavigatorWeblet";
		String dirB64 = b64(dir.getPath());
		assertTrue(call(nav + "?selectDir=" + dirB64 + "&action=createDir&newDir=sub", null).contains("Directory sub created"));
		File sub = new File(dir, "sub");
		assertTrue(sub.isDirectory());
		// A Windows path as file name is stored under its last part only, a.txt; b$.txt is refused
		// as an invalid name.
		assertTrue(upload(nav + "?selectDir=" + dirB64 + "&action=loadFile", "uploadFileName", "C:\\x\\a.txt", "alpha").contains("File a.txt loaded"));
		assertTrue(upload(nav + "?selectDir=" + dirB64 + "&action=loadFile", "uploadFileName", "b$.txt", "beta").contains("Error: invalid file name - file not loaded"));
		assertTrue(upload(nav + "?selectDir=" + dirB64 + "&action=loadFile", "uploadFileName", "b.txt", "beta").contains("File b.txt loaded"));
		// copyFile=1 copies under the new name, so a.txt stays with its content.
		String page = call(nav + "?selectDir=" + dirB64 + "&action=renameFile&copyFile=1&newName=c.txt&filePath=" + b64(new File(dir, "a.txt").getPath()), null);
		assertTrue(page.contains("File a.txt renamed to c.txt"), page);
		assertEquals("alpha", Files.readString(new File(dir, "a.txt").toPath()));

		String files = "&selectFile_0=" + b64(new File(dir, "a.txt").getPath()) + "&selectFile_1=" + b64(new File(dir, "b.txt").getPath());
		assertTrue(call(nav, "selectDir=" + dirB64 + "&action=multiZipDo&zipFileName=ab" + files).contains("ab.zip created (2 entries)"));
		// The archive lies in dir but is extracted into sub, the folder selected.
		page = call(nav, "selectDir=" + b64(sub.getPath()) + "&action=unzipFiles&unzipDo=1&filePath=" + b64(new File(dir, "ab.zip").getPath()));
		assertTrue(page.contains("2 files extracted from ab.zip"), page);
		assertEquals("beta", Files.readString(new File(sub, "b.txt").toPath()));
		assertTrue(call(nav, "selectDir=" + b64(sub.getPath()) + "&action=multiMoveDo&selectFile_0=" + b64(new File(dir, "c.txt").getPath())).contains("File c.txt moved"));
		assertTrue(new File(sub, "c.txt").isFile() && !new File(dir, "c.txt").exists());
		// The third selected file lies outside the project tree, so only two files are deleted and
		// it stays.
		File outside = Files.writeString(tmp.resolve("outside.txt"), "keep").toFile();		// not in the project tree: not taken
		assertTrue(call(nav, "selectDir=" + dirB64 + "&action=multiDeleteDo" + files + "&selectFile_2=" + b64(outside.getPath())).contains("2 Files deleted"));
		assertTrue(new File(WebAdmin.getMyTestsTrashPath(), "b.txt").isFile() && !new File(dir, "b.txt").exists());
		assertTrue(outside.isFile());

		// collapsed in the tree, and still collapsed after the table is read again at a start
		new File(sub, "deeper").mkdir();
		assertTrue(call(nav + "?selectDir=" + dirB64, null).contains(">deeper<"));
		// collapseDirB64 folds sub, so deeper is no longer listed; readFromDisk reads the table
		// again as at a start, and the fold must remain.
		assertFalse(call(nav + "?selectDir=" + dirB64 + "&collapseDirB64=" + b64(sub.getPath()), null).contains(">deeper<"));
		DirectoryLookupCollapseTable.readFromDisk(WebAdmin.getMyTestsPath(), true);
		assertFalse(call(nav + "?selectDir=" + dirB64, null).contains(">deeper<"));
		// Selecting a folder inside the folded one with expandSelectDirTree opens the tree down to
		// it again.
		assertTrue(call(nav + "?selectDir=" + b64(new File(sub, "deeper").getPath()) + "&expandSelectDirTree=1", null).contains(">deeper<"));
	}

	@Test
	@Timeout(60)
	void navigatorPopUpsPostTheirFormsIntoTheNavigatorAndDownloadAFile() throws Exception
	{
		File d = new File(dir, "popups");
		d.mkdirs();
		Files.writeString(d.toPath().resolve("a.txt"), "alpha");
		String nav = call("PopupDirectoryNavigatorWeblet?selectDir=" + b64(d.getPath()), null);
		// each pop-up of the navigator's icons, its form sent as the browser sends it: its hidden fields and the field filled in
		for (String[] popup : new String[][] { { "newDir", "newDir=made", "Directory made created" }, { "fileDetail", "newName=b.txt", "File a.txt renamed to b.txt" } }) {
			// Finds the pop-up link of the icon in a single-quoted JavaScript argument.
			Matcher m = Pattern.compile("'/syteto/webadmininterface/(PopupDirectoryNavigatorActionWeblet\\?action=" + popup[0] + "[^']*)'").matcher(nav);
			assertTrue(m.find(), nav);
			String form = call(m.group(1), null);
			assertTrue(form.contains("function PopupWindowClose()") && form.contains("function SubmitToNavigator(form)"), form);
			// DOTALL lets the form span lines; group 1 is the form's target weblet and group 2 its
			// content.
			m = Pattern.compile("<FORM [^>]*ACTION=\"/syteto/webadmininterface/([^\"]*)\"(.*?)</FORM>", Pattern.DOTALL).matcher(form);
			assertTrue(m.find(), form);
			String fields = popup[1];
			// Each hidden field is added URL-encoded to the field filled in, as the browser would
			// post them.
			for (Matcher hidden = Pattern.compile("TYPE=HIDDEN NAME=\"(\\w+)\" VALUE=\"([^\"]*)\"").matcher(m.group(2)); hidden.find(); )
				fields += "&" + hidden.group(1) + "=" + enc(hidden.group(2));
			String done = call(m.group(1), fields);
			assertTrue(done.contains(popup[2]), done);
		}
		assertTrue(new File(d, "made").isDirectory() && new File(d, "b.txt").isFile());
		// The download link stands in double quotes; its body must be the file's content.
		Matcher m = Pattern.compile("\"/syteto/webadmininterface/(PopupDirectoryNavigatorActionWeblet\\?action=downloadFile[^\"]*)\"").matcher(call("PopupDirectoryNavigatorWeblet?selectDir=" + b64(d.getPath()), null));
		assertTrue(m.find());
		assertEquals("alpha", call(m.group(1), null));
	}

	/** an exec agent started in this JVM on a free port, entered in the web admin's list as "local" */
	private static ExecAgentConnectDataItem execAgent() throws Exception
	{
		ExecAgentConnectDataList list = new ExecAgentConnectDataList();
		ExecAgentConnectDataList.readFromDisk(list);
		// An agent added by an earlier test is found in the list read from disk and is reused.
		if (list.getDataItem("local") != null) {
			return list.getDataItem("local");
		}
		// Binding port 0 and closing again yields a port that is free for the agent to listen on.
		ServerSocket ss = new ServerSocket(0);
		final int agentPort = ss.getLocalPort();
		ss.close();
		final String jobDir = Files.createDirectories(tmp.resolve("jobs")).toString();
		Thread agent = new Thread() {
			public void run() {
				ExecAgent.main(new String[] { "-jobdir", jobDir, "-plain", "" + agentPort, "-nowelcome" });
			}
		};
		// A daemon thread, so the agent does not keep the JVM alive after the tests.
		agent.setDaemon(true);
		agent.start();
		// Tries to connect every 100 ms, up to 100 times, until the agent listens.
		for (int i = 0; ; i++) {
			try {
				new Socket("127.0.0.1", agentPort).close();
				break;
			}
			catch (Exception ex) {
				assertTrue(i < 100, "exec agent does not listen");
				Thread.sleep(100);
			}
		}
		ExecAgentConnectDataItem item = new ExecAgentConnectDataItem("local", "127.0.0.1", agentPort, 1, "", "");
		list.addDataItem(item);
		WebAdmin.setExecAgentConnectDataList(list);
		return item;
	}

	@Test
	@Timeout(60)
	void pingClusterShowsReachableAndUnreachableMembersSortedByDescription() throws Exception
	{
		ExecAgentConnectDataItem local = execAgent();
		ServerSocket ss = new ServerSocket(0);
		// The socket is closed right after its port is read, so nothing listens there and "gone"
		// is unreachable.
		ExecAgentConnectDataItem gone = new ExecAgentConnectDataItem("gone", "127.0.0.1", ss.getLocalPort(), 1, "", "");
		ss.close();
		ExecAgentConnectDataList list = new ExecAgentConnectDataList();
		ExecAgentConnectDataList.readFromDisk(list);
		list.addDataItem(gone);
		ExecAgentClusterList clusters = new ExecAgentClusterList();
		ExecAgentClusterList.readFromDisk(clusters);
		ExecAgentClusterData cluster = new ExecAgentClusterData(4711, "pinged");		// an id that no agent id (a time) can have
		cluster.addMember(new ExecAgentClusterDataMember(cluster.getClusterId(), local.getId(), 1));
		cluster.addMember(new ExecAgentClusterDataMember(cluster.getClusterId(), gone.getId(), 1));
		clusters.addCluster(cluster);
		// Written to the text file, so the web admin reads the cluster from disk.
		clusters.writeToTextFile();

		String page = call("PopupDirectoryNavigatorExecAgentPingClusterWeblet?selectClusterId=" + cluster.getClusterId(), null);
		assertTrue(page.contains("Test Cluster pinged"), page);
		// Sorted by description, "gone" comes before "local"; (?s) lets the dots span line breaks.
		assertTrue(page.matches("(?s).*>gone</TD>.*>Unreachable: .*>local</TD>.*>Reachable: .*"), page);
	}

	@Test
	@Timeout(60)
	void execAgentConfigAddsModifiesDeletesAndImportsAgents() throws Exception
	{
		String weblet = "PopupDirectoryNavigatorExecAgentConfigWeblet";
		assertTrue(call(weblet, "action=add&description=cfg1&host=127.0.0.1&port=7001").contains("&nbsp;cfg1<SPAN"));
		// A second agent with a description in use is refused.
		assertTrue(call(weblet, "action=add&description=cfg1&host=127.0.0.2").contains("another Exec Agent with the same Description"));
		ExecAgentConnectDataList list = new ExecAgentConnectDataList();
		ExecAgentConnectDataList.readFromDisk(list);
		long id = list.getDataItem("cfg1").getId();
		// An update keeps the agent's id and changes its description, port and load factor.
		assertTrue(call(weblet, "action=update&itemId=" + id + "&description=cfg2&host=127.0.0.1&port=7002&loadFactor=2.5").contains("&nbsp;cfg2<SPAN"));
		ExecAgentConnectDataList.readFromDisk(list);
		assertEquals("cfg2", list.getDataItem(id).getDescription());
		assertEquals(7002, list.getDataItem(id).getAgentPort());
		assertEquals(2.5f, list.getDataItem(id).getLoadFactor());
		// a decimal comma is an input error, not a load factor of 1
		assertTrue(call(weblet, "action=update&itemId=" + id + "&description=cfg2&host=127.0.0.1&port=7002&loadFactor=2,5").contains("Input Error: invalid Load Factor"));
		ExecAgentConnectDataList.readFromDisk(list);
		assertEquals(2.5f, list.getDataItem(id).getLoadFactor());
		assertFalse(call(weblet, "action=delete&itemId=" + id).contains("&nbsp;cfg2<SPAN"));
		ExecAgentConnectDataList.readFromDisk(list);
		assertNull(list.getDataItem(id));

		// The import file uses the configuration syntax: one agent and a cluster that contains it.
		assertTrue(upload(weblet + "?action=doImport", "importFile", "net.txt", "add ExecAgent \"imported\" -host 127.0.0.3 -port 7003 -protocol http -loadFactor 2\n"
				+ "add Cluster \"c1\" contains \"imported\"\n").contains("&nbsp;imported<SPAN"));
		ExecAgentConnectDataList.readFromDisk(list);
		ExecAgentConnectDataItem imported = list.getDataItem("imported");
		assertEquals(7003, imported.getAgentPort());
		assertEquals(2f, imported.getLoadFactor());
		ExecAgentClusterList clusters = new ExecAgentClusterList();
		ExecAgentClusterList.readFromDisk(clusters);
		// The cluster's member is the imported agent, by its id.
		assertEquals(imported.getId(), clusters.getCluster("c1").getMembers()[0].getExecAgentId());
	}

	/** sends the job of the form to the exec agent, returns the page that the job goes on to */
	private static String sendJob(String query, ExecAgentConnectDataItem local, int users, int seconds) throws Exception
	{
		// The job runs with 0 loops per user, so its length is set by the test duration in
		// seconds.
		String page = call("PopupDirectoryNavigatorStartLoadTestWeblet", query + "&action=start&execAgentId=" + local.getId()
				+ "&concurrentUsers=" + users + "&testDuration=" + seconds + "&loopsPerUser=0&requestTimeout=5&startupDelayPerUser=0&statisticSamplingInterval=1&sslOptions=all");
		// The job page moves on by JavaScript, not by a redirect, so the target is read from the
		// script.
		Matcher m = Pattern.compile("window.location.href = \"/syteto/webadmininterface/([^\"]*)\"").matcher(page);
		assertTrue(m.find(), page);
		return m.group(1);
	}

	private static String until(String weblet, String text) throws Exception
	{
		String page = "";
		// Up to 150 polls 200 ms apart, about 30 s; the first poll waits too, so a page is never
		// taken before a sleep.
		for (int i = 0; i < 150 && !page.contains(text); i++) {
			Thread.sleep(200);
			page = call(weblet, null);
		}
		assertTrue(page.contains(text), page);
		return page;
	}

	private static long passedCalls(String monitor)
	{
		// The figure may contain grouping commas, e.g. "1,234", which are removed before parsing
		// to 1234.
		Matcher m = Pattern.compile("Total Passed URL Calls:&nbsp;</SPAN></TD>\\s*<TD[^>]*><SPAN[^>]*>([0-9,]+)<").matcher(monitor);
		assertTrue(m.find(), monitor);
		return Long.parseLong(m.group(1).replace(",", ""));
	}

	/** the pixels of the colour in the image of the path, below its title and legend */
	private static int curvePixels(String path, ServerImageColor color) throws Exception
	{
		// The image path comes from HTML, so each &amp; is turned back into & before the request.
		return LiveMonitorScreensTest.pixels("http://127.0.0.1:" + port + path.replace("&amp;", "&"), color, 30);
	}

	@Test
	@Timeout(60)
	void execAgentImportReadsThePageSyntaxMatchesHostAndPortAndDeletesByWildcard() throws Exception
	{
		String weblet = "PopupDirectoryNavigatorExecAgentConfigWeblet?action=doImport";
		assertTrue(call("PopupDirectoryNavigatorExecAgentConfigWeblet", "action=add&description=ImpOne&host=127.0.0.4&port=7993").contains("&nbsp;ImpOne<SPAN"));
		// the cluster line as the page shows it, without a name; the same host on another port is another agent
		upload(weblet, "importFile", "net.txt", "add ExecAgent \"ImpTwo\" -host 127.0.0.4 -port 17993\n"
				+ "add ExecAgent \"xImp\" -host 127.0.0.4 -port 27993\n"
				+ "add Cluster contains \"ImpOne\" \"ImpTwo\"\n");
		ExecAgentConnectDataList list = new ExecAgentConnectDataList();
		ExecAgentConnectDataList.readFromDisk(list);
		long one = list.getDataItem("ImpOne").getId();
		ExecAgentClusterList clusters = new ExecAgentClusterList();
		ExecAgentClusterList.readFromDisk(clusters);
		// A cluster imported without a name is named after its members joined by " + ".
		assertEquals(2, clusters.getCluster("ImpOne + ImpTwo").getMembers().length);

		// the same host and port: the agent is replaced and keeps its id
		upload(weblet, "importFile", "net.txt", "add ExecAgent \"ImpThree\" -host 127.0.0.4 -port 7993\n");
		ExecAgentConnectDataList.readFromDisk(list);
		assertEquals("ImpThree", list.getDataItem(one).getDescription());
		assertEquals(17993, list.getDataItem("ImpTwo").getAgentPort());

		// a port out of range is an input error, in the import and in the update form
		String page = upload(weblet, "importFile", "net.txt", "add ExecAgent \"ImpBad\" -host 127.0.0.4 -port 99999\n");
		// Port 99999 is out of range for an imported agent, and port 0 for an updated one; either
		// way the agent keeps port 7993.
		assertTrue(page.contains("Input Error: line 1: an exec agent needs a description, a host and a port from 1 to 65535"), page);
		assertTrue(call("PopupDirectoryNavigatorExecAgentConfigWeblet", "action=update&itemId=" + one + "&description=ImpThree&host=127.0.0.4&port=0").contains("Input Error: incomplete Exec Agent data"));
		ExecAgentConnectDataList.readFromDisk(list);
		assertEquals(7993, list.getDataItem(one).getAgentPort());

		// "Imp*" matches only descriptions starting with Imp, so xImp stays; "Imp?ne*" matches the
		// cluster "ImpOne + ImpTwo".
		upload(weblet, "importFile", "net.txt", "delete ExecAgent \"Imp*\"\ndelete Cluster \"Imp?ne*\"\n");
		ExecAgentConnectDataList.readFromDisk(list);
		assertNull(list.getDataItem(one));
		assertNull(list.getDataItem("ImpTwo"));
		assertNotNull(list.getDataItem("xImp"));
		ExecAgentClusterList.readFromDisk(clusters);
		assertNull(clusters.getCluster("ImpOne + ImpTwo"));
	}

	@Test
	@Timeout(60)
	void agentsAndClustersAreDeletedByWildcardsThatMatchRegexCharactersLiterally() throws Exception
	{
		String weblet = "PopupDirectoryNavigatorExecAgentConfigWeblet";
		// The parentheses and the + in these names are regular expression characters, which the
		// deletes below must take as text.
		call(weblet, "action=add&description=" + enc("lit (1)") + "&host=127.0.0.6&port=7001");
		call(weblet, "action=add&description=" + enc("lit 1") + "&host=127.0.0.6&port=7002");
		upload(weblet + "?action=doImport", "importFile", "net.txt", "add Cluster contains \"lit (1)\" \"lit 1\"\n");
		ExecAgentClusterList clusters = new ExecAgentClusterList();
		ExecAgentClusterList.readFromDisk(clusters);
		assertNotNull(clusters.getCluster("lit (1) + lit 1"));
		upload(weblet + "?action=doImport", "importFile", "net.txt", "delete Cluster \"lit (1) + lit 1\"\n");
		ExecAgentClusterList.readFromDisk(clusters);
		assertNull(clusters.getCluster("lit (1) + lit 1"));

		// "lit (*" matches "lit (1)" but not "lit 1".
		call(weblet, "action=doMultipleDelete&multipleDeleteOption=deleteByDescription&multipleDeleteDescriptionPattern=" + enc("lit (*"));
		ExecAgentConnectDataList list = new ExecAgentConnectDataList();
		ExecAgentConnectDataList.readFromDisk(list);
		assertNull(list.getDataItem("lit (1)"));
		assertNotNull(list.getDataItem("lit 1"));
	}

	@Test
	@Timeout(60)
	void clusterFrameDefinesModifiesAndDeletesAClusterOfChosenAgents() throws Exception
	{
		String weblet = "PopupDirectoryNavigatorExecAgentConfigWeblet";
		call(weblet, "action=add&description=clA&host=127.0.0.5&port=7001");
		call(weblet, "action=add&description=clB&host=127.0.0.5&port=7002");
		ExecAgentConnectDataList list = new ExecAgentConnectDataList();
		ExecAgentConnectDataList.readFromDisk(list);
		long a = list.getDataItem("clA").getId();
		long b = list.getDataItem("clB").getId();
		String frame = "ExecAgentClusterConfigIframeWeblet";
		// The add form offers a checkbox for each agent, named member_ and the agent's id.
		assertTrue(call(frame + "?action=askAdd", null).contains("NAME=\"member_" + b + "\""));
		String page = call(frame, "action=add&clusterName=clAB&member_" + a + "=1&member_" + b + "=1");
		assertTrue(page.matches("(?s).*&nbsp;clAB&nbsp;</TD>\\s*<TD NOWRAP>&nbsp;clA&nbsp;<BR>&nbsp;clB&nbsp;<BR>.*"), page);
		// A second cluster with a name in use is refused.
		assertTrue(call(frame, "action=add&clusterName=clAB").contains("Input Error: another Cluster with the same Name"));
		ExecAgentClusterList clusters = new ExecAgentClusterList();
		ExecAgentClusterList.readFromDisk(clusters);
		long id = clusters.getCluster("clAB").getClusterId();
		assertEquals(2, clusters.getCluster(id).getMembers().length);

		assertTrue(call(frame + "?action=modify&clusterId=" + id, null).contains("NAME=\"member_" + a + "\" VALUE=\"1\" CHECKED>"));
		// Only clB is checked, so the update renames the cluster and leaves it with that one
		// member.
		call(frame, "action=update&clusterId=" + id + "&clusterName=clOnlyB&member_" + b + "=1");
		ExecAgentClusterList.readFromDisk(clusters);
		assertEquals("clOnlyB", clusters.getCluster(id).getClusterName());
		assertEquals(b, clusters.getCluster(id).getMembers()[0].getExecAgentId());
		assertEquals(1, clusters.getCluster(id).getMembers().length);

		assertFalse(call(frame, "action=delete&clusterId=" + id).contains("clOnlyB"));
		ExecAgentClusterList.readFromDisk(clusters);
		assertNull(clusters.getCluster(id));
	}

	@Test
	@Timeout(120)
	void aLoadTestIsStartedWatchedLiveAndItsResultAcquiredIntoTheProjectFolder() throws Exception
	{
		ExecAgentConnectDataItem local = execAgent();
		// The sample site is stopped in finally, even when an assertion fails.
		com.sun.net.httpserver.HttpServer site = SamplePrograms.site();
		try {
			File d = new File(dir, "start");
			d.mkdirs();
			SamplePrograms.sample(d, "SampleLoadTest", site.getAddress().getPort(), true);
			String query = "selectDirB64=" + b64(d.getPath()) + "&filePathB64=" + b64(new File(d, "SampleLoadTest.class").getPath());
			String form = call("PopupDirectoryNavigatorStartLoadTestWeblet?" + query, null);
			assertTrue(form.contains("Execute Load Test Job: <FONT COLOR=RED>SampleLoadTest</FONT>") && form.contains("NAME=\"concurrentUsers\""), form);

			// without a ticket the exec agent refuses more than 5 users; a template is saved in the project tree alone
			String outside = "selectDirB64=" + b64(tmp.toString()) + "&filePathB64=" + b64(new File(d, "SampleLoadTest.class").getPath());
			// Sent with the folder tmp, which is outside the project tree, and with 6 users.
			String refused = call(sendJob(outside + "&saveTemplate=1&templateFileName=t.xml", local, 6, 4), null);
			assertTrue(refused.contains("refused to start job"), refused);
			assertFalse(tmp.resolve("t.xml").toFile().exists());

			// Sent from the project folder with 2 users for 6 seconds, so the template t.xml is
			// saved there.
			String next = sendJob(query + "&saveTemplate=1&templateFileName=t.xml", local, 2, 6);
			assertTrue(new File(d, "t.xml").isFile());
			assertTrue(next.startsWith("PopupExecAgentStartConfigWeblet?execAgentId=" + local.getId() + "&jobId="), next);
			// The job id is the last parameter of the next page's query.
			int jobId = Integer.parseInt(next.substring(next.lastIndexOf('=') + 1));
			assertEquals(-2, new ExecAgentNetCmd(local, null).getJobStatus(jobId));
			String monitor = call(next, null);
			Matcher m = Pattern.compile("window.location.href = \"/syteto/webadmininterface/([^\"]*)\"").matcher(monitor);
			assertTrue(m.find() && m.group(1).startsWith("PopupDirectoryNavigatorDisplayLoadTestWeblet?filePathB64=" + b64(new File(d, "SampleLoadTest.class").getPath()) + "&action=waitRemoteEnd"), monitor);
			m = Pattern.compile("IFRAME SRC=\"/syteto/webadmininterface/([^\"]*)\"").matcher(call(m.group(1), null));
			assertTrue(m.find());
			String iframe = m.group(1);
			// The query from '?' up to "&action=" is reused for each live window of this job.
			String params = iframe.substring(iframe.indexOf('?'), iframe.indexOf("&action="));

			// live: the figures grow, the windows and images open with content
			String first = until(iframe, "Total Passed URL Calls");
			assertTrue(first.contains("PopupDisplayStatisticsOverview") && first.contains("ExecAgentJobProgressImageWeblet"), first);
			String later = first;
			// Polls again, up to 50 times, until the count of passed calls has grown.
			for (int i = 0; i < 50 && passedCalls(later) == passedCalls(first); i++) {
				later = until(iframe, "Total Passed URL Calls");
			}
			assertTrue(passedCalls(later) > passedCalls(first), later);
			// the curves of the session time, the failed loops and the users; the progress bar filled to the job's progress
			Matcher img = Pattern.compile("IMG SRC=\"(/syteto/execagent/[^\"]*)\"").matcher(later);
			// The images come in order: session time in green, then failed loops and users in
			// blue.
			for (ServerImageColor color : new ServerImageColor[] { ServerImageColor.forestgreen(), ServerImageColor.blue(), ServerImageColor.blue() }) {
				assertTrue(img.find(), later);
				assertTrue(curvePixels(img.group(1), color) > 0, img.group(1));
			}
			Matcher bar = Pattern.compile("IMG SRC=\"(/syteto/execagent/ExecAgentJobProgressImageWeblet\\?width=300&height=12&progress=([0-9.]+))\"").matcher(later);
			// Polls again while the bar still shows 0 progress.
			for (int i = 0; i < 50 && bar.find() && Float.parseFloat(bar.group(2)) == 0; i++) {
				bar = bar.reset(until(iframe, "Total Passed URL Calls"));
			}
			assertTrue(bar.find(0) && Float.parseFloat(bar.group(2)) > 0, later);
			// Each progress percent gives a fixed pixel count, e.g. 50 gives Math.round(298 * 50 /
			// 100) * 10 = 149 * 10 = 1490.
			assertEquals(Math.round(298 * Float.parseFloat(bar.group(2)) / 100) * 10, LiveMonitorScreensTest.pixels("http://127.0.0.1:" + port + bar.group(1), ServerImageColor.forestgreen(), 1));
			until("PopupDirectoryNavigatorDisplayLiveStatisticsOverviewWeblet" + params, "Page #1: Home");
			String urlWindow = until("PopupDirectoryNavigatorDisplayLiveResponseTimeOfUrlWeblet" + params + "&pageNumber=1&dataRecordIndex=1", "AV Response Time");
			assertTrue(urlWindow.contains("GET http://127.0.0.1:"), urlWindow);
			until("PopupDirectoryNavigatorDisplayLiveErrorOverviewWeblet" + params, "unexpected HTTP status code");
			String curves = until("PopupDirectoryNavigatorDisplayLiveStatisticsCurvesWeblet" + params + "&autoUpdate=0", "users");
			m = Pattern.compile("IMG SRC=\"(/syteto/webadmininterface/PopupDirectoryNavigatorDisplayLiveNetworkEstablishTimeImageWeblet[^\"]*)\"").matcher(curves);
			assertTrue(m.find(), curves);
			assertTrue(curvePixels(m.group(1), ServerImageColor.red()) > 0, m.group(1));		// the connect time of each snapshot
			// While the test runs, the jobs list shows it as running with its id and program.
			assertTrue(call("PopupDirectoryNavigatorDisplayJobsWeblet", null).contains("<TD NOWRAP ALIGN=RIGHT>" + jobId + "</TD><TD NOWRAP>running</TD><TD NOWRAP>SampleLoadTest</TD>"));

			// at the end: the result into the project folder, where the analysis lists it
			String end = until(iframe, "Acquire Test Result");
			m = Pattern.compile("ACTION=\"/syteto/webadmininterface/(PopupDirectoryNavigatorAcquireLoadTestWeblet)\"").matcher(end);
			assertTrue(m.find() && end.contains("VALUE=\"remoteJobCompleted\""), end);
			// Posting the form's action fetches the result into the project folder d.
			String acquired = call(m.group(1) + params + "&action=remoteJobCompleted", null);
			// Exactly one result file, with an .out file of the same name beside it.
			File[] results = d.listFiles((f, n) -> n.endsWith(".prxres"));
			assertEquals(1, results.length, acquired);
			assertTrue(new File(d, results[0].getName().replace(".prxres", ".out")).exists());
			assertTrue(acquired.contains(b64(results[0].getPath())), acquired);
			String analysis = call("PopupAnalyseLoadtestWeblet?loadFileB64=" + b64(results[0].getPath()), null);
			assertTrue(analysis.contains(results[0].getName()) && analysis.contains("<TD ALIGN=RIGHT>2</TD>"), analysis);
		}
		finally {
			site.stop(0);
		}
	}

	@Test
	@Timeout(60)
	void sessionIsEditedInTheMainViewSavedFromTheToolbarAndLoadedBack() throws Exception
	{
		ProxyAdminNetCmd cmd = new ProxyAdminNetCmd("127.0.0.1", WebAdmin.adminPort);
		// The recording is cleared, so it holds the page break "Start" and then /a, /b and /c at
		// indexes 0 to 3.
		cmd.clearRecord();
		cmd.insertPageBreak("Start", 0, null, 0);
		for (String path : new String[] { "/a", "/b", "/c" }) {
			ProxyDataRecord record = new ProxyDataRecord(-1, new syteto.proxysniffer.HttpRequest("http://127.0.0.1" + path, new Vector(java.util.List.of("GET " + path + " HTTP/1.1")), null, 1000, 1, 1));
			record.setHttpResponse(new syteto.proxysniffer.HttpResponse(new Vector(java.util.List.of("HTTP/1.1 200 OK", "Content-Type: text/html")), "ok".getBytes(), 1, 1, 1, 1500));
			cmd.appendProxyDataRecord(record);
		}
		Vector records = cmd.getRecordVector();
		long a = ((ProxyDataRecord) records.elementAt(1)).getId(), b = ((ProxyDataRecord) records.elementAt(2)).getId(), c = ((ProxyDataRecord) records.elementAt(3)).getId();

		// The delete form preselects the URL it was opened on.
		assertTrue(call("MainMenuDeleteURLsIframeWeblet?startDataRecordId=" + b, null).contains("NAME=\"delete_" + b + "\" VALUE=\"1\" CHECKED>"));
		// A delete with no URL checked is refused and keeps all 4 records.
		assertTrue(call("MainMenuDeleteURLsIframeWeblet", "action=delete&startDataRecordId=" + b).contains("Input Error: no URL selected"));
		assertEquals(4, cmd.getRecordVectorSize());
		assertTrue(call("MainMenuDeleteURLsIframeWeblet", "action=delete&startDataRecordId=" + b + "&delete_" + b + "=1").contains("parent.location.replace"));
		assertEquals(3, cmd.getRecordVectorSize());

		// A think time that is not a number is refused; 4 is stored as 4000 ms on a page break
		// inserted before /c.
		assertTrue(call("MainMenuInsertPageBreakIframeWeblet", "action=insert&dataRecordId=" + c + "&pageBreakComment=Pay&thinkTime=x").contains("Input Error: invalid think time"));
		call("MainMenuInsertPageBreakIframeWeblet", "action=insert&dataRecordId=" + c + "&pageBreakComment=Pay&thinkTime=4");
		records = cmd.getRecordVector();
		ProxyDataRecord pay = (ProxyDataRecord) records.elementAt(2);		// before /c
		assertEquals("Pay", pay.getHttpPageBreak().getCommentOrBlank());
		assertEquals(4000, pay.getHttpPageBreak().getDelayMillis());

		assertTrue(call("MainMenuDeletePagesIframeWeblet", "action=delete&startDataRecordId=" + pay.getId()).contains("Input Error: no page selected"));
		// Deleting the page "Pay" removes it and its URL /c, so only Start with /a remains.
		call("MainMenuDeletePagesIframeWeblet", "action=delete&startDataRecordId=" + pay.getId() + "&delete_" + pay.getId() + "=1");
		records = cmd.getRecordVector();
		assertEquals(2, records.size());								// Start with /a
		assertEquals(a, ((ProxyDataRecord) records.elementAt(1)).getId());

		// save: the folder picked in the small tree, then the project navigator stores the file
		assertTrue(call("DirectoryNavigatorSmallTreeIframeWeblet?selectDir=" + b64(dir.getPath()), null).contains("<B>" + dir.getName() + "</B>"));
		assertTrue(call("PopupStoreDataWeblet", "action=store&filename=&title=Shop").contains("Input Error: invalid file name"));
		String page = call("PopupStoreDataWeblet", "action=store&filename=shop&title=Shop&comment=first");
		// The link to the navigator runs up to the next double quote after it.
		String navigator = page.substring(page.indexOf("PopupDirectoryNavigatorWeblet?"), page.indexOf("\"", page.indexOf("PopupDirectoryNavigatorWeblet?")));
		assertTrue(call(navigator, null).contains("shop.prxdat"));
		File saved = new File(dir, "shop.prxdat");
		assertTrue(saved.isFile());

		// The recording is cleared first, so the records below can only come from the file loaded.
		cmd.clearRecord();
		assertTrue(call("PopupDirectoryNavigatorWeblet?action=loadProxyDataDump&selectDir=" + b64(dir.getPath()) + "&filePath=" + b64(saved.getPath()), null).contains("Session shop.prxdat loaded"));
		records = cmd.getRecordVector();
		assertEquals(2, records.size());
		assertEquals("http://127.0.0.1/a", ((ProxyDataRecord) records.elementAt(1)).getHttpRequest().getUrl());
		assertEquals("Shop", WebAdmin.getProxyDataDumpInfo().getTitle());
		assertEquals("first", WebAdmin.getProxyDataDumpInfo().getComment());
	}
}
