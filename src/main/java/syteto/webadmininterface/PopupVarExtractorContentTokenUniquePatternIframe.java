package syteto.webadmininterface;

import java.util.StringTokenizer;
import java.util.Vector;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.proxysniffer.ProxyDataRecord;
import syteto.utils.Base64Decoder;
import syteto.utils.Base64Encoder;
import syteto.utils.Lib;

/**
 * Frame b) of the var extractor wizard (algorithm 211): the tokens of the response content before
 * the chosen place of the recorded value whose first occurrence in the content is that token, so
 * that a load test finds the value again as the token at the same offset after it. Choosing one
 * calls the wizard's IframeSelectCallback2 with the token offset and the token.
 */
public class PopupVarExtractorContentTokenUniquePatternIframe implements HttpdWebletInterface {

	/* how many tokens before the value are offered */
	private static final int MAX_TOKENS_BEFORE = 50;

	public void execute(HttpRequest request, HttpResponse response, HttpdProperties properties) throws Exception {
		ProxyDataRecord dataRecord = DataRecordVarHandlerTextLineTokenWeblet.htmlHeader(request, response, null);
		if (dataRecord == null) return;
		String content = dataRecord.getHttpResponse().getContentString();
		String delimiterCharsB64 = request.getParameterString("delimiterCharsB64");
		String delimiterChars = Base64Decoder.decodeForCGI(delimiterCharsB64);
		int position = Math.min(Math.max(request.getParameterAsInt("recordedValueAbsolutePosition"), 0), content.length());
		String recordedValue = WebAdminHashtable.getString(request.getParameterString("varExtractorWizardRecordedValueId"), "");

		// the tokens before the value, with their positions
		Vector<String> tokens = new Vector<String>();
		Vector<Integer> positions = new Vector<Integer>();
		StringTokenizer st = new StringTokenizer(content.substring(0, position), delimiterChars, true);
		int pos = 0;
		while (st.hasMoreTokens()) {
			String token = st.nextToken();
			if (delimiterChars.indexOf(token.charAt(0)) == -1) {
				tokens.addElement(token);
				positions.addElement(Integer.valueOf(pos));
			}
			pos += token.length();
		}
		response.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=0>");
		int shown = 0;
		for (int i = tokens.size() - 1; i >= 0 && shown < MAX_TOKENS_BEFORE; i--) {
			String token = tokens.elementAt(i);
			int tokenOffset = tokens.size() - i;
			if (token.indexOf(recordedValue) != -1 || content.indexOf(token) != positions.elementAt(i).intValue()) continue;
			String select = "javascript:parent.IframeSelectCallback2('" + Base64Encoder.encodeForCGI(delimiterChars) + "','" + tokenOffset + "','" + Base64Encoder.encodeForCGI(token) + "')";
			response.println("<TR ID=\"token_" + tokenOffset + "\"><TD NOWRAP ALIGN=RIGHT>" + tokenOffset + "&nbsp;</TD><TD NOWRAP><A HREF=\"" + select + "\">" + Lib.toHtmlText(Lib.truncateString(token, 100, " [...]")) + "</A></TD></TR>");
			shown++;
		}
		response.println("</TABLE>");
		if (shown == 0)
			response.println("<B>No unique text fragment found before the recorded value.</B>");
		WebAdminLib.printHtmlFooter(response);
	}
}
