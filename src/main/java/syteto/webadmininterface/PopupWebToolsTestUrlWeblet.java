/*
 * Serves the popup page that sends one hand-built HTTP(S) request to the URL held in the web admin
 * session, shows the request and the response, and can append the exchange to the recorded
 * session. A first call with an empty action checks the stored PopupWebToolsTestUrlData, builds
 * the request header text, starts a PopupWebToolsTestUrlThread, and stores that thread and the
 * cookie handler in WebAdminHashtable. Later calls with action=refresh reload the page every few
 * seconds until that thread ends. The results are then drawn and copied back into the same data
 * record, which appendUrlToSession turns into a ProxyDataRecord and sends to the proxy through
 * ProxyAdminNetCmd. A usable Location header rewrites the stored record, so a link can start the
 * test again on the redirect target.
 */
package syteto.webadmininterface;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.proxysniffer.HttpPageBreak;
import syteto.proxysniffer.ProxyAdminNetCmd;
import syteto.proxysniffer.ProxyDataRecord;
import syteto.proxysniffer.ProxyRecorderSettings;
import syteto.proxysniffer.ProxySnifferDebugSSLHandshakeLogVector;
import syteto.proxysniffer.ProxySnifferSettings;
import syteto.utils.Base64Encoder;
import syteto.utils.CookieHandler;
import syteto.utils.DNSCache;
import syteto.utils.HttpSocketPool;
import syteto.utils.HttpTestURL;
import syteto.utils.HttpTestURLDNSContext;
import syteto.utils.Lib;
import syteto.utils.NextProxyConfig;
import syteto.utils.NtlmConfig;
import syteto.utils.PKCS11Config;
import syteto.utils.PKCS11ConfigCertificateItem;
import syteto.utils.ParseUrl;
import syteto.utils.ParseUrlCgi;
import syteto.utils.SSLInit;

import java.io.File;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Has no instance fields; all per-test state is kept in WebAdminHashtable under the keys
 * PopupWebToolsTestUrlData, PopupWebToolsTestUrlThread and PopupWebToolsTestUrlCookieHandler,
 * which is what lets the page work by reloading itself.
 */
public class PopupWebToolsTestUrlWeblet implements HttpdWebletInterface
{
   /**
    * Delay in milliseconds before a running test page reloads itself; it is written directly into
    * a JavaScript window.setTimeout call.
    */
   private static final long REFRESH_INTERVAL = 3000;
   /**
    * Passed to HttpTestURL as the timeout argument for the single test request.
    */
   private static final int  URL_TIMEOUT      = 60;

   /**
    * Image paths shown next to the request table titles (right arrow) and the response table
    * titles (left arrow).
    */
   private static String ARROW_BLACK_RIGHT = "/syteto/webadmininterface/htdocs/arrowBlackRight.gif";
   private static String ARROW_BLACK_LEFT  = "/syteto/webadmininterface/htdocs/arrowBlackLeft.gif";

   /**
    * The action parameter chooses the path. appendUrlToSession only records the exchange and
    * closes the window. An empty action builds and starts a new test. Any other value redraws the
    * request from the stored record and polls the stored thread. Every pass that gets past the
    * early exits rebuilds the request table from the session record, so that record must stay in
    * the session between polls.
    */
   @Override
   public void execute( HttpRequest request, HttpResponse response, HttpdProperties props ) throws Exception
   {
      String      actionParam;
      int         refreshCount;

      PopupWebToolsTestUrlData urlTestData;
      HttpTestURL              urlTest;

      ProxyRecorderSettings proxyRecorderSettings;
      NextProxyConfig       nextProxyConfig;

      ProxyAdminNetCmd proxyAdminCmd;
      ParseUrl         parseUrl;
      String           requestProtocol;
      String           requestHost;
      int              requestPort;

      DNSCache      dnsCache;
      CookieHandler cookieHandler;

      HttpSocketPool httpSocketPool;

      String       urlPathString;
      byte[]       requestContentPost;
      boolean      useProxy;
      StringBuffer requestHeaders;

      PopupWebToolsTestUrlThread urlTestThread;

      HttpTestURL urlTestResult;
      Exception   urlTestException;

      // create proxy admin cmd once and get proxy recorder settings
      proxyAdminCmd        = new ProxyAdminNetCmd( WebAdmin.adminHost, WebAdmin.adminPort );
      // Read once per call and reused for the next-proxy lookup and for the SSL options of the
      // socket pool.
      proxyRecorderSettings = proxyAdminCmd.getProxyRecorderSettings();

      // get actual refresh count
      actionParam  = request.getParameterString( "action" );
      refreshCount = request.getParameterAsInt( "refreshCount" );
      // Incremented before use, so each auto-refresh passes the next step both to the progress bar
      // and to the following reload URL; for example, a page loaded with refreshCount=4 draws step
      // 5 and schedules a reload with refreshCount=5.
      refreshCount++;

      // print html header
      htmlHeader( request, response );

      // close window and append URL to session
      if ( actionParam.equalsIgnoreCase( "appendUrlToSession" ) )
      {
         // This path needs no URL checks and no thread; it works from the record left in the
         // session by the earlier successful test.
         appendUrlToSession( request, response );
         htmlFooter( response );
         return;
      }

      // init elems
      httpSocketPool = null;
      requestContentPost       = null;
      urlTestThread        = null;
      urlTestException         = null;
      urlTestResult        = null;

      // get Action Data record containing the URL to test
      urlTestData = (PopupWebToolsTestUrlData)WebAdminHashtable.getAttribute( "PopupWebToolsTestUrlData" );
      // Without the record in the session there is nothing to test or show, so the page ends after
      // the header.
      if ( urlTestData == null )
      {
         response.println( "<P>[no input data]<P>" );
         htmlFooter( response );
         return;
      }

      // create new parse url
      parseUrl = new ParseUrl( urlTestData.httpURL );
      // Only valid, absolute URLs go on, because protocol, host and port are taken from the URL
      // itself and there is no base URL to resolve against.
      if ( parseUrl.isValid() == false )
      {
         response.println( "<P>[invalid URL]<P>" );
         htmlFooter( response );
         return;
      }
      if ( parseUrl.isAbsolute() == false )
      {
         response.println( "<P>[URL not absolute]<P>" );
         htmlFooter( response );
         return;
      }

      // HTTPS not supported in free edition
      if ( parseUrl.getProtocol().equalsIgnoreCase( "https" ) && ProxySnifferSettings.key.isSslEnabled() == false )
      {
         // HTTPS is refused when ProxySnifferSettings.key reports SSL disabled, before any header
         // is built or any connection is opened.
         response.println( "<P>" + "<FONT COLOR=\"RED\">The ZebraTester free edition does not support HTTPS/SSL - fully licensed professional edition required.</FONT><P>" );
         htmlFooter( response );
         return;
      }

      // get request protocol, host and port
      requestProtocol = parseUrl.getProtocol();
      requestHost = parseUrl.getHost();
      requestPort = parseUrl.getPort();

      // A body is sent only for POST with post data enabled and non-empty. Any other case,
      // including POST with empty data, sends no body and clears requestContent, so
      // appendUrlToSession cannot record content left over from an earlier test.
      if ( urlTestData.httpMethod.equalsIgnoreCase( "POST" ) &&
           urlTestData.httpPostDataEnabled                   &&
           urlTestData.httpPostData.length() > 0
         )
      {
         // post request
         requestContentPost = urlTestData.httpPostData.getBytes();
         // getBytes uses the platform default charset, so the Content-Length added below counts
         // bytes in that encoding, not characters.
         urlTestData.requestContent = requestContentPost;
      }
      else
      {
         // get request
         requestContentPost = null;
         urlTestData.requestContent = null;
      }

      //
      // get next proxy setup in case next proxy is configured
      //
      useProxy = false;
      nextProxyConfig = null;
      // The next proxy is used only when the form asks for it, the recorder returns a next proxy
      // config, and the host is not one of that config's no-proxy hosts. useProxy later decides
      // the proxy name shown in the title and whether the recorder DNS config is applied instead.
      if ( urlTestData.httpNextProxyEnabled )
      {
         nextProxyConfig = proxyRecorderSettings.getNextProxyConfig();
         if ( nextProxyConfig != null )
         {
            useProxy = nextProxyConfig.isNoNextProxy( requestHost ) == false;
         }
      }

      //
      // build request header for display and test url
      //
      requestHeaders = new StringBuffer( 1024 );
      // The header text is built once and serves three uses: the table shown here, the header sent
      // by HttpTestURL, and the header lines recorded by appendUrlToSession. Each line ends in
      // CRLF, and a lone CRLF closes the block.
      requestHeaders.append( urlTestData.httpMethod + " " );

      // HTTP request line
      urlPathString = parseUrl.getFileOrBlank();
      if ( urlPathString.length() == 0 ) urlPathString = "/";
      requestHeaders.append( urlPathString );
      requestHeaders.append( " HTTP/1.1" );
      requestHeaders.append( "\r\n" );

      // User-Agent:
      if ( urlTestData.httpUserAgent.length() > 0 )
      {
         requestHeaders.append( "User-Agent: " + urlTestData.httpUserAgent + "\r\n" );
      }

      // Accept-Language:
      if ( urlTestData.httpLanguage.length() > 0 )
      {
         requestHeaders.append( "Accept-Language: " + urlTestData.httpLanguage + "\r\n" );
      }

      // Build Basic Authentication header if enabled
      if ( urlTestData.httpAuthorizationEnabled &&
           urlTestData.httpAuthorizationUsername.length() > 0
         )
      {
         // The credential is the Base64 of username:password; for example, user u with password p
         // encodes the text u:p. An empty password still produces the header, while an empty
         // username produces none.
         requestHeaders.append( "Authorization: Basic " +
                                Base64Encoder.encode( urlTestData.httpAuthorizationUsername + ":" +
                                                      urlTestData.httpAuthorizationPassword
                                                    ) +
                                "\r\n"
                              );
      }

      // Cookie:
      if ( urlTestData.httpCookieEnabled &&
           urlTestData.httpCookie.length() > 0
         )
      {
         requestHeaders.append( "Cookie: " + urlTestData.httpCookie + "\r\n" );
      }

      // Accept:
      requestHeaders.append( "Accept: image/gif, image/x-xbitmap, image/jpeg, image/pjpeg, */*\r\n" );

      // Accept-Encoding: gzip, deflate
      requestHeaders.append( "Accept-Encoding: gzip, deflate\r\n" );

      // Host:
      String urlHostPort = requestHost;
      // The Host header carries the port only when it differs from the default for the protocol;
      // for example, http on 8080 gives Host: host:8080, while https on 443 gives Host: host.
      if ( requestProtocol.equalsIgnoreCase( "http" ) && requestPort != 80 )
      {
         urlHostPort += ":" + requestPort;
      }
      if ( requestProtocol.equalsIgnoreCase( "https" ) && requestPort != 443 )
      {
         urlHostPort += ":" + requestPort;
      }
      requestHeaders.append( "Host: " + urlHostPort + "\r\n" );

      // in case POST data or XML data is used optionally set content type and length header
      if ( requestContentPost != null )
      {
         // Content-Type is added only when one is given, but Content-Length (the byte count from
         // above) and Cache-Control are always added when there is a body.
         if ( urlTestData.httpPostContentType.length() > 0 )
         {
            requestHeaders.append( "Content-Type: " + urlTestData.httpPostContentType + "\r\n" );
         }
         requestHeaders.append( "Content-Length: " + requestContentPost.length + "\r\n" );
         requestHeaders.append( "Cache-Control: no-cache\r\n" );
      }

      // Connection:
      requestHeaders.append( "Connection: Keep-Alive\r\n" );

      // end of request headers
      requestHeaders.append( "\r\n" );

      //
      // build html table with request header lines
      //

      urlTestData.requestHeader = requestHeaders.toString();

      // display request table
      response.println( "<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 class=\"blackBorderTable\">" );
      response.print( "<TR><TD NOWRAP COLSPAN=2 class=\"blackBorderBgGray\">" );
      response.print( "<B>HTTP Request Header</B>&nbsp;<IMG SRC=\"" + ARROW_BLACK_RIGHT + "\" WIDTH=11 HEIGHT=10>" );
      response.print( "&nbsp;&nbsp;&nbsp;&nbsp;<B>" + htmlToHtml( requestHost ) + ":" + requestPort + "</B>" );
      // The title row marks HTTPS and, when a next proxy is used, names that config's proxy host
      // for the request's protocol.
      if ( requestProtocol.equalsIgnoreCase( "https" ) )
      {
         response.println( "&nbsp;&nbsp;&nbsp;<B>HTTP<U>S</U></B>" );
      }
      if ( useProxy )
      {
         if ( requestProtocol.equalsIgnoreCase( "http" )  )
         {
            response.println( "&nbsp;&nbsp;&nbsp;<B>Proxy " + nextProxyConfig.getHttpHost() + "</B>" );
         }
         if ( requestProtocol.equalsIgnoreCase( "https" ) )
         {
            response.println( "&nbsp;&nbsp;&nbsp;<B>Proxy " + nextProxyConfig.getHttpsHost() + "</B>" );
         }
      }
      response.println( "</TD></TR>" );

      StringTokenizer reqHeaderStringTokenizer;
      int             reqHeaderTokenNumber;
      boolean         firstRequestHeaderTokenLine;

      // StringTokenizer treats \r and \n as separate delimiters and skips empty tokens, so each
      // header line becomes one token and the closing blank line produces no row.
      reqHeaderStringTokenizer = new StringTokenizer( requestHeaders.toString(), "\r\n" );
      reqHeaderTokenNumber = 1;
      firstRequestHeaderTokenLine = true;
      while ( reqHeaderStringTokenizer.hasMoreTokens() )
      {
         response.print( "<TR>" );
         response.print( "<TD NOWRAP ALIGN=RIGHT class=\"blackBorderBgLightGray\">" + reqHeaderTokenNumber + "</TD>" );
         reqHeaderTokenNumber++;
         response.print( "<TD NOWRAP class=\"blackBorderBgLightGray\">" );
         // Only the first token, the request line, is shown in bold.
         if ( firstRequestHeaderTokenLine )
         {
            response.print( "<B>" + htmlToHtml( reqHeaderStringTokenizer.nextToken() ) + "</B>" );
            firstRequestHeaderTokenLine = false;
         }
         else
         {
            response.print( htmlToHtml( reqHeaderStringTokenizer.nextToken() ) );
         }
         response.print( "</TD>" );
         response.println( "</TR>" );
      }

      //
      // print cookie header in case cookie handler reused
      //
      if ( request.getParameterAsInt( "reuseCookieHandler" ) == 1 )
      {
         // When the cookie handler is reused, the cookie header it returns for this host, path and
         // scheme is shown as an extra numbered row; it is not part of requestHeaders, so the
         // stored header text does not contain it.
         cookieHandler = (CookieHandler)WebAdminHashtable.getAttribute( "PopupWebToolsTestUrlCookieHandler" );
         String reqFile = new String( urlPathString );
         int offs = reqFile.indexOf( "?" );
         // The path is cut at the first ? and then at the first ; before the lookup; for example,
         // /shop/cart;sid=1?x=2 becomes /shop/cart. A marker at index 0 is left in place because
         // the checks need offs > 0.
         if ( offs > 0 ) reqFile = reqFile.substring( 0, offs );
         offs = reqFile.indexOf( ";" );
         if ( offs > 0 ) reqFile = reqFile.substring( 0, offs );
         String cookieHeader = cookieHandler.getHttpCookie( requestHost, reqFile, requestProtocol.equalsIgnoreCase( "https" ) );
         if ( cookieHeader != null )
         {
            response.print( "<TR>" );
            // reqHeaderTokenNumber has already moved one past the last header line, so this row
            // continues the numbering.
            response.print( "<TD NOWRAP ALIGN=RIGHT class=\"blackBorderBgLightGray\">" + reqHeaderTokenNumber + "</TD>" );
            response.print( "<TD NOWRAP class=\"blackBorderBgLightGray\">" + htmlToHtml( cookieHeader ) + "</TD>" );
            response.println( "</TR>" );
         }
      }

      response.println( "</TABLE>" );

      //
      // display post data content
      //
      if ( requestContentPost != null )
      {
         response.println( "&nbsp;<BR>" );
         response.println( "<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 class=\"blackBorderTable\">" );
         response.print( "<TR><TD NOWRAP class=\"blackBorderBgGray\">" );
         response.print( "<B>HTTP Request Content</B>&nbsp;<IMG SRC=\"" + ARROW_BLACK_RIGHT + "\" WIDTH=11 HEIGHT=10>" );
         response.print( "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<B>" + Lib.formatInt( requestContentPost.length ) + " Bytes</B>" );
         response.println( "</TD></TR>" );
         response.println( "<TR><TD NOWRAP class=\"blackBorderBgLightGray\">" + htmlToHtml( urlTestData.httpPostData ) + "</TD></TR>" );
         // check for unescaped content
         boolean oneUnescapedCharFound = true;
         // The flag turns false at the first character that is a blank, a control character or
         // above 0x7F, and the warning row is then shown; for example, a=b c stops at the blank.
         for ( int chIdx = 0; chIdx < urlTestData.httpPostData.length(); chIdx++ )
         {
            char ch = urlTestData.httpPostData.charAt( chIdx );
            // blank not allowed in urls
            if ( ch == 0x20 || ch < 0x20 || ch > 0x7F )
            {
               oneUnescapedCharFound = false;
               break;
            }
         }
         if ( oneUnescapedCharFound == false )
         {
            response.println( "<TR><TD NOWRAP class=\"blackBorderBgPinkError\">*** Warning: content not escaped ***</TD></TR>" );
         }
         response.println( "</TABLE>" );
      }

      // init and create HTTP socket pool
      if ( actionParam.length() == 0 )
      {
         // create new Cookie Handler or remember from session
         if ( request.getParameterAsInt( "reuseCookieHandler" ) != 1 )
         {
            // A plain call starts with a new cookie handler stored in the session. A redirect link
            // passes reuseCookieHandler=1, so the handler stored by the previous test is passed to
            // the new test instead.
            cookieHandler = new CookieHandler();
            WebAdminHashtable.setAttribute( "PopupWebToolsTestUrlCookieHandler", cookieHandler );
         }
         else
         {
            cookieHandler = (CookieHandler)WebAdminHashtable.getAttribute( "PopupWebToolsTestUrlCookieHandler" );
         }

         // create new HTTP socket pool
         httpSocketPool = new HttpSocketPool( proxyRecorderSettings.getSslProtocolVersion(), null, null, proxyRecorderSettings.getSslApplyCompatibilityBugfix() );
         httpSocketPool.setAllowLegacyRenegotiation( proxyRecorderSettings.getSslAllowLegacyRenegotiation() );
         httpSocketPool.setSupportEllipticCurves( SSLInit.isEnableECC() );
         httpSocketPool.setHintUseSNI( proxyRecorderSettings.isSslSNIEnabled() );
         httpSocketPool.setSniCritical( proxyRecorderSettings.isSslSNICritical() );
         if ( proxyRecorderSettings.isSslDebugHandshake() )
         {
            httpSocketPool.setlogVectorObject( new ProxySnifferDebugSSLHandshakeLogVector() );
            httpSocketPool.enableSslLog();
         }

         // run URL test in separate thread
         try
         {
            // Only one of the next proxy and the recorder DNS context is applied to the test,
            // never both.
            urlTest = new HttpTestURL( requestProtocol, requestHost, requestPort, urlTestData.requestHeader, requestContentPost, URL_TIMEOUT, httpSocketPool, cookieHandler, null );

            // optionally use next proxy
            if ( useProxy )
            {
               urlTest.setProxy( nextProxyConfig );
            }

            // otherwise use recorder DNS config
            else
            {
               // Without a next proxy, the recorder DNS config is fetched from the proxy and, when
               // one exists, given to the test as an HttpTestURLDNSContext.
               dnsCache = proxyAdminCmd.getRecorderDNSConfig();
               if ( dnsCache != null )
               {
                  urlTest.setDNSContext( new HttpTestURLDNSContext( dnsCache, 0 ) );
               }
            }

            // Support NTLM Authentication
            if ( urlTestData.httpNtlmEnabled )
            {
               // get NTLM config from prxsniff
               NtlmConfig ntlmConfig = proxyAdminCmd.getNtlmAuthentication();
               // NTLM is applied only when the form enables it and the NTLM config fetched from
               // the proxy reports itself active.
               if ( ntlmConfig.isActive() )
               {
                  urlTest.setNtlmAuthentication( ntlmConfig );
               }
            }

            // use prxsniff PKCS12 container private key for client certificate
            if ( ProxySnifferSettings.key.isSslEnabled() && ProxySnifferSettings.key.isOnlyDemo() == false && urlTestData.httpUseActivePKCS12Cert )
            {
               // get active PKCS#12 container from prxsniff
               urlTest.setPKCS12Container( proxyAdminCmd.getPkcs12Container() );
            }

            // use prxsniff DP certificate private key for client certificate
            if ( ProxySnifferSettings.key.isSslEnabled() && ProxySnifferSettings.key.isOnlyDemo() == false && urlTestData.httpUseActiveDPCert )
            {
               // get active DP client cert container from prxsniff
               urlTest.setDPClientCertContainer( proxyAdminCmd.getDPClientCertContainer() );
            }

            // use prxsniff PKCS#11 hybrid for client certificate
            if ( ProxySnifferSettings.key.isSslEnabled() && ProxySnifferSettings.key.isOnlyDemo() == false && urlTestData.httpUseActivePKCS11Cert )
            {
               PKCS11Config pkcs11Config;

               // Each of the three client certificate sources needs SSL enabled, a non-demo key
               // and its own form flag. This PKCS#11 source is read from prxsniff.pkcs11auth in
               // the runtime data directory and sets credentials on the socket pool rather than on
               // the test. Its selected index is range-checked; for example, index 2 with two
               // items is ignored, and the pool gets no credentials.
               pkcs11Config = new PKCS11Config();
               pkcs11Config.readObjectFromFile( new File( ProxySnifferSettings.getRuntimeDataDirectory() + "prxsniff.pkcs11auth" ) );
               if ( pkcs11Config.isActive() )
               {
                  pkcs11Config.acquireCertificateItems();
                  PKCS11ConfigCertificateItem[] certItems = pkcs11Config.getCertificateItems();
                  if ( certItems != null && certItems.length > 0 )
                  {
                     if ( pkcs11Config.getSelectCertIndex() < certItems.length && pkcs11Config.getSelectCertIndex() >= 0 )
                     {
                        PKCS11ConfigCertificateItem certItem = certItems[ pkcs11Config.getSelectCertIndex() ];
                        httpSocketPool.setClientCredentials( certItem.getX509CertificateChain(), certItem.getPrivateKey() );
                     }
                  }
               }
            }

            // start test in thread and remember instance
            urlTestThread = new PopupWebToolsTestUrlThread( urlTest );
            // Any exception thrown earlier in this block leaves urlTestThread null, so the code
            // below reports that the test was not started.
            urlTestThread.start();
            WebAdminHashtable.setAttribute( "PopupWebToolsTestUrlThread", urlTestThread );
         }
         catch ( Exception e )
         {
            // An exception closes the new pool and logs the trace; an Error is only logged.
            httpSocketPool.closePool();
            e.printStackTrace();
         }
         catch ( Error e )
         {
            e.printStackTrace();
         }
      }

      // show progress bar and auto refresh in case test thread is still running
      response.println( "<P>" );
      // The bar is drawn on every pass, including the one that shows the final result.
      displayProgress( response, refreshCount );
      response.println( "<P>" );

      // get thread instance
      if ( actionParam.length() > 0 )
      {
         // Polling calls must take the thread from the session, because only the first call
         // created it. If none is stored, the test is reported as not started.
         urlTestThread = (PopupWebToolsTestUrlThread)WebAdminHashtable.getAttribute( "PopupWebToolsTestUrlThread" );
      }
      if ( urlTestThread == null )
      {
         response.println( "<P>[URL test not started]<P>" );
         htmlFooter( response );
         return;
      }

      // refresh
      if ( urlTestThread.isAlive() )
      {
         String refreshURL;

         // The reload URL carries only the action, refreshCount and the reuseCookieHandler flag,
         // which is why the thread and the data record have to live in the session.
         refreshURL = request.getRequest() + "?action=refresh&refreshCount=" + refreshCount;
         if ( request.getParameterAsInt( "reuseCookieHandler" ) == 1 )
         {
            refreshURL += "&reuseCookieHandler=1";
         }

         response.println( "<script type=\"text/javascript\">" );
         response.println( "<!--" );
         // location.replace makes each poll replace the browser history entry instead of adding a
         // new one.
         response.println( "window.setTimeout(\"location.replace('" + refreshURL + "')\", " + REFRESH_INTERVAL + ");" );
         response.println( "//-->" );
         response.println( "</script>" );
      }

      // display results
      else
      {
         // The result of a finished thread is read here. A status below 100 is not an HTTP code
         // and is shown as a failure, together with the execution step and any exception.
         urlTestResult = urlTestThread.getResult();
         int httpStatusCode = urlTestResult.getStatus();

         // display error
         if ( httpStatusCode < 100 )
         {
            response.println( "<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 class=\"blackBorderTable\">" );
            response.println( "<TR>" );
            response.println( "<TD NOWRAP class=\"blackBorderBgPinkError\"><B>Error:</B></TD>" );
            response.println( "<TD NOWRAP class=\"blackBorderBgPinkError\"><B>" + HttpTestURL.httpStatusToString( httpStatusCode ) + "</B></TD>" );
            response.println( "</TR>" );
            response.println( "<TR>" );
            response.println( "<TD NOWRAP class=\"blackBorderBgPinkError\">URL Exec Step:</TD>" );
            response.println( "<TD NOWRAP class=\"blackBorderBgPinkError\">" + HttpTestURL.executionStepToString( urlTestResult.getExecutionStep() ) + "</TD>" );
            response.println( "</TR>" );
            urlTestException = urlTestResult.getFailureException();
            if ( urlTestException != null )
            {
               response.println( "<TR>" );
               response.println( "<TD NOWRAP class=\"blackBorderBgPinkError\">Exception:</TD>" );
               response.println( "<TD NOWRAP class=\"blackBorderBgPinkError\">" + htmlToHtml( urlTestException.toString() ) + "</TD>" );
               response.println( "</TR>" );
            }
            response.println( "</TABLE>" );
         }

         // URL test ok
         else
         {
            // display form for appending URL to session
            response.println( "<FORM style=\"display: inline\" NAME=\"appendURLForm\" ACTION=\"" + request.getRequest() + "\" METHOD=\"POST\">" );
            // The form posts action=appendUrlToSession back to this page, along with the page
            // break checkbox and comment that appendUrlToSession reads.
            response.println( "<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"appendUrlToSession\">" );
            response.println( "<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 style=\"border: solid black 1px\"><TR BGCOLOR=\"#DDDDDD\"><TD NOWRAP BGCOLOR=\"#FDD963\" style=\"background-image:url(/syteto/webadmininterface/htdocs/resultBackground.gif)\">" );
            response.println( "<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=0><TR>" );
            response.println( "<TD NOWRAP>&nbsp;&nbsp;<B>Append URL to Recorded Session</B>&nbsp;&nbsp;&nbsp;&nbsp;</TD>" );
            response.println( "<TD NOWRAP><INPUT TYPE=\"CHECKBOX\" NAME=\"addPageBreak\" VALUE=\"1\"></TD>" );
            response.println( "<TD NOWRAP>Insert additional Page Break:&nbsp;</TD>" );
            // Focusing the comment field ticks the page break box, so typing a comment turns the
            // page break on.
            response.println( "<TD NOWRAP><INPUT TYPE=\"TEXT\" class=\"smallFormText\" NAME=\"pageBreakComment\" SIZE=30 MAXLENGTH=80 onfocus=\"document.appendURLForm.addPageBreak.checked=true;\"></TD>" );
            response.println( "<TD NOWRAP>&nbsp;&nbsp;</TD>" );
            response.println( "<TD NOWRAP><INPUT TYPE=\"SUBMIT\" VALUE=\"Append URL\"></TD>" );
            response.println( "<TD NOWRAP>&nbsp;&nbsp;</TD>" );
            response.println( "</TR></TABLE>" );
            response.println( "</TD></TR></TABLE>" );
            response.println( "</FORM>" );
            response.println( "<HR class=\"blackHR\">" );

            // display http response headers
            response.println( "<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 class=\"blackBorderTable\">" );
            response.print( "<TR><TD NOWRAP COLSPAN=2 class=\"blackBorderBgGray\">" );
            response.print( "<B>HTTP Response Header</B>&nbsp;<IMG SRC=\"" + ARROW_BLACK_LEFT + "\" WIDTH=11 HEIGHT=10>" );
            // The total time is in milliseconds and is shown in seconds with three decimals; for
            // example, 1234 ms is shown as 1.234.
            response.print( "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<B>" + Lib.formatFloat( urlTestResult.getTotalTime() / 1000f, 3 ) + " Seconds</B>" );
            if ( urlTestResult.hasContent() )
            {
               response.print( "&nbsp;&nbsp;&nbsp;(inclusive content receive time)" );
            }
            response.println( "</TD></TR>" );
            Vector responseHeaders = urlTestResult.getHeader();
            // The headers and the time are copied into the session record for a later
            // appendUrlToSession.
            urlTestData.responseHeader = responseHeaders;
            urlTestData.responseTime = urlTestResult.getTotalTime();

            String httpHeaderString;
            String bgClass;

            for ( int headerIdx = 0; headerIdx < responseHeaders.size(); headerIdx++ )
            {
               httpHeaderString = htmlToHtml( (String)responseHeaders.elementAt( headerIdx ) );
               bgClass = "blackBorderBgLightGray";

               // Row zero is the status line: it is bold, blue for codes below 300, and pink from
               // 300 upward, so redirects stand out.
               if ( headerIdx == 0 )
               {
                  if ( httpStatusCode < 300 )
                  {
                     bgClass = "blackBorderBgBlue";
                  }
                  else
                  {
                     bgClass = "blackBorderBgPinkError";
                  }
                  httpHeaderString = "<B>" + httpHeaderString + "</B>";
               }

               //
               // followup redirects
               //
               String httpLocationHeader;
               boolean processedRedirect = false;
               // Any line that starts with location, ignoring case and surrounding blanks,
               // triggers redirect handling, but the value is taken from getHeaderField, not from
               // this line.
               if ( httpHeaderString.trim().toLowerCase().startsWith( "location" ) )
               {
                  httpLocationHeader = urlTestResult.getHeaderField( "Location" );

                  // no location header found
                  if ( httpLocationHeader == null )
                  {
                     processedRedirect = false;
                  }

                  // parse location header
                  else
                  {
                     parseUrl = new ParseUrl( httpLocationHeader );

                     // invalid location, print as normal header line
                     if ( parseUrl.isValid() == false )
                     {
                        processedRedirect = false;
                     }

                     // use location header as url string
                     else
                     {
                        // A valid Location is shown as a link back to this page with no action,
                        // which starts a new test on the rewritten record with the reused cookie
                        // handler.
                        processedRedirect = true;

                        // print location header as link to followup URL
                        response.print( "<TR>" );
                        response.print( "<TD NOWRAP ALIGN=RIGHT class=\"blackBorderBgLightGray\">" + (headerIdx+1) + "</TD>" );
                        response.print( "<TD NOWRAP class=\"" + bgClass + "\">Location: <A HREF=\"" + request.getRequest() + "?reuseCookieHandler=1" + "\">" + htmlToHtml( httpLocationHeader ) + "</A></TD>" );
                        response.println( "</TR>" );

                        // remember next URL to follow in session
                        urlTestData.httpMethod          = "GET";
                        // Together with the method set to GET above, the follow-up drops the body
                        // and the manual cookie, whatever the original request used.
                        urlTestData.httpPostDataEnabled = false;
                        urlTestData.httpPostData        = "";
                        urlTestData.httpCookieEnabled   = false;
                        urlTestData.httpCookie          = "";
                        if ( parseUrl.isAbsolute() )
                        {
                           // url is absoluted and ok
                           urlTestData.httpURL = httpLocationHeader;
                        }
                        else
                        {
                           // got only filename, path or filename and path
                           urlTestData.httpURL = requestProtocol + "://" + requestHost + ":" + requestPort;
                           if ( httpLocationHeader.startsWith( "/" ) == false )
                           {
                              String basePath = urlPathString;
                              if ( basePath.indexOf( "?" ) >= 0 ) basePath = basePath.substring( 0, basePath.indexOf( "?" ) );
                              urlTestData.httpURL += basePath.lastIndexOf( "/" ) >= 0 ? basePath.substring( 0, basePath.lastIndexOf( "/" ) + 1 ) : "/";
                           }
                           urlTestData.httpURL += httpLocationHeader;
                        }
                     }
                  }
               }

               //
               // print table row normal
               //
               if ( !httpHeaderString.trim().toLowerCase().startsWith( "location" ) || processedRedirect == false )
               {
                  // Reached for every line that is not a Location line and for Location lines that
                  // could not be used as a redirect, so every header line still gets a row.
                  response.print( "<TR>" );
                  response.print( "<TD NOWRAP ALIGN=RIGHT class=\"blackBorderBgLightGray\">" + (headerIdx+1) + "</TD>" );
                  response.print( "<TD NOWRAP class=\"" + bgClass + "\">" + httpHeaderString + "</TD>" );
                  response.println( "</TR>" );
               }
            }

            response.println( "</TABLE>" );
            response.println( "&nbsp;<BR>" );

            // display http response content
            urlTestData.responseContent = urlTestResult.getContent();

            response.println( "<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 class=\"blackBorderTable\">" );
            response.print( "<TR><TD NOWRAP COLSPAN=2 class=\"blackBorderBgGray\">" );
            response.print( "<B>HTTP Response Content</B>&nbsp;<IMG SRC=\"" + ARROW_BLACK_LEFT + "\" WIDTH=11 HEIGHT=10>" );
            if ( urlTestResult.hasContent() )
            {
               // Size, type and the download link appear only when the result has content; the
               // type is shown only when it is not null.
               response.print( "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<B>" + Lib.formatLong( urlTestResult.getContentLength() ) + " Bytes</B>" );
               if ( urlTestResult.getContentType() != null )
               {
                  response.print( "&nbsp;&nbsp;&nbsp;<B>" + htmlToHtml( urlTestResult.getContentType() ) + "</B>" );
               }
               response.print( "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" );
               response.print( "<A HREF=\"/syteto/webadmininterface/PopupWebToolsTestUrlDownloadWeblet?download=1\">Download Content</A>" );
            }
            response.println( "</TD></TR>" );

            // no content
            if ( !urlTestResult.hasContent() )
            {
               response.println( "<TR><TD NOWRAP COLSPAN=2 class=\"blackBorderBgLightGray\">[no response content]</TD></TR>" );
            }

            // ASCII content
            else if ( urlTestResult.isAsciiContent() )
            {
               Vector contentLines;
               contentLines = urlTestResult.getContentStringVector();

               StringBuffer responseContentTable;
               responseContentTable = new StringBuffer( 512 + contentLines.size() * 10 );
               StringBuffer responseContentTable2;
               responseContentTable2 = new StringBuffer( 2048 );
               String       lineString;

               // Blank lines are skipped, but the numbering keeps the original line index; for
               // example, lines a, empty, b are numbered 1 and 3. Numbers and text go into two
               // side-by-side cells joined with BR, so each number lines up with its line.
               for ( int lineIdx = 0; lineIdx < contentLines.size(); lineIdx++ )
               {
                  lineString = (String)contentLines.elementAt( lineIdx );

                  // do not print empty lines
                  if ( lineString.trim().length() > 0 )
                  {
                     responseContentTable.append( "" + (lineIdx + 1) + "<BR>" );

                     responseContentTable2.append( "" + htmlToHtml( lineString ) + "<BR>" );
                  }
               }

               response.print( "<TR>" );
               response.print( "<TD NOWRAP ALIGN=RIGHT class=\"blackBorderBgLightGray\">" + responseContentTable.toString() + "</TD>" );
               response.print( "<TD NOWRAP class=\"blackBorderBgLightGray\">" + responseContentTable2.toString() + "</TD>" );
               response.println( "</TR>" );
            }

            // binary content
            else
            {
               boolean lowBinaryNotice = true;
               String  contentType = urlTestResult.getContentType();

               // examine images/gifs
               if ( contentType != null )
               {
                  // The prefix checks compare against upper-case text and are case-sensitive.
                  if ( contentType.startsWith( "IMAGE" ) )
                  {
                     response.print( "<TR><TD NOWRAP COLSPAN=2>" );
                     response.print( "<IMG SRC=\"/syteto/webadmininterface/PopupWebToolsTestUrlDownloadWeblet\" BORDER=1>" );
                     response.println( "</TD></TR>" );
                     lowBinaryNotice = false;
                  }

                  // flash type deduced from content type or from file extension
                  String urlForRequest = urlTestResult.getRequestFile();
                  ParseUrlCgi cgi = new ParseUrlCgi( urlForRequest );
                  // Flash is also detected from a .swf file name in the request, whatever the
                  // content type. A request file that ParseUrlCgi cannot parse counts as not
                  // Flash.
                  boolean isFlash = cgi.isValid() ? cgi.getFile().endsWith( ".swf" ) : false;

                  if ( contentType.startsWith( "APPLICATION/X-SHOCKWAVE-FLASH" ) ||
                       isFlash                 )
                  {
                     response.print( "<TR><TD NOWRAP COLSPAN=2>" );
                     // Both the object tag and the script-written embed tag load the movie from
                     // the download weblet.
                     response.print
                     (
                        "<object classid=\"clsid:D27CDB6E-AE6D-11cf-96B8-444553540000\">\r\n" +
                        "<param name=\"movie\" value=\"/syteto/webadmininterface/PopupWebToolsTestUrlDownloadWeblet\">\r\n" +
                        "<param name=\"quality\" value=\"high\">\r\n" +
                        "</object>\r\n"
                     );
                     response.print
                     (
                        "<script language=JavaScript>\r\n" +
                        "<!--\r\n" +
                        "var plugin = (navigator.mimeTypes && navigator.mimeTypes[\"application/x-shockwave-flash\"]) ? navigator.mimeTypes[\"application/x-shockwave-flash\"].enabledPlugin : 0;\r\n" +
                        "if (plugin && parseInt(plugin.description.substring(plugin.description.indexOf(\".\")-1)) >= 4 )\r\n" +
                        "{\r\n" +
                        "   document.write('<embed src=\"/syteto/webadmininterface/PopupWebToolsTestUrlDownloadWeblet\" quality=high');\r\n" +
                        "   document.write(' width=300 height=180');\r\n" +
                        "   document.write(' type=\"application/x-shockwave-flash\" >');\r\n" +
                        "}\r\n" +
                        "//-->\r\n" +
                        "</script>\r\n"
                     );
                     response.println( "</TD></TR>" );
                     lowBinaryNotice = false;
                  }
               }

               // no visualization available, so simple write binary notice
               if ( lowBinaryNotice )
               {
                  // Shown when the content type is null or matched neither the image check nor the
                  // Flash check.
                  response.println( "<TR><TD NOWRAP COLSPAN=2 class=\"blackBorderBgLightGray\">[binary content]</TD></TR>" );
               }
            }
            response.println( "</TABLE>" );
         }
      }

      htmlFooter( response );
   }

   //
   // display progress
   //
   private void displayProgress( HttpResponse response, int currentStep )
   {
      response.println( "<TABLE BORDER=0 CELLPADDING=2 CELLSPACING=0 style=\"border: solid black 1px\"><TR>" );
      // Draws 32 cells. Each index at or above currentStep gets the full image and each lower
      // index the empty one; for example, step 3 gives 3 empty cells, then 29 full. From step 32
      // on, every cell is empty.
      int maxSteps = 32;
      for ( int stepCounter = 0; stepCounter < maxSteps; stepCounter++ )
      {
         if ( currentStep <= stepCounter )
         {
            response.println( "<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/progress8x8full.gif\" WIDTH=8 HEIGHT=8 BORDER=0></TD>" );
         }
         else
         {
            response.println( "<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/progress8x8empty.gif\" WIDTH=8 HEIGHT=8 BORDER=0></TD>" );
         }
      }
      response.println( "</TR></TABLE>" );
   }

   //
   // html page header
   //
   private void htmlHeader( HttpRequest request, HttpResponse response ) throws IOException
   {
      // print page header
      WebAdminLib.printWebletHtmlHeader( request, response, "Test HTTP(S) Request" );

      // javascript
      response.println( "<script type=\"text/javascript\">" );
      response.println( "<!--" );
      // Brings the popup to the front on every load, including each auto-refresh.
      response.println( "window.focus();" );
      response.println( "function PopupWindowAboutProxySniffer() {" );
      response.println( "F = window.open(\"/syteto/webadmininterface/PopupAboutProxySniffer\", \"About\", \"width=620,height=680,resizable=yes,scrollbars=yes\");" );
      response.println( "}" );
      response.println( "function PopupHelp() {" );
      response.println( "F = window.open(\"/syteto/webadmininterface/htdocs/helpWebTools.html\", \"Help\", \"width=590,height=590,resizable=yes,scrollbars=yes\");" );
      response.println( "}" );
      response.println( "function PopupNotImplemented() {" );
      response.println( "F = window.open(\"/syteto/webadmininterface/htdocs/PopupNotImplemented.html\", \"NotImplemented\", \"width=400,height=200,resizable=yes\");" );
      response.println( "}" );
      // Defines PopupWindowClose, which the timer written by appendUrlToSession calls, so this
      // header has to be printed before that output.
      response.println( "function PopupWindowClose() {" );
      response.println( "if (window.opener && !window.opener.closed) window.opener.focus();" );
      response.println( "window.close();" );
      response.println( "}" );
      response.println( "// -->" );
      response.println( "</script>" );

      response.println( "<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>" );
      response.println( "<TD NOWRAP>" + WebAdminLib.formatLogoAndTitle( "Web Tools - Test HTTP(S) Request" ) + "</TD>" );

      response.println( "<TD NOWRAP WIDTH=100% ALIGN=RIGHT>" );
      response.println( "<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>" );
      response.println( "<TR>" );
      response.println( "<TD ALIGN=CENTER><A HREF=\"javascript:PopupHelp()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/help.gif\" WIDTH=31 HEIGHT=19 BORDER=0 TITLE=\"Help\"></A></TD>" );
      response.println( "<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=16 HEIGHT=1></TD>" );
      response.println( "<TD ALIGN=CENTER><A HREF=\"javascript:PopupWindowClose()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/close.gif\" TITLE=\"Close\" WIDTH=18 HEIGHT=18 BORDER=0></A></TD>" );
      response.println( "<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>" );
      response.println( "</TR>" );
      response.println( "<TR><TD COLSPAN=4><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=2></TD></TR>" );
      response.println( "<TR>" );
      response.println( "<TD ALIGN=CENTER><FONT SIZE=-2 style=\"font-size: 9px; line-height:6.2pt; letter-spacing:0.4pt; font-family: Arial, Helvetica\">Help</FONT></TD>" );
      response.println( "<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=16 HEIGHT=1></TD>" );
      response.println( "<TD ALIGN=CENTER><FONT SIZE=-2 style=\"font-size: 9px; line-height:6.2pt; letter-spacing:0.4pt; font-family: Arial, Helvetica\">Close</FONT></TD>" );
      response.println( "<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>" );
      response.println( "</TR>" );
      response.println( "</TABLE>" );
      response.println( "</TD>" );

      response.println( "</TR></TABLE>" );
      response.println( "<HR class=\"almostBlackHR\">" );
   }

   //
   // html page footer
   //
   private void htmlFooter( HttpResponse response )
   {
      WebAdminLib.printHtmlFooter( response );
   }

   //
   // escape string for html output
   //
   private static String htmlToHtml( String input )
   {
      // Used for the header lines, host, response content and exception text written into the
      // page; the false flag is passed on unchanged.
      return SssiGetDataRecordDetails.htmlToHtml( input, false );
   }

   //
   // APPEND URL TO SESSION
   //
   private void appendUrlToSession( HttpRequest request, HttpResponse response ) throws IOException
   {
      PopupWebToolsTestUrlData urlTestData;
      long                     urlTestExecutionTime;

      // get Action Data record containing the tested URL
      urlTestData = (PopupWebToolsTestUrlData)WebAdminHashtable.getAttribute( "PopupWebToolsTestUrlData" );

      //
      // HTTP request
      //
      urlTestExecutionTime = System.currentTimeMillis();

      Vector<String> requestHeaderStrings;
      StringTokenizer headerLineTokenizer;

      requestHeaderStrings = new Vector<String>();
      // The stored header text is split back into lines, and the closing blank line disappears
      // just as in the display. The URL recorded is whatever httpURL holds in the record at this
      // moment.
      headerLineTokenizer  = new StringTokenizer( urlTestData.requestHeader, "\r\n" );
      while ( headerLineTokenizer.hasMoreTokens() )
      {
         requestHeaderStrings.addElement( headerLineTokenizer.nextToken() );
      }

      syteto.proxysniffer.HttpRequest httpRequest;

      // The request is stamped with the current time, and the response with that time plus the
      // measured response time plus 10 ms; for example, 250 ms gives a response stamp 260 ms after
      // the request.
      httpRequest = new syteto.proxysniffer.HttpRequest( urlTestData.httpURL, requestHeaderStrings, urlTestData.requestContent,
                                     urlTestExecutionTime, 1L, 1L
                                   );
      urlTestExecutionTime += urlTestData.responseTime + 10L;

      //
      // HTTP response
      //
      syteto.proxysniffer.HttpResponse httpResponse;
      httpResponse = new syteto.proxysniffer.HttpResponse( urlTestData.responseHeader, urlTestData.responseContent,
                                       1L, 1L, 1L, urlTestExecutionTime );

      // create a new proxy data record and set the http request and response
      ProxyDataRecord proxyDataRecord;

      proxyDataRecord = new ProxyDataRecord( -1, httpRequest );
      proxyDataRecord.setHttpResponse( httpResponse );

      // append this proxy data record to the list of recorded sessions of prxsniff
      ProxyAdminNetCmd proxyAdminCmd;

      proxyAdminCmd = new ProxyAdminNetCmd( WebAdmin.adminHost, WebAdmin.adminPort );

      //
      // page break post data, comment
      //
      boolean addPageBreak;
      String  comment;

      addPageBreak = request.getParameterAsInt( "addPageBreak" ) == 1;
      comment      = request.getParameterString( "pageBreakComment" ).trim();

      // now append page break ...
      if ( addPageBreak )
      {
         HttpPageBreak pageBreak;

         // The page break is appended before the URL record, so it comes first in the recorded
         // session; its comment is the trimmed text from the form.
         pageBreak = new HttpPageBreak( comment, 3000L, null, 35 );
         proxyAdminCmd.appendProxyDataRecord( new ProxyDataRecord( -1, pageBreak ) );
      }

      proxyAdminCmd.appendProxyDataRecord( proxyDataRecord );

      // display result message in popup
      response.println( "<B>URL Appended to Session - Click on Refresh Icon in Main Menu.</B><BR>" );
      response.println( "&nbsp;<BR>" );
      response.println( "[Window closes automatically]" );
      response.println( "<script type=\"text/javascript\">" );
      response.println( "<!--" );
      // Closes the popup after 3 seconds through PopupWindowClose, which htmlHeader defined.
      response.println( "window.setTimeout(\"PopupWindowClose()\", 3000);" );
      response.println( "// -->" );
      response.println( "</script>" );
   }
}
