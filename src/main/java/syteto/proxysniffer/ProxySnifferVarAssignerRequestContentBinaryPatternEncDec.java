package syteto.proxysniffer;

/**
 * Replaces a byte pattern in the request content by the value of its var, at the given
 * occurrence (0 = all); the same data as the URL path's assigner
 * ProxySnifferVarAssignerRequestFileTextPattern.
 */
public class ProxySnifferVarAssignerRequestContentBinaryPatternEncDec extends ProxySnifferVarAssignerRequestFileTextPattern {

	/* for readObject */
	public ProxySnifferVarAssignerRequestContentBinaryPatternEncDec() {
		super(24);
	}

	public String getReplacePattern() {
		return getReplaceText();
	}
}
