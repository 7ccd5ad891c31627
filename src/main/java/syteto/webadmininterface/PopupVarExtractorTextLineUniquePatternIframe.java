package syteto.webadmininterface;

import java.util.StringTokenizer;
import java.util.Vector;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.proxysniffer.ProxyDataRecord;
import syteto.utils.Lib;

/**
 * Frame b) of the var extractor wizard (algorithm 21): the text fragments of the lines up to the
 * line of the selected search result which occur in no other line of the response content, so
 * that a load test finds that line again by them. Choosing one calls the wizard's
 * IframeSelectCallback with the fragment's index (in the fragment list kept in WebAdminHashtable)
 * and the line offset from the fragment's line to the value's line.
 */
public class PopupVarExtractorTextLineUniquePatternIframe implements HttpdWebletInterface {

	/* how many lines above the value's line are searched for fragments */
	private static final int MAX_LINES_ABOVE = 10;

	public void execute(HttpRequest request, HttpResponse response, HttpdProperties properties) throws Exception {
		ProxyDataRecord dataRecord = DataRecordVarHandlerTextLineTokenWeblet.htmlHeader(request, response, null);
		if (dataRecord == null) return;
		String vectorId = request.getParameterString("varExtractorWizardSearchResultVectorId");
		Vector results = (Vector) WebAdminHashtable.getAttribute(vectorId);
		int selectedSearchIndex = Math.max(request.getParameterAsInt("selectedSearchIndex"), 0);
		if (results == null || selectedSearchIndex >= results.size()) {
			response.println("<B>The search result is no longer available - refresh the wizard.</B>");
			WebAdminLib.printHtmlFooter(response);
			return;
		}
		TextLinePatternWizardSearchResult result = (TextLinePatternWizardSearchResult) results.elementAt(selectedSearchIndex);
		String recordedValue = WebAdminHashtable.getString(request.getParameterString("varExtractorWizardRecordedValueId"), "");
		Vector<String> lines = wizardLines(dataRecord);

		// the fragments: tokens split at blanks and the value's delimiters, found in one line only
		Vector<String> fragments = new Vector<String>();
		Vector<Integer> fragmentLines = new Vector<Integer>();
		for (int n = Math.max(result.getLineNumber() - MAX_LINES_ABOVE, 1); n <= result.getLineNumber(); n++) {
			StringTokenizer st = new StringTokenizer(lines.elementAt(n - 1), " \t" + result.getDelimiterChars());
			while (st.hasMoreTokens()) {
				String fragment = st.nextToken();
				if (fragment.length() < 3 || fragment.indexOf(recordedValue) != -1 || fragments.contains(fragment)) continue;
				int found = 0;
				for (int i = 0; i < lines.size() && found < 2; i++)
					if (lines.elementAt(i).indexOf(fragment) != -1) found++;
				if (found == 1) {
					fragments.addElement(fragment);
					fragmentLines.addElement(Integer.valueOf(n));
				}
			}
		}
		WebAdminHashtable.removeAttributeStartsWith("varExtractorWizardUniqueTextTokenHashMapId");
		String fragmentsId = "varExtractorWizardUniqueTextTokenHashMapId_" + System.currentTimeMillis();
		WebAdminHashtable.setAttribute(fragmentsId, fragments);

		response.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=0>");
		for (int i = fragments.size() - 1; i >= 0; i--) {
			int lineNumber = fragmentLines.elementAt(i).intValue();
			int lineOffset = nonBlankLinesBetween(lines, lineNumber, result.getLineNumber());
			String select = "javascript:parent.IframeSelectCallback('" + vectorId + "','" + selectedSearchIndex + "','" + fragmentsId + "','" + i + "','" + lineOffset + "')";
			response.println("<TR ID=\"textTokenElementIndex" + i + "\"><TD NOWRAP ALIGN=RIGHT>" + lineNumber + "&nbsp;</TD><TD NOWRAP ALIGN=RIGHT>" + lineOffset + "&nbsp;</TD><TD NOWRAP><A HREF=\"" + select + "\">" + Lib.toHtmlText(fragments.elementAt(i)) + "</A></TD></TR>");
		}
		response.println("</TABLE>");
		if (fragments.size() == 0)
			response.println("<B>No unique text fragment found near line " + result.getLineNumber() + ".</B>");
		WebAdminLib.printHtmlFooter(response);
	}

	/* the lines of the response content as the wizard numbers them (empty lines not counted) */
	static Vector<String> wizardLines(ProxyDataRecord dataRecord) {
		Vector<String> lines = new Vector<String>();
		StringTokenizer st = new StringTokenizer(dataRecord.getHttpResponse().getContentString(), "\r\n");
		while (st.hasMoreTokens())
			lines.addElement(st.nextToken());
		return lines;
	}

	/* the line offset from line "from" to line "to" as a load test counts it: blank lines left out */
	static int nonBlankLinesBetween(Vector<String> lines, int from, int to) {
		int offset = 0;
		for (int n = from + 1; n <= to; n++)
			if (lines.elementAt(n - 1).trim().length() > 0) offset++;
		return offset;
	}
}
