/*
 * Captures a failure snapshot while it is constructed. The private constructor records the calling
 * thread, copies the log lines under the log's lock and copies passed, failed and average time of
 * every record of the same performance data object. The public constructors then count users per
 * execution step, either from a user context table under its read lock or from a plain array. A
 * copy constructor re-keys a cluster member's failure, and writeObject and readObject must keep
 * the exact same field order.
 */
package syteto.utils;

import syteto.proxysniffer.ObjectTransfer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.List;

/**
 * The snapshot of one failed URL call: when and in which thread it failed, the error text, the
 * key of the failed URL in the record's URL table, the user's log, and the state of all records
 * and users at that moment (passed, failed and average time per record, users per thread step).
 */
public class PerformanceDataRecordFailureInfo {

  /**
   * Defaults to the time of construction; readObject and correctClusterMemberTime replace it.
   */
  private Date failureDate = new Date();
  private String failureThreadName = null;
  private String errorText = null;
  private String urlHashKey = null;
  private LogVector logVector = null;
  private boolean setErrorTextAfterURLCall = false;
  private boolean setLogVectorAfterURLCall = false;
  private long[] totalPassed = null;
  private long[] totalFailed = null;
  private long[] averageTime = null;
  private int[] threadStepCounts = null;
  /**
   * -1 until counting starts; the private constructor sets it to 0.
   */
  private int noStepCount = -1;
  private String execAgentDescription = null;
  private String execAgentIpAddress = null;


  public PerformanceDataRecordFailureInfo() {
  }


  private PerformanceDataRecordFailureInfo(PerformanceDataRecord record, String errorText, String urlHashKey, LogVector logVector) {
    // The snapshot is built on the failing thread, so this names that thread.
    this.failureThreadName = Thread.currentThread().getName();
    this.errorText = errorText;
    this.urlHashKey = urlHashKey;
    if (logVector != null) {
      this.logVector = new LogVector();
      // Holds the source list's lock while copying, so threads that add lines under the same lock
      // cannot change it mid-copy.
      synchronized (logVector.getLog()) {
        this.logVector.getLog().addAll(logVector.getLog());
      }
    }
    // The three arrays share the index of this records array, so index i always describes the same
    // record.
    PerformanceDataRecord[] records = record.getPerformanceDataObject().getPerformanceDataRecord();
    this.totalPassed = new long[records.length];
    this.totalFailed = new long[records.length];
    this.averageTime = new long[records.length];
    for (int i = 0; i < records.length; i++) {
      this.totalPassed[i] = records[i].getPassedCount();
      this.totalFailed[i] = records[i].getFailedCount();
      this.averageTime[i] = records[i].getAverageTime();
    }
    // One slot per record, so a step counts only if it is below the number of records; other steps
    // go to noStepCount.
    this.threadStepCounts = new int[records.length];
    this.noStepCount = 0;
  }


  public PerformanceDataRecordFailureInfo(PerformanceDataRecord record, String errorText, String urlHashKey, LogVector logVector, HttpLoadTestUserContextTable userContextTable) {
    this(record, errorText, urlHashKey, logVector);
    // Without a table, threadStepCounts becomes null and noStepCount stays 0.
    if (userContextTable == null) {
      this.threadStepCounts = null;
      return;
    }
    // The read lock keeps the list stable during iteration; finally releases it even if counting
    // throws.
    userContextTable.getReadLock().lock();
    try {
      List<HttpLoadTestUserContext> userContexts = userContextTable.getUserContextList();
      for (HttpLoadTestUserContext userContext : userContexts) {
        if (userContext != null) {
          this.countThreadStep(userContext.getLoadTestInstance());
        }
      }
    }
    finally {
      userContextTable.getReadLock().unlock();
    }
  }


  public PerformanceDataRecordFailureInfo(PerformanceDataRecord record, String errorText, String urlHashKey, LogVector logVector, Object[] userContexts) {
    this(record, errorText, urlHashKey, logVector);
    if (userContexts == null) {
      this.threadStepCounts = null;
      return;
    }
    // Same counting as the table version, skipping null entries.
    for (int i = 0; i < userContexts.length; i++) {
      if (userContexts[i] != null) {
        this.countThreadStep(userContexts[i]);
      }
    }
  }


  /**
   * Copy of a cluster member's failure, with the key of the URL table it is stored in now.
   */
  public PerformanceDataRecordFailureInfo(PerformanceDataRecordFailureInfo other, String urlHashKey, String memberName, String memberIpAddress) {
    // Only the date becomes a new object; the log and the arrays are the same references as in
    // other.
    this.failureDate = new Date(other.failureDate.getTime());
    this.failureThreadName = other.failureThreadName;
    this.errorText = other.errorText;
    // The caller passes the key under which this URL is stored in its new table.
    this.urlHashKey = urlHashKey;
    this.logVector = other.logVector;
    this.setErrorTextAfterURLCall = other.setErrorTextAfterURLCall;
    this.setLogVectorAfterURLCall = other.setLogVectorAfterURLCall;
    this.totalPassed = other.totalPassed;
    this.totalFailed = other.totalFailed;
    this.averageTime = other.averageTime;
    this.threadStepCounts = other.threadStepCounts;
    this.noStepCount = other.noStepCount;
    // The agent description and address are set only here and in readObject.
    this.execAgentDescription = memberName;
    this.execAgentIpAddress = memberIpAddress;
  }


  private void countThreadStep(Object loadTestInstance) {
    // Stays -1 for instances without ThreadStepInterface. Example with 3 records and steps 0, 2, 5
    // and -1: counts become [1, 0, 1] and noStepCount 2.
    int step = -1;
    if (loadTestInstance instanceof ThreadStepInterface) {
      step = ((ThreadStepInterface) loadTestInstance).getExecutionStep();
    }
    if ((step >= 0) && (step < this.threadStepCounts.length)) {
      this.threadStepCounts[step]++;
    }
    else {
      this.noStepCount++;
    }
  }


  public Date getFailureDate() { return this.failureDate; }
  public String getFailureThreadName() { return this.failureThreadName; }
  public String getErrorText() { return this.errorText; }
  public String getUrlHashKey() { return this.urlHashKey; }
  public LogVector getLogVector() { return this.logVector; }
  public boolean isSetErrorTextAfterURLCall() { return this.setErrorTextAfterURLCall; }
  public boolean isSetLogVectorAfterURLCall() { return this.setLogVectorAfterURLCall; }
  public long[] getTotalPassed() { return this.totalPassed; }
  public long[] getTotalFailed() { return this.totalFailed; }
  public long[] getAverageTime() { return this.averageTime; }
  public int[] getThreadStepCounts() { return this.threadStepCounts; }
  public int getNoStepCount() { return this.noStepCount; }
  public String getExecAgentDescription() { return this.execAgentDescription; }
  public String getExecAgentIpAddress() { return this.execAgentIpAddress; }


  /**
   * Bytes this snapshot takes in memory, roughly (the failed URL is counted by the URL table).
   */
  public long getApproximateSize() {
    // Example: 10-char error text, two 5-char log lines, 4 records and 4 step slots give 128+20,
    // plus 2*(40+10)=100 for 248, plus 24*4=96 (three longs per record), plus 16, making 360.
    long size = 128 + (this.errorText == null ? 0 : 2L * this.errorText.length());
    if (this.logVector != null) {
      for (String line : this.logVector.getLog()) {
        size += 40 + 2L * line.length();
      }
    }
    return size + 24L * (this.totalPassed == null ? 0 : this.totalPassed.length) + 4L * (this.threadStepCounts == null ? 0 : this.threadStepCounts.length);
  }


  public void correctClusterMemberTime(long deltaTime) {
    // Shifts by deltaTime milliseconds, replacing the Date rather than changing it.
    this.failureDate = new Date(this.failureDate.getTime() + deltaTime);
  }


  public void writeObject(DataOutputStream dos) throws IOException {
    dos.writeLong(this.failureDate.getTime());
    // The five strings are packed into one array, and readObject takes them by index 0 to 4 in
    // this order.
    ObjectTransfer.writeObjectStringArray(dos, new String[] {this.failureThreadName, this.errorText, this.urlHashKey, this.execAgentDescription, this.execAgentIpAddress});
    // The presence flag tells readObject whether a log follows.
    dos.writeBoolean(this.logVector != null);
    if (this.logVector != null) {
      this.logVector.writeObject(dos);
    }
    dos.writeBoolean(this.setErrorTextAfterURLCall);
    dos.writeBoolean(this.setLogVectorAfterURLCall);
    ObjectTransfer.writeObjectLongArray(dos, this.totalPassed);
    ObjectTransfer.writeObjectLongArray(dos, this.totalFailed);
    ObjectTransfer.writeObjectLongArray(dos, this.averageTime);
    ObjectTransfer.writeObjectIntArray(dos, this.threadStepCounts);
    dos.writeInt(this.noStepCount);
  }


  public void readObject(DataInputStream dis, String versionString) throws IOException {
    this.failureDate = new Date(dis.readLong());
    String[] s = ObjectTransfer.readObjectStringArray(dis);
    this.failureThreadName = s[0];
    this.errorText = s[1];
    this.urlHashKey = s[2];
    this.execAgentDescription = s[3];
    this.execAgentIpAddress = s[4];
    if (dis.readBoolean()) {
      this.logVector = new LogVector();
      this.logVector.readObject(dis);
    }
    this.setErrorTextAfterURLCall = dis.readBoolean();
    this.setLogVectorAfterURLCall = dis.readBoolean();
    this.totalPassed = ObjectTransfer.readObjectLongArray(dis);
    this.totalFailed = ObjectTransfer.readObjectLongArray(dis);
    this.averageTime = ObjectTransfer.readObjectLongArray(dis);
    // Reads the step counts as an int count followed by that many ints; a negative count leaves
    // threadStepCounts as it was.
    int n = dis.readInt();
    if (n >= 0) {
      this.threadStepCounts = new int[n];
      for (int i = 0; i < n; i++) {
        this.threadStepCounts[i] = dis.readInt();
      }
    }
    this.noStepCount = dis.readInt();
  }
}
