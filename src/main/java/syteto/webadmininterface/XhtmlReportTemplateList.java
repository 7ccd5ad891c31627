package syteto.webadmininterface;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads XHTML report templates.
 */
public class XhtmlReportTemplateList {

	private static final Pattern TITLE_PATTERN = Pattern.compile("<title>(.*?)</title>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

	/**
	 * Parses the template page read from br, served under webPath. Returns null when the page
	 * has no title: it is then no report template.
	 */
	public static XhtmlReportTemplateItem parseReportTemplate(BufferedReader br, String webPath, boolean predefined) throws IOException {
		StringBuffer sb = new StringBuffer();
		String line;
		while ((line = br.readLine()) != null) {
			sb.append(line).append('\n');
		}
		Matcher matcher = TITLE_PATTERN.matcher(sb);
		if (!matcher.find()) {
			return null;
		}
		String title = matcher.group(1).trim();
		if (title.length() == 0) {
			return null;
		}
		return new XhtmlReportTemplateItem(webPath, title, predefined);
	}

}
