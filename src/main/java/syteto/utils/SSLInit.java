package syteto.utils;

import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Start-up of the SSL/TLS support: the JDK's JSSE does the protocol, the BouncyCastle provider is
 * added for the certificate work of the recorder. Also holds the elliptic curve switch (-ecc) and
 * makes the SSL session caches that the socket pools use.
 */
public class SSLInit {

	private static boolean initialized = false;
	private static boolean enableECC = false;
	private static SecureRandom secureRandom = null;


	// ---
	// initialise SSL support once per process; later calls do nothing
	// ---
	public static synchronized void execute() {
		if (initialized) {
			return;
		}
		if (Security.getProvider(BouncyCastleProvider.PROVIDER_NAME) == null) {
			Security.addProvider(new BouncyCastleProvider());
		}
		secureRandom = new SecureRandom();
		secureRandom.nextInt();		// seed now, not on the first handshake
		initialized = true;
	}


	// ---
	// allow cipher suites with elliptic curves (off by default)
	// ---
	public static synchronized void enableECC() {
		enableECC = true;
	}


	public static synchronized boolean isEnableECC() {
		return enableECC;
	}


	public static synchronized SecureRandom getSecureRandom() {
		if (secureRandom == null) {
			secureRandom = new SecureRandom();
		}
		return secureRandom;
	}


	// ---
	// a new, empty SSL session cache for client connections: a javax.net.ssl.SSLContext whose
	// client session context keeps the sessions for timeout seconds (0 = no time limit).
	// Sockets made by its getSocketFactory() resume the sessions of this cache only. The
	// recorder and the load tests measure servers, they do not judge their certificates:
	// every server certificate is accepted.
	// ---
	public static Object getNewSslSessionCache(int timeout) {
		try {
			SSLContext sslContext = SSLContext.getInstance("TLS");
			sslContext.init(null, getTrustAllManagers(), getSecureRandom());
			sslContext.getClientSessionContext().setSessionTimeout(Math.max(0, timeout));
			return sslContext;
		} catch (Exception e) {
			throw new IllegalStateException("ssl session cache: " + e.getMessage(), e);
		}
	}


	// ---
	// trust managers that accept every certificate chain
	// ---
	public static TrustManager[] getTrustAllManagers() {
		return new TrustManager[] { new X509TrustManager() {
			public void checkClientTrusted(X509Certificate[] chain, String authType) {}
			public void checkServerTrusted(X509Certificate[] chain, String authType) {}
			public X509Certificate[] getAcceptedIssuers() { return new X509Certificate[0]; }
		} };
	}

}
