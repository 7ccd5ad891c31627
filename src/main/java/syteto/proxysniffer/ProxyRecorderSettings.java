/*
 * Holds the recorder's outbound and SSL/TLS settings as plain fields with defaults. They are
 * serialized as one fixed sequence: the flat values first, then the next-proxy fields. Stream and
 * file use the same byte format, because writeObjectToFile and readObjectFromFile only wrap
 * writeObject and readObject around a buffered file stream. readObject changes nothing until the
 * whole record has been read.
 */
package syteto.proxysniffer;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.logging.log4j.Level;

import syteto.utils.NextProxyConfig;

/**
 * The recorder's network settings (next proxy, SSL/TLS of the tunnel, outbound timeout,
 * recording of failed requests). They travel over the admin protocol and are kept in the file
 * prxsniff.recorder of the runtime data directory.
 */
public class ProxyRecorderSettings {

	/**
	 * getFile appends this directly to the runtime data directory string and adds no separator of
	 * its own.
	 */
	private static final String FILE_NAME = "prxsniff.recorder";

	private NextProxyConfig nextProxyConfig = new NextProxyConfig();
	private String sslProtocolVersion = "all";
	private boolean sslAllowLegacyRenegotiation = false;
	private boolean sslCacheEnabled = true;
	/**
	 * The default is 300 seconds (5 * 60).
	 */
	private int sslCacheTimeout = 5 * 60;				// seconds
	private boolean sslApplyCompatibilityBugfix = false;
	private int sslTunnelTimeout = 60;					// seconds
	private boolean sslSNIEnabled = true;
	private boolean sslSNICritical = false;
	private boolean sslDebugHandshake = false;
	private int outboundProxyTimeout = -1;				// -1 = no timeout
	private boolean recordFailedTransmitRequests = false;

	public NextProxyConfig getNextProxyConfig() { return nextProxyConfig; }
	public void setNextProxyConfig(NextProxyConfig nextProxyConfig) { this.nextProxyConfig = nextProxyConfig; }
	public String getSslProtocolVersion() { return sslProtocolVersion; }
	public void setSslProtocolVersion(String sslProtocolVersion) { this.sslProtocolVersion = sslProtocolVersion; }
	public boolean getSslAllowLegacyRenegotiation() { return sslAllowLegacyRenegotiation; }
	public void setSslAllowLegacyRenegotiation(boolean value) { sslAllowLegacyRenegotiation = value; }
	public boolean getSslCacheEnabled() { return sslCacheEnabled; }
	public void setSslCacheEnabled(boolean value) { sslCacheEnabled = value; }
	public int getSslCacheTimeout() { return sslCacheTimeout; }
	public void setSslCacheTimeout(int value) { sslCacheTimeout = value; }
	public boolean getSslApplyCompatibilityBugfix() { return sslApplyCompatibilityBugfix; }
	public void setSslApplyCompatibilityBugfix(boolean value) { sslApplyCompatibilityBugfix = value; }
	public int getSslTunnelTimeout() { return sslTunnelTimeout; }
	public void setSslTunnelTimeout(int value) { sslTunnelTimeout = value; }
	public boolean isSslSNIEnabled() { return sslSNIEnabled; }
	public void setSslSNIEnabled(boolean value) { sslSNIEnabled = value; }
	public boolean isSslSNICritical() { return sslSNICritical; }
	public void setSslSNICritical(boolean value) { sslSNICritical = value; }
	public boolean isSslDebugHandshake() { return sslDebugHandshake; }
	public void setSslDebugHandshake(boolean value) { sslDebugHandshake = value; }
	public int getOutboundProxyTimeout() { return outboundProxyTimeout; }
	public void setOutboundProxyTimeout(int value) { outboundProxyTimeout = value; }
	public boolean isRecordFailedTransmitRequests() { return recordFailedTransmitRequests; }
	public void setRecordFailedTransmitRequests(boolean value) { recordFailedTransmitRequests = value; }

	// ---

	public void writeObject(DataOutputStream out) throws IOException {
		ObjectTransfer.writeObjectString(out, sslProtocolVersion);
		out.writeBoolean(sslAllowLegacyRenegotiation);
		out.writeBoolean(sslCacheEnabled);
		out.writeInt(sslCacheTimeout);
		out.writeBoolean(sslApplyCompatibilityBugfix);
		out.writeInt(sslTunnelTimeout);
		out.writeBoolean(sslSNIEnabled);
		out.writeBoolean(sslSNICritical);
		out.writeBoolean(sslDebugHandshake);
		out.writeInt(outboundProxyTimeout);
		out.writeBoolean(recordFailedTransmitRequests);

		// The next-proxy block comes after the flat settings; DataOutputStream writes each boolean
		// as one byte and each int as four.
		NextProxyConfig next = nextProxyConfig;
		out.writeBoolean(next.isActive());
		ObjectTransfer.writeObjectString(out, next.getHttpHost());
		out.writeInt(next.getHttpPort());
		ObjectTransfer.writeObjectString(out, next.getHttpsHost());
		out.writeInt(next.getHttpsPort());
		ObjectTransfer.writeObjectString(out, next.getAuthUsername());
		ObjectTransfer.writeObjectString(out, next.getAuthPassword());
		out.writeBoolean(next.isDisabledHttpProxyCache());
		ObjectTransfer.writeObjectString(out, next.getNoNextProxy());
	}

	/**
	 * Every value is read into a local first, and the fields are assigned only after the last
	 * read. An IOException part way through, such as from a truncated file, therefore leaves this
	 * object as it was.
	 */
	public void readObject(DataInputStream in) throws IOException {
		String protocolVersion = ObjectTransfer.readObjectString(in);
		boolean allowLegacyRenegotiation = in.readBoolean();
		boolean cacheEnabled = in.readBoolean();
		int cacheTimeout = in.readInt();
		boolean applyCompatibilityBugfix = in.readBoolean();
		int tunnelTimeout = in.readInt();
		boolean sniEnabled = in.readBoolean();
		boolean sniCritical = in.readBoolean();
		boolean debugHandshake = in.readBoolean();
		int proxyTimeout = in.readInt();
		boolean recordFailed = in.readBoolean();

		// A new NextProxyConfig is filled instead of changing the current one, so a holder of the
		// old object never sees a half-read state.
		NextProxyConfig next = new NextProxyConfig();
		next.setActive(in.readBoolean());
		next.setHttpHost(ObjectTransfer.readObjectString(in));
		next.setHttpPort(in.readInt());
		next.setHttpsHost(ObjectTransfer.readObjectString(in));
		next.setHttpsPort(in.readInt());
		next.setAuthUsername(ObjectTransfer.readObjectString(in));
		next.setAuthPassword(ObjectTransfer.readObjectString(in));
		next.disableHttpProxyCache(in.readBoolean());
		next.setNoNextProxy(ObjectTransfer.readObjectString(in));
		// Reached only after every read has succeeded.
		sslProtocolVersion = protocolVersion;
		sslAllowLegacyRenegotiation = allowLegacyRenegotiation;
		sslCacheEnabled = cacheEnabled;
		sslCacheTimeout = cacheTimeout;
		sslApplyCompatibilityBugfix = applyCompatibilityBugfix;
		sslTunnelTimeout = tunnelTimeout;
		sslSNIEnabled = sniEnabled;
		sslSNICritical = sniCritical;
		sslDebugHandshake = debugHandshake;
		outboundProxyTimeout = proxyTimeout;
		recordFailedTransmitRequests = recordFailed;
		nextProxyConfig = next;
	}

	private static File getFile() {
		// The directory is looked up on every call, so each read or write uses the value current
		// at that moment.
		return new File(ProxySnifferSettings.getRuntimeDataDirectory() + FILE_NAME);
	}

	/**
	 * Reads the settings from the runtime data directory; a missing or broken file keeps the
	 * current values.
	 */
	public void readObjectFromFile() {
		File file = getFile();
		// When there is no file yet, such as on first start, the values are kept and no error is
		// logged.
		if (!file.exists())
			return;
		try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)))) {
			readObject(in);
		} catch (IOException e) {
			Stdout.log(Level.ERROR, "failed to read proxy recorder settings file " + file, e);
		}
	}

	public void writeObjectToFile() {
		File file = getFile();
		// FileOutputStream replaces the file's content. Closing the stream in try-with-resources
		// flushes the buffer, so the data reaches the file only at that point.
		try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)))) {
			writeObject(out);
		} catch (IOException e) {
			// The error is logged, not thrown, so the settings in memory stay as set even when
			// saving fails.
			Stdout.log(Level.ERROR, "failed to write proxy recorder settings file " + file, e);
		}
	}
}
