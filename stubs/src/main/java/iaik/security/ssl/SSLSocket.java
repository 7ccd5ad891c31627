// Stand-in for iaik.security.ssl.SSLSocket of the IAIK iSaSiLk TLS library (not served by any
// registry). It hands every call on to a JDK javax.net.ssl.SSLSocket.
package iaik.security.ssl;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SSLSocket {

	private final javax.net.ssl.SSLSocket socket;

	public SSLSocket(javax.net.ssl.SSLSocket socket) {
		this.socket = socket;
	}

	public InputStream getInputStream() throws IOException {
		return socket.getInputStream();
	}

	public OutputStream getOutputStream() throws IOException {
		return socket.getOutputStream();
	}

	public void close() throws IOException {
		socket.close();
	}
}
