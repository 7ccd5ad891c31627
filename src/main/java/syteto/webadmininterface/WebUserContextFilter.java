package syteto.webadmininterface;

import java.util.Hashtable;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdFilterInterface;
import syteto.femtowebserver.httpd.HttpdProperties;

/**
 * Filter that attaches the web user's context to each request. A web user is the client
 * address that the browser connects from; the contexts last as long as the web admin runs.
 */
public class WebUserContextFilter implements HttpdFilterInterface {

	private static final String REQUEST_ATTRIBUTE = "syteto.webadmininterface.WebUserContext";
	private static Hashtable<String, WebUserContext> contexts = new Hashtable<String, WebUserContext>();

	@Override
	public void init(String[] args) throws Exception {
	}

	@Override
	public boolean filterRequest(HttpRequest request, HttpResponse response, HttpdProperties properties) throws Exception {
		request.setAttribute(REQUEST_ATTRIBUTE, getContext(request.getRemoteAddress()));
		return true;
	}

	@Override
	public void filterResponse(HttpRequest request, HttpResponse response, HttpdProperties properties) throws Exception {
	}

	/**
	 * Returns the context of the web user who sent the request.
	 */
	public static WebUserContext getWebUserContext(HttpRequest request) {
		WebUserContext context = (WebUserContext) request.getAttribute(REQUEST_ATTRIBUTE);
		if (context == null) {
			context = getContext(request.getRemoteAddress());
		}
		return context;
	}

	private static synchronized WebUserContext getContext(String remoteAddress) {
		WebUserContext context = contexts.get(remoteAddress);
		if (context == null) {
			context = new WebUserContext();
			contexts.put(remoteAddress, context);
		}
		return context;
	}

}
