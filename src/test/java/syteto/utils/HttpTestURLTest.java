/*
 * Exercises HttpTestURL against three loopback servers the test opens itself: plain HTTP, HTTPS
 * with a self-signed certificate made with Bouncy Castle, and a next proxy that tunnels CONNECT
 * and forwards absolute-URL requests. serve runs each server's accept loop on its own thread and
 * each connection on another, and handle answers by request path so each path exercises one
 * response form. The static lists serverNames (SNI names seen by the HTTPS server) and proxyLog
 * (proxy request lines and Proxy-Authorization headers) are filled by server threads and read by
 * the tests after their calls. call builds the raw request text and runs one HttpTestURL with the
 * given pool, cookies, proxy and DNS context.
 */
package syteto.utils;

import static org.junit.jupiter.api.Assertions.*;

import java.io.*;
import java.math.BigInteger;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.*;
import java.security.cert.Certificate;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.net.ssl.*;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.*;

/**
 * HttpTestURL against a local HTTP and HTTPS server (self-made certificate), directly (names from a
 * hosts file) and through a next proxy on loopback.
 */
@Timeout(60)
class HttpTestURLTest {

    static ServerSocket httpServer, httpsServer, proxyServer;
    static List<String> serverNames = new CopyOnWriteArrayList<>(), proxyLog = new CopyOnWriteArrayList<>();

    @BeforeAll
    static void start() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keyPair = generator.generateKeyPair();
        X500Name name = new X500Name("CN=testhost.invalid");
        long now = System.currentTimeMillis();
        // Subject and issuer are the same name, so the certificate is self-signed; it is valid
        // from one day (86400000 ms) before now to one day after.
        Certificate cert = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(name, BigInteger.ONE,
                new Date(now - 86400000L), new Date(now + 86400000L), name, keyPair.getPublic()).build(new JcaContentSignerBuilder("SHA256withRSA").build(keyPair.getPrivate())));
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        // Loading with null creates an empty in-memory key store to hold the key and certificate.
        keyStore.load(null, null);
        keyStore.setKeyEntry("server", keyPair.getPrivate(), "pw".toCharArray(), new Certificate[] { cert });
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, "pw".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        // Only key managers are given, since this context serves the server side.
        context.init(kmf.getKeyManagers(), null, null);
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        // Port 0 picks a free port; the socket is bound to loopback with a backlog of 50.
        httpServer = serve(new ServerSocket(0, 50, loopback), false);
        httpsServer = serve(context.getServerSocketFactory().createServerSocket(0, 50, loopback), false);
        proxyServer = serve(new ServerSocket(0, 50, loopback), true);
    }

    @AfterAll
    static void stop() throws IOException {
        httpServer.close();
        httpsServer.close();
        proxyServer.close();
    }

    /**
     * The accept loop ends when the server socket is closed in stop, since accept then throws;
     * each connection is closed by try-with-resources when its handler returns.
     */
    static ServerSocket serve(ServerSocket server, boolean proxy) {
        new Thread(() -> {
            try {
                while (true) {
                    Socket socket = server.accept();
                    new Thread(() -> { try (socket) { if (proxy) proxy(socket); else handle(socket); } catch (Exception e) { } }).start();
                }
            } catch (IOException e) { }
        }).start();
        return server;
    }

    /**
     * Reads byte by byte up to LF and drops CR, so both CRLF and LF endings work; end of stream
     * before LF gives null, which ends the handler's request loop.
     */
    static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int b = in.read(); b != '\n'; b = in.read()) {
            if (b == -1) return null;
            if (b != '\r') line.append((char) b);
        }
        return line.toString();
    }

    // --- test server: keep-alive, Content-Length, chunked, gzip close-delimited, echo, broken chunks
    static void handle(Socket socket) throws Exception {
        if (socket instanceof SSLSocket) {
            // Reading the session forces the handshake, so the SNI names the client sent are known
            // before any request is read.
            for (SNIServerName sni : ((ExtendedSSLSession) ((SSLSocket) socket).getSession()).getRequestedServerNames())
                serverNames.add(((SNIHostName) sni).getAsciiName());
        }
        InputStream in = new BufferedInputStream(socket.getInputStream());
        OutputStream out = socket.getOutputStream();
        String requestLine;
        // Serves requests on one connection until the client closes it, which gives keep-alive.
        while ((requestLine = readLine(in)) != null) {
            Map<String, String> headers = new HashMap<>();
            for (String line = readLine(in); line.length() > 0; line = readLine(in))
                headers.put(line.substring(0, line.indexOf(':')).toLowerCase(), line.substring(line.indexOf(':') + 1).trim());
            byte[] body = in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0")));
            String path = requestLine.split(" ")[1].replaceFirst("^https?://[^/]*", "");
            String text = "HTTP/1.1 200 OK\r\n";
            if (path.equals("/cl")) {
                text += "Set-Cookie: s=1; Path=/\r\nContent-Length: 5\r\n\r\nhello";
            } else if (path.equals("/chunked")) {
                String cookie = "cookie=" + headers.get("cookie");
                // Echoes the Cookie header as one chunk with a chunk extension and a size in hex,
                // e.g. "cookie=s=1" is 10 bytes, sent as "a;ext=1", then the final zero-size
                // chunk.
                text += "Transfer-Encoding: chunked\r\n\r\n" + Integer.toHexString(cookie.length()) + ";ext=1\r\n" + cookie + "\r\n0\r\n\r\n";
            } else if (path.equals("/post")) {
                // The length adds 5 for the "echo:" prefix.
                text += "Content-Length: " + (body.length + 5) + "\r\n\r\necho:" + new String(body, StandardCharsets.ISO_8859_1);
            } else if (path.startsWith("/digest") && !headers.containsKey("authorization")) {
                // Offers Basic first and Digest second, so the client has to pick the Digest
                // challenge from several.
                text = "HTTP/1.1 401 Unauthorized\r\nWWW-Authenticate: Basic realm=\"r\"\r\nWWW-Authenticate: Digest realm=\"r\", nonce=\"n\", qop=\"auth\"\r\nContent-Length: 0\r\n\r\n";
            } else if (path.startsWith("/digest") || path.equals("/dav")) {
                String reply = requestLine.split(" ")[0] + " " + headers.get("authorization") + " " + headers.get("lock-token");
                // Replies with the method, the Authorization and Lock-Token headers it received,
                // and always returns lock token 7.
                text += "Lock-Token: <opaquelocktoken:7>\r\nContent-Length: " + reply.length() + "\r\n\r\n" + reply;
            } else if (path.equals("/badchunk")) {
                // The chunk claims 5 bytes but is followed by XX instead of CRLF, and no final
                // chunk comes.
                text += "Transfer-Encoding: chunked\r\n\r\n5\r\nhelloXX";
            } else if (path.equals("/gzipclose")) {
                // No Content-Length or chunking, so the gzip body ends only when return closes the
                // socket.
                out.write((text + "Content-Encoding: gzip\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
                out.write(Lib.gzip("closed".getBytes()));
                return;
            }
            out.write(text.getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
        }
    }

    // --- next proxy: CONNECT tunnels, absolute URLs forwarded
    static void proxy(Socket client) throws Exception {
        InputStream in = client.getInputStream();
        String requestLine = readLine(in);
        StringBuilder headers = new StringBuilder();
        for (String line = readLine(in); line.length() > 0; line = readLine(in)) {
            headers.append(line).append("\r\n");
            if (line.startsWith("Proxy-Authorization")) proxyLog.add(line);
        }
        proxyLog.add(requestLine);
        String[] parts = requestLine.split(" ");
        // A CONNECT target is only host:port, so a dummy scheme is added to let URI parse host and
        // port.
        URI target = new URI(parts[0].equals("CONNECT") ? "x://" + parts[1] : parts[1]);
        try (Socket server = new Socket(target.getHost(), target.getPort())) {
            if (parts[0].equals("CONNECT")) {
                // After a CONNECT the proxy only relays bytes, so TLS runs end to end through the
                // tunnel.
                client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes());
            } else {
                // Forwards the request line and the headers as received, Proxy-Authorization
                // included.
                server.getOutputStream().write((requestLine + "\r\n" + headers + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
            }
            // Copies client to server on a second thread and closes the server's output side when
            // the client is done, while this thread copies server to client until the server
            // closes.
            Thread upstream = new Thread(() -> { try { in.transferTo(server.getOutputStream()); server.shutdownOutput(); } catch (IOException e) { } });
            upstream.start();
            server.getInputStream().transferTo(client.getOutputStream());
        }
    }

    static HttpTestURL call(String protocol, String host, int port, String method, String path, HttpSocketPool pool, CookieHandler cookies, NextProxyConfig proxy, HttpTestURLDNSContext dns) throws IOException {
        String body = method.equals("POST") ? "a=1&b=2" : null;
        // The POST body "a=1&b=2" is 7 bytes, which matches the fixed Content-Length header.
        HttpTestURL url = new HttpTestURL(protocol, host, port, method + " " + path + " HTTP/1.1\r\nHost: " + host + "\r\nAccept-Encoding: gzip\r\n"
                + (body == null ? "" : "Content-Length: 7\r\n") + "\r\n", body == null ? null : body.getBytes(), 10, pool, cookies, null);
        url.setProxy(proxy);
        url.setDNSContext(dns);
        url.execute();
        return url;
    }

    @Test
    void getAndPostOverHttpAndHttpsDirectAndThroughNextProxy() throws Exception {
        File hosts = File.createTempFile("hosts", ".txt");
        // The hosts file maps both names to loopback, and its comment line shows that comments are
        // skipped.
        Files.writeString(hosts.toPath(), "# test hosts\n127.0.0.1   testhost.invalid  other.invalid\n");
        HttpTestURLDNSContext dns = new HttpTestURLDNSContext(new DNSCache(hosts.getPath()), 0);
        NextProxyConfig proxy = new NextProxyConfig(true, false, "127.0.0.1", proxyServer.getLocalPort(), "127.0.0.1", proxyServer.getLocalPort(), Base64Encoder.encode("u:p"), "");
        for (String protocol : new String[] { "http", "https" }) {
            for (boolean viaProxy : new boolean[] { false, true }) {
                int port = protocol.equals("http") ? httpServer.getLocalPort() : httpsServer.getLocalPort();
                // Direct calls use testhost.invalid, which only the hosts file resolves and which
                // matches the certificate's name, while proxied calls use localhost, which the
                // proxy resolves itself.
                String host = viaProxy ? "localhost" : "testhost.invalid";
                String info = protocol + (viaProxy ? " via proxy" : " direct");
                // A new pool and cookie handler for each pass make reuse counts and cookies start
                // over.
                HttpSocketPool pool = new HttpSocketPool("all", null, new SSLSessionCacheStatistic(), false);
                CookieHandler cookies = new CookieHandler();
                NextProxyConfig p = viaProxy ? proxy : null;
                HttpTestURLDNSContext d = viaProxy ? null : dns;
                HttpTestURL cl = call(protocol, host, port, "GET", "/cl", pool, cookies, p, d);
                assertEquals("hello", cl.getContentString(), info);
                if (!viaProxy) assertEquals(DNSCacheResolution.RESOLUTION_SOURCE_HOSTS_FILE, cl.getDNSPerformanceData().getResolutionSource());
                HttpTestURL chunked = call(protocol, host, port, "GET", "/chunked", pool, cookies, p, d);
                // The cookie set by /cl comes back in the second call, which also reuses the first
                // call's connection.
                assertEquals("cookie=s=1", chunked.getContentString(), info);
                assertEquals(1, chunked.getTcpConnectionReuseCount(), info + ": keep-alive");
                HttpTestURL closed = call(protocol, host, port, "GET", "/gzipclose", pool, cookies, p, d);
                assertEquals("closed", closed.getContentString(), info + closed.getShortResultText());
                HttpTestURL post = call(protocol, host, port, "POST", "/post", pool, cookies, p, d);
                assertEquals(200, post.getStatus(), info + " " + post.getShortResultText());
                assertEquals("echo:a=1&b=2", post.getContentString(), info);
                assertEquals(protocol.equals("https"), post.getSSLSessionId() != null);
                pool.closePool();
            }
        }
        // The direct HTTPS pass runs before the proxied one, so the first name recorded comes from
        // a call to testhost.invalid.
        assertEquals("testhost.invalid", serverNames.get(0));            // SNI
        // Plain HTTP through the proxy goes out as an absolute URL, HTTPS as a CONNECT tunnel.
        assertTrue(proxyLog.contains("GET http://localhost:" + httpServer.getLocalPort() + "/cl HTTP/1.1"), proxyLog.toString());
        assertTrue(proxyLog.contains("CONNECT localhost:" + httpsServer.getLocalPort() + " HTTP/1.1"), proxyLog.toString());
        assertTrue(proxyLog.contains("Proxy-Authorization: Basic " + Base64Encoder.encode("u:p")));
        hosts.delete();
    }

    @Test
    void bandwidthLimitGivesNoCreditForIdleTime() throws Exception {
        HttpSocketPool pool = new HttpSocketPool("all", false);
        pool.setDownlinkBandwidth(1);       // 125 bytes per second: the 68 bytes of /cl take about 0.5 s
        for (int i = 0; i < 2; i++) {
            // The pause before each call leaves the connection idle, so a limiter that credited
            // idle time would let the call run unthrottled.
            Thread.sleep(1500);
            long start = System.nanoTime();
            HttpTestURL cl = call("http", "127.0.0.1", httpServer.getLocalPort(), "GET", "/cl", pool, null, null, null);
            assertEquals("hello", cl.getContentString());
            // The first call opens a connection and the second reuses it, so the limit has to hold
            // on a reused connection too.
            assertEquals(i, cl.getTcpConnectionReuseCount());
            assertTrue(System.nanoTime() - start > 400000000L, "call " + i + " not throttled");
        }
        pool.closePool();
    }

    @Test
    void httpsToAHostNameThatIsNoSNIHostNameIsRetriedWithoutSNI() throws Exception {
        File hosts = File.createTempFile("hosts", ".txt");
        // An underscore is not allowed in an SNI host name, so the call only returns 200 if the
        // connection is set up again without SNI.
        Files.writeString(hosts.toPath(), "127.0.0.1   under_score.invalid\n");
        HttpTestURLDNSContext dns = new HttpTestURLDNSContext(new DNSCache(hosts.getPath()), 0);
        HttpTestURL cl = call("https", "under_score.invalid", httpsServer.getLocalPort(), "GET", "/cl", null, null, null, dns);
        assertEquals(200, cl.getStatus(), cl.getShortResultText());
        assertEquals("hello", cl.getContentString());
        hosts.delete();
    }

    @Test
    void failuresGiveNegativeStatusAndStepAndSurviveTheResultFile() throws Exception {
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        // Binding and closing again yields a loopback port where nothing listens, so the connect
        // is refused.
        closed.close();
        HttpTestURL refused = call("http", "127.0.0.1", closed.getLocalPort(), "GET", "/", null, null, null, null);
        assertEquals(HttpTestURL.STATUS_NETWORK_CONNECT_FAILED, refused.getStatus());
        assertEquals(HttpTestURL.EXECUTION_STEP_OPEN_NETWORK_CONNECTION, refused.getExecutionStep());

        HttpTestURL bad = call("http", "127.0.0.1", httpServer.getLocalPort(), "GET", "/badchunk", null, null, null, null);
        assertEquals(HttpTestURL.STATUS_HTTP_PROTOCOL_VIOLATION, bad.getStatus());
        assertEquals(HttpTestURL.STATUS_TYPE_HTTP_PROTOCOL_VIOLATION, bad.getStatusType());
        assertEquals(HttpTestURL.EXECUTION_STEP_RECEIVE_RESPONSE_CONTENT, bad.getExecutionStep());

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Writes the failed result and reads it into an empty HttpTestURL; status, failure, header
        // and request text must survive.
        bad.writeObject(new DataOutputStream(bytes));
        HttpTestURL copy = new HttpTestURL();
        copy.readObject(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        assertEquals(bad.getStatus(), copy.getStatus());
        assertEquals(bad.getFailureException().toString(), copy.getFailureException().toString());
        assertEquals(bad.getHeader(), copy.getHeader());
        assertEquals("GET http://127.0.0.1:" + httpServer.getLocalPort() + "/badchunk", copy.getRequestInfoText());
    }

    @Test
    void digestChallengeIsAnsweredOnceAndUnlockSendsTheTokenOfItsLock() throws Exception {
        int port = httpServer.getLocalPort();
        HttpTestURL digest = new HttpTestURL("http", "127.0.0.1", port, "GET /digest?a=1 HTTP/1.1\r\nHost: x\r\n\r\n", null, 10, null, null, null);
        digest.setDigestAuthentication(new DigestAuthContext("u", "p"));
        assertEquals(200, digest.execute());
        // The reply echoes the Authorization header sent on the retry; it carries the challenge's
        // realm, nonce and qop, the full URI with its query, and nonce count 1.
        assertTrue(digest.getContentString().startsWith("GET Digest username=\"u\", realm=\"r\", nonce=\"n\", uri=\"/digest?a=1\", qop=auth, nc=00000001"), digest.getContentString());
        // Without a digest context the 401 answer stays the result.
        assertEquals(401, call("http", "127.0.0.1", port, "GET", "/digest", null, null, null, null).getStatus());

        WebDavLockTokenTable locks = new WebDavLockTokenTable();
        for (String method : new String[] { "LOCK", "UNLOCK" }) {
            HttpTestURL dav = new HttpTestURL("http", "127.0.0.1", port, method + " /dav HTTP/1.1\r\nHost: x\r\nLock-Token: <opaquelocktoken:recorded>\r\n\r\n", null, 10, null, null, null);
            dav.setWebDavLockTokenTable(locks);
            dav.execute();
            // LOCK sends the recorded token as it stands, and the server's answer stores token 7
            // in the table, so UNLOCK sends 7 instead of the recorded one.
            assertEquals(method + " null <opaquelocktoken:" + (method.equals("LOCK") ? "recorded>" : "7>"), dav.getContentString());
        }
    }
}
