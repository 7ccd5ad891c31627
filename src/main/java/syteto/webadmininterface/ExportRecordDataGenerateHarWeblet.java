package syteto.webadmininterface;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.proxysniffer.ProxyAdminNetCmd;
import syteto.utils.Base64Decoder;

/**
 * The recorded session (with the session filter applied) as HAR file, fetched from the recorder:
 * shown in the browser, or with ?download=1 as file (?filenameB64= names it, else "session.har").
 */
public class ExportRecordDataGenerateHarWeblet implements HttpdWebletInterface
{
	public void execute(HttpRequest request, HttpResponse response, HttpdProperties properties) throws Exception
	{
		byte[] har = new ProxyAdminNetCmd(WebAdmin.adminHost, WebAdmin.adminPort).getSessionAsHAR(true);
		if (request.getParameterAsInt("download") == 1) {
			String filename = (request.getParameter("filenameB64") == null) ? "session" : Base64Decoder.decodeForCGI(request.getParameter("filenameB64"));
			response.setContentType("application/octet-stream");
			response.addHeaderField("Content-Disposition", "attachment; filename=\"" + filename.replace("\"", "") + ".har\"");
		}
		else
			response.setContentType("application/json; charset=UTF-8");
		response.setContent(har);
	}
}
