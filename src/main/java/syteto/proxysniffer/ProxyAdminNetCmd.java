/*
 * Client side of a command protocol: every public method opens its own TCP connection to the
 * stored host and port, writes an int command code and then its arguments, flushes, reads the
 * answer and closes the connection through try-with-resources. Apart from host and port, no state
 * is kept between calls. Answers take one of three forms: a single int that is read and discarded
 * as an acknowledgement, a result object or value read from the stream, or, for command 52 only,
 * waiting for the server to close. Writes and reads must match the server's handling of each code
 * byte for byte, or the stream loses step.
 */
package syteto.proxysniffer;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Vector;

import syteto.utils.DNSCache;
import syteto.utils.DNSTranslationTable;
import syteto.utils.LoadtestExternalResources;
import syteto.utils.NtlmConfig;
import syteto.utils.PKCS11Config;

/**
 * Client of the recorder's admin port (served by ProxyAdminClientThread): each method opens a
 * connection, sends its command code and arguments and reads the answer in exactly the order in
 * which ProxyAdminClientThread reads and writes them for that code.
 */
public class ProxyAdminNetCmd {

	/**
	 * Milliseconds; it bounds only the connect, and no read timeout is set, so a server that never
	 * answers blocks the read.
	 */
	private static final int CONNECT_TIMEOUT = 15000;

	private String host;
	private int port;

	public ProxyAdminNetCmd(String host, int port) {
		this.host = host;
		this.port = port;
	}

	// --- one connection per command: the command code, then its arguments and answer (also used by the job controller's client)
	public static class Connection implements AutoCloseable {
		/**
		 * Created unconnected when the object is built, so close() has a socket to close even when
		 * connect fails.
		 */
		Socket socket = new Socket();
		public DataInputStream in;
		public DataOutputStream out;

		/**
		 * The command code goes only into the output buffer here; nothing reaches the server until
		 * one of the flush methods runs. On any failure the socket is closed before the exception
		 * is passed on.
		 */
		public Connection(String host, int port, int command) throws IOException {
			try {
				socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT);
				in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
				out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
				out.writeInt(command);
			} catch (IOException e) {
				close();
				throw e;
			}
		}

		/** sends what was written and reads the answer's first int */
		public int flushReadInt() throws IOException {
			// Without this flush the code and arguments stay in the buffer and both sides would
			// wait for each other.
			out.flush();
			return in.readInt();
		}

		/** sends what was written and returns the answer stream */
		public DataInputStream flushIn() throws IOException {
			// Returns the same stream as the in field, so callers may go on reading from c.in
			// after the first value.
			out.flush();
			return in;
		}

		/** for commands without answer: waits until the server has processed and closed */
		public void flushAwaitClose() throws IOException {
			out.flush();
			// The byte read, or -1 at end of stream, is ignored; the call only blocks until the
			// server sends something or closes.
			in.read();
		}

		@Override
		public void close() {
			// Closing the socket also closes both streams; anything written but not flushed is
			// dropped, and errors while closing are ignored.
			try { socket.close(); } catch (IOException e) { }
		}
	}

	/**
	 * Binds the outer instance's host and port, so the command methods pass only the code.
	 */
	private class Cmd extends Connection {
		Cmd(int command) throws IOException {
			super(host, port, command);
		}
	}

	/**
	 * The answer int carries no meaning here; reading it makes the call return only after the
	 * server has handled the command.
	 */
	private void ack(int command) throws IOException {
		try (Cmd c = new Cmd(command)) {
			c.flushReadInt();
		}
	}

	private int readInt(int command) throws IOException {
		try (Cmd c = new Cmd(command)) {
			return c.flushReadInt();
		}
	}

	/**
	 * An int count followed by that many records, each in ProxyDataRecord's own format; a negative
	 * count makes the Vector constructor throw IllegalArgumentException.
	 */
	private static Vector<ProxyDataRecord> readRecords(DataInputStream in) throws IOException {
		int size = in.readInt();
		Vector<ProxyDataRecord> records = new Vector<ProxyDataRecord>(size);
		for (int i = 0; i < size; i++) {
			ProxyDataRecord dataRecord = new ProxyDataRecord();
			dataRecord.readObject(in);
			records.addElement(dataRecord);
		}
		return records;
	}

	// --- recording (1, 2, 3, 20, 21, 22, 40, 260, 261, 402)

	public void startRecord() throws IOException { ack(1); }

	public void stopRecord() throws IOException { ack(2); }

	public void clearRecord() throws IOException { ack(3); }

	public int getRecordState() throws IOException { return readInt(20); }

	public int getRecordVectorSize() throws IOException { return readInt(21); }

	/**
	 * The raw Vector holds ProxyDataRecord elements.
	 */
	public Vector getRecordVector() throws IOException {
		try (Cmd c = new Cmd(22)) {
			return readRecords(c.flushIn());
		}
	}

	/**
	 * Each element must be a ProxyDataRecord; the count is written first, so the server expects
	 * exactly that many records to follow.
	 */
	public void setRecordVector(Vector recordVector) throws IOException {
		try (Cmd c = new Cmd(40)) {
			c.out.writeInt(recordVector.size());
			for (int i = 0; i < recordVector.size(); i++)
				((ProxyDataRecord) recordVector.elementAt(i)).writeObject(c.out);
			c.flushReadInt();
		}
	}

	/**
	 * May return null when the server sends the null length.
	 */
	public String[] getRecordVectorHosts() throws IOException {
		try (Cmd c = new Cmd(260)) {
			return ObjectTransfer.readObjectStringArray(c.flushIn());
		}
	}

	public String[] getShortSessionDump() throws IOException {
		try (Cmd c = new Cmd(261)) {
			return ObjectTransfer.readObjectStringArray(c.flushIn());
		}
	}

	/**
	 * Sends one record, which the server appends, then waits for the acknowledgement.
	 */
	public void appendProxyDataRecord(ProxyDataRecord dataRecord) throws IOException {
		try (Cmd c = new Cmd(402)) {
			dataRecord.writeObject(c.out);
			c.flushReadInt();
		}
	}

	// --- recorder settings and socket pools (8, 9, 10)

	public ProxyRecorderSettings getProxyRecorderSettings() throws IOException {
		try (Cmd c = new Cmd(8)) {
			ProxyRecorderSettings settings = new ProxyRecorderSettings();
			settings.readObject(c.flushIn());
			return settings;
		}
	}

	public void setProxyRecorderSettings(ProxyRecorderSettings settings) throws IOException {
		try (Cmd c = new Cmd(9)) {
			settings.writeObject(c.out);
			c.flushReadInt();
		}
	}

	public void makeNewProxySocketPools() throws IOException { ack(10); }

	// --- page breaks (11, 14, 15, 16, 19, 113)

	public void insertPageBreak(String comment, long delayMillis, String delaySecondsVariable, int randomization) throws IOException {
		// Arguments go in the order comment, delay, delay variable, randomization, the same order
		// the other page break commands use.
		try (Cmd c = new Cmd(11)) {
			ObjectTransfer.writeObjectString(c.out, comment);
			c.out.writeLong(delayMillis);
			ObjectTransfer.writeObjectString(c.out, delaySecondsVariable);
			c.out.writeInt(randomization);
			c.flushReadInt();
		}
	}

	public void modifyPageBreakDelayAll(long delayMillis, String delaySecondsVariable, int randomization) throws IOException {
		try (Cmd c = new Cmd(14)) {
			c.out.writeLong(delayMillis);
			ObjectTransfer.writeObjectString(c.out, delaySecondsVariable);
			c.out.writeInt(randomization);
			c.flushReadInt();
		}
	}

	/**
	 * The page break is given by its item position, unlike the id-based commands 7 and 113.
	 */
	public void setCollapsedPageBreak(int item, boolean isCollapsed) throws IOException {
		try (Cmd c = new Cmd(15)) {
			c.out.writeInt(item);
			c.out.writeBoolean(isCollapsed);
			c.flushReadInt();
		}
	}

	public boolean isCollapsedPageBreak(int item) throws IOException {
		try (Cmd c = new Cmd(16)) {
			c.out.writeInt(item);
			return c.flushIn().readBoolean();
		}
	}

	/** @return the number of removed page break actions */
	public int cleanupPageBreakActions() throws IOException { return readInt(19); }

	/** inserts a page break before (or after) the record with this id */
	public void addPageBreakById(long dataRecordId, boolean setBefore, String comment, long delayMillis, String delaySecondsVariable, int randomization) throws IOException {
		// The record id comes first, then the before/after flag, then the same four page break
		// fields as command 11.
		try (Cmd c = new Cmd(113)) {
			c.out.writeLong(dataRecordId);
			c.out.writeBoolean(setBefore);
			ObjectTransfer.writeObjectString(c.out, comment);
			c.out.writeLong(delayMillis);
			ObjectTransfer.writeObjectString(c.out, delaySecondsVariable);
			c.out.writeInt(randomization);
			c.flushReadInt();
		}
	}

	// --- deleting records and pages (6, 7)

	public void deleteItemsById(long[] dataRecordIds) throws IOException {
		// A null array is sent as the null length.
		try (Cmd c = new Cmd(6)) {
			ObjectTransfer.writeObjectLongArray(c.out, dataRecordIds);
			c.flushReadInt();
		}
	}

	/** deletes the page break with this id and the records of its page */
	public void deletePageById(long dataRecordId) throws IOException {
		try (Cmd c = new Cmd(7)) {
			c.out.writeLong(dataRecordId);
			c.flushReadInt();
		}
	}

	// --- session editing, filter, handlers (31, 32, 35, 60 - 66, 310, 311)

	public ProxyDataDumpSessionFilter getSessionFilter() throws IOException {
		try (Cmd c = new Cmd(31)) {
			ProxyDataDumpSessionFilter filter = new ProxyDataDumpSessionFilter();
			filter.readObject(c.flushIn());
			return filter;
		}
	}

	public void setSessionFilter(ProxyDataDumpSessionFilter filter) throws IOException {
		try (Cmd c = new Cmd(32)) {
			filter.writeObject(c.out);
			c.flushReadInt();
		}
	}

	/** @return the ids of the modified requests */
	public long[] deleteRequestHeaderField(long dataRecordId, String headerName, String onlyRequestContainingThisStringInHeaderValue) throws IOException {
		// The answer may be null if the server sends the null length.
		try (Cmd c = new Cmd(35)) {
			c.out.writeLong(dataRecordId);
			ObjectTransfer.writeObjectString(c.out, headerName);
			ObjectTransfer.writeObjectString(c.out, onlyRequestContainingThisStringInHeaderValue);
			return ObjectTransfer.readObjectLongArray(c.flushIn());
		}
	}

	public ProxySnifferVarSourceHandler getVarSourceHandler() throws IOException {
		try (Cmd c = new Cmd(60)) {
			ProxySnifferVarSourceHandler handler = new ProxySnifferVarSourceHandler();
			handler.readObject(c.flushIn());
			return handler;
		}
	}

	public void setVarSourceHandler(ProxySnifferVarSourceHandler handler) throws IOException {
		try (Cmd c = new Cmd(61)) {
			handler.writeObject(c.out);
			c.flushReadInt();
		}
	}

	public ProxySnifferVarHandler getVarHandler() throws IOException {
		// The var handler's reader may throw three checked exceptions; they are wrapped in an
		// IOException so the method throws only IOException like the others. The connection is
		// already closed when the catch runs.
		try (Cmd c = new Cmd(62)) {
			ProxySnifferVarHandler handler = new ProxySnifferVarHandler();
			handler.readObject(c.flushIn());
			return handler;
		} catch (ProxySnifferVarHandlerDupScopeException | ProxySnifferVarHandlerInvNameException | ProxySnifferVarHandlerKeywordException e) {
			throw new IOException("invalid variable handler received", e);
		}
	}

	public void setVarHandler(ProxySnifferVarHandler handler) throws IOException {
		try (Cmd c = new Cmd(63)) {
			handler.writeObject(c.out);
			c.flushReadInt();
		}
	}

	public LoadtestExternalResources getExternalResources() throws IOException {
		try (Cmd c = new Cmd(64)) {
			LoadtestExternalResources resources = new LoadtestExternalResources();
			resources.readObject(c.flushIn());
			return resources;
		}
	}

	public void setExternalResources(LoadtestExternalResources resources) throws IOException {
		try (Cmd c = new Cmd(65)) {
			resources.writeObject(c.out);
			c.flushReadInt();
		}
	}

	/**
	 * The flag is written before the flush, and the answer is the HAR data as a length-prefixed
	 * byte array.
	 */
	public byte[] getSessionAsHAR(boolean applySessionFilter) throws IOException {
		try (Cmd c = new Cmd(66)) {
			c.out.writeBoolean(applySessionFilter);
			return ObjectTransfer.readObjectByteArray(c.flushIn());
		}
	}

	public ProxySnifferTransactionHandler getTransactionHandler() throws IOException {
		try (Cmd c = new Cmd(310)) {
			ProxySnifferTransactionHandler handler = new ProxySnifferTransactionHandler();
			handler.readObject(c.flushIn());
			return handler;
		}
	}

	public void setTransactionHandler(ProxySnifferTransactionHandler handler) throws IOException {
		try (Cmd c = new Cmd(311)) {
			handler.writeObject(c.out);
			c.flushReadInt();
		}
	}

	// --- parallel execution (382 - 385)

	public void setAllRequestsExecuteSerial(boolean protectFromAutoConfiguration) throws IOException {
		try (Cmd c = new Cmd(382)) {
			c.out.writeBoolean(protectFromAutoConfiguration);
			c.flushReadInt();
		}
	}

	public void autoconfigureExecuteParallelThreads() throws IOException { ack(383); }

	public int getMaxParallelThreadsPerUser() throws IOException { return readInt(384); }

	public void setMaxParallelThreadsPerUser(int maxParallelThreadsPerUser) throws IOException {
		try (Cmd c = new Cmd(385)) {
			c.out.writeInt(maxParallelThreadsPerUser);
			c.flushReadInt();
		}
	}

	// --- certificates and authentication (50 - 53, 58, 59, 501, 502)

	public PKCS12Container getPkcs12Container() throws IOException {
		try (Cmd c = new Cmd(50)) {
			PKCS12Container container = new PKCS12Container();
			container.readObject(c.flushIn());
			return container;
		}
	}

	public void setPkcs12Container(PKCS12Container container) throws IOException {
		try (Cmd c = new Cmd(51)) {
			container.writeObject(c.out);
			c.flushReadInt();
		}
	}

	/** the recorder keeps the NTLM configuration in its string form */
	public void setNtlmAuthentication(NtlmConfig ntlmConfig) throws IOException {
		// This command has no answer int, so the call waits for the server to close the connection
		// instead.
		try (Cmd c = new Cmd(52)) {
			ObjectTransfer.writeObjectString(c.out, ntlmConfig.getObjectString());
			c.flushAwaitClose();
		}
	}

	/**
	 * When the server sends a null string, the default NtlmConfig is returned unchanged.
	 */
	public NtlmConfig getNtlmAuthentication() throws IOException {
		try (Cmd c = new Cmd(53)) {
			NtlmConfig ntlmConfig = new NtlmConfig();
			String objectString = ObjectTransfer.readObjectString(c.flushIn());
			if (objectString != null)
				ntlmConfig.setObjectString(objectString);
			return ntlmConfig;
		}
	}

	public void setPKCS11Config(PKCS11Config pkcs11Config) throws IOException {
		try (Cmd c = new Cmd(58)) {
			pkcs11Config.writeObject(c.out);
			c.flushReadInt();
		}
	}

	/**
	 * The flag is part of the request and is sent in the same flush that waits for the config.
	 */
	public PKCS11Config getPKCS11Config(boolean activatePKCS11LibraryFiles) throws IOException {
		try (Cmd c = new Cmd(59)) {
			c.out.writeBoolean(activatePKCS11LibraryFiles);
			PKCS11Config pkcs11Config = new PKCS11Config();
			pkcs11Config.readObject(c.flushIn());
			return pkcs11Config;
		}
	}

	public DPClientCertContainer getDPClientCertContainer() throws IOException {
		try (Cmd c = new Cmd(501)) {
			DPClientCertContainer container = new DPClientCertContainer();
			container.readObject(c.flushIn());
			return container;
		}
	}

	public void setDPClientCertContainer(DPClientCertContainer container) throws IOException {
		try (Cmd c = new Cmd(502)) {
			container.writeObject(c.out);
			c.flushReadInt();
		}
	}

	// --- recorder process (999, 1000, 1001, 10011)

	public String getPrxVersion() throws IOException {
		try (Cmd c = new Cmd(999)) {
			return ObjectTransfer.readObjectString(c.flushIn());
		}
	}

	/**
	 * The time zone is sent as a string and the call returns after the acknowledgement.
	 */
	public void setTimeZome(String timeZone) throws IOException {
		try (Cmd c = new Cmd(1000)) {
			ObjectTransfer.writeObjectString(c.out, timeZone);
			c.flushReadInt();
		}
	}

	public String getProxySnifferWorkingDirectory() throws IOException {
		try (Cmd c = new Cmd(1001)) {
			return ObjectTransfer.readObjectString(c.flushIn());
		}
	}

	public boolean checkProxySnifferWorkingDirectoryWriteAccess() throws IOException {
		try (Cmd c = new Cmd(10011)) {
			return c.flushIn().readBoolean();
		}
	}

	// --- black- and whitelists (1006 - 1009, 10006 - 10009, 10020 - 10023)

	private <T extends RecorderListConfig> T getList(int command, T list) throws IOException {
		// The caller passes a new list of the concrete type, which reads its own format and is
		// returned with that type.
		try (Cmd c = new Cmd(command)) {
			list.readObject(c.flushIn());
			return list;
		}
	}

	private void setList(int command, RecorderListConfig list) throws IOException {
		try (Cmd c = new Cmd(command)) {
			list.writeObject(c.out);
			c.flushReadInt();
		}
	}

	/**
	 * Each list kind has its own pair of codes, one to read it and one to write it.
	 */
	public RecorderBlacklistConfig getRecorderBlacklist() throws IOException { return getList(1006, new RecorderBlacklistConfig()); }

	public void setRecorderBlacklist(RecorderBlacklistConfig list) throws IOException { setList(1007, list); }

	public RecorderWhitelistConfig getRecorderWhitelist() throws IOException { return getList(1008, new RecorderWhitelistConfig()); }

	public void setRecorderWhitelist(RecorderWhitelistConfig list) throws IOException { setList(1009, list); }

	public RecorderURLBlacklistConfig getRecorderURLBlacklist() throws IOException { return getList(10006, new RecorderURLBlacklistConfig()); }

	public void setRecorderURLBlacklist(RecorderURLBlacklistConfig list) throws IOException { setList(10007, list); }

	public RecorderURLWhitelistConfig getRecorderURLWhitelist() throws IOException { return getList(10008, new RecorderURLWhitelistConfig()); }

	public void setRecorderURLWhitelist(RecorderURLWhitelistConfig list) throws IOException { setList(10009, list); }

	public RecorderURLRegexBlacklistConfig getRecorderURLRegexBlacklist() throws IOException { return getList(10020, new RecorderURLRegexBlacklistConfig()); }

	public void setRecorderURLRegexBlacklist(RecorderURLRegexBlacklistConfig list) throws IOException { setList(10021, list); }

	public RecorderURLRegexWhitelistConfig getRecorderURLRegexWhitelist() throws IOException { return getList(10022, new RecorderURLRegexWhitelistConfig()); }

	public void setRecorderURLRegexWhitelist(RecorderURLRegexWhitelistConfig list) throws IOException { setList(10023, list); }

	// --- DNS (1010 - 1014)

	/** @return null if the recorder uses the operating system's DNS */
	public DNSCache getRecorderDNSConfig() throws IOException {
		// The flag is read first; only when it is true does a DNSCache record follow on the same
		// stream.
		try (Cmd c = new Cmd(1010)) {
			if (!c.flushIn().readBoolean())
				return null;
			DNSCache dnsCache = new DNSCache();
			dnsCache.readObject(c.in);
			return dnsCache;
		}
	}

	/** null sets the recorder back to the operating system's DNS */
	public void setRecorderDNSConfig(DNSCache dnsCache) throws IOException {
		// The flag tells the server whether a DNSCache record follows, so writing one without the
		// other would put the stream out of step.
		try (Cmd c = new Cmd(1011)) {
			c.out.writeBoolean(dnsCache != null);
			if (dnsCache != null)
				dnsCache.writeObject(c.out);
			c.flushReadInt();
		}
	}

	/** @return false if the recorder has no DNS configuration of its own */
	public boolean clearRecorderDNSResolveCache() throws IOException {
		try (Cmd c = new Cmd(1012)) {
			return c.flushIn().readBoolean();
		}
	}

	public DNSTranslationTable getRecorderDNSTranslationTable() throws IOException {
		try (Cmd c = new Cmd(1013)) {
			if (!c.flushIn().readBoolean())
				return null;
			DNSTranslationTable table = new DNSTranslationTable();
			table.readObject(c.in);
			return table;
		}
	}

	/** @return false if the recorder has no DNS configuration to take the table */
	public boolean setRecorderDNSTranslationTable(DNSTranslationTable table) throws IOException {
		// Same flag-then-record layout as command 1011, but the answer is a boolean instead of an
		// acknowledgement int.
		try (Cmd c = new Cmd(1014)) {
			c.out.writeBoolean(table != null);
			if (table != null)
				table.writeObject(c.out);
			return c.flushIn().readBoolean();
		}
	}

	// --- recorder plug-ins (1021 - 1024)

	public ProxyRecorderPluginOutlineInfo[] recorderPluginsGetList() throws IOException {
		try (Cmd c = new Cmd(1021)) {
			// The first int of the answer is the plugin count and sets the array size; each info
			// then reads its record from c.in.
			ProxyRecorderPluginOutlineInfo[] infos = new ProxyRecorderPluginOutlineInfo[c.flushReadInt()];
			for (int i = 0; i < infos.length; i++) {
				infos[i] = new ProxyRecorderPluginOutlineInfo();
				infos[i].readObject(c.in);
			}
			return infos;
		}
	}

	public boolean recorderPluginSetActive(String pluginClassName, boolean active) throws IOException {
		try (Cmd c = new Cmd(1022)) {
			ObjectTransfer.writeObjectString(c.out, pluginClassName);
			c.out.writeBoolean(active);
			return c.flushIn().readBoolean();
		}
	}

	public void recorderPluginsRescan() throws IOException { ack(1023); }

	/** @return null on success, otherwise the error message */
	public String recorderPluginManualCall(String pluginClassName, String[] arguments) throws IOException {
		// A null argument array is sent as the null length.
		try (Cmd c = new Cmd(1024)) {
			ObjectTransfer.writeObjectString(c.out, pluginClassName);
			ObjectTransfer.writeObjectStringArray(c.out, arguments);
			return ObjectTransfer.readObjectString(c.flushIn());
		}
	}
}
