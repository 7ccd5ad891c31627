package syteto.proxysniffer;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import org.apache.logging.log4j.Level;

/**
 * The recorder's admin port (7998): each accepted connection carries one admin command, served by
 * its own ProxyAdminClientThread. Interrupting this thread (admin command 99) closes the port and
 * ends the thread, and with it the recorder.
 */
class ProxyAdminThread extends Thread {

	static final int DEFAULT_PORT = 7998;

	private ServerSocket serverSocket;

	ProxyAdminThread() throws IOException {
		this(DEFAULT_PORT);
	}

	ProxyAdminThread(int port) throws IOException {
		super("prx-admin");
		serverSocket = new ServerSocket(port, 50);
	}

	int getPort() {
		return serverSocket.getLocalPort();
	}

	@Override
	public void interrupt() {
		super.interrupt();
		try { serverSocket.close(); } catch (IOException e) { }
	}

	@Override
	public void run() {
		while (!serverSocket.isClosed()) {
			try {
				Socket socket = serverSocket.accept();
				ProxyAdminClientThread clientThread = new ProxyAdminClientThread(this, socket);
				clientThread.setDaemon(true);
				clientThread.start();
			} catch (IOException e) {
				if (serverSocket.isClosed())
					break;
				Stdout.log(Level.ERROR, "proxy recorder: unable to accept admin connection", e);
			}
		}
	}
}
