/*
 * Defines a var extractor that takes a token from the Location header of a recorded redirect. The
 * record comes from the shared htmlHeader, and a response with no Location header ends the page
 * early. Unlike the content token page, this page shows the numbered Location tokens on every
 * request, not only after a test. Storing and form drawing use the static helpers of
 * DataRecordVarHandlerTextLineTokenWeblet.
 */
package syteto.webadmininterface;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.proxysniffer.ProxyDataRecord;
import syteto.proxysniffer.ProxySnifferVarExtractorRedirectionPattern;
import syteto.proxysniffer.ProxySnifferVarSourceRecordedUrl;
import syteto.utils.Lib;

/**
 * Popup of the var handler: extracts a var from a token of the redirection (Location header) of
 * the recorded URL displayIndex, split by the delimiter chars (var extractor type 22), and assigns
 * it to the later requests which send the recorded value.
 */
public class DataRecordVarHandlerRedirectTokenWeblet implements HttpdWebletInterface {

	public void execute(HttpRequest request, HttpResponse response, HttpdProperties properties) throws Exception {
		ProxyDataRecord dataRecord = DataRecordVarHandlerTextLineTokenWeblet.htmlHeader(request, response, "Extract Var from Redirection Token");
		if (dataRecord == null) return;
		String action = request.getParameterString("action");
		String delimiterChars = request.getParameterString("delimiterChars");
		// Only a missing parameter, as on first open, gets the default "/?&=". A field submitted
		// empty stays empty, and extraction then yields null.
		if (request.getParameter("delimiterChars") == null) delimiterChars = "/?&=";
		int tokenNumber = Math.max(request.getParameterAsInt("tokenNumber"), 1);
		String location = dataRecord.getHttpResponse().getHeaderField("Location");
		// Without a Location header, no form is drawn, so no extractor can be defined for this
		// record.
		if (location == null) {
			response.println("<B>The HTTP response is no redirection (no Location header field).</B>");
			WebAdminLib.printHtmlFooter(response);
			return;
		}
		// Empty delimiters skip the extraction, so the page reports a failure.
		String value = (delimiterChars.length() == 0) ? null : Lib.extractTextToken(location, tokenNumber, delimiterChars);
		// The var is stored only when a token was found; otherwise the form is drawn again.
		if (action.equals("doExtractVar") && value != null) {
			ProxySnifferVarSourceRecordedUrl source = new ProxySnifferVarSourceRecordedUrl(dataRecord.getId());
			DataRecordVarHandlerTextLineTokenWeblet.storeVar(request, response, dataRecord, source, new ProxySnifferVarExtractorRedirectionPattern(request.getParameterString("javaVarName").trim(), source.getUniqueKey(), delimiterChars, tokenNumber, value));
			WebAdminLib.printHtmlFooter(response);
			return;
		}
		response.println("<FORM NAME=\"redirectTokenForm\" ACTION=\"" + request.getRequest() + "\" METHOD=\"POST\">");
		response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"displayIndex\" VALUE=\"" + request.getParameterAsInt("displayIndex") + "\">");
		// The tokens are split with StringTokenizer. For example, "/app/login?sid=42" with "/?&="
		// is shown as 1 app, 2 login, 3 sid, 4 42.
		response.println("Location: " + DataRecordVarHandlerTextLineTokenWeblet.tokensToHtml(location, delimiterChars, tokenNumber) + "<BR>");
		response.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=1>");
		DataRecordVarHandlerTextLineTokenWeblet.varNameRow(request, response);
		DataRecordVarHandlerTextLineTokenWeblet.tokenRows(response, delimiterChars, tokenNumber);
		response.println("</TABLE>");
		DataRecordVarHandlerTextLineTokenWeblet.buttons(response);
		response.println("</FORM>");
		// The result line appears only after a button has been pressed.
		if (action.length() > 0) {
			if (value == null)
				DataRecordVarHandlerTextLineTokenWeblet.extractionFailed(response);
			else
				response.println("<B>Extracted Value:</B> <FONT COLOR=\"BLUE\">" + Lib.toHtmlText(value) + "</FONT><BR>");
		}
		WebAdminLib.printHtmlFooter(response);
	}
}
