package syteto.generator;

import java.util.Vector;

/**
 * Splits CGI parameters ("a=1&b&c=3", the query of a URL or an urlencoded form) into names, the
 * equal signs ("=" or "" for a parameter without value) and values, as they were recorded (no
 * decoding), so that name + equal + value joined by "&" gives the parameters back.
 */
public class HttpCgiParamHandler {

	private Vector paramNameVector = new Vector();
	private Vector paramEqualVector = new Vector();
	private Vector paramValueVector = new Vector();

	public HttpCgiParamHandler(String params) {
		String[] parts = params.split("&", -1);
		for (int i = 0; i < parts.length; i++) {
			int idx = parts[i].indexOf('=');
			paramNameVector.addElement(idx == -1 ? parts[i] : parts[i].substring(0, idx));
			paramEqualVector.addElement(idx == -1 ? "" : "=");
			paramValueVector.addElement(idx == -1 ? "" : parts[i].substring(idx + 1));
		}
	}

	public Vector getParamNameVector() {
		return paramNameVector;
	}

	public Vector getParamEqualVector() {
		return paramEqualVector;
	}

	public Vector getParamValueVector() {
		return paramValueVector;
	}
}
