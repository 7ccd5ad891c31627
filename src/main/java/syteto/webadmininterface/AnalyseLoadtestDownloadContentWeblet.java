package syteto.webadmininterface;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.utils.HttpTestURL;
import syteto.utils.PerformanceDataRecord;

import java.io.IOException;

/**
 * The content of an error snapshot of a loaded load test result (key, dataRecordIndex,
 * failureInfoIndex): the response content, or with selectRequestContent=1 the request content,
 * decompressed and with its content type; shown in the browser with direct=1, else as download.
 */
public class AnalyseLoadtestDownloadContentWeblet implements HttpdWebletInterface
{
	public void execute(HttpRequest request, HttpResponse response, HttpdProperties properties) throws Exception
	{
		HttpTestURL failedUrl = getFailedUrl(request);
		if (failedUrl == null) {
			response.setStatus(404, "Not Found");
			response.println("[no error detail available]");
		}
		else if (request.getParameterAsInt("selectRequestContent") == 1)
			setContent(request, response, failedUrl, failedUrl.getDecompressedRequestContent(), failedUrl.getRequestContentType());
		else
			setContent(request, response, failedUrl, failedUrl.getDecompressedContent(), failedUrl.getHeaderField("Content-Type"));
	}

	/* the failed URL of the snapshot, null if the result is not loaded or has no snapshot data */
	static HttpTestURL getFailedUrl(HttpRequest request) throws IOException
	{
		AnalyseLoadtestResultCacheItem item = AnalyseLoadtestResultCache.getItem(request.getParameter("key"));
		if (item == null)
			return null;
		PerformanceDataRecord pdr = item.getPerformanceData().getPerformanceDataRecord()[request.getParameterAsInt("dataRecordIndex")];
		return pdr.getFailedUrl(pdr.getFailureInfo()[request.getParameterAsInt("failureInfoIndex")]);
	}

	/* without direct=1 as download, named as the called file */
	static void setContent(HttpRequest request, HttpResponse response, HttpTestURL failedUrl, byte[] content, String contentType)
	{
		response.setContentType((contentType == null) ? "application/octet-stream" : contentType);
		if (request.getParameterAsInt("direct") != 1)
			setAttachment(response, failedUrl.getRequestFile());
		response.setContent((content == null) ? new byte[0] : content);
	}

	/* the content is a download, named as the file of the URL (else "content") */
	static void setAttachment(HttpResponse response, String url)
	{
		String filename = url.replaceAll("[?#].*", "");
		filename = filename.substring(filename.lastIndexOf('/') + 1).replace("\"", "");
		response.setAdditionalHeaderField("Content-Disposition", "attachment; filename=\"" + ((filename.length() == 0) ? "content" : filename) + "\"");
	}
}
