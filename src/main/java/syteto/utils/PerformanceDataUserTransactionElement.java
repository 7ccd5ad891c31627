package syteto.utils;

/**
 * One measured sample of a user transaction. Type: 1 = fully passed, 2 = defective passed (a URL
 * call within it failed but was not handled as error), 3 = failed.
 */
public class PerformanceDataUserTransactionElement {

  public static final int TYPE_FULLY_PASSED = 1;
  public static final int TYPE_DEFECTIVE_PASSED = 2;
  public static final int TYPE_FAILED = 3;

  private long timeStamp;
  private long transactionTime;
  private int type;


  public PerformanceDataUserTransactionElement(long timeStamp, long transactionTime, int type) {
    this.timeStamp = timeStamp;
    this.transactionTime = transactionTime;
    this.type = type;
  }


  public long getTimeStamp() {
    return this.timeStamp;
  }


  public long getTransactionTime() {
    return this.transactionTime;
  }


  public int getType() {
    return this.type;
  }
}
