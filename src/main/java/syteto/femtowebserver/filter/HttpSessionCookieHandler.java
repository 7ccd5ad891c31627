package syteto.femtowebserver.filter;

import java.security.SecureRandom;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdFilterInterface;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.utils.HexString;

/**
 * Filter that gives every browser a session, identified by a session cookie. Arguments: the
 * idle timeout and the maximum lifetime of a session, both in minutes (default 120 and 720). A
 * session that has been idle or alive longer ends, and the browser gets a new one.
 * Weblets and filters that run after this one get the session by getSession(request).
 */
public class HttpSessionCookieHandler implements HttpdFilterInterface {

	public static final String COOKIE_NAME = "FemtoSessionId";
	private static final String REQUEST_ATTRIBUTE = "syteto.femtowebserver.filter.HttpSession";

	private long idleTimeoutMillis = 120L * 60L * 1000L;
	private long maxLifetimeMillis = 720L * 60L * 1000L;
	private Hashtable<String, HttpSession> sessions = new Hashtable<String, HttpSession>();
	private SecureRandom random = new SecureRandom();

	@Override
	public void init(String[] args) throws Exception {
		if (args.length > 0) {
			idleTimeoutMillis = Long.parseLong(args[0].trim()) * 60L * 1000L;
		}
		if (args.length > 1) {
			maxLifetimeMillis = Long.parseLong(args[1].trim()) * 60L * 1000L;
		}
	}

	@Override
	public boolean filterRequest(HttpRequest request, HttpResponse response, HttpdProperties properties) throws Exception {
		long now = System.currentTimeMillis();
		HttpSession session = null;
		synchronized (sessions) {
			// --- end expired sessions ---
			Enumeration<String> ids = sessions.keys();
			while (ids.hasMoreElements()) {
				HttpSession s = sessions.get(ids.nextElement());
				if (isExpired(s, now)) {
					sessions.remove(s.getId());
				}
			}
			String id = getCookieValue(request, COOKIE_NAME);
			if (id != null) {
				session = sessions.get(id);
			}
			if (session == null) {
				byte[] b = new byte[16];
				random.nextBytes(b);
				session = new HttpSession(new HexString(b).getBytesAsHex(), now);
				sessions.put(session.getId(), session);
				response.addHeaderField("Set-Cookie", COOKIE_NAME + "=" + session.getId() + "; Path=/; HttpOnly");
			}
			session.setLastAccessTime(now);
		}
		request.setAttribute(REQUEST_ATTRIBUTE, session);
		return true;
	}

	@Override
	public void filterResponse(HttpRequest request, HttpResponse response, HttpdProperties properties) throws Exception {
	}

	private boolean isExpired(HttpSession session, long now) {
		return (now - session.getLastAccessTime() > idleTimeoutMillis) || (now - session.getCreationTime() > maxLifetimeMillis);
	}

	/**
	 * Returns the session of the request, or null when no HttpSessionCookieHandler runs before.
	 */
	public static HttpSession getSession(HttpRequest request) {
		return (HttpSession) request.getAttribute(REQUEST_ATTRIBUTE);
	}

	/**
	 * Returns the value of the cookie from the request's Cookie header field, or null.
	 */
	public static String getCookieValue(HttpRequest request, String name) {
		String cookies = request.getHeaderField("Cookie");
		if (cookies == null) {
			return null;
		}
		StringTokenizer st = new StringTokenizer(cookies, ";");
		while (st.hasMoreTokens()) {
			String cookie = st.nextToken().trim();
			int eq = cookie.indexOf('=');
			if (eq > 0 && cookie.substring(0, eq).trim().equals(name)) {
				return cookie.substring(eq + 1).trim();
			}
		}
		return null;
	}

}
