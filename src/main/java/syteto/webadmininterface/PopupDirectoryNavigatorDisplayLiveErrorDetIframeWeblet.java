/*
 * Shows one error snapshot inside an iframe. It reads the record and failure indices from the
 * request, fetches the job's performance data records from the exec agent, and picks the failure
 * info and its failed URL. It then prints the error line, the time, thread and record text, and,
 * when the failed URL is known, its request header, response header and content through printText.
 * Missing or out-of-range indices show a placeholder instead.
 */
package syteto.webadmininterface;

import java.util.Vector;

import syteto.execagent.ExecAgentNetCmd;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.utils.HttpTestURL;
import syteto.utils.Lib;
import syteto.utils.PerformanceDataRecord;
import syteto.utils.PerformanceDataRecordFailureInfo;
import syteto.utils.ZoneTime;

/**
 * One error snapshot of a running load test job (record dataRecordIndex, failure
 * failureInfoIndex): the error, the request and the response of the failed URL call.
 */
public class PopupDirectoryNavigatorDisplayLiveErrorDetIframeWeblet implements HttpdWebletInterface
{
	public void execute(HttpRequest request, HttpResponse response, HttpdProperties httpdProperties) throws Exception
	{
		int		dataRecordIndex = request.getParameterAsInt("dataRecordIndex");
		int		failureInfoIndex = request.getParameterAsInt("failureInfoIndex");
		WebAdminLib.printIframeHtmlHeader(request, response);
		PerformanceDataRecord[]	records = null;
		// A negative index, such as -1 for "nothing selected", skips the request to the agent, so
		// records stays null and the placeholder is shown.
		if(dataRecordIndex >= 0 && failureInfoIndex >= 0)
		{
			ExecAgentNetCmd	netCmd = new ExecAgentNetCmd(WebAdmin.getExecAgentConnectDataList().getDataItem(request.getParameterAsLong("execAgentId")), WebAdmin.outboundIpHostFile);
			records = netCmd.getJobPerformanceDataRecords(request.getParameterAsInt("jobId"), false, false, false, true);
		}
		// Only the upper bound of dataRecordIndex is checked here; a null from getFailureInfo also
		// leads to the placeholder.
		PerformanceDataRecordFailureInfo	info = (records == null || dataRecordIndex >= records.length) ? null : records[dataRecordIndex].getFailureInfo(failureInfoIndex);
		if(info == null)
		{
			response.println("<SPAN CLASS=\"smallFormText\">&nbsp;[no error snapshot selected]</SPAN>");
			WebAdminLib.printHtmlFooter(response);
			return;
		}
		HttpTestURL		url = records[dataRecordIndex].getFailedUrl(info);
		// The failure number is shown one-based, so failureInfoIndex 0 reads "Error 1".
		response.println("<B>URL [" + dataRecordIndex + "], Error " + (failureInfoIndex + 1) + ": " + Lib.toHtmlText(info.getErrorText()) + "</B><BR>");
		// String.valueOf turns a null thread name or info text into "null" before escaping.
		response.println("<SPAN CLASS=\"smallFormText\">" + ZoneTime.dateToShortString(info.getFailureDate(), false) + "&nbsp;&nbsp;" + Lib.toHtmlText(String.valueOf(info.getFailureThreadName()))
						+ "&nbsp;&nbsp;" + Lib.toHtmlText(String.valueOf(records[dataRecordIndex].getInfoText())) + "</SPAN><BR>");
		if(url != null)
		{
			response.println("<SPAN CLASS=\"smallFormText\">" + Lib.toHtmlText(url.getErrorTypeString(null)) + ", HTTP status " + url.getStatus() + " (" + HttpTestURL.httpStatusToString(url.getStatus()) + ")</SPAN><BR>");
			// ISO-8859-1 maps every byte to one character, so any header bytes decode without loss
			// or error.
			printText(response, "HTTP Request Header", (url.getRequestHeader() == null) ? null : new String(url.getRequestHeader(), "ISO-8859-1"));
			Vector<String>	header = url.getHeader();
			printText(response, "HTTP Response Header", (header == null) ? null : String.join("\n", header));
			// Content is shown only when it exists and is ASCII; it is decompressed first, and
			// otherwise "[no data]" appears.
			printText(response, "HTTP Response Content", (url.hasContent() && url.isAsciiContent()) ? new String(url.getDecompressedContent(), "ISO-8859-1") : null);
		}
		WebAdminLib.printHtmlFooter(response);
	}

	/**
	 * The text is escaped inside PRE, which keeps its line breaks; the title is printed unescaped
	 * and callers pass fixed titles.
	 */
	private static void printText(HttpResponse response, String title, String text)
	{
		response.println("<P><TABLE BORDER=0 CELLPADDING=2 CELLSPACING=0><TR BGCOLOR=\"#CCCCCC\"><TD NOWRAP><B>" + title + "</B></TD></TR>");
		response.println("<TR BGCOLOR=\"#EEEEEE\"><TD><PRE>" + ((text == null) ? "[no data]" : Lib.toHtmlText(text)) + "</PRE></TD></TR></TABLE>");
	}
}
