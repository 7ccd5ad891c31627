package syteto.utils;

import java.util.Vector;

/**
 * One notification condition: whether it is on, the names of the devices it alerts, its limit
 * (session failure rate in percent, or response time in seconds) and, for periodic conditions,
 * the interval in seconds.
 */
public class AlertConfigCondition {

  private boolean enabled = false;
  private Vector deviceNames = new Vector();
  private float limit = 0f;
  private int intervalSeconds = 300;

  public AlertConfigCondition() {
  }

  public AlertConfigCondition(boolean enabled, String deviceName, float limit, int intervalSeconds) {
    this.enabled = enabled;
    deviceNames.addElement(deviceName);
    this.limit = limit;
    this.intervalSeconds = intervalSeconds;
  }

  public boolean isEnabled() { return enabled; }
  public Vector getDeviceNames() { return deviceNames; }
  public int getIntervalSeconds() { return intervalSeconds; }
  public float getSessionFailureRateLimit() { return limit; }
  public float getAvResponseTimePerPageLimit() { return limit; }
  public float getAvResponseTimeOfSlowestPageLimit() { return limit; }

}
