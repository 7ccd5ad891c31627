package syteto.utils;

import java.util.HexFormat;

/**
 * Hex dump helpers over a byte array: each byte as two upper case hex digits, or as a
 * character for an HTML page.
 */
public class HexString {

  private static final HexFormat HEX = HexFormat.of().withUpperCase();

  private byte[] data;

  public HexString(byte[] data) {
    this.data = data;
  }

  /** The byte at index as two hex digits, e.g. "0A". */
  public String getByteAsHex(int index) {
    return HEX.toHexDigits(data[index]);
  }

  /** All bytes as hex digits without separators, e.g. "0AFF10". */
  public String getBytesAsHex() {
    return HEX.formatHex(data);
  }

  /**
   * The byte at index as a character for HTML: printable ASCII as itself (HTML special
   * characters escaped, a blank as &amp;nbsp;), anything else as '.'.
   */
  public String getByteAsHtmlChar(int index) {
    int b = data[index] & 0xff;
    if (b < 32 || b > 126) {
      return ".";
    }
    return Lib.toHtmlText(String.valueOf((char) b), true);
  }

}
