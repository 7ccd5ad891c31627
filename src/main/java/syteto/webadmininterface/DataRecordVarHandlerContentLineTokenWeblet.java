/*
 * Defines a var extractor that takes a token from the HTTP response content of a recorded request.
 * Each request first loads the record through the shared htmlHeader. It then runs extract on the
 * submitted fields, so a Test submit and an Extract Var submit see the same value. When Extract
 * Var finds a value, storeVar saves it; in every other case the form is drawn again and posts back
 * to this page. The form, the buttons and the messages come from the static helpers of
 * DataRecordVarHandlerTextLineTokenWeblet.
 */
package syteto.webadmininterface;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.proxysniffer.ProxyDataRecord;
import syteto.proxysniffer.ProxySnifferVarExtractorContentTokenPattern;
import syteto.proxysniffer.ProxySnifferVarSourceRecordedUrl;
import syteto.utils.ContentTokenExtractor;
import syteto.utils.ContentTokenExtractorItem;
import syteto.utils.Lib;

/**
 * Popup of the var handler: extracts a var from the HTTP response content of the recorded URL
 * displayIndex, as the token tokenOffsetNumber after the search text, the content split by the
 * delimiter chars (var extractor type 211), and assigns it to the later requests which send the
 * recorded value.
 */
public class DataRecordVarHandlerContentLineTokenWeblet implements HttpdWebletInterface {

	public void execute(HttpRequest request, HttpResponse response, HttpdProperties properties) throws Exception {
		ProxyDataRecord dataRecord = DataRecordVarHandlerTextLineTokenWeblet.htmlHeader(request, response, "Extract Var from Content Token");
		if (dataRecord == null) return;
		String action = request.getParameterString("action");
		String searchPattern = request.getParameterString("searchPattern");
		String delimiterChars = request.getParameterString("delimiterChars");
		// A token number below 1, such as 0 or -3, becomes 1, because tokens are numbered from 1.
		int tokenNumber = Math.max(request.getParameterAsInt("tokenNumber"), 1);
		String content = dataRecord.getHttpResponse().getContentString();
		// The value is worked out before the action is checked, so the store path and the test
		// path both use it.
		String value = extract(content, searchPattern, delimiterChars, tokenNumber);
		// If Extract Var finds no value, the code falls through and draws the form again, and the
		// failure message is shown below it.
		if (action.equals("doExtractVar") && value != null) {
			ProxySnifferVarSourceRecordedUrl source = new ProxySnifferVarSourceRecordedUrl(dataRecord.getId());
			DataRecordVarHandlerTextLineTokenWeblet.storeVar(request, response, dataRecord, source, new ProxySnifferVarExtractorContentTokenPattern(request.getParameterString("javaVarName").trim(), source.getUniqueKey(), searchPattern, delimiterChars, tokenNumber, value));
			WebAdminLib.printHtmlFooter(response);
			return;
		}
		response.println("<FORM NAME=\"contentTokenForm\" ACTION=\"" + request.getRequest() + "\" METHOD=\"POST\">");
		response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"displayIndex\" VALUE=\"" + request.getParameterAsInt("displayIndex") + "\">");
		response.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=1>");
		DataRecordVarHandlerTextLineTokenWeblet.varNameRow(request, response);
		response.println("<TR><TD NOWRAP>Search Text:</TD><TD NOWRAP><INPUT TYPE=\"TEXT\" NAME=\"searchPattern\" SIZE=30 VALUE=\"" + Lib.toHtmlText(searchPattern) + "\" class=\"smallFormText\"></TD></TR>");
		DataRecordVarHandlerTextLineTokenWeblet.tokenRows(response, delimiterChars, tokenNumber);
		response.println("</TABLE>");
		DataRecordVarHandlerTextLineTokenWeblet.buttons(response);
		response.println("</FORM>");
		// The action is empty when the popup first opens, so only the blank form is shown until a
		// button is pressed.
		if (action.length() > 0) {
			if (value == null) {
				DataRecordVarHandlerTextLineTokenWeblet.extractionFailed(response);
			}
			else {
				// The shown text starts right after the first occurrence of the search text in the
				// content.
				String after = content.substring(content.indexOf(searchPattern) + searchPattern.length());
				// The text is cut to 300 characters with " [...]" added. Its tokens are numbered
				// from 1, and the chosen token is shown in blue, so the user can pick a token
				// number.
				response.println("After the Search Text: " + DataRecordVarHandlerTextLineTokenWeblet.tokensToHtml(Lib.truncateString(after, 300, " [...]"), delimiterChars, tokenNumber) + "<BR>");
				response.println("<B>Extracted Value:</B> <FONT COLOR=\"BLUE\">" + Lib.toHtmlText(value) + "</FONT><BR>");
			}
		}
		WebAdminLib.printHtmlFooter(response);
	}

	/* the token as the load test extracts it, null if the search text or the token is not found */
	static String extract(String content, String searchPattern, String delimiterChars, int tokenOffsetNumber) {
		// An empty search text or an empty delimiter set returns null without running the
		// extractor, so the page reports a failed extraction.
		if (searchPattern.length() == 0 || delimiterChars.length() == 0) return null;
		// One item is registered, the content is scanned by extractTokens, and the result is then
		// read back from that same item.
		ContentTokenExtractorItem item = new ContentTokenExtractorItem(searchPattern, delimiterChars, tokenOffsetNumber);
		ContentTokenExtractor extractor = new ContentTokenExtractor(content);
		extractor.addTokenExtractorItem(item);
		extractor.extractTokens();
		return item.getResultToken();
	}
}
