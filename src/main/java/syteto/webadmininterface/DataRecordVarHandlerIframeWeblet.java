package syteto.webadmininterface;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.proxysniffer.ProxyAdminNetCmd;
import syteto.proxysniffer.ProxySnifferVar;
import syteto.proxysniffer.ProxySnifferVarExtractorDataInstance;
import syteto.proxysniffer.ProxySnifferVarHandler;
import syteto.proxysniffer.ProxySnifferVarSourceDataInstance;
import syteto.proxysniffer.ProxySnifferVarSourceHandler;
import syteto.utils.Lib;
import java.io.IOException;
import java.net.URLEncoder;

/**
 * This HTTP GUI command handles the Var Handlers.
 */
public class DataRecordVarHandlerIframeWeblet implements HttpdWebletInterface {

	/**
	 * Writes the iframe header and the JavaScript popup functions that the links on this page
	 * call. Popups that share a window name reuse one browser window: all help pages share "Help",
	 * and both search functions share "SearchInsideRecordedData". Opening one of them therefore
	 * replaces the page already shown in that window.
	 */
	private void htmlHeader(HttpRequest request, HttpResponse response) throws IOException {
		WebAdminLib.printIframeHtmlHeader(request, response);
		response.println("<script type=\"text/javascript\">");
		response.println("<!--");
		response.println("function PopupWindowManageItemDetail(params) {");
		response.println("F = window.open(\"/syteto/webadmininterface/PopupManageItemWeblet\" + params, \"ManageItem\", \"width=640,height=800,resizable=yes,scrollbars=yes\");");
		response.println("}");
		response.println("function PopupWindowSearchInsideRecordedData() {");
		response.println("F = window.open(\"/syteto/webadmininterface/PopupSearchRecordedDataWeblet\", \"SearchInsideRecordedData\", \"width=1010,height=520,resizable=yes,scrollbars=yes\");");
		response.println("}");
		response.println("function PopupWindowSearchInsideRecordedDataWithValue(params) {");
		response.println("F = window.open(\"/syteto/webadmininterface/PopupSearchRecordedDataWeblet\" + params, \"SearchInsideRecordedData\", \"width=1010,height=520,resizable=yes,scrollbars=yes\");");
		response.println("}");
		response.println("function PopupWindowVarFinder() {");
		response.println("F = window.open(\"/syteto/webadmininterface/DataRecordVarFinderPopupWeblet\", \"VarFinder\", \"width=1100,height=600,resizable=yes,scrollbars=yes\");");
		response.println("}");
		response.println("function PopupWindowTextFileWeblet(params, windowName) {");
		response.println("F = window.open(\"/syteto/webadmininterface/PopupDirectoryNavigatorTextFileWeblet\" + params, \"DirNavEditTextFile\", \"width=980,height=720,resizable=yes,scrollbars=yes\");");
		response.println("}");
		response.println("");
		// Expects a form named askInputFileForm with a select named existingFileName to be on the
		// page. It selects that select's first option.
		response.println("function AddInputFileNavigation() {");
		response.println("document.askInputFileForm.existingFileName.options[0].selected = true;");
		response.println("}");
		response.println("function PopupTestInputFile(params) {");
		response.println("F = window.open(\"/syteto/webadmininterface/DataRecordVarHandlerTestInputFileWeblet\" + params, \"VarHandlerTestInputFile\", \"width=950,height=550,resizable=yes,scrollbars=yes\");");
		response.println("}");
		response.println("function PopupTextLineToken(params) {");
		response.println("F = window.open(\"/syteto/webadmininterface/DataRecordVarHandlerTextLineTokenWeblet\" + params, \"VarHandlerTextLineToken\", \"width=450,height=250,resizable=yes,scrollbars=yes,status=no\");");
		response.println("}");
		response.println("function PopupProtobufToken(params) {");
		response.println("F = window.open(\"/syteto/webadmininterface/DataRecordVarHandlerExtractProtobufTokenWeblet\" + params, \"VarHandlerProtobufToken\", \"width=450,height=250,resizable=yes,scrollbars=yes,status=no\");");
		response.println("}");
		response.println("function PopupRedirectToken(params) {");
		response.println("F = window.open(\"/syteto/webadmininterface/DataRecordVarHandlerRedirectTokenWeblet\" + params, \"VarHandlerRedirectToken\", \"width=300,height=200,resizable=yes,scrollbars=yes,status=no\");");
		response.println("}");
		response.println("function PopupContentLineToken(params) {");
		response.println("F = window.open(\"/syteto/webadmininterface/DataRecordVarHandlerContentLineTokenWeblet\" + params, \"VarHandlerContentLineToken\", \"width=300,height=200,resizable=yes,scrollbars=yes,status=no\");");
		response.println("}");
		response.println("function PopupHelpAddInputFile() {");
		response.println("F = window.open(\"/syteto/webadmininterface/htdocs/helpAddInputFile.html\", \"Help\", \"width=590,height=590,resizable=yes,scrollbars=yes\");");
		response.println("}");
		response.println("function PopupHelpEnhancedHTTPStatusCodes() {");
		response.println("F = window.open(\"/syteto/webadmininterface/htdocs/helpAnalyseLoadtestError.html#enhancedHTTPStatusCodes\", \"Help\", \"width=590,height=590,resizable=yes,scrollbars=yes\");");
		response.println("}");
		response.println("function PopupHelpAddInputFileExtractVars() {");
		response.println("F = window.open(\"/syteto/webadmininterface/htdocs/helpAddInputFile.html#extractVars\", \"Help\", \"width=590,height=590,resizable=yes,scrollbars=yes\");");
		response.println("}");
		response.println("function PopupHelpPlugins() {");
		response.println("F = window.open(\"/syteto/webadmininterface/htdocs/helpLoadtestPlugins.html\", \"Help\", \"width=590,height=590,resizable=yes,scrollbars=yes\");");
		response.println("}");
		response.println("function PopupHelpExtractVarFromResponseHeaderField() {");
		response.println("F = window.open(\"/syteto/webadmininterface/htdocs/helpExtractVarFromResponseHeaderField.html\", \"Help\", \"width=590,height=590,resizable=yes,scrollbars=yes\");");
		response.println("}");
		response.println("function PopupHelpAssignVarToRequestHeaderField(fieldname) {");
		response.println("F = window.open(\"/syteto/webadmininterface/htdocs/helpAssignVarToRequestHeaderField.html#\" + fieldname, \"Help\", \"width=590,height=590,resizable=yes,scrollbars=yes\");");
		response.println("}");
		response.println("function PopupExtractVarErrorHandlingFailoverTextVars(fieldName,disabledVarName) {");
		// Only disabledVarName is URI-encoded here. fieldName goes into the query as it is, so
		// callers pass a plain form field name.
		response.println("F = window.open(\"/syteto/webadmininterface/PopupExtractVarErrorHandlingFailoverTextDisplayVarWeblet?fieldName=\" + fieldName + \"&disabledVarName=\" + encodeURIComponent(disabledVarName), \"ExtractVarErrorHandlingFailoverTextDisplayVarList\", \"width=500,height=400,resizable=yes,scrollbars=yes,status=no\");");
		response.println("}");
		response.println("function PopopVarHandlerTestStandAloneVarDateAndTime(dateAndTimeFormat, dateAndTimeDayOffset) {");
		// The date format is URI-encoded because it may contain characters that have a meaning in
		// a query string. The day offset is appended as it is.
		response.println("F = window.open(\"/syteto/webadmininterface/PopopVarHandlerTestStandAloneVarDateAndTimeWeblet?dateAndTimeFormat=\" + encodeURIComponent(dateAndTimeFormat) + \"&dateAndTimeDayOffset=\" + dateAndTimeDayOffset, \"VarHandlerTestStandAloneVarDateAndTime\", \"width=650,height=620,resizable=yes,scrollbars=yes,status=no\");");
		response.println("}");
		response.println("function PopupSelectPluginWeblet() {");
		response.println("F = window.open(\"/syteto/webadmininterface/PopupDirectoryNavigatorSelectPluginWeblet\", \"SelectPluginWeblet\", \"width=1100,height=800,resizable=yes,scrollbars=yes\");");
		response.println("}");
		response.println("// -->");
		response.println("</script>");
		// A 1x4 spacer that separates the header from the content that follows.
		response.println(xxxImg(1, 4) + "<BR>");

	}

	/**
	 * Shows "no" variables when varCount is 0 or 1, and "not enough" only when varCount is above
	 * 1.
	 */
	private void displayErrorNotEnoughVarsDefind(HttpRequest request, HttpResponse response, int varCount, int index, int displayIndex) {
		String varsState = "no";
		if (varCount > 1) varsState = "not enough";
		// Each link starts from the current request path and adds its own query, so it points back
		// at this same weblet.
		String backLink = request.getRequest();
		backLink += "?index=" + index + "&displayIndex=" + displayIndex;
		response.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=1>");
		response.println("<TR>");
		response.println("<TD NOWRAP WIDTH=100%><B><FONT COLOR=\"RED\">Input Error: unable to assign var</FONT></B></TD>");
		response.println("<TD ALIGN=RIGHT><A HREF=\"" + backLink + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/arrowRedLeft13x15.gif\" WIDTH=13 HEIGHT=15 BORDER=0 TITLE=\"Back\"></A></TD>");
		response.println("<TD>&nbsp;</TD>");
		response.println("</TR><TR>");
		response.println("<TD NOWRAP COLSPAN=3><B>Currently there are " + varsState + " variables<BR>defined.</B></TD>");
		response.println("</TR>");
		response.println("</TABLE>");
		response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=8><BR>");
		response.print("<SPAN class=\"smallFormText\">");
		response.print("<B>Hint:</B> Variables <B>must first be extracted or defined</B>.<BR>");
		response.print("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=4><BR>");
		response.print("Variables can be extracted or defined:<BR>");
		String addUserInputLink = request.getRequest();
		addUserInputLink += "?displayIndex=" + displayIndex + "&action=askUserInputField";
		String inputFileLink = request.getRequest();
		inputFileLink += "?displayIndex=" + displayIndex + "&action=setInputFile";
		String standAloneVarLink = request.getRequest();
		standAloneVarLink += "?displayIndex=" + displayIndex + "&action=askCreateNewVar";
		// These links call JavaScript functions written by htmlHeader, so the header must already
		// be on the page.
		String varFinderLink = "javascript:PopupWindowVarFinder()";
		String searchLink = "javascript:PopupWindowSearchInsideRecordedData()";
		String pluginLink = request.getRequest();
		pluginLink += "?displayIndex=" + displayIndex + "&action=askLoadtestPlugin";
		response.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=1>");
		response.println("<TR><TD NOWRAP VALIGN=TOP class=\"smallFormText\">-&nbsp;</TD><TD VALIGN=TOP class=\"smallFormText\">by adding <A HREF=\"" + addUserInputLink + "\" class=\"smallFormText\">User Input Fields</A>.</TD></TR>");
		response.println("<TR><TD NOWRAP VALIGN=TOP class=\"smallFormText\">-&nbsp;</TD><TD VALIGN=TOP class=\"smallFormText\">by adding <A HREF=\"" + inputFileLink + "\" class=\"smallFormText\">Input Files</A> and extracting variables from the data lines.</TD></TR>");
		response.println("<TR><TD NOWRAP VALIGN=TOP class=\"smallFormText\">-&nbsp;</TD><TD VALIGN=TOP class=\"smallFormText\">by defining <A HREF=\"" + standAloneVarLink + "\" class=\"smallFormText\">Stand Alone Variables</A> with an initial value.</TD></TR>");
		response.println("<TR><TD NOWRAP VALIGN=TOP class=\"smallFormText\">-&nbsp;</TD><TD VALIGN=TOP class=\"smallFormText\">by extracting values from the response of a previous URL call - by clicking on a var extract icon <IMG SRC=\"/syteto/webadmininterface/htdocs/varHandlerExtract12x12.gif\" WIDTH=12 HEIGHT=12>. Note: to detect the first occurrence of a session-var - for example an order number - you can use the <A HREF=\"" + varFinderLink + "\" class=\"smallFormText\">Var Finder</A> menu or the <A HREF=\"" + searchLink + "\" class=\"smallFormText\">Search Overall</A> menu.</TD></TR>");
		response.println("<TR><TD NOWRAP VALIGN=TOP class=\"smallFormText\">-&nbsp;</TD><TD VALIGN=TOP class=\"smallFormText\">by adding <A HREF=\"" + pluginLink + "\" class=\"smallFormText\">Load Test Plug-Ins</A> which contain plug-in output parameter.</TD></TR>");
		response.println("</TABLE>");
		response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=12><BR>");
		response.println("<B>After that</B>, variables can be assigned to URL calls by clicking on a var assign icon <IMG SRC=\"/syteto/webadmininterface/htdocs/varHandler12x12.gif\" WIDTH=12 HEIGHT=12>.");
		response.print("</SPAN>");
	}

	private void displayExtractVarErrorHandling(HttpRequest request, HttpResponse response, int index, int displayIndex, ProxySnifferVar var) {
		String backLink = request.getRequest();
		// The var name is URL-encoded here because it becomes a query value. Inside HTML text and
		// attributes it goes through Lib.toHtmlText instead.
		backLink += "?index=" + index + "&displayIndex=" + displayIndex + "&jumpToVarHandlerVarName=" + URLEncoder.encode(var.getName());
		response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
		response.println("<TD NOWRAP><B>Set Error Handling Configuration for the Var</B></TD>");
		response.println("<TD WIDTH=100% ALIGN=RIGHT><A HREF=\"" + backLink + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/arrowRedLeft13x15.gif\" WIDTH=13 HEIGHT=15 BORDER=0 TITLE=\"Back\"></A></TD>");
		response.println("<TD>&nbsp;</TD>");
		response.println("</TR></TABLE>");
		response.println("<B><FONT COLOR=\"BLUE\">" + Lib.toHtmlText(var.getName()) + "</FONT></B><BR>");
		response.println(xxxImg(1, 8) + "<BR>");
		response.println("If the <b>Extraction of a Value</B> from a <B>HTTP Response <FONT COLOR=\"RED\">fails</FONT></B> for this Var, perform the following action:<BR>");
		response.println(xxxImg(1, 10) + "<BR>");
		// The hidden fields send index, displayIndex and the var name back with the POST. This
		// lets modifyExtractVarErrorHandling find the var again and lets the page jump back to it.
		response.println("<FORM NAME=\"extractVarErrorHandlingForm\" style=\"display:inline\" ACTION=\"" + request.getRequest() + "\" METHOD=\"POST\">");
		response.println("<INPUT TYPE=HIDDEN NAME=\"index\" VALUE=\"" + index + "\">");
		response.println("<INPUT TYPE=HIDDEN NAME=\"displayIndex\" VALUE=\"" + displayIndex + "\">");
		response.println("<INPUT TYPE=HIDDEN NAME=\"javaVarName\" VALUE=\"" + Lib.toHtmlText(var.getName()) + "\">");
		response.println("<INPUT TYPE=HIDDEN NAME=\"jumpToVarHandlerVarName\" VALUE=\"" + Lib.toHtmlText(var.getName()) + "\">");
		response.println("<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"modifyExtractVarErrorHandling\">");
		response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 class=\"blackBorderTable\" style=\"margin-bottom:12px\">");
		response.println("<TR>");
		// Radio values 1 and 2 are compared against getExtractVarErrorHandlingAction(). If the
		// stored action is any other value, no radio is pre-checked.
		response.println("<TD NOWRAP VALIGN=TOP class=\"blackBorder2\"><INPUT TYPE=RADIO NAME=\"extractVarErrorHandlingAction\" VALUE=\"1\"" + checked(var.getExtractVarErrorHandlingAction() == 1) + "></TD>");
		response.println("<TD class=\"blackBorder2\" style=\"padding-top:3px;padding-bottom:3px\"><B style=\"background-color:#EEA9A9\">Abort Loop &gt;&gt; Next Loop:</B> Recommended Configuration. Report an Error and Abort the Current Loop of the simulated user. After that start the Next Loop of the simulated user.</TD>");
		response.println("</TR>");
		response.println("<TR>");
		response.println("<TD NOWRAP VALIGN=TOP class=\"blackBorder2\"><INPUT TYPE=RADIO NAME=\"extractVarErrorHandlingAction\" VALUE=\"2\"" + checked(var.getExtractVarErrorHandlingAction() == 2) + "></TD>");
		response.print("<TD class=\"blackBorder2\" style=\"padding-top:3px;padding-bottom:3px\"><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
		response.print("<TR><TD COLSPAN=3 style=\"padding-bottom:6px\"><B style=\"background-color:#FCF398\">Set a Substitute Value and Continue Loop:</B> Ignore such Errors and set a Substitute Value  for this Var. Continue the Current Loop of the simulated user.</TD></TR>");
		// The var name goes into a single-quoted JavaScript argument inside an HREF, so it must
		// pass through toJsStringText rather than Lib.toHtmlText.
		String failoverLink = "javascript:PopupExtractVarErrorHandlingFailoverTextVars('extractVarErrorHandlingFailoverText','" + toJsStringText(var.getName()) + "')";
		response.print("<TR>");
		response.print("<TD NOWRAP>Substitute Value:</TD>");
		// On focus this checks radio [1], the second radio, whose value is 2 (substitute value).
		// It relies on the radio order in this table, so reordering the radios breaks the link
		// between the field and its action.
		response.print("<TD NOWRAP class=\"smallFormText\"><INPUT TYPE=TEXT NAME=\"extractVarErrorHandlingFailoverText\" SIZE=21 MAXLENGTH=16384 VALUE=\"" + Lib.toHtmlText(var.getExtractVarErrorHandlingFailoverText()) + "\" class=\"smallFormText\" onFocus=\"document.extractVarErrorHandlingForm.extractVarErrorHandlingAction[1].checked=true\"></TD>");
		response.print("<TD NOWRAP><A HREF=\"" + failoverLink + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/varHandler12x12.gif\" WIDTH=12 HEIGHT=12 BORDER=0 TITLE=\"Use Var\"></A></TD>");
		response.print("</TR>");
		response.println("</TABLE></TD>");
		response.println("</TR>");
		response.println("</TABLE>");
		response.println("<INPUT TYPE=SUBMIT VALUE=\"Apply\" class=\"smallFormText\">");
		response.println("</FORM><BR>");
		response.println(xxxImg(1, 10) + "<BR>");
		response.println("<HR class=\"almostBlackHR\">");
	}

	/**
	 * Reads both form values first, then changes the var, and only then pushes the whole handler
	 * through cmd. If the var name is not found, nothing is changed and nothing is sent. The
	 * action number is stored as it is received.
	 */
	private void modifyExtractVarErrorHandling(HttpRequest request, HttpResponse response, int index, int displayIndex, ProxyAdminNetCmd cmd, ProxySnifferVarHandler handler, String varName) throws IOException {
		int parameterAsInt = request.getParameterAsInt("extractVarErrorHandlingAction");
		String parameterString = request.getParameterString("extractVarErrorHandlingFailoverText");
		ProxySnifferVar var = handler.getVar(varName);
		if (var != null) {
			var.setExtractVarErrorHandlingAction(parameterAsInt);
			var.setExtractVarErrorHandlingFailoverText(parameterString);
			// The changed var only takes effect once the handler has been handed to cmd. Setting
			// the fields without this call changes only the local copy.
			cmd.setVarHandler(handler);
		}
	}

	/**
	 * With an empty instances array, only the var's own error handling action decides the result.
	 * A null var source is skipped.
	 */
	private boolean showExtractVarErrorHandlingIcon(ProxySnifferVar var, ProxySnifferVarExtractorDataInstance[] instances, ProxySnifferVarSourceHandler handler) {
		// shown when the action differs from the default (1), or when any extractor's var source has source type 1
		if (var.getExtractVarErrorHandlingAction() != 1) return true;
		for (int i = 0; i < instances.length; i++) {
			ProxySnifferVarSourceDataInstance varSource = instances[i].getVarSource(handler);
			if (varSource != null && varSource.getSourceType() == 1) return true;
		}
		return false;
	}

	/**
	 * Builds a query string out of all request parameters. The first one is joined with "?" and
	 * the rest with "&". With no parameters the result is an empty string, not "?". For example
	 * a=1 and b=x y gives "?a=1&b=x+y". Only the values are URL-encoded.
	 */
	private static String allParamsToCGI(HttpRequest request) {
		StringBuffer buffer = new StringBuffer();
		String names[] = request.getParameterNames();
		for (int i = 0; i < names.length; i++) {
			if (buffer.length() == 0)
				buffer.append("?");
			else
				buffer.append("&");
			buffer.append(names[i]);
			buffer.append("=");
			buffer.append(URLEncoder.encode(request.getParameterString(names[i])));
		}
		return buffer.toString();
	}

	/**
	 * Turns null into an empty string so it can be concatenated into HTML without printing "null".
	 */
	private static String nullToBlank(String value) {
		if (value == null) return "";
		return value;
	}

	private static String toJsStringText(String value) {
		if (value == null) return "";
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c < 0x20 || c == '\\' || c == '\'' || c == '"' || c == '<' || c == '>' || c == '&' || c == '%') {
				String hex = Integer.toHexString(c);
				buffer.append("\\u");
				for (int j = hex.length(); j < 4; j++) buffer.append('0');
				buffer.append(hex);
			} else {
				buffer.append(c);
			}
		}
		return buffer.toString();
	}

	/**
	 * Returns the attribute with a leading space, so it can be appended right after the previous
	 * attribute. It returns an empty string when the condition is false.
	 */
	private static String checked(boolean condition) {
		if (condition) return " CHECKED";
		return "";
	}

	/**
	 * Same rule as checked(), but for OPTION elements.
	 */
	private static String selected(boolean condition) {
		if (condition) return " SELECTED";
		return "";
	}

	/**
	 * Spacer image of the given size, followed by <BR> where it is used to add vertical space.
	 */
	private static String xxxImg(int width, int height) {
		return "<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=" + width + " HEIGHT=" + height + " BORDER=0 ALT=\"\">";
	}

	/**
	 * The title is inserted without HTML escaping, so callers must pass text that is already safe
	 * inside a double-quoted attribute. The same holds for the link and title of the other image
	 * helpers below.
	 */
	private static String arrowBlackLeftImg(String title) {
		return "<IMG SRC=\"/syteto/webadmininterface/htdocs/arrowBlackLeft.gif\" WIDTH=11 HEIGHT=10 BORDER=0 TITLE=\"" + title + "\">";
	}

	private static String arrowBlueLeftImg(String title) {
		return "<IMG SRC=\"/syteto/webadmininterface/htdocs/arrowBlueLeft.gif\" WIDTH=11 HEIGHT=10 BORDER=0 TITLE=\"" + title + "\">";
	}

	private static String arrowBlueLeftImg(String link, String title) {
		return "<A HREF=\"" + link + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/arrowBlueLeft.gif\" WIDTH=11 HEIGHT=10 BORDER=0 TITLE=\"" + title + "\"></A>";
	}

	private static String arrowBlackRightImg(String title) {
		return "<IMG SRC=\"/syteto/webadmininterface/htdocs/arrowBlackRight.gif\" WIDTH=11 HEIGHT=10 BORDER=0 TITLE=\"" + title + "\">";
	}

	private static String arrowRedRightImg(String title) {
		return "<IMG SRC=\"/syteto/webadmininterface/htdocs/arrowRedRight.gif\" WIDTH=11 HEIGHT=10 BORDER=0 TITLE=\"" + title + "\">";
	}

	private static String arrowRedRightImg(String link, String title) {
		return "<A HREF=\"" + link + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/arrowRedRight.gif\" WIDTH=11 HEIGHT=10 BORDER=0 TITLE=\"" + title + "\"></A>";
	}

	private static String deleteVarImg(String link) {
		return "<A HREF=\"" + link + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/notOkRed.gif\" WIDTH=11 HEIGHT=10 BORDER=0 TITLE=\"Delete Var\"></A>";
	}

	private static String deleteFileImg(String link) {
		return "<A HREF=\"" + link + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/notOkRed.gif\" WIDTH=11 HEIGHT=10 BORDER=0 TITLE=\"Delete Input File\"></A>";
	}

	private static String deleteUserInputImg(String link) {
		return "<A HREF=\"" + link + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/notOkRed.gif\" WIDTH=11 HEIGHT=10 BORDER=0 TITLE=\"Delete User Input Field\"></A>";
	}

	private static String deleteInlineScriptImg(String link) {
		return "<A HREF=\"" + link + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/notOkRed.gif\" WIDTH=11 HEIGHT=10 BORDER=0 TITLE=\"Delete Inline Script\"></A>";
	}

	private static String deleteLoadtestPluginImg(String link) {
		return "<A HREF=\"" + link + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/notOkRed.gif\" WIDTH=11 HEIGHT=10 BORDER=0 TITLE=\"Delete Load Test Plug-in\"></A>";
	}

}
