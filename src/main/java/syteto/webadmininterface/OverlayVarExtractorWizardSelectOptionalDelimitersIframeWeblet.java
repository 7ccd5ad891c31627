package syteto.webadmininterface;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.proxysniffer.ProxySnifferSettings;
import syteto.utils.Lib;

/**
 * The delimiter chars overlay of the var extractor wizard (algorithm 211): a checkbox per
 * candidate char, its value the char code, checked if the char is in selectedDelimiterCharsB64.
 * Chars of the recorded value can be no delimiter and are disabled. The wizard reads the checkboxes
 * through overlaySelectOptionalDelimitersIframeFormElement, which this frame sets to its form.
 */
public class OverlayVarExtractorWizardSelectOptionalDelimitersIframeWeblet implements HttpdWebletInterface {

	/* the candidates: TAB, blank and the printable ASCII chars that are no letter or digit */
	private static final String CANDIDATE_CHARS = "\t !\"#$%&'()*+,-./:;<=>?@[\\]^_`{|}~";

	public void execute(HttpRequest request, HttpResponse response, HttpdProperties properties) throws Exception {
		WebAdminLib.printIframeHtmlHeader(request, response);
		if (ProxySnifferSettings.key == null) {
			response.println("<B>Invalid GUI License Key</B>");
			WebAdminLib.printHtmlFooter(response);
			return;
		}
		String selected = DataRecordVarHandlerTextLineTokenWeblet.b64Param(request, "selectedDelimiterCharsB64");
		String recordedValue = WebAdminHashtable.getString(request.getParameterString("varExtractorWizardRecordedValueId"), "");
		response.println("<FORM NAME=\"selectOptionalDelimitersForm\" style=\"display:inline\">");
		response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
		for (int i = 0; i < CANDIDATE_CHARS.length(); i++) {
			char c = CANDIDATE_CHARS.charAt(i);
			String name = (c == '\t') ? "TAB" : (c == ' ') ? "blank" : Lib.toHtmlText("" + c);
			boolean inValue = recordedValue.indexOf(c) != -1;
			response.println("<TR><TD><INPUT TYPE=\"CHECKBOX\" NAME=\"delimiterChar\" VALUE=\"" + (int) c + "\"" + ((selected.indexOf(c) != -1 && !inValue) ? " CHECKED" : "") + (inValue ? " DISABLED" : "") + "></TD><TD NOWRAP><B>" + name + "</B>" + (inValue ? " (in the recorded value)" : "") + "</TD></TR>");
		}
		response.println("</TABLE>");
		response.println("</FORM>");
		response.println("<script type=\"text/javascript\">parent.overlaySelectOptionalDelimitersIframeFormElement = document.selectOptionalDelimitersForm;</script>");
		WebAdminLib.printHtmlFooter(response);
	}
}
