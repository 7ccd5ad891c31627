/*
 * Lists the error snapshots of a range of records in an iframe. It fetches the job's performance
 * data records from the exec agent and collects each failure in the range as a pair of record
 * index and failure index. An insertion step keeps the pairs ordered by failure time. Each row
 * links its time to the detail iframe weblet, passing the same job parameters plus the pair's
 * indices and targeting the frame SelectedLiveErrorIframeHref. The row matching
 * selectedDataRecordIndex and selectedFailureIndex is highlighted.
 */
package syteto.webadmininterface;

import java.net.URLEncoder;
import java.util.Vector;

import syteto.execagent.ExecAgentNetCmd;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.utils.Lib;
import syteto.utils.PerformanceDataRecord;
import syteto.utils.PerformanceDataRecordFailureInfo;
import syteto.utils.ZoneTime;

/**
 * The error snapshots of the records dataRecordIndexStart..dataRecordIndexEnd of a running load
 * test job, sorted by time; a click shows one in the detail iframe of the live error window.
 */
public class PopupDirectoryNavigatorDisplayLiveErrorSumIframeWeblet implements HttpdWebletInterface
{
	public void execute(HttpRequest request, HttpResponse response, HttpdProperties httpdProperties) throws Exception
	{
		long	execAgentId = request.getParameterAsLong("execAgentId");
		int		jobId = request.getParameterAsInt("jobId");
		// A value of -1, as the error overview links pass, matches no pair, so no row is
		// highlighted.
		int		selectedDataRecordIndex = request.getParameterAsInt("selectedDataRecordIndex");
		int		selectedFailureIndex = request.getParameterAsInt("selectedFailureIndex");
		WebAdminLib.printIframeHtmlHeader(request, response);
		ExecAgentNetCmd	netCmd = new ExecAgentNetCmd(WebAdmin.getExecAgentConnectDataList().getDataItem(execAgentId), WebAdmin.outboundIpHostFile);
		PerformanceDataRecord[]	records = netCmd.getJobPerformanceDataRecords(jobId, false, false, false, true);
		if(records == null)
		{
			response.println("<B>[No Real-Time Data]</B>");
			WebAdminLib.printHtmlFooter(response);
			return;
		}

		// --- the failures of the range as {record index, failure index}, sorted by time ---
		Vector<int[]>	failures = new Vector<int[]>();
		// The start is clamped to 0 and the end to the last record; with start -3, end 5 and 4
		// records, records 0 to 3 are read. If the end is below the start, nothing is read.
		for(int i=Math.max(0, request.getParameterAsInt("dataRecordIndexStart")); i<=request.getParameterAsInt("dataRecordIndexEnd") && i<records.length; i++)
		{
			PerformanceDataRecordFailureInfo[]	infos = records[i].getFailureInfo();
			for(int f=0; f<infos.length; f++)
			{
				// Steps back past entries with a later time and inserts there, so equal times keep
				// their arrival order; with times 10 and 30 present, a new 20 moves k from 2 to 1,
				// giving 10, 20, 30.
				int		k = failures.size();
				while(k > 0 && failureDate(records, failures.elementAt(k - 1)) > infos[f].getFailureDate().getTime())	k--;
				failures.insertElementAt(new int[] { i, f }, k);
			}
		}

		// The received values are URL-encoded again so characters such as '+', '/' or '=' survive
		// in the link's query string.
		String	detailUrl = "/syteto/webadmininterface/PopupDirectoryNavigatorDisplayLiveErrorDetIframeWeblet?filePathB64=" + URLEncoder.encode(request.getParameterString("filePathB64"), "UTF-8")
						+ "&execAgentId=" + execAgentId + "&jobId=" + jobId + "&programParamsB64=" + URLEncoder.encode(request.getParameterString("programParamsB64"), "UTF-8");
		response.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=2>");
		response.println("<TR BGCOLOR=\"#CCCCCC\"><TD NOWRAP CLASS=\"smallFormText\">&nbsp;<B>Time</B>&nbsp;</TD><TD NOWRAP CLASS=\"smallFormText\">&nbsp;<B>URL</B>&nbsp;</TD><TD NOWRAP CLASS=\"smallFormText\">&nbsp;<B>Error</B>&nbsp;</TD></TR>");
		for(int[] failure : failures)
		{
			PerformanceDataRecordFailureInfo	info = records[failure[0]].getFailureInfo(failure[1]);
			boolean	selected = failure[0] == selectedDataRecordIndex && failure[1] == selectedFailureIndex;
			response.println("<TR BGCOLOR=\"" + (selected ? "#EBDDA5" : "#EEEEEE") + "\">");
			response.println("<TD NOWRAP CLASS=\"smallFormText\">&nbsp;<A HREF=\"" + detailUrl + "&dataRecordIndex=" + failure[0] + "&failureInfoIndex=" + failure[1]
							+ "\" TARGET=\"SelectedLiveErrorIframeHref\" CLASS=\"smallFormText\">" + ZoneTime.dateToShortString(info.getFailureDate(), false) + "</A>&nbsp;</TD>");
			// The bracketed record index matches the "URL [n]" heading of the detail view; the
			// text is cut to 60 characters.
			response.println("<TD NOWRAP CLASS=\"smallFormText\">&nbsp;[" + failure[0] + "] " + Lib.toHtmlText(Lib.truncateString(String.valueOf(records[failure[0]].getInfoText()), 60, "..")) + "&nbsp;</TD>");
			response.println("<TD NOWRAP CLASS=\"smallFormText\">&nbsp;" + Lib.toHtmlText(info.getErrorText()) + "&nbsp;</TD>");
			response.println("</TR>");
		}
		response.println("</TABLE>");
		// The table is always closed, even with no rows; this note then explains why it is empty.
		if(failures.size() == 0)	response.println("<SPAN CLASS=\"smallFormText\">&nbsp;[no error snapshots]</SPAN>");
		WebAdminLib.printHtmlFooter(response);
	}

	/**
	 * Returns the failure time of a pair in milliseconds; the insertion loop above compares these
	 * values.
	 */
	private static long failureDate(PerformanceDataRecord[] records, int[] failure)
	{
		return records[failure[0]].getFailureInfo(failure[1]).getFailureDate().getTime();
	}
}
