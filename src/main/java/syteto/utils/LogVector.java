package syteto.utils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import syteto.proxysniffer.ObjectTransfer;

/**
 * A log kept in memory as a Vector of lines (Strings), for example the log of one simulated
 * user or of one remote command.
 */
public class LogVector implements LogVectorInterface {

  private Vector<String> log = new Vector<String>();

  public LogVector() {
  }

  /** Adds one line. */
  public void log(String line) {
    log.addElement(line);
  }

  /** The lines (the live vector, not a copy). */
  public Vector<String> getLog() {
    return log;
  }

  /** Writes the lines to out. */
  public void dumpLog(java.io.PrintStream out) {
    synchronized (log) {
      for (String line : log) {
        out.println(line);
      }
    }
    out.flush();
  }

  // --- stream form: the lines as an ObjectTransfer string vector ---

  public void writeObject(DataOutputStream out) throws IOException {
    Vector<String> lines;
    synchronized (log) {
      lines = new Vector<String>(log);
    }
    ObjectTransfer.writeObjectStringVector(out, lines);
  }

  /** Replaces the lines by those read from the stream. */
  public void readObject(DataInputStream in) throws IOException {
    Vector<String> lines = ObjectTransfer.readObjectStringVector(in);
    log = (lines == null ? new Vector<String>() : lines);
  }

}
