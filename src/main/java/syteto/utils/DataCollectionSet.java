/*
 * Keeps data collection sequences in the order they were added and hands them out as array
 * snapshots. Binary transfer writes an int count followed by each sequence's own encoding. Reading
 * parses that same layout back, appending the sequences to any already held.
 */
package syteto.utils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Vector;

/**
 * The external data collections of a load test result.
 */
public class DataCollectionSet {

  private Vector<DataCollectionSequence> sequences = new Vector<DataCollectionSequence>();


  public void addDataCollectionSequence(DataCollectionSequence sequence) {
    this.sequences.addElement(sequence);
  }


  public DataCollectionSequence[] getDataCollectionSequences() {
    // Vector.toArray fills a fresh array, so sorting or changing the returned array leaves the
    // stored order untouched.
    return this.sequences.toArray(new DataCollectionSequence[0]);
  }


  public static void sortDataCollectionSequencesByTitle(DataCollectionSequence[] sequences) {
    Arrays.sort(sequences, new Comparator<DataCollectionSequence>() {
      public int compare(DataCollectionSequence a, DataCollectionSequence b) {
        // String.valueOf turns a null title into the text "null", which then sorts as that word
        // instead of throwing.
        return String.valueOf(a.getDiagramTitle()).compareToIgnoreCase(String.valueOf(b.getDiagramTitle()));
      }
    });
  }


  void writeObject(DataOutputStream dos) throws IOException {
    DataCollectionSequence[] all = this.getDataCollectionSequences();
    dos.writeInt(all.length);
    for (int i = 0; i < all.length; i++) {
      all[i].writeObject(dos);
    }
  }


  void readObject(DataInputStream dis) throws IOException {
    int n = dis.readInt();
    for (int i = 0; i < n; i++) {
      // Appends to the existing sequences, so reading into a non-empty set keeps the earlier ones
      // in front.
      this.sequences.addElement(DataCollectionSequence.readObject(dis));
    }
  }
}
