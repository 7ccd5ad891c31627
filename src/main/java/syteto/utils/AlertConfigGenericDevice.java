/*
 * Sends alerts by HTTP POST to a device's URL. A device counts as ready only if it is enabled and
 * has an http or https URL. sendNotification builds an HTML page from the notification and posts
 * it. It records each step in a transcript rather than throwing, and returns null only for a
 * device that is not ready.
 */
package syteto.utils;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * A notification device: alerts are posted (HTTP POST, text/html, UTF-8) to the device's URL,
 * e.g. a web hook of a chat or mail gateway. The transcript records the dialogue.
 */
public class AlertConfigGenericDevice {

  private String deviceName = "";
  private String url = "";
  private boolean enabled = true;
  private int timeoutMillis = 30000;

  public AlertConfigGenericDevice() {
  }

  public AlertConfigGenericDevice(String deviceName, String url) {
    this.deviceName = deviceName;
    this.url = url;
  }

  public String getDeviceName() {
    return deviceName;
  }

  public boolean deviceIsReady() {
    return enabled && url != null && (url.startsWith("http://") || url.startsWith("https://"));
  }

  // --- sends one notification; null if the device is not ready
  public AlertConfigGenericDeviceTransmissionTranscript sendNotification(AlertConfig alertConfig, AlertGenericNotificationInstance notification) {
    if (!deviceIsReady()) {
      return null;
    }
    AlertConfigGenericDeviceTransmissionTranscript transcript = new AlertConfigGenericDeviceTransmissionTranscript(deviceName);
    HttpURLConnection connection = null;
    try {
      // The headline passes through Lib.toHtmlText for the title, while the HTML message text goes
      // into the body unchanged.
      byte[] body = ("<html><head><title>" + Lib.toHtmlText(notification.getMessageHeadline()) + "</title></head><body>"
          + notification.getMessageTextHTML() + "</body></html>").getBytes(StandardCharsets.UTF_8);
      transcript.addLine("POST " + url + " (" + body.length + " bytes)");
      connection = (HttpURLConnection) new URL(url).openConnection();
      // Both the connect and the read wait are limited by timeoutMillis, so a silent device cannot
      // block the caller without limit.
      connection.setConnectTimeout(timeoutMillis);
      connection.setReadTimeout(timeoutMillis);
      connection.setDoOutput(true);
      connection.setRequestMethod("POST");
      connection.setRequestProperty("Content-Type", "text/html; charset=UTF-8");
      connection.setRequestProperty("Subject", notification.getMessageHeadline());
      try (OutputStream out = connection.getOutputStream()) {
        out.write(body);
      }
      // getResponseCode waits for the reply. Any 2xx status counts as success, so 204 gives true
      // and 302 gives false.
      int status = connection.getResponseCode();
      transcript.addLine("HTTP " + status + " " + connection.getResponseMessage());
      transcript.setSuccess(status >= 200 && status < 300);
    } catch (Exception ex) {
      transcript.addLine("*** error: " + ex);
      transcript.setSuccess(false);
    } finally {
      // Runs on failure too, so the connection is released in every case.
      if (connection != null) connection.disconnect();
    }
    return transcript;
  }

}
