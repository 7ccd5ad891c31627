// Stand-in for cgl.narada.util.ntlm.NTLMType3Message of the NaradaBrokering utilities (not served
// by any registry): the NTLM (v1) authenticate message (type 3) answering the server nonce, built
// by syteto.prxutils.NtlmResponder.
package cgl.narada.util.ntlm;

import java.io.IOException;

import syteto.prxutils.NtlmResponder;

public class NTLMType3Message {

	private final byte[] message;

	public NTLMType3Message(String domain, String host, String user, String password, byte[] nonce) throws IOException {
		message = new NtlmResponder(0, true).getType3Message(nonce, 1, new byte[0], domain, user, password, host);
	}

	public String exportBase64() {
		return java.util.Base64.getEncoder().encodeToString(message);
	}
}
