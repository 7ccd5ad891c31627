package syteto.utils;

/**
 * Callback of the socket pool while it opens a connection: the pool reports the step it is in
 * (1 = open network connection, 11 = SSL/TLS handshake) and the TCP endpoints of the new socket.
 */
public interface HttpTestURLSetExecutionStepInterface {

    public void setExecutionStep(int executionStep);

    public void setTcpClientIPAddress(String tcpClientIPAddress);

    public void setTcpClientIPPort(int tcpClientIPPort);

    public void setRemoteTCPAddress(String remoteTCPAddress);

    public void setRemoteTCPPort(int remoteTCPPort);

}
