/*
 * Builds a HarLog from the shared vector of recorded data records, and toHarFileData turns any
 * HarLog into JSON bytes with the HAR library's writer. convert walks the vector once while
 * holding its monitor. Each page break opens a new page id, and every following HTTP record is
 * tied to it; HTTP records before the first page break get a null page reference. convertHttpData
 * maps one request/response pair to a HAR entry, using getQueryString, urlDecode and decodeText
 * for the parameter and body text.
 */
package syteto.proxysniffer;

import syteto.utils.Base64Encoder;
import syteto.webadmininterface.HttpFilter;

import edu.umass.cs.benchlab.har.HarCache;
import edu.umass.cs.benchlab.har.HarContent;
import edu.umass.cs.benchlab.har.HarCookies;
import edu.umass.cs.benchlab.har.HarCreator;
import edu.umass.cs.benchlab.har.HarEntries;
import edu.umass.cs.benchlab.har.HarEntry;
import edu.umass.cs.benchlab.har.HarEntryTimings;
import edu.umass.cs.benchlab.har.HarHeader;
import edu.umass.cs.benchlab.har.HarHeaders;
import edu.umass.cs.benchlab.har.HarLog;
import edu.umass.cs.benchlab.har.HarPage;
import edu.umass.cs.benchlab.har.HarPageTimings;
import edu.umass.cs.benchlab.har.HarPages;
import edu.umass.cs.benchlab.har.HarPostData;
import edu.umass.cs.benchlab.har.HarPostDataParam;
import edu.umass.cs.benchlab.har.HarPostDataParams;
import edu.umass.cs.benchlab.har.HarQueryParam;
import edu.umass.cs.benchlab.har.HarQueryString;
import edu.umass.cs.benchlab.har.HarRequest;
import edu.umass.cs.benchlab.har.HarResponse;
import edu.umass.cs.benchlab.har.tools.HarFileWriter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.logging.log4j.Level;

/**
 * Exports a recorded session as HAR log: each page break becomes a HAR page (title = page
 * comment; think time, randomization and think time var in the custom fields "_thinkTime",
 * "_randomization" and "_thinkTimeVar"), each recorded URL an entry of its page. Text content is
 * exported as text, binary content Base64 encoded (request: postData comment "base64", response:
 * content encoding "base64"). Response content is exported decompressed. With a session filter,
 * the URLs it filters out are left out.
 */
public class ConvertSessionToHAR {

	/**
	 * Kept by reference; convert synchronizes on this same object, so code that also locks it
	 * can't change it while the export runs.
	 */
	private Vector<ProxyDataRecord> recordVector;
	/**
	 * May be null, and then no URL is left out.
	 */
	private ProxyDataDumpSessionFilter sessionFilter;

	public ConvertSessionToHAR(Vector<ProxyDataRecord> recordVector, ProxyDataDumpSessionFilter sessionFilter) {
		this.recordVector = recordVector;
		this.sessionFilter = sessionFilter;
	}

	/* the HAR file data (JSON) of a HAR log */
	public static byte[] toHarFileData(HarLog harLog) {
		// An IOException is logged and rethrown wrapped in a RuntimeException, so callers have no
		// checked exception to handle.
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			new HarFileWriter().writeHarFile(harLog, baos);
			return baos.toByteArray();
		} catch (IOException e) {
			Stdout.log(Level.ERROR, "failed to write HAR data", e);
			throw new RuntimeException("failed to write HAR data: " + e, e);
		}
	}

	public HarLog convert() {
		HarLog harLog = new HarLog(new HarCreator("prxsniff", ProxyDataRecord.VERSION));
		HarPages pages = new HarPages();
		HarEntries entries = new HarEntries();
		HttpFilter httpFilter = null;
		if (sessionFilter != null) {
			// The fourth filter flag is always passed as false; the other flags and the host come
			// from the session filter.
			httpFilter = new HttpFilter(sessionFilter.hasFilterBinary(), sessionFilter.hasFilterCache(), sessionFilter.hasFilterError(), false, sessionFilter.hasFilterNoHtmlText(), sessionFilter.getFilterHost());
		}
		// Stays null until the first page break, so entries recorded before any page break carry
		// no page reference.
		String pageRef = null;
		synchronized (recordVector) {
			for (int i = 0; i < recordVector.size(); i++) {
				ProxyDataRecord dataRecord = recordVector.elementAt(i);
				if (dataRecord.isDataTypePageBreak()) {
					// Page ids count from one in record order: the third page break becomes
					// page_3, since two pages are already in the list.
					pageRef = "page_" + (pages.getPages().size() + 1);
					pages.addPage(convertPageBreak(pageRef, dataRecord));
				}
				// Only HTTP records with a request become entries; a filtered record is skipped,
				// and the current page stays open for the records after it.
				if (dataRecord.isDataTypeHttpData() && dataRecord.hasHttpRequest()) {
					if (httpFilter != null && httpFilter.isFiltered(dataRecord)) {
						continue;
					}
					entries.addEntry(convertHttpData(pageRef, dataRecord));
				}
			}
		}
		harLog.setPages(pages);
		harLog.setEntries(entries);
		return harLog;
	}

	private HarPage convertPageBreak(String pageRef, ProxyDataRecord dataRecord) {
		HttpPageBreak httpPageBreak = dataRecord.getHttpPageBreak();
		// new Date reads the record id as milliseconds since the epoch and uses it as the page
		// start time.
		HarPage page = new HarPage(pageRef, new Date(dataRecord.getId()), httpPageBreak.getCommentOrBlank(), new HarPageTimings());
		// Think time goes out as decimal milliseconds, which ConvertHARToSession parses back with
		// Long.parseLong.
		page.getCustomFields().addCustomField("_thinkTime", "" + httpPageBreak.getDelayMillis());
		page.getCustomFields().addCustomField("_randomization", "" + httpPageBreak.getRandomization());
		// Only added when set, so the import reads null for the variable name otherwise.
		if (httpPageBreak.getDelaySecondsVarName() != null) {
			page.getCustomFields().addCustomField("_thinkTimeVar", httpPageBreak.getDelaySecondsVarName());
		}
		return page;
	}

	private HarEntry convertHttpData(String pageRef, ProxyDataRecord dataRecord) {
		HttpRequest request = dataRecord.getHttpRequest();
		HttpResponse response = dataRecord.getHttpResponse();

		HarHeaders requestHeaders = new HarHeaders();
		Vector<String> header = request.getHeader();
		for (int i = 0; i < header.size(); i++) {
			String line = header.elementAt(i);
			int pos = line.indexOf(":");
			// Skips lines without a colon, lines whose colon is the first character, and the
			// request line, which starts with the method and a space and may hold a colon, as in
			// "GET /a:b HTTP/1.1"; name and value are trimmed.
			if (pos > 0 && !line.startsWith(request.getHttpMethod() + " ")) {
				requestHeaders.addHeader(new HarHeader(line.substring(0, pos).trim(), line.substring(pos + 1).trim()));
			}
		}
		HarPostData postData = null;
		// A null body gives no postData at all, while an empty body still gets postData with empty
		// text.
		if (request.getContent() != null) {
			String mimeType = request.getHeaderField("Content-Type");
			if (mimeType == null) {
				mimeType = "";
			}
			HarPostDataParams params = new HarPostDataParams();
			// Empty or ASCII-flagged bodies go out as decoded text; any other body is Base64 text
			// with the comment "base64", and its params list stays empty.
			if (request.getContent().length == 0 || request.isAsciiContent()) {
				String text = decodeText(request.getContent(), request.getContentSubtypeCharset());
				if ("application/x-www-form-urlencoded".equalsIgnoreCase(request.getContentType())) {
					/* the params as sent (URL-encoded), which the import joins again */
					StringTokenizer st = new StringTokenizer(text, "&");
					while (st.hasMoreTokens()) {
						String param = st.nextToken();
						// A param without '=' gets an empty value, so "a=1&b" gives a=1 and b="";
						// unlike the query string, values keep their URL encoding here.
						int eq = param.indexOf("=");
						params.addPostDataParam(new HarPostDataParam((eq == -1) ? param : param.substring(0, eq), (eq == -1) ? "" : param.substring(eq + 1)));
					}
				}
				postData = new HarPostData(mimeType, params, text, null);
			} else {
				postData = new HarPostData(mimeType, params, Base64Encoder.encode(request.getContent()), "base64");
			}
		}
		// A missing version becomes HTTP/1.1, and a bare one such as "1.0" becomes "HTTP/1.0"; the
		// prefix check ignores case.
		String httpVersion = request.getHttpProtocolVersion();
		if (httpVersion == null) {
			httpVersion = "HTTP/1.1";
		} else if (!httpVersion.toUpperCase().startsWith("HTTP/")) {
			httpVersion = "HTTP/" + httpVersion;
		}
		// Header size is passed as -1 (unknown), and body size is the request's content length.
		HarRequest harRequest = new HarRequest(request.getHttpMethod(), request.getUrl(), httpVersion, new HarCookies(), requestHeaders, getQueryString(request.getUri()), postData, -1, request.getContentLength(), null);

		HarResponse harResponse;
		// Both stay -1 when no response exists; the timings below clamp them to 0.
		long wait = -1;
		long receive = -1;
		if (response != null) {
			HarHeaders responseHeaders = new HarHeaders();
			for (int i = 0; i < response.getHeader().size(); i++) {
				String line = response.getHeader().elementAt(i);
				int pos = line.indexOf(":");
				if (pos > 0) {
					responseHeaders.addHeader(new HarHeader(line.substring(0, pos).trim(), line.substring(pos + 1).trim()));
				}
			}
			String mimeType = response.getHeaderField("Content-Type");
			if (mimeType == null) {
				mimeType = "";
			}
			// The body is taken decompressed, so the compression field is decompressed length
			// minus transferred length: 5000 bytes received as 1200 give 3800.
			byte[] content = response.getDecompressedContent();
			HarContent harContent;
			if (content == null) {
				// A null body gives size 0 and no text, whereas an empty body gives text "".
				harContent = new HarContent(0, 0, mimeType, null, null, null);
			} else if (content.length == 0 || response.isAsciiContent()) {
				harContent = new HarContent(content.length, content.length - response.getContentLength(), mimeType, decodeText(content, response.getContentSubtypeCharset()), null, null);
			} else {
				harContent = new HarContent(content.length, content.length - response.getContentLength(), mimeType, Base64Encoder.encode(content), "base64", null);
			}
			String location = response.getHeaderField("Location");
			// A missing Location header gives an empty redirect URL.
			harResponse = new HarResponse(response.getStatus(), response.getStatusText(), response.getHttpProtocolVersion(), new HarCookies(), responseHeaders, harContent, (location == null) ? "" : location, -1, response.getContentLength(), null);
			wait = response.getResponseHeaderReceiveTime();
			receive = response.getResponseContentReceiveTime();
		} else {
			/* no response received */
			harResponse = new HarResponse(0, "", httpVersion, new HarCookies(), new HarHeaders(), new HarContent(0, 0, "", null, null, null), "", -1, -1, dataRecord.getFailureExceptionText());
		}

		long connect = request.getSocketOpenTime();
		// Blocked is always -1. DNS, connect and SSL keep their recorded values as they are, while
		// send, wait and receive are clamped to at least 0.
		HarEntryTimings timings = new HarEntryTimings(-1, request.getDnsResolveTime(), connect, Math.max(request.getRequestTransmitTime(), 0), Math.max(wait, 0), Math.max(receive, 0), request.getSSLHandshakeTime(), null);
		// Total time counts DNS and connect only when they are positive, and SSL is not added on
		// its own: dns -1, connect 20, send 1, wait 80, receive 15 give 116.
		long time = Math.max(timings.getSend(), 0) + timings.getWait() + timings.getReceive() + Math.max(request.getDnsResolveTime(), 0) + Math.max(connect, 0);
		// Without a request start date, the record id serves as the start time.
		Date started = request.getRequestStartDate();
		if (started == null) {
			started = new Date(dataRecord.getId());
		}
		// The local TCP port, as text, identifies the connection; a port of 0 or less gives no
		// connection id.
		String connection = (request.getLocalTCPPort() > 0) ? "" + request.getLocalTCPPort() : null;
		return new HarEntry(pageRef, started, time, harRequest, harResponse, new HarCache(), timings, request.getRemoteTCPAddress(), connection, null);
	}

	/* the URL parameters, URL-decoded as UTF-8 */
	private HarQueryString getQueryString(String uri) {
		HarQueryString queryString = new HarQueryString();
		// A null URI or one without '?' gives an empty query string.
		int pos = (uri == null) ? -1 : uri.indexOf("?");
		if (pos != -1) {
			StringTokenizer st = new StringTokenizer(uri.substring(pos + 1), "&");
			while (st.hasMoreTokens()) {
				String param = st.nextToken();
				int eq = param.indexOf("=");
				String name = (eq == -1) ? param : param.substring(0, eq);
				String value = (eq == -1) ? "" : param.substring(eq + 1);
				// Names and values are decoded here, unlike post params: "q=a%20b&x" gives q="a b"
				// and x="".
				queryString.addQueryParam(new HarQueryParam(urlDecode(name), urlDecode(value), null));
			}
		}
		return queryString;
	}

	/**
	 * URLDecoder also turns '+' into a space; malformed input such as a lone '%' makes it throw,
	 * and the text is then returned undecoded.
	 */
	private static String urlDecode(String text) {
		try {
			return URLDecoder.decode(text, "UTF-8");
		} catch (Exception e) {
			return text;
		}
	}

	/* text in the given charset, UTF-8 if none or unknown */
	private static String decodeText(byte[] data, String charsetName) {
		// An unsupported charset name falls through to UTF-8, and the last fallback uses the
		// platform default charset.
		if (charsetName != null) {
			try {
				return new String(data, charsetName);
			} catch (UnsupportedEncodingException e) {
			}
		}
		try {
			return new String(data, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return new String(data);
		}
	}
}
