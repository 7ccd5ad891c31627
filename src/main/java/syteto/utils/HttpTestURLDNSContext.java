package syteto.utils;

import java.io.IOException;

/**
 * The DNS resolution of one simulated user: the DNSCache it uses and its thread number, which
 * selects the address among several addresses of a name.
 */
public class HttpTestURLDNSContext {

    private DNSCache dnsCache;
    private int threadNumber;

    public HttpTestURLDNSContext(DNSCache dnsCache, int threadNumber) {
        this.dnsCache = dnsCache;
        this.threadNumber = threadNumber;
    }

    public DNSCacheResolution resolve(String hostName) throws IOException {
        return dnsCache.resolveIpAddress(hostName, threadNumber);
    }

}
