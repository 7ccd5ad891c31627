/*
 * Serves one accepted connection: its socket first goes through Httpd.adaptConnection, then
 * requests are read one after the other and each is passed to Httpd.serve, its response written
 * back and a line logged. The loop ends when the request no longer asks for keep-alive, when
 * readRequest returns null, after a 400 answer to a malformed request, or on a timeout or other
 * error, and the socket is closed in every case.
 */
package syteto.femtowebserver.httpd;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ProtocolException;
import java.net.Socket;
import java.net.SocketTimeoutException;

import javax.net.ssl.SSLSocket;

/**
 * Serves the requests of one connection, one after the other while the client keeps the
 * connection alive.
 */
class HttpdClientThread extends Thread {

	private Httpd httpd;
	private Socket socket;

	HttpdClientThread(Httpd httpd, Socket socket) {
		this.httpd = httpd;
		this.socket = socket;
		setName("httpd-client " + socket.getInetAddress().getHostAddress());
	}

	@Override
	public void run() {
		// Taken from the socket before it is adapted, so every log line of this connection shows
		// this address.
		String remoteAddress = socket.getInetAddress().getHostAddress();
		try {
			socket = httpd.adaptConnection(socket);
			// Seconds become milliseconds, e.g. 60 gives 60000; a read that waits longer throws
			// SocketTimeoutException, which ends the connection without a log line.
			socket.setSoTimeout(httpd.getRequestTimeout() * 1000);
			InputStream in = new BufferedInputStream(socket.getInputStream());
			OutputStream out = new BufferedOutputStream(socket.getOutputStream());
			boolean keepAlive = true;
			while (keepAlive) {
				HttpRequest request;
				try {
					request = HttpRequest.readRequest(in, remoteAddress, httpd.getServerPort(), socket instanceof SSLSocket);
				}
				catch (ProtocolException ex) {
					HttpResponse response = new HttpResponse();
					response.setStatus(400, "Bad Request");
					response.print(ex.getMessage());
					response.writeResponse(out, httpd.getServerName(), false, true);
					Httpd.log(remoteAddress + " 400 " + ex.getMessage());
					break;
				}
				if (request == null) {
					break;
				}
				HttpResponse response = new HttpResponse();
				httpd.serve(request, response);
				keepAlive = request.isKeepAlive();
				// The last argument is false only for HEAD requests.
				response.writeResponse(out, httpd.getServerName(), keepAlive, !request.getMethod().equals("HEAD"));
				Httpd.log(remoteAddress + " \"" + request.getMethod() + " " + request.getRequest() + "\" " + response.getStatus() + " " + response.getContentLength());
			}
		}
		catch (SocketTimeoutException ex) {
			// idle connection closed
		}
		catch (Exception ex) {
			Httpd.log(remoteAddress + " connection aborted: " + ex);
		}
		finally {
			try {
				socket.close();
			}
			catch (Exception ex) {
			}
		}
	}

}
