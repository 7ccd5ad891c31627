package syteto.generator;

import syteto.proxysniffer.ProxySnifferSettings;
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
import syteto.utils.NtlmConfig;
import java.io.PrintWriter;

/**
 * create infrastructure for a loadtest environment
 */
public class CreateLoadtestProgram
{
	private boolean			useBasicAuthFile = false;
	private boolean			addDigestSupport = false;
	private NtlmConfig		ntlmConfig = null;
	private int				ntlmOption = 1;		// 2 = NTLM authentication per user
	private String			pkcs12String = null;
	private boolean			pkcs12Option = false;		// use pkcs12 authentication per user from ZIP file
	private String			dpCertString = null;
	private boolean			dpCertOption = false;		// use DER or PEM client certificate authentication per user from ZIP file
	private boolean			containsWebDavLocks = false;


	/**
	 * write footer of class
	 *
	 * @param pw
	 */
	private void writeClassEnd(PrintWriter pw)
	{
		pw.println("");
		pw.println("}\t// end of class");
		pw.println("");
	}


	/**
	 * write start of the execute method which contains the routine that should be executed for every loop.
	 *
	 * @param pw
	 */
	private void writeExecuteStart(ProxySnifferVarSourceHandler varSourceHandler, ProxySnifferVarHandler varHandler, ProxySnifferTransactionHandler transactionHandler, PrintWriter pw)
	{
		// Writes only the opening part of execute(). The generated method body is left open here,
		// and later writers append the recorded session and the closing brace.
		pw.println("\t/**");
		pw.println("\t * internal method: called when a user starts a loop.");
		pw.println("\t * contains the recorded session which is called by users x loops.");
		pw.println("\t * ");
		pw.println("\t * @param totalLoopCounter total number of loops (0..n-1) counted overall threads. This value is unique per loop.");
		pw.println("\t * ");
		pw.println("\t * @return  true:  loop successful completed.");
		pw.println("\t *          false: loop failed.");
		pw.println("\t */");
		pw.println("\tprivate boolean execute(int totalLoopCounter) throws Exception");
		pw.println("\t{");
		pw.println("\t\tmarkStartOfLoop();");
		pw.println("\t\tthreadStep = 0;                 // internal - start loop at thread step 0");
		pw.println("\t\t");
		pw.println("\t\t// enable DNS resolves per loop?");
		pw.println("\t\tif (dnsPerLoop)");
		pw.println("\t\t\tuserDNSContext = new HttpTestURLDNSContext(dnsCache.clone(false), threadNumber);");
		pw.println("\t\t");
		pw.println("\t\t// debug http headers?");
		pw.println("\t\tObject httpLogVectorObject = null;");
		pw.println("\t\tif (debugHttp)");
		pw.println("\t\t\thttpLogVectorObject = this;");
		pw.println("\t\t");
		pw.println("\t\t// create socket pool per loop");
		// The fresh SSL session cache is written before the socket pool line, because the pool
		// constructor takes sslSessionCache.
		if (ProxySnifferSettings.key.isSslEnabled())
			pw.println("\t\tsslSessionCache = SSLInit.getNewSslSessionCache(sslSessionCacheTimeout);\t\t// reset the SSL session cache to get new SSL session IDs for this loop");
		pw.println("\t\tsocketPool = new HttpSocketPool(this, sslProtocolVersion, sslSessionCache, sslStatistic, sslcmode);");
		// The random generator type is only set when it is not -1; otherwise the pool keeps its
		// own setting.
		pw.println("\t\tif (sslHandshakeRandomGeneratorType != -1)");
		pw.println("\t\t\tsocketPool.setSslHandshakeRandomGeneratorType(sslHandshakeRandomGeneratorType);");
		pw.println("\t\tsocketPool.setSupportEllipticCurves(sslECC);");
		pw.println("\t\tsocketPool.setHintUseSNI(sslSNI);");
		pw.println("\t\tsocketPool.setSniCritical(sslSNICirical);");
		pw.println("\t\tif (debugKeepAlive)");
		pw.println("\t\t{");
		pw.println("\t\t\tsocketPool.setlogVectorObject(this);");
		pw.println("\t\t\tif (debugSsl)");
		pw.println("\t\t\t\tsocketPool.enableSslLog();");
		pw.println("\t\t}");
		pw.println("\t\t");
		// Bandwidth limits are only applied for positive values; zero or less leaves the pool
		// unthrottled by this code.
		pw.println("\t\tif (downlinkBandwidth > 0)");
		pw.println("\t\t\tsocketPool.setDownlinkBandwidth(downlinkBandwidth);");
		pw.println("\t\tif (uplinkBandwidth > 0)");
		pw.println("\t\t\tsocketPool.setUplinkBandwidth(uplinkBandwidth);");
		pw.println("\t\t");
		pw.println("\t\tif (isMultihomed())");
		pw.println("\t\t{");
		pw.println("\t\t\tif (ipPerLoop())");
		pw.println("\t\t\t\tlocalIpAddress = getNextMultihomedIpAddress();");
		pw.println("\t\t\tsocketPool.setClientIpAddress(localIpAddress);");
		pw.println("\t\t\tlog();");
		pw.println("\t\t\tlog(\"multihomed client ip address = \" + localIpAddress);");
		pw.println("\t\t}");
		pw.println("\t\t");
		pw.println("\t\t// setup cookie handler per loop");
		pw.println("\t\tcookieHandler = new CookieHandler();");
		pw.println("\t\tif (debugCookies)");
		pw.println("\t\t\tcookieHandler.setLogVectorInterface(this);");
		// The lock table is only emitted when the recording contains WebDAV locks, and it is
		// recreated every loop.
		if (containsWebDavLocks)
		{
			pw.println("\t\t");
			pw.println("\t\t// initialize webdav lock table");
			pw.println("\t\twebDavLockTokenTable = new WebDavLockTokenTable();");
		}
		ProxySnifferVar vars[] = varHandler.getVars(2);		// scope = per user
		if (vars.length > 0)
		{
			pw.println("\t\t");
			pw.println("\t\t// customised vars from web admin var handler: scope = per user");

			// var comes from load source hostname?
			for (int i = 0; i < vars.length; i++)
				if (vars[i].getInitialValueType() == 6)
				{
					// Per-user vars are refreshed here only when the address can change per loop.
					// Otherwise localIpAddress stays as set for the user.
					pw.println("\t\tif (isMultihomed() && ipPerLoop())");
					pw.println("\t\t\t" + vars[i].getName() + " = Lib.getHostName(localIpAddress);" + "\t\t" + "// initialize load source hostname var");
				}
			// var comes from load source IP?
			for (int i = 0; i < vars.length; i++)
				if (vars[i].getInitialValueType() == 7)
				{
					pw.println("\t\tif (isMultihomed() && ipPerLoop())");
					pw.println("\t\t\t" + vars[i].getName() + " = localIpAddress;" + "\t\t" + "// initialize load source ip address var");
				}
			pw.println("\t\tlog();");
			for (int i = 0; i < vars.length; i++)
				pw.println("\t\tlog(\"<<< " + vars[i].getName() + " = \" + " + vars[i].getName() + ");");
		}
		vars = varHandler.getVars(1);		// scope = per loop
		pw.println("\t\t");
		pw.println("\t\t// customised vars from web admin var handler: scope = per loop");
		// The parsers are reset every loop, even when there are no per-loop vars, so content
		// parsed in an earlier loop is not reused.
		pw.println("\t\thtmlContentParser = null;");
		pw.println("\t\txmlContentParser = null;");
		pw.println("\t\tprotobufContentParser = null;");

		// Initial values are assigned first, so the hostname and IP assignments below overwrite
		// them for type 6 and 7 vars.
		for (int i = 0; i < vars.length; i++)
			pw.println("\t\t" + vars[i].getName() + " = " + getLoopInitialValue(vars[i]) + ";");

		// var comes from load source hostname?
		for (int i = 0; i < vars.length; i++)
			if (vars[i].getInitialValueType() == 6)
			{
				pw.println("\t\tif (isMultihomed())");
				pw.println("\t\t\t" + vars[i].getName() + " = Lib.getHostName(localIpAddress);" + "\t\t" + "// initialize load source host name var");
			}
		// var comes from load source IP?
		for (int i = 0; i < vars.length; i++)
			if (vars[i].getInitialValueType() == 7)
			{
				pw.println("\t\tif (isMultihomed())");
				pw.println("\t\t\t" + vars[i].getName() + " = localIpAddress;" + "\t\t" + "// initialize load source ip address var");
			}

		if (vars.length > 0)
		{
			pw.println("\t\tlog();");
			for (int i = 0; i < vars.length; i++)
				pw.println("\t\tlog(\"<<< " + vars[i].getName() + " = \" + " + vars[i].getName() + ");");
		}
		ProxySnifferVarSourceTextfile textfiles[] = varSourceHandler.getVarSourceTextfiles(1);
		if (textfiles.length > 0)
		{
			pw.println("\t\t");
			pw.println("\t\t// read next line from input file: scope = loop");
			pw.println("\t\ttry");
			pw.println("\t\t{");
			// One lock covers all loop-scoped input files, so every file advances one line
			// together and the extracted values belong to the same set of lines.
			pw.println("\t\t\tsynchronized (inputFileLock)");
			pw.println("\t\t\t{");
			for (int i = 0; i < textfiles.length; i++)
			{
				pw.println("\t\t\t\tif (!" + textfiles[i].getFilenameAsJavaVar() + ".getNextLine())");
				pw.println("\t\t\t\t{");
				pw.println("\t\t\t\t\tabortByEofInputFile();");
				// End of any input file ends the loop with true, so it is not counted as a failed
				// loop.
				pw.println("\t\t\t\t\treturn true;\t\t// eof of input file - no error from web server");
				pw.println("\t\t\t\t}");
			}
			vars = varHandler.getVars(1);
			// Sorting gives the emitted assignments and their log lines a name order.
			ProxySnifferVarHandler.sortByName(vars);	// sort by var name

			for (int i = 0; i < vars.length; i++)
			{
				ProxySnifferVarExtractorDataInstance xtds[] = vars[i].getVarExtractors(30);		// input file extractors
				for (int j = 0; j < xtds.length; j++)
				{
					// Extractors of type 30 are cast to input file extractors, and their source
					// key must resolve to a textfile source, or the cast fails at generation time.
					ProxySnifferVarExtractorInputFile xtd = (ProxySnifferVarExtractorInputFile) xtds[j];
					ProxySnifferVarSourceTextfile source = (ProxySnifferVarSourceTextfile) varSourceHandler.getVarSource(xtd.getVarSourceKey());
					pw.println("\t\t\t\t" + vars[i].getName() + " = new String(" + source.getFilenameAsJavaVar() + ".getLineVar(" + xtd.getLineColumn() + "));");
				}
			}
			pw.println("\t\t\t}");
			pw.println("\t\t\tlog();");
			// iterate again to write log info outside synchronized block
			for (int i = 0; i < vars.length; i++)
			{
				// One log line is written per input file extractor, so a var fed by several
				// extractors is logged several times.
				ProxySnifferVarExtractorDataInstance xtds[] = vars[i].getVarExtractors(30);
				for (int j = 0; j < xtds.length; j++)
					pw.println("\t\t\tlog(\"<<< " + vars[i].getName() + " = \" + " + vars[i].getName() + ");");
			}
			pw.println("\t\t}");
			// An IOException from reading a line is handled the same way as end of file.
			pw.println("\t\tcatch (IOException ie)");
			pw.println("\t\t{");
			pw.println("\t\t\tabortByEofInputFile();");
			pw.println("\t\t\treturn true;\t\t\t\t// eof of input file - no error from web server");
			pw.println("\t\t}");
		}

		// --- get real time user input fields ---
		ProxySnifferVarSourceDataInstance[] uifs = varSourceHandler.getVarSources(3);
		for (int i = 0; i < uifs.length; i++)
		{
			String varName = ((ProxySnifferVarSourceUserInputField) uifs[i]).getVarName();
			
			// get real time input fields for var
			ProxySnifferVarExtractorDataInstance xtds[] = varHandler.getVar(varName).getVarExtractors(40);
			for (int j = 0; j < xtds.length; j++)
			{
				ProxySnifferVarExtractorUserInputField userInputField = (ProxySnifferVarExtractorUserInputField) xtds[j];
				String keyForSystemPropertyRealTimeValue = userInputField.getRealTimeJavaSystemPropertyKey();
				// Only extractors with a system property key update the var. The log line below is
				// written even when none has a key.
				if (keyForSystemPropertyRealTimeValue != null)
					pw.println("\t\t" + varName + " = System.getProperty(\"" + StringToJava.convert(keyForSystemPropertyRealTimeValue) + "\");" + "\t\t" + "// update real time user input field");
			}
			
			// write log
			pw.println("\t\tlog(\"<<< " + varName + " = \" + " + varName + ");");
		}


		if (useBasicAuthFile)
		{
			pw.println("\t\t");
			pw.println("\t\t// basic authentication per user");
			pw.println("\t\tbasicUserAuthorization = Base64Encoder.encode(basicAuthUsername + \":\" + basicAuthPassword);");
		}

		if (addDigestSupport)
		{
			pw.println("\t\t");
			pw.println("\t\t// digest authentication per user");
			pw.println("\t\tdigestAuthContext = new DigestAuthContext(digestAuthUsername, digestAuthPassword);");
		}

		// Runs only for per-user NTLM (option 2). The protocol is taken from the generator's
		// config and baked into the generated source as a literal.
		if (ntlmConfig != null && ntlmOption == 2)
		{
			pw.println("\t\t");
			pw.println("\t\t// NTLM authentication per user");
			pw.println("\t\tntlmConfig = new NtlmConfig(" + ntlmConfig.getProtocol() + ", ntlmDomain, ntlmUsername, ntlmPassword, true);");
		}

		// A fixed container string takes precedence: when pkcs12String is set, the per-user ZIP
		// option is ignored even if pkcs12Option is also true.
		if (pkcs12String != null || pkcs12Option)
		{
			pw.println("\t\t");
			
			if (pkcs12String != null)
			{
				pw.println("\t\t// PKCS#12 authentication");
				pw.println("\t\tsocketPool.setPKCS12Container(pkcs12Container);");
			}
			else if (pkcs12Option)
			{
				pw.println("\t\t// PKCS#12 authentication per user");
				// This runs outside the input file try block, so a missing ZIP entry throws an
				// IOException out of execute() instead of being treated as end of input file.
				pw.println("\t\tbyte[] pkcs12data = pkcs12auth_certs.getFileEntryData(pkcs12Filename);");
				pw.println("\t\tif (pkcs12data == null)");
				pw.println("\t\t{");
				pw.println("\t\t\tthrow new IOException(\"no entry for \" + pkcs12Filename + \" in \" + pkcs12auth_certs.getZipFileName());");
				pw.println("\t\t}");
				pw.println("\t\tPKCS12ContainerItem pkcs12ContainerItem = new PKCS12ContainerItem(pkcs12data, pkcs12Filename, pkcs12Password, null);");
				pw.println("\t\tpkcs12Container = new PKCS12Container(pkcs12ContainerItem);");
				pw.println("\t\tsocketPool.setPKCS12Container(pkcs12Container);");
			}
		}

		// Same precedence as for PKCS#12: a fixed dpCertString wins over the per-user ZIP option.
		if (dpCertString != null || dpCertOption)
		{
			pw.println("\t\t");
			
			if (dpCertString != null)
			{
				pw.println("\t\t// DER or PEM encoded client certificate authentication");
				pw.println("\t\tsocketPool.setDPClientCertContainer(dpClientCertContainer);");
			}
			else if (dpCertOption)
			{
				pw.println("\t\t// DER or PEM encoded client certificate authentication per user");
				pw.println("\t\tbyte[] dpclientcertdata = dpclientauth_certs.getFileEntryData(dpClientCertFilename);");
				pw.println("\t\tif (dpclientcertdata == null)");
				pw.println("\t\t{");
				pw.println("\t\t\tthrow new IOException(\"no entry for \" + dpClientCertFilename + \" in \" + dpclientauth_certs.getZipFileName());");
				pw.println("\t\t}");
				pw.println("\t\tDPClientCertContainerItem dpClientCertContainerItem = new DPClientCertContainerItem(dpclientcertdata, dpClientCertFilename, null);");
				pw.println("\t\tdpClientCertContainer = new DPClientCertContainer(dpClientCertContainerItem);");
				pw.println("\t\tsocketPool.setDPClientCertContainer(dpClientCertContainer);");
			}
		}

		pw.println("\t\t");
		pw.println("\t\t// initialize context for plug-ins which are executed per loop");
		// Created after socketPool and cookieHandler, so per-loop plug-ins get this loop's
		// instances.
		pw.println("\t\tLoadtestPluginContext loopPluginContext = new LoadtestPluginContext(prxVersion, prxCharEncoding, this, threadNumber, socketPool, cookieHandler);");

		// construct all per loop plug-ins
		ProxySnifferVarSourceLoadtestPlugin[] loadtestPluginsPerLoopConstruct = varSourceHandler.getPluginsByConstructScope(3);
		if (loadtestPluginsPerLoopConstruct.length > 0)
		{
			pw.println("\t\t");
			pw.println("\t\t// initialize all per loop constructed plug-ins");
			pw.println("\t\ttry");
			pw.println("\t\t{");
			for (int i = 0; i < loadtestPluginsPerLoopConstruct.length; i++)
			{
				if (i > 0) pw.println("\t\t\t");
				pw.println("\t\t\t// define object for plug-in #" + loadtestPluginsPerLoopConstruct[i].getPluginNr() + " and call plug-in constructor");
				// The index suffix keeps the local Class variables distinct inside the single try
				// block.
				pw.println("\t\t\tClass pluginClass" + i + " = Class.forName(\"" + loadtestPluginsPerLoopConstruct[i].getPluginClassName() + "\");");
				pw.println("\t\t\t" + getLoadTestPluginObjectName(loadtestPluginsPerLoopConstruct[i]) + " = pluginClass" + i + ".newInstance();");
				pw.println("\t\t\t((GenericPluginInterface) " + getLoadTestPluginObjectName(loadtestPluginsPerLoopConstruct[i]) + ").construct(loopPluginContext);");
			}
			pw.println("\t\t}");
			pw.println("\t\tcatch (Exception classException)");
			pw.println("\t\t{");
			pw.println("\t\t\tSystem.out.println(\"*** ERROR: UNABLE TO LOAD CLASS FOR PLUG-IN ***\");");
			pw.println("\t\t\tclassException.printStackTrace();");
			// Any failure to load or construct a per-loop plug-in stops the whole test process
			// with exit code -2.
			pw.println("\t\t\tSystem.exit(-2);");
			pw.println("\t\t}");
		}


		// execute per loop plug-ins
		ProxySnifferVarSourceLoadtestPlugin[] loadtestPluginsPerLoopExecution = varSourceHandler.getPluginsByExecutionScope(3, true);

		for (int i = 0; i < loadtestPluginsPerLoopExecution.length; i++)
		{
			pw.println("\t\t");
			pw.println("\t\t// execute plug-in #" + loadtestPluginsPerLoopExecution[i].getPluginNr() + " at start of loop");
			pw.println("\t\tlog(\">>> execute plug-in #" + loadtestPluginsPerLoopExecution[i].getPluginNr() + ": " + loadtestPluginsPerLoopExecution[i].getPluginClassName() + "\");");
			
			String prefix = ""; 

			// synchronize according to plug-in construct scope
			if (loadtestPluginsPerLoopExecution[i].getConstructScope() == 1 || loadtestPluginsPerLoopExecution[i].getConstructScope() == 2)
			{
				pw.println("\t\tsynchronized (" + getLoadTestPluginObjectName(loadtestPluginsPerLoopExecution[i]) + ")");
				pw.println("\t\t{");
				prefix = "\t";
			}
			
			// set plug-in input parameters
			ProxySnifferVarAssignerLoadtestPlugin[] vars2 = varHandler.getLoadtestPluginVarAssigners(loadtestPluginsPerLoopExecution[i].getUniqueKey());
			// Input parameters are set before execute and output parameters are read after it.
			for (int j = 0; j < vars2.length; j++)
				pw.println("\t\t" + prefix + "((GenericPluginInterface) " + getLoadTestPluginObjectName(loadtestPluginsPerLoopExecution[i]) + ").setInputParameter(" + vars2[j].getInputParamNr() + ", " + vars2[j].getVarName() + ");" + "\t\t" + "// set plug-in input parameter");
			pw.println("\t\t" + prefix + "((GenericPluginInterface) " + getLoadTestPluginObjectName(loadtestPluginsPerLoopExecution[i]) + ").execute(loopPluginContext);" + "\t\t\t" + "// execute plug-in");
			pw.println("\t\t" + prefix + "if (((GenericPluginInterface) " + getLoadTestPluginObjectName(loadtestPluginsPerLoopExecution[i]) + ").getLogVector() != null)" + "\t\t\t" + "// dump plug-in log");
			pw.println("\t\t\t" + prefix + "log(((GenericPluginInterface) " + getLoadTestPluginObjectName(loadtestPluginsPerLoopExecution[i]) + ").getLogVector().getLog());");
			ProxySnifferVarExtractorLoadtestPlugin[] vars3 = varHandler.getLoadtestPluginVarExtractors(loadtestPluginsPerLoopExecution[i].getUniqueKey());
			for (int j = 0; j <  vars3.length; j++)
			{
				// Output parameters are cast to String; another type fails in the generated code
				// at run time.
				pw.println("\t\t" + prefix + vars3[j].getVarName() + " = (String) ((GenericPluginInterface) " + getLoadTestPluginObjectName(loadtestPluginsPerLoopExecution[i]) + ").getOutputParameter(" + vars3[j].getOutputParameterNr() + ");" + "\t\t// get plug-in output parameter");
				pw.println("\t\t" + prefix + "log(\"<<< " + vars3[j].getVarName() + " = \" + " + vars3[j].getVarName() + ");");
			}
			// This must test the same condition as the opening synchronized block, or the
			// generated braces will not balance.
			if (loadtestPluginsPerLoopExecution[i].getConstructScope() == 1 || loadtestPluginsPerLoopExecution[i].getConstructScope() == 2)
				pw.println("\t\t}");
		}
		// Inline scripts for loop start are written after all per-loop plug-ins have run.
		writeInlineScriptLoopStartEnd(varSourceHandler, varHandler, 5, pw);
		pw.println("\t\t");
	}
}
