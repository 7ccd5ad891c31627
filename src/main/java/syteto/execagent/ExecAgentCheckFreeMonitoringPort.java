package syteto.execagent;

import java.net.ServerSocket;

/**
 * Checks whether a local TCP port is free, so that a load-test job can open its remote monitoring
 * server on it.
 */
public class ExecAgentCheckFreeMonitoringPort {

  private final int port;

  public ExecAgentCheckFreeMonitoringPort(int port) {
    this.port = port;
  }

  // --- true if a server socket could be bound to the port
  public boolean execute() {
    try {
      ServerSocket serverSocket = new ServerSocket(port);
      serverSocket.close();
      return true;
    } catch (Exception ex) {
      return false;
    }
  }

}
