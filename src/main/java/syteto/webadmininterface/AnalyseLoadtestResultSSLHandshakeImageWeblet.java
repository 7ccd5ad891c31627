package syteto.webadmininterface;

/**
 * Image: the SSL handshake time over the test time.
 */
public class AnalyseLoadtestResultSSLHandshakeImageWeblet extends GenericDiagram {

	public AnalyseLoadtestResultSSLHandshakeImageWeblet() {
		super("SSL Handshake Time", false, SSL_HANDSHAKE_MS);
	}
}
