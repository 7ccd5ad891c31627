package syteto.pagescanner;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.URL;

import syteto.proxysniffer.ObjectTransfer;

/**
 * The input of a page scan: the starting web page, the most web pages to scan and the timeout of
 * each URL call in seconds. Only pages on the starting page's host and port are scanned for
 * further links; URLs on other web servers are called but not scanned.
 */
public class HtmlPageScannerResources {

	private String startingWebPage;
	private int maxWebPages;
	private int timeout;

	public HtmlPageScannerResources(String startingWebPage, int maxWebPages, int timeout) {
		this.startingWebPage = startingWebPage;
		this.maxWebPages = maxWebPages;
		this.timeout = timeout;
	}

	public String getStartingWebPage() {
		return startingWebPage;
	}

	public int getMaxWebPages() {
		return maxWebPages;
	}

	public int getTimeout() {
		return timeout;
	}

	public boolean isScannedWebServer(String absoluteUrl) throws IOException {
		URL start = new URL(startingWebPage), url = new URL(absoluteUrl);
		return start.getHost().equalsIgnoreCase(url.getHost()) && start.getPort() == url.getPort() && start.getProtocol().equalsIgnoreCase(url.getProtocol());
	}

	public void writeObject(DataOutputStream out) throws IOException {
		ObjectTransfer.writeObjectString(out, startingWebPage);
		out.writeInt(maxWebPages);
		out.writeInt(timeout);
	}

	public static HtmlPageScannerResources readObject(DataInputStream in) throws IOException {
		return new HtmlPageScannerResources(ObjectTransfer.readObjectString(in), in.readInt(), in.readInt());
	}
}
