package syteto.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The MD5 digest of a text (its UTF-8 bytes): calc() computes it, toString() gives it as 32
 * lower case hex digits.
 */
public class MD5 {

  private byte[] input;
  private byte[] digest = null;

  public MD5(String text) {
    this.input = text.getBytes(StandardCharsets.UTF_8);
  }

  /** Computes the digest and returns it. */
  public byte[] calc() {
    try {
      digest = MessageDigest.getInstance("MD5").digest(input);
    } catch (NoSuchAlgorithmException e) {
      throw new RuntimeException(e);   // every JVM has MD5
    }
    return digest;
  }

  /** The digest as 32 lower case hex digits (computed first if calc() was not called). */
  @Override
  public String toString() {
    if (digest == null) {
      calc();
    }
    StringBuffer sb = new StringBuffer(32);
    for (int i = 0; i < digest.length; i++) {
      int b = digest[i] & 0xff;
      sb.append(Character.forDigit(b >> 4, 16));
      sb.append(Character.forDigit(b & 0x0f, 16));
    }
    return sb.toString();
  }

}
