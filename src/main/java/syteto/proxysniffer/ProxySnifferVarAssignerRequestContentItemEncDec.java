package syteto.proxysniffer;

/**
 * Assigns the value of its var to a parameter of the (form-encoded) request content; the same
 * data as the URL parameter's assigner ProxySnifferVarAssignerRequestUriEncDec.
 */
public class ProxySnifferVarAssignerRequestContentItemEncDec extends ProxySnifferVarAssignerRequestUriEncDec {

	/* for readObject */
	public ProxySnifferVarAssignerRequestContentItemEncDec() {
		super(21);
	}

	public ProxySnifferVarAssignerRequestContentItemEncDec(String varName, long dataRecordId, String paramName, int valueAction, String valueActionCharset) {
		super(21, varName, dataRecordId, paramName, valueAction, valueActionCharset);
	}

	public String getParamName() {
		return getCgiParamName();
	}
}
