package syteto.pagescanner;

/**
 * One URL the page scanner has requested: where it was fetched from, the request header it sent
 * (element 0 is the request line) and the timing of the request. HttpRequest(HtmlPageScannerElement)
 * turns it into a recorded request.
 */
public class HtmlPageScannerElement {

	private String protocol = null;
	private String host = null;
	private int port = -1;
	private String file = null;
	private String[] requestHeader = new String[0];

	/* performance statistics, -1 = not measured */
	private long requestStartTime = -1;
	private long socketOpenTime = -1;
	private long requestTransmitTime = -1;
	private long requestTransmitSize = 0;

	public HtmlPageScannerElement(String protocol, String host, int port, String file, String[] requestHeader, long requestStartTime, long socketOpenTime, long requestTransmitTime, long requestTransmitSize) {
		this.protocol = protocol;
		this.host = host;
		this.port = port;
		this.file = file;
		if (requestHeader != null) {
			this.requestHeader = requestHeader;
		}
		this.requestStartTime = requestStartTime;
		this.socketOpenTime = socketOpenTime;
		this.requestTransmitTime = requestTransmitTime;
		this.requestTransmitSize = requestTransmitSize;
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

	/* path and query of the URL, e.g. "/index.html?a=1" */
	public String getFile() {
		return file;
	}

	/* element 0 is the request line, the others are the header fields as sent */
	public String[] getRequestHeader() {
		return requestHeader;
	}

	/* milliseconds since 1970 */
	public long getRequestStartTime() {
		return requestStartTime;
	}

	public long getSocketOpenTime() {
		return socketOpenTime;
	}

	public long getRequestTransmitTime() {
		return requestTransmitTime;
	}

	public long getRequestTransmitSize() {
		return requestTransmitSize;
	}
}
