package syteto.pagescanner;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Vector;

import syteto.proxysniffer.HttpRequest;
import syteto.proxysniffer.HttpResponse;
import syteto.proxysniffer.ObjectTransfer;
import syteto.proxysniffer.ProxyDataRecord;
import syteto.utils.HttpTestURL;
import syteto.utils.ParseUrl;
import syteto.webadmininterface.DisplayListCacheItem;
import syteto.webadmininterface.DisplayListCacheSearchResultItem;

/**
 * One URL the page scanner has requested: where it was fetched from, the request header it sent
 * (element 0 is the request line), the timing of the request, the response (status, header, text
 * content) and, for a scanned web page, its title and the hyperlinks the scanner followed.
 * HttpRequest(HtmlPageScannerElement) turns it into a recorded request.
 * <p>
 * Element types: -1 = embedded in a web page (image, script, style sheet), 1 = web page of the
 * scanned web server (scanned for links; a failed page if its call got no HTTP status), 2 = URL
 * on another web server (called, not scanned), 3 = other hyperlinked content or a redirection.
 */
public class HtmlPageScannerElement {

	private long elementId = -1;
	private int elementType = -1;
	private String absoluteUrl;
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
	private long totalTime = 0;

	private int httpStatus = HttpTestURL.STATUS_NOT_EXECUTED;
	private String contentType = null;
	private int contentSize = 0;
	private String[] responseHeader = new String[0];
	private byte[] content = null;		// text content only
	private String htmlTitle = null;
	private boolean referencedInWebPage = false;
	private Vector<HtmlPageScannerHyperlinkElement> hyperlinks = new Vector<HtmlPageScannerHyperlinkElement>();

	public HtmlPageScannerElement(String absoluteUrl) {
		this.absoluteUrl = absoluteUrl;
	}

	public HtmlPageScannerElement(String protocol, String host, int port, String file, String[] requestHeader, long requestStartTime, long socketOpenTime, long requestTransmitTime, long requestTransmitSize) {
		this(protocol.toLowerCase() + "://" + ParseUrl.reconstructHostHeaderField(protocol.toLowerCase(), host, port) + file);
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

	// --- calls the URL (GET) and keeps request, timing and response
	void execute(int timeout) throws IOException {
		URL url = new URL(absoluteUrl);
		protocol = url.getProtocol();
		host = url.getHost();
		port = (url.getPort() == -1) ? url.getDefaultPort() : url.getPort();
		file = (url.getFile().length() == 0) ? "/" : url.getFile();
		String header = "GET " + file + " HTTP/1.1\r\nHost: " + ParseUrl.reconstructHostHeaderField(protocol, host, port) + "\r\nUser-Agent: Mozilla/5.0 (PageScanner)\r\nAccept: */*\r\n\r\n";
		requestStartTime = System.currentTimeMillis();
		HttpTestURL call = new HttpTestURL(protocol, host, port, header, null, timeout, null, null, null);
		httpStatus = call.execute();
		requestHeader = new String(call.getRequestHeader(), StandardCharsets.ISO_8859_1).split("\r\n");
		requestTransmitSize = call.getRequestHeader().length;
		socketOpenTime = call.getNetworkEstablishTime();
		requestTransmitTime = call.getRequestTransmitTime();
		totalTime = call.getTotalTime();
		responseHeader = call.getHeader().toArray(new String[0]);
		contentType = call.getContentType();
		byte[] data = call.getDecompressedContent();
		contentSize = (data == null) ? 0 : data.length;
		if (data != null && call.isAsciiContent()) content = data;
	}

	void setElementId(long elementId) {
		this.elementId = elementId;
	}

	void setElementType(int elementType) {
		this.elementType = elementType;
	}

	void setHtmlTitle(String htmlTitle) {
		this.htmlTitle = htmlTitle;
	}

	void setReferencedInWebPage() {
		referencedInWebPage = true;
	}

	void addHyperlink(HtmlPageScannerHyperlinkElement hyperlink) {
		hyperlinks.addElement(hyperlink);
	}

	public long getElementId() {
		return elementId;
	}

	public int getElementType() {
		return elementType;
	}

	public String getAbsoluteUrl() {
		return absoluteUrl;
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

	/* milliseconds */
	public long getTotalTime() {
		return totalTime;
	}

	/* the HTTP status code, or a negative HttpTestURL status if the call failed */
	public int getHttpStatus() {
		return httpStatus;
	}

	/* upper case, without parameters; null if the response has none */
	public String getContentType() {
		return contentType;
	}

	public int getContentSize() {
		return contentSize;
	}

	/* element 0 is the status line */
	public String[] getResponseHeader() {
		return responseHeader;
	}

	/* the text content, null for other content */
	public byte[] getContent() {
		return content;
	}

	public String getHtmlTitle() {
		return htmlTitle;
	}

	public boolean isReferencedInWebPage() {
		return referencedInWebPage;
	}

	public HtmlPageScannerHyperlinkElement[] getConsideredHyperlinkElements() {
		return hyperlinks.toArray(new HtmlPageScannerHyperlinkElement[0]);
	}

	/**
	 * The places of the text in request and response, found as in a recorded URL
	 * (DisplayListCacheItem.searchText); the response content is searched only for text content.
	 */
	public DisplayListCacheSearchResultItem[] searchText(String text, boolean ignoreCase, boolean includeUrlEncoded, boolean requestHeader, boolean requestContent, boolean responseHeader, boolean responseContent, boolean notInReferer, boolean notInCookie) {
		try {
			ProxyDataRecord record = new ProxyDataRecord(0, new HttpRequest(this));
			record.setHttpResponse(new HttpResponse(new Vector<String>(Arrays.asList(this.responseHeader)), content, 0, 0, 0, requestStartTime + totalTime));
			return new DisplayListCacheItem(null, record, 0, 0).searchText(text, ignoreCase, includeUrlEncoded, requestHeader, requestContent, responseHeader, responseContent, notInReferer, notInCookie);
		}
		catch (IOException e) {
			return new DisplayListCacheSearchResultItem[0];
		}
	}

	public void writeObject(DataOutputStream out) throws IOException {
		out.writeLong(elementId);
		out.writeInt(elementType);
		ObjectTransfer.writeObjectString(out, absoluteUrl);
		ObjectTransfer.writeObjectString(out, protocol);
		ObjectTransfer.writeObjectString(out, host);
		out.writeInt(port);
		ObjectTransfer.writeObjectString(out, file);
		ObjectTransfer.writeObjectStringArray(out, requestHeader);
		out.writeLong(requestStartTime);
		out.writeLong(socketOpenTime);
		out.writeLong(requestTransmitTime);
		out.writeLong(requestTransmitSize);
		out.writeLong(totalTime);
		out.writeInt(httpStatus);
		ObjectTransfer.writeObjectString(out, contentType);
		out.writeInt(contentSize);
		ObjectTransfer.writeObjectStringArray(out, responseHeader);
		ObjectTransfer.writeObjectByteArray(out, content);
		ObjectTransfer.writeObjectString(out, htmlTitle);
		out.writeBoolean(referencedInWebPage);
		out.writeInt(hyperlinks.size());
		for (HtmlPageScannerHyperlinkElement hyperlink : hyperlinks)
			hyperlink.writeObject(out);
	}

	public static HtmlPageScannerElement readObject(DataInputStream in) throws IOException {
		long elementId = in.readLong();
		int elementType = in.readInt();
		HtmlPageScannerElement e = new HtmlPageScannerElement(ObjectTransfer.readObjectString(in));
		e.elementId = elementId;
		e.elementType = elementType;
		e.protocol = ObjectTransfer.readObjectString(in);
		e.host = ObjectTransfer.readObjectString(in);
		e.port = in.readInt();
		e.file = ObjectTransfer.readObjectString(in);
		e.requestHeader = ObjectTransfer.readObjectStringArray(in);
		e.requestStartTime = in.readLong();
		e.socketOpenTime = in.readLong();
		e.requestTransmitTime = in.readLong();
		e.requestTransmitSize = in.readLong();
		e.totalTime = in.readLong();
		e.httpStatus = in.readInt();
		e.contentType = ObjectTransfer.readObjectString(in);
		e.contentSize = in.readInt();
		e.responseHeader = ObjectTransfer.readObjectStringArray(in);
		e.content = ObjectTransfer.readObjectByteArray(in);
		e.htmlTitle = ObjectTransfer.readObjectString(in);
		e.referencedInWebPage = in.readBoolean();
		for (int i = in.readInt(); i > 0; i--)
			e.hyperlinks.addElement(HtmlPageScannerHyperlinkElement.readObject(in));
		return e;
	}
}
