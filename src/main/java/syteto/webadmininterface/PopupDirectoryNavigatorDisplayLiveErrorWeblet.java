/*
 * Renders the live error-snapshot popup for a running load-test job. execute decodes the Base64
 * file path and reads the job, agent and record-index parameters. It writes the HTML header with
 * its popup scripts, then asks the exec agent for the job's performance data records. With no
 * records it prints a notice and ends the page; otherwise it prints the nearest page-break title
 * and a note, then two IFRAMEs whose URLs carry the request parameters on to the summary and
 * detail weblets, with the same selected record and failure indexes. htmlHeader runs before any
 * body output, and htmlFooter ends both exit paths.
 */
package syteto.webadmininterface;

import syteto.execagent.ExecAgentConnectDataItem;
import syteto.execagent.ExecAgentNetCmd;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.utils.Base64Decoder;
import syteto.utils.Lib;
import syteto.utils.PerformanceDataRecord;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class PopupDirectoryNavigatorDisplayLiveErrorWeblet implements HttpdWebletInterface {

	@Override
	public void execute(HttpRequest Req, HttpResponse Resp, HttpdProperties Hp) throws Exception {

		// Only the decoded path is used to build the File object below; the still-encoded
		// filePathB64 is what gets forwarded in both IFRAME URLs.
		String filePathB64=Req.getParameter("filePathB64");
		String filePath=new Base64Decoder(filePathB64,true).processString();
		String action=Req.getParameterString("action");
		long execAgentId=-1;
		String execAgentIdStr=Req.getParameter("execAgentId");
		// Without an execAgentId parameter the id stays -1, and that value is still used for the
		// connect-data lookup and in the IFRAME URLs.
		if (execAgentIdStr!=null) execAgentId=Long.valueOf(execAgentIdStr);
		int jobId=Req.getParameterAsInt("jobId");
		String programParamsB64=Req.getParameterString("programParamsB64");
		new Base64Decoder(programParamsB64,true).processString();

		File fileObj=new File(filePath);
		String programFileName=fileObj.getName();
		// For a zip archive the bare file name is replaced by the class name that
		// PopupDirectoryNavigatorMimeZippedLoadTestProgram reports for it.
		if (PopupDirectoryNavigatorMime.isZipFile(programFileName)) {
			PopupDirectoryNavigatorMimeZippedLoadTestProgram obj=new PopupDirectoryNavigatorMimeZippedLoadTestProgram(fileObj);
			programFileName=obj.getClassName();
		}
		programFileName.substring(0,programFileName.length()-".class".length());

		int dataRecordIndexStart=Req.getParameterAsInt("dataRecordIndexStart");
		int dataRecordIndexEnd=Req.getParameterAsInt("dataRecordIndexEnd");
		// A selectedDataRecordIndex of -1 requests automatic selection of the first failing record
		// further down.
		int selectedDataRecordIndex=Req.getParameterAsInt("selectedDataRecordIndex");
		int selectedFailureIndex=Req.getParameterAsInt("selectedFailureIndex");

		//
		// HEADER
		//
		htmlHeader(Req,Resp,jobId);

		// The connect data found for the agent id drives both the network command and the agent
		// description shown in the title.
		ExecAgentConnectDataItem execAgentConnectDataItem=WebAdmin.getExecAgentConnectDataList().getDataItem(execAgentId);
		ExecAgentNetCmd execAgentNetCmdObj=new ExecAgentNetCmd(execAgentConnectDataItem,WebAdmin.outboundIpHostFile);
		PerformanceDataRecord[] performanceDataRecord=execAgentNetCmdObj.getJobPerformanceDataRecords(jobId,false,false,false,false);

		// CHECK IF DATA IS AVAILABLE

		if (performanceDataRecord==null) {
			// The footer is still written before returning, so the page ends the same way as on
			// the normal path.
			Resp.println("<B>[No Real-Time Data]</B>");
			htmlFooter(Resp);
			return;
		}

		//
		// SHOW TITLE AND TEST DESCRIPTION
		//

		for (int i=dataRecordIndexStart;i>=0;i--) {
			// Walks backward from dataRecordIndexStart and stops at the first page-break record,
			// so only the closest preceding title is shown; e.g. with start 5 and page breaks at 3
			// and 1, record 3's info text is printed, HTML-escaped together with the agent
			// description.
			if (performanceDataRecord[i].getDataType()==PerformanceDataRecord.TYPE_PAGE_BREAK) {
				Resp.println("&nbsp;<B>"+Lib.toHtmlText(performanceDataRecord[i].getInfoText())+"&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;("+Lib.toHtmlText(execAgentConnectDataItem.getDescription())+")</B><BR>");
				Resp.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=4><BR>");
				break;
			}
		}

		Resp.println("<TABLE BORDER=0 CELLPADDING=2 CELLSPACING=0>");
		Resp.println("<TR>");
		Resp.println("<TD NOWRAP WIDTH=795 CLASS=\"smallFormText\" style=\"border-width: 1px; border-color:#999999; border-style: solid; padding-left: 4px; padding-right: 4px;\" >Note: the error snapshots are directly extracted at real time from the running load test job and no longer available in this window when the job has been completed.");
		Resp.println("The collected job statistics and the (same) error snapshots can be displayed in the <A CLASS=\"smallFormText\" HREF=\"javascript:PopupHelpAnalyse()\">Analyse Load Test</A> menu after the load test result data have been <A CLASS=\"smallFormText\" HREF=\"javascript:PopupHelpAcquire()\">acquired</A>.</TD>");
		Resp.println("</TR>");
		Resp.println("</TABLE>");

		Resp.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=8><BR>");

		// SELECT FIRST ERROR IF REQUESTED

		if (selectedDataRecordIndex==-1) {
			// The range is inclusive at both ends; the first performance-data record with at least
			// one failure wins and its first failure is chosen, e.g. range 10..20 with failures
			// first at 14 gives record 14, failure 0. If none qualifies the index stays -1 and is
			// passed on as is.
			for (int i=dataRecordIndexStart;i<=dataRecordIndexEnd;i++) {
				if (performanceDataRecord[i].getDataType()==PerformanceDataRecord.TYPE_PERFORMANCE_DATA && performanceDataRecord[i].getFailedCount()>0) {
					selectedDataRecordIndex=i;
					selectedFailureIndex=0;
					break;
				}
			}
		}

		//
		// LOAD SUMMARY WINDOW AS IFRAME
		//

		String url="/syteto/webadmininterface/PopupDirectoryNavigatorDisplayLiveErrorSumIframeWeblet";
		// Free-text values go through encodeParam, while numeric ones are appended directly
		// because their decimal text needs no escaping; the summary frame receives the whole index
		// range plus the current selection.
		url+="?filePathB64="+encodeParam(filePathB64);
		url+="&action="+encodeParam(action);
		url+="&execAgentId="+execAgentId;
		url+="&jobId="+jobId;
		url+="&programParamsB64="+encodeParam(programParamsB64);
		url+="&dataRecordIndexStart="+dataRecordIndexStart;
		url+="&dataRecordIndexEnd="+dataRecordIndexEnd;
		url+="&selectedDataRecordIndex="+selectedDataRecordIndex;
		url+="&selectedFailureIndex="+selectedFailureIndex;

		// The summary frame has a fixed 160-pixel height, while the detail frame below takes a
		// percentage height.
		Resp.println("<IFRAME SRC=\""+url+"\" WIDTH=\"98%\" HEIGHT=\"160\" SCROLLING=\"yes\" marginheight=\"0\" marginwidth=\"0\" frameborder=\"0\" NAME=\"OverviewLiveErrorIframeWeblet\" style=\"border-width:1px; border-color:#000000; border-style:solid\"></IFRAME><BR>");

		Resp.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=10><BR>");

		//
		// LOAD DETAIL WINDOW AS IFRAME
		//

		url="/syteto/webadmininterface/PopupDirectoryNavigatorDisplayLiveErrorDetIframeWeblet";
		url+="?filePathB64="+encodeParam(filePathB64);
		url+="&action="+encodeParam(action);
		url+="&execAgentId="+execAgentId;
		url+="&jobId="+jobId;
		url+="&programParamsB64="+encodeParam(programParamsB64);
		// The detail frame gets only the chosen record and failure, under the names
		// dataRecordIndex and failureInfoIndex instead of the selected* names used above.
		url+="&dataRecordIndex="+selectedDataRecordIndex;
		url+="&failureInfoIndex="+selectedFailureIndex;

		Resp.println("<IFRAME SRC=\""+url+"\" WIDTH=\"98%\" HEIGHT=\"59%\" SCROLLING=\"yes\" marginheight=\"0\" marginwidth=\"0\" frameborder=\"0\" NAME=\"SelectedLiveErrorIframeHref\" style=\"border-width:1px; border-color:#000000; border-style:solid\"></IFRAME><BR>");

		//
		// FOOTER
		//
		htmlFooter(Resp);
	}

	private void htmlHeader(HttpRequest Req,HttpResponse Resp,int jobId) throws IOException {
		// Prints the shared page header, then inline script defining the popup functions that the
		// Help and Close icons and the note's links call; window.focus brings the popup to the
		// front when it is reloaded or reused.
		WebAdminLib.printWebletHtmlHeader(Req,Resp,"Job "+jobId+" Error Snapshots");
		// INJECT SCRIPT
		Resp.println("<script type=\"text/javascript\">");
		Resp.println("<!--");
		Resp.println("window.focus();");
		Resp.println("");
		Resp.println("function PopupWindowAboutProxySniffer() {");
		Resp.println("F = window.open(\"/syteto/webadmininterface/PopupAboutProxySniffer\", \"About\", \"width=620,height=680,resizable=yes,scrollbars=yes\");");
		Resp.println("}");
		Resp.println("function PopupHelp() {");
		Resp.println("F = window.open(\"/syteto/webadmininterface/htdocs/helpRealTimeErrorSnapshot.html\", \"Help\", \"width=590,height=590,resizable=yes,scrollbars=yes\");");
		Resp.println("}");
		Resp.println("function PopupHelpAnalyse() {");
		Resp.println("F = window.open(\"/syteto/webadmininterface/htdocs/helpAnalyseLoadtest.html\", \"Help\", \"width=590,height=590,resizable=yes,scrollbars=yes\");");
		Resp.println("}");
		Resp.println("function PopupHelpAcquire() {");
		Resp.println("F = window.open(\"/syteto/webadmininterface/htdocs/helpAcquiringLoadtestResult.html\", \"Help\", \"width=590,height=590,resizable=yes,scrollbars=yes\");");
		Resp.println("}");
		Resp.println("function PopupNotImplemented() {");
		Resp.println("F = window.open(\"/syteto/webadmininterface/htdocs/PopupNotImplemented.html\", \"NotImplemented\", \"width=400,height=200,resizable=yes\");");
		Resp.println("}");
		Resp.println("");
		Resp.println("function PopupWindowClose() {");
		// The opener is refocused only if it still exists and is open, so closing works even when
		// the parent window is gone.
		Resp.println("if (window.opener && !window.opener.closed) window.opener.focus();");
		Resp.println("window.close();");
		Resp.println("}");
		Resp.println("// -->");
		Resp.println("</script>");

		Resp.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
		Resp.println("<TD NOWRAP>"+WebAdminLib.formatLogoAndTitle("Job "+jobId+" - Real-Time Error Snapshots - Sorted by Time")+"</TD>");
		Resp.println("<TD NOWRAP WIDTH=100% ALIGN=RIGHT>");

		// Icon row, spacer row and label row share four columns, so icons and their captions line
		// up; the spacer row spans all four.
		Resp.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
		Resp.println("<TR>");
		Resp.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupHelp()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/help.gif\" WIDTH=31 HEIGHT=19 BORDER=0 TITLE=\"Help\"></A></TD>");
		Resp.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=26 HEIGHT=1></TD>");
		Resp.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupWindowClose()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/close.gif\" TITLE=\"Close\" WIDTH=18 HEIGHT=18 BORDER=0></A></TD>");
		Resp.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
		Resp.println("</TR>");

		Resp.println("<TR><TD COLSPAN=4><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=2></TD></TR>");

		Resp.println("<TR>");
		Resp.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Help</SPAN></TD>");
		Resp.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=26 HEIGHT=1></TD>");
		Resp.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Close</SPAN></TD>");
		Resp.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
		Resp.println("</TR>");
		Resp.println("</TABLE>");

		Resp.println("</TD>");
		Resp.println("</TR></TABLE>");
		Resp.println("<HR class=\"almostBlackHR\">");
	}

	private void htmlFooter(HttpResponse Resp) {
		// Delegates to the common footer so every weblet closes its page the same way.
		WebAdminLib.printHtmlFooter(Resp);
	}

	private static String encodeParam(String value) throws UnsupportedEncodingException {
		// String.valueOf turns a null parameter into the text "null" instead of throwing;
		// URLEncoder applies form encoding in UTF-8, so spaces become + and '=' or '&' inside
		// values cannot break the query string.
		return URLEncoder.encode(String.valueOf(value),"UTF-8");
	}

}
