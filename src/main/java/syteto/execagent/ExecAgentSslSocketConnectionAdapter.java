package syteto.execagent;

import java.io.IOException;
import java.net.Socket;

import javax.net.ssl.SSLSocket;

import syteto.femtowebserver.httpd.HttpdConnectionAdapterInterface;
import syteto.proxysniffer.ProxySSLServerData;

/**
 * Connection adapter of the exec agent's web server (-https): makes each accepted connection a
 * TLS server connection. Its certificate, for the address the connection was accepted on, is
 * made and kept in the runtime data directory as the recorder makes its own (ProxySSLServerData).
 */
public class ExecAgentSslSocketConnectionAdapter implements HttpdConnectionAdapterInterface {

  public Socket adaptConnection(Socket socket) throws IOException {
    String host = socket.getLocalAddress().getHostAddress();
    SSLSocket sslSocket;
    try {
      sslSocket = (SSLSocket) new ProxySSLServerData(host, socket.getLocalPort()).getSSLContext().getSocketFactory().createSocket(socket, host, socket.getPort(), true);
    } catch (IOException ex) {
      throw ex;
    } catch (Exception ex) {
      throw new IOException("no server certificate for " + host, ex);
    }
    sslSocket.setUseClientMode(false);
    return sslSocket;
  }
}
