package syteto.webadmininterface;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;

/**
 * The response content of the URL last tested on the "test URL" screen (PopupWebToolsTestUrlData),
 * as received with its Content-Type and Content-Encoding: shown in the browser (image source), or
 * with download=1 as file named as the tested file.
 */
public class PopupWebToolsTestUrlDownloadWeblet implements HttpdWebletInterface
{
	public void execute(HttpRequest request, HttpResponse response, HttpdProperties properties) throws Exception
	{
		PopupWebToolsTestUrlData urlTestData = (PopupWebToolsTestUrlData) WebAdminHashtable.getAttribute("PopupWebToolsTestUrlData");
		if (urlTestData == null || urlTestData.responseContent == null) {
			response.setStatus(404, "Not Found");
			response.println("[no response content]");
			return;
		}
		response.setContentType("application/octet-stream");
		for (int i = 1; urlTestData.responseHeader != null && i < urlTestData.responseHeader.size(); i++) {
			String line = (String) urlTestData.responseHeader.elementAt(i);
			int colon = line.indexOf(':');
			if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase("Content-Type"))
				response.setContentType(line.substring(colon + 1).trim());
			if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase("Content-Encoding"))
				response.setAdditionalHeaderField("Content-Encoding", line.substring(colon + 1).trim());
		}
		if (request.getParameterAsInt("download") == 1)
			AnalyseLoadtestDownloadContentWeblet.setAttachment(response, urlTestData.httpURL);
		response.setContent(urlTestData.responseContent);
	}
}
