package syteto.dnsproxy;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Client of the DNS proxy's admin port (served by DNSProxy): one connection per command, an int
 * command code, then the answer.
 */
public class DNSProxyNetCmd {

	public static final int CMD_GET_RECORDED_SESSION = 1;

	private String host;
	private int port;

	/** the DNS proxy on this machine, at DNSProxy.adminPort */
	public DNSProxyNetCmd() {
		this("127.0.0.1", DNSProxy.adminPort);
	}

	public DNSProxyNetCmd(String host, int port) {
		this.host = host;
		this.port = port;
	}

	public DNSProxySession getRecordedSession() throws IOException {
		try (Socket socket = new Socket()) {
			socket.connect(new InetSocketAddress(host, port), 15000);
			DataOutputStream out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
			out.writeInt(CMD_GET_RECORDED_SESSION);
			out.flush();
			return DNSProxySession.readObject(new DataInputStream(new BufferedInputStream(socket.getInputStream())));
		}
	}
}
