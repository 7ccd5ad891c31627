package syteto.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

/**
 * The MD5 digest of a text (its UTF-8 bytes): calc() computes it, toString() gives it as 32
 * lower case hex digits.
 */
public class MD5 {

  private byte[] input;
  private byte[] digest = null;

  public MD5(String text) {
    this(text.getBytes(StandardCharsets.UTF_8));
  }

  public MD5(byte[] input) {
    this.input = input;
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
    return HexFormat.of().formatHex(digest);
  }

}
