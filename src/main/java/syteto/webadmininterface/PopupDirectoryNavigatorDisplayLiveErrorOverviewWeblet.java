package syteto.webadmininterface;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.utils.HttpTestURL;
import syteto.utils.Lib;
import syteto.utils.PerformanceDataRecord;
import syteto.utils.PerformanceDataRecordBasicFailureMap;

/**
 * The live error overview of a job running on an exec agent: the failed URL calls so far by error
 * type, then every failed URL with its failures by error type, each linked to the live error
 * snapshots of the URL. Refreshes itself while the job runs. The drawing method takes the live
 * data only, so that the cluster's live windows share it.
 */
public class PopupDirectoryNavigatorDisplayLiveErrorOverviewWeblet implements HttpdWebletInterface
{
	public void execute(HttpRequest request, HttpResponse response, HttpdProperties httpdProperties) throws Exception
	{
		// --- with the basic failures of each record
		PerformanceDataRecord[]	records = PopupDirectoryNavigatorDisplayLiveStatisticsOverviewWeblet.printLiveWindow(request, response, "Live Error Overview", false, true);
		if(records != null)
		{
			displayErrorOverview(response, records, PopupDirectoryNavigatorDisplayLiveStatisticsOverviewWeblet.getJobParams(request) + "&jobId=" + request.getParameterAsInt("jobId"));
		}
		WebAdminLib.printHtmlFooter(response);
	}

	/**
	 * The failures of the live data records (read with their basic failure maps) by error type.
	 * @param errorParams the parameters of the live error window of a URL (its data record range is added), null for no links
	 */
	public static void displayErrorOverview(HttpResponse response, PerformanceDataRecord[] records, String errorParams)
	{
		// --- the error types that occurred, over all URLs
		int[]	types = new int[HttpTestURL.STATUS_TYPE_ABORTED_BY_INLINE_SCRIPT + 1];
		long	totalFailed = 0;
		for(int i = 0; i < records.length; i++)
		{
			PerformanceDataRecordBasicFailureMap	map = records[i].getBasicFailureMap();
			if(records[i].getDataType() != PerformanceDataRecord.TYPE_PERFORMANCE_DATA)
			{
				continue;
			}
			totalFailed += records[i].getFailedCount();
			for(int t = 0; (map != null) && (t < types.length); t++)
			{
				types[t] += map.getFailureCount(t);
			}
		}
		if(totalFailed == 0)
		{
			response.println("<P CLASS=\"smallFormText\"><B>No errors so far.</B></P>");
			return;
		}

		response.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=2>");
		response.println("<TR BGCOLOR=\"#CCCCCC\"><TD NOWRAP CLASS=\"smallFormText\">&nbsp;<B>Error Type</B>&nbsp;</TD><TD NOWRAP ALIGN=RIGHT CLASS=\"smallFormText\">&nbsp;<B>Failed URL Calls</B>&nbsp;</TD></TR>");
		for(int t = 0; t < types.length; t++)
		{
			if(types[t] > 0)
			{
				response.println("<TR BGCOLOR=\"#EEEEEE\"><TD NOWRAP CLASS=\"smallFormText\">&nbsp;" + Lib.toHtmlText(HttpTestURL.statusTypeToString(t)) + "&nbsp;</TD>"
								+ "<TD NOWRAP ALIGN=RIGHT BGCOLOR=\"#EEA9A9\" CLASS=\"smallFormText\">&nbsp;" + Lib.formatInt(types[t]) + "&nbsp;</TD></TR>");
			}
		}
		response.println("</TABLE><BR>");

		// --- the failed URLs
		response.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=2>");
		response.println("<TR BGCOLOR=\"#CCCCCC\"><TD NOWRAP CLASS=\"smallFormText\">&nbsp;<B>Page</B>&nbsp;</TD><TD NOWRAP CLASS=\"smallFormText\">&nbsp;<B>URL</B>&nbsp;</TD>"
						+ "<TD NOWRAP ALIGN=RIGHT CLASS=\"smallFormText\">&nbsp;<B>Passed</B>&nbsp;</TD><TD NOWRAP ALIGN=RIGHT CLASS=\"smallFormText\">&nbsp;<B>Failed</B>&nbsp;</TD>"
						+ "<TD NOWRAP CLASS=\"smallFormText\">&nbsp;<B>Error Types</B>&nbsp;</TD></TR>");
		int		pageNumber = 0;
		for(int i = 0; i < records.length; i++)
		{
			if(records[i].getDataType() == PerformanceDataRecord.TYPE_PAGE_BREAK)
			{
				pageNumber++;
				continue;
			}
			if((records[i].getDataType() != PerformanceDataRecord.TYPE_PERFORMANCE_DATA) || (records[i].getFailedCount() == 0))
			{
				continue;
			}
			StringBuffer	errorTypes = new StringBuffer();
			PerformanceDataRecordBasicFailureMap	map = records[i].getBasicFailureMap();
			for(int t = 0; (map != null) && (t < types.length); t++)
			{
				if(map.getFailureCount(t) > 0)
				{
					errorTypes.append((errorTypes.length() > 0 ? ", " : "") + Lib.toHtmlText(HttpTestURL.statusTypeToString(t)) + ": " + Lib.formatInt(map.getFailureCount(t)));
				}
			}
			String	name = Lib.toHtmlText(Lib.truncateString(String.valueOf(records[i].getInfoText()), 80, ".."));
			if(errorParams != null)
			{
				name = "<A HREF=\"/syteto/webadmininterface/PopupDirectoryNavigatorDisplayLiveErrorWeblet" + errorParams + "&dataRecordIndexStart=" + i + "&dataRecordIndexEnd=" + i
						+ "&selectedDataRecordIndex=-1\" TARGET=\"DisplayLiveError\" CLASS=\"smallFormText\">" + name + "</A>";
			}
			String	color = records[i].getFailureActionType() == HttpTestURL.FAILURE_ACTION_IGNORE_ERROR ? "#FCF398" : "#EEA9A9";
			response.println("<TR BGCOLOR=\"#EEEEEE\"><TD NOWRAP ALIGN=RIGHT CLASS=\"smallFormText\">&nbsp;#" + pageNumber + "&nbsp;</TD>"
							+ "<TD NOWRAP CLASS=\"smallFormText\">&nbsp;" + name + "&nbsp;</TD>"
							+ "<TD NOWRAP ALIGN=RIGHT CLASS=\"smallFormText\">&nbsp;" + Lib.formatLong(records[i].getPassedCount()) + "&nbsp;</TD>"
							+ "<TD NOWRAP ALIGN=RIGHT BGCOLOR=\"" + color + "\" CLASS=\"smallFormText\">&nbsp;" + Lib.formatLong(records[i].getFailedCount()) + "&nbsp;</TD>"
							+ "<TD NOWRAP CLASS=\"smallFormText\">&nbsp;" + errorTypes + "&nbsp;</TD></TR>");
		}
		response.println("</TABLE>");
	}
}
