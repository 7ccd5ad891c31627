package syteto.utils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Something that changed a running load test (abort, changed Java system property), kept in the
 * result as a warning. timeOffset is the clock offset that the remote controller sent along.
 */
public abstract class PerformanceDataAbstractLoadTestChangeEvent {

  public static final int EVENT_TYPE_ABORT = 1;
  public static final int EVENT_TYPE_CHANGE_JAVA_SYSTEM_PROPERTY = 2;

  protected long timeOffset = 0;
  protected long timeStamp = -1;


  protected PerformanceDataAbstractLoadTestChangeEvent(long timeOffset, long timeStamp) {
    this.timeOffset = timeOffset;
    this.timeStamp = timeStamp;
  }


  public abstract int getEventType();


  public abstract String getSpecificInfoText();


  public long getTimeStamp() {
    return this.timeStamp;
  }


  public static String eventTypeToString(int eventType) {
    switch (eventType) {
      case EVENT_TYPE_ABORT:
        return "Load Test Aborted";
      case EVENT_TYPE_CHANGE_JAVA_SYSTEM_PROPERTY:
        return "Java System Property Changed";
      default:
        return "Event " + eventType;
    }
  }


  void writeObject(DataOutputStream dos) throws IOException {
    dos.writeInt(this.getEventType());
    dos.writeLong(this.timeOffset);
    dos.writeLong(this.timeStamp);
  }


  /**
   * Reads an event written by writeObject: the type decides the class.
   */
  static PerformanceDataAbstractLoadTestChangeEvent readEvent(DataInputStream dis) throws IOException {
    int eventType = dis.readInt();
    long timeOffset = dis.readLong();
    long timeStamp = dis.readLong();
    if (eventType == EVENT_TYPE_ABORT) {
      return new PerformanceDataLoadTestAbortEvent(timeOffset, timeStamp);
    }
    if (eventType == EVENT_TYPE_CHANGE_JAVA_SYSTEM_PROPERTY) {
      String[] s = syteto.proxysniffer.ObjectTransfer.readObjectStringArray(dis);
      return new PerformanceDataLoadTestChangeJavaSystemPropertyEvent(timeOffset, timeStamp, s[0], s[1], s[2]);
    }
    throw new IOException("unknown load test change event type " + eventType);
  }
}
