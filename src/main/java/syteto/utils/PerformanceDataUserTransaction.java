/*
 * Holds the samples of one named transaction and two counters, and derives counts, average times
 * and a rate by filtering the samples by type on every call, since nothing is cached. Samples and
 * counters are filled through the package-private add methods. writeObject and readObject share
 * one binary layout: id, name, disorder count, not-executed count, the sample count, then for each
 * sample its time stamp, transaction time and type.
 */
package syteto.utils;

import syteto.proxysniffer.ObjectTransfer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Vector;

/**
 * The measured samples and counters of one user transaction (a named range of URL calls).
 * Every sample is kept (sampling rate 100 %).
 */
public class PerformanceDataUserTransaction {

  private long transactionId;
  private String transactionName;
  private long disorderCount = 0;
  private long notExecutedCount = 0;
  private Vector<PerformanceDataUserTransactionElement> samples = new Vector<PerformanceDataUserTransactionElement>();


  public PerformanceDataUserTransaction(long transactionId, String transactionName) {
    this.transactionId = transactionId;
    this.transactionName = transactionName;
  }


  void addSample(PerformanceDataUserTransactionElement element) {
    this.samples.addElement(element);
  }


  synchronized void addDisorder() {
    this.disorderCount++;
  }


  synchronized void addNotExecuted() {
    this.notExecutedCount++;
  }


  public long getTransactionId() { return this.transactionId; }
  public String getTransactionName() { return this.transactionName; }
  public long getDisorderCount() { return this.disorderCount; }
  public long getNotExecutedCount() { return this.notExecutedCount; }
  public int getSamplingRate() { return 100; }


  PerformanceDataUserTransactionElement[] getAllSamples() {
    return this.samples.toArray(new PerformanceDataUserTransactionElement[0]);
  }


  /**
   * Walks a fresh copy of the samples and keeps those matching either type, so the result keeps
   * insertion order.
   */
  private PerformanceDataUserTransactionElement[] getSamples(int type1, int type2) {
    Vector<PerformanceDataUserTransactionElement> v = new Vector<PerformanceDataUserTransactionElement>();
    for (PerformanceDataUserTransactionElement e : this.getAllSamples()) {
      if ((e.getType() == type1) || (e.getType() == type2)) {
        v.addElement(e);
      }
    }
    return v.toArray(new PerformanceDataUserTransactionElement[0]);
  }


  public PerformanceDataUserTransactionElement[] getPassedSamples() {
    return this.getSamples(PerformanceDataUserTransactionElement.TYPE_FULLY_PASSED, PerformanceDataUserTransactionElement.TYPE_DEFECTIVE_PASSED);
  }


  public PerformanceDataUserTransactionElement[] getFullyPassedSamples() {
    // Passing -1 as type2 selects only type1, as long as no sample carries type -1.
    return this.getSamples(PerformanceDataUserTransactionElement.TYPE_FULLY_PASSED, -1);
  }


  public PerformanceDataUserTransactionElement[] getDefectivePassedSamples() {
    return this.getSamples(PerformanceDataUserTransactionElement.TYPE_DEFECTIVE_PASSED, -1);
  }


  public long getFullyPassedCount() { return this.getFullyPassedSamples().length; }
  public long getDefectivePassedCount() { return this.getDefectivePassedSamples().length; }
  public long getFailedCount() { return this.getSamples(PerformanceDataUserTransactionElement.TYPE_FAILED, -1).length; }


  /**
   * Returns -1 for no samples, so callers can tell "no data" from a zero time. The sum is divided
   * as a double and rounded: times 100 and 101 give 201 / 2 = 100.5, rounded to 101.
   */
  private static long averageTime(PerformanceDataUserTransactionElement[] elements) {
    if (elements.length == 0) {
      return -1;
    }
    long sum = 0;
    for (PerformanceDataUserTransactionElement e : elements) {
      sum += e.getTransactionTime();
    }
    return Math.round((double) sum / elements.length);
  }


  public long getAverageFullyPassedTransactionTime() {
    return averageTime(this.getFullyPassedSamples());
  }


  public long getAverageDefectivePassedTransactionTime() {
    return averageTime(this.getDefectivePassedSamples());
  }


  /**
   * Passed transactions (fully and defective) per second of the test duration.
   */
  public float getAverageTransactionRate(long testDurationMillis) {
    // A zero or negative duration yields 0 instead of dividing by zero.
    if (testDurationMillis <= 0) {
      return 0f;
    }
    // Counts both passed types; for example 30 passed samples over 60000 ms give 30 * 1000 / 60000
    // = 0.5 per second.
    return this.getPassedSamples().length * 1000f / testDurationMillis;
  }


  public static void sortByTransactionName(PerformanceDataUserTransaction[] transactions) {
    // Sorts the given array in place, ignoring case, so "abc" and "ABC" compare equal.
    Arrays.sort(transactions, new Comparator<PerformanceDataUserTransaction>() {
      public int compare(PerformanceDataUserTransaction a, PerformanceDataUserTransaction b) {
        return a.transactionName.compareToIgnoreCase(b.transactionName);
      }
    });
  }


  /**
   * The field order here must stay identical to the read order in readObject, or every later value
   * in the stream is misread.
   */
  void writeObject(DataOutputStream dos) throws IOException {
    dos.writeLong(this.transactionId);
    ObjectTransfer.writeObjectString(dos, this.transactionName);
    dos.writeLong(this.disorderCount);
    dos.writeLong(this.notExecutedCount);
    PerformanceDataUserTransactionElement[] all = this.getAllSamples();
    dos.writeInt(all.length);
    for (PerformanceDataUserTransactionElement e : all) {
      dos.writeLong(e.getTimeStamp());
      dos.writeLong(e.getTransactionTime());
      dos.writeInt(e.getType());
    }
  }


  static PerformanceDataUserTransaction readObject(DataInputStream dis) throws IOException {
    // Java evaluates arguments left to right, so the id is read before the name, matching the
    // write order.
    PerformanceDataUserTransaction t = new PerformanceDataUserTransaction(dis.readLong(), ObjectTransfer.readObjectString(dis));
    t.disorderCount = dis.readLong();
    t.notExecutedCount = dis.readLong();
    int n = dis.readInt();
    for (int i = 0; i < n; i++) {
      // The three reads run in argument order: time stamp, transaction time, type, the order the
      // constructor expects and writeObject writes.
      t.addSample(new PerformanceDataUserTransactionElement(dis.readLong(), dis.readLong(), dis.readInt()));
    }
    return t;
  }
}
