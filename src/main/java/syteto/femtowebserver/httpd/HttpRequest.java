package syteto.femtowebserver.httpd;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.ProtocolException;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import syteto.utils.Lib;

/**
 * One HTTP request received by the web server: request line, header fields, content, and the
 * parameters of the query string and of the form content (urlencoded or multipart/form-data).
 * Parameter values are decoded as UTF-8.
 */
public class HttpRequest {

	private String method = null;
	private String request = null;				// request path as sent, without query string
	private String requestFile = null;			// path that the server serves (after welcome page / URL mapping)
	private String queryString = "";
	private String httpVersion = null;
	private String protocol = "http";
	private String remoteAddress = null;
	private int serverPort = 80;
	private Vector<String[]> headerFields = new Vector<String[]>();
	private byte[] content = new byte[0];
	private Vector<String> parameterNames = new Vector<String>();
	private Hashtable<String, Vector<String>> parameterValues = new Hashtable<String, Vector<String>>();
	private Hashtable<String, HttpUploadFile> uploadFiles = new Hashtable<String, HttpUploadFile>();
	private Hashtable<String, Object> attributes = new Hashtable<String, Object>();

	HttpRequest(String remoteAddress, int serverPort, boolean secure) {
		this.remoteAddress = remoteAddress;
		this.serverPort = serverPort;
		if (secure) {
			protocol = "https";
		}
	}

	// --------------------------------------------------------------------------------
	// reading and parsing
	// --------------------------------------------------------------------------------

	/**
	 * Reads one request from the connection. Returns null when the connection ends before a
	 * request line; throws ProtocolException when the request line is malformed.
	 */
	static HttpRequest readRequest(InputStream in, String remoteAddress, int serverPort, boolean secure) throws IOException {
		String line = readLine(in);
		// blank lines between two requests are ignored
		while (line != null && line.length() == 0) {
			line = readLine(in);
		}
		if (line == null) {
			return null;
		}
		HttpRequest httpRequest = new HttpRequest(remoteAddress, serverPort, secure);
		StringTokenizer st = new StringTokenizer(line, " ");
		if (st.countTokens() != 3) {
			throw new ProtocolException("malformed request line: " + line);
		}
		httpRequest.method = st.nextToken().toUpperCase();
		String uri = st.nextToken();
		httpRequest.httpVersion = st.nextToken().toUpperCase();
		if (!httpRequest.httpVersion.startsWith("HTTP/")) {
			throw new ProtocolException("malformed request line: " + line);
		}
		// absolute URI (as sent to a proxy): keep only the path
		if (uri.startsWith("http://") || uri.startsWith("https://")) {
			int slash = uri.indexOf('/', uri.indexOf("//") + 2);
			uri = (slash < 0) ? "/" : uri.substring(slash);
		}
		int q = uri.indexOf('?');
		if (q >= 0) {
			httpRequest.queryString = uri.substring(q + 1);
			uri = uri.substring(0, q);
		}
		httpRequest.request = uri;

		// header fields, continuation lines are appended to the field before
		while ((line = readLine(in)) != null && line.length() > 0) {
			if ((line.startsWith(" ") || line.startsWith("\t")) && httpRequest.headerFields.size() > 0) {
				String[] field = httpRequest.headerFields.lastElement();
				field[1] = field[1] + " " + line.trim();
				continue;
			}
			int colon = line.indexOf(':');
			if (colon > 0) {
				httpRequest.headerFields.addElement(new String[] { line.substring(0, colon).trim(), line.substring(colon + 1).trim() });
			}
		}
		if (line == null) {
			throw new EOFException("connection closed within request header");
		}

		String contentLength = httpRequest.getHeaderField("Content-Length");
		if (contentLength != null) {
			int length;
			try {
				length = Integer.parseInt(contentLength.trim());
			}
			catch (NumberFormatException ex) {
				throw new ProtocolException("invalid Content-Length: " + contentLength);
			}
			if (length < 0) {
				throw new ProtocolException("invalid Content-Length: " + contentLength);
			}
			httpRequest.content = readFully(in, length);
		}

		httpRequest.parseParameters(httpRequest.queryString);
		String contentType = httpRequest.getHeaderField("Content-Type");
		if (contentType != null && httpRequest.content.length > 0) {
			String ct = contentType.toLowerCase();
			if (ct.startsWith("application/x-www-form-urlencoded")) {
				httpRequest.parseParameters(new String(httpRequest.content, "ISO-8859-1"));
			}
			else if (ct.startsWith("multipart/form-data")) {
				String boundary = getFieldAttribute(contentType, "boundary");
				if (boundary != null) {
					httpRequest.parseMultipart(boundary);
				}
			}
		}
		return httpRequest;
	}

	/**
	 * Reads a line ending with LF (the CR before it is removed). Returns null at the end of the
	 * stream when no byte was read.
	 */
	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream bout = new ByteArrayOutputStream(128);
		int b = in.read();
		if (b < 0) {
			return null;
		}
		while (b >= 0 && b != '\n') {
			bout.write(b);
			b = in.read();
		}
		byte[] bytes = bout.toByteArray();
		int len = bytes.length;
		if (len > 0 && bytes[len - 1] == '\r') {
			len--;
		}
		return new String(bytes, 0, len, "ISO-8859-1");
	}

	private static byte[] readFully(InputStream in, int length) throws IOException {
		ByteArrayOutputStream bout = new ByteArrayOutputStream(Math.min(length, 8192));
		byte[] buffer = new byte[8192];
		int pos = 0;
		while (pos < length) {
			int n = in.read(buffer, 0, Math.min(buffer.length, length - pos));
			if (n < 0) {
				throw new EOFException("connection closed within request content");
			}
			bout.write(buffer, 0, n);
			pos += n;
		}
		return bout.toByteArray();
	}

	/**
	 * Parses "name=value&name2=value2" (urlencoded) into the parameters.
	 */
	private void parseParameters(String s) {
		StringTokenizer st = new StringTokenizer(s, "&");
		while (st.hasMoreTokens()) {
			String pair = st.nextToken();
			int eq = pair.indexOf('=');
			if (eq < 0) {
				addParameter(urlDecode(pair), "");
			}
			else {
				addParameter(urlDecode(pair.substring(0, eq)), urlDecode(pair.substring(eq + 1)));
			}
		}
	}

	private void addParameter(String name, String value) {
		if (name.length() == 0) {
			return;
		}
		Vector<String> values = parameterValues.get(name);
		if (values == null) {
			values = new Vector<String>();
			parameterValues.put(name, values);
			parameterNames.addElement(name);
		}
		values.addElement(value);
	}

	/**
	 * Splits multipart/form-data content into its parts: parts with a file name become upload
	 * files, the others parameters.
	 */
	private void parseMultipart(String boundary) throws UnsupportedEncodingException {
		byte[] delimiter = ("--" + boundary).getBytes("ISO-8859-1");
		byte[] partEnd = ("\r\n--" + boundary).getBytes("ISO-8859-1");
		byte[] headerEnd = "\r\n\r\n".getBytes("ISO-8859-1");
		int pos = Lib.binaryIndex(content, 0, delimiter);
		while (pos >= 0) {
			int start = pos + delimiter.length;
			// "--" after the delimiter closes the multipart content
			if (start + 1 < content.length && content[start] == '-' && content[start + 1] == '-') {
				break;
			}
			int headerStop = Lib.binaryIndex(content, start, headerEnd);
			if (headerStop < 0) {
				break;
			}
			int dataStart = headerStop + headerEnd.length;
			int dataStop = Lib.binaryIndex(content, dataStart, partEnd);
			if (dataStop < 0) {
				break;
			}
			String partHeader = new String(content, start, headerStop - start, "UTF-8");
			byte[] data = Arrays.copyOfRange(content, dataStart, dataStop);
			String disposition = null;
			StringTokenizer st = new StringTokenizer(partHeader, "\r\n");
			while (st.hasMoreTokens()) {
				String line = st.nextToken();
				if (line.toLowerCase().startsWith("content-disposition:")) {
					disposition = line.substring(line.indexOf(':') + 1).trim();
				}
			}
			if (disposition != null) {
				String name = getFieldAttribute(disposition, "name");
				String filename = getFieldAttribute(disposition, "filename");
				if (name != null) {
					if (filename != null) {
						uploadFiles.put(name, new HttpUploadFile(filename, data));
					}
					else {
						addParameter(name, new String(data, "UTF-8"));
					}
				}
			}
			pos = dataStop + 2;
		}
	}

	/**
	 * Returns the attribute of a header field value such as 'form-data; name="x"; filename="y"',
	 * without quotes, or null when the attribute is absent.
	 */
	static String getFieldAttribute(String fieldValue, String attributeName) {
		StringTokenizer st = new StringTokenizer(fieldValue, ";");
		while (st.hasMoreTokens()) {
			String token = st.nextToken().trim();
			int eq = token.indexOf('=');
			if (eq > 0 && token.substring(0, eq).trim().equalsIgnoreCase(attributeName)) {
				String value = token.substring(eq + 1).trim();
				if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
					value = value.substring(1, value.length() - 1);
				}
				return value;
			}
		}
		return null;
	}

	static String urlDecode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		}
		catch (Exception ex) {
			// malformed %-escape: keep the text as sent
			return s.replace('+', ' ');
		}
	}

	// --------------------------------------------------------------------------------
	// request data
	// --------------------------------------------------------------------------------

	public String getMethod() {
		return method;
	}

	/**
	 * The request path as sent by the browser, without query string, e.g.
	 * "/syteto/webadmininterface/PopupAboutProxySniffer".
	 */
	public String getRequest() {
		return request;
	}

	/**
	 * The path that the server serves for this request: the request path, or the welcome page or
	 * URL mapping target that replaced it.
	 */
	public String getRequestFile() {
		return requestFile;
	}

	void setRequestFile(String requestFile) {
		this.requestFile = requestFile;
	}

	/**
	 * The query string without '?', or "" when the request has none.
	 */
	public String getQueryString() {
		return queryString;
	}

	/**
	 * "http" or "https".
	 */
	public String getProtocol() {
		return protocol;
	}

	public String getHttpVersion() {
		return httpVersion;
	}

	public String getRemoteAddress() {
		return remoteAddress;
	}

	/**
	 * Returns the value of the header field (name ignoring case), or null when it is absent.
	 */
	public String getHeaderField(String name) {
		for (int i = 0; i < headerFields.size(); i++) {
			String[] field = headerFields.elementAt(i);
			if (field[0].equalsIgnoreCase(name)) {
				return field[1];
			}
		}
		return null;
	}

	public Vector<String[]> getHeaderFields() {
		return headerFields;
	}

	/**
	 * The host name of the Host header field, without port ("127.0.0.1" when absent).
	 */
	public String getVirtualHost() {
		String host = getHeaderField("Host");
		if (host == null || host.trim().length() == 0) {
			return "127.0.0.1";
		}
		host = host.trim();
		if (host.startsWith("[")) {
			int end = host.indexOf(']');
			return (end > 0) ? host.substring(1, end) : host;
		}
		int colon = host.indexOf(':');
		return (colon >= 0) ? host.substring(0, colon) : host;
	}

	/**
	 * The port of the Host header field: the protocol's default port when the field has none,
	 * the server's port when there is no Host header field.
	 */
	public int getVirtualPort() {
		String host = getHeaderField("Host");
		if (host == null || host.trim().length() == 0) {
			return serverPort;
		}
		host = host.trim();
		int colon = host.lastIndexOf(':');
		if (colon < 0 || host.lastIndexOf(']') > colon) {
			return protocol.equals("https") ? 443 : 80;
		}
		try {
			return Integer.parseInt(host.substring(colon + 1));
		}
		catch (NumberFormatException ex) {
			return serverPort;
		}
	}

	/**
	 * The request content as received, an empty array when there is none.
	 */
	public byte[] getContent() {
		return content;
	}

	/**
	 * True when the connection stays open after the response (HTTP/1.1 unless "Connection:
	 * close", HTTP/1.0 only with "Connection: keep-alive").
	 */
	boolean isKeepAlive() {
		String connection = getHeaderField("Connection");
		if (httpVersion.equals("HTTP/1.0")) {
			return connection != null && connection.equalsIgnoreCase("keep-alive");
		}
		return connection == null || !connection.equalsIgnoreCase("close");
	}

	// --------------------------------------------------------------------------------
	// parameters
	// --------------------------------------------------------------------------------

	/**
	 * The names of all parameters in the order of their first appearance.
	 */
	public String[] getParameterNames() {
		return parameterNames.toArray(new String[0]);
	}

	/**
	 * The (first) value of the parameter, or null when the request has no such parameter.
	 */
	public String getParameter(String name) {
		Vector<String> values = parameterValues.get(name);
		if (values == null) {
			return null;
		}
		return values.elementAt(0);
	}

	/**
	 * The value of the parameter, or "" when the request has no such parameter.
	 */
	public String getParameterString(String name) {
		String value = getParameter(name);
		return (value == null) ? "" : value;
	}

	/**
	 * The value of the parameter as int, or -1 when it is absent or no number.
	 */
	public int getParameterAsInt(String name) {
		String value = getParameter(name);
		if (value == null) {
			return -1;
		}
		try {
			return Integer.parseInt(value.trim());
		}
		catch (NumberFormatException ex) {
			return -1;
		}
	}

	/**
	 * The value of the parameter as long, or -1 when it is absent or no number.
	 */
	public long getParameterAsLong(String name) {
		String value = getParameter(name);
		if (value == null) {
			return -1;
		}
		try {
			return Long.parseLong(value.trim());
		}
		catch (NumberFormatException ex) {
			return -1;
		}
	}

	/**
	 * The file uploaded in the multipart form field of that name, or null.
	 */
	public HttpUploadFile getUploadFile(String name) {
		return uploadFiles.get(name);
	}

	// --------------------------------------------------------------------------------
	// attributes: objects that filters attach to the request for the weblets
	// --------------------------------------------------------------------------------

	public Object getAttribute(String name) {
		return attributes.get(name);
	}

	public void setAttribute(String name, Object value) {
		if (value == null) {
			attributes.remove(name);
		}
		else {
			attributes.put(name, value);
		}
	}

}
