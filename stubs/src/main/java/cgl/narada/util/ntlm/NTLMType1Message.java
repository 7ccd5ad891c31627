// Stand-in for cgl.narada.util.ntlm.NTLMType1Message of the NaradaBrokering utilities (not served
// by any registry): the NTLM negotiate message (type 1), handed on to syteto.prxutils.NtlmResponder.
// Domain and host are optional in this message and not sent.
package cgl.narada.util.ntlm;

import syteto.prxutils.NtlmResponder;

public class NTLMType1Message {

	public NTLMType1Message(String domain, String host) {
	}

	public String exportBase64() {
		return java.util.Base64.getEncoder().encodeToString(new NtlmResponder(0, true).getType1Message());
	}
}
