package syteto.proxysniffer;

/**
 * Extracts a CGI parameter of the target URL of an HTML form, selected by index
 * (formSelectorType 0) or by name (formSelectorType 1); the same data as the action URL's
 * extractor ProxySnifferVarExtractorFormAction.
 */
public class ProxySnifferVarExtractorFormTarget extends ProxySnifferVarExtractorFormAction {

	/* for readObject */
	public ProxySnifferVarExtractorFormTarget() {
		super(11);
	}
}
