/*
 * Guards each request of the agent's web server in two steps: first an address allow list, then an
 * optional basic-authentication check of user and password. init fills both from its arguments
 * once. filterRequest returns true to let a request through, or sets 403 or 401 on the response
 * and returns false. filterResponse does nothing.
 */
package syteto.execagent;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Vector;

import org.apache.logging.log4j.Level;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdFilterInterface;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.proxysniffer.Stdout;

/**
 * Access protection of the exec agent's web server (http and https). Parameters: [user, password,
 * address...]. With addresses (-restrict), requests from other addresses get 403; with user and
 * password, each request must carry them as basic authentication, else 401 with a challenge.
 */
public class ExecAgentHttpAccessFilter implements HttpdFilterInterface {

  /**
   * Holds the "user:password" text that a decoded basic-authentication value must equal; null
   * means no password check.
   */
  private String userPassword = null;
  private Vector<String> addresses = new Vector<String>();

  public void init(String[] args) throws Exception {
    // Needs at least two arguments; if the user or the password is empty, only the address check
    // applies.
    if (args[0].length() > 0 && args[1].length() > 0) {
      userPassword = args[0] + ":" + args[1];
    }
    for (int i = 2; i < args.length; i++) {
      addresses.addElement(args[i]);
    }
  }

  public boolean filterRequest(HttpRequest request, HttpResponse response, HttpdProperties properties) throws Exception {
    // An empty list allows every address; otherwise the remote address must equal one entry
    // exactly.
    if (addresses.size() > 0 && !addresses.contains(request.getRemoteAddress())) {
      Stdout.log(Level.WARN, "*** security: access from " + request.getRemoteAddress() + " denied. address not allowed ***");
      response.setStatus(403, "Forbidden");
      return false;
    }
    if (userPassword == null) {
      return true;
    }
    String authorization = request.getHeaderField("Authorization");
    // The scheme name matches case-insensitively; a missing header or another scheme gets 401
    // without a log line.
    if (authorization != null && authorization.regionMatches(true, 0, "Basic ", 0, 6)) {
      try {
        if (userPassword.equals(new String(Base64.getDecoder().decode(authorization.substring(6).trim()), StandardCharsets.UTF_8))) {
          return true;
        }
      } catch (IllegalArgumentException ex) {
        // not base64: refused below
      }
      Stdout.log(Level.WARN, "*** security: access from " + request.getRemoteAddress() + " denied. wrong username/password received ***");
    }
    response.setStatus(401, "Unauthorized");
    // The challenge makes a client ask for credentials and retry.
    response.setAdditionalHeaderField("WWW-Authenticate", "Basic realm=\"Exec Agent\"");
    return false;
  }

  public void filterResponse(HttpRequest request, HttpResponse response, HttpdProperties properties) throws Exception {
  }
}
