/*
 * Tests two input formats. In the outbound IP address file, comments, blank lines and text after
 * the first address on a line are ignored. A file with no address, an address this machine does
 * not have, or a missing file throws IOException. The console input field returns the typed line
 * decoded in the default charset.
 */
package syteto.utils;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UrlAndFileFormatsTest {

  @TempDir
  Path dir;

  @Test
  void outboundIpFileRules() throws IOException {
    File f = write("hosts.txt", "# outbound addresses\n\n127.0.0.1   localhost   # loopback\n::1\n");
    assertArrayEquals(new String[] {"127.0.0.1", "::1"}, new IPAddressHostFile(f.getPath()).getAllIpHost());
    assertThrows(IOException.class, () -> new IPAddressHostFile(write("empty.txt", "# nothing\n").getPath()));
    // a documentation address (RFC 5737) is no address of this machine
    assertThrows(IOException.class, () -> new IPAddressHostFile(write("bad.txt", "192.0.2.1\n").getPath()));
    assertThrows(IOException.class, () -> new IPAddressHostFile(dir.resolve("missing.txt").toString()));
  }

  @Test
  void userInputFieldDecodesTheTypedLineInTheConsoleCharset() throws IOException {
    // The test is skipped where the default charset cannot encode ü, since the input bytes could
    // not carry it.
    org.junit.jupiter.api.Assumptions.assumeTrue(java.nio.charset.Charset.defaultCharset().newEncoder().canEncode('\u00fc'));
    java.io.InputStream in = System.in;
    // The first line ends with CRLF, and only its text comes back, without the line end.
    System.setIn(new java.io.ByteArrayInputStream("Z\u00fcrich\r\nnext\n".getBytes(java.nio.charset.Charset.defaultCharset())));
    try {
      assertEquals("Z\u00fcrich", new UserInputField("city", "City", "Bern").readUserInputValue(new String[0]));
    } finally {
      System.setIn(in);
    }
  }

  /**
   * FileWriter uses the default charset. Every text written here is plain ASCII.
   */
  private File write(String name, String text) throws IOException {
    File f = dir.resolve(name).toFile();
    FileWriter w = new FileWriter(f);
    w.write(text);
    w.close();
    return f;
  }
}
