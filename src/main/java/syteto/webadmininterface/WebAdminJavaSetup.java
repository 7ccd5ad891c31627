package syteto.webadmininterface;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

import syteto.proxysniffer.ProxySnifferSettings;
import syteto.utils.Lib;

/**
 * How load test jobs are started: the Java interpreter, its class path, boot class path, memory
 * and options, the local IP addresses for multihomed load tests, and the editor that the GUI
 * opens Java sources with. Kept in the file WebAdminJavaSetup.dat in the runtime data directory.
 */
public class WebAdminJavaSetup {

	public static final String SETUP_FILE = "WebAdminJavaSetup.dat";

	public String javaPath = "";
	public String javaClasspath = "";
	public String javaBootclasspath = "";
	public int javaXmx = 0;							// megabytes, 0 = the JVM's default
	public String javaOptions = "";
	public String javaVirtualIpAddresses = "";
	public String javaEditor = "";

	public WebAdminJavaSetup() {
	}

	public WebAdminJavaSetup(WebAdminJavaSetup setup) {
		javaPath = setup.javaPath;
		javaClasspath = setup.javaClasspath;
		javaBootclasspath = setup.javaBootclasspath;
		javaXmx = setup.javaXmx;
		javaOptions = setup.javaOptions;
		javaVirtualIpAddresses = setup.javaVirtualIpAddresses;
		javaEditor = setup.javaEditor;
	}

	/**
	 * The setup of a new installation: the Java interpreter and class path of this JVM.
	 */
	public void applyDefaults() {
		boolean isWindows = System.getProperty("os.name").toLowerCase().startsWith("windows");
		javaPath = System.getProperty("java.home") + File.separator + "bin" + File.separator + (isWindows ? "java.exe" : "java");
		javaClasspath = System.getProperty("java.class.path");
		javaBootclasspath = "";
		javaXmx = 0;
		javaOptions = "";
		javaVirtualIpAddresses = "";
		javaEditor = isWindows ? "notepad.exe" : "";
	}

	private static File getSetupFile() {
		return new File(ProxySnifferSettings.getRuntimeDataDirectory() + SETUP_FILE);
	}

	/**
	 * Reads the setup from disk; values missing there (or a missing file) keep the defaults.
	 */
	public static WebAdminJavaSetup readFromDisk() throws IOException {
		WebAdminJavaSetup setup = new WebAdminJavaSetup();
		setup.applyDefaults();
		File file = getSetupFile();
		if (!file.isFile()) {
			return setup;
		}
		Properties p = Lib.readPropertiesFile(file);
		setup.javaPath = p.getProperty("javaPath", setup.javaPath);
		setup.javaClasspath = p.getProperty("javaClasspath", setup.javaClasspath);
		setup.javaBootclasspath = p.getProperty("javaBootclasspath", setup.javaBootclasspath);
		try {
			setup.javaXmx = Integer.parseInt(p.getProperty("javaXmx", "" + setup.javaXmx).trim());
		}
		catch (NumberFormatException ex) {
			throw new IOException("invalid javaXmx in " + file.getPath());
		}
		setup.javaOptions = p.getProperty("javaOptions", setup.javaOptions);
		setup.javaVirtualIpAddresses = p.getProperty("javaVirtualIpAddresses", setup.javaVirtualIpAddresses);
		setup.javaEditor = p.getProperty("javaEditor", setup.javaEditor);
		return setup;
	}

	public void writeToDisk() throws IOException {
		Properties p = new Properties();
		p.setProperty("javaPath", javaPath);
		p.setProperty("javaClasspath", javaClasspath);
		p.setProperty("javaBootclasspath", javaBootclasspath);
		p.setProperty("javaXmx", "" + javaXmx);
		p.setProperty("javaOptions", javaOptions);
		p.setProperty("javaVirtualIpAddresses", javaVirtualIpAddresses);
		p.setProperty("javaEditor", javaEditor);
		Lib.writePropertiesFile(getSetupFile(), p, "Java setup of the load test jobs");
	}

}
