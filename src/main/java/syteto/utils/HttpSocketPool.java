/*
 * Hands out network connections as HttpSocketPoolItem objects and takes them back, so that a later
 * request to the same target can reuse an open connection. getSocketFromPool looks for a free
 * connection under a key built from the target; if none is found, getNewSocket and openSocket do
 * the TCP connect (with retries), the optional CONNECT tunnel and the TLS handshake, and time each
 * step. returnSocketToPool parks the item under its key, and closeFreeSockets and closePool close
 * idle ones. The free lists, counters, seen session ids and the TLS context are guarded by the
 * pool's own monitor, while connects and handshakes run outside it.
 */
package syteto.utils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SNIHostName;
import javax.net.ssl.SNIServerName;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.X509ExtendedKeyManager;

import syteto.proxysniffer.DPClientCertContainer;
import syteto.proxysniffer.DPClientCertContainerItem;
import syteto.proxysniffer.PKCS12Container;
import syteto.proxysniffer.PKCS12ContainerItem;

/**
 * The network connections of a recorder or of a simulated user, kept open for reuse (HTTP
 * keep-alive). A connection is pooled under its target (address, port, TLS, SNI name, next
 * proxy): getSocketFromPool() hands out a free one or opens a new one, returnSocketToPool() takes
 * it back or closes it.
 *
 * TLS is done by the JDK (javax.net.ssl). Server certificates are not checked (the programs
 * measure servers, they do not judge them); the client certificate comes from the credentials
 * set, else from the active item of the PKCS#12 container, else from the active DER/PEM item.
 * With an SSL session cache (an object from SSLInit.getNewSslSessionCache) the connections of
 * this pool resume TLS sessions; without one every handshake is a full one. A TLS connection to
 * a next proxy is tunnelled with CONNECT.
 */
public class HttpSocketPool {

    /**
     * Values for setSslHandshakeRandomGeneratorType. getSSLContext has a case only for
     * JAVA_DEFAULT and FAST, so IAIK_DEFAULT, like the initial -1, takes the
     * SSLInit.getSecureRandom() branch.
     */
    public static final int SSL_HANDSHAKE_RANDOM_GENERATOR_TYPE_JAVA_DEFAULT = 1;
    public static final int SSL_HANDSHAKE_RANDOM_GENERATOR_TYPE_IAIK_DEFAULT = 2;
    public static final int SSL_HANDSHAKE_RANDOM_GENERATOR_TYPE_FAST = 3;

    /**
     * Compared case-insensitively by getProtocols; "all" and unknown values leave the choice to
     * sslcmode or the JDK defaults.
     */
    private String sslVersion;
    /**
     * Only checked for null, and for being an SSLContext whose session timeout is copied; it
     * decides whether getSSLContext keeps one context.
     */
    private Object sslSessionCache;
    private SSLSessionCacheStatistic sslStatistic;
    private boolean sslcmode;
    private boolean allowLegacyRenegotiation = false;
    private boolean supportEllipticCurves = true;
    private boolean hintUseSNI = true;
    private boolean sniCritical = false;
    private int sslHandshakeRandomGeneratorType = -1;
    private int soTimeout = 0;                  // ms, 0 = none
    /**
     * Handed unchanged to each new HttpSocketPoolItem; -1 is the initial value.
     */
    private int downlinkBandwidth = -1;         // kbit/s
    private int uplinkBandwidth = -1;           // kbit/s
    private String clientIpAddress = null;
    private LogVectorInterface log = null;
    private boolean sslLog = false;

    private X509Certificate[] clientCertificateChain = null;
    private PrivateKey clientPrivateKey = null;
    private PKCS12Container pkcs12Container = null;
    private DPClientCertContainer dpClientCertContainer = null;

    /**
     * Pool key to the idle connections of that target; used as a stack, the last returned is
     * handed out first.
     */
    private Hashtable<String, Vector<HttpSocketPoolItem>> freeSockets = new Hashtable<String, Vector<HttpSocketPoolItem>>();
    private SSLContext sslContext = null;
    /**
     * Hex ids of all TLS sessions seen by this pool, used to classify a handshake as resumed;
     * entries are never removed.
     */
    private HashSet<String> seenSessionIds = new HashSet<String>();
    private boolean closed = false;
    private int createCount = 0;
    private int reuseCount = 0;

    public HttpSocketPool(String sslVersion, boolean sslcmode) {
        this(null, sslVersion, null, null, sslcmode);
    }

    public HttpSocketPool(String sslVersion, Object sslSessionCache, boolean sslcmode) {
        this(null, sslVersion, sslSessionCache, null, sslcmode);
    }

    public HttpSocketPool(String sslVersion, Object sslSessionCache, SSLSessionCacheStatistic sslStatistic, boolean sslcmode) {
        this(null, sslVersion, sslSessionCache, sslStatistic, sslcmode);
    }

    /**
     * logVectorObject: a LogVectorInterface that receives the pool's debug lines (or null).
     * sslVersion: "all", "v2", "v3", "tls", "tls11", "tls12" or "tls13". sslcmode: TLS
     * compatibility mode for old servers (offer TLS 1.2 at most).
     */
    public HttpSocketPool(Object logVectorObject, String sslVersion, Object sslSessionCache, SSLSessionCacheStatistic sslStatistic, boolean sslcmode) {
        // An object that does not implement LogVectorInterface is accepted but gives no logging; a
        // null sslVersion becomes "all".
        this.log = (logVectorObject instanceof LogVectorInterface) ? (LogVectorInterface) logVectorObject : null;
        this.sslVersion = (sslVersion == null) ? "all" : sslVersion;
        this.sslSessionCache = sslSessionCache;
        this.sslStatistic = sslStatistic;
        this.sslcmode = sslcmode;
    }

    // --- settings

    public void setlogVectorObject(Object logVectorObject) {
        this.log = (logVectorObject instanceof LogVectorInterface) ? (LogVectorInterface) logVectorObject : null;
    }

    public void enableSslLog() {
        sslLog = true;
    }

    public String getSSLVersion() {
        return sslVersion;
    }

    public void setAllowLegacyRenegotiation(boolean allow) {
        this.allowLegacyRenegotiation = allow;
    }

    public boolean getAllowLegacyRenegotiation() {
        return allowLegacyRenegotiation;
    }

    /**
     * false removes the cipher suites with elliptic curve key exchange or signature.
     */
    public void setSupportEllipticCurves(boolean support) {
        this.supportEllipticCurves = support;
    }

    public boolean getSupportEllipticCurves() {
        return supportEllipticCurves;
    }

    /**
     * Send the host name as SNI in the TLS handshake (never for an IP address).
     */
    public void setHintUseSNI(boolean useSNI) {
        this.hintUseSNI = useSNI;
    }

    /**
     * false: a handshake that fails with SNI is repeated once without SNI.
     */
    public void setSniCritical(boolean critical) {
        this.sniCritical = critical;
    }

    public boolean isSniCritical() {
        return sniCritical;
    }

    public synchronized void setSslHandshakeRandomGeneratorType(int type) {
        this.sslHandshakeRandomGeneratorType = type;
        // Drops the cached context so that the next handshake builds one with the new random
        // generator.
        sslContext = null;
    }

    /**
     * Read timeout of the connections in seconds.
     */
    public void setSoTimeout(int seconds) {
        // Negative values become 0 (no timeout). The value applies only to connections opened
        // afterwards, both as connect timeout and as read timeout.
        this.soTimeout = Math.max(0, seconds) * 1000;
    }

    public void setDownlinkBandwidth(long kbitPerSecond) {
        // The long is narrowed to int without a range check.
        this.downlinkBandwidth = (int) kbitPerSecond;
    }

    public void setUplinkBandwidth(long kbitPerSecond) {
        this.uplinkBandwidth = (int) kbitPerSecond;
    }

    /**
     * The local IP address new connections are bound to (multihomed load generator).
     */
    public void setClientIpAddress(String clientIpAddress) {
        this.clientIpAddress = clientIpAddress;
    }

    public synchronized void setClientCredentials(X509Certificate[] certificateChain, PrivateKey privateKey) {
        this.clientCertificateChain = certificateChain;
        this.clientPrivateKey = privateKey;
    }

    public synchronized void clearAllClientCredentials() {
        clientCertificateChain = null;
        clientPrivateKey = null;
        pkcs12Container = null;
        dpClientCertContainer = null;
    }

    public synchronized void setPKCS12Container(PKCS12Container pkcs12Container) {
        this.pkcs12Container = pkcs12Container;
    }

    public synchronized void setDPClientCertContainer(DPClientCertContainer dpClientCertContainer) {
        this.dpClientCertContainer = dpClientCertContainer;
    }

    // --- the client certificate offered now: explicit credentials, PKCS#12, DER/PEM
    private synchronized Object[] getClientCredentials() {
        // Explicit credentials count only when both chain and key are set; otherwise the
        // containers are asked for their active item at every call. The result is a two-element
        // array: chain, then private key.
        if (clientCertificateChain != null && clientPrivateKey != null) {
            return new Object[] { clientCertificateChain, clientPrivateKey };
        }
        PKCS12ContainerItem pkcs12Item = (pkcs12Container == null) ? null : pkcs12Container.getActiveItem();
        if (pkcs12Item != null) {
            return new Object[] { pkcs12Item.getCertificateChain(), pkcs12Item.getPrivateKey() };
        }
        DPClientCertContainerItem dpItem = (dpClientCertContainer == null) ? null : dpClientCertContainer.getActiveItem();
        // The DER/PEM item is skipped when it has no certificate chain; its private key is not
        // checked.
        if (dpItem != null && dpItem.getCertificateChain() != null) {
            return new Object[] { dpItem.getCertificateChain(), dpItem.getPrivateKey() };
        }
        return null;
    }

    // --- statistic

    public synchronized int getCreateCount() {
        return createCount;
    }

    public synchronized int getReuseCount() {
        return reuseCount;
    }

    /**
     * The last reused connection turned out to be closed by the server: it does not count as
     * reused.
     */
    public synchronized void markFailedReuse() {
        // Never goes below 0, even when called more often than connections were reused.
        if (reuseCount > 0) {
            reuseCount--;
        }
    }

    // --- connections

    private static String getPoolKey(String host, String sniHostName, int port, boolean ssl, NextProxyConfig proxy) {
        String key = host.toLowerCase() + ":" + port + ":" + (ssl ? "ssl:" + sniHostName : "plain");
        if (proxy != null) {
            key += ":via:" + proxy.getHttpsHost() + ":" + proxy.getHttpsPort();
        }
        return key;
    }

    // --- nextProxyConfig counts only for TLS connections to a host not excluded from the proxy
    private static NextProxyConfig getTunnelProxy(String host, boolean ssl, NextProxyConfig nextProxyConfig) {
        // Plain HTTP connections never go through the next proxy here, so their key never has a
        // proxy part.
        if (ssl && nextProxyConfig != null && nextProxyConfig.isProxyFor("https", host)) {
            return nextProxyConfig;
        }
        return null;
    }

    /**
     * A free connection to the target, or a new one. host is a name or IP address, sniHostName
     * the TLS server name (null = host if it is a name), nextProxyConfig is used for TLS only.
     */
    public HttpSocketPoolItem getSocketFromPool(String host, String sniHostName, int port, boolean ssl, NextProxyConfig nextProxyConfig, HttpTestURLSetExecutionStepInterface callback) throws IOException {
        // The proxy is resolved before the lookup so that connections through a proxy and direct
        // ones are never mixed.
        String key = getPoolKey(host, sniHostName, port, ssl, getTunnelProxy(host, ssl, nextProxyConfig));
        synchronized (this) {
            Vector<HttpSocketPoolItem> items = freeSockets.get(key);
            while (items != null && items.size() > 0) {
                // Taken from the end: the most recently returned connection. Closed items are
                // dropped from the list without being counted.
                HttpSocketPoolItem item = items.remove(items.size() - 1);
                if (item.isClosed()) {
                    continue;
                }
                item.markReused();
                reuseCount++;
                if (log != null) log.log("socket pool: reuse connection to " + key + " (" + item.getReuseCount() + ". reuse)");
                if (callback != null) {
                    // A reused connection reports its stored addresses to the callback, just as a
                    // new one reports those of its fresh socket.
                    callback.setTcpClientIPAddress(item.getLocalTCPAddress());
                    callback.setTcpClientIPPort(item.getLocalTCPPort());
                    callback.setRemoteTCPAddress(item.getRemoteTCPAddress());
                    callback.setRemoteTCPPort(item.getRemoteTCPPort());
                }
                return item;
            }
        }
        // The lock is released before the new connection is opened, so a slow connect does not
        // block other users of the pool, and two threads can both open a connection to the same
        // target. Only one connect attempt is made here.
        return getNewSocket(host, sniHostName, port, ssl, nextProxyConfig, 1, callback);
    }

    public HttpSocketPoolItem getNewSocket(String host, String sniHostName, int port, boolean ssl, NextProxyConfig nextProxyConfig, HttpTestURLSetExecutionStepInterface callback) throws IOException {
        return getNewSocket(host, sniHostName, port, ssl, nextProxyConfig, 1, callback);
    }

    /**
     * Opens a new connection; a refused or timed out TCP connect is tried up to
     * maxConnectAttempts times.
     */
    public HttpSocketPoolItem getNewSocket(String host, String sniHostName, int port, boolean ssl, NextProxyConfig nextProxyConfig, int maxConnectAttempts, HttpTestURLSetExecutionStepInterface callback) throws IOException {
        NextProxyConfig proxy = getTunnelProxy(host, ssl, nextProxyConfig);
        String key = getPoolKey(host, sniHostName, port, ssl, proxy);
        // The TLS server name falls back to the host; SNI is skipped when that name is an IP
        // address.
        String serverName = (sniHostName != null) ? sniHostName : host;
        boolean useSNI = hintUseSNI && !DNSCache.isIpAddress(serverName);
        try {
            return openSocket(key, host, serverName, port, ssl, useSNI, proxy, maxConnectAttempts, callback);
        } catch (SSLException e) {
            // Only an SSLException leads to the retry, which includes handshake failures, an
            // unusable SNI name and an unsupported protocol version from handshake(). The retry
            // opens a fresh TCP connection and counts as a second creation, but keeps the same
            // pool key.
            if (!useSNI || sniCritical) {
                throw e;
            }
            if (log != null) log.log("socket pool: TLS handshake with SNI " + serverName + " failed (" + e.getMessage() + ") - retry without SNI");
            return openSocket(key, host, serverName, port, ssl, false, proxy, maxConnectAttempts, callback);
        }
    }

    private HttpSocketPoolItem openSocket(String key, String host, String serverName, int port, boolean ssl, boolean useSNI, NextProxyConfig proxy, int maxConnectAttempts, HttpTestURLSetExecutionStepInterface callback) throws IOException {
        synchronized (this) {
            // Counted before connecting, so failed attempts to open a connection are counted too.
            createCount++;
        }
        // Step 1 marks the TCP connect phase; step 11 below marks the TLS handshake.
        if (callback != null) callback.setExecutionStep(1);
        String connectHost = (proxy != null) ? proxy.getHttpsHost() : host;
        int connectPort = (proxy != null) ? proxy.getHttpsPort() : port;

        long startTime = System.nanoTime();
        Socket socket = null;
        // Each failed attempt closes its socket. Only ConnectException and SocketTimeoutException
        // are repeated, immediately and with no pause; for example with maxConnectAttempts 3, two
        // refused connects followed by a success return the third socket, while an unknown host
        // fails at the first attempt.
        for (int attempt = 1; socket == null; attempt++) {
            Socket newSocket = new Socket();
            try {
                if (clientIpAddress != null) {
                    // Port 0 lets the system pick the local port on the chosen address.
                    newSocket.bind(new InetSocketAddress(clientIpAddress, 0));
                }
                newSocket.connect(new InetSocketAddress(connectHost, connectPort), soTimeout);
                socket = newSocket;
            } catch (IOException e) {
                newSocket.close();
                if (attempt >= maxConnectAttempts || !(e instanceof ConnectException || e instanceof SocketTimeoutException)) {
                    throw e;
                }
            }
        }
        socket.setTcpNoDelay(true);
        // The same soTimeout as the connect; 0 means reads can block without limit.
        socket.setSoTimeout(soTimeout);
        if (callback != null) {
            // Through a proxy these are the addresses of the connection to the proxy, not to the
            // target.
            callback.setTcpClientIPAddress(socket.getLocalAddress().getHostAddress());
            callback.setTcpClientIPPort(socket.getLocalPort());
            callback.setRemoteTCPAddress(socket.getInetAddress().getHostAddress());
            callback.setRemoteTCPPort(socket.getPort());
        }
        try {
            if (proxy != null) {
                connectTunnel(socket, host, port, proxy);
            }
            // In milliseconds and measured from before the first connect attempt, so it includes
            // failed attempts and the CONNECT tunnel.
            long networkEstablishTime = (System.nanoTime() - startTime) / 1000000L;
            long sslHandshakeTime = -1;
            if (ssl) {
                if (callback != null) callback.setExecutionStep(11);
                startTime = System.nanoTime();
                // The plain socket is wrapped; from here on all traffic goes through the
                // SSLSocket. A plain connection keeps sslHandshakeTime at -1.
                socket = handshake(socket, serverName, port, useSNI);
                sslHandshakeTime = (System.nanoTime() - startTime) / 1000000L;
            }
            HttpSocketPoolItem item = new HttpSocketPoolItem(key, socket, networkEstablishTime, sslHandshakeTime, downlinkBandwidth, uplinkBandwidth);
            if (log != null) log.log("socket pool: new connection to " + key + " (" + networkEstablishTime + " ms" + (ssl ? ", TLS handshake " + sslHandshakeTime + " ms" : "") + ")");
            return item;
        } catch (IOException e) {
            // Closes the connection on a failed tunnel or handshake so that no socket leaks before
            // the exception reaches the caller.
            socket.close();
            throw e;
        }
    }

    // --- CONNECT host:port through the next proxy
    private void connectTunnel(Socket socket, String host, int port, NextProxyConfig proxy) throws IOException {
        StringBuffer request = new StringBuffer();
        // The tunnel target is the host given by the caller, not the SNI name.
        request.append("CONNECT " + host + ":" + port + " HTTP/1.1\r\n");
        request.append("Host: " + host + ":" + port + "\r\n");
        if (proxy.getProxyAuthorizationHeaderValue() != null) {
            request.append("Proxy-Authorization: " + proxy.getProxyAuthorizationHeaderValue() + "\r\n");
        }
        request.append("\r\n");
        OutputStream out = socket.getOutputStream();
        out.write(request.toString().getBytes(StandardCharsets.ISO_8859_1));
        out.flush();
        // one byte at a time: nothing after the header may be taken from the socket
        HttpResponseHeader response = new HttpResponseHeader(new BufferedInputStream(socket.getInputStream(), 1), log);
        // Any status other than exactly 200, including other 2xx codes, fails the connection;
        // element 0 of the header vector is the status line.
        if (response.getHttpStatusCode() != 200) {
            throw new IOException("next proxy " + proxy.getHttpsHost() + ":" + proxy.getHttpsPort() + " refused CONNECT to " + host + ":" + port + ": " + response.getHeaderVector().elementAt(0));
        }
    }

    private SSLSocket handshake(Socket socket, String serverName, int port, boolean useSNI) throws IOException {
        // The last argument true makes closing the SSLSocket also close the wrapped socket.
        // serverName and port are given so that the JDK can look up a cached session for them.
        SSLSocket sslSocket = (SSLSocket) getSSLContext().getSocketFactory().createSocket(socket, serverName, port, true);
        SSLParameters parameters = sslSocket.getSSLParameters();
        List<SNIServerName> serverNames = new ArrayList<SNIServerName>();
        if (useSNI) {
            try {
                serverNames.add(new SNIHostName(serverName));
            } catch (IllegalArgumentException e) {
                throw new SSLException("SNI host name " + serverName + " not usable: " + e.getMessage(), e);
            }
        }
        // The list is set also when empty: an empty list keeps the JDK from sending the host name
        // as SNI on its own.
        parameters.setServerNames(serverNames);
        String[] protocols = getProtocols();
        if (protocols != null) {
            parameters.setProtocols(protocols);
        }
        if (!supportEllipticCurves) {
            ArrayList<String> suites = new ArrayList<String>();
            String[] enabled = sslSocket.getEnabledCipherSuites();
            for (int i = 0; i < enabled.length; i++) {
                // Drops every suite whose name contains "_EC", for example
                // TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256 or TLS_ECDH_ECDSA_WITH_AES_128_CBC_SHA,
                // and keeps TLS_RSA_WITH_AES_128_GCM_SHA256 and TLS 1.3 names such as
                // TLS_AES_128_GCM_SHA256.
                if (enabled[i].indexOf("_EC") == -1) {
                    suites.add(enabled[i]);
                }
            }
            parameters.setCipherSuites(suites.toArray(new String[0]));
        }
        sslSocket.setSSLParameters(parameters);
        // Wall clock in milliseconds, comparable with SSLSession.getCreationTime() below.
        long handshakeStart = System.currentTimeMillis();
        try {
            sslSocket.startHandshake();
        } catch (IllegalArgumentException e) {
            // Turned into an SSLException, so in getNewSocket it also leads to the retry without
            // SNI.
            throw new SSLException("TLS protocol " + sslVersion + " not supported: " + e.getMessage(), e);
        }
        SSLSession session = sslSocket.getSession();
        String sessionId = new HexString(session.getId()).getBytesAsHex();
        boolean reused;
        synchronized (this) {
            // Counted as resumed if this pool has seen the session id before or the session was
            // created before this handshake began; the check and the insert share one lock so
            // parallel handshakes see each other's ids.
            reused = seenSessionIds.contains(sessionId) || session.getCreationTime() < handshakeStart;
            seenSessionIds.add(sessionId);
        }
        if (sslStatistic != null) {
            sslStatistic.addSSLSession(reused);
        }
        if (sslLog && log != null) {
            log.log("TLS handshake with " + serverName + ":" + port + (useSNI ? " (SNI)" : "") + ": " + session.getProtocol() + ", " + session.getCipherSuite() + ", session " + (reused ? "resumed" : "new") + " " + sessionId);
        }
        return sslSocket;
    }

    private String[] getProtocols() {
        String version = sslVersion.toLowerCase();
        // For example "TLS12" becomes { "TLSv1.2" }. A null result keeps the JDK's default
        // protocols; sslcmode matters only for "all" and unknown values.
        if (version.equals("v2")) return new String[] { "SSLv2Hello", "SSLv3" };
        if (version.equals("v3")) return new String[] { "SSLv3" };
        if (version.equals("tls")) return new String[] { "TLSv1" };
        if (version.equals("tls11")) return new String[] { "TLSv1.1" };
        if (version.equals("tls12")) return new String[] { "TLSv1.2" };
        if (version.equals("tls13")) return new String[] { "TLSv1.3" };
        if (sslcmode) return new String[] { "TLSv1", "TLSv1.1", "TLSv1.2" };
        return null;
    }

    // --- one context per pool keeps the pool's TLS sessions; without session cache a new one per handshake
    private synchronized SSLContext getSSLContext() throws IOException {
        // A context is reused only when a session cache was given. Without one a new context, and
        // with it a new empty session store, is built for every handshake, so sessions are not
        // resumed.
        if (sslContext != null && sslSessionCache != null) {
            return sslContext;
        }
        try {
            SecureRandom random;
            switch (sslHandshakeRandomGeneratorType) {
                case SSL_HANDSHAKE_RANDOM_GENERATOR_TYPE_JAVA_DEFAULT:
                    random = new SecureRandom();
                    break;
                case SSL_HANDSHAKE_RANDOM_GENERATOR_TYPE_FAST:
                    random = SecureRandom.getInstance("SHA1PRNG");
                    break;
                default:
                    random = SSLInit.getSecureRandom();
            }
            SSLContext context = SSLContext.getInstance("TLS");
            // The key manager is bound to this pool and asks for the credentials at each
            // handshake, so credentials changed later are also used by a cached context.
            context.init(new KeyManager[] { new PoolKeyManager() }, SSLInit.getTrustAllManagers(), random);
            if (sslSessionCache instanceof SSLContext) {
                context.getClientSessionContext().setSessionTimeout(((SSLContext) sslSessionCache).getClientSessionContext().getSessionTimeout());
            }
            sslContext = context;
            return context;
        } catch (Exception e) {
            // Wrapped as a plain IOException, which getNewSocket does not retry without SNI.
            throw new IOException("unable to create TLS context: " + e, e);
        }
    }

    // --- offers the pool's current client certificate
    private class PoolKeyManager extends X509ExtendedKeyManager {
        public String[] getClientAliases(String keyType, Principal[] issuers) {
            // "client" is a fixed alias; the methods below ignore it and return the current
            // credentials.
            return (getClientCredentials() == null) ? null : new String[] { "client" };
        }

        public String chooseClientAlias(String[] keyTypes, Principal[] issuers, Socket socket) {
            return (getClientCredentials() == null) ? null : "client";
        }

        public String chooseEngineClientAlias(String[] keyTypes, Principal[] issuers, javax.net.ssl.SSLEngine engine) {
            return chooseClientAlias(keyTypes, issuers, null);
        }

        /**
         * The pool acts only as a TLS client, so no server alias exists.
         */
        public String[] getServerAliases(String keyType, Principal[] issuers) {
            return null;
        }

        public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket) {
            return null;
        }

        public X509Certificate[] getCertificateChain(String alias) {
            Object[] credentials = getClientCredentials();
            return (credentials == null) ? null : (X509Certificate[]) credentials[0];
        }

        public PrivateKey getPrivateKey(String alias) {
            Object[] credentials = getClientCredentials();
            return (credentials == null) ? null : (PrivateKey) credentials[1];
        }
    }

    /**
     * Takes a connection back: closeSocket (or a closed pool) closes it, otherwise it waits for
     * the next request to the same target.
     */
    public void returnSocketToPool(HttpSocketPoolItem item, boolean closeSocket) {
        // Null is ignored so callers can return whatever they hold, even when opening failed.
        if (item == null) {
            return;
        }
        synchronized (this) {
            // A closed pool or an item whose connection is already closed is not parked but closed
            // below.
            if (!closeSocket && !closed && !item.isClosed()) {
                Vector<HttpSocketPoolItem> items = freeSockets.get(item.getPoolKey());
                if (items == null) {
                    items = new Vector<HttpSocketPoolItem>();
                    freeSockets.put(item.getPoolKey(), items);
                }
                // The same item returned twice is kept only once, so it cannot be handed to two
                // users at once.
                if (!items.contains(item)) {
                    item.markReturned();
                    items.addElement(item);
                }
                return;
            }
        }
        // Closing happens outside the lock, so slow closing does not block other threads.
        item.close();
    }

    /**
     * Closes the free connections unused for more than maxIdleSeconds; -1 closes all.
     */
    public synchronized void closeFreeSockets(int maxIdleSeconds) {
        // For example with maxIdleSeconds 30, items last used more than 30000 ms before now are
        // closed. Each list is walked from the end so that removing an element does not skip the
        // next one; emptied lists stay in the table.
        long limit = System.currentTimeMillis() - maxIdleSeconds * 1000L;
        Enumeration<Vector<HttpSocketPoolItem>> lists = freeSockets.elements();
        while (lists.hasMoreElements()) {
            Vector<HttpSocketPoolItem> items = lists.nextElement();
            for (int i = items.size() - 1; i >= 0; i--) {
                if (maxIdleSeconds < 0 || items.elementAt(i).getLastUseTimestamp() < limit) {
                    items.elementAt(i).close();
                    items.removeElementAt(i);
                }
            }
        }
    }

    /**
     * Closes all free connections; connections returned later are closed too.
     */
    public synchronized void closePool() {
        // closed is set last, under the same lock, so returnSocketToPool closes every later
        // returned item instead of parking it.
        closeFreeSockets(-1);
        freeSockets.clear();
        closed = true;
    }

}
