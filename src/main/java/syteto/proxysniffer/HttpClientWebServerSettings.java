package syteto.proxysniffer;

/**
 * The recorder's "intermediate web server" mode: the proxy port acts as a web server and
 * forwards every request to one target web server (DNS name for the recorded URLs, IP address
 * and port for the connection), for plain HTTP, for HTTPS, or both.
 */
public class HttpClientWebServerSettings {

	private static boolean httpActive = false;
	private static boolean httpsActive = false;
	private static String forwardDnsHostName = null;
	private static String forwardIPAddress = null;
	private static int forwardPort = -1;

	/* activates the mode for plain HTTP */
	public static synchronized void setActive(String dnsHostName, String ipAddress, int port) {
		setActive(dnsHostName, ipAddress, port, false);
	}

	/* activates the mode for HTTPS (https true) or plain HTTP */
	public static synchronized void setActive(String dnsHostName, String ipAddress, int port, boolean https) {
		forwardDnsHostName = dnsHostName;
		forwardIPAddress = ipAddress;
		forwardPort = port;
		if (https) {
			httpsActive = true;
		} else {
			httpActive = true;
		}
	}

	public static boolean isHttpActive() {
		return httpActive;
	}

	public static boolean isHttpsActive() {
		return httpsActive;
	}

	public static String getForwardDnsHostName() {
		return forwardDnsHostName;
	}

	public static String getForwardIPAddress() {
		return forwardIPAddress;
	}

	public static int getForwardPort() {
		return forwardPort;
	}
}
