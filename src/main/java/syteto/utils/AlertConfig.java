/*
 * Holds an alert configuration as two parts, the notification devices and the notification
 * conditions. alertTransmissionProposed links them: it looks up each device name of a condition
 * among the devices. The whole object is turned into XML and back by XStream. Writing adds an XML
 * declaration before XStream's output, and reading turns any XStream failure into an IOException.
 */
package syteto.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import com.thoughtworks.xstream.XStream;

/**
 * The alert configuration of an exec agent or of a job (AlertConfig.xml): the notification devices
 * (where alerts go) and the notification conditions (which events alert, on which devices, with
 * which limits). Stored as XML through XStream.
 */
public class AlertConfig {

  private AlertConfigNotificationDevices notificationDevices = new AlertConfigNotificationDevices();
  private AlertConfigNotificationConditions notificationConditions = new AlertConfigNotificationConditions();

  public AlertConfigNotificationDevices getNotificationDevices() {
    return notificationDevices;
  }

  public AlertConfigNotificationConditions getNotificationConditions() {
    return notificationConditions;
  }

  // --- true if the condition is enabled and at least one of its devices is ready
  public boolean alertTransmissionProposed(AlertConfigCondition condition) {
    if (condition == null || !condition.isEnabled()) {
      return false;
    }
    // Tries the condition's device names in order and returns on the first one that is ready.
    // Names with no matching device are skipped. Example: names ["mail", "hook"], where "mail" is
    // unknown and "hook" is ready, gives true.
    for (int i = 0; i < condition.getDeviceNames().size(); i++) {
      AlertConfigGenericDevice device = notificationDevices.getAlertDevice((String) condition.getDeviceNames().elementAt(i));
      if (device != null && device.deviceIsReady()) {
        return true;
      }
    }
    return false;
  }

  // --- XML
  private static XStream xstream() {
    XStream xs = new XStream();
    xs.alias("alertConfig", AlertConfig.class);
    xs.alias("alertCondition", AlertConfigCondition.class);
    xs.alias("alertDevice", AlertConfigGenericDevice.class);
    // Reading accepts the classes listed here, so a new class stored in the configuration must be
    // added to this list.
    xs.allowTypes(new Class[] { AlertConfig.class, AlertConfigNotificationDevices.class, AlertConfigNotificationConditions.class,
        AlertConfigCondition.class, AlertConfigGenericDevice.class });
    return xs;
  }

  public byte[] writeToXmlByteArray() throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // Closing the writer flushes its buffered characters into out, so toByteArray after this block
    // gets the complete document.
    try (Writer w = new OutputStreamWriter(out, StandardCharsets.UTF_8)) {
      // XStream does not write the XML declaration itself, so it is written here, declaring UTF-8
      // to match the writer.
      w.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n");
      xstream().toXML(this, w);
    }
    return out.toByteArray();
  }

  public void writeToXmlFile(File file) throws IOException {
    Files.write(file.toPath(), writeToXmlByteArray());
  }

  public static AlertConfig readFromXmlByteArray(byte[] xml) throws IOException {
    try {
      // Reads with UTF-8 to match the encoding that writeToXmlByteArray uses.
      return (AlertConfig) xstream().fromXML(new InputStreamReader(new ByteArrayInputStream(xml), StandardCharsets.UTF_8));
    } catch (RuntimeException ex) {
      throw new IOException("invalid alert configuration: " + ex.getMessage(), ex);
    }
  }

  public static AlertConfig readFromXmlFile(File file) throws IOException {
    return readFromXmlByteArray(Files.readAllBytes(file.toPath()));
  }

}
