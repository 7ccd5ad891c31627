package syteto.webadmininterface;

import java.util.StringTokenizer;

import syteto.proxysniffer.HttpResponse;
import syteto.proxysniffer.ProxyDataRecord;
import syteto.utils.Lib;

/**
 * Decides which recorded URL calls a session view leaves out: binary responses, responses that
 * are not HTML (CSS, JS ...), cached responses (304), redirects, errors (no response or status
 * 400 and above) and hosts. The host filter is a comma separated list of host names (wildcard *
 * allowed): a name with '!' in front excludes the host, the other names are the only hosts kept.
 */
public class HttpFilter {

	private boolean filterBinary;
	private boolean filterCache;
	private boolean filterError;
	private boolean filterRedirect;
	private boolean filterNoHtmlText;
	private String[] includeHosts;
	private String[] excludeHosts;

	public HttpFilter(boolean filterBinary, boolean filterCache, boolean filterError, boolean filterRedirect, boolean filterNoHtmlText, String filterHost) {
		this.filterBinary = filterBinary;
		this.filterCache = filterCache;
		this.filterError = filterError;
		this.filterRedirect = filterRedirect;
		this.filterNoHtmlText = filterNoHtmlText;
		StringBuilder include = new StringBuilder();
		StringBuilder exclude = new StringBuilder();
		StringTokenizer st = new StringTokenizer((filterHost == null) ? "" : filterHost, ",");
		while (st.hasMoreTokens()) {
			String host = st.nextToken().trim().toLowerCase();
			if (host.startsWith("!"))
				exclude.append(host.substring(1).trim()).append(',');
			else if (host.length() > 0)
				include.append(host).append(',');
		}
		includeHosts = split(include.toString());
		excludeHosts = split(exclude.toString());
	}

	private static String[] split(String list) {
		return (list.length() == 0) ? new String[0] : list.split(",");
	}

	private static boolean hostInList(String host, String[] list) {
		for (String entry : list) {
			if (Lib.matchTextWithWildcards(entry, host))
				return true;
		}
		return false;
	}

	/**
	 * True if the record is a URL call (data type 10) that the filter leaves out.
	 */
	public boolean isFiltered(ProxyDataRecord dataRecord) {
		if ((dataRecord.getDataType() != ProxyDataRecord.DATA_TYPE_HTTP_DATA) || (dataRecord.getHttpRequest() == null))
			return false;
		String host = String.valueOf(dataRecord.getHttpRequest().getHost()).toLowerCase();
		if (hostInList(host, excludeHosts))
			return true;
		if ((includeHosts.length > 0) && !hostInList(host, includeHosts))
			return true;

		HttpResponse httpResponse = dataRecord.getHttpResponse();
		if (httpResponse == null)
			return filterError;
		int status = httpResponse.getStatus();
		if (filterError && (status >= 400))
			return true;
		if (filterCache && (status == 304))
			return true;
		if (filterRedirect && (status == 301 || status == 302 || status == 303 || status == 307 || status == 308))
			return true;
		String contentType = httpResponse.getContentType();
		boolean hasContent = httpResponse.getContentLength() > 0;
		if (filterBinary && hasContent && !httpResponse.isAsciiContent())
			return true;
		if (filterNoHtmlText && hasContent && ((contentType == null) || (contentType.toLowerCase().indexOf("html") < 0)))
			return true;
		return false;
	}
}
