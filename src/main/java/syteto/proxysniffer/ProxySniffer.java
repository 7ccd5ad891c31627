/*
 * Holds the proxy recorder's process-wide state in static fields and runs its startup sequence.
 * main reads each option from the command line, falling back to startupOptions, then configures
 * time zone, logging, DNS, the license key and SSL. It builds the socket pools and starts the
 * listener, admin and optional server threads, then waits while the admin thread lives. The
 * recording is one flat Vector of ProxyDataRecord in which each page-break record opens a page and
 * HTTP data records follow it; most edit methods lock that vector, find records by id or position
 * and change them in place. Deletions can rerun cleanup helpers so variables, think-time variable
 * names and inner loops keep pointing at records that still exist, and two alternate vectors hold
 * deep copies made by serializing each record and reading it back.
 */
package syteto.proxysniffer;

import syteto.execagent.ExecAgentClusterList;
import syteto.execagent.ExecAgentConnectDataList;
import syteto.femtowebserver.httpd.Httpd;
import syteto.femtowebserver.lib.ZoneTime;
import syteto.keymanager.common.TestKey;
import syteto.utils.DNSCache;
import syteto.utils.DNSTranslationTable;
import syteto.utils.HttpLoadTest;
import syteto.utils.HttpSocketPool;
import syteto.utils.Lib;
import syteto.utils.LoadtestExternalResources;
import syteto.utils.NextProxyConfig;
import syteto.utils.NtlmConfig;
import syteto.utils.PKCS11Config;
import syteto.utils.PKCS11ConfigCertificateItem;
import syteto.utils.ParseArgs;
import syteto.utils.SSLInit;
import syteto.utils.SSLSessionCacheStatistic;
import syteto.utils.ScreenshotImage;
import syteto.webadmininterface.HttpFilter;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JWindow;

import org.apache.logging.log4j.Level;

public class ProxySniffer {

	/**
	 * Fallback source for startup options: main consults it whenever the matching command-line
	 * argument is absent.
	 */
	private static volatile ProxySnifferOptions startupOptions=new ProxySnifferOptions();
	/**
	 * Recorder settings shared by the pools and threads. main loads them from prxsniff.recorder
	 * only when that file exists, and setProxyRecorderSettings writes each replacement to disk.
	 * The socket pools copy their SSL and timeout values from here only when they are rebuilt.
	 */
	private static volatile ProxyRecorderSettings proxyRecorderSettings=new ProxyRecorderSettings();
	/**
	 * One handler instance passed to every listener thread that main starts, so they share the
	 * same listener state.
	 */
	private static volatile ProxySnifferListenerHandler listenerHandler=new ProxySnifferListenerHandler();


	/**
	 * Stays null unless the -window option is given and the splash class loads; every use checks
	 * for null before hiding it.
	 */
	private static volatile JWindow splashScreenWindow=null;

	/**
	 * Assigned by getPkcs12container, setPkcs12container and at startup when the license enables
	 * SSL.
	 */
	public static volatile PKCS12Container pkcs12Container=null;
	/**
	 * Set by getPKCS11Config when a configured certificate index is valid. makeNewTunnelSocketPool
	 * applies it as client credentials, but only when the SSL session cache is enabled.
	 */
	public static volatile PKCS11ConfigCertificateItem pkcs11ConfigCertificateItem=null;
	/**
	 * Assigned only by setDPClientCertContainer; the reader method and main keep their loaded
	 * containers in local variables.
	 */
	public static volatile DPClientCertContainer dpClientCertContainer=null;

	/**
	 * Pool for outbound plain HTTP connections, replaced as a whole by makeNewSocketPool. It stays
	 * null when the HTTPS web-server mode is active, because main then skips building it.
	 */
	private static volatile HttpSocketPool socketPool=null;
	/**
	 * Pool for outbound HTTPS connections, replaced by makeNewTunnelSocketPool. It stays null when
	 * the license key does not enable SSL.
	 */
	private static volatile HttpSocketPool tunnelSocketPool=null;
	/**
	 * Non-null only while SSL handshake debugging is enabled in the recorder settings.
	 */
	private static volatile ProxySnifferDebugSSLHandshakeLogVector tunnelSocketPoolLogVector=null;
	private static volatile ProxySnifferSocketWatchdog recorderSocketWatchdog=new ProxySnifferSocketWatchdog();
	/**
	 * Non-null only when the tunnel pool was built with an SSL session cache; it is the source of
	 * the new and re-used session counts logged when that pool is replaced.
	 */
	private static volatile SSLSessionCacheStatistic tunnelSSLSessionCacheStatistic=null;

	public static volatile ResponseVerificationDefaults responseVerificationDefaults=null;
	/**
	 * Stays null unless one of the DNS startup options creates it; startRecord and
	 * displayStartupSettings check for null.
	 */
	public static volatile DNSCache dnsCache=null;
	public static volatile boolean debugDNS=false;


	/**
	 * The six host and URL filter lists are loaded by main before displayStartupSettings runs,
	 * which dereferences all of them.
	 */
	public static volatile RecorderWhitelistConfig whitelistConfig=null;
	public static volatile RecorderBlacklistConfig blacklistConfig=null;
	public static volatile RecorderURLWhitelistConfig urlWhitelistConfig=null;
	public static volatile RecorderURLBlacklistConfig urlBlacklistConfig=null;
	public static volatile RecorderURLRegexWhitelistConfig urlRegexWhitelistConfig=null;
	public static volatile RecorderURLRegexBlacklistConfig urlRegexBlacklistConfig=null;

	/**
	 * The only two record states; recordStateToString maps any other value to an error text.
	 */
	public static final int RECORD_STATE_STOPPED=0;
	public static final int RECORD_STATE_STARTED=1;

	/**
	 * Changed only by startRecord and stopRecord, which compare the old and new value to notify
	 * plug-ins only on a real transition.
	 */
	private static volatile int recordState=RECORD_STATE_STOPPED;
	/**
	 * Incremented by clearRecord and passed to each new ProxyDataRecord created here, so records
	 * carry the sequence of the recording they were created in.
	 */
	private static volatile int recorderSequenceID=0;
	/**
	 * The recording itself, and the monitor most methods lock. clearRecord, deletePages and
	 * setRecordVector assign a new Vector instead of emptying this one, so a reference obtained
	 * earlier keeps pointing at the old records.
	 */
	static volatile Vector<ProxyDataRecord> recordVector=new Vector<ProxyDataRecord>();
	/**
	 * These per-recording handlers are replaced by fresh instances in clearRecord, together with
	 * the record vector.
	 */
	static volatile ProxySnifferVarSourceHandler varSourceHandler=new ProxySnifferVarSourceHandler();
	static volatile ProxySnifferVarHandler varHandler=new ProxySnifferVarHandler();
	static volatile LoadtestExternalResources externalResources=new LoadtestExternalResources();
	static volatile ProxyDataDumpSessionFilter sessionFilter=new ProxyDataDumpSessionFilter();
	static volatile ProxySnifferTransactionHandler transactionHandler=new ProxySnifferTransactionHandler();

	/**
	 * Default of 6, restored by clearRecord.
	 */
	static volatile int maxParallelThreadsPerUser=6;

	/**
	 * Two slots, indexes 0 and 1, filled by main; before main runs both are null, so every method
	 * taking an alternate index depends on main having run.
	 */
	static volatile Vector<ProxyDataRecord> alternateRecordVector[]=new Vector[2];


	/**
	 * Returns a two-element array: index 0 holds the content of root.cer and index 1 the content
	 * of privkey.der, both read from the runtime data directory.
	 */
	static byte[][] getCaRootCertificateFileData() {
		byte[][] fileData=new byte[2][];
		File file=new File(ProxySnifferSettings.getRuntimeDataDirectory() + "root.cer");
		fileData[0]=HttpLoadTest.contentFromDiskFile(file);
		file=new File(ProxySnifferSettings.getRuntimeDataDirectory() + "privkey.der");
		fileData[1]=HttpLoadTest.contentFromDiskFile(file);
		return fileData;
	}

	/**
	 * Collects the names of plain files whose lower-cased name ends in .crt, .privkey or
	 * .keystore, then sorts them ignoring case.
	 */
	static String[] listAllGeneratedWebServerCertificateFiles() {
		Vector<String> vData=new Vector<String>();
		File dir=new File(System.getProperty("user.dir"));
		// An empty runtime data directory setting means the JVM working directory is scanned
		// instead.
		if (ProxySnifferSettings.getRuntimeDataDirectory().length() > 0) {
			dir=new File(ProxySnifferSettings.getRuntimeDataDirectory());
		}
		File[] file=dir.listFiles();
		for (int i=0; i < file.length; i++) {
			if (file[i].isDirectory()) {
				continue;
			}

			if (file[i].getName().toLowerCase().endsWith(".crt") || file[i].getName().toLowerCase().endsWith(".privkey") || file[i].getName().toLowerCase().endsWith(".keystore")) {
				vData.addElement(file[i].getName());
			}
		}
		String[] result=vData.toArray(new String[0]);
		Arrays.sort(result, String.CASE_INSENSITIVE_ORDER);
		return result;
	}

	/**
	 * Selects files with the same rule as listAllGeneratedWebServerCertificateFiles and deletes
	 * them; the result of each delete is not checked.
	 */
	static void deleteAllGeneratedWebServerCertificateFiles() {
		File dir=new File(System.getProperty("user.dir"));
		if (ProxySnifferSettings.getRuntimeDataDirectory().length() > 0) {
			dir=new File(ProxySnifferSettings.getRuntimeDataDirectory());
		}
		File[] file=dir.listFiles();
		for (int i=0; i < file.length; i++) {
			if (file[i].isDirectory()) {
				continue;
			}

			if (file[i].getName().toLowerCase().endsWith(".crt") || file[i].getName().toLowerCase().endsWith(".privkey") || file[i].getName().toLowerCase().endsWith(".keystore")) {
				file[i].delete();
			}
		}
	}


	/**
	 * Builds a map from record id, boxed as Long, to record, so the variable handler can test
	 * which ids still exist after a deletion.
	 */
	static HashMap getDataRecordIdMap() {
		HashMap hmIdMap = new HashMap(recordVector.size());
		synchronized (recordVector) {
			for (int i=0; i < recordVector.size(); i++) {
				hmIdMap.put(new Long(recordVector.elementAt(i).getId()), recordVector.elementAt(i));
			}
		}
		return hmIdMap;
	}


	/**
	 * Closes idle sockets in both pools and clears the DNS cache before switching to recording, so
	 * the new recording opens fresh connections and resolves names again. Both pool fields are
	 * dereferenced, so both must have been built.
	 */
	public static void startRecord() {
		socketPool.closeFreeSockets(-1);
		tunnelSocketPool.closeFreeSockets(-1);
		if (dnsCache != null) {
			dnsCache.clearCache();
		}

		// Plug-ins are notified only when the state actually changes, so calling startRecord twice
		// notifies them once.
		int oldRecordState=recordState;
		recordState=RECORD_STATE_STARTED;

		if (oldRecordState != recordState) {
			ProxyRecorderPluginInstance aRecorderPlugin[]=ProxyRecorderPluginHandler.getActiveRecorderPlugins();
			// Plug-ins are called in order of descending execution position. Each call is wrapped
			// so a plug-in that throws is logged and the remaining plug-ins are still notified.
			ProxyRecorderPluginHandler.sortByHighExecutionPositionFirst(aRecorderPlugin);
			for (ProxyRecorderPluginInstance pluginInstance : aRecorderPlugin) {
				try {
					if (ProxyRecorderPluginHandler.isWriteDebugInfo()) {
						Stdout.log("notify recorder plug-in " + pluginInstance.getPluginObject().getClass().getName() + " : startRecording");
					}
					pluginInstance.getPluginObject().startRecording(getProxyRecorderContext());
				} catch (Throwable t) {
					Stdout.log(Level.ERROR, "failed to notify recorder plug-in " + pluginInstance.getPluginObject().getClass().getName(), t);
				}
			}
		}
	}

	/**
	 * Mirror of startRecord without touching the pools or DNS cache: plug-ins hear stopRecording
	 * only on a started-to-stopped transition.
	 */
	public static void stopRecord() {
		int oldRecordState=recordState;
		recordState=RECORD_STATE_STOPPED;

		if (oldRecordState != recordState) {
			ProxyRecorderPluginInstance aRecorderPlugin[]=ProxyRecorderPluginHandler.getActiveRecorderPlugins();
			ProxyRecorderPluginHandler.sortByHighExecutionPositionFirst(aRecorderPlugin);
			for (ProxyRecorderPluginInstance pluginInstance : aRecorderPlugin) {
				try {
					if (ProxyRecorderPluginHandler.isWriteDebugInfo()) {
						Stdout.log("notify recorder plug-in " + pluginInstance.getPluginObject().getClass().getName() + " : stopRecording");
					}
					pluginInstance.getPluginObject().stopRecording(getProxyRecorderContext());
				} catch (Throwable t) {
					Stdout.log(Level.ERROR, "failed to notify recorder plug-in " + pluginInstance.getPluginObject().getClass().getName(), t);
				}
			}
		}
	}

	/**
	 * Starts a new recording: bumps the sequence id, replaces the record vector and all
	 * per-recording handlers with new instances, restores the parallel-thread default, then
	 * notifies every active plug-in. Unlike start and stop, the notification is not tied to a
	 * state change.
	 */
	public static void clearRecord() {
		// Records created after this point carry the new sequence id.
		recorderSequenceID++;
		synchronized (recordVector) {
			// The lock is held on the old vector while the field is pointed at a new one; holders
			// of the old reference keep the old records.
			recordVector=new Vector<ProxyDataRecord>();
		}
		varSourceHandler=new ProxySnifferVarSourceHandler();
		varHandler=new ProxySnifferVarHandler();
		externalResources=new LoadtestExternalResources();
		sessionFilter=new ProxyDataDumpSessionFilter();
		transactionHandler=new ProxySnifferTransactionHandler();
		maxParallelThreadsPerUser=6;

		// getProxyRecorderContext is built after the reset, so plug-ins see the empty vector and
		// the new handlers.
		ProxyRecorderPluginInstance aRecorderPlugin[]=ProxyRecorderPluginHandler.getActiveRecorderPlugins();
		ProxyRecorderPluginHandler.sortByHighExecutionPositionFirst(aRecorderPlugin);
		for (ProxyRecorderPluginInstance pluginInstance : aRecorderPlugin) {
			try {
				if (ProxyRecorderPluginHandler.isWriteDebugInfo()) {
					Stdout.log("notify recorder plug-in " + pluginInstance.getPluginObject().getClass().getName() + " : clearRecording");
				}
				pluginInstance.getPluginObject().clearRecording(getProxyRecorderContext());
			} catch (Throwable t) {
				Stdout.log(Level.ERROR, "failed to notify recorder plug-in " + pluginInstance.getPluginObject().getClass().getName(), t);
			}
		}
	}

	public static int getRecorderCurrentSequenceID() {
		return recorderSequenceID;
	}

	/**
	 * Removes the inclusive index range start..end. Each pass removes at start because later
	 * elements shift down: start=2, end=4 removes the three records originally at 2, 3 and 4.
	 */
	static void deleteItem(int start, int end) {
		synchronized (recordVector) {
			for (int i=start; i <= end; i++) {
				recordVector.removeElementAt(start);
			}
		}
	}

	/**
	 * Removes the first record with the given id; an id that is not present leaves the vector
	 * unchanged.
	 */
	static void deleteItemById(long dataRecordId, boolean cleanupAfterDelete) {
		synchronized (recordVector) {
			for (int i=0; i < recordVector.size(); i++) {
				if (recordVector.elementAt(i).getId() == dataRecordId) {
					recordVector.removeElementAt(i);
					// Cleanup order: the variable handler first drops references to ids now
					// missing, then think-time variable names and inner-loop actions are checked
					// against the remaining variables and pages.
					if (cleanupAfterDelete == true) {
						varHandler.cleanupInvalidDataRecordId(getDataRecordIdMap(), varSourceHandler);
						cleanupPageBreakActionsVarUsersThinkTime();
						cleanupPageBreakActionsInnerLoops();
					}
					break;
				}
			}
		}
	}

	/**
	 * Deletes each id without cleanup and runs the cleanup once at the end, only when requested
	 * and the id array is not empty. Ids that are not found are skipped; the nested locks on the
	 * same vector are re-entrant.
	 */
	static void deleteItemsById(long[] dataRecordId, boolean cleanupAfterDelete) {
		synchronized (recordVector) {
			for (int i=0; i < dataRecordId.length; i++) {
				deleteItemById(dataRecordId[i], false);
			}
			if ((cleanupAfterDelete == true) && (dataRecordId.length > 0)) {
				varHandler.cleanupInvalidDataRecordId(getDataRecordIdMap(), varSourceHandler);
				cleanupPageBreakActionsVarUsersThinkTime();
				cleanupPageBreakActionsInnerLoops();
			}
		}
	}

	/**
	 * Deletes a page: the page-break record with this id plus every following record up to the
	 * next page break. A matching id on a non-page-break record does nothing.
	 */
	static void deletePageById(long dataRecordId, boolean cleanupAfterDelete) {
		synchronized (recordVector) {
			for (int i=0; i < recordVector.size(); i++) {
				ProxyDataRecord dataRecord=recordVector.elementAt(i);
				if (dataRecord.getId() == dataRecordId && dataRecord.getDataType() == ProxyDataRecord.DATA_TYPE_PAGE_BREAK) {
					// Ids are collected first and deleted afterwards, because deleting inside the
					// scan would shift the positions still being read.
					Vector<Long> vectDeleteId=new Vector<Long>();
					vectDeleteId.addElement(new Long(dataRecordId));
					for (int j=i + 1; j < recordVector.size(); j++) {
						ProxyDataRecord dataRecord2=recordVector.elementAt(j);
						if (dataRecord2.getDataType() == ProxyDataRecord.DATA_TYPE_PAGE_BREAK) {
							break;
						}
						vectDeleteId.addElement(new Long(dataRecord2.getId()));
					}
					for (int j=0; j < vectDeleteId.size(); j++) {
						deleteItemById(vectDeleteId.elementAt(j), false);
					}
					if (cleanupAfterDelete == true) {
						varHandler.cleanupInvalidDataRecordId(getDataRecordIdMap(), varSourceHandler);
						cleanupPageBreakActionsVarUsersThinkTime();
						cleanupPageBreakActionsInnerLoops();
					}
					break;
				}
			}
		}
	}


	public static ProxyRecorderSettings getProxyRecorderSettings() {
		return proxyRecorderSettings;
	}

	/**
	 * Persists the new settings to disk immediately; the socket pools keep their old values until
	 * rebuilt.
	 */
	public static void setProxyRecorderSettings(ProxyRecorderSettings proxyRecorderSettings) {
		ProxySniffer.proxyRecorderSettings=proxyRecorderSettings;
		ProxySniffer.proxyRecorderSettings.writeObjectToFile();
	}


	static HttpSocketPool getSocketPool() {
		return socketPool;
	}

	static HttpSocketPool getTunnelSocketPool() {
		return tunnelSocketPool;
	}

	static ProxySnifferSocketWatchdog getSocketWatchdog() {
		return recorderSocketWatchdog;
	}

	/**
	 * Replaces the plain HTTP pool: logs the old pool's create and reuse counts, closes it, then
	 * builds a new pool from the current recorder settings. Settings changes reach outbound
	 * connections only through this rebuild.
	 */
	public static void makeNewSocketPool() {
		if (socketPool != null) {
			Stdout.log("### proxy recorder http socket pool statistic: new connections = " + socketPool.getCreateCount() + ", re-used connections = " + socketPool.getReuseCount());
			socketPool.closePool();
		}

		// With the SSL cache disabled the pool is built without a session cache; otherwise a new
		// cache with the configured timeout is created for it.
		if (proxyRecorderSettings.getSslCacheEnabled() == false) {
			socketPool=new HttpSocketPool(proxyRecorderSettings.getSslProtocolVersion(), proxyRecorderSettings.getSslApplyCompatibilityBugfix());
		} else {
			Object sslSessionCache=SSLInit.getNewSslSessionCache(proxyRecorderSettings.getSslCacheTimeout());
			socketPool=new HttpSocketPool(proxyRecorderSettings.getSslProtocolVersion(), sslSessionCache, proxyRecorderSettings.getSslApplyCompatibilityBugfix());
		}
		socketPool.setAllowLegacyRenegotiation(proxyRecorderSettings.getSslAllowLegacyRenegotiation());
		socketPool.setSupportEllipticCurves(SSLInit.isEnableECC());
		// SNI is only ever switched on here; when the setting is off the new pool keeps its own
		// default.
		if (proxyRecorderSettings.isSslSNICritical() == true) {
			socketPool.setSniCritical(true);
		}
		// Only a positive timeout is applied; zero or -1 leaves the pool's default socket timeout.
		if (proxyRecorderSettings.getOutboundProxyTimeout() > 0) {
			socketPool.setSoTimeout(proxyRecorderSettings.getOutboundProxyTimeout());
		}
	}


	/**
	 * Replaces the HTTPS pool in the same way as makeNewSocketPool, with client certificates, an
	 * SSL session statistic and optional handshake logging added.
	 */
	public static void makeNewTunnelSocketPool() {
		// Without an SSL-enabled license key nothing is built and any existing pool stays as it
		// is.
		if (ProxySnifferSettings.key.isSslEnabled() == false) {
			return;
		}

		if (tunnelSocketPool != null) {
			Stdout.log("### proxy recorder https socket pool statistic: new connections = " + tunnelSocketPool.getCreateCount() + ", re-used connections = " + tunnelSocketPool.getReuseCount());
			if (tunnelSSLSessionCacheStatistic != null) {
				Stdout.log("### proxy recorder ssl session cache statistic: new sessions = " + tunnelSSLSessionCacheStatistic.getNewSSLSessionCount() + ", re-used sessions = " + tunnelSSLSessionCacheStatistic.getReusedSSLSessionCount());
			}
			tunnelSocketPool.closePool();
		}

		// Without a session cache the statistic is cleared, so no session counts are logged when
		// this pool is later replaced.
		if (proxyRecorderSettings.getSslCacheEnabled() == false) {
			tunnelSSLSessionCacheStatistic=null;
			tunnelSocketPool=new HttpSocketPool(proxyRecorderSettings.getSslProtocolVersion(), proxyRecorderSettings.getSslApplyCompatibilityBugfix());
		} else {
			Object sslSessionCache=SSLInit.getNewSslSessionCache(proxyRecorderSettings.getSslCacheTimeout());
			tunnelSSLSessionCacheStatistic=new SSLSessionCacheStatistic();
			tunnelSocketPool=new HttpSocketPool(proxyRecorderSettings.getSslProtocolVersion(), sslSessionCache, tunnelSSLSessionCacheStatistic, proxyRecorderSettings.getSslApplyCompatibilityBugfix());
			// The PKCS#11 client certificate selected by getPKCS11Config is applied here only in
			// the cached branch; otherwise the credentials of a fresh pool are left as created.
			if (pkcs11ConfigCertificateItem != null) {
				tunnelSocketPool.setClientCredentials(pkcs11ConfigCertificateItem.getX509CertificateChain(), pkcs11ConfigCertificateItem.getPrivateKey());
			} else {

				tunnelSocketPool.clearAllClientCredentials();
			}
		}
		tunnelSocketPool.setAllowLegacyRenegotiation(proxyRecorderSettings.getSslAllowLegacyRenegotiation());
		tunnelSocketPool.setSupportEllipticCurves(SSLInit.isEnableECC());
		if (proxyRecorderSettings.isSslSNICritical() == true) {
			tunnelSocketPool.setSniCritical(true);
		}
		// Handshake logging keeps its log vector in a static field so it stays reachable after
		// this method returns; turning the option off drops it.
		if (proxyRecorderSettings.isSslDebugHandshake() == true) {
			tunnelSocketPoolLogVector=new ProxySnifferDebugSSLHandshakeLogVector();
			tunnelSocketPool.setlogVectorObject(tunnelSocketPoolLogVector);
			tunnelSocketPool.enableSslLog();
		} else {
			tunnelSocketPoolLogVector=null;
		}
		if (proxyRecorderSettings.getOutboundProxyTimeout() > 0) {
			tunnelSocketPool.setSoTimeout(proxyRecorderSettings.getOutboundProxyTimeout());
		}


		// The effective values are read back from the new pool rather than from the settings, so
		// the log shows what the pool actually uses.
		Stdout.log("### proxy recorder https socket pool: SSL version = " + tunnelSocketPool.getSSLVersion());
		Stdout.log("### proxy recorder https socket pool: allow legacy nenegotiation = " + tunnelSocketPool.getAllowLegacyRenegotiation());
		Stdout.log("### proxy recorder https socket pool: support elliptic curves = " + tunnelSocketPool.getSupportEllipticCurves());
		Stdout.log("### proxy recorder https socket pool: SNI critical = " + tunnelSocketPool.isSniCritical());


	}

	/**
	 * Appends a page break at the end of the recording. A delayMillis of -1000 or above is used as
	 * given.
	 */
	public static void insertPageBreak(String comment, long delayMillis, String delaySecondsVariable, int randomization) {
		// a delay below -1000 means: take the think time from the time elapsed since the last record
		if (delayMillis < -1000l) {

			// The last record's id is treated as a millisecond time stamp to measure the time
			// since it was recorded.
			if (recordVector.size() > 0) {

				ProxyDataRecord lastDataRecord=recordVector.lastElement();
				// Example: last record 10000 ms ago and delayMillis -1500 gives 10 s; with -2500
				// the correction gives 7500 ms, rounded to 8 s.
				long delayMillisNow=System.currentTimeMillis() - lastDataRecord.getId();


				// below -2000 the given value is applied as a correction
				if (delayMillis < -2000l) {
					delayMillisNow+=delayMillis;
				}

				// A correction larger than the elapsed time would go negative, so the think time
				// is floored at zero.
				if (delayMillisNow < 0) {
					delayMillisNow=0;
				}
				// Rounds to whole seconds, so the stored delay is always a multiple of 1000 ms.
				int delaySecondsNow=Math.round(delayMillisNow / 1000.0f);

				// Demo license keys clamp the computed think time to the range 3..30 seconds.
				if (ProxySnifferSettings.key.isOnlyDemo()) {
					if (delaySecondsNow < 3) {
						delaySecondsNow=3;
					}
					if (delaySecondsNow > 30) {
						delaySecondsNow=30;
					}
				}
				delayMillis=delaySecondsNow * 1000;
			} else {

				// With an empty recording there is no time reference, so a fixed 3 seconds is
				// used.
				delayMillis=3 * 1000;
			}
		}

		// The record is built before taking the lock and carries the current sequence id.
		HttpPageBreak httpPageBreak=new HttpPageBreak(comment, delayMillis, delaySecondsVariable, randomization);
		synchronized (recordVector) {
			recordVector.addElement(new ProxyDataRecord(recorderSequenceID, httpPageBreak));
		}
	}

	/**
	 * item is a position in the record vector, not a record id; the caller must point it at a
	 * page-break record.
	 */
	static void modifyPageBreak(int item, String comment, long delayMillis, String delaySecondsVariable, int randomization) {
		synchronized (recordVector) {
			recordVector.elementAt(item).getHttpPageBreak().update(comment, delayMillis, delaySecondsVariable, randomization);
		}
	}

	/**
	 * Attaches the screenshot to the page break with this id; an unknown id or an id of another
	 * record type changes nothing.
	 */
	static void setPageBreakScreenshot(long pageBreakDataRecordId, ScreenshotImage screenshotImage) {
		synchronized (recordVector) {
			for (int i=0; i < recordVector.size(); i++) {
				ProxyDataRecord dataRecord=recordVector.elementAt(i);
				if ((dataRecord.isDataTypePageBreak() == true) && (dataRecord.getId() == pageBreakDataRecordId)) {
					dataRecord.getHttpPageBreak().setScreenshotImage(screenshotImage);
					break;
				}
			}
		}
	}

	/**
	 * Scans from the end to find the most recent page break, attaches the screenshot and returns
	 * its id, or -1 when the recording has no page break.
	 */
	static long setLastPageBreakScreenshot(ScreenshotImage screenshotImage) {
		long pageBreakDataRecordId=-1;
		synchronized (recordVector) {
			for (int i=recordVector.size() - 1; i >= 0; i--) {
				ProxyDataRecord dataRecord=recordVector.elementAt(i);
				if (dataRecord.isDataTypePageBreak() == true) {
					dataRecord.getHttpPageBreak().setScreenshotImage(screenshotImage);
					pageBreakDataRecordId=dataRecord.getId();
					break;
				}
			}
		}
		return pageBreakDataRecordId;
	}

	/**
	 * Sets the description only if that page break already has a screenshot; the first page break
	 * with a matching id ends the search either way.
	 */
	static void setPageBreakScreenshotText(long pageBreakDataRecordId, String description) {
		synchronized (recordVector) {
			for (int i=0; i < recordVector.size(); i++) {
				ProxyDataRecord dataRecord=recordVector.elementAt(i);
				if ((dataRecord.isDataTypePageBreak() == false) || (dataRecord.getId() != pageBreakDataRecordId)) {
					continue;
				}
				HttpPageBreak httpPageBreak=dataRecord.getHttpPageBreak();
				if (httpPageBreak.getScreenshotImage() != null) {
					httpPageBreak.getScreenshotImage().setTextDescription(description);
				}
				break;
			}
		}
	}

	/**
	 * Removes the screenshot by setting it to null on the matching page break.
	 */
	static void removePageBreakScreenshot(long pageBreakDataRecordId) {
		synchronized (recordVector) {
			for (int i=0; i < recordVector.size(); i++) {
				ProxyDataRecord dataRecord=recordVector.elementAt(i);
				if ((dataRecord.isDataTypePageBreak() == true) && (dataRecord.getId() == pageBreakDataRecordId)) {
					dataRecord.getHttpPageBreak().setScreenshotImage(null);
					break;
				}
			}
		}
	}


	/**
	 * Applies one delay, variable name and randomization to every page break, including the start
	 * page.
	 */
	public static void modifyPageBreakDelayAll(long delayMillis, String delaySecondsVariable, int randomization) {
		synchronized (recordVector) {
			for (int i=0; i < recordVector.size(); i++) {
				ProxyDataRecord dataRecord=recordVector.elementAt(i);
				if (dataRecord.isDataTypePageBreak() == true) {
					HttpPageBreak httpPageBreak=dataRecord.getHttpPageBreak();
					httpPageBreak.setDelayMillis(delayMillis);
					httpPageBreak.setDelaySecondsVarName(delaySecondsVariable);
					httpPageBreak.setRandomization(randomization);
				}
			}
		}
	}

	/**
	 * Inserts a new page break at a vector position: at item when setBefore is true, at item+1
	 * otherwise.
	 */
	public static void addPageBreak(int item, boolean setBefore, String comment, long delayMillis, String delaySecondsVariable, int randomization) {
		HttpPageBreak httpPageBreak=new HttpPageBreak(comment, delayMillis, delaySecondsVariable, randomization);
		ProxyDataRecord dataRecord=new ProxyDataRecord(recorderSequenceID, httpPageBreak);
		synchronized (recordVector) {
			if (setBefore == true) {
				recordVector.insertElementAt(dataRecord, item);
			} else {
				recordVector.insertElementAt(dataRecord, item + 1);
			}
		}
	}

	/**
	 * Same as addPageBreak but positioned relative to the record with the given id; nothing is
	 * inserted if the id is absent.
	 */
	static void addPageBreakById(long dataRecordId, boolean setBefore, String comment, long delayMillis, String delaySecondsVariable, int randomization) {
		HttpPageBreak httpPageBreak=new HttpPageBreak(comment, delayMillis, delaySecondsVariable, randomization);
		// The record is created before locking, so it is stamped with the sequence id current at
		// the call.
		ProxyDataRecord dataRecord=new ProxyDataRecord(recorderSequenceID, httpPageBreak);
		synchronized (recordVector) {
			for (int i=0; i < recordVector.size(); i++) {
				if (recordVector.elementAt(i).getId() == dataRecordId) {
					if (setBefore == true) {
						recordVector.insertElementAt(dataRecord, i);
					} else {
						recordVector.insertElementAt(dataRecord, i + 1);
					}
					break;
				}
			}
		}
	}


	/**
	 * These four accessors take a vector position and assume it holds a page-break record.
	 */
	static void setCollapsedPageBreak(int item, boolean isCollapsed) {
		synchronized (recordVector) {
			recordVector.elementAt(item).getHttpPageBreak().setCollapsed(isCollapsed);
		}
	}

	static boolean isCollapsedPageBreak(int item) {
		boolean isCollapsed=false;
		synchronized (recordVector) {
			isCollapsed=recordVector.elementAt(item).getHttpPageBreak().isCollapsed();
		}
		return isCollapsed;
	}

	static void setSelectedPageBreak(int item, boolean isSelected) {
		synchronized (recordVector) {
			recordVector.elementAt(item).getHttpPageBreak().setSelected(isSelected);
		}
	}

	static boolean isSelectedPageBreak(int item) {
		boolean isSelected=false;
		synchronized (recordVector) {
			isSelected=recordVector.elementAt(item).getHttpPageBreak().isSelected();
		}
		return isSelected;
	}

	/**
	 * Replaces the page break's whole action handler at the given position.
	 */
	static void updatePageBreakActionHandler(int item, PageBreakActionHandler pageBreakActionHandler) {
		synchronized (recordVector) {
			recordVector.elementAt(item).getHttpPageBreak().setPageBreakActionHandler(pageBreakActionHandler);
		}
	}

	/**
	 * The lookup runs before this method takes the lock, since getDataRecord locks on its own; an
	 * unknown id is logged as an error.
	 */
	static void updatePageBreakAction(long pageBreakDataRecordId, PageBreakActionDataInstance pageBreakActionDataInstance) {
		ProxyDataRecord dataRecord=getDataRecord(pageBreakDataRecordId);
		synchronized (recordVector) {
			if (dataRecord != null) {
				dataRecord.getHttpPageBreak().getPageBreakActionHandler().updatePageBreakAction(pageBreakActionDataInstance);
			} else {
				Stdout.log(Level.ERROR, "failed to updatePageBreakAction(): dataRecordId " + pageBreakDataRecordId + " not found");
			}
		}
	}

	/**
	 * Removes inner-loop actions that refer to pages or variables that no longer exist. It
	 * collects all page-break ids and variable names first, passes them to each page break's
	 * action handler, then cleans break conditions across the whole vector.
	 */
	static int cleanupPageBreakActionsInnerLoops() {
		int cleaned=0;


		synchronized (recordVector) {

			// Ids are gathered in a Vector and copied to a long[] because the action handler takes
			// a primitive array.
			Vector<Long> vectPageBreakIds=new Vector<Long>();
			for (int i=0; i < recordVector.size(); i++) {
				ProxyDataRecord dataRecord=recordVector.elementAt(i);
				if (dataRecord.isDataTypePageBreak() == true) {
					vectPageBreakIds.addElement(new Long(dataRecord.getId()));
				}
			}
			long[] aPageBreakIds=new long[vectPageBreakIds.size()];
			for (int i=0; i < vectPageBreakIds.size(); i++) {
				aPageBreakIds[i]=vectPageBreakIds.elementAt(i);
			}


			ProxySnifferVar[] aVars=varHandler.getVars();
			String[] aVarNames=new String[aVars.length];
			for (int i=0; i < aVars.length; i++) {
				aVarNames[i]=aVars[i].getName();
			}

			for (int i=0; i < recordVector.size(); i++) {
				ProxyDataRecord dataRecord=recordVector.elementAt(i);
				if (dataRecord.isDataTypePageBreak() == true) {
					// The returned count sums only these per-page results; the static
					// break-condition cleanup below does not add to it.
					cleaned+=dataRecord.getHttpPageBreak().getPageBreakActionHandler().cleanupPageBreakActionsInnerLoops(aPageBreakIds, aVarNames);
				}
			}


			// Runs after the per-page pass so break conditions are checked against loops that
			// survived it.
			PageBreakActionHandler.cleanupBreakInnerLoopConditions(recordVector, aVarNames);

		}

		return cleaned;
	}

	/**
	 * Clears a page break's think-time variable name when no variable of exactly that name,
	 * compared case-sensitively, exists any more, and returns how many were cleared. It takes no
	 * lock; the delete methods call it while holding the vector lock.
	 */
	static int cleanupPageBreakActionsVarUsersThinkTime() {
		int cleaned=0;


		ProxySnifferVar[] aVars=varHandler.getVars();
		String[] aVarNames=new String[aVars.length];
		for (int i=0; i < aVars.length; i++) {
			aVarNames[i]=aVars[i].getName();
		}

		for (int i=0; i < recordVector.size(); i++) {
			ProxyDataRecord dataRecord=recordVector.elementAt(i);
			if (dataRecord.isDataTypePageBreak() == true) {
				HttpPageBreak httpPageBreak=dataRecord.getHttpPageBreak();

				// A null name means the think time is a fixed delay and needs no check.
				if (httpPageBreak.getDelaySecondsVarName() != null) {
					boolean varExists=false;
					for (int j=0; j < aVarNames.length; j++) {
						if (aVarNames[j].compareTo(httpPageBreak.getDelaySecondsVarName()) == 0) {
							varExists=true;
							break;
						}
					}
					if (varExists == false) {
						httpPageBreak.setDelaySecondsVarName(null);
						cleaned++;
					}
				}
			}
		}

		return cleaned;
	}

	/**
	 * Resets every page break to an empty action handler, dropping all page-break actions in one
	 * pass.
	 */
	static void deleteAllPageBreakActions() {
		for (int i=0; i < recordVector.size(); i++) {
			ProxyDataRecord dataRecord=recordVector.elementAt(i);
			if (dataRecord.isDataTypePageBreak() == true) {
				dataRecord.getHttpPageBreak().setPageBreakActionHandler(new PageBreakActionHandler());
			}
		}
	}

	/**
	 * Adds the condition to the named inner loop of the page break with this id and returns the
	 * condition's id, or -1 when the page break or the loop is not found.
	 */
	static long addBreakInnerLoopCondition(long pageBreakDataRecordId, String loopName, BreakInnerLoopCondition breakInnerLoopCondition) {
		ProxyDataRecord dataRecord=getDataRecord(pageBreakDataRecordId);
		if (dataRecord == null) {
			return -1;
		}
		// getDataRecord does not check the record type, so the id is expected to belong to a page
		// break.
		PageBreakActionInnerLoop pageBreakActionInnerLoop=dataRecord.getHttpPageBreak().getPageBreakActionHandler().getPageBreakActionInnerLoop(loopName);
		if (pageBreakActionInnerLoop == null) {
			return -1;
		}
		pageBreakActionInnerLoop.addBreakInnerLoopCondition(breakInnerLoopCondition);
		return breakInnerLoopCondition.getConditionId();
	}

	/**
	 * Returns true whenever the page break and the loop exist, whether or not a condition with
	 * that id was present to delete.
	 */
	static boolean deleteBreakInnerLoopCondition(long pageBreakDataRecordId, String loopName, long conditionId) {
		ProxyDataRecord dataRecord=getDataRecord(pageBreakDataRecordId);
		if (dataRecord == null) {
			return false;
		}
		PageBreakActionInnerLoop pageBreakActionInnerLoop=dataRecord.getHttpPageBreak().getPageBreakActionHandler().getPageBreakActionInnerLoop(loopName);
		if (pageBreakActionInnerLoop == null) {
			return false;
		}
		pageBreakActionInnerLoop.deleteBreakInnerLoopCondition(conditionId);
		return true;
	}


	public static int getRecordState() {
		return recordState;
	}

	/**
	 * Vector.size is synchronized on the current vector, so no extra lock is taken.
	 */
	public static int getRecordVectorSize() {
		return recordVector.size();
	}

	static int getRecordPageBreakNumber() {
		int items=0;
		synchronized (recordVector) {
			for (int i=0; i < recordVector.size(); i++) {
				if (recordVector.elementAt(i).getDataType() == ProxyDataRecord.DATA_TYPE_PAGE_BREAK) {
					items++;
				}
			}
		}
		return items;
	}

	/**
	 * Returns the live vector, not a copy; callers that iterate it should lock it as the methods
	 * here do.
	 */
	public static Vector<ProxyDataRecord> getRecordVector() {
		return recordVector;
	}

	/**
	 * Collects the page-break records in order; the records themselves are shared, not copied.
	 */
	static Vector<ProxyDataRecord> getRecordVectorPages() {
		Vector<ProxyDataRecord> vPages=new Vector<ProxyDataRecord>();
		synchronized (recordVector) {
			for (int i=0; i < recordVector.size(); i++) {
				ProxyDataRecord dataRecord=recordVector.elementAt(i);
				if (dataRecord.getDataType() == ProxyDataRecord.DATA_TYPE_PAGE_BREAK) {
					vPages.addElement(dataRecord);
				}
			}
		}
		return vPages;
	}

	/**
	 * Returns the distinct host names of recorded HTTP requests, sorted ignoring case.
	 */
	static String[] getRecordVectorHosts() {
		// The map serves as a set: keys deduplicate the hosts and values stay null.
		HashMap<String, Object> hmHosts=new HashMap<String, Object>();
		synchronized (recordVector) {
			for (int i=0; i < recordVector.size(); i++) {
				ProxyDataRecord dataRecord=recordVector.elementAt(i);
				if (dataRecord.getDataType() == ProxyDataRecord.DATA_TYPE_HTTP_DATA) {
					HttpRequest httpRequest=dataRecord.getHttpRequest();
					if (httpRequest != null) {
						String host=httpRequest.getHost();
						if (host != null) {
							hmHosts.put(host, null);
						}
					}
				}
			}
		}
		String aHost[]=hmHosts.keySet().toArray(new String[0]);
		Arrays.sort(aHost, String.CASE_INSENSITIVE_ORDER);
		return aHost;
	}

	/**
	 * Returns the distinct response status codes in ascending order.
	 */
	static int[] getRecordVectorHttpStatusCodes() {
		HashMap<Integer, Object> hmStatusCodes=new HashMap<Integer, Object>();
		synchronized (recordVector) {
			for (int i=0; i < recordVector.size(); i++) {
				ProxyDataRecord dataRecord=recordVector.elementAt(i);
				if (dataRecord.getDataType() == ProxyDataRecord.DATA_TYPE_HTTP_DATA) {
					HttpResponse httpResponse=dataRecord.getHttpResponse();
					// Responses with status -1 are left out of the list.
					if (httpResponse != null && httpResponse.getStatus() != -1) {
						hmStatusCodes.put(new Integer(httpResponse.getStatus()), null);
					}
				}
			}
		}
		Integer statusCodes[]=hmStatusCodes.keySet().toArray(new Integer[0]);
		// Boxed Integers are sorted and then unboxed into the returned int array.
		Arrays.sort(statusCodes);
		int aStatusCodes[]=new int[statusCodes.length];
		for (int i=0; i < statusCodes.length; i++) {
			aStatusCodes[i]=statusCodes[i].intValue();
		}
		return aStatusCodes;
	}

	/**
	 * Returns the distinct response content types, sorted ignoring case; responses without a
	 * content type are skipped.
	 */
	static String[] getRecordVectorResponseMimeTypes() {
		HashMap<String, Object> hmContentMimeTypes=new HashMap<String, Object>();
		synchronized (recordVector) {
			for (int i=0; i < recordVector.size(); i++) {
				ProxyDataRecord dataRecord=recordVector.elementAt(i);
				if (dataRecord.getDataType() == ProxyDataRecord.DATA_TYPE_HTTP_DATA) {
					HttpResponse httpResponse=dataRecord.getHttpResponse();
					if (httpResponse != null) {
						if (httpResponse.getContentType() != null) {
							hmContentMimeTypes.put(httpResponse.getContentType(), null);
						}
					}
				}
			}
		}
		String aContentMimeTypes[]=hmContentMimeTypes.keySet().toArray(new String[0]);
		Arrays.sort(aContentMimeTypes, String.CASE_INSENSITIVE_ORDER);
		return aContentMimeTypes;
	}


	/**
	 * Counts the HTTP data records that follow the page break with this id, up to the next page
	 * break.
	 */
	static int getRecordVectorNumUrlsOfPage(long pageId) {
		synchronized (recordVector) {
			for (int i=0; i < recordVector.size(); i++) {
				ProxyDataRecord dataRecord=recordVector.elementAt(i);
				if (dataRecord.getDataType() == ProxyDataRecord.DATA_TYPE_PAGE_BREAK && dataRecord.getId() == pageId) {
					int numUrls=0;
					if (i < recordVector.size() - 1) {
						for (int j=i + 1; j < recordVector.size(); j++) {
							ProxyDataRecord dataRecord2=recordVector.elementAt(j);
							if (dataRecord2.getDataType() == ProxyDataRecord.DATA_TYPE_PAGE_BREAK) {
								break;
							}
							if (dataRecord2.getDataType() == ProxyDataRecord.DATA_TYPE_HTTP_DATA) {
								numUrls++;
							}
						}
					}
					// A page break that is the last record yields 0.
					return numUrls;
				}
			}
		}
		// -1 signals that no page break with this id exists, which callers can tell apart from an
		// empty page.
		return -1;
	}


	/**
	 * Builds one text line per page break and per HTTP record that passes the session filter, each
	 * prefixed with its vector index in brackets.
	 */
	public static String[] getShortSessionDump() {
		ArrayList<String> listDump=new ArrayList<String>();
		// The filter is built from the current session filter settings once per call.
		HttpFilter httpFilter=new HttpFilter(sessionFilter.hasFilterBinary(), sessionFilter.hasFilterCache(), sessionFilter.hasFilterError(), false, sessionFilter.hasFilterNoHtmlText(), sessionFilter.getFilterHost());

		synchronized (recordVector) {
			int numPages=0;
			for (int i=0; i < recordVector.size(); i++) {
				ProxyDataRecord dataRecord=recordVector.elementAt(i);
				if (dataRecord.getDataType() == ProxyDataRecord.DATA_TYPE_PAGE_BREAK) {
					HttpPageBreak httpPageBreak=dataRecord.getHttpPageBreak();
					numPages++;
					// Integer division truncates: a 2500 ms delay is shown as "2 sec.".
					String thinkTime="" + httpPageBreak.getDelayMillis() / 1000 + " sec.";
					if (httpPageBreak.getDelaySecondsVarName() != null) {
						// When a think-time variable is set, its placeholder replaces the numeric
						// value, e.g. "{$wait} sec." for a variable named wait.
						thinkTime="{$" + httpPageBreak.getDelaySecondsVarName() + "} sec.";
					}
					// Pages are numbered from 1 in order of appearance, independent of the vector
					// index shown in brackets.
					listDump.add("[" + i + "] Page " + numPages + ": " + httpPageBreak.getCommentOrBlank() + " | User's think time: " + thinkTime + " +/-" + httpPageBreak.getRandomization() + "%");
				}
				if (dataRecord.getDataType() == ProxyDataRecord.DATA_TYPE_HTTP_DATA) {
					if (!httpFilter.isFiltered(dataRecord)) {
						HttpRequest httpRequest=dataRecord.getHttpRequest();
						if (httpRequest != null) {
							StringBuilder recordline=new StringBuilder();
							recordline.append("[" + i + "] URL: ");
							recordline.append(httpRequest.getUrl());
							HttpResponse httpResponse=dataRecord.getHttpResponse();
							if (httpResponse != null) {
								recordline.append(" | ");
								recordline.append(httpResponse.getShortLog());
							}
							recordline.append(" | ");
							// The execution step is rendered in lower case and bracketed at the
							// end of the line.
							recordline.append("[" + ProxyDataRecord.executionStepToString(dataRecord.getExecutionStep()).toLowerCase() + "]");
							listDump.add(recordline.toString());
						}
					}
				}
			}
		}
		return listDump.toArray(new String[0]);
	}


	/**
	 * Linear search by id; returns null when no record has that id.
	 */
	static ProxyDataRecord getDataRecord(long dataRecordId) {
		synchronized (recordVector) {
			for (int i=0; i < recordVector.size(); i++) {
				ProxyDataRecord dataRecord=recordVector.elementAt(i);
				if (dataRecord.getId() == dataRecordId) {
					return dataRecord;
				}
			}
		}
		return null;
	}

	/**
	 * Replaces the vector reference without locking; later method calls lock and use the new
	 * vector.
	 */
	public static void setRecordVector(Vector<ProxyDataRecord> recordVector) {
		ProxySniffer.recordVector=recordVector;
	}

	/**
	 * Appends only HTTP data and page-break records; any other data type is dropped.
	 */
	static void appendProxyDataRecord(ProxyDataRecord dataRecord) {
		// The checks and both adds happen under one lock, so the start page break and the first
		// HTTP record cannot be separated by another append.
		if (dataRecord.getDataType() == ProxyDataRecord.DATA_TYPE_HTTP_DATA || dataRecord.getDataType() == ProxyDataRecord.DATA_TYPE_PAGE_BREAK) {
			synchronized (recordVector) {
				if (dataRecord.getDataType() == ProxyDataRecord.DATA_TYPE_HTTP_DATA && recordVector.size() == 0) {
					// a recording always starts with a page break
					HttpPageBreak httpPageBreak=new HttpPageBreak("Start Page", 0, null, 0);
					ProxyDataRecord dataRecordStartPageBreak=new ProxyDataRecord(recorderSequenceID, httpPageBreak);
					// The start page break gets the HTTP record's id minus one, so it precedes
					// that record by id: an HTTP record with id 1000 gets a start page with id
					// 999.
					dataRecordStartPageBreak.setNewId(dataRecord.getId() - 1);
					recordVector.addElement(dataRecordStartPageBreak);
				}
				recordVector.addElement(dataRecord);
			}
		}
	}

	/**
	 * Repairs every HTTP request reported as a malformed multipart request and logs its vector
	 * index.
	 */
	static void repairMalformedMultipartRequests() throws IOException {
		synchronized (recordVector) {
			for (int i=0; i < recordVector.size(); i++) {
				ProxyDataRecord dataRecord=recordVector.elementAt(i);
				if (dataRecord.getDataType() == ProxyDataRecord.DATA_TYPE_HTTP_DATA) {
					HttpRequest httpRequest=dataRecord.getHttpRequest();
					if (httpRequest != null) {
						if (httpRequest.isMalformedMultipartRequest() == true) {
							Stdout.log(Level.WARN, "malformed multipart request content repaired for data record " + i);
							httpRequest.repairMalformedMultipartRequest();
						}
					}
				}
			}
		}
	}

	/**
	 * Assumes the id exists; the record returned by getDataRecord is used without a null check.
	 */
	static void setHttpContentTest(long dataRecordId, HttpContentTest httpContentTest) {
		getDataRecord(dataRecordId).setHttpContentTest(httpContentTest);
	}

	/**
	 * Returns null both for an unknown id and for a record without a content test.
	 */
	static HttpContentTest getHttpContentTest(long dataRecordId) {
		ProxyDataRecord dataRecord=getDataRecord(dataRecordId);
		if (dataRecord == null) {
			return null;
		}
		return dataRecord.getHttpContentTest();
	}

	/**
	 * Replaces the record's content test with a new one derived from its recorded response.
	 */
	static void resetSingleHttpResponseTest(long dataRecordId) {
		ProxyDataRecord dataRecord=getDataRecord(dataRecordId);
		dataRecord.setHttpContentTest(new HttpContentTest(dataRecord.getHttpResponse()));
	}

	/**
	 * Regenerates content tests from the recorded responses for records that match the filter, and
	 * returns a map from record id to new test. mimeType is dereferenced, so it must not be null.
	 */
	static HashMap<Long, HttpContentTest> resetAllHttpResponseTests(int httpStatus, String mimeType) {
		HashMap<Long, HttpContentTest> hmChangedDataRecords=new HashMap<Long, HttpContentTest>();
		synchronized (recordVector) {
			for (int i=0; i < recordVector.size(); i++) {
				ProxyDataRecord dataRecord=recordVector.elementAt(i);
				if (dataRecord.getDataType() == ProxyDataRecord.DATA_TYPE_HTTP_DATA && dataRecord.hasHttpResponse()) {
					boolean httpStatusOk=false;
					// Status -1 matches every response.
					if (httpStatus == -1 || dataRecord.getHttpResponse().getStatus() == httpStatus) {
						httpStatusOk=true;
					}
					boolean mimeTypeOk=false;
					// The literal "[--- any ---]" matches every content type; any other value must
					// equal the content type ignoring case, so responses without a content type
					// match only the wildcard.
					if (mimeType.equalsIgnoreCase("[--- any ---]")) {
						mimeTypeOk=true;
					}
					// Only records with a response are reached here, as the outer condition
					// requires one.
					if (!mimeTypeOk && dataRecord.getHttpResponse().getContentType() != null) {
						if (dataRecord.getHttpResponse().getContentType().equalsIgnoreCase(mimeType)) {
							mimeTypeOk=true;
						}
					}
					if (httpStatusOk && mimeTypeOk) {
						dataRecord.setHttpContentTest(new HttpContentTest(dataRecord.getHttpResponse()));
						hmChangedDataRecords.put(new Long(dataRecord.getId()), dataRecord.getHttpContentTest());
					}
				}
			}
		}
		return hmChangedDataRecords;
	}


	/**
	 * Copies chosen parts of a template content test into the existing tests of records matching
	 * the status and MIME filter; the filter rules are the same as in resetAllHttpResponseTests.
	 * Returns a map from record id to the updated test.
	 */
	static HashMap<Long, HttpContentTest> updateMultipleHttpResponseTests(int httpStatus, String mimeType, HttpContentTest httpContentTest, boolean updateStatusCodes, boolean updateMimeType, boolean updateHeaderFieldFragments, boolean updateTestMethod, boolean updateStoreMaxSize, boolean updateFailureAction) {
		HashMap<Long, HttpContentTest> hmChangedDataRecords=new HashMap<Long, HttpContentTest>();
		// With no part selected nothing can change, so an empty map is returned without scanning.
		if (updateStatusCodes == false && updateMimeType == false && updateHeaderFieldFragments == false && updateTestMethod == false && updateStoreMaxSize == false && updateFailureAction == false) {
			return hmChangedDataRecords;
		}
		synchronized (recordVector) {
			for (int i=0; i < recordVector.size(); i++) {
				ProxyDataRecord dataRecord=recordVector.elementAt(i);
				if (dataRecord.getDataType() == ProxyDataRecord.DATA_TYPE_HTTP_DATA && dataRecord.hasHttpResponse()) {
					boolean httpStatusOk=false;
					if (httpStatus == -1 || dataRecord.getHttpResponse().getStatus() == httpStatus) {
						httpStatusOk=true;
					}
					boolean mimeTypeOk=false;
					if (mimeType.equalsIgnoreCase("[--- any ---]")) {
						mimeTypeOk=true;
					}
					if (!mimeTypeOk && dataRecord.getHttpResponse().getContentType() != null) {
						if (dataRecord.getHttpResponse().getContentType().equalsIgnoreCase(mimeType)) {
							mimeTypeOk=true;
						}
					}
					// Records that have no content test yet are left alone rather than given one.
					if (httpStatusOk && mimeTypeOk && dataRecord.hasHttpContentTest()) {
						HttpContentTest httpContentTestNew=dataRecord.getHttpContentTest();
						if (updateStatusCodes) {
							httpContentTestNew.setTestHttpStatusCodeList(httpContentTest.getTestHttpStatusCodeList());
						}
						if (updateMimeType) {
							httpContentTestNew.setTestMimeType(httpContentTest.getTestMimeType());
						}
						if (updateHeaderFieldFragments) {
							httpContentTestNew.setTestResponseHeaderTextFragment(httpContentTest.getTestResponseHeaderTextFragment());
						}
						if (updateTestMethod) {
							// Test method 1 is a string test, 2 a size test and 3 no test.
							switch (httpContentTest.getTestMethod()) {
							case 1:
								httpContentTestNew.applyStringTest(httpContentTest.getTestString(), httpContentTest.getTestStringOp1(), httpContentTest.getTestString2());
								break;
							case 2:
								// The size test takes a string: the literal size, or a variable
								// placeholder such as "{$len}" when the template names a size
								// variable.
								String strVarName="" + httpContentTest.getTestSizeSize();
								if (httpContentTest.getTestSizeVarName() != null) {
									strVarName="{$" + httpContentTest.getTestSizeVarName() + "}";
								}
								httpContentTestNew.applySizeTest(httpContentTest.getTestSizeDeviation(), strVarName);
								break;
							case 3:
								httpContentTestNew.applyNoTest();
								break;
							default:
								// An unknown method aborts the loop with an exception; records
								// already updated earlier in the loop keep their changes.
								throw new RuntimeException("httpContentTest.getTestMethod() contains invalid value: " + httpContentTest.getTestMethod());
							}
						}
						if (updateStoreMaxSize) {
							httpContentTestNew.setMaxStoredResponseContentSize(httpContentTest.getMaxStoredResponseContentSize());
						}
						if (updateFailureAction) {
							httpContentTestNew.setFailureAction(httpContentTest.getFailureAction());
							// The force-terminate flag is carried over only with failure action 2;
							// every other action sets it to false.
							if (httpContentTest.getFailureAction() == 2) {
								httpContentTestNew.setFailureActionForceTerminateUser(httpContentTest.isFailureActionForceTerminateUser());
							} else {
								httpContentTestNew.setFailureActionForceTerminateUser(false);
							}
						}
						hmChangedDataRecords.put(new Long(dataRecord.getId()), httpContentTestNew);
					}
				}
			}
		}
		return hmChangedDataRecords;
	}


	/**
	 * Replaces a content test's string on every HTTP record whose test string equals oldString
	 * exactly, and returns the changed tests by record id. Both oldString and newString must be
	 * non-blank.
	 */
	static HashMap<Long, HttpContentTest> replaceContentTestStringAllHttpResponseTests(String oldString, String oldString2, String newString, int newTestStringOp1, String newString2) {
		HashMap<Long, HttpContentTest> hmChangedDataRecords=new HashMap<Long, HttpContentTest>();
		synchronized (recordVector) {
			for (int i=0; i < recordVector.size(); i++) {
				ProxyDataRecord dataRecord=recordVector.elementAt(i);
				if (dataRecord.getDataType() == ProxyDataRecord.DATA_TYPE_HTTP_DATA && dataRecord.hasHttpContentTest()) {
					HttpContentTest httpContentTest=dataRecord.getHttpContentTest();
					boolean changed=false;
					// Exact, case-sensitive comparison; a blank old or new string disables the
					// replacement entirely.
					if (httpContentTest.getTestString().compareTo(oldString) == 0 && oldString.trim().length() > 0 && newString.trim().length() > 0) {
						httpContentTest.setTestString(newString);
						changed=true;
					}
					// The operator and second string change only together with the first string,
					// and only when the second string also equals oldString2.
					if (changed && httpContentTest.getTestString2().compareTo(oldString2) == 0) {
						httpContentTest.setTestStringOp1(newTestStringOp1);
						httpContentTest.setTestString2(newString2);
					}
					if (changed) {
						hmChangedDataRecords.put(new Long(dataRecord.getId()), httpContentTest);
					}
				}
			}
		}
		return hmChangedDataRecords;
	}


	/**
	 * Sets the response time limit in one of three modes: setAll for every HTTP record, a single
	 * record when an id is given, or otherwise every HTTP record with a response that matches the
	 * status and MIME filter.
	 */
	static void setMaxAcceptableResponseTime(long dataRecordId, long maxAcceptableResponseTime, boolean setAll, int httpStatus, String mimeType) {
		if (setAll) {
			synchronized (recordVector) {
				for (int i=0; i < recordVector.size(); i++) {
					ProxyDataRecord dataRecord=recordVector.elementAt(i);
					if (dataRecord.getDataType() == ProxyDataRecord.DATA_TYPE_HTTP_DATA) {
						dataRecord.setMaxAcceptableResponseTime(maxAcceptableResponseTime);
					}
				}
			}
		} else if (dataRecordId != -1) {
			// An unknown id or an id of a non-HTTP record is ignored.
			ProxyDataRecord dataRecord=getDataRecord(dataRecordId);
			if ((dataRecord != null) && (dataRecord.getDataType() == ProxyDataRecord.DATA_TYPE_HTTP_DATA)) {
				dataRecord.setMaxAcceptableResponseTime(maxAcceptableResponseTime);
			}
		} else {
			synchronized (recordVector) {
				for (int i=0; i < recordVector.size(); i++) {
					ProxyDataRecord dataRecord=recordVector.elementAt(i);
					if ((dataRecord.getDataType() == ProxyDataRecord.DATA_TYPE_HTTP_DATA) && (dataRecord.hasHttpResponse())) {
						boolean httpStatusMatch=false;
						// This filter uses -9999 as the match-all status, unlike the -1 used by
						// the content test methods.
						if (httpStatus == -9999 || dataRecord.getHttpResponse().getStatus() == httpStatus) {
							httpStatusMatch=true;
						}
						boolean mimeTypeMatch=false;
						// The literal "[any]" matches every content type; any other value must
						// equal it ignoring case, and a null mimeType matches only responses
						// without a content type.
						if (mimeType != null) {
							if (mimeType.equalsIgnoreCase("[any]")) {
								mimeTypeMatch=true;
							} else if ((dataRecord.getHttpResponse().getContentType() != null) && (dataRecord.getHttpResponse().getContentType().equalsIgnoreCase(mimeType))) {
								mimeTypeMatch=true;
							}
						} else {
							if (dataRecord.getHttpResponse().getContentType() == null) {
								mimeTypeMatch=true;
							}
						}
						if (httpStatusMatch && mimeTypeMatch) {
							dataRecord.setMaxAcceptableResponseTime(maxAcceptableResponseTime);
						}
					}
				}
			}
		}
	}


	/**
	 * Sets the time limit on every page break when setAll is true, otherwise only on the page
	 * break with pageId; pageId -1 without setAll changes nothing.
	 */
	static void setMaxAcceptableResponseTimeForPage(long pageId, long maxAcceptableResponseTime, boolean setAll) throws IOException {
		if (setAll) {
			synchronized (recordVector) {
				for (int i=0; i < recordVector.size(); i++) {
					ProxyDataRecord dataRecord=recordVector.elementAt(i);
					if ((dataRecord.getDataType() == ProxyDataRecord.DATA_TYPE_PAGE_BREAK)) {
						dataRecord.setMaxAcceptableResponseTime(maxAcceptableResponseTime);
					}
				}
			}
		} else if (pageId != -1) {
			ProxyDataRecord dataRecord=getDataRecord(pageId);
			if ((dataRecord != null) && (dataRecord.getDataType() == ProxyDataRecord.DATA_TYPE_PAGE_BREAK)) {
				dataRecord.setMaxAcceptableResponseTime(maxAcceptableResponseTime);
			}
		}
	}

	/**
	 * Loads a new container from its file on every call, stores it in the static field and returns
	 * it; a read failure is logged and the container is returned as it stands.
	 */
	static PKCS12Container getPkcs12container() {
		pkcs12Container=new PKCS12Container();
		try {
			pkcs12Container.readFromFile();
		} catch (IOException exc) {
			Stdout.log(Level.ERROR, "failed to read PKCS#12 container file", exc);
		}
		return pkcs12Container;
	}

	/**
	 * Stores the container and writes it to its file; write failures are only logged.
	 */
	static void setPkcs12container(PKCS12Container pkcs12) {
		pkcs12Container=pkcs12;
		try {
			pkcs12Container.writeToFile();
		} catch (IOException exc) {
			Stdout.log(Level.ERROR, "failed to write PKCS#12 container file", exc);
		}
	}

	/**
	 * Reads a new container on every call and returns it after logging any read error.
	 */
	static DPClientCertContainer getDPClientCertContainer() {
		// This local shadows the static field, so reading does not change the shared container.
		DPClientCertContainer dpClientCertContainer=new DPClientCertContainer();
		try {
			dpClientCertContainer.readFromFile();
		} catch (IOException exc) {
			Stdout.log(Level.ERROR, "failed to read DP certificate container file", exc);
		}
		return dpClientCertContainer;
	}

	/**
	 * Makes the given container the shared one and writes it to its file.
	 */
	static void setDPClientCertContainer(DPClientCertContainer dpcc) {
		dpClientCertContainer=dpcc;
		try {
			dpClientCertContainer.writeToFile();
		} catch (IOException exc) {
			Stdout.log(Level.ERROR, "failed to write DP certificate container file", exc);
		}
	}

	/**
	 * Returns the first line of prxsniff.ntlmauth in the runtime data directory, or the string of
	 * a default NtlmConfig when that file does not exist.
	 */
	static String getNtlmAuthentication() {
		String ntlmAuth=null;
		try {
			File authFile=new File(ProxySnifferSettings.getRuntimeDataDirectory() + "prxsniff.ntlmauth");
			if (authFile.exists() == false) {
				NtlmConfig ntlmConfig=new NtlmConfig();
				ntlmAuth=ntlmConfig.getObjectString();
			} else {
				// Only the first line is read; anything after it is ignored.
				BufferedReader in=new BufferedReader(new FileReader(authFile));
				ntlmAuth=in.readLine();
				in.close();
			}
		} catch (Exception exc) {
			Stdout.log(Level.ERROR, "failed to read NTLM configuration file", exc);
			// After a read failure the default configuration's string is returned instead, or null
			// if building that string fails too.
			NtlmConfig ntlmConfig=new NtlmConfig();
			try {
				ntlmAuth=ntlmConfig.getObjectString();
			} catch (Exception exc1) {
				return null;
			}
		}
		return ntlmAuth;
	}

	/**
	 * Writes the text as a single line, replacing the file; failures are only logged.
	 */
	static void setNtlmAuthentication(String ntlmAuth) {
		try {
			PrintWriter out=new PrintWriter(new FileWriter(ProxySnifferSettings.getRuntimeDataDirectory() + "prxsniff.ntlmauth"));
			out.println(ntlmAuth);
			out.close();
		} catch (IOException exc) {
			Stdout.log(Level.ERROR, "failed to write NTLM configuration file", exc);
		}
	}

	/**
	 * Reads the PKCS#11 configuration and, when asked, opens the device and selects the client
	 * certificate used for HTTPS recording. It always returns a configuration object, empty when
	 * the file is missing or unreadable.
	 */
	static PKCS11Config getPKCS11Config(boolean activatePKCS11LibraryFiles) {
		PKCS11Config pkcs11Config=new PKCS11Config();
		try {

			// The active certificate and the tunnel pool's credentials are cleared first, so any
			// failure below leaves no client certificate in use.
			pkcs11ConfigCertificateItem=null;
			if (tunnelSocketPool != null) {
				tunnelSocketPool.clearAllClientCredentials();
			}

			File pkcs11AuthFile=new File(ProxySnifferSettings.getRuntimeDataDirectory() + "prxsniff.pkcs11auth");
			// No configuration file means PKCS#11 is not configured; the empty config is returned
			// with the credentials already cleared.
			if (pkcs11AuthFile.exists() == false) {
				return pkcs11Config;
			}

			pkcs11Config.readObjectFromFile(pkcs11AuthFile);
			// The device is touched only if activation was requested, the config is active, both
			// library names are non-empty and given without a path, and the slot number is not
			// negative.
			if (activatePKCS11LibraryFiles && pkcs11Config.isActive() && (pkcs11Config.getOsLibraryFileName().length() > 0) && (pkcs11Config.getDeviceLibraryFileName().length() > 0) && (PKCS11Config.isLibraryFileNameWithoutPath(pkcs11Config.getOsLibraryFileName()) == true) && (PKCS11Config.isLibraryFileNameWithoutPath(pkcs11Config.getDeviceLibraryFileName()) == true) && (pkcs11Config.getSlotNumber() >= 0)) {
				try {
					// Both libraries are looked up relative to the working directory, since their
					// names carry no path.
					File osLibFile=new File(pkcs11Config.getOsLibraryFileName());
					if (osLibFile.exists() == false) {
						throw new RuntimeException("PKCS#11 configuration error: file " + pkcs11Config.getOsLibraryFileName() + " not found in proxy working directory " + System.getProperty("user.dir"));
					}
					File pkcs11LibFile=new File(pkcs11Config.getDeviceLibraryFileName());
					if (pkcs11LibFile.exists() == false) {
						throw new RuntimeException("PKCS#11 configuration error: file " + pkcs11Config.getDeviceLibraryFileName() + " not found in proxy working directory " + System.getProperty("user.dir"));
					}


					// A null item array means the device could not be reached, an empty one that
					// it holds no certificates; both cases log the configuration.
					pkcs11Config.acquireCertificateItems();
					PKCS11ConfigCertificateItem[] aCertificateItems=pkcs11Config.getCertificateItems();
					if (aCertificateItems == null) {
						Stdout.log(Level.ERROR, "PKCS#11 device not available");
						pkcs11Config.dumpConfigToStdout();
					} else if (aCertificateItems.length == 0) {
						Stdout.log(Level.ERROR, "no certificate(s) available in PKCS#11 device (empty array)");
						pkcs11Config.dumpConfigToStdout();
					} else {
						for (int i=0; i < aCertificateItems.length; i++) {
							Stdout.log();
							Stdout.log("PKCS#11 Certificate[" + i + "]");
							Stdout.log("----------------------");
							Stdout.log("" + aCertificateItems[i].getX509CertificateChain()[0]);
							Stdout.log("key usage = " + aCertificateItems[i].getKeyUsageAsString());
						}
						// An out-of-range selected index still lists the certificates but
						// activates none.
						if ((pkcs11Config.getSelectCertIndex() < aCertificateItems.length) && (pkcs11Config.getSelectCertIndex() >= 0)) {
							pkcs11ConfigCertificateItem=aCertificateItems[pkcs11Config.getSelectCertIndex()];


							String strSerialNumber="" + pkcs11ConfigCertificateItem.getX509CertificateChain()[0].getSerialNumber();
							// Pads the serial number to 24 characters so the box line is 40
							// characters wide, matching its border; a longer serial is not cut.
							while (strSerialNumber.length() < 24) {
								strSerialNumber+=" ";
							}
							Stdout.log("+--------------------------------------+");
							Stdout.log("| Active PKCS#11 Client Certificate    |");
							Stdout.log("| Configured for Recording.            |");
							Stdout.log("| Serial No. = " + strSerialNumber + "|");
							Stdout.log("+--------------------------------------+");

							// At startup the tunnel pool does not exist yet, so the credentials
							// are applied later when makeNewTunnelSocketPool builds it.
							if (tunnelSocketPool != null) {
								tunnelSocketPool.setClientCredentials(pkcs11ConfigCertificateItem.getX509CertificateChain(), pkcs11ConfigCertificateItem.getPrivateKey());
							}

						}
					}
				} catch (Throwable t) {
					// Device errors are logged with the configuration; the config read from the
					// file is still returned.
					Stdout.log(Level.ERROR, "unable to read certificate(s) from PKCS#11 device", t);
					pkcs11Config.dumpConfigToStdout();
				}
			}

		} catch (Exception exc) {
			Stdout.log(Level.ERROR, "failed to read PKCS#11 configuration file", exc);
			// A configuration file that cannot be read is replaced by an empty configuration.
			pkcs11Config=new PKCS11Config();
		}
		return pkcs11Config;
	}


	/**
	 * Writes the configuration to prxsniff.pkcs11auth in the runtime data directory; failures are
	 * only logged.
	 */
	static void setPKCS11Config(PKCS11Config pkcs11Config) {
		try {
			pkcs11Config.writeObjectToFile(new File(ProxySnifferSettings.getRuntimeDataDirectory() + "prxsniff.pkcs11auth"));
		} catch (IOException exc) {
			Stdout.log(Level.ERROR, "failed to write PKCS#11 configuration file", exc);
		}
	}


	public static ProxySnifferVarSourceHandler getVarSourceHandler() {
		return varSourceHandler;
	}

	public static void setVarSourceHandler(ProxySnifferVarSourceHandler varSourceHandler) {
		ProxySniffer.varSourceHandler=varSourceHandler;
	}

	public static ProxySnifferVarHandler getVarHandler() {
		return varHandler;
	}

	public static void setVarHandler(ProxySnifferVarHandler varHandler) {
		ProxySniffer.varHandler=varHandler;
	}

	public static LoadtestExternalResources getExternalResources() {
		return externalResources;
	}

	public static void setExternalResources(LoadtestExternalResources externalResources) {
		ProxySniffer.externalResources=externalResources;
	}


	/**
	 * Converts the current recording to HAR data, with the session filter applied or, when passing
	 * null, with every record included.
	 */
	public static byte[] getSessionAsHAR(boolean applySessionFilter) {
		ConvertSessionToHAR convertToHar=null;
		if (applySessionFilter) {
			convertToHar=new ConvertSessionToHAR(recordVector, sessionFilter);
		} else {
			convertToHar=new ConvertSessionToHAR(recordVector, null);
		}
		return ConvertSessionToHAR.toHarFileData(convertToHar.convert());
	}


	/**
	 * Stores the vector in alternate slot 0 or 1 and then changes the records inside it in place.
	 */
	static void setAlternateRecordVector(int alternateDataSource, Vector<ProxyDataRecord> alternateRecordVector) {
		ProxySniffer.alternateRecordVector[alternateDataSource]=alternateRecordVector;

		// page break actions, think time variables and content tests are reset to their defaults
		for (int i=0; i < ProxySniffer.alternateRecordVector[alternateDataSource].size(); i++) {
			ProxyDataRecord dataRecord=ProxySniffer.alternateRecordVector[alternateDataSource].elementAt(i);
			if (dataRecord.getDataType() == ProxyDataRecord.DATA_TYPE_PAGE_BREAK) {
				HttpPageBreak httpPageBreak=dataRecord.getHttpPageBreak();
				httpPageBreak.setPageBreakActionHandler(new PageBreakActionHandler());
				httpPageBreak.setDelaySecondsVarName(null);
			}
			if (dataRecord.getDataType() == ProxyDataRecord.DATA_TYPE_HTTP_DATA && dataRecord.hasHttpResponse()) {
				dataRecord.setHttpContentTest(new HttpContentTest(dataRecord.getHttpResponse()));
			}
		}

	}

	/**
	 * Returns the live vector of the slot, not a copy.
	 */
	static Vector<ProxyDataRecord> getAlternateRecordVector(int alternateDataSource) {
		return ProxySniffer.alternateRecordVector[alternateDataSource];
	}

	/**
	 * Empties a slot by giving it a new vector; a reference obtained before keeps the old records.
	 */
	static void clearAlternateRecordVector(int alternateDataSource) {
		ProxySniffer.alternateRecordVector[alternateDataSource]=new Vector<ProxyDataRecord>();
	}

	/**
	 * Deep-copies the main recording into an alternate slot: each record is written to a byte
	 * buffer and read back into a new ProxyDataRecord, so the copy shares no objects with the
	 * original.
	 */
	static void copyOrigRecordVectorToAlternate(int alternateDataSource) throws IOException {
		ByteArrayOutputStream baos=null;
		DataOutputStream dos=null;
		ByteArrayInputStream bais=null;
		DataInputStream dis=null;
		// The target is emptied first, so a failure part-way leaves a partial copy in it.
		clearAlternateRecordVector(alternateDataSource);
		try {
			for (int i=0; i < recordVector.size(); i++) {
				// A new buffer and stream pair per record keeps each record's bytes separate for
				// the read-back.
				baos=new ByteArrayOutputStream(1024);
				dos=new DataOutputStream(baos);

				ProxyDataRecord dataRecord=recordVector.elementAt(i);
				dataRecord.writeObject(dos);
				dos.flush();
				baos.flush();
				dos.close();
				baos.close();

				dataRecord=new ProxyDataRecord();
				bais=new ByteArrayInputStream(baos.toByteArray());
				dis=new DataInputStream(bais);
				// The record is rebuilt only from what writeObject stored, so any state it does
				// not write is not copied.
				dataRecord.readObject(dis);
				dis.close();
				bais.close();

				alternateRecordVector[alternateDataSource].addElement(dataRecord);
			}
		} catch (IOException exc) {
			// On failure every stream opened so far is closed, ignoring close errors, and the
			// original exception is rethrown.
			if (baos != null) try {
				baos.close();
			} catch (Exception exc1) {}
			if (dos != null) try {
				dos.close();
			} catch (Exception exc1) {}
			if (bais != null) try {
				bais.close();
			} catch (Exception exc1) {}
			if (dis != null) try {
				dis.close();
			} catch (Exception exc1) {}
			throw exc;
		}
	}

	/**
	 * Replaces the main recording with deep copies of an alternate slot's records.
	 */
	static void copyAlternateRecordVectorToOrig(int alternateDataSource) throws IOException {
		ByteArrayOutputStream baos=null;
		DataOutputStream dos=null;
		ByteArrayInputStream bais=null;
		DataInputStream dis=null;
		// clearRecord runs first, so the restore gets a new sequence id and fresh handlers, and
		// plug-ins are told the recording was cleared.
		clearRecord();
		try {
			for (int i=0; i < alternateRecordVector[alternateDataSource].size(); i++) {
				baos=new ByteArrayOutputStream(1024);
				dos=new DataOutputStream(baos);

				ProxyDataRecord dataRecord=alternateRecordVector[alternateDataSource].elementAt(i);
				dataRecord.writeObject(dos);
				dos.flush();
				baos.flush();
				dos.close();
				baos.close();

				dataRecord=new ProxyDataRecord();
				bais=new ByteArrayInputStream(baos.toByteArray());
				dis=new DataInputStream(bais);
				dataRecord.readObject(dis);
				dis.close();
				bais.close();

				// Records are appended directly, without the start-page rule of
				// appendProxyDataRecord.
				recordVector.addElement(dataRecord);
			}
		} catch (IOException exc) {
			if (baos != null) try {
				baos.close();
			} catch (Exception exc1) {}
			if (dos != null) try {
				dos.close();
			} catch (Exception exc1) {}
			if (bais != null) try {
				bais.close();
			} catch (Exception exc1) {}
			if (dis != null) try {
				dis.close();
			} catch (Exception exc1) {}
			throw exc;
		}
	}


	/**
	 * Deep-copies one alternate slot into the other with the same serialize-and-read-back method;
	 * the target slot is emptied first.
	 */
	static void copyAlternateRecordVectorToAlternate(int alternateDataSourceSource, int alternateDataSourceTarget) throws IOException {
		ByteArrayOutputStream baos=null;
		DataOutputStream dos=null;
		ByteArrayInputStream bais=null;
		DataInputStream dis=null;
		clearAlternateRecordVector(alternateDataSourceTarget);
		try {
			for (int i=0; i < alternateRecordVector[alternateDataSourceSource].size(); i++) {
				baos=new ByteArrayOutputStream(1024);
				dos=new DataOutputStream(baos);

				ProxyDataRecord dataRecord=alternateRecordVector[alternateDataSourceSource].elementAt(i);
				dataRecord.writeObject(dos);
				dos.flush();
				baos.flush();
				dos.close();
				baos.close();

				dataRecord=new ProxyDataRecord();
				bais=new ByteArrayInputStream(baos.toByteArray());
				dis=new DataInputStream(bais);
				dataRecord.readObject(dis);
				dis.close();
				bais.close();

				alternateRecordVector[alternateDataSourceTarget].addElement(dataRecord);
			}
		} catch (IOException exc) {
			if (baos != null) try {
				baos.close();
			} catch (Exception exc1) {}
			if (dos != null) try {
				dos.close();
			} catch (Exception exc1) {}
			if (bais != null) try {
				bais.close();
			} catch (Exception exc1) {}
			if (dis != null) try {
				dis.close();
			} catch (Exception exc1) {}
			throw exc;
		}
	}


	/**
	 * Removes whole pages by 1-based page number, where each page break starts the next number.
	 * Records before the first page break count as page 0 and are always kept. Example: PB1 A PB2
	 * B C PB3 with pages [2] leaves PB1 A PB3.
	 */
	static void deletePages(Vector<Integer> deletePages) {
		int currentPageAbsolute=0;
		boolean isPageDeleteMode=false;
		Vector<ProxyDataRecord> filteredRecordVector=new Vector<ProxyDataRecord>();
		for (int i=0; i < recordVector.size(); i++) {
			ProxyDataRecord record=recordVector.elementAt(i);
			// Each page break decides whether it and the records that follow it are dropped, until
			// the next page break decides again.
			if (record.isDataTypePageBreak()) {
				currentPageAbsolute++;
				isPageDeleteMode=false;
				for (int j=0; j < deletePages.size(); j++) {
					if (deletePages.elementAt(j).intValue() == currentPageAbsolute) {
						isPageDeleteMode=true;
					}
				}
			}
			if (isPageDeleteMode == false) {
				filteredRecordVector.addElement(record);
			}
		}
		// The filtered vector replaces the field without a lock; the old vector object is left
		// unchanged.
		recordVector=filteredRecordVector;
	}

	/**
	 * Returns the page break with the given 1-based page number followed by its records up to the
	 * next page break, or an empty vector when there is no such page. The records are shared, not
	 * copied.
	 */
	static Vector<ProxyDataRecord> getPage(int page) {
		Vector<ProxyDataRecord> pageRecordVector=new Vector<ProxyDataRecord>();
		int currentPageAbsolute=0;
		for (int i=0; i < recordVector.size(); i++) {
			if (recordVector.elementAt(i).isDataTypePageBreak()) {
				currentPageAbsolute++;
				if (currentPageAbsolute == page) {
					pageRecordVector.addElement(recordVector.elementAt(i));
					for (int j=i + 1; j < recordVector.size(); j++) {
						if (recordVector.elementAt(j).isDataTypePageBreak()) {
							// Stops at the next page break; the last page runs to the end of the
							// vector.
							return pageRecordVector;
						}
						pageRecordVector.addElement(recordVector.elementAt(j));
					}
					break;
				}
			}
		}
		return pageRecordVector;
	}

	/**
	 * Inserts the given records before the target page's page break or after the last record of
	 * that page. setNewId is called on each record as it is inserted; if the target page does not
	 * exist nothing is added.
	 */
	static void addPages(Vector<ProxyDataRecord> pages, int targetPage, boolean addBeforeTargetPage) {
		int currentPageAbsolute=0;
		for (int i=0; i < recordVector.size(); i++) {
			if (recordVector.elementAt(i).isDataTypePageBreak()) {
				currentPageAbsolute++;
				if (currentPageAbsolute == targetPage) {
					if (addBeforeTargetPage == true) {
						// Inserting backwards at one fixed index keeps the original order: for [X,
						// Y], Y goes in at i, then X at i, giving X Y.
						for (int j=pages.size() - 1; j >= 0; j--) {
							pages.elementAt(j).setNewId();
							recordVector.insertElementAt(pages.elementAt(j), i);
						}
					} else {
						// addAt ends on the last record of the target page, or on its page break
						// when the page has no other records.
						int addAt=i;
						for (int j=i + 1; j < recordVector.size(); j++) {
							ProxyDataRecord record=recordVector.elementAt(j);
							if (record.isDataTypePageBreak()) {
								break;
							}
							addAt=j;
						}
						// When the target page is the last page, the records are appended at the
						// end instead.
						if (addAt == recordVector.size() - 1) {

							for (int j=0; j < pages.size(); j++) {
								pages.elementAt(j).setNewId();
								recordVector.addElement(pages.elementAt(j));
							}
						} else {
							for (int j=pages.size() - 1; j >= 0; j--) {
								pages.elementAt(j).setNewId();
								recordVector.insertElementAt(pages.elementAt(j), addAt + 1);
							}
						}
					}
					break;
				}
			}
		}
	}

	/**
	 * Moves pages to just before or after a target page, identifying pages by 1-based number. The
	 * moved records are collected before the deletion and the target is located again by id
	 * afterwards, since deleting renumbers the pages.
	 */
	static void movePages(Vector<Integer> movePages, int targetPage, boolean addBeforeTargetPage) {

		int currentPageAbsolute;
		Vector<Integer> movePageNumbers=new Vector<Integer>();
		// The target is dropped from the list of pages to move, so a page is never moved onto
		// itself.
		for (int i=0; i < movePages.size(); i++) {
			int page=movePages.elementAt(i).intValue();
			if (page != targetPage) {
				movePageNumbers.add(new Integer(page));
			}
		}
		if (movePageNumbers.size() == 0) {
			return;
		}


		// Example: with pages 1..4, moving [1] after 3 collects page 1, deletes it so old page 3
		// becomes page 2, then re-finds it by id and inserts after it.
		Vector<ProxyDataRecord> movePageRecordVector=new Vector<ProxyDataRecord>();
		for (int i=0; i < movePageNumbers.size(); i++) {
			Vector<ProxyDataRecord> moveRecordVector=getPage(movePageNumbers.elementAt(i).intValue());
			for (int j=0; j < moveRecordVector.size(); j++) {
				movePageRecordVector.addElement(moveRecordVector.elementAt(j));
			}
		}


		// A missing target page aborts before anything is deleted.
		Vector<ProxyDataRecord> targetPageRecordVector=getPage(targetPage);
		if (targetPageRecordVector.size() == 0) {
			return;
		}
		if (targetPageRecordVector.elementAt(0).isDataTypePageBreak() == false) {
			return;
		}
		// The target's id stays valid across the deletion while its page number does not.
		long targetId=targetPageRecordVector.elementAt(0).getId();


		deletePages(movePageNumbers);


		// the page numbers have changed, locate the target page again by its id
		currentPageAbsolute=0;
		for (int i=0; i < recordVector.size(); i++) {
			if (recordVector.elementAt(i).isDataTypePageBreak()) {
				currentPageAbsolute++;
				if (recordVector.elementAt(i).getId() == targetId) {
					addPages(movePageRecordVector, currentPageAbsolute, addBeforeTargetPage);
					break;
				}
			}
		}
	}


	/**
	 * Returns the live session filter used by the short dump, HAR export and parallel
	 * autoconfiguration.
	 */
	public static ProxyDataDumpSessionFilter getSessionFilter() {
		return sessionFilter;
	}

	public static void setSessionFilter(ProxyDataDumpSessionFilter sessionFilter) {
		ProxySniffer.sessionFilter=sessionFilter;
	}


	/**
	 * Transactions pointing at records that no longer exist are cleaned up each time the handler
	 * is fetched.
	 */
	public static ProxySnifferTransactionHandler getTransactionHandler() {
		transactionHandler.cleanupInvalidTransactions(recordVector);
		return transactionHandler;
	}

	public static void setTransactionHandler(ProxySnifferTransactionHandler transactionHandler) {
		ProxySniffer.transactionHandler=transactionHandler;
	}

	/**
	 * Validates a transaction over the records from the start id to the end id and adds it,
	 * returning the handler's transaction id or -1 with a logged reason. The start must be an HTTP
	 * record; the end may lie before it only as the page break that opens the start's page.
	 */
	public static long addTransaction(String transactionName, long startDataRecordId, long endDataRecordId) {
		if (transactionName == null) {
			Stdout.log(Level.ERROR, "Add transaction failed. Reason: Transaction name is null.");
			return -1;
		}
		if (transactionName.trim().length() == 0) {
			Stdout.log(Level.ERROR, "Add transaction failed. Reason: Transaction name missing.");
			return -1;
		}

		// One pass finds both positions and stops as soon as both are known.
		int startPos=-1;
		int endPos=-1;
		for (int i=0; i < recordVector.size(); i++) {
			if (recordVector.elementAt(i).getId() == startDataRecordId) {
				startPos=i;
			}
			if (recordVector.elementAt(i).getId() == endDataRecordId) {
				endPos=i;
			}
			if (startPos != -1 && endPos != -1) {
				break;
			}
		}
		if (startPos == -1 || endPos == -1) {
			Stdout.log(Level.ERROR, "Add transaction failed. Reason: Invalid start or invalid end of transaction.");
			return -1;
		}
		// Checks the start record's type here; the end record's type is checked only when it lies
		// before the start.
		if (recordVector.elementAt(startPos).getDataType() != ProxyDataRecord.DATA_TYPE_HTTP_DATA) {
			Stdout.log(Level.ERROR, "Add transaction failed. Reason: Start of transaction is not an URL.");
			return -1;
		}

		// Walking backwards from the start, the first page break met must be the end record; any
		// other page break means the end lies on an earlier page.
		if (startPos > endPos) {
			if (recordVector.elementAt(endPos).getDataType() != ProxyDataRecord.DATA_TYPE_PAGE_BREAK) {
				Stdout.log(Level.ERROR, "Add transaction failed. Reason: End transaction before start transaction.");
				return -1;
			}
			boolean found=false;
			for (int i=startPos; i >= 0; i--) {
				switch (recordVector.elementAt(i).getDataType()) {
				case ProxyDataRecord.DATA_TYPE_PAGE_BREAK:
					if (recordVector.elementAt(i).getId() != endDataRecordId) {
						Stdout.log(Level.ERROR, "Add transaction failed. Reason: End transaction before start transaction.");
						return -1;
					}
					found=true;
					break;
				case ProxyDataRecord.DATA_TYPE_HTTP_DATA:
					if (recordVector.elementAt(i).getId() == endDataRecordId) {
						Stdout.log(Level.ERROR, "Add transaction failed. Reason: End transaction before start transaction.");
						return -1;
					}
					break;
				}
				if (found == true) {
					break;
				}
			}
		}

		// Both ends must sit in the same nesting of inner loops. The loop keys are joined with "|"
		// and compared as text: a start inside loop A and an end outside gives "A|" against "" and
		// is rejected.
		ProxyInnerLoopsMap proxyInnerLoopsMap=new ProxyInnerLoopsMap(recordVector);
		Vector<PageBreakActionInnerLoop> vectStartInnerLoops=proxyInnerLoopsMap.getInnerLoopsByIndex(startPos);
		Vector<PageBreakActionInnerLoop> vectEndInnerLoops=proxyInnerLoopsMap.getInnerLoopsByIndex(endPos);
		StringBuilder startInnerLoopNames=new StringBuilder();
		for (PageBreakActionInnerLoop pageBreakActionInnerLoop : vectStartInnerLoops) {
			startInnerLoopNames.append(pageBreakActionInnerLoop.getUniqueKey() + "|");
		}
		StringBuilder endInnerLoopNames=new StringBuilder();
		for (PageBreakActionInnerLoop pageBreakActionInnerLoop : vectEndInnerLoops) {
			endInnerLoopNames.append(pageBreakActionInnerLoop.getUniqueKey() + "|");
		}
		if (startInnerLoopNames.toString().compareTo(endInnerLoopNames.toString()) != 0) {
			Stdout.log(Level.ERROR, "Add transaction failed. Reason: Inner loop overlapping between start and end transaction.");
			return -1;
		}

		return transactionHandler.addTransaction(transactionName, startDataRecordId, endDataRecordId);
	}

	public static void removeTransaction(long transactionId) {
		transactionHandler.removeTransaction(transactionId);
	}

	/**
	 * Adds or replaces a request header on one record, or on every HTTP record with a request when
	 * the id is -1, and returns the ids changed. When the filter string is given, only requests
	 * with it in some header value are changed.
	 */
	static long[] addRequestHeaderField(long dataRecordId, String headerName, String headerValue, String onlyRequestContainingThisStringInHeaderValue) {
		// In single mode an unknown id, a non-HTTP record, a record without a request or a failed
		// filter all yield an empty array.
		if (dataRecordId != -1) {
			ProxyDataRecord dataRecord=getDataRecord(dataRecordId);
			if (dataRecord == null) {
				return new long[0];
			}

			if (dataRecord.isDataTypeHttpData() == false) {
				return new long[0];
			}
			if (dataRecord.hasHttpRequest() == false) {
				return new long[0];
			}
			// A null filter means no restriction.
			if (onlyRequestContainingThisStringInHeaderValue == null) {
				dataRecord.getHttpRequest().addOrReplaceHeaderField(headerName, headerValue);
				return new long[]{dataRecordId};
			} else {
				boolean foundHeaderFieldValue=dataRecord.getHttpRequest().hasSearchPatternInAnyHeaderFieldValue(onlyRequestContainingThisStringInHeaderValue);
				if (foundHeaderFieldValue) {
					dataRecord.getHttpRequest().addOrReplaceHeaderField(headerName, headerValue);
					return new long[]{dataRecordId};
				} else {
					return new long[0];
				}
			}
		} else {
			// Bulk mode runs under the vector lock and collects the changed ids in scan order.
			Vector<Long> vectorChangedRequestId=new Vector<Long>();
			synchronized (recordVector) {
				for (int i=0; i < recordVector.size(); i++) {
					ProxyDataRecord dataRecord=recordVector.elementAt(i);
					if (dataRecord.getDataType() == ProxyDataRecord.DATA_TYPE_HTTP_DATA && dataRecord.hasHttpRequest()) {
						boolean requestOk=true;
						if (onlyRequestContainingThisStringInHeaderValue != null) {
							requestOk=dataRecord.getHttpRequest().hasSearchPatternInAnyHeaderFieldValue(onlyRequestContainingThisStringInHeaderValue);
						}
						if (requestOk) {
							dataRecord.getHttpRequest().addOrReplaceHeaderField(headerName, headerValue);
							vectorChangedRequestId.addElement(new Long(dataRecord.getId()));
						}
					}
				}
			}
			// The boxed ids are unboxed into a primitive array for the caller.
			long[] aDataRecordIdChanged=new long[vectorChangedRequestId.size()];
			for (int i=0; i < vectorChangedRequestId.size(); i++) {
				aDataRecordIdChanged[i]=vectorChangedRequestId.elementAt(i).longValue();
			}
			return aDataRecordIdChanged;
		}
	}

	/**
	 * Response-side twin of addRequestHeaderField with the same id, filter and return rules.
	 */
	static long[] addResponseHeaderField(long dataRecordId, String headerName, String headerValue, String onlyResponseContainingThisStringInHeaderValue) {
		if (dataRecordId != -1) {
			ProxyDataRecord dataRecord=getDataRecord(dataRecordId);
			if (dataRecord == null) {
				return new long[0];
			}

			if (dataRecord.isDataTypeHttpData() == false) {
				return new long[0];
			}
			if (dataRecord.hasHttpResponse() == false) {
				return new long[0];
			}
			if (onlyResponseContainingThisStringInHeaderValue == null) {
				dataRecord.getHttpResponse().addOrReplaceHeaderField(headerName, headerValue);
				return new long[]{dataRecordId};
			} else {
				boolean foundHeaderFieldValue=dataRecord.getHttpResponse().hasSearchPatternInAnyHeaderFieldValue(onlyResponseContainingThisStringInHeaderValue);
				if (foundHeaderFieldValue) {
					dataRecord.getHttpResponse().addOrReplaceHeaderField(headerName, headerValue);
					return new long[]{dataRecordId};
				} else {
					return new long[0];
				}
			}
		} else {
			Vector<Long> vectorChangedRequestId=new Vector<Long>();
			synchronized (recordVector) {
				for (int i=0; i < recordVector.size(); i++) {
					ProxyDataRecord dataRecord=recordVector.elementAt(i);
					if (dataRecord.getDataType() == ProxyDataRecord.DATA_TYPE_HTTP_DATA && dataRecord.hasHttpResponse()) {
						boolean responseOk=true;
						if (onlyResponseContainingThisStringInHeaderValue != null) {
							responseOk=dataRecord.getHttpResponse().hasSearchPatternInAnyHeaderFieldValue(onlyResponseContainingThisStringInHeaderValue);
						}
						if (responseOk) {
							dataRecord.getHttpResponse().addOrReplaceHeaderField(headerName, headerValue);
							vectorChangedRequestId.addElement(new Long(dataRecord.getId()));
						}
					}
				}
			}
			long[] aDataRecordIdChanged=new long[vectorChangedRequestId.size()];
			for (int i=0; i < vectorChangedRequestId.size(); i++) {
				aDataRecordIdChanged[i]=vectorChangedRequestId.elementAt(i).longValue();
			}
			return aDataRecordIdChanged;
		}
	}

	/**
	 * Replaces the value of an existing request header on one record or, with id -1, on all HTTP
	 * records with a request, returning only ids where replaceHeaderField reports a change.
	 */
	static long[] modifyRequestHeaderFieldValue(long dataRecordId, String headerName, String headerValue, String onlyRequestContainingThisStringInHeaderValue) {
		if (dataRecordId != -1) {
			ProxyDataRecord dataRecord=getDataRecord(dataRecordId);
			if (dataRecord == null) {
				return new long[0];
			}

			if (dataRecord.isDataTypeHttpData() == false) {
				return new long[0];
			}
			if (dataRecord.hasHttpRequest() == false) {
				return new long[0];
			}
			// A null filter string matches every request.
			boolean requestMatches=true;
			if (onlyRequestContainingThisStringInHeaderValue != null) {
				requestMatches=dataRecord.getHttpRequest().hasSearchPatternInAnyHeaderFieldValue(onlyRequestContainingThisStringInHeaderValue);
			}
			boolean fieldModified=false;
			if (requestMatches) {
				// A record that passes the filter but where replaceHeaderField reports no change
				// is not counted.
				fieldModified=dataRecord.getHttpRequest().replaceHeaderField(headerName, headerValue);
			}
			if (fieldModified) {
				return new long[]{dataRecordId};
			} else {
				return new long[0];
			}
		} else {
			Vector<Long> vectorChangedRequestId=new Vector<Long>();
			synchronized (recordVector) {
				for (int i=0; i < recordVector.size(); i++) {
					ProxyDataRecord dataRecord=recordVector.elementAt(i);
					if (dataRecord.getDataType() == ProxyDataRecord.DATA_TYPE_HTTP_DATA && dataRecord.hasHttpRequest()) {
						boolean requestMatches=true;
						if (onlyRequestContainingThisStringInHeaderValue != null) {
							requestMatches=dataRecord.getHttpRequest().hasSearchPatternInAnyHeaderFieldValue(onlyRequestContainingThisStringInHeaderValue);
						}
						boolean fieldModified=false;
						if (requestMatches) {
							fieldModified=dataRecord.getHttpRequest().replaceHeaderField(headerName, headerValue);
						}
						if (fieldModified) {
							vectorChangedRequestId.addElement(new Long(dataRecord.getId()));
						}
					}
				}
			}
			long[] aDataRecordIdChanged=new long[vectorChangedRequestId.size()];
			for (int i=0; i < vectorChangedRequestId.size(); i++) {
				aDataRecordIdChanged[i]=vectorChangedRequestId.elementAt(i).longValue();
			}
			return aDataRecordIdChanged;
		}
	}

	/**
	 * Response-side twin of modifyRequestHeaderFieldValue; only records where the replacement
	 * reports a change are returned.
	 */
	static long[] modifyResponseHeaderFieldValue(long dataRecordId, String headerName, String headerValue, String onlyResponseContainingThisStringInHeaderValue) {
		if (dataRecordId != -1) {
			ProxyDataRecord dataRecord=getDataRecord(dataRecordId);
			if (dataRecord == null) {
				return new long[0];
			}

			if (dataRecord.isDataTypeHttpData() == false) {
				return new long[0];
			}
			if (dataRecord.hasHttpResponse() == false) {
				return new long[0];
			}
			boolean requestMatches=true;
			if (onlyResponseContainingThisStringInHeaderValue != null) {
				requestMatches=dataRecord.getHttpResponse().hasSearchPatternInAnyHeaderFieldValue(onlyResponseContainingThisStringInHeaderValue);
			}
			boolean fieldModified=false;
			if (requestMatches) {
				fieldModified=dataRecord.getHttpResponse().replaceHeaderField(headerName, headerValue);
			}
			if (fieldModified) {
				return new long[]{dataRecordId};
			} else {
				return new long[0];
			}
		} else {
			Vector<Long> vectorChangedRequestId=new Vector<Long>();
			synchronized (recordVector) {
				for (int i=0; i < recordVector.size(); i++) {
					ProxyDataRecord dataRecord=recordVector.elementAt(i);
					if (dataRecord.getDataType() == ProxyDataRecord.DATA_TYPE_HTTP_DATA && dataRecord.hasHttpResponse()) {
						boolean requestMatches=true;
						if (onlyResponseContainingThisStringInHeaderValue != null) {
							requestMatches=dataRecord.getHttpResponse().hasSearchPatternInAnyHeaderFieldValue(onlyResponseContainingThisStringInHeaderValue);
						}
						boolean fieldModified=false;
						if (requestMatches) {
							fieldModified=dataRecord.getHttpResponse().replaceHeaderField(headerName, headerValue);
						}
						if (fieldModified) {
							vectorChangedRequestId.addElement(new Long(dataRecord.getId()));
						}
					}
				}
			}
			long[] aDataRecordIdChanged=new long[vectorChangedRequestId.size()];
			for (int i=0; i < vectorChangedRequestId.size(); i++) {
				aDataRecordIdChanged[i]=vectorChangedRequestId.elementAt(i).longValue();
			}
			return aDataRecordIdChanged;
		}
	}

	/**
	 * Removes a request header on one record or, with id -1, on all HTTP records with a request;
	 * the result lists only records where stripHeaderField reports a removal.
	 */
	static long[] deleteRequestHeaderField(long dataRecordId, String headerName, String onlyRequestContainingThisStringInHeaderValue) {
		if (dataRecordId != -1) {
			ProxyDataRecord dataRecord=getDataRecord(dataRecordId);
			if (dataRecord == null) {
				return new long[0];
			}

			if (dataRecord.isDataTypeHttpData() == false) {
				return new long[0];
			}
			if (dataRecord.hasHttpRequest() == false) {
				return new long[0];
			}
			boolean requestMatches=true;
			if (onlyRequestContainingThisStringInHeaderValue != null) {
				requestMatches=dataRecord.getHttpRequest().hasSearchPatternInAnyHeaderFieldValue(onlyRequestContainingThisStringInHeaderValue);
			}
			boolean fieldModified=false;
			if (requestMatches) {
				// The filter is tested before the header is stripped, so the filter can match the
				// value of the very header being removed.
				fieldModified=dataRecord.getHttpRequest().stripHeaderField(headerName);
			}
			if (fieldModified) {
				return new long[]{dataRecordId};
			} else {
				return new long[0];
			}
		} else {
			Vector<Long> vectorChangedRequestId=new Vector<Long>();
			synchronized (recordVector) {
				for (int i=0; i < recordVector.size(); i++) {
					ProxyDataRecord dataRecord=recordVector.elementAt(i);
					if (dataRecord.getDataType() == ProxyDataRecord.DATA_TYPE_HTTP_DATA && dataRecord.hasHttpRequest()) {
						boolean requestMatches=true;
						if (onlyRequestContainingThisStringInHeaderValue != null) {
							requestMatches=dataRecord.getHttpRequest().hasSearchPatternInAnyHeaderFieldValue(onlyRequestContainingThisStringInHeaderValue);
						}
						boolean fieldModified=false;
						if (requestMatches) {
							fieldModified=dataRecord.getHttpRequest().stripHeaderField(headerName);
						}
						if (fieldModified) {
							vectorChangedRequestId.addElement(new Long(dataRecord.getId()));
						}
					}
				}
			}
			long[] aDataRecordIdChanged=new long[vectorChangedRequestId.size()];
			for (int i=0; i < vectorChangedRequestId.size(); i++) {
				aDataRecordIdChanged[i]=vectorChangedRequestId.elementAt(i).longValue();
			}
			return aDataRecordIdChanged;
		}
	}

	/**
	 * Response-side twin of deleteRequestHeaderField.
	 */
	static long[] deleteResponseHeaderField(long dataRecordId, String headerName, String onlyResponseContainingThisStringInHeaderValue) {
		if (dataRecordId != -1) {
			ProxyDataRecord dataRecord=getDataRecord(dataRecordId);
			if (dataRecord == null) {
				return new long[0];
			}

			if (dataRecord.isDataTypeHttpData() == false) {
				return new long[0];
			}
			if (dataRecord.hasHttpResponse() == false) {
				return new long[0];
			}
			boolean requestMatches=true;
			if (onlyResponseContainingThisStringInHeaderValue != null) {
				requestMatches=dataRecord.getHttpResponse().hasSearchPatternInAnyHeaderFieldValue(onlyResponseContainingThisStringInHeaderValue);
			}
			boolean fieldModified=false;
			if (requestMatches) {
				fieldModified=dataRecord.getHttpResponse().stripHeaderField(headerName);
			}
			if (fieldModified) {
				return new long[]{dataRecordId};
			} else {
				return new long[0];
			}
		} else {
			Vector<Long> vectorChangedRequestId=new Vector<Long>();
			synchronized (recordVector) {
				for (int i=0; i < recordVector.size(); i++) {
					ProxyDataRecord dataRecord=recordVector.elementAt(i);
					if (dataRecord.getDataType() == ProxyDataRecord.DATA_TYPE_HTTP_DATA && dataRecord.hasHttpResponse()) {
						boolean requestMatches=true;
						if (onlyResponseContainingThisStringInHeaderValue != null) {
							requestMatches=dataRecord.getHttpResponse().hasSearchPatternInAnyHeaderFieldValue(onlyResponseContainingThisStringInHeaderValue);
						}
						boolean fieldModified=false;
						if (requestMatches) {
							fieldModified=dataRecord.getHttpResponse().stripHeaderField(headerName);
						}
						if (fieldModified) {
							vectorChangedRequestId.addElement(new Long(dataRecord.getId()));
						}
					}
				}
			}
			long[] aDataRecordIdChanged=new long[vectorChangedRequestId.size()];
			for (int i=0; i < vectorChangedRequestId.size(); i++) {
				aDataRecordIdChanged[i]=vectorChangedRequestId.elementAt(i).longValue();
			}
			return aDataRecordIdChanged;
		}
	}

	/**
	 * Replaces the body of a recorded request and returns whether it did. A null replacement, an
	 * unknown id, a non-HTTP record, a missing request or a request without content all return
	 * false.
	 */
	static boolean replaceRequestContent(long dataRecordId, byte[] replacementContent) {
		if (replacementContent == null) {
			return false;
		}
		ProxyDataRecord dataRecord=getDataRecord(dataRecordId);
		if (dataRecord == null) {
			return false;
		}

		if (dataRecord.isDataTypeHttpData() == false) {
			return false;
		}
		if (dataRecord.hasHttpRequest() == false) {
			return false;
		}

		// Only a request that already has content is changed.
		if (dataRecord.getHttpRequest().getContent() == null) {
			return false;
		}


		// The content and its length header are changed under one lock so no reader sees one
		// without the other.
		synchronized (recordVector) {
			dataRecord.getHttpRequest().setContent(replacementContent);
			// Content-Length is set to the new byte count: a 512-byte body gives "512".
			dataRecord.getHttpRequest().addOrReplaceHeaderField("Content-Length", "" + replacementContent.length);
		}
		return true;
	}

	/**
	 * Replaces the body of a recorded response with the same preconditions as
	 * replaceRequestContent.
	 */
	static boolean replaceResponseContent(long dataRecordId, byte[] replacementContent) {
		if (replacementContent == null) {
			return false;
		}
		ProxyDataRecord dataRecord=getDataRecord(dataRecordId);
		if (dataRecord == null) {
			return false;
		}

		if (dataRecord.isDataTypeHttpData() == false) {
			return false;
		}
		if (dataRecord.hasHttpResponse() == false) {
			return false;
		}

		if (dataRecord.getHttpResponse().getContent() == null) {
			return false;
		}


		synchronized (recordVector) {
			// Unlike the request side, no Content-Length header is set here; all handling is left
			// to replaceContent.
			dataRecord.getHttpResponse().replaceContent(replacementContent);
		}
		return true;
	}

	/**
	 * Marks a record as executable or not; an unknown id is ignored.
	 */
	static void setDataRecordSpecialOptions(long dataRecordId, boolean setNonexecutable) {
		ProxyDataRecord dataRecord=getDataRecord(dataRecordId);
		if (dataRecord != null) {
			dataRecord.setAsNonexecutable(setNonexecutable);
			// A record made non-executable also loses its parallel-execution flag; clearing the
			// mark does not restore it.
			if (setNonexecutable) {
				HttpRequest httpRequest=dataRecord.getHttpRequest();
				if (httpRequest != null) {
					httpRequest.setExecuteAsParallelThread(false);
				}
			}
		}

	}


	/**
	 * Returns the HTTP records that sessionEditModifyHttpRequests would change, without changing
	 * anything. Matching uses exact protocol comparison ignoring case, wildcard matching for host
	 * and URI, and -1 for an unset port.
	 */
	static Vector<ProxyDataRecord> sessionEditModifyHttpRequestsPreview(long dataRecordId, String setProtocolTo, String setHostTo, int setPortTo, String setUriTo, String replaceUrlPathFragmentOld, String replaceUrlPathFragmentNew, String whereProtocolEquals, String whereHostMatches, int wherePort, String whereUriMatches) {


		// The fragment pair is normalized: an empty old fragment disables the replacement, a
		// non-empty one needs a non-null new fragment, and a null old fragment nulls the new one.
		if (replaceUrlPathFragmentOld != null) {
			if (replaceUrlPathFragmentOld.length() == 0) {
				replaceUrlPathFragmentOld=null;
				replaceUrlPathFragmentNew=null;
			} else {
				if (replaceUrlPathFragmentNew == null) {
					throw new IllegalArgumentException("urlPathReplaceNewFragment cannot be null if length of urlPathReplaceOldFragment > 0");
				}
			}
		} else {
			replaceUrlPathFragmentNew=null;
		}

		Vector<ProxyDataRecord> vectMatchDataRecord=new Vector<ProxyDataRecord>();
		// Single-record mode: the record must pass every given where-condition, and some change
		// must be requested for it to be returned.
		if (dataRecordId != -1) {
			ProxyDataRecord dataRecord=getDataRecord(dataRecordId);
			if (dataRecord == null) {
				return vectMatchDataRecord;
			}
			HttpRequest httpRequest=dataRecord.getHttpRequest();
			if (httpRequest == null) {
				return vectMatchDataRecord;
			}
			if (whereProtocolEquals != null && httpRequest.getProtocol().equalsIgnoreCase(whereProtocolEquals) == false) {
				return vectMatchDataRecord;
			}
			// Host and URI patterns go through Lib.matchTextWithWildcards; the pattern is the
			// first argument.
			if (whereHostMatches != null && Lib.matchTextWithWildcards(whereHostMatches, httpRequest.getHost()) == false) {
				return vectMatchDataRecord;
			}
			if (wherePort != -1 && wherePort != httpRequest.getPort()) {
				return vectMatchDataRecord;
			}
			if (whereUriMatches != null && Lib.matchTextWithWildcards(whereUriMatches, httpRequest.getUri()) == false) {
				return vectMatchDataRecord;
			}
			// Any set value counts as a change; the URL fragment counts only if it occurs in the
			// current URI.
			boolean fieldModified=false;
			if (setProtocolTo != null) {
				fieldModified=true;
			}
			if (setHostTo != null) {
				fieldModified=true;
				// A new host containing a space disqualifies the record; in single mode the result
				// is then empty.
				if (setHostTo.indexOf(" ") != -1) {
					return new Vector<ProxyDataRecord>();
				}
			}
			if (setPortTo != -1) {
				fieldModified=true;
			}
			if (setUriTo != null) {
				fieldModified=true;
			}
			// A fragment replacement whose result no longer starts with "/" disqualifies the
			// record.
			if (replaceUrlPathFragmentOld != null && httpRequest.getUri().indexOf(replaceUrlPathFragmentOld) != -1) {
				fieldModified=true;
				String modifiedUri=Lib.replaceTextPattern(httpRequest.getUri(), replaceUrlPathFragmentOld, replaceUrlPathFragmentNew, 0);
				if (modifiedUri.startsWith("/") == false) {
					return new Vector<ProxyDataRecord>();
				}
			}
			// With no applicable change requested the record is not returned.
			if (fieldModified) {
				vectMatchDataRecord.addElement(dataRecord);
			}
		} else {
			// Bulk mode needs at least one change to make.
			if (setProtocolTo == null && setHostTo == null && setPortTo == -1 && setUriTo == null && replaceUrlPathFragmentOld == null) {
				return vectMatchDataRecord;
			}
			// Bulk mode also needs at least one where-condition, so the whole recording is never
			// changed without a filter.
			if (whereProtocolEquals == null && whereHostMatches == null && wherePort == -1 && whereUriMatches == null) {
				return vectMatchDataRecord;
			}

			// The bulk scan takes no lock of its own; sessionEditModifyHttpRequests calls it while
			// holding the vector lock.
			for (int i=0; i < recordVector.size(); i++) {
				ProxyDataRecord dataRecord=recordVector.elementAt(i);
				if (dataRecord.getDataType() == ProxyDataRecord.DATA_TYPE_HTTP_DATA) {
					HttpRequest httpRequest=dataRecord.getHttpRequest();
					if (httpRequest != null) {
						if (whereProtocolEquals != null && httpRequest.getProtocol().equalsIgnoreCase(whereProtocolEquals) == false) {
							continue;
						}
						if (whereHostMatches != null && Lib.matchTextWithWildcards(whereHostMatches, httpRequest.getHost()) == false) {
							continue;
						}
						if (wherePort != -1 && wherePort != httpRequest.getPort()) {
							continue;
						}
						if (whereUriMatches != null && Lib.matchTextWithWildcards(whereUriMatches, httpRequest.getUri()) == false) {
							continue;
						}
						// The same change and rejection rules as single mode apply, with a
						// rejected record skipped instead of ending the search.
						boolean fieldModified=false;
						if (setProtocolTo != null) {
							fieldModified=true;
						}
						if (setHostTo != null) {
							fieldModified=true;
							if (setHostTo.indexOf(" ") != -1) {
								continue;
							}
						}
						if (setPortTo != -1) {
							fieldModified=true;
						}
						if (setUriTo != null) {
							fieldModified=true;
						}
						if (replaceUrlPathFragmentOld != null && httpRequest.getUri().indexOf(replaceUrlPathFragmentOld) != -1) {
							fieldModified=true;
							String modifiedUri=Lib.replaceTextPattern(httpRequest.getUri(), replaceUrlPathFragmentOld, replaceUrlPathFragmentNew, 0);
							if (modifiedUri.startsWith("/") == false) {
								continue;
							}
						}
						if (fieldModified) {
							vectMatchDataRecord.addElement(dataRecord);
						}
					}
				}
			}
		}

		return vectMatchDataRecord;
	}

	/**
	 * Applies the changes to the records selected by sessionEditModifyHttpRequestsPreview and
	 * returns how many records changed. The variable assigners tied to the changed parts of each
	 * record are deleted.
	 */
	static int sessionEditModifyHttpRequests(long dataRecordId, String setProtocolTo, String setHostTo, int setPortTo, String setUriTo, String replaceUrlPathFragmentOld, String replaceUrlPathFragmentNew, String whereProtocolEquals, String whereHostMatches, int wherePort, String whereUriMatches) {

		if (replaceUrlPathFragmentOld != null) {
			if (replaceUrlPathFragmentOld.length() == 0) {
				replaceUrlPathFragmentOld=null;
				replaceUrlPathFragmentNew=null;
			} else {
				if (replaceUrlPathFragmentNew == null) {
					throw new IllegalArgumentException("urlPathReplaceNewFragment cannot be null if length of urlPathReplaceOldFragment > 0");
				}
			}
		} else {
			replaceUrlPathFragmentNew=null;
		}


		// The preview and the changes run under one lock, so the records changed are exactly the
		// ones selected.
		synchronized (recordVector) {
			// The already normalized fragments are passed on, so the preview's own normalization
			// leaves them as they are.
			Vector<ProxyDataRecord> vectMatchRecords=sessionEditModifyHttpRequestsPreview(dataRecordId, setProtocolTo, setHostTo, setPortTo, setUriTo, replaceUrlPathFragmentOld, replaceUrlPathFragmentNew, whereProtocolEquals, whereHostMatches, wherePort, whereUriMatches);
			int replaced=0;
			for (int i=0; i < vectMatchRecords.size(); i++) {
				ProxyDataRecord dataRecord=vectMatchRecords.elementAt(i);
				if (dataRecord.getDataType() == ProxyDataRecord.DATA_TYPE_HTTP_DATA) {
					HttpRequest httpRequest=dataRecord.getHttpRequest();
					if (httpRequest != null) {
						boolean protocolHostPortModified=false;
						boolean uriModified=false;
						// Set values are trimmed before being applied, while the fragment
						// replacement uses the new fragment as given.
						if (setProtocolTo != null) {
							httpRequest.setProtocol(setProtocolTo.trim());
							protocolHostPortModified=true;
						}
						if (setHostTo != null) {
							httpRequest.setHost(setHostTo.trim());
							protocolHostPortModified=true;
						}
						if (setPortTo != -1) {
							httpRequest.setPort(setPortTo);
							protocolHostPortModified=true;
						}
						if (setUriTo != null) {
							httpRequest.setUri(setUriTo.trim());
							uriModified=true;
						}
						// The fragment replacement runs after any setUriTo, so it acts on the new
						// URI.
						if (replaceUrlPathFragmentOld != null && httpRequest.getUri().indexOf(replaceUrlPathFragmentOld) != -1) {
							String modifiedUri=Lib.replaceTextPattern(httpRequest.getUri(), replaceUrlPathFragmentOld, replaceUrlPathFragmentNew, 0);
							httpRequest.setUri(modifiedUri);
							uriModified=true;
						}

						// Changing protocol, host or port drops that record's assigners for those
						// parts; a URI change drops its URL-path assigners.
						if (protocolHostPortModified) {
							varHandler.deleteSessionEditModifyHttpRequestsProtocolHostPortVarAssigners(dataRecord.getId());
						}
						if (uriModified) {
							varHandler.deleteSessionEditModifyHttpRequestsUrlPathVarAssigners(dataRecord.getId());
						}
						// Each record counts once even if several parts changed.
						if (protocolHostPortModified || uriModified) {
							replaced++;
						}
					}
				}
			}
			return replaced;
		}
	}

	/**
	 * Sets the parallel-execution and auto-configuration-protection flags on HTTP records with a
	 * request. An id of 0 or more targets one record, -2 targets all, -1 targets those matching
	 * the status and MIME filter, and any other negative id changes nothing.
	 */
	static void setRequestExecuteAsParallelThread(boolean executeAsParallelThread, boolean protectFromAutoConfiguration, long dataRecordId, int httpStatus, String mimeType) {
		synchronized (recordVector) {
			// The single-record path calls getDataRecord, which locks the same vector again; the
			// lock is re-entrant.
			if (dataRecordId >= 0) {
				ProxyDataRecord dataRecord=getDataRecord(dataRecordId);
				if (dataRecord != null) {
					if ((dataRecord.getDataType() == ProxyDataRecord.DATA_TYPE_HTTP_DATA) && (dataRecord.hasHttpRequest())) {
						dataRecord.getHttpRequest().setExecuteAsParallelThread(executeAsParallelThread);
						dataRecord.getHttpRequest().setProtectFromAutoConfig(protectFromAutoConfiguration);
					}
				}
			} else {
				for (int i=0; i < recordVector.size(); i++) {
					ProxyDataRecord dataRecord=recordVector.elementAt(i);
					if ((dataRecord.getDataType() == ProxyDataRecord.DATA_TYPE_HTTP_DATA) && (dataRecord.hasHttpRequest())) {
						// -2 ignores the filter and applies to every HTTP record with a request.
						if (dataRecordId == -2) {
							dataRecord.getHttpRequest().setExecuteAsParallelThread(executeAsParallelThread);
							dataRecord.getHttpRequest().setProtectFromAutoConfig(protectFromAutoConfiguration);
						} else if (dataRecordId == -1) {
							// The filter needs a response; records without one are skipped. -9999
							// matches every status, and "[any]" or null work as in
							// setMaxAcceptableResponseTime.
							if (dataRecord.hasHttpResponse() == false) {
								continue;
							}
							boolean httpStatusMatch=false;
							if (httpStatus == -9999 || dataRecord.getHttpResponse().getStatus() == httpStatus) {
								httpStatusMatch=true;
							}
							boolean mimeTypeMatch=false;
							if (mimeType != null) {
								if (mimeType.equalsIgnoreCase("[any]")) {
									mimeTypeMatch=true;
								} else if ((dataRecord.getHttpResponse().getContentType() != null) && (dataRecord.getHttpResponse().getContentType().equalsIgnoreCase(mimeType))) {
									mimeTypeMatch=true;
								}
							} else {
								if (dataRecord.getHttpResponse().getContentType() == null) {
									mimeTypeMatch=true;
								}
							}
							if (httpStatusMatch && mimeTypeMatch) {
								dataRecord.getHttpRequest().setExecuteAsParallelThread(executeAsParallelThread);
								dataRecord.getHttpRequest().setProtectFromAutoConfig(protectFromAutoConfiguration);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Returns false as soon as any HTTP request is marked for parallel execution; a recording
	 * without HTTP requests counts as all serial.
	 */
	static boolean checkAllRequestsExecuteSerial() {
		synchronized (recordVector) {
			for (int i=0; i < recordVector.size(); i++) {
				ProxyDataRecord dataRecord=recordVector.elementAt(i);
				if ((dataRecord.getDataType() == ProxyDataRecord.DATA_TYPE_HTTP_DATA) && (dataRecord.hasHttpRequest())) {
					if (dataRecord.getHttpRequest().getExecuteAsParallelThread()) {
						return false;
					}
				}
			}
		}
		return true;
	}

	/**
	 * Marks every HTTP request serial and sets the auto-configuration protection flag on each; no
	 * lock is taken.
	 */
	public static void setAllRequestsExecuteSerial(boolean protectFromAutoConfiguration) {
		for (int i=0; i < recordVector.size(); i++) {
			ProxyDataRecord dataRecord=recordVector.elementAt(i);
			if ((dataRecord.getDataType() == ProxyDataRecord.DATA_TYPE_HTTP_DATA) && (dataRecord.hasHttpRequest())) {
				dataRecord.getHttpRequest().setExecuteAsParallelThread(false);
				dataRecord.getHttpRequest().setProtectFromAutoConfig(protectFromAutoConfiguration);
			}
		}
	}


	/**
	 * Hands the current vector, session filter and variable handlers to the autoconfiguration,
	 * which decides which requests run in parallel.
	 */
	public static void autoconfigureExecuteParallelThreads() {
		AutoconfigureExecuteParallelHTTPThreads autoconfigureExecuteParallelHTTPThreads=
				new AutoconfigureExecuteParallelHTTPThreads(recordVector, sessionFilter, varSourceHandler, varHandler);
		autoconfigureExecuteParallelHTTPThreads.configureParallelExecution();
	}


	/**
	 * Default 6, restored by clearRecord.
	 */
	public static int getMaxParallelThreadsPerUser() {
		return maxParallelThreadsPerUser;
	}

	public static void setMaxParallelThreadsPerUser(int maxParallelThreadsPerUser) {
		ProxySniffer.maxParallelThreadsPerUser=maxParallelThreadsPerUser;
	}


	/**
	 * Alternate-slot twin of getRecordVectorPages.
	 */
	static Vector<ProxyDataRecord> getAlternateRecordVectorPages(int alternateDataSourceSource) {
		Vector<ProxyDataRecord> vPages=new Vector<ProxyDataRecord>();
		for (int i=0; i < alternateRecordVector[alternateDataSourceSource].size(); i++) {
			ProxyDataRecord dataRecord=alternateRecordVector[alternateDataSourceSource].elementAt(i);
			if (dataRecord.getDataType() == ProxyDataRecord.DATA_TYPE_PAGE_BREAK) {
				vPages.addElement(dataRecord);
			}
		}
		return vPages;
	}

	/**
	 * Alternate-slot twin of deletePages, using the same 1-based page numbering with page 0 kept.
	 */
	static void deleteAlternatePages(int alternateDataSourceSource, Vector<Integer> deletePages) {
		int currentPageAbsolute=0;
		boolean isPageDeleteMode=false;
		Vector<ProxyDataRecord> filteredRecordVector=new Vector<ProxyDataRecord>();
		for (int i=0; i < alternateRecordVector[alternateDataSourceSource].size(); i++) {
			ProxyDataRecord record=alternateRecordVector[alternateDataSourceSource].elementAt(i);
			if (record.isDataTypePageBreak()) {
				currentPageAbsolute++;
				isPageDeleteMode=false;
				for (int j=0; j < deletePages.size(); j++) {
					if (deletePages.elementAt(j).intValue() == currentPageAbsolute) {
						isPageDeleteMode=true;
					}
				}
			}
			if (isPageDeleteMode == false) {
				filteredRecordVector.addElement(record);
			}
		}
		// The slot gets the filtered vector; the old one is left unchanged.
		alternateRecordVector[alternateDataSourceSource]=filteredRecordVector;
	}

	/**
	 * Alternate-slot twin of getPage; the local name recordVector shadows the static field within
	 * this method.
	 */
	static Vector<ProxyDataRecord> getAlternatePage(int alternateDataSourceSource, int page) {
		Vector<ProxyDataRecord> recordVector=new Vector<ProxyDataRecord>();
		int currentPageAbsolute=0;
		for (int i=0; i < alternateRecordVector[alternateDataSourceSource].size(); i++) {
			if (alternateRecordVector[alternateDataSourceSource].elementAt(i).isDataTypePageBreak()) {
				currentPageAbsolute++;
				if (currentPageAbsolute == page) {
					recordVector.addElement(alternateRecordVector[alternateDataSourceSource].elementAt(i));
					for (int j=i + 1; j < alternateRecordVector[alternateDataSourceSource].size(); j++) {
						if (alternateRecordVector[alternateDataSourceSource].elementAt(j).isDataTypePageBreak()) {
							return recordVector;
						}
						recordVector.addElement(alternateRecordVector[alternateDataSourceSource].elementAt(j));
					}
					break;
				}
			}
		}
		return recordVector;
	}

	/**
	 * Alternate-slot twin of addPages, except that setNewId is not called, so inserted records
	 * keep their ids.
	 */
	static void addAlternatePages(int alternateDataSourceSource, Vector<ProxyDataRecord> pages, int targetPage, boolean addBeforeTargetPage) {
		int currentPageAbsolute=0;
		for (int i=0; i < alternateRecordVector[alternateDataSourceSource].size(); i++) {
			if (alternateRecordVector[alternateDataSourceSource].elementAt(i).isDataTypePageBreak()) {
				currentPageAbsolute++;
				if (currentPageAbsolute == targetPage) {
					// Backward insertion at one index keeps the inserted pages in their original
					// order.
					if (addBeforeTargetPage == true) {
						for (int j=pages.size() - 1; j >= 0; j--) {
							alternateRecordVector[alternateDataSourceSource].insertElementAt(pages.elementAt(j), i);
						}
					} else {
						int addAt=i;
						for (int j=i + 1; j < alternateRecordVector[alternateDataSourceSource].size(); j++) {
							ProxyDataRecord record=alternateRecordVector[alternateDataSourceSource].elementAt(j);
							if (record.isDataTypePageBreak()) {
								break;
							}
							addAt=j;
						}
						if (addAt == alternateRecordVector[alternateDataSourceSource].size() - 1) {

							for (int j=0; j < pages.size(); j++) {
								alternateRecordVector[alternateDataSourceSource].addElement(pages.elementAt(j));
							}
						} else {
							for (int j=pages.size() - 1; j >= 0; j--) {
								alternateRecordVector[alternateDataSourceSource].insertElementAt(pages.elementAt(j), addAt + 1);
							}
						}
					}
					break;
				}
			}
		}
	}

	/**
	 * Alternate-slot twin of movePages: collect, delete, re-find the target by id, insert.
	 */
	static void moveAlternatePages(int alternateDataSourceSource, Vector<Integer> movePages, int targetPage, boolean addBeforeTargetPage) {

		int currentPageAbsolute;
		Vector<Integer> movePageNumbers=new Vector<Integer>();
		for (int i=0; i < movePages.size(); i++) {
			int page=movePages.elementAt(i).intValue();
			if (page != targetPage) {
				movePageNumbers.add(new Integer(page));
			}
		}
		if (movePageNumbers.size() == 0) {
			return;
		}


		Vector<ProxyDataRecord> movePageRecordVector=new Vector<ProxyDataRecord>();
		for (int i=0; i < movePageNumbers.size(); i++) {
			Vector<ProxyDataRecord> moveRecordVector=getAlternatePage(alternateDataSourceSource, movePageNumbers.elementAt(i).intValue());
			for (int j=0; j < moveRecordVector.size(); j++) {
				movePageRecordVector.addElement(moveRecordVector.elementAt(j));
			}
		}


		Vector<ProxyDataRecord> targetPageRecordVector=getAlternatePage(alternateDataSourceSource, targetPage);
		if (targetPageRecordVector.size() == 0) {
			return;
		}
		if (targetPageRecordVector.elementAt(0).isDataTypePageBreak() == false) {
			return;
		}
		long targetId=targetPageRecordVector.elementAt(0).getId();


		deleteAlternatePages(alternateDataSourceSource, movePageNumbers);


		// the page numbers have changed, locate the target page again by its id
		currentPageAbsolute=0;
		for (int i=0; i < alternateRecordVector[alternateDataSourceSource].size(); i++) {
			if (alternateRecordVector[alternateDataSourceSource].elementAt(i).isDataTypePageBreak()) {
				currentPageAbsolute++;
				if (alternateRecordVector[alternateDataSourceSource].elementAt(i).getId() == targetId) {
					addAlternatePages(alternateDataSourceSource, movePageRecordVector, currentPageAbsolute, addBeforeTargetPage);
					break;
				}
			}
		}
	}


	/**
	 * Returns the protobuf description file of the request or response side; an unknown id or a
	 * missing side gives "".
	 */
	static String getProtobufDefaultDesciptionFile(long dataRecordId, boolean request) {
		ProxyDataRecord dataRecord=getDataRecord(dataRecordId);
		if (dataRecord == null) {
			return "";
		}
		if (request) {
			HttpRequest httpRequest=dataRecord.getHttpRequest();
			if (httpRequest == null) {
				return "";
			}
			return httpRequest.getProtobufDefaultDesciptionFile();
		} else {
			HttpResponse httpResponse=dataRecord.getHttpResponse();
			if (httpResponse == null) {
				return "";
			}
			return httpResponse.getProtobufDefaultDesciptionFile();
		}
	}

	/**
	 * Setter twin; an unknown id or a missing side is ignored.
	 */
	static void setProtobufDefaultDesciptionFile(long dataRecordId, boolean request, String protobufDefaultDesciptionFile) {
		ProxyDataRecord dataRecord=getDataRecord(dataRecordId);
		if (dataRecord == null) {
			return;
		}
		if (request) {
			HttpRequest httpRequest=dataRecord.getHttpRequest();
			if (httpRequest == null) {
				return;
			}
			httpRequest.setProtobufDefaultDesciptionFile(protobufDefaultDesciptionFile);
		} else {
			HttpResponse httpResponse=dataRecord.getHttpResponse();
			if (httpResponse == null) {
				return;
			}
			httpResponse.setProtobufDefaultDesciptionFile(protobufDefaultDesciptionFile);
		}
	}


	/**
	 * Same lookup as getProtobufDefaultDesciptionFile for the message type name, returning "" when
	 * missing.
	 */
	static String getProtobufDefaultMessageTypeName(long dataRecordId, boolean request) {
		ProxyDataRecord dataRecord=getDataRecord(dataRecordId);
		if (dataRecord == null) {
			return "";
		}
		if (request) {
			HttpRequest httpRequest=dataRecord.getHttpRequest();
			if (httpRequest == null) {
				return "";
			}
			return httpRequest.getProtobufDefaultMessageTypeName();
		} else {
			HttpResponse httpResponse=dataRecord.getHttpResponse();
			if (httpResponse == null) {
				return "";
			}
			return httpResponse.getProtobufDefaultMessageTypeName();
		}
	}

	static void setProtobufDefaultMessageTypeName(long dataRecordId, boolean request, String protobufDefaultMessageTypeName) {
		ProxyDataRecord dataRecord=getDataRecord(dataRecordId);
		if (dataRecord == null) {
			return;
		}
		if (request) {
			HttpRequest httpRequest=dataRecord.getHttpRequest();
			if (httpRequest == null) {
				return;
			}
			httpRequest.setProtobufDefaultMessageTypeName(protobufDefaultMessageTypeName);
		} else {
			HttpResponse httpResponse=dataRecord.getHttpResponse();
			if (httpResponse == null) {
				return;
			}
			httpResponse.setProtobufDefaultMessageTypeName(protobufDefaultMessageTypeName);
		}
	}

	/**
	 * Returns the delimited-structure value of the chosen side, or 0 when the record or side is
	 * missing.
	 */
	static int getProtobuDefaultMessageStructureDelimited(long dataRecordId, boolean request) {
		ProxyDataRecord dataRecord=getDataRecord(dataRecordId);
		if (dataRecord == null) {
			return 0;
		}
		if (request) {
			HttpRequest httpRequest=dataRecord.getHttpRequest();
			if (httpRequest == null) {
				return 0;
			}
			return httpRequest.getProtobufDefaultMessageStructureDelimited();
		} else {
			HttpResponse httpResponse=dataRecord.getHttpResponse();
			if (httpResponse == null) {
				return 0;
			}
			return httpResponse.getProtobufDefaultMessageStructureDelimited();
		}
	}

	static void setProtobuDefaultMessageStructureDelimited(long dataRecordId, boolean request, int protobufMessageStructureDelimited) {
		ProxyDataRecord dataRecord=getDataRecord(dataRecordId);
		if (dataRecord == null) {
			return;
		}
		if (request) {
			HttpRequest httpRequest=dataRecord.getHttpRequest();
			if (httpRequest == null) {
				return;
			}
			httpRequest.setProtobufDefaultMessageStructureDelimited(protobufMessageStructureDelimited);
		} else {
			HttpResponse httpResponse=dataRecord.getHttpResponse();
			if (httpResponse == null) {
				return;
			}
			httpResponse.setProtobufDefaultMessageStructureDelimited(protobufMessageStructureDelimited);
		}
	}

	/**
	 * Clears protobuf defaults on every HTTP request and response and then removes every protobuf
	 * extractor and assigner.
	 */
	static void clearAllProtobufDefaults() {
		for (int i=0; i < recordVector.size(); i++) {
			ProxyDataRecord dataRecord=recordVector.elementAt(i);
			if (dataRecord.getDataType() == ProxyDataRecord.DATA_TYPE_HTTP_DATA) {
				if (dataRecord.hasHttpRequest()) {
					dataRecord.getHttpRequest().clearAllProtobufDefaults();
				}
				if (dataRecord.hasHttpResponse()) {
					dataRecord.getHttpResponse().clearAllProtobufDefaults();
				}
			}
		}
		// Variable extractors and assigners are removed before the source cleanup, so the cleanup
		// sees what remains afterwards.
		varHandler.deleteAllProtobufVarExtractorsAndAssigners();
		varSourceHandler.cleanup(varHandler);
	}

	/**
	 * Clears protobuf defaults of one side of one record; the variable cleanup is skipped when the
	 * record or side is missing.
	 */
	static void clearProtobufDefaults(long dataRecordId, boolean request) {
		ProxyDataRecord dataRecord=getDataRecord(dataRecordId);
		if (dataRecord == null) {
			return;
		}
		if (request) {
			HttpRequest httpRequest=dataRecord.getHttpRequest();
			if (httpRequest == null) {
				return;
			}
			httpRequest.clearAllProtobufDefaults();
		} else {
			HttpResponse httpResponse=dataRecord.getHttpResponse();
			if (httpResponse == null) {
				return;
			}
			httpResponse.clearAllProtobufDefaults();
		}
		// Only extractors and assigners bound to this record and side are deleted.
		varHandler.deleteProtobufVarExtractorsAndAssigners(dataRecordId, request, varSourceHandler);
		varSourceHandler.cleanup(varHandler);
	}


	/**
	 * A snapshot of the current static state for plug-ins; the state and sequence id are copied as
	 * values, while the vector and handlers are passed as shared references.
	 */
	static ProxyRecorderContext getProxyRecorderContext() {
		return new ProxyRecorderContext(proxyRecorderSettings,
										recordState,
										recorderSequenceID,
										recordVector,
										varSourceHandler,
										varHandler,
										transactionHandler,
										externalResources,
										ProxyRecorderPluginHandler.isWriteDebugInfo());
	}


	/**
	 * Maps a record state to its text, with an error text for unknown values.
	 */
	public static String recordStateToString(int recordState) {
		switch (recordState) {
		case ProxySniffer.RECORD_STATE_STARTED:
			return "started";
		case ProxySniffer.RECORD_STATE_STOPPED:
			return "stopped";
		default:
			return "*** error: invalid record state " + recordState;
		}
	}


	/**
	 * Startup order: clean the working directory, create the alternate slots, apply time zone,
	 * logging, exec-agent and DNS options, optionally redirect output and show the window, then
	 * either print help or validate write access, settings, license and SSL before starting the
	 * server threads.
	 */
	public static void main(String args[]) {
		// Names the main thread so it can be told apart in thread dumps and logs.
		Thread.currentThread().setName("prx-main  ");

		// remove leftover keystore files from the working directory
		try {
			// Errors while deleting are swallowed so a locked file cannot stop startup.
			File currentDirectory=new File(".");
			if (currentDirectory.exists() && currentDirectory.isDirectory()) {
				File[] children=currentDirectory.listFiles();
				for (int i=0; i < children.length; i++) {
					if (children[i].getName().endsWith(".keystore")) {
						children[i].delete();
					}
				}
			}
		} catch (Exception | Error exc) {

		}

		// The alternate slots exist only from here on; methods indexing them before main would
		// fail.
		alternateRecordVector[0]=new Vector<ProxyDataRecord>();
		alternateRecordVector[1]=new Vector<ProxyDataRecord>();


		// Each option follows the same rule: the command-line value wins, otherwise startupOptions
		// is consulted.
		String timeZone=ParseArgs.getString(args, "-tz");
		if (timeZone != null) {
			ZoneTime.setDefaultTimeZone(timeZone);
			ProxySnifferSettings.setTimeZone(timeZone);
		} else {
			// A startupOptions time zone is applied only when it is non-empty.
			timeZone=startupOptions.getParameter("-tz");
			if ((timeZone != null) && (timeZone.length() > 0)) {
				ZoneTime.setDefaultTimeZone(timeZone);
				ProxySnifferSettings.setTimeZone(timeZone);
			}
		}


		// -log4j is matched ignoring case on the command line.
		if (ParseArgs.hasIgnoreCaseOption(args, "-log4j") == true) {
			Stdout.setLog4jEnabled();
		} else if (startupOptions.hasParameter("-log4j") == true) {
			Stdout.setLog4jEnabled();
		}




		// The exec-agent directories are also handed to the web admin thread further below.
		String execAgentConfigDir=ParseArgs.getString(args, "-execAgentConfigDir");
		if (execAgentConfigDir == null) {
			execAgentConfigDir=startupOptions.getParameter("-execAgentConfigDir");
		}
		if (execAgentConfigDir != null) {
			ExecAgentConnectDataList.setConfigurationDirectory(execAgentConfigDir);
		}
		String execAgentClusterConfigDir=ParseArgs.getString(args, "-execAgentClusterConfigDir");
		if (execAgentClusterConfigDir == null) {
			execAgentClusterConfigDir=startupOptions.getParameter("-execAgentClusterConfigDir");
		}
		if (execAgentClusterConfigDir != null) {
			ExecAgentClusterList.setConfigurationDirectory(execAgentClusterConfigDir);
		}

		// Read here but used only by the web admin and job controller threads started later.
		String outboundIpFileName=ParseArgs.getString(args, "-outboundipfile");
		if (outboundIpFileName == null) {
			outboundIpFileName=startupOptions.getParameter("-outboundipfile");
		}

		// The DNS debug flag is static, so it applies to every DNS cache created afterwards.
		debugDNS=ParseArgs.hasIgnoreCaseOption(args, "-debugDNS");
		if (debugDNS == false) {
			debugDNS=startupOptions.hasParameter("-debugDNS");
		}
		if (debugDNS) {
			DNSCache.setDebugToStdout(true);
		}

		// DNS options build up one cache: a hosts file creates it, and later options either create
		// it or add to it. Example: only -dnsfixttl 60 creates a plain DNSCache with a fixed
		// 60-second TTL and no enableTTL call.
		String dnsHostsFileName=ParseArgs.getIgnoreCaseString(args, "-dnshosts");
		if (dnsHostsFileName == null) {
			dnsHostsFileName=startupOptions.getParameter("-dnshosts");
		}
		if (dnsHostsFileName != null) {
			try {
				dnsCache=new DNSCache(dnsHostsFileName);
				dnsCache.enableTTL();
			} catch (IOException exc) {
				Stdout.log(Level.ERROR, "unable to read DNS hosts file " + dnsHostsFileName, exc);
			}
		}
		// A translation table joins an existing cache or creates one with TTL enabled.
		String dnsTranslationFileName=ParseArgs.getIgnoreCaseString(args, "-dnstranslation");
		if (dnsTranslationFileName == null) {
			dnsTranslationFileName=startupOptions.getParameter("-dnstranslation");
		}
		if (dnsTranslationFileName != null) {
			try {
				DNSTranslationTable dnsTranslationTable=new DNSTranslationTable(new File(dnsTranslationFileName));
				// Each branch keeps whatever an earlier option configured and only adds its own
				// part.
				if (dnsCache == null) {
					dnsCache=new DNSCache(dnsTranslationTable);
					dnsCache.enableTTL();
				} else {
					dnsCache.setDNSTranslationTable(dnsTranslationTable);
				}
			} catch (IOException exc) {
				Stdout.log(Level.ERROR, "unable to read DNS translation file " + dnsTranslationFileName, exc);
			}
		}
		// Servers are given as a comma-separated list; each token is passed on as is.
		String dnsServers=ParseArgs.getIgnoreCaseString(args, "-dnssrv");
		if (dnsServers == null) {
			dnsServers=startupOptions.getParameter("-dnssrv");
		}
		if (dnsServers != null) {
			ArrayList<String> arrayDnsSrv=new ArrayList<String>();
			// StringTokenizer skips empty tokens, so "a,,b" yields two servers.
			StringTokenizer st=new StringTokenizer(dnsServers, ",");
			while (st.hasMoreTokens()) {
				arrayDnsSrv.add(st.nextToken());
			}
			if (dnsCache == null) {
				dnsCache=new DNSCache(arrayDnsSrv);
				dnsCache.enableTTL();
			} else {
				dnsCache.setDnsServers(arrayDnsSrv);
			}
		}
		// A fixed TTL from startupOptions counts only when non-blank.
		Integer dnsFixTTL=ParseArgs.getInteger(args, "-dnsfixttl");
		if (dnsFixTTL == null) {
			String dnsFixTTLParam=startupOptions.getParameter("-dnsfixttl");
			if ((dnsFixTTLParam != null) && (dnsFixTTLParam.trim().length() > 0)) {
				dnsFixTTL=Integer.valueOf(dnsFixTTLParam);
			}
		}
		if (dnsFixTTL != null) {
			if (dnsCache == null) {
				dnsCache=new DNSCache();
			}
			dnsCache.setFixedTTL(dnsFixTTL);
		}
		// Requesting DNS statistics alone still creates a cache so there is something to measure.
		boolean dnsStatistic=ParseArgs.hasIgnoreCaseOption(args, "-dnsstatistic");
		if (dnsStatistic == false) {
			dnsStatistic=startupOptions.hasParameter("-dnsstatistic");
		}
		if (dnsStatistic && dnsCache == null) {
			dnsCache=new DNSCache();
			dnsCache.enableTTL();
		}

		// Log redirection is read from the command line only, with no startupOptions fallback.
		String redirectLogFileName=ParseArgs.getString(args, "-redirectLog");
		if (redirectLogFileName != null) {
			try {
				// The stream appends to an existing file and flushes on each line; stdout and
				// stderr share it.
				PrintStream bufferedPrintStream=new PrintStream(new FileOutputStream(redirectLogFileName, true), true);
				System.setOut(bufferedPrintStream);
				System.setErr(bufferedPrintStream);
			} catch (Exception exc) {
				Stdout.log(Level.FATAL, "proxy sniffer - unable to redirect log output - process terminated", exc);
				System.exit(1);
			}
		}

		// -window starts the GUI thread, waits briefly, then shows the splash screen; any failure
		// is logged and startup continues.
		if (ParseArgs.getString(args, "-window") != null) {
			try {
				ProxySnifferWindowThread proxySnifferWindowThread=new ProxySnifferWindowThread(listenerHandler, args);
				Thread.currentThread();
				Thread.sleep(500);
				splashScreenWindow=showSplashScreen("/buhl/prx/gui/PrxLogo5.gif");

				Stdout.log("ZebraTester V5.4-I   Release Date: November 9, 2016");
				Stdout.log("");
				Stdout.log("Welcome to the ZebraTester Web Load and Stress Testing Tool");
				Stdout.log("Copyright by Example Engineering Inc | A company of the Acme Group");
				Stdout.log("http://www.product.example   http://www.acme.example");
				Stdout.log("All Rights Reserved");
				Stdout.log("");
			} catch (Throwable t) {
				Stdout.log(Level.ERROR, "unable to start ZebraTester Console", t);
			}
		} else {
			// Pads the version line so the closing bar lands in the same column as the border, for
			// any version text under 63 characters.
			StringWriter title=new StringWriter();
			String version="ZebraTester V5.4-I             Release Date: November 9, 2016";
			Stdout.log("+----------------------------------------------------------------+");
			title.append("| " + version);
			for (int i=0; i < 63 - version.length(); i++) {
				title.append(" ");
			}
			title.append("|");
			Stdout.log(title.toString());
			Stdout.log("| Welcome to the HTTP/HTTPS recording Proxy Server               |");
			Stdout.log("| Copyright by Example Engineering Inc, Switzerland              |");
			Stdout.log("| http://www.product.example     http://www.acme.example         |");
			Stdout.log("| All Rights Reserved                                            |");
			Stdout.log("+----------------------------------------------------------------+");
			Stdout.log("");
		}


		// Help is printed instead of starting: main ends after this branch without opening any
		// listener.
		if (ParseArgs.hasOption(args, "-h") || ParseArgs.hasOption(args, "-help")) {
			System.out.println("Help:");
			System.out.println("");


			System.out.print("-tz <timezone>                    ->> set time zone. valid values are: ");
			for (int i=0; i < syteto.utils.ZoneTime.timeZoneArray.length; i++) {
				if (i < syteto.utils.ZoneTime.timeZoneArray.length - 1) {
					System.out.print(syteto.utils.ZoneTime.timeZoneArray[i][1] + ", ");
				} else {
					System.out.println(syteto.utils.ZoneTime.timeZoneArray[i][1]);
				}
				// Breaks the time-zone list onto new indented lines after entries 2, 13 and 24.
				if (i == 2 || i == 13 || i == 24) {
					System.out.println("");
					System.out.print("                                  ");
				}
			}

			System.out.println("-dgs a|c                          ->> set number format (decimal group separator) a = '  c = ,");
			System.out.println("-largeCodeUrlPerSubpage <number>  ->> set number of max URL calls per sub-page when generating code (large code model)");
			System.out.println("-WebAdmin                         ->> start additionally the Web Admin server on port 7990");
			System.out.println("-ExecAgent                        ->> start additionally the Exec Agent server on port 7993");
			System.out.println("-JobController                    ->> start additionally the Job Controller server on port 7995");
			System.out.println("-runtimedatadir <path>            ->> set the directory in which the runtime configuration data of WebAdmin and ProxySniffer are written.");
			System.out.println("-jobdir <directory>               ->> set the working directory of the Exec Agent");
			System.out.println("-clusterjobdir <directory>        ->> set the working directory of the Job Controller");
			System.out.println("-enableRemoteOsCommands           ->> enable the execution of remotely feed in os commands by the Exec Agent server");
			System.out.println("-enableJobOverrideJavaMemory      ->> allow the load tests jobs to override the max. size of Java memory at the local Exec Agent");
			System.out.println("-guitimeout <seconds>             ->> set the request timeout for the Web Admin GUI");
			System.out.println("-dh                               ->> debug HTTP/S headers");
			System.out.println("-dcontent                         ->> debug HTTP/S content");
			System.out.println("-di                               ->> debug internal statistics");
			System.out.println("-ssl <version>                    ->> set SSL version: possible options are \"all\", \"v3\", \"tls\", \"tls11\" or \"tls12\". default = \"all\"");
			System.out.println("-ecc                              ->> enable elliptic curves (ECC)");
			System.out.println("-ssltunneltimeout <sec>           ->> set SSL tunnel timeout in seconds");
			System.out.println("-execAgentConfigDir <path>        ->> set the disk path (w/o file name) at which the file execAgent.dat is located");
			System.out.println("-execAgentClusterConfigDir <path> ->> set the disk path (w/o file name) at which the file execAgentCluster.dat is located");
			System.out.println("-outboundipfile <file-name>       ->> use multiple outbound TCP/IP addresses to communicate with the exec agents");
			System.out.println("-dnshosts <file-name>             ->> use an own DNS hosts file to resolve host names, instead of the OS default hosts file");
			System.out.println("-dnstranslation <file-name>       ->> use a DNS translation file that converts DNS names. It might be needed to disable TLS SNI if this option is used");
			System.out.println("-dnssrv <IP-nsrv-1>[,IP-nsrv-N>]  ->> use own DNS server(s) to resolve host names, instead of the OS default DNS server(s)");
			System.out.println("-dnsfixttl <seconds>              ->> use a fixed TTL-value of seconds for all DNS resolves");
			System.out.println("-dnsstatistic                     ->> collect performance data of DNS resolves when recording web sessions");
			System.out.println("-redirectLog <log-file>           ->> redirects stdout and stderr to a log file, new output will be appended if the file already exists)");
			System.out.println("-log4j                            ->> enable log4j");
			System.out.println("-debugDNS                         ->> debug DNS resolves and the DNS cache of the proxy recorder");
			System.out.println("-debugRecorderSocketPools         ->> debug the socket pools of the proxy recorder");
			System.out.println("-debugRecorderPlugins             ->> debug recorder plug-ins");
			System.out.println("-periodicTimestamp <seconds>      ->> write periodically a time stamp to stdout (considered only if -JobController is set)");
			System.out.println("");
			System.out.println("-RESTAPIServer [<TCP/IP port>]    ->> start additionally the Proxy Recorder REST API server (default port is 7996)");
			System.out.println("");

			System.out.println("-h                                ->> display this help text");
			System.out.println("-help                             ->> display this help text");
			System.out.println("");
		} else {
			// Without write access the process logs the problem and then idles forever rather than
			// exiting; only an interrupt ends it, with exit code 1.
			if (checkProxySnifferWorkingDirectoryWriteAccess() == false) {
				Stdout.log(Level.ERROR, "no write access to working directory " + System.getProperty("user.dir"));
				try {
					Thread.currentThread();
					// The pause keeps the splash screen visible long enough to be seen before it
					// is hidden.
					Thread.sleep(2500);
					if (splashScreenWindow != null) {
						splashScreenWindow.setVisible(false);
					}
					Stdout.log(Level.ERROR, "Start of proxy sniffer failed");
					Stdout.log(Level.ERROR, "no write access to working directory " + System.getProperty("user.dir"));
					while (true) {
						try {
							Thread.currentThread();
							Thread.sleep(1000);
						} catch (InterruptedException exc) {
							Stdout.log("proxy sniffer stopped - process terminated");
							System.exit(1);
						}
					}
				} catch (Throwable t) {
					Stdout.log(Level.FATAL, "proxy sniffer stopped - process terminated", t);
					System.exit(1);
				}
			}


			// The runtime data directory must be set before anything below reads files relative to
			// it, such as prxsniff.recorder.
			String runtimeDataDirectory=ParseArgs.getString(args, "-runtimedatadir");
			if (runtimeDataDirectory == null) {
				runtimeDataDirectory=startupOptions.getParameter("-runtimedatadir");
			}
			if (runtimeDataDirectory != null) {
				ProxySnifferSettings.setRuntimeDataDirectory(runtimeDataDirectory);
			}

			// "a" selects an apostrophe and "c" a comma as grouping separator; other values are
			// ignored.
			String decimalGroupSeparator=ParseArgs.getString(args, "-dgs");
			if (decimalGroupSeparator == null) {
				decimalGroupSeparator=startupOptions.getParameter("-dgs");
			}
			if (decimalGroupSeparator != null) {
				if (decimalGroupSeparator.equalsIgnoreCase("a")) {
					ProxySnifferSettings.defaultNumberGroupingSeparator='\'';
				}
				if (decimalGroupSeparator.equalsIgnoreCase("c")) {
					ProxySnifferSettings.defaultNumberGroupingSeparator=',';
				}
			}
			// The value must parse as an integer.
			String largeCodeUrlPerSubpage=ParseArgs.getString(args, "-largeCodeUrlPerSubpage");
			if (largeCodeUrlPerSubpage == null) {
				largeCodeUrlPerSubpage=startupOptions.getParameter("-largeCodeUrlPerSubpage");
			}
			if (largeCodeUrlPerSubpage != null) {
				ProxySnifferSettings.MAX_URL_CALLS_PER_SUBPAGE=Integer.valueOf(largeCodeUrlPerSubpage);
			}

			// Without a settings file the recorder keeps its defaults.
			File proxyConfigFile=new File(ProxySnifferSettings.getRuntimeDataDirectory() + "prxsniff.recorder");
			if (proxyConfigFile.exists()) {
				proxyRecorderSettings.readObjectFromFile();
			}

			// The six filter lists are read from fixed file names in the working directory; a
			// failed read is logged and leaves that list empty.
			whitelistConfig=new RecorderWhitelistConfig();
			try {
				whitelistConfig.readFromFile(new File("recorderWhitelist.dat"));
			} catch (Exception exc) {
				Stdout.log(Level.ERROR, "failed to read recorder host whitelist", exc);
			}

			blacklistConfig=new RecorderBlacklistConfig();
			try {
				blacklistConfig.readFromFile(new File("recorderBlacklist.dat"));
			} catch (Exception exc) {
				Stdout.log(Level.ERROR, "failed to read recorder host blacklist", exc);
			}

			urlWhitelistConfig=new RecorderURLWhitelistConfig();
			try {
				urlWhitelistConfig.readFromFile(new File("recorderURLWhitelist.dat"));
			} catch (Exception exc) {
				Stdout.log(Level.ERROR, "failed to read recorder url whitelist", exc);
			}

			urlBlacklistConfig=new RecorderURLBlacklistConfig();
			try {
				urlBlacklistConfig.readFromFile(new File("recorderURLBlacklist.dat"));
			} catch (Exception exc) {
				Stdout.log(Level.ERROR, "failed to read recorder url blacklist", exc);
			}

			urlRegexWhitelistConfig=new RecorderURLRegexWhitelistConfig();
			try {
				urlRegexWhitelistConfig.readFromFile(new File("recorderURLRegexWhitelist.dat"));
			} catch (Exception exc) {
				Stdout.log(Level.ERROR, "failed to read recorder url regex whitelist", exc);
			}

			urlRegexBlacklistConfig=new RecorderURLRegexBlacklistConfig();
			try {
				urlRegexBlacklistConfig.readFromFile(new File("recorderURLRegexBlacklist.dat"));
			} catch (Exception exc) {
				Stdout.log(Level.ERROR, "failed to read recorder url regex blacklist", exc);
			}




			// Read only from startupOptions: "yes", ignoring case, enables long header fields and
			// any other value disables them.
			String longHeaderFields=startupOptions.getParameter("-longHeaderFields");
			if (longHeaderFields != null) {
				HttpRequest.RFC822_LONG_HEADER_FIELDS=longHeaderFields.equalsIgnoreCase("yes") ? true : false;
			}


			// Debug switches are matched by whole argument, ignoring case.
			for (int i=0; i < args.length; i++) {
				if (args[i].toLowerCase().compareTo("-dh") == 0)
				 {
					ProxySnifferSettings.debugLog=true;
				}
				if (args[i].toLowerCase().compareTo("-dcontent") == 0)
				 {
					ProxySnifferSettings.debugContent=true;
				}

				if (args[i].toLowerCase().compareTo("-di") == 0)
				 {
					ProxySnifferSettings.debugInternal=true;
				}
			}


			// Only a positive tunnel timeout overrides the stored setting.
			Integer sslTunnelTimeout=ParseArgs.getInteger(args, "-ssltunneltimeout");
			if (sslTunnelTimeout != null && sslTunnelTimeout.intValue() > 0) {
				proxyRecorderSettings.setSslTunnelTimeout(sslTunnelTimeout);
			}

			// Only the listed protocol names are accepted; any other value is silently ignored and
			// the stored version kept.
			String sslVersion=ParseArgs.getString(args, "-ssl");
			if (sslVersion != null) {
				if (sslVersion.equalsIgnoreCase("v3") ||
						sslVersion.equalsIgnoreCase("tls") ||
						sslVersion.equalsIgnoreCase("tls11") ||
						sslVersion.equalsIgnoreCase("tls12") ||
						sslVersion.equalsIgnoreCase("all")) {
					proxyRecorderSettings.setSslProtocolVersion(sslVersion);
				}


			}

			// Set on every start from the command line alone, overriding any earlier value.
			ProxySnifferSettings.debugSSLTunnel=ParseArgs.hasOption(args, "-debugssltunnel");


			// The HTTP proxy port given here replaces the configured one.
			Integer httpPort=ParseArgs.getInteger(args, "-httpPort");
			if (httpPort != null) {
				ProxySnifferSettings.setProxyServerPort(httpPort);
			}


			// Turns the HTTP proxy into an intermediate web server. The value has the form
			// name:ip:port; missing parts stay null, or -1 for the port.
			String httpWebServer=ParseArgs.getString(args, "-httpWebServer");
			if (httpWebServer != null) {
				String dnsName=null;
				String ipAddress=null;
				int ipPort=-1;
				// A port token that is not numeric throws at Integer.valueOf.
				StringTokenizer st=new StringTokenizer(httpWebServer, ":");
				if (st.hasMoreTokens()) {
					dnsName=st.nextToken().trim();
					if (st.hasMoreTokens()) {
						ipAddress=st.nextToken().trim();
						if (st.hasMoreTokens()) {
							ipPort=Integer.valueOf(st.nextToken().trim());
						}
					}
				}
				HttpClientWebServerSettings.setActive(dnsName, ipAddress, ipPort);
			}


			// The HTTPS port sets the port of the combined http/https proxy listener.
			Integer httpsPort=ParseArgs.getInteger(args, "-httpsPort");
			if (httpsPort != null) {
				ProxySnifferSettings.setProxySocksServerPort(httpsPort);
			}


			// Same name:ip:port parsing as -httpWebServer; the extra true argument marks the HTTPS
			// variant.
			String httpsWebServer=ParseArgs.getString(args, "-httpsWebServer");
			if (httpsWebServer != null) {
				String dnsName=null;
				String ipAddress=null;
				int ipPort=-1;
				StringTokenizer st=new StringTokenizer(httpsWebServer, ":");
				if (st.hasMoreTokens()) {
					dnsName=st.nextToken().trim();
					if (st.hasMoreTokens()) {
						ipAddress=st.nextToken().trim();
						if (st.hasMoreTokens()) {
							ipPort=Integer.valueOf(st.nextToken().trim());
						}
					}
				}
				HttpClientWebServerSettings.setActive(dnsName, ipAddress, ipPort, true);
			}


			// A blank next-proxy host is treated as no next proxy at all.
			String nextProxyHost=ParseArgs.getString(args, "-nextProxy");
			if (nextProxyHost != null) {
				nextProxyHost=nextProxyHost.trim();
				if (nextProxyHost.length() == 0) {
					nextProxyHost=null;
				}
				if (nextProxyHost != null) {
					NextProxyConfig nextProxyConfig=new NextProxyConfig();
					Integer httpPortNext=ParseArgs.getInteger(args, "-nextHttpPort");
					// Ports outside 0..65535 are discarded as if not given.
					if ((httpPortNext != null) && ((httpPortNext.intValue() < 0) || (httpPortNext.intValue() >= 65536))) {
						httpPortNext=null;
					}
					Integer httpsPortNext=ParseArgs.getInteger(args, "-nextHttpsPort");
					if ((httpsPortNext != null) && ((httpsPortNext.intValue() < 0) || (httpsPortNext.intValue() >= 65536))) {
						httpsPortNext=null;
					}
					// When only one port is valid it is used for both HTTP and HTTPS:
					// -nextHttpPort 8080 alone gives 8080 for both.
					if ((httpPortNext != null) || (httpsPortNext != null)) {
						nextProxyConfig.setHttpHost(nextProxyHost);
						nextProxyConfig.setHttpsHost(nextProxyHost);
						if (httpPortNext != null) {
							nextProxyConfig.setHttpPort(httpPortNext);
						}
						if (httpsPortNext != null) {
							nextProxyConfig.setHttpsPort(httpsPortNext);
						}
						if (httpsPortNext == null) {
							nextProxyConfig.setHttpsPort(httpPortNext);
						}
						if (httpPortNext == null) {
							nextProxyConfig.setHttpPort(httpsPortNext);
						}
						String noNextProxyFor=ParseArgs.getString(args, "-noNextProxyFor");
						if (noNextProxyFor != null) {
							nextProxyConfig.setNoNextProxy(noNextProxyFor.trim());
						}
						nextProxyConfig.setActive();
					}
					// The config is stored even when no valid port was given, in which case it was
					// never set active.
					proxyRecorderSettings.setNextProxyConfig(nextProxyConfig);
				}
			}
			// -noNextProxy replaces any next-proxy config, including one set just above, with a
			// fresh one that was never set active.
			if (ParseArgs.hasIgnoreCaseOption(args, "-noNextProxy") == true) {
				NextProxyConfig nextProxyConfig=new NextProxyConfig();
				proxyRecorderSettings.setNextProxyConfig(nextProxyConfig);
			}



			// Demo keys and keys without SSL are rejected here even when validation succeeds.
			boolean licenseOk=false;
			TestKey testKey=new TestKey();
			licenseOk=testKey.validate(false, true);
			if (licenseOk && testKey.getKey().isOnlyDemo()) {
				licenseOk=false;
			}
			if (licenseOk && testKey.getKey().isSslEnabled() == false) {
				licenseOk=false;
			}
			if (licenseOk == true) {
				// The validated key becomes the process-wide key that all later SSL checks read.
				ProxySnifferSettings.key=testKey.getKey();
				displayStartupSettings();
			} else {
				// On rejection the splash screen stays up for 2 seconds before being hidden.
				if (splashScreenWindow != null) {
					try {
						Thread.currentThread();
						Thread.sleep(2000);
					} catch (InterruptedException exc) {}
					splashScreenWindow.setVisible(false);
				}
				// With -webadmin only the web admin runs and this method returns when it ends;
				// otherwise the key log is printed and the process exits with 0.
				if (ParseArgs.hasIgnoreCaseOption(args, "-webadmin")) {
					startWebAmin(args);
					return;
				} else {
					testKey.dumpLog(System.out);
					System.exit(0);
				}
			}


			// SSL initialization runs before ECC is enabled and before any pool is built.
			if (ProxySnifferSettings.key.isSslEnabled()) {
				SSLInit.execute();
				if (ParseArgs.hasIgnoreCaseOption(args, "-ecc") == true) {
					SSLInit.enableECC();
				} else if (startupOptions.hasParameter("-ecc") == true) {
					SSLInit.enableECC();
				}
			}


			// Errors reading the PKCS#12 container are ignored at startup.
			if (ProxySnifferSettings.key.isSslEnabled() && !ProxySnifferSettings.key.isOnlyDemo()) {
				try {
					pkcs12Container=new PKCS12Container();
					pkcs12Container.readFromFile();
				} catch (IOException exc) {
				}
			}


			// The container is only loaded into a local variable here; the static field stays
			// unset.
			if (ProxySnifferSettings.key.isSslEnabled() && !ProxySnifferSettings.key.isOnlyDemo()) {
				try {
					DPClientCertContainer dpClientCertContainer=new DPClientCertContainer();
					dpClientCertContainer.readFromFile();
				} catch (IOException exc) {
				}
			}


			// The tunnel pool does not exist yet, so the selected certificate is applied when
			// makeNewTunnelSocketPool builds it below.
			if (ProxySnifferSettings.key.isSslEnabled() && !ProxySnifferSettings.key.isOnlyDemo()) {
				getPKCS11Config(true);
			}


			// The verification defaults are read only once per process.
			if (responseVerificationDefaults == null) {
				responseVerificationDefaults=new ResponseVerificationDefaults();
				responseVerificationDefaults.readFromFile();
			}

			// The debug flag is set before scanning so the scan itself can write debug output.
			boolean debugRecorderPlugins=ParseArgs.hasIgnoreCaseOption(args, "-debugRecorderPlugins");
			if (debugRecorderPlugins == false) {
				debugRecorderPlugins=startupOptions.hasParameter("-debugRecorderPlugins");
			}
			ProxyRecorderPluginHandler.setWriteDebugInfo(debugRecorderPlugins);
			// Plug-ins must be found before any recording starts, since startRecord notifies the
			// active ones.
			ProxyRecorderPluginHandler.scanForPlugins();

			try {

				// The plain HTTP listener and its pool are started only when the HTTPS web-server
				// mode is off.
				if (!HttpClientWebServerSettings.isHttpsActive()) {
					makeNewSocketPool();
					ProxyMainThread proxyMainThread=new ProxyMainThread(listenerHandler);
					proxyMainThread.setDaemon(true);
					proxyMainThread.start();
				}



				// main waits on this thread at the end; its end ends main.
				ProxyAdminThread paxProxyAdminThread=new ProxyAdminThread();
				paxProxyAdminThread.setDaemon(true);
				paxProxyAdminThread.start();

				// With SSL the tunnel pool is always built; the HTTPS web-server mode starts a
				// reverse-proxy listener instead of the tunnel server.
				if (ProxySnifferSettings.key.isSslEnabled()) {
					if (HttpClientWebServerSettings.isHttpsActive()) {
						makeNewTunnelSocketPool();
						SSLReverseProxyMainThread sslReverseProxyMainThread=new SSLReverseProxyMainThread(listenerHandler);
						sslReverseProxyMainThread.setDaemon(true);
						sslReverseProxyMainThread.start();
					} else {
						makeNewTunnelSocketPool();
						ProxySSLTunnelServer proxySSLTunnelServer=new ProxySSLTunnelServer(listenerHandler);
						proxySSLTunnelServer.setDaemon(true);
						proxySSLTunnelServer.start();
					}
				}


				// The watchdog is started after the pools have been built.
				boolean debugSocketPools=ParseArgs.hasIgnoreCaseOption(args, "-debugRecorderSocketPools");
				if (debugSocketPools == false) {
					debugSocketPools=startupOptions.hasParameter("-debugRecorderSocketPools");
				}
				recorderSocketWatchdog.setDebugEnabled(debugSocketPools);
				recorderSocketWatchdog.start();


				// A port on the command line replaces the default REST port; without one the
				// default is used.
				if (ParseArgs.hasOption(args, "-RESTAPIServer")) {
					Integer restApiPort=ParseArgs.getInteger(args, "-RESTAPIServer");
					if (restApiPort == null) {
						restApiPort=new Integer(ProxySnifferSettings.adminRESTAPIPort);
					} else {
						ProxySnifferSettings.adminRESTAPIPort=restApiPort;
					}
					startRESTAPIServer(restApiPort);
				} else if (startupOptions.hasParameter("-RESTAPIServer")) {
					// A startupOptions port that fails to parse is ignored and the default port is
					// kept.
					int port=ProxySnifferSettings.adminRESTAPIPort;
					String portText=startupOptions.getParameter("-RESTAPIServer");
					if (portText != null) {
						try {
							port=Integer.valueOf(portText);
							ProxySnifferSettings.adminRESTAPIPort=port;
						} catch (Exception exc) {}
					}
					startRESTAPIServer(port);
				}


				// Kept in a variable so the ready message can show its port and the final pause
				// can account for it.
				ProxySnifferWebAdminThread proxySnifferWebAdminThread=null;
				if (ParseArgs.hasIgnoreCaseOption(args, "-webadmin")) {
					String port=ParseArgs.getString(args, "-port");
					if (port == null) {
						port=startupOptions.getParameter("-port");
					}
					// A startupOptions timeout that is not numeric throws when converted to an
					// Integer.
					Integer guiTimeoutSeconds=ParseArgs.getInteger(args, "-guitimeout");
					if (guiTimeoutSeconds == null) {
						String guiTimeoutSecondsParam=startupOptions.getParameter("-guitimeout");
						if (guiTimeoutSecondsParam != null) {
							guiTimeoutSeconds=new Integer(guiTimeoutSecondsParam);
						}
					}
					proxySnifferWebAdminThread=new ProxySnifferWebAdminThread(port);
					if (guiTimeoutSeconds != null) {
						proxySnifferWebAdminThread.setGuiTimeout(guiTimeoutSeconds);
					}
					if (execAgentConfigDir != null) {
						proxySnifferWebAdminThread.setExecAgentConfigDir(execAgentConfigDir);
					}
					if (execAgentClusterConfigDir != null) {
						proxySnifferWebAdminThread.setExecAgentClusterConfigDir(execAgentClusterConfigDir);
					}
					if (outboundIpFileName != null) {
						proxySnifferWebAdminThread.setOutboundIpHostFileName(outboundIpFileName);
					}
					proxySnifferWebAdminThread.setDaemon(true);
					proxySnifferWebAdminThread.start();
				}


				ProxySnifferExecAgentThread proxySnifferExecAgentThread=null;
				// Remote OS commands and Java memory override are each enabled by either the
				// command line or startupOptions.
				if (ParseArgs.hasIgnoreCaseOption(args, "-execagent")) {
					String jobDir=ParseArgs.getString(args, "-jobdir");
					if (jobDir == null) {
						jobDir=startupOptions.getParameter("-jobdir");
					}
					boolean enableRemoteOsCommands=ParseArgs.hasIgnoreCaseOption(args, "-enableRemoteOsCommands");
					if (enableRemoteOsCommands == false) {
						enableRemoteOsCommands=startupOptions.hasParameter("-enableRemoteOsCommands");
					}
					boolean enableJobOverrideJavaMemory=ParseArgs.hasIgnoreCaseOption(args, "-enableJobOverrideJavaMemory");
					if (enableJobOverrideJavaMemory == false) {
						enableJobOverrideJavaMemory=startupOptions.hasParameter("-enableJobOverrideJavaMemory");
					}
					proxySnifferExecAgentThread=new ProxySnifferExecAgentThread(jobDir, enableRemoteOsCommands, enableJobOverrideJavaMemory);
					proxySnifferExecAgentThread.setDaemon(true);
					proxySnifferExecAgentThread.start();
				}


				ProxySnifferJobControllerThread proxySnifferJobControllerThread=null;
				// -periodicTimestamp is read from the command line only.
				if (ParseArgs.hasIgnoreCaseOption(args, "-jobcontroller")) {
					String jobDir=ParseArgs.getString(args, "-clusterjobdir");
					if (jobDir == null) {
						jobDir=startupOptions.getParameter("-clusterjobdir");
					}
					// Without a command-line value the job controller keeps its own default.
					Integer periodicTimestamp=ParseArgs.getInteger(args, "-periodicTimestamp");
					proxySnifferJobControllerThread=new ProxySnifferJobControllerThread(jobDir);
					if (outboundIpFileName != null) {
						proxySnifferJobControllerThread.setOutboundIpHostFileName(outboundIpFileName);
					}
					if (periodicTimestamp != null) {
						proxySnifferJobControllerThread.setPeriodicTimestamp(periodicTimestamp);
					}
					proxySnifferJobControllerThread.setDaemon(true);
					proxySnifferJobControllerThread.start();
				}

				// Fixed pauses give the started threads time to come up before the ready message:
				// 4.5 s for the splash screen, 1 s for agents and 3.5 s for the web admin.
				if (splashScreenWindow != null) {
					Thread.currentThread();
					Thread.sleep(4500);
					splashScreenWindow.setVisible(false);
				}

				if (proxySnifferExecAgentThread != null || proxySnifferJobControllerThread != null) {
					Thread.currentThread();
					Thread.sleep(1000);
				}
				if (proxySnifferWebAdminThread != null) {
					Thread.currentThread();
					Thread.sleep(3500);
				}

				// The 100 ms pause runs in every case, even when none of the optional threads was
				// started.
				Thread.currentThread();
				Thread.sleep(100);
				Stdout.log("");
				Stdout.log("Acme ZebraTester ready");
				if (proxySnifferWebAdminThread != null) {
					Stdout.log("Web Admin GUI ready - http://127.0.0.1:" + proxySnifferWebAdminThread.getPort());
				}
				Stdout.log("");


				// main polls once a second and returns when the admin thread ends; an interrupt
				// exits with code 1.
				while (paxProxyAdminThread.isAlive()) {
					try {
						Thread.currentThread();
						Thread.sleep(1000);
					} catch (InterruptedException exc) {
						Stdout.log("Acme ZebraTester stopped");
						System.exit(1);
					}
				}
			} catch (Throwable t) {
				Stdout.log(Level.FATAL, "fatal error in Proxy Sniffer main loop - process terminated", t);
				System.exit(-1);
			}
		}
	}

	/**
	 * Logs the effective settings after the license check; it dereferences all six filter lists,
	 * so main must have loaded them first.
	 */
	private static void displayStartupSettings() {
		Stdout.log();
		Stdout.log("### [proxy recorder startup settings]");
		Stdout.log("###");
		Stdout.log("### http proxy port = " + ProxySnifferSettings.getProxyServerPort());
		Stdout.log("### http/https proxy port = " + ProxySnifferSettings.getProxySocksServerPort());
		Stdout.log("###");

		Stdout.log("### ssl tunnel protocol version = " + proxyRecorderSettings.getSslProtocolVersion());
		Stdout.log("### ssl tunnel ssl cache enabled = " + proxyRecorderSettings.getSslCacheEnabled());
		if (proxyRecorderSettings.getSslCacheEnabled()) {
			Stdout.log("### ssl tunnel ssl cache timeout = " + proxyRecorderSettings.getSslCacheTimeout() + " seconds");
		}
		Stdout.log("### ssl tunnel enhanced compatibility mode = " + proxyRecorderSettings.getSslApplyCompatibilityBugfix());
		// The port-range start is printed as a fixed value, not read from any setting.
		Stdout.log("### ssl tunnel local server port-range start = " + 15000);
		Stdout.log("### ssl tunnel https response timeout = " + proxyRecorderSettings.getSslTunnelTimeout() + " seconds");
		Stdout.log("### debug ssl tunnel = " + ProxySnifferSettings.debugSSLTunnel);
		Stdout.log("###");

		Stdout.log("### time zone = " + ProxySnifferSettings.getTimeZone());
		Stdout.log("### long header fields option = " + HttpRequest.RFC822_LONG_HEADER_FIELDS);
		Stdout.log("### debug http headers = " + ProxySnifferSettings.debugLog);
		Stdout.log("### debug http content = " + ProxySnifferSettings.debugContent);
		Stdout.log("###");

		if (HttpClientWebServerSettings.isHttpActive()) {
			Stdout.log("### HTTP proxy turned to intermediate web server. DNS name = " + HttpClientWebServerSettings.getForwardDnsHostName());
			Stdout.log("### HTTP proxy turned to intermediate web server. Target web server IP address = " + HttpClientWebServerSettings.getForwardIPAddress());
			Stdout.log("### HTTP proxy turned to intermediate web server. Target web server IP port = " + HttpClientWebServerSettings.getForwardPort());
			Stdout.log("###");
		}
		if (HttpClientWebServerSettings.isHttpsActive()) {
			Stdout.log("### HTTPS proxy turned to intermediate web server. DNS name = " + HttpClientWebServerSettings.getForwardDnsHostName());
			Stdout.log("### HTTPS proxy turned to intermediate web server. Target web server IP address = " + HttpClientWebServerSettings.getForwardIPAddress());
			Stdout.log("### HTTPS proxy turned to intermediate web server. Target web server IP port = " + HttpClientWebServerSettings.getForwardPort());
			Stdout.log("###");
		}
		// Next-proxy details are printed only when that config is active.
		if (proxyRecorderSettings.getNextProxyConfig().isActive()) {
			Stdout.log("### next http proxy host= " + proxyRecorderSettings.getNextProxyConfig().getHttpHost());
			Stdout.log("### next http proxy port = " + proxyRecorderSettings.getNextProxyConfig().getHttpPort());
			Stdout.log("### next https proxy host= " + proxyRecorderSettings.getNextProxyConfig().getHttpsHost());
			Stdout.log("### next https proxy port = " + proxyRecorderSettings.getNextProxyConfig().getHttpsPort());
			if (proxyRecorderSettings.getNextProxyConfig().getNoNextProxy().length() > 0) {
				Stdout.log("### no next proxy for = " + proxyRecorderSettings.getNextProxyConfig().getNoNextProxy());
			}
			Stdout.log("###");
		}
		if (dnsCache != null) {
			Stdout.log("### " + dnsCache.getConfigInfoText());
		}
		// Each filter list is dumped only when it has entries.
		if (whitelistConfig.getWhitelistSize() > 0) {
			whitelistConfig.dumpConfig("### ");
		}
		if (blacklistConfig.getBlacklistSize() > 0) {
			blacklistConfig.dumpConfig("### ");
		}
		if (urlWhitelistConfig.getWhitelistSize() > 0) {
			urlWhitelistConfig.dumpConfig("### ");
		}
		if (urlBlacklistConfig.getBlacklistSize() > 0) {
			urlBlacklistConfig.dumpConfig("### ");
		}
		if (urlRegexWhitelistConfig.getWhitelistSize() > 0) {
			urlRegexWhitelistConfig.dumpConfig("### ");
		}
		if (urlRegexBlacklistConfig.getBlacklistSize() > 0) {
			urlRegexBlacklistConfig.dumpConfig("### ");
		}
		// -1 means no outbound timeout is set.
		if (proxyRecorderSettings.getOutboundProxyTimeout() != -1) {
			Stdout.log("### outbound proxy timeout = " + proxyRecorderSettings.getOutboundProxyTimeout() + " seconds");
		}
		if (proxyRecorderSettings.isRecordFailedTransmitRequests()) {
			Stdout.log("### record failed transmit requests = " + proxyRecorderSettings.isRecordFailedTransmitRequests());
		}
		Stdout.log("### [end of proxy recorder startup settings]");
		Stdout.log();
	}

	/**
	 * Loads the splash class by name through reflection, so startup works without it; every
	 * reflection failure yields null, which callers check.
	 */
	private static JWindow showSplashScreen(String splashScreenImage) {
		JWindow splashScreen=null;
		// Fixed at 1, so the String-constructor path below is the one that runs.
		int selectConstructor=1;
		try {
			Class<?> splashScreenClass=Class.forName("buhl.prx.gui.ProxySnifferSplashScreen");
			boolean useDefaultConstructor=false;
			if (selectConstructor == 0) {
				useDefaultConstructor=true;
			}
			if (useDefaultConstructor == false) {
				Class classParameterTypes[]=new Class[1];
				classParameterTypes[0]=java.lang.String.class;
				Constructor constructor;
				try {
					constructor=splashScreenClass.getConstructor(classParameterTypes);

					String parameters[]={splashScreenImage};
					try {
						// The image path is the single constructor argument.
						splashScreen=(JWindow)constructor.newInstance((Object[])parameters);
					} catch (IllegalArgumentException exc) {
						splashScreen=null;
					} catch (InstantiationException exc) {
						splashScreen=null;
					} catch (IllegalAccessException exc) {
						splashScreen=null;
					} catch (InvocationTargetException exc) {
						splashScreen=null;
					}
				} catch (SecurityException e) {
					splashScreen=null;
				} catch (NoSuchMethodException e) {
					splashScreen=null;
				}
			}
			if (useDefaultConstructor == true) {
				try {
					splashScreen=(JWindow)splashScreenClass.newInstance();
				} catch (InstantiationException exc) {
					splashScreen=null;
				} catch (IllegalAccessException exc) {
					splashScreen=null;
				}
			}
		} catch (ClassNotFoundException exc) {
			splashScreen=null;
		}
		return splashScreen;
	}


	/**
	 * Runs only the web admin thread, used when the license is rejected, and blocks while that
	 * thread lives; an interrupt or any error ends the process.
	 */
	private static void startWebAmin(String args[]) {
		try {
			ProxySnifferWebAdminThread proxySnifferWebAdminThread=null;
			String port=ParseArgs.getString(args, "-port");
			if (port == null) {
				port=startupOptions.getParameter("-port");
			}
			proxySnifferWebAdminThread=new ProxySnifferWebAdminThread(port);
			proxySnifferWebAdminThread.setDaemon(true);
			proxySnifferWebAdminThread.start();
			while (proxySnifferWebAdminThread.isAlive()) {
				try {
					Thread.currentThread();
					Thread.sleep(1000);
				} catch (InterruptedException exc) {
					Stdout.log("Acme ZebraTester stopped - process terminated");
					System.exit(1);
				}
			}
		} catch (Throwable t) {
			Stdout.log(Level.FATAL, "fatal error in Proxy Sniffer - process terminated ", t);
			System.exit(-1);
		}
	}

	/**
	 * Starts the REST API server with every URL mapped to one control weblet; any failure is
	 * logged and startup continues without it.
	 */
	private static void startRESTAPIServer(int runAtPort) {
		try {
			// Maps the "class" extension to JSON.
			String[][] mime={
					{"class", "application/json"}
			};
			Httpd httpd=new Httpd();
			httpd.setServerName("Recorder REST Server");
			httpd.setServerPort(runAtPort);
			Httpd.setTimeZone(ProxySnifferSettings.getTimeZone());
			httpd.setRequestTimeout(60 * 3);
			httpd.setMimeMapping(mime);
			httpd.setDefaultContent("");
			// The welcome page and the catch-all mapping point at the same weblet.
			httpd.setWelcomePage("/syteto/proxysniffer/PrxControlWeblet");
			httpd.addUrlFileMapping("/*", "/syteto/proxysniffer/PrxControlWeblet");
			httpd.addFilter("syteto.proxysniffer.PrxControlSuppressResponseCacheFilter");

			// Basic authentication is added only when prxControlBasicAuth.dat exists in the
			// working directory.
			File basicAuthFile=new File("prxControlBasicAuth.dat");
			if (basicAuthFile.exists()) {
				httpd.addFilter("syteto.proxysniffer.PrxControlBasicAuthFilter");
			}

			httpd.start();
		} catch (Exception exc) {
			Stdout.log(Level.ERROR, "unable to start Proxy Recorder REST API server", exc);
		}
	}


	/**
	 * Writes the current time to a uniquely named temp file, reads it back and deletes it. Returns
	 * true only if all three steps succeed and the value read matches.
	 */
	public static boolean checkProxySnifferWorkingDirectoryWriteAccess() {
		String workingDirectory=System.getProperty("user.dir");
		if (workingDirectory.endsWith(File.separator) == false) {
			workingDirectory+=File.separator;
		}
		long now=System.currentTimeMillis();
		// The millisecond time stamp in the name keeps the check from touching an existing file.
		String fileName=workingDirectory + "prxCheckWriteAccess_" + now + ".tmp";
		DataOutputStream dos=null;
		DataInputStream dis=null;
		try {
			dos=new DataOutputStream(new FileOutputStream(fileName));
			dos.writeLong(now);
			dos.close();
			dis=new DataInputStream(new FileInputStream(fileName));
			long readNow=dis.readLong();
			dis.close();
			// A file that cannot be deleted also fails the check.
			if (new File(fileName).delete() == false) {
				throw new IOException("write check failed - unable to delete file " + fileName);
			}
			if (readNow != now) {
				throw new IOException("write check failed - invalid time stamp read from file " + fileName);
			}
		} catch (Throwable t) {
			Stdout.log(Level.ERROR, "proxy recorder - no write access to working directory", t);
			if (dos != null) {
				try {
					dos.close();
				} catch (Exception | Error exc) {}
			}
			if (dis != null) {
				try {
					dis.close();
				} catch (Exception | Error exc) {}
			}
			return false;
		}
		return true;
	}

}
