package syteto.utils;

import syteto.proxysniffer.ObjectTransfer;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.StringTokenizer;

/**
 * A hosts file in the format of /etc/hosts: per line an IP address followed by one or more
 * host names, '#' starts a comment. The first address given for a name wins. Names are
 * compared without case.
 */
public class DNSHosts {

    private HashMap<String, String> hostsMap = new HashMap<String, String>();     // host name -> IP address

    public DNSHosts(String fileName) throws IOException {
        BufferedReader in = new BufferedReader(new FileReader(fileName));
        try {
            String line;
            while ((line = in.readLine()) != null) {
                int offs = line.indexOf('#');
                if (offs != -1) {
                    line = line.substring(0, offs);
                }
                StringTokenizer st = new StringTokenizer(line, " \t");
                if (st.countTokens() < 2) {
                    continue;
                }
                String ipAddress = st.nextToken();
                while (st.hasMoreTokens()) {
                    String hostName = st.nextToken().toLowerCase();
                    if (!hostsMap.containsKey(hostName)) {
                        hostsMap.put(hostName, ipAddress);
                    }
                }
            }
        } finally {
            in.close();
        }
    }

    public DNSHosts(HashMap<String, String> hostsMap) {
        for (String hostName : hostsMap.keySet()) {
            this.hostsMap.put(hostName.toLowerCase(), hostsMap.get(hostName));
        }
    }

    DNSHosts() {
    }

    /**
     * host name -> IP address
     */
    public HashMap<String, String> getHostsMap() {
        return hostsMap;
    }

    /**
     * The IP address of the host name, or null if the hosts file does not name it.
     */
    public String getIpAddress(String hostName) {
        return hostsMap.get(hostName.toLowerCase());
    }

    void writeObject(DataOutputStream dos) throws IOException {
        String[] hostNames = hostsMap.keySet().toArray(new String[0]);
        dos.writeInt(hostNames.length);
        for (int i = 0; i < hostNames.length; i++) {
            ObjectTransfer.writeObjectString(dos, hostNames[i]);
            ObjectTransfer.writeObjectString(dos, hostsMap.get(hostNames[i]));
        }
    }

    void readObject(DataInputStream dis) throws IOException {
        hostsMap = new HashMap<String, String>();
        int size = dis.readInt();
        for (int i = 0; i < size; i++) {
            String hostName = ObjectTransfer.readObjectString(dis);
            hostsMap.put(hostName, ObjectTransfer.readObjectString(dis));
        }
    }

}
