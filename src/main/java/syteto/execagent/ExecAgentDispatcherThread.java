/*
 * Listens on one port, optionally bound to one address, and starts a daemon ExecAgentClientThread
 * for each accepted socket. With a non-empty restrict list, sockets from addresses not in it are
 * closed right after accept and logged. If the port cannot be opened, the error is logged as fatal
 * and the thread ends; failed accepts are logged and the loop goes on.
 */
package syteto.execagent;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

import org.apache.logging.log4j.Level;

import syteto.proxysniffer.Stdout;

/**
 * Accepts the connections on the exec agent's (plain protocol) port and hands each to its own
 * ExecAgentClientThread. With a restrict list, connections from other addresses are closed at once.
 */
public class ExecAgentDispatcherThread extends Thread {

  private final int port;
  private final String bindAddress;
  private final Vector restrictAddresses;

  public ExecAgentDispatcherThread(int port, String bindAddress, Vector restrictAddresses) {
    super("exec agent dispatcher");
    this.port = port;
    this.bindAddress = bindAddress;
    this.restrictAddresses = restrictAddresses;
  }

  public void run() {
    ServerSocket serverSocket = null;
    try {
      if (bindAddress == null) {
        // Backlog of 100 pending connections; without a bind address the socket listens on all
        // local addresses.
        serverSocket = new ServerSocket(port, 100);
      } else {
        serverSocket = new ServerSocket(port, 100, InetAddress.getByName(bindAddress));
      }
    } catch (Exception ex) {
      Stdout.log(Level.FATAL, "unable to open exec agent port " + port, ex);
      return;
    }
    while (true) {
      try {
        Socket socket = serverSocket.accept();
        String remoteAddress = socket.getInetAddress().getHostAddress();
        if (restrictAddresses != null && restrictAddresses.size() > 0 && !restrictAddresses.contains(remoteAddress)) {
          Stdout.log(Level.WARN, "*** security: access from " + remoteAddress + " denied (not in -restrict list) ***");
          socket.close();
          continue;
        }
        ExecAgentClientThread clientThread = new ExecAgentClientThread(socket);
        // Daemon client threads do not keep the JVM running on their own.
        clientThread.setDaemon(true);
        clientThread.start();
      } catch (Exception ex) {
        Stdout.log(Level.ERROR, "exec agent dispatcher: accept failed", ex);
      }
    }
  }

}
