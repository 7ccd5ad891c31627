package syteto.utils;

import java.nio.charset.StandardCharsets;

/**
 * NTLM authentication data: protocol (1 = NTLM v1, 2 = NTLM v2), domain, user name, password and
 * whether it is in use. Its object string (one text line) is how the recorder stores it in
 * prxsniff.ntlmauth and sends it over the admin protocol.
 */
public class NtlmConfig {

    private int protocol = 2;
    private String domain = "";
    private String username = "";
    private String password = "";
    private boolean active = false;

    public NtlmConfig() {
    }

    public NtlmConfig(int protocol, String domain, String username, String password, boolean active) {
        this.protocol = protocol;
        setDomain(domain);
        setUsername(username);
        setPassword(password);
        this.active = active;
    }

    public int getProtocol() {
        return protocol;
    }

    public void setProtocol(int protocol) {
        this.protocol = protocol;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = (domain == null) ? "" : domain;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = (username == null) ? "" : username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = (password == null) ? "" : password;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Usable for an authentication: active, protocol 1 or 2 and a user name.
     */
    public boolean isValid() {
        return active && (protocol == 1 || protocol == 2) && username.length() > 0;
    }

    /**
     * "NTLM1;protocol;active;domain;username;password", the texts Base64 encoded.
     */
    public String getObjectString() {
        return "NTLM1;" + protocol + ";" + active + ";" + encode(domain) + ";" + encode(username) + ";" + encode(password);
    }

    /**
     * Takes the values of an object string; a null or malformed string leaves them unchanged.
     */
    public void setObjectString(String objectString) {
        if (objectString == null) {
            return;
        }
        String[] parts = objectString.trim().split(";", -1);
        if (parts.length != 6 || !parts[0].equals("NTLM1")) {
            return;
        }
        try {
            int newProtocol = Integer.parseInt(parts[1]);
            String newDomain = decode(parts[3]);
            String newUsername = decode(parts[4]);
            password = decode(parts[5]);
            domain = newDomain;
            username = newUsername;
            protocol = newProtocol;
            active = Boolean.valueOf(parts[2]).booleanValue();
        } catch (Exception e) {
            // malformed: keep the old values
        }
    }

    private static String encode(String text) {
        return (text.length() == 0) ? "" : Base64Encoder.encode(text.getBytes(StandardCharsets.UTF_8));
    }

    private static String decode(String text) {
        return (text.length() == 0) ? "" : new String(Base64Decoder.decodeToBytes(text), StandardCharsets.UTF_8);
    }

}
