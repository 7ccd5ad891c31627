package syteto.jobcontroller;

import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;

import syteto.execagent.ExecAgentConnectDataItem;

/**
 * Starts exec agents as own processes (plain protocol, free port, job directory below dir) for
 * tests of the job controller and PrxJob; destroy the process to stop one. Serves a job controller
 * in this process.
 */
public class ExecAgentsForTests {

	private static int monitorPorts = 44000;

	/** starts an exec agent, with a range of internal monitoring ports of its own (jobs of two agents can't meet); await its port before use */
	public static Process start(File dir, int port) throws Exception {
		monitorPorts += 200;
		return start(dir, "-plain", "" + port, "-internalmonitorports", monitorPorts + ":" + (monitorPorts + 199));
	}

	/** starts an exec agent with these options (protocol and port first) */
	public static Process start(File dir, String... options) throws Exception {
		dir.mkdirs();
		ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"), "syteto.execagent.ExecAgent");
		pb.command().addAll(java.util.Arrays.asList(options));
		pb.command().addAll(java.util.Arrays.asList("-jobdir", dir.getPath(), "-nowelcome"));
		pb.directory(dir).redirectErrorStream(true).redirectOutput(new File(dir, "agent.log"));
		return pb.start();
	}

	public static void await(int port) throws Exception {
		for (int i = 0; ; i++) {
			try {
				new Socket("127.0.0.1", port).close();
				return;
			}
			catch (Exception ex) {
				if (i == 300) {
					throw new IllegalStateException("exec agent does not listen on port " + port);
				}
				Thread.sleep(50);
			}
		}
	}

	/** serves a job controller on the socket with this working directory, and points JobControllerNetCmd at it */
	public static void startJobController(final ServerSocket controller, File workingDirectory) {
		JobController.setWorkingDirectory(workingDirectory.getPath());
		new Thread() {
			public void run() {
				JobController.serve(controller);
			}
		}.start();
		JobControllerNetCmd.port = controller.getLocalPort();
	}

	public static int freePort() throws Exception {
		try (ServerSocket ss = new ServerSocket(0)) {
			return ss.getLocalPort();
		}
	}

	public static ExecAgentConnectDataItem item(String name, int port) {
		return new ExecAgentConnectDataItem(name, "127.0.0.1", port, 1, null, null);
	}

	/** the class file of the test load program TinyLoadProgram */
	public static byte[] program() throws Exception {
		try (InputStream in = ExecAgentsForTests.class.getResourceAsStream("/TinyLoadProgram.class")) {
			return in.readAllBytes();
		}
	}
}
