// Stand-in for cgl.narada.util.ntlm.NTLMType3Message of the NaradaBrokering utilities (not served
// by any registry): the NTLM authenticate message (type 3) answering the server nonce, handed on
// to jcifs (its responses follow the property jcifs.smb.lmCompatibility).
package cgl.narada.util.ntlm;

import java.io.IOException;

import jcifs.ntlmssp.Type2Message;
import jcifs.ntlmssp.Type3Message;

public class NTLMType3Message {

	private final Type3Message message;

	public NTLMType3Message(String domain, String host, String user, String password, byte[] nonce) throws IOException {
		message = new Type3Message(new Type2Message(Type2Message.getDefaultFlags(), nonce, null), password, domain, user, host, Type3Message.getDefaultFlags());
	}

	public String exportBase64() {
		return java.util.Base64.getEncoder().encodeToString(message.toByteArray());
	}
}
