/*
 * Collects the change events of one load test in the order they were added and stores them as a
 * count followed by each event's own record. readObject rebuilds the events through readEvent of
 * the abstract event class, which picks the subclass from the leading type number. Sorting by time
 * works on an array copy and never reorders the list itself.
 */
package syteto.utils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Vector;

/**
 * The change events of a load test.
 */
public class PerformanceDataLoadTestChangeEventList {

  /**
   * A Vector, so single adds are synchronized; events stay in insertion order, not time order.
   */
  private Vector<PerformanceDataAbstractLoadTestChangeEvent> events = new Vector<PerformanceDataAbstractLoadTestChangeEvent>();


  public void addEvent(PerformanceDataAbstractLoadTestChangeEvent event) {
    this.events.addElement(event);
  }


  public PerformanceDataAbstractLoadTestChangeEvent[] getAllEvents() {
    // Returns a new array, so sorting it with sortEventsByTimeStamp leaves this list unchanged.
    return this.events.toArray(new PerformanceDataAbstractLoadTestChangeEvent[0]);
  }


  public static void sortEventsByTimeStamp(PerformanceDataAbstractLoadTestChangeEvent[] events) {
    Arrays.sort(events, new Comparator<PerformanceDataAbstractLoadTestChangeEvent>() {
      public int compare(PerformanceDataAbstractLoadTestChangeEvent a, PerformanceDataAbstractLoadTestChangeEvent b) {
        // Long.compare cannot overflow the way a subtraction of timestamps could; the object sort
        // is stable, so equal timestamps keep their given order.
        return Long.compare(a.getTimeStamp(), b.getTimeStamp());
      }
    });
  }


  void writeObject(DataOutputStream dos) throws IOException {
    PerformanceDataAbstractLoadTestChangeEvent[] all = this.getAllEvents();
    dos.writeInt(all.length);
    for (int i = 0; i < all.length; i++) {
      all[i].writeObject(dos);
    }
  }


  void readObject(DataInputStream dis) throws IOException {
    // Appends to any events already held rather than replacing them.
    int n = dis.readInt();
    for (int i = 0; i < n; i++) {
      this.events.addElement(PerformanceDataAbstractLoadTestChangeEvent.readEvent(dis));
    }
  }
}
