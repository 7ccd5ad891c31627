/*
 * Runs one URL check on its own daemon thread and keeps every HTTP call it makes in a
 * CheckUrlResult. The constructor parses the URL arguments into an InputParameter, and the caller
 * reads its input status from getInputParameter(). run() sends each request with HttpTestURL and
 * follows 3xx redirects that have a Location header. getResult() stays null until run() has
 * finished.
 */
package syteto.execagent.checkurl;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

import syteto.proxysniffer.PKCS12Container;
import syteto.proxysniffer.PKCS12ContainerItem;
import syteto.utils.HttpTestURL;
import syteto.utils.ParseUrl;

/**
 * Calls a URL for a client (PrxJob checkUrl) with HttpTestURL, following redirects (at most
 * MAX_REDIRECTS), and keeps each call and the final answer in a CheckUrlResult. With request data
 * the first call is a POST. URL arguments: -timeout seconds (default 60), -method name,
 * -header "Name: value" (repeatable). Their input status: 0 = ok, 1 = unknown argument,
 * 2 = invalid value, 3 = missing value; the thread is only started with status 0.
 */
public class CheckUrlThread extends Thread {

  /**
   * Counts redirects, not calls: the loop runs with redirect = 0..10, so at most 11 calls are
   * made.
   */
  public static final int MAX_REDIRECTS = 10;

  // --- the URL arguments as read
  public static class InputParameter {
    private int inputStatus = 0;
    int timeoutSeconds = 60;
    String method = null;
    Vector<String> headers = new Vector<String>();

    /**
     * Parsing stops at the first error, so inputStatus holds the first problem found; later
     * arguments are not read.
     */
    InputParameter(Vector args) {
      for (int i = 0; args != null && i < args.size() && inputStatus == 0; i++) {
        String name = (String) args.elementAt(i);
        if (!name.equalsIgnoreCase("-timeout") && !name.equalsIgnoreCase("-method") && !name.equalsIgnoreCase("-header")) {
          inputStatus = 1;
        } else if (i + 1 >= args.size()) {
          // A known name as the last element has no value, e.g. {"-timeout"} gives status 3.
          inputStatus = 3;
        } else {
          String value = (String) args.elementAt(++i);
          if (name.equalsIgnoreCase("-method")) {
            method = value.toUpperCase();
          } else if (name.equalsIgnoreCase("-header")) {
            // The colon must come after at least one character: "X: 1" passes, while ": 1" and
            // "X1" give status 2.
            if (value.indexOf(':') < 1) inputStatus = 2;
            headers.addElement(value);
          } else {
            try {
              timeoutSeconds = Integer.parseInt(value);
              // Zero or a negative number is rejected as well, e.g. "-timeout 0" gives 2.
              if (timeoutSeconds <= 0) inputStatus = 2;
            } catch (NumberFormatException ex) {
              inputStatus = 2;
            }
          }
        }
      }
    }

    public int getInputStatus() {
      return inputStatus;
    }
  }

  private final String url;
  private final byte[] requestData;
  private final PKCS12ContainerItem pkcs12ContainerItem;
  private final boolean returnContent;
  private final InputParameter inputParameter;
  /**
   * Volatile and assigned once, at the very end of run(), so other threads see either null or the
   * complete result.
   */
  private volatile CheckUrlResult result = null;

  public CheckUrlThread(String url, byte[] requestData, PKCS12ContainerItem pkcs12ContainerItem, Vector args, boolean returnContent) {
    this.url = url;
    this.requestData = requestData;
    this.pkcs12ContainerItem = pkcs12ContainerItem;
    this.returnContent = returnContent;
    this.inputParameter = new InputParameter(args);
    setDaemon(true);
  }

  public InputParameter getInputParameter() {
    return inputParameter;
  }

  public CheckUrlResult getResult() {
    return result;
  }

  public void run() {
    CheckUrlResult checkUrlResult = new CheckUrlResult();
    String nextUrl = url;
    byte[] content = requestData;
    // An explicit -method wins; otherwise a request body makes the first call a POST.
    String method = inputParameter.method != null ? inputParameter.method : (requestData != null ? "POST" : "GET");
    // -99 is also the final code when the redirect limit is exceeded.
    int status = -99;
    String errorText = null;
    try {
      for (int redirect = 0; redirect <= MAX_REDIRECTS && nextUrl != null; redirect++) {
        URL target = new URL(nextUrl);
        String protocol = target.getProtocol();
        int port = target.getPort() == -1 ? target.getDefaultPort() : target.getPort();
        String file = target.getFile().length() == 0 ? "/" : target.getFile();
        StringBuilder header = new StringBuilder(method + " " + file + " HTTP/1.1\r\nHost: " + ParseUrl.reconstructHostHeaderField(protocol, target.getHost(), port) + "\r\n");
        header.append("User-Agent: Mozilla/5.0 (checkUrl)\r\nAccept: */*\r\n");
        for (int i = 0; i < inputParameter.headers.size(); i++) {
          header.append(inputParameter.headers.elementAt(i)).append("\r\n");
        }
        // Sent only with a body; after a redirect content is null, so the header is left out.
        if (content != null) {
          header.append("Content-Length: " + content.length + "\r\n");
        }
        HttpTestURL call = new HttpTestURL(protocol, target.getHost(), port, header.append("\r\n").toString(), content, inputParameter.timeoutSeconds, null, null, null);
        if (pkcs12ContainerItem != null) {
          call.setPKCS12Container(new PKCS12Container(pkcs12ContainerItem));
        }
        status = call.execute();
        checkUrlResult.addUrlCall(new CheckUrlCallResult(nextUrl, status, call.getTotalTime(), call.getHeader()));
        nextUrl = null;
        if (status >= 300 && status < 400 && call.getHeaderField("Location") != null) {
          nextUrl = new URL(target, call.getHeaderField("Location")).toString();
          status = -99;	// stays if there are too many redirects
          errorText = "more than " + MAX_REDIRECTS + " redirects";
          // Every redirected call is a GET without a body, whatever the first method was.
          method = "GET";
          content = null;
        } else {
          // A status below 100 is not an HTTP status, so its text comes from HttpTestURL's status
          // type.
          errorText = status < 100 ? HttpTestURL.statusTypeToString(call.getStatusType()) : null;
          if (returnContent) checkUrlResult.setResponseContent(call.getDecompressedContent());
        }
      }
    } catch (MalformedURLException ex) {
      // A malformed start URL or Location value ends the check with -99.
      status = -99;
      errorText = ex.toString();
    } catch (Exception ex) {
      // Any other failure, such as a connection error, gives -100 (no response).
      status = -100;
      errorText = ex.toString();
    }
    checkUrlResult.setFinalUrlStatusCode(status, errorText);
    result = checkUrlResult;
  }

}
