package syteto.pagescanner;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.logging.log4j.Level;

import syteto.proxysniffer.ObjectTransfer;
import syteto.proxysniffer.Stdout;

/**
 * The thread that scans a web site page by page (the GUI's page scanner). The web admin holds
 * the running scan in WebAdmin.pageScannerThread. A finished scan is saved as a scan result file
 * (.prxscn: gzip of the scan input, the annotation, the counters and the elements) and loaded
 * from it again; new PageScannerThread(path, true) loads only input, annotation and counters.
 */
public class PageScannerThread extends Thread {

	private HtmlPageScannerResources resources;
	private HtmlPageScannerProcessor processor;
	private String comment;

	// --- a new scan, started by start()
	public PageScannerThread(HtmlPageScannerResources resources, String comment) {
		this.resources = resources;
		this.comment = comment;
		processor = new HtmlPageScannerProcessor(resources);
	}

	public PageScannerThread(String filePath) throws IOException {
		this(filePath, false);
	}

	public PageScannerThread(String filePath, boolean infoOnly) throws IOException {
		try (FileInputStream fileIn = new FileInputStream(filePath);
				DataInputStream in = new DataInputStream(new BufferedInputStream(new GZIPInputStream(fileIn)))) {
			resources = HtmlPageScannerResources.readObject(in);
			comment = ObjectTransfer.readObjectString(in);
			processor = HtmlPageScannerProcessor.readObject(in, resources, infoOnly);
		}
	}

	@Override
	public void run() {
		try {
			processor.scan();
		}
		catch (Exception e) {
			Stdout.log(Level.ERROR, "page scan failed", e);
		}
	}

	public void save(String filePath) throws IOException {
		try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new GZIPOutputStream(new FileOutputStream(filePath))))) {
			resources.writeObject(out);
			ObjectTransfer.writeObjectString(out, comment);
			processor.writeObject(out);
		}
	}

	public String getStartingWebPage() {
		return resources.getStartingWebPage();
	}

	public String getComment() {
		return comment;
	}

	/* HtmlPageScannerProcessor.STATUS_* */
	public int getStatus() {
		return processor.getStatus();
	}

	public HtmlPageScannerProcessor getHtmlPageScannerProcessor() {
		return processor;
	}

	public HtmlPageScannerResources getHtmlPageScannerResources() {
		return resources;
	}
}
