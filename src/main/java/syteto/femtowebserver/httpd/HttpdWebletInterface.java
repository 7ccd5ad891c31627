package syteto.femtowebserver.httpd;

/**
 * A weblet is a class named by the request path; the server creates one per request and calls execute.
 */
public interface HttpdWebletInterface {

	public void execute(HttpRequest request, HttpResponse response, HttpdProperties properties) throws Exception;

}
