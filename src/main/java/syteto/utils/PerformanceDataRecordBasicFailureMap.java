package syteto.utils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Every failure of a record in its basic form (error type, HTTP status, time), also those whose
 * full snapshot was not kept because of the snapshot limits.
 */
public class PerformanceDataRecordBasicFailureMap {

  private Vector<long[]> entries = new Vector<long[]>(); // {statusType, status, time}


  public void addFailureEntry(int statusType, int status, long time) {
    this.entries.addElement(new long[] {statusType, status, time});
  }


  public int getTotalFailureCount() {
    return this.entries.size();
  }


  /**
   * The number of failures of one error type (statusType).
   */
  public int getFailureCount(int statusType) {
    int count = 0;
    synchronized (this.entries) {
      for (long[] e : this.entries) {
        if (e[0] == statusType) {
          count++;
        }
      }
    }
    return count;
  }


  public void addClusterMemberData(PerformanceDataRecordBasicFailureMap other) {
    synchronized (other.entries) {
      for (long[] e : other.entries) {
        this.entries.addElement(e.clone());
      }
    }
  }


  public void correctClusterMemberTime(long deltaTime) {
    synchronized (this.entries) {
      for (long[] e : this.entries) {
        e[2] += deltaTime;
      }
    }
  }


  public void writeObject(DataOutputStream dos) throws IOException {
    synchronized (this.entries) {
      dos.writeInt(this.entries.size());
      for (long[] e : this.entries) {
        dos.writeInt((int) e[0]);
        dos.writeInt((int) e[1]);
        dos.writeLong(e[2]);
      }
    }
  }


  public void readObject(DataInputStream dis) throws IOException {
    int n = dis.readInt();
    for (int i = 0; i < n; i++) {
      this.entries.addElement(new long[] {dis.readInt(), dis.readInt(), dis.readLong()});
    }
  }
}
