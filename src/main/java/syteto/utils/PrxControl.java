package syteto.utils;

import syteto.proxysniffer.ConvertHARToSession;
import syteto.proxysniffer.ProxyAdminNetCmd;
import syteto.proxysniffer.ProxyDataDump;
import syteto.proxysniffer.ProxyDataDumpSessionFilter;
import syteto.proxysniffer.ProxyRecorderPluginArgumentDescriptor;
import syteto.proxysniffer.ProxyRecorderPluginOutlineInfo;
import syteto.proxysniffer.ProxyRecorderSettings;
import syteto.proxysniffer.ProxySnifferTransactionHandler;
import syteto.proxysniffer.ProxySnifferVarHandler;
import syteto.proxysniffer.ProxySnifferVarSourceHandler;
import syteto.proxysniffer.RecorderBlacklistConfig;
import syteto.proxysniffer.RecorderURLBlacklistConfig;
import syteto.proxysniffer.RecorderURLRegexBlacklistConfig;
import syteto.proxysniffer.RecorderURLRegexWhitelistConfig;
import syteto.proxysniffer.RecorderURLWhitelistConfig;
import syteto.proxysniffer.RecorderWhitelistConfig;
import syteto.webadmininterface.WebAdmin;

import edu.umass.cs.benchlab.har.HarLog;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Vector;

/** This Lib Class allows to configure a remote Proxy Recorder */
public class PrxControl {
	
	/**
	 * These match the values returned by getRecordState. The menu's state display throws on any
	 * other value.
	 */
	public static final int RECORDING_STATE_STOPPED = 0;
	public static final int RECORDING_STATE_STARTED = 1;
	
	/**
	 * Set once in the constructor. Every public method delegates to it, and each call is a round
	 * trip to the remote recorder.
	 */
	private ProxyAdminNetCmd netCmd = null;
	
	/** Create a Proxy Recorder Control Class
	 * @param proxyHost the DNS host name / IP address of the remote Proxy Recorder. The Web Admin port is taken from WebAdmin.adminPort.
	 */
	public PrxControl(String proxyHost) {
		super();
		// The port is read from WebAdmin.adminPort when this object is built. All methods of the
		// instance talk to this one host and port through netCmd.
		this.netCmd = new ProxyAdminNetCmd(proxyHost, WebAdmin.adminPort);
	}
	
	/** Get the remote Proxy Recorder's version string
	 * @return the Proxy Recorder version string without the leading "V"
	 * @throws IOException
	 */
	public String getPrxRecorderVersion() throws IOException {
		// The first character of the reply is always dropped, whatever it is. For example,
		// "V5.4-I" becomes "5.4-I".
		return netCmd.getPrxVersion().substring(1); 
	}
	
	/** Get the Library Version string
	 * @return the library version string without the leading "V"
	 */
	public static String getPrxVersion() {
		// Same rule as the recorder version: "V5.4-I" is returned as "5.4-I".
		return "V5.4-I".substring(1); 
	}
	
	/** Get the remote Proxy Recorder's blacklisted server config
	 * @return RecorderBlacklistConfig object
	 * @throws IOException
	 */
	public RecorderBlacklistConfig getRecorderBlacklist() throws IOException {
		return this.netCmd.getRecorderBlacklist();
	}
	/** Change the remote Proxy Recorder's blacklisted server config
	 * @param blacklistConfig RecorderBlacklistConfig object
	 * @throws IOException
	 */
	public void setRecorderBlacklist(RecorderBlacklistConfig blacklistConfig) throws IOException {
		this.netCmd.setRecorderBlacklist(blacklistConfig);
	}
	
	/** Get the remote Proxy Recorder's whitelisted server config
	 * @return RecorderWhitelistConfig object
	 * @throws IOException
	 */
	public RecorderWhitelistConfig getRecorderWhitelist() throws IOException {
		return this.netCmd.getRecorderWhitelist();
	}
	/** Change the remote Proxy Recorder's whitelisted server config
	 * @param whitelistConfig RecorderWhitelistConfig object
	 * @throws IOException
	 */
	public void setRecorderWhitelist(RecorderWhitelistConfig whitelistConfig) throws IOException {
		this.netCmd.setRecorderWhitelist(whitelistConfig);
	}
	
	/** Get the remote Proxy Recorder's URL blacklist config
	 * @return RecorderURLBlacklistConfig object
	 * @throws IOException
	 */
	public RecorderURLBlacklistConfig getRecorderURLBlacklist() throws IOException {
		return this.netCmd.getRecorderURLBlacklist();
	}
	/** Change the remote Proxy Recorder's URL blacklist config
	 * @param urlBlacklistConfig RecorderURLBlacklistConfig object
	 * @throws IOException
	 */
	public void setRecorderURLBlacklist(RecorderURLBlacklistConfig urlBlacklistConfig) throws IOException {
		this.netCmd.setRecorderURLBlacklist(urlBlacklistConfig);
	}
	
	/** Get the remote Proxy Recorder's URL Whitelist config
	 * @return RecorderURLWhitelistConfig object
	 * @throws IOException
	 */
	public RecorderURLWhitelistConfig getRecorderURLWhitelist() throws IOException {
		return this.netCmd.getRecorderURLWhitelist();
	}
	/** Change the remote Proxy Recorder's URL Whitelist config
	 * @param urlWhitelistConfig RecorderURLWhitelistConfig object
	 * @throws IOException
	 */
	public void setRecorderURLWhitelist(RecorderURLWhitelistConfig urlWhitelistConfig) throws IOException {
		this.netCmd.setRecorderURLWhitelist(urlWhitelistConfig);
	}
	
	/** Get the remote Proxy Recorder's URL Regex Blacklist config
	 * @return RecorderURLRegexBlacklistConfig object
	 * @throws IOException
	 */
	public RecorderURLRegexBlacklistConfig getRecorderURLRegexBlacklist() throws IOException {
		return this.netCmd.getRecorderURLRegexBlacklist();
	}
	/** Change the remote Proxy Recorder's URL Regex Blacklist config
	 * @param urlRegexBlacklistConfig RecorderURLRegexBlacklistConfig object
	 * @throws IOException
	 */
	public void setRecorderURLRegexBlacklist(RecorderURLRegexBlacklistConfig urlRegexBlacklistConfig) throws IOException {
		this.netCmd.setRecorderURLRegexBlacklist(urlRegexBlacklistConfig);
	}
	
	/** Get the remote Proxy Recorder's URL Regex Whitelist config
	 * @return RecorderURLRegexWhitelistConfig object
	 * @throws IOException
	 */
	public RecorderURLRegexWhitelistConfig getRecorderURLRegexWhitelist() throws IOException {
		return this.netCmd.getRecorderURLRegexWhitelist();
	}
	/** Change the remote Proxy Recorder's URL Regex Whitelist config
	 * @param urlRegexWhitelistConfig RecorderURLRegexWhitelistConfig object
	 * @throws IOException
	 */
	public void setRecorderURLRegexWhitelist(RecorderURLRegexWhitelistConfig urlRegexWhitelistConfig) throws IOException {
		this.netCmd.setRecorderURLRegexWhitelist(urlRegexWhitelistConfig);
	}
	
	/**
	 * Get the SSL Protocol Version used by Proxy Recorder for HTTPS Traffic
	 * @return one of "all", "tls12", "tls11", "tls", "v3"
	 * @throws IOException
	 */
	public String getRecorderSSLVersion() throws IOException {
		// The value is read from the full settings object, the same object setRecorderSSLVersion
		// writes back.
		return this.netCmd.getProxyRecorderSettings().getSslProtocolVersion();
	}
	
	/**
	 * Set the SSL Protocol Version used by Proxy Recorder for HTTPS Traffic
	 * @param sslVersion one of "all", "tls12", "tls11", "tls", "v3"
	 * @throws IOException
	 */
	public void setRecorderSSLVersion(String sslVersion) throws IOException {
		
		// Validation happens before any network call, so an unknown value never reaches the
		// recorder. Matching is exact and case-sensitive: "TLS12" is rejected. A null argument
		// makes compareTo throw NullPointerException instead of IllegalArgumentException.
		String[] supportedVersions = new String[] {"all", "tls12", "tls11", "tls", "v3"}; 
		
		boolean found = false;
		for(String tst: supportedVersions) {
			if(tst.compareTo(sslVersion)==0) {
				found = true;
				break;
			}
		}
		if(!found) throw new IllegalArgumentException("invalid value for sslVersion: "+sslVersion);

		// Read-modify-write: the full settings object is fetched so every other setting is sent
		// back unchanged, and only the SSL field differs.
		ProxyRecorderSettings settings = this.netCmd.getProxyRecorderSettings();
		settings.setSslProtocolVersion(sslVersion);
		this.netCmd.setProxyRecorderSettings(settings);
		
		// The socket pools are rebuilt after each settings write in this class. Every setter here
		// calls this right after setProxyRecorderSettings, and new setters should follow the same
		// pattern.
		this.netCmd.makeNewProxySocketPools();
	}
	
	/**
	 * Get the current DNS Configuration of the Proxy Recorder
	 * @return DNSCache object (null = no special DNS configuration)
	 */ 
	public DNSCache getRecorderDNSConfig() throws IOException {
		return this.netCmd.getRecorderDNSConfig();
	}

	/**
	 * Set a new DNS Configuration on the Proxy Recorder
	 * @param dnsCache DNSCache prototype object with data e.g. dnsServers set (null = use OS default configuration)
	 */ 
	public void setRecorderDNSConfig(DNSCache dnsCache) throws IOException {
		this.netCmd.setRecorderDNSConfig(dnsCache);
	}
	
	/**
	 * Clear all entries of the DNS Resolver Cache of the Proxy Recorder
	 * @return false = no special DNS configuration
	 */ 
	public boolean clearRecorderDNSResolveCache() throws IOException {
		return this.netCmd.clearRecorderDNSResolveCache();
	}
	
	/**
	 * Get the current DNS "Translation" Table used by the Proxy Recorder 
	 * @return DNSTranslationTable object
	 */ 
	public DNSTranslationTable getRecorderDNSTranslationTable() throws IOException {
		return this.netCmd.getRecorderDNSTranslationTable();
	}
	
	/**
	 * Set a new DNS "Translation" Table used by the Proxy Recorder
	 * @param dnsTranslationTable the new Translation Table
	 * @return true = success
	 */ 
	public boolean setRecorderDNSTranslationTable(DNSTranslationTable dnsTranslationTable) throws IOException {
		return this.netCmd.setRecorderDNSTranslationTable(dnsTranslationTable);
	}

	/** Get the Proxy Recorder Plug-Ins loaded/configured in the Proxy Recorder
	 * @return Array with ProxyRecorderPluginOutlineInfo objects with information of Plug-Ins loaded/configured in the Proxy Recorder
	 * @throws IOException
	 */
	public ProxyRecorderPluginOutlineInfo[] recorderPluginsGetList() throws IOException {
		return this.netCmd.recorderPluginsGetList();
	}
	
	/** Try to set a specified Recorder Plug-in Active/Inactive
	 * @param pluginClassName fully classified Java Class name of the Plug-in 
	 * @param enabled true = active (enabled/running) state | false = inactive state
	 * @return true = success
	 * @throws IOException
	 */
	public boolean recorderPluginSetActive(String pluginClassName, boolean enabled) throws IOException {
		return this.netCmd.recorderPluginSetActive(pluginClassName, enabled);
	}
	
	/** Call a Recorder Plug-in manual with call Arguments.
	 * @param pluginClassName fully classified Java Class name of the Plug-in 
	 * @param callArguments as String Array
	 * @return null = Call OK / success | != null = Error String returned by Recorder Plugin
	 * @throws IOException
	 */
	public String recorderPluginManualCall(String pluginClassName, String[] callArguments) throws IOException {
		return this.netCmd.recorderPluginManualCall(pluginClassName, callArguments);
	}

	/** Re-scan and reload the Proxy Recorder Plug-Ins on the Proxy Recorder
	 * @throws IOException
	 */
	public void recorderPluginsRescan() throws IOException {
		this.netCmd.recorderPluginsRescan();
	}
	
	/**
	 * Get the current Recording State of the INHOUSE Proxy Recorder
	 * @return the current Recording State = RECORDING_STATE_STOPPED or RECORDING_STATE_STARTED (return value can be compared with != or ==)
	 */ 
	public int getRecordingState() throws IOException {
		// Compare the result with RECORDING_STATE_STOPPED and RECORDING_STATE_STARTED.
		return this.netCmd.getRecordState();
	}

	/**
	 * Start recording on INHOUSE Proxy Recorder
	 */ 
	public void startRecording() throws IOException {
		this.netCmd.startRecord();
	}

	/**
	 * Stop recording on INHOUSE Proxy Recorder
	 */ 
	public void stopRecording() throws IOException {
		this.netCmd.stopRecord();
	}

	/**
	 * Clear the recorded session data (e.g. to start recording a new session) on INHOUSE Proxy Recorder
	 */ 
	public void clearRecording() throws IOException {
		this.netCmd.clearRecord();
	}
	
	/** Insert an INHOUSE Proxy Recorder Page Break into the recording of the INHOUSE Proxy Recorder.
	 * This can be used to split a recorded session into several Web Pages.
	 * @param internalComment the internal developer comment (e.g. as name for the web page)
	 * @param userThinkTimeSeconds the User Think Time in Seconds (0 = none)
	 * @param randomBy5Percent randomness of User Think Time (0, 5, 10, 15, .. 95, 100) 
	 */
	public void insertPageBreak(String internalComment, int userThinkTimeSeconds, int randomBy5Percent) throws IOException {
	
		// Out-of-range input is corrected rather than rejected. A null comment becomes "", a
		// negative think time becomes 0, and randomness is clamped to 0..100.
		if(internalComment==null) internalComment = "";
		if(userThinkTimeSeconds < 0) userThinkTimeSeconds = 0;
		if(randomBy5Percent < 0) randomBy5Percent = 0;
		if(randomBy5Percent > 100) randomBy5Percent = 100;
		
		// Integer division rounds down to a multiple of 5 after clamping to 0..100. For example,
		// 37 becomes 35, 4 becomes 0 and 100 stays 100.
		randomBy5Percent = (randomBy5Percent / 5)*5;

		// The multiplication is done in long, so large second values cannot overflow int. For
		// example, 3,000,000 s becomes 3,000,000,000 ms.
		this.netCmd.insertPageBreak(internalComment, ((long)userThinkTimeSeconds*1000), null, randomBy5Percent);
	}
	
	/** Modify / set the User Think Time for all Page Breaks in the current recorded session 
	 * @param userThinkTimeSeconds the User Think Time in Seconds (0 = none)
	 * @param randomBy5Percent randomness of User Think Time (0, 5, 10, 15, .. 95, 100) 
	 */
	public void setSessionBreakDelay(int userThinkTimeSeconds, int randomBy5Percent) throws IOException {
		
		// Same clamping and rounding as insertPageBreak. Here the change applies to every page
		// break already in the session, not only to a new one.
		if(userThinkTimeSeconds < 0) userThinkTimeSeconds = 0;
		if(randomBy5Percent < 0) randomBy5Percent = 0;
		if(randomBy5Percent > 100) randomBy5Percent = 100;
		
		randomBy5Percent = (randomBy5Percent / 5)*5;
		
		// As in insertPageBreak, the seconds-to-milliseconds product is computed in long.
		this.netCmd.modifyPageBreakDelayAll(((long)userThinkTimeSeconds*1000), null, randomBy5Percent);
	}
	/** Modify / set the recoded session URL calls to be executed serial or parallel
	 * @param enable true = allow parallel execution of URL calls
	 */
	public void setSessionEnableParallelURLCalls(boolean enable) throws IOException {
		// Enabling delegates to the recorder's automatic parallel thread configuration. Disabling
		// marks every request in the session through setAllRequestsExecuteSerial.
		if(enable) {
			this.netCmd.autoconfigureExecuteParallelThreads();
		} else {
			this.netCmd.setAllRequestsExecuteSerial(false);
		}
	}

	/**
	 * Get the size (Item count) for the recorded session (on the Proxy Recorder) 
	 * @return Item count
	 */ 
	public int getNumRecordedItems() throws IOException {
		return this.netCmd.getRecordVectorSize();
	}
	
	/** Receive a session recording overview dump from Proxy Recorder 
	 * @return String Array, one line per entry
	 */
	public String[] getShortSessionDump() throws IOException {
		return this.netCmd.getShortSessionDump();
	}
	
	/**
	 * Reads the current Session recording Filter settings from Proxy Recorder
	 * @return The current Session recording Filter settings Object from Proxy Recorder  
	 */
	public PrxControlSessionFilter getSessionFilter() throws IOException {
		
		ProxyDataDumpSessionFilter filter = this.netCmd.getSessionFilter();
		// The recorder's filter is copied into a PrxControlSessionFilter with the same five
		// values.
		return new PrxControlSessionFilter(filter.hasFilterBinary(),
										   filter.hasFilterCache(),
										   filter.hasFilterError(),
										   filter.hasFilterNoHtmlText(),
										   filter.getFilterHost());
	}
	/**
	 * Sets the Session recording Filter parameters to the Proxy Recorder.
	 * @param filterBinary filter binary items
	 * @param filterCache filter cached items
	 * @param filterError filter error items
	 * @param filterNoHtmlText filter items without HTML/text
	 * @param filterHost_multipleSeparatedByComma hosts separated by ',', '!' in front of host = exclude (null = "")
	 */
	public void setSessionFilter(boolean filterBinary,  	    boolean filterCache,  	boolean filterError,  	          boolean filterNoHtmlText,   			           String filterHost_multipleSeparatedByComma) throws IOException {
		
		// A null host list is sent as "". The new filter replaces all five filter values at once,
		// so callers must pass the current values for any fields they want to keep.
		if(filterHost_multipleSeparatedByComma==null) filterHost_multipleSeparatedByComma = "";
		ProxyDataDumpSessionFilter filter = new ProxyDataDumpSessionFilter(filterBinary, filterCache, filterError, filterNoHtmlText, filterHost_multipleSeparatedByComma);
		
		this.netCmd.setSessionFilter(filter);
	}

	/** Get the current recording session as byte array in .prxdat format (written by ProxyDataDump.writeObject()).
	 * The returned byte array can be written directly to disk or passed to loadSession().
	 * @param sessionTitle the session title (null = "")
	 * @param sessionDescription the session description (null = "")
	 * @param sessionComment the session comment (null = "")
	 * @return the session data as byte array
	 */
	public byte[] getSession(String sessionTitle, String sessionDescription, String sessionComment) throws Exception {
		
		return getSession(this.netCmd, sessionTitle, sessionDescription, sessionComment);
	}

	/** the session of the recorder behind this admin client in .prxdat format, as getSession() (also saved by the web admin) */
	public static byte[] getSession(ProxyAdminNetCmd netCmd, String sessionTitle, String sessionDescription, String sessionComment) throws IOException {
		
		if(sessionTitle==null) sessionTitle = "";
		if(sessionDescription==null) sessionDescription = "";
		if(sessionComment==null) sessionComment = "";
		
		// Every piece of session state that loadSession later restores is read here, each with its
		// own call to the recorder.
		Vector proxyData = netCmd.getRecordVector();
		ProxySnifferVarSourceHandler proxySnifferVarSourceHandler = netCmd.getVarSourceHandler();
		ProxySnifferVarHandler proxySnifferVarHandler = netCmd.getVarHandler();
		LoadtestExternalResources externalResources = netCmd.getExternalResources();
		ProxyDataDumpSessionFilter filter = netCmd.getSessionFilter();
		ProxySnifferTransactionHandler proxySnifferTransactionHandler = netCmd.getTransactionHandler();
		int maxParallelThreadsPerUser = netCmd.getMaxParallelThreadsPerUser();
		
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bos);
		
		ProxyDataDump dataDump = new ProxyDataDump(proxyData, proxySnifferVarSourceHandler, proxySnifferVarHandler, externalResources, filter, proxySnifferTransactionHandler, maxParallelThreadsPerUser, sessionTitle, sessionDescription, sessionComment);
		
		dataDump.writeObject(out);
		
		// Closing the DataOutputStream flushes anything still held in the stream chain. Closing a
		// ByteArrayOutputStream has no effect, so toByteArray still returns the full content
		// afterwards.
		out.close();
		bos.close();
		
		// These bytes are the input format of loadSession, so the write order in
		// ProxyDataDump.writeObject and the read order in readObject must stay in step.
		return bos.toByteArray();
	}
	
	/**
	 * Return the current recording session data as HAR File
	 * @param includeBinaryContentAsBase64 true = include the content for binary items as base64 encoded text
	 * @return the current recording session data as HAR file content
	 */
	public byte[] getSessionAsHAR(boolean includeBinaryContentAsBase64) throws Exception {
		
		return this.netCmd.getSessionAsHAR(includeBinaryContentAsBase64);
	}

	/**
	 * Load a session in .prxdat format (as returned by getSession()) into the Proxy Recorder.
	 * @param sessionByteArray as byte array
	 * @throws Exception
	 */
	public void loadSession(byte[] sessionByteArray) throws Exception {
		
		// Closing a stream over a byte array releases nothing external, so the close call below
		// has no effect on the input array.
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(sessionByteArray));
		
		ProxyDataDump dataDump = new ProxyDataDump();
		// The whole byte array is parsed before any set call. A malformed or truncated dump fails
		// here and the recorder keeps its current session untouched.
		dataDump.readObject(in);
		
		in.close();
		
		// The seven parts are pushed one call at a time, in the same order getSession read them.
		// If a call fails partway, the parts already sent stay on the recorder and the rest keep
		// their old values.
		this.netCmd.setRecordVector(dataDump.getProxyData());
		this.netCmd.setVarSourceHandler(dataDump.getVarSourceHandler());
		this.netCmd.setVarHandler(dataDump.getVarHandler());
		this.netCmd.setExternalResources(dataDump.getExternalResources());
		this.netCmd.setSessionFilter(dataDump.getSessionFilter());
		this.netCmd.setTransactionHandler(dataDump.getTransactionHandler());
		this.netCmd.setMaxParallelThreadsPerUser(dataDump.getMaxParallelThreadsPerUser());
	}

	/** Loads the HAR file binary content into a recording session on the INHOUSE Proxy Recorder.
	 * The current recording is cleared before.
	 * @param harFileContentByteArray 
	 */
	public void loadSessionFromHAR(byte[] harFileContentByteArray) throws Exception {
		
		// The HAR data is parsed and converted before clearRecord, so a file that fails to convert
		// leaves the existing recording in place.
		HarLog harLog = ConvertHARToSession.fromHarFileData(harFileContentByteArray);
		Vector proxyDataVector = new ConvertHARToSession(harLog).convert();
		
		this.netCmd.clearRecord();
		// Only the record vector is replaced. Variables, external resources, session filter,
		// transactions and parallel thread count are not touched by a HAR load.
		this.netCmd.setRecordVector(proxyDataVector);
	}

	/** Get the INHOUSE Proxy Recorder Outbound Proxy timeout
	 * @return TimeOut in seconds, -1 = no timeout
	 */ 
	public int getRecorderOutboundProxyTimeout() throws IOException {
		
		return this.netCmd.getProxyRecorderSettings().getOutboundProxyTimeout();
	}
	/** Set the INHOUSE Proxy Recorder Outbound Proxy timeout
	 * @param timeoutInSeconds TimeOut in seconds, -1 = no timeout
	 */ 
	public void setRecorderOutboundProxyTimeout(int timeoutInSeconds) throws IOException {
		
		// Read-modify-write, as in setRecorderSSLVersion: all other settings are sent back
		// unchanged, and the socket pools are rebuilt afterwards.
		ProxyRecorderSettings proxyRecorderSettings = this.netCmd.getProxyRecorderSettings();
		proxyRecorderSettings.setOutboundProxyTimeout(timeoutInSeconds);
		this.netCmd.setProxyRecorderSettings(proxyRecorderSettings);
		
		this.netCmd.makeNewProxySocketPools();
	}
	
	/** Get if the INHOUSE Proxy Recorder records failed transmit requests
	 * @return true = failed transmit requests are recorded
	 */ 
	public boolean getRecorderRecordFailedTransmitRequests() throws IOException {
		
		return this.netCmd.getProxyRecorderSettings().isRecordFailedTransmitRequests();
	}
	/** Set if the INHOUSE Proxy Recorder records failed transmit requests
	 * @param recordFailedTransmitRequests true = record failed transmit requests
	 */ 
	public void setRecorderRecordFailedTransmitRequests(boolean recordFailedTransmitRequests) throws IOException {
		
		// Read-modify-write, as in setRecorderSSLVersion: all other settings are sent back
		// unchanged, and the socket pools are rebuilt afterwards.
		ProxyRecorderSettings proxyRecorderSettings = this.netCmd.getProxyRecorderSettings();
		proxyRecorderSettings.setRecordFailedTransmitRequests(recordFailedTransmitRequests);
		this.netCmd.setProxyRecorderSettings(proxyRecorderSettings);
		
		this.netCmd.makeNewProxySocketPools();
	}

	
	
	
	public static void main(String[] args) {
		try {
			
			String proxyHost = "localhost";

			BufferedReader reader;

			// The console charset is chosen by OS: code page 437 on Windows, ISO-8859-1 elsewhere.
			// It affects how typed file names and comments are decoded.
			String os = System.getProperty("os.name").toLowerCase();
			if (os.startsWith("windows")) {
				reader = new BufferedReader(new InputStreamReader(System.in, "Cp437"));
			} else {
				reader = new BufferedReader(new InputStreamReader(System.in, "8859_1"));
			}
			
			// The name reads inverted: the loop continues while isRunning is false, and menu
			// choice 0 sets it to true to exit.
			for(boolean isRunning=false; isRunning==false;) {
				System.out.println("");
				System.out.println("------------------------------------------------------------");
				System.out.println("Proxy Recorder Host = "+proxyHost);
				System.out.println("");
				System.out.println(" 1 = Switch to other Proxy Recorder Host");
				System.out.println(" 2 = Get Recorder Version");
				System.out.println(" 3 = Get Library Version");
				System.out.println(" 4 = Get Recorder Host Blacklist");
				System.out.println(" 5 = Set Recorder Host Blacklist from Text File");
				System.out.println(" 6 = Get Recorder Host Whitelist");
				System.out.println(" 7 = Set Recorder Host Whitelist from Text File");
				System.out.println(" 8 = Get Recorder URL Blacklist");
				System.out.println(" 9 = Set Recorder URL Blacklist from Text File");
				System.out.println("10 = Get Recorder URL Whitelist");
				System.out.println("11 = Set Recorder URL Whitelist from Text File");
				System.out.println("12 = Get Recorder URL Regex Blacklist");
				System.out.println("13 = Set Recorder URL Regex Blacklist from Text File");
				System.out.println("14 = Get Recorder URL Regex Whitelist");
				System.out.println("15 = Set Recorder URL Regex Whitelist from Text File");
				System.out.println("16 = Get Recorder SSL Version");
				System.out.println("17 = Set Recorder SSL Version");
				System.out.println("18 = Get Recorder DNS Configuration");
				System.out.println("19 = Set Recorder DNS Configuration");
				System.out.println("20 = Clear Recorder DNS Cache");
				System.out.println("21 = Get Recorder Plug-In List");
				System.out.println("22 = Set Recorder Plug-In Active State");
				System.out.println("23 = Call Recorder Plug-In");
				System.out.println("24 = Re-Scan Recorder Plug-Ins");
				System.out.println("25 = Get Recorder State");
				System.out.println("26 = Start Recording");
				System.out.println("27 = Stop Recording");
				System.out.println("28 = Clear Recording");
				System.out.println("29 = Insert Page Break");
				System.out.println("30 = Set Session Break Break Delay");
				System.out.println("31 = Set Session Enable/Disable Parallel Execution of URL Calls");
				System.out.println("32 = Get Session Filter");
				System.out.println("33 = Set Session Filter");
				System.out.println("34 = Get Number of Recoded Items");
				System.out.println("35 = Get Short Session Dump");
				System.out.println("36 = Get Session as *.prxdat File");
				System.out.println("37 = Get Session as HAR File");
				System.out.println("38 = Load Session from *.prxdat File");
				System.out.println("39 = Load Session from HAR File");
				System.out.println("");
				System.out.println("99 = Northwind BNet Recorder Special Settings");
				System.out.println("");
				System.out.println("0 = exit");
				System.out.println("");
				System.out.print("select = ");
				
				int select = -1;
				try {
					// Input is not trimmed, so " 5" or any non-number fails to parse and just
					// redraws the menu.
					String selectLine = reader.readLine();
					if(selectLine==null) break;
					select = Integer.valueOf(selectLine);
				} catch (NumberFormatException nfe) {
					continue;
				}
				System.out.println();
				
				switch (select) {
				case 0:
					isRunning = true;
					break;
					
				case 1:
					System.out.print("Proxy Recorder Host: ");
					// The host is not checked here. A wrong name only shows up when the next
					// action calls the recorder.
					proxyHost = reader.readLine().trim();
					break;
					
				case 2: {
						// Every action builds a fresh PrxControl from the current proxyHost, so a
						// host switched with choice 1 applies to the next action without a
						// restart.
						PrxControl racN = new PrxControl(proxyHost);
						System.out.println("Recorder Version: "+racN.getPrxRecorderVersion());
					}	
					break;
					
				case 3:
					System.out.println("Library Version: "+PrxControl.getPrxVersion());
					break;
					
				case 4:

					// This case has no catch of its own. Any exception leaves the menu loop
					// through the outer catch and ends the program. The same applies to every case
					// without its own try block.
					PrxControl racB = new PrxControl(proxyHost);
					
					RecorderBlacklistConfig blacklistConfig = racB.getRecorderBlacklist();
					
					blacklistConfig.dumpConfig(null);
					break;
					
				case 5: {
					
					System.out.print("Enter File Name/Path to Host Blacklist File: ");
					String filePathBlacklist = reader.readLine().trim();
					
					PrxControl rac5 = new PrxControl(proxyHost);
					
					// Errors from reading the file or sending the list are printed here, and the
					// menu keeps running. The other file-based setters follow the same rule.
					try {
						RecorderBlacklistConfig rbc5 = new RecorderBlacklistConfig();
						rbc5.readFromFile(new File(filePathBlacklist));
						
						rac5.setRecorderBlacklist(rbc5);
						
					} catch (Exception e5) {
						e5.printStackTrace();
					}
				}
				break;
				
				case 6:
					
					PrxControl racW = new PrxControl(proxyHost);
					
					RecorderWhitelistConfig whitelistConfig = racW.getRecorderWhitelist();
					
					whitelistConfig.dumpConfig(null);
					break;
					
				case 7: {
					
					System.out.print("Enter File Name/Path to Host Whitelist File: ");
					String filePathWhitelist = reader.readLine().trim();
					
					PrxControl rac7 = new PrxControl(proxyHost);
					
					try {
						RecorderWhitelistConfig rwc7 = new RecorderWhitelistConfig();
						rwc7.readFromFile(new File(filePathWhitelist));
						
						rac7.setRecorderWhitelist(rwc7);
						
					} catch (Exception e7) {
						e7.printStackTrace();
					}
				}
				break;
				
				case 8:

					PrxControl racUB = new PrxControl(proxyHost);
					
					RecorderURLBlacklistConfig urlBlacklistConfig = racUB.getRecorderURLBlacklist();
					
					urlBlacklistConfig.dumpConfig(null);
					break;
					
				case 9: {
					
					System.out.print("Enter File Name/Path to URL Blacklist File: ");
					String filePathURLBlacklist = reader.readLine().trim();
					
					PrxControl rac9 = new PrxControl(proxyHost);
					
					try {
						RecorderURLBlacklistConfig rbc9 = new RecorderURLBlacklistConfig();
						rbc9.readFromFile(new File(filePathURLBlacklist));
						
						rac9.setRecorderURLBlacklist(rbc9);
						
					} catch (Exception e9) {
						e9.printStackTrace();
					}
				}
				break;
				
				
				case 10:
					
					PrxControl racUW = new PrxControl(proxyHost);
					
					RecorderURLWhitelistConfig urlWhitelistConfig = racUW.getRecorderURLWhitelist();
					
					urlWhitelistConfig.dumpConfig(null);
					break;
					
				case 11: {
					
					System.out.print("Enter File Name/Path to URL Whitelist File: ");
					String filePathURLWhitelist = reader.readLine().trim();
					
					PrxControl rac11 = new PrxControl(proxyHost);
					
					try {
						RecorderURLWhitelistConfig rwc11 = new RecorderURLWhitelistConfig();
						rwc11.readFromFile(new File(filePathURLWhitelist));
						
						rac11.setRecorderURLWhitelist(rwc11);
						
					} catch (Exception e11) {
						e11.printStackTrace();
					}
				}
				break;
				
				case 12:

					PrxControl racURB = new PrxControl(proxyHost);
					
					RecorderURLRegexBlacklistConfig urlRegexBlacklistConfig = racURB.getRecorderURLRegexBlacklist();
					
					urlRegexBlacklistConfig.dumpConfig(null);
					break;
					
				case 13: {
					
					System.out.print("Enter File Name/Path to URL Regex Blacklist File: ");
					String filePathURLRegexBlacklist = reader.readLine().trim();
					
					PrxControl rac13 = new PrxControl(proxyHost);
					
					try {
						RecorderURLRegexBlacklistConfig rbc13 = new RecorderURLRegexBlacklistConfig();
						rbc13.readFromFile(new File(filePathURLRegexBlacklist));
						
						rac13.setRecorderURLRegexBlacklist(rbc13);
						
					} catch (Exception e13) {
						e13.printStackTrace();
					}
				}
				break;
				
				case 14:

					PrxControl racURW = new PrxControl(proxyHost);
					
					RecorderURLRegexWhitelistConfig urlRegexWhitelistConfig = racURW.getRecorderURLRegexWhitelist();
					
					urlRegexWhitelistConfig.dumpConfig(null);
					break;
					
				case 15: {
					
					System.out.print("Enter File Name/Path to URL Regex Whitelist File: ");
					String filePathURLRegexWhitelist = reader.readLine().trim();
					
					PrxControl rac15 = new PrxControl(proxyHost);
					
					try {
						RecorderURLRegexWhitelistConfig rwc15 = new RecorderURLRegexWhitelistConfig();
						rwc15.readFromFile(new File(filePathURLRegexWhitelist));
						
						rac15.setRecorderURLRegexWhitelist(rwc15);
						
					} catch (Exception e15) {
						e15.printStackTrace();
					}
				}
				break;
				
				case 16: {
					PrxControl rac16 = new PrxControl(proxyHost);

					try {
						String sslVersion = rac16.getRecorderSSLVersion();
						System.out.println("SSL Version = "+sslVersion);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
				
				case 17: {
					
					System.out.print("Enter File SSL Version (all, tls12, tls11, tls, v3): ");
					String sslVersion = reader.readLine().trim();
					
					PrxControl rac17 = new PrxControl(proxyHost);
					
					try {
						rac17.setRecorderSSLVersion(sslVersion);
						
					} catch (Exception e17) {
						e17.printStackTrace();
					}
				}
				break;
				
				case 18:

					PrxControl rac18 = new PrxControl(proxyHost);
					
					DNSCache dnsCache18 = rac18.getRecorderDNSConfig();
					
					// A null config means the recorder uses the operating system's DNS settings.
					// This is the same value choice 19 sends when both prompts are left empty.
					if(dnsCache18==null) {
						System.out.println("[no special DNS configuration - use OS default on Proxy Recorder Host]");
					} else {
						System.out.print("DNS Servers = ");
						for(int i=0; i<dnsCache18.getDnsServers().length; i++) {
							if(i>0) {
								System.out.print(",");
							}
							System.out.print(dnsCache18.getDnsServers()[i]);
						}
						System.out.println();
						
						System.out.print("Hosts = ");
						DNSHosts dnsHosts = dnsCache18.getHosts();
						if(dnsHosts==null) {
							System.out.println("[no hosts data]");
						} else {
							HashMap<String, String> dnsHostsMap = dnsHosts.getHostsMap();
							String[] hostsArray = dnsHostsMap.keySet().toArray(new String[0]);
							// Hosts entries are sorted by key so the output order is stable. Each
							// entry prints the map value first, then the key.
							Arrays.sort(hostsArray);
							
							for(int i=0; i<hostsArray.length; i++) {
								if(i>0) {
									System.out.print(",");
								}
								System.out.print(dnsHostsMap.get(hostsArray[i])+" "+hostsArray[i]);
							}
							
							System.out.println();
						}
						
						System.out.println("TTL Enabled = "+dnsCache18.isEnableTTL());
						if(dnsCache18.isEnableTTL()) {
							System.out.print("Fixed TTL = ");
							// A fixed TTL of -1 means the TTL from DNS replies is used. Choice 19
							// stores every non-positive input as -1.
							if(dnsCache18.getFixedTTL()==-1) {
								System.out.println("[no - use DNS TTL]");
							} else {
								System.out.println(""+dnsCache18.getFixedTTL()+" seconds");
							}
						}
						
					}
				break;
				
				case 19:

					try {
						PrxControl rac19 = new PrxControl(proxyHost);
						
						System.out.print("DNS Servers (IP addresses separated by , | <return> = use OS default servers): ");
						String dnsServersListString19 = reader.readLine().trim();
						
						System.out.print("File Name/Path of Hosts File (<return> = no special hosts file): ");
						String dnsHostsFile19 = reader.readLine().trim();
						
						// Leaving both prompts empty sends null, which resets the recorder to OS
						// default DNS. The TTL prompts are skipped in that case.
						if(dnsServersListString19.length()==0 && dnsHostsFile19.length()==0) {
							rac19.setRecorderDNSConfig(null);
						} else {
							System.out.print("Enable TTL (y/n | <return> = y): ");
							String dnsEnableTTLString19 = reader.readLine().trim();
							boolean dnsCacheConfigEnableTTL = true;
							
							// Only "n", in either case, disables TTL. Any other answer, including
							// an empty one, enables it.
							if(dnsEnableTTLString19.equalsIgnoreCase("n")) dnsCacheConfigEnableTTL = false;
							
							int fixedTTL = -1;
							// get fixed TTL
							if(dnsCacheConfigEnableTTL==true) {
								
								System.out.print("Set Fixed TTL (seconds | <return> = no fixed TTL): ");
								String fixedTTL_String = reader.readLine().trim();
								
								if(fixedTTL_String.length()>0)
								{
									// A non-number throws NumberFormatException. It is caught
									// below and printed, and no DNS config is sent.
									fixedTTL = Integer.valueOf(fixedTTL_String);
									// Zero or a negative input means no fixed TTL. For example, 0
									// becomes -1, and 300 stays 300 seconds.
									if(fixedTTL<=0) fixedTTL = -1;
								}
							}
							
							// *********** new DNS cache data
							
							DNSCache dnsCacheConfig = null;
							
							if(dnsHostsFile19.length()>0) {
								dnsCacheConfig = new DNSCache(dnsHostsFile19);
								// The server list is reset to empty for the hosts-file variant, so
								// only servers typed at the prompt are set.
								dnsCacheConfig.setDnsServers(new ArrayList<String>());
								
							} else {
								dnsCacheConfig = new DNSCache(new ArrayList<String>());
							}
							
							if(dnsServersListString19.length() > 0) {
								ArrayList<String> dnsServersList = new ArrayList<String>();
								
								StringTokenizer st = new StringTokenizer(dnsServersListString19, " ,");
								while(st.hasMoreTokens())
								{
									String dnsServer = st.nextToken();
									
									dnsServersList.add(dnsServer);
								}
								dnsCacheConfig.setDnsServers(dnsServersList);
							}
							
							if(dnsCacheConfigEnableTTL==true ) {
								dnsCacheConfig.enableTTL();
								
								// setFixedTTL is called only with a positive value. With -1 it is
								// left unset and the TTL from DNS replies applies.
								if(fixedTTL != -1) {
									dnsCacheConfig.setFixedTTL(fixedTTL);
								}
							}
							
							rac19.setRecorderDNSConfig(dnsCacheConfig);
						}
						
					} catch (Exception e19) {
						e19.printStackTrace();
					}
					
				break;
				
				case 20:

					PrxControl rac20 = new PrxControl(proxyHost);
					
					// false is returned when the recorder has no special DNS configuration, so
					// there is no cache of its own to clear.
					if(rac20.clearRecorderDNSResolveCache()==true) {
						System.out.println("DNS Cache Cleared");
					} else {
						System.out.println("Error: no special DNS configuration !");
					}
					break;
				
				case 21: {

					PrxControl racP21 = new PrxControl(proxyHost);
					
					ProxyRecorderPluginOutlineInfo[] pluginOutlineInfoArray = racP21.recorderPluginsGetList();
					
					if(pluginOutlineInfoArray.length==0) {
						System.out.println("[No Recorder Plug-Ins loaded]");
					} else {
						ProxyRecorderPluginOutlineInfo.sortByClassName(pluginOutlineInfoArray);
						
						for (ProxyRecorderPluginOutlineInfo o : pluginOutlineInfoArray) {
							System.out.println(o.getInfoText());
						}
					}
				}
				break;
					
				case 22: {
					
					PrxControl racP22 = new PrxControl(proxyHost);
					
					System.out.print("Recorder Plug-In Class Name: ");
					String pluginClassName = reader.readLine().trim();
					boolean enabled = inputBoolean(reader, "Set Active (1 = true, 0 = false): ");
					System.out.println();
					
					if(racP22.recorderPluginSetActive(pluginClassName, enabled)==true) {
						String stateText = "active";
						if(enabled==false) stateText = "inactive";
						
						System.out.println("Recorder Plug-In "+pluginClassName+" is now "+stateText);
					} else {
						System.out.println("Error: invalid Recorder Plug-In Class Name or Plug-in not allows set to active !");
					}
				}
				break;
				
				case 23: {
					
					PrxControl racP23 = new PrxControl(proxyHost);
					
					ProxyRecorderPluginOutlineInfo[] pluginOutlineInfoArray = racP23.recorderPluginsGetList();
					// The list is sorted before numbering, so the number the user picks indexes
					// the same sorted array used below.
					ProxyRecorderPluginOutlineInfo.sortByClassName(pluginOutlineInfoArray);
					
					if(pluginOutlineInfoArray.length==0) {
						System.out.println("[No Recorder Plug-Ins loaded]");
						// This break leaves the switch, and the menu loop continues.
						break;
					}
					
					for(int nr=0; nr<pluginOutlineInfoArray.length; nr++) {
						
						System.out.println(""+(nr+1)+" = "+pluginOutlineInfoArray[nr].getClassName());
					}
					
					// Numbers are shown starting at 1 and converted to a zero-based index.
					// Anything outside 1..length is rejected before the array is indexed.
					int pluginNr = inputInteger(reader, "Select Plug-in Number (1.."+pluginOutlineInfoArray.length+"): ")-1;
					
					if(pluginNr < 0 || pluginNr >= pluginOutlineInfoArray.length) {
						System.out.println("Input Error: Invalid Plug-in Number");
					} else {
						// call plug-in with arguments
						System.out.println("");
						
						ProxyRecorderPluginArgumentDescriptor[] manualCallArgumentDescriptorArray = pluginOutlineInfoArray[pluginNr].getManualCallArgumentDescriptors();
						
						// A plug-in without argument descriptors is called with an empty argument
						// array.
						if(manualCallArgumentDescriptorArray==null) {
							manualCallArgumentDescriptorArray = new ProxyRecorderPluginArgumentDescriptor[0];
						}
						
						String[] pluginArgumentArray = new String[manualCallArgumentDescriptorArray.length];
						for(int argNr=0; argNr < manualCallArgumentDescriptorArray.length; argNr++) {
							System.out.print("Enter Argument["+argNr+"] "+manualCallArgumentDescriptorArray[argNr].getLabel()+": ");
							pluginArgumentArray[argNr] = reader.readLine().trim();
						}
						
						System.out.println("");
						
						String errorMsg = racP23.recorderPluginManualCall(pluginOutlineInfoArray[pluginNr].getClassName(), pluginArgumentArray);
						
						if(errorMsg==null) {
							System.out.print("Plug-in "+pluginOutlineInfoArray[pluginNr].getClassName()+" successfully called");
						} else {
							System.out.print("Error when calling "+pluginOutlineInfoArray[pluginNr].getClassName()+": "+errorMsg);
						}
						
					}
				}
				break;
				
				case 24: {
					
					PrxControl racP24 = new PrxControl(proxyHost);
					// The rescan happens before the list is read, so the printed list reflects the
					// reloaded plug-ins.
					racP24.recorderPluginsRescan();
					
					System.out.println("Re-Scanned Recorder Plug-Ins:");
					
					ProxyRecorderPluginOutlineInfo[] pluginOutlineInfoArray = racP24.recorderPluginsGetList();
					
					if(pluginOutlineInfoArray.length==0) {
						System.out.println("[No Recorder Plug-Ins loaded]");
					} else {
						ProxyRecorderPluginOutlineInfo.sortByClassName(pluginOutlineInfoArray);
						
						for (ProxyRecorderPluginOutlineInfo o : pluginOutlineInfoArray) {
							System.out.println(o.getInfoText());
						}
					}
				}
				break;
				
				case 25:

					int recordingState = new PrxControl(proxyHost).getRecordingState();
					
					switch (recordingState) {
					case PrxControl.RECORDING_STATE_STOPPED:
						System.out.println("Recording State: Stopped");
						break;
					case PrxControl.RECORDING_STATE_STARTED:
						System.out.println("Recording State: Started");
						break;
					default:
						// An unknown state value ends the whole program through the outer catch.
						throw new RuntimeException("internal error, recordingState = "+recordingState);
					}
					
					break;
					
				case 26:
					
					new PrxControl(proxyHost).startRecording();
					System.out.println("Recording Started");
					break;
					
				case 27:
					
					new PrxControl(proxyHost).stopRecording();
					System.out.println("Recording Stopped");
					break;
					
				case 28:
					
					new PrxControl(proxyHost).clearRecording();
					System.out.println("Recording Cleared");
					break;
					
				case 29: {
					
					System.out.print("Page Break Comment: ");
					String internalComment29 = reader.readLine().trim();
					
					int userThinkTimeSeconds29 = inputInteger(reader, "User's Think Time (Seconds): ");

					int randomBy5Percent29 = inputInteger(reader, "Randomization (Percent, 0, 5, 10, 15 .. 95, 100): ");
					
					// Think time and randomness are entered freely. insertPageBreak clamps them
					// and rounds randomness down to a multiple of 5.
					new PrxControl(proxyHost).insertPageBreak(internalComment29, userThinkTimeSeconds29, randomBy5Percent29);
				}
				break;

				case 30: {

					int userThinkTimeSeconds30 = inputInteger(reader, "User's Think Time (Seconds): ");
					int randomBy5Percent30 = inputInteger(reader, "Randomization (Percent, 0, 5, 10, 15 .. 95, 100): ");
					
					new PrxControl(proxyHost).setSessionBreakDelay(userThinkTimeSeconds30, randomBy5Percent30);
				}
				break;
	
				case 31: {
					
					boolean enable = inputBoolean(reader, "Enable Parallel Execution of URL Calls (1 = true, 0 = false): ");
					
					new PrxControl(proxyHost).setSessionEnableParallelURLCalls(enable);
				}
				break;

				case 32: {

					PrxControlSessionFilter filter32 = new PrxControl(proxyHost).getSessionFilter();
					
					System.out.println("Filter Binary: "+filter32.hasFilterBinary());
					System.out.println("Filter Cache: "+filter32.hasFilterCache());
					System.out.println("Filter Error: "+filter32.hasFilterError());
					System.out.println("Filter NoHtmlText: "+filter32.hasFilterNoHtmlText());
					System.out.println("Filter Host: "+filter32.getFilterHost());
				}
				break;
				
				case 33: {
					
					boolean filterBinary33 = inputBoolean(reader, "Filter Binary (1 = true, 0 = false): ");
					boolean filterCache33 = inputBoolean(reader, "Filter Cache (1 = true, 0 = false): ");
					boolean filterError33 = inputBoolean(reader, "Filter Error (1 = true, 0 = false): ");
					boolean filterNoHtmlText33 = inputBoolean(reader, "Filter NoHtmlText (1 = true, 0 = false): ");
					
					System.out.print("Filter Host (separated by ',' / '!' in front of host = exclude): ");
					String filterHost_multipleSeparatedByComma33 = reader.readLine().trim();

					// An empty host input is sent as "". All five filter values are replaced
					// together.
					new PrxControl(proxyHost).setSessionFilter(filterBinary33, filterCache33, filterError33, filterNoHtmlText33, filterHost_multipleSeparatedByComma33);
				}
				break;
				
				case 34: {

					PrxControl rac34 = new PrxControl(proxyHost);
					
					System.out.println("Number of Recoded Items: "+rac34.getNumRecordedItems());
				}	
				break;
				
				case 35: {
					String[] itemDumpStrings35 = new PrxControl(proxyHost).getShortSessionDump();
					
					for (int rPos = 0; rPos < itemDumpStrings35.length; rPos++) {
						System.out.println(itemDumpStrings35[rPos]);
					}
				}
				break;
				
				case 36: {
					
					System.out.print("Enter File Name/Path to Save Session (.prxdat recommended): ");
					String filePath36 = reader.readLine().trim();
					
					FileOutputStream out = null;
					
					try {
						// The session is saved with empty title, description and comment.
						byte[] sessionContent36 = new PrxControl(proxyHost).getSession("", "", "");
						
						out = new FileOutputStream(filePath36);
						
						out.write(sessionContent36);
						
						out.close();
										
						System.out.println("");
						System.out.println(""+sessionContent36.length+" Bytes written to Disk");
						
					} catch (Exception e36) {
						// The stream is closed again on failure so a partly written file is not
						// left open. Errors while closing are ignored so the original exception is
						// the one printed.
						if(out!=null)
						{
							try {out.close();} catch (Exception e2) {}
						}
						e36.printStackTrace();
					}
				}
				break;

				case 37: {
					
					System.out.print("Enter File Name/Path to Save Session (.har recommended): ");
					String filePath37 = reader.readLine().trim();
					
					FileOutputStream out = null;
					
					try {
						byte[] sessionContent37 = new PrxControl(proxyHost).getSessionAsHAR(true);
						
						out = new FileOutputStream(filePath37);
						
						out.write(sessionContent37);
						
						out.close();
						
						System.out.println("");
						System.out.println(""+sessionContent37.length+" Bytes written to Disk");
						
					} catch (Exception e37) {
						if(out!=null)
						{
							try {out.close();} catch (Exception e3) {}
						}
						e37.printStackTrace();
					}
				}
				break;

				case 38: {
					System.out.print("Enter File Name/Path to Load Session (.prxdat file): ");
					String filePathP38 = reader.readLine().trim();
					
					try {
						File file38 = new File(filePathP38);
						
						// A missing file is reported here, before any content is read or sent to
						// the recorder.
						if(file38.exists()==false) {
							System.out.println("");
							System.out.println("*** Error: File does Not Exists on disk. Invalid File Name/Path ***");
						} else {
							byte[] sessionContent38 = HttpLoadTest.contentFromDiskFile(file38);
							
							new PrxControl(proxyHost).loadSession(sessionContent38);
							
							System.out.println("");
							System.out.println("Session successful Loaded into Proxy Recorder");
						}
					} catch (Exception e38) {
						e38.printStackTrace();
					}
				}
				break;
				
				case 39: {
					System.out.print("Enter File Name/Path to Load Session (.har file): ");
					String filePathP39 = reader.readLine().trim();
					
					try {
						File file39 = new File(filePathP39);
						
						if(file39.exists()==false) {
							System.out.println("");
							System.out.println("*** Error: File does Not Exists on disk. Invalid File Name/Path ***");
						} else {
							byte[] sessionContent39 = HttpLoadTest.contentFromDiskFile(file39);
							
							// Loading a HAR file clears the recorder's current recording before
							// the converted items are set.
							new PrxControl(proxyHost).loadSessionFromHAR(sessionContent39);
							
							System.out.println("");
							System.out.println("Session successful Loaded into Proxy Recorder");
						}
					} catch (Exception e39) {
						e39.printStackTrace();
					}
				}
				break;				
				
				case 99: {
					// BNet Recorder special settings sub menu
					
					for(boolean done99=false; done99==false;) 
					{
						System.out.println("");
						System.out.println("------------------------------------------------------------");
						System.out.println("Northwind BNet Recorder Special Settings. Proxy Recorder Host = "+proxyHost);
						System.out.println("");
						System.out.println(" 1 = Get BNet Recorder Special Settings");
						System.out.println(" 2 = Set BNet Recorder Special Settings");
						System.out.println(" 3 = Disable BNet Recorder Special Settings");
						System.out.println("");
						System.out.println("0 = exit");
						System.out.println("");
						System.out.print("select = ");
						
						// The outer select variable is reused. After this submenu exits, the outer
						// loop reads a new value before using it.
						select = -1;
						
						try {
							String selectLine = reader.readLine();
							if(selectLine==null) break;
							select = Integer.valueOf(selectLine);
						} catch (NumberFormatException nfe) {
							continue;
						}
						System.out.println();
						
						switch (select) {
						case 0:
							done99 = true;
							break;
							
						case 1: {
							PrxControl prx1 = new PrxControl(proxyHost);
							
							int timeout = prx1.getRecorderOutboundProxyTimeout();
							boolean recordFailedCalls = prx1.getRecorderRecordFailedTransmitRequests();
							
							System.out.print("Outbound Proxy Recorder Timeout: ");
							if(timeout==-1) {
								System.out.println("[no timeout]");
							} else {
								System.out.println(""+timeout+" seconds");
							}
							System.out.println("Record Failed Transmit Requests: "+recordFailedCalls);
						}	
						break;
						
						case 2: {
							System.out.print("Enter \"Outbound Proxy Recorder Timeout\" (in seconds, or -1 = no timeout): ");
							// This read has no local catch. A non-number throws
							// NumberFormatException out of both loops, and the outer catch ends
							// the program.
							int timeout = Integer.valueOf(reader.readLine());

							System.out.print("Enter Value for \"Record Failed Transmit Requests\" (true/false): ");
							// Boolean.valueOf returns true only for "true", ignoring case. Any
							// other text, including "1" or "yes", gives false.
							boolean recordFailedCalls = Boolean.valueOf(reader.readLine());
							
							PrxControl prx2 = new PrxControl(proxyHost);
							
							// Each setter does its own settings read-modify-write and socket pool
							// rebuild. The second call therefore reads back the timeout written by
							// the first.
							prx2.setRecorderOutboundProxyTimeout(timeout);
							prx2.setRecorderRecordFailedTransmitRequests(recordFailedCalls);
						}	
						break;
						
						case 3: {
							PrxControl prx3 = new PrxControl(proxyHost);
							
							// These are the values the submenu treats as disabled: -1 for no
							// timeout, and no recording of failed transmit requests.
							prx3.setRecorderOutboundProxyTimeout(-1);
							prx3.setRecorderRecordFailedTransmitRequests(false);
						}	
						break;
						}
					}
				}
				break;
					
				default:
				break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	
	/**
	 * The prompt repeats until the answer is recognised. "1", or any text starting with "t" in
	 * either case, means true. "0", or text starting with "f", means false.
	 */
	private static boolean inputBoolean(BufferedReader stdinBufferedReader, String promptString) throws IOException 
	{
		String line = null;
		for(;;) {
			System.out.print(promptString);
			line = stdinBufferedReader.readLine();
			
			if(line.equalsIgnoreCase("1") || line.toLowerCase().startsWith("t")) 
			{
				return true;
			}
			if(line.equalsIgnoreCase("0") || line.toLowerCase().startsWith("f")) 
			{
				return false;
			}
		}
	}
	
	/**
	 * The prompt repeats until a whole int is entered. Surrounding spaces are not trimmed, so " 5"
	 * is asked again.
	 */
	private static int inputInteger(BufferedReader stdinBufferedReader, String promptString) throws IOException 
	{
		for(;;) {
			System.out.print(promptString);
			try {
				String line = stdinBufferedReader.readLine();
				if(line==null) throw new IOException("end of input");
				return Integer.valueOf(line);
			} catch (NumberFormatException nfe) {
				// invalid number, ask again
			}
		}
	}
	
}
