// Stand-in for cgl.narada.util.ntlm.NTLMType2Message of the NaradaBrokering utilities (not served
// by any registry): parses the NTLM challenge message (type 2) of a server, handed on to jcifs.
package cgl.narada.util.ntlm;

import java.io.IOException;

import jcifs.ntlmssp.Type2Message;

public class NTLMType2Message {

	private byte[] nonce = null;

	public NTLMType2Message() {
	}

	public void parseBase64(String base64) throws IOException {
		try {
			nonce = new Type2Message(java.util.Base64.getMimeDecoder().decode(base64.trim())).getChallenge();
		} catch (IllegalArgumentException e) {
			throw new IOException("NTLM type 2 message: invalid base64 data");
		}
	}

	// the server challenge (8 bytes), null before parsing
	public byte[] getNonce() {
		return nonce;
	}
}
