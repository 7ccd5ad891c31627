package syteto.execagent;

import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Checks whether a TCP port of a host can be connected within a time limit and measures the time
 * (DNS resolution included) the connect takes.
 */
public class CheckTcpPort extends Thread {

  private final String host;
  private final int port;
  private final int msTimeout;
  private volatile CheckTcpPortResult result = null;

  public CheckTcpPort(String host, int port, int msTimeout) {
    this.host = host;
    this.port = port;
    this.msTimeout = msTimeout;
    setDaemon(true);
  }

  public void run() {
    long start = System.currentTimeMillis();
    try (Socket socket = new Socket()) {
      socket.connect(new InetSocketAddress(host, port), Math.max(msTimeout, 1));
      result = new CheckTcpPortResult(true, System.currentTimeMillis() - start, null);
    } catch (Exception ex) {
      result = new CheckTcpPortResult(false, System.currentTimeMillis() - start, ex.toString());
    }
  }

  public void waitForResult() {
    try {
      join(Math.max(msTimeout, 1) + 5000L);
    } catch (InterruptedException ie) {
    }
  }

  // --- the result; not reachable if the check has not ended in time
  public CheckTcpPortResult getResult() {
    CheckTcpPortResult r = result;
    return r != null ? r : new CheckTcpPortResult(false, msTimeout, "timeout");
  }

}
