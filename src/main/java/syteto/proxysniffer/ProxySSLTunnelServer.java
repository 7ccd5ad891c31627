package syteto.proxysniffer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.StringTokenizer;

import javax.net.ssl.SSLSocket;

import org.apache.logging.log4j.Level;

/**
 * The HTTPS proxy of the recorder (port -httpsPort). A browser sends "CONNECT host:port"; the
 * recorder answers "200 Connection established", then terminates TLS itself with a certificate
 * for host signed by the recorder's root certificate (see ProxySSLServerData), and hands the
 * decrypted connection with the target host and port to a ProxySSLServerThread that forwards
 * and records the request.
 */
public class ProxySSLTunnelServer extends Thread {

	static final int CLIENT_TIMEOUT = 5 * 60 * 1000;		// ms without data from the browser
	private static final int MAX_HEADER_SIZE = 16 * 1024;

	private ProxySnifferListenerHandler listenerHandler = null;
	private volatile ServerSocket serverSocket = null;


	public ProxySSLTunnelServer(ProxySnifferListenerHandler listenerHandler) {
		this.listenerHandler = listenerHandler;
		setName("ProxySSLTunnelServer");
	}


	@Override
	public void run() {
		// make the root certificate now if there is none, so that it can be fetched (admin command)
		// and installed in the browser before the first HTTPS connection
		try {
			ProxySSLServerData.getRootCertificate();
		} catch (Exception e) {
			Stdout.log(Level.ERROR, "root certificate not usable", e);
		}
		try {
			serverSocket = new ServerSocket(ProxySnifferSettings.getProxySocksServerPort(), 200);
		} catch (IOException e) {
			Stdout.log(Level.ERROR, "unable to open https proxy port " + ProxySnifferSettings.getProxySocksServerPort(), e);
			return;
		}
		if (ProxySnifferSettings.debugSSLTunnel) {
			Stdout.log("https proxy listening on port " + serverSocket.getLocalPort());
		}
		while (!serverSocket.isClosed()) {
			try {
				Socket clientSocket = serverSocket.accept();
				ConnectThread connectThread = new ConnectThread(clientSocket);
				connectThread.setDaemon(true);
				connectThread.start();
			} catch (IOException e) {
				if (!serverSocket.isClosed()) {
					Stdout.log(Level.ERROR, "https proxy: accept failed", e);
				}
			}
		}
	}


	/**
	 * The port the server listens on, -1 before it is open.
	 */
	int getLocalPort() {
		ServerSocket s = serverSocket;
		return (s == null) ? -1 : s.getLocalPort();
	}


	/**
	 * Stops accepting connections; running transfers go on.
	 */
	void close() {
		try {
			if (serverSocket != null) {
				serverSocket.close();
			}
		} catch (IOException e) {
		}
	}


	// ---
	// reads "CONNECT host:port HTTP/1.x" and its header lines (up to the empty line);
	// returns { host, port } or null if the request is no CONNECT
	// ---
	static String[] readConnectRequest(InputStream in) throws IOException {
		ByteArrayOutputStream header = new ByteArrayOutputStream(256);
		int lineLength = 0;
		while (true) {
			int b = in.read();
			if (b == -1) {
				throw new IOException("connection closed before the end of the CONNECT request");
			}
			header.write(b);
			if (header.size() > MAX_HEADER_SIZE) {
				throw new IOException("CONNECT request header too large");
			}
			if (b == '\n') {
				if (lineLength == 0) {
					break;
				}
				lineLength = 0;
			} else if (b != '\r') {
				lineLength++;
			}
		}
		String text = new String(header.toByteArray(), StandardCharsets.ISO_8859_1);
		StringTokenizer st = new StringTokenizer(text.substring(0, text.indexOf('\n')).trim(), " ");
		if ((st.countTokens() < 2) || !st.nextToken().equalsIgnoreCase("CONNECT")) {
			return null;
		}
		String authority = st.nextToken();
		String host = authority;
		int port = 443;
		int colon = authority.lastIndexOf(':');
		if ((colon > 0) && (authority.indexOf(']') < colon)) {
			host = authority.substring(0, colon);
			port = Integer.parseInt(authority.substring(colon + 1));
		}
		if (host.startsWith("[") && host.endsWith("]")) {
			host = host.substring(1, host.length() - 1);		// IPv6 address
		}
		if ((host.length() == 0) || (port <= 0) || (port > 65535)) {
			return null;
		}
		return new String[] { host, "" + port };
	}


	private static void sendError(OutputStream out, String status, String text) {
		try {
			String body = text + "\r\n";
			out.write(("HTTP/1.0 " + status + "\r\nContent-Type: text/plain\r\nContent-Length: " + body.length() + "\r\nConnection: close\r\n\r\n" + body).getBytes(StandardCharsets.ISO_8859_1));
			out.flush();
		} catch (IOException e) {
		}
	}


	// ---
	// one browser connection: CONNECT, TLS handshake, then ProxySSLServerThread
	// ---
	private class ConnectThread extends Thread {

		private Socket socket = null;

		ConnectThread(Socket socket) {
			this.socket = socket;
			setName("SSLConnect-" + socket.getPort());
		}

		@Override
		public void run() {
			String target = "";
			try {
				socket.setSoTimeout(CLIENT_TIMEOUT);
				InputStream in = socket.getInputStream();
				OutputStream out = socket.getOutputStream();
				String[] hostPort = readConnectRequest(in);
				if (hostPort == null) {
					sendError(out, "405 Method Not Allowed", "this is the recorder's HTTPS proxy port: only CONNECT is served");
					socket.close();
					return;
				}
				target = hostPort[0] + ":" + hostPort[1];
				int recorderSequenceID = ProxySniffer.getRecorderCurrentSequenceID();
				ProxySSLServerData serverData;
				try {
					serverData = new ProxySSLServerData(hostPort[0], Integer.parseInt(hostPort[1]));
				} catch (Exception e) {
					Stdout.log(Level.ERROR, "no server certificate for " + hostPort[0], e);
					sendError(out, "502 Bad Gateway", "no server certificate for " + hostPort[0] + ": " + e);
					socket.close();
					return;
				}
				out.write("HTTP/1.0 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
				out.flush();
				SSLSocket sslSocket = (SSLSocket) serverData.getSSLContext().getSocketFactory().createSocket(socket, null, true);
				sslSocket.startHandshake();
				if (ProxySnifferSettings.debugSSLTunnel) {
					Stdout.log("ssl tunnel to " + target + " established (" + sslSocket.getSession().getProtocol() + ", " + sslSocket.getSession().getCipherSuite() + ")");
				}
				ProxySSLServerThread serverThread = new ProxySSLServerThread(new iaik.security.ssl.SSLSocket(sslSocket), serverData, listenerHandler, ProxySniffer.getProxyRecorderSettings(), recorderSequenceID);
				serverThread.setDaemon(true);
				serverThread.start();
			} catch (Exception e) {
				// mostly a browser that does not trust the root certificate and drops the handshake
				if (ProxySnifferSettings.debugSSLTunnel || !(e instanceof SocketException)) {
					Stdout.log(Level.WARN, "ssl tunnel " + target + " failed: " + e);
				}
				try {
					socket.close();
				} catch (IOException e2) {
				}
			}
		}
	}

}
