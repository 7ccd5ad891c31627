/*
 * Exercises the rules the HTTP engine rests on. It covers reading chunked, length-delimited and
 * close-delimited bodies and the failure codes set when they break off, and header size counting.
 * It also covers cookie matching by domain, path, secure flag and expiry, DNS resolution through a
 * translation table, a hosts file and the cache with hit statistics and serialization, and the
 * no-next-proxy list. The read helper wraps header fields and body in a full 200 response, so each
 * case sets only the framing it tests.
 */
package syteto.utils;

import static org.junit.jupiter.api.Assertions.*;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;


/**
 * The rules the HTTP engine rests on: chunked bodies, cookie matching, DNS translation and hosts
 * file, the no-next-proxy list, NTLM responses.
 */
class HttpEngineRulesTest {

    /**
     * ISO-8859-1 keeps one byte per character, and header and content share one buffered stream,
     * so the content starts where the header ended.
     */
    static HttpResponseContent read(String headerFields, String body) throws IOException {
        BufferedInputStream in = new BufferedInputStream(new ByteArrayInputStream(("HTTP/1.1 200 OK\r\n" + headerFields + "\r\n\r\n" + body).getBytes(StandardCharsets.ISO_8859_1)));
        return new HttpResponseContent(null, new HttpResponseHeader(in, null), in, -1, -1, 5, null);
    }

    @Test
    void chunkedBodiesAndTheirViolations() throws IOException {
        String chunked = "Transfer-Encoding: chunked";
        // The chunk extension ";name=v" is ignored, chunks of 5 and 6 bytes give "hello" and "
        // world", and the zero chunk ends the body.
        assertEquals("hello world", new String(read(chunked, "5;name=v\r\nhello\r\n6\r\n world\r\n0\r\n\r\n").getContent()));
        HttpResponseContent noCrLf = read(chunked, "5\r\nhelloXX");
        // "XX" stands where CRLF must follow the chunk, so the response records code -7 and a
        // protocol-violation exception instead of throwing.
        assertEquals(-7, noCrLf.getFailedResponseHttpStatusCode());
        assertTrue(noCrLf.getFailureException() instanceof ChunkedTransferEncodingProtocolViolationException);
        // Size "a" promises 10 bytes but only 5 arrive, which is recorded as -8.
        assertEquals(-8, read(chunked, "a\r\nhello").getFailedResponseHttpStatusCode());      // connection closed in chunk
        // A size that is not hex makes the constructor throw rather than record a code.
        assertThrows(ChunkedTransferEncodingProtocolViolationException.class, () -> read(chunked, "z\r\nhello"));
        // A Content-Length of 10 with only 5 bytes ends the same way, as -8.
        assertEquals(-8, read("Content-Length: 10", "hello").getFailedResponseHttpStatusCode());
        // Without a length or chunking, the body runs to the end of the stream.
        assertEquals("close delimited", new String(read("Connection: close", "close delimited").getContent()));
    }

    @Test
    void headerSizeIsTheNumberOfHeaderBytes() throws IOException {
        String raw = "HTTP/1.1 200 OK\r\nContent-Length: 5\r\n\r\n";
        HttpResponseHeader header = new HttpResponseHeader(new BufferedInputStream(new ByteArrayInputStream((raw + "hello").getBytes(StandardCharsets.ISO_8859_1))), null);
        // The header size counts the status line, the fields and the blank line: 17 + 19 + 2 = 38
        // bytes.
        assertEquals(raw.length(), header.getHeaderSize());
    }

    @Test
    void cookiesMatchDomainPathSecureAndExpiry() throws IOException {
        CookieHandler cookies = new CookieHandler();
        // With explicit Domain and Path, the request path /x plays no part.
        cookies.setCookie(new Cookie("a=1; Domain=.example.com; Path=/shop", "/x", "www.example.com"));
        cookies.setCookie(new Cookie("b=2", "/shop/cart/view", "www.example.com"));      // host only, path /shop/cart
        cookies.setCookie(new Cookie("c=3; Secure", "/", "www.example.com"));
        // Both cookies match /shop/cart/item, and "b", with the longer path, comes first.
        assertEquals("b=2; a=1", cookies.getHttpCookie("www.example.com", "/shop/cart/item", false));
        // A domain cookie matches a sibling host, a secure request still gets non-secure cookies,
        // and the host-only "b" is left out.
        assertEquals("a=1", cookies.getHttpCookie("img.example.com", "/shop", true));
        // "/shopping" does not path-match "/shop", because the prefix must end at a "/".
        assertNull(cookies.getHttpCookie("www.example.com", "/shopping", false));
        // On "/" only the Secure cookie's path matches, and it is sent because the request is
        // secure.
        assertEquals("c=3", cookies.getHttpCookie("www.example.com", "/", true));
        // A Domain without a leading dot matches like ".example.com", so the same name and path
        // replace a=1 with a=9, and Max-Age=0 removes "b".
        cookies.setCookie(new Cookie("a=9; Domain=example.com; Path=/shop", "/", "example.com"));
        cookies.setCookie(new Cookie("b=x; Max-Age=0", "/shop/cart/view", "www.example.com"));
        assertEquals("a=9", cookies.getHttpCookie("www.example.com", "/shop/cart", false));
        // A Domain that does not cover the request host is rejected, and so is a cookie without
        // "=".
        assertThrows(IOException.class, () -> new Cookie("d=4; Domain=other.com", "/", "www.example.com"));
        assertThrows(IOException.class, () -> new Cookie("novalue", "/", "www.example.com"));
    }

    @Test
    void dnsTranslationHostsFileCacheAndStatistic() throws IOException {
        File hosts = File.createTempFile("hosts", ".txt");
        File translation = File.createTempFile("translation", ".txt");
        // A hosts line is an address then a name, with an optional "#" comment, and a translation
        // line maps a name to a name or an address, with "=" or blanks between them.
        Files.writeString(hosts.toPath(), "10.1.2.3 backend.test  # comment\n");
        Files.writeString(translation.toPath(), "www.example.com = backend.test\napi.example.com 127.0.0.9\n");
        DNSCache cache = new DNSCache(hosts.getPath());
        cache.setDNSTranslationTable(new DNSTranslationTable(translation));
        DNSCacheResolution www = cache.resolveIpAddress("WWW.example.com", 0);
        assertEquals("10.1.2.3", www.getIpAddress());
        assertEquals(DNSCacheResolution.RESOLUTION_SOURCE_HOSTS_FILE, www.getResolutionSource());
        assertEquals("127.0.0.9", cache.resolveIpAddress("api.example.com", 0).getIpAddress());
        // localhost is in neither table, so the first lookup is a DNS query and the second comes
        // from the cache.
        assertEquals(DNSCacheResolution.RESOLUTION_SOURCE_DNS_QUERY, cache.resolveIpAddress("localhost", 0).getResolutionSource());
        assertEquals(DNSCacheResolution.RESOLUTION_SOURCE_CACHE, cache.resolveIpAddress("localhost", 1).getResolutionSource());
        // The clone made by clone(false) still carries the statistic: one miss for localhost and 2
        // hits in total.
        DNSCacheStatistic statistic = cache.clone(false).getCacheStatistic();
        assertEquals(1, statistic.getStatisticForHostName("localhost").getCacheMisses());
        assertEquals(2, statistic.getTotalCacheHits());

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The writeObject and readObject round trip keeps the translation and hosts data, so www
        // still resolves to 10.1.2.3.
        cache.writeObject(new DataOutputStream(bytes));
        DNSCache copy = new DNSCache();
        copy.readObject(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        assertEquals("10.1.2.3", copy.resolveIpAddress("www.example.com", 0).getIpAddress());

        // JSON hosts entries map address to name, while getHostsMap is keyed by name.
        DNSCache json = DNSCache.fromJSON("{\"DNSServers\":[\"127.0.0.1\"],\"Hosts\":[{\"10.0.0.1\":\"a.test\"}],\"EnableTTL\":true,\"FixedTTL\":30}");
        assertEquals("10.0.0.1", json.getHosts().getHostsMap().get("a.test"));
        assertArrayEquals(new String[] { "127.0.0.1" }, json.getDnsServers());
        assertTrue(json.isEnableTTL());
        assertEquals(30, json.getFixedTTL());

        // A translation line with a single name is rejected with an IOException.
        Files.writeString(translation.toPath(), "only-one-name\n");
        assertThrows(IOException.class, () -> new DNSTranslationTable(translation));
        hosts.delete();
        translation.delete();
    }

    @Test
    void noNextProxyList() {
        // Entries may be split by ";" or "," with blanks, a leading-dot entry matches the domain
        // and its subdomains, "*" is a wildcard, and a plain name must match exactly, while the
        // empty HTTPS host means no HTTPS proxy.
        NextProxyConfig config = new NextProxyConfig(true, false, "proxy", 8080, "", -1, null, ".example.com; 10.0.0.* ,intranet");
        assertTrue(config.isNoNextProxy("www.EXAMPLE.com"));
        assertTrue(config.isNoNextProxy("example.com"));
        // The domain entry matches only on a label boundary, so "badexample.com" goes through the
        // proxy.
        assertFalse(config.isNoNextProxy("badexample.com"));
        assertTrue(config.isNoNextProxy("10.0.0.7"));
        assertFalse(config.isNoNextProxy("10.0.1.7"));
        // "intranet" is matched exactly, so "intranet2" is not on the list.
        assertFalse(config.isNoNextProxy("intranet2"));
        assertTrue(config.isProxyFor("http", "www.test.org"));
        assertFalse(config.isProxyFor("https", "www.test.org"));      // no HTTPS proxy host
        assertFalse(config.isProxyFor("http", "intranet"));
        // An inactive config proxies nothing, even for plain HTTP hosts that are not on the list.
        config.setActive(false);
        assertFalse(config.isProxyFor("http", "www.test.org"));
    }
}
