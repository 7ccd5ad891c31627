package syteto.utils;

import java.io.IOException;
import java.net.URI;

/**
 * One call of the load-test portal's REST API: the path is appended to the configured base URL,
 * the access token goes along as bearer token. execute throws an IOException if the call fails or
 * the HTTP status is not the expected one; the result and the log of the call stay available.
 */
public class ApicaLoadTestPortalHttpCall {

	public static final int TIMEOUT = 60;		// seconds

	private ApicaLoadTestPortalApiConfig apiConfig;
	private String httpRequestMethod = "GET";
	private byte[] httpRequestContent = null;
	private String httpRequestContentType = null;
	private int expectedHttpResponseCode = 200;
	private HttpTestURL httpResult = null;
	private LogVector logVector = new LogVector();

	public ApicaLoadTestPortalHttpCall(ApicaLoadTestPortalApiConfig apiConfig) {
		this.apiConfig = apiConfig;
	}

	public void setHttpRequestMethod(String httpRequestMethod) {
		this.httpRequestMethod = httpRequestMethod;
	}

	public void setHttpRequestContent(byte[] content, String contentType) {
		httpRequestContent = content;
		httpRequestContentType = contentType;
	}

	public void setExpectedHttpResponseCode(int expectedHttpResponseCode) {
		this.expectedHttpResponseCode = expectedHttpResponseCode;
	}

	public HttpTestURL execute(String path) throws IOException {
		URI uri;
		try {
			uri = URI.create(apiConfig.apiUrl + path);
		}
		catch (IllegalArgumentException ex) {
			throw new IOException("invalid LoadTest Portal URL: " + apiConfig.apiUrl + path);
		}
		String protocol = String.valueOf(uri.getScheme()).toLowerCase();
		int port = (uri.getPort() != -1) ? uri.getPort() : (protocol.equals("https") ? 443 : 80);
		String header = httpRequestMethod + " " + uri.getRawPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery()) + " HTTP/1.1\r\n"
				+ "Host: " + uri.getHost() + (uri.getPort() == -1 ? "" : ":" + port) + "\r\n"
				+ "Accept: application/json\r\n"
				+ (apiConfig.authToken.length() == 0 ? "" : "Authorization: Bearer " + apiConfig.authToken + "\r\n")
				+ (httpRequestContent == null ? "" : "Content-Type: " + httpRequestContentType + "\r\nContent-Length: " + httpRequestContent.length + "\r\n")
				+ "Connection: close\r\n\r\n";
		logVector.log(httpRequestMethod + " " + uri);
		httpResult = new HttpTestURL(protocol, uri.getHost(), port, header, httpRequestContent, TIMEOUT, null, null, logVector);
		int status = httpResult.execute();
		if (status < 0)
			throw new IOException("LoadTest Portal call failed: " + httpResult.getFailureException());
		if (status != expectedHttpResponseCode)
			throw new IOException("invalid HTTP/S response code received: " + status + ". Expected: " + expectedHttpResponseCode);
		return httpResult;
	}

	public HttpTestURL getHttpResult() {
		return httpResult;
	}

	public LogVector getLogVector() {
		return logVector;
	}

}
