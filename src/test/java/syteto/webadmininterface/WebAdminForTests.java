package syteto.webadmininterface;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Path;
import java.util.List;
import java.util.Vector;

import syteto.femtowebserver.httpd.Httpd;

/**
 * Runs WebAdmin.main as its start does, in its own thread with a working directory of the test,
 * and shuts it down: for the tests of the GUI's screens.
 */
class WebAdminForTests
{
	/**
	 * Starts WebAdmin.main (-port, -nowelcome, -nolog and the given options) with dir as working
	 * directory and waits until it listens; returns its port.
	 */
	static int start(Path dir, String... options) throws Exception
	{
		ServerSocket ss = new ServerSocket(0);
		final int port = ss.getLocalPort();
		ss.close();
		System.setProperty("user.dir", dir.toString());
		final Vector<String> args = new Vector<String>(List.of("-port", "" + port, "-nowelcome", "-nolog"));
		args.addAll(List.of(options));
		Thread main = new Thread() {
			public void run() {
				WebAdmin.main(args.toArray(new String[0]));
			}
		};
		main.setDaemon(true);
		main.start();
		for (int i = 0; ; i++) {
			try {
				new Socket("127.0.0.1", port).close();
				return port;
			}
			catch (Exception ex) {
				assertTrue(i < 100, "web admin does not listen");
				Thread.sleep(100);
			}
		}
	}

	static void stop(int port)
	{
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t instanceof Httpd && ((Httpd) t).getServerPort() == port) {
				((Httpd) t).shutdown();
			}
		}
	}
}
