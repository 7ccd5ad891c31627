/*
 * Builds the error-type page of one cached load test result. It reads key and selectUrlIndex,
 * gathers the error snapshots of all records or of the one selected record, sorts them by date and
 * maps each one to the status type of its failed URL. It then counts the failed calls per status
 * type, keeps the types that have calls or snapshots, and prints them as a summary table with
 * anchors. Each type's snapshots follow in their own table, whose links call the
 * PopupErrorSnapshotDetails script. An unknown key, or a result without errors, ends the page
 * early with a short text.
 */
package syteto.webadmininterface;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.utils.HttpTestURL;
import syteto.utils.Lib;
import syteto.utils.PerformanceData;
import syteto.utils.PerformanceDataRecord;
import syteto.utils.ZoneTime;

import java.net.URLEncoder;
import java.util.Date;
import java.util.Vector;

/**
 * The error types of a load test result (key) with their number of failed URL calls, of all URLs
 * (selectUrlIndex -1) or of one URL record: each error type leads to the list of its error
 * snapshots, each snapshot to PopupAnalyseLoadtestErrorSnapshotDetailsWeblet.
 */
public class PopupAnalyseLoadtestSelectErrorMainWeblet implements HttpdWebletInterface {

	public void execute(HttpRequest request, HttpResponse response, HttpdProperties properties) throws Exception {
		String key = request.getParameter("key");
		// Any value outside the records' index range is treated as all URLs further down.
		int selectUrlIndex = request.getParameterAsInt("selectUrlIndex");

		WebAdminLib.printWebletHtmlHeader(request, response, "Error Types");
		response.println("<script type=\"text/javascript\">");
		response.println("<!--");
		response.println("window.focus();");
		response.println("function PopupErrorSnapshotDetails(dataRecordIndex, failureInfoIndex) {");
		// The JavaScript string is closed and reopened around dataRecordIndex and
		// failureInfoIndex, so the browser appends them when the link is clicked; the key is
		// URL-encoded, and a null key becomes an empty parameter.
		response.println("F = window.open(\"/syteto/webadmininterface/PopupAnalyseLoadtestErrorSnapshotDetailsWeblet?key=" + (key == null ? "" : URLEncoder.encode(key))
				+ "&dataRecordIndex=\" + dataRecordIndex + \"&failureInfoIndex=\" + failureInfoIndex, \"AnalyseLoadtestErrorSnapshotDetails\", \"width=1160,height=700,resizable=yes,scrollbars=yes\");");
		response.println("}");
		response.println("// -->");
		response.println("</script>");
		response.println(WebAdminLib.formatLogoAndTitle("Error Types") + "<HR SIZE=1>");

		// The result must already be in AnalyseLoadtestResultCache, as loaded by
		// PopupAnalyseLoadtestWeblet; an unknown key ends the page with a short text.
		AnalyseLoadtestResultCacheItem item = AnalyseLoadtestResultCache.getItem(key);
		if (item == null) {
			response.println("[no error data available]");
			WebAdminLib.printHtmlFooter(response);
			return;
		}
		PerformanceData performanceData = item.getPerformanceData();
		PerformanceDataRecord[] records = performanceData.getPerformanceDataRecord();

		response.print("<B>Load Test:</B> " + Lib.toHtmlText(performanceData.getInfoText()) + "&nbsp;&nbsp;&nbsp;<B>Start Date:</B> "
				+ ZoneTime.dateToShortString(new Date(performanceData.getStartDate()), false) + "&nbsp;&nbsp;&nbsp;<B>URL:</B> ");
		if (selectUrlIndex >= 0 && selectUrlIndex < records.length) {
			response.println("[" + selectUrlIndex + "] " + Lib.toHtmlText(records[selectUrlIndex].getInfoText()) + "<BR><BR>");
		}
		else {
			// Normalising to -1 lets the later loops use one test for all URLs; for example,
			// selectUrlIndex 7 with 5 records shows all URLs.
			selectUrlIndex = -1;
			response.println("all URLs<BR><BR>");
		}

		// --- the snapshots of the selected records, oldest first
		FailureInfoList failureInfoList = new FailureInfoList();
		for (int i = 0; i < records.length; i++) {
			if (selectUrlIndex == -1 || selectUrlIndex == i) {
				// Each snapshot keeps its record index i, which the detail link later passes on as
				// dataRecordIndex.
				failureInfoList.add(i, records[i], records[i].getFailureInfo());
			}
		}
		failureInfoList.sortByDate();
		FailureInfoListItem[] snapshots = failureInfoList.getItemList();
		// The types are computed once, so the counting loop and the per-type tables compare
		// against the same value; a snapshot whose failed URL is not found counts as an internal
		// error.
		int[] snapshotStatusTypes = new int[snapshots.length];
		for (int i = 0; i < snapshots.length; i++) {
			HttpTestURL failedUrl = snapshots[i].getDataRecord().getFailedUrl(snapshots[i].getFailureInfo());
			snapshotStatusTypes[i] = failedUrl == null ? HttpTestURL.STATUS_TYPE_INTERNAL_ERROR : failedUrl.getStatusType();
		}

		// --- the error types with their failed calls (also those without snapshot) and snapshots
		Vector<int[]> errorTypes = new Vector<int[]>(); // {statusType, failed calls, snapshots}
		// The types are taken as the contiguous int range from DNS resolution failed to aborted by
		// inline script; a snapshot type outside this range is neither counted nor listed.
		for (int type = HttpTestURL.STATUS_TYPE_DNS_RESOLUTION_FAILED; type <= HttpTestURL.STATUS_TYPE_ABORTED_BY_INLINE_SCRIPT; type++) {
			// For all URLs the count covers the whole result through GenericDiagram.failureCount;
			// otherwise it comes from the selected record's basic failure map.
			int count = selectUrlIndex == -1 ? GenericDiagram.failureCount(performanceData, type) : records[selectUrlIndex].getBasicFailureMap().getFailureCount(type);
			int snapshotCount = 0;
			for (int i = 0; i < snapshots.length; i++) {
				if (snapshotStatusTypes[i] == type) {
					snapshotCount++;
				}
			}
			// A type is shown when it has failed calls or snapshots, so an entry such as {type,
			// 12, 0} still gets a row, just without a link.
			if (count > 0 || snapshotCount > 0) {
				errorTypes.addElement(new int[] {type, count, snapshotCount});
			}
		}
		if (errorTypes.isEmpty()) {
			response.println("No errors measured.");
			WebAdminLib.printHtmlFooter(response);
			return;
		}

		String style = "class=\"blackBorderBlack2\" NOWRAP";
		response.println("<TABLE BORDER=0 CELLPADDING=2 CELLSPACING=1>");
		response.println("<TR BGCOLOR=\"#BBBBBB\"><TD " + style + "><B>Error Type</B></TD><TD " + style + " ALIGN=RIGHT><B>Failed Calls</B></TD><TD " + style + " ALIGN=RIGHT><B>Error Snapshots</B></TD></TR>");
		for (int[] errorType : errorTypes) {
			String text = Lib.toHtmlText(HttpTestURL.statusTypeToString(errorType[0]));
			// Only types with snapshots get an anchor in the section below, so only those are
			// linked.
			if (errorType[2] > 0) {
				text = "<A HREF=\"#errorType" + errorType[0] + "\">" + text + "</A>";
			}
			response.println("<TR BGCOLOR=\"#EEA9A9\"><TD " + style + ">&nbsp;" + text + "&nbsp;</TD><TD " + style + " ALIGN=RIGHT>&nbsp;" + Lib.formatLong(errorType[1])
					+ "&nbsp;</TD><TD " + style + " ALIGN=RIGHT>&nbsp;" + Lib.formatLong(errorType[2]) + "&nbsp;</TD></TR>");
		}
		response.println("</TABLE>");

		// --- per error type its snapshots
		for (int[] errorType : errorTypes) {
			if (errorType[2] == 0) {
				continue;
			}
			response.println("<P><A NAME=\"errorType" + errorType[0] + "\"></A><B>" + Lib.toHtmlText(HttpTestURL.statusTypeToString(errorType[0])) + "</B><BR>");
			response.println("<TABLE BORDER=0 CELLPADDING=2 CELLSPACING=1>");
			response.println("<TR BGCOLOR=\"#BBBBBB\"><TD " + style + "><B>Error Snapshot</B></TD><TD " + style + "><B>Error Date</B></TD><TD " + style + "><B>URL</B></TD><TD " + style + "><B>Error</B></TD></TR>");
			for (int i = 0; i < snapshots.length; i++) {
				if (snapshotStatusTypes[i] != errorType[0]) {
					continue;
				}
				Date failureDate = snapshots[i].getFailureInfo().getFailureDate();
				// The offset is the milliseconds since the test start, rounded to whole seconds
				// below; for example, 90,600 ms shows as 91 s.
				long offsetMillis = failureDate.getTime() - performanceData.getStartDate();
				// The link passes the zero-based failure index, while the label shows it
				// one-based, so index 0 reads Error 1.
				response.println("<TR BGCOLOR=\"#EEEEEE\"><TD " + style + ">&nbsp;<A HREF=\"javascript:PopupErrorSnapshotDetails('" + snapshots[i].getDataRecordIndex() + "','" + snapshots[i].getFailureInfoIndex() + "')\">"
						+ "URL [" + snapshots[i].getDataRecordIndex() + "], Error " + (snapshots[i].getFailureInfoIndex() + 1) + "</A>&nbsp;</TD>"
						+ "<TD " + style + ">&nbsp;" + ZoneTime.dateToShortString(failureDate, false) + " (" + Lib.formatElapsedSeconds(Math.round(offsetMillis / 1000.0f)) + " after start)&nbsp;</TD>"
						+ "<TD " + style + ">&nbsp;" + Lib.toHtmlText(snapshots[i].getDataRecord().getInfoText()) + "&nbsp;</TD>"
						+ "<TD " + style + ">&nbsp;" + Lib.toHtmlText(snapshots[i].getFailureInfo().getErrorText()) + "&nbsp;</TD></TR>");
			}
			response.println("</TABLE>");
		}
		WebAdminLib.printHtmlFooter(response);
	}
}
