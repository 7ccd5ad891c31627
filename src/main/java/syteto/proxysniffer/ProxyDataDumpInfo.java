package syteto.proxysniffer;

/**
 * What the web admin keeps of the loaded .prxdat session: its file name.
 */
public class ProxyDataDumpInfo {

	private String filename = "";

	public ProxyDataDumpInfo() {
	}

	public ProxyDataDumpInfo(ProxyDataDump proxyDataDump) {
		filename = (proxyDataDump.getFilename() == null) ? "" : proxyDataDump.getFilename();
	}

	public ProxyDataDumpInfo(ProxyDataDumpInfo other) {
		filename = other.filename;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}
}
