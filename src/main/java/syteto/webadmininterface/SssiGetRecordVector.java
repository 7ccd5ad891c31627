/*
 * Builds the HTML for the recorded-session page of the web admin. execute returns the outer frame:
 * session name, a filter bar with toolbar buttons, and an iframe that loads the recorder weblet.
 * doRecorderOutput and doCompilerOutput each render a vector of ProxyDataRecord entries as table
 * rows, grouped under page-break header rows. Filter, collapse and host data come from the admin
 * server through ProxyAdminNetCmd. View mode and iframe state come from WebAdminHashtable. A
 * filter posted in one request is stored on the server first, so the form drawn in the same
 * request and both renderers all read it back from there.
 */
package syteto.webadmininterface;

import syteto.appserver.ServerImageColor;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.generator.InnerLoopStack;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdSssiInterface;
import syteto.keymanager.common.Key;
import syteto.proxysniffer.HttpContentTest;
import syteto.proxysniffer.HttpPageBreak;
import syteto.proxysniffer.HttpResponse;
import syteto.proxysniffer.PageBreakActionInnerLoop;
import syteto.proxysniffer.PageBreakActionSortWithRecordVector;
import syteto.proxysniffer.ProxyAdminNetCmd;
import syteto.proxysniffer.ProxyDataDumpSessionFilter;
import syteto.proxysniffer.ProxyDataRecord;
import syteto.proxysniffer.ProxySnifferSettings;
import syteto.proxysniffer.ProxySnifferTransactionHandler;
import syteto.utils.Lib;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Date;
import java.util.Vector;

/**
 * Server-side include handler for the session page. Apart from execute, every member is static. No
 * field changes after class load, so each call starts from fresh buffers and local counters.
 */
public class SssiGetRecordVector implements HttpdSssiInterface {
  
  /**
   * The two view-mode values. Both are stored under the "viewMode" attribute and sent as the
   * viewMode query parameter. filterInputForm compares them ignoring case to pick which toggle
   * icon to show.
   */
  public static final String VIEW_MODE_RECORDER = "recorder";
  public static final String VIEW_MODE_COMPILER = "compiler";
  
  /**
   * Image paths used in the generated markup. IMG_TRANSP serves as a spacer whose WIDTH and HEIGHT
   * are set at each use, for example 1x14 above the header and 50x1 in rows without a request.
   */
  private static String IMG_TRANSP        = "/syteto/webadmininterface/htdocs/XXXXXX.gif";
  /**
   * The minus icon goes on an expanded page and links with collapse=1. The plus icon goes on a
   * collapsed page and links with collapse=0.
   */
  private static String IMG_COLLAPSE_PLUS = "/syteto/webadmininterface/htdocs/collapsePlus.gif";  
  private static String IMG_COLLAPSE_MINUS= "/syteto/webadmininterface/htdocs/collapseMinus.gif";  
  private static String ARROW_BLACK_RIGHT = "/syteto/webadmininterface/htdocs/arrowBlackRight.gif";
  /**
   * Drawn between the request text and the response text in each URL row, and in the column header
   * rows.
   */
  private static String ARROW_BLACK_LEFT  = "/syteto/webadmininterface/htdocs/arrowBlackLeft.gif";
  /**
   * getResponseImage picks one of these icons per URL row. Its checks run in order: the
   * nonexecutable mark first, then a missing response, then status ranges, then content type.
   */
  private static String SPECIAL_OPTION    = "/syteto/webadmininterface/htdocs/caution19x14.gif";
  private static String RESPONSE_ERROR    = "/syteto/webadmininterface/htdocs/responseError.gif";
  private static String RESPONSE_REDIRECT = "/syteto/webadmininterface/htdocs/responseRedirect.gif";
  private static String RESPONSE_IMAGE    = "/syteto/webadmininterface/htdocs/responseContentImage.gif";
  private static String RESPONSE_HTML     = "/syteto/webadmininterface/htdocs/responseContentHtml.gif";
  private static String RESPONSE_TEXT     = "/syteto/webadmininterface/htdocs/responseContentText.gif";
  private static String RESPONSE_ANY      = "/syteto/webadmininterface/htdocs/responseContentAny.gif";
  
  /**
   * Overlay templates that are pasted into single-quoted JavaScript string literals. They must
   * stay free of single quotes and line breaks, or the generated script breaks. The
   * {$dataRecordId} placeholder is replaced in the browser by a global regex, so the close link
   * and the iframe URL both carry the clicked record's id.
   */
  private static String overlayDeletePagesHTML = "<TABLE CELLSPACING=0 CELLPADDING=0 BORDER=0 WIDTH=100%><TR><TD NOWRAP style=\"padding-left:4px\" CLASS=\"tit\">Delete Pages</TD><TD WIDTH=100% ALIGN=RIGHT style=\"padding-right:4px\"><A HREF=\"javascript:overlayDeletePagesClose({$dataRecordId})\"><IMG SRC=\"/syteto/webadmininterface/htdocs/smallDelete.gif\" WIDTH=11 HEIGHT=11 BORDER=0 TITLE=\"Close\"></A></TD></TR></TABLE><HR CLASS=\"almostBlackHR\"><IFRAME SRC=\"/syteto/webadmininterface/MainMenuDeletePagesIframeWeblet?startDataRecordId={$dataRecordId}\" WIDTH=\"100%\" HEIGHT=\"90%\" SCROLLING=\"yes\" marginheight=\"0\" marginwidth=\"0\" frameborder=\"0\" NAME=\"overlayDeletePagesIframe\" ID=\"overlayDeletePagesIframe\">";
  private static String overlayDeleteURLsHTML = "<TABLE CELLSPACING=0 CELLPADDING=0 BORDER=0 WIDTH=100%><TR><TD NOWRAP style=\"padding-left:4px\" CLASS=\"tit\">Delete URLs</TD><TD WIDTH=100% ALIGN=RIGHT style=\"padding-right:4px\"><A HREF=\"javascript:overlayDeleteURLsClose({$dataRecordId})\"><IMG SRC=\"/syteto/webadmininterface/htdocs/smallDelete.gif\" WIDTH=11 HEIGHT=11 BORDER=0 TITLE=\"Close\"></A></TD></TR></TABLE><HR CLASS=\"almostBlackHR\"><IFRAME SRC=\"/syteto/webadmininterface/MainMenuDeleteURLsIframeWeblet?startDataRecordId={$dataRecordId}\" WIDTH=\"100%\" HEIGHT=\"90%\" SCROLLING=\"yes\" marginheight=\"0\" marginwidth=\"0\" frameborder=\"0\" NAME=\"overlayDeleteUrlsIframe\" ID=\"overlayDeleteUrlsIframe\">";
  private static String overlayInsertPageBreakHTML = "<TABLE CELLSPACING=0 CELLPADDING=0 BORDER=0 WIDTH=100%><TR><TD NOWRAP WIDTH=100% style=\"padding-left:4px\" CLASS=\"tit\">Add Transaction / Insert Page Break</TD><TD style=\"padding-right:12px\"><A HREF=\"javascript:parent.PopupHelpDefineTransactions()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/smallHelp.gif\" WIDTH=22 HEIGHT=13 BORDER=0 TITLE=\"Help\"></A></TD><TD ALIGN=RIGHT style=\"padding-right:4px\"><A HREF=\"javascript:overlayInsertPageBreakClose({$dataRecordId})\"><IMG SRC=\"/syteto/webadmininterface/htdocs/smallDelete.gif\" WIDTH=11 HEIGHT=11 BORDER=0 TITLE=\"Close\"></A></TD></TR></TABLE><HR CLASS=\"almostBlackHR\"><IFRAME SRC=\"/syteto/webadmininterface/MainMenuInsertPageBreakIframeWeblet?dataRecordId={$dataRecordId}\" WIDTH=\"100%\" HEIGHT=\"90%\" SCROLLING=\"yes\" marginheight=\"0\" marginwidth=\"0\" frameborder=\"0\" NAME=\"overlayInsertPageBreakIframe\" ID=\"overlayInsertPageBreakIframe\">";
  /**
   * Uses {$transactionId} instead of a record id. The matching On and Close functions are keyed
   * per transaction.
   */
  private static String overlayManageTransactionsHTML = "<TABLE CELLSPACING=0 CELLPADDING=0 BORDER=0 WIDTH=100%><TR><TD NOWRAP style=\"padding-left:4px\" CLASS=\"tit\">Manage Transactions</TD><TD WIDTH=100% ALIGN=RIGHT style=\"padding-right:4px\"><A HREF=\"javascript:overlayManageTransactionsClose({$transactionId})\"><IMG SRC=\"/syteto/webadmininterface/htdocs/smallDelete.gif\" WIDTH=11 HEIGHT=11 BORDER=0 TITLE=\"Close\"></A></TD></TR></TABLE><HR CLASS=\"almostBlackHR\"><IFRAME SRC=\"/syteto/webadmininterface/MainMenuManageTransactionsIframeWeblet?transactionId={$transactionId}\" WIDTH=\"100%\" HEIGHT=\"90%\" SCROLLING=\"yes\" marginheight=\"0\" marginwidth=\"0\" frameborder=\"0\" NAME=\"overlayManageTransactionsIframe\" ID=\"overlayManageTransactionsIframe\">";
  /**
   * {$displayIndex} is the record's position in the vector. doRecorderOutput uses the same number
   * in the overlay cell id and the link that opens it.
   */
  private static String overlayRecordedUrlPerformanceDataHTML = "<TABLE CELLSPACING=0 CELLPADDING=0 BORDER=0 WIDTH=100%><TR><TD NOWRAP style=\"padding-left:4px\" CLASS=\"tit\">Recorded URL Performance Data</TD><TD WIDTH=100% ALIGN=RIGHT style=\"padding-right:4px\"><A HREF=\"javascript:overlayRecordedUrlPerformanceDataClose({$displayIndex})\"><IMG SRC=\"/syteto/webadmininterface/htdocs/smallDelete.gif\" WIDTH=11 HEIGHT=11 BORDER=0 TITLE=\"Close\"></A></TD></TR></TABLE><HR CLASS=\"almostBlackHR\"><IFRAME SRC=\"/syteto/webadmininterface/MainMenuUrlPerformanceDataIframeWeblet?displayIndex={$displayIndex}\" WIDTH=\"100%\" HEIGHT=\"90%\" SCROLLING=\"yes\" marginheight=\"0\" marginwidth=\"0\" frameborder=\"0\" NAME=\"overlayRecordedUrlPerformanceDataIframe\" ID=\"overlayRecordedUrlPerformanceDataIframe\">";
  /**
   * The iframe here is 95% high and the close link takes no argument. Its target is a single
   * element in the parent document, not a per-record cell.
   */
  private static String overlayModifyContentTestHTML = "<TABLE CELLSPACING=0 CELLPADDING=0 BORDER=0 WIDTH=100%><TR><TD NOWRAP style=\"padding-left:4px\" CLASS=\"tit\">HTTP Response Verification &amp; Failure Action</TD><TD WIDTH=100% ALIGN=RIGHT style=\"padding-right:4px\"><A HREF=\"javascript:overlayModifyContentTestClose()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/smallDelete.gif\" WIDTH=11 HEIGHT=11 BORDER=0 TITLE=\"Close\"></A></TD></TR></TABLE><HR CLASS=\"almostBlackHR\"><IFRAME SRC=\"/syteto/webadmininterface/PopupModifyContentTestWeblet?dataRecordId={$dataRecordId}\" WIDTH=\"100%\" HEIGHT=\"95%\" SCROLLING=\"yes\" marginheight=\"0\" marginwidth=\"0\" frameborder=\"0\" NAME=\"overlayModifyContentTestIframe\" ID=\"overlayModifyContentTestIframe\">";
  
  
  
  /**
   * HttpdSssiInterface implementation ...
   */ 
  @Override
  public String execute(String[] args, HttpRequest request, HttpdProperties props) throws Exception {
    // A null key changes two things in this method: the body iframe loads the key-not-valid
    // weblet, and filterInputForm emits nothing.
    Key key = ProxySnifferSettings.key;
    StringBuffer html = new StringBuffer(4096);

    // --- iframe state handling (recorder plugins) ---
    
    if (WebAdminHashtable.getInt("MainMenuIframeState", 0) == 1) {
      // The fragment first closes a table cell and row and then opens a full-height row. The
      // include must therefore be placed inside an open table cell of the surrounding page.
      html.append("</TD></TR>"); 
      html.append("<TR><TD HEIGHT=100%>"); 
      String mainIframeSrc = "/syteto/webadmininterface/RecorderPluginsIframeWeblet";
      html.append("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 WIDTH=100% HEIGHT=100% style=\"border: solid black 1px\">\r\n");
      html.append("<TR><TD HEIGHT=100% style=\"padding-left:5px; padding-right:5px; padding-top:2px; padding-bottom:2px\"><IFRAME SRC=\"" + mainIframeSrc + "\" WIDTH=\"100%\" HEIGHT=\"100%\" SCROLLING=\"yes\" marginheight=\"0\" marginwidth=\"0\" frameborder=\"0\" NAME=\"RecorderPluginsIframe\" ID=\"RecorderPluginsIframe\"></IFRAME></TD></TR>\r\n");
      html.append("</TABLE>\r\n");  
      return html.toString();
    }
      
      // --- iframe state handling (session cutter) ---
      
      if (WebAdminHashtable.getInt("MainMenuIframeState", 0) == 2) {
        html.append("</TD></TR>"); 
        html.append("<TR><TD HEIGHT=100%>");       
        String mainIframeSrc = "/syteto/webadmininterface/SessionCutterIframeWeblet";
        html.append("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 WIDTH=100% HEIGHT=100% style=\"border: solid black 1px\">\r\n");
        html.append("<TR><TD HEIGHT=100%><IFRAME SRC=\"" + mainIframeSrc + "\" WIDTH=\"100%\" HEIGHT=\"100%\" SCROLLING=\"yes\" marginheight=\"0\" marginwidth=\"0\" frameborder=\"0\" NAME=\"SessionCutterIframe\" ID=\"SessionCutterIframe\"></IFRAME></TD></TR>\r\n");
        html.append("</TABLE>\r\n");  
        return html.toString();
    }
      
    // reset session cutter warning state
    WebAdminHashtable.removeAttribute("ignoreSessionCutterWarning");
    
    // --- view mode ---
    
    String viewMode = VIEW_MODE_RECORDER;
    // When no view mode has been stored, the recorder view is the default. The attribute is cast
    // directly, so it must hold a String.
    Object obj = WebAdminHashtable.getAttribute("viewMode");
    if (obj != null) viewMode = (String) obj;

    // --- filter options (store in memory) ---
    
    if (WebAdminHashtable.getAttribute("filterCache") == null) 
      WebAdminHashtable.setAttribute("filterCache", new Boolean(true));
    
    // A posted filter is applied only when the hidden applyFilter field was sent, which FilterForm
    // always includes. A request flagged NewWebSessionLoaded skips it, and since the flag is
    // removed right after this block, it suppresses one render only.
    if (request.getParameterAsInt("applyFilter") != -1 && !WebAdminHashtable.getBoolean("NewWebSessionLoaded", false)) {
      // set session filter
      boolean d_filterBinary = (request.getParameterAsInt("filterBinary") != -1);
      boolean d_filterCache  = (request.getParameterAsInt("filterCache") != -1);
      boolean d_filterError  = (request.getParameterAsInt("filterError") != -1);
      boolean d_filterNoHtmlText  = (request.getParameterAsInt("filterNoHtmlText") != -1);
      // Trimmed so that stray spaces around a typed or overlay-built host list, such as "a,b", are
      // not stored as part of it.
      String  d_filterHost   = request.getParameterString("filterHost").trim();
      ProxyDataDumpSessionFilter sessionFilter = new ProxyDataDumpSessionFilter(d_filterBinary, d_filterCache, d_filterError, d_filterNoHtmlText, d_filterHost);
      // Sends the new filter to the admin server. The read a few lines below then returns these
      // values, so the form shows what was just applied.
      ProxyAdminNetCmd cmd = new ProxyAdminNetCmd(WebAdmin.adminHost, WebAdmin.adminPort);
      cmd.setSessionFilter(sessionFilter);
    }
    // Cleared on every normal render, whether or not a filter was applied.
    WebAdminHashtable.removeAttribute("NewWebSessionLoaded");
    
    
    // --- main session iframe header ---
  
    html.append("<IMG SRC=\"" + IMG_TRANSP + "\" WIDTH=1 HEIGHT=14><BR>");
    
    // set IFRAME source
    String mainIframeSrc = "/syteto/webadmininterface/MainRecorderIframeWeblet" + 
                           "?" + "viewMode=" + viewMode;
    // Without a key, the source is replaced entirely, so the viewMode parameter is not passed on.
    if (key==null) mainIframeSrc = "/syteto/webadmininterface/KeyNotValidWeblet" + "?" + "noHtmlPageHeader=1";
    
    html.append("</TD></TR>"); 
    html.append("<TR><TD HEIGHT=100%>"); 
    html.append("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 WIDTH=100% HEIGHT=100% BGCOLOR=\"#A0A0A0\" style=\"border-width: 1px; border-color:#666666; border-style: solid;\">\r\n");
    
    // --- red control bar ---
    
    html.append("<TR BGCOLOR=\"#CD3836\" HEIGHT=20 style=\"background-image:url(/syteto/webadmininterface/htdocs/recordBackgroundRed.gif)\"><TD>"); 
    // The inner table holds two rows: the session title with its file info, and the filter bar
    // with the toolbar.
    html.append("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 WIDTH=100%>");
  
    // recorded session static text, file, comment
    html.append("<TR><TD COLSPAN=2><IMG SRC=\"" + IMG_TRANSP + "\" WIDTH=1 HEIGHT=4></TD></TR>");
    html.append("<TR><TD NOWRAP COLSPAN=2>"); 
    html.append("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
    html.append("<TD NOWRAP>&nbsp;&nbsp;&nbsp;</TD>");
    html.append("<TD NOWRAP><B>Recorded Session</B></TD>");
    
    // show recorded datadump filename, project & comment
    String recordedFilename = SssiShowProject.getRecordedFilename();
    if (recordedFilename.length()>0) {
      html.append("<TD NOWRAP>&nbsp;&nbsp;</TD>");
      String recordedProjectName = SssiShowProject.getRecordedProjectName();
      String recordedComment = SssiShowProject.getRecordedComment();
      html.append("<TD NOWRAP BGCOLOR=\"#D55957\" ID=\"prxDataDumpInfoCell\">");
      html.append("&nbsp;");
      if (recordedProjectName.length()>0) 
        html.append(Lib.toHtmlText(recordedProjectName) + "&nbsp;");
      html.append("(" + Lib.toHtmlText(recordedFilename) + ")");
      if (recordedComment.length()>0) {
        html.append("&nbsp;&nbsp;&nbsp;");
        html.append("'" + Lib.toHtmlText(recordedComment) + "'");
      }
      html.append("&nbsp;");
      html.append("</TD>");
    }
    
    html.append("</TR></TABLE>"); 
    html.append("</TD></TR>");
    
    // filter options
    
    ProxyAdminNetCmd cmd = new ProxyAdminNetCmd(WebAdmin.adminHost, WebAdmin.adminPort);
    // The filter is read back from the server after the optional update above. The checkboxes and
    // host field therefore reflect the stored filter, not the raw request parameters.
    ProxyDataDumpSessionFilter sessionFilter = cmd.getSessionFilter(); 
    
    // filter-title and red filter bar
    html.append("<TR><TD COLSPAN=2><IMG SRC=\"" + IMG_TRANSP + "\" WIDTH=1 HEIGHT=4></TD></TR>");
    html.append("<TR><TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=2 HEIGHT=1></TD><TD>");      
    // The form and toolbar are appended into the cell opened just before. With a null key the
    // method appends nothing, so the cell stays empty.
    filterInputForm(cmd, request, html, sessionFilter.hasFilterBinary(), sessionFilter.hasFilterCache(), sessionFilter.hasFilterError(), sessionFilter.hasFilterNoHtmlText(), sessionFilter.getFilterHost(), viewMode, key);
    html.append("</TD></TR>");
    html.append("<TR><TD COLSPAN=2><IMG SRC=\"" + IMG_TRANSP + "\" WIDTH=1 HEIGHT=2></TD></TR>");
    
    // end main session iframe header
    
    html.append("</TABLE>");
    html.append("</TD></TR>\r\n");
    
    // --- main session iframe body ---
    
    html.append("<TR><TD HEIGHT=100%>"); 
    // The name MainRecorderIframe is what the collapse and expand links in both renderers use as
    // their TARGET, so those links reload only this frame.
    html.append("<IFRAME SRC=\"" + mainIframeSrc + "\" WIDTH=\"100%\" HEIGHT=\"100%\" SCROLLING=\"yes\" marginheight=\"0\" marginwidth=\"0\" frameborder=\"0\" NAME=\"MainRecorderIframe\" ID=\"MainRecorderIframe\"></IFRAME></TD></TR>\r\n");
    
    // --- close table and main body ---
    
    html.append("</TABLE>\r\n");
    return html.toString();
  }
  
  /**
   * This method will dump the HTML output for the filter form.
   */
  public static void filterInputForm(ProxyAdminNetCmd cmd, HttpRequest request, StringBuffer buffer, boolean filterBinary, boolean filterCache, boolean filterError, boolean filterNoHtmlText, String filterHost, String currentViewMode, Key key) throws IOException {
    // With no key, this returns before the script, so neither the host overlay functions nor the
    // form exist on the page.
    if (key==null) return;
    
    // select host(s) overlay
    String strHosts = new StringBuilder().append("<FORM NAME=\"overlaySelectHostsForm\" style=\"display: inline\" ACTION=\"").append(request.getRequest()).append("\" METHOD=\"GET\">")
                                         .append("<TABLE CELLSPACING=0 CELLPADDING=0 BORDER=0 WIDTH=100%><TR>")
                                         .append("<TD NOWRAP style=\"padding-left:4px\"><INPUT TYPE=\"CHECKBOX\" ID=\"allHostsID\" NAME=\"allHosts\" VALUE=\"1\" CHECKED ONCLICK=\"overlaySelectHostsAll()\"></TD>")
                                         .append("<TD NOWRAP style=\"padding-left:4px\"><B>Filter Hosts</B></TD>")
                                         .append("<TD style=\"padding-left:20px\" CLASS=\"smallFormTextBold\"><INPUT TYPE=\"BUTTON\" VALUE=\"Select\" CLASS=\"smallFormTextBold\" ONCLICK=\"overlaySelectHostsOff()\"></TD>")
                                         .append("<TD WIDTH=100% ALIGN=RIGHT style=\"padding-right:4px\"><A HREF=\"javascript:overlaySelectHostsClose()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/smallDelete.gif\" WIDTH=11 HEIGHT=11 BORDER=0 TITLE=\"Close\"></A></TD>")
                                         .append("</TR></TABLE>")
                                         .append("</FORM>")
                                         .append("<HR CLASS=\"almostBlackHR\">")
                                         .append("<IFRAME SRC=\"/syteto/webadmininterface/MainMenuSelectHostsIframeWeblet\" WIDTH=\"100%\" HEIGHT=\"87%\" SCROLLING=\"yes\" marginheight=\"0\" marginwidth=\"0\" frameborder=\"0\" NAME=\"overlaySelectHostsIframe\" ID=\"overlaySelectHostsIframe\">")
                                         .toString();
    // The script defines four functions: show the overlay, apply the selection, close without
    // applying, and toggle all boxes.
    buffer.append("<script type=\"text/javascript\">\r\n"); 
    buffer.append("<!--\r\n");
    // Starts as null. overlaySelectHostsOff and overlaySelectHostsAll read its input elements, so
    // it must hold the host-selection form before either runs.
    buffer.append("overlaySelectHostsIframeFormElement = null;\r\n");
    // Makes the hidden overlay cell visible and replaces its content with the overlay markup,
    // which reloads the host iframe each time it opens.
    buffer.append("function overlaySelectHostsOn() {\r\n");
    buffer.append("document.getElementById('overlaySelectHostsID').style.display = '';\r\n");
    buffer.append("document.getElementById('overlaySelectHostsID').innerHTML = '" + strHosts + "';\r\n");
    buffer.append("}\r\n");
    // Joins the values of the checked boxes with commas into the filterHost field. Example: three
    // hosts, with a and c checked, gives "a,c". It then hides the overlay and submits the form.
    buffer.append("function overlaySelectHostsOff() {\r\n");
    buffer.append("var arrChks = overlaySelectHostsIframeFormElement.getElementsByTagName('input');\r\n");
    buffer.append("var filterHosts = '';\r\n");
    buffer.append("var numCheckedHosts = 0;\r\n");
    buffer.append("for (var i = 0; i < arrChks.length; i++) {\r\n");
    buffer.append("  if (arrChks[i].type == 'checkbox') {\r\n");
    buffer.append("    if (arrChks[i].checked) {\r\n");
    buffer.append("      numCheckedHosts++;\r\n");
    buffer.append("      if (filterHosts.length > 0)\r\n");
    buffer.append("        filterHosts = filterHosts + ',';\r\n");
    buffer.append("      filterHosts = filterHosts + arrChks[i].value;\r\n");
    buffer.append("      }\r\n");
    buffer.append("    }\r\n");
    buffer.append("  }\r\n");
    // If no host or every input is checked, the result is an empty string, which means no host
    // restriction. The count is compared with all input elements in the form, not only checkboxes.
    buffer.append("if ((numCheckedHosts == 0) || (numCheckedHosts == arrChks.length))\r\n");
    buffer.append("  filterHosts = '';\r\n");
    buffer.append("document.FilterForm.filterHost.value = filterHosts;\r\n");
    buffer.append("document.getElementById('overlaySelectHostsID').style.display = 'none';\r\n");
    // The submission carries the hidden applyFilter=1 field, so execute stores the new host list
    // on the next request.
    buffer.append("document.FilterForm.submit();\r\n");
    buffer.append("}\r\n");
    buffer.append("function overlaySelectHostsClose() {\r\n");
    buffer.append("document.getElementById('overlaySelectHostsID').style.display = 'none';\r\n");
    buffer.append("}\r\n");
    // Copies the state of the master checkbox onto every checkbox in the host form, with no
    // submit.
    buffer.append("function overlaySelectHostsAll() {\r\n");
    buffer.append("var allChecked = document.getElementById('allHostsID').checked;\r\n");
    buffer.append("var arrChks = overlaySelectHostsIframeFormElement.getElementsByTagName('input');\r\n");
    buffer.append("for (var i = 0; i < arrChks.length; i++) {\r\n");
    buffer.append("  if (arrChks[i].type == 'checkbox') {\r\n");
    buffer.append("    arrChks[i].checked = allChecked;\r\n"); 
    buffer.append("    }\r\n");
    buffer.append("  }\r\n");
    buffer.append("}\r\n");
    buffer.append("// -->\r\n");
    buffer.append("</script>\r\n");          
    // Asks the admin server for the hosts in the recorded data. The Hosts label becomes a link to
    // the overlay only when there are at least two. With zero or one host it stays plain text, and
    // the text field is still editable.
    boolean hostsSelectable = cmd.getRecordVectorHosts().length>1;
    
    // main method code    
    buffer.append("<TABLE CELLSPACING=0 CELLPADDING=0 BORDER=0 WIDTH=100% style=\"margin-bottom:2px\"><TR><TD WIDTH=100%>");
    buffer.append("<TABLE CELLSPACING=0 CELLPADDING=1 BORDER=1 style=\"border-color:#FFFFFF;border-style:solid\"><TR BGCOLOR=\"#F0C05E\"><TD style=\"border-color:#F0C05E;border-style:solid;padding-bottom:0px\">");
    // Posts to the current request path. The hidden applyFilter field on the next line is what
    // makes execute apply the submitted settings.
    buffer.append("<FORM NAME=\"FilterForm\" style=\"display: inline\" ACTION=\"" + request.getRequest() + "\" METHOD=\"POST\">");
    buffer.append("<TABLE CELLSPACING=0 CELLPADDING=0 BORDER=0>");
    buffer.append("<INPUT TYPE=\"HIDDEN\" NAME=\"applyFilter\" VALUE=\"1\">");
    buffer.append("<TR>");
    buffer.append("<TD NOWRAP>&nbsp;<B>Filter: </B></TD>");
    buffer.append("<TD NOWRAP>&nbsp;&nbsp;</TD>");
    // The boxes are pre-checked from the server's stored filter through checked(). Example:
    // filterBinary true adds " CHECKED " to the first input.
    buffer.append("<TD NOWRAP><INPUT TYPE=\"CHECKBOX\" NAME=\"filterBinary\" VALUE=\"1\"" + checked(filterBinary) + "></TD><TD NOWRAP>&nbsp;No Binary Data (Images ...)&nbsp;&nbsp;&nbsp;&nbsp;</TD>");
    buffer.append("<TD NOWRAP><INPUT TYPE=\"CHECKBOX\" NAME=\"filterNoHtmlText\" VALUE=\"1\"" + checked(filterNoHtmlText) + "></TD><TD NOWRAP>&nbsp;No CSS, JS (Only HTML)&nbsp;&nbsp;&nbsp;&nbsp;</TD>");
    buffer.append("<TD NOWRAP><INPUT TYPE=\"CHECKBOX\" NAME=\"filterCache\" VALUE=\"1\"" + checked(filterCache) + "></TD><TD NOWRAP>&nbsp;No Cached Data (304)&nbsp;&nbsp;&nbsp;&nbsp;</TD>");
    buffer.append("<TD NOWRAP><INPUT TYPE=\"CHECKBOX\" NAME=\"filterError\" VALUE=\"1\"" + checked(filterError) + "></TD><TD NOWRAP>&nbsp;No Errors&nbsp;&nbsp;&nbsp;</TD>");
    
    //html output for host selection
    buffer.append("<TD NOWRAP ID=\"overlaySelectHostsID\" STYLE=\"display:none\" CLASS=\"overlay1\">&nbsp;</TD>");
    if (hostsSelectable) 
      buffer.append("<TD NOWRAP>&nbsp;<A HREF=\"javascript:overlaySelectHostsOn()\"><B>Hosts:</B></A>&nbsp;</TD>");
    else
      buffer.append("<TD NOWRAP>&nbsp;Hosts:&nbsp;</TD>");
    // escape the host filter for use inside the attribute value
    String filterHostValue = (filterHost == null) ? null : filterHost.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
    buffer.append("<TD NOWRAP><INPUT TYPE=TEXT NAME=\"filterHost\" VALUE=\"" + filterHostValue + "\" SIZE=28 MAXLENGTH=8192>&nbsp;&nbsp;&nbsp;&nbsp;</TD>");
    
    buffer.append("<TD NOWRAP>&nbsp;&nbsp;</TD>");
    buffer.append("<TD NOWRAP><INPUT TYPE=SUBMIT VALUE=\"Apply Filter\" class=\"smallFormTextBold\"></TD>");
    buffer.append("<TD NOWRAP>&nbsp;&nbsp;</TD>");
    buffer.append("</TR>");
    buffer.append("</TABLE>");
    buffer.append("</FORM>");
    buffer.append("</TD></TR></TABLE>");
    // Starts the white toolbar area. Each button is an icon linked to a page-level JavaScript
    // function, with a small caption below: Save, Export, Var, Gen and View.
    buffer.append("</TD><TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1 BORDER=0></TD><TD BGCOLOR=\"WHITE\">");
    buffer.append("<TABLE CELLSPACING=0 CELLPADDING=0 BORDER=0>"); 
    buffer.append("<TR><TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=30 HEIGHT=2 BORDER=0></TD></TR>");
    buffer.append("<TR><TD NOWRAP ALIGN=CENTER><A HREF=\"javascript:PopupWindowStoreData()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/saveSession.gif\" WIDTH=20 HEIGHT=18 BORDER=0 TITLE=\"Save Recorded Session\"></A></TD></TR>");
    buffer.append("<TR><TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=30 HEIGHT=1 BORDER=0></TD></TR>");
    buffer.append("<TR><TD NOWRAP ALIGN=CENTER style=\"padding-bottom:2px\"><FONT SIZE=-2 style=\"font-size: 9px; line-height:6.5pt; letter-spacing:0.4pt; font-family: Arial, Helvetica\">Save</FONT></TD></TR>");
    buffer.append("</TABLE>");
    buffer.append("</TD><TD BGCOLOR=\"WHITE\"><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=5 HEIGHT=1 BORDER=0></TD><TD BGCOLOR=\"WHITE\">");
    buffer.append("<TABLE CELLSPACING=0 CELLPADDING=0 BORDER=0>"); 
    buffer.append("<TR><TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=30 HEIGHT=2 BORDER=0></TD></TR>");
    buffer.append("<TR><TD NOWRAP ALIGN=CENTER><A HREF=\"javascript:PopupExportRecordData()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/exportExcel.gif\" WIDTH=20 HEIGHT=18 BORDER=0 TITLE=\"Export Session Data\"></A></TD></TR>");
    buffer.append("<TR><TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=30 HEIGHT=1 BORDER=0></TD></TR>");
    buffer.append("<TR><TD NOWRAP ALIGN=CENTER style=\"padding-bottom:2px\"><FONT SIZE=-2 style=\"font-size: 9px; line-height:6.5pt; letter-spacing:0.4pt; font-family: Arial, Helvetica\">Export</FONT></TD></TR>");
    buffer.append("</TABLE>");
    buffer.append("</TD><TD BGCOLOR=\"WHITE\"><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=5 HEIGHT=1 BORDER=0></TD><TD BGCOLOR=\"WHITE\">");
    buffer.append("<TABLE CELLSPACING=0 CELLPADDING=0 BORDER=0>"); 
    buffer.append("<TR><TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=30 HEIGHT=2 BORDER=0></TD></TR>");
    buffer.append("<TR><TD NOWRAP ALIGN=CENTER><A HREF=\"javascript:PopupWindowVarFinder()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/varFinderBig.gif\" WIDTH=20 HEIGHT=18 BORDER=0 TITLE=\"Var Finder\"></A></TD></TR>");
    buffer.append("<TR><TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=30 HEIGHT=1 BORDER=0></TD></TR>");
    buffer.append("<TR><TD NOWRAP ALIGN=CENTER style=\"padding-bottom:2px\"><FONT SIZE=-2 style=\"font-size: 9px; line-height:6.5pt; letter-spacing:0.4pt; font-family: Arial, Helvetica\">Var</FONT></TD></TR>");
    buffer.append("</TABLE>");
    buffer.append("</TD><TD BGCOLOR=\"WHITE\"><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=5 HEIGHT=1 BORDER=0></TD><TD BGCOLOR=\"WHITE\">");
    buffer.append("<TABLE CELLSPACING=0 CELLPADDING=0 BORDER=0>"); 
    buffer.append("<TR><TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=30 HEIGHT=2 BORDER=0></TD></TR>");
    buffer.append("<TR><TD NOWRAP ALIGN=CENTER><A HREF=\"javascript:PopupWindowCreateLoadtest()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/javaCompiler.gif\" WIDTH=20 HEIGHT=18 BORDER=0 TITLE=\"Generate Load Test Program\"></A></TD></TR>");
    buffer.append("<TR><TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=30 HEIGHT=1 BORDER=0></TD></TR>");
    buffer.append("<TR><TD NOWRAP ALIGN=CENTER style=\"padding-bottom:2px\"><FONT SIZE=-2 style=\"font-size: 9px; line-height:6.5pt; letter-spacing:0.4pt; font-family: Arial, Helvetica\">Gen</FONT></TD></TR>");
    buffer.append("</TABLE>");
    buffer.append("</TD><TD BGCOLOR=\"WHITE\"><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=2 HEIGHT=1 BORDER=0></TD><TD BGCOLOR=\"WHITE\">");   
    buffer.append("<TABLE CELLSPACING=0 CELLPADDING=0 BORDER=0>");
    buffer.append("<TR><TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=30 HEIGHT=2 BORDER=0></TD></TR>");

    // Shows the icon for the current mode and links to SetViewModeWeblet with the other mode, so
    // one click switches between them. A mode that matches neither string, in any case, gets no
    // icon row.
    if (currentViewMode.equalsIgnoreCase("recorder")) {  
      String imgSrc = "/syteto/webadmininterface/SetViewModeWeblet?viewMode=" + VIEW_MODE_COMPILER;
      buffer.append("<TR><TD NOWRAP ALIGN=CENTER><A HREF=\"" + imgSrc + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/viewModeRecorder.gif\" WIDTH=20 HEIGHT=18 BORDER=0 TITLE=\"Alter View\"></A></TD></TR>");
    }
    if (currentViewMode.equalsIgnoreCase("compiler")) {
      String imgSrc = "/syteto/webadmininterface/SetViewModeWeblet?viewMode=" + VIEW_MODE_RECORDER;
      buffer.append("<TR><TD NOWRAP ALIGN=CENTER><A HREF=\"" + imgSrc + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/viewModeCompiler.gif\" WIDTH=20 HEIGHT=18 BORDER=0 TITLE=\"Alter View\"></A></TD></TR>");
    }

    buffer.append("<TR><TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=30 HEIGHT=1 BORDER=0></TD></TR>");
    buffer.append("<TR><TD NOWRAP ALIGN=CENTER style=\"padding-bottom:2px\"><FONT SIZE=-2 style=\"font-size: 9px; line-height:6.5pt; letter-spacing:0.4pt; font-family: Arial, Helvetica\">View</FONT></TD></TR>");
    buffer.append("</TABLE>");

    // Closes the toolbar cell, adds a 15-pixel spacer, and closes the outer table opened at the
    // start of the form.
    buffer.append("</TD><TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=15 HEIGHT=1 BORDER=0></TD></TR></TABLE>");
  }

  /**
   * Output transaction compiler data.
   */
  public static String doCompilerOutput(HttpRequest request, String viewMode, Vector vector, ProxySnifferTransactionHandler txHandler, Key key) throws IOException {
    // The tree handler receives the whole vector and the transaction handler. It supplies the
    // transaction tree cells drawn to the left of each row when transactions exist.
    DoCompilerOutputTransactionTree treeHandler = new DoCompilerOutputTransactionTree(vector, txHandler);
    ProxyAdminNetCmd cmd = new ProxyAdminNetCmd(WebAdmin.adminHost, WebAdmin.adminPort);
    // The buffer starts at 16384 characters, since one row is appended per visible record.
    StringBuffer html = new StringBuffer(16384);
    html.append("<script type=\"text/javascript\">\r\n");
    html.append("<!--\r\n");
    
    // delete pages
    html.append("function overlayDeletePagesOn(dataRecordId) {\r\n");
    html.append("document.getElementById('overlayDeletePagesID_' + dataRecordId).style.display = '';\r\n");
    // The template is pasted as a JavaScript string, and the {$dataRecordId} placeholder is
    // replaced with the clicked record's id at click time, so one function serves every row.
    html.append("document.getElementById('overlayDeletePagesID_' + dataRecordId).innerHTML = '" + overlayDeletePagesHTML + "'.replace(/{\\$dataRecordId}/g,dataRecordId);\r\n");
    html.append("}\r\n");
    html.append("function overlayDeletePagesClose(dataRecordId) {\r\n");
    html.append("document.getElementById('overlayDeletePagesID_' + dataRecordId).style.display = 'none';\r\n");
    html.append("}\r\n");
    
    // delete urls
    html.append("function overlayDeleteURLsOn(dataRecordId) {\r\n");
    html.append("document.getElementById('overlayDeleteURLsID_' + dataRecordId).style.display = '';\r\n");
    html.append("document.getElementById('overlayDeleteURLsID_' + dataRecordId).innerHTML = '" + overlayDeleteURLsHTML + "'.replace(/{\\$dataRecordId}/g,dataRecordId);\r\n");
    html.append("}\r\n");
    html.append("function overlayDeleteURLsClose(dataRecordId) {\r\n");
    html.append("document.getElementById('overlayDeleteURLsID_' + dataRecordId).style.display = 'none';\r\n");
    html.append("}\r\n");

    // insert pagebreak overlay
    html.append("function overlayInsertPageBreakOn(dataRecordId) {\r\n");
    html.append("document.getElementById('overlayInsertPageBreakID_' + dataRecordId).style.display = '';\r\n");
    html.append("document.getElementById('overlayInsertPageBreakID_' + dataRecordId).innerHTML = '" + overlayInsertPageBreakHTML + "'.replace(/{\\$dataRecordId}/g,dataRecordId);\r\n");
    html.append("}\r\n");
    html.append("function overlayInsertPageBreakClose(dataRecordId) {\r\n");
    html.append("document.getElementById('overlayInsertPageBreakID_' + dataRecordId).style.display = 'none';\r\n");
    html.append("}\r\n");

    // manage transaction overlay
    html.append("function overlayManageTransactionsOn(transactionId) {\r\n");
    html.append("document.getElementById('overlayManageTransactionsID_' + transactionId).style.display = '';\r\n");
    html.append("document.getElementById('overlayManageTransactionsID_' + transactionId).innerHTML = '" + overlayManageTransactionsHTML + "'.replace(/{\\$transactionId}/g,transactionId);\r\n");
    html.append("}\r\n");
    html.append("function overlayManageTransactionsClose(transactionId) {\r\n");
    html.append("document.getElementById('overlayManageTransactionsID_' + transactionId).style.display = 'none';\r\n");
    html.append("}\r\n");

    // content verification & failure action overlay
    html.append("function overlayModifyContentTestOn(dataRecordId) {\r\n");
    // Uses a single element in the parent document, so a single overlay serves every row. The
    // per-record cells of the other overlays work differently.
    html.append("parent.document.getElementById('overlayModifyContentTestID').style.display = '';\r\n");
    html.append("parent.document.getElementById('overlayModifyContentTestID').innerHTML = '" + overlayModifyContentTestHTML + "'.replace(/{\\$dataRecordId}/g,dataRecordId);\r\n");
    html.append("}\r\n");
    
    html.append("// -->\r\n");
    html.append("</script>\r\n");
    
    // Holds the collapse state of the most recent page break. Records after it inherit that state
    // until the next page break is reached.
    boolean collapsed = false;    
    int cellSpacing = 2;
    // Table cell spacing is 1 when the user's background color is FFFFFF and 2 for any other
    // color.
    if (ServerCookie.getBgColor(request).equalsIgnoreCase("FFFFFF")) cellSpacing = 1;
    
    // store display list for later use
    DisplayListCache displayListCache = new DisplayListCache();
    displayListCache.putToSession(request);
    
    // main method code
    html.append("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=2><TR><TD>");
    html.append("<TABLE BORDER=0 CELLPADDING=2 CELLSPACING=" + cellSpacing + ">\r\n");
    
    // testNumber starts at -1, so the first counted record, usually the first page break, gets
    // test number 0.
    int newPageBreakCount = 0;
    int testNumber = -1;
    int lastTxIndex = -1;
    int lastPageBreakIndex = -1;
    
    // create current filter
    ProxyDataDumpSessionFilter sessionFilter = cmd.getSessionFilter(); 
    // Mirrors the server's session filter. The fourth flag is always false here, and the same
    // construction is used in doRecorderOutput.
    HttpFilter filter = new HttpFilter(sessionFilter.hasFilterBinary(), sessionFilter.hasFilterCache(), sessionFilter.hasFilterError(), false, sessionFilter.hasFilterNoHtmlText(), sessionFilter.getFilterHost());		

    // data type 2 = page break, 10 = http url
    // precollect suppressed url records (tree view) and the last visible url record
    for (int index=0; index<vector.size(); index++) {
      ProxyDataRecord pdr = (ProxyDataRecord) vector.elementAt(index); 
      
      if (pdr.getDataType()==ProxyDataRecord.DATA_TYPE_HTTP_DATA) {
        if (filter.isFiltered(pdr)) treeHandler.setSuppressedDataRecordId(pdr.getId());
        else lastTxIndex = index;
      }
    }

    // The second pass renders the records in vector order. The vector index is shown as the item
    // number and used in anchors and popups.
    for (int index=0; index<vector.size(); index++) {
      ProxyDataRecord pdr = (ProxyDataRecord) vector.elementAt(index); 
      
      if (pdr.getDataType()==ProxyDataRecord.DATA_TYPE_PAGE_BREAK) {
        // set collapse state
        collapsed = cmd.isCollapsedPageBreak(index);
        lastPageBreakIndex = index;
      }
      
      // skip filtered url records
      if (pdr.getDataType()==ProxyDataRecord.DATA_TYPE_HTTP_DATA && filter.isFiltered(pdr)) {
        // set last tree entry by force
        if (index<vector.size()-1 && ((ProxyDataRecord) vector.elementAt(index+1)).getDataType()==ProxyDataRecord.DATA_TYPE_PAGE_BREAK) {
          String html_treeTable = "";
          if (txHandler.hasTransactions()) html_treeTable = "<TD NOWRAP>" + treeHandler.getHtmlOutput(index, lastPageBreakIndex) + "</TD>";
          html.append("<TR>" + html_treeTable + "<TD COLSPAN=7>&nbsp;</TD></TR>\r\n");
        }
        // Skipping here, before the counter is incremented, means filtered records take no test
        // number and no cache entry. Example: with records page, URL, hidden URL, URL, the test
        // numbers are 0, 1, -, 2.
        continue;
      } // finish case: filtered url requests
      
      testNumber++;
      
      // fill bookmark information
      displayListCache.add(pdr, index, testNumber);
        
      // url records without response are not displayed
      if (pdr.getDataType()==ProxyDataRecord.DATA_TYPE_HTTP_DATA 
          && pdr.hasHttpResponse() == false) continue; 
      
      // Page-break records stay marked OK. A URL record is OK only if it has both a request and a
      // response, and the status is 200, 202, or 201 with no Location header. Any other URL row is
      // shaded #EEA9A9 instead of #CCCCCC.
      boolean requestNoError = true;
      if (pdr.getDataType()==ProxyDataRecord.DATA_TYPE_HTTP_DATA) {
        requestNoError = false;
        if (pdr.hasHttpRequest() && pdr.hasHttpResponse()) {
          int status = pdr.getHttpResponse().getStatus();
          requestNoError = ((status==200) || (status==202));
          
          // treat 201 without location header as OK
          if ((requestNoError==false) && (status==201) && (pdr.getHttpResponse().getHeaderField("Location")==null)) {
            requestNoError = true;
          }
        }
      }
      
      // Page-break rows are always drawn, while URL rows are drawn only when their page is
      // expanded. That lets a collapsed page show its header alone.
      if (collapsed==false || pdr.getDataType()==ProxyDataRecord.DATA_TYPE_PAGE_BREAK) {
        // html table row
        if (requestNoError==true) html.append("<TR BGCOLOR=#CCCCCC>\r\n");
        else                      html.append("<TR BGCOLOR=#EEA9A9>\r\n");
        
        // output transaction & page title
        if (txHandler.hasTransactions()) {
          if (pdr.getDataType()==ProxyDataRecord.DATA_TYPE_PAGE_BREAK) 
            html.append("<TD NOWRAP BGCOLOR=\"#" + ServerCookie.getBgColor(request) + "\">" + treeHandler.getPageTitleHtmlOutput(index) + "</TD>");
          if (pdr.getDataType()==ProxyDataRecord.DATA_TYPE_HTTP_DATA) 
            html.append("<TD NOWRAP BGCOLOR=\"#" + ServerCookie.getBgColor(request) + "\">" + treeHandler.getHtmlOutput(index, -1) + "</TD>");
        }
      }
      
      // start of main recording info cell
      if (collapsed==false || pdr.getDataType()==ProxyDataRecord.DATA_TYPE_PAGE_BREAK) {
        // Page-break cells get a blue background. URL cells keep the row color chosen above.
        String bgColor = "";
        if (pdr.getDataType()==ProxyDataRecord.DATA_TYPE_PAGE_BREAK) bgColor = " BGCOLOR=\"#96B3DE\"";
        
        // left cell - delete, item number
        html.append("<TD ALIGN=RIGHT NOWRAP HEIGHT=20 WIDTH=100%>");
        
        html.append("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 WIDTH=100%><TR>");
        
        // Each row gets a hidden cell with an id made from the prefix and the record id. The
        // matching overlay On function looks that cell up and fills it, so ids must be unique per
        // record.
        String urlDeleteHref = null;
        if (pdr.getDataType()==ProxyDataRecord.DATA_TYPE_PAGE_BREAK) {
          urlDeleteHref = "javascript:overlayDeletePagesOn(" + pdr.getId() + ")";
          html.append("<TD NOWRAP ID=\"overlayDeletePagesID_" + pdr.getId() + "\" STYLE=\"display:none\" CLASS=\"overlay2\"></TD>");
        }

        if (pdr.getDataType()==ProxyDataRecord.DATA_TYPE_HTTP_DATA) {
          urlDeleteHref = "javascript:overlayDeleteURLsOn(" + pdr.getId() + ")";
          html.append("<TD NOWRAP ID=\"overlayDeleteURLsID_" + pdr.getId() + "\" STYLE=\"display:none\" CLASS=\"overlay2\"></TD>");
        }
        
        // delete
        String IMG_EXCLUDE = "/syteto/webadmininterface/htdocs/vSmallDelete.gif";
        html.append("<TD ALIGN=LEFT NOWRAP" + bgColor + "><A HREF=\"" + urlDeleteHref + "\"><IMG SRC=\"" + IMG_EXCLUDE + "\" WIDTH=13 HEIGHT=11 BORDER=0 TITLE=\"Delete\"></A></TD>");
        
        // The item-number link differs by type. Page breaks open the manage popup using the vector
        // index, while URL records open the insert-page-break overlay using the record id.
        String itemManageHref = null;
        String itemManageTitle = "";
        if (pdr.getDataType()==ProxyDataRecord.DATA_TYPE_PAGE_BREAK) {
          itemManageHref = "javascript:PopupWindowManageItem(" + index + ")";
          itemManageTitle = "Modify Page Break";
        }
        
        if (pdr.getDataType()==ProxyDataRecord.DATA_TYPE_HTTP_DATA) {
          itemManageHref = "javascript:overlayInsertPageBreakOn(" + pdr.getId() + ")";
          itemManageTitle = "Add Transaction / Insert Page Break";
          html.append("<TD NOWRAP ID=\"overlayInsertPageBreakID_" + pdr.getId() + "\" STYLE=\"display:none\" CLASS=\"overlay2b\"></TD>");
        }

        // item number
        html.append("<TD ALIGN=RIGHT NOWRAP WIDTH=100%" + bgColor + ">&nbsp;<A NAME=\"index" + index + "\"></A><A HREF=\"" + itemManageHref + "\" TITLE=\"" + itemManageTitle + "\">" + index + "</A></TD>");
        
        html.append("</TR></TABLE>");
        
        html.append("</TD>\r\n");
      }
      
      // http test number
      if (collapsed==false || pdr.getDataType()==ProxyDataRecord.DATA_TYPE_PAGE_BREAK) {
        // The test-number cell of a URL record is colored by its verification settings. With no
        // test it is uncolored. With a test whose failure action is 1 it is yellow, meaning
        // continue. Any other failure action is red, meaning abort the loop. The anchor "test"
        // plus the number makes the row reachable by test number.
        if (pdr.getDataType()==ProxyDataRecord.DATA_TYPE_HTTP_DATA) {
          String failureActionColor = "";
          String failureActionTitle = "";
          if (pdr.hasHttpContentTest()) {
            failureActionColor = " style=\"background-color:#EEA9A9\"";
            failureActionTitle = "Failure Action: Abort Loop &gt;&gt; Next Loop";
            if (pdr.getHttpContentTest().getFailureAction() == 1) {
              failureActionColor = " style=\"background-color:#FCF398\"";
              failureActionTitle = "Failure Action: None - Continue Loop";
            }
          }
          html.append("<TD ALIGN=RIGHT NOWRAP WIDTH=25" + failureActionColor + " ID=\"contentTestFailureActionColorID_"+ pdr.getId() + "\"><A NAME=\"test" + testNumber + "\">[</A><A HREF=\"javascript:overlayModifyContentTestOn('" + pdr.getId() + "')\" ID=\"contentTestFailureActionTitleID_" + pdr.getId() + "\" TITLE=\"" + failureActionTitle + "\">" + testNumber + "</A>]</TD>");
        }
        else {
          html.append("<TD ALIGN=RIGHT NOWRAP WIDTH=25><A NAME=\"test" + testNumber + "\">[" + testNumber + "]</A></TD>");
        }
      }
      
      // http parallel / serial
      if (pdr.hasHttpRequest()) {
        if (collapsed==false) {
          String concurrencyModeText = "S";
          if (pdr.getHttpRequest().getExecuteAsParallelThread()) concurrencyModeText = "P";
          if (pdr.getHttpRequest().getProtectFromAutoConfig()) concurrencyModeText = "<B>" + concurrencyModeText + "</B>";
          html.append("<TD ALIGN=CENTER><A HREF=\"javascript:PopupWindowManageConcurrency('" + pdr.getId() + "')\" TITLE=\"Configure Serial/Parallel Runtime Execution\">" + concurrencyModeText + "</A></TD>");
        }
      }
      else {
        html.append("<TD>&nbsp;</TD>");
      }
      
      // right cell - rest
      switch (pdr.getDataType()) {
        // Page-break header row. This label matches the page-break data type, and 10 below matches
        // HTTP data.
        case 2: {
          HttpPageBreak httpPageBreak = pdr.getHttpPageBreak();
          
          String contentSrc = "/syteto/webadmininterface/MainRecorderIframeWeblet" + 
                              "?" + "viewMode=" + viewMode;
          if (key==null) contentSrc = "/syteto/webadmininterface/KeyNotValidWeblet" + "?" + "noHtmlPageHeader=1";
          
          String imgCollapse = "";
          // The link reloads MainRecorderIframe with cIndex set to this page break's vector index
          // and collapse set to the opposite of the current state.
          if (collapsed==false) imgCollapse = "<A HREF=\"" + contentSrc + "&collapse=1&cIndex=" + index + "\" TARGET=\"MainRecorderIframe\"><IMG SRC=\"" + IMG_COLLAPSE_MINUS + "\" WIDTH=13 HEIGHT=14 BORDER=0 TITLE=\"Collapse Page\"></A>";
          else                  imgCollapse = "<A HREF=\"" + contentSrc + "&collapse=0&cIndex=" + index + "\" TARGET=\"MainRecorderIframe\"><IMG SRC=\"" + IMG_COLLAPSE_PLUS  + "\" WIDTH=13 HEIGHT=14 BORDER=0 TITLE=\"Expand Page\"></A>";
          
          // Pages are numbered from 1 in vector order. Collapsed pages count as well.
          newPageBreakCount++;
          
          String delay = "";
          // A delay taken from a variable shows as {$name}. Otherwise it shows as milliseconds
          // divided by 1000, for example 5000 becomes 5.
          if (httpPageBreak.getDelaySecondsVarName()==null) delay = "" + httpPageBreak.getDelayMillis()/1000;
          else                                              delay = "{$" + httpPageBreak.getDelaySecondsVarName() + "}";
          
          // A negative maximum means no limit is set, and it shows as "---".
          String maxAcceptableResponseTime = "---";
          if (pdr.getMaxAcceptableResponseTime()>=0) maxAcceptableResponseTime = Lib.formatLong(pdr.getMaxAcceptableResponseTime());
          
          html.append("<TD COLSPAN=4 NOWRAP BGCOLOR=#A0A0A0><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR><TD VALIGN=BOTTOM>" + imgCollapse + "</TD>" +
                      "<TD NOWRAP VALIGN=BOTTOM>&nbsp;<B>Page #" + newPageBreakCount + ": " + SssiGetDataRecordDetails.htmlToHtml(httpPageBreak.getComment(), false) + "</B>&nbsp;&nbsp;&nbsp;" +
                      "<SPAN style=\"background-color:#96B3DE\">&nbsp;User's think time:&nbsp;<A HREF=\"javascript:PopupWindowManageItem(" + index + ")\" TITLE=\"Modify Page Break\">" + delay + " seconds</A>&nbsp;&nbsp;&plusmn;" + httpPageBreak.getRandomization() + "%&nbsp;</SPAN>&nbsp;" +
                      "<SPAN style=\"background-color:#96B3DE\">&nbsp;Max. acceptable response time: <A HREF=\"javascript:PopupWindowManageItem(" + index + ")\" TITLE=\"Modify Page Break\">" + maxAcceptableResponseTime + " ms</A>&nbsp;</SPAN></TD></TR></TABLE></TD>\r\n");
          // The page-break row is closed here. When the page is expanded, the column header row
          // opened below is the one closed after the switch. When collapsed, no header is opened
          // and that closing append is skipped.
          html.append("</TR>\r\n");
          
          // column header row
          if (collapsed==false) {
            html.append("<TR BGCOLOR=#CCCCCC>\r\n");
            if (txHandler.hasTransactions()) html.append("<TD NOWRAP BGCOLOR=\"#" + ServerCookie.getBgColor(request) + "\">" + treeHandler.getBlankHtmlOutput() + "</TD>");
            html.append("<TD NOWRAP>&nbsp;<B>Item</B></TD>");
            html.append("<TD NOWRAP><B>Test</B></TD>");
            html.append("<TD NOWRAP ALIGN=\"CENTER\">&nbsp;<B>E</B>&nbsp;</TD>");
            html.append("<TD NOWRAP><B>HTTP Request</B>&nbsp;&nbsp;<IMG SRC=\"" + ARROW_BLACK_LEFT + "\" WIDTH=11 HEIGHT=10>&nbsp;&nbsp;<B>HTTP Response</B></TD>");
            html.append("<TD NOWRAP><B>Time</B></TD>");
            html.append("<TD NOWRAP><B>Max.</B></TD>");
            html.append("<TD NOWRAP><B>Response Verification</B></TD>");
          }
          break;
        }
        // URL row. When the page is collapsed nothing is appended, but the checks still run.
        case 10:
          if (collapsed==false) html.append("<TD NOWRAP>");
          
          if (pdr.hasHttpRequest()) {
            syteto.proxysniffer.HttpRequest httpRequest = pdr.getHttpRequest();
            
            Date httpRequestStartDate = httpRequest.getRequestStartDate();
            String gotoHRRHref = "javascript:PopupWindowEditHttpRequestHeaderFields('" + index + "')";
            String gotoHRRPopupHref = "javascript:PopupWindowItemDetails('?displayIndex=" + index + "')";
            
            // The response-type icon links to the request header editor. The URL text links to the
            // details popup.
            if (collapsed==false) html.append(getResponseImage(pdr, gotoHRRHref));
            
            if (collapsed==false) {
              String httpMethod = httpRequest.getHttpMethod();
              while(httpMethod.length()<4) httpMethod += " ";
              html.append(httpMethod);
            }
            
            if (collapsed==false) {
              String hrefUrl = httpRequest.getUrl();
              // A URL longer than 80 characters is cut to its first 76 plus " ...", making exactly
              // 80. For example, a 120-character URL shows its first 76 characters.
              if (hrefUrl.length()>80) hrefUrl = hrefUrl.substring(0,76) + " ...";
              html.append(" ");
              html.append("<A HREF=\"" + gotoHRRPopupHref + "\" TITLE=\"Request & Response Details ... / Var Handler\">");
              html.append(Lib.toHtmlText(hrefUrl));
              html.append("</A>");
            }
          }
          else {
            if (collapsed==false) html.append("[--- no http request data ---]");
          }
          
          if (collapsed==false) html.append("&nbsp;&nbsp;<IMG SRC=\"" + ARROW_BLACK_LEFT + "\" WIDTH=11 HEIGHT=10>&nbsp;&nbsp;");

          if (pdr.hasHttpResponse()) {
            HttpResponse httpResponse = pdr.getHttpResponse();
            
            // The response status code is shown first, then the content type, or a placeholder
            // when the content type is null.
            if (collapsed==false) html.append(httpResponse.getStatus());
            if (collapsed==false) {
              html.append("&nbsp;&nbsp;");
              String contentType = httpResponse.getContentType();
              if (contentType!=null) html.append(Lib.toHtmlText(contentType));
              else html.append("-- no content type --");
            }
          }
          else {
            if (collapsed==false) html.append("[-- no http response data --]");
          }
          
          if (collapsed==false) html.append("</TD>\r\n");
          
          // The elapsed time is the response end minus the request start, for example 10.000s to
          // 10.350s gives 350 ms. The cell is left blank when either side or either date is
          // missing.
          if (collapsed==false) {
            html.append("<TD NOWRAP ALIGN=RIGHT>&nbsp;");
            if (pdr.hasHttpRequest() && pdr.hasHttpResponse()) {
              Date tmpHrReqStart = pdr.getHttpRequest().getRequestStartDate();
              Date tmpHrResEnd   = pdr.getHttpResponse().getResponseEndDate();
              if (tmpHrReqStart != null && tmpHrResEnd != null)
                html.append(Lib.formatLong(tmpHrResEnd.getTime() - tmpHrReqStart.getTime()) + " ms");
            }
            html.append("&nbsp;</TD>");
          }
          
          // The link to edit this URL's maximum acceptable response time. A negative stored value
          // shows as "--- ms".
          if (collapsed==false) {
            html.append("<TD NOWRAP ALIGN=RIGHT>&nbsp;");
            if (pdr.hasHttpRequest() && pdr.hasHttpResponse()) {
              if (pdr.getMaxAcceptableResponseTime()>=0) {
                html.append("<A HREF=\"javascript:PopupWindowManageMaxAcceptableResponseTime('" + pdr.getId() + "')\">" + Lib.formatLong(pdr.getMaxAcceptableResponseTime()) + " ms" + "</A>");
              } 
              else {
                html.append("<A HREF=\"javascript:PopupWindowManageMaxAcceptableResponseTime('" + pdr.getId() + "')\">" + "--- ms" + "</A>");
              }
            }
            html.append("&nbsp;</TD>");
          }
          
          // URLs with a content test show the summary from getContentTestAbstractInformation, with
          // two links to the edit overlay. Other URLs get an empty cell.
          if (collapsed==false) {
            if (pdr.hasHttpContentTest()) {
              
              HttpContentTest httpContentTest = pdr.getHttpContentTest();
              
              html.append("<TD NOWRAP BGCOLOR=#CCCCCC><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
              html.append("<TD NOWRAP style=\"padding-left:3px;padding-right:5px\"><A HREF=\"javascript:overlayModifyContentTestOn('" + pdr.getId() + "')\"><IMG SRC=\"/syteto/webadmininterface/htdocs/smallDetails.gif\" WIDTH=11 HEIGHT=11 BORDER=0 TITLE=\"Modify Response Verification &amp; Failure Action\"></A></TD>");
              html.append("<TD NOWRAP><A HREF=\"javascript:overlayModifyContentTestOn('" + pdr.getId() + "')\" ID=\"contentTestAbstractID_" + pdr.getId() + "\" TITLE=\"Modify Response Verification &amp; Failure Action\" class=\"noMarkHyperlink\">" + getContentTestAbstractInformation(httpContentTest) + "</A></TD>");
              html.append("</TR></TABLE></TD>");
              
            } else {
              html.append("<TD NOWRAP>&nbsp;</TD>");
            }
          }
          
          break;
      }
      
      // Closes the URL row, or the column header row opened after a page break.
      if (collapsed==false) html.append("</TR>\r\n");
      
      // set last tree entry by force
      if (index<vector.size()-1 && ((ProxyDataRecord) vector.elementAt(index+1)).getDataType()==ProxyDataRecord.DATA_TYPE_PAGE_BREAK) {
        String html_treeTable = "";
        if (txHandler.hasTransactions()) html_treeTable = "<TD NOWRAP>" + treeHandler.getHtmlOutput(lastPageBreakIndex, -1) + "</TD>";
        html.append("<TR>" + html_treeTable + "<TD COLSPAN=7>&nbsp;</TD></TR>\r\n");
      }
      
      // set last tree entry by force
      if (index==lastTxIndex && ((ProxyDataRecord) vector.elementAt(index)).getDataType()==ProxyDataRecord.DATA_TYPE_HTTP_DATA && txHandler.hasTransactions()) {
        String html_treeTable = "<TD NOWRAP>" + treeHandler.getHtmlOutput(lastPageBreakIndex, -1) + "</TD>";
        html.append("<TR>" + html_treeTable + "<TD COLSPAN=7>&nbsp;</TD></TR>\r\n");
      }
      
    } // finish index for loop

    html.append("</TABLE>\r\n");
    html.append("</TD></TR></TABLE>\r\n");
    return html.toString();
  }

  /**
   * Output session recorder data.
   */
  public static String doRecorderOutput(HttpRequest request, String viewMode, Vector vector, Key key) throws IOException {
    // The buffer starts at 16384 characters. The totals below are local to one page and reset at
    // each page break.
    StringBuffer html = new StringBuffer(16384);
    ProxyAdminNetCmd cmd = new ProxyAdminNetCmd(WebAdmin.adminHost, WebAdmin.adminPort);
    boolean localHost = (request.getVirtualHost().equalsIgnoreCase("127.0.0.1") ||
                         request.getVirtualHost().equalsIgnoreCase("localhost") ||
                         request.getVirtualHost().equalsIgnoreCase(Lib.getLocalHostName()) ||
                         request.getVirtualHost().equalsIgnoreCase(Lib.getLocalHostIpAddress()));
    
    String userBgColor = ServerCookie.getBgColor(request);
    // The stack collects the inner loops of the pages seen so far. displayInnerLoops draws one bar
    // per entry in its color list at the left of each row.
    InnerLoopStack stack = new InnerLoopStack(userBgColor);
    
    html.append("<script type=\"text/javascript\">\r\n");
    html.append("<!--\r\n");
    
    // delete pages
    html.append("function overlayDeletePagesOn(dataRecordId) {\r\n");
    html.append("document.getElementById('overlayDeletePagesID_' + dataRecordId).style.display = '';\r\n");
    html.append("document.getElementById('overlayDeletePagesID_' + dataRecordId).innerHTML = '" + overlayDeletePagesHTML + "'.replace(/{\\$dataRecordId}/g,dataRecordId);\r\n");
    html.append("}\r\n");
    html.append("function overlayDeletePagesClose(dataRecordId) {\r\n");
    html.append("document.getElementById('overlayDeletePagesID_' + dataRecordId).style.display = 'none';\r\n");
    html.append("}\r\n");
    
    // delete urls
    html.append("function overlayDeleteURLsOn(dataRecordId) {\r\n");
    html.append("document.getElementById('overlayDeleteURLsID_' + dataRecordId).style.display = '';\r\n");
    html.append("document.getElementById('overlayDeleteURLsID_' + dataRecordId).innerHTML = '" + overlayDeleteURLsHTML + "'.replace(/{\\$dataRecordId}/g,dataRecordId);\r\n");
    html.append("}\r\n");
    html.append("function overlayDeleteURLsClose(dataRecordId) {\r\n");
    html.append("document.getElementById('overlayDeleteURLsID_' + dataRecordId).style.display = 'none';\r\n");
    html.append("}\r\n");
    
    // insert pagebreak overlay
    html.append("function overlayInsertPageBreakOn(dataRecordId) {\r\n");
    html.append("document.getElementById('overlayInsertPageBreakID_' + dataRecordId).style.display = '';\r\n");
    html.append("document.getElementById('overlayInsertPageBreakID_' + dataRecordId).innerHTML = '" + overlayInsertPageBreakHTML + "'.replace(/{\\$dataRecordId}/g,dataRecordId);\r\n");
    html.append("}\r\n");
    html.append("function overlayInsertPageBreakClose(dataRecordId) {\r\n");
    html.append("document.getElementById('overlayInsertPageBreakID_' + dataRecordId).style.display = 'none';\r\n");
    html.append("}\r\n");
    
    // manage transaction overlay
    html.append("function overlayManageTransactionsOn(transactionId) {\r\n");
    html.append("document.getElementById('overlayManageTransactionsID_' + transactionId).style.display = '';\r\n");
    html.append("document.getElementById('overlayManageTransactionsID_' + transactionId).innerHTML = '" + overlayManageTransactionsHTML + "'.replace(/{\\$transactionId}/g,transactionId);\r\n");
    html.append("}\r\n");
    html.append("function overlayManageTransactionsClose(transactionId) {\r\n");
    html.append("document.getElementById('overlayManageTransactionsID_' + transactionId).style.display = 'none';\r\n");
    html.append("}\r\n");

    // recorded url performance data overlay
    html.append("function overlayRecordedUrlPerformanceDataOn(displayIndex) {\r\n");
    html.append("document.getElementById('overlayRecordedUrlPerformanceDataID_' + displayIndex).style.display = '';\r\n");
    html.append("document.getElementById('overlayRecordedUrlPerformanceDataID_' + displayIndex).innerHTML = '" + overlayRecordedUrlPerformanceDataHTML + "'.replace(/{\\$displayIndex}/g,displayIndex);\r\n");
    html.append("}\r\n");
    html.append("function overlayRecordedUrlPerformanceDataClose(displayIndex) {\r\n");
    html.append("document.getElementById('overlayRecordedUrlPerformanceDataID_' + displayIndex).style.display = 'none';\r\n");
    html.append("}\r\n");

    // content verification & failure action overlay
    html.append("function overlayModifyContentTestOn(dataRecordId) {\r\n");
    html.append("parent.document.getElementById('overlayModifyContentTestID').style.display = '';\r\n");
    html.append("parent.document.getElementById('overlayModifyContentTestID').innerHTML = '" + overlayModifyContentTestHTML + "'.replace(/{\\$dataRecordId}/g,dataRecordId);\r\n");
    html.append("}\r\n");
    
    html.append("// -->\r\n");    
    html.append("</script>\r\n");
    
    html.append("<IMG SRC=\"" + IMG_TRANSP + "\" WIDTH=1 HEIGHT=4><BR>");
    
    // Per-page accumulators: first request start, latest response end, bytes and request count.
    // They feed insertPageSummary and are reset at each page break.
    Date transactionBegDate = null;
    Date transactionEndDate = null;
    long transactionBytes = 0;
    long transactionCount = 0;
    int newPageBreakCount = 0;
    boolean collapsed = false;
    // The same spacing rule as doCompilerOutput: 1 on a FFFFFF background, otherwise 2.
    int cellSpacing = 2;
    if (ServerCookie.getBgColor(request).equalsIgnoreCase("FFFFFF")) cellSpacing = 1;
    
    html.append("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=2><TR><TD>");
    html.append("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=" + cellSpacing + ">\r\n");
    
    // store display list for later use
    DisplayListCache displayListCache = new DisplayListCache();
    displayListCache.putToSession(request);
    
    // Starts at -1, so the first counted record gets test number 0. Unlike the compiler view,
    // records without a response are counted and shown here.
    int testNumber = -1;
    // Stays -1 until the first page break. insertPageSummary passes it to markPosition.
    long lastPageBreakId = -1;

    // create current filter
    ProxyDataDumpSessionFilter sessionFilter = cmd.getSessionFilter();
    HttpFilter filter = new HttpFilter(sessionFilter.hasFilterBinary(), sessionFilter.hasFilterCache(), sessionFilter.hasFilterError(), false, sessionFilter.hasFilterNoHtmlText(), sessionFilter.getFilterHost());
    
    // data type 2 = page break, 10 = http url
    for (int index=0; index<vector.size(); index++) {
      ProxyDataRecord pdr = (ProxyDataRecord) vector.elementAt(index); 
      
      // As in the compiler view, each page break sets the collapse state for the records that
      // follow it.
      if (pdr.getDataType()==ProxyDataRecord.DATA_TYPE_PAGE_BREAK) {
        collapsed = cmd.isCollapsedPageBreak(index);
      }
      
      // create inner loop stack
      if (pdr.isDataTypePageBreak()) {
        PageBreakActionInnerLoop pageBreakActionsInnerLoops[] = pdr.getHttpPageBreak().getPageBreakActionHandler().getPageBreakActionsInnerLoops();
        for (int i=0; i<pageBreakActionsInnerLoops.length; i++) {
          PageBreakActionInnerLoop actionInnerLoop = pageBreakActionsInnerLoops[i];
          stack.pushInnerLoopAction(actionInnerLoop); 
        }
        
        lastPageBreakId = pdr.getId(); 
      } // end create inner loop stack
      
      // check if this record needs to be filtered
      if (pdr.getDataType()==ProxyDataRecord.DATA_TYPE_HTTP_DATA && filter.isFiltered(pdr)) {
        
        // preserve page summary when filtered
        if (index<vector.size()-1 && ((ProxyDataRecord) vector.elementAt(index+1)).getDataType()==ProxyDataRecord.DATA_TYPE_PAGE_BREAK) {
          html.append(insertPageSummary(transactionBegDate, transactionEndDate, transactionBytes, transactionCount, stack, lastPageBreakId));
          html.append("<TR>" + displayInnerLoops(stack) + "<TD COLSPAN=8>&nbsp;</TD></TR>\r\n");
        }
        if (index==(vector.size()-1) && pdr.getDataType()!=ProxyDataRecord.DATA_TYPE_PAGE_BREAK) {
          html.append(insertPageSummary(transactionBegDate, transactionEndDate, transactionBytes, transactionCount, stack, lastPageBreakId));
        }
        
        if (pdr.isDataTypePageBreak()) {
          // mark filtered page break position
          stack.markPosition(pdr.getId()); 
        }

        // Filtered records add nothing to the totals, take no test number and get no cache entry,
        // because all of that happens below this point.
        continue;
      } // finish case: filtered url requests
      
      // Same OK rule as the compiler view: a page break is OK, and a URL is OK when it has both
      // request and response and a status of 200, 202, or 201 without a Location header.
      boolean requestNoError = true;
      if (pdr.getDataType()==ProxyDataRecord.DATA_TYPE_HTTP_DATA) {
        requestNoError = false;
        if (pdr.hasHttpRequest() && pdr.hasHttpResponse()) {
          int status = pdr.getHttpResponse().getStatus();
          requestNoError = ((status==200) || (status==202));
          
          // treat 201 without location header as OK
          if ((requestNoError==false) && (status==201) && (pdr.getHttpResponse().getHeaderField("Location")==null)) {
            requestNoError = true;
          }
        }
      }
      
      // The row opens with the inner-loop bars, so every row of a page lines up under the loops
      // active at that point.
      if (collapsed==false || pdr.getDataType()==ProxyDataRecord.DATA_TYPE_PAGE_BREAK) {
        if (requestNoError==true) html.append("<TR BGCOLOR=#CCCCCC>\r\n");
        else                      html.append("<TR BGCOLOR=#EEA9A9>\r\n");
        html.append(displayInnerLoops(stack));
      }
      
      // The test number is incremented for every unfiltered record, collapsed or not, so numbers
      // stay stable when pages are collapsed or expanded.
      testNumber++;
      
      // fill bookmark information
      displayListCache.add(pdr, index, testNumber);
      
      // html left cell
      if (collapsed==false || pdr.getDataType()==ProxyDataRecord.DATA_TYPE_PAGE_BREAK) {
        String bgColor = "";
        if (pdr.getDataType()==ProxyDataRecord.DATA_TYPE_PAGE_BREAK) bgColor = " BGCOLOR=\"#96B3DE\"";
        
        // left cell - delete, item number
        html.append("<TD ALIGN=RIGHT NOWRAP HEIGHT=20 WIDTH=100%>");
        
        // --- delete box (table) ---
        
        html.append("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 WIDTH=100%><TR>");
        
        String urlDeleteHref = null;
        if (pdr.getDataType()==ProxyDataRecord.DATA_TYPE_PAGE_BREAK) {
          urlDeleteHref = "javascript:overlayDeletePagesOn(" + pdr.getId() + ")";
          html.append("<TD NOWRAP ID=\"overlayDeletePagesID_" + pdr.getId() + "\" STYLE=\"display:none\" CLASS=\"overlay2\"></TD>");
        }

        if (pdr.getDataType()==ProxyDataRecord.DATA_TYPE_HTTP_DATA) {
          urlDeleteHref = "javascript:overlayDeleteURLsOn(" + pdr.getId() + ")";
          html.append("<TD NOWRAP ID=\"overlayDeleteURLsID_" + pdr.getId() + "\" STYLE=\"display:none\" CLASS=\"overlay2\"></TD>");
        }
        
        String IMG_EXCLUDE = "/syteto/webadmininterface/htdocs/vSmallDelete.gif";
        html.append("<TD ALIGN=LEFT NOWRAP" + bgColor + "><A HREF=\"" + urlDeleteHref + "\"><IMG SRC=\"" + IMG_EXCLUDE + "\" WIDTH=13 HEIGHT=11 BORDER=0 TITLE=\"Delete\"></A></TD>");
        
        String itemManageHref = null;
        String itemManageTitle = "";
        // The page-break title here also mentions inserting an inner loop, because the same popup
        // manages this page's loops.
        if (pdr.getDataType()==ProxyDataRecord.DATA_TYPE_PAGE_BREAK) {
          itemManageHref = "javascript:PopupWindowManageItem(" + index + ")";
          itemManageTitle = "Modify Page Break / Insert Inner Loop";
        }
        
        if (pdr.getDataType()==ProxyDataRecord.DATA_TYPE_HTTP_DATA) {
          itemManageHref = "javascript:overlayInsertPageBreakOn(" + pdr.getId() + ")";
          itemManageTitle = "Add Transaction / Insert Page Break";
          html.append("<TD NOWRAP ID=\"overlayInsertPageBreakID_" + pdr.getId() + "\" STYLE=\"display:none\" CLASS=\"overlay2b\"></TD>");
        }
        
        html.append("<TD ALIGN=RIGHT NOWRAP WIDTH=100%" + bgColor + ">&nbsp;<A NAME=\"index" + index + "\"></A><A HREF=\"" + itemManageHref + "\" TITLE=\"" + itemManageTitle + "\">" + index + "</A></TD>");
        
        html.append("</TR></TABLE>");
        
        // --- end delete box (table) ---
        
        html.append("</TD>");
        
        // The same failure-action colors as the compiler view, written as BGCOLOR attributes
        // instead of a style. The cell id lets the edit overlay refer to this cell after a change.
        if (pdr.getDataType()==ProxyDataRecord.DATA_TYPE_HTTP_DATA) {
          String failureActionColor = "";
          String failureActionTitle = "";
          if (pdr.hasHttpContentTest()) {
            failureActionColor = " BGCOLOR=#EEA9A9";
            failureActionTitle = "Failure Action: Abort Loop &gt;&gt; Next Loop";
            if (pdr.getHttpContentTest().getFailureAction() == 1) {
              failureActionColor = " BGCOLOR=#FCF398";
              failureActionTitle = "Failure Action: None - Continue Loop";
            }
          }
          String httpTestNumberHref = "javascript:overlayModifyContentTestOn('" + pdr.getId() + "')";
          html.append("<TD ALIGN=RIGHT" + failureActionColor + " ID=\"contentTestFailureActionColorID_"+ pdr.getId() + "\">&nbsp;[<A HREF=\"" + httpTestNumberHref + "\" TITLE=\"" + failureActionTitle + "\" ID=\"contentTestFailureActionTitleID_" + pdr.getId() + "\">" + testNumber + "</A>]&nbsp;</TD>");
        }
        else {
          html.append("<TD ALIGN=RIGHT>&nbsp;[" + testNumber + "]&nbsp;&nbsp;</TD>");
        }
        
      }
      
      // http parallel / serial
      if (pdr.hasHttpRequest()) {
        if (collapsed==false) {
          String concurrencyModeText = "S";
          if (pdr.getHttpRequest().getExecuteAsParallelThread()) concurrencyModeText = "P";
          if (pdr.getHttpRequest().getProtectFromAutoConfig()) concurrencyModeText = "<B>" + concurrencyModeText + "</B>";
          html.append("<TD ALIGN=CENTER><A HREF=\"javascript:PopupWindowManageConcurrency('" + pdr.getId() + "')\" TITLE=\"Configure Serial/Parallel Runtime Execution\">" + concurrencyModeText + "</A></TD>");
        }
      }
      else {
        html.append("<TD>&nbsp;</TD>");
      }
      
      // time offset within the page
      if (pdr.hasHttpRequest()) {
        
        // The first URL with a request after a page break sets the page start and shows an offset
        // of 0.00 sec. If that request has no start date, the next request is treated as the first
        // one again.
        if (transactionBegDate==null) {
          // first request
          if (pdr.hasHttpRequest()) {
            // text timeline, first entry
            transactionBegDate = pdr.getHttpRequest().getRequestStartDate();
            if (collapsed==false) html.append("<TD ALIGN=RIGHT NOWRAP>&nbsp;" + formatDeltaTime(0) + " sec&nbsp;</TD>\r\n");
            
            // latest response end date up to the next page break
            for (int i=index; i<vector.size(); i++) {
              ProxyDataRecord tmpPdr = (ProxyDataRecord) vector.elementAt(i); 
              if (tmpPdr.hasHttpResponse()) {
                if (tmpPdr.getHttpResponse().getResponseEndDate()!=null) {
                  if (transactionEndDate==null) transactionEndDate = tmpPdr.getHttpResponse().getResponseEndDate();
                  else if (tmpPdr.getHttpResponse().getResponseEndDate().getTime() > transactionEndDate.getTime()) transactionEndDate = tmpPdr.getHttpResponse().getResponseEndDate();
                }
              }
              if (tmpPdr.getDataType()==ProxyDataRecord.DATA_TYPE_PAGE_BREAK) break;
            }
          }
        }
        else {
          // text timeline, delta time
          if (pdr.hasHttpRequest()) {
            // delta time based on first entry
            long tmp = pdr.getHttpRequest().getRequestStartDate().getTime() - transactionBegDate.getTime();
            if (collapsed==false) {
              float sec = tmp / 1000f;
              if (sec>=0) html.append("<TD ALIGN=RIGHT NOWRAP>&nbsp;" + formatDeltaTime(sec) + " sec&nbsp;</TD>\r\n");
              else        html.append("<TD ALIGN=RIGHT NOWRAP>&nbsp;" + "--- sec" + "&nbsp;</TD>\r\n");
            }
          }
        }
      }
      else {
        // Records without a request, such as page breaks, get a 50-pixel spacer in the offset
        // column.
        if (collapsed==false || pdr.getDataType()==ProxyDataRecord.DATA_TYPE_PAGE_BREAK) html.append("<TD><IMG SRC=\"" + IMG_TRANSP + "\" WIDTH=50 HEIGHT=1></TD>\r\n");
      }
      
      // right cell - rest
      switch(pdr.getDataType()) {
        // Page-break header row. Its cell spans four columns and holds the collapse link, the
        // screenshot icon, the page title, the think time and any inner loops.
        case 2: {

          newPageBreakCount++;
          HttpPageBreak httpPageBreak = pdr.getHttpPageBreak();
          
          // The sort call returns nothing, so any reordering applies to the array itself, which
          // the inner-loop loop below renders.
          PageBreakActionInnerLoop pageBreakActionsInnerLoops[] = httpPageBreak.getPageBreakActionHandler().getPageBreakActionsInnerLoops();
          PageBreakActionSortWithRecordVector pageBreakActionInnerLoopSort = new PageBreakActionSortWithRecordVector(vector);

          // sort PageBreakActionInnerLoop list
          pageBreakActionInnerLoopSort.sortByStartPageEndPageNumberReverse(pageBreakActionsInnerLoops);
          
          // prepare IFRAME source
          String contentSrc = "/syteto/webadmininterface/MainRecorderIframeWeblet" + 
                              "?" + "viewMode=" + viewMode;
          if (key==null) contentSrc = "/syteto/webadmininterface/KeyNotValidWeblet" + "?" + "noHtmlPageHeader=1";
          
          String imgCollapse = "";
          if (collapsed==false) imgCollapse = "<A HREF=\"" + contentSrc + "&collapse=1&cIndex=" + index + "\" TARGET=\"MainRecorderIframe\"><IMG SRC=\"" + IMG_COLLAPSE_MINUS + "\" WIDTH=13 HEIGHT=14 BORDER=0 TITLE=\"Collapse Page\"></A>";
          else                  imgCollapse = "<A HREF=\"" + contentSrc + "&collapse=0&cIndex=" + index + "\" TARGET=\"MainRecorderIframe\"><IMG SRC=\"" + IMG_COLLAPSE_PLUS  + "\" WIDTH=13 HEIGHT=14 BORDER=0 TITLE=\"Expand Page\"></A>";
          
          // reset page totals
          transactionBegDate = null;
          transactionEndDate = null;
          transactionBytes = 0;
          transactionCount = 0;
          
          // left colspan text - vertical collapse, id, comment, think delay
          html.append("<TD COLSPAN=4 NOWRAP BGCOLOR=#A0A0A0>");
            
          html.append("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
          html.append("<TD>&nbsp;</TD>");
          
          html.append("<TD VALIGN=CENTER>" + imgCollapse + "</TD>"); // + collapse link
          html.append("<TD>&nbsp;</TD>");
            
          // add screenshot icon only if accessed from the local host
          if (localHost) {
            if (httpPageBreak.getScreenshotImage() == null) 
              html.append("<TD><A HREF=\"javascript:PopupWindowPageBreakScreenshot('" + "?pageId=" + pdr.getId() + "&pageNr=" + newPageBreakCount + "')\" TITLE=\"Add Screenshot\"><IMG SRC=\"" + "/syteto/webadmininterface/htdocs/screenshotEmpty11x11.gif" + "\" WIDTH=11 HEIGHT=11 BORDER=0></A></TD>");
            else
              html.append("<TD><A HREF=\"javascript:PopupWindowPageBreakScreenshot('" + "?pageId=" + pdr.getId() + "&pageNr=" + newPageBreakCount + "')\" TITLE=\"Modify Screenshot\"><IMG SRC=\"" + "/syteto/webadmininterface/htdocs/screenshotFull11x11.gif" + "\" WIDTH=11 HEIGHT=11 BORDER=0></A></TD>");
          }
          else {
            html.append("<TD>&nbsp;</TD>");
          }
          
          // page number and comment
          html.append("<TD NOWRAP VALIGN=CENTER HEIGHT=18>&nbsp;&nbsp;<B>Page #" + newPageBreakCount + ": " + SssiGetDataRecordDetails.htmlToHtml(httpPageBreak.getComment(), false) + "</B>&nbsp;&nbsp;&nbsp;&nbsp;"); 
            
          // right colspan text - think delay, inner loops
            
          String delay1  = "";
          String delay2  = "";
          
          // A fixed delay shows whole seconds, singular only when the quotient is 1. For example,
          // 1000 ms gives "1 second" and 3000 ms gives "3 seconds". A variable delay always says
          // seconds.
          if (httpPageBreak.getDelaySecondsVarName()==null) {
            delay1 = "" + httpPageBreak.getDelayMillis()/1000;
            delay2 = "second";
            if (httpPageBreak.getDelayMillis()/1000!=1) delay2 = "seconds";
          }
          else {
            delay1 = "{$" + httpPageBreak.getDelaySecondsVarName() + "}";
            delay2 = "seconds";
          }
          
          String statementDelay = "<SPAN style=\"background-color:#96B3DE\">&nbsp;User's think time:&nbsp;" + "<A HREF=\"javascript:PopupWindowManageItem(" + index + ")\" TITLE=\"Modify Page Break\">" + delay1 + " " + delay2 + "</A>" + "&nbsp;&nbsp;&plusmn;" + httpPageBreak.getRandomization() + "%" + "&nbsp;</SPAN>";
          statementDelay += "&nbsp;";
          String maxAcceptableResponseTime = "---";
          if (pdr.getMaxAcceptableResponseTime()>=0) maxAcceptableResponseTime = Lib.formatLong(pdr.getMaxAcceptableResponseTime());
          // Its closing TD ends the cell opened for the page number, so the inner-loop cells that
          // follow sit beside it in the same row.
          String statementMaxResponseTime = "<SPAN style=\"background-color:#96B3DE\">&nbsp;Max. acceptable response time: <A HREF=\"javascript:PopupWindowManageItem(" + index + ")\" TITLE=\"Modify Page Break\">" + maxAcceptableResponseTime + " ms" + "</A>&nbsp;</SPAN></TD>";
          String delayLink = statementDelay + statementMaxResponseTime;
          html.append(delayLink);
          
          // action inner loop(s)
          
          for (int i=0; i<pageBreakActionsInnerLoops.length; i++) {
            // edit link
            String modifyInnerLoopHref = "?index=" + index + "&action=modifyInnerLoop" + "&uniqueKey=" + pageBreakActionsInnerLoops[i].getUniqueKey();
            html.append("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=20 HEIGHT=10></TD>");
            html.append("<TD NOWRAP><A HREF=\"javascript:PopupWindowManageItemDetail('" + modifyInnerLoopHref + "')\" TITLE=\"Modify or Delete Inner Loop\"><IMG SRC=\"/syteto/webadmininterface/htdocs/loopBlue.gif\" BORDER=0></A></TD>");
            // description
            html.append("<TD NOWRAP>&nbsp;" + Lib.toHtmlText(pageBreakActionsInnerLoops[i].getLoopDescription()) + "</TD>");
            // times (loop type 1 = fixed count, 2 = count from variable)
            if (pageBreakActionsInnerLoops[i].getLoopType() == 1) {
              // A fixed count of 1 reads "1 iteration", and any other count gets a plural s, for
              // example "5 iterations". Loops counted by a variable always use the plural.
              html.append("<TD NOWRAP>&nbsp;-&nbsp;<A HREF=\"javascript:PopupWindowManageItemDetail('" + modifyInnerLoopHref + "')\" TITLE=\"Modify or Delete Inner Loop\">" + pageBreakActionsInnerLoops[i].getFixedIterationsCount() + "</A>&nbsp;iteration");
              if (pageBreakActionsInnerLoops[i].getFixedIterationsCount()!=1) html.append("s");
              html.append("</TD>");
            }
            if (pageBreakActionsInnerLoops[i].getLoopType() == 2) {
              html.append("<TD NOWRAP>&nbsp;-&nbsp;<A HREF=\"javascript:PopupWindowManageItemDetail('" + modifyInnerLoopHref + "')\" TITLE=\"Modify or Delete Inner Loop\">" + "{$" + pageBreakActionsInnerLoops[i].getVarIterationsVarName() + "}" + "</A>&nbsp;iterations</TD>");
            }
            if (pageBreakActionsInnerLoops[i].isEnablePacing()) {
              html.append("<TD NOWRAP>&nbsp;[pacing]</TD>");
            }
          }
          
          html.append("</TR>");
          
          html.append("</TABLE>");
          html.append("</TD>\r\n");
          // The page-break row closes here. As in the compiler view, the header row below is
          // closed after the switch only when the page is expanded.
          html.append("</TR>\r\n");
          
          // column header row
          if (collapsed==false) {
            // The header has eight columns after the loop bars, matching the COLSPAN=8 spacer rows
            // emitted after each page summary.
            html.append("<TR BGCOLOR=#CCCCCC>\r\n");
            html.append(displayInnerLoops(stack));
            html.append("<TD NOWRAP>&nbsp;<B>Item</B></TD>");
            html.append("<TD NOWRAP>&nbsp;<B>Test</B></TD>");
            html.append("<TD NOWRAP ALIGN=\"CENTER\">&nbsp;<B>E</B>&nbsp;</TD>");
            html.append("<TD NOWRAP>&nbsp;<B>Offset</B>&nbsp;</TD>");
            html.append("<TD NOWRAP>&nbsp;<B>Position</B>&nbsp;</TD>");
            html.append("<TD NOWRAP>&nbsp;<B>Content Size</B>&nbsp;</TD>");
            html.append("<TD NOWRAP>&nbsp;<B>Time</B>&nbsp;</TD>");
            html.append("<TD NOWRAP>&nbsp;<B>HTTP Request</B>&nbsp;&nbsp;<IMG SRC=\"" + ARROW_BLACK_LEFT + "\" WIDTH=11 HEIGHT=10>&nbsp;&nbsp;<B>HTTP Response</B></TD>");
          }
          
          break;
        }
        // URL row: a timeline graphic, content sizes, elapsed time, then the request and response
        // text.
        case 10: {
          
          Date reqStartDate = null;
          Date resEndDate   = null;
          
          // create timeline image and link to graph diagram
          if (pdr.hasHttpRequest()) reqStartDate = pdr.getHttpRequest().getRequestStartDate();
          if (pdr.hasHttpResponse()) resEndDate   = pdr.getHttpResponse().getResponseEndDate();
          
          // if both request & response are available 
          if (transactionBegDate!=null && transactionEndDate!=null && reqStartDate!=null && resEndDate!=null) {
            DataRecordOverviewGraphic grafic = new DataRecordOverviewGraphic(transactionBegDate, transactionEndDate, reqStartDate, resEndDate);
            // add timeline graphic (html link to a java script diagram)
            if (collapsed==false) {
              // unique link
              String strtmp = "javascript:overlayRecordedUrlPerformanceDataOn('" + index + "')";
              
              html.append("<TD NOWRAP><TABLE BORDER=0 CELLSPACING=0 CELLPADDING=0><TR>");
              html.append("<TD NOWRAP ID=\"overlayRecordedUrlPerformanceDataID_" + index + "\" STYLE=\"display:none\" CLASS=\"overlay2\"></TD>");
              html.append("<TD NOWRAP style=\"padding-left:3px;padding-right:3px\">" + grafic.getGraphic(strtmp)  + "</TD>");
              html.append("</TR></TABLE></TD>\r\n");
            }
          } 
          else {
            if (collapsed==false) html.append("<TD>&nbsp;</TD>\r\n");
          }
          
          // total received bytes
          if (pdr.hasHttpResponse()) {
            int reqSize = -1;
            if (pdr.hasHttpRequest()) reqSize = pdr.getHttpRequest().getContentLength();
            long resSize = pdr.getHttpResponse().getContentLength();
            if (collapsed==false) {
              html.append("<TD NOWRAP ALIGN=RIGHT>&nbsp;");
              if (reqSize>=0) html.append(Lib.formatInt(reqSize) + "&nbsp;+&nbsp;");
              if (resSize>=0) html.append(Lib.formatLong(resSize));
              else            html.append("---");
              html.append("&nbsp;bytes&nbsp;</TD>\r\n");
            }
            // Only positive sizes are added to the page total. For the example above the total
            // grows by 10752, while -1 and 0 add nothing.
            if (reqSize > 0) transactionBytes += reqSize;
            if (resSize > 0) transactionBytes += resSize;
          } 
          else {
            if (collapsed==false) html.append("<TD>&nbsp;</TD>\r\n");
          } 
          
          // The elapsed time is the response end minus the request start, and is shown only when
          // both dates exist.
          if ((reqStartDate!=null) && (resEndDate!=null)) {
            if (collapsed==false) html.append("<TD NOWRAP ALIGN=RIGHT>&nbsp;" + Lib.formatLong(resEndDate.getTime() - reqStartDate.getTime()) + " ms&nbsp;</TD>\r\n");
          } 
          else {
            if (collapsed==false) html.append("<TD>&nbsp;</TD>\r\n");
          }
          
          if (collapsed==false) html.append("<TD NOWRAP>");
          
          if (pdr.hasHttpRequest()) {
            // Every URL record with a request adds to the page's request count, even when the page
            // is collapsed.
            transactionCount++;
            syteto.proxysniffer.HttpRequest httpRequest = pdr.getHttpRequest();
            
            Date httpRequestStartDate = httpRequest.getRequestStartDate();
            String gotoHRRHref = "javascript:PopupWindowEditHttpRequestHeaderFields('" + index + "')";
            String gotoHRRPopupHref = "javascript:PopupWindowItemDetails('?displayIndex=" + index + "')";
            
            if (collapsed==false) html.append(getResponseImage(pdr, gotoHRRHref));
            
            if (collapsed==false) {
              String httpMethod = httpRequest.getHttpMethod();
              while(httpMethod.length()<4) httpMethod += " ";
              // Padded to four characters as in the compiler view. Unlike that view, the full URL
              // is shown below without truncation.
              html.append("<SPAN style=\"vertical-align:text-top;\">" + httpMethod + "</SPAN>");
            }
            
            if (collapsed==false) {
              html.append(" ");
              html.append("<A HREF=\"" + gotoHRRPopupHref + "\" style=\"vertical-align:text-top;\" TITLE=\"Request & Response Details ... / Var Handler\">");
              html.append(Lib.toHtmlText(httpRequest.getUrl()));
              html.append("</A>");
            }
          }
          else {
            if (collapsed==false) html.append("[--- no http request data ---]");
          }
          
          if (collapsed==false) html.append("&nbsp;&nbsp;<IMG SRC=\"" + ARROW_BLACK_LEFT + "\" WIDTH=11 HEIGHT=10>&nbsp;&nbsp;");

          if (pdr.hasHttpResponse()) {
            HttpResponse httpResponse = pdr.getHttpResponse();
            
            Date httpResponseEndDate = httpResponse.getResponseEndDate();
            if (collapsed==false) html.append(httpResponse.getStatus());
            if (collapsed==false) {
              // The status text follows the code in parentheses when present, for example "404
              // (Not Found)".
              String httpMessage = httpResponse.getStatusText();
              if (httpMessage!=null) html.append(" (" + Lib.toHtmlText(httpMessage) + ")");
              html.append("&nbsp;&nbsp;");
              
              String contentType = httpResponse.getContentType();
              if (contentType!=null) html.append(Lib.toHtmlText(contentType));
              else     html.append("-- no content type --");
              
              // A recorded failure text is shown in red. When the execution step is neither -1 nor
              // 60, a "Failed at:" prefix naming that step comes first.
              if (pdr.getFailureExceptionText()!=null) {
                html.append("&nbsp;");
                html.append("<SPAN style=\"background-color:#EEA9A9\">");
                if (pdr.getExecutionStep()!=-1 && 
                    pdr.getExecutionStep()!=60) {
                  html.append("Failed at: ");
                  html.append(ProxyDataRecord.executionStepToString(pdr.getExecutionStep()));
                  html.append(", ");
                }
                html.append(Lib.toHtmlText(pdr.getFailureExceptionText()));
                html.append("</SPAN>");
              }
            }
          }
          else {
            // Without a response, the same failure text is shown, but without the red span.
            if (collapsed==false) {
              html.append("[-- no http response data --]");
              if (pdr.getFailureExceptionText()!=null) {
                html.append("&nbsp;");
                if (pdr.getExecutionStep()!=-1 && 
                    pdr.getExecutionStep()!=60) {
                  html.append("Failed at: ");
                  html.append(ProxyDataRecord.executionStepToString(pdr.getExecutionStep()));
                  html.append(", ");
                }
                html.append(Lib.toHtmlText(pdr.getFailureExceptionText()));
              }
            }
          }
          
          if (collapsed==false) html.append("</TD>\r\n");
          
          break;
        } // end case: http url data
        
        default:
        
          // Any data type other than the two handled cases becomes an "invalid data" cell when the
          // page is expanded.
          if (collapsed==false) html.append("<TD COLSPAN=4 NOWRAP>[-- invalid data --]</TD>\r\n");
          
      } // end switch 
      
      // Closes the URL row, or the header row opened after an expanded page break.
      if (collapsed==false) html.append("</TR>\r\n");
      
      // page summary before the next page break or at the end
      if (index<vector.size()-1 && ((ProxyDataRecord) vector.elementAt(index+1)).getDataType()==ProxyDataRecord.DATA_TYPE_PAGE_BREAK) {
        html.append(insertPageSummary(transactionBegDate, transactionEndDate, transactionBytes, transactionCount, stack, lastPageBreakId));
        html.append("<TR>" + displayInnerLoops(stack) + "<TD COLSPAN=8>&nbsp;</TD></TR>\r\n");
      }
      // At the end of the vector the last page is summarized too, unless the last record is itself
      // a page break, which has nothing to sum.
      if (index==(vector.size()-1) && pdr.getDataType()!=ProxyDataRecord.DATA_TYPE_PAGE_BREAK) {
        html.append(insertPageSummary(transactionBegDate, transactionEndDate, transactionBytes, transactionCount, stack, lastPageBreakId));
      }
      
    }
    
    html.append("</TABLE>\r\n");
    html.append("</TD></TR></TABLE>\r\n");
    
    return html.toString();
  }
  
  /**
   * compact method to output the inner loops colors.
   */
  private static String displayInnerLoops(InnerLoopStack stack) {
    // Draws one thin bar per entry in the stack's color list, each bar followed by a 2-pixel gap.
    // For example, two active loops give four inner cells. With an empty list, the result is a
    // single 1x1 cell in the user's background color.
    ServerImageColor colorList[] = stack.getColorList();
    if (colorList.length==0) return "<TD BGCOLOR=\"#" + stack.getUserBgColor() + "\"><IMG SRC=\"" + IMG_TRANSP + "\" WIDTH=1 HEIGHT=1></TD>"; 
    StringBuffer html = new StringBuffer();
    html.append("<TD NOWRAP BGCOLOR=\"#" + stack.getUserBgColor() + "\" VALIGN=CENTER><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 HEIGHT=\"100%\"><TR>"); 
    
    for (int i=0; i<colorList.length; i++) {
      html.append("<TD NOWRAP VALIGN=CENTER ALIGN=CENTER><IMG SRC=\"/syteto/webadmininterface/htdocs/000000.gif\" WIDTH=2 HEIGHT=17></TD>");
      html.append("<TD><IMG SRC=\"" + IMG_TRANSP + "\" WIDTH=2 HEIGHT=1></TD>");
    }
    html.append("</TR></TABLE></TD>"); 
    
    return html.toString();
  }
  
  /**
   * Emits a Total row only when the page has both a start and an end date. markPosition runs in
   * every case with the page-break id passed in, so inner-loop tracking advances even for pages
   * without a summary.
   */
  private static String insertPageSummary(Date transactionBegDate, Date transactionEndDate, long transactionBytes, long transactionCount, InnerLoopStack stack, long lastPageBreakId) {
    StringBuffer html = new StringBuffer(256);
    
    if (transactionBegDate!=null && transactionEndDate!=null) {
      
      // write final bytes
      float bytesPerSec = -1;
      // Bytes divided by milliseconds gives roughly kilobytes per second. For example, 50000 bytes
      // over 2000 ms gives 25.0, shown as "25.00 kbytes/sec". With no bytes, the rate stays -1 and
      // is not shown.
      if (transactionBytes>0) bytesPerSec = transactionBytes / (float)(transactionEndDate.getTime() - transactionBegDate.getTime());
      html.append("<TR>");
      html.append(displayInnerLoops(stack));
      html.append("<TD COLSPAN=4 NOWRAP>&nbsp;<B>Total:</B>&nbsp;</TD>");
      html.append("<TD NOWRAP>&nbsp;<B>" + formatDeltaTime((transactionEndDate.getTime() - transactionBegDate.getTime()) / 1000f) + " sec" + "</B>&nbsp;</TD>");
      html.append("<TD NOWRAP>&nbsp;<B>" + Lib.formatLong(transactionBytes) + " bytes" + "</B>&nbsp;</TD>");
      html.append("<TD>&nbsp;</TD>");
      String strRequest = "Requests";
      // A count of exactly 1 uses the singular "Request". Any other count, including 0, uses
      // "Requests".
      if (transactionCount==1) strRequest = "Request";
      html.append("<TD NOWRAP>&nbsp;<B>" + Lib.formatLong(transactionCount) + " " + strRequest);
      if (bytesPerSec>0) html.append("  , " + formatDeltaTime(bytesPerSec) + " kbytes/sec");
      html.append("</B>&nbsp;</TD>");
      html.append("</TR>\r\n");
    }

    // mark position of the last page break
    stack.markPosition(lastPageBreakId); 
    
    return html.toString();
  }

  /**
   * Formats with two decimals and no leading zeros beyond one digit. For example, 1.25f becomes
   * "1.25" and 0 becomes "0.00". A new format object is made on each call.
   */
  private static String formatDeltaTime(float val) {
    DecimalFormatSymbols symbols = new DecimalFormatSymbols();
    symbols.setGroupingSeparator(ProxySnifferSettings.defaultNumberGroupingSeparator);
    
    return new DecimalFormat("###0.00", symbols).format(val);
  }
  
  private static String checked(boolean checked) {
    // Returns the attribute text to insert into a checkbox tag: " CHECKED " when true, nothing
    // when false.
    if (!checked) return "";
    return " CHECKED ";
  }
  
  private static String getResponseImage(ProxyDataRecord pdr, String gotoHRRHref) {
    // Non-HTTP records get an empty string, so callers can append the result without checking the
    // type.
    if (pdr.getDataType()!=ProxyDataRecord.DATA_TYPE_HTTP_DATA) return "";
    
    StringBuffer html = new StringBuffer(128);

    html.append("&nbsp;<A HREF=\"" + gotoHRRHref + "\">");

    // output response image first
    html.append("<IMG SRC=\"");
    // A record marked nonexecutable gets the caution icon before any response check. After that, a
    // missing response gets the error icon.
    if (pdr.isMarkedAsNonexecutable()) html.append(SPECIAL_OPTION);
    else if (pdr.hasHttpResponse()==false) html.append(RESPONSE_ERROR);
    else {
      HttpResponse httpResponse = pdr.getHttpResponse();
      int status = httpResponse.getStatus();

      // Status codes below 100 or at 400 and above count as errors, and 300 to 399 as redirects.
      // For example, 404 gives the error icon and 302 the redirect icon.
      if (status<100 || status>=400) html.append(RESPONSE_ERROR);
      else if (status>=300 && status<400) html.append(RESPONSE_REDIRECT);
      else {
        // The content-type tests are case-sensitive prefix and substring checks against upper-case
        // text. For example, "TEXT/HTML" gives the HTML icon, "TEXT/CSS" and any type containing
        // "JAVASCRIPT" give the text icon, and a null type gives the generic icon.
        String contentType = httpResponse.getContentType();
        if (contentType==null) html.append(RESPONSE_ANY);
        else if (contentType.startsWith("TEXT")) {
          if (contentType.startsWith("TEXT/HTML")) html.append(RESPONSE_HTML);
          else html.append(RESPONSE_TEXT);
        }
        else if (contentType.startsWith("IMAGE") || 
                 contentType.indexOf("SHOCKWAVE")>=0 ||
                 pdr.getHttpRequest().getPlainFile().endsWith(".swf")) html.append(RESPONSE_IMAGE);
        else if (contentType.indexOf("JAVASCRIPT")>=0 ) html.append(RESPONSE_TEXT);
        else html.append(RESPONSE_ANY);
      }
    }
    html.append("\" WIDTH=19 HEIGHT=14 BORDER=0 TITLE=\"Edit HTTP Request\">");

    html.append("</A>");
    return html.toString();
  }
  
  private static int booleanToInt(boolean val) {
    if (val) return 1;
    return 0;
  }
  
  /**
   * Returns a short HTML summary of the response verification and failure action settings.
   */
  public static String getContentTestAbstractInformation(HttpContentTest httpContentTest) {
  	// Builds the one-line summary in a single-row table: an optional caution icon, then the
  	// status-code, content-type, test-method and flag parts in that order.
  	StringBuffer html = new StringBuffer(128);
    html.append("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
    // The caution icon appears only when failure action 2 is combined with force-terminate-user.
    // The same condition adds "[terminate user]" at the end.
    if (httpContentTest.getFailureAction() == 2 && httpContentTest.isFailureActionForceTerminateUser()) {
      html.append("<TD NOWRAP style=\"padding-bottom:1px\"><IMG SRC=\"/syteto/webadmininterface/htdocs/caution19x14.gif\" WIDTH=19 HEIGHT=14 BORDER=0></TD>");
    }
    html.append("<TD NOWRAP>");
    // An empty status list is reported as not verified. A single code is mentioned only when it
    // differs from the originally recorded code. Two or more codes are always listed.
    if (httpContentTest.getTestHttpStatusCodeList().size() == 0) {
      html.append("[http status code not verified]&nbsp;");
    }
      else if (httpContentTest.getTestHttpStatusCodeList().size() == 1) {
        // For example, a recorded 200 with test code 200 prints nothing, while a test code of 302
        // prints "[http status code = 302]". Without a recorded code nothing is printed.
        if (httpContentTest.getOriginalHttpStatusCode() != null) {
        	int httpStatusCode = httpContentTest.getTestHttpStatusCodeList().get(0);
          if (httpStatusCode != httpContentTest.getOriginalHttpStatusCode()) html.append("[http status code = " + httpStatusCode + "]&nbsp;"); 
        }
      }
      else {
        // The codes are joined with " or ", for example "[http status code = 200 or 302]".
        html.append("[http status code = ");
        for (int i=0; i<httpContentTest.getTestHttpStatusCodeList().size(); i++) {
          if (i>0) html.append(" or ");
          html.append((int) httpContentTest.getTestHttpStatusCodeList().get(i));
        }
        html.append("]&nbsp;");
      }
      // With a recorded MIME type, a missing test type prints "not verified", and a differing test
      // type is printed, where any difference from compareTo counts, including case. Without a
      // recorded type, a test type is printed whenever one is set.
      if (httpContentTest.getOriginalMimeType() != null) {
        if (httpContentTest.getTestMimeType() == null) html.append("[content type not verified]&nbsp;");
        else if (httpContentTest.getTestMimeType().compareTo(httpContentTest.getOriginalMimeType()) != 0) {
          html.append("[content type = " + Lib.toHtmlText(httpContentTest.getTestMimeType()) + "]&nbsp;");
        }
      }
      else {
        if (httpContentTest.getTestMimeType() != null) html.append("[content type = " + Lib.toHtmlText(httpContentTest.getTestMimeType()) + "]&nbsp;");
      }

      // Method 1 quotes the search strings, method 2 shows the expected size with its deviation,
      // and method 3 says verification is disabled. Any other value adds nothing.
      switch (httpContentTest.getTestMethod()) {
        case 1:
          html.append("&quot;" + Lib.toHtmlText(httpContentTest.getTestString()) + "&quot;");
          // The second string is shown only when non-empty. Operator 1 prints OR and operator 2
          // prints AND. For example: "ok"  AND  "done".
          if (httpContentTest.getTestString2().length()>0) {
            html.append("&nbsp;&nbsp;");
            if (httpContentTest.getTestStringOp1() == 1) html.append("OR");
            if (httpContentTest.getTestStringOp1() == 2) html.append("AND");
            html.append("&nbsp;&nbsp;");
            html.append("&quot;" + Lib.toHtmlText(httpContentTest.getTestString2()) + "&quot;");
          }
          break;
        case 2:
          String testVarName = "";
          // The expected size comes from a {$variable} when a name is set, otherwise from the
          // fixed byte count. For example: "[size ± 10%] 2048 bytes".
          if (httpContentTest.getTestSizeVarName()!=null) testVarName = "{$" + Lib.toHtmlText(httpContentTest.getTestSizeVarName()) + "}"; 
          else                                            testVarName = Lib.toHtmlText(Lib.formatLong(httpContentTest.getTestSizeSize())) + "";
          html.append("[size &plusmn; " + httpContentTest.getTestSizeDeviation() + "%] " + testVarName + " bytes");
          break;
        case 3:
          html.append("[content verification disabled]");
          break;
      }
      // Failure action 1 is reported as no action. Failure action 2 is reported only together with
      // force-terminate-user.
      if (httpContentTest.getFailureAction() == 1) html.append("&nbsp;&nbsp;[no failure action]");
      if (httpContentTest.getFailureAction() == 2 && httpContentTest.isFailureActionForceTerminateUser()) html.append("&nbsp;&nbsp;[terminate user]");
      // A maximum of 0 or more is shown. A negative value adds no note.
      if (httpContentTest.getMaxStoredResponseContentSize() >= 0) html.append("&nbsp;&nbsp;[max. stored content = " + Lib.toHtmlText(Lib.formatLong(httpContentTest.getMaxStoredResponseContentSize())) + " bytes" + "]");
      
      html.append("</TD>");
      html.append("</TR></TABLE>");
      
      return html.toString();
  }
}
