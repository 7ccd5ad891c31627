/*
 * Boots the web administration server. main reads command-line options, validates a license key
 * and sets up SSL. It then resolves the runtime data, tests and install directories and loads
 * saved setup and exec agent configuration. Finally it configures an embedded Httpd, starts it and
 * blocks on it. The static fields are process-wide state that other classes reach through the
 * getters, and the path helpers depend on myTestsPath, which is set only once findMyTestsDirectory
 * has run inside main. The remaining methods load plugins and report templates from disk and sort
 * File arrays by name, path or modification time.
 */
package syteto.webadmininterface;

import syteto.appserver.DirectoryLookupCollapseTable;
import syteto.execagent.ExecAgentClusterList;
import syteto.execagent.ExecAgentConnectDataList;
import syteto.execagent.ExecAgentJobJavaMemoryUsageThresholdSettings;
import syteto.execagent.ExecAgentPerformanceSetTable;
import syteto.femtowebserver.httpd.Httpd;
import syteto.femtowebserver.lib.ZoneTime;
import syteto.jobcontroller.JobPerformanceSetTable;
import syteto.keymanager.common.TestKey;
import syteto.pagescanner.PageScannerThread;
import syteto.proxysniffer.ProxyDataDumpInfo;
import syteto.proxysniffer.ProxySnifferOptions;
import syteto.proxysniffer.ProxySnifferSettings;
import syteto.proxysniffer.Stdout;
import syteto.prxutils.GenericPluginClassLoader;
import syteto.utils.IPAddressHostFile;
import syteto.utils.Lib;
import syteto.utils.LoadtestExternalResources;
import syteto.utils.ParseArgs;
import syteto.utils.SSLInit;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public class WebAdmin {

	public static boolean firstRun = true;

	/**
	 * Kept as a String so it can be joined directly to other strings when building paths.
	 */
	public static final String fileSeparator = "" + File.separatorChar;
	
	public static final String INSTALLDIR_FILE = "installdir.dat";
	/**
	 * Stays null unless installdir.dat is found on the system class path and its first line is not
	 * blank.
	 */
	private static String installDirPath = null;

	public static final String MYTESTSDIR_FILE = "mytests.dat";
	/**
	 * Null until findMyTestsDirectory runs in main. The path getters below build on it, so they
	 * must not be called before startup has reached that step.
	 */
	private static String myTestsPath = null;
	
	public static final String TRASHNAME = "Trash";
	public static final String INLINE_SCRIPT_LIBRARY_DIR = "InlineScriptLibrary";
	public static final String PLUGINDIR = "Plugins";
	public static final String MONITORING_TEMPLATES_DIR = "MonitoringTemplates";
	public static final String APPDYNAMICS_SETUP_DIR = "AppDynamicsSetup";

	public static final String REPORT_TEMPLATES_WEB_PATH = "/ReportTemplates";
	public static final String REPORT_TEMPLATES_DIR = "ReportTemplates";

	/**
	 * Resolved when the class is loaded, before main runs, so it is fixed for the life of the
	 * process.
	 */
	public static final File prxsniffProductJar = findPrxsniffProductJar();

	/**
	 * Replaced during startup by WebAdminJavaSetup.readFromDisk(). setWebAdminJavaSetup stores a
	 * new instance built from its argument and writes it to disk.
	 */
	private static WebAdminJavaSetup webAdminJavaSetup = new WebAdminJavaSetup();
	
	private static ExecAgentConnectDataList execAgentConnectDataList = new ExecAgentConnectDataList();
	/**
	 * Null means the default outbound address is used. It is set only from the -outboundipfile
	 * option.
	 */
	public static IPAddressHostFile outboundIpHostFile = null;	

	//--- performance sets per exec agent ---
	public static ExecAgentPerformanceSetTable jobPerformanceTable = new ExecAgentPerformanceSetTable();
	//--- performance sets per cluster ---
	public static JobPerformanceSetTable clusterJobPerformanceTable = new JobPerformanceSetTable();
	public static ExecAgentJobJavaMemoryUsageThresholdSettings jobJavaMemoryUsageThresholdSettings = new ExecAgentJobJavaMemoryUsageThresholdSettings();
	
	public static PageScannerThread pageScannerThread = null;
	/**
	 * Default listening port of the embedded web server; overridden by -port.
	 */
	public static int httpdPort = 7990;
	//--- TCP/IP address of the ProxySniffer recorder to which the WebAdmin connects ---
	public static String adminHost = "127.0.0.1";
	//--- TCP/IP port of the ProxySniffer recorder to which the WebAdmin connects ---
	public static int adminPort = 7998;
	
	/**
	 * setProxyDataDumpInfo replaces this with a new instance built from its argument rather than
	 * storing the caller's object.
	 */
	private static ProxyDataDumpInfo proxyDataDumpInfo = new ProxyDataDumpInfo();

	public static EC2oldCompatibleVersionList oldCompatibleVersionList = new EC2oldCompatibleVersionList();

	public static void main(String[] args) {
		
		Thread.currentThread().setName("web-admin ");
	
		// The -tz value goes to both ZoneTime and ProxySnifferSettings here. The Httpd receives it
		// later, after the server object exists.
		String tzs = ParseArgs.getString(args, "-tz");
		if (tzs != null) {
			ZoneTime.setDefaultTimeZone(tzs);
			ProxySnifferSettings.setTimeZone(tzs);
		}
		
		if (ParseArgs.hasIgnoreCaseOption(args, "-log4j")) {
			Stdout.setLog4jEnabled();
		}

	    // Sets the java.util.logging level of the com.amazonaws HTTP client logger. The system
	    // properties that follow configure Apache Commons Logging SimpleLog with timestamps and an
	    // ERROR level for that same logger name.
	    Logger.getLogger("com.amazonaws.http.AmazonHttpClient").setLevel(Level.FINER);
	         
	    System.setProperty("org.apache.commons.logging.Log", "org.apache.commons.logging.impl.SimpleLog");
	    System.setProperty("org.apache.commons.logging.simplelog.showdatetime", "true");
	    System.setProperty("org.apache.commons.logging.simplelog.log.com.amazonaws.http.AmazonHttpClient", "ERROR");
		
		String versionString = "ZebraTester V5.4-I / Femto V1.4-F8";
		
		if ( 
				(! ParseArgs.hasIgnoreCaseOption(args, "-nowelcome")) 
		)
		{
				// Builds the framed banner. The padding loop adds 63 - vs.length() spaces, so "| "
				// (2) + vs + padding + "|" (1) totals 66 characters, the width of the border. For
				// example, a 59-character vs gets 4 spaces. If vs is longer than 63, no padding is
				// added and the line overruns the frame.
				String vs = versionString + " / R-Date: " + "November 9, 2016";
				ArrayList<String> al = new ArrayList<String>();
				al.add("");
				al.add("+----------------------------------------------------------------+");
				StringWriter sw = new StringWriter();
				sw.append("| " + vs);
				for (int i = 0 ; i < 63 - vs.length() ; i++) {
					sw.append(" ");
				}
				sw.append("|");
				al.add(sw.toString());
				al.add("| Welcome to the ZebraTester Web GUI                             |");
				al.add("| Copyright by Example Engineering AG, Switzerland               |");
				al.add("| http://www.product.example           http://www.vendor.example |");
				al.add("| All Rights Reserved                                            |");
				al.add("+----------------------------------------------------------------+");
				al.add("");
				Iterator<String> iterator = al.iterator();
				while (iterator.hasNext()) {
					String s = iterator.next();
					Stdout.log(s);		
				}
		}
		
			// With -h or -help, only the help text is printed and main returns without starting
			// the server. The banner has already been printed at this point unless -nowelcome was
			// given.
			if (
				ParseArgs.hasOption(args, "-h") ||			// requested help 
				ParseArgs.hasOption(args, "-help")
			)
			{
				System.out.println("Help:");
				System.out.println("");
				System.out.println("-port <port>                      ->> start Web Admin server on port <port>");
				System.out.println("-remote <host>                    ->> connect to a ZebraTester proxy recorder at a remote <host> on default port " + adminPort);
				System.out.println("-remote <host>:<port>             ->> connect to a ZebraTester proxy recorder at a remote <host> on port <port>");
				System.out.println("-tz <timezone>                    ->> set time zone");
				System.out.println("-dgs a|c                          ->> set number format (decimal group separator) a = '  c = ,");
				System.out.println("-guitimeout <seconds>             ->> set the request timeout for the Web Admin GUI");
				System.out.println("-largeCodeUrlPerSubpage <number>  ->> set number of max URL calls per sub-page when generating code (large code model)");
				System.out.println("-ecc                              ->> enable elliptic curves (ECC)");
				System.out.println("-nocache                          ->> disable caching of static content");
				System.out.println("-runtimedatadir                   ->> set the directory in which the runtime configuration data of WebAdmin and ProxySniffer are written.");
				System.out.println("-execAgentConfigDir <path>        ->> set the disk path (w/o file name) at which the file execAgent.dat is located");
				System.out.println("-execAgentClusterConfigDir <path> ->> set the disk path (w/o file name) at which the file execAgentCluster.dat is located");
				System.out.println("-outboundipfile <file-name>       ->> use multiple outbound TCP/IP addresses to communicate with the exec agents");
				System.out.println("");
				System.out.println("-debug                            ->> debug integrated femto web server");
				System.out.println("-log4j                            ->> enable log4j");
				System.out.println("");
				System.out.println("-h                                ->> display this help text");
				System.out.println("-help                             ->> display this help text");
				System.out.println("");
			}
		else {
			{
				// The key is stored in ProxySnifferSettings only when it validates. SSL is
				// initialised only for an SSL-enabled key, and ECC is switched on when -ecc
				// appears on the command line or, failing that, among the ProxySnifferOptions
				// parameters.
				TestKey key = new TestKey();
				
					if (key.validate(false, true)) {
						ProxySnifferSettings.key = key.getKey();
						if (ProxySnifferSettings.key.isSslEnabled()) {
			
							SSLInit.execute();
			
							if (ParseArgs.hasIgnoreCaseOption(args, "-ecc")) {
								SSLInit.enableECC();
							}
							else {
								ProxySnifferOptions options = new ProxySnifferOptions();
								if (options.hasParameter("-ecc")) {
									SSLInit.enableECC();		
								}
							}

						}
					}
					
				// A command-line -runtimedatadir takes precedence over the value in
				// ProxySnifferOptions. If neither is set, the runtime data directory is left
				// unchanged.
				String patternDataDirRoot = ParseArgs.getString(args, "-runtimedatadir");
				if (patternDataDirRoot == null) {
					ProxySnifferOptions options = new ProxySnifferOptions();
					patternDataDirRoot = options.getParameter("-runtimedatadir");
				}
				if (patternDataDirRoot != null) {
						ProxySnifferSettings.setRuntimeDataDirectory(patternDataDirRoot);
				}				
					
					
				{
					// If the outbound IP file cannot be read, the error is logged,
					// outboundIpHostFile stays null and startup continues with the default
					// address. The summary line below reports which of the two cases applies.
					String fname = ParseArgs.getString(args, "-outboundipfile");
					if (fname != null) {
						try {
							outboundIpHostFile = new IPAddressHostFile(fname);
						}
						catch (Exception ex) {
							Stdout.log(org.apache.logging.log4j.Level.ERROR, "unable to read: '" + fname + "'", ex);
						}
					}
					{
						StringBuffer sb = new StringBuffer();
						sb.append("WebAdmin outbound IP addresses used to communicate with exec agents: ");
						if (outboundIpHostFile == null) {
							sb.append("[default / no specific configuration]");	
						}
						else {
							String[] ipHostAddresses = outboundIpHostFile.getAllIpHost();
							for (int i=0; i<ipHostAddresses.length; ++i)  {
								if (i > 0) {
									sb.append(" ");
								}
								sb.append(ipHostAddresses[i]);
							}
						}
						Stdout.log(sb.toString());
					}	
				}
			
				{
					Stdout.log("elapsed_30_59_GCtime_threshold_percent = " + jobJavaMemoryUsageThresholdSettings.getElapsed_30_59_GCtime_threshold_percent() );
					Stdout.log("elapsed_60_119_GCtime_threshold_percent = " + jobJavaMemoryUsageThresholdSettings.getElapsed_60_119_GCtime_threshold_percent() );
					Stdout.log("elapsed_120_infinite_GCtime_threshold_percent = " + jobJavaMemoryUsageThresholdSettings.getElapsed_120_infinite_GCtime_threshold_percent() );
				}
				
				// Must run before anything that calls getMyTestsPath, such as the directory lookup
				// table read below or the report templates disk path added to the Httpd.
				findMyTestsDirectory();
				findInstallDirectory();
		
				// Defaults are applied to the current instance first. If readFromDisk throws, the
				// field keeps that default-initialised instance and startup continues.
				try {
					webAdminJavaSetup.applyDefaults();
					webAdminJavaSetup = WebAdminJavaSetup.readFromDisk();
				}
				catch (Exception ex) {
					ex.printStackTrace();
				}
				
				DirectoryLookupCollapseTable.readFromDisk(getMyTestsPath(), true);
				
				WebAdminHashtable.putInt("SearchForFilesIframeWebletIgnoreCase", 1);
				
				WebAdminPermanentUserSettings.readFromDisk();

				try {
					// The configuration directory has to be set before readFromDisk so the list is
					// loaded from the overridden location. Read errors are printed and do not stop
					// startup.
					String tmpstr = ParseArgs.getString(args, "-execAgentConfigDir");
					if (tmpstr != null) {
						ExecAgentConnectDataList.setConfigurationDirectory(tmpstr);
					}
					ExecAgentConnectDataList.readFromDisk(execAgentConnectDataList);
				}
				catch (Exception ex) {
					ex.printStackTrace();
				}
						
				{
					// Only the cluster configuration directory is set here; nothing is read from
					// it at this point.
					String tmpstr = ParseArgs.getString(args, "-execAgentClusterConfigDir");
					if (tmpstr != null) {
						ExecAgentClusterList.setConfigurationDirectory(tmpstr);
					}
				}
				
				try
				{
					Httpd httpd = new Httpd();
					
						// With -nolog, Httpd is given a null log stream.
						if (ParseArgs.hasOption(args, "-nolog")) {
							Httpd.setLogStream(null);
						}

					Integer tmpInt = ParseArgs.getInteger(args, "-port");
					if (tmpInt != null) {
						httpdPort = tmpInt;
					}
							
					if (tzs != null) {
						Httpd.setTimeZone(ProxySnifferSettings.getTimeZone());
					}

					// Only "a" (apostrophe) and "c" (comma) change the separator, ignoring case.
					// Any other value is ignored.
					String tmpString = ParseArgs.getString(args, "-dgs");
					if (tmpString != null) {
						if (tmpString.equalsIgnoreCase("a")) {
							ProxySnifferSettings.defaultNumberGroupingSeparator = '\'';
						}
						if (tmpString.equalsIgnoreCase("c")) {
							ProxySnifferSettings.defaultNumberGroupingSeparator = ',';
						}
					}
					
					String remoteDestinationString = ParseArgs.getString(args, "-remote");
					if (remoteDestinationString != null) {
						StringTokenizer st = new StringTokenizer(remoteDestinationString, ":");
						int ntok = st.countTokens();
						if (ntok > 0) {
							adminHost = st.nextToken();
						}
						if (ntok > 1) {
							adminPort = Lib.getInt(st.nextToken());
						}
					}

					Integer guiTimeout = ParseArgs.getInteger(args, "-guitimeout");

					String tmpstr = ParseArgs.getString(args, "-largeCodeUrlPerSubpage");
					if (tmpstr != null) {
						// A non-numeric value makes Integer.valueOf throw. The catch below then
						// prints the stack trace, and the server is never started.
						ProxySnifferSettings.MAX_URL_CALLS_PER_SUBPAGE = Integer.valueOf(tmpstr);
					}
					
					boolean nocache = ParseArgs.hasIgnoreCaseOption(args, "-nocache");		
					
					// Fallback used when the local host name cannot be resolved; the lookup error
					// is discarded.
					String hostName = "127.0.0.1";
					try {
						hostName = InetAddress.getLocalHost().getHostName();
					}
					catch (Exception ex) {
					}
									
					// index.html is the default welcome page. It is replaced by KeyNotValidWeblet
					// when there is no key, when a demo key is used with the professional edition,
					// or when a non-demo key is used with any other edition.
					httpd.setWelcomePage( "/syteto/webadmininterface/htdocs/index.html" );
					if (ProxySnifferSettings.key == null) {
						httpd.setWelcomePage( "/syteto/webadmininterface/KeyNotValidWeblet" );
					}
					if (ProxySnifferSettings.key != null && ProxySnifferSettings.key.isOnlyDemo() && ProxySnifferSettings.IS_PROFESSIONAL_EDITION) {
						httpd.setWelcomePage( "/syteto/webadmininterface/KeyNotValidWeblet" );
					}
					if (ProxySnifferSettings.key != null && (! ProxySnifferSettings.key.isOnlyDemo()) && (! ProxySnifferSettings.IS_PROFESSIONAL_EDITION)) {
						httpd.setWelcomePage( "/syteto/webadmininterface/KeyNotValidWeblet" );
					}
					
	
					httpd.setServerName( hostName );
					httpd.setServerPort( httpdPort );
					httpd.setRestrictedMimeMapping();
	
					// Without -guitimeout, the request timeout is 600.
					if (guiTimeout == null) {
						httpd.setRequestTimeout(600);	// timeout before  Web Admin server kills broken / stalled client connections
					}
					else {
						httpd.setRequestTimeout(guiTimeout);	// timeout before  Web Admin server kills broken / stalled client connections
					}
			
					httpd.addFilter("syteto.webadmininterface.WebUserContextFilter");
					
					// Static content caching applies only to the listed file extensions and is
					// left out entirely with -nocache.
					if (! nocache) {
						httpd.addFilter("syteto.webadmininterface.WebAdminCacheStaticContectFilter", new String[] { ".gif", ".bmp", ".jpg", ".png", ".css", ".ico", ".js" } );
					}
									
					// Serves the MyTests report templates folder under the /ReportTemplates web
					// path, so templates loaded by loadUserDefinedXhtmlReportTemplateItems can be
					// reached by their web path.
					httpd.addDiskDirectoryPath(REPORT_TEMPLATES_WEB_PATH, myTestsPath + fileSeparator + REPORT_TEMPLATES_DIR);
					
					// The debug filter is registered only with -debug, between the cache filter
					// and the session cookie and login filters.
					if (ParseArgs.hasOption(args, "-debug")) {
						httpd.addFilter("syteto.webadmininterface.HttpDebugFilter");
					}
					httpd.addFilter("syteto.femtowebserver.filter.HttpSessionCookieHandler", new String[] { "120","720" } );
					httpd.addFilter("syteto.webadmininterface.WebAdminLoginFilter");
					
					WebAdminHashtable.putBoolean("varFinderNeverCalledWarningEnabled", true);
					WebAdminHashtable.putBoolean("disableVarFinderInstructions", true);
					
					// join blocks the main thread until the server thread ends. Any Throwable
					// during setup or serving is only printed.
					httpd.start();
					httpd.join();
				}
				catch (Throwable ex) {
					ex.printStackTrace();
				}
			}
		}
	}
	
	
	public static void setProxyDataDumpInfo(ProxyDataDumpInfo proxyDataDumpInfo) {
		WebAdmin.proxyDataDumpInfo = new ProxyDataDumpInfo(proxyDataDumpInfo);
	}
	
	public static ProxyDataDumpInfo getProxyDataDumpInfo() {
		return proxyDataDumpInfo;	
	}
	
	public static String getInstallDirPath() {
		return installDirPath;
	}
	public static String getMyTestsPath() {
		return myTestsPath;
	}

	/**
	 * A separator is added only when myTestsPath does not already end in one of either style. So
	 * "C:\tests\" becomes "C:\tests\InlineScriptLibrary" without doubling, and "/opt/tests" gains
	 * fileSeparator first. The two methods below use the same rule.
	 */
	public static String getInlineScriptLibraryPath() {
		String dirPath = new String(myTestsPath);
		if (! dirPath.endsWith("\\") && ! dirPath.endsWith("/")) {
			dirPath += fileSeparator;
		}
		return dirPath + INLINE_SCRIPT_LIBRARY_DIR;
	}
	
	public static String getMonitoringTemplatesPath() {
		String dirPath = new String(myTestsPath);
		if (! dirPath.endsWith("\\") && ! dirPath.endsWith("/")) {
			dirPath += fileSeparator;
		}
		return dirPath + MONITORING_TEMPLATES_DIR;
	}
	
	public static String getAppDynamicsSetupPath() {
		String dirPath = new String(myTestsPath);
		if (! dirPath.endsWith("\\") && ! dirPath.endsWith("/")) {
			dirPath += fileSeparator;
		}
		return dirPath + APPDYNAMICS_SETUP_DIR;
	}
	
	/**
	 * Unlike the helpers above, this always inserts fileSeparator, whatever myTestsPath ends with.
	 */
	public static String getMyTestsTrashPath() {
		return myTestsPath + fileSeparator + TRASHNAME;
	}
	
	public static String getTrashName() {
		return TRASHNAME;
	}
	
	/**
	 * Reads the first line of installdir.dat through the system class loader, trims it and stores
	 * it in installDirPath unless it is blank. The method returns null on every path, so callers
	 * learn the result only through getInstallDirPath. Read errors leave installDirPath unchanged.
	 */
	private static String findInstallDirectory() {

		URL url = null;
		
		BufferedReader br = null;
		String line = null;
		
		try {
			url = ClassLoader.getSystemClassLoader().getResource(INSTALLDIR_FILE);
	
			if (url != null) {
				br = new BufferedReader( new InputStreamReader(url.openStream()) );
				line = br.readLine();
				br.close();
				if (line != null) {
					line = line.trim();
					if (line.length() > 0) {
							WebAdmin.installDirPath = line;
					}
				}
			}
		}
		catch (Exception ex) {
			return null;
		}
		return null;
	}
	
	/**
	 * The tests directory is the trimmed first line of mytests.dat on the class path, or user.dir
	 * plus "MyTests" when that file is missing, blank or unreadable. The folder and its Trash,
	 * InlineScriptLibrary, Plugins and MonitoringTemplates subfolders are created if absent. All
	 * I/O errors are swallowed.
	 */
	private static void findMyTestsDirectory() {
		
		String fileSepar = System.getProperty("file.separator");
		String userDir = System.getProperty("user.dir");
		
		URL url = null;
		
		BufferedReader br = null;
		String line;
		
		try {
			url = ClassLoader.getSystemClassLoader().getResource(MYTESTSDIR_FILE);
			if (url != null) {
				br = new BufferedReader( new InputStreamReader(url.openStream()) );
				line = br.readLine();
				br.close();
				if (line != null) {
					line = line.trim();
					if (line.length() > 0) {
							WebAdmin.myTestsPath = line;
					}
				}
			}
		}
		catch (Exception ex) {
		}
		
		if (WebAdmin.myTestsPath == null) {
			WebAdmin.myTestsPath = userDir + fileSepar + "MyTests";
		}
		
		try { 
			File f = new File(myTestsPath);
			if (! f.exists()) {
				// mkdirs also creates any missing parent folders. Only in this branch, where the
				// folder is new, is mytests.dat written.
				f.mkdirs();		// create "MyTests" directory
				Stdout.log("");
				Stdout.log("directory '"+myTestsPath+"' created");		// telling user that "MyTests" directory was created
				Stdout.log("");
				
					try {
						File fp = f.getParentFile();
						// Written into the parent folder of the new tests folder and holds that
						// parent path followed by "MyTests".
						FileWriter fw = new FileWriter(fp.getPath()+fileSepar+MYTESTSDIR_FILE);
						fw.write(fp.getPath()+fileSepar+"MyTests");			// writing location of MyTests folder
						fw.close();
					}
					catch (Exception ex) {
					}
			}
			f = new File(myTestsPath + fileSepar + TRASHNAME);
			if (! f.exists()) {
				// Plain mkdir is enough here because myTestsPath exists by this point; failures
				// are ignored.
				f.mkdir();
			}
	
			f = new File(myTestsPath + fileSepar + INLINE_SCRIPT_LIBRARY_DIR);
			if (! f.exists()) {
				f.mkdir();
			}

			f = new File(myTestsPath + fileSepar + PLUGINDIR);
			if (! f.exists()) {
				f.mkdir();
			}
			
			f = new File(myTestsPath + fileSepar + MONITORING_TEMPLATES_DIR);
			if (! f.exists()) {
				f.mkdir();
			}
			
		}
		catch (Exception ex) {
		}		
		
	}
	
	
	public static File getPrxsniffProductJar() {
		return prxsniffProductJar;
	}
	
	/**
	 * First looks up prxsniff.jar through the system class loader. A URL file part containing '+'
	 * or '%' is URL-decoded, so "/opt/my%20app/prxsniff.jar" becomes "/opt/my app/prxsniff.jar"; a
	 * literal '+' would likewise turn into a space. Otherwise it falls back to prxsniff.jar in the
	 * working directory, returned in canonical form, or null if that file is missing or cannot be
	 * resolved.
	 */
	private static File findPrxsniffProductJar() {
		File file = null;
		URL url = ClassLoader.getSystemClassLoader().getResource("prxsniff.jar");
		
		if (url != null) {
			String fileName = url.getFile();	
			if (fileName.indexOf("+") >= 0 || fileName.indexOf("%") >= 0) {
				fileName = URLDecoder.decode(fileName);
			}
			file = new File(fileName);
			return file;
		}
		
		try {
			file = new File( "." + fileSeparator + "prxsniff.jar");
			if (! file.exists()) {
				return null;
			}
			return file.getCanonicalFile();
		}
		catch (IOException ex) {
			return null;
		}
	}

	public static WebAdminJavaSetup getWebAdminJavaSetup() {
		return webAdminJavaSetup;
	}

	public static void setWebAdminJavaSetup(WebAdminJavaSetup webAdminJavaSetup) throws IOException {
		WebAdmin.webAdminJavaSetup = new WebAdminJavaSetup(webAdminJavaSetup);
		WebAdmin.webAdminJavaSetup.writeToDisk();
	}

	
	/**
	 * Builds a new PluginList on each call, so the plugin set is read again every time, and sorts
	 * it by plugin name.
	 */
	private static PluginListElement[] loadPluginList(LoadtestExternalResources externalResources) {
		PluginListElement[] ple = new PluginList(externalResources).getPluginList();
		PluginListElement.sortByPluginName(ple);
		return ple;
	}
	
	/**
	 * Keeps only the class loaders whose plugin type equals pluginType and sorts them by plugin
	 * name. Returns an empty array when none match.
	 */
	public static GenericPluginClassLoader[] loadPluginList(int pluginType, LoadtestExternalResources externalResources) {
		PluginListElement[] ple = loadPluginList(externalResources);
		ArrayList<GenericPluginClassLoader> al = new ArrayList<GenericPluginClassLoader>(); 
		for (int i=0 ; i<ple.length ; i++) {
			if (ple[i].getPluginClassLoader().getPluginType() == pluginType) {
				al.add(ple[i].getPluginClassLoader());
			}
		}		
		GenericPluginClassLoader[] plugins = al.toArray(new GenericPluginClassLoader[0]);
		GenericPluginClassLoader.sortByPluginName(plugins);
		return plugins;
	}

	/**
	 * Matches the class name ignoring case and returns the first match in name-sorted order, or
	 * null when no plugin matches.
	 */
	public static GenericPluginClassLoader loadPlugin(String className, LoadtestExternalResources externalResources) {
		PluginListElement[] ple = loadPluginList(externalResources);
		for (int i=0 ; i<ple.length ; i++) {
			if (ple[i].getPluginClassLoader().getClassName().equalsIgnoreCase(className)) {
				return ple[i].getPluginClassLoader();
			}
		}		
		return null;
	}
		
	
	public static XhtmlReportTemplateItem[] loadUserDefinedXhtmlReportTemplateItems() {
		Vector<XhtmlReportTemplateItem> v = new Vector<XhtmlReportTemplateItem>();
		File dir = new File(myTestsPath + fileSeparator + REPORT_TEMPLATES_DIR);
		if (dir.exists()) {
			File[] files = dir.listFiles();
			for (int i=0 ; i<files.length ; i++) {		
				if (! files[i].isDirectory() && files[i].getName().toLowerCase().endsWith(".html")) {
					BufferedReader br = null;
					try {
						br = new BufferedReader(new FileReader(files[i]));
						XhtmlReportTemplateItem rti = XhtmlReportTemplateList.parseReportTemplate(br, REPORT_TEMPLATES_WEB_PATH + "/" + files[i].getName(), false);
						br.close();
						if (rti != null) {
							v.addElement(rti);
						}
					}
					catch (Exception ex) {
						if (br != null) {
							try {
								br .close();
							}
							catch (Exception ex2) {}
						}
						ex.printStackTrace();
					}
				}
			}
		}
		XhtmlReportTemplateItem[] rtis = new XhtmlReportTemplateItem[v.size()];
		for (int i=0 ; i<v.size() ; i++) {
			rtis[i] = v.elementAt(i);
		}
		return rtis;
	}
	
	
	// returns the bytes of a 1x1 pixel GIF image
	public static byte[] getXXXXXX() {
		int[] b = new int[] { 
		0x47, 0x49, 0x46, 0x38, 0x39, 0x61, 0x01, 0x00, 
		0x01, 0x00, 0x80, 0xff, 0x00, 0xc0, 0xc0, 0xc0, 
		0x00, 0x00, 0x00, 0x21, 0xf9, 0x04, 0x01, 0x00, 
		0x00, 0x00, 0x00, 0x2c, 0x00, 0x00, 0x00, 0x00, 
		0x01, 0x00, 0x01, 0x00, 0x00, 0x02, 0x02, 0x44, 
		0x01, 0x00, 0x3b 
		};
		// The table is written as ints so values above 0x7f need no casts. Each one is narrowed to
		// a byte here, keeping its low 8 bits.
		byte[] b2 = new byte[b.length];
		for (int i=0; i<b.length; ++i) {
			b2[i] = (byte) b[i];
		}
		return b2;
	}

	/**
	 * Returns a new ExecAgentConnectDataList built from the stored one rather than the stored
	 * object itself. The setter below likewise stores a new instance built from its argument.
	 */
	public static ExecAgentConnectDataList getExecAgentConnectDataList() {
		return new ExecAgentConnectDataList(execAgentConnectDataList);
	}

	public static void setExecAgentConnectDataList(ExecAgentConnectDataList execAgentConnectDataList) {
		WebAdmin.execAgentConnectDataList = new ExecAgentConnectDataList(execAgentConnectDataList);
	}

	/**
	 * Sorts by file name ascending, ignoring case. Ties are broken by the parent path, with a null
	 * parent compared as "" so files without a parent sort first.
	 */
	public static void sortFilesByNameAndPath(File[] files) {
		Arrays.sort(
			files,
			new Comparator() {
				public int compare(Object o1, Object o2) {
					File f1 = (File) o1;
					File f2 = (File) o2;
					int result = f1.getName().compareToIgnoreCase(f2.getName());
					if (result!= 0) {
						return result;
					}
					String p1 = f1.getParent();
					if (p1 == null) {
						p1 = "";
					}
					String p2 = f2.getParent();
					if (p2 == null) {
						p2 = "";
					}
					return p1.compareToIgnoreCase(p2);
				}
			}
		);
	}

	/**
	 * File names are compared in descending order, ignoring case, but ties on name still fall back
	 * to the parent path in ascending order.
	 */
	public static void sortFilesByReverseNameAndPath(File[] files) {
		Arrays.sort(
			files,
			new Comparator() {
				public int compare(Object o1, Object o2) {
					File f1 = (File) o1;
					File f2 = (File) o2;
					int result = f2.getName().compareToIgnoreCase(f1.getName());
					if (result!= 0) {
						return result;
					}
					String p1 = f1.getParent();
					if (p1 == null) {
						p1 = "";
					}
					String p2 = f2.getParent();
					if (p2 == null) {
						p2 = "";
					}
					return p1.compareToIgnoreCase(p2);
				}
			}
		);
	}

	/**
	 * Sorts by parent path first (null treated as ""), then by file name, both ascending and
	 * ignoring case.
	 */
	public static void sortFilesByPathAndName(File[] files) {
		Arrays.sort(
			files,
			new Comparator() {
				public int compare(Object o1, Object o2) {
					File f1 = (File) o1;
					File f2 = (File) o2;
					String p1 = f1.getParent();
					if (p1 == null) {
						p1 = "";
					}
					String p2 = f2.getParent();
					if (p2 == null) {
						p2 = "";
					}
					int result = p1.compareToIgnoreCase(p2);
					if (result != 0) {
						return result;
					}
					return f1.getName().compareToIgnoreCase(f2.getName());
				}
			}
		);
	}

	/**
	 * Parent paths are sorted in descending order, and files within the same parent are sorted by
	 * name ascending.
	 */
	public static void sortFilesByReversePathAndName(File[] files) {
		Arrays.sort(
			files,
			new Comparator() {
				public int compare(Object o1, Object o2) {
					File f1 = (File) o1;
					File f2 = (File) o2;
					String p1 = f1.getParent();
					if (p1 == null) {
						p1 = "";
					}
					String p2 = f2.getParent();
					if (p2 == null) {
						p2 = "";
					}
					int result = p2.compareToIgnoreCase(p1);
					if (result != 0) {
						return result;
					}
					return f1.getName().compareToIgnoreCase(f2.getName());
				}
			}
		);
	}

	/**
	 * Oldest lastModified first, with ties broken by name. The values are compared with < and >
	 * rather than subtracted, so no long difference has to be cast to int.
	 */
	public static void sortFilesByTimeAndName(File[] files) {
		Arrays.sort(
			files,
			new Comparator() {
				public int compare(Object o1, Object o2) {
					File f1 = (File) o1;
					File f2 = (File) o2;
					long l1 = f1.lastModified();
					long l2 = f2.lastModified();
					if (l1 > l2) {
						return 1;
					}
					else
					if (l1 < l2) {
						return -1;
					}
					return f1.getName().compareToIgnoreCase(f2.getName());
				}
			}
		);
	}

	/**
	 * Newest lastModified first, with files that have the same time ordered by name ascending,
	 * ignoring case.
	 */
	public static void sortFilesByReverseTimeAndName(File[] files) {
		Arrays.sort(
			files,
			new Comparator() {
				public int compare(Object o1, Object o2) {
					File f1 = (File) o1;
					File f2 = (File) o2;
					long l1 = f1.lastModified();
					long l2 = f2.lastModified();
					if (l1 < l2) {
						return 1;
					}
					else
					if (l1 > l2) {
						return -1;
					}
					return f1.getName().compareToIgnoreCase(f2.getName());
				}
			}
		);
	}

}
