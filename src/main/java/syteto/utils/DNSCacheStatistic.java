/*
 * Collects per-host counts that DNSCache feeds through addCacheHit and addCacheMiss, and derives
 * totals, averages and extremes over all hosts. Host names are lower-cased on the way in, so any
 * lookup by name must use the lower-case form that getHostNames returns. Methods that walk the
 * table synchronize on this object, and each entry synchronizes its own updates. writeObject and
 * readObject move the server list and all entries as one block.
 */
package syteto.utils;

import syteto.proxysniffer.ObjectTransfer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Hashtable;

/**
 * DNS statistic of a load test: per host name the cache hits, cache misses and query times, and
 * the DNS servers used (null = OS default). Stored with the load test result.
 */
public class DNSCacheStatistic {

    private String[] dnsServers = null;
    private Hashtable<String, DNSCacheStatisticEntry> entryTable = new Hashtable<String, DNSCacheStatisticEntry>();

    public DNSCacheStatistic() {
    }

    void setDnsServers(String[] dnsServers) {
        this.dnsServers = dnsServers;
    }

    /**
     * Synchronized so that two threads seeing a new name at the same time create only one entry
     * and neither loses its count.
     */
    private synchronized DNSCacheStatisticEntry getEntry(String hostName) {
        DNSCacheStatisticEntry entry = entryTable.get(hostName);
        if (entry == null) {
            entry = new DNSCacheStatisticEntry();
            entryTable.put(hostName, entry);
        }
        return entry;
    }

    void addCacheHit(String hostName) {
        getEntry(hostName.toLowerCase()).addCacheHit();
    }

    void addCacheMiss(String hostName, long dnsResolveTime) {
        getEntry(hostName.toLowerCase()).addCacheMiss(dnsResolveTime);
    }

    public String[] getDnsServers() {
        return dnsServers;
    }

    /**
     * The host names, sorted; null if none was resolved.
     */
    public synchronized String[] getHostNames() {
        // Returns null, not an empty array, when no name has been resolved yet.
        if (entryTable.size() == 0) {
            return null;
        }
        String[] hostNames = entryTable.keySet().toArray(new String[0]);
        Arrays.sort(hostNames);
        return hostNames;
    }

    /**
     * The name is not lower-cased here; pass it as getHostNames returns it.
     */
    public DNSCacheStatisticEntry getStatisticForHostName(String hostName) {
        return entryTable.get(hostName);
    }

    public synchronized long getTotalCacheHits() {
        long sum = 0;
        for (DNSCacheStatisticEntry entry : entryTable.values()) sum += entry.getCacheHits();
        return sum;
    }

    public synchronized long getTotalCacheMisses() {
        long sum = 0;
        for (DNSCacheStatisticEntry entry : entryTable.values()) sum += entry.getCacheMisses();
        return sum;
    }

    /**
     * -1 = no DNS query executed
     */
    public synchronized long getOverallAverageDnsResolveTimeMillis() {
        // Weighted by query, not by host: host A with 2 queries totalling 100 ms and host B with 1
        // query of 200 ms give 300 / 3 = 100, where the mean of the two host averages would be
        // 125. Integer division drops the fraction.
        long misses = getTotalCacheMisses();
        if (misses == 0) {
            return -1;
        }
        long sum = 0;
        for (DNSCacheStatisticEntry entry : entryTable.values()) sum += entry.getTotalDnsResolveTimeMillis();
        return sum / misses;
    }

    public synchronized long getOverallMinDnsResolveTimeMillis() {
        long min = -1;
        for (DNSCacheStatisticEntry entry : entryTable.values()) {
            long value = entry.getMinDnsResolveTimeMillis();
            // Entries without a query report -1 and are skipped; -1 is returned only if no entry
            // has a query.
            if (value != -1 && (min == -1 || value < min)) min = value;
        }
        return min;
    }

    public synchronized long getOverallMaxDnsResolveTimeMillis() {
        long max = -1;
        for (DNSCacheStatisticEntry entry : entryTable.values()) {
            // Starting at -1 lets entries without a query, which report -1, leave the result
            // unchanged.
            max = Math.max(max, entry.getMaxDnsResolveTimeMillis());
        }
        return max;
    }

    public synchronized void writeObject(DataOutputStream dos) throws IOException {
        // Version string that readObject reads and discards.
        ObjectTransfer.writeObjectString(dos, "V5.4-I");
        ObjectTransfer.writeObjectStringArray(dos, dnsServers);
        String[] hostNames = entryTable.keySet().toArray(new String[0]);
        dos.writeInt(hostNames.length);
        for (int i = 0; i < hostNames.length; i++) {
            ObjectTransfer.writeObjectString(dos, hostNames[i]);
            entryTable.get(hostNames[i]).writeObject(dos);
        }
    }

    public synchronized void readObject(DataInputStream dis) throws IOException {
        ObjectTransfer.readObjectString(dis);
        dnsServers = ObjectTransfer.readObjectStringArray(dis);
        // Replaces the whole table instead of merging into it.
        entryTable = new Hashtable<String, DNSCacheStatisticEntry>();
        int size = dis.readInt();
        for (int i = 0; i < size; i++) {
            String hostName = ObjectTransfer.readObjectString(dis);
            DNSCacheStatisticEntry entry = new DNSCacheStatisticEntry();
            entry.readObject(dis);
            entryTable.put(hostName, entry);
        }
    }

}
