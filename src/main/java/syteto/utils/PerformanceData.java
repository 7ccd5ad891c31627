/*
 * Collects the measurements of one load test run and stores them in a GZIP result file. The
 * measuring constructor creates one record for each possible page break and URL call, indexed by
 * thread step. During the run, setPageBreak, setPassed and setFailed each update the record of
 * their step and return the next step, while addSnapshot samples totals computed over all records.
 * The result methods (rates, page and session times) are derived from the records on every call.
 * addClusterMemberData merges another run's records and counters into this one, and writeObject
 * and readObject share one fixed field order.
 */
package syteto.utils;

import syteto.proxysniffer.ObjectTransfer;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.TreeSet;
import java.util.Vector;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * The result of a load test (.prxres): one PerformanceDataRecord per thread step (the page breaks
 * and the URL calls of execute(), in their order), the loop counters, the snapshots taken every
 * sampling interval, failures, transactions, DNS and SSL statistics, real-time comments, change
 * events and external data collections.
 *
 * File: a GZIP stream. First the product version, the executors annotation and a preview (web
 * transaction rate, session failure rate, test duration) that readObjectFromFilePartially reads
 * alone; then all other data. Records are read by PerformanceDataRecord.readObject with the
 * file's version.
 */
public class PerformanceData {

  /**
   * Written as the first string of every result; a result that is read keeps the file's own string
   * in prxVersion, which is passed to each record's readObject.
   */
  public static final String PRX_VERSION = "V5.4-I";

  private String prxVersion = PRX_VERSION;
  private String executorsAnnotation = "";
  /**
   * The three preview fields are filled only by readObject; writeObject writes the values computed
   * at that moment instead. The -1 default of the failure rate matches what getSessionErrorRate
   * returns when no loop ended.
   */
  private float previewWebTransactionRate = 0f;
  private float previewSessionFailureRate = -1f;
  private long previewTestDurationSeconds = 0;

  private String infoText = "";
  private long startDate = -1;
  private long endDate = -1;
  private int maxPageBreaks = 0;
  private int maxUrlCalls = 0;
  private int parallelUsers = 0;
  private int maxParallelThreadsPerUser = -1;
  private int maxTestDuration = -1;
  private int loopsPerUser = 0;
  private String httpProtocolVersion = "1.1";
  private long startupDelay = 0;
  private int requestTimeout = 0;
  private int samplingInterval = 15;
  private int percentilePageSamplingRate = 0;
  private int percentileUrlSamplingRate = 0;
  private int percentileUrlSamplingRateAddOption = 0;

  /**
   * volatile so that snapshots and getters see current values without taking the lock; each
   * increment of these counters happens while holding this object's lock.
   */
  private volatile long passedLoops = 0;
  private volatile long failedLoops = 0;
  private volatile long totalRequestBytes = 0;
  private int maxErrorSnapshots = 0;                  // 0 = unlimited
  /**
   * -1 makes hasMoreErrorSnapshotMemory always true, and increaseMaxErrorSnapshotsMemory leaves it
   * at -1.
   */
  private volatile long maxErrorSnapshotsMemory = -1; // bytes, -1 = unlimited
  private volatile long errorSnapshotMemory = 0;

  private String[] programArgs = new String[0];
  private String loadSourceHostname = "";
  private String loadSourceIpAddress = "";
  private String loadSourceOsName = "";
  private long javaMaxMemory = -1;
  private long clusterJobId = -1;
  private long execAgentJobId = -1;
  private TreeSet<String> targetHosts = new TreeSet<String>();
  private String proxyInfo = null;
  private Vector<String> testDescription = new Vector<String>();
  private Vector<String> userInputFieldNames = new Vector<String>();
  private Vector<String> userInputFieldValues = new Vector<String>();
  private long newSSLSessions = 0;
  private long reusedSSLSessions = 0;
  private long socketCreateCount = 0;
  private long socketReuseCount = 0;

  /**
   * Indexed by thread step; the measuring constructor gives each record its index and this object.
   */
  private PerformanceDataRecord[] records = new PerformanceDataRecord[0];
  private Vector<PerformanceDataSnapshot> snapshots = new Vector<PerformanceDataSnapshot>();
  /**
   * Time in milliseconds of the last addSnapshot, -1 before the first one.
   */
  private volatile long lastSnapshotTime = -1;
  private Vector<PerformanceDataRealTimeComment> realTimeComments = new Vector<PerformanceDataRealTimeComment>();
  private PerformanceDataLoadTestChangeEventList loadTestChangeEventList = new PerformanceDataLoadTestChangeEventList();
  private DNSCacheStatistic dnsCacheStatistic = null;
  private PerformanceDataUserTransactionMap userTransactionMap = new PerformanceDataUserTransactionMap();
  private DataCollectionSet dataCollectionSet = new DataCollectionSet();
  private Hashtable<String, byte[]> protobufDescriptionFiles = new Hashtable<String, byte[]>();
  /**
   * Filled by addClusterMemberData; whether it is empty decides whether a member's settings are
   * taken over.
   */
  private Vector<PerformanceData> clusterMembers = new Vector<PerformanceData>();

  private String resultFileName = null;
  private PrintStream dumpStream = null;
  private String dumpPrefix = "";
  /**
   * While null, addSnapshot counts 0 active users and setFailed passes null to the record.
   */
  private HttpLoadTestUserContextTable userContextTable = null;


  // --- construct

  /**
   * An empty result, to be filled by readObjectFromFile.
   */
  public PerformanceData() {
  }


  /**
   * The measuring methods index records directly, so every thread step they receive must be below
   * maxPageBreaks + maxUrlCalls. The load source fields describe the machine on which this
   * constructor runs.
   */
  public PerformanceData(int maxPageBreaks, int maxUrlCalls, int parallelUsers, int maxParallelThreadsPerUser, int maxTestDuration,
                         int loopsPerUser, String httpProtocolVersion, long startupDelay, int requestTimeout, int samplingInterval,
                         int percentilePageSamplingRate, int percentileUrlSamplingRate, int percentileUrlSamplingRateAddOption) {
    this.maxPageBreaks = maxPageBreaks;
    this.maxUrlCalls = maxUrlCalls;
    this.parallelUsers = parallelUsers;
    this.maxParallelThreadsPerUser = maxParallelThreadsPerUser;
    this.maxTestDuration = maxTestDuration;
    this.loopsPerUser = loopsPerUser;
    this.httpProtocolVersion = httpProtocolVersion;
    this.startupDelay = startupDelay;
    this.requestTimeout = requestTimeout;
    this.samplingInterval = samplingInterval;
    this.percentilePageSamplingRate = percentilePageSamplingRate;
    this.percentileUrlSamplingRate = percentileUrlSamplingRate;
    this.percentileUrlSamplingRateAddOption = percentileUrlSamplingRateAddOption;

    // Example: 3 page breaks and 20 URL calls give records 0 to 22.
    this.records = new PerformanceDataRecord[maxPageBreaks + maxUrlCalls];
    for (int i = 0; i < this.records.length; i++) {
      this.records[i] = new PerformanceDataRecord(i, this);
    }

    this.loadSourceOsName = System.getProperty("os.name") + " " + System.getProperty("os.version");
    this.javaMaxMemory = Runtime.getRuntime().maxMemory();
    try {
      InetAddress localHost = InetAddress.getLocalHost();
      this.loadSourceHostname = localHost.getHostName();
      this.loadSourceIpAddress = localHost.getHostAddress();
    }
    catch (IOException ie) {
      this.loadSourceHostname = "localhost";
      this.loadSourceIpAddress = "127.0.0.1";
    }
  }


  /**
   * A result file name: the program's name, the number of users and the local date and time.
   */
  public static String proposeFileName(String programName, int users) {
    // The pattern gives a two-digit year, month, day, then hour, minute and second, so names of
    // runs within one century sort by start time.
    return programName + "_" + users + "u_" + new SimpleDateFormat("yyMMdd_HHmmss").format(new Date());
  }


  public static String httpProtocolVersionToString(String httpProtocolVersion) {
    // Example: "1.1" gives "HTTP/1.1".
    return "HTTP/" + httpProtocolVersion;
  }


  // --- settings of the run

  public void setInfoText(String infoText) { this.infoText = infoText; }
  public String getInfoText() { return this.infoText; }
  public void setExecutorsAnnotation(String executorsAnnotation) { this.executorsAnnotation = (executorsAnnotation == null) ? "" : executorsAnnotation; }
  public String getExecutorsAnnotation() { return this.executorsAnnotation; }
  /**
   * The array is cloned, so later changes to the caller's array do not reach the result; a null
   * array throws NullPointerException.
   */
  public void setProgramArgs(String[] programArgs) { this.programArgs = programArgs.clone(); }
  public String[] getProgramArgs() { return this.programArgs; }
  public void setResultFileName(String resultFileName) { this.resultFileName = resultFileName; }
  public void setUserContextTable(HttpLoadTestUserContextTable userContextTable) { this.userContextTable = userContextTable; }

  public void setProxyInfo(String httpHost, int httpPort, String httpsHost, int httpsPort) {
    // Example: host p with ports 8080 and 8443 gives "http=p:8080, https=p:8443".
    this.proxyInfo = "http=" + httpHost + ":" + httpPort + ", https=" + httpsHost + ":" + httpsPort;
  }

  /**
   * A null stream makes dump write to System.out.
   */
  public void setDumpStream(PrintStream dumpStream, String dumpPrefix) {
    this.dumpStream = dumpStream;
    this.dumpPrefix = dumpPrefix;
  }

  public void setMaxErrorSnapshots(int maxErrorSnapshots) { this.maxErrorSnapshots = maxErrorSnapshots; }
  public int getMaxErrorSnapshots() { return this.maxErrorSnapshots; }
  public void setMaxErrorSnapshotsMemory(long maxErrorSnapshotsMemory) { this.maxErrorSnapshotsMemory = maxErrorSnapshotsMemory; }
  public long getMaxErrorSnapshotsMemory() { return this.maxErrorSnapshotsMemory; }

  public synchronized void increaseMaxErrorSnapshotsMemory(long bytes) {
    // An unlimited budget (-1) stays unlimited instead of turning into a finite limit.
    if (this.maxErrorSnapshotsMemory != -1) {
      this.maxErrorSnapshotsMemory += bytes;
    }
  }

  public synchronized void addToErrorSnapshotMemory(long bytes) {
    this.errorSnapshotMemory += bytes;
  }

  /**
   * Whether another failure snapshot fits into the snapshot memory. Failures that are only
   * reported (failure action "ignore error") may use the first half of it, so that room is left
   * for the snapshots of real errors.
   */
  public synchronized boolean hasMoreErrorSnapshotMemory(int failureActionType) {
    if (this.maxErrorSnapshotsMemory == -1) {
      return true;
    }
    // Example: with a budget of 1000 bytes and 600 used, an ignored failure gets no snapshot (600
    // is not below 500), while a real error still does (600 < 1000).
    if (failureActionType == HttpTestURL.FAILURE_ACTION_IGNORE_ERROR) {
      return this.errorSnapshotMemory < (this.maxErrorSnapshotsMemory / 2);
    }
    return this.errorSnapshotMemory < this.maxErrorSnapshotsMemory;
  }

  public void addTestDescription(String text) { this.testDescription.addElement(text); }
  public String[] getTestDescription() { return this.testDescription.toArray(new String[0]); }

  /**
   * Synchronized so that a name and its value always land at the same index; readObject pairs them
   * by that position.
   */
  public synchronized void addUserInputField(String name, String value) {
    this.userInputFieldNames.addElement(name);
    this.userInputFieldValues.addElement(value);
  }
  /**
   * Both getters return copies, so callers cannot change the stored lists.
   */
  public String[] getUserInputFieldNames() { return this.userInputFieldNames.toArray(new String[0]); }
  public String[] getUserInputFieldValues() { return this.userInputFieldValues.toArray(new String[0]); }

  public void addProtobufDescriptionFileData(String descriptionFileName, byte[] data) { this.protobufDescriptionFiles.put(descriptionFileName, data); }
  public byte[] getProtobufDescriptionFileData(String descriptionFileName) { return this.protobufDescriptionFiles.get(descriptionFileName); }

  public String getPrxVersion() { return this.prxVersion; }
  public int getMaxPageBreaks() { return this.maxPageBreaks; }
  public int getMaxUrlCalls() { return this.maxUrlCalls; }
  public int getParallelUsers() { return this.parallelUsers; }
  public int getMaxParallelThreadsPerUser() { return this.maxParallelThreadsPerUser; }
  public int getMaxTestDuration() { return this.maxTestDuration; }
  public void setMaxTestDuration(int maxTestDuration) { this.maxTestDuration = maxTestDuration; }
  public int getLoopsPerUser() { return this.loopsPerUser; }
  public String getHttpProtocolVersion() { return this.httpProtocolVersion; }
  public long getStartupDelay() { return this.startupDelay; }
  public int getRequestTimeout() { return this.requestTimeout; }
  public int getSamplingInterval() { return this.samplingInterval; }
  public int getPercentilePageSamplingRate() { return this.percentilePageSamplingRate; }
  public int getPercentileUrlSamplingRate() { return this.percentileUrlSamplingRate; }
  public int getPercentileUrlSamplingRateAddOption() { return this.percentileUrlSamplingRateAddOption; }
  public String getLoadSourceHostname() { return this.loadSourceHostname; }
  public String getLoadSourceIpAddress() { return this.loadSourceIpAddress; }
  public String getLoadSourceOsName() { return this.loadSourceOsName; }
  public long getJavaMaxMemory() { return this.javaMaxMemory; }
  public long getClusterJobId() { return this.clusterJobId; }
  public long getExecAgentJobId() { return this.execAgentJobId; }
  /**
   * Copied under the set's lock so that a concurrent setInfoText cannot change the set during
   * toArray.
   */
  public String[] getTargetHosts() { synchronized (this.targetHosts) { return this.targetHosts.toArray(new String[0]); } }
  public String[] getErrorStatusTypeTranslationTable() { return null; } // the default texts of HttpTestURL


  // --- time

  public void setStartDate() { this.startDate = System.currentTimeMillis(); }
  public long getStartDate() { return this.startDate; }
  public void setEndDate() { this.endDate = System.currentTimeMillis(); }
  public long getEndDate() { return this.endDate; }

  /**
   * Returns 0 before the start, while endDate is still -1 (below startDate), or when the end lies
   * before the start.
   */
  public long getTestDurationMillis() {
    if ((this.startDate == -1) || (this.endDate < this.startDate)) {
      return 0;
    }
    return this.endDate - this.startDate;
  }


  // --- measuring (called by the load test while it runs)

  /**
   * The URL call of a thread step: its info text, the target host and the maximum acceptable
   * response time (-1 = not configured).
   */
  public void setInfoText(int threadStep, HttpTestURL url, long maxAcceptableResponseTime) {
    // threadStep indexes the array directly and must be below records.length.
    PerformanceDataRecord record = this.records[threadStep];
    record.setInfoText(url);
    record.setMaxAcceptableResponseTime(maxAcceptableResponseTime);
    HttpRequestHeader header = url.getRequestHeaderObject();
    if (header != null) {
      synchronized (this.targetHosts) {
        this.targetHosts.add((header.useSSL() ? "https://" : "http://") + header.getTargetHost() + ":" + header.getTargetPort());
      }
    }
  }


  /**
   * Like setInfoText, and marks the thread step as URL data already before its first call.
   */
  public void setInfoTextAndDataType(int threadStep, HttpTestURL url, long maxAcceptableResponseTime) {
    // The data type is set on the record before the URL's info text is handed to it.
    this.records[threadStep].setInfoText(PerformanceDataRecord.TYPE_PERFORMANCE_DATA, null);
    this.setInfoText(threadStep, url, maxAcceptableResponseTime);
  }


  /**
   * A page break at a thread step, with the think time (delay) before the page. Returns the next
   * thread step.
   */
  public int setPageBreak(int threadStep, String infoText, long delay, long maxAcceptableResponseTime, ScreenshotImage screenshotImage) {
    PerformanceDataRecord record = this.records[threadStep];
    record.setInfoText(PerformanceDataRecord.TYPE_PAGE_BREAK, infoText);
    record.setMaxAcceptableResponseTime(maxAcceptableResponseTime);
    // Only the first screenshot of a page is kept; later ones for the same step are dropped.
    if ((screenshotImage != null) && !record.hasScreenshotImage()) {
      record.setScreenshotImage(screenshotImage);
    }
    record.addPageBreak(delay);
    // A page break occupies a step of its own, so the first URL call of the page uses threadStep +
    // 1.
    return threadStep + 1;
  }


  /**
   * The response time of a page that was called completely (all URL calls passed).
   */
  public void addPageTime(int pageThreadStep, long pageTime) {
    // pageThreadStep is the record index of the page break, not of a URL call; the current time
    // becomes the tick's time stamp.
    this.records[pageThreadStep].addPageBreakPerformanceDataTick(System.currentTimeMillis(), (int) pageTime);
  }


  /**
   * A passed URL call. Returns the next thread step.
   */
  public int setPassed(int threadStep, HttpTestURL url) throws IOException {
    // Request bytes are counted for passed calls here and for failed calls in setFailed.
    this.addRequestBytes(url);
    this.records[threadStep].addPassed(url);
    return threadStep + 1;
  }


  /**
   * A failed URL call: counted, and kept as failure snapshot within the snapshot limits, with the
   * log of the user (loadTest) and the thread steps of all users. Returns the next thread step.
   */
  public int setFailed(int threadStep, int statusType, String cause, HttpTestURL url, Object loadTest) throws IOException {
    this.addRequestBytes(url);
    // Only an HttpLoadTest supplies a log vector; any other object, or null, passes a null log.
    LogVector logVector = (loadTest instanceof HttpLoadTest) ? ((HttpLoadTest) loadTest).getLogVector() : null;
    this.records[threadStep].addFailed(statusType, cause, url, logVector, this.userContextTable);
    return threadStep + 1;
  }


  public void modPassed(int threadStep, int diffPassedCount) {
    this.records[threadStep].modPassed(diffPassedCount);
  }


  public void modFailed(int threadStep, int diffFailedCount) {
    this.records[threadStep].modFailed(diffFailedCount);
  }


  private void addRequestBytes(HttpTestURL url) {
    // Null header or content counts as 0 bytes; the length is computed outside the lock and only
    // the addition is done inside it.
    long bytes = (url.getRequestHeader() == null ? 0 : url.getRequestHeader().length) + (url.getRequestContent() == null ? 0 : url.getRequestContent().length);
    synchronized (this) {
      this.totalRequestBytes += bytes;
    }
  }


  public synchronized void addPassedLoop() { this.passedLoops++; }
  public synchronized void addFailedLoop() { this.failedLoops++; }
  /**
   * Read without the lock; volatile makes the value current.
   */
  public long getPassedLoops() { return this.passedLoops; }
  public long getFailedLoops() { return this.failedLoops; }


  public synchronized void addSocktPoolStatistic(HttpSocketPool socketPool) {
    // The pool's counts are added, so each pool has to be reported exactly once.
    this.socketCreateCount += socketPool.getCreateCount();
    this.socketReuseCount += socketPool.getReuseCount();
  }


  public synchronized void addSSLCacheStatistic(SSLSessionCacheStatistic sslStatistic) {
    if (sslStatistic != null) {
      this.newSSLSessions += sslStatistic.getNewSSLSessionCount();
      this.reusedSSLSessions += sslStatistic.getReusedSSLSessionCount();
    }
  }


  /**
   * Percentage of SSL/TLS sessions that were reused, -1 when no session was made.
   */
  public synchronized float getSSLCacheEfficiency() {
    if (this.newSSLSessions + this.reusedSSLSessions == 0) {
      return -1f;
    }
    // Example: 30 new and 70 reused sessions give 70.0.
    return 100f * this.reusedSSLSessions / (this.newSSLSessions + this.reusedSSLSessions);
  }


  /**
   * Percentage of URL calls that reused a pooled network connection, -1 when there were none.
   */
  public synchronized float getKeepAliveEfficiency() {
    if (this.socketCreateCount + this.socketReuseCount == 0) {
      return -1f;
    }
    // Example: 25 created and 75 reused sockets give 75.0.
    return 100f * this.socketReuseCount / (this.socketCreateCount + this.socketReuseCount);
  }


  /**
   * Replaces any earlier statistic rather than adding to it.
   */
  public void addDNSCacheStatistic(DNSCacheStatistic dnsCacheStatistic) { this.dnsCacheStatistic = dnsCacheStatistic; }
  public DNSCacheStatistic getDNSCacheStatistic() { return this.dnsCacheStatistic; }


  // --- user transactions

  /**
   * A transaction measured in a loop: passed (fully or defective), failed when it did not end,
   * or counted as disorder when its end came before its start.
   */
  public void addUserTransactionMeasuredSample(UserTransactionContext transaction) {
    // getOrAdd creates the entry on the first sample of an id, so disorder and failed samples also
    // create entries.
    PerformanceDataUserTransaction t = this.userTransactionMap.getOrAdd(transaction.getTransactionId(), transaction.getTransactionName());
    if (transaction.isDisorder()) {
      t.addDisorder();
      return;
    }
    long time = transaction.getTransactionTime();
    int type = PerformanceDataUserTransactionElement.TYPE_FULLY_PASSED;
    // A negative time means the transaction did not end, so failed takes precedence over
    // defective.
    if (time < 0) {
      type = PerformanceDataUserTransactionElement.TYPE_FAILED;
    }
    else if (transaction.isDefective()) {
      type = PerformanceDataUserTransactionElement.TYPE_DEFECTIVE_PASSED;
    }
    // Stamped with the time the sample is recorded, not with the transaction's own start.
    t.addSample(new PerformanceDataUserTransactionElement(System.currentTimeMillis(), time, type));
  }


  public void addUserTransactionMeasuredSamples(UserTransactionContext[] transactions) {
    for (int i = 0; i < transactions.length; i++) {
      this.addUserTransactionMeasuredSample(transactions[i]);
    }
  }


  public void addUserTransactionNotExecutedSamples(UserTransactionContext[] transactions) {
    for (int i = 0; i < transactions.length; i++) {
      // A transaction that never ran still gets a map entry, holding only its not-executed count.
      this.userTransactionMap.getOrAdd(transactions[i].getTransactionId(), transactions[i].getTransactionName()).addNotExecuted();
    }
  }


  public PerformanceDataUserTransactionMap getUserTransactionMap() { return this.userTransactionMap; }
  public DataCollectionSet getDataCollectionSet() { return this.dataCollectionSet; }


  // --- comments, events, snapshots

  public void addRealTimeComment(PerformanceDataRealTimeComment comment) { this.realTimeComments.addElement(comment); }
  public PerformanceDataRealTimeComment[] getRealTimeComments() { return this.realTimeComments.toArray(new PerformanceDataRealTimeComment[0]); }
  public PerformanceDataLoadTestChangeEventList getLoadTestChangeEventList() { return this.loadTestChangeEventList; }


  /**
   * Takes a snapshot now: active users (users of the context table that run a load test
   * instance), CPU usage of this machine in percent (-1 = unknown), the counters so far and the
   * garbage collections of this JVM so far.
   */
  public void addSnapshot(float cpuUsagePercent) {
    int activeUsers = 0;
    if (this.userContextTable != null) {
      // The read lock keeps the user list from changing during the count, and finally releases it
      // even if the loop throws.
      this.userContextTable.getReadLock().lock();
      try {
        for (HttpLoadTestUserContext userContext : this.userContextTable.getUserContextList()) {
          if ((userContext != null) && (userContext.getLoadTestInstance() != null)) {
            activeUsers++;
          }
        }
      }
      finally {
        this.userContextTable.getReadLock().unlock();
      }
    }
    long now = System.currentTimeMillis();
    // Entries 0 and 1 of this array become the last two values of the snapshot.
    long[] gc = HttpLoadTestRemoteAgent.getGarbageCollectionsTotals();
    // Each total is computed from all records at this moment, so one snapshot makes several passes
    // over the records.
    this.snapshots.addElement(new PerformanceDataSnapshot(now, activeUsers, cpuUsagePercent, this.passedLoops, this.failedLoops,
        this.getTotalPassedUrlCalls(), this.getTotalFailed(), this.getTotalSize(), this.getActual(0), this.getActual(1), this.getActual(2), gc[0], gc[1]));
    this.lastSnapshotTime = now;
  }


  /**
   * Moves the next sampling point by the given seconds (cluster members sample one after another).
   */
  public void setSnapshotsTimeshift(int seconds) {
    // Example: a last snapshot at time t and a shift of 5 give t + 5000 ms.
    this.lastSnapshotTime += seconds * 1000L;
  }


  public long getLastSnapshotTime() { return this.lastSnapshotTime; }
  public PerformanceDataSnapshot[] getSnapshots() { return this.snapshots.toArray(new PerformanceDataSnapshot[0]); }


  public boolean hasSnapshotsWithExecAgentOSPerformanceData() {
    for (PerformanceDataSnapshot snapshot : this.getSnapshots()) {
      // A snapshot taken with cpuUsagePercent -1 has no CPU value; one value of 0 or more is
      // enough.
      if (snapshot.getCpuUsagePercent() >= 0) {
        return true;
      }
    }
    return false;
  }


  // the mean of the last measured DNS (0), network establish (1) or SSL handshake (2) times of the URL records, -1 = none
  public long getActual(int which) {
    // Example: URL records with last DNS times 10, -1 and 21 ms give round(31 / 2) = 16; page
    // break records and negative values are skipped.
    long sum = 0;
    int count = 0;
    for (PerformanceDataRecord record : this.records) {
      if (record.getDataType() == PerformanceDataRecord.TYPE_PERFORMANCE_DATA) {
        // Any value of which other than 0 or 1 selects the SSL handshake time.
        long value = (which == 0) ? record.getLastDNSResolveTime() : ((which == 1) ? record.getLastNetworkEstablishTime() : record.getLastSSLHandshakeTime());
        if (value >= 0) {
          sum += value;
          count++;
        }
      }
    }
    return (count == 0) ? -1 : Math.round((double) sum / count);
  }


  // --- records, pages and URLs

  public PerformanceDataRecord[] getPerformanceDataRecord() { return this.records; }

  public PerformanceDataRecord getPerformanceDataRecord(int index) {
    // An index out of range gives null instead of an exception; getPageTime relies on this.
    if ((index < 0) || (index >= this.records.length)) {
      return null;
    }
    return this.records[index];
  }


  public int[] getPageBreakIndexes() {
    // Collects page break record indexes in ascending order; callers count pages from 1 on this
    // list.
    Vector<Integer> v = new Vector<Integer>();
    for (int i = 0; i < this.records.length; i++) {
      if (this.records[i].getDataType() == PerformanceDataRecord.TYPE_PAGE_BREAK) {
        v.addElement(i);
      }
    }
    return toIntArray(v);
  }


  /**
   * The record index of the n-th page (1 = first), -1 if there is no such page.
   */
  public int getPageBreakIndex(int pageNumber) {
    int[] pageBreakIndexes = this.getPageBreakIndexes();
    if ((pageNumber < 1) || (pageNumber > pageBreakIndexes.length)) {
      return -1;
    }
    // Example: with page breaks at records 0, 5 and 9, page 2 gives 5 and page 4 gives -1.
    return pageBreakIndexes[pageNumber - 1];
  }


  /**
   * The record index of the page a URL record belongs to, -1 if it comes before any page.
   */
  public int getPageIndexOfUrl(int urlIndex) {
    // Searches backwards from the URL record, clamped to the last record. Example: with breaks at
    // 0, 5 and 9, record 7 gives 5, and a page break record gives its own index.
    for (int i = Math.min(urlIndex, this.records.length - 1); i >= 0; i--) {
      if (this.records[i].getDataType() == PerformanceDataRecord.TYPE_PAGE_BREAK) {
        return i;
      }
    }
    return -1;
  }


  public String getPageInfoTextOfUrl(int urlIndex) {
    int pageIndex = this.getPageIndexOfUrl(urlIndex);
    return (pageIndex == -1) ? null : this.records[pageIndex].getInfoText();
  }


  /**
   * The URL records of the n-th page (1 = first), null if there is no such page.
   */
  public int[] getUrlIndexesOfPage(int pageNumber) {
    int pageBreakIndex = this.getPageBreakIndex(pageNumber);
    return (pageBreakIndex == -1) ? null : this.getUrlIndexes(pageBreakIndex, false);
  }


  /**
   * The URL records with calls (passed or failed) of the page at a record index.
   */
  public int[] getValidUrlIndexesOfPage(int pageBreakIndex) {
    return this.getUrlIndexes(pageBreakIndex, true);
  }


  private int[] getUrlIndexes(int pageBreakIndex, boolean validOnly) {
    Vector<Integer> v = new Vector<Integer>();
    // Stops at the next page break, so only this page's records are visited; the records of the
    // last page run to the end of the array.
    for (int i = pageBreakIndex + 1; (i < this.records.length) && (this.records[i].getDataType() != PerformanceDataRecord.TYPE_PAGE_BREAK); i++) {
      // validOnly selects records with calls through isValidPerformanceData; otherwise every URL
      // record of the page counts.
      if (validOnly ? this.records[i].isValidPerformanceData() : (this.records[i].getDataType() == PerformanceDataRecord.TYPE_PERFORMANCE_DATA)) {
        v.addElement(i);
      }
    }
    return toIntArray(v);
  }


  private static int[] toIntArray(Vector<Integer> v) {
    int[] a = new int[v.size()];
    for (int i = 0; i < a.length; i++) {
      a[i] = v.elementAt(i);
    }
    return a;
  }


  /**
   * The average response time of a page (record index): measured per page call if there are
   * such measurements, else the sum of the average times of its URL calls. -1 = no data.
   */
  public long getPageTime(int pageBreakIndex) {
    PerformanceDataRecord page = this.getPerformanceDataRecord(pageBreakIndex);
    if (page == null) {
      return -1;
    }
    // Measured page calls take precedence; only without them is the time estimated from the URL
    // averages.
    if (page.getPassedCount() > 0) {
      return page.getAverageTime();
    }
    // Starts at -1 so that a page without any URL average reports no data; the first average lifts
    // the sum to 0 before adding. Example: averages 120, -1 and 80 give 200.
    long sum = -1;
    int[] urlIndexes = this.getValidUrlIndexesOfPage(pageBreakIndex);
    for (int i = 0; i < urlIndexes.length; i++) {
      long average = this.records[urlIndexes[i]].getAverageTime();
      if (average >= 0) {
        sum = Math.max(sum, 0) + average;
      }
    }
    return sum;
  }


  // --- results

  public long getTotalPassedUrlCalls() {
    long sum = 0;
    for (PerformanceDataRecord record : this.records) {
      // Page break records are left out so that their passed page calls are not counted as URL
      // calls.
      if (record.getDataType() == PerformanceDataRecord.TYPE_PERFORMANCE_DATA) {
        sum += record.getPassedCount();
      }
    }
    return sum;
  }


  /**
   * The number of failed URL calls.
   */
  public long getTotalFailed() {
    long sum = 0;
    // Unlike getTotalPassedUrlCalls, this sums every record, page breaks included.
    for (PerformanceDataRecord record : this.records) {
      sum += record.getFailedCount();
    }
    return sum;
  }


  /**
   * Bytes received by all URL calls.
   */
  public long getTotalSize() {
    long sum = 0;
    for (PerformanceDataRecord record : this.records) {
      sum += record.getTotalSize();
    }
    return sum;
  }


  /**
   * Bytes sent and received by all URL calls.
   */
  public long getTotalExchangedBytes() {
    // Received bytes come from the records, sent bytes from totalRequestBytes.
    return this.getTotalSize() + this.totalRequestBytes;
  }


  /**
   * Passed URL calls per second of the test duration.
   */
  public float getWebTransactionRate() {
    long duration = this.getTestDurationMillis();
    // Example: 1200 passed calls in 60000 ms give 20.0 calls per second; a duration of 0 gives 0.
    return (duration <= 0) ? 0f : this.getTotalPassedUrlCalls() * 1000f / duration;
  }


  /**
   * Failed loops in percent of all loops, -1 when no loop ended.
   */
  public float getSessionErrorRate() {
    long loops = this.passedLoops + this.failedLoops;
    // Example: 45 passed and 5 failed loops give 10.0.
    return (loops == 0) ? -1f : 100f * this.failedLoops / loops;
  }


  /**
   * Failed URL calls in percent of all URL calls, -1 when there were none.
   */
  public float getUrlErrorRate() {
    long failed = this.getTotalFailed();
    long calls = this.getTotalPassedUrlCalls() + failed;
    // Example: 190 passed and 10 failed calls give 5.0.
    return (calls == 0) ? -1f : 100f * failed / calls;
  }


  /**
   * The mean of the page times of all pages with data, -1 = none.
   */
  public long getAveragePageTime() {
    long sum = 0;
    int count = 0;
    int[] pageBreakIndexes = this.getPageBreakIndexes();
    for (int i = 0; i < pageBreakIndexes.length; i++) {
      long pageTime = this.getPageTime(pageBreakIndexes[i]);
      // Pages without data (-1) are left out of both the sum and the count.
      if (pageTime >= 0) {
        sum += pageTime;
        count++;
      }
    }
    return (count == 0) ? -1 : Math.round((double) sum / count);
  }


  /**
   * Time of one loop of a user: the page times plus the think times before the pages.
   */
  public long getSessionTime() {
    long sum = 0;
    int[] pageBreakIndexes = this.getPageBreakIndexes();
    for (int i = 0; i < pageBreakIndexes.length; i++) {
      // Missing values (-1) count as 0, so a page without data adds nothing instead of
      // subtracting.
      sum += Math.max(0, this.getPageTime(pageBreakIndexes[i]));
      sum += Math.max(0, this.records[pageBreakIndexes[i]].getAveragePageBreakDelay());
    }
    return sum;
  }


  /**
   * Bytes received in one loop of a user: the sum of the average sizes of the URL calls.
   */
  public long getSessionSize() {
    long sum = 0;
    for (PerformanceDataRecord record : this.records) {
      if (record.isValidPerformanceData()) {
        // Records without a size (negative average) add 0.
        sum += Math.max(0, record.getAverageSize());
      }
    }
    return sum;
  }


  public long getAverageSSLHandshakeTime() {
    long sum = 0;
    long count = 0;
    for (PerformanceDataRecord record : this.records) {
      // A negative sum marks a record without handshakes, and its count is skipped too. Example:
      // sums of 300 and 100 ms over 3 and 1 handshakes give round(400 / 4) = 100.
      if (record.getTotalSSLHandshakeTimeSum() >= 0) {
        sum += record.getTotalSSLHandshakeTimeSum();
        count += record.getTotalSSLHandshakeCount();
      }
    }
    return (count == 0) ? -1 : Math.round((double) sum / count);
  }


  public long getAverageNetworkEstablishTime() {
    long sum = 0;
    long count = 0;
    for (PerformanceDataRecord record : this.records) {
      // Same rule as for SSL handshakes: records with a negative sum contribute neither time nor
      // count.
      if (record.getTotalNetworkEstablishTimeSum() >= 0) {
        sum += record.getTotalNetworkEstablishTimeSum();
        count += record.getTotalNetworkEstablishCount();
      }
    }
    return (count == 0) ? -1 : Math.round((double) sum / count);
  }


  public float getPreviewWebTransactionRate() { return this.previewWebTransactionRate; }
  public float getPreviewSessionFailureRate() { return this.previewSessionFailureRate; }
  public long getPreviewTestDurationSeconds() { return this.previewTestDurationSeconds; }


  // --- cluster

  /**
   * Adds the result of a cluster member: its records are merged into these, with its times
   * shifted by deltaTime (the member's clock offset). The users are added up, the test takes the
   * start and end of the longest member test, so that the rate is that of all calls over it. The
   * test's description and parameters are those of the first member.
   */
  public void addClusterMemberData(PerformanceData member, String memberName, String memberIpAddress, long deltaTime) throws IOException {
    // Grows the array to the member's length when needed, keeping the existing records and
    // creating new ones for the extra steps.
    if (this.records.length < member.records.length) {
      PerformanceDataRecord[] newRecords = new PerformanceDataRecord[member.records.length];
      for (int i = 0; i < newRecords.length; i++) {
        newRecords[i] = (i < this.records.length) ? this.records[i] : new PerformanceDataRecord(i, this);
      }
      this.records = newRecords;
    }
    for (int i = 0; i < member.records.length; i++) {
      // The member's records are shifted in place, so the member object itself is changed by this
      // call.
      member.records[i].correctClusterMemberTime(deltaTime);
      this.records[i].addClusterMemberDataRecord(member.records[i], memberName, memberIpAddress);
    }
    synchronized (this) {
      // The list is still empty only for the first member, because each member is added at the end
      // of this method.
      if (this.clusterMembers.isEmpty()) {
        this.infoText = member.infoText;
        this.httpProtocolVersion = member.httpProtocolVersion;
        this.maxParallelThreadsPerUser = member.maxParallelThreadsPerUser;
        this.maxTestDuration = member.maxTestDuration;
        this.loopsPerUser = member.loopsPerUser;
        this.startupDelay = member.startupDelay;
        this.requestTimeout = member.requestTimeout;
        this.samplingInterval = member.samplingInterval;
      }
      // Counters are summed; the preview fields are left untouched.
      this.passedLoops += member.passedLoops;
      this.failedLoops += member.failedLoops;
      this.totalRequestBytes += member.totalRequestBytes;
      this.newSSLSessions += member.newSSLSessions;
      this.reusedSSLSessions += member.reusedSSLSessions;
      this.socketCreateCount += member.socketCreateCount;
      this.socketReuseCount += member.socketReuseCount;
      this.parallelUsers += member.parallelUsers;
      // For the first member this object's duration is still 0, so any member with a positive
      // duration sets the dates. Example: members lasting 60 s and 90 s leave the second one's
      // start and end, shifted by its deltaTime.
      if (member.getTestDurationMillis() > this.getTestDurationMillis()) {
        this.startDate = member.startDate + deltaTime;
        this.endDate = member.endDate + deltaTime;
      }
    }
    // The member is kept as it is, so writeObject also writes each member's full result after the
    // merged data.
    this.clusterMembers.addElement(member);
  }


  public boolean isClusterDataCollection() { return this.clusterMembers.size() > 0; }
  public PerformanceData[] getClusterMemberPerformanceData() { return this.clusterMembers.toArray(new PerformanceData[0]); }


  // --- output

  /**
   * Prints the statistic of the records (and at the end of the test the summary) to the dump
   * stream, each line with the dump prefix.
   */
  public void dump(boolean finalDump) {
    PrintStream out = (this.dumpStream == null) ? System.out : this.dumpStream;
    String p = this.dumpPrefix;
    out.println(p);
    // The duration is rounded to whole seconds before formatting.
    out.println(p + this.infoText + " - " + (finalDump ? "final result" : "intermediate result") + " after " + Lib.formatElapsedSeconds(Math.round(this.getTestDurationMillis() / 1000f)));
    for (int i = 0; i < this.records.length; i++) {
      PerformanceDataRecord record = this.records[i];
      // A page break takes one line and a URL record two (info text, then statistic); records
      // without data are not printed.
      if (record.isValidPageBreak()) {
        out.println(p + "[" + i + "] " + record.toString());
      }
      else if (record.isValidPerformanceData()) {
        out.println(p + "[" + i + "] " + record.getInfoText());
        out.println(p + "      " + record.toString());
      }
    }
    out.println(p + "passed loops = " + this.passedLoops + ", failed loops = " + this.failedLoops +
        ", passed URL calls = " + this.getTotalPassedUrlCalls() + ", failed URL calls = " + this.getTotalFailed());
    if (finalDump) {
      out.println(p + "users = " + this.parallelUsers + ", test duration = " + Lib.formatElapsedSeconds(Math.round(this.getTestDurationMillis() / 1000f)) +
          ", web transaction rate = " + Lib.formatFloat(this.getWebTransactionRate(), 1) + " URL calls/sec" +
          ", session failure rate = " + (this.getSessionErrorRate() < 0 ? "---" : Lib.formatFloat(this.getSessionErrorRate(), 1)) + " %" +
          ", average page time = " + (this.getAveragePageTime() < 0 ? "---" : Lib.formatLong(this.getAveragePageTime())) + " ms");
      if (this.resultFileName != null) {
        out.println(p + "result file = " + this.resultFileName);
      }
    }
    out.println(p);
  }


  public void writeObjectToFile(String fileName) throws IOException {
    // Closing the DataOutputStream flushes the buffer and finishes the GZIP stream, so the file is
    // complete only after close.
    DataOutputStream dos = new DataOutputStream(new BufferedOutputStream(new GZIPOutputStream(new FileOutputStream(fileName))));
    try {
      this.writeObject(dos);
    }
    finally {
      dos.close();
    }
  }


  public void readObjectFromFile(String fileName) throws IOException {
    this.readFile(fileName, false);
  }


  /**
   * Reads only the head of a result file: version, executors annotation and the preview values.
   */
  public void readObjectFromFilePartially(String fileName) throws IOException {
    this.readFile(fileName, true);
  }


  private void readFile(String fileName, boolean headOnly) throws IOException {
    // Both streams are resources, so the FileInputStream is closed even when the GZIP header
    // cannot be read.
    try (FileInputStream fileIn = new FileInputStream(fileName);
        DataInputStream dis = new DataInputStream(new BufferedInputStream(new GZIPInputStream(fileIn)))) {
      this.readObject(dis, headOnly);
    }
  }


  public void writeObject(DataOutputStream dos) throws IOException {
    // The first five values form the head that readObjectFromFilePartially reads; their order must
    // match readObject.
    ObjectTransfer.writeObjectString(dos, PRX_VERSION);
    ObjectTransfer.writeObjectString(dos, this.executorsAnnotation);
    dos.writeFloat(this.getWebTransactionRate());
    dos.writeFloat(this.getSessionErrorRate());
    // Truncated to whole seconds: 59999 ms gives 59.
    dos.writeLong(this.getTestDurationMillis() / 1000);

    ObjectTransfer.writeObjectString(dos, this.infoText);
    ObjectTransfer.writeObjectString(dos, this.httpProtocolVersion);
    // A value's position in this array is the file format: readObject reads indexes 0 to 27 in
    // this order, so a new value needs a matching read at the same index.
    ObjectTransfer.writeObjectLongArray(dos, new long[] {this.startDate, this.endDate, this.maxPageBreaks, this.maxUrlCalls, this.parallelUsers,
        this.maxParallelThreadsPerUser, this.maxTestDuration, this.loopsPerUser, this.startupDelay, this.requestTimeout, this.samplingInterval,
        this.percentilePageSamplingRate, this.percentileUrlSamplingRate, this.percentileUrlSamplingRateAddOption, this.passedLoops,
        this.failedLoops, this.totalRequestBytes, this.maxErrorSnapshots, this.maxErrorSnapshotsMemory, this.errorSnapshotMemory,
        this.javaMaxMemory, this.clusterJobId, this.execAgentJobId, this.newSSLSessions, this.reusedSSLSessions, this.socketCreateCount,
        this.socketReuseCount, this.lastSnapshotTime});
    // Four fixed strings that readObject reads back by position as s[0] to s[3].
    ObjectTransfer.writeObjectStringArray(dos, new String[] {this.loadSourceHostname, this.loadSourceIpAddress, this.loadSourceOsName, this.proxyInfo});
    ObjectTransfer.writeObjectStringArray(dos, this.programArgs);
    ObjectTransfer.writeObjectStringArray(dos, this.getTargetHosts());
    ObjectTransfer.writeObjectStringArray(dos, this.getTestDescription());
    ObjectTransfer.writeObjectStringArray(dos, this.getUserInputFieldNames());
    ObjectTransfer.writeObjectStringArray(dos, this.getUserInputFieldValues());

    // Each list is preceded by its element count so that readObject knows how many to read.
    dos.writeInt(this.records.length);
    for (int i = 0; i < this.records.length; i++) {
      this.records[i].writeObject(dos);
    }
    PerformanceDataSnapshot[] snapshotArray = this.getSnapshots();
    dos.writeInt(snapshotArray.length);
    for (int i = 0; i < snapshotArray.length; i++) {
      snapshotArray[i].writeObject(dos);
    }
    PerformanceDataRealTimeComment[] comments = this.getRealTimeComments();
    dos.writeInt(comments.length);
    for (int i = 0; i < comments.length; i++) {
      comments[i].writeObject(dos);
    }
    this.loadTestChangeEventList.writeObject(dos);
    // A flag tells readObject whether a DNS statistic follows.
    dos.writeBoolean(this.dnsCacheStatistic != null);
    if (this.dnsCacheStatistic != null) {
      this.dnsCacheStatistic.writeObject(dos);
    }
    this.userTransactionMap.writeObject(dos);
    this.dataCollectionSet.writeObject(dos);
    // Hashtable keys have no fixed order, so the order of the description files can differ between
    // writes.
    String[] names = this.protobufDescriptionFiles.keySet().toArray(new String[0]);
    dos.writeInt(names.length);
    for (int i = 0; i < names.length; i++) {
      ObjectTransfer.writeObjectString(dos, names[i]);
      ObjectTransfer.writeObjectByteArray(dos, this.protobufDescriptionFiles.get(names[i]));
    }
    PerformanceData[] members = this.getClusterMemberPerformanceData();
    dos.writeInt(members.length);
    for (int i = 0; i < members.length; i++) {
      // Members are written with the same layout, head included, one after another.
      members[i].writeObject(dos);
    }
  }


  public void readObject(DataInputStream dis, boolean headOnly) throws IOException {
    this.prxVersion = ObjectTransfer.readObjectString(dis);
    this.executorsAnnotation = ObjectTransfer.readObjectString(dis);
    this.previewWebTransactionRate = dis.readFloat();
    this.previewSessionFailureRate = dis.readFloat();
    this.previewTestDurationSeconds = dis.readLong();
    // A head-only read stops here and leaves every other field at its default.
    if (headOnly) {
      return;
    }

    this.infoText = ObjectTransfer.readObjectString(dis);
    this.httpProtocolVersion = ObjectTransfer.readObjectString(dis);
    // Indexes match the array written by writeObject; int fields are narrowed back from long.
    long[] l = ObjectTransfer.readObjectLongArray(dis);
    this.startDate = l[0];
    this.endDate = l[1];
    this.maxPageBreaks = (int) l[2];
    this.maxUrlCalls = (int) l[3];
    this.parallelUsers = (int) l[4];
    this.maxParallelThreadsPerUser = (int) l[5];
    this.maxTestDuration = (int) l[6];
    this.loopsPerUser = (int) l[7];
    this.startupDelay = l[8];
    this.requestTimeout = (int) l[9];
    this.samplingInterval = (int) l[10];
    this.percentilePageSamplingRate = (int) l[11];
    this.percentileUrlSamplingRate = (int) l[12];
    this.percentileUrlSamplingRateAddOption = (int) l[13];
    this.passedLoops = l[14];
    this.failedLoops = l[15];
    this.totalRequestBytes = l[16];
    this.maxErrorSnapshots = (int) l[17];
    this.maxErrorSnapshotsMemory = l[18];
    this.errorSnapshotMemory = l[19];
    this.javaMaxMemory = l[20];
    this.clusterJobId = l[21];
    this.execAgentJobId = l[22];
    this.newSSLSessions = l[23];
    this.reusedSSLSessions = l[24];
    this.socketCreateCount = l[25];
    this.socketReuseCount = l[26];
    this.lastSnapshotTime = l[27];
    String[] s = ObjectTransfer.readObjectStringArray(dis);
    this.loadSourceHostname = s[0];
    this.loadSourceIpAddress = s[1];
    this.loadSourceOsName = s[2];
    this.proxyInfo = s[3];
    this.programArgs = ObjectTransfer.readObjectStringArray(dis);
    // These lists are added to, not replaced, so reading into an object that already holds data
    // merges it; records are replaced.
    for (String host : ObjectTransfer.readObjectStringArray(dis)) {
      this.targetHosts.add(host);
    }
    for (String text : ObjectTransfer.readObjectStringArray(dis)) {
      this.testDescription.addElement(text);
    }
    String[] fieldNames = ObjectTransfer.readObjectStringArray(dis);
    String[] fieldValues = ObjectTransfer.readObjectStringArray(dis);
    // Names and values are paired by position, as addUserInputField stored them.
    for (int i = 0; i < fieldNames.length; i++) {
      this.addUserInputField(fieldNames[i], fieldValues[i]);
    }

    this.records = new PerformanceDataRecord[dis.readInt()];
    for (int i = 0; i < this.records.length; i++) {
      // Records from a file are created without an index and receive the file's version string.
      this.records[i] = new PerformanceDataRecord(this);
      this.records[i].readObject(dis, this.prxVersion);
    }
    int n = dis.readInt();
    for (int i = 0; i < n; i++) {
      PerformanceDataSnapshot snapshot = new PerformanceDataSnapshot();
      snapshot.readObject(dis);
      this.snapshots.addElement(snapshot);
    }
    n = dis.readInt();
    for (int i = 0; i < n; i++) {
      PerformanceDataRealTimeComment comment = new PerformanceDataRealTimeComment();
      comment.readObject(dis);
      this.realTimeComments.addElement(comment);
    }
    this.loadTestChangeEventList.readObject(dis);
    if (dis.readBoolean()) {
      this.dnsCacheStatistic = new DNSCacheStatistic();
      this.dnsCacheStatistic.readObject(dis);
    }
    this.userTransactionMap.readObject(dis);
    this.dataCollectionSet.readObject(dis);
    n = dis.readInt();
    for (int i = 0; i < n; i++) {
      String name = ObjectTransfer.readObjectString(dis);
      this.protobufDescriptionFiles.put(name, ObjectTransfer.readObjectByteArray(dis));
    }
    n = dis.readInt();
    for (int i = 0; i < n; i++) {
      PerformanceData member = new PerformanceData();
      // Members are read with the full layout (headOnly false), matching how writeObject wrote
      // them.
      member.readObject(dis, false);
      this.clusterMembers.addElement(member);
    }
  }
}
