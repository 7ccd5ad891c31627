package syteto.utils;

/**
 * One URL read by a URL import (e.g. from a list of URLs or a log): the request parts that an
 * HttpRequest of the recorded session is built from.
 */
public class URLImportReaderURLItem {

	private String protocol;
	private String host;
	private int port;
	private String path;
	private String httpMethod;
	private String[] requestHeaderFields;
	private byte[] requestContent;
	private long timeStamp;

	public URLImportReaderURLItem(String protocol, String host, int port, String path, String httpMethod, String[] requestHeaderFields, byte[] requestContent, long timeStamp) {
		this.protocol = protocol;
		this.host = host;
		this.port = port;
		this.path = path;
		this.httpMethod = httpMethod;
		this.requestHeaderFields = requestHeaderFields;
		this.requestContent = requestContent;
		this.timeStamp = timeStamp;
	}

	public String getProtocol() {
		return protocol;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	/* the URL path with query string, starting with "/" */
	public String getPath() {
		return path;
	}

	public String getHttpMethod() {
		return httpMethod;
	}

	/* "Name: value" lines, without the request line */
	public String[] getRequestHeaderFields() {
		return requestHeaderFields;
	}

	/* null if the request has no content */
	public byte[] getRequestContent() {
		return requestContent;
	}

	/* request time in milliseconds since 1970 */
	public long getTimeStamp() {
		return timeStamp;
	}
}
