// Stand-in for cgl.narada.util.ntlm.NTLMType2Message of the NaradaBrokering utilities (not served
// by any registry): parses the NTLM challenge message (type 2) of a server, checked by
// syteto.prxutils.NtlmResponder.
package cgl.narada.util.ntlm;

import java.io.IOException;
import java.util.Arrays;

import syteto.prxutils.NtlmResponder;

public class NTLMType2Message {

	private byte[] nonce = null;

	public NTLMType2Message() {
	}

	public void parseBase64(String base64) throws IOException {
		byte[] msg;
		try {
			msg = java.util.Base64.getMimeDecoder().decode(base64.trim());
		} catch (IllegalArgumentException e) {
			throw new IOException("NTLM type 2 message: invalid base64 data");
		}
		NtlmResponder.checkType2Message(msg);
		nonce = Arrays.copyOfRange(msg, 24, 32);
	}

	// the server challenge (8 bytes), null before parsing
	public byte[] getNonce() {
		return nonce;
	}
}
