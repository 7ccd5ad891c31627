/*
 * Renders a popup HTML page with the statistics and diagrams of one cached load test result,
 * selected by the key request parameter. execute writes the header with its popup script
 * functions, a summary strip, prev and next links to the neighbouring cached results and a menu of
 * views. It then renders only the view named by action, which defaults to urlOverview. Most
 * diagrams are images served by other weblets: their URLs are built here, and preloadImage
 * requests the image-mapped ones once on the server before their map HTML is read from
 * WebAdminHashtable. Private helpers return rows or fragments, and htmlFooter closes the page.
 */
package syteto.webadmininterface;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.proxysniffer.DataExportFile;
import syteto.utils.Base64Decoder;
import syteto.utils.Base64Encoder;
import syteto.utils.DNSCacheStatistic;
import syteto.utils.DNSCacheStatisticEntry;
import syteto.utils.DataCollectionSequence;
import syteto.utils.DataCollectionSet;
import syteto.utils.DataCollectionTextItem;
import syteto.utils.DataCollectionYZFloatItem;
import syteto.utils.Lib;
import syteto.utils.PerformanceData;
import syteto.utils.PerformanceDataRecord;
import syteto.utils.PerformanceDataTick;
import syteto.utils.PerformanceDataTickExtension;
import syteto.utils.PerformanceDataUserTransaction;
import syteto.utils.PerformanceDataUserTransactionElement;
import syteto.utils.PerformanceDataUserTransactionElementList;
import syteto.utils.ScreenshotImage;
import syteto.utils.SimplePageStatistic;
import syteto.utils.SimpleUrlStatistic;
import syteto.utils.ZoneTime;
import java.net.URLEncoder;
import java.util.Date;
import java.util.Vector;
import syteto.utils.PerformanceDataAbstractLoadTestChangeEvent;
import syteto.utils.PerformanceDataLoadTestChangeEventList;
import syteto.utils.PerformanceDataRealTimeComment;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import syteto.appserver.LongValueDataPoint;
import syteto.appserver.LongValueDataPointList;
import syteto.utils.HttpTestURL;

public class PopupAnalyseLoadtestDetailsWeblet implements HttpdWebletInterface 
  {
  /**
   * Paths of the arrow images. The red right arrow marks the target row in the URL tables and is
   * optionally linked back to the previous view. The black arrows decorate the protocol phase
   * column headers: right arrows on DNS through request transmit, both arrows on wait, and left
   * arrows on the two receive columns.
   */
  private static String ARROW_RED_RIGHT    = new String( "/syteto/webadmininterface/htdocs/arrowRedRight.gif"    );
  private static String ARROW_BLACK_RIGHT  = new String( "/syteto/webadmininterface/htdocs/arrowBlackRight.gif"  );
  private static String ARROW_BLACK_LEFT   = new String( "/syteto/webadmininterface/htdocs/arrowBlackLeft.gif"   );

  /**
   * Values of the dataTickOutputFormat radio buttons on the sample list form. 1 prints the sample
   * table into this page; 2 stores it and opens a download popup. When the request carries -1 for
   * the format, display is used.
   */
  private static int DATA_TICK_OUTPUT_FORMAT_DISPLAY_HTML  = 1;
  private static int DATA_TICK_OUTPUT_FORMAT_DOWNLOAD_HTML = 2;

  private static boolean isLinkUrl( String url )
    {
    int end = url.length();
    // Each delimiter can only move end earlier, so end becomes the smallest index among the three.
    // For "a?b/c" the '/' gives 3 and the '?' gives 1, so end is 1.
    for( char c : new char[] { '/', '?', '#' } )
      {
      int i = url.indexOf( c );
      if( i >= 0 && i < end ) end = i;
      }
    // indexOf finds the first colon anywhere, and the comparison with end discards colons inside
    // the path, query or fragment. For "/x?a=b:c" the '/' sets end to 0 and the colon at 6 is
    // ignored, so the URL counts as relative.
    int colon = url.indexOf( ':' );
    if( colon == -1 || colon >= end ) return true;
    String scheme = url.substring( 0, colon ).toLowerCase();
    return scheme.equals( "http" ) || scheme.equals( "https" );
    }

  /**
   * Escapes the five characters that can end or alter a quoted HTML attribute value. Each input
   * character is mapped once, so the replacements never interact: "a&b" becomes "a&amp;b" and an
   * existing "&amp;" becomes "&amp;amp;". It is used on the decoded back link before it goes into
   * an HREF. The builder is presized to the input length and grows as entities are added. A null
   * value throws NullPointerException at value.length().
   */
  private static String toHtmlAttributeValue( String value )
    {
    StringBuilder sb = new StringBuilder( value.length() );
    for( int i=0; i<value.length(); i++ )
      {
      char c = value.charAt( i );
      switch( c )
        {
        case '&':  sb.append( "&amp;" );  break;
        case '<':  sb.append( "&lt;" );   break;
        case '>':  sb.append( "&gt;" );   break;
        case '"':  sb.append( "&quot;" ); break;
        case '\'': sb.append( "&#39;" );  break;
        default:   sb.append( c );
        }
      }
    return sb.toString();
    }
  
  /**
   * Builds the whole page in one pass by printing to the response in document order, so every
   * table opened here is closed further down in the same method. The order is: header, cache
   * lookup, summary tables, navigation cell, view menu, the branch for the chosen action, and
   * finally scripts that scroll to a target row or element. Each action branch is a separate if
   * compared with equalsIgnoreCase, so an action that matches none of them leaves only the shared
   * parts. Exceptions from helpers propagate to the caller.
   */
  @Override
  public void execute( HttpRequest request, HttpResponse response, HttpdProperties config) throws Exception 
    {
    // An empty value means there is no scroll target. Only the Y/Z external data view sets it, to
    // the ID of its sort form, and the script near the end emits scrollIntoView only for a
    // non-empty value.
    String scrollToElementId = "";
    String action;

    // The key names the cached result in every part of the page and is passed on to the image
    // weblets, popups and navigation links. The header is written before the lookup, so the
    // toolbar and script functions are present even when no result is found for the key.
    String key = request.getParameter("key");

    htmlHeader( request, response, key );

    // When no result is found for the key, the page ends right after the header with a short
    // message. The footer is still written so the HTML is complete.
    AnalyseLoadtestResultCacheItem aItem = AnalyseLoadtestResultCache.getItem( key );
    if( aItem == null )
      {
      response.println("[no loadtest result details]");
      htmlFooter( response );
      return;
      }
    PerformanceData performanceData = aItem.getPerformanceData();
    // The records form one flat list in test order, in which a page-break record precedes the URL
    // records of its page. Positions in this array are the urlTargetIndex values used in links,
    // anchors and image URLs throughout the page.
    PerformanceDataRecord[] performanceDataRecords = performanceData.getPerformanceDataRecord();

    // Gives the row to highlight and scroll to. A value of -1 highlights no row and skips the jump
    // script at the end; the time diagram view replaces it with a default.
    int  urlTargetIndex = request.getParameterAsInt( "urlTargetIndex" );
    String urlTargetIndexBackLinkUrl = request.getParameter( "urlTargetIndexBackLinkB64" );
    // The back link arrives Base64-encoded so that its own ? and & characters survive as a single
    // parameter. The raw value is only tested for presence, and the decoded URL then replaces it.
    if( urlTargetIndexBackLinkUrl != null )
      {
      urlTargetIndexBackLinkUrl = Base64Decoder.decodeForCGI( request.getParameterString( "urlTargetIndexBackLinkB64" ) );
      // A decoded URL whose scheme is not http or https is set to null, and so is a null returned
      // by decodeForCGI. Either way the red arrow is drawn without a link.
      if( urlTargetIndexBackLinkUrl != null && isLinkUrl( urlTargetIndexBackLinkUrl ) == false )
        {
        urlTargetIndexBackLinkUrl = null;
        }
      } 

    // Sorting by title in place fixes what dataCollectionIndex means for this request. The menu
    // enablement, the option values of the sequence selector and the index in the image URLs all
    // refer to this sorted order.
    DataCollectionSequence[] dataCollectionSequences = performanceData.getDataCollectionSet().getDataCollectionSequences();

    DataCollectionSet.sortDataCollectionSequencesByTitle( dataCollectionSequences );

    // An empty action shows the URL overview. Later comparisons use equalsIgnoreCase, so
    // "URLOVERVIEW" selects the same view and highlights the same menu entry.
    String defaultAction = "urlOverview";
    action = request.getParameterString( "action" );
    if( action.length() == 0 )
      {
      action = defaultAction;
      }

    // An empty annotation is shown as "---" so the summary cell never looks blank.
    String executorsAnnotation = performanceData.getExecutorsAnnotation();
    if( executorsAnnotation.length() == 0 )
      {
      executorsAnnotation = "---";
      }
    
    // The summary strip above everything else shows the name, start date, user count, duration and
    // annotation. Free text goes through Lib.toHtmlText before it is printed.
    response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=1><TR BGCOLOR=\"#FDD963\" style=\"background-image:url(/syteto/webadmininterface/htdocs/resultBackground.gif)\"><TD style=\"border-width: 1px; border-color: black; border-style: solid;\">");
    response.println("<TABLE BORDER=0 CELLPADDING=2 CELLSPACING=0><TR>");
    response.println("<TD NOWRAP>&nbsp;<B>Load Test:</B> " + Lib.toHtmlText( performanceData.getInfoText()) + "</TD>");
    response.println("<TD NOWRAP>&nbsp;&nbsp;&nbsp;<B>Start Date:</B> " + ZoneTime.dateToShortString( new Date(performanceData.getStartDate()), false ) + "</TD>");
    response.println("<TD NOWRAP>&nbsp;&nbsp;&nbsp;<B>User:</B> " + performanceData.getParallelUsers() + "</TD>");
    // The duration is rounded from milliseconds to whole seconds using float division. For
    // example, 90,500 ms gives 90.5, which Math.round turns into 91 before formatElapsedSeconds
    // formats it.
    response.println("<TD NOWRAP>&nbsp;&nbsp;&nbsp;<B>Test Duration:</B> " + Lib.formatElapsedSeconds( Math.round(performanceData.getTestDurationMillis()/1000.0f) ) + " </TD>");
    response.println("<TD NOWRAP>&nbsp;&nbsp;&nbsp;<B>Annotation:</B> " + Lib.toHtmlText(executorsAnnotation) + "&nbsp;</TD>");
    response.println("</TR></TABLE>");
    response.println("</TD></TR></TABLE>");
    response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=8><BR>");

    // Scratch variable for formatted numbers. It is reassigned before each use in the navigation
    // cell and in the URL overview rows.
    String result;
    
    // One row of four tables separated by 16-pixel spacer cells: test parameters, per-user
    // results, overall results, and the navigation cell that follows. Each helper returns only TR
    // rows, so the inner TABLE tags are written here around the text it returns.
    response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
    response.println("<TD>");
    response.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=1>");
    response.println("<TR BGCOLOR=\"#BBBBBB\">");
    response.println("<TD NOWRAP HEIGHT=20>&nbsp;&nbsp;<B>Advanced Test Parameter</B>&nbsp;</TD>");
    response.println("</TR>");
    response.println("<TR BGCOLOR=\"#FFFFFF\"><TD><TABLE BORDER=0 CELLPADDING=1 CELLSPACING=0 style=\"border-collapse: collapse;\">");
    response.println( tableTestParams( performanceData ) );
    response.println("</TABLE></TD></TR>");
    response.println("</TABLE>");
    response.println("</TD>");   

    response.println("<TD>");
    response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=16 HEIGHT=1>");
    response.println("</TD>");   

    response.println("<TD>");

    response.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=1>");
    response.println("<TR BGCOLOR=\"#BBBBBB\">");
    response.println("<TD NOWRAP HEIGHT=20>&nbsp;&nbsp;<B>Measured Results: per Single User - per Loop</B></TD>");
    response.println("</TR>");
    response.println("<TR BGCOLOR=\"#FFFFFF\"><TD><TABLE BORDER=0 CELLPADDING=1 CELLSPACING=0 style=\"border-collapse: collapse;\">");
    response.println( tableResultSummaryPerUser( performanceData, key ) );
    response.println("</TABLE></TD></TR>");
    response.println("</TABLE>");
    
    response.println("</TD>");
    
    response.println("<TD>");
    response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=16 HEIGHT=1>");
    response.println("</TD>");   
    
    response.println("<TD>");
    response.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=1>");
    response.println("<TR BGCOLOR=\"#BBBBBB\">");
    response.println("<TD NOWRAP HEIGHT=20>&nbsp;&nbsp;<B>Overall Test Results</B>&nbsp;</TD>");
    response.println("</TR>");
    response.println("<TR BGCOLOR=\"#FFFFFF\"><TD><TABLE BORDER=0 CELLPADDING=1 CELLSPACING=0 style=\"border-collapse: collapse;\">");
    // The key is passed as the result id that the overall table puts into its link to the error
    // popup.
    response.println( tableResultSummaryOverall( performanceData, key, action ) );
    response.println("</TABLE></TD></TR>");
    response.println("</TABLE>");
    response.println("</TD>");   

    response.println("<TD>");
    response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=16 HEIGHT=1>");
    response.println("</TD>");   

    // display navigation bar
    
    String urlIndexUrl = null;
    String urlNeighborNext = null;
    
    // Finds the position of this key in the cache array to get its neighbours; previous and next
    // are the items at k-1 and k+1 in the order getCache returns them. The loop stops at the first
    // equal key. If the key is not found, both URLs stay null and the compact volume cell is shown
    // instead of the navigation table.
    AnalyseLoadtestResultCacheItem[] cacheItem = AnalyseLoadtestResultCache.getCache();
    for( int k=0; k<cacheItem.length; k++ )
      {
      if( key.compareTo( cacheItem[k].getKey() ) == 0 )
        {
        String additionalUrlPara = "";
        
        // A selected external data sequence is carried over to the neighbour only when its
        // parameter was given, so switching results keeps the same sequence index.
        int dataCollectionIndex = request.getParameterAsInt( "dataCollectionIndex" );
        if( dataCollectionIndex != -1 ) additionalUrlPara = "&dataCollectionIndex=" + dataCollectionIndex;
        
        // Only the first cache item lacks a previous link and only the last lacks a next link, so
        // a cache with a single item produces neither.
        if( k > 0 )
          {
          String keyNeighbor = cacheItem[k-1].getKey();
          // The neighbour link keeps the current view and target row. The action is URL-encoded
          // because it comes from the request. The neighbour key is used as stored in the cache
          // item, and urlTargetIndex is appended even when it is -1.
          urlIndexUrl     = request.getRequest() + "?key=" + keyNeighbor + "&action=" + URLEncoder.encode( action, "UTF-8" ) + "&urlTargetIndex=" + urlTargetIndex + additionalUrlPara;
          // The transactions view also keeps the chosen sample type and transaction id, each only
          // when it was given. If that id does not exist in the neighbour result, the transactions
          // branch falls back to the first transaction by name.
          if( action.equalsIgnoreCase("transactionsStatistic") )
            {
            int transactionSampleType = request.getParameterAsInt( "transactionSampleType" );
            if( transactionSampleType != -1 ) urlIndexUrl = urlIndexUrl + "&transactionSampleType="+transactionSampleType;
            long transactionId = request.getParameterAsLong( "transactionId" );
            if( transactionId != -1 ) urlIndexUrl = urlIndexUrl + "&transactionId="+transactionId;
            }
          }
        // Mirror of the previous-link block for the item after this one in the cache.
        if( k < cacheItem.length-1 ) 
          {
          String keyNeighbor = cacheItem[k+1].getKey();
          urlNeighborNext = request.getRequest() + "?key=" + keyNeighbor + "&action=" + URLEncoder.encode( action, "UTF-8" ) + "&urlTargetIndex=" + urlTargetIndex + additionalUrlPara;
          if( action.equalsIgnoreCase("transactionsStatistic") )
            {
            int transactionSampleType = request.getParameterAsInt( "transactionSampleType" );
            if( transactionSampleType != -1 ) urlNeighborNext = urlNeighborNext + "&transactionSampleType="+transactionSampleType;
            long transactionId = request.getParameterAsLong( "transactionId" );
            if( transactionId != -1 ) urlNeighborNext = urlNeighborNext + "&transactionId="+transactionId;
            }
          }
        break;
        }
      }

    // Without any neighbour, the fourth cell only shows the transferred volume. With at least one
    // neighbour, a small table holds the prev/next bar with the same volume line below it.
    if( urlIndexUrl == null && urlNeighborNext == null )
      {
      // Converts bytes to megabytes at 1,048,576 bytes per MB with float rounding. For example,
      // 5,767,168 bytes is 5.5 MB and is shown as 6.
      result = Lib.formatInt( Math.round( performanceData.getTotalSize() / 1048576.0f ) );
      response.println("<TD NOWRAP VALIGN=BOTTOM>&nbsp;Total Transmitted: "+result+" MB&nbsp;<BR><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=5></TD>");
      }
    else
      {
      response.println("<TD VALIGN=TOP>");
      response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
      response.println("<TR>");
      response.println("<TD NOWRAP COLSPAN=4><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=88 HEIGHT=1></TD>");
      response.println("<TD ROWSPAN=5 WIDTH=50%>&nbsp;</TD>");
      response.println("</TR>");
      response.println("<TR BGCOLOR=\"#BBBBBB\">");
      response.println("<TD NOWRAP COLSPAN=4 HEIGHT=20>&nbsp;&nbsp;&nbsp;<B>Test Result</B>&nbsp;&nbsp;&nbsp;</TD>");
      response.println("</TR>");       
      response.println("<TR>");
      response.println("<TD NOWRAP COLSPAN=4><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=88 HEIGHT=2></TD>");
      response.println("</TR>");
      response.println("<TR BGCOLOR=\"#7CC7F0\" style=\"background-image:url(/syteto/webadmininterface/htdocs/blueHeaderBackground.gif)\">");
      // A missing neighbour still emits two cells, 13 and 26 pixels wide, so the four-column bar
      // keeps its width and the remaining link stays in place.
      if( urlIndexUrl == null )
        {
        response.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=13 HEIGHT=1></TD>");      
        response.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=26 HEIGHT=1></TD>");
        }
      else
        {
        response.println("<TD NOWRAP><A HREF=\"" + urlIndexUrl + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/arrowBlueLeft13x15.gif\" WIDTH=13 HEIGHT=15 BORDER=0 TITLE=\"Previous Test\"></A></TD>");      
        response.println("<TD NOWRAP HEIGHT=20>&nbsp;<A HREF=\"" + urlIndexUrl + "\">prev</A>&nbsp;</TD>");              
        }
      if( urlNeighborNext == null )
        {
        response.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=13 HEIGHT=1></TD>");      
        response.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=26 HEIGHT=1></TD>");
        }
      else
        {
        response.println("<TD NOWRAP ALIGN=RIGHT HEIGHT=20>&nbsp;<A HREF=\"" + urlNeighborNext + "\">next</A>&nbsp;</TD>");   
        response.println("<TD NOWRAP><A HREF=\"" + urlNeighborNext + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/arrowBlueRight13x15.gif\" WIDTH=13 HEIGHT=15 BORDER=0 TITLE=\"Next Test\"></A></TD>");      
        }      
      response.println("</TR>");    
      response.println("<TR>");
      response.println("<TD NOWRAP COLSPAN=4 HEIGHT=16>&nbsp;</TD>");
      response.println("</TR>");    
      result   = Lib.formatInt( Math.round( performanceData.getTotalSize() / 1048576.0f ) );
      response.println("<TR>");
      response.println("<TD NOWRAP COLSPAN=5 HEIGHT=20>&nbsp;Total Transmitted: "+result+" MB&nbsp;</TD>");
      response.println("</TR>");
      response.println("</TABLE>");
      response.println("</TD>");
      }

    response.println("</TR></TABLE>");

    // The Warning badge on the Test Scenario menu entry uses the same two sources as the warnings
    // table in displayTestScenario: description lines, or else load test change events. A null
    // description array leaves the flag false and moves on to the event check.
    boolean warnings = false;
    String[] testDescription = performanceData.getTestDescription();
    if( testDescription != null ) warnings = testDescription.length > 0;
    if( warnings == false )
      {
      warnings = performanceData.getLoadTestChangeEventList().getAllEvents().length > 0;
      }

    // These availability flags are computed once and used twice: to enable or grey out menu
    // entries, and for some views also to guard the drawing branch itself. A handshake time of -1
    // means there is no SSL handshake data.
    boolean hasSSLHandhakeTime = performanceData.getAverageSSLHandshakeTime() != -1;

    boolean hasFailedSessions  = performanceData.getTotalFailed() > 0;
    boolean hasDNSCacheStatistics = performanceData.getDNSCacheStatistic() != null;
    boolean hasMeasuredTransactions = performanceData.getUserTransactionMap().hasTransactions();
    boolean hasProcessMonitorData = performanceData.hasSnapshotsWithExecAgentOSPerformanceData();
    
    response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=13><BR>");

    // Three parallel vectors describe the menu: option holds the action value, optionTxt the label
    // and optionEnabled a Boolean. Entries at the same index belong together, so a new view must
    // be appended to all three at once. The menu order and the four-per-row layout follow
    // insertion order.
    Vector option = new Vector();
    Vector optionTxt = new Vector();
    Vector optionEnabled = new Vector();

    // Test Scenario is always enabled. It sits at index 0, the only entry that can carry the
    // Warning badge.
    option.addElement( new String("testScenario") );
    optionTxt.addElement( new String("Test Scenario") );
    optionEnabled.addElement( new Boolean(true) );
    
    option.addElement( new String("sessionTimePerPageDiagram") );
    optionTxt.addElement( new String("Diagram: Response Time per Page") );
    optionEnabled.addElement( new Boolean(true) );
    
    option.addElement( new String("urlOverview") );
    optionTxt.addElement( new String("Results per Page | URL (Overview)") );
    optionEnabled.addElement( new Boolean(true) );
    
    option.addElement( new String("urlDetails") );
    optionTxt.addElement( new String("Results per Page | URL (Details)") );
    optionEnabled.addElement( new Boolean(true) );
    
    option.addElement( new String("urlAndPageTimeDiagram") );
    optionTxt.addElement( new String("Diagram: Page | URL Time") );
    optionEnabled.addElement( new Boolean(true) );
    
    option.addElement( new String("responseTimePerUrlDiagram") );
    optionTxt.addElement( new String("Diagram: Top Time-Consuming URLs") );
    optionEnabled.addElement( new Boolean(true) );
    
    option.addElement( new String("concurrentUserDiagram") );
    optionTxt.addElement( new String("Diagram: Concurrent Users") );
    optionEnabled.addElement( new Boolean(true) );
    
    option.addElement( new String("avSessionTimeDiagram") );
    optionTxt.addElement( new String("Diagram: Session Time") );
    optionEnabled.addElement( new Boolean(true) );
    
    option.addElement( new String("webTransactionRateDiagram") );
    optionTxt.addElement( new String("Diagram: Web Transaction Rate") );
      optionEnabled.addElement( new Boolean(true) );
      
    option.addElement( new String("outstandingRequestsDiagram") );
    optionTxt.addElement( new String("Diagram: Outstanding HTTP/S Requests") );
    optionEnabled.addElement( new Boolean(true) );
    
    option.addElement( new String("numberOfLoops") );
    optionTxt.addElement( new String("Diagram: Completed Loops") );
    optionEnabled.addElement( new Boolean(true) );

    option.addElement( new String("avNetworkConnectDiagram") );
    optionTxt.addElement( new String("Diagram: TCP Socket Connect Time") );
    optionEnabled.addElement( new Boolean(true) );
    
    option.addElement( new String("totNetworkThroughputDiagram") );
    optionTxt.addElement( new String("Diagram: Network Throughput") );
    optionEnabled.addElement( new Boolean(true) );

    option.addElement( new String("recycledConnectionsDiagram") );
    optionTxt.addElement( new String("Diagram: HTTP Keep-Alive Efficiency") );
    optionEnabled.addElement( new Boolean(true) );

    option.addElement( new String("sslCacheDiagram") );
    optionTxt.addElement( new String("Diagram: SSL Cache Efficiency") );
    // The SSL cache diagram is offered unless the efficiency value is -1.
    optionEnabled.addElement( new Boolean( performanceData.getSSLCacheEfficiency() != -1 ) );

    option.addElement( new String("sslHandshakeDiagram") );
    optionTxt.addElement( new String("Diagram: SSL Handshake Time") );
    optionEnabled.addElement( new Boolean( hasSSLHandhakeTime ) );

    option.addElement( new String("sessionFailureDiagram") );
    optionTxt.addElement( new String("Diagram: Session Failures") );
    // All four error views are offered only when at least one session failed. The branches that
    // draw them further down do not test this flag, so a direct request with that action still
    // draws the images.
    optionEnabled.addElement( new Boolean( hasFailedSessions ) );
    
    option.addElement( new String("errorTypesDiagram") );
    optionTxt.addElement( new String("Diagram: Error Types") );
    optionEnabled.addElement( new Boolean( hasFailedSessions ) );
    
    option.addElement( new String("errorRatePerPageDiagram") );
    optionTxt.addElement( new String("Diagram: Number of Errors per Page") );
    optionEnabled.addElement( new Boolean( hasFailedSessions ) );
    
    option.addElement( new String("errorRatePerUrlDiagram") );
    optionTxt.addElement( new String("Diagram: Number of Errors per URL") );
    optionEnabled.addElement( new Boolean( hasFailedSessions ) );
    
    option.addElement( new String("dnsStatistic") );
    optionTxt.addElement( new String("DNS Statistic and Resolution Time") );
    // The SSL handshake, DNS, transactions and load generator views are guarded twice: here in the
    // menu, and again by the same flag in their drawing branch. A direct request for one of them
    // without data renders no view content.
    optionEnabled.addElement( new Boolean( hasDNSCacheStatistics ) );
    
    option.addElement( new String("transactionsStatistic") );
    optionTxt.addElement( new String("Transactions") );
    optionEnabled.addElement( new Boolean( hasMeasuredTransactions ) );
    
    option.addElement( new String("dataCollectionSequence") );
    optionTxt.addElement( new String("Diagram: External Measured Data") );
    // Enabled when at least one external data sequence exists. The drawing branch itself prints a
    // message when there is none.
    optionEnabled.addElement( new Boolean( dataCollectionSequences.length > 0 ) );

    option.addElement( new String("execAgentPerformance") );
    optionTxt.addElement( new String("Diagram: Load Generator Performance") );
    optionEnabled.addElement( new Boolean( hasProcessMonitorData ) );

    // menu of all views, four per row
    
    response.println("<TABLE BORDER=1 CELLPADDING=1 CELLSPACING=0 BORDERCOLOR=\"#444444\"><TR><TD>");
    
      // The menu table. popupUrl is the base link for all options and carries only the key. Each
      // option adds its action value, so parameters such as urlTargetIndex are dropped when
      // switching views.
      response.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=2 BGCOLOR=\"#FFFFFF\">");
      {
      String popupUrl = new String( request.getRequest()  + "?" + "key=" + key );

      int rowCount = 0;

      for( int n=0; n<option.size(); n++ )
        {
        // Option values are fixed identifiers made of letters only, so they are appended without
        // encoding.
        String showbtn = popupUrl + "&action=" + (String) option.elementAt( n );

        // The entry matching the current action is shaded blue and all others grey. With an action
        // that matches no option, nothing is shaded.
        boolean selected = action.equalsIgnoreCase( (String) option.elementAt( n ) );

        String modifyFieldSetting = " BGCOLOR=\"#D0D0D0\"";
        if( selected == true ) 
          {
          modifyFieldSetting = " BGCOLOR=\"#78B2E8\"";
          }

        // A new row starts at every fourth option, closing the previous row first. The 24 options
        // above give six full rows; for example, n = 4 closes row one and opens row two. The last
        // row is closed after the loop.
        if( (n%4) == 0 )
          {
          if( rowCount > 0 ) response.println("</TR>");
          response.println("<TR>");
          rowCount++;
          }  
        response.println( "<TD NOWRAP" + modifyFieldSetting + "><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>" );
          {
          // An enabled option gets a select icon and a label, both linked to its view. A disabled
          // one gets a greyed icon and grey text with no link.
          if( ((Boolean) optionEnabled.elementAt( n )).booleanValue() )
            {
            response.println("<TD>&nbsp;</TD>");
            response.println("<TD><A HREF=\"" + showbtn + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/smallSelectModern.gif\" BORDER=0 WIDTH=11 HEIGHT=15 TITLE=\"Select\"></A></TD>");
          
            response.println("<TD NOWRAP>&nbsp;<A HREF=\"" + showbtn + "\" style=\"text-decoration: none; color: #000000\" TITLE=\"Select\">" + optionTxt.elementAt( n ) + "</A>&nbsp;</TD>");
            // The Warning badge is attached only to option 0, Test Scenario, and links to the same
            // view.
            if( warnings == true )
              {
              if( n==0 ) 
                {
                response.println("<TD NOWRAP BGCOLOR=\"#EEA9A9\"><A HREF=\"" + showbtn + "\" style=\"text-decoration: none; color: #000000\">&nbsp;Warning&nbsp;</A></TD>");
                }
              }  
            }
          else
            {
            response.println("<TD>&nbsp;</TD>");
            response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/smallSelectModernDisabled.gif\" BORDER=0 WIDTH=11 HEIGHT=15 TITLE=\"Select\"></TD>");
          
            response.println("<TD NOWRAP>&nbsp;<FONT COLOR=\"#808080\">" + optionTxt.elementAt( n ) + "</FONT>&nbsp;</TD>");      
            }  
          }
        response.println("</TR></TABLE></TD>");
        }
      }
      // Closes the last open row. One is always open at this point because the option list is not
      // empty.
      response.println("</TR>");

      response.println("</TABLE>");
      
    response.println("</TD></TR></TABLE>");
    
    // Test Scenario delegates the whole view to displayTestScenario, which also needs the cache
    // item for the uploaded file name.
    if( action.equalsIgnoreCase( "testScenario" ) == true )
      {
      response.println("<P>");
      response.println("<B>Test Scenario</B><BR>&nbsp;<BR>");
      displayTestScenario( request, response, aItem, performanceData );
      }  

    // URL overview: one table over all records. For each page it prints a page row, a column
    // header row before the first URL, one row per URL, and a Total row after the page's last URL.
    // The running sums below carry values from the URLs of the current page into that Total row.
    if( action.equalsIgnoreCase( "urlOverview" ) == true )
      {
      response.println("<P>");
      response.println("<B>Results per Page | URL (Overview)</B><BR>&nbsp;<BR>");  

      response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR BGCOLOR=\"#EEEEEE\"><TD>");

      response.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=0 style=\"border-collapse: collapse;\">");

      // The sums start at -1, meaning no value yet. The first URL with a non-negative value turns
      // a sum into 0 before adding, so a Total cell shows "---" only when no URL of the page had a
      // value. They are reset when the header row of the next page is printed.
      long overviewSumAverageTime = -1;
      long overviewSumAverageSize = -1;
      long urlCountPerPage        = -1;
      // firstCheck requests the column header row. Each page break sets it again, so every page
      // gets its own header before its first URL.
      boolean firstCheck = true;

      // Index of the current page's page-break record, from which the Total row reads page-level
      // values. It stays -1 until the first page break is seen.
      int dataTypePageBreakBeginIndex = -1;
      // The 90th percentile of the current page, or -1 when it is unavailable. It is computed at
      // the page row and reused by the Total row.
      int percentilePage90 = -1;
      
      for( int k=0; k<performanceDataRecords.length; k++ )
        {
        // The record's data type picks the row shape: a page break, a URL, or any other type shown
        // as a placeholder row.
        switch( performanceDataRecords[k].getDataType() )
          {
          case PerformanceDataRecord.TYPE_PAGE_BREAK: // page break
                  // The target row is shaded blue, and its wide info cell below uses the same
                  // colour.
                  if( k == urlTargetIndex )
                    {
                    response.println("<TR BGCOLOR=\"#78B2E8\">"); 
                    }
                  else
                    {
                    response.println("<TR BGCOLOR=\"#EEEEEE\">"); 
                    }

                  // Every row starts with an anchor named urlTargetIndex plus the record index.
                  // The script at the end of the page jumps to this anchor.
                  response.print(    "<TD class=\"blackBorderBlack2\" NOWRAP ALIGN=RIGHT><A NAME=\"urlTargetIndex" + k + "\">&nbsp;</A>");

                  // Only the target row gets the red arrow. It links back to the back-link URL
                  // when one passed the scheme check, escaped for use in the attribute.
                  if( k == urlTargetIndex )
                    {
                    if( urlTargetIndexBackLinkUrl == null )
                      {
                      response.print("<IMG SRC=\"" + ARROW_RED_RIGHT + "\" WIDTH=11 HEIGHT=10>&nbsp;");
                      }
                    else
                      {
                      response.print("<A HREF=\"" + toHtmlAttributeValue( urlTargetIndexBackLinkUrl ) + "\"><IMG SRC=\"" + ARROW_RED_RIGHT + "\" WIDTH=11 HEIGHT=10 BORDER=1 TITLE=\"Back to previous Menu\"></A>&nbsp;");
                      }
                    }
                  // The index cell links to the same record in the details view and carries the
                  // back link along, so the arrow keeps working when the user switches between the
                  // two tables.
                  response.println( toUrlDetailsHyperIndex( request, k, urlTargetIndexBackLinkUrl ) + "&nbsp;</TD>" );

                  if( k == urlTargetIndex )
                    {
                    response.println("<TD class=\"blackBorderBlack2\" NOWRAP COLSPAN=8 BGCOLOR=\"#78B2E8\">");
                    }
                  else
                    {
                    response.println("<TD class=\"blackBorderBlack2\" NOWRAP COLSPAN=8 BGCOLOR=\"#BBBBBB\">");
                    }

                  // The page name in bold italics, spanning the eight data columns.
                  response.println("<B><I>&nbsp;&nbsp;" + Lib.toHtmlText(performanceDataRecords[k].getInfoText()) + "</I></B>");
                  
                  // The screenshot is stored under "screenshotImage" plus its MD5, so the window
                  // opened by PopupFullScreenshotImageWeblet can fetch it by that MD5. Identical
                  // images share one entry.
                  if( performanceDataRecords[k].hasScreenshotImage() )
                    {
                    ScreenshotImage screenshotImage = performanceDataRecords[k].getScreenshotImage();
                    String md5 = screenshotImage.calcMD5();

                    WebAdminHashtable.setAttribute( "screenshotImage" + md5, screenshotImage );

                    response.println("&nbsp;<A HREF=\"javascript:PopupFullScreenshotImageWeblet('"+md5+"'," + screenshotImage.getWidth() + "," + screenshotImage.getHeight() + ")\" TITLE=\"Display Screenshot of Recorded Data\"><IMG SRC=\"/syteto/webadmininterface/htdocs/screenshotFull11x11.gif\" WIDTH=11 HEIGT=11 BORDER=0></A>");
                    }
                  
                  // The average think time is stored in milliseconds and shown in seconds with one
                  // decimal, so 2,500 ms prints as 2.5.
                  response.println("&nbsp;&nbsp;&nbsp;User's think time: " + Lib.formatFloat( (float) performanceDataRecords[k].getAveragePageBreakDelay()/1000.0f, 1 ) + " seconds");
                  response.println("</TD>");
                  response.println("</TR>");

                  // A page percentile needs at least five passed measurements. A value of zero or
                  // below, or an ArrayIndexOutOfBoundsException from the lookup, also gives -1,
                  // which shows "---" in the Total row and removes its percentile links.
                  if( performanceDataRecords[k].hasMinNumberOfPassedPerformanceDataTicks(5) )
                    {
                    try
                      {
                      percentilePage90 = performanceDataRecords[k].getPercentile().getPercent(90);
                      if( percentilePage90 <= 0 ) percentilePage90 = -1;
                      }
                    catch(java.lang.ArrayIndexOutOfBoundsException e2) 
                      {
                      percentilePage90 = -1;
                      }
                    }  
                  else
                    {
                    percentilePage90 = -1;
                    }
                  
                  // Marks the start of a new page. The next URL prints a header row and resets the
                  // sums, and the Total row will read from this record.
                  firstCheck = true;
                  dataTypePageBreakBeginIndex = k;
                  break;
          case PerformanceDataRecord.TYPE_PERFORMANCE_DATA: // URL
                  // column headers before the first URL of a page
                  if( firstCheck == true )
                    {
                    response.println("<TR BGCOLOR=\"#EEEEEE\">"); 
                    response.println("<TD class=\"blackBorderBlack2\" NOWRAP ALIGN=RIGHT>&nbsp;<B>Test</B>&nbsp;</TD>");              

                    response.println("<TD class=\"blackBorderBlack2\" NOWRAP ALIGN=CENTER><B>E</B></TD>");
                    response.println("<TD class=\"blackBorderBlack2\" NOWRAP ALIGN=RIGHT>&nbsp;<B># Passed</B>&nbsp;</TD>");
                    response.println("<TD class=\"blackBorderBlack2\" NOWRAP ALIGN=RIGHT>&nbsp;<B># Failed</B>&nbsp;</TD>");
                    response.println("<TD class=\"blackBorderBlack2\" NOWRAP ALIGN=RIGHT>&nbsp;<B>AV Time</B>&nbsp;</TD>");
                    response.println("<TD class=\"blackBorderBlack2\" NOWRAP ALIGN=RIGHT>&nbsp;<B>&#060;= 90 %</B>&nbsp;</TD>");                  
                    response.println("<TD class=\"blackBorderBlack2\" NOWRAP ALIGN=RIGHT>&nbsp;<B>Accept</B>&nbsp;</TD>");
                    response.println("<TD class=\"blackBorderBlack2\" NOWRAP ALIGN=RIGHT>&nbsp;<B>AV Size</B>&nbsp;</TD>");

                    response.println("<TD class=\"blackBorderBlack2\" NOWRAP>&nbsp;<B>URL</B>&nbsp;</TD>");
                    response.println("</TR>"); 

                    // The sums and URL count are reset here, together with the header, so totals
                    // never mix values from two pages.
                    overviewSumAverageTime = (long) -1;
                    overviewSumAverageSize = (long) -1;
                    urlCountPerPage = (long) -1;
                    
                    firstCheck = false;
                    }

                  if( k == urlTargetIndex )
                    {
                    response.println("<TR BGCOLOR=\"#78B2E8\">"); 
                    }
                  else
                    {
                    response.println("<TR BGCOLOR=\"#EEEEEE\">"); 
                    }
                  
                  // Same first cell as the page row: an anchor, the arrow on the target row, and
                  // the link to the details view.
                  response.print(     "<TD class=\"blackBorderBlack2\" NOWRAP ALIGN=RIGHT><A NAME=\"urlTargetIndex" + k + "\">&nbsp;</A>");

                  if( k == urlTargetIndex )
                    {
                    if( urlTargetIndexBackLinkUrl == null )
                      {
                      response.print( "<IMG SRC=\"" + ARROW_RED_RIGHT + "\" WIDTH=11 HEIGHT=10>&nbsp;");
                      }
                    else
                      {
                      response.print( "<A HREF=\"" + toHtmlAttributeValue( urlTargetIndexBackLinkUrl ) + "\"><IMG SRC=\"" + ARROW_RED_RIGHT + "\" WIDTH=11 HEIGHT=10 BORDER=1 TITLE=\"Back to previous Menu\"></A>&nbsp;");
                      }
                    }
                  response.println( toUrlDetailsHyperIndex( request, k, urlTargetIndexBackLinkUrl ) + "&nbsp;</TD>" );

                  // The E column shows the record's URL execution mode as the text returned by
                  // urlExecutionModeToString.
                  response.println("<TD class=\"blackBorderBlack2\" NOWRAP ALIGN=CENTER>" + PerformanceDataRecord.urlExecutionModeToString( performanceDataRecords[k].getUrlExecutionMode() ) + "</TD>");

                  result = Lib.formatLong( performanceDataRecords[k].getPassedCount() );
                  response.println("<TD class=\"blackBorderBlack2\" NOWRAP ALIGN=RIGHT>&nbsp;"+result+"&nbsp;</TD>");
                  
                  // The failed count is formatted now but printed only after the cell colour has
                  // been chosen.
                  result = Lib.formatLong( performanceDataRecords[k].getFailedCount() );

                  // The default colour follows the row shading. Any failure turns the cell red, or
                  // yellow when the failure action type is 1, and links the count to the error
                  // snapshot popup.
                  String colorCodeUrl = "#EEEEEE";

                  if( k == urlTargetIndex )
                    {
                    colorCodeUrl = "#78B2E8";
                    }
                  
                  String failureSnapshotUrl = null;

                  if( performanceDataRecords[k].getFailedCount() >= 1 ) // failed
                    {
                    colorCodeUrl = "#EEA9A9";
                    if( performanceDataRecords[k].getFailureActionType() == 1 )
                      {
                      colorCodeUrl = "#FCF398";
                      }
                    // PopupWindowAnalyseLoadtestErrorWeblet from the header script adds the key
                    // and this record index to the error weblet URL.
                    failureSnapshotUrl = "javascript:PopupWindowAnalyseLoadtestErrorWeblet('"+key+"','"+k+"')";
                    }
                  response.print("<TD class=\"blackBorderBlack2\" NOWRAP ALIGN=RIGHT BGCOLOR=\"" + colorCodeUrl + "\">&nbsp;");
                  if( failureSnapshotUrl != null ) response.print("<A HREF=\"" + failureSnapshotUrl + "\" TITLE=\"Error-Snapshots\">");
                  response.print( result );
                  if( failureSnapshotUrl != null ) response.print("</A>");
                  response.println("&nbsp;</TD>");
                  
                  // URL percentile, which also needs at least five passed measurements; an
                  // ArrayIndexOutOfBoundsException leaves -1. Unlike the page value, zero is kept
                  // here, but every later use requires a value above zero.
                  int percentileUrlValue = -1;

                  if( performanceDataRecords[k].hasMinNumberOfPassedPerformanceDataTicks(5) )
                    {
                    try
                      {
                      percentileUrlValue = performanceDataRecords[k].getPercentile().getPercent(90);
                      }
                    catch(java.lang.ArrayIndexOutOfBoundsException e2) 
                      {
                      }
                    }
                  
                  // A negative average means no measurement: the cell shows "---" and the value
                  // stays out of the page sum. The average links to the time diagram only when a
                  // percentile exists.
                  if( performanceDataRecords[k].getAverageTime() >= 0 )
                    {
                    if( percentileUrlValue > 0 )
                      {
                      String averageDiagramRequestUrl = request.getRequest() + "?&action=urlAndPageTimeDiagram" + "&key=" + key + "&urlTargetIndex=" + k;
                      response.println("<TD class=\"blackBorderBlack2\" NOWRAP ALIGN=RIGHT TITLE=\"Response Time Diagram\">&nbsp;<A HREF=\"" + averageDiagramRequestUrl +"\">" + Lib.formatLong( performanceDataRecords[k].getAverageTime() ) +" ms</A>&nbsp;</TD>");
                      }
                    else
                      {
                      response.println("<TD class=\"blackBorderBlack2\" NOWRAP ALIGN=RIGHT>&nbsp;" +Lib.formatLong( performanceDataRecords[k].getAverageTime() ) + " ms&nbsp;</TD>");
                      }
                    // Sum example: averages of 120 ms, none and 80 ms on one page give 200 in the
                    // Total row. If no URL had an average, the sum stays -1 and the Total row
                    // prints "---".
                    if( overviewSumAverageTime == (long) -1 )
                      {
                      overviewSumAverageTime = 0;
                      }                  
                    overviewSumAverageTime = overviewSumAverageTime + performanceDataRecords[k].getAverageTime();                    
                    }
                  else
                    {
                    response.println("<TD class=\"blackBorderBlack2\" NOWRAP ALIGN=RIGHT>&nbsp;" + "---" + " ms&nbsp;</TD>");  
                    }       

                  // The percentile cell links to the same diagram with scrollToPercentile=1, which
                  // makes that view scroll to its percentile image.
                  if( percentileUrlValue > 0 )
                    {
                    String percentileDiagramRequestUrl = request.getRequest() + "?" + "key=" + key + "&action=" + "urlAndPageTimeDiagram" + "&urlTargetIndex=" + k + "&scrollToPercentile=1";
                    response.println("<TD class=\"blackBorderBlack2\" NOWRAP ALIGN=RIGHT TITLE=\"Response Time Percentile Diagram\">&nbsp;<A HREF=\"" + percentileDiagramRequestUrl +"\">" + Lib.formatInt( percentileUrlValue ) +" ms</A>&nbsp;</TD>");
                    }
                  else
                    {
                    response.println("<TD class=\"blackBorderBlack2\" NOWRAP ALIGN=RIGHT>&nbsp;" + "---" + " ms&nbsp;</TD>");
                    }
                  
                  // Per-URL call statistics, used only by the Accept column.
                  SimpleUrlStatistic sS = new SimpleUrlStatistic( performanceData, k );
                  
                  // With a percentile, the Accept column shows the share of calls within the
                  // maximum acceptable time and links to the popup that changes that limit. A
                  // negative limit shows "[accept any]" in the tooltip.
                  if( percentileUrlValue > 0 )
                    {
                    String maxAcceptText = "[accept any]";
                    if( performanceData.getPerformanceDataRecord(k).getMaxAcceptableResponseTime() >= 0 )
                      {
                      maxAcceptText = Lib.formatLong( performanceData.getPerformanceDataRecord(k).getMaxAcceptableResponseTime() )+ " ms";
                      }  
                    response.println("<TD class=\"blackBorderBlack2\" NOWRAP ALIGN=RIGHT TITLE=\"Maximum Acceptable Response Time = "+maxAcceptText+"\">&nbsp;<A HREF=\"javascript:PopupSetMaxAcceptableResponseTimeWeblet('"+k+"')\">" + Lib.formatFloat( sS.getAcceptableCallsPercentage(), 1 ) + "%</A>&nbsp;</TD>");
                    }
                  else
                    {
                    // Without a percentile the column falls back to the passed share: 45 passed of
                    // 50 total gives 90.0%. Zero total calls print "---%", so no division by zero
                    // happens.
                    if( sS.getTotalCalls() == 0 )
                      {
                      response.println("<TD class=\"blackBorderBlack2\" NOWRAP ALIGN=RIGHT>&nbsp;---%&nbsp;</TD>");
                      }
                    else
                      {  
                      float percentage = 100.0f * (float) sS.getPassedCalls() / (float) sS.getTotalCalls();                
                      response.println("<TD class=\"blackBorderBlack2\" NOWRAP ALIGN=RIGHT>&nbsp;" + Lib.formatFloat( percentage, 1 ) + "%&nbsp;</TD>");
                      }
                    }  
                  
                  // The average size follows the same rule as the time: a negative value shows
                  // "---" and is not added to the page sum.
                  if( performanceDataRecords[k].getAverageSize() >= 0 )
                    {
                    response.println("<TD class=\"blackBorderBlack2\" NOWRAP ALIGN=RIGHT>&nbsp;"+Lib.formatLong( performanceDataRecords[k].getAverageSize() ) + " bytes&nbsp;</TD>");                  
                    if( overviewSumAverageSize == (long) -1 )
                      {
                      overviewSumAverageSize = 0;
                      }                  
                    overviewSumAverageSize = overviewSumAverageSize + performanceDataRecords[k].getAverageSize();
                    }
                  else
                    {
                    response.println("<TD class=\"blackBorderBlack2\" NOWRAP ALIGN=RIGHT>&nbsp;" + "---" + " bytes&nbsp;</TD>");  
                    }

                  response.println("<TD class=\"blackBorderBlack2\" NOWRAP>&nbsp;" + Lib.toHtmlText( performanceDataRecords[k].getInfoText() ) + "&nbsp;</TD>");
                  // Counts the URLs printed for this page, for the count in the Total row.
                  if( urlCountPerPage == (long) -1 )
                    {
                    urlCountPerPage = 0;
                    }                  
                  urlCountPerPage++;
                
                  response.println("</TR>");

                  // The Total row follows the last URL of a page, when this is the last record
                  // overall or the next record is a page break. The k < length-1 test keeps the
                  // read of records[k+1] in range.
                  boolean displayTotalPerPage = false;
                  if( k == performanceDataRecords.length-1 ) 
                    {  
                    displayTotalPerPage = true;
                    }  
                  if( k < (performanceDataRecords.length-1) && performanceDataRecords[k+1].getDataType() == PerformanceDataRecord.TYPE_PAGE_BREAK ) 
                    {
                    displayTotalPerPage = true;
                    }
                  
                  if( displayTotalPerPage == true )
                    {
                    
                    // Page-level statistics are taken from the page-break record of this page, not
                    // recomputed from the URL rows.
                    SimplePageStatistic sPS = new SimplePageStatistic( performanceData, dataTypePageBreakBeginIndex );

                    // The page record's own average, used instead of the URL sum when the page's
                    // URLs ran in parallel.
                    long averageTime = performanceData.getPerformanceDataRecord( dataTypePageBreakBeginIndex ).getAverageTime();
                    
                    response.println("<TR BGCOLOR=\"#EEEEEE\">");
                    response.println("<TD class=\"blackBorderBlack2\" NOWRAP ALIGN=RIGHT>&nbsp;<B>Total</B>&nbsp;</TD>");

                    response.println("<TD class=\"blackBorderBlack2\" NOWRAP BGCOLOR=\"#BBBBBB\">&nbsp;</TD>");
                    result = Lib.formatLong( sPS.getTotalPassedPageCalls() );
                    response.println("<TD class=\"blackBorderBlack2\" NOWRAP ALIGN=RIGHT BGCOLOR=\"#BBBBBB\">&nbsp;"+result+"&nbsp;</TD>");
                    result = Lib.formatLong( sPS.getTotalFailedPageCalls() );
                    response.println("<TD class=\"blackBorderBlack2\" NOWRAP ALIGN=RIGHT BGCOLOR=\"#BBBBBB\">&nbsp;"+result+"&nbsp;</TD>");
                    // Total average time. When the result's version string compares at or above
                    // "V5.0-A" and the page has parallel URL calls, the page record's average is
                    // shown; otherwise it is the sum of the URL averages. The test is a plain
                    // String.compareTo, so "V5.1" passes and "V4.9" does not.
                    if( overviewSumAverageTime >= 0 )
                      {
                      // The total time links to the page's time diagram only when a page
                      // percentile exists.
                      if( percentilePage90 >= 0 ) 
                        {

                        String percentileDiagramRequestUrl = request.getRequest() + "?" + "action=" + "urlAndPageTimeDiagram" + "&key=" + key + "&urlTargetIndex=" + dataTypePageBreakBeginIndex;
                        if( performanceData.getPrxVersion().compareTo("V5.0-A") >= 0 && sPS.containsParallelUrlCalls() == true )
                          {
                          response.println("<TD class=\"blackBorderBlack2\" NOWRAP ALIGN=RIGHT BGCOLOR=\"#BBBBBB\" TITLE=\"Response Time Diagram\">&nbsp;<A HREF=\"" + percentileDiagramRequestUrl +"\">" + Lib.formatLong( averageTime ) + " ms</A>&nbsp;</TD>");                      
                          }
                        else
                          {
                          response.println("<TD class=\"blackBorderBlack2\" NOWRAP ALIGN=RIGHT BGCOLOR=\"#BBBBBB\" TITLE=\"Response Time Diagram\">&nbsp;<A HREF=\"" + percentileDiagramRequestUrl +"\">" + Lib.formatLong( overviewSumAverageTime ) + " ms</A>&nbsp;</TD>");                        
                          }
                        }  
                      else
                        {
                        if( performanceData.getPrxVersion().compareTo("V5.0-A") >= 0 && sPS.containsParallelUrlCalls() == true )
                          {
                          response.println("<TD class=\"blackBorderBlack2\" NOWRAP ALIGN=RIGHT BGCOLOR=\"#BBBBBB\">&nbsp;" + Lib.formatLong( averageTime ) + " ms&nbsp;</TD>");
                          }
                        else
                          {
                          response.println("<TD class=\"blackBorderBlack2\" NOWRAP ALIGN=RIGHT BGCOLOR=\"#BBBBBB\">&nbsp;" + Lib.formatLong( overviewSumAverageTime ) + " ms&nbsp;</TD>");                      
                          }
                        }  
                      } 
                    else
                      {
                      response.println("<TD class=\"blackBorderBlack2\" NOWRAP ALIGN=RIGHT BGCOLOR=\"#BBBBBB\">&nbsp;" + "---" + " ms&nbsp;</TD>");                    
                      }       

                    // Page percentile cell, linked to the page diagram with scrollToPercentile=1.
                    // It shows "---" when the page had too few measurements.
                    if( percentilePage90 >= 0 ) 
                      {
                      String percentileDiagramRequestUrl = request.getRequest() + "?key=" + key + "&action=" + "urlAndPageTimeDiagram" + "&urlTargetIndex=" + dataTypePageBreakBeginIndex + "&scrollToPercentile=1";
                      response.println("<TD class=\"blackBorderBlack2\" NOWRAP ALIGN=RIGHT BGCOLOR=\"#BBBBBB\" TITLE=\"Response Time Percentile Diagram\">&nbsp;<A HREF=\"" + percentileDiagramRequestUrl +"\">" + Lib.formatInt( percentilePage90 ) + " ms</A>&nbsp;</TD>");                      
                      }  
                    else
                      {
                      response.println("<TD class=\"blackBorderBlack2\" NOWRAP ALIGN=RIGHT BGCOLOR=\"#BBBBBB\">&nbsp;" + "---" + " ms&nbsp;</TD>");
                      }

                    // Page Accept column. With a percentile it shows the share of acceptable page
                    // calls, linked to the popup for the page's limit. Otherwise it shows passed
                    // page calls over all page calls, where 18 of 20 gives 90.0%, and zero calls
                    // print "---%".
                    if( percentilePage90 >= 0 ) 
                      {
                      String maxAcceptText = "[accept any]";
                      if( performanceData.getPerformanceDataRecord( dataTypePageBreakBeginIndex ).getMaxAcceptableResponseTime() >= 0 )
                        {
                        maxAcceptText = Lib.formatLong( performanceData.getPerformanceDataRecord( dataTypePageBreakBeginIndex ).getMaxAcceptableResponseTime() )+ " ms";
                        }  
                      response.println("<TD class=\"blackBorderBlack2\" NOWRAP ALIGN=RIGHT BGCOLOR=\"#BBBBBB\" TITLE=\"Maximum Acceptable Response Time = "+maxAcceptText+"\"><A HREF=\"javascript:PopupSetMaxAcceptableResponseTimeWeblet('"+dataTypePageBreakBeginIndex+"')\">" + Lib.formatFloat( sPS.getAcceptablePageCallsPercentage(), 1 ) + "%</A>&nbsp;</TD>");
                      }
                    else
                      {
                      if( sPS.getTotaPageCalls() == 0 )
                        {
                        response.println("<TD class=\"blackBorderBlack2\" NOWRAP ALIGN=RIGHT BGCOLOR=\"#BBBBBB\">---%&nbsp;</TD>");                    
                        }
                      else
                        {
                        float percentage = 100.0f * (float) sPS.getTotalPassedPageCalls() / (float) sPS.getTotaPageCalls();
                        response.println("<TD class=\"blackBorderBlack2\" NOWRAP ALIGN=RIGHT BGCOLOR=\"#BBBBBB\">" + Lib.formatFloat( percentage, 1 ) + "%&nbsp;</TD>");
                        }
                      }  

                    // Sum of the average sizes of the page's URLs.
                    if( overviewSumAverageSize >= 0 )
                      {
                      response.println("<TD class=\"blackBorderBlack2\" NOWRAP ALIGN=RIGHT BGCOLOR=\"#BBBBBB\">&nbsp;" + Lib.formatLong( overviewSumAverageSize ) + " bytes&nbsp;</TD>");                    
                      }
                    else
                      {
                      response.println("<TD class=\"blackBorderBlack2\" NOWRAP ALIGN=RIGHT BGCOLOR=\"#BBBBBB\">&nbsp;" + "---" + " bytes&nbsp;</TD>");                    
                      }

                    // The last cell shows the URL count and the response time efficiency, which is
                    // think time as a share of think time plus response time. For example, 3,000
                    // ms think time and a 1,000 ms page time give 3000 × 100 / 4000 = 75.0%. It
                    // stays "---%" unless the think time is positive and a time is known.
                    if( urlCountPerPage >= 0 )
                      {
                      String unitStr = "URL";
                      // The unit is singular only for exactly one URL; zero and two both read
                      // "URLs".
                      if( urlCountPerPage != 1 ) unitStr = "URLs";
                      
                      String think = "---%";
                      
                      // The same version and parallel-call rule as the time cell decides which
                      // page time enters the efficiency.
                      if( performanceData.getPrxVersion().compareTo("V5.0-A") >= 0 && sPS.containsParallelUrlCalls() == true )
                        {
                        if( averageTime >= 0 && performanceData.getPerformanceDataRecord( dataTypePageBreakBeginIndex ).getAveragePageBreakDelay() > 0 )
                          {
                          long value = performanceData.getPerformanceDataRecord( dataTypePageBreakBeginIndex ).getAveragePageBreakDelay();                        
                          think = Lib.formatFloat( value * 100.0f / (value+averageTime), 1 ) + "%";
                          }                        
                        }
                      else
                        {                      
                        if( overviewSumAverageTime >= 0 && performanceData.getPerformanceDataRecord( dataTypePageBreakBeginIndex ).getAveragePageBreakDelay() > 0 )
                          {
                          long value = performanceData.getPerformanceDataRecord( dataTypePageBreakBeginIndex ).getAveragePageBreakDelay();
                          think = Lib.formatFloat( value * 100.0f / (value+overviewSumAverageTime), 1 ) + "%";
                          }
                        }  
                      
                      response.println("<TD class=\"blackBorderBlack2\" NOWRAP BGCOLOR=\"#BBBBBB\">&nbsp;" + urlCountPerPage + " " + unitStr + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;Response Time Efficiency = "+think+"&nbsp;</TD>");
                      }
                    else
                      {
                      response.println("<TD class=\"blackBorderBlack2\" NOWRAP BGCOLOR=\"#BBBBBB\">&nbsp;</TD>");                    
                      }                  
                    response.println("</TR>");                   
                    }
                  
                  // After a page's last URL, a 14-pixel gap row in the background colour from
                  // ServerCookie separates it from the next page row.
                  String additionalParaUrlline;
                  if( k+1 < performanceDataRecords.length )
                    {
                    if( performanceDataRecords[k+1].getDataType() == PerformanceDataRecord.TYPE_PAGE_BREAK )
                      {
                      additionalParaUrlline = "<TR BGCOLOR=\"#"+ServerCookie.getBgColor( request )+"\">";
                      response.println(additionalParaUrlline);
                      response.println("<TD COLSPAN=9><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=14 BORDER=0></TD>");
                      response.println("</TR>");
                      }
                    }  
                  break;
          // Records that are neither page breaks nor URLs show their index and "[no data]". The
          // seven empty cells keep the nine-column grid of the URL rows.
          default:
                  response.println("<TR BGCOLOR=\"#EEEEEE\">");              
                   
                  response.println("<TD class=\"blackBorderBlack2\" NOWRAP ALIGN=RIGHT><A NAME=\"urlTargetIndex"+k+"\">&nbsp;</A>[" + k + "]&nbsp;</TD>");

                  response.println("<TD>&nbsp;</TD>");
                  response.println("<TD>&nbsp;</TD>");
                  response.println("<TD>&nbsp;</TD>");
                  response.println("<TD>&nbsp;</TD>");
                  response.println("<TD>&nbsp;</TD>");            
                  response.println("<TD>&nbsp;</TD>");
                  response.println("<TD>&nbsp;</TD>");

                  response.println("<TD class=\"blackBorderBlack2\" NOWRAP>&nbsp;[no data]&nbsp;</TD>");
                  response.println("</TR>");
                  break;        

          }
        }

      response.println("</TABLE>");
      
      response.println("</TD></TR></TABLE>");
      }
    
    // URL details: the same page, URL and Total structure as the overview, in 14 columns. These
    // are the index, seven protocol phase averages, a divider, minimum, average and maximum time,
    // size and throughput. Its index cells link to the overview, the reverse of the overview's
    // links.
    if( action.equalsIgnoreCase( "urlDetails" ) == true )
      {
      response.println("<P>");

      response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 style=\"margin-bottom:15px\"><TR>");
        response.println("<TD><B>Results per Page | URL (Details)</B></TD>");
        response.println("<TD style=\"padding-left:8px\"><A HREF=\"javascript:PopupHelpUrlDetails()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/smallInfoTransp.gif\" WIDTH=13 HEIGHT=11 BORDER=0 TITLE=\"Help\"></A></TD>");
      response.println("</TR></TABLE>");
      
      response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR BGCOLOR=\"#EEEEEE\"><TD>");

      response.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=0 style=\"border-collapse: collapse;\">");

      // As in the overview, the sums start at -1 for no value yet. Throughput values are collected
      // in a vector so that the Total row can average them.
      long overviewSumMinTime = -1;
      long overviewSumAverageTime = -1;
      long overviewSumMaxTime = -1;
      long overviewSumAverageSize = -1;
      Vector overviewAverageThroughputVector = new Vector();
      long urlCountPerPage        = -1;
      boolean firstCheck = true;

      int dataTypePageBreakBeginIndex = -1;
      
      for( int k=0; k<performanceDataRecords.length; k++ )
        {
        switch( performanceDataRecords[k].getDataType() )
          {
          case PerformanceDataRecord.TYPE_PAGE_BREAK: // page break
                  if( k == urlTargetIndex )
                    {
                    response.println("<TR BGCOLOR=\"#78B2E8\">"); 
                    }
                  else
                    {
                    response.println("<TR BGCOLOR=\"#EEEEEE\">"); 
                    }

                  response.print(    "<TD class=\"blackBorderBlack2\" NOWRAP ALIGN=RIGHT><A NAME=\"urlTargetIndex"+k+"\">&nbsp;</A>");

                  if( k == urlTargetIndex )
                    {
                    if( urlTargetIndexBackLinkUrl == null )
                      {
                      response.print("<IMG SRC=\"" + ARROW_RED_RIGHT + "\" WIDTH=11 HEIGHT=10>&nbsp;");
                      }
                    else
                      {
                      response.print("<A HREF=\"" + toHtmlAttributeValue( urlTargetIndexBackLinkUrl ) + "\"><IMG SRC=\"" + ARROW_RED_RIGHT + "\" WIDTH=11 HEIGHT=10 BORDER=1 TITLE=\"Back to previous Menu\"></A>&nbsp;");
                      }
                    }
                  response.println( toUrlOverviewHyperIndex( request, k, urlTargetIndexBackLinkUrl ) + "&nbsp;</TD>" );

                  if( k == urlTargetIndex )
                    {
                    // COLSPAN=13 plus the index cell spans all 14 columns.
                    response.println("<TD class=\"blackBorderBlack2\" NOWRAP COLSPAN=13 BGCOLOR=\"#78B2E8\">");
                    }
                  else
                    {
                    response.println("<TD class=\"blackBorderBlack2\" NOWRAP COLSPAN=13 BGCOLOR=\"#BBBBBB\">");
                    }

                  response.println("<B><I>&nbsp;&nbsp;" + Lib.toHtmlText(performanceDataRecords[k].getInfoText()) + "</I></B>");

                  if( performanceDataRecords[k].hasScreenshotImage() )
                    {
                    ScreenshotImage screenshotImage = performanceDataRecords[k].getScreenshotImage();
                    String md5 = screenshotImage.calcMD5();

                    WebAdminHashtable.setAttribute( "screenshotImage" + md5, screenshotImage );

                    response.println("&nbsp;<A HREF=\"javascript:PopupFullScreenshotImageWeblet('"+md5+"'," + screenshotImage.getWidth() + "," + screenshotImage.getHeight() + ")\" TITLE=\"Display Screenshot of Recorded Data\"><IMG SRC=\"/syteto/webadmininterface/htdocs/screenshotFull11x11.gif\" WIDTH=11 HEIGT=11 BORDER=0></A>");
                    }
                  
                  response.println("&nbsp;&nbsp;&nbsp;User's think time: " + Lib.formatFloat( (float) performanceDataRecords[k].getAveragePageBreakDelay()/1000.0f, 1 ) + " seconds");
                  response.println("</TD>");
                  response.println("</TR>");

                  firstCheck = true;
                  dataTypePageBreakBeginIndex = k;
                  break;
          case PerformanceDataRecord.TYPE_PERFORMANCE_DATA: // URL
                  // column headers before the first URL of a page
                  if( firstCheck == true )
                    {
                    // Header row before the first URL of each page, with arrow images marking the
                    // protocol phase columns.
                    response.println("<TR BGCOLOR=\"#EEEEEE\">"); 
                    response.println("<TD class=\"blackBorderBlack2\" NOWRAP ALIGN=RIGHT>&nbsp;<B>Test</B>&nbsp;</TD>");              

                    response.println("<TD class=\"blackBorderBlack2\" NOWRAP ALIGN=RIGHT>&nbsp;<B><IMG SRC=\"" + ARROW_BLACK_RIGHT + "\" WIDTH=11 HEIGHT=10> Av DNS</B>&nbsp;</TD>");
                    response.println("<TD class=\"blackBorderBlack2\" NOWRAP ALIGN=RIGHT>&nbsp;<B><IMG SRC=\"" + ARROW_BLACK_RIGHT + "\" WIDTH=11 HEIGHT=10> Av Net Con</B>&nbsp;</TD>");
                    response.println("<TD class=\"blackBorderBlack2\" NOWRAP ALIGN=RIGHT>&nbsp;<B><IMG SRC=\"" + ARROW_BLACK_RIGHT + "\" WIDTH=11 HEIGHT=10> Av SSL/TLS</B>&nbsp;</TD>");
                    response.println("<TD class=\"blackBorderBlack2\" NOWRAP ALIGN=RIGHT>&nbsp;<B><IMG SRC=\"" + ARROW_BLACK_RIGHT + "\" WIDTH=11 HEIGHT=10> Av Req Trm</B>&nbsp;</TD>");
                    response.println("<TD class=\"blackBorderBlack2\" NOWRAP ALIGN=RIGHT>&nbsp;<B><IMG SRC=\"" + ARROW_BLACK_RIGHT + "\" WIDTH=11 HEIGHT=10> Av Wait <IMG SRC=\"" + ARROW_BLACK_LEFT + "\" WIDTH=11 HEIGHT=10></B>&nbsp;</TD>");            
                    response.println("<TD class=\"blackBorderBlack2\" NOWRAP ALIGN=RIGHT>&nbsp;<B><IMG SRC=\"" + ARROW_BLACK_LEFT + "\" WIDTH=11 HEIGHT=10> Av Header Rcv</B>&nbsp;</TD>");
                    response.println("<TD class=\"blackBorderBlack2\" NOWRAP ALIGN=RIGHT>&nbsp;<B><IMG SRC=\"" + ARROW_BLACK_LEFT + "\" WIDTH=11 HEIGHT=10> Av Content Rcv</B>&nbsp;</TD>");            
                    response.println("<TD class=\"blackBorderBlack2\" BGCOLOR=\"#BBBBBB\"><IMG SRC=\"/syteto/webadmininterface/htdocs/000000.gif\" WIDTH=1 HEIGHT=12 BORDER=0></TD>");            
                    response.println("<TD class=\"blackBorderBlack2\" NOWRAP ALIGN=RIGHT>&nbsp;<B>Min Time</B>&nbsp;</TD>");
                    response.println("<TD class=\"blackBorderBlack2\" NOWRAP ALIGN=RIGHT>&nbsp;<B>Av Time</B>&nbsp;</TD>");
                    response.println("<TD class=\"blackBorderBlack2\" NOWRAP ALIGN=RIGHT>&nbsp;<B>Max Time</B>&nbsp;</TD>");
                    response.println("<TD class=\"blackBorderBlack2\" NOWRAP ALIGN=RIGHT>&nbsp;<B>Av Size</B>&nbsp;</TD>");
                    response.println("<TD class=\"blackBorderBlack2\" NOWRAP ALIGN=RIGHT>&nbsp;<B>Av Throughput</B>&nbsp;</TD>");

                    response.println("</TR>"); 

                    // Every per-page accumulator, including a fresh throughput vector, is reset
                    // together with the header.
                    overviewSumMinTime = (long) -1;
                    overviewSumAverageTime = (long) -1;
                    overviewSumMaxTime = (long) -1;
                    overviewSumAverageSize = (long) -1;
                    overviewAverageThroughputVector = new Vector();
                    urlCountPerPage = (long) -1;

                    firstCheck = false;
                    }

                  if( k == urlTargetIndex )
                    {
                    response.println("<TR BGCOLOR=\"#78B2E8\">"); 
                    }
                  else
                    {
                    response.println("<TR BGCOLOR=\"#EEEEEE\">"); 
                    }
                  
                  response.print(     "<TD class=\"blackBorderBlack2\" NOWRAP ALIGN=RIGHT><A NAME=\"urlTargetIndex"+k+"\">&nbsp;</A>");

                  if( k == urlTargetIndex )
                    {
                    if( urlTargetIndexBackLinkUrl == null )
                      {
                      response.print( "<IMG SRC=\"" + ARROW_RED_RIGHT + "\" WIDTH=11 HEIGHT=10>&nbsp;");
                      }
                    else
                      {
                      response.print( "<A HREF=\"" + toHtmlAttributeValue( urlTargetIndexBackLinkUrl ) + "\"><IMG SRC=\"" + ARROW_RED_RIGHT + "\" WIDTH=11 HEIGHT=10 BORDER=1 TITLE=\"Back to previous Menu\"></A>&nbsp;");
                      }
                    }
                  response.println( toUrlOverviewHyperIndex( request, k, urlTargetIndexBackLinkUrl ) + "&nbsp;</TD>" );


                  // The DNS cell needs both the average resolve time and the resolve rate to be
                  // non-negative. The rate appears in parentheses before the time, and exactly
                  // 100.0 is printed as "100" instead of the formatted value.
                  long averageDNSResolveTime = performanceDataRecords[k].getAverageDNSResolveTime();
                  
                  float percentageDNSResolve = performanceDataRecords[k].getDNSResolveRate();
                  
                  if( averageDNSResolveTime >= 0 && percentageDNSResolve >= 0.0f )
                    {
                    String info = Lib.formatFloat( percentageDNSResolve, 1 );
                    if( percentageDNSResolve == 100.0f ) info = "100";                    
                    response.println("<TD class=\"blackBorderBlack2\" NOWRAP ALIGN=RIGHT>&nbsp;("+info+"%)&nbsp;&nbsp;"+ Lib.formatLong( averageDNSResolveTime ) + " ms&nbsp;</TD>");
                    }
                  else
                    {
                    response.println("<TD class=\"blackBorderBlack2\" NOWRAP ALIGN=RIGHT>&nbsp;" + "---" + " ms&nbsp;</TD>");  
                    }


                  long averageNetworkEstablishTime = performanceDataRecords[k].getAverageNetworkEstablishTime();
                  
                  if( averageNetworkEstablishTime >= 0 )
                    {
                    String percentageStr = "";
                    // Share of passed calls that opened a network connection: 30 connects for 120
                    // passed calls gives 25.0%. It is left out when either count is zero, which
                    // also rules out a division by zero, and exactly 100% prints without decimals.
                    if( performanceDataRecords[k].getTotalNetworkEstablishCount() > 0 && performanceDataRecords[k].getPassedCount() > 0 )
                      {
                      float percentageNetConnect = 100.0f * (float) performanceDataRecords[k].getTotalNetworkEstablishCount() / performanceDataRecords[k].getPassedCount();
                      if( percentageNetConnect == 100.0f ) percentageStr = "(100%)&nbsp;&nbsp;";
                      else percentageStr = "(" + Lib.formatFloat( percentageNetConnect, 1 ) + "%)&nbsp;&nbsp;";
                      }
                    response.println("<TD class=\"blackBorderBlack2\" NOWRAP ALIGN=RIGHT>&nbsp;" + percentageStr + Lib.formatLong( averageNetworkEstablishTime ) + " ms&nbsp;</TD>");
                    }
                  else
                    {
                    response.println("<TD class=\"blackBorderBlack2\" NOWRAP ALIGN=RIGHT>&nbsp;" + "---" + " ms&nbsp;</TD>");  
                    }


                  long averageSSLHandshakeTimeTime = performanceDataRecords[k].getAverageSSLHandshakeTimeTime();
                  
                  // Only an SSL handshake time above zero is shown, so 0 ms prints as "---" in
                  // this table.
                  if( averageSSLHandshakeTimeTime > 0 )
                    {
                    response.println("<TD class=\"blackBorderBlack2\" NOWRAP ALIGN=RIGHT>&nbsp;" + Lib.formatLong( averageSSLHandshakeTimeTime ) + " ms&nbsp;</TD>");
                    }
                  else
                    {
                    response.println("<TD class=\"blackBorderBlack2\" NOWRAP ALIGN=RIGHT>&nbsp;" + "---" + " ms&nbsp;</TD>");  
                    }



                  // The request transmit, header wait, header receive and content receive phases
                  // each show "---" for a negative average.
                  long averageRequestTransmitTime = performanceDataRecords[k].getAverageRequestTransmitTime();
                  
                  if( averageRequestTransmitTime >= 0 )
                    {
                    response.println("<TD class=\"blackBorderBlack2\" NOWRAP ALIGN=RIGHT>&nbsp;"+ Lib.formatLong( averageRequestTransmitTime ) + " ms&nbsp;</TD>");
                    }
                  else
                    {
                    response.println("<TD class=\"blackBorderBlack2\" NOWRAP ALIGN=RIGHT>&nbsp;" + "---" + " ms&nbsp;</TD>");  
                    }

                  long averageResponseHeaderWaitTime = performanceDataRecords[k].getAverageResponseHeaderWaitTime();
                  
                  if( averageResponseHeaderWaitTime >= 0 )
                    {
                    response.println("<TD class=\"blackBorderBlack2\" NOWRAP ALIGN=RIGHT>&nbsp;"+ Lib.formatLong( averageResponseHeaderWaitTime ) + " ms&nbsp;</TD>");
                    }
                  else
                    {
                    response.println("<TD class=\"blackBorderBlack2\" NOWRAP ALIGN=RIGHT>&nbsp;" + "---" + " ms&nbsp;</TD>");  
                    }

                  long averageResponseHeaderReceiveTime = performanceDataRecords[k].getAverageResponseHeaderReceiveTime();
                  
                  if( averageResponseHeaderReceiveTime >= 0 )
                    {
                    response.println("<TD class=\"blackBorderBlack2\" NOWRAP ALIGN=RIGHT>&nbsp;"+ Lib.formatLong( averageResponseHeaderReceiveTime ) + " ms&nbsp;</TD>");
                    }
                  else
                    {
                    response.println("<TD class=\"blackBorderBlack2\" NOWRAP ALIGN=RIGHT>&nbsp;" + "---" + " ms&nbsp;</TD>");  
                    }

                  long averageResponseContentReceiveTime = performanceDataRecords[k].getAverageResponseContentReceiveTime();

                  if( averageResponseContentReceiveTime >= 0 )
                    {
                    response.println("<TD class=\"blackBorderBlack2\" NOWRAP ALIGN=RIGHT>&nbsp;"+ Lib.formatLong( averageResponseContentReceiveTime ) + " ms&nbsp;</TD>");
                    }
                  else
                    {
                    response.println("<TD class=\"blackBorderBlack2\" NOWRAP ALIGN=RIGHT>&nbsp;" + "---" + " ms&nbsp;</TD>");  
                    }


                  // A grey one-pixel divider cell between the phase columns and the time columns.
                  response.println("<TD class=\"blackBorderBlack2\" BGCOLOR=\"#BBBBBB\"><IMG SRC=\"/syteto/webadmininterface/htdocs/000000.gif\" WIDTH=1 HEIGHT=12 BORDER=0></TD>");            


                  // Minimum, average and maximum are each summed per page when non-negative,
                  // starting from -1 as in the overview.
                  long minTime = performanceDataRecords[k].getMinTime();
                  
                  if( minTime >= 0 )
                    {
                    response.println("<TD class=\"blackBorderBlack2\" NOWRAP ALIGN=RIGHT>&nbsp;"+ Lib.formatLong( minTime ) + " ms&nbsp;</TD>");
                    if( overviewSumMinTime == (long) -1 )
                      {
                      overviewSumMinTime = 0;                      
                      }
                    overviewSumMinTime = overviewSumMinTime + minTime;
                    }
                  else
                    {
                    response.println("<TD class=\"blackBorderBlack2\" NOWRAP ALIGN=RIGHT>&nbsp;" + "---" + " ms&nbsp;</TD>");  
                    }

                  long averageTime = performanceDataRecords[k].getAverageTime();
                  
                  if( averageTime >= 0 )
                    {
                    response.println("<TD class=\"blackBorderBlack2\" NOWRAP ALIGN=RIGHT>&nbsp;"+ Lib.formatLong( averageTime ) + " ms&nbsp;</TD>");
                    if( overviewSumAverageTime == (long) -1 )
                      {
                      overviewSumAverageTime = 0;                      
                      }
                    overviewSumAverageTime = overviewSumAverageTime + performanceDataRecords[k].getAverageTime();
                    }
                  else
                    {
                    response.println("<TD class=\"blackBorderBlack2\" NOWRAP ALIGN=RIGHT>&nbsp;" + "---" + " ms&nbsp;</TD>");  
                    }       

                  long maxTime = performanceDataRecords[k].getMaxTime();
                  
                  if( maxTime >= 0 )
                    {
                    response.println("<TD class=\"blackBorderBlack2\" NOWRAP ALIGN=RIGHT>&nbsp;"+ Lib.formatLong( maxTime ) + " ms&nbsp;</TD>");
                    if( overviewSumMaxTime == (long) -1 )
                      {
                      overviewSumMaxTime = 0;                      
                      }
                    overviewSumMaxTime = overviewSumMaxTime + maxTime;
                    }
                  else
                    {
                    response.println("<TD class=\"blackBorderBlack2\" NOWRAP ALIGN=RIGHT>&nbsp;" + "---" + " ms&nbsp;</TD>");  
                    }       

                  if( performanceDataRecords[k].getAverageSize() >= 0 )
                    {
                    response.println("<TD class=\"blackBorderBlack2\" NOWRAP ALIGN=RIGHT>&nbsp;"+Lib.formatLong( performanceDataRecords[k].getAverageSize() ) + " bytes&nbsp;</TD>");                  
                    if( overviewSumAverageSize == (long) -1 )
                      {
                      overviewSumAverageSize = 0;                      
                      }                  
                    overviewSumAverageSize = overviewSumAverageSize + performanceDataRecords[k].getAverageSize();
                    }
                  else
                    {
                    response.println("<TD class=\"blackBorderBlack2\" NOWRAP ALIGN=RIGHT>&nbsp;" + "---" + " bytes&nbsp;</TD>");  
                    }

                  // Throughput is bytes per millisecond, which equals kilobytes per second: 50,000
                  // bytes in 200 ms gives 250.0. Both values must be positive, which rules out a
                  // division by zero. Each computed value also goes into the page's vector.
                  if( performanceDataRecords[k].getAverageTime() > 0 &&
                      performanceDataRecords[k].getAverageSize() > 0
                    )
                    {
                    float throughput = (float) performanceDataRecords[k].getAverageSize() / performanceDataRecords[k].getAverageTime();
                    response.println("<TD class=\"blackBorderBlack2\" NOWRAP ALIGN=RIGHT>&nbsp;" + Lib.formatFloat( throughput, 1 ) + " kbytes/sec&nbsp;</TD>");
                    overviewAverageThroughputVector.addElement( new Float(throughput) );                    
                    }      
                  else
                    {
                    response.println("<TD class=\"blackBorderBlack2\" NOWRAP ALIGN=RIGHT>&nbsp;" + "---" + " kbytes/sec&nbsp;</TD>");  
                    }       

                  // The URL count decides below whether this page gets a Total row.
                  if( urlCountPerPage == (long) -1 )
                    {
                    urlCountPerPage = 0;
                    }                  
                  urlCountPerPage++;
                  response.println("</TR>");                   

                  boolean displayTotalPerPageBefore = false;
                  if( k == performanceDataRecords.length-1 ) 
                    {  
                    displayTotalPerPageBefore = true;
                    }  
                  if( k < (performanceDataRecords.length-1) && performanceDataRecords[k+1].getDataType() == PerformanceDataRecord.TYPE_PAGE_BREAK ) 
                    {
                    displayTotalPerPageBefore = true;
                    }

                  // Unlike the overview, a page with a single URL gets no Total row here.
                  if( urlCountPerPage < 2 ) displayTotalPerPageBefore = false;

                  if( displayTotalPerPageBefore == true )
                    {
                    // Values from the page record, used instead of the sums for pages with
                    // parallel calls.
                    SimplePageStatistic sPS = new SimplePageStatistic( performanceData, dataTypePageBreakBeginIndex );

                    long pageMinTime = performanceData.getPerformanceDataRecord( dataTypePageBreakBeginIndex ).getMinTime();
                    long pageAverageTime = performanceData.getPerformanceDataRecord( dataTypePageBreakBeginIndex ).getAverageTime();
                    long pageMaxTime = performanceData.getPerformanceDataRecord( dataTypePageBreakBeginIndex ).getMaxTime();
                    
                    response.println("<TR BGCOLOR=\"#EEEEEE\">");
                    response.println("<TD class=\"blackBorderBlack2\" NOWRAP ALIGN=RIGHT>&nbsp;<B>Total</B>&nbsp;</TD>");

                    // Phases are not totalled, so a grey blank spans the seven phase columns
                    // before the divider.
                    response.println("<TD class=\"blackBorderBlack2\" NOWRAP COLSPAN=7 BGCOLOR=\"#BBBBBB\">&nbsp;</TD>");
                    response.println("<TD class=\"blackBorderBlack2\" BGCOLOR=\"#BBBBBB\"><IMG SRC=\"/syteto/webadmininterface/htdocs/000000.gif\" WIDTH=1 HEIGHT=12 BORDER=0></TD>");            

                    // Each total uses the same choice: the page record's value when the version is
                    // at least "V5.0-A" and the page has parallel calls, otherwise the sum of the
                    // URL values.
                    if( overviewSumMinTime >= 0 )
                      {
                      if( performanceData.getPrxVersion().compareTo("V5.0-A") >= 0 && sPS.containsParallelUrlCalls() == true )
                        {
                        response.println("<TD class=\"blackBorderBlack2\" NOWRAP ALIGN=RIGHT BGCOLOR=\"#BBBBBB\">&nbsp;" + Lib.formatLong( pageMinTime ) + " ms&nbsp;</TD>");
                        }
                      else
                        {  
                        response.println("<TD class=\"blackBorderBlack2\" NOWRAP ALIGN=RIGHT BGCOLOR=\"#BBBBBB\">&nbsp;" + Lib.formatLong( overviewSumMinTime ) + " ms&nbsp;</TD>");                                          
                        }
                      }
                    else
                      {
                      response.println("<TD class=\"blackBorderBlack2\" NOWRAP ALIGN=RIGHT BGCOLOR=\"#BBBBBB\">&nbsp;" + "---" + " ms&nbsp;</TD>");  
                      }       

                    if( overviewSumAverageTime >= 0 )
                      {
                      if( performanceData.getPrxVersion().compareTo("V5.0-A") >= 0 && sPS.containsParallelUrlCalls() == true )
                        {
                        response.println("<TD class=\"blackBorderBlack2\" NOWRAP ALIGN=RIGHT BGCOLOR=\"#BBBBBB\">&nbsp;" + Lib.formatLong( pageAverageTime ) + " ms&nbsp;</TD>");
                        }
                      else
                        {
                        response.println("<TD class=\"blackBorderBlack2\" NOWRAP ALIGN=RIGHT BGCOLOR=\"#BBBBBB\">&nbsp;" + Lib.formatLong( overviewSumAverageTime ) + " ms&nbsp;</TD>");
                        }
                      }
                    else
                      {
                      response.println("<TD class=\"blackBorderBlack2\" NOWRAP ALIGN=RIGHT BGCOLOR=\"#BBBBBB\">&nbsp;" + "---" + " ms&nbsp;</TD>");                    
                      }       

                    if( overviewSumMaxTime >= 0 )
                      {
                      if( performanceData.getPrxVersion().compareTo("V5.0-A") >= 0 && sPS.containsParallelUrlCalls() == true )
                        {
                        response.println("<TD class=\"blackBorderBlack2\" NOWRAP ALIGN=RIGHT BGCOLOR=\"#BBBBBB\">&nbsp;" + Lib.formatLong( pageMaxTime ) + " ms&nbsp;</TD>");
                        }
                      else
                        {
                        response.println("<TD class=\"blackBorderBlack2\" NOWRAP ALIGN=RIGHT BGCOLOR=\"#BBBBBB\">&nbsp;" + Lib.formatLong( overviewSumMaxTime ) + " ms&nbsp;</TD>");                                          
                        }
                      }
                    else
                      {
                      response.println("<TD class=\"blackBorderBlack2\" NOWRAP ALIGN=RIGHT BGCOLOR=\"#BBBBBB\">&nbsp;" + "---" + " ms&nbsp;</TD>");                    
                      }       

                    if( overviewSumAverageSize >= 0 )
                      {
                      response.println("<TD class=\"blackBorderBlack2\" NOWRAP ALIGN=RIGHT BGCOLOR=\"#BBBBBB\">&nbsp;" + Lib.formatLong( overviewSumAverageSize ) + " bytes&nbsp;</TD>");                    
                      }
                    else
                      {
                      response.println("<TD class=\"blackBorderBlack2\" NOWRAP ALIGN=RIGHT BGCOLOR=\"#BBBBBB\">&nbsp;" + "---" + " bytes&nbsp;</TD>");                    
                      }

                    // Total throughput. With parallel calls it is the summed sizes over the page's
                    // average time. Otherwise it is the mean of the per-URL throughputs, where
                    // 100.0 and 300.0 give 200.0. Either way it shows "---" when nothing is
                    // available.
                    if( performanceData.getPrxVersion().compareTo("V5.0-A") >= 0 && sPS.containsParallelUrlCalls() == true )
                      {
                      if( overviewSumAverageSize > 0 && pageAverageTime > 0 )
                        {                      
                        response.println("<TD class=\"blackBorderBlack2\" NOWRAP ALIGN=RIGHT BGCOLOR=\"#BBBBBB\">&nbsp;" + Lib.formatFloat( (float) overviewSumAverageSize / pageAverageTime, 1 ) + " kbytes/sec&nbsp;</TD>");
                        }
                      else
                        {
                        response.println("<TD class=\"blackBorderBlack2\" NOWRAP ALIGN=RIGHT BGCOLOR=\"#BBBBBB\">&nbsp;" + "---" + " kbytes/sec&nbsp;</TD>");
                        }  
                      }
                    else
                      {
                      if( overviewAverageThroughputVector.size() > 0 )
                        {
                        float overviewAverageThroughput = 0.0f;

                        for( int j=0; j<overviewAverageThroughputVector.size(); j++ )
                          {
                          float value = ((Float) overviewAverageThroughputVector.elementAt(j)).floatValue();
                          overviewAverageThroughput = overviewAverageThroughput + value;
                          }                              
                        overviewAverageThroughput = overviewAverageThroughput / overviewAverageThroughputVector.size();
                        response.println("<TD class=\"blackBorderBlack2\" NOWRAP ALIGN=RIGHT BGCOLOR=\"#BBBBBB\">&nbsp;" + Lib.formatFloat( overviewAverageThroughput, 1 ) + " kbytes/sec&nbsp;</TD>");
                        }
                      else
                        {
                        response.println("<TD class=\"blackBorderBlack2\" NOWRAP ALIGN=RIGHT BGCOLOR=\"#BBBBBB\">&nbsp;" + "---" + " kbytes/sec&nbsp;</TD>");
                        }                    
                      }

                    response.println("</TR>");                   
                    }
                  
                  if( k+1 < performanceDataRecords.length )
                    {
                    if( performanceDataRecords[k+1].getDataType() == PerformanceDataRecord.TYPE_PAGE_BREAK )
                      {
                      String additionalParaUrlline = "<TR BGCOLOR=\"#"+ServerCookie.getBgColor( request )+"\">";
                      response.println(additionalParaUrlline);
                      // The gap row spans all 14 columns.
                      response.println("<TD COLSPAN=14><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=14 BORDER=0></TD>");
                      response.println("</TR>");
                      }
                    }  
                  break;
          default:
                  // Other record types show "[no data]" across the 13 data columns.
                  response.println("<TR BGCOLOR=\"#EEEEEE\">");              

                  response.println("<TD class=\"blackBorderBlack2\" NOWRAP ALIGN=RIGHT><A NAME=\"urlTargetIndex"+k+"\">&nbsp;</A>[" + k + "]&nbsp;</TD>");

                  response.println("<TD class=\"blackBorderBlack2\" NOWRAP COLSPAN=13>&nbsp;[no data]&nbsp;</TD>");
                  response.println("</TR>");
                  break;        

          }
        }

      response.println("</TABLE>");

      response.println("</TD></TR></TABLE>");
      }

    // Time diagram view for one record. The target index is first forced to a usable value. -1 and
    // any index past the end become 1, so with 10 records an index of 25 becomes 1. A record that
    // is neither a valid page break nor valid URL data becomes 0.
    if( action.equalsIgnoreCase( "urlAndPageTimeDiagram" ) == true )
      {
      if( urlTargetIndex == -1 ) urlTargetIndex = 1;
      
      if( urlTargetIndex > performanceDataRecords.length-1 ) 
        {
        urlTargetIndex = 1;
        }
      
      if( performanceDataRecords[urlTargetIndex].isValidPageBreak() == false && performanceDataRecords[urlTargetIndex].isValidPerformanceData() == false ) 
        {
        urlTargetIndex = 0;  
        }
      
      response.println("<P>");

      // Finds the nearest valid record before and after the target by searching outward. -1 means
      // there is none, which renders a disabled arrow instead of a link.
      int previousIndex = -1;
      for( int k=urlTargetIndex-1; k>=0; k-- )
        {
        if( performanceDataRecords[k].isValidPageBreak() == true || performanceDataRecords[k].isValidPerformanceData() == true )
          {
          previousIndex = k;
          break;
          }
        }

      int nextIndex = -1;
      for( int k=urlTargetIndex+1; k<performanceDataRecords.length; k++ )
        {
        if( performanceDataRecords[k].isValidPageBreak() == true || performanceDataRecords[k].isValidPerformanceData() == true )
          {
          nextIndex = k;
          break;
          }
        }

      response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 style=\"margin-bottom:14px\"><TR>");      


      // diagram selection
      response.println("<TD NOWRAP>" + timeDiagramSelectTargetIndex( request, key, performanceDataRecords, urlTargetIndex ) + "</TD>");


      
      // This variable holds the previous link first and the next link afterwards.
      String nextIndexUrl;
      if( previousIndex != -1 )
        {
        nextIndexUrl = request.getRequest() + "?" + "action=urlAndPageTimeDiagram" + "&key=" + key + "&urlTargetIndex=" + previousIndex; 
        response.println("<TD NOWRAP style=\"padding-left:5px\"><A HREF=\"" + nextIndexUrl + "\" TITLE=\"Previous\"><IMG SRC=\"/syteto/webadmininterface/htdocs/arrowBlueUp15x13.gif\" WIDTH=15 HEIGHT=13 BORDER=0></A></TD>");        
        }
      else
        {
        response.println("<TD NOWRAP style=\"padding-left:5px\"><IMG SRC=\"/syteto/webadmininterface/htdocs/arrowBlueUp15x13Disabled.gif\" WIDTH=15 HEIGHT=13 BORDER=0></TD>");        
        }

      if( nextIndex != -1 )
        {

        nextIndexUrl = request.getRequest() + "?" + "action=urlAndPageTimeDiagram" + "&key=" + key + "&urlTargetIndex=" + nextIndex; 
        response.println("<TD NOWRAP style=\"padding-left:2px\"><A HREF=\"" + nextIndexUrl + "\" TITLE=\"Next\"><IMG SRC=\"/syteto/webadmininterface/htdocs/arrowBlueDown15x13.gif\" WIDTH=15 HEIGHT=13 BORDER=0></A></TD>");        
        }
      else
        {
        response.println("<TD NOWRAP style=\"padding-left:2px\"><IMG SRC=\"/syteto/webadmininterface/htdocs/arrowBlueDown15x13Disabled.gif\" WIDTH=15 HEIGHT=13 BORDER=0></TD>");        
        }

      response.println("</TR></TABLE>");

      // The passed measurements sorted by time. The same sorted array feeds the sample list export
      // further down, so sample numbers follow time order.
      PerformanceDataTick[] ticks = performanceDataRecords[urlTargetIndex].getPassedPerformanceDataTicks();
      PerformanceDataTick.sortByDateAndTime( ticks );

      // Without passed measurements the view shows only "[No Data]", with no diagram and no sample
      // form.
      if( ticks.length == 0 )
        {
        response.println("[No Data]<BR>");
        }
      else
        {
        // Chained URLs: the image URL, its download variant, the variant that names the image map,
        // and that variant plus innerHtmlValueElementName. The element name matches the ID of the
        // empty cell printed below. The last URL is both preloaded and used as the IMG source.
        String dataTickImgUrl   = "/syteto/webadmininterface/AnalyseLoadtestResultDataTickImageWeblet?key_0=" + key + "&imgUrlTragetIndex=" + urlTargetIndex;
        String dataTickDownloadUrl = new String( dataTickImgUrl ) + "&download=1";
        String dataTickImageMapUrl = dataTickImgUrl + "&imageMapName=ImageMapDataTick";
        String dataTickValuePopupUrl = dataTickImageMapUrl + "&innerHtmlValueElementName=" + "valueTextDataTickID";

        int width  = AnalyseLoadtestResultThreadImageWeblet.getDefaultWidth();
        int height = AnalyseLoadtestResultThreadImageWeblet.getDefaultHeight();

        // The server-side request comes before the map lookup, so the lookup runs after the image
        // weblet has handled this exact URL once.
        preloadImage( request, dataTickValuePopupUrl );

        response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 style=\"margin-bottom:14px\"><TR>");

        response.print("<TD WIDTH=\"" + width + "\">");
        response.print("<IMG SRC=\"" + dataTickValuePopupUrl + "\" ID=\"dataTickImgId\" WIDTH=" + width + " HEIGHT=" + height + " usemap=\"#ImageMapDataTick\" BORDER=0>");
        
        // When no map HTML is stored under the map name, the image is printed without its map.
        String value = WebAdminHashtable.getString( "ImageMapDataTick", null );
        if( value != null )
          {
          response.println( value );
          }
        
        response.println("</TD>");

        response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=34 HEIGHT=1></TD>");

          // Side panel with the download link, an iframe for the record's maximum acceptable time,
          // and the value cell named in the image URL.
          String maxAcceptableMsUrl = "/syteto/webadmininterface/PopupAnalyseLoadtestDetailsSetMaxAcceptableUrlTimeIframeWeblet?key="+key+"&urlTargetIndex="+urlTargetIndex;
          String iframe = "<IFRAME SRC=\"" + maxAcceptableMsUrl + "\" WIDTH=\"188\" HEIGHT=\"243\" SCROLLING=\"no\" marginheight=\"0\" marginwidth=\"0\" frameborder=\"0\" NAME=\"MaxAcceptIframe\"></IFRAME>";

          response.println("<TD VALIGN=TOP>");

            response.println("<TABLE BORDER=0 WIDTH=180 CELLPADDING=0 CELLSPACING=0>");
            response.println("<TR><TD NOWRAP style=\"padding-top:2px\">&nbsp;<A HREF=\"" + dataTickDownloadUrl + "\" class=\"smallFormText\">Save image to disk</A></TD></TR>");

            // max acceptable response time
            response.println("<TR><TD style=\"padding-top:12px\">" + iframe + "</TD></TR>");
            response.println("<TR><TD ID=\"valueTextDataTickID\" height=50>&nbsp;</TD></TR>");
            response.println("</TABLE>");
          
          response.println("</TD>");
        
        response.println("</TR></TABLE>");

        // The percentile image again needs five passed measurements. Page and URL records use
        // different weblets, and any other record type gets no image.
        if( performanceDataRecords[urlTargetIndex].hasMinNumberOfPassedPerformanceDataTicks(5) )
          {
          String percentileUrl = null;
                  
          if( performanceDataRecords[urlTargetIndex].getDataType() == PerformanceDataRecord.TYPE_PAGE_BREAK )
            {
            percentileUrl = "/syteto/webadmininterface/AnalyseLoadtestResultPagePercentileImageWeblet?key=" + key + "&urlTargetIndex=" + urlTargetIndex;
            }
          if( performanceDataRecords[urlTargetIndex].getDataType() == PerformanceDataRecord.TYPE_PERFORMANCE_DATA )
            {
            percentileUrl = "/syteto/webadmininterface/AnalyseLoadtestResultUrlPercentileImageWeblet?key=" + key + "&urlTargetIndex=" + urlTargetIndex;
            }
          if( percentileUrl != null )
            {
            String percentileDownloadUrl = percentileUrl + "&download=1";

            int mxWidth  = AnalyseLoadtestResultThreadImageWeblet.getDefaultWidth();
            int mxHeight = AnalyseLoadtestResultThreadImageWeblet.getDefaultHeight();
            
            response.println("<A HREF=\"" + percentileDownloadUrl + "\"><IMG SRC=\"" + percentileUrl + "\" ID=\"percentileImgId\" WIDTH=" + mxWidth + " HEIGHT=" + mxHeight + " BORDER=0 TITLE=\"Download: Save Image to Disk\"></A>"); 
            }
          }

        // The add-option number recorded with the test decides which per-sample details exist.
        // Every flag also requires a URL record, and page targets show no detail checkboxes at
        // all.
        int percentileUrlSamplingRateAddOption = performanceData.getPercentileUrlSamplingRateAddOption();
        
        boolean supportsPerformanceDetails = (performanceData.getPercentileUrlSamplingRateAddOption() > 0)                                                                     &&
                                             (performanceDataRecords[urlTargetIndex].getDataType() == PerformanceDataRecord.TYPE_PERFORMANCE_DATA);

        // TCP details are tied to add-options 7, 8 and 9 only.
        boolean supportsTcpStackDetails    = ((performanceData.getPercentileUrlSamplingRateAddOption() == 9) || 
                                              (performanceData.getPercentileUrlSamplingRateAddOption() == 7) ||
                                              (performanceData.getPercentileUrlSamplingRateAddOption() == 8)) && 
                                             (performanceDataRecords[urlTargetIndex].getDataType()     == PerformanceDataRecord.TYPE_PERFORMANCE_DATA);

        boolean supportsInDepthPerformanceDetails = PerformanceDataTickExtension.extTypeSupportsInDepthPerformanceDetails( percentileUrlSamplingRateAddOption ) &&
                                                    (performanceDataRecords[urlTargetIndex].getDataType() == PerformanceDataRecord.TYPE_PERFORMANCE_DATA);
        
        boolean supportsRequestHeaderContent = PerformanceDataTickExtension.extTypeSupportsRequestHeader( percentileUrlSamplingRateAddOption )  &&
                                               (performanceDataRecords[urlTargetIndex].getDataType() == PerformanceDataRecord.TYPE_PERFORMANCE_DATA);

        boolean supportsRequestContent = PerformanceDataTickExtension.extTypeSupportsRequestContent( percentileUrlSamplingRateAddOption )  &&
                                         (performanceDataRecords[urlTargetIndex].getDataType() == PerformanceDataRecord.TYPE_PERFORMANCE_DATA);
        
        boolean supportsResponseHeaderContent = PerformanceDataTickExtension.extTypeSupportsResponseHeader( percentileUrlSamplingRateAddOption ) &&
                                                (performanceDataRecords[urlTargetIndex].getDataType() == PerformanceDataRecord.TYPE_PERFORMANCE_DATA);

        boolean supportsResponseContent = PerformanceDataTickExtension.extTypeSupportsResponseContent( percentileUrlSamplingRateAddOption ) &&
                                          (performanceDataRecords[urlTargetIndex].getDataType() == PerformanceDataRecord.TYPE_PERFORMANCE_DATA);
        
        // A URL target gets a one-row summary in the same 14 columns as the details table. A page
        // target gets only an empty anchor with the same ID, so the scroll script after a
        // displayed sample list finds its element either way.
        if( performanceDataRecords[urlTargetIndex].getDataType() == PerformanceDataRecord.TYPE_PERFORMANCE_DATA ) // URL
          { 
          response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 ID=\"sampleListViewStartId\" style=\"margin-top:20px\"><TR>");
          response.println("<TD><B>Detailed Measurement Summary of HTTP(S) Protocol Steps</B></TD>");
          response.println("<TD style=\"padding-left:8px\"><A HREF=\"javascript:PopupHelpUrlDetails()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/smallInfoTransp.gif\" WIDTH=13 HEIGHT=11 BORDER=0 TITLE=\"Help\"></A></TD>");
          response.println("</TR></TABLE>");

          response.println("<TABLE BORDER=1 CELLPADDING=0 CELLSPACING=0 class=\"blackBorderTable\" style=\"margin-top:6px; margin-bottom:8px\">");
          response.println("<TR BGCOLOR=\"#EEEEEE\">");
          response.println("<TD class=\"blackBorderBlack3\" NOWRAP ALIGN=CENTER><B>URL</B></TD>");
          response.println("<TD class=\"blackBorderBlack3\" NOWRAP ALIGN=RIGHT><B><IMG SRC=\"" + ARROW_BLACK_RIGHT + "\" WIDTH=11 HEIGHT=10> Av DNS</B></TD>");
          response.println("<TD class=\"blackBorderBlack3\" NOWRAP ALIGN=RIGHT><B><IMG SRC=\"" + ARROW_BLACK_RIGHT + "\" WIDTH=11 HEIGHT=10> Av Net Con</B></TD>");
          response.println("<TD class=\"blackBorderBlack3\" NOWRAP ALIGN=RIGHT><B><IMG SRC=\"" + ARROW_BLACK_RIGHT + "\" WIDTH=11 HEIGHT=10> Av SSL/TLS</B></TD>");
          response.println("<TD class=\"blackBorderBlack3\" NOWRAP ALIGN=RIGHT><B><IMG SRC=\"" + ARROW_BLACK_RIGHT + "\" WIDTH=11 HEIGHT=10> Av Req Trm</B></TD>");
          response.println("<TD class=\"blackBorderBlack3\" NOWRAP ALIGN=RIGHT><B><IMG SRC=\"" + ARROW_BLACK_RIGHT + "\" WIDTH=11 HEIGHT=10> Av Wait <IMG SRC=\"" + ARROW_BLACK_LEFT + "\" WIDTH=11 HEIGHT=10></B></TD>");            
          response.println("<TD class=\"blackBorderBlack3\" NOWRAP ALIGN=RIGHT><B><IMG SRC=\"" + ARROW_BLACK_LEFT + "\" WIDTH=11 HEIGHT=10> Av Header Rcv</B></TD>");
          response.println("<TD class=\"blackBorderBlack3\" NOWRAP ALIGN=RIGHT><B><IMG SRC=\"" + ARROW_BLACK_LEFT + "\" WIDTH=11 HEIGHT=10> Av Content Rcv</B></TD>");
          response.println("<TD class=\"blackBorderBlack2\" BGCOLOR=\"#BBBBBB\"><IMG SRC=\"/syteto/webadmininterface/htdocs/000000.gif\" WIDTH=1 HEIGHT=12 BORDER=0></TD>");            
          response.println("<TD class=\"blackBorderBlack3\" NOWRAP ALIGN=RIGHT><B>Min Time</B></TD>");
          response.println("<TD class=\"blackBorderBlack3\" NOWRAP ALIGN=RIGHT><B>Av Time</B></TD>");
          response.println("<TD class=\"blackBorderBlack3\" NOWRAP ALIGN=RIGHT><B>Max Time</B></TD>");
          response.println("<TD class=\"blackBorderBlack3\" NOWRAP ALIGN=RIGHT><B>Av Size</B></TD>");
          response.println("<TD class=\"blackBorderBlack3\" NOWRAP ALIGN=RIGHT><B>Av Throughput</B></TD>");
          response.println("</TR>");

          response.println("<TR>"); 

          // The target's index in brackets, in place of the URL text.
          response.println("<TD class=\"blackBorderBlack3\" NOWRAP ALIGN=CENTER>[" + urlTargetIndex + "]</TD>");
          
          long averageDNSResolveTime = performanceDataRecords[urlTargetIndex].getAverageDNSResolveTime();
          
          float percentageDNSResolve = performanceDataRecords[urlTargetIndex].getDNSResolveRate();
          
          if( averageDNSResolveTime >= 0 && percentageDNSResolve >= 0.0f )
            {
            String info = Lib.formatFloat( percentageDNSResolve, 1 );
            if( percentageDNSResolve == 100.0f ) info = "100";            
            response.println("<TD class=\"blackBorderBlack3\" NOWRAP ALIGN=RIGHT>("+info+"%)&nbsp;&nbsp;"+ Lib.formatLong( averageDNSResolveTime ) + " ms</TD>");
            }
          else
            {
            response.println("<TD class=\"blackBorderBlack3\" NOWRAP ALIGN=RIGHT>" + "---" + " ms</TD>");  
            }


          long averageNetworkEstablishTime = performanceDataRecords[urlTargetIndex].getAverageNetworkEstablishTime();

          if( averageNetworkEstablishTime >= 0 )
            {
            String percentageStr = "";
            if( performanceDataRecords[urlTargetIndex].getTotalNetworkEstablishCount() > 0 && performanceDataRecords[urlTargetIndex].getPassedCount() > 0 )
              {
              float percentageNetConnect = 100.0f * (float) performanceDataRecords[urlTargetIndex].getTotalNetworkEstablishCount() / performanceDataRecords[urlTargetIndex].getPassedCount();
              if( percentageNetConnect == 100.0f )  percentageStr = "(100%)&nbsp;&nbsp;";
              else percentageStr = "(" + Lib.formatFloat( percentageNetConnect, 1 ) + "%)&nbsp;&nbsp;";
              }
            response.println("<TD class=\"blackBorderBlack3\" NOWRAP ALIGN=RIGHT>" + percentageStr + Lib.formatLong( averageNetworkEstablishTime ) + " ms</TD>");
            }
          else
            {
            response.println("<TD class=\"blackBorderBlack3\" NOWRAP ALIGN=RIGHT>" + "---" + " ms</TD>");  
            }


          long averageSSLHandshakeTimeTime = performanceDataRecords[urlTargetIndex].getAverageSSLHandshakeTimeTime();
          
          // Here a 0 ms handshake is shown, while the details table hides handshake times that are
          // not positive.
          if( averageSSLHandshakeTimeTime >= 0 )
            {
            response.println("<TD class=\"blackBorderBlack3\" NOWRAP ALIGN=RIGHT>" + Lib.formatLong( averageSSLHandshakeTimeTime ) + " ms</TD>");
            }
          else
            {
            response.println("<TD class=\"blackBorderBlack3\" NOWRAP ALIGN=RIGHT>" + "---" + " ms</TD>");  
            }


          long averageRequestTransmitTime = performanceDataRecords[urlTargetIndex].getAverageRequestTransmitTime();
          if( averageRequestTransmitTime >= 0 )
            {
            response.println("<TD class=\"blackBorderBlack3\" NOWRAP ALIGN=RIGHT>"+ Lib.formatLong( averageRequestTransmitTime ) + " ms</TD>");
            }
          else
            {
            response.println("<TD class=\"blackBorderBlack3\" NOWRAP ALIGN=RIGHT>" + "---" + " ms</TD>");  
            }

          long averageResponseHeaderWaitTime = performanceDataRecords[urlTargetIndex].getAverageResponseHeaderWaitTime();
          if( averageResponseHeaderWaitTime >= 0 )
            {
            response.println("<TD class=\"blackBorderBlack3\" NOWRAP ALIGN=RIGHT>"+ Lib.formatLong( averageResponseHeaderWaitTime ) + " ms</TD>");
            }
          else
            {
            response.println("<TD class=\"blackBorderBlack3\" NOWRAP ALIGN=RIGHT>" + "---" + " ms</TD>");  
            }

          long averageResponseHeaderReceiveTime = performanceDataRecords[urlTargetIndex].getAverageResponseHeaderReceiveTime();
          if( averageResponseHeaderReceiveTime >= 0 )
            {
            response.println("<TD class=\"blackBorderBlack3\" NOWRAP ALIGN=RIGHT>"+ Lib.formatLong( averageResponseHeaderReceiveTime ) + " ms</TD>");
            }
          else
            {
            response.println("<TD class=\"blackBorderBlack3\" NOWRAP ALIGN=RIGHT>" + "---" + " ms</TD>");  
            }

          long averageResponseContentReceiveTime = performanceDataRecords[urlTargetIndex].getAverageResponseContentReceiveTime();
          if( averageResponseContentReceiveTime >= 0 )
            {
            // With in-depth details, the content receive time links to the throughput graphs
            // popup. The -1 passed as data tick index selects no single sample.
            if( supportsInDepthPerformanceDetails == true )
              {
              String averageDiagramRequestUrl = "javascript:PopupDisplayResponseThroughputGraphsWeblet('"+urlTargetIndex+"','"+(-1)+"')";   
              response.println("<TD class=\"blackBorderBlack3\" NOWRAP ALIGN=RIGHT BGCOLOR=\"#D1DFF5\"><A HREF=\"" + averageDiagramRequestUrl +"\" TITLE=\"Response Content Throughput Charts\">" + Lib.formatLong( averageResponseContentReceiveTime ) + " ms</A></TD>");
              }
            else
              {
              response.println("<TD class=\"blackBorderBlack3\" NOWRAP ALIGN=RIGHT>"+ Lib.formatLong( averageResponseContentReceiveTime ) + " ms</TD>");
              }  
            }
          else
            {
            response.println("<TD class=\"blackBorderBlack3\" NOWRAP ALIGN=RIGHT>" + "---" + " ms</TD>");  
            }
          
          response.println("<TD class=\"blackBorderBlack2\" BGCOLOR=\"#BBBBBB\"><IMG SRC=\"/syteto/webadmininterface/htdocs/000000.gif\" WIDTH=1 HEIGHT=12 BORDER=0></TD>");            

          long minTime = performanceDataRecords[urlTargetIndex].getMinTime();
          if( minTime >= 0 )
            {
            response.println("<TD class=\"blackBorderBlack3\" NOWRAP ALIGN=RIGHT>"+ Lib.formatLong( minTime ) + " ms</TD>");
            }
          else
            {
            response.println("<TD class=\"blackBorderBlack3\" NOWRAP ALIGN=RIGHT>" + "---" + " ms</TD>");  
            }

          long averageTime = performanceDataRecords[urlTargetIndex].getAverageTime();
          if( averageTime >= 0 )
            {
            response.println("<TD class=\"blackBorderBlack3\" NOWRAP ALIGN=RIGHT>"+ Lib.formatLong( averageTime ) + " ms</TD>");
            }
          else
            {
            response.println("<TD class=\"blackBorderBlack3\" NOWRAP ALIGN=RIGHT>" + "---" + " ms</TD>");  
            }
            
          long maxTime = performanceDataRecords[urlTargetIndex].getMaxTime();
          if( maxTime >= 0 )
            {
            response.println("<TD class=\"blackBorderBlack3\" NOWRAP ALIGN=RIGHT>"+ Lib.formatLong( maxTime ) + " ms</TD>");
            }
          else
            {
            response.println("<TD class=\"blackBorderBlack3\" NOWRAP ALIGN=RIGHT>" + "---" + " ms</TD>");  
            }
            
          if( performanceDataRecords[urlTargetIndex].getAverageSize() >= 0 )
            {
            response.println("<TD class=\"blackBorderBlack3\" NOWRAP ALIGN=RIGHT>"+Lib.formatLong( performanceDataRecords[urlTargetIndex].getAverageSize() ) + " bytes</TD>");                  
            }
          else
            {
            response.println("<TD class=\"blackBorderBlack3\" NOWRAP ALIGN=RIGHT>" + "---" + " bytes</TD>");  
            }

          // Same bytes-per-millisecond rule as the details table, with both values required to be
          // positive.
          if( performanceDataRecords[urlTargetIndex].getAverageTime() > 0 &&
              performanceDataRecords[urlTargetIndex].getAverageSize() > 0
            )
            {
            float throughput = (float) performanceDataRecords[urlTargetIndex].getAverageSize() / performanceDataRecords[urlTargetIndex].getAverageTime();
            
            response.println("<TD class=\"blackBorderBlack3\" NOWRAP ALIGN=RIGHT>" + Lib.formatFloat( throughput, 1 ) + " kbytes/sec</TD>");
            }      
          else
            {
            response.println("<TD class=\"blackBorderBlack3\" NOWRAP ALIGN=RIGHT>" + "---" + " kbytes/sec</TD>");  
            }                  
          response.println("</TR>");                 
          response.println("</TABLE>");        
          }
        else
          {
          response.println("<A ID=\"sampleListViewStartId\">&nbsp;</A><BR>");
          }


          // The sample list form. It is read back from the same request that carries getSamples,
          // so a submitted form renders the list with the chosen options and the form shows them
          // again.
          if( performanceDataRecords[urlTargetIndex].hasMinNumberOfPassedPerformanceDataTicks(1) )
            {
            // A checkbox counts as ticked only when its value is exactly 1.
            boolean paramAddPerformanceDetails = request.getParameterAsInt( "dataTickAddPerformanceDetails" ) == 1;
            boolean paramAddTCPIPDetails      = request.getParameterAsInt( "dataTickAddTCPIPDetails" )       == 1;
            boolean paramAddRequestHeader      = request.getParameterAsInt( "dataTickAddRequestHeader" )       == 1;
            boolean paramAddRequestContent     = request.getParameterAsInt( "dataTickAddRequestContent" )      == 1;
            boolean paramAddResponseHeader     = request.getParameterAsInt( "dataTickAddResponseHeader" )      == 1;
            boolean paramAddResponseContent    = request.getParameterAsInt( "dataTickAddResponseContent" )     == 1;        
            
            // A format of -1 falls back to display in the page.
            int dataTickOutputFormat = request.getParameterAsInt( "dataTickOutputFormat" );
            if( dataTickOutputFormat == -1 ) dataTickOutputFormat = DATA_TICK_OUTPUT_FORMAT_DISPLAY_HTML;

            // A GET form whose hidden fields recreate this view for the same key and target, plus
            // getSamples=1 to request the list.
            response.println("<FORM style=\"display: inline\" ACTION=\"" + request.getRequest() + "\" METHOD=\"GET\">");
            response.println("<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"urlAndPageTimeDiagram\">");
            response.println("<INPUT TYPE=HIDDEN NAME=\"key\" VALUE=\"" + key + "\">");
            response.println("<INPUT TYPE=HIDDEN NAME=\"urlTargetIndex\" VALUE=\"" + urlTargetIndex + "\">");
            response.println("<INPUT TYPE=HIDDEN NAME=\"getSamples\" VALUE=\"1\">");

            response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 style=\"margin-bottom:20px\"><TR>");

            response.println("<TD NOWRAP>");            
            response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
            response.println("<TR><TD NOWRAP COLSPAN=4 style=\"padding-bottom:3px\"><B>Get List of All Samples:</B></TD></TR>");
            response.println("<TR>");
            response.println("<TD NOWRAP><INPUT TYPE=\"RADIO\" NAME=\"dataTickOutputFormat\" VALUE=\"" + DATA_TICK_OUTPUT_FORMAT_DISPLAY_HTML + "\"" + checked( dataTickOutputFormat == DATA_TICK_OUTPUT_FORMAT_DISPLAY_HTML ) + "></TD>");
            response.println("<TD NOWRAP>Display</TD>");
            response.println("<TD NOWRAP style=\"padding-left:8px\"><INPUT TYPE=\"RADIO\" NAME=\"dataTickOutputFormat\" VALUE=\"" + DATA_TICK_OUTPUT_FORMAT_DOWNLOAD_HTML + "\"" + checked( dataTickOutputFormat == DATA_TICK_OUTPUT_FORMAT_DOWNLOAD_HTML ) + "></TD>");
            response.println("<TD NOWRAP style=\"padding-right:50px\">Download as HTML Table</TD>");
            response.println("</TR>");
            // The detail checkboxes appear only for URL records. Each keeps its ticked state from
            // the request and is disabled when the add-option does not support it. Browsers do not
            // submit a disabled checkbox.
            if( performanceDataRecords[urlTargetIndex].getDataType() == PerformanceDataRecord.TYPE_PERFORMANCE_DATA )
              {
              response.println("<TR>");
              response.println("<TD NOWRAP><INPUT TYPE=CHECKBOX NAME=\"dataTickAddPerformanceDetails\" VALUE=\"1\"" + checked( request.getParameterAsInt( "dataTickAddPerformanceDetails" ) == 1 ) + disabled( supportsPerformanceDetails == false ) + "></TD>");
              response.println("<TD NOWRAP COLSPAN=3>Include HTTP(S) Protocol Steps</TD>");
              response.println("</TR>");
              
              response.println("<TR>");
              response.println("<TD NOWRAP><INPUT TYPE=CHECKBOX NAME=\"dataTickAddTCPIPDetails\" VALUE=\"1\""      + checked( request.getParameterAsInt( "dataTickAddTCPIPDetails" )      == 1 ) + disabled( supportsTcpStackDetails    == false ) + "></TD>");
              response.println("<TD NOWRAP COLSPAN=3>Include TCP/IP Client-Data and SSL Session ID</TD>");
              response.println("</TR>");
              
              response.println("<TR>");
              response.println("<TD NOWRAP><INPUT TYPE=CHECKBOX NAME=\"dataTickAddRequestHeader\" VALUE=\"1\""      + checked( request.getParameterAsInt( "dataTickAddRequestHeader" )      == 1 ) + disabled( supportsRequestHeaderContent == false ) + "></TD>");
              response.println("<TD NOWRAP COLSPAN=3>Include Request Header</TD>");
              response.println("</TR>");

              response.println("<TR>");
              response.println("<TD NOWRAP><INPUT TYPE=CHECKBOX NAME=\"dataTickAddRequestContent\" VALUE=\"1\""      + checked( request.getParameterAsInt( "dataTickAddRequestContent" )      == 1 ) + disabled( supportsRequestContent == false ) + "></TD>");
              response.println("<TD NOWRAP COLSPAN=3>Include Request Content</TD>");
              response.println("</TR>");

              response.println("<TR>");
              response.println("<TD NOWRAP><INPUT TYPE=CHECKBOX NAME=\"dataTickAddResponseHeader\" VALUE=\"1\""      + checked( request.getParameterAsInt( "dataTickAddResponseHeader" )      == 1 ) + disabled( supportsResponseHeaderContent == false ) + "></TD>");
              response.println("<TD NOWRAP COLSPAN=3>Include Response Header</TD>");
              response.println("</TR>");

              response.println("<TR>");
              response.println("<TD NOWRAP><INPUT TYPE=CHECKBOX NAME=\"dataTickAddResponseContent\" VALUE=\"1\""      + checked( request.getParameterAsInt( "dataTickAddResponseContent" )      == 1 ) + disabled( supportsResponseContent == false ) + "></TD>");
              response.println("<TD NOWRAP COLSPAN=3>Include Response Content</TD>");
              response.println("</TR>");
              }
            response.println("</TABLE>");
            response.println("</TD>");

            response.println("<TD NOWRAP VALIGN=BOTTOM style=\"padding-left:20px\"><INPUT TYPE=SUBMIT VALUE=\"Get Samples\"></TD>");

            response.println("</TR></TABLE>");
            response.println("</FORM>");
            
            
            // Builds the sample list only after a submit. The export file collects one header line
            // and one line per sample, and is then either printed as a table or stored for
            // download.
            if( request.getParameterAsInt("getSamples") == 1 )
              {
              String dataTickFilename = new String( "ExportMeasuredDataTicks_"+urlTargetIndex + ".html" );
              DataExportFile exportFile = new DataExportFile( dataTickFilename, ';', '.' );
              
              // detect extension type

              int extType = 0;
              
              // The extension type is taken from the first, earliest sample and then decides the
              // request and response columns for the header and for every row.
              if( ticks.length > 0 )
                {
                if( ticks[0].hasDataTickExtension() == true )
                  {
                  extType = ticks[0].getDataTickExtension().getExtType();
                  }
                }
              
              boolean dynaTraceContent = false;

              // The optional response header field column needs both the setup loaded by
              // readFromDisk to have it enabled and the samples to report such values.
              WebAdminDynaTraceSetup dynaTraceSetup = WebAdminDynaTraceSetup.readFromDisk();
              
              if( dynaTraceSetup.getEnableDynaTraceOnGUI() == true )
                {
                dynaTraceContent = PerformanceDataTick.hasDynaTraceResponseHeaderFieldValues( ticks );
                }
              

              // Header columns must appear in the same order and under the same conditions as the
              // cells added per sample below, or the columns shift.
              exportFile.setTableHeader( true );

              exportFile.addTextItem( "No." );
              exportFile.addTextItem( "Sample Measured on" );
              exportFile.addTextItem( "Offset [ms]" );
              exportFile.addTextItem( "Offset [min:sec.ms]" );
              exportFile.addTextItem( "Response Time [ms]" );
              if( dynaTraceContent == true ) 
                {
                exportFile.addTextItem( "dynaTrace Response" );
                }
              
              if( supportsPerformanceDetails == true && paramAddPerformanceDetails == true )
                {
                // An empty grey column separates the base columns from the phase times, and each
                // row adds the same empty cell.
                exportFile.addEmptyItem().setHtmlBgColor( "EEEEEE" );
                exportFile.addTextItem( "DNS Time [ms]" );
                exportFile.addTextItem( "Net Con Time [ms]" );
                exportFile.addTextItem( "SSL/TLS Time [ms]" );
                exportFile.addTextItem( "Req Trm Time [ms]" );
                exportFile.addTextItem( "Wait Time [ms]" );
                exportFile.addTextItem( "Header Rcv Time [ms]" );
                exportFile.addTextItem( "Content Rcv Time [ms]" );
                }
              if( supportsTcpStackDetails == true && paramAddTCPIPDetails == true )
                {
                exportFile.addTextItem( "TCP/IP Local Address" );
                exportFile.addTextItem( "TCP/IP Local Port" );
                exportFile.addTextItem( "TCP/IP Remote Address" );
                exportFile.addTextItem( "TCP/IP Remote Port" );
                exportFile.addTextItem( "Network Conn. First Init." );
                exportFile.addTextItem( "Network Conn. Reused" );
                exportFile.addTextItem( "SSL Session ID" );
                }
              // The header and the rows test the request and response parts against the extension
              // type, while the phase and TCP parts use the flags computed from the add-option.
              if( PerformanceDataTickExtension.extTypeSupportsRequestHeader( extType ) == true && paramAddRequestHeader == true )
                {
                exportFile.addTextItem( "Request Header" );
                }
              if( PerformanceDataTickExtension.extTypeSupportsRequestContent( extType ) == true && paramAddRequestContent == true )
                {
                exportFile.addTextItem( "Request Content" );
                }
              if( PerformanceDataTickExtension.extTypeSupportsResponseHeader( extType ) == true && paramAddResponseHeader == true )
                {
                exportFile.addTextItem( "Response Header" );
                }
              if( PerformanceDataTickExtension.extTypeSupportsResponseContent( extType ) == true && paramAddResponseContent == true )
                {
                exportFile.addTextItem( "Response Content" );
                }

              exportFile.nextLine();
              
              for( int k=0; k<ticks.length; k++ )
                {
                // Offset from the test start. A sample taken 95,250 ms after the start gives 95250
                // in the ms column and a minute form from formatElapsedMillisToMinutes.
                long msOffset = ticks[k].getDateAndTime() - performanceData.getStartDate();

                // Sample numbers start at 1 and follow the time order of the sorted array.
                exportFile.addIntItem( k+1 );
                exportFile.addTextItem( ZoneTime.dateToShortString( new Date(ticks[k].getDateAndTime()), true ) );
                exportFile.addIntItem( (int) msOffset );
                exportFile.addTextItem( Lib.formatElapsedMillisToMinutes(msOffset) );
                exportFile.addIntItem( ticks[k].getResponseTime() );

                if( dynaTraceContent == true )
                  {
                  // A sample with no extension, or with no value, gets an empty cell so the column
                  // stays aligned.
                  if( ticks[k].hasDataTickExtension() == true )
                    {
                    String responseHeaderField = ticks[k].getDataTickExtension().getDynaTraceResponseHeaderFieldValue(); 
                    if( responseHeaderField != null )
                      {
                      // In the displayed table the value becomes a link that passes the sample
                      // number, the response time and the Base64 form of the value to the client
                      // command popup. The download keeps only the text.
                      if( dataTickOutputFormat == DATA_TICK_OUTPUT_FORMAT_DISPLAY_HTML )
                        {
                        String value64 = Base64Encoder.encodeForCGI( responseHeaderField );
                        String hyperlink = "<A HREF=\"javascript:PopupStartDynaTraceClientCommand('" + (k+1) + "','" + ticks[k].getResponseTime() + "','" + value64 + "')\" TITLE=\"Call dynaTrace Diagnostics Client\">" + Lib.toHtmlText( responseHeaderField ) + "</A>";                                                                 
                        exportFile.addRawTextItem( hyperlink );  
                        }
                      else
                        {
                        exportFile.addTextItem( responseHeaderField );
                        }
                      } 
                    else
                      {
                      exportFile.addEmptyItem();
                      }
                    }
                  else
                    {
                    exportFile.addEmptyItem();
                    }
                  }
                
                // Extension columns are filled only when the first sample had an extension type
                // and this sample has an extension object.
                if( extType > 0 )
                  {
                  PerformanceDataTickExtension dEx = ticks[k].getDataTickExtension();
                  if( dEx != null )
                    {
                    if( supportsPerformanceDetails == true && paramAddPerformanceDetails == true )
                      {
                      // The grey separator again, matching the header.
                      exportFile.addEmptyItem().setHtmlBgColor( "EEEEEE" );
                      
                      // Each phase time is written as an int cell when it is non-negative,
                      // otherwise as an empty cell.
                      long dnsResolveTime = dEx.getDNSResolveTime();
                      if( dnsResolveTime >= 0 )
                        {
                        exportFile.addIntItem( (int) dnsResolveTime );
                        }
                      else
                        {
                        exportFile.addEmptyItem();
                        }
                      
                      long networkEstablishTime = dEx.getNetworkEstablishTime();
                      if( networkEstablishTime >= 0 )
                        {
                        exportFile.addIntItem( (int) networkEstablishTime );
                        }
                      else
                        {
                        exportFile.addEmptyItem();
                        }
                      
                      long sslHandshakeTime = dEx.getSSLHandshakeTime();
                      if( sslHandshakeTime >= 0 )
                        {
                        exportFile.addIntItem( (int) sslHandshakeTime );
                        }
                      else
                        {
                        exportFile.addEmptyItem();
                        }
  
                      long requestTransmitTime = dEx.getRequestTransmitTime();
                      if( requestTransmitTime >= 0 )
                        {
                        exportFile.addIntItem( (int) requestTransmitTime );
                        }
                      else
                        {
                        exportFile.addEmptyItem();
                        }
                      
                      long responseHeaderWaitTime = dEx.getResponseHeaderWaitTime();
                      if( responseHeaderWaitTime >= 0 )
                        {
                        exportFile.addIntItem( (int) responseHeaderWaitTime );
                        }
                      else
                        {
                        exportFile.addEmptyItem();
                        }
                      
                      long responseHeaderReceiveTime = dEx.getResponseHeaderReceiveTime();
                      if( responseHeaderReceiveTime >= 0 )
                        {
                        exportFile.addIntItem( (int) responseHeaderReceiveTime );
                        }
                      else
                        {
                        exportFile.addEmptyItem();
                        }
  
                      long responseContentReceiveTime = dEx.getResponseContentReceiveTime();
                      if( responseContentReceiveTime >= 0 )
                        {
                        exportFile.addIntItem( (int) responseContentReceiveTime );
                        }
                      else
                        {
                        exportFile.addEmptyItem();
                        }
                      }
                    
                    if( supportsTcpStackDetails == true && paramAddTCPIPDetails == true )
                      {
                      // TCP fields: a null address, a port of -1, a socket timestamp of -1, a
                      // reuse count of -1 or a null session id each produce an empty cell.
                      String tcpClientIPAddress = dEx.getTcpClientIPAddress();
                      if( tcpClientIPAddress != null )
                        {
                        exportFile.addTextItem( tcpClientIPAddress );
                        }
                      else
                        {
                        exportFile.addEmptyItem();
                        }
                      
                      int tcpClientIPPort = dEx.getTcpClientIPPort();
                      if( tcpClientIPPort != -1 )
                        {
                        exportFile.addTextItem( "" + tcpClientIPPort );
                        }
                      else
                        {
                        exportFile.addEmptyItem();
                        }
                      
                      String remoteTcpIPAddress = dEx.getRemoteTCPAddress();
                      if( remoteTcpIPAddress != null )
                        {
                        exportFile.addTextItem( remoteTcpIPAddress );
                        }
                      else
                        {
                        exportFile.addEmptyItem();
                        }

                      int remoteTcpIPPort = dEx.getRemoteTCPPort();
                      if( remoteTcpIPPort != -1 )
                        {
                        exportFile.addTextItem( "" + remoteTcpIPPort );
                        }
                      else
                        {
                        exportFile.addEmptyItem();
                        }
                      
                      // The socket creation time is formatted the same way as the sample time.
                      long socketCreateTimestamp = dEx.getSocketCreateTimestamp();
                      if( socketCreateTimestamp != -1 )
                        {
                        exportFile.addTextItem( ZoneTime.dateToShortString( new Date(socketCreateTimestamp), true ) );
                        }
                      else
                        {
                        exportFile.addEmptyItem();
                        }
                      
                      int tcpConnectionReuseCount = dEx.getTcpConnectionReuseCount();
                      if( tcpConnectionReuseCount != -1 )
                        {
                        exportFile.addIntItem( tcpConnectionReuseCount );
                        }
                      else
                        {
                        exportFile.addEmptyItem();
                        }
                      
                      String stringSSLSessionId = dEx.getSSLSessionId();
                      if( stringSSLSessionId != null )
                        {
                        exportFile.addTextItem( stringSSLSessionId );
                        }
                      else
                        {
                        exportFile.addEmptyItem();
                        }
                      }
                    
                    if( paramAddRequestHeader == true && PerformanceDataTickExtension.extTypeSupportsRequestHeader( extType ) == true )
                      {
                      String requestHeader = dEx.getRequestHeaderString();
                      if( requestHeader != null )
                        {
                        exportFile.addTextItem( requestHeader );
                        }
                      else
                        {
                        exportFile.addEmptyItem();
                        }
                      }
                    
                    if( paramAddRequestContent == true && PerformanceDataTickExtension.extTypeSupportsRequestContent( extType ) == true )
                      {
                      byte[] stringRequestContent = dEx.getRequestContent();
                      if( stringRequestContent != null )
                        {                      
                        // Content goes in as text only when Lib.isAsciiContent accepts it, with
                        // 512 as the second argument; otherwise the cell is empty. new
                        // String(bytes) decodes with the platform default charset.
                        if( Lib.isAsciiContent( stringRequestContent, 512 ) == true )
                          {
                          exportFile.addTextItem( new String(stringRequestContent) );
                          }
                        else
                          {  
                          exportFile.addEmptyItem();
                          }
                        }
                      else
                        {
                        exportFile.addEmptyItem();
                        }
                      }
                    
                    if( paramAddResponseHeader == true && PerformanceDataTickExtension.extTypeSupportsResponseHeader( extType ) == true )
                      {
                      String responseHeader = dEx.getResponseHeaderString();
                      if( responseHeader != null )
                        {
                        exportFile.addTextItem( responseHeader );
                        }
                      else
                        {
                        exportFile.addEmptyItem();
                        }
                      }
                    
                    if( paramAddResponseContent == true && PerformanceDataTickExtension.extTypeSupportsResponseContent( extType ) == true )
                      {
                      byte[] responseContentBytes = dEx.getResponseContent();
                      if( responseContentBytes != null )
                        {                      
                        if( Lib.isAsciiContent( responseContentBytes, 512 ) == true )
                          {
                          exportFile.addTextItem( new String(responseContentBytes) );
                          }
                        else
                          {        
                          exportFile.addEmptyItem();
                          }
                        }
                      else
                        {
                        exportFile.addEmptyItem();
                        }
                      }

                    }
                  }
                
                exportFile.nextLine();
                }
              
              
              // Display mode prints the table and then scrolls to sampleListViewStartId, which
              // exists for both record types.
              if( dataTickOutputFormat == DATA_TICK_OUTPUT_FORMAT_DISPLAY_HTML )
                {
                response.println( exportFile.toHtmlTable() );
                
                response.println("<script type=\"text/javascript\">");
                response.println("<!--");
                response.println("document.getElementById('sampleListViewStartId').scrollIntoView(true);");
                response.println("// -->");
                response.println("</script>");
                }
              
              if( dataTickOutputFormat == DATA_TICK_OUTPUT_FORMAT_DOWNLOAD_HTML )
                {
                // Download mode stores the export in WebAdminHashtable and opens a small popup on
                // the export weblet, passing the filename Base64-encoded.
                exportFile.putToWebAdminHashtable();  
                
                String b64 = Base64Encoder.encodeForCGI( dataTickFilename );
                
                String downloadURL = "/syteto/webadmininterface/ExportDataFileDisplayWeblet?filenameB64=" + b64 + "&exportTarget=" + 4;
                
                popupDownload( request, response, downloadURL );                 
                }                
              }
            }
        
          // This parameter is set by the percentile links in the tables; the script scrolls to the
          // percentile image printed above.
          if( request.getParameterAsInt("scrollToPercentile") == 1 )
            {
            response.println("<script type=\"text/javascript\">");
            response.println("<!--");
            response.println("document.getElementById('percentileImgId').scrollIntoView(true);");
            response.println("// -->");
            response.println("</script>");            
            }
          
        response.println("<BR>&nbsp;<BR>");
        }
      }

    // Concurrent users diagram. Several views below share this pattern: an image URL on a diagram
    // weblet, a download variant, a variant naming the image map, and a variant that also names
    // the value cell. The last one is preloaded and shown with usemap, and its map HTML is read
    // from WebAdminHashtable and printed. The size comes from the thread image weblet's defaults.
    if( action.equalsIgnoreCase( "concurrentUserDiagram" ) == true )
      {
      response.println("<P>");

      String imgUrl   = "/syteto/webadmininterface/AnalyseLoadtestResultThreadImageWeblet?key_0=" + key;
      String downloadUrl = new String( imgUrl ) + "&download=1";
      String imageMapUrl = imgUrl + "&imageMapName=ImageMapConcurrentUsers";
      String valuePopupUrl = imageMapUrl + "&innerHtmlValueElementName=" + "valueTextConcurrentUsersID";

      int width   = AnalyseLoadtestResultThreadImageWeblet.getDefaultWidth();
      int height  = AnalyseLoadtestResultThreadImageWeblet.getDefaultHeight();

      preloadImage( request, valuePopupUrl);

      response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
      response.println("<TR>");
      response.println("<TD ROWSPAN=2>");
      response.println("<IMG SRC=\"" + valuePopupUrl + "\" WIDTH=" + width  + " HEIGHT=" + height + " usemap=\"#ImageMapConcurrentUsers\" BORDER=0>");
      
      String value = WebAdminHashtable.getString( "ImageMapConcurrentUsers", null );
      if( value != null )
        {
        response.println( value );
        }

      response.println("</TD>");                  

      response.println("<TD NOWRAP VALIGN=TOP HEIGHT=20 style=\"padding-left:20px;padding-top:4px\"><A HREF=\"" + downloadUrl + "\" class=\"smallFormText\">Save image to disk</A></TD>");
      response.println("</TR>");               
      // The empty cell whose ID was passed as innerHtmlValueElementName, placed beside the image.
      response.println("<TR><TD VALIGN=TOP WIDTH=160 style=\"padding-left:20px\" ID=\"valueTextConcurrentUsersID\" height=100>&nbsp;</TD></TR>");

      response.println("</TABLE>");
      }  

    // Outstanding requests, drawn with the same image map pattern under its own map name and value
    // cell ID.
    if( action.equalsIgnoreCase( "outstandingRequestsDiagram" ) == true )
      {
      response.println("<P>");

      String imgUrl   = "/syteto/webadmininterface/AnalyseLoadtestResultOutstandingRequestsImageWeblet?key_0=" + key;
      String downloadUrl = new String( imgUrl ) + "&download=1";
      String imageMapUrl = imgUrl + "&imageMapName=ImageMapOutstandingRequests";
      String valuePopupUrl = imageMapUrl + "&innerHtmlValueElementName=" + "valueTextOutstandingRequestsID";

      int width   = AnalyseLoadtestResultThreadImageWeblet.getDefaultWidth();
      int height  = AnalyseLoadtestResultThreadImageWeblet.getDefaultHeight();

      preloadImage( request, valuePopupUrl);

      response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
      response.println("<TR>");
      response.println("<TD ROWSPAN=2>");
      response.println("<IMG SRC=\"" + valuePopupUrl + "\" WIDTH=" + width  + " HEIGHT=" + height + " usemap=\"#ImageMapOutstandingRequests\" BORDER=0>");
      
      String value = WebAdminHashtable.getString( "ImageMapOutstandingRequests", null );
      if( value != null )
        {
        response.println( value );
        }

      response.println("</TD>");                  

      response.println("<TD NOWRAP VALIGN=TOP HEIGHT=20 style=\"padding-left:20px;padding-top:4px\"><A HREF=\"" + downloadUrl + "\" class=\"smallFormText\">Save image to disk</A></TD>");
      response.println("</TR>");               
      response.println("<TR><TD VALIGN=TOP WIDTH=160 style=\"padding-left:20px\" ID=\"valueTextOutstandingRequestsID\" height=100>&nbsp;</TD></TR>");


      response.println("</TABLE>");      
      }        
      
    // Average session time, drawn with the same image map pattern.
    if( action.equalsIgnoreCase( "avSessionTimeDiagram" ) == true )
      {
      response.println("<P>");

      String imgUrl   = "/syteto/webadmininterface/AnalyseLoadtestResultAvSessionImageWeblet?key_0=" + key;
      String downloadUrl = new String( imgUrl ) + "&download=1";
      String imageMapUrl = imgUrl + "&imageMapName=ImageMapSessionTime";
      String valuePopupUrl = imageMapUrl + "&innerHtmlValueElementName=" + "valueTextSessionTimeID";

      int width   = AnalyseLoadtestResultThreadImageWeblet.getDefaultWidth();
      int height  = AnalyseLoadtestResultThreadImageWeblet.getDefaultHeight();

      preloadImage( request, valuePopupUrl);

      response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
      response.println("<TR>");
      response.println("<TD ROWSPAN=2>");
      response.println("<IMG SRC=\"" + valuePopupUrl + "\" WIDTH=" + width  + " HEIGHT=" + height + " usemap=\"#ImageMapSessionTime\" BORDER=0>");
      
      String value = WebAdminHashtable.getString( "ImageMapSessionTime", null );
      if( value != null )
        {
        response.println( value );
        }

      response.println("</TD>");                  

      response.println("<TD NOWRAP VALIGN=TOP HEIGHT=20 style=\"padding-left:20px;padding-top:4px\"><A HREF=\"" + downloadUrl + "\" class=\"smallFormText\">Save image to disk</A></TD>");
      response.println("</TR>");               
      response.println("<TR><TD VALIGN=TOP WIDTH=160 style=\"padding-left:20px\" ID=\"valueTextSessionTimeID\" height=100>&nbsp;</TD></TR>");


      response.println("</TABLE>");            
      }      
      
    // Response time per page: a bar chart over all pages for the average or percentile types, or
    // small diagrams per page for the detail type.
    if( action.equalsIgnoreCase( "sessionTimePerPageDiagram" ) == true )
      {
      response.println("<P>");

      int pageBreakIndex[] = performanceData.getPageBreakIndexes();

      // True when any page has at least five passed measurements. Only the detail type uses it.
      boolean dataFound = false;

      for( int k=0; k<pageBreakIndex.length; k++ )
        {
        if( performanceDataRecords[pageBreakIndex[k]].hasMinNumberOfPassedPerformanceDataTicks(5) )
          {
          dataFound = true;
          break;
          }
        }

      // Diagram type 1 (average), 2 (90% percentile) or 3 (detail per page); -1 becomes 1.
      int sessionTimePerPageDiagramType = request.getParameterAsInt( "sessionTimePerPageDiagramType" );
      if( sessionTimePerPageDiagramType == -1 ) sessionTimePerPageDiagramType = 1; // default: average

      int startPageIndex = 0;
      
      // startPage is the zero-based index of the first page of the current group of 20. Without
      // the parameter the first group is shown.
      if( request.getParameter("startPage") != null )
        {
        startPageIndex = request.getParameterAsInt("startPage");
        }
      
      response.println("<FORM style=\"display: inline\" ACTION=\"" + request.getRequest() + "\" METHOD=\"POST\">");
      response.println("<INPUT TYPE=HIDDEN NAME=\"key\" VALUE=\"" + key + "\">");
      response.println("<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"sessionTimePerPageDiagram\">");
      
      // With more than 20 pages a selector offers one option per group of 20. For 45 pages the
      // options read "Page #1 - #20", "#21 - #40" and "#41 - #45", with the values 0, 20 and 40.
      if( pageBreakIndex.length > 20 )
        {
        response.println("<SELECT NAME=\"startPage\" SIZE=\"1\" class=\"smallFormText\" onchange=\"this.form.submit();\">");
        for( int n=0; n<pageBreakIndex.length; n++ )
          {
          if( (n % 20) == 0 ) 
            {
            int startPageNo = n;
            int endPageNo   = n + 20 - 1;
            // The last group ends at the last page.
            if( endPageNo >= pageBreakIndex.length )
              {
              endPageNo = pageBreakIndex.length - 1;
              }
            response.println("<OPTION VALUE=\"" + startPageNo + "\"" + selected( startPageIndex == n ) + ">Page #" + (startPageNo+1) + " - #" + (endPageNo+1) + "</OPTION>");
            }
          }
        response.println("</SELECT>");
        }     
      
      response.println("<INPUT TYPE=RADIO NAME=\"sessionTimePerPageDiagramType\" VALUE=\"1\"" + checked( sessionTimePerPageDiagramType == 1 ) + " onclick =\"this.form.submit();\">&nbsp;Average");
      response.println("<INPUT TYPE=RADIO NAME=\"sessionTimePerPageDiagramType\" VALUE=\"2\"" + checked( sessionTimePerPageDiagramType == 2 ) + " onclick =\"this.form.submit();\">&nbsp;90% Percentile");      
      response.println("<INPUT TYPE=RADIO NAME=\"sessionTimePerPageDiagramType\" VALUE=\"3\"" + checked( sessionTimePerPageDiagramType == 3 ) + " onclick =\"this.form.submit();\">&nbsp;Detail per Page");
      response.println("</FORM>");

      response.println("<BR><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=8><BR>");

      if( sessionTimePerPageDiagramType == 1 || sessionTimePerPageDiagramType == 2 )
        {
        response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");

        response.println("<TR><TD COLSPAN=2>");
        
        String imgUrl = "/syteto/webadmininterface/SessionTimePerPageBarChartImageWeblet?key_0=" + key + "&BW=560&RB=310&BH=282" + 
                        "&startPage=" + startPageIndex + 
                        "&sessionTimePerPageDiagramType=" + sessionTimePerPageDiagramType;
               
        String imageMapUrl = imgUrl + "&imageMapName=ImageMapResponseTimePerPage";
        
        // The URL overrides BW, RB and BH, so the IMG size is the default size corrected by each
        // override minus its default. Width adds (310 − default RB) and (560 − default BW), and
        // height adds (282 − default BH). When the defaults equal the overrides, the size is
        // unchanged.
        int width  = SessionTimePerPageBarChartImageWeblet.getDefaultWidth() + (310 - SessionTimePerPageBarChartImageWeblet.getDefaultRB() + (560-SessionTimePerPageBarChartImageWeblet.getDefaultBW()) );
        int height = SessionTimePerPageBarChartImageWeblet.getDefaultHeight() + (282-SessionTimePerPageBarChartImageWeblet.getDefaultBH()) ;

        preloadImage( request, imageMapUrl );

        response.println("<IMG SRC=\"" + imageMapUrl  + "\" WIDTH=" + width + " HEIGHT=" + height + " usemap=\"#ImageMapResponseTimePerPage\" BORDER=0 style=\"margin-bottom: 6px;\">");
        
        String value = WebAdminHashtable.getString( "ImageMapResponseTimePerPage", null );
        if( value != null )
          {
          response.println( value );
          }
        
        response.println("</TD></TR>");
        
        response.println("<TR>");      
        response.println("<TD><I>Hint: Click inside the diagram on the <IMG SRC=\"/syteto/webadmininterface/htdocs/FF0000.gif\" WIDTH=5 HEIGHT=10> bars to display details</I></TD>");

        String downloadUrl = imageMapUrl + "&download=1";
        
        response.println("<TD ALIGN=RIGHT><A HREF=\"" + downloadUrl + "\" class=\"smallFormText\">Save image to disk</A></TD>");
        
        response.println("</TR>");
        response.println("</TABLE>");

        }

      // Detail per page starts at startPage and visits at most 20 pages. Pages with fewer than
      // five passed measurements are skipped but still counted, so a group can show fewer than 20
      // diagrams.
      if( sessionTimePerPageDiagramType == 3 ) // detail per page
        {
        if( dataFound == false )
          {
          response.println("&nbsp;<B>[not enough data collected]</B>");
          }
        else
          {
          response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");

          int count = 0;
          for( int n= startPageIndex; n<pageBreakIndex.length; n++ )
            {
            count++;
            
            if( performanceDataRecords[pageBreakIndex[n]].hasMinNumberOfPassedPerformanceDataTicks(5) )
              {
              // A spacer row precedes every page except page 0, including the first page of a
              // later group.
              if( n > 0 )
                {
                response.println("<TR><TD NOWRAP COLSPAN=3><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=20></TD></TR>");
                }  

              response.println("<TR><TD NOWRAP COLSPAN=3>&nbsp;<B>" + Lib.toHtmlText(performanceDataRecords[pageBreakIndex[n]].getInfoText()) + "</B></TD></TR>");
              response.println("<TR><TD NOWRAP COLSPAN=3><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=5></TD></TR>");

              response.println("<TR>");

              // The small diagrams request W=320, H=160 and BB=50, and the IMG size below adds the
              // weblet's default borders to these.
              String imgUrl = "/syteto/webadmininterface/AnalyseLoadtestResultDataTickImageWeblet?key_0=" + key + "&imgUrlTragetIndex=" + pageBreakIndex[n] + "&W=320&H=160&BB=50&smallImage=1"; 
              String ownerDiagramRequestUrl = request.getRequest() + "?&action=urlAndPageTimeDiagram" + "&key=" + key + "&urlTargetIndex=" + pageBreakIndex[n];

              // Width is the default left border + 320 + the default right border. Height is the
              // default top border + 160 + the 50 from BB.
              int width  = AnalyseLoadtestResultDataTickImageWeblet.getDefaultLB() + 320 + AnalyseLoadtestResultDataTickImageWeblet.getDefaultRB();
              int height = AnalyseLoadtestResultDataTickImageWeblet.getDefaultTB() + 160 + 50;
              
              response.println("<TD NOWRAP>");
              response.println("<A HREF=\"" + ownerDiagramRequestUrl + "\"><IMG SRC=\"" + imgUrl + "\" WIDTH=" + width + " HEIGHT=" + height + " BORDER=0 TITLE=\"View Larger Diagram\"></A>");
              response.println("</TD>");
              
              response.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=16 HEIGHT=1></TD>");
              
              // percentile
              
              String percentileImgUrl = "/syteto/webadmininterface/AnalyseLoadtestResultPagePercentileImageWeblet?key=" + key + "&urlTargetIndex=" + pageBreakIndex[n] + "&W=320&H=160&BB=50&smallImage=1"; 
              // Clicking the small percentile image opens the full time diagram for that page and
              // scrolls to its percentile.
              String percentileDiagramRequestUrl = request.getRequest() + "?&action=urlAndPageTimeDiagram" + "&key=" + key + "&urlTargetIndex=" + pageBreakIndex[n] + "&scrollToPercentile=1";

              int mxWidth  = AnalyseLoadtestResultPagePercentileImageWeblet.getDefaultLB() + 320 + AnalyseLoadtestResultPagePercentileImageWeblet.getDefaultRB();
              int mxHeight = AnalyseLoadtestResultPagePercentileImageWeblet.getDefaultTB() + 160 + 50;
              
              response.println("<TD NOWRAP>");
              response.println("<A HREF=\"" + percentileDiagramRequestUrl + "\"><IMG SRC=\"" + percentileImgUrl + "\" WIDTH=" + mxWidth + " HEIGHT=" + mxHeight + " BORDER=0 TITLE=\"View Larger Diagram\"></A>");
              response.println("</TD>");                

              response.println("</TR>");
              }
            
            if( count == 20 ) break;
            }  
        
          response.println("</TABLE>");
          }
        }
      }      
    
    // Response time per URL, with four sub-types chosen by radio buttons: 1 average and 2
    // percentile as a bar chart, 3 the most time-consuming URL per page, and 4 times per media
    // type.
    if( action.equalsIgnoreCase( "responseTimePerUrlDiagram" ) == true )
      {
      response.println("<P>");
      
      int responseTimePerUrlDiagramType = request.getParameterAsInt( "responseTimePerUrlDiagramType" );
      if( responseTimePerUrlDiagramType == -1 ) responseTimePerUrlDiagramType = 1; // default: average
      
      response.println("<FORM style=\"display: inline\" ACTION=\"" + request.getRequest() + "\" METHOD=\"POST\">");
      response.println("<INPUT TYPE=HIDDEN NAME=\"key\" VALUE=\"" + key + "\">");
      response.println("<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"responseTimePerUrlDiagram\">");
      response.println("<INPUT TYPE=RADIO NAME=\"responseTimePerUrlDiagramType\" VALUE=\"1\"" + checked( responseTimePerUrlDiagramType == 1 ) + " onclick =\"this.form.submit();\">&nbsp;Average");
      response.println("<INPUT TYPE=RADIO NAME=\"responseTimePerUrlDiagramType\" VALUE=\"2\"" + checked( responseTimePerUrlDiagramType == 2 ) + " onclick =\"this.form.submit();\">&nbsp;90% Percentile");      
      response.println("<INPUT TYPE=RADIO NAME=\"responseTimePerUrlDiagramType\" VALUE=\"3\"" + checked( responseTimePerUrlDiagramType == 3 ) + " onclick =\"this.form.submit();\">&nbsp;Most Time-Consuming URL in Page");
      response.println("<INPUT TYPE=RADIO NAME=\"responseTimePerUrlDiagramType\" VALUE=\"4\"" + checked( responseTimePerUrlDiagramType == 4 ) + " onclick =\"this.form.submit();\">&nbsp;Response Time per Media Type");
      response.println("</FORM>");
      
      response.println("<BR><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=8><BR>");

      // -----------------------------------------------------------------------------------------------------------------
      
      if( responseTimePerUrlDiagramType == 1 || responseTimePerUrlDiagramType == 2 ) // average or percentile
        {
        response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");

        response.println("<TR><TD COLSPAN=2>");
        
        String imgUrl = "/syteto/webadmininterface/AnalyseLoadtestResultResponseTimePerUrlImageWeblet?key_0=" + key + "&BW=400&RB=470&BH=282" + "&responseTimePerUrlDiagramType=" + responseTimePerUrlDiagramType;

        String imageMapUrl = imgUrl + "&imageMapName=ImageMapTopResponseTimePerUrl";
        
        // The same size correction as the per-page chart, here for BW=400, RB=470 and BH=282.
        int width  = AnalyseLoadtestResultResponseTimePerUrlImageWeblet.getDefaultWidth() + (470 - AnalyseLoadtestResultResponseTimePerUrlImageWeblet.getDefaultRB() + (400-AnalyseLoadtestResultResponseTimePerUrlImageWeblet.getDefaultBW()));
        int height = AnalyseLoadtestResultResponseTimePerUrlImageWeblet.getDefaultHeight() + (282-AnalyseLoadtestResultResponseTimePerUrlImageWeblet.getDefaultBH()) ;

        preloadImage( request, imageMapUrl );
        
        response.println("<IMG SRC=\"" + imageMapUrl + "\" WIDTH=" + width + " HEIGHT=" + height + " usemap=\"#ImageMapTopResponseTimePerUrl\" BORDER=0 style=\"margin-bottom: 6px;\">");
        
        String value = WebAdminHashtable.getString("ImageMapTopResponseTimePerUrl", null );
        if( value != null )
          {
          response.println( value );
          }
        
        response.println("</TD></TR>");
        
        response.println("<TR>");      
        response.println("<TD><I>Hint: Click inside the diagram on the <IMG SRC=\"/syteto/webadmininterface/htdocs/FF0000.gif\" WIDTH=5 HEIGHT=10> bars to display details</I></TD>");

        String downloadUrl = imageMapUrl + "&download=1";
        
        response.println("<TD ALIGN=RIGHT><A HREF=\"" + downloadUrl + "\" class=\"smallFormText\">Save image to disk</A></TD>");
        
        response.println("</TR>");
        response.println("</TABLE>");
        }

      // -----------------------------------------------------------------------------------------------------------------
      
      if( responseTimePerUrlDiagramType == 3 ) // most time-consuming url in page
        {
        displayMostTimeConsumingUrlPerPage( request, response, key, performanceData );
        }

      // -----------------------------------------------------------------------------------------------------------------

      if( responseTimePerUrlDiagramType == 4 ) // response time per mime type
        {
        // selectPageNumber is one-based, and -1 selects the summary over all pages.
        int selectPageNumber = request.getParameterAsInt( "selectPageNumber" );
        
        response.println("<FORM style=\"display: inline\" ACTION=\"" + request.getRequest() + "\" METHOD=\"POST\">");
        response.println("<INPUT TYPE=HIDDEN NAME=\"key\" VALUE=\"" + key + "\">");
        response.println("<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"responseTimePerUrlDiagram\">");
        response.println("<INPUT TYPE=HIDDEN NAME=\"responseTimePerUrlDiagramType\" VALUE=\"4\">");

        int[] pageBreakIndex = performanceData.getPageBreakIndexes();

        // Values above the page count are clamped to the last page, so with 7 pages a 9 becomes 7.
        if( selectPageNumber > pageBreakIndex.length ) selectPageNumber = pageBreakIndex.length;
        
        response.println("<SELECT NAME=\"selectPageNumber\" onchange =\"this.form.submit();\">");
        response.println("<OPTION VALUE=\"-1\"" + selected(selectPageNumber == -1) + ">Summary Over All Pages</OPTION>");
        for( int n=0; n<pageBreakIndex.length; n++ )
          {
          // Page options use n+1 as their value, so the first page is 1, matching the one-based
          // number sent to the image weblet.
          response.println("<OPTION VALUE=\"" + (n+1) + "\"" + selected(selectPageNumber == (n+1)) + ">" + Lib.toHtmlText( performanceDataRecords[ pageBreakIndex[n] ].getInfoText() ) + "</OPTION>");
          }
        response.println("</SELECT>");        
        response.println("</FORM><BR>");

        String imgUrl = "/syteto/webadmininterface/AnalyseLoadtestResultResponseTimePerMimeTypeImageWeblet?key_0=" + key + "&selectPageNumber=" + selectPageNumber + "&RB=480";
        String downloadUrl = imgUrl + "&download=1";
        // The width is corrected for the RB=480 override, and the height stays at the default.
        int width  = AnalyseLoadtestResultResponseTimePerMimeTypeImageWeblet.getDefaultWidth() + (480 - AnalyseLoadtestResultResponseTimePerMimeTypeImageWeblet.getDefaultRB());
        int height = AnalyseLoadtestResultResponseTimePerMimeTypeImageWeblet.getDefaultHeight();
        response.println("<A HREF=\"" + downloadUrl + "\"><IMG SRC=\"" + imgUrl + "\" WIDTH=" + width + " HEIGHT=" + height + " BORDER=0 STYLE=\"margin-top:10px\" TITLE=\"Download: Save Image to Disk\"></A>");
        }
      
      
      }
    
    // Web transaction rate, drawn with the same image map pattern.
    if( action.equalsIgnoreCase( "webTransactionRateDiagram" ) == true )
      {
      response.println("<P>");

      String imgUrl   = "/syteto/webadmininterface/AnalyseLoadtestResultWebtransactionRateImageWeblet?key_0=" + key;
      String downloadUrl = new String( imgUrl ) + "&download=1";
      String imageMapUrl = imgUrl + "&imageMapName=ImageMapWebTransaction";
      String valuePopupUrl = imageMapUrl + "&innerHtmlValueElementName=" + "valueTextWebTransactionID";

      int width   = AnalyseLoadtestResultThreadImageWeblet.getDefaultWidth();
      int height  = AnalyseLoadtestResultThreadImageWeblet.getDefaultHeight();

      preloadImage( request, valuePopupUrl);

      response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
      response.println("<TR>");
      response.println("<TD ROWSPAN=2>");
      response.println("<IMG SRC=\"" + valuePopupUrl + "\" WIDTH=" + width  + " HEIGHT=" + height + " usemap=\"#ImageMapWebTransaction\" BORDER=0>");
      
      String value = WebAdminHashtable.getString( "ImageMapWebTransaction", null );
      if( value != null )
        {
        response.println( value );
        }

      response.println("</TD>");                  

      response.println("<TD NOWRAP VALIGN=TOP HEIGHT=20 style=\"padding-left:20px;padding-top:4px\"><A HREF=\"" + downloadUrl + "\" class=\"smallFormText\">Save image to disk</A></TD>");
      response.println("</TR>");               
      response.println("<TR><TD VALIGN=TOP WIDTH=160 style=\"padding-left:20px\" ID=\"valueTextWebTransactionID\" height=100>&nbsp;</TD></TR>");


      response.println("</TABLE>");                  
      }

    // Completed loops, drawn with the same pattern but sized from the number-of-loops weblet's own
    // defaults.
    if( action.equalsIgnoreCase( "numberOfLoops" ) == true )
      {
      response.println("<P>");

      String imgUrl   = "/syteto/webadmininterface/AnalyseLoadtestResultNumberOfLoopsImageWeblet?key_0=" + key;
      String downloadUrl = new String( imgUrl ) + "&download=1";
      String imageMapUrl = imgUrl + "&imageMapName=ImageMapNumberOfLoops";
      String valuePopupUrl = imageMapUrl + "&innerHtmlValueElementName=" + "valueTextNumberOfLoopsID";

      int width   = AnalyseLoadtestResultNumberOfLoopsImageWeblet.getDefaultWidth();
      int height  = AnalyseLoadtestResultNumberOfLoopsImageWeblet.getDefaultHeight();

      preloadImage( request, valuePopupUrl);

      response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
      response.println("<TR>");
      response.println("<TD ROWSPAN=2>");
      response.println("<IMG SRC=\"" + valuePopupUrl + "\" WIDTH=" + width  + " HEIGHT=" + height + " usemap=\"#ImageMapNumberOfLoops\" BORDER=0>");
      
      String value = WebAdminHashtable.getString( "ImageMapNumberOfLoops", null );
      if( value != null )
        {
        response.println( value );
        }

      response.println("</TD>");                  

      response.println("<TD NOWRAP VALIGN=TOP HEIGHT=20 style=\"padding-left:20px;padding-top:4px\"><A HREF=\"" + downloadUrl + "\" class=\"smallFormText\">Save image to disk</A></TD>");
      response.println("</TR>");               
      response.println("<TR><TD VALIGN=TOP WIDTH=160 style=\"padding-left:20px\" ID=\"valueTextNumberOfLoopsID\" height=100>&nbsp;</TD></TR>");


      response.println("</TABLE>");      
      } 
    
    // Error types: a radio form chooses all failed URL calls (1, the default) or session failures
    // only (2). Then come an image-mapped diagram and a second plain image, both given the same
    // type.
    if( action.equalsIgnoreCase( "errorTypesDiagram" ) == true )
      {
      response.println("<P>");

      int errorTypesDiagramType = request.getParameterAsInt( "errorTypesDiagramType" );
      if( errorTypesDiagramType == -1 ) errorTypesDiagramType = 1; // default: all error
      
      response.println("<FORM style=\"display:inline;\" ACTION=\"" + request.getRequest() + "\" METHOD=\"GET\">");
      response.println("<INPUT TYPE=HIDDEN NAME=\"key\" VALUE=\"" + key + "\">");
      response.println("<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"errorTypesDiagram\">");



      // This URL serves only the download link inside the form; the same URL is built again below
      // for the displayed image.
      String imgUrl   = "/syteto/webadmininterface/AnalyseLoadtestResultErrorTypesDiagramImageWeblet?key_0=" + key + "&W=580&RB=440" + "&errorTypesDiagramType=" + errorTypesDiagramType;
      String downloadCsvUrl = new String( imgUrl ) + "&download=1";


      response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 style=\"margin-bottom:8px\"><TR>");
      response.println("<TD NOWRAP><INPUT TYPE=RADIO NAME=\"errorTypesDiagramType\" VALUE=\"1\"" + checked( errorTypesDiagramType == 1 ) + " onclick =\"this.form.submit();\"></TD><TD NOWRAP>&nbsp;All failed URL Calls</TD>");
      response.println("<TD NOWRAP><INPUT TYPE=RADIO NAME=\"errorTypesDiagramType\" VALUE=\"2\"" + checked( errorTypesDiagramType == 2 ) + " onclick =\"this.form.submit();\"></TD><TD NOWRAP>&nbsp;Session Failures only</TD>");

      response.println("<TD NOWRAP style=\"padding-left:20px;padding-right:30px\"><A HREF=\"" + downloadCsvUrl + "\" class=\"smallFormText\">Save image to disk</A></TD>");
      

      // The value cell targeted by the image map sits in the form row, not beside the image.
      response.println("<TD NOWRAP WIDTH=600 ID=\"valueTextErrorTypesDiagramID\">&nbsp;</TD>");
      response.println("</TR></TABLE>");
      response.println("</FORM>");



      imgUrl   = "/syteto/webadmininterface/AnalyseLoadtestResultErrorTypesDiagramImageWeblet?key_0=" + key + "&W=580&RB=440" + "&errorTypesDiagramType=" + errorTypesDiagramType;
      String imageMapUrl = imgUrl + "&imageMapName=ImageMapErrorTypesDiagram";
      String valuePopupUrl = imageMapUrl + "&innerHtmlValueElementName=" + "valueTextErrorTypesDiagramID";      

      // The width adds the differences between the W=580 and RB=440 overrides and their defaults.
      int width   = AnalyseLoadtestResultErrorTypesDiagramImageWeblet.getDefaultWidth() + (580 - AnalyseLoadtestResultErrorTypesDiagramImageWeblet.getDefaultW()) + (440 - AnalyseLoadtestResultErrorTypesDiagramImageWeblet.getDefaultRB());
      int height  = AnalyseLoadtestResultErrorTypesDiagramImageWeblet.getDefaultHeight();

      preloadImage( request, valuePopupUrl);

      response.println("<IMG SRC=\"" + valuePopupUrl + "\" WIDTH=" + width  + " HEIGHT=" + height + " usemap=\"#ImageMapErrorTypesDiagram\" BORDER=0>");
      
      String value = WebAdminHashtable.getString( "ImageMapErrorTypesDiagram", null );
      if( value != null )
        {
        response.println( value );
        }


      response.println("<P>");
      
      // Second image, sized for its RB=440 override and linked to its download.
      imgUrl   = "/syteto/webadmininterface/AnalyseLoadtestResultErrorTypesImageWeblet?key_0=" + key + "&RB=440" + "&errorTypesDiagramType=" + errorTypesDiagramType;
      String imgDownloadUrl = imgUrl + "&download=1";
      width  = AnalyseLoadtestResultErrorTypesImageWeblet.getDefaultWidth() + (440 - AnalyseLoadtestResultErrorTypesImageWeblet.getDefaultRB());
      height = AnalyseLoadtestResultErrorTypesImageWeblet.getDefaultHeight();

      response.println("<A HREF=\"" + imgDownloadUrl + "\"><IMG SRC=\"" + imgUrl + "\" WIDTH=" + width + " HEIGHT=" + height + " BORDER=0 TITLE=\"Download: Save Image to Disk\"></A>");
      }
    
    
    // Session failures, drawn with the same image map pattern.
    if( action.equalsIgnoreCase( "sessionFailureDiagram" ) == true )
      {
      response.println("<P>");

      String imgUrl   = "/syteto/webadmininterface/AnalyseLoadtestResultSessionFailureImageWeblet?key_0=" + key;
      String downloadUrl = new String( imgUrl ) + "&download=1";
      String imageMapUrl = imgUrl + "&imageMapName=ImageMapSessionFailures";
      String valuePopupUrl = imageMapUrl + "&innerHtmlValueElementName=" + "valueTextSessionFailures";

      int width   = AnalyseLoadtestResultThreadImageWeblet.getDefaultWidth();
      int height  = AnalyseLoadtestResultThreadImageWeblet.getDefaultHeight();

      preloadImage( request, valuePopupUrl);

      response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
      response.println("<TR>");
      response.println("<TD ROWSPAN=2>");
      response.println("<IMG SRC=\"" + valuePopupUrl + "\" WIDTH=" + width  + " HEIGHT=" + height + " usemap=\"#ImageMapSessionFailures\" BORDER=0>");
      
      String value = WebAdminHashtable.getString( "ImageMapSessionFailures", null );
      if( value != null )
        {
        response.println( value );
        }

      response.println("</TD>");                  

      response.println("<TD NOWRAP VALIGN=TOP HEIGHT=20 style=\"padding-left:20px;padding-top:4px\"><A HREF=\"" + downloadUrl + "\" class=\"smallFormText\">Save image to disk</A></TD>");
      response.println("</TR>");               
      response.println("<TR><TD VALIGN=TOP WIDTH=160 style=\"padding-left:20px\" ID=\"valueTextSessionFailures\" height=100>&nbsp;</TD></TR>");


      response.println("</TABLE>");      
      }    
      
    // Errors per URL: a plain image without a map, sized for RB=440 and filtered by the same error
    // type radio buttons.
    if( action.equalsIgnoreCase( "errorRatePerUrlDiagram" ) == true )
      {
      response.println("<P>");

      int errorTypesDiagramType = request.getParameterAsInt( "errorTypesDiagramType" );
      if( errorTypesDiagramType == -1 ) errorTypesDiagramType = 1; // default: all error

      response.println("<FORM style=\"display: inline\" ACTION=\"" + request.getRequest() + "\" METHOD=\"POST\">");
      response.println("<INPUT TYPE=HIDDEN NAME=\"key\" VALUE=\"" + key + "\">");
      response.println("<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"errorRatePerUrlDiagram\">");
      response.println("<INPUT TYPE=RADIO NAME=\"errorTypesDiagramType\" VALUE=\"1\"" + checked( errorTypesDiagramType == 1 ) + " onclick =\"this.form.submit();\">&nbsp;All failed URL Calls");
      response.println("<INPUT TYPE=RADIO NAME=\"errorTypesDiagramType\" VALUE=\"2\"" + checked( errorTypesDiagramType == 2 ) + " onclick =\"this.form.submit();\">&nbsp;Session Failures only");
      response.println("</FORM>");
      
      response.println("<BR><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=8><BR>");


      String imgUrl   = "/syteto/webadmininterface/AnalyseLoadtestResultErrorRatePerUrlImageWeblet?key_0=" + key + "&RB=440" + "&errorTypesDiagramType=" + errorTypesDiagramType;
      String downloadUrl = imgUrl + "&download=1";

      int width  = AnalyseLoadtestResultErrorRatePerUrlImageWeblet.getDefaultWidth() + (440 - AnalyseLoadtestResultErrorRatePerUrlImageWeblet.getDefaultRB());
      int height = AnalyseLoadtestResultErrorRatePerUrlImageWeblet.getDefaultHeight();

      response.println("<A HREF=\"" + downloadUrl + "\"><IMG SRC=\"" + imgUrl + "\" WIDTH=" + width + " HEIGHT=" + height + " BORDER=0 TITLE=\"Download: Save Image to Disk\"></A>");
      }    
      
    // Errors per page: an overview image, then one small image per page, all filtered by the
    // chosen error type.
    if( action.equalsIgnoreCase( "errorRatePerPageDiagram" ) == true )
      {
      response.println("<P>");

      int errorTypesDiagramType = request.getParameterAsInt( "errorTypesDiagramType" );
      if( errorTypesDiagramType == -1 ) errorTypesDiagramType = 1; // default: all error

      response.println("<FORM style=\"display: inline\" ACTION=\"" + request.getRequest() + "\" METHOD=\"POST\">");
      response.println("<INPUT TYPE=HIDDEN NAME=\"key\" VALUE=\"" + key + "\">");
      response.println("<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"errorRatePerPageDiagram\">");
      response.println("<INPUT TYPE=RADIO NAME=\"errorTypesDiagramType\" VALUE=\"1\"" + checked( errorTypesDiagramType == 1 ) + " onclick =\"this.form.submit();\">&nbsp;All failed URL Calls");
      response.println("<INPUT TYPE=RADIO NAME=\"errorTypesDiagramType\" VALUE=\"2\"" + checked( errorTypesDiagramType == 2 ) + " onclick =\"this.form.submit();\">&nbsp;Session Failures only");
      response.println("</FORM>");
      
      response.println("<BR><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=8><BR>");
      
      // overview
      String imgUrl   = "/syteto/webadmininterface/AnalyseLoadtestResultErrorRatePerPageImageWeblet?key_0=" + key + "&RB=440" + "&errorTypesDiagramType=" + errorTypesDiagramType;
      String downloadUrl = imgUrl + "&download=1";

      int width  = AnalyseLoadtestResultErrorRatePerPageImageWeblet.getDefaultWidth() + (440 - AnalyseLoadtestResultErrorRatePerPageImageWeblet.getDefaultRB());
      int height = AnalyseLoadtestResultErrorRatePerPageImageWeblet.getDefaultHeight();

      response.println("<A HREF=\"" + downloadUrl + "\"><IMG SRC=\"" + imgUrl + "\" WIDTH=" + width + " HEIGHT=" + height + " BORDER=0 TITLE=\"Download: Save Image to Disk\"></A><BR>");

      // page overviews                                                                             
      
      int pages = performanceData.getPageBreakIndexes().length;
      
      // Page numbers sent to the weblet run from 1 to the page count. The first image gets a
      // 20-pixel gap above it, the others 10.
      for( int n=1; n<=pages; n++ )
        {
        if( n == 1 )
          {
          response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=20><BR>");
          }
        else
          {
          response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=10><BR>");
          }
        

        imgUrl = "/syteto/webadmininterface/AnalyseLoadtestResultErrorRateOnPageOverwiewImageWeblet?key_0=" + key + "&H=80&TB=60&BB=50" + "&pageNumber=" + n + "&errorTypesDiagramType=" + errorTypesDiagramType;
        downloadUrl = imgUrl + "&download=1";

        width  = AnalyseLoadtestResultErrorRateOnPageOverwiewImageWeblet.getDefaultWidth();
        // Height adds the differences between the H=80, TB=60 and BB=50 overrides and their
        // defaults; the width stays at the default.
        height = AnalyseLoadtestResultErrorRateOnPageOverwiewImageWeblet.getDefaultHeight() + (80 - AnalyseLoadtestResultErrorRateOnPageOverwiewImageWeblet.getDefaultH()) + (60 - AnalyseLoadtestResultErrorRateOnPageOverwiewImageWeblet.getDefaultTB()) + (50-AnalyseLoadtestResultErrorRateOnPageOverwiewImageWeblet.getDefaultBB());

        response.println("<A HREF=\"" + downloadUrl + "\"><IMG SRC=\"" + imgUrl + "\" WIDTH=" + width + " HEIGHT=" + height + " BORDER=0 TITLE=\"Download: Save Image to Disk\"></A><BR>");
        }
      }    
          
    // Total network throughput, drawn with the same image map pattern.
    if( action.equalsIgnoreCase( "totNetworkThroughputDiagram" ) == true )
      {
      response.println("<P>");

      String imgUrl   = "/syteto/webadmininterface/AnalyseLoadtestResultTotalNetworkImageWeblet?key_0=" + key;
      String downloadUrl = new String( imgUrl ) + "&download=1";
      String imageMapUrl = imgUrl + "&imageMapName=ImageMapTotalNetworkThroughput";
      String valuePopupUrl = imageMapUrl + "&innerHtmlValueElementName=" + "valueTextTotalNetworkThroughputID";

      int width   = AnalyseLoadtestResultThreadImageWeblet.getDefaultWidth();
      int height  = AnalyseLoadtestResultThreadImageWeblet.getDefaultHeight();

      preloadImage( request, valuePopupUrl);

      response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
      response.println("<TR>");
      response.println("<TD ROWSPAN=2>");
      response.println("<IMG SRC=\"" + valuePopupUrl + "\" WIDTH=" + width  + " HEIGHT=" + height + " usemap=\"#ImageMapTotalNetworkThroughput\" BORDER=0>");
      
      String value = WebAdminHashtable.getString( "ImageMapTotalNetworkThroughput", null );
      if( value != null )
        {
        response.println( value );
        }

      response.println("</TD>");                  

      response.println("<TD NOWRAP VALIGN=TOP HEIGHT=20 style=\"padding-left:20px;padding-top:4px\"><A HREF=\"" + downloadUrl + "\" class=\"smallFormText\">Save image to disk</A></TD>");
      response.println("</TR>");               
      response.println("<TR><TD VALIGN=TOP WIDTH=160 style=\"padding-left:20px\" ID=\"valueTextTotalNetworkThroughputID\" height=100>&nbsp;</TD></TR>");


      response.println("</TABLE>");             
      }      

    // TCP socket connect time, drawn with the same image map pattern.
    if( action.equalsIgnoreCase( "avNetworkConnectDiagram" ) == true )
      {
      response.println("<P>");

      String imgUrl   = "/syteto/webadmininterface/AnalyseLoadtestResultAvNetworkConnectImageWeblet?key_0=" + key;
      String downloadUrl = new String( imgUrl ) + "&download=1";
      String imageMapUrl = imgUrl + "&imageMapName=ImageMapNetworkConnectTime";
      String valuePopupUrl = imageMapUrl + "&innerHtmlValueElementName=" + "valueTextNetworkConnectTimeID";

      int width   = AnalyseLoadtestResultThreadImageWeblet.getDefaultWidth();
      int height  = AnalyseLoadtestResultThreadImageWeblet.getDefaultHeight();

      preloadImage( request, valuePopupUrl);

      response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
      response.println("<TR>");
      response.println("<TD ROWSPAN=2>");
      response.println("<IMG SRC=\"" + valuePopupUrl + "\" WIDTH=" + width  + " HEIGHT=" + height + " usemap=\"#ImageMapNetworkConnectTime\" BORDER=0>");
      
      String value = WebAdminHashtable.getString( "ImageMapNetworkConnectTime", null );
      if( value != null )
        {
        response.println( value );
        }

      response.println("</TD>");                  

      response.println("<TD NOWRAP VALIGN=TOP HEIGHT=20 style=\"padding-left:20px;padding-top:4px\"><A HREF=\"" + downloadUrl + "\" class=\"smallFormText\">Save image to disk</A></TD>");
      response.println("</TR>");               
      response.println("<TR><TD VALIGN=TOP WIDTH=160 style=\"padding-left:20px\" ID=\"valueTextNetworkConnectTimeID\" height=100>&nbsp;</TD></TR>");


      response.println("</TABLE>");             
      }

    // Keep-alive efficiency: a plain downloadable image whose width is corrected for RB=440.
    if( action.equalsIgnoreCase( "recycledConnectionsDiagram" ) == true )
      {
      response.println("<P>");

      String imgUrl   = "/syteto/webadmininterface/AnalyseLoadtestResultRecycledConnectionsImageWeblet?key_0=" + key + "&RB=440";
      String downloadUrl = imgUrl + "&download=1";

      int width  = AnalyseLoadtestResultRecycledConnectionsImageWeblet.getDefaultWidth() + (440 - AnalyseLoadtestResultRecycledConnectionsImageWeblet.getDefaultRB() );
      int height = AnalyseLoadtestResultRecycledConnectionsImageWeblet.getDefaultHeight();

      response.println("<A HREF=\"" + downloadUrl + "\"><IMG SRC=\"" + imgUrl + "\" WIDTH=" + width + " HEIGHT=" + height + " BORDER=0 TITLE=\"Download: Save Image to Disk\"></A>");
      }

    // SSL cache efficiency: a plain downloadable image whose width is corrected for RB=440.
    if( action.equalsIgnoreCase( "sslCacheDiagram" ) == true )
      {
      response.println("<P>");

      String imgUrl   = "/syteto/webadmininterface/AnalyseLoadtestResultSSLCacheImageWeblet?key_0=" + key + "&RB=440";
      String downloadUrl = imgUrl + "&download=1";

      int width  = AnalyseLoadtestResultSSLCacheImageWeblet.getDefaultWidth() + (440 - AnalyseLoadtestResultSSLCacheImageWeblet.getDefaultRB() );
      int height = AnalyseLoadtestResultSSLCacheImageWeblet.getDefaultHeight();

      response.println("<A HREF=\"" + downloadUrl + "\"><IMG SRC=\"" + imgUrl + "\" WIDTH=" + width + " HEIGHT=" + height + " BORDER=0 TITLE=\"Download: Save Image to Disk\"></A>");
      }    
      
    // Drawn only when handshake times exist, even when the action is requested directly.
    if( action.equalsIgnoreCase( "sslHandshakeDiagram" ) == true && hasSSLHandhakeTime == true )
      {
      response.println("<P>");

      String imgUrl   = "/syteto/webadmininterface/AnalyseLoadtestResultSSLHandshakeImageWeblet?key_0=" + key;
      String downloadUrl = new String( imgUrl ) + "&download=1";
      String imageMapUrl = imgUrl + "&imageMapName=ImageMapSSLHandshakeTime";
      String valuePopupUrl = imageMapUrl + "&innerHtmlValueElementName=" + "valueTextSSLHandshakeTimeID";

      int width   = AnalyseLoadtestResultThreadImageWeblet.getDefaultWidth();
      int height  = AnalyseLoadtestResultThreadImageWeblet.getDefaultHeight();

      preloadImage( request, valuePopupUrl);

      response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
      response.println("<TR>");
      response.println("<TD ROWSPAN=2>");
      response.println("<IMG SRC=\"" + valuePopupUrl + "\" WIDTH=" + width  + " HEIGHT=" + height + " usemap=\"#ImageMapSSLHandshakeTime\" BORDER=0>");
      
      String value = WebAdminHashtable.getString( "ImageMapSSLHandshakeTime", null );
      if( value != null )
        {
        response.println( value );
        }

      response.println("</TD>");                  
 
      response.println("<TD NOWRAP VALIGN=TOP HEIGHT=20 style=\"padding-left:20px;padding-top:4px\"><A HREF=\"" + downloadUrl + "\" class=\"smallFormText\">Save image to disk</A></TD>");
      response.println("</TR>");               
      response.println("<TR><TD VALIGN=TOP WIDTH=160 style=\"padding-left:20px\" ID=\"valueTextSSLHandshakeTimeID\" height=100>&nbsp;</TD></TR>");


      response.println("</TABLE>");            
      }

    // DNS statistic, drawn only when the result has a DNS cache statistic. A value of -1 means no
    // measurement and prints "[no data]".
    if( action.equalsIgnoreCase( "dnsStatistic" ) == true && hasDNSCacheStatistics == true )
      {
      response.println("<P>");

      DNSCacheStatistic dnsCacheStatistic = performanceData.getDNSCacheStatistic();
      
      String[] dnsServerArray = dnsCacheStatistic.getDnsServers();
      
      // The DNS server table is left out when the server array is null.
      if( dnsServerArray != null )
        {
        response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 class=\"blackBorderTable\" style=\"margin-bottom:20px\">");
        response.println("<TR>");
        response.println("<TD NOWRAP class=\"blackBorderBgBlue\" VALIGN=TOP><B>DNS Server(s)</B></TD>");

        response.print("<TD NOWRAP class=\"blackBorderBgBlue\"  VALIGN=TOP>");
        for( int k=0; k<dnsServerArray.length; k++ )
          {
          if( k > 0 ) response.print("<BR>");
          response.print( Lib.toHtmlText( dnsServerArray[k] ) );
          }
        response.println("</TD>");
        response.println("</TR>");
        response.println("</TABLE>");
        }
      
      response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 class=\"blackBorderTable\" style=\"margin-bottom:20px\">");
      response.println("<TR>");
      response.println("<TD NOWRAP class=\"blackBorderBgOrange\" COLSPAN=2><B>Overall DNS Statistic</B></TD>");
      response.println("</TR>");

      response.println("<TR>");
      response.println("<TD NOWRAP class=\"blackBorder\">Total Cache Hits</TD>");
      response.println("<TD NOWRAP class=\"blackBorder\">" + Lib.formatLong( dnsCacheStatistic.getTotalCacheHits() ) + "</TD>");
      response.println("</TR>");

      response.println("<TR>");
      response.println("<TD NOWRAP class=\"blackBorder\">Total Cache Misses = Executed DNS Queries</TD>");

      // Zero misses show a plain 0. Otherwise the count gets an icon that opens the popup listing
      // the executed DNS requests.
      if( dnsCacheStatistic.getTotalCacheMisses() == 0 )
        {
        response.println("<TD NOWRAP class=\"blackBorder\">0</TD>");
        }
      else
        {
        String popupDnsRequestUrl = "javascript:PopupDisplayDNSRequestDetailWeblet()";

        response.print("<TD NOWRAP class=\"blackBorder\">");
        
        response.print("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
        response.print("<TD NOWRAP>"+Lib.formatLong( dnsCacheStatistic.getTotalCacheMisses() )+"</TD>");
        response.print("<TD NOWRAP style=\"padding-left:10px\"><A HREF=\"" + popupDnsRequestUrl + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/smallDetails.gif\" WIDTH=11 HEIGHT=11 BORDER=0 TITLE=\"Detailled information about all executed DNS requests\"></A></TD>");
        response.print("</TR></TABLE>");

        response.println("</TD>");        
        }

      response.println("</TR>");

      long overallAverageTime = dnsCacheStatistic.getOverallAverageDnsResolveTimeMillis();
      String info = "[no data]";
      if( overallAverageTime != -1 ) info = Lib.formatLong( overallAverageTime );
      response.println("<TR>");
      response.println("<TD NOWRAP class=\"blackBorder\">Average Resolve Time per DNS Query</TD>");
      response.println("<TD NOWRAP class=\"blackBorder\">" + info + " ms</TD>");
      response.println("</TR>");

      long overallShortestTime = dnsCacheStatistic.getOverallMinDnsResolveTimeMillis();
      info = "[no data]";
      if( overallShortestTime != -1 ) info = Lib.formatLong( overallShortestTime );
      response.println("<TR>");
      response.println("<TD NOWRAP class=\"blackBorder\">Shortest Resolve Time</TD>");
      response.println("<TD NOWRAP class=\"blackBorder\">" + info + " ms</TD>");
      response.println("</TR>");

      long overallLongestTime = dnsCacheStatistic.getOverallMaxDnsResolveTimeMillis();
      info = "[no data]";
      if( overallLongestTime != -1 ) info = Lib.formatLong( overallLongestTime );
      response.println("<TR>");
      response.println("<TD NOWRAP class=\"blackBorder\">Longest Resolve Time</TD>");
      response.println("<TD NOWRAP class=\"blackBorder\">" + info + " ms</TD>");
      response.println("</TR>");

      response.println("</TABLE>");
      
      response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 class=\"blackBorderTable\">");
      response.println("<TR>");
      response.println("<TD NOWRAP class=\"blackBorderBgOrange\" COLSPAN=6><B>DNS Statistic per Resolved Host-Name</B></TD>");
      response.println("</TR>");

      response.println("<TR>");
      response.println("<TD NOWRAP class=\"blackBorderBgLightGray\"><B>Resolved Host-Name</B></TD>");
      response.println("<TD NOWRAP class=\"blackBorderBgLightGray\"><B>Cache Hits</B></TD>");
      response.println("<TD NOWRAP class=\"blackBorderBgLightGray\"><B>Cache Misses</B></TD>");
      response.println("<TD NOWRAP class=\"blackBorderBgLightGray\"><B>Average Resolve Time</B></TD>");
      response.println("<TD NOWRAP class=\"blackBorderBgLightGray\"><B>Shortest Resolve Time</B></TD>");
      response.println("<TD NOWRAP class=\"blackBorderBgLightGray\"><B>Longest Resolve Time</B></TD>");
      response.println("</TR>");

      String[] hostNames = dnsCacheStatistic.getHostNames();
      // One row per host name from getHostNames, each looked up again for its entry. A null array
      // leaves only the header rows.
      if( hostNames != null )
        {
        for( int k=0; k<hostNames.length; k++ )
          {
          response.println("<TR>");
        
          String hostName = hostNames[k];
          DNSCacheStatisticEntry dnsCacheStatisticEntry = dnsCacheStatistic.getStatisticForHostName( hostName ); 
          
          response.println("<TD NOWRAP class=\"blackBorder\">" + Lib.toHtmlText( hostName ) + "</TD>");
          response.println("<TD NOWRAP class=\"blackBorder\" ALIGN=RIGHT>" + Lib.formatLong( dnsCacheStatisticEntry.getCacheHits() ) + "</TD>");
          response.println("<TD NOWRAP class=\"blackBorder\" ALIGN=RIGHT>" + Lib.formatLong( dnsCacheStatisticEntry.getCacheMisses() ) + "</TD>");
          
          long averageTime = dnsCacheStatisticEntry.getAverageDnsResolveTimeMillis();
          info = "[no data]";
          if( averageTime != -1 ) info = Lib.formatLong( averageTime );          
          response.println("<TD NOWRAP class=\"blackBorder\" ALIGN=RIGHT>" + info + " ms</TD>");

          long topTime = dnsCacheStatisticEntry.getMinDnsResolveTimeMillis();
          info = "[no data]";
          if( topTime != -1 ) info = Lib.formatLong( topTime );          
          response.println("<TD NOWRAP class=\"blackBorder\" ALIGN=RIGHT>" + info + " ms</TD>");

          long bottomTime = dnsCacheStatisticEntry.getMaxDnsResolveTimeMillis();
          info = "[no data]";
          if( bottomTime != -1 ) info = Lib.formatLong( bottomTime );          
          response.println("<TD NOWRAP class=\"blackBorder\" ALIGN=RIGHT>" + info + " ms</TD>");
          
          response.println("</TR>");
          }
        }
      response.println("</TABLE>");
      }
      
    // Transactions view, drawn only when transactions were measured. The transaction id picks one
    // transaction, whose sample list or diagrams appear below the table of all transactions.
    if( action.equalsIgnoreCase( "transactionsStatistic" ) == true && hasMeasuredTransactions == true )
      {

      long transactionIdDcs = request.getParameterAsLong( "transactionId" );

      response.println("<P ID=\"StartMeasuredTransactionsID\">");
      
      // Sorted by name in place. The first name becomes the default selection and the fallback for
      // an unknown id.
      PerformanceDataUserTransaction[] transactionElementsSortedByName = performanceData.getUserTransactionMap().getAllTransactions();
      
      PerformanceDataUserTransaction.sortByTransactionName( transactionElementsSortedByName );
      
      // When no id is given, the alphabetically first transaction is selected.
      if( transactionIdDcs == -1 && transactionElementsSortedByName.length > 0 )
        {
        transactionIdDcs = transactionElementsSortedByName[0].getTransactionId();
        }
      
      response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 class=\"blackBorderTable\">");
      response.println("<TR>");

      response.println("<TD NOWRAP class=\"blackBorderBgLightGray\"><B>Transaction Name</B></TD>");
      response.println("<TD NOWRAP class=\"blackBorderBgLightGray\"><B>Rate</B></TD>");
      response.println("<TD NOWRAP class=\"blackBorderBgLightGray\" COLSPAN=2><B>Full Passed</B></TD>");
      response.println("<TD NOWRAP class=\"blackBorderBgLightGray\" COLSPAN=2><B>Defective Passed</B></TD>");
      response.println("<TD NOWRAP class=\"blackBorderBgLightGray\"><B>Failed</B></TD>");
      response.println("<TD NOWRAP class=\"blackBorderBgLightGray\"><B>Disordered</B></TD>");
      response.println("<TD NOWRAP class=\"blackBorderBgLightGray\"><B>Not Executed</B></TD>");
      response.println("<TD NOWRAP class=\"blackBorderBgLightGray\"><B>Samples</B></TD>");
      response.println("</TR>");

      for( PerformanceDataUserTransaction performanceDataUserTransaction : transactionElementsSortedByName )
        {
        response.println("<TR>");
        
        String bgcolor = "";
        if( transactionIdDcs == performanceDataUserTransaction.getTransactionId() )
          {
          bgcolor = " BGCOLOR=\"#78B2E8\"";
          }
        
        // The select links call SelectUserTransaction from the header script, which reloads this
        // view with the id and the sample type read from the select element.
        String selectUrl = "javascript:SelectUserTransaction('"+performanceDataUserTransaction.getTransactionId()+"');";
        response.println("<TD NOWRAP class=\"blackBorder\"><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
          
          response.println("<TD NOWRAP style=\"padding-left:2px;padding-right:2px\"" + bgcolor + "><A HREF=\""+selectUrl+"\"><IMG SRC=\"/syteto/webadmininterface/htdocs/smallSelectModern.gif\" WIDTH=11 HEIGHT=15 BORDER=0 TITLE=\"Select\"></A></TD>");
          response.println("<TD NOWRAP style=\"padding-left:2px\"><A HREF=\""+selectUrl+"\" style=\"text-decoration:none; color:#000000\" TITLE=\"Select\">"+Lib.toHtmlText( Lib.truncateString( performanceDataUserTransaction.getTransactionName(), 46, ".." ) )+"</A></TD>");

        response.println("</TR></TABLE></TD>");
        // Rate over the whole test duration, in transactions per second.
        response.println("<TD NOWRAP class=\"blackBorder\" ALIGN=RIGHT>"    + Lib.formatFloat( performanceDataUserTransaction.getAverageTransactionRate( performanceData.getTestDurationMillis() ), 1 ) + " tr/sec</TD>");
        response.println("<TD NOWRAP class=\"blackBorder\" ALIGN=RIGHT>"    + Lib.formatLong( performanceDataUserTransaction.getFullyPassedCount() ) + "</TD>");
        
        String average;
        
        // -1 means there is no timing for that kind, printed as "---".
        long value = performanceDataUserTransaction.getAverageFullyPassedTransactionTime();
        average = "---";
        if( value != -1 ) average = Lib.formatLong( value );
        response.println("<TD NOWRAP class=\"blackBorder\" ALIGN=RIGHT>"    + average + " ms</TD>");

        // A non-zero defective count colours both defective cells yellow; a non-zero failed count
        // colours the failed cell red.
        String bgcolorDefPass = "blackBorder";
        
        if( performanceDataUserTransaction.getDefectivePassedCount() > 0 )
          {
          bgcolorDefPass = "blackBorderBgStatusYellow";
          }
        response.println("<TD NOWRAP class=\""+bgcolorDefPass+"\" ALIGN=RIGHT>"+Lib.formatLong( performanceDataUserTransaction.getDefectivePassedCount() ) + "</TD>");

        value = performanceDataUserTransaction.getAverageDefectivePassedTransactionTime();
        average = "---";
        if( value != -1 ) average = Lib.formatLong( value );
        response.println("<TD NOWRAP class=\""+bgcolorDefPass+"\" ALIGN=RIGHT>"    + average + " ms</TD>");

        // Failed:
        String bgcolor2 = "blackBorder";
        if( performanceDataUserTransaction.getFailedCount() > 0 )
          {
          bgcolor2 = "blackBorderBgStatusRed";
          }
        response.println("<TD NOWRAP class=\""+bgcolor2+"\" ALIGN=RIGHT>"    + Lib.formatLong( performanceDataUserTransaction.getFailedCount() ) + "</TD>");
        response.println("<TD NOWRAP class=\"blackBorder\" ALIGN=RIGHT>"    + Lib.formatLong( performanceDataUserTransaction.getDisorderCount() ) + "</TD>");
        response.println("<TD NOWRAP class=\"blackBorder\" ALIGN=RIGHT>"    + Lib.formatLong( performanceDataUserTransaction.getNotExecutedCount() ) + "</TD>");

        // The list icon reloads the view with subAction=displayList through
        // SelectUserTransactionList.
        String selectListUrl = "javascript:SelectUserTransactionList('"+performanceDataUserTransaction.getTransactionId()+"')";
        response.println("<TD NOWRAP class=\"blackBorder\" ALIGN=RIGHT><A HREF=\""+selectListUrl+"\" TITLE=\"List Samples\"><IMG SRC=\"/syteto/webadmininterface/htdocs/smallDetails.gif\" WIDTH=11 HEIGHT=11 BORDER=0></A></TD>");
        
        response.println("</TR>");
     
        }  

      response.println("</TABLE>");
     
      // An id that the map does not know, such as one carried over from a neighbour result, falls
      // back to the first transaction by name.
      if( transactionIdDcs != -1 )
        {
        PerformanceDataUserTransaction performanceDataUserTransaction = performanceData.getUserTransactionMap().getTransaction( transactionIdDcs );
        if( performanceDataUserTransaction == null ) 
          {
          transactionIdDcs = transactionElementsSortedByName[0].getTransactionId();
          performanceDataUserTransaction = performanceData.getUserTransactionMap().getTransaction( transactionIdDcs );
          }
        
        // subAction=displayList shows the sample list instead of the diagrams.
        if( request.getParameterString("subAction").equalsIgnoreCase("displayList") == true )
          {
          // load all elements and display the list
          PerformanceDataUserTransactionElementList list = new PerformanceDataUserTransactionElementList( performanceDataUserTransaction );
          // Samples are listed in time-stamp order and numbered from 1. An empty list prints
          // nothing.
          PerformanceDataUserTransactionElement performanceDataUserTransactionElement[] = list.getElementsSortedByTimeStamp();          
          if( performanceDataUserTransactionElement.length > 0 )
            {
            response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 style=\"margin-top:12px\">");
    
            // The caption shows the transaction's sampling rate as a percentage.
            response.println("<TR><TD NOWRAP><B>Samples of " +Lib.toHtmlText( performanceDataUserTransaction.getTransactionName() ) + ": " + performanceDataUserTransaction.getSamplingRate() + "% Sampling Rate" + "</B></TD></TR>");
            response.println("</TABLE>");

            response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 class=\"blackBorderTable\" style=\"margin-top:6px\">");
            response.println("<TR>");
            response.println("<TD NOWRAP class=\"blackBorder2\"><B>No.</B></TD>");
            response.println("<TD NOWRAP class=\"blackBorder2\"><B>Sample Measured on</B></TD>");
            response.println("<TD NOWRAP class=\"blackBorder2\"><B>Offset [ms]</B></TD>");
            response.println("<TD NOWRAP class=\"blackBorder2\"><B>Offset [min:sec.ms]</B></TD>");
            response.println("<TD NOWRAP class=\"blackBorder2\"><B>Result Type</B></TD>");

            response.println("<TD NOWRAP class=\"blackBorder2\"><B>Transaction Time [ms]</B></TD>");
            
            response.println("</TR>");
            
            int smpNo = 0;
            for( PerformanceDataUserTransactionElement element : performanceDataUserTransactionElement )
              {
              smpNo++;
              response.println("<TR>");
              response.println("<TD NOWRAP ALIGN=RIGHT class=\"blackBorder2\">"+smpNo+"</TD>");
              response.println("<TD NOWRAP ALIGN=RIGHT class=\"blackBorder2\">"+ZoneTime.dateToShortString( new Date( element.getTimeStamp() ), false )+"</TD>");
              // Offset from the test start, computed as in the URL sample export.
              long msOffset = element.getTimeStamp() - performanceData.getStartDate();
              response.println("<TD NOWRAP ALIGN=RIGHT class=\"blackBorder2\">" + Lib.formatLong( msOffset ) + "</TD>");
              response.println("<TD NOWRAP ALIGN=RIGHT class=\"blackBorder2\">" + Lib.formatElapsedMillisToMinutes( msOffset ) + "</TD>");

              // result type
              
              switch( element.getType() )
                {
                // Result type codes: 1 is full passed, 2 defective passed (yellow), 3 failed
                // (red); any other value prints "???".
                case 1: 
                      response.println("<TD NOWRAP class=\"blackBorder2\">full passed</TD>");
                      break;
                case 2: 
                      String bgcolor3 = "blackBorder2BgStatusYellow";
                      response.println("<TD NOWRAP class=\""+bgcolor3+"\">defective passed</TD>"); 
                      break;
                case 3: 
                      String bgcolor4 = "blackBorder2BgStatusRed";
                      response.println("<TD NOWRAP class=\""+bgcolor4+"\">failed</TD>");
                      break;
                default: 
                      response.println("<TD NOWRAP class=\"blackBorder2\">???</TD>");
                      break;
                }

              if( element.getTransactionTime() >= 0 )
                {
                response.println("<TD NOWRAP ALIGN=RIGHT class=\"blackBorder2\">" + Lib.formatLong( element.getTransactionTime() ) + " ms</TD>");
                }
              else
                {
                response.println("<TD NOWRAP ALIGN=RIGHT class=\"blackBorder2\">" + "--- ms</TD>");
                }
              
              response.println("</TR>");
              }
            response.println("</TABLE>");
            }  
          }
        else
          {
          // display diagrams only

          int transactionSampleType = request.getParameterAsInt( "transactionSampleType" );
          // A sample type of -1 becomes 1, transaction times.
          if( transactionSampleType == -1 ) transactionSampleType = 1;

          // GET form that keeps action, key and transaction id; changing the select resubmits it.
          // The select's ID, transactionSampleType, is what the header script reads.
          response.println("<FORM NAME=\"selectTransactionsFullyDefectiveForm\" style=\"display: inline\" ACTION=\"" + request.getRequest() + "\" METHOD=\"GET\">");
          response.println("<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"transactionsStatistic\">");
          response.println("<INPUT TYPE=HIDDEN NAME=\"key\" VALUE=\"" + key + "\">");
          response.println("<INPUT TYPE=HIDDEN NAME=\"transactionId\" VALUE=\"" + transactionIdDcs + "\">");
          
          response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR><TD NOWRAP>");
          response.println("<SELECT NAME=\"transactionSampleType\" ID=\"transactionSampleType\" SIZE=1 onchange=\"this.form.submit();\">");
          response.println("<OPTION VALUE=\"0\""+selected( transactionSampleType == 0 )+">Transaction Rate</OPTION>");
          response.println("<OPTION VALUE=\"1\""+selected( transactionSampleType == 1 )+">Transaction Times</OPTION>");
          response.println("<OPTION VALUE=\"2\""+selected( transactionSampleType == 2 )+">Full Passed Transaction Times only</OPTION>");
          response.println("<OPTION VALUE=\"3\""+selected( transactionSampleType == 3 )+">Defective Passed Transaction Times only</OPTION>");
          response.println("</SELECT>");
          response.println("</TD></TR></TABLE>");
          response.println("</FORM>");
          
          response.println("<A ID=\"dataticksID\">&nbsp;</A><BR>");

          // Type 0 shows the transaction rate diagram, and any other type the transaction time
          // diagram for that type. Both use the map name ImageMapDataTick and the value cell
          // valueTextDataTickID, like the URL time diagram; they never clash because only one view
          // renders per page.
          if( transactionSampleType == 0 )
            {
            // transaction rate
            String imgUrl   = "/syteto/webadmininterface/AnalyseLoadtestResultTransactionRateDetailImageWeblet?key_0=" + key + "&transactionId=" + transactionIdDcs;
            String downloadUrl = new String( imgUrl ) + "&download=1";
            String imageMapUrl = imgUrl + "&imageMapName=ImageMapDataTick";
            String valuePopupUrl = imageMapUrl + "&innerHtmlValueElementName=" + "valueTextDataTickID";
            
            int width   = AnalyseLoadtestResultTransactionRateDetailImageWeblet.getDefaultWidth();
            int height  = AnalyseLoadtestResultTransactionRateDetailImageWeblet.getDefaultHeight();
            
            preloadImage( request, valuePopupUrl);

            response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
            response.println("<TR>");
            response.println("<TD NOWRAP ROWSPAN=2><IMG SRC=\"" + valuePopupUrl + "\" ID=\"samplesImgId\" WIDTH=" + width + " HEIGHT=" + height + " usemap=\"#ImageMapDataTick\" BORDER=0></TD>");
            response.println("<TD NOWRAP VALIGN=TOP style=\"padding-left:20px;padding-top:10px\"><A HREF=\"" + downloadUrl + "\" class=\"smallFormText\">Save image to disk</A></TD>");
            response.println("</TR>");
            response.println("<TR>");
            response.println("<TD NOWRAP VALIGN=BOTTOM ID=\"valueTextDataTickID\" style=\"padding-left:20px;padding-bottom:50px\">&nbsp;</TD>");
            response.println("</TR>");
            response.println("</TABLE>");

            String value = WebAdminHashtable.getString( "ImageMapDataTick", null );
            if( value != null )
              {
              response.println( value );
              }
            }
          else
            {
            String imgUrl   = "/syteto/webadmininterface/AnalyseLoadtestResultTransactionTimeImageWeblet?key_0=" + key + "&transactionId=" + transactionIdDcs + "&transactionSampleType=" + transactionSampleType;
            String downloadUrl = new String( imgUrl ) + "&download=1";
            String imageMapUrl = imgUrl + "&imageMapName=ImageMapDataTick";
            String valuePopupUrl = imageMapUrl + "&innerHtmlValueElementName=" + "valueTextDataTickID";
            
            int width   = AnalyseLoadtestResultTransactionTimeImageWeblet.getDefaultWidth();
            int height  = AnalyseLoadtestResultTransactionTimeImageWeblet.getDefaultHeight();
            
            preloadImage( request, valuePopupUrl);

            response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
            response.println("<TR>");
            response.println("<TD NOWRAP ROWSPAN=2><IMG SRC=\"" + valuePopupUrl + "\" ID=\"samplesImgId\" WIDTH=" + width + " HEIGHT=" + height + " usemap=\"#ImageMapDataTick\" BORDER=0></TD>");
            response.println("<TD NOWRAP VALIGN=TOP style=\"padding-left:20px;padding-top:10px\"><A HREF=\"" + downloadUrl + "\" class=\"smallFormText\">Save image to disk</A></TD>");
            response.println("</TR>");
            response.println("<TR>");
            response.println("<TD NOWRAP VALIGN=BOTTOM ID=\"valueTextDataTickID\" style=\"padding-left:20px;padding-bottom:50px\">&nbsp;</TD>");
            response.println("</TR>");
            response.println("</TABLE>");

            String value = WebAdminHashtable.getString( "ImageMapDataTick", null );
            if( value != null )
              {
              response.println( value );
              }


            
            // The percentile image needs at least three samples of the selected kind. Types 1, 2
            // and 3 select passed, fully passed or defective passed samples. Any other value, such
            // as 5 in the URL, throws IllegalArgumentException out of execute.
            boolean atLeast3PassedValues = false;
            switch( transactionSampleType )
              {
              case 1: atLeast3PassedValues = performanceDataUserTransaction.getPassedSamples().length >= 3;
                      break;
              case 2: atLeast3PassedValues = performanceDataUserTransaction.getFullyPassedSamples().length >= 3;
                      break;                      
              case 3: atLeast3PassedValues = performanceDataUserTransaction.getDefectivePassedSamples().length >= 3;
                      break;                                            
              default: throw new IllegalArgumentException("invalid value for transactionSampleType = " + transactionSampleType);
              }


            
            if( atLeast3PassedValues == true )
              {
              
              String percentileImgUrl = "/syteto/webadmininterface/AnalyseLoadtestResultTransactionPercentileImageWeblet?key=" + key + "&transactionId=" + transactionIdDcs + "&transactionSampleType=" + transactionSampleType;

              int mxWidth  = AnalyseLoadtestResultTransactionPercentileImageWeblet.getDefaultWidth();
              int mxHeight = AnalyseLoadtestResultTransactionPercentileImageWeblet.getDefaultHeight();
              
              response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 style=\"margin-top:12px\"><TR>");
              response.println("<TD NOWRAP><IMG SRC=\"" + percentileImgUrl + "\" WIDTH=" + mxWidth + " HEIGHT=" + mxHeight + " BORDER=0></TD>");
              response.println("</TR></TABLE>");
              }
            }
            
          }
        }
      }      
      
    // External data view. The sequence index is clamped into range: -1 becomes 0, and with 5
    // sequences a 12 becomes 4.
    if( action.equalsIgnoreCase( "dataCollectionSequence" ) == true )
      {
      response.println("<P>");

      if( dataCollectionSequences.length == 0 )
        {
        response.println("[no external measured data]");
        }
      else
        {  
        int dataCollectionIndex = request.getParameterAsInt( "dataCollectionIndex" );
        if( dataCollectionIndex < 0 ) dataCollectionIndex = 0;
        if( dataCollectionIndex > dataCollectionSequences.length - 1 ) dataCollectionIndex = dataCollectionSequences.length - 1;
        
        response.println("<FORM NAME=\"selectExternalDataForm\" style=\"display: inline\" ACTION=\"" + request.getRequest() + "\" METHOD=\"GET\">");
        response.println("<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"dataCollectionSequence\">");
        response.println("<INPUT TYPE=HIDDEN NAME=\"key\" VALUE=\"" + key + "\">");
        
        // Option values are indexes into the title-sorted array.
        response.println("<SELECT NAME=\"dataCollectionIndex\" SIZE=\"1\" class=\"smallFormText\" onchange=\"this.form.submit();\">");
        for( int k=0; k<dataCollectionSequences.length; k++ )
          {
          response.println("<OPTION VALUE=\"" + k + "\"" + selected( dataCollectionIndex == k ) + ">" + Lib.toHtmlText( dataCollectionSequences[k].getDiagramTitle() + ": " + dataCollectionSequences[k].getDiagramSubTitle() ) + "</OPTION>");
          }
        response.println("</SELECT>");
        response.println("</FORM>");        
        response.println("<BR>");

        response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=4><BR>");

        // the display depends on the item type of the sequence
        
        switch( dataCollectionSequences[dataCollectionIndex].getItemType() )
          {
          // Item type 1 draws a single image-mapped chart. Variables declared in this case stay in
          // scope for the later cases of the switch, which assign them before reading them.
          case 1: // float values

                  String imgUrl   = "/syteto/webadmininterface/AnalyseLoadtestResultExternalDataImageWeblet?key_0=" + key + "&dataCollectionIndex=" + dataCollectionIndex;
                  String downloadUrl = new String( imgUrl ) + "&download=1";
                  String imageMapUrl = imgUrl + "&imageMapName=ImageMapExternalData_" + dataCollectionIndex;
                  String valuePopupUrl = imageMapUrl + "&innerHtmlValueElementName=" + "valueTextExternalDataID_" + dataCollectionIndex;

                  int width   = AnalyseLoadtestResultThreadImageWeblet.getDefaultWidth();
                  int height  = AnalyseLoadtestResultThreadImageWeblet.getDefaultHeight();

                  preloadImage( request, valuePopupUrl);

                  response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
                  response.println("<TR>");
                  response.println("<TD ROWSPAN=2>");                  
                  response.println("<IMG SRC=\"" + valuePopupUrl + "\" WIDTH=" + width  + " HEIGHT=" + height + " usemap=\"#ImageMapExternalData_" + dataCollectionIndex + "\" BORDER=0>");
                  
                  String value = WebAdminHashtable.getString( "ImageMapExternalData_" + dataCollectionIndex, null );
                  if( value != null )
                    {
                    response.println( value );
                    }
                  
                  response.println("</TD>");                  
                  response.println("<TD NOWRAP VALIGN=TOP HEIGHT=20 style=\"padding-left:20px;padding-top:4px\"><A HREF=\"" + downloadUrl + "\" class=\"smallFormText\">Save image to disk</A></TD>");
                  response.println("</TR>");               
                  response.println("<TR><TD VALIGN=TOP WIDTH=160 style=\"padding-left:20px\" ID=\"valueTextExternalDataID_" + dataCollectionIndex + "\" height=100>&nbsp;</TD></TR>");

                  response.println("</TABLE>");
                  break;

          case 2: // Y and Z float values

                  // Item type 2 with display hint 0 draws all three charts: 3D (hint 3), X-Y (hint
                  // 1) and X-Z (hint 2). Any single hint draws only its chart. Each chart has its
                  // own map name and value cell suffix.
                  if( dataCollectionSequences[dataCollectionIndex].getXYZGuiDisplayHint() == 3
                      ||
                      dataCollectionSequences[dataCollectionIndex].getXYZGuiDisplayHint() == 0
                    )
                    {
                    // The 3D chart is a plain downloadable image without an image map.
                    imgUrl   = "/syteto/webadmininterface/AnalyseLoadtestResultExternalDataYZImageWeblet?key_0=" + key + "&dataCollectionIndex=" + dataCollectionIndex + "&xyzGuiDisplayHint=" + 3;

                    downloadUrl = imgUrl + "&download=1";

                    width  = AnalyseLoadtestResultThreadImageWeblet.getDefaultWidth();
                    height = AnalyseLoadtestResultThreadImageWeblet.getDefaultHeight();

                    // show 3D
                    response.println("<A HREF=\"" + downloadUrl + "\"><IMG SRC=\"" + imgUrl + "\" WIDTH=" + width + " HEIGHT=" + height + " BORDER=0 TITLE=\"Download: Save Image to Disk\" style=\"margin-bottom:15px\"></A><BR>");
                    } 

                  if( dataCollectionSequences[dataCollectionIndex].getXYZGuiDisplayHint() == 1
                      ||
                      dataCollectionSequences[dataCollectionIndex].getXYZGuiDisplayHint() == 0
                    )
                    {
                    imgUrl   = "/syteto/webadmininterface/AnalyseLoadtestResultExternalDataYZImageWeblet?key_0=" + key + "&dataCollectionIndex=" + dataCollectionIndex + "&xyzGuiDisplayHint=" + 1;

                    downloadUrl = new String( imgUrl ) + "&download=1";
                    imageMapUrl = imgUrl + "&imageMapName=ImageMapExternalData_" + dataCollectionIndex+"_XY";
                    valuePopupUrl = imageMapUrl + "&innerHtmlValueElementName=" + "valueTextExternalDataID_" + dataCollectionIndex+"_XY";

                    width   = AnalyseLoadtestResultThreadImageWeblet.getDefaultWidth();
                    height  = AnalyseLoadtestResultThreadImageWeblet.getDefaultHeight();

                    preloadImage( request, valuePopupUrl);

                    // show on X-Y axis
                    response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 style=\"margin-bottom:15px\">");
                    response.println("<TR>");
                    response.println("<TD ROWSPAN=2>");                  
                    response.println("<IMG SRC=\"" + valuePopupUrl + "\" WIDTH=" + width  + " HEIGHT=" + height + " usemap=\"#ImageMapExternalData_" + dataCollectionIndex + "_XY\" BORDER=0>");

                    value = WebAdminHashtable.getString( "ImageMapExternalData_" + dataCollectionIndex + "_XY", null );
                    if( value != null )
                      {
                      response.println( value );
                      }

                    response.println("</TD>");                  
                    response.println("<TD NOWRAP VALIGN=TOP HEIGHT=20 style=\"padding-left:20px;padding-top:4px\"><A HREF=\"" + downloadUrl + "\" class=\"smallFormText\">Save image to disk</A></TD>");
                    response.println("</TR>");               
                    response.println("<TR><TD VALIGN=TOP WIDTH=160 style=\"padding-left:20px\" ID=\"valueTextExternalDataID_" + dataCollectionIndex + "_XY\" height=100>&nbsp;</TD></TR>");                  
                    response.println("</TABLE>");
                    }

                  if( dataCollectionSequences[dataCollectionIndex].getXYZGuiDisplayHint() == 2
                      ||
                      dataCollectionSequences[dataCollectionIndex].getXYZGuiDisplayHint() == 0
                    )
                    {
                    imgUrl   = "/syteto/webadmininterface/AnalyseLoadtestResultExternalDataYZImageWeblet?key_0=" + key + "&dataCollectionIndex=" + dataCollectionIndex + "&xyzGuiDisplayHint=" + 2;

                    downloadUrl = new String( imgUrl ) + "&download=1";
                    imageMapUrl = imgUrl + "&imageMapName=ImageMapExternalData_" + dataCollectionIndex+"_XZ";
                    valuePopupUrl = imageMapUrl + "&innerHtmlValueElementName=" + "valueTextExternalDataID_" + dataCollectionIndex+"_XZ";

                    width   = AnalyseLoadtestResultThreadImageWeblet.getDefaultWidth();
                    height  = AnalyseLoadtestResultThreadImageWeblet.getDefaultHeight();

                    preloadImage( request, valuePopupUrl);

                    // show on X-Z axis
                    response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 style=\"margin-bottom:15px\">");
                    response.println("<TR>");
                    response.println("<TD ROWSPAN=2>");                  
                    response.println("<IMG SRC=\"" + valuePopupUrl + "\" WIDTH=" + width  + " HEIGHT=" + height + " usemap=\"#ImageMapExternalData_" + dataCollectionIndex + "_XZ\" BORDER=0>");

                    value = WebAdminHashtable.getString( "ImageMapExternalData_" + dataCollectionIndex + "_XZ", null );
                    if( value != null )
                      {
                      response.println( value );
                      }

                    response.println("</TD>");                  
                    response.println("<TD NOWRAP VALIGN=TOP HEIGHT=20 style=\"padding-left:20px;padding-top:4px\"><A HREF=\"" + downloadUrl + "\" class=\"smallFormText\">Save image to disk</A></TD>");
                    response.println("</TR>");               
                    response.println("<TR><TD VALIGN=TOP WIDTH=160 style=\"padding-left:20px\" ID=\"valueTextExternalDataID_" + dataCollectionIndex + "_XZ\" height=100>&nbsp;</TD></TR>");                  
                    response.println("</TABLE>");
                    }                  

                  // display numeric details

                  int dataCollectionYZItemSortOrder = request.getParameterAsInt( "dataCollectionYZItemSortOrder" );
                  // Sort order 1 (time stamp, the default) or 2 (Y value). An explicit choice
                  // means the form was just submitted, so the page scrolls back to the form.
                  if( dataCollectionYZItemSortOrder == -1 ) dataCollectionYZItemSortOrder = 1; // sort by date
                  else  scrollToElementId = "selectExternalYZDataSortOrderFormID";

                  response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" ID=\"selectExternalYZDataSortOrderFormID\" WIDTH=1 HEIGHT=4><BR>");
                  
                  response.println("<FORM NAME=\"selectExternalYZDataSortOrderForm\" style=\"display:inline\" ACTION=\"" + request.getRequest() + "\" METHOD=\"GET\">");
                  response.println("<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"dataCollectionSequence\">");
                  response.println("<INPUT TYPE=HIDDEN NAME=\"key\" VALUE=\"" + key + "\">");
                  response.println("<INPUT TYPE=HIDDEN NAME=\"dataCollectionIndex\" VALUE=\"" + dataCollectionIndex + "\">");
                  
                  response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 style=\"margin-bottom:6px\">");
                  response.println("<TR>");
                  response.println("<TD NOWRAP><B>List of All Measured Values&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;Sorted By:&nbsp;</B></TD>");
                  response.println("<TD NOWRAP><INPUT TYPE=RADIO NAME=\"dataCollectionYZItemSortOrder\" VALUE=\"1\"" + checked( dataCollectionYZItemSortOrder == 1 ) + " onclick =\"this.form.submit();\"></TD>");
                  response.println("<TD NOWRAP>Time Stamp&nbsp;&nbsp;&nbsp;</TD>");
                  response.println("<TD NOWRAP><INPUT TYPE=RADIO NAME=\"dataCollectionYZItemSortOrder\" VALUE=\"2\"" + checked( dataCollectionYZItemSortOrder == 2 ) + " onclick =\"this.form.submit();\"></TD>");
                  response.println("<TD NOWRAP>" + Lib.toHtmlText( Lib.replaceNullValue( dataCollectionSequences[dataCollectionIndex].getYAxisLabel(), "" ) ) + "</TD>");
                  response.println("</TR>");
                  response.println("</TABLE>");
                  response.println("</FORM>");

                  // The export file is named after the uploaded file without its extension. For
                  // example, "result.dat" with sequence index 0 gives
                  // "result_ExternalData_1.html".
                  String shortFilename = AnalyseLoadtestResultCache.getItem( key ).getShortUploadFilename();
                  int pos = shortFilename.lastIndexOf(".");
                  shortFilename = shortFilename.substring( 0, pos );
                  
                  String exportDataFilename = shortFilename + "_ExternalData_" + (dataCollectionIndex+1) + ".html";
                  DataExportFile exportFile = new DataExportFile( exportDataFilename, ';', '.' );
                  
                  exportFile.setTableHeader( true );

                  exportFile.addTextItem( "No." );
                  exportFile.addTextItem( "Time Stamp" );
                  exportFile.addTextItem( "Offset [ms]" );
                  exportFile.addTextItem( "Offset [min:sec.ms]" );
                  exportFile.addTextItem( Lib.replaceNullValue( dataCollectionSequences[dataCollectionIndex].getYAxisLabel(), "" ) );
                  exportFile.addTextItem( Lib.replaceNullValue( dataCollectionSequences[dataCollectionIndex].getZAxisLabel(), "" ) );
                  exportFile.nextLine();
                  
                  // Sorted in place, by time stamp or by Y value.
                  DataCollectionYZFloatItem[] yzFloatItem = dataCollectionSequences[dataCollectionIndex].getYZFloatItems();
                  if( dataCollectionYZItemSortOrder == 1 ) 
                    {
                    DataCollectionSequence.sortByTimeStamp( yzFloatItem );
                    }
                  else
                    {
                    DataCollectionSequence.sortByYvalue( yzFloatItem );
                    }
                  
                  // If every Y value formatted with two decimals ends in "00", the Y column is
                  // written as rounded integers. A single value formatted like "2.50" keeps floats
                  // for the whole column. The Z column is checked the same way.
                  boolean yAllIntegerValues = true;           
                  for( int n=0; n<yzFloatItem.length; n++ )
                    {
                    String value2 = Lib.formatFloat( yzFloatItem[n].getYfloatValue(), 2 );
                    if( value2.endsWith( "00" ) == false ) 
                      {
                      yAllIntegerValues = false;
                      break;
                      }
                    }

                  boolean zAllIntegerValues = true;           
                  for( int n=0; n<yzFloatItem.length; n++ )
                    {
                    String value2 = Lib.formatFloat( yzFloatItem[n].getZfloatValue(), 2 );
                    if( value2.endsWith( "00" ) == false ) 
                      {
                      zAllIntegerValues = false;
                      break;
                      }
                    }
                  
                  // One line per item: number, time stamp, offset in ms and in min:sec form, then
                  // Y and Z.
                  for( int k=0; k<yzFloatItem.length; k++ )
                    {
                    long msOffset = yzFloatItem[k].getTimeStamp() - performanceData.getStartDate();

                    exportFile.addIntItem( k+1 );
                    exportFile.addTextItem( ZoneTime.dateToShortString( new Date(yzFloatItem[k].getTimeStamp()), true ) );
                    exportFile.addIntItem( (int) msOffset );
                    exportFile.addTextItem(  Lib.formatElapsedMillisToMinutes(msOffset) );
                    if( yAllIntegerValues == true ) exportFile.addIntItem( Math.round( yzFloatItem[k].getYfloatValue() ) );
                    else                            exportFile.addFloatItem( yzFloatItem[k].getYfloatValue(), 2 );
                    if( zAllIntegerValues == true ) exportFile.addIntItem( Math.round( yzFloatItem[k].getZfloatValue() ) );
                    else                            exportFile.addFloatItem( yzFloatItem[k].getZfloatValue(), 2 );
                    exportFile.nextLine();
                    }

                  response.println( exportFile.toHtmlTable() );
                  
                  break;
          // Item type 10: time-sorted text items in a five-column table, exported under the same
          // filename pattern.
          case 10: // text items

                  shortFilename = AnalyseLoadtestResultCache.getItem( key ).getShortUploadFilename();
                  pos = shortFilename.lastIndexOf(".");
                  shortFilename = shortFilename.substring( 0, pos );
                  
                  exportDataFilename = shortFilename + "_ExternalData_" + (dataCollectionIndex+1) + ".html";
                  exportFile = new DataExportFile( exportDataFilename, ';', '.' );

                  exportFile.setTableHeader( true );
                  
                  exportFile.addTextItem( "No." );
                  exportFile.addTextItem( "Time Stamp" );
                  exportFile.addTextItem( "Offset [ms]" );
                  exportFile.addTextItem( "Offset [min:sec.ms]" );
                  exportFile.addTextItem( "Text" );
                  exportFile.nextLine();
                  
                  DataCollectionTextItem[] textItem = dataCollectionSequences[dataCollectionIndex].getTextItems(); 
                  DataCollectionSequence.sortByTimeStamp( textItem );
                  
                  for( int k=0; k<textItem.length; k++ )
                    {
                    long msOffset = textItem[k].getTimeStamp() - performanceData.getStartDate();

                    exportFile.addIntItem( k+1 );
                    exportFile.addTextItem( ZoneTime.dateToShortString( new Date(textItem[k].getTimeStamp()), true ) );
                    exportFile.addIntItem( (int) msOffset );
                    exportFile.addTextItem(  Lib.formatElapsedMillisToMinutes(msOffset) );
                    exportFile.addTextItem( textItem[k].getTextFragment() );
                    exportFile.nextLine();
                    }

                  response.println( exportFile.toHtmlTable() );
                  
                  break;  
          // Any other item type shows a red notice.
          default:
                  response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=4><BR>");
                  response.println("<B><FONT COLOR=\"RED\">The external data cannot be displayed: no data or unsupported data type.</FONT></B><BR>");
          }
        }
      }    
    
    // Load generator performance, drawn only when snapshots carry OS performance data. It shows a
    // CPU usage chart and a GC time rate chart, each with its own map and value cell.
    if( action.equalsIgnoreCase( "execAgentPerformance" ) == true && hasProcessMonitorData == true )
      {
      response.println("<P>");

      String imgUrl   = "/syteto/webadmininterface/AnalyseLoadtestResultOSCpuImageWeblet?key_0=" + key;
      String downloadUrl = new String( imgUrl ) + "&download=1";
      String imageMapUrl = imgUrl + "&imageMapName=ImageMapCpuUsage";
      String valuePopupUrl = imageMapUrl + "&innerHtmlValueElementName=" + "valueTextCpuUsageID";
      
      int width   = AnalyseLoadtestResultOSCpuImageWeblet.getDefaultWidth();
      int height  = AnalyseLoadtestResultOSCpuImageWeblet.getDefaultHeight();
      
      preloadImage( request, valuePopupUrl);

      response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
      response.println("<TR>");
      response.println("<TD NOWRAP ROWSPAN=2><IMG SRC=\"" + valuePopupUrl + "\" ID=\"samplesImgId\" WIDTH=" + width + " HEIGHT=" + height + " usemap=\"#ImageMapCpuUsage\" BORDER=0></TD>");
      response.println("<TD NOWRAP VALIGN=TOP style=\"padding-left:20px;padding-top:10px\"><A HREF=\"" + downloadUrl + "\" class=\"smallFormText\">Save image to disk</A></TD>");
      response.println("</TR>");
      response.println("<TR>");
      response.println("<TD NOWRAP VALIGN=BOTTOM ID=\"valueTextCpuUsageID\" style=\"padding-left:20px;padding-bottom:50px\">&nbsp;</TD>");
      response.println("</TR>");
      response.println("</TABLE>");

      String value = WebAdminHashtable.getString( "ImageMapCpuUsage", null );
      if( value != null )
        {
        response.println( value );
        }


      response.println("<P>");

      imgUrl   = "/syteto/webadmininterface/AnalyseLoadtestResultGCTimeRateImageWeblet?key_0=" + key;
      downloadUrl = new String( imgUrl ) + "&download=1";
      imageMapUrl = imgUrl + "&imageMapName=ImageMapGCTimeRate";
      valuePopupUrl = imageMapUrl + "&innerHtmlValueElementName=" + "valueTextGcTimeRateID";
      
      width   = AnalyseLoadtestResultGCTimeRateImageWeblet.getDefaultWidth();
      height  = AnalyseLoadtestResultGCTimeRateImageWeblet.getDefaultHeight();      

      preloadImage( request, valuePopupUrl);

      response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
      response.println("<TR>");
      response.println("<TD NOWRAP ROWSPAN=2><IMG SRC=\"" + valuePopupUrl + "\" ID=\"samplesImgId\" WIDTH=" + width + " HEIGHT=" + height + " usemap=\"#ImageMapGCTimeRate\" BORDER=0></TD>");
      response.println("<TD NOWRAP VALIGN=TOP style=\"padding-left:20px;padding-top:10px\"><A HREF=\"" + downloadUrl + "\" class=\"smallFormText\">Save image to disk</A></TD>");
      response.println("</TR>");
      response.println("<TR>");
      response.println("<TD NOWRAP VALIGN=BOTTOM ID=\"valueTextGcTimeRateID\" style=\"padding-left:20px;padding-bottom:50px\">&nbsp;</TD>");
      response.println("</TR>");
      response.println("</TABLE>");

      value = WebAdminHashtable.getString( "ImageMapGCTimeRate", null );
      if( value != null )
        {
        response.println( value );
        }
      
      }
    

    // Jumps to the anchor of the target row in every view except the time diagram and
    // "percentile". Only the two URL tables print such anchors.
    if( urlTargetIndex >= 0 )
      {
      if( action.equalsIgnoreCase( "percentile" ) == false && action.equalsIgnoreCase( "urlAndPageTimeDiagram" ) == false  )
        {
        response.println("<script type=\"text/javascript\">");
        response.println("<!--");
        response.println("window.location.href = \"#urlTargetIndex"+urlTargetIndex+"\";");
        response.println("// -->");
        response.println("</script>");
        }
      } 

    // Scrolls to the element recorded earlier, which only the Y/Z sort choice sets.
    if( scrollToElementId != null )
      {
      if( scrollToElementId.length() > 0 )
        {
        response.println("<script type=\"text/javascript\">");
        response.println("<!--");
        response.println("document.getElementById('"+scrollToElementId+"').scrollIntoView(true);");
        response.println("// -->");
        response.println("</script>");        
        }
      }

    // htmlFooter ends the page that htmlHeader opened.
    response.println("<P>");  
    htmlFooter( response );
    } 



  /**
   * Each method returns only TR rows, without an enclosing TABLE tag.
   */
  private String tableTestParams(PerformanceData perfData) {
    // Three rows from the test settings. The startup delay is formatted with Lib.formatLong in ms;
    // the request timeout and sampling interval are printed as raw numbers in seconds. The same
    // inline border style is repeated on every cell.
    StringBuffer  sbuf = new StringBuffer(1024);
    String        style = "style=\"border-width: 1px; border-color: #AAAAAA; border-style: solid;\"";

    sbuf.append("<TR>");
    sbuf.append("<TD NOWRAP "+style+">&nbsp;Startup Delay per User:&nbsp;</TD>");
    sbuf.append("<TD NOWRAP "+style+">&nbsp;"+Lib.formatLong(perfData.getStartupDelay())+" ms&nbsp;</TD>");
    sbuf.append("</TR>");

    sbuf.append("<TR>");
    sbuf.append("<TD NOWRAP "+style+">&nbsp;Request Timeout per URL:&nbsp;</TD>");
    sbuf.append("<TD NOWRAP "+style+">&nbsp;"+perfData.getRequestTimeout()+" sec&nbsp;</TD>");
    sbuf.append("</TR>");

    sbuf.append("<TR>");
    sbuf.append("<TD NOWRAP "+style+">&nbsp;Statistic Sampling Interval:&nbsp;</TD>");
    sbuf.append("<TD NOWRAP "+style+">&nbsp;"+perfData.getSamplingInterval()+" sec&nbsp;</TD>");
    sbuf.append("</TR>");

    return sbuf.toString();
  }

  /**
   * Three rows per virtual user and loop: session time, page time and throughput. Times are stored
   * in milliseconds and shown in seconds by float division, so a 4,000 ms session passes 4.0 to
   * formatFloat.
   */
  private String tableResultSummaryPerUser(PerformanceData perfData, String testResultDir) {
    StringBuffer  sbuf = new StringBuffer(1024);
    String        style = "style=\"border-width: 1px; border-color: #AAAAAA; border-style: solid;\"";

    sbuf.append("<TR>");
    sbuf.append("<TD NOWRAP "+style+">&nbsp;AV Session Time per Loop:&nbsp;</TD>");
    // A negative loop count means no result, so a placeholder is shown instead of the session
    // time.
    if(perfData.getPassedLoops() >= 0) sbuf.append("<TD NOWRAP "+style+">&nbsp;"+Lib.formatFloat(perfData.getSessionTime()/1000f)+" sec/loop&nbsp;</TD>");
    else                               sbuf.append("<TD NOWRAP "+style+">&nbsp;--- sec/loop&nbsp;</TD>");
    sbuf.append("</TR>");
    
    // Average page time in ms; a negative value is handled below.
    long    avPageTime = perfData.getAveragePageTime();

    sbuf.append("<TR>");
    sbuf.append("<TD NOWRAP "+style+">&nbsp;AV Response Time per Page:&nbsp;</TD>");
    // A negative average page time likewise prints a placeholder.
    if(avPageTime >= 0) sbuf.append("<TD NOWRAP "+style+">&nbsp;"+Lib.formatFloat(avPageTime/1000f)+" sec/page&nbsp;</TD>");
    else                sbuf.append("<TD NOWRAP "+style+">&nbsp;--- sec/page&nbsp;</TD>");
    sbuf.append("</TR>");
    
    // bytes per millisecond, shown as kBytes/sec
    float  throughput = (float)perfData.getSessionSize()/perfData.getSessionTime();
    
    sbuf.append("<TR>");
    sbuf.append("<TD NOWRAP "+style+">&nbsp;Network Throughput per User:&nbsp;</TD>");
    // Example: 2,000,000 bytes over a 4,000 ms session is 500 bytes/ms, shown as 500.0 kBytes/sec.
    sbuf.append("<TD NOWRAP "+style+">&nbsp;"+Lib.formatFloat(throughput,1)+" kBytes/sec&nbsp;</TD>");
    sbuf.append("</TR>");

    return sbuf.toString();
  }

  /**
   * Three rows for the whole test: web transaction rate, session failure rate with its colour and
   * error link, and total network throughput. The result id goes into the error popup call
   * together with "-1" as the URL index.
   */
  private String tableResultSummaryOverall(PerformanceData perfData, String testResultId, String testResultDir) {
    StringBuffer  sbuf = new StringBuffer(1024);
    String        style = "style=\"border-width: 1px; border-color: #AAAAAA; border-style: solid;\"";

    // URL calls per second, shown with one decimal.
    float  wtr = perfData.getWebTransactionRate();
    
    sbuf.append("<TR>");
    sbuf.append("<TD NOWRAP "+style+">&nbsp;Web Transaction Rate:&nbsp;</TD>");
    sbuf.append("<TD NOWRAP "+style+">&nbsp;"+Lib.formatFloat(wtr,1)+" URL calls/sec&nbsp;</TD>");
    sbuf.append("</TR>");

    String  color = "#FFFFFF";
    // A negative error rate keeps these defaults, showing "--- %" on white.
    String  str = "--- %";
    float   er = perfData.getSessionErrorRate();

    if(er >= 0) {
      str   = Lib.formatFloat(er)+" %";
      // Session failures take precedence and turn the cell red. URL errors alone only turn it
      // yellow. Rates at or below 0.0001 count as zero, so the cell stays white and unlinked.
      if(er > 0.0001f) {
        color = "#EEA9A9";
        str   = "<A HREF=\"javascript:PopupWindowAnalyseLoadtestErrorWeblet('"+testResultId+"','-1')\">"+str+"</A>";
      }else if(perfData.getUrlErrorRate() > 0.0001f) {
        color = "#FCF398";
        str   = "<A HREF=\"javascript:PopupWindowAnalyseLoadtestErrorWeblet('"+testResultId+"','-1')\">"+str+"</A>";
      }
    }

    sbuf.append("<TR>");
    sbuf.append("<TD NOWRAP "+style+" BGCOLOR=\"#FFFFFF\">&nbsp;Session Failure Rate:&nbsp;</TD>");
    sbuf.append("<TD NOWRAP "+style+" BGCOLOR=\""+color+"\">&nbsp;"+str+"&nbsp;</TD>");
    sbuf.append("</TR>");

    // bytes per millisecond converted to MBit/sec
    float  totalVol = (float)perfData.getTotalSize()/perfData.getTestDurationMillis()*8f/1000f;

    // Example: 750,000,000 bytes over 600,000 ms is 1,250 bytes/ms; multiplied by 8 and divided by
    // 1000 this gives 10.0 MBit/sec.
    sbuf.append("<TR>");
    sbuf.append("<TD NOWRAP "+style+">&nbsp;Total Network Throughput:&nbsp;</TD>");
    sbuf.append("<TD NOWRAP "+style+">&nbsp;"+Lib.formatFloat(totalVol)+" MBit/sec&nbsp;</TD>");
    sbuf.append("</TR>");

    return sbuf.toString();
  }


	/**
	 * A weblet that writes the details of a load test result as HTML tables into the HTTP response.
	 */
   //###################################################################################################################
   /**
    * Displays Test Scenario table
    *
    *@param  request                    The HTTP-Request object specifying request information
    *@param  response                   The HTTP-Response object specifying the response data
    *@param  cacheItem                  CacheItem with load test result
    *@param  performanceData            Load test result
   */
   private void displayTestScenario(HttpRequest            request,
                                    HttpResponse           response,
                                    AnalyseLoadtestResultCacheItem cacheItem,
                                    PerformanceData        performanceData)
   {
      // All records, read once for the screenshot scan and the Test Sequence table at the end.
      PerformanceDataRecord[] performanceDataRecord = performanceData.getPerformanceDataRecord();
      // The warnings table appears if there is any test description line or any load test change
      // event; the second lookup is skipped once the first is true.
      boolean loadTestHasWarnings = (performanceData.getTestDescription().length>0);
      if (!loadTestHasWarnings)
         loadTestHasWarnings = (performanceData.getLoadTestChangeEventList().getAllEvents().length>0);
      // This is computed up front and decides whether the user input fields table is drawn next to
      // the input parameters.
      boolean userInputFieldsExist = (performanceData.getUserInputFieldNames().length > 0);

      // Warnings table in red: the description lines first, then the change events.
      if (loadTestHasWarnings)
      {
         //=============================================== Warnings ===============================================
         response.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=0 style=\"border-collapse: collapse;margin-bottom:20px\">");
         response.println("<TR>");
         response.println("<TD class=\"blackBorderBlack2\" NOWRAP BGCOLOR=\"#BBBBBB\">&nbsp;<B>Warnings</B>&nbsp;</TD>");
         response.println("</TR>");
         // Each description line becomes one red row, escaped with Lib.toHtmlText.
         for (int i=0; i<performanceData.getTestDescription().length; i++)
         {
            response.println("<TR>");
            response.println("<TD class=\"blackBorderBlack2\" NOWRAP BGCOLOR=\"#EEA9A9\">&nbsp;"+Lib.toHtmlText(performanceData.getTestDescription()[i])+"&nbsp;</TD>");
            response.println("</TR>");
         }
         //-------------------------------------- Load Test Change Events --------------------------------------------
         PerformanceDataAbstractLoadTestChangeEvent[] events = performanceData.getLoadTestChangeEventList().getAllEvents();
         // Events are sorted by timestamp so the rows appear in chronological order, whatever
         // order the list returns them in.
         PerformanceDataLoadTestChangeEventList.sortEventsByTimeStamp(events);
         for (PerformanceDataAbstractLoadTestChangeEvent event : events)
         {
            // The event timestamp is used as epoch milliseconds for java.util.Date.
            String timeString = ZoneTime.dateToShortString(new Date(event.getTimeStamp()),false);
            // Row text: the short date, the event type name and a colon, then the event-specific
            // text.
            String eventInfoText = timeString+" "+PerformanceDataAbstractLoadTestChangeEvent.eventTypeToString(event.getEventType())+": ";
            String displayText = eventInfoText+event.getSpecificInfoText();
            response.println("<TR>");
            response.println("<TD class=\"blackBorderBlack2\" NOWRAP BGCOLOR=\"#EEA9A9\">&nbsp;"+Lib.toHtmlText(displayText)+"&nbsp;</TD>");
            response.println("</TR>");
         }
         //-----------------------------------------------------------------------------------------------------------
         response.println("</TABLE>");
      }

      // Objectives table: start date, program, arguments, load generator host or hosts and OS,
      // optional job ids and memory, target hosts and HTTP version.
      response.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=0 style=\"border-collapse: collapse;\">");
      response.println("<TR BGCOLOR=\"#BBBBBB\">");
      response.println("<TD class=\"blackBorderBlack2\" NOWRAP COLSPAN=2>&nbsp;<B>Objectives</B>&nbsp;</TD>");
      response.println("</TR>");
      response.println("<TR BGCOLOR=\"#EEEEEE\">");
      response.println("<TD class=\"blackBorderBlack2\" NOWRAP>&nbsp;Test Start Date:&nbsp;</TD>");
      response.println("<TD class=\"blackBorderBlack2\" NOWRAP>&nbsp;"+ZoneTime.dateToShortString(new Date(performanceData.getStartDate()),false)+"&nbsp;</TD>");
      response.println("</TR>");
      response.println("<TR BGCOLOR=\"#EEEEEE\">");
      response.println("<TD class=\"blackBorderBlack2\" NOWRAP>&nbsp;Load Test Program:&nbsp;</TD>");
      // The info text is shown with a grey ".class" suffix.
      response.println("<TD class=\"blackBorderBlack2\" NOWRAP>&nbsp;"+htmlToHtml(performanceData.getInfoText())+"<FONT COLOR=\"#666666\">.class</FONT>&nbsp;</TD>");
      response.println("</TR>");
      String[] programArgs = performanceData.getProgramArgs();
      // A null argument array omits the row, while an empty array still produces a row with an
      // empty cell.
      if (programArgs != null)
      {
         response.println("<TR BGCOLOR=\"#EEEEEE\">");
         response.println("<TD class=\"blackBorderBlack2\" NOWRAP>&nbsp;Program Arguments:&nbsp;</TD>");
         response.print  ("<TD class=\"blackBorderBlack2\" NOWRAP>&nbsp;");
         // Arguments are joined with single spaces.
         for (int i=0; i<programArgs.length; i++)
         {
            if (i>0)
               response.print(" ");
            // Only arguments that contain a space character are wrapped in quotes, so the
            // displayed command line shows where each argument starts and ends.
            if (programArgs[i].indexOf(" ") != -1)
               response.print("&quot;"+Lib.toHtmlText(programArgs[i])+"&quot;");
            else
               response.print(Lib.toHtmlText(programArgs[i]));
         }
         response.println("&nbsp;</TD>");
         response.println("</TR>");
      }
      response.println("<TR BGCOLOR=\"#EEEEEE\">");
      // A single generator shows its host name and IP. A cluster shows one line for the cluster
      // and one per member with its user count.
      if (!performanceData.isClusterDataCollection())
      {
         response.println("<TD class=\"blackBorderBlack2\" NOWRAP>&nbsp;Load Generator Host:&nbsp;</TD>");
         response.println("<TD class=\"blackBorderBlack2\" NOWRAP>&nbsp;"+htmlToHtml(performanceData.getLoadSourceHostname())+" ("+performanceData.getLoadSourceIpAddress()+")&nbsp;</TD>");
      }
      else
      {
         PerformanceData[] clusterMemberPerformanceData = performanceData.getClusterMemberPerformanceData();
         response.println("<TD class=\"blackBorderBlack2\" NOWRAP VALIGN=TOP>&nbsp;Load Generator Hosts:&nbsp;</TD>");
         response.print  ("<TD class=\"blackBorderBlack2\" NOWRAP><TABLE BORDER=0 CELLPADDING=1 CELLSPACING=0>");
         // Without member data, only the cluster host line is shown.
         if (clusterMemberPerformanceData != null)
         {
            response.print  ("<TR><TD NOWRAP>&nbsp;"+htmlToHtml(performanceData.getLoadSourceHostname())+" (Cluster):&nbsp;</TD></TR>");
            for (int i=0; i<clusterMemberPerformanceData.length; i++)
            {
               int parallelUsers = clusterMemberPerformanceData[i].getParallelUsers();
               String parallelUsersText = ""+parallelUsers+" user";
               // The plural "s" is added only above one, so zero shows as "0 user".
               if (parallelUsers > 1)
                  parallelUsersText += "s";
               response.print  ("<TR><TD NOWRAP>&nbsp;&ndash;&nbsp;"+htmlToHtml(clusterMemberPerformanceData[i].getLoadSourceHostname())+" ("+clusterMemberPerformanceData[i].getLoadSourceIpAddress()+") / "+parallelUsersText+"&nbsp;</TD></TR>");
            }
         }
         else
         {
            response.print  ("<TR><TD NOWRAP>&nbsp;"+htmlToHtml(performanceData.getLoadSourceHostname())+" (Cluster)</TD></TR>");
         }
         response.println("</TABLE></TD>");
      }
      response.println("</TR>");
      response.println("<TR BGCOLOR=\"#EEEEEE\">");
      response.println("<TD class=\"blackBorderBlack2\" NOWRAP>&nbsp;Load Generator OS:&nbsp;</TD>");
      response.println("<TD class=\"blackBorderBlack2\" NOWRAP>&nbsp;"+htmlToHtml(performanceData.getLoadSourceOsName())+"&nbsp;</TD>");
      response.println("</TR>");
      // A value of -1 means no cluster job ID, so the row is omitted; the same sentinel is used
      // for the exec agent job ID and max Java memory below.
      if (performanceData.getClusterJobId() != -1)
      {
         response.println("<TR BGCOLOR=\"#EEEEEE\">");
         response.println("<TD class=\"blackBorderBlack2\" NOWRAP>&nbsp;Cluster Job ID:&nbsp;</TD>");
         response.println("<TD class=\"blackBorderBlack2\" NOWRAP>&nbsp;"+performanceData.getClusterJobId()+"&nbsp;</TD>");
         response.println("</TR>");
      }
      if (performanceData.getExecAgentJobId() != -1)
      {
         response.println("<TR BGCOLOR=\"#EEEEEE\">");
         response.println("<TD class=\"blackBorderBlack2\" NOWRAP>&nbsp;Exec Agent Job ID:&nbsp;</TD>");
         response.println("<TD class=\"blackBorderBlack2\" NOWRAP>&nbsp;"+performanceData.getExecAgentJobId()+"&nbsp;</TD>");
         response.println("</TR>");
      }
      if (performanceData.getJavaMaxMemory() != -1)
      {
         String note = "";
         // Without an exec agent job ID, the memory value is labeled as an average per cluster
         // member.
         if (performanceData.getExecAgentJobId() == -1)
            note = "(average value per cluster member)&nbsp;";
         response.println("<TR BGCOLOR=\"#EEEEEE\">");
         response.println("<TD class=\"blackBorderBlack2\" NOWRAP>&nbsp;Job Max. Java Memory:&nbsp;</TD>");
         // Bytes are converted to MB with float division and rounding; for example, 536870912 /
         // 1048576 gives 512 MB.
         response.println("<TD class=\"blackBorderBlack2\" NOWRAP>&nbsp;"+Math.round(performanceData.getJavaMaxMemory()/(1024.0f*1024.0f))+" MB&nbsp;"+note+"</TD>");
         response.println("</TR>");
      }
      String[] targetHosts = performanceData.getTargetHosts();
      response.println("<TR BGCOLOR=\"#EEEEEE\">");
      // targetHosts must not be null; the label takes a plural "s" only for more than one host,
      // and the hosts are separated by line breaks.
      response.print  ("<TD class=\"blackBorderBlack2\" NOWRAP>&nbsp;Target Host"); if (targetHosts.length > 1) response.print("s"); response.print(":&nbsp;</TD>");
      response.print  ("<TD class=\"blackBorderBlack2\" NOWRAP>");
      for (int i=0; i<targetHosts.length; i++)
      {
         if (i > 0)
            response.print("<BR>");
         response.print("&nbsp;"+Lib.toHtmlText(targetHosts[i])+"&nbsp;");
      }
      response.print("</TD>");
      response.println("</TR>");
      response.println("<TR BGCOLOR=\"#EEEEEE\">");
      response.println("<TD class=\"blackBorderBlack2\" NOWRAP>&nbsp;Applied HTTP Version:&nbsp;</TD>");
      response.println("<TD class=\"blackBorderBlack2\" NOWRAP>&nbsp;"+PerformanceData.httpProtocolVersionToString(performanceData.getHttpProtocolVersion())+"&nbsp;</TD>");
      response.println("</TR>");
      response.println("</TABLE>");



      // Two side-by-side cells: input parameters on the left and, on the right, the user input
      // fields or an empty cell.
      response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 style=\"margin-top:20px\"><TR>");
      response.println("<TD NOWRAP VALIGN=TOP>");
      response.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=0 style=\"border-collapse: collapse;\">");
      response.println("<TR BGCOLOR=\"#BBBBBB\">");
      response.println("<TD class=\"blackBorderBlack2\" NOWRAP COLSPAN=2>&nbsp;<B>Test Input Parameter</B>&nbsp;</TD>");
      response.println("</TR>");
      response.println("<TR BGCOLOR=\"#EEEEEE\">");
      response.println("<TD class=\"blackBorderBlack2\" NOWRAP>&nbsp;Concurrent Users:&nbsp;</TD>");
      // The user count is formatted with Lib.formatInt, like the other numeric parameters in this
      // table.
      response.println("<TD class=\"blackBorderBlack2\" NOWRAP>&nbsp;"+Lib.formatInt(performanceData.getParallelUsers())+"&nbsp;</TD>");
      response.println("</TR>");
      int maxTestDuration = performanceData.getMaxTestDuration();
      String MaxTestDurationText = "unlimited";
      // A zero or negative duration is shown as unlimited; the same rule applies to loops per user
      // below.
      if (maxTestDuration > 0)
         MaxTestDurationText = Lib.formatElapsedSeconds(maxTestDuration);
      response.println("<TR BGCOLOR=\"#EEEEEE\">");
      response.println("<TD class=\"blackBorderBlack2\" NOWRAP>&nbsp;Planned Test Duration:&nbsp;</TD>");
      response.println("<TD class=\"blackBorderBlack2\" NOWRAP>&nbsp;"+MaxTestDurationText+"&nbsp;</TD>");
      response.println("</TR>");
      int loopsPerUser = performanceData.getLoopsPerUser();
      String loopsPerUserText = "unlimited";
      if (loopsPerUser > 0)
         loopsPerUserText = Lib.formatInt(loopsPerUser);
      response.println("<TR BGCOLOR=\"#EEEEEE\">");
      response.println("<TD class=\"blackBorderBlack2\" NOWRAP>&nbsp;Planned Loops per User:&nbsp;</TD>");
      response.println("<TD class=\"blackBorderBlack2\" NOWRAP>&nbsp;"+loopsPerUserText+"&nbsp;</TD>");
      response.println("</TR>");
      response.println("<TR BGCOLOR=\"#EEEEEE\">");
      response.println("<TD class=\"blackBorderBlack2\" NOWRAP>&nbsp;Startup Delay per User:&nbsp;</TD>");
      response.println("<TD class=\"blackBorderBlack2\" NOWRAP>&nbsp;"+Lib.formatLong(performanceData.getStartupDelay())+" millisec&nbsp;</TD>");
      response.println("</TR>");
      response.println("<TR BGCOLOR=\"#EEEEEE\">");
      response.println("<TD class=\"blackBorderBlack2\" NOWRAP>&nbsp;Max. Parallel Threads per User:&nbsp;</TD>");
      // A value of -1 means the URLs run in serial order instead of up to a thread count.
      if (performanceData.getMaxParallelThreadsPerUser()==-1) {response.println("<TD class=\"blackBorderBlack2\" NOWRAP>&nbsp;[serial execution order for all URLs]&nbsp;</TD>");}
      else
      {
         response.println("<TD class=\"blackBorderBlack2\" NOWRAP>&nbsp;"+Lib.formatInt(performanceData.getMaxParallelThreadsPerUser())+"&nbsp;</TD>");
      }
      response.println("</TR>");
      response.println("<TR BGCOLOR=\"#EEEEEE\">");
      response.println("<TD class=\"blackBorderBlack2\" NOWRAP>&nbsp;Request Timeout per URL:&nbsp;</TD>");
      response.println("<TD class=\"blackBorderBlack2\" NOWRAP>&nbsp;"+Lib.formatInt(performanceData.getRequestTimeout())+" sec&nbsp;</TD>");
      response.println("</TR>");
      response.println("<TR BGCOLOR=\"#EEEEEE\">");
      response.println("<TD class=\"blackBorderBlack2\" NOWRAP>&nbsp;Statistic Sampling Interval:&nbsp;</TD>");
      response.println("<TD class=\"blackBorderBlack2\" NOWRAP>&nbsp;"+Lib.formatInt(performanceData.getSamplingInterval())+" sec&nbsp;</TD>");
      response.println("</TR>");
      response.println("<TR BGCOLOR=\"#EEEEEE\">");
      response.println("<TD class=\"blackBorderBlack2\" NOWRAP>&nbsp;Additional Sampling Rate per Web Page Call:&nbsp;</TD>");
      // Sampling rates are printed as raw numbers followed by a percent sign.
      response.println("<TD class=\"blackBorderBlack2\" NOWRAP>&nbsp;"+performanceData.getPercentilePageSamplingRate()+"%&nbsp;</TD>");
      response.println("</TR>");
      response.println("<TR BGCOLOR=\"#EEEEEE\">");
      response.println("<TD class=\"blackBorderBlack2\" NOWRAP>&nbsp;Additional Sampling Rate per URL Call:&nbsp;</TD>");
      response.println("<TD class=\"blackBorderBlack2\" NOWRAP>&nbsp;"+performanceData.getPercentileUrlSamplingRate()+"%&nbsp;</TD>");
      response.println("</TR>");
      response.println("</TABLE>");
      response.println("</TD>");
      
      if (userInputFieldsExist)
      {
         response.println("<TD NOWRAP VALIGN=TOP style=\"padding-left:20px\">");
         String[] userInputFieldNames = performanceData.getUserInputFieldNames();
         String[] userInputFieldValues = performanceData.getUserInputFieldValues();
         response.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=0 style=\"border-collapse: collapse;\">");
         response.println("<TR>");
         response.println("<TD class=\"blackBorderBlack2\" NOWRAP BGCOLOR=\"#BBBBBB\" COLSPAN=2>&nbsp;<B>User Input Fields</B>&nbsp;</TD>");
         response.println("</TR>");
         // The values array is indexed by the names' positions, so it must be at least as long as
         // the names array.
         for (int i=0; i<userInputFieldNames.length; i++)
         {
            response.println("<TR BGCOLOR=\"#EEEEEE\">");
            response.println("<TD class=\"blackBorderBlack2\" NOWRAP>&nbsp;"+Lib.toHtmlText(userInputFieldNames[i])+":&nbsp;</TD>");
            response.println("<TD class=\"blackBorderBlack2\" NOWRAP>&nbsp;"+Lib.toHtmlText(userInputFieldValues[i])+"&nbsp;</TD>");
            response.println("</TR>");
         }
         response.println("</TABLE>");
         response.println("</TD>");
      }
      else
         response.println("<TD>&nbsp;</TD>");
      response.println("</TR></TABLE>");
      
      
      //============================================= Comments ==================================================
      PerformanceDataRealTimeComment[] realTimeComments = performanceData.getRealTimeComments();
      // This 1x20 image acts as a 20 pixel vertical gap between tables.
      response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=20><BR>");
      // Comments table. Its header holds an icon that opens the popup for adding or changing
      // comments.
      response.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=0 style=\"border-collapse: collapse;\">");
      response.println("<TR>");
      response.print  ("<TD class=\"blackBorderBlack2\" NOWRAP BGCOLOR=\"#BBBBBB\" COLSPAN=2>");
      response.print  ("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
      response.print  ("<TD NOWRAP>&nbsp;<B>Real-Time Comments</B>&nbsp;&nbsp;&nbsp;</TD>");
      response.print  ("<TD><A HREF=\"javascript:PopupTempModifyRealTimeCommentsWeblet()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/addRealTimeCommentIcon.gif\" WIDTH=16 HEIGHT=15 BORDER=0 TITLE=\"Add or Modify Real-Time Comment\"></A></TD>");
      response.println("</TR></TABLE></TD>");
      response.println("</TR>");
      for (int i=0; i<realTimeComments.length; i++)
      {
         // Comment times are stored as offsets from the test start. For example, a start date plus
         // 90500 ms gives the absolute time, and Math.round(90.5f) shows the elapsed time as 91
         // seconds.
         long commentTimeStamp = performanceData.getStartDate() + realTimeComments[i].getElapsedTimeMillis();
         response.println("<TR BGCOLOR=\"#EEEEEE\">");
         response.println("<TD class=\"blackBorderBlack2\" NOWRAP>&nbsp;"+ZoneTime.dateToShortString(new Date(commentTimeStamp),false)+"&nbsp;("+Lib.formatElapsedSeconds(Math.round(realTimeComments[i].getElapsedTimeMillis()/1000.0f))+")&nbsp;</TD>");
         response.println("<TD class=\"blackBorderBlack2\" NOWRAP>&nbsp;&quot;"+Lib.toHtmlText(realTimeComments[i].getRealTimeComment())+"&quot;&nbsp;</TD>");
         response.println("</TR>");
      }
      // With no comments, a single [none] row keeps the table from being only a header.
      if (realTimeComments.length == 0)
      {
         response.println("<TR BGCOLOR=\"#EEEEEE\">");
         response.println("<TD class=\"blackBorderBlack2\" NOWRAP>&nbsp;[none]&nbsp;</TD>");
         response.println("</TR>");
      }
      response.println("</TABLE>");



      //--------------------------------------- Determine if screen shots exist -------------------------------------
      boolean screenshotsExist = false;
      for (int i=0; i<performanceDataRecord.length; i++)
      {
         // Only page records are checked for a screenshot.
         switch (performanceDataRecord[i].getDataType())
         {
            case PerformanceDataRecord.TYPE_PAGE_BREAK:     // page record
               if (performanceDataRecord[i].hasScreenshotImage())
               {
                  screenshotsExist = true;
                  break;
               }
         }
         // The break inside the switch only leaves the switch, so this second check is what ends
         // the scan at the first page record that has a screenshot.
         if (screenshotsExist) break;
      } 
      //-------------------------------------------------------------------------------------------------------------



      //=============================================== Test Scenario table ===================================================
      response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=20><BR>");
      response.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=0 style=\"border-collapse: collapse;\">");
      response.println("<TR>");
      // The column count chosen here must match every row below: when screenshots exist, each page
      // row emits a second cell, either a thumbnail or an empty placeholder.
      if (!screenshotsExist)  // no screen shots exist => shrink table
         response.println("<TD class=\"blackBorderBlack2\" NOWRAP BGCOLOR=\"#BBBBBB\">&nbsp;<B>Test Sequence</B>&nbsp;</TD>");
      else
         response.println("<TD class=\"blackBorderBlack2\" NOWRAP BGCOLOR=\"#BBBBBB\" COLSPAN=2>&nbsp;<B>Test Sequence</B>&nbsp;</TD>");
      response.println("</TR>");
      // Only data types 0 (page) and 1 (initiator) produce rows; records of any other type are
      // skipped.
      for (int i=0; i<performanceDataRecord.length; i++)
      {
         switch (performanceDataRecord[i].getDataType())
         {
            case PerformanceDataRecord.TYPE_PAGE_BREAK:     // page record

               // One row per page record with its name, plus the screenshot column when any page
               // has one.
               response.println("<TR BGCOLOR=\"#EEEEEE\">");

               response.println("<TD class=\"blackBorderBlack2\" NOWRAP>&nbsp;"+htmlToHtml(performanceDataRecord[i].getInfoText())+"&nbsp;</TD>");

               if (screenshotsExist)
               {
                  if (performanceDataRecord[i].hasScreenshotImage())  // show screenshot
                  {
                     //------------------------------------------- Screenshot column -----------------------------------------
                     ScreenshotImage screenshotImage = performanceDataRecord[i].getScreenshotImage();
                     // Thumbnails have a fixed height of 100 pixels, and the width is scaled to
                     // match; the popup link passes the full width and height for the enlarged
                     // view.
                     int thumbNailHeight = 100;
                     int thumbNailWidth = screenshotImage.calcNewWidth(thumbNailHeight);
      
                     // The MD5 of the image is both the hashtable key and the imageIndex in the
                     // URL, so identical screenshots share one entry and one URL.
                     String md5 = screenshotImage.calcMD5();
      
                     // The image is stored before the page is sent, so that the thumbnail request
                     // and the enlarge popup can both fetch it by this key.
                     WebAdminHashtable.setAttribute("screenshotImage"+md5,screenshotImage);
                     // The thumbnail and the full image come from the same weblet; the thumbnail
                     // only adds height=100.
                     String screenshotImageUrl = "/syteto/webadmininterface/WebAdminHashtableTempScreenshotImageWeblet?imageIndex="+md5;
                     String thumbNailUrl = screenshotImageUrl+"&height="+thumbNailHeight;
      
                     // Nested table: the thumbnail linked to the enlarge popup, followed by its
                     // description row.
                     response.println("<TD class=\"blackBorderBlack2\" NOWRAP><TABLE BORDER=0 CELLPADDING=2 CELLSPACING=0>");
                     response.println("<TR><TD NOWRAP><A HREF=\"javascript:PopupFullScreenshotImageWeblet('"+md5+"',"+screenshotImage.getWidth()+","+screenshotImage.getHeight()+")\" TITLE=\"Enlarge Image\"><IMG SRC=\""+thumbNailUrl+"\" WIDTH="+thumbNailWidth+" HEIGHT="+thumbNailHeight+" BORDER=0></A></TD></TR>");
                     // The description row is emitted only for a non-empty text description.
                     if (screenshotImage.getTextDescription().length() > 0)
                        response.println("<TR><TD NOWRAP>"+Lib.toHtmlText(screenshotImage.getTextDescription())+"</TD></TR>");
                     response.println("</TABLE></TD>");
                  }
                  else
                     response.println("<TD class=\"blackBorderBlack2\" NOWRAP>&nbsp;</TD>");
               }

               response.println("</TR>");
               break;
              
            case PerformanceDataRecord.TYPE_PERFORMANCE_DATA:     // initiator record
               // An initiator record at index 0 means no labeled page came first, so a placeholder
               // start page row is emitted before it.
               if (i==0)
               {
                  response.println("<TR BGCOLOR=\"#EEEEEE\">");
                  response.println("<TD class=\"blackBorderBlack2\" NOWRAP>&nbsp;Start Page (unlabeled)&nbsp;</TD>");
                  response.println("</TR>");
               }
               // The incomplete marker is shown only when the initiator failed with failure action
               // type 2 and no pass was ever recorded.
               if (performanceDataRecord[i].getFailedCount() > 0 && performanceDataRecord[i].getFailureActionType()==2)
               {                  // loadtest failed
                  if (performanceDataRecord[i].getPassedCount() == 0)
                  {              // loadtest failed immediately at start
                     response.println("<TR>");
                     response.println("<TD class=\"blackBorderBlack2\" NOWRAP BGCOLOR=\"#EEA9A9\">&nbsp;[ -- test incomplete -- ]&nbsp;</TD>");
                     response.println("</TR>");
                  }
               }
               break;
         }
      }
      response.println("</TABLE>");



      //=============================================== Data Source table ===================================================
      response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=20><BR>");
      // Data Source table naming the uploaded result file.
      response.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=0 style=\"border-collapse: collapse;\">");
      response.println("<TR>");
      response.println("<TD class=\"blackBorderBlack2\" NOWRAP COLSPAN=2 BGCOLOR=\"#BBBBBB\">&nbsp;<B>Data Source</B>&nbsp;</TD>");
      response.println("</TR>");
      response.println("<TR>");
      response.println("<TD class=\"blackBorderBlack2\" NOWRAP BGCOLOR=\"#EEEEEE\">&nbsp;Test Result File:&nbsp;</TD>");
      // The cache item supplies only the uploaded file name shown as the data source.
      response.println("<TD class=\"blackBorderBlack2\" NOWRAP BGCOLOR=\"#EEEEEE\">&nbsp;"+htmlToHtml(cacheItem.getShortUploadFilename())+"&nbsp;</TD>");
      response.println("</TR>");
      response.println("</TABLE>");
   }
   //###################################################################################################################



	// Popup weblet showing the detail of a load test result. The HTML header holds the client-side
	// script functions that open the related popup windows, and the toolbar and caption markup at
	// the top of the page.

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

  /**
   * Writes the page start: the shared header, a script block with every popup and navigation
   * function the page calls, and the title bar with five toolbar buttons. Functions that embed the
   * key use its URL-encoded form. Functions that take a key argument use whatever their caller
   * passes.
   */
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
    // Each Popup function opens a window under a fixed name, so calling it again loads the URL
    // into the window that already has that name.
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
    // The report window receives the encoded key as key_0, the export window as key.
    response.println("function PopupGenerateReportDetailResult() {");
    response.println("F = window.open(\"/syteto/webadmininterface/GenerateReportDetailResultWeblet?key_0=" + key + "\", \"GenerateReportDetailResult\", \"width=1100,height=700,resizable=yes,scrollbars=yes\");");
    response.println("}");
    response.println("function PopupExportDetailResult() {");
    response.println("F = window.open(\"/syteto/webadmininterface/ExportDetailResultWeblet?key=" + key + "\", \"ExportDetailResult\", \"width=1010,height=700,resizable=yes,scrollbars=yes\");");
    response.println("}");
    // The window name is the image index itself, so each distinct screenshot opens its own window,
    // and reopening the same screenshot reuses it.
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
    // Called from the Accept cells; targetIndex is the page or URL record index.
    response.println("function PopupSetMaxAcceptableResponseTimeWeblet(targetIndex) {");
    response.println("F = window.open(\"/syteto/webadmininterface/PopupAnalyseLoadtestDetailsSetMaxAcceptableResponseTimeWeblet?key=" + key +
                                        "&targetIndex=\" + targetIndex, \"AnalyseLoadTestSetMaxAcceptableResponseTime\", \"width=960,height=500,resizable=yes,scrollbars=yes\");");
    response.println("}");
    // Called from the content receive link of the time diagram view.
    response.println("function PopupDisplayResponseThroughputGraphsWeblet(targetIndex, dataTickIndex) {");
    response.println("F = window.open(\"/syteto/webadmininterface/PopupAnalyseLoadtestDisplayResponseThroughputGraphsWeblet?key=" + key +
                                        "&targetIndex=\" + targetIndex + \"&dataTickIndex=\" + dataTickIndex, \"DisplayResponseThroughputGraphs\", \"width=1000,height=800,resizable=yes,scrollbars=yes\");");
    response.println("}");
    response.println("function PopupImportExternalDataWebletWeblet() {");
    response.println("F = window.open(\"/syteto/webadmininterface/PopupAnalyseLoadtestDetailsImportExternalDataWeblet?key=" + key +
                                        "\", \"ImportExternalData\", \"width=1010,height=780,resizable=yes,scrollbars=yes\");");
    response.println("}");
    // Called from the sample list links. The sample number, response time and Base64 value are
    // appended as passed.
    response.println("function PopupStartDynaTraceClientCommand(sampleNo,responseTimeMs,responseHeaderFieldValueB64) {");
    response.println("F = window.open(\"/syteto/webadmininterface/StartDynaTraceClientCommandWeblet?" +
                       "inputDataOption=1&sampleNo=\" + sampleNo + \"&responseTimeMs=\" + responseTimeMs + " + 
                       "\"&responseHeaderFieldValueB64=\" + responseHeaderFieldValueB64," +
                       "\"DynaTraceClientCommand\",\"width=660,height=210,resizable=yes,scrollbars=yes\");");
    response.println("}");
    // Called from the detail icon in the DNS view.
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
    // Like SelectUserTransaction, but adds subAction=displayList and no sample type.
    response.println("function SelectUserTransactionList(transactionId) {");
    response.println("window.location.href = '" + escapeJavaScript(request.getRequest()) + "?key=" + key + "&action=transactionsStatistic&subAction=displayList&transactionId=' + transactionId;");
    response.println("}");
    response.println("// -->");
    response.println("</script>");
    // Title bar: logo and title on the left, and the toolbar right-aligned in the remaining width.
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
    // Horizontal rule between the title bar and the content.
    response.println("<HR class=\"almostBlackHR\">");
  }
  

    
    /**
     * Delegates to the shared footer so that this weblet ends its page like the other admin pages.
     */
    private void htmlFooter (HttpResponse response) {
        WebAdminLib.printHtmlFooter(response);
    }

    
    /**
     * Returns " SELECTED" with a leading space for an OPTION, or an empty string, so the result
     * can be concatenated right after the value attribute.
     */
    private static String selected (boolean x_selected) {
        if (x_selected) return (" SELECTED");
        return ("");
    }
    

    /**
     * Same for the CHECKED attribute of radio buttons and checkboxes.
     */
    private static String checked (boolean x_checked) {
        if (x_checked) return (" CHECKED");
        return ("");
    }
    

    /**
     * Same for DISABLED, which the sample list checkboxes use when the add-option does not support
     * a detail.
     */
    private static String disabled (boolean x_disabled) {
        if (x_disabled) return (" DISABLED");
        return ("");
    }


    /**
     * Builds the bracketed index link, such as "[7]" for record 7, pointing at the details view on
     * the same weblet. The key is read again from the request and escaped with toHtmlAttribute; a
     * null key becomes the text "null".
     */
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


    /**
     * Counterpart used by the details table. It links to the overview for the same record and
     * carries the back link the same way.
     */
    private static String toUrlOverviewHyperIndex (HttpRequest i_request, int i_dataRecordIndex, String i_backLinkUrl) {
        String link = i_request.getRequest() + "?key=" + toHtmlAttribute (i_request.getParameter("key")) + "&action=urlOverview&urlTargetIndex=" + i_dataRecordIndex;
        if (i_backLinkUrl != null) link += ("&urlTargetIndexBackLinkB64=" + Base64Encoder.encodeForCGI (i_backLinkUrl));
        return ("<A NAME=\"urlTargetIndex" + i_dataRecordIndex + "\" HREF=\"" + link + "\" TITLE=\"Display URL Overview\">[" + i_dataRecordIndex + "]</A>");
    }


    /**
     * Null becomes an empty string; any other text goes through
     * SssiGetDataRecordDetails.htmlToHtml with false as its flag.
     */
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
        // The 16 extra characters of capacity leave room for a few entities before the builder has
        // to grow.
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
    
    
    /**
     * Opens the download in a small popup. The request path must start with "/", because it is
     * appended directly after the host.
     */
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
            // Sends a plain GET with an HTTP/1.0 request line to the virtual host and port of the
            // current request, so the image weblet on this server handles the URL once before the
            // page reads the map.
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


    /**
     * For each page, renders a summary row and, when the page has measured URLs, a row for the URL
     * with the largest average time, optionally followed by small time and percentile charts.
     * Links into the overview carry a Base64 back link to this view, so the red arrow there
     * returns here.
     */
    private void displayMostTimeConsumingUrlPerPage (
        HttpRequest i_httpRequest,
        HttpResponse i_httpResponse,
        String key,
        PerformanceData performanceData)
    {
        // Page-break record indexes in record order; pageIndex counts pages from 0.
        int[] pageBreakIndexes = performanceData.getPageBreakIndexes();
        PerformanceDataRecord[] dataRecords = performanceData.getPerformanceDataRecord();
        // Back link to this view with sub-type 3, Base64-encoded once and reused in every link.
        String encodedBackLink = Base64Encoder.encodeForCGI (i_httpRequest.getRequest() + "?key=" + key + "&action=responseTimePerUrlDiagram&responseTimePerUrlDiagramType=3");
        // The escaped key, reused in every link and image URL of this view.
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

            // The page's valid URL records from getValidUrlIndexesOfPage. The loop keeps only
            // those with a measured average.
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
            // The first cell links to the page row in the overview, with the back link and a
            // fragment that jumps to that row's anchor.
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
                
                // Link for the URL's index into the overview, built the same way as the page link.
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
                    
                    // Small time diagram for the URL, linked to the full time diagram view.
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
                        
                    // Small percentile image for the URL, linked to the time diagram with
                    // scrollToPercentile=1.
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
        // Builds a form with a selector over all records that are valid page breaks or valid URL
        // data; records that are neither get no option.
        StringBuilder asb = new StringBuilder (1024);
        asb.append ("<FORM NAME=\"selectPageTargetIndex\" style=\"display:inline\" ACTION=\"" + i_httpRequest.getRequest() + "\" METHOD=\"GET\">");
        asb.append ("<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"urlAndPageTimeDiagram\">");
        // The hidden key is escaped for the attribute.
        asb.append ("<INPUT TYPE=HIDDEN NAME=\"key\" VALUE=\"" + toHtmlAttribute (key) + "\">");
        asb.append ("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
        asb.append ("<TD><SELECT NAME=\"urlTargetIndex\" SIZE=\"1\" onchange=\"this.form.submit();\">");
        
        // Walks the records in index order, so the options keep the test's page and URL order and
        // their values are record indexes.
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
        // Closes the selector, its table and the form in the order they were opened.
        asb.append ("</SELECT></TD>");
        asb.append ("</TR></TABLE>");
        
        asb.append ("</FORM>");
        return (asb.toString());
    }

  } // end of class
