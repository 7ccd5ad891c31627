package syteto.proxysniffer;

import cgl.narada.util.Base64;
import cgl.narada.util.ntlm.NTLMType1Message;
import cgl.narada.util.ntlm.NTLMType2Message;
import cgl.narada.util.ntlm.NTLMType3Message;

import syteto.prxutils.NtlmResponder;
import syteto.utils.DNSCache;
import syteto.utils.DNSCacheResolution;
import syteto.utils.HttpSocketPool;
import syteto.utils.HttpSocketPoolItem;
import syteto.utils.HttpTestURLSetExecutionStepInterface;
import syteto.utils.Lib;
import syteto.utils.NextProxyConfig;
import syteto.utils.NtlmConfig;

import iaik.security.ssl.SSLSocket;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.logging.log4j.Level;

/**
 * <p>Titel: ProxySSLServerThread</p>
 * <p>Untertitel: Serverthread fuer URL-Request vom Browser zum Webserver fuer SSL-Tunnel</p>
 * <p>Beschreibung: URL-Request weiretransferieren und Response-Data zurueckliefern inkl. des Aufzeichnens
 * der Transfer-Daten.<br />
 * Odr Thread baut den reuest vom CLient zum Webserver auf und sendet die Daten an HttpRequest und HttpResponse
 * weiter. In HttpRequest und HttpResponse finden die Input/Output-Operationen statt. ProxySSLServerThread
 * enthaelt also die Logik fuer die Steuerung des HTTP-Request zum Webserver.
 * Die URL-Request werden ueber einen gesichertem Tunnel (SSL) direkt vom Browser zum Webserver transmitiert</p>
 *
 */
class ProxySSLServerThread extends Thread implements HttpTestURLSetExecutionStepInterface {

    /**
     * Template for the 10-character thread name; its length must stay 10 to match the substring
     * arithmetic.
     */
    private static final String threadNameTemplate = "SSLT000000";  // Threadnummer 10-Stellen mit fuehrende Nullen
    // Gesamtzahl aller bisher erzeugten Threads
    private static Integer threadCount = new Integer(0);

    private SSLSocket clientSocket = null;
    private ProxySSLServerData serverData = null;
    private ProxySnifferListenerHandler listenerHandler = null;
    private ProxyRecorderSettings proxyRecorderSettings = null;
    /**
     * Records are added only while this equals the recorder's current sequence id.
     */
    private int recorderSequenceID = -1;

    // URL-Request - benoetigte Klassen und Parameter
    private HttpSocketPoolItem socketPoolItem = null;  // Connection (verbindung zum Remote-Server)
    private InputStream bIn = null;           // Client-Stream to Server
    private BufferedOutputStream bOut = null; // Server-Stream to Client
    private HttpRequest httpRequest = null;   // Request vom Client
    /**
     * Values set in this class: -1 before any step, 10 DNS, 20 socket pool, 30 via pool callback,
     * 40 sending, 50 reading, 60 response read. The value at failure time is what gets recorded.
     */
    private int executionStep = -1;           // Aktuelle Ausfuehrungsschritt

    // Java-Bytestreams zum Remote-Server
    private BufferedOutputStream sOut = null;  // jsut socket OutputStream (to web server)
    /**
     * The server streams belong to socketPoolItem. closeConnection never closes them; the pool
     * does.
     */
    private BufferedInputStream sIn = null;    // jsut socket InputStream (from web server)
    // Http-Objekt zum Zwischenspeichern von Response-Daten
    private HttpResponse httpResponse = null;

    /**
     * Konstruktor: mit Socket<br />
     * Der Clientsocket ist offen und steht zum direkten Betreiten bereit
     * @param clientSocket Oeffnen ClientSocket
     * @param serverData SSL-Serverdaten
     * @param listenerHandler Interface fuer User-Listener von HTTP-Request und HTTP-Response-Objekte
     * @param proxyRecorderSettings RecorderSettings fuer das Pluginobjekt
     * @param recorderSequenceID RecordSequenceID
     */
    public ProxySSLServerThread(SSLSocket clientSocket,
                                ProxySSLServerData serverData,
                                ProxySnifferListenerHandler listenerHandler,
                                ProxyRecorderSettings proxyRecorderSettings,
                                int recorderSequenceID) {
        this.clientSocket = clientSocket; // Socket
        this.serverData  = serverData;    // Artefakt fuer SSL-Server
        this.listenerHandler = listenerHandler; // Interface fuer User-Listener
        this.proxyRecorderSettings = proxyRecorderSettings;
        this.recorderSequenceID = recorderSequenceID;
    }

    /**
     * Thread-Ausfuehren (abarbeiten aller URL-Requests ueber Socket)
     */
    @Override
    public void run() {
        // Next proxy configuration
        NextProxyConfig nextProxyConfig = new NextProxyConfig(proxyRecorderSettings.getNextProxyConfig());
        // get SSL-Socket pool reference
        HttpSocketPool socketPool = ProxySniffer.getTunnelSocketPool();
        NtlmResponder ntlm = null;
        int nextRequestId;
        // Stays null unless the request is being recorded.
        ProxyDataRecord record = null;
        // Threadnamen setzen (10-Stellen-Auffuellen) und ThreadCount erhoehen
        synchronized (ProxySSLServerThread.class) {
            String threadCountString = "" + threadCount.intValue();
            // Pads the count to 10 characters using the template; count 42 gives "SSLT0000" + "42"
            // = "SSLT000042". From 7 digits on, the padding cuts into the "SSLT" part.
            String tName = threadNameTemplate.substring(0, 10 - threadCountString.length()) + threadCountString;  // Threadname mit Nullen aufgefuellt
            Thread.currentThread().setName(tName);
            // Threadcount-Global-Inkrement
            Integer nIncCount = new Integer(threadCount.intValue() + 1);
            threadCount = nIncCount;
        }
        if (ProxySnifferSettings.debugSSLTunnel)
            Stdout.log("[thread started]");
        // PKCS12-Container nachsetzen
        socketPool.setPKCS12Container(ProxySniffer.getPkcs12container());
        socketPool.setDPClientCertContainer(ProxySniffer.getDPClientCertContainer());
        // Loggen Request- und Responsedaten
        Vector requestLog = new Vector();
        Vector responseLog = new Vector();
        // Plug-In aktive Objekte
        ProxyRecorderPluginInstance[] pluginList = ProxyRecorderPluginHandler.getActiveRecorderPlugins();
        // Request-/Response-Context fuer jedes aktivierte Plug-In-Objekt
        HashMap io_reqres_context = new HashMap();  // Key ist das Plug-In-Object (Klassenname), Value ist das Context-Object

        // All work for one browser request runs in this try: read, blacklist checks, listeners,
        // DNS, socket, send and receive with retries and NTLM, and the reply to the browser. Any
        // exception not handled inside lands in the final catch, which logs, releases the socket,
        // closes the client and records the failure.
        try {
            // Verbindung zum Browser (HTTP - Request)
            bIn = clientSocket.getInputStream();
            // The browser request is read here; all later checks use its host and URL.
            httpRequest = new HttpRequest(bIn, serverData, requestLog);
            httpRequest.setSSL(true);

            // Host-Blacklist-check. If the requested host is in black list, transmit an HTTP error response immediately
            RecorderBlacklistAction action = ProxySniffer.blacklistConfig.getBlacklistAction(httpRequest.getHost());
            // An action value of 0 means not blacklisted, and a whitelist entry overrides the
            // blacklist. Host, URL and regex URL are checked in that order. The first hit answers
            // the browser and ends the thread.
            if (action.getBlacklistAction() != 0) {
                if (!ProxySniffer.whitelistConfig.isInWhitelist(httpRequest.getHost())) {
                    Stdout.log("BLACKLIST host " + httpRequest.getHost() + " in blacklist: " + action.getBlacklistActionString());
                    // send error to client
                    bOut = new BufferedOutputStream(clientSocket.getOutputStream());
                    RecorderBlacklistAction.transmitHttpBlacklistAction(bOut, action);
                    closeConnection();
                    return; // close connection immediately
                }
            }
            // URL Blacklist check. If the requested host is in black list, transmit an HTTP error response immediately
            RecorderBlacklistAction action2 = ProxySniffer.urlBlacklistConfig.getBlacklistAction(httpRequest.getUrl());
            if (action2.getBlacklistAction() != 0) {
                if (!ProxySniffer.urlWhitelistConfig.isInWhitelist(httpRequest.getUrl())) {
                    Stdout.log("BLACKLIST url " + httpRequest.getUrl() + " in blacklist: " + action2.getBlacklistActionString());
                    // send error to client
                    bOut = new BufferedOutputStream(clientSocket.getOutputStream());
                    RecorderBlacklistAction.transmitHttpBlacklistAction(bOut, action2);
                    closeConnection();
                    return; // close connection immediately
                }
            }
            // Wildcard-URL runtime regex-patterns Blacklist check. If the requested host is in black list, transmit an HTTP error response immediately
            RecorderBlacklistAction action3 = ProxySniffer.urlRegexBlacklistConfig.getBlacklistAction(httpRequest.getUrl());
            if (action3.getBlacklistAction() != 0) {
                if (!ProxySniffer.urlRegexWhitelistConfig.isInWhitelist(httpRequest.getUrl())) {
                    Stdout.log("BLACKLIST url " + httpRequest.getUrl() + " in regex blacklist: "
                               + action3.getBlacklistActionString());
                    // send error to client
                    bOut = new BufferedOutputStream(clientSocket.getOutputStream());
                    RecorderBlacklistAction.transmitHttpBlacklistAction(bOut, action3);
                    closeConnection();
                    return; // close connection immediately
                }
            }
            // decompress GZIP compressed content
            httpRequest.decompressContent();

            // print log
            if (ProxySnifferSettings.debugLog)
                Stdout.log(httpRequest.getReceiveLog());
            else {
                Stdout.log(httpRequest.getShortLog());
                if (httpRequest.getContentLength() > 0) {
                    Stdout.log("   >>> " + Lib.toAsciiString(httpRequest.getContentString(), true));
                }
            }
            // Proxy-Header-Feld entfernen
            httpRequest.stripHeaderField("Proxy-Connection");
            // Listener-ID beschaffen
            nextRequestId = listenerHandler.getNextRequestId();   // nimmt global eine uniquie RequestID und gibt diese weiter
            // Callbackmechanismus die Request-Listener benachrichtigen
            listenerHandler.callRequestListeners(httpRequest, nextRequestId);
            // Als Header-Feld fuer Folgeverbindungen Connection:Keep-Alive verwenden
            if (!httpRequest.replaceHeaderField("Connection", "Keep-Alive"))
                httpRequest.appendHeaderField("Connection", "Keep-Alive");
            // if the host header field is missing, add it
            if (!httpRequest.hasHeaderField("host")) {
                // TODO: support IPV6 - needs to use another format
                String hostHeader = httpRequest.getHost();
                // The default ports 80 and 443 are left out; host "shop.test" with port 8443 gives
                // "shop.test:8443".
                if ((httpRequest.getPort() != 80) && (httpRequest.getPort() != 443)) {
                    hostHeader += ":"+httpRequest.getPort();
                }
                httpRequest.appendHeaderField("Host", hostHeader);
            }
            // Listener callbacken, die in der Recorder-Plug-In-Liste aktiv geschaltet sind
            if (pluginList.length > 0) {
                // sortieren nach HighExecutionPosition-First
                ProxyRecorderPluginHandler.sortByHighExecutionPositionFirst(pluginList);
                // Context (Standard) einmalig fuer alle Plug-In-Objekte beschaffen
                ProxyRecorderContext proxyRecorderContext = ProxySniffer.getProxyRecorderContext();
                // Alle Plug-In-Objekte nach Beginn des URL-Request benachrichtigen
                for (ProxyRecorderPluginInstance pluginInstance : pluginList) {
                    // ProxyRecorderPluginURLContext, enthaelt u.a. alle entscheidenen Daten des HTTP-Requests
                    ProxyRecorderPluginURLContext urlContext = new ProxyRecorderPluginURLContext(recorderSequenceID, httpRequest, executionStep);
                    try {
                        if (ProxyRecorderPluginHandler.isWriteDebugInfo())
                            Stdout.log("notify recorder plug-in " + pluginInstance.getPluginObject().getClass().getName() + " : beforeURLTransmitToServer");
                        pluginInstance.getPluginObject().beforeURLTransmitToServer(proxyRecorderContext, urlContext);
                    } catch (Throwable exc) {
                        Stdout.log(Level.ERROR, "failed to notify recorder plug-in " + pluginInstance.getPluginObject().getClass().getName(), exc);
                    }
                    // Context herausuziehen den Ausfuehrungscontext fuer das Plugin-Objekt merken
                    io_reqres_context.put(pluginInstance.getPluginObject().getClass().getName(), urlContext.getRequestResponseContext());
                }
            }
            // Transmitt the Request to the Server //
            // Verbindung zur Server-Socketpool-Connection
            String targetHost = httpRequest.getHost();
            int targetPort = httpRequest.getPort();
            // If the proxy server forward the request to a local webdis-server,
            // transmit the request to the configured forward IP-Address/Port and not to original
            // host/port from web browser request
            if (HttpClientWebServerSettings.isHttpsActive()) {
                targetHost = HttpClientWebServerSettings.getForwardIPAddress();
                targetPort = HttpClientWebServerSettings.getForwardPort();
            }
            // The port recorded is the one actually connected to, which differs from the request
            // port when forwarding.
            httpRequest.setRemoteTCPPort(targetPort); // set remote port
            // Used as given when the DNS cache is absent or bypassed.
            String localServerIPAddress = targetHost; // default: set target host directly (from HTTP-Header-Field)

            // If onw DNSCache is configured (traditional configuration), the dns resolution timeouts can be configured
            // It is not applicable for cascaded outgoing proxy connections
            if (ProxySniffer.dnsCache != null) {
                // DNS-Cache enabled, if the current HTTP request will be transmitted to a cascaded next proxy,
                // DNS-Cache is not applicable / bypassed
                if (!isProxyConnect(httpRequest.getHost(), nextProxyConfig)) {
                    // save old execution step
                    int execStepTmp = executionStep;
                    // Step 10 marks DNS resolution. If resolveIpAddress throws, the step stays 10
                    // and the outer catch records that value; the old step is restored only on
                    // success.
                    this.executionStep = 10;
                    DNSCacheResolution dnsCacheResolution = ProxySniffer.dnsCache.resolveIpAddress(targetHost, 0);
                    localServerIPAddress = dnsCacheResolution.getIpAddress(); //set local ip address
                    // If next proxy is configured, the local dns host has to be added to the no-proxy configuration
                    // to bypass future dns host resolutions
                    if (nextProxyConfig.isActive() && (nextProxyConfig.getNoNextProxy().trim().length() > 0)) {
                        nextProxyConfig.setNoNextProxy(nextProxyConfig.getNoNextProxy()+";"+localServerIPAddress);
                    }
                    // dns resolution time listener notification
                    if (dnsCacheResolution.getResolutionSource() == 3) {
                        httpRequest.setDnsResolveTime(dnsCacheResolution.getDnsResolveTime());
                    }
                    // set TCP IP-Address
                    httpRequest.setRemoteTCPAddress(localServerIPAddress);
                    this.executionStep = execStepTmp; // restore old execution step
                } else {
                    if (DNSCache.isDebugToStdout())
                        Stdout.log("DNSCache: not applicable for outgoing cascaded proxy "+nextProxyConfig.getHttpsHost());
                }
            } else {
                // If DNS cache is null, the urlConnection object will do default OS dns resolution receiving IP
                // which is not available in HTTP-Request object to be logged.
                if (DNSCache.isDebugToStdout())
                    Stdout.log("DNSCache: not configured - use OS default");
            }
            // Records the current execution step as an attribute in the HTTP test record.
            // This allocates a tracking feature to show, which step of the execution logic is running.
            executionStep = 20;
            String sniHostName = null;
            // SSL-Server-Namext connection enabled
            if (proxyRecorderSettings.isSslSNIEnabled()) {
                // SNI takes the host name from the browser request, not the resolved or forwarded
                // address, since an IP address is not allowed as an SNI name.
                sniHostName = httpRequest.getHost(); // get SNI-Host from original URL-Request (IP-Address not allowed - translate to virtual host name)
            }
            // The pool receives this thread as callback. It can then report TCP addresses and
            // ports into httpRequest and move the execution step through setExecutionStep.
            socketPoolItem = socketPool.getSocketFromPool(localServerIPAddress, sniHostName, targetPort, true, nextProxyConfig, this);
            // set TCP/IP network parameters if no socket reuse - otherwise ignore (would be wrong)
            if (socketPoolItem.getReuseCount() == 0) {
                // set network things
                httpRequest.setSocketOpenTime(socketPoolItem.getNetworkEstablishTime());
                httpRequest.setSSLHandshakeTime(socketPoolItem.getSSLHandshakeTime());
            } else {
                // ensure: no network parameters if reused socket
                // In case of reuse of an existing connection the TCP/IP connection was
                // open from a previous request before
                httpRequest.setSocketOpenTime(-1);
                httpRequest.setSSLHandshakeTime(-1);
            }
            // TCP network data to handle request - if no cascaded next proxy is configured
            if (!isProxyConnect(httpRequest.getHost(), nextProxyConfig)) {
                httpRequest.setNetworkData(socketPoolItem);
            }
            // reference to servers Socket-Bufferedstream
            sOut = socketPoolItem.getBufferedOutputStream();
            sIn = socketPoolItem.getBufferedInputStream();
            // If the record state is RECORD and the recorder sequence is the current one, add a pending entry
            // to the record vector; the response is attached to it later.
            if (ProxySniffer.getRecordState() == 1) {
                if (recorderSequenceID == ProxySniffer.getRecorderCurrentSequenceID()) {
                    // create new log entry and transmit the HTTP-Request
                    record = new ProxyDataRecord(recorderSequenceID, httpRequest);
                    record.setExecutionStep(executionStep);
                    // Locked so the size check and both additions happen as one step. The list
                    // always starts with a "Start Page" break.
                    synchronized (ProxySniffer.recordVector) {
                        if (ProxySniffer.recordVector.size() == 0) {
                            // add page break if needed (if it is the first element in the record-list)
                            HttpPageBreak httpPageBreak = new HttpPageBreak("Start Page", 0, null, 0);// load start page!
                            ProxyDataRecord breakRecord = new ProxyDataRecord(recorderSequenceID, httpPageBreak);
                            ProxySniffer.recordVector.addElement(breakRecord);
                        }
                        // finally add the HTTP test entry to the recorder-list
                        ProxySniffer.recordVector.addElement(record);
                    }
                }
            }
            // create backup of the current HTTP-Request
            HttpRequest httpRequestBackup = new HttpRequest(httpRequest);
            // Request-Response-Schleife: Transferieren HTTP-Anforderung (auch bei 401-Unauthorized)
            NtlmConfig ntlmConfig = null;
            // At most three request/response rounds. Round 0 is the plain request, round 1 sends
            // the NTLM type 1 message, and round 2 sends the type 3 message. Any response that is
            // not a handled 401 leaves the loop by break, so the normal case is one round.
            for (int ntlmCycle = 0; ntlmCycle < 3; ntlmCycle++) {
                int conCycle;
                // Two tries per round. A failure on the first try is taken as a stale pooled
                // connection, and the second try runs on a freshly opened socket. A failure on the
                // second try ends the thread through the return in the catch below.
                for (conCycle = 0; conCycle < 2; conCycle++) {
                    // Cycle1: Transmit the HTTP-Request over existing socket
                    // Cycle2: Transmit the HTTP-Request over new socket if the 1st cycle fails
                    try {
                        executionStep = 40;
                        if (record != null) {
                            record.setExecutionStep(executionStep);
                        }
                        // transmit the HTTP-Stream to the remote web server (HTTP-Request)
                        // the last parameter tells the HttpRequest object, whether an HTTPs proxy connection is needed
                        httpRequest.transmitRequest(sOut, isProxyConnect(httpRequest.getHost(), nextProxyConfig));
                        sOut.flush();   // Puffern leeren
                        if (ProxySnifferSettings.debugLog)
                            Stdout.log(httpRequest.getTransmitLog());
                        // Initialize Response-Object
                        // HTTP-Response von Webserver abfangen
                        httpResponse = new HttpResponse();
                        executionStep = 50;
                        if (record != null) {
                            record.setExecutionStep(executionStep);
                        }
                        // Response lesen
                        socketPoolItem.setSoTimeout(proxyRecorderSettings.getSslTunnelTimeout() * 1000);  // -ssltunneltimeout
                        httpResponse.readResponse(sIn, httpRequest, responseLog, ProxySniffer.getRecordState(), ProxySniffer.externalResources);
                        executionStep = 60;
                        if (record != null) {
                            record.setExecutionStep(executionStep);
                        }
                        // Attached before the plug-ins run, so they see the response through the
                        // record data.
                        if (record != null) {
                            record.setHttpResponse(httpResponse);
                        }
                        // Listener callbacken, die in der Recorder-Plug-In-Liste aktiv geschaltet sind
                        if (pluginList.length > 0) {
                            // sortieren nach LowExecutionPosition-First
                            ProxyRecorderPluginHandler.sortByLowExecutionPositionFirst(pluginList);
                            // Context (Standard) einmalig fuer alle Plug-In-Objekte beschaffen
                            ProxyRecorderContext proxyRecorderContext = ProxySniffer.getProxyRecorderContext();
                            // Alle Plug-In-Objekte nach Empfang der Response benachrichtigen
                            for (ProxyRecorderPluginInstance pluginInstance : pluginList) {
                                ProxyRecorderPluginURLContext urlContext = new ProxyRecorderPluginURLContext(recorderSequenceID, httpRequest, executionStep);
                                urlContext.setHttpResponse(httpResponse);
                                if (record != null)
                                    urlContext.setRecordData(record);
                                // Gives each plug-in back the context it left at
                                // beforeURLTransmitToServer.
                                urlContext.setRequestResponseContext(io_reqres_context.get(pluginInstance.getPluginObject().getClass().getName()));
                                try {
                                    if (ProxyRecorderPluginHandler.isWriteDebugInfo())
                                        Stdout.log("notify recorder plug-in " + pluginInstance.getPluginObject().getClass().getName() + " : afterURLReceiveFromServer");
                                    pluginInstance.getPluginObject().afterURLReceiveFromServer(proxyRecorderContext, urlContext);
                                } catch (Throwable exc) {
                                    Stdout.log(Level.ERROR, "failed to notify recorder plug-in " + pluginInstance.getPluginObject().getClass().getName(), exc);
                                }
                            }
                        }
                        // Ergebnisbericht - komplett: Zeige Anforderng und Antwort - sonst (kompakt) nur Antwort
                        if (ProxySnifferSettings.debugLog)
                            Stdout.log(httpResponse.getReceiveLog());
                        else
                            Stdout.log("   " + httpResponse.getShortLog());
                        // get out of the while cycle (socket must not be reopened)
                        break;
                    } catch (Exception re) {
                        // if cycle = 0, try 2nd cycle after opening a new socket (normal case if socket times out)
                        if (conCycle == 0) {
                            // Step 20 marks the return to the socket pool. The broken socket goes
                            // back closed and the failed reuse is counted. getNewSocket is used
                            // instead of getSocketFromPool so a pooled socket is not handed out
                            // again. The request is rebuilt from the backup because the first try
                            // may have partly sent it.
                            executionStep = 20; // jump back to the socket pool step
                            if (record != null) {
                                record.setExecutionStep(executionStep);
                            }
                            socketPool.returnSocketToPool(socketPoolItem, true);
                            socketPool.markFailedReuse();
                            // get new socket
                            socketPoolItem = socketPool.getNewSocket(localServerIPAddress, sniHostName, targetPort, true, nextProxyConfig, this);
                            sOut = socketPoolItem.getBufferedOutputStream();
                            sIn = socketPoolItem.getBufferedInputStream();
                            httpRequest = new HttpRequest(httpRequestBackup);   // restore old http-request object
                            // set network params
                            httpRequest.setSocketOpenTime(socketPoolItem.getNetworkEstablishTime());
                            httpRequest.setSSLHandshakeTime(socketPoolItem.getSSLHandshakeTime());
                            // TCP network data to handle request - if no cascaded next proxy is configured
                            if (!isProxyConnect(httpRequest.getHost(), nextProxyConfig)) {
                                httpRequest.setNetworkData(socketPoolItem);
                            }
                            Stdout.log(Level.WARN, "dead network connection (normal case) - retry to re-open socket / http 1.1");
                        } else {
                            // if cycle = 1 (already open a 2nd time), do a normal return without checking for 401 response
                            // invalidate error response to a failed web request in history (register in recorder)
                            Stdout.log(Level.ERROR, "URL call failed", re);
                            Stdout.log(requestLog);
                            Stdout.log(responseLog);
                            socketPool.returnSocketToPool(socketPoolItem, true);

                            // The client connection is closed before recording, so the browser
                            // gets no response on this path. Unlike the outer catch, this path
                            // gives the plug-ins no failure callback.
                            closeConnection();
                            // if record is in RECORD mode, add the non null record with the BAD REQEST
                            if (ProxySniffer.getRecordState() == 1) {
                                if (recorderSequenceID == ProxySniffer.getRecorderCurrentSequenceID()) {
                                    // apply failed HTTP-Request or failed HTTP-Response into http test record (if needed)
                                    // record transmit exceptions : preconditions: recorder state is REC, and belongs recorder to the active recorder sequence
                                    if (proxyRecorderSettings.isRecordFailedTransmitRequests()) {
                                        // only, if the HttpRequest object is initialized (already received from browser)
                                        if (record == null) {
                                            // certainly something failed in HttpResponse (ensure: add ProxyDataRecord object to the
                                            // global RecordVector value ProxySniffer.recordVector
                                            try {
                                                // apply HttpRequest object and the HttpResponse object inclusive the exception into the ProxyDataRecord and to the
                                                // global store ProxySniffer.recordVector
                                                record = new ProxyDataRecord(recorderSequenceID, httpRequest);
                                                // attach the (fragment) httpResponse object, if httpResponse is initialized
                                                if (httpResponse != null) {
                                                    // A fragment without an end date gets the current
                                                    // time, so the record has a finite duration.
                                                    if (httpResponse.getResponseEndDate() == null)
                                                        httpResponse.setResponseEndDate(System.currentTimeMillis());
                                                    // httpResponse can be an arbitrary response fragment
                                                    record.setHttpResponse(httpResponse);
                                                }
                                                synchronized (ProxySniffer.recordVector) {
                                                    if (ProxySniffer.recordVector.size() == 0) {
                                                        // add page break if needed (if it is the first element in the record-list)
                                                        HttpPageBreak httpPageBreak = new HttpPageBreak("Start Page", 0, null, 0);// load start page!
                                                        ProxyDataRecord breakRecord = new ProxyDataRecord(recorderSequenceID, httpPageBreak);
                                                        ProxySniffer.recordVector.addElement(breakRecord);
                                                    }
                                                    // finally add the HTTP test entry to the recorder-list
                                                    ProxySniffer.recordVector.addElement(record);
                                                }
                                                // Transmit Request in a dummy byte stream: support requests which were not sent over TCP/IP
                                                if (httpRequest != null) {
                                                    // A transmit size of 0 means the request never
                                                    // reached the server socket. Writing it to a
                                                    // discarded in-memory stream gives the recorded
                                                    // request its transmitted form without sending
                                                    // anything.
                                                    if (httpRequest.getRequestTransmitSize() == 0) {
                                                        BufferedOutputStream dummyStream = new BufferedOutputStream(new ByteArrayOutputStream());
                                                        httpRequest.transmitRequest(dummyStream, isProxyConnect(httpRequest.getHost(), nextProxyConfig));
                                                        dummyStream.flush();
                                                        dummyStream.close();
                                                    }
                                                }
                                            } catch (Throwable adExc) {
                                                Stdout.log(Level.ERROR, "unable to record failed request", adExc);
                                            }
                                        } else {
                                            if (httpResponse != null) {
                                                // Attach fragments - http response if available
                                                if (httpResponse.getResponseEndDate() == null)
                                                    httpResponse.setResponseEndDate(System.currentTimeMillis());
                                                record.setHttpResponse(httpResponse);
                                            }
                                        }
                                        // Set both for a record created just above and for one
                                        // created before the request was sent.
                                        if (record != null) {
                                            record.setExecutionStep(executionStep);
                                            record.setFailureExceptionText(re);
                                        }
                                    }
                                }
                            }
                            // Ende (keine weiteren Anforderungen mehr bearbeiten)
                            return;
                        } // if cycle 0-else
                    } // try-catch
                } // for conCycle
                // Beim Status 401 eine HTTP-Authentifizierung
                if ((httpResponse.getStatus() == 401) && (ntlmCycle == 0)) {
                    if (httpResponse.hasHeaderField("WWW-Authenticate", "NTLM")) {
                        if (ProxySnifferSettings.debugInternal)
                            Stdout.log("########## NTLM authorisation: step 1");
                        executionStep = 20; // jump back to the socket pool step
                        if (record != null) {
                            record.setExecutionStep(executionStep);
                        }
                        ntlmConfig = new NtlmConfig();
                        ntlmConfig.setObjectString(ProxySniffer.getNtlmAuthentication());
                        // A missing or invalid NTLM configuration aborts through the outer catch
                        // with execution step 20 recorded.
                        if (!ntlmConfig.isValid()) {
                            // NTLM configuration required
                            throw new IOException("error: NTLM configuration required for authentication");
                        }
                        socketPool.returnSocketToPool(socketPoolItem, true);
                        // get new socket
                        socketPoolItem = socketPool.getNewSocket(localServerIPAddress, sniHostName, targetPort, true, null, 2, this);
                        sOut = socketPoolItem.getBufferedOutputStream();
                        sIn = socketPoolItem.getBufferedInputStream();
                        httpRequest = new HttpRequest(httpRequestBackup);   // restore old http-request object (need a new socket!)
                        // set network params
                        httpRequest.setSocketOpenTime(socketPoolItem.getNetworkEstablishTime());
                        httpRequest.setSSLHandshakeTime(socketPoolItem.getSSLHandshakeTime());
                        // TCP network data to handle request - if no cascaded next proxy is configured
                        if (!isProxyConnect(httpRequest.getHost(), nextProxyConfig)) {
                            httpRequest.setNetworkData(socketPoolItem);
                        }
                        // send Access-Token number 1
                        if (ntlmConfig.getProtocol() == 1) {
                            // Implementation with jcifs
                            NTLMType1Message type1Msg = new NTLMType1Message(ntlmConfig.getDomain(), Lib.getLocalHostName());
                            httpRequest.appendHeaderField("Authorization", "NTLM " + type1Msg.exportBase64());
                        }
                        if (ntlmConfig.getProtocol() == 2) {
                            // Implementation with znix algorithm
                            if (ntlm == null)
                                ntlm = new NtlmResponder(3, true);
                            byte[] type1Msg = ntlm.getType1Message();
                            String bs64type1Msg = Base64.encodeBytes(type1Msg, false);
                            httpRequest.appendHeaderField("Authorization", "NTLM " + bs64type1Msg);
                        }
                    } else if (httpResponse.hasHeaderField("WWW-Authenticate", "Negotiate")) {
                        Stdout.log(Level.WARN, "Kerberos Authentication not supported.");
                        break;
                    } else {
                        // Ende, nichts tun
                        break;
                    }
                } else if ((httpResponse.getStatus() == 401) && (ntlmCycle == 1)) {
                    // Step 2
                    if (ProxySnifferSettings.debugInternal)
                        Stdout.log("########## NTLM authorisation: step 2");
                    // read Auth-Token number 2
                    String wwwAuthenticateHeader = nullToBlank(httpResponse.getHeaderField("WWW-Authenticate"));
                    // Type 2 Nachricht
                    if (!wwwAuthenticateHeader.toLowerCase().startsWith("ntlm")) {
                        throw new IOException("error: NTLM authentication failed at step 2a (domain=" + ntlmConfig.getDomain() + ", workstation=" + Lib.getLocalHostName() + ")");
                    }
                    // Parse Authorisation String from HTTP Response
                    StringTokenizer stoken = new StringTokenizer(wwwAuthenticateHeader, " ");
                    stoken.nextToken(); // shift 'NTLM'
                    if (!stoken.hasMoreTokens()) {
                        throw new IOException("error: NTLM authentication failed at step 2b (domain=" + ntlmConfig.getDomain() + ", workstation=" + Lib.getLocalHostName() + ")");
                    }
                    String authorizationMsg = stoken.nextToken();
                    // direkt submit the 3rd access token
                    boolean ntlmConn = httpResponse.hasHeaderField("Connection", "close");
                    if (ntlmConn) {
                        throw new IOException("error: NTLM authentication failed at step 2c (domain=" + ntlmConfig.getDomain() + ", workstation=" + Lib.getLocalHostName() + ")");
                    }
                    // reuse socket connection
                    if (!ntlmConn) {
                        httpRequest = new HttpRequest(httpRequestBackup);   // restore old http-request object

                        // JCIFS / Implementation
                        if (ntlmConfig.getProtocol() == 1) {
                            NTLMType2Message type2Msg = new NTLMType2Message();
                            type2Msg.parseBase64(authorizationMsg);
                            byte[] nonce = type2Msg.getNonce();
                            NTLMType3Message type3Msg = new NTLMType3Message(ntlmConfig.getDomain(), Lib.getLocalHostName(), ntlmConfig.getUsername(), ntlmConfig.getPassword(), nonce);
                            httpRequest.appendHeaderField("Authorization", "NTLM " + type3Msg.exportBase64());
                        }
                        // ZNIX / Implementation
                        if (ntlmConfig.getProtocol() == 2) {
                            byte[] type2MsgBinary = Base64.decode(authorizationMsg);
                            byte[] type3msgBinary = ntlm.getType3Message(type2MsgBinary, ntlmConfig.getDomain(), ntlmConfig.getUsername(), ntlmConfig.getPassword(), Lib.getLocalHostName());
                            String bs64type3msg = Base64.encodeBytes(type3msgBinary, false);
                            httpRequest.appendHeaderField("Authorization", "NTLM " + bs64type3msg);
                        }
                    }
                } else if ((httpResponse.getStatus() == 401) && (ntlmCycle == 2)
                        && httpResponse.hasHeaderField("WWW-Authenticate", "NTLM")) {
                    if (ProxySnifferSettings.debugInternal)
                        Stdout.log("########## NTLM authorisation: step 3");
                    // fail at step 3
                    throw new IOException("error: NTLM authentication failed at step 3 (domain=" + ntlmConfig.getDomain() + ", host=" + Lib.getLocalHostName() + ", username=" + ntlmConfig.getUsername() + ")");
                } else {
                    if (ntlmCycle == 2) {
                        Stdout.log("########## NTLM authorisation: step 3 succeeded");
                    }
                    break;
                }
            } // for NTLM
            if (ProxySnifferSettings.debugContent) {
                if (httpResponse.isAsciiContent())
                    Stdout.log(httpResponse.getContentString());
                else
                    Stdout.log("[binary content]");
            }
            // Callback-Aufruf fuer Response-Listener
            listenerHandler.callResponseListeners(httpResponse, nextRequestId);
            // Close-Info ermitteln: Auslesen von Connection-Header-Property - Connection:Keep-Alive
            boolean closeSocket11 = true;
            String httpProtocol = httpResponse.getHttpProtocolVersion();
            String connHeader = httpResponse.getHeaderField("Connection");
            if (httpProtocol != null) {
                // Matches any version string ending in "1.1", such as "HTTP/1.1".
                if (httpProtocol.endsWith("1.1")) {
                    // HTTP/1.1
                    closeSocket11 = false;
                    if (connHeader != null) {
                        // ist Connection als Header vorhanden und steht darin 'Close', dann Socket schliessen
                        if (connHeader.equalsIgnoreCase("close")) {
                            closeSocket11 = true;
                        }
                    }
                } else {
                    // HTTP/1.0
                    closeSocket11 = true;
                    if (connHeader != null) {
                        // ist Connection als Header vorhanden und steht darin 'Keep-Alive', dann nicht Socket schliessen
                        if (connHeader.equalsIgnoreCase("keep-alive")) {
                            closeSocket11 = false;
                        }
                    }
                }
            }
            // OutputStream-Verbindung zum Browser
            bOut = new BufferedOutputStream(clientSocket.getOutputStream());
            // Transfer-Response to the Client //
            // Transfer the response header
            httpResponse.transmitResponseHeader(bOut);
            // transfer response content
            httpResponse.transmitResponseContent(bOut);

            if (ProxySnifferSettings.debugLog)
                Stdout.log(httpResponse.getTransmitLog());
            if (ProxySnifferSettings.debugInternal)
                Stdout.log("########## closeSocket11 = " + closeSocket11);
            // return socket to pool
            socketPool.returnSocketToPool(socketPoolItem, closeSocket11);
            // Verbindungen (Server und Client) schliessen
            closeConnection();
            if (ProxySnifferSettings.debugInternal)
                Stdout.log("########## socketPool.getReuseCount = " + socketPool.getReuseCount());
        } catch (Exception exc) {
            Stdout.log(Level.ERROR, "URL call to web server failed", exc);
            Stdout.log(requestLog);
            if (httpRequest != null)
                Stdout.log(httpRequest.getTransmitLog());
            Stdout.log(responseLog);
            if (httpResponse != null)
                Stdout.log(httpResponse.getTransmitLog());

            // Null when the failure came before a socket was taken from the pool.
            if (socketPoolItem != null)
                socketPool.returnSocketToPool(socketPoolItem, true); // return socket to pool (socket with possible connection error or with read errors)
            closeConnection();

            // if record is in RECORD mode, add the non null record with the BAD REQEST
            if (ProxySniffer.getRecordState() == 1) {
                if (recorderSequenceID == ProxySniffer.getRecorderCurrentSequenceID()){
                    // apply failed HTTP-Request or failed HTTP-Response into http test record (if needed)
                    // record transmit exceptions : preconditions: recorder state is REC, and belongs recorder to the active recorder sequence
                    if (proxyRecorderSettings.isRecordFailedTransmitRequests()) {
                        // only, if the HttpRequest object is initialized (already received from browser)
                        if (record == null) {
                            // certainly something failed in HttpResponse (ensure: add ProxyDataRecord object to the
                            // global RecordVector value ProxySniffer.recordVector
                            try {
                                // apply HttpRequest object and the HttpResponse object inclusive the exception into the ProxyDataRecord and to the
                                // global store ProxySniffer.recordVector
                                record = new ProxyDataRecord(recorderSequenceID, httpRequest);
                                // attach the (fragment) httpResponse object, if httpResponse is initialized
                                if (httpResponse != null) {
                                    if (httpResponse.getResponseEndDate() == null)
                                        httpResponse.setResponseEndDate(System.currentTimeMillis());
                                    // httpResponse can be an arbitrary response fragment
                                    record.setHttpResponse(httpResponse);
                                }
                                synchronized (ProxySniffer.recordVector) {
                                    if (ProxySniffer.recordVector.size() == 0) {
                                        // add page break if needed (if it is the first element in the record-list)
                                        HttpPageBreak httpPageBreak = new HttpPageBreak("Start Page", 0, null, 0);// load start page!
                                        ProxyDataRecord breakRecord = new ProxyDataRecord(recorderSequenceID, httpPageBreak);
                                        ProxySniffer.recordVector.addElement(breakRecord);
                                    }
                                    // finally add the HTTP test entry to the recorder-list
                                    ProxySniffer.recordVector.addElement(record);
                                }
                                // Transmit Request in a dummy byte stream: support requests which were not sent over TCP/IP
                                if (httpRequest != null) {
                                    if (httpRequest.getRequestTransmitSize() == 0) {
                                        BufferedOutputStream dummyStream = new BufferedOutputStream(new ByteArrayOutputStream());
                                        httpRequest.transmitRequest(dummyStream, isProxyConnect(httpRequest.getHost(), nextProxyConfig));
                                        dummyStream.flush();
                                        dummyStream.close();
                                    }
                                }
                            } catch (Throwable adExc) {
                                Stdout.log(Level.ERROR, "unable to record failed request", adExc);
                            }
                        } else {
                            if (httpResponse != null) {
                                // Attach fragments - http response if available
                                if (httpResponse.getResponseEndDate() == null)
                                    httpResponse.setResponseEndDate(System.currentTimeMillis());
                                record.setHttpResponse(httpResponse);
                            }
                        }
                    }
                }
            }
            // Runs even when failed requests are not recorded, if a record was created before
            // sending.
            if (record != null) {
                record.setExecutionStep(executionStep);
                record.setFailureExceptionText(exc);
            }
            // Handle perhaps failed data by Recoder plug-in
            if (proxyRecorderSettings.isRecordFailedTransmitRequests() &&
                // Listener callbacken, die in der Recorder-Plug-In-Liste aktiv geschaltet sind
                (pluginList.length > 0)) {
                // sortieren nach LowExecutionPosition-First
                ProxyRecorderPluginHandler.sortByLowExecutionPositionFirst(pluginList);
                // Context (Standard) einmalig fuer alle Plug-In-Objekte beschaffen
                ProxyRecorderContext proxyRecorderContext = ProxySniffer.getProxyRecorderContext();
                // Transfer Last Execution data (broken execution) to each selected Recorder-Plugin from Plugin-List
                for (ProxyRecorderPluginInstance pluginInstance : pluginList) {
                    // ProxyRecorderPluginURLContext, enthaelt u.a. alle entscheidenen Daten des HTTP-Requests
                    ProxyRecorderPluginURLContext urlContext = new ProxyRecorderPluginURLContext(recorderSequenceID, httpRequest, executionStep);
                    // May be null or a partial response.
                    urlContext.setHttpResponse(httpResponse);   // Eine ggf. unvollstaendige (fragmentierte) HTTP-Response
                    if (record != null)
                        urlContext.setRecordData(record);
                    // Context herausuziehen den Ausfuehrungscontext fuer das Plugin-Objekt merken
                    urlContext.setRequestResponseContext(io_reqres_context.get(pluginInstance.getPluginObject().getClass().getName()));
                    urlContext.setFailureException(exc);    // provide Failure Exception to Plugin-Instance (if needed)
                    try {
                        if (ProxyRecorderPluginHandler.isWriteDebugInfo())
                            Stdout.log("notify recorder plug-in " + pluginInstance.getPluginObject().getClass().getName() + " : afterURLReceiveFromServer");
                        pluginInstance.getPluginObject().afterURLReceiveFromServer(proxyRecorderContext, urlContext);
                    } catch (Throwable exc2) {
                        Stdout.log(Level.ERROR, "failed to notify recorder plug-in " + pluginInstance.getPluginObject().getClass().getName(), exc2);
                    }
                }
            }
        }
    }

    /**
     * Check if current HTTP request has to be transmitted to a cascaded proxy.
     * The next proxy is not applicable, if the host value is in the no next proxy list
     * @param currentHttpHost current HTTP destination URL request
     * @param nextProxyConfig next proxy config
     * @return true, if transmit over cascaded proxy
     */
    private boolean isProxyConnect(String currentHttpHost, NextProxyConfig nextProxyConfig) {
        // Direct connection unless the config is active, the host is not on the no-proxy list, and
        // the host and port are set. A faulty config falls back to direct.
        if (nextProxyConfig == null)
            return false;
        if (!nextProxyConfig.isActive())
            return false;
        if (nextProxyConfig.isNoNextProxy(currentHttpHost))
            return false;
        // check proxy host and port values
        if (nextProxyConfig.getHttpsHost().length() <= 0) // error in proxy config (missing host value)
            return false;
        if ((nextProxyConfig.getHttpsPort() < 0) || (nextProxyConfig.getHttpsPort() > 65536)) // error in proxy config (invalid port value)
            return false;
        return true;
    }

    /**
     * Hilfsmethode - Null-String in Blank-String wandeln
     * @param s HTTP-Header-Feld-Value
     * @return s, wenn s ungleich null, "" sonst
     */
    private String nullToBlank(String s) {
        // Lets a missing header fail the prefix check instead of throwing.
        if (s == null)
            return "";
        return s;
    }

    /**
     * Close InputStream und OutputStream
     */
    private void closeConnection() {
        // Each close is wrapped on its own so one failure does not skip the rest. Only client-side
        // resources are closed here.
        if (httpRequest != null) {
            try {
                httpRequest.closeReader();
            } catch (Exception exc) {
            }
        }
        if (bIn != null) {
            try {
                bIn.close();
            } catch (Exception exc) {
            }
        }
        if (bOut != null) {
            try {
                bOut.close();
            } catch (Exception exc) {
            }
        }
        if (clientSocket != null) {
            try {
                clientSocket.close();
            } catch (Exception exc) {
            }
        }
    }

    /**
     * HttpTestURLSetExecutionStepInterface API
     * Sets an actually execution state (one of the execution_step values)
     * @param execution_step later execution step
     */
    @Override
    public void setExecutionStep(int execution_step) {
        // Only step 11 reported by the pool is mapped, to 30; other values are ignored.
        if (execution_step == 11) {
            executionStep = 30;
        }
    }

    /**
     * Sets the local TCP/IP Address to the HTTP test record log attribute
     * @param ipAddress TCP Client-IP-Address to build the client-server connection
     */
    @Override
    public void setTcpClientIPAddress(String ipAddress) {
        // Called by the socket pool while a socket is obtained, so httpRequest must already be
        // set. The value goes into whatever request object the field holds at that moment.
        httpRequest.setLocalTCPAddress(ipAddress);
    }

    /**
     * Sets the local TCP/IP Port to the HTTP test record log attribute
     * @param port TCP Client-Port to build the client-server connection
     */
    @Override
    public void setTcpClientIPPort(int port) {
        httpRequest.setLocalTCPPort(port);
    }

    /**
     * Sets the remote TCP/IP Address to the HTTP test record log attribute
     * @param ipAddress TCP Server remote address to build the client-server connection
     */
    @Override
    public void setRemoteTCPAddress(String ipAddress) {
        httpRequest.setRemoteTCPAddress(ipAddress);
    }

    /**
     * Sets the remote TCP/IP Port to the HTTP test record log attribute
     * @param port TCP Server remote port to build the client-server connection
     */
    @Override
    public void setRemoteTCPPort(int port) {
        httpRequest.setRemoteTCPPort(port);
    }
}
