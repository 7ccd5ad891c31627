package syteto.femtowebserver.httpd;

/**
 * A filter added to the web server by class name (Httpd.addFilter). The server creates one
 * instance per addFilter call and calls init with the arguments given there. For every request
 * the filters run in the order they were added: filterRequest before the request is served,
 * filterResponse after, before the response is sent.
 */
public interface HttpdFilterInterface {

	/**
	 * @param args the arguments of addFilter, an empty array when none were given
	 */
	public void init(String[] args) throws Exception;

	/**
	 * Returns false when the filter has answered the request itself (the response holds the
	 * answer): the request is then not served and the filters after this one are not called.
	 */
	public boolean filterRequest(HttpRequest request, HttpResponse response, HttpdProperties properties) throws Exception;

	/**
	 * Called after the request was served, for each filter whose filterRequest was called.
	 */
	public void filterResponse(HttpRequest request, HttpResponse response, HttpdProperties properties) throws Exception;

}
