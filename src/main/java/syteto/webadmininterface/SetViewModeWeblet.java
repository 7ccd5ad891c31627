package syteto.webadmininterface;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;

/**
 * "Alter View" of the recorded session's toolbar: keeps the view mode (recorder or compiler) that
 * the recorded session shows (WebAdminHashtable "viewMode") and goes back to the page of the
 * toolbar, else to the welcome page.
 */
public class SetViewModeWeblet implements HttpdWebletInterface
{
	public void execute(HttpRequest request, HttpResponse response, HttpdProperties properties) throws Exception
	{
		WebAdminHashtable.putString("viewMode", request.getParameterString("viewMode"));
		String referer = request.getHeaderField("Referer");
		response.setStatus(302, "Found");
		response.setAdditionalHeaderField("Location", (referer == null) ? "/" : referer);
	}
}
