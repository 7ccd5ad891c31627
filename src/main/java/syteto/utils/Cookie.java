package syteto.utils;

import java.io.IOException;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;

/**
 * One HTTP cookie, made from a Set-Cookie header value ("name=value; path=/; domain=x; ...")
 * and the host and path of the request that received it.
 *
 * Rules (RFC 6265): without a domain attribute the cookie belongs to the request host only;
 * with one it belongs to that domain and its sub domains, and the request host must lie in that
 * domain. Without a path attribute the path is the directory of the request path. Max-Age wins
 * over Expires; a cookie whose expiry is reached is expired (a server deletes a cookie that way).
 */
public class Cookie {

    private static final String[] DATE_FORMATS = { "EEE, dd MMM yyyy HH:mm:ss zzz", "EEE, dd-MMM-yyyy HH:mm:ss zzz", "EEE, dd-MMM-yy HH:mm:ss zzz", "EEE MMM d HH:mm:ss yyyy" };

    private String name;
    public String COK_Value;
    private String domain;
    private boolean hostOnly = true;
    private String path;
    private long expires = -1;      // -1 = session cookie
    private boolean secure = false;
    private boolean httpOnly = false;
    private long creationTime = System.currentTimeMillis();

    /**
     * setCookieValue is the value of a Set-Cookie header. Throws IOException if it has no
     * "name=value" or its domain does not cover requestHost.
     */
    public Cookie(String setCookieValue, String requestPath, String requestHost) throws IOException {
        StringTokenizer st = new StringTokenizer(setCookieValue, ";");
        String nameValue = st.hasMoreTokens() ? st.nextToken() : "";
        int offs = nameValue.indexOf('=');
        if (offs < 1 || nameValue.substring(0, offs).trim().length() == 0) {
            throw new IOException("invalid cookie: '" + setCookieValue + "'");
        }
        name = nameValue.substring(0, offs).trim();
        COK_Value = nameValue.substring(offs + 1).trim();
        String host = requestHost.toLowerCase();
        domain = host;
        long maxAge = Long.MIN_VALUE;

        while (st.hasMoreTokens()) {
            String attribute = st.nextToken().trim();
            String attrValue = "";
            offs = attribute.indexOf('=');
            if (offs != -1) {
                attrValue = attribute.substring(offs + 1).trim();
                attribute = attribute.substring(0, offs).trim();
            }
            if (attribute.equalsIgnoreCase("domain") && attrValue.length() > 0) {
                String cookieDomain = attrValue.toLowerCase();
                if (cookieDomain.startsWith(".")) {
                    cookieDomain = cookieDomain.substring(1);
                }
                if (!domainMatch(host, cookieDomain)) {
                    throw new IOException("cookie domain " + cookieDomain + " does not match host " + host);
                }
                domain = cookieDomain;
                hostOnly = false;
            } else if (attribute.equalsIgnoreCase("path")) {
                if (attrValue.startsWith("/")) {
                    path = attrValue;
                }
            } else if (attribute.equalsIgnoreCase("max-age")) {
                try {
                    maxAge = Long.parseLong(attrValue);
                } catch (NumberFormatException e) {
                    // ignored as RFC 6265 says
                }
            } else if (attribute.equalsIgnoreCase("expires")) {
                Date date = parseDate(attrValue);
                if (date != null) {
                    expires = date.getTime();
                }
            } else if (attribute.equalsIgnoreCase("secure")) {
                secure = true;
            } else if (attribute.equalsIgnoreCase("httponly")) {
                httpOnly = true;
            }
        }
        if (maxAge != Long.MIN_VALUE) {
            expires = (maxAge <= 0) ? 0 : creationTime + maxAge * 1000L;
        }
        if (path == null) {
            path = defaultPath(requestPath);
        }
    }

    // --- directory of the request path: "/a/b/c.html" gives "/a/b"
    private static String defaultPath(String requestPath) {
        if (requestPath == null || !requestPath.startsWith("/")) {
            return "/";
        }
        int offs = requestPath.lastIndexOf('/');
        return (offs <= 0) ? "/" : requestPath.substring(0, offs);
    }

    private static Date parseDate(String text) {
        for (int i = 0; i < DATE_FORMATS.length; i++) {
            try {
                SimpleDateFormat format = new SimpleDateFormat(DATE_FORMATS[i], Locale.US);
                format.setTimeZone(TimeZone.getTimeZone("GMT"));
                return format.parse(text);
            } catch (Exception e) {
                // try next format
            }
        }
        return null;
    }

    /**
     * host equals domain, or host is a name (not an IP address) ending in "." + domain.
     */
    static boolean domainMatch(String host, String domain) {
        if (host.equals(domain)) {
            return true;
        }
        boolean ipAddress = host.matches("[0-9.]+") || host.indexOf(':') != -1;
        return !ipAddress && host.endsWith("." + domain);
    }

    /**
     * requestPath equals the cookie path, or starts with it followed by '/'.
     */
    static boolean pathMatch(String requestPath, String cookiePath) {
        if (requestPath == null || requestPath.length() == 0) {
            requestPath = "/";
        }
        if (requestPath.equals(cookiePath)) {
            return true;
        }
        if (requestPath.startsWith(cookiePath)) {
            return cookiePath.endsWith("/") || requestPath.charAt(cookiePath.length()) == '/';
        }
        return false;
    }

    /**
     * Whether the cookie is sent with a request to this host and path (ssl = https).
     */
    public boolean matches(String host, String requestPath, boolean ssl) {
        host = host.toLowerCase();
        if (hostOnly ? !host.equals(domain) : !domainMatch(host, domain)) {
            return false;
        }
        if (secure && !ssl) {
            return false;
        }
        return pathMatch(requestPath, path) && !isExpired();
    }

    public boolean isExpired() {
        return expires != -1 && expires <= System.currentTimeMillis();
    }

    /**
     * Same name, domain and path: a new cookie replaces the old one.
     */
    public boolean isSameCookie(Cookie other) {
        return name.equals(other.name) && domain.equals(other.domain) && path.equals(other.path);
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return COK_Value;
    }

    public String getDomain() {
        return domain;
    }

    public String getPath() {
        return path;
    }

    public void dump(PrintStream out) {
        out.println("cookie " + name + " = " + COK_Value);
        out.println("   domain = " + domain + (hostOnly ? " (host only)" : ""));
        out.println("   path = " + path);
        out.println("   expires = " + ((expires == -1) ? "end of session" : new Date(expires).toString()));
        out.println("   secure = " + secure + ", httponly = " + httpOnly);
    }

}
