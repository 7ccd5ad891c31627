/*
 * Holds one comment with its elapsed time, written as a long followed by an ObjectTransfer string.
 * readObject overwrites both fields in the same order, so an instance from the no-argument
 * constructor plus readObject rebuilds what writeObject wrote.
 */
package syteto.utils;

import syteto.proxysniffer.ObjectTransfer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A comment added while a load test runs, at an offset from the start of the test.
 */
public class PerformanceDataRealTimeComment {

  /**
   * Defaults of 0 and an empty string hold until a constructor or readObject sets them.
   */
  private long elapsedTimeMillis = 0;
  private String realTimeComment = "";


  public PerformanceDataRealTimeComment() {
  }


  public PerformanceDataRealTimeComment(long elapsedTimeMillis, String realTimeComment) {
    this.elapsedTimeMillis = elapsedTimeMillis;
    this.realTimeComment = realTimeComment;
  }


  public long getElapsedTimeMillis() {
    return this.elapsedTimeMillis;
  }


  public String getRealTimeComment() {
    return this.realTimeComment;
  }


  public void writeObject(DataOutputStream dos) throws IOException {
    dos.writeLong(this.elapsedTimeMillis);
    ObjectTransfer.writeObjectString(dos, this.realTimeComment);
  }


  public void readObject(DataInputStream dis) throws IOException {
    // Must read in the same order as writeObject writes.
    this.elapsedTimeMillis = dis.readLong();
    this.realTimeComment = ObjectTransfer.readObjectString(dis);
  }
}
