/*
 * Built from an HttpTestURL after a call. The constructor always copies the network phase times
 * and one response header value, then copies TCP details from level 7 upward and headers and
 * contents as the static extTypeSupports predicates allow for the level. Writing packs eleven
 * numbers into one long array, six strings into one string array, and then two byte arrays;
 * readObject unpacks them by index, so both orders must match.
 */
package syteto.utils;

import syteto.proxysniffer.ObjectTransfer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Extended sampling data of one URL call (option -percurlopt <level>). The level decides what is
 * kept: 1 = network times, 2..5 add request/response headers and contents, 6 adds the in-depth
 * times, 7..9 add the TCP stack details (7 = with network times, 8 = with headers, 9 = all).
 */
public class PerformanceDataTickExtension {

  public static final int EXT_TYPE_NOTYPE = 0;
  public static final int EXT_TYPE_PERFORMANCE_DETAILS = 1;
  public static final int EXT_TYPE_REQUEST_HEADER = 2;
  public static final int EXT_TYPE_ALL_HEADERS = 3;
  public static final int EXT_TYPE_ALL_HEADERS_REQUEST_CONTENT = 4;
  public static final int EXT_TYPE_ALL_HEADERS_AND_CONTENT = 5;
  public static final int EXT_TYPE_IN_DEPTH = 6;
  public static final int EXT_TYPE_TCP_STACK = 7;
  public static final int EXT_TYPE_TCP_STACK_ALL_HEADERS = 8;
  public static final int EXT_TYPE_TCP_STACK_ALL = 9;

  /**
   * Indexed directly by extType, so it must stay aligned with the constants 0 to 9.
   */
  private static final String[] EXT_TYPE_NAMES = {"Disabled", "Performance Details", "Request Header",
      "All Headers", "All Headers and Request Content", "All Headers and Content", "In-Depth Performance Details",
      "TCP Stack Details", "TCP Stack Details and All Headers", "TCP Stack Details, All Headers and Content"};

  private int extType = EXT_TYPE_NOTYPE;
  private boolean passedCall = false;
  private long dnsResolveTime = -1;
  private long networkEstablishTime = -1;
  private long sslHandshakeTime = -1;
  private long requestTransmitTime = -1;
  private long responseHeaderWaitTime = -1;
  private long responseHeaderReceiveTime = -1;
  private long responseContentReceiveTime = -1;
  private String tcpClientIPAddress = null;
  private int tcpClientIPPort = -1;
  private String remoteTCPAddress = null;
  private int remoteTCPPort = -1;
  private long socketCreateTimestamp = -1;
  private int tcpConnectionReuseCount = -1;
  private String sslSessionId = null;
  private String requestHeaderString = null;
  private byte[] requestContent = null;
  private String responseHeaderString = null;
  private byte[] responseContent = null;
  private String dynaTraceResponseHeaderFieldValue = null;


  /**
   * Package-private; PerformanceDataTick uses it before calling readObject.
   */
  PerformanceDataTickExtension() {
  }


  public PerformanceDataTickExtension(HttpTestURL url, boolean passedCall, int extType) {
    this.extType = extType;
    this.passedCall = passedCall;
    this.dynaTraceResponseHeaderFieldValue = url.getHeaderField("X-dynaTrace");
    DNSCacheResolution dns = url.getDNSPerformanceData();
    // The DNS time is kept only when a DNS query resolved the name; other resolution sources leave
    // -1.
    if ((dns != null) && (dns.getResolutionSource() == DNSCacheResolution.RESOLUTION_SOURCE_DNS_QUERY)) {
      this.dnsResolveTime = dns.getDnsResolveTime();
    }
    this.networkEstablishTime = url.getNetworkEstablishTime();
    this.sslHandshakeTime = url.getSSLHandshakeTime();
    this.requestTransmitTime = url.getRequestTransmitTime();
    this.responseHeaderWaitTime = url.getResponseHeaderWaitTime();
    this.responseHeaderReceiveTime = url.getResponseHeaderReceiveTime();
    this.responseContentReceiveTime = url.getResponseContentReceiveTime();
    // Levels 7, 8 and 9 keep the socket details.
    if (extType >= EXT_TYPE_TCP_STACK) {
      this.tcpClientIPAddress = url.getTcpClientIPAddress();
      this.tcpClientIPPort = url.getTcpClientIPPort();
      this.remoteTCPAddress = url.getRemoteTCPAddress();
      this.remoteTCPPort = url.getRemoteTCPPort();
      this.socketCreateTimestamp = url.getSocketCreateTimestamp();
      this.tcpConnectionReuseCount = url.getTcpConnectionReuseCount();
      this.sslSessionId = url.getSSLSessionId();
    }
    // True for levels 2 to 6, 8 and 9; level 7 is excluded by the predicate.
    if (extTypeSupportsRequestHeader(extType) && (url.getRequestHeader() != null)) {
      this.requestHeaderString = new String(url.getRequestHeader());
    }
    if (extTypeSupportsRequestContent(extType)) {
      this.requestContent = url.getRequestContent();
    }
    if (extTypeSupportsResponseHeader(extType) && (url.getHeader() != null)) {
      // Each line gets a CRLF after it, so ["A", "B"] becomes "A\r\nB\r\n".
      StringBuffer sb = new StringBuffer();
      for (String line : url.getHeader()) {
        sb.append(line).append("\r\n");
      }
      this.responseHeaderString = sb.toString();
    }
    // Response content only at levels 5, 6 and 9.
    if (extTypeSupportsResponseContent(extType)) {
      this.responseContent = url.getContent();
    }
  }


  public static String extTypeToString(int extType) {
    // Out-of-range values such as -1 or 10 give "Unknown" instead of an index exception.
    if ((extType < 0) || (extType >= EXT_TYPE_NAMES.length)) {
      return "Unknown";
    }
    return EXT_TYPE_NAMES[extType];
  }


  public static boolean extTypeSupportsInDepthPerformanceDetails(int extType) {
    // In-depth times only at levels 6 and 9.
    return (extType == EXT_TYPE_IN_DEPTH) || (extType == EXT_TYPE_TCP_STACK_ALL);
  }


  public static boolean extTypeSupportsRequestHeader(int extType) {
    // Example: level 7 gives false and level 8 gives true.
    return ((extType >= EXT_TYPE_REQUEST_HEADER) && (extType != EXT_TYPE_TCP_STACK)) ;
  }


  public static boolean extTypeSupportsResponseHeader(int extType) {
    // Levels 3 to 6, 8 and 9.
    return ((extType >= EXT_TYPE_ALL_HEADERS) && (extType != EXT_TYPE_TCP_STACK));
  }


  public static boolean extTypeSupportsRequestContent(int extType) {
    // Levels 4, 5, 6 and 9; the upper bound excludes 7 and 8.
    return ((extType >= EXT_TYPE_ALL_HEADERS_REQUEST_CONTENT) && (extType <= EXT_TYPE_IN_DEPTH)) || (extType == EXT_TYPE_TCP_STACK_ALL);
  }


  public static boolean extTypeSupportsResponseContent(int extType) {
    // Levels 5, 6 and 9.
    return (extType == EXT_TYPE_ALL_HEADERS_AND_CONTENT) || (extType == EXT_TYPE_IN_DEPTH) || (extType == EXT_TYPE_TCP_STACK_ALL);
  }


  public int getExtType() { return this.extType; }
  public long getDNSResolveTime() { return this.dnsResolveTime; }
  public long getNetworkEstablishTime() { return this.networkEstablishTime; }
  public long getSSLHandshakeTime() { return this.sslHandshakeTime; }
  public long getRequestTransmitTime() { return this.requestTransmitTime; }
  public long getResponseHeaderWaitTime() { return this.responseHeaderWaitTime; }
  public long getResponseHeaderReceiveTime() { return this.responseHeaderReceiveTime; }
  public long getResponseContentReceiveTime() { return this.responseContentReceiveTime; }
  public String getTcpClientIPAddress() { return this.tcpClientIPAddress; }
  public int getTcpClientIPPort() { return this.tcpClientIPPort; }
  public String getRemoteTCPAddress() { return this.remoteTCPAddress; }
  public int getRemoteTCPPort() { return this.remoteTCPPort; }
  public long getSocketCreateTimestamp() { return this.socketCreateTimestamp; }
  public int getTcpConnectionReuseCount() { return this.tcpConnectionReuseCount; }
  public String getSSLSessionId() { return this.sslSessionId; }
  public String getRequestHeaderString() { return this.requestHeaderString; }
  public byte[] getRequestContent() { return this.requestContent; }
  public String getResponseHeaderString() { return this.responseHeaderString; }
  public byte[] getResponseContent() { return this.responseContent; }
  public String getDynaTraceResponseHeaderFieldValue() { return this.dynaTraceResponseHeaderFieldValue; }


  void correctClusterMemberTime(long deltaTime) {
    // -1 means not recorded and stays -1; shifting it by 500 would make it 499.
    if (this.socketCreateTimestamp != -1) {
      this.socketCreateTimestamp += deltaTime;
    }
  }


  public void writeObject(DataOutputStream dos) throws IOException {
    dos.writeInt(this.extType);
    dos.writeBoolean(this.passedCall);
    // Ports and the reuse count are widened to long to share the array; readObject narrows them
    // back with (int) at indexes 7, 8 and 10.
    ObjectTransfer.writeObjectLongArray(dos, new long[] {this.dnsResolveTime, this.networkEstablishTime, this.sslHandshakeTime,
        this.requestTransmitTime, this.responseHeaderWaitTime, this.responseHeaderReceiveTime, this.responseContentReceiveTime,
        this.tcpClientIPPort, this.remoteTCPPort, this.socketCreateTimestamp, this.tcpConnectionReuseCount});
    // Six strings, read back by index 0 to 5 in this order.
    ObjectTransfer.writeObjectStringArray(dos, new String[] {this.tcpClientIPAddress, this.remoteTCPAddress, this.sslSessionId,
        this.requestHeaderString, this.responseHeaderString, this.dynaTraceResponseHeaderFieldValue});
    ObjectTransfer.writeObjectByteArray(dos, this.requestContent);
    ObjectTransfer.writeObjectByteArray(dos, this.responseContent);
  }


  public void readObject(DataInputStream dis) throws IOException {
    this.extType = dis.readInt();
    this.passedCall = dis.readBoolean();
    // Index order must match writeObject: seven times, two ports, the socket timestamp, then the
    // reuse count.
    long[] l = ObjectTransfer.readObjectLongArray(dis);
    this.dnsResolveTime = l[0];
    this.networkEstablishTime = l[1];
    this.sslHandshakeTime = l[2];
    this.requestTransmitTime = l[3];
    this.responseHeaderWaitTime = l[4];
    this.responseHeaderReceiveTime = l[5];
    this.responseContentReceiveTime = l[6];
    this.tcpClientIPPort = (int) l[7];
    this.remoteTCPPort = (int) l[8];
    this.socketCreateTimestamp = l[9];
    this.tcpConnectionReuseCount = (int) l[10];
    String[] s = ObjectTransfer.readObjectStringArray(dis);
    this.tcpClientIPAddress = s[0];
    this.remoteTCPAddress = s[1];
    this.sslSessionId = s[2];
    this.requestHeaderString = s[3];
    this.responseHeaderString = s[4];
    this.dynaTraceResponseHeaderFieldValue = s[5];
    // The byte arrays come last, in the same order as writeObject.
    this.requestContent = ObjectTransfer.readObjectByteArray(dis);
    this.responseContent = ObjectTransfer.readObjectByteArray(dis);
  }
}
