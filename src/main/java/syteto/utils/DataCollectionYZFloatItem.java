package syteto.utils;

/**
 * A pair of float values (Y, Z) of an external data collection, with the time it was measured.
 */
public class DataCollectionYZFloatItem {

  private long timeStamp;
  private float yfloatValue;
  private float zfloatValue;


  public DataCollectionYZFloatItem(long timeStamp, float yfloatValue, float zfloatValue) {
    this.timeStamp = timeStamp;
    this.yfloatValue = yfloatValue;
    this.zfloatValue = zfloatValue;
  }


  public long getTimeStamp() {
    return this.timeStamp;
  }


  public float getYfloatValue() {
    return this.yfloatValue;
  }


  public float getZfloatValue() {
    return this.zfloatValue;
  }
}
