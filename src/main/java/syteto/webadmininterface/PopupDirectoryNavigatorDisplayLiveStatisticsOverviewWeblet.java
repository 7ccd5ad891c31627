package syteto.webadmininterface;

import java.util.ArrayList;
import java.util.Date;

import syteto.execagent.ExecAgentConnectDataItem;
import syteto.execagent.ExecAgentNetCmd;
import syteto.execagent.ExecAgentPerformanceData;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.utils.Lib;
import syteto.utils.PerformanceDataRecord;
import syteto.utils.ZoneTime;

/**
 * The live response time overview of a job running on an exec agent: the figures of the test so
 * far, then every page with its URLs (average, min, max and latest response time, passed and
 * failed calls), each URL linked to its own live window. Refreshes itself while the job runs.
 * The drawing methods take the live data only, so that the cluster's live windows share them.
 */
public class PopupDirectoryNavigatorDisplayLiveStatisticsOverviewWeblet implements HttpdWebletInterface
{
	public static final int	REFRESH_SECONDS = 10;

	public void execute(HttpRequest request, HttpResponse response, HttpdProperties httpdProperties) throws Exception
	{
		PerformanceDataRecord[]	records = printLiveWindow(request, response, "Live Response Time Overview", false, false);
		if(records != null)
		{
			displayResponseTimeOverview(response, records, getJobParams(request) + "&jobId=" + request.getParameterAsInt("jobId"));
		}
		WebAdminLib.printHtmlFooter(response);
	}

	/**
	 * The header of a live window of a job (execAgentId, jobId) with the figures of the test so far.
	 * @return the job's data records (with their sampled calls, with their basic failures), null if the job does not run
	 */
	public static PerformanceDataRecord[] printLiveWindow(HttpRequest request, HttpResponse response, String title, boolean withDataTicks, boolean withBasicFailures) throws Exception
	{
		int		jobId = request.getParameterAsInt("jobId");
		ExecAgentConnectDataItem	connectDataItem = WebAdmin.getExecAgentConnectDataList().getDataItem(request.getParameterAsLong("execAgentId"));
		ExecAgentNetCmd	netCmd = new ExecAgentNetCmd(connectDataItem, WebAdmin.outboundIpHostFile);
		ExecAgentPerformanceData	performanceData = netCmd.getJobPerformanceSnapshot(jobId, true, false);
		PerformanceDataRecord[]	records = netCmd.getJobPerformanceDataRecords(jobId, false, withDataTicks, withBasicFailures, false);
		printLiveWindowHeader(request, response, "Job " + jobId + " - " + title, records != null);
		if(records == null)
		{
			printJobEndedText(response, jobId);
		}
		else
		{
			displayPerformanceDataSummary(response, performanceData, connectDataItem.getDescription());
		}
		return records;
	}

	// --- the job's parameters of the live windows: execAgentId, filePathB64 and programParamsB64 (jobId is added by the caller)
	public static String getJobParams(HttpRequest request) throws Exception
	{
		return "?execAgentId=" + request.getParameterAsLong("execAgentId")
				+ "&filePathB64=" + java.net.URLEncoder.encode(request.getParameterString("filePathB64"), "UTF-8")
				+ "&programParamsB64=" + java.net.URLEncoder.encode(request.getParameterString("programParamsB64"), "UTF-8");
	}

	/** the header of a live window; it reloads itself every REFRESH_SECONDS if refresh is set */
	public static void printLiveWindowHeader(HttpRequest request, HttpResponse response, String title, boolean refresh)
	{
		ArrayList	headerLines = new ArrayList();
		if(refresh)
		{
			headerLines.add("<meta http-equiv=\"refresh\" content=\"" + REFRESH_SECONDS + "\">");
		}
		WebAdminLib.printIframeHtmlHeader(request, response, title, headerLines);
		response.println(WebAdminLib.formatLogoAndTitle(title) + "<HR class=\"almostBlackHR\">");
	}

	public static void printJobEndedText(HttpResponse response, int jobId)
	{
		response.println("<P CLASS=\"smallFormText\">Job " + jobId + " does not run (any more): its live data are gone. "
						+ "Acquire the test result of the job and analyse it on the Analyse Load Test menu.</P>");
	}

	/** one line of the test's figures so far: start, elapsed time, users, URL calls and their rate */
	public static void displayPerformanceDataSummary(HttpResponse response, ExecAgentPerformanceData performanceData, String loadGeneratorName)
	{
		if((performanceData == null) || !performanceData.hasValidTimeStamp())
		{
			return;
		}
		StringBuffer	text = new StringBuffer();
		text.append("<P CLASS=\"smallFormText\">");
		text.append(Lib.toHtmlText(loadGeneratorName) + ":&nbsp;&nbsp;");
		text.append(Lib.toHtmlText(performanceData.getInfoText()) + " started at " + ZoneTime.dateToShortString(new Date(performanceData.getTestStartDate()), false));
		text.append("&nbsp;&nbsp;/&nbsp;&nbsp;" + Lib.formatElapsedSeconds(Math.round(performanceData.getTestDurationMillis() / 1000f)) + " elapsed");
		text.append("&nbsp;&nbsp;/&nbsp;&nbsp;" + Lib.formatInt(performanceData.getActiveThreads()) + " users");
		text.append("&nbsp;&nbsp;/&nbsp;&nbsp;" + Lib.formatLong(performanceData.getPassedUrlCalls()) + " passed URL calls, "
					+ Lib.formatLong(performanceData.getFailedUrlCallsHandleAsError() + performanceData.getFailedUrlCallsIgnoreError()) + " failed");
		text.append("&nbsp;&nbsp;/&nbsp;&nbsp;" + Lib.formatFloat(performanceData.getAverageWebTransactionRate(), 1) + " URL calls/sec");
		text.append("</P>");
		response.println(text.toString());
	}

	/**
	 * The pages and URLs of the live data records with their response times.
	 * @param urlParams the parameters of the live window of a URL (pageNumber and dataRecordIndex are added), null for no links
	 */
	public static void displayResponseTimeOverview(HttpResponse response, PerformanceDataRecord[] records, String urlParams)
	{
		response.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=2>");
		response.println("<TR BGCOLOR=\"#CCCCCC\">");
		String[]	heads = { "Page / URL", "AV Time", "Min. Time", "Max. Time", "Latest Time", "AV Size", "Passed", "Failed" };
		for(int i = 0; i < heads.length; i++)
		{
			response.println("<TD NOWRAP CLASS=\"smallFormText\"" + (i > 0 ? " ALIGN=RIGHT" : "") + ">&nbsp;<B>" + heads[i] + "</B>&nbsp;</TD>");
		}
		response.println("</TR>");
		int		pageNumber = 0;
		for(int i = 0; i < records.length; i++)
		{
			PerformanceDataRecord	record = records[i];
			if(record.getDataType() == PerformanceDataRecord.TYPE_PAGE_BREAK)
			{
				pageNumber++;
				response.println("<TR BGCOLOR=\"#DDDDDD\">");
				response.println("<TD NOWRAP CLASS=\"smallFormText\">&nbsp;<B>" + Lib.toHtmlText(String.valueOf(record.getInfoText())) + "</B>&nbsp;</TD>");
				printTimes(response, record, record.getLastValidPageResponseTime());
				response.println("</TR>");
				continue;
			}
			if(record.getDataType() != PerformanceDataRecord.TYPE_PERFORMANCE_DATA)
			{
				continue;
			}
			String	name = Lib.toHtmlText(Lib.truncateString(String.valueOf(record.getInfoText()), 90, ".."));
			if(urlParams != null)
			{
				name = "<A HREF=\"/syteto/webadmininterface/PopupDirectoryNavigatorDisplayLiveResponseTimeOfUrlWeblet" + urlParams + "&pageNumber=" + pageNumber + "&dataRecordIndex=" + i
						+ "\" TARGET=\"realTimeUrlRespTime_" + i + "\" CLASS=\"smallFormText\">" + name + "</A>";
			}
			response.println("<TR BGCOLOR=\"#EEEEEE\">");
			response.println("<TD NOWRAP CLASS=\"smallFormText\">&nbsp;&nbsp;&nbsp;" + name + "&nbsp;</TD>");
			printTimes(response, record, record.getLastValidUrlResponseTime());
			response.println("</TR>");
		}
		response.println("</TABLE>");
	}

	private static void printTimes(HttpResponse response, PerformanceDataRecord record, long latestTime)
	{
		boolean	measured = record.getPassedCount() > 0;
		String[]	cells = {
			measured ? Lib.formatLong(record.getAverageTime()) + " ms" : "-",
			measured ? Lib.formatLong(record.getMinTime()) + " ms" : "-",
			measured ? Lib.formatLong(record.getMaxTime()) + " ms" : "-",
			latestTime >= 0 ? Lib.formatLong(latestTime) + " ms" : "-",
			record.getAverageSize() >= 0 ? Lib.formatLong(record.getAverageSize()) + " bytes" : "-",
			Lib.formatLong(record.getPassedCount()),
			Lib.formatLong(record.getFailedCount()) };
		for(int i = 0; i < cells.length; i++)
		{
			String	color = ((i == cells.length - 1) && (record.getFailedCount() > 0)) ? " BGCOLOR=\"#EEA9A9\"" : "";
			response.println("<TD NOWRAP ALIGN=RIGHT CLASS=\"smallFormText\"" + color + ">&nbsp;" + cells[i] + "&nbsp;</TD>");
		}
	}
}
