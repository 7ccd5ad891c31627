/*
 * One sample with an optional extension. correctClusterMemberTime shifts both the tick's time and
 * the extension's socket timestamp. Static helpers sort ticks by end time and check whether any
 * extension carries the header value. Serialization writes a presence flag before the extension,
 * so readObject knows whether to build one.
 */
package syteto.utils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

/**
 * One sampled call of a page or URL: when it ended, its response time, whether it passed, and
 * optionally the extended sampling data of the URL call.
 */
public class PerformanceDataTick {

  private long dateAndTime = -1;
  /**
   * An int, unlike the long date; -1 until set.
   */
  private int responseTime = -1;
  private boolean passedCall = false;
  private PerformanceDataTickExtension dataTickExtension = null;


  public PerformanceDataTick() {
  }


  public PerformanceDataTick(long dateAndTime, int responseTime, boolean passedCall) {
    this.dateAndTime = dateAndTime;
    this.responseTime = responseTime;
    this.passedCall = passedCall;
  }


  /**
   * Replaces any earlier extension; passing null removes it.
   */
  public void addDataTickExtension(PerformanceDataTickExtension dataTickExtension) {
    this.dataTickExtension = dataTickExtension;
  }


  public boolean hasDataTickExtension() {
    return this.dataTickExtension != null;
  }


  public PerformanceDataTickExtension getDataTickExtension() {
    return this.dataTickExtension;
  }


  public long getDateAndTime() {
    return this.dateAndTime;
  }


  public int getResponseTime() {
    return this.responseTime;
  }


  public boolean isPassedCall() {
    return this.passedCall;
  }


  public void correctClusterMemberTime(long deltaTime) {
    // Shifts the extension too, so its socket timestamp stays on the same clock as the tick.
    this.dateAndTime += deltaTime;
    if (this.dataTickExtension != null) {
      this.dataTickExtension.correctClusterMemberTime(deltaTime);
    }
  }


  public static void sortByDateAndTime(PerformanceDataTick[] ticks) {
    Arrays.sort(ticks, new Comparator<PerformanceDataTick>() {
      public int compare(PerformanceDataTick a, PerformanceDataTick b) {
        // Long.compare avoids subtraction overflow; the stable sort keeps ticks with equal times
        // in their given order.
        return Long.compare(a.dateAndTime, b.dateAndTime);
      }
    });
  }


  /**
   * Returns at the first tick whose extension holds that header value; an empty array gives false.
   */
  public static boolean hasDynaTraceResponseHeaderFieldValues(PerformanceDataTick[] ticks) {
    for (int i = 0; i < ticks.length; i++) {
      if (ticks[i].hasDataTickExtension() && (ticks[i].getDataTickExtension().getDynaTraceResponseHeaderFieldValue() != null)) {
        return true;
      }
    }
    return false;
  }


  public void writeObject(DataOutputStream dos) throws IOException {
    dos.writeLong(this.dateAndTime);
    dos.writeInt(this.responseTime);
    dos.writeBoolean(this.passedCall);
    // The flag lets readObject tell whether extension data follows.
    dos.writeBoolean(this.dataTickExtension != null);
    if (this.dataTickExtension != null) {
      this.dataTickExtension.writeObject(dos);
    }
  }


  public void readObject(DataInputStream dis, String versionString) throws IOException {
    this.dateAndTime = dis.readLong();
    this.responseTime = dis.readInt();
    this.passedCall = dis.readBoolean();
    if (dis.readBoolean()) {
      this.dataTickExtension = new PerformanceDataTickExtension();
      this.dataTickExtension.readObject(dis);
    }
  }
}
