/*
 * Accepts browser connections on the configured proxy port and hands each socket to a daemon
 * ProxyClientThread, together with the recorder settings and sequence ID current at accept time.
 * interrupt() closes the listening socket, and that ends the accept loop in run().
 */
package syteto.proxysniffer;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import org.apache.logging.log4j.Level;

/**
 * The recorder's HTTP proxy port: each accepted connection is served by its own
 * ProxyClientThread, which records the request while recording is on.
 */
class ProxyMainThread extends Thread {

	private ProxySnifferListenerHandler listenerHandler;
	private ServerSocket serverSocket;

	ProxyMainThread(ProxySnifferListenerHandler listenerHandler) throws IOException {
		super("prx-http-proxy");
		this.listenerHandler = listenerHandler;
		// The second argument asks for a backlog of 200, so up to that many connections can wait
		// in the queue before accept takes them.
		serverSocket = new ServerSocket(ProxySnifferSettings.getProxyServerPort(), 200);
	}

	int getPort() {
		return serverSocket.getLocalPort();
	}

	@Override
	public void interrupt() {
		super.interrupt();
		// Closing the socket makes a blocked accept() throw; run() then sees the closed socket and
		// stops instead of logging an error.
		try { serverSocket.close(); } catch (IOException e) { }
	}

	@Override
	public void run() {
		while (!serverSocket.isClosed()) {
			Socket socket = null;
			try {
				socket = serverSocket.accept();
				ProxyClientThread clientThread = new ProxyClientThread(listenerHandler, socket, ProxySniffer.getProxyRecorderSettings(), ProxySniffer.getRecorderCurrentSequenceID());
				clientThread.setDaemon(true);
				clientThread.start();
			} catch (IOException e) {
				if (serverSocket.isClosed())
					break;
				Stdout.log(Level.ERROR, "proxy recorder: unable to accept http proxy connection", e);
				if (socket != null) {
					try { socket.close(); } catch (IOException e2) { }
				}
			}
		}
	}
}
