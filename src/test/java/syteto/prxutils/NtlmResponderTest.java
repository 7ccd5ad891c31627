/*
 * Builds a minimal NTLM type 2 message by hand and checks the type 3 answer of NtlmResponder. At
 * level 0 the LM and NT responses must equal fixed hex values and the user name must be UTF-16LE.
 * At level 3 the responses must change to a 24-byte LMv2 and a longer NTLMv2, and a message whose
 * type byte is not 2 must be refused with an IOException.
 */
package syteto.prxutils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.Arrays;
import java.util.HexFormat;

import org.junit.jupiter.api.Test;

class NtlmResponderTest {

	// challenge from a server's type 2 message, answered as in the well-known NTLM example
	// (user "user", password "SecREt01", challenge 0123456789abcdef)
	@Test
	void type3AnswersTheType2ChallengeWithLmAndNtResponse() throws IOException {
		// Layout: the signature in bytes 0 to 7, the message type at 8, the flags from 20, and the
		// 8-byte challenge at 24.
		byte[] type2 = new byte[32];
		System.arraycopy("NTLMSSP\0".getBytes(), 0, type2, 0, 8);
		type2[8] = 2;
		type2[20] = 1;		// unicode
		System.arraycopy(HexFormat.of().parseHex("0123456789abcdef"), 0, type2, 24, 8);

		byte[] msg = new NtlmResponder(0, true).getType3Message(type2, "DOMAIN", "user", "SecREt01", "WORKSTATION");
		assertEquals(3, msg[8]);
		// Each security buffer of the type 3 message holds a 2-byte length, a 2-byte maximum and a
		// 4-byte offset, so the LM offset is read at 16 and the NT offset at 24.
		assertEquals("c337cd5cbd44fc9782a667af6d427c6de67c20c2d3e77c56", hex(msg, readInt(msg, 16), 24));
		assertEquals("25a98c1c31e81847466b29b2df4680f39958fb8c213a9cc6", hex(msg, readInt(msg, 24), 24));
		// The user buffer's offset is at 40, and "user" takes 8 bytes as 4 UTF-16LE characters.
		assertEquals("user", new String(msg, readInt(msg, 40), 8, "UTF-16LE"));
		// level 3 and above: LMv2 (24 bytes) and NTLMv2 (proof + blob) instead
		byte[] v2 = new NtlmResponder(3, true).getType3Message(type2, "DOMAIN", "user", "SecREt01", "WORKSTATION");
		// Only the low byte of the LM length (offset 12) and of the NT length (offset 20) is read,
		// which suffices for these sizes.
		assertEquals(24, v2[12]);
		assertTrue(v2[20] > 24);

		type2[8] = 1;
		assertThrows(IOException.class, () -> new NtlmResponder(0, true).getType3Message(type2, "DOMAIN", "user", "SecREt01", "WORKSTATION"));
	}

	/**
	 * Reads a little-endian 32-bit value: bytes 0x10 0x00 0x00 0x00 give 16.
	 */
	private static int readInt(byte[] b, int offset) {
		return (b[offset] & 0xff) | ((b[offset + 1] & 0xff) << 8) | ((b[offset + 2] & 0xff) << 16) | ((b[offset + 3] & 0xff) << 24);
	}

	private static String hex(byte[] b, int offset, int len) {
		return HexFormat.of().formatHex(Arrays.copyOfRange(b, offset, offset + len));
	}
}
