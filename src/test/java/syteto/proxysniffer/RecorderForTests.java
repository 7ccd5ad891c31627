package syteto.proxysniffer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import com.sun.net.httpserver.HttpServer;

import syteto.keymanager.common.Key;

/**
 * The recorder's parts as ProxySniffer.main starts them behind the licence check (a test key, the
 * runtime data directory, the admin port) and a local web server that answers "page <uri>"
 * (/moved redirects to /target), for the tests of the recorder and of its GUI screens.
 */
public class RecorderForTests {

	public static HttpServer webServer;
	public static Thread admin;

	/** returns the client of the admin port */
	public static ProxyAdminNetCmd start(File runtimeDir) throws Exception {
		ProxySnifferSettings.key = new Key("test") {
			public boolean isFormalValid() { return true; }
			public boolean isOnlyDemo() { return false; }
			public boolean isSslEnabled() { return true; }
			public boolean neverExpires() { return true; }
		};
		ProxySnifferSettings.setRuntimeDataDirectory(runtimeDir.getPath());
		webServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		webServer.createContext("/", exchange -> {
			byte[] body = ("page " + exchange.getRequestURI()).getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().add("Content-Type", "text/html");
			boolean moved = exchange.getRequestURI().getPath().equals("/moved");
			if (moved)
				exchange.getResponseHeaders().add("Location", "/target");
			exchange.sendResponseHeaders(moved ? 302 : 200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		webServer.start();
		ProxyAdminThread adminThread = new ProxyAdminThread(0);
		adminThread.start();
		admin = adminThread;
		return new ProxyAdminNetCmd("127.0.0.1", adminThread.getPort());
	}

	public static int getAdminPort() {
		return ((ProxyAdminThread) admin).getPort();
	}

	public static void stop() {
		admin.interrupt();
		webServer.stop(0);
		ProxySnifferSettings.key = null;
		ProxySnifferSettings.setRuntimeDataDirectory(null);
	}
}
