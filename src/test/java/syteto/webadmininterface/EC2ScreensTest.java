/*
 * Drives the EC2 screens of the web admin against an EC2/IAM query service that runs in this JVM
 * on a free port. Before each test, EC2Config.dat in a temporary runtime directory points both
 * endpoints at that service, and a web server on a free port serves the weblets. page() submits
 * form data together with the selected endpoint, and find() pulls values out of the returned HTML.
 * After each test the runtime directory and the licence key are put back, because the tests
 * replace both.
 */
package syteto.webadmininterface;

import static org.junit.jupiter.api.Assertions.*;

import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

import standin.ec2.EC2QueryApiStandIn;
import syteto.femtowebserver.httpd.Httpd;
import syteto.femtowebserver.httpd.HttpdTest;
import syteto.keymanager.common.Key;
import syteto.proxysniffer.ProxySnifferSettings;

class EC2ScreensTest
{
	@TempDir
	Path dir;

	/**
	 * Kept so that stop() can restore the directory that start() replaces.
	 */
	private String runtimeDir = ProxySnifferSettings.getRuntimeDataDirectory();
	private EC2QueryApiStandIn cloud;
	private HttpServer cloudServer;
	private Httpd httpd;
	private String endpoint;

	// --- the EC2/IAM stand-in on a free port, EC2Config.dat pointing at it, and a web server for the screens
	@BeforeEach
	void start() throws Exception
	{
		cloud = new EC2QueryApiStandIn();
		cloudServer = cloud.start(0);
		int port = cloudServer.getAddress().getPort();
		// The EC2 endpoint and the IAM endpoint both go to the same local port.
		Files.write(dir.resolve("EC2Config.dat"), ("awsAccessKeyId=AKID\nawsSecretKey=secret\nendpoint=http://127.0.0.1:" + port + "/\niamEndpoint=http://127.0.0.1:" + port + "/\n").getBytes());
		// From here on, EC2Config.readFromFile reads the file just written, as the config test
		// checks.
		ProxySnifferSettings.setRuntimeDataDirectory(dir.toString());
		// The us-east-1 path on the local port, URL-encoded once because it travels as a form
		// value.
		endpoint = URLEncoder.encode("http://127.0.0.1:" + port + "/us-east-1", "UTF-8");
		httpd = new Httpd();
		// Port 0 lets the system pick a port; page() reads it back with getServerPort.
		httpd.setServerPort(0);
		httpd.start();
	}

	@AfterEach
	void stop()
	{
		httpd.shutdown();
		cloudServer.stop(0);
		ProxySnifferSettings.setRuntimeDataDirectory(runtimeDir);
		// The AMI test installs a demo key; clearing it here keeps later tests from seeing it.
		ProxySnifferSettings.key = null;
	}

	private String page(String weblet, String form) throws Exception
	{
		String url = "http://127.0.0.1:" + httpd.getServerPort() + "/syteto/webadmininterface/" + weblet;
		// Every request carries the selected endpoint, so even an empty form becomes
		// "&selectedEndpoint=..." and each screen works against the local service.
		return HttpdTest.content(HttpdTest.request(url, null, form + "&selectedEndpoint=" + endpoint));
	}

	private static String find(String regex, String page)
	{
		Matcher m = Pattern.compile(regex).matcher(page);
		// Fails with the pattern as its message when nothing matches; otherwise returns the first
		// group of the first match.
		assertTrue(m.find(), regex);
		return m.group(1);
	}

	@Test
	@Timeout(60)
	void volumesScreenListsLaunchesRebootsTerminatesAndDeletes() throws Exception
	{
		String list = page("EC2GUIVolumesWeblet", "");
		assertTrue(list.contains(EC2GUIVolumesWeblet.PRX_EC2_SNAPSHOT_NTFS_10_DATADISK_DESCRIPTION), list);
		assertTrue(list.contains("eu-west-1 (Ireland)"), list);
		// The first volume option and the first image value are enough to launch an instance.
		String volume = find("<OPTION VALUE=\"(vol-\\w+)\">", list);
		String image = find("NAME=\"selectedImageId\" VALUE=\"(ami-\\w+)\"", list);
		// The manifest name is Base64-encoded for CGI and then URL-encoded again as a form value.
		String launch = "action=doLaunchInstance&selectedImageId=" + image + "&selectedVolumeId=" + volume + "&plainPassword=pw&firewallPort3389=1&manifestNameB64="
				+ URLEncoder.encode(syteto.utils.Base64Encoder.encodeForCGI(EC2GUIVolumesWeblet.PRX_EC2_GUI_AMI_PATTERN + "-54-I-win64"), "UTF-8");

		// the GUI licence key option checks the key before anything is launched
		assertTrue(page("EC2GUIVolumesWeblet", launch + "&selectProfessionalGuiLicense=1&professionalGuiCloudLicenseStr=XXXX").contains("Input Error"));
		// No instance is selectable after the refused launch, which shows that nothing was
		// started.
		assertFalse(page("EC2GUIVolumesWeblet", "").contains("NAME=\"selectedInstanceId\""));

		String launched = page("EC2GUIVolumesWeblet", launch);
		String instance = find("New Instance Launched: (i-\\w+)", launched);
		assertTrue(launched.contains("Volume " + volume + " successful attached to instance " + instance), launched);
		String rebooted = page("EC2GUIVolumesWeblet", "action=doRebootInstance&selectedInstanceId=" + instance);
		// After the reboot the instance is listed as running, with port 3389 open as
		// firewallPort3389 asked.
		assertTrue(rebooted.contains(instance + "</TD>") && rebooted.contains("<B>running</B>") && rebooted.contains("3389 RDP"), rebooted);

		// after the instance is terminated its volume can be deleted
		assertTrue(page("EC2GUIVolumesWeblet", "action=doTerminateInstance&selectedInstanceId=" + instance).contains("terminated</FONT>"));
		// Once deleted, the volume id no longer appears anywhere on the page.
		assertFalse(page("EC2GUIVolumesWeblet", "action=doDeleteVolume&selectedVolumeId=" + volume).contains(volume));
	}

	@Test
	@Timeout(30)
	void configPageShowsAndSavesTheSettings() throws Exception
	{
		assertTrue(page("EC2ConfigWeblet", "").contains("NAME=\"awsAccessKeyId\" VALUE=\"AKID\""));
		// With the proxy switched on, port 0 is refused and the file still holds AKID.
		assertTrue(page("EC2ConfigWeblet", "action=save&useProxy=1&proxyPort=0").contains("Input Error"));
		assertEquals("AKID", syteto.utils.EC2Config.readFromFile().getAwsAccessKeyId());
		// without a proxy its port is not used: a cleared port does not stop the keys from being saved
		assertTrue(page("EC2ConfigWeblet", "action=save&awsAccessKeyId=AKID1&proxyPort=").contains("EC2 Configuration saved"));
		assertEquals("AKID1", syteto.utils.EC2Config.readFromFile().getAwsAccessKeyId());
		// A full save: an endpoint URL-encoded as a form value and the proxy switched on with port
		// 3128; the file then holds the parsed values.
		String saved = page("EC2ConfigWeblet", "action=save&awsAccessKeyId=AKID2&awsSecretKey=s2&endpoint=" + URLEncoder.encode("http://127.0.0.1:1/", "UTF-8")
				+ "&iamEndpoint=x&useProxy=1&proxyHost=127.0.0.1&proxyPort=3128");
		assertTrue(saved.contains("EC2 Configuration saved") && saved.contains("NAME=\"useProxy\" VALUE=\"1\" CHECKED>"), saved);
		syteto.utils.EC2Config c = syteto.utils.EC2Config.readFromFile();
		assertEquals("http://127.0.0.1:1/", c.getEndpoint());
		assertEquals("AKID2", c.getAwsAccessKeyId());
		assertEquals(3128, c.getProxyPort());
		assertTrue(c.getUseProxy());
	}

	@Test
	@Timeout(30)
	void amiScreenListsCompatibleLoadGeneratorsForTheOpener() throws Exception
	{
		String exact = page("EC2SelectAmiWeblet", "");
		assertTrue(exact.contains("opener.document.LaunchAmiForm.launchAmiID.value = amiId;"));
		// The default filter selects version 5.4-I together with the versions compatible with it.
		assertTrue(exact.contains("Version 5.4-I, 5.4-H</B>"), exact);
		// 5.4-I and the older compatible 5.4-H, no GUI image and no 5.3
		assertEquals(3, exact.split("javascript:CopyAmiIdToParent\\('ami-").length - 1, exact);
		assertTrue(exact.contains("<B>high-duty load generator</B>") && exact.contains("Can be instantly rented per hour"));
		assertFalse(exact.contains("loadgen-53-A") || exact.contains(EC2GUIVolumesWeblet.PRX_EC2_GUI_AMI_PATTERN + "-"));
		// The version filter "any" also lists the 5.3 image.
		assertTrue(page("EC2SelectAmiWeblet", "selectPrxVersion=any").contains("loadgen-53-A"));

		// a demo key can pick only the AMIs that are rented per hour
		ProxySnifferSettings.key = new Key("test") {
			public boolean isOnlyDemo() { return true; }
		};
		assertEquals(1, page("EC2SelectAmiWeblet", "").split("javascript:CopyAmiIdToParent\\('ami-").length - 1);
	}
}
