package syteto.webadmininterface;

import syteto.proxysniffer.ProxyDataRecord;
import syteto.utils.Lib;

import java.net.URLEncoder;
import java.util.Vector;

/**
 * One record of the recorded session as the GUI displays it: the record with its display index
 * and its index in the load test, held by a DisplayListCache (which passes itself, unused here).
 */
public class DisplayListCacheItem {

	private ProxyDataRecord proxyDataRecord;
	private int displayIndex;
	private int loadTestIndex;

	public DisplayListCacheItem(DisplayListCache displayListCache, ProxyDataRecord proxyDataRecord, int displayIndex, int loadTestIndex) {
		this.proxyDataRecord = proxyDataRecord;
		this.displayIndex = displayIndex;
		this.loadTestIndex = loadTestIndex;
	}

	public ProxyDataRecord getProxyDataRecord() {
		return proxyDataRecord;
	}

	public int getDisplayIndex() {
		return displayIndex;
	}

	public int getLoadTestIndex() {
		return loadTestIndex;
	}

	/**
	 * All places of the text in the selected regions of this record's request and response (none
	 * for a page break), region by region, line by line. With includeUrlEncoded the URL-encoded
	 * form of the text is searched too (if it differs). notInReferer and notInCookie skip the
	 * Referer and the Cookie / Set-Cookie header lines.
	 */
	public DisplayListCacheSearchResultItem[] searchText(String text, boolean ignoreCase, boolean includeUrlEncoded, boolean requestHeader, boolean requestContent, boolean responseHeader, boolean responseContent, boolean notInReferer, boolean notInCookie) {
		Vector result = new Vector();
		if (proxyDataRecord.isDataTypeHttpData() && proxyDataRecord.hasHttpRequest() && text != null && text.length() > 0) {
			String encoded = URLEncoder.encode(text);
			if (!includeUrlEncoded || encoded.equals(text)) {
				encoded = null;
			}
			if (requestHeader) {
				searchLines(result, 1, proxyDataRecord.getHttpRequest().getHeader(), text, encoded, ignoreCase, notInReferer, notInCookie);
			}
			if (requestContent) {
				searchLines(result, 2, lines(proxyDataRecord.getHttpRequest().getContentString()), text, encoded, ignoreCase, false, false);
			}
			if (proxyDataRecord.hasHttpResponse()) {
				if (responseHeader) {
					searchLines(result, 3, proxyDataRecord.getHttpResponse().getHeader(), text, encoded, ignoreCase, false, notInCookie);
				}
				if (responseContent) {
					searchLines(result, 4, lines(proxyDataRecord.getHttpResponse().getContentString()), text, encoded, ignoreCase, false, false);
				}
			}
		}
		DisplayListCacheSearchResultItem[] arr = new DisplayListCacheSearchResultItem[result.size()];
		result.copyInto(arr);
		return arr;
	}

	private static Vector lines(String content) {
		Vector v = new Vector();
		if (content != null && content.length() > 0) {
			String[] arr = content.split("\r\n|\n|\r", -1);
			for (int i = 0; i < arr.length; i++) {
				v.addElement(arr[i]);
			}
		}
		return v;
	}

	private static void searchLines(Vector result, int foundType, Vector lines, String text, String encoded, boolean ignoreCase, boolean notInReferer, boolean notInCookie) {
		if (lines == null) {
			return;
		}
		for (int i = 0; i < lines.size(); i++) {
			String line = (String) lines.elementAt(i);
			String lower = line.toLowerCase();
			if ((notInReferer && lower.startsWith("referer:")) || (notInCookie && (lower.startsWith("cookie:") || lower.startsWith("set-cookie:")))) {
				continue;
			}
			for (int pass = 0; pass < 2; pass++) {
				String p = (pass == 0) ? text : encoded;
				for (int pos = 0; p != null && pos <= line.length() - p.length(); pos++) {
					if (!line.regionMatches(ignoreCase, pos, p, 0, p.length())) {
						continue;
					}
					String found = line.substring(pos, pos + p.length());
					int from = Math.max(0, pos - 40);
					int to = Math.min(line.length(), pos + p.length() + 40);
					String html = (from > 0 ? "..." : "") + Lib.toHtmlText(line.substring(from, pos)) + "<B><FONT COLOR=\"RED\">" + Lib.toHtmlText(found) + "</FONT></B>" + Lib.toHtmlText(line.substring(pos + p.length(), to)) + (to < line.length() ? "..." : "");
					result.addElement(new DisplayListCacheSearchResultItem(foundType, found, i, pos, html, pass == 1));
					pos += p.length() - 1;
				}
			}
		}
	}
}
