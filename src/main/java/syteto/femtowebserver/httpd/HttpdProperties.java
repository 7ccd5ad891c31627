package syteto.femtowebserver.httpd;

/**
 * Settings of the web server, handed to every weblet, filter and server side include.
 */
public class HttpdProperties {

	private String serverName;
	private int serverPort;
	private int requestTimeout;

	HttpdProperties(String serverName, int serverPort, int requestTimeout) {
		this.serverName = serverName;
		this.serverPort = serverPort;
		this.requestTimeout = requestTimeout;
	}

	public String getServerName() {
		return serverName;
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
