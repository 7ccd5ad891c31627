package syteto.generator;
import syteto.proxysniffer.ProxySnifferSettings;
import syteto.proxysniffer.ProxySnifferVar;
import syteto.proxysniffer.ProxySnifferVarAssignerLoadtestPlugin;
import syteto.proxysniffer.ProxySnifferVarExtractorDataInstance;
import syteto.proxysniffer.ProxySnifferVarExtractorInputFile;
import syteto.proxysniffer.ProxySnifferVarExtractorLoadtestPlugin;
import syteto.proxysniffer.ProxySnifferVarExtractorUserInputField;
import syteto.proxysniffer.ProxySnifferVarHandler;
import syteto.proxysniffer.ProxySnifferVarSourceDataInstance;
import syteto.proxysniffer.ProxySnifferVarSourceHandler;
import syteto.proxysniffer.ProxySnifferVarSourceLoadtestPlugin;
import syteto.proxysniffer.ProxySnifferVarSourceTextfile;
import syteto.proxysniffer.ProxySnifferVarSourceUserInputField;
import syteto.utils.ExternalParamFile;
import syteto.utils.FileCache;
import syteto.utils.NextProxyConfig;
import syteto.webadmininterface.DisplayListCache;
import java.io.PrintWriter;

/**
 * This clas is responsible to create the source code of the load test program.
 */
public class CreateLoadtestProgram
{
	/**
	 * Only its parameter count is used here; a positive count makes main read the external
	 * parameter file at runtime.
	 */
	private ExternalParamFile externalParamFile = new ExternalParamFile();
	private String strippedFileName = null;
	/**
	 * A non-null value means the test runs over an outbound proxy, so main prints a warning and
	 * records the proxy info and a test description.
	 */
	private NextProxyConfig nextProxyConfig = null;
	/**
	 * A value of 2 means the URL content test is disabled, which adds a console warning and a
	 * result warning.
	 */
	private int contentTestAlgorithm = 0;
	/**
	 * This decides both the thread limit passed to PerformanceData and the summary line about
	 * parallel threads.
	 */
	private boolean containsParallelExecutedURLs = false;
	/**
	 * A non-null value makes main load an embedded PKCS#12 client certificate; this method does
	 * not write the value itself.
	 */
	private String pkcs12String = null;
	/**
	 * When set, main opens pkcs12certs.zip, which must be zipped together with the class file.
	 */
	private boolean pkcs12Option = false;
	private String dpCertString = null;
	private boolean dpCertOption = false;
	/**
	 * This must be set before writeMain, which emits one USER_AGENT_<n> override per item.
	 */
	private UserAgentMap userAgentMap = null;
	/**
	 * A non-empty cache makes main read each cached request file at startup, exiting with -2 if
	 * one cannot be opened.
	 */
	private FileCache largeASCIIrequestFileCache = new FileCache();

	/**
	 * Writes the main method
	 */
	private void writeMain(DisplayListCache displayListCache, ProxySnifferVarSourceHandler varSourceHandler, ProxySnifferVarHandler varHandler,
			                   PrintWriter writer, int pageBreaks, int maxThreadSteps, InnerLoopStackStatistic innerLoopStackStatistic)
	{
		// Writes main() of the generated program: argument parsing, setup, the user start loop,
		// the wait loop and result saving. pageBreaks and maxThreadSteps become literals in the
		// generated code and must match its execute().
		ProxySnifferVarSourceUserInputField tempUserInputField;
		ProxySnifferVar tempVar;
		String tempString1;
		String tempString2;
		String tempString3;
		String tempString4;
		boolean tempBoolean;
		ProxySnifferVarSourceDataInstance[] sources;
		ProxySnifferVarExtractorDataInstance[] extractors;
		ProxySnifferVarSourceTextfile tempVarSourceTextfile;
		ProxySnifferVarExtractorInputFile tempVarExtractorInputFile;
		ProxySnifferVar[] vars;
		ProxySnifferVarAssignerLoadtestPlugin[] assigners;
		ProxySnifferVarExtractorLoadtestPlugin[] extractorsLoadtestPlugin;

		// get all user input fields
		sources = varSourceHandler.getVarSources(3);

		writer.println("");
		writer.println("");
		writer.println("");
		writer.println("	/**");
		writer.println("	 * Main program. Starts the test and waits until all have been done.");
		writer.println("	 */");
		writer.println("	public static void main(String[] args)");
		writer.println("	{");
		writer.println("		// check command line argument -h or -help");
		writer.println("		if ((ParseArgs.hasOption(args, \"-h\")) || (ParseArgs.hasOption(args, \"-help\")))");
		writer.println("		{");
		writer.println("			System.out.println();");
		writer.println("			System.out.println(\"Help - Proxy Sniffer Load Test Program:\");");
		writer.println("			System.out.println();");
		if (sources.length > 0)
		{
			for (int i = 0; i < sources.length; i++)
			{
				// getVarSources(3) is expected to return only user input fields, because any other
				// source type fails this cast. The variable name is printed unconverted as an
				// option and is used later as a Java identifier, so it must be a valid identifier.
				tempUserInputField = (ProxySnifferVarSourceUserInputField) sources[i];
				tempString1 = tempUserInputField.getVarName();
				tempString2 = tempUserInputField.getVarLabelText();
				tempString3 = tempUserInputField.getDefaultValue();
				// The line is left open with print so the padding and the label follow on the same
				// output line. Padding reaches 20 columns: a 4-character name gets 16 spaces, and
				// a name of 20 or more characters gets none.
				writer.print("			System.out.println(\"-" + tempString1 + " <user-input-field>");
				// add white space in front of \" in order to create proper vertical text alignment in output text in ascii font "courier" or "lucida sans typewriter"
				for (int j = 20; j > tempString1.length(); j--)
					writer.print(" ");
				writer.println(" ->> required argument: " + StringToJava.convert(tempString2) + "\");");
			}
			writer.println("			System.out.println();");
		}
		writer.println("			System.out.println(\"-u <number>              ->> required argument: number of concurrent users\");");
		writer.println("			System.out.println(\"-d <seconds>             ->> required argument: planned test duration in seconds (default: 30, 0 = unlimited)\");");
		writer.println("			System.out.println(\"-t <seconds>             ->> required argument: request timeout per url in seconds\");");
		writer.println("			System.out.println();");
		writer.println("			System.out.println(\"-sdelay <milliseconds>   ->> startup delay time between concurrent users in milliseconds (default: 200)\");");
		writer.println("			System.out.println(\"-mtpu <number>           ->> maximum number of parallel threads per user (default: \" + MAX_PARALLEL_THREADS_PER_USER + \")\");");
		writer.println("			System.out.println(\"-maxloops <number>       ->> maximum number of loops per user (default: 0 = unlimited)\");");
		writer.println("			System.out.println(\"-downlink <kbps>         ->> maximum downlink network bandwidth per user in kilobits per second (default: 0 = unlimited)\");");
		writer.println("			System.out.println(\"-uplink <kbps>           ->> maximum uplink network bandwidth per user in kilobits per second (default: 0 = unlimited)\");");
		writer.println("			System.out.println(\"-multihomed <filename>   ->> use serveral client ip addresses - file format: <addr1>, <addr2>, ... (all on the same line)\");");
		writer.println("			System.out.println(\"-sampling <seconds>      ->> statistic sampling interval in seconds (default: 15)\");");
		writer.println("			System.out.println(\"-percpage <percent>      ->> additional sampling rate per web page call in percent (default: 100)\");");
		writer.println("			System.out.println(\"-percurl <percent>       ->> additional sampling rate per url call in percent (default: 0)\");");
		writer.println("			System.out.println(\"-percurlopt <level>      ->> extended sampling level per url call, see application reference manual (default: 0 = disabled)\");");
		writer.println("			System.out.println(\"-maxerrsnap <number>     ->> maximum number of error snapshots per url (default: 0 = unlimited)\");");
		writer.println("			System.out.println(\"-maxerrmem <megabytes>   ->> maximum size of memory in megabytes which can be used for error snapshots (default: 20, -1 = unlimited)\");");
		writer.println("			System.out.println(\"-nosdelayCluster         ->> apply startup delay time between concurrent users per exec agent, but not per cluster job (default: apply per cluster job)\");");
		// There are three escaping levels. \\\" here becomes \" in the generated source, which
		// prints a literal quote, so the help shows -setuseragent "<text>".
		writer.println("			System.out.println(\"-setuseragent \\\"<text>\\\"   ->> replace the recorded value of the HTTP request header field User-Agent with a new value\");");
		writer.println("			System.out.println(\"-collect <host>[:<port>] ->> collect additional data from external measuring agents (data collectors)\");");
		writer.println("			System.out.println(\"-res <filename>          ->> overrides the default name of the binary output file\");");
		writer.println("			System.out.println(\"-nores                   ->> disables to create the binary output file\");");
		writer.println("			System.out.println();");
		writer.println("			System.out.println(\"-ssl <version>           ->> set SSL version: possible options are \\\"all\\\" (default), \\\"v3\\\", \\\"tls\\\", \\\"tls11\\\" or \\\"tls12\\\"\");");
		writer.println("			System.out.println(\"-sslcache <seconds>      ->> timeout of user-related SSL session cache (default: 300, 0 = cache disabled)\");");
		writer.println("			System.out.println(\"-sslrandom <type>        ->> set the type of the random generator used for SSL handshakes: possible options are \\\"fast\\\", \\\"iaik\\\" (default) or \\\"java\\\"\");");
		writer.println("			System.out.println(\"-sslcmode                ->> apply SSL/HTTPS compatibility workarounds for deficient SSL servers\");");
		writer.println("			System.out.println(\"-ecc                     ->> enable support of elliptic curve cryptography (ECC)\");");
		writer.println("			System.out.println(\"-nosni                   ->> disable support of server name indication (SNI)\");");
		writer.println("			System.out.println(\"-snicritical             ->> set the TLS SNI extension as critical (default: non-critical)\");");
		writer.println("			System.out.println();");
		writer.println("			System.out.println(\"-dnssrv <IP-1>[,IP-N])   ->> use specific DNS server(s) to resolve DNS host names (default: use OS to resolve host names)\");");
		writer.println("			System.out.println(\"-dnshosts <filename>     ->> use specific DNS hosts file (default: use OS to resolve host names)\");");
		writer.println("			System.out.println(\"-dnstranslation <filename> ->> use a DNS translation file that converts DNS names. It might be needed to disable TLS SNI if this option is used\");");
		writer.println("			System.out.println(\"-dnsenattl               ->> enable consideration of DNS TTL by using the received TTL-values from the DNS Server(s) (default: TTL disabled)\");");
		writer.println("			System.out.println(\"-dnsfixttl <seconds>     ->> enable DNS TTL by using a fixed TTL-value of seconds for all DNS resolves\");");
		writer.println("			System.out.println(\"-dnsperloop              ->> perform new DNS resolves for each executed loop. All resolves are stable within the same loop (no consideration of DNS TTL within a loop)\");");
		writer.println("			System.out.println(\"-dnsstatistic            ->> collect statistical data about DNS resolutions. Note: use this option only if not any other, more specific DNS option is enabled\");");
		writer.println("			System.out.println(\"-dnsdebug                ->> debug DNS resolves and the DNS cache\");");
		writer.println("			System.out.println();");
		writer.println("			System.out.println(\"-dfl                     ->> debug execution steps of all failed loops to standard output\");");
		writer.println("			System.out.println(\"-dl                      ->> debug execution steps of all loops to standard output\");");
		writer.println("			System.out.println(\"-dh                      ->> debug HTTP protocol headers to standard output, includes the -dl option\");");
		writer.println("			System.out.println(\"-dc                      ->> debug HTTP content data to standard output, includes the -dl option\");");
		writer.println("			System.out.println(\"-dhc                     ->> debug HTTP protocol headers and HTTP content data to standard output, includes the -dl option\");");
		writer.println("			System.out.println(\"-dC                      ->> debug cookies to standard output, includes the -dl option\");");
		writer.println("			System.out.println(\"-dK                      ->> debug keep-alive (socket pool) to standard output, includes the -dl option\");");
		writer.println("			System.out.println(\"-dssl                    ->> debug SSL handshake (https) to standard output, includes the -dl and the -dK option\");");
		writer.println("			System.out.println();");
		writer.println("			System.out.println(\"-tz <timezone>           ->> set time zone (see Application Reference Manual: supported time zones)\");");
		writer.println("			System.out.println(\"-dgs a|c                 ->> set number format (decimal group separator) a = '  c = ,\");");
		writer.println("			System.out.println(\"-annotation <text>       ->> adds an annotation for this test run\");");
		writer.println("			System.out.println();");
		writer.println("			System.out.println(\"-execAgentHost <ip address or dns name>      ->> set the ip address or the dns name of the exec agent from which the license is used (default: 127.0.0.1)\");");
		writer.println("			System.out.println(\"-execAgentPort <port>                        ->> set the tcp/ip port of the exec agent (default: 7993)\");");
		writer.println("			System.out.println(\"-execAgentProtocol <plain | http | https>    ->> set the protocol of the exec agent (default: plain)\");");
		writer.println("			System.out.println(\"-execAgentUsername <string>                  ->> set the auth. username for the exec agent (default: [no username])\");");
		writer.println("			System.out.println(\"-execAgentPassword <string>                  ->> set the auth. password for the exec agent (default: [no password])\");");
		writer.println("			System.out.println();");
		writer.println("			System.out.println(\"-h                       ->> display this help text\");");
		writer.println("			System.out.println(\"-help                    ->> display this help text\");");
		writer.println("			System.out.println();");
		writer.println("			System.exit(-1);");
		writer.println("		}");
		writer.println("		");
		writer.println("		System.out.println(\"+----------------------------------------------------------------+\");");
		writer.println("		System.out.println(\"| Welcome to the ZebraTester Load Test Program.                  |\");");
		writer.println("		System.out.println(\"| Additional help available with program argument \\\"-help\\\"        |\");");
		writer.println("		System.out.println(\"| Procedure Copyright by Example Engineering Company Ltd,        |\");");
		writer.println("		System.out.println(\"| a company of the Nexus group. All rights reserved.             |\");");
		writer.println("		System.out.println(\"+----------------------------------------------------------------+\");");
		writer.println("		");

		if (nextProxyConfig != null)
		{
			writer.println("		");
			writer.println("		System.out.println();");
			writer.println("		System.out.println(\"*** Warning: Loadtest over HTTP(S) Proxy ***\");");
			writer.println("		");
		}

		if (contentTestAlgorithm == 2)	// 2 = url content test disabled
		{
			writer.println("		");
			writer.println("		System.out.println();");
			writer.println("		System.out.println(\"*** Warning: Url content test disabled ***\");");
			writer.println("		");
		}

		writer.println("		// check command line argument -ecc");
		// -ecc is read before SSL initialization so that ECC can be enabled right after
		// SSLInit.execute().
		writer.println("		sslECC = (ParseArgs.hasOption(args, \"-ecc\"));       // enable ssl ecc ?");
		writer.println("		");

		// initialize SSL support at startup time.
		if (ProxySnifferSettings.key.isSslEnabled())
		{
			// This is emitted only when the settings key enables SSL at generation time. Without
			// it the generated program never initializes SSL, and -ecc only sets the flag and the
			// warning.
			writer.println("		// initialize ssl/https support");
			writer.println("		SSLInit.execute();");
			writer.println("		if (sslECC)");
			writer.println("			SSLInit.enableECC();");
			writer.println("		");
		}

		writer.println("		// check command line argument -nosni");
		writer.println("		if (ParseArgs.hasOption(args, \"-nosni\"))            // disable ssl sni ?");
		writer.println("			sslSNI = false;");
		writer.println("		");
		writer.println("		// check command line argument -snicritical");
		writer.println("		if (ParseArgs.hasOption(args, \"-snicritical\"))      // set ssl sni as critical tls extension ?");
		writer.println("			sslSNICirical = true;");
		writer.println("		");

		writer.println("		// set default character set for response content tests");
		// prxCharEncoding becomes the default for content tests and is also passed to every input
		// file reader.
		writer.println("		setCharEncoding(prxCharEncoding);");
		writer.println("		");

		writer.println("		// check command line argument -tz <timezone>");
		writer.println("		String timeZoneString = ParseArgs.getString(args, \"-tz\");");
		writer.println("		if (timeZoneString != null)");
		writer.println("			defaultTimeZone = timeZoneString.toUpperCase(); // set time zone?");
		// This runs with or without -tz, so a default time zone is always applied; a given value
		// is upper-cased first.
		writer.println("		ZoneTime.setDefaultTimeZone(defaultTimeZone);");
		writer.println("		");
		writer.println("		// check command line argument -dgs a|c");
		writer.println("		String dgs = ParseArgs.getString(args, \"-dgs\");");
		writer.println("		if (dgs != null)");
		writer.println("		{");
		writer.println("			if (dgs.equalsIgnoreCase(\"a\"))");
		// '\\'' here becomes '\'' in the generated code, an apostrophe used as the group
		// separator. Any -dgs value other than a or c keeps the default.
		writer.println("				defaultNumberGroupingSeparator = '\\'';");
		writer.println("			if (dgs.equalsIgnoreCase(\"c\"))");
		writer.println("				defaultNumberGroupingSeparator = ',';");
		writer.println("		}");
		writer.println("		Lib.setDefaultNumberGroupingSeparator(defaultNumberGroupingSeparator);");
		writer.println("		");
		writer.println("		// check command line argument -annotation <text>");
		writer.println("		String testRunAnnotation = ParseArgs.getString(args, \"-annotation\");");
		writer.println("		if (testRunAnnotation != null)");
		writer.println("		{");
		// Quotes are stripped only when the value both starts and ends with one. "\"nightly run\""
		// becomes nightly run, while a value quoted on one side only is kept as it is.
		writer.println("			if (testRunAnnotation.startsWith(\"\\\"\") && testRunAnnotation.endsWith(\"\\\"\"))");
		writer.println("				testRunAnnotation = testRunAnnotation.substring(1, testRunAnnotation.length() - 1);");
		writer.println("		}");
		writer.println("		");
		writer.println("		// check command line argument -ssl");
		writer.println("		String newSslProtocolVersion = ParseArgs.getString(args, \"-ssl\");");
		// Values other than the recognised names leave sslProtocolVersion unchanged. Matching
		// ignores case, but the lowercase name is stored.
		writer.println("		if (newSslProtocolVersion != null)");
		writer.println("		{");
		writer.println("			if (newSslProtocolVersion.equalsIgnoreCase(\"v2\"))");
		writer.println("				sslProtocolVersion = \"v2\";");
		writer.println("			if (newSslProtocolVersion.equalsIgnoreCase(\"v3\"))");
		writer.println("				sslProtocolVersion = \"v3\";");
		writer.println("			if (newSslProtocolVersion.equalsIgnoreCase(\"tls\"))");
		writer.println("				sslProtocolVersion = \"tls\";");
		writer.println("			if (newSslProtocolVersion.equalsIgnoreCase(\"tls11\"))");
		writer.println("				sslProtocolVersion = \"tls11\";");
		writer.println("			if (newSslProtocolVersion.equalsIgnoreCase(\"tls12\"))");
		writer.println("				sslProtocolVersion = \"tls12\";");
		writer.println("		}");
		writer.println("		");
		writer.println("		// check command line argument -sslcache <seconds>");
		// A value of 0 disables the session cache, and both the summary and a test description
		// report that case.
		writer.println("		Integer newSslSessionCacheTimeout = ParseArgs.getInteger(args, \"-sslcache\");");
		writer.println("		if (newSslSessionCacheTimeout != null)");
		writer.println("			sslSessionCacheTimeout = newSslSessionCacheTimeout.intValue();");
		writer.println("		");
		writer.println("		// check command line argument -sslrandom");
		writer.println("		String sslHandshakeRandomGeneratorTypeStr = ParseArgs.getString(args, \"-sslrandom\");");
		writer.println("		if (sslHandshakeRandomGeneratorTypeStr != null)");
		writer.println("		{");
		writer.println("			if (sslHandshakeRandomGeneratorTypeStr.equalsIgnoreCase(\"java\"))");
		writer.println("				sslHandshakeRandomGeneratorType = HttpSocketPool.SSL_HANDSHAKE_RANDOM_GENERATOR_TYPE_JAVA_DEFAULT;");
		writer.println("			if (sslHandshakeRandomGeneratorTypeStr.equalsIgnoreCase(\"iaik\"))");
		writer.println("				sslHandshakeRandomGeneratorType = HttpSocketPool.SSL_HANDSHAKE_RANDOM_GENERATOR_TYPE_IAIK_DEFAULT;");
		writer.println("			if (sslHandshakeRandomGeneratorTypeStr.equalsIgnoreCase(\"fast\"))");
		writer.println("				sslHandshakeRandomGeneratorType = HttpSocketPool.SSL_HANDSHAKE_RANDOM_GENERATOR_TYPE_FAST;");
		writer.println("		}");
		writer.println("		");
		writer.println("		// check command line argument -sslcmode");
		writer.println("		sslcmode = ParseArgs.hasOption(args, \"-sslcmode\");  // enable ssl/https compatibility workarounds?");
		writer.println("		");
		writer.println("		// check command line argument -dfl");
		writer.println("		debugFailedLoops = ParseArgs.hasOption(args, \"-dfl\"); // debug failed loops?");
		writer.println("		");
		writer.println("		// check command line argument -dl");
		writer.println("		debugLoops = ParseArgs.hasOption(args, \"-dl\");      // debug loops?");
		writer.println("		");
		writer.println("		// check command line argument -dh");
		writer.println("		debugHttp = ParseArgs.hasOption(args, \"-dh\");       // debug http?");
		// -dh, -dc, -dC, -dK and -dssl each imply -dl, and -dssl also implies -dK.
		writer.println("		if (debugHttp)");
		writer.println("			debugLoops = true;");
		writer.println("		");
		writer.println("		// check command line argument -dc");
		writer.println("		debugContent = ParseArgs.hasOption(args, \"-dc\");    // debug content?");
		writer.println("		if (debugContent)");
		writer.println("			debugLoops = true;");
		writer.println("		");
		// The -dhc check must stay after the -dh and -dc checks. Those lines assign debugHttp and
		// debugContent outright, so if this block were moved above them, a false from hasOption
		// would undo -dhc.
		writer.println("		// check command line argument -dhc");
		writer.println("		if (ParseArgs.hasOption(args, \"-dhc\"))				// debug http and content");
		writer.println("		{");
		writer.println("			debugLoops = true;");
		writer.println("			debugHttp = true;");
		writer.println("			debugContent = true;");
		writer.println("		}");
		writer.println("		");
		writer.println("		// check command line argument -dC");
		writer.println("		debugCookies = ParseArgs.hasOption(args, \"-dC\");    // debug cookies?");
		writer.println("		if (debugCookies)");
		writer.println("			debugLoops = true;");
		writer.println("		");
		writer.println("		// check command line argument -dK");
		writer.println("		debugKeepAlive = ParseArgs.hasOption(args, \"-dK\");  // debug keep.alive (socket pool)?");
		writer.println("		if (debugKeepAlive)");
		writer.println("			debugLoops = true;");
		writer.println("		");
		writer.println("		// check command line argument -dssl");
		writer.println("		debugSsl = ParseArgs.hasOption(args, \"-dssl\");      // debug keep.alive (socket pool)?");
		writer.println("		if (debugSsl)");
		writer.println("		{");
		writer.println("			debugLoops = true;");
		writer.println("			debugKeepAlive = true;");
		writer.println("		}");
		writer.println("		");
		writer.println("		// get startup delay");
		writer.println("		Integer newStartupDelay = ParseArgs.getInteger(args, \"-sdelay\");");
		writer.println("		if (newStartupDelay != null)");
		writer.println("			plannedStartupDelay = newStartupDelay.intValue();");
		writer.println("		");
		writer.println("		// get max. parallel threads per user - note: only valid if CONTAINS_PARALLEL_EXECUTED_URLS = true");
		writer.println("		Integer newMaxParallelThreadsPerUser = ParseArgs.getInteger(args, \"-mtpu\");");
		writer.println("		if (newMaxParallelThreadsPerUser != null)");
		writer.println("		{");
		// Zero or negative -mtpu values are ignored and the default is kept.
		writer.println("			if (newMaxParallelThreadsPerUser.intValue() > 0)");
		writer.println("				maxParallelThreadsPerUser = newMaxParallelThreadsPerUser.intValue();");
		writer.println("		}");
		writer.println("		// get maximum number of loops per user");
		// The limit is reset explicitly, so without -maxloops it is 0, which means unlimited.
		writer.println("		maxPlannedLoops = 0;  // maximum loops per user, 0 = unlimited");
		writer.println("		Integer newLoops = ParseArgs.getInteger(args, \"-maxloops\");");
		writer.println("		if (newLoops != null)");
		writer.println("			maxPlannedLoops = newLoops.intValue();");
		writer.println("		");
		writer.println("		// get maximum downlink network bandwidth per user (default = unlimited)");
		writer.println("		Integer newDownlinkBandwidth = ParseArgs.getInteger(args, \"-downlink\");");
		writer.println("		if (newDownlinkBandwidth != null)");
		writer.println("			downlinkBandwidth = newDownlinkBandwidth.intValue();");
		writer.println("		");
		writer.println("		// get maximum uplink network bandwidth per user (default = unlimited)");
		writer.println("		Integer newUplinkBandwidth = ParseArgs.getInteger(args, \"-uplink\");");
		writer.println("		if (newUplinkBandwidth != null)");
		writer.println("			uplinkBandwidth = newUplinkBandwidth.intValue();");
		writer.println("		");
		// The hosts-file step must stay first among the DNS options because it is the only one
		// that builds the cache from a file. Every later option reuses an existing dnsCache and
		// creates a plain one only when none exists, so moving this step later would replace a
		// cache the other options have already configured.
		writer.println("		// use test-specific DNS hosts file (optional) ?");
		writer.println("		String dnsHostsFile = ParseArgs.getIgnoreCaseString(args, \"-dnshosts\");");
		writer.println("		if (dnsHostsFile != null)");
		writer.println("		{");
		writer.println("			try");
		writer.println("			{");
		writer.println("				dnsCache = new DNSCache(dnsHostsFile);");
		writer.println("			}");
		writer.println("			catch (IOException ie)");
		writer.println("			{");
		writer.println("				System.out.println(\"*** ERROR: unable to read DNS hosts file \" + dnsHostsFile + \" ***\");");
		writer.println("				System.out.println(\"*** Hint: you have to ZIP \" + dnsHostsFile + \" together with the compiled class of the load test program ***\");");
		writer.println("				ie.printStackTrace();");
		writer.println("				System.exit(-1);");
		writer.println("			}");
		writer.println("		}");
		writer.println("		");
		writer.println("		// use test-specific DNS translation table (optional) ?");
		writer.println("		String dnsTranslationTableFile = ParseArgs.getIgnoreCaseString(args, \"-dnstranslation\");");
		writer.println("		if (dnsTranslationTableFile != null)");
		writer.println("		{");
		writer.println("			try");
		writer.println("			{");
		writer.println("				DNSTranslationTable dnsTranslationTable = new DNSTranslationTable(new File(dnsTranslationTableFile));");
		writer.println("				if (dnsCache == null)");
		writer.println("					dnsCache = new DNSCache();");
		writer.println("				dnsCache.setDNSTranslationTable(dnsTranslationTable);");
		writer.println("			}");
		writer.println("			catch (IOException ie)");
		writer.println("			{");
		writer.println("				System.out.println(\"*** ERROR: unable to read DNS translation table file \" + dnsTranslationTableFile + \" ***\");");
		writer.println("				System.out.println(\"*** Hint: you have to ZIP \" + dnsTranslationTableFile + \" together with the compiled class of the load test program ***\");");
		writer.println("				ie.printStackTrace();");
		writer.println("				System.exit(-1);");
		writer.println("			}");
		writer.println("		}");
		writer.println("		");
		writer.println("		// use test-specific DNS servers (optional) ?");
		writer.println("		String dnsSrvStr = ParseArgs.getIgnoreCaseString(args, \"-dnssrv\");");
		writer.println("		if (dnsSrvStr != null)");
		writer.println("		{");
		writer.println("			ArrayList<String> dnsSrvList = new ArrayList<String>();");
		// Both comma and semicolon separate servers, and StringTokenizer skips empty tokens, so
		// "a,,b;c" yields three entries.
		writer.println("			StringTokenizer dnsTok = new StringTokenizer(dnsSrvStr, \",;\");");
		writer.println("			while (dnsTok.hasMoreTokens())");
		writer.println("				dnsSrvList.add(dnsTok.nextToken());");
		writer.println("			if (dnsCache == null)");
		// A cache built from a hosts file keeps its hosts and only has its server list replaced.
		writer.println("				dnsCache = new DNSCache(dnsSrvList);");
		writer.println("			else");
		writer.println("				dnsCache.setDnsServers(dnsSrvList);");
		writer.println("		}");
		writer.println("		");
		writer.println("		// enable DNS TTL ?");
		writer.println("		if (ParseArgs.hasOption(args, \"-dnsenattl\"))");
		writer.println("		{");
		writer.println("			if (dnsCache == null)");
		writer.println("				dnsCache = new DNSCache();");
		writer.println("			dnsCache.enableTTL();");
		writer.println("		}");
		writer.println("		");
		writer.println("		// set fixed DNS TTL ?");
		writer.println("		Integer dnsFixTTL = ParseArgs.getInteger(args, \"-dnsfixttl\");");
		writer.println("		{");
		writer.println("			if (dnsFixTTL != null)");
		writer.println("			{");
		writer.println("				if (dnsCache == null)");
		writer.println("					dnsCache = new DNSCache();");
		writer.println("				dnsCache.setFixedTTL(dnsFixTTL.intValue());");
		writer.println("			}");
		writer.println("		}");
		writer.println("		");
		writer.println("		// enable DNS resolves per loop ?");
		writer.println("		if (ParseArgs.hasOption(args, \"-dnsperloop\"))");
		writer.println("		{");
		writer.println("			if (dnsCache == null)");
		writer.println("				dnsCache = new DNSCache();");
		writer.println("			dnsPerLoop = true;");
		writer.println("		}");
		writer.println("		");
		// This option only forces the OS-independent DNS cache to exist. That alone makes main add
		// DNS cache statistics and a warning to the result later.
		writer.println("		// enable DNS statistic ?   // note: use this option only if not any other, more specific DNS option is enabled.");
		writer.println("		if (ParseArgs.hasOption(args, \"-dnsstatistic\"))");
		writer.println("		{");
		writer.println("			if (dnsCache == null)");
		writer.println("				dnsCache = new DNSCache();");
		writer.println("		}");
		writer.println("		");
		writer.println("		// debug DNS resolver ?");
		writer.println("		if (ParseArgs.hasOption(args, \"-dnsdebug\"))");
		writer.println("		{");
		writer.println("			if (dnsCache == null)");
		writer.println("				dnsCache = new DNSCache();");
		writer.println("			dnsCache.setDebugToStdout(true);");
		writer.println("		}");
		writer.println("		");
		writer.println("		// get statistic sampling interval");
		writer.println("		int samplingInterval = 15;  // statistic sampling interval in seconds");
		writer.println("		Integer newSamplingInterval = ParseArgs.getInteger(args, \"-sampling\");");
		writer.println("		if (newSamplingInterval != null)");
		writer.println("			samplingInterval = newSamplingInterval.intValue();");
		writer.println("		");
		writer.println("		// get additional sampling rate per web page call");
		writer.println("		int percentilePageSampling = 100;  // additional sampling rate per web page call in percent");
		writer.println("		Integer newPercentilePageSampling = ParseArgs.getInteger(args, \"-percpage\");");
		writer.println("		if (newPercentilePageSampling != null)");
		writer.println("			percentilePageSampling = newPercentilePageSampling.intValue();");
		writer.println("		");
		writer.println("		// get additional sampling rate per url call");
		writer.println("		int percentileUrlSampling = 0;  // additional sampling rate per url call in percent");
		writer.println("		Integer newPercentileUrlSampling = ParseArgs.getInteger(args, \"-percurl\");");
		writer.println("		if (newPercentileUrlSampling != null)");
		writer.println("			percentileUrlSampling = newPercentileUrlSampling.intValue();");
		writer.println("		");
		writer.println("		// get extended sampling level per url call");
		writer.println("		int percentileUrlSamplingAddOption = 0;  // extended sampling level per url call, 0 = disabled");
		writer.println("		Integer newPercentileUrlSamplingAddOption = ParseArgs.getInteger(args, \"-percurlopt\");");
		writer.println("		if (newPercentileUrlSamplingAddOption != null)");
		writer.println("			percentileUrlSamplingAddOption = newPercentileUrlSamplingAddOption.intValue();");
		writer.println("		");
		writer.println("		// get maximum number of error snapshots per URL (0 = unlimited)");
		writer.println("		int maxErrorSnapshots = 0;");
		writer.println("		Integer newMaxErrorSnapshots = ParseArgs.getInteger(args, \"-maxerrsnap\");");
		writer.println("		if (newMaxErrorSnapshots != null)");
		writer.println("			maxErrorSnapshots = newMaxErrorSnapshots.intValue();");
		writer.println("		");
		writer.println("		// get maximum memory in megabytes which can be used for error snapshots (-1 = unlimited, default = 10)");
		writer.println("		long maxErrorSnapshotMemory = 20;");
		writer.println("		Long newMaxErrorSnapshotMemory = ParseArgs.getLong(args, \"-maxerrmem\");");
		writer.println("		if (newMaxErrorSnapshotMemory != null)");
		writer.println("			maxErrorSnapshotMemory = newMaxErrorSnapshotMemory.longValue();");
		writer.println("		");
		writer.println("		// single user mode ?");
		writer.println("		boolean singleUserMode = ParseArgs.hasOption(args, \"-singleuser\");");
		writer.println("		");

		// userAgentMap must be set before this method runs. Every recorded USER_AGENT_<n> field is
		// overwritten, so -setuseragent replaces the user agent of all requests, whichever agent
		// they were recorded with.
		UserAgentMapItem items[] = userAgentMap.getSortedItems();
		// create code to override user agent field at runtime
		writer.println("		// override value for http user agent field ?");
		writer.println("		String setUserAgentStr = ParseArgs.getIgnoreCaseString(args, \"-setuseragent\");");
		writer.println("		if (setUserAgentStr != null)");
		writer.println("		{");
		for (int i = 0; i < items.length; i++)
			writer.println("			USER_AGENT_" + items[i].getItemNumber() + " = setUserAgentStr;");
		writer.println("		}");

		writer.println("		// get required input arguments");
		writer.println("		int concurrentUsers = 0;     // number of concurrent users");
		writer.println("		plannedRequestTimeout = 0;   // request timeout in seconds");
		writer.println("		");
		writer.println("		System.out.println();");
		writer.println("		");

		if (sources.length > 0)
		{
			for (int i = 0; i < sources.length; i++)
			{
				tempUserInputField = (ProxySnifferVarSourceUserInputField) sources[i];
				tempString1 = tempUserInputField.getVarName();
				tempString2 = tempUserInputField.getVarLabelText();
				tempString3 = tempUserInputField.getDefaultValue();

				tempVar = varHandler.getVar(tempString1);
				tempBoolean = false;
				tempString4 = null;
				// The first user-input extractor with a non-null real-time property key decides,
				// and later keys for the same variable are ignored. The variable must be known to
				// varHandler.
				extractors = tempVar.getVarExtractors(40); // use the first extractor with a real time property key
				for (int j = 0; j < extractors.length; j++)
				{
					if (((ProxySnifferVarExtractorUserInputField) extractors[j]).getRealTimeJavaSystemPropertyKey() != null)
					{
						tempBoolean = true;
						tempString4 = ((ProxySnifferVarExtractorUserInputField) extractors[j]).getRealTimeJavaSystemPropertyKey();
						break;
					}
				}

				writer.println("		// parse -" + tempString1 + " argument or ask --> <user-input-field>: proposed value = \"" + StringToJava.convert(tempString3) + "\"");
				// Only real-time fields get a local declaration here. Without a real-time key
				// nothing is declared, so the generated class must already have a variable with
				// this name, or the assignment below will not compile.
				if (tempBoolean)
					writer.println("		String " + tempString1 + " = null;" + "		// real time user input field");

				writer.println("		try");
				writer.println("		{");
				writer.println("			" + tempString1 + " = UserInputField.readFromObjectString(" + "USER_INPUT_FIELD_" + tempString1 + ").readUserInputValue(args);");

				// strip surrounding double quotes
				writer.println("			if (" + tempString1 + ".startsWith(\"\\\"\") && " + tempString1 + ".endsWith(\"\\\"\"))");
				writer.println("				" + tempString1 + " = " + tempString1 + ".substring(1, " + tempString1 + ".length() - 1);");

				if (tempBoolean)
					writer.println("			System.setProperty(\"" + StringToJava.convert(tempString4) + "\", " + tempString1 + ");");

				writer.println("		}");
				writer.println("		catch (IOException ie)");
				writer.println("		{");
				writer.println("			System.out.println(\"*** INTERNAL ERROR: invalid user input field object-string declaration for '" + tempString1 + "' ***\");");
				writer.println("			ie.printStackTrace();");
				writer.println("			System.exit(-2);");
				writer.println("		}");
				writer.println("		");
			}
		}

		writer.println("		// parse -u argument or ask --> <number of concurrent users>");
		// A null result exits with -1. The prompts for these three arguments offer defaults of 1
		// user, 30 seconds and 60 seconds.
		writer.println("		Integer i = ParseArgs.getIntegerOrAsk(args, \"-u\", \"Concurrent Users, <RETURN>=1 : \", new Integer(1));");
		writer.println("		if (i == null)");
		writer.println("			System.exit(-1);");
		writer.println("		else");
		writer.println("			concurrentUsers = i.intValue();");
		writer.println("		");
		writer.println("		// parse -d argument or ask --> <test duration in seconds>");
		writer.println("		i = ParseArgs.getIntegerOrAsk(args, \"-d\", \"Test Duration in Seconds, <RETURN>=30 : \", new Integer(30));");
		writer.println("		if (i == null)");
		writer.println("			System.exit(-1);");
		writer.println("		else");
		writer.println("			plannedTestDuration = i.intValue();");
		writer.println("		");
		writer.println("		// parse -t argument or ask --> <request timeout in seconds>");
		writer.println("		i = ParseArgs.getIntegerOrAsk(args, \"-t\", \"HTTP Request Timeout per URL in Seconds, <RETURN>=60 : \", new Integer(60));");
		writer.println("		if (i == null)");
		writer.println("			System.exit(-1);");
		writer.println("		else");
		writer.println("			plannedRequestTimeout = i.intValue();");
		writer.println("		");
		// strippedFileName goes unescaped into a string literal here, and main also uses it as the
		// generated class name, so it must be a valid Java identifier.
		writer.println("		String genericFileName = PerformanceData.proposeFileName(\"" + strippedFileName + "\", concurrentUsers);");
		writer.println("		");
		writer.println("		// auto-configure binary result file");
		// -nores skips this whole block, so a -res value given together with it is ignored.
		writer.println("		if (!ParseArgs.hasOption(args, \"-nores\"))");
		writer.println("		{");
		writer.println("			String newResultFile = ParseArgs.getString(args, \"-res\");");
		writer.println("			if (newResultFile == null)");
		writer.println("				resultFile = genericFileName + \".prxres\";");
		writer.println("			else");
		writer.println("				resultFile = newResultFile;");
		writer.println("			System.out.println(\"Result File : \" + resultFile);");
		writer.println("		}");
		writer.println("		");

		// Only the loading code is emitted, and the generated code refers to its own pkcs12String.
		// A load failure returns from main before any user is started.
		if (pkcs12String != null)
		{
			writer.println("		// load embedded PKCS#12 client certificate");
			writer.println("		try");
			writer.println("		{");
			writer.println("			System.out.println();");
			writer.println("			System.out.println(\"-- embedded PKCS#12 client certificate --\");");
			writer.println("			pkcs12Container = new PKCS12Container(pkcs12String);");
			writer.println("			System.out.println(pkcs12Container.getActiveItem().dump());");
			writer.println("		}");
			writer.println("		catch (Exception e)");
			writer.println("		{");
			writer.println("			System.out.println();");
			writer.println("			System.out.println(\"*** error: unable to load embedded PKCS#12 client certificate ***\");");
			writer.println("			e.printStackTrace();");
			writer.println("			return;");
			writer.println("		}");
			writer.println("		");
		}

		// As with PKCS#12, a load failure returns from main before any user is started.
		if (dpCertString != null)
		{
			writer.println("		// load embedded DER or PEM encoded client certificate");
			writer.println("		try");
			writer.println("		{");
			writer.println("			System.out.println();");
			writer.println("			System.out.println(\"-- embedded DER or PEM client certificate --\");");
			writer.println("			dpClientCertContainer = new DPClientCertContainer(dpCertString);");
			writer.println("			System.out.println(dpClientCertContainer.getActiveItem().dump());");
			writer.println("		}");
			writer.println("		catch (Exception e)");
			writer.println("		{");
			writer.println("			System.out.println();");
			writer.println("			System.out.println(\"*** error: unable to load embedded DER or PEM client certificate ***\");");
			writer.println("			e.printStackTrace();");
			writer.println("			return;");
			writer.println("		}");
			writer.println("		");
		}

		if (largeASCIIrequestFileCache.getAllFileNames().length > 0)
		{
			writer.println("		// initialize file cache for large XML, SOAP and ASCII requests");
			writer.println("		try");
			writer.println("		{");
			String[] allRequestDataFileNames = largeASCIIrequestFileCache.getAllFileNames();
			for (int j = 0; j < allRequestDataFileNames.length; j++)
			{
				// The constants are numbered from 1 in the order returned by getAllFileNames(), so
				// the first file is read through REQUEST_FILE_CACHE_FILE_1. The constants must be
				// declared under the same 1-based numbering.
				writer.println("			requestFileCache.readFile(REQUEST_FILE_CACHE_FILE_" + (j + 1) + ");" +
					             "		// " + allRequestDataFileNames[j]);
			}
			writer.println("		}");
			writer.println("		catch (IOException ie)");
			writer.println("		{");
			writer.println("			System.out.println(\"*** ERROR: UNABLE TO OPEN DATA FILE FOR LARGE ASCII OR XML REQUEST ***\");");
			writer.println("			ie.printStackTrace();");
			writer.println("			System.exit(-2);");
			writer.println("		}");
			writer.println("		");
		}

		// create code for text file input
		ProxySnifferVarSourceDataInstance[] textfileSources = varSourceHandler.getVarSources(2);
		if (textfileSources.length > 0)
		{
			int eofAction;
			String eofActionString;
			writer.println("		// initialize input files");
			writer.println("		try");
			writer.println("		{");
			for (int i = 0; i < textfileSources.length; i++)
			{
				tempVarSourceTextfile = (ProxySnifferVarSourceTextfile) textfileSources[i];

				// get action in case of end of file
				eofAction = tempVarSourceTextfile.getEofAction();
				// Any EOF action other than 1 stops reading.
				eofActionString = "AbstractInputFileReader.EOF_STOP_READ";
				if (eofAction == 1)	// 1 = reopen file
					eofActionString = "AbstractInputFileReader.EOF_REOPEN_FILE";

				// create code for input file
				if (tempVarSourceTextfile.getLineOrder() == 1)	// 1 = sequential line order
				{
					writer.println("			" + tempVarSourceTextfile.getFilenameAsJavaVar() + " = new VarInputFileReader(" +
								             "\"" + tempVarSourceTextfile.getFilename() + "\", \"" +
								             StringToJava.convert(tempVarSourceTextfile.getCommentTag()) + "\", \"" +
								             StringToJava.convert(tempVarSourceTextfile.getVarDelimiter()) + "\", " + eofActionString + ", prxCharEncoding);");
					writer.println("			" + tempVarSourceTextfile.getFilenameAsJavaVar() + ".setTrimValues(" + tempVarSourceTextfile.trimExtractedVars() + ");");
				}
				if (tempVarSourceTextfile.getLineOrder() == 2)	// 2 = random line order
				{
					writer.println("			" + tempVarSourceTextfile.getFilenameAsJavaVar() + " = new VarRandomInputFileReader(" +
								             "\"" + tempVarSourceTextfile.getFilename() + "\", \"" +
								             StringToJava.convert(tempVarSourceTextfile.getCommentTag()) + "\", \"" +
								             StringToJava.convert(tempVarSourceTextfile.getVarDelimiter()) + "\", " + eofActionString + ", prxCharEncoding);");
					writer.println("			" + tempVarSourceTextfile.getFilenameAsJavaVar() + ".setTrimValues(" + tempVarSourceTextfile.trimExtractedVars() + ");");
				}
			}

			// create mechanism to read next line from global input file
			ProxySnifferVarSourceTextfile[] globalTextfiles = varSourceHandler.getVarSourceTextfiles(3);
			// Global files are read once at startup, and that one line is shared by all users. A
			// global file with no line to read at startup ends the program with -2.
			if (globalTextfiles.length > 0)
			{
				writer.println("			");
				writer.println("			// read next line from input file: scope = global");
				for (int i = 0; i < globalTextfiles.length; i++)
				{
					tempVarSourceTextfile = globalTextfiles[i];
					writer.println("			if (!" + tempVarSourceTextfile.getFilenameAsJavaVar() + ".getNextLine())");
					writer.println("			{");
					writer.println("				System.out.println(\"*** ERROR: EOF OF GLOBAL INPUT FILE ***\");");
					writer.println("				System.exit(-2);");
					writer.println("			}");
				}

				// create mechanism to get global vars from file at program startup
				vars = varHandler.getVars(3);
				// Sorting fixes the emission order by name, independent of the handler's order.
				ProxySnifferVarHandler.sortByName(vars);

				for (int i = 0; i < vars.length; i++)
				{
					// assign each input file column of this variable
					extractors = vars[i].getVarExtractors(30);
					for (int j = 0; j < extractors.length; j++)
					{
						tempVarExtractorInputFile = (ProxySnifferVarExtractorInputFile) extractors[j];

						// get the input file variable source of this extractor
						tempVarSourceTextfile = (ProxySnifferVarSourceTextfile) varSourceHandler.getVarSource(tempVarExtractorInputFile.getVarSourceKey());

						writer.println("			" + vars[i].getName() + " = " + tempVarSourceTextfile.getFilenameAsJavaVar() +
							             ".getLineVar(" + tempVarExtractorInputFile.getLineColumn() + ");");
					}
				}
			}

			// One try covers opening all readers, the first global reads and the column
			// assignments, so an IOException from any of them exits with -2.
			writer.println("		}");
			writer.println("		catch (IOException ie)");
			writer.println("		{");
			writer.println("			System.out.println(\"*** ERROR: UNABLE TO OPEN INPUT FILE ***\");");
			writer.println("			ie.printStackTrace();");
			writer.println("			System.exit(-2);");
			writer.println("		}");
			writer.println("		");
		}

		if (pkcs12Option)
		{
			writer.println("		// pkcs#12 certificate input zip-file");
			writer.println("		try");
			writer.println("		{");
			writer.println("			pkcs12auth_certs = new VarInputFileZipTable(\"pkcs12certs.zip\");");
			writer.println("		}");
			writer.println("		");
			writer.println("		catch (IOException ie)");
			writer.println("		{");
			writer.println("			System.out.println(\"*** ERROR: UNABLE TO OPEN INPUT FILE \" + \"" + "pkcs12certs.zip" + "\" + \" ***\");");
			writer.println("			System.out.println(\"Hint: please zip pkcs12certs.zip, pkcs12auth.txt and the class file to one zip.\");");
			writer.println("			ie.printStackTrace();");
			writer.println("			System.exit(-2);");
			writer.println("		}");
			writer.println("		");
		}

		if (dpCertOption)
		{
			writer.println("		// DER or PEM encoded client certificate input zip-file");
			writer.println("		try");
			writer.println("		{");
			writer.println("			dpclientauth_certs = new VarInputFileZipTable(\"dpClientCerts.zip\");");
			writer.println("		}");
			writer.println("		");
			writer.println("		catch (IOException ie)");
			writer.println("		{");
			writer.println("			System.out.println(\"*** ERROR: UNABLE TO OPEN INPUT FILE \" + \"" + "dpClientCerts.zip" + "\" + \" ***\");");
			writer.println("			System.out.println(\"Hint: please zip dpClientCerts.zip, dpClientCerts.txt and the class file to one zip.\");");
			writer.println("			ie.printStackTrace();");
			writer.println("			System.exit(-2);");
			writer.println("		}");
			writer.println("		");
		}

		writer.println("		// display common arguments at console output");
		writer.println("		System.out.println();");
		writer.println("		System.out.println(\"# concurrent users = \" + concurrentUsers);");

		if (containsParallelExecutedURLs == true)
			writer.println("		System.out.println(\"# max. parallel threads per user = \" + maxParallelThreadsPerUser);");
		else
			writer.println("		System.out.println(\"# max. parallel threads per user = [serial execution order for all URLs]\");");

		writer.println("		System.out.print(\"# planned test duration = \");");
		writer.println("		if (plannedTestDuration == 0)");
		writer.println("			System.out.println(\"unlimited\");");
		writer.println("		else");
		writer.println("			System.out.println(\"\" + plannedTestDuration + \" seconds\");");
		writer.println("		System.out.println(\"# http request timeout = \" + plannedRequestTimeout + \" seconds\");");
		writer.println("		System.out.println(\"# startup delay = \" + plannedStartupDelay + \" milliseconds\");");
		writer.println("		System.out.println(\"# statistic sampling interval = \" + samplingInterval + \" seconds\");");
		writer.println("		System.out.println(\"# additional sampling rate per web page call = \" + percentilePageSampling + \" %\");");
		writer.println("		System.out.println(\"# additional sampling rate per url call = \" + percentileUrlSampling + \" %\");");
		writer.println("		System.out.println(\"# extended sampling per url call = \" + PerformanceDataTickExtension.extTypeToString(percentileUrlSamplingAddOption).toLowerCase());");
		writer.println("		System.out.print(\"# max loops per user = \");");
		writer.println("		if (maxPlannedLoops == 0)");
		writer.println("			System.out.println(\"unlimited\");");
		writer.println("		else");
		writer.println("			System.out.println(\"\" + maxPlannedLoops + \" loops\");");
		writer.println("		if (downlinkBandwidth > 0)");
		writer.println("			System.out.println(\"# max downlink bandwidth per user = \" + downlinkBandwidth + \" kbps\");");
		writer.println("		if (uplinkBandwidth > 0)");
		writer.println("			System.out.println(\"# max uplink bandwidth per user = \" + uplinkBandwidth + \" kbps\");");
		writer.println("		System.out.println(\"# http protocol version = v\" + httpProtocolVersion);");
		writer.println("		System.out.println(\"# ssl protocol version = \" + sslProtocolVersion);");
		writer.println("		if (sslSessionCacheTimeout != 0)");
		writer.println("			System.out.println(\"# ssl session cache timeout = \" + sslSessionCacheTimeout + \" seconds\");");
		writer.println("		else");
		writer.println("			System.out.println(\"# ssl session cache disabled\");");
		writer.println("		if (dnsCache != null)");
		writer.println("		{");
		writer.println("			System.out.println(\"# OS-independent DNS access enabled. \" + dnsCache.getConfigInfoText());");
		writer.println("			if (dnsPerLoop)");
		writer.println("				System.out.println(\"# DNS option -dnsperloop enabled\");");
		writer.println("		}");
		writer.println("		if (resultFile != null)");
		writer.println("			System.out.println(\"# result file = \" + resultFile);");  // but don't write the result file (yet)
		writer.println("		else");
		writer.println("			System.out.println(\"# no result file\");");
		writer.println("		if (debugFailedLoops)");
		writer.println("			System.out.println(\"# debug failed loops\");");
		writer.println("		if (debugLoops)");
		writer.println("			System.out.println(\"# debug loops\");");
		writer.println("		if (debugHttp)");
		writer.println("			System.out.println(\"# debug http protocol headers\");");
		writer.println("		if (debugContent)");
		writer.println("			System.out.println(\"# debug http content data\");");
		writer.println("		if (debugCookies)");
		writer.println("			System.out.println(\"# debug cookies\");");
		writer.println("		if (debugKeepAlive)");
		writer.println("			System.out.println(\"# debug keep-alive (socket pool)\");");
		writer.println("		if (debugSsl)");
		writer.println("			System.out.println(\"# debug ssl (https)\");");
		for (int i = 0; i < textfileSources.length; i++)
		{
			tempVarSourceTextfile = (ProxySnifferVarSourceTextfile) textfileSources[i];
			writer.println("		System.out.println(\"# input file = " + tempVarSourceTextfile.getFilename() + ", file scope = " + tempVarSourceTextfile.getFileScopeText() + "\");");
		}

		// show global vars
		writer.println("		if (debugLoops || debugFailedLoops)");
		writer.println("		{");
		// Counters with initial value type 3 are read through a field named <name>_AtomicLong, so
		// that naming must match how the generated class declares them.
		vars = varHandler.getVars(3);
		ProxySnifferVarHandler.sortByName(vars);
		for (int i = 0; i < vars.length; i++)
		{
			// atomic long counters are displayed by their long value
			if (vars[i].getInitialValueType() == 3)
				writer.println("			System.out.println(\"# global var " + vars[i].getName() + " = \" + " + vars[i].getName() + "_AtomicLong.longValue());");
			else
				writer.println("			System.out.println(\"# global var " + vars[i].getName() + " = \" + " + vars[i].getName() + ");");
		}
		writer.println("		}");

		writer.println("		System.out.println();");

		// The external parameter file is read only when parameters are defined. A read failure
		// exits with -1 before the test starts.
		if (externalParamFile.getParamCount() > 0)
		{
			writer.println("");
			writer.println("");
			writer.println("		// read external param file");
			writer.println("		try");
			writer.println("		{");
			writer.println("			externalParamFile = new ExternalParamFile(EXTERNAL_PARAM_FILE);");
			writer.println("			externalParamFile.read();");
			writer.println("		}");
			writer.println("		catch (Exception e)");
			writer.println("		{");
			writer.println("			System.out.println(\"*** error - unable to read external param file '\" + EXTERNAL_PARAM_FILE + \"'\");");
			writer.println("			System.out.println(\"make sure that this file is zipped together with the compiled class\");");
			writer.println("			e.printStackTrace();");
			writer.println("			System.exit(-1);");
			writer.println("		}");
		}
		writer.println("		");
		writer.println("		");
		writer.println("		");
		writer.println("		// --------------------------");
		writer.println("		// *** start of load test ***");
		writer.println("		// --------------------------");
		writer.println("		");
		writer.println("		");

		// For serial URLs the generated PerformanceData receives the literal -1 instead of
		// maxParallelThreadsPerUser, so a -mtpu value is parsed but does not reach it.
		String threadLimit = "-1";
		if (containsParallelExecutedURLs == true)
			threadLimit = "maxParallelThreadsPerUser";

		writer.println("		// initialize performance data");
		writer.println("		// ---------------------------");
		// Both counts are written as literals. If execute() is edited in the generated source,
		// they must be changed by hand, as the emitted comment says.
		writer.println("		final int PAGE_BREAKS = " + pageBreaks + ";" +
			             "  // number of page breaks in execute()  - modify this value if you add or delete some page breaks");
		writer.println("		final int MAX_THREAD_STEPS = " + maxThreadSteps + ";" +
			             "  // number of URL requests in execute() - modify this value if you add or delete some requests");
		writer.println("		performanceData = new PerformanceData(PAGE_BREAKS, MAX_THREAD_STEPS, concurrentUsers, " + threadLimit +
			             ", plannedTestDuration, maxPlannedLoops, httpProtocolVersion, plannedStartupDelay, plannedRequestTimeout, samplingInterval, percentilePageSampling, percentileUrlSampling, percentileUrlSamplingAddOption);");

		writer.println("		performanceData.setInfoText(\"" + strippedFileName + "\");");

		writer.println("		performanceData.setExecutorsAnnotation(testRunAnnotation);");

		if (nextProxyConfig != null)
		{
			writer.println("		performanceData.setProxyInfo(proxyHttpHost, proxyHttpPort, proxyHttpsHost, proxyHttpsPort);");
			writer.println("		performanceData.addTestDescription(\"*** Warning: Load test executed via outbound proxy ***\");");
		}

		if (contentTestAlgorithm == 2)	// 2 = url content test disabled
			writer.println("		performanceData.addTestDescription(\"*** Warning: Url content test disabled ***\");");

		// add a test description for each inner loop
		InnerLoopStackStatisticItem statisticItems[] = innerLoopStackStatistic.getStatistic();

		for (int i = 0; i < statisticItems.length; i++)
		{
			if (statisticItems[i].getInnerLoop().isEnablePacing())
			{
				// The loop description is escaped with StringToJava because it lands inside a
				// string literal. Example result: "*** 5 sec. pacing in inner loop - page #2 to
				// page #4 (login) ***".
				String tmpstr1 = "in inner loop - page #" + statisticItems[i].getStartPageNumber() + " to page #" + statisticItems[i].getEndPageNumber();
				if (statisticItems[i].getInnerLoop().getLoopDescription().length() > 0)
					tmpstr1 = tmpstr1 + " (" + StringToJava.convert(statisticItems[i].getInnerLoop().getLoopDescription()) + ")";
				tmpstr1 = tmpstr1 + " ***";
				if (statisticItems[i].getInnerLoop().getPacingType() == 1)	// 1 = fixed pacing time
				{
					int fixPacingTime = statisticItems[i].getInnerLoop().getFixedPacingTime();
					writer.println("		performanceData.addTestDescription(\"*** " + fixPacingTime + " sec. pacing " + tmpstr1 + "\");");
				}
				if (statisticItems[i].getInnerLoop().getPacingType() == 2)	// 2 = pacing time from var
				{
					String pacingTimeVarName = statisticItems[i].getInnerLoop().getVarPacingTimeVarName();

					// is the pacing var a global var ?
					boolean pacingVarIsGlobalVar = false;
					ProxySnifferVar pacingVar = varHandler.getVar(pacingTimeVarName);

					if (pacingVar != null)
						pacingVarIsGlobalVar = (pacingVar.getScope() == 3);

					// A global pacing variable already holds its value in main, so it is
					// concatenated at runtime. Other variables, including names varHandler does
					// not know, only get the placeholder text {$name}.
					if (pacingVarIsGlobalVar)
						writer.println("		performanceData.addTestDescription(\"*** \" + " + pacingTimeVarName + " + \" sec. pacing " + tmpstr1 + "\");");
					else
						writer.println("		performanceData.addTestDescription(\"*** {$" + pacingTimeVarName + "} sec. pacing " + tmpstr1 + "\");");
				}
			}
			else  // put out inner loop informations as messages
			{
				String tmpstr1 = "*** inner loop - page #" + statisticItems[i].getStartPageNumber() + " to page #" + statisticItems[i].getEndPageNumber();
				if (statisticItems[i].getInnerLoop().getLoopDescription().length() > 0)
					tmpstr1 = tmpstr1 + " (" + StringToJava.convert(statisticItems[i].getInnerLoop().getLoopDescription()) + ")";
				tmpstr1 = tmpstr1 + " ***";
				writer.println("		performanceData.addTestDescription(\"" + tmpstr1 + "\");");
			}

		}

		writer.println("		performanceData.setResultFileName(resultFile);");
		writer.println("		performanceData.setDumpStream(System.out, \"# \");");
		writer.println("		performanceData.setMaxErrorSnapshots(maxErrorSnapshots);		// 0 = unlimited");
		// Any negative -maxerrmem value skips the call, not only -1. Megabytes become bytes here:
		// the default 20 gives 20 * 1048576 = 20971520.
		writer.println("		if (maxErrorSnapshotMemory >= 0)");
		writer.println("			performanceData.setMaxErrorSnapshotsMemory(maxErrorSnapshotMemory * 1048576l);		// value in bytes");
		writer.println("		");
		writer.println("		if (dnsCache != null)");
		writer.println("		{");
		writer.println("			performanceData.addDNSCacheStatistic(dnsCache.getCacheStatistic());");
		writer.println("			performanceData.addTestDescription(\"*** Warning: OS-independent DNS access enabled. \" + dnsCache.getConfigInfoText() + \" ***\");");
		writer.println("			if (dnsPerLoop)");
		writer.println("				performanceData.addTestDescription(\"*** Warning: DNS option -dnsperloop enabled ***\");");
		writer.println("		}");
		writer.println("		");
		writer.println("		if (sslECC)");
		writer.println("			performanceData.addTestDescription(\"*** Warning: SSL/TLS option -ecc enabled ***\");");
		writer.println("		");
		writer.println("		if ((downlinkBandwidth != 0) || (uplinkBandwidth != 0))");
		writer.println("		{");
		writer.println("			String downlinkBandwidthStr = \"unlimited\";");
		writer.println("			String uplinkBandwidthStr = \"unlimited\";");
		writer.println("			");
		writer.println("			if (downlinkBandwidth != 0)");
		writer.println("				downlinkBandwidthStr = \"\" + downlinkBandwidth + \" kbps\";");
		writer.println("			if (uplinkBandwidth != 0)");
		writer.println("				uplinkBandwidthStr = \"\" + uplinkBandwidth + \" kbps\";");
		writer.println("			");
		writer.println("			performanceData.addTestDescription(\"*** Warning: Max. network bandwidth per user limited. downlink = \" + downlinkBandwidthStr + \", uplink = \" + uplinkBandwidthStr + \" ***\");");
		writer.println("		}");
		writer.println("		");
		writer.println("		if ((percentileUrlSamplingAddOption != PerformanceDataTickExtension.EXT_TYPE_NOTYPE) && (percentileUrlSampling > 0))");
		writer.println("			performanceData.addTestDescription(\"*** Warning: Option \\\"\" + PerformanceDataTickExtension.extTypeToString(percentileUrlSamplingAddOption).toLowerCase() + \"\\\" enabled for additional sampling rate per URL call ***\");");
		writer.println("		if (debugFailedLoops)");
		writer.println("			performanceData.addTestDescription(\"*** Warning: Debug failed loops enabled ***\");");
		writer.println("		if (debugLoops)");
		writer.println("			performanceData.addTestDescription(\"*** Warning: Debug loops enabled ***\");");
		writer.println("		if (debugHttp)");
		writer.println("			performanceData.addTestDescription(\"*** Warning: Debug HTTP protocol headers enabled ***\");");
		writer.println("		if (debugContent)");
		writer.println("			performanceData.addTestDescription(\"*** Warning: Debug HTTP content data enabled ***\");");
		writer.println("		if (debugCookies)");
		writer.println("			performanceData.addTestDescription(\"*** Warning: Debug cookies enabled ***\");");
		writer.println("		if (debugKeepAlive)");
		writer.println("			performanceData.addTestDescription(\"*** Warning: Debug keep-alive enabled ***\");");
		writer.println("		if (debugSsl)");
		writer.println("			performanceData.addTestDescription(\"*** Warning: Debug SSL/TLS enabled ***\");");
		writer.println("		if (!sslProtocolVersion.equalsIgnoreCase(\"all\"))");
		writer.println("			performanceData.addTestDescription(\"*** Warning: SSL/TLS protocol version fixed to \" + sslProtocolVersion.toUpperCase() + \" ***\");");
		writer.println("		if (sslSessionCacheTimeout == 0)");
		writer.println("			performanceData.addTestDescription(\"*** Warning: SSL/TLS session cache disabled ***\");");
		writer.println("		if (singleUserMode)");
		writer.println("		{");
		writer.println("			String singleUserModeWarning = \"*** Warning: Single user mode enabled ***\";");
		writer.println("			System.out.println(singleUserModeWarning);");
		writer.println("			performanceData.addTestDescription(singleUserModeWarning);");
		writer.println("		}");
		writer.println("		if (setUserAgentStr != null)");
		writer.println("		{");
		writer.println("			String overrideUserAgentWarning = \"*** Warning: User agent set to \\\"\" + setUserAgentStr + \"\\\" ***\";");
		writer.println("			System.out.println(overrideUserAgentWarning);");
		writer.println("			performanceData.addTestDescription(overrideUserAgentWarning);");
		writer.println("		}");

		// user input fields: add them at the end
		if (sources.length > 0)
		{
			for (int i = 0; i < sources.length; i++)
			{
				tempUserInputField = (ProxySnifferVarSourceUserInputField) sources[i];
				tempString1 = tempUserInputField.getVarName();
				tempString2 = tempUserInputField.getVarLabelText();
				tempString3 = tempUserInputField.getDefaultValue();
				// This uses the same variable names the input-field code above assigns, so each
				// field's value appears in the result under its escaped label.
				writer.println("		performanceData.addUserInputField(\"" + StringToJava.convert(tempString2) + "\", " + tempString1 + ");" +
					             "		" + "// add user input field name and value to performance data");
			}
		}

		// Each descriptor file gets its own try block, and any failure exits with -1 before users
		// start.
		final String ProtoBufDesciptorFileNames[] = CreateLoadtestProtobufLib.getAllProtobufDescriptionFileNames(displayListCache, varHandler);
		if (ProtoBufDesciptorFileNames.length > 0)
		{

			for (int i = 0; i < ProtoBufDesciptorFileNames.length; i++)
			{
				writer.println("");
				writer.println("		// add G-PROTOBUF descriptor file \"" + ProtoBufDesciptorFileNames[i] + "\" to load test");
				writer.println("		try");
				writer.println("		{");
				writer.println("			ProtobufLib.addProtobufDesciptionFileToPerformanceData(\"" + ProtoBufDesciptorFileNames[i] + "\", performanceData);");
				writer.println("		}");
				writer.println("		catch (Exception e)");
				writer.println("		{");
				writer.println("			System.out.println(\"*** error - unable to read G-PROTOBUF descriptor file \\\"" + ProtoBufDesciptorFileNames[i] + "\\\" from disk ***\");");
				writer.println("			System.out.println(\"make sure that this file is a valid 'External Resource' in your recorded session and that it's zipped together with the compiled class\");");
				writer.println("			e.printStackTrace();");
				writer.println("			System.exit(-1);");
				writer.println("		}");
			}
		}
		writer.println("		");
		writer.println("		");
		writer.println("		// ready to start load test...");
		writer.println("		initNull(concurrentUsers);");
		writer.println("		performanceData.setUserContextTable(getUserContextTable());");
		writer.println("		");
		writer.println("		// ... but init first remote interface ...");
		writer.println("		initRemote(args);");
		writer.println("		");
		writer.println("		// ... and check multihomed option ...");
		writer.println("		initMultihomed(args);");
		writer.println("		");
		writer.println("		// ... and add dynaTrace session ID to load test result - if available ...");
		writer.println("		initDynaTrace();");
		writer.println("		");
		writer.println("		");
		writer.println("		// calculate sampling offset and virtual user startup offset for cluster jobs (time shift per cluster member)");
		writer.println("		int samplingTimeshift = 0;	// value in seconds");
		writer.println("		if (!ParseArgs.hasOption(args, \"-nosdelayCluster\"))");
		writer.println("		{");
		// Time shifts apply only to members other than id 0 in a cluster of more than one member.
		// With -nosdelayCluster they are skipped entirely and both shifts stay 0.
		writer.println("			if ((getClusterTotalMemberCount() > 1) && (getClusterMemberLocalId() > 0))");
		writer.println("			{");
		// Members spread their sampling points across one interval. With a 15 second interval, 4
		// members and local id 2, this gives round(15 / 4 * 2) = round(7.5) = 8 seconds.
		writer.println("				samplingTimeshift = Math.round(((float) samplingInterval / (float) getClusterTotalMemberCount()) * (float) getClusterMemberLocalId());");
		writer.println("				System.out.println(\"# samplingTimeshift = \" + samplingTimeshift + \" seconds\");");
		writer.println("				");
		// The startup offset uses long integer division. A 200 ms delay with 3 members and local
		// id 2 gives (200 / 3) * 2 = 66 * 2 = 132 ms, so each member starts its first user at a
		// different point within one startup delay.
		writer.println("				long startupDelayOffset = (plannedStartupDelay / ((long) getClusterTotalMemberCount())) * ((long) getClusterMemberLocalId());");
		writer.println("				System.out.println(\"# startupDelayTimeshift = \" + startupDelayOffset + \" milliseconds\");");
		writer.println("				System.out.println();");
		writer.println("				if (startupDelayOffset > 0)");
		writer.println("				{");
		writer.println("					try { sleepRemoteInterruptable(startupDelayOffset); } catch (InterruptedException ie) {}");
		writer.println("				}");
		writer.println("			}");
		writer.println("		}");
		writer.println("		");
		writer.println("		");
		writer.println("		// start virtual users as threads");
		writer.println("		// ------------------------------");
		// The duration clock starts just before the first user is created. The first snapshot and
		// its time shift are set before any thread runs.
		writer.println("		testDurationStart = System.currentTimeMillis();");
		writer.println("		performanceData.setStartDate();");
		writer.println("		performanceData.addSnapshot(getCpuUsagePercent());");
		writer.println("		performanceData.setSnapshotsTimeshift(samplingTimeshift);");
		writer.println("		performanceData.setEndDate();");

		// 1 = plug-ins constructed at global scope
		ProxySnifferVarSourceLoadtestPlugin plugins[] = varSourceHandler.getPluginsByConstructScope(1);

		// create code for global plug-ins construction
		if (plugins.length > 0)
		{
			writer.println("		");
			writer.println("		// initialize all global constructed plug-ins");
			// The plug-in context receives a new instance of the generated class, so that class
			// needs a no-argument constructor.
			writer.println("		LoadtestPluginContext globalPluginContext = new LoadtestPluginContext(prxVersion, prxCharEncoding, new " + strippedFileName + "());");
			writer.println("		try");
			writer.println("		{");
			for (int i = 0; i < plugins.length; i++)
			{
				if (i > 0)
					writer.println("			");
				writer.println("			// define object for plug-in #" + plugins[i].getPluginNr() + " and call plug-in constructor");
				// Plug-ins are loaded by class name at runtime. A missing class, a failing
				// constructor or a failing start-of-test execute all reach the same handler below
				// and exit with -2.
				writer.println("			Class pluginClass" + i + " = Class.forName(\"" + plugins[i].getPluginClassName() + "\");");
				writer.println("			" + getLoadTestPluginObjectName(plugins[i]) + " = pluginClass" + i + ".newInstance();");

				writer.println("			((GenericPluginInterface) " + getLoadTestPluginObjectName(plugins[i]) + ").construct(globalPluginContext);");

				// Start-of-test plug-ins run right after their own construction, so a plug-in
				// later in the list is not yet constructed when an earlier one executes. Exec
				// scope 1 plug-ins not executed before run in the abort and completion paths
				// instead.
				if ((plugins[i].getExecScope() == 1) && (plugins[i].isExecutedBefore() == true)) // execute at start of load test
				{
					writer.println("			");
					writer.println("			// execute plug-in #" + plugins[i].getPluginNr() + " at start of load test");
					assigners = varHandler.getLoadtestPluginVarAssigners(plugins[i].getUniqueKey());
					for (int j = 0; j < assigners.length; j++)
					{
						// Input parameters are set before execute and output parameters are read
						// after it, and each output is cast to String.
						writer.println("			((GenericPluginInterface) " + getLoadTestPluginObjectName(plugins[i]) + ").setInputParameter(" + assigners[j].getInputParamNr() + ", " + assigners[j].getVarName() + ");" + "		// set plug-in input parameter");
					}
					writer.println("			((GenericPluginInterface) " + getLoadTestPluginObjectName(plugins[i]) + ").execute(globalPluginContext);" + "			// execute plug-in");
					writer.println("			if (((GenericPluginInterface) " + getLoadTestPluginObjectName(plugins[i]) + ").getLogVector() != null)" + "			// dump plug-in log");
					writer.println("				((GenericPluginInterface) " + getLoadTestPluginObjectName(plugins[i]) + ").getLogVector().dumpLog(System.out);");

					extractorsLoadtestPlugin = varHandler.getLoadtestPluginVarExtractors(plugins[i].getUniqueKey());
					for (int j = 0; j < extractorsLoadtestPlugin.length; j++)
					{
						writer.println("			" + extractorsLoadtestPlugin[j].getVarName() + " = " +
							             "(String) ((GenericPluginInterface) " + getLoadTestPluginObjectName(plugins[i]) + ")." + "getOutputParameter(" + extractorsLoadtestPlugin[j].getOutputParameterNr() + ");" + "		// get plug-in output parameter");
					}
				}
			}
			writer.println("		}");
			writer.println("		catch (Exception classException)");
			writer.println("		{");
			writer.println("			System.out.println(\"*** ERROR: UNABLE TO LOAD CLASS FOR PLUG-IN ***\");");
			writer.println("			classException.printStackTrace();");
			writer.println("			System.exit(-2);");
			writer.println("		}");
			writer.println("		");
		}

		// create code for inline scripts at start of test (global scope)
		writeInlineScriptGlobalStartEnd(varSourceHandler, varHandler, 1,
			                              writer, 2);

		// A break in this loop stops creating users. After an abort, an interrupt or the duration
		// limit, fewer than concurrentUsers threads may have started.
		writer.println("		for (int x = 0; x < concurrentUsers; x++)");
		writer.println("		{");
		writer.println("			// start load test thread");
		writer.println("			// ----------------------");
		writer.println("			Thread t = null;");
		writer.println("			try");
		writer.println("			{");
		// The write lock covers creating the user, reading the list size and adding the context.
		// That makes the size read here a unique index per user, and the list is never seen
		// half-updated.
		writer.println("				getUserContextTable().getWriteLock().lock();");
		writer.println("				");
		writer.println("				" + strippedFileName + " simulatedUser = new " + strippedFileName + "(maxPlannedLoops, plannedRequestTimeout, getUserContextTable().getUserContextList().size());");
		writer.println("				t = new Thread(simulatedUser);");
		writer.println("				String threadName = \"\" + getUserContextTable().getUserContextList().size();");
		// This left-pads the user index to 7 characters with the start of THREAD_NAME. Index 12
		// gives the first 5 characters of THREAD_NAME followed by "12".
		writer.println("				threadName = THREAD_NAME.substring(0, 7 - threadName.length()) + threadName;");
		writer.println("				t.setName(threadName);");
		writer.println("				if (debugLoops && (simulatedUser.getLog().size() > 0))");
		writer.println("				{");
		writer.println("					synchronized (dumpLock)");
		writer.println("					{");
		writer.println("						simulatedUser.dumpLog(threadName + \" \", System.out);		// dump log of constructor");
		writer.println("					}");
		writer.println("				}");
		writer.println("				HttpLoadTestUserContext userContext = new HttpLoadTestUserContext(simulatedUser, t);");
		writer.println("				getUserContextTable().getUserContextList().add(userContext);");
		writer.println("				simulatedUser.setOwnLoadTestUserContext(userContext);");
		writer.println("			}");
		writer.println("			finally");
		writer.println("			{");
		writer.println("				getUserContextTable().getWriteLock().unlock();");
		writer.println("			}");
		// The thread is started outside the lock, so the new user never runs while this thread
		// still holds the write lock.
		writer.println("			t.start();");
		writer.println("			System.out.println(\"# --- thread \" + t.getName() + \" created --- \" + ZoneTime.dateToShortString() + \" ---\");");
		writer.println("			");
		// A break here leaves only the suspend loop; the checks right after it then end the user
		// start loop.
		writer.println("			while (isSuspend())");
		writer.println("			{");
		writer.println("				try { Thread.currentThread().sleep(100); } catch (InterruptedException ie) { break; }");
		writer.println("				if (abortedByRemote() || abortedByEofInputFile())");
		writer.println("					break;");
		writer.println("				");
		writer.println("				// check if max test duration reached during suspend");
		writer.println("				if ((plannedTestDuration > 0) && (((System.currentTimeMillis() - testDurationStart) / 1000) >= plannedTestDuration))");
		writer.println("					break;");
		writer.println("				");
		writer.println("				// display and sample temporary performance data all \"sampling interval\" seconds - also during suspend");
		writer.println("				if (((System.currentTimeMillis() - performanceData.getLastSnapshotTime()) / 1000) >= samplingInterval)");
		writer.println("				{");
		writer.println("					performanceData.addSnapshot(getCpuUsagePercent());");
		writer.println("					performanceData.setEndDate();");
		writer.println("				}");
		writer.println("			}");
		writer.println("			");
		writer.println("			if (abortedByRemote() || abortedByEofInputFile())");
		writer.println("				break;");
		writer.println("			");
		// Duration is checked in whole seconds, and 0 means unlimited, so there is no cutoff while
		// users start.
		writer.println("			if ((plannedTestDuration > 0) && (((System.currentTimeMillis() - testDurationStart) / 1000) >= plannedTestDuration))");
		writer.println("				break;");
		writer.println("			");
		writer.println("			// startup delay for next thread");
		writer.println("			// -----------------------------");
		writer.println("			try");
		writer.println("			{");
		writer.println("				if (!singleUserMode)   // create concurrent users");
		writer.println("				{");
		// Delays of up to 3000 ms are slept in one interruptible call. Longer delays are slept in
		// 100 ms steps so that abort checks and snapshot sampling keep running; a 10000 ms delay
		// wakes about 100 times.
		writer.println("					if (plannedStartupDelay <= 3000)");
		writer.println("						sleepRemoteInterruptable(plannedStartupDelay);");
		writer.println("					else");
		writer.println("					{");
		writer.println("						long startupDelayStartTime = System.currentTimeMillis();");
		writer.println("						while (true)");
		writer.println("						{");
		writer.println("							if (abortedByRemote() || abortedByEofInputFile())");
		writer.println("								break;");
		writer.println("							if ((System.currentTimeMillis() - startupDelayStartTime) >= plannedStartupDelay)");
		writer.println("								break;");
		writer.println("							");
		writer.println("							Thread.currentThread().sleep(100);");
		writer.println("							");
		writer.println("							// display and sample temporary performance data all \"sampling interval\" seconds");
		writer.println("							if (((System.currentTimeMillis() - performanceData.getLastSnapshotTime()) / 1000) >= samplingInterval)");
		writer.println("							{");
		writer.println("								performanceData.addSnapshot(getCpuUsagePercent());");
		writer.println("								performanceData.setEndDate();");
		writer.println("							}");
		writer.println("						}");
		writer.println("					}");
		writer.println("				}");
		writer.println("				else");
		// In single user mode there is no startup delay. join makes each user finish before the
		// next one is created.
		writer.println("					t.join();   // single user mode");
		writer.println("			}");
		writer.println("			catch (InterruptedException ie) { break; }");
		writer.println("			if (abortedByRemote() || abortedByEofInputFile())");
		writer.println("				break;");
		writer.println("			");
		writer.println("			");
		writer.println("			// display and sample temporary performance data all \"sampling interval\" seconds");
		writer.println("			if (((System.currentTimeMillis() - performanceData.getLastSnapshotTime()) / 1000) >= samplingInterval)");
		writer.println("			{");
		writer.println("				performanceData.addSnapshot(getCpuUsagePercent());");
		writer.println("				performanceData.setEndDate();");
		// In remote-driven runs the snapshot is still collected but nothing is printed.
		writer.println("				if (!isRemote())");
		writer.println("				{");
		writer.println("					synchronized (dumpLock)");
		writer.println("					{");
		writer.println("						performanceData.dump(false);");
		writer.println("					}");
		writer.println("				}");
		writer.println("			}");
		writer.println("		}");
		writer.println("		");
		writer.println("		");
		writer.println("		// wait for test-end in a loop");
		writer.println("		// ---------------------------");
		writer.println("		boolean allDone = false;");
		writer.println("		while (!allDone)");
		writer.println("		{");
		writer.println("			// test aborted ?");
		writer.println("			if (abortedByRemote() || abortedByEofInputFile())");
		writer.println("			{");
		// If both abort causes hold, the input-file message wins because it is assigned last. Only
		// that cause is also added to the test description.
		writer.println("				nearRemoteEnd();");
		writer.println("				String abort = \"\";");
		writer.println("				if (abortedByRemote())");
		writer.println("					abort = \"*** test aborted by remote command ***\";");
		writer.println("				if (abortedByEofInputFile())");
		writer.println("				{");
		writer.println("					abort = \"*** test aborted at eof of input file ***\";");
		writer.println("					performanceData.addTestDescription(abort);");
		writer.println("				}");
		writer.println("				synchronized (dumpLock)");
		writer.println("				{");
		writer.println("					addSSLCacheStatistic();");
		writer.println("					performanceData.addSnapshot(getCpuUsagePercent());");
		// The inline-script call that follows passes 5, the tab depth of the code emitted inside
		// this synchronized block; the start and completion calls pass 2.
		writer.println("					performanceData.setEndDate();");

		// create code for inline scripts at end of test (global scope, aborted)
		writeInlineScriptGlobalStartEnd(varSourceHandler, varHandler, 2,
			                              writer, 5);

		// execute end-of-test plug-ins when the test is aborted
		if (plugins.length > 0)
		{
			// globalPluginContext is declared in the generated main only when global plug-ins
			// exist. This block is emitted under the same condition, so the reference always
			// resolves.
			writer.println("					try");
			writer.println("					{");

			for (int i = 0; i < plugins.length; i++)
			{
				int pluginCount = 0;
				if ((plugins[i].getExecScope() == 1) && (plugins[i].isExecutedBefore() == false)) // execute at end of load test
				{
					pluginCount++;
					if (pluginCount > 1)
						writer.println("						");
					writer.println("						// execute plug-in #" + plugins[i].getPluginNr() +
						             " at end of load test");
					assigners = varHandler.getLoadtestPluginVarAssigners(plugins[i].getUniqueKey());
					for (int j = 0; j < assigners.length; j++)
					{
						writer.println("						((GenericPluginInterface) " + getLoadTestPluginObjectName(plugins[i]) + ").setInputParameter(" + assigners[j].getInputParamNr() + ", " + assigners[j].getVarName() + ");" + "		// set plug-in input parameter");
					}
					writer.println("						((GenericPluginInterface) " + getLoadTestPluginObjectName(plugins[i]) + ").execute(globalPluginContext);" + "			// execute plug-in");
					writer.println("						if (((GenericPluginInterface) " + getLoadTestPluginObjectName(plugins[i]) + ").getLogVector() != null)" + "			// dump plug-in log");
					writer.println("							((GenericPluginInterface) " + getLoadTestPluginObjectName(plugins[i]) + ").getLogVector().dumpLog(System.out);");

					extractorsLoadtestPlugin = varHandler.getLoadtestPluginVarExtractors(plugins[i].getUniqueKey());
					for (int j = 0; j < extractorsLoadtestPlugin.length; j++)
					{
						writer.println("						" + extractorsLoadtestPlugin[j].getVarName() + " = " +
							             "(String) ((GenericPluginInterface) " + getLoadTestPluginObjectName(plugins[i]) + ")." + "getOutputParameter(" + extractorsLoadtestPlugin[j].getOutputParameterNr() + ");" + "		// get plug-in output parameter");
					}
				}
			}

			// deconstruct all global plug-ins
			writer.println("						");
			writer.println("						// deconstruct all global constructed plug-ins");
			// All global plug-ins are deconstructed here, including those that only ran at the
			// start.
			for (int i = 0; i < plugins.length; i++)
			{
				writer.println("						((GenericPluginInterface) " + getLoadTestPluginObjectName(plugins[i]) + ").deconstruct(globalPluginContext);");
			}

			writer.println("					}"); // try plug-in
			writer.println("					catch (Throwable pluginThrowable)");
			writer.println("					{");
			writer.println("						System.out.println(\"*** ERROR: EXECUTION OF PLUG-IN FAILED ***\");");
			writer.println("						pluginThrowable.printStackTrace(System.err);");
			writer.println("						System.exit(-2);");
			writer.println("					}");
		}
		writer.println("					");
		writer.println("					if (!isRemote())");
		writer.println("						performanceData.dump(false);");
		writer.println("					if (resultFile != null)");
		// A failed result write is only printed, and the abort path still exits with status 0.
		writer.println("						try { performanceData.writeObjectToFile(resultFile); } catch (IOException ie) { ie.printStackTrace(); }");
		writer.println("					");
		writer.println("					System.out.println();");
		writer.println("					System.out.println(abort);");
		writer.println("					System.out.println();");
		writer.println("					System.out.flush();");
		// Output is flushed, then the program waits 10 seconds before ending with status 0, also
		// after an abort.
		writer.println("					try { Thread.currentThread().sleep(10000); } catch (InterruptedException ie) {}");
		writer.println("					System.exit(0);");
		writer.println("				}");
		writer.println("			}");
		writer.println("			");
		writer.println("			// display and sample temporary performance data all \"sampling interval\" seconds");
		writer.println("			if (((System.currentTimeMillis() - performanceData.getLastSnapshotTime()) / 1000) >= samplingInterval)");
		writer.println("			{");
		writer.println("				performanceData.addSnapshot(getCpuUsagePercent());");
		writer.println("				performanceData.setEndDate();");
		writer.println("				if (!isRemote())");
		writer.println("				{");
		writer.println("					synchronized (dumpLock)");
		writer.println("					{");
		writer.println("						performanceData.dump(false);");
		writer.println("					}");
		writer.println("				}");
		writer.println("			}");
		writer.println("			");
		writer.println("			// check if test has been done");
		writer.println("			allDone = isTestDone();");
		writer.println("			");
		writer.println("			// if not all is done: sleep one second");
		writer.println("			if (!allDone)");
		// The wait loop polls about once per second. An interrupt leaves it and goes on to the
		// final results.
		writer.println("				try { sleepRemoteInterruptable(1000); } catch (InterruptedException ie) { break; }");
		writer.println("		} // end of wait loop");
		writer.println("		");
		writer.println("		");
		writer.println("		// mark near end of test - only if a remote interface has been used");
		writer.println("		nearRemoteEnd();");
		writer.println("		");
		writer.println("		");
		writer.println("		");
		writer.println("		// final test result - test completed");
		writer.println("		// ----------------------------------");
		writer.println("		performanceData.addSnapshot(getCpuUsagePercent());");
		writer.println("		performanceData.setEndDate();");

		// create code for inline scripts at end of test (global scope, completed)
		writeInlineScriptGlobalStartEnd(varSourceHandler, varHandler, 2,
			                              writer, 2);

		if (plugins.length > 0)
		{
			writer.println("		try");
			writer.println("		{");
			for (int i = 0; i < plugins.length; i++)
			{
				int pluginCount = 0;
				if ((plugins[i].getExecScope() == 1) && (plugins[i].isExecutedBefore() == false)) // execute at end of load test
				{
					pluginCount++;
					if (pluginCount > 1)
						writer.println("			");
					writer.println("			// execute plug-in #" + plugins[i].getPluginNr() +
						             " at end of load test");
					assigners = varHandler.getLoadtestPluginVarAssigners(plugins[i].getUniqueKey());
					for (int j = 0; j < assigners.length; j++)
					{
						writer.println("			((GenericPluginInterface) " + getLoadTestPluginObjectName(plugins[i]) + ").setInputParameter(" + assigners[j].getInputParamNr() + ", " + assigners[j].getVarName() + ");" + "			// set plug-in input parameter");
					}
					writer.println("			((GenericPluginInterface) " + getLoadTestPluginObjectName(plugins[i]) + ").execute(globalPluginContext);" + "				// execute plug-in");
					writer.println("			if (((GenericPluginInterface) " + getLoadTestPluginObjectName(plugins[i]) + ").getLogVector() != null)" + "				// dump plug-in log");
					writer.println("				((GenericPluginInterface) " + getLoadTestPluginObjectName(plugins[i]) + ").getLogVector().dumpLog(System.out);");

					extractorsLoadtestPlugin = varHandler.getLoadtestPluginVarExtractors(plugins[i].getUniqueKey());
					for (int j = 0; j < extractorsLoadtestPlugin.length; j++)
					{
						writer.println("			" + extractorsLoadtestPlugin[j].getVarName() + " = " +
							             "(String) ((GenericPluginInterface) " + getLoadTestPluginObjectName(plugins[i]) + ")." + "getOutputParameter(" + extractorsLoadtestPlugin[j].getOutputParameterNr() + ");" + "			// get plug-in output parameter");
					}
				}
			}

			// deconstruct all global plug-ins
			writer.println("			");
			writer.println("			// deconstruct all global constructed plug-ins");
			// As in the abort path, every global plug-in is deconstructed, whether it ran at the
			// start or at the end.
			for (int i = 0; i < plugins.length; i++)
			{
				writer.println("			((GenericPluginInterface) " + getLoadTestPluginObjectName(plugins[i]) + ").deconstruct(globalPluginContext);");
			}
			writer.println("		}");
			writer.println("		catch (Throwable pluginThrowable)");
			writer.println("		{");
			writer.println("			System.out.println(\"*** ERROR: EXECUTION OF PLUG-IN FAILED ***\");");
			writer.println("			pluginThrowable.printStackTrace(System.err);");
			writer.println("			System.exit(-2);");
			writer.println("		}");
		}

		writer.println("		");
		writer.println("		// save test result");
		// dump(true) prints the final result, while intermediate dumps pass false.
		writer.println("		performanceData.dump(true);");
		writer.println("		if (resultFile != null)");
		writer.println("			try { performanceData.writeObjectToFile(resultFile); } catch (IOException ie) { ie.printStackTrace(); }");
		writer.println("		");
		writer.println("		// all done");
		writer.println("		System.out.flush();");
		writer.println("		");
		writer.println("		// wait for official end of test - only if a remote interface has been used");
		writer.println("		waitRemoteEnd();");
		writer.println("		");
		writer.println("		System.out.println();");
		writer.println("		System.out.println(\"Result File: \" + resultFile);");
		writer.println("		");
		writer.println("		// now dead");
		writer.println("		System.exit(0);");
		writer.println("	}");
		writer.println("");
		writer.println("");
	}

} // end of CreateLoadtestProgram
