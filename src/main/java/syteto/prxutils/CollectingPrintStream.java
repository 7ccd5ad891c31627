package syteto.prxutils;

import java.io.PrintStream;
import java.util.LinkedList;

/**
 * A print stream that passes everything on to another stream and keeps the last lines written
 * (at most maxLines), so that the exec agent can hand its recent log to a client.
 */
public class CollectingPrintStream extends PrintStream {

  private final int maxLines;
  private final LinkedList<String> lines = new LinkedList<String>();
  private final StringBuilder current = new StringBuilder();

  public CollectingPrintStream(PrintStream out, int maxLines) {
    super(out, true);
    this.maxLines = maxLines;
  }

  public synchronized void write(int b) {
    super.write(b);
    collect(b);
  }

  public synchronized void write(byte[] buf, int off, int len) {
    super.write(buf, off, len);
    for (int i = off; i < off + len; i++) {
      collect(buf[i] & 0xff);
    }
  }

  private void collect(int b) {
    if (b == '\n') {
      int len = current.length();
      if (len > 0 && current.charAt(len - 1) == '\r') {
        current.setLength(len - 1);
      }
      lines.addLast(current.toString());
      current.setLength(0);
      while (lines.size() > maxLines) {
        lines.removeFirst();
      }
    } else {
      current.append((char) b);
    }
  }

  // --- the collected lines, oldest first
  public synchronized String[] getCollectedLines() {
    return lines.toArray(new String[lines.size()]);
  }

}
