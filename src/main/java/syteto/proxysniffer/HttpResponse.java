package syteto.proxysniffer;

import syteto.utils.Base64Decoder;
import syteto.utils.HttpResponseContent;
import syteto.utils.HttpResponseHeader;
import syteto.utils.Lib;
import syteto.utils.LoadtestExternalResources;
import syteto.utils.ZoneTime;

import edu.umass.cs.benchlab.har.HarContent;
import edu.umass.cs.benchlab.har.HarEntry;
import edu.umass.cs.benchlab.har.HarEntryTimings;
import edu.umass.cs.benchlab.har.HarHeader;
import edu.umass.cs.benchlab.har.HarResponse;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.logging.log4j.Level;

/**
 * A recorded HTTP response: status line parts, header fields (without the status line), body and
 * timing data. readResponse reads it from a web server stream, transmitResponseHeader and
 * transmitResponseContent pass it on to the browser, and writeObject/readObject store it.
 * A chunked body is stored un-chunked, with Content-Length in place of Transfer-Encoding; a
 * compressed body is stored as received.
 */
public class HttpResponse {

	private Vector<String> receiveLog = new Vector<String>();
	private Vector<String> transmitLog = new Vector<String>();
	private Vector<String> header = new Vector<String>();

	private String httpProtocolVersion = null;
	private int status = -1;
	private String statusText = "";

	private byte[] content = null;

	/* content was decompressed (HAR import), compress again before transmitting */
	private boolean compressedContentUncompressed = false;

	/* performance statistics */
	private Date responseStartDate = null;
	private Date responseEndDate = null;
	private long responseHeaderReceiveTime = -1;
	private long responseContentReceiveTime = -1;
	private long responseReceiveSize = 0;
	private long responseTransmitTime = -1;
	private long transmitStartMillis = 0;

	/* protobuf configuration defaults */
	private String protobufDefaultDesciptionFile = "";
	private String protobufDefaultMessageTypeName = "";
	private int protobufDefaultMessageStructureDelimited = 0;

	public HttpResponse() {
	}

	/**
	 * A response received by other means (e.g. a tested URL): header element 0 is the status line
	 * "HTTP/1.1 200 OK" and the others are header fields; the times are milliseconds, and
	 * responseEndMillis is when the response was complete.
	 */
	public HttpResponse(Vector header, byte[] content, long responseHeaderReceiveTime, long responseContentReceiveTime, long responseTransmitTime, long responseEndMillis) throws IOException {
		for (int loop = 0; loop < header.size(); loop++) {
			String line = ((String) header.elementAt(loop)).trim();
			if (loop == 0 && line.toUpperCase().startsWith("HTTP/")) {
				parseStatusLine(line);
			} else if (line.indexOf(":") > 0) {
				this.header.addElement(line);
			}
			responseReceiveSize += line.length() + 2;
		}
		setContent(content);
		if (content != null) {
			responseReceiveSize += content.length;
		}
		this.responseHeaderReceiveTime = responseHeaderReceiveTime;
		this.responseContentReceiveTime = responseContentReceiveTime;
		this.responseTransmitTime = responseTransmitTime;
		this.responseEndDate = new Date(responseEndMillis);
		this.responseStartDate = new Date(responseEndMillis - Math.max(responseHeaderReceiveTime, 0) - Math.max(responseContentReceiveTime, 0));
	}

	/**
	 * HAR import. The HAR content text is the decoded body: when the headers name a gzip or
	 * deflate Content-Encoding, the body is kept decompressed and compressed again on transmit.
	 * Transfer-Encoding is dropped and Content-Length set to the stored body.
	 */
	public HttpResponse(HarEntry entry) throws UnsupportedEncodingException {
		HarResponse response = entry.getResponse();
		if (response.getHeaders() != null) {
			HarHeader[] harHeader = response.getHeaders().getHeaders().toArray(new HarHeader[0]);
			for (int loop = 0; loop < harHeader.length; loop++) {
				header.addElement(harHeader[loop].getName() + ": " + harHeader[loop].getValue());
			}
		}
		status = response.getStatus();
		statusText = response.getStatusText() == null ? "" : response.getStatusText();
		httpProtocolVersion = response.getHttpVersion();
		if (httpProtocolVersion == null || httpProtocolVersion.trim().length() == 0) {
			httpProtocolVersion = "HTTP/1.1";
		}
		if (!httpProtocolVersion.toUpperCase().startsWith("HTTP/")) {
			httpProtocolVersion = "HTTP/" + httpProtocolVersion;
		}
		HarContent harContent = response.getContent();
		if (harContent != null && harContent.getText() != null) {
			if ("base64".equalsIgnoreCase(harContent.getEncoding())) {
				content = Base64Decoder.decodeToBytes(harContent.getText());
			} else {
				String charsetName = getContentSubtypeCharset();
				content = harContent.getText().getBytes(charsetName == null ? "UTF-8" : charsetName);
			}
			compressedContentUncompressed = isCompressedContent();
		} else if (status != 304 && status != 204) {
			content = new byte[0];
		}
		stripHeaderField("Transfer-Encoding");
		if (content != null) {
			addOrReplaceHeaderField("Content-Length", "" + content.length);
		}
		responseStartDate = entry.getStartedDateTime();
		if (responseStartDate == null) {
			responseStartDate = new Date(System.currentTimeMillis());
		}
		responseEndDate = new Date(responseStartDate.getTime() + Math.max(entry.getTime(), 0));
		HarEntryTimings timings = entry.getTimings();
		if (timings != null) {
			responseHeaderReceiveTime = Math.max(timings.getWait(), 0);
			responseContentReceiveTime = Math.max(timings.getReceive(), 0);
		}
		responseReceiveSize = (content == null) ? 0 : content.length;
		for (int loop = 0; loop < header.size(); loop++) {
			responseReceiveSize += header.elementAt(loop).length() + 2;
		}
	}

	/**
	 * Reads status line, header fields and body from the web server. Interim 1xx responses (other
	 * than 101) are skipped. The body is read by Content-Length, by chunks, or up to the end of the
	 * stream; HEAD requests and status 1xx, 204 and 304 carry none. While recording, a protobuf
	 * response takes over the request's protobuf description file when that file is one of the
	 * external resources. The raw lines are appended to logDestination, also on failure.
	 */
	public void readResponse(BufferedInputStream is, HttpRequest httpRequest, Vector logDestination, int recordState, LoadtestExternalResources externalResources) throws IOException {
		long startMillis = System.currentTimeMillis();
		try {
			receiveLog.addElement("-- vv -- raw response start [" + ZoneTime.dateToShortString() + "] -- vv --");
			responseStartDate = ZoneTime.currentDate();
			HttpResponseHeader responseHeader;
			do {
				responseHeader = new HttpResponseHeader(is, null);
				header = new Vector<String>(responseHeader.getHeaderVector());
				parseStatusLine(header.remove(0));
				responseReceiveSize += responseHeader.getHeaderSize();
			} while (status >= 100 && status < 200 && status != 101);
			for (int loop = 0; loop < responseHeader.getHeaderVector().size(); loop++) {
				receiveLog.addElement(">>> header: " + responseHeader.getHeaderVector().elementAt(loop));
			}
			responseHeaderReceiveTime = System.currentTimeMillis() - startMillis;

			long contentStartMillis = System.currentTimeMillis();
			boolean noBody = (status >= 100 && status < 200) || status == 204 || status == 304;
			if (httpRequest != null && "HEAD".equalsIgnoreCase(httpRequest.getHttpMethod())) {
				noBody = true;
			}
			if (!noBody) {
				content = new HttpResponseContent(null, responseHeader, is, -1, -1, 0, null).getContent();
				/* no content at all after a length or chunks was announced, or fewer bytes than announced */
				if ((content == null) ? responseHeader.hasChunkedResponse() || responseHeader.getHeaderContentLength() > 0 : content.length < responseHeader.getHeaderContentLength()) {
					throw new IOException("connection closed by web server - incomplete response content");
				}
				content = (content == null) ? new byte[0] : content;
				responseReceiveSize += content.length;
				if (responseHeader.hasChunkedResponse()) {
					stripHeaderField("Transfer-Encoding");
					addOrReplaceHeaderField("Content-Length", "" + content.length);
				}
				receiveLog.addElement(">>> content: " + content.length + " bytes received");
			}
			responseContentReceiveTime = System.currentTimeMillis() - contentStartMillis;
			responseEndDate = ZoneTime.currentDate();

			/* recorded protobuf responses use the request's description file by default */
			if (recordState == 1 && httpRequest != null && isProtobufContentType() && externalResources != null) {
				String descriptionFile = httpRequest.getProtobufDefaultDesciptionFile();
				if (descriptionFile.length() > 0 && externalResources.containsLocalFileResource(descriptionFile)) {
					protobufDefaultDesciptionFile = descriptionFile;
				}
			}
			receiveLog.addElement("-- ^^ -- raw response end [" + ZoneTime.dateToShortString() + "] -- ^^ --");
		} finally {
			for (int loop = 0; loop < receiveLog.size(); loop++) {
				logDestination.addElement(receiveLog.elementAt(loop));
			}
		}
	}

	/* e.g. "HTTP/1.1 404 Not Found" */
	private void parseStatusLine(String line) throws IOException {
		StringTokenizer st = new StringTokenizer(line, " ");
		if (!st.hasMoreTokens()) {
			throw new IOException("invalid HTTP status line: " + line);
		}
		httpProtocolVersion = st.nextToken().toUpperCase();
		if (!httpProtocolVersion.startsWith("HTTP/") || !st.hasMoreTokens()) {
			throw new IOException("invalid HTTP status line: " + line);
		}
		try {
			status = Integer.parseInt(st.nextToken());
		} catch (NumberFormatException nf) {
			throw new IOException("invalid HTTP status code: " + line);
		}
		statusText = st.hasMoreTokens() ? st.nextToken("").trim() : "";
	}

	/**
	 * Writes status line, header fields and the empty line. A body that was decompressed is sent
	 * compressed again, and Content-Length is sent with the compressed size.
	 */
	public void transmitResponseHeader(BufferedOutputStream bos) throws IOException {
		byte[] compressedContent = getTransmitContent();
		transmitStartMillis = System.currentTimeMillis();
		transmitLog.addElement("-- vv -- transmit response start [" + ZoneTime.dateToShortString() + "] -- vv --");
		String statusLine = ((httpProtocolVersion == null) ? "HTTP/1.1" : httpProtocolVersion) + " " + status;
		if (statusText.length() > 0) {
			statusLine += " " + statusText;
		}
		transmitLog.addElement(">>> header: " + statusLine);
		byte[] h = (statusLine + "\r\n").getBytes("ISO-8859-1");
		bos.write(h, 0, h.length);
		for (int loop = 0; loop < header.size(); loop++) {
			String line = header.elementAt(loop);
			if (compressedContent != content) {
				int pos = line.indexOf(":");
				if (pos > 0 && line.substring(0, pos).trim().equalsIgnoreCase("Content-Length")) {
					line = "Content-Length: " + compressedContent.length;
				}
			}
			transmitLog.addElement(">>> header: " + line);
			h = (line + "\r\n").getBytes("ISO-8859-1");
			bos.write(h, 0, h.length);
		}
		bos.write('\r');
		bos.write('\n');
		bos.flush();
	}

	public void transmitResponseContent(BufferedOutputStream bos) throws IOException {
		byte[] data = getTransmitContent();
		if (data != null) {
			bos.write(data, 0, data.length);
			transmitLog.addElement(">>> content: " + data.length + " bytes");
		}
		bos.flush();
		responseTransmitTime = System.currentTimeMillis() - transmitStartMillis;
		transmitLog.addElement("-- ^^ -- transmit response end [" + ZoneTime.dateToShortString() + "] -- ^^ --");
	}

	/* the body as it goes over the wire */
	private byte[] getTransmitContent() throws IOException {
		if (!compressedContentUncompressed || content == null) {
			return content;
		}
		String contentEncoding = getHeaderField("Content-Encoding");
		if ("gzip".equalsIgnoreCase(contentEncoding)) {
			return Lib.gzip(content);
		}
		if ("deflate".equalsIgnoreCase(contentEncoding)) {
			return Lib.deflate(content);
		}
		return content;
	}

	// --- status line ---

	public int getStatus() {
		return status;
	}

	public String getStatusText() {
		return statusText;
	}

	public String getHttpProtocolVersion() {
		return httpProtocolVersion;
	}

	// --- header fields ---

	/* reference, not clone; fields only, without the status line */
	public Vector<String> getHeader() {
		return header;
	}

	/**
	 * Returns the trimmed value of the first field with this name, compared without case.
	 */
	public String getHeaderField(String fieldName) {
		for (int loop = 0; loop < header.size(); loop++) {
			String line = header.elementAt(loop);
			int pos = line.indexOf(":");
			if (pos > 0 && line.substring(0, pos).trim().equalsIgnoreCase(fieldName)) {
				return line.substring(pos + 1).trim();
			}
		}
		return null;
	}

	/**
	 * True when any field of this name has a value containing valueFragment, compared without
	 * case, e.g. ("WWW-Authenticate", "NTLM") or ("Connection", "close").
	 */
	public boolean hasHeaderField(String fieldName, String valueFragment) {
		String fragment = valueFragment.toLowerCase();
		for (int loop = 0; loop < header.size(); loop++) {
			String line = header.elementAt(loop);
			int pos = line.indexOf(":");
			if (pos > 0 && line.substring(0, pos).trim().equalsIgnoreCase(fieldName)) {
				if (line.substring(pos + 1).toLowerCase().indexOf(fragment) != -1) {
					return true;
				}
			}
		}
		return false;
	}

	/* searches in all header field values for the given pattern */
	public boolean hasSearchPatternInAnyHeaderFieldValue(String patternText) {
		for (int loop = 0; loop < header.size(); loop++) {
			String line = header.elementAt(loop);
			int pos = line.indexOf(":");
			if (pos > 0 && line.substring(pos + 1).indexOf(patternText) != -1) {
				return true;
			}
		}
		return false;
	}

	/* replace header field if existing, otherwise append header field */
	public void addOrReplaceHeaderField(String fieldName, String value) {
		if (!replaceHeaderField(fieldName, value)) {
			appendHeaderField(fieldName, value);
		}
	}

	public void appendHeaderField(String fieldName, String value) {
		header.addElement(fieldName + ": " + value);
	}

	/**
	 * Replaces the first field of this name and returns true; returns false when absent. The name
	 * keeps the spelling found in the header.
	 */
	public boolean replaceHeaderField(String fieldName, String value) {
		for (int loop = 0; loop < header.size(); loop++) {
			String line = header.elementAt(loop);
			int pos = line.indexOf(":");
			if (pos > 0 && line.substring(0, pos).trim().equalsIgnoreCase(fieldName)) {
				header.setElementAt(line.substring(0, pos).trim() + ": " + value, loop);
				return true;
			}
		}
		return false;
	}

	/* removes only the first matching field */
	public boolean stripHeaderField(String fieldName) {
		for (int loop = 0; loop < header.size(); loop++) {
			String line = header.elementAt(loop);
			int pos = line.indexOf(":");
			if (pos > 0 && line.substring(0, pos).trim().equalsIgnoreCase(fieldName)) {
				header.removeElementAt(loop);
				return true;
			}
		}
		return false;
	}

	// --- content ---

	/* the body as stored (possibly compressed); null if the response has none */
	public byte[] getContent() {
		return content;
	}

	public boolean hasContent() {
		return content != null && content.length > 0;
	}

	/* -1 means no content */
	public int getContentLength() {
		if (content == null) {
			return -1;
		}
		return content.length;
	}

	/* copies the body as it is */
	public void setContent(byte[] content) {
		if (content == null) {
			this.content = null;
		} else {
			this.content = new byte[content.length];
			System.arraycopy(content, 0, this.content, 0, content.length);
		}
	}

	/**
	 * Replaces the body with new plain (uncompressed) content: Content-Encoding and
	 * Transfer-Encoding are dropped and Content-Length is set to the new size.
	 */
	public void replaceContent(byte[] replacementContent) {
		setContent(replacementContent);
		compressedContentUncompressed = false;
		stripHeaderField("Content-Encoding");
		stripHeaderField("Transfer-Encoding");
		addOrReplaceHeaderField("Content-Length", "" + (content == null ? 0 : content.length));
	}

	private boolean isCompressedContent() {
		String contentEncoding = getHeaderField("Content-Encoding");
		return "gzip".equalsIgnoreCase(contentEncoding) || "deflate".equalsIgnoreCase(contentEncoding);
	}

	/**
	 * The body with a gzip or deflate Content-Encoding undone. If decompressing fails, the error
	 * is logged and the stored body is returned.
	 */
	public byte[] getDecompressedContent() {
		if (content == null || content.length == 0 || compressedContentUncompressed || !isCompressedContent()) {
			return content;
		}
		try {
			if ("gzip".equalsIgnoreCase(getHeaderField("Content-Encoding"))) {
				return Lib.gunzip(content);
			}
			return Lib.inflate(content);
		} catch (Exception e) {
			Stdout.log(Level.ERROR, "failed to decompress response content", e);
			return content;
		}
	}

	/* the decompressed body as text in the charset of Content-Type (default: platform); "" if none */
	public String getContentString() {
		byte[] data = getDecompressedContent();
		if (data == null) {
			return "";
		}
		String charsetName = getContentSubtypeCharset();
		if (charsetName != null) {
			try {
				return new String(data, charsetName);
			} catch (UnsupportedEncodingException e) {
			}
		}
		return new String(data);
	}

	/* at most maxLines lines of the text content, trimmed; empty lines left out if skipEmptyLines */
	public Vector<String> getTrimmedContentStringVector(int maxLines, boolean skipEmptyLines) {
		Vector<String> v = new Vector<String>();
		for (String line : getContentString().split("\r\n|\n|\r")) {
			if (v.size() >= maxLines) {
				break;
			}
			line = line.trim();
			if (line.length() > 0 || !skipEmptyLines) {
				v.addElement(line);
			}
		}
		return v;
	}

	public boolean isAsciiContent() {
		byte[] data = getDecompressedContent();
		if (data == null || data.length == 0) {
			return false;
		}
		return Lib.isAsciiContent(data, 2048);
	}

	/* upper case mime type of Content-Type without parameters, e.g. "TEXT/HTML"; null if none */
	public String getContentType() {
		String contentType = getHeaderField("Content-Type");
		if (contentType == null) {
			return null;
		}
		int pos = contentType.indexOf(";");
		if (pos != -1) {
			contentType = contentType.substring(0, pos);
		}
		contentType = contentType.trim();
		if (contentType.length() == 0) {
			return null;
		}
		return contentType.toUpperCase();
	}

	/* the parameters of Content-Type after the first ";", e.g. "charset=UTF-8"; null if none */
	public String getContentTypeParameter() {
		String contentType = getHeaderField("Content-Type");
		if (contentType == null) {
			return null;
		}
		int pos = contentType.indexOf(";");
		if (pos == -1) {
			return null;
		}
		String parameter = contentType.substring(pos + 1).trim();
		return (parameter.length() == 0) ? null : parameter;
	}

	/* upper case charset of Content-Type, quotes removed; null if none */
	public String getContentSubtypeCharset() {
		String parameter = getContentTypeParameter();
		if (parameter == null) {
			return null;
		}
		StringTokenizer st = new StringTokenizer(parameter, ";");
		while (st.hasMoreTokens()) {
			String token = st.nextToken().trim();
			int pos = token.indexOf("=");
			if (pos > 0 && token.substring(0, pos).trim().equalsIgnoreCase("charset")) {
				String value = token.substring(pos + 1).trim();
				if (value.startsWith("\"") && value.endsWith("\"") && value.length() >= 2) {
					value = value.substring(1, value.length() - 1).trim();
				}
				return (value.length() == 0) ? null : value.toUpperCase();
			}
		}
		return null;
	}

	public boolean isProtobufContentType() {
		if (content == null || content.length == 0) {
			return false;
		}
		String contentType = getContentType();
		return contentType != null && contentType.indexOf("PROTOBUF") >= 0;
	}

	/* the text of the first <title> element of an HTML body, trimmed; null if none */
	public String getHtmlTitle() {
		String contentType = getContentType();
		if (contentType == null || contentType.indexOf("HTML") == -1) {
			return null;
		}
		String text = getContentString();
		String lower = text.toLowerCase();
		int start = lower.indexOf("<title");
		if (start == -1) {
			return null;
		}
		start = lower.indexOf(">", start);
		int end = lower.indexOf("</title", start + 1);
		if (start == -1 || end == -1) {
			return null;
		}
		return text.substring(start + 1, end).trim();
	}

	// --- timing ---

	public Date getResponseEndDate() {
		return responseEndDate;
	}

	public void setResponseEndDate(long millis) {
		responseEndDate = new Date(millis);
	}

	/* time from the start of reading up to the end of the header, in milliseconds */
	public long getResponseHeaderReceiveTime() {
		return responseHeaderReceiveTime;
	}

	public long getResponseContentReceiveTime() {
		return responseContentReceiveTime;
	}

	// --- logs ---

	public Vector<String> getReceiveLog() {
		return receiveLog;
	}

	public Vector<String> getTransmitLog() {
		return transmitLog;
	}

	/* e.g. "HTTP/1.1 200 OK (text/html, 1234 bytes)" */
	public String getShortLog() {
		StringBuffer sb = new StringBuffer(64);
		sb.append(httpProtocolVersion);
		sb.append(" ");
		sb.append(status);
		if (statusText.length() > 0) {
			sb.append(" ");
			sb.append(statusText);
		}
		sb.append(" (");
		String contentType = getContentType();
		if (contentType != null) {
			sb.append(contentType);
			sb.append(", ");
		}
		sb.append((content == null) ? 0 : content.length);
		sb.append(" bytes)");
		return sb.toString();
	}

	// --- protobuf defaults ---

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
		protobufDefaultDesciptionFile = (descriptionFile == null) ? "" : descriptionFile;
	}

	public void setProtobufDefaultMessageTypeName(String messageTypeName) {
		protobufDefaultMessageTypeName = (messageTypeName == null) ? "" : messageTypeName;
	}

	public void setProtobufDefaultMessageStructureDelimited(int messageStructureDelimited) {
		// Only 0 and 1 are accepted.
		if ((messageStructureDelimited < 0) || (messageStructureDelimited > 1)) {
			throw new RuntimeException("invalid value for messageStructureDelimited: " + messageStructureDelimited);
		}
		protobufDefaultMessageStructureDelimited = messageStructureDelimited;
	}

	public void clearAllProtobufDefaults() {
		protobufDefaultDesciptionFile = "";
		protobufDefaultMessageTypeName = "";
		protobufDefaultMessageStructureDelimited = 0;
	}

	// --- stream form ---

	/**
	 * Field order must match readObject exactly. All fields are always written; readObject skips
	 * the later ones when the stream version predates them.
	 */
	public void writeObject(DataOutputStream dos) throws IOException {
		ObjectTransfer.writeObjectStringVector(dos, header);
		ObjectTransfer.writeObjectString(dos, httpProtocolVersion);
		dos.writeInt(status);
		ObjectTransfer.writeObjectString(dos, statusText);
		ObjectTransfer.writeObjectByteArray(dos, content);
		dos.writeBoolean(compressedContentUncompressed);
		ObjectTransfer.writeDate(dos, responseStartDate);
		ObjectTransfer.writeDate(dos, responseEndDate);
		dos.writeLong(responseHeaderReceiveTime);
		dos.writeLong(responseContentReceiveTime);
		dos.writeLong(responseReceiveSize);
		dos.writeLong(responseTransmitTime);
		/* since version 5.0-U */
		ObjectTransfer.writeObjectString(dos, protobufDefaultDesciptionFile);
		ObjectTransfer.writeObjectString(dos, protobufDefaultMessageTypeName);
		/* since version 5.1-J */
		dos.writeInt(protobufDefaultMessageStructureDelimited);
	}

	public void readObject(DataInputStream dis, String version) throws IOException {
		header = ObjectTransfer.readObjectStringVector(dis);
		httpProtocolVersion = ObjectTransfer.readObjectString(dis);
		status = dis.readInt();
		statusText = ObjectTransfer.readObjectString(dis);
		content = ObjectTransfer.readObjectByteArray(dis);
		compressedContentUncompressed = dis.readBoolean();
		responseStartDate = ObjectTransfer.readDate(dis);
		responseEndDate = ObjectTransfer.readDate(dis);
		responseHeaderReceiveTime = dis.readLong();
		responseContentReceiveTime = dis.readLong();
		responseReceiveSize = dis.readLong();
		responseTransmitTime = dis.readLong();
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
