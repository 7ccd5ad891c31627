package syteto.proxysniffer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashSet;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdFilterInterface;
import syteto.femtowebserver.httpd.HttpdProperties;

/**
 * Filter of the recorder's REST API server, added when the file prxControlBasicAuth.dat exists
 * in the working directory: each request must carry HTTP basic authentication with one of the
 * "username:password" lines of that file (empty lines and lines starting with # are skipped).
 */
public class PrxControlBasicAuthFilter implements HttpdFilterInterface {

	static final String FILE_NAME = "prxControlBasicAuth.dat";

	private HashSet<String> credentials = new HashSet<String>();

	@Override
	public void init(String[] args) throws Exception {
		for (String line : Files.readAllLines(new File(FILE_NAME).toPath(), StandardCharsets.UTF_8)) {
			line = line.trim();
			if ((line.length() > 0) && !line.startsWith("#") && (line.indexOf(':') > 0))
				credentials.add(line);
		}
	}

	@Override
	public boolean filterRequest(HttpRequest request, HttpResponse response, HttpdProperties properties) throws Exception {
		String authorization = request.getHeaderField("Authorization");
		if ((authorization != null) && authorization.regionMatches(true, 0, "Basic ", 0, 6)) {
			try {
				String userPassword = new String(Base64.getDecoder().decode(authorization.substring(6).trim()), StandardCharsets.UTF_8);
				if (credentials.contains(userPassword))
					return true;
			} catch (IllegalArgumentException e) {
				// not base64: refused below
			}
		}
		response.setStatus(401, "Unauthorized");
		response.setAdditionalHeaderField("WWW-Authenticate", "Basic realm=\"Proxy Recorder REST API\"");
		return false;
	}

	@Override
	public void filterResponse(HttpRequest request, HttpResponse response, HttpdProperties properties) throws Exception {
	}
}
