package syteto.proxysniffer;

/**
 * The summary of a loaded .prxdat session that the web admin keeps: file name and the
 * descriptive fields of the session.
 */
public class ProxyDataDumpInfo {

	private String filename = "";

	public ProxyDataDumpInfo() {
	}

	public ProxyDataDumpInfo(ProxyDataDumpInfo other) {
		if (other != null) {
			filename = other.filename;
		}
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}
}
