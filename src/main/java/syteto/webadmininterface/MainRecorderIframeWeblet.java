/*
 * Renders the recorder frame of the web admin interface as one HTML page. It first applies any
 * edits carried in request parameters to the recorded session, which lives behind a
 * ProxyAdminNetCmd built from WebAdmin's host and port. It then fetches the recorded items and
 * external resources, and writes popup script helpers, a series of warning boxes, the recorder or
 * compiler listing and a few navigation scripts. All reads and writes of the session go through
 * that one command object, and the edits run before the fetch so the fetched data is read after
 * them. Each warning comes from its own forward scan of the record vector.
 */
package syteto.webadmininterface;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.keymanager.common.Key;
import syteto.proxysniffer.ProxyAdminNetCmd;
import syteto.proxysniffer.ProxyDataRecord;
import syteto.proxysniffer.ProxySnifferSettings;
import syteto.proxysniffer.ProxySnifferVarSourceHandler;
import syteto.utils.Base64Encoder;
import syteto.utils.Lib;
import syteto.utils.LoadtestExternalLocalResourcesDataRecord;
import syteto.utils.LoadtestExternalResources;
import syteto.utils.ProtobufLib;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Weblet called by the embedded HTTP server for every request to the recorder frame. It has no
 * fields, so all per-request data stays in locals of execute and concurrent requests share only
 * the static state it reads.
 */
public class MainRecorderIframeWeblet implements HttpdWebletInterface
{
  /**
   * Writes the page in a fixed order: parameter-driven edits, data fetch, script helpers, warning
   * boxes, main listing, trailing scripts, footer. Scripts written near the end scroll to anchors,
   * so they must come after the listing that defines them. Exceptions from the admin commands are
   * not caught, except the Error case in the plug-in check.
   */
  @Override
  public void execute(HttpRequest httpRequest, HttpResponse httpResponse, HttpdProperties webletProperties) throws Exception
  {
    // Reads the shared static key once into a final local. The demo-mode test and the listing
    // calls further down therefore use the same object even if the static field is replaced while
    // the page is being built.
    final Key key=ProxySnifferSettings.key;
    // Without a key no admin connection is made and nothing is fetched.
    if (key==null)
    {
      // Header and footer alone still give the frame a complete, empty HTML document instead of a
      // broken response.
      WebAdminLib.printIframeHtmlHeader(httpRequest,httpResponse);
      WebAdminLib.printHtmlFooter(httpResponse);
      // Returning early skips every parameter-driven edit, so collapse, ignoreCookieWarning and
      // updatePlugins are all ignored while no key is set.
      return;
    }
    
    // create admin netcmd
    ProxyAdminNetCmd proxyAdminNetCmd=new ProxyAdminNetCmd(WebAdmin.adminHost,WebAdmin.adminPort);
    
    // get parameter "viewMode"
    String viewMode=httpRequest.getParameterString("viewMode");
    
    // HTML-escaped form of viewMode for use inside attribute values
    String viewModeHtml=(viewMode==null) ? null : viewMode.replace("&","&amp;").replace("\"","&quot;").replace("<","&lt;").replace(">","&gt;");
    
    // check for collapse and cIndex parameter
    int cIndex=-1;
    // The collapse parameter is only sent when a page break is toggled. cIndex keeps -1 otherwise,
    // and that value turns off the anchor jump at the end of the page.
    if (httpRequest.getParameter("collapse")!=null)
    {
      // Only the value 1 means collapsed; any other number expands the page break.
      boolean collapsed=httpRequest.getParameterAsInt("collapse")==1;
      // The index read here is reused at the end of the page to scroll back to the same page
      // break.
      cIndex=httpRequest.getParameterAsInt("cIndex");
      // Sent before getRecordVector so that the listing fetched below is read after the new
      // collapsed state has been stored.
      proxyAdminNetCmd.setCollapsedPageBreak(cIndex,collapsed);
    }
    
    // check for ignoreCookieWarning parameter
    if (httpRequest.getParameterString("ignoreCookieWarning").equalsIgnoreCase("true"))
    {
      // The id comes from the hidden firstDataRecordId field that the cookie warning form further
      // down submits together with ignoreCookieWarning=true. The call asks the admin side to
      // remove that record's Cookie request header. It runs before the record vector is fetched,
      // so the cookie scan below reads the data after the deletion.
      proxyAdminNetCmd.deleteRequestHeaderField(httpRequest.getParameterAsLong("firstDataRecordId"),"Cookie",null);
    }
    
    // cleanup some unwanted PageBreak actions
    proxyAdminNetCmd.cleanupPageBreakActions();

    // get vector representing recorder's request/response
    Vector recordVector=proxyAdminNetCmd.getRecordVector();
    
    // get list of external resource
    LoadtestExternalResources externalResources=proxyAdminNetCmd.getExternalResources();
    
    // The response body starts here. Every mutating admin call except the plug-in update has
    // already run, so an exception from those calls is thrown before any HTML has been written.
    WebAdminLib.printIframeHtmlHeader(httpRequest,httpResponse);
    
    
    // generate some JavaScript popup functions
    httpResponse.println("<script type=\"text/javascript\">");
    // The HTML comment opener, closed by the // --> line, hides the script text from browsers that
    // do not run scripts.
    httpResponse.println("<!--");
    // Opens the item management popup for a numeric index. The window name ManageItem is shared
    // with PopupWindowManageItemDetail, so both functions load into the same window instead of
    // opening a second one.
    httpResponse.println("function PopupWindowManageItem(index) {");
    httpResponse.println("F = window.open(\"/syteto/webadmininterface/PopupManageItemWeblet?index=\" + index, \"ManageItem\", \"width=640,height=800,resizable=yes,scrollbars=yes\");");
    httpResponse.println("}");
    // params is appended directly after the weblet path with no separator, so callers must pass
    // the whole query string including its leading question mark.
    httpResponse.println("function PopupWindowPageBreakScreenshot(params) {");
    httpResponse.println("F = window.open(\"/syteto/webadmininterface/PopupPageBreakScreenshotWeblet\" + params, \"PageBreakScreenshot\", \"width=730,height=480,resizable=yes,scrollbars=yes\");");
    httpResponse.println("}");
    // The record id is placed into the query string unescaped, so callers pass plain numeric ids.
    httpResponse.println("function PopupWindowManageMaxAcceptableResponseTime(dataRecordId) {");
    httpResponse.println("  F = window.open(\"/syteto/webadmininterface/PopupManageMaxAcceptableResponseTimeWeblet?dataRecordId=\" + dataRecordId, \"ManageMaxAcceptableResponseTime\", \"width=820,height=310,resizable=yes,scrollbars=yes\");");
    httpResponse.println("}");
    // Same pattern as the response-time popup, with its own window name and size, so both popups
    // can be open at once.
    httpResponse.println("function PopupWindowManageConcurrency(dataRecordId) {");
    httpResponse.println("  F = window.open(\"/syteto/webadmininterface/PopupManageConcurrencyWeblet?dataRecordId=\" + dataRecordId, \"ManageConcurrency\", \"width=1050,height=510,resizable=yes,scrollbars=yes\");");
    httpResponse.println("}");
    // Detail variant of PopupWindowManageItem: it takes a full query string instead of a bare
    // index, and it reuses the same ManageItem window.
    httpResponse.println("function PopupWindowManageItemDetail(params) {");
    httpResponse.println("F = window.open(\"/syteto/webadmininterface/PopupManageItemWeblet\" + params, \"ManageItem\", \"width=640,height=800,resizable=yes,scrollbars=yes\");");
    httpResponse.println("}");
    // Loads a static HTML page rather than a weblet. params carries the whole query string that
    // the page reads for itself.
    httpResponse.println("function PopupWindowItemDetails(params) {");
    httpResponse.println("F = window.open(\"/syteto/webadmininterface/htdocs/dataRecordDetails.html\" + params, \"ItemDetails\", \"width=1190,height=810,resizable=yes,scrollbars=yes\");");
    httpResponse.println("}");
    // Takes the display index, not the record id, as the only query parameter of the header
    // editing popup.
    httpResponse.println("function PopupWindowEditHttpRequestHeaderFields(displayIndex) {");
    httpResponse.println("F = window.open(\"/syteto/webadmininterface/DataRecordEditHttpRequestHeaderFieldsPopupWeblet?displayIndex=\" + displayIndex, \"EditHttpRequestHeaderFieldsPopup\", \"width=1010,height=790,resizable=yes,scrollbars=yes\");");
    httpResponse.println("}");
    // The warning boxes below link to this function when descriptor files must be declared as
    // external resources.
    httpResponse.println("function PopupWindowConfigExternalResourcesWeblet() {");
    httpResponse.println("F = window.open(\"/syteto/webadmininterface/PopupConfigExternalResourcesWeblet\", \"ConfigExternalResources\", \"width=1100,height=650,resizable=yes,scrollbars=yes\");");
    httpResponse.println("}");
    // The protobuf warning links here to configure message types for all requests and responses in
    // one window.
    httpResponse.println("function PopupProtobufShowAllRequestsAndResponses() {");
    httpResponse.println("F = window.open(\"/syteto/webadmininterface/ProtobufShowAllRequestsAndResponsesWeblet\",\"ProtobufShowAllRequestsAndResponses\",\"width=1000,height=800,resizable=yes,scrollbars=yes\");");
    httpResponse.println("}");
    // Each external target is Base64-encoded for CGI while the page is built and handed to the
    // redirect weblet. Adding the current time in milliseconds to the window name gives each
    // rendered page a distinct name, so window.open opens a new window instead of reusing one from
    // an earlier render.
    httpResponse.println("function PopupGCL() {");
    httpResponse.println("F = window.open(\"/syteto/webadmininterface/GenericRedirectWeblet?targetB64="+ Base64Encoder.encodeForCGI("http://www.gcload.com") +"\", \"GCL"+ System.currentTimeMillis() +"\", \"width=1100,height=700,resizable=yes,scrollbars=yes,menubar=yes,status=yes,toolbar=yes,location=yes\");");
    httpResponse.println("}");
    // Same redirect pattern as PopupGCL, with its own target and window name prefix.
    httpResponse.println("function PopupCloudOffer() {");
    httpResponse.println("F = window.open(\"/syteto/webadmininterface/GenericRedirectWeblet?targetB64="+ Base64Encoder.encodeForCGI("http://www.proxy-sniffer.com/ec2-pricing") +"\", \"PrxGcl"+ System.currentTimeMillis() +"\", \"width=1100,height=700,resizable=yes,scrollbars=yes,menubar=yes,status=yes,toolbar=yes,location=yes\");");
    httpResponse.println("}");
    // Same redirect pattern; this target and the ones after it are linked from the starter guide
    // and comparison table shown in demo mode.
    httpResponse.println("function PopupCloudHandbook() {");
    httpResponse.println("F = window.open(\"/syteto/webadmininterface/GenericRedirectWeblet?targetB64="+ Base64Encoder.encodeForCGI("http://www.proxy-sniffer.com/en/doc/GeneratingLoadFromTheCloudEN.pdf") +"\", \"PrxCloudHandbook"+ System.currentTimeMillis() +"\", \"width=1100,height=700,resizable=yes,scrollbars=yes,menubar=yes,status=yes,toolbar=yes,location=yes\");");
    httpResponse.println("}");
    // Linked from the first step of the quick start list.
    httpResponse.println("function PopupFirefoxRecordingExtensionHandbook() {");
    httpResponse.println("F = window.open(\"/syteto/webadmininterface/GenericRedirectWeblet?targetB64="+ Base64Encoder.encodeForCGI("http://www.proxy-sniffer.com/en/doc/FirefoxRecordingExtension1.pdf") +"\", \"PrxRecordingExtensionHandbook"+ System.currentTimeMillis() +"\", \"width=1100,height=700,resizable=yes,scrollbars=yes,menubar=yes,status=yes,toolbar=yes,location=yes\");");
    httpResponse.println("}");
    // Linked twice from the quick start list, once for reviewing the recording and once for saving
    // and running a test.
    httpResponse.println("function PopupUsersGuide() {");
    httpResponse.println("F = window.open(\"/syteto/webadmininterface/GenericRedirectWeblet?targetB64="+ Base64Encoder.encodeForCGI("http://www.proxy-sniffer.com/en/doc/ProxySnifferUsersGuideV46En.pdf") +"\", \"PrxUsersGuide"+ System.currentTimeMillis() +"\", \"width=1100,height=700,resizable=yes,scrollbars=yes,menubar=yes,status=yes,toolbar=yes,location=yes\");");
    httpResponse.println("}");
    // Linked from the quick start step about dynamically exchanged session parameters.
    httpResponse.println("function PopupHandlingOfDynamicallyExchangedSessionParameters() {");
    httpResponse.println("F = window.open(\"/syteto/webadmininterface/GenericRedirectWeblet?targetB64="+ Base64Encoder.encodeForCGI("http://www.proxy-sniffer.com/en/doc/HandlingDynamicSessionParameterEN.pdf") +"\", \"PrxHandlingOfDynamicallyExchangedSessionParameters"+ System.currentTimeMillis() +"\", \"width=1100,height=700,resizable=yes,scrollbars=yes,menubar=yes,status=yes,toolbar=yes,location=yes\");");
    httpResponse.println("}");
    // Linked from the first footnote of the edition comparison table.
    httpResponse.println("function PopupProxySnifferPurchase() {");
    httpResponse.println("F = window.open(\"/syteto/webadmininterface/GenericRedirectWeblet?targetB64="+ Base64Encoder.encodeForCGI("http://www.proxy-sniffer.com/purchase_en.html") +"\", \"PrxPurchase"+ System.currentTimeMillis() +"\", \"width=1100,height=700,resizable=yes,scrollbars=yes,menubar=yes,status=yes,toolbar=yes,location=yes\");");
    httpResponse.println("}");
    // Same redirect pattern as the others; its window name prefix keeps it apart from the
    // remaining popups.
    httpResponse.println("function PopupProxySnifferUnlimitedEC2() {");
    httpResponse.println("F = window.open(\"/syteto/webadmininterface/GenericRedirectWeblet?targetB64="+ Base64Encoder.encodeForCGI("http://www.proxy-sniffer.com/ec2.html") +"\", \"PrxUnlimitedEC2"+ System.currentTimeMillis() +"\", \"width=1100,height=700,resizable=yes,scrollbars=yes,menubar=yes,status=yes,toolbar=yes,location=yes\");");
    httpResponse.println("}");
    // Last helper of the block; like the others, it only takes effect when a link in the page
    // calls it.
    httpResponse.println("function PopupProxySnifferWebSite() {");
    httpResponse.println("F = window.open(\"/syteto/webadmininterface/GenericRedirectWeblet?targetB64="+ Base64Encoder.encodeForCGI("http://www.proxy-sniffer.com") +"\", \"PrxWebsite"+ System.currentTimeMillis() +"\", \"width=1100,height=700,resizable=yes,scrollbars=yes,menubar=yes,status=yes,toolbar=yes,location=yes\");");
    httpResponse.println("}");

    // Closes the comment wrapper opened just after the script tag.
    httpResponse.println("// -->");
    // The script block ends before any warning box, so every link in those boxes can already call
    // these functions.
    httpResponse.println("</script>");
    
    // check for updatePlugins parameter
    if (httpRequest.getParameterAsInt("updatePlugins")==1)
    {
      // Runs only when the Update Plug-ins form below is submitted with updatePlugins=1. The
      // handler is fetched, updated in place against the external resources read earlier, then
      // written back.
      ProxySnifferVarSourceHandler varSourceHandler=proxyAdminNetCmd.getVarSourceHandler();
      // Receives the same externalResources object that the update check later uses, so the update
      // and the check work from the same resource list.
      CheckUpdatedLoadtestPlugins.doVarSourceHandlerUpdate(varSourceHandler,externalResources);
      // Writing the handler back is required because the update changes only the local copy
      // fetched over the admin connection. The later check fetches the handler again and so reads
      // what was stored here.
      proxyAdminNetCmd.setVarSourceHandler(varSourceHandler);
    }


    // check for cookie warning
    if (recordVector.size()>0)
    {
      // Declared outside the loop and still set after the break, so the warning form can read the
      // id of the record that stopped the scan.
      ProxyDataRecord proxyDataRecord;
      // Scans forward only until the first HTTP record that carries a request. Records of any
      // other data type are passed over.
      for (int dataRecordIndex=0; dataRecordIndex<recordVector.size(); dataRecordIndex++)
      {
        proxyDataRecord=(ProxyDataRecord)recordVector.elementAt(dataRecordIndex);

        // Both conditions are needed: only HTTP data records have requests, and getHttpRequest is
        // called below without a null check.
        if (proxyDataRecord.getDataType()==ProxyDataRecord.DATA_TYPE_HTTP_DATA && proxyDataRecord.hasHttpRequest())
        {
          // Only the presence of the header matters; its value is never inspected.
          boolean hasInvalidRequest=false;
          
          // try to find cookie in HTTPS/HTTP request header
          if (proxyDataRecord.getHttpRequest().getHeaderField("cookie")!=null)
          {
            // Any Cookie header on the first HTTP request counts, even an empty one.
            hasInvalidRequest=true;
          }

          // When the first request has no cookie, nothing is written and the break still ends the
          // scan.
          if (hasInvalidRequest)
          {
            // Bordered warning box explaining that the first recorded request sends a cookie, with
            // advice to reset and record again.
            httpResponse.println("&nbsp;<BR><CENTER><TABLE BORDER=0 CELLPADDING=7 CELLSPACING=0 style=\"border-width:1px; border-color:#000000; border-style:solid;\"><TR><TD NOWRAP>");
            httpResponse.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
            httpResponse.println("<TR>");
            httpResponse.println("<TD NOWRAP VALIGN=TOP><B><FONT COLOR=\"RED\">Warning:</FONT></B>&nbsp;&nbsp;</TD>");
            httpResponse.println("<TD NOWRAP VALIGN=TOP><B>The first recorded HTTP/S request transmits a cookie <FONT COLOR=\"RED\">to</FONT> the web server.</B><BR>");
            httpResponse.println("The execution of the generated load test program may fail because the simulated users are starting with an empty cookie store.<BR>");
            httpResponse.println("All cookies should first be received from a web server response before they are used in succeeding requests.</TD>");
            httpResponse.println("</TR>");
            httpResponse.println("<TR>");
            httpResponse.println("<TD COLSPAN=2>&nbsp;</TD>");
            httpResponse.println("</TR>");
            httpResponse.println("<TR>");
            httpResponse.println("<TD NOWRAP VALIGN=TOP><B><FONT COLOR=\"RED\">Advice:</FONT></B>&nbsp;&nbsp;</TD>");
            httpResponse.println("<TD NOWRAP VALIGN=TOP>Proceed as follows:<BR>");
            httpResponse.print("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=6><BR>");
            httpResponse.print("1. Stop the recording of your web surfing session and delete (reset) all recorded data.<BR>");
            httpResponse.print("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=6><BR>");
            httpResponse.print("2. Clear all cookies in the web browser and clear also the web browser cache. &sup1;<BR>");
            httpResponse.print("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=6><BR>");
            httpResponse.print("3. Start recording again and repeat the recording of your web surfing session from scratch.<BR>");
            httpResponse.print("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=6><BR>");
            httpResponse.print("&sup1;&nbsp;&nbsp;<SPAN class=\"smallFormText\">If you are using Microsoft Internet Explorer (IE), you have additionally to close all web browser windows and then to restart the web browser again.<BR>");
            httpResponse.print("&nbsp;&nbsp;&nbsp;After that, it may be necessary to clear a second time all cookies in the IE web browser.</SPAN>");
            httpResponse.println("</TD>");
            httpResponse.println("</TR>");
            httpResponse.println("<TR>");
            httpResponse.println("<TD COLSPAN=2 style=\"padding-top:10px; padding-bottom:6px;\">");
            // The form targets the current request path with GET, so submitting it reloads this
            // same frame with the extra parameters.
            httpResponse.println("<FORM style=\"display: inline\" ACTION=\""+ httpRequest.getRequest() +"\" METHOD=\"GET\">");
            // viewModeHtml escapes & first and then quotes and angle brackets, so an ampersand
            // added by the later replacements is not escaped twice. For example, a"b&c becomes
            // a&quot;b&amp;c and cannot close the attribute.
            httpResponse.println("<INPUT TYPE=\"HIDDEN\" NAME=\"viewMode\" VALUE=\""+ viewModeHtml +"\">");
            // This flag makes the next request take the cookie deletion branch near the top of
            // execute.
            httpResponse.println("<INPUT TYPE=\"HIDDEN\" NAME=\"ignoreCookieWarning\" VALUE=\"true\">");
            // Example: if the first HTTP record has id 17, the form sends firstDataRecordId=17,
            // and the next request removes the Cookie header from record 17 before the record
            // vector is fetched again.
            httpResponse.println("<INPUT TYPE=\"HIDDEN\" NAME=\"firstDataRecordId\" VALUE=\""+ proxyDataRecord.getId() +"\">");
            httpResponse.println("<INPUT TYPE=\"SUBMIT\" class=\"smallFormTextBold\" VALUE=\"Ignore Warning\">");
            httpResponse.println("</FORM>");
            httpResponse.println("</TD>");
            httpResponse.println("</TR>");
            httpResponse.println("<TR>");
            httpResponse.println("<TD COLSPAN=2 class=\"smallFormText\"><HR class=\"almostBlackHR\"><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=6><BR>Note: in the unusual case that a cookie is set by the web browser itself (by executing received JavaScript code) - or if you want to predefine a cookie - you can use<BR>the &quot;Cookie Injector&quot; plug-in which can be configured from the &quot;URL Details / Var Handler&quot; menu.</TD>");
            httpResponse.println("</TR>");
            httpResponse.println("</TABLE>");
            httpResponse.println("</TD></TR></TABLE></CENTER>&nbsp;<BR>");
          }
          
          // The break sits outside the cookie test, so the scan stops at the first HTTP record
          // with a request whether or not a warning was printed. With records [non-HTTP, HTTP
          // without cookie, HTTP with cookie], it stops at the second and shows nothing.
          break;
        }
      }
    }
    
    // check for invalid data in HTTP requests (e.g. check for MIME type "application/x-www-form-urlencoded" without URL encoded data)
    if (recordVector.size()>0)
    {
      // Second independent scan, this time over every HTTP request, for form-encoded bodies that
      // are not valid URL encoding.
      ProxyDataRecord proxyDataRecord;
      for (int dataRecordIndex=0; dataRecordIndex<recordVector.size(); dataRecordIndex++)
      {
        // The cast assumes every element of the vector is a ProxyDataRecord.
        proxyDataRecord=(ProxyDataRecord)recordVector.elementAt(dataRecordIndex);

        // The same guard as the cookie scan keeps getHttpRequest from being called on records that
        // have no request.
        if (proxyDataRecord.getDataType()==ProxyDataRecord.DATA_TYPE_HTTP_DATA && proxyDataRecord.hasHttpRequest())
        {
          // Fully qualified because the name HttpRequest is already taken by the weblet's request
          // type.
          syteto.proxysniffer.HttpRequest httpRequest2=proxyDataRecord.getHttpRequest();
          
          // A null content type simply skips the record.
          String mimeType=httpRequest2.getContentType();
          // equalsIgnoreCase needs the whole value to match, so a content type that carries
          // parameters, such as a charset suffix, does not take this branch.
          if (mimeType!=null && mimeType.equalsIgnoreCase("application/x-www-form-urlencoded"))
          {
            byte[] httpRequestContent=httpRequest2.getContent();
            // Null or empty bodies are skipped, so a form post without content never produces the
            // warning.
            if (httpRequestContent!=null && httpRequestContent.length>0)
            {
              // Validity is decided by the static helper of the content replacement popup, so this
              // check and that editor apply the same rule.
              if (DataRecordEditReplaceHttpRequestContentPopupWeblet.isValidUrlencoded(httpRequestContent)==false)
              {
                // Bordered warning box stating that the session contains request content that is
                // not valid URL encoding.
                httpResponse.println("&nbsp;<BR><CENTER><TABLE BORDER=0 CELLPADDING=7 CELLSPACING=0 style=\"border-width:1px; border-color:#000000; border-style:solid;\"><TR><TD NOWRAP>");
                httpResponse.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
                httpResponse.println("<TR>");
                httpResponse.println("<TD NOWRAP VALIGN=TOP><B><FONT COLOR=\"RED\">Warning:</FONT></B>&nbsp;&nbsp;</TD>");
                // dataRecordIndex is the zero-based position in the record vector of the first
                // failing record, not its data record id.
                httpResponse.println("<TD NOWRAP VALIGN=TOP>This recorded Web session contains <B>invalid content data in one or more HTTP(S) requests starting from the recorded item number "+ dataRecordIndex +"</B>.<BR>");
                httpResponse.println("<B><FONT COLOR=\"RED\">The execution of the load test may fail</FONT></B> for this reason.<BR>");
                httpResponse.println("&nbsp;<BR>");
                httpResponse.println("The MIME type <B>application/x-www-form-urlencoded</B> requires that all transmitted data <B>must be send in URL encoded data format</B>.<BR>");
                httpResponse.println("Please modify the corresponding request content data manually. Use either URL encoded data or choose a content type other than<BR>");
                httpResponse.println("application/x-www-form-urlencoded. See RFC 1738, section 2.2 for further information.<BR>");
                httpResponse.println("&nbsp;<BR>");
                httpResponse.println("<B><FONT COLOR=\"RED\">It is also recommended that you fix this compatibility bug inside your web application and/or inside your technical web client.</FONT></B></TD>");
                httpResponse.println("</TR>");
                httpResponse.println("</TABLE>");
                httpResponse.println("</TD></TR></TABLE></CENTER>&nbsp;<BR>");
                
                // The break is inside the failure test, so valid records keep the scan going, and
                // only the first invalid record produces a box.
                break;
              }
            }
          }
        }
      }
    }
    
    // search whether the web surfing session contains G-PROTOBUF data
    if (recordVector.size()>0)
    {
      // search whether the web surfing session contains G-PROTOBUF data 
      // with "Undefined Message Type" or with "missing externale resource"
      
      boolean hasProtobufUndefinedMessageType=false;
      // Used as a set: keys are descriptor file names, values are always null. Names repeated
      // across requests and responses are kept once.
      HashMap protobufFileNamesMap=new HashMap();
      
      // Third scan, over requests and responses, collecting the descriptor files that protobuf
      // content refers to and flagging undefined message types.
      ProxyDataRecord proxyDataRecord;
      for (int dataRecordIndex=0; dataRecordIndex<recordVector.size(); dataRecordIndex++)
      {
        proxyDataRecord=(ProxyDataRecord)recordVector.elementAt(dataRecordIndex);
        
        // For HTTP records both sides are checked independently, so a record whose request and
        // response both use protobuf adds up to two names.
        if (proxyDataRecord.getDataType()==ProxyDataRecord.DATA_TYPE_HTTP_DATA)
        {
          if (proxyDataRecord.hasHttpRequest())
          {
            syteto.proxysniffer.HttpRequest httpRequest2=proxyDataRecord.getHttpRequest();
            // Only bodies with a protobuf content type take part. Other content never sets the
            // flag or adds a name.
            if (httpRequest2.isProtobufContentType())
            {
              // Only non-empty names go into the set; an empty name is handled by the undefined
              // check that follows.
              if (httpRequest2.getProtobufDefaultDesciptionFile().length()>0) protobufFileNamesMap.put(httpRequest2.getProtobufDefaultDesciptionFile(),null);
              // Either part missing marks the session. Example: a request naming a descriptor file
              // but with an empty message type name adds the file name to the set and also sets
              // the flag.
              if (httpRequest2.getProtobufDefaultDesciptionFile().length()==0 || httpRequest2.getProtobufDefaultMessageTypeName().length()==0)
              {
                hasProtobufUndefinedMessageType=true;
              }
            }
          }
          
          // The response side repeats the request logic, so a session whose protobuf appears only
          // in responses is flagged the same way.
          if (proxyDataRecord.hasHttpResponse())
          {
            syteto.proxysniffer.HttpResponse httpResponse2=proxyDataRecord.getHttpResponse();
            if (httpResponse2.isProtobufContentType())
            {
              if (httpResponse2.getProtobufDefaultDesciptionFile().length()>0) protobufFileNamesMap.put(httpResponse2.getProtobufDefaultDesciptionFile(),null);
              if (httpResponse2.getProtobufDefaultDesciptionFile().length()==0 || httpResponse2.getProtobufDefaultMessageTypeName().length()==0)
              {
                hasProtobufUndefinedMessageType=true;
              }
            }
          }
        }
      }
      
      // The declared local descriptor files are fetched once, outside the per-name lookup loop.
      LoadtestExternalLocalResourcesDataRecord[] localProtobufDescFileArr=ProtobufLib.getAllProtobufDescFiles();
      // Turns the set's keys into an array so they can be sorted.
      String[] protobufFileNamesUniqueArr=(String[])protobufFileNamesMap.keySet().toArray(new String[0]);
      // Sorting case-insensitively gives the list a stable order whatever the HashMap iteration
      // order is. For example, b.desc, A.desc and c.desc are listed as A.desc, b.desc, c.desc.
      Arrays.sort(protobufFileNamesUniqueArr,String.CASE_INSENSITIVE_ORDER);
      
      Vector missingProtobufDescFilesVector=new Vector();
      // A name counts as missing when the lookup by local plain file name returns null. Because
      // the input is sorted, the missing list keeps that order.
      for (int index=0; index<protobufFileNamesUniqueArr.length; index++)
      {
        if (ProtobufLib.getProtobufDescFileByLocalPlainFileName(localProtobufDescFileArr,protobufFileNamesUniqueArr[index])==null)
        {
          missingProtobufDescFilesVector.addElement(protobufFileNamesUniqueArr[index]);
        }
      }

      // The two protobuf warnings are independent; a session can show either one, both or neither.
      if (hasProtobufUndefinedMessageType)
      {
        httpResponse.println("&nbsp;<BR><CENTER><TABLE BORDER=0 CELLPADDING=7 CELLSPACING=0 style=\"border-width:1px; border-color:#000000; border-style:solid;\"><TR><TD NOWRAP>");
        httpResponse.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
        httpResponse.println("<TR>");
        httpResponse.println("<TD NOWRAP VALIGN=TOP><B><FONT COLOR=\"RED\">Warning:</FONT></B>&nbsp;&nbsp;</TD>");
        httpResponse.println("<TD NOWRAP VALIGN=TOP><B>This recorded Web session contains Google Protobuf Data with undefined Message Types.</B><BR>The &quot;Search Overall&quot; menu as well as Extracting and Assigning Variables will not work correctly with undefined G-PROTOBUF Message Types.</TD>");
        httpResponse.println("</TR>");
        httpResponse.println("<TR>");
        httpResponse.println("<TD NOWRAP COLSPAN=2 style=\"padding-top:10px\">");
        httpResponse.print("Proceed as follows:<OL style=\"margin-top:0px;margin-bittom:0px;padding-top:0px;padding-bottom:0px\">");
        // These links call the popup helpers defined in the script block above.
        httpResponse.print("<LI style=\"padding-top:5px\"><B>Declare</B> the corresponding G-PROTOBUF <B>Descriptor File</B>(s) as <A HREF=\"javascript:PopupWindowConfigExternalResourcesWeblet()\">External Resource</A>.</LI>");
        httpResponse.print("<LI style=\"padding-top:4px\"><A HREF=\"javascript:PopupProtobufShowAllRequestsAndResponses()\">Configure</A> the <B>Message Type</B> for <B><U>all</U></B> G-PROTOBUF Requests and Responses.</LI>");
        httpResponse.print("</OL>");
        httpResponse.println("</TD>");
        httpResponse.println("</TR>");
        httpResponse.println("</TABLE>");
        httpResponse.println("</TD></TR></TABLE></CENTER>&nbsp;<BR>");
      }
      
      // Shown only when at least one referenced descriptor file has no declared local match.
      if (missingProtobufDescFilesVector.size()>0)
      {
        httpResponse.println("&nbsp;<BR><CENTER><TABLE BORDER=0 CELLPADDING=7 CELLSPACING=0 style=\"border-width:1px; border-color:#000000; border-style:solid;\"><TR><TD NOWRAP>");
        httpResponse.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
        httpResponse.println("<TR>");
        httpResponse.println("<TD NOWRAP VALIGN=TOP><B><FONT COLOR=\"RED\">Warning:</FONT></B>&nbsp;&nbsp;</TD>");
        httpResponse.println("<TD NOWRAP VALIGN=TOP>This recorded Web session contains <B>Google Protobuf Messages</B> referencing an <B>undeclared or a non-valid file path</B> of G-PROTOBUF <B>Descriptor File</B>(s).<BR>The execution of the load test will fail in such a case.</TD>");
        httpResponse.println("</TR>");
        httpResponse.println("<TR>");
        httpResponse.println("<TD NOWRAP COLSPAN=2 style=\"padding-top:10px\">");
        
        httpResponse.print("The following G-PROTOBUF <B>Descriptor File</B>(s) are currently <B>not declared as External Resource</B> or contain an <B>invalid file path</B>:<UL style=\"margin-top:0px;margin-bottom:0px;padding-top:0px;padding-bottom:0px\">");
        for (int index=0; index<missingProtobufDescFilesVector.size(); index++)
        {
          // The names come from recorded message data, so each one is passed through
          // Lib.toHtmlText before it is written into the list.
          httpResponse.print("<LI style=\"padding-top:4px\"><B><FONT COLOR=\"RED\">"+ Lib.toHtmlText((String)missingProtobufDescFilesVector.elementAt(index)) +"</FONT></B></LI>");
        }
        httpResponse.print("</UL>");
        
        httpResponse.println("</TD>");
        httpResponse.println("</TR>");
        httpResponse.println("<TR>");
        httpResponse.println("<TD NOWRAP COLSPAN=2 style=\"padding-top:4px\"><B><FONT COLOR=\"RED\">Recommended Action:</FONT></B> <B>Copy</B> the corresponding G-PROTOBUF <B>Descriptor File</B>(s) to your <B>local system</B> - or to an accessible network device - and declare them as <A HREF=\"javascript:PopupWindowConfigExternalResourcesWeblet()\">External Resource</A>.</TD>");
        httpResponse.println("</TR>");
        httpResponse.println("</TABLE>");
        httpResponse.println("</TD></TR></TABLE></CENTER>&nbsp;<BR>");
      }
    }
    
    // check for LoadtestPlugin updates
    if (recordVector.size()>0)
    {
      // Stays false when the check throws, so in that case only the error box is shown and not the
      // update form.
      boolean needUpdate=false;
      // Only java.lang.Error is caught, the family that class loading failures belong to.
      // Exceptions from the admin call or the check propagate out of execute.
      try
      {
        ProxySnifferVarSourceHandler varSourceHandler=proxyAdminNetCmd.getVarSourceHandler();
        // Fetches the handler again instead of reusing the one from the updatePlugins branch, so
        // the check sees whatever state the admin side holds now.
        needUpdate=new CheckUpdatedLoadtestPlugins(varSourceHandler,externalResources).needUpdate();
      }
      catch (Error e)
      {
        // The stack trace is captured as text so it can be shown inside the page; 1024 is only the
        // starting buffer size.
        StringWriter sw=new StringWriter(1024);
        PrintWriter pw=new PrintWriter(sw);
        e.printStackTrace(pw);
        // Closing the PrintWriter flushes everything into the StringWriter before toString is
        // read.
        pw.close();
        sw.close();
        
        httpResponse.println("&nbsp;<BR><CENTER><TABLE BORDER=0 CELLPADDING=7 CELLSPACING=0 style=\"border-width:1px; border-color:#000000; border-style:solid;\">");
        httpResponse.println("<TR>");
        httpResponse.println("<TD NOWRAP><B><FONT COLOR=\"RED\">Error:</FONT>&nbsp;&nbsp;Unable to load plug-in referenced by the recorded session.</B></TD>");
        httpResponse.println("</TR>");
        httpResponse.print("<TR>");                   
        httpResponse.print("<TD NOWRAP>");
        
        // StringTokenizer treats \r and \n each as a delimiter and drops empty tokens, so CRLF
        // endings and blank lines do not produce empty rows.
        StringTokenizer st=new StringTokenizer(sw.toString(),"\r\n");
        while (st.hasMoreTokens())
        {
          // Each trace line is HTML-escaped and ended with a line break, which keeps the trace
          // readable inside a NOWRAP cell.
          httpResponse.print(Lib.toHtmlText(st.nextToken()) + "<BR>");
        }
        
        httpResponse.print("</TD>");
        httpResponse.println("</TR>");
        httpResponse.println("</TABLE></CENTER>&nbsp;<BR>");
      }

      // Shown only when the check finished and reported that newer plug-in classes are available.
      if (needUpdate)
      {
        httpResponse.println("&nbsp;<BR><CENTER><TABLE BORDER=0 CELLPADDING=7 CELLSPACING=0 style=\"border-width:1px; border-color:#000000; border-style:solid;\"><TR><TD NOWRAP>");
        httpResponse.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
        httpResponse.println("<TR>");
        httpResponse.println("<TD NOWRAP><B><FONT COLOR=\"RED\">Warning:</FONT></B>&nbsp;&nbsp;</TD>");
        httpResponse.println("<TD NOWRAP COLSPAN=3><B>Updates for one ore more load test plug-ins are available</B></TD>");
        httpResponse.println("</TR>");
        httpResponse.println("<TR>");
        httpResponse.println("<TD>&nbsp;</TD>");
        httpResponse.println("<TD NOWRAP>It is recommended to update the current web session with the new plug-in classes:</TD>");
        httpResponse.println("<TD>&nbsp;&nbsp;&nbsp;&nbsp;</TD>");
        httpResponse.print("<TD NOWRAP>");
        // POST to the current request path with updatePlugins=1, which triggers the update branch
        // near the top of execute on the next request.
        httpResponse.println("<FORM style=\"display: inline\" ACTION=\""+ httpRequest.getRequest() +"\" METHOD=\"POST\">");
        // Carries the escaped view mode along, so the reloaded frame keeps showing the same
        // listing.
        httpResponse.println("<INPUT TYPE=HIDDEN NAME=\"viewMode\" VALUE=\""+ viewModeHtml +"\">");
        httpResponse.println("<INPUT TYPE=HIDDEN NAME=\"updatePlugins\" VALUE=\"1\">");
        httpResponse.println("<INPUT TYPE=SUBMIT VALUE=\"Update Plug-ins\" class=\"smallFormText\">");
        httpResponse.println("</FORM>");
        httpResponse.println("</TD>");
        httpResponse.println("</TR>");
        httpResponse.println("</TABLE>");
        httpResponse.println("</TD></TR></TABLE></CENTER>&nbsp;<BR>");
      }
    }


    // check for demo mode
    if (key.isOnlyDemo())
    {
      // in demo mode check whether the recording file is empty or not
      if (recordVector.size()==0)
      {
        // show the starter guide
        
        
        httpResponse.println("<CENTER><TABLE BORDER=0 CELLSPACING=0 CELLPADDING=0 WIDTH=1070 style=\"margin-top:10px;margin-left:10px\">");
        
        // The starter guide is shown only when the key is demo-only and the record vector is
        // empty. This first row sets the two column widths, 540 and 500 pixels, through
        // 1-pixel-high images.
        httpResponse.println("<TR><TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=540 HEIGHT=1 BORDER=0></TD><TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=500 HEIGHT=1 BORDER=0></TD></TR>");
        httpResponse.println("<TR>");
        httpResponse.println("<TD VALIGN=TOP style=\"padding-top:10px\">");
        
        // The guide's links call popup helpers defined at the top of the page. The text asks users
        // not to click them while a session is being recorded.
        httpResponse.println("<SPAN style=\"font-size:8pt; font-family:Verdana, Arial, Helvetica, sans-serif\"><B style=\"color:red\">Quick Start Instructions</B><B> - Please do not click on any hyperlink in the following instructions during recording of a Web surfing session.<BR>The documentation is also installed on your local system.</B></SPAN><BR><OL style=\"margin-top:6px; padding-top:0px; margin-bottom:10px\">");
        httpResponse.println("<LI style=\"padding-top:5px;padding-bottom:0px; font-size:8pt; font-family:Verdana, Arial, Helvetica, sans-serif\"><B style=\"color:red\">Record your Web surfing session</B>. The easiest way of doing this is to use the Firefox Web Browser in combination with the &quot;Firefox Recording Extension&quot;: <A HREF=\"javascript:PopupFirefoxRecordingExtensionHandbook()\" style=\"font-size:8pt; font-family:Verdana, Arial, Helvetica, sans-serif\">Handbook (PDF)</A>. Note that you should enter Page Break comments during your recording.</LI>");
        httpResponse.println("<LI style=\"padding-top:8px;padding-bottom:0px; font-size:8pt; font-family:Verdana, Arial, Helvetica, sans-serif\"><B style=\"color:red\">Delete or filter-out all unwanted URL calls</B> from your recorded Web surfing session. For example, you should delete all calls to Google Analytics because you just want to stress your Web application, not Google Analytics. See <A HREF=\"javascript:PopupUsersGuide()\" style=\"font-size:8pt; font-family:Verdana, Arial, Helvetica, sans-serif\">User's Guide (PDF)</A>, chapter 4.2 &quot;Reviewing the Recorded Web Surfing Session&quot;.</LI>");
        httpResponse.println("<LI style=\"padding-top:8px;padding-bottom:0px; font-size:8pt; font-family:Verdana, Arial, Helvetica, sans-serif\"><B style=\"color:red\">Check whether &quot;dynamically-exchanged session parameters&quot; are used</B> or not used by the stressed Web application. This is can be done by calling the Var Finder menu. Please read the documentation about the <A HREF=\"javascript:PopupHandlingOfDynamicallyExchangedSessionParameters()\"style=\"font-size:8pt; font-family:Verdana, Arial, Helvetica, sans-serif\">Handling of &quot;Dynamically-Exchanged Session Parameters&quot; (PDF)</A> and follow the instructions. Note that your load test may fail if you miss this step.</LI>");
        httpResponse.println("<LI style=\"padding-top:8px;padding-bottom:0px; font-size:8pt; font-family:Verdana, Arial, Helvetica, sans-serif\"><B style=\"color:red\">Save your recorded Web surfing session. After that generate the load test program and execute the load test</B>. See <A HREF=\"javascript:PopupUsersGuide()\" style=\"font-size:8pt; font-family:Verdana, Arial, Helvetica, sans-serif\">User's Guide (PDF)</A>, chapter 4.1 &quot;Saving the Recorded Web Surfing Session&quot; and chapter 4.3 &quot;Executing a First Load Test&quot;. Detailed information is provided in chapter 8 and chapter 9.</LI>");
        httpResponse.println("</OL>");
        
        httpResponse.println("</TD>");
        
        // The right column holds two illustrative images, with their sizes fixed in the tag.
        httpResponse.println("<TD style=\"padding-left:30px\"><IMG SRC=\"/syteto/webadmininterface/htdocs/FreeEditionDeleteUrlInfo.gif\" WIDTH=500 HEIGHT=100 BORDER=0 TITLE=\"Delete unwanted URL calls\"><BR><IMG SRC=\"/syteto/webadmininterface/htdocs/FreeEditionVarHandlerInfo.gif\" WIDTH=500 HEIGHT=233 BORDER=0 style=\"margin-top:6px\" TITLE=\"Handle dynamically-exchanged session parameters\"></TD>");
        
        httpResponse.println("</TR>");
        httpResponse.println("</TABLE></CENTER>");
        
        
        // Rule separating the quick start guide from the edition comparison table.
        httpResponse.println("<HR class=\"almostBlackHR\">");
        
        // Comparison table shown after the guide, under the same demo-mode and empty-session
        // condition.
        httpResponse.println("<CENTER><TABLE BORDER=0 CELLSPACING=0 CELLPADDING=0 class=\"blackBorderTable\" style=\"margin-top:8px;margin-bottom:2px\">");
        httpResponse.println("<TR>");
        httpResponse.println("<TD NOWRAP class=\"blackBorderBgOrange\" style=\"font-size: 8pt; color:#444444; font-family: Verdana, Arial, Helvetica, sans-serif\"><B>Functionality</B></TD>");
        httpResponse.println("<TD NOWRAP class=\"blackBorderBgOrange\" style=\"font-size: 8pt; color:#444444; font-family: Verdana, Arial, Helvetica, sans-serif\"><B>Free Edition</B></TD>");
        httpResponse.println("<TD NOWRAP class=\"blackBorderBgBlue\" style=\"font-size: 8pt; color:#444444; font-family: Verdana, Arial, Helvetica, sans-serif\"><B>Professional Edition</B></TD>");
        httpResponse.println("</TR>");
        httpResponse.println("<TR>");
        httpResponse.println("<TD NOWRAP class=\"blackBorder\" style=\"font-size: 8pt; color:#444444; font-family: Verdana, Arial, Helvetica, sans-serif\">Maximum number of simulated web users</TD>");
        httpResponse.println("<TD NOWRAP class=\"blackBorder\" style=\"font-size: 8pt; color:#444444; font-family: Verdana, Arial, Helvetica, sans-serif\"><B>Max. 20 VU local</B>&nbsp;&nbsp;<FONT COLOR=\"RED\">[+ 100..20,000 VU from Cloud &sup2;]</FONT></TD>");
        httpResponse.println("<TD NOWRAP class=\"blackBorder\" style=\"font-size: 8pt; color:#444444; font-family: Verdana, Arial, Helvetica, sans-serif\"><B>200..200,000 VU local</B> &sup1;&nbsp;&nbsp;<FONT COLOR=\"RED\">[+ 100..200,000 VU from Cloud &sup2;]</FONT></TD>");
        httpResponse.println("</TR>");

        httpResponse.println("<TR>");
        httpResponse.println("<TD NOWRAP class=\"blackBorder\" style=\"font-size: 8pt; color:#444444; font-family: Verdana, Arial, Helvetica, sans-serif\">Maximum run duration per load test job</TD>");
        httpResponse.println("<TD NOWRAP class=\"blackBorder\" style=\"font-size: 8pt; color:#444444; font-family: Verdana, Arial, Helvetica, sans-serif\"><B>Max. 10 minutes local</B>&nbsp;&nbsp;<FONT COLOR=\"RED\">[+ unlimited load test duration from Cloud &sup2;]</FONT></TD>");
        httpResponse.println("<TD NOWRAP class=\"blackBorder\" style=\"font-size: 8pt; color:#444444; font-family: Verdana, Arial, Helvetica, sans-serif\"><B>unlimited load test duration (local &amp; Amazon)</B></TD>");
        httpResponse.println("</TR>");

        httpResponse.println("<TR>");
        // The footnote links open external pages through the Base64 redirect helpers.
        httpResponse.println("<TD NOWRAP class=\"foot\" style=\"color:#444444; padding-top:10px\" COLSPAN=3>&sup1; Professional Edition only: Local GUI licenses and licenses for local load generators can be purchased for fixed license fee per year, or for an infinite time (permanent license) <A HREF=\"javascript:PopupProxySnifferPurchase()\" TITLE=\"Further Information (external link)\"><IMG SRC=\"/syteto/webadmininterface/htdocs/smallInfoTransp.gif\" WIDTH=13 HEIGHT=11 BORDER=0></A> .</TD>");
        httpResponse.println("</TR>");
        httpResponse.println("<TR>");
        httpResponse.println("<TD NOWRAP class=\"foot\" style=\"color:#444444; padding-top:3px\" COLSPAN=3>&sup2; Free Edition and Professional Edition: Cloud-based load generators can be rented in the following Amazon Data Centers (EC2): US East (Virginia), US West (Oregon), US West (N. California), EU (Ireland),<BR>&nbsp;&nbsp;&nbsp;Asia Pacific (Singapore), Asia Pacific (Tokyo) and South America (Sao Paulo) <A HREF=\"javascript:PopupCloudOffer()\" TITLE=\"Further Information (external link)\"><IMG SRC=\"/syteto/webadmininterface/htdocs/smallInfoTransp.gif\" WIDTH=13 HEIGHT=11 BORDER=0></A> .</TD>");
        httpResponse.println("</TR>");
        httpResponse.println("</TABLE></CENTER>");        
        
      }
    }

    
    
    // execute "recorder" server side include
    StringBuffer sb=new StringBuffer(4096);
    // Compared case-insensitively. Any value other than recorder or compiler leaves the buffer
    // empty, so no listing is printed.
    if (viewMode.equalsIgnoreCase("recorder"))
    {
      // The listing is built by SssiGetRecordVector from the vector fetched earlier, so it already
      // reflects the collapse and cookie edits of this request.
      sb.append(SssiGetRecordVector.doRecorderOutput(httpRequest,viewMode,recordVector,key));
    }
    else if (viewMode.equalsIgnoreCase("compiler"))
    {
      // Compiler mode additionally needs the transaction handler, which is fetched from the admin
      // side only in this branch.
      sb.append(SssiGetRecordVector.doCompilerOutput(httpRequest,viewMode,recordVector,proxyAdminNetCmd.getTransactionHandler(),key));
    }
    // The buffer starts at 4096 characters and grows as needed; it is printed in one piece after
    // the chosen branch.
    httpResponse.print(sb.toString());

    
    // call JavaScript function to update the preview PieChart
    httpResponse.println("<script type=\"text/javascript\">");
    httpResponse.println("<!--");
    // Sets the src of an image in the parent document, so this frame must be loaded inside a page
    // that has that element id. The millisecond value makes each URL different, so the browser
    // fetches a fresh chart instead of a cached one.
    httpResponse.println("parent.document.getElementById('MainMenuPieChart').src='/syteto/webadmininterface/WebAdminPreviewResponseTimePerMimeTypeImageWeblet?D=42&LB=10&TB=1&BB=1&RB=140&jtsp="+ System.currentTimeMillis() +"';");
    httpResponse.println("// -->");
    httpResponse.println("</script>");
    

    // Runs only when this request carried a collapse toggle. Example: cIndex 5 produces a jump to
    // #index5, which keeps the toggled page break in view after the reload.
    if (cIndex!=-1)
    {
      // jump to the previous expanded/collapsed Page Break
      httpResponse.println("<script type=\"text/javascript\">");
      httpResponse.println("<!--");
      // The anchor name is built as index followed by the number, which must match the anchors
      // written by the listing output.
      httpResponse.println("window.location.href = \"#index"+ cIndex +"\";");
      httpResponse.println("// -->");
      httpResponse.println("</script>");
    }
    
    
    // check for MainRecorderIframePosition attribute
    int mainRecorderIframePosition=WebAdminHashtable.getInt("MainRecorderIframePosition",-1);
    // The position is a one-shot value kept in the shared WebAdminHashtable, with -1 as the
    // default meaning no jump.
    if (mainRecorderIframePosition>=0)
    {
      // jump to MainRecorderIframePosition
      WebAdminHashtable.removeAttribute("MainRecorderIframePosition");
      
      // The attribute is removed before the script is written, so only the next render jumps.
      // Example: a stored 12 makes the page go to #index12 one second after loading.
      httpResponse.println("<script type=\"text/javascript\">");
      httpResponse.println("<!--");
      httpResponse.println("function jumpLater() { ");
      httpResponse.println("window.location.href = \"#index"+ mainRecorderIframePosition +"\";");
      httpResponse.println("}");
      // The one-second delay passed to setTimeout comes from the page itself; a cIndex jump
      // written above runs first and can be overridden by this later jump.
      httpResponse.println("window.setTimeout(\"jumpLater()\", 1000);");
      httpResponse.println("// -->");
      httpResponse.println("</script>");
    }
    
    // print html footer and close html stream
    WebAdminLib.printHtmlFooter(httpResponse);
  }
  
  /**
   * Maps true to 1 and false to 0.
   */
  private static int booleanToInt(boolean value)
  {
    if (value)
    {
      return 1;
    }
    else
    {
      return 0;
    }
  }
}
