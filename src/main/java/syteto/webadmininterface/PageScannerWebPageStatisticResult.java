package syteto.webadmininterface;

import syteto.pagescanner.HtmlPageScannerElement;

/**
 * The statistic of one scanned web page: its page number (as shown in the scan result), the
 * page, and the time and size of the page with its own elements.
 */
public class PageScannerWebPageStatisticResult {

	private int pageNr;
	private HtmlPageScannerElement element;
	private long totalTime;
	private long totalSize;

	public PageScannerWebPageStatisticResult(int pageNr, HtmlPageScannerElement element, long totalTime, long totalSize) {
		this.pageNr = pageNr;
		this.element = element;
		this.totalTime = totalTime;
		this.totalSize = totalSize;
	}

	public int getPageNr() {
		return pageNr;
	}

	public HtmlPageScannerElement getElement() {
		return element;
	}

	/* milliseconds */
	public long getTotalTime() {
		return totalTime;
	}

	/* bytes */
	public long getTotalSize() {
		return totalSize;
	}
}
