/*
 * Keeps a running byte total per ticket id in memory. The totals are loaded from a text file at
 * construction and written back in full whenever addTraffic is asked to save. Each line holds the
 * id and the byte count separated by a space, and getTrafficMb converts a count to megabytes.
 */
package syteto.execagent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

import org.apache.logging.log4j.Level;

import syteto.proxysniffer.Stdout;

/**
 * The cumulated network traffic (bytes) of the jobs of each service ticket, kept in the file
 * ExecAgentTicketMaxTraffic.dat ("ticketId bytes" per line) so that it survives a restart.
 */
public class ExecAgentTicketMaxTrafficTable {

  public static final String TRAFFIC_FILE = "ExecAgentTicketMaxTraffic.dat";

  private final File file;
  private final Hashtable<Integer, Long> traffic = new Hashtable<Integer, Long>();

  public ExecAgentTicketMaxTrafficTable() {
    this(new File(TRAFFIC_FILE));
  }

  ExecAgentTicketMaxTrafficTable(File file) {
    this.file = file;
    if (file.exists()) {
      try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
        for (String line = reader.readLine(); line != null; line = reader.readLine()) {
          StringTokenizer st = new StringTokenizer(line, " ");
          // Lines without exactly two tokens are skipped. A non-numeric token throws, which ends
          // the reading but keeps the lines already read.
          if (st.countTokens() == 2) {
            traffic.put(Integer.valueOf(st.nextToken()), Long.valueOf(st.nextToken()));
          }
        }
      } catch (Exception ex) {
        Stdout.log(Level.ERROR, "unable to read " + file.getPath(), ex);
      }
    }
  }

  // --- cumulated traffic of a ticket in megabytes
  public float getTrafficMb(int ticketId) {
    Long bytes = traffic.get(ticketId);
    // For example, 5242880 bytes / 1048576 gives 5.0 MB; an unknown id gives 0.
    return bytes == null ? 0f : bytes.longValue() / (1024f * 1024f);
  }

  public synchronized void addTraffic(int ticketId, long bytes, boolean save) {
    // Zero or negative amounts are ignored, so a total never decreases.
    if (bytes <= 0) {
      return;
    }
    Long old = traffic.get(ticketId);
    traffic.put(ticketId, (old == null ? 0L : old.longValue()) + bytes);
    if (save) {
      // FileWriter truncates the file and every entry is rewritten, so the file mirrors the whole
      // table. A write error is only logged, and the in-memory total stays increased.
      try (PrintWriter writer = new PrintWriter(new FileWriter(file))) {
        for (Enumeration<Integer> e = traffic.keys(); e.hasMoreElements();) {
          Integer id = e.nextElement();
          writer.print(id + " " + traffic.get(id) + "\r\n");
        }
      } catch (Exception ex) {
        Stdout.log(Level.ERROR, "unable to write " + file.getPath(), ex);
      }
    }
  }

}
