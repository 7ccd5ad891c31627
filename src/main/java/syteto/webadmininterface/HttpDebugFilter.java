/*
 * Logs each request and its response in debug form. filterRequest writes the request line, header
 * fields and parameters, and filterResponse writes status, length, content type and extra header
 * fields. Every line carries the "[httpd debug]" prefix.
 */
package syteto.webadmininterface;

import java.util.Vector;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdFilterInterface;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.proxysniffer.Stdout;

/**
 * Filter (web admin option -debug) that logs every request with its header fields and
 * parameters, and the status and header fields of its response.
 */
public class HttpDebugFilter implements HttpdFilterInterface {

	/**
	 * Takes no options, so the arguments are ignored.
	 */
	@Override
	public void init(String[] args) throws Exception {
	}

	/**
	 * Returns true for every request after logging it.
	 */
	@Override
	public boolean filterRequest(HttpRequest request, HttpResponse response, HttpdProperties properties) throws Exception {
		Vector<String> lines = new Vector<String>();
		// The "?" is added only for a non-empty query, so the line shows the request as it
		// arrived.
		String query = request.getQueryString().length() > 0 ? "?" + request.getQueryString() : "";
		lines.addElement("[httpd debug] request from " + request.getRemoteAddress() + ": " + request.getMethod() + " " + request.getRequest() + query + " " + request.getHttpVersion());
		Vector<String[]> fields = request.getHeaderFields();
		for (int i = 0; i < fields.size(); i++) {
			lines.addElement("[httpd debug]   " + fields.elementAt(i)[0] + ": " + fields.elementAt(i)[1]);
		}
		String[] names = request.getParameterNames();
		for (int i = 0; i < names.length; i++) {
			lines.addElement("[httpd debug]   parameter " + names[i] + " = " + request.getParameter(names[i]));
		}
		// Lines are collected first and handed to Stdout.log as one list rather than line by line.
		Stdout.log(lines);
		return true;
	}

	@Override
	public void filterResponse(HttpRequest request, HttpResponse response, HttpdProperties properties) throws Exception {
		Vector<String> lines = new Vector<String>();
		// The content type is appended only when set, so a null type adds nothing.
		lines.addElement("[httpd debug] response to " + request.getRequest() + ": " + response.getStatus() + " " + response.getStatusText() + ", " + response.getContentLength() + " bytes" + (response.getContentType() != null ? ", " + response.getContentType() : ""));
		// Only the additional header fields are listed; status, length and type are already in the
		// summary line.
		Vector<String[]> fields = response.getAdditionalHeaderFields();
		for (int i = 0; i < fields.size(); i++) {
			lines.addElement("[httpd debug]   " + fields.elementAt(i)[0] + ": " + fields.elementAt(i)[1]);
		}
		Stdout.log(lines);
	}

}
