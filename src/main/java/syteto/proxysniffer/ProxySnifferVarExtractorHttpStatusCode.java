package syteto.proxysniffer;

/**
 * Extracts the HTTP status code of the response.
 */
public class ProxySnifferVarExtractorHttpStatusCode extends ProxySnifferVarExtractorDataInstance {

	/* for readObject */
	public ProxySnifferVarExtractorHttpStatusCode() {
		super(26);
	}
}
