/*
 * Tests the embedded HTTP server in two ways. Raw requests are parsed from byte streams through
 * HttpRequest.readRequest, covering query and form parameters, multipart uploads and malformed
 * input. A real Httpd on an ephemeral port serves a weblet, class path resources, a disk directory
 * with a server-side include, and 404s. The request and content helpers are public and static so
 * that other tests can reuse them for GETs, form POSTs and cookies.
 */
package syteto.femtowebserver.httpd;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

public class HttpdTest
{
	// --- weblet and server side include used by the server test ---

	public static class EchoWeblet implements HttpdWebletInterface
	{
		/**
		 * Echoes the method, the path, parameter a and parameter n as an int, so the server test
		 * can check decoding and the -1 given for a missing or non-numeric n.
		 */
		public void execute(HttpRequest request, HttpResponse response, HttpdProperties properties) throws Exception
		{
			response.print(request.getMethod() + " " + request.getRequest() + " a=" + request.getParameter("a") + " n=" + request.getParameterAsInt("n"));
		}
	}

	public static class UpperSssi implements HttpdSssiInterface
	{
		/**
		 * Joins the include's args with "+" and uppercases them, so args "ab,cd" render as AB+CD.
		 */
		public String execute(String[] args, HttpRequest request, HttpdProperties properties)
		{
			return String.join("+", args).toUpperCase();
		}
	}

	private static HttpRequest parse(String request) throws Exception
	{
		// The address and port stand for the connection the request came in on; 7990 becomes the
		// virtual port when there is no Host header.
		return HttpRequest.readRequest(new ByteArrayInputStream(request.getBytes(StandardCharsets.UTF_8)), "127.0.0.1", 7990, false);
	}

	@Test
	void queryAndFormParameters() throws Exception
	{
		String body = "c=%C3%A4+b&n=12";
		HttpRequest r = parse("POST /x/Y?a=1&b=x%20y&b=2&flag HTTP/1.1\r\nHost: gui.local:8080\r\n"
				+ "Content-Type: application/x-www-form-urlencoded\r\nContent-Length: " + body.length() + "\r\n\r\n" + body);
		assertEquals("/x/Y", r.getRequest());
		assertEquals("a=1&b=x%20y&b=2&flag", r.getQueryString());
		// Query names come first, then form body names, each name once even though b appears
		// twice.
		assertArrayEquals(new String[] { "a", "b", "flag", "c", "n" }, r.getParameterNames());
		assertEquals("x y", r.getParameter("b"));			// first value
		// A name without "=" has the empty string as its value.
		assertEquals("", r.getParameter("flag"));
		// The form body is URL-decoded as UTF-8, with "+" read as a space.
		assertEquals("ä b", r.getParameter("c"));
		assertEquals(12, r.getParameterAsInt("n"));
		assertEquals(12L, r.getParameterAsLong("n"));
		assertEquals(-1, r.getParameterAsInt("c"));			// no number
		// Virtual host and port are split from the Host header.
		assertEquals("gui.local", r.getVirtualHost());
		assertEquals(8080, r.getVirtualPort());
		// The raw body stays available after the form parameters are parsed out of it.
		assertEquals("c=%C3%A4+b&n=12", new String(r.getContent(), StandardCharsets.UTF_8));
	}

	@Test
	void missingParameterAndMalformedRequest() throws Exception
	{
		HttpRequest r = parse("GET / HTTP/1.0\r\n\r\n");
		assertNull(r.getParameter("missing"));
		assertEquals("", r.getParameterString("missing"));
		assertEquals(-1, r.getParameterAsInt("missing"));
		assertEquals(-1L, r.getParameterAsLong("missing"));
		assertNull(r.getUploadFile("missing"));
		// With no Host header, the virtual port falls back to the port given to readRequest.
		assertEquals(7990, r.getVirtualPort());
		// An HTTP/1.0 request without a keep-alive header is not kept alive.
		assertFalse(r.isKeepAlive());
		assertNull(parse(""));								// connection closed before a request
		// A request line without method, path and version raises ProtocolException.
		assertThrows(ProtocolException.class, () -> parse("GARBAGE\r\n\r\n"));
	}

	@Test
	void multipartUpload() throws Exception
	{
		// "--line2" in the file data is not the full "--XyZ" delimiter, so it must stay part of
		// the data.
		String body = "--XyZ\r\nContent-Disposition: form-data; name=\"action\"\r\n\r\nloadFile\r\n"
				+ "--XyZ\r\nContent-Disposition: form-data; name=\"uploadFileName\"; filename=\"C:\\dir\\a.txt\"\r\n"
				+ "Content-Type: text/plain\r\n\r\nline1\r\n--line2\r\n"
				+ "--XyZ--\r\n";
		HttpRequest r = parse("POST /u HTTP/1.1\r\nContent-Type: multipart/form-data; boundary=XyZ\r\n"
				+ "Content-Length: " + body.length() + "\r\n\r\n" + body);
		assertEquals("loadFile", r.getParameter("action"));
		HttpUploadFile file = r.getUploadFile("uploadFileName");
		// The filename is kept exactly as sent, including a Windows path.
		assertEquals("C:\\dir\\a.txt", file.getUploadFilename());
		// Only the CRLF just before the next delimiter is stripped from the file data.
		assertEquals("line1\r\n--line2", new String(file.getData(), StandardCharsets.UTF_8));
		// A file field is reachable through getUploadFile, not as a parameter.
		assertNull(r.getParameter("uploadFileName"));
	}

	// --- over HTTP ---

	/**
	 * Sends a GET, or a POST of a form when body is given (used by the web admin tests too).
	 */
	public static HttpURLConnection request(String url, String cookie, String body) throws Exception
	{
		// Nothing is sent until the body is written or the response is read.
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		if (cookie != null) {
			c.setRequestProperty("Cookie", cookie);
		}
		if (body != null) {
			// setDoOutput turns the request into a POST.
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = c.getOutputStream();
			out.write(body.getBytes(StandardCharsets.UTF_8));
			out.close();
		}
		return c;
	}

	public static String content(HttpURLConnection c) throws Exception
	{
		// Above 399 the body is read from the error stream, because HttpURLConnection's
		// getInputStream throws for those codes.
		InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
		String s = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		in.close();
		return s;
	}

	private static String get(String url) throws Exception
	{
		return content(request(url, null, null));
	}

	private static int status(String url) throws Exception
	{
		return request(url, null, null).getResponseCode();
	}

	@Test
	@Timeout(20)
	void serverServesWebletsStaticFilesAndIncludes(@TempDir Path dir) throws Exception
	{
		// The include names UpperSssi by its binary name with $ and passes "ab,cd", which renders
		// as AB+CD.
		Files.write(dir.resolve("page.html"), "<P><!--#sssi class=\"syteto.femtowebserver.httpd.HttpdTest$UpperSssi\" args=\"ab,cd\" --></P>".getBytes());
		// With the restricted MIME mapping, the .dat extension is not served.
		Files.write(dir.resolve("data.dat"), "x".getBytes());
		Httpd httpd = new Httpd();
		// Port 0 takes an ephemeral port; getServerPort returns the bound one.
		httpd.setServerPort(0);
		httpd.setRestrictedMimeMapping();
		httpd.setWelcomePage("/syteto/femtowebserver/httpd/HttpdTest$EchoWeblet");
		httpd.addDiskDirectoryPath("/disk", dir.toString());
		// Silences the server log for this test and is restored in finally.
		Httpd.setLogStream(null);
		httpd.start();
		try {
			String base = "http://127.0.0.1:" + httpd.getServerPort();
			HttpURLConnection c = request(base + "/syteto/femtowebserver/httpd/HttpdTest$EchoWeblet?a=%C3%BC&n=5", null, null);
			assertEquals("text/html; charset=UTF-8", c.getContentType());
			// %C3%BC in the query is decoded as UTF-8 to ü.
			assertEquals("GET /syteto/femtowebserver/httpd/HttpdTest$EchoWeblet a=ü n=5", content(c));
			c = request(base + "/syteto/femtowebserver/httpd/HttpdTest$EchoWeblet?n=x", null, "a=b");
			// The body of the POST supplies a, and n=x is not a number, so it gives -1.
			assertEquals("POST /syteto/femtowebserver/httpd/HttpdTest$EchoWeblet a=b n=-1", content(c));
			// "/" maps to the welcome weblet, which has no a parameter.
			assertTrue(get(base + "/").startsWith("GET / a=null"));							// welcome page
			// Resources on the class path are served under their package path.
			assertTrue(get(base + "/syteto/webadmininterface/htdocs/index.html").contains("Project Navigator"));	// class path
			assertEquals("<P>AB+CD</P>", get(base + "/disk/page.html"));
			assertEquals(404, status(base + "/disk/data.dat"));								// extension not mapped
			assertEquals(404, status(base + "/disk/none.html"));
			// A class that is not a weblet, and a .class file, are both answered with 404.
			assertEquals(404, status(base + "/syteto/femtowebserver/httpd/HttpdTest"));		// no weblet
			assertEquals(404, status(base + "/syteto/femtowebserver/httpd/Httpd.class"));
		}
		finally {
			httpd.shutdown();
			Httpd.setLogStream(System.out);
		}
	}
}
