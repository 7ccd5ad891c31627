/*
 * Runs one HTTP call per execute() and keeps every result in fields that the getters and
 * writeObject read afterwards. execute() resets the result and picks the shared socket pool or a
 * temporary one. executeRequest chooses a direct, proxied or tunnelled connection and repeats the
 * exchange for Digest or NTLM challenges. exchange obtains connections and retries once on a stale
 * reused one, and transmitAndReceive builds the header actually sent, sends it and parses the
 * response. executionStep moves forward before each phase, also through the pool's interface
 * calls, so fail() can turn any IOException into a negative status by where it happened.
 */
package syteto.utils;

import syteto.proxysniffer.DPClientCertContainer;
import syteto.proxysniffer.ObjectTransfer;
import syteto.proxysniffer.PKCS12Container;
import syteto.prxutils.NtlmResponder;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * One HTTP(S) request and its response: the engine through which the GUI tests URLs and
 * fetches from itself, and through which a load test program executes every URL call.
 *
 * The request is given as protocol, host, port, header text (request line and header fields)
 * and content. execute() resolves the host (own DNS if a DNS context is set), takes a
 * connection from the socket pool (or opens its own), adds the cookies of the cookie handler,
 * sends the request (to the next proxy if one applies: absolute URL for HTTP, CONNECT tunnel for
 * HTTPS), reads the response header and body (Content-Length, chunked or close delimited), takes
 * the Set-Cookie fields and answers an NTLM challenge. A failure does not throw: it gives a
 * negative status, the execution step it happened in and the exception.
 */
public class HttpTestURL implements HttpTestURLSetExecutionStepInterface {

    // --- execution steps
    public static final int EXECUTION_STEP_INIT = 0;
    /**
     * Steps 1 to 6 follow the order of one exchange. DNS (10) and SSL (11) lie outside that range;
     * within this class only the DNS step is assigned directly, and the handshake step can only
     * arrive through setExecutionStep.
     */
    public static final int EXECUTION_STEP_OPEN_NETWORK_CONNECTION = 1;
    public static final int EXECUTION_STEP_TRANSMIT_REQUEST_HEADER = 2;
    public static final int EXECUTION_STEP_TRANSMIT_REQUEST_CONTENT = 3;
    public static final int EXECUTION_STEP_RECEIVE_RESPONSE_HEADER = 4;
    public static final int EXECUTION_STEP_RECEIVE_RESPONSE_CONTENT = 5;
    public static final int EXECUTION_STEP_COMPLETED = 6;
    public static final int EXECUTION_STEP_DNS_RESOLUTION = 10;
    public static final int EXECUTION_STEP_SSL_HANDSHAKE = 11;

    // --- negative status codes: the call failed before a complete response
    public static final int STATUS_NOT_EXECUTED = 0;
    /**
     * Negative values share the status field with HTTP codes, so getShortResultText treats only a
     * value above 0 without a failure exception as a response.
     */
    public static final int STATUS_INTERNAL_ERROR = -1;
    public static final int STATUS_DNS_RESOLUTION_FAILED = -2;
    public static final int STATUS_NETWORK_CONNECT_FAILED = -3;
    public static final int STATUS_SSL_HANDSHAKE_FAILED = -4;
    public static final int STATUS_TRANSMIT_FAILED = -5;
    public static final int STATUS_RECEIVE_HEADER_FAILED = -6;
    public static final int STATUS_HTTP_PROTOCOL_VIOLATION = -7;
    public static final int STATUS_RECEIVE_CONTENT_FAILED = -8;
    public static final int STATUS_TIMEOUT = -9;

    // --- status types: why a URL call counts as failed (1 = no failure so far)
    public static final int STATUS_TYPE_OK = 1;
    /**
     * statusToStatusType yields only 2 to 9; types 10 and above are only assigned from outside
     * through setStatusType.
     */
    public static final int STATUS_TYPE_DNS_RESOLUTION_FAILED = 2;
    public static final int STATUS_TYPE_NETWORK_CONNECT_FAILED = 3;
    public static final int STATUS_TYPE_SSL_HANDSHAKE_FAILED = 4;
    public static final int STATUS_TYPE_NETWORK_TRANSMIT_FAILED = 5;
    public static final int STATUS_TYPE_NETWORK_RECEIVE_FAILED = 6;
    public static final int STATUS_TYPE_HTTP_PROTOCOL_VIOLATION = 7;
    public static final int STATUS_TYPE_TIMEOUT = 8;
    public static final int STATUS_TYPE_INTERNAL_ERROR = 9;
    public static final int STATUS_TYPE_HTTP_STATUS_CODE = 10;
    public static final int STATUS_TYPE_CONTENT_TYPE = 11;
    public static final int STATUS_TYPE_CONTENT_PATTERN = 12;
    public static final int STATUS_TYPE_CONTENT_SIZE = 13;
    public static final int STATUS_TYPE_USER_SPECIFIC_TEST_FAILED = 20;
    public static final int STATUS_TYPE_ABORTED_BY_INLINE_SCRIPT = 21;

    // --- failure actions
    public static final int FAILURE_ACTION_IGNORE_ERROR = 1;
    public static final int FAILURE_ACTION_HANDLE_AS_ERROR = 2;

    // --- the request
    private String protocol = "http";
    private String host = null;
    private int port = -1;
    private HttpRequestHeader requestHeader = null;
    private byte[] requestContent = null;
    /**
     * In seconds. transmitAndReceive sets it as the socket read timeout in ms, e.g. 30 gives
     * 30000; 0 or less leaves the socket's timeout as it was.
     */
    private int timeout = -1;                   // seconds
    private HttpSocketPool socketPool = null;
    private CookieHandler cookieHandler = null;
    private LogVectorInterface log = null;
    private NextProxyConfig nextProxyConfig = null;
    private NtlmConfig ntlmConfig = null;
    private DigestAuthContext digestAuthContext = null;
    private WebDavLockTokenTable webDavLockTokenTable = null;
    private HttpTestURLDNSContext dnsContext = null;
    private PKCS12Container pkcs12Container = null;
    private DPClientCertContainer dpClientCertContainer = null;
    private int storeMaxReceivedContentSize = -1;
    private String requestProtobufDescriptionFile = "";
    private String requestProtobufMessageTypeName = "";
    private boolean requestProtobufDelimited = false;
    private String responseProtobufDescriptionFile = "";
    private String responseProtobufMessageTypeName = "";
    private boolean responseProtobufDelimited = false;
    private int failureActionType = FAILURE_ACTION_HANDLE_AS_ERROR;
    private boolean failureActionForceTerminateUser = false;
    private int urlExecutionMode = 1;
    /**
     * transactionStarts and transactionStartSteps are parallel: the step at index i belongs to the
     * transaction at index i.
     */
    private Vector<UserTransactionContext> transactionStarts = new Vector<UserTransactionContext>();
    private Vector<Integer> transactionStartSteps = new Vector<Integer>();
    private Vector<UserTransactionContext> transactionEnds = new Vector<UserTransactionContext>();           // PerformanceDataRecord.URL_EXEC_MODE_SERIAL

    // --- the result
    private int status = STATUS_NOT_EXECUTED;
    private int statusType = STATUS_TYPE_OK;
    private int executionStep = EXECUTION_STEP_INIT;
    private IOException failureException = null;
    private byte[] sentRequestHeader = null;
    private HttpResponseHeader responseHeader = null;
    private HttpResponseContent responseContent = null;
    /**
     * Lazy cache for getDecompressedContent, cleared whenever responseContent is replaced in
     * execute or readObject.
     */
    private byte[] decompressedContent = null;
    private DNSCacheResolution dnsResolution = null;
    /**
     * All times are in milliseconds and -1 while not measured. networkEstablishTime and
     * sslHandshakeTime are also -1 for a reused connection.
     */
    private long totalTime = -1;
    private long networkEstablishTime = -1;
    private long sslHandshakeTime = -1;
    private long requestTransmitTime = -1;
    private long responseHeaderWaitTime = -1;
    private long responseHeaderReceiveTime = -1;
    private long responseContentReceiveTime = -1;
    private String tcpClientIPAddress = null;
    private int tcpClientIPPort = -1;
    private String remoteTCPAddress = null;
    private int remoteTCPPort = -1;
    private String sslSessionId = null;
    private long socketCreateTimestamp = -1;
    private int tcpConnectionReuseCount = -1;

    /**
     * Empty object for readObject.
     */
    public HttpTestURL() {
    }

    /**
     * timeout in seconds (0 or less: none). socketPool null: a connection of its own, closed
     * after the call. cookieHandler null: no cookie handling. log: a LogVectorInterface for the
     * header lines sent and received, or null.
     */
    public HttpTestURL(String protocol, String host, int port, String requestHeader, byte[] requestContent, int timeout, HttpSocketPool socketPool, CookieHandler cookieHandler, Object log) throws IOException {
        // The protocol is lowercased once, so the equals("https") test in executeRequest and the
        // header built here see the same form. A null protocol throws NullPointerException.
        this.protocol = protocol.toLowerCase();
        this.host = host;
        this.port = port;
        this.requestHeader = new HttpRequestHeader(this.protocol, host, port, requestHeader);
        this.requestContent = requestContent;
        this.timeout = timeout;
        this.socketPool = socketPool;
        this.cookieHandler = cookieHandler;
        // Any log object that is not a LogVectorInterface, null included, disables logging; every
        // later log call checks for null.
        this.log = (log instanceof LogVectorInterface) ? (LogVectorInterface) log : null;
    }

    // --- settings before execute()

    public void setProxy(NextProxyConfig nextProxyConfig) {
        this.nextProxyConfig = nextProxyConfig;
    }

    public void setNtlmAuthentication(NtlmConfig ntlmConfig) {
        this.ntlmConfig = ntlmConfig;
    }

    /** answers a "WWW-Authenticate: Digest" challenge (401) once with the user's credentials */
    public void setDigestAuthentication(DigestAuthContext digestAuthContext) {
        this.digestAuthContext = digestAuthContext;
    }

    /** LOCK keeps the lock token of its resource in the table, UNLOCK sends it */
    public void setWebDavLockTokenTable(WebDavLockTokenTable webDavLockTokenTable) {
        this.webDavLockTokenTable = webDavLockTokenTable;
    }

    public void setDNSContext(HttpTestURLDNSContext dnsContext) {
        this.dnsContext = dnsContext;
    }

    public void setPKCS12Container(PKCS12Container pkcs12Container) {
        this.pkcs12Container = pkcs12Container;
    }

    public void setDPClientCertContainer(DPClientCertContainer dpClientCertContainer) {
        this.dpClientCertContainer = dpClientCertContainer;
    }

    /**
     * Only the first bytes of the response content are kept (-1 = all); all are received.
     */
    public void setStoreMaxReceivedContentSize(int size) {
        this.storeMaxReceivedContentSize = size;
    }

    public void setProtobufRequestContext(String descriptionFile, String messageTypeName, boolean containsDelimitedMessages) {
        requestProtobufDescriptionFile = descriptionFile;
        requestProtobufMessageTypeName = messageTypeName;
        requestProtobufDelimited = containsDelimitedMessages;
    }

    public void setProtobufResponseContext(String descriptionFile, String messageTypeName, boolean containsDelimitedMessages) {
        responseProtobufDescriptionFile = descriptionFile;
        responseProtobufMessageTypeName = messageTypeName;
        responseProtobufDelimited = containsDelimitedMessages;
    }

    /**
     * Replaces a text in all request header fields (not in the request line).
     */
    public void replaceRequestHeaderFieldTextPattern(String pattern, String replacement) {
        // An empty pattern is skipped because String.replace with an empty target inserts the
        // replacement between every character.
        if (pattern == null || pattern.length() == 0 || replacement == null) {
            return;
        }
        // Elements are written back with setElementAt into the vector getHeaderVector returned,
        // not into a copy made here.
        Vector<String> fields = requestHeader.getHeaderVector();
        for (int i = 0; i < fields.size(); i++) {
            fields.setElementAt(fields.elementAt(i).replace(pattern, replacement), i);
        }
    }

    /**
     * New request content; a Content-Length field is set to its length.
     */
    public void setRequestContent(byte[] content) {
        this.requestContent = content;
        // Content-Length is written when there is content or the header already has the field. 5
        // bytes give "5", and null content with an existing field gives "0". Null content without
        // the field leaves the header as it is.
        if (content != null || requestHeader.getHeaderField("Content-Length") != null) {
            requestHeader.setHeaderField("Content-Length", "" + ((content == null) ? 0 : content.length));
        }
    }

    public void setFailureActionType(int failureActionType) {
        this.failureActionType = failureActionType;
    }

    public int getFailureActionType() {
        return failureActionType;
    }

    public void setFailureActionForceTerminateUser() {
        this.failureActionForceTerminateUser = true;
    }

    public boolean isFailureActionForceTerminateUser() {
        return failureActionForceTerminateUser;
    }

    public int getUrlExecutionMode() {
        return urlExecutionMode;
    }

    // --- execution

    /**
     * Executes the request; returns the HTTP status, or a negative status if it failed.
     */
    /**
     * Executes the call of a load test: the user transactions that start at this call are started
     * before it, those that end at it are ended after it.
     */
    public int execute(PerformanceData performanceData) {
        // Each start transaction gets its recorded step before the call, and the ends run after it
        // whatever status it produced. execute() catches IOException and RuntimeException, so in
        // those cases the ends still run.
        for (int i = 0; i < transactionStarts.size(); i++) {
            transactionStarts.elementAt(i).markStartTransaction(transactionStartSteps.elementAt(i).intValue());
        }
        int result = execute();
        for (int i = 0; i < transactionEnds.size(); i++) {
            transactionEnds.elementAt(i).markEndTransaction();
        }
        return result;
    }

    public void addUserTransactionContextStart(UserTransactionContext transaction, int threadStep) {
        transactionStarts.addElement(transaction);
        // Added together with the transaction, so both vectors keep the same length.
        transactionStartSteps.addElement(new Integer(threadStep));
    }

    public void addUserTransactionContextEnd(UserTransactionContext transaction, int threadStep) {
        transactionEnds.addElement(transaction);
    }

    public int execute() {
        status = STATUS_NOT_EXECUTED;
        statusType = STATUS_TYPE_OK;
        executionStep = EXECUTION_STEP_INIT;
        failureException = null;
        responseHeader = null;
        responseContent = null;
        decompressedContent = null;
        dnsResolution = null;
        long startTime = System.nanoTime();
        HttpSocketPool pool = socketPool;
        // Without a shared pool, each call gets a private one, which is closed in the finally
        // block below.
        if (pool == null) {
            pool = new HttpSocketPool("all", false);
        }
        // The certificate containers are set on whichever pool is used, the shared one included,
        // before any connection is requested.
        if (pkcs12Container != null) pool.setPKCS12Container(pkcs12Container);
        if (dpClientCertContainer != null) pool.setDPClientCertContainer(dpClientCertContainer);
        try {
            executeRequest(pool);
        } catch (IOException e) {
            // IOExceptions become a negative status by step. RuntimeExceptions are wrapped in an
            // IOException, so getFailureException keeps one type, and they are reported as
            // internal error whatever the step.
            fail(e);
        } catch (RuntimeException e) {
            failureException = new IOException("internal error: " + e, e);
            status = STATUS_INTERNAL_ERROR;
            statusType = STATUS_TYPE_INTERNAL_ERROR;
        } finally {
            // Set in finally, so a failed call has it too. It spans DNS, connecting, every NTLM or
            // Digest round and the body.
            totalTime = (System.nanoTime() - startTime) / 1000000L;
            // Only the temporary pool is closed; a shared one stays as it is.
            if (pool != socketPool) {
                pool.closePool();
            }
        }
        if (log != null) log.log(getShortResultText());
        return status;
    }

    // --- map an exception to a negative status by the step it happened in
    private void fail(IOException e) {
        // Protocol violations and unknown hosts win over the step. A socket timeout counts as a
        // timeout except while connecting, where the switch makes it a connect failure. Anything
        // else is decided by the current step: an IOException during
        // EXECUTION_STEP_RECEIVE_RESPONSE_HEADER gives -6, then status type 6.
        failureException = e;
        if (e instanceof ChunkedTransferEncodingProtocolViolationException || e instanceof HttpResponseHeader.HttpProtocolViolationException) {
            status = STATUS_HTTP_PROTOCOL_VIOLATION;
        } else if (e instanceof UnknownHostException) {
            status = STATUS_DNS_RESOLUTION_FAILED;
        } else if (e instanceof SocketTimeoutException && executionStep != EXECUTION_STEP_OPEN_NETWORK_CONNECTION) {
            status = STATUS_TIMEOUT;
        } else {
            switch (executionStep) {
                case EXECUTION_STEP_DNS_RESOLUTION: status = STATUS_DNS_RESOLUTION_FAILED; break;
                // An exception before any step was set (INIT) counts as a connect failure.
                // COMPLETED and unknown steps fall to internal error.
                case EXECUTION_STEP_INIT:
                case EXECUTION_STEP_OPEN_NETWORK_CONNECTION: status = STATUS_NETWORK_CONNECT_FAILED; break;
                case EXECUTION_STEP_SSL_HANDSHAKE: status = STATUS_SSL_HANDSHAKE_FAILED; break;
                case EXECUTION_STEP_TRANSMIT_REQUEST_HEADER:
                case EXECUTION_STEP_TRANSMIT_REQUEST_CONTENT: status = STATUS_TRANSMIT_FAILED; break;
                case EXECUTION_STEP_RECEIVE_RESPONSE_HEADER: status = STATUS_RECEIVE_HEADER_FAILED; break;
                case EXECUTION_STEP_RECEIVE_RESPONSE_CONTENT: status = STATUS_RECEIVE_CONTENT_FAILED; break;
                default: status = STATUS_INTERNAL_ERROR;
            }
        }
        statusType = statusToStatusType(status);
    }

    /**
     * Any status not listed, including 0 and positive HTTP codes, maps to internal error.
     */
    private static int statusToStatusType(int status) {
        switch (status) {
            case STATUS_DNS_RESOLUTION_FAILED: return STATUS_TYPE_DNS_RESOLUTION_FAILED;
            case STATUS_NETWORK_CONNECT_FAILED: return STATUS_TYPE_NETWORK_CONNECT_FAILED;
            case STATUS_SSL_HANDSHAKE_FAILED: return STATUS_TYPE_SSL_HANDSHAKE_FAILED;
            case STATUS_TRANSMIT_FAILED: return STATUS_TYPE_NETWORK_TRANSMIT_FAILED;
            case STATUS_RECEIVE_HEADER_FAILED:
            case STATUS_RECEIVE_CONTENT_FAILED: return STATUS_TYPE_NETWORK_RECEIVE_FAILED;
            case STATUS_HTTP_PROTOCOL_VIOLATION: return STATUS_TYPE_HTTP_PROTOCOL_VIOLATION;
            case STATUS_TIMEOUT: return STATUS_TYPE_TIMEOUT;
            default: return STATUS_TYPE_INTERNAL_ERROR;
        }
    }

    // --- DNS, then the exchange; up to two more exchanges answer an NTLM challenge
    private void executeRequest(HttpSocketPool pool) throws IOException {
        // For plain HTTP through a proxy, the socket goes to the proxy. For HTTPS through a proxy,
        // it still targets the origin host and port, and exchange passes the proxy as the tunnel
        // instead.
        boolean ssl = protocol.equals("https");
        boolean viaProxy = nextProxyConfig != null && nextProxyConfig.isProxyFor(protocol, host);
        String connectHost = (viaProxy && !ssl) ? nextProxyConfig.getHttpHost() : host;
        int connectPort = (viaProxy && !ssl) ? nextProxyConfig.getHttpPort() : port;
        // Own DNS runs only when no proxy applies. connectHost becomes the resolved address, while
        // exchange still passes host as the TLS server name.
        if (dnsContext != null && !viaProxy) {
            executionStep = EXECUTION_STEP_DNS_RESOLUTION;
            dnsResolution = dnsContext.resolve(connectHost);
            connectHost = dnsResolution.getIpAddress();
        }

        HttpSocketPoolItem item = null;
        NtlmResponder ntlmResponder = null;
        byte[] type2 = null;
        try {
            // Round 0 sends the request as recorded. A 401 with a Digest challenge and a
            // DigestAuthContext gets one more exchange, and the loop ends. Otherwise, with a valid
            // NtlmConfig and an NTLM challenge, round 1 sends a Type 1 message and round 2 answers
            // the server's Type 2 with Type 3. item is passed on, so the rounds share a connection
            // as long as it stays open.
            for (int ntlmStep = 0; ntlmStep < 3; ntlmStep++) {
                String authorization = null;
                if (ntlmStep == 1) {
                    // Created in round 1 and used in round 2, which is only reached after round 1,
                    // so it is never null there.
                    ntlmResponder = new NtlmResponder((ntlmConfig.getProtocol() == 2) ? 3 : 0, true);
                    authorization = "NTLM " + Base64Encoder.encode(ntlmResponder.getType1Message());
                } else if (ntlmStep == 2) {
                    authorization = "NTLM " + Base64Encoder.encode(ntlmResponder.getType3Message(type2, ntlmConfig.getDomain(), ntlmConfig.getUsername(), ntlmConfig.getPassword(), Lib.getLocalHostName()));
                }
                item = exchange(pool, item, connectHost, connectPort, ssl, viaProxy, authorization);
                // Only the first response is checked for Digest, so a 401 after an NTLM round
                // never leads to a Digest answer.
                String digestChallenge = (ntlmStep == 0) ? getAuthenticateChallenge("Digest") : null;
                if (status == 401 && digestAuthContext != null && digestChallenge != null) {
                    // Uses the method and path of the recorded request, on the same connection if
                    // it stayed open; the loop then ends whatever the new status.
                    item = exchange(pool, item, connectHost, connectPort, ssl, viaProxy, digestAuthContext.getAuthorization(digestChallenge, requestHeader.getHttpRequestMethod(), requestHeader.getTargetPath()));
                    break;
                }
                // Stops on any status but 401, without a usable NtlmConfig, or after the Type 3
                // round.
                if (status != 401 || ntlmConfig == null || !ntlmConfig.isValid() || ntlmStep == 2) {
                    break;
                }
                String challenge = getAuthenticateChallenge("NTLM");
                // After round 0, a bare "NTLM" field (challenge "") is enough to start. After
                // round 1, the challenge must carry the Type 2 data, otherwise the loop stops with
                // the 401.
                if (challenge == null || (ntlmStep == 1 && challenge.length() == 0)) {
                    break;
                }
                if (ntlmStep == 1) {
                    // The Type 2 data is kept for round 2, which passes it with the configured
                    // domain, user, password and local host name.
                    type2 = Base64Decoder.decodeToBytes(challenge);
                }
            }
        } finally {
            // exchange returns null for a connection it handed back itself, so this covers the
            // connection the last successful exchange kept open.
            if (item != null) {
                pool.returnSocketToPool(item, false);
            }
        }
    }

    /** the challenge of the WWW-Authenticate header of that scheme, null if none */
    private String getAuthenticateChallenge(String scheme) {
        // Of several WWW-Authenticate fields, the last one whose start matches the scheme
        // case-insensitively wins. The text after the scheme name is trimmed: a field Digest
        // realm="x" gives realm="x", and a bare NTLM gives an empty string.
        String challenge = null;
        Vector<String> authenticate = (responseHeader == null) ? new Vector<String>() : responseHeader.getHeaderFields("WWW-Authenticate");
        for (int i = 0; i < authenticate.size(); i++) {
            if (authenticate.elementAt(i).toUpperCase().startsWith(scheme.toUpperCase())) {
                challenge = authenticate.elementAt(i).substring(scheme.length()).trim();
            }
        }
        return challenge;
    }

    /**
     * One request and response on item (null: from the pool). Returns the connection if it
     * stays open, else null. A reused connection that the server closed meanwhile is replaced
     * once by a new one.
     */
    private HttpSocketPoolItem exchange(HttpSocketPool pool, HttpSocketPoolItem item, String connectHost, int connectPort, boolean ssl, boolean viaProxy, String authorization) throws IOException {
        // Attempt 0 uses the connection passed in, or a pooled and possibly reused one. A retry
        // always asks getNewSocket for a fresh one. The loop runs at most twice, because attempt 1
        // cannot meet the retry condition.
        for (int attempt = 0; ; attempt++) {
            if (item == null) {
                executionStep = EXECUTION_STEP_OPEN_NETWORK_CONNECTION;
                NextProxyConfig tunnelProxy = (ssl && viaProxy) ? nextProxyConfig : null;
                // The TLS server name is always the original host, even when connectHost is a
                // resolved IP address.
                String sniHostName = ssl ? host : null;
                if (attempt == 0) {
                    item = pool.getSocketFromPool(connectHost, sniHostName, connectPort, ssl, tunnelProxy, this);
                } else {
                    item = pool.getNewSocket(connectHost, sniHostName, connectPort, ssl, tunnelProxy, this);
                }
            }
            boolean reused = item.getReuseCount() > 0;
            // Cleared before sending, so after an exception a null value shows that no response
            // header arrived on this attempt.
            responseHeader = null;
            try {
                boolean keepAlive = transmitAndReceive(item, ssl, viaProxy, authorization);
                // A connection that cannot stay open is handed back with true and null is
                // returned, so the next round gets another one.
                if (!keepAlive) {
                    pool.returnSocketToPool(item, true);
                    return null;
                }
                return item;
            } catch (IOException e) {
                pool.returnSocketToPool(item, true);
                item = null;
                // Retries only for a reused connection on the first attempt, when no header was
                // received and the exception is not a timeout. The failed reuse is counted with
                // markFailedReuse first.
                if (reused && attempt == 0 && responseHeader == null && !(e instanceof SocketTimeoutException)) {
                    pool.markFailedReuse();
                    if (log != null) log.log("reused connection closed by server - retry with new connection");
                    continue;
                }
                throw e;
            }
        }
    }

    // --- returns whether the connection may be kept open
    private boolean transmitAndReceive(HttpSocketPoolItem item, boolean ssl, boolean viaProxy, String authorization) throws IOException {
        // Connect and handshake times belong only to the call that opened the connection; on reuse
        // they are -1, so they are not counted twice.
        networkEstablishTime = (item.getReuseCount() == 0) ? item.getNetworkEstablishTime() : -1;
        sslHandshakeTime = (item.getReuseCount() == 0) ? item.getSSLHandshakeTime() : -1;
        tcpClientIPAddress = item.getLocalTCPAddress();
        tcpClientIPPort = item.getLocalTCPPort();
        remoteTCPAddress = item.getRemoteTCPAddress();
        remoteTCPPort = item.getRemoteTCPPort();
        // Same id as the pool item without colons and in lower case, e.g. "0A:FF" becomes "0aff".
        sslSessionId = (item.getSSLSessionIdIaikFormat() == null) ? null : item.getSSLSessionIdIaikFormat().replace(":", "").toLowerCase();
        socketCreateTimestamp = item.getSocketCreateTimestamp();
        tcpConnectionReuseCount = item.getReuseCount();
        if (timeout > 0) {
            item.setSoTimeout(timeout * 1000);
        }

        // Changes go only into this new header, so the recorded one stays free of cookies,
        // credentials and Lock-Token, and each NTLM round or repeated execute starts from the same
        // fields.
        HttpRequestHeader header = new HttpRequestHeader(requestHeader);
        String requestPath = getRequestPathWithoutQuery();
        if (cookieHandler != null) {
            String cookies = cookieHandler.getHttpCookie(host, requestPath, ssl);
            if (cookies != null) {
                String recorded = header.getHeaderField("Cookie");
                // Handler cookies are appended to a recorded Cookie field: recorded a=1 and
                // handler b=2 give a=1; b=2.
                header.setHeaderField("Cookie", (recorded == null) ? cookies : recorded + "; " + cookies);
            }
        }
        // Proxy fields are added only to plain HTTP requests sent to the proxy; HTTPS requests
        // never get them here.
        if (viaProxy && !ssl) {
            if (nextProxyConfig.getProxyAuthorizationHeaderValue() != null) {
                header.setHeaderField("Proxy-Authorization", nextProxyConfig.getProxyAuthorizationHeaderValue());
            }
            if (nextProxyConfig.isDisabledHttpProxyCache()) {
                header.setHeaderField("Pragma", "no-cache");
                header.setHeaderField("Cache-Control", "no-cache");
            }
        }
        if (authorization != null) {
            header.setHeaderField("Authorization", authorization);
        }
        // The lock token is looked up by the path without query or parameters, the same key a LOCK
        // response is stored under.
        if (webDavLockTokenTable != null && header.getHttpRequestMethod().equalsIgnoreCase("UNLOCK") && webDavLockTokenTable.getLockToken(requestPath) != null) {
            header.setHeaderField("Lock-Token", webDavLockTokenTable.getLockToken(requestPath));
        }
        // The flag is true exactly when a plain HTTP request goes to a proxy. The bytes are kept
        // for getRequestHeader and writeObject.
        sentRequestHeader = header.getHeaderBytes(viaProxy && !ssl);

        BufferedOutputStream out = item.getBufferedOutputStream();
        BufferedInputStream in = item.getBufferedInputStream();
        // Each step is set before its write, so fail() maps a write error to a transmit failure.
        executionStep = EXECUTION_STEP_TRANSMIT_REQUEST_HEADER;
        long startTime = System.nanoTime();
        if (log != null) logLines(">>> ", new String(sentRequestHeader, "ISO-8859-1"));
        out.write(sentRequestHeader);
        if (requestContent != null && requestContent.length > 0) {
            // The step moves to content only when there is content, so an empty body never reports
            // a content transmit failure.
            executionStep = EXECUTION_STEP_TRANSMIT_REQUEST_CONTENT;
            out.write(requestContent);
        }
        out.flush();
        // Spans from before the header write to after the flush, so with a bandwidth limit it
        // includes the throttle waits.
        long transmitEnd = System.nanoTime();
        requestTransmitTime = (transmitEnd - startTime) / 1000000L;

        executionStep = EXECUTION_STEP_RECEIVE_RESPONSE_HEADER;
        HttpResponseHeader newHeader = new HttpResponseHeader(in, log);
        // firstByte comes from the first header read. With 100 Continue before 200, the wait time
        // ends at the interim response, and the receive time covers both headers.
        long firstByte = newHeader.getFirstByteNanos();
        // Skips 1xx responses except 101: 100 then 200 leaves status 200, while 101 is kept as the
        // final response.
        while (newHeader.getHttpStatusCode() >= 100 && newHeader.getHttpStatusCode() < 200 && newHeader.getHttpStatusCode() != 101) {
            newHeader = new HttpResponseHeader(in, log);        // skip 100 Continue and other interim responses
        }
        responseHeader = newHeader;
        responseHeaderWaitTime = (firstByte - transmitEnd) / 1000000L;
        responseHeaderReceiveTime = (System.nanoTime() - firstByte) / 1000000L;
        status = responseHeader.getHttpStatusCode();
        // Cookies are stored from every final response, including 401 rounds and responses whose
        // body then fails.
        if (cookieHandler != null) {
            cookieHandler.setCookies(responseHeader.getHeaderFields("Set-Cookie"), host, requestPath);
        }
        if (webDavLockTokenTable != null && header.getHttpRequestMethod().equalsIgnoreCase("LOCK") && responseHeader.getHeaderField("Lock-Token") != null) {
            webDavLockTokenTable.setLockToken(requestPath, responseHeader.getHeaderField("Lock-Token"));
        }

        executionStep = EXECUTION_STEP_RECEIVE_RESPONSE_CONTENT;
        responseContent = new HttpResponseContent(header, responseHeader, in, storeMaxReceivedContentSize, -1, EXECUTION_STEP_RECEIVE_RESPONSE_CONTENT, log);
        responseContentReceiveTime = responseContent.getReceiveTime();
        // A failed body is reported by the content object instead of thrown. Its status, step and
        // exception replace the ones here, and the connection is not kept.
        if (responseContent.getFailureException() != null) {
            failureException = responseContent.getFailureException();
            status = responseContent.getFailedResponseHttpStatusCode();
            executionStep = responseContent.getFailedExecutionStep();
            statusType = statusToStatusType(status);
            return false;
        }
        executionStep = EXECUTION_STEP_COMPLETED;

        // A body without Content-Length or chunked coding, other than 204, 304 or a HEAD response,
        // is not delimited, so its connection is never kept. The response's keep-alive rule and a
        // request Connection: close can also end it.
        boolean bodyDelimited = responseHeader.getHeaderContentLength() >= 0 || responseHeader.hasChunkedResponse()
                || status == 204 || status == 304 || header.getHttpRequestMethod().equalsIgnoreCase("HEAD");
        String requestConnection = header.getHeaderField("Connection");
        return bodyDelimited && responseHeader.isKeepAlive(viaProxy && !ssl) && !"close".equalsIgnoreCase(requestConnection);
    }

    private void logLines(String prefix, String text) {
        // StringTokenizer treats CR and LF as delimiters and skips empty tokens, so the blank line
        // ending the header is not logged.
        StringTokenizer st = new StringTokenizer(text, "\r\n");
        while (st.hasMoreTokens()) {
            log.log(prefix + st.nextToken());
        }
    }

    private String getRequestPathWithoutQuery() {
        // The query is cut first, then any ';' parameter: /shop/cart;v=2?id=7 becomes /shop/cart.
        // Cookie lookup, cookie storage and the WebDAV lock tokens use this path.
        String path = requestHeader.getTargetPath();
        int offs = path.indexOf('?');
        if (offs != -1) path = path.substring(0, offs);
        offs = path.indexOf(';');
        if (offs != -1) path = path.substring(0, offs);
        return path;
    }

    // --- HttpTestURLSetExecutionStepInterface: called by the socket pool

    @Override
    public void setExecutionStep(int executionStep) {
        // Lets the socket pool move the step while it opens a connection, so fail() maps an
        // exception from there by that step.
        this.executionStep = executionStep;
    }

    @Override
    public void setTcpClientIPAddress(String tcpClientIPAddress) {
        // An address set here stays when the connect fails; after a successful connect,
        // transmitAndReceive overwrites it from the item.
        this.tcpClientIPAddress = tcpClientIPAddress;
    }

    @Override
    public void setTcpClientIPPort(int tcpClientIPPort) {
        this.tcpClientIPPort = tcpClientIPPort;
    }

    @Override
    public void setRemoteTCPAddress(String remoteTCPAddress) {
        this.remoteTCPAddress = remoteTCPAddress;
    }

    @Override
    public void setRemoteTCPPort(int remoteTCPPort) {
        this.remoteTCPPort = remoteTCPPort;
    }

    // --- result: status

    public int getStatus() {
        return status;
    }

    public int getStatusType() {
        return statusType;
    }

    public void setStatusType(int statusType) {
        this.statusType = statusType;
    }

    public int getExecutionStep() {
        return executionStep;
    }

    public IOException getFailureException() {
        return failureException;
    }

    /**
     * The text of the status type, from translationTable (indexed by status type) if it has one.
     */
    public String getErrorTypeString(String[] translationTable) {
        // The index is the status type itself. With statusType 8, a table of at least 9 entries
        // whose element 8 is non-null supplies the text; otherwise the built-in English text is
        // used.
        if (translationTable != null && statusType >= 0 && statusType < translationTable.length && translationTable[statusType] != null) {
            return translationTable[statusType];
        }
        return statusTypeToString(statusType);
    }

    public static String statusTypeToString(int statusType) {
        switch (statusType) {
            case STATUS_TYPE_OK: return "no error";
            case STATUS_TYPE_DNS_RESOLUTION_FAILED: return "DNS resolution failed";
            case STATUS_TYPE_NETWORK_CONNECT_FAILED: return "network connection failed";
            case STATUS_TYPE_SSL_HANDSHAKE_FAILED: return "SSL/TLS handshake failed";
            case STATUS_TYPE_NETWORK_TRANSMIT_FAILED: return "network transmit failed";
            case STATUS_TYPE_NETWORK_RECEIVE_FAILED: return "network receive failed";
            case STATUS_TYPE_HTTP_PROTOCOL_VIOLATION: return "HTTP protocol violation";
            case STATUS_TYPE_TIMEOUT: return "timeout";
            case STATUS_TYPE_INTERNAL_ERROR: return "internal error";
            case STATUS_TYPE_HTTP_STATUS_CODE: return "unexpected HTTP status code";
            case STATUS_TYPE_CONTENT_TYPE: return "unexpected content type";
            case STATUS_TYPE_CONTENT_PATTERN: return "unexpected content";
            case STATUS_TYPE_CONTENT_SIZE: return "unexpected content size";
            case STATUS_TYPE_USER_SPECIFIC_TEST_FAILED: return "user specific test failed";
            case STATUS_TYPE_ABORTED_BY_INLINE_SCRIPT: return "aborted by inline script";
            default: return "error type " + statusType;
        }
    }

    public static String executionStepToString(int executionStep) {
        switch (executionStep) {
            case EXECUTION_STEP_INIT: return "Initialize URL Call";
            case EXECUTION_STEP_DNS_RESOLUTION: return "Resolve Host Name (DNS)";
            case EXECUTION_STEP_OPEN_NETWORK_CONNECTION: return "Open Network Connection";
            case EXECUTION_STEP_SSL_HANDSHAKE: return "SSL/TLS Handshake";
            case EXECUTION_STEP_TRANSMIT_REQUEST_HEADER: return "Transmit Request Header";
            case EXECUTION_STEP_TRANSMIT_REQUEST_CONTENT: return "Transmit Request Content";
            case EXECUTION_STEP_RECEIVE_RESPONSE_HEADER: return "Receive Response Header";
            case EXECUTION_STEP_RECEIVE_RESPONSE_CONTENT: return "Receive Response Content";
            case EXECUTION_STEP_COMPLETED: return "URL Call Completed";
            default: return "Unknown Step " + executionStep;
        }
    }

    /**
     * The reason phrase of an HTTP status, or the failure of a negative status.
     */
    public static String httpStatusToString(int status) {
        switch (status) {
            case STATUS_NOT_EXECUTED: return "Not Executed";
            case STATUS_INTERNAL_ERROR: return "Internal Error";
            case STATUS_DNS_RESOLUTION_FAILED: return "DNS Resolution Failed";
            case STATUS_NETWORK_CONNECT_FAILED: return "Network Connection Failed";
            case STATUS_SSL_HANDSHAKE_FAILED: return "SSL/TLS Handshake Failed";
            case STATUS_TRANSMIT_FAILED: return "Transmit Request Failed";
            case STATUS_RECEIVE_HEADER_FAILED: return "Receive Response Header Failed";
            case STATUS_HTTP_PROTOCOL_VIOLATION: return "HTTP Protocol Violation";
            case STATUS_RECEIVE_CONTENT_FAILED: return "Receive Response Content Failed";
            case STATUS_TIMEOUT: return "Timeout";
            case 100: return "Continue";
            case 101: return "Switching Protocols";
            case 200: return "OK";
            case 201: return "Created";
            case 202: return "Accepted";
            case 203: return "Non-Authoritative Information";
            case 204: return "No Content";
            case 205: return "Reset Content";
            case 206: return "Partial Content";
            case 207: return "Multi-Status";
            case 300: return "Multiple Choices";
            case 301: return "Moved Permanently";
            case 302: return "Found";
            case 303: return "See Other";
            case 304: return "Not Modified";
            case 305: return "Use Proxy";
            case 307: return "Temporary Redirect";
            case 308: return "Permanent Redirect";
            case 400: return "Bad Request";
            case 401: return "Unauthorized";
            case 402: return "Payment Required";
            case 403: return "Forbidden";
            case 404: return "Not Found";
            case 405: return "Method Not Allowed";
            case 406: return "Not Acceptable";
            case 407: return "Proxy Authentication Required";
            case 408: return "Request Timeout";
            case 409: return "Conflict";
            case 410: return "Gone";
            case 411: return "Length Required";
            case 412: return "Precondition Failed";
            case 413: return "Payload Too Large";
            case 414: return "URI Too Long";
            case 415: return "Unsupported Media Type";
            case 416: return "Range Not Satisfiable";
            case 417: return "Expectation Failed";
            case 422: return "Unprocessable Entity";
            case 423: return "Locked";
            case 429: return "Too Many Requests";
            case 500: return "Internal Server Error";
            case 501: return "Not Implemented";
            case 502: return "Bad Gateway";
            case 503: return "Service Unavailable";
            case 504: return "Gateway Timeout";
            case 505: return "HTTP Version Not Supported";
            case 507: return "Insufficient Storage";
            default: return "HTTP Status " + status;
        }
    }

    /**
     * e.g. "200 OK, 1234 bytes, 56 ms" or "*** -3 Network Connection Failed: ... ***".
     */
    public String getShortResultText() {
        // Any positive status without a failure exception takes this form, so 404 is printed like
        // 200. A failed body sets the exception and so uses the starred form.
        if (status > 0 && failureException == null) {
            // A content length of -1 (no content) is shown as 0 bytes.
            return status + " " + httpStatusToString(status) + ", " + Math.max(0, getContentLength()) + " bytes, " + totalTime + " ms";
        }
        return "*** " + status + " " + httpStatusToString(status) + " at step '" + executionStepToString(executionStep) + "'" + ((failureException == null) ? "" : ": " + failureException) + " ***";
    }

    // --- result: response header

    /**
     * The response header lines, element 0 is the status line; empty without response.
     */
    public Vector<String> getHeader() {
        return (responseHeader == null) ? new Vector<String>() : responseHeader.getHeaderVector();
    }

    public String getHeaderField(String name) {
        return (responseHeader == null) ? null : responseHeader.getHeaderField(name);
    }

    /**
     * The media type of the response in upper case, without parameters; null if not given.
     */
    public String getContentType() {
        // text/html; charset=UTF-8 gives TEXT/HTML, and the upper-case checks in isAsciiContent
        // and isXmlResponse rely on that form.
        String contentType = getHeaderField("Content-Type");
        if (contentType == null) {
            return null;
        }
        int offs = contentType.indexOf(';');
        return ((offs == -1) ? contentType : contentType.substring(0, offs)).trim().toUpperCase();
    }

    /**
     * The parameters of the Content-Type after the first ';' (e.g. "charset=UTF-8"), or null.
     */
    public String getContentTypeParameter() {
        String contentType = getHeaderField("Content-Type");
        // The same example gives charset=UTF-8; a Content-Type without ';' gives null.
        int offs = (contentType == null) ? -1 : contentType.indexOf(';');
        return (offs == -1) ? null : contentType.substring(offs + 1).trim();
    }

    /**
     * The Location of a redirect, or null if the response has none.
     */
    public ParseUrlCgi getRedirectLocation() {
        String location = getHeaderField("Location");
        return (location == null) ? null : new ParseUrlCgi(location);
    }

    // --- result: response content

    /**
     * The content as received (still gzip or deflate encoded if the server encoded it).
     */
    public byte[] getContent() {
        return (responseContent == null) ? null : responseContent.getContent();
    }

    /**
     * The content with gzip or deflate Content-Encoding removed.
     */
    public byte[] getDecompressedContent() {
        // Decoded once per response and cached. When getContent is null, the cache stays null and
        // the check repeats.
        if (decompressedContent == null) {
            decompressedContent = decode(getContent(), getHeaderField("Content-Encoding"));
        }
        return decompressedContent;
    }

    private static byte[] decode(byte[] content, String contentEncoding) {
        // Missing or empty content, or no Content-Encoding, comes back as is. Names are compared
        // trimmed and case-insensitively. Other encodings, such as br, also come back unchanged,
        // as does content whose decoding throws.
        if (content == null || content.length == 0 || contentEncoding == null) {
            return content;
        }
        try {
            if (contentEncoding.trim().equalsIgnoreCase("gzip") || contentEncoding.trim().equalsIgnoreCase("x-gzip")) {
                return Lib.gunzip(content);
            }
            if (contentEncoding.trim().equalsIgnoreCase("deflate")) {
                return Lib.inflate(content);
            }
        } catch (IOException e) {
            // not decodable: as received
        }
        return content;
    }

    /**
     * The number of content bytes received (also those not stored), -1 without content.
     */
    public long getContentLength() {
        return (responseContent == null) ? -1 : responseContent.getContentLength();
    }

    public long getResponseContentSize() {
        // Clamps the -1 of a missing content to 0.
        return Math.max(0, getContentLength());
    }

    public boolean hasContent() {
        byte[] content = getDecompressedContent();
        return content != null && content.length > 0;
    }

    /**
     * Text content: a text media type (text, JSON, XML, JavaScript, form data) or only ASCII bytes.
     */
    public boolean isAsciiContent() {
        String contentType = getContentType();
        // The media type decides first; only without a matching type are the decompressed bytes
        // checked with Lib.isAsciiContent.
        if (contentType != null && (contentType.startsWith("TEXT/") || contentType.indexOf("JSON") != -1 || contentType.indexOf("XML") != -1
                || contentType.indexOf("JAVASCRIPT") != -1 || contentType.indexOf("X-WWW-FORM-URLENCODED") != -1)) {
            return true;
        }
        return Lib.isAsciiContent(getDecompressedContent(), 4096);
    }

    public boolean isXmlResponse() {
        String contentType = getContentType();
        return contentType != null && contentType.indexOf("XML") != -1;
    }

    /**
     * The decompressed content as text in the charset of the Content-Type (else the JVM
     * default); null without content.
     */
    public String getContentString() {
        String charset = null;
        String parameter = getContentTypeParameter();
        if (parameter != null) {
            // Each ';' parameter is checked, the last charset= wins, and quotes are stripped:
            // charset="utf-8" gives utf-8.
            StringTokenizer st = new StringTokenizer(parameter, ";");
            while (st.hasMoreTokens()) {
                String token = st.nextToken().trim();
                if (token.toLowerCase().startsWith("charset=")) {
                    charset = token.substring(8).replace("\"", "").trim();
                }
            }
        }
        return getContentString(charset);
    }

    /**
     * The decompressed content as text in this charset (null or unknown: JVM default).
     */
    public String getContentString(String charset) {
        byte[] content = getDecompressedContent();
        if (content == null) {
            return null;
        }
        // A name that Lib.isSupportedCharset rejects falls back to the JVM default charset; the
        // catch covers the same case if the check and the String constructor disagree.
        if (charset == null || !Lib.isSupportedCharset(charset)) {
            return new String(content);
        }
        try {
            return new String(content, charset);
        } catch (UnsupportedEncodingException e) {
            return new String(content);
        }
    }

    /**
     * The content text as lines (CR LF, LF or CR separated).
     */
    public Vector<String> getContentStringVector() {
        Vector<String> lines = new Vector<String>();
        String text = getContentString();
        if (text != null) {
            // CR LF is tried before LF and CR, so it counts as one break. The limit -1 keeps empty
            // trailing parts: a CRLF b LF gives a, b and an empty last line, and empty content
            // gives one empty line.
            String[] parts = text.split("\r\n|\n|\r", -1);
            for (int i = 0; i < parts.length; i++) {
                lines.addElement(parts[i]);
            }
        }
        return lines;
    }

    /**
     * The content lines trimmed, empty lines left out.
     */
    public Vector<String> getTrimmedContentStringVector() {
        Vector<String> lines = getContentStringVector();
        Vector<String> trimmed = new Vector<String>();
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.elementAt(i).trim();
            if (line.length() > 0) {
                trimmed.addElement(line);
            }
        }
        return trimmed;
    }

    // --- the request

    public HttpRequestHeader getRequestHeaderObject() {
        return requestHeader;
    }

    /**
     * The request header as sent (before execute: as given).
     */
    public byte[] getRequestHeader() {
        // After an execute this is the header as sent, with cookies and credentials. Before that,
        // it is the recorded header built with false, as for a direct request.
        if (sentRequestHeader != null) {
            return sentRequestHeader;
        }
        return (requestHeader == null) ? null : requestHeader.getHeaderBytes(false);
    }

    public byte[] getRequestContent() {
        return requestContent;
    }

    public byte[] getDecompressedRequestContent() {
        // Decoded with the request's own Content-Encoding on each call, without caching.
        return decode(requestContent, requestHeader.getHeaderField("Content-Encoding"));
    }

    public String getRequestContentType() {
        return requestHeader.getHeaderField("Content-Type");
    }

    /**
     * Path and query of the request.
     */
    public String getRequestFile() {
        return requestHeader.getTargetPath();
    }

    public boolean isXmlRequest() {
        String contentType = getRequestContentType();
        if (contentType != null && contentType.toLowerCase().indexOf("xml") != -1) {
            return true;
        }
        byte[] content = getDecompressedRequestContent();
        // Looks at no more than 64 bytes in the JVM default charset; leading whitespace is trimmed
        // before the <?xml test.
        return content != null && new String(content, 0, Math.min(content.length, 64)).trim().startsWith("<?xml");
    }

    /**
     * e.g. "GET http://www.example.com/index.html"
     */
    public String getRequestInfoText() {
        return (requestHeader == null) ? null : requestHeader.getUrlRequestInfoText(false);
    }

    public String getRequestProtobufDesciptionFile() {
        return requestProtobufDescriptionFile;
    }

    public String getRequestProtobufMessageTypeName() {
        return requestProtobufMessageTypeName;
    }

    public boolean getRequestProtobufContainsDelimitedMessages() {
        return requestProtobufDelimited;
    }

    public String getResponseProtobufDesciptionFile() {
        return responseProtobufDescriptionFile;
    }

    public String getResponseProtobufMessageTypeName() {
        return responseProtobufMessageTypeName;
    }

    public boolean getResponseProtobufContainsDelimitedMessages() {
        return responseProtobufDelimited;
    }

    // --- measured times (milliseconds, -1 = not measured) and network data

    public long getTotalTime() {
        return totalTime;
    }

    /**
     * Bytes received: response header and content.
     */
    public long getTotalSize() {
        if (responseHeader == null) {
            return 0;
        }
        // Header bytes plus content bytes; 0 when no response header arrived, and missing content
        // counts as 0.
        return responseHeader.getHeaderSize() + Math.max(0, getContentLength());
    }

    public DNSCacheResolution getDNSPerformanceData() {
        return dnsResolution;
    }

    public long getNetworkEstablishTime() {
        return networkEstablishTime;
    }

    public long getSSLHandshakeTime() {
        return sslHandshakeTime;
    }

    public long getRequestTransmitTime() {
        return requestTransmitTime;
    }

    public long getResponseHeaderWaitTime() {
        return responseHeaderWaitTime;
    }

    public long getResponseHeaderReceiveTime() {
        return responseHeaderReceiveTime;
    }

    public long getResponseContentReceiveTime() {
        return responseContentReceiveTime;
    }

    public String getTcpClientIPAddress() {
        return tcpClientIPAddress;
    }

    public int getTcpClientIPPort() {
        return tcpClientIPPort;
    }

    public String getRemoteTCPAddress() {
        return remoteTCPAddress;
    }

    public int getRemoteTCPPort() {
        return remoteTCPPort;
    }

    /**
     * The TLS session id in lower case hex, null for plain HTTP.
     */
    public String getSSLSessionId() {
        return sslSessionId;
    }

    public long getSocketCreateTimestamp() {
        return socketCreateTimestamp;
    }

    public int getTcpConnectionReuseCount() {
        return tcpConnectionReuseCount;
    }

    // --- a failed call travels compressed into the load test result (PerformanceDataRecord)

    // an exception restored by readObject: shows the text of the original one
    private static class RecordedException extends IOException {
        /**
         * toString returns only the stored text, which writeObject took from the original
         * exception's toString. So getShortResultText shows the same text after the transfer,
         * without this class's name in front.
         */
        private String text;

        RecordedException(String text) {
            super(text);
            this.text = text;
        }

        @Override
        public String toString() {
            return text;
        }
    }

    public void writeObject(DataOutputStream dos) throws IOException {
        // A fixed marker string goes first, and readObject reads and discards it. All following
        // fields must be read in the same order, and each optional object is preceded by a boolean
        // telling whether it follows.
        ObjectTransfer.writeObjectString(dos, "V5.4-I");
        ObjectTransfer.writeObjectString(dos, protocol);
        ObjectTransfer.writeObjectString(dos, host);
        dos.writeInt(port);
        // Only request settings are written. Socket pool, cookie handler, log, proxy,
        // authentication, DNS and certificate settings are left out, so they are null in a
        // restored object.
        requestHeader.writeObject(dos);
        ObjectTransfer.writeObjectByteArray(dos, requestContent);
        ObjectTransfer.writeObjectByteArray(dos, sentRequestHeader);
        dos.writeInt(timeout);
        dos.writeInt(storeMaxReceivedContentSize);
        ObjectTransfer.writeObjectString(dos, requestProtobufDescriptionFile);
        ObjectTransfer.writeObjectString(dos, requestProtobufMessageTypeName);
        dos.writeBoolean(requestProtobufDelimited);
        ObjectTransfer.writeObjectString(dos, responseProtobufDescriptionFile);
        ObjectTransfer.writeObjectString(dos, responseProtobufMessageTypeName);
        dos.writeBoolean(responseProtobufDelimited);
        dos.writeInt(failureActionType);
        dos.writeBoolean(failureActionForceTerminateUser);
        dos.writeInt(urlExecutionMode);

        dos.writeInt(status);
        dos.writeInt(statusType);
        dos.writeInt(executionStep);
        // Only the exception's text is written; readObject wraps it in a RecordedException.
        ObjectTransfer.writeObjectString(dos, (failureException == null) ? null : failureException.toString());
        dos.writeBoolean(responseHeader != null);
        if (responseHeader != null) responseHeader.writeObject(dos);
        dos.writeBoolean(responseContent != null);
        if (responseContent != null) responseContent.writeObject(dos);
        dos.writeBoolean(dnsResolution != null);
        if (dnsResolution != null) dnsResolution.writeObject(dos);
        dos.writeLong(totalTime);
        dos.writeLong(networkEstablishTime);
        dos.writeLong(sslHandshakeTime);
        dos.writeLong(requestTransmitTime);
        dos.writeLong(responseHeaderWaitTime);
        dos.writeLong(responseHeaderReceiveTime);
        dos.writeLong(responseContentReceiveTime);
        ObjectTransfer.writeObjectString(dos, tcpClientIPAddress);
        dos.writeInt(tcpClientIPPort);
        ObjectTransfer.writeObjectString(dos, remoteTCPAddress);
        dos.writeInt(remoteTCPPort);
        ObjectTransfer.writeObjectString(dos, sslSessionId);
        dos.writeLong(socketCreateTimestamp);
        dos.writeInt(tcpConnectionReuseCount);
    }

    public void readObject(DataInputStream dis) throws IOException {
        // The marker is read to keep the stream position and is not checked.
        ObjectTransfer.readObjectString(dis);
        protocol = ObjectTransfer.readObjectString(dis);
        host = ObjectTransfer.readObjectString(dis);
        port = dis.readInt();
        requestHeader = new HttpRequestHeader();
        requestHeader.readObject(dis);
        requestContent = ObjectTransfer.readObjectByteArray(dis);
        sentRequestHeader = ObjectTransfer.readObjectByteArray(dis);
        timeout = dis.readInt();
        storeMaxReceivedContentSize = dis.readInt();
        requestProtobufDescriptionFile = ObjectTransfer.readObjectString(dis);
        requestProtobufMessageTypeName = ObjectTransfer.readObjectString(dis);
        requestProtobufDelimited = dis.readBoolean();
        responseProtobufDescriptionFile = ObjectTransfer.readObjectString(dis);
        responseProtobufMessageTypeName = ObjectTransfer.readObjectString(dis);
        responseProtobufDelimited = dis.readBoolean();
        failureActionType = dis.readInt();
        failureActionForceTerminateUser = dis.readBoolean();
        urlExecutionMode = dis.readInt();

        status = dis.readInt();
        statusType = dis.readInt();
        executionStep = dis.readInt();
        String failureText = ObjectTransfer.readObjectString(dis);
        // A null text means the call had no failure, so failureException stays null, as before
        // writing.
        failureException = (failureText == null) ? null : new RecordedException(failureText);
        responseHeader = null;
        if (dis.readBoolean()) {
            responseHeader = new HttpResponseHeader();
            responseHeader.readObject(dis);
        }
        responseContent = null;
        if (dis.readBoolean()) {
            responseContent = new HttpResponseContent();
            responseContent.readObject(dis);
        }
        // Cleared because it is derived from responseContent, which was just replaced.
        decompressedContent = null;
        dnsResolution = null;
        if (dis.readBoolean()) {
            dnsResolution = new DNSCacheResolution();
            dnsResolution.readObject(dis);
        }
        totalTime = dis.readLong();
        networkEstablishTime = dis.readLong();
        sslHandshakeTime = dis.readLong();
        requestTransmitTime = dis.readLong();
        responseHeaderWaitTime = dis.readLong();
        responseHeaderReceiveTime = dis.readLong();
        responseContentReceiveTime = dis.readLong();
        tcpClientIPAddress = ObjectTransfer.readObjectString(dis);
        tcpClientIPPort = dis.readInt();
        remoteTCPAddress = ObjectTransfer.readObjectString(dis);
        remoteTCPPort = dis.readInt();
        sslSessionId = ObjectTransfer.readObjectString(dis);
        socketCreateTimestamp = dis.readLong();
        tcpConnectionReuseCount = dis.readInt();
    }

}
