// Stand-in for cgl.narada.util.ntlm.NTLMType2Message of the NaradaBrokering utilities (not served
// by any registry): parses the NTLM challenge message (type 2) of a server.
package cgl.narada.util.ntlm;

import java.io.IOException;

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
		parse(msg);
	}

	private void parse(byte[] msg) throws IOException {
		if (msg.length < 32) {
			throw new IOException("NTLM type 2 message: too short (" + msg.length + " bytes)");
		}
		for (int i = 0; i < 8; i++) {
			if (msg[i] != NTLMType3Message.SIGNATURE[i]) {
				throw new IOException("NTLM type 2 message: invalid signature");
			}
		}
		if (NTLMType3Message.getInt(msg, 8) != 2) {
			throw new IOException("NTLM type 2 message: wrong message type " + NTLMType3Message.getInt(msg, 8));
		}
		nonce = new byte[8];
		System.arraycopy(msg, 24, nonce, 0, 8);
	}

	// the server challenge (8 bytes), null before parsing
	public byte[] getNonce() {
		return nonce;
	}
}
