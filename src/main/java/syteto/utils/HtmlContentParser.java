package syteto.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The HTML content of a response, from which vars are extracted.
 */
public class HtmlContentParser {

	private String content;

	public HtmlContentParser(HttpTestURL testURL, HttpLoadTest httpLoadTest) {
		this.content = testURL.hasContent() ? testURL.getContentString() : "";
	}

	/** the value of the URL rewrite parameter (e.g. ";jsessionid=...") in the page, null if none */
	public String extractUrlRewriteParamValue(String paramName) {
		Matcher m = Pattern.compile(";" + Pattern.quote(paramName) + "=([^?#\"'&;>\\s]+)", Pattern.CASE_INSENSITIVE).matcher(content);
		return m.find() ? m.group(1) : null;
	}
}
