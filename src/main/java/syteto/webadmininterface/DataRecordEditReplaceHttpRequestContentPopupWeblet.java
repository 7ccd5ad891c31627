package syteto.webadmininterface;

import java.nio.charset.StandardCharsets;

/**
 * The popup that replaces the content of a recorded HTTP request. Its check of
 * application/x-www-form-urlencoded content is also used by the HAR import and the recorder view.
 */
public class DataRecordEditReplaceHttpRequestContentPopupWeblet {

	/* characters that stand for themselves in urlencoded data (RFC 1738, section 2.2, and "~") */
	private static final String UNRESERVED_MARKS = "$-_.+!*'(),~";

	/**
	 * True if the text is valid application/x-www-form-urlencoded data: letters, digits, the
	 * unreserved marks, "&" and "=" as separators, and "%" only as the start of a two hex digit
	 * escape. "a=1&b=x%2Fy+z" is valid, "a=x y" and "a=100%" are not. An empty text is valid,
	 * null is not.
	 */
	public static boolean isValidUrlencoded(String text) {
		if (text == null) {
			return false;
		}
		int length = text.length();
		for (int i = 0; i < length; i++) {
			char c = text.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
				continue;
			}
			if (c == '&' || c == '=' || UNRESERVED_MARKS.indexOf(c) != -1) {
				continue;
			}
			if (c == '%') {
				if (i + 2 < length && isHexDigit(text.charAt(i + 1)) && isHexDigit(text.charAt(i + 2))) {
					i += 2;
					continue;
				}
				return false;
			}
			return false;
		}
		return true;
	}

	/* the same check of request content bytes; a byte above 0x7F is never valid */
	public static boolean isValidUrlencoded(byte[] content) {
		if (content == null) {
			return false;
		}
		return isValidUrlencoded(new String(content, StandardCharsets.ISO_8859_1));
	}

	private static boolean isHexDigit(char c) {
		return (c >= '0' && c <= '9') || (c >= 'a' && c <= 'f') || (c >= 'A' && c <= 'F');
	}
}
