/*
 * Renders the "ReportErrorSnapshots" page as HTML, with one section per captured failure of the
 * loaded performance data. execute first reads up to five optional SSI parameters into display
 * limits and calls the inherited executeFirst. Only then does it read the data records and collect
 * every record's failures into a FailureInfoList, which it sorts by date. For each sorted item it
 * writes a numbered title, a summary table, the request header, the request content, the response
 * header, the response content and the error log, in that order. The request-header pass fills in
 * the boundary, content encoding and content type for that snapshot, and the request-content pass
 * then uses them to choose a decoding, so the two steps must stay in this order.
 */
package syteto.report;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.DescriptorProtos;
import com.room4me.xml.SmallXMLParser;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdSssiInterface;
import syteto.generator.HttpCgiParamHandler;
import syteto.generator.RequestDispositionBuffer;
import syteto.utils.HttpRequestHeader;
import syteto.utils.HttpTestURL;
import syteto.utils.Lib;
import syteto.utils.LogVector;
import syteto.utils.PerformanceDataRecord;
import syteto.utils.PerformanceDataRecordFailureInfo;
import syteto.utils.ProtobufLib;
import syteto.utils.ZoneTime;
import syteto.webadmininterface.FailureInfoList;
import syteto.webadmininterface.FailureInfoListItem;
import syteto.webadmininterface.SssiGetDataRecordDetails;

import java.util.Date;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Class provides data for the "ReportErrorSnapshots" report page.
 */
public class DetailReportErrorSnapshotsSSSI extends DetailReportAbstractBaseSSSI implements HttpdSssiInterface {

	/**
	 * Constructor
	 *
	 */
	public DetailReportErrorSnapshotsSSSI() {
		// nothing to do
	}

	/**
	 * Handler for the "ReportErrorSnapshots" web page.
	 *
	 * @param param HTML SSI params.
	 * @param httpRequest HTTP request data.
	 * @param properties Generic HTTP properties.
	 * @return HTML source code of report.
	 */
	@Override
	public String execute(String param[], HttpRequest httpRequest, HttpdProperties properties) throws Exception {

		// Defaults apply whenever the SSI call passes fewer than five parameters; each parameter
		// position overrides exactly one of these values.
		int defaultTitleLevel = 3;
		int maxSnapshots      = 100;
		int maxContentLines   = 100;
		int maxLogLines       = 500;
		int nrLogLinesTail    = 50;

		// The switch maps parameter position to setting, so any parameter past index 4 is ignored.
		// A non-numeric value makes Integer.valueOf throw a NumberFormatException out of execute.
		for (int i=0; i<param.length; i++) {

			switch (i) {

				case 0: // Current Title Level
					// The value is trimmed before parsing, so " 2 " gives title level 2.
					defaultTitleLevel = Integer.valueOf(param[0].trim()).intValue();
					break;

				case 1: // max. number of displayed error snapshots
					maxSnapshots = Integer.valueOf(param[1].trim()).intValue();
					break;

				case 2: // max. number of displayed content lines
					maxContentLines = Integer.valueOf(param[2].trim()).intValue();
					break;

				case 3: // max. number of displayed error log lines
					maxLogLines = Integer.valueOf(param[3].trim()).intValue();
					break;

				case 4: // number of error log lines displayed at the end of the output
					nrLogLinesTail = Integer.valueOf(param[4].trim()).intValue();
					break;

			} // switch

		} // for

		// This runs before any data access; getPerformanceDataRecord, getPerformanceData and
		// getKey are only called after it.
		this.executeFirst(param, httpRequest, properties);

		// The buffer starts with room for 65536 chars and grows as the report gets longer.
		StringBuffer buffer = new StringBuffer(65536);

		PerformanceDataRecord dataRecord[] = this.getPerformanceDataRecord();

		// build failure list
		FailureInfoList failureInfoList = new FailureInfoList();
		// Each record is added together with its index i, so every list item can later report
		// which record it came from; that index appears as "URL [n]" and in the download links.
		for (int i=0; i<dataRecord.length; i++) {
			PerformanceDataRecord performanceDataRecord = dataRecord[i];
			PerformanceDataRecordFailureInfo failureInfo[] = performanceDataRecord.getFailureInfo(); // Current failure data
			failureInfoList.add(i, performanceDataRecord, failureInfo);
		}

		// sort by date
		failureInfoList.sortByDate();
		// After sortByDate the item order is the display order, and the loop counter i becomes the
		// 1-based snapshot number shown in the title.
		FailureInfoListItem itemList[] = failureInfoList.getItemList();

		// list all failures
		for (int i=0; i<itemList.length; i++) {

			// current failure data record
			int dataRecordIndex = itemList[i].getDataRecordIndex();
			// This is the position of the failure inside its record's failure array; it is shown
			// 1-based as "Error No." and passed as-is in the download URLs.
			int failureInfoIndex = itemList[i].getFailureInfoIndex();
			PerformanceDataRecord performanceDataRecord = itemList[i].getDataRecord();
			PerformanceDataRecordFailureInfo failureInfo = itemList[i].getFailureInfo();
			// get the failed URL
			HttpTestURL failedUrl = performanceDataRecord.getFailedUrl(failureInfo);


			// page data
			PerformanceDataRecord pageDataRecord = null;
			// Scans backwards from the record just before the failed one to find the nearest
			// preceding page-break record. For records [0]=page break, [1]=URL, [2]=URL, a failure
			// in record 2 checks j=1 and then j=0, so record 0 becomes the page. For record 0, or
			// when no page break precedes it, pageDataRecord stays null and the Page row is left
			// out.
			int targetPage = dataRecordIndex;
			for (int j=targetPage-1; j>=0; j--) {
				if (dataRecord[j].getDataType() == PerformanceDataRecord.TYPE_PAGE_BREAK) {

					pageDataRecord = dataRecord[j];
					break; // pageDataRecord found
				}
			}


			// The error text is empty when the record has no failed URL; otherwise the failed URL
			// formats it through the performance data's translation table.
			String errorText = failedUrl == null ? "" : failedUrl.getErrorTypeString(this.getPerformanceData().getErrorStatusTypeTranslationTable());

			// separate pages
			if (i==0) {

				// The first snapshot starts without a break; every later one starts with
				// page-break-before, so each snapshot begins on a new page in the PDF.
				buffer.append("<div class=\"title_level_"+defaultTitleLevel+"\">");
			}
			else {

				buffer.append("<div class=\"title_level_"+defaultTitleLevel+"\" style=\"page-break-before: always;\">");
			}

			// display current Title Level
			switch (defaultTitleLevel) {

				// Only levels 1 to 3 add a numbered chapter title from ChapterCounters. Any other
				// level writes just the plain snapshot text that follows inside the div.
				case 1:
					buffer.append(Lib.htmlToUnicode(ChapterCounters.addTitle1(this.getKey())));
					break;

				case 2:
					buffer.append(Lib.htmlToUnicode(ChapterCounters.addTitle2(this.getKey())));
					break;

				case 3:
					buffer.append(Lib.htmlToUnicode(ChapterCounters.addTitle3(this.getKey())));
					break;

			} // switch

			// For i=0, dataRecordIndex=7 and failureInfoIndex=0 this gives "Error Snapshot No. 1 -
			// URL [7], Error No. 1: ...". The URL index stays 0-based, while the snapshot and
			// error numbers are 1-based.
			buffer.append(Lib.htmlToUnicode(" Error Snapshot No. "+(i+1)+" - URL ["+dataRecordIndex+"], "+"Error No. "+(failureInfoIndex+1)+": "+errorText));
			buffer.append("</div>");

			// The limit is checked after the title has been written. With maxSnapshots=100,
			// snapshots i=0..99 are rendered in full; i=100 gets only its title and the limit
			// notice, and then the whole loop ends.
			if (i >= maxSnapshots) {

				buffer.append("&#160;<br />"); // empty line
				buffer.append("<span class=\"red_text\">[max. number of error snapshots limited in PDF Report to "+maxSnapshots+"]</span>");
				break; // return
			}

			// These three values are reset for every snapshot. The request-header parsing below
			// fills them in, and the request-content section reads them.
			String boundary = null;
			String contentEncoding = null;
			String contentType = null;

			// The summary table holds one label/value row per known fact about the failure; rows
			// without data are left out.
			buffer.append("<table border=\"0\" cellpadding=\"1\" cellspacing=\"0\" style=\"border-collapse: collapse; margin-top: 10px;\" bgcolor=\"#F0C9C9\" class=\"standard_text_small\">");

			// Cluster Member
			if (this.getPerformanceData().isClusterDataCollection()) {

				// This row appears only for cluster data collections and shows which execution
				// agent, with its IP address, recorded the failure.
				buffer.append("<tr>");
				buffer.append("<td class=\"blackBorder\" style=\"white-space: nowrap; page-break-inside: avoid;\">Cluster Member:</td>");
				buffer.append("<td class=\"blackBorder\"><b>"+Lib.htmlToUnicode(Lib.toHtmlText(failureInfo.getExecAgentDescription()))+"</b> ("+Lib.htmlToUnicode(Lib.toHtmlText(failureInfo.getExecAgentIpAddress()))+")</td>");
				buffer.append("</tr>");
			}

			// Page
			if (pageDataRecord != null) {

				// The page label comes from the info text of the page-break record found by the
				// backward scan.
				buffer.append("<tr>");
				buffer.append("<td class=\"blackBorder\" style=\"white-space: nowrap; page-break-inside: avoid;\">Page:</td>");
				buffer.append("<td class=\"blackBorder\"><b>"+Lib.htmlToUnicode(Lib.toHtmlText(pageDataRecord.getInfoText()))+"</b></td>");
				buffer.append("</tr>");
			}

			// Error Date
			long currTimestamp = failureInfo.getFailureDate().getTime();
			// The time since the run started is converted from ms to whole seconds with Math.round
			// on a float. For example, 12499 ms gives 12 and 12500 ms gives 13.
			int elapsedSeconds = Math.round(((float) (currTimestamp - this.getPerformanceData().getStartDate())) / 1000); // round to full seconds
			buffer.append("<tr>");
			buffer.append("<td class=\"blackBorder\" style=\"white-space: nowrap; page-break-inside: avoid;\">Error Date:</td>");
			buffer.append("<td class=\"blackBorder\">"+Lib.htmlToUnicode(Lib.toHtmlText(ZoneTime.dateToShortString(failureInfo.getFailureDate(), false)))+"&#160;&#160;&#160;("+Lib.htmlToUnicode(Lib.toHtmlText(Lib.formatElapsedSeconds(elapsedSeconds)))+" after start date)</td>");
			buffer.append("</tr>");

			// Thread
			buffer.append("<tr>");
			buffer.append("<td class=\"blackBorder\" style=\"white-space: nowrap; page-break-inside: avoid;\">Current Thread:</td>");
			buffer.append("<td class=\"blackBorder\">"+failureInfo.getFailureThreadName()+"</td>");
			buffer.append("</tr>");

			// URL
			String urlText = performanceDataRecord.getInfoText();
			// urlText falls back to the record's info text. It is replaced by a rebuilt request
			// line when a parsed request header with a target path exists. hideRedAsteriskSymbol
			// records whether that replacement happened.
			boolean hideRedAsteriskSymbol = false;
			if (failedUrl != null) {

				HttpRequestHeader requestHeader = failedUrl.getRequestHeaderObject();
				if (requestHeader != null && requestHeader.getTargetPath() != null) {

					StringBuffer urlStrBuffer = new StringBuffer(128);

					if (requestHeader.isHttpProxyRequest() == false) {

						urlStrBuffer.append(requestHeader.getHttpRequestMethod()+" ");
						urlStrBuffer.append("http");
						if (requestHeader.useSSL()) urlStrBuffer.append("s");
						urlStrBuffer.append("://");
						urlStrBuffer.append(requestHeader.getTargetHost());
						urlStrBuffer.append(":");
						urlStrBuffer.append(requestHeader.getTargetPort());
						urlStrBuffer.append(requestHeader.getTargetPath());
					}
					else {

						urlStrBuffer.append(requestHeader.getHttpRequestMethod()+" ");
						urlStrBuffer.append(requestHeader.getTargetPath());
					}

					urlText = urlStrBuffer.toString();
					hideRedAsteriskSymbol = true;
				}
			}

			buffer.append("<tr>");
			buffer.append("<td class=\"blackBorder\" valign=\"top\" style=\"white-space: nowrap; page-break-inside: avoid;\">URL ["+dataRecordIndex+"]</td>");
			buffer.append("<td class=\"blackBorder\" valign=\"top\"><b>"+Lib.htmlToUnicode(Lib.toHtmlText(urlText))+"</b>");

			// The asterisk marks that the fallback info text is shown; it ties to the footnote
			// written after the table.
			if (hideRedAsteriskSymbol == false) {

				buffer.append("<img src=\"/syteto/webadmininterface/htdocs/redSmallStar.gif\" width=\"9\" height=\"8\" alt=\"\" />");
			}

			if (failedUrl != null) {

				buffer.append("&#160;&#160;&#160;&#160;&#160;");
				buffer.append("<img src=\"/syteto/webadmininterface/htdocs/arrowBlackLeft.gif\" width=\"11\" height=\"10\" alt=\"\" />");
				// Shows the HTTP status code next to its text form from
				// HttpTestURL.httpStatusToString.
				buffer.append("&#160;"+failedUrl.getStatus()+"&#160;("+Lib.htmlToUnicode(Lib.toHtmlText(HttpTestURL.httpStatusToString(failedUrl.getStatus())))+")");
			}

			buffer.append("</td>");
			buffer.append("</tr>");


			if (failedUrl != null) {

				// URL Execution Step
				buffer.append("<tr>");
				buffer.append("<td class=\"blackBorder\" style=\"white-space: nowrap; page-break-inside: avoid;\">URL Exec Step:</td>");
				// The execution step tells at which stage of the URL call the failure happened, in
				// the wording of HttpTestURL.executionStepToString.
				buffer.append("<td class=\"blackBorder\">"+Lib.htmlToUnicode(Lib.toHtmlText(HttpTestURL.executionStepToString(failedUrl.getExecutionStep())))+"</td>");
				buffer.append("</tr>");

				// Network Connection
				if (failedUrl.getSocketCreateTimestamp() != -1) {

					buffer.append("<tr>");
					buffer.append("<td class=\"blackBorder\" style=\"white-space: nowrap; page-break-inside: avoid;\">Network Connection:</td>");
					buffer.append("<td class=\"blackBorder\">");
					buffer.append("<table border=\"0\" cellpadding=\"0\" cellspacing=\"0\" style=\"white-space: nowrap; page-break-inside: avoid;\">");
					buffer.append("<tr>");

					String socketCreatedDate = failedUrl.getSocketCreateTimestamp() == -1 ? "" : ZoneTime.dateToShortString(new Date(failedUrl.getSocketCreateTimestamp()), true);

					buffer.append("<td>First Initialized at =</td>");
					buffer.append("<td>&#160;"+Lib.htmlToUnicode(Lib.toHtmlText(socketCreatedDate))+"&#160;(Exec Agent)"+"</td>");
					// The reuse count is appended in the same nested row, separated by "|".
					buffer.append("<td>&#160;"+"|"+"&#160;Reused =</td>"+"<td>&#160;"+failedUrl.getTcpConnectionReuseCount()+"</td>");

					buffer.append("</tr>");
					buffer.append("</table>");
					buffer.append("</td>");
					buffer.append("</tr>");
				}

				// TCP/IP
				if (failedUrl.getTcpClientIPAddress() != null || failedUrl.getRemoteTCPAddress() != null) {

					String tcpClientIPAddress = failedUrl.getTcpClientIPAddress() == null ? "[no data]" : failedUrl.getTcpClientIPAddress();
					String remoteTCPAddress = failedUrl.getRemoteTCPAddress() == null ? "[no data]" : failedUrl.getRemoteTCPAddress();

					buffer.append("<tr>");
					buffer.append("<td class=\"blackBorder\" style=\"white-space: nowrap; page-break-inside: avoid;\">TCP/IP:</td>");
					buffer.append("<td class=\"blackBorder\">");
					buffer.append("<table border=\"0\" cellpadding=\"0\" cellspacing=\"0\" style=\"white-space: nowrap; page-break-inside: avoid;\">");
					buffer.append("<tr>");

					buffer.append("<td>Local Address =</td>");
					buffer.append("<td>&#160;"+Lib.htmlToUnicode(Lib.toHtmlText(tcpClientIPAddress))+"</td>");
					buffer.append("<td>&#160;"+"|"+"&#160;Local Port =</td>"+"<td>&#160;"+failedUrl.getTcpClientIPPort()+"</td>");
					buffer.append("<td>&#160;"+"|"+"&#160;Remote Address =</td>"+"<td>&#160;"+Lib.htmlToUnicode(Lib.toHtmlText(remoteTCPAddress))+"</td>");
					buffer.append("<td>&#160;"+"|"+"&#160;Remote Port =</td>"+"<td>&#160;"+failedUrl.getRemoteTCPPort()+"</td>");

					buffer.append("</tr>");
					buffer.append("</table>");
					buffer.append("</td>");
					buffer.append("</tr>");
				}

				//SSL Session ID
				if (failedUrl.getSSLSessionId() != null) {

					// This row appears only when the failed URL carries an SSL session id.
					buffer.append("<tr>");
					buffer.append("<td class=\"blackBorder\" style=\"white-space: nowrap; page-break-inside: avoid;\">SSL Session ID:</td>");
					buffer.append("<td class=\"blackBorder\">"+Lib.htmlToUnicode(Lib.toHtmlText(failedUrl.getSSLSessionId()))+"</td>");
					buffer.append("</tr>");
				}

				// Terminated User
				if (failedUrl.isFailureActionForceTerminateUser() && failedUrl.getFailureActionType() == 2) {

					buffer.append("<tr>");
					buffer.append("<td class=\"blackBorder\" style=\"white-space: nowrap; page-break-inside: avoid;\">Failure Action:</td>");
					buffer.append("<td class=\"blackBorder\">");
					buffer.append("<table border=\"0\" cellpadding=\"0\" cellspacing=\"0\">");
					buffer.append("<tr>");
					buffer.append("<td><img src=\"/syteto/webadmininterface/htdocs/caution19x14.gif\" width=\"19\" height=\"14\" alt=\"\" /></td>");
					buffer.append("<td>Terminated User</td>");
					buffer.append("</tr>");
					buffer.append("</table>");
					buffer.append("</td>");
					buffer.append("</tr>");
				}

				// Error Text
				if (failureInfo.getErrorText() != null) {

					// The error cell is red by default and switches to the yellow tone when the
					// failure action type is 1.
					String errorBgColor = "#EEA9A9";

					if (failedUrl != null && failedUrl.getFailureActionType() == 1) {

						errorBgColor = "#FCF398";
					}

					buffer.append("<tr>");
					buffer.append("<td class=\"blackBorder\" valign=\"top\" style=\"white-space: nowrap; page-break-inside: avoid;\">Error:</td>");
					buffer.append("<td class=\"blackBorder\" valign=\"top\" bgcolor=\""+errorBgColor+"\"><b>"+Lib.htmlToUnicode(Lib.toHtmlText(failureInfo.getErrorText()))+"</b></td>");
					buffer.append("</tr>");
				}

			} // if


			buffer.append("</table>");

			// This footnote belongs to the asterisk printed after the fallback URL text.
			if (hideRedAsteriskSymbol == false) {

				buffer.append("<img src=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" width=\"1\" height=\"8\" alt=\"\" /><br /><span class=\"standard_text_small\">");
				buffer.append("&#160;<img src=\"/syteto/webadmininterface/htdocs/redSmallStar.gif\" width=\"9\" height=\"8\" alt=\"\" />");
				buffer.append("&#160;Real Value: See first line of following HTTP Request Header</span><br />");
			}

			// The notice appears if the error text, the log vector or the failed URL was set after
			// the URL call.
			if (failureInfo.isSetErrorTextAfterURLCall() || failureInfo.isSetLogVectorAfterURLCall() || performanceDataRecord.isUpdatedFailedUrlAfterURLCall(failureInfo)) {

				buffer.append("<img src=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" width=\"1\" height=\"8\" alt=\"\" /><br /><span class=\"standard_text_small\">");
				buffer.append("&#160;<font color=\"red\">Notice:</font> The captured data have been modified retroactively.</span><br />");
			}


			// HTTP Request Header
			if (failedUrl != null) {

				buffer.append("<table border=\"0\" cellpadding=\"1\" cellspacing=\"0\" style=\"border-collapse: collapse; margin-top: 20px;\" bgcolor=\"#EEEEEE\" class=\"standard_text_small\">");
				buffer.append("<tr>");
				buffer.append("<td class=\"blackBorder\" colspan=\"2\" bgcolor=\"#BBBBBB\"><b>HTTP Request Header</b>&#160;<img src=\"/syteto/webadmininterface/htdocs/arrowBlackRight.gif\" width=\"11\" height=\"10\" alt=\"\" /></td>");
				buffer.append("</tr>");

				// The request header is kept as raw bytes and decoded below with the platform
				// default charset.
				byte[] requestHeader = failedUrl.getRequestHeader();
				if (requestHeader == null) {

					buffer.append("<tr>");
					buffer.append("<td class=\"blackBorder\" colspan=\"2\">[no data available]</td>");
					buffer.append("</tr>");
				}
				else {

					// StringTokenizer treats CR and LF as separate delimiters and merges runs of
					// them, so blank lines disappear. The header's final empty line produces no
					// row. The first token, the request line, is shown in bold.
					StringTokenizer st = new StringTokenizer(new String(requestHeader), "\r\n");
					for (int j=0; st.hasMoreTokens(); j++) {
						buffer.append("<tr>");
						buffer.append("<td class=\"blackBorder\" valign=\"top\" align=\"right\">"+(j+1)+"</td>");
						buffer.append("<td class=\"blackBorder\" valign=\"top\">");
						if (j==0) buffer.append("<b>");
						String nextToken = st.nextToken();
						buffer.append(Lib.htmlToUnicode(Lib.toHtmlText(nextToken)));
						if (j==0) buffer.append("</b>");
						buffer.append("</td>");
						buffer.append("</tr>");

						String nextTokenLowerCase = nextToken.toLowerCase();
						// A multipart body is recognised by a line that starts with content-type
						// and has "multipart/form-data" after position 10. The boundary is read
						// from the original line starting at "boundary". For example,
						// `boundary="abc"` is split on '=', ';' and '"' into "boundary" and "abc",
						// giving boundary "abc". Below, only whether boundary is null decides
						// between multipart and plain rendering.
						if (nextTokenLowerCase.startsWith("content-type") && nextTokenLowerCase.indexOf("multipart/form-data") > 10) { // multipart formdata?

							int boundaryPos = nextTokenLowerCase.indexOf("boundary");
							if (boundaryPos != -1) {
								String boundaryStr = nextToken.substring(boundaryPos);
								StringTokenizer st2 = new StringTokenizer(boundaryStr, "=;\"");
								String tempStr = st2.nextToken();
								if (st2.hasMoreTokens()) {
									tempStr = st2.nextToken();
									boundary = tempStr.trim();
								}
							}
						}
						// The value after the colon is lowercased and trimmed, so
						// "Content-Encoding: GZIP" gives "gzip". A later duplicate line overwrites
						// an earlier one.
						if (nextTokenLowerCase.startsWith("content-encoding")) {

							int doppelpunktPos = nextTokenLowerCase.indexOf(":");
							if (doppelpunktPos > 0) {

								String encodingStr = nextTokenLowerCase.substring(doppelpunktPos+1).trim();
								contentEncoding = encodingStr;
							}
						}
						// Parameters after ';' are removed. For example, "Content-Type:
						// application/x-www-form-urlencoded; charset=UTF-8" gives
						// "application/x-www-form-urlencoded". A multipart line also sets this
						// value.
						if (nextTokenLowerCase.startsWith("content-type")) {

							int doppelpunktPos = nextTokenLowerCase.indexOf(":");
							if (doppelpunktPos > 0) {

								String tempContentType = nextTokenLowerCase.substring(doppelpunktPos+1).trim();
								// strip charset
								int semicolonPos = tempContentType.indexOf(";");
								if (semicolonPos != -1) {

									tempContentType = tempContentType.substring(0, semicolonPos).trim();
								}
								contentType = tempContentType;
							}
						}
					}
				}

				buffer.append("</table>");
			}


			// HTTP Request Content
			if (failedUrl != null) {

				byte[] requestContent = failedUrl.getRequestContent();

				if (requestContent != null) {

					// The body is decompressed for display only when the request header named gzip
					// or deflate; any other encoding is shown as captured. The byte count in the
					// section title is taken after decompression.
					if (contentEncoding != null) {

						if (contentEncoding.equalsIgnoreCase("gzip")) {

							requestContent = Lib.gunzip(requestContent);
						}
						if (contentEncoding.equalsIgnoreCase("deflate")) {

							requestContent = Lib.inflate(requestContent);
						}
					}

					buffer.append("<table border=\"0\" cellpadding=\"1\" cellspacing=\"0\" style=\"border-collapse: collapse; margin-top: 20px;\" bgcolor=\"#EEEEEE\" class=\"standard_text_small\">");
					buffer.append("<tr>");
					buffer.append("<td class=\"blackBorder\" colspan=\"2\" bgcolor=\"#BBBBBB\"><b>HTTP Request Content</b>&#160;<img src=\"/syteto/webadmininterface/htdocs/arrowBlackRight.gif\" width=\"11\" height=\"10\" alt=\"\" />&#160;("+requestContent.length+" bytes)</td>");
					buffer.append("</tr>");

					// A non-multipart body tries the formats in order: XML, form-urlencoded, ASCII
					// lines, protobuf, and finally a binary placeholder. contentDataDone stops the
					// chain at the first format that succeeds.
					if (boundary == null) { // no multipart data


						boolean contentDataDone = false;

						// This branch is tried only when the failed URL is flagged as an XML
						// request. An exception from parsing is caught, and the next format is
						// tried.
						if (contentDataDone == false && failedUrl.isXmlRequest()) { // XML data

							try {

								String xmlText = new SmallXMLParser(new String(requestContent)).getXMLAsText();
								StringTokenizer st = new StringTokenizer(xmlText, "\r\n");
								for (int j=0; st.hasMoreTokens(); ) {

									// The counter is incremented before use, so line numbers start
									// at 1.
									j++; // line number
									String line = st.nextToken();

									buffer.append("<tr>");
									buffer.append("<td class=\"blackBorder\" valign=\"top\" align=\"right\">"+(j)+"</td>");
									buffer.append("<td class=\"blackBorder\" valign=\"top\">"+Lib.htmlToUnicode(Lib.toHtmlText(line, true))+"</td>");
									buffer.append("</tr>");
								}

								// xml done
								contentDataDone = true;
							}
							catch (Exception cause) {

								// no xml
							}
						}

						if (contentDataDone == false) {

							// With no Content-Type, formUrlencoded stays true, so every non-XML
							// body is rendered through the parameter handler and the later formats
							// are never reached.
							boolean formUrlencoded = true; // default if no Content-Type available

							if (contentType != null) {

								// form-urlencoded?
								formUrlencoded = contentType.indexOf("x-www-form-urlencoded") >= 0;
							}

							if (formUrlencoded) {

								// The handler returns three parallel vectors. Entry j of each is
								// joined with spaces, as name, equal sign and value, into one row.
								HttpCgiParamHandler httpCgiParamHandler = new HttpCgiParamHandler(new String(requestContent));
								Vector paramNameVector = httpCgiParamHandler.getParamNameVector();
								Vector paramEqualVector = httpCgiParamHandler.getParamEqualVector();
								Vector paramValueVector = httpCgiParamHandler.getParamValueVector();

								for (int j=0; j<paramNameVector.size(); j++) {

									String paramName = (String) paramNameVector.elementAt(j);
									String paramEqual = (String) paramEqualVector.elementAt(j);
									String paramValue = (String) paramValueVector.elementAt(j);

									String nextToken = paramName+" "+paramEqual+" "+paramValue;

									buffer.append("<tr>");
									buffer.append("<td class=\"blackBorder\" valign=\"top\" align=\"right\">"+(j+1)+"</td>");
									buffer.append("<td class=\"blackBorder\" valign=\"top\">"+Lib.htmlToUnicode(SssiGetDataRecordDetails.htmlToHtml(nextToken, false))+"</td>");
									buffer.append("</tr>");
								} // for
								contentDataDone = true;

							} // if
						}

						if (contentDataDone == false) {

							// Only content that passes Lib.isAsciiContent with the 256 argument is
							// shown line by line; blank lines are dropped just as in the header.
							if (Lib.isAsciiContent(requestContent, 256)) {

								StringTokenizer st = new StringTokenizer(new String(requestContent), "\r\n");
								for (int j=0; st.hasMoreTokens(); j++) {
									buffer.append("<tr>");
									buffer.append("<td class=\"blackBorder\" valign=\"top\" align=\"right\">"+(j+1)+"</td>");
									String nextToken = st.nextToken();
									buffer.append("<td class=\"blackBorder\" valign=\"top\">"+Lib.htmlToUnicode(SssiGetDataRecordDetails.htmlToHtml(nextToken, false))+"</td>");
									buffer.append("</tr>");
								}
								contentDataDone = true;
							}
						}

						if (contentDataDone == false) {

							// Protobuf
							if (failedUrl.getRequestProtobufDesciptionFile().length() > 0 && failedUrl.getRequestProtobufMessageTypeName().length() > 0) {

								try {

									DescriptorProtos.FileDescriptorSet fileDescriptorSet = ProtobufLib.protobufGetFileDescriptorSet(this.getPerformanceData().getProtobufDescriptionFileData(failedUrl.getRequestProtobufDesciptionFile()));

									// For delimited content, readBytes reads a varint length
									// followed by that many bytes, once per message. Each message
									// gets a header row "[n]" (0-based) and then its text lines,
									// with line numbers running on across messages. Two messages
									// of two lines each give rows 1 "[0]", 2, 3, 4 "[1]", 5, 6.
									if (failedUrl.getRequestProtobufContainsDelimitedMessages()) {

										int lineNr = 0;
										int messageNr = 0;
										CodedInputStream inputStream = CodedInputStream.newInstance(requestContent);
										while (inputStream.isAtEnd() == false) {

											lineNr++;
											ByteString currentMessageByteString = inputStream.readBytes();

											buffer.append("<tr>");
											buffer.append("<td class=\"blackBorder\" valign=\"top\" align=\"right\">"+lineNr+"</td>");
											buffer.append("<td class=\"blackBorder\" valign=\"top\">"+"["+messageNr+"]"+"</td>");
											buffer.append("</tr>");

											String messageText = ProtobufLib.getMessage(fileDescriptorSet, failedUrl.getRequestProtobufMessageTypeName(), currentMessageByteString.toByteArray()).toString();
											StringTokenizer st = new StringTokenizer(messageText, "\r\n");
											while (st.hasMoreTokens()) {

												lineNr++;
												buffer.append("<tr>");
												buffer.append("<td class=\"blackBorder\" valign=\"top\" align=\"right\">"+lineNr+"</td>");
												String nextToken = st.nextToken();
												buffer.append("<td class=\"blackBorder\" valign=\"top\">"+Lib.htmlToUnicode(SssiGetDataRecordDetails.htmlToHtml(nextToken, false))+"</td>");
												buffer.append("</tr>");
											}
											messageNr++;
										}

									} // if
									else {

										// When the content is not delimited, the whole content is
										// decoded as a single message.
										String messageText = ProtobufLib.getMessage(fileDescriptorSet, failedUrl.getRequestProtobufMessageTypeName(), requestContent).toString();
										StringTokenizer st = new StringTokenizer(messageText, "\r\n");
										for (int lineNr=0; st.hasMoreTokens();) {

											lineNr++;
											buffer.append("<tr>");
											buffer.append("<td class=\"blackBorder\" valign=\"top\" align=\"right\">"+lineNr+"</td>");
											String nextToken = st.nextToken();
											buffer.append("<td class=\"blackBorder\" valign=\"top\">"+Lib.htmlToUnicode(SssiGetDataRecordDetails.htmlToHtml(nextToken, false))+"</td>");
											buffer.append("</tr>");
										}
									}

									// protobuf ok
									contentDataDone = true;
								}
								catch (Exception cause) {

									// no valid protobuf data
								}

							} // if Protobuf
						}

						// If decoding throws partway through, the rows already appended stay in
						// the buffer, and this placeholder row follows them.
						if (contentDataDone == false) {

							buffer.append("<tr>");
							buffer.append("<td class=\"blackBorder\" colspan=\"2\">[binary content data]</td>");
							buffer.append("</tr>");
						}
					}
					else { // multipart formdata

						// RequestDispositionBuffer splits the body into fragments. An empty
						// fragment becomes a blank row, and an ASCII fragment is shown as text and
						// kept as contentTypeText for the binary fragment after it.
						RequestDispositionBuffer requestDispositionBuffer = new RequestDispositionBuffer(requestContent);
						Vector dispositionVector = requestDispositionBuffer.getFragmentVector();
						String contentTypeText = null;

						for (int j=0; j<dispositionVector.size(); j++) {

							byte nextToken[] = (byte[]) dispositionVector.elementAt(j);
							if (nextToken.length == 0) {

								buffer.append("<tr>");
								buffer.append("<td class=\"blackBorder\" valign=\"top\" align=\"right\">"+(j+1)+"</td>");
								buffer.append("<td class=\"blackBorder\" valign=\"top\">&#160;</td>");
								buffer.append("</tr>");
							}
							else if (Lib.isAsciiContent(nextToken)) {

								buffer.append("<tr>");
								buffer.append("<td class=\"blackBorder\" align=\"right\">"+(j+1)+"</td>");
								contentTypeText = new String(nextToken);
								buffer.append("<td class=\"blackBorder\">"+Lib.htmlToUnicode(Lib.toHtmlText(contentTypeText))+"</td>");
								buffer.append("</tr>");
							}
							else {

								String contentTypeStr = null;
								if (contentTypeText != null) {

									// The type is taken from the last ASCII fragment only if that
									// fragment starts with content-type. "Content-Type: image/png"
									// is split on space, ':' and ';' into "Content-Type" and
									// "image/png", giving "IMAGE/PNG".
									if (contentTypeText.toLowerCase().startsWith("content-type")) {

										StringTokenizer st = new StringTokenizer(contentTypeText, " :;");
										st.nextToken();
										if (st.hasMoreTokens()) contentTypeStr = st.nextToken().toUpperCase();
									}
								}

								// The link identifies the fragment by key, record index, failure
								// index and fragment number j, so the download weblet can locate
								// the same bytes.
								String downloadUrl = "/syteto/webadmininterface/AnalyseLoadtestDownloadRequestContentWeblet?"+"key="+this.getKey()+"&#38;dataRecordIndex="+dataRecordIndex+"&#38;failureInfoIndex="+failureInfoIndex+"&#38;multipartFragmentNr="+j;

								if (contentTypeStr != null) downloadUrl += "&contentType="+contentTypeStr;
								buffer.append("<tr>");
								buffer.append("<td class=\"blackBorder\" valign=\"top\" align=\"right\">"+(j+1)+"</td>");
								boolean requestIsImageCgi = false;
								// Fragments whose type starts with IMAGE are embedded inline with
								// direct=1; all other fragments show only their type and byte
								// count.
								if (contentTypeStr != null && contentTypeStr.startsWith("IMAGE")) {

									requestIsImageCgi = true;
									String imageUrl = downloadUrl+"&direct=1";
									buffer.append("<td class=\"blackBorder\" valign=\"top\"><img src=\""+imageUrl+"\" alt=\"\" /></td>");
								}
								if (requestIsImageCgi == false) {

									buffer.append("<td class=\"blackBorder\" valign=\"top\">[binary data]&#160;(");
									if (contentTypeStr != null) buffer.append(Lib.htmlToUnicode(Lib.toHtmlText(contentTypeStr))+"&#160;");
									buffer.append(nextToken.length+" bytes)");
									buffer.append("</td>");
								}
								buffer.append("</tr>");
							}

						} // for
					}

					buffer.append("</table>");

				} // if

			} // if


			// HTTP Response Header
			if (failedUrl != null) {

				buffer.append("<table border=\"0\" cellpadding=\"1\" cellspacing=\"0\" style=\"border-collapse: collapse; margin-top: 20px;\" bgcolor=\"#EEEEEE\" class=\"standard_text_small\">");
				buffer.append("<tr>");
				buffer.append("<td class=\"blackBorder\" colspan=\"2\" bgcolor=\"#BBBBBB\"><b>HTTP Response Header</b>&#160;<img src=\"/syteto/webadmininterface/htdocs/arrowBlackLeft.gif\" width=\"11\" height=\"10\" alt=\"\" /></td>");
				buffer.append("</tr>");

				// Each header line is already a separate vector entry, and the first one, the
				// status line, is shown bold.
				Vector header = failedUrl.getHeader();
				if (header == null) {

					buffer.append("<tr>");
					buffer.append("<td class=\"blackBorder\" colspan=\"2\">[no data available]</td>");
					buffer.append("</tr>");
				}
				else {

					for (int j=0; j<header.size(); j++) {
						buffer.append("<tr>");
						buffer.append("<td class=\"blackBorder\" valign=\"top\" align=\"right\">"+(j+1)+"</td>");
						buffer.append("<td class=\"blackBorder\" valign=\"top\">");
						if (j==0) buffer.append("<b>");
						buffer.append(Lib.htmlToUnicode(Lib.toHtmlText(((String) header.elementAt(j)))));
						if (j==0) buffer.append("</b>");
						buffer.append("</td>");
						buffer.append("</tr>");
					}
				}

				buffer.append("</table>");
			}


			// HTTP Response Content
			if (failedUrl != null) {

				buffer.append("<table border=\"0\" cellpadding=\"1\" cellspacing=\"0\" style=\"border-collapse: collapse; margin-top: 20px;\" bgcolor=\"#EEEEEE\" class=\"standard_text_small\">");
				buffer.append("<tr>");
				buffer.append("<td class=\"blackBorder\" colspan=\"2\" bgcolor=\"#BBBBBB\"><b>HTTP Response Content</b>&#160;<img src=\"/syteto/webadmininterface/htdocs/arrowBlackLeft.gif\" width=\"11\" height=\"10\" alt=\"\" />&#160;("+failedUrl.getResponseContentSize()+" bytes)</td>");
				buffer.append("</tr>");

				// This flag keeps the binary/protobuf/image branch below from running when there
				// is no content.
				boolean no_content_data_available = false;

				if (failedUrl.hasContent() == false) {

					buffer.append("<tr>");
					buffer.append("<td class=\"blackBorder\" colspan=\"2\">[no data available]</td>");
					buffer.append("</tr>");

					no_content_data_available = true;
				}
				else if (failedUrl.isAsciiContent()) {

					Vector contentStringVector = failedUrl.getContentStringVector();
					for (int j=0; j<contentStringVector.size(); j++) {

						// The limit is checked before a row is written, so at most maxContentLines
						// rows appear, followed by one truncation notice.
						if (j>=maxContentLines) {

							buffer.append("<tr>");
							buffer.append("<td class=\"blackBorder\" colspan=\"2\"><span class=\"red_text\">[output truncated in PDF Report to "+maxContentLines+" lines]</span></td>");
							buffer.append("</tr>");
							break; // stop printing
						}

						buffer.append("<tr>");
						buffer.append("<td class=\"blackBorder\" align=\"right\" valign=\"top\">"+(j+1)+"</td>");
						String nextToken = (String) contentStringVector.elementAt(j);

						// Each line is split by Lib.splitString with 144 and the pieces are joined
						// with line breaks.
						String token[] = Lib.splitString(nextToken, 144);
						buffer.append("<td class=\"blackBorder\" valign=\"top\">");

						for (int k=0; k<token.length; k++) {

							if (k>0) buffer.append("<br />");

							// max. number of lines to print in PDF reports
							int maxPrintedLinesPDF = 35;
							// Once k passes 35, a red note replaces the remaining pieces. It
							// reports 35*144 = 5040 chars and the full line length.
							if (k>maxPrintedLinesPDF) {

								int maxCharCount = maxPrintedLinesPDF*144;
								buffer.append("<span class=\"monospace_text_small_red\">[line "+(j+1)+" truncated to "+maxCharCount+" chars in PDF Report. Total chars in line "+(j+1)+" = "+((String) contentStringVector.elementAt(j)).length()+"]</span>");
								break;
							}

							StringBuffer printableCharsText = new StringBuffer();
							for (int l=0; l<token[k].length(); l++) {

								char character = token[k].charAt(l);
								// Characters below 32 are replaced by "?", so a tab shows as "?".
								if (character >= 32) { // printable character?

									printableCharsText.append(character);
								}
								else {

									printableCharsText.append("?");
								}
							}

							buffer.append(Lib.htmlToUnicode(Lib.toHtmlText(printableCharsText.toString())));
						}
						buffer.append("</td>");
						buffer.append("</tr>");
					}
				}

				// Non-ASCII responses are either embedded as an image, when the content type
				// starts with the uppercase IMAGE, or tried as protobuf; if neither works, the
				// binary placeholder is shown.
				if (no_content_data_available == false && failedUrl.isAsciiContent() == false) {

					boolean responseIsImageCgi = false;
					String responseContentType = failedUrl.getContentType();
					if (responseContentType != null && responseContentType.startsWith("IMAGE")) responseIsImageCgi = true;

					if (responseIsImageCgi == false) {

						boolean protobufOK = false;

						if (failedUrl.getResponseProtobufDesciptionFile().length() > 0 && failedUrl.getResponseProtobufMessageTypeName().length() > 0) {

							try {

								DescriptorProtos.FileDescriptorSet fileDescriptorSet = ProtobufLib.protobufGetFileDescriptorSet(this.getPerformanceData().getProtobufDescriptionFileData(failedUrl.getResponseProtobufDesciptionFile()));

								if (failedUrl.getResponseProtobufContainsDelimitedMessages()) {

									// Response protobuf is decoded from the decompressed content.
									// Here the "[n]" header row is written before readBytes, so a
									// read failure leaves that row behind.
									CodedInputStream inputStream = CodedInputStream.newInstance(failedUrl.getDecompressedContent());
									byte currentMessageContent[];
									int messageCount = 0;
									int lineNr = 0;

									while (inputStream.isAtEnd() == false) {

										lineNr++;
										buffer.append("<tr>");
										buffer.append("<td class=\"blackBorder\" valign=\"top\" align=\"right\">"+lineNr+"</td>");
										buffer.append("<td class=\"blackBorder\" valign=\"top\">"+"["+messageCount+"]"+"</td>");
										buffer.append("</tr>");

										ByteString currentMessageByteString = inputStream.readBytes();
										currentMessageContent = currentMessageByteString.toByteArray();

										String messageText = ProtobufLib.getMessage(fileDescriptorSet, failedUrl.getResponseProtobufMessageTypeName(), currentMessageContent).toString();
										StringTokenizer st = new StringTokenizer(messageText, "\r\n");

										while (st.hasMoreTokens()) {

											lineNr++;
											String nextToken = st.nextToken();
											buffer.append("<tr>");
											buffer.append("<td class=\"blackBorder\" valign=\"top\" align=\"right\">"+lineNr+"</td>");
											buffer.append("<td class=\"blackBorder\" valign=\"top\">"+Lib.htmlToUnicode(SssiGetDataRecordDetails.htmlToHtml(nextToken, false))+"</td>");
											buffer.append("</tr>");
										} // while

										messageCount++;

									} // while
								} // if
								else {

									// When the response is not delimited, the whole decompressed
									// content is decoded as a single message.
									String messageText = ProtobufLib.getMessage(fileDescriptorSet, failedUrl.getResponseProtobufMessageTypeName(), failedUrl.getDecompressedContent()).toString();
									StringTokenizer st = new StringTokenizer(messageText, "\r\n");
									for (int lineNr=0; st.hasMoreTokens();) {

										lineNr++;
										String nextToken = st.nextToken();
										buffer.append("<tr>");
										buffer.append("<td class=\"blackBorder\" valign=\"top\" align=\"right\">"+lineNr+"</td>");
										buffer.append("<td class=\"blackBorder\" valign=\"top\">"+Lib.htmlToUnicode(SssiGetDataRecordDetails.htmlToHtml(nextToken, false))+"</td>");
										buffer.append("</tr>");
									}
								}

								protobufOK = true;
							}
							catch (Exception cause) {

								// no valid protobuf data
							}

						} // if Protobuf

						if (protobufOK == false) {

							buffer.append("<tr>");
							buffer.append("<td class=\"blackBorder\" colspan=\"2\">[binary content data]</td>");
							buffer.append("</tr>");
						}
					}
					else {

						// Image
						String imageUrl = "/syteto/webadmininterface/AnalyseLoadtestDownloadContentWeblet?"+"key="+this.getKey()+"&#38;dataRecordIndex="+dataRecordIndex+"&#38;failureInfoIndex="+failureInfoIndex+"&#38;direct=1";
						buffer.append("<tr>");
						buffer.append("<td class=\"blackBorder\" colspan=\"2\"><img src=\""+imageUrl+"\" alt=\"\" /></td>");
						buffer.append("</tr>");
					}
				}

				buffer.append("</table>");
			}


			// Error Log
			if (failureInfo != null) {

				// The error log is printed only when the failure has a log vector with at least
				// one entry.
				LogVector logVector = failureInfo.getLogVector();
				if (logVector != null) {

					Vector log = logVector.getLog();

					// print error log
					if (log.size() > 0) {

						buffer.append("&#160;<br />"); // empty line
						buffer.append("<b class=\"standard_text_small\">Error Log:</b><br />");
						buffer.append("<div class=\"monospace_text_small\">");
						for (int j=0; j<log.size(); j++) {

							if (j==0) buffer.append("&#160;<br />"); // empty line

							buffer.append(Lib.htmlToUnicode(Lib.toHtmlText(((String) log.elementAt(j))))+"<br />");

							if (j>=maxLogLines) { // max. number of error log lines exceeded?

								buffer.append("<span class=\"monospace_text_small_red\">[max. error log truncated in PDF Report to "+maxLogLines+" + "+nrLogLinesTail+" lines]</span><br />");

								// display latest entries in error log
								for (int k=(log.size()-(nrLogLinesTail+1)); k<log.size(); k++) {

									buffer.append("<span class=\"monospace_text_small_red\">line "+(k+1)+":&#160;</span>");
									buffer.append(Lib.htmlToUnicode(Lib.toHtmlText(((String) log.elementAt(k))))+"<br />");
								}

								break;
							}

						} // for
						buffer.append("</div>");

					} // if

				} // if

			} // if

		} // for

		// The result holds the HTML for all rendered snapshots, ready to be inserted where the SSI
		// tag stands.
		return buffer.toString();
	}
}
