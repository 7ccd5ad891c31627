package syteto.proxysniffer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Which recorded URLs the session views leave out: binary content, cached (not modified)
 * responses, errors, responses without HTML or text, and the hosts filter (hosts separated by
 * ",", "!" in front of a host excludes it). The filter travels with the session file.
 */
public class ProxyDataDumpSessionFilter {

	private boolean filterBinary = false;
	private boolean filterCache = false;
	private boolean filterError = false;
	private boolean filterNoHtmlText = false;
	private String filterHost = "";

	public ProxyDataDumpSessionFilter() {
	}

	public ProxyDataDumpSessionFilter(boolean filterBinary, boolean filterCache, boolean filterError, boolean filterNoHtmlText, String filterHost) {
		this.filterBinary = filterBinary;
		this.filterCache = filterCache;
		this.filterError = filterError;
		this.filterNoHtmlText = filterNoHtmlText;
		this.filterHost = (filterHost == null) ? "" : filterHost;
	}

	public boolean hasFilterBinary() {
		return filterBinary;
	}

	public boolean hasFilterCache() {
		return filterCache;
	}

	public boolean hasFilterError() {
		return filterError;
	}

	public boolean hasFilterNoHtmlText() {
		return filterNoHtmlText;
	}

	public String getFilterHost() {
		return filterHost;
	}

	public void writeObject(DataOutputStream dos) throws IOException {
		dos.writeBoolean(filterBinary);
		dos.writeBoolean(filterCache);
		dos.writeBoolean(filterError);
		dos.writeBoolean(filterNoHtmlText);
		ObjectTransfer.writeObjectString(dos, filterHost);
	}

	public void readObject(DataInputStream dis) throws IOException {
		filterBinary = dis.readBoolean();
		filterCache = dis.readBoolean();
		filterError = dis.readBoolean();
		filterNoHtmlText = dis.readBoolean();
		filterHost = ObjectTransfer.readObjectString(dis);
	}
}
