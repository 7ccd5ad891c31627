/*
 * Loads username and password pairs once at init, then gates every request on them. With no pairs,
 * every request passes. Otherwise a request passes when its cookie session already carries a
 * logged-in user, or when it brings matching login parameters. Every other request is answered
 * with a login form that posts back to the same URL.
 */
package syteto.webadmininterface;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Hashtable;

import syteto.femtowebserver.filter.HttpSession;
import syteto.femtowebserver.filter.HttpSessionCookieHandler;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdFilterInterface;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.proxysniffer.ProxySnifferSettings;

/**
 * Filter that asks for a login when the file webAdminLogin.dat exists in the runtime data
 * directory. Each line of that file is "username:password". A browser session (set by
 * HttpSessionCookieHandler, which runs before this filter) that has logged in is let through;
 * any other request gets the login form. Without the file every request is let through.
 */
public class WebAdminLoginFilter implements HttpdFilterInterface {

	public static final String LOGIN_FILE = "webAdminLogin.dat";
	/**
	 * Session attribute that holds the trimmed username after a successful login; its presence
	 * alone marks the session as logged in.
	 */
	private static final String SESSION_ATTRIBUTE = "WebAdminLoginFilter.user";

	/**
	 * Stays empty when the file is missing or has no valid line, and that empty state turns the
	 * login check off.
	 */
	private Hashtable<String, String> logins = new Hashtable<String, String>();

	@Override
	public void init(String[] args) throws Exception {
		File file = new File(ProxySnifferSettings.getRuntimeDataDirectory() + LOGIN_FILE);
		if (!file.isFile()) {
			return;
		}
		BufferedReader br = new BufferedReader(new FileReader(file));
		try {
			String line;
			while ((line = br.readLine()) != null) {
				int colon = line.indexOf(':');
				// Requires a name before the first colon, so lines without a colon or starting
				// with one are skipped; "admin:a:b" gives user admin with password "a:b", and a
				// repeated user keeps its last line.
				if (colon > 0) {
					logins.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
				}
			}
		}
		finally {
			// Closed in finally so the file handle is released even if reading fails part way.
			br.close();
		}
	}

	@Override
	public boolean filterRequest(HttpRequest request, HttpResponse response, HttpdProperties properties) throws Exception {
		if (logins.size() == 0) {
			return true;
		}
		HttpSession session = HttpSessionCookieHandler.getSession(request);
		// A request without a cookie session cannot keep a login, so it is refused with 403 and no
		// body.
		if (session == null) {
			response.setStatus(403, "Forbidden");
			return false;
		}
		if (session.getAttribute(SESSION_ATTRIBUTE) != null) {
			return true;
		}
		String user = request.getParameter("webAdminLoginUser");
		String password = request.getParameter("webAdminLoginPassword");
		String message = "";
		if (user != null && password != null) {
			// The username is trimmed for the lookup but the password must match as stored; an
			// unknown user looks up null, and equals(null) is false.
			if (password.equals(logins.get(user.trim()))) {
				session.setAttribute(SESSION_ATTRIBUTE, user.trim());
				return true;
			}
			// The error text appears only after a failed attempt with both fields sent; a first
			// visit shows a plain form.
			message = "<P><FONT COLOR=\"#CC0000\">Invalid username or password</FONT></P>";
		}
		// Posting back to the same path and query means that, after a good login, the original
		// request goes on through this filter.
		String action = request.getRequest() + (request.getQueryString().length() > 0 ? "?" + request.getQueryString() : "");
		response.setStatus(401, "Unauthorized");
		response.setContentType("text/html");
		response.println("<HTML><HEAD><TITLE>Login</TITLE></HEAD><BODY>");
		response.println("<H3>Web Admin Login</H3>" + message);
		// Quotes are escaped so the URL cannot end the ACTION attribute early.
		response.println("<FORM ACTION=\"" + action.replace("\"", "&quot;") + "\" METHOD=\"POST\">");
		response.println("<TABLE><TR><TD>Username:</TD><TD><INPUT TYPE=\"TEXT\" NAME=\"webAdminLoginUser\"></TD></TR>");
		response.println("<TR><TD>Password:</TD><TD><INPUT TYPE=\"PASSWORD\" NAME=\"webAdminLoginPassword\"></TD></TR>");
		response.println("<TR><TD></TD><TD><INPUT TYPE=\"SUBMIT\" VALUE=\"Login\"></TD></TR></TABLE>");
		response.println("</FORM></BODY></HTML>");
		// Returning false ends the request with the login form as its response.
		return false;
	}

	@Override
	public void filterResponse(HttpRequest request, HttpResponse response, HttpdProperties properties) throws Exception {
	}

}
