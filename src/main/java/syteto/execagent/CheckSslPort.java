package syteto.execagent;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Checks whether an SSL/TLS port of a host answers a handshake within a time limit. sslParameter "all" lets the JDK choose the
 * protocol; any other value is the one protocol to use (e.g. "TLSv1.2"). The server certificate is not
 * judged: the check is about reachability and the total time (connect and handshake).
 */
public class CheckSslPort extends Thread {

  private final String host;
  private final int port;
  private final String sslParameter;
  private final int msTimeout;
  private volatile CheckSslPortResult result = null;

  public CheckSslPort(String host, int port, String sslParameter, int msTimeout) {
    this.host = host;
    this.port = port;
    this.sslParameter = sslParameter;
    this.msTimeout = msTimeout;
    setDaemon(true);
  }

  public void run() {
    long start = System.currentTimeMillis();
    Socket plain = new Socket();
    try {
      plain.connect(new InetSocketAddress(host, port), Math.max(msTimeout, 1));
      plain.setSoTimeout(Math.max(msTimeout, 1));
      SSLContext context = SSLContext.getInstance("TLS");
      context.init(null, new TrustManager[] { new X509TrustManager() {
        public void checkClientTrusted(X509Certificate[] chain, String authType) {}
        public void checkServerTrusted(X509Certificate[] chain, String authType) {}
        public X509Certificate[] getAcceptedIssuers() { return new X509Certificate[0]; }
      } }, null);
      SSLSocket ssl = (SSLSocket) context.getSocketFactory().createSocket(plain, host, port, true);
      if (sslParameter != null && !sslParameter.equalsIgnoreCase("all")) {
        ssl.setEnabledProtocols(new String[] { sslParameter });
      }
      ssl.startHandshake();
      long end = System.currentTimeMillis();
      result = new CheckSslPortResult(true, end - start, null);
      ssl.close();
    } catch (Exception ex) {
      result = new CheckSslPortResult(false, System.currentTimeMillis() - start, ex.toString());
    } finally {
      try {
        plain.close();
      } catch (Exception ex) {
      }
    }
  }

  public void waitForResult() {
    try {
      join(2L * Math.max(msTimeout, 1) + 5000L);
    } catch (InterruptedException ie) {
    }
  }

  public CheckSslPortResult getResult() {
    CheckSslPortResult r = result;
    return r != null ? r : new CheckSslPortResult(false, msTimeout, "timeout");
  }

}
