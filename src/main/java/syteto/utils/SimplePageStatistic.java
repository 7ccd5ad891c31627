/*
 * Sums up one page: the page record gives the passed calls, the URL records of the page add their
 * failures and show whether any URL runs in parallel, and the acceptable share is worked out once
 * in the constructor.
 */
package syteto.utils;

/**
 * Call counts of one page: passed page calls are those of the page record, failed page calls
 * the failures of the URL calls within the page.
 */
public class SimplePageStatistic {

  private long passedPageCalls;
  private long failedPageCalls = 0;
  private boolean parallelUrlCalls = false;
  private float acceptablePageCallsPercentage;


  public SimplePageStatistic(PerformanceData performanceData, int pageBreakIndex) {
    PerformanceDataRecord pageRecord = performanceData.getPerformanceDataRecord(pageBreakIndex);
    this.passedPageCalls = pageRecord.getPassedCount();
    int[] urlIndexes = performanceData.getValidUrlIndexesOfPage(pageBreakIndex);
    for (int i = 0; i < urlIndexes.length; i++) {
      PerformanceDataRecord urlRecord = performanceData.getPerformanceDataRecord(urlIndexes[i]);
      this.failedPageCalls += urlRecord.getFailedCount();
      // One parallel URL record is enough to set the flag.
      if (urlRecord.getUrlExecutionMode() == PerformanceDataRecord.URL_EXEC_MODE_PARALLEL) {
        this.parallelUrlCalls = true;
      }
    }
    // Example: 8 passed page calls and 2 failed URL calls give a total of 10; if 3 of 4 sampled
    // page response times are within the maximum, the share is 100 * 8 * 0.75 / 10 = 60.
    this.acceptablePageCallsPercentage = SimpleUrlStatistic.acceptablePercentage(pageRecord, this.passedPageCalls, this.getTotaPageCalls());
  }


  public long getTotaPageCalls() {
    return this.passedPageCalls + this.failedPageCalls;
  }


  public long getTotalPassedPageCalls() {
    return this.passedPageCalls;
  }


  public long getTotalFailedPageCalls() {
    return this.failedPageCalls;
  }


  public float getAcceptablePageCallsPercentage() {
    return this.acceptablePageCallsPercentage;
  }


  public boolean containsParallelUrlCalls() {
    return this.parallelUrlCalls;
  }
}
