/*
 * Holds the collected values of one sequence together with the titles, axis labels and display
 * hint of its diagram. Both item lists always exist, and items are appended as they arrive; the
 * getters hand out arrays, and the static sort helpers reorder such arrays in place without
 * touching the stored order. writeObject and readObject use one fixed layout: type, hint, the four
 * texts, then the float items and the text items, each list preceded by its count.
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
 * A sequence of externally collected values (item type 1 = Y/Z float values, 2 = texts) with the
 * titles and axis labels of its diagram. The GUI display hint of float values: 0 = all diagrams,
 * 1, 2 or 3 = only that one.
 */
public class DataCollectionSequence {

  public static final int ITEM_TYPE_YZ_FLOAT = 1;
  public static final int ITEM_TYPE_TEXT = 2;

  private int itemType;
  private String diagramTitle;
  private String diagramSubTitle;
  private String yAxisLabel;
  private String zAxisLabel;
  private int xyzGuiDisplayHint;
  /**
   * A Vector, so items from several threads can be appended without further locking.
   */
  private Vector<DataCollectionYZFloatItem> yzFloatItems = new Vector<DataCollectionYZFloatItem>();
  private Vector<DataCollectionTextItem> textItems = new Vector<DataCollectionTextItem>();


  public DataCollectionSequence(int itemType, String diagramTitle, String diagramSubTitle, String yAxisLabel, String zAxisLabel, int xyzGuiDisplayHint) {
    this.itemType = itemType;
    this.diagramTitle = diagramTitle;
    this.diagramSubTitle = diagramSubTitle;
    this.yAxisLabel = yAxisLabel;
    this.zAxisLabel = zAxisLabel;
    this.xyzGuiDisplayHint = xyzGuiDisplayHint;
  }


  public void addYZFloatItem(long timeStamp, float y, float z) {
    this.yzFloatItems.addElement(new DataCollectionYZFloatItem(timeStamp, y, z));
  }


  public void addTextItem(long timeStamp, String text) {
    this.textItems.addElement(new DataCollectionTextItem(timeStamp, text));
  }


  public int getItemType() { return this.itemType; }
  public String getDiagramTitle() { return this.diagramTitle; }
  public String getDiagramSubTitle() { return this.diagramSubTitle; }
  public String getYAxisLabel() { return this.yAxisLabel; }
  public String getZAxisLabel() { return this.zAxisLabel; }
  public int getXYZGuiDisplayHint() { return this.xyzGuiDisplayHint; }


  /**
   * A new array on each call, so sorting it leaves the sequence's own order unchanged.
   */
  public DataCollectionYZFloatItem[] getYZFloatItems() {
    return this.yzFloatItems.toArray(new DataCollectionYZFloatItem[0]);
  }


  public DataCollectionTextItem[] getTextItems() {
    return this.textItems.toArray(new DataCollectionTextItem[0]);
  }


  /**
   * Arrays.sort on objects is stable, so items with the same time stamp keep their insertion
   * order.
   */
  public static void sortByTimeStamp(DataCollectionYZFloatItem[] items) {
    Arrays.sort(items, new Comparator<DataCollectionYZFloatItem>() {
      public int compare(DataCollectionYZFloatItem a, DataCollectionYZFloatItem b) {
        return Long.compare(a.getTimeStamp(), b.getTimeStamp());
      }
    });
  }


  /**
   * Float.compare orders -0.0 before 0.0 and puts NaN after every number.
   */
  public static void sortByYvalue(DataCollectionYZFloatItem[] items) {
    Arrays.sort(items, new Comparator<DataCollectionYZFloatItem>() {
      public int compare(DataCollectionYZFloatItem a, DataCollectionYZFloatItem b) {
        return Float.compare(a.getYfloatValue(), b.getYfloatValue());
      }
    });
  }


  public static void sortByTimeStamp(DataCollectionTextItem[] items) {
    Arrays.sort(items, new Comparator<DataCollectionTextItem>() {
      public int compare(DataCollectionTextItem a, DataCollectionTextItem b) {
        return Long.compare(a.getTimeStamp(), b.getTimeStamp());
      }
    });
  }


  void writeObject(DataOutputStream dos) throws IOException {
    dos.writeInt(this.itemType);
    dos.writeInt(this.xyzGuiDisplayHint);
    // The four texts go out as one array in this order and are read back as s[0] to s[3].
    ObjectTransfer.writeObjectStringArray(dos, new String[] {this.diagramTitle, this.diagramSubTitle, this.yAxisLabel, this.zAxisLabel});
    dos.writeInt(this.yzFloatItems.size());
    for (DataCollectionYZFloatItem item : this.getYZFloatItems()) {
      dos.writeLong(item.getTimeStamp());
      dos.writeFloat(item.getYfloatValue());
      dos.writeFloat(item.getZfloatValue());
    }
    DataCollectionTextItem[] texts = this.getTextItems();
    dos.writeInt(texts.length);
    for (DataCollectionTextItem item : texts) {
      dos.writeLong(item.getTimeStamp());
      ObjectTransfer.writeObjectString(dos, item.getTextFragment());
    }
  }


  /**
   * Builds a new sequence from the stream and fills it through the add methods; it must read in
   * exactly the order of writeObject.
   */
  static DataCollectionSequence readObject(DataInputStream dis) throws IOException {
    int itemType = dis.readInt();
    int hint = dis.readInt();
    String[] s = ObjectTransfer.readObjectStringArray(dis);
    DataCollectionSequence seq = new DataCollectionSequence(itemType, s[0], s[1], s[2], s[3], hint);
    int n = dis.readInt();
    for (int i = 0; i < n; i++) {
      // Java evaluates arguments left to right, so the time stamp, y and z are read in the order
      // they were written.
      seq.addYZFloatItem(dis.readLong(), dis.readFloat(), dis.readFloat());
    }
    n = dis.readInt();
    for (int i = 0; i < n; i++) {
      seq.addTextItem(dis.readLong(), ObjectTransfer.readObjectString(dis));
    }
    return seq;
  }
}
