package syteto.prxutils;

import java.io.IOException;
import java.security.SecureRandom;

import jcifs.ntlmssp.NtlmFlags;
import jcifs.ntlmssp.Type1Message;
import jcifs.ntlmssp.Type2Message;
import jcifs.ntlmssp.Type3Message;
import jcifs.smb.NtlmPasswordAuthentication;

/**
 * The client side of an NTLM authentication: builds the type 1 (negotiate) message and, from
 * the server's type 2 (challenge) message, the type 3 (authenticate) message. The messages and
 * responses are those of jcifs.
 *
 * The LM compatibility level selects the responses as in Windows: 0 and 1 send the LM and the
 * NTLM v1 response, 2 sends the NTLM v1 response in both fields, 3 and above send LMv2 and
 * NTLMv2 responses. One instance serves one handshake: the type 3 message must come from the
 * instance that made the type 1 message.
 */
public class NtlmResponder {

    private int lmCompatibilityLevel;
    private boolean unicode;
    private SecureRandom random = new SecureRandom();

    public NtlmResponder(int lmCompatibilityLevel, boolean unicode) {
        this.lmCompatibilityLevel = lmCompatibilityLevel;
        this.unicode = unicode;
    }

    private int getNegotiateFlags() {
        return (unicode ? NtlmFlags.NTLMSSP_NEGOTIATE_UNICODE : 0) | NtlmFlags.NTLMSSP_NEGOTIATE_OEM | NtlmFlags.NTLMSSP_REQUEST_TARGET | NtlmFlags.NTLMSSP_NEGOTIATE_NTLM
                | NtlmFlags.NTLMSSP_NEGOTIATE_ALWAYS_SIGN | NtlmFlags.NTLMSSP_NEGOTIATE_128 | NtlmFlags.NTLMSSP_NEGOTIATE_56;
    }

    // --- type 1: signature, type, flags, empty domain and workstation buffers
    public byte[] getType1Message() {
        return new Type1Message(getNegotiateFlags(), null, null).toByteArray();
    }

    /**
     * The type 3 message answering the type 2 message of the server; IOException unless type2 is
     * an NTLM type 2 (challenge) message.
     */
    public byte[] getType3Message(byte[] type2, String domain, String username, String password, String workstation) throws IOException {
        Type2Message challenge = new Type2Message(type2);
        domain = (domain == null) ? "" : domain;
        username = (username == null) ? "" : username;
        password = (password == null) ? "" : password;

        byte[] lmResponse;
        byte[] ntResponse;
        if (lmCompatibilityLevel >= 3) {
            byte[] clientNonce = new byte[8];
            random.nextBytes(clientNonce);
            lmResponse = Type3Message.getLMv2Response(challenge, domain, username, password, clientNonce);
            random.nextBytes(clientNonce);
            ntResponse = Type3Message.getNTLMv2Response(challenge, NtlmPasswordAuthentication.nTOWFv2(domain, username, password), clientNonce);
        } else {
            ntResponse = Type3Message.getNTResponse(challenge, password);
            lmResponse = (lmCompatibilityLevel == 2) ? ntResponse : Type3Message.getLMResponse(challenge, password);
        }
        boolean useUnicode = unicode && challenge.getFlag(NtlmFlags.NTLMSSP_NEGOTIATE_UNICODE);
        int flags = (useUnicode ? NtlmFlags.NTLMSSP_NEGOTIATE_UNICODE : NtlmFlags.NTLMSSP_NEGOTIATE_OEM) | NtlmFlags.NTLMSSP_REQUEST_TARGET | NtlmFlags.NTLMSSP_NEGOTIATE_NTLM
                | NtlmFlags.NTLMSSP_NEGOTIATE_ALWAYS_SIGN | NtlmFlags.NTLMSSP_NEGOTIATE_128 | NtlmFlags.NTLMSSP_NEGOTIATE_56;
        return new Type3Message(flags, lmResponse, ntResponse, domain, username, workstation).toByteArray();
    }

}
