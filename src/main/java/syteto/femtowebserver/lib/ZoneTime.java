package syteto.femtowebserver.lib;

/**
 * The web server's name for syteto.utils.ZoneTime: the same default time zone and date
 * conversions (all members are inherited).
 */
public class ZoneTime extends syteto.utils.ZoneTime {

  protected ZoneTime() {
  }

}
