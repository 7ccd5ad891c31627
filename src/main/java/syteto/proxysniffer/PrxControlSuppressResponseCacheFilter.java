/*
 * Passes every request through unchanged and adds three headers to each response, so that browsers
 * and proxies keep no copy of API answers.
 */
package syteto.proxysniffer;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdFilterInterface;
import syteto.femtowebserver.httpd.HttpdProperties;

/**
 * Filter of the recorder's REST API server: no answer of the API may be cached.
 */
public class PrxControlSuppressResponseCacheFilter implements HttpdFilterInterface {

	@Override
	public void init(String[] args) throws Exception {
	}

	@Override
	public boolean filterRequest(HttpRequest request, HttpResponse response, HttpdProperties properties) throws Exception {
		return true;
	}

	@Override
	public void filterResponse(HttpRequest request, HttpResponse response, HttpdProperties properties) throws Exception {
		response.setAdditionalHeaderField("Cache-Control", "no-cache, no-store, must-revalidate");
		response.setAdditionalHeaderField("Pragma", "no-cache");
		response.setAdditionalHeaderField("Expires", "0");
	}
}
