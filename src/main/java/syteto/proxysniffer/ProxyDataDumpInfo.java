/*
 * Keeps a file name, title and comment taken from a session or from another info object; the
 * session constructor turns null into "", so getters give non-null values unless setFilename is
 * handed null.
 */
package syteto.proxysniffer;

/**
 * What the web admin keeps of the loaded .prxdat session: its file name, title and comment.
 */
public class ProxyDataDumpInfo {

	private String filename = "";
	private String title = "";
	private String comment = "";

	public ProxyDataDumpInfo() {
	}

	public ProxyDataDumpInfo(ProxyDataDump proxyDataDump) {
		filename = (proxyDataDump.getFilename() == null) ? "" : proxyDataDump.getFilename();
		title = (proxyDataDump.getTitle() == null) ? "" : proxyDataDump.getTitle();
		comment = (proxyDataDump.getComment() == null) ? "" : proxyDataDump.getComment();
	}

	/**
	 * Copies field by field; the strings are immutable, so the copy shares no changeable state.
	 */
	public ProxyDataDumpInfo(ProxyDataDumpInfo other) {
		filename = other.filename;
		title = other.title;
		comment = other.comment;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public String getTitle() {
		return title;
	}

	public String getComment() {
		return comment;
	}
}
