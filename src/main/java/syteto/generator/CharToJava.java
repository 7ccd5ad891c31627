package syteto.generator;

/**
 * Converts a char into the content of a Java char or string literal.
 */
public class CharToJava {

	public static String convert(char c) {
		return convert(c, false);
	}

	/**
	 * Spaces that fill the converted char up to the given width, so that the comments behind
	 * generated declarations stay aligned.
	 */
	public static String getFillingSpaces(char c, int width) {
		StringBuffer sb = new StringBuffer();
		for (int i = convert(c).length(); i < width; i++) {
			sb.append(' ');
		}
		return sb.toString();
	}

	static String convert(char c, boolean full) {
		switch (c) {
			case '\\': return "\\\\";
			case '"': return "\\\"";
			case '\'': return "\\'";
			case '\r': return "\\r";
			case '\n': return "\\n";
			case '\t': return "\\t";
			case '\b': return "\\b";
			case '\f': return "\\f";
		}
		if (c < 32 || c == 127 || (full && c > 126)) {
			String hex = Integer.toHexString(c);
			return "\\u" + "0000".substring(hex.length()) + hex;
		}
		return String.valueOf(c);
	}
}
