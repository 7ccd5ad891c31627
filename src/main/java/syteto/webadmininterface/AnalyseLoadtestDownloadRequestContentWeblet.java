package syteto.webadmininterface;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.generator.RequestDispositionBuffer;
import syteto.utils.HttpTestURL;

/**
 * A binary part (multipartFragmentNr) of the multipart request content of an error snapshot
 * (key, dataRecordIndex, failureInfoIndex) with the content type that the part declares
 * (contentType); shown in the browser with direct=1, else as download.
 */
public class AnalyseLoadtestDownloadRequestContentWeblet implements HttpdWebletInterface
{
	public void execute(HttpRequest request, HttpResponse response, HttpdProperties properties) throws Exception
	{
		HttpTestURL failedUrl = AnalyseLoadtestDownloadContentWeblet.getFailedUrl(request);
		if (failedUrl == null) {
			response.setStatus(404, "Not Found");
			response.println("[no error detail available]");
			return;
		}
		byte[] fragment = (byte[]) new RequestDispositionBuffer(failedUrl.getDecompressedRequestContent()).getFragmentVector().elementAt(request.getParameterAsInt("multipartFragmentNr"));
		String contentType = request.getParameter("contentType");
		AnalyseLoadtestDownloadContentWeblet.setContent(request, response, failedUrl, fragment, (contentType == null) ? null : contentType.toLowerCase());
	}
}
