/*
 * Shows the outcome of the content token pattern chosen in the var extractor wizard and, on
 * action=doExtractVar, stores it as a var extractor. The search text and delimiters arrive
 * Base64-encoded. DataRecordVarHandlerContentLineTokenWeblet.extract then takes the value from the
 * whole response content. The text line wizard's shared result block then compares that value with
 * the recorded one.
 */
package syteto.webadmininterface;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.proxysniffer.ProxyDataRecord;
import syteto.proxysniffer.ProxySnifferVarExtractorContentTokenPattern;
import syteto.proxysniffer.ProxySnifferVarSourceRecordedUrl;
import syteto.utils.Lib;

/**
 * Result frame of the var extractor wizard (algorithm 211): the content token pattern made of the
 * chosen unique token and token offset, the value a load test extracts with it from the recorded
 * response, and the form that takes it as var extractor. Without a chosen token the frame is
 * empty.
 */
public class PopupVarExtractorContentTokenPatternWizardResultIframe implements HttpdWebletInterface {

	public void execute(HttpRequest request, HttpResponse response, HttpdProperties properties) throws Exception {
		ProxyDataRecord dataRecord = PopupVarExtractorTextLinePatternWizardResultIframe.wizardResultHeader(request, response);
		// When displayIndex is missing, wizardResultHeader has already finished an empty page
		// before returning null.
		if (dataRecord == null) return;
		String searchPattern = DataRecordVarHandlerTextLineTokenWeblet.b64Param(request, "uniqueTokenB64");
		String delimiterChars = DataRecordVarHandlerTextLineTokenWeblet.b64Param(request, "delimiterCharsB64");
		int tokenOffset = request.getParameterAsInt("tokenOffset");
		String value = DataRecordVarHandlerContentLineTokenWeblet.extract(dataRecord.getHttpResponse().getContentString(), searchPattern, delimiterChars, tokenOffset);
		// Storing happens only when extraction found a value. With a null value the request falls
		// through to the display, which reports the failure instead.
		if (request.getParameterString("action").equals("doExtractVar") && value != null) {
			ProxySnifferVarSourceRecordedUrl source = new ProxySnifferVarSourceRecordedUrl(dataRecord.getId());
			// The source key ties the extractor to the recorded URL through the record id. The
			// extracted value is stored together with the pattern.
			DataRecordVarHandlerTextLineTokenWeblet.storeVar(request, response, dataRecord, source, new ProxySnifferVarExtractorContentTokenPattern(request.getParameterString("javaVarName").trim(), source.getUniqueKey(), searchPattern, delimiterChars, tokenOffset, value));
			WebAdminLib.printHtmlFooter(response);
			return;
		}
		response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 class=\"blackBorderTable\">");
		response.println("<TR><TD NOWRAP class=\"blackBorder2BgGray\">Search Text</TD><TD NOWRAP class=\"blackBorder2BgLightGray\">" + Lib.toHtmlText(searchPattern) + "</TD></TR>");
		response.println("<TR><TD NOWRAP class=\"blackBorder2BgGray\">Token Delimiters</TD><TD NOWRAP class=\"blackBorder2BgLightGray\">" + Lib.toHtmlText(delimiterChars) + "</TD></TR>");
		response.println("<TR><TD NOWRAP class=\"blackBorder2BgGray\">Extract Token No. after Search Text</TD><TD NOWRAP class=\"blackBorder2BgLightGray\">" + tokenOffset + "</TD></TR>");
		response.println("</TABLE>");
		// The recorded value is looked up by the id the wizard passed. An unknown id falls back to
		// an empty string, so any extracted value is then marked as different.
		PopupVarExtractorTextLinePatternWizardResultIframe.wizardResult(request, response, value, WebAdminHashtable.getString(request.getParameterString("varExtractorWizardRecordedValueId"), ""));
		WebAdminLib.printHtmlFooter(response);
	}
}
