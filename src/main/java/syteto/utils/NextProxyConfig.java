package syteto.utils;

import java.util.StringTokenizer;

/**
 * The next (outgoing) proxy: one host and port for HTTP and one for HTTPS, optional basic proxy
 * authorization, an option to ask the proxy not to answer from its cache, and a list of hosts
 * that are connected directly ("no next proxy for").
 *
 * The no-proxy list holds entries separated by ';', ',' or blanks. An entry is a host name or IP
 * address (case ignored), may contain '*' and '?' wildcards ("*.example.com", "192.168.1.*"),
 * and an entry starting with '.' matches the domain and all its sub domains (".example.com").
 */
public class NextProxyConfig {

    private boolean active = false;
    private boolean disabledHttpProxyCache = false;
    private String httpHost = "";
    private int httpPort = -1;
    private String httpsHost = "";
    private int httpsPort = -1;
    private String authUsername = null;
    private String authPassword = null;
    private String noNextProxy = "";

    public NextProxyConfig() {
    }

    public NextProxyConfig(NextProxyConfig other) {
        if (other == null) {
            return;
        }
        this.active = other.active;
        this.disabledHttpProxyCache = other.disabledHttpProxyCache;
        this.httpHost = other.httpHost;
        this.httpPort = other.httpPort;
        this.httpsHost = other.httpsHost;
        this.httpsPort = other.httpsPort;
        this.authUsername = other.authUsername;
        this.authPassword = other.authPassword;
        this.noNextProxy = other.noNextProxy;
    }

    /**
     * proxyAuthorization is Base64 of "username:password" (as in a Proxy-Authorization basic
     * header), or null.
     */
    public NextProxyConfig(boolean active, boolean disabledHttpProxyCache, String httpHost, int httpPort, String httpsHost, int httpsPort, String proxyAuthorization, String noNextProxy) {
        this.active = active;
        this.disabledHttpProxyCache = disabledHttpProxyCache;
        setHttpHost(httpHost);
        this.httpPort = httpPort;
        setHttpsHost(httpsHost);
        this.httpsPort = httpsPort;
        setNoNextProxy(noNextProxy);
        if (proxyAuthorization != null && proxyAuthorization.length() > 0) {
            String credentials = new String(Base64Decoder.decodeToBytes(proxyAuthorization));
            int offs = credentials.indexOf(':');
            authUsername = (offs == -1) ? credentials : credentials.substring(0, offs);
            authPassword = (offs == -1) ? null : credentials.substring(offs + 1);
        }
    }

    public boolean isActive() {
        return active;
    }

    public void setActive() {
        this.active = true;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isDisabledHttpProxyCache() {
        return disabledHttpProxyCache;
    }

    public void disableHttpProxyCache(boolean disabled) {
        this.disabledHttpProxyCache = disabled;
    }

    public String getHttpHost() {
        return httpHost;
    }

    public void setHttpHost(String httpHost) {
        this.httpHost = (httpHost == null) ? "" : httpHost.trim();
    }

    public int getHttpPort() {
        return httpPort;
    }

    public void setHttpPort(int httpPort) {
        this.httpPort = httpPort;
    }

    public String getHttpsHost() {
        return httpsHost;
    }

    public void setHttpsHost(String httpsHost) {
        this.httpsHost = (httpsHost == null) ? "" : httpsHost.trim();
    }

    public int getHttpsPort() {
        return httpsPort;
    }

    public void setHttpsPort(int httpsPort) {
        this.httpsPort = httpsPort;
    }

    public String getAuthUsername() {
        return authUsername;
    }

    public void setAuthUsername(String authUsername) {
        this.authUsername = authUsername;
    }

    public String getAuthPassword() {
        return authPassword;
    }

    public void setAuthPassword(String authPassword) {
        this.authPassword = authPassword;
    }

    /**
     * The value of a Proxy-Authorization header ("Basic ..."), or null without a user name.
     */
    public String getProxyAuthorizationHeaderValue() {
        if (authUsername == null || authUsername.length() == 0) {
            return null;
        }
        return "Basic " + Base64Encoder.encode(authUsername + ":" + ((authPassword == null) ? "" : authPassword));
    }

    public String getNoNextProxy() {
        return noNextProxy;
    }

    public void setNoNextProxy(String noNextProxy) {
        this.noNextProxy = (noNextProxy == null) ? "" : noNextProxy;
    }

    /**
     * Whether host is on the no-next-proxy list (see class comment).
     */
    public boolean isNoNextProxy(String host) {
        if (host == null) {
            return false;
        }
        String name = host.trim().toLowerCase();
        StringTokenizer st = new StringTokenizer(noNextProxy.toLowerCase(), ";, \t");
        while (st.hasMoreTokens()) {
            String entry = st.nextToken();
            if (entry.startsWith(".")) {
                if (name.endsWith(entry) || name.equals(entry.substring(1))) {
                    return true;
                }
            } else if (Lib.matchTextWithWildcards(entry, name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether a request of this protocol ("http" or "https") to host goes through the next
     * proxy: active, host not on the no-proxy list, proxy host and port of the protocol set.
     */
    public boolean isProxyFor(String protocol, String host) {
        if (!active || isNoNextProxy(host)) {
            return false;
        }
        if (protocol.equalsIgnoreCase("https")) {
            return httpsHost.length() > 0 && httpsPort >= 0 && httpsPort < 65536;
        }
        return httpHost.length() > 0 && httpPort >= 0 && httpPort < 65536;
    }

}
