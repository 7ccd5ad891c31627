package syteto.utils;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Calendar;
import java.util.Date;

import org.junit.jupiter.api.Test;

class Base64AndZoneTimeTest {

  @Test
  void base64StandardAndCgiForms() {
    assertEquals("dXNlcjpwYXNzd29yZA==", Base64Encoder.encode("user:password"));
    assertEquals("user:password", new Base64Decoder("dXNlcjpwYXNzd29yZA==").processString());
    // line breaks and missing padding are accepted
    assertEquals("user:password", new Base64Decoder("dXNlcjpw\r\nYXNzd29yZA").processString());
    String path = "/tmp/ä ö/file?.prxdat";
    String cgi = Base64Encoder.encodeForCGI(path);
    assertFalse(cgi.contains("+") || cgi.contains("/") || cgi.contains("="), cgi);
    assertEquals(path, Base64Decoder.decodeForCGI(cgi));
    assertEquals(path, new Base64Decoder(cgi, true).processString());
    assertEquals(cgi, syteto.femtowebserver.lib.Base64Encoder.encodeForCGI(path));
    byte[] bytes = {0, -1, 127, -128, 10};
    assertArrayEquals(bytes, Base64Decoder.decodeToBytes(Base64Encoder.encode(bytes)));
    assertThrows(IllegalArgumentException.class, () -> Base64Decoder.decodeToBytes("a"));
  }

  @Test
  void shortDateStringsInAZone() {
    Date date = new Date(1700000000123L); // 14 Nov 2023 22:13:20.123 GMT
    assertEquals("14 Nov 2023 22:13:20", ZoneTime.dateToShortString(date, "GMT", false));
    assertEquals("14 Nov 2023 23:13:20.123", ZoneTime.dateToShortString(date, "CET", true));
    assertEquals("14 Nov 2023 23:13", ZoneTime.dateToShortString(date, "CET", false, true));
    Date summer = new Date(1690000000000L); // 22 Jul 2023 04:26:40 GMT: CET has summer time
    assertEquals("22 Jul 2023 06:26:40", ZoneTime.dateToShortString(summer, "CET", false));
    Calendar c = ZoneTime.getGregorianCalendar(date, "JST");
    assertEquals(15, c.get(Calendar.DAY_OF_MONTH));
    assertEquals("November", ZoneTime.MONTH_STRING[c.get(Calendar.MONTH)]);
  }

  @Test
  void defaultZoneIsSharedWithTheWebServerName() {
    String saved = ZoneTime.getDefaultTimeZone();
    try {
      syteto.femtowebserver.lib.ZoneTime.setDefaultTimeZone("EST");
      assertEquals("EST", ZoneTime.getDefaultTimeZone());
      assertEquals("14 Nov 2023 17:13:20", ZoneTime.dateToShortString(new Date(1700000000123L), false));
      // every offered zone is known to Java (an unknown id would silently give GMT)
      for (String[] zone : ZoneTime.timeZoneArray) {
        assertEquals(zone[1], java.util.TimeZone.getTimeZone(zone[1]).getID());
      }
    } finally {
      ZoneTime.setDefaultTimeZone(saved);
    }
  }
}
