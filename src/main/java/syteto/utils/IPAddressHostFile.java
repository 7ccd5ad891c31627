package syteto.utils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetAddress;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The file given by -outboundipfile: the local IP addresses (or host names) from which the
 * connections to the exec agents are made. One address per line, in the form of a hosts file:
 * the first token of a line is the address, further tokens (host names) are ignored; text after
 * '#' and blank lines are ignored. Each address must be one of this machine.
 */
public class IPAddressHostFile {

  private Vector<String> ipHostList = new Vector<String>();

  /** Reads the file; throws IOException if it can't be read, names an unknown or foreign address, or names none. */
  public IPAddressHostFile(String fileName) throws IOException {
    BufferedReader in = new BufferedReader(new FileReader(fileName));
    try {
      String line;
      int lineNumber = 0;
      while ((line = in.readLine()) != null) {
        lineNumber++;
        int comment = line.indexOf('#');
        if (comment != -1) {
          line = line.substring(0, comment);
        }
        StringTokenizer st = new StringTokenizer(line);
        if (!st.hasMoreTokens()) {
          continue;
        }
        String ipHost = st.nextToken();
        InetAddress address;
        try {
          address = InetAddress.getByName(ipHost);
        } catch (IOException e) {
          throw new IOException(fileName + " line " + lineNumber + ": unknown address '" + ipHost + "'");
        }
        if (!address.isLoopbackAddress() && !address.isAnyLocalAddress() && java.net.NetworkInterface.getByInetAddress(address) == null) {
          throw new IOException(fileName + " line " + lineNumber + ": '" + ipHost + "' is not an address of this machine");
        }
        ipHostList.addElement(ipHost);
      }
    } finally {
      in.close();
    }
    if (ipHostList.size() == 0) {
      throw new IOException(fileName + ": no IP address found");
    }
  }

  /** The addresses in file order. */
  public String[] getAllIpHost() {
    return ipHostList.toArray(new String[0]);
  }

}
