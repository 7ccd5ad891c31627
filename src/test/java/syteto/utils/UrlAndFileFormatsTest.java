package syteto.utils;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UrlAndFileFormatsTest {

  @TempDir
  Path dir;

  @Test
  void parseUrlAbsoluteRelativeAndInvalid() {
    ParseUrl u = new ParseUrl("https://user@127.0.0.1/a/b.swf?x=1");
    assertTrue(u.isValid() && u.isAbsolute());
    assertEquals("https", u.getProtocol());
    assertEquals("127.0.0.1", u.getHost());
    assertEquals(443, u.getPort());
    assertEquals("/a/b.swf?x=1", u.getFile());
    u = new ParseUrl("http://[::1]:8080");
    assertEquals("[::1]", u.getHost());
    assertEquals(8080, u.getPort());
    assertNull(u.getFile());
    assertEquals("", u.getFileOrBlank());
    u = new ParseUrl("/login.html");
    assertTrue(u.isValid());
    assertFalse(u.isAbsolute());
    assertEquals("/login.html", u.getFile());
    assertFalse(new ParseUrl("http://localhost:99999/").isValid());
    assertFalse(new ParseUrl("http://:80/").isValid());
    assertFalse(new ParseUrl(null).isValid());
    assertEquals("localhost", ParseUrl.reconstructHostHeaderField("http", "localhost", 80));
    assertEquals("localhost:8443", ParseUrl.reconstructHostHeaderField("https", "localhost", 8443));
    ParseUrlCgi cgi = new ParseUrlCgi("http://localhost/movie.swf?id=3#top");
    assertTrue(cgi.isValid());
    assertEquals("/movie.swf", cgi.getFile());
    assertEquals("/x/y", new ParseUrlCgi("/x/y?a=b").getFile());
  }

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
  void zipArchiveWriteAndRead() throws IOException {
    File a = write("a.txt", "alpha");
    String zipPath = dir.resolve("out.zip").toString();
    ZipArchive zip = new ZipArchive(null);
    zip.add(a.getPath());
    zip.setZipArchiveFilePath(zipPath);
    zip.write();
    ZipArchive read = new ZipArchive(zipPath);
    read.read();
    assertArrayEquals(new String[] {"a.txt"}, read.getZipArchiveFileNames());
    assertTrue(read.containsZipArchiveFileName("a.txt"));
    assertEquals("alpha", new String(read.getZipArchiveFileData("a.txt")));
    assertNull(read.getZipArchiveFileData("b.txt"));
    assertThrows(IOException.class, () -> zip.add(dir.resolve("none.txt").toString()));
  }

  @Test
  void generatedProgramDataRoundTrips() throws IOException {
    UserInputField field = new UserInputField("userName", "User \"Name\":", null);
    String objectString = field.writeToObjectString();
    assertTrue(objectString.matches("[A-Za-z0-9+/=:-]+"), objectString);
    UserInputField back = UserInputField.readFromObjectString(objectString);
    assertEquals("USER_INPUT_FIELD_userName", back.getMarkedVarName());
    assertEquals("User \"Name\":", back.getVarLabelText());
    assertNull(back.getDefaultValue());

    ExternalParamFile params = new ExternalParamFile();
    params.setFilename("TestExtParams.dat");
    params.putParam("extVar0001_1", "x\n".repeat(10000));
    File file = dir.resolve(params.getFilename()).toFile();
    params.write(file);
    ExternalParamFile loaded = new ExternalParamFile(file.getPath());
    loaded.read();
    assertEquals(1, loaded.getParamCount());
    assertEquals("x\n".repeat(10000), loaded.getParamValue("extVar0001_1"));
    assertThrows(IOException.class, () -> new ExternalParamFile(write("junk.dat", "\0\0\0\3abc").getPath()).read());
  }

  private File write(String name, String text) throws IOException {
    File f = dir.resolve(name).toFile();
    FileWriter w = new FileWriter(f);
    w.write(text);
    w.close();
    return f;
  }
}
