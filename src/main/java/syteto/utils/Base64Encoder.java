package syteto.utils;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Base64 encoding (RFC 4648) of strings (as UTF-8) and bytes, and the CGI form used in URL
 * parameters: '+' and '/' replaced by '-' and '_', without '=' padding, so the value needs no
 * URL escaping. Base64Decoder reads both forms.
 */
public class Base64Encoder {

  protected Base64Encoder() {
  }

  /** The Base64 text of the string's UTF-8 bytes. */
  public static String encode(String text) {
    return encode(text.getBytes(StandardCharsets.UTF_8));
  }

  /** The Base64 text of the bytes (one line, with padding). */
  public static String encode(byte[] data) {
    return Base64.getEncoder().encodeToString(data);
  }

  /** The URL-safe Base64 text of the string's UTF-8 bytes, for use as a CGI parameter value. */
  public static String encodeForCGI(String text) {
    return Base64.getUrlEncoder().withoutPadding().encodeToString(text.getBytes(StandardCharsets.UTF_8));
  }

}
