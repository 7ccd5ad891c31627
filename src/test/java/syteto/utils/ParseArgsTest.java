package syteto.utils;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.junit.jupiter.api.Test;

class ParseArgsTest {

  // a start line as ProxySniffer.main reads it
  private static final String[] ARGS = {"-httpPort", "8080", "-WebAdmin", "-tz", "CET", "-dnshosts", "h.txt", "-RESTAPIServer"};

  @Test
  void optionsAsTheMainMethodsReadThem() {
    assertEquals(Integer.valueOf(8080), ParseArgs.getInteger(ARGS, "-httpPort"));
    assertEquals("CET", ParseArgs.getString(ARGS, "-tz"));
    // flags: exact case for hasOption, any case for hasIgnoreCaseOption
    assertTrue(ParseArgs.hasIgnoreCaseOption(ARGS, "-webadmin"));
    assertFalse(ParseArgs.hasOption(ARGS, "-webadmin"));
    assertTrue(ParseArgs.hasOption(ARGS, "-RESTAPIServer"));
    assertEquals("h.txt", ParseArgs.getIgnoreCaseString(ARGS, "-DNSHOSTS"));
    assertNull(ParseArgs.getString(ARGS, "-DNSHOSTS"));
  }

  @Test
  void missingOrInvalidValuesGiveNull() {
    // "-RESTAPIServer" is last: flag present, no port, so the caller takes its default port
    assertNull(ParseArgs.getInteger(ARGS, "-RESTAPIServer"));
    assertNull(ParseArgs.getInteger(ARGS, "-tz"));
    assertNull(ParseArgs.getLong(ARGS, "-tz"));
    assertNull(ParseArgs.getString(ARGS, "-port"));
    assertEquals(Long.valueOf(5000000000L), ParseArgs.getLong(new String[] {"-minPageBreakMillis", "5000000000"}, "-minPageBreakMillis"));
  }

  @Test
  void getIntegerOrAskReadsStandardInputWithoutTheOption() {
    InputStream saved = System.in;
    try {
      System.setIn(new ByteArrayInputStream("\n7\nx\n".getBytes()));
      String[] none = {};
      assertEquals(Integer.valueOf(1), ParseArgs.getIntegerOrAsk(none, "-u", "", 1));
      assertEquals(Integer.valueOf(7), ParseArgs.getIntegerOrAsk(none, "-d", "", 30));
      assertNull(ParseArgs.getIntegerOrAsk(none, "-t", "", 60));
      assertEquals(Integer.valueOf(5), ParseArgs.getIntegerOrAsk(new String[] {"-u", "5"}, "-u", "", 1));
    } finally {
      System.setIn(saved);
    }
  }
}
