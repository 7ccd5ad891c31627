package syteto.utils;

/**
 * Hex dump helpers over a byte array: each byte as two upper case hex digits, or as a
 * character for an HTML page.
 */
public class HexString {

  private static final char[] HEX = "0123456789ABCDEF".toCharArray();

  private byte[] data;

  public HexString(byte[] data) {
    this.data = data;
  }

  /** The byte at index as two hex digits, e.g. "0A". */
  public String getByteAsHex(int index) {
    int b = data[index] & 0xff;
    return "" + HEX[b >> 4] + HEX[b & 0x0f];
  }

  /** All bytes as hex digits without separators, e.g. "0AFF10". */
  public String getBytesAsHex() {
    StringBuffer sb = new StringBuffer(data.length * 2);
    for (int i = 0; i < data.length; i++) {
      int b = data[i] & 0xff;
      sb.append(HEX[b >> 4]);
      sb.append(HEX[b & 0x0f]);
    }
    return sb.toString();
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
