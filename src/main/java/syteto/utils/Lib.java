package syteto.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.zip.DataFormatException;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.Inflater;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.XML;

import syteto.proxysniffer.ProxySnifferSettings;

/**
 * Static helpers shared by all programs: text and HTML conversion, number and elapsed time
 * formatting, byte array search and merge, gzip/deflate (de)compression and host lookups.
 */
public class Lib {

  private static final Random random = new Random();

  protected Lib() {
  }


  // --- numbers ---

  /**
   * Sets the grouping separator used by the format methods (ProxySnifferSettings'
   * defaultNumberGroupingSeparator; the programs use ',' or '\'').
   */
  public static void setDefaultNumberGroupingSeparator(char separator) {
    ProxySnifferSettings.defaultNumberGroupingSeparator = separator;
  }

  private static DecimalFormat numberFormat(int decimals) {
    DecimalFormatSymbols symbols = new DecimalFormatSymbols();
    symbols.setGroupingSeparator(ProxySnifferSettings.defaultNumberGroupingSeparator);
    symbols.setDecimalSeparator('.');
    symbols.setMinusSign('-');
    StringBuffer pattern = new StringBuffer("#,##0");
    if (decimals > 0) {
      pattern.append('.');
      for (int i = 0; i < decimals; i++) {
        pattern.append('0');
      }
    }
    DecimalFormat format = new DecimalFormat(pattern.toString(), symbols);
    format.setGroupingUsed(true);
    return format;
  }

  /** An int with grouping separators, e.g. 1234567 gives "1,234,567". */
  public static String formatInt(int value) {
    return numberFormat(0).format(value);
  }

  /** A long with grouping separators, e.g. 1234567 gives "1,234,567". */
  public static String formatLong(long value) {
    return numberFormat(0).format(value);
  }

  /** A float with grouping separators and three decimals, e.g. 1234.5 gives "1,234.500". */
  public static String formatFloat(float value) {
    return formatFloat(value, 3);
  }

  /** A float with grouping separators and the given number of decimals (rounded half up). */
  public static String formatFloat(float value, int decimals) {
    if (Float.isNaN(value) || Float.isInfinite(value)) {
      return "" + value;
    }
    DecimalFormat format = numberFormat(decimals);
    format.setRoundingMode(java.math.RoundingMode.HALF_UP);
    // over the decimal string, so 0.15f is rounded as 0.15 and not as 0.1499999
    return format.format(new java.math.BigDecimal(Float.toString(value)));
  }

  /** Parses a decimal int, ignoring leading and trailing blanks. Throws NumberFormatException. */
  public static int getInt(String text) {
    return Integer.parseInt(text.trim());
  }

  /**
   * A random number from startRange to endRange (both included). With fillLeadingZeros the
   * result is padded with zeros to the number of digits of endRange.
   */
  public static String getNaturalRandomNumberInRangeAsString(long startRange, long endRange, boolean fillLeadingZeros) {
    if (endRange < startRange) {
      long t = startRange;
      startRange = endRange;
      endRange = t;
    }
    long span = endRange - startRange + 1;
    long value;
    synchronized (random) {
      value = startRange + (long) (random.nextDouble() * span);
    }
    if (value > endRange) {
      value = endRange;
    }
    String s = "" + value;
    if (fillLeadingZeros) {
      int width = ("" + endRange).length();
      StringBuffer sb = new StringBuffer();
      for (int i = s.length(); i < width; i++) {
        sb.append('0');
      }
      s = sb.toString() + s;
    }
    return s;
  }


  // --- elapsed time ---

  /** Seconds as "h:mm:ss", e.g. 3725 gives "1:02:05"; 90 gives "0:01:30". */
  public static String formatElapsedSeconds(int seconds) {
    String sign = "";
    if (seconds < 0) {
      sign = "-";
      seconds = -seconds;
    }
    int h = seconds / 3600;
    int m = (seconds % 3600) / 60;
    int s = seconds % 60;
    return sign + h + ":" + twoDigits(m) + ":" + twoDigits(s);
  }

  /** Milliseconds as "m:ss.SSS" (minutes unbounded), e.g. 61005 gives "1:01.005". */
  public static String formatElapsedMillisToMinutes(long millis) {
    String sign = "";
    if (millis < 0) {
      sign = "-";
      millis = -millis;
    }
    long minutes = millis / 60000L;
    long seconds = (millis % 60000L) / 1000L;
    long ms = millis % 1000L;
    String msText = "" + ms;
    while (msText.length() < 3) {
      msText = "0" + msText;
    }
    return sign + minutes + ":" + twoDigits((int) seconds) + "." + msText;
  }

  private static String twoDigits(int value) {
    return (value < 10 ? "0" : "") + value;
  }

  /**
   * The current date and time in a SimpleDateFormat pattern, moved by dayOffset days, in the
   * given time zone (null or blank: the ZoneTime default zone).
   */
  public static String getFormattedCurrentDateAndTime(String format, int dayOffset, String timeZone) {
    SimpleDateFormat sdf = new SimpleDateFormat(format);
    if (timeZone == null || timeZone.trim().length() == 0) {
      timeZone = ZoneTime.getDefaultTimeZone();
    }
    sdf.setTimeZone(TimeZone.getTimeZone(timeZone));
    return sdf.format(new Date(System.currentTimeMillis() + dayOffset * 86400000L));
  }


  // --- strings ---

  public static String nullToBlank(String s) {
    return s == null ? "" : s;
  }

  /** The value, or the replacement if the value is null. */
  public static String replaceNullValue(String value, String replacement) {
    return value == null ? replacement : value;
  }

  public static String trimString(String s) {
    return s == null ? null : s.trim();
  }

  /**
   * Cuts text to at most maxLength characters; a cut text ends with the marker, which counts
   * in the length. Example: ("abcdefgh", 5, "..") gives "abc..".
   */
  public static String truncateString(String text, int maxLength, String marker) {
    if (text == null) {
      return null;
    }
    if (text.length() <= maxLength) {
      return text;
    }
    if (marker == null) {
      marker = "";
    }
    int keep = maxLength - marker.length();
    if (keep <= 0) {
      return text.substring(0, Math.max(0, maxLength));
    }
    return text.substring(0, keep) + marker;
  }

  /** Splits text into pieces of at most pieceLength characters. An empty text gives one empty piece. */
  public static String[] splitString(String text, int pieceLength) {
    if (text.length() == 0) {
      return new String[] {""};
    }
    int count = (text.length() + pieceLength - 1) / pieceLength;
    String[] pieces = new String[count];
    for (int i = 0; i < count; i++) {
      pieces[i] = text.substring(i * pieceLength, Math.min(text.length(), (i + 1) * pieceLength));
    }
    return pieces;
  }

  /**
   * Replaces pattern by replacement. occurrence 0 replaces every occurrence, n > 0 only the
   * n-th one (counted from 1). An empty pattern leaves the text unchanged.
   */
  public static String replaceTextPattern(String text, String pattern, String replacement, int occurrence) {
    if (text == null || pattern == null || pattern.length() == 0) {
      return text;
    }
    if (replacement == null) {
      replacement = "";
    }
    StringBuffer sb = new StringBuffer();
    int count = 0;
    int start = 0;
    int pos;
    while ((pos = text.indexOf(pattern, start)) != -1) {
      count++;
      sb.append(text, start, pos);
      if (occurrence == 0 || occurrence == count) {
        sb.append(replacement);
      } else {
        sb.append(pattern);
      }
      start = pos + pattern.length();
      if (occurrence != 0 && count >= occurrence) {
        break;
      }
    }
    sb.append(text.substring(start));
    return sb.toString();
  }

  /**
   * The tokenNumber-th token (counted from 1) of text split at any of the delimiter chars,
   * empty tokens skipped; null if there is no such token or text is null.
   */
  public static String extractTextToken(String text, int tokenNumber, String delimiters) {
    if (text == null) {
      return null;
    }
    StringTokenizer st = new StringTokenizer(text, delimiters);
    int count = 0;
    while (st.hasMoreTokens()) {
      String token = st.nextToken();
      count++;
      if (count == tokenNumber) {
        return token;
      }
    }
    return null;
  }

  /**
   * Matches text against a pattern in which '*' stands for any sequence of characters
   * (also none) and '?' for exactly one character. Case sensitive. A null text never matches.
   */
  public static boolean matchTextWithWildcards(String pattern, String text) {
    if (pattern == null || text == null) {
      return false;
    }
    int p = 0, t = 0, starP = -1, starT = 0;
    while (t < text.length()) {
      if (p < pattern.length() && (pattern.charAt(p) == '?' || pattern.charAt(p) == text.charAt(t))) {
        p++;
        t++;
      } else if (p < pattern.length() && pattern.charAt(p) == '*') {
        starP = p++;
        starT = t;
      } else if (starP != -1) {
        p = starP + 1;
        t = ++starT;
      } else {
        return false;
      }
    }
    while (p < pattern.length() && pattern.charAt(p) == '*') {
      p++;
    }
    return p == pattern.length();
  }

  public static void sortStringArray(String[] array) {
    Arrays.sort(array);
  }

  public static void sortIntegerArray(Integer[] array) {
    Arrays.sort(array);
  }

  /**
   * Text for a one-line log: CR, LF and TAB become "\r", "\n" and "\t" when escapeLineBreaks is
   * set (else a blank), other control and non-ASCII characters become '.'.
   */
  public static String toAsciiString(String text, boolean escapeLineBreaks) {
    if (text == null) {
      return null;
    }
    StringBuffer sb = new StringBuffer(text.length());
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      if (c == '\r' || c == '\n' || c == '\t') {
        if (escapeLineBreaks) {
          sb.append(c == '\r' ? "\\r" : (c == '\n' ? "\\n" : "\\t"));
        } else {
          sb.append(' ');
        }
      } else if (c < 32 || c > 126) {
        sb.append('.');
      } else {
        sb.append(c);
      }
    }
    return sb.toString();
  }


  // --- HTML ---

  /** Escapes the HTML special characters &amp; &lt; &gt; and &quot;. A null text gives "". */
  public static String toHtmlText(String text) {
    return toHtmlText(text, false);
  }

  /**
   * Escapes the HTML special characters &amp; &lt; &gt; and &quot;; with spaceAsNbsp every blank
   * becomes &amp;nbsp; too. A null text gives "".
   */
  public static String toHtmlText(String text, boolean spaceAsNbsp) {
    if (text == null) {
      return "";
    }
    StringBuffer sb = new StringBuffer(text.length() + 16);
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      switch (c) {
        case '&':
          sb.append("&amp;");
          break;
        case '<':
          sb.append("&lt;");
          break;
        case '>':
          sb.append("&gt;");
          break;
        case '"':
          sb.append("&quot;");
          break;
        case ' ':
          sb.append(spaceAsNbsp ? "&nbsp;" : " ");
          break;
        default:
          sb.append(c);
      }
    }
    return sb.toString();
  }

  // HTML 4 named entities beyond the XML ones, with their code points
  private static final String[] HTML_ENTITY_NAMES = {
    "nbsp", "iexcl", "cent", "pound", "curren", "yen", "brvbar", "sect", "uml", "copy", "ordf", "laquo",
    "not", "shy", "reg", "macr", "deg", "plusmn", "sup2", "sup3", "acute", "micro", "para", "middot",
    "cedil", "sup1", "ordm", "raquo", "frac14", "frac12", "frac34", "iquest", "Agrave", "Aacute",
    "Acirc", "Atilde", "Auml", "Aring", "AElig", "Ccedil", "Egrave", "Eacute", "Ecirc", "Euml",
    "Igrave", "Iacute", "Icirc", "Iuml", "ETH", "Ntilde", "Ograve", "Oacute", "Ocirc", "Otilde",
    "Ouml", "times", "Oslash", "Ugrave", "Uacute", "Ucirc", "Uuml", "Yacute", "THORN", "szlig",
    "agrave", "aacute", "acirc", "atilde", "auml", "aring", "aelig", "ccedil", "egrave", "eacute",
    "ecirc", "euml", "igrave", "iacute", "icirc", "iuml", "eth", "ntilde", "ograve", "oacute",
    "ocirc", "otilde", "ouml", "divide", "oslash", "ugrave", "uacute", "ucirc", "uuml", "yacute",
    "thorn", "yuml"
  };

  private static final String[] HTML_EXTRA_ENTITY_NAMES = {"euro", "ndash", "mdash", "lsquo", "rsquo", "ldquo", "rdquo", "bull", "hellip", "trade"};
  private static final int[] HTML_EXTRA_ENTITY_CODES = {8364, 8211, 8212, 8216, 8217, 8220, 8221, 8226, 8230, 8482};

  private static int htmlEntityCode(String name) {
    for (int i = 0; i < HTML_ENTITY_NAMES.length; i++) {
      if (HTML_ENTITY_NAMES[i].equals(name)) {
        return 160 + i;
      }
    }
    for (int i = 0; i < HTML_EXTRA_ENTITY_NAMES.length; i++) {
      if (HTML_EXTRA_ENTITY_NAMES[i].equals(name)) {
        return HTML_EXTRA_ENTITY_CODES[i];
      }
    }
    return -1;
  }

  /**
   * Turns HTML text into text valid in XML: the named HTML entities (such as &amp;nbsp;) become
   * numeric character references (&amp;#160;), and characters above 127 become numeric references
   * too. The XML entities &amp;amp; &amp;lt; &amp;gt; &amp;quot; &amp;apos; are kept.
   */
  public static String htmlToUnicode(String html) {
    if (html == null) {
      return "";
    }
    StringBuffer sb = new StringBuffer(html.length() + 16);
    int i = 0;
    while (i < html.length()) {
      char c = html.charAt(i);
      if (c == '&') {
        int semi = html.indexOf(';', i);
        if (semi > i + 1 && semi - i <= 10) {
          String name = html.substring(i + 1, semi);
          int code = htmlEntityCode(name);
          if (code != -1) {
            sb.append("&#" + code + ";");
            i = semi + 1;
            continue;
          }
        }
        sb.append(c);
      } else if (c > 127) {
        sb.append("&#" + (int) c + ";");
      } else {
        sb.append(c);
      }
      i++;
    }
    return sb.toString();
  }


  // --- charsets ---

  /** The name of the JVM's default charset. */
  public static String getDefaultCharset() {
    return Charset.defaultCharset().name();
  }

  /** The names of all charsets this JVM supports, sorted. */
  public static String[] getCharsetList() {
    return Charset.availableCharsets().keySet().toArray(new String[0]);
  }

  public static boolean isSupportedCharset(String charsetName) {
    if (charsetName == null) {
      return false;
    }
    try {
      return Charset.isSupported(charsetName);
    } catch (Exception e) {
      return false;
    }
  }


  // --- content inspection ---

  /** True if the data hold only printable ASCII, CR, LF, TAB and FF (an empty array counts as ASCII). */
  public static boolean isAsciiContent(byte[] data) {
    if (data == null) {
      return false;
    }
    return isAsciiContent(data, data.length);
  }

  /** Like isAsciiContent(data), but looks only at the first maxBytes bytes. */
  public static boolean isAsciiContent(byte[] data, int maxBytes) {
    if (data == null) {
      return false;
    }
    int n = Math.min(data.length, maxBytes);
    for (int i = 0; i < n; i++) {
      int b = data[i] & 0xff;
      if (b >= 32 && b <= 126) {
        continue;
      }
      if (b == '\r' || b == '\n' || b == '\t' || b == '\f') {
        continue;
      }
      return false;
    }
    return true;
  }

  /** Like isAsciiContent(byte[]), for a string. */
  public static boolean isAsciiContent(String text) {
    if (text == null) {
      return false;
    }
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      if ((c < 32 || c > 126) && c != '\r' && c != '\n' && c != '\t' && c != '\f') {
        return false;
      }
    }
    return true;
  }

  /**
   * Guesses whether content is HTML: its start (first 4 kB, leading blanks skipped) holds
   * "&lt;!DOCTYPE HTML", "&lt;HTML", "&lt;HEAD" or "&lt;BODY" in any case.
   */
  public static boolean isHeuristicHtmlContent(byte[] content) {
    if (content == null || content.length == 0) {
      return false;
    }
    String start = new String(content, 0, Math.min(content.length, 4096), java.nio.charset.StandardCharsets.ISO_8859_1).toUpperCase();
    return start.contains("<!DOCTYPE HTML") || start.contains("<HTML") || start.contains("<HEAD") || start.contains("<BODY");
  }


  // --- byte arrays ---

  /** The index of the first occurrence of pattern in data at or after start, or -1. */
  public static int binaryIndex(byte[] data, int start, byte[] pattern) {
    if (data == null || pattern == null || pattern.length == 0) {
      return -1;
    }
    if (start < 0) {
      start = 0;
    }
    outer:
    for (int i = start; i <= data.length - pattern.length; i++) {
      for (int j = 0; j < pattern.length; j++) {
        if (data[i + j] != pattern[j]) {
          continue outer;
        }
      }
      return i;
    }
    return -1;
  }

  /** A new array holding a followed by b. */
  public static byte[] mergeByteArrays(byte[] a, byte[] b) {
    byte[] result = new byte[a.length + b.length];
    System.arraycopy(a, 0, result, 0, a.length);
    System.arraycopy(b, 0, result, a.length, b.length);
    return result;
  }

  /**
   * Replaces pattern by replacement in data: occurrence 0 replaces every occurrence, n > 0 only
   * the n-th one (counted from 1). Returns a new array.
   */
  public static byte[] binaryReplace(byte[] data, byte[] pattern, byte[] replacement, int occurrence) {
    if (data == null || pattern == null || pattern.length == 0) {
      return data;
    }
    ByteArrayOutputStream out = new ByteArrayOutputStream(data.length);
    int count = 0;
    int start = 0;
    int pos;
    while ((pos = binaryIndex(data, start, pattern)) != -1) {
      count++;
      out.write(data, start, pos - start);
      if (occurrence == 0 || occurrence == count) {
        out.write(replacement, 0, replacement.length);
      } else {
        out.write(pattern, 0, pattern.length);
      }
      start = pos + pattern.length;
      if (occurrence != 0 && count >= occurrence) {
        break;
      }
    }
    out.write(data, start, data.length - start);
    return out.toByteArray();
  }

  /** Decodes Base64 text into bytes. */
  public static byte[] base64ToByteArray(String base64) {
    return Base64Decoder.decodeToBytes(base64);
  }


  // --- compression ---

  /** Compresses data in gzip format. */
  public static byte[] gzip(byte[] data) throws IOException {
    ByteArrayOutputStream bout = new ByteArrayOutputStream();
    GZIPOutputStream out = new GZIPOutputStream(bout);
    out.write(data);
    out.close();
    return bout.toByteArray();
  }

  /** Decompresses gzip data. Throws IOException if the data are not gzip or are cut off. */
  public static byte[] gunzip(byte[] data) throws IOException {
    return readAll(new GZIPInputStream(new ByteArrayInputStream(data)));
  }

  /** Compresses data in zlib format (HTTP Content-Encoding "deflate"). */
  public static byte[] deflate(byte[] data) throws IOException {
    ByteArrayOutputStream bout = new ByteArrayOutputStream();
    DeflaterOutputStream out = new DeflaterOutputStream(bout);     // its own Deflater: close() ends it
    out.write(data);
    out.close();
    return bout.toByteArray();
  }

  /**
   * Decompresses HTTP "deflate" data: zlib format, or a raw deflate stream as some servers send
   * it. Throws IOException if the data are neither or are cut off.
   */
  public static byte[] inflate(byte[] data) throws IOException {
    try {
      return inflate(data, false);
    } catch (IOException e) {
      return inflate(data, true);
    }
  }

  private static byte[] inflate(byte[] data, boolean raw) throws IOException {
    Inflater inflater = new Inflater(raw);
    try {
      // raw streams need one byte after the end for the inflater to finish
      inflater.setInput(raw ? mergeByteArrays(data, new byte[1]) : data);
      ByteArrayOutputStream out = new ByteArrayOutputStream(data.length * 2 + 16);
      byte[] buffer = new byte[8192];
      while (!inflater.finished()) {
        int n = inflater.inflate(buffer);
        if (n == 0) {
          if (inflater.needsInput() || inflater.needsDictionary()) {
            throw new IOException("incomplete deflate data");
          }
        }
        out.write(buffer, 0, n);
      }
      return out.toByteArray();
    } catch (DataFormatException e) {
      throw new IOException("invalid deflate data: " + e.getMessage());
    } finally {
      inflater.end();
    }
  }

  private static byte[] readAll(InputStream in) throws IOException {
    try {
      return in.readAllBytes();
    } finally {
      in.close();
    }
  }


  // --- JSON ---

  /** Converts JSON text (an object or an array) into XML below a root element "root". */
  public static String convertJsonToXml(String json) {
    String trimmed = json.trim();
    Object value;
    if (trimmed.startsWith("[")) {
      value = new JSONArray(trimmed);
    } else {
      value = new JSONObject(trimmed);
    }
    return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><root>" + XML.toString(value, "element") + "</root>";
  }


  // --- network ---

  /** The name of this machine, or "localhost" if it cannot be found. */
  public static String getLocalHostName() {
    try {
      return InetAddress.getLocalHost().getHostName();
    } catch (Exception e) {
      return "localhost";
    }
  }

  /** The IP address of this machine, or "127.0.0.1" if it cannot be found. */
  public static String getLocalHostIpAddress() {
    try {
      return InetAddress.getLocalHost().getHostAddress();
    } catch (Exception e) {
      return "127.0.0.1";
    }
  }

  /** The host name of an IP address (reverse lookup); the address itself if none is found. */
  public static String getHostName(String ipAddress) {
    if (ipAddress == null) {
      return getLocalHostName();
    }
    try {
      return InetAddress.getByName(ipAddress).getHostName();
    } catch (Exception e) {
      return ipAddress;
    }
  }

  /**
   * Reads a settings file of name = value lines; a missing file gives no settings.
   */
  public static java.util.Properties readPropertiesFile(java.io.File file) throws IOException {
    java.util.Properties p = new java.util.Properties();
    if (file.isFile()) {
      try (InputStream in = new java.io.FileInputStream(file)) {
        p.load(in);
      }
    }
    return p;
  }

  public static void writePropertiesFile(java.io.File file, java.util.Properties p, String comment) throws IOException {
    try (java.io.OutputStream out = new java.io.FileOutputStream(file)) {
      p.store(out, comment);
    }
  }
}
