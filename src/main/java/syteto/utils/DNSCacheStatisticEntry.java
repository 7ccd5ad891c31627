/*
 * Counts the cache hits, queries and query times of one host name, updated by DNSCacheStatistic
 * through addCacheHit and addCacheMiss. The average is derived from the total when asked for, and
 * writeObject and readObject move the five counters as five longs.
 */
package syteto.utils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * DNS statistic of one host name: cache hits, cache misses (= executed DNS queries) and the
 * times of the queries.
 */
public class DNSCacheStatisticEntry {

    private long cacheHits = 0;
    private long cacheMisses = 0;
    private long totalDnsResolveTime = 0;
    /**
     * -1 until the first query, because 0 ms is a valid time.
     */
    private long minDnsResolveTime = -1;
    private long maxDnsResolveTime = -1;

    DNSCacheStatisticEntry() {
    }

    synchronized void addCacheHit() {
        cacheHits++;
    }

    synchronized void addCacheMiss(long dnsResolveTime) {
        cacheMisses++;
        totalDnsResolveTime += dnsResolveTime;
        if (minDnsResolveTime == -1 || dnsResolveTime < minDnsResolveTime) minDnsResolveTime = dnsResolveTime;
        // Because max starts at -1, the first time, even 0, is always taken.
        if (dnsResolveTime > maxDnsResolveTime) maxDnsResolveTime = dnsResolveTime;
    }

    public long getCacheHits() {
        return cacheHits;
    }

    public long getCacheMisses() {
        return cacheMisses;
    }

    long getTotalDnsResolveTimeMillis() {
        return totalDnsResolveTime;
    }

    /**
     * -1 = no DNS query executed
     */
    public long getAverageDnsResolveTimeMillis() {
        // Integer division: 250 ms over 3 queries gives 83.
        return (cacheMisses == 0) ? -1 : totalDnsResolveTime / cacheMisses;
    }

    public long getMinDnsResolveTimeMillis() {
        return minDnsResolveTime;
    }

    public long getMaxDnsResolveTimeMillis() {
        return maxDnsResolveTime;
    }

    /**
     * The five longs must be written in the same order that readObject reads them.
     */
    void writeObject(DataOutputStream dos) throws IOException {
        dos.writeLong(cacheHits);
        dos.writeLong(cacheMisses);
        dos.writeLong(totalDnsResolveTime);
        dos.writeLong(minDnsResolveTime);
        dos.writeLong(maxDnsResolveTime);
    }

    void readObject(DataInputStream dis) throws IOException {
        cacheHits = dis.readLong();
        cacheMisses = dis.readLong();
        totalDnsResolveTime = dis.readLong();
        minDnsResolveTime = dis.readLong();
        maxDnsResolveTime = dis.readLong();
    }

}
