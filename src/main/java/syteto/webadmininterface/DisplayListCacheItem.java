package syteto.webadmininterface;

import syteto.proxysniffer.ProxyDataRecord;

/**
 * One record of the recorded session as the GUI displays it: the record with its display index
 * and its index in the load test, held by a DisplayListCache (which passes itself, unused here).
 */
public class DisplayListCacheItem {

	private ProxyDataRecord proxyDataRecord;
	private int displayIndex;
	private int loadTestIndex;

	public DisplayListCacheItem(DisplayListCache displayListCache, ProxyDataRecord proxyDataRecord, int displayIndex, int loadTestIndex) {
		this.proxyDataRecord = proxyDataRecord;
		this.displayIndex = displayIndex;
		this.loadTestIndex = loadTestIndex;
	}

	public ProxyDataRecord getProxyDataRecord() {
		return proxyDataRecord;
	}

	public int getDisplayIndex() {
		return displayIndex;
	}

	public int getLoadTestIndex() {
		return loadTestIndex;
	}
}
