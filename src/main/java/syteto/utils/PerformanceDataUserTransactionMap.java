/*
 * Keeps transactions by id in insertion order, creating each on first use through getOrAdd, and
 * writes or reads them all as a count followed by each transaction's own layout. Every method
 * locks the map instance.
 */
package syteto.utils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;

/**
 * The user transactions of a load test result, by transaction id.
 */
public class PerformanceDataUserTransactionMap {

  private LinkedHashMap<Long, PerformanceDataUserTransaction> map = new LinkedHashMap<Long, PerformanceDataUserTransaction>();


  /**
   * The name is used only when the id is new; a later call with another name for the same id
   * returns the existing transaction unchanged.
   */
  synchronized PerformanceDataUserTransaction getOrAdd(long transactionId, String transactionName) {
    PerformanceDataUserTransaction t = this.map.get(transactionId);
    if (t == null) {
      t = new PerformanceDataUserTransaction(transactionId, transactionName);
      this.map.put(transactionId, t);
    }
    return t;
  }


  public synchronized boolean hasTransactions() {
    return !this.map.isEmpty();
  }


  public synchronized PerformanceDataUserTransaction getTransaction(long transactionId) {
    return this.map.get(transactionId);
  }


  /**
   * A linear search in insertion order with exact, case-sensitive matching; if names repeat, the
   * first added wins.
   */
  public synchronized PerformanceDataUserTransaction getTransactionByName(String transactionName) {
    for (PerformanceDataUserTransaction t : this.map.values()) {
      if (t.getTransactionName().equals(transactionName)) {
        return t;
      }
    }
    return null;
  }


  public synchronized PerformanceDataUserTransaction[] getAllTransactions() {
    return this.map.values().toArray(new PerformanceDataUserTransaction[0]);
  }


  public synchronized String[] getAllTransactionNames() {
    PerformanceDataUserTransaction[] all = this.getAllTransactions();
    String[] names = new String[all.length];
    for (int i = 0; i < all.length; i++) {
      names[i] = all[i].getTransactionName();
    }
    return names;
  }


  synchronized void writeObject(DataOutputStream dos) throws IOException {
    dos.writeInt(this.map.size());
    for (PerformanceDataUserTransaction t : this.map.values()) {
      t.writeObject(dos);
    }
  }


  /**
   * Entries are put into the existing map without clearing it, so reading into a filled map adds
   * or replaces by id.
   */
  synchronized void readObject(DataInputStream dis) throws IOException {
    int n = dis.readInt();
    for (int i = 0; i < n; i++) {
      PerformanceDataUserTransaction t = PerformanceDataUserTransaction.readObject(dis);
      this.map.put(t.getTransactionId(), t);
    }
  }
}
