/*
 * Stores compressed failed URLs under generated keys "U0", "U1" and so on, with a key list that
 * keeps insertion order for writing. get decompresses through
 * PerformanceDataRecord.decompressFailedUrl. A stored URL can be recompressed after its call,
 * which marks its key. writeObject and readObject also carry nextKey, so keys stay unique after a
 * reload.
 */
package syteto.utils;

import syteto.proxysniffer.ObjectTransfer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.DeflaterOutputStream;

/**
 * The failed URL calls of a record, each kept compressed (zlib of HttpTestURL.writeObject) under
 * a key of this table.
 */
public class PerformanceDataRecordFailureUrlHashtable {

  private Hashtable<String, byte[]> table = new Hashtable<String, byte[]>();
  /**
   * Hashtable iteration order is not defined, so this list gives writeObject a fixed order.
   */
  private Vector<String> keys = new Vector<String>();
  private HashSet<String> updatedAfterURLCall = new HashSet<String>();
  private int nextKey = 0;


  private static byte[] compress(HttpTestURL url) throws IOException {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    DeflaterOutputStream dos = new DeflaterOutputStream(baos);
    DataOutputStream out = new DataOutputStream(dos);
    url.writeObject(out);
    // Closing finishes the deflater stream; without it baos would lack the final compressed bytes.
    out.close();
    return baos.toByteArray();
  }


  public synchronized String put(HttpTestURL url) throws IOException {
    // Runs under the object lock, so concurrent calls get distinct keys, and keys are never
    // reused.
    String key = "U" + (this.nextKey++);
    this.table.put(key, compress(url));
    this.keys.addElement(key);
    return key;
  }


  public HttpTestURL get(String key) throws IOException {
    byte[] data = this.table.get(key);
    return (data == null) ? null : PerformanceDataRecord.decompressFailedUrl(data);
  }


  public byte[] getCompressed(String key) {
    return this.table.get(key);
  }


  public long getApproximateSize(String key) {
    byte[] data = this.table.get(key);
    // Compressed length plus 64 bytes per entry; an unknown key counts 0.
    return (data == null) ? 0 : data.length + 64;
  }


  public synchronized void updateAfterURLCall(String key, HttpTestURL url) throws IOException {
    // Unknown keys are ignored, so table and keys stay in step.
    if (this.table.containsKey(key)) {
      this.table.put(key, compress(url));
      this.updatedAfterURLCall.add(key);
    }
  }


  public synchronized boolean isUpdatedAfterURLCall(String key) {
    return this.updatedAfterURLCall.contains(key);
  }


  public synchronized void writeObject(DataOutputStream dos) throws IOException {
    dos.writeInt(this.nextKey);
    dos.writeInt(this.keys.size());
    for (String key : this.keys) {
      ObjectTransfer.writeObjectString(dos, key);
      ObjectTransfer.writeObjectByteArray(dos, this.table.get(key));
      dos.writeBoolean(this.updatedAfterURLCall.contains(key));
    }
  }


  public synchronized void readObject(DataInputStream dis) throws IOException {
    // Restoring nextKey keeps later put calls from reusing loaded keys; entries are added to any
    // already held.
    this.nextKey = dis.readInt();
    int n = dis.readInt();
    for (int i = 0; i < n; i++) {
      String key = ObjectTransfer.readObjectString(dis);
      this.table.put(key, ObjectTransfer.readObjectByteArray(dis));
      this.keys.addElement(key);
      if (dis.readBoolean()) {
        this.updatedAfterURLCall.add(key);
      }
    }
  }
}
