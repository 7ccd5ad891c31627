package syteto.execagent.checkurl;

import java.io.Serializable;
import java.util.Vector;

/** one HTTP call of a URL check (the first call or a redirect) */
public class CheckUrlCallResult implements Serializable {

	private static final long serialVersionUID = 1L;

	private String url;
	private int statusCode;
	private long responseTimeMillis;
	private Vector<String> responseHeader;

	public CheckUrlCallResult(String url, int statusCode, long responseTimeMillis, Vector<String> responseHeader) {
		this.url = url;
		this.statusCode = statusCode;
		this.responseTimeMillis = responseTimeMillis;
		this.responseHeader = responseHeader;
	}

	public String getUrl() { return url; }
	public int getStatusCode() { return statusCode; }
	public long getResponseTimeMillis() { return responseTimeMillis; }
	/** the header lines, the status line first */
	public Vector getResponseHeader() { return responseHeader; }
}
