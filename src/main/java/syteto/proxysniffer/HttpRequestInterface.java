package syteto.proxysniffer;

import java.util.Vector;

/**
 * Read access to a recorded HTTP request (implemented by HttpRequest).
 */
public interface HttpRequestInterface {

	public String getHttpMethod();

	public String getUrl();

	public String getHttpProtocolVersion();

	public Vector<String> getHeader();

	public String getHeaderField(String fieldName);

	public byte[] getContent();
}
