/*
 * Resolves host names for simulated users and records how each resolution went. resolveIpAddress
 * tries the translation, the literal-address check, the hosts file and the cache in turn, and only
 * a cache miss calls query, which fills a new CacheEntry from the configured servers through
 * dnsjava or from InetAddress and returns a TTL that resolveIpAddress turns into an expiry time.
 * The cache, the server list and the TTL settings belong to each instance, while the
 * DNSCacheStatistic may be shared with clones and debugToStdout is shared by all instances.
 * writeObject and readObject carry the configuration, not the cached names or the statistic.
 */
package syteto.utils;

import syteto.proxysniffer.ObjectTransfer;
import syteto.proxysniffer.Stdout;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xbill.DNS.AAAARecord;
import org.xbill.DNS.ARecord;
import org.xbill.DNS.ExtendedResolver;
import org.xbill.DNS.Lookup;
import org.xbill.DNS.Name;
import org.xbill.DNS.Record;
import org.xbill.DNS.SimpleResolver;
import org.xbill.DNS.Type;

/**
 * Name resolution of its own, independent of the operating system's cache. A host name is
 * first replaced through the translation table (if any), then looked up in the hosts file (if
 * any), then in the cache, and only then queried: at the configured DNS servers through dnsjava,
 * or, without DNS servers, through the operating system's resolver.
 *
 * TTL rules: with TTL disabled (default) a resolved name stays cached until clearCache(). With
 * TTL enabled a fixed TTL (seconds, if set) or else the TTL of the DNS answer decides how long
 * (the OS resolver tells no TTL: OS_RESOLVER_TTL seconds); TTL 0 means no caching.
 *
 * A name with several addresses gives each simulated user (thread number) one of them, round
 * robin. Every resolution is counted in the cache statistic, which clones share.
 */
public class DNSCache {

    /**
     * Used for names resolved through InetAddress, which reports no TTL; it only matters with TTL
     * enabled and no fixed TTL.
     */
    public static final int OS_RESOLVER_TTL = 60;
    private static final int QUERY_TIMEOUT = 10;    // seconds

    /**
     * Static and volatile, so one switch turns logging on for every instance and all threads see
     * the change.
     */
    private static volatile boolean debugToStdout = false;

    private DNSHosts hosts = null;
    private DNSTranslationTable dnsTranslationTable = null;
    /**
     * Holds trimmed, non-blank entries only (see setDnsServers); when it is empty, query uses
     * InetAddress instead of dnsjava.
     */
    private ArrayList<String> dnsServers = new ArrayList<String>();
    private boolean enableTTL = false;
    /**
     * Seconds, consulted only when enableTTL is true; -1 means the TTL of the answer is used.
     */
    private int fixedTTL = -1;
    /**
     * Keyed by the translated name in lower case; a Hashtable, so the threads of the simulated
     * users can get and put entries without further locking.
     */
    private Hashtable<String, CacheEntry> cache = new Hashtable<String, CacheEntry>();
    private DNSCacheStatistic cacheStatistic = new DNSCacheStatistic();

    // --- a resolved name
    private static class CacheEntry {
        /**
         * All addresses of the name in answer order; resolveIpAddress picks one of them per thread
         * number.
         */
        String[] ipAddresses;
        long expires;       // -1 = never
    }

    public DNSCache() {
    }

    /**
     * With the hosts file of this name.
     */
    public DNSCache(String hostsFileName) throws IOException {
        hosts = new DNSHosts(hostsFileName);
    }

    public DNSCache(DNSTranslationTable dnsTranslationTable) {
        this.dnsTranslationTable = dnsTranslationTable;
    }

    /**
     * With these DNS servers (IP addresses or names, optionally ":port"; empty = OS resolver).
     */
    public DNSCache(ArrayList<String> dnsServers) {
        setDnsServers(dnsServers);
    }

    public static boolean isDebugToStdout() {
        return debugToStdout;
    }

    public static void setDebugToStdout(boolean debug) {
        debugToStdout = debug;
    }

    /**
     * Resolves hostName for the simulated user threadNumber. Throws UnknownHostException if the
     * name cannot be resolved.
     */
    public DNSCacheResolution resolveIpAddress(String hostName, int threadNumber) throws IOException {
        // name is what gets looked up, while hostName stays the statistic key and the name in the
        // result, so a translated request is counted under the name that was asked for.
        String name = hostName;
        if (dnsTranslationTable != null) {
            name = dnsTranslationTable.translate(hostName);
            if (debugToStdout && !name.equals(hostName)) Stdout.log("DNSCache: " + hostName + " translated to " + name);
        }
        // A literal address, whether given or produced by translation, returns at once with
        // resolve time -1 and is not counted in the statistic.
        if (isIpAddress(name)) {
            return new DNSCacheResolution(hostName, name, DNSCacheResolution.RESOLUTION_SOURCE_IP_ADDRESS, -1);
        }
        // The hosts file is checked with the translated name and comes before the cache and any
        // DNS server; it is counted as a cache hit.
        if (hosts != null && hosts.getIpAddress(name) != null) {
            cacheStatistic.addCacheHit(hostName);
            if (debugToStdout) Stdout.log("DNSCache: " + name + " = " + hosts.getIpAddress(name) + " (hosts file)");
            return new DNSCacheResolution(hostName, hosts.getIpAddress(name), DNSCacheResolution.RESOLUTION_SOURCE_HOSTS_FILE, -1);
        }
        String key = name.toLowerCase();
        CacheEntry entry = cache.get(key);
        // An expired entry is not removed here; it falls through to the query, and the later put
        // replaces it.
        if (entry != null && (entry.expires == -1 || entry.expires > System.currentTimeMillis())) {
            cacheStatistic.addCacheHit(hostName);
            // Round robin by thread number: with three addresses, thread 7 gets index 7 % 3 = 1,
            // the second address, on every call.
            String ipAddress = entry.ipAddresses[Math.abs(threadNumber) % entry.ipAddresses.length];
            if (debugToStdout) Stdout.log("DNSCache: " + name + " = " + ipAddress + " (cache)");
            return new DNSCacheResolution(hostName, ipAddress, DNSCacheResolution.RESOLUTION_SOURCE_CACHE, -1);
        }

        // Only the query is timed; the nanoseconds are divided down to milliseconds.
        long startTime = System.nanoTime();
        entry = new CacheEntry();
        // A failing query throws before anything is cached or counted, so the same name is queried
        // again on the next call.
        long ttl = query(name, entry);
        long resolveTime = (System.nanoTime() - startTime) / 1000000L;
        // Example: with TTL enabled, no fixed TTL and an answer TTL of 300, expires is now +
        // 300000 ms; with a fixed TTL of 30 it is now + 30000 ms, whatever the answer said.
        if (enableTTL) {
            if (fixedTTL > 0) {
                ttl = fixedTTL;
            }
            entry.expires = System.currentTimeMillis() + ttl * 1000L;
        } else {
            entry.expires = -1;
        }
        // With TTL enabled, a TTL of 0 skips the put, so the name is queried on every call, but
        // the new entry still serves this call. With TTL disabled the entry is stored even when
        // the answer's TTL was 0.
        if (!enableTTL || ttl > 0) {
            cache.put(key, entry);
        }
        cacheStatistic.addCacheMiss(hostName, resolveTime);
        String ipAddress = entry.ipAddresses[Math.abs(threadNumber) % entry.ipAddresses.length];
        // With TTL disabled the logged TTL is still the answer's, even though the entry never
        // expires.
        if (debugToStdout) Stdout.log("DNSCache: " + name + " = " + ipAddress + " (resolved in " + resolveTime + " ms, TTL " + ttl + " s)");
        return new DNSCacheResolution(hostName, ipAddress, DNSCacheResolution.RESOLUTION_SOURCE_DNS_QUERY, resolveTime);
    }

    // --- query the name, fill the addresses of entry, return the TTL in seconds
    private long query(String name, CacheEntry entry) throws IOException {
        // With no servers configured, InetAddress returns all addresses the operating system's
        // resolver knows, and the fixed OS_RESOLVER_TTL stands in for the missing TTL.
        if (dnsServers.size() == 0) {
            InetAddress[] addresses = InetAddress.getAllByName(name);
            entry.ipAddresses = new String[addresses.length];
            for (int i = 0; i < addresses.length; i++) {
                entry.ipAddresses[i] = addresses[i].getHostAddress();
            }
            return OS_RESOLVER_TTL;
        }
        SimpleResolver[] resolvers = new SimpleResolver[dnsServers.size()];
        for (int i = 0; i < resolvers.length; i++) {
            String server = dnsServers.get(i);
            int offs = server.lastIndexOf(':');
            if (offs != -1 && server.indexOf(':') == offs) {
                resolvers[i] = new SimpleResolver(server.substring(0, offs));
                resolvers[i].setPort(Integer.parseInt(server.substring(offs + 1)));
            } else {
                resolvers[i] = new SimpleResolver(server);
            }
        }
        // ExtendedResolver queries the listed servers and turns to the others when one fails to
        // answer.
        ExtendedResolver resolver = new ExtendedResolver(resolvers);
        resolver.setTimeout(QUERY_TIMEOUT);
        Record[] records = null;
        String error = null;
        // A records are tried first. AAAA is queried only when the A lookup returned no records,
        // so a name with both kinds yields IPv4 addresses only.
        int[] types = { Type.A, Type.AAAA };
        for (int t = 0; t < types.length && records == null; t++) {
            Lookup lookup = new Lookup(Name.fromString(name, Name.root), types[t]);
            lookup.setResolver(resolver);
            // A null cache gives this lookup a fresh cache of its own, so dnsjava's shared default
            // cache neither answers nor keeps the name, and the TTL rules of this class decide
            // alone.
            lookup.setCache(null);
            records = lookup.run();
            if (records == null) {
                error = lookup.getErrorString();
            }
        }
        // Reached when both lookups found no records; the message carries the error text of the
        // last failed lookup.
        if (records == null || records.length == 0) {
            throw new UnknownHostException(name + ": " + error);
        }
        entry.ipAddresses = new String[records.length];
        // The shortest TTL among the records wins: TTLs of 300 and 120 give 120, so no address is
        // kept longer than its own record allows.
        long ttl = Long.MAX_VALUE;
        for (int i = 0; i < records.length; i++) {
            if (records[i] instanceof ARecord) {
                entry.ipAddresses[i] = ((ARecord) records[i]).getAddress().getHostAddress();
            } else {
                entry.ipAddresses[i] = ((AAAARecord) records[i]).getAddress().getHostAddress();
            }
            ttl = Math.min(ttl, records[i].getTTL());
        }
        return ttl;
    }

    static boolean isIpAddress(String name) {
        return name.matches("[0-9]{1,3}(\\.[0-9]{1,3}){3}") || (name.indexOf(':') != -1 && name.matches("\\[?[0-9a-fA-F:.]+\\]?"));
    }

    public void clearCache() {
        cache.clear();
    }

    public void enableTTL() {
        enableTTL = true;
    }

    public boolean isEnableTTL() {
        return enableTTL;
    }

    /**
     * Fixed TTL in seconds for all names, -1 = TTL of the DNS answer.
     */
    public void setFixedTTL(int fixedTTL) {
        // 0 or a negative value becomes -1, so any stored value above 0 means a fixed TTL.
        this.fixedTTL = (fixedTTL <= 0) ? -1 : fixedTTL;
    }

    public int getFixedTTL() {
        return fixedTTL;
    }

    /**
     * Copies into a new list, trimming each entry and dropping blank ones, then empties the cache
     * so that names resolved through the earlier servers are queried again.
     */
    public void setDnsServers(ArrayList<String> dnsServers) {
        this.dnsServers = new ArrayList<String>();
        for (String server : dnsServers) {
            if (server.trim().length() > 0) {
                this.dnsServers.add(server.trim());
            }
        }
        cache.clear();
    }

    /**
     * The DNS servers; an empty array means the OS resolver.
     */
    public String[] getDnsServers() {
        return dnsServers.toArray(new String[0]);
    }

    public DNSHosts getHosts() {
        return hosts;
    }

    public DNSTranslationTable getDNSTranslationTable() {
        return dnsTranslationTable;
    }

    public void setDNSTranslationTable(DNSTranslationTable dnsTranslationTable) {
        this.dnsTranslationTable = dnsTranslationTable;
    }

    public DNSCacheStatistic getCacheStatistic() {
        // Refreshed on each call, so the statistic names the servers in use when it is read; null
        // stands for the OS resolver.
        cacheStatistic.setDnsServers((dnsServers.size() == 0) ? null : getDnsServers());
        return cacheStatistic;
    }

    public String getConfigInfoText() {
        StringBuffer text = new StringBuffer();
        text.append("DNS servers = " + ((dnsServers.size() == 0) ? "[OS default]" : String.join(",", dnsServers)));
        if (hosts != null) text.append(", hosts file entries = " + hosts.getHostsMap().size());
        if (dnsTranslationTable != null) text.append(", translation table entries = " + dnsTranslationTable.getTranslationMap().size());
        text.append(", TTL = " + (enableTTL ? ((fixedTTL > 0) ? "fixed " + fixedTTL + " seconds" : "enabled") : "disabled (cache forever)"));
        return text.toString();
    }

    /**
     * A copy with the same configuration and statistic; withCache also copies the cached names.
     */
    public DNSCache clone(boolean withCache) {
        // The hosts file and translation table are the same objects in both, the server list is a
        // new list, and the statistic is shared, so the hits and misses of all clones add up in
        // one place.
        DNSCache copy = new DNSCache();
        copy.hosts = hosts;
        copy.dnsTranslationTable = dnsTranslationTable;
        copy.dnsServers = new ArrayList<String>(dnsServers);
        copy.enableTTL = enableTTL;
        copy.fixedTTL = fixedTTL;
        copy.cacheStatistic = cacheStatistic;
        if (withCache) {
            // A new table holding the same CacheEntry objects. Without withCache, the copy keeps
            // the empty table from its field initializer.
            copy.cache = new Hashtable<String, CacheEntry>(cache);
        }
        return copy;
    }

    /**
     * From the JSON of the REST API: {"DNSServers":["ip",...], "Hosts":[{"ip":"name"},...],
     * "EnableTTL":true, "FixedTTL":-1}.
     */
    public static DNSCache fromJSON(String json) {
        JSONObject root = new JSONObject(json);
        DNSCache dnsCache = new DNSCache();
        ArrayList<String> servers = new ArrayList<String>();
        // A missing "DNSServers" array gives an empty list and so the OS resolver.
        JSONArray serverArray = root.optJSONArray("DNSServers");
        for (int i = 0; serverArray != null && i < serverArray.length(); i++) {
            servers.add(serverArray.getString(i));
        }
        dnsCache.setDnsServers(servers);
        JSONArray hostsArray = root.optJSONArray("Hosts");
        if (hostsArray != null && hostsArray.length() > 0) {
            HashMap<String, String> hostsMap = new HashMap<String, String>();
            for (int i = 0; i < hostsArray.length(); i++) {
                JSONObject entry = hostsArray.getJSONObject(i);
                // Each "Hosts" element is an object whose first key is taken as the address and
                // whose value as the name, and the map is turned around to name to address. A name
                // listed twice keeps the address of its later element.
                String ipAddress = JSONObject.getNames(entry)[0];
                hostsMap.put(entry.getString(ipAddress), ipAddress);
            }
            dnsCache.hosts = new DNSHosts(hostsMap);
        }
        if (root.optBoolean("EnableTTL", false)) {
            dnsCache.enableTTL();
        }
        // A missing "FixedTTL", or one of 0 or below, leaves the answer's TTL in use.
        dnsCache.setFixedTTL(root.optInt("FixedTTL", -1));
        return dnsCache;
    }

    public void writeObject(DataOutputStream dos) throws IOException {
        // The order of the fields here is the format: readObject reads them back in exactly this
        // order, so both must change together.
        ObjectTransfer.writeObjectString(dos, "V5.4-I");
        ObjectTransfer.writeObjectStringArray(dos, getDnsServers());
        dos.writeBoolean(hosts != null);
        if (hosts != null) hosts.writeObject(dos);
        dos.writeBoolean(dnsTranslationTable != null);
        if (dnsTranslationTable != null) dnsTranslationTable.writeObject(dos);
        dos.writeBoolean(enableTTL);
        dos.writeInt(fixedTTL);
    }

    public void readObject(DataInputStream dis) throws IOException {
        // The version string is read and discarded.
        ObjectTransfer.readObjectString(dis);
        String[] servers = ObjectTransfer.readObjectStringArray(dis);
        dnsServers = new ArrayList<String>();
        for (int i = 0; i < servers.length; i++) dnsServers.add(servers[i]);
        hosts = null;
        if (dis.readBoolean()) {
            hosts = new DNSHosts();
            hosts.readObject(dis);
        }
        dnsTranslationTable = null;
        if (dis.readBoolean()) {
            dnsTranslationTable = new DNSTranslationTable();
            dnsTranslationTable.readObject(dis);
        }
        enableTTL = dis.readBoolean();
        fixedTTL = dis.readInt();
        // Cached names are dropped because they were resolved under the earlier configuration; the
        // statistic is kept.
        cache.clear();
    }

}
