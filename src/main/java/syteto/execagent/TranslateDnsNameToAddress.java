package syteto.execagent;

import java.net.InetAddress;

/**
 * Resolves a DNS name to its IP address within a time limit. getResult() is the address, or null if
 * the name could not be resolved in time.
 */
public class TranslateDnsNameToAddress extends Thread {

  private final String dnsName;
  private final int msTimeout;
  private volatile String result = null;

  public TranslateDnsNameToAddress(String dnsName, int msTimeout) {
    this.dnsName = dnsName;
    this.msTimeout = msTimeout;
    setDaemon(true);
  }

  public void run() {
    try {
      result = InetAddress.getByName(dnsName).getHostAddress();
    } catch (Exception ex) {
      result = null;
    }
  }

  public void waitForResult() {
    try {
      join(Math.max(msTimeout, 1));
    } catch (InterruptedException ie) {
    }
  }

  public String getResult() {
    return result;
  }

}
