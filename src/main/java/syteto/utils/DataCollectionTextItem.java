package syteto.utils;

/**
 * A text value of an external data collection, with the time it was measured.
 */
public class DataCollectionTextItem {

  private long timeStamp;
  private String textFragment;


  public DataCollectionTextItem(long timeStamp, String textFragment) {
    this.timeStamp = timeStamp;
    this.textFragment = textFragment;
  }


  public long getTimeStamp() {
    return this.timeStamp;
  }


  public String getTextFragment() {
    return this.textFragment;
  }
}
