/*
 * Represents one HTTP request, built either by parsing raw bytes from an input stream or from
 * imported data (URL import items, page scanner elements, HAR entries, or an absolute URL with
 * header lines), and holds its header lines, target protocol/host/port/path, body bytes and timing
 * and socket statistics. The stream constructor reads header lines up to the blank line, splits
 * the request line, reads a body by Content-Length or by chunked coding (rewritten to
 * Content-Length), then takes the target from the absolute URI or from the SSL server data. All
 * header helpers work on the one shared header vector, matching field names case-insensitively.
 * transmitRequest writes the request out, recompressing a body that decompressContent inflated,
 * and writeObject/readObject store every field in one fixed order.
 */
package syteto.proxysniffer;

import syteto.pagescanner.HtmlPageScannerElement;
import syteto.utils.Base64Decoder;
import syteto.utils.HttpSocketPoolItem;
import syteto.utils.Lib;
import syteto.utils.ParseUrl;
import syteto.utils.URLImportReaderURLItem;
import syteto.utils.ZoneTime;
import syteto.webadmininterface.DataRecordEditReplaceHttpRequestContentPopupWeblet;

import edu.umass.cs.benchlab.har.HarEntry;
import edu.umass.cs.benchlab.har.HarEntryTimings;
import edu.umass.cs.benchlab.har.HarHeader;
import edu.umass.cs.benchlab.har.HarPostData;
import edu.umass.cs.benchlab.har.HarPostDataParam;
import edu.umass.cs.benchlab.har.HarPostDataParams;
import edu.umass.cs.benchlab.har.HarRequest;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.logging.log4j.Level;

/**
 * The header vector holds lines as "Name: value" text; the stream constructor keeps the request
 * line as element 0, the absolute-URL constructor removes it after use, the page-scanner
 * constructor skips the first supplied entry, and the URL-import and HAR constructors copy or
 * build field lines only.
 */
public class HttpRequest implements HttpRequestInterface {
	/* RFC822 long headers vs HTTP RFC2616 Sections 4.2 + 2.2 */
	static boolean RFC822_LONG_HEADER_FIELDS = false;

	/**
	 * Pushback view of the incoming stream, so the header reader can look at the byte after a CR
	 * or LF and put it back when it starts the next line; kept in a field so closeReader can close
	 * it later.
	 */
	private PushbackInputStream bin = null;
	private ProxySSLServerData sslServerData = null;
	/**
	 * Lines logged while the stream constructor parses headers and chunks; they are copied into
	 * the caller's log destination on success and also before an exception is rethrown.
	 */
	private Vector<String> receiveLog = new Vector<String>();
	/**
	 * Filled only by transmitRequest, with the header lines and content as they are written out.
	 */
	private Vector<String> transmitLog = new Vector<String>();
	/**
	 * Header lines in arrival or insertion order; every field lookup, replace and strip below
	 * scans this vector from the start and acts on the first match only.
	 */
	private Vector<String> header = new Vector<String>();

	/**
	 * Request line in origin form ("METHOD path HTTP/1.1"), rebuilt by convertFirstHeaderLine in
	 * each constructor and again on every transmitRequest call.
	 */
	private String convertedFirstHeaderLine = null;

	/**
	 * Kept in step with urlProtocol by setProtocol and the constructors; setSSL changes only this
	 * flag, and getUrl uses it to decide which port counts as default.
	 */
	private boolean useSSL = false;

	private String httpMethod = null;
	/**
	 * Its form depends on the source: the stream parser stores the upper-cased third token such as
	 * "HTTP/1.1", the HAR constructor always adds the "HTTP/" prefix, and the absolute-URL
	 * constructor keeps only the part after the slash, such as "1.1"; convertFirstHeaderLine
	 * ignores it.
	 */
	private String httpProtocolVersion = null;

	/* URL */
	private String urlProtocol = null;
	private String urlHost = null;
	/**
	 * Stays -1 until a constructor or setPort assigns it; the stream parser replaces a missing
	 * port with 80 for http and 443 for https.
	 */
	private int urlPort = -1;
	private String urlFile = null;

	/**
	 * Null means no body, which getContentLength reports as -1, while an empty array reports 0.
	 */
	private byte[] content = null;

	/**
	 * Set only after decompressContent has inflated the body; transmitRequest then compresses it
	 * again with the Content-Encoding named in the header before sending.
	 */
	private boolean compressedContentUncompressed = false;

	/* performance statistics */
	private Date requestStartDate = null;
	/**
	 * Timing values in milliseconds start at -1, meaning not measured, until a constructor or
	 * setter assigns them.
	 */
	private long dnsResolveTime = -1;
	private long socketOpenTime = -1;
	private long sslHandshakeTime = -1;
	/* session id bytes separated by ":" */
	private String sslSessionIdIaikFormat = null;
	private String localTCPAddress = null;
	private int localTCPPort = -1;
	private String remoteTCPAddress = null;
	private int remoteTCPPort = -1;
	private long requestTransmitTime = -1;
	/**
	 * Constructors store an estimate; transmitRequest then adds the bytes it actually writes on
	 * top of the stored value.
	 */
	private long requestTransmitSize = 0;

	private boolean executeAsParallelThread = false;
	private boolean protectFromAutoConfig = false;
	/**
	 * When true, transmitRequest strips the conditional-request and Date fields before writing.
	 */
	private boolean disableBrowserCache = false;

	/* protobuf configuration defaults */
	private String protobufDefaultDesciptionFile = "";
	/**
	 * These two strings are never null here because the setters map null to an empty string, and
	 * the copy constructor relies on that when it copies them without a null check.
	 */
	private String protobufDefaultMessageTypeName = "";
	/**
	 * Limited to 0 or 1 by its setter.
	 */
	private int protobufDefaultMessageStructureDelimited = 0;

	/**
	 * Leaves every field at its default, so getProtocol throws and getUrl returns null until a
	 * protocol and host are set.
	 */
	public HttpRequest() {
	}

	/**
	 * Builds a request from an import item whose header array holds field lines only; a protocol
	 * of "https" in any case turns SSL on.
	 */
	public HttpRequest(URLImportReaderURLItem urlItem) {
		String[] header = urlItem.getRequestHeaderFields();
		for (int loop = 0; loop < header.length; loop++) {
			this.header.addElement(header[loop]);
		}
		useSSL = urlItem.getProtocol().equalsIgnoreCase("https");
		this.httpMethod = urlItem.getHttpMethod();
		this.httpProtocolVersion = "HTTP/1.1";
		this.urlProtocol = urlItem.getProtocol();
		this.urlHost = urlItem.getHost();
		this.urlPort = urlItem.getPort();
		this.urlFile = urlItem.getPath();
		this.content = urlItem.getRequestContent();
		this.requestStartDate = new Date(urlItem.getTimeStamp());
		this.socketOpenTime = 0;
		this.requestTransmitTime = 0;
		/* transmit size in bytes */
		/* simplified solution: only include header and content */
		this.requestTransmitSize = 2;
		for (int loop = 0; loop < header.length; loop++) {
			this.requestTransmitSize += header[loop].length() + 2;
		}
		if (this.content != null) {
			this.requestTransmitSize += this.content.length;
		}
		// Must run after method and path are set, since the request line is built from them.
		convertedFirstHeaderLine = convertFirstHeaderLine();
	}

	/**
	 * Builds a GET request with no body from a page scanner element, taking its timings and
	 * transmit size as reported.
	 */
	public HttpRequest(HtmlPageScannerElement element) throws IOException {
		String[] header = element.getRequestHeader();
		// Starts at index 1, so the first entry of the scanner's header array is not copied.
		for (int loop = 1; loop < header.length; loop++) {
			this.header.addElement(header[loop]);
		}
		useSSL = element.getProtocol().equalsIgnoreCase("https");
		this.httpMethod = "GET";
		this.httpProtocolVersion = "HTTP/1.1";
		this.urlProtocol = element.getProtocol().toLowerCase();
		this.urlHost = element.getHost();
		this.urlPort = element.getPort();
		this.urlFile = element.getFile();
		this.content = null;
		this.requestStartDate = new Date(element.getRequestStartTime());
		this.socketOpenTime = element.getSocketOpenTime();
		this.requestTransmitTime = element.getRequestTransmitTime();
		// A transmit time of -1 from the scanner is stored as 0.
		if (requestTransmitTime == -1) {
			requestTransmitTime = 0;
		}
		this.requestTransmitSize = element.getRequestTransmitSize();
		convertedFirstHeaderLine = convertFirstHeaderLine();
	}

	/* HAR import */
	public HttpRequest(HarEntry entry) throws UnsupportedEncodingException {
		// Builds a request from a HAR entry: headers become "name: value" lines, the URL is split
		// into its parts, post data becomes the body, and timings and size are derived from the
		// entry.
		HarRequest request = entry.getRequest();
		HarHeader[] header = request.getHeaders().getHeaders().toArray(new HarHeader[0]);
		for (int loop = 0; loop < header.length; loop++) {
			this.header.add(header[loop].getName() + ": " + header[loop].getValue());
		}
		this.httpMethod = request.getMethod().toUpperCase();
		String url = request.getUrl();
		ParseUrl u = new ParseUrl(url);
		urlProtocol = u.getProtocol().toLowerCase();
		useSSL = urlProtocol.equalsIgnoreCase("https");
		this.httpProtocolVersion = request.getHttpVersion();
		// Normalises the version so it always starts with "HTTP/": "HTTP/1.1" becomes "1.1" and
		// then "HTTP/1.1", a missing version becomes "HTTP/1.1", and "2" becomes "HTTP/2".
		if (httpProtocolVersion != null) {
			int pos = httpProtocolVersion.indexOf("/");
			if (pos != -1) {
				httpProtocolVersion = httpProtocolVersion.substring(pos + 1).trim();
			}
		} else {
			httpProtocolVersion = "1.1";
		}
		if (!httpProtocolVersion.toUpperCase().startsWith("HTTP/")) {
			httpProtocolVersion = "HTTP/" + httpProtocolVersion;
		}
		urlHost = u.getHost();
		urlPort = u.getPort();
		urlFile = u.getFileOrBlank();
		// Keeps the path in origin form, so an empty path becomes "/".
		if (!urlFile.startsWith("/")) {
			urlFile = "/" + urlFile;
		}
		HarPostData postData = request.getPostData();
		byte[] unEscapedByteContent = null;
		String unEscapedStringContent = null;
		String contentType = "";
		String mimeType = "";
		String charsetName = "";
		String mimeTypeToken = "";
		if (postData != null) {
			mimeType = postData.getMimeType();
			// A missing MIME type and the literal text "null" are both treated as no type.
			if (mimeType == null) {
				mimeType = "";
			}
			if (mimeType.compareTo("null") == 0) {
				mimeType = "";
			}
			// An existing Content-Type header wins; the post data MIME type is only added when
			// none is present and it is not empty.
			if (!hasHeaderField("Content-Type")) {
				if (mimeType.length() > 0) {
					addOrReplaceHeaderField("Content-Type", mimeType);
				}
			}
			// The first token is the content type and a later "charset=" token gives the charset;
			// for example "application/x-www-form-urlencoded; charset=iso-8859-1" yields the form
			// type and "ISO-8859-1".
			StringTokenizer st = new StringTokenizer(mimeType, ";,");
			int token = 0;
			while (st.hasMoreTokens()) {
				mimeTypeToken = st.nextToken().trim();
				token++;
				if (token == 1) {
					contentType = mimeTypeToken;
				} else {
					/* "; charset=" includes white space */
					if (mimeTypeToken.toLowerCase().startsWith("charset")) {
						int pos = mimeTypeToken.indexOf("=");
						if (pos != -1) {
							charsetName = mimeTypeToken.substring(pos + 1).trim().toUpperCase();
						}
					}
				}
			}
			// Without a charset in the MIME type, text is encoded and URL-encoded as UTF-8.
			if (charsetName.length() == 0) {
				charsetName = "UTF-8";
			}
			// A post data comment of "base64" in any case means the text is base64 and is decoded
			// to raw bytes instead of being charset-encoded.
			boolean decodeBase64 = false;
			if (postData.getComment() != null) {
				decodeBase64 = postData.getComment().equalsIgnoreCase("base64");
			}
			if (!decodeBase64) {
				// For form posts with params, the body is rebuilt as name=value pairs joined by
				// "&"; without params, the raw post text is used.
				if (contentType.equalsIgnoreCase("application/x-www-form-urlencoded")) {
					HarPostDataParams params = postData.getParams();
					if (params != null && !params.getPostDataParams().isEmpty()) {
						HarPostDataParam[] ps = params.getPostDataParams().toArray(new HarPostDataParam[0]);
						StringBuilder b = new StringBuilder();
						for (int l = 0; l < ps.length; l++) {
							if (l > 0) {
								b.append("&");
							}
							String name = ps[l].getName();
							// Each name or value is encoded only when the validity check rejects
							// it, so text that is already URL-encoded is not encoded twice; a
							// value "a b" would become "a+b".
							if (!DataRecordEditReplaceHttpRequestContentPopupWeblet.isValidUrlencoded(name)) {
								name = URLEncoder.encode(name, charsetName);
							}
							String value = ps[l].getValue();
							if (!DataRecordEditReplaceHttpRequestContentPopupWeblet.isValidUrlencoded(value)) {
								value = URLEncoder.encode(value, charsetName);
							}
							b.append(name);
							b.append("=");
							b.append(value);
						}
						unEscapedStringContent = b.toString();
						content = unEscapedStringContent.getBytes(charsetName);
					} else {
						unEscapedStringContent = postData.getText();
						content = unEscapedStringContent.getBytes(charsetName);
					}
				} else {
					unEscapedStringContent = postData.getText();
					content = unEscapedStringContent.getBytes(charsetName);
				}
			} else {
				unEscapedByteContent = Base64Decoder.decodeToBytes(postData.getText());
				content = unEscapedByteContent;
			}
		}
		// Content-Length is set to the actual body size, or removed when there is no body, and
		// Transfer-Encoding is always removed because the body is kept as one block.
		if (content == null) {
			stripHeaderField("Content-Length");
		} else {
			addOrReplaceHeaderField("Content-Length", "" + content.length);
		}
		/* HttpRequest keeps stream content un-chunked */
		stripHeaderField("Transfer-Encoding");
		this.requestStartDate = entry.getStartedDateTime();
		// An entry without a start time gets the current time.
		if (requestStartDate == null) {
			requestStartDate = new Date(System.currentTimeMillis());
		}
		this.socketOpenTime = 0;
		this.requestTransmitTime = 0;
		// DNS and connect times add up to the socket open time and send time gives the transmit
		// time; a value of -1 means absent and is skipped.
		HarEntryTimings timings = entry.getTimings();
		if (timings != null) {
			if (timings.getDns() != -1) {
				socketOpenTime += timings.getDns();
			}
			if (timings.getConnect() != -1) {
				socketOpenTime += timings.getConnect();
			}
			if (timings.getSend() != -1) {
				requestTransmitTime += timings.getSend();
			}
		}
		// Size estimate counts the URL plus 2, each header line plus its CRLF, 2 for the blank
		// line, and the body.
		this.requestTransmitSize = request.getUrl().length() + 2;
		for (int line = 0; line < this.header.size(); line++) {
			requestTransmitSize += this.header.elementAt(line).length() + 2;
		}
		requestTransmitSize += 2;
		if (this.content != null) {
			requestTransmitSize += this.content.length;
		}
		convertedFirstHeaderLine = convertFirstHeaderLine();
	}

	/* copy constructor */
	public HttpRequest(HttpRequest request) {
		// Deep copy of the request data; the input stream, the SSL server data and the
		// cache-disabling flag are not copied and keep their defaults.
		int loop;
		for (loop = 0; loop < request.receiveLog.size(); loop++) {
			receiveLog.addElement(new String(request.receiveLog.elementAt(loop)));
		}
		for (loop = 0; loop < request.transmitLog.size(); loop++) {
			transmitLog.addElement(new String(request.transmitLog.elementAt(loop)));
		}
		for (loop = 0; loop < request.header.size(); loop++) {
			header.addElement(new String(request.header.elementAt(loop)));
		}
		if (request.convertedFirstHeaderLine != null) {
			convertedFirstHeaderLine = new String(request.convertedFirstHeaderLine);
		}
		useSSL = request.useSSL;
		if (request.httpMethod != null) {
			httpMethod = new String(request.httpMethod);
		}
		if (request.httpProtocolVersion != null) {
			httpProtocolVersion = new String(request.httpProtocolVersion);
		}
		if (request.urlProtocol != null) {
			urlProtocol = new String(request.urlProtocol);
		}
		if (request.urlHost != null) {
			urlHost = new String(request.urlHost);
		}
		urlPort = request.urlPort;
		if (request.urlFile != null) {
			urlFile = new String(request.urlFile);
		}
		if (request.content != null) {
			content = new byte[request.content.length];
			System.arraycopy(request.content, 0, content, 0, request.content.length);
		}
		compressedContentUncompressed = request.compressedContentUncompressed;
		if (request.requestStartDate != null) {
			requestStartDate = new Date(request.requestStartDate.getTime());
		}
		dnsResolveTime = request.dnsResolveTime;
		socketOpenTime = request.socketOpenTime;
		sslHandshakeTime = request.sslHandshakeTime;
		if (request.sslSessionIdIaikFormat != null) {
			sslSessionIdIaikFormat = new String(request.sslSessionIdIaikFormat);
		}
		if (request.localTCPAddress != null) {
			localTCPAddress = new String(request.localTCPAddress);
		}
		localTCPPort = request.localTCPPort;
		if (request.remoteTCPAddress != null) {
			remoteTCPAddress = new String(request.remoteTCPAddress);
		}
		remoteTCPPort = request.remoteTCPPort;
		requestTransmitTime = request.requestTransmitTime;
		requestTransmitSize = request.requestTransmitSize;
		executeAsParallelThread = request.executeAsParallelThread;
		protectFromAutoConfig = request.protectFromAutoConfig;
		// Copied without a null check, which relies on these strings never being null.
		protobufDefaultDesciptionFile = new String(request.protobufDefaultDesciptionFile);
		protobufDefaultMessageTypeName = new String(request.protobufDefaultMessageTypeName);
		protobufDefaultMessageStructureDelimited = request.protobufDefaultMessageStructureDelimited;
	}

	/**
	 * Builds a request from an absolute URL and a header vector whose element 0 must be the
	 * request line; the vector and body are copied, not shared.
	 */
	public HttpRequest(String absoluteURL, Vector<String> header, byte[] content, long millisTimeStamp,
			long socketOpenTime, long requestTransmitTime) {
		ParseUrl u = new ParseUrl(absoluteURL);
		// Rejects unparseable and relative URLs with a RuntimeException before any field is set.
		if (!u.isValid()) {
			throw new RuntimeException("invalid absoluteURL");
		}
		if (!u.isAbsolute()) {
			throw new RuntimeException("invalid absoluteURL");
		}
		urlProtocol = u.getProtocol();
		urlHost = u.getHost();
		urlPort = u.getPort();
		urlFile = u.getFileOrBlank();
		if (!urlFile.startsWith("/")) {
			urlFile = "/" + urlFile;
		}
		if (urlProtocol.equalsIgnoreCase("https")) {
			useSSL = true;
		}
		/* vv -- extract header elements -- vv */
		for (int line = 0; line < header.size(); line++) {
			this.header.addElement(new String(header.elementAt(line)));
		}
		// An empty header vector makes Vector.elementAt throw here, since the request line is
		// required.
		String firstHeaderLine = this.header.elementAt(0);
		// Splits the request line on blanks: "post /x HTTP/1.0" gives method POST, skips the URI
		// token, and stores only "1.0" as the version; without an "HTTP/" third token the version
		// stays null.
		StringTokenizer st = new StringTokenizer(firstHeaderLine, " ");
		if (st.hasMoreTokens()) {
			this.httpMethod = st.nextToken().toUpperCase();
			if (st.hasMoreTokens()) {
				st.nextToken();

				if (st.hasMoreTokens()) {
					String protocol = st.nextToken();
					StringTokenizer st2 = new StringTokenizer(protocol, "/");
					if (st2.hasMoreTokens()) {
						String token = st2.nextToken().trim();
						if (token.equalsIgnoreCase("HTTP")) {
							if (st2.hasMoreTokens()) {
								this.httpProtocolVersion = st2.nextToken().trim();
							}
						}
					}
				}
			}
		}

		if (content != null) {
			this.content = new byte[content.length];
			System.arraycopy(content, 0, this.content, 0, content.length);
		}
		this.requestStartDate = new Date(millisTimeStamp);
		// Negative timing arguments leave the -1 defaults in place.
		if (socketOpenTime >= 0) {
			this.socketOpenTime = socketOpenTime;
		}
		if (requestTransmitTime >= 0) {
			this.requestTransmitTime = requestTransmitTime;
		}
		/* vv -- set transmit size in bytes (approximation) -- vv */
		requestTransmitSize = 0;
		// The estimate counts every line, including the request line, since that line is removed
		// only afterwards.
		for (int line = 0; line < this.header.size(); line++) {
			requestTransmitSize += this.header.elementAt(line).length() + 2;
		}
		requestTransmitSize += 2;
		if (this.content != null) {
			requestTransmitSize += this.content.length;
		}

		// Drops the request line so header holds field lines only; the path from the URL is used
		// for the converted first line.
		this.header.removeElementAt(0);
		convertedFirstHeaderLine = convertFirstHeaderLine();
	}

	/*
	 * Constructor parses header, content and the destinations URL host. If SSL is
	 * used, then the proxySSLServerData object contains the target server name and
	 * port.
	 */
	HttpRequest(InputStream is, ProxySSLServerData proxySSLServerData, Vector<String> logDestination) throws Exception {
		// Parses one request from the stream; any read, parse or URL error is logged into
		// logDestination and rethrown, so the caller gets no half-built object.
		String headerURI = null;
		String line = null;
		int b;
		int loop;

		try {
			/* add pure HTTP stream data to http server socket thread log */
			bin = new PushbackInputStream(new BufferedInputStream(is));
			this.sslServerData = proxySSLServerData;
			receiveLog.addElement("-- vv -- raw request start [" + ZoneTime.dateToShortString() + "] -- vv --");
			// Start time is taken before the first byte is read, so it includes the time spent
			// waiting for the header.
			this.requestStartDate = ZoneTime.currentDate();

			/* vv -- read request header lines -- vv */
			b = bin.read();
			// Reads bytes into sb until CR or LF, then stores the line; the blank line after the
			// headers ends the loop, leaving the stream at the start of the body.
			StringBuffer sb = new StringBuffer(128);
			boolean done = false;
			while (b != -1 && !done) {
				switch (b) {
					case '\n':
					case '\r':
						line = sb.toString();
						if (!RFC822_LONG_HEADER_FIELDS) {
							// Without long-header support, each line is trimmed, so leading blanks
							// of continuation lines are lost.
							line = line.trim();
						}
						if (line.length() > 0) {
							/* add to internal log */
							receiveLog.addElement(">>> header: " + line);
							/* add to permanent store */
							header.addElement(line);
							sb = new StringBuffer(128);
						}
						// Peeks at the byte after the line end so a CR LF pair counts as one
						// break; for "Host: h\r\n\r\n" the first CR stores the line, LF is
						// consumed, the next CR yields an empty line, its LF is consumed and done
						// is set.
						b = bin.read();
						if (b == -1) {
							break;
						}
						if (b != '\n') {
							if (b != '\r') {
								// A byte that starts the next line is pushed back so the next pass
								// of the loop reads it first.
								bin.unread(b);
							}
						}
						if (line.length() == 0) {
							done = true;
						} else {
							b = bin.read();
						}
						break;
					default:
						sb.append((char) b);
						b = bin.read();
						break;
				}
			}
			/* vv -- RFC 822 long header (continuation) lines -- vv */
			if (RFC822_LONG_HEADER_FIELDS) {
				// Joins lines that start with a blank to the previous line and trims the result,
				// so "X: a" followed by " b" becomes "X: ab"; element 0, the request line, is
				// never joined.
				if (header.size() > 1) {
					Vector<String> temp = new Vector<String>();
					temp.addElement(header.elementAt(0));
					String t;
					for (loop = 1; loop < header.size(); loop++) {
						t = header.elementAt(loop);
						if (!t.startsWith(" ")) {
							temp.addElement(t);
						} else {
							t = temp.lastElement();
							temp.setElementAt(t + header.elementAt(loop), temp.size() - 1);
						}
					}
					for (loop = 0; loop < temp.size(); loop++) {
						temp.setElementAt(temp.elementAt(loop).trim(), loop);
					}
					header = temp;
				}
			}
			/* ^^ -- RFC 822 long header (continuation) lines -- ^^ */
			/* vv -- parse http-request line -- vv */
			if (header.size() > 0) {
				// The request line is split on blanks and tabs into method, URI and version;
				// missing tokens leave those fields null.
				line = header.elementAt(0);
				StringTokenizer st = new StringTokenizer(line, " \t");

				if (st.hasMoreTokens()) {
					httpMethod = st.nextToken().toUpperCase();
					if (st.hasMoreTokens()) {
						headerURI = st.nextToken();
					}
					if (st.hasMoreTokens()) {
						httpProtocolVersion = st.nextToken().toUpperCase();
					}
				}
				/*
				 * if the HTTP client web server is active, redirect the URI to the forward
				 * host and port
				 */
				if (HttpClientWebServerSettings.isHttpActive()) {
					String redirectURI = "http://" + HttpClientWebServerSettings.getForwardDnsHostName();
					if (HttpClientWebServerSettings.getForwardPort() != 80) {
						redirectURI += ":" + HttpClientWebServerSettings.getForwardPort();
					}
					if (!headerURI.startsWith("/")) {
						redirectURI += "/";
					}
					redirectURI += headerURI;
					headerURI = redirectURI;
					/* reassemble first header line */
					redirectURI = httpMethod + " " + headerURI;
					if (httpProtocolVersion != null) {
						redirectURI += " " + httpProtocolVersion;
					}
					// The rewritten request line replaces element 0 so later steps see the
					// absolute URI.
					header.setElementAt(redirectURI, 0);
				}
			}

			/* vv -- read body (if any) -- vv */
			int contentLength = -1;
			// A non-numeric Content-Length is ignored and leaves the length at -1, so no body is
			// read by length.
			String postContentLength = getHeaderField("content-length");
			if (postContentLength != null) {
				try {
					contentLength = Integer.valueOf(postContentLength);
				} catch (NumberFormatException nf) {
				}
			}
			boolean chunkedContent = false;
			String transferEncoding = getHeaderField("Transfer-Encoding");
			if ((transferEncoding != null) && transferEncoding.equalsIgnoreCase("chunked")) {
				chunkedContent = true;
			}
			// A body is read only when the stream did not end inside the header; a positive
			// Content-Length wins over chunked coding, and with neither, no body is read.
			if (b != -1) {
				if (contentLength > 0) {
					content = readContentBytes(bin, contentLength);
				} else if (chunkedContent) {
					// The first byte of the chunk-size line is read here and handed over, since
					// readChunkedContent expects it as an argument.
					b = bin.read();
					content = readChunkedContent(bin, b);
					/* BEGIN convert HTTP chunked transfer to content-length */
					stripHeaderField("Transfer-Encoding");
					// The body is stored unchunked, so the headers are changed to describe it by
					// length instead of chunked coding.
					addOrReplaceHeaderField("Content-Length", "" + content.length);
					/* END convert HTTP chunked transfer to content-length */
					int chunkedContentSize = content.length; /* sum of all chunked blocks */
				}
			}

			/* vv -- extract hostname and port from URI -- vv */
			if (proxySSLServerData == null) {
				// Without SSL data the URI must be absolute; a path-only URI makes URL throw
				// MalformedURLException, which the catch below logs with the URI.
				URL url = new URL(headerURI);
				urlProtocol = url.getProtocol().toLowerCase();
				urlHost = url.getHost();
				urlPort = url.getPort();
				/* no port used --> http, 80 or https, 443 */
				if (urlPort <= 0) {
					if (urlProtocol.compareTo("http") == 0) {
						urlPort = 80;
					}
					if (urlProtocol.compareTo("https") == 0) {
						urlPort = 443;
					}
				}
				urlFile = url.getFile();
			} else { /* SSL, get host and port from ProxySSLServerData */
				urlProtocol = "https";
				// For SSL the target comes from the connection data and the request line holds
				// only the path, which is stored as is.
				urlHost = proxySSLServerData.getTargetServerName();
				urlPort = proxySSLServerData.getTargetServerPort();
				urlFile = new String(headerURI);
			}
			// A null or empty path is stored as "/" so the converted request line always has a
			// path.
			if (urlFile == null) {
				urlFile = "/";
			}
			if (urlFile.length() == 0) {
				urlFile = "/";
			}
			/* ^^ -- extract hostname and port from URI -- ^^ */

			receiveLog.addElement("-- ^^ -- raw request end [" + ZoneTime.dateToShortString() + "] -- ^^ --");
		} catch (Exception e) {
			// Logs the faulty URI for URL errors only; every error copies the parse log to the
			// caller and is rethrown unchanged.
			if (e instanceof MalformedURLException) {
				String message = "malformed URL: " + headerURI;
				logDestination.addElement(message);
				Stdout.log(Level.WARN, message);
			}
			for (int loopCatch = 0; loopCatch < receiveLog.size(); loopCatch++) {
				logDestination.addElement(receiveLog.elementAt(loopCatch));
			}
			throw e;
		}

		// On success the full parse log, including the end marker, is handed to the caller.
		for (loop = 0; loop < this.receiveLog.size(); loop++) {
			logDestination.addElement(receiveLog.elementAt(loop));
		}
	}

	/**
	 * Reads up to length bytes in blocks of at most 8192; if the stream ends early the returned
	 * array is shorter than length, which callers must check; a length of 0 returns an empty
	 * array.
	 */
	private byte[] readContentBytes(InputStream is, int length) throws IOException {
		int blockSize = Math.min(length, 8192);
		ByteArrayOutputStream baos = new ByteArrayOutputStream(blockSize);
		byte[] block = new byte[blockSize];
		int remaining = length;
		while (remaining > 0) {
			int n = is.read(block, 0, Math.min(block.length, remaining));
			if (n == -1) {
				break;
			}
			baos.write(block, 0, n);
			remaining -= n;
		}
		return baos.toByteArray();
	}

	private int appendChunkSizeDigit(int chunkSize, byte b) throws IOException {
		// Rejects a value that could overflow: above (Integer.MAX_VALUE - 15) / 16 = 134217727,
		// multiplying by 16 and adding a digit could pass Integer.MAX_VALUE.
		if (chunkSize > (Integer.MAX_VALUE - 15) / 16) {
			throw new IOException("invalid chunk size - value too large");
		}
		return chunkSize * 16 + asciiHextoHex(b);
	}

	/**
	 * Decodes a chunked body: each hex size line is followed by that many data bytes and CR LF,
	 * until a size of 0; chunks are collected, then copied into one array; any format or
	 * end-of-stream error throws IOException.
	 */
	private byte[] readChunkedContent(PushbackInputStream is, int byteFromPushbackInputStream) throws IOException {
		int loop;
		int b, chunkSize;
		int pos;
		byte[] buffer;

		Vector<byte[]> v = new Vector<byte[]>();
		/* vv -- chunk header -- vv */
		b = byteFromPushbackInputStream;
		if (b == -1) {
			throw new IOException("unable to read first byte of first chunk length");
		}
		// The first byte must be a hex digit, since blanks are skipped only from the second byte
		// on.
		chunkSize = asciiHextoHex((byte) b);
		/* enter chunk parsing loop */
		b = is.read(); /* b has already been read from stream */
		// Accumulates hex digits until a chunk extension ';' or a line end; for "1A" the value
		// becomes 1 and then 1 * 16 + 10 = 26.
		while (b != -1 && (b != ';' && b != '\r' && b != '\n')) {
			if (b != ' ') { /* ignore white space from **buggy** chunk encoders */
				chunkSize = appendChunkSizeDigit(chunkSize, (byte) b);
			}
			b = is.read();
		}
		if (b == -1) {
			throw new IOException("unable to read first chunk length - \";\" or <cr> expected");
		}
		/* consume chunk header trailing characters */
		while (b != '\r') {
			// Skips any chunk extension up to the CR, which must then be followed by LF.
			b = is.read();
			if (b == -1) {
				throw new IOException("unable to read first chunk length terminator - <cr> expected");
			}
		}
		b = is.read();
		if (b == -1) {
			throw new IOException("unable to read first chunk length terminator - <nl> expected");
		}
		if (b != '\n') {
			throw new IOException("invalid char at end of first chunk length line - <nl> expected. Received: '"
					+ (char) b + "' [" + b + "]");
		}
		/* ^^ -- chunk header -- ^^ */
		while (chunkSize > 0) {
			/* vv -- chunk data -- vv */
			buffer = readContentBytes(is, chunkSize);
			// A short read means the stream ended inside a chunk, which is reported as an error
			// instead of returning partial data.
			if (buffer.length < chunkSize) {
				throw new IOException("socket closed during read of chunk data");
			}
			v.addElement(buffer);
			/* add to thread log */
			receiveLog.addElement(">>> chunked content: " + chunkSize + " bytes received");
			/* vv -- consume chunk data trailing chars -- vv */
			b = is.read();
			// Each chunk's data must be followed by exactly CR LF.
			if (b == -1) {
				throw new IOException("unable to read chunk data terminator - <cr> expected");
			}
			if (b != '\r') {
				throw new IOException("invalid char at end of chunk data - <cr> expected. Received: '" + (char) b + "' ["
						+ b + "]");
			}
			b = is.read();
			if (b == -1) {
				throw new IOException("unable to read chunk data terminator - <nl> expected");
			}
			if (b != '\n') {
				throw new IOException("invalid char at end of chunk data - <nl> expected. Received: '" + (char) b + "' ["
						+ b + "]");
			}
			/* ^^ -- consume chunk data trailing chars -- ^^ */
			/* ^^ -- chunk data -- ^^ */

			/* vv -- chunk footer -- vv */
			chunkSize = 0;
			// Parses the next size line the same way as the first; a size of 0 ends the loop.
			b = is.read();
			while (!(b == ';' || b == '\r' || b == '\n' || b == -1)) {
				if (b != ' ') { /* ignore white space from **buggy** chunk encoders */
					chunkSize = appendChunkSizeDigit(chunkSize, (byte) b);
				}
				b = is.read();
			}
			if (b == -1) {
				throw new IOException("unable to read next chunk size - \";\" or <cr> expected");
			}
			/* consume chunk footer terminator */
			while (b != '\r') {
				b = is.read();
				if (b == -1) {
					throw new IOException("unable to read next chunk length terminator - <cr> expected");
				}
			}
			b = is.read();
			if (b == -1) {
				throw new IOException("unable to read next chunk length terminator - <nl> expected");
			}
			if (b != '\n') {
				throw new IOException("invalid char at end of chunk length line - <nl> expected. Received: '" + (char) b
						+ "' [" + b + "]");
			}
			/* ^^ -- chunk footer -- ^^ */
		}
		/* vv -- terminating chunk - consume all rest -- vv */
		b = is.read();
		// After the last chunk, one more line up to CR LF is consumed, normally the empty line
		// ending the body.
		while (b != -1 && b != '\r') {
			b = is.read();
		}
		if (b == -1) {
			throw new IOException("unable to read end of chunk trailer - <cr> expected.");
		}
		if (b != -1) {
			b = is.read();
			if (b == -1) {
				throw new IOException("unable to read end of chunk trailer - <nl> expected.");
			}
			if (b != '\n') {
				throw new IOException("invalid char at end of chunk trailer - <nl> expected. Received: '" + (char) b
						+ "' [" + b + "]");
			}
		}
		/* ^^ -- terminating chunk - consume all rest -- ^^ */
		/* convert vector to byte array */
		int size = 0;
		// Sums the chunk lengths first so the result array is allocated once at its final size.
		for (loop = 0; loop < v.size(); loop++) {
			size += v.elementAt(loop).length;
		}
		buffer = new byte[size];
		pos = 0;
		for (loop = 0; loop < v.size(); loop++) {
			byte[] b1 = v.elementAt(loop);
			System.arraycopy(b1, 0, buffer, pos, b1.length);
			pos += b1.length;
		}
		return buffer;
	}

	/**
	 * Converts one ASCII hex digit in either case to its value 0 to 15; any other byte is logged
	 * and raised as an IOException.
	 */
	private byte asciiHextoHex(byte b) throws IOException {
		if (b >= '0' && b <= '9') {
			return (byte) (b - '0');
		}
		if (b >= 'A' && b <= 'F') {
			return (byte) (b - 'A' + 10);
		}
		if (b >= 'a' && b <= 'f') {
			return (byte) (b - 'a' + 10);
		}
		IOException e = new IOException("invalid ascii/hex chunk-size char: '" + (char) b + "'");
		Stdout.log(Level.ERROR, "ASCII HEX to HEX failed", e);
		throw e;
	}

	public void setStartDate(long newDate) {
		requestStartDate = new Date(newDate);
	}

	/**
	 * Changes only the flag; urlProtocol is left as it is, unlike setProtocol.
	 */
	void setSSL(boolean useSSL) {
		this.useSSL = useSSL;
	}

	public boolean useSSL() {
		return useSSL;
	}

	public void setCompressedContentUncompressed(boolean compressedContentUncompressed) {
		this.compressedContentUncompressed = compressedContentUncompressed;
	}

	public boolean getCompressedContentUncompressed() {
		return compressedContentUncompressed;
	}

	public String getHttpMethod() {
		return httpMethod;
	}

	public String getUrl() {
		try {
			StringBuffer sb = new StringBuffer(80);
			sb.append(getProtocol());
			sb.append("://");
			sb.append(getHost());
			int port = getPort();
			if (!useSSL()) {
				if (port != 80) {
					sb.append(":" + port);
				}
			} else {
				if (port != 443) {
					sb.append(":" + port);
				}
			}
			sb.append(getUri());
			return sb.toString();
		} catch (NullPointerException npe) {
			return null;
		}
	}

	public String getProtocol() {
		return urlProtocol.toLowerCase();
	}

	/**
	 * Accepts only http or https in any case, stores it lower-cased and sets the SSL flag to
	 * match.
	 */
	public void setProtocol(String protocol) {
		if (protocol == null) {
			throw new IllegalArgumentException("protocol cannot be null");
		}
		if (!protocol.equalsIgnoreCase("http") && !protocol.equalsIgnoreCase("https")) {
			throw new IllegalArgumentException("invalid value for protocol: " + protocol);
		}
		urlProtocol = new String(protocol.toLowerCase());
		useSSL = urlProtocol.equalsIgnoreCase("https");
	}

	public String getHost() {
		return urlHost;
	}

	/**
	 * Stores the host and rewrites the Host header with a ":port" suffix when the port is not the
	 * protocol's default; for http on port 8080 the header becomes "Host: h:8080".
	 */
	public void setHost(String host) {
		if (host == null) {
			throw new IllegalArgumentException("host cannot be null");
		}
		if (host.trim().length() == 0) {
			throw new IllegalArgumentException("host cannot be an empty string");
		}
		if (host.indexOf(" ") != -1) {
			throw new IllegalArgumentException("host cannot contain blank char");
		}
		urlHost = new String(host);
		String hostHeaderValue = "";
		if (urlProtocol.equalsIgnoreCase("http")) {
			if (urlPort != 80) {
				hostHeaderValue = ":" + urlPort;
			}
		}
		if (urlProtocol.equalsIgnoreCase("https")) {
			if (urlPort != 443) {
				hostHeaderValue = ":" + urlPort;
			}
		}

		// Only an existing Host line is changed; without one, no header is added.
		replaceHeaderField("Host", host + hostHeaderValue);
	}

	public int getPort() {
		return urlPort;
	}

	/**
	 * Accepts 0 to 65535 and rewrites an existing Host header the same way setHost does.
	 */
	public void setPort(int port) {
		if (port < 0 || port >= 65536) {
			throw new IllegalArgumentException("invalid value for port: " + port);
		}
		urlPort = port;
		String hostHeaderValue = "";
		if (urlProtocol.equalsIgnoreCase("http")) {
			if (urlPort != 80) {
				hostHeaderValue = ":" + urlPort;
			}
		}
		if (urlProtocol.equalsIgnoreCase("https")) {
			if (urlPort != 443) {
				hostHeaderValue = ":" + urlPort;
			}
		}
		replaceHeaderField("Host", urlHost + hostHeaderValue);
	}

	/* Access given HTTP header elements */
	public String getHttpProtocolVersion() {
		return this.httpProtocolVersion;
	}

	/* Access to Vector<String> containing request header, reference, not clone */
	public Vector<String> getHeader() {
		// Changes to the returned vector change this request directly.
		return header;
	}

	/* Access to String[] containing request header, clone */
	public String[] getRequestHeader() {
		// Copies the lines into a new array, so changing the array leaves the header unchanged.
		String[] clone = new String[header.size()];
		for (int loop = 0; loop < header.size(); loop++) {
			clone[loop] = header.elementAt(loop);
		}
		return clone;
	}

	/*
	 * Return Boolean informing if any header line contains given text pattern
	 */
	public boolean hasHeaderFieldTextPattern(String textPattern) {
		// Case-sensitive search over whole lines, including the request line when header holds
		// one.
		int pos;
		for (int loop = 0; loop < header.size(); loop++) {
			pos = header.elementAt(loop).indexOf(textPattern);
			if (pos >= 0) {
				return true;
			}
		}
		return false;
	}

	String getConvertedFirstHeaderLine() {
		return convertedFirstHeaderLine;
	}

	/**
	 * Stores the caller's vector itself, so later changes through either reference affect both.
	 */
	void setHeader(Vector<String> header) {
		this.header = header;
	}

	/**
	 * Splits each line at its first colon and compares the trimmed name case-insensitively;
	 * returns the trimmed value of the first match, or null.
	 */
	public String getHeaderField(String fieldName) {
		if (header == null) {
			return null;
		}
		int pos;
		for (int loop = 0; loop < header.size(); loop++) {
			String line = header.elementAt(loop);
			pos = line.indexOf(":");
			if (pos > 0) {
				// A line with nothing after the colon, such as "X:", is skipped.
				if (pos + 1 < line.length()) {
					String h = line.substring(0, pos).trim();
					String c = line.substring(pos + 1).trim();
					if (h.equalsIgnoreCase(fieldName)) {
						return c;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Returns the file part of the URL (e.g. might contain GET parameters).
	 */
	public String getUri() {
		return urlFile;
	}

	/**
	 * Requires a non-blank path starting with "/"; the converted request line is rebuilt from it
	 * by the next transmitRequest.
	 */
	public void setUri(String urlPath) {
		if (urlPath == null) {
			throw new IllegalArgumentException("urlPath cannot be null");
		}
		if (urlPath.trim().length() == 0) {
			throw new IllegalArgumentException("urlPath cannot be an empty string");
		}
		if (!urlPath.startsWith("/")) {
			throw new IllegalArgumentException("urlPath must start with slash char");
		}
		urlFile = new String(urlPath);
	}

	/**
	 * @return string containing urlFile up to parameters.
	 *         <p>
	 *         This method removes all parameter information following a ? or
	 *         semicolon from urlFile
	 */
	public String getPlainFile() {
		// Cuts at the first "?" and then at the first ";": "/a;jsessionid=1?x" gives "/a",
		// "/a/b?x=1" gives "/a/b", and "?x" or an empty path give null.
		if (urlFile == null) {
			return null;
		}
		if (urlFile.length() == 0) {
			return null;
		}
		String plainFile = new String(urlFile);
		int pos = plainFile.indexOf("?");
		/*
		 * if "?" is first char of string, return null instead of blank string
		 */
		if (pos == 0) {
			return null;
		}
		if (pos > 0) {
			plainFile = plainFile.substring(0, pos);
		}
		pos = plainFile.indexOf(";");
		if (pos > 0) {
			plainFile = plainFile.substring(0, pos);
		}
		return plainFile;
	}

	public int getContentLength() {
		if (content == null) {
			return -1;
		}
		return content.length;
	}

	/* access content of receiver */
	public byte[] getContent() {
		return content;
	}

	/**
	 * True only for a non-null body whose Content-Encoding is gzip or deflate in any case.
	 */
	private boolean isCompressedContent() {
		if (content == null) {
			return false;
		}
		String contentEncoding = getHeaderField("Content-Encoding");
		if (contentEncoding == null) {
			return false;
		}
		if ((!contentEncoding.equalsIgnoreCase("gzip")) && (!contentEncoding.equalsIgnoreCase("deflate"))) {
			return false;
		}
		return true;
	}

	/**
	 * Inflates a gzip or deflate body in place once and sets the flag, leaving Content-Encoding in
	 * the header so transmitRequest can compress again; on failure the body and flag stay as they
	 * were.
	 */
	public void decompressContent() {
		if (content == null) {
			return;
		}
		if ((content.length == 0) || !isCompressedContent() || compressedContentUncompressed) {
			return;
		}
		String contentEncoding = getHeaderField("Content-Encoding");
		if (contentEncoding != null) {
			if (contentEncoding.equalsIgnoreCase("gzip")) {
				try {
					content = Lib.gunzip(content);
					compressedContentUncompressed = true;
				} catch (Exception e) {
					Stdout.log(Level.ERROR, "failed to gunzip content", e);
				}
			}
			if (contentEncoding.equalsIgnoreCase("deflate")) {
				try {
					content = Lib.inflate(content);
					compressedContentUncompressed = true;
				} catch (Exception e) {
					Stdout.log(Level.ERROR, "failed to inflate content", e);
				}
			}
		}
		// After a successful inflate, an existing Content-Length is updated to the new size; no
		// header is added if none exists.
		if (compressedContentUncompressed) {
			if (hasHeaderField("Content-Length")) {
				replaceHeaderField("Content-Length", "" + content.length);
			}
		}
	}

	/**
	 * If content is null, a zero length String instance is returned.
	 */
	public String getContentString() {
		if (content == null) {
			return "";
		}
		// Decodes with the platform default charset.
		return new String(content);
	}

	public String getContentString(String charsetName) throws UnsupportedEncodingException {
		if (content == null) {
			return "";
		}
		return new String(content, charsetName);
	}

	/*
	 * Splits the content string into lines.
	 */
	public Vector<String> getContentStringVector() {
		Vector<String> v = new Vector<String>();
		String line = getContentString();
		// Both CR and LF are delimiters, so CRLF counts as one break and empty lines are dropped.
		StringTokenizer st = new StringTokenizer(line, "\r\n");
		while (st.hasMoreTokens()) {
			line = st.nextToken();
			v.addElement(line);
		}
		return v;
	}

	/**
	 * @return requested content is ASCII content
	 */
	public boolean isAsciiContent() {
		if (content == null) {
			return false;
		}
		if (content.length == 0) {
			return false;
		}
		return Lib.isAsciiContent(content, 2048);
	}

	/**
	 * Helper method that extracts the Content-Type from a request header field.
	 */
	public String getContentType() {
		// Returns the part before the first ";", trimmed and lower-cased: "Text/HTML;
		// charset=UTF-8" gives "text/html"; a missing or empty value gives null.
		String contentType = getHeaderField("Content-Type");
		if (contentType == null) {
			return null;
		}
		contentType = contentType.trim();
		if (contentType.length() == 0) {
			return null;
		}
		StringTokenizer st = new StringTokenizer(contentType, ";");
		if (!st.hasMoreTokens()) {
			return null;
		}
		contentType = st.nextToken().trim();
		if (contentType.length() == 0) {
			return null;
		}
		return contentType.toLowerCase();
	}

	/**
	 * Helper method that extracts a subtype (if any) of Content-Type within the
	 * request header field.
	 *
	 * @return string containing subtype of content-type, or null
	 */
	public String getContentSubtype() {
		// Returns everything after the first ";", trimmed: "text/plain; charset=UTF-8; x=y" gives
		// "charset=UTF-8; x=y".
		String contentType = getHeaderField("Content-Type");
		if (contentType == null) {
			return null;
		}
		contentType = contentType.trim();
		if (contentType.length() == 0) {
			return null;
		}
		int pos = contentType.indexOf(";");
		if (pos == -1) {
			return null;
		}
		String subtype = contentType.substring(pos + 1).trim();
		if (subtype.length() == 0) {
			return null;
		}
		return subtype;
	}

	/**
	 * Finds a charset only when it is the first parameter; the value ends at the next ";", and
	 * surrounding quotes are removed: `text/html; charset="utf-8"` gives "UTF-8".
	 */
	public String getContentSubtypeCharset() {
		String subtype = getContentSubtype();
		if (subtype == null) {
			return null;
		}
		int pos = subtype.indexOf("=");
		if (pos <= 0) {
			return null;
		}
		String key = subtype.substring(0, pos).trim();
		if (!key.equalsIgnoreCase("charset")) {
			return null;
		}
		/* charset found in Content-Type: header line */
		String value = subtype.substring(pos + 1);
		if (value.indexOf(";") != -1) {
			value = value.substring(0, value.indexOf(";"));
		}
		value = value.trim();
		if (value.length() == 0) {
			/* malformed header (missing charset name) */
			return null;
		}
		if (value.length() > 2 && value.startsWith("\"") && value.endsWith("\"")) {
			value = value.substring(1);
			value = value.substring(0, value.length() - 1).trim();
			if (value.length() == 0) {
				/* malformed header (missing charset name) */
				return null;
			}
			return value.toUpperCase();
		} else {
			return value.toUpperCase();
		}
	}

	/**
	 * @return (boolean) requested content is XML document
	 */
	public boolean isXmlRequest() {
		// A Content-Type containing "xml" decides true; a multipart type decides false; otherwise
		// ASCII content is XML only if its first non-blank line starts with "<?xml".
		if (content == null) {
			return false;
		}
		if (content.length == 0) {
			return false;
		}
		boolean result = false;
		String contentType = getContentType();
		if (contentType != null) {
			/*
			 * look if "xml" is included in Content-type header field
			 */
			result = contentType.toLowerCase().indexOf("xml") >= 0;
			/*
			 * mixed multipart content is excluded from XML check
			 */
			if (!result) {
				if (contentType.toLowerCase().indexOf("multipart") >= 0) {
					return false;
				}
			}
		}
		if (result == false) {
			if (isAsciiContent()) {
				Vector<String> v = getContentStringVector();
				for (int loop = 0; loop < v.size(); loop++) {
					String line = v.elementAt(loop).trim();
					if (line.length() == 0) {
						continue;
					}
					/*
					 * the first non-blank line decides: XML if it starts with <?xml
					 */
					return line.toLowerCase().startsWith("<?xml");
				}
			}
		}
		return result;
	}

	/**
	 * @return (boolean) requested content contains a google protobuf type
	 *         <p>
	 *         This helper method return true if the requested content-type contains
	 *         the word "protobuf". Because "protobuf" is a binary format, we can't
	 *         detect the content by a specific byte sequence. So detection is
	 *         limited to protobuf related Content-Type.
	 */
	public boolean isProtobufContentType() {
		// An empty or missing body gives false even when the Content-Type mentions protobuf.
		if (content == null) {
			return false;
		}
		if (content.length == 0) {
			return false;
		}
		boolean result = false;
		String contentType = getContentType();
		if (contentType != null) {
			result = contentType.toLowerCase().indexOf("protobuf") >= 0;
		}
		return result;
	}

	/**
	 * @return (boolean) requested content is malformed multipart request
	 *         <p>
	 *         This helper method return true if the requested content is
	 *         multipart/form-data content and contains no <cr> char or does not
	 *         contain a trailing boundary mark.
	 */
	public boolean isMalformedMultipartRequest() {
		// Returns true for a multipart/form-data body with a boundary when the body has no CR byte
		// at all or when the last line starting with "--boundary" is not the closing
		// "--boundary--".
		if (content == null) {
			return false;
		}
		if (content.length == 0) {
			return false;
		}
		String contentType = getContentType();
		if (contentType == null) {
			return false;
		}
		if (!contentType.toLowerCase().startsWith("multipart/form-data")) {
			return false;
		}
		/* scan boundary delimiter string */
		String boundary = null;
		String contentTypeHeader = getHeaderField("Content-Type");
		// Takes the text from "boundary" on and splits on "=", ";" and quotes:
		// `multipart/form-data; boundary="abc"` gives "abc".
		int pos = contentTypeHeader.toLowerCase().indexOf("boundary");
		if (pos != -1) {
			String c = contentTypeHeader.substring(pos);
			StringTokenizer st = new StringTokenizer(c, "=;\"");
			st.nextToken();
			if (st.hasMoreTokens()) {
				boundary = st.nextToken().trim();
			}
		}
		if (boundary == null) {
			return false;
		}
		/* test for protocol line feed errors (<cr> <lf> replaced by <lf>) */
		boolean lineFeedErrorFound = true;
		// A single CR byte anywhere counts as proper CR LF line ends.
		for (int b = 0; b < content.length; b++) {
			if (content[b] == 13) {
				/* cr found in content, line feed errors are not present */
				lineFeedErrorFound = false;
				break;
			}
		}
		/* test if multipart content contains boundary trailer */
		boolean multipartTrailerFound = false;
		// Only the last boundary line counts, so a closing line followed by another boundary line
		// still counts as missing.
		Vector<String> v = getContentStringVector();
		Vector<String> w = new Vector<>();
		for (int loop = 0; loop < v.size(); loop++) {
			if (v.elementAt(loop).startsWith("--" + boundary)) {
				w.addElement(v.elementAt(loop));
			}
		}
		if (w.size() > 0) {
			if (w.elementAt(w.size() - 1).compareTo("--" + boundary + "--") == 0) {
				multipartTrailerFound = true;
			}
		}
		return lineFeedErrorFound || !multipartTrailerFound;
	}

	/**
	 * repair malformed multipart request
	 * <p>
	 * This helper method tries to repair following errors: <br>
	 * b1. missing <cr> in <cr><lf> sequence <br>
	 * b2. missing multipart trailer <br>
	 * and returns without error, if nothing to repair.
	 */
	public void repairMalformedMultipartRequest() throws IOException {
		// Uses the same checks as isMalformedMultipartRequest, but changes the body in place; only
		// content is rewritten, headers are left as they are.
		if (content == null) {
			return;
		}
		if (content.length == 0) {
			return;
		}
		String contentType = getContentType();
		if (contentType == null) {
			return;
		}
		if (!contentType.toLowerCase().startsWith("multipart/form-data")) {
			return;
		}
		/* (1) scan boundary delimiter string */
		String boundary = null;
		String contentTypeHeader = getHeaderField("Content-Type");
		int pos = contentTypeHeader.toLowerCase().indexOf("boundary");
		if (pos != -1) {
			String c = contentTypeHeader.substring(pos);
			StringTokenizer st = new StringTokenizer(c, "=;\"");
			st.nextToken();
			if (st.hasMoreTokens()) {
				boundary = st.nextToken().trim();
			}
		}
		if (boundary == null) {
			return;
		}
		/*
		 * (2) test for protocol line feed errors (<cr> <lf> replaced by <lf>), repair
		 * content
		 */
		boolean lineFeedErrorFound = true;
		for (int b = 0; b < content.length; b++) {
			if (content[b] == 13) {
				/* cr found in content, line feed errors are not present */
				lineFeedErrorFound = false;
				break;
			}
		}
		/* (2) repair step: replace <lf> by <cr> <lf> */
		if (lineFeedErrorFound) {
			// When the body has no CR at all, a CR is inserted before every LF.
			ByteArrayInputStream bain = new ByteArrayInputStream(content);
			ByteArrayOutputStream baou = new ByteArrayOutputStream();
			int b = bain.read();
			while (b != -1) {
				if (b == 10) {
					baou.write(13);
				}
				baou.write(b);
				b = bain.read();
			}
			bain.close();
			baou.close();
			content = baou.toByteArray();
		}
		/* test if multipart content contains boundary trailer */
		boolean multipartTrailerFound = false;
		Vector<String> v = getContentStringVector();
		Vector<String> w = new Vector<>();
		for (int loop = 0; loop < v.size(); loop++) {
			if (v.elementAt(loop).startsWith("--" + boundary)) {
				w.addElement(v.elementAt(loop));
			}
		}
		if (w.size() > 0) {
			if (w.elementAt(w.size() - 1).compareTo("--" + boundary + "--") == 0) {
				multipartTrailerFound = true;
			}
		}
		/* repair step append multipart trailer */
		if (!multipartTrailerFound) {
			// Keeps the position of the last boundary match reported by Lib.binaryIndex, cuts the
			// body there and appends the boundary plus "--\r\n"; the "--" before the cut stays, so
			// "...--abc\r\n" ends as "--abc--\r\n".
			int boundaryPosition = -1;
			pos = Lib.binaryIndex(content, 0, boundary.getBytes());
			while (pos != -1) {
				boundaryPosition = pos;
				pos = Lib.binaryIndex(content, pos + boundary.length(), boundary.getBytes());
			}
			if (boundaryPosition != -1) {
				byte[] active = new byte[boundaryPosition];
				System.arraycopy(content, 0, active, 0, boundaryPosition);
				content = Lib.mergeByteArrays(active, (boundary + "--\r\n").getBytes());
			}
		}
	}

	public Date getRequestStartDate() {
		return requestStartDate;
	}

	void setDnsResolveTime(long newTime) {
		dnsResolveTime = newTime;
	}

	public long getDnsResolveTime() {
		return dnsResolveTime;
	}

	void setSocketOpenTime(long newTime) {
		socketOpenTime = newTime;
	}

	public long getSocketOpenTime() {
		return socketOpenTime;
	}

	void setSSLHandshakeTime(long newTime) {
		sslHandshakeTime = newTime;
	}

	public long getSSLHandshakeTime() {
		return sslHandshakeTime;
	}

	/**
	 * Copies the SSL session id and both TCP endpoints from the socket used for this request.
	 */
	public void setNetworkData(HttpSocketPoolItem s) {
		sslSessionIdIaikFormat = s.getSSLSessionIdIaikFormat();
		localTCPAddress = s.getLocalTCPAddress();
		localTCPPort = s.getLocalTCPPort();
		remoteTCPAddress = s.getRemoteTCPAddress();
		remoteTCPPort = s.getRemoteTCPPort();
	}

	public String getSSLSessionIdIaikFormat() {
		return sslSessionIdIaikFormat;
	}

	/**
	 * Removes the ":" separators and lower-cases: "0A:1B" gives "0a1b".
	 */
	public String getSSLSessionId() {
		if (sslSessionIdIaikFormat == null) {
			return null;
		}
		return sslSessionIdIaikFormat.replace(":", "").toLowerCase();
	}

	public void setLocalTCPAddress(String s) {
		localTCPAddress = s;
	}

	public String getLocalTCPAddress() {
		return localTCPAddress;
	}

	public void setLocalTCPPort(int port) {
		localTCPPort = port;
	}

	public int getLocalTCPPort() {
		return localTCPPort;
	}

	public void setRemoteTCPAddress(String s) {
		remoteTCPAddress = s;
	}

	public String getRemoteTCPAddress() {
		return remoteTCPAddress;
	}

	public void setRemoteTCPPort(int port) {
		remoteTCPPort = port;
	}

	public int getRemoteTCPPort() {
		return remoteTCPPort;
	}

	public long getRequestTransmitTime() {
		return requestTransmitTime;
	}

	public long getRequestTransmitSize() {
		return requestTransmitSize;
	}

	public boolean getExecuteAsParallelThread() {
		return executeAsParallelThread;
	}

	public void setExecuteAsParallelThread(boolean active) {
		executeAsParallelThread = active;
	}

	public boolean getProtectFromAutoConfig() {
		return protectFromAutoConfig;
	}

	public void setProtectFromAutoConfig(boolean active) {
		protectFromAutoConfig = active;
	}

	public String getProtobufDefaultDesciptionFile() {
		return protobufDefaultDesciptionFile;
	}

	public String getProtobufDefaultMessageTypeName() {
		return protobufDefaultMessageTypeName;
	}

	public int getProtobufDefaultMessageStructureDelimited() {
		return protobufDefaultMessageStructureDelimited;
	}

	public void setProtobufDefaultDesciptionFile(String descriptionFile) {
		if (descriptionFile == null) {
			protobufDefaultDesciptionFile = "";
		} else {
			protobufDefaultDesciptionFile = new String(descriptionFile);
		}
	}

	public void setProtobufDefaultMessageTypeName(String messageTypeName) {
		if (messageTypeName == null) {
			protobufDefaultMessageTypeName = "";
		} else {
			protobufDefaultMessageTypeName = new String(messageTypeName);
		}
	}

	public void setProtobufDefaultMessageStructureDelimited(int messageStructureDelimited) {
		// Only 0 and 1 are accepted; anything else throws a RuntimeException.
		if ((messageStructureDelimited < 0) || (messageStructureDelimited > 1)) {
			throw new RuntimeException("invalid value for messageStructureDelimited: " + messageStructureDelimited);
		}
		protobufDefaultMessageStructureDelimited = messageStructureDelimited;
	}

	/**
	 * Resets the protobuf settings to the same defaults the fields start with.
	 */
	public void clearAllProtobufDefaults() {
		protobufDefaultDesciptionFile = "";
		protobufDefaultMessageTypeName = "";
		protobufDefaultMessageStructureDelimited = 0;
	}

	/**
	 * Formats "METHOD path version (host:port) ..."; a null version is left out, giving "POST /x
	 * (h:8080) ...".
	 */
	public String getShortLog() {
		StringBuffer sb = new StringBuffer(100);
		sb.append(httpMethod);
		sb.append(" ");
		sb.append(urlFile);
		sb.append(" ");
		if (httpProtocolVersion != null) {
			sb.append(httpProtocolVersion);
		}
		sb.append(" (");
		sb.append(urlHost);
		sb.append(":");
		sb.append(urlPort);
		sb.append(") ...");
		return sb.toString();
	}

	public Vector<String> getReceiveLog() {
		return receiveLog;
	}

	/**
	 * Close errors are ignored and the field is nulled, so a second call does nothing.
	 */
	void closeReader() {
		if (bin != null) {
			try {
				bin.close();
			} catch (Exception e) {
			}
			bin = null;
		}
	}

	/**
	 * Compares the first token of each line, split on blanks, colons and tabs, with the name
	 * case-insensitively.
	 */
	public boolean hasHeaderField(String fieldName) {
		StringTokenizer st;
		String token;
		for (int loop = 0; loop < header.size(); loop++) {
			st = new StringTokenizer(header.elementAt(loop), " :\t");
			if (st.hasMoreTokens()) {
				token = st.nextToken();
				if (token.equalsIgnoreCase(fieldName)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Add header field line at given index position.
	 */
	void addHeaderField(String fieldName, String value, int index) {
		// Inserts at the given index; Vector throws if the index is beyond the current size.
		header.insertElementAt(new String(fieldName + ": " + value), index);
	}

	/**
	 * replace header field if existing, otherwise append header field
	 */
	public void addOrReplaceHeaderField(String fieldName, String value) {
		// Replaces the first matching line, or appends a new one when none matches, so the field
		// then appears at least once.
		if (replaceHeaderField(fieldName, value)) {
			return;
		}
		appendHeaderField(fieldName, value);
	}

	/**
	 * Removes by position, which transmitRequest uses to drop the request line after writing it.
	 */
	void stripHeaderField(int index) {
		header.remove(index);
	}

	/**
	 * Removes only the first matching line and reports whether one was found; duplicates stay.
	 */
	public boolean stripHeaderField(String fieldName) {
		StringTokenizer st;
		String key;
		for (int loop = 0; loop < header.size(); loop++) {
			st = new StringTokenizer(header.elementAt(loop), " :\t");
			if (st.hasMoreTokens()) {
				key = st.nextToken();
				if (key.equalsIgnoreCase(fieldName)) {
					header.remove(loop);
					return true;
				}
			}
		}
		return false;
	}

	public void appendHeaderField(String fieldName, String value) {
		header.addElement(fieldName + ": " + value);
	}

	/**
	 * Keeps the name as first written, so "content-length: 5" becomes "content-length: 7"; only
	 * the first match is replaced.
	 */
	public boolean replaceHeaderField(String fieldName, String value) {
		StringTokenizer st;
		String token;
		for (int loop = 0; loop < header.size(); loop++) {
			st = new StringTokenizer(header.elementAt(loop), " :\t");
			if (st.hasMoreTokens()) {
				token = st.nextToken();
				if (token.equalsIgnoreCase(fieldName)) {
					header.setElementAt(new String(token + ": " + value), loop);
					return true;
				}
			}
		}
		return false;
	}

	/*
	 * helper method that searches in all header fields-values for given patternText
	 */
	public boolean hasSearchPatternInAnyHeaderFieldValue(String patternText) {
		// Case-sensitive search of the text after the first colon only, so names and lines without
		// a colon never match.
		int pos;
		String t;
		for (int loop = 0; loop < header.size(); loop++) {
			t = header.elementAt(loop);
			pos = t.indexOf(":");
			if (pos > 0) {
				/* header field includes separator char ":" */
				t = t.substring(pos + 1);
				/* pos is index of found value search pattern */
				pos = t.indexOf(patternText);
				if (pos != -1) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Copies the given array; headers and the decompression flag are not changed.
	 */
	public void setContent(byte[] content) {
		if (content == null) {
			this.content = null;
		} else {
			this.content = new byte[content.length];
			System.arraycopy(content, 0, this.content, 0, content.length);
		}
	}

	/**
	 * Writes the request line, header lines, a blank line and the body; it changes header by
	 * removing its first element, and adds the written bytes to the transmit size.
	 */
	void transmitRequest(BufferedOutputStream bos, boolean protocolConversion) throws IOException {
		String s;
		byte[] h;
		byte[] compressedContent = null;

		// A body inflated earlier is compressed again with the header's encoding; the uncompressed
		// body stays in content.
		if (compressedContentUncompressed) {

			String contentEncoding = getHeaderField("Content-Encoding");
			if (contentEncoding != null) {
				if (contentEncoding.equalsIgnoreCase("gzip")) {
					compressedContent = Lib.gzip(content);
				}
				if (contentEncoding.equalsIgnoreCase("deflate")) {
					compressedContent = Lib.deflate(content);
				}
			}

		}
		transmitLog.addElement("-- vv -- convert request start [" + ZoneTime.dateToShortString() + "] -- vv --");
		long now = System.currentTimeMillis();
		if (disableBrowserCache) {
			stripHeaderField("If-Modified-Since");
			stripHeaderField("If-Unmodified-Since");
			stripHeaderField("If-None-Match");
			stripHeaderField("Date");
		}
		// Without conversion the request line is rebuilt in origin form; with conversion element 0
		// is sent as it is; either way element 0 is removed so the loop below does not send it
		// again.
		if (!protocolConversion) {
			s = convertFirstHeaderLine();
			convertedFirstHeaderLine = s;
			transmitLog.addElement(">>> header: " + s);
			h = (s + "\r\n").getBytes("ISO-8859-1");
			bos.write(h, 0, h.length);
			requestTransmitSize += h.length;

			stripHeaderField(0);
		} else {
			/* prepare and log update first header line */
			s = header.elementAt(0);
			// Only the stored converted line is refreshed here; the line sent is element 0
			// unchanged.
			convertedFirstHeaderLine = convertFirstHeaderLine();
			transmitLog.addElement(">>> header: " + s);
			h = (s + "\r\n").getBytes("ISO-8859-1");
			bos.write(h, 0, h.length);
			requestTransmitSize += h.length;
			stripHeaderField(0);
		}

		for (int loop = 0; loop < header.size(); loop++) {
			String local = header.elementAt(loop);

			// Replace content length with compressed length
			if (compressedContent != null) {
				// While a recompressed body is sent, each Content-Length line is rewritten to the
				// compressed size; the stored header keeps the uncompressed size.
				int pos = local.indexOf(":");
				if (pos > 0) {
					String field = local.substring(0, pos).trim();
					if (field.equalsIgnoreCase("Content-Length")) {
						local = "Content-Length: " + compressedContent.length;
					}
				}

			}

			h = (local + "\r\n").getBytes("ISO-8859-1");
			bos.write(h, 0, h.length);

			requestTransmitSize += h.length;
			transmitLog.addElement(">>> header: " + header.elementAt(loop));
		}

		/* TCP stream body transmit delimiter */

		bos.write('\r');
		bos.write('\n');

		// The log records the uncompressed body in both cases, decoded with the platform charset.
		if (content != null) {
			if (compressedContent == null) {
				bos.write(content, 0, content.length);

				requestTransmitSize += content.length;
				transmitLog.addElement(">>> content: " + new String(content));

			} else {
				// Write compressed content
				bos.write(compressedContent, 0, compressedContent.length);

				requestTransmitSize += compressedContent.length;
				transmitLog.addElement(">>> content (compressed): " + new String(content));
			}
		}
		bos.flush();
		transmitLog.addElement("-- ^^ -- convert request end [" + ZoneTime.dateToShortString() + "] -- ^^ --");
		// Transmit time covers writing and flushing, measured from just before the first header
		// line.
		requestTransmitTime = System.currentTimeMillis() - now;
	}

	/**
	 * Always uses version HTTP/1.1, whatever version was parsed: method GET and path "/a?b" give
	 * "GET /a?b HTTP/1.1".
	 */
	private String convertFirstHeaderLine() {
		String line = getHttpMethod() + " " + getUri();
		line += " HTTP/1.1";
		return line;
	}

	public Vector<String> getTransmitLog() {
		return transmitLog;
	}

	/**
	 * Writes every field in a fixed order that readObject must read back in the same order;
	 * timings and sizes are widened to long.
	 */
	public void writeObject(DataOutputStream dos) throws IOException {
		ObjectTransfer.writeObjectStringVector(dos, header);
		ObjectTransfer.writeObjectString(dos, convertedFirstHeaderLine);
		dos.writeBoolean(useSSL);
		ObjectTransfer.writeObjectString(dos, httpMethod);
		// An empty string fills a slot that readObject reads and discards, keeping the layout
		// stable.
		ObjectTransfer.writeObjectString(dos, "");
		ObjectTransfer.writeObjectString(dos, httpProtocolVersion);
		ObjectTransfer.writeObjectString(dos, urlProtocol);
		ObjectTransfer.writeObjectString(dos, urlHost);
		dos.writeInt(urlPort);
		ObjectTransfer.writeObjectString(dos, urlFile);
		ObjectTransfer.writeObjectByteArray(dos, content);
		dos.writeBoolean(compressedContentUncompressed);
		ObjectTransfer.writeDate(dos, requestStartDate);
		/* since version 5.2-K */
		long value;
		value = dnsResolveTime;
		dos.writeLong(value);
		value = socketOpenTime;
		dos.writeLong(value);
		/* since version 5.2-R */
		value = sslHandshakeTime;
		dos.writeLong(value);
		/* since version 5.2-K */
		ObjectTransfer.writeObjectString(dos, sslSessionIdIaikFormat);
		ObjectTransfer.writeObjectString(dos, localTCPAddress);
		dos.writeInt(localTCPPort);
		ObjectTransfer.writeObjectString(dos, remoteTCPAddress);
		dos.writeInt(remoteTCPPort);
		value = requestTransmitTime;
		dos.writeLong(value);
		value = requestTransmitSize;
		dos.writeLong(value);
		/* since version 5.0-A */
		dos.writeBoolean(executeAsParallelThread);
		/* since version 5.0-C */
		dos.writeBoolean(protectFromAutoConfig);
		/* since version 5.0-U */
		ObjectTransfer.writeObjectString(dos, protobufDefaultDesciptionFile);
		ObjectTransfer.writeObjectString(dos, protobufDefaultMessageTypeName);
		/* since version 5.1-J */
		dos.writeInt(protobufDefaultMessageStructureDelimited);
	}

	public void readObject(DataInputStream dis, String version) throws IOException {
		// Fields gated by a version tag are read only when the stream's version string is not
		// lower under String.compareTo, a plain character-by-character comparison; otherwise they
		// keep their defaults.
		header = ObjectTransfer.readObjectStringVector(dis);
		convertedFirstHeaderLine = ObjectTransfer.readObjectString(dis);
		useSSL = dis.readBoolean();
		httpMethod = ObjectTransfer.readObjectString(dis);
		/* unused string field */
		ObjectTransfer.readObjectString(dis);
		httpProtocolVersion = ObjectTransfer.readObjectString(dis);
		urlProtocol = ObjectTransfer.readObjectString(dis);
		urlHost = ObjectTransfer.readObjectString(dis);
		urlPort = dis.readInt();
		urlFile = ObjectTransfer.readObjectString(dis);
		content = ObjectTransfer.readObjectByteArray(dis);
		/* version 4.6-M */
		if (version.compareTo("V4.6-M") >= 0) {
			compressedContentUncompressed = dis.readBoolean();
		}
		requestStartDate = ObjectTransfer.readDate(dis);
		/* since version 5.2-K */
		if (version.compareTo("V5.2-K") >= 0) {
			dnsResolveTime = dis.readLong();
		}
		// Read for every version, in the same position as writeObject wrote it.
		socketOpenTime = dis.readLong();
		/* since version 5.2-R */
		if (version.compareTo("V5.2-R") >= 0) {
			sslHandshakeTime = dis.readLong();
		}
		/* since version 5.2-K */
		if (version.compareTo("V5.2-K") >= 0) {
			sslSessionIdIaikFormat = ObjectTransfer.readObjectString(dis);
			localTCPAddress = ObjectTransfer.readObjectString(dis);
			localTCPPort = dis.readInt();
			remoteTCPAddress = ObjectTransfer.readObjectString(dis);
			remoteTCPPort = dis.readInt();
		}
		requestTransmitTime = dis.readLong();
		requestTransmitSize = dis.readLong();
		/* version 5.0-A */
		if (version.compareTo("V5.0-A") >= 0) {
			executeAsParallelThread = dis.readBoolean();
		}
		/* version 5.0-C */
		if (version.compareTo("V5.0-C") >= 0) {
			protectFromAutoConfig = dis.readBoolean();
		}
		/* version 5.0-U */
		if (version.compareTo("V5.0-U") >= 0) {
			protobufDefaultDesciptionFile = ObjectTransfer.readObjectString(dis);
			protobufDefaultMessageTypeName = ObjectTransfer.readObjectString(dis);
		}
		/* version 5.1-J */
		if (version.compareTo("V5.1-J") >= 0) {
			protobufDefaultMessageStructureDelimited = dis.readInt();
		}
	}
}
