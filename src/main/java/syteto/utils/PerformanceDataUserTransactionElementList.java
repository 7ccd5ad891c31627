/*
 * Takes the samples of a transaction once at construction, so samples added afterwards are not
 * seen, and returns copies sorted ascending by time stamp.
 */
package syteto.utils;

import java.util.Arrays;
import java.util.Comparator;

/**
 * All samples of a user transaction, for display in time order.
 */
public class PerformanceDataUserTransactionElementList {

  private PerformanceDataUserTransactionElement[] elements;


  public PerformanceDataUserTransactionElementList(PerformanceDataUserTransaction transaction) {
    this.elements = transaction.getAllSamples();
  }


  public PerformanceDataUserTransactionElement[] getElementsSortedByTimeStamp() {
    // Sorting a clone leaves the held array in insertion order; the object sort is stable, so
    // equal time stamps keep that order.
    PerformanceDataUserTransactionElement[] sorted = this.elements.clone();
    Arrays.sort(sorted, new Comparator<PerformanceDataUserTransactionElement>() {
      public int compare(PerformanceDataUserTransactionElement a, PerformanceDataUserTransactionElement b) {
        return Long.compare(a.getTimeStamp(), b.getTimeStamp());
      }
    });
    return sorted;
  }
}
