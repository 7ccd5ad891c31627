package syteto.proxysniffer;

import syteto.utils.LogVectorInterface;

/**
 * Receives the SSL handshake log of a socket pool (enabled by the recorder setting "debug SSL
 * handshake") and writes each line at once to the recorder's log, marked with the thread that
 * made the handshake.
 */
public class ProxySnifferDebugSSLHandshakeLogVector implements LogVectorInterface {

	public ProxySnifferDebugSSLHandshakeLogVector() {
	}


	public void log(String line) {
		Stdout.log("[ssl handshake " + Thread.currentThread().getName() + "] " + line);
	}

}
