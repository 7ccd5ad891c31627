package syteto.utils;

import java.util.Arrays;

/**
 * The response times of passed calls, for percentile values (nearest-rank method).
 */
public class Percentile {

  private int[] values = new int[64];
  private int size = 0;
  private boolean sorted = true;


  public synchronized void add(int value) {
    if (this.size == this.values.length) {
      this.values = Arrays.copyOf(this.values, this.size * 2);
    }
    this.values[this.size++] = value;
    this.sorted = false;
  }


  public int size() {
    return this.size;
  }


  /**
   * The smallest value that at least percent % of all values do not exceed. -1 when there are no
   * values. Example: values 1..10 give getPercent(90) = 9 and getPercent(100) = 10.
   */
  public synchronized int getPercent(int percent) {
    if (this.size == 0) {
      return -1;
    }
    if (!this.sorted) {
      Arrays.sort(this.values, 0, this.size);
      this.sorted = true;
    }
    int rank = (int) Math.ceil(percent / 100.0 * this.size);
    return this.values[Math.max(0, Math.min(this.size, rank) - 1)];
  }
}
