/*
 * Serves one browser connection as a recording HTTP proxy. It reads a single request from the
 * client socket and checks it against host, URL and URL-regex blacklists. It then rewrites headers
 * and forwards the request through a pooled socket to the target server, the HttpClientWebServer
 * forward address, or a next proxy, and relays the response back. While recording is on for this
 * thread's sequence ID, it appends request/response records to the shared
 * ProxySniffer.recordVector and notifies recorder plug-ins before transmit and after receive. It
 * also runs up to three NTLM rounds on 401 responses, and the executionStep field shows where a
 * failed request stopped.
 */
package syteto.proxysniffer;

import cgl.narada.util.Base64;
import cgl.narada.util.ntlm.NTLMType1Message;
import cgl.narada.util.ntlm.NTLMType2Message;
import cgl.narada.util.ntlm.NTLMType3Message;

import syteto.prxutils.NtlmResponder;
import syteto.utils.Base64Encoder;
import syteto.utils.DNSCache;
import syteto.utils.DNSCacheResolution;
import syteto.utils.HttpSocketPool;
import syteto.utils.HttpSocketPoolItem;
import syteto.utils.HttpTestURLSetExecutionStepInterface;
import syteto.utils.Lib;
import syteto.utils.NextProxyConfig;
import syteto.utils.NtlmConfig;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.logging.log4j.Level;

/**
 * One instance handles one request. It is started as a thread, run reads the request, forwards it,
 * writes the answer, and then closes the client side. The socket pool calls back through the
 * HttpTestURLSetExecutionStepInterface methods at the end of this class, and those methods write
 * into the httpRequest field. That field is set early in run, before any pool call is made.
 */
class ProxyClientThread extends Thread implements HttpTestURLSetExecutionStepInterface {

    // proxy listener
    private ProxySnifferListenerHandler listenerHandler = null;

    // client socket
    private Socket clientSocket = null;

    // input stream (buffered input stream from client socket)
    private InputStream bIn = null;

    // client socket output stream
    private BufferedOutputStream bOut = null;

    // http request data
    private HttpRequest httpRequest = null;

    // current execution step, -1 until the first step is reached
    private int executionStep = -1;

    // recorder settings
    private ProxyRecorderSettings proxyRecorderSettings = null;

    // current recorder sequence number
	private int recorderSequenceID = -1;

    // server socket output stream
    private BufferedOutputStream sOut = null;

    // server socket input stream
    private BufferedInputStream sIn = null;

	// current http response data
    private HttpResponse httpResponse = null;

    // create new client thread
	ProxyClientThread(ProxySnifferListenerHandler newListener, Socket newSocket, ProxyRecorderSettings newProxyRecorderSettings, int newRecorderSequenceID)
			throws IOException
	{
        // The listener handler supplies request IDs and receives the request and response
        // notifications for this connection.
        listenerHandler = newListener;

		// set client socket
		clientSocket = newSocket;
        // A null stream makes run take the input stream from the client socket itself.
        bIn = null;

        // The recorder settings supply the next-proxy configuration and the flag that decides
        // whether failed requests are recorded.
        proxyRecorderSettings = newProxyRecorderSettings;
		// Records are only added while this ID equals the recorder's current sequence ID, so
		// threads started under an older sequence do not write into the current recording.
		recorderSequenceID = newRecorderSequenceID;
    }


    // create new client thread (with non-null bIn)
	ProxyClientThread(ProxySnifferListenerHandler newListener, Socket newSocket, InputStream newBIn, ProxyRecorderSettings newProxyRecorderSettings, int newRecorderSequenceID)
			throws IOException
	{
        // This constructor differs from the first one only in the input stream it receives.
        listenerHandler = newListener;

		// set client socket
		clientSocket = newSocket;
        // run reads the request from this caller-supplied stream rather than opening the socket's
        // own input stream, because run only fetches the socket stream when bIn is null.
        bIn = newBIn;

        proxyRecorderSettings = newProxyRecorderSettings;
		recorderSequenceID = newRecorderSequenceID;
    }


	// thread main method
    @Override
    public void run() {
		// Cleared only for the one host prefix checked below; it suppresses both request and
		// response logging, including the error log in the outer catch.
		boolean logTraffic = true;
        // The default of true means the server socket is closed unless the response's protocol and
        // Connection headers allow keep-alive.
        boolean closeSocket = true;

		// get next proxy settings
    	NextProxyConfig nextProxyConfig = proxyRecorderSettings.getNextProxyConfig();

		// get server socket pool
		HttpSocketPool socketPool = ProxySniffer.getSocketPool();

		// server socket
        HttpSocketPoolItem serverSocket = null;

		// ntlm authentication
		NtlmResponder ntlmAuthentication = null;

		// record data
		ProxyDataRecord recordData = null;

		// request headers
		Vector requestHeaders = new Vector();

		// response headers
		Vector responseHeaders = new Vector();

		// recorder plug-in data
		ProxyRecorderPluginInstance[] proxyRecorderPluginInstances = ProxyRecorderPluginHandler.getActiveRecorderPlugins();
		// Maps each plug-in's class name to the request/response context that plug-in produced
		// before transmit, so the same context is handed back after the response arrives. Two
		// plug-in instances of the same class share one key, and the later one overwrites the
		// earlier.
		HashMap requestResponseContexts = new HashMap();

		// Any Exception thrown from here on ends in the outer catch. That catch logs the error,
		// closes both sides, optionally records the failure and notifies plug-ins.
		try {
			// set client socket input stream
			if (bIn == null) {
				// Reached only through the first constructor.
				bIn = clientSocket.getInputStream();
			} // if

			// receive http request
			httpRequest = new HttpRequest(bIn, null, requestHeaders);

			// decompress content, if it is compressed
			httpRequest.decompressContent();

			// don't log traffic to the vendor's own web site
			if (httpRequest.getHost() != null) {
				// The match is case-insensitive, ignores surrounding whitespace and is a prefix
				// test, so any host beginning with this text is left out of the log. The request
				// is still forwarded normally.
				if (httpRequest.getHost().toLowerCase().trim().startsWith("www.proxy-vendor.example")) {
					logTraffic = false;
				} // if
			} // if

            // log http traffic
            if (logTraffic) {
            	// Debug mode logs the full received request. Otherwise only a short line is
            	// logged, plus the body as ASCII when the content length is positive.
            	if (ProxySnifferSettings.debugLog) {
					Stdout.log(httpRequest.getReceiveLog());
                } else {
					Stdout.log(httpRequest.getShortLog());
					if (httpRequest.getContentLength() > 0) {
						Stdout.log("   >>> " + Lib.toAsciiString(httpRequest.getContentString(), true));
					} // if
                } // if
            } // if

            // check http request against blacklist
            RecorderBlacklistAction recorderBlacklistAction = null;
            // A nonzero action means blacklisted, but an entry in the matching whitelist overrides
            // it. When blocked, the canned response is written, the client connection is closed
            // and run returns, so nothing reaches the server and no record or plug-in call
            // happens.
            recorderBlacklistAction = ProxySniffer.blacklistConfig.getBlacklistAction(httpRequest.getHost());
            if ((recorderBlacklistAction.getBlacklistAction() != 0) && (! ProxySniffer.whitelistConfig.isInWhitelist(httpRequest.getHost()))) {
                // blacklisted - transmit appropriate response to client
                Stdout.log("BLACKLIST host " + httpRequest.getHost() + " in blacklist: " + recorderBlacklistAction.getBlacklistActionString());
                bOut = new BufferedOutputStream(clientSocket.getOutputStream());
                RecorderBlacklistAction.transmitHttpBlacklistAction(bOut, recorderBlacklistAction);
                closeConnection();
                return;
            } // if
            // The same check, repeated against the full URL with the plain URL blacklist and
            // whitelist; it only runs when the host check passed.
            recorderBlacklistAction = ProxySniffer.urlBlacklistConfig.getBlacklistAction(httpRequest.getUrl());
            if ((recorderBlacklistAction.getBlacklistAction() != 0) && (! ProxySniffer.urlWhitelistConfig.isInWhitelist(httpRequest.getUrl()))) {
                // blacklisted - transmit appropriate response to client
                Stdout.log("BLACKLIST url " + httpRequest.getUrl() + " in blacklist: " + recorderBlacklistAction.getBlacklistActionString());
                bOut = new BufferedOutputStream(clientSocket.getOutputStream());
                RecorderBlacklistAction.transmitHttpBlacklistAction(bOut, recorderBlacklistAction);
                closeConnection();
                return;
            } // if
            // A third check, this time with the regex-based URL lists; a request must pass all
            // three to be forwarded.
            recorderBlacklistAction = ProxySniffer.urlRegexBlacklistConfig.getBlacklistAction(httpRequest.getUrl());
            if ((recorderBlacklistAction.getBlacklistAction() != 0) && (! ProxySniffer.urlRegexWhitelistConfig.isInWhitelist(httpRequest.getUrl()))) {
                // blacklisted - transmit appropriate response to client
                Stdout.log("BLACKLIST url " + httpRequest.getUrl() + " in regex blacklist: " + recorderBlacklistAction.getBlacklistActionString());
                bOut = new BufferedOutputStream(clientSocket.getOutputStream());
                RecorderBlacklistAction.transmitHttpBlacklistAction(bOut, recorderBlacklistAction);
                closeConnection();
                return;
            } // if

            // remove Proxy-Connection
			httpRequest.stripHeaderField("Proxy-Connection");

			// notify listeners
			int httprequestID = listenerHandler.getNextRequestId();
			// The ID obtained here is passed again to callResponseListeners further down, which
			// lets listeners pair each response with its request.
			listenerHandler.callRequestListeners(httpRequest, httprequestID);

			// proxy authorisation required?
			String nextProxyUsername = null;
			String nextProxyPassword = null;
			// Basic proxy credentials are only added when forwarding to a next proxy that has a
			// non-empty username. For example, username "u" with a null password encodes "u:", and
			// "u" with password "p" encodes "u:p".
			if (isProxyConnect(httpRequest.getHost(), nextProxyConfig)) {
				nextProxyUsername = nextProxyConfig.getAuthUsername();
				nextProxyPassword = nextProxyConfig.getAuthPassword();
				if ((nextProxyUsername != null) && (nextProxyUsername.length() > 0)) {
					String basicAuthCredentials = nextProxyUsername + ":";
					if (nextProxyPassword != null) {
						basicAuthCredentials += nextProxyPassword;
					} // if
					httpRequest.addHeaderField("Proxy-Authorization", "Basic " + Base64Encoder.encode(basicAuthCredentials), 2);
				} // if
			} // if

			// disable proxy cache
			if (isProxyConnect(httpRequest.getHost(), nextProxyConfig)) {
				if (nextProxyConfig.isDisabledHttpProxyCache()) {
					// disable proxy cache
					httpRequest.stripHeaderField("Pragma");
					httpRequest.stripHeaderField("Cache-Control");
					httpRequest.appendHeaderField("Pragma", "no-cache");
				} // if
            } // if

            // use connection keep-alive, if no keep alive sent by client
			if (!httpRequest.replaceHeaderField("Connection", "Keep-Alive")) {
				httpRequest.appendHeaderField("Connection", "Keep-Alive");
			} // if

            // use proxy keep-alive when connecting via next proxy
			if (isProxyConnect(httpRequest.getHost(), nextProxyConfig)) {
				// The Proxy-Connection header from the client was stripped earlier; it is added
				// back here only for the hop to the next proxy.
				httpRequest.appendHeaderField("Proxy-Connection", "Keep-Alive");
			} // if

			// if host not set - add host
			if (!httpRequest.hasHeaderField("host")) {
				// The port is appended only when it is not 80 or 443. For example, host
				// example.org with port 8080 becomes "example.org:8080", while port 443 gives just
				// "example.org".
				String hostName = httpRequest.getHost();
				if ((httpRequest.getPort() != 80) && (httpRequest.getPort() != 443)) {
					hostName = hostName + ":" + httpRequest.getPort();
				} // if
				httpRequest.appendHeaderField("Host", hostName);
			} // if

			// connection to the server is not SSL
			httpRequest.setSSL(false);

			// Before transmit, plug-ins run highest execution position first; after the response
			// they are re-sorted lowest first, which reverses the order. A plug-in that throws is
			// logged and skipped, but its context is still stored so the after-receive call gets
			// it.
			if (proxyRecorderPluginInstances.length > 0) {
				// sort recorder plug-ins according to their position in execution order
				ProxyRecorderPluginHandler.sortByHighExecutionPositionFirst(proxyRecorderPluginInstances);

				// notify plug-ins of URL processing and allow them to change data, before transmitting to server
				ProxyRecorderContext proxyRecorderContext = ProxySniffer.getProxyRecorderContext();
				for (int i=0; i<proxyRecorderPluginInstances.length; i++) {
					ProxyRecorderPluginURLContext proxyRecorderPluginURLContext = new ProxyRecorderPluginURLContext(recorderSequenceID, httpRequest, this.executionStep);
					try {
						if (ProxyRecorderPluginHandler.isWriteDebugInfo()) Stdout.log("notify recorder plug-in " + proxyRecorderPluginInstances[i].getPluginObject().getClass().getName() + " : beforeURLTransmitToServer");
						proxyRecorderPluginInstances[i].getPluginObject().beforeURLTransmitToServer(proxyRecorderContext, proxyRecorderPluginURLContext);
					} catch (Throwable t) {
						Stdout.log(Level.ERROR, "failed to notify recorder plug-in " + proxyRecorderPluginInstances[i].getPluginObject().getClass().getName(), t);
					} // catch
					requestResponseContexts.put(proxyRecorderPluginInstances[i].getPluginObject().getClass().getName(), proxyRecorderPluginURLContext.getRequestResponseContext());
				} // for
			} // if

			// get IP address or host name (next proxy / HttpClientWebServer)
    		String remoteHost = null;
    		// Stays -1 only until one of the branches below chooses between the forward address,
    		// the request's own host and port, or the next proxy.
    		int remoteTCPPort = -1;
    		if (!isProxyConnect(httpRequest.getHost(), nextProxyConfig)) {
				if (ProxySnifferSettings.debugLog) Stdout.log("open socket to " + httpRequest.getHost() + ":" + httpRequest.getPort());
	    		// When either HttpClientWebServer listener is active, every direct request goes to
	    		// its forward address instead of the requested host. The request still carries its
	    		// original host.
	    		if (HttpClientWebServerSettings.isHttpActive() || HttpClientWebServerSettings.isHttpsActive()) {
	    			// redirect requests to HttpClientWebServer
	    		    remoteHost = HttpClientWebServerSettings.getForwardIPAddress();
	    		    remoteTCPPort = HttpClientWebServerSettings.getForwardPort();

		        } else {
	    			// no HttpClientWebServer - connect to remote host
	    		    remoteHost = httpRequest.getHost();
	    		    remoteTCPPort = httpRequest.getPort();
	    		} // else
    		} else {
	        	// connect to next proxy
				if (ProxySnifferSettings.debugLog) Stdout.log("open socket to next proxy, target = " + httpRequest.getHost() + ":" + httpRequest.getPort());
	    		remoteHost = nextProxyConfig.getHttpHost();
	    		remoteTCPPort = nextProxyConfig.getHttpPort();
            } // else
			// The request records the port actually connected to, which can differ from the
			// request's own port when forwarding.
			httpRequest.setRemoteTCPPort(remoteTCPPort);

    		// Starts as the host name and is replaced by a resolved IP address only when the DNS
    		// cache is used.
    		String remoteAddrString = remoteHost;

			// DNS cache ?
			if (ProxySniffer.dnsCache != null) {
				// check if connecting directly or forwarding to next proxy
				if (isProxyConnect(httpRequest.getHost(), nextProxyConfig)) {
					if (DNSCache.isDebugToStdout()) Stdout.log("DNSCache: not applicable for outgoing cascaded proxy " + nextProxyConfig.getHttpHost());
				} else {
					// The step is set to 10 during resolution and restored afterwards. If
					// resolveIpAddress throws, the step stays at 10, and the outer catch records
					// that as the failure point.
					int saveExecutionStep = this.executionStep;
					this.executionStep = 10;
					DNSCacheResolution dnsCacheResolution = ProxySniffer.dnsCache.resolveIpAddress(remoteHost, 0);
					remoteAddrString = dnsCacheResolution.getIpAddress();
					// The DNS resolve time is stored only for resolution source 3; for other
					// sources the request keeps no DNS timing.
					if (dnsCacheResolution.getResolutionSource() == 3) {
						httpRequest.setDnsResolveTime(dnsCacheResolution.getDnsResolveTime());
					} // if
					httpRequest.setRemoteTCPAddress(remoteAddrString);
					this.executionStep = saveExecutionStep;
				} // else
			} else {
				if (DNSCache.isDebugToStdout()) Stdout.log("DNSCache: not configured - use OS default");
			} // else

			// start network connection setup
			executionStep = 20;

			// This counter is shared by all three NTLM rounds, so a whole request gets at most one
			// reconnect after a dead socket.
			int retryCount = 0;

			// The pool may return an already used connection. A reuse count of 0 marks a new
			// socket, whose connect and SSL handshake times are kept; for a reused socket both
			// times are set to -1.
			serverSocket = socketPool.getSocketFromPool(remoteAddrString, null, remoteTCPPort, false, null, this);
			boolean newSocket = (serverSocket.getReuseCount() == 0);
			if (newSocket) {
				httpRequest.setSocketOpenTime(serverSocket.getNetworkEstablishTime());
				httpRequest.setSSLHandshakeTime(serverSocket.getSSLHandshakeTime());
			} else {
				httpRequest.setSocketOpenTime(-1);
				httpRequest.setSSLHandshakeTime(-1);
			} // else
			// Network details of the socket are attached only for direct connections, not when the
			// socket goes to a next proxy.
			if (!isProxyConnect(httpRequest.getHost(), nextProxyConfig)) {
				httpRequest.setNetworkData(serverSocket);
			} // if
			sOut = serverSocket.getBufferedOutputStream();
			sIn = serverSocket.getBufferedInputStream();

			// log url if enabled
			if ((ProxySniffer.getRecordState() == 1)
					&& (this.recorderSequenceID == ProxySniffer.getRecorderCurrentSequenceID())) {
                // new record data
                recordData = new ProxyDataRecord(recorderSequenceID, httpRequest);

                // set execution step (if request not transmitted, this shows the reason why)
                recordData.setExecutionStep(this.executionStep);

				// Other threads append to the same vector, so the empty check and the appends
				// share one lock. The first record in an empty vector is preceded by a "Start
				// Page" page break.
				synchronized (ProxySniffer.recordVector) {
	                if (ProxySniffer.recordVector.size() == 0) {
	                    // add new page to page list
	                    HttpPageBreak httpPageBreak = new HttpPageBreak("Start Page", 0, null, 0);
	                    ProxyDataRecord pageDate = new ProxyDataRecord(recorderSequenceID, httpPageBreak);
	                    ProxySniffer.recordVector.addElement(pageDate);
					} // if

					// add data to record stack
					ProxySniffer.recordVector.addElement(recordData);
				} // synchronized
			} // if

			// copy of the request, used for retries and NTLM steps
			HttpRequest savedRequest = new HttpRequest(httpRequest);
	        // Stays null unless a 401 with an NTLM challenge arrives in round 0, and the later
	        // rounds use it for domain, user and protocol.
	        NtlmConfig ntlmConfig = null;
	      	// Round 0 sends the plain request. A 401 with an NTLM challenge makes round 1 send a
	      	// type-1 message on a fresh socket, and a 401 carrying the server's type-2 challenge
	      	// makes round 2 send the type-3 answer on that same socket. Any other status ends the
	      	// loop early.
	      	for (int i=0; i<3; i++) {
				// socket loop
				for (int rc=0; rc<2; rc++) {
                    try {
                        // Steps 40, 50 and 60 are copied into the record as they change, so a
                        // record left by a failure shows whether sending, receiving or
                        // post-processing failed.
                        executionStep = 40;
                        if (recordData != null) recordData.setExecutionStep(this.executionStep);
						// The boolean tells transmitRequest whether the request goes to a next
						// proxy.
						httpRequest.transmitRequest(sOut, isProxyConnect(httpRequest.getHost(), nextProxyConfig));
						// The request is flushed before reading, or buffered bytes could stay
						// unsent while the thread waits for the response.
						sOut.flush();
    					if (ProxySnifferSettings.debugLog) Stdout.log(httpRequest.getTransmitLog());

    					// receive response from server
    			        httpResponse = new HttpResponse();

                        executionStep = 50;
                        if (recordData != null) recordData.setExecutionStep(this.executionStep);
    			        // The record state and external resources are passed along, together with
    			        // the list that collects raw response headers for the error log.
    			        httpResponse.readResponse(sIn, httpRequest, responseHeaders, ProxySniffer.getRecordState(), ProxySniffer.externalResources);

                        executionStep = 60;
                        if (recordData != null) recordData.setExecutionStep(this.executionStep);

    			        // The response is attached only when a record was created before transmit.
    			        if (recordData != null) {
							recordData.setHttpResponse(httpResponse);
    			        } // if

					    // notify recorder plug-ins of afterURLReceiveFromServer
						if (proxyRecorderPluginInstances.length > 0) {
							// sort recorder plug-ins according to their position in execution order
							ProxyRecorderPluginHandler.sortByLowExecutionPositionFirst(proxyRecorderPluginInstances);

							// notify plug-ins of URL processing, after receiving the response from server
							ProxyRecorderContext proxyRecorderContext = ProxySniffer.getProxyRecorderContext();
							// Each plug-in gets a new URL context holding the response, the record
							// when there is one, and the context it returned before transmit.
							for (int j=0; j<proxyRecorderPluginInstances.length; j++) {
								ProxyRecorderPluginURLContext proxyRecorderPluginURLContext = new ProxyRecorderPluginURLContext(recorderSequenceID, httpRequest, this.executionStep);
								proxyRecorderPluginURLContext.setHttpResponse(httpResponse);
								if (recordData != null) {
									proxyRecorderPluginURLContext.setRecordData(recordData);
								} // if
								proxyRecorderPluginURLContext.setRequestResponseContext(requestResponseContexts.get(proxyRecorderPluginInstances[j].getPluginObject().getClass().getName()));
								try {
									if (ProxyRecorderPluginHandler.isWriteDebugInfo()) Stdout.log("notify recorder plug-in " + proxyRecorderPluginInstances[j].getPluginObject().getClass().getName() + " : afterURLReceiveFromServer");
									proxyRecorderPluginInstances[j].getPluginObject().afterURLReceiveFromServer(proxyRecorderContext, proxyRecorderPluginURLContext);
								} catch (Throwable t) {
									Stdout.log(Level.ERROR, "failed to notify recorder plug-in " + proxyRecorderPluginInstances[j].getPluginObject().getClass().getName(), t);
								} // catch
							} // for
						} // if

						// log http traffic
						if (logTraffic) {
							// As with the request, debug mode logs the full response and normal
							// mode logs only a short line.
							if (ProxySnifferSettings.debugLog) {
								Stdout.log(httpResponse.getReceiveLog());
							} else {
								Stdout.log("   " + httpResponse.getShortLog());
							} // if
						} // if
					} catch (Exception e) {
						// An exception on the first try is treated as a pooled connection that the
						// server had already closed.
						if (retryCount == 0) {
							// socket no longer open - retry
							executionStep = 20;
							if (recordData != null) recordData.setExecutionStep(this.executionStep);
							// The broken socket goes back with the close flag set to true, the
							// same flag later passed as closeSocket. markFailedReuse then tells
							// the pool that reuse failed.
							socketPool.returnSocketToPool(serverSocket, true);
							socketPool.markFailedReuse();
							// getNewSocket is used here instead of getSocketFromPool, so the retry
							// does not pick up another pooled connection that may also be dead.
							serverSocket = socketPool.getNewSocket(remoteAddrString, null, remoteTCPPort, false, null, this);
							sOut = serverSocket.getBufferedOutputStream();
							sIn = serverSocket.getBufferedInputStream();
							// The request is rebuilt from the copy taken before the round loop, so
							// the retry sends it again from the start with the new socket's timing
							// and network data.
							httpRequest = new HttpRequest(savedRequest);
							httpRequest.setSocketOpenTime(serverSocket.getNetworkEstablishTime());
							httpRequest.setSSLHandshakeTime(serverSocket.getSSLHandshakeTime());
							if (!isProxyConnect(httpRequest.getHost(), nextProxyConfig)) {
								httpRequest.setNetworkData(serverSocket);
							} // if
							Stdout.log(Level.WARN, "dead network connection (normal case) - retry to re-open socket / http 1.1");
							// Incrementing the counter makes any further exception in this request
							// take the failure branch.
							retryCount++;
							continue;
						} else {
							// The raw request and response headers are logged to help diagnose the
							// error. Unlike the outer catch, this path does not send a failure
							// notice to plug-ins.
							Stdout.log(Level.ERROR, "URL call failed", e);
	                        Stdout.log(requestHeaders);
	                        Stdout.log(responseHeaders);
	                        socketPool.returnSocketToPool(serverSocket, true);
							closeConnection();

							// Failures are recorded only while recording is on, the sequence ID is
							// still current and the settings ask for failed requests.
							if ((ProxySniffer.getRecordState() == 1)
									&& (this.recorderSequenceID == ProxySniffer.getRecorderCurrentSequenceID())
			                        && (proxyRecorderSettings.isRecordFailedTransmitRequests())) {
				                // No record exists yet when recording was off at transmit time. In
				                // that case a record is built now, and the response gets an end
				                // time if it has none.
				                if (recordData == null) {
				                    try {
										recordData = new ProxyDataRecord(recorderSequenceID, httpRequest);
										if (httpResponse != null) {
											if (httpResponse.getResponseEndDate() == null) {
												httpResponse.setResponseEndDate(System.currentTimeMillis());
											} // if
					                        recordData.setHttpResponse(httpResponse);
										} // if
										synchronized (ProxySniffer.recordVector) {
											if (ProxySniffer.recordVector.size() == 0) {
												// add new page to page list
												HttpPageBreak httpPageBreak = new HttpPageBreak("Start Page", 0, null, 0);
												ProxyDataRecord pageDate = new ProxyDataRecord(recorderSequenceID, httpPageBreak);
												ProxySniffer.recordVector.addElement(pageDate);
											} // if
											ProxySniffer.recordVector.addElement(recordData);
										} // synchronized
                                        // A request that was never sent is written once into an
                                        // in-memory buffer and then discarded. This runs it
                                        // through transmitRequest even though no bytes reached the
                                        // server.
                                        if ((httpRequest != null) && (httpRequest.getRequestTransmitSize() == 0)) {
											BufferedOutputStream bOut = new BufferedOutputStream(new ByteArrayOutputStream());
											httpRequest.transmitRequest(bOut, isProxyConnect(httpRequest.getHost(), nextProxyConfig));
											bOut.flush();
											bOut.close();
										} // if
									} catch (Throwable t) {
										// A failure while recording is only logged, so the return
										// below still runs.
										Stdout.log(Level.ERROR, "unable to record failed request", t);
									} // catch
								} else {
                                    // An existing record gets the partial response and an end
                                    // time, if a response object was created.
                                    if (httpResponse != null) {
										if (httpResponse.getResponseEndDate() == null) {
											httpResponse.setResponseEndDate(System.currentTimeMillis());
										} // if
				                        recordData.setHttpResponse(httpResponse);
                                    } // if
								} // else
                                // The step where the failure happened and the exception text are
                                // stored on the record.
                                if (recordData != null) {
									recordData.setExecutionStep(this.executionStep);
									recordData.setFailureExceptionText(e);
								} // if
							} // if
	                        // Returning here skips the rest of run, so no response is relayed to
	                        // the client, whose connection was already closed.
	                        return;
                        } // else
					} // catch
					// Reached only after a pass with no exception, and it leaves the socket loop
					// with httpResponse set.
					break;
				} // socket retry loop

				// 1st attempt
				if ((httpResponse.getStatus() == 401) && (i == 0)) {
					if (httpResponse.hasHeaderField("WWW-Authenticate", "NTLM")) {
						if (ProxySnifferSettings.debugInternal) Stdout.log("########## NTLM authorisation: step 1");
						executionStep = 20;
						if (recordData != null) recordData.setExecutionStep(this.executionStep);
						// The NTLM settings come from the proxy-wide string. When they are
						// invalid, an IOException is thrown here and handled by the outer catch.
						ntlmConfig = new NtlmConfig();
						ntlmConfig.setObjectString(ProxySniffer.getNtlmAuthentication());
						if (!ntlmConfig.isValid()) {
							throw new IOException("error: NTLM configuration required for authentication");
						} // if
   						// The socket that carried the first 401 is closed, and a new one is opened
   						// for the handshake. The extra argument 2 is passed only on this call.
   						socketPool.returnSocketToPool(serverSocket, true);
						serverSocket = socketPool.getNewSocket(remoteAddrString, null, remoteTCPPort, false, null, 2, this);
						sOut = serverSocket.getBufferedOutputStream();
						sIn = serverSocket.getBufferedInputStream();
						// Each NTLM round starts again from the saved copy, so only the current
						// round's Authorization header is present.
						httpRequest = new HttpRequest(savedRequest);
						httpRequest.setSocketOpenTime(serverSocket.getNetworkEstablishTime());
						httpRequest.setSSLHandshakeTime(serverSocket.getSSLHandshakeTime());
						if (!isProxyConnect(httpRequest.getHost(), nextProxyConfig)) {
							httpRequest.setNetworkData(serverSocket);
						} // if
						// step 1
						if (ntlmConfig.getProtocol() == 1) {
							NTLMType1Message ntlmType1Message = new NTLMType1Message(ntlmConfig.getDomain(), Lib.getLocalHostName());
							httpRequest.appendHeaderField("Authorization", "NTLM " + ntlmType1Message.exportBase64());
						} // if
						if (ntlmConfig.getProtocol() == 2) {
							if (ntlmAuthentication == null) {
								ntlmAuthentication = new NtlmResponder(3, true);
							} // if
							byte type1[] = ntlmAuthentication.getType1Message();
							String type1Base64 = Base64.encodeBytes(type1, false);
							httpRequest.appendHeaderField("Authorization", "NTLM " + type1Base64);
						} // if
					} else {
						// kerberos?
						if (httpResponse.hasHeaderField("WWW-Authenticate", "Negotiate")) {
							Stdout.log(Level.WARN, "Kerberos Authentication not supported.");
						} // if

						// no NTLM authentication requested
						break;
					} // else
				} // if 1st attempt
				// 2nd attempt
				else if ((httpResponse.getStatus() == 401) && (i == 1)) {
					// In round 1 the server's 401 must carry the type-2 challenge as the second
					// space-separated token of WWW-Authenticate.
					if (ProxySnifferSettings.debugInternal) Stdout.log("########## NTLM authorisation: step 2");
					// A missing header becomes "", so the NTLM prefix test fails and reaches the
					// step 2a error instead of a NullPointerException.
					String wwwAuthenticateHeader = nullToBlank(httpResponse.getHeaderField("WWW-Authenticate"));
					if (wwwAuthenticateHeader.toLowerCase().startsWith("ntlm")) {
						StringTokenizer st = new StringTokenizer(wwwAuthenticateHeader, " ");
						// The first token is the scheme name and is skipped. A header holding only
						// "NTLM" has no challenge and leads to the step 2b error.
						st.nextToken();
						if (st.hasMoreTokens()) {
							String type2Base64 = st.nextToken();
							// NTLM answers must go over the connection that received the
							// challenge, so a server that closes it here fails the handshake.
							if (httpResponse.hasHeaderField("Connection", "close")) {
								throw new IOException("error: NTLM authentication failed at step 2c (domain=" + ntlmConfig.getDomain() + ", workstation=" + Lib.getLocalHostName() + ")");
							} // if

							// No new socket is opened in this round; the type-3 request goes out
							// on the connection from round 1.
							httpRequest = new HttpRequest(savedRequest);

							// step 2
							if (ntlmConfig.getProtocol() == 1) {
								NTLMType2Message ntlmType2Message = new NTLMType2Message();
								ntlmType2Message.parseBase64(type2Base64);
								byte nonce[] = ntlmType2Message.getNonce();
								NTLMType3Message ntlmType3Message = new NTLMType3Message(ntlmConfig.getDomain(), Lib.getLocalHostName(), ntlmConfig.getUsername(), ntlmConfig.getPassword(), nonce);
								httpRequest.appendHeaderField("Authorization", "NTLM " + ntlmType3Message.exportBase64());
							} // if
							if (ntlmConfig.getProtocol() == 2) {
								// The challenge is decoded to bytes for the responder, and its
								// type-3 bytes are encoded back to Base64 for the header.
								byte type2[] = Base64.decode(type2Base64);
		 						byte type3[] = ntlmAuthentication.getType3Message(type2, ntlmConfig.getDomain(), ntlmConfig.getUsername(), ntlmConfig.getPassword(), Lib.getLocalHostName());
								String type3Base64 = Base64.encodeBytes(type3, false);
								httpRequest.appendHeaderField("Authorization", "NTLM " + type3Base64);
							} // if
						} else {
							// The challenge token is missing.
							throw new IOException("error: NTLM authentication failed at step 2b (domain=" + ntlmConfig.getDomain() + ", workstation=" + Lib.getLocalHostName() + ")");
						} // else
					} else {
						// The server answered 401 but did not offer NTLM in the second round.
						throw new IOException("error: NTLM authentication failed at step 2a (domain=" + ntlmConfig.getDomain() + ", workstation=" + Lib.getLocalHostName() + ")");
					} // else
				} // if 2. attempt
				// 3rd attempt, or no (further) authentication required
				else {
					// limit authentication retries in case of authentication errors
					if ((httpResponse.getStatus() == 401) && (i == 2) && httpResponse.hasHeaderField("WWW-Authenticate", "NTLM")) {
						if (ProxySnifferSettings.debugInternal) Stdout.log("########## NTLM authorisation: step 3");
						throw new IOException("error: NTLM authentication failed at step 3 (domain=" + ntlmConfig.getDomain() + ", workstation=" + Lib.getLocalHostName() + ", username=" + ntlmConfig.getUsername() + ", password=***)");
					} // if
					// The success line is logged only when the handshake reached round 2.
					if (i == 2) {
						Stdout.log("########## NTLM authorisation: step 3 succeeded");
					} // if
					// Every case that is not the NTLM handshake ends the loop here with the last
					// response.
					break;
				} // else
			} // for (int i=0; i<3; i++)

			// Content dumping is a separate debug switch; non-ASCII bodies are only reported as
			// binary.
			if (ProxySnifferSettings.debugContent) {
				if (httpResponse.isAsciiContent()) {
					Stdout.log(httpResponse.getContentString());
				} else {
					Stdout.log("[binary content]");
				} // else
			} // if

			// Listeners see the final response, which after a successful NTLM handshake is the
			// response to the type-3 request.
			listenerHandler.callResponseListeners(httpResponse, httprequestID);

			// set close flag for socket
            closeSocket = true;
	        // HTTP/1.1 keeps the server socket unless Connection is "close", and HTTP/1.0 closes
	        // it unless Connection is "keep-alive". For example, "HTTP/1.1" with no Connection
	        // header keeps it open. A null protocol leaves closeSocket true.
	        String currentProtocol = httpResponse.getHttpProtocolVersion();
			String connectionValue = httpResponse.getHeaderField("Connection");
			// HTTP 1.1 -> KEEP ALIVE if Connection header not set to close
			if (currentProtocol != null) {
				if (currentProtocol.endsWith("1.1")) {
					closeSocket = false;
					if (connectionValue != null) {
						if (connectionValue.equalsIgnoreCase("close")) {
							closeSocket = true;
						} // if
					} // if
					// Through a next proxy, Proxy-Connection can also force closing under
					// HTTP/1.1.
					if (isProxyConnect(httpRequest.getHost(), nextProxyConfig)) {
						if (httpResponse.hasHeaderField("Proxy-Connection", "close")) {
							closeSocket = true;
						} // if
					} // if
				} else {
					// HTTP 1.0 -> NO KEEP ALIVE if Connection header is not "Keep-Alive"
					closeSocket = true;
					if (connectionValue != null) {
						if (connectionValue.equalsIgnoreCase("keep-alive")) {
							closeSocket = false;
						} // if
					} // if
					// Under HTTP/1.0 through a next proxy, Proxy-Connection: keep-alive can also
					// keep the socket open.
					if (isProxyConnect(httpRequest.getHost(), nextProxyConfig)) {
						if (httpResponse.hasHeaderField("Proxy-Connection", "keep-alive")) {
							closeSocket = false;
						} // if
					} // if
                } // else
            } // if

            // open socket to client
            bOut = new BufferedOutputStream(clientSocket.getOutputStream());

			// transmit response to client
	        httpResponse.transmitResponseHeader(bOut);
	        // The header is written before the content on the new client output stream. The flush
	        // happens in closeConnection when the stream is closed.
	        httpResponse.transmitResponseContent(bOut);
	        if (ProxySnifferSettings.debugLog) Stdout.log(httpResponse.getTransmitLog());

			// close socket
	        if (ProxySnifferSettings.debugInternal) Stdout.log("########## closeSocket11 = " + closeSocket);
			// The keep-alive decision applies only to the server socket; with false, the pool can
			// hand it to a later request.
			socketPool.returnSocketToPool(serverSocket, closeSocket);
            // The client side is closed whatever the server side decided, so each browser
            // connection carries exactly one request through this thread.
            closeConnection();
			if (ProxySnifferSettings.debugInternal) Stdout.log("########## socketPool.getReuseCount = " + socketPool.getReuseCount());

        } catch (Exception e) {

			// log http traffic
			if (logTraffic) {
				// The error is logged with the raw headers and transmit logs. Either httpRequest
				// or httpResponse can be null when the failure happened before it was built.
				Stdout.log(Level.ERROR, "URL call to web server failed", e);
                Stdout.log(requestHeaders);
                if (httpRequest != null) {
	                Stdout.log(httpRequest.getTransmitLog());
                } // if
                Stdout.log(responseHeaders);
                if (httpResponse != null) {
					Stdout.log(httpResponse.getTransmitLog());
                } // if
			} // if

            // The server socket is null when the failure happened before a pooled socket was
            // obtained, for example in the blacklist checks or DNS resolution.
            if (serverSocket != null) {
                socketPool.returnSocketToPool(serverSocket, true);
            } // if
			closeConnection();

			// This uses the same recording conditions and steps as the inner failure branch,
			// including the in-memory serialisation of a request that was never sent.
			if ((ProxySniffer.getRecordState() == 1)
					&& (this.recorderSequenceID == ProxySniffer.getRecorderCurrentSequenceID())
                    && (proxyRecorderSettings.isRecordFailedTransmitRequests())) {
                if (recordData == null) {
                    try {
						recordData = new ProxyDataRecord(recorderSequenceID, httpRequest);
						if (httpResponse != null) {
							if (httpResponse.getResponseEndDate() == null) {
								httpResponse.setResponseEndDate(System.currentTimeMillis());
							} // if
	                        recordData.setHttpResponse(httpResponse);
						} // if
						synchronized (ProxySniffer.recordVector) {
							if (ProxySniffer.recordVector.size() == 0) {
								// add new page to page list
								HttpPageBreak httpPageBreak = new HttpPageBreak("Start Page", 0, null, 0);
								ProxyDataRecord pageDate = new ProxyDataRecord(recorderSequenceID, httpPageBreak);
								ProxySniffer.recordVector.addElement(pageDate);
							} // if
							ProxySniffer.recordVector.addElement(recordData);
						} // synchronized
                        // A request that was never sent is serialised into a discarded buffer so
                        // it passes through transmitRequest once.
                        if ((httpRequest != null) && (httpRequest.getRequestTransmitSize() == 0)) {
							BufferedOutputStream bOut = new BufferedOutputStream(new ByteArrayOutputStream());
							httpRequest.transmitRequest(bOut, isProxyConnect(httpRequest.getHost(), nextProxyConfig));
							bOut.flush();
							bOut.close();
						} // if
					} catch (Throwable t) {
						Stdout.log(Level.ERROR, "unable to record failed request", t);
					} // catch
				} else {
                    if (httpResponse != null) {
						if (httpResponse.getResponseEndDate() == null) {
							httpResponse.setResponseEndDate(System.currentTimeMillis());
						} // if
	                    recordData.setHttpResponse(httpResponse);
                    } // if
				} // else
			} // if
            // executionStep holds the last step reached, such as 10 for DNS or 20 for connect, so
            // the record shows where processing stopped.
            if (recordData != null) {
				recordData.setExecutionStep(this.executionStep);
				recordData.setFailureExceptionText(e);
			} // if

			// notify plug-ins of exception
			if ((proxyRecorderSettings.isRecordFailedTransmitRequests())
					&& (proxyRecorderPluginInstances.length > 0)) {
				// sort recorder plug-ins according to their position in execution order
				ProxyRecorderPluginHandler.sortByLowExecutionPositionFirst(proxyRecorderPluginInstances);

				// notify plug-ins of the failed URL call
				ProxyRecorderContext proxyRecorderContext = ProxySniffer.getProxyRecorderContext();
				// Failures are reported through afterURLReceiveFromServer with the exception set,
				// and the response in the context may be null. This notice is sent only when
				// failed requests are configured to be recorded.
				for (int j=0; j<proxyRecorderPluginInstances.length; j++) {
					ProxyRecorderPluginURLContext proxyRecorderPluginURLContext = new ProxyRecorderPluginURLContext(recorderSequenceID, httpRequest, this.executionStep);
					proxyRecorderPluginURLContext.setHttpResponse(httpResponse);
					if (recordData != null) {
						proxyRecorderPluginURLContext.setRecordData(recordData);
					} // if
					proxyRecorderPluginURLContext.setRequestResponseContext(requestResponseContexts.get(proxyRecorderPluginInstances[j].getPluginObject().getClass().getName()));
					proxyRecorderPluginURLContext.setFailureException(e);
					try {
						if (ProxyRecorderPluginHandler.isWriteDebugInfo()) Stdout.log("notify recorder plug-in " + proxyRecorderPluginInstances[j].getPluginObject().getClass().getName() + " : afterURLReceiveFromServer");
						proxyRecorderPluginInstances[j].getPluginObject().afterURLReceiveFromServer(proxyRecorderContext, proxyRecorderPluginURLContext);
					} catch (Throwable t) {
						Stdout.log(Level.ERROR, "failed to notify recorder plug-in " + proxyRecorderPluginInstances[j].getPluginObject().getClass().getName(), t);
					} // catch
				} // for
			} // if

        } // catch
    } // run


    /**
	 * Is connection via next proxy?
	 *
	 * @param httpHost requested host
	 * @param nextProxyConfig next proxy configuration, may be null
	 * @return true if the request is forwarded to the next proxy
	 */
	private boolean isProxyConnect(String httpHost, NextProxyConfig nextProxyConfig) {
		// no next proxy configured?
		if (nextProxyConfig == null) return false;

		// is next proxy inactive?
		if (!nextProxyConfig.isActive()) return false;

		// is requested host on no-next-proxy list?
		if (nextProxyConfig.isNoNextProxy(httpHost)) return false;

		// return true if hostname not empty and tcp port >= 0 and <= 65536
		return (nextProxyConfig.getHttpHost().length() > 0) &&
				(nextProxyConfig.getHttpPort() >= 0) &&
				(nextProxyConfig.getHttpPort() <= 65536);
	}


	/**
	 * Lets string methods run on header values that may be missing.
	 */
	private String nullToBlank(String obj) {
		if (obj == null) return "";
		return obj;
	}


	/**
	 * Closes the multipart reader, the client input stream, the client output stream and the
	 * client socket, in that order. Each failure is ignored so the later closes still run. The
	 * server socket is not touched; it goes back to the pool separately.
	 */
	private void closeConnection() {
		// close request (multipart) reader
		if (httpRequest != null) {
			// This closes the request's reader only, not the client socket.
			try {
				httpRequest.closeReader();
			} catch (Exception e4) {
				// ignore
			} // catch
		} // if

        // close input stream
        if (bIn != null) {
			// When the stream came from the socket, closing it also closes the socket under
			// standard Socket behavior.
			try {
				bIn.close();
			} catch (Exception e3) {
				// ignore
			} // catch
        } // if

        // close output stream
        if (bOut != null) {
			// Closing the buffered stream flushes response bytes still held in its buffer.
			try {
				bOut.close();
			} catch (Exception e2) {
				// ignore
			} // catch
        } // if

        // close socket to browser
        if (clientSocket != null) {
			// This last close still runs when an earlier close failed.
			try {
				clientSocket.close();
			} catch (Exception e1) {
				// ignore
			} // catch
        } // if
	}


	// HttpTestURLSetExecutionStepInterface methods

	@Override
	public void setExecutionStep(int executionStep) {
		// only step 11 reported by the socket pool is taken over, as step 30
		if (executionStep == 11)
			this.executionStep = 30;
	}

	/**
	 * The pool calls this and the three methods below during socket setup. Each one stores the
	 * value on the httpRequest that is current at that moment.
	 */
	@Override
	public void setTcpClientIPAddress(String tcpClientIpAddress) {
		httpRequest.setLocalTCPAddress(tcpClientIpAddress);
	}
	/**
	 * Stores the local TCP port reported by the pool on the current request.
	 */
	@Override
	public void setTcpClientIPPort(int tcpClientIpPort) {
		httpRequest.setLocalTCPPort(tcpClientIpPort);
	}
	/**
	 * This can overwrite the address set earlier from the DNS cache resolution.
	 */
	@Override
	public void setRemoteTCPAddress(String remoteTcpAddress) {
		httpRequest.setRemoteTCPAddress(remoteTcpAddress);
	}
	/**
	 * This can overwrite the forwarding port set earlier with setRemoteTCPPort.
	 */
	@Override
	public void setRemoteTCPPort(int remoteTcpPort) {
		httpRequest.setRemoteTCPPort(remoteTcpPort);
	}
}
