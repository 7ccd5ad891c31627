package syteto.generator;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.sun.net.httpserver.HttpServer;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;

import javax.tools.ToolProvider;

import syteto.keymanager.common.Key;
import syteto.proxysniffer.HttpPageBreak;
import syteto.proxysniffer.HttpRequest;
import syteto.proxysniffer.HttpResponse;
import syteto.proxysniffer.ProxyDataRecord;
import syteto.proxysniffer.ProxySnifferSettings;
import syteto.proxysniffer.ProxySnifferTransactionHandler;
import syteto.proxysniffer.ProxySnifferVarHandler;
import syteto.proxysniffer.ProxySnifferVarSourceHandler;
import syteto.utils.HttpLoadTestRemoteAgent;
import syteto.webadmininterface.DisplayListCache;

/**
 * A recorded session (records as the recorder holds them) turned into a load test program by
 * CreateLoadtestProgram, and the sample program of the runtime's tests written from one.
 */
public class SamplePrograms {

	ProxySnifferVarSourceHandler sources = new ProxySnifferVarSourceHandler();
	ProxySnifferVarHandler vars = new ProxySnifferVarHandler();
	Vector<ProxyDataRecord> records = new Vector<ProxyDataRecord>();
	String host = "127.0.0.1:8080";

	ProxyDataRecord url(String method, String file, String contentType, byte[] content, String responseContent) throws Exception {
		Vector<String> header = new Vector<String>();
		header.addElement(method + " " + file + " HTTP/1.1");
		header.addElement("Host: " + host);
		header.addElement("User-Agent: Tester \"1.0\"");
		if (content != null) {
			header.addElement("Content-Type: " + contentType);
			header.addElement("Content-Length: " + content.length);
		}
		HttpRequest request = new HttpRequest("http://" + host + file, header, content, System.currentTimeMillis(), 0, 0);
		HttpResponse response = new HttpResponse();
		byte[] body = responseContent.getBytes(StandardCharsets.ISO_8859_1);
		response.readResponse(new BufferedInputStream(new ByteArrayInputStream(("HTTP/1.1 200 OK\r\nContent-Type: text/html\r\nContent-Length: " + body.length + "\r\n\r\n" + responseContent).getBytes(StandardCharsets.ISO_8859_1))), request, new Vector(), 1, null);
		ProxyDataRecord rec = new ProxyDataRecord(1, request);
		rec.setHttpResponse(response);
		records.addElement(rec);
		return rec;
	}

	ProxyDataRecord page(String comment, long delay) {
		ProxyDataRecord rec = new ProxyDataRecord(1, new HttpPageBreak(comment, delay, null, 0));
		records.addElement(rec);
		return rec;
	}

	String generate(String filename) throws Exception {
		DisplayListCache cache = new DisplayListCache();
		for (int i = 0; i < records.size(); i++) {
			cache.add(records.elementAt(i), i, i);
		}
		StringWriter sw = new StringWriter();
		Key key = ProxySnifferSettings.key;		// the generator asks it whether SSL is on: a test key while none is set
		if (key == null) {
			ProxySnifferSettings.key = new Key("test") {
				public boolean isSslEnabled() { return true; }
			};
		}
		try {
			new CreateLoadtestProgram(null, CreateLoadtestProgram.CONTENT_TEST_HEURISTIC, filename).write(cache, null, sources, vars, new ProxySnifferTransactionHandler(), null, new PrintWriter(sw));
		} finally {
			ProxySnifferSettings.key = key;
		}
		return sw.toString();
	}

	/** writes name.java generated from this session into dir and compiles it there against the test class path if compile; returns the source */
	File write(File dir, String name, boolean compile) throws Exception {
		File file = new File(dir, name + ".java");
		Files.write(file.toPath(), generate(file.getName()).getBytes(StandardCharsets.UTF_8));
		if (compile) {
			ByteArrayOutputStream err = new ByteArrayOutputStream();
			assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, err, "-nowarn", "-proc:none", "-encoding", "UTF-8", "-cp", System.getProperty("java.class.path"), "-d", dir.getPath(), file.getPath()), err.toString());
		}
		return file;
	}

	/**
	 * writes (and compiles) name.java for a recording of two pages at 127.0.0.1:port: page 1 calls
	 * "/" and "/style.css" (both recorded as 200 text/html), page 2 calls "/missing", which site()
	 * answers with 404, so every loop fails there
	 */
	public static File sample(File dir, String name, int port, boolean compile) throws Exception {
		SamplePrograms session = new SamplePrograms();
		session.host = "127.0.0.1:" + port;
		session.page("Home", 100);
		session.url("GET", "/", null, null, "<html><body>Welcome here</body></html>");
		session.url("GET", "/style.css", null, null, "body{x:1}\n..");
		session.page("Missing", 100);
		session.url("GET", "/missing", null, null, "gone");
		return session.write(dir, name, compile);
	}

	/** starts the compiled program name in dir on its own with these arguments, its output to dir/out.txt */
	public static Process run(File dir, String name, String... args) throws Exception {
		ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", dir + File.pathSeparator + System.getProperty("java.class.path"), name);
		pb.command().addAll(Arrays.asList(args));
		return pb.redirectErrorStream(true).redirectOutput(new File(dir, "out.txt")).start();
	}

	/** sends "change the number of users to users" straight to the remote port of a running program; returns its answer */
	public static int changeUsersOverRemotePort(int remotePort, int users) throws Exception {
		try (Socket remote = new Socket("127.0.0.1", remotePort)) {
			DataOutputStream cmd = new DataOutputStream(remote.getOutputStream());
			cmd.writeInt(HttpLoadTestRemoteAgent.CMD_CHANGE_NUMBER_OF_SIMULATED_USERS);
			cmd.writeLong(-1);
			cmd.writeInt(users);
			cmd.writeLong(0);
			cmd.flush();
			return new DataInputStream(remote.getInputStream()).readInt();
		}
	}

	/** the calls that the sites of site() answered */
	public static final AtomicInteger calls = new AtomicInteger();

	/** a web server on loopback for sample programs: "/" and "/style.css" answer 200 text/html, all else 404 */
	public static HttpServer site() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			calls.incrementAndGet();
			String path = exchange.getRequestURI().getPath();
			byte[] body = path.equals("/") ? "<html><body>Welcome here</body></html>".getBytes() : "body{x:1}\n..".getBytes();
			exchange.getResponseHeaders().add("Content-Type", "text/html");
			exchange.sendResponseHeaders((path.equals("/") || path.equals("/style.css")) ? 200 : 404, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		return server;
	}
}
