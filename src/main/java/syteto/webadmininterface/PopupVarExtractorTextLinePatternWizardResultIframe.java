/*
 * Shows the outcome of the text line pattern chosen in the var extractor wizard and stores it on
 * action=doExtractVar. It reads the search results and unique fragments that earlier wizard frames
 * left in WebAdminHashtable under ids passed in the request, and picks one of each by index. It
 * then runs a TextLineTokenExtractor over the trimmed non-blank lines of the response. Its two
 * static helpers are shared with the content token result frame: one prints the header or an empty
 * frame, the other prints the extracted value against the recorded one together with the apply
 * form.
 */
package syteto.webadmininterface;

import java.util.Vector;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.proxysniffer.ProxyDataRecord;
import syteto.proxysniffer.ProxySnifferVarExtractorTextLinePattern;
import syteto.proxysniffer.ProxySnifferVarSourceRecordedUrl;
import syteto.utils.Lib;
import syteto.utils.TextLineTokenExtractor;
import syteto.utils.TextLineTokenExtractorItem;

/**
 * Result frame of the var extractor wizard (algorithm 21): the text line pattern made of the
 * chosen search result and unique text fragment, the value a load test extracts with it from the
 * recorded response, and the form that takes it as var extractor. Without a chosen fragment the
 * frame is empty.
 */
public class PopupVarExtractorTextLinePatternWizardResultIframe implements HttpdWebletInterface {

	public void execute(HttpRequest request, HttpResponse response, HttpdProperties properties) throws Exception {
		ProxyDataRecord dataRecord = wizardResultHeader(request, response);
		if (dataRecord == null) return;
		// Both vectors live in WebAdminHashtable and can be missing or replaced, since the
		// fragments frame removes older fragment lists. That is why both vectors and both indexes
		// are checked before use.
		Vector results = (Vector) WebAdminHashtable.getAttribute(request.getParameterString("varExtractorWizardSearchResultVectorId"));
		Vector fragments = (Vector) WebAdminHashtable.getAttribute(request.getParameterString("varExtractorWizardUniqueTextTokenHashMapId"));
		int selectedSearchIndex = request.getParameterAsInt("selectedSearchIndex");
		int uniqueTextTokenIndex = request.getParameterAsInt("uniqueTextTokenIndex");
		if (results == null || fragments == null || selectedSearchIndex < 0 || selectedSearchIndex >= results.size() || uniqueTextTokenIndex < 0 || uniqueTextTokenIndex >= fragments.size()) {
			response.println("<B>The search result is no longer available - refresh the wizard.</B>");
			WebAdminLib.printHtmlFooter(response);
			return;
		}
		TextLinePatternWizardSearchResult result = (TextLinePatternWizardSearchResult) results.elementAt(selectedSearchIndex);
		String searchPattern = (String) fragments.elementAt(uniqueTextTokenIndex);
		int lineOffset = request.getParameterAsInt("lineOffset");
		String recordedValue = WebAdminHashtable.getString(request.getParameterString("varExtractorWizardRecordedValueId"), "");

		// the extraction as the load test does it
		Vector<String> lines = new Vector<String>();
		// wizardLines drops empty lines but keeps whitespace-only ones. Trimming and dropping
		// those here makes the numbering match nonBlankLinesBetween, which produced lineOffset.
		// For example, the lines "a", "  ", "b" become "a", "b", so offset 1 from "a" reaches "b".
		Vector<String> wizardLines = PopupVarExtractorTextLineUniquePatternIframe.wizardLines(dataRecord);
		for (int i = 0; i < wizardLines.size(); i++)
			if (wizardLines.elementAt(i).trim().length() > 0) lines.addElement(wizardLines.elementAt(i).trim());
		// SEARCH_PATTERN_ANYWHERE matches the fragment anywhere in a line. The delimiters and
		// token number come from the chosen search result, and the line offset comes from the
		// fragments frame.
		TextLineTokenExtractorItem item = new TextLineTokenExtractorItem(TextLineTokenExtractorItem.SEARCH_PATTERN_ANYWHERE, searchPattern, lineOffset, result.getDelimiterChars(), result.getTokenNumber());
		TextLineTokenExtractor extractor = new TextLineTokenExtractor(lines);
		extractor.addTokenExtractorItem(item);
		extractor.extractTokens();
		// A null token means the extraction failed, which blocks storing and makes wizardResult
		// print the failure note.
		String value = item.getResultToken();

		if (request.getParameterString("action").equals("doExtractVar") && value != null) {
			ProxySnifferVarSourceRecordedUrl source = new ProxySnifferVarSourceRecordedUrl(dataRecord.getId());
			DataRecordVarHandlerTextLineTokenWeblet.storeVar(request, response, dataRecord, source, new ProxySnifferVarExtractorTextLinePattern(request.getParameterString("javaVarName").trim(), source.getUniqueKey(), searchPattern, TextLineTokenExtractorItem.SEARCH_PATTERN_ANYWHERE, lineOffset, result.getDelimiterChars(), result.getTokenNumber(), value));
			WebAdminLib.printHtmlFooter(response);
			return;
		}
		response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 class=\"blackBorderTable\">");
		response.println("<TR><TD NOWRAP class=\"blackBorder2BgGray\">Search Text</TD><TD NOWRAP class=\"blackBorder2BgLightGray\">" + Lib.toHtmlText(searchPattern) + " (anywhere in line)</TD></TR>");
		// An offset of 0 means the value sits on the same line as the search text.
		response.println("<TR><TD NOWRAP class=\"blackBorder2BgGray\">Extract Var on</TD><TD NOWRAP class=\"blackBorder2BgLightGray\">" + ((lineOffset == 0) ? "located line" : "line + " + lineOffset) + "</TD></TR>");
		response.println("<TR><TD NOWRAP class=\"blackBorder2BgGray\">Token Delimiters</TD><TD NOWRAP class=\"blackBorder2BgLightGray\">" + Lib.toHtmlText(result.getDelimiterChars()) + "</TD></TR>");
		response.println("<TR><TD NOWRAP class=\"blackBorder2BgGray\">Extract Token No.</TD><TD NOWRAP class=\"blackBorder2BgLightGray\">" + result.getTokenNumber() + "</TD></TR>");
		response.println("</TABLE>");
		wizardResult(request, response, value, recordedValue);
		WebAdminLib.printHtmlFooter(response);
	}

	/* the header of a result frame; an empty frame (null) until a result is chosen */
	static ProxyDataRecord wizardResultHeader(HttpRequest request, HttpResponse response) throws java.io.IOException {
		// A missing displayIndex means no result has been chosen yet, so an empty iframe page is
		// completed here and null tells the caller to stop.
		if (request.getParameter("displayIndex") != null)
			return DataRecordVarHandlerTextLineTokenWeblet.htmlHeader(request, response, null);
		WebAdminLib.printIframeHtmlHeader(request, response);
		WebAdminLib.printHtmlFooter(response);
		return null;
	}

	/* the extracted value compared with the recorded value, and the form to take the extractor */
	static void wizardResult(HttpRequest request, HttpResponse response, String value, String recordedValue) {
		// A null value prints only the failure note and no apply form, so no extractor can be
		// taken from a failed extraction.
		if (value == null) {
			DataRecordVarHandlerTextLineTokenWeblet.extractionFailed(response);
			return;
		}
		// The comparison is exact. A value taken from another occurrence is still shown, but
		// marked in red.
		response.println("<B>Extracted Value:</B> <FONT COLOR=\"BLUE\">" + Lib.toHtmlText(value) + "</FONT>" + (value.equals(recordedValue) ? "" : " <B><FONT COLOR=\"RED\">differs from the recorded value</FONT></B>") + "<BR>");
		DataRecordVarHandlerTextLineTokenWeblet.wizardApplyForm(request, response);
	}
}
