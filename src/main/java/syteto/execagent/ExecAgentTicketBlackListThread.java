/*
 * Keeps a set of blacklisted ticket ids read from a text file with one integer per line, and
 * answers whether a given id is in it. The constructor reads the file once, and run rereads it
 * every 60 seconds until the thread is interrupted.
 */
package syteto.execagent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.HashSet;

import org.apache.logging.log4j.Level;

import syteto.proxysniffer.Stdout;

/**
 * Keeps the service provider's blacklist of ticket ids: the file ExecAgentTicketBlackList.dat (one
 * ticket id per line) is read again every minute.
 */
public class ExecAgentTicketBlackListThread extends Thread {

  public static final String BLACKLIST_FILE = "ExecAgentTicketBlackList.dat";

  private final File file;
  /**
   * readBlackList fills a new set and then swaps this reference, so readers see either the whole
   * old set or the whole new one.
   */
  private volatile HashSet<Integer> blackList = new HashSet<Integer>();

  public ExecAgentTicketBlackListThread() {
    this(new File(BLACKLIST_FILE));
  }

  ExecAgentTicketBlackListThread(File file) {
    super("exec agent ticket blacklist");
    this.file = file;
    readBlackList();
  }

  public boolean ticketInBlackList(int ticketId) {
    return blackList.contains(ticketId);
  }

  void readBlackList() {
    HashSet<Integer> ids = new HashSet<Integer>();
    if (file.exists()) {
      try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
        for (String line = reader.readLine(); line != null; line = reader.readLine()) {
          if (line.trim().length() > 0) {
            // A line that isn't an integer throws NumberFormatException. The catch below then
            // keeps the previous set unchanged.
            ids.add(Integer.valueOf(line.trim()));
          }
        }
      } catch (Exception ex) {
        Stdout.log(Level.ERROR, "unable to read " + file.getPath(), ex);
        return;
      }
    }
    // A missing file gives an empty set.
    blackList = ids;
  }

  public void run() {
    while (true) {
      try {
        Thread.sleep(60000L);
      } catch (InterruptedException ie) {
        return;
      }
      readBlackList();
    }
  }

}
