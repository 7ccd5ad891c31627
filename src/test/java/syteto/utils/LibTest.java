package syteto.utils;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

import org.junit.jupiter.api.Test;

import syteto.proxysniffer.ProxySnifferSettings;

class LibTest {

  private static final byte[] BODY = "<html><body>hello hello hello hello</body></html>".getBytes();

  @Test
  void gzipAndDeflateRoundTrips() throws IOException {
    byte[] gz = Lib.gzip(BODY);
    assertEquals(0x1f, gz[0] & 0xff); // gzip magic
    assertArrayEquals(BODY, Lib.gunzip(gz));
    byte[] zlib = Lib.deflate(BODY);
    assertEquals(0x78, zlib[0] & 0xff); // zlib header, as HTTP "deflate" means
    assertArrayEquals(BODY, Lib.inflate(zlib));
  }

  @Test
  void inflateAcceptsRawDeflateAndRejectsBrokenData() throws IOException {
    ByteArrayOutputStream bout = new ByteArrayOutputStream();
    DeflaterOutputStream out = new DeflaterOutputStream(bout, new Deflater(Deflater.DEFAULT_COMPRESSION, true));
    out.write(BODY);
    out.close();
    assertArrayEquals(BODY, Lib.inflate(bout.toByteArray()));
    byte[] gz = Lib.gzip(BODY);
    byte[] cut = new byte[gz.length / 2];
    System.arraycopy(gz, 0, cut, 0, cut.length);
    assertThrows(IOException.class, () -> Lib.gunzip(cut));
    assertThrows(IOException.class, () -> Lib.inflate(BODY));
  }

  @Test
  void multipartTrailerRepairSearchesAndMerges() {
    byte[] content = "--b\r\nx\r\n--b\r\ny\r\n--b\r\ntrunc".getBytes();
    byte[] boundary = "--b".getBytes();
    int last = -1;
    for (int pos = Lib.binaryIndex(content, 0, boundary); pos != -1; pos = Lib.binaryIndex(content, pos + 3, boundary)) {
      last = pos;
    }
    assertEquals(16, last);
    byte[] head = new byte[last];
    System.arraycopy(content, 0, head, 0, last);
    assertEquals("--b\r\nx\r\n--b\r\ny\r\n--b--\r\n", new String(Lib.mergeByteArrays(head, "--b--\r\n".getBytes())));
  }

  @Test
  void textReplaceAndWildcards() {
    assertEquals("a-b-c", Lib.replaceTextPattern("a b c", " ", "-", 0));
    assertEquals("a b-c", Lib.replaceTextPattern("a b c", " ", "-", 2));
    assertEquals("a b c", Lib.replaceTextPattern("a b c", " ", "-", 3));
    assertEquals("aXXXa", new String(Lib.binaryReplace("abbba".getBytes(), "b".getBytes(), "X".getBytes(), 0)));
    assertEquals("abXba", new String(Lib.binaryReplace("abbba".getBytes(), "b".getBytes(), "X".getBytes(), 2)));
    assertTrue(Lib.matchTextWithWildcards("*.example.com", "www.example.com"));
    assertTrue(Lib.matchTextWithWildcards("/a/?/*.gif", "/a/b/c/d.gif"));
    assertFalse(Lib.matchTextWithWildcards("/a/?/*.gif", "/a/bc/d.gif"));
    assertFalse(Lib.matchTextWithWildcards("*.example.com", "example.com"));
    assertEquals("b", Lib.extractTextToken("a=b&&c", 2, "=&"));
    assertNull(Lib.extractTextToken("a=b", 3, "="));
  }

  @Test
  void numbersElapsedTimesAndHtml() {
    char saved = ProxySnifferSettings.defaultNumberGroupingSeparator;
    try {
      Lib.setDefaultNumberGroupingSeparator('\'');
      assertEquals("1'234'567", Lib.formatLong(1234567L));
      Lib.setDefaultNumberGroupingSeparator(',');
      assertEquals("-1,234", Lib.formatInt(-1234));
      assertEquals("1,234.6", Lib.formatFloat(1234.55f, 1));
      assertEquals("0.150", Lib.formatFloat(0.15f));
    } finally {
      ProxySnifferSettings.defaultNumberGroupingSeparator = saved;
    }
    assertEquals("1:02:05", Lib.formatElapsedSeconds(3725));
    assertEquals("1:01.005", Lib.formatElapsedMillisToMinutes(61005));
    assertEquals("abc..", Lib.truncateString("abcdefgh", 5, ".."));
    assertEquals("&lt;a&nbsp;b=&quot;x&quot;&gt;&amp;", Lib.toHtmlText("<a b=\"x\">&", true));
    assertEquals("a b", Lib.toHtmlText("a b"));
    assertEquals("&#160;&#228;&amp;&#252;", Lib.htmlToUnicode("&nbsp;&auml;&amp;ü"));
    assertTrue(Lib.isAsciiContent("GET / HTTP/1.1\r\n".getBytes(), 256));
    assertFalse(Lib.isAsciiContent(new byte[] {'a', 0, 'b'}));
    assertArrayEquals(new String[] {"abc", "de"}, Lib.splitString("abcde", 3));
  }
}
