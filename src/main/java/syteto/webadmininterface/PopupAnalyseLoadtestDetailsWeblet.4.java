package syteto.webadmininterface;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdWebletInterface;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

// Popup weblet showing the detail of a load test result. The HTML header holds the client-side
// script functions that open the related popup windows, and the toolbar and caption markup at
// the top of the page.
public class PopupAnalyseLoadtestDetailsWeblet implements HttpdWebletInterface {

  /**
   * Encodes a value for a query string. A null value is encoded as the text "null", because of
   * String.valueOf.
   */
  private static String encodeQueryValue(String value) {
    try {
      return URLEncoder.encode(String.valueOf(value), "UTF-8");
    }
    catch (UnsupportedEncodingException e) {
      // This branch is never reached, because every Java platform is required to support UTF-8.
      return "";
    }
  }

  private static String escapeJavaScript(String value) {
    StringBuilder sb = new StringBuilder();
    for (char c : String.valueOf(value).toCharArray()) {
      if ((c < 128 && Character.isLetterOrDigit(c)) || c == '/' || c == '.' || c == '_' || c == '-')
        sb.append(c);
      else
        sb.append(String.format("\\u%04x", (int) c));
    }
    return sb.toString();
  }

  private void htmlHeader(HttpRequest request,HttpResponse response,String key) throws IOException {
    // Every later use of key in this method sees only the URL-encoded form. For example "a b&c"
    // becomes "a+b%26c". The result holds only letters, digits, '.', '-', '*', '_', '+' and '%',
    // so it cannot end the quoted strings it is pasted into below.
    key = encodeQueryValue(key);
    // The standard page header must be written before the script block and the toolbar.
    WebAdminLib.printWebletHtmlHeader(request,response,"Result Detail");
    response.println("<script type=\"text/javascript\">");
    response.println("<!--");
    // A popup reopened by window name keeps its place behind other windows, so it is brought to
    // the front.
    response.println("window.focus();");
    response.println("function PopupWindowAboutProxySniffer() {");
    response.println("F = window.open(\"/syteto/webadmininterface/PopupAboutProxySniffer\", \"About\", \"width=620,height=680,resizable=yes,scrollbars=yes\");");
    response.println("}");
    response.println("function PopupHelp() {");
    response.println("F = window.open(\"/syteto/webadmininterface/htdocs/helpAnalyseLoadtestDetails.html\", \"Help\", \"width=590,height=590,resizable=yes,scrollbars=yes\");");
    response.println("}");
    // This uses the same window name "Help" as PopupHelp. Opening it therefore loads the
    // URL-details anchor into an already open help window instead of opening a second one.
    response.println("function PopupHelpUrlDetails() {");
    response.println("F = window.open(\"/syteto/webadmininterface/htdocs/helpAnalyseLoadtestDetails.html#URLdetails\", \"Help\", \"width=590,height=590,resizable=yes,scrollbars=yes\");");
    response.println("}");
    response.println("function PopupNotImplemented() {");
    response.println("F = window.open(\"/syteto/webadmininterface/htdocs/PopupNotImplemented.html\", \"NotImplemented\", \"width=400,height=200,resizable=yes\");");
    response.println("}");
    response.println("function PopupWindowClose() {");
    // The opener may have been closed or may not exist. Check it before focusing it, so that the
    // window.close() below still runs.
    response.println("if (window.opener && !window.opener.closed) window.opener.focus();");
    response.println("window.close();");
    response.println("}");
    // The key parameter here hides the encoded Java key. The caller of this script function
    // supplies it, and it goes into the URL exactly as passed.
    response.println("function PopupWindowAnalyseLoadtestErrorWeblet(key, selectUrlIndex) {");
    response.println("F = window.open(\"/syteto/webadmininterface/PopupAnalyseLoadtestSelectErrorMainWeblet?key=\" + key + \"&selectUrlIndex=\" + selectUrlIndex, \"AnalyseLoadtestSelectErrorMain\", \"width=1160,height=560,resizable=yes\");");
    response.println("}");
    response.println("function PopupGenerateReportDetailResult() {");
    response.println("F = window.open(\"/syteto/webadmininterface/GenerateReportDetailResultWeblet?key_0=" + key + "\", \"GenerateReportDetailResult\", \"width=1100,height=700,resizable=yes,scrollbars=yes\");");
    response.println("}");
    response.println("function PopupExportDetailResult() {");
    response.println("F = window.open(\"/syteto/webadmininterface/ExportDetailResultWeblet?key=" + key + "\", \"ExportDetailResult\", \"width=1010,height=700,resizable=yes,scrollbars=yes\");");
    response.println("}");
    response.println("function PopupFullScreenshotImageWeblet(imageIndex,imageWidth,imageHeigt) {");
    response.println("F = window.open(\"/syteto/webadmininterface/WebAdminHashtableTempScreenshotImageWeblet?imageIndex=\" + imageIndex,imageIndex,\"width=\" + imageWidth + \" + 30,height=\" + imageHeigt + \" + 120,resizable=yes,scrollbars=yes\");");
    response.println("}");
    response.println("function PopupTempModifyRealTimeCommentsWeblet() {");
    response.println("F = window.open(\"/syteto/webadmininterface/PopupAnalyseLoadtestDetailsWebletRtComments?key=" + key +
                                        "\", \"TempModifyRealTimeComments\", \"width=950,height=360,resizable=yes,scrollbars=yes\");");
    response.println("}");
    // All four parameters are appended to the URL as the caller of this script function passes
    // them, with no encoding added here.
    response.println("function PopupTempModifyRealTimeCommentsWebletWithDefaults(" + 
                                        "key,elapsedTimeSecondsDefault,realTimeCommentDefault,reloadParentAfterAdd) {");
    response.println(               "F = window.open(\"/syteto/webadmininterface/PopupAnalyseLoadtestDetailsWebletRtComments?key=\"" +
                                                       " + key + \"&elapsedTimeSecondsDefault=\" + elapsedTimeSecondsDefault" +
                                                       " + \"&realTimeCommentDefault=\" + realTimeCommentDefault" +
                                                       " + \"&reloadParentAfterAdd=\" + reloadParentAfterAdd," +
                                        " \"TempModifyRealTimeComments\", \"width=950,height=360,resizable=yes,scrollbars=yes\");");
    response.println("}");
    response.println("function PopupSetMaxAcceptableResponseTimeWeblet(targetIndex) {");
    response.println("F = window.open(\"/syteto/webadmininterface/PopupAnalyseLoadtestDetailsSetMaxAcceptableResponseTimeWeblet?key=" + key +
                                        "&targetIndex=\" + targetIndex, \"AnalyseLoadTestSetMaxAcceptableResponseTime\", \"width=960,height=500,resizable=yes,scrollbars=yes\");");
    response.println("}");
    response.println("function PopupDisplayResponseThroughputGraphsWeblet(targetIndex, dataTickIndex) {");
    response.println("F = window.open(\"/syteto/webadmininterface/PopupAnalyseLoadtestDisplayResponseThroughputGraphsWeblet?key=" + key +
                                        "&targetIndex=\" + targetIndex + \"&dataTickIndex=\" + dataTickIndex, \"DisplayResponseThroughputGraphs\", \"width=1000,height=800,resizable=yes,scrollbars=yes\");");
    response.println("}");
    response.println("function PopupImportExternalDataWebletWeblet() {");
    response.println("F = window.open(\"/syteto/webadmininterface/PopupAnalyseLoadtestDetailsImportExternalDataWeblet?key=" + key +
                                        "\", \"ImportExternalData\", \"width=1010,height=780,resizable=yes,scrollbars=yes\");");
    response.println("}");
    response.println("function PopupStartDynaTraceClientCommand(sampleNo,responseTimeMs,responseHeaderFieldValueB64) {");
    response.println("F = window.open(\"/syteto/webadmininterface/StartDynaTraceClientCommandWeblet?" +
                       "inputDataOption=1&sampleNo=\" + sampleNo + \"&responseTimeMs=\" + responseTimeMs + " + 
                       "\"&responseHeaderFieldValueB64=\" + responseHeaderFieldValueB64," +
                       "\"DynaTraceClientCommand\",\"width=660,height=210,resizable=yes,scrollbars=yes\");");
    response.println("}");
    response.println("function PopupDisplayDNSRequestDetailWeblet() {");
    response.println("F = window.open(\"/syteto/webadmininterface/PopupAnalyseLoadtestDetailsDisplayDNSRequestDetailWeblet?key=" + key +
                                        "\", \"DisplayDNSRequestDetail\", \"width=800,height=780,resizable=yes,scrollbars=yes\");");
    response.println("}");
    // If the page has no element with id 'transactionSampleType', getElementById returns null and
    // reading .value throws. The catch then keeps the default sample type of 1.
    response.println("function SelectUserTransaction(transactionId) {");
    response.println("var transactionSampleType = 1;");
    response.println("try {");
    response.println("  transactionSampleType = document.getElementById('transactionSampleType').value;");
    response.println("}");
    response.println("catch(err) {}");
    // The request value is escaped because it sits inside a single-quoted script string. The key
    // appended after it is already URL-encoded.
    response.println("window.location.href = '" + escapeJavaScript(request.getRequest()) + "?key=" + key
                     + "&action=transactionsStatistic&transactionId=' + transactionId + '&transactionSampleType=' + transactionSampleType;");
    response.println("}");
    response.println("function SelectUserTransactionList(transactionId) {");
    response.println("window.location.href = '" + escapeJavaScript(request.getRequest()) + "?key=" + key + "&action=transactionsStatistic&subAction=displayList&transactionId=' + transactionId;");
    response.println("}");
    response.println("// -->");
    response.println("</script>");
    response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
    response.println("<TD NOWRAP>" + WebAdminLib.formatLogoAndTitle("Load Test Result Detail - Statistics and Diagrams") + "</TD>");
    response.println("<TD NOWRAP WIDTH=100% ALIGN=RIGHT>");
    response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
    response.println("<TR>");
    // row 1: icons of buttons
    response.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupHelp()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/help.gif\" WIDTH=31 HEIGHT=19 BORDER=0 TITLE=\"Help\"></A></TD>");
    // Spacer cells set the gaps between the icons. Their widths (20, 11, 11, 12, 8) must match the
    // label row below so each label stays centred under its icon.
    response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=20 HEIGHT=1></TD>");
    response.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupImportExternalDataWebletWeblet()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/fileUpload.gif\" WIDTH=20 HEIGHT=20 BORDER=0 TITLE=\"Import Data\"></A></TD>");
    response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=11 HEIGHT=1></TD>");
    response.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupGenerateReportDetailResult()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/print.gif\" WIDTH=20 HEIGHT=20 BORDER=0 TITLE=\"PDF Report\"></A></TD>");
    response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=11 HEIGHT=1></TD>");
    response.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupExportDetailResult()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/fileCsvDataExport.gif\" WIDTH=20 HEIGHT=20 BORDER=0 TITLE=\"Export\"></A></TD>");
    response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=12 HEIGHT=1></TD>");
    response.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupWindowClose()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/close.gif\" TITLE=\"Close\" WIDTH=18 HEIGHT=18 BORDER=0></A></TD>");
    response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
    response.println("</TR>");
    // row 2: gap
    response.println("<TR><TD COLSPAN=10><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=2></TD></TR>");
    // row 3: button labels
    response.println("<TR>");
    response.println("<TD ALIGN=CENTER><FONT SIZE=-2 style=\"font-size: 9px; line-height:6.2pt; letter-spacing:0.4pt; font-family: Arial, Helvetica\">Help</FONT></TD>");
    // This spacer width must equal the one between the same icons in row 1.
    response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=20 HEIGHT=1></TD>");
    response.println("<TD ALIGN=CENTER><FONT SIZE=-2 style=\"font-size: 9px; line-height:6.2pt; letter-spacing:0.4pt; font-family: Arial, Helvetica\">Import Data</FONT></TD>");
    response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=11 HEIGHT=1></TD>");
    response.println("<TD ALIGN=CENTER><FONT SIZE=-2 style=\"font-size: 9px; line-height:6.2pt; letter-spacing:0.4pt; font-family: Arial, Helvetica\">PDF Report</FONT></TD>");
    response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=11 HEIGHT=1></TD>");
    response.println("<TD ALIGN=CENTER><FONT SIZE=-2 style=\"font-size: 9px; line-height:6.2pt; letter-spacing:0.4pt; font-family: Arial, Helvetica\">Export</FONT></TD>");
    response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=12 HEIGHT=1></TD>");
    response.println("<TD ALIGN=CENTER><FONT SIZE=-2 style=\"font-size: 9px; line-height:6.2pt; letter-spacing:0.4pt; font-family: Arial, Helvetica\">Close</FONT></TD>");
    response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
    response.println("</TR>");
    response.println("</TABLE>");
    response.println("</TD>");
    response.println("</TR></TABLE>");
    response.println("<HR class=\"almostBlackHR\">");
  }
  
}
