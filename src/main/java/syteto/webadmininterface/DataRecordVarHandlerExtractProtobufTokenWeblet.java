package syteto.webadmininterface;

import java.util.StringTokenizer;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.proxysniffer.ProxySnifferSettings;
import syteto.utils.Lib;

/**
 * Popup of the G-PROTOBUF var extractor of the var handler ("Show All Tokens"): the tokens of the
 * recorded value split by the delimiter chars (trimmed if tokenTrim is 1). Choosing a token sets
 * its number as token number of the extractor form that opened the popup, which then defines the
 * extractor (type 28).
 */
public class DataRecordVarHandlerExtractProtobufTokenWeblet implements HttpdWebletInterface {

	public void execute(HttpRequest request, HttpResponse response, HttpdProperties properties) throws Exception {
		WebAdminLib.printWebletHtmlHeader(request, response, "G-PROTOBUF Value Tokens");
		if (ProxySnifferSettings.key == null) {
			response.println("<B>Invalid GUI License Key</B>");
			WebAdminLib.printHtmlFooter(response);
			return;
		}
		String recordedValue = DataRecordVarHandlerTextLineTokenWeblet.b64Param(request, "recordedValueB64");
		String delimiterChars = DataRecordVarHandlerTextLineTokenWeblet.b64Param(request, "delimiterCharsB64");
		response.println("<B>Recorded Value:</B> <FONT COLOR=\"BLUE\">" + Lib.toHtmlText(recordedValue) + "</FONT><BR>");
		response.println("<B>Token Delimiters:</B> " + Lib.toHtmlText(delimiterChars) + "<HR class=\"almostBlackHR\">");
		response.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=1>");
		StringTokenizer st = new StringTokenizer(recordedValue, delimiterChars);
		for (int n = 1; st.hasMoreTokens(); n++) {
			String token = st.nextToken();
			if (request.getParameterAsInt("tokenTrim") == 1) token = token.trim();
			String select = "javascript:try { opener.document.askVarExtractorProtobufForm1.tokenNumber.value = '" + n + "'; } catch (e) {} window.close();";
			response.println("<TR BGCOLOR=\"#EEEEEE\"><TD NOWRAP ALIGN=RIGHT><A HREF=\"" + select + "\" TITLE=\"Extract this Token\">" + n + "</A>&nbsp;</TD><TD NOWRAP>'" + Lib.toHtmlText(token) + "'</TD></TR>");
		}
		response.println("</TABLE>");
		WebAdminLib.printHtmlFooter(response);
	}
}
