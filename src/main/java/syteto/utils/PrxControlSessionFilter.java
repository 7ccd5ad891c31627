package syteto.utils;

/**
 * The session filter settings of a remote recorder, as PrxControl hands them to its callers.
 */
public class PrxControlSessionFilter {

	private boolean filterBinary;
	private boolean filterCache;
	private boolean filterError;
	private boolean filterNoHtmlText;
	private String filterHost;

	public PrxControlSessionFilter(boolean filterBinary, boolean filterCache, boolean filterError, boolean filterNoHtmlText, String filterHost) {
		this.filterBinary = filterBinary;
		this.filterCache = filterCache;
		this.filterError = filterError;
		this.filterNoHtmlText = filterNoHtmlText;
		this.filterHost = filterHost;
	}

	public boolean hasFilterBinary() {
		return filterBinary;
	}

	public boolean hasFilterCache() {
		return filterCache;
	}

	public boolean hasFilterError() {
		return filterError;
	}

	public boolean hasFilterNoHtmlText() {
		return filterNoHtmlText;
	}

	/* hosts separated by ",", "!" in front of a host excludes it */
	public String getFilterHost() {
		return filterHost;
	}
}
