/*
 * Covers alert configuration and generic notification devices. The first test checks that a
 * condition proposes an alert only when it is enabled and names a ready device, and that devices
 * survive an XML round trip. The second runs a local HttpServer and checks that the device's
 * transcript reports success for a 204 reply and failure for an unknown path, and that the posted
 * body carries the title and the HTML content.
 */
package syteto.utils;

import static org.junit.jupiter.api.Assertions.*;

import java.io.InputStream;
import java.net.InetSocketAddress;

import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

class AlertConfigTest {

	@Test
	void conditionAlertsOnlyOnReadyDevicesAndSurvivesXml() throws Exception {
		AlertConfig config = new AlertConfig();
		// With no devices registered, the default job-end condition proposes no alert.
		assertFalse(config.alertTransmissionProposed(config.getNotificationConditions().getAlertConfigJobEndInfo()));
		config.getNotificationDevices().addAlertDevice(new AlertConfigGenericDevice("hook", "http://127.0.0.1:1/alert"));
		// A device with an empty URL is registered but is not ready, so a condition naming it
		// proposes nothing.
		config.getNotificationDevices().addAlertDevice(new AlertConfigGenericDevice("none", ""));
		AlertConfigCondition onHook = new AlertConfigCondition(true, "hook", 5f, 60);
		AlertConfigCondition onNone = new AlertConfigCondition(true, "none", 5f, 60);
		assertTrue(config.alertTransmissionProposed(onHook));
		assertFalse(config.alertTransmissionProposed(onNone));
		// A disabled condition proposes nothing even though its device is ready.
		assertFalse(config.alertTransmissionProposed(new AlertConfigCondition(false, "hook", 5f, 60)));

		AlertConfig read = AlertConfig.readFromXmlByteArray(config.writeToXmlByteArray());
		assertTrue(read.getNotificationDevices().getAlertDevice("hook").deviceIsReady());
		assertNull(read.getNotificationDevices().getAlertDevice("other"));
		// A well-formed document that is not an alert configuration fails with an IOException.
		assertThrows(java.io.IOException.class, () -> AlertConfig.readFromXmlByteArray("<x/>".getBytes()));
	}

	@Test
	void deviceTranscriptTellsWhetherTheHookAccepted() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// The one-element array lets the handler lambda hand the received body back to the test
		// thread.
		final String[] received = new String[1];
		server.createContext("/ok", exchange -> {
			try (InputStream in = exchange.getRequestBody()) {
				received[0] = new String(in.readAllBytes(), "UTF-8");
			}
			// A length of -1 sends the 204 without a response body.
			exchange.sendResponseHeaders(204, -1);
			exchange.close();
		});
		server.start();
		try {
			String base = "http://127.0.0.1:" + server.getAddress().getPort();
			AlertGenericNotificationInstance notification = new AlertGenericNotificationInstance(null, "Job 4 completed", "<p>done</p>");
			AlertConfigGenericDeviceTransmissionTranscript ok = new AlertConfigGenericDevice("hook", base + "/ok").sendNotification(null, notification);
			assertTrue(ok.isSuccess());
			assertTrue(received[0].contains("<title>Job 4 completed</title>") && received[0].contains("<p>done</p>"));
			// No context matches "/missing", so the server replies 404 and the transcript reports
			// failure.
			assertFalse(new AlertConfigGenericDevice("hook", base + "/missing").sendNotification(null, notification).isSuccess());
		} finally {
			server.stop(0);
		}
	}

}
