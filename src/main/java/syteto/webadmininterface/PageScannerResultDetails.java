/*
 * Renders a page scanner's results as HTML tables, removes chosen pages from those results, and
 * computes per-page time and size totals. Each public method builds the same page list by merging
 * the map's page elements with its non-referenced redirections and sorting by element id, then
 * walks each page's considered hyperlinks and looks each one up in the shared processedMap. A
 * referenceMap created fresh in every call hides repeated working references, so a link is listed
 * only under the first page that shows it. Because every method uses the same order and the same
 * filter, page number i+1 and link number j+1 mean the same entry in display, deletePages,
 * displayBrokenLinks and getWebPageStatistic.
 */
package syteto.webadmininterface;

import syteto.femtowebserver.httpd.HttpResponse;
import syteto.pagescanner.HtmlPageScannerElement;
import syteto.pagescanner.HtmlPageScannerHyperlinkElement;
import syteto.pagescanner.HtmlPageScannerProcessedMap;
import syteto.pagescanner.HtmlPageScannerProcessor;
import syteto.pagescanner.HtmlPageScannerResources;
import syteto.pagescanner.PageScannerThread;
import syteto.utils.Base64Encoder;
import syteto.utils.HttpTestURL;
import syteto.utils.Lib;

public class PageScannerResultDetails {

    // input
    HtmlPageScannerResources pageScannerResources=null;
    /**
     * The processor supplies processedMap, which every method reads and which deletePages also
     * changes.
     */
    HtmlPageScannerProcessor pageScannerProcessor=null;
    HtmlPageScannerProcessedMap processedMap=null;
    /**
     * Output target for display and displayBrokenLinks; only the constructor taking a
     * PageScannerThread sets it, so the display methods need an object built that way.
     */
    HttpResponse res=null;

    /**
     * Takes the resources and processor from the scan thread and keeps the response, which makes
     * this form usable for the HTML output methods.
     */
    public PageScannerResultDetails(PageScannerThread pageScannerThread, HttpResponse _res)
    {
        res=_res;

        pageScannerResources=pageScannerThread.getHtmlPageScannerResources();
        pageScannerProcessor=pageScannerThread.getHtmlPageScannerProcessor();
        processedMap=pageScannerProcessor.getHtmlPageScannerProcessedMap();
    }

    /**
     * Leaves res unset, so this form suits deletePages and getWebPageStatistic, which write no
     * HTML.
     */
    public PageScannerResultDetails(HtmlPageScannerResources _pageScannerResources, HtmlPageScannerProcessor _pageScannerProcessor)
    {
        pageScannerResources=_pageScannerResources;
        pageScannerProcessor=_pageScannerProcessor;
        processedMap=pageScannerProcessor.getHtmlPageScannerProcessedMap();
    }
    
    /**
     * Writes one block per page: a header row with the page number, URL and truncated title, a row
     * for the page itself numbered "n-0", one row per listed link numbered "n-(j+1)", and a Total
     * row. Delete and detail links pass these numbers and the Base64 URL back as query strings.
     */
    public void display()
    {
        // Rebuilt the same way in every public method; the sort makes index i, and so page number
        // i+1, stable between a display and a later delete request.
        HtmlPageScannerElement[] elements=HtmlPageScannerProcessedMap.mergeElements(processedMap.getPageScannerElements(1,true),processedMap.getNonReferencedRedirections());
        HtmlPageScannerProcessedMap.sortByElementId(elements);
        // Always true here; it switches on the referenceMap checks below.
        boolean dedup=true;

        res.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=0 class=\"blackBorderTable\">");
        // Shared across all pages of this call, so the first page that lists a URL keeps it and
        // later pages hide working repeats of it.
        HtmlPageScannerProcessedMap referenceMap=new HtmlPageScannerProcessedMap(false);

        for ( int i=0 ; i<elements.length ; i++ )
        {
            // Spacer row with anchor "p2", "p3" and so on; the first page gets none, so it sits at
            // the top of the table.
            if (i>0)
                res.println("<TR><TD COLSPAN=5><A NAME=\"p"+(i+1)+"\">&nbsp;</A></TD></TR>");

            long totalTime=0;
            long totalSize=0;
            // Starts at 1 to count the page itself; each listed link not flagged as an HTML page
            // adds one.
            int intTotalUrls=1;
            
            String title="";

            // Titles longer than 45 characters are cut and end in " ...", then escaped before
            // going into the HTML.
            if (elements[i].getHtmlTitle()!=null)
            {
                String displayTitle=Lib.truncateString(elements[i].getHtmlTitle(),45," ...");
                title="&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;\""+Lib.toHtmlText(displayTitle)+"\"";
            }

            res.println("<TR BGCOLOR=\"#CCCCCC\">");
            // For the third of five pages this gives "?currentPageNr=3&maxPageNr=5".
            String deletePageQuery="?currentPageNr="+(i+1)+"&maxPageNr="+elements.length;
            res.println("<TD NOWRAP class=\"blackBorderBlack2\"><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
            res.println("<TD NOWRAP><A HREF=\"javascript:PopupPageScannerResultDeletePage('"+deletePageQuery+"')\"><IMG SRC=\"/syteto/webadmininterface/htdocs/vSmallDelete.gif\" WIDTH=13 HEIGHT=11 BORDER=0 TITLE=\"Delete Page\"></A></TD>");
            res.println("<TD NOWRAP>&nbsp;&nbsp;<B>Page #"+(i+1)+"</B>&nbsp;</TD>");
            res.println("</TR></TABLE></TD>");
            res.println("<TD NOWRAP class=\"blackBorderBlack2\" COLSPAN=4>&nbsp;<B>"+Lib.toHtmlText(elements[i].getAbsoluteUrl())+"</B>"+title+"&nbsp;</TD>");
            res.println("</TR>");

            res.println("<TR BGCOLOR=\"#EEEEEE\">");
            res.println("<TD NOWRAP class=\"blackBorderBlack2\" ALIGN=RIGHT>&nbsp;"+(i+1)+"-0&nbsp;</TD>");

            String httpStatusString="";

            // Statuses below 100 mean no HTTP answer, so no number is printed and only the status
            // text from HttpTestURL appears.
            if (elements[i].getHttpStatus()>=100)
                httpStatusString="&nbsp;"+elements[i].getHttpStatus();

            res.println("<TD NOWRAP class=\"blackBorderBlack2\" BGCOLOR=\""+httpStatusToColor(elements[i].getHttpStatus())+"\">"+httpStatusString+"&nbsp;"+Lib.toHtmlText(HttpTestURL.httpStatusToString(elements[i].getHttpStatus()).toLowerCase())+"&nbsp;</TD>");
            res.println("<TD NOWRAP class=\"blackBorderBlack2\" ALIGN=RIGHT>&nbsp;"+Lib.formatLong(elements[i].getTotalTime())+"&nbsp;ms&nbsp;</TD>");
            totalTime+=elements[i].getTotalTime();

            res.println("<TD NOWRAP class=\"blackBorderBlack2\" ALIGN=RIGHT>&nbsp;"+Lib.formatInt(elements[i].getContentSize())+"&nbsp;bytes&nbsp;</TD>");
            totalSize+=elements[i].getContentSize();

            // Link number 0 in the detail query means the page itself; the URL is Base64 encoded
            // so it can travel as a single query value.
            res.println("<TD NOWRAP class=\"blackBorderBlack2\" BGCOLOR=\""+elementTypeToColor(elements[i].getElementType())+"\">&nbsp;<A HREF=\"javascript:PopupPageScannerResultUrlDetail('?displayPageNr="+(i+1)+"&displayUrlNr=0&absoluteUrlB64="+Base64Encoder.encodeForCGI(elements[i].getAbsoluteUrl())+"')\">"+Lib.toHtmlText(Lib.truncateString(elements[i].getAbsoluteUrl(),92," ..."))+"</A>&nbsp;</TD>");
            res.println("</TR>");

            // For a page of element type 2 that is not referenced in a web page, only its own row
            // and the Total row are shown; its links are not walked.
            boolean externalHostPage=elements[i].getElementType()==2 && !elements[i].isReferencedInWebPage();

            if (!externalHostPage)
            {
                HtmlPageScannerHyperlinkElement[] consideredHyperlinkElements=elements[i].getConsideredHyperlinkElements();
                
                // j counts every considered link, including skipped ones, so row numbers can have
                // gaps: if links 1 and 2 are skipped, the first row shown is "n-3".
                for ( int j=0 ; j<consideredHyperlinkElements.length; j++ )
                {
                    // Links whose URL is not in processedMap produce no row and add nothing to the
                    // totals.
                    HtmlPageScannerElement currentPageScannerElement=processedMap.getPageScannerElement(consideredHyperlinkElements[j].getAbsoluteUrl());

                    if (currentPageScannerElement!=null)
                    {
                        int httpStatus=currentPageScannerElement.getHttpStatus();
                        // Statuses 100 to 399 count as working; no status (below 100) and 400 or
                        // higher count as broken.
                        boolean urlOk=httpStatus>=100 && httpStatus<400;

                        // A repeat is hidden only if it works and is of type -1 or 2; broken
                        // repeats and other types are shown again under each page. On the first
                        // encounter exists is false, so control falls through to the type 1 check.
                        if (dedup && referenceMap.exists(currentPageScannerElement.getAbsoluteUrl()) && urlOk && ( currentPageScannerElement.getElementType()==-1 || currentPageScannerElement.getElementType()==2 ) )
                        {
                            referenceMap.incReferenceCount(currentPageScannerElement.getAbsoluteUrl());
                            continue;    // don't display second reference to it
                        }
                        else
                            if ( currentPageScannerElement.getElementType()==1 && urlOk )
                                continue;    // skip working links to html pages

                        // Working type 1 links never get here, so they are never entered in
                        // referenceMap; other types are added on first listing only.
                        if (dedup && !referenceMap.exists(currentPageScannerElement.getAbsoluteUrl()))
                            referenceMap.add(currentPageScannerElement);

                        // redirected HTML pages are renders as Web Pages 
                        boolean elementIsHtmlPageFlag=false;
                        
                        // Type 3 elements served as TEXT/HTML, compared without regard to case,
                        // are treated as HTML pages.
                        if (currentPageScannerElement.getContentType()!=null && currentPageScannerElement.getElementType()==3 &&
                            currentPageScannerElement.getContentType().equalsIgnoreCase("TEXT/HTML") )
                            elementIsHtmlPageFlag=true;

                        // Type 3 elements that answered with a 3xx status are also treated as HTML
                        // pages.
                        if (currentPageScannerElement.getElementType()==3 && currentPageScannerElement.getHttpStatus()>=300 && currentPageScannerElement.getHttpStatus()<400)
                            elementIsHtmlPageFlag=true;

                        // Links treated as HTML pages are listed but not counted in the URL total.
                        if (!elementIsHtmlPageFlag)
                            intTotalUrls++;

                        res.println("<TR BGCOLOR=\"#EEEEEE\">");

                        // Same numbering as the detail link, so the delete popup names the exact
                        // row the user saw.
                        String deleteUrlQuery="?displayPageNr="+(i+1)+"&displayUrlNr="+(j+1)+"&absoluteUrlB64="+Base64Encoder.encodeForCGI(currentPageScannerElement.getAbsoluteUrl());
                        res.println("<TD NOWRAP class=\"blackBorderBlack2\"><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
                        res.println("<TD NOWRAP><A HREF=\"javascript:PopupPageScannerResultDeleteUrl('"+deleteUrlQuery+"')\"><IMG SRC=\"/syteto/webadmininterface/htdocs/vSmallDelete.gif\" WIDTH=13 HEIGHT=11 BORDER=0 TITLE=\"Delete URL\"></A></TD>");
                        res.println("<TD NOWRAP WIDTH=100% ALIGN=RIGHT>&nbsp;&nbsp;"+(i+1)+"-"+(j+1)+"&nbsp;</TD>");
                        res.println("</TR></TABLE></TD>");

                        String urlStatusString="";

                        if (currentPageScannerElement.getHttpStatus()>=100)
                            urlStatusString="&nbsp;"+currentPageScannerElement.getHttpStatus();

                        res.println("<TD NOWRAP class=\"blackBorderBlack2\" BGCOLOR=\""+httpStatusToColor(currentPageScannerElement.getHttpStatus())+"\">"+urlStatusString+"&nbsp;"+Lib.toHtmlText(HttpTestURL.httpStatusToString(currentPageScannerElement.getHttpStatus()).toLowerCase())+"&nbsp;</TD>");

                        String optionalBgColorString="";

                        // HTML-flagged links and any 3xx redirection get the light blue background
                        // on the time and size cells, matching the colour elementTypeToColor gives
                        // type 3.
                        if (elementIsHtmlPageFlag)
                            optionalBgColorString=" BGCOLOR=\"#B8D9F9\"";
                        else
                            if (isRedirection(currentPageScannerElement.getHttpStatus()))
                                optionalBgColorString=" BGCOLOR=\"#B8D9F9\"";

                        res.println("<TD NOWRAP class=\"blackBorderBlack2\" ALIGN=RIGHT"+optionalBgColorString+">&nbsp;"+Lib.formatLong(currentPageScannerElement.getTotalTime())+"&nbsp;ms&nbsp;</TD>");

                        // Time and size of HTML-flagged and redirected links are shown but left
                        // out of the page totals; getWebPageStatistic sums with the same rule.
                        if (!elementIsHtmlPageFlag && !isRedirection(currentPageScannerElement.getHttpStatus()))
                            totalTime+=currentPageScannerElement.getTotalTime();

                        res.println("<TD NOWRAP class=\"blackBorderBlack2\" ALIGN=RIGHT"+optionalBgColorString+">&nbsp;"+Lib.formatInt(currentPageScannerElement.getContentSize())+"&nbsp;bytes&nbsp;</TD>");

                        if (!elementIsHtmlPageFlag && !isRedirection(currentPageScannerElement.getHttpStatus()))
                            totalSize+=currentPageScannerElement.getContentSize();

                        // The visible text is the URL as written in the page, while the query
                        // carries the resolved absolute URL.
                        res.println("<TD NOWRAP class=\"blackBorderBlack2\" BGCOLOR=\""+elementTypeToColor(currentPageScannerElement.getElementType())+"\">&nbsp;<A HREF=\"javascript:PopupPageScannerResultUrlDetail('?displayPageNr="+(i+1)+"&displayUrlNr="+(j+1)+"&absoluteUrlB64="+Base64Encoder.encodeForCGI(currentPageScannerElement.getAbsoluteUrl())+"')\" TITLE=\"Display URL Details\">"+Lib.toHtmlText(Lib.truncateString(consideredHyperlinkElements[j].getOriginalUrl(),92," ..."))+"</A>&nbsp;</TD>");

                        res.println("</TR>");
                    }    // if (currentPageScannerElement!=null)
                }    // for ( int j=0 ; j<consideredHyperlinkElements.length; j++ )
            }    // if (!externalHostPage)

            // Totals hold the page's own time and size plus those of listed links that are neither
            // HTML-flagged nor redirections.
            res.println("<TR BGCOLOR=\"#CCCCCC\">");
            res.println("<TD NOWRAP class=\"blackBorderBlack2\" ALIGN=RIGHT>&nbsp;<B>Total</B>&nbsp;</TD>");
            res.println("<TD NOWRAP class=\"blackBorderBlack2\">&nbsp;without external links&nbsp;</TD>");
            res.println("<TD NOWRAP class=\"blackBorderBlack2\" ALIGN=RIGHT>&nbsp;"+Lib.formatLong(totalTime)+"&nbsp;ms&nbsp;</TD>");
            res.println("<TD NOWRAP class=\"blackBorderBlack2\" ALIGN=RIGHT>&nbsp;"+Lib.formatLong(totalSize)+"&nbsp;bytes&nbsp;</TD>");
            // Singular only for exactly one URL, for example a page with no counted links.
            String urlString="URL";
            if (intTotalUrls!=1)
                urlString="URLs";
            res.println("<TD NOWRAP class=\"blackBorderBlack2\">&nbsp;"+intTotalUrls+"&nbsp;"+urlString+"&nbsp;</TD>");
            res.println("</TR>");

        }    // for ( int i=0 ; i<elements.length ; i++ )

        res.println("</TABLE>");
    }

    /**
     * Removes pages pageNrStart to pageNrEnd, both inclusive and counted from 1 as in display,
     * from processedMap. With removeAllLinkedOtherHostPages it also removes every link that
     * display would list under those pages. Dedup runs as in display, so a link hidden under page
     * 3 because page 1 already listed it is not selected when page 3 alone is removed.
     */
    public void deletePages(int pageNrStart, int pageNrEnd, boolean removeAllLinkedOtherHostPages)
    {
        HtmlPageScannerElement[] elements=HtmlPageScannerProcessedMap.mergeElements(processedMap.getPageScannerElements(1,true),processedMap.getNonReferencedRedirections());
        HtmlPageScannerProcessedMap.sortByElementId(elements);
        boolean dedup=true;

        HtmlPageScannerProcessedMap referenceMap=new HtmlPageScannerProcessedMap(false);
        // Collects what to remove; exists checks keep a URL from being added twice when several
        // selected pages link to it.
        HtmlPageScannerProcessedMap selectedMap=new HtmlPageScannerProcessedMap(false);

        for ( int i=0 ; i<elements.length ; i++ )
        {
            boolean pageMatch=false;

            // With start 2 and end 3, elements[1] and elements[2] match.
            if (i+1>=pageNrStart && i+1<=pageNrEnd)
            {
                if (!selectedMap.exists(elements[i].getAbsoluteUrl()))
                    selectedMap.add(elements[i]);
                pageMatch=true;
            }

            // Same rule as display, so links under such pages are neither walked nor selected.
            boolean externalHostPage=elements[i].getElementType()==2 && !elements[i].isReferencedInWebPage();

            if (!externalHostPage)
            {
                HtmlPageScannerHyperlinkElement[] consideredHyperlinkElements=elements[i].getConsideredHyperlinkElements();

                for ( int j=0 ; j<consideredHyperlinkElements.length; j++ )
                {
                    HtmlPageScannerElement currentPageScannerElement=processedMap.getPageScannerElement(consideredHyperlinkElements[j].getAbsoluteUrl());

                    if (currentPageScannerElement!=null)
                    {
                        int httpStatus=currentPageScannerElement.getHttpStatus();
                        boolean urlOk=httpStatus>=100 && httpStatus<400;

                        // The dedup and skip rules copy display's so the set of links seen per
                        // page matches its listed rows.
                        if (dedup && referenceMap.exists(currentPageScannerElement.getAbsoluteUrl()) && urlOk && ( currentPageScannerElement.getElementType()==-1 || currentPageScannerElement.getElementType()==2 ) )
                        {
                            referenceMap.incReferenceCount(currentPageScannerElement.getAbsoluteUrl());
                            continue;    // skip second reference to it
                        }
                        else
                            if ( currentPageScannerElement.getElementType()==1 && urlOk )
                                continue;    // skip working links to html pages

                        if (dedup && !referenceMap.exists(currentPageScannerElement.getAbsoluteUrl()))
                            referenceMap.add(currentPageScannerElement);

                        // Links are added only under a matched page, yet referenceMap is updated
                        // for every page so that dedup state matches display.
                        if (removeAllLinkedOtherHostPages && pageMatch && !selectedMap.exists(currentPageScannerElement.getAbsoluteUrl()))
                            selectedMap.add(currentPageScannerElement);
                    }    // if (currentPageScannerElement!=null)
                }    // for ( int j=0 ; j<consideredHyperlinkElements.length; j++ )
            }    // if (!externalHostPage)
            
        }    // for ( int i=0 ; i<elements.length ; i++ )

        // Removal runs once, after the loop, so every lookup during the loop still sees the full
        // map.
        processedMap.removeElements(selectedMap);

    }

    /**
     * Lists only pages that failed or have at least one broken link, and under them only the broken links. Page
     * numbers stay at index plus one, so they match display even though pages are left out.
     */
    public void displayBrokenLinks()
    {
        // Same list and order as display, so "Page #n" here names the same page.
        HtmlPageScannerElement[] elements=HtmlPageScannerProcessedMap.mergeElements(processedMap.getPageScannerElements(1,true),processedMap.getNonReferencedRedirections());
        HtmlPageScannerProcessedMap.sortByElementId(elements);
        boolean dedup=true;

        res.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 class=\"blackBorderTable\">");

        // Counts pages written; drives the spacer rows and the "[no broken links]" line.
        int intTotalPagesListed=0;
        HtmlPageScannerProcessedMap referenceMap=new HtmlPageScannerProcessedMap(false);

        for ( int i=0 ; i<elements.length ; i++ )
        {
            HtmlPageScannerHyperlinkElement[] consideredHyperlinkElements=elements[i].getConsideredHyperlinkElements();

            // check for any broken links at all and set flag; a page that could not be called (no
            // HTTP status, e.g. a refused starting web page) is itself broken
            boolean anyBrokenLinksFlag=elements[i].getHttpStatus()<100;

            // First pass only decides whether to list the page; it stops at the first broken link
            // found in processedMap.
            for ( int j=0 ; j<consideredHyperlinkElements.length; j++ )
            {
                HtmlPageScannerElement currentPageScannerElement=processedMap.getPageScannerElement(consideredHyperlinkElements[j].getAbsoluteUrl());

                if (currentPageScannerElement!=null)
                {
                    int httpStatus=currentPageScannerElement.getHttpStatus();
                    boolean urlOk=httpStatus>=100 && httpStatus<400;

                    if (!urlOk)
                    {
                        anyBrokenLinksFlag=true;
                        break;
                    }
                }
            }

            // Pages with a status and only working links are left out, but i still advances, so
            // numbering keeps gaps.
            if (!anyBrokenLinksFlag)
                continue;

            intTotalPagesListed++;

            // Spacer before each listed page except the first.
            if (intTotalPagesListed>1)
                res.println("<TR><TD COLSPAN=5>&nbsp;</TD></TR>");

            String title="";

            if (elements[i].getHtmlTitle()!=null)
            {
                String displayTitle=Lib.truncateString(elements[i].getHtmlTitle(),45," ...");
                title="&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;\""+Lib.toHtmlText(displayTitle)+"\"";
            }

            res.println("<TR BGCOLOR=\"#CCCCCC\">");
            res.println("<TD NOWRAP class=\"blackBorderBlack2\">&nbsp;<B>Page #"+(i+1)+"</B>&nbsp;</TD>");
            res.println("<TD NOWRAP class=\"blackBorderBlack2\" COLSPAN=4>&nbsp;<B>"+Lib.toHtmlText(elements[i].getAbsoluteUrl())+"</B>"+title+"&nbsp;</TD>");
            res.println("</TR>");

            res.println("<TR BGCOLOR=\"#EEEEEE\">");
            res.println("<TD NOWRAP ALIGN=RIGHT class=\"blackBorderBlack2\">&nbsp;"+(i+1)+"-0&nbsp;</TD>");

            String httpStatusString="";

            if (elements[i].getHttpStatus()>=100)
                httpStatusString="&nbsp;"+elements[i].getHttpStatus();

            res.println("<TD NOWRAP class=\"blackBorderBlack2\" BGCOLOR=\""+httpStatusToColor(elements[i].getHttpStatus())+"\">"+httpStatusString+"&nbsp;"+Lib.toHtmlText(HttpTestURL.httpStatusToString(elements[i].getHttpStatus()).toLowerCase())+"&nbsp;</TD>");
            res.println("<TD NOWRAP class=\"blackBorderBlack2\" ALIGN=RIGHT>&nbsp;"+Lib.formatLong(elements[i].getTotalTime())+"&nbsp;ms&nbsp;</TD>");

            res.println("<TD NOWRAP class=\"blackBorderBlack2\" ALIGN=RIGHT>&nbsp;"+Lib.formatInt(elements[i].getContentSize())+"&nbsp;bytes&nbsp;</TD>");

            // Unlike display, this row and the link rows below carry no detail or delete links.
            res.println("<TD NOWRAP class=\"blackBorderBlack2\" BGCOLOR=\""+elementTypeToColor(elements[i].getElementType())+"\">&nbsp;"+Lib.toHtmlText(Lib.truncateString(elements[i].getAbsoluteUrl(),92," ..."))+"&nbsp;</TD>");
            res.println("</TR>");

            // A type 2 page not referenced in a web page can be listed for its own status, but its
            // links are not walked.
            boolean externalHostPage=elements[i].getElementType()==2 && !elements[i].isReferencedInWebPage();

            if (!externalHostPage)
            {
                for ( int j=0 ; j<consideredHyperlinkElements.length; j++ )
                {
                    HtmlPageScannerElement currentPageScannerElement=processedMap.getPageScannerElement(consideredHyperlinkElements[j].getAbsoluteUrl());

                    if (currentPageScannerElement!=null)
                    {
                        int httpStatus=currentPageScannerElement.getHttpStatus();
                        boolean urlOk=httpStatus>=100 && httpStatus<400;

                        if (dedup && referenceMap.exists(currentPageScannerElement.getAbsoluteUrl()) && urlOk && ( currentPageScannerElement.getElementType()==-1 || currentPageScannerElement.getElementType()==2 ) )
                        {
                            referenceMap.incReferenceCount(currentPageScannerElement.getAbsoluteUrl());
                            continue;    // don't display second reference to it
                        }
                        else
                            if ( currentPageScannerElement.getElementType()==1 && urlOk )
                                continue;    // skip working links to html pages

                        // referenceMap is updated before the broken-link filter below, so dedup
                        // follows the same sequence as display even though working links are not
                        // printed.
                        if (dedup && !referenceMap.exists(currentPageScannerElement.getAbsoluteUrl()))
                            referenceMap.add(currentPageScannerElement);

                        // redirected HTML pages are renders as Web Pages
                        boolean elementIsHtmlPageFlag=false;

                        // The flag is worked out before the urlOk skip because it still sets the
                        // background of broken rows.
                        if (currentPageScannerElement.getContentType()!=null && currentPageScannerElement.getElementType()==3 &&
                            currentPageScannerElement.getContentType().equalsIgnoreCase("TEXT/HTML") )
                            elementIsHtmlPageFlag=true;

                        if (currentPageScannerElement.getElementType()==3 && currentPageScannerElement.getHttpStatus()>=300 && currentPageScannerElement.getHttpStatus()<400)
                            elementIsHtmlPageFlag=true;

                        // display only broken url
                        if (urlOk)
                            continue;

                        // Only links with no status or a status of 400 or more reach this point.
                        res.println("<TR BGCOLOR=\"#EEEEEE\">");

                        res.println("<TD NOWRAP class=\"blackBorderBlack2\" ALIGN=RIGHT>&nbsp;"+(i+1)+"-"+(j+1)+"&nbsp;</TD>");

                        String urlStatusString="";

                        if (currentPageScannerElement.getHttpStatus()>=100)
                            urlStatusString="&nbsp;"+currentPageScannerElement.getHttpStatus();

                        res.println("<TD NOWRAP class=\"blackBorderBlack2\" BGCOLOR=\""+httpStatusToColor(currentPageScannerElement.getHttpStatus())+"\">"+urlStatusString+"&nbsp;"+Lib.toHtmlText(HttpTestURL.httpStatusToString(currentPageScannerElement.getHttpStatus()).toLowerCase())+"&nbsp;</TD>");

                        String optionalBgColorString="";

                        // Redirections count as working and never reach here, so only the HTML
                        // flag sets the light blue background.
                        if (elementIsHtmlPageFlag)
                            optionalBgColorString=" BGCOLOR=\"#B8D9F9\"";

                        res.println("<TD NOWRAP class=\"blackBorderBlack2\" ALIGN=RIGHT"+optionalBgColorString+">&nbsp;"+Lib.formatLong(currentPageScannerElement.getTotalTime())+"&nbsp;ms&nbsp;</TD>");

                        res.println("<TD NOWRAP class=\"blackBorderBlack2\" ALIGN=RIGHT"+optionalBgColorString+">&nbsp;"+Lib.formatInt(currentPageScannerElement.getContentSize())+"&nbsp;bytes&nbsp;</TD>");

                        res.println("<TD NOWRAP class=\"blackBorderBlack2\" BGCOLOR=\""+elementTypeToColor(currentPageScannerElement.getElementType())+"\">&nbsp;"+Lib.toHtmlText(Lib.truncateString(consideredHyperlinkElements[j].getOriginalUrl(),92," ..."))+"&nbsp;</TD>");

                        res.println("</TR>");
                    }    // if (currentPageScannerElement!=null)
                }    // for ( int j=0 ; j<consideredHyperlinkElements.length; j++ )
            }    // if (!externalHostPage)

        }    // for ( int i=0 ; i<elements.length ; i++ )

        // With no listed pages the table holds a single row saying so, instead of being empty.
        if (intTotalPagesListed==0)
            res.println("<TR><TD NOWRAP class=\"blackBorderBlack2\">&nbsp;[no broken links]&nbsp;</TD></TR>");

        res.println("</TABLE>");

    }

    /**
     * Below 100 or 400 and above gives red, 300 to 399 yellow, and 100 to 299 green; for example 0
     * and 404 are red, 301 is yellow, 200 is green.
     */
    private static String httpStatusToColor(int httpStatus)
    {
        if (httpStatus<100 || httpStatus>=400)
            return "#FF4040";
        else
            if (httpStatus>=300 && httpStatus<400)
                return "#FFFF40";
            else
                return "#40FF40";
    }

    /**
     * Type 3 gets the light blue also used for HTML-flagged links; every other type gets the grey
     * of the normal rows.
     */
    private static String elementTypeToColor(int elementType)
    {
        switch (elementType) {
            case 3:
                return "#B8D9F9";
            default:
                return "#EEEEEE";
        }
    }

    /**
     * Returns one entry per page, in display's order and numbered i+1, holding the same time and
     * size totals that display writes in each Total row. No HTML is written, so res is not needed.
     */
    public PageScannerWebPageStatisticResult[] getWebPageStatistic()
    {
        HtmlPageScannerElement[] elements=HtmlPageScannerProcessedMap.mergeElements(processedMap.getPageScannerElements(1,true),processedMap.getNonReferencedRedirections());
        // Sized before the sort; sorting only reorders elements, so the length still fits.
        PageScannerWebPageStatisticResult[] results=new PageScannerWebPageStatisticResult[elements.length];

        HtmlPageScannerProcessedMap.sortByElementId(elements);
        boolean dedup=true;
        HtmlPageScannerProcessedMap referenceMap=new HtmlPageScannerProcessedMap(false);

        for ( int i=0 ; i<elements.length ; i++ )
        {
            // Reset per page; each total starts with the page's own time and size.
            long totalTime=0;
            long totalSize=0;

            totalTime+=elements[i].getTotalTime();
            totalSize+=elements[i].getContentSize();

            // External host pages keep only their own time and size, as in display's Total row.
            boolean externalHostPage=elements[i].getElementType()==2 && !elements[i].isReferencedInWebPage();

            if (!externalHostPage)
            {
                HtmlPageScannerHyperlinkElement[] consideredHyperlinkElements=elements[i].getConsideredHyperlinkElements();

                for ( int j=0 ; j<consideredHyperlinkElements.length; j++ )
                {
                    HtmlPageScannerElement currentPageScannerElement=processedMap.getPageScannerElement(consideredHyperlinkElements[j].getAbsoluteUrl());

                    if (currentPageScannerElement!=null)
                    {
                        int httpStatus=currentPageScannerElement.getHttpStatus();
                        boolean urlOk=httpStatus>=100 && httpStatus<400;

                        if (dedup && referenceMap.exists(currentPageScannerElement.getAbsoluteUrl()) && urlOk && ( currentPageScannerElement.getElementType()==-1 || currentPageScannerElement.getElementType()==2 ) )
                        {
                            referenceMap.incReferenceCount(currentPageScannerElement.getAbsoluteUrl());
                            continue;    // skip second reference to it
                        }
                        else
                            if ( currentPageScannerElement.getElementType()==1 && urlOk )
                                continue;    // skip working links to html pages

                        if (dedup && !referenceMap.exists(currentPageScannerElement.getAbsoluteUrl()))
                            referenceMap.add(currentPageScannerElement);

                        // redirected HTML pages are renders as Web Pages 
                        boolean elementIsHtmlPageFlag=false;

                        if (currentPageScannerElement.getContentType()!=null && currentPageScannerElement.getElementType()==3 &&
                            currentPageScannerElement.getContentType().equalsIgnoreCase("TEXT/HTML") )
                            elementIsHtmlPageFlag=true;

                        if (currentPageScannerElement.getElementType()==3 && currentPageScannerElement.getHttpStatus()>=300 && currentPageScannerElement.getHttpStatus()<400)
                            elementIsHtmlPageFlag=true;

                        // Same exclusion as display: HTML-flagged links and 3xx redirections add
                        // nothing to the totals.
                        if (!elementIsHtmlPageFlag && !isRedirection(currentPageScannerElement.getHttpStatus()))
                            totalTime+=currentPageScannerElement.getTotalTime();

                        if (!elementIsHtmlPageFlag && !isRedirection(currentPageScannerElement.getHttpStatus()))
                            totalSize+=currentPageScannerElement.getContentSize();

                    }    // if (currentPageScannerElement!=null)
                }    // for ( int j=0 ; j<consideredHyperlinkElements.length; j++ )
            }    // if (!externalHostPage)

            // Every index gets an entry, so the array has no null slots.
            results[i]=new PageScannerWebPageStatisticResult((i+1),elements[i],totalTime,totalSize);
        }    // for ( int i=0 ; i<elements.length ; i++ )

        return results;
    }

    /**
     * True for 300 to 399 inclusive, the same range httpStatusToColor shows in yellow.
     */
    private static boolean isRedirection(int httpStatus)
    {
        return httpStatus>=300 && httpStatus<=399;
    }

}
