package syteto.generator;

/**
 * Converts a text into the content of a Java string literal, as the generated load test program
 * carries it: backslash, quote and control chars are escaped. convertFull also escapes every char
 * outside printable ASCII, so the generated source is plain ASCII whatever its file encoding is.
 */
public class StringToJava {

	public static String convert(String s) {
		return convert(s, false);
	}

	public static String convertFull(String s) {
		return convert(s, true);
	}

	// --- CR and LF must never become unicode escapes: javac reads those as line ends, also in comments
	static String convert(String s, boolean full) {
		if (s == null) {
			return "";
		}
		StringBuffer sb = new StringBuffer(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			sb.append(CharToJava.convert(s.charAt(i), full));
		}
		return sb.toString();
	}
}
