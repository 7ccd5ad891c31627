package syteto.pagescanner;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import syteto.proxysniffer.ObjectTransfer;

/**
 * A hyperlink found in a scanned web page: the URL as written in the page and the absolute URL
 * that the scanner requested for it.
 */
public class HtmlPageScannerHyperlinkElement {

	private String originalUrl;
	private String absoluteUrl;

	public HtmlPageScannerHyperlinkElement(String originalUrl, String absoluteUrl) {
		this.originalUrl = originalUrl;
		this.absoluteUrl = absoluteUrl;
	}

	public String getOriginalUrl() {
		return originalUrl;
	}

	public String getAbsoluteUrl() {
		return absoluteUrl;
	}

	public void writeObject(DataOutputStream out) throws IOException {
		ObjectTransfer.writeObjectString(out, originalUrl);
		ObjectTransfer.writeObjectString(out, absoluteUrl);
	}

	public static HtmlPageScannerHyperlinkElement readObject(DataInputStream in) throws IOException {
		return new HtmlPageScannerHyperlinkElement(ObjectTransfer.readObjectString(in), ObjectTransfer.readObjectString(in));
	}
}
