package syteto.femtowebserver.lib;

/**
 * The web server's name for syteto.utils.Base64Encoder: the same encoding (all members are
 * inherited).
 */
public class Base64Encoder extends syteto.utils.Base64Encoder {

  protected Base64Encoder() {
  }

}
