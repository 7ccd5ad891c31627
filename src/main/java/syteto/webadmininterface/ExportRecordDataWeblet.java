/*
 * Builds the admin page for exporting recorded session data, in either CSV or HAR mode. Requests
 * arrive in `execute`, which reads the display mode and action, writes the page header, runs any
 * pending action and renders the matching form. The CSV form posts back with action "export".
 * `doExportAction` then stores every choice in `WebAdminHashtable` under keys prefixed
 * "ExportRecordDataWeblet.", builds a `DataExportFile` from the session's display list and emits a
 * script that hands the file to the chosen output target. Each later render reads the stored keys
 * again to preset the controls, and `setDefaults` removes them so the built-in defaults apply
 * again.
 */
package syteto.webadmininterface;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.femtowebserver.lib.Base64Encoder;
import syteto.proxysniffer.DataExportFile;
import syteto.proxysniffer.HttpContentTest;
import syteto.proxysniffer.HttpPageBreak;
import syteto.proxysniffer.ProxyDataDumpInfo;
import syteto.proxysniffer.ProxyDataRecord;
import syteto.utils.HttpTestURL;

import java.io.IOException;

/**
 * Stateless apart from `exportType`, which keeps the last export type read from the hashtable
 * while the form is rendered; `doExportAction` uses its own local copy taken from the request
 * instead.
 */
public class ExportRecordDataWeblet
implements HttpdWebletInterface
{

  /**
   * Values of the "displayExportMode" parameter; a missing parameter (read as -1) falls back to
   * CSV.
   */
  private static final int DISPLAY_EXPORT_CSV = 1 ;
  private static final int DISPLAY_EXPORT_HAR = 2 ;

  /**
   * Values of the "exportType" radio buttons, posted as "1" or "2" and compared against the
   * request value in `doExportAction`.
   */
  private static final int EXPORT_TYPE_PAGES  = 1 ;
  private static final int EXPORT_TYPE_URLS   = 2 ;

    //use the urls export as default
  private int exportType = EXPORT_TYPE_URLS;




    // each export field has three entries:
    // - internal name for storage/retrieval of configuration data
    // - user-friendly field decription
    // - default value: 0 or 1

  private static String [][] PAGE_EXPORTS={
    {"exportPageColumnDescriptions",  "Formatting: Include Column Descriptions", "1"},
    {"exportPageItemNr",              "Item Nr.",                                 "0"},
    {"exportPageNr",                  "Page Nr.",                                 "1"},
    {"exportPageName",                "Page Name",                                "1"},
    {"exportPageBreakDelay",          "Page Break Delay (Seconds)",               "0"},
    {"exportPageBreakRandomDeviation","Page Break Random Deviation (%)",          "0"},
    {"exportPageSize",                "Page Size (Kbytes)",                       "1"},
    {"exportPageResponseTime",        "Page Response Time (Seconds)",             "1"},
    {"exportPageThroughput",          "Page Throughput (Kbytes/Sec)",             "0"},
    {"exportPageUrlCount",            "Number of URL Calls",                      "0"}
  };

  /**
   * In both tables entry 0 is a formatting flag, not a column, so header loops start at index 1.
   * The order of the remaining entries must match the order in which `doExportAction` appends data
   * items, because header labels are written in array order. Reordering one without the other
   * shifts the labels against the values.
   */
  private static String [][] URL_EXPORTS={
    {"exportUrlColumnDescriptions",   "Formatting: Include Column Descriptions",  "1"},
    {"exportUrlCounter",              "URL Counter",                              "0"},
    {"exportUrlItemNr",               "Item Nr.",                                 "1"},
    {"exportUrlTestNr",               "Test Nr.",                                 "1"},
    {"exportUrlPageNr",               "Page Nr.",                                 "1"},
    {"exportUrlPageName",             "Page Name",                                "0"},
    {"exportUrlRequestMethod",        "URL Request Method",                       "1"},
    {"exportUrlPath",                 "URL Path",                                 "1"},
    {"exportUrlPostParameters",       "URL POST Parameters",                      "0"},
    {"exportUrlStatusCode",           "URL Status Code",                          "1"},
    {"exportUrlStatusText",           "URL Status Text",                          "0"},
    {"exportUrlMimeType",             "URL MIME Type",                            "1"},
    {"exportUrlMimeSubType",          "URL MIME Sub-Type",                        "0"},
    {"exportUrlSize",                 "URL Size (Kbytes)",                        "1"},
    {"exportUrlResponseTime",         "URL Response Time (Seconds)",              "1"},
    {"exportUrlThroughput",           "URL Throughput (Kbytes/Sec)",              "0"},
    {"exportUrlContentTestAlgorithm", "Content Test Algorithm",                   "0"},
    {"exportUrlContentTestValue",     "Content Test Value",                       "0"}
  };


  /**
   * Renders the whole page for one request. Actions are handled before their section's form is
   * drawn, so a reset or export is already reflected in the controls shown below. The HAR and CSV
   * sections are exclusive, because `displayType` is exactly one of the two constants.
   */
  public void execute(HttpRequest request, HttpResponse response, HttpdProperties properties)
  throws Exception
  {

      //get the type of the content to display and export
      //1 : csv export (default)
      //2 : har view/download
    int displayType = request.getParameterAsInt("displayExportMode") ;
    // Example: a first visit carries no "displayExportMode", so it reads -1 and the CSV section is
    // shown.
    if (displayType==-1) displayType = DISPLAY_EXPORT_CSV ;

      //get the action to perform
    String action = request.getParameterString("action") ;



      //start html display
      //check of the no-focus-flag is set (used for "har" display to use browser);
    htmlHeader(request, response, request.getParameterAsInt("noFocus")==1);




      //display together "CSV" and "HAR" action buttons
      //the button of the current display type with the "bold"-font.
    response.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=0 STYLE=\"margin-bottom:10px\">");
    // The two mode buttons each post only "displayExportMode" with no action, so switching modes
    // just re-renders without exporting anything.
    response.println("<TR>");

      //"CSV" export button
    String formatCsvBold="";
    // Only the button of the mode currently shown gets the bold style, which marks the active
    // mode.
    if (displayType==DISPLAY_EXPORT_CSV) formatCsvBold=" STYLE=\"font-weight:bold\"";
    response.print("<TD>");
    response.print("<FORM style=\"display:inline\" ACTION=\""+request.getRequest()+"\" METHOD=POST>");
    response.print("<INPUT TYPE=HIDDEN NAME=\"displayExportMode\" VALUE=\""+DISPLAY_EXPORT_CSV+"\">");
    response.print("<INPUT TYPE=\"SUBMIT\" VALUE=\"CSV Format\""+formatCsvBold+">");
    response.print("</FORM>");
    response.print("</TD>");

      //"HAR" export button
    String formatHarBold="";
    // Same marking as for CSV, applied when the HAR view is active.
    if (displayType==DISPLAY_EXPORT_HAR) formatHarBold=" STYLE=\"font-weight:bold\"";
    response.print("<TD STYLE=\"padding-left:10px\">");
    response.print("<FORM style=\"display:inline\" ACTION=\""+request.getRequest()+"\" METHOD=POST>");
    response.print("<INPUT TYPE=HIDDEN NAME=\"displayExportMode\" VALUE=\""+DISPLAY_EXPORT_HAR+"\">");
    response.print("<INPUT TYPE=\"SUBMIT\" VALUE=\"HAR Format\""+formatHarBold+">");
    response.print("</FORM>");
    response.print("</TD>");

    response.println("</TR>");
    response.println("</TABLE>");




      //HAR-exort table
    if (displayType==DISPLAY_EXPORT_HAR) {



        //some needed variables
      String lastHarSavePath = "" ;


        //save HAR to Webadmin's Directory-Navigator
      if (action.equalsIgnoreCase("exportHarToProjectNavigator")) {
          //get filename from form
        String filename = request.getParameterString("exportHarFilename").trim() ;
          //remove automatically appended '.har' suffix...
        while (filename.endsWith(".har")) {
          // Strips every trailing ".har" so the suffix is not doubled when it is appended below.
          // Example: "run.har.har" becomes "run", and "run" saved later as "run.har".
          filename=filename.substring(0, filename.length() - ".har".length());
        }
          //no filename -> no action
        if (filename.length()==0) {
          // Clearing the action ends the save request here; the form is simply drawn again with
          // the default filename.
          action="";
        }
          //create selectable context properties for the directory-navigator
          //and display navigator
        else {
            //as the filename is used for cgi parameters,
            //it is base-64 encoded
          String filenameB64 = Base64Encoder.encodeForCGI(filename) ;

            //prepare context properties to save the HAR-file
          String url = "/syteto/webadmininterface/ExportRecordDataGenerateHarWeblet" ;
          // The navigator later calls this URL to fetch the HAR content it stores. "download=1"
          // matches the parameter used by the download button's script in `htmlHeader`.
          url += "?download=1" ;
          url += "&filenameB64="+filenameB64 ;

            //create context properties for popup
          DirectoryNavigatorStoreContext context = new DirectoryNavigatorStoreContext(filename + ".har", url) ;

            //popup Directory Navigator
          popupWindowDirectoryNavigator(request, response, "?action=storeNewFile&context="+context.getObjectString()) ;
          // Keeps the user's name in the text field after a save, instead of replacing it with the
          // default derived from the recording.
          lastHarSavePath = filename ;

        }
      }



        //default filename of the HAR textfield:
        //taken from the filename of the recorded session data
      if (lastHarSavePath.length()==0) {
        // Derives the default HAR name from the dump file name when no save just happened.
        ProxyDataDumpInfo pddi = WebAdmin.getProxyDataDumpInfo() ;
        if (pddi != null) {
          String temp = pddi.getFilename() ;
          if (temp!=null) {
            temp = temp.trim() ;
            if (temp.length()>0) {
                //strip off extension. If no such extension, then use
                //unchanged filename
              int dotPos = temp.lastIndexOf(".") ;
              // Cuts at the last dot only. Example: "test.run.dat" gives "test.run", and a name
              // without a dot stays unchanged.
              if (dotPos != -1) temp = temp.substring(0, dotPos) ;
              lastHarSavePath = temp ;
            }
          }
        }
        // Covers a missing dump info, a null or blank name, and a name such as ".dat" that strips
        // to empty.
        if (lastHarSavePath.length()==0) lastHarSavePath = "session" ;
      }



        //HAR-export table: display filenames, "save to" buttons
      response.println("<TABLE BORDER=0 CELLSPACING=0 CELLPADDING=8 class=\"blackBorderTable\">");



        //HAR-file actions: "View HAR", "Download HAR"
      response.println("<TR><TD NOWRAP COLSPAN=2 style=\"border-width:1px; border-color:#000000; border-style:solid;\">");
      response.print("<TABLE CELLSPACING=0 CELLPADDING=0 BORDER=0><TR>");


        //HAR-file action: "View HAR"
      response.print("<TD NOWRAP>");
      // The onsubmit handler opens the HAR generator in a new window and returns true, so this
      // form still posts back and re-renders the page.
      response.print("<FORM style=\"display:inline\" ACTION=\""+request.getRequest()+"\" ONSUBMIT=\"return submitViewHarInBrowser();\"  METHOD=\"POST\">") ;
      response.print("<INPUT TYPE=HIDDEN NAME=\"displayExportMode\" VALUE=\""+displayType+"\">");
      response.print("<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\""+"viewHar"+"\">");
      // noFocus=1 keeps the reloaded page from calling window.focus(), which would pull it in
      // front of the HAR window just opened.
      response.print("<INPUT TYPE=HIDDEN NAME=\"noFocus\" VALUE=\""+"1"+"\">");
      response.print("<INPUT TYPE=\"SUBMIT\" VALUE=\"View HAR\" CLASS=\"smallFormTextBold\">");
      response.print("</FORM>");
      response.print("</TD>");

        //HAR-file action: "Download HAR"
      response.print("<TD NOWRAP STYLE=\"padding-left:6px\">") ;
      response.print("<FORM style=\"display:inline\" ACTION=\""+request.getRequest()+"\" ONSUBMIT=\"return submitDownloadHarFile();\" METHOD=\"POST\">") ;
      response.print("<INPUT TYPE=HIDDEN NAME=\"displayExportMode\" VALUE=\""+displayType+"\">");
      response.print("<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\""+"downloadHar"+"\">");
      response.print("<INPUT TYPE=HIDDEN NAME=\"noFocus\" VALUE=\""+"1"+"\">");
      response.print("<INPUT TYPE=\"SUBMIT\" VALUE=\"Download HAR\" CLASS=\"smallFormTextBold\">");
      response.print("</FORM>");
      response.print("</TD>");

      response.print("</TR></TABLE>");
      response.println("</TD></TR>");






        //HAR-file selection: "directory" and "filename"
      response.println("<TR>");



        //HAR-file selection: "directory"
      String directoryNavTreeUrl = "/syteto/webadmininterface/DirectoryNavigatorSmallTreeIframeWeblet" ;
      // The tree frame is 500 pixels tall here and 640 in the CSV view, which has a taller form
      // beside it.
      int treeWidth = 250 ;
      int treeHeight = 500 ;

      response.println("<TD VALIGN=TOP HEIGHT=100% style=\"border-width:1px; border-color:#000000; border-style:solid;\">");
      // Both views name the frame "PopupStoreDataIframe" and load the same small directory tree
      // weblet.
      response.println("<IFRAME SRC=\""+directoryNavTreeUrl+"\" "+
  		               "WIDTH=\""+treeWidth+"\" HEIGHT=\""+treeHeight+"\" "+
                       "SCROLLING=\""+"yes"+"\" "+
                       "marginheight=\""+0+"\" marginwidth=\""+0+"\" frameborder=\""+0+"\" "+
                       "NAME=\"PopupStoreDataIframe\">"+
                       "</IFRAME>");
      response.println("</TD>");





        //HAR-file selection: "filename" and "save" button
      response.println("<TD VALIGN=TOP style=\"border-width:1px; border-color:#000000; border-style:solid;\">");
      // This form posts action "exportHarToProjectNavigator", which the block near the top of the
      // HAR section handles on the next request.
      response.println("<FORM style=\"display:inline\" ACTION=\""+request.getRequest()+"\" METHOD=\"POST\">") ;
      response.println("<INPUT TYPE=HIDDEN NAME=\"displayExportMode\" VALUE=\""+displayType+"\">");
      response.println("<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\""+"exportHarToProjectNavigator"+"\">");
      response.println("<INPUT TYPE=HIDDEN NAME=\"noFocus\" VALUE=\""+"1"+"\">");

      response.println("<TABLE CELLSPACING=0 CELLPADDING=0 BORDER=0>");

        //heading
      response.println("<TR>");
      response.println("<TD NOWRAP COLSPAN=3 STYLE=\"padding-bottom:6px\"><B>Save HAR in Project Navigator Directory</B></TD>");
      response.println("</TR>");

        //selection to the filename and the save button
      response.println("<TR>");
      response.println("<TD NOWRAP>Filename:</TD>");
      // The name is attribute-encoded, because it can come from user input or a recorded file name
      // and is placed inside a quoted VALUE. The ".har" suffix is shown as static text, and the
      // save handler strips any extra copy the user types.
      response.println("<TD NOWRAP STYLE=\"padding-left:6px\"><INPUT TYPE=TEXT SIZE=20 MAXLENGTH=128 NAME=\"exportHarFilename\" VALUE=\""+htmlAttributeEncode(lastHarSavePath)+"\">.har</TD>");
      response.println("<TD NOWRAP STYLE=\"padding-left:10px\"><INPUT TYPE=\"SUBMIT\" VALUE=\"Save HAR\" CLASS=\"smallFormTextBold\"></TD>");
      response.println("</TR>");

      response.println("</TABLE>");
      response.println("</FORM>");
      response.println("</TD>");
      response.println("</TR>");



      response.println("</TABLE>");
    }





      //CSV export table
    if (displayType==DISPLAY_EXPORT_CSV) {

      // Actions are checked only in CSV mode. The header's Reset link carries no
      // "displayExportMode", so it always lands here as CSV.
      if (action.equalsIgnoreCase("setDefaults")) setDefaults() ;
      if (action.equalsIgnoreCase("export")) doExportAction(request,response) ;





      // The layout is a two-cell table: the directory tree on the left and the export form on the
      // right.
      response.println("<TABLE BORDER=0 CELLSPACING=0 CELLPADDING=8 class=\"blackBorderTable\"><TR>");

        //directory-navigator in small frame
      String directoryNavTreeUrl = "/syteto/webadmininterface/DirectoryNavigatorSmallTreeIframeWeblet" ;
      int treeWidth = 250 ;
      int treeHeight = 640 ;
      response.println("<TD VALIGN=TOP HEIGHT=100% style=\"border-width:1px; border-color:#000000; border-style:solid;\">");
      response.println("<IFRAME SRC=\""+directoryNavTreeUrl+"\" "+
                       "WIDTH=\""+treeWidth+"\" HEIGHT=\""+treeHeight+"\" "+
                       "SCROLLING=\""+"yes"+"\" "+
                       "marginheight=\""+0+"\" marginwidth=\""+0+"\" frameborder=\""+0+"\" "+
                       "NAME=\"PopupStoreDataIframe\">"+
                       "</IFRAME>");
      response.println("</TD>");

        //CSV Export actions
      response.println("<TD VALIGN=TOP style=\"border-width:1px; border-color:#000000; border-style:solid;\">");
      response.println("<FORM style=\"display: inline\" ACTION=\""+request.getRequest()+"\" METHOD=\"POST\">") ;
      response.println("<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\""+"export"+"\">");
      response.println("<TABLE CELLSPACING=0 CELLPADDING=0 BORDER=0>");

        //page properties
      response.println("<TR>");
      // -1 means nothing is stored, for example after a reset, and then the field keeps its
      // current value, which starts as URL export.
      int temp = WebAdminHashtable.getInt("ExportRecordDataWeblet.exportType",-1);
      if (temp != -1) exportType = temp ;
      response.println("<TD NOWRAP VALIGN=TOP>");
      response.println("<TABLE CELLSPACING=0 CELLPADDING=0 BORDER=0><TR>");
      // Exactly one of the two radio buttons is checked, because `exportType` is compared against
      // each constant.
      response.println("<TD NOWRAP><INPUT TYPE=\"RADIO\" NAME=\"exportType\" VALUE=\"1\""+checked(exportType==EXPORT_TYPE_PAGES)+"></TD>");
      response.println("<TD NOWRAP>Export Page Data:</TD>");
      response.println("</TR></TABLE>");
      response.println("</TD>");
      response.println("<TD NOWRAP VALIGN=TOP>");
      response.println("<TABLE CELLSPACING=0 CELLPADDING=0 BORDER=0>");
      exportPageDetailsSelectionTable(request,response);
      response.println("</TABLE>");
      response.println("</TD>");
      response.println("</TR>");
      response.println("<TR><TD COLSPAN=2><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=8></TD></TR>");

        //url properties
      response.println("<TR>");
      response.println("<TD NOWRAP VALIGN=TOP>");
      response.println("<TABLE CELLSPACING=0 CELLPADDING=0 BORDER=0><TR>");
      // The radio posts "2", matching `EXPORT_TYPE_URLS`.
      response.println("<TD NOWRAP><INPUT TYPE=\"RADIO\" NAME=\"exportType\" VALUE=\"2\""+checked(exportType==EXPORT_TYPE_URLS)+"></TD>");
      response.println("<TD NOWRAP>Export URL Data:</TD>");
      response.println("</TR></TABLE>");
      response.println("</TD>");
      response.println("<TD NOWRAP VALIGN=TOP>");
      response.println("<TABLE CELLSPACING=0 CELLPADDING=0 BORDER=0>");
      exportUrlDetailsSelectionTable(request,response);
      response.println("</TABLE>");
      response.println("</TD>");
      response.println("</TR>");
      response.println("<TR><TD COLSPAN=2><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=8></TD></TR>");

        //export options
      response.println("<TR>");
      response.println("<TD NOWRAP VALIGN=TOP>");
      response.println("<TABLE CELLSPACING=0 CELLPADDING=0 BORDER=0><TR>");
      response.println("<TD NOWRAP>&nbsp;Options:</TD>");
      response.println("</TR></TABLE>");
      response.println("</TD>");
      response.println("<TD NOWRAP VALIGN=TOP>");
      response.println("<TABLE CELLSPACING=0 CELLPADDING=0 BORDER=0>");
      exportOptionsSelectionTable(request,response);
      response.println("</TABLE>");
      response.println("</TD>");
      response.println("</TR>");

        //CSV export button
      String okText = "Export CSV" ;
      // The submit button sits inside the form that carries the hidden action "export", so
      // pressing it triggers `doExportAction` on the next request.
      response.println("<TR><TD><INPUT TYPE=SUBMIT VALUE=\""+okText+"\" CLASS=\"smallFormTextBold\"></TD><TD NOWRAP>&nbsp;</TD></TR>");

      response.println("</TABLE>");
      response.println("</FORM>");
      response.println("</TD>");

      response.println("</TR></TABLE>");
    }



    htmlFooter(response);
  }





  private void exportPageDetailsSelectionTable(HttpRequest request, HttpResponse response)
  {
    // Each checkbox state comes from the stored value when one exists, and from column 2 of the
    // table otherwise. A stored value that is anything other than "1" shows as unchecked.
    for (int i=0; i<PAGE_EXPORTS.length; i++) {
      boolean checked = PAGE_EXPORTS[i][2].equalsIgnoreCase("1") ;
      String temp = WebAdminHashtable.getString("ExportRecordDataWeblet."+PAGE_EXPORTS[i][0],null);
      if (temp!=null) checked = temp.equalsIgnoreCase("1") ;
      response.println("<TR>");
      // Checked boxes post "1" under the internal name, which `doExportAction` reads back with the
      // same name.
      response.println("<TD><INPUT TYPE=CHECKBOX NAME=\""+PAGE_EXPORTS[i][0]+"\" VALUE=\"1\""+checked(checked)+"></TD>");
      response.println("<TD NOWRAP>"+PAGE_EXPORTS[i][1]+"</TD>");
      response.println("</TR>");
    }
  }


  private void exportUrlDetailsSelectionTable(HttpRequest request, HttpResponse response)
  {
    // Same preset logic as the page table, applied to the URL columns.
    for (int i=0; i<URL_EXPORTS.length; i++) {
      boolean checked = URL_EXPORTS[i][2].equalsIgnoreCase("1") ;
      String temp = WebAdminHashtable.getString("ExportRecordDataWeblet."+URL_EXPORTS[i][0],null);
      if (temp!=null) checked = temp.equalsIgnoreCase("1") ;
      response.println("<TR>");
      response.println("<TD><INPUT TYPE=CHECKBOX NAME=\""+URL_EXPORTS[i][0]+"\" VALUE=\"1\""+checked(checked)+"></TD>");
      response.println("<TD NOWRAP>"+URL_EXPORTS[i][1]+"</TD>");
      response.println("</TR>");
    }
  }




  private void exportOptionsSelectionTable(HttpRequest request, HttpResponse response)
  {
      //field seperator.
    char fieldSep= ';' ;
    // 'a' serves as the "nothing stored" marker, because it is not one of the offered separators;
    // `putChar` in `doExportAction` always stores one of them.
    char temp = WebAdminHashtable.getChar("ExportRecordDataWeblet.exportOptionFieldSeperator",'a') ;
    if (temp!='a') fieldSep = temp ;
    response.println("<TR>");
    response.println("<TD NOWRAP>&nbsp;CSV Field Separator&nbsp;</TD>");
    response.println("<TD><SELECT NAME=\"exportOptionFieldSeperator\" SIZE=1>");
    int ascii ;
    ascii = '\t' ;
    // Option values are the numeric character codes, for example 9 for tab, 44 for comma and 59
    // for semicolon. `doExportAction` casts the posted number back to a char, so choosing comma
    // posts "44", which becomes ','.
    response.println("<OPTION VALUE=\""+ascii+"\""+selected(fieldSep==(char)ascii)+">&#060;TAB&#062;</OPTION>");
    ascii = ',' ;
    response.println("<OPTION VALUE=\""+ascii+"\""+selected(fieldSep==(char)ascii)+">, (comma)</OPTION>");
    ascii = ';' ;
    response.println("<OPTION VALUE=\""+ascii+"\""+selected(fieldSep==(char)ascii)+">; (semi-colon)</OPTION>");
    response.println("</SELECT></TD>");
    response.println("</TR>");

      //decimal point character.
    char decimalPointChar = '.' ;
    // Same 'a' marker as for the separator, with '.' as the default.
    temp = WebAdminHashtable.getChar("ExportRecordDataWeblet.exportOptionDecimalPointChar",'a') ;
    if (temp!='a') decimalPointChar = temp ;
    response.println("<TR>");
    response.println("<TD NOWRAP>&nbsp;Decimal Point Character&nbsp;</TD>");
    response.println("<TD><SELECT NAME=\"exportOptionDecimalPointChar\" SIZE=1>");
    ascii = '.' ;
    response.println("<OPTION VALUE=\""+ascii+"\""+selected(decimalPointChar==(char)ascii)+">. (dot)</OPTION>");
    ascii = ',' ;
    response.println("<OPTION VALUE=\""+ascii+"\""+selected(decimalPointChar==(char)ascii)+">, (comma)</OPTION>");
    response.println("</SELECT></TD>");
    response.println("</TR>");

      //export target
    int defaultExportTarget = 5 ;
    // With nothing stored, option 5 is preselected. In `doExportAction` that value shows the HTML
    // table in place of this page.
    int exportTarget = WebAdminHashtable.getInt("ExportRecordDataWeblet.exportOptionTarget",-1) ;
    if (exportTarget!=-1) defaultExportTarget=exportTarget ;
    response.println("<TR>");
    response.println("<TD NOWRAP>&nbsp;<B>Export Data Output</B>&nbsp;</TD>");
    response.println("<TD><SELECT NAME=\"exportOptionTarget\" SIZE=1>");
    // The option value is the array index, and `doExportAction` branches on that index. Each
    // label's position must therefore match the target code handled there.
    for (int i=0; i<ExportDataFileDisplayWeblet.EXPORT_TARGET_STRING.length; i++) {
      String target = ExportDataFileDisplayWeblet.EXPORT_TARGET_STRING[i] ;
      response.println("<OPTION VALUE=\""+i+"\""+selected(defaultExportTarget==i)+">"+target+"</OPTION>");
    }
    response.println("</SELECT></TD>");
    response.println("</TR>");

      //output filename
    String filename = WebAdminHashtable.getString("ExportRecordDataWeblet.exportOptionFilename","") ;
    // An empty stored name falls back first to the recorded project name and then to "export".
    if (filename.length()==0) {
        //use project-filename as default
        //check plain filename
      filename = SssiShowProject.getRecordedPlainFilename() ;
      if (filename.length()==0) filename = "export" ;
    }
    response.println("<TR>");
    response.println("<TD NOWRAP>&nbsp;<B>Export Filename</B>&nbsp;</TD>");
    // The ".csv" suffix is static text. `doExportAction` adds ".csv" or ".html" itself when it
    // builds the storage context.
    response.println("<TD><INPUT TYPE=TEXT SIZE=20 MAXLENGTH=128 NAME=\"exportOptionFilename\" VALUE=\""+htmlAttributeEncode(filename)+"\">.csv</TD>");
    response.println("</TR>");

  }







  /**
   * Stores every submitted option first, so the form reopens with the same choices even if
   * building the file fails later. It then writes the header line and data rows into a
   * `DataExportFile`, saves that file to the hashtable and emits the script for the chosen target.
   * Page mode writes one row per page break. URL mode writes one row per record that has both a
   * request and a response.
   */
  private void doExportAction(HttpRequest request, HttpResponse response)
  throws Exception
  {

      //Export Type
    int exportType = request.getParameterAsInt("exportType") ;
    // This local `exportType` shadows the field, and only the posted value decides the rows built
    // below.
    WebAdminHashtable.putInt("ExportRecordDataWeblet.exportType",exportType) ;

      //remember which details should be stored
    String [][] pageExportSelection = new String[PAGE_EXPORTS.length][2] ;
    for (int i=0; i<PAGE_EXPORTS.length; i++) {
      pageExportSelection[i][0] = PAGE_EXPORTS[i][0] ;
      // Unchecked checkboxes are not posted by browsers, so their stored value is whatever
      // `getParameterString` returns for a missing name, not "1". `isParameter` then treats the
      // column as off.
      pageExportSelection[i][1] = request.getParameterString(PAGE_EXPORTS[i][0]) ;
      WebAdminHashtable.putString("ExportRecordDataWeblet."+PAGE_EXPORTS[i][0], pageExportSelection[i][1]) ;
    }

    String [][] urlExportSelection = new String[URL_EXPORTS.length][2] ;
    for (int i=0; i<URL_EXPORTS.length; i++) {
      urlExportSelection[i][0] = URL_EXPORTS[i][0] ;
      urlExportSelection[i][1] = request.getParameterString(URL_EXPORTS[i][0]) ;
      WebAdminHashtable.putString("ExportRecordDataWeblet."+URL_EXPORTS[i][0], urlExportSelection[i][1]) ;
    }



      //fetch/remember the options for field-seperator, decimal point character, etc.
    char fieldSep = (char) request.getParameterAsInt("exportOptionFieldSeperator") ;
    // The char is stored, not the code, which is why `exportOptionsSelectionTable` reads it back
    // with `getChar`.
    WebAdminHashtable.putChar("ExportRecordDataWeblet.exportOptionFieldSeperator",fieldSep) ;

    // Example: the comma option posts "44", which becomes ',' and makes numbers such as 1,5
    // instead of 1.5.
    char decimalPointChar = (char) request.getParameterAsInt("exportOptionDecimalPointChar") ;
    WebAdminHashtable.putChar("ExportRecordDataWeblet.exportOptionDecimalPointChar",decimalPointChar) ;

    // The target index chosen here selects exactly one of the six branches at the end of the
    // method.
    int exportTarget = request.getParameterAsInt("exportOptionTarget") ;
    WebAdminHashtable.putInt("ExportRecordDataWeblet.exportOptionTarget",exportTarget) ;

    String filename = request.getParameterString("exportOptionFilename") ;
    // An empty name is replaced before it is stored and before the file is created, so the file
    // and every target URL get a non-empty name.
    if (filename.length()==0) filename="export" ;
    WebAdminHashtable.putString("ExportRecordDataWeblet.exportOptionFilename",filename) ;


      //create datafile
    DataExportFile dataFile = new DataExportFile(filename, fieldSep, decimalPointChar) ;


      //get display list with all data rows
    DisplayListCache displayListCache = new DisplayListCache() ;
    // Loads the records currently listed for this session. Each item supplies its display index,
    // its record and its load-test index.
    displayListCache.getFromSession(request) ;
    DisplayListCacheItem [] displayListCacheItem = displayListCache.getItemList() ;


      //output column descriptions
    if (exportType==EXPORT_TYPE_PAGES) {
      // With the flag set, the header line lists the labels of the selected columns in array
      // order, skipping entry 0. With the flag cleared, the file starts directly with data.
      if (isParameter(pageExportSelection,"exportPageColumnDescriptions")) {
        for (int i=1; i<PAGE_EXPORTS.length; i++) {
          if (isParameter(pageExportSelection,PAGE_EXPORTS[i][0])) {
            dataFile.addTextItem(PAGE_EXPORTS[i][1]) ;
          }
        }
        dataFile.nextLine() ;
      }
    }
    if (exportType==EXPORT_TYPE_URLS) {
      if (isParameter(urlExportSelection,"exportUrlColumnDescriptions")) {
        // Same header logic for URL mode. For example, with the defaults the labels run Item Nr.,
        // Test Nr., Page Nr., URL Request Method, and so on.
        for (int i=1; i<URL_EXPORTS.length; i++) {
          if (isParameter(urlExportSelection,URL_EXPORTS[i][0])) {
            dataFile.addTextItem(URL_EXPORTS[i][1]) ;
          }
        }
        dataFile.nextLine() ;
      }
    }



      //page-information
    int currentPageNr = 0 ;
    // URL rows carry the number and name of the most recent page break. Rows before the first
    // break get 0 and "".
    String currentPageName = "" ;
    int currentUrlCounter = 0 ;


      //walk through record list
    int currentDisplayIndex ;
    ProxyDataRecord currentProxyDataRecord ;
    HttpPageBreak currentHttpPageBreak ;
    syteto.proxysniffer.HttpRequest currentHttpRequest ;
    syteto.proxysniffer.HttpResponse currentHttpResponse ;
    syteto.proxysniffer.HttpContentTest currentHttpContentTest ;


    // In page mode the inner loop below advances `i` itself. The outer loop then resumes at the
    // next page break, or ends when the list is exhausted.
    for (int i=0; i<displayListCacheItem.length; i++) {
      currentDisplayIndex = displayListCacheItem[i].getDisplayIndex() ;
      currentProxyDataRecord = displayListCacheItem[i].getProxyDataRecord() ;


        //if PAGES export (or also for plain URLs), then check pagebreaks
      if (currentProxyDataRecord.isDataTypePageBreak()) {
        // Page breaks are tracked in both modes, because URL rows need the current page number and
        // name.
        currentHttpPageBreak = currentProxyDataRecord.getHttpPageBreak() ;


          //update page-meta-information
        currentPageNr = displayListCache.getItemPageNumber(currentDisplayIndex) ;
        // Trimmed so that a comment of spaces exports as an empty name.
        currentPageName = currentHttpPageBreak.getCommentOrBlank().trim() ;


          //output page data  only, if needed
        if (exportType==EXPORT_TYPE_PAGES) {


            //item nr.
          if (isParameter(pageExportSelection,"exportPageItemNr")) {
            // Page rows appear only at page breaks. Records listed before the first break add
            // nothing to a page export.
            dataFile.addIntItem(currentDisplayIndex) ;
          }


            //page nr.
          if (isParameter(pageExportSelection,"exportPageNr")) {
            dataFile.addIntItem(displayListCache.getItemPageNumber(currentDisplayIndex)) ;
          }


            //page name or comment
          if (isParameter(pageExportSelection,"exportPageName")) {
            dataFile.addTextItem(currentHttpPageBreak.getCommentOrBlank().trim()) ;
          }


            //delay to the page
          if (isParameter(pageExportSelection,"exportPageBreakDelay")) {
            // Integer division truncates, so 2500 ms exports as 2.
            long s = currentHttpPageBreak.getDelayMillis() / 1000 ;
            dataFile.addIntItem((int)s) ;
          }


            //delay radomization in percent
          if (isParameter(pageExportSelection,"exportPageBreakRandomDeviation")) {
            // Written as an int, matching the "(%)" label in the page table.
            dataFile.addIntItem(currentHttpPageBreak.getRandomization()) ;
          }



            //retrieve page data:
            //* sum up bytes only to URL's within page
            //* take first response time to first request (within page)
            //* take last response end within page
          long firstRequestMillis = 0 ;
          long lastResponseMillis = 0 ;
          long pageSize = 0 ;
          int  urlCount = 0 ;
          // Consumes the records after this page break, up to the next break or the end of the
          // list. The outer `i` is shared, so these records are not visited again by the outer
          // loop.
          for (i++; i<displayListCacheItem.length; i++) {
            currentProxyDataRecord = displayListCacheItem[i].getProxyDataRecord() ;

            if (currentProxyDataRecord.isDataTypePageBreak()) {
              // Stepping back one means the outer loop's i++ lands exactly on the next page break.
              // Without it that break would be skipped and its page merged away.
              i-- ;  //stay on last item to process new "PageBreak"
              break ;  //proceed to next page
            }

            if (currentProxyDataRecord.isDataTypeHttpData()) {

              currentHttpRequest = currentProxyDataRecord.getHttpRequest() ;
              // 0 means "not yet set", so only the first HTTP record's request start is taken.
              if (firstRequestMillis==0) {
                firstRequestMillis = currentHttpRequest.getRequestStartDate().getTime() ;
              }
              currentHttpResponse = currentProxyDataRecord.getHttpResponse() ;

              // Records without a response add nothing to size, count or end time, but the first
              // request start can still come from one of them.
              if (currentHttpResponse != null) {
                  //only regard to recorded responses
                pageSize += currentHttpResponse.getContentLength() ;
                urlCount++ ;
                // A missing end date counts as 0, which never beats an earlier end. The latest end
                // time seen within the page is kept.
                long responseMillis = (currentHttpResponse.getResponseEndDate() == null) ? 0 : currentHttpResponse.getResponseEndDate().getTime() ;
                if (responseMillis>lastResponseMillis)
                {
                  lastResponseMillis = responseMillis ;
                }
              }
            }
          }



            //output page size
          if (isParameter(pageExportSelection,"exportPageSize")) {
            // Bytes are divided by 1000, not 1024. Example: 20000 + 30000 + 50000 bytes gives
            // 100.000.
            dataFile.addFloatItem(pageSize/1000.0f, 3) ;
          }


            //output page response time
          float responseSeconds = (lastResponseMillis-firstRequestMillis)/1000.0f ;
          // Example: first request at 10000 ms and last response end at 12000 ms give 2.00
          // seconds. A page with no recorded responses keeps `lastResponseMillis` at 0, so the
          // result turns negative and is written as 0.
          if (isParameter(pageExportSelection,"exportPageResponseTime")) {
            if (responseSeconds < 0) responseSeconds=0 ;
            dataFile.addFloatItem(responseSeconds, 2) ;
          }


            //output page throughput
          if (isParameter(pageExportSelection,"exportPageThroughput")) {
            // Example: 100000 bytes over 2.0 s gives 100000/(2*1000) = 50.00 KB/s. A zero or
            // negative time, or an empty page, writes 0.
            if (responseSeconds > 0 && pageSize > 0) {
               dataFile.addFloatItem(pageSize/(responseSeconds*1000.0f), 2) ;
            }
            else {
              dataFile.addFloatItem(0.0f, 2) ;
            }
          }


            //output number of urls on page
          if (isParameter(pageExportSelection,"exportPageUrlCount")) {
            dataFile.addIntItem(urlCount) ;
          }



            //next line to datafile
          dataFile.nextLine() ;



        }

      }


        //output url-data, if page-breaks are not exported
      if (exportType==EXPORT_TYPE_URLS) {


        // Page-break records fail this test, so they never produce URL rows.
        if (currentProxyDataRecord.isDataTypeHttpData()) {

          currentHttpRequest = currentProxyDataRecord.getHttpRequest() ;
          currentHttpResponse = currentProxyDataRecord.getHttpResponse() ;

          // Only records with both a request and a response are exported or counted.
          if (currentHttpRequest != null && currentHttpResponse != null) {


            // Counts exported URL rows, so it can differ from the item number, which is the
            // display index and also counts page breaks and skipped records.
            currentUrlCounter++ ;


              //"Url Counter"
            if (isParameter(urlExportSelection,"exportUrlCounter")) {
              dataFile.addIntItem(currentUrlCounter) ;
            }


              //"Item Nr."
            if (isParameter(urlExportSelection,"exportUrlItemNr")) {
              dataFile.addIntItem(currentDisplayIndex) ;
            }


              //"Test Nr."
            if (isParameter(urlExportSelection,"exportUrlTestNr")) {
              // Taken from the list item, not from the record.
              dataFile.addIntItem(displayListCacheItem[i].getLoadTestIndex()) ;
            }


              //"Page Nr."
            if (isParameter(urlExportSelection,"exportUrlPageNr")) {
              // Page number and name come from the most recent page break seen in the outer loop.
              dataFile.addIntItem(currentPageNr) ;
            }


              //"Page Name"
            if (isParameter(urlExportSelection,"exportUrlPageName")) {
              dataFile.addTextItem(currentPageName) ;
            }


              //"URL Request Method"
            if (isParameter(urlExportSelection,"exportUrlRequestMethod")) {
              dataFile.addTextItem(currentHttpRequest.getHttpMethod()) ;
            }


              //"URL Path"
            if (isParameter(urlExportSelection,"exportUrlPath")) {
              dataFile.addTextItem(currentHttpRequest.getUrl()) ;
            }


              //"URL POST Parameters"
            if (isParameter(urlExportSelection,"exportUrlPostParameters")) {
              dataFile.addTextItem(currentHttpRequest.getContentString()) ;
            }


              //"URL Status Code"
            if (isParameter(urlExportSelection,"exportUrlStatusCode")) {
              dataFile.addIntItem(currentHttpResponse.getStatus()) ;
            }


              //"URL Status Text"
            if (isParameter(urlExportSelection,"exportUrlStatusText")) {
              // `nullToBlank` keeps empty cells for unknown status codes and missing content
              // types, so columns stay aligned.
              dataFile.addTextItem(nullToBlank(HttpTestURL.httpStatusToString(currentHttpResponse.getStatus()))) ;
            }


              //"URL MIME Type"
            if (isParameter(urlExportSelection,"exportUrlMimeType")) {
              dataFile.addTextItem(nullToBlank(currentHttpResponse.getContentType())) ;
            }


              //"URL MIME Sub Type"
            if (isParameter(urlExportSelection,"exportUrlMimeSubType")) {
              dataFile.addTextItem(nullToBlank(currentHttpResponse.getContentTypeParameter())) ;
            }


              //"URL Size (Kbytes)"
            long size = currentHttpResponse.getContentLength() ;
            if (isParameter(urlExportSelection,"exportUrlSize")) {
              // Example: 50000 bytes gives 50.000 KB.
              dataFile.addFloatItem(size / 1000.0f, 3) ;
            }


              //"URL Response Time (Seconds)"
            long timeDiff = (currentHttpResponse.getResponseEndDate() == null) ? 0 : currentHttpResponse.getResponseEndDate().getTime() - currentHttpRequest.getRequestStartDate().getTime() ; //in milliseconds
            // Example: request start 1000 ms and end 3500 ms give 2500 ms, exported as 2.500 s. A
            // missing end date gives 0.
            if (isParameter(urlExportSelection,"exportUrlResponseTime")) {
              dataFile.addFloatItem(timeDiff / 1000.0f, 3) ;
            }


              //"URL Throughput (Kbytes/Sec)"
            if (isParameter(urlExportSelection,"exportUrlThroughput")) {
              // Bytes per millisecond equals KB per second with 1000-byte KB. Example: 50000/2500
              // = 20.00. A zero size or zero time writes 0.
              if (size > 0 && timeDiff > 0) {
                dataFile.addFloatItem(size/(float)timeDiff, 2) ;
              }
              else {
                dataFile.addFloatItem(0.0f, 2) ;
              }
            }


              //"Content Test Algorithm"
            if (isParameter(urlExportSelection,"exportUrlContentTestAlgorithm")) {
              // An empty cell is written when the record has no content test, which keeps the
              // column count fixed for every row.
              currentHttpContentTest = currentProxyDataRecord.getHttpContentTest() ;
              if (currentHttpContentTest != null) {
                dataFile.addTextItem(HttpContentTest.testMethodToString(currentHttpContentTest.getTestMethod())) ;
              }
              else {
                dataFile.addTextItem("") ;
              }
            }


              //"Content Test Value"
            if (isParameter(urlExportSelection,"exportUrlContentTestValue")) {
              currentHttpContentTest = currentProxyDataRecord.getHttpContentTest() ;
              if (currentHttpContentTest != null) {
                // Every branch writes exactly one item, so the row keeps its column count for any
                // test method.
                switch(currentHttpContentTest.getTestMethod()) {
                  case 1:  //match string
                    dataFile.addTextItem(currentHttpContentTest.getTestString()) ;
                    break ;
                  case 2:  //match size
                    // Example: a deviation of 10 exports as "10%".
                    dataFile.addTextItem(currentHttpContentTest.getTestSizeDeviation()+"%") ;
                    break ;
                  default:
                    dataFile.addTextItem("") ;
                    break ;
                }
              }
              else {
                dataFile.addTextItem("") ;
              }
            }


              //next line to datafile
            dataFile.nextLine() ;

          }
        }


      }

    }




      //keep the data file in the web admin hashtable
    dataFile.putToWebAdminHashtable() ;


      //handle export targets.
    if (exportTarget==0) {
        //create selectable context properties
      String filenameB64 = Base64Encoder.encodeForCGI(filename) ;
      // Target 0 hands the file to the directory navigator, which fetches it from this URL and
      // stores it under the name with ".csv".
      String url = "/syteto/webadmininterface/ExportDataFileDisplayWeblet" ;
      url += "?filenameB64="+filenameB64 ;
      url += "&exportTarget="+exportTarget ;
      DirectoryNavigatorStoreContext context = new DirectoryNavigatorStoreContext(filename+".csv", url) ;

        //popup Directory Navigator
      popupWindowDirectoryNavigator(request, response, "?action=storeNewFile&context="+context.getObjectString()) ;
    }

    // Target 1 opens a small popup whose request to the display weblet delivers the CSV as a
    // download.
    if (exportTarget==1) {
      String filenameB64 = Base64Encoder.encodeForCGI(filename) ;
      String textTitleB64 = Base64Encoder.encodeForCGI("Download Recorded Data (CSV Format)") ;
      popupDownload(request,response,
                    "/syteto/webadmininterface/ExportDataFileDisplayWeblet"+
                    "?filenameB64="+filenameB64+
                    "&exportTarget="+exportTarget+
                    "&windowTitleB64="+textTitleB64
                   ) ;
    }

    // Target 2 replaces this page with the plain-text view and passes this page's URL so the view
    // can link back.
    if (exportTarget==2) {
      String filenameB64 = Base64Encoder.encodeForCGI(filename) ;
      String backUrlB64 = Base64Encoder.encodeForCGI(request.getRequest()) ;
      String textTitleB64 = Base64Encoder.encodeForCGI("Display Recorded Data (Plain CSV Text)") ;
      replaceLocation(request,response,
                      "/syteto/webadmininterface/ExportDataFileDisplayWeblet"+
                      "?filenameB64="+filenameB64+
                      "&exportTarget="+exportTarget+
                      "&backUrlB64="+backUrlB64+
                      "&windowTitleB64="+textTitleB64
                     ) ;
    }

    // Target 3 works like target 0, but the stored name ends in ".html" for the HTML table form.
    if (exportTarget==3) {
        //create selectable context properties
      String filenameB64 = Base64Encoder.encodeForCGI(filename) ;
      String url = "/syteto/webadmininterface/ExportDataFileDisplayWeblet" ;
      url += "?filenameB64="+filenameB64 ;
      url += "&exportTarget="+exportTarget ;
      DirectoryNavigatorStoreContext context = new DirectoryNavigatorStoreContext(filename+".html", url) ;

        //popup Directory Navigator
      popupWindowDirectoryNavigator(request, response, "?action=storeNewFile&context="+context.getObjectString()) ;
    }

    // Target 4 works like target 1, but for the HTML table.
    if (exportTarget==4) {
      String filenameB64 = Base64Encoder.encodeForCGI(filename) ;
      String textTitleB64 = Base64Encoder.encodeForCGI("Export Recorded Data (HTML Table)") ;
      popupDownload(request, response,
                    "/syteto/webadmininterface/ExportDataFileDisplayWeblet"+
                    "?filenameB64="+filenameB64+
                    "&exportTarget="+exportTarget+
                    "&windowTitleB64="+textTitleB64
                   ) ;
    }

    // Target 5 is the preselected default: it replaces this page with the HTML table view.
    if (exportTarget==5) {
      String filenameB64 = Base64Encoder.encodeForCGI(filename) ;
      String backUrlB64 = Base64Encoder.encodeForCGI(request.getRequest()) ;
      String textTitleB64 = Base64Encoder.encodeForCGI("Display Recorded Data (HTML Table)") ;
      replaceLocation(request, response,
                      "/syteto/webadmininterface/ExportDataFileDisplayWeblet"+
                      "?filenameB64="+filenameB64+
                      "&exportTarget="+exportTarget+
                      "&backUrlB64="+backUrlB64+
                      "&windowTitleB64="+textTitleB64
                     ) ;
    }

  }




  /**
   * Looks up a column by its internal name, ignoring case, and reports whether it was selected.
   * Only the value "1" counts.
   */
  private boolean isParameter(String [][] exportSelection, String parameterName)
  {
    for (int i=0; i<exportSelection.length; i++) {
      if (exportSelection[i][0].equalsIgnoreCase(parameterName)) {
        // The first matching name decides. The names within each table are distinct, so there is
        // at most one match.
        return exportSelection[i][1].equalsIgnoreCase("1") ;
      }
    }
    // An unknown name counts as not selected, so a typo in a name silently drops that column.
    return false ;
  }




  /**
   * Removes every stored key, so the next render falls back to the defaults in the tables and
   * option code.
   */
  private void setDefaults()
  {
    // The `exportType` field itself is not reset here. The render keeps the field's current value
    // when no stored type exists.
    WebAdminHashtable.removeAttribute("ExportRecordDataWeblet.exportType") ;
    int i ;
    for (i=0; i<PAGE_EXPORTS.length; i++) {
      WebAdminHashtable.removeAttribute("ExportRecordDataWeblet."+PAGE_EXPORTS[i][0]) ;
    }
    for (i=0; i<URL_EXPORTS.length; i++) {
      WebAdminHashtable.removeAttribute("ExportRecordDataWeblet."+URL_EXPORTS[i][0]) ;
    }
    WebAdminHashtable.removeAttribute("ExportRecordDataWeblet.exportOptionFieldSeperator") ;
    WebAdminHashtable.removeAttribute("ExportRecordDataWeblet.exportOptionDecimalPointChar") ;
    WebAdminHashtable.removeAttribute("ExportRecordDataWeblet.exportOptionTarget") ;
    WebAdminHashtable.removeAttribute("ExportRecordDataWeblet.exportOptionFilename") ;
  }




  /**
   * Writes the page head with the popup helper functions and the icon bar. `noFocus` decides
   * whether the page raises itself on load.
   */
  private void htmlHeader(HttpRequest request, HttpResponse response, boolean noFocus)
  throws IOException
  {
    WebAdminLib.printWebletHtmlHeader(request,response, "Export Session Data") ;

    response.println("<script type=\"text/javascript\">") ;
    response.println("<!--") ;
    // Skipped after HAR form posts, so the HAR window opened by onsubmit stays in front.
    if (!noFocus) response.println("window.focus();") ;
    response.println("function PopupWindowAboutProxySniffer() {") ;
    response.println("F = window.open(\"/syteto/webadmininterface/PopupAboutProxySniffer\", \"About\", \"width=620,height=680,resizable=yes,scrollbars=yes\");") ;
    response.println("}") ;
    response.println("function PopupHelp() {") ;
    response.println("F = window.open(\"/syteto/webadmininterface/htdocs/helpExportSession.html\", \"Help\", \"width=590,height=590,resizable=yes,scrollbars=yes\");") ;
    response.println("}") ;
    response.println("function PopupNotImplemented() {") ;
    response.println("F = window.open(\"/syteto/webadmininterface/htdocs/PopupNotImplemented.html\", \"NotImplemented\", \"width=400,height=200,resizable=yes\");") ;
    response.println("}") ;
    response.println("function PopupWindowClose() {") ;
    response.println("if (window.opener && !window.opener.closed) window.opener.focus();") ;
    response.println("window.close();") ;
    response.println("}") ;

    response.println("function submitViewHarInBrowser()  {");
    // The time is fixed into the window name when the page is rendered. Each rendered page
    // therefore uses a fresh name and opens a new window, not one left over from an earlier
    // render.
    response.println("F = window.open(\"/syteto/webadmininterface/ExportRecordDataGenerateHarWeblet\",\"ViewHarInBrowser_"+System.currentTimeMillis()+"\",\"width=800,height=600,resizable=yes,scrollbars=yes\");");
    response.println("return true;");
    response.println("}");
    response.println("function submitDownloadHarFile()  {");
    // "download=1" requests the HAR as a file. The tiny window only carries the download.
    response.println("F = window.open(\"/syteto/webadmininterface/ExportRecordDataGenerateHarWeblet?download=1\",\"DownloadHarFile_"+System.currentTimeMillis()+"\",\"width=100,height=100,resizable=yes,scrollbars=yes\");");
    response.println("return true;");
    response.println("}");

    response.println("// -->") ;
    response.println("</script>") ;
    response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>") ;
    response.println("<TD NOWRAP>"+WebAdminLib.formatLogoAndTitle("Export Session Data")+"</TD>") ;
    response.println("<TD NOWRAP WIDTH=100% ALIGN=RIGHT>") ;
    response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>") ;
    response.println("<TR>") ;
    response.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupHelp()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/help.gif\" WIDTH=31 HEIGHT=19 BORDER=0 TITLE=\"Help\"></A></TD>") ;
    response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=16 HEIGHT=1></TD>") ;
    // The Reset link sends only action=setDefaults, so it resets the CSV options and shows the CSV
    // view.
    response.println("<TD ALIGN=CENTER><A HREF=\""+request.getRequest()+"?action=setDefaults"+"\"><IMG SRC=\"/syteto/webadmininterface/htdocs/reload.gif\" TITLE=\"Reset\" WIDTH=20 HEIGHT=15 BORDER=0></A></TD>") ;
    response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>") ;
    response.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupWindowClose()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/close.gif\" TITLE=\"Close\" WIDTH=18 HEIGHT=18 BORDER=0></A></TD>") ;
    response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>") ;
    response.println("</TR>") ;
    response.println("<TR><TD COLSPAN=6><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=2></TD></TR>") ;
    response.println("<TR>") ;
    response.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Help</SPAN></TD>") ;
    response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=16 HEIGHT=1></TD>") ;
    response.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Reset</SPAN></TD>") ;
    response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>") ;
    response.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Close</SPAN></TD>") ;
    response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>") ;
    response.println("</TR>") ;
    response.println("</TABLE>") ;
    response.println("</TD>") ;
    response.println("</TR></TABLE>") ;
    response.println("<HR class=\"almostBlackHR\">") ;
  }




  /**
   * Kept separate so every rendering path closes the page through the shared footer.
   */
  private void htmlFooter(HttpResponse response)
  {
    WebAdminLib.printHtmlFooter(response) ;
  }




    //helper function, to create text for HTML checkbox/radio controls
  private String checked(boolean flag)
  {
    // Returns the attribute with a leading space so it can be appended directly after the
    // preceding attribute.
    if (flag==false) return "" ;
    return " CHECKED" ;
  }




    //helper function, to create text for HTML select control
  private String selected(boolean flag)
  {
    // Same pattern as `checked`, for OPTION elements.
    if (flag==false) return "" ;
    return " SELECTED" ;
  }




  /**
   * Used for CSV cells, so a missing string becomes an empty field instead of breaking the row.
   */
  private static String nullToBlank(String s)
  {
    if (s==null) return "" ;
    return s ;
  }




    //helper function, to encode text for an HTML attribute value
  private static String htmlAttributeEncode(String s)
  {
    // Null gives "", so callers can pass stored or derived names directly.
    if (s==null) return "" ;
    StringBuffer sb = new StringBuffer(s.length()) ;
    for (int i=0; i<s.length(); i++) {
      char c = s.charAt(i) ;
      // Escapes the five characters that could end or break a quoted attribute. Example: a"b<c
      // becomes a&quot;b&lt;c, and all other characters pass through unchanged.
      switch (c) {
        case '&':  sb.append("&amp;") ;  break ;
        case '<':  sb.append("&lt;") ;   break ;
        case '>':  sb.append("&gt;") ;   break ;
        case '"':  sb.append("&quot;") ; break ;
        case '\'': sb.append("&#39;") ;  break ;
        default:   sb.append(c) ;        break ;
      }
    }
    return sb.toString() ;
  }




  /**
   * Emits a script that swaps this page for the given path. `location.replace` leaves no history
   * entry for the export form.
   */
  private static void replaceLocation(HttpRequest request, HttpResponse response, String url)
  {
    // Builds an absolute URL from the request protocol and Host header, followed by the given path
    // and query.
    url = request.getProtocol()+"://"+request.getHeaderField("host")+url ;
    response.println("<script LANGUAGE=\"JavaScript\">") ;
    response.println("<!-- ") ;
    response.println("location.replace(\""+url+"\");") ;
    response.println("--> ") ;
    response.println("</script>") ;
  }




  /**
   * Opens a small window named "DownloadCSVFile" for the given path. A fixed name makes repeated
   * downloads reuse that window; the HTML-table download (target 4) uses it as well.
   */
  private static void popupDownload(HttpRequest request, HttpResponse response, String url)
  {
    response.println("<script type=\"text/javascript\">") ;
    response.println("<!-- ") ;
    // Made absolute the same way as in `replaceLocation`.
    url = request.getProtocol()+"://"+request.getHeaderField("host")+url ;
    response.println("f = window.open(\""+url+"\", \"DownloadCSVFile\", \"width=20,height=20\");") ;
    response.println("// -->") ;
    response.println("</script>") ;
  }




  /**
   * `url` is appended to the navigator path, so it must start with "?" and carry the query, as
   * every caller here does.
   */
  private static void popupWindowDirectoryNavigator(HttpRequest request, HttpResponse response, String url)
  {
    response.println("<script type=\"text/javascript\">") ;
    response.println("<!-- ") ;
    // The fixed window name "DirectoryNavigator" makes CSV and HAR saves reuse one navigator
    // window.
    response.println("f = window.open(\"/syteto/webadmininterface/PopupDirectoryNavigatorWeblet"+url+"\", \"DirectoryNavigator\", \"width=1050,height=620,resizable=yes,scrollbars=yes\");") ;
    response.println("// -->") ;
    response.println("</script>") ;
  }


}
