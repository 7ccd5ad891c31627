/*
 * A value object for one sampling point, built package-privately with all values at once or
 * rebuilt by readObject. writeObject writes thirteen fields in a fixed order and readObject reads
 * them back the same way: 8+4+4 bytes for date, users and CPU, then ten longs, so 96 bytes per
 * snapshot. Only correctClusterMemberTime changes an instance after that, and it shifts just the
 * date.
 */
package syteto.utils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;

/**
 * The state of a running load test at one sampling point: active users, the counters so far,
 * the CPU usage of the load generator (-1 = unknown), the last measured network times, and the
 * garbage collections of the load generator's JVM so far (count and milliseconds, -1 = unknown).
 */
public class PerformanceDataSnapshot {

  /**
   * Milliseconds as used by Date; the -1 default becomes a Date one millisecond before the epoch
   * if read unset.
   */
  private long snapshotDate = -1;
  private int activeThreadCount = 0;
  /**
   * A float, so it is written with writeFloat and read with readFloat.
   */
  private float cpuUsagePercent = -1;
  private long passedLoops = 0;
  private long failedLoops = 0;
  private long passedUrlCalls = 0;
  private long failedUrlCalls = 0;
  private long totalSize = 0;
  /**
   * Like the two fields after it, stays -1 unless the full constructor or readObject sets it.
   */
  private long actualDNSResolveTime = -1;
  private long actualNetworkEstablishTime = -1;
  private long actualSSLHandshakeTime = -1;
  /**
   * Both GC values keep -1 unless set by the constructor or readObject.
   */
  private long gcTotalCount = -1;
  private long gcTotalTime = -1;


  public PerformanceDataSnapshot() {
  }


  PerformanceDataSnapshot(long snapshotDate, int activeThreadCount, float cpuUsagePercent, long passedLoops, long failedLoops,
                          long passedUrlCalls, long failedUrlCalls, long totalSize, long actualDNSResolveTime,
                          long actualNetworkEstablishTime, long actualSSLHandshakeTime, long gcTotalCount, long gcTotalTime) {
    this.snapshotDate = snapshotDate;
    this.activeThreadCount = activeThreadCount;
    this.cpuUsagePercent = cpuUsagePercent;
    this.passedLoops = passedLoops;
    this.failedLoops = failedLoops;
    this.passedUrlCalls = passedUrlCalls;
    this.failedUrlCalls = failedUrlCalls;
    this.totalSize = totalSize;
    this.actualDNSResolveTime = actualDNSResolveTime;
    this.actualNetworkEstablishTime = actualNetworkEstablishTime;
    this.actualSSLHandshakeTime = actualSSLHandshakeTime;
    this.gcTotalCount = gcTotalCount;
    this.gcTotalTime = gcTotalTime;
  }


  /**
   * Returns a new Date on each call, so callers cannot change the stored time.
   */
  public Date getSnapshotDate() { return new Date(this.snapshotDate); }
  public int getActiveThreadCount() { return this.activeThreadCount; }
  public float getCpuUsagePercent() { return this.cpuUsagePercent; }
  public long getPassedLoops() { return this.passedLoops; }
  public long getFailedLoops() { return this.failedLoops; }
  public long getPassedUrlCalls() { return this.passedUrlCalls; }
  public long getFailedUrlCalls() { return this.failedUrlCalls; }
  public long getTotalSize() { return this.totalSize; }
  public long getActualDNSResolveTime() { return this.actualDNSResolveTime; }
  public long getActualNetworkEstablishTime() { return this.actualNetworkEstablishTime; }
  public long getActualSSLHandshakeTime() { return this.actualSSLHandshakeTime; }
  public long getGcTotalCount() { return this.gcTotalCount; }
  public long getGcTotalTime() { return this.gcTotalTime; }


  void correctClusterMemberTime(long deltaTime) {
    // Only the date is shifted; the other fields are counts and durations that do not depend on
    // the member's clock.
    this.snapshotDate += deltaTime;
  }


  public void writeObject(DataOutputStream dos) throws IOException {
    // Order must match readObject field for field; changing one side without the other misreads
    // every following value.
    dos.writeLong(this.snapshotDate);
    dos.writeInt(this.activeThreadCount);
    dos.writeFloat(this.cpuUsagePercent);
    dos.writeLong(this.passedLoops);
    dos.writeLong(this.failedLoops);
    dos.writeLong(this.passedUrlCalls);
    dos.writeLong(this.failedUrlCalls);
    dos.writeLong(this.totalSize);
    dos.writeLong(this.actualDNSResolveTime);
    dos.writeLong(this.actualNetworkEstablishTime);
    dos.writeLong(this.actualSSLHandshakeTime);
    dos.writeLong(this.gcTotalCount);
    dos.writeLong(this.gcTotalTime);
  }


  public void readObject(DataInputStream dis) throws IOException {
    this.snapshotDate = dis.readLong();
    this.activeThreadCount = dis.readInt();
    this.cpuUsagePercent = dis.readFloat();
    this.passedLoops = dis.readLong();
    this.failedLoops = dis.readLong();
    this.passedUrlCalls = dis.readLong();
    this.failedUrlCalls = dis.readLong();
    this.totalSize = dis.readLong();
    this.actualDNSResolveTime = dis.readLong();
    this.actualNetworkEstablishTime = dis.readLong();
    this.actualSSLHandshakeTime = dis.readLong();
    this.gcTotalCount = dis.readLong();
    this.gcTotalTime = dis.readLong();
  }
}
