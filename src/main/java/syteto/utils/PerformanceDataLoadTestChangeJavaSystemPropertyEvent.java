/*
 * Records one system property change as key, old value and new value. It writes the base event
 * header followed by these three strings as one string array, and readEvent of the base class
 * reads them back in that order (s[0] key, s[1] old, s[2] new).
 */
package syteto.utils;

import syteto.proxysniffer.ObjectTransfer;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A Java system property of the running load test was set (newValue) or cleared (newValue null).
 */
public class PerformanceDataLoadTestChangeJavaSystemPropertyEvent extends PerformanceDataAbstractLoadTestChangeEvent {

  private String key;
  private String oldValue;
  private String newValue;


  public PerformanceDataLoadTestChangeJavaSystemPropertyEvent(long timeOffset, long timeStamp, String key, String oldValue, String newValue) {
    super(timeOffset, timeStamp);
    this.key = key;
    this.oldValue = oldValue;
    this.newValue = newValue;
  }


  public int getEventType() {
    return EVENT_TYPE_CHANGE_JAVA_SYSTEM_PROPERTY;
  }


  public String getSpecificInfoText() {
    // Null values print as markers instead of quoted text, e.g. key "a", new null, old "1" gives a
    // = [cleared] (old value: "1").
    return this.key + " = " + (this.newValue == null ? "[cleared]" : "\"" + this.newValue + "\"") +
        " (old value: " + (this.oldValue == null ? "[not set]" : "\"" + this.oldValue + "\"") + ")";
  }


  void writeObject(DataOutputStream dos) throws IOException {
    // The header must come first, because readEvent reads type, offset and timestamp before the
    // string array.
    super.writeObject(dos);
    ObjectTransfer.writeObjectStringArray(dos, new String[] {this.key, this.oldValue, this.newValue});
  }
}
