/*
 * Generates load test programs from small recorded sessions and checks the generated source. For
 * two sessions it also compiles the program and runs it against a local HTTP server. Sessions are
 * built with helpers inherited from SamplePrograms (page, url, host, vars, sources, write,
 * generate, run). Records the recorder's GUI would send, a var with extractor and assigner and an
 * inner loop, are made by writing their fields with write() and reading them back through
 * readObject, so the field order must match what those classes read. Each run goes through
 * runOneUser, which starts its own exec agent process so the program can get its licence.
 */
package syteto.generator;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import syteto.jobcontroller.ExecAgentsForTests;
import syteto.proxysniffer.ObjectTransfer;
import syteto.proxysniffer.PageBreakActionInnerLoop;
import syteto.proxysniffer.ProxyDataRecord;
import syteto.proxysniffer.ProxySnifferVar;
import syteto.proxysniffer.ProxySnifferVarSourceRecordedUrl;
import syteto.utils.Lib;

/**
 * The generator of load test programs, run on small recorded sessions, and its rules.
 */
class CreateLoadtestProgramTest extends SamplePrograms {

	/* a var as the recorder's GUI sends it: with one extractor and one assigner record of the given types */
	void addVar(String name, int extractorType, Object[] extractor, int assignerType, Object[] assigner) throws Exception {
		// Serialises an empty var and drops its last 8 bytes, the two zero counts, so counts of 1
		// with one extractor and one assigner can follow.
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		new ProxySnifferVar(2, name).writeObject(new DataOutputStream(bout));
		byte[] head = bout.toByteArray();
		bout = new ByteArrayOutputStream();
		bout.write(head, 0, head.length - 8); // without the two empty counts
		DataOutputStream dos = new DataOutputStream(bout);
		dos.writeInt(1);
		dos.writeInt(extractorType);
		write(dos, extractor);
		dos.writeInt(1);
		dos.writeInt(assignerType);
		write(dos, assigner);
		ProxySnifferVar var = new ProxySnifferVar();
		// Reading the bytes back builds the var exactly as it would arrive from the GUI.
		var.readObject(new DataInputStream(new ByteArrayInputStream(bout.toByteArray())));
		vars.addVar(var);
	}

	/**
	 * Integer, Long and Boolean are written in DataOutputStream binary form. Anything else, null
	 * included, is written as a String through ObjectTransfer.
	 */
	static void write(DataOutputStream dos, Object[] fields) throws Exception {
		for (int i = 0; i < fields.length; i++) {
			if (fields[i] instanceof Integer) {
				dos.writeInt((Integer) fields[i]);
			}
			else if (fields[i] instanceof Long) {
				dos.writeLong((Long) fields[i]);
			}
			else if (fields[i] instanceof Boolean) {
				dos.writeBoolean((Boolean) fields[i]);
			}
			else {
				ObjectTransfer.writeObjectString(dos, (String) fields[i]);
			}
		}
	}

	/**
	 * Each part is searched from the end of the previous match, so parts must appear in order
	 * without overlapping. For example, "ab" then "b" fails on "ab" because the second search
	 * starts at position 2.
	 */
	static void assertInOrder(String text, String... parts) {
		int pos = 0;
		for (int i = 0; i < parts.length; i++) {
			int idx = text.indexOf(parts[i], pos);
			assertTrue(idx != -1, "missing after position " + pos + ": " + parts[i]);
			pos = idx + parts[i].length();
		}
	}

	@Test
	void generatedProgramRunsAndPassesTheExtractedVarFromResponseToRequest(@TempDir Path dir) throws Exception {
		// the web server gives a new token per login; the post must send it back
		final Vector<String> posted = new Vector<String>();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] body = "ok".getBytes();
			if (exchange.getRequestURI().getPath().equals("/login")) {
				// The token is 5000 plus the number of posts so far. The first login returns 5000,
				// and a login after one post returns 5001.
				body = ("<html>\n token=" + (5000 + posted.size()) + ";\n</html>").getBytes();
			}
			else {
				posted.addElement(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1));
			}
			exchange.getResponseHeaders().add("Content-Type", "text/html");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		try {
			host = "127.0.0.1:" + server.getAddress().getPort();
			page("Login", 0);
			// The recording holds token 4711, the literal that the var must replace in the
			// generated post.
			ProxyDataRecord login = url("GET", "/login", null, null, "<html>\n token=4711;\n</html>");
			page("Post", 200);
			ProxyDataRecord post = url("POST", "/post", "application/x-www-form-urlencoded", "user=a%20b&token=4711".getBytes(StandardCharsets.ISO_8859_1), "ok");
			String source = sources.addVarSource(new ProxySnifferVarSourceRecordedUrl(login.getId())).getUniqueKey();
			// Type 21 is used for both records. The extractor takes its value from the login
			// recording, and the assigner targets the post record by its id.
			addVar("token", 21, new Object[] { "x1", "token", source, "4711", "token=", 2, 0, "=;", 2 }, 21, new Object[] { "x2", "token", post.getId(), "token", 0, null });

			String java = Files.readString(write(dir.toFile(), "ShopTest", true).toPath());
			// Besides the class frame and pages, the post body must be built from the token
			// variable, not the recorded 4711.
			assertInOrder(java, "public class ShopTest extends HttpLoadTest", "public static String USER_AGENT_1 = \"Tester \\\"1.0\\\"\";",
					"Page #1: Login", "Page #2: Post", ", 200, ",
					"new TextLineTokenExtractorItem(", "\"token=\"", "\"=;\", 2);",
					"String requestContent0003 = ", "\"user=a%20b\" +", "\"&token=\" + token;",
					"public static void main");

			String out = runOneUser(dir, "ShopTest");
			assertFalse(posted.isEmpty(), out);
			for (int i = 0; i < posted.size(); i++) {
				// Post i must carry 5000 + i, the token of the login just before it, which shows
				// the value was extracted at run time.
				assertEquals("user=a%20b&token=" + (5000 + i), posted.elementAt(i), out);
			}
		} finally {
			server.stop(0);
		}
	}

	/** runs the compiled program name in dir with one user for 2 seconds, its licence from an exec agent; returns its output */
	static String runOneUser(Path dir, String name) throws Exception {
		int agentPort = ExecAgentsForTests.freePort();
		// A fresh agent per run, with its own directory under dir. It is destroyed in finally even
		// when the run fails.
		Process agent = ExecAgentsForTests.start(dir.resolve("agent").toFile(), agentPort);
		Process p;
		try {
			ExecAgentsForTests.await(agentPort);
			p = run(dir.toFile(), name, "-u", "1", "-d", "2", "-t", "5", "-nores", "-execAgentPort", "" + agentPort);
			// The program must end within 60 seconds; its output is read from out.txt and its exit
			// code must be 0.
			assertTrue(p.waitFor(60, TimeUnit.SECONDS));
		} finally {
			agent.destroy();
		}
		String out = new String(Files.readAllBytes(dir.resolve("out.txt")), StandardCharsets.ISO_8859_1);
		assertEquals(0, p.exitValue(), out);
		return out;
	}

	@Test
	void recordedMultipartUploadCompilesAndSendsItsBody(@TempDir Path dir) throws Exception {
		ByteArrayOutputStream form = new ByteArrayOutputStream();
		// A form part with binary data containing CR, LF, zero bytes and dashes next to the
		// boundary. It must reach the server byte for byte.
		form.write(("------b42\r\nContent-Disposition: form-data; name=\"title\"\r\n\r\nmy picture\r\n------b42\r\n"
				+ "Content-Disposition: form-data; name=\"file\"; filename=\"a.png\"\r\nContent-Type: image/png\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
		form.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n', 0, 0, 0, 13, (byte) 0xff, '-', '-' });
		form.write("\r\n------b42--\r\n".getBytes(StandardCharsets.ISO_8859_1));
		final Vector<byte[]> uploads = new Vector<byte[]>();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			uploads.addElement(exchange.getRequestBody().readAllBytes());
			exchange.sendResponseHeaders(200, 2);
			exchange.getResponseBody().write("ok".getBytes());
			exchange.close();
		});
		server.start();
		try {
			host = "127.0.0.1:" + server.getAddress().getPort();
			page("Upload", 200);
			url("POST", "/upload", "multipart/form-data; boundary=----b42", form.toByteArray(), "ok");
			write(dir.toFile(), "UploadTest", true);
			String out = runOneUser(dir, "UploadTest");
			assertFalse(uploads.isEmpty(), out);
			for (int i = 0; i < uploads.size(); i++) {
				// Every upload must equal the recorded body exactly.
				assertArrayEquals(form.toByteArray(), uploads.elementAt(i), out);
			}
		} finally {
			server.stop(0);
		}
	}

	@Test
	void innerLoopsOpenAtStartPageAndCloseAfterLastUrlOfEndPage() throws Exception {
		ProxyDataRecord p1 = page("A", 0);
		url("GET", "/a", null, null, "a");
		ProxyDataRecord p2 = page("B", 0);
		url("GET", "/b1", null, null, "b");
		url("GET", "/b2", null, null, "b");
		page("C", 0);
		url("GET", "/c", null, null, "c");
		// an inner loop of 3 iterations from page A to page B, with a nested one over page B alone
		p1.getHttpPageBreak().getPageBreakActionHandler().updatePageBreakAction(loop("outer", p1.getId(), p2.getId(), 3));
		p2.getHttpPageBreak().getPageBreakActionHandler().updatePageBreakAction(loop("inner", p2.getId(), p2.getId(), 2));

		String java = generate("LoopTest.java");
		// The inner loop's lines are indented one level deeper. After each loop, threadStep is set
		// to the end step computed before it, and page C follows outside both loops.
		assertInOrder(java, "// start of inner loop: \"outer\"", "int innerLoopEndThreadStep1 = threadStep + 3;",
				"for (innerLoopIteration1 = 0; innerLoopIteration1 < 3; innerLoopIteration1++)", "executePage_1(",
				"\t\t\t// start of inner loop: \"inner\"", "int innerLoopEndThreadStep2 = threadStep + 2;", "innerLoopIteration2 < 2;", "executePage_2(",
				"\t\t\t}\t\t// end of inner loop: \"inner\"", "threadStep = innerLoopEndThreadStep2;",
				"\t\t}\t\t// end of inner loop: \"outer\"", "threadStep = innerLoopEndThreadStep1;", "executePage_3(");
		assertInOrder(java, "*** inner loop - page #1 to page #2 (outer) ***", "*** inner loop - page #2 to page #2 (inner) ***");
	}

	@Test
	void aParallelRequestBeforeTheFirstPageBreakRunsSerially() throws Exception {
		// A URL marked to run in parallel before any page break lands on virtual page #0, which is
		// run serially.
		url("GET", "/early", null, null, "e").getHttpRequest().setExecuteAsParallelThread(true);
		page("A", 0);
		url("GET", "/a", null, null, "a");
		String java = generate("EarlyTest.java");
		assertInOrder(java, "// --- VIRTUAL PAGE #0 ---", "executePage_0(", "Page #1: A");
		assertFalse(java.contains("pageThreadHandler.insertInExecutionQueue"));
	}

	PageBreakActionInnerLoop loop(String name, long start, long end, int iterations) throws Exception {
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		// The fields in read order are the key, the name, the start and end page ids, then 1 and
		// the iteration count; the rest are the values the loop needs here.
		write(new DataOutputStream(bout), new Object[] { name + "Key", name, start, end, 1, iterations, null, false, 1, 0, null, 0, false, "", 0 });
		PageBreakActionInnerLoop loop = new PageBreakActionInnerLoop();
		loop.readObject(new DataInputStream(new ByteArrayInputStream(bout.toByteArray())));
		return loop;
	}

	@Test
	void largeRequestContentsLeaveTheSourceCode() throws Exception {
		// 36864 bytes is the largest content that stays inline; one byte more counts as large.
		assertFalse(LargeRequestContentHandler.isLargeContent(new byte[36864]));
		assertTrue(LargeRequestContentHandler.isLargeContent(new byte[36865]));
		byte[] big = new byte[120000];
		for (int i = 0; i < big.length; i++) {
			// Multiples of 7 give varied byte values, so a round trip error would show.
			big[i] = (byte) (i * 7);
		}
		page("Upload", 0);
		url("POST", "/upload", "application/octet-stream", big, "ok");
		String java = generate("BigTest.java");
		// The content is moved out of the request code into a getter method.
		assertInOrder(java, "byte[] requestContentBinary0001 = getLargeRequestContent0001();", "private static byte[] getLargeRequestContent0001()");
		StringBuffer b64 = new StringBuffer();
		// Collects each fragment method's Base64 string in source order.
		Matcher m = Pattern.compile("getLargeRequestContentFragmentB64_0001_\\d+\\(\\)\\s*\\{\\s*return \"([^\"]*)\";").matcher(java);
		int pieces = 0;
		while (m.find()) {
			assertTrue(m.group(1).length() <= 49152);
			b64.append(m.group(1));
			pieces++;
		}
		// 120000 bytes make 160000 Base64 characters, and at most 49152 per fragment gives 4
		// pieces (3 × 49152 = 147456 is too few).
		assertEquals(4, pieces);
		// The fragments joined in order decode back to the original bytes.
		assertArrayEquals(big, Lib.base64ToByteArray(b64.toString()));
	}
}
