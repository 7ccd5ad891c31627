/*
 * Renders a popup HTML page that compares the load curves of several cached load test results,
 * chosen by request parameters whose names start with "key_". execute reads those keys, turns them
 * into PerformanceData through the result cache, checks the selection, and prints a radio-button
 * menu that posts back to the same weblet. It then hands off to one renderer per menu type. Each
 * renderer returns an HTML table of diagram images served by other weblets, and each image is
 * fetched once through preloadImage before its image map is read from WebAdminHashtable. The
 * selected keys travel in every generated URL and form, and the comma-joined list is stored in
 * WebAdminHashtable as "selectedFinalPerformanceKeys".
 */
package syteto.webadmininterface;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.keymanager.common.Key;
import syteto.proxysniffer.ProxySnifferSettings;
import syteto.utils.Base64Encoder;
import syteto.utils.HttpTestURL;
import syteto.utils.Lib;
import syteto.utils.PerformanceData;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

/*****************************************************************************
 * 
 * Displays the load curve diagrams of several selected load test results.
 *
 *****************************************************************************/
public class AnalyseLoadtestResultDiagramWeblet implements HttpdWebletInterface {

  /**
   * The menuType - type = 1
  */
  private static final int MENU_TYPE_OVERALL_LOAD_CURVES = 1;

  /**
   * The menuType - type = 2
  */
  private static final int MENU_TYPE_AV_TIME_PER_PAGE = 2;

  /**
   * The menuType - type = 3
  */
  private static final int MENU_TYPE_90_PERC_TIME_PER_PAGE = 3;

  /**
   * The menuType - type = 4
  */
  private static final int MENU_TYPE_AV_TIME_PER_URL = 4;

  /**
   * The menuType - type = 5
  */
  private static final int MENU_TYPE_90_PERC_TIME_PER_URL = 5;

  /**
   * The menuType - type = 6
  */
  private static final int MENU_TYPE_SESSION_FAILURES = 6;

  /**
   * Handles one request from start to end. It may redirect, or it prints the header, runs the
   * input checks, prints the menu form, renders the chosen diagram page and prints the footer.
   * Every early return after the header still prints the footer, so the HTML page is always
   * closed.
   */
  public void execute(
    HttpRequest request,
    HttpResponse response,
    HttpdProperties properties)
    throws Exception
  {
    // A null key only changes the header: the Export button and its label are left out, and the
    // button rows then use a narrower spacer colspan.
    Key key = ProxySnifferSettings.key;
    // The code treats -1 as "parameter missing or not a number" and falls back to type 1, so a
    // bare request opens the load curve page.
    int suggestedDiagramType = request.getParameterAsInt(
      "suggestFinalDiagramType");
    if (suggestedDiagramType == -1) {
      suggestedDiagramType = MENU_TYPE_OVERALL_LOAD_CURVES;
    }
    // diagram type 2 is handled by the result comparison weblet
    if (suggestedDiagramType == 2) {
      // The full original query string is passed on, so the comparison weblet receives the same
      // key_ selections. This branch returns before the cache lookup and before the header, so the
      // 302 response carries no HTML body.
      response.setAdditionalHeaderField(
        "Location",
        "/syteto/webadmininterface/AnalyseLoadtestResultDiffDiagramWeblet?" +
        request.getQueryString());
      response.setStatus(302, "Found");
      return;
    }
    // A missing menuType is treated the same way as a missing diagram type and selects the overall
    // load curves. Values outside 1 to 6 reach the switch below, match no case, and render only
    // the menu.
    int menuType = request.getParameterAsInt("menuType");
    if (menuType == -1) {
      menuType = MENU_TYPE_OVERALL_LOAD_CURVES;
    }
    // Besides returning the cached data, this call rewrites "selectedFinalPerformanceKeys" in
    // WebAdminHashtable on every request, including requests that then fail the checks below.
    PerformanceData[] performanceDataFromCache = getPerformanceDataFromCache(
      request);
    // The header is printed before validation, so the alert scripts below run inside a complete
    // page that already has its popup functions and title.
    htmlHeader(request, response, key);

    // ===========================================================================
    // check inputs
    // ===========================================================================
    if (performanceDataFromCache.length == 0) {
      // No selected key was found in the cache. The alert is followed by closing this popup window
      // and focusing the opener, so the user returns to the selection page.
      response.println("<script type=\"text/javascript\">");
      response.println("<!--");
      response.println(
        "alert('ZebraTester Input Error: No load test results selected. " +
        "Hint: click on checkboxes to select results.');");
      response.println("window.close();");
      response.println("opener.focus();");
      response.println("// -->");
      response.println("</script>");
      htmlFooter(response);
      return;
    }
    // --- check that the number of users of each test result is different (for load curves) ---
    {
      // Hashtable.put returns the previous value for a key. A non-null return therefore means the
      // same user count was already seen. For example, results with 10, 20 and 10 users fail on
      // the third put, because the second 10 returns the stored empty string.
      Hashtable userCounts = new Hashtable();
      for (int dataIndex = 0; dataIndex < performanceDataFromCache.length;
        dataIndex++) {
        // The parallel user count is the value that tells results apart in the load curve diagrams
        // and in the "N User" column headers of the tables.
        int parallelUsers = performanceDataFromCache[dataIndex].
          getParallelUsers();
        // This is a hard error: the window closes and the method returns before any menu or
        // diagram output.
        if (userCounts.put(new Integer(parallelUsers), "") != null) {
          response.println("<script type=\"text/javascript\">");
          response.println("<!--");
          response.println(
            "alert('ZebraTester Input Error: " +
            "\"Load Curve\" diagrams do not support comparisons of test results " +
            "with the same number of concurrent users. " +
            "Hint: deselect duplicated number of users - or " +
            "use the \"Test Result Comparison\" diagram type.');");
          response.println("window.close();");
          response.println("opener.focus();");
          response.println("// -->");
          response.println("</script>");
          htmlFooter(response);
          return;
        }
      }
    }
    // --- check that all test results are from the same load test program ---
    {
      // Unlike the user-count check, this one only warns. Rendering continues after the script is
      // printed.
      Hashtable infoTexts = new Hashtable();
      for (int infoIndex = 0; infoIndex < performanceDataFromCache.length;
        infoIndex++) {
        // put returns null only for an info text not seen before. Skipping index 0 means the first
        // new text found after the first result triggers the warning. For example, texts A, A, B
        // warn at index 2, while A, A, A never warn.
        if (infoTexts.put(
          performanceDataFromCache[infoIndex].getInfoText(), "") == null &&
          infoIndex > 0) {
          response.println("<script type=\"text/javascript\">");
          response.println("<!--");
          response.println(
            "alert('ZebraTester Warning: " +
            "Test results from different load test programs selected - " +
            "diagrams may not be valid.');");
          response.println("// -->");
          response.println("</script>");
          // The break keeps the alert to one, even if more differing texts follow.
          break;
        }
      }
    }
    // ---
    if (performanceDataFromCache.length < 2) {
      // A single result is accepted with a warning. The diagrams are still drawn, just without
      // anything to compare.
      response.println("<script type=\"text/javascript\">");
      response.println("<!--");
      response.println("alert('ZebraTester Warning: Only one test result selected - " +
                       "please select at least two test results.');");
      response.println("// -->");
      response.println("</script>");
    }
    // The form posts back to this weblet's own path, so picking a radio button reruns execute with
    // a new menuType. The hidden fields below carry everything else the rerun needs.
    response.print("<FORM style=\"display: inline\" NAME=\"menuTypeForm\" " +
                   "ACTION=\"" + request.getRequest() + "\" METHOD=\"POST\">");
    // The raw parameter value is echoed here, not the defaulted value. A request without this
    // parameter posts back -1, which execute turns into type 1 again.
    response.print("<INPUT TYPE=\"HIDDEN\" " +
                   "NAME=\"suggestFinalDiagramType\" " +
                   "VALUE=\"" + request.getParameterAsInt(
                     "suggestFinalDiagramType") + "\">");
    response.print(
      "<INPUT TYPE=\"HIDDEN\" NAME=\"action\" VALUE=\"selectNewMenuType\">");
    // Only key_ parameters are copied into hidden fields. These are the selection that
    // getPerformanceDataFromCache needs on the next request. htmlAttr escapes both name and value,
    // because they are placed inside double-quoted attributes.
    String[] parameterNames = request.getParameterNames();
    for (int paramIndex = 0; paramIndex < parameterNames.length; paramIndex++) {
      if (parameterNames[paramIndex].startsWith("key_")) {
        response.print("<INPUT TYPE=\"HIDDEN\" " +
                       "NAME=\"" + htmlAttr(parameterNames[paramIndex]) + "\" " +
                       "VALUE=\"" + htmlAttr(request.getParameter(parameterNames[
          paramIndex])) + "\">");
      }
    }
    // Four highlighted cells hold six radio buttons that share the name menuType. The cells group
    // them as overall curves, per-page average and 90th percentile, per-URL average and 90th
    // percentile, and errors.
    response.print(
      "<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=2><TR>");
    response.println(
      "<TD NOWRAP BGCOLOR=\"#FDD963\" " +
      "style=\"background-image:url(/syteto/webadmininterface/htdocs/" +
      "resultBackground.gif)\">");
    // checked() adds the CHECKED attribute only to the button whose value equals the current
    // menuType. With an unknown menuType, no button is selected.
    response.print("<INPUT TYPE=RADIO NAME=\"menuType\" VALUE=\"" +
                   MENU_TYPE_OVERALL_LOAD_CURVES + "\"" +
                   checked(menuType == MENU_TYPE_OVERALL_LOAD_CURVES) +
                   " onclick =\"this.form.submit();\">");
    response.print("&nbsp;<B>Overall Load Curves</B>&nbsp;&nbsp;");
    response.println("</TD>");
    response.println("<TD NOWRAP>&nbsp;&nbsp;</TD>");
    response.println(
      "<TD NOWRAP BGCOLOR=\"#FDD963\" " +
      "style=\"background-image:url(/syteto/webadmininterface/htdocs/" +
      "resultBackground.gif)\">");
    response.print("&nbsp;&nbsp;<B>Response Time per Page:&nbsp;</B>");
    response.print("<INPUT TYPE=RADIO NAME=\"menuType\" VALUE=\"" +
                   MENU_TYPE_AV_TIME_PER_PAGE + "\"" +
                   checked(menuType == MENU_TYPE_AV_TIME_PER_PAGE) +
                   " onclick =\"this.form.submit();\">");
    response.print("Average&nbsp;");
    response.print("<INPUT TYPE=RADIO NAME=\"menuType\" VALUE=\"" +
                   MENU_TYPE_90_PERC_TIME_PER_PAGE + "\"" +
                   checked(menuType == MENU_TYPE_90_PERC_TIME_PER_PAGE) +
                   " onclick =\"this.form.submit();\">");
    response.print("90% Percentile&nbsp;&nbsp;");
    response.println("</TD>");
    response.println("<TD NOWRAP>&nbsp;&nbsp;</TD>");
    response.println(
      "<TD NOWRAP BGCOLOR=\"#FDD963\" " +
      "style=\"background-image:url(/syteto/webadmininterface/htdocs/" +
      "resultBackground.gif)\">");
    response.print("&nbsp;&nbsp;<B>Response Time per URL:&nbsp;</B>");
    response.print("<INPUT TYPE=RADIO NAME=\"menuType\" VALUE=\"" +
                   MENU_TYPE_AV_TIME_PER_URL + "\"" +
                   checked(menuType == MENU_TYPE_AV_TIME_PER_URL) +
                   " onclick =\"this.form.submit();\">");
    response.print("Average&nbsp;");
    response.print("<INPUT TYPE=RADIO NAME=\"menuType\" VALUE=\"" +
                   MENU_TYPE_90_PERC_TIME_PER_URL + "\"" +
                   checked(menuType == MENU_TYPE_90_PERC_TIME_PER_URL) +
                   " onclick =\"this.form.submit();\">");
    response.print("90% Percentile&nbsp;&nbsp;");
    response.println("</TD>");
    response.println("<TD NOWRAP>&nbsp;&nbsp;</TD>");
    response.println(
      "<TD NOWRAP BGCOLOR=\"#FDD963\" " +
      "style=\"background-image:url(/syteto/webadmininterface/htdocs/" +
      "resultBackground.gif)\">");
    response.print("<INPUT TYPE=RADIO NAME=\"menuType\" VALUE=\"" +
                   MENU_TYPE_SESSION_FAILURES + "\"" +
                   checked(menuType == MENU_TYPE_SESSION_FAILURES) +
                   " onclick =\"this.form.submit();\">");
    response.print("&nbsp;<B>Errors</B>&nbsp;&nbsp;");
    response.println("</TD>");
    response.print("</TR></TABLE>");
    response.print("</FORM>");
    // The trailing image gives a fixed 20 pixel vertical gap between the menu and the diagrams.
    // xxxImg is used this way for spacing throughout the file.
    response.println(xxxImg(1, 20) + "<BR>");

    // ===========================================================================
    // Display new page of diagrams
    // ===========================================================================
    switch (menuType) {
    // The five string renderers return their whole HTML and it is printed in one call. The error
    // page instead writes straight to the response.
    case MENU_TYPE_OVERALL_LOAD_CURVES:
      response.println(
        displayOverallLoadCurves(request, performanceDataFromCache));
      break;
    case MENU_TYPE_AV_TIME_PER_PAGE:
      response.println(
        displayAverageResponseTimePerPageCurves(
          request,
          performanceDataFromCache));
      break;
    case MENU_TYPE_90_PERC_TIME_PER_PAGE:
      response.println(
        display90PercResponseTimePerPageCurves(
          request,
          performanceDataFromCache));
      break;
    case MENU_TYPE_AV_TIME_PER_URL:
      response.println(
        displayAverageResponseTimePerUrlCurves(
          request,
          performanceDataFromCache));
      break;
    case MENU_TYPE_90_PERC_TIME_PER_URL:
      response.println(
        display90PercResponseTimePerUrlCurves(
          request,
          performanceDataFromCache));
      break;
    case MENU_TYPE_SESSION_FAILURES:
      // Session failures reuse the static renderer of the comparison weblet, which prints to the
      // response itself.
      displaySessionFailures(request, response, performanceDataFromCache);
      break;
    }
    // The footer closes the page on every normal path. This includes a menuType that matched no
    // case.
    htmlFooter(response);
  }

  /*****************************************************************************
   * render the "Overall Load Curves" diagrams
   */
  private String displayOverallLoadCurves(
    HttpRequest request,
    PerformanceData[] datas) {
    // Builds the fixed grid of two diagrams per row, then one extra row per transaction present in
    // every result. The grid has three columns: left diagram, a 20 pixel gap, right diagram. Each
    // diagram URL carries the selected keys and a unique imageMapName.
    StringBuffer html = new StringBuffer(8192);

    // --- query string with the selected result keys ---
    StringBuffer queryString = new StringBuffer(1024);
    {
      // Rebuilds the key_ query string. The first pair gets "?" and later pairs get "&". execute
      // only gets here with at least one cached key, and each cached key comes from a key_
      // parameter, so the string always starts with "?" and the "&imageMapName=" appended later
      // forms a valid query.
      String[] parameterNames = request.getParameterNames();
      for (int paramIndex = 0; paramIndex < parameterNames.length; paramIndex++) {
        if (parameterNames[paramIndex].startsWith("key_")) {
          if (queryString.length() == 0) {
            queryString.append(
              "?" + urlEncode(parameterNames[paramIndex]) + "=");
          } else {
            queryString.append(
              "&" + urlEncode(parameterNames[paramIndex]) + "=");
          }
          queryString.append(
            urlEncode(request.getParameter(parameterNames[paramIndex])));
        }
      }
    }

    // --- render HTML ---
    int width = GenericDiagram.getWidth();
    // All diagrams share one width and height from GenericDiagram, so the IMG tags reserve the
    // same space as the images they show.
    int height = GenericDiagram.getHeight();
    html.append("<TABLE BORDER=0 CELLSPACING=0 CELLPADDING=0>");
    html.append("<TR>");
    html.append("<TD NOWRAP>");
    html.append("Response Time Behaviour - Average Session Time per User and Loop<BR>");
    html.append(xxxImg(1, 3) + "<BR>");
    String avSessTimeUrl = "/syteto/webadmininterface/"
                           + "AnalyseLoadtestResultSessionImageWeblet" 
                           + queryString.toString()
                           + "&imageMapName=ImageMapFinalAvSessTime";
    // The image is requested once from this server and waited for before the tag is written. The
    // map lookup right after uses the same name passed as imageMapName. If nothing is stored under
    // that name, the IMG still names the map, but no map markup is added.
    preloadImage(request, avSessTimeUrl);
    html.append("<IMG SRC=\"" + avSessTimeUrl + "\" " + 
                "WIDTH=" + width + " HEIGHT=" + height + " " + 
                "usemap=\"#ImageMapFinalAvSessTime\" " + 
                "BORDER=0>");
    String avSessTimeImageMap = WebAdminHashtable.getString(
      "ImageMapFinalAvSessTime", null);
    // A null map only means no clickable areas for this diagram. The image itself is still shown.
    if (avSessTimeImageMap != null) {
      html.append(avSessTimeImageMap);
    }
    html.append("</TD>");
	// --- split ---
    html.append("<TD NOWRAP>" + xxxImg(20, 1) + "</TD>");
	// --- right column ---
    html.append("<TD NOWRAP>");
    html.append("Server Performance - Web Transaction Rate<BR>");
    html.append(xxxImg(1, 3) + "<BR>");
    String trRateUrl = "/syteto/webadmininterface/"
                       + "AnalyseLoadtestResultWebtransImageWeblet" 
                       + queryString.toString()
                       + "&imageMapName=ImageMapFinalTrRate";
    // The same pattern repeats for each diagram: build the URL, preload it, write the IMG with
    // usemap, then add any stored map. Each map name is distinct, so the areas of one image cannot
    // attach to another.
    preloadImage(request, trRateUrl);
    html.append("<IMG SRC=\"" + trRateUrl + "\" " + 
                "WIDTH=" + width + " HEIGHT=" + height + " " + 
                "usemap=\"#ImageMapFinalTrRate\" " + 
                "BORDER=0>");
    String trRateImageMap = WebAdminHashtable.getString(
      "ImageMapFinalTrRate", null);
    if (trRateImageMap != null) {
      html.append(trRateImageMap);
    }
    html.append("</TD>");
    html.append("</TR>");
    html.append("<TR>");
    // A full-width row of 16 pixel height separates one diagram row from the next. COLSPAN=3
    // covers both diagrams and the gap column.
    html.append("<TD NOWRAP COLSPAN=3>" + xxxImg(1, 16) + "</TD>");
    html.append("</TR>");

    // --- next line ---
    html.append("<TR>");
    html.append("<TD NOWRAP>");
    html.append("Stability - Session Failure Rate<BR>");
    html.append(xxxImg(1, 3) + "<BR>");
    String sessFailUrl = "/syteto/webadmininterface/"
                         + "AnalyseLoadtestResultErrorImageWeblet"
                         + queryString.toString() 
                         + "&imageMapName=ImageMapFinalSessFailRate";
    // This follows the same preload and map sequence, for the session failure rate image.
    preloadImage(request, sessFailUrl);
    html.append("<IMG SRC=\"" + sessFailUrl +"\" " +
                "WIDTH=" + width + " HEIGHT=" + height + " " + 
                "usemap=\"#ImageMapFinalSessFailRate\" " +
                "BORDER=0>");
    String sessFailImageMap = WebAdminHashtable.getString(
      "ImageMapFinalSessFailRate", null);
    if (sessFailImageMap != null) {
      html.append(sessFailImageMap);
    }
    html.append("</TD>");
	// --- split ---
    html.append("<TD NOWRAP>" + xxxImg(20, 1) + "</TD>");
	// --- right column ---
    html.append("<TD NOWRAP>");
    html.append("Network Influence - Average TCP Socket Connect Time<BR>");
    html.append(xxxImg(1, 3) + "<BR>");
    String netConnectUrl = "/syteto/webadmininterface/"
                           + "AnalyseLoadtestResultNetworkConnectImageWeblet" 
                           + queryString.toString() 
                           + "&imageMapName=ImageMapFinalAvNetConTime";
    // This follows the same preload and map sequence, for the TCP connect time image.
    preloadImage(request, netConnectUrl);
    html.append("<IMG SRC=\"" +netConnectUrl + "\" " + 
                "WIDTH=" + width + " HEIGHT=" + height + " " +  
                "usemap=\"#ImageMapFinalAvNetConTime\" " +  
                "BORDER=0>");
    String netConnectImageMap = WebAdminHashtable.getString(
      "ImageMapFinalAvNetConTime", null);
    if (netConnectImageMap != null) {
      html.append(netConnectImageMap);
    }
    html.append("</TD>");
    html.append("</TR>");
    html.append("<TR>");
    html.append("<TD NOWRAP COLSPAN=3>" + xxxImg(1, 16) + "</TD>");
    html.append("</TR>");

    // --- next line ---
    html.append("<TR>");
    html.append("<TD NOWRAP>");
    html.append("Outstanding HTTP/S Requests<BR>");
    html.append(xxxImg(1, 3) + "<BR>");
    String outstandingUrl = "/syteto/webadmininterface/"
                            + "AnalyseLoadtestResultOutstandingRequestsCurveWeblet" 
                            + queryString.toString() 
                            + "&imageMapName=ImageMapFinalOutstandingRequests";
    // This follows the same preload and map sequence, for the outstanding requests image.
    preloadImage(request, outstandingUrl);
    html.append("<IMG SRC=\"" + outstandingUrl + "\" " + 
                "WIDTH=" + width + " HEIGHT=" + height + " " +  
                "usemap=\"#ImageMapFinalOutstandingRequests\" " +
                "BORDER=0>");
    String outstandingImageMap = WebAdminHashtable.getString(
      "ImageMapFinalOutstandingRequests", null);
    if (outstandingImageMap != null) {
      html.append(outstandingImageMap);
    }
    html.append("</TD>");
	// --- split ---
    html.append("<TD NOWRAP>" + xxxImg(20, 1) + "</TD>");
	// --- right column ---
    html.append("<TD NOWRAP>");
    html.append("URL Error Rate<BR>");
    html.append(xxxImg(1, 3) + "<BR>");
    String urlErrorUrl = "/syteto/webadmininterface/"
                         + "AnalyseLoadtestResultUrlErrorImageWeblet" 
                         + queryString.toString() 
                         + "&imageMapName=ImageMapFinalUrlErrorRate";
    // This follows the same preload and map sequence, for the URL error rate image.
    preloadImage(request, urlErrorUrl);
    html.append("<IMG SRC=\"" + urlErrorUrl + "\" " + 
                "WIDTH=" + width + " HEIGHT=" + height + " " +  
                "usemap=\"#ImageMapFinalUrlErrorRate\" BORDER=0>");
    String urlErrorImageMap = WebAdminHashtable.getString(
      "ImageMapFinalUrlErrorRate", null);
    if (urlErrorImageMap != null) {
      html.append(urlErrorImageMap);
    }
    html.append("</TD>");
    html.append("</TR>");
    html.append("<TR>");
    html.append("<TD NOWRAP COLSPAN=3>" + xxxImg(1, 16) + "</TD>");
    html.append("</TR>");

    // --- next line ---
    html.append("<TR>");
    html.append("<TD NOWRAP>");
    html.append("HTTP Keep-Alive Efficiency<BR>");
    html.append(xxxImg(1, 3) + "<BR>");
    String keepAliveUrl = "/syteto/webadmininterface/"
                          + "AnalyseLoadtestResultHttpKeepAliveCurveWeblet" 
                          + queryString.toString() 
                          + "&imageMapName=ImageMapFinalKeepAliveEfficiency";
    // This follows the same preload and map sequence, for the keep-alive efficiency image.
    preloadImage(request, keepAliveUrl);
    html.append("<IMG SRC=\"" + keepAliveUrl + "\" " + 
                "WIDTH=" + width + " HEIGHT=" + height + " " + 
                "usemap=\"#ImageMapFinalKeepAliveEfficiency\" BORDER=0>");
    String keepAliveImageMap = WebAdminHashtable.getString(
      "ImageMapFinalKeepAliveEfficiency", null);
    if (keepAliveImageMap != null) {
      html.append(keepAliveImageMap);
    }
    html.append("</TD>");
	// --- split ---
    html.append("<TD NOWRAP>" + xxxImg(20, 1) + "</TD>");
	// --- right column ---
    html.append("<TD NOWRAP>");
    html.append("SSL Cache Efficiency<BR>");
    html.append(xxxImg(1, 3) + "<BR>");
    String sslCacheUrl = "/syteto/webadmininterface/"
                         + "AnalyseLoadtestResultSslCacheEfficiencyCurveWeblet" 
                         + queryString.toString() 
                         + "&imageMapName=ImageMapFinalSslCacheEfficiency";
    // This follows the same preload and map sequence, for the SSL cache efficiency image.
    preloadImage(request, sslCacheUrl);
    html.append("<IMG SRC=\"" + sslCacheUrl + "\" " + 
                "WIDTH=" + width + " HEIGHT=" + height + " " + 
                "usemap=\"#ImageMapFinalSslCacheEfficiency\" BORDER=0>");
    String sslCacheImageMap = WebAdminHashtable.getString(
      "ImageMapFinalSslCacheEfficiency", null);
    if (sslCacheImageMap != null) {
      html.append(sslCacheImageMap);
    }
    html.append("</TD>");
    html.append("</TR>");
    html.append("<TR>");
    html.append("<TD NOWRAP COLSPAN=3>" + xxxImg(1, 16) + "</TD>");
    html.append("</TR>");

    // --- next line ---
    html.append("<TR>");
    html.append("<TD NOWRAP>");
    html.append("Completed Loops (Sessions per Minute)<BR>");
    html.append(xxxImg(1, 3) + "<BR>");
    String loopsUrl = "/syteto/webadmininterface/"
                      + "AnalyseLoadtestResultNumberOfLoopsCurveWeblet" 
                      + queryString.toString() 
                      + "&imageMapName=ImageMapFinalCompletedLoops";
    // This follows the same preload and map sequence, for the completed loops image.
    preloadImage(request, loopsUrl);
    html.append("<IMG SRC=\"" + loopsUrl + "\" " + 
                "WIDTH=" + width + " HEIGHT=" + height + " " +  
                "usemap=\"#ImageMapFinalCompletedLoops\" " +  
                "BORDER=0>");
    String loopsImageMap = WebAdminHashtable.getString(
      "ImageMapFinalCompletedLoops", null);
    if (loopsImageMap != null) {
      html.append(loopsImageMap);
    }
    html.append("</TD>");
	// --- split ---
    html.append("<TD NOWRAP>" + xxxImg(20, 1) + "</TD>");
	// --- right column ---
    html.append("<TD NOWRAP>");
    html.append("Overall Network Throughput<BR>");
    html.append(xxxImg(1, 3) + "<BR>");
    String totNetUrl = "/syteto/webadmininterface/"
                       + "AnalyseLoadtestResultNetworkImageWeblet" 
                       + queryString.toString() 
                       + "&imageMapName=ImageMapFinalTotNet";
    // This follows the same preload and map sequence, for the network throughput image. It closes
    // the last fixed row.
    preloadImage(request, totNetUrl);
    html.append("<IMG SRC=\"" + totNetUrl + "\" " + 
                "WIDTH=" + width + " HEIGHT=" + height + " " +  
                "usemap=\"#ImageMapFinalTotNet\" " +  
                "BORDER=0>");
    String totNetImageMap = WebAdminHashtable.getString(
      "ImageMapFinalTotNet", null);
    if (totNetImageMap != null) {
      html.append(totNetImageMap);
    }
    html.append("</TD>");
    html.append("</TR>");


    // ================================================================= one line per transaction
    String[] transactionNames = getOverallTransactionNames(datas);
    for (int index = 0; index < transactionNames.length; index++) {

      html.append("<TR>");
      html.append("<TD NOWRAP COLSPAN=3>" + xxxImg(1, 16) + "</TD>");
      html.append("</TR>");

      String transactionName = transactionNames[index];
      // The CGI-safe Base64 form of the name goes into the URL parameter and also into the map
      // names. Two transactions therefore never share a map name, even when their names contain
      // characters that are not allowed in URLs or attributes.
      String encodedName = Base64Encoder.encodeForCGI(transactionName);
      html.append("<TR>");
      html.append("<TD NOWRAP>");
      // The plain name is passed through Lib.toHtmlText before it appears as visible text. Only
      // the encoded form is used inside URLs and attributes.
      html.append("Transaction Rate: " + Lib.toHtmlText(transactionName) + "<BR>");
      html.append(xxxImg(1, 3) + "<BR>");
      String transactionRateUrl 
        = "/syteto/webadmininterface/AnalyseLoadtestResultTransactionRateImageWeblet" 
          + queryString.toString() 
          + "&transactionNameB64=" + encodedName 
          + "&imageMapName=ImageMapTransactionRate" + encodedName;
      // The transaction rate and transaction time images use different map name prefixes, so both
      // maps of one transaction can sit on the page together.
      preloadImage(request, transactionRateUrl);
      html.append("<IMG SRC=\"" + transactionRateUrl + "\" " + 
                  "WIDTH=" + width + " HEIGHT=" + height + " " + 
                  "usemap=\"#ImageMapTransactionRate" + encodedName + "\" BORDER=0>");
      String transactionRateImageMap = WebAdminHashtable.getString(
        "ImageMapTransactionRate" + encodedName, null);
      if (transactionRateImageMap != null) {
        html.append(transactionRateImageMap);
      }
      html.append("</TD>");
      // --- split ---
      html.append("<TD NOWRAP>" + xxxImg(20, 1) + "</TD>");
      // --- right column ---
      html.append("<TD NOWRAP>");
      html.append("Transaction Time: " + Lib.toHtmlText(transactionName) + "<BR>");
      html.append(xxxImg(1, 3) + "<BR>");
      String transactionTimeUrl 
        = "/syteto/webadmininterface/" 
          + "AnalyseLoadtestResultTransactionImageWeblet" 
          + queryString.toString() 
          + "&transactionNameB64=" + encodedName
          + "&imageMapName=ImageMapTransactionTime" + encodedName;
      // The transaction time image for the same transaction. Its map is looked up under the
      // "ImageMapTransactionTime" prefix plus the same encoded name.
      preloadImage(request, transactionTimeUrl);
      html.append("<IMG SRC=\"" + transactionTimeUrl + "\" " + 
                  "WIDTH=" + width + " HEIGHT=" + height + " " + 
                  "usemap=\"#ImageMapTransactionTime" + encodedName + "\" BORDER=0>");
      String transactionTimeImageMap = WebAdminHashtable.getString(
        "ImageMapTransactionTime" + encodedName, null);
      if (transactionTimeImageMap != null) {
        html.append(transactionTimeImageMap);
      }
      html.append("</TD>");
      html.append("</TR>");
    }
    // The outer table is closed only after all fixed rows and any transaction rows, and the whole
    // string is returned to execute for printing.
    html.append("</TABLE>");
    return html.toString();
  }

  /**
   * Shows average response time per page in blocks of ten pages. Each block has one diagram and a
   * table with one column per result. The row labels come from the result that has the most page
   * breaks.
   */
  private String displayAverageResponseTimePerPageCurves(
    HttpRequest request,
    PerformanceData[] datas) {
    StringBuffer html = new StringBuffer(4096);

    // --- query string with the selected result keys ---
    StringBuffer queryString = new StringBuffer(1024);
    {
      // Builds the same key_ query string as the other renderers. It always starts with "?" for
      // the reason given in displayOverallLoadCurves.
      String[] parameterNames = request.getParameterNames();
      for (int paramIndex = 0; paramIndex < parameterNames.length; paramIndex++) {
        if (parameterNames[paramIndex].startsWith("key_")) {
          if (queryString.length() == 0) {
            queryString.append(
              "?" + urlEncode(parameterNames[paramIndex]) + "=");
          } else {
            queryString.append(
              "&" + urlEncode(parameterNames[paramIndex]) + "=");
          }
          queryString.append(
            urlEncode(request.getParameter(parameterNames[paramIndex])));
        }
      }
    }

    // Finds the result with the most page breaks. Because the test is a strict >, the first of
    // several equal results wins. If every result has zero page breaks, maxPageBreaks stays 0 and
    // the loop below renders an empty table.
    int longestIndex = 0;
    int maxPageBreaks = 0;
    for (int dataIndex = 0; dataIndex < datas.length; dataIndex++) {
      int[] pageBreakIndexes = datas[dataIndex].getPageBreakIndexes();
      if (pageBreakIndexes.length > maxPageBreaks) {
        maxPageBreaks = pageBreakIndexes.length;
        longestIndex = dataIndex;
      }
    }
    html.append("<TABLE BORDER=0 CELLSPACING=0 CELLPADDING=0>");
    // Pages are 1-based and grouped by ten. For maxPageBreaks = 23, the blocks start at 1, 11 and
    // 21, and the labels read 1 to 10, 11 to 20 and 21 to 23 after pageEnd is clamped.
    for (int pageStart = 1; pageStart <= maxPageBreaks; pageStart += 10) {
      int pageEnd = pageStart + 10 - 1;
      if (pageEnd > maxPageBreaks) {
        pageEnd = maxPageBreaks;
      }
      // The 16 pixel separator row goes only between blocks, never above the first block.
      if (pageStart > 1) {
        html.append(
          "<TR><TD NOWRAP COLSPAN=3>" + xxxImg(1, 16) + "</TD></TR>");
      }
      String pageRange = "Page " + pageStart + " to " + pageEnd;
      html.append(
        "<TR><TD NOWRAP COLSPAN=3>" + pageRange + "</TD></TR>");
      html.append(
        "<TR><TD NOWRAP COLSPAN=3>" + xxxImg(1, 3) + "</TD></TR>");

      // ----------------------------------------------------------------- 
      html.append("<TR>");
      html.append("<TD NOWRAP VALIGN=BOTTOM>");
      // startPage tells the image weblet which block of ten to draw. The page number is also added
      // to the map name so that each block's map is unique.
      String imageUrl 
        = "/syteto/webadmininterface/"
          + "AnalyseLoadtestResultPageImageWeblet" 
          + queryString.toString() 
          + "&startPage=" + pageStart 
          + "&imageMapName=ImageMapFinalAvResponseTimePerPage" + pageStart;
      int width = GenericDiagram.getWidth();
      int height = GenericDiagram.getHeight();
      preloadImage(request, imageUrl);
      html.append("<IMG NAME=\"avResponseTimePerPageImage" + pageStart + "\" " + 
                  "SRC=\"" + imageUrl + "\" " + 
                  "WIDTH=" + width + " HEIGHT=" + height + " " + 
                  "usemap=\"#ImageMapFinalAvResponseTimePerPage" + pageStart + "\" BORDER=0>");
      String imageMap = WebAdminHashtable.getString(
        "ImageMapFinalAvResponseTimePerPage" + pageStart, null);
      if (imageMap != null) {
        html.append(imageMap);
      }
      html.append("</TD>");
      // --- split ---
      html.append("<TD NOWRAP>" + xxxImg(12, 1) + "</TD>");
      // --- table of page times ---
      html.append("<TD NOWRAP VALIGN=BOTTOM>");
      // Row labels always come from the longest result, so every page number in the block has a
      // label even when other results stop sooner.
      int[] pageBreakIndexes = datas[longestIndex].getPageBreakIndexes();
      html.append(
        "<TABLE BORDER=0 CELLSPACING=0 CELLPADDING=0 style=\"border-collapse: collapse;\">");
      html.append("<TR>");
      html.append("<TD NOWRAP>&nbsp;</TD>");
      for (int col = 0; col < datas.length; col++) {
        html.append("<TD NOWRAP class=\"blackBorderSmallText\"><B>" + datas[col].
                    getParallelUsers() +
                    " User</B></TD>");
      }
      html.append("</TR>");
      // pageBreakIdx is 0-based while pages are 1-based, so pageStart 11 begins at index 10.
      // rowCount goes up before the test, which stops the loop after ten rows. The length check
      // ends the last, shorter block early.
      for (int pageBreakIdx = pageStart - 1, rowCount = 0;
           pageBreakIdx < pageBreakIndexes.length;
           pageBreakIdx++) {
        rowCount++;
        if (rowCount > 10) {
          break;
        }
        html.append("<TR>");
        // --- left ---
        String infoText = datas[longestIndex].getPerformanceDataRecord(pageBreakIndexes[
          pageBreakIdx]).getInfoText();
        html.append("<TD NOWRAP class=\"blackBorderSmallText\">" +
                    Lib.toHtmlText(infoText) + "</TD>");
        // --- right ---
        for (int dataIdx = 0; dataIdx < datas.length; dataIdx++) {
          String timeText = "---";
          // getPageBreakIndex takes the 1-based page number, hence the +1. The code treats -1 as
          // "this result has no such page" and leaves "---" in the cell.
          int pageBreakIndex = datas[dataIdx].getPageBreakIndex(pageBreakIdx +
            1);
          if (pageBreakIndex != -1) {
            long pageTime = datas[dataIdx].getPageTime(pageBreakIndex);
            // A negative page time is also shown as "---", so missing or unset times never appear
            // as numbers.
            if (pageTime >= 0) {
              timeText = Lib.formatLong(pageTime);
            }
          }
          html.append(
            "<TD NOWRAP ALIGN=RIGHT class=\"blackBorderSmallText\">" +
            Lib.toHtmlText(timeText) + " ms" +
            "</TD>");
        }
        html.append("</TR>");
      }
      html.append("</TABLE>");
      html.append(xxxImg(1, 3));
      html.append("</TD>");
      html.append("</TR>");
    }
    html.append("</TABLE>");
    return html.toString();
  }

  /**
   * Mirrors the average-per-page renderer but draws 90th percentile curves. The table cells hold
   * the 90th percentile of each page, shown only when the record has enough measurements.
   */
  private String display90PercResponseTimePerPageCurves(
    HttpRequest request,
    PerformanceData[] datas) {
    StringBuffer html = new StringBuffer(4096);

    // --- query string with the selected result keys ---
    StringBuffer queryString = new StringBuffer(1024);
    {
      // Builds the same key_ query string as the other renderers. It always starts with "?" for
      // the reason given in displayOverallLoadCurves.
      String[] parameterNames = request.getParameterNames();
      for (int paramIndex = 0; paramIndex < parameterNames.length; paramIndex++) {
        if (parameterNames[paramIndex].startsWith("key_")) {
          if (queryString.length() == 0) {
            queryString.append(
              "?" + urlEncode(parameterNames[paramIndex]) + "=");
          } else {
            queryString.append(
              "&" + urlEncode(parameterNames[paramIndex]) + "=");
          }
          queryString.append(
            urlEncode(request.getParameter(parameterNames[paramIndex])));
        }
      }
    }

    // Picks the longest result by page break count in the same way, with the first result winning
    // ties. Its page breaks supply the row labels.
    int longestIndex = 0;
    int maxPageBreaks = 0;
    for (int dataIndex = 0; dataIndex < datas.length; dataIndex++) {
      int[] pageBreakIndexes = datas[dataIndex].getPageBreakIndexes();
      if (pageBreakIndexes.length > maxPageBreaks) {
        maxPageBreaks = pageBreakIndexes.length;
        longestIndex = dataIndex;
      }
    }
    html.append("<TABLE BORDER=0 CELLSPACING=0 CELLPADDING=0>");
    // Uses the same ten-page blocks as the average view. A result with 23 pages yields blocks 1 to
    // 10, 11 to 20 and 21 to 23.
    for (int pageStart = 1; pageStart <= maxPageBreaks; pageStart += 10) {
      int pageEnd = pageStart + 10 - 1;
      if (pageEnd > maxPageBreaks) {
        pageEnd = maxPageBreaks;
      }
      if (pageStart > 1) {
        html.append(
          "<TR><TD NOWRAP COLSPAN=3>" + xxxImg(1, 16) + "</TD></TR>");
      }
      String pageRange = "Page " + pageStart + " to " + pageEnd;
      html.append(
        "<TR><TD NOWRAP COLSPAN=3>" + pageRange + "</TD></TR>");
      html.append(
        "<TR><TD NOWRAP COLSPAN=3>" + xxxImg(1, 3) + "</TD></TR>");

      // ----------------------------------------------------------------- 
      html.append("<TR>");
      html.append("<TD NOWRAP VALIGN=BOTTOM>");
      // This is a different image weblet from the average view, and its map names use the 90Perc
      // prefix. Both views therefore keep separate entries in WebAdminHashtable.
      String imageUrl 
        = "/syteto/webadmininterface/"
          + "AnalyseLoadtestResultPage90percImageWeblet" 
          + queryString.toString() 
          + "&startPage=" + pageStart 
          + "&imageMapName=ImageMapFinal90PercResponseTimePerPage" + pageStart;
      int width = GenericDiagram.getWidth();
      int height = GenericDiagram.getHeight();
      preloadImage(request, imageUrl);
      html.append("<IMG NAME=\"avResponseTimePerPageImage" + pageStart + "\" " + 
                  "SRC=\"" + imageUrl + "\" " + 
                  "WIDTH=" + width + " HEIGHT=" + height + " " + 
                  "usemap=\"#ImageMapFinal90PercResponseTimePerPage" + pageStart + "\" BORDER=0>");
      String imageMap = WebAdminHashtable.getString(
        "ImageMapFinal90PercResponseTimePerPage" + pageStart, null);
      if (imageMap != null) {
        html.append(imageMap);
      }
      html.append("</TD>");
      // --- split ---
      html.append("<TD NOWRAP>" + xxxImg(12, 1) + "</TD>");
      // --- table of page times ---
      html.append("<TD NOWRAP VALIGN=BOTTOM>");
      int[] pageBreakIndexes = datas[longestIndex].getPageBreakIndexes();
      html.append(
        "<TABLE BORDER=0 CELLSPACING=0 CELLPADDING=0 style=\"border-collapse: collapse;\">");
      html.append("<TR>");
      html.append("<TD NOWRAP>&nbsp;</TD>");
      for (int col = 0; col < datas.length; col++) {
        html.append("<TD NOWRAP class=\"blackBorderSmallText\"><B>" + datas[col].
                    getParallelUsers() +
                    " User</B></TD>");
      }
      html.append("</TR>");
      // The row window is the same as in the average view: at most ten rows from index
      // pageStart-1, ended early by the longest result's page count.
      for (int pageBreakIdx = pageStart - 1, rowCount = 0;
           pageBreakIdx < pageBreakIndexes.length;
           pageBreakIdx++) {
        rowCount++;
        if (rowCount > 10) {
          break;
        }
        html.append("<TR>");
        // --- left ---
        String infoText = datas[longestIndex].getPerformanceDataRecord(pageBreakIndexes[
          pageBreakIdx]).getInfoText();
        html.append("<TD NOWRAP class=\"blackBorderSmallText\">" +
                    Lib.toHtmlText(infoText) + "</TD>");
        // --- right ---
        for (int dataIdx = 0; dataIdx < datas.length; dataIdx++) {
          String timeText = "---";
          // Looks up the same 1-based page in each result. -1 leaves the cell at "---".
          int pageBreakIndex = datas[dataIdx].getPageBreakIndex(pageBreakIdx +
            1);
          if (pageBreakIndex != -1) {
            long percentile = -1;
            // A percentile is computed only when the record has at least 5 passed measurement
            // ticks. With fewer ticks, percentile stays -1 and the cell shows "---".
            if (datas[dataIdx].getPerformanceDataRecord(pageBreakIndex).
                hasMinNumberOfPassedPerformanceDataTicks(5)) {
              try {
                percentile = datas[dataIdx].getPerformanceDataRecord(
                  pageBreakIndex).getPercentile().getPercent(90);
              } catch (ArrayIndexOutOfBoundsException e) {
                percentile = -1;
              }
            }
            if (percentile >= 0) {
              timeText = Lib.formatLong(percentile);
            }
          }
          html.append(
            "<TD NOWRAP ALIGN=RIGHT class=\"blackBorderSmallText\">" +
            Lib.toHtmlText(timeText) + " ms" +
            "</TD>");
        }
        html.append("</TR>");
      }
      html.append("</TABLE>");
      html.append(xxxImg(1, 3));
      html.append("</TD>");
      html.append("</TR>");
    }
    html.append("</TABLE>");
    return html.toString();
  }

  /**
   * Shows average response time per URL, page by page, in blocks of ten URL positions. Each page
   * uses the URL list of whichever result has the most URLs on it. Every block has its own diagram
   * and a table with URL numbers, one time column per result, and a request name.
   */
  private String displayAverageResponseTimePerUrlCurves(
    HttpRequest request,
    PerformanceData[] datas) {
    StringBuffer html = new StringBuffer(4096);

    // --- query string with the selected result keys ---
    StringBuffer queryString = new StringBuffer(1024);
    {
      // Builds the same key_ query string as the other renderers. It always starts with "?" for
      // the reason given in displayOverallLoadCurves.
      String[] parameterNames = request.getParameterNames();
      for (int paramIndex = 0; paramIndex < parameterNames.length; paramIndex++) {
        if (parameterNames[paramIndex].startsWith("key_")) {
          if (queryString.length() == 0) {
            queryString.append(
              "?" + urlEncode(parameterNames[paramIndex]) + "=");
          } else {
            queryString.append(
              "&" + urlEncode(parameterNames[paramIndex]) + "=");
          }
          queryString.append(
            urlEncode(request.getParameter(parameterNames[paramIndex])));
        }
      }
    }

    // Only the highest page count across results matters here. Each page number is handled in
    // turn, and the longest URL list of that page is chosen below.
    int maxPageCount = 0;
    for (int dataIndex = 0; dataIndex < datas.length; dataIndex++) {
      int[] pageBreakIndexes = datas[dataIndex].getPageBreakIndexes();
      if (pageBreakIndexes.length > maxPageCount) {
        maxPageCount = pageBreakIndexes.length;
      }
    }
    html.append("<TABLE BORDER=0 CELLSPACING=0 CELLPADDING=0>");
    // urlBlock counts blocks across all pages, not per page. The map names and image names built
    // from it are therefore unique on the whole page, and the separator row is skipped only for
    // the very first block.
    int urlBlock = 0;
    for (int pageNumber = 1; pageNumber <= maxPageCount; pageNumber++) {
      int[] pageUrlIndexes = new int[0];
      String pageInfo = "";
      // Results with no URL list for this page (null) are skipped. The strict > keeps the first
      // result among equals. If no result has URLs for the page, pageUrlIndexes stays empty and
      // the page adds nothing.
      for (int dataIdx = 0; dataIdx < datas.length; dataIdx++) {
        int[] urlIndexesOfPage = datas[dataIdx].getUrlIndexesOfPage(pageNumber);
        if (urlIndexesOfPage != null &&
            urlIndexesOfPage.length > pageUrlIndexes.length) {
          pageUrlIndexes = urlIndexesOfPage;
          // The page label is the page info of the first URL in the chosen list, taken from that
          // same result.
          pageInfo = datas[dataIdx].getPageInfoTextOfUrl(urlIndexesOfPage[0]);
        }
      }
      // Blocks step by ten positions in the chosen list. For 15 URL indexes the blocks start at 0
      // and 10. blockEnd is 9 for the first block and is clamped to 14 for the second.
      for (int blockStart = 0; blockStart < pageUrlIndexes.length; blockStart +=
           10) {
        urlBlock++;
        int blockOffset = blockStart;
        int blockEnd = blockStart + 10 - 1;
        if (blockEnd > pageUrlIndexes.length - 1) {
          blockEnd = pageUrlIndexes.length - 1;
        }
        if (urlBlock > 1) {
          html.append(
            "<TR><TD NOWRAP COLSPAN=3>" + xxxImg(1, 16) + "</TD></TR>");
        }
        // The label shows the URL index values at the block's first and last positions, not the
        // positions themselves. For a list 31 to 45, the labels read URL 31 to 40 and URL 41 to
        // 45.
        String label = Lib.toHtmlText(pageInfo) + "&nbsp;&nbsp;" + "/" +
          "&nbsp;&nbsp;" +
          "URL " +
          pageUrlIndexes[blockStart] +
          " to " +
          pageUrlIndexes[blockEnd];
        html.append(
          "<TR><TD NOWRAP COLSPAN=3>" + label + "</TD></TR>");
        html.append(
          "<TR><TD NOWRAP COLSPAN=3>" + xxxImg(1, 3) + "</TD></TR>");

        // ----------------------------------------------------------------- 
        html.append("<TR>");
        html.append("<TD NOWRAP VALIGN=BOTTOM>");
        // startPage and startUrlOffset tell the image weblet which page and which ten-position
        // window to draw. The map name uses the global block counter.
        String imageUrl 
          = "/syteto/webadmininterface/"
            + "AnalyseLoadtestResultUrlImageWeblet" 
            + queryString.toString() 
            + "&startPage=" + pageNumber 
            + "&startUrlOffset=" + blockOffset 
            + "&imageMapName=ImageMapFinalAvResponseTimePerUrl" + urlBlock;
        int width = GenericDiagram.getWidth();
        int height = GenericDiagram.getHeight();
        preloadImage(request, imageUrl);
        html.append("<IMG NAME=\"avResponseTimePerUrlImage" + urlBlock + "\" " + 
                    "SRC=\"" + imageUrl + "\" " + 
                    "WIDTH=" + width + " HEIGHT=" + height + " " + 
                    "usemap=\"#ImageMapFinalAvResponseTimePerUrl" + urlBlock + "\" BORDER=0>");
        String imageMap = WebAdminHashtable.getString(
          "ImageMapFinalAvResponseTimePerUrl" + urlBlock, null);
        if (imageMap != null) {
          html.append(imageMap);
        }
        html.append("</TD>");
        // --- split ---
        html.append("<TD NOWRAP>" + xxxImg(12, 1) + "</TD>");
        // --- table of URL times ---
        html.append("<TD NOWRAP VALIGN=BOTTOM>");
        html.append("<TABLE BORDER=0 CELLSPACING=0 CELLPADDING=0 style=\"border-collapse: collapse;\">");
        html.append("<TR>");
        // --- first line: user descriptions ---
        html.append("<TD NOWRAP class=\"blackBorderSmallText\"><B>" +
                    "URL" + "</B></TD>");
        for (int headerCol = 0; headerCol < datas.length; headerCol++) {
          html.append("<TD NOWRAP class=\"blackBorderSmallText\"><B>" +
                      datas[headerCol].getParallelUsers() +
                      " User</B></TD>");
        }
        html.append("<TD NOWRAP class=\"blackBorderSmallText\"><B>" +
                    "Request" + "</B></TD>");
        html.append("</TR>");
        // --- the numbers ---
        for (int rowOffset = 0, urlNumber = pageUrlIndexes[blockStart];
             urlNumber <= pageUrlIndexes[blockEnd]; urlNumber++) {
          html.append("<TR>");
          // --- left ---
          html.append(
            "<TD NOWRAP ALIGN=RIGHT class=\"blackBorderSmallText\">" +
            urlNumber + "</TD>");
          // --- right ---
          String requestName = null;
          for (int colIdx = 0; colIdx < datas.length; colIdx++) {
            String cellText = "---";
            // Each result's URL list for the page is fetched again because it may be shorter than
            // the chosen one. A null list or a position past its end leaves "---".
            int[] urlIndexesOfPage = datas[colIdx].getUrlIndexesOfPage(
              pageNumber);
            if (urlIndexesOfPage != null) {
              int urlPos = rowOffset + blockOffset;
              if (urlPos < urlIndexesOfPage.length) {
                long averageTime = datas[colIdx]
                                   .getPerformanceDataRecord(urlIndexesOfPage[
                  urlPos]).getAverageTime();
                // A negative average is shown as "---". Only a real value can supply the request
                // name.
                if (averageTime >= 0) {
                  cellText = Lib.formatLong(averageTime);
                  // The request name comes from the first result, left to right, that has a value
                  // for this row. Later results do not overwrite it.
                  if (requestName == null) {
                    requestName = datas[colIdx].getPerformanceDataRecord(
                      urlIndexesOfPage[urlPos]).getInfoText();
                  }
                }
              }
            }
            html.append(
              "<TD NOWRAP ALIGN=RIGHT class=\"blackBorderSmallText\">" +
              Lib.toHtmlText(cellText) + " ms" +
              "</TD>");
          }
          // When no result had a value, or the name is blank, the last column shows "---" instead
          // of an empty cell.
          if (requestName == null) {
            requestName = "";
          }
          if (requestName.trim().length() == 0) {
            requestName = "---";
          }
          html.append("<TD NOWRAP class=\"blackBorderSmallText\">" +
                      Lib.toHtmlText(requestName) + "</TD>");
          rowOffset++;
          html.append("</TR>");
        }
        html.append("</TABLE>");
        html.append(xxxImg(1, 3));
        html.append("</TD>");
        html.append("</TR>");
      }
    }
    html.append("</TABLE>");
    return html.toString();
  }

  /**
   * Same layout as the average-per-URL view, but with 90th percentile images and cells. A cell has
   * a value only when its record has enough measurements.
   */
  private String display90PercResponseTimePerUrlCurves(
    HttpRequest request,
    PerformanceData[] datas) {
    StringBuffer html = new StringBuffer(4096);

    // --- query string with the selected result keys ---
    StringBuffer queryString = new StringBuffer(1024);
    {
      // Builds the same key_ query string as the other renderers. It always starts with "?" for
      // the reason given in displayOverallLoadCurves.
      String[] parameterNames = request.getParameterNames();
      for (int paramIndex = 0; paramIndex < parameterNames.length; paramIndex++) {
        if (parameterNames[paramIndex].startsWith("key_")) {
          if (queryString.length() == 0) {
            queryString.append(
              "?" + urlEncode(parameterNames[paramIndex]) + "=");
          } else {
            queryString.append(
              "&" + urlEncode(parameterNames[paramIndex]) + "=");
          }
          queryString.append(
            urlEncode(request.getParameter(parameterNames[paramIndex])));
        }
      }
    }

    // Finds the highest page count across results, as in the average-per-URL view.
    int maxPageCount = 0;
    for (int dataIndex = 0; dataIndex < datas.length; dataIndex++) {
      int[] pageBreakIndexes = datas[dataIndex].getPageBreakIndexes();
      if (pageBreakIndexes.length > maxPageCount) {
        maxPageCount = pageBreakIndexes.length;
      }
    }
    html.append("<TABLE BORDER=0 CELLSPACING=0 CELLPADDING=0>");
    // This block counter also runs across all pages, which keeps the
    // "ImageMapFinal90PercResponseTimePerUrl" names unique.
    int urlBlock = 0;
    for (int pageNumber = 1; pageNumber <= maxPageCount; pageNumber++) {
      int[] pageUrlIndexes = new int[0];
      String pageInfo = "";
      // Chooses the longest non-null URL list for the page, with the first result winning ties,
      // and takes the page label from its first URL.
      for (int dataIdx = 0; dataIdx < datas.length; dataIdx++) {
        int[] urlIndexesOfPage = datas[dataIdx].getUrlIndexesOfPage(pageNumber);
        if (urlIndexesOfPage != null &&
            urlIndexesOfPage.length > pageUrlIndexes.length) {
          pageUrlIndexes = urlIndexesOfPage;
          pageInfo = datas[dataIdx].getPageInfoTextOfUrl(urlIndexesOfPage[0]);
        }
      }
      // Blocks cover ten list positions each. With 15 URLs, blockEnd is 9 for the first block and
      // is clamped to 14 for the second.
      for (int blockStart = 0; blockStart < pageUrlIndexes.length; blockStart +=
           10) {
        urlBlock++;
        int blockOffset = blockStart;
        int blockEnd = blockStart + 10 - 1;
        if (blockEnd > pageUrlIndexes.length - 1) {
          blockEnd = pageUrlIndexes.length - 1;
        }
        if (urlBlock > 1) {
          html.append(
            "<TR><TD NOWRAP COLSPAN=3>" + xxxImg(1, 16) + "</TD></TR>");
        }
        String label = Lib.toHtmlText(pageInfo) + "&nbsp;&nbsp;" + "/" +
          "&nbsp;&nbsp;" +
          "URL " +
          pageUrlIndexes[blockStart] +
          " to " +
          pageUrlIndexes[blockEnd];
        html.append(
          "<TR><TD NOWRAP COLSPAN=3>" + label + "</TD></TR>");
        html.append(
          "<TR><TD NOWRAP COLSPAN=3>" + xxxImg(1, 3) + "</TD></TR>");

        // ----------------------------------------------------------------- 
        html.append("<TR>");
        html.append("<TD NOWRAP VALIGN=BOTTOM>");
        // Uses the 90 percentile image weblet with the same page and offset parameters as the
        // average view.
        String imageUrl 
              = "/syteto/webadmininterface/"
                + "AnalyseLoadtestResultUrl90percImageWeblet" 
                + queryString.toString() 
                + "&startPage=" + pageNumber 
                + "&startUrlOffset=" + blockOffset 
                + "&imageMapName=ImageMapFinal90PercResponseTimePerUrl" + urlBlock;
        int width = GenericDiagram.getWidth();
        int height = GenericDiagram.getHeight();
        preloadImage(request, imageUrl);
        html.append("<IMG NAME=\"90PercResponseTimePerUrlImage" + urlBlock + "\" " +
                    "SRC=\"" + imageUrl + "\" " + 
                    "WIDTH=" + width + " HEIGHT=" + height + " " + 
                    "usemap=\"#ImageMapFinal90PercResponseTimePerUrl" + urlBlock + "\" BORDER=0>");
        String imageMap = WebAdminHashtable.getString(
          "ImageMapFinal90PercResponseTimePerUrl" + urlBlock, null);
        if (imageMap != null) {
          html.append(imageMap);
        }
        html.append("</TD>");
        // --- split ---
        html.append("<TD NOWRAP>" + xxxImg(12, 1) + "</TD>");
        // --- table of URL times ---
        html.append("<TD NOWRAP VALIGN=BOTTOM>");
        html.append("<TABLE BORDER=0 CELLSPACING=0 CELLPADDING=0 style=\"border-collapse: collapse;\">");
        html.append("<TR>");
        // --- first line: user descriptions ---
        html.append("<TD NOWRAP class=\"blackBorderSmallText\"><B>" +
                    "URL" + "</B></TD>");
        for (int headerCol = 0; headerCol < datas.length; headerCol++) {
          html.append("<TD NOWRAP class=\"blackBorderSmallText\"><B>" +
                      datas[headerCol].getParallelUsers() +
                      " User</B></TD>");
        }
        html.append("<TD NOWRAP class=\"blackBorderSmallText\"><B>" +
                    "Request" + "</B></TD>");
        html.append("</TR>");
        // --- the numbers ---
        for (int rowOffset = 0, urlNumber = pageUrlIndexes[blockStart];
             urlNumber <= pageUrlIndexes[blockEnd]; urlNumber++) {
          html.append("<TR>");
          // --- left ---
          html.append(
            "<TD NOWRAP ALIGN=RIGHT class=\"blackBorderSmallText\">" +
            urlNumber + "</TD>");
          // --- right ---
          String requestName = null;
          for (int colIdx = 0; colIdx < datas.length; colIdx++) {
            String cellText = "---";
            int[] urlIndexesOfPage = datas[colIdx].getUrlIndexesOfPage(
              pageNumber);
            if (urlIndexesOfPage != null) {
              int urlPos = rowOffset + blockOffset;
              if (urlPos < urlIndexesOfPage.length) {
                long percentile = -1;
                // As in the per-page view, at least 5 passed ticks are needed before the 90th
                // percentile is read. Otherwise the cell stays "---".
                if (datas[colIdx].getPerformanceDataRecord(urlIndexesOfPage[
                    urlPos])
                    .hasMinNumberOfPassedPerformanceDataTicks(5)) {
                  try {
                    percentile = datas[colIdx].getPerformanceDataRecord(
                      urlIndexesOfPage[urlPos]).getPercentile().getPercent(
                      90);
                  } catch (ArrayIndexOutOfBoundsException e) {
                    percentile = -1;
                  }
                }
                if (percentile >= 0) {
                  cellText = Lib.formatLong(percentile);
                  // The request name comes from the first result that produced a percentile. A
                  // blank or missing name is shown as "---" below.
                  if (requestName == null) {
                    requestName = datas[colIdx].getPerformanceDataRecord(
                      urlIndexesOfPage[urlPos]).getInfoText();
                  }
                }
              }
            }
            html.append(
              "<TD NOWRAP ALIGN=RIGHT class=\"blackBorderSmallText\">" +
              Lib.toHtmlText(cellText) + " ms" +
              "</TD>");
          }
          if (requestName == null) {
            requestName = "";
          }
          if (requestName.trim().length() == 0) {
            requestName = "---";
          }
          html.append("<TD NOWRAP class=\"blackBorderSmallText\">" +
                      Lib.toHtmlText(requestName) + "</TD>");
          rowOffset++;
          html.append("</TR>");
        }
        html.append("</TABLE>");
        html.append(xxxImg(1, 3));
        html.append("</TD>");
        html.append("</TR>");
      }
    }
    html.append("</TABLE>");
    return html.toString();
  }

  /**
   * Lets the switch in execute dispatch to the comparison weblet's static error renderer. That
   * renderer gets the same request, response and data array.
   */
  private void displaySessionFailures(
    HttpRequest request,
    HttpResponse response,
    PerformanceData[] datas)
    throws IOException {
    AnalyseLoadtestResultDiffDiagramWeblet.displaySessionFailures(
      request,
      response,
      datas);
  }

  /**
   * Prints the page head, the JavaScript popup helpers, the title bar with a hint, and the button
   * table. The key_ query string built here lets the Export and PDF Report popups open on the same
   * selection.
   */
  private void htmlHeader(
    HttpRequest request,
    HttpResponse response,
    Key key)
    throws IOException {
    // The same key_ query string is built with a string instead of a StringBuffer. The first pair
    // gets "?" and later pairs get "&", and both names and values are URL-encoded.
    String queryString = "";
    String[] parameterNames = request.getParameterNames();
    for (int paramIndex = 0; paramIndex < parameterNames.length; paramIndex++) {
      if (parameterNames[paramIndex].startsWith("key_")) {
        queryString = queryString.length() == 0
                      ? "?"
                      : queryString + "&";
        queryString += urlEncode(parameterNames[paramIndex]) + "=" +
          urlEncode(request.getParameter(parameterNames[paramIndex]));
      }
    }
    WebAdminLib.printWebletHtmlHeader(
      request,
      response,
      "Analyse Load Tests - Load Curves");
    // The export and report functions have the selected keys baked in when the page is generated.
    // The per-item popup functions take the key, and where needed a URL or transaction id, as
    // JavaScript arguments supplied by whatever markup calls them.
    response.println("<script type=\"text/javascript\">");
    response.println("<!--");
    response.println("window.focus();");
    response.println("");
    response.println("function PopupWindowAboutProxySniffer() {");
    response.println(
      "F = window.open(\"/syteto/webadmininterface/PopupAboutProxySniffer\", \"About\", \"width=590,height=600,resizable=yes,scrollbars=yes\");");
    response.println("}");
    response.println("function PopupHelp() {");
    response.println(
      "F = window.open(\"/syteto/webadmininterface/htdocs/helpAnalyseLoadtest.html#LoadCurve\", \"Help\", \"width=590,height=590,resizable=yes,scrollbars=yes\");");
    response.println("}");
    response.println("function PopupNotImplemented() {");
    response.println(
      "F = window.open(\"/syteto/webadmininterface/htdocs/PopupNotImplemented.html\", \"NotImplemented\", \"width=400,height=200,resizable=yes\");");
    response.println("}");
    response.println("function PopupExportFinalResult() {");
    response.println(
      "F = window.open(\"/syteto/webadmininterface/ExportFinalResultWeblet" +
      queryString +
      "\", \"ExportFinalResult\", \"width=880,height=600,resizable=yes,scrollbars=yes\");");
    response.println("}");
    response.println("function PopupGenerateReportFinalResult() {");
    response.println(
      "F = window.open(\"/syteto/webadmininterface/" +
      "GenerateReportFinalResultWeblet" +
      queryString + "\", \"GenerateReportFinalResult\", " +
      "\"width=1100,height=700,resizable=yes,scrollbars=yes\");");
    response.println("}");
    response.println("function PopupWindowAnalyseLoadtestTrRateDetails(itemKey) {");
    response.println(
      "F = window.open(\"/syteto/webadmininterface/" +
      "PopupAnalyseLoadtestDetailsWeblet?key=\" + itemKey + " +
      "\"&action=webTransactionRateDiagram\", " +
      "\"AnalyseLoadtestDetails\", " +
      "\"width=1010,height=760,resizable=yes,scrollbars=yes\");");
    response.println("}");
    response.println("function PopupWindowAnalyseLoadtestOutstandingRequestsWeblet(itemKey) {");
    response.println(
      "F = window.open(\"/syteto/webadmininterface/" +
      "PopupAnalyseLoadtestDetailsWeblet?key=\" + itemKey + " +
      "\"&action=outstandingRequestsDiagram\", " +
      "\"AnalyseLoadtestDetails\", " +
      "\"width=1010,height=760,resizable=yes,scrollbars=yes\");");
    response.println("}");
    response.println("function PopupWindowAnalyseLoadtestAvSessTimeDetails(itemKey) {");
    response.println(
      "F = window.open(\"/syteto/webadmininterface/" +
      "PopupAnalyseLoadtestDetailsWeblet?key=\" + itemKey + " +
      "\"&action=avSessionTimeDiagram\", " +
      "\"AnalyseLoadtestDetails\", " +
      "\"width=1010,height=760,resizable=yes,scrollbars=yes\");");
    response.println("}");
    response.println("function PopupWindowAnalyseLoadtestCompletedLoopsDetails(itemKey) {");
    response.println(
      "F = window.open(\"/syteto/webadmininterface/" +
      "PopupAnalyseLoadtestDetailsWeblet?key=\" + itemKey + " + 
      "\"&action=numberOfLoops\", " +
      "\"AnalyseLoadtestDetails\", " +
      "\"width=1010,height=760,resizable=yes,scrollbars=yes\");");
    response.println("}");
    response.println("function PopupWindowAnalyseLoadtestSessionFailuresWeblet(itemKey) {");
    response.println(
      "F = window.open(\"/syteto/webadmininterface/" +
      "PopupAnalyseLoadtestDetailsWeblet?key=\" + itemKey + " +
      "\"&action=sessionFailureDiagram\", " +
      "\"AnalyseLoadtestDetails\", " +
      "\"width=1010,height=760,resizable=yes,scrollbars=yes\");");
    response.println("}");
    response.println("function PopupWindowAnalyseLoadtestErrorPerPageWeblet(itemKey) {");
    response.println(
      "F = window.open(\"/syteto/webadmininterface/" +
      "PopupAnalyseLoadtestDetailsWeblet?key=\" + itemKey + " +
      "\"&action=errorRatePerPageDiagram\", " +
      "\"AnalyseLoadtestDetails\", " +
      "\"width=1010,height=760,resizable=yes,scrollbars=yes\");");
    response.println("}");
    response.println("function PopupWindowAnalyseLoadtestAvNetConTimeDetails(itemKey) {");
    response.println(
      "F = window.open(\"/syteto/webadmininterface/" +
      "PopupAnalyseLoadtestDetailsWeblet?key=\" + itemKey + " +
      "\"&action=avNetworkConnectDiagram\", " +
      "\"AnalyseLoadtestDetails\", " +
      "\"width=1010,height=760,resizable=yes,scrollbars=yes\");");
    response.println("}");
    response.println("function PopupWindowAnalyseLoadtestTotNetDetails(itemKey) {");
    response.println(
      "F = window.open(\"/syteto/webadmininterface/" +
      "PopupAnalyseLoadtestDetailsWeblet?key=\" + itemKey + " +
      "\"&action=totNetworkThroughputDiagram\", " + 
      "\"AnalyseLoadtestDetails\", " +
      "\"width=1010,height=760,resizable=yes,scrollbars=yes\");");
    response.println("}");
    response.println("function PopupWindowAnalyseLoadtestTransactionDetails(itemKey,transactionId) {");
    response.println(
      "F = window.open(\"/syteto/webadmininterface/" +
      "PopupAnalyseLoadtestDetailsWeblet?key=\" + itemKey + " + 
      "\"&action=transactionsStatistic&transactionId=\" + transactionId, " +
      "\"AnalyseLoadtestDetails\", " +
      "\"width=1010,height=760,resizable=yes,scrollbars=yes\");");
    response.println("}");
    response.println("function PopupWindowAnalyseLoadtestKeepAliveEfficiencyWeblet(itemKey) {");
    response.println(
      "F = window.open(\"/syteto/webadmininterface/" +
      "PopupAnalyseLoadtestDetailsWeblet?key=\" + itemKey + " + 
      "\"&action=recycledConnectionsDiagram\", " +
      "\"AnalyseLoadtestDetails\", " +
      "\"width=1010,height=760,resizable=yes,scrollbars=yes\");");
    response.println("}");
    response.println("function PopupWindowAnalyseLoadtestSslCacheEfficiencyWeblet(itemKey) {");
    response.println(
      "F = window.open(\"/syteto/webadmininterface/" +
      "PopupAnalyseLoadtestDetailsWeblet?key=\" + itemKey + " + 
      "\"&action=sslCacheDiagram\", " +
      "\"AnalyseLoadtestDetails\", " +
      "\"width=1010,height=760,resizable=yes,scrollbars=yes\");");
    response.println("}");
    response.println("function PopupWindowAnalyseLoadtestDetails(itemKey, urlIndex) {");
    response.println(
      "F = window.open(\"/syteto/webadmininterface/" +
      "PopupAnalyseLoadtestDetailsWeblet?key=\" + " +
      "itemKey + \"&action=urlOverview&urlTargetIndex=\" + urlIndex " +
      "+ \"#urlTargetIndex\" + urlIndex   " + 
      ", \"AnalyseLoadtestDetails\", \"width=1010,height=760,resizable=yes,scrollbars=yes\");");
    response.println("}");
    response.println("function PopupWindowAnalyseLoadtestDetailsDetails(itemKey, urlIndex) {");
    response.println(
      "F = window.open(\"/syteto/webadmininterface/" +
      "PopupAnalyseLoadtestDetailsWeblet?key=\" + " +
      "itemKey + \"&action=urlDetails&urlTargetIndex=\" + urlIndex " +
      "+ \"#urlTargetIndex\" + urlIndex   " + 
      ", \"AnalyseLoadtestDetails\", \"width=1010,height=760,resizable=yes,scrollbars=yes\");");
    response.println("}");
    response.println("function PopupWimdowAnalyseLoadtestDetails2(params) {");
    response.println(
      "F = window.open(\"/syteto/webadmininterface/" +
      "PopupAnalyseLoadtestDetailsWeblet\" + " +
      "params" +
      ", \"AnalyseLoadtestDetails\", \"width=1010,height=760,resizable=yes,scrollbars=yes\");");
    response.println("}");
    response.println("function PopupWindowClose() {");
    // The close function focuses the opener only if it still exists and is not closed, then closes
    // this window. Returning false stops the link from being followed.
    response.println("if (window.opener && !window.opener.closed) window.opener.focus();");
    response.println("window.close();");
    response.println("return false;");
    response.println("}");
    response.println("// -->");
    response.println("</script>");
    response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
    response.println("<TD NOWRAP>" +
                     WebAdminLib.formatLogoAndTitle(
                       "Analyse Load Tests " +
                       "- Load Curves") + "</TD>");

    response.println(
      "<TD NOWRAP>" + xxxImg(60, 1) + "</TD>");
    response.println("<TD NOWRAP>");
    response.println(xxxImg(1, 2) + "<BR>");
    response.println("<TABLE BORDER=0 CELLSPACING=0 CELLPADDING=0><TR>");
    response.println("<TD NOWRAP><FONT COLOR=\"#333333\"><I>Hint: Click inside the diagrams<BR>" +
                     "on the <IMG SRC=\"/syteto/webadmininterface/htdocs/rhombus.gif\" WIDTH=9 HEIGHT=9> icons to display details" +
                     "&nbsp;</I></FONT></TD>");
    response.println("</TR></TABLE>");
    response.println("</TD>");
    // --- the buttons ---
    response.println("<TD NOWRAP WIDTH=100% ALIGN=RIGHT>");
    response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
    // --- line 1/2 ---
    response.println("<TR>");
    // --- help -----------------------------------
    response.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupHelp()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/help.gif\" WIDTH=31 HEIGHT=19 BORDER=0" +
                     " TITLE=\"Help\"></A></TD>");
    // This cell is a 24 pixel horizontal gap between the Help and PDF Report buttons. The label
    // row below repeats the same widths so the labels line up under the icons.
    response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=24 HEIGHT=1></TD>"); // gap
    // --- generate report ------------------------
    response.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupGenerateReportFinalResult()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/print.gif\" WIDTH=20 HEIGHT=20 BORDER=0" +
                     " TITLE=\"PDF Report\"></A></TD>");
    response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>"); // gap
    // --- exportFinalResult ------------------------
    if (key != null) {
      response.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupExportFinalResult()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/fileCsvDataExport.gif\" WIDTH=20 HEIGHT=20 BORDER=0" +
                       " TITLE=\"Export\"></A></TD>");
      response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=10 HEIGHT=1></TD>"); // gap
    }
    // --- close ---------------------------------------
    response.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupWindowClose()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/close.gif\" TITLE=\"Close\" WIDTH=18 HEIGHT=18 BORDER=0>" +
                     "</A></TD>");
    response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>"); // gap
    response.println("</TR>");

    // --- line 2/2 ---
    if (key != null) {
      // COLSPAN 8 or 6 matches the number of cells in the button row above, so the 2 pixel spacer
      // row spans the whole button table.
      response.println("<TR><TD COLSPAN=8>" + xxxImg(1, 2) + "</TD></TR>");
    } else {
      response.println("<TR><TD COLSPAN=6>" + xxxImg(1, 2) + "</TD></TR>");
    }
    response.println("<TR>");
    // --- help ---
    response.println("<TD ALIGN=CENTER><FONT SIZE=-2 style=\"font-size: 9px; line-height:6.2pt; letter-spacing:0.4pt; font-family: Arial, Helvetica\">Help</FONT></TD>");
    response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=24 HEIGHT=1></TD>"); // gap
    // --- generate report ---
    response.println("<TD ALIGN=CENTER><FONT SIZE=-2 style=\"font-size: 9px; line-height:6.2pt; letter-spacing:0.4pt; font-family: Arial, Helvetica\">PDF Report</FONT></TD>");
    response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>"); // gap
    // --- export ---
    if (key != null) {
      response.println("<TD ALIGN=CENTER><FONT SIZE=-2 style=\"font-size: 9px; line-height:6.2pt; letter-spacing:0.4pt; font-family: Arial, Helvetica\">Export</FONT></TD>");
      response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=10 HEIGHT=1></TD>"); // gap
    }
    // --- close ---
    response.println("<TD ALIGN=CENTER><FONT SIZE=-2 style=\"font-size: 9px; line-height:6.2pt; letter-spacing:0.4pt; font-family: Arial, Helvetica\">Close</FONT></TD>");
    response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>"); // gap
    response.println("</TR>");
    response.println("</TABLE>");
    response.println("</TD>");
    response.println("</TR></TABLE>");
    response.println("<HR SIZE=1>");
    response.println(xxxImg(1, 8) + "<BR>");
  }

  /**
   * Every path through execute that printed the header ends here, so the page markup is closed the
   * same way each time.
   */
  private void htmlFooter(HttpResponse response) {
    WebAdminLib.printHtmlFooter(response);
  }

  /*****************************************************************************
   * load the PerformanceData of the selected keys from the cache - keys which
   * are not in the cache are skipped. The comma separated list of the found
   * keys is stored as "selectedFinalPerformanceKeys".
   */

  public PerformanceData[] getPerformanceDataFromCache(HttpRequest request) {
    // Unknown keys are skipped without notice, so the returned array can be shorter than the
    // number of key_ parameters. Its order follows getParameterNames. The stored list then holds
    // only the keys that were found.
    WebAdminHashtable.removeAttribute("selectedFinalPerformanceKeys");
    String keys = "";
    Vector items = new Vector();
    String[] parameterNames = request.getParameterNames();
    for (int paramIndex = 0; paramIndex < parameterNames.length; paramIndex++) {
      if (parameterNames[paramIndex].startsWith("key_")) {
        String parameter = request.getParameter(parameterNames[paramIndex]);
        AnalyseLoadtestResultCacheItem item = AnalyseLoadtestResultCache.
          getItem(
          parameter);
        if (item != null) {
          items.addElement(item.getPerformanceData());
          if (keys.length() > 0) {
            keys += ",";
          }
          // Keys are joined with commas, with no leading comma. For found keys a and b, the stored
          // string is "a,b". If none are found, an empty string is stored.
          keys += parameter;
        }
      }
    }

    WebAdminHashtable.putString("selectedFinalPerformanceKeys", keys);
    // The Vector is copied into a typed array of the same size. An empty array is what triggers
    // the "no results selected" error in execute.
    PerformanceData[] datas = new PerformanceData[items.size()];
    for (int index = 0; index < items.size(); index++) {
      datas[index] = (PerformanceData) items.elementAt(index);
    }

    return datas;
  }

  /*****************************************************************************
   * get the selected performance keys of the request which are in the cache.
   * Keys which are not in the cache are ignored.
   * 
   * @param    request
   */

  public String[] getPerformanceKeysFromCache(HttpRequest request) {
    // Uses the same key_ filter and cache test as getPerformanceDataFromCache, but returns the key
    // strings themselves in parameter order. It does not touch WebAdminHashtable.
    Vector keyList = new Vector();
    String[] parameterNames = request.getParameterNames();
    for (int paramIndex = 0; paramIndex < parameterNames.length; paramIndex++) {
      if (parameterNames[paramIndex].startsWith("key_")) {
        String parameter = request.getParameter(parameterNames[paramIndex]);
        AnalyseLoadtestResultCacheItem item = AnalyseLoadtestResultCache.
          getItem(
          parameter);
        if (item != null) {
          keyList.addElement(parameter);
        }
      }
    }
    String[] keys = new String[keyList.size()];
    for (int index = 0; index < keyList.size(); index++) {
      keys[index] = (String) keyList.elementAt(index);
    }
    return keys;
  }

  /**
   * The leading space lets the result be appended directly after another attribute. A false
   * condition adds nothing.
   */
  private static String checked(boolean condition) {
    return condition
           ? " CHECKED"
           : "";
  }

  /**
   * Same pattern as checked(), giving " SELECTED" for option tags.
   */
  private static String selected(boolean condition) {
    return condition
           ? " SELECTED"
           : "";
  }

  /**
   * A null value becomes an empty string, so a missing parameter still yields "name=". UTF-8
   * support is required of every Java platform, so the exception is only rethrown as an unchecked
   * error.
   */
  private static String urlEncode(String value) {
    if (value == null) {
      return "";
    }
    try {
      return URLEncoder.encode(value, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      throw new IllegalStateException(e.toString());
    }
  }

  /**
   * Escapes the five characters that could end or break a quoted HTML attribute. For example,
   * a"b<c becomes a&quot;b&lt;c. Null becomes an empty attribute value.
   */
  private static String htmlAttr(String value) {
    if (value == null) {
      return "";
    }
    StringBuffer out = new StringBuffer(value.length() + 16);
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      switch (c) {
      case '&': out.append("&amp;"); break;
      case '<': out.append("&lt;"); break;
      case '>': out.append("&gt;"); break;
      case '"': out.append("&quot;"); break;
      case '\'': out.append("&#39;"); break;
      default: out.append(c);
      }
    }
    return out.toString();
  }

  /**
   * Returns an IMG tag of the given pixel size, without BORDER or ALT. The callers use it to make
   * fixed gaps between cells and rows.
   */
  private static String xxxImg(int width, int height) {
    return "<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" " +
           "WIDTH=" + width + " HEIGHT=" + height + ">";
  }

  /*****************************************************************************
   * request the diagram image once from the own web server before the page
   * referencing it is sent
   */
  private static void preloadImage(HttpRequest request, String url) {
    // A raw HTTP/1.0 GET is sent to the host and port this request came in on, and the call waits
    // for the status. Diagram rendering therefore runs before the page that embeds the image is
    // sent.
    try {
      HttpTestURL httpTestURL = new HttpTestURL(
        "http",
        request.getVirtualHost(),
        request.getVirtualPort(),
        "GET " +
        url + " HTTP/1.0\r\n" +
        "\r\n",
        null,
        30,
        null,
        null,
        null);
      int status = httpTestURL.execute();
      // A non-200 status is only logged to standard output. The page still gets its IMG tag, and
      // the map lookup after the preload may then find nothing.
      if (status != 200) {
        System.out.println(" **** INTERNAL ERROR - displayDiagram() PRELOAD, status = " +
                           status);
        System.out.println(" **** INTERNAL ERROR - URL = " + url);
      }
    } catch (Exception e) {
      System.out.println(" **** INTERNAL ERROR - displayDiagram() PRELOAD, " +
                         e);
      System.out.println(" **** INTERNAL ERROR - URL = " + url);
    }
  }

  /*****************************************************************************
   * 
   * Get the names of the transactions which are contained in all performance
   * results
   * 
   */
  public static String[] getOverallTransactionNames(PerformanceData[] datas) {
    // Keeps a name from the first result only if every other result also has it, and keeps the
    // first result's order. If result 0 has T1, T2, T3 and result 1 has T1, T3, the answer is T1,
    // T3. datas must hold at least one element, and execute ensures this before rendering.
    ArrayList list = new ArrayList();
    // --- all transaction names of the first performance result ---
    String[] firstResultTransactionNames 
      = datas[0].getUserTransactionMap().getAllTransactionNames();
    // --- check them all ---
    for (String transactionName : firstResultTransactionNames) {
      boolean allPresent = true;
      for (int j = 1; j < datas.length; j++) {
        // The inner loop stops at the first result that lacks the name, so the name is dropped
        // without checking the remaining results.
        if (datas[j].getUserTransactionMap().getTransactionByName(transactionName) == null) {
          allPresent = false;
          break;
        }
      }
      if (allPresent)
        list.add(transactionName);
    }
    // The typed toArray call returns a String[]. With no common transactions, the array is empty
    // and no transaction rows are rendered.
    return (String[]) list.toArray(new String[0]);
  }

}
