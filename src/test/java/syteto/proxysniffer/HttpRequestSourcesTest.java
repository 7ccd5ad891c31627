/*
 * Builds HttpRequest objects from two sources: an HtmlPageScannerElement, and a HAR document run
 * through ConvertHARToSession. For the element, the test checks URL, method, header fields and
 * start time. For HAR form posts, it checks the content and Content-Length, which are derived from
 * the params or, with none, from the text.
 */
package syteto.proxysniffer;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.util.Vector;

import org.junit.jupiter.api.Test;

import syteto.pagescanner.HtmlPageScannerElement;

/**
 * Requests built from a page scanner element and from a HAR entry's urlencoded form params.
 */
class HttpRequestSourcesTest {

	@Test
	void pageScannerElementBecomesGetRequest() throws Exception {
		// Scheme, host, port and path give the lower-case https URL, and the three header lines
		// yield a header of size 2. The 5000 comes back as the start date's getTime.
		HtmlPageScannerElement element = new HtmlPageScannerElement("HTTPS", "shop.local", 8443, "/list?p=2",
				new String[] { "GET /list?p=2 HTTP/1.1", "Host: shop.local:8443", "Accept: */*" }, 5000, 12, -1, 60);
		HttpRequest request = new HttpRequest(element);
		assertEquals("https://shop.local:8443/list?p=2", request.getUrl());
		assertEquals("GET", request.getHttpMethod());
		assertEquals("*/*", request.getHeaderField("Accept"));
		assertEquals(2, request.getHeader().size());
		assertEquals(5000, request.getRequestStartDate().getTime());
	}

	/** the request of a HAR file with one form POST of these params and this text */
	static HttpRequest harFormPost(String params, String text) throws Exception {
		// params is inserted into the JSON array as is, and text into a JSON string, so both must
		// already be valid JSON. The entry's request is taken from the last converted record.
		String har = "{\"log\":{\"version\":\"1.2\",\"creator\":{\"name\":\"t\",\"version\":\"1\"},\"pages\":[],\"entries\":[{"
				+ "\"startedDateTime\":\"2024-01-01T10:00:00.000+00:00\",\"time\":1,"
				+ "\"request\":{\"method\":\"POST\",\"url\":\"http://localhost:8080/login\",\"httpVersion\":\"HTTP/1.1\",\"cookies\":[],"
				+ "\"headers\":[{\"name\":\"Host\",\"value\":\"localhost:8080\"}],\"queryString\":[],"
				+ "\"postData\":{\"mimeType\":\"application/x-www-form-urlencoded\",\"params\":[" + params + "],\"text\":\"" + text + "\"},\"headersSize\":-1,\"bodySize\":-1},"
				+ "\"response\":{\"status\":200,\"statusText\":\"OK\",\"httpVersion\":\"HTTP/1.1\",\"cookies\":[],\"headers\":[],"
				+ "\"content\":{\"size\":0,\"mimeType\":\"text/html\",\"text\":\"\"},\"redirectURL\":\"\",\"headersSize\":-1,\"bodySize\":-1},"
				+ "\"cache\":{},\"timings\":{\"send\":0,\"wait\":1,\"receive\":0}}]}}";
		Vector<ProxyDataRecord> records = new ConvertHARToSession(ConvertHARToSession.fromHarFileData(har.getBytes(StandardCharsets.UTF_8))).convert();
		return records.lastElement().getHttpRequest();
	}

	@Test
	void harFormParamsAreEncodedUnlessAlreadyEncodedAndWithoutParamsTheTextIsSent() throws Exception {
		HttpRequest request = harFormPost("{\"name\":\"user\",\"value\":\"a b/c\"},{\"name\":\"pw\",\"value\":\"x%2By\"}", "");
		// a b/c is encoded to a+b%2Fc, while x%2By, already encoded, stays as it is; the length is
		// 5 + 7 + 1 + 3 + 5 = 21 bytes.
		assertEquals("user=a+b%2Fc&pw=x%2By", request.getContentString());
		assertEquals("21", request.getHeaderField("Content-Length"));
		// With no params the text is sent unchanged, %20 included: 5 + 5 + 1 + 4 = 15 bytes.
		request = harFormPost("", "user=a%20b&pw=1");
		assertEquals("user=a%20b&pw=1", request.getContentString());
		assertEquals("15", request.getHeaderField("Content-Length"));
	}
}
