package syteto.webadmininterface;

import java.util.Date;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.utils.Lib;
import syteto.utils.PerformanceDataRecord;
import syteto.utils.PerformanceDataTick;
import syteto.utils.ZoneTime;

/**
 * The live response time of one URL of a job running on an exec agent (dataRecordIndex, on page
 * pageNumber): its response times so far and their parts, its calls and, where the job samples
 * the calls of its URLs, the latest measured calls. Refreshes itself while the job runs. The
 * drawing method takes the live data only, so that the cluster's live windows share it.
 */
public class PopupDirectoryNavigatorDisplayLiveResponseTimeOfUrlWeblet implements HttpdWebletInterface
{
	private static final int	LATEST_CALLS = 20;

	public void execute(HttpRequest request, HttpResponse response, HttpdProperties httpdProperties) throws Exception
	{
		int		dataRecordIndex = request.getParameterAsInt("dataRecordIndex");
		// --- with the sampled calls of each record
		PerformanceDataRecord[]	records = PopupDirectoryNavigatorDisplayLiveStatisticsOverviewWeblet.printLiveWindow(request, response, "Live Response Time of URL", true, false);
		if((records != null) && ((dataRecordIndex < 0) || (dataRecordIndex >= records.length)))
		{
			response.println("<B>Error: the job has no URL " + dataRecordIndex + "</B><BR>");
		}
		else if(records != null)
		{
			displayResponseTimeOfUrl(response, records[dataRecordIndex], request.getParameterAsInt("pageNumber"));
		}
		WebAdminLib.printHtmlFooter(response);
	}

	/** the live figures of one URL's data record; its latest calls if the record holds sampled calls */
	public static void displayResponseTimeOfUrl(HttpResponse response, PerformanceDataRecord record, int pageNumber)
	{
		response.println("<P CLASS=\"smallFormText\"><B>Page #" + pageNumber + ": " + Lib.toHtmlText(String.valueOf(record.getInfoText())) + "</B></P>");
		boolean	measured = record.getPassedCount() > 0;
		String[][]	rows = {
			{ "Passed URL Calls", Lib.formatLong(record.getPassedCount()) },
			{ "Failed URL Calls", Lib.formatLong(record.getFailedCount()) },
			{ "AV Response Time", measured ? Lib.formatLong(record.getAverageTime()) + " ms" : "-" },
			{ "Min. Response Time", measured ? Lib.formatLong(record.getMinTime()) + " ms" : "-" },
			{ "Max. Response Time", measured ? Lib.formatLong(record.getMaxTime()) + " ms" : "-" },
			{ "Latest Response Time", record.getLastValidUrlResponseTime() >= 0 ? Lib.formatLong(record.getLastValidUrlResponseTime()) + " ms" : "-" },
			{ "AV TCP Socket Connect Time", formatMillis(record.getAverageNetworkEstablishTime()) },
			{ "AV SSL/TLS Handshake Time", formatMillis(record.getAverageSSLHandshakeTimeTime()) },
			{ "AV Request Transmit Time", formatMillis(record.getAverageRequestTransmitTime()) },
			{ "AV Response Header Wait Time", formatMillis(record.getAverageResponseHeaderWaitTime()) },
			{ "AV Response Header Receive Time", formatMillis(record.getAverageResponseHeaderReceiveTime()) },
			{ "AV Response Content Receive Time", formatMillis(record.getAverageResponseContentReceiveTime()) },
			{ "AV Size", record.getAverageSize() >= 0 ? Lib.formatLong(record.getAverageSize()) + " bytes" : "-" } };
		response.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=2>");
		for(int i = 0; i < rows.length; i++)
		{
			response.println("<TR BGCOLOR=\"#EEEEEE\"><TD NOWRAP CLASS=\"smallFormText\">&nbsp;" + rows[i][0] + ":&nbsp;</TD><TD NOWRAP ALIGN=RIGHT CLASS=\"smallFormText\">&nbsp;" + rows[i][1] + "&nbsp;</TD></TR>");
		}
		response.println("</TABLE>");

		PerformanceDataTick[]	ticks = record.getPassedPerformanceDataTicks();
		if((ticks == null) || (ticks.length == 0))
		{
			return;
		}
		PerformanceDataTick.sortByDateAndTime(ticks);
		response.println("<BR><TABLE BORDER=0 CELLPADDING=1 CELLSPACING=2>");
		response.println("<TR BGCOLOR=\"#CCCCCC\"><TD NOWRAP CLASS=\"smallFormText\">&nbsp;<B>Latest Sampled Calls</B>&nbsp;</TD><TD NOWRAP ALIGN=RIGHT CLASS=\"smallFormText\">&nbsp;<B>Response Time</B>&nbsp;</TD></TR>");
		for(int i = ticks.length - 1; i >= Math.max(0, ticks.length - LATEST_CALLS); i--)
		{
			response.println("<TR BGCOLOR=\"#EEEEEE\"><TD NOWRAP CLASS=\"smallFormText\">&nbsp;" + ZoneTime.dateToShortString(new Date(ticks[i].getDateAndTime()), true) + "&nbsp;</TD>"
							+ "<TD NOWRAP ALIGN=RIGHT CLASS=\"smallFormText\">&nbsp;" + Lib.formatInt(ticks[i].getResponseTime()) + " ms&nbsp;</TD></TR>");
		}
		response.println("</TABLE>");
	}

	private static String formatMillis(long millis)
	{
		return millis < 0 ? "-" : Lib.formatLong(millis) + " ms";
	}
}
