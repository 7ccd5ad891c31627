/*
 * Crawls a web site breadth first from a starting page and calls each distinct absolute URL once.
 * scan() processes the starting page, then takes queued pages from the front of pagesToScan.
 * scanWebPage pulls the title and every href/src value out of a page. process() calls each
 * resolved URL, follows redirect targets and queues new HTML pages of the scanned server.
 * abortScan() sets a volatile flag that both loops check.
 */
package syteto.pagescanner;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Scans a web site from its starting web page: calls each URL once, scans the web pages of the
 * starting page's web server for hyperlinks (A, AREA, FRAME, IFRAME) and embedded elements (IMG,
 * SCRIPT, LINK, EMBED), follows redirections, and counts pages, URL calls and received bytes.
 */
public class HtmlPageScannerProcessor {

	public static final int STATUS_RUNNING = 1;
	public static final int STATUS_COMPLETED = 2;
	public static final int STATUS_MAX_WEB_PAGES_REACHED = 3;
	public static final int STATUS_ABORTED = 4;

	/**
	 * Group 1 is the tag name, and groups 2, 3 and 4 hold a double-quoted, single-quoted or
	 * unquoted href/src value; exactly one of them is set per match.
	 */
	private static final Pattern LINK = Pattern.compile("<(a|area|frame|iframe|img|script|link|embed)\\b[^>]*?\\s(?:href|src)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s>]+))", Pattern.CASE_INSENSITIVE);
	private static final Pattern TITLE = Pattern.compile("<title[^>]*>(.*?)</title>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

	private HtmlPageScannerResources resources;
	private HtmlPageScannerProcessedMap processedMap = new HtmlPageScannerProcessedMap(true);
	private int status = STATUS_RUNNING;
	private long scanStartTime = System.currentTimeMillis();
	private long scanEndTime = -1;
	private int scannedWebPagesCounter = 0;
	private int executedUrlCounter = 0;
	private long totalScannedBytes = 0;
	/**
	 * A FIFO queue: process() appends pages and scan() removes them from the front, which makes
	 * the crawl breadth first.
	 */
	private Vector<HtmlPageScannerElement> pagesToScan = new Vector<HtmlPageScannerElement>();
	private volatile boolean abort = false;

	public HtmlPageScannerProcessor(HtmlPageScannerResources resources) {
		this.resources = resources;
	}

	void scan() throws IOException {
		try {
			process(resources.getStartingWebPage(), false);
			while (pagesToScan.size() > 0) {
				// The limit is checked before each page, so with maxWebPages 10 an eleventh queued
				// page ends the scan with this status, while a queue that empties after exactly 10
				// pages completes normally.
				if (scannedWebPagesCounter >= resources.getMaxWebPages()) {
					status = STATUS_MAX_WEB_PAGES_REACHED;
					return;
				}
				if (abort) {
					status = STATUS_ABORTED;
					return;
				}
				scanWebPage(pagesToScan.remove(0));
			}
		}
		finally {
			// A status set by an early return is kept; this block also runs when an IOException
			// ends the scan.
			if (status == STATUS_RUNNING) status = abort ? STATUS_ABORTED : STATUS_COMPLETED;
			scanEndTime = System.currentTimeMillis();
		}
	}

	private void scanWebPage(HtmlPageScannerElement page) throws IOException {
		scannedWebPagesCounter++;
		// ISO-8859-1 maps every byte to one char, so decoding never fails whatever charset the
		// page really uses.
		String html = new String(page.getContent(), StandardCharsets.ISO_8859_1);
		Matcher title = TITLE.matcher(html);
		if (title.find()) page.setHtmlTitle(title.group(1).trim());
		Matcher m = LINK.matcher(html);
		while (m.find() && !abort) {
			String originalUrl = (m.group(2) != null) ? m.group(2) : (m.group(3) != null) ? m.group(3) : m.group(4);
			String absoluteUrl = absoluteUrl(page.getAbsoluteUrl(), originalUrl.trim());
			if (absoluteUrl == null) continue;
			page.addHyperlink(new HtmlPageScannerHyperlinkElement(originalUrl, absoluteUrl));
			String tag = m.group(1).toLowerCase();
			// Links from A, AREA, FRAME and IFRAME are followed as pages, and all other tags count
			// as embedded. The element is marked as referenced even if it was already in the map,
			// which getNonReferencedRedirections relies on.
			process(absoluteUrl, !(tag.equals("a") || tag.equals("area") || tag.contains("frame"))).setReferencedInWebPage();
		}
	}

	// --- calls the URL once and sorts it into its element type; web pages of the scanned web server are queued for scanning
	private HtmlPageScannerElement process(String absoluteUrl, boolean embedded) throws IOException {
		HtmlPageScannerElement e = processedMap.getPageScannerElement(absoluteUrl);
		if (e != null) return e;
		e = new HtmlPageScannerElement(absoluteUrl);
		// The element is added before it is executed, so a redirect cycle A to B to A ends when
		// the second A is found in the map.
		processedMap.add(e);
		e.execute(resources.getTimeout());
		executedUrlCounter++;
		totalScannedBytes += e.getContentSize();
		String location = getRedirectLocation(e);
		// A 3xx with a Location header is checked before the server test, so a redirect to another
		// server still gets type 3, and its target inherits the embedded flag.
		if (e.getHttpStatus() >= 300 && e.getHttpStatus() < 400 && location != null) {
			e.setElementType(3);
			String target = absoluteUrl(absoluteUrl, location);
			if (target != null) {
				e.addHyperlink(new HtmlPageScannerHyperlinkElement(location, target));
				process(target, embedded);
			}
		}
		else if (!resources.isScannedWebServer(absoluteUrl)) e.setElementType(2);
		else if (embedded) e.setElementType(-1);
		else if (e.getHttpStatus() < 100) e.setElementType(1);	// a web page that could not be called (no HTTP status)
		else if (e.getHttpStatus() >= 200 && e.getHttpStatus() < 300 && "TEXT/HTML".equals(e.getContentType()) && e.getContent() != null) {
			e.setElementType(1);
			// Only a 2xx page of the scanned server with content type exactly TEXT/HTML and
			// non-null content is queued.
			pagesToScan.addElement(e);
		}
		else e.setElementType(3);
		return e;
	}

	private static String getRedirectLocation(HtmlPageScannerElement e) {
		String[] header = e.getResponseHeader();
		// The loop starts at index 1 and skips the first entry. The match ignores case, so the
		// entry 'location:  /a' gives '/a'.
		for (int i = 1; i < header.length; i++)
			if (header[i].regionMatches(true, 0, "Location:", 0, 9)) return header[i].substring(9).trim();
		return null;
	}

	// --- http(s) URLs only, without #fragment; null for other links (mailto:, javascript:, ...)
	private static String absoluteUrl(String base, String url) {
		try {
			// Relative links resolve against the page URL, and &amp; becomes &. A link such as
			// javascript:x fails to parse, and the resulting MalformedURLException, an
			// IOException, yields null.
			URL u = new URL(new URL(base), url.replace("&amp;", "&"));
			if (!u.getProtocol().equals("http") && !u.getProtocol().equals("https")) return null;
			String s = u.toString();
			return (s.indexOf('#') != -1) ? s.substring(0, s.indexOf('#')) : s;
		}
		catch (IOException ex) {
			return null;
		}
	}

	/* the scan stops after the URL call in progress */
	public void abortScan() {
		abort = true;
	}

	public boolean scanTerminated() {
		return status != STATUS_RUNNING;
	}

	int getStatus() {
		return status;
	}

	public static String processorStatusToString(int status) {
		switch (status) {
			case STATUS_RUNNING: return "running";
			case STATUS_COMPLETED: return "completed";
			case STATUS_MAX_WEB_PAGES_REACHED: return "completed - max. number of web pages reached";
			case STATUS_ABORTED: return "aborted";
			default: return "unknown";
		}
	}

	public HtmlPageScannerProcessedMap getHtmlPageScannerProcessedMap() {
		return processedMap;
	}

	public long getScanStartTime() {
		return scanStartTime;
	}

	/* seconds */
	public int getElapsedScanTime() {
		// While scanEndTime is still -1 the current time is used; 61500 ms gives 61.
		return (int) (((scanEndTime == -1) ? System.currentTimeMillis() : scanEndTime) - scanStartTime) / 1000;
	}

	public int getScannedWebPagesCounter() {
		return scannedWebPagesCounter;
	}

	public int getExecutedUrlCounter() {
		return executedUrlCounter;
	}

	public long getTotalScannedBytes() {
		return totalScannedBytes;
	}

	// --- the counters, then (unless infoOnly) the elements
	void writeObject(DataOutputStream out) throws IOException {
		out.writeInt(status);
		out.writeLong(scanStartTime);
		out.writeLong(scanEndTime);
		out.writeInt(scannedWebPagesCounter);
		out.writeInt(executedUrlCounter);
		out.writeLong(totalScannedBytes);
		processedMap.writeObject(out);
	}

	static HtmlPageScannerProcessor readObject(DataInputStream in, HtmlPageScannerResources resources, boolean infoOnly) throws IOException {
		HtmlPageScannerProcessor p = new HtmlPageScannerProcessor(resources);
		p.status = in.readInt();
		p.scanStartTime = in.readLong();
		p.scanEndTime = in.readLong();
		p.scannedWebPagesCounter = in.readInt();
		p.executedUrlCounter = in.readInt();
		p.totalScannedBytes = in.readLong();
		// With infoOnly the map stays empty and the element bytes are left unread in the stream.
		if (!infoOnly) p.processedMap = HtmlPageScannerProcessedMap.readObject(in);
		return p;
	}
}
