/*
 * Keeps notification devices in insertion order and finds them by name.
 */
package syteto.utils;

import java.util.Vector;

/**
 * The notification devices of an alert configuration, found by name.
 */
public class AlertConfigNotificationDevices {

  private Vector devices = new Vector();

  public AlertConfigGenericDevice getAlertDevice(String name) {
    for (int i = 0; i < devices.size(); i++) {
      AlertConfigGenericDevice device = (AlertConfigGenericDevice) devices.elementAt(i);
      // The search is linear, so with duplicate names the first device added wins; no match
      // returns null.
      if (device.getDeviceName().equals(name)) {
        return device;
      }
    }
    return null;
  }

  public void addAlertDevice(AlertConfigGenericDevice device) {
    devices.addElement(device);
  }

}
