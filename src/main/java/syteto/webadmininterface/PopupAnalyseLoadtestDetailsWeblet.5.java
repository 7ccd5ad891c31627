package syteto.webadmininterface;

import syteto.appserver.LongValueDataPoint;
import syteto.appserver.LongValueDataPointList;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.utils.Base64Encoder;
import syteto.utils.HttpTestURL;
import syteto.utils.Lib;
import syteto.utils.PerformanceData;
import syteto.utils.PerformanceDataRecord;

public class PopupAnalyseLoadtestDetailsWeblet implements HttpdWebletInterface {
    
    private void htmlFooter (HttpResponse response) {
        WebAdminLib.printHtmlFooter(response);
    }

    
    private static String selected (boolean x_selected) {
        if (x_selected) return (" SELECTED");
        return ("");
    }
    

    private static String checked (boolean x_checked) {
        if (x_checked) return (" CHECKED");
        return ("");
    }
    

    private static String disabled (boolean x_disabled) {
        if (x_disabled) return (" DISABLED");
        return ("");
    }


    private static String toUrlDetailsHyperIndex (HttpRequest i_request, int i_dataRecordIndex, String i_backLinkUrl) {
        // Both hyper-index helpers emit the anchor NAME "urlTargetIndex" + index, so a back link
        // ending in "#urlTargetIndexN" scrolls to it. Only one of them should be rendered per
        // index on a page, or the anchor name repeats.
        String link = i_request.getRequest() + "?key=" + toHtmlAttribute (i_request.getParameter("key")) + "&action=urlDetails&urlTargetIndex=" + i_dataRecordIndex;
        // The back link is itself a URL with its own ? and & characters, so it is encoded and
        // carried as a single parameter value.
        if (i_backLinkUrl != null) link += ("&urlTargetIndexBackLinkB64=" + Base64Encoder.encodeForCGI (i_backLinkUrl));
        return ("<A NAME=\"urlTargetIndex" + i_dataRecordIndex + "\" HREF=\"" + link + "\" TITLE=\"In-depth Details\">[" + i_dataRecordIndex + "]</A>");
    }


    private static String toUrlOverviewHyperIndex (HttpRequest i_request, int i_dataRecordIndex, String i_backLinkUrl) {
        String link = i_request.getRequest() + "?key=" + toHtmlAttribute (i_request.getParameter("key")) + "&action=urlOverview&urlTargetIndex=" + i_dataRecordIndex;
        if (i_backLinkUrl != null) link += ("&urlTargetIndexBackLinkB64=" + Base64Encoder.encodeForCGI (i_backLinkUrl));
        return ("<A NAME=\"urlTargetIndex" + i_dataRecordIndex + "\" HREF=\"" + link + "\" TITLE=\"Display URL Overview\">[" + i_dataRecordIndex + "]</A>");
    }


    private static String htmlToHtml (String x_text) {
        if (x_text == null) return ("");
        return (SssiGetDataRecordDetails.htmlToHtml (x_text, false));
    }


    /**
     * Escapes the five characters that could end or break a quoted HTML attribute value. A null
     * input returns null, which string concatenation would turn into the text "null".
     */
    private static String toHtmlAttribute (String x_text) {
        if (x_text == null) return (null);
        StringBuilder sb = new StringBuilder (x_text.length() + 16);
        for (int i = 0; i < x_text.length(); i++) {
            char c = x_text.charAt(i);
            switch (c) {
                case '&': sb.append ("&amp;"); break;
                case '<': sb.append ("&lt;"); break;
                case '>': sb.append ("&gt;"); break;
                case '"': sb.append ("&quot;"); break;
                case '\'': sb.append ("&#39;"); break;
                default: sb.append (c);
            }
        }
        return (sb.toString());
    }


    /**
     * A page-break record is selected only when it is itself the chosen page. A URL record is
     * selected when the page it belongs to is the chosen one.
     */
    private static String percentilePageSelected (PerformanceData x_perfData, int x_dataRecordIndex, int x_pageBreakIndex) {
        PerformanceDataRecord dataRecord = x_perfData.getPerformanceDataRecord(x_dataRecordIndex);
        if (dataRecord.isValidPageBreak())
            return (x_dataRecordIndex == x_pageBreakIndex ? " SELECTED" : "");
        else
            return (x_pageBreakIndex == x_perfData.getPageIndexOfUrl(x_dataRecordIndex) ? " SELECTED" : "");
    }
    
    
    private static void popupDownload (HttpRequest i_httpRequest, HttpResponse i_httpResponse, String csvFileAbsoluteRequestPath) {
        // The absolute URL is built from the request protocol and the client's Host header, so it
        // points back at whatever host name the browser used.
        String fileUrl = i_httpRequest.getProtocol() + "://" + i_httpRequest.getHeaderField("host") + csvFileAbsoluteRequestPath;
        i_httpResponse.println ("<script type=\"text/javascript\">");
        i_httpResponse.println ("<!-- ");
        // The 20x20 window only serves to start the CSV download, without leaving the current
        // page.
        i_httpResponse.println ("f = window.open(\"" + fileUrl + "\", \"DownloadCSVFile\", \"width=20,height=20\");");
        i_httpResponse.println ("// -->");
        i_httpResponse.println ("</script>");
    }


    /**
     * Fetches the image over a fresh HTTP/1.0 connection with a timeout of 30. Any non-200 status
     * or exception is only printed, never thrown, so page rendering always continues.
     */
    private static void preloadImage (HttpRequest i_httpRequest, String imageUrl) {
        try {
            int status = new HttpTestURL("http",
               i_httpRequest.getVirtualHost(), i_httpRequest.getVirtualPort(),
               "GET " + imageUrl + " HTTP/1.0\r\n\r\n", null, 30,
               null, null, null).execute();
            if (status != 200) {
                System.out.println (" **** INTERNAL ERROR - displayDiagram() PRELOAD, status = " + status);
                System.out.println (" **** INTERNAL ERROR - URL = " + imageUrl);
            }
        } catch (Exception e) {
            System.out.println (" **** INTERNAL ERROR - displayDiagram() PRELOAD, " + e);
            System.out.println (" **** INTERNAL ERROR - URL = " + imageUrl);
        }
    }


    private void displayMostTimeConsumingUrlPerPage (
        HttpRequest i_httpRequest,
        HttpResponse i_httpResponse,
        String key,
        PerformanceData performanceData)
    {
        int[] pageBreakIndexes = performanceData.getPageBreakIndexes();
        PerformanceDataRecord[] dataRecords = performanceData.getPerformanceDataRecord();
        String encodedBackLink = Base64Encoder.encodeForCGI (i_httpRequest.getRequest() + "?key=" + key + "&action=responseTimePerUrlDiagram&responseTimePerUrlDiagramType=3");
        String htmlKey = toHtmlAttribute (key);

        i_httpResponse.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 class=\"blackBorderTable\">");

        for (int pageIndex = 0; pageIndex < pageBreakIndexes.length; pageIndex++) {
            //
            // Display page separator and compute most time consuming URL
            //
            if (pageIndex > 0) {
                // The spacer row goes between pages, never before the first one.
                i_httpResponse.println("<TR><TD COLSPAN=4><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=16></TD></TR>");
            }

            int[] urlDataRecordIndexes = performanceData.getValidUrlIndexesOfPage (pageBreakIndexes[pageIndex]);
            LongValueDataPointList dataPoints = new LongValueDataPointList();
            for (int i = 0; i < urlDataRecordIndexes.length; i++) {
                // A negative average time marks a URL without a measurement. Such URLs are neither
                // counted in the page summary nor considered for the most time-consuming URL.
                if (dataRecords[urlDataRecordIndexes[i]].getAverageTime() >= 0L) {
                    dataPoints.addDataPoint (urlDataRecordIndexes[i], dataRecords[urlDataRecordIndexes[i]].getAverageTime());
                }
            }


            //
            // Display details for this page ...
            //

            i_httpResponse.println("<TR>");

            //
            // Display 1st column = page index
            //
            String urlOverviewLink = i_httpRequest.getRequest() + "?key=" + htmlKey
                + "&action=urlOverview&urlTargetIndex=" + pageBreakIndexes[pageIndex]
                + "&urlTargetIndexBackLinkB64=" + encodedBackLink
                + "#urlTargetIndex" + pageBreakIndexes[pageIndex];
            i_httpResponse.println("<TD NOWRAP ALIGN=RIGHT class=\"blackBorderBgGray\"><A HREF=\"" + urlOverviewLink + "\">["
                + pageBreakIndexes[pageIndex] + "]</A></TD>");

            //
            // Display 2nd column = response time of page
            //
            long pageTime = performanceData.getPageTime (pageBreakIndexes[pageIndex]);
            // A negative page time means no value is available and is shown as "---".
            if (pageTime >= 0)
                i_httpResponse.println("<TD NOWRAP ALIGN=RIGHT class=\"blackBorderBgGray\">" + Lib.formatLong(pageTime) + " ms</TD>");
            else
                i_httpResponse.println("<TD NOWRAP ALIGN=RIGHT class=\"blackBorderBgGray\">--- ms</TD>");

            //
            // Display 3rd column, url text
            //
            String verb = "contain";
            if (dataPoints.size() > 1) verb = "contains";

            String urlStr = "URL";
            if (dataPoints.size() != 1) urlStr = "URLs";
            // For more than one URL the first and last index are appended. For example, 3 URLs at
            // 12, 14 and 17 give "contains 3 URLs: [12]..[17]". With 0 URLs the text reads
            // "contain 0 URLs".
            if (dataPoints.size() > 1) {
                // Add index range
                LongValueDataPoint[] sortedByIndex = dataPoints.getDataPointsSortByIndex();
                urlStr += (": [" + sortedByIndex[0].getIndex() + "]..[" + sortedByIndex[sortedByIndex.length-1].getIndex() + "]");
            }

            i_httpResponse.println("<TD NOWRAP class=\"blackBorderBgGray\"><B>"
               + Lib.toHtmlText(dataRecords[pageBreakIndexes[pageIndex]].getInfoText()) + "</B>&nbsp;&nbsp;&nbsp;" + verb + " "
               + dataPoints.size() + " " + urlStr + "</TD>");
            i_httpResponse.println("</TR>");


            //
            // Display details for the most time consuming URL ...
            //

            if (dataPoints.size() > 0) {
                // The first entry of the value-sorted list is the one labelled as the most
                // time-consuming URL. This block is only reached when the list is non-empty, so
                // index 0 exists.
                LongValueDataPoint maxPoint = dataPoints.getDataPointsSortByValue()[0];
                // The small charts are only drawn when the URL has at least 5 passed ticks.
                boolean draw_2nd_row = dataRecords[maxPoint.getIndex()].hasMinNumberOfPassedPerformanceDataTicks(5);
                
                i_httpResponse.println ("<TR>");
                
                String urlOverviewLink2 = i_httpRequest.getRequest() + "?key=" + htmlKey + "&action=urlOverview&urlTargetIndex=" + maxPoint.getIndex() +
                    "&urlTargetIndexBackLinkB64=" + encodedBackLink + "#urlTargetIndex" + maxPoint.getIndex();
                    
                //
                // Display URL index, link to URL overview screen
                //
                int rowSpan = 1;
                // With a second row the index cell spans both rows, so that row needs only the
                // COLSPAN=2 cell.
                if (draw_2nd_row) rowSpan = 2;
                i_httpResponse.println("<TD NOWRAP VALIGN=TOP ALIGN=RIGHT ROWSPAN=" + rowSpan + " class=\"blackBorderBgLightGray\"><A HREF=\"" + urlOverviewLink2 + "\">["
                   + maxPoint.getIndex() + "]</A></TD>");

                //
                // Display URL time
                //
                i_httpResponse.println("<TD NOWRAP ALIGN=RIGHT class=\"blackBorderBgLightGray\">" + Lib.formatLong(maxPoint.getValue()) + " ms</TD>");

                //
                // Display URL text
                //
                i_httpResponse.println("<TD NOWRAP class=\"blackBorderBgLightGray\">Most Time-Consuming URL: ["
                   + maxPoint.getIndex() + "] "
                   + Lib.toHtmlText (dataRecords[maxPoint.getIndex()].getInfoText())
                   + "</TD>");

                i_httpResponse.println("</TR>");
                
                
                //
                // Display optional 2nd row: small ticks chart and small percentile chart
                //
                
                if (draw_2nd_row) {
                    i_httpResponse.println("<TR>");
                    i_httpResponse.println("<TD NOWRAP COLSPAN=2>");
                    
                    // Build TABLE HTML to contain ticks and percentiles small images
                    i_httpResponse.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
                    
                    String tickImageUrl = "/syteto/webadmininterface/AnalyseLoadtestResultDataTickImageWeblet?key_0=" + htmlKey
                        + "&imgUrlTragetIndex=" + maxPoint.getIndex()
                        + "&W=" + 320
                        + "&H=" + 160
                        + "&BB=" + 50
                        + "&smallImage=1";
                    String tickLink = i_httpRequest.getRequest() + "?action=urlAndPageTimeDiagram&key=" + htmlKey
                        + "&urlTargetIndex=" + maxPoint.getIndex();

                    // Image size including the default borders of AnalyseLoadtestResultDataTickImageWeblet
                    int WIDTH = AnalyseLoadtestResultDataTickImageWeblet.getDefaultLB() + 320 + AnalyseLoadtestResultDataTickImageWeblet.getDefaultRB();
                    // These sizes must agree with the W=320, H=160 and BB=50 parameters in the
                    // image URL. Width is the default left border + 320 + the default right
                    // border. Height is the default top border + 160 + 50, where the 50 is the
                    // bottom border passed as BB.
                    int HEIGHT = AnalyseLoadtestResultDataTickImageWeblet.getDefaultTB() + 160 + 50;
                    
                    i_httpResponse.println("<TD NOWRAP style=\"padding:10px\"><A HREF=\"" + tickLink + "\"><IMG SRC=\"" + tickImageUrl
                        + "\" WIDTH=" + WIDTH + " HEIGHT=" + HEIGHT
                        + " BORDER=0 TITLE=\"View Larger Diagram\"></A></TD>");
                        
                    String percentileImageUrl = "/syteto/webadmininterface/AnalyseLoadtestResultUrlPercentileImageWeblet?key=" + htmlKey
                        + "&urlTargetIndex=" + maxPoint.getIndex()
                        + "&W=" + 320
                        + "&H=" + 160
                        + "&BB=" + 50
                        + "&smallImage=1";
                    String percentileLink = i_httpRequest.getRequest() + "?action=urlAndPageTimeDiagram&key=" + htmlKey
                        + "&urlTargetIndex=" + maxPoint.getIndex() + "&scrollToPercentile=1";

                    // Image size including the default borders of AnalyseLoadtestResultPagePercentileImageWeblet
                    int WIDTH2 = AnalyseLoadtestResultPagePercentileImageWeblet.getDefaultLB() + 320 + AnalyseLoadtestResultPagePercentileImageWeblet.getDefaultRB();
                    int HEIGHT2 = AnalyseLoadtestResultPagePercentileImageWeblet.getDefaultTB() + 160 + 50;
                    
                    i_httpResponse.println("<TD NOWRAP style=\"padding-top:10px;padding-bottom:10px;padding-right:10px;padding-left:4px\"><A HREF=\"" + percentileLink + "\"><IMG SRC=\"" + percentileImageUrl
                        + "\" WIDTH=" + WIDTH2 + " HEIGHT=" + HEIGHT2
                        + " BORDER=0 TITLE=\"View Larger Diagram\"></A></TD>");
                    
                    i_httpResponse.println("</TR></TABLE>");


                    //
                    // End of 2nd row
                    //

                    i_httpResponse.println("</TD>");
                    i_httpResponse.println("</TR>");
                }
            }
        } // npages
        i_httpResponse.println("</TABLE>");
    }

    
    /**
     * Builds a drop-down that resubmits the form as soon as the selection changes. The hidden
     * action and key fields keep the same view and result set across that submit.
     */
    private String timeDiagramSelectTargetIndex (HttpRequest i_httpRequest, String key, PerformanceDataRecord[] dataRecords, int currentUrlTargetIndex) {
        StringBuilder asb = new StringBuilder (1024);
        asb.append ("<FORM NAME=\"selectPageTargetIndex\" style=\"display:inline\" ACTION=\"" + i_httpRequest.getRequest() + "\" METHOD=\"GET\">");
        asb.append ("<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"urlAndPageTimeDiagram\">");
        asb.append ("<INPUT TYPE=HIDDEN NAME=\"key\" VALUE=\"" + toHtmlAttribute (key) + "\">");
        asb.append ("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
        asb.append ("<TD><SELECT NAME=\"urlTargetIndex\" SIZE=\"1\" onchange=\"this.form.submit();\">");
        
        for (int dataRecordIndex = 0; dataRecordIndex < dataRecords.length; dataRecordIndex++) {
            // Page-break entries show their full info text with no index.
            if (dataRecords[dataRecordIndex].isValidPageBreak()) {
                asb.append ("<OPTION VALUE=\"" + dataRecordIndex + "\"" + selected (dataRecordIndex == currentUrlTargetIndex)
                    + ">" + Lib.toHtmlText (dataRecords[dataRecordIndex].getInfoText()) + "</OPTION>");
            }
            // URL entries are prefixed with "[index]" and truncated to 105 characters plus " ...".
            // A record that is both a page break and valid performance data yields two options.
            if (dataRecords[dataRecordIndex].isValidPerformanceData()) {
                String urlOrPageText = Lib.truncateString (dataRecords[dataRecordIndex].getInfoText(), 105, " ...");
                asb.append ("<OPTION VALUE=\"" + dataRecordIndex + "\"" + selected (dataRecordIndex == currentUrlTargetIndex)
                    + ">[" + dataRecordIndex + "]&nbsp;&nbsp;"
                    + Lib.toHtmlText (urlOrPageText) + "</OPTION>");
            }
        }
        asb.append ("</SELECT></TD>");
        asb.append ("</TR></TABLE>");
        
        asb.append ("</FORM>");
        return (asb.toString());
    }

}
