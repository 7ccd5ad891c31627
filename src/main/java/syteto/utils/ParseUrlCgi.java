package syteto.utils;

/**
 * Splits a URL, or the file part of one ("/path/name.ext?a=1&amp;b=2"), into the file path
 * without the CGI query and fragment.
 */
public class ParseUrlCgi {

  private boolean valid = false;
  private String file = null;
  private String query = "";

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
    query = (q != -1 && (h == -1 || q < h)) ? f.substring(q + 1, (h > q) ? h : f.length()) : "";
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

  /** The value of a CGI parameter of the query (as it is in the URL), "" if it has none; null if there is no such parameter. */
  public String getParameter(String name) {
    String[] params = query.split("&");
    for (int i = 0; i < params.length; i++) {
      int eq = params[i].indexOf('=');
      if ((eq == -1 ? params[i] : params[i].substring(0, eq)).equals(name)) {
        return (eq == -1) ? "" : params[i].substring(eq + 1);
      }
    }
    return null;
  }

  /** The value of the URL rewrite parameter in the path ("/a;jsessionid=ABC" gives "ABC"), null if none. */
  public String getRewriteParameterValue() {
    int semi = (file == null) ? -1 : file.indexOf(';');
    if (semi == -1) {
      return null;
    }
    String param = file.substring(semi + 1);
    return param.substring(param.indexOf('=') + 1);
  }

}
