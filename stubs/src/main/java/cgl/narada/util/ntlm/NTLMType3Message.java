// Stand-in for cgl.narada.util.ntlm.NTLMType3Message of the NaradaBrokering utilities (not served
// by any registry): the NTLM (v1) authenticate message (type 3), with the LM and NT responses
// computed from the password and the server nonce. MD4 comes from BouncyCastle, DES from the JDK.
package cgl.narada.util.ntlm;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.crypto.digests.MD4Digest;

public class NTLMType3Message {

	static final byte[] SIGNATURE = { 'N', 'T', 'L', 'M', 'S', 'S', 'P', 0 };
	// negotiate unicode, request target, NTLM, always sign
	private static final int FLAGS = 0x00000001 | 0x00000004 | 0x00000200 | 0x00008000;
	private static final byte[] LM_MAGIC = "KGS!@#$%".getBytes(StandardCharsets.US_ASCII);

	private final byte[] domain;
	private final byte[] host;
	private final byte[] user;
	private final byte[] lmResponse;
	private final byte[] ntResponse;

	public NTLMType3Message(String domain, String host, String user, String password, byte[] nonce) {
		this.domain = unicode(domain == null ? "" : domain.toUpperCase());
		this.host = unicode(host == null ? "" : host.toUpperCase());
		this.user = unicode(user == null ? "" : user);
		if (password == null) {
			password = "";
		}
		this.lmResponse = response(lmHash(password), nonce);
		this.ntResponse = response(ntHash(password), nonce);
	}

	// ---
	// header (64 bytes), then LM and NT response, domain, user and host (UTF-16LE)
	// ---
	private byte[] toByteArray() {
		int offset = 64;
		byte[] msg = new byte[offset + lmResponse.length + ntResponse.length + domain.length + user.length + host.length];
		System.arraycopy(SIGNATURE, 0, msg, 0, 8);
		putInt(msg, 8, 3);
		offset = putBuffer(msg, 12, lmResponse, offset);
		offset = putBuffer(msg, 20, ntResponse, offset);
		offset = putBuffer(msg, 28, domain, offset);
		offset = putBuffer(msg, 36, user, offset);
		offset = putBuffer(msg, 44, host, offset);
		putBuffer(msg, 52, new byte[0], offset);		// no session key
		putInt(msg, 60, FLAGS);
		return msg;
	}

	public String exportBase64() {
		return java.util.Base64.getEncoder().encodeToString(toByteArray());
	}

	// ---
	// NTLM helpers (also used by syteto.prxutils.NtlmResponder)
	// ---
	public static byte[] lmHash(String password) {
		byte[] pw = new byte[14];
		byte[] oem = password.toUpperCase().getBytes(StandardCharsets.US_ASCII);
		System.arraycopy(oem, 0, pw, 0, Math.min(oem.length, 14));
		byte[] hash = new byte[16];
		System.arraycopy(des(pw, 0, LM_MAGIC), 0, hash, 0, 8);
		System.arraycopy(des(pw, 7, LM_MAGIC), 0, hash, 8, 8);
		return hash;
	}

	public static byte[] ntHash(String password) {
		byte[] pw = unicode(password);
		MD4Digest md4 = new MD4Digest();
		md4.update(pw, 0, pw.length);
		byte[] hash = new byte[16];
		md4.doFinal(hash, 0);
		return hash;
	}

	// the 16 byte hash, padded to 21 bytes, gives three DES keys that each encrypt the nonce
	public static byte[] response(byte[] hash, byte[] nonce) {
		byte[] keys = new byte[21];
		System.arraycopy(hash, 0, keys, 0, 16);
		byte[] result = new byte[24];
		for (int i = 0; i < 3; i++) {
			System.arraycopy(des(keys, i * 7, nonce), 0, result, i * 8, 8);
		}
		return result;
	}

	// DES/ECB of 8 bytes data with the 56 bit key at keyBytes[offset..offset+6]
	private static byte[] des(byte[] keyBytes, int offset, byte[] data) {
		byte[] k = new byte[8];
		k[0] = keyBytes[offset];
		for (int i = 1; i < 7; i++) {
			k[i] = (byte) (((keyBytes[offset + i - 1] << (8 - i)) & 0xff) | ((keyBytes[offset + i] & 0xff) >>> i));
		}
		k[7] = (byte) (keyBytes[offset + 6] << 1);
		for (int i = 0; i < 8; i++) {
			int b = k[i] & 0xfe;
			k[i] = (byte) (Integer.bitCount(b) % 2 == 0 ? b | 1 : b);		// odd parity
		}
		try {
			Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, "DES"));
			return cipher.doFinal(data, 0, 8);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException("DES not available: " + e.getMessage(), e);
		}
	}

	private static byte[] unicode(String s) {
		return s.getBytes(StandardCharsets.UTF_16LE);
	}

	static void putInt(byte[] msg, int pos, int value) {
		for (int i = 0; i < 4; i++) {
			msg[pos + i] = (byte) (value >>> (8 * i));
		}
	}

	static int getInt(byte[] msg, int pos) {
		return (msg[pos] & 0xff) | ((msg[pos + 1] & 0xff) << 8) | ((msg[pos + 2] & 0xff) << 16) | ((msg[pos + 3] & 0xff) << 24);
	}

	// security buffer (length, allocated length, offset) at pos, data copied to offset; returns the next offset
	static int putBuffer(byte[] msg, int pos, byte[] data, int offset) {
		msg[pos] = (byte) data.length;
		msg[pos + 1] = (byte) (data.length >>> 8);
		msg[pos + 2] = msg[pos];
		msg[pos + 3] = msg[pos + 1];
		putInt(msg, pos + 4, offset);
		System.arraycopy(data, 0, msg, offset, data.length);
		return offset + data.length;
	}
}
