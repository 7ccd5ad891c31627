package syteto.utils;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Decodes Base64 text made by Base64Encoder: the standard form (line breaks and blanks are
 * ignored, padding is optional) and the CGI form ('-' and '_' for '+' and '/'). Invalid text
 * throws IllegalArgumentException.
 */
public class Base64Decoder {

  private String encoded;

  /** A decoder for standard Base64 text. */
  public Base64Decoder(String encoded) {
    this(encoded, false);
  }

  /** A decoder for Base64 text; forCGI tells that it is the URL-safe CGI form. */
  public Base64Decoder(String encoded, boolean forCGI) {
    // both alphabets are accepted either way, so forCGI needs no separate handling
    this.encoded = encoded;
  }

  /** The decoded text (UTF-8). */
  public String processString() {
    return new String(decodeToBytes(encoded), StandardCharsets.UTF_8);
  }

  /** The decoded bytes of Base64 text in standard or CGI form. */
  public static byte[] decodeToBytes(String encoded) {
    StringBuffer sb = new StringBuffer(encoded.length());
    for (int i = 0; i < encoded.length(); i++) {
      char c = encoded.charAt(i);
      if (c == '-') {
        sb.append('+');
      } else if (c == '_') {
        sb.append('/');
      } else if (c == '=') {
        break;
      } else if (!Character.isWhitespace(c)) {
        sb.append(c);
      }
    }
    return Base64.getDecoder().decode(sb.toString());
  }

  /** The decoded text (UTF-8) of a CGI parameter value; null stays null. */
  public static String decodeForCGI(String encoded) {
    if (encoded == null) {
      return null;
    }
    return new Base64Decoder(encoded, true).processString();
  }

}
