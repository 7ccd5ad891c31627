package syteto.proxysniffer;

import java.util.Date;

/**
 * The summary of a loaded .prxdat session that the web admin keeps: the file name, the
 * descriptive header and the number of pages and URLs.
 */
public class ProxyDataDumpInfo {

	private String filename = "";
	private String title = "";
	private String author = "";
	private String comment = "";
	private Date saveDate = null;
	private int pageCount = 0;
	private int urlCount = 0;

	public ProxyDataDumpInfo() {
	}

	/* extracts the summary of a session */
	public ProxyDataDumpInfo(ProxyDataDump proxyDataDump) {
		filename = (proxyDataDump.getFilename() == null) ? "" : proxyDataDump.getFilename();
		title = proxyDataDump.getTitle();
		author = proxyDataDump.getAuthor();
		comment = proxyDataDump.getComment();
		saveDate = proxyDataDump.getSaveDate();
		for (int i = 0; i < proxyDataDump.getProxyData().size(); i++) {
			ProxyDataRecord dataRecord = (ProxyDataRecord) proxyDataDump.getProxyData().elementAt(i);
			if (dataRecord.isDataTypePageBreak()) {
				pageCount++;
			}
			if (dataRecord.isDataTypeHttpData()) {
				urlCount++;
			}
		}
	}

	public ProxyDataDumpInfo(ProxyDataDumpInfo other) {
		filename = other.filename;
		title = other.title;
		author = other.author;
		comment = other.comment;
		saveDate = other.saveDate;
		pageCount = other.pageCount;
		urlCount = other.urlCount;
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

	public String getAuthor() {
		return author;
	}

	public String getComment() {
		return comment;
	}

	public Date getSaveDate() {
		return saveDate;
	}

	public int getPageCount() {
		return pageCount;
	}

	public int getUrlCount() {
		return urlCount;
	}
}
