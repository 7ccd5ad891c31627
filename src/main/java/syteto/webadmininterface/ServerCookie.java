/*
 * Reads and writes the user's GUI background colour as the prxBgColor cookie, returning FFFFFF
 * when the cookie is absent or empty.
 */
package syteto.webadmininterface;

import java.util.StringTokenizer;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;

/**
 * The GUI background colour of the user (hex "RRGGBB") kept in a browser cookie; white without one.
 */
public class ServerCookie
{
	private static final String COOKIE_NAME = "prxBgColor";

	public static String getBgColor(HttpRequest request)
	{
		String cookies = request.getHeaderField("Cookie");
		if (cookies != null) {
			StringTokenizer st = new StringTokenizer(cookies, ";");
			while (st.hasMoreTokens()) {
				String cookie = st.nextToken().trim();
				// The length check skips an empty "prxBgColor=" and keeps searching, so the first
				// non-empty value wins.
				if (cookie.startsWith(COOKIE_NAME + "=") && cookie.length() > COOKIE_NAME.length() + 1)
					return cookie.substring(COOKIE_NAME.length() + 1);
			}
		}
		return "FFFFFF";
	}

	public static void setCookie(HttpResponse response, String bgColor)
	{
		// A Max-Age of 315360000 seconds is 3650 days, about ten years. Path=/ sends the cookie
		// with every page.
		response.addHeaderField("Set-Cookie", COOKIE_NAME + "=" + bgColor + "; Path=/; Max-Age=315360000");
	}
}
