package syteto.utils;

import syteto.proxysniffer.ObjectTransfer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The result of one name resolution by DNSCache: the IP address, where it came from and, for
 * a DNS query, how long the query took.
 */
public class DNSCacheResolution {

    public static final int RESOLUTION_SOURCE_IP_ADDRESS = 0;     // the name was an IP address
    public static final int RESOLUTION_SOURCE_HOSTS_FILE = 1;     // from the hosts file
    public static final int RESOLUTION_SOURCE_CACHE = 2;          // cache hit
    public static final int RESOLUTION_SOURCE_DNS_QUERY = 3;      // resolved now (DNS servers or OS resolver), time measured

    private String hostName = null;
    private String ipAddress = null;
    private int resolutionSource = RESOLUTION_SOURCE_IP_ADDRESS;
    private long dnsResolveTime = -1;       // milliseconds, source 3 only

    DNSCacheResolution() {
    }

    DNSCacheResolution(String hostName, String ipAddress, int resolutionSource, long dnsResolveTime) {
        this.hostName = hostName;
        this.ipAddress = ipAddress;
        this.resolutionSource = resolutionSource;
        this.dnsResolveTime = dnsResolveTime;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public int getResolutionSource() {
        return resolutionSource;
    }

    public long getDnsResolveTime() {
        return dnsResolveTime;
    }

    void writeObject(DataOutputStream dos) throws IOException {
        ObjectTransfer.writeObjectString(dos, hostName);
        ObjectTransfer.writeObjectString(dos, ipAddress);
        dos.writeInt(resolutionSource);
        dos.writeLong(dnsResolveTime);
    }

    void readObject(DataInputStream dis) throws IOException {
        hostName = ObjectTransfer.readObjectString(dis);
        ipAddress = ObjectTransfer.readObjectString(dis);
        resolutionSource = dis.readInt();
        dnsResolveTime = dis.readLong();
    }

}
