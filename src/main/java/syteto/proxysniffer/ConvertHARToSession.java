package syteto.proxysniffer;

import edu.umass.cs.benchlab.har.HarEntry;
import edu.umass.cs.benchlab.har.HarEntryTimings;
import edu.umass.cs.benchlab.har.HarLog;
import edu.umass.cs.benchlab.har.HarPage;
import edu.umass.cs.benchlab.har.HarWarning;
import edu.umass.cs.benchlab.har.tools.HarFileReader;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

/**
 * Imports a HAR log as recorded session: each HAR page becomes a page break followed by the
 * entries of that page, in time order (entries without a known page come first, under a
 * "Start Page"). The think time of a page is taken from its "_thinkTime" custom field, or else
 * from the time between the end of the last entry and the start of the page's first entry.
 */
public class ConvertHARToSession {

	private HarLog harLog;

	public ConvertHARToSession(HarLog harLog) {
		this.harLog = harLog;
	}

	/* parses HAR file data (JSON); warnings of the parser are logged */
	public static HarLog fromHarFileData(byte[] harFileData) throws IOException {
		List<HarWarning> warnings = new ArrayList<HarWarning>();
		HarLog harLog = new HarFileReader().readHarFile(new ByteArrayInputStream(harFileData), warnings);
		for (HarWarning warning : warnings) {
			Stdout.log("HAR import: " + warning);
		}
		return harLog;
	}

	/* the data records of the session */
	public Vector<ProxyDataRecord> convert() throws IOException {
		Vector<ProxyDataRecord> recordVector = new Vector<ProxyDataRecord>();
		List<HarEntry> entries = new ArrayList<HarEntry>();
		if (harLog.getEntries() != null) {
			entries.addAll(harLog.getEntries().getEntries());
		}
		Collections.sort(entries);
		List<HarPage> pages = new ArrayList<HarPage>();
		if (harLog.getPages() != null) {
			pages.addAll(harLog.getPages().getPages());
		}
		List<String> pageIds = new ArrayList<String>();
		for (HarPage page : pages) {
			pageIds.add(page.getId());
		}

		long lastEntryEnd = -1;
		List<HarEntry> pageEntries = new ArrayList<HarEntry>();
		for (HarEntry entry : entries) {
			if (entry.getPageRef() == null || !pageIds.contains(entry.getPageRef())) {
				pageEntries.add(entry);
			}
		}
		if (pageEntries.size() > 0 || pages.size() == 0) {
			recordVector.addElement(new ProxyDataRecord(0, new HttpPageBreak("Start Page", 0, null, 0)));
			lastEntryEnd = addEntries(recordVector, pageEntries, lastEntryEnd);
		}
		for (HarPage page : pages) {
			pageEntries = new ArrayList<HarEntry>();
			for (HarEntry entry : entries) {
				if (page.getId().equals(entry.getPageRef())) {
					pageEntries.add(entry);
				}
			}
			long delayMillis = 0;
			String thinkTime = page.getCustomFields().getCustomFieldValue("_thinkTime");
			if (thinkTime != null) {
				delayMillis = Long.parseLong(thinkTime);
			} else if (lastEntryEnd != -1 && pageEntries.size() > 0) {
				delayMillis = Math.max(0, pageEntries.get(0).getStartedDateTime().getTime() - lastEntryEnd) / 1000 * 1000;
			}
			String randomization = page.getCustomFields().getCustomFieldValue("_randomization");
			HttpPageBreak httpPageBreak = new HttpPageBreak(page.getTitle(), delayMillis, page.getCustomFields().getCustomFieldValue("_thinkTimeVar"), (randomization == null) ? 0 : Integer.parseInt(randomization));
			recordVector.addElement(new ProxyDataRecord(0, httpPageBreak));
			lastEntryEnd = addEntries(recordVector, pageEntries, lastEntryEnd);
		}
		return recordVector;
	}

	/* timings that a HAR file leaves out (optional ones such as dns, connect, ssl) become -1, "not applicable" */
	private static void normalizeTimings(HarEntryTimings timings) {
		if (timings == null) {
			return;
		}
		try { timings.getBlocked(); } catch (NullPointerException e) { timings.setBlocked(-1); }
		try { timings.getDns(); } catch (NullPointerException e) { timings.setDns(-1); }
		try { timings.getConnect(); } catch (NullPointerException e) { timings.setConnect(-1); }
		try { timings.getSend(); } catch (NullPointerException e) { timings.setSend(-1); }
		try { timings.getWait(); } catch (NullPointerException e) { timings.setWait(-1); }
		try { timings.getReceive(); } catch (NullPointerException e) { timings.setReceive(-1); }
		try { timings.getSsl(); } catch (NullPointerException e) { timings.setSsl(-1); }
	}

	/* appends the entries as data records and returns the end time of the last one */
	private long addEntries(Vector<ProxyDataRecord> recordVector, List<HarEntry> entries, long lastEntryEnd) throws IOException {
		for (HarEntry entry : entries) {
			normalizeTimings(entry.getTimings());
			ProxyDataRecord dataRecord = new ProxyDataRecord(0, new HttpRequest(entry));
			if (entry.getResponse() != null && entry.getResponse().getStatus() > 0) {
				dataRecord.setHttpResponse(new HttpResponse(entry));
			}
			dataRecord.setExecutionStep(60);
			recordVector.addElement(dataRecord);
			lastEntryEnd = Math.max(lastEntryEnd, entry.getStartedDateTime().getTime() + Math.max(entry.getTime(), 0));
		}
		return lastEntryEnd;
	}
}
