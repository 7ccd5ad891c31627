/*
 * Builds the HTML popup page for one recorded failure of one URL in a cached load test result.
 * execute reads the cache key, the data record index and the failure index from the request, then
 * looks up the cached performance data. It writes a summary table, the captured request header and
 * content, the response header and content, the error log and a per-step thread statistic, each
 * only when its data exists. Almost every captured line goes through lineToHtml, which escapes it
 * and highlights each occurrence of the decoded search text. htmlHeader must run first, because it
 * writes the page head and the JavaScript popup functions that the body's links call; htmlFooter
 * closes the page on both the early-exit path and the normal path.
 */
package syteto.webadmininterface;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.DescriptorProtos;
import com.room4me.xml.SmallXMLParser;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.generator.HttpCgiParamHandler;
import syteto.generator.RequestDispositionBuffer;
import syteto.utils.Base64Decoder;
import syteto.utils.HttpRequestHeader;
import syteto.utils.HttpTestURL;
import syteto.utils.Lib;
import syteto.utils.LogVector;
import syteto.utils.ParseUrlCgi;
import syteto.utils.PerformanceData;
import syteto.utils.PerformanceDataRecord;
import syteto.utils.PerformanceDataRecordFailureInfo;
import syteto.utils.ProtobufLib;
import syteto.utils.XmlContentParser;
import syteto.utils.ZoneTime;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Renders the Error-Snapshot Detail popup window for a failed URL of a load test result.
 */
public class PopupAnalyseLoadtestErrorSnapshotDetailsWeblet implements HttpdWebletInterface {
	
	/**
	 * The entry point for one popup request. dataRecordIndex and failureInfoIndex must address an
	 * existing record and failure info in the cached data, because they are used directly as array
	 * indexes. Output is written strictly top to bottom, so section order on the page equals call
	 * order here. The request header loop must finish before the request content section, since
	 * that loop sets the content type, content encoding and multipart boundary that the content
	 * section relies on.
	 */
	@Override
	public void execute(HttpRequest httpRequest, HttpResponse response, HttpdProperties properties) throws Exception {
		String key = httpRequest.getParameter("key");
		int dataRecordIndex = httpRequest.getParameterAsInt("dataRecordIndex");
		int failureInfoIndex = httpRequest.getParameterAsInt("failureInfoIndex");
		// The search text arrives Base64-encoded for CGI use and is decoded once here. It is only
		// used for highlighting in lineToHtml, so a null or empty result simply means nothing is
		// highlighted.
		String realMatchSearchText = Base64Decoder.decodeForCGI(httpRequest.getParameterString("realMatchSearchTextB64"));
		// Chooses which section the browser scrolls to when the page ends; values other than 1 to
		// 5 produce no scroll script.
		int textFoundLocation = httpRequest.getParameterAsInt("textFoundLocation");
		
		// The header is written before the cache lookup, so the short message on a cache miss
		// still appears inside a complete page with its title bar.
		htmlHeader(httpRequest, response, dataRecordIndex, failureInfoIndex);
		
		// A null cache item leads to the message, the footer and an immediate return, so nothing
		// below runs without cached data.
		AnalyseLoadtestResultCacheItem loadtestDataCache = AnalyseLoadtestResultCache.getItem(key);
		if (loadtestDataCache == null) {
			response.println("[no error detail available]");
			htmlFooter(response);
			return;
		}
		
		// from here on the key is only written out as URL parameter value
		if (key != null)
			key = URLEncoder.encode(key);
		
		// From here on, key holds its URL-encoded form, and every later use embeds it in a link or
		// a JavaScript call argument.
		PerformanceData performanceData = loadtestDataCache.getPerformanceData();
		PerformanceDataRecord pdr[] = performanceData.getPerformanceDataRecord();
		// pdr is also indexed by the thread statistic loop at the end, which walks it in parallel
		// with the failure's step count arrays.
		PerformanceDataRecord pdrEntry = pdr[dataRecordIndex];
		PerformanceDataRecordFailureInfo failureInfo = pdrEntry.getFailureInfo()[failureInfoIndex];
		// failedUrl may be null. Every section that reads it checks for null first, and the
		// request and response sections are replaced by a single "no URL data" line in that case.
		HttpTestURL failedUrl = pdrEntry.getFailedUrl(failureInfo);
		
		// find last page data record (data type 0 = page)
		PerformanceDataRecord pdrEntryPage = null;
		// Walks backward from the record just before the failing one to the nearest page break
		// record. For example, with dataRecordIndex 5 and page breaks at 0 and 2, the loop stops
		// at pdr[2]. With dataRecordIndex 0 the loop does not run, pdrEntryPage stays null, and
		// the Page row is left out.
		for (int i=dataRecordIndex-1; i >= 0; i--) {
			if (pdr[i].getDataType() == PerformanceDataRecord.TYPE_PAGE_BREAK) {
				pdrEntryPage = pdr[i];
				break;
			}
		}
		
		// The error text comes from the failed URL, using the test's translation table; "[no
		// data]" is kept when there is no failed URL.
		String errorStatusTypeTranslationTable[] = performanceData.getErrorStatusTypeTranslationTable();
		String errorMessageString = "[no data]";
		if (failedUrl != null)
			errorMessageString = failedUrl.getErrorTypeString(errorStatusTypeTranslationTable);
		
		// The topOfPage anchor is the target of the several "top of page" links further down the
		// page.
		response.println("<A NAME=\"topOfPage\"><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=1 BORDER=0></A><BR>");
		response.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=0 WIDTH=100%><TR><TD>");
		
			// getExecutorsAnnotation must not return null, because length() is called on it; an
			// empty annotation is shown as "---".
			String annotationText = performanceData.getExecutorsAnnotation();
			if (annotationText.length() == 0)
				annotationText = "---";
		
			response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=1 style=\"margin-bottom:10px\"><TR BGCOLOR=\"#FDD963\" style=\"background-image:url(/syteto/webadmininterface/htdocs/resultBackground.gif)\"><TD style=\"border-width: 1px; border-color: black; border-style: solid;\">");
			response.println("<TABLE BORDER=0 CELLPADDING=2 CELLSPACING=0><TR>");
			response.println("<TD NOWRAP>&nbsp;<B>Load Test:</B> " + Lib.toHtmlText(performanceData.getInfoText()) + "</TD>");
			response.println("<TD NOWRAP>&nbsp;&nbsp;&nbsp;<B>Start Date:</B> " + ZoneTime.dateToShortString(new Date(performanceData.getStartDate()), false) + "</TD>");
			response.println("<TD NOWRAP>&nbsp;&nbsp;&nbsp;<B>User:</B> " + performanceData.getParallelUsers() + "</TD>");
			// Duration milliseconds are rounded to whole seconds before formatting. For example,
			// 90400 ms becomes 90.4f, which rounds to 90.
			response.println("<TD NOWRAP>&nbsp;&nbsp;&nbsp;<B>Test Duration:</B> " + Lib.formatElapsedSeconds(Math.round(performanceData.getTestDurationMillis()/1000.0f)) + " </TD>");
			response.println("<TD NOWRAP>&nbsp;&nbsp;&nbsp;<B>Annotation:</B> " + Lib.toHtmlText(annotationText) + "&nbsp;</TD>");
			response.println("</TR></TABLE>");
			response.println("</TD></TR></TABLE>");
		
		response.println("</TD><TD>");

		response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=4 HEIGHT=1>");
		
		response.println("</TD></TR></TABLE>");
		

		response.println("<P>");
		response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 WIDTH=100%><TR>");
		response.print("<TD><FONT SIZE=+2 style=\"font-size: 15pt; font-family: Arial, Helvetica\"><B>");
		// The record index is shown as stored, while the error number is 1-based. For example,
		// dataRecordIndex 7 with failureInfoIndex 0 gives "URL [7], Error 1". The same text is
		// built again below as the default text for a time diagram comment.
		response.print("URL [" + dataRecordIndex + "], Error " + (failureInfoIndex+1) + ": " + errorMessageString);
		response.println("</B></FONT></TD>");
		response.println("<TD NOWRAP>");
			response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
			response.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/arrowRedRight.gif\"></TD>");
			// Passes the encoded key and both raw indexes to PopupHelpErrorExplanation, which
			// htmlHeader defines and which opens the explanation page with them as query
			// parameters.
			response.println("<TD NOWRAP>&nbsp;<B>Help</B>: <A HREF=\"javascript:PopupHelpErrorExplanation('" + key + "','" + dataRecordIndex + "','" + failureInfoIndex + "')\"><B><FONT COLOR=\"RED\">Error Explanation</FONT></B></A></TD>");
			response.println("</TR></TABLE>");
		response.println("</TD>");
		
		response.println("<TD ALIGN=RIGHT><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
		response.println("<TR>");
			response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=65 HEIGHT=1></TD>");
			response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=45 HEIGHT=1></TD>");
		response.println("</TR>");
		response.println("</TABLE></TD>");		
		response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=4 HEIGHT=1></TD>");
		response.println("</TR></TABLE>");
		response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=8><BR>");
		response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 BGCOLOR=\"#F0C9C9\" style=\"border-collapse: collapse\">");
		// TDStyle gives every cell of the summary table its border and padding; the table
		// collapses borders so neighbouring cells share one line.
		String TDStyle = "style=\"border-width: 1px; border-color: #666666; border-style: solid; padding-top: 1px; padding-bottom: 1px; padding-left: 2px; padding-right: 2px;\"";
		
		// cluster member
		if (performanceData.isClusterDataCollection()) {
			// This row is written only for cluster data collection, and names the execution agent,
			// with its IP address, that recorded this failure.
			response.println("<TR>");
			response.println("<TD NOWRAP " + TDStyle + ">&nbsp;Cluster Member:&nbsp;</TD>");
			response.println("<TD NOWRAP " + TDStyle + ">&nbsp;<B>" + Lib.toHtmlText(failureInfo.getExecAgentDescription()) + "</B> (" + Lib.toHtmlText(failureInfo.getExecAgentIpAddress()) + ")&nbsp;</TD>");
			response.println("</TR>");
		}
		
		// Page info
		if (pdrEntryPage != null) {
			// The Page row is written only when the backward search found a page break before the
			// failing record.
			response.println("<TR>");
			response.println("<TD NOWRAP " + TDStyle + ">&nbsp;Page:&nbsp;</TD>");
			response.println("<TD NOWRAP " + TDStyle + ">&nbsp;<B>" + Lib.toHtmlText(pdrEntryPage.getInfoText()) + "</B>&nbsp;</TD>");
			response.println("</TR>");
		}
		
		// The failure time is turned into an offset from the test start. For example, a failure
		// 125600 ms after start gives 125.6f, which is shown as 126 seconds "after start"; the
		// same rounded value is passed to the comment popup.
		long failureOffsetMillis = failureInfo.getFailureDate().getTime() - performanceData.getStartDate();
		// The default comment text repeats the page heading and is URL-encoded, because it is
		// placed inside a JavaScript call that builds a query string.
		String realTimeCommentSearch = "URL [" + dataRecordIndex + "], Error " + (failureInfoIndex + 1) + ": " + errorMessageString;
		realTimeCommentSearch = URLEncoder.encode(realTimeCommentSearch);

		// URL errorDate
		response.println("<TR>");
		response.println("<TD NOWRAP " + TDStyle + ">&nbsp;Error Date:&nbsp;</TD>");
		response.print("<TD NOWRAP " + TDStyle + ">");
			response.print("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
			response.print("<TD NOWRAP>&nbsp;" + ZoneTime.dateToShortString(failureInfo.getFailureDate(), false) + "&nbsp;&nbsp;&nbsp;(" + Lib.formatElapsedSeconds(Math.round(failureOffsetMillis/1000.0f)) + " after start)&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</TD>");
			// The comment popup receives the key, the offset in seconds and the encoded heading as
			// its defaults; the function is defined in htmlHeader.
			response.print("<TD NOWRAP><A HREF=\"javascript:PopupTempModifyRealTimeCommentsWeblet('" + key + "','" + Math.round(failureOffsetMillis/1000.0f) + "','" + realTimeCommentSearch + "')\"><IMG SRC=\"/syteto/webadmininterface/htdocs/addRealTimeCommentIcon.gif\" WIDTH=16 HEIGHT=15 BORDER=0 TITLE=\"Add Temporary Comment to all Time Diagrams\"></A></TD>");
			response.println("</TR></TABLE></TD>");
		response.println("</TR>");

		// thread name
		response.println("<TR>");
		response.println("<TD NOWRAP " + TDStyle + ">&nbsp;Current Thread:&nbsp;</TD>");
		// The recording thread's name is written as stored, without passing through
		// Lib.toHtmlText.
		response.println("<TD NOWRAP " + TDStyle + ">&nbsp;" + failureInfo.getFailureThreadName() + "&nbsp;</TD>");
		response.println("</TR>");

		// URL target
		response.println("<TR>");
		response.println("<TD " + TDStyle + "><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
		response.print("<TD NOWRAP>&nbsp;URL&nbsp;</TD>");
		response.print("<TD NOWRAP>[" + dataRecordIndex + "]&nbsp;</TD>");
		response.println("</TR></TABLE></TD>");

		// urlDescription starts as the record's own info text and is replaced only when the failed
		// URL carries a request header object with a target path. urlDescriptionValid records
		// which of the two is shown, so the red star and its footnote mark the fallback.
		String urlDescription = pdrEntry.getInfoText();
		boolean urlDescriptionValid = false;
		
		if (failedUrl != null) {
			HttpRequestHeader requestHeaderObject = failedUrl.getRequestHeaderObject();
			if (requestHeaderObject != null && requestHeaderObject.getTargetPath() != null) {
				StringBuffer urlDescriptionBuffer = new StringBuffer(128);
				if (!requestHeaderObject.isHttpProxyRequest()) {
					urlDescriptionBuffer.append(requestHeaderObject.getHttpRequestMethod() + " ");
					urlDescriptionBuffer.append("http");
					if (requestHeaderObject.useSSL())
						urlDescriptionBuffer.append("s");
					urlDescriptionBuffer.append("://");
					urlDescriptionBuffer.append(requestHeaderObject.getTargetHost());
					urlDescriptionBuffer.append(":");
					urlDescriptionBuffer.append(requestHeaderObject.getTargetPort());
					urlDescriptionBuffer.append(requestHeaderObject.getTargetPath());
				}
				else {
					urlDescriptionBuffer.append(requestHeaderObject.getHttpRequestMethod() + " ");
					urlDescriptionBuffer.append(requestHeaderObject.getTargetPath());
				}
				urlDescription = urlDescriptionBuffer.toString();
				urlDescriptionValid = true;
			}
		}
		
		// The description is escaped; a red star follows it when the record's info text was used
		// instead of the rebuilt request line.
		response.print("<TD NOWRAP " + TDStyle + ">&nbsp;<B>" + Lib.toHtmlText(urlDescription) + "</B>");
		if (!urlDescriptionValid)
			response.print("&nbsp;<IMG SRC=\"/syteto/webadmininterface/htdocs/redSmallStar.gif\" WIDTH=9 HEIGHT=8>");
		
		if (failedUrl != null) {
			response.print("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
			response.print("<IMG SRC=\"/syteto/webadmininterface/htdocs/arrowBlackLeft.gif\" WIDTH=11 HEIGHT=10>");
			// The status is shown as a plain number, and becomes a link to the status code help
			// only when the status type is 10.
			String httpStatusCodeString = "" + failedUrl.getStatus();
			if (failedUrl.getStatusType() == 10) {
				httpStatusCodeString = "<A HREF=\"javascript:PopupHelpHttpStatusCode('" + failedUrl.getStatus() + "')\" TITLE=\"Received HTTP Status Code - Help\"><B>" + failedUrl.getStatus() + "</B></A>";

			}
			// The code's text meaning from HttpTestURL.httpStatusToString follows the number in
			// parentheses.
			response.print("&nbsp;" + httpStatusCodeString + "&nbsp;(" + HttpTestURL.httpStatusToString(failedUrl.getStatus()) + ")");
		}

		response.println("&nbsp;</TD>");
		response.println("</TR>");
		
		// The remaining summary rows all describe the failed URL itself and are skipped when it is
		// null.
		if (failedUrl != null) {
			// response current step
			response.println("<TR>");
			response.println("<TD NOWRAP " + TDStyle + ">&nbsp;URL Exec Step:&nbsp;</TD>");
			response.println("<TD NOWRAP " + TDStyle + "><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
			// The execution step at which the URL failed is shown as text, next to a help icon
			// that calls PopupHelpUrlExecStep.
			response.println("<TD NOWRAP>&nbsp;" + HttpTestURL.executionStepToString(failedUrl.getExecutionStep()) + "&nbsp;&nbsp;</TD>");
			response.println("<TD NOWRAP><A HREF=\"javascript:PopupHelpUrlExecStep()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/smallInfoTransp.gif\" WIDTH=13 HEIGHT=11 BORDER=0 TITLE=\"URL Exec Step - Help\"></A></TD>");
			response.println("</TR></TABLE></TD>");
			response.println("</TR>");
			
			// network connection creation timestamp / execution agent timezone
			if (failedUrl.getSocketCreateTimestamp() != -1) {
				response.println("<TR>");
				response.println("<TD NOWRAP " + TDStyle + ">&nbsp;Network Connection:&nbsp;</TD>");
				response.println("<TD NOWRAP " + TDStyle + "><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
				String socketCreateTimestampText = ZoneTime.dateToShortString(new Date(failedUrl.getSocketCreateTimestamp()), true);
				response.println("<TD NOWRAP>&nbsp;First Initialized at =</TD>");
				response.println("<TD NOWRAP>&nbsp;" + socketCreateTimestampText + "&nbsp;(Exec Agent)&nbsp;</TD>");
				response.println("<TD NOWRAP>|&nbsp;Reused =</TD>");
				response.println("<TD NOWRAP>&nbsp;" + failedUrl.getTcpConnectionReuseCount() + "&nbsp;</TD>");
				response.println("</TR></TABLE></TD>");
				response.println("</TR>");
			}
		
			// TCP-IP address	
			if (failedUrl.getTcpClientIPAddress() != null || failedUrl.getRemoteTCPAddress() != null) {
				String localAddressText = failedUrl.getTcpClientIPAddress();
				if (localAddressText == null)
					localAddressText = "[no data]";
				String remoteAddressText = failedUrl.getRemoteTCPAddress();
				if (remoteAddressText == null)
					remoteAddressText = "[no data]";

				response.println("<TR>");
				response.println("<TD NOWRAP " + TDStyle + ">&nbsp;TCP/IP:&nbsp;</TD>");
				response.println("<TD NOWRAP " + TDStyle + "><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
				response.println("<TD NOWRAP>&nbsp;Local Address =</TD>");
				response.println("<TD NOWRAP>&nbsp;" + Lib.toHtmlText(localAddressText) + "&nbsp;</TD>");
				response.println("<TD NOWRAP>|&nbsp;Local Port =</TD>");
				response.println("<TD NOWRAP>&nbsp;" + failedUrl.getTcpClientIPPort() + "&nbsp;</TD>");
				response.println("<TD NOWRAP>|&nbsp;Remote Address =</TD>");
				response.println("<TD NOWRAP>&nbsp;" + Lib.toHtmlText(remoteAddressText) + "&nbsp;</TD>");
				response.println("<TD NOWRAP>|&nbsp;Remote Port =</TD>");
				response.println("<TD NOWRAP>&nbsp;" + failedUrl.getRemoteTCPPort() + "&nbsp;</TD>");
				response.println("</TR></TABLE></TD>");
				response.println("</TR>");
			}
		
			// SSL Session ID
			if (failedUrl.getSSLSessionId() != null) {
				response.println("<TR>");
				response.println("<TD NOWRAP " + TDStyle + ">&nbsp;SSL Session ID:&nbsp;</TD>");
				response.println("<TD NOWRAP " + TDStyle + ">&nbsp;" + Lib.toHtmlText(failedUrl.getSSLSessionId()) + "&nbsp;</TD>");
				response.println("</TR>");
			}
			
			// failure action
			if (failedUrl.isFailureActionForceTerminateUser() && failedUrl.getFailureActionType() == 2) {
				response.println("<TR>");
				response.println("<TD NOWRAP " + TDStyle + ">&nbsp;Failure Action:&nbsp;</TD>");
				response.println("<TD NOWRAP " + TDStyle + "><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
				response.println("<TD NOWRAP>&nbsp;</TD>");
				response.println("<TD NOWRAP style=\"padding-bottom:1px\"><IMG SRC=\"/syteto/webadmininterface/htdocs/caution19x14.gif\" WIDTH=19 HEIGHT=14 BORDER=0></TD>");
				response.println("<TD NOWRAP>Terminated User&nbsp;</TD>");
				response.println("</TR></TABLE></TD>");
				response.println("</TR>");
			}
		
			// error text
			if (failureInfo.getErrorText() != null) {
				String errorTextBGColor = "#EEA9A9";
				if (failedUrl != null && failedUrl.getFailureActionType() == 1)
					errorTextBGColor = "#FCF398";  // yellow error color

				response.println("<TR>");
				// Both the link text and the arrow jump to the errorLog anchor, which is written
				// before the log lines further down.
				response.println("<TD NOWRAP " + TDStyle + ">&nbsp;<A HREF=\"#errorLog\">Error Log</A>&nbsp;<A HREF=\"#errorLog\"><IMG SRC=\"/syteto/webadmininterface/htdocs/arrowBlueDown.gif\" WIDTH=10 HEIGHT=11 BORDER=0 TITLE=\"Error Log\"></A>&nbsp;</TD>");
				response.println("<TD NOWRAP " + TDStyle + " BGCOLOR=\"" + errorTextBGColor + "\">&nbsp;<B>" + Lib.toHtmlText(failureInfo.getErrorText()) + "</B>&nbsp;</TD>");
				response.println("</TR>");
			}
		}

		response.println("</TABLE>");
		
		// This footnote explains the red star placed after the URL description when the rebuilt
		// request line was not available.
		if (!urlDescriptionValid) {
			response.print("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=8><BR>");
			response.print("&nbsp;<IMG SRC=\"/syteto/webadmininterface/htdocs/redSmallStar.gif\" WIDTH=9 HEIGHT=8>");
			response.print("&nbsp;Real Value: See first line of following HTTP Request Header<BR>");
		}
			
		// The notice appears when the error text, the log vector or the failed URL of this failure
		// was set after the URL call.
		if (failureInfo.isSetErrorTextAfterURLCall() || failureInfo.isSetLogVectorAfterURLCall() || pdrEntry.isUpdatedFailedUrlAfterURLCall(failureInfo)) {
			response.print("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=8><BR>");
			response.print("&nbsp;<FONT COLOR=\"RED\">Notice:</FONT> The captured data have been modified retroactively.<BR>");
		}
		
		// display HTML response button
		if (failedUrl != null && 
			failedUrl.getStatus() == 200 && 
			failedUrl.hasContent() && 
			failedUrl.getContentType() != null &&
			(failedUrl.getContentType().toLowerCase().startsWith("text/html") || failedUrl.getContentType().toLowerCase().startsWith("image"))
			) 
		{ 
			// The early "Display Response in Web Browser" link needs status 200, content present,
			// and a content type starting with text/html or image, compared after lowercasing. The
			// window name combines the key and both indexes, so each failure opens its own window
			// and a second click reuses it.
			String javaScriptWindowName = "err" + key + "x" + dataRecordIndex + "x" + failureInfoIndex;
			String javaScriptCode = "javascript:PopupDisplayHtmlResponseContent('?key=" + key + "&dataRecordIndex=" + dataRecordIndex + "&failureInfoIndex=" + failureInfoIndex + "&direct=1" + "','" + javaScriptWindowName + "')";
			response.print("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=8><BR>");
			response.println("&nbsp;<A HREF=\"" + javaScriptCode + "\" CLASS=\"smallFormText\">Display Response in Web Browser</A><BR>");
		
		}

		response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=6><BR>");
		// The ID RequestHeaderTag is the scroll target for textFoundLocation 1.
		response.println("<HR class=\"almostBlackHR\" ID=\"RequestHeaderTag\">");

		// urlTableTDStyle is shared by every row of the header and content tables that follow.
		String urlTableTDStyle = "style=\"border-width: 1px; border-color: #999999; border-style: solid; padding-top: 1px; padding-bottom: 1px; padding-left: 1px; padding-right: 1px;\"";
		
		if (failedUrl != null) {
			//
			// original request header
			//
			String multipartTag = null;
			// multipartTag, contentEncoding and contentType are filled while the header lines are
			// printed. They later decide whether the request content is decompressed, which label
			// it gets, and whether it is shown as multipart fragments.
			response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
			response.println("<TR BGCOLOR=\"#CCCCCC\">");
			response.println("<TD NOWRAP HEIGHT=18>&nbsp;&nbsp;<B>HTTP Request Header</B>&nbsp;<IMG SRC=\"/syteto/webadmininterface/htdocs/arrowBlackRight.gif\" WIDTH=11 HEIGHT=10></TD>");
			response.println("</TR>");
			response.println("<TR BGCOLOR=\"#EEEEEE\"><TD><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 style=\"border-collapse: collapse;\">");
			// A null header byte array produces a single "[no data available]" row instead of
			// numbered lines.
			byte requestHeader[] = failedUrl.getRequestHeader();
			
			String contentEncoding = null;
			String contentType = null;
			
			if (requestHeader == null) {
				response.println("<TR BGCOLOR=\"#EEEEEE\">");
				response.println("<TD NOWRAP " + urlTableTDStyle + ">[no data available]</TD>");
				response.println("</TR>");
			}
			else {
					// The bytes are decoded with the platform default charset and split on CR and
					// LF. StringTokenizer skips empty tokens, so "\r\n" counts as one break and
					// blank lines are not listed. The first line is printed in bold.
					StringTokenizer stringTokenizer = new StringTokenizer(new String(requestHeader), "\r\n");
					int lineNumber = 0;
					while (stringTokenizer.hasMoreTokens()) {
						response.println("<TR BGCOLOR=\"#EEEEEE\">");
						response.println("<TD NOWRAP " + urlTableTDStyle + " ALIGN=RIGHT>&nbsp;" + (lineNumber+1) + "&nbsp;</TD>");
						response.print("<TD NOWRAP " + urlTableTDStyle + ">&nbsp;");
						
						if (lineNumber == 0)
							response.print("<B>");
						
						String o = stringTokenizer.nextToken();
						
						response.print(lineToHtml(o, realMatchSearchText));
						
						if (lineNumber == 0)
							response.print("</B>");
						
						response.println("&nbsp;</TD>");

						response.println("</TR>");

						// enhance information
						String o_lc = o.toLowerCase();
						// A header line counts as multipart only when it starts with content-type
						// and "multipart/form-data" appears after position 10. For "Content-Type:
						// multipart/form-data; boundary=\"xyz\"", the text from "boundary" is
						// split on '=', ';' and '"', giving "boundary" and then "xyz", so the
						// quotes are dropped and the tag is "xyz".
						if (o_lc.startsWith("content-type") && o_lc.indexOf("multipart/form-data") > 10) {
							int index = o_lc.indexOf("boundary");
							if (index != -1) {
								String tempString = o.substring(index);
								StringTokenizer localTokenizer = new StringTokenizer(tempString, "=;\"");
								// The first token is the word "boundary" itself and is discarded;
								// when nothing follows it, multipartTag stays null.
								localTokenizer.nextToken();

								if (localTokenizer.hasMoreTokens())
									multipartTag = localTokenizer.nextToken().trim();
							}
						}

						//
						// content encoding
						//
						if (o_lc.startsWith("content-encoding")) {
							// The value after the first colon is lowercased and trimmed; for
							// example, "Content-Encoding: GZIP" gives "gzip". When several such
							// lines exist, the last one wins.
							int index = o_lc.indexOf(":");
							if (index > 0) {
								String tempString = o_lc.substring(index+1).trim();
								contentEncoding = tempString;
							}
						}
						
						//
						// content type
						//
						if (o_lc.startsWith("content-type")) {
							// The media type is cut at the first semicolon. For example,
							// "Content-Type: application/x-www-form-urlencoded; charset=UTF-8"
							// gives "application/x-www-form-urlencoded". This runs for multipart
							// lines too, so contentType then holds "multipart/form-data".
							int index = o_lc.indexOf(":");
							if (index > 0) {
								String tempString = o_lc.substring(index+1).trim();
								
								// cut the ";" and what's right from it
								int index2 = tempString.indexOf(";");
								if (index2 != -1)
									tempString = tempString.substring(0, index2).trim();
								contentType = tempString;
							}
						}
					
						lineNumber++;
					}
			}

			response.println("</TABLE></TD></TR>");
			response.println("</TABLE>");
			// The RequestContentTag ID is written even when there is no request content, so
			// scrolling to location 2 still lands between the request header and the response
			// header.
			response.println("<IMG ID=\"RequestContentTag\" SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=6><BR>");
			
			
			//
			// request content
			//
			byte requestContent[] = failedUrl.getRequestContent();
			// The request content section is left out entirely when no content was captured.
			// Decompression only happens for the encodings gzip and deflate; any other encoding
			// value leaves the bytes as they are.
			if (requestContent != null) {
				// decompress content if necessary
				if (contentEncoding != null) {
					if (contentEncoding.equalsIgnoreCase("gzip"))
						requestContent = Lib.gunzip(requestContent);
					if (contentEncoding.equalsIgnoreCase("deflate"))
						requestContent = Lib.inflate(requestContent);
				}

				response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
				// The content type label is empty when no Content-Type header line was found.
				String contentTypeText = "";
				if (contentType != null)
					contentTypeText = "&nbsp;(" + Lib.toHtmlText(contentType) + ")";
				response.println("<TR BGCOLOR=\"#CCCCCC\"><TD><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
				response.println("<TD NOWRAP HEIGHT=18>&nbsp;&nbsp;<B>HTTP Request Content</B>&nbsp;<IMG SRC=\"/syteto/webadmininterface/htdocs/arrowBlackRight.gif\" WIDTH=11 HEIGHT=10>" + contentTypeText + "&nbsp;</TD>");
				
				// content download link
				if (requestContent.length > 0) {
					// The download link is offered only for non-empty content;
					// selectRequestContent=1 is added to the download weblet URL that the response
					// section also uses.
					String downloadUrl = "/syteto/webadmininterface/AnalyseLoadtestDownloadContentWeblet?key=" + key + "&dataRecordIndex=" + dataRecordIndex + "&failureInfoIndex=" + failureInfoIndex + "&selectRequestContent=1";
					response.println("<TD NOWRAP style=\"padding-left:30px\"><A HREF=\"" + downloadUrl + "\" TITLE=\"Download Request Content\"><B>Download Content</B></A>&nbsp;</TD>");
				}
				response.println("</TR></TABLE></TD></TR>");

				// display request content
				if (multipartTag == null) { 
					//
					// standard request content
					//
				
					// XML parsing
					boolean xmlContentDisplayed = false;
					// The XML view is tried first for requests flagged as XML. A parse failure is
					// swallowed and leaves xmlContentDisplayed false, so the content falls through
					// to the later views. Parsing happens before any output, so a failure writes
					// nothing.
					if (failedUrl.isXmlRequest()) {
						try {
							SmallXMLParser parser = new SmallXMLParser(new String(requestContent));
							String xmlText = parser.getXMLAsText();

							response.println("<TR BGCOLOR=\"#EEEEEE\"><TD><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 style=\"border-collapse: collapse;\">");
							StringTokenizer stringTokenizer = new StringTokenizer(xmlText, "\r\n");
							int lineNumber = 0;
							while (stringTokenizer.hasMoreTokens()) {
								lineNumber++;
								String o = stringTokenizer.nextToken();
								response.println("<TR BGCOLOR=\"#EEEEEE\">");
								response.println("<TD NOWRAP " + urlTableTDStyle + " ALIGN=RIGHT>&nbsp;" + lineNumber + "&nbsp;</TD>");
								response.println("<TD NOWRAP " + urlTableTDStyle + ">&nbsp;" + lineToHtml(o, true, realMatchSearchText) + "&nbsp;</TD>");
								response.println("</TR>");
							}
							response.println("</TABLE></TD></TR>");
							xmlContentDisplayed = true;
						}
						catch (Exception exc) {}
					}

					// G-PROTOBUF parsing
					boolean protoBufContentDisplayed = false;
					// The protobuf view needs both a descriptor file name and a message type name,
					// and both getters must return non-null. The descriptor set is loaded from the
					// test data by file name. This check is independent of the XML view, so both
					// views can render for the same request.
					if (failedUrl.getRequestProtobufDesciptionFile().length() > 0 && failedUrl.getRequestProtobufMessageTypeName().length() > 0) {
						try {
							DescriptorProtos.FileDescriptorSet fileDescriptorSet = ProtobufLib.protobufGetFileDescriptorSet(performanceData.getProtobufDescriptionFileData(failedUrl.getRequestProtobufDesciptionFile()));
							
							
							// *** request contains delimited messages ***
							if (failedUrl.getRequestProtobufContainsDelimitedMessages()) {
								// In delimited mode, each message is read with readBytes, which
								// takes a varint length followed by that many bytes. Each message
								// gets a "[n]" row, counted from 0, and then its text lines, with
								// tableLine counting across all rows. For example, two messages of
								// three lines each take rows 1 to 8, with "[0]" on row 1 and "[1]"
								// on row 5.
								response.println("<TR BGCOLOR=\"#EEEEEE\"><TD><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 style=\"border-collapse: collapse;\">");
								int tableLine = 0;
								int messageCount = 0;
								CodedInputStream codedInput = CodedInputStream.newInstance(requestContent);
								try {
								while (!codedInput.isAtEnd()) {
									tableLine++;
									ByteString byteString = codedInput.readBytes();
									
									response.println("<TR BGCOLOR=\"#EEEEEE\">");
									response.println("<TD NOWRAP " + urlTableTDStyle + " ALIGN=RIGHT>&nbsp;" + (tableLine) + "&nbsp;</TD>");
									response.println("<TD NOWRAP " + urlTableTDStyle + ">&nbsp;[" + messageCount + "]&nbsp;</TD>");
									response.println("</TR>");

									byte messageBytes[] = byteString.toByteArray();
									String messageText = ProtobufLib.getMessage(fileDescriptorSet, failedUrl.getRequestProtobufMessageTypeName(), messageBytes).toString(); 
									StringTokenizer stringTokenizer = new StringTokenizer(messageText, "\r\n");
									while (stringTokenizer.hasMoreTokens()) {
										tableLine++;
										String o = stringTokenizer.nextToken();
										response.println("<TR BGCOLOR=\"#EEEEEE\">");
										response.println("<TD NOWRAP " + urlTableTDStyle + " ALIGN=RIGHT>&nbsp;" + (tableLine) + "&nbsp;</TD>");
										response.println("<TD NOWRAP " + urlTableTDStyle + ">&nbsp;" + lineToHtml(o, true, realMatchSearchText) + "&nbsp;</TD>");
										response.println("</TR>");
									}
									
									messageCount++;
								}
								}
								catch (Exception exc) {
									response.println("<TR BGCOLOR=\"#EEEEEE\">");
									response.println("<TD NOWRAP COLSPAN=2 " + urlTableTDStyle + ">&nbsp;[*** error: failed to parse G-PROTOBUF data, Descriptor File = \"" + failedUrl.getRequestProtobufDesciptionFile() + "\", message type = \"" + failedUrl.getRequestProtobufMessageTypeName() + "\" ***]&nbsp;</TD>");
									response.println("</TR>");
								}
								response.println("</TABLE></TD></TR>");
							}
							
							
							// *** request single message ***
							else {
								// A single message is parsed before any output, so a failure here
								// reaches the outer catch silently and leaves the content to the
								// plain view.
								String messageText = ProtobufLib.getMessage(fileDescriptorSet, failedUrl.getRequestProtobufMessageTypeName(), requestContent).toString(); 	
								response.println("<TR BGCOLOR=\"#EEEEEE\"><TD><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 style=\"border-collapse: collapse;\">");
								StringTokenizer stringTokenizer = new StringTokenizer(messageText, "\r\n");
								int tableLine = 0;
								while (stringTokenizer.hasMoreTokens()) {
									tableLine++;
									String o = stringTokenizer.nextToken();
									response.println("<TR BGCOLOR=\"#EEEEEE\">");
									response.println("<TD NOWRAP " + urlTableTDStyle + " ALIGN=RIGHT>&nbsp;" + (tableLine) + "&nbsp;</TD>");
									response.println("<TD NOWRAP " + urlTableTDStyle + ">&nbsp;" + lineToHtml(o, true, realMatchSearchText) + "&nbsp;</TD>");
									response.println("</TR>");
								}
								response.println("</TABLE></TD></TR>");
							}
							
							
							protoBufContentDisplayed = true;
						}
						catch (Exception exc) {}
					}
					
					// standard content display
					if (!xmlContentDisplayed && !protoBufContentDisplayed) {
						// The plain view runs only when neither the XML view nor the protobuf view
						// finished.
						response.println("<TR BGCOLOR=\"#EEEEEE\"><TD><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 style=\"border-collapse: collapse;\">");


						// Content-Type application/x-www-form-urlencoded vom Typ Form-Input Parameter parsen?
						boolean formInputData = true;
						// Without a Content-Type header the content is treated as form data. With
						// one, the content is form data only when the type contains
						// "x-www-form-urlencoded", so for example "text/plain" goes to the text or
						// binary display.
						if (contentType != null)
							formInputData = (contentType.indexOf("x-www-form-urlencoded") >= 0);
						
						if (formInputData) {
							// Parameters come from three parallel vectors of names, equal signs
							// and values, read by the same index. Each becomes a row "name =
							// value", numbered P1, P2 and so on.
							HttpCgiParamHandler httpCgiParamHandler = new HttpCgiParamHandler(new String(requestContent));
							Vector paramNameVector = httpCgiParamHandler.getParamNameVector();
							Vector paramEqualVector = httpCgiParamHandler.getParamEqualVector();
							Vector paramValueVector = httpCgiParamHandler.getParamValueVector();
							for (int i=0; i < paramNameVector.size(); i++) {
								String p = (String)paramNameVector.elementAt(i) + " " + (String)paramEqualVector.elementAt(i) + " " + (String)paramValueVector.elementAt(i);
								response.println("<TR BGCOLOR=\"#EEEEEE\">");
									response.println("<TD NOWRAP " + urlTableTDStyle + " ALIGN=RIGHT>&nbsp;P" + (i+1) + "&nbsp;</TD>");
									response.println("<TD NOWRAP " + urlTableTDStyle + ">&nbsp;" + lineToHtml(p, realMatchSearchText) + "&nbsp;</TD>");
								response.println("</TR>");
							}
						}
						else {
							// Text lines are shown only when Lib.isAsciiContent, called with 2048,
							// accepts the bytes. Otherwise a single "[binary content data]" row is
							// written.
							if (Lib.isAsciiContent(requestContent, 2048)) {
								// ASCII-Daten
								StringTokenizer stringTokenizer = new StringTokenizer(new String(requestContent), "\r\n");
		
								int lineNumber = 0;
								while (stringTokenizer.hasMoreTokens()) {
									lineNumber++;
									response.println("<TR BGCOLOR=\"#EEEEEE\">");
									response.println("<TD NOWRAP " + urlTableTDStyle + " ALIGN=RIGHT>&nbsp;" + lineNumber + "&nbsp;</TD>");
									response.println("<TD NOWRAP " + urlTableTDStyle + ">&nbsp;" + lineToHtml(stringTokenizer.nextToken(), realMatchSearchText) + "&nbsp;</TD>");
									response.println("</TR>");
								}
							}
							else {
								response.println("<TR BGCOLOR=\"#EEEEEE\">");
								response.println("<TD NOWRAP COLSPAN=2 " + urlTableTDStyle + " ALIGN=RIGHT>&nbsp;[binary content data]&nbsp;</TD>");
								response.println("</TR>");
							}
						}
		
						response.println("</TABLE></TD></TR>");
					}					
				} 
				else { 
					//
					// Multi-Part Request Content
					//
					response.println("<TR BGCOLOR=\"#EEEEEE\"><TD><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 style=\"border-collapse: collapse;\">");
					// The multipart tag only selects this branch; RequestDispositionBuffer splits
					// the raw content into fragments by itself. Each fragment becomes one row
					// numbered i+1. An empty fragment gives a blank row, an ASCII fragment is
					// shown as text, and a binary fragment becomes an inline image or a download
					// link.
					RequestDispositionBuffer requestDispositionBuffer = new RequestDispositionBuffer(requestContent);
					Vector fragmentVector = requestDispositionBuffer.getFragmentVector();
					
					String previousContentText = null;
					
					for (int i=0; i < fragmentVector.size(); i++) {
						byte fragment[] = (byte[])fragmentVector.elementAt(i);

						if (fragment.length == 0) {
							// fragment contains no bytes so place a line break
							response.println("<TR BGCOLOR=\"#EEEEEE\">");
							response.println("<TD NOWRAP " + urlTableTDStyle + " ALIGN=RIGHT>&nbsp;" + (i+1) + "&nbsp;</TD>");
							response.println("<TD " + urlTableTDStyle + ">&nbsp;</TD>");
							response.println("</TR>");
						}
						else {
						
							if (Lib.isAsciiContent(fragment)) {
								// ASCII-Daten
								response.println("<TR BGCOLOR=\"#EEEEEE\">");
								response.println("<TD NOWRAP " + urlTableTDStyle + " ALIGN=RIGHT>&nbsp;" + (i+1) + "&nbsp;</TD>");
								String fragmentString = new String(fragment);
								// The latest ASCII fragment is kept so that a following binary
								// fragment can take its content type from it; empty fragments in
								// between do not clear it.
								previousContentText = fragmentString;
								response.println("<TD NOWRAP " + urlTableTDStyle + ">&nbsp;" + lineToHtml(fragmentString, realMatchSearchText) + "&nbsp;</TD>");
								response.println("</TR>");
							}
							else {
								// *** download binary file ***
								
								// request content typ ermitteln
								String contentTypeString = null;
								// The previous fragment is split on space, colon and semicolon.
								// For example, "Content-Type: image/png" yields "Content-Type" and
								// then "image/png", which becomes "IMAGE/PNG". When the previous
								// text is not a content-type line, no type is known.
								if (previousContentText != null && previousContentText.toLowerCase().startsWith("content-type")) {
									StringTokenizer stringTokenizer = new StringTokenizer(previousContentText, " :;");
									stringTokenizer.nextToken(); // "content-type"
									if (stringTokenizer.hasMoreTokens()) {
										contentTypeString = stringTokenizer.nextToken().toUpperCase();
									}
								}
								
								// Content-Download Link
								String downloadMultipartUrl1 = "/syteto/webadmininterface/AnalyseLoadtestDownloadRequestContentWeblet?key=" + key + "&dataRecordIndex=" + dataRecordIndex + "&failureInfoIndex=" + failureInfoIndex + "&multipartFragmentNr=" + i;

								// The download URL addresses the fragment by its 0-based index i,
								// while the row shows i+1. The uppercased type is appended when
								// known.
								if (contentTypeString != null)
									downloadMultipartUrl1 += "&contentType=" + contentTypeString;							

								response.println("<TR BGCOLOR=\"#EEEEEE\">");
								response.println("<TD NOWRAP " + urlTableTDStyle + " ALIGN=RIGHT>&nbsp;" + (i+1) + "&nbsp;</TD>");
								// Only fragments whose type starts with IMAGE are embedded inline,
								// fetched through the same URL with direct=1; all others get a
								// download link labelled with their type and size.
								boolean insertImage = false;
								if (contentTypeString != null)
									if (contentTypeString.startsWith("IMAGE"))
										insertImage = true;
								
								if (insertImage) {
									String downloadMultipartUrl2 = downloadMultipartUrl1 +  "&direct=1";
									response.println("<TD " + urlTableTDStyle + "><IMG SRC=\"" + downloadMultipartUrl2 + "\"></TD>");
								}
								else {
									response.print("<TD NOWRAP " + urlTableTDStyle + ">&nbsp;<A HREF=\"" + downloadMultipartUrl1 + "\"><B>[download binary data]</B></A>&nbsp;(");
									if (contentTypeString != null)
										response.print(Lib.toHtmlText(contentTypeString) + "&nbsp;");
									
									// The byte count is the fragment length formatted by
									// Lib.formatInt.
									response.print("" + Lib.formatInt(fragment.length) + " bytes)");

									response.println("&nbsp;</TD>");
								}
								response.println("</TR>");
							}
						}
					}

					response.println("</TABLE></TD></TR>");
				}
				response.println("</TABLE>");
			}


	
			//
			// Response Header
			//
			response.println("<IMG ID=\"ResponseHeaderTag\" SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=10><BR>");
			// The response header section follows; the ResponseHeaderTag ID written just before it
			// is the scroll target for location 3.
			response.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=1>");
			response.println("<TR BGCOLOR=\"#CCCCCC\">");
			response.println("<TD NOWRAP HEIGHT=18>&nbsp;<B>HTTP Response Header</B>&nbsp;<IMG SRC=\"/syteto/webadmininterface/htdocs/arrowBlackLeft.gif\" WIDTH=11 HEIGHT=10></TD>");
			response.println("</TR>");
			response.println("<TR BGCOLOR=\"#EEEEEE\"><TD><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 style=\"border-collapse: collapse;\">");
			// The response header is a vector of strings, one per line. A null vector gives a
			// single placeholder row; otherwise the first line is bold.
			Vector responseHeader = failedUrl.getHeader();
			
			if (responseHeader == null) {
				response.println("<TR BGCOLOR=\"#EEEEEE\">");
				response.println("<TD NOWRAP " + urlTableTDStyle + ">[no response header data received]</TD>");
				response.println("</TR>");
			}
			else {
					for (int i=0; i < responseHeader.size(); i++) {
						String o = (String)responseHeader.elementAt(i);
						response.println("<TR BGCOLOR=\"#EEEEEE\">");
						response.println("<TD NOWRAP " + urlTableTDStyle + " ALIGN=RIGHT>&nbsp;" + (i+1) + "&nbsp;</TD>");
						response.print("<TD NOWRAP " + urlTableTDStyle + ">&nbsp;");
						if (i == 0)
							response.print("<B>");

						response.print(lineToHtml(o, realMatchSearchText));
						
						if (i == 0)
							response.print("</B>");
						response.println("&nbsp;</TD>");
						response.println("</TR>");
					}
			}
			response.println("</TABLE></TD></TR>");
			response.println("</TABLE>");

		
			//
			// HTTP Response Content
			//
			response.println("<A NAME=\"httpResponseContent\"><IMG ID=\"ResponseContentTag\" SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=6 BORDER=0></A><BR>");
			// The response content section starts at the httpResponseContent anchor, and its
			// ResponseContentTag ID is the scroll target for location 4.
			response.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=1>");
			response.println("<TR BGCOLOR=\"#CCCCCC\"><TD NOWRAP>");
			response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR BGCOLOR=\"#CCCCCC\">");
			response.print("<TD NOWRAP HEIGHT=18>");
			response.print("&nbsp;<B>HTTP Response Content</B>&nbsp;");
			response.print("<IMG SRC=\"/syteto/webadmininterface/htdocs/arrowBlackLeft.gif\" WIDTH=11 HEIGHT=10>");
			// The byte count comes from getContentLength and is shown only when content exists.
			if (failedUrl.hasContent())
				response.print("&nbsp;(" + failedUrl.getContentLength() + " Bytes)&nbsp;");
			
			response.println("</TD>");
			
			if (failedUrl.hasContent()) {
				String responseContentType = failedUrl.getContentType();
				// The content type is matched against the uppercase prefix "TEXT/HTML" exactly as
				// stored, with no case folding. The link opens the same per-failure window as the
				// earlier button.
				if (responseContentType != null && responseContentType.startsWith("TEXT/HTML")) {
					String javaScriptWindowName = "err" + key + "x" + dataRecordIndex + "x" + failureInfoIndex;
					String javaScriptCode = "javascript:PopupDisplayHtmlResponseContent('?key=" + key + "&dataRecordIndex=" + dataRecordIndex + "&failureInfoIndex=" + failureInfoIndex + "&direct=1" + "','" + javaScriptWindowName + "')";
					response.println("<TD NOWRAP style=\"padding-left:30px\"><A HREF=\"" + javaScriptCode + "\" TITLE=\"Display Received Content in Web Browser\"><B>Display in Web Browser</B></A></TD>");
				}
				
				// The download link is always offered when content exists, whatever its type.
				String downloadResponseContentUrl = "/syteto/webadmininterface/AnalyseLoadtestDownloadContentWeblet?key=" + key + "&dataRecordIndex=" + dataRecordIndex + "&failureInfoIndex=" + failureInfoIndex;
				response.println("<TD NOWRAP style=\"padding-left:30px\"><A HREF=\"" + downloadResponseContentUrl + "\" TITLE=\"Download Response Content\"><B>Download Content</B></A></TD>");
			}
			response.println("<TD NOWRAP style=\"padding-left:30px\"><A HREF=\"#topOfPage\"><IMG SRC=\"/syteto/webadmininterface/htdocs/arrowBlueUp.gif\" WIDTH=10 HEIGHT=11 BORDER=0 TITLE=\"top of page\"></A>&nbsp;<A HREF=\"#topOfPage\">top of page</A></TD>");
			response.println("</TR></TABLE>");
	
			response.println("</TD></TR>");
			
			// There are three cases: no content, non-ASCII content (rendered as an image, SWF,
			// protobuf text or a binary placeholder), and text content shown line by line.
			if (!failedUrl.hasContent()) {
				response.println("<TR BGCOLOR=\"#EEEEEE\">");
				response.println("<TD NOWRAP>[no response content data received]&nbsp;</TD>");
				response.println("</TR>");
			}
			
			else if (!failedUrl.isAsciiContent()) {
				response.println("<TR BGCOLOR=\"#EEEEEE\">");
				
				// Response-Content-Type ermitteln
				boolean image = false;
				boolean swf = false;
				
				// G-Protobuf
				boolean gProtobuf = false;
				// When protobuf settings exist for the response, image and SWF detection is
				// skipped, so the content always goes to the protobuf decoder.
				if (failedUrl.getResponseProtobufDesciptionFile().length() > 0 && failedUrl.getResponseProtobufMessageTypeName().length() > 0)
					gProtobuf = true;
				
				// The type is matched against uppercase markers as stored. For example,
				// "IMAGE/GIF" counts as an image, and a type containing "SHOCKWAVE" counts as SWF.
				// Failing both, the request file name is checked: a request for "/m/intro.swf" is
				// taken as SWF when ParseUrlCgi accepts the URL.
				String responseContentType = failedUrl.getContentType();
				if (!gProtobuf && responseContentType != null) {
					// Datei per Content-Type erkannt?
					if (responseContentType.startsWith("IMAGE"))
						image = true;
					else if (responseContentType.indexOf("SHOCKWAVE") >= 0)
						swf = true;
					else {
						// Datei am Request-Dateinamen erkennen
						// Dateiname anhand der URL ermitteln
						String url = failedUrl.getRequestFile();
						ParseUrlCgi cgi = new ParseUrlCgi(url);
						if (cgi.isValid()) {
							if (cgi.getFile().endsWith(".swf"))
								swf = true;
						}
					}
				}
				
				// Binary content that is neither an image nor SWF gets a placeholder, unless
				// protobuf settings are present.
				if (image == false && swf == false) {
					if (!gProtobuf) {
						response.println("<TD NOWRAP>[binary content data]</TD>");
					}
					else {
						try {
							// Unlike the request, the response bytes come already decompressed
							// from getDecompressedContent. Any failure before the delimited loop,
							// or in the single-message path, produces one error cell from the
							// outer catch.
							DescriptorProtos.FileDescriptorSet fileDescriptorSet = ProtobufLib.protobufGetFileDescriptorSet(performanceData.getProtobufDescriptionFileData(failedUrl.getResponseProtobufDesciptionFile()));
							
							
							// *** response contains delimited messages ***
							if (failedUrl.getResponseProtobufContainsDelimitedMessages()) {
								response.println("<TD NOWRAP><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 style=\"border-collapse: collapse;\">");
								int tableLine = 0;
								int messageCount = 0;
								// The delimited response messages are laid out exactly like the
								// delimited request messages: a "[n]" row per message, followed by
								// its lines, all numbered by tableLine.
								CodedInputStream codedInput = CodedInputStream.newInstance(failedUrl.getDecompressedContent());
								try {
								while (!codedInput.isAtEnd()) {
									ByteString byteString = codedInput.readBytes();
										
									tableLine++;
									response.println("<TR BGCOLOR=\"#EEEEEE\">");
									response.println("<TD NOWRAP " + urlTableTDStyle + " ALIGN=RIGHT>&nbsp;" + (tableLine) + "&nbsp;</TD>");
									response.println("<TD NOWRAP " + urlTableTDStyle + ">&nbsp;[" + messageCount + "]&nbsp;</TD>");
									response.println("</TR>");

									byte messageBytes[] = byteString.toByteArray();
									String messageText = ProtobufLib.getMessage(fileDescriptorSet, failedUrl.getResponseProtobufMessageTypeName(), messageBytes).toString(); 
									StringTokenizer stringTokenizer = new StringTokenizer(messageText, "\r\n");
									while (stringTokenizer.hasMoreTokens()) {
										tableLine++;
										String o = stringTokenizer.nextToken();
										response.println("<TR BGCOLOR=\"#EEEEEE\">");
										response.println("<TD NOWRAP " + urlTableTDStyle + " ALIGN=RIGHT>&nbsp;" + (tableLine) + "&nbsp;</TD>");
										response.println("<TD NOWRAP " + urlTableTDStyle + ">&nbsp;" + lineToHtml(o, true, realMatchSearchText) + "&nbsp;</TD>");
										response.println("</TR>");
									}
									
									messageCount++;
								}
								}
								catch (Exception exc) {
									response.println("<TR BGCOLOR=\"#EEEEEE\">");
									response.println("<TD NOWRAP COLSPAN=2 " + urlTableTDStyle + ">&nbsp;[*** error: failed to parse G-PROTOBUF data, Descriptor File = \"" + failedUrl.getResponseProtobufDesciptionFile() + "\", message type = \"" + failedUrl.getResponseProtobufMessageTypeName() + "\" ***]&nbsp;</TD>");
									response.println("</TR>");
								}
								response.println("</TABLE></TD>");
							}
							
							
							// *** response single message ***
							else {
								String messageText = ProtobufLib.getMessage(fileDescriptorSet, failedUrl.getResponseProtobufMessageTypeName(), failedUrl.getDecompressedContent()).toString(); 	
								response.println("<TD NOWRAP><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 style=\"border-collapse: collapse;\">");
								StringTokenizer stringTokenizer = new StringTokenizer(messageText, "\r\n");
								int tableLine = 0;
								while (stringTokenizer.hasMoreTokens()) {
									tableLine++;
									String o = stringTokenizer.nextToken();
									response.println("<TR BGCOLOR=\"#EEEEEE\">");
									response.println("<TD NOWRAP " + urlTableTDStyle + " ALIGN=RIGHT>&nbsp;" + (tableLine) + "&nbsp;</TD>");
									response.println("<TD NOWRAP " + urlTableTDStyle + ">&nbsp;" + lineToHtml(o, true, realMatchSearchText) + "&nbsp;</TD>");
									response.println("</TR>");
								}
								response.println("</TABLE></TD>");
							}
							
							
						}
						catch (Exception exc) {
							response.println("<TD NOWRAP>[*** error: failed to parse G-PROTOBUF data, Descriptor File = \"" + failedUrl.getResponseProtobufDesciptionFile() + "\", message type = \"" + failedUrl.getResponseProtobufMessageTypeName() + "\" ***]</TD>");
						}
					}
				}
				else {
					// Images and SWF content are loaded from the download weblet with direct=1,
					// using the same key and indexes.
					String imageSwfUrl = "/syteto/webadmininterface/AnalyseLoadtestDownloadContentWeblet?key=" + key + "&dataRecordIndex=" + dataRecordIndex + "&failureInfoIndex=" + failureInfoIndex + "&direct=1";
					if (image)
						response.println("<TD NOWRAP><IMG SRC=\"" + imageSwfUrl + "\" BORDER=0></TD>");

					if (swf) {
						response.print("<TD NOWRAP>");
						// SWF content is embedded with an object tag, plus a script that adds an
						// embed tag when the browser's plugin description holds a major version of
						// at least 4. That version is read with parseInt, starting one character
						// before the first dot in the description.
						response.print("<object classid=\"clsid:D27CDB6E-AE6D-11cf-96B8-444553540000\">\r\n<param name=\"movie\" value=\"" + imageSwfUrl + "\">\r\n<param name=\"quality\" value=\"high\">\r\n</object>\r\n");
						response.print("<script language=JavaScript>\r\n<!--\r\nvar plugin = (navigator.mimeTypes && navigator.mimeTypes[\"application/x-shockwave-flash\"]) ? navigator.mimeTypes[\"application/x-shockwave-flash\"].enabledPlugin : 0;\r\nif (plugin && parseInt(plugin.description.substring(plugin.description.indexOf(\".\")-1)) >= 4 )\r\n{\r\n   document.write('<embed src=\"" + imageSwfUrl + "\" quality=high');\r\n   document.write(' width=300 height=180');\r\n   document.write(' type=\"application/x-shockwave-flash\" >');\r\n}\r\n//-->\r\n</script>\r\n");
						response.println("</TD>");
					}
				}
				
				response.println("</TR>");
			}
			else {
				// Text-Daten anzeigen
				response.println("<TR BGCOLOR=\"#EEEEEE\"><TD NOWRAP>");
				// Text content arrives already split into lines as a vector of strings.
				Vector contentStringVector = failedUrl.getContentStringVector();
				
				// kleine Daten müssen als XML zu erkennen sein
				if (contentStringVector.size() <= 3 && failedUrl.isXmlResponse()) {
					try {
						XmlContentParser xmlContentParser = new XmlContentParser(failedUrl, null);
						String xmlText = xmlContentParser.getXMLAsText();
						StringTokenizer stringTokenizer = new StringTokenizer(xmlText, "\r\n");
						Vector xmlStringVector = new Vector();
						while (stringTokenizer.hasMoreTokens()) {
							xmlStringVector.addElement(stringTokenizer.nextToken());
						}
						contentStringVector = xmlStringVector;
					}
					catch (Exception exc) {}
				}
				
				// The line numbers and the text sit in two separate cells, each line ending in BR,
				// so numbers and lines stay aligned only while no line wraps.
				response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 style=\"border-collapse: collapse;\">");
				response.println("<TR BGCOLOR=\"#EEEEEE\">");
				
				// Zeilennummern (rechtsbündig, über alle Zeilen hinweg)
				response.print("<TD NOWRAP " + urlTableTDStyle + " ALIGN=RIGHT>");
				for (int i=0; i < contentStringVector.size(); i++) {
					response.print("&nbsp;" + (i+1) + "&nbsp;<BR>");
				}
				response.println("</TD>");

				// Inhalt
				response.print("<TD NOWRAP " + urlTableTDStyle + ">");
				for (int i=0; i < contentStringVector.size(); i++) {
					String s = (String)contentStringVector.get(i);
					response.print(lineToHtml(s, realMatchSearchText));
					response.println("<BR>");
				}
				response.println("</TD>");
				

				response.println("</TR>");
				response.println("</TABLE>");
				
				
				response.println("</TD></TR>");
			}
			
			response.println("</TABLE>");
		}
		else {
			// Without a failed URL, the request and response sections are replaced by this single
			// line.
			response.println("&nbsp;<BR>[no URL data available]<BR>");
		}
		
		//
		// Error Log
		//
		response.println("<HR class=\"almostBlackHR\" ID=\"ErrorLogTag\">");
		// The errorLog anchor is the target of the Error Log link in the summary table, and the
		// ErrorLogTag ID on the rule just before it is the scroll target for location 5.
		response.print("<A NAME=\"errorLog\"><B>Error Log :</B></A>");
		response.print("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=40 HEIGHT=1>");
		response.println("<A HREF=\"#topOfPage\"><IMG SRC=\"/syteto/webadmininterface/htdocs/arrowBlueUp.gif\" WIDTH=10 HEIGHT=11 BORDER=0 TITLE=\"top of page\"></A>&nbsp;<A HREF=\"#topOfPage\">top of page</A><BR>");

		// Log-Zeilen ausgeben
		LogVector logVector = failureInfo.getLogVector();
		if (logVector != null) {
			Vector lines = logVector.getLog();
			int maxPrefixDigits = ("" + lines.size()).length();
			for (int r=0; r < lines.size(); r++) {
				if (r == 0)
					response.print("<PRE>");
				
				// Prefix erzeugen
				String prefix = "" + (r+1);
				while (prefix.length() < maxPrefixDigits)
					prefix = prefix + " ";
				
				response.print("<FONT COLOR=\"#999999\">" + prefix + ": </FONT>");
				
				String line = (String)lines.elementAt(r);
				String htmltext = lineToHtml(line, realMatchSearchText);
				response.print(htmltext);
				// A newline separates the lines, and the last line closes the PRE block instead.
				if (r < lines.size()-1)
					response.println();
				else
					response.println("</PRE>");
			}
		}
		else {
			// A null log vector gives a placeholder line, while an empty one gives nothing.
			response.println("&nbsp;<BR>[no error log available]<BR>");
		}

		
		//
		// Thread-Step-Count
		//
		if (failureInfo.getThreadStepCounts() != null && failureInfo.getNoStepCount() >= 0) {
			// The statistic needs both step count data and a non-negative count of threads without
			// a step.
			response.println("<HR class=\"almostBlackHR\">");
			String threadStatTitle = "Thread Statistic at Error Time";
			if (performanceData.isClusterDataCollection())
				threadStatTitle += " - on Cluster Member '" + Lib.toHtmlText(failureInfo.getExecAgentDescription() + "'");
			response.println("<B>" + threadStatTitle + ":</B><BR>&nbsp;<BR>");

			// threadStepCounts, the total passed and total failed arrays, the average time array
			// and pdr are all read with the same index i, so the pdr array and each of those
			// arrays must hold at least threadStepCounts.length entries.
			int threadStepCounts[] = failureInfo.getThreadStepCounts();
			int noStepCount = failureInfo.getNoStepCount();
			
			response.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=1><TR BGCOLOR=\"#CCCCCC\"><TD NOWRAP>");
			String tdStyle = "style=\"border-width: 1px; border-color: #666666; border-style: solid; padding-top: 1px; padding-bottom: 1px; padding-left: 2px; padding-right: 2px;\"";
			response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 style=\"border-collapse: collapse;\">");
			response.println("<TR BGCOLOR=\"#CCCCCC\">");
				response.println("<TD NOWRAP " + tdStyle + " COLSPAN=2>&nbsp;<B>Index</B>&nbsp;</TD>");
				response.println("<TD NOWRAP " + tdStyle + ">&nbsp;<B>No&nbsp;of&nbsp;Users</B>&nbsp;</TD>");
				response.println("<TD NOWRAP " + tdStyle + ">&nbsp;<B>#&nbsp;Passed</B>&nbsp;</TD>");
				response.println("<TD NOWRAP " + tdStyle + ">&nbsp;<B>#&nbsp;Failed</B>&nbsp;</TD>");
				response.println("<TD NOWRAP " + tdStyle + ">&nbsp;<B>AV&nbsp;Time</B>&nbsp;</TD>");
				response.println("<TD NOWRAP " + tdStyle + ">&nbsp;<B>Thread&nbsp;Step</B>&nbsp;</TD>");
			response.println("</TR>");

			// The loop runs one step past the array to write the summary row. For example, with 4
			// step counts, i runs from 0 to 3 for data rows, and i equal to 4 writes the inactive
			// row.
			for (int i=0; i < (threadStepCounts.length + 1); i++) {
				
				// row color, failed entry highlighted
				String color = "#EEEEEE";
				// The failing record's own row is highlighted with the same red or yellow choice
				// as the error text cell.
				if (i == dataRecordIndex) {
					color = "#EEA9A9";
					if (failedUrl != null && failedUrl.getFailureActionType() == 1)
						color = "#FCF398";  // yellow error color
				}
				
				// draw data
				if (i < threadStepCounts.length) {
					response.print("<TR BGCOLOR=\"" + color + "\">");
					
					// column: page / url 
					String type = "";
					// The type column shows "---", "Page" or "URL" for the known record types; any
					// other type shows an internal error label.
					switch (pdr[i].getDataType()) {
						case PerformanceDataRecord.TYPE_NO_TYPE : 
							type = "---"; 
							break;

						case PerformanceDataRecord.TYPE_PAGE_BREAK : 
							type = "Page"; 
							break;

						case PerformanceDataRecord.TYPE_PERFORMANCE_DATA : 
							type = "URL"; 
							break;

						default :
							type = "-- internal error --";
					}
					response.print("<TD NOWRAP " + tdStyle + ">&nbsp;" + type + "&nbsp;</TD>");
					
					// column index
					String key1 = "" + i;
					response.print("<TD NOWRAP " + tdStyle + " ALIGN=RIGHT>&nbsp;[" + key1 + "]&nbsp;</TD>");
				
					// column: threads in step
					response.print("<TD NOWRAP " + tdStyle + ">&nbsp;<B>" + threadCountToString(threadStepCounts[i]) + "</B>&nbsp;</TD>");
					
					// column: passed and failed count (URL entries only)
					String passedString = "";
					String failedString = "";
					String averageTimeString = "---";
					// Passed and failed counts are shown only for URL rows. A negative average
					// time is shown as "---" for any row type.
					if (pdr[i].getDataType() == PerformanceDataRecord.TYPE_PERFORMANCE_DATA) {
						passedString = "" + failureInfo.getTotalPassed()[i];
						failedString = "" + failureInfo.getTotalFailed()[i];
					}
					if (failureInfo.getAverageTime()[i] >= 0)
						averageTimeString = Lib.formatLong(failureInfo.getAverageTime()[i]) + " ms";
					response.print("<TD NOWRAP " + tdStyle + " ALIGN=RIGHT>&nbsp;" + passedString + "&nbsp;</TD>");
					response.print("<TD NOWRAP " + tdStyle + " ALIGN=RIGHT>&nbsp;" + failedString + "&nbsp;</TD>");
					
					// column: av. time
					response.print("<TD NOWRAP " + tdStyle + " ALIGN=RIGHT>&nbsp;" + averageTimeString + "&nbsp;</TD>");

				
					// column: url text
					String s = pdr[i].getInfoText();
					// A null info text becomes "[no data]". Page breaks and the failing record are
					// shown in bold; this text is not passed through Lib.toHtmlText.
					if (s == null)
						s = "[no data]";
					
					// Page / URL text as bold
					if (pdr[i].getDataType() == PerformanceDataRecord.TYPE_PAGE_BREAK || i == dataRecordIndex)
						s = "<B>" + s + "</B>";
					response.print("<TD NOWRAP " + tdStyle + ">&nbsp;" + s + "&nbsp;</TD>");
					
					response.println("</TR>");
				} // draw data
	
				// summary row for inactive threads
				if (i == threadStepCounts.length) {
					// draw separator line
					response.print("<TR><TD COLSPAN=7 " + tdStyle + "><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=2></TD></TR>");
					
					// After a separator row, the summary row reports the threads without a current
					// step, taken from noStepCount, with "--" as its index and "---" in the other
					// columns.
					response.print("<TR BGCOLOR=\"#EEEEEE\">");
					response.print("<TD NOWRAP " + tdStyle + ">&nbsp;<B>inactive</B>&nbsp;</TD>");
					String key1 = "--";
					response.print("<TD NOWRAP " + tdStyle + " ALIGN=RIGHT>&nbsp;[" + key1 + "]&nbsp;</TD>");
					response.print("<TD NOWRAP " + tdStyle + ">&nbsp;<B>" + threadCountToString(noStepCount) + "</B>&nbsp;</TD>");
					response.print("<TD NOWRAP " + tdStyle + " ALIGN=RIGHT>&nbsp;---&nbsp;</TD>");
					response.print("<TD NOWRAP " + tdStyle + " ALIGN=RIGHT>&nbsp;---&nbsp;</TD>");
					response.print("<TD NOWRAP " + tdStyle + " ALIGN=RIGHT>&nbsp;---&nbsp;</TD>");
					response.print("<TD NOWRAP " + tdStyle + ">&nbsp;---&nbsp;</TD>");
					response.println("</TR>");
				}
			}
			response.println("</TABLE>");		
			response.println("</TD></TR></TABLE>");
		}
		
		response.println("<P>");
		response.println("<P>");
		
		response.println("<A HREF=\"#topOfPage\"><IMG SRC=\"/syteto/webadmininterface/htdocs/arrowBlueUp.gif\" WIDTH=10 HEIGHT=11 BORDER=0 TITLE=\"top of page\"></A>&nbsp;<A HREF=\"#topOfPage\">top of page</A><BR>");
		
		// scroll to the location where the search text was found
		String scrollTagString = "";
		// Maps textFoundLocation to the ID written on the matching section: 1 is the request
		// header, 2 the request content, 3 the response header, 4 the response content and 5 the
		// error log.
		switch (textFoundLocation) {
			case 1 : 
				scrollTagString = "RequestHeaderTag";
				break;
			case 2 : 
				scrollTagString = "RequestContentTag";
				break;
			case 3 : 
				scrollTagString = "ResponseHeaderTag";
				break;
			case 4 : 
				scrollTagString = "ResponseContentTag";
				break;
			case 5 : 
				scrollTagString = "ErrorLogTag";
				break;
		} // end switch
		
		// The script is written only for a known location; scrollIntoView(true) aligns the top of
		// the marked element with the top of the window.
		if (scrollTagString.length() > 0) {
			response.println("<script type=\"text/javascript\">");
			response.println("<!--");
			response.println("document.getElementById('" + scrollTagString + "').scrollIntoView(true);");
			response.println("// -->");
			response.println("</script>");
		}
		
		// The footer closes the page here and on the early cache-miss return.
		htmlFooter(response);
	}	

	
	/**
	 * Writes the standard page head with the title "Error-Snapshot URL[n], Error m", where m is
	 * the 1-based failure number. It then writes a script block defining the popup functions that
	 * links in execute call, and a title bar with Help and Close icons above a rule. It must run
	 * before any body output, because PopupHelpErrorExplanation, PopupHelpHttpStatusCode,
	 * PopupHelpUrlExecStep, PopupDisplayHtmlResponseContent and
	 * PopupTempModifyRealTimeCommentsWeblet are referenced from that output. Each function opens a
	 * named window, so repeated clicks reuse one window per name.
	 */
	private void htmlHeader(HttpRequest httpRequest, HttpResponse response, int dataRecordIndex, int failureInfoIndex) throws IOException {
		WebAdminLib.printWebletHtmlHeader(httpRequest, response, "Error-Snapshot URL[" + dataRecordIndex + "], Error " + (failureInfoIndex+1));

// Javascript-Code
response.println("<script type=\"text/javascript\">");
response.println("<!--");
	
	// Brings the popup to the front when the page loads, including when it is reloaded into an
	// already open window.
	response.println("window.focus();");

	response.println("function PopupWindowAboutProxySniffer() {");
	response.println("F = window.open(\"/syteto/webadmininterface/PopupAboutProxySniffer\", \"About\", \"width=620,height=680,resizable=yes,scrollbars=yes\");");
	response.println("}");

	response.println("function PopupHelp() {");
	response.println("F = window.open(\"/syteto/webadmininterface/htdocs/helpAnalyseLoadtestError.html\", \"Help\", \"width=590,height=590,resizable=yes,scrollbars=yes\");");
	response.println("}");

	response.println("function PopupNotImplemented() {");
	response.println("F = window.open(\"/syteto/webadmininterface/htdocs/PopupNotImplemented.html\", \"NotImplemented\", \"width=400,height=200,resizable=yes\");");
	response.println("}");
	

response.println("");
response.println("function PopupWindowClose() {");
// Returns focus to the opening window, if it is still open, before closing the popup.
response.println("if (window.opener && !window.opener.closed) window.opener.focus();");
response.println("window.close();");
response.println("}");

response.println("function PopupHelpErrorExplanation(key, dataRecordIndex, failureInfoIndex) {");
// The three help popups share the window name "Help", so opening one replaces whatever help page
// is already showing.
response.println("  F = window.open(\"/syteto/webadmininterface/htdocs/helpAnalyseLoadtestErrorExplanation.html?key=\" + key + \"&dataRecordIndex=\" + dataRecordIndex + \"&failureInfoIndex=\" + failureInfoIndex, \"Help\", \"width=590,height=590,resizable=yes,scrollbars=yes\");");
response.println("}");

response.println("function PopupHelpHttpStatusCode(statusCode) {");
response.println("  F = window.open(\"/syteto/webadmininterface/htdocs/helpAnalyseLoadtestHttpStatusCodes.html?statusCode=\" + statusCode, \"Help\", \"width=590,height=590,resizable=yes,scrollbars=yes\");");
response.println("}");

response.println("function PopupHelpUrlExecStep() {");
response.println("  F = window.open(\"/syteto/webadmininterface/htdocs/helpAnalyseLoadtestUrlExecStep.html\", \"Help\", \"width=590,height=590,resizable=yes,scrollbars=yes\");");
response.println("}");

// params must start with "?", as execute builds it, and target is the window name made from the
// key and both indexes.
response.println("function PopupDisplayHtmlResponseContent(params, target) {");
response.println("  F = window.open(\"/syteto/webadmininterface/AnalyseLoadtestDownloadContentWeblet\" + params, target, \"width=700,height=500,resizable=yes,scrollbars=yes\");");
response.println("}");

response.println("function PopupStartDynaTraceClientCommand(errorIndexString,responseTimeMs,responseHeaderFieldValueB64) {");
response.println("F = window.open(\"/syteto/webadmininterface/StartDynaTraceClientCommandWeblet?inputDataOption=1&errorIndexString=\" + errorIndexString + \"&responseTimeMs=\" + responseTimeMs + \"&responseHeaderFieldValueB64=\" + responseHeaderFieldValueB64,\"DynaTraceClientCommand\",\"width=660,height=210,resizable=yes,scrollbars=yes\");");
response.println("}");

// temporary real time comments for the time diagrams
response.println("function PopupTempModifyRealTimeCommentsWeblet(key,elapsedTimeSecondsDefault,realTimeCommentDefault) {");
// The arguments are joined into the query string as passed; execute passes an encoded key and an
// encoded default comment.
response.println("F = window.open(\"/syteto/webadmininterface/PopupAnalyseLoadtestDetailsWebletRtComments?key=\" + key + \"&elapsedTimeSecondsDefault=\" + elapsedTimeSecondsDefault + \"&realTimeCommentDefault=\" + realTimeCommentDefault, \"TempModifyRealTimeComments\", \"width=950,height=360,resizable=yes,scrollbars=yes\");");
response.println("}");

response.println("// -->");
response.println("</script>");
	
response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");

// The left cell holds the logo and title, and the right cell aligns the Help and Close icons, each
// with its caption in the row below.
response.println("<TD NOWRAP>" + WebAdminLib.formatLogoAndTitle("Error-Snapshot Detail") + "</TD>");

response.println("<TD NOWRAP WIDTH=100% ALIGN=RIGHT>");
	response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
		response.println("<TR>");
		response.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupHelp()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/help.gif\" WIDTH=31 HEIGHT=19 BORDER=0 TITLE=\"Help\"></A></TD>");
		response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=28 HEIGHT=1></TD>");
		response.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupWindowClose()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/close.gif\" TITLE=\"Close\" WIDTH=18 HEIGHT=18 BORDER=0></A></TD>");
		response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
		response.println("</TR>");
		response.println("<TR><TD COLSPAN=4><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=2></TD></TR>");
		response.println("<TR>");
		response.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Help</SPAN></TD>");
		response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=1></TD>");
		response.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Close</SPAN></TD>");
		response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=1></TD>");
		response.println("</TR>");
			
		response.println("</TABLE>");
	response.println("</TD>");

response.println("</TR></TABLE>");

response.println("<HR class=\"almostBlackHR\">");

	}

	/**
	 * Called on both exit paths of execute, so the page is always closed by
	 * WebAdminLib.printHtmlFooter.
	 */
	private void htmlFooter(HttpResponse response) {
		WebAdminLib.printHtmlFooter(response);
	}


	/**
	 * Gibt die eingegebene Anzahl von Threads als Text zurück.
	 * Beispiele:
	 * 0 => "0"
	 * 1 => "1 User"
	 * 5 => "5 Users"
	 */
	private String threadCountToString(int count) {
		// Negative counts are not treated specially; for example, -2 yields "-2 Users".
		if (count == 0)
			return "0";
		
		if (count == 1)
			return "1 User";
		
		return "" + count + " Users";
	}

	// text daten nach html umsetzen, optional aber mit extra formatting "realMatchSearchText" innerhalb des Textes
	// Text mit Suchbegriff in roter Schrift
	// Beispiel: "this is a <SPAN style=\"color:red; font-weight:bold; background-color:#FFFF66;\">test</SPAN> text"
	private String lineToHtml(String text, String realMatchSearchText) {
		// Keeps spaces as they are, unlike the overload that the XML and protobuf views call with
		// spaceAsNbsp set to true.
		return lineToHtml(text, false, realMatchSearchText);
	}


	/**
	 * Wie oben, zusätzlich mit Option zur Umsetzung von Leerzeichen (spaceAsNbsp).
	 */
	private String lineToHtml(String text, boolean spaceAsNbsp, String realMatchSearchText) {
		// A null or empty search text gives a plain conversion. The empty case must return early,
		// because indexOf with "" matches at every position and the loop below would never move
		// forward.
		if (text == null)
			return null;
		
		if (realMatchSearchText == null)
			return Lib.toHtmlText(text, spaceAsNbsp);
		
		if (realMatchSearchText.length() == 0)
			return Lib.toHtmlText(text, spaceAsNbsp);
		
		// Matching is case-sensitive and non-overlapping. Each piece between matches is escaped
		// separately, so the inserted SPAN markup itself is not escaped. For example, text "a test
		// test" with search "test" finds index 2, appends "a " and a span, and moves parsePos to
		// 6. It then finds index 7, appends " " and a span, moves parsePos to 11, and appends the
		// empty remainder.
		StringBuffer newText = new StringBuffer();
		int parsePos = 0;
		int index = text.indexOf(realMatchSearchText, parsePos);
		while (index != -1) {
			newText.append(Lib.toHtmlText(text.substring(parsePos, index), spaceAsNbsp));
			// The highlighted part is the search text itself, escaped the same way; since matching
			// is exact, it equals the matched substring.
			newText.append("<SPAN style=\"color:red; font-weight:bold; background-color:#FFFF66;\">" + Lib.toHtmlText(realMatchSearchText, spaceAsNbsp) + "</SPAN>");
			parsePos = index + realMatchSearchText.length();
			index = text.indexOf(realMatchSearchText, parsePos);
		}
		
		// After the last match, the rest of the text from parsePos is escaped and appended; with
		// no match at all, this is the whole text.
		newText.append(Lib.toHtmlText(text.substring(parsePos), spaceAsNbsp));
		
		return newText.toString();
	}
	
}
