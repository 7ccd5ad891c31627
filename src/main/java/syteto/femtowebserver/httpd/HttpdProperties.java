package syteto.femtowebserver.httpd;

/**
 * Settings of the web server, handed to every weblet, filter and server side include.
 */
public class HttpdProperties {

	private int serverPort;
	private int requestTimeout;

	HttpdProperties(int serverPort, int requestTimeout) {
		this.serverPort = serverPort;
		this.requestTimeout = requestTimeout;
	}

	public int getServerPort() {
		return serverPort;
	}

	/**
	 * Seconds after which the server closes a connection that sends nothing.
	 */
	public int getRequestTimeout() {
		return requestTimeout;
	}

}
