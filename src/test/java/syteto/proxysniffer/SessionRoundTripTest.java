/*
 * Builds one session in the constructor, which JUnit runs anew for each test. The session has four
 * records: two page breaks, a POST with a chunked HTML answer and a GET of a small PNG. It also
 * has a var source on the login record, a var with a protobuf extractor and a transaction from
 * login to image. One test writes and reads it with ProxyDataDump, comparing each record's
 * serialised bytes; the other converts to HAR and back and compares the fields HAR carries.
 */
package syteto.proxysniffer;

import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

import org.junit.jupiter.api.Test;

import com.google.protobuf.Descriptors.FieldDescriptor.JavaType;

/**
 * A session built from parsed request and response bytes, with page breaks, a var with an
 * extractor and an assigner and a transaction, written and read back as .prxdat and as HAR.
 */
class SessionRoundTripTest {

	static HttpRequest parseRequest(String raw) throws Exception {
		// The raw text is turned into bytes with ISO-8859-1, one byte per char.
		HttpRequest request = new HttpRequest(new ByteArrayInputStream(raw.getBytes(StandardCharsets.ISO_8859_1)), null, new Vector<String>());
		/* as the recorder does: sending the request leaves header fields only */
		request.transmitRequest(new BufferedOutputStream(new ByteArrayOutputStream()), false);
		return request;
	}

	static HttpResponse parseResponse(byte[] raw, HttpRequest request) throws Exception {
		HttpResponse response = new HttpResponse();
		response.readResponse(new BufferedInputStream(new ByteArrayInputStream(raw)), request, new Vector(), 1, null);
		return response;
	}

	static byte[] bytes(String s) {
		return s.getBytes(StandardCharsets.ISO_8859_1);
	}

	/**
	 * JUnit makes a new instance for each test method, so these fields start fresh each time.
	 */
	Vector<ProxyDataRecord> records = new Vector<ProxyDataRecord>();
	ProxySnifferVarSourceHandler sources = new ProxySnifferVarSourceHandler();
	ProxySnifferVarHandler vars = new ProxySnifferVarHandler();
	ProxySnifferTransactionHandler transactions = new ProxySnifferTransactionHandler();
	ProxyDataRecord login;
	ProxyDataRecord image;

	SessionRoundTripTest() throws Exception {
		records.addElement(new ProxyDataRecord(1, new HttpPageBreak("Start Page", 0, null, 0)));
		// Content-Length 12 equals the 12 bytes of user=a&pw=b1.
		HttpRequest post = parseRequest("POST http://localhost:8080/app/login?lang=en HTTP/1.1\r\nHost: localhost:8080\r\n"
				+ "Content-Type: application/x-www-form-urlencoded\r\nContent-Length: 12\r\n\r\nuser=a&pw=b1");
		login = new ProxyDataRecord(1, post);
		// Chunk sizes are hex: 1a is 26 bytes for "<html><title>Hi</title>\nto", and 11 is 17 for
		// "ken=4711;\n</html>". A 0 chunk then ends the body, and joined they give the token=4711
		// line checked later.
		login.setHttpResponse(parseResponse(bytes("HTTP/1.1 200 OK\r\nContent-Type: text/html; charset=UTF-8\r\nTransfer-Encoding: chunked\r\n\r\n"
				+ "1a\r\n<html><title>Hi</title>\nto\r\n11\r\nken=4711;\n</html>\r\n0\r\n\r\n"), post));
		records.addElement(login);
		// A page break with a 3000 ms delay and randomization 10, the values the HAR test looks
		// for.
		records.addElement(new ProxyDataRecord(1, new HttpPageBreak("Page 2", 3000, null, 10)));
		HttpRequest get = parseRequest("GET http://localhost:8080/app/img.png?t=x HTTP/1.1\r\nHost: localhost:8080\r\n\r\n");
		// Eight bytes match Content-Length 8, and the 0 and 0xff bytes show that binary content
		// survives.
		byte[] png = { (byte) 0x89, 'P', 'N', 'G', 0, 1, 2, (byte) 0xff };
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		raw.write(bytes("HTTP/1.1 200 OK\r\nContent-Type: image/png\r\nContent-Length: 8\r\n\r\n"));
		raw.write(png);
		image = new ProxyDataRecord(1, get);
		image.setHttpResponse(parseResponse(raw.toByteArray(), get));
		records.addElement(image);

		// The var source points at the login record by id and is found later by its unique key.
		ProxySnifferVarSourceRecordedUrl source = (ProxySnifferVarSourceRecordedUrl) sources.addVarSource(new ProxySnifferVarSourceRecordedUrl(login.getId()));
		ProxySnifferVar token = vars.addVar(new ProxySnifferVar(2, "token"));
		// The extractor refers to its source by key, not by object, so after reading, the source
		// is resolved through the read source handler.
		token.addVarExtractor(new ProxySnifferVarExtractorProtobuf("token", source.getUniqueKey(), "login.desc", "Login", "token", JavaType.INT, "4711"));
		// A transaction from the login record to the image record, given by their ids.
		transactions.addTransaction("login and image", login.getId(), image.getId());
	}

	/**
	 * Serialises one record, so a written record can be compared with the read one byte for byte.
	 */
	static byte[] streamOf(ProxyDataRecord dataRecord) throws Exception {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		dataRecord.writeObject(new DataOutputStream(baos));
		return baos.toByteArray();
	}

	@Test
	void sessionSurvivesPrxdatWriteAndRead() throws Exception {
		ByteArrayOutputStream file = new ByteArrayOutputStream();
		// The dump bundles records, sources, vars, resources, a session filter with host
		// !cdn.local, the transactions, 4 parallel threads per user and three strings.
		new ProxyDataDump(records, sources, vars, new syteto.utils.LoadtestExternalResources(), new ProxyDataDumpSessionFilter(true, false, false, false, "!cdn.local"),
				transactions, 4, "Shop", "tester", "login flow").writeObject(new DataOutputStream(file));
		// A new dump named by file name only, filled by reading the written bytes.
		ProxyDataDump dump = new ProxyDataDump("shop.prxdat");
		dump.readObject(new DataInputStream(new ByteArrayInputStream(file.toByteArray())));

		assertEquals("login flow", dump.getComment());
		assertEquals(4, dump.getMaxParallelThreadsPerUser());
		assertEquals("!cdn.local", dump.getSessionFilter().getFilterHost());
		assertEquals(records.size(), dump.getProxyData().size());
		for (int i = 0; i < records.size(); i++) {
			// Each record must serialise to the same bytes after the round trip as before.
			assertArrayEquals(streamOf(records.elementAt(i)), streamOf((ProxyDataRecord) dump.getProxyData().elementAt(i)));
		}
		ProxyDataRecord readLogin = (ProxyDataRecord) dump.getProxyData().elementAt(1);
		assertEquals("user=a&pw=b1", readLogin.getHttpRequest().getContentString());
		// The chunked body comes back joined, without chunk sizes.
		assertEquals("<html><title>Hi</title>\ntoken=4711;\n</html>", readLogin.getHttpResponse().getContentString());
		assertEquals("Hi", readLogin.getHttpResponse().getHtmlTitle());

		ProxySnifferVar token = dump.getVarHandler().getVar("token");
		ProxySnifferVarExtractorProtobuf extractor = (ProxySnifferVarExtractorProtobuf) token.getVarExtractors()[0];
		assertEquals(JavaType.INT, extractor.getJavaType());
		// The extractor's source, resolved through the read handler, still names the login
		// record's id.
		assertEquals(login.getId(), ((ProxySnifferVarSourceRecordedUrl) extractor.getVarSource(dump.getVarSourceHandler())).getDataRecordId());
		assertEquals("login and image", dump.getTransactionHandler().getStartTransactions(login.getId())[0].getTransactionName());
	}

	@Test
	void sessionSurvivesHarExportAndImport() throws Exception {
		// Exports to HAR data and imports it again, without a file in between.
		byte[] har = ConvertSessionToHAR.toHarFileData(new ConvertSessionToHAR(records, null).convert());
		Vector<ProxyDataRecord> imported = new ConvertHARToSession(ConvertHARToSession.fromHarFileData(har)).convert();

		assertEquals(records.size(), imported.size());
		// Index 2 is the Page 2 break, and its comment, delay and randomization come back from
		// HAR.
		assertEquals("Page 2", imported.elementAt(2).getHttpPageBreak().getComment());
		assertEquals(3000, imported.elementAt(2).getHttpPageBreak().getDelayMillis());
		assertEquals(10, imported.elementAt(2).getHttpPageBreak().getRandomization());
		// Indexes 1 and 3 are the login POST and the image GET.
		for (int i : new int[] { 1, 3 }) {
			HttpRequest request = records.elementAt(i).getHttpRequest();
			HttpRequest request2 = imported.elementAt(i).getHttpRequest();
			assertEquals(request.getUrl(), request2.getUrl());
			assertEquals(request.getHttpMethod(), request2.getHttpMethod());
			assertEquals(request.getHeaderField("Host"), request2.getHeaderField("Host"));
			assertEquals(request.getContentString(), request2.getContentString());
			HttpResponse response = records.elementAt(i).getHttpResponse();
			HttpResponse response2 = imported.elementAt(i).getHttpResponse();
			assertEquals(response.getStatus(), response2.getStatus());
			assertEquals(response.getContentType(), response2.getContentType());
			// Content is compared after decompression on both sides.
			assertArrayEquals(response.getDecompressedContent(), response2.getDecompressedContent());
		}
	}
}
