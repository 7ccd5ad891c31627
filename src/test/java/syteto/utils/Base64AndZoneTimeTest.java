package syteto.utils;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Calendar;
import java.util.Date;

import org.junit.jupiter.api.Test;

class Base64AndZoneTimeTest {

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
    // every offered zone is known to Java (an unknown id would silently give GMT)
    for (String[] zone : ZoneTime.timeZoneArray) {
      assertEquals(zone[1], java.util.TimeZone.getTimeZone(zone[1]).getID());
    }
  }
}
