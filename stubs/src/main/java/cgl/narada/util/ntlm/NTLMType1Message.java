// Stand-in for cgl.narada.util.ntlm.NTLMType1Message of the NaradaBrokering utilities (not served
// by any registry): the NTLM negotiate message (type 1) with the domain and host of the client.
package cgl.narada.util.ntlm;

import java.nio.charset.StandardCharsets;

public class NTLMType1Message {

	// negotiate unicode, OEM, request target, NTLM, domain supplied, workstation supplied, always sign
	static final int FLAGS = 0x00000001 | 0x00000002 | 0x00000004 | 0x00000200 | 0x00001000 | 0x00002000 | 0x00008000;

	private final byte[] domain;
	private final byte[] host;

	public NTLMType1Message(String domain, String host) {
		this.domain = (domain == null ? "" : domain).toUpperCase().getBytes(StandardCharsets.US_ASCII);
		this.host = (host == null ? "" : host).toUpperCase().getBytes(StandardCharsets.US_ASCII);
	}

	// ---
	// header (32 bytes), then host and domain in OEM (ASCII) upper case
	// ---
	private byte[] toByteArray() {
		byte[] msg = new byte[32 + host.length + domain.length];
		System.arraycopy(NTLMType3Message.SIGNATURE, 0, msg, 0, 8);
		NTLMType3Message.putInt(msg, 8, 1);
		NTLMType3Message.putInt(msg, 12, FLAGS);
		NTLMType3Message.putBuffer(msg, 16, domain, 32 + host.length);
		NTLMType3Message.putBuffer(msg, 24, host, 32);
		return msg;
	}

	public String exportBase64() {
		return java.util.Base64.getEncoder().encodeToString(toByteArray());
	}
}
