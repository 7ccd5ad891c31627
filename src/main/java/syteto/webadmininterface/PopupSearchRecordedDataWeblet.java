/*
 * Renders the "Search Overall Visible Items" popup page and runs two independent searches over the
 * items held in the session's DisplayListCache. The plain-text search asks each cache item for
 * matches and prints one row per match, up to MAX_MATCH rows. Each row links to the item's details
 * and, for some response-content matches, to a variable-extraction popup. The AMF search runs only
 * when the cache holds AMF data: it parses request and response bodies with content type
 * APPLICATION/X-AMF and lists simple values whose name and/or value contain the given text. The
 * search text goes into the static WebAdminHashtable under a timestamped key, and links carry only
 * that key, so the popups they open can read the text back.
 */
package syteto.webadmininterface;

import syteto.amf.AmfBodies;
import syteto.amf.AmfData;
import syteto.amf.AmfFlatMapElement;
import syteto.amf.AmfTreeFlatMap;
import syteto.amf.AmfUnsupportedTypeException;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.proxysniffer.ProxyDataRecord;
import syteto.utils.Base64Decoder;
import syteto.utils.Base64Encoder;
import syteto.utils.Lib;

import java.io.IOException;
import java.net.URLEncoder;

/**
 * Holds no instance state. Per-request values live in locals of execute, and state that lasts
 * across requests goes through the session-backed DisplayListCache and the static
 * WebAdminHashtable.
 */
public class PopupSearchRecordedDataWeblet implements HttpdWebletInterface {

  /**
   * Cap on displayed text-search rows across all items together; the first match beyond it stops
   * both loops and prints the abort message instead of a total.
   */
  private static final int MAX_MATCH = 2000;

  /**
   * Reads the search text and options, prints the header and both forms, then runs the text search
   * if action is "search" and the AMF search if amfAction is "searchAmf". Each form posts only its
   * own action field, so one submit normally runs only one of the two searches.
   */
  public void execute(HttpRequest request, HttpResponse response, HttpdProperties httpdProperties) throws Exception {

    String action = request.getParameterString("action");

    String proposeNewJavaVarName = request.getParameterString("proposeNewJavaVarName");

    // The later assignments overwrite this one: a hashtable attribute name beats searchTextB64,
    // which beats the plain field. Only the plain field is trimmed.
    String searchText = request.getParameterString("searchText").trim();

    if ( request.getParameter("searchTextB64") != null) {
      searchText = Base64Decoder.decodeForCGI(request.getParameterString("searchTextB64"));
    }

    if ( request.getParameter("searchTextWebAdminHashtableAttributeName") != null) {
      // A missing attribute yields "", which clears the action below, so a stale hashtable key
      // just shows an empty form.
      searchText = WebAdminHashtable.getString(request.getParameterString("searchTextWebAdminHashtableAttributeName"), "");
    }

    URLEncoder.encode(searchText);

    // Defaults for the first open of the popup, when no action is posted: every option is on
    // except matchCase.
    boolean matchCase = false;
    boolean includeUrlEncoded = true;
    boolean searchRequestHeader = true;
    boolean searchRequestContent = true;
    boolean searchResponseHeader = true;
    boolean searchResponseContent = true;
    boolean searchNotInReferer = true;
    boolean searchNotInCookie = true;

    // After a submit, each option is on only if its parameter reads as 1. A browser does not send
    // unchecked checkboxes, so an unchecked box turns the option off.
    if ( action.length() != 0) {
      matchCase = request.getParameterAsInt("matchCase") == 1;
      includeUrlEncoded = request.getParameterAsInt("includeUrlEncoded") == 1;
      searchRequestHeader = request.getParameterAsInt("searchRequestHeader") == 1;
      searchRequestContent = request.getParameterAsInt("searchRequestContent") == 1;
      searchResponseHeader = request.getParameterAsInt("searchResponseHeader") == 1;
      searchResponseContent = request.getParameterAsInt("searchResponseContent") == 1;
      searchNotInReferer = request.getParameterAsInt("searchNotInReferer") == 1;
      searchNotInCookie = request.getParameterAsInt("searchNotInCookie") == 1;
    }

    // An empty search text shows the form without running a search, even after a submit.
    if ( searchText.length() == 0) {
      action = "";
    }

    // Loaded once and shared by both searches below; getItemList supplies the items scanned by
    // each.
    DisplayListCache cache = new DisplayListCache();
    cache.getFromSession(request);

    htmlHeader(request, response);

    // xxxImg images of a given size are used throughout only to pad space between page elements.
    response.println(xxxImg(1, 10) + "<BR>");

    // Posts back to the same request path, so the results render on this same page under the form.
    response.println("<FORM name=\"searchForm\" style=\"display: inline\" ACTION=\"" + request.getRequest() + "\" METHOD=POST>");
    response.println("<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"search\">");

    response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR><TD>");
    response.println("<TABLE CELLPADDING=2 CELLSPACING=0 BORDER=1 BGCOLOR=\"#EEEEEE\" style=\"border-width: 1px; border-color: black; border-style: solid; border-collapse: collapse;\">");
    response.println("<TR><TD BGCOLOR=\"#CCCCCC\">");
    response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
    response.println("<TD NOWRAP>&nbsp;<B>Search ASCII Text:</B>&nbsp;&nbsp;</TD>");
    // The current text is echoed back HTML-escaped, so the field keeps its value after a search.
    response.println("<TD NOWRAP><INPUT TYPE=\"TEXT\" NAME=\"searchText\" VALUE=\"" + Lib.toHtmlText(searchText, false) + "\" SIZE=\"65\" MAXLENGTH=\"65536\"></TD>");
    response.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=10 HEIGHT=1></TD>");
    // checked() writes back the options just used, so they persist from one search to the next.
    response.println("<TD NOWRAP><INPUT TYPE=\"CHECKBOX\" NAME=\"matchCase\" VALUE=\"1\"" + checked(matchCase) + "></TD>");
    response.println("<TD NOWRAP>&nbsp;Match Case&nbsp;&nbsp;</TD>");
    response.println("<TD NOWRAP><INPUT TYPE=\"CHECKBOX\" NAME=\"includeUrlEncoded\" VALUE=\"1\"" + checked(includeUrlEncoded) + "></TD>");
    response.println("<TD NOWRAP>&nbsp;Include URL-Encoded Values&nbsp;</TD>");
    response.println("</TR></TABLE>");
    response.println("</TD></TR>");
    response.println("<TR><TD>");
    response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
    // The first column labels the four content-area checkboxes as "Inside"; the column after them
    // labels the Referer and Cookies checkboxes as "Not Inside". Each side spans two rows.
    response.println("<TR><TD NOWRAP ROWSPAN=2 VALIGN=TOP>" + xxxImg(1, 3) + "<BR>&nbsp;Inside:&nbsp;&nbsp;</TD>");
    response.println("<TD NOWRAP><INPUT TYPE=\"CHECKBOX\" NAME=\"searchRequestHeader\" VALUE=\"1\"" + checked(searchRequestHeader) + "></TD>");
    response.println("<TD NOWRAP>&nbsp;HTTP Request Header&nbsp;</TD>");
    response.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=16 HEIGHT=1></TD>");
    response.println("<TD NOWRAP><INPUT TYPE=\"CHECKBOX\" NAME=\"searchRequestContent\" VALUE=\"1\"" + checked(searchRequestContent) + "></TD>");
    response.println("<TD NOWRAP>&nbsp;HTTP Request Content&nbsp;</TD>");
    response.println("<TD NOWRAP ROWSPAN=2 VALIGN=TOP>" + xxxImg(1, 3) + "<BR>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;Not Inside:&nbsp;&nbsp;</TD>");
    response.println("<TD NOWRAP><INPUT TYPE=\"CHECKBOX\" NAME=\"searchNotInReferer\" VALUE=\"1\"" + checked(searchNotInReferer) + "></TD>");
    response.println("<TD NOWRAP>&nbsp;Referer&nbsp;</TD>");
    response.println("</TR>");
    response.println("<TR>");
    response.println("<TD NOWRAP><INPUT TYPE=\"CHECKBOX\" NAME=\"searchResponseHeader\" VALUE=\"1\"" + checked(searchResponseHeader) + "></TD>");
    response.println("<TD NOWRAP>&nbsp;HTTP Response Header&nbsp;</TD>");
    response.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=16 HEIGHT=1></TD>");
    response.println("<TD NOWRAP><INPUT TYPE=\"CHECKBOX\" NAME=\"searchResponseContent\" VALUE=\"1\"" + checked(searchResponseContent) + "></TD>");
    response.println("<TD NOWRAP>&nbsp;HTTP Response Content&nbsp;</TD>");
    response.println("<TD NOWRAP><INPUT TYPE=\"CHECKBOX\" NAME=\"searchNotInCookie\" VALUE=\"1\"" + checked(searchNotInCookie) + "></TD>");
    response.println("<TD NOWRAP>&nbsp;Cookies&nbsp;</TD>");
    response.println("</TR>");
    response.println("</TABLE>");
    response.println("</TD></TR>");
    response.println("</TABLE>");
    response.println("</TD>");
    response.println("<TD>" + xxxImg(16, 1) + "</TD>");
    response.println("<TD VALIGN=BOTTOM>");
    response.println("<INPUT TYPE=\"SUBMIT\" VALUE=\"Search\">");
    response.println("</TD>");
    response.println("</TR></TABLE>");
    response.println("</FORM>");

    response.println(xxxImg(1, 8) + "<BR>");

    response.println("<script type=\"text/javascript\">");
    response.println("<!--");
    // Puts the cursor in the search field when the page loads.
    response.println("document.searchForm.searchText.focus();");
    response.println("// -->");
    response.println("</script>");

    //
    // FLASH / AMF
    //
    if ( cache.containsAmfData()) {
      // The AMF form is shown only when the cache reports AMF data. It posts amfAction instead of
      // action, so the text search does not run on its submit.
      response.println(xxxImg(1, 4) + "<BR>");
      response.println("<FORM name=\"searchAmfForm\" style=\"display: inline\" ACTION=\"" + request.getRequest() + "\" METHOD=POST>");
      response.println("<INPUT TYPE=HIDDEN NAME=\"amfAction\" VALUE=\"searchAmf\">");
      response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR><TD>");
      response.println("<TABLE BORDER=1 CELLPADDING=2 CELLSPACING=0 BGCOLOR=\"#CCCCCC\">");
      response.println("<TR>");
      response.println("<TD NOWRAP>");
      response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
      response.println("<TD NOWRAP>&nbsp;<B>Search FLASH/AMF Data</B></TD>");
      response.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=22 HEIGHT=1></TD>");
      response.println("<TD NOWRAP>Element Name:&nbsp;&nbsp;</TD>");
      // The previous AMF name and value are echoed back trimmed and escaped so the fields survive
      // a search.
      response.println("<TD NOWRAP><INPUT TYPE=\"TEXT\" NAME=\"searchAmfName\" VALUE=\"" + Lib.toHtmlText(request.getParameterString("searchAmfName").trim()) + "\" SIZE=\"21\" MAXLENGTH=\"8192\"></TD>");
      response.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=22 HEIGHT=1></TD>");
      response.println("<TD NOWRAP>Element Value:&nbsp;&nbsp;</TD>");
      response.println("<TD NOWRAP><INPUT TYPE=\"TEXT\" NAME=\"searchAmfValue\" VALUE=\"" + Lib.toHtmlText(request.getParameterString("searchAmfValue").trim()) + "\" SIZE=\"21\" MAXLENGTH=\"8192\">&nbsp;</TD>");
      response.println("</TR></TABLE>");
      response.println("</TD>");
      response.println("</TR>");
      response.println("</TABLE>");
      response.println("</TD>");
      response.println("<TD>" + xxxImg(16, 1) + "</TD>");
      response.println("<TD VALIGN=BOTTOM>");
      response.println("<INPUT TYPE=\"SUBMIT\" VALUE=\"Search\">");
      response.println("</TD>");
      response.println("</TR></TABLE>");
      response.println("</FORM>");
      response.println(xxxImg(1, 8) + "<BR>");
    }

    //
    // Start the actual search and display the result
    //
    if ( action.equalsIgnoreCase("search")) {

      // Runs only for action "search", which requires a non-empty search text.
      response.println("<HR class=\"almostBlackHR\">");

      // An optional warning passed by the caller is printed escaped above the results.
      if ( request.getParameterString("warning").length() > 0) {
        response.println("&nbsp;<B><FONT COLOR=\"RED\">Warning: " + Lib.toHtmlText(request.getParameterString("warning")) + "</FONT></B><BR>");
      }

      // Earlier keys with this prefix are removed first, so the hashtable keeps only the latest
      // search text, under a key such as searchOverallSearchTextId_ plus the current millis. Links
      // below pass this key instead of the text itself.
      WebAdminHashtable.removeAttributeStartsWith("searchOverallSearchTextId");
      String searchTextId = "searchOverallSearchTextId_" + System.currentTimeMillis();
      WebAdminHashtable.putString(searchTextId, searchText);

      // Stores the URL-encoded form separately; it is the value source the extractor wizard gets
      // when a match was found URL-encoded.
      WebAdminHashtable.removeAttributeStartsWith("searchOverallSearchTextEncodedValueId");
      String searchTextEncodedValueId = "searchOverallSearchTextEncodedValueId_" + System.currentTimeMillis();
      WebAdminHashtable.putString(searchTextEncodedValueId, URLEncoder.encode(searchText));

      // totalCount counts match rows over all items and can reach MAX_MATCH + 1. matchedItemCount
      // counts items with at least one match and only sets the spacing before each item heading.
      int totalCount = 0;
      DisplayListCacheItem[] itemList = cache.getItemList();
      int matchedItemCount = 0;

      // Declared outside the item loop, so once any request-side match (types 1 or 2) appears, it
      // stays false for every later item. Extract icons are then no longer offered for
      // response-content matches.
      boolean notFoundInRequest = true;

      for (int i = 0; i < itemList.length; i++) {

        // Passes !matchCase, the opposite sense of the checkbox, followed by the remaining flags
        // in form order. An empty array means the item is skipped entirely.
        DisplayListCacheSearchResultItem[] searchResultItems = itemList[i].searchText(searchText, !matchCase, includeUrlEncoded, searchRequestHeader, searchRequestContent, searchResponseHeader, searchResponseContent, searchNotInReferer, searchNotInCookie);

        if ( searchResultItems.length > 0) {
          matchedItemCount++;
          // Links use the item's display index, not the array position i.
          int dataRecordIndex = itemList[i].getDisplayIndex();

          String urlInfo = itemList[i].getProxyDataRecord().getHttpRequest().getHttpMethod() + " " + itemList[i].getProxyDataRecord().getHttpRequest().getUrl();

          // The first item heading gets a 6-pixel gap and later ones a 16-pixel gap, to separate
          // item groups.
          if ( matchedItemCount == 1) {
            response.println(xxxImg(1, 6) + "<BR>");
          }
          else {
            response.println(xxxImg(1, 16) + "<BR>");
          }

          response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
          // The item link adds searchActive and the hashtable key to the details popup URL. The
          // URL text is escaped for display.
          response.println("<TR><TD NOWRAP>&nbsp;<B>Item&nbsp;<A HREF=\"" + detailUrl(dataRecordIndex, "&searchActive=1&searchTextWebAdminHashtableAttributeName=" + searchTextId) + "\" TITLE=\"Display URL Details\">" + dataRecordIndex + "</A>&nbsp;&nbsp;&nbsp;" + Lib.toHtmlText(urlInfo, true) + "</B></TD></TR>");
          response.println("</TABLE>");
          response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=2><BR>");

          for (int k = 0; k < searchResultItems.length; k++) {

            // Counting before the check means the 2001st match raises totalCount to 2001 and
            // breaks without printing. The check at the end of the outer loop then stops the scan,
            // and the summary shows the abort message.
            totalCount++;

            if ( totalCount > MAX_MATCH) {
              break;
            }

            response.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=1>");
            response.println("<TR>");

            response.print("<TD NOWRAP WIDTH=204 BGCOLOR=\"#CCCCCC\">");
            // The printed labels map the found types: 1 request header, 2 request content, 3
            // response header, 4 response content. Request types get the red right arrow and
            // response types the blue left one.
            switch ( searchResultItems[k].getFoundType()) {

              case 1 :

                // Clears the flag for the whole scan, not just this item.
                notFoundInRequest = false;
                response.print("&nbsp;" + arrowRedRightImg(detailUrl(dataRecordIndex, null), "HTTP Request Header / URL Details"));
                response.print("&nbsp;Found in Request Header");
                break;

              case 2 :

                notFoundInRequest = false;
                response.print("&nbsp;" + arrowRedRightImg(detailUrl(dataRecordIndex, null), "HTTP Request Content / URL Details"));
                response.print("&nbsp;Found in Request Content");
                break;

              case 3 :

                response.print("&nbsp;" + arrowBlueLeftImg(detailUrl(dataRecordIndex, null), "HTTP Response Header / URL Details"));
                response.print("&nbsp;Found in Response Header");
                break;

              case 4 :

                // Content matches link to the details with the search key, plus searchURLencoded=1
                // when the match was found URL-encoded.
                String additionalParams = "&searchActive=1&searchTextWebAdminHashtableAttributeName=" + searchTextId;
                if ( searchResultItems[k].isUrlEncoded()) {
                  additionalParams += "&searchURLencoded=1";
                }
                response.print("&nbsp;" + arrowBlueLeftImg(detailUrl(dataRecordIndex, additionalParams), "HTTP Response Content / URL Details"));

                // The extract icon appears only while no request-side match has been seen so far
                // in the scan.
                if ( notFoundInRequest) {
                  // Chooses which stored text the wizard reads: the plain one, or for an encoded
                  // match the URL-encoded one stored above.
                  String variableSourceId = searchTextId;
                  if ( searchResultItems[k].isUrlEncoded()) {
                    variableSourceId = searchTextEncodedValueId;
                  }

                  if ( searchResultItems[k].isProtobufData()) {
                    // Protobuf matches open their own popup. It gets the descriptor resource id
                    // and message type, and the line offset as the highlight index.
                    String url = "javascript:PopupWindowProtobufResponseContent('" + ("?displayIndex=" + dataRecordIndex + "&protobufDescFileLocalResourceId=" + searchResultItems[k].getProtobufDescFileLocalResourceId() + "&messageTypeName=" + searchResultItems[k].getProtobufMessageTypeName());
                    // A delimited index of -1 means the message is not delimited; any other value
                    // adds messageStructureDelimited=1.
                    if ( searchResultItems[k].getProtobufDelimitedMessageIndex() != -1) {
                      url += "&messageStructureDelimited=1";
                    }
                    // This popup gets the search text itself, Base64-encoded for CGI, rather than
                    // a hashtable key, together with the isUrlEncoded flag as true/false.
                    url += "&gVarExtractHighlightIndex=" + searchResultItems[k].getLineOffset() + "&searchTextB64=" + Base64Encoder.encodeForCGI(searchText) + "&searchTextIsUrlEncoded=" + searchResultItems[k].isUrlEncoded() + "')";
                    response.print("&nbsp;<A HREF=\"" + url + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/varHandlerExtract12x12.gif\" WIDTH=12 HEIGHT=12 BORDER=0 TITLE=\"Extract Value to Variable\"></A>");
                  }
                  else {
                    // The proposed variable name is escaped by jsStringEscape because it sits
                    // inside a single-quoted JavaScript string. The other two arguments are a
                    // number and a prefix-plus-digits key.
                    response.print("&nbsp;<A HREF=\"javascript:PopupVarExtractorWizard('" + dataRecordIndex + "','" + variableSourceId + "','" + jsStringEscape(proposeNewJavaVarName) + "')\"><IMG SRC=\"/syteto/webadmininterface/htdocs/varHandlerExtract12x12.gif\" WIDTH=12 HEIGHT=12 BORDER=0 TITLE=\"Extract Value to Variable\"></A>");
                  }
                }

                response.print("&nbsp;Found in Response Content");
                break;

              default :

                // An unknown type is shown with its raw number rather than dropped, so the row
                // still prints.
                response.print("&nbsp;??? (Type=" + searchResultItems[k].getFoundType() + ")");
            }
            response.println("</TD>");

            response.print("<TD NOWRAP WIDTH=120 BGCOLOR=\"#CCCCCC\">");
            if ( searchResultItems[k].isProtobufData()) {
              response.print("&nbsp;G-PROTOBUF " + (searchResultItems[k].getLineOffset() + 1) + "");
              if ( searchResultItems[k].getProtobufDelimitedMessageIndex() != -1) {
                response.print("&nbsp;[" + searchResultItems[k].getProtobufDelimitedMessageIndex() + "]");
              }
            }
            else {
              response.print("&nbsp;Line " + (searchResultItems[k].getLineOffset() + 1));
            }
            response.println("</TD>");

            response.print("<TD NOWRAP WIDTH=100  BGCOLOR=\"#CCCCCC\">");
            response.print("&nbsp;Position " + (searchResultItems[k].getCharOffset() + 1));
            response.println("</TD>");

            response.print("<TD NOWRAP BGCOLOR=\"#CCCCCC\">");
            // The fragment is printed without escaping here, so whatever getHtmlTextFragment
            // returns goes into the page as markup.
            response.print("&nbsp;<SPAN CLASS=\"smallMonospacedText\">" + searchResultItems[k].getHtmlTextFragment() + "</SPAN>&nbsp;");
            response.println("</TD>");

            response.println("</TR>");
            response.println("</TABLE>");
          }
        }

        // Ends the outer loop once the inner loop has hit the cap.
        if ( totalCount > MAX_MATCH) {
          break;
        }

      } // for each item

      // With the cap, totalCount above MAX_MATCH means aborted; exactly 1 uses the singular
      // "Result".
      if ( totalCount == 0) {
        response.println("&nbsp;<B>No Result Found</B>");
      }
      else if ( totalCount > MAX_MATCH) {
        response.println("<P>&nbsp;<B>Search aborted after " + Lib.formatInt(MAX_MATCH) + " results</B>");
      }
      else if ( totalCount == 1) {
        response.println("<P>&nbsp;<B>Total " + totalCount + " Result</B>");
      }
      else {
        response.println("<P>&nbsp;<B>Total " + totalCount + " Results</B>");
      }
    }

    //
    // Display FLASH/AMF Search Result
    //
    if ( request.getParameterString("amfAction").equalsIgnoreCase("searchAmf")) {

      // Reads the AMF name and value from their own fields, trimmed, independent of the text
      // search options.
      String searchAmfName = request.getParameterString("searchAmfName").trim();
      String searchAmfValue = request.getParameterString("searchAmfValue").trim();

      // With both fields empty, nothing is printed at all, not even the header row.
      if ( searchAmfName.length() > 0 || searchAmfValue.length() > 0) {

        DisplayListCacheItem[] items = cache.getItemList();

        // Column Header for single values
        response.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=2>");
        response.println("<TR>");
        response.println("<TD NOWRAP COLSPAN=2><B>Item</B></TD>");
        response.println("<TD NOWRAP><B>AMF ID</B></TD>");
        response.println("<TD NOWRAP><B>AMF Name</B></TD>");
        response.println("<TD NOWRAP><B>AMF Value</B></TD>");
        response.println("</TR>");

        int totalCount = 0;

        // Scan all items for AMF only
        for (int i = 0; i < items.length; i++) {

          ProxyDataRecord dataRecord = items[i].getProxyDataRecord();
          // Only HTTP data records are checked; other record types are skipped.
          if ( dataRecord.getDataType() == ProxyDataRecord.DATA_TYPE_HTTP_DATA) {

            // Request AMF data?
            {
              syteto.proxysniffer.HttpRequest httpRequest = dataRecord.getHttpRequest();
              if ( httpRequest != null) {
                String contentType = httpRequest.getContentType();
                int length = httpRequest.getContentLength();
                // Request bodies are searched only when non-empty and the content type equals
                // APPLICATION/X-AMF, ignoring case, as the whole string.
                if ( contentType != null && length > 0 && contentType.equalsIgnoreCase("APPLICATION/X-AMF")) {
                  // Request
                  totalCount += displayAmfSearchResult(request, response, items[i], true, httpRequest.getContent(), searchAmfName, searchAmfValue);
                }
              }
            }

            // Response AMF data?
            {
              syteto.proxysniffer.HttpResponse httpResponse = dataRecord.getHttpResponse();
              if ( httpResponse != null) {
                String contentType = httpResponse.getContentType();
                long length = httpResponse.getContentLength();
                // Same test for the response. Its length is a long here, but only its sign
                // matters.
                if ( contentType != null && length > 0 && contentType.equalsIgnoreCase("APPLICATION/X-AMF")) {
                  // Response
                  totalCount += displayAmfSearchResult(request, response, items[i], false, httpResponse.getContent(), searchAmfName, searchAmfValue);
                }
              }
            }

          }

        } // for each item

        // Closes the table opened with the column header. Any rows the helper printed are inside
        // it.
        response.println("</TABLE>");

        // totalCount sums rows from all request and response bodies; zero gives the bracketed
        // notice under the empty table.
        if ( totalCount == 0) {
          response.println("<B>[No Result Found]</B>");
        }
      }
    }

    response.println("<P>");

    htmlFooter(response);
  }

  /**
   * Prints the common page header, then the JavaScript popup functions that the links in execute
   * call. PopupWindowItemDetails is called via detailUrl; the other two are the extractor and
   * protobuf popups.
   */
  private void htmlHeader(HttpRequest request, HttpResponse response) throws IOException {
    WebAdminLib.printWebletHtmlHeader(request, response, "Search Overall Visible Items");

    response.println("<script type=\"text/javascript\">");
    response.println("<!--");
    response.println("window.focus();");

    response.println("function PopupWindowAboutProxySniffer() {");
    response.println("F = window.open(\"/syteto/webadmininterface/PopupAboutProxySniffer\", \"About\", \"width=620,height=680,resizable=yes,scrollbars=yes\");");
    response.println("}");

    response.println("function PopupHelp() {");
    response.println("F = window.open(\"/syteto/webadmininterface/htdocs/helpSearchOverAllItems.html\", \"Help\", \"width=590,height=590,resizable=yes,scrollbars=yes\");");
    response.println("}");

    response.println("function PopupNotImplemented() {");
    response.println("F = window.open(\"/syteto/webadmininterface/htdocs/PopupNotImplemented.html\", \"NotImplemented\", \"width=400,height=200,resizable=yes\");");
    response.println("}");

    response.println("function PopupWindowClose() {");
    response.println("if (window.opener && !window.opener.closed) window.opener.focus();");
    response.println("window.close();");
    response.println("}");

    response.println("function PopupWindowItemDetails(params) {");
    response.println("F = window.open(\"/syteto/webadmininterface/htdocs/dataRecordDetails.html\" + params, \"ItemDetails\", \"width=1190,height=810,resizable=yes,scrollbars=yes\");");
    response.println("}");

    response.println("function PopupVarExtractorWizard(dataRecordDisplayIndex,varExtractorWizardRecordedValueId,proposeNewJavaVarName) {");
    // The wizard gets the display index, the hashtable key holding the value, the escaped proposed
    // name and assignToAllPattern=1.
    response.println("F = window.open(\"/syteto/webadmininterface/PopupVarExtractorTextLinePatternWizard?displayIndex=\" + dataRecordDisplayIndex + \"&varExtractorWizardRecordedValueId=\" + varExtractorWizardRecordedValueId + \"&javaVarName=\" + proposeNewJavaVarName + \"&assignToAllPattern=1\", \"VarExtractorWizard\", \"width=1024,height=770,resizable=yes,scrollbars=yes\");");
    response.println("}");

    response.println("function PopupWindowProtobufResponseContent(params) {");
    // params must begin with "?", as built in execute.
    response.println("F = window.open(\"/syteto/webadmininterface/DataRecordResponseProtobufContentPopupWeblet" + "\" + params,\"ResponseContentDetailsPopup\",\"width=1000,height=620,resizable=yes,scrollbars=yes\");");
    response.println("}");

    response.println("// -->");
    response.println("</script>");

    // The title bar has Help and Close icons on the right, with their labels in a second row.
    response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");

    response.println("<TD NOWRAP>" + WebAdminLib.formatLogoAndTitle("Search Overall Visible Items") + "</TD>");

    response.println("<TD NOWRAP WIDTH=100% ALIGN=RIGHT>");
    response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");

    response.println("<TR>");

    response.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupHelp()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/help.gif\" WIDTH=31 HEIGHT=19 BORDER=0 TITLE=\"Help\"></A></TD>");
    response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=16 HEIGHT=1></TD>");
    response.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupWindowClose()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/close.gif\" TITLE=\"Close\" WIDTH=18 HEIGHT=18 BORDER=0></A></TD>");
    response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");

    response.println("</TR>");

    response.println("<TR><TD COLSPAN=4><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=2></TD></TR>");

    response.println("<TR>");
    response.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Help</SPAN></TD>");
    response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=16 HEIGHT=1></TD>");
    response.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Close</SPAN></TD>");
    response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
    response.println("</TR>");

    response.println("</TABLE>");
    response.println("</TD>");

    response.println("</TR></TABLE>");

    response.println("<HR class=\"almostBlackHR\">");
  }

  private void htmlFooter(HttpResponse response) {
    // Delegates to the shared footer so every weblet closes its page the same way.
    WebAdminLib.printHtmlFooter(response);
  }

  /**
   * Returns an IMG tag for the fixed gif at the given width and height, with an empty ALT, used to
   * pad space.
   */
  private static String xxxImg(int width, int height) {
    return "<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=" + width + " HEIGHT=" + height + " BORDER=0 ALT=\"\">";
  }

  private static String jsStringEscape(String s) {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      if ( (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '_') {
        sb.append(c);
      }
      else {
        String hex = Integer.toHexString(c);
        sb.append("\\u");
        for (int j = hex.length(); j < 4; j++) {
          sb.append('0');
        }
        sb.append(hex);
      }
    }
    return sb.toString();
  }

  /**
   * Returns the attribute text appended to a checkbox tag, with a leading space so it separates
   * from VALUE.
   */
  private static String checked(boolean ok) {

    if ( ok == false) {
      return "";
    }

    return " CHECKED";
  }

  /**
   * Builds a javascript: link to PopupWindowItemDetails. additionalParam must start with "&" and
   * may be null or "". For example detailUrl(7, "&searchActive=1") gives
   * "javascript:PopupWindowItemDetails('?displayIndex=7&searchActive=1')".
   */
  private static String detailUrl(int dataRecordIndex, String additionalParam) {
    String params = "";
    if ( additionalParam != null) {
      params = additionalParam;
    }
    return "javascript:PopupWindowItemDetails('?displayIndex=" + dataRecordIndex + params + "')";
  }

  /**
   * The blue left arrow marks response-side matches; tooltipText goes into TITLE unescaped.
   */
  private static String arrowBlueLeftImg(String url, String tooltipText) {
    return "<A HREF=\"" + url + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/arrowBlueLeft.gif\" WIDTH=11 HEIGHT=10 BORDER=0 TITLE=\"" + tooltipText + "\"></A>";
  }

  /**
   * The red right arrow marks request-side matches, as used for found types 1 and 2.
   */
  private static String arrowRedRightImg(String url, String tooltipText) {
    return "<A HREF=\"" + url + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/arrowRedRight.gif\" WIDTH=11 HEIGHT=10 BORDER=0 TITLE=\"" + tooltipText + "\"></A>";
  }

  /**
   * Parses one AMF body, flattens its bodies into elements sorted by id, and adds a table row for
   * each simple value that matches. It returns the number of rows printed. An
   * AmfUnsupportedTypeException prints nothing and returns 0; other exceptions go to the caller.
   */
  private int displayAmfSearchResult(HttpRequest request, HttpResponse response, DisplayListCacheItem item, boolean requestAmf, byte[] amfData, String searchAmfName, String searchAmfValue) throws Exception {

    // Single simple values whose name and/or value contain the search text
    try {

      AmfData amf = new AmfData(amfData);

      int totalCount = 0;
      StringBuffer amfSearchResult = new StringBuffer();

      // Body Level
      AmfBodies bodies = amf.getBodies();

      // Flattening gives each element a key used as its name, so nested values can be matched in a
      // single pass.
      AmfFlatMapElement[] list = new AmfTreeFlatMap(bodies).getElements();

      // Sorted by id so rows appear in AMF id order rather than in flattening order.
      AmfTreeFlatMap.sortById(list);

      for (int i = 0; i < list.length; i++) {

        // All simple values
        if ( list[i].getElement().isSimpleDataType()) {

          // -1 marks "not searched or not found". Both matches use indexOf, which is
          // case-sensitive.
          int posName = -1;
          int posVal = -1;

          if ( searchAmfName.length() > 0) {
            posName = list[i].getKey().indexOf(searchAmfName);
          }

          if ( searchAmfValue.length() > 0) {
            posVal = list[i].getElement().getSimpleValueAsString().indexOf(searchAmfValue);
          }

          // With one field filled, only that field decides, since the other stays -1. With both
          // filled, both must match. For example, name "user" with value "42" needs "user" in the
          // key and "42" in the value.
          boolean matchPos = (posName != -1) || (posVal != -1);
          if ( searchAmfName.length() > 0 && searchAmfValue.length() > 0) {
            matchPos = (posName != -1) && (posVal != -1);
          }

          if ( matchPos) {
            totalCount++;
            amfSearchResult.append("<TR BGCOLOR=\"#CCCCCC\">");

            // The first cell's arrow shows the direction: red right for request bodies, blue left
            // for response bodies.
            if ( requestAmf) {
              amfSearchResult.append("<TD NOWRAP>&nbsp;<A HREF=\"" + detailUrl(item.getDisplayIndex(), "") + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/arrowRedRight.gif\" WIDTH=11 HEIGHT=10 BORDER=0></A>&nbsp;</TD>");
            }
            else {
              // requestAmf == false:
              amfSearchResult.append("<TD NOWRAP>&nbsp;<A HREF=\"" + detailUrl(item.getDisplayIndex(), "") + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/arrowBlueLeft.gif\" WIDTH=11 HEIGHT=10 BORDER=0></A>&nbsp;</TD>");
            }
            // The display index links to the item details, like the arrow.
            amfSearchResult.append("<TD NOWRAP ALIGN=RIGHT>&nbsp;<A HREF=\"" + detailUrl(item.getDisplayIndex(), "") + "\">" + item.getDisplayIndex() + "</A>&nbsp;</TD>");
            // The element id is printed as-is; the key and the value are HTML-escaped.
            amfSearchResult.append("<TD NOWRAP ALIGN=RIGHT>&nbsp;" + list[i].getElement().getId() + "&nbsp;</TD>");
            amfSearchResult.append("<TD NOWRAP>&nbsp;" + Lib.toHtmlText(list[i].getKey()) + "&nbsp;</TD>");
            amfSearchResult.append("<TD NOWRAP ALIGN=RIGHT>&nbsp;" + Lib.toHtmlText(list[i].getElement().getSimpleValueAsString()) + "&nbsp;</TD>");
            amfSearchResult.append("</TR>");
          }
        }
      }

      // Rows are buffered and printed at once, so an exception partway through the loop discards
      // this body's partial rows.
      String result = amfSearchResult.toString();
      if ( amfSearchResult.length() > 0) {
        response.println(result);
      }

      return totalCount;
    }
    catch (AmfUnsupportedTypeException e) {
    }

    // Reached only after an unsupported AMF type, so that body adds no rows to the total.
    return 0;
  }

}
