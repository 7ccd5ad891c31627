/*
 * Builds the Digest Authorization header value from a challenge string. param pulls realm, nonce,
 * opaque and qop out of the challenge by regex. md5 hashes the credentials into HA1 and the method
 * and URI into HA2, and getAuthorization combines them into the response. The per-instance
 * nonceCount is shared across calls, which is why getAuthorization is synchronized.
 */
package syteto.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * HTTP digest authentication (RFC 2617, MD5, qop "auth" or none) of one user: the Authorization
 * header value answering a "WWW-Authenticate: Digest ..." challenge.
 */
public class DigestAuthContext {

	/**
	 * A value is either quoted (group 3, which may hold commas or blanks) or bare up to the next
	 * comma or whitespace (group 4); e.g. realm="a, b" yields "a, b".
	 */
	private static final Pattern PARAM = Pattern.compile("(\\w+)\\s*=\\s*(\"([^\"]*)\"|([^,\\s]*))");

	private String username;
	private String password;
	/**
	 * Only raised when qop is answered, so the first such header carries nc=00000001.
	 */
	private int nonceCount = 0;

	public DigestAuthContext(String username, String password) {
		this.username = username;
		this.password = password;
	}

	/** the Authorization header value for method and uri, answering the challenge (value of WWW-Authenticate) */
	public synchronized String getAuthorization(String challenge, String method, String uri) {
		String realm = param(challenge, "realm"), nonce = param(challenge, "nonce"), opaque = param(challenge, "opaque"), qop = param(challenge, "qop");
		String ha1 = md5(username + ":" + realm + ":" + password);
		String ha2 = md5(method + ":" + uri);
		StringBuilder header = new StringBuilder("Digest username=\"" + username + "\", realm=\"" + realm + "\", nonce=\"" + nonce + "\", uri=\"" + uri + "\"");
		// contains accepts lists such as "auth,auth-int", but the header always answers with plain
		// qop=auth.
		if ((qop != null) && qop.contains("auth")) {
			// Eight lower case hex digits; e.g. a count of 26 gives "0000001a".
			String nc = String.format("%08x", ++nonceCount);
			String cnonce = Long.toHexString(new SecureRandom().nextLong());
			// With qop the response is MD5(HA1:nonce:nc:cnonce:auth:HA2); without it,
			// MD5(HA1:nonce:HA2).
			header.append(", qop=auth, nc=" + nc + ", cnonce=\"" + cnonce + "\", response=\"" + md5(ha1 + ":" + nonce + ":" + nc + ":" + cnonce + ":auth:" + ha2) + "\"");
		} else
			header.append(", response=\"" + md5(ha1 + ":" + nonce + ":" + ha2) + "\"");
		if (opaque != null)
			header.append(", opaque=\"" + opaque + "\"");
		return header.append(", algorithm=MD5").toString();
	}

	private static String param(String challenge, String name) {
		Matcher m = PARAM.matcher(challenge);
		while (m.find())
			if (m.group(1).equalsIgnoreCase(name))
				return (m.group(3) != null) ? m.group(3) : m.group(4);
		return null;
	}

	private static String md5(String text) {
		try {
			// The digest's 16 bytes become 32 lower case hex digits, two per byte.
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("ISO-8859-1"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest)
				hex.append(String.format("%02x", b & 0xff));
			return hex.toString();
		} catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
			// MD5 and ISO-8859-1 are both required on every Java platform, so these checked
			// exceptions are rethrown unchecked.
			throw new IllegalStateException(e);
		}
	}
}
