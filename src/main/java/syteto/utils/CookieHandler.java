package syteto.utils;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

/**
 * The cookies of one simulated user (or one test in the GUI): takes the Set-Cookie headers of
 * responses and makes the Cookie header of the next requests. Cookies with the longer path come
 * first in the Cookie header, then the older ones.
 */
public class CookieHandler {

    private Vector<Cookie> cookieVector = new Vector<Cookie>();
    private LogVectorInterface log = null;

    public CookieHandler() {
    }

    public void setLogVectorInterface(Object log) {
        this.log = (log instanceof LogVectorInterface) ? (LogVectorInterface) log : null;
    }

    /**
     * Stores the cookie, replacing one of the same name, domain and path. An expired cookie
     * deletes the stored one.
     */
    public synchronized void setCookie(Cookie cookie) {
        for (int i = cookieVector.size() - 1; i >= 0; i--) {
            if (cookieVector.elementAt(i).isSameCookie(cookie)) {
                cookieVector.removeElementAt(i);
            }
        }
        if (cookie.isExpired()) {
            if (log != null) log.log("cookie deleted: " + cookie.getName() + " (domain " + cookie.getDomain() + ", path " + cookie.getPath() + ")");
            return;
        }
        cookieVector.addElement(cookie);
        if (log != null) log.log("cookie set: " + cookie.getName() + " = " + cookie.getValue() + " (domain " + cookie.getDomain() + ", path " + cookie.getPath() + ")");
    }

    /**
     * Takes all Set-Cookie values of a response to a request to host and path. Invalid cookies
     * are logged and skipped.
     */
    public void setCookies(Vector<String> setCookieValues, String host, String requestPath) {
        for (int i = 0; i < setCookieValues.size(); i++) {
            try {
                setCookie(new Cookie(setCookieValues.elementAt(i), requestPath, host));
            } catch (IOException e) {
                if (log != null) log.log("cookie rejected: " + e.getMessage());
            }
        }
    }

    /**
     * The value of the Cookie header for a request to host and path (ssl = https), or null if no
     * cookie matches.
     */
    public synchronized String getHttpCookie(String host, String requestPath, boolean ssl) {
        Vector<Cookie> matching = new Vector<Cookie>();
        for (int i = 0; i < cookieVector.size(); i++) {
            Cookie cookie = cookieVector.elementAt(i);
            if (cookie.matches(host, requestPath, ssl)) {
                int pos = 0;
                while (pos < matching.size() && matching.elementAt(pos).getPath().length() >= cookie.getPath().length()) {
                    pos++;
                }
                matching.insertElementAt(cookie, pos);
            }
        }
        if (matching.size() == 0) {
            return null;
        }
        StringBuffer header = new StringBuffer();
        for (int i = 0; i < matching.size(); i++) {
            if (i > 0) header.append("; ");
            header.append(matching.elementAt(i).getName() + "=" + matching.elementAt(i).getValue());
        }
        return header.toString();
    }

    /**
     * The first stored cookie of this name, or null.
     */
    public synchronized Cookie getCookie(String name) {
        for (int i = 0; i < cookieVector.size(); i++) {
            if (cookieVector.elementAt(i).getName().equals(name)) {
                return cookieVector.elementAt(i);
            }
        }
        return null;
    }

    /**
     * Removes all cookies of this name.
     */
    public synchronized void clearCookie(String name) {
        for (int i = cookieVector.size() - 1; i >= 0; i--) {
            if (cookieVector.elementAt(i).getName().equals(name)) {
                cookieVector.removeElementAt(i);
            }
        }
    }

    public synchronized void dumpAllCookies(PrintStream out) {
        if (cookieVector.size() == 0) {
            out.println("[no cookies]");
        }
        for (int i = 0; i < cookieVector.size(); i++) {
            cookieVector.elementAt(i).dump(out);
        }
    }

}
