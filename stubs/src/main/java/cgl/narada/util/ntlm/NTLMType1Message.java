// Stand-in for cgl.narada.util.ntlm.NTLMType1Message of the NaradaBrokering utilities (not served
// by any registry): the NTLM negotiate message (type 1) with the client's domain and host, handed
// on to jcifs.
package cgl.narada.util.ntlm;

import jcifs.ntlmssp.Type1Message;

public class NTLMType1Message {

	private final Type1Message message;

	public NTLMType1Message(String domain, String host) {
		message = new Type1Message(Type1Message.getDefaultFlags(), domain, host);
	}

	public String exportBase64() {
		return java.util.Base64.getEncoder().encodeToString(message.toByteArray());
	}
}
