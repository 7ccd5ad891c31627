package syteto.utils;

/**
 * Splits a URL, or the file part of one ("/path/name.ext?a=1&amp;b=2"), into the file path
 * without the CGI query and fragment.
 */
public class ParseUrlCgi {

  private boolean valid = false;
  private String file = null;

  public ParseUrlCgi(String url) {
    ParseUrl parseUrl = new ParseUrl(url);
    if (!parseUrl.isValid()) {
      return;
    }
    String f = parseUrl.getFileOrBlank();
    int end = f.length();
    int q = f.indexOf('?');
    if (q != -1) {
      end = q;
    }
    int h = f.indexOf('#');
    if (h != -1 && h < end) {
      end = h;
    }
    f = f.substring(0, end);
    if (f.length() == 0 && parseUrl.isAbsolute()) {
      f = "/";
    }
    file = f;
    valid = true;
  }

  public boolean isValid() {
    return valid;
  }

  /** The path without query and fragment ("/" for an absolute URL without path); null if invalid. */
  public String getFile() {
    return file;
  }

}
