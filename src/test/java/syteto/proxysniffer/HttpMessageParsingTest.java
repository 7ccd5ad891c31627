/*
 * Feeds raw HTTP bytes through the parse helpers of SessionRoundTripTest and checks how
 * HttpRequest and HttpResponse frame bodies. Covered are chunked and length-delimited content,
 * gzip, bodiless HEAD and 304 answers, folded header lines, multipart repair and the charset
 * parameter. Chunked messages are stored decoded and are passed on with a Content-Length instead.
 */
package syteto.proxysniffer;

import static org.junit.jupiter.api.Assertions.*;
import static syteto.proxysniffer.SessionRoundTripTest.bytes;
import static syteto.proxysniffer.SessionRoundTripTest.parseRequest;
import static syteto.proxysniffer.SessionRoundTripTest.parseResponse;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Vector;
import java.util.zip.GZIPOutputStream;

import org.junit.jupiter.api.Test;

class HttpMessageParsingTest {

	@Test
	void chunkedResponseIsStoredUnchunkedAndPassedOnWithContentLength() throws Exception {
		// The 100 Continue interim response is skipped, and the chunk extension ;ext=1 and the
		// X-Trailer trailer are dropped. NEXT, after the last chunk, is not part of the content.
		HttpResponse response = parseResponse(bytes("HTTP/1.1 100 Continue\r\n\r\nHTTP/1.1 201 Created\r\nTransfer-Encoding: chunked\r\n\r\n"
				+ "4;ext=1\r\nabcd\r\n2\r\nef\r\n0\r\nX-Trailer: 1\r\n\r\nNEXT"), null);
		assertEquals(201, response.getStatus());
		assertEquals("abcdef", new String(response.getContent()));
		assertNull(response.getHeaderField("Transfer-Encoding"));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		BufferedOutputStream bos = new BufferedOutputStream(out);
		response.transmitResponseHeader(bos);
		response.transmitResponseContent(bos);
		// Content-Length 6 is the 4 + 2 chunk bytes; the header passed on holds only the status
		// line and that field.
		assertEquals("HTTP/1.1 201 Created\r\nContent-Length: 6\r\n\r\nabcdef", out.toString("ISO-8859-1"));
	}

	@Test
	void malformedChunkOrShortBodyFails() {
		// zz is not a hex chunk size; the second response promises 10 bytes but ends after 3; the
		// third has no status line.
		assertThrows(IOException.class, () -> parseResponse(bytes("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\nzz\r\nab\r\n0\r\n\r\n"), null));
		assertThrows(IOException.class, () -> parseResponse(bytes("HTTP/1.1 200 OK\r\nContent-Length: 10\r\n\r\nabc"), null));
		assertThrows(IOException.class, () -> parseResponse(bytes("no http\r\n\r\n"), null));
	}

	@Test
	void gzipResponseIsKeptCompressedAndReadDecompressed() throws Exception {
		ByteArrayOutputStream gz = new ByteArrayOutputStream();
		GZIPOutputStream gzip = new GZIPOutputStream(gz);
		gzip.write(bytes("hello gzip"));
		gzip.close();
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		// There is no Content-Length under HTTP/1.0, so the body runs to the end of the input,
		// which is all of the gzip bytes.
		raw.write(bytes("HTTP/1.0 200 OK\r\nContent-Type: text/plain\r\nContent-Encoding: gzip\r\n\r\n"));
		raw.write(gz.toByteArray());
		HttpResponse response = parseResponse(raw.toByteArray(), null);
		// getContent keeps the compressed bytes, while getContentString inflates them.
		assertArrayEquals(gz.toByteArray(), response.getContent());
		assertEquals("hello gzip", response.getContentString());
		assertTrue(response.isAsciiContent());
	}

	@Test
	void headRequestAnd304HaveNoBody() throws Exception {
		HttpRequest head = parseRequest("HEAD http://localhost/x HTTP/1.1\r\nHost: localhost\r\n\r\n");
		// Because the request is HEAD, the 99 announced bytes are not read and the length reads
		// -1, as it does for a 304 with no length.
		assertEquals(-1, parseResponse(bytes("HTTP/1.1 200 OK\r\nContent-Length: 99\r\n\r\n"), head).getContentLength());
		assertEquals(-1, parseResponse(bytes("HTTP/1.1 304 Not Modified\r\n\r\n"), null).getContentLength());
	}

	@Test
	void continuationLinesAreJoined() throws Exception {
		// The tab-indented continuation line is joined to the one above with a single space.
		HttpResponse response = parseResponse(bytes("HTTP/1.1 200 OK\r\nX-Long: part1\r\n\tpart2\r\nContent-Length: 0\r\n\r\n"), null);
		assertEquals("part1 part2", response.getHeaderField("X-Long"));
		// The flag is static, so finally restores it; with it set, the request's folded value a,
		// plus b becomes a, b.
		HttpRequest.RFC822_LONG_HEADER_FIELDS = true;
		try {
			HttpRequest request = parseRequest("GET http://localhost/ HTTP/1.1\r\nX-Long: a,\r\n b\r\nHost: localhost\r\n\r\n");
			assertEquals("a, b", request.getHeaderField("X-Long"));
		} finally {
			HttpRequest.RFC822_LONG_HEADER_FIELDS = false;
		}
	}

	@Test
	void chunkedRequestGetsContentLength() throws Exception {
		// The one 3-byte chunk is decoded, and the header swaps Transfer-Encoding for
		// Content-Length 3.
		HttpRequest request = new HttpRequest(new ByteArrayInputStream(bytes("POST http://localhost/up HTTP/1.1\r\nTransfer-Encoding: chunked\r\n\r\n3\r\nabc\r\n0\r\n\r\n")), null, new Vector<String>());
		assertEquals("abc", request.getContentString());
		assertEquals("3", request.getHeaderField("Content-Length"));
		assertFalse(request.hasHeaderField("Transfer-Encoding"));
	}

	@Test
	void malformedMultipartRequestIsRepaired() throws Exception {
		String header = "POST http://localhost/up HTTP/1.1\r\nContent-Type: multipart/form-data; boundary=XyZ\r\nContent-Length: ";
		String wellFormed = "--XyZ\r\nContent-Disposition: form-data; name=\"a\"\r\n\r\n1\r\n--XyZ--\r\n";
		assertFalse(parseRequest(header + wellFormed.length() + "\r\n\r\n" + wellFormed).isMalformedMultipartRequest());

		// Bare LF line ends, and a last part that no boundary closes. After repair the content
		// equals wellFormed: the line ends are CRLF, part b is gone and --XyZ-- closes it.
		String lfOnly = "--XyZ\nContent-Disposition: form-data; name=\"a\"\n\n1\n--XyZ\nContent-Disposition: form-data; name=\"b\"\n\n2";
		HttpRequest request = parseRequest(header + lfOnly.length() + "\r\n\r\n" + lfOnly);
		assertTrue(request.isMalformedMultipartRequest());
		request.repairMalformedMultipartRequest();
		assertEquals(wellFormed, request.getContentString());
		assertFalse(request.isMalformedMultipartRequest());
	}

	@Test
	void charsetIsReadWithoutTheFollowingParameters() throws Exception {
		// The charset value comes out upper-cased and without the following ; format=flowed.
		assertEquals("UTF-8", parseRequest("POST http://localhost/up HTTP/1.1\r\nContent-Type: text/plain; charset=utf-8; format=flowed\r\nContent-Length: 1\r\n\r\na").getContentSubtypeCharset());
	}
}
