package syteto.utils;

/**
 * Splits a URL into protocol, host, port and file (path plus query). An absolute URL has the
 * form "protocol://[user@]host[:port][file]"; any other non-blank text without blanks is a
 * relative URL, whose whole text is the file. Without a port the protocol's default is used
 * (http 80, https 443, else -1).
 */
public class ParseUrl {

  private boolean valid = false;
  private boolean absolute = false;
  private String protocol = null;
  private String host = null;
  private int port = -1;
  private String file = null;

  public ParseUrl(String url) {
    parse(url);
  }

  private void parse(String url) {
    if (url == null) {
      return;
    }
    url = url.trim();
    if (url.length() == 0 || url.indexOf(' ') != -1) {
      return;
    }
    int schemeEnd = url.indexOf("://");
    if (schemeEnd == -1) {
      // relative URL: path and/or query only
      file = url;
      valid = true;
      return;
    }
    String scheme = url.substring(0, schemeEnd);
    if (!isScheme(scheme)) {
      return;
    }
    String rest = url.substring(schemeEnd + 3);
    int fileStart = rest.length();
    for (int i = 0; i < rest.length(); i++) {
      char c = rest.charAt(i);
      if (c == '/' || c == '?' || c == '#') {
        fileStart = i;
        break;
      }
    }
    String authority = rest.substring(0, fileStart);
    String path = rest.substring(fileStart);
    int at = authority.lastIndexOf('@');
    if (at != -1) {
      authority = authority.substring(at + 1);
    }
    String hostPart = authority;
    String portPart = null;
    if (authority.startsWith("[")) {
      // IPv6 literal, kept with its brackets
      int close = authority.indexOf(']');
      if (close == -1) {
        return;
      }
      hostPart = authority.substring(0, close + 1);
      String after = authority.substring(close + 1);
      if (after.length() > 0) {
        if (!after.startsWith(":")) {
          return;
        }
        portPart = after.substring(1);
      }
    } else {
      int colon = authority.indexOf(':');
      if (colon != -1) {
        hostPart = authority.substring(0, colon);
        portPart = authority.substring(colon + 1);
      }
    }
    if (hostPart.length() == 0) {
      return;
    }
    int p = defaultPort(scheme);
    if (portPart != null && portPart.length() > 0) {
      try {
        p = Integer.parseInt(portPart);
      } catch (NumberFormatException e) {
        return;
      }
      if (p < 1 || p > 65535) {
        return;
      }
    }
    protocol = scheme;
    host = hostPart;
    port = p;
    file = path.length() > 0 ? path : null;
    absolute = true;
    valid = true;
  }

  private static boolean isScheme(String s) {
    if (s.length() == 0 || !Character.isLetter(s.charAt(0))) {
      return false;
    }
    for (int i = 1; i < s.length(); i++) {
      char c = s.charAt(i);
      if (!Character.isLetterOrDigit(c) && c != '+' && c != '-' && c != '.') {
        return false;
      }
    }
    return true;
  }

  private static int defaultPort(String protocol) {
    if (protocol.equalsIgnoreCase("http")) {
      return 80;
    }
    if (protocol.equalsIgnoreCase("https")) {
      return 443;
    }
    return -1;
  }

  /**
   * The value of a Host header field: the host, followed by ":port" unless the port is the
   * protocol's default.
   */
  public static String reconstructHostHeaderField(String protocol, String host, int port) {
    if (port <= 0 || port == defaultPort(protocol)) {
      return host;
    }
    return host + ":" + port;
  }

  public boolean isValid() {
    return valid;
  }

  /** True for a valid URL with protocol and host. */
  public boolean isAbsolute() {
    return absolute;
  }

  /** The protocol as written (e.g. "http"); null for a relative or invalid URL. */
  public String getProtocol() {
    return protocol;
  }

  /** The host; null for a relative or invalid URL. */
  public String getHost() {
    return host;
  }

  /** The port, or the protocol's default; -1 for a relative or invalid URL. */
  public int getPort() {
    return port;
  }

  /** Path and query (e.g. "/a/b.html?x=1"); null if the URL has none or is invalid. */
  public String getFile() {
    return file;
  }

  /** Like getFile(), but "" instead of null. */
  public String getFileOrBlank() {
    return file == null ? "" : file;
  }

}
