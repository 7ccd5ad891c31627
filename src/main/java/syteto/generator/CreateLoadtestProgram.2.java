package syteto.generator;
import syteto.proxysniffer.ProxySnifferSettings;
import syteto.proxysniffer.ProxySnifferTransaction;
import syteto.proxysniffer.ProxySnifferTransactionHandler;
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
import syteto.utils.Base64Encoder;
import syteto.utils.ExternalParamFile;
import syteto.utils.LoadtestExternalResources;
import syteto.utils.NextProxyConfig;
import syteto.utils.NtlmConfig;
import syteto.utils.UserInputField;
import syteto.utils.ZoneTime;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Writes the Java source of a load test program to a PrintWriter. The configuration fields decide
 * which imports, fields and constructor statements are emitted, so the same field tests recur
 * throughout.
 */
public class CreateLoadtestProgram
{
	private ExternalParamFile    externalParamFile    = new ExternalParamFile();
	private String               strippedFileName     = null;
	private NextProxyConfig      nextProxyConfig      = null;
	private int                  charEncoding         = 1;
	private int                  httpProtocolVersion  = 0;
	private boolean              containsParallelExecutedURLs       = false;
	private int                  maxParallelThreadsPerUser          = 6;              // default value for max. parallel executed URLs per user
	private boolean              useBasicAuthFile     = false;
	private boolean              addDigestSupport     = false;
	private int                  digestSupportOption  = 1;
	private String               digestUsername       = null;
	private String               digestPassword       = null;
	private NtlmConfig           ntlmConfig           = null;
	private int                  ntlmOption           = 1;
	private String               pkcs12String         = null;           // global, embedded PCKS12 client certificate
	private boolean              pkcs12Option         = false;          // per-user (independent) PKCS12 client certificates
	private String               dpCertString         = null;           // global, embedded PEM or DER encoded client certificate
	private boolean              dpCertOption         = false;          // per-user (independent) PEM or DER encoded client certificates
	private String               testDescription      = "";
	private boolean              containsAmfData      = false;
	private boolean              containsWebDavLocks  = false;
    private UserAgentMap         userAgentMap         = null;       // all user agents
    

	/**
	 * Writes the header, imports, class headline, all fields and both constructors. The class body
	 * is opened here but not closed. userAgentMap and strippedFileName must be set before the
	 * call, while resources may be null.
	 */
	private void writeClassStart(ProxySnifferVarSourceHandler sourceHandler, ProxySnifferVarHandler varHandler, ProxySnifferTransactionHandler transactionSource, LoadtestExternalResources resources, PrintWriter pw) throws IOException
	{
		// *************************************************************
		// write load test program header
		// *************************************************************

		pw.println();
		pw.println("// *********************************************************************************************");
		pw.println("//"); 
		pw.println("// Automatically Generated Load Test Program"); 
		pw.println("// -----------------------------------------"); 
		pw.println("//"); 
		pw.println("// Source: " + strippedFileName + ".java"); 
		// The header carries the current date and default time zone, so regenerating the same
		// recording changes this line.
		pw.println("// Date  : " + ZoneTime.dateToShortString(false) + " " + ZoneTime.getDefaultTimeZone()); 
		pw.println("// Author: Sample Vendor ZebraTester V5.4-I / automatically generated"); 
		pw.println("//");
		pw.println("// Procedure Copyright by Sample Engineering AG  |  A Company of the Sample Group");
		pw.println("// All Rights Reserved");
		pw.println("//");
		pw.println("// http://www.sample-vendor.example                                   http://www.sample-product.example");
		pw.println("// *********************************************************************************************"); 
			
		// *************************************************************
		// write imports
		// *************************************************************

		pw.println(""); 
		pw.println(""); 
		pw.println("import java.io.*;"); 
		pw.println("import java.util.*;"); 
		pw.println("import java.util.concurrent.atomic.*;"); 
		// This condition and the WebDAV one below must match the ones at 544 and 553 that emit the
		// AMF and WebDAV fields. Otherwise the generated class would use unimported types or carry
		// imports it does not need.
		if (containsAmfData)
		{
			pw.println("import syteto.utils.AmfRequestData;"); 
			pw.println("import syteto.utils.AmfResponseData;"); 
		}
		if (containsWebDavLocks)
		{
			pw.println("import syteto.utils.WebDavLockTokenTable;"); 
		}
		pw.println("import syteto.utils.AbstractInputFileReader;");
		pw.println("import syteto.utils.Base64Decoder;"); 
		pw.println("import syteto.utils.Base64Encoder;"); 
		pw.println("import syteto.utils.ConvertToDoubleNumber;"); 
		pw.println("import syteto.utils.ContentTokenExtractor;"); 
		pw.println("import syteto.utils.ContentTokenExtractorItem;"); 
		pw.println("import syteto.utils.Cookie;"); 
		pw.println("import syteto.utils.CookieHandler;"); 
		pw.println("import syteto.utils.DigestAuthContext;");
		pw.println("import syteto.utils.DNSCache;");
		pw.println("import syteto.utils.DNSTranslationTable;");
		pw.println("import syteto.utils.DynamicProtobufContentParser;");
		pw.println("import syteto.utils.ExternalParamFile;");
		pw.println("import syteto.utils.FileCache;"); 
		pw.println("import syteto.utils.GenericPluginInterface;"); 
		pw.println("import syteto.utils.GetRealTimeUserInputFieldsInterface;");
		pw.println("import syteto.utils.HtmlContentParser;"); 
		pw.println("import syteto.utils.HtmlHeaderCookieExtractor;");
		pw.println("import syteto.utils.HttpLoadTest;"); 
		pw.println("import syteto.utils.HttpLoadTestIncrementUserThread;"); 
		pw.println("import syteto.utils.HttpLoadTestUserContext;");
		pw.println("import syteto.utils.HttpSocketPool;");
		pw.println("import syteto.utils.HttpTestURL;"); 
		pw.println("import syteto.utils.HttpTestURLDNSContext;");
		pw.println("import syteto.utils.HttpTestURLThreadHandler;");
		pw.println("import syteto.utils.InlineScriptExecutionException;"); 
		pw.println("import syteto.utils.InlineScriptExecutor;"); 
		pw.println("import syteto.utils.InnerLoopContext;"); 
		pw.println("import syteto.utils.Lib;"); 
		pw.println("import syteto.utils.LoadtestInlineScriptContext;");
		pw.println("import syteto.utils.LoadtestInlineScriptVar;");
		pw.println("import syteto.utils.LoadtestPluginContext;"); 
		pw.println("import syteto.utils.NextProxyConfig;"); 
		pw.println("import syteto.utils.ParseArgs;"); 
		pw.println("import syteto.utils.ParseUrl;");
		pw.println("import syteto.utils.PerformanceData;");
		pw.println("import syteto.utils.PerformanceDataTickExtension;");
		pw.println("import syteto.utils.ProtobufFieldAndValueElement;");
		pw.println("import syteto.utils.ProtobufLib;");
		pw.println("import syteto.utils.RealTimeUserInputField;");
		pw.println("import syteto.utils.ScreenshotImage;");
		pw.println("import syteto.utils.SetThreadStepInterface;"); 
		pw.println("import syteto.utils.SSLInit;"); 
		pw.println("import syteto.utils.SSLSessionCacheStatistic;"); 
		pw.println("import syteto.utils.SSLSessionCacheStatisticInterface;"); 
		pw.println("import syteto.utils.SuspendResumeInterface;");
		pw.println("import syteto.utils.TextLineTokenExtractor;"); 
		pw.println("import syteto.utils.TextLineTokenExtractorItem;"); 
		pw.println("import syteto.utils.ThreadStepInterface;"); 
		pw.println("import syteto.utils.UserInputField;"); 
		pw.println("import syteto.utils.UserTransactionContext;"); 
		pw.println("import syteto.utils.UserTransactionRuntimeHandler;"); 
		pw.println("import syteto.utils.VarInputFileReader;");
		pw.println("import syteto.utils.VarRandomInputFileReader;");
		pw.println("import syteto.utils.VaryingLoadInterface;"); 
		pw.println("import syteto.utils.VaryingTestDurationInterface;");
		pw.println("import syteto.utils.XmlContentParser;"); 
		pw.println("import syteto.utils.XmlDoctypeCommentParser;"); 
		pw.println("import syteto.utils.ZoneTime;"); 
		pw.println("import syteto.proxysniffer.ProxySnifferVarSourceInlineScript;"); 
		if (ntlmConfig != null)
		{
			pw.println("import syteto.utils.NtlmConfig;");
		}
		if (pkcs12String != null)
		{
			pw.println("import syteto.proxysniffer.PKCS12Container;");
		}
		// Together with the import at 160, PKCS12Container may be written twice. Java ignores a
		// repeated single-type import of the same type, so the output still compiles. The same
		// holds for VarInputFileZipTable when both per-user certificate options are on.
		if (pkcs12Option == true)
		{
			pw.println("import syteto.utils.VarInputFileZipTable;");
			pw.println("import syteto.proxysniffer.PKCS12Container;");
			pw.println("import syteto.proxysniffer.PKCS12ContainerItem;");
		}
		if (dpCertString != null)
		{
			pw.println("import syteto.proxysniffer.DPClientCertContainer;");
		}
		if (dpCertOption == true)
		{
			pw.println("import syteto.utils.VarInputFileZipTable;");
			pw.println("import syteto.proxysniffer.DPClientCertContainer;");
			pw.println("import syteto.proxysniffer.DPClientCertContainerItem;");
		}

		// *************************************************************
		// write class headline
		// *************************************************************

		pw.println(""); 
		pw.println(""); 
		pw.println("/**"); 
		pw.println(" * Automatically generated load test program."); 
		pw.println(" */"); 
		// The class is named by strippedFileName, which must equal both constructor names written
		// below.
		pw.println("public class " + strippedFileName
			+ " extends HttpLoadTest implements Runnable, ThreadStepInterface, SetThreadStepInterface, SSLSessionCacheStatisticInterface, VaryingLoadInterface, VaryingTestDurationInterface, SuspendResumeInterface, GetRealTimeUserInputFieldsInterface");
		pw.println("{"); 

		// *************************************************************
		// write constants 
		// *************************************************************

		pw.println("\tpublic static final String prxVersion = \"V5.4-I\";");
		pw.println("\tpublic static final int    prxCharEncoding = " + charEncoding + ";" + "                         "
				+ "// 1 = OS Default, 2 = ISO-8859-1, 3 = UTF-8");
		// Every description line except the last ends in an escaped CR LF and a "+" continuation.
		// For example, lines a, b, c produce "a\r\n" + "b\r\n" + "c". An empty array yields an
		// empty string literal.
		String[] testDescriptionArray = getTestDescriptionArray(testDescription);
		pw.print("\tpublic static final String testDescription = ");
		switch (testDescriptionArray.length)
		{
			case 0:
				pw.println("\"\";");
				break;
			case 1:
				pw.println("\"" + StringToJava.convert(testDescriptionArray[0]) + "\";");
				break;
			default:
				pw.println("\"" + StringToJava.convert(testDescriptionArray[0]) + "\\r\\n\" +");
				for (int row = 1; row < testDescriptionArray.length - 1; row++)
				{
					pw.println("\t                                             \"" + StringToJava.convert(testDescriptionArray[row]) + "\\r\\n\" +");
				}
				pw.println("\t                                             \""
					+ StringToJava.convert(testDescriptionArray[testDescriptionArray.length - 1]) + "\";");
				break;
		}
		// userAgentMap starts as null and is dereferenced here. Each sorted item becomes a
		// USER_AGENT_ constant named by its item number.
		UserAgentMapItem[] sortedItems = userAgentMap.getSortedItems();
		if (sortedItems.length > 0)
		{
			pw.println("");
			for (int i = 0; i < sortedItems.length; i++)
			{
				pw.println("\tpublic static String USER_AGENT_" + sortedItems[i].getItemNumber() + " = \""
						+ StringToJava.convert(sortedItems[i].getUserAgent()) + "\";");
			}
		}
		pw.println("");
		pw.println("\tprivate static final boolean CONTAINS_PARALLEL_EXECUTED_URLS = " + containsParallelExecutedURLs + ";");
		pw.println("\tprivate static final int MAX_PARALLEL_THREADS_PER_USER = " + maxParallelThreadsPerUser + ";" + "                       "
			+ "// default value for max. parallel executed URLs per user");
		// The configurable copy starts from the constant and is the one the generated program can
		// alter.
		pw.println("\tprivate static int maxParallelThreadsPerUser = MAX_PARALLEL_THREADS_PER_USER;     // configured value for max. parallel executed URLs per user");
		// A null resources argument leaves out CONTAINS_EXTERNAL_RESOURCES entirely rather than
		// writing false.
		if (resources != null)
		{
			pw.println("");
			pw.println("\tprivate static final boolean CONTAINS_EXTERNAL_RESOURCES = " + resources.hasExternalResources() + ";" + "       "
				+ "// note: external resources are typically additional Java library files (*.jar files) invoked by self-developed plug-ins. Consider that Input Files and the Main Class of Plug-Ins are NOT external resources in this context because ZebraTester knows already their declarations.");
		}
		// Sources of kind 3 are cast to user input fields. Each becomes a String constant holding
		// the field's object-string form, named by its marked var name.
		ProxySnifferVarSourceDataInstance[] userInputSources = sourceHandler.getVarSources(3);
		if (userInputSources.length > 0)
		{
			pw.println("");
			for (int i = 0; i < userInputSources.length; i++)
			{
				ProxySnifferVarSourceUserInputField userInputSource = (ProxySnifferVarSourceUserInputField) userInputSources[i];
				UserInputField userInputField = new UserInputField(userInputSource.getVarName(), userInputSource.getVarLabelText(), userInputSource
					.getDefaultValue());
				pw.println("\tpublic static final String " + userInputField.getMarkedVarName() + " = \""
						+ userInputField.writeToObjectString() + "\";" + "\t\t"
						+ "// internal object-string representation of user input field '" + userInputField.getVarName() + "'");
			}
		}

		// *************************************************************
		// write proxy configuration
		// *************************************************************

		pw.println("");
		// Without a next proxy the whole block is omitted, together with the per-user copy at 915.
		// When present, the generated proxyEnabled always starts as true.
		if (nextProxyConfig != null)
		{
			pw.println("\t// --- proxy configuration ---");
			pw.println("\tprivate static boolean proxyEnabled = true;" + "                             "
					+ "// if false: do no use a proxy server");
			pw.println("\tprivate static boolean proxyCacheDisabled = " + nextProxyConfig.isDisabledHttpProxyCache() + ";");
			pw.println("\tprivate static String  proxyHttpHost = \"" + nextProxyConfig.getHttpHost() + "\";");
			pw.println("\tprivate static int     proxyHttpPort = " + nextProxyConfig.getHttpPort() + ";");
			pw.println("\tprivate static String  proxyHttpsHost = \"" + nextProxyConfig.getHttpsHost() + "\";");
			pw.println("\tprivate static int     proxyHttpsPort = " + nextProxyConfig.getHttpsPort() + ";");
			pw.println("\tprivate static String  noProxyFor = \"" + nextProxyConfig.getNoNextProxy() + "\";");
			String proxyAuthText = "";
			if (nextProxyConfig.getAuthUsername() != null)
			{
				proxyAuthText = nextProxyConfig.getAuthUsername() + ":";
				if (nextProxyConfig.getAuthPassword() != null)
				{
					proxyAuthText = proxyAuthText + nextProxyConfig.getAuthPassword();
				}
			}
			// Greater than 1 means a lone ":" from an empty user name emits no authorization,
			// while "a:" (one-character name, no password) has length 2 and is encoded. A password
			// without a user name is never used, because it is only appended inside the user name
			// check.
			if (proxyAuthText.length() > 1)
			{
				pw.println("\tprivate static String  proxyAuthorization = \""
						+ Base64Encoder.encode(proxyAuthText) + "\";" + "\t\t"
						+ "// Base 64 encoded - used for basic authentication only");
			}
			else
			{
				pw.println("\tprivate static String  proxyAuthorization = null;");
			}
			pw.println("\tprivate static NextProxyConfig commonNextProxyConfig = new NextProxyConfig(proxyEnabled, proxyCacheDisabled, proxyHttpHost, proxyHttpPort, proxyHttpsHost, proxyHttpsPort, proxyAuthorization, noProxyFor);");
			pw.println("\tprivate NextProxyConfig userNextProxyConfig = null;");
			pw.println("\t");
		}

		// *************************************************************
		// write digest and NTLM authentication settings
		// *************************************************************

		if (addDigestSupport == true)
		{
			// Only option 1 embeds the credentials. The per-thread DigestAuthContext field at 505
			// is emitted for any option once digest support is on.
			if (digestSupportOption == 1)
			{
				pw.println("\t// --- embedded digest authentication ---");
				pw.println("\tprivate static String digestAuthUsername = \"" + StringToJava.convertFull(digestUsername) + "\";");
				pw.println("\tprivate static String digestAuthPassword = \"" + StringToJava.convertFull(digestPassword) + "\";");
				pw.println("\t");
			}
		}
		if (ntlmConfig != null)
		{
			// Option 1 declares a static embedded ntlmConfig, and option 2 declares an instance
			// field at 508 with the same name. The generated code therefore uses one name in both
			// cases. The import at 156 is written for either option.
			if (ntlmOption == 1)
			{
				pw.println("\t// --- embedded NTLM authentication ---");
				pw.println("\tprivate static NtlmConfig ntlmConfig = new NtlmConfig(" + ntlmConfig.getProtocol() + ", \""
						+ ntlmConfig.getDomain() + "\", \"" + ntlmConfig.getUsername() + "\", \""
						+ StringToJava.convert(ntlmConfig.getPassword()) + "\", true);");
				pw.println("\t");
			}
		}

		// *************************************************************
		// write PKCS#12 and PEM or DER encoded client certificates
		// *************************************************************

		if (pkcs12String != null)
		{
			pw.println("\t// --- embedded PKCS#12 client certificate ---");
			pw.println("\tprivate static String pkcs12String = \"" + pkcs12String + "\";");
			pw.println("\tprivate static PKCS12Container pkcs12Container = null;");
			pw.println("\t");
		}
		if (dpCertString != null)
		{
			pw.println("\t// --- embedded DER or PEM encoded client certificate ---");
			pw.println("\tprivate static String dpCertString = \"" + dpCertString + "\";");
			pw.println("\tprivate static DPClientCertContainer dpClientCertContainer = null;");
			pw.println("\t");
		}

		// *************************************************************
		// write parameter settings
		// *************************************************************

		pw.println("\tprivate static int plannedStartupDelay = 200;" + "                           "
				+ "// startup delay between concurrent users in milliseconds, see main argument \"-sdelay\"");
		pw.println("\tprivate static int plannedTestDuration = -1;" + "                            "
				+ "// planned load test duration in seconds, 0 = unlimited, see main argument \"-d\"");
		pw.println("\tprivate static int maxPlannedLoops = 0;  " + "\t\t\t\t\t\t\t\t"
				+ "// maximum planned loops per user, 0 = unlimited, see main argument \"-maxloops\"");
		pw.println("\tprivate static int plannedRequestTimeout = 0;" + "                           "
				+ "// planned request timeout in seconds, see main argument \"-t\"");
		pw.println("\t");
		// The time zone written is the generator's default at generation time; only the -tz
		// argument changes it at run time.
		pw.println("\tprivate static String defaultTimeZone = \"" + ZoneTime.getDefaultTimeZone() + "\";" + "                          "
				+ "// use main argument -tz <timezone> to alter");
		pw.println("\tprivate static char defaultNumberGroupingSeparator = '"
				+ CharToJava.convert(ProxySnifferSettings.defaultNumberGroupingSeparator)
				+ "';             "
				+ CharToJava.getFillingSpaces(ProxySnifferSettings.defaultNumberGroupingSeparator, 2)
				+ " // use main argument -dgs a|c to alter");
		pw.println("\tprivate static String sslProtocolVersion = \"all\";" + "                       "
				+ "// applied ssl protocol version: \"all\" = v3/tls/tls11/tls12, use main argument -ssl to set a fixed protocol version");
		pw.println("\tprivate static boolean sslcmode = false;" + "                                "
				+ "// support of deficient ssl servers, use main argument -sslcmode to enable");
		pw.println("\tprivate static boolean sslECC = false;" + "                                  "
				+ "// elliptic curve cryptography (ECC) is disabled by default, use main argument -ecc to enable");
		pw.println("\tprivate static boolean sslSNI = true;" + "                                   "
				+ "// server name indication (SNI) is enabled by default, use main argument -nosni to disable");
		pw.println("\tprivate static boolean sslSNICirical = false;" + "                           "
				+ "// the SNI TLS extension is by default set as non-critical, use main argument -snicritical to set as critical");

		// *************************************************************
		// write loop error delay
		// *************************************************************
		
		pw.println("\tprivate static final long loopErrorDelay = 20;" + "                          "
				+ "// error delay (in milliseconds) applied if a loop of a virtual user has failed");

		// *************************************************************
		// write other internal constants 
		// *************************************************************

		pw.println("\tprivate static final String THREAD_NAME = \"T000000\";" + "                    " + "// internal");
		pw.println("\tprivate static Integer dumpLock = new Integer(0);" + "                       " + "// internal");
		pw.println("\tprivate static Integer inputFileLock = new Integer(0);" + "                  " + "// internal");
		pw.println("\tprivate volatile int threadStep = ThreadStepInterface.THREAD_NO_STEP;" + "   "
				+ "// internal");
		pw.println("\tprivate boolean urlCallPassed = false;" + "                                  " + "// internal");
		pw.println("\tprivate String localIpAddress = null;" + "                                   " + "// internal");
		pw.println("\tprivate static long downlinkBandwidth = 0;" + "                              "
				+ "// max. downlink bandwidth per user. 0 = unlimited. use main argument -downlink <kbps> to alter");
		pw.println("\tprivate static long uplinkBandwidth = 0;" + "                                "
				+ "// max. uplink bandwidth per user. 0 = unlimited. use main argument -uplink <kbps> to alter");
		pw.println("\tprivate static boolean dnsPerLoop = false;" + "\t\t\t\t\t\t\t\t"
				+ "// true if main argument \"-dnsperloop\" is set = perform new DNS resolves for each executed loop. normally false");
		pw.println("\tprivate HttpTestURLDNSContext userDNSContext = null;" + "                    "
				+ "// user specific DNS context - normally null when no special DNS servers are used");
		pw.println("\t");
		pw.println("\tprivate static volatile boolean debugFailedLoops = false;" + "               "
				+ "// true if main argument \"-dfl\" is set");
		pw.println("\tprivate static volatile boolean debugLoops = false;" + "                     "
				+ "// true if main argument \"-dl\" is set");
		pw.println("\tprivate static volatile boolean debugHttp = false;" + "                      "
				+ "// true if main argument \"-dh\" is set");
		pw.println("\tprivate static volatile boolean debugContent = false;" + "                   "
				+ "// true if main argument \"-dc\" is set");
		pw.println("\tprivate static volatile boolean debugCookies = false;" + "                   "
				+ "// true if main argument \"-dC\" is set");
		pw.println("\tprivate static volatile boolean debugKeepAlive = false;" + "                 "
				+ "// true if main argument \"-dK\" is set");
		pw.println("\tprivate static volatile boolean debugSsl = false;" + "                       "
				+ "// true if main argument \"-dssl\" is set");
		pw.println("\t");
		pw.println("\tprivate static String resultFile = null;" + "                                "
				+ "// name of binary test result file or null");
		pw.println("\t");

		// *************************************************************
		// write HTTP protocol version
		// *************************************************************

		if (httpProtocolVersion == 1)
		{
			pw.println("\tprivate final static String httpProtocolVersion = \"1.1\";      "
					+ "// applied HTTP protocol version V1.1");
		}
		else
		{
			pw.println("\tprivate final static String httpProtocolVersion = \"1.0\";      "
					+ "// applied HTTP protocol version V1.0");
		}
		pw.println("\t");

		// *************************************************************
		// write handling for external parameter file
		// *************************************************************

		String extParamFileName = strippedFileName + "ExtParams.dat";
		// This is the only place the method changes its own state. The external parameter file
		// gets the same name as the generated EXTERNAL_PARAM_FILE constant: the stripped name plus
		// "ExtParams.dat".
		externalParamFile.setFilename(extParamFileName);
		pw.println("\tprivate static ExternalParamFile externalParamFile = null;"
				+ "                              " + "// used only for very large parameter values (commonly unused)");
		pw.print("\tprivate static final String EXTERNAL_PARAM_FILE = " + "\"" + extParamFileName + "\";");
		// Pads the trailing comment to a fixed column. A 10-character stripped name gets 12
		// spaces. Names of 22 characters or more get none, so the comment then directly follows
		// the semicolon.
		for (int i = 22; i > strippedFileName.length(); i--)
		{
			pw.print(" ");
		}
		pw.println("// input file name for very large parameter values");

		// *************************************************************
		// write file cache for large requests
		// *************************************************************

		pw.println("\tprivate static FileCache requestFileCache = new FileCache();"
				+ "  " + "// file cache for large XML, SOAP and ASCII requests");
		pw.println("\t");

		// *************************************************************
		// write thread state data
		// *************************************************************

		pw.println("\tprivate int requestTimeout = -1;" + "                              "
				+ "// thread input data from constructor, timeout per url request in seconds");
		pw.println("\tprivate int remainingLoops = -1;" + "                              "
				+ "// thread input data from constructor, number of loops per thread (optional)");
		pw.println("\tprivate boolean checkLoopCount = false;" + "                       "
				+ "// thread input data from constructor, number of loops per thread (optional)");
		pw.println("\tprivate int threadNumber = -1;" + "                                "
				+ "// thread input data from constructor, internal thread number");
		pw.println("\tprivate int threadLoopCounter = 0;" + "                            "
				+ "// internal loop counter per thread");
		pw.println("\tprivate volatile int userResumeStartWaitDelay = 0;" + "            "
				+ "// internal, user specific delay when the load test execution is resumed");
		pw.println("\tprivate volatile boolean decrementEndOfLoopFlag = false;" + "\t  "
				+ "// internal flag to decrement the simulated user at runtime");
		pw.println("\tprivate volatile boolean incrementUserFlag = false;" + "           "
				+ "// internal flag to increment the simulated user at runtime");
		pw.println("\tprivate volatile long incrementUserStartTime = -1;" + "            "
				+ "// internal start time when increment the simulated user at runtime");
		pw.println("\tprivate static AtomicInteger totalLoopCounter = new AtomicInteger(0);"
				+ "    " + "// internal overall loop counter");
		pw.println("");
		pw.println("\tprivate LoadtestPluginContext userPluginContext = null;       "
				+ "// plug-in context per user");
		pw.println("\tprivate LoadtestInlineScriptContext inlineScriptContext = null;"
				+ "          " + "// re-used, scratch, the returned context of an inline script that runs at item or URL exec scope");
		pw.println("");
		pw.println("\tprivate Object sslSessionCache = null;" + "                        "
				+ "// internal ssl session cache per thread");
		pw.println("\tprivate SSLSessionCacheStatistic sslStatistic = null;" + "         "
				+ "// internal ssl session cache statistic per thread");
		pw.println("\tprivate static int sslSessionCacheTimeout = 300;" + "              "
				+ "// timeout of ssl session cache in seconds, 0 = session cache disabled");
		pw.println("\tprivate static int sslHandshakeRandomGeneratorType = -1;      "
				+ "// invalid initial value, use the default secure random generator for SSL handshakes");
		pw.println("\tprivate HttpSocketPool socketPool = null;" + "                     "
				+ "// re-used, scratch, internal socket pool per thread and loop");
		pw.println("\tprivate CookieHandler cookieHandler = null;" + "                   "
				+ "// re-used, scratch, internal cookie handler per thread and loop");
		if (useBasicAuthFile == true)
		{
			pw.println("\tprivate String basicUserAuthorization = null;                 "
					+ "// basic authentication per thread");
		}
		if (addDigestSupport == true)
		{
			pw.println("\tprivate DigestAuthContext digestAuthContext = null;           "
					+ "// digest authentication per thread");
		}
		if ((ntlmConfig != null) && (ntlmOption == 2))
		{
			pw.println("\tprivate NtlmConfig ntlmConfig = null;                         "
					+ "// NTLM authentication per thread");
		}
		if (pkcs12Option == true)
		{
			pw.println("\tprivate static VarInputFileZipTable pkcs12auth_certs = null;  "
					+ "// input file with zipped PKCS#12 client certificates");
			pw.println("\tprivate PKCS12Container pkcs12Container = null;               "
					+ "// PKCS#12 client certificate per thread");
		}
		if (dpCertOption == true)
		{
			pw.println("\tprivate static VarInputFileZipTable dpclientauth_certs = null;"
					+ "// input file with zipped DER or PEM encoded client certificates");
			pw.println("\tprivate DPClientCertContainer dpClientCertContainer = null;   "
					+ "// DER or PEM encoded client certificate per thread");
		}
		pw.println("");
		pw.println("\tprivate HttpTestURL testURL = null;                           "
				+ "// re-used, scratch, http request and response");
		pw.println("\tprivate HttpTestURLThreadHandler pageThreadHandler = null;    "
				+ "// re-used, scratch, support for parallel processing of http request within a page");
		pw.println("\tprivate int httpStatus = -1;                                  "
				+ "// re-used, scratch, http response status code from webserver");
		pw.println("\tprivate HtmlContentParser htmlContentParser = null;           "
				+ "// re-used, scratch, used to extract vars from http response");
		pw.println("\tprivate XmlContentParser xmlContentParser = null;             "
				+ "// re-used, scratch, used to extract vars from http response");
		pw.println("\tprivate DynamicProtobufContentParser protobufContentParser = null;  "
				+ "// re-used, scratch, used to extract vars from http response");
		pw.println("\tprivate TextLineTokenExtractor textLineTokenExtractor = null; "
				+ "// re-used, scratch, used to extract vars from http response");
		pw.println("\tprivate ContentTokenExtractor contentTokenExtractor = null;   "
				+ "// re-used, scratch, used to extract vars from http response");
		if (containsAmfData == true)
		{
			pw.println("\tprivate AmfRequestData amfRequestData = null;                 "
					+ "// re-used, scratch, used to assign vars to AMF requests");
			pw.println("\tprivate byte[] amfRequestContent = null;                      "
					+ "// re-used, scratch, used to assign vars to AMF requests");
			pw.println("\tprivate AmfResponseData amfResponseData = null;               "
					+ "// re-used, scratch, used to extract vars from AMF responses");
		}
		if (containsWebDavLocks == true)
		{
			pw.println("\tprivate WebDavLockTokenTable webDavLockTokenTable = null;     "
					+ "// re-used, scratchs, used to release all WebDAV locks in case that a loop fails");
		}
		pw.println("\t");

		// *************************************************************
		// write input file readers
		// *************************************************************

		ProxySnifferVarSourceDataInstance[] textfileSources = sourceHandler.getVarSources(2);
		if (textfileSources.length > 0)
		{
			for (int i = 0; i < textfileSources.length; i++)
			{
				ProxySnifferVarSourceTextfile textfile = (ProxySnifferVarSourceTextfile) textfileSources[i];
				// Line order 1 maps to a sequential VarInputFileReader and 2 to a
				// VarRandomInputFileReader.
				if (textfile.getLineOrder() == 1)
				{
					pw.print("\tprivate static VarInputFileReader " + textfile.getFilenameAsJavaVar()
							+ " = null;");
				}
				if (textfile.getLineOrder() == 2)
				{
					pw.print("\tprivate static VarRandomInputFileReader " + textfile.getFilenameAsJavaVar()
							+ " = null;");
				}
				// Pads to a 22-character column after the Java var name of the file, like the
				// external parameter file line.
				for (int i2 = 22; i2 > textfile.getFilenameAsJavaVar().length(); i2--)
				{
					pw.print(" ");
				}
				pw.print(" " + "// input file " + textfile.getFilename() + ", file scope: "
						+ textfile.getFileScopeText());
				pw.println("");
			}
			pw.println("");
		}

		// *************************************************************
		// write global vars 
		// *************************************************************

		ProxySnifferVar[] globalVars = varHandler.getVars(3);
		if (globalVars.length > 0)
		{
			for (int i = 0; i < globalVars.length; i++)
			{
				boolean isRealTimeField = false;
				// Initial value type 3 gets a shared static AtomicLong plus a per-instance String.
				// All other types are first checked for a real-time user input field extractor.
				if (globalVars[i].getInitialValueType() != 3)
				{
					// Extractors of kind 40 are cast to user input field extractors. The first one
					// with a real-time system property key turns the var into a per-instance
					// volatile field, and that line is finished here with its own comment.
					ProxySnifferVarExtractorDataInstance[] varExtractors = globalVars[i].getVarExtractors(40);
					for (int extrNr = 0; extrNr < varExtractors.length; extrNr++)
					{
						ProxySnifferVarExtractorUserInputField userInputFieldExtractor = (ProxySnifferVarExtractorUserInputField) varExtractors[extrNr];
						if (userInputFieldExtractor.getRealTimeJavaSystemPropertyKey() != null)
						{
							isRealTimeField = true;
							pw.println("\tprivate volatile String " + globalVars[i].getName()
									+ " = " + getGlobalInitialValue(globalVars[i]) + ";" + "\t\t"
									+ "// real time user input field");
							// One real-time key is enough; the remaining extractors are not
							// inspected.
							break;
						}						
					}
					// Non-real-time globals are printed without a line end; the padding and scope
					// comment below complete the line.
					if (isRealTimeField == false)
					{
						pw.print("\tprivate static String " + globalVars[i].getName() + " = "
								+ getGlobalInitialValue(globalVars[i]) + "; ");
					}
				}
				else
				{
					// The shared counter is named after the var with an "_AtomicLong" suffix. The
					// String declaration printed next stays open and is completed by the padding
					// below, since isRealTimeField stays false on this path.
					pw.println("\tprivate static AtomicLong " + globalVars[i].getName()
							+ "_AtomicLong = new AtomicLong(0);");
					pw.print("\tprivate String " + globalVars[i].getName() + " = "
							+ getGlobalInitialValue(globalVars[i]) + "; ");
				}
				if (isRealTimeField == false)
				{
					// Aligns the scope comment. Name length plus initial-value text length below
					// 50 gets the difference in spaces, e.g. a 6-character name with an
					// 8-character value gets 36. This is reached only for non-real-time vars,
					// whose declaration line is still open.
					for (int i2 = 50; i2 > globalVars[i].getName().length() + getGlobalInitialValue(globalVars[i]).length(); i2--)
					{
						pw.print(" ");
					}
					pw.println("// var declaration from web admin var handler: scope = global");
				}
			}
			pw.println("");
		}

		// *************************************************************
		// write global transaction handler 
		// *************************************************************

		pw.println("\tprivate volatile UserTransactionRuntimeHandler transactionHandler = new UserTransactionRuntimeHandler();"
				+ "\t\t" + "// re-used, support to manage user-defined transactions");
		pw.println("");

		// *************************************************************
		// write global loadtest plug-ins
		// *************************************************************

		ProxySnifferVarSourceLoadtestPlugin[] globalConstructPlugins = sourceHandler.getPluginsByConstructScope(1);
		if (globalConstructPlugins.length > 0)
		{
			for (int i = 0; i < globalConstructPlugins.length; i++)
			{
				// Globally constructed plug-in objects are static and therefore shared by all
				// users. Here they are only declared as null.
				pw.print("\tprivate static Object " + getLoadTestPluginObjectName(globalConstructPlugins[i]) + " = null;");
				
				// The 14 is the length of "static Object ", so global and per-user plug-in
				// comments land in the same column. A 20-character object name gets 46 - 34 = 12
				// spaces.
				for (int i2 = 46; i2 > 14 + getLoadTestPluginObjectName(globalConstructPlugins[i]).length(); i2--)
				{
					pw.print(" ");
				}
				
				pw.println("// plug-in #" + globalConstructPlugins[i].getPluginNr() + ": " + "\""
						+ globalConstructPlugins[i].getPluginClassName() + "\""
						+ " - definition from web admin var handler: construction scope = global");
				
				pw.print("\tprivate static String " + getLoadTestPluginObjectName(globalConstructPlugins[i]) + globalConstructPlugins[i].getPluginClassName() + " = null;");
				
				// The 14 here is the length of "static String ", keeping this comment in the same
				// column as the object line above.
				for (int i2 = 46; i2 > 14 + getLoadTestPluginObjectName(globalConstructPlugins[i]).length() + globalConstructPlugins[i].getPluginClassName().length(); i2--)
				{
					pw.print(" ");
				}
				
				pw.println("// internal - not used in this load test program, but used by the GUI - reflective information");
			}
			pw.println("");		
		}

		// *************************************************************
		// write user vars 
		// *************************************************************

		ProxySnifferVar[] userVars = varHandler.getVars(2);
		if (userVars.length > 0)
		{
			for (int i = 0; i < userVars.length; i++)
			{
				pw.print("\tprivate String " + userVars[i].getName() + " = "
						+ getUserInitialValue(userVars[i]) + "; ");
				for (int i2 = 50; i2 > userVars[i].getName().length() + getUserInitialValue(userVars[i]).length(); i2--)
				{
					pw.print(" ");
				}
				pw.println("// var declaration from web admin var handler: scope = per user");
			}
			pw.println("");		
		}

		// *************************************************************
		// write user loadtest plug-ins
		// *************************************************************

		ProxySnifferVarSourceLoadtestPlugin[] userConstructPlugins = sourceHandler.getPluginsByConstructScope(2);
		if (userConstructPlugins.length > 0)
		{
			for (int i = 0; i < userConstructPlugins.length; i++)
			{
				pw.print("\tprivate Object " + getLoadTestPluginObjectName(userConstructPlugins[i]) + " = null;");
				
				// The 7 is the length of "Object ", since per-user plug-in objects are not static.
				// This keeps the column equal to that of the global plug-ins.
				for (int i2 = 46; i2 > 7 + getLoadTestPluginObjectName(userConstructPlugins[i]).length(); i2--)
				{
					pw.print(" ");
				}
				
				pw.println("// plug-in #" + userConstructPlugins[i].getPluginNr() + ": " + "\""
						+ userConstructPlugins[i].getPluginClassName() + "\""
						+ " - definition from web admin var handler: construction scope = per user");
				
				pw.print("\tprivate static String " + getLoadTestPluginObjectName(userConstructPlugins[i]) + userConstructPlugins[i].getPluginClassName() + " = null;");
				
				for (int i2 = 46; i2 > 14 + getLoadTestPluginObjectName(userConstructPlugins[i]).length() + userConstructPlugins[i].getPluginClassName().length(); i2--)
				{
					pw.print(" ");
				}
				
				pw.println("// internal - not used in this load test program, but used by the GUI - reflective information");
			}
			pw.println("");		
		}

		// *************************************************************
		// write loop vars 
		// *************************************************************

		ProxySnifferVar[] loopVars = varHandler.getVars(1);
		for (int i = 0; i < loopVars.length; i++)
		{
			// Loop vars and inner loop vars always start as null in the generated code, padded to
			// a 30-character column.
			pw.print("\tprivate String " + loopVars[i].getName() + " = null;");
			for (int i2 = 30; i2 > loopVars[i].getName().length(); i2--)
			{
				pw.print(" ");
			}
			pw.println("// var declaration from web admin var handler: scope = per loop");
		}
		if (loopVars.length > 0)
		{
			pw.println("\t");		
		}

		// *************************************************************
		// write inner loop vars 
		// *************************************************************

		ProxySnifferVar[] innerLoopVars = varHandler.getVars(0);
		for (int i = 0; i < innerLoopVars.length; i++)
		{
			pw.print("\tprivate String " + innerLoopVars[i].getName() + " = null;");
			for (int i2 = 30; i2 > innerLoopVars[i].getName().length(); i2--)
			{
				pw.print(" ");
			}
			pw.println("// var declaration from web admin var handler: scope = per inner loop");
		}
		if (innerLoopVars.length > 0)
		{
			pw.println("\t");		
		}

		// *************************************************************
		// write loop loadtest plug-ins
		// *************************************************************

		ProxySnifferVarSourceLoadtestPlugin[] loopConstructPlugins = sourceHandler.getPluginsByConstructScope(3);
		if (loopConstructPlugins.length > 0)
		{
			for (int i = 0; i < loopConstructPlugins.length; i++)
			{
				pw.print("\tprivate Object " + getLoadTestPluginObjectName(loopConstructPlugins[i]) + " = null;");
				
				for (int i2 = 46; i2 > 7 + getLoadTestPluginObjectName(loopConstructPlugins[i]).length(); i2--)
				{
					pw.print(" ");
				}
				
				pw.println("// plug-in #" + loopConstructPlugins[i].getPluginNr() + ": " + "\""
						+ loopConstructPlugins[i].getPluginClassName() + "\""
						+ " - definition from web admin var handler: construction scope = per loop");
				
				pw.print("\tprivate static String " + getLoadTestPluginObjectName(loopConstructPlugins[i]) + loopConstructPlugins[i].getPluginClassName() + " = null;");
				
				for (int i2 = 46; i2 > 14 + getLoadTestPluginObjectName(loopConstructPlugins[i]).length() + loopConstructPlugins[i].getPluginClassName().length(); i2--)
				{
					pw.print(" ");
				}
				
				pw.println("// internal - not used in this load test program, but used by the GUI - reflective information");
			}
			pw.println("");		
		}

		// *************************************************************
		// write constructor for load test program #1
		// *************************************************************

		pw.println("");
		pw.println("\t/**");
		pw.println("\t * constructor: called from load test plug-ins (scope = global)."); 
		pw.println("\t */");
		pw.println("\tpublic " + this.strippedFileName + "()");
		pw.println("\t{"); 
		pw.println("\t\tsuper();"); 
		pw.println("\t}"); 

		// *************************************************************
		// write init of per user constructor for load test program #2
		// *************************************************************

		pw.println("");
		pw.println("");
		pw.println("\t/**"); 
		pw.println("\t * constructor: called when a user is created (per user)."); 
		pw.println("\t */");
		pw.println("\tpublic " + this.strippedFileName + "(int maxLoops, int requestTimeout, int threadNumber)");
		pw.println("\t{");
		pw.println("\t\tsuper();"); 
		pw.println("\t\tthis.requestTimeout = requestTimeout;");
		pw.println("\t\tthis.remainingLoops = maxLoops;"); 
		// The generated check treats maxLoops of 0 or below as no loop limit.
		pw.println("\t\tthis.checkLoopCount = (maxLoops > 0);");
		pw.println("\t\tthis.threadNumber = threadNumber;");
		// The SSL session cache is only created when the settings key reports SSL as enabled;
		// otherwise the generated field stays null. The statistic object is always created.
		if (ProxySnifferSettings.key.isSslEnabled())
		{
			pw.println("\t\tthis.sslSessionCache = SSLInit.getNewSslSessionCache(sslSessionCacheTimeout);");
		}		
		pw.println("\t\tthis.sslStatistic = new SSLSessionCacheStatistic();");
		for (int i = 0; i < userVars.length; i++)
		{
			// Initial value type 2 sets the per-user var to the thread number as text, e.g. "7"
			// for thread 7.
			if (userVars[i].getInitialValueType() == 2)
			{
				pw.println("\t\t" + userVars[i].getName() + " = \"\" + threadNumber;"
						+ "\t\t" + "// initialize current user counter");
			}
		}
		// localIpAddress must be assigned before the type 6 and type 7 vars below read it. Both
		// use the same multihomed and not-per-loop guard, so when no address was assigned they
		// keep their declared initial value.
		pw.println("\t\tif (isMultihomed() && (!ipPerLoop()))"); 
		pw.println("\t\t\tthis.localIpAddress = getNextMultihomedIpAddress();");
		for (int i = 0; i < userVars.length; i++)
		{
			if (userVars[i].getInitialValueType() == 6)
			{
				pw.println("\t\tif (isMultihomed() && (!ipPerLoop()))"); 
				pw.println("\t\t\t" + userVars[i].getName() + " = Lib.getHostName(this.localIpAddress);"
						+ "\t\t" + "// initialize load source hostname var");
			}
		}
		// userDNSContext is only built when dnsCache is non-null, and it is bound to this user's
		// thread number.
		pw.println("\t\tif (dnsCache != null)"); 
		pw.println("\t\t\tuserDNSContext = new HttpTestURLDNSContext(dnsCache, threadNumber);"); 
		for (int i = 0; i < userVars.length; i++)
		{
			if (userVars[i].getInitialValueType() == 7)
			{
				pw.println("\t\tif (isMultihomed() && (!ipPerLoop()))"); 
				pw.println("\t\t\t" + userVars[i].getName() + " = this.localIpAddress;"
						+ "\t\t" + "// initialize load source ip address var");
			}
		}

		// *************************************************************
		// write read input file #2
		// *************************************************************

		ProxySnifferVarSourceTextfile[] varSourceTextfiles = sourceHandler.getVarSourceTextfiles(2);
		// All per-user input files advance one line inside one block synchronized on
		// inputFileLock. The lines a user takes from several files are therefore read without
		// other users interleaving. A getNextLine returning false, or any exception, aborts
		// through abortByEofInputFile.
		if (varSourceTextfiles.length > 0)
		{
			pw.println("\t\t");
			pw.println("\t\t// read next line from input file: scope = per user");
			pw.println("\t\ttry");
			pw.println("\t\t{");
			pw.println("\t\t\tsynchronized (inputFileLock)");
			pw.println("\t\t\t{");
			for (int i = 0; i < varSourceTextfiles.length; i++)
			{
				pw.println("\t\t\t\tif (!" + varSourceTextfiles[i].getFilenameAsJavaVar()+ ".getNextLine())");
				pw.println("\t\t\t\t\tabortByEofInputFile();");
			}
			pw.println("\t\t\t\t// extract vars from input file: scope = per user");
			ProxySnifferVar[] inputFileVars = varHandler.getVars(2);
			// Sorting by name keeps the assignment order stable between generations. Extractors of
			// kind 30 are cast to input-file extractors, and their source key selects the reader
			// and column.
			ProxySnifferVarHandler.sortByName(inputFileVars);
			for (int varNr = 0; varNr < inputFileVars.length; varNr++)
			{
				ProxySnifferVarExtractorDataInstance[] varExtractors = inputFileVars[varNr].getVarExtractors(30);
				for (int i = 0; i < varExtractors.length; i++)
				{
					ProxySnifferVarExtractorInputFile inputFileExtractor = (ProxySnifferVarExtractorInputFile) varExtractors[i];
					ProxySnifferVarSourceTextfile inputFileSource = (ProxySnifferVarSourceTextfile) sourceHandler.getVarSource(inputFileExtractor.getVarSourceKey());
					pw.println("\t\t\t\t" + inputFileVars[varNr].getName() + " = new String(" + inputFileSource.getFilenameAsJavaVar() + ".getLineVar(" + inputFileExtractor.getLineColumn() + "));");
				}
			}
			pw.println("\t\t\t}");
			pw.println("\t\t}");
			pw.println("\t\tcatch (Exception ie)");
			pw.println("\t\t{");
			pw.println("\t\t\tabortByEofInputFile();");
			pw.println("\t\t}");
		}

		// *************************************************************
		// write init of proxy settings #2
		// *************************************************************
		
		if (nextProxyConfig != null)
		{
			pw.println("\t\t");
			pw.println("\t\t// set proxy configuration data per user ");
			pw.println("\t\tuserNextProxyConfig = new NextProxyConfig(commonNextProxyConfig);");
		}
		
		// *************************************************************
		// add transactions #2
		// *************************************************************
		
		ProxySnifferTransaction[] allTransactions = transactionSource.getAllTransactions();
		// Transactions are registered in order of their start data record id, not in the order the
		// handler returns them.
		ProxySnifferTransaction.sortByStartDataRecordId(allTransactions);
		if (allTransactions.length > 0)
		{
			pw.println("\t\t");
			pw.println("\t\t// add all user-defined transactions to transaction handler");
			for (ProxySnifferTransaction transaction : allTransactions)
			{
				pw.println("\t\ttransactionHandler.addTransaction(new UserTransactionContext(" + transaction.getTransactionId() + "L, \"" + StringToJava.convertFull(transaction.getTransactionName()) + "\"));");				
			}
		}

		// *************************************************************
		// write plugin constructors #2
		// *************************************************************

		pw.println("\t\t");
		pw.println("\t\t// initialize context for plug-ins which are executed per user");
		// The plug-in context is always created, even without per-user plug-ins, and must exist
		// before the constructors below pass it to construct().
		pw.println("\t\tuserPluginContext = new LoadtestPluginContext(prxVersion, prxCharEncoding, this, threadNumber);");
		if (userConstructPlugins.length > 0)
		{
			pw.println("\t\t");
			pw.println("\t\t// initialize all per user constructed plug-ins");
			pw.println("\t\ttry");
			pw.println("\t\t{");
			for (int i = 0; i < userConstructPlugins.length; i++)
			{
				if (i > 0)
				{
					pw.println("\t\t\t");
				}
				pw.println("\t\t\t// define object for plug-in #" + userConstructPlugins[i].getPluginNr() + " and call plug-in constructor");
				// The local Class variable is suffixed with the loop index, so several plug-ins in
				// one try block get distinct names. Any failure to load, instantiate or construct
				// a plug-in prints a message and ends the whole JVM with -2, not just this user.
				pw.println("\t\t\tClass pluginClass" + i + " = Class.forName(\""
						+ userConstructPlugins[i].getPluginClassName() + "\");");
				pw.println("\t\t\t" + getLoadTestPluginObjectName(userConstructPlugins[i])
						+ " = pluginClass" + i + ".newInstance();");
				pw.println("\t\t\t((GenericPluginInterface) "
						+ getLoadTestPluginObjectName(userConstructPlugins[i]) + ").construct(userPluginContext);");
			}
			pw.println("\t\t}");
			pw.println("\t\tcatch (Exception classException)");
			pw.println("\t\t{");
			pw.println("\t\t\tSystem.out.println(\"*** ERROR: UNABLE TO LOAD CLASS FOR PLUG-IN ***\");");
			pw.println("\t\t\tclassException.printStackTrace();");
			pw.println("\t\t\tSystem.exit(-2);");
			pw.println("\t\t}");
		}

		// *************************************************************
		// write plugin execution before loop of virtual user #2
		// *************************************************************

		ProxySnifferVarSourceLoadtestPlugin[] pluginsByExecutionScope = sourceHandler.getPluginsByExecutionScope(2, true);
		// Plug-ins run at user start in the returned order. Input parameters are set before
		// execute and output parameters are read after it, all inside the lock for globally
		// constructed plug-ins.
		if (pluginsByExecutionScope.length > 0)
		{
			pw.println("\t\ttry");
			pw.println("\t\t{");
			for (int i = 0; i < pluginsByExecutionScope.length; i++)
			{
				if (i > 0)
				{
					pw.println("\t\t\t");
				}
				pw.println("\t\t\t// execute plug-in #" + pluginsByExecutionScope[i].getPluginNr() + " at start of user");
				pw.println("\t\t\tlog(\">>> execute plug-in #" + pluginsByExecutionScope[i].getPluginNr() + ": " + pluginsByExecutionScope[i].getPluginClassName() + "\");");

				// plug-ins constructed at global scope are shared by all users
				String synchronizedPrefix = "";
				// The prefix adds one tab, so statements inside the synchronized block are
				// indented one level deeper.
				if (pluginsByExecutionScope[i].getConstructScope() == 1)
				{
					pw.println("\t\t\tsynchronized (" + getLoadTestPluginObjectName(pluginsByExecutionScope[i]) + ")");
					pw.println("\t\t\t{");
					synchronizedPrefix = "\t";
				}
				
				ProxySnifferVarAssignerLoadtestPlugin[] loadtestPluginVarAssigners = varHandler.getLoadtestPluginVarAssigners(pluginsByExecutionScope[i].getUniqueKey());
				for (int j = 0; j < loadtestPluginVarAssigners.length; j++)
				{
					pw.println("\t\t\t" + synchronizedPrefix + "((GenericPluginInterface) " + getLoadTestPluginObjectName(pluginsByExecutionScope[i]) + ").setInputParameter(" + loadtestPluginVarAssigners[j].getInputParamNr() + ", " + loadtestPluginVarAssigners[j].getVarName() + ");" + "\t\t\t" + "// set plug-in input parameter");
				}

				pw.println("\t\t\t" + synchronizedPrefix + "((GenericPluginInterface) " + getLoadTestPluginObjectName(pluginsByExecutionScope[i]) + ").execute(userPluginContext);" + "\t\t\t\t" + "// execute plug-in");
				pw.println("\t\t\t" + synchronizedPrefix + "if (((GenericPluginInterface) " + getLoadTestPluginObjectName(pluginsByExecutionScope[i]) + ").getLogVector() != null)" + "\t\t\t\t" + "// dump plug-in log");
				pw.println("\t\t\t" + synchronizedPrefix + "\tlog(((GenericPluginInterface) " + getLoadTestPluginObjectName(pluginsByExecutionScope[i]) + ").getLogVector().getLog());");
				
				ProxySnifferVarExtractorLoadtestPlugin[] loadtestPluginVarExtractors = varHandler.getLoadtestPluginVarExtractors(pluginsByExecutionScope[i].getUniqueKey());
				for (int j = 0; j < loadtestPluginVarExtractors.length; j++)
				{
					pw.println("\t\t\t" + synchronizedPrefix + loadtestPluginVarExtractors[j].getVarName() + " = (String) ((GenericPluginInterface) " + getLoadTestPluginObjectName(pluginsByExecutionScope[i]) + ").getOutputParameter(" + loadtestPluginVarExtractors[j].getOutputParameterNr() + ");" + "\t\t\t" + "// get plug-in output parameter");
					pw.println("\t\t\t" + synchronizedPrefix + "log(\"<<< " + loadtestPluginVarExtractors[j].getVarName() + " = \" + " + loadtestPluginVarExtractors[j].getVarName() + ");");
				}

				// Closes the synchronized block opened above. This condition must stay identical
				// to the opening one, or the generated braces will not balance.
				if (pluginsByExecutionScope[i].getConstructScope() == 1)
				{
					pw.println("\t\t\t}");
				}
			}					
			pw.println("\t\t}");
			// Catching Throwable means even errors raised by a plug-in end the process with -2.
			pw.println("\t\tcatch (Throwable pluginThrowable)");
			pw.println("\t\t{");
			pw.println("\t\t\tSystem.out.println(\"*** ERROR: EXECUTION OF PLUG-IN FAILED ***\");");
			pw.println("\t\t\tpluginThrowable.printStackTrace(System.err);");
			pw.println("\t\t\tSystem.exit(-2);");
			pw.println("\t\t}");
		}
		
		// *************************************************************
		// write inline scripts before loop of virtual user #2
		// *************************************************************
		
		writeInlineScriptUserStartEnd(sourceHandler, varHandler, 3, pw);
		
		// *************************************************************
		// write end-of-init of per user constructor for load test program #2
		// *************************************************************

		pw.println("\t}");
		pw.println("");
		pw.println("");

	}
	
}
