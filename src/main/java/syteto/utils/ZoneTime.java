package syteto.utils;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Date and time in the programs' default time zone (set by -tz or the personal settings), and
 * the short text form of dates used in logs and pages: "17 Dec 2024 14:05:09" or, with
 * milliseconds, "17 Dec 2024 14:05:09.042".
 */
public class ZoneTime {

  /** Month names, index 0 = January (as Calendar.MONTH). */
  public static final String[] MONTH_STRING = {"January", "February", "March", "April", "May", "June", "July",
                                               "August", "September", "October", "November", "December"};

  /** Short month names, index 0 = Jan (as Calendar.MONTH). */
  public static final String[] MONTH_SHORT_STRING = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug",
                                                     "Sep", "Oct", "Nov", "Dec"};

  /** The time zones offered to the user: [i][0] = description, [i][1] = time zone id. */
  public static final String[][] timeZoneArray = {
    {"Greenwich Mean Time", "GMT"},
    {"Coordinated Universal Time", "UTC"},
    {"Western European Time", "WET"},
    {"Central European Time", "CET"},
    {"European Central Time (Paris)", "ECT"},
    {"Middle European Time", "MET"},
    {"Eastern European Time", "EET"},
    {"Egypt Time (Cairo)", "ART"},
    {"Central African Time (Maputo)", "CAT"},
    {"Eastern African Time (Addis Ababa)", "EAT"},
    {"Near East Time (Yerevan)", "NET"},
    {"Pakistan Lahore Time (Karachi)", "PLT"},
    {"India Standard Time (Kolkata)", "IST"},
    {"Bangladesh Standard Time (Dhaka)", "BST"},
    {"Vietnam Standard Time (Ho Chi Minh)", "VST"},
    {"China Taiwan Time (Shanghai)", "CTT"},
    {"Japan Standard Time (Tokyo)", "JST"},
    {"Australia Central Time (Darwin)", "ACT"},
    {"Australia Eastern Time (Sydney)", "AET"},
    {"Solomon Standard Time (Guadalcanal)", "SST"},
    {"New Zealand Standard Time (Auckland)", "NST"},
    {"Midway Islands Time (Apia)", "MIT"},
    {"Hawaii Standard Time", "HST"},
    {"Alaska Standard Time (Anchorage)", "AST"},
    {"Pacific Standard Time (Los Angeles)", "PST"},
    {"Phoenix Standard Time", "PNT"},
    {"Mountain Standard Time", "MST"},
    {"Central Standard Time (Chicago)", "CST"},
    {"Eastern Standard Time", "EST"},
    {"Indiana Eastern Standard Time", "IET"},
    {"Puerto Rico and US Virgin Islands Time", "PRT"},
    {"Canada Newfoundland Time (St. Johns)", "CNT"},
    {"Argentina Standard Time (Buenos Aires)", "AGT"},
    {"Brazil Eastern Time (Sao Paulo)", "BET"}
  };

  private static String defaultTimeZone = TimeZone.getDefault().getID();

  protected ZoneTime() {
  }


  // --- default time zone ---

  /** Sets the time zone id (such as "CET" or "Europe/Zurich") used by all methods without a zone argument. */
  public static synchronized void setDefaultTimeZone(String timeZone) {
    if (timeZone != null && timeZone.trim().length() > 0) {
      defaultTimeZone = timeZone.trim();
    }
  }

  /** The id of the default time zone; at start the JVM's zone. */
  public static synchronized String getDefaultTimeZone() {
    return defaultTimeZone;
  }

  /** The current date. */
  public static Date currentDate() {
    return new Date();
  }

  /** A calendar in the given time zone (an unknown id gives GMT), set to the date. */
  public static GregorianCalendar getGregorianCalendar(Date date, String timeZone) {
    GregorianCalendar calendar = new GregorianCalendar(TimeZone.getTimeZone(timeZone));
    calendar.setTime(date);
    return calendar;
  }


  // --- short text form ---

  /** The current date and time with milliseconds, in the default time zone. */
  public static String dateToShortString() {
    return dateToShortString(currentDate(), true);
  }

  /** The current date and time in the default time zone, with or without milliseconds. */
  public static String dateToShortString(boolean showMillis) {
    return dateToShortString(currentDate(), showMillis);
  }

  /** The date in the default time zone, with or without milliseconds. */
  public static String dateToShortString(Date date, boolean showMillis) {
    return dateToShortString(date, getDefaultTimeZone(), showMillis);
  }

  /** The date in the given time zone, with or without milliseconds. */
  public static String dateToShortString(Date date, String timeZone, boolean showMillis) {
    return dateToShortString(date, timeZone, true, showMillis);
  }

  /**
   * The date in the given time zone as "dd Mon yyyy HH:mm", followed by ":ss" with showSeconds
   * and ".SSS" with showMillis (milliseconds are shown only together with seconds).
   */
  public static String dateToShortString(Date date, String timeZone, boolean showSeconds, boolean showMillis) {
    GregorianCalendar c = getGregorianCalendar(date, timeZone);
    StringBuffer sb = new StringBuffer(24);
    sb.append(twoDigits(c.get(Calendar.DAY_OF_MONTH)));
    sb.append(' ');
    sb.append(MONTH_SHORT_STRING[c.get(Calendar.MONTH)]);
    sb.append(' ');
    sb.append(c.get(Calendar.YEAR));
    sb.append(' ');
    sb.append(twoDigits(c.get(Calendar.HOUR_OF_DAY)));
    sb.append(':');
    sb.append(twoDigits(c.get(Calendar.MINUTE)));
    if (showSeconds) {
      sb.append(':');
      sb.append(twoDigits(c.get(Calendar.SECOND)));
      if (showMillis) {
        int ms = c.get(Calendar.MILLISECOND);
        sb.append('.');
        sb.append(ms < 100 ? (ms < 10 ? "00" : "0") : "");
        sb.append(ms);
      }
    }
    return sb.toString();
  }

  private static String twoDigits(int value) {
    return (value < 10 ? "0" : "") + value;
  }

}
