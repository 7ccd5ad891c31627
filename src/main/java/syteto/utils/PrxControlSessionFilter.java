package syteto.utils;

import syteto.proxysniffer.ProxyDataDumpSessionFilter;

/**
 * The session filter settings of a remote recorder, as PrxControl hands them to its callers.
 */
public class PrxControlSessionFilter extends ProxyDataDumpSessionFilter {

	public PrxControlSessionFilter(boolean filterBinary, boolean filterCache, boolean filterError, boolean filterNoHtmlText, String filterHost) {
		super(filterBinary, filterCache, filterError, filterNoHtmlText, filterHost);
	}
}
