/*
 * Collects failure entries from the records of a PerformanceData in index order, over an inclusive
 * range clipped to the record array, and adds each entry's page info, request text and error type.
 * maxEntries stops the collection once reached, and skipDuplicates compares error texts only
 * within one record, since the seen set is new for each record. Entries travel over a stream as a
 * count followed by each entry.
 */
package syteto.execagent;

import syteto.utils.HttpTestURL;
import syteto.utils.PerformanceData;
import syteto.utils.PerformanceDataRecord;
import syteto.utils.PerformanceDataRecordFailureInfo;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Vector;

/**
 * The failures (error snapshots) of the records startIndex..endIndex of a running load test, in
 * record order, at most maxEntries (-1 = all); skipDuplicates leaves out failures of a record with
 * the same error text as one already listed.
 */
public class ExecAgentFailureInfoList {

	private Vector<ExecAgentFailureInfoListEntry> entries = new Vector<ExecAgentFailureInfoListEntry>();

	public ExecAgentFailureInfoList() {
	}

	public ExecAgentFailureInfoList(PerformanceData performanceData, int startIndex, int endIndex, boolean skipDuplicates, boolean compressedMode) throws IOException {
		this(performanceData, startIndex, endIndex, -1, skipDuplicates, compressedMode);
	}

	public ExecAgentFailureInfoList(PerformanceData performanceData, int startIndex, int endIndex, int maxEntries, boolean skipDuplicates, boolean compressedMode) throws IOException {
		PerformanceDataRecord[] records = performanceData.getPerformanceDataRecord();
		// Example: startIndex -5, endIndex 10 and 4 records give r = 0 to 3.
		for (int r = Math.max(0, startIndex); (r <= endIndex) && (r < records.length); r++) {
			PerformanceDataRecordFailureInfo[] failures = records[r].getFailureInfo();
			HashSet<String> seen = new HashSet<String>();
			for (int f = 0; (failures != null) && (f < failures.length); f++) {
				// The limit is checked before each failure is added, so maxEntries 0 gives an
				// empty list, and the constructor returns without visiting later records.
				if ((maxEntries >= 0) && (entries.size() >= maxEntries))
					return;
				// "" + turns a null error text into "null", so null texts count as duplicates of
				// each other; skipped failures do not count towards maxEntries.
				if (skipDuplicates && !seen.add("" + failures[f].getErrorText()))
					continue;
				HttpTestURL url = records[r].getFailedUrl(failures[f]);
				// Without a failed URL or request header the request text is null; without a URL
				// the error type is null as well.
				String httpTextInfo = ((url == null) || (url.getRequestHeaderObject() == null)) ? null : url.getRequestHeaderObject().getUrlRequestInfoText(true);
				ExecAgentFailureInfoListEntry entry = new ExecAgentFailureInfoListEntry(r, f, performanceData.getPageInfoTextOfUrl(r), httpTextInfo,
						(url == null) ? null : url.getErrorTypeString(performanceData.getErrorStatusTypeTranslationTable()), failures[f],
						records[r].getFailureActionType(), records[r].isFailureActionForceTerminateUser());
				// Compressed URL data is added only in compressed mode; otherwise the entry keeps
				// null.
				if (compressedMode)
					entry.setCompressedHttpTestURL(records[r].getFailedUrlCompressed(failures[f]));
				entries.addElement(entry);
			}
		}
	}

	public ExecAgentFailureInfoListEntry[] getEntries() {
		return entries.toArray(new ExecAgentFailureInfoListEntry[0]);
	}

	public void writeObject(DataOutputStream out) throws IOException {
		out.writeInt(entries.size());
		for (ExecAgentFailureInfoListEntry entry : entries)
			entry.writeObject(out);
	}

	public void readObject(DataInputStream in) throws IOException {
		// Existing entries are cleared first, so the list holds only what was read.
		entries.clear();
		int size = in.readInt();
		for (int i = 0; i < size; i++) {
			ExecAgentFailureInfoListEntry entry = new ExecAgentFailureInfoListEntry();
			entry.readObject(in);
			entries.addElement(entry);
		}
	}
}
