/*
 * Records one notification attempt: the device name, whether it succeeded, and the lines of its
 * dialogue. writeObject and readObject move these fields over a data stream in a fixed order
 * through ObjectTransfer, and readObject replaces all three fields.
 */
package syteto.utils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import syteto.proxysniffer.ObjectTransfer;

/**
 * What happened when a notification was sent to a device: the device, success and the lines of the
 * dialogue.
 */
public class AlertConfigGenericDeviceTransmissionTranscript {

  private String deviceName = "";
  private boolean success = false;
  private Vector<String> lines = new Vector<String>();

  public AlertConfigGenericDeviceTransmissionTranscript() {
  }

  public AlertConfigGenericDeviceTransmissionTranscript(String deviceName) {
    this.deviceName = deviceName;
  }

  public void addLine(String line) { lines.addElement(line); }
  public void setSuccess(boolean success) { this.success = success; }
  public boolean isSuccess() { return success; }
  public Vector<String> getLines() { return lines; }

  /**
   * Field order is name, success, lines, and readObject must read them in exactly this order.
   */
  public void writeObject(DataOutputStream out) throws IOException {
    ObjectTransfer.writeObjectString(out, deviceName);
    out.writeBoolean(success);
    ObjectTransfer.writeObjectStringVector(out, lines);
  }

  public void readObject(DataInputStream in) throws IOException {
    deviceName = ObjectTransfer.readObjectString(in);
    success = in.readBoolean();
    // Replaces the whole line list with the one read from the stream, so earlier lines are
    // dropped.
    lines = ObjectTransfer.readObjectStringVector(in);
  }

}
