package syteto.proxysniffer;

import java.io.IOException;
import java.net.ServerSocket;

import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;

import org.apache.logging.log4j.Level;

/**
 * The recorder as HTTPS web server (-httpsWebServer dnsName:ipAddress:port): the browser reaches
 * dnsName at the recorder's HTTPS port (port -httpsPort, for example by an entry in its hosts
 * file) and speaks TLS directly, without CONNECT. The recorder presents a certificate for
 * dnsName signed by its root certificate, and each connection goes to a ProxySSLServerThread
 * that forwards the requests to ipAddress:port and records them as https://dnsName:port/...
 */
public class SSLReverseProxyMainThread extends Thread {

	private ProxySnifferListenerHandler listenerHandler = null;
	private volatile ServerSocket serverSocket = null;


	public SSLReverseProxyMainThread(ProxySnifferListenerHandler listenerHandler) {
		this.listenerHandler = listenerHandler;
		setName("SSLReverseProxyMainThread");
	}


	@Override
	public void run() {
		String dnsName = HttpClientWebServerSettings.getForwardDnsHostName();
		int forwardPort = HttpClientWebServerSettings.getForwardPort();
		ProxySSLServerData serverData;
		try {
			serverData = new ProxySSLServerData(dnsName, forwardPort);
			serverSocket = serverData.getSSLContext().getServerSocketFactory().createServerSocket(ProxySnifferSettings.getProxySocksServerPort(), 200);
			((SSLServerSocket) serverSocket).setUseClientMode(false);
		} catch (Exception e) {
			Stdout.log(Level.ERROR, "unable to open https web server port " + ProxySnifferSettings.getProxySocksServerPort() + " for " + dnsName, e);
			return;
		}
		if (ProxySnifferSettings.debugSSLTunnel) {
			Stdout.log("https web server for " + dnsName + " listening on port " + serverSocket.getLocalPort());
		}
		while (!serverSocket.isClosed()) {
			try {
				SSLSocket sslSocket = (SSLSocket) serverSocket.accept();
				sslSocket.setSoTimeout(ProxySSLTunnelServer.CLIENT_TIMEOUT);
				// the TLS handshake runs on the first read, in the server thread
				ProxySSLServerThread serverThread = new ProxySSLServerThread(new iaik.security.ssl.SSLSocket(sslSocket), serverData, listenerHandler, ProxySniffer.getProxyRecorderSettings(), ProxySniffer.getRecorderCurrentSequenceID());
				serverThread.setDaemon(true);
				serverThread.start();
			} catch (IOException e) {
				if (!serverSocket.isClosed()) {
					Stdout.log(Level.ERROR, "https web server: accept failed", e);
				}
			}
		}
	}

}
