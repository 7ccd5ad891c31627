/*
 * Renders, inside an iframe, the live statistic of one running load test job fetched from an exec
 * agent: a per-page summary table, an auto-refresh form, and a per-URL detail table for the page
 * chosen by pageIndex. execute decodes the request parameters, builds a base query string reused
 * by every self-link and popup link, writes the JavaScript popup helpers, then asks the agent
 * through ExecAgentNetCmd for the job's performance records and user thread step snapshot. When no
 * records come back, the job is treated as finished and only a note is shown. Otherwise
 * LiveStatistic groups the records into pages for the summary table, while the detail table walks
 * the raw record array from pageIndex up to the next page break. The private helpers build HTML
 * fragments, escape values and map a record index to a page number.
 */
package syteto.webadmininterface;

import syteto.execagent.ExecAgentConnectDataItem;
import syteto.execagent.ExecAgentNetCmd;
import syteto.execagent.ExecAgentPerformanceData;
import syteto.execagent.ExecAgentPerformanceSet;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.utils.Base64Decoder;
import syteto.utils.Lib;
import syteto.utils.PerformanceDataRecord;

import java.io.File;
import java.net.URLEncoder;

/**
 * Holds no per-request state in fields; everything shown is computed inside execute from the
 * request parameters and the data fetched from the exec agent.
 */
public class PopupDirectoryNavigatorDisplayLoadTestLiveStatisticIframeWeblet implements HttpdWebletInterface
{
	private static final int	REFRESH_SECONDS = 5;

	/**
	 * Performs a weblet request.
	 * @param  request The client request object.
	 * @param  response The client response object.
	 * @param  httpdProperties The web server properties.
	 * @throws Exception Any kind of exception thrown by an implementation.
	 */
	@Override
	public void execute(HttpRequest request, HttpResponse response, HttpdProperties httpdProperties) throws Exception
	{
		String	filePathB64 = request.getParameter("filePathB64");
		// The file path arrives Base64 encoded and is decoded here; the encoded form in
		// filePathB64 is kept as well, because every link and hidden form field below passes it on
		// unchanged.
		String	filePath = new Base64Decoder(filePathB64, true).processString();
		String	parentAction = request.getParameterString("parentAction");
		// Stays -1 when the request carries no execAgentId; a value that is present but not
		// numeric makes Long.valueOf throw NumberFormatException and ends the request.
		long   execAgentId = -1L;
		String   value = request.getParameter("execAgentId");
		if(value != null)
		{
			execAgentId = Long.valueOf(value);
		}
		int		jobId = request.getParameterAsInt("jobId");
		String	programParamsB64 = request.getParameterString("programParamsB64");
		String	programParams = new Base64Decoder(programParamsB64, true).processString();
		
		// For a zip file the class name is read from the zipped load test program; otherwise the
		// file name itself is used.
		File	fileProgram = new File(filePath);
		String	className = fileProgram.getName();
		if(PopupDirectoryNavigatorMime.isZipFile(className))
		{
			className = new PopupDirectoryNavigatorMimeZippedLoadTestProgram(fileProgram).getClassName();
		}
		// Strips a six-character suffix from the name, for example "LoadTest.class" becomes
		// "LoadTest"; a name shorter than six characters makes substring throw.
		String	javaClassName = className.substring(0, className.length() - 6);
		
		int		autoRefresh = request.getParameterAsInt("autoRefresh");
		int		pageIndex = request.getParameterAsInt("pageIndex");
		
		// A pageIndex of -1 is mapped to 0, so the detail table then starts at the first record of
		// the array.
		if(pageIndex == -1)	pageIndex = 0;

		// Base query shared by every link back to this weblet and by the error popup links;
		// pageIndex is left out so each caller can append the page it points to.
		String	selfRequest = "?filePathB64=" + urlEncode(filePathB64)
							+ "&execAgentId=" + execAgentId
							+ "&jobId=" + jobId
							+ "&programParamsB64=" + urlEncode(programParamsB64)
							+ "&autoRefresh=" + autoRefresh;

		// --- HTML-header ---
		WebAdminLib.printIframeHtmlHeader(request, response);
			
		// --- auto refresh ---
		if(autoRefresh == 1)
		{
			// The reload script is written only while the live statistic is still enabled for this
			// agent and job, so the iframe stops reloading itself once it is disabled.
			if(PopupDirectoryNavigatorDisplayLoadTestWeblet.isLiveStatisticEnabled(execAgentId, jobId))
			{
				// The reload keeps the current pageIndex, and the dummy timestamp gives each
				// reload a different URL so the browser fetches a fresh page instead of a cached
				// one.
				String	refreshUrl = request.getRequest() + selfRequest + "&pageIndex=" + pageIndex + "&dummy=" + System.currentTimeMillis();
				response.println("<script type=\"text/javascript\">");
				response.println("<!--");
				// Schedules the reload 7000 ms after the page is loaded.
				response.println("window.setTimeout(\"window.location.href='" + refreshUrl + "'\",7000);");
				response.println("// -->");
				response.println("</script>");
			}
		}
		
		// --- JavaScript: Display Statistics Overview window & url live response time display ---
		response.println("<script type=\"text/javascript\">");
		// These helpers are written before the agent is queried, so the help links in the
		// end-of-job note can call PopupHelpAnalyse and PopupHelpAcquire even when the method
		// returns early.
		response.println("<!--");
		response.println("function PopupDisplayStatisticsOverview(jobId,params) {");
		// The window name includes the job id, so repeated clicks for the same job reuse one
		// overview window while different jobs get their own.
		response.println("F = window.open(\"/syteto/webadmininterface/PopupDirectoryNavigatorDisplayLiveStatisticsOverviewWeblet\" + params,\"DisplayJob\" + jobId + \"LiveStatisticsOverview\",\"width=1150,height=780,resizable=yes,scrollbars=yes\");");
		response.println("}");
		response.println("");
		response.println("function PopupDisplayErrorOverview(jobId,params) {");
		response.println("F = window.open(\"/syteto/webadmininterface/PopupDirectoryNavigatorDisplayLiveErrorOverviewWeblet\" + params,\"DisplayJob\" + jobId + \"LiveErrorOverview\",\"width=1150,height=780,resizable=yes,scrollbars=yes\");");
		response.println("}");
		response.println("");
		response.println("function PopupDisplayLiveError(params) {");
		// All error popups share the window name DisplayLiveError, so each new error detail
		// replaces the previous one.
		response.println("F = window.open(\"/syteto/webadmininterface/PopupDirectoryNavigatorDisplayLiveErrorWeblet\" + params, \"DisplayLiveError\", \"width=850,height=750,resizable=yes,scrollbars=yes\");");
		response.println("}");
		response.println("");
		response.println("function PopupHelpAnalyse() {");
		response.println("F = window.open(\"/syteto/webadmininterface/htdocs/helpAnalyseLoadtest.html\", \"Help\", \"width=590,height=590,resizable=yes,scrollbars=yes\");");
		response.println("}");
		response.println("function PopupHelpAcquire() {");
		response.println("F = window.open(\"/syteto/webadmininterface/htdocs/helpAcquiringLoadtestResult.html\", \"Help\", \"width=590,height=590,resizable=yes,scrollbars=yes\");");
		response.println("}");
		response.println("function PopupDisplayLiveResponseTimeOfUrl(params,popupId) {");
		response.println("F = window.open(\"/syteto/webadmininterface/PopupDirectoryNavigatorDisplayLiveResponseTimeOfUrlWeblet\" + params,popupId,\"width=1120,height=700,resizable=yes,scrollbars=yes\");");
		response.println("}");
		response.println("// -->");
		response.println("</script>");

		// --- begin output on http stream ---
		response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=3 BORDER=0><BR>");
		
		// --- collect performance data ---
		ExecAgentConnectDataItem	connectDataItem = WebAdmin.getExecAgentConnectDataList().getDataItem(execAgentId);
		// Command channel to the exec agent that runs the job; both the performance records and
		// the thread snapshot below are fetched through it.
		ExecAgentNetCmd   netCmd = new ExecAgentNetCmd(connectDataItem, WebAdmin.outboundIpHostFile);
		
		// Returns the job's records in order, with page break records followed by the URL records
		// of that page; the detail table below relies on this order.
		PerformanceDataRecord[] performanceDataRecordV = netCmd.getJobPerformanceDataRecords(jobId, false, false, false, false);

		// A null result means the agent has no live data for the job, so the page shows the
		// end-of-job note and closes without any tables.
		if(performanceDataRecordV == null)
		{
			// --- HTML table ---
			displayEndOfJobText(response);
			WebAdminLib.printHtmlFooter(response);
			return;
		}
		
		// --- collect user thread step sequence ---
		int[]	userThreadStepSequence = netCmd.getUserThreadStepSnapshot(jobId);
		// Per-record count of user threads currently at that step, indexed like
		// performanceDataRecordV; it stays null when the agent returns no snapshot, and every
		// place that reads it then shows "?".
		int[]	ai = null;
		int		userThreadInactiveCount = 0;
		if(userThreadStepSequence != null)
		{
			// The snapshot is laid out as [n, step counts for records 0..n-1, inactive count]; for
			// example [3, 2, 0, 1, 4] gives ai = [2, 0, 1] and 4 inactive threads.
			ai = new int[userThreadStepSequence[0]];
			for(int i=0; i<userThreadStepSequence[0]; i++)
			{
				ai[i] = userThreadStepSequence[i + 1];
			}
			// The inactive thread count is always taken from the last element, whatever n is.
			userThreadInactiveCount = userThreadStepSequence[userThreadStepSequence.length - 1];
		}
		
		// --- calculate live statistic ---
		LiveStatistic	liveStatistic = new LiveStatistic(performanceDataRecordV, ai, userThreadInactiveCount);

		// --- HTML table ---
		String	requestParams = "?filePathB64=" + urlEncode(filePathB64)
							  + "&execAgentId=" + execAgentId
							  + "&jobId=" + jobId
							  + "&programParamsB64=" + urlEncode(programParamsB64);

		// Set to 1 as soon as any page reports abort-loop failures or no-failure-action page
		// failures; the loop stops at the first such page.
		int		failureFlag = 0;

		for(int pi=0; pi<liveStatistic.getPageCount(); pi++)
		{
			LiveStatisticPageData	pageData = liveStatistic.getPageData(pi);

			if(pageData.getFailedCountAbortLoop() > 0 || pageData.getFailedCountNoFailureActionPageFailed() > 0)
			{
				failureFlag = 1;
				break;
			}
		}
		
		// --- statistic level ---
		String	execAgentIdStr = ExecAgentPerformanceSet.getKey(jobId, connectDataItem);
		// The stored performance data is looked up under the key built from the job id and the
		// agent's connect data.
		ExecAgentPerformanceData	execAgentPerformanceData = WebAdmin.jobPerformanceTable.getPerformanceData(execAgentIdStr);

		// Becomes 1 when either the page or the URL percentile sampling rate is positive; it stays
		// 0 when no performance data is stored under the key.
		int		statisticSamplingFlag = 0;
		if(execAgentPerformanceData != null)
		{
			if(execAgentPerformanceData.getPercentilePageSamplingRate() > 0 || execAgentPerformanceData.getPercentileUrlSamplingRate() > 0)
			{
				statisticSamplingFlag = 1;
			}
		}

		// --- html table ---
		response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
		
		// --- left side ---
		response.println("<TD><TABLE BORDER=0 CELLPADDING=1 CELLSPACING=2>");
		
			// --- page info table header ---
			response.println("<TR BGCOLOR=\"#CCCCCC\">");
			response.println("<TD NOWRAP CLASS=\"smallFormText\">&nbsp;<B>User</B>&nbsp;</TD>");
			response.println("<TD NOWRAP CLASS=\"smallFormText\">&nbsp;<B>Page</B>&nbsp;</TD>");
			response.println("<TD NOWRAP CLASS=\"smallFormText\">&nbsp;<B>AV Time</B>&nbsp;</TD>");
			response.println("<TD NOWRAP CLASS=\"smallFormText\" COLSPAN=2>&nbsp;<B>Latest Time</B>&nbsp;</TD>");
			response.println("<TD NOWRAP CLASS=\"smallFormText\" ALIGN=RIGHT>&nbsp;<B>AV Page Size</B>&nbsp;</TD>");
			response.println("<TD NOWRAP CLASS=\"smallFormText\" ALIGN=RIGHT>&nbsp;<B>Passed</B>&nbsp;</TD>");
			response.println("<TD NOWRAP CLASS=\"smallFormText\" ALIGN=RIGHT>&nbsp;<B>Failed</B>&nbsp;</TD>");
			response.println("</TR>");

			// --- page info table entries ---
			for(int pi=0; pi<liveStatistic.getPageCount(); pi++)
			{
				LiveStatisticPageData	pageData = liveStatistic.getPageData(pi);
				
				response.println("<TR BGCOLOR=\"#EEEEEE\">");

				// --- user steps ---
				boolean 	userStepSet = false;
				String		userStepStr = "?";
				
				// A negative thread step count shows "?", zero shows "-", and a positive count is
				// printed in a blue cell.
				if(pageData.getThreadStepCount() >= 0)
				{
					if(pageData.getThreadStepCount() == 0)
					{
						userStepStr = "-";
					}
					else
					{
						userStepStr = Lib.formatInt(pageData.getThreadStepCount());
						userStepSet = true;
					}
				}

				if(userStepSet == false)
				{
					response.print("<TD NOWRAP ALIGN=RIGHT CLASS=\"smallFormText\">");
				}
				else
				{
					response.print("<TD NOWRAP ALIGN=RIGHT BGCOLOR=\"#64BDE6\" CLASS=\"smallFormText\">");
				}
				response.println("&nbsp;" + userStepStr + "&nbsp;</TD>");
				
				// --- page selection ---
				String	pageUrl = request.getRequest() + selfRequest + "&pageIndex=" + pageData.getPageIndex();

				String	pageColorStr = "";
				// The page whose record index equals the requested pageIndex is highlighted as the
				// selected one.
				if(pageData.getPageIndex() == pageIndex)
				{
					pageColorStr = " BGCOLOR=\"#EBDDA5\"";
				}
				
				response.println("<TD NOWRAP><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR " + pageColorStr + ">");
				
				response.println("<TD CLASS=\"smallFormText\">&nbsp;</TD>");
				response.println("<TD CLASS=\"smallFormText\">" + detailIcon(pageUrl, "Select URLs of Page #" + (pi + 1), false) + "</TD>");

				response.println("<TD CLASS=\"smallFormText\">&nbsp;</TD>");
				// The page text is cut to 40 characters with ".." and HTML-escaped before it is
				// written.
				response.println("<TD NOWRAP CLASS=\"smallFormText\">" + Lib.toHtmlText(Lib.truncateString(pageData.getPageInfoText(), 40, "..")) + "</TD>");
				response.println("<TD CLASS=\"smallFormText\">&nbsp;</TD>");

				response.println("</TR></TABLE></TD>");
				
				// --- average time ---
				response.println("<TD NOWRAP ALIGN=RIGHT CLASS=\"smallFormText\">&nbsp;" + Lib.formatLong(pageData.getAverageTime()) + " ms&nbsp;</TD>");
				
				// --- latest time trend ---
				response.println("<TD NOWRAP ALIGN=CENTER>" + getPageResponseTimeTrendIcon(pageData.getAverageTime(), pageData.getLastValidResponseTime()) + "</TD>");
				
				// --- latest time ---
				String	lastPageResponseTimeStr = "";
				// A negative latest response time leaves the cell empty; the trend icon next to it
				// then shows as a blank spacer.
				if(pageData.getLastValidResponseTime() >= 0)
				{
					lastPageResponseTimeStr = Lib.formatLong(pageData.getLastValidResponseTime()) + " ms";
				}
				
				response.println("<TD NOWRAP ALIGN=RIGHT CLASS=\"smallFormText\">&nbsp;" + lastPageResponseTimeStr + "&nbsp;</TD>");

				// --- average page size ---
				response.println("<TD NOWRAP ALIGN=RIGHT CLASS=\"smallFormText\">&nbsp;" + Lib.formatLong(pageData.getAverageSize()) + " bytes&nbsp;</TD>");

				// --- passed ---
				response.println("<TD NOWRAP ALIGN=RIGHT CLASS=\"smallFormText\">&nbsp;" + Lib.formatInt(pageData.getPassedCount()) + "&nbsp;</TD>");

				// --- failed ---
				if(pageData.getFailedCountAbortLoop() > 0 || pageData.getFailedCountNoFailureActionPageFailed() > 0)
				{
					// Red marks pages with abort-loop failures; yellow is used when only
					// no-failure-action page failures occurred.
					String	color = "#EEA9A9";	// red
					if(pageData.getFailedCountAbortLoop() == 0)
					{
						color = "#FCF398";		// yellow
					}
					response.print("<TD NOWRAP ALIGN=RIGHT BGCOLOR=\"" + color + "\" CLASS=\"smallFormText\">");
					
					// The error popup covers the record range from the page break index to the
					// page's last URL index, so it lists the errors of every URL on the page.
					String	errorUrl = "javascript:PopupDisplayLiveError('" + selfRequest
										+ "&dataRecordIndexStart=" + pageData.getPageIndex()
										+ "&dataRecordIndexEnd=" + pageData.getLastUrlIndex() + "')";

					response.print("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
					response.print("<TD NOWRAP>&nbsp;</TD>");
					if(pageData.getFailedCountAbortLoop() == 0)
					{
						response.print("<TD NOWRAP CLASS=\"smallFormText\">" + Lib.formatInt(pageData.getFailedCountNoFailureActionPageFailed()) + "</TD>");
					}
					else
					{
						// With abort-loop failures present, their count is shown first and any
						// no-failure-action failures are appended as a yellow "+n" badge, for
						// example "3 +2".
						response.print("<TD NOWRAP CLASS=\"smallFormText\">" + Lib.formatInt(pageData.getFailedCountAbortLoop()));
						int		failedCount = pageData.getFailedCountNoFailureActionPageFailed();
						if(failedCount > 0)
						{
							response.print("&nbsp;<SPAN style=\"background-color:" + "#FCF398" + "\">+" + Lib.formatInt(failedCount) + "</SPAN>");
						}
						response.print("</TD>");
					}
					response.print("<TD NOWRAP CLASS=\"smallFormText\">&nbsp;</TD>");
					response.print("<TD NOWRAP CLASS=\"smallFormText\">" + detailIcon(errorUrl, "Display Error Details", false) + "</TD>");
					response.print("<TD NOWRAP CLASS=\"smallFormText\">&nbsp;</TD>");
					response.print("</TR></TABLE>");
					response.println("</TD>");
				}
				else
				{
					response.print("<TD NOWRAP ALIGN=RIGHT CLASS=\"smallFormText\">&nbsp;0&nbsp;</TD>");
				}
				
				response.println("</TR>");
			}

			// --- user inactive count ---
			String	userStepStr;
			// When no thread snapshot arrived, the Inactive row is not written at all.
			if(ai == null)
			{
				userStepStr = "?";
			}
			else
			{
				String	bgcolor = "#EEEEEE";
				
				// Zero inactive threads shows "-" on grey; a positive count is shown on the blue
				// background used for active thread counts.
				if(userThreadInactiveCount == 0)
				{
					userStepStr = "-";
				}
				else
				{
					userStepStr = Lib.formatInt(userThreadInactiveCount);
					bgcolor = "#64BDE6";
				}

				response.println("<TR BGCOLOR=\"" + bgcolor + "\" CLASS=\"smallFormText\">");
				response.println("<TD NOWRAP ALIGN=RIGHT CLASS=\"smallFormText\">&nbsp;" + userStepStr + "&nbsp;</TD>");
				response.println("<TD NOWRAP COLSPAN=7 CLASS=\"smallFormText\">&nbsp;Inactive&nbsp;</TD>");
				response.println("</TR>");
			}

		response.println("</TABLE></TD>");
		
		// --- space ---
		response.println("<TD>&nbsp;&nbsp;&nbsp;</TD>");
		
		// --- right side ---
		response.println("<TD VALIGN=BOTTOM>");

		// The form submits to this same weblet with GET, and the hidden fields carry the job
		// parameters so the reload shows the same job.
		response.println("<FORM style=\"display: inline\" ACTION=\"" + request.getRequest() + "\" METHOD=\"GET\">");
		// The Base64 values are escaped for the attribute, since Base64 text can contain
		// characters that HTML treats specially.
		response.println("<INPUT TYPE=HIDDEN NAME=\"filePathB64\" VALUE=\"" + htmlAttribute(filePathB64) + "\">");
		response.println("<INPUT TYPE=HIDDEN NAME=\"execAgentId\" VALUE=\"" + execAgentId + "\">");
		response.println("<INPUT TYPE=HIDDEN NAME=\"jobId\" VALUE=\"" + jobId + "\">");
		response.println("<INPUT TYPE=HIDDEN NAME=\"programParamsB64\" VALUE=\"" + htmlAttribute(programParamsB64) + "\">");
        // Keeps the currently selected page when Apply / Refresh is pressed.
        response.println("<INPUT TYPE=HIDDEN NAME=\"pageIndex\" VALUE=\"" + pageIndex + "\">");
        
        response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
		response.println("<TR>");
		// An unchecked checkbox is not sent by the browser, so autoRefresh is then absent from the
		// reload and the refresh script is not written, because it is written only when the value
		// equals 1.
		response.println("<TD NOWRAP><INPUT TYPE=CHECKBOX NAME=\"autoRefresh\" VALUE=\"1\"" + checked(autoRefresh == 1)+ "></TD>");
		response.println("<TD NOWRAP CLASS=\"smallFormText\">Auto Refresh&nbsp;&nbsp;</TD>");
		response.println("</TR>");
		response.println("<TR><TD NOWRAP COLSPAN=2><INPUT TYPE=SUBMIT class=\"smallFormText\" VALUE=\"Apply / Refresh\"></TD></TR>");
		response.println("</TABLE>");
		response.println("</FORM>");
		response.println("</TD>");
		response.println("</TR></TABLE>");


		// --- empty line ---
		response.println("&nbsp;<BR>");

		// --- HTML table ---
		response.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=2>");

		// --- handle pageIndex ---
		int		breakCount = 0;
		// Starts at the selected record and lists records until the next page break; record types
		// other than page break and performance data write no row.
		for(int i=pageIndex; i<performanceDataRecordV.length; i++)
		{
			switch(performanceDataRecordV[i].getDataType())
			{
				case PerformanceDataRecord.TYPE_PAGE_BREAK:		// page record
				{
					// Because the loop starts at pageIndex, this branch only runs for the first
					// record; a page break at that index writes the page heading and the column
					// headers.
					if(i <= pageIndex)
					{
						response.println("<TR BGCOLOR=\"#EEEEEE\">");
						if(ai == null)
						{
							response.println("<TD NOWRAP ALIGN=RIGHT CLASS=\"smallFormText\">&nbsp;?&nbsp;</TD>");
						}
						else if(ai[i] == 0)
						{
							response.println("<TD NOWRAP ALIGN=RIGHT CLASS=\"smallFormText\">&nbsp;-&nbsp;</TD>");
						}
						else
						{
							response.println("<TD NOWRAP ALIGN=RIGHT BGCOLOR=\"#64BDE6\" CLASS=\"smallFormText\">&nbsp;" + Lib.formatInt(ai[i]) + "&nbsp;</TD>");
						}
						String	thinkTimeStr = "";
						long	thinkTime = performanceDataRecordV[i].getAveragePageBreakDelay();
						if(thinkTime >= 0)
						{
							// The think time is converted from milliseconds to whole seconds by
							// rounding, for example 2600 ms becomes 3 sec.; a negative value
							// leaves the text out.
							thinkTimeStr = "&nbsp;&nbsp;&nbsp;( " + Math.round(((float)thinkTime) / 1000) + " sec. think time)";
						}
						// The page text is cut to 60 characters and HTML-escaped.
						response.println("<TD NOWRAP COLSPAN=6 BGCOLOR=\"#EBDDA5\" CLASS=\"smallFormText\">&nbsp;<B>" + Lib.toHtmlText(Lib.truncateString(performanceDataRecordV[i].getInfoText(), 60, "..")) + "</B>" + thinkTimeStr + "&nbsp;</TD>");
						response.println("</TR>");
						response.println("<TR BGCOLOR=\"#CCCCCC\">");
						response.println("<TD NOWRAP CLASS=\"smallFormText\">&nbsp;<B>User</B>&nbsp;</TD>");
						response.println("<TD NOWRAP CLASS=\"smallFormText\">&nbsp;<B>Test</B>&nbsp;</TD>");
						response.println("<TD NOWRAP CLASS=\"smallFormText\">&nbsp;<B>AV Time</B>&nbsp;</TD>");
						response.println("<TD NOWRAP CLASS=\"smallFormText\">&nbsp;<B>AV Size</B>&nbsp;</TD>");
						response.println("<TD NOWRAP CLASS=\"smallFormText\">&nbsp;<B>Passed</B>&nbsp;</TD>");
						response.println("<TD NOWRAP CLASS=\"smallFormText\">&nbsp;<B>Failed</B>&nbsp;</TD>");
						response.println("<TD NOWRAP CLASS=\"smallFormText\">&nbsp;<B>URL</B>&nbsp;</TD>");
						response.println("</TR>");
					}
					else
					{
						// Any later page break marks the end of the selected page; the flag is
						// checked after the switch to leave the loop.
						breakCount = 1;
					}
					break;
				}
				case PerformanceDataRecord.TYPE_PERFORMANCE_DATA:		// url record
				{
					// --- HTML table ---
					response.println("<TR BGCOLOR=\"#EEEEEE\">");
					if(ai == null)
					{
						response.println("<TD NOWRAP ALIGN=RIGHT CLASS=\"smallFormText\">&nbsp;?&nbsp;</TD>");
					}
					else if(ai[i] == 0)
					{
						response.println("<TD NOWRAP ALIGN=RIGHT CLASS=\"smallFormText\">&nbsp;-&nbsp;</TD>");
					}
					else
					{
						response.println("<TD NOWRAP ALIGN=RIGHT BGCOLOR=\"#64BDE6\" CLASS=\"smallFormText\">&nbsp;" + Lib.formatInt(ai[i]) + "&nbsp;</TD>");
					}
					// Shows the record's index in the full record array, the same index used in
					// the error and detail popup parameters.
					response.println("<TD NOWRAP ALIGN=RIGHT CLASS=\"smallFormText\">&nbsp;[" + i + "]&nbsp;</TD>");		// index
					
					long	averageTime = performanceDataRecordV[i].getAverageTime();
					String	timeStr = "-";
					// A negative average time is shown as "-"; the average size below follows the
					// same rule.
					if(averageTime >= 0)
					{
						timeStr = Lib.formatLong(averageTime);
					}
					response.println("<TD NOWRAP ALIGN=RIGHT CLASS=\"smallFormText\">&nbsp;" + timeStr + " ms&nbsp;</TD>");			// time
					
					long	averageSize = performanceDataRecordV[i].getAverageSize();
					String	sizeStr = "-";
					if(averageSize >= 0)
					{
						sizeStr = Lib.formatLong(averageSize);
					}
					response.println("<TD NOWRAP ALIGN=RIGHT CLASS=\"smallFormText\">&nbsp;" + sizeStr + " bytes&nbsp;</TD>");		// size
					response.println("<TD NOWRAP ALIGN=RIGHT CLASS=\"smallFormText\">&nbsp;" + Lib.formatLong(performanceDataRecordV[i].getPassedCount()) + "&nbsp;</TD>");	// passed
					if(performanceDataRecordV[i].getFailedCount() == 0)
					{
						response.println("<TD NOWRAP ALIGN=RIGHT CLASS=\"smallFormText\">&nbsp;0&nbsp;</TD>");
					}
					else
					{
						String	color = "#EEA9A9";	// red
						// A failure action type of 1 colours the failed cell yellow; every other
						// type is red.
						if(performanceDataRecordV[i].getFailureActionType() == 1)
						{
							color = "#FCF398";		// yellow
						}
						// The error popup is limited to this single record by giving it the same
						// start and end index.
						String	errorUrl = "javascript:PopupDisplayLiveError('" + selfRequest
											+ "&dataRecordIndexStart=" + i
											+ "&dataRecordIndexEnd=" + i + "')";
	
						response.print("<TD NOWRAP ALIGN=RIGHT BGCOLOR=\"" + color + "\" CLASS=\"smallFormText\">");	// failed

						response.print("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
						response.print("<TD NOWRAP CLASS=\"smallFormText\">&nbsp;</TD>");
						response.print("<TD NOWRAP CLASS=\"smallFormText\">" + Lib.formatLong(performanceDataRecordV[i].getFailedCount()) + "</TD>");
						response.print("<TD NOWRAP CLASS=\"smallFormText\">&nbsp;</TD>");
						response.print("<TD NOWRAP CLASS=\"smallFormText\">" + detailIcon(errorUrl, "Error Detail", false) + "</TD>");
						response.print("<TD NOWRAP CLASS=\"smallFormText\">&nbsp;</TD>");
						response.print("</TR></TABLE>");
						response.println("</TD>");
					}

					// The page number passed here is computed by getPageNumber from the record's
					// position, not taken from pageIndex.
					String	detailParams = "?filePathB64=" + urlEncode(filePathB64)
										+ "&execAgentId=" + execAgentId
										+ "&jobId=" + jobId
										+ "&programParamsB64=" + urlEncode(programParamsB64)
										+ "&pageNumber=" + getPageNumber(performanceDataRecordV, i)
										+ "&dataRecordIndex=" + i;
	
					// Built from the agent, job and record index, so each URL opens its own
					// response time window, for example "realTimeUrlRespTime_3_17_5" for agent 3,
					// job 17 and record 5.
					String	popupId = "realTimeUrlRespTime_" + execAgentId + "_" + jobId + "_" + i;
					
					String	url = "javascript:PopupDisplayLiveResponseTimeOfUrl('" + detailParams + "','" + popupId + "')";

					response.println("<TD NOWRAP CLASS=\"smallFormText\">&nbsp;<A HREF=\"" + url + "\" CLASS=\"smallFormText\" TITLE=\"Display Details\">" + Lib.toHtmlText(performanceDataRecordV[i].getInfoText()) + "</A>&nbsp;</TD>");
					response.println("</TR>");
					break;
				}
			}

			// Set only by a page break after the starting record, which ends the detail table for
			// the selected page.
			if(breakCount == 1)
			{
				break;
			}
		}
		
		response.println("</TABLE>");
		

		// --- HTML-footer ---
		WebAdminLib.printHtmlFooter(response);
	}



	/**
	 * Returns a linked 16x13 statistics icon whose tooltip is the given title; the three variants
	 * below differ only in the image file.
	 */
	private static String statisticsIcon(String url, String title, boolean isUrl)
	{
		return "<A HREF=\"" + url + "\">"
		 	+ "<IMG SRC=\"/syteto/webadmininterface/htdocs/" + "statisticsIcon.gif" + "\" WIDTH=16 HEIGHT=13 TITLE=\"" + title + "\" BORDER=0>"
		 	+ "</A>";
	}

	private static String statisticsIconGray(String url, String title, boolean isUrl)
	{
			return "<A HREF=\"" + url + "\">"
		 		 + "<IMG SRC=\"/syteto/webadmininterface/htdocs/" + "statisticsIconGray.gif" + "\" WIDTH=16 HEIGHT=13 TITLE=\"" + title + "\" BORDER=0>"
		 		 + "</A>";
	}

	private static String statisticsIconGrayInactive(String url, String title, boolean isUrl)
	{
			return "<A HREF=\"" + url + "\">"
		 		 + "<IMG SRC=\"/syteto/webadmininterface/htdocs/" + "statisticsIconGrayInactive.gif" + "\" WIDTH=16 HEIGHT=13 TITLE=\"" + title + "\" BORDER=0>"
		 		 + "</A>";
	}

	private static String statisticsIconRed(String url, String title, boolean isUrl)
	{
			return "<A HREF=\"" + url + "\">"
		 		 + "<IMG SRC=\"/syteto/webadmininterface/htdocs/" + "statisticsIconRed.gif" + "\" WIDTH=16 HEIGHT=13 TITLE=\"" + title + "\" BORDER=0>"
		 		 + "</A>";
	}

	/**
	 * Returns an 11x11 linked details icon; the selected image is used only when isFileSelected is
	 * true.
	 */
	private static String detailIcon(String url, String title, boolean isFileSelected)
	{
		String	imgFile = "smallDetails.gif";
		if(isFileSelected == true) imgFile = "smallDetailsSelected.gif";
		
		return "<A HREF=\"" + url + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/" + imgFile + "\" WIDTH=11 HEIGHT=11 TITLE=\"" + title + "\" BORDER=0></A>";
	}
	
	/**
	 * A null value gives an empty string, so an absent Base64 parameter still yields a well-formed
	 * query string.
	 */
	private static String urlEncode(String value) throws Exception
	{
		if(value == null)	return "";
		// Encodes as UTF-8 form data, turning Base64 characters such as '+', '/' and '=' into
		// percent escapes so they survive the round trip through the URL.
		return URLEncoder.encode(value, "UTF-8");
	}

	/**
	 * Escapes the five characters that can end or break out of a quoted HTML attribute value; null
	 * gives an empty string and all other characters are copied unchanged.
	 */
	private static String htmlAttribute(String value)
	{
		if(value == null)	return "";
		StringBuilder	sb = new StringBuilder(value.length());
		for(int i=0; i<value.length(); i++)
		{
			char	c = value.charAt(i);
			switch(c)
			{
				case '&':	sb.append("&amp;"); break;
				case '<':	sb.append("&lt;"); break;
				case '>':	sb.append("&gt;"); break;
				case '"':	sb.append("&quot;"); break;
				case '\'':	sb.append("&#39;"); break;
				default:	sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Returns the CHECKED attribute with its leading space, so it can be appended directly after
	 * the checkbox's VALUE attribute.
	 */
	private static String checked(boolean value)
	{
		if(value == true)	return " CHECKED";
		return "";
	}
	
	/**
	 * Shown when the agent returns no records; its help links call the popup functions written
	 * earlier in the same response.
	 */
	private static void displayEndOfJobText(HttpResponse response)
	{
		// --- HTML table ---
		response.println("<SPAN CLASS=\"smallFormText\">&nbsp;<B>[No Real Time Data - Job Completed]</B></SPAN><BR>");
		response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=12 BORDER=0><BR>");
		
		response.print("<TABLE BORDER=0 CELLPADDING=3 CELLSPACING=0 style=\"margin:5px; border-width:1px; border-color:#000000; border-style:solid;\"><TR><TD CLASS=\"smallFormText\">");
		response.print("Note: The real time statistic of this window is directly extracted from the running load test job and no longer available ");
		response.print("when the job has been completed. The collected job statistics and the error snapshots can be displayed ");
		response.print("on the <A CLASS=\"smallFormText\" HREF=\"javascript:PopupHelpAnalyse()\">Analyse Load Test</A> menu ");
		response.print("after the load test result data have been <A CLASS=\"smallFormText\" HREF=\"javascript:PopupHelpAcquire()\">acquired</A>.");
		response.println("</TD></TR></TABLE>");
	}
	
	/**
	 * Counts page break records from the start of the array up to and including dataRecordIndex,
	 * so a page break is itself numbered as the page it opens. For types [break, url, url, break,
	 * url], index 2 gives 1 and index 4 gives 2.
	 */
	private static int getPageNumber(PerformanceDataRecord[] performanceDataRecordV, int dataRecordIndex)
	{
		// Stays -1 for records before the first page break, and -1 is also returned when
		// dataRecordIndex lies outside the array.
		int		pageNumber = -1;
		
		for(int i=0; i<performanceDataRecordV.length; i++)
		{
			if(performanceDataRecordV[i].getDataType() == PerformanceDataRecord.TYPE_PAGE_BREAK)
			{
				if(pageNumber == -1)	pageNumber = 1;
				else					pageNumber += 1;
			}

			if(i == dataRecordIndex)	return pageNumber;
		}

		return -1;
	}
	
	/**
	 * Compares the latest response time with the average and returns one of five trend icons; if
	 * either value is negative, a blank 12x12 spacer is returned instead.
	 */
	private String getPageResponseTimeTrendIcon(long lastAverageResponseTime, long lastResponseTime)
	{
		if(lastAverageResponseTime < 0 || lastResponseTime < 0)
		{
			return "<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=12 HEIGHT=12 BORDER=0>";
		}
		
		StringBuffer	htmlStringBuffer = new StringBuffer();
		
		float	average = lastAverageResponseTime;
		float	response = lastResponseTime;
		
		// Within 20 percent of the average the trend counts as equal; for an average of 100 ms,
		// latest times from 80 to 120 ms give the equal icon.
		if(response >= average * 0.8F && response <= average * 1.2F)
		{
			htmlStringBuffer.append("<IMG SRC=\"/syteto/webadmininterface/htdocs/trendIcon_equal_12x12.gif\" WIDTH=12 HEIGHT=12 BORDER=0>");
		}
		else if(response >= average * 0.5F && response <= average * 1.5F)
		{
			if(lastResponseTime > lastAverageResponseTime)
			{
				htmlStringBuffer.append("<IMG SRC=\"/syteto/webadmininterface/htdocs/trendIcon_greater_45_12x12.gif\" WIDTH=12 HEIGHT=12 BORDER=0>");
			}
			else
			{
				htmlStringBuffer.append("<IMG SRC=\"/syteto/webadmininterface/htdocs/trendIcon_lesser_45_12x12.gif\" WIDTH=12 HEIGHT=12 BORDER=0>");
			}
		}
		else
		{
			if(lastResponseTime > lastAverageResponseTime)
			{
				htmlStringBuffer.append("<IMG SRC=\"/syteto/webadmininterface/htdocs/trendIcon_greater_90_12x12.gif\" WIDTH=12 HEIGHT=12 BORDER=0>");
			}
			else
			{
				htmlStringBuffer.append("<IMG SRC=\"/syteto/webadmininterface/htdocs/trendIcon_lesser_90_12x12.gif\" WIDTH=12 HEIGHT=12 BORDER=0>");
			}
		}
		
		return htmlStringBuffer.toString();
	}
}
