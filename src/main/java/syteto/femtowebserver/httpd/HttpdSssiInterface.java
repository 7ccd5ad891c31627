package syteto.femtowebserver.httpd;

/**
 * A server side include: called from a static page, its result replaces the include tag.
 */
public interface HttpdSssiInterface {

	public String execute(String[] args, HttpRequest request, HttpdProperties properties) throws Exception;

}
