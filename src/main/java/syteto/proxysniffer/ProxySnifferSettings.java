package syteto.proxysniffer;

import java.io.File;
import java.util.TimeZone;

import syteto.keymanager.common.Key;

/**
 * The static settings shared by the recorder, the web admin GUI and the exec agent of one
 * process. They are set from the command line and the options file at start.
 */
public class ProxySnifferSettings
{
	// --- edition and licence ---

	/** the professional edition: the GUI needs a non-demo key, PrxJob may run */
	public static final boolean IS_PROFESSIONAL_EDITION = true;

	/** the licence key that passed TestKey.validate at start, or null (no valid key) */
	public static volatile Key key = null;

	/** parts of AMI names of cloud GUI instances that this GUI version can use (compared ignoring case) */
	public static final String[] PRX_EC2_GUI_COMPATIBLE_MANIFEST_VERSION_PATTERN = { "54-" };

	// --- ports and hosts ---

	private static int proxyServerPort = 7997;
	private static int proxySocksServerPort = 7999;

	/** port of the recorder's REST API server (-RESTAPIServer) */
	public static int adminRESTAPIPort = 7996;

	/** host of the job controller that runs the cluster jobs */
	public static String jobControllerHost = "127.0.0.1";

	/** range of local ports given to the internal monitoring of load-test jobs (-internalmonitorports) */
	public static int execAgentLoadTestStartRange = 40001;
	public static int execAgentLoadTestEndRange = 43999;

	// --- debug switches of the recorder ---

	public static volatile boolean debugLog = false;			// -dh: HTTP/S headers
	public static volatile boolean debugContent = false;		// -dcontent: HTTP/S content
	public static volatile boolean debugInternal = false;		// -di: internal statistics
	public static volatile boolean debugSSLTunnel = false;		// -debugssltunnel

	// --- formats and code generation ---

	/** grouping separator of numbers shown and written (-dgs a|c) */
	public static volatile char defaultNumberGroupingSeparator = '\'';

	/** max. URL calls per generated sub-page method in the large code model (-largeCodeUrlPerSubpage) */
	public static int MAX_URL_CALLS_PER_SUBPAGE = 100;

	// --- time zone and runtime data directory ---

	private static volatile String timeZone = null;
	private static volatile String runtimeDataDirectory = "";

	public static int getProxyServerPort()
	{
		return proxyServerPort;
	}

	public static void setProxyServerPort(int port)
	{
		proxyServerPort = port;
	}

	public static int getProxySocksServerPort()
	{
		return proxySocksServerPort;
	}

	public static void setProxySocksServerPort(int port)
	{
		proxySocksServerPort = port;
	}

	/**
	 * Returns the time zone set by -tz or the personal settings, or else the zone of this JVM.
	 */
	public static String getTimeZone()
	{
		String tz = timeZone;
		if (tz == null)
			return TimeZone.getDefault().getID();
		return tz;
	}

	public static void setTimeZone(String tz)
	{
		if (tz != null && tz.trim().length() > 0)
			timeZone = tz.trim();
	}

	/**
	 * Returns the directory in which the runtime configuration files are written: "" for the
	 * current directory, otherwise a path that ends with the file separator, so that a file name
	 * can be appended directly.
	 */
	public static String getRuntimeDataDirectory()
	{
		return runtimeDataDirectory;
	}

	public static void setRuntimeDataDirectory(String directory)
	{
		if (directory == null || directory.trim().length() == 0) {
			runtimeDataDirectory = "";
			return;
		}
		directory = directory.trim();
		if (!directory.endsWith("/") && !directory.endsWith(File.separator))
			directory = directory + File.separator;
		runtimeDataDirectory = directory;
	}
}
