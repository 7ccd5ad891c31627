package syteto.webadmininterface;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.utils.Base64Decoder;

/**
 * Opens an external page (About, EC2 and main view links): redirects to the address in
 * targetB64 (Base64), or as the exec agent list's instance monitor passes it, in target.
 */
public class GenericRedirectWeblet implements HttpdWebletInterface
{
	public void execute(HttpRequest request, HttpResponse response, HttpdProperties properties) throws Exception
	{
		String target = request.getParameterString("target");
		if (request.getParameter("targetB64") != null)
			target = Base64Decoder.decodeForCGI(request.getParameter("targetB64"));
		response.setStatus(302, "Found");
		response.setAdditionalHeaderField("Location", target);
	}
}
