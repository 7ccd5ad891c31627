/*
 * Collects the ticks of one time range in the order add is called, together with the start time of
 * that range; getPerformanceDataTicks returns them as a new array each call.
 */
package syteto.utils;

import java.util.Vector;

/**
 * The passed data ticks of one record within a time range (see
 * PerformanceDataRecord.getPassedPerformanceDataTicksFromPointInTime).
 */
public class PerformanceDataTickResult {

  private long fromStartTime = -1;
  private Vector<PerformanceDataTick> ticks = new Vector<PerformanceDataTick>();


  public PerformanceDataTickResult(long fromStartTime) {
    this.fromStartTime = fromStartTime;
  }


  public void add(PerformanceDataTick pdt) {
    this.ticks.addElement(pdt);
  }


  public long getFromStartTime() {
    return this.fromStartTime;
  }


  public PerformanceDataTick[] getPerformanceDataTicks() {
    return this.ticks.toArray(new PerformanceDataTick[0]);
  }
}
