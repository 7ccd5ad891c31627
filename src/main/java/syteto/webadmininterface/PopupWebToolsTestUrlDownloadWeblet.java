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
		if (urlTestData == null || urlTestData.responseContent == null || urlTestData.responseHeader == null) {
			response.setStatus(404, "Not Found");
			response.println("[no response content]");
			return;
		}
		syteto.proxysniffer.HttpResponse tested = new syteto.proxysniffer.HttpResponse(urlTestData.responseHeader, null, 0L, 0L, 0L, 0L);
		String contentType = tested.getHeaderField("Content-Type");
		response.setContentType((contentType == null) ? "application/octet-stream" : contentType);
		if (tested.getHeaderField("Content-Encoding") != null)
			response.setAdditionalHeaderField("Content-Encoding", tested.getHeaderField("Content-Encoding"));
		if (request.getParameterAsInt("download") == 1)
			AnalyseLoadtestDownloadContentWeblet.setAttachment(response, urlTestData.httpURL);
		response.setContent(urlTestData.responseContent);
	}
}
