package cgl.narada.util.ntlm;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.util.Arrays;
import java.util.Base64;
import java.util.HexFormat;

import org.junit.jupiter.api.Test;

class NTLMType3MessageTest {

	// challenge from a server's type 2 message, answered as in the well-known NTLM example
	// (user "user", password "SecREt01", challenge 0123456789abcdef)
	@Test
	void type3AnswersTheType2NonceWithLmAndNtResponse() throws IOException {
		byte[] type2 = new byte[32];
		System.arraycopy(NTLMType3Message.SIGNATURE, 0, type2, 0, 8);
		type2[8] = 2;
		byte[] nonce = HexFormat.of().parseHex("0123456789abcdef");
		System.arraycopy(nonce, 0, type2, 24, 8);
		NTLMType2Message t2 = new NTLMType2Message();
		t2.parseBase64(Base64.getEncoder().encodeToString(type2));
		assertArrayEquals(nonce, t2.getNonce());

		NTLMType3Message t3 = new NTLMType3Message("DOMAIN", "WORKSTATION", "user", "SecREt01", t2.getNonce());
		byte[] msg = Base64.getDecoder().decode(t3.exportBase64());
		assertEquals(3, msg[8]);
		assertEquals("c337cd5cbd44fc9782a667af6d427c6de67c20c2d3e77c56", hex(msg, NTLMType3Message.getInt(msg, 16), 24));
		assertEquals("25a98c1c31e81847466b29b2df4680f39958fb8c213a9cc6", hex(msg, NTLMType3Message.getInt(msg, 24), 24));
		assertEquals("user", new String(msg, NTLMType3Message.getInt(msg, 40), 8, "UTF-16LE"));

		type2[8] = 1;
		assertThrows(IOException.class, () -> new NTLMType2Message().parseBase64(Base64.getEncoder().encodeToString(type2)));
	}

	private static String hex(byte[] b, int offset, int len) {
		return HexFormat.of().formatHex(Arrays.copyOfRange(b, offset, offset + len));
	}
}
