package syteto.utils;

/**
 * Call counts of one URL record and the share of its calls that passed within the maximum
 * acceptable response time. The share of passed calls in time comes from the sampled response
 * times (all passed calls when none are sampled or no maximum is set); failed calls never count.
 */
public class SimpleUrlStatistic {

  private long passedCalls;
  private long totalCalls;
  private float acceptableCallsPercentage;


  public SimpleUrlStatistic(PerformanceData performanceData, int urlIndex) {
    PerformanceDataRecord record = performanceData.getPerformanceDataRecord(urlIndex);
    this.passedCalls = record.getPassedCount();
    this.totalCalls = record.getPassedCount() + record.getFailedCount();
    this.acceptableCallsPercentage = acceptablePercentage(record, this.passedCalls, this.totalCalls);
  }


  static float acceptablePercentage(PerformanceDataRecord record, long passed, long total) {
    if (total <= 0) {
      return 0f;
    }
    float inTime = 1f;
    PerformanceDataTick[] ticks = record.getPassedPerformanceDataTicks();
    if ((record.getMaxAcceptableResponseTime() >= 0) && (ticks.length > 0)) {
      int ok = 0;
      for (int i = 0; i < ticks.length; i++) {
        if (ticks[i].getResponseTime() <= record.getMaxAcceptableResponseTime()) {
          ok++;
        }
      }
      inTime = (float) ok / ticks.length;
    }
    return 100f * passed * inTime / total;
  }


  public long getPassedCalls() {
    return this.passedCalls;
  }


  public long getTotalCalls() {
    return this.totalCalls;
  }


  public float getAcceptableCallsPercentage() {
    return this.acceptableCallsPercentage;
  }
}
