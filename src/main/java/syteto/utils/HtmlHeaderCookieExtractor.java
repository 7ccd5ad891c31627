package syteto.utils;

import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Cookies set by the HTML header of a page: &lt;meta http-equiv="Set-Cookie" content="..."&gt;
 * in the first MAX_HTML_HEADER_LINES lines of the content.
 */
public class HtmlHeaderCookieExtractor {

	public static final int MAX_HTML_HEADER_LINES = 200;

	private static final Pattern META_SET_COOKIE = Pattern.compile("<meta\\s[^>]*http-equiv\\s*=\\s*[\"']?set-cookie[\"']?[^>]*>", Pattern.CASE_INSENSITIVE);
	private static final Pattern CONTENT = Pattern.compile("content\\s*=\\s*(\"([^\"]*)\"|'([^']*)')", Pattern.CASE_INSENSITIVE);

	public static boolean hasHtmlHeaderCookies(Vector<String> lines) {
		return getHtmlHeaderCookies(lines).size() > 0;
	}

	/** the Set-Cookie values of the meta tags */
	static Vector<String> getHtmlHeaderCookies(Vector<String> lines) {
		Vector<String> cookies = new Vector<String>();
		for (int i = 0; (i < lines.size()) && (i < MAX_HTML_HEADER_LINES); i++) {
			Matcher meta = META_SET_COOKIE.matcher(lines.elementAt(i));
			while (meta.find()) {
				Matcher content = CONTENT.matcher(meta.group());
				if (content.find())
					cookies.addElement((content.group(2) != null) ? content.group(2) : content.group(3));
			}
		}
		return cookies;
	}

	/** sets the cookies of the page's HTML header in the cookie handler of the user */
	public static void extractAndSetCookies(HttpTestURL testURL, CookieHandler cookieHandler, boolean debugCookies, HttpLoadTest httpLoadTest) {
		if (!testURL.hasContent() || !testURL.isAsciiContent() || (testURL.getRequestHeaderObject() == null))
			return;
		Vector<String> cookies = getHtmlHeaderCookies(testURL.getTrimmedContentStringVector());
		if (debugCookies)
			for (String cookie : cookies)
				httpLoadTest.log("<<< html header cookie: " + cookie);
		cookieHandler.setCookies(cookies, testURL.getRequestHeaderObject().getTargetHost(), testURL.getRequestHeaderObject().getTargetPath());
	}
}
