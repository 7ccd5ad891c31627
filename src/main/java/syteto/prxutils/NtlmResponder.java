package syteto.prxutils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.crypto.digests.MD4Digest;

/**
 * The client side of an NTLM authentication: builds the type 1 (negotiate) message and, from
 * the server's type 2 (challenge) message, the type 3 (authenticate) message.
 *
 * The LM compatibility level selects the responses as in Windows: 0 and 1 send the LM and the
 * NTLM v1 response, 2 sends the NTLM v1 response in both fields, 3 and above send LMv2 and
 * NTLMv2 responses. One instance serves one handshake: the type 3 message must come from the
 * instance that made the type 1 message. The NTLM message stand-ins in stubs/ hand on to it.
 */
public class NtlmResponder {

    private static final byte[] LM_MAGIC = "KGS!@#$%".getBytes(StandardCharsets.US_ASCII);
    private static final byte[] SIGNATURE = { 'N', 'T', 'L', 'M', 'S', 'S', 'P', 0 };

    private static final int FLAG_UNICODE = 0x00000001;
    private static final int FLAG_OEM = 0x00000002;
    private static final int FLAG_REQUEST_TARGET = 0x00000004;
    private static final int FLAG_NTLM = 0x00000200;
    private static final int FLAG_ALWAYS_SIGN = 0x00008000;
    private static final int FLAG_TARGET_INFO = 0x00800000;
    private static final int FLAG_128 = 0x20000000;
    private static final int FLAG_56 = 0x80000000;

    private int lmCompatibilityLevel;
    private boolean unicode;
    private SecureRandom random = new SecureRandom();

    public NtlmResponder(int lmCompatibilityLevel, boolean unicode) {
        this.lmCompatibilityLevel = lmCompatibilityLevel;
        this.unicode = unicode;
    }

    private int getNegotiateFlags() {
        return (unicode ? FLAG_UNICODE : 0) | FLAG_OEM | FLAG_REQUEST_TARGET | FLAG_NTLM | FLAG_ALWAYS_SIGN | FLAG_128 | FLAG_56;
    }

    // --- type 1: signature, type, flags, empty domain and workstation buffers
    public byte[] getType1Message() {
        byte[] message = new byte[32];
        System.arraycopy(SIGNATURE, 0, message, 0, 8);
        writeInt(message, 8, 1);
        writeInt(message, 12, getNegotiateFlags());
        return message;
    }

    /**
     * Throws IOException unless the message is an NTLM type 2 (challenge) message.
     */
    public static void checkType2Message(byte[] type2) throws IOException {
        if (type2 == null || type2.length < 32 || readInt(type2, 8) != 2) {
            throw new IOException("invalid NTLM type 2 message");
        }
        for (int i = 0; i < 8; i++) {
            if (type2[i] != SIGNATURE[i]) {
                throw new IOException("invalid NTLM type 2 message signature");
            }
        }
    }

    /**
     * The type 3 message answering the type 2 message of the server.
     */
    public byte[] getType3Message(byte[] type2, String domain, String username, String password, String workstation) throws IOException {
        checkType2Message(type2);
        int serverFlags = readInt(type2, 20);
        byte[] challenge = new byte[8];
        System.arraycopy(type2, 24, challenge, 0, 8);
        byte[] targetInfo = new byte[0];
        if ((serverFlags & FLAG_TARGET_INFO) != 0 && type2.length >= 48) {
            int length = readShort(type2, 40);
            int offset = readInt(type2, 44);
            if (offset + length <= type2.length) {
                targetInfo = new byte[length];
                System.arraycopy(type2, offset, targetInfo, 0, length);
            }
        }
        return getType3Message(challenge, serverFlags, targetInfo, domain, username, password, workstation);
    }

    /**
     * The type 3 message answering the challenge (8 bytes) of a server with these flags.
     */
    public byte[] getType3Message(byte[] challenge, int serverFlags, byte[] targetInfo, String domain, String username, String password, String workstation) throws IOException {
        boolean useUnicode = unicode && (serverFlags & FLAG_UNICODE) != 0;
        domain = (domain == null) ? "" : domain;
        username = (username == null) ? "" : username;
        password = (password == null) ? "" : password;
        workstation = (workstation == null) ? "" : workstation;

        byte[] lmResponse;
        byte[] ntResponse;
        try {
            byte[] ntHash = ntHash(password);
            if (lmCompatibilityLevel >= 3) {
                byte[] ntv2Hash = hmacMD5(ntHash, (username.toUpperCase(Locale.ROOT) + domain).getBytes(StandardCharsets.UTF_16LE));
                byte[] clientNonce = new byte[8];
                random.nextBytes(clientNonce);
                ByteArrayOutputStream blob = new ByteArrayOutputStream();
                blob.write(new byte[] { 1, 1, 0, 0, 0, 0, 0, 0 });
                long time = (System.currentTimeMillis() + 11644473600000L) * 10000L;
                for (int i = 0; i < 8; i++) {
                    blob.write((int) (time >>> (8 * i)) & 0xff);
                }
                blob.write(clientNonce);
                blob.write(new byte[4]);
                blob.write(targetInfo);
                blob.write(new byte[4]);
                byte[] blobBytes = blob.toByteArray();
                byte[] ntProof = hmacMD5(ntv2Hash, concat(challenge, blobBytes));
                ntResponse = concat(ntProof, blobBytes);
                lmResponse = concat(hmacMD5(ntv2Hash, concat(challenge, clientNonce)), clientNonce);
            } else {
                ntResponse = response(ntHash, challenge);
                lmResponse = (lmCompatibilityLevel == 2) ? ntResponse : response(lmHash(password), challenge);
            }
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("NTLM response calculation failed: " + e, e);
        }

        byte[] domainBytes = toBytes(domain.toUpperCase(Locale.ROOT), useUnicode);
        byte[] userBytes = toBytes(username, useUnicode);
        byte[] workstationBytes = toBytes(workstation.toUpperCase(Locale.ROOT), useUnicode);
        byte[][] payloads = { lmResponse, ntResponse, domainBytes, userBytes, workstationBytes, new byte[0] };
        int length = 64;
        for (int i = 0; i < payloads.length; i++) {
            length += payloads[i].length;
        }
        byte[] message = new byte[length];
        System.arraycopy(SIGNATURE, 0, message, 0, 8);
        writeInt(message, 8, 3);
        int offset = 64;
        for (int i = 0; i < payloads.length; i++) {
            writeShort(message, 12 + i * 8, payloads[i].length);
            writeShort(message, 14 + i * 8, payloads[i].length);
            writeInt(message, 16 + i * 8, offset);
            System.arraycopy(payloads[i], 0, message, offset, payloads[i].length);
            offset += payloads[i].length;
        }
        writeInt(message, 60, (useUnicode ? FLAG_UNICODE : FLAG_OEM) | FLAG_REQUEST_TARGET | FLAG_NTLM | FLAG_ALWAYS_SIGN | FLAG_128 | FLAG_56);
        return message;
    }

    private static byte[] lmHash(String password) throws Exception {
        byte[] pw = new byte[14];
        byte[] oem = password.toUpperCase(Locale.ROOT).getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(oem, 0, pw, 0, Math.min(oem.length, 14));
        return concat(des(pw, 0, LM_MAGIC), des(pw, 7, LM_MAGIC));
    }

    private static byte[] ntHash(String password) {
        byte[] pw = password.getBytes(StandardCharsets.UTF_16LE);
        MD4Digest md4 = new MD4Digest();
        md4.update(pw, 0, pw.length);
        byte[] hash = new byte[16];
        md4.doFinal(hash, 0);
        return hash;
    }

    // the 16 byte hash, padded to 21 bytes, gives three DES keys that each encrypt the challenge
    private static byte[] response(byte[] hash, byte[] challenge) throws Exception {
        byte[] keys = Arrays.copyOf(hash, 21);
        return concat(concat(des(keys, 0, challenge), des(keys, 7, challenge)), des(keys, 14, challenge));
    }

    // DES/ECB of 8 bytes data with the 56 bit key at keyBytes[offset..offset+6]
    private static byte[] des(byte[] keyBytes, int offset, byte[] data) throws Exception {
        byte[] k = new byte[8];
        k[0] = keyBytes[offset];
        for (int i = 1; i < 7; i++) {
            k[i] = (byte) (((keyBytes[offset + i - 1] << (8 - i)) & 0xff) | ((keyBytes[offset + i] & 0xff) >>> i));
        }
        k[7] = (byte) (keyBytes[offset + 6] << 1);
        for (int i = 0; i < 8; i++) {
            int b = k[i] & 0xfe;
            k[i] = (byte) (Integer.bitCount(b) % 2 == 0 ? b | 1 : b);     // odd parity
        }
        Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, "DES"));
        return cipher.doFinal(data, 0, 8);
    }

    static byte[] hmacMD5(byte[] key, byte[] data) throws Exception {
        Mac mac = Mac.getInstance("HmacMD5");
        mac.init(new SecretKeySpec(key, "HmacMD5"));
        return mac.doFinal(data);
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] result = new byte[a.length + b.length];
        System.arraycopy(a, 0, result, 0, a.length);
        System.arraycopy(b, 0, result, a.length, b.length);
        return result;
    }

    private static byte[] toBytes(String text, boolean unicode) {
        return text.getBytes(unicode ? StandardCharsets.UTF_16LE : StandardCharsets.ISO_8859_1);
    }

    private static void writeShort(byte[] buffer, int offset, int value) {
        buffer[offset] = (byte) value;
        buffer[offset + 1] = (byte) (value >>> 8);
    }

    private static void writeInt(byte[] buffer, int offset, int value) {
        writeShort(buffer, offset, value);
        writeShort(buffer, offset + 2, value >>> 16);
    }

    private static int readShort(byte[] buffer, int offset) {
        return (buffer[offset] & 0xff) | ((buffer[offset + 1] & 0xff) << 8);
    }

    private static int readInt(byte[] buffer, int offset) {
        return readShort(buffer, offset) | (readShort(buffer, offset + 2) << 16);
    }

}
