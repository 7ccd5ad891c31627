package syteto.femtowebserver.httpd;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

/**
 * The response to one HTTP request. Weblets print their content into it (as UTF-8), or set it
 * as bytes; the server sends it with status line and header fields when the weblet has returned.
 */
public class HttpResponse {

	private int status = 200;
	private String statusText = "OK";
	private String contentType = null;
	private Vector<String[]> additionalHeaderFields = new Vector<String[]>();
	private ByteArrayOutputStream content = new ByteArrayOutputStream(4096);

	public HttpResponse() {
	}

	// --------------------------------------------------------------------------------
	// content
	// --------------------------------------------------------------------------------

	public void print(String s) {
		byte[] b = String.valueOf(s).getBytes(StandardCharsets.UTF_8);
		content.write(b, 0, b.length);
	}

	public void println(String s) {
		print(s + "\r\n");
	}

	public void println() {
		print("\r\n");
	}

	/**
	 * Replaces the content printed so far.
	 */
	public void setContent(byte[] data) {
		content.reset();
		content.write(data, 0, data.length);
	}

	public int getContentLength() {
		return content.size();
	}

	// --------------------------------------------------------------------------------
	// status and header fields
	// --------------------------------------------------------------------------------

	public void setStatus(int status, String statusText) {
		this.status = status;
		this.statusText = statusText;
	}

	public int getStatus() {
		return status;
	}

	public String getStatusText() {
		return statusText;
	}

	/**
	 * Sets the Content-Type header field. Without it the server takes the type from its MIME
	 * mapping (the "class" entry for weblets).
	 */
	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public String getContentType() {
		return contentType;
	}

	/**
	 * Sets a header field of the response, replacing a field of the same name (ignoring case).
	 */
	public void setAdditionalHeaderField(String name, String value) {
		for (int i = 0; i < additionalHeaderFields.size(); i++) {
			if (additionalHeaderFields.elementAt(i)[0].equalsIgnoreCase(name)) {
				additionalHeaderFields.setElementAt(new String[] { name, value }, i);
				return;
			}
		}
		additionalHeaderFields.addElement(new String[] { name, value });
	}

	/**
	 * Adds a header field to the response, also when a field of that name exists (Set-Cookie).
	 */
	public void addHeaderField(String name, String value) {
		additionalHeaderFields.addElement(new String[] { name, value });
	}

	public Vector<String[]> getAdditionalHeaderFields() {
		return additionalHeaderFields;
	}

	// --------------------------------------------------------------------------------
	// transmit
	// --------------------------------------------------------------------------------

	/**
	 * Writes status line, header fields and (unless withContent is false, as for HEAD) the content.
	 */
	void writeResponse(OutputStream out, String serverName, boolean keepAlive, boolean withContent) throws IOException {
		SimpleDateFormat httpDate = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
		httpDate.setTimeZone(TimeZone.getTimeZone("GMT"));
		StringBuffer sb = new StringBuffer(512);
		sb.append("HTTP/1.1 " + status + " " + statusText + "\r\n");
		sb.append("Date: " + httpDate.format(new Date()) + "\r\n");
		sb.append("Server: " + serverName + "\r\n");
		if (contentType != null && contentType.length() > 0) {
			String ct = contentType;
			if (ct.toLowerCase().startsWith("text/") && ct.toLowerCase().indexOf("charset") < 0) {
				ct = ct + "; charset=UTF-8";
			}
			sb.append("Content-Type: " + ct + "\r\n");
		}
		sb.append("Content-Length: " + content.size() + "\r\n");
		sb.append("Connection: " + (keepAlive ? "keep-alive" : "close") + "\r\n");
		for (int i = 0; i < additionalHeaderFields.size(); i++) {
			String[] field = additionalHeaderFields.elementAt(i);
			sb.append(field[0] + ": " + field[1] + "\r\n");
		}
		sb.append("\r\n");
		out.write(sb.toString().getBytes(StandardCharsets.UTF_8));
		if (withContent) {
			content.writeTo(out);
		}
		out.flush();
	}

}
