/*
 * Accumulates the statistics of one measured item in a load test, which is either a page break
 * that sums delays and page response times or URL data that counts passed and failed calls with
 * their times, sizes and network phases. The first recording call fixes the data type, and later
 * calls of the other kind throw. Passed calls are sampled into ticks for percentiles. Failures are
 * kept in detail only while the count cap and the shared memory budget on PerformanceData allow,
 * and always in the basic failure map. The record can be written to and read from a binary stream,
 * shifted in time, and merged with records of cluster members.
 */
package syteto.utils;

import syteto.proxysniffer.ObjectTransfer;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.InflaterInputStream;

/**
 * One instance per measured step; most recording methods lock on the instance, and the failure
 * methods also lock on failureVector first.
 */
public class PerformanceDataRecord {
  /**
   * Data type values: NO_TYPE until the first recording call decides between page break and URL
   * data.
   */
  public final static int TYPE_NO_TYPE = -1;
  public final static int TYPE_PAGE_BREAK = 0;
  public final static int TYPE_PERFORMANCE_DATA = 1;

  /**
   * URL execution modes, stored from the first passed or failed URL; NO_DATA means no URL call has
   * been recorded yet.
   */
  public final static int URL_EXEC_MODE_NO_DATA = -1;
  public final static int URL_EXEC_MODE_SERIAL = 1;
  public final static int URL_EXEC_MODE_PARALLEL = 2;

  /**
   * Stays -1 when the record is built without a step number.
   */
  private int threadStep = -1;

  private PerformanceData performanceData = null;

  /**
   * Sampling steps derived from the percentile sampling rates: 0 means no ticks are stored, 1
   * means every passed call is stored, n stores one of every n calls.
   */
  private int percentilePagePassedTrigger = 0;
  private int percentileUrlPassedTrigger = 0;
  /**
   * Volatile so getters and validity checks see the type set by a recording thread without taking
   * the lock.
   */
  private volatile int dataType = TYPE_NO_TYPE; // (see constants above)
  private String infoText = null;
  /**
   * -1 disables the limit; setMaxAcceptableResponseTime clamps anything below -1 to this value.
   */
  private long maxAcceptableResponseTime = -1;

  /**
   * Defaults to 2, the same value that setInfoText(HttpTestURL) requires before force-terminate
   * can be set and that the cluster merge treats as not yet set.
   */
  private int failureActionType = 2;
  private boolean failureActionForceTerminateUser = false;

  private int urlExecutionMode = URL_EXEC_MODE_NO_DATA;

  private ScreenshotImage screenshotImage = null;

  /**
   * Page-break sums; the average delay is totalPageBreakDelay divided by totalPageBreakCount.
   */
  private volatile long totalPageBreakDelay = 0;
  private volatile long totalPageBreakCount = 0;

  private volatile long passedCount = 0;
  private volatile long failedCount = 0;
  private volatile long totalTime = 0;
  /**
   * -1 marks that no time has been recorded yet, so the first sample always sets both minimum and
   * maximum.
   */
  private volatile long minTime = -1;
  private volatile long maxTime = -1;
  private volatile long totalSize = 0;
  private volatile String firstReceivedMimeType = null;
  /**
   * Sampled response time ticks used for percentiles and time-window queries; Vector methods lock
   * on the vector, so appends outside the record lock do not corrupt it.
   */
  private Vector<PerformanceDataTick> dataTickVector = new Vector<PerformanceDataTick>(128);

  /**
   * Keeps one entry per failure even when no detailed failure info could be stored.
   */
  private PerformanceDataRecordBasicFailureMap basicFailureMap = new PerformanceDataRecordBasicFailureMap();

  /**
   * Holds PerformanceDataRecordFailureInfo objects and doubles as the lock that keeps the count
   * check, the append and serialization of failures consistent.
   */
  private Vector failureVector = new Vector(64);
  /**
   * Stores the failed URL objects; each failure info holds only the key token returned by put.
   */
  private PerformanceDataRecordFailureUrlHashtable failureUrlHashtable = new PerformanceDataRecordFailureUrlHashtable();

  /**
   * Time sums start at -1 meaning no measurement, and the first valid sample turns them into 0
   * before adding; counts start at 0.
   */
  private volatile long totalDNSResolveTimeSummary = -1;
  private volatile long totalDNSResolveCount = 0;
  private volatile long totalDNSCacheHitCount = 0;
  private volatile long totalNetworkEstablishTimeSummary = -1;
  private volatile long totalNetworkEstablishCount = 0;
  private volatile long totalSSLHandshakeTimeSummary = -1;
  private volatile long totalSSLHandshakeCount = 0;

  /**
   * Phase timing sums, -1 until a passed call reports a non-negative value; averages return -1
   * while they are still -1.
   */
  private volatile long totalRequestTransmitTime = -1;
  private volatile long totalResponseHeaderWaitTime = -1;
  private volatile long totalResponseHeaderReceiveTime = -1;
  private volatile long totalResponseContentReceiveTime = -1;

  /**
   * Most recent values for live display, overwritten on each call; the two response times only
   * ever hold one kind of data.
   */
  private volatile long lastValidPageResponseTime = -1; // only for TYPE_PAGE_BREAK
  private volatile long lastValidUrlResponseTime = -1; // only for TYPE_PERFORMANCE_DATA
  private volatile long lastDNSResolveTime = -1;
  private volatile long lastDNSResolveTimeStamp = -1;
  private volatile long lastNetworkEstablishTime = -1;
  private volatile long lastSSLHandshakeTime = -1;


  /**
   * Empty record for readObject to fill; performanceData stays null, so the sampling and snapshot
   * limits are not available from it.
   */
  public PerformanceDataRecord() {
  }


  /**
   * Reads the sampling rates from performanceData right away, so those rates must be set before
   * records are created.
   */
  public PerformanceDataRecord(int threadStep, PerformanceData performanceData) {
    this.threadStep = threadStep;
    this.performanceData = performanceData;

    this.calcPercentilePassedTrigger();
  }


  PerformanceDataRecord(PerformanceData performanceData) {
    this.performanceData = performanceData;

    this.calcPercentilePassedTrigger();
  }


  /**
   * Turns a sampling percentage into a step: rate at or below 0 gives 0, no ticks; rate 100 or
   * more gives 1, every call; otherwise 100 divided by the rate, rounded.
   */
  private void calcPercentilePassedTrigger() { // calculates the percentile-passed-trigger
    // for page data
    if (this.performanceData.getPercentilePageSamplingRate() <= 0) {
      this.percentilePagePassedTrigger = 0; // percentile data sampling not possible (no percentile will be calculated)
    }
    else {
      if (this.performanceData.getPercentilePageSamplingRate() >= 100) {
        this.percentilePagePassedTrigger = 1; // percentile data for all possible events
      }
      else {
        // Example: rate 20 gives round(5.0) = 5, one tick per five passed calls; rate 30 gives
        // round(3.33) = 3, so the sampled share is about 33 percent, not exactly 30.
        this.percentilePagePassedTrigger = Math.round(100f / this.performanceData.getPercentilePageSamplingRate());
      }
    }

    // for Url data
    if (this.performanceData.getPercentileUrlSamplingRate() <= 0) {
      this.percentileUrlPassedTrigger = 0; // percentile data sampling not possible (no percentile will be calculated)
    }
    else {
      if (this.performanceData.getPercentileUrlSamplingRate() >= 100) {
        this.percentileUrlPassedTrigger = 1; // percentile data for all possible events
      }
      else {
        this.percentileUrlPassedTrigger = Math.round(100f / this.performanceData.getPercentileUrlSamplingRate());
      }
    }
  }


  int getThreadStep() {
    return this.threadStep;
  }


  public PerformanceData getPerformanceDataObject() {
    return this.performanceData;
  }


  public int getDataType() { // (see constants above)
    return this.dataType;
  }


  void setDataType(int dataType) { // (see constants above)
    this.dataType = dataType;
  }


  /**
   * A call with average time 0 is valid, so validity depends on the passed and failed counters,
   * not on the times.
   */
  public boolean isValidPerformanceData() {
    if (this.dataType != TYPE_PERFORMANCE_DATA) {
      return false;
    }
    else {
      // a correct call count with average = 0 is possible, so the counters decide
      return this.passedCount > 0 || this.failedCount > 0;
    }
  }


  public boolean isValidPageBreak() {
    if (this.dataType != TYPE_PAGE_BREAK) {
      return false;
    }
    else {
      return this.totalPageBreakCount > 0;
    }
  }


  /**
   * Only the first non-null text is stored and later calls leave it; replaceInfoText is the way to
   * overwrite it.
   */
  protected void setInfoText(String infoText) {
    if ((this.infoText == null) && (infoText != null)) {
      synchronized(this) {
        this.infoText = new String(infoText);
      }
    }
  }


  /**
   * Like the String variant, but the first URL with info text also sets the failure action
   * settings; URLs without info text change nothing.
   */
  protected void setInfoText(HttpTestURL url) {
    if (this.infoText == null) {
      String infoText = url.getRequestInfoText();
      if (infoText != null) {
        synchronized(this) {
          this.infoText = new String(infoText);
          this.failureActionType = url.getFailureActionType();
          // Force-terminate is kept only together with failure action type 2; for any other type
          // it is stored as false.
          this.failureActionForceTerminateUser = url.isFailureActionForceTerminateUser() && (url.getFailureActionType() == 2);
        }
      }
    }
  }


  /**
   * Overwrites unconditionally unless the new text is null, which keeps the old text.
   */
  protected void replaceInfoText(String infoText) {
    if (infoText != null) {
      synchronized (this) {
        this.infoText = new String(infoText);
      }
    }
  }


  /**
   * Sets the data type only while it is still NO_TYPE, so an established type is never changed
   * here.
   */
  void setInfoText(int dataType, String infoText) {
    if (this.dataType == TYPE_NO_TYPE) {
      this.dataType = dataType;
    }

    this.setInfoText(infoText);
  }


  public String getInfoText() {
    return this.infoText;
  }


  /**
   * Example: -5 is stored as -1 (disabled), while -1, 0 and positive values are stored as given.
   */
  public void setMaxAcceptableResponseTime(long maxAcceptableResponseTime) {
    if (maxAcceptableResponseTime < -1) {
      this.maxAcceptableResponseTime = -1; // disabled
    }
    else {
      this.maxAcceptableResponseTime = maxAcceptableResponseTime;
    }
  }


  public long getMaxAcceptableResponseTime() {
    return this.maxAcceptableResponseTime;
  }


  public void modifyFailureActionType(int failureActionType) {
    this.failureActionType = failureActionType;
  }


  public int getFailureActionType() {
    return this.failureActionType;
  }


  public boolean isFailureActionForceTerminateUser() {
    return this.failureActionForceTerminateUser;
  }


  public int getUrlExecutionMode() {
    return this.urlExecutionMode;
  }


  /**
   * Returns S for serial and P for parallel execution.
   */
  public static String urlExecutionModeToString(int executionMode) {
    switch (executionMode) {
      case URL_EXEC_MODE_SERIAL:
        return "S";
      case URL_EXEC_MODE_PARALLEL:
        return "P";
      // The default label falls through to the NO_DATA case, so any unknown value also yields "?".
      default:
      case URL_EXEC_MODE_NO_DATA:
        return "?";
    }
  }


  public void setScreenshotImage(ScreenshotImage screenshotImage) {
    this.screenshotImage = screenshotImage;
  }


  public boolean hasScreenshotImage() {
    return (this.screenshotImage != null);
  }


  public ScreenshotImage getScreenshotImage() {
    return this.screenshotImage;
  }


  /**
   * Counts a page break and adds its delay; the first call fixes the type as page break, and a
   * record already holding URL data throws.
   */
  void addPageBreak(long time) {
    // uses no performance data tick for adding page breaks!
    synchronized(this) {
      if (this.dataType == TYPE_NO_TYPE) {
        this.dataType = TYPE_PAGE_BREAK;
      }
      if (this.dataType == TYPE_PERFORMANCE_DATA) {
        throw new RuntimeException("invalid call for measuring page data - data type of measured item is TYPE_PERFORMANCE_DATA (URL data)");
      }

      this.totalPageBreakDelay += time;
      this.totalPageBreakCount++;
    }
  }


  /**
   * Records a page response time as a passed call under the lock; unlike addPageBreak it does not
   * set the data type, so it relies on addPageBreak having run for this record.
   */
  void addPageBreakPerformanceDataTick(long now, int time) {
    synchronized(this) {
      if (this.dataType == TYPE_PERFORMANCE_DATA) {
        throw new RuntimeException("invalid call for measuring page data - data type of measured item is TYPE_PERFORMANCE_DATA (URL data)");
      }

      this.totalTime += time;
      if (time > this.maxTime) {
        this.maxTime = time;
      }
      // The -1 check runs first so that the first sample replaces the sentinel; the following
      // comparison then handles later samples.
      if (this.minTime == -1) {
        this.minTime = time;
      }
      if (time < this.minTime) {
        this.minTime = time;
      }

      this.lastValidPageResponseTime = time;

      this.passedCount++;
    }

    // The tick is appended outside the record lock; the Vector itself serializes concurrent
    // appends.
    if (this.percentilePagePassedTrigger > 0) {
      if (this.percentilePagePassedTrigger == 1) { // no trigger - all passed calls included in percentile
        PerformanceDataTick pdt = new PerformanceDataTick(now, time, true);
        this.dataTickVector.addElement(pdt);
      }
      else { // with trigger
        // Sampling uses the page break count, not passedCount: with trigger 4, counts 1, 5, 9 give
        // (count - 1) % 4 == 0, so the first page break of each group of four is sampled.
        if (((this.totalPageBreakCount - 1) % this.percentilePagePassedTrigger) == 0) {
          PerformanceDataTick pdt = new PerformanceDataTick(now, time, true);
          this.dataTickVector.addElement(pdt);
        }
      }
    }
  }


  /**
   * Returns -1 when nothing was recorded; integer division truncates, for example 250 ms over 3
   * breaks gives 83.
   */
  public long getAveragePageBreakDelay() {
    if (this.totalPageBreakCount <= 0)
      return -1;
    else
      return this.totalPageBreakDelay / this.totalPageBreakCount;
  }


  /**
   * Adds time and size without changing passedCount, so averages shift without a new call being
   * counted; sizes of 0 or less are ignored.
   */
  void addTotalTimeAndSize(long time, long size) {
    if (this.dataType == TYPE_NO_TYPE) {
      this.dataType = TYPE_PERFORMANCE_DATA;
    }
    if (this.dataType == TYPE_PAGE_BREAK) {
      throw new RuntimeException("invalid call for measuring URL data - data type of measured item is TYPE_PAGE_BREAK");
    }

    this.totalTime += time;
    if (size > 0) {
      this.totalSize += size;
    }
  }


  /**
   * Adjusts the passed count directly, without times; a negative difference lowers it.
   */
  void modPassed(int diffPassedCount) {
    this.passedCount += diffPassedCount;
  }


  /**
   * Core of passed URL recording; the caller must hold the record lock, which the public addPassed
   * takes.
   */
  private void addPassed(long time, long byteSize, HttpTestURL url) throws IOException {
    // Negative times are clamped to 0 so they cannot lower the sum or produce a negative minimum.
    if (time < 0) {
      time = 0;
    }

    if (this.dataType == TYPE_NO_TYPE) {
      this.dataType = TYPE_PERFORMANCE_DATA;
    }
    if (this.dataType == TYPE_PAGE_BREAK) {
      throw new RuntimeException("invalid call for measuring URL data - data type of measured item is TYPE_PAGE_BREAK");
    }
    // The execution mode of the first recorded URL is kept for the record.
    if (this.urlExecutionMode == URL_EXEC_MODE_NO_DATA) {
      this.urlExecutionMode = url.getUrlExecutionMode();
    }

    this.totalTime += time;
    if (time > this.maxTime) {
      this.maxTime = time;
    }
    if (this.minTime == -1) {
      this.minTime = time;
    }
    if (time < this.minTime) {
      this.minTime = time;
    }

    if (byteSize > 0) {
      this.totalSize += byteSize;
    }

    // Only the first Content-Type header seen is kept; getContentType and getContentTypeParameter
    // split it later.
    if (this.firstReceivedMimeType == null) {
      String mimeType = url.getHeaderField("Content-Type");
      if (mimeType != null) {
        this.firstReceivedMimeType = new String(mimeType);
      }
    }

    // Each tick gets an extension with URL details when the add option of performanceData is
    // positive; the tick time is the current clock, not the call start.
    if (this.percentileUrlPassedTrigger > 0) {
      if (this.percentileUrlPassedTrigger == 1) { // no trigger - all passed calls included in percentile
        PerformanceDataTick pdt = new PerformanceDataTick(System.currentTimeMillis(), (int) time, true);
        if (this.performanceData.getPercentileUrlSamplingRateAddOption() > 0) {
          PerformanceDataTickExtension pde = new PerformanceDataTickExtension(url, true, this.performanceData.getPercentileUrlSamplingRateAddOption());
          pdt.addDataTickExtension(pde);
        }

        this.dataTickVector.addElement(pdt);
      }
      else { // with trigger
        // passedCount is tested before it is incremented: with trigger 5, counts 0, 5, 10 match,
        // so the 1st, 6th and 11th passed calls are sampled.
        if ((this.passedCount % this.percentileUrlPassedTrigger) == 0) {
          PerformanceDataTick pdt = new PerformanceDataTick(System.currentTimeMillis(), (int) time, true);
          if (this.performanceData.getPercentileUrlSamplingRateAddOption() > 0) {
            PerformanceDataTickExtension pde = new PerformanceDataTickExtension(url, true, this.performanceData.getPercentileUrlSamplingRateAddOption());
            pdt.addDataTickExtension(pde);
          }

          this.dataTickVector.addElement(pdt);
        }
      }
    }

    // Must stay after the sampling test, or the sampled calls would shift to the 5th, 10th and so
    // on.
    this.passedCount++;

    this.lastValidUrlResponseTime = time;
  }


  /**
   * Records the call and its network phase timings under a single lock, so readers of the sums see
   * both parts together.
   */
  void addPassed(HttpTestURL url) throws IOException {
    synchronized(this) {
      this.addPassed(url.getTotalTime(), url.getTotalSize(), url);

      if (url.getDNSPerformanceData() != null) {
        DNSCacheResolution dnsCacheResolution = url.getDNSPerformanceData();

        // Only resolution source 3 counts as a measured resolution; any other source increments
        // the cache hit count instead.
        if (dnsCacheResolution.getResolutionSource() == 3) { // no measurement for DNS cache hits -> wrong statistics

          if (this.totalDNSResolveTimeSummary == -1) { // init. value
            this.totalDNSResolveTimeSummary = 0;
          }
          this.totalDNSResolveTimeSummary += dnsCacheResolution.getDnsResolveTime();
          this.totalDNSResolveCount++;

          this.lastDNSResolveTime = dnsCacheResolution.getDnsResolveTime();
          this.lastDNSResolveTimeStamp = System.currentTimeMillis();
        }
        else {
          this.totalDNSCacheHitCount++;
        }
      }

      // A negative establish time means the value was not measured; it is left out of sum and
      // count.
      if (url.getNetworkEstablishTime() >= 0) {

        if (this.totalNetworkEstablishTimeSummary == -1) { // init. value
          this.totalNetworkEstablishTimeSummary = 0;
        }
        this.totalNetworkEstablishTimeSummary += url.getNetworkEstablishTime();
        this.totalNetworkEstablishCount++;
      }
      // The last value is stored even when negative, so it may show that the most recent call did
      // not measure it.
      this.lastNetworkEstablishTime = url.getNetworkEstablishTime();


      if (url.getSSLHandshakeTime() >= 0) {

        if (this.totalSSLHandshakeTimeSummary == -1) { // init. value
          this.totalSSLHandshakeTimeSummary = 0;
        }
        this.totalSSLHandshakeTimeSummary += url.getSSLHandshakeTime();
        this.totalSSLHandshakeCount++;
      }
      this.lastSSLHandshakeTime = url.getSSLHandshakeTime();

      // Phase sums have no own counter; their averages divide by passedCount.
      if (url.getRequestTransmitTime() >= 0) {

        if (this.totalRequestTransmitTime == -1) { // init. value
          this.totalRequestTransmitTime = 0;
        }
        this.totalRequestTransmitTime += url.getRequestTransmitTime();
      }

      if (url.getResponseHeaderWaitTime() >= 0) {

        if (this.totalResponseHeaderWaitTime == -1) { // init. value
          this.totalResponseHeaderWaitTime = 0;
        }
        this.totalResponseHeaderWaitTime += url.getResponseHeaderWaitTime();
      }

      if (url.getResponseHeaderReceiveTime() >= 0) {

        if (this.totalResponseHeaderReceiveTime == -1) { // init. value
          this.totalResponseHeaderReceiveTime = 0;
        }
        this.totalResponseHeaderReceiveTime += url.getResponseHeaderReceiveTime();
      }

      if (url.getResponseContentReceiveTime() >= 0) {

        if (this.totalResponseContentReceiveTime == -1) { // init. value
          this.totalResponseContentReceiveTime = 0;
        }
        this.totalResponseContentReceiveTime += url.getResponseContentReceiveTime();
      }
    }
  }


  /**
   * Adjusts the failed count directly, without adding failure details.
   */
  void modFailed(int addFailedCount) {
    this.failedCount += addFailedCount;
  }


  /**
   * Records a failed call; the last network values are updated before any lock, then the count,
   * the detailed failure info if limits allow, and always one basic map entry.
   */
  public void addFailed(int statusType, String cause, HttpTestURL url, LogVector logVector, HttpLoadTestUserContextTable httpLoadTestUserContextTable) throws IOException {
    DNSCacheResolution dnsCacheResolution = url.getDNSPerformanceData();
    // Same DNS rule as for passed calls, but only the last values are updated; the DNS sums stay
    // unchanged for failures.
    if ((dnsCacheResolution != null) && (dnsCacheResolution.getResolutionSource() == 3)) { // no measurement for DNS cache hits -> wrong statistics
      this.lastDNSResolveTime = dnsCacheResolution.getDnsResolveTime();
      this.lastDNSResolveTimeStamp = System.currentTimeMillis();
    }

    this.lastNetworkEstablishTime = url.getNetworkEstablishTime();
    this.lastSSLHandshakeTime = url.getSSLHandshakeTime();

    long occurTime = -1;

    // Lock order is failureVector, then the record; the second overload keeps the same order,
    // which prevents the two locks being taken in opposite order.
    synchronized (this.failureVector) {
      // Only a URL whose status type is 1 gets the passed status type; any other status type is
      // kept.
      if (url.getStatusType() == 1) {
        url.setStatusType(statusType);
      }

      synchronized(this) {
        if (this.dataType == TYPE_NO_TYPE) {
          this.dataType = TYPE_PERFORMANCE_DATA;
        }
        if (this.dataType == TYPE_PAGE_BREAK) {
          throw new RuntimeException("invalid call for measuring URL data - data type of measured item is TYPE_PAGE_BREAK");
        }
        if (this.urlExecutionMode == URL_EXEC_MODE_NO_DATA) {
          this.urlExecutionMode = url.getUrlExecutionMode();
        }
        this.failedCount++;
      }


      // A maximum of 0 means unlimited; once the list holds the maximum, no details are stored and
      // occurTime stays -1.
      if ((this.performanceData.getMaxErrorSnapshots() == 0) || // unlimited or enough stored failure info objects
          (this.failureVector.size() < this.performanceData.getMaxErrorSnapshots())) {

        // A memory maximum of -1 means no memory limit; otherwise performanceData decides, also
        // based on this record's failure action type.
        if ((this.performanceData.getMaxErrorSnapshotsMemory() == -1) ||
            (this.performanceData.hasMoreErrorSnapshotMemory(this.failureActionType))) { // be sure to have enough free memory left to store failure info objects

          // The URL is stored first, because the failure info needs its key token and its size is
          // counted in the memory budget.
          String urlReferenceKeyToken = this.failureUrlHashtable.put(url);

          long currentUrlObjectSize = this.failureUrlHashtable.getApproximateSize(urlReferenceKeyToken);

          PerformanceDataRecordFailureInfo failureInfo = new PerformanceDataRecordFailureInfo(this, cause, urlReferenceKeyToken, logVector, httpLoadTestUserContextTable);
          this.failureVector.addElement(failureInfo);

          // The size of the URL and the failure info is added to the budget shared by all records
          // of this PerformanceData.
          long currentDelta = currentUrlObjectSize + failureInfo.getApproximateSize();
          this.performanceData.addToErrorSnapshotMemory(currentDelta);

          occurTime = failureInfo.getFailureDate().getTime();
        }
        else {
          // no detailed content, additional data will be lost
          this.basicFailureMap.addFailureEntry(url.getStatusType(), url.getStatus(), System.currentTimeMillis());
          // Returns early because the basic entry was just added; falling through would add it a
          // second time.
          return;
        }
      }
    }

    // With details stored, the entry uses the failure date of the info so both agree; otherwise
    // the current time is used.
    if (occurTime != -1) {
      this.basicFailureMap.addFailureEntry(url.getStatusType(), url.getStatus(), occurTime);
    }
    else {
      // no detailed content, additional data will be lost
      this.basicFailureMap.addFailureEntry(url.getStatusType(), url.getStatus(), System.currentTimeMillis());
    }
  }


  /**
   * Same flow as the overload above; only the user context data passed to the failure info
   * differs.
   */
  public void addFailed(int statusType, String cause, HttpTestURL url, LogVector logVector, Object[] userContexts) throws IOException {
    DNSCacheResolution dnsCacheResolution = url.getDNSPerformanceData();
    if ((dnsCacheResolution != null) && (dnsCacheResolution.getResolutionSource() == 3)) { // no measurement for DNS cache hits -> wrong statistics
      this.lastDNSResolveTime = dnsCacheResolution.getDnsResolveTime();
      this.lastDNSResolveTimeStamp = System.currentTimeMillis();
    }

    this.lastNetworkEstablishTime = url.getNetworkEstablishTime();
    this.lastSSLHandshakeTime = url.getSSLHandshakeTime();

    long occurTime = -1;

    synchronized (this.failureVector) {
      if (url.getStatusType() == 1) {
        url.setStatusType(statusType);
      }

      synchronized(this) {
        if (this.dataType == TYPE_NO_TYPE) {
          this.dataType = TYPE_PERFORMANCE_DATA;
        }
        if (this.dataType == TYPE_PAGE_BREAK) {
          throw new RuntimeException("invalid call for measuring URL data - data type of measured item is TYPE_PAGE_BREAK");
        }
        if (this.urlExecutionMode == URL_EXEC_MODE_NO_DATA) {
          this.urlExecutionMode = url.getUrlExecutionMode();
        }
        this.failedCount++;
      }


      if ((this.performanceData.getMaxErrorSnapshots() == 0) || // unlimited or enough stored failure info objects
          (this.failureVector.size() < this.performanceData.getMaxErrorSnapshots())) {

        if ((this.performanceData.getMaxErrorSnapshotsMemory() == -1) ||
            (this.performanceData.hasMoreErrorSnapshotMemory(this.failureActionType))) { // be sure to have enough free memory left to store failure info objects

          String urlReferenceKeyToken = this.failureUrlHashtable.put(url);

          long currentUrlObjectSize = this.failureUrlHashtable.getApproximateSize(urlReferenceKeyToken);

          PerformanceDataRecordFailureInfo failureInfo = new PerformanceDataRecordFailureInfo(this, cause, urlReferenceKeyToken, logVector, userContexts);
          this.failureVector.addElement(failureInfo);

          long currentDelta = currentUrlObjectSize + failureInfo.getApproximateSize();
          this.performanceData.addToErrorSnapshotMemory(currentDelta);

          occurTime = failureInfo.getFailureDate().getTime();
        }
        else {
          // no detailed content, additional data will be lost
          this.basicFailureMap.addFailureEntry(url.getStatusType(), url.getStatus(), System.currentTimeMillis());
          return;
        }
      }
    }

    if (occurTime != -1) {
      this.basicFailureMap.addFailureEntry(url.getStatusType(), url.getStatus(), occurTime);
    }
    else {
      // no detailed content, additional data will be lost
      this.basicFailureMap.addFailureEntry(url.getStatusType(), url.getStatus(), System.currentTimeMillis());
    }
  }


  /**
   * Copies the list under its lock, so callers get a fixed snapshot while other threads keep
   * adding failures.
   */
  public PerformanceDataRecordFailureInfo[] getFailureInfo() {
    PerformanceDataRecordFailureInfo[] failureInfoArray = null;

    synchronized (this.failureVector) {
      failureInfoArray = new PerformanceDataRecordFailureInfo[this.failureVector.size()];
      for (int fi = 0; fi < this.failureVector.size(); fi++) {
        failureInfoArray[fi] = (PerformanceDataRecordFailureInfo) this.failureVector.elementAt(fi);
      }
    }

    return failureInfoArray;
  }


  /**
   * Returns null for an index past the end; reads without the failureVector lock.
   */
  public PerformanceDataRecordFailureInfo getFailureInfo(int entry) {
    if (entry >= this.failureVector.size()) {
      return null;
    }

    return (PerformanceDataRecordFailureInfo) this.failureVector.elementAt(entry);
  }


  public HttpTestURL getFailedUrl(PerformanceDataRecordFailureInfo failureInfo) throws IOException {
    return this.failureUrlHashtable.get(failureInfo.getUrlHashKey());
  }


  public void updateFailedUrlAfterURLCall(PerformanceDataRecordFailureInfo failureInfo, HttpTestURL updateUrl) throws IOException {
    this.failureUrlHashtable.updateAfterURLCall(failureInfo.getUrlHashKey(), updateUrl);
  }


  public boolean isUpdatedFailedUrlAfterURLCall(PerformanceDataRecordFailureInfo failureInfo) {
    return this.failureUrlHashtable.isUpdatedAfterURLCall(failureInfo.getUrlHashKey());
  }


  public byte[] getFailedUrlCompressed(PerformanceDataRecordFailureInfo failureInfo) {
    return this.failureUrlHashtable.getCompressed(failureInfo.getUrlHashKey());
  }


  /**
   * Inflates the zlib-compressed bytes and reads a URL from them; the streams are closed innermost
   * first after reading.
   */
  public static HttpTestURL decompressFailedUrl(byte[] urlCompressed) throws IOException {
    ByteArrayInputStream bais = new ByteArrayInputStream(urlCompressed);
    InflaterInputStream iis = new InflaterInputStream(bais);
    DataInputStream dis = new DataInputStream(iis);

    HttpTestURL url = new HttpTestURL();
    url.readObject(dis);

    dis.close();
    iis.close();
    bais.close();

    return url;
  }


  public long getPassedCount() {
    return this.passedCount;
  }


  public long getFailedCount() {
    return this.failedCount;
  }


  /**
   * Returns -1 with no passed calls; the average rounds, for example 1000 ms over 3 calls gives
   * 333.
   */
  public long getAverageTime() {
    if (this.passedCount <= 0) {
      return -1;
    }
    else {
      return Math.round((double) this.totalTime / this.passedCount);
    }
  }


  public long getMaxTime() {
    return this.maxTime;
  }


  public long getMinTime() {
    return this.minTime;
  }


  /**
   * Builds a new Percentile from the stored ticks of passed calls only, so its sample set follows
   * the sampling step.
   */
  public Percentile getPercentile() {
    Percentile percentile = new Percentile();
    for (int i = 0; i < this.dataTickVector.size(); i++) {
      if (this.dataTickVector.elementAt(i).isPassedCall()) { // just for passed calls
        percentile.add(this.dataTickVector.elementAt(i).getResponseTime());
      }
    }
    return percentile;
  }


  /**
   * Stops at the first match, so the scan ends as soon as minValue passed ticks are found.
   */
  public boolean hasMinNumberOfPassedPerformanceDataTicks(int minValue) {
    // currently not supported for <= 0
    if (minValue <= 0) {
      throw new RuntimeException("min. value less or equal 0 not supported");
    }

    int numOfPerformanceDataTicksFound = 0;
    for (int i = 0; i < this.dataTickVector.size(); i++) {
      if (this.dataTickVector.elementAt(i).isPassedCall()) {
        numOfPerformanceDataTicksFound++;
        if (numOfPerformanceDataTicksFound >= minValue) {
          return true;
        }
      }
    }

    return false;
  }


  /**
   * Copies only passed ticks in stored order; the objects themselves are shared with the record.
   */
  public PerformanceDataTick[] getPassedPerformanceDataTicks() {
    ArrayList tempList = new ArrayList(this.dataTickVector.size());

    for (int i = 0; i < this.dataTickVector.size(); i++) {
      if (this.dataTickVector.elementAt(i).isPassedCall()) {
        tempList.add(this.dataTickVector.elementAt(i));
      }
    }

    Object[] objectArray = tempList.toArray();

    PerformanceDataTick[] pdtArray = new PerformanceDataTick[objectArray.length];
    for (int i = 0; i < objectArray.length; i++) {
      pdtArray[i] = (PerformanceDataTick) objectArray[i];
    }

    return pdtArray;
  }


  /**
   * Bounds are inclusive, and -1 on either side leaves that side open, so (-1, -1) returns every
   * passed tick.
   */
  public PerformanceDataTickResult getPassedPerformanceDataTicksFromPointInTime(long fromStartTime, long toEndTime) {
    PerformanceDataTickResult passedPerformanceDataTickResult = new PerformanceDataTickResult(fromStartTime);

    for (int i = 0; i < this.dataTickVector.size(); i++) {
      PerformanceDataTick pdt = this.dataTickVector.elementAt(i);
      if (pdt.isPassedCall() &&
          ((fromStartTime == -1) || (pdt.getDateAndTime() >= fromStartTime)) &&
          ((toEndTime == -1) || (pdt.getDateAndTime() <= toEndTime))) {
        passedPerformanceDataTickResult.add(this.dataTickVector.elementAt(i));
      }
    }

    return passedPerformanceDataTickResult;
  }


  public PerformanceDataRecordBasicFailureMap getBasicFailureMap() {
    return this.basicFailureMap;
  }


  /**
   * Average size over passed calls; sizes of zero or below were never added, so they lower the
   * average only through the count.
   */
  public long getAverageSize() {
    if (this.passedCount <= 0) {
      return -1;
    }
    else {
      return Math.round((double) this.totalSize / this.passedCount);
    }
  }


  public long getTotalSize() {
    return this.totalSize;
  }


  /**
   * Tokens are split on spaces and semicolons; example: "text/html; charset=UTF-8" gives
   * "TEXT/HTML".
   */
  public String getContentType() {
    if (this.firstReceivedMimeType == null) {
      return null;
    }

    StringTokenizer st = new StringTokenizer(this.firstReceivedMimeType.trim().toUpperCase(), " ;");
    if (st.hasMoreTokens()) {
      return st.nextToken();
    }
    else {
      return null;
    }
  }


  /**
   * Returns the second token unchanged in case: the same header gives "charset=UTF-8"; with spaces
   * around an equals sign only "charset" would be returned.
   */
  public String getContentTypeParameter() {
    if (this.firstReceivedMimeType == null) {
      return null;
    }

    String contentTypeParameter = null;

    StringTokenizer st = new StringTokenizer(this.firstReceivedMimeType.trim(), " ;");
    if (st.hasMoreTokens()) {
      st.nextToken(); // type
      if (st.hasMoreTokens()) {
        contentTypeParameter = st.nextToken();
      }
    }

    return contentTypeParameter;
  }


  /**
   * Throws for URL data, so callers must check the data type first; a record with no type returns
   * -1.
   */
  public long getLastValidPageResponseTime() {
    if (this.dataType == TYPE_PERFORMANCE_DATA) {
      throw new RuntimeException("invalid call for measuring page data - data type of measured item is TYPE_PERFORMANCE_DATA (URL data)");
    }
    else {
      return this.lastValidPageResponseTime;
    }
  }


  public long getLastValidUrlResponseTime() {
    if (this.dataType == TYPE_PAGE_BREAK) {
      throw new RuntimeException("invalid call for measuring URL data - data type of measured item is TYPE_PAGE_BREAK");
    }
    else {
      return this.lastValidUrlResponseTime;
    }
  }


  long getTotalDNSResolveTimeSummary() {
    return this.totalDNSResolveTimeSummary;
  }


  long getTotalDNSResolveCount() {
    return this.totalDNSResolveCount;
  }


  long getTotalDNSCacheHitCount() { // (from cache, no call to remote DNS server)
    return this.totalDNSCacheHitCount;
  }


  /**
   * Returns -1 until a measured resolution is recorded; cache hits are not part of the average.
   */
  public long getAverageDNSResolveTime() { // (only DNS calls, no cache hits)
    if ((this.totalDNSResolveTimeSummary == -1) || (this.totalDNSResolveCount == 0)) {
      return -1;
    }
    else {
      return Math.round((double) this.totalDNSResolveTimeSummary / this.totalDNSResolveCount);
    }
  }


  /**
   * Share of measured resolutions among all lookups in percent: 3 resolutions and 9 cache hits
   * give 100 * 3 / 12 = 25.0.
   */
  public float getDNSResolveRate() { // (no cache hits, only DNS calls)
    if (this.totalDNSCacheHitCount + this.totalDNSResolveCount == 0) {
      return -1; // no data available
    }
    else {
      return (100f * (float)this.totalDNSResolveCount/(this.totalDNSCacheHitCount+this.totalDNSResolveCount));
    }
  }


  public long getLastDNSResolveTime() { // (only DNS calls, no cache hits)
    return this.lastDNSResolveTime;
  }


  public long getLastDNSResolveTimeStamp() {
    return this.lastDNSResolveTimeStamp;
  }


  long getTotalNetworkEstablishTimeSum() {
    return this.totalNetworkEstablishTimeSummary;
  }


  public long getTotalNetworkEstablishCount() {
    return this.totalNetworkEstablishCount;
  }


  /**
   * -1 when nothing was measured; otherwise the rounded average over the counted calls only.
   */
  public long getAverageNetworkEstablishTime() {
    if (this.totalNetworkEstablishTimeSummary < 0) {
      return -1;
    }
    else if (this.totalNetworkEstablishCount <= 0) {
      return -1;
    }
    else {
      return Math.round((double) this.totalNetworkEstablishTimeSummary / this.totalNetworkEstablishCount);
    }
  }


  public long getLastNetworkEstablishTime() {
    return this.lastNetworkEstablishTime;
  }


  long getTotalSSLHandshakeTimeSum() {
    return this.totalSSLHandshakeTimeSummary;
  }


  public long getTotalSSLHandshakeCount() {
    return this.totalSSLHandshakeCount;
  }


  public long getAverageSSLHandshakeTimeTime() {
    if (this.totalSSLHandshakeTimeSummary < 0) {
      return -1;
    }
    else if (this.totalSSLHandshakeCount <= 0) {
      return -1;
    }
    else {
      return Math.round((double) this.totalSSLHandshakeTimeSummary / this.totalSSLHandshakeCount);
    }
  }


  public long getLastSSLHandshakeTime() {
    return this.lastSSLHandshakeTime;
  }


  /**
   * Divides by passedCount, not by the number of calls that reported this phase, so missing phase
   * values lower the average.
   */
  public long getAverageRequestTransmitTime() {
    if (this.passedCount <= 0) {
      return -1;
    }

    if (this.totalRequestTransmitTime < 0) {
      return -1;
    }

    return Math.round((double) this.totalRequestTransmitTime / this.passedCount);
  }


  public long getAverageResponseHeaderWaitTime() {
    if (this.passedCount <= 0) {
      return -1;
    }

    if (this.totalResponseHeaderWaitTime < 0) {
      return -1;
    }

    return Math.round((double) this.totalResponseHeaderWaitTime / this.passedCount);
  }


  public long getAverageResponseHeaderReceiveTime() {
    if (this.passedCount <= 0) {
      return -1;
    }

    if (this.totalResponseHeaderReceiveTime < 0) {
      return -1;
    }

    return Math.round((double) this.totalResponseHeaderReceiveTime / this.passedCount);
  }


  public long getAverageResponseContentReceiveTime() {
    if (this.passedCount <= 0) {
      return -1;
    }

    if (this.totalResponseContentReceiveTime < 0) {
      return -1;
    }

    return Math.round((double) this.totalResponseContentReceiveTime / this.passedCount);
  }


  /**
   * Built under the record lock so the counters in one line belong together.
   */
  public String toString() {
    synchronized(this) {
      if (this.dataType == TYPE_PERFORMANCE_DATA) {
        StringBuffer sb = new StringBuffer(150);

        sb.append("passed= ");
        sb.append(this.passedCount);

        sb.append(", failed= ");
        sb.append(this.failedCount);

        sb.append(", average time= ");
        // Zero is printed as "---", the same as the -1 of no data.
        if (this.getAverageTime() > 0) { // > 0 (!)
          sb.append(Lib.formatLong(this.getAverageTime()));
        }
        else {
          sb.append("---");
        }
        sb.append(" ms");

        sb.append(", min= ");
        if (this.getMinTime() > 0) { // > 0 (!)
          sb.append(Lib.formatLong(this.getMinTime()));
        }
        else {
          sb.append("---");
        }
        sb.append(" ms");

        sb.append(", max= ");
        if (this.getMaxTime() > 0) { // > 0 (!)
          sb.append(Lib.formatLong(this.getMaxTime()));
        }
        else {
          sb.append("---");
        }
        sb.append(" ms");

        sb.append(", size= ");
        if (this.getAverageSize() > 0) { // > 0 (!)
          sb.append(Lib.formatLong(this.getAverageSize()));
        }
        else {
          sb.append("---");
        }
        sb.append(" bytes");

        return sb.toString();
      }
      else if (this.isValidPageBreak()) {
        // Only reached for page breaks with at least one entry; any other state prints "[no
        // data]".
        StringBuffer sb = new StringBuffer(150);

        sb.append(this.getInfoText());

        sb.append(" (");
        sb.append(Lib.formatLong(this.getAveragePageBreakDelay()));
        sb.append(" ms delay)");

        return sb.toString();
      }
      else {
        return "[no data]";
      }
    }
  }


  /**
   * Writes every optional section; reading it back needs readObject with all flags true.
   */
  public void writeObject(DataOutputStream dos) throws IOException {
    this.writeObject(dos, true, true, true, true);
  }


  /**
   * The field order is the stream format and must match readObject; apart from the screenshot,
   * sections carry no marker, so writer and reader need the same flags.
   */
  public void writeObject(DataOutputStream dos, boolean withScreenshot, boolean withDataTicks, boolean withBasicFailureMatrix, boolean withFailures) throws IOException {
    dos.writeInt(this.threadStep);

    dos.writeInt(this.dataType);

    ObjectTransfer.writeObjectString(dos, this.infoText);

    dos.writeLong(this.maxAcceptableResponseTime); // V4.5-J

    dos.writeInt(this.failureActionType); // V4.2-U
    dos.writeBoolean(this.failureActionForceTerminateUser); // V5.2-T

    dos.writeInt(this.urlExecutionMode); // V5.0-A

    // A boolean precedes the screenshot so the reader knows whether an image follows.
    if (withScreenshot) {
      dos.writeBoolean(this.screenshotImage != null);
      if (this.screenshotImage != null) {
        this.screenshotImage.writeObject(dos);
      }
    }

    dos.writeLong(this.totalPageBreakDelay);
    dos.writeLong(this.totalPageBreakCount);

    dos.writeLong(this.passedCount);
    dos.writeLong(this.failedCount);
    dos.writeLong(this.totalTime);
    dos.writeLong(this.minTime);
    dos.writeLong(this.maxTime);
    dos.writeLong(this.totalSize);

    ObjectTransfer.writeObjectString(dos, this.firstReceivedMimeType); // V4.5-K

    // Writes a count followed by each tick.
    if (withDataTicks) {
      int elements = this.dataTickVector.size();
      dos.writeInt(elements);
      for (int i = 0; i < elements; i++) {
        this.dataTickVector.elementAt(i).writeObject(dos);
      }
    }

    if (withBasicFailureMatrix) {
      this.basicFailureMap.writeObject(dos);
    }

    // Holding the failureVector lock keeps the failure list and the URL table consistent while
    // addFailed runs in other threads.
    if (withFailures) {
      synchronized (this.failureVector) {
        dos.writeInt(this.failureVector.size());
        for (int i = 0; i < this.failureVector.size(); i++) {
          ((PerformanceDataRecordFailureInfo)this.failureVector.elementAt(i)).writeObject(dos);
        }

        this.failureUrlHashtable.writeObject(dos);
      }
    }

    // Sums and counts are written as they are, including -1 sentinels, so a reader gets the same
    // no-data state.
    dos.writeLong(this.totalDNSResolveTimeSummary);
    dos.writeLong(this.totalDNSResolveCount);
    dos.writeLong(this.totalDNSCacheHitCount);
    dos.writeLong(this.totalNetworkEstablishTimeSummary);
    dos.writeLong(this.totalNetworkEstablishCount);
    dos.writeLong(this.totalSSLHandshakeTimeSummary);
    dos.writeLong(this.totalSSLHandshakeCount);
    dos.writeLong(this.totalRequestTransmitTime);
    dos.writeLong(this.totalResponseHeaderWaitTime);
    dos.writeLong(this.totalResponseHeaderReceiveTime);
    dos.writeLong(this.totalResponseContentReceiveTime);

    dos.writeLong(this.lastValidPageResponseTime);
    dos.writeLong(this.lastValidUrlResponseTime);
    dos.writeLong(this.lastDNSResolveTime);
    dos.writeLong(this.lastDNSResolveTimeStamp);
    dos.writeLong(this.lastNetworkEstablishTime);
    dos.writeLong(this.lastSSLHandshakeTime);
  }


  /**
   * Reads every optional section; the version string decides which fields the stream holds.
   */
  public void readObject(DataInputStream dis, String versionString) throws IOException {
    this.readObject(dis, true, true, true, true, versionString);
  }


  /**
   * Fields absent for the given version string keep their defaults; the flags must match those
   * used when writing.
   */
  public void readObject(DataInputStream dis, boolean withScreenshot, boolean withDataTicks, boolean withBasicFailureMatrix, boolean withFailures, String versionString) throws IOException {
    this.threadStep = dis.readInt();

    this.dataType = dis.readInt();

    this.infoText = ObjectTransfer.readObjectString(dis);

    // Version checks compare strings lexicographically, so only strings in the same fixed format
    // order correctly.
    if (versionString.compareTo("V4.5-J") >= 0) {
      this.maxAcceptableResponseTime = dis.readLong();
    }

    if (versionString.compareTo("V4.2-U") >= 0) {
      this.failureActionType = dis.readInt();
    }

    if (versionString.compareTo("V5.2-T") >= 0) {
      this.failureActionForceTerminateUser = dis.readBoolean();
    }

    if (versionString.compareTo("V5.0-A") >= 0) {
      this.urlExecutionMode = dis.readInt();
    }
    else {
      // Streams without an execution mode are read as serial, not as no data.
      this.urlExecutionMode = URL_EXEC_MODE_SERIAL; // default - prior to V5.0
    }

    // For version strings below the checked one no screenshot flag is read, even when
    // withScreenshot is true.
    if (withScreenshot) {
      if (versionString.compareTo("V4.0-Y") >= 0) { // compatibility with older formats
        if (dis.readBoolean()) {
          this.screenshotImage = new ScreenshotImage();
          this.screenshotImage.readObject(dis);
        }
      }
    }

    this.totalPageBreakDelay = dis.readLong();
    this.totalPageBreakCount = dis.readLong();

    this.passedCount = dis.readLong();
    this.failedCount = dis.readLong();
    this.totalTime = dis.readLong();
    this.minTime = dis.readLong();
    this.maxTime = dis.readLong();
    this.totalSize = dis.readLong();

    if (versionString.compareTo("V4.5-K") >= 0) {
      this.firstReceivedMimeType = ObjectTransfer.readObjectString(dis);
    }

    // Ticks are appended to the existing vector, so reading into a record that already has ticks
    // keeps them.
    if (withDataTicks) {
      if (versionString.compareTo("V3.8-M") >= 0) {
        int elements = dis.readInt();
        for (int i = 0; i < elements; i++) {
          PerformanceDataTick pdt = new PerformanceDataTick();
          pdt.readObject(dis, versionString);
          this.dataTickVector.addElement(pdt);
        }
      }
    }

    if (withBasicFailureMatrix) {
      if (versionString.compareTo("V4.2-V") >= 0) {
        this.basicFailureMap = new PerformanceDataRecordBasicFailureMap();
        this.basicFailureMap.readObject(dis);
      }
    }

    // The failure section has no version check, unlike most other sections.
    if (withFailures) {
      int elements = dis.readInt();
      for (int i = 0; i < elements; i++) {
        PerformanceDataRecordFailureInfo failureInfo = new PerformanceDataRecordFailureInfo();
        failureInfo.readObject(dis, versionString);
        this.failureVector.addElement(failureInfo);
      }

      this.failureUrlHashtable.readObject(dis);
    }

    // Without these fields the DNS sums keep their -1 and 0 defaults.
    if (versionString.compareTo("V5.2-S") >= 0) {
      this.totalDNSResolveTimeSummary = dis.readLong();
      this.totalDNSResolveCount = dis.readLong();
      this.totalDNSCacheHitCount = dis.readLong();
    }

    // Network establish totals are read for every version string.
    this.totalNetworkEstablishTimeSummary = dis.readLong();
    this.totalNetworkEstablishCount = dis.readLong();

    if (versionString.compareTo("V5.2-P") >= 0) {
      this.totalSSLHandshakeTimeSummary = dis.readLong();
      this.totalSSLHandshakeCount = dis.readLong();
    }

    this.totalRequestTransmitTime = dis.readLong();
    this.totalResponseHeaderWaitTime = dis.readLong();
    this.totalResponseHeaderReceiveTime = dis.readLong();
    this.totalResponseContentReceiveTime = dis.readLong();

    // The last values are nested: the DNS resolve time needs a later version string than the
    // response times, and its timestamp a later one still.
    if (versionString.compareTo("V5.0-B") >= 0) {
      this.lastValidPageResponseTime = dis.readLong();
      this.lastValidUrlResponseTime = dis.readLong();
      if (versionString.compareTo("V5.2-S") >= 0) {
        this.lastDNSResolveTime = dis.readLong();
        if (versionString.compareTo("V5.2-T") >= 0) {
          this.lastDNSResolveTimeStamp = dis.readLong();
        }
      }
      this.lastNetworkEstablishTime = dis.readLong();
    }

    if (versionString.compareTo("V5.2-P") >= 0) {
      this.lastSSLHandshakeTime = dis.readLong();
    }

    // For streams whose version string sorts before the basic map was written, the map is rebuilt
    // from the stored failures; URLs that cannot be found are skipped.
    if (withBasicFailureMatrix && withFailures) { // use failure table for old recording formats
      if ((versionString.compareTo("V4.2-V") < 0) &&
          (this.basicFailureMap.getTotalFailureCount() == 0)) {

        for (int i = 0; i < this.failureVector.size(); i++) {
          PerformanceDataRecordFailureInfo failureInfo = (PerformanceDataRecordFailureInfo) this.failureVector.elementAt(i);

          HttpTestURL failedUrl = this.getFailedUrl(failureInfo);
          if (failedUrl != null) {
            this.basicFailureMap.addFailureEntry(failedUrl.getStatusType(), failedUrl.getStatus(), failureInfo.getFailureDate().getTime());
          }
        }
      }
    }
  }


  /**
   * Shifts every stored timestamp by deltaTime so data from a cluster member matches the
   * controller's clock.
   */
  public void correctClusterMemberTime(long deltaTime) {
    this.basicFailureMap.correctClusterMemberTime(deltaTime);

    for (int i = 0; i < this.failureVector.size(); i++) {
      ((PerformanceDataRecordFailureInfo) this.failureVector.elementAt(i)).correctClusterMemberTime(deltaTime);
    }

    int elementsTotal = this.dataTickVector.size();
    for (int i = 0; i < elementsTotal; i++) {
      PerformanceDataTick pdt = this.dataTickVector.elementAt(i);
      pdt.correctClusterMemberTime(deltaTime);
    }

    // An unset timestamp of -1 is left alone so it still means no data.
    if (this.lastDNSResolveTimeStamp != -1) {
      this.lastDNSResolveTimeStamp += deltaTime;
    }
  }


  /**
   * Merges a cluster member's record: single details take the first value found, counters and sums
   * are added, ticks and failures are appended.
   */
  public void addClusterMemberDataRecord(PerformanceDataRecord performanceDataRecord, String memberName, String memberIpAddress) throws IOException {
    // A source without data type has recorded nothing, so it is skipped.
    if (performanceDataRecord.dataType == TYPE_NO_TYPE) {
      return; // nothing to do...
    }

    // data type
    if ((this.dataType == TYPE_NO_TYPE) && (performanceDataRecord.dataType != TYPE_NO_TYPE)) {
      this.dataType = performanceDataRecord.dataType;
    }

    // infotext
    if ((this.infoText == null) && (performanceDataRecord.infoText != null)) {
      this.infoText = new String(performanceDataRecord.infoText);
    }

    // unique details
    if ((this.maxAcceptableResponseTime == -1) && (performanceDataRecord.maxAcceptableResponseTime >= 0)) {
      this.maxAcceptableResponseTime = performanceDataRecord.maxAcceptableResponseTime;
    }
    // Type 2 is treated as the default, so any other type from a member replaces it.
    if ((this.failureActionType == 2) && (performanceDataRecord.failureActionType != 2)) {
      this.failureActionType = performanceDataRecord.failureActionType;
    }
    if ((this.failureActionForceTerminateUser == false) && (performanceDataRecord.failureActionForceTerminateUser)) {
      this.failureActionForceTerminateUser = true;
    }
    if ((this.urlExecutionMode == URL_EXEC_MODE_NO_DATA) && (performanceDataRecord.urlExecutionMode != URL_EXEC_MODE_NO_DATA)) {
      this.urlExecutionMode = performanceDataRecord.urlExecutionMode;
    }

    // The image object is shared with the source record, not copied.
    if ((this.screenshotImage == null) && (performanceDataRecord.screenshotImage != null)) {
      this.screenshotImage = performanceDataRecord.screenshotImage;
    }

    // page break
    this.totalPageBreakDelay += performanceDataRecord.totalPageBreakDelay;
    // Page-break and call counters are added even when zero; totals and sizes from the member are
    // added only when positive.
    this.totalPageBreakCount += performanceDataRecord.totalPageBreakCount;

    // times
    this.passedCount += performanceDataRecord.passedCount;
    this.failedCount += performanceDataRecord.failedCount;

    if (performanceDataRecord.totalTime > 0) {
      this.totalTime += performanceDataRecord.totalTime;
    }

    // Minimum and maximum treat -1 as unset, so a member with no data does not overwrite them.
    if (performanceDataRecord.minTime >= 0) {
      if (this.minTime == -1) {
        this.minTime = performanceDataRecord.minTime;
      }
      else if (performanceDataRecord.minTime < this.minTime) {
        this.minTime = performanceDataRecord.minTime;
      }
    }

    if (performanceDataRecord.maxTime >= 0) {
      if (this.maxTime == -1) {
        this.maxTime = performanceDataRecord.maxTime;
      }
      else if (performanceDataRecord.maxTime > this.maxTime) {
        this.maxTime = performanceDataRecord.maxTime;
      }
    }

    if (performanceDataRecord.totalSize > 0) {
      this.totalSize += performanceDataRecord.totalSize;
    }

    if ((this.firstReceivedMimeType == null) && (performanceDataRecord.firstReceivedMimeType != null)) {
      this.firstReceivedMimeType = new String(performanceDataRecord.firstReceivedMimeType);
    }

    // The member's ticks are appended by reference without re-sampling, so the merged set can have
    // a different sampling density.
    int elementsTotal = performanceDataRecord.dataTickVector.size();
    for (int i = 0; i < elementsTotal; i++) {
      PerformanceDataTick pdt = performanceDataRecord.dataTickVector.elementAt(i);
      this.dataTickVector.addElement(pdt);
    }

    // failures
    this.basicFailureMap.addClusterMemberData(performanceDataRecord.basicFailureMap);

    // Each failed URL is stored again in this record's table, and a new failure info is built with
    // the new key and the member's name and address.
    PerformanceDataRecordFailureInfo[] failureInfoArray = performanceDataRecord.getFailureInfo();

    for (int fi = 0; fi < failureInfoArray.length; fi++) {
      HttpTestURL failedUrl = performanceDataRecord.getFailedUrl(failureInfoArray[fi]);
      String urlReferenceKeyToken = this.failureUrlHashtable.put(failedUrl);

      PerformanceDataRecordFailureInfo failureInfo = new PerformanceDataRecordFailureInfo(failureInfoArray[fi], urlReferenceKeyToken, memberName, memberIpAddress);
      this.failureVector.addElement(failureInfo);
    }

    // DNS calls
    if (performanceDataRecord.totalDNSResolveTimeSummary >= 0) {
      // Each sum follows the same rule: a -1 here is replaced by the member's value, otherwise it
      // is added; negative member values are skipped.
      if (this.totalDNSResolveTimeSummary == -1) {
        this.totalDNSResolveTimeSummary = performanceDataRecord.totalDNSResolveTimeSummary;
      }
      else {
        this.totalDNSResolveTimeSummary += performanceDataRecord.totalDNSResolveTimeSummary;
      }
    }

    if (performanceDataRecord.totalDNSResolveCount >= 0) {
      if (this.totalDNSResolveCount == -1) {
        this.totalDNSResolveCount = performanceDataRecord.totalDNSResolveCount;
      }
      else {
        this.totalDNSResolveCount += performanceDataRecord.totalDNSResolveCount;
      }
    }

    if (performanceDataRecord.totalDNSCacheHitCount >= 0) {
      if (this.totalDNSCacheHitCount == -1) {
        this.totalDNSCacheHitCount = performanceDataRecord.totalDNSCacheHitCount;
      }
      else {
        this.totalDNSCacheHitCount += performanceDataRecord.totalDNSCacheHitCount;
      }
    }

    // network establish
    if (performanceDataRecord.totalNetworkEstablishTimeSummary >= 0) {
      // Example: here -1 and member 120 give 120; here 80 and member 120 give 200; member -1
      // leaves 80.
      if (this.totalNetworkEstablishTimeSummary == -1) {
        this.totalNetworkEstablishTimeSummary = performanceDataRecord.totalNetworkEstablishTimeSummary;
      }
      else {
        this.totalNetworkEstablishTimeSummary += performanceDataRecord.totalNetworkEstablishTimeSummary;
      }
    }

    // A member count of 0 is added, which keeps the sum and count pair consistent.
    if (performanceDataRecord.totalNetworkEstablishCount >= 0) { // number of calls can be '0'
      if (this.totalNetworkEstablishCount == -1) {
        this.totalNetworkEstablishCount = performanceDataRecord.totalNetworkEstablishCount;
      }
      else {
        this.totalNetworkEstablishCount += performanceDataRecord.totalNetworkEstablishCount;
      }
    }

    // SSL handshake
    if (performanceDataRecord.totalSSLHandshakeTimeSummary >= 0) {
      if (this.totalSSLHandshakeTimeSummary == -1) {
        this.totalSSLHandshakeTimeSummary = performanceDataRecord.totalSSLHandshakeTimeSummary;
      }
      else {
        this.totalSSLHandshakeTimeSummary += performanceDataRecord.totalSSLHandshakeTimeSummary;
      }
    }

    // Handled like the network establish count; a zero count from a member is added.
    if (performanceDataRecord.totalSSLHandshakeCount >= 0) { // number of calls can be '0'
      if (this.totalSSLHandshakeCount == -1) {
        this.totalSSLHandshakeCount = performanceDataRecord.totalSSLHandshakeCount;
      }
      else {
        this.totalSSLHandshakeCount += performanceDataRecord.totalSSLHandshakeCount;
      }
    }

    //requestTransmit
    if (performanceDataRecord.totalRequestTransmitTime >= 0) {
      // The phase sums merge by the same rule, and their averages still divide by the merged
      // passedCount.
      if (this.totalRequestTransmitTime == -1) {
        this.totalRequestTransmitTime = performanceDataRecord.totalRequestTransmitTime;
      }
      else {
        this.totalRequestTransmitTime += performanceDataRecord.totalRequestTransmitTime;
      }
    }

    // responseHeaderWaitTime
    if (performanceDataRecord.totalResponseHeaderWaitTime >= 0) {
      if (this.totalResponseHeaderWaitTime == -1) {
        this.totalResponseHeaderWaitTime = performanceDataRecord.totalResponseHeaderWaitTime;
      }
      else {
        this.totalResponseHeaderWaitTime += performanceDataRecord.totalResponseHeaderWaitTime;
      }
    }

    // responseHeaderReceiveTime
    if (performanceDataRecord.totalResponseHeaderReceiveTime >= 0) {
      if (this.totalResponseHeaderReceiveTime == -1) {
        this.totalResponseHeaderReceiveTime = performanceDataRecord.totalResponseHeaderReceiveTime;
      }
      else {
        this.totalResponseHeaderReceiveTime += performanceDataRecord.totalResponseHeaderReceiveTime;
      }
    }

    // responseContentReceiveTime
    if (performanceDataRecord.totalResponseContentReceiveTime >= 0) {
      if (this.totalResponseContentReceiveTime == -1) {
        this.totalResponseContentReceiveTime = performanceDataRecord.totalResponseContentReceiveTime;
      }
      else {
        this.totalResponseContentReceiveTime += performanceDataRecord.totalResponseContentReceiveTime;
      }
    }
  }
}
