package syteto.execagent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdFilterInterface;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;

/**
 * The exec agent's calls over http and https. As filter of the agent's web server (installed
 * unless -webserver is given) it lets through only the posts to CALL_PATH, which is this class as
 * weblet: the content of the post is a request of the exec agent protocol (service ticket,
 * command code, arguments: what ExecAgentClientThread.execute reads), handed to the same
 * dispatcher the plain port uses; its reply is the content of the response.
 */
public class ExecAgentHttpCallFilter implements HttpdFilterInterface, HttpdWebletInterface {

  public static final String CALL_PATH = "/syteto/execagent/ExecAgentHttpCallFilter";

  public void init(String[] args) throws Exception {
  }

  public boolean filterRequest(HttpRequest request, HttpResponse response, HttpdProperties properties) throws Exception {
    if (request.getMethod().equals("POST") && CALL_PATH.equals(request.getRequest())) {
      return true;
    }
    response.setStatus(404, "Not Found");
    return false;
  }

  public void filterResponse(HttpRequest request, HttpResponse response, HttpdProperties properties) throws Exception {
  }

  public void execute(HttpRequest request, HttpResponse response, HttpdProperties properties) throws Exception {
    // calls only on the exec agent's own web server, not on another web server of the process (e.g. the web admin's)
    if (ExecAgent.getHttpdThread() == null || ExecAgent.getHttpdThread().getServerPort() != properties.getServerPort()) {
      response.setStatus(404, "Not Found");
      return;
    }
    ByteArrayOutputStream reply = new ByteArrayOutputStream();
    DataOutputStream clientOutput = new DataOutputStream(reply);
    new ExecAgentClientThread().execute(new DataInputStream(new ByteArrayInputStream(request.getContent())), clientOutput, request.getRemoteAddress());
    clientOutput.flush();
    response.setContentType("application/octet-stream");
    response.setContent(reply.toByteArray());
  }
}
