// Stand-in for cgl.narada.util.Base64 of the NaradaBrokering utilities (not served by any
// registry). It hands on to java.util.Base64.
package cgl.narada.util;

public class Base64 {

	// ---
	// encode; breakLines wraps the output after 76 characters (MIME style)
	// ---
	public static String encodeBytes(byte[] source, boolean breakLines) {
		if (breakLines) {
			return java.util.Base64.getMimeEncoder(76, new byte[] { '\n' }).encodeToString(source);
		}
		return java.util.Base64.getEncoder().encodeToString(source);
	}

	// ---
	// decode; white space and line breaks in s are skipped
	// ---
	public static byte[] decode(String s) {
		return java.util.Base64.getMimeDecoder().decode(s);
	}
}
