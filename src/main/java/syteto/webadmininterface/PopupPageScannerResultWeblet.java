/*
 * Renders the popup page that shows the result of a finished page scan, taken from the shared
 * static WebAdmin.pageScannerThread. execute reads the request parameters and writes the page
 * header through htmlHeader. It then stops early with a message when no scan is loaded or a scan
 * is still running. Otherwise it may load a saved scan file into the shared thread and may remove
 * entries from the processed map by MIME type and HTTP status. Last it writes the summary, action
 * navigator, search form, remove form and an iframe that shows the chosen view, and htmlFooter
 * closes the page on every path.
 */
package syteto.webadmininterface;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.pagescanner.HtmlPageScannerProcessedMap;
import syteto.pagescanner.HtmlPageScannerProcessor;
import syteto.pagescanner.PageScannerThread;
import syteto.utils.Base64Decoder;
import syteto.utils.HttpTestURL;
import syteto.utils.Lib;
import syteto.utils.ZoneTime;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.Vector;

/**
 * Holds no fields, so each request rebuilds the whole page from its parameters and from the scan
 * thread stored in WebAdmin; the page state lives in the shared static, not in this object.
 */
public class PopupPageScannerResultWeblet implements HttpdWebletInterface {
	/*--- Servlet ---------------------------------------------------------------------------*/
	public void execute(HttpRequest httpReq, HttpResponse httpRsp, HttpdProperties props) throws Exception {
		String  requestUrl;
		String  action;
		String  anchor;
		String  anchorParam;
		String  removeAction;
		String  removeMimeTypeValue;
		// Selects the MIME filter of the remove form: 1 uses removeMimeTypeValue, 2 passes
		// "[any]", 3 passes "[none]", and any other value removes nothing.
		int     removeMimeTypeKind;
		int     removeHttpStatus;
		Vector  actionNames;
		Vector  actionLabels;
		Vector  actionEnabled;
		int     index;
		boolean iframeBorders;
		String  scrolling;
		String  actionUrl;
		boolean selected;
		String  bgColor;
		String  statusText;
		String  statusLabel;
		int     statusCode;
		int     rowOpen;
		PageScannerThread pageScannerThread;
		HtmlPageScannerProcessor htmlPageScannerProcessor;
		HtmlPageScannerProcessedMap htmlPageScannerProcessedMap;
		String  comment;
		
		action = httpReq.getParameterString("action");
		// An absent or empty action falls back to the per-page detail view; the action value also
		// decides which navigator cell is highlighted and which view the iframe loads.
		if (action.length() == 0) action = "showScanDetails";
		
		removeAction        = httpReq.getParameterString("removeAction");
		removeMimeTypeKind  = httpReq.getParameterAsInt("removeMimeTypeKind");
		// A value of -1 is taken as "not given", so on a first visit the first radio button, the
		// explicit MIME type, is preselected.
		if (removeMimeTypeKind == -1) removeMimeTypeKind = 1;
		removeMimeTypeValue = "application/pdf";
		// Presence is tested with getParameter rather than the length of the string, so a
		// submitted empty field stays empty instead of falling back to the PDF default.
		if (httpReq.getParameter("removeMimeTypeValue") != null) {
			removeMimeTypeValue = httpReq.getParameterString("removeMimeTypeValue");
		}
		removeHttpStatus = httpReq.getParameterAsInt("removeHttpStatus");
		// -1 is replaced by 200 here, so -1 can never be the selected status; the option loop
		// below skips -1 for the same reason.
		if (removeHttpStatus == -1) removeHttpStatus = 200;

		// The header is written before the checks so that the early error messages still appear
		// inside a complete page with its toolbar.
		htmlHeader(httpReq, httpRsp);
		// With no scan loaded, only loadScanFile may go on, because that branch creates the scan
		// thread itself.
		if ((WebAdmin.pageScannerThread == null) && !action.equalsIgnoreCase("loadScanFile")) {	
			httpRsp.println("<B><FONT COLOR=\"RED\">[no scan result data]</FONT></B>");
			htmlFooter(httpRsp);
			return;
		}
		// This check runs before the loadScanFile branch, so a result file cannot replace a scan
		// that is still running; the user must wait or abort first.
		if ((WebAdmin.pageScannerThread != null) && (WebAdmin.pageScannerThread.getHtmlPageScannerProcessor().scanTerminated() == false)) {	
			httpRsp.println("<B><FONT COLOR=\"RED\">[page scan still running]</FONT></B>");
			httpRsp.println("<BR>&nbsp;<BR>");
			httpRsp.println("<B>Please wait until end of scan - or abort scan manually.</B>");
			htmlFooter(httpRsp);
			return;
		}

		// load scan result file ?
		if (action.equalsIgnoreCase("loadScanFile")) {
			Base64Decoder.decodeForCGI(httpReq.getParameterString("selectDir"));
			String filePath  = Base64Decoder.decodeForCGI(httpReq.getParameterString("filePath"));

			// load scan result file
			WebAdmin.pageScannerThread = new PageScannerThread(filePath);
			action = "showScanDetails";
		}
		// From here on the thread is never null: it either existed already or was just created
		// from the file.
		pageScannerThread            = WebAdmin.pageScannerThread;
		pageScannerThread.getHtmlPageScannerResources();
		htmlPageScannerProcessor     = pageScannerThread.getHtmlPageScannerProcessor();
		htmlPageScannerProcessedMap  = htmlPageScannerProcessor.getHtmlPageScannerProcessedMap();
		
		// Runs only when the hidden removeAction field of the remove form was posted, and before
		// any result HTML is written. Example: kind 2 with status 404 calls
		// removeMimeTypeWithStatusCode("[any]", 404); kind 1 with the default values calls it with
		// "application/pdf" and 200.
		if (removeAction.equalsIgnoreCase("removeMimeStatus")) {
			switch(removeMimeTypeKind) {
				case 1 : htmlPageScannerProcessedMap.removeMimeTypeWithStatusCode(removeMimeTypeValue, removeHttpStatus);    break;
				case 2 : htmlPageScannerProcessedMap.removeMimeTypeWithStatusCode("[any]", removeHttpStatus);               break;
				case 3 : htmlPageScannerProcessedMap.removeMimeTypeWithStatusCode("[none]", removeHttpStatus);              break;
				default: break;
			}
		}
		// The outer table has two rows: the first holds the summary, navigator and both forms, and
		// the second, opened further below, holds the iframe at full height.
		httpRsp.println("<TABLE CELLSPACING=0 CELLPADDING=0 BORDER=0 WIDTH=\"99%\" HEIGHT=\"88%\">");
		httpRsp.println("<TR><TD>");
		
		// scan result summary, convert/save button 
		httpRsp.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=0 WIDTH=100% style=\"border-width:1px; border-color:#666666; border-style:solid;\">");
		httpRsp.println("<TR BGCOLOR=\"#FDD963\" style=\"background-image:url(/syteto/webadmininterface/htdocs/resultBackground.gif)\"><TD NOWRAP>");
		httpRsp.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=0 WIDTH=100%>");
		httpRsp.println("<TR>");
		httpRsp.println("<TD NOWRAP>&nbsp;<B>Starting Web Page:</B>&nbsp;</TD>");
		// The starting page is cut to 80 characters with ".." and then HTML-escaped, so long URLs
		// keep the summary row from stretching.
		httpRsp.println("<TD NOWRAP COLSPAN=4><B>" + Lib.toHtmlText(Lib.truncateString(pageScannerThread.getStartingWebPage(), 80, "..")) + "</B>&nbsp;</TD>");
		httpRsp.println("<TD NOWRAP COLSPAN=2 ALIGN=RIGHT><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
		httpRsp.println("<TD><A HREF=\"javascript:PopupWindowConvertPageScannerResult()\" TITLE=\"Convert Scan Result to Web Surfing Session\"><IMG SRC=\"/syteto/webadmininterface/htdocs/RBconverttosession.gif\" WIDTH=122 HEIGHT=17 BORDER=0></A></TD>");
		httpRsp.println("<TD NOWRAP>&nbsp;&nbsp;&nbsp;</TD>");
		httpRsp.println("<TD><A HREF=\"javascript:PopupWindowSavePageScannerResult()\" TITLE=\"Save Scan Result\"><IMG SRC=\"/syteto/webadmininterface/htdocs/RBsave.gif\" WIDTH=46 HEIGHT=17 BORDER=0></A></TD>");
		httpRsp.println("<TD NOWRAP>&nbsp;&nbsp;</TD>");
		httpRsp.println("</TR></TABLE></TD>");
		httpRsp.println("</TR>");
		httpRsp.println("<TR>");
		httpRsp.println("<TD NOWRAP COLSPAN=7><IMG SRC=\"/syteto/webadmininterface/htdocs/8C7837.gif\" WIDTH=100% HEIGHT=1></TD>");
		httpRsp.println("</TR>");

		comment = pageScannerThread.getComment();
		// A blank or whitespace-only annotation is shown as "---" so the cell never looks empty.
		if (comment.trim().length() == 0) comment = "---";
		
		httpRsp.println("<TR>");
		httpRsp.println("<TD NOWRAP>&nbsp;<B>Scan Started at:</B>&nbsp;</TD>");
		// The start time is passed to new Date(long), so it is read as milliseconds since the
		// epoch.
		httpRsp.println("<TD NOWRAP>" + ZoneTime.dateToShortString(new Date(htmlPageScannerProcessor.getScanStartTime()), false) + "&nbsp;</TD>");
		httpRsp.println("<TD NOWRAP>&nbsp;&nbsp;&nbsp;&nbsp;<B>Scan Duration:</B>&nbsp;" + Lib.formatElapsedSeconds(htmlPageScannerProcessor.getElapsedScanTime()) + "&nbsp;</TD>");
		// This spacer cell spans both summary rows, which is why the second row has one cell
		// fewer.
		httpRsp.println("<TD NOWRAP ROWSPAN=2 WIDTH=\"10%\">&nbsp;</TD>");
		httpRsp.println("<TD NOWRAP COLSPAN=3>&nbsp;<B>Annotation:</B>&nbsp;" + Lib.toHtmlText(comment) + "&nbsp;</TD>");
		httpRsp.println("</TR>");
		httpRsp.println("<TR>");
		httpRsp.println("<TD NOWRAP>&nbsp;<B>Scan Status:</B>&nbsp;</TD>");
		httpRsp.println("<TD NOWRAP COLSPAN=2>" + Lib.toHtmlText(HtmlPageScannerProcessor.processorStatusToString(pageScannerThread.getStatus())) + "&nbsp;</TD>");
		httpRsp.println("<TD NOWRAP>&nbsp;<B>Scanned Web Pages:</B>&nbsp;" + Lib.formatInt(htmlPageScannerProcessor.getScannedWebPagesCounter()) + "&nbsp;</TD>");
		httpRsp.println("<TD NOWRAP>&nbsp;&nbsp;&nbsp;&nbsp;<B>Processed URL Calls:</B>&nbsp;" + Lib.formatInt(htmlPageScannerProcessor.getExecutedUrlCounter()) + "&nbsp;</TD>");
		httpRsp.println("<TD NOWRAP>&nbsp;&nbsp;&nbsp;&nbsp;<B>Received Bytes:</B>&nbsp;" + Lib.formatLong(htmlPageScannerProcessor.getTotalScannedBytes()) + "&nbsp;&nbsp;</TD>");
		httpRsp.println("</TR>");
		httpRsp.println("</TABLE>");
		httpRsp.println("</TD></TR>");
		httpRsp.println("</TABLE>");
		
		httpRsp.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=13><BR>");
		
		// Three parallel vectors indexed together: the action parameter value, its label, and an
		// enabled flag that is autoboxed to Boolean and cast back when the links are rendered.
		actionNames   = new java.util.Vector();
		actionLabels  = new java.util.Vector();
		actionEnabled = new java.util.Vector();

		// prepare action navigator 
		actionNames.addElement("showInputParameter");
		actionLabels.addElement("Scan Input Parameter");
		actionEnabled.addElement(true);
		
		actionNames.addElement("showScanStatistic");
		actionLabels.addElement("Scan Statistic");
		actionEnabled.addElement(true);

		actionNames.addElement("showNonProcessedServers");
		actionLabels.addElement("Non-Processed Web Servers");
		actionEnabled.addElement(true);

		actionNames.addElement("showScanDetails");
		actionLabels.addElement("Scan Result per Web Page");
		actionEnabled.addElement(true);
		
		actionNames.addElement("showBrokenLinks");
		actionLabels.addElement("Broken Links");
		actionEnabled.addElement(true);
		
		actionNames.addElement("showDuplicatedContent");
		actionLabels.addElement("Duplicated Content");
		actionEnabled.addElement(true);
		
		actionNames.addElement("showLargeWebPages");
		actionLabels.addElement("Largest Web Pages");
		actionEnabled.addElement(true);
		
		actionNames.addElement("showSlowWebPages");
		actionLabels.addElement("Slowest Web Pages");
		actionEnabled.addElement(true);

		// Tracks whether a table row is open, so the first cell does not emit a closing tag before
		// any row exists.
		rowOpen = 0;
		// action navigator
		httpRsp.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR><TD NOWRAP>");
		httpRsp.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=0 style=\"border-width:1px; border-color:#666666; border-style:solid;\"><TR><TD>");
		httpRsp.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=2 BGCOLOR=\"#FFFFFF\">");
		requestUrl    = httpReq.getRequest();
		// Each action becomes a link to the same request with ?action=name; the entry matching the
		// current action, compared case-insensitively, gets the blue background and the others
		// grey.
		for (index=0; index<actionNames.size(); index++) {
			actionUrl = requestUrl + "?action=" + (String)actionNames.elementAt(index);
			selected  = action.equalsIgnoreCase((String)actionNames.elementAt(index));
			bgColor   = " BGCOLOR=\"#D0D0D0\"";
			if (selected) bgColor = " BGCOLOR=\"#78B2E8\"";
			
			// A new row starts at every fourth entry; with the eight actions rows open at index 0
			// and 4, giving two rows of four, and the tag after the loop closes the last one.
			if ((index % 4) == 0) {
				if (rowOpen != 0) httpRsp.println("</TR>");
				httpRsp.println("<TR>");
				rowOpen = 1;
			}
			httpRsp.println("<TD NOWRAP" + bgColor + "><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
			// Disabled entries render a grey label and icon without links; all eight entries are
			// currently added as enabled.
			if (((Boolean)(actionEnabled.elementAt(index))).booleanValue()) {
				httpRsp.println("<TD>&nbsp;</TD>");
				httpRsp.println("<TD><A HREF=\"" + actionUrl + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/smallSelectModern.gif\" BORDER=0 WIDTH=11 HEIGHT=15 TITLE=\"Select\"></A></TD>");
				httpRsp.println("<TD NOWRAP>&nbsp;<A HREF=\"" + actionUrl + "\" TITLE=\"Select\" style=\"text-decoration: none; color: #000000\">" + (String)actionLabels.elementAt(index) + "</A>&nbsp;&nbsp;</TD>");
			} else {
				httpRsp.println("<TD>&nbsp;</TD>");
				httpRsp.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/smallSelectModernDisabled.gif\" BORDER=0 WIDTH=11 HEIGHT=15 TITLE=\"Select\"></TD>");
				httpRsp.println("<TD NOWRAP>&nbsp;<FONT COLOR=\"#808080\">" + (String)actionLabels.elementAt(index) + "</FONT>&nbsp;&nbsp;</TD>");
			}
			httpRsp.println("</TR></TABLE></TD>");
		}
		httpRsp.println("</TR>");
		httpRsp.println("</TABLE>");
		httpRsp.println("</TD></TR></TABLE>");
		httpRsp.println("</TD>");
		
		// search text
		httpRsp.println("<TD NOWRAP WIDTH=100% ALIGN=RIGHT>");
		// The onsubmit handler opens the search popup with the typed text and returns false, so
		// the form's own GET is never sent.
		httpRsp.println("<FORM style=\"display: inline\" class=\"smallFormText\" NAME=\"SearchTextForm\" ACTION=\"\" METHOD=\"GET\" onsubmit=\"return PopupWindowSearchPageScannerResult();\">");
		httpRsp.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=0 style=\"border-width:1px; border-color:#666666; border-style:solid;\"><TR><TD NOWRAP class=\"smallFormText\">");
		httpRsp.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=0>");
		httpRsp.println("<TR class=\"smallFormText\">");
		httpRsp.println("<TD NOWRAP class=\"smallFormText\">&nbsp;</TD>");
		httpRsp.println("<TD NOWRAP COLSPAN=4 class=\"smallFormText\">Search ASCII Text:&nbsp;</TD>");
		httpRsp.println("</TR>");
		httpRsp.println("<TR class=\"smallFormText\">");
		httpRsp.println("<TD NOWRAP class=\"smallFormText\">&nbsp;</TD>");
		httpRsp.println("<TD NOWRAP class=\"smallFormText\"><INPUT TYPE=\"TEXT\" NAME=\"searchText\" VALUE=\"\" SIZE=20 MAXLENGTH=1024 class=\"smallFormText\"></TD>");
		httpRsp.println("<TD NOWRAP class=\"smallFormText\">&nbsp;&nbsp;</TD>");
		httpRsp.println("<TD NOWRAP class=\"smallFormText\"><INPUT TYPE=\"SUBMIT\" VALUE=\"Search\" class=\"smallFormText\"></TD>");
		httpRsp.println("<TD NOWRAP class=\"smallFormText\">&nbsp;</TD>");
		httpRsp.println("</TR>");
		httpRsp.println("</TABLE>");
		httpRsp.println("</TD></TR></TABLE>");
		httpRsp.println("</FORM>");		
		httpRsp.println("</TD></TR></TABLE>");
		
		httpRsp.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=12><BR>");

		// remove mime/status
		httpRsp.println("<FORM style=\"display: inline\" NAME=\"RemoveMimeForm\" ACTION=\"" + httpReq.getRequest() + "\" METHOD=\"POST\">");
		httpRsp.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
		httpRsp.println("<INPUT TYPE=\"HIDDEN\" NAME=\"removeAction\" VALUE=\"removeMimeStatus\">");
		// The hidden action field is written only when the current action is one of the navigator
		// names, so after the post the same view is shown again; otherwise the default detail view
		// is used.
		for (index=0; index<actionNames.size(); index++) {
			if (action.equalsIgnoreCase((String)actionNames.elementAt(index))) {
				httpRsp.println("<INPUT TYPE=\"HIDDEN\" NAME=\"action\" VALUE=\"" + action + "\">");
				break;
			}
		}
		httpRsp.println("<TR>");
		httpRsp.println("<TD NOWRAP class=\"smallFormText\">&nbsp;<B>Remove URLs:</B>&nbsp;&nbsp;with content MIME type&nbsp;</TD>");
		// Each radio button is checked from the current kind, so the form shows the previous
		// choice after a removal.
		httpRsp.println("<TD NOWRAP class=\"smallFormText\"><INPUT TYPE=\"RADIO\" NAME=\"removeMimeTypeKind\" VALUE=\"1\"" + checked(removeMimeTypeKind == 1) + "></TD>");
		httpRsp.println("<TD NOWRAP class=\"smallFormText\">&nbsp;</TD>");
		// The current MIME value is HTML-escaped into the text field so that quotes or angle
		// brackets in it do not break the markup.
		httpRsp.println("<TD NOWRAP class=\"smallFormText\"><INPUT TYPE=\"TEXT\" NAME=\"removeMimeTypeValue\" VALUE=\"" + Lib.toHtmlText(removeMimeTypeValue) + "\" SIZE=20 MAXLENGTH=1024 class=\"smallFormText\"></TD>");
		httpRsp.println("<TD NOWRAP class=\"smallFormText\">&nbsp;</TD>");
		httpRsp.println("<TD NOWRAP class=\"smallFormText\"><INPUT TYPE=\"RADIO\" NAME=\"removeMimeTypeKind\" VALUE=\"2\"" + checked(removeMimeTypeKind == 2) + "></TD>");
		httpRsp.println("<TD NOWRAP class=\"smallFormText\">&nbsp;any&nbsp;</TD>");
		httpRsp.println("<TD NOWRAP class=\"smallFormText\"><INPUT TYPE=\"RADIO\" NAME=\"removeMimeTypeKind\" VALUE=\"3\"" + checked(removeMimeTypeKind == 3) + "></TD>");
		httpRsp.println("<TD NOWRAP class=\"smallFormText\">&nbsp;none&nbsp;</TD>");
		httpRsp.println("<TD NOWRAP class=\"smallFormText\">&nbsp;&nbsp;&nbsp;<B>AND</B>&nbsp;&nbsp;&nbsp;HTTP status code&nbsp;&nbsp;</TD>");
		httpRsp.println("<TD NOWRAP class=\"smallFormText\"><SELECT NAME=\"removeHttpStatus\" class=\"smallFormText\">");
		// -9999 is the "[any]" status choice; it sits outside the range of the loop below, so it
		// cannot collide with a listed code.
		httpRsp.println("<OPTION VALUE=\"-9999\" class=\"smallFormText\"" + selected(removeHttpStatus == -9999) + ">[any]</OPTION>");
		// Lists codes from -100 to 599, leaving out -1, which is the "not given" marker, and any
		// code whose text starts with "***". Codes below 100 are labelled by their text alone,
		// others by number and text, e.g. "404 " followed by its lower-cased text.
		for (statusCode=-100; statusCode<600; statusCode++) {
			if (statusCode == -1) continue;
			statusText  = HttpTestURL.httpStatusToString(statusCode).toLowerCase();
			if (statusText.startsWith("***")) continue;
			if (statusCode < 100) {
				statusLabel = statusText;
			} else {
				statusLabel = "" + statusCode + " " + statusText;
			}
			httpRsp.println("<OPTION VALUE=\"" + statusCode + "\" class=\"smallFormText\"" + selected(statusCode == removeHttpStatus)+ ">" + Lib.toHtmlText(statusLabel) + "</OPTION>");
		}
		httpRsp.println("</SELECT></TD>");
		httpRsp.println("<TD NOWRAP class=\"smallFormText\">&nbsp;&nbsp;</TD>");
		httpRsp.println("<TD NOWRAP class=\"smallFormText\"><INPUT TYPE=\"SUBMIT\" VALUE=\"Remove\" class=\"smallFormText\"></TD>");
		httpRsp.println("</TR>");
		httpRsp.println("</TABLE>");
		httpRsp.println("</FORM>");		
		
		httpRsp.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=12><BR>");
		httpRsp.println("</TD></TR>");
		
		// show content
		httpRsp.println("<TR><TD HEIGHT=100%>");
		iframeBorders  = false;
		scrolling      = "no";
		// Only the four list views get a bordered frame with scrolling; the other views are shown
		// borderless with scrolling off.
		if (action.equalsIgnoreCase("showScanDetails"))         { iframeBorders = true; scrolling = "yes"; }
		if (action.equalsIgnoreCase("showNonProcessedServers")) { iframeBorders = true; scrolling = "yes"; }
		if (action.equalsIgnoreCase("showBrokenLinks"))         { iframeBorders = true; scrolling = "yes"; }
		if (action.equalsIgnoreCase("showDuplicatedContent"))   { iframeBorders = true; scrolling = "yes"; }
		if (iframeBorders) {
			httpRsp.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=0 style=\"border-width:1px; border-color:#666666; border-style:solid;\" HEIGHT=100% WIDTH=100%><TR><TD>");
			httpRsp.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=2 BGCOLOR=\"#FFFFFF\" HEIGHT=100% WIDTH=100%><TR><TD>");
		}
		
		anchorParam = "";
		// An anchor parameter is passed on URL-encoded, so the iframe view can be opened at a
		// given position.
		if (httpReq.getParameter("anchor") != null) {
			anchor = httpReq.getParameterString("anchor");
			anchorParam = "&anchor=" + URLEncoder.encode(anchor, "UTF-8");
		}
		
		// The action is URL-encoded into the iframe address, so the iframe weblet receives the
		// same view name that the navigator highlights.
		httpRsp.println("<IFRAME SRC=\"/syteto/webadmininterface/PopupPageScannerResultIframeWeblet?action=" + URLEncoder.encode(action, "UTF-8") + anchorParam + "\" WIDTH=\"100%\" HEIGHT=\"100%\" SCROLLING=\"" + scrolling + "\" marginheight=\"0\" marginwidth=\"0\" frameborder=\"0\" NAME=\"PageScannerResultIframe\">");
		if (iframeBorders) {
			httpRsp.println("</TD></TR></TABLE>");
			httpRsp.println("</TD></TR></TABLE>");
		}
		httpRsp.println("</TD></TR>");
		
		httpRsp.println("</TABLE>");
		
		htmlFooter(httpRsp);
	}

	/*--- Internal methods ------------------------------------------------------------------*/
	private void htmlHeader(HttpRequest httpReq, HttpResponse httpRsp) throws IOException  {
		// Writes the common page head, then the JavaScript popup functions that the links and
		// forms of this page call, then the toolbar with help, page scanner, navigator, refresh
		// and close.
		WebAdminLib.printWebletHtmlHeader(httpReq, httpRsp, "Page Scanner Result");
		
		httpRsp.println("<script type=\"text/javascript\">");
		httpRsp.println("<!--");
		// Brings the popup to the front each time the page loads, including after the remove form
		// posts back.
		httpRsp.println("window.focus();");
		httpRsp.println("function PopupWindowAboutProxySniffer() {");
		httpRsp.println("F = window.open(\"/syteto/webadmininterface/PopupAboutProxySniffer\", \"About\", \"width=620,height=680,resizable=yes,scrollbars=yes\");");
		httpRsp.println("}");
		httpRsp.println("function PopupHelp() {");
		httpRsp.println("F = window.open(\"/syteto/webadmininterface/htdocs/helpPageScannerResult.html\", \"Help\", \"width=590,height=590,resizable=yes,scrollbars=yes\");");
		httpRsp.println("}");
		httpRsp.println("function PopupNotImplemented() {");
		httpRsp.println("F = window.open(\"/syteto/webadmininterface/htdocs/PopupNotImplemented.html\", \"NotImplemented\", \"width=400,height=200,resizable=yes\");");
		httpRsp.println("}");
		httpRsp.println("function PopupWindowPersonalSettings() {");
		httpRsp.println("F = window.open(\"/syteto/webadmininterface/PopupPersonalSettingsWeblet\", \"Settings\", \"width=1170,height=760,resizable=yes,scrollbars=yes\");");
		httpRsp.println("}");
		httpRsp.println("function PopupWindowClose() {");
		// Returns focus to the opening window only when it still exists and is open, then closes
		// this popup.
		httpRsp.println("if (window.opener && !window.opener.closed) window.opener.focus();");
		httpRsp.println("window.close();");
		httpRsp.println("}");
		httpRsp.println("function PopupWindowPageScanner() {");
		httpRsp.println("F = window.open(\"/syteto/webadmininterface/PopupPageScannerWeblet\", \"PageScanner\", \"width=880,height=780,resizable=yes,scrollbars=yes\");");
		httpRsp.println("}");
		httpRsp.println("function PopupWindowDirectoryNavigator() {");
		httpRsp.println("F = window.open(\"/syteto/webadmininterface/PopupDirectoryNavigatorWeblet\", \"DirectoryNavigator\", \"width=1050,height=620,resizable=yes,scrollbars=yes\");");
		httpRsp.println("}");
		httpRsp.println("function PopupWindowConvertPageScannerResult() {");
		// The convert, save and directory navigator popups share the window name
		// "DirectoryNavigator", so window.open loads each into the same window if it is already
		// open.
		httpRsp.println("F = window.open(\"/syteto/webadmininterface/PopupPageScannerResultConvertSessionWeblet\", \"DirectoryNavigator\", \"width=1050,height=620,resizable=yes,scrollbars=yes\");");
		httpRsp.println("}");
		httpRsp.println("function PopupWindowSavePageScannerResult() {");
		httpRsp.println("F = window.open(\"/syteto/webadmininterface/PopupPageScannerSaveResultWeblet\", \"DirectoryNavigator\", \"width=1050,height=620,resizable=yes,scrollbars=yes\");");
		httpRsp.println("}");
		httpRsp.println("function PopupWindowSearchPageScannerResult() {");
		httpRsp.println("var searchText = document.SearchTextForm.searchText.value;");
		// The search text is passed through escape() before it is added to the URL, and the
		// function returns false so the caller's form submit is cancelled.
		httpRsp.println("F = window.open(\"/syteto/webadmininterface/PopupPageScannerResultSearchWeblet?execSearch=1&searchText=\" + escape(searchText), \"SearchPageScannerResult\", \"width=800,height=620,resizable=yes,scrollbars=yes\");");
		httpRsp.println("return false;");
		httpRsp.println("}");
		httpRsp.println("");
		httpRsp.println("// -->");
		httpRsp.println("</script>");
		
		httpRsp.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
		httpRsp.println("<TD NOWRAP>" + WebAdminLib.formatLogoAndTitle("Page Scanner Result") + "</TD>");
		httpRsp.println("<TD NOWRAP WIDTH=100% ALIGN=RIGHT>");
		httpRsp.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
		httpRsp.println("<TR>");
		httpRsp.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupHelp()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/help.gif\" WIDTH=31 HEIGHT=19 BORDER=0 TITLE=\"Help\"></A></TD>");
		httpRsp.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=24 HEIGHT=1></TD>");
		httpRsp.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupWindowPageScanner()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/pageScannerMainIcon.gif\" TITLE=\"Page Scanner\" WIDTH=20 HEIGHT=20 BORDER=0></A></TD>");
		httpRsp.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=10 HEIGHT=1></TD>");
		httpRsp.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupWindowDirectoryNavigator()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/Navigate.gif\" TITLE=\"Project Navigator\" WIDTH=20 HEIGHT=20 BORDER=0></A></TD>");
		httpRsp.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=6 HEIGHT=1></TD>");
		// The refresh link requests the current request URL again, which redraws the page from the
		// shared scan data.
		httpRsp.println("<TD ALIGN=CENTER><A HREF=\"" + httpReq.getRequest() + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/reload.gif\" TITLE=\"Refresh Display\" WIDTH=20 HEIGHT=15 BORDER=0></A></TD>");
		httpRsp.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
		httpRsp.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupWindowClose()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/close.gif\" TITLE=\"Close\" WIDTH=18 HEIGHT=18 BORDER=0></A></TD>");
		httpRsp.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
		httpRsp.println("</TR>");
		// A thin spacer row between the icons and their captions; COLSPAN=10 covers the ten cells
		// of each toolbar row.
		httpRsp.println("<TR><TD COLSPAN=10><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=2></TD></TR>");
		httpRsp.println("<TR>");
		httpRsp.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Help</SPAN></TD>");
		httpRsp.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=24 HEIGHT=1></TD>");
		httpRsp.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Page<BR>Scanner</SPAN><BR><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=1></TD>");
		httpRsp.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=10 HEIGHT=1></TD>");
		httpRsp.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Project<BR>Navigator</SPAN><BR><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=1></TD>");
		httpRsp.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=6 HEIGHT=1></TD>");
		httpRsp.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Refresh</SPAN></TD>");
		httpRsp.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
		httpRsp.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Close</SPAN></TD>");
		httpRsp.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
		httpRsp.println("</TR>");
		
		httpRsp.println("</TABLE>");
		httpRsp.println("</TD>");
		httpRsp.println("</TR></TABLE>");
		httpRsp.println("<HR class=\"almostBlackHR\">");
	}
	private void htmlFooter(HttpResponse httpRsp) {
		// Delegates to the shared footer so every exit path of execute, including the early
		// returns, closes the page in the same way.
		WebAdminLib.printHtmlFooter(httpRsp);
	}

	/**
	 * Returns the HTML attribute with a leading space, or an empty string, so the result can be
	 * appended directly inside an INPUT tag.
	 */
	public static String checked(boolean opt) {
		if (opt == false) return "";
		return " CHECKED";
	}
	/**
	 * Same as checked but for OPTION tags; both are public static so other code can use them
	 * without an instance.
	 */
	public static String selected(boolean opt) {
		if (opt == false) return "";
		return " SELECTED";
	}
}
