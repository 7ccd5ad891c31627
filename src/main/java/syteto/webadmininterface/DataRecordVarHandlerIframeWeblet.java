/*
 * Renders the var handler pages of the web admin iframe and applies the edits that those pages
 * post back. execute reads the action, index and displayIndex parameters. It fetches the var
 * handler, the var source handler and the external resources through a ProxyAdminNetCmd, and reads
 * the display list cache from the session. It then either draws one standalone page and stops, or
 * applies a posted change and draws the overview. Changes are stored only by the cmd set calls
 * that follow each edit, and the overview is drawn from handlers fetched again from cmd. Most
 * forms post back to this same request path and carry index and displayIndex in hidden fields, so
 * the next request keeps the same context.
 */
package syteto.webadmininterface;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.proxysniffer.ProxySnifferSettings;
import syteto.proxysniffer.ProxySnifferVarExtractorUserInputField;
import syteto.proxysniffer.ProxySnifferVarHandlerDupScopeException;
import syteto.proxysniffer.ProxySnifferVarHandlerInvNameException;
import syteto.proxysniffer.ProxySnifferVarHandlerKeywordException;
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
import syteto.proxysniffer.ProxySnifferVarSourceTextfile;
import syteto.utils.ZoneTime;
import java.io.File;
import java.util.Vector;
import syteto.proxysniffer.ProxyDataRecord;
import syteto.utils.Base64Encoder;
import syteto.utils.DynamicProtobufContentParser;
import syteto.utils.LoadtestExternalLocalResourcesDataRecord;
import syteto.utils.ProtobufFieldAndValueElement;
import syteto.utils.ProtobufLib;
import java.util.StringTokenizer;
import com.google.protobuf.Descriptors;
import syteto.proxysniffer.PageBreakActionInnerLoop;
import syteto.proxysniffer.ProxySnifferVarExtractorProtobuf;
import syteto.proxysniffer.ProxySnifferVarSourceRecordedUrl;
import syteto.utils.Base64Decoder;
import syteto.proxysniffer.ProxySnifferVarSourceInlineScript;
import syteto.proxysniffer.ProxySnifferVarSourceLoadtestPlugin;
import syteto.prxutils.GenericPluginClassLoader;
import syteto.utils.LoadtestExternalResources;
import syteto.proxysniffer.ProxySnifferVarAssignerInlineScript;
import syteto.proxysniffer.ProxySnifferVarExtractorInlineScript;
import syteto.proxysniffer.ProxySnifferVarSourceUserInputField;
import syteto.proxysniffer.Stdout;
import org.apache.logging.log4j.Level;

/**
 * This HTTP GUI command handles the Var Handlers.
 */
public class DataRecordVarHandlerIframeWeblet implements HttpdWebletInterface {

	/**
	 * Writes the iframe header and the JavaScript popup helpers that the links on these pages
	 * call. execute runs this before the license check, so every page, including the license
	 * error, starts with it. Each helper opens a window with a fixed name, so a second click
	 * reuses that popup instead of opening another. The params argument is appended directly to
	 * the page path, so callers pass it already starting with a question mark.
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
		// The var name goes through encodeURIComponent but fieldName does not, so the field name
		// must be a plain form field name such as extractVarErrorHandlingFailoverText.
		response.println("F = window.open(\"/syteto/webadmininterface/PopupExtractVarErrorHandlingFailoverTextDisplayVarWeblet?fieldName=\" + fieldName + \"&disabledVarName=\" + encodeURIComponent(disabledVarName), \"ExtractVarErrorHandlingFailoverTextDisplayVarList\", \"width=500,height=400,resizable=yes,scrollbars=yes,status=no\");");
		response.println("}");
		response.println("function PopopVarHandlerTestStandAloneVarDateAndTime(dateAndTimeFormat, dateAndTimeDayOffset) {");
		// The date format is URL-encoded because patterns can hold spaces, colons and quotes. The
		// day offset comes from the selectDaysOffset list and is a plain signed number, so it is
		// sent as it is.
		response.println("F = window.open(\"/syteto/webadmininterface/PopopVarHandlerTestStandAloneVarDateAndTimeWeblet?dateAndTimeFormat=\" + encodeURIComponent(dateAndTimeFormat) + \"&dateAndTimeDayOffset=\" + dateAndTimeDayOffset, \"VarHandlerTestStandAloneVarDateAndTime\", \"width=650,height=620,resizable=yes,scrollbars=yes,status=no\");");
		response.println("}");
		response.println("function PopupSelectPluginWeblet() {");
		response.println("F = window.open(\"/syteto/webadmininterface/PopupDirectoryNavigatorSelectPluginWeblet\", \"SelectPluginWeblet\", \"width=1100,height=800,resizable=yes,scrollbars=yes\");");
		response.println("}");
		response.println("// -->");
		response.println("</script>");
		response.println(xxxImg(1, 4) + "<BR>");

	}

	/**
	 * Shown when a var is to be assigned but too few vars exist. varsState turns the count into
	 * wording: a varCount of 0 or 1 gives "no", and 2 or more gives "not enough". The Back link
	 * returns to this weblet with the same index and displayIndex. The hint links carry only
	 * displayIndex and an action, so the page they open does not get the index of the current
	 * item.
	 */
	private void displayErrorNotEnoughVarsDefind(HttpRequest request, HttpResponse response, int varCount, int index, int displayIndex) {
		String varsState = "no";
		if (varCount > 1) varsState = "not enough";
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
		// The Var Finder and Search links call popup functions that htmlHeader defines, so this
		// page only works after the header has been written.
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

	/**
	 * Draws the error-handling form for one var. The two radios post extractVarErrorHandlingAction
	 * 1 (abort the loop) or 2 (substitute value), and the stored choice is pre-checked. A var
	 * whose action is neither value shows no radio checked. Submitting posts
	 * action=modifyExtractVarErrorHandling with javaVarName, which execute routes to
	 * modifyExtractVarErrorHandling before it draws the overview. jumpToVarHandlerVarName travels
	 * in both the Back link and the form.
	 */
	private void displayExtractVarErrorHandling(HttpRequest request, HttpResponse response, int index, int displayIndex, ProxySnifferVar var) {
		String backLink = request.getRequest();
		// Here the name becomes a query value, so it is URL-encoded. The hidden fields further
		// down place the same name inside attribute values and pass it through Lib.toHtmlText
		// instead.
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
		response.println("<FORM NAME=\"extractVarErrorHandlingForm\" style=\"display:inline\" ACTION=\"" + request.getRequest() + "\" METHOD=\"POST\">");
		response.println("<INPUT TYPE=HIDDEN NAME=\"index\" VALUE=\"" + index + "\">");
		response.println("<INPUT TYPE=HIDDEN NAME=\"displayIndex\" VALUE=\"" + displayIndex + "\">");
		response.println("<INPUT TYPE=HIDDEN NAME=\"javaVarName\" VALUE=\"" + Lib.toHtmlText(var.getName()) + "\">");
		response.println("<INPUT TYPE=HIDDEN NAME=\"jumpToVarHandlerVarName\" VALUE=\"" + Lib.toHtmlText(var.getName()) + "\">");
		response.println("<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"modifyExtractVarErrorHandling\">");
		response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 class=\"blackBorderTable\" style=\"margin-bottom:12px\">");
		response.println("<TR>");
		// checked() appends " CHECKED" only for the radio whose value equals the stored action, so
		// at most one of the two is pre-selected.
		response.println("<TD NOWRAP VALIGN=TOP class=\"blackBorder2\"><INPUT TYPE=RADIO NAME=\"extractVarErrorHandlingAction\" VALUE=\"1\"" + checked(var.getExtractVarErrorHandlingAction() == 1) + "></TD>");
		response.println("<TD class=\"blackBorder2\" style=\"padding-top:3px;padding-bottom:3px\"><B style=\"background-color:#EEA9A9\">Abort Loop &gt;&gt; Next Loop:</B> Recommended Configuration. Report an Error and Abort the Current Loop of the simulated user. After that start the Next Loop of the simulated user.</TD>");
		response.println("</TR>");
		response.println("<TR>");
		response.println("<TD NOWRAP VALIGN=TOP class=\"blackBorder2\"><INPUT TYPE=RADIO NAME=\"extractVarErrorHandlingAction\" VALUE=\"2\"" + checked(var.getExtractVarErrorHandlingAction() == 2) + "></TD>");
		response.print("<TD class=\"blackBorder2\" style=\"padding-top:3px;padding-bottom:3px\"><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
		response.print("<TR><TD COLSPAN=3 style=\"padding-bottom:6px\"><B style=\"background-color:#FCF398\">Set a Substitute Value and Continue Loop:</B> Ignore such Errors and set a Substitute Value  for this Var. Continue the Current Loop of the simulated user.</TD></TR>");
		// toJsStringText escapes quotes, backslashes, angle brackets, ampersand and percent in the
		// name. This keeps the name inside the single-quoted argument of this javascript: link,
		// which itself sits inside a double-quoted HREF attribute.
		String failoverLink = "javascript:PopupExtractVarErrorHandlingFailoverTextVars('extractVarErrorHandlingFailoverText','" + toJsStringText(var.getName()) + "')";
		response.print("<TR>");
		response.print("<TD NOWRAP>Substitute Value:</TD>");
		// Focusing the substitute text field checks radio index 1, the second radio, whose value
		// is 2. Typing a substitute value therefore also selects the substitute-value action.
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
	 * Stores the posted choice on the named var and sends the whole handler back through cmd. The
	 * action number and the text are stored as posted, without checking that the action is 1 or 2.
	 * When the var no longer exists, nothing is stored and cmd is not called, and execute still
	 * goes on to draw the overview.
	 */
	private void modifyExtractVarErrorHandling(HttpRequest request, HttpResponse response, int index, int displayIndex, ProxyAdminNetCmd cmd, ProxySnifferVarHandler handler, String varName) throws IOException {
		int parameterAsInt = request.getParameterAsInt("extractVarErrorHandlingAction");
		String parameterString = request.getParameterString("extractVarErrorHandlingFailoverText");
		ProxySnifferVar var = handler.getVar(varName);
		if (var != null) {
			var.setExtractVarErrorHandlingAction(parameterAsInt);
			var.setExtractVarErrorHandlingFailoverText(parameterString);
			cmd.setVarHandler(handler);
		}
	}

	/**
	 * Decides which icon the overview shows for a var that has extractors: true gives the marked
	 * extract icon, false gives the plain details icon. Each extractor's var source is looked up
	 * through the source handler. A null source is skipped, so an extractor whose source is gone
	 * cannot cause a true result.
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
	 * Rebuilds the request parameters as a query string. The first parameter gets ?, the rest get
	 * &, and each value is URL-encoded: parameters a=1 and b="x y" give ?a=1&b=x+y. Names are
	 * appended without encoding. A request without parameters gives an empty string, not a lone
	 * question mark.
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
	 * Maps null to an empty string so that callers can concatenate the value or call length() on
	 * it without a null check.
	 */
	private static String nullToBlank(String value) {
		if (value == null) return "";
		return value;
	}

	/**
	 * Escapes text for a single-quoted JavaScript string that sits inside an HTML attribute. Every
	 * character below 0x20, and each of backslash, single quote, double quote, <, >, & and %, is
	 * written as a backslash, the letter u and four hex digits. All other characters pass through
	 * unchanged. Null gives an empty string.
	 */
	private static String toJsStringText(String value) {
		if (value == null) return "";
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c < 0x20 || c == '\\' || c == '\'' || c == '"' || c == '<' || c == '>' || c == '&' || c == '%') {
				String hex = Integer.toHexString(c);
				buffer.append("\\u");
				// Integer.toHexString writes no leading zeros, so the digits are padded to the
				// four that the JavaScript escape needs. A single quote is 0x27: toHexString gives
				// "27", and two zeros are prepended to make 0027.
				for (int j = hex.length(); j < 4; j++) buffer.append('0');
				buffer.append(hex);
			} else {
				buffer.append(c);
			}
		}
		return buffer.toString();
	}

	/**
	 * Returns the attribute with its leading space so it can be appended directly after a VALUE
	 * attribute, or an empty string when the condition is false.
	 */
	private static String checked(boolean condition) {
		if (condition) return " CHECKED";
		return "";
	}

	/**
	 * Same as checked() for OPTION tags. When no option of a list gets SELECTED, the browser shows
	 * the first option.
	 */
	private static String selected(boolean condition) {
		if (condition) return " SELECTED";
		return "";
	}

	/**
	 * Spacer image used for gaps. Width and height go straight into the tag, so xxxImg(1, 8) is a
	 * gap one pixel wide and eight high.
	 */
	private static String xxxImg(int width, int height) {
		return "<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=" + width + " HEIGHT=" + height + " BORDER=0 ALT=\"\">";
	}

	/**
	 * The arrow and delete helpers below differ only in image and TITLE. Titles and links are
	 * inserted exactly as given, without escaping, so a double quote in either would end the
	 * attribute.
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



  /**
   * var extract details icon link
   */
  private static String varExtractDetails(String href)
  {
    return "<A HREF=\"" + href + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/smallDetails.gif\" WIDTH=11 HEIGHT=11 BORDER=0 TITLE=\"Var Extract Details\"></A>";
  }
  
  /**
   * var assign details icon link
   */
  private static String varAssignDetails(String href)
  {
    return "<A HREF=\"" + href + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/smallDetails.gif\" WIDTH=11 HEIGHT=11 BORDER=0 TITLE=\"Var Assign Details\"></A>";
  }
  
  /**
   * input file properties icon link
   */
  private static String fileDetails(String href)
  {
    return "<A HREF=\"" + href + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/smallDetails.gif\" WIDTH=11 HEIGHT=11 BORDER=0 TITLE=\"Modify Input File Properties\"></A>";
  }
  /**
   * user input field icon link
   */
  private static String userInputDetails(String href)
  {
    return "<A HREF=\"" + href + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/smallDetails.gif\" WIDTH=11 HEIGHT=11 BORDER=0 TITLE=\"Modify User Input Field\"></A>";
  }
  
  /**
   * inline script icon link
   */
  private static String inlineScriptDetails(String href)
  {
    return "<A HREF=\"" + href + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/smallDetails.gif\" WIDTH=11 HEIGHT=11 BORDER=0 TITLE=\"View Inline Script\"></A>";
  }
  
  /**
   * load test plugin icon link
   */
  private static String loadtestPluginDetails(String href)
  {
    return "<A HREF=\"" + href + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/smallDetails.gif\" WIDTH=11 HEIGHT=11 BORDER=0 TITLE=\"View Load Test Plugin\"></A>";
  }
  
  /**
   * file test  button
   */
  private static String fileTestIcon(String href)
  {
    return "<A HREF=\"" + href + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/smallExecAgentTest.gif\" WIDTH=14 HEIGHT=11 BORDER=0 TITLE=\"Verify Input File Parsing\"></A>";
  }
  
  /**
   * delete button
   */
  private static String smallDelete(String href, String title)
  {
    return "<A HREF=\"" + href + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/smallDelete.gif\" WIDTH=11 HEIGHT=11 BORDER=0 TITLE=\"" + title + "\"></A>";
  }
  
  /**
   * Link with the var-assign icon. varIconExtract below is the same link with the extract icon,
   * which the overview uses to mark vars whose extract error handling differs from the default.
   */
  private static String varIcon(String href, String title)
  {
    return "<A HREF=\"" + href + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/varHandler12x12.gif\" WIDTH=12 HEIGHT=12 BORDER=0 TITLE=\"" + title + "\"></A>";
  }
  
  private static String varIconExtract(String href, String title)
  {
    return "<A HREF=\"" + href + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/varHandlerExtract12x12.gif\" WIDTH=12 HEIGHT=12 BORDER=0 TITLE=\"" + title + "\"></A>";
  }
  
  /**
   * encodes plain text for use in HTML content and attribute values
   */
  private static String htmlEncode(String s)
  {
    // Null comes back as null here, while encodeHtmlAttribute returns an empty string, so a caller
    // that concatenates this result prints the word null. The encoding is done in a single pass
    // over the text, so text that already holds entities is escaped again: &amp; becomes
    // &amp;amp;.
    if (s == null)
      return null;
    StringBuilder sb = new StringBuilder(s.length());
    for (int x = 0; x < s.length(); x++)
    {
      char c = s.charAt(x);
      switch (c)
      {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&#39;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }
  

  /**
   * Error box whose Continue button posts index and displayIndex to actionUrl. The form itself
   * sends no action field. When actionUrl carries no action either, execute matches no branch and
   * draws the overview. The message is printed unescaped; the only caller passes fixed text.
   */
  private static void displayVarHandlerInputError(HttpRequest request, HttpResponse response, String message, String actionUrl)
  {
    response.println("<B><FONT COLOR=RED>Input Error:</B></FONT> " + message + "<P>");
    response.println("<FORM style=\"display: inline\" ACTION=\"" + actionUrl + "\" METHOD=\"POST\">");
    // index and displayIndex are read again from the current request rather than passed in, so the
    // next page keeps them only if the failing request carried them.
    response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"index\" VALUE=\"" + request.getParameterAsInt("index") + "\">");
    response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"displayIndex\" VALUE=\"" + request.getParameterAsInt("displayIndex") + "\">");
    response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=8><BR>");
    response.println("<INPUT TYPE=\"SUBMIT\" VALUE=\"Continue\" class=\"smallFormText\">");
    response.println("</FORM>");
  }
  
  /**
   * Warning page for a var that is neither extracted nor assigned. The name is HTML-encoded once
   * and used both as visible text and as the jumpToVarHandlerVarName hidden value. The browser
   * decodes the entities in the attribute, so the Continue post carries the name back unchanged.
   */
  private static void displayVarHandlerUnusedVar(HttpRequest request, HttpResponse response)
  {
    String parameterString = htmlEncode(request.getParameterString("javaVarName"));
    response.println("<B><FONT COLOR=\"RED\">Var Handler Warning - Unused Var:</B></FONT><BR>Var <FONT COLOR=\"RED\"><B>" + parameterString + "</B></FONT> never extracted and never assigned!<BR>");
    response.println("&nbsp;<BR>");
    response.println("<FORM style=\"display: inline\" ACTION=\"" + request.getRequest() + "\" METHOD=\"POST\">");
    response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"index\" VALUE=\"" + request.getParameterAsInt("index") + "\">");
    response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"displayIndex\" VALUE=\"" + request.getParameterAsInt("displayIndex") + "\">");
    response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"jumpToVarHandlerVarName\" VALUE=\"" + parameterString + "\">");
    response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=8><BR>");
    response.println("<INPUT TYPE=\"SUBMIT\" VALUE=\"Continue\">");
    response.println("</FORM>");
  }
  
  /**
   * Same layout as the unused-var warning. Only the message differs: it reports an assignment that
   * comes before the var's extraction.
   */
  private static void displayVarHandlerWrongAssignerOrder(HttpRequest request, HttpResponse response)
  {
    String parameterString = htmlEncode(request.getParameterString("javaVarName"));
    response.println("<B><FONT COLOR=\"RED\">Warning - Invalid Var Handler Usage:</B></FONT><BR>Var <FONT COLOR=\"RED\"><B>" + parameterString + "</B></FONT> assigned before extracted! Load Test execution will fail. Please correct this situation.<BR>");
    response.println("&nbsp;<BR>");
    response.println("<FORM style=\"display: inline\" ACTION=\"" + request.getRequest() + "\" METHOD=\"POST\">");
    response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"index\" VALUE=\"" + request.getParameterAsInt("index") + "\">");
    response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"displayIndex\" VALUE=\"" + request.getParameterAsInt("displayIndex") + "\">");
    response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"jumpToVarHandlerVarName\" VALUE=\"" + parameterString + "\">");
    response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=8><BR>");
    response.println("<INPUT TYPE=\"SUBMIT\" VALUE=\"Continue\">");
    response.println("</FORM>");
  }
  
  /**
   * Same layout again, for a var that has an assignment but no extraction.
   */
  private static void displayVarHandlerHasOnlyAssigner(HttpRequest request, HttpResponse response)
  {
    String parameterString = htmlEncode(request.getParameterString("javaVarName"));
    response.println("<B><FONT COLOR=\"RED\">Warning - Invalid Var Handler Usage:</B></FONT><BR>Var <FONT COLOR=\"RED\"><B>" + parameterString + "</B></FONT> assigned but never extracted! Load Test execution will fail. Please correct this situation.<BR>");
    response.println("&nbsp;<BR>");
    response.println("<FORM style=\"display: inline\" ACTION=\"" + request.getRequest() + "\" METHOD=\"POST\">");
    response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"index\" VALUE=\"" + request.getParameterAsInt("index") + "\">");
    response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"displayIndex\" VALUE=\"" + request.getParameterAsInt("displayIndex") + "\">");
    response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"jumpToVarHandlerVarName\" VALUE=\"" + parameterString + "\">");
    response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=8><BR>");
    response.println("<INPUT TYPE=\"SUBMIT\" VALUE=\"Continue\">");
    response.println("</FORM>");
  }
  
  /**
   * Shown when addVar reports a duplicate declaration, and also when doCreateNewVar or
   * doAddUserInputField find the name already taken. Reusing any existing name therefore lands
   * here, even when the scope would be the same.
   */
  private static void displayVarHandlerDupScopeException(HttpRequest request, HttpResponse response, String actionUrl)
  {
    response.println("<B><FONT COLOR=RED>Input Error:</B></FONT> duplicate var declaration with different scope.<P>");
    response.println("<FORM style=\"display: inline\" ACTION=\"" + actionUrl + "\" METHOD=\"POST\">");
    response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"index\" VALUE=\"" + request.getParameterAsInt("index") + "\">");
    response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"displayIndex\" VALUE=\"" + request.getParameterAsInt("displayIndex") + "\">");
    response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=8><BR>");
    response.println("<INPUT TYPE=\"SUBMIT\" VALUE=\"Continue\" class=\"smallFormText\">");
    response.println("</FORM>");
  }
  
  /**
   * Used by doCreateNewVar after the name has been trimmed, so a name made only of blanks lands
   * here too.
   */
  private static void displayVarHandlerNoVarNameError(HttpRequest request, HttpResponse response, String actionUrl)
  {
    response.println("<B><FONT COLOR=RED>Input Error:</B></FONT> var name required.<P>");
    response.println("<FORM style=\"display: inline\" ACTION=\"" + actionUrl + "\" METHOD=\"POST\">");
    response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"index\" VALUE=\"" + request.getParameterAsInt("index") + "\">");
    response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"displayIndex\" VALUE=\"" + request.getParameterAsInt("displayIndex") + "\">");
    response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=8><BR>");
    response.println("<INPUT TYPE=\"SUBMIT\" VALUE=\"Continue\" class=\"smallFormText\">");
    response.println("</FORM>");
    
  }
  
  /**
   * The naming rule is only printed here. The check itself happens inside the handler's addVar,
   * which throws ProxySnifferVarHandlerInvNameException.
   */
  private static void displayVarHandlerInvNameException(HttpRequest request, HttpResponse response, String actionUrl)
  {
    response.println("<B><FONT COLOR=RED>Input Error:</B></FONT> invalid var name.<BR>&nbsp;<BR>");
    response.println("Valid characters for a var name are only '0'..'9', 'A'..'Z', 'a'..'z' and '_'. The first character must be a letter.<BR>&nbsp;<BR>");
    response.println("Please choose another var name.<P>");
    response.println("<FORM style=\"display: inline\" ACTION=\"" + actionUrl + "\" METHOD=\"POST\">");
    response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"index\" VALUE=\"" + request.getParameterAsInt("index") + "\">");
    response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"displayIndex\" VALUE=\"" + request.getParameterAsInt("displayIndex") + "\">");
    response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=8><BR>");
    response.println("<INPUT TYPE=\"SUBMIT\" VALUE=\"Continue\" class=\"smallFormText\">");
    response.println("</FORM>");
  }
  
  /**
   * The keyword shown is the rejected var name taken from the request, so it is HTML-encoded
   * before it is printed.
   */
  private static void displayVarHandlerKeywordException(HttpRequest request, HttpResponse response, String keyword, String actionUrl)
  {
    response.println("<B><FONT COLOR=RED>Input Error:</B></FONT> \"<FONT COLOR=\"blue\"><B>" + htmlEncode(keyword) + "</B></FONT>\" is a reserved keyword.<BR>&nbsp;<BR>");
    response.println("Please choose another var name.<P>");
    response.println("<FORM style=\"display: inline\" ACTION=\"" + actionUrl + "\" METHOD=\"POST\">");
    response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"index\" VALUE=\"" + request.getParameterAsInt("index") + "\">");
    response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"displayIndex\" VALUE=\"" + request.getParameterAsInt("displayIndex") + "\">");
    response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=8><BR>");
    response.println("<INPUT TYPE=\"SUBMIT\" VALUE=\"Continue\" class=\"smallFormText\">");
    response.println("</FORM>");
  }
  
  /**
   * Shown by doCreateNewVar when isValidInitialValueType rejects the scope and type pair. Continue
   * posts action=askCreateNewVar together with the typed javaVarName, and
   * inputFormDefineStandAloneVar puts that name back into its field. The other inputs are not
   * carried and reappear at their defaults.
   */
  private static void displayVarHandlerInvalidInitialValueTypeError(HttpRequest request, HttpResponse response, int scope, int initialValueType)
  {
    response.println("<B><FONT COLOR=RED>Input Error:</FONT></B> initial value<BR>");
    response.println("<B>" + ProxySnifferVar.initialValueTypeToString(initialValueType) + "</B><BR>");
    response.println("not supported for <B>[" + ProxySnifferVar.scopeToString(scope) + " var]</B><BR>&nbsp;<BR>");
    // The table of allowed pairs is printed between the message and the Continue button, so the
    // user sees it before going back to the form.
    displayVarHandlerInvalidInitialValueTypeInfo(response);
    response.println("&nbsp;<BR>");
    response.println("<FORM style=\"display: inline\" ACTION=\"" + request.getRequest() + "\" METHOD=\"POST\">");
    response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"index\" VALUE=\"" + request.getParameterAsInt("index") + "\">");
    response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"displayIndex\" VALUE=\"" + request.getParameterAsInt("displayIndex") + "\">");
    response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"action\" VALUE=\"askCreateNewVar\">");
    response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"javaVarName\" VALUE=\"" + htmlEncode(request.getParameterString("javaVarName")) + "\">");
    response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=8><BR>");
    response.println("<INPUT TYPE=\"SUBMIT\" VALUE=\"Continue\" class=\"smallFormText\">");
    response.println("</FORM>");
  }
  
  /**
   * Shown when the type suits the scope but its own settings fail the checks in doCreateNewVar.
   * That means a date format that SimpleDateFormat rejects, a random range that is not 0 <= start
   * < end, or an empty system property key. Continue reopens the define form just as the type
   * error page does.
   */
  private static void displayVarHandlerInvalidInitialValueError(HttpRequest request, HttpResponse response, int initialValueType)
  {
    response.println("<B><FONT COLOR=RED>Input Error:</FONT></B> invalid initial value for<BR>");
    response.println("<B>" + ProxySnifferVar.initialValueTypeToString(initialValueType) + "</B><BR>&nbsp;<BR>");
    response.println("<FORM style=\"display: inline\" ACTION=\"" + request.getRequest() + "\" METHOD=\"POST\">");
    response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"index\" VALUE=\"" + request.getParameterAsInt("index") + "\">");
    response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"displayIndex\" VALUE=\"" + request.getParameterAsInt("displayIndex") + "\">");
    response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"action\" VALUE=\"askCreateNewVar\">");
    response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"javaVarName\" VALUE=\"" + htmlEncode(request.getParameterString("javaVarName")) + "\">");
    response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=8><BR>");
    response.println("<INPUT TYPE=\"SUBMIT\" VALUE=\"Continue\" class=\"smallFormText\">");
    response.println("</FORM>");
  }

  /**
   * Prints the table of scopes against initial values. Its dashes agree with
   * isValidInitialValueType: the G, U, L and IL columns match that method's rules for scopes 3, 2,
   * 1 and 0. For example, the loop counter row has dashes under L and IL, and type 3 is refused
   * for scopes 1 and 0. If one is changed without the other, this help no longer matches the
   * check.
   */
  private static void displayVarHandlerInvalidInitialValueTypeInfo(HttpResponse response)
  {
    response.println("<SPAN class=\"smallFormText\">Supported combinations of var scope and initial values are:</SPAN><BR>");
    response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=4><BR>");
    
    String okCell = "<TD NOWRAP>&nbsp;<IMG SRC=\"/syteto/webadmininterface/htdocs/okBlack.gif\" WIDTH=12 HEIGHT=10>&nbsp;</TD>";
    // The three variants add a superscript 1, 2 or 3 that refers to the footnotes printed below
    // the table.
    String okCellSup1 = "<TD NOWRAP>&nbsp;<IMG SRC=\"/syteto/webadmininterface/htdocs/okBlack.gif\" WIDTH=12 HEIGHT=10>&sup1;&nbsp;</TD>";
    String okCellSup2 = "<TD NOWRAP>&nbsp;<IMG SRC=\"/syteto/webadmininterface/htdocs/okBlack.gif\" WIDTH=12 HEIGHT=10>&sup2;&nbsp;</TD>";
    String okCellSup3 = "<TD NOWRAP>&nbsp;<IMG SRC=\"/syteto/webadmininterface/htdocs/okBlack.gif\" WIDTH=12 HEIGHT=10>&sup3;&nbsp;</TD>";
    String dashCell = "<TD ALIGN=CENTER>-</TD>";
    
    response.println("<TABLE BORDER=1 CELLPADDING=0 CELLSPACING=0>");
    response.println("<TR>");
    response.println("<TD NOWRAP class=\"smallFormText\" BGCOLOR=\"#CCCCCC\">&nbsp;<B>Initial Value</B>&nbsp;</TD>");
    response.println("<TD NOWRAP ALIGN=CENTER class=\"smallFormText\" BGCOLOR=\"#CCCCCC\">&nbsp;<B>G</B>&nbsp;</TD>");
    response.println("<TD NOWRAP ALIGN=CENTER class=\"smallFormText\" BGCOLOR=\"#CCCCCC\">&nbsp;<B>U</B>&nbsp;</TD>");
    response.println("<TD NOWRAP ALIGN=CENTER class=\"smallFormText\" BGCOLOR=\"#CCCCCC\">&nbsp;<B>L</B>&nbsp;</TD>");
    response.println("<TD NOWRAP ALIGN=CENTER class=\"smallFormText\" BGCOLOR=\"#CCCCCC\">&nbsp;<B>IL</B>&nbsp;</TD>");
    response.println("</TR>");
    response.println("<TR>");
    response.println("<TD NOWRAP class=\"smallFormText\">&nbsp;constant value&nbsp;</TD>");
    response.println(okCell);
    response.println(okCell);
    response.println(okCell);
    response.println(okCell);
    response.println("</TR>");
    response.println("<TR>");
    response.println("<TD NOWRAP class=\"smallFormText\">&nbsp;null&nbsp;</TD>");
    response.println(okCell);
    response.println(okCell);
    response.println(okCell);
    response.println(okCell);
    response.println("</TR>");
    response.println("<TR>");
    response.println("<TD NOWRAP class=\"smallFormText\">&nbsp;current user counter&nbsp;</TD>");
    response.println(dashCell);
    response.println(okCell);
    response.println(okCell);
    response.println(okCell);
    response.println("</TR>");
    response.println("<TR>");
    response.println("<TD NOWRAP class=\"smallFormText\">&nbsp;loop counter&nbsp;</TD>");
    response.println(okCellSup1);
    response.println(okCellSup2);
    response.println(dashCell);
    response.println(dashCell);
    response.println("</TR>");
    response.println("<TR>");
    response.println("<TD NOWRAP class=\"smallFormText\">&nbsp;inner loop counter&nbsp;</TD>");
    response.println(dashCell);
    response.println(dashCell);
    response.println(dashCell);
    response.println(okCell);
    response.println("</TR>");
    response.println("<TR>");
    response.println("<TD NOWRAP class=\"smallFormText\">&nbsp;system time milliseconds&nbsp;</TD>");
    response.println(okCell);
    response.println(okCell);
    response.println(okCell);
    response.println(okCell);
    response.println("</TR>");
    response.println("<TR>");
    response.println("<TD NOWRAP class=\"smallFormText\">&nbsp;load source IP host name&nbsp;</TD>");
    response.println(okCell);
    response.println(okCellSup3);
    response.println(okCellSup3);
    response.println(dashCell);
    response.println("</TR>");
    response.println("<TR>");
    response.println("<TD NOWRAP class=\"smallFormText\">&nbsp;load source IP address&nbsp;</TD>");
    response.println(okCell);
    response.println(okCellSup3);
    response.println(okCellSup3);
    response.println(dashCell);
    response.println("</TR>");
    response.println("<TR>");
    response.println("<TD NOWRAP class=\"smallFormText\">&nbsp;current date and time&nbsp;</TD>");
    response.println(okCell);
    response.println(okCell);
    response.println(okCell);
    response.println(okCell);
    response.println("</TR>");
    response.println("<TR>");
    response.println("<TD NOWRAP class=\"smallFormText\">&nbsp;random number&nbsp;</TD>");
    response.println(okCell);
    response.println(okCell);
    response.println(okCell);
    response.println(okCell);
    response.println("</TR>");
    response.println("<TR>");
    response.println("<TD NOWRAP class=\"smallFormText\">&nbsp;java system property&nbsp;</TD>");
    response.println(okCell);
    response.println(okCell);
    response.println(okCell);
    response.println(okCell);
    response.println("</TR>");
    response.println("</TABLE>");
    response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=8><BR>");
    response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
    response.println("<TR><TD class=\"smallFormText\"><B>G</B></TD><TD NOWRAP class=\"smallFormText\">&nbsp;=&nbsp;[global var]</TD></TR>");
    response.println("<TR><TD class=\"smallFormText\"><B>U</B></TD><TD NOWRAP class=\"smallFormText\">&nbsp;=&nbsp;[user var]</TD></TR>");
    response.println("<TR><TD class=\"smallFormText\"><B>L</B></TD><TD NOWRAP class=\"smallFormText\">&nbsp;=&nbsp;[loop var]</TD></TR>");
    response.println("<TR><TD class=\"smallFormText\"><B>IL</B></TD><TD NOWRAP class=\"smallFormText\">&nbsp;=&nbsp;[inner loop var]</TD></TR>");
    response.println("</TABLE>");
    
    response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=8><BR>");
    response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
    response.println("<TR><TD>&sup1;</TD><TD NOWRAP class=\"smallFormText\">&nbsp;=&nbsp;loop counter over all users</TD></TR>");
    response.println("<TR><TD>&sup2;</TD><TD NOWRAP class=\"smallFormText\">&nbsp;=&nbsp;loop counter per user</TD></TR>");
    response.println("<TR><TD>&sup3;</TD><TD NOWRAP class=\"smallFormText\">&nbsp;=&nbsp;multihomed support included</TD></TR>");
    response.println("</TABLE>");
  }


// -------------------------------------------------------------------------------------------------
// --- STATIC HELPER FUNCTIONS ---------------------------------------------------------------------
// -------------------------------------------------------------------------------------------------

  /**
   * This function creates a new name for a new variable which is not yet existing in the variable handler.
   * @param oldVarName the variable name
   * @param varHandler the variable handler to check against name conflict
   * @return an unique variable name not yet existing in the variable handle
   */
  public static String proposeUniqueVarName(String oldVarName, ProxySnifferVarHandler varHandler) {
    // Keeps only ASCII letters and digits, prefixes the result with v, and upper-cases the
    // character that follows. "order-id" becomes "orderid", then "vorderid", then "vOrderid".
    // Input without any letter or digit gives just "v".
    StringBuffer buffer = new StringBuffer();

    // allow only letters and digits
    for (int i = 0; i < oldVarName.length(); i++) {
      char c = oldVarName.charAt(i);
      if      (c >= 'A' && c <= 'Z') buffer.append(c);
      else if (c >= 'a' && c <= 'z') buffer.append(c);
      else if (c >= '0' && c <= '9') buffer.append(c);
    }
    String newVarName = buffer.toString();

    // make the default name with a leading "v"
    newVarName = "v" + newVarName;
    if (newVarName.length() >= 2) { // make the first letter after the "v" uppercase
      // The whole string is upper-cased only to read its character at position 1. A digit in that
      // position stays as it is, so "1a" gives "v1a".
      char c = newVarName.toUpperCase().charAt(1);
      newVarName = newVarName.substring(0, 1) + c + newVarName.substring(2);
    }
    // add a number at the end of the variable name to make it unique (not existing)
    if (varHandler.getVar(newVarName) != null || ProxySnifferVar.isJavaKeyword(newVarName)) {
      for (int i = 1; true; i++) {
        String varNameCandidate = newVarName + "_" + i;
        if (varHandler.getVar(varNameCandidate) == null) {
          newVarName = varNameCandidate;
          break;
        }
      }
    }
    return newVarName;
  }

  //--- local helper functions -------------------------------------------------------------------

  /**
   * Returns a variation of the variable name that is not yet in use and so can be used
   * as a new unique name.
   * @param varHandler the variable handler to check against name conflict
   * @param varName the variable name
   * @return new variable name created by adding a number to the variable name.
   */
  private static String getNewVarName(ProxySnifferVarHandler varHandler,
                                      String varName) {
    // A free name is returned unchanged. Otherwise the counter is incremented before it is used,
    // and each candidate is built from the original name, not from the previous candidate. With x
    // and x_2 taken, the loop tries x_2 and then returns x_3.
    int varIndex = 1;
    String newVarName = varName;
    // the first appended number is 2
    while (varHandler.getVar(newVarName) != null) {
      newVarName = varName + "_" + ++varIndex;
    }
    return newVarName;
  }

  /**
   * This functions returns a SELECT drop down menu object with all variable names
   * that are available according to the varHandler instance, sorted by name.
   * @param varHandler the variable handler that contains the variable names
   * @return the select drop down menu
   */
  private static String selectVarName(ProxySnifferVarHandler varHandler) {
    // The array returned by getVars is sorted by name before the options are built. Each option
    // posts its var name as javaVarName, and names are written into VALUE and the label without
    // escaping.
    StringBuffer htmlCode = new StringBuffer();
    htmlCode.append("<SELECT NAME=\"javaVarName\" SIZE=1 class=\"smallFormText\">");
    ProxySnifferVar[] vars = varHandler.getVars();
    ProxySnifferVarHandler.sortByName(vars);
    for (int i = 0; i < vars.length; i++) {
      String varName = vars[i].getName();
      htmlCode.append("<OPTION class=\"smallFormText\" VALUE=\"" + varName + "\">" + varName + "</OPTION>");
    }
    htmlCode.append("</SELECT>");
    return htmlCode.toString();
  }

  /**
   * This functions returns a list of all file names inside the project folder that will be interpreted as text input files.
   * Filetypes interpreted as binary files are (for example) a Java bytecode file ([*.class]).
   * @param httpRequest the object of the current HTTP request
   * @return all file names of the text input files
   */
  private String[] doDirectoryLoopupForInputFiles(HttpRequest httpRequest) {
    // Returns the names of files in the user's current project directory that may serve as text
    // input files. A null path, or a path that does not exist or is not a directory, gives an
    // empty array rather than null. Names are filtered first by
    // ProxySnifferVarSourceTextfile.isValidFileName and then by the lower-cased extension list
    // below. For example, DATA.CSV passes and Lib.JAR is skipped.
    Vector filesVector = new Vector();

    // determine the current directory
    String currentDirectoryPath = WebUserContextFilter.getWebUserContext(httpRequest).getCurrentProjectDirectory();
    if (currentDirectoryPath == null) return new String[0];
    File mainDirName = new File(currentDirectoryPath);
    if (!mainDirName.exists() || !mainDirName.isDirectory()) return new String[0];

    // enumerate files
    File[] files = mainDirName.listFiles();
    for (int i = 0; i < files.length; i++) {
      if (!ProxySnifferVarSourceTextfile.isValidFileName(files[i].getName())) continue; // skip invalid file names
      String fileNameLc = files[i].getName().toLowerCase();
      if (fileNameLc.endsWith(".class")) continue;    // skip Java class files
      if (fileNameLc.endsWith(".java")) continue;     // skip Java source files
      if (fileNameLc.endsWith(".zip")) continue;      // skip ZIP archives
      if (fileNameLc.endsWith(".xml")) continue;      // skip XML files
      if (fileNameLc.endsWith(".prxres")) continue;   // skip Proxy Sniffer files
      if (fileNameLc.endsWith(".prxdat")) continue;   // skip Proxy Sniffer files
      if (fileNameLc.endsWith(".prxscn")) continue;   // skip Proxy Sniffer files
      if (fileNameLc.endsWith(".exe")) continue;      // skip binary executable files
      if (fileNameLc.endsWith(".bat")) continue;      // skip commands batch files
      if (fileNameLc.endsWith(".pdf")) continue;      // skip PDF files
      if (fileNameLc.endsWith(".doc")) continue;      // skip MS Word files
      if (fileNameLc.endsWith(".docx")) continue;     // skip MS Word files
      if (fileNameLc.endsWith(".gif")) continue;      // skip image files
      if (fileNameLc.endsWith(".jpg")) continue;      // skip image files
      if (fileNameLc.endsWith(".bmp")) continue;      // skip image files
      if (fileNameLc.endsWith(".dll")) continue;      // skip DLLs
      if (fileNameLc.endsWith(".jar")) continue;      // skip JARs
      filesVector.addElement(files[i].getName());
    }

    // return the file list
    String[] fileList = new String[filesVector.size()];
    for (int i = 0; i < filesVector.size(); i++) {
      fileList[i] = (String)filesVector.elementAt(i);
    }
    return fileList;
  }

// -------------------------------------------------------------------------------------------------
// --- HTML GENERATOR FUNCTIONS --------------------------------------------------------------------
// -------------------------------------------------------------------------------------------------

  /**
   * This function display a useful hint of how the "extract variable from textline with specific pattern" automatism works.
   * @param response the reference to the html output stream
   */
  private static void displayHintExtractVarFromTextLinePattern(HttpResponse response) {
    // The printed example follows the rule it describes. Splitting `...
    // call("listener?sessID=5668BC9D", ...` at = and the double quote gives the tokens "...
    // call(", "listener?sessID", "5668BC9D" and ", ...". Token 3 is therefore the recorded value
    // shown in the result rows.
    response.println("<SPAN class=\"smallFormText\"><B>Hint:</B> this Var Extractor searches a unique text pattern inside the HTTP response content. The retrieved line will divided into fragments (tokens) which are separated by the token delimiter characters. The value of the extracted variable is determined by the token number.</SPAN><BR>");
    response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=16><BR>");

    // A one-cell outer table draws the frame and the inner table holds the example rows. cellprops
    // is reused on the parameter cells so that they get a thin grey border.
    response.println("<CENTER><TABLE BORDER=1 CELLPADDING=4 CELLSPACING=0 style=\"border-collapse: collapse; border-color: #505050;\"><TR><TD>"); // box

    String cellprops = "border-width: 1px; border-color: #707070; border-style: solid; padding-top: 0px; padding-bottom: 0px; padding-left: 4px; padding-right: 4px; white-space:nowrap;";

    response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 style=\"border-collapse: collapse; color: #000000;\">");
    response.println("<TR>");
    response.println("<TD COLSPAN=3 class=\"smallFormText\"><FONT COLOR=\"#303030\"><B>Example:</B></FONT></TD>");
    response.println("</TR>");

    response.println("<TR>");
    response.println("<TD COLSPAN=3 class=\"smallFormText\">Line 46 of the HTTP Response Content contains:&nbsp;</TD>");
    response.println("</TR>");
    response.println("<TR>");
    response.println("<TD COLSPAN=3 class=\"smallFormText\"><FONT COLOR=\"RED\">... call(&quot;listener?sessID=5668BC9D&quot;, ...</FONT></TD>");
    response.println("</TR>");
    response.println("<TR>");
    response.println("<TD COLSPAN=3><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=10></TD>");
    response.println("</TR>");
    response.println("<TR>");
    response.println("<TD COLSPAN=3 class=\"smallFormText\">Extract Parameters:</TD>");
    response.println("</TR>");
    response.println("<TR>");
    response.println("<TD COLSPAN=3><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=2></TD>");
    response.println("</TR>");
    response.println("<TR>");
    response.println("<TD NOWRAP class=\"smallFormText\" BGCOLOR=\"#F0F0F0\" style=\"" + cellprops + "\">Text Line:</TD>");
    response.println("<TD NOWRAP class=\"smallFormText\" BGCOLOR=\"#F0F0F0\" style=\"" + cellprops + "\">contains text</TD>");
    response.println("<TD NOWRAP class=\"smallFormText\" WIDTH=100%>&nbsp;</TD>");
    response.println("</TR>");
    response.println("<TR>");
    response.println("<TD NOWRAP class=\"smallFormText\" BGCOLOR=\"#F0F0F0\" style=\"" + cellprops + "\">Search Text:</TD>");
    response.println("<TD NOWRAP class=\"smallFormText\" BGCOLOR=\"#F0F0F0\" style=\"" + cellprops + "\">(&quot;listener?sessID</TD>");
    response.println("<TD NOWRAP class=\"smallFormText\">&nbsp;</TD>");
    response.println("</TR>");
    response.println("<TR>");
    response.println("<TD NOWRAP class=\"smallFormText\" BGCOLOR=\"#F0F0F0\" style=\"" + cellprops + "\">Extract Var on:</TD>");
    response.println("<TD NOWRAP class=\"smallFormText\" BGCOLOR=\"#F0F0F0\" style=\"" + cellprops + "\">located line</TD>");
    response.println("<TD NOWRAP class=\"smallFormText\">&nbsp;</TD>");
    response.println("</TR>");
    response.println("<TR>");
    response.println("<TD NOWRAP class=\"smallFormText\" BGCOLOR=\"#F0F0F0\" style=\"" + cellprops + "\">Token Delimiters:</TD>");
    response.println("<TD NOWRAP class=\"smallFormText\" BGCOLOR=\"#F0F0F0\" style=\"" + cellprops + "\">=&quot;</TD>");
    response.println("<TD NOWRAP class=\"smallFormText\">&nbsp;</TD>");
    response.println("</TR>");
    response.println("<TR>");
    response.println("<TD NOWRAP class=\"smallFormText\" BGCOLOR=\"#F0F0F0\" style=\"" + cellprops + "\">Extract Token No.:</TD>");
    response.println("<TD NOWRAP class=\"smallFormText\" BGCOLOR=\"#F0F0F0\" style=\"" + cellprops + "\">3</TD>");
    response.println("<TD NOWRAP class=\"smallFormText\">&nbsp;</TD>");
    response.println("</TR>");
    response.println("<TR>");
    response.println("<TD COLSPAN=3><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=10></TD>");
    response.println("</TR>");
    response.println("<TR>");
    response.println("<TD COLSPAN=3 class=\"smallFormText\">Result:</TD>");
    response.println("</TR>");
    response.println("<TR>");
    response.println("<TD NOWRAP class=\"smallFormText\">Recorded Value:</TD>");
    response.println("<TD NOWRAP class=\"smallFormText\"><FONT COLOR=\"BLUE\">5668BC9D</FONT></TD>");
    response.println("<TD NOWRAP class=\"smallFormText\">&nbsp;</TD>");
    response.println("</TR>");
    response.println("<TR>");
    response.println("<TD NOWRAP class=\"smallFormText\">Extracted on Line:</TD>");
    response.println("<TD NOWRAP class=\"smallFormText\"><FONT COLOR=\"BLUE\">46</FONT></TD>");
    response.println("<TD NOWRAP class=\"smallFormText\">&nbsp;</TD>");
    response.println("</TR>");

    response.println("</TABLE>");

    response.println("</TD></TR></TABLE></CENTER>"); // /box

  }



  /**
   * This function generates the SELECT drop down menu which contains the position number to copy out of a var token.
   * @param selectOptionName name of the HTML select object
   * @param defaultPos the position number that is selected by default
   * @return the HTML select object string
   */
  private String selectReplacePosition(String selectOptionName, int defaultPos) {
    // Offers 0, labelled "all", and positions 1 to 9. A defaultPos outside 0..9 marks no option,
    // so the browser shows "all".
    StringBuffer htmlCode = new StringBuffer();
    htmlCode.append("<SELECT class=\"smallFormText\" NAME=\"" + selectOptionName + "\" SIZE=\"1\">");
    htmlCode.append("<OPTION class=\"smallFormText\" VALUE=\"0\""  + selected(defaultPos == 0)  + ">all</OPTION>");
    htmlCode.append("<OPTION class=\"smallFormText\" VALUE=\"1\""  + selected(defaultPos == 1)  + ">1</OPTION>");
    htmlCode.append("<OPTION class=\"smallFormText\" VALUE=\"2\""  + selected(defaultPos == 2)  + ">2</OPTION>");
    htmlCode.append("<OPTION class=\"smallFormText\" VALUE=\"3\""  + selected(defaultPos == 3)  + ">3</OPTION>");
    htmlCode.append("<OPTION class=\"smallFormText\" VALUE=\"4\""  + selected(defaultPos == 4)  + ">4</OPTION>");
    htmlCode.append("<OPTION class=\"smallFormText\" VALUE=\"5\""  + selected(defaultPos == 5)  + ">5</OPTION>");
    htmlCode.append("<OPTION class=\"smallFormText\" VALUE=\"6\""  + selected(defaultPos == 6)  + ">6</OPTION>");
    htmlCode.append("<OPTION class=\"smallFormText\" VALUE=\"7\""  + selected(defaultPos == 7)  + ">7</OPTION>");
    htmlCode.append("<OPTION class=\"smallFormText\" VALUE=\"8\""  + selected(defaultPos == 8)  + ">8</OPTION>");
    htmlCode.append("<OPTION class=\"smallFormText\" VALUE=\"9\""  + selected(defaultPos == 9)  + ">9</OPTION>");
    htmlCode.append("</SELECT>");
    return htmlCode.toString();
  }

  /**
   * This function generates the SELECT drop down menu which offers either all positions or only the first one.
   * @param selectOptionName name of the HTML select object
   * @param defaultPos the position number that is selected by default
   * @return the HTML select object string
   */
  private String selectReplacePositionFirstOrAll(String selectOptionName, int defaultPos) {
    // The same list cut down to "all" (0) and the first position (1).
    StringBuffer htmlCode = new StringBuffer();
    htmlCode.append("<SELECT class=\"smallFormText\" NAME=\"" + selectOptionName + "\" SIZE=\"1\">");
    htmlCode.append("<OPTION class=\"smallFormText\" VALUE=\"0\""  + selected(defaultPos == 0)  + ">all</OPTION>");
    htmlCode.append("<OPTION class=\"smallFormText\" VALUE=\"1\""  + selected(defaultPos == 1)  + ">1</OPTION>");
    htmlCode.append("</SELECT>");
    return htmlCode.toString();
  }


  /**
   * This function generates the SELECT drop down menu which contains the number of days the initial value for the
   * date value has to be offsetted.
   * @param selectOptionName name of the HTML select object
   * @param radioIndex index of the radio button that should be activated on any action
   * @return the HTML select object string
   */
  private static String selectDaysOffset(String selectOptionName, int radioIndex) {
    // Lists offsets from -366 to +366 days, 733 options in all, with 0 pre-selected and labelled
    // "0 [none]". Positive labels get a plus sign, and only +1 and -1 use the singular: 1 gives
    // "+1 day" and -2 gives "-2 days". Focusing the list checks radio number radioIndex of
    // initialValueType in askCreateNewVarForm, so the caller must pass the position of the
    // date-and-time radio.
    StringBuffer htmlCode = new StringBuffer();
    htmlCode.append("<SELECT NAME=\"" + selectOptionName + "\" SIZE=\"1\" class=\"smallFormText\" " +
                    "onFocus=\"document.askCreateNewVarForm.initialValueType[" + radioIndex + "].checked=true;\">");
    for (int i = -366; i <= +366; i++) {
      if (i == 0) {
        htmlCode.append("<OPTION VALUE=\"0\" class=\"smallFormText\" SELECTED>0 [none]</OPTION>");
      } else {
        String numDaysText = (i == -1 || i == 1) ? "day" : "days";
        String numDays = (i > 0) ? (("+" + i + " " + numDaysText)) : ("" + i + " " + numDaysText);
        htmlCode.append("<OPTION VALUE=\"" + i + "\" class=\"smallFormText\">" + numDays + "</OPTION>");
      }
    }
    htmlCode.append("</SELECT>");
    return htmlCode.toString();
  }

  /**
   * This function generates the SELECT drop down menu to select the time zone for a given date and time.
   * @param selectOptionName name of the HTML select object
   * @param defaultValue default timeZone (selected or not)
   * @param radioIndex index of the radio button that should be activated on any action
   * @return the HTML select object string
   */
  private static String selectTimeZone(String selectOptionName, String defaultValue, int radioIndex) {
    // Option values and labels both come from column 1 of ZoneTime.timeZoneArray. defaultValue is
    // compared without regard to case and must not be null, because equalsIgnoreCase is called on
    // it. The stand-alone var form passes ZoneTime.getDefaultTimeZone().
    StringBuffer htmlCode = new StringBuffer();
    htmlCode.append("<SELECT NAME=\"" + selectOptionName + "\" SIZE=\"1\" class=\"smallFormText\" " +
                    "onFocus=\"document.askCreateNewVarForm.initialValueType[" + radioIndex + "].checked=true;\">");
    for (int i = 0; i < ZoneTime.timeZoneArray.length; i++) {
      String timeZone = ZoneTime.timeZoneArray[i][1];
      htmlCode.append("<OPTION VALUE=\"" + ZoneTime.timeZoneArray[i][1] + "\" class=\"smallFormText\"" + selected(defaultValue.equalsIgnoreCase(timeZone)) + ">" + ZoneTime.timeZoneArray[i][1] + "</OPTION>");
    }
    htmlCode.append("</SELECT>");
    return htmlCode.toString();
  }

  /**
   * This function edits the SELECT drop down menu for the character set encoding selection for HTLM document.
   * @param selectOptionName name of the HTML select object
   * @param defaultValue default value (selected or not)
   * @return the HTML select object string
   */
  private static String selectCharset(String selectOptionName, String defaultValue) {
    // A null default becomes empty, which selects the first entry: the OS-default option, whose
    // value is empty. The fixed entries come before a disabled separator and the full list from
    // Lib.getCharsetList. A default that also appears in that list is marked in both places.
    StringBuffer htmlCode = new StringBuffer();
    if (defaultValue == null) defaultValue = "";
    htmlCode.append("<SELECT NAME=\"" + selectOptionName + "\" SIZE=\"1\" class=\"smallFormText\">");
    htmlCode.append("<OPTION VALUE=\"\" class=\"smallFormText\""           + selected(defaultValue.length() == 0)                 + ">[OS default: " + Lib.getDefaultCharset() + " on this system]</OPTION>");
    htmlCode.append("<OPTION VALUE=\"ISO-8859-1\" class=\"smallFormText\"" + selected(defaultValue.equalsIgnoreCase("ISO-8859-1")) + ">ISO-8859-1</OPTION>");
    htmlCode.append("<OPTION VALUE=\"UTF-8\" class=\"smallFormText\""      + selected(defaultValue.equalsIgnoreCase("UTF-8"))      + ">UTF-8</OPTION>");
    htmlCode.append("<OPTION VALUE=\"" + Lib.getDefaultCharset() + "\" class=\"smallFormText\"" + selected(defaultValue.equalsIgnoreCase(Lib.getDefaultCharset())) + ">" + Lib.getDefaultCharset() + "</OPTION>");
    htmlCode.append("<OPTION VALUE=\"\" disabled class=\"smallFormText\">----------</OPTION>");
    String[] charsetList = Lib.getCharsetList();
    for (int i = 0; i < charsetList.length; i++) {
      htmlCode.append("<OPTION VALUE=\"" + charsetList[i] + "\" class=\"smallFormText\"" + selected(defaultValue.equalsIgnoreCase(charsetList[i])) + ">" + charsetList[i] + "</OPTION>");
    }
    htmlCode.append("</SELECT>");
    return htmlCode.toString();
  }

  /**
   * This function edits the SELECT drop down menu for the character set encoding selection for XML document.
   * @param selectOptionName name of the HTML select object
   * @param defaultValue default value (selected or not)
   * @return the HTML select object string
   */
  private static String selectXMLCharset(String selectOptionName, String defaultValue) {
    StringBuffer htmlCode = new StringBuffer();
    // Here a null default becomes UTF-8 instead of empty. Without a stored value, the UTF-8 entry
    // of the charset list is chosen if the list holds one. Only an explicit empty string selects
    // the OS-default entry.
    if (defaultValue == null) defaultValue = "UTF-8";
    htmlCode.append("<SELECT NAME=\"" + selectOptionName + "\" SIZE=\"1\" class=\"smallFormText\">");
    htmlCode.append("<OPTION VALUE=\"\" class=\"smallFormText\""           + selected(defaultValue.length() == 0) + ">[OS default: " + Lib.getDefaultCharset() + " on this system]</OPTION>");
    htmlCode.append("<OPTION VALUE=\"\" disabled class=\"smallFormText\">----------</OPTION>");
    String[] charsetList = Lib.getCharsetList();
    for (int i = 0; i < charsetList.length; i++) {
      htmlCode.append("<OPTION VALUE=\"" + charsetList[i] + "\" class=\"smallFormText\"" + selected(defaultValue.equalsIgnoreCase(charsetList[i])) + ">" + charsetList[i] + "</OPTION>");
    }
    htmlCode.append("</SELECT>");
    return htmlCode.toString();
  }


  /**
   * This function generates the SELECT drop down menu for defining the output sampling rate for the
   * saved response content. 100% is selected by default.
   * @return the HTML code for the select object
   */
  private static String selectSaveResponseContentToFileSamplingRate() {
    // The values are divisors, as the labels show: 1 is 100%, 10 is 10%, 100 is 1% and 1000 is one
    // per mille. -1 stands for no sampling. 1 is pre-selected.
    StringBuffer htmlCode = new StringBuffer();
    htmlCode.append("<SELECT NAME=\"saveResponseContentToFileSamplingRate\" SIZE=\"1\" class=\"smallFormText\">");
    htmlCode.append("<OPTION VALUE=\"1\" class=\"smallFormText\" SELECTED>100%</OPTION>");
    htmlCode.append("<OPTION VALUE=\"10\" class=\"smallFormText\">10%</OPTION>");
    htmlCode.append("<OPTION VALUE=\"100\" class=\"smallFormText\">1%</OPTION>");
    htmlCode.append("<OPTION VALUE=\"1000\" class=\"smallFormText\">1&permil;</OPTION>");
    htmlCode.append("<OPTION VALUE=\"-1\" class=\"smallFormText\">[no sampling]</OPTION>");
    htmlCode.append("</SELECT>");
    return htmlCode.toString();
  }


  /**
   * This function displays a drop down menu that contains a list of sampling rates. Changing the selection
   * submits the surrounding form.
   * @param initialValue the initial value of the sampling rate that will be selected or not
   * @return the string of the HTML code for the select drop down object
   */
  private static String selectModifyResponseContentFileSamplingRate(int initialValue) {
    // Same values as the save variant, but the current value is pre-selected and any change
    // submits the surrounding form at once, so no separate button is needed. An initialValue that
    // is not in the list marks no option.
    StringBuffer htmlCode = new StringBuffer();
    htmlCode.append("<SELECT NAME=\"modifyResponseContentFileSamplingRate\" SIZE=\"1\" class=\"smallFormText\" onchange=\"this.form.submit()\">");
    htmlCode.append("<OPTION VALUE=\"1\" class=\"smallFormText\"" + selected(initialValue == 1) + ">100%</OPTION>");
    htmlCode.append("<OPTION VALUE=\"10\" class=\"smallFormText\"" + selected(initialValue == 10) + ">10%</OPTION>");
    htmlCode.append("<OPTION VALUE=\"100\" class=\"smallFormText\"" + selected(initialValue == 100) + ">1%</OPTION>");
    htmlCode.append("<OPTION VALUE=\"1000\" class=\"smallFormText\"" + selected(initialValue == 1000) + ">1&permil;</OPTION>");
    htmlCode.append("<OPTION VALUE=\"-1\" class=\"smallFormText\"" + selected(initialValue == -1) + ">[no sampling]</OPTION>");
    htmlCode.append("</SELECT>");
    return htmlCode.toString();
  }

  /**
   * Displays a warning box telling that updates for load test plug-ins are available, with a form
   * to request the plug-in update.
   * @param httpRequest the object of the current HTTP request
   * @param response the object of the current HTTP response
   * @param flags value passed back as the "index" form parameter
   * @param displayOrder value passed back as the "displayIndex" form parameter
   */
  private static void displayPluginNeedUpdateMessage(HttpRequest httpRequest, HttpResponse response, int flags, int displayOrder) {
    // Posts doUpdatePlugins=1 without an action field. execute runs
    // CheckUpdatedLoadtestPlugins.doVarSourceHandlerUpdate for it before dispatching any action
    // and stores the handler through cmd. It then draws the overview, because the empty action
    // matches no branch.
    response.println("<CENTER><TABLE BORDER=1 CELLPADDING=10 CELLSPACING=0><TR><TD NOWRAP>");
    response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
    response.println("<TR>");
    response.println("<TD NOWRAP VALIGN=TOP><B><FONT COLOR=\"RED\">Warning:</FONT></B>&nbsp;&nbsp;</TD>");
    response.println("<TD COLSPAN=3 VALIGN=TOP><B>updates for one ore more load test plug-ins are available</B></TD>");
    response.println("</TR>");
    response.println("<TR>");
    response.println("<TD>&nbsp;</TD>");
    response.println("<TD>&nbsp;<BR>It is recommended to update the current web session with the new plug-in classes:</TD>");
    response.println("<TD>&nbsp;&nbsp;&nbsp;&nbsp;</TD>");
    response.print  ("<TD NOWRAP VALIGN=BOTTOM>");
    // The request path is passed through encodeHtmlAttribute, so a double quote in it is written
    // as an entity and does not end the ACTION attribute.
    response.println("<FORM style=\"display: inline\" ACTION=\"" + encodeHtmlAttribute(httpRequest.getRequest()) + "\" METHOD=\"POST\">");
    response.println("<INPUT TYPE=HIDDEN NAME=\"index\" VALUE=\"" + flags + "\">");
    response.println("<INPUT TYPE=HIDDEN NAME=\"displayIndex\" VALUE=\"" + displayOrder + "\">");
    response.println("<INPUT TYPE=HIDDEN NAME=\"doUpdatePlugins\" VALUE=\"1\">");
    response.println("<INPUT TYPE=SUBMIT VALUE=\"Update Plug-ins\" class=\"smallFormText\">");
    response.println("</FORM>");
    response.println("</TD>");
    response.println("</TR>");
    response.println("</TABLE>");
    response.println("</TD></TR></TABLE></CENTER>&nbsp;<BR>");
  }

  /**
   * Encodes a text so that it can be placed inside a double-quoted HTML attribute value.
   * @param text the text to encode
   * @return the encoded text
   */
  private static String encodeHtmlAttribute(String text) {
    // Null gives an empty string here, while htmlEncode returns null for it.
    if (text == null) return "";
    StringBuffer buffer = new StringBuffer(text.length());
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      // A single pass, so an "&amp;" produced here is never encoded a second time. Both quote
      // characters are replaced, so the result also holds inside a single-quoted attribute.
      // Example: a"b&c becomes a&quot;b&amp;c.
      switch (c) {
        case '&':  buffer.append("&amp;");  break;
        case '<':  buffer.append("&lt;");   break;
        case '>':  buffer.append("&gt;");   break;
        case '"':  buffer.append("&quot;"); break;
        case '\'': buffer.append("&#39;");  break;
        default:   buffer.append(c);
      }
    }
    return buffer.toString();
  }



 // Writes the form to extract a var from protobuf data and, on request, runs a test extraction
 private void askVarExtractorProtobuf(HttpRequest request, HttpResponse response, 
                                      int varId, int displayIndex, ProxyDataRecord dataRec, String recordedValue) 
                                      throws Exception {
   // Every setting arrives as a request parameter, so each Test Extract post has to send the whole
   // state again in hidden fields. delimitedMessageIndex -1 makes the parser below get false as
   // its delimited flag. Any other value is a message index, and it enables the choice between
   // fixed index and search text.
   long localResourceFileId = request.getParameterAsLong("protobufDescFileLocalResourceId");
   String messageTypeName = request.getParameterString("messageTypeName");
   int delimitedMessageIndex = request.getParameterAsInt("delimitedMessageIndex");
   String keyName = request.getParameterString("protobufKey");
   String javaType = request.getParameterString("javaType");
   int delimitedAlgorithm = request.getParameterAsInt("delimitedAlgorithm");
   // -1 is replaced by 1, the fixed-index algorithm, so that radio is checked when the page is
   // first shown.
   if (delimitedAlgorithm == -1) delimitedAlgorithm = 1;
   String delimitedFindTextPattern = request.getParameterString("delimitedFindTextPattern");
   int delimitedFindTextPatternIndexOffset = request.getParameterAsInt("delimitedFindTextPatternIndexOffset");
   // The offset only applies together with a search text. With an empty pattern it is reset to 0,
   // and the offset list then shows 0 as selected.
   if (delimitedFindTextPattern.length() == 0) delimitedFindTextPatternIndexOffset = 0;
   int extractMethod = request.getParameterAsInt("extractMethod");
   if (extractMethod == -1) extractMethod = 1;
   // The description file is looked up by its local resource id among all protobuf description
   // files. Its plain name is printed, and its local path is handed to the parser.
   LoadtestExternalLocalResourcesDataRecord protobufDescFile = ProtobufLib.getProtobufDescFileById(
                                                                    ProtobufLib.getAllProtobufDescFiles(), localResourceFileId);
   // Paint Headline
   response.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=1 style=\"margin-bottom:8px\"><TR>");
   // arrowBlueLeftImg is called with an empty title, so the arrow has no tooltip.
   response.println("<TD NOWRAP>"+arrowBlueLeftImg("")+"&nbsp;<B>Extract Var from G-PROTOBUF Data</B></TD>");
   response.println("</TR></TABLE>");
   // Print Variable Configuration
   response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 style=\"margin-top:8px;margin-bottom:8px\" class=\"blackBorderTable\">");
   response.println("<TR>");
   response.println("<TD NOWRAP class=\"blackBorder2BgGray\">Protobuf File</TD>");
   response.println("<TD NOWRAP class=\"blackBorder2BgLightGray\">"+Lib.toHtmlText(protobufDescFile.getLocalPlainFileName())+"</TD>");
   response.println("</TR>");
   response.println("<TR>");
   response.println("<TD NOWRAP class=\"blackBorder2BgGray\">Message Type</TD>");
   response.println("<TD NOWRAP class=\"blackBorder2BgLightGray\">"+Lib.toHtmlText(messageTypeName)+"</TD>");
   response.println("</TR>");
   response.println("<TR>");
   response.println("<TD NOWRAP class=\"blackBorder2BgGray\">Key / Name</TD>");
   response.println("<TD NOWRAP class=\"blackBorder2BgLightGray\">"+Lib.toHtmlText(keyName)+"</TD>");
   response.println("</TR>");
   response.println("<TR>");
   response.println("<TD NOWRAP class=\"blackBorder2BgGray\">Data Type</TD>");
   response.println("<TD NOWRAP class=\"blackBorder2BgLightGray\">"+Lib.toHtmlText(javaType)+"</TD>");
   response.println("</TR>");
   response.println("</TABLE>");
   // Putting single quotes around STRING values makes leading and trailing blanks visible. Other
   // types are shown without quotes.
   String htmlRecordedValue = "<FONT COLOR=\"BLUE\">"+Lib.toHtmlText(recordedValue)+"</FONT>";   
   // Show Recorded Value
   if (javaType.equalsIgnoreCase("STRING")) htmlRecordedValue = "'"+htmlRecordedValue+"'"; 
   response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 style=\"margin-bottom:8px\"><TR>");
   response.println("<TD NOWRAP>&nbsp;<B>Recorded Value:</B>&nbsp;</TD><TD NOWRAP>"+htmlRecordedValue+"</TD>");
   response.println("</TR></TABLE>");
   // Seek & Extract if Non-String Parameter
   if (!javaType.equalsIgnoreCase("STRING")) {
     response.println("<FORM style=\"display: inline\" NAME=\"askVarExtractorProtobufForm1NonString\" ACTION=\""+request.getRequest()+"\" METHOD=\"POST\">");
     response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"index\" VALUE=\""+varId+"\">");
     response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"displayIndex\" VALUE=\""+displayIndex+"\">");
     // execute sends extractVarMenu back to this method only when varExtractorType is 28 and
     // displayIndex names a cached record, so every form on this page sends both.
     response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"varExtractorType\" VALUE=\"28\">");
     response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"action\" VALUE=\"extractVarMenu\">");
     response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"protobufDescFileLocalResourceId\" VALUE=\""+localResourceFileId+"\">");
     response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"messageTypeName\" VALUE=\""+Lib.toHtmlText(messageTypeName)+"\">");
     response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"delimitedMessageIndex\" VALUE=\""+delimitedMessageIndex+"\">"); 
     response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"protobufKey\" VALUE=\""+Lib.toHtmlText(keyName)+"\">");
     response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"javaType\" VALUE=\""+Lib.toHtmlText(javaType)+"\">"); 
     // The recorded value travels Base64-encoded, and execute decodes it before calling this
     // method again. This keeps values with quotes or line breaks intact inside the hidden field.
     response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"recordedValueB64\" VALUE=\""+Base64Encoder.encodeForCGI(recordedValue)+"\">");
     response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"doTestExtract\" VALUE=\"1\">");
     // The addressing choice appears only for delimited content, that is, when a message index was
     // recorded.
     if (delimitedMessageIndex != -1) {
       response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
       response.println("<TR>");
       response.print("<TD NOWRAP COLSPAN=3>&nbsp;Address Message Index:&nbsp;</TD>");
       response.println("</TR>");
       response.println("<TR>");
       response.print("<TD NOWRAP HEIGHT=20><INPUT TYPE=\"RADIO\" NAME=\"delimitedAlgorithm\" VALUE=\"1\""+checked(delimitedAlgorithm == 1)+"></TD>");
       response.print("<TD NOWRAP COLSPAN=2>&nbsp;By Fixed Index = "+delimitedMessageIndex+"&nbsp;</TD>");
       response.println("</TR>");
       response.println("<TR>");
       response.print("<TD NOWRAP HEIGHT=20><INPUT TYPE=\"RADIO\" NAME=\"delimitedAlgorithm\" VALUE=\"2\""+checked(delimitedAlgorithm == 2)+"></TD>");
       response.print("<TD NOWRAP COLSPAN=2>&nbsp;By Searching a Text;&nbsp;</TD>");
       response.println("</TR>");
       response.println("<TR>");
       response.print("<TD NOWRAP>&nbsp;</TD>");
       response.print("<TD NOWRAP>&nbsp;Search Text&nbsp;</TD>");
       // Focusing the search text or the offset list checks radio index 1, whose value 2 selects
       // the search-text algorithm.
       response.print("<TD NOWRAP>&nbsp;<INPUT TYPE=\"TEXT\" class=\"smallFormText\" NAME=\"delimitedFindTextPattern\" VALUE=\""+Lib.toHtmlText(delimitedFindTextPattern)+"\" SIZE=\"25\" MAXLENGTH=\"256\" onfocus=\"document.askVarExtractorProtobufForm1NonString.delimitedAlgorithm[1].checked = true;\">&nbsp;</TD>");
       response.println("</TR>");
       String valPrintStr;
       response.println("<TR>");
       response.print("<TD NOWRAP>&nbsp;</TD>");
       response.print("<TD NOWRAP>&nbsp;Index Offset&nbsp;</TD>");
       response.print("<TD NOWRAP>&nbsp;<SELECT NAME=\"delimitedFindTextPatternIndexOffset\" class=\"smallFormText\" onfocus=\"document.askVarExtractorProtobufForm1NonString.delimitedAlgorithm[1].checked = true;\">");
       // Offsets run from -9 to +9, and positive values get a plus sign: 3 is labelled +3, and 0
       // is labelled 0.
       for (int i=-9; i<=9; i++) {
         valPrintStr = ""+i;
         if (i > 0) valPrintStr = "+"+i;
         response.print("<OPTION class=\"smallFormText\" VALUE=\""+i+"\""+selected(i == delimitedFindTextPatternIndexOffset)+">"+valPrintStr+"</OPTION>");
       }
       response.print("&nbsp;</SELECT></TD>");
       response.println("</TR>");
       response.println("</TABLE>");    
     }
     // The Test Extract button posts the form back with doTestExtract=1. This page is then drawn
     // again, and the test below runs.
     response.println("<INPUT TYPE=\"Submit\" VALUE=\"Test Extract\" class=\"smallFormText\" style=\"margin-top:8px\">");
     response.println("</FORM>");
     // Do Test Extract
     ProtobufFieldAndValueElement fieldAndVal;
     // On the first visit doTestExtract is absent, so only the form is shown.
     if (request.getParameterAsInt("doTestExtract") == 1) {
       // The decompressed response body of the selected record is parsed with the message type
       // from the description file. The boolean argument tells the parser whether to read the body
       // as a sequence of delimited messages.
       DynamicProtobufContentParser protobuf = new DynamicProtobufContentParser(protobufDescFile.getLocalFilePath(), messageTypeName, (delimitedMessageIndex != -1), 
                                                                                dataRec.getHttpResponse().getDecompressedContent());
       fieldAndVal = protobuf.getFieldAndValueElement(delimitedMessageIndex, keyName);
       // Search-text mode throws away the fixed-index result and finds the message by its text
       // instead. The offset is added to the index that was found: a match in message 4 with
       // offset -1 reads message 3. When the text is not found, the search returns -1, fieldAndVal
       // stays null, and the failure line is printed.
       if (delimitedAlgorithm == 2) {
         fieldAndVal = null;
         int delimitedMessageIndexByText = protobuf.getDelimitedMessageIndexBySearchText(delimitedFindTextPattern);
         if (delimitedMessageIndexByText != -1) {
           delimitedMessageIndexByText = delimitedMessageIndexByText+delimitedFindTextPatternIndexOffset;
           fieldAndVal = protobuf.getFieldAndValueElement(delimitedMessageIndexByText, keyName);
         }
       }
       // Print Extracted Value
       if (fieldAndVal != null) {
         // Concatenating with an empty string turns the field value into text, so numbers and enum
         // values are shown and later stored in their toString form.
         String extractedValue = ""+fieldAndVal.getValue();
         if (extractedValue != null) {
           String htmlExtractedValue = "'<FONT COLOR=\"BLUE\">"+Lib.toHtmlText(extractedValue)+"'</FONT>";           
           response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 style=\"margin-top:8px;margin-bottom:8px\"><TR>");
           response.println("<TD NOWRAP>&nbsp;<B>Extracted Value:</B>&nbsp;</TD><TD NOWRAP>"+htmlExtractedValue+"</TD>");
           response.println("</TR></TABLE>");
           // The second form posts action=doExtractVar, which execute turns into a new var with a
           // protobuf extractor. It repeats every setting and sends the extracted value as
           // recordedValueB64. The extractor therefore stores the value produced by this test, not
           // the value first passed in.
           response.println("<FORM style=\"display: inline\" ACTION=\""+request.getRequest()+"\" METHOD=\"POST\">");
           response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"index\" VALUE=\""+varId+"\">");
           response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"displayIndex\" VALUE=\""+displayIndex+"\">");
           response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"varExtractorType\" VALUE=\"28\">");
           response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"action\" VALUE=\"doExtractVar\">");
           response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"protobufDescFileLocalResourceId\" VALUE=\""+localResourceFileId+"\">");
           response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"messageTypeName\" VALUE=\""+Lib.toHtmlText(messageTypeName)+"\">");
           response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"delimitedMessageIndex\" VALUE=\""+delimitedMessageIndex+"\">");           
           response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"protobufKey\" VALUE=\""+Lib.toHtmlText(keyName)+"\">");
           response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"javaType\" VALUE=\""+Lib.toHtmlText(javaType)+"\">"); 
           response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"delimitedAlgorithm\" VALUE=\""+delimitedAlgorithm+"\">"); 
           // The search text is sent Base64-encoded here, while the test form sends it in plain
           // text. doVarExtractorProtobuf reads and decodes delimitedFindTextPatternB64.
           response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"delimitedFindTextPatternB64\" VALUE=\""+Base64Encoder.encodeForCGI(delimitedFindTextPattern)+"\">");
           response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"delimitedFindTextPatternIndexOffset\" VALUE=\""+delimitedFindTextPatternIndexOffset+"\">");
           response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"recordedValueB64\" VALUE=\""+Base64Encoder.encodeForCGI(extractedValue)+"\">");
           // Seek & Extract the Extracted Value (or part of it) as new Var
           response.println("&nbsp;<B>Map to Var Name:</B><BR>");
           response.println("&nbsp;<INPUT TYPE=\"TEXT\" class=\"smallFormText\" NAME=\"javaVarName\" VALUE=\"\" SIZE=\"28\" MAXLENGTH=\"128\"><BR>");
           // For BYTE_STRING fields, a note is printed in place of the assign-to-all checkbox, so
           // the option cannot be chosen for them.
           if (javaType.equalsIgnoreCase("BYTE_STRING")) {
             response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 style=\"margin-top:8px\"><TR>");
             response.print("<TD><B><FONT COLOR=\"RED\">Note:</FONT></B> The value of the extracted Var is a <B>Base64 encoded String</B> - containing the binary BYTE_STRING data.</TD>");
             response.println("</TR></TABLE>");
           } else {
             response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 style=\"margin-top:8px;margin-bottom:8px\"><TR>");         
             response.print("<TD VALIGN=TOP><INPUT TYPE=\"CHECKBOX\" NAME=\"assignToAllPattern\" VALUE=\"1\" style=\"border:0px\"></TD>");
             response.print("<TD VALIGN=TOP style=\"padding-left:5px; padding-top:2px\">Assign Var automatically to all HTTP requests " +
                            "which contain the same text pattern (full replacement of Extracted Value overall requests)</TD>");
             response.println("</TR></TABLE>");
           }
           response.println("<INPUT TYPE=\"Submit\" VALUE=\"Extract\" class=\"smallFormText\">");
           response.println("</FORM>");
         }
       } else {
         // This failure text appears when the lookup by index or by search text found no field.
         response.println("&nbsp;<BR>");
         response.println("&nbsp;<BR>");
         response.println("[extraction failed - revise input data]<BR>");
       }
     }
     response.println("&nbsp;<BR>");
     response.println("<HR class=\"almostBlackHR\">");
   // Seek in String Parameters
   } else { // String
     // An empty delimiter field falls back to the default set < > " = ' & ?. delimiterChars is
     // therefore non-empty for the rest of this branch.
     String delimiterChars = request.getParameterString("delimiterChars");
     if (delimiterChars.length() == 0) delimiterChars = "<>\"='&?";
     int tokenNumber = request.getParameterAsInt("tokenNumber");
     // Token numbers start at 1, and -1 is replaced by 1. tokenTrim has no default. Only an
     // explicit 1 trims, although the select list shows "yes" first when no value matches.
     if (tokenNumber == -1) tokenNumber = 1;
     int tokenTrim = request.getParameterAsInt("tokenTrim");
     // This form has a different name from the non-string form, and the onfocus handlers below
     // refer to it by that name.
     response.println("<FORM style=\"display:inline;margin-bottom:8px\" NAME=\"askVarExtractorProtobufForm1\" ACTION=\""+request.getRequest()+"\" METHOD=\"POST\">");
     response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"index\" VALUE=\""+varId+"\">");
     response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"displayIndex\" VALUE=\""+displayIndex+"\">");
     response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"varExtractorType\" VALUE=\"28\">");
     response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"action\" VALUE=\"extractVarMenu\">");
     response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"protobufDescFileLocalResourceId\" VALUE=\""+localResourceFileId+"\">");
     response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"messageTypeName\" VALUE=\""+Lib.toHtmlText(messageTypeName)+"\">");
     response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"delimitedMessageIndex\" VALUE=\""+delimitedMessageIndex+"\">");           
     response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"protobufKey\" VALUE=\""+Lib.toHtmlText(keyName)+"\">");
     response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"javaType\" VALUE=\""+Lib.toHtmlText(javaType)+"\">"); 
     response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"recordedValueB64\" VALUE=\""+Base64Encoder.encodeForCGI(recordedValue)+"\">");
     response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"doTestExtract\" VALUE=\"1\">");
     // The whole option block is one table. The addressing rows come first when the content is
     // delimited, and the extract-method rows follow.
     response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>"); 
     if (delimitedMessageIndex != -1) {
       response.println("<TR>");
       response.print("<TD NOWRAP COLSPAN=3>&nbsp;Address Message Index:&nbsp;</TD>");
       response.println("</TR>");
       response.println("<TR>");
       response.print("<TD NOWRAP HEIGHT=20><INPUT TYPE=\"RADIO\" NAME=\"delimitedAlgorithm\" VALUE=\"1\""+checked(delimitedAlgorithm == 1)+"></TD>");
       response.print("<TD NOWRAP COLSPAN=2>&nbsp;By Fixed Index = "+delimitedMessageIndex+"&nbsp;</TD>");
       response.println("</TR>");
       response.println("<TR>");
       response.print("<TD NOWRAP HEIGHT=20><INPUT TYPE=\"RADIO\" NAME=\"delimitedAlgorithm\" VALUE=\"2\""+checked(delimitedAlgorithm == 2)+"></TD>");
       response.print("<TD NOWRAP COLSPAN=2>&nbsp;By Searching a Text;&nbsp;</TD>");
       response.println("</TR>");
       response.println("<TR>");
       response.print("<TD NOWRAP>&nbsp;</TD>");
       response.print("<TD NOWRAP>&nbsp;Search Text&nbsp;</TD>");
       response.print("<TD NOWRAP>&nbsp;<INPUT TYPE=\"TEXT\" class=\"smallFormText\" NAME=\"delimitedFindTextPattern\" VALUE=\""+Lib.toHtmlText(delimitedFindTextPattern)+"\" SIZE=\"25\" MAXLENGTH=\"256\" onfocus=\"document.askVarExtractorProtobufForm1.delimitedAlgorithm[1].checked = true;\">&nbsp;</TD>");
       response.println("</TR>");
       String valPrintStr;
       response.println("<TR>");
       response.print("<TD NOWRAP>&nbsp;</TD>");
       response.print("<TD NOWRAP>&nbsp;Index Offset&nbsp;</TD>");
       response.print("<TD NOWRAP>&nbsp;<SELECT NAME=\"delimitedFindTextPatternIndexOffset\" class=\"smallFormText\" onfocus=\"document.askVarExtractorProtobufForm1.delimitedAlgorithm[1].checked = true;\">");
       for (int i=-9; i<=9; i++) {
         valPrintStr = ""+i;
         if (i > 0) valPrintStr = "+"+i;
         response.print("<OPTION class=\"smallFormText\" VALUE=\""+i+"\""+selected(i == delimitedFindTextPatternIndexOffset)+">"+valPrintStr+"</OPTION>");
       }
       response.print("&nbsp;</SELECT></TD>");
       response.println("</TR>");
       response.println("<TR>");
       response.print("<TD NOWRAP COLSPAN=3>&nbsp;</TD>");
       response.println("</TR>");
     }
     // Extract method 1 takes the whole value. Method 2 splits the value into tokens using the
     // settings in the next rows, and focusing any of those settings checks the method 2 radio.
     response.println("<TR>");
     response.print("<TD NOWRAP HEIGHT=20><INPUT TYPE=\"RADIO\" NAME=\"extractMethod\" VALUE=\"1\""+checked(extractMethod == 1)+"></TD>");
     response.print("<TD NOWRAP COLSPAN=2>&nbsp;Extract whole Value&nbsp;</TD>");
     response.println("</TR>");
     response.println("<TR>");
     response.print("<TD NOWRAP HEIGHT=20><INPUT TYPE=\"RADIO\" NAME=\"extractMethod\" VALUE=\"2\""+checked(extractMethod == 2)+"></TD>");
     response.print("<TD NOWRAP COLSPAN=2>&nbsp;Extract Token from Value:&nbsp;</TD>");
     response.println("</TR>");
     response.println("<TR>");
     response.print("<TD NOWRAP>&nbsp;</TD>");
     response.print("<TD NOWRAP>&nbsp;Token Delimiters&nbsp;</TD>");
     response.print("<TD NOWRAP>&nbsp;<INPUT TYPE=\"TEXT\" class=\"smallFormText\" NAME=\"delimiterChars\" VALUE=\""+Lib.toHtmlText(delimiterChars)+"\" SIZE=\"17\" MAXLENGTH=\"20\""+
                    " onfocus=\"document.askVarExtractorProtobufForm1.extractMethod[1].checked = true;\">&nbsp;</TD>");
     response.println("</TR>");
     String addLink = "";
     if ((recordedValue.length() > 0) && (delimiterChars.length() > 0)) { // only popup if both is set
       String param = "?index="+varId+"&displayIndex="+displayIndex+"&recordedValueB64="+Base64Encoder.encodeForCGI(recordedValue)+
                      "&delimiterCharsB64="+Base64Encoder.encodeForCGI(delimiterChars)+"&tokenTrim="+tokenTrim;
       // The popup gets the recorded value and the delimiters in Base64, so quotes in them pass
       // through the single-quoted JavaScript argument and the query string.
       addLink = "<A HREF=\"javascript:PopupProtobufToken('"+param+"')\" TITLE=\"Show All Tokens\" onclick=\"document.askVarExtractorProtobufForm1.extractMethod[1].checked = true;\"><B>?</B></A>";
     }
     response.println("<TR>");
     response.print("<TD NOWRAP>&nbsp;</TD>");
     response.print("<TD NOWRAP>&nbsp;Extract Token No.&nbsp;</TD>");
     response.print("<TD NOWRAP>&nbsp;<SELECT NAME=\"tokenNumber\" class=\"smallFormText\" onfocus=\"document.askVarExtractorProtobufForm1.extractMethod[1].checked = true;\">");
     // Token numbers 1 to 50 are offered, and the current tokenNumber is pre-selected.
     for (int i=1; i<=50; i++) response.print("<OPTION class=\"smallFormText\" VALUE=\""+i+"\""+selected(tokenNumber == i)+">"+i+"</OPTION>");
     response.print("&nbsp;</SELECT>&nbsp;"+addLink+"</TD>");
     response.println("</TR>");
     response.println("<TR>");
     response.print("<TD NOWRAP>&nbsp;</TD>");
     response.print("<TD NOWRAP>&nbsp;Trim Whitespaces&nbsp;</TD>");
     response.print("<TD NOWRAP>&nbsp;<SELECT NAME=\"tokenTrim\" class=\"smallFormText\" onfocus=\"document.askVarExtractorProtobufForm1.extractMethod[1].checked = true;\">");
     response.print("<OPTION class=\"smallFormText\" VALUE=\"1\""+selected(tokenTrim == 1)+">yes</OPTION>");
     response.print("<OPTION class=\"smallFormText\" VALUE=\"2\""+selected(tokenTrim == 2)+">no</OPTION>");
     response.print("&nbsp;</SELECT></TD>");
     response.println("</TR>");
     response.println("</TABLE>");
     response.println("<INPUT TYPE=\"Submit\" VALUE=\"Test Extract\" class=\"smallFormText\" style=\"margin-top:8px\">");
     response.println("</FORM>");
     // Do Test Extract
     ProtobufFieldAndValueElement fieldAndVal;
     // Same parsing and addressing as in the non-string branch. Only the handling of the value
     // afterwards differs.
     if (request.getParameterAsInt("doTestExtract") == 1) {
       DynamicProtobufContentParser protobuf = new DynamicProtobufContentParser(protobufDescFile.getLocalFilePath(), messageTypeName, (delimitedMessageIndex != -1), 
                                                                                dataRec.getHttpResponse().getDecompressedContent()); 
       fieldAndVal = protobuf.getFieldAndValueElement(delimitedMessageIndex, keyName);
       if (delimitedAlgorithm == 2) {
         fieldAndVal = null;
         int delimitedMessageIndexByText = protobuf.getDelimitedMessageIndexBySearchText(delimitedFindTextPattern);
         if (delimitedMessageIndexByText != -1) {
           delimitedMessageIndexByText = delimitedMessageIndexByText+delimitedFindTextPatternIndexOffset;
           fieldAndVal = protobuf.getFieldAndValueElement(delimitedMessageIndexByText, keyName);
         }
       }
       // Print Extracted Value
       if (fieldAndVal != null) {
         String extractedValue = null;
         // StringTokenizer treats each delimiter character on its own and skips empty tokens. So
         // "a==b&c" with the delimiters = and & gives a, b and c, and token 2 is b. If fewer
         // tokens exist than requested, extractedValue stays null.
         if (extractMethod == 1)  { // All
           extractedValue = ""+fieldAndVal.getValue();
         }
         if ((extractMethod == 2) && (delimiterChars.length() > 0)) { // SplitToken
           StringTokenizer st = new StringTokenizer(""+fieldAndVal.getValue(), delimiterChars);
           int tokenCount = 0;
           String token;
           while (st.hasMoreTokens()) {
             token = st.nextToken();                                        
             tokenCount++;
             if (tokenCount > tokenNumber) break;
             if (tokenCount == tokenNumber) {
               extractedValue = token;
               // Trimming is applied after the split, so blanks around a token are removed only
               // when tokenTrim is 1.
               if (tokenTrim == 1) extractedValue = extractedValue.trim();  
               break;
             }                                   
           }                                 
         }
         // null here comes from token mode finding too few tokens, or from an extractMethod other
         // than 1 or 2. Unlike a failed lookup, this case prints neither a result nor the failure
         // line.
         if (extractedValue != null) {
           String htmlExtractedValue = "'<FONT COLOR=\"BLUE\">"+Lib.toHtmlText(extractedValue)+"'</FONT>";           
           response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 style=\"margin-top:8px;margin-bottom:8px\"><TR>");
           response.println("<TD NOWRAP>&nbsp;<B>Extracted Value:</B>&nbsp;</TD><TD NOWRAP>"+htmlExtractedValue+"</TD>");
           response.println("</TR></TABLE>");

           response.println("<FORM style=\"display: inline\" ACTION=\""+request.getRequest()+"\" METHOD=\"POST\">");
           response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"index\" VALUE=\""+varId+"\">");
           response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"displayIndex\" VALUE=\""+displayIndex+"\">");
           response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"varExtractorType\" VALUE=\"28\">");
           response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"action\" VALUE=\"doExtractVar\">");
           response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"protobufDescFileLocalResourceId\" VALUE=\""+localResourceFileId+"\">");
           response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"messageTypeName\" VALUE=\""+Lib.toHtmlText(messageTypeName)+"\">");
           response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"delimitedMessageIndex\" VALUE=\""+delimitedMessageIndex+"\">");           
           response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"protobufKey\" VALUE=\""+Lib.toHtmlText(keyName)+"\">");
           response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"javaType\" VALUE=\""+Lib.toHtmlText(javaType)+"\">");        
           response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"delimitedAlgorithm\" VALUE=\""+delimitedAlgorithm+"\">"); 
           response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"delimitedFindTextPatternB64\" VALUE=\""+Base64Encoder.encodeForCGI(delimitedFindTextPattern)+"\">");
           response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"delimitedFindTextPatternIndexOffset\" VALUE=\""+delimitedFindTextPatternIndexOffset+"\">");
           // Unlike the non-string form, this form also carries the extract method, the delimiters
           // in Base64 and the token settings. These are the extra arguments that the STRING
           // constructors of ProxySnifferVarExtractorProtobuf take.
           response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"extractMethod\" VALUE=\""+extractMethod+"\">");
           response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"delimiterCharsB64\" VALUE=\""+Base64Encoder.encodeForCGI(delimiterChars)+"\">");
           response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"tokenNumber\" VALUE=\""+tokenNumber+"\">");
           response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"tokenTrim\" VALUE=\""+tokenTrim+"\">");
           response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"recordedValueB64\" VALUE=\""+Base64Encoder.encodeForCGI(extractedValue)+"\">");
           // Seek & Extract the Extracted Value (or part of it) as new Var
           response.println("&nbsp;<B>Map to Var Name:</B><BR>");
           response.println("&nbsp;<INPUT TYPE=\"TEXT\" class=\"smallFormText\" NAME=\"javaVarName\" VALUE=\"\" SIZE=\"28\" MAXLENGTH=\"128\"><BR>");
           response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 style=\"margin-top:8px;margin-bottom:8px\"><TR>");         
           response.print("<TD VALIGN=TOP><INPUT TYPE=\"CHECKBOX\" NAME=\"assignToAllPattern\" VALUE=\"1\" style=\"border:0px\"></TD>");
           response.print("<TD VALIGN=TOP style=\"padding-left:5px; padding-top:2px\">Assign Var automatically to all HTTP requests " +
                          "which contain the same text pattern (full replacement of Extracted Value overall requests)</TD>");
           response.println("</TR></TABLE>"); 
           response.println("<INPUT TYPE=\"Submit\" VALUE=\"Extract\" class=\"smallFormText\">");
           response.println("</FORM>");
         }
       } else {
         response.println("&nbsp;<BR>");
         response.println("&nbsp;<BR>");
         response.println("[extraction failed - revise input data]<BR>");
       }
     }
     response.println("&nbsp;<BR>");
     response.println("<HR class=\"almostBlackHR\">");
   }
 }


  
  //===== Protobuf Variable Extractor Handling =====
  
  private void doVarExtractorProtobuf(HttpRequest request,  ProxySnifferVar var, ProxySnifferVarSourceRecordedUrl url) throws IOException {

    // Builds the protobuf extractor from the fields posted by the Extract form and attaches it to
    // var. The var name also serves as the extractor id, and url.getUniqueKey() ties the extractor
    // to the recorded-URL source that execute has just added. Text fields arrive Base64-encoded
    // and are decoded here. The description file is stored by its plain file name.
    String id = var.getName();
    
    long protobufDescFileLocalResourceId = request.getParameterAsLong("protobufDescFileLocalResourceId");
    String messageTypeName = request.getParameterString("messageTypeName");

    int delimitedMessageIndex = request.getParameterAsInt("delimitedMessageIndex");
    String protobufKey = request.getParameterString("protobufKey");
    String javaType = request.getParameterString("javaType");

    int delimitedAlgorithm = request.getParameterAsInt("delimitedAlgorithm");
    String delimitedFindTextPattern = Base64Decoder.decodeForCGI(request.getParameterString("delimitedFindTextPatternB64"));
    int delimitedFindTextPatternIndexOffset = request.getParameterAsInt("delimitedFindTextPatternIndexOffset");
    
    int extractMethod = request.getParameterAsInt("extractMethod");
    String delimiterChars = Base64Decoder.decodeForCGI(request.getParameterString("delimiterCharsB64"));
    int tokenNumber = request.getParameterAsInt("tokenNumber");
    int tokenTrim = request.getParameterAsInt("tokenTrim");
    
    String recordedValue = Base64Decoder.decodeForCGI(request.getParameterString("recordedValueB64"));
    
    LoadtestExternalLocalResourcesDataRecord pf = ProtobufLib.getProtobufDescFileById(ProtobufLib.getAllProtobufDescFiles(), protobufDescFileLocalResourceId);
    ProxySnifferVarExtractorProtobuf vep = null;
    
    // Two tests choose among six constructor overloads: whether the content is delimited
    // (delimitedMessageIndex is not -1), and whether the field is a STRING. A STRING field adds
    // the extract method, delimiters, token number and trim setting.
    if (delimitedMessageIndex == -1) {
      if (javaType.equalsIgnoreCase("STRING")) {
        vep = new ProxySnifferVarExtractorProtobuf(id, url.getUniqueKey(), pf.getLocalPlainFileName(), messageTypeName, protobufKey, extractMethod, delimiterChars, tokenNumber, tokenTrim, recordedValue);
      } else {
        // JavaType.valueOf needs the exact name of an enum constant, such as INT or BYTE_STRING,
        // and throws IllegalArgumentException for any other text. Case matters here, although the
        // STRING test above ignores it.
        vep = new ProxySnifferVarExtractorProtobuf(id, url.getUniqueKey(), pf.getLocalPlainFileName(), messageTypeName, protobufKey, Descriptors.FieldDescriptor.JavaType.valueOf(javaType), recordedValue);
      }
    } else {
      if (javaType.equalsIgnoreCase("STRING")) {
        // For delimited content the algorithm chooses the addressing: 1 stores the fixed message
        // index, and 2 stores the search text with its offset. Any other value matches neither
        // test, and vep is still null when it reaches addVarExtractor.
        if (delimitedAlgorithm == 1) {
          vep = new ProxySnifferVarExtractorProtobuf(id, url.getUniqueKey(), pf.getLocalPlainFileName(), messageTypeName, delimitedMessageIndex, protobufKey, extractMethod, delimiterChars, tokenNumber, tokenTrim, recordedValue);
        }
        if (delimitedAlgorithm == 2) {
          vep = new ProxySnifferVarExtractorProtobuf(id, url.getUniqueKey(), pf.getLocalPlainFileName(), messageTypeName, delimitedFindTextPattern, delimitedFindTextPatternIndexOffset, protobufKey, extractMethod, delimiterChars, tokenNumber, tokenTrim, recordedValue);
        }
      } else {
        if (delimitedAlgorithm == 1) {
          vep = new ProxySnifferVarExtractorProtobuf(id, url.getUniqueKey(), pf.getLocalPlainFileName(), messageTypeName, delimitedMessageIndex, protobufKey, Descriptors.FieldDescriptor.JavaType.valueOf(javaType), recordedValue);
        }
        if (delimitedAlgorithm == 2) {
          vep = new ProxySnifferVarExtractorProtobuf(id, url.getUniqueKey(), pf.getLocalPlainFileName(), messageTypeName, delimitedFindTextPattern, delimitedFindTextPatternIndexOffset, protobufKey, Descriptors.FieldDescriptor.JavaType.valueOf(javaType), recordedValue);
        }
      }
    }
    
    vep = (ProxySnifferVarExtractorProtobuf)var.addVarExtractor(vep);
    
  }
  
  /**
   * Prints the detail rows of a protobuf extractor as bare table rows, so the caller must supply
   * the surrounding TABLE. Algorithm 1 adds the fixed message index, and algorithm 2 adds the
   * search text and offset. Token rows appear only for STRING fields that use extract method 2.
   */
  private void displayExtractorProtobufDetails(HttpRequest request, HttpResponse response, ProxySnifferVarExtractorProtobuf vep) {
    response.println("<TR BGCOLOR=\"#EEEEEE\"><TD NOWRAP>&nbsp;Protobuf Desc. File:&nbsp;</TD><TD NOWRAP>&nbsp;" + vep.getProtobufDesciptionFile() + "&nbsp;</TD></TR>");
    response.println("<TR BGCOLOR=\"#EEEEEE\"><TD NOWRAP>&nbsp;Message Type:&nbsp;</TD><TD NOWRAP>&nbsp;" + vep.getProtobufMessageTypeName() + "&nbsp;</TD></TR>");
    if (vep.getDelimitedAlgorithm() == 1) {
      response.println("<TR BGCOLOR=\"#EEEEEE\"><TD NOWRAP>&nbsp;Message Index:&nbsp;</TD><TD NOWRAP>&nbsp;" + vep.getDelimitedDirectIndex() + "&nbsp;</TD></TR>");
    }
    if (vep.getDelimitedAlgorithm() == 2) {
      response.println("<TR BGCOLOR=\"#EEEEEE\"><TD NOWRAP>&nbsp;Search Index Text:&nbsp;</TD><TD NOWRAP>&nbsp;" + Lib.toHtmlText(vep.getDelimitedFindTextPattern()) + "&nbsp;</TD></TR>");
      response.println("<TR BGCOLOR=\"#EEEEEE\"><TD NOWRAP>&nbsp;Index Offset:&nbsp;</TD><TD NOWRAP>&nbsp;" + vep.getDelimitedFindTextPatternIndexOffset() + "&nbsp;</TD></TR>");
    }
    response.println("<TR BGCOLOR=\"#EEEEEE\"><TD NOWRAP>&nbsp;Key / Name:&nbsp;</TD><TD NOWRAP>&nbsp;" + vep.getProtobufKey() + "&nbsp;</TD></TR>");
    response.println("<TR BGCOLOR=\"#EEEEEE\"><TD NOWRAP>&nbsp;Data Type:&nbsp;</TD><TD NOWRAP>&nbsp;" + vep.getJavaType() + "&nbsp;</TD></TR>");

    if (vep.getJavaType() == Descriptors.FieldDescriptor.JavaType.STRING) {
      if (vep.getExtractMethod() == 1) {
        response.println("<TR BGCOLOR=\"#EEEEEE\"><TD NOWRAP>&nbsp;Extract Method:&nbsp;</TD><TD NOWRAP>&nbsp;whole value&nbsp;</TD></TR>");
      }
      if (vep.getExtractMethod() == 2) {
        response.println("<TR BGCOLOR=\"#EEEEEE\"><TD NOWRAP>&nbsp;Extract Method:&nbsp;</TD><TD NOWRAP>&nbsp;token from value&nbsp;</TD></TR>");
        response.println("<TR BGCOLOR=\"#EEEEEE\"><TD NOWRAP>&nbsp;Token Delimiters:&nbsp;</TD><TD NOWRAP>&nbsp;" + Lib.toHtmlText(vep.getDelimiterChars()) + "&nbsp;</TD></TR>");
        response.println("<TR BGCOLOR=\"#EEEEEE\"><TD NOWRAP>&nbsp;Extract Token No.:&nbsp;</TD><TD NOWRAP>&nbsp;" + vep.getTokenNumber() + "&nbsp;</TD></TR>");
        if (vep.getTokenTrim() == 1) {
          response.println("<TR BGCOLOR=\"#EEEEEE\"><TD NOWRAP>&nbsp;Trim Whitespaces:&nbsp;</TD><TD NOWRAP>&nbsp;yes&nbsp;</TD></TR>");
        }
        if (vep.getTokenTrim() == 2) {
          response.println("<TR BGCOLOR=\"#EEEEEE\"><TD NOWRAP>&nbsp;Trim Whitespaces:&nbsp;</TD><TD NOWRAP>&nbsp;no&nbsp;</TD></TR>");
        }
      }
    }

  }
  
  /**
   * Writes a client-side check for a form named assignVarToProtobufForm. Returning false cancels
   * the submit when the function is used as its submit handler. Only STRING fields with the second
   * assignMethod radio checked are tested: the replace text must be non-empty and must occur in
   * recordedValue. For example, "abc" against the recorded value "xabcx" passes, and "abd" fails.
   */
  private void firstJavascriptPart(HttpRequest request, HttpResponse response) {
    response.println("<script type=\"text/javascript\">");
    response.println("<!--");
    response.println("function checkSubmitVarAssignProtobufRequest(javaType, recordedValue) {");

    response.println("if (javaType == 'STRING') {");
    response.println("  if (document.assignVarToProtobufForm.assignMethod[1].checked) {");
    response.println("    if (document.assignVarToProtobufForm.replaceText.value == '') {");
    response.println("      alert('Input Error for Option \"Assign to Pattern of Value\": Replace Text cannot be an empty value.');");
    response.println("      return false;");
    response.println("      }");
    response.println("    if (recordedValue.indexOf(document.assignVarToProtobufForm.replaceText.value) == -1) {");
    // The doubled backslashes in the Java text produce an escaped single quote in the emitted
    // JavaScript, so the quotes around the replace text do not end the alert string.
    response.println("      alert('Input Error for Option \"Assign to Pattern of Value\": Replace Text \\'' + document.assignVarToProtobufForm.replaceText.value + '\\' not found in Recorded Value.');");
    response.println("      return false;");
    response.println("      }");
    response.println("    }");
    response.println("  }");

    response.println("return true;");
    response.println("}");
    response.println("// -->");
    response.println("</script>");
  }

  /**
   * Builds the stand-alone var form, which posts action=doCreateNewVar. The inner loops of every
   * page break in the display list become extra scope options, so the select list is 3 plus their
   * count rows tall. Each inner-loop option posts its unique key as varScope. doCreateNewVar maps
   * that to scope 0 and stores the key on the var.
   */
  private static void inputFormDefineStandAloneVar(HttpRequest request, HttpResponse response, DisplayListCache lc, int index, int displayIndex, String askCreateNewVarBackHrefB64) {
    int countInnerLoops = 0;
    int valueTypeIndex;
    java.util.Vector vecPblArr = new java.util.Vector();
    DisplayListCacheItem[] listPageBreaks = lc.getItemListPageBreaks();
    
    for (int i=0; i<listPageBreaks.length; i++) {
      // Each cached page break's action handler lists its inner loops. Only page breaks that have
      // inner loops add an array to vecPblArr.
      PageBreakActionInnerLoop[] listPbActionInnerLoops = listPageBreaks[i].getProxyDataRecord().getHttpPageBreak().getPageBreakActionHandler().getPageBreakActionsInnerLoops();
      if (listPbActionInnerLoops.length > 0) {
        countInnerLoops += listPbActionInnerLoops.length;
        vecPblArr.addElement(listPbActionInnerLoops);
      }
    }
    
    response.println("<FORM style=\"display: inline\" NAME=\"askCreateNewVarForm\" ACTION=\"" + request.getRequest() + "\" METHOD=\"POST\">");
    response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"index\" VALUE=\"" + index + "\">");
    response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"displayIndex\" VALUE=\"" + displayIndex + "\">");
    response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"action\" VALUE=\"doCreateNewVar\">");
    // The back link is carried only when one was given. It is kept Base64-encoded as received and
    // HTML-escaped for the attribute.
    if (askCreateNewVarBackHrefB64.length() > 0) {
      response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"askCreateNewVarBackHrefB64\" VALUE=\"" + Lib.toHtmlText(askCreateNewVarBackHrefB64) + "\">");
    }
    response.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=2>");
    
    response.println("<TR BGCOLOR=\"#EEEEEE\">");
    response.println("<TD NOWRAP class=\"smallFormText\">&nbsp;Var Name:&nbsp;<FONT COLOR=RED>*</FONT>&nbsp;</TD>");
    // The name field is pre-filled from the request, so the Continue buttons of the initial-value
    // error pages reopen this form with the typed name.
    response.println("<TD NOWRAP>&nbsp;<INPUT class=\"smallFormText\" TYPE=\"TEXT\" NAME=\"javaVarName\" VALUE=\"" + Lib.toHtmlText(request.getParameterString("javaVarName")) + "\" SIZE=\"28\" MAXLENGTH=\"128\">&nbsp;</TD>");
    response.println("</TR>");

    response.println("<TR BGCOLOR=\"#EEEEEE\">");
    response.println("<TD NOWRAP class=\"smallFormText\">&nbsp;Var Scope:&nbsp;</TD>");
    response.print("<TD NOWRAP>&nbsp;<SELECT class=\"smallFormText\" NAME=\"varScope\" SIZE=" + (3 + countInnerLoops) +">");
    
    // Scope 3 is pre-selected. The option texts come from ProxySnifferVar.scopeToString, and
    // inner-loop options use the text for scope 0 followed by the loop description.
    response.print("<OPTION class=\"smallFormText\" VALUE=\"3\" selected>[" + ProxySnifferVar.scopeToString(3) + " var]" + "</OPTION>");
    response.print("<OPTION class=\"smallFormText\" VALUE=\"2\">[" + ProxySnifferVar.scopeToString(2) + " var]" + "</OPTION>");
    response.print("<OPTION class=\"smallFormText\" VALUE=\"1\">[" + ProxySnifferVar.scopeToString(1) + " var]" + "</OPTION>");
    
    for (int v1=0; v1<vecPblArr.size(); v1++) {
      PageBreakActionInnerLoop[] listPbActionInnerLoops = (PageBreakActionInnerLoop[])vecPblArr.elementAt(v1);
      for (int v2=0; v2<listPbActionInnerLoops.length; v2++) {
        response.print("<OPTION class=\"smallFormText\" VALUE=\"" + listPbActionInnerLoops[v2].getUniqueKey() + "\">[" + ProxySnifferVar.scopeToString(0) + " var] " + Lib.toHtmlText(listPbActionInnerLoops[v2].getLoopDescription()) + "</OPTION>");
      }
    }
    
    response.println("</SELECT>&nbsp;</TD>");
    response.println("</TR>");
    
    response.println("<TR BGCOLOR=\"#EEEEEE\">");
    response.println("<TD NOWRAP class=\"smallFormText\" VALIGN=TOP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=3><BR>&nbsp;Initial Value:&nbsp;</TD>");

    response.print("<TD NOWRAP><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");    
    // The constant-text radio (value 1) is checked by default. Focusing its text field checks it
    // again, at index 0 of the group.
    response.print("<TR><TD NOWRAP><INPUT TYPE=RADIO NAME=\"initialValueType\" VALUE=\"1\" CHECKED></TD><TD class=\"smallFormText\" NOWRAP><INPUT TYPE=\"TEXT\" class=\"smallFormText\" NAME=\"initialValueText\" VALUE=\"\" SIZE=\"25\" MAXLENGTH=\"256\" onFocus=\"document.askCreateNewVarForm.initialValueType[0].checked=true;\">&nbsp;</TD></TR>");
    response.print("<TR><TD NOWRAP style=\"padding-top:2px\"><INPUT TYPE=RADIO NAME=\"initialValueType\" VALUE=\"0\"></TD><TD class=\"smallFormText\" NOWRAP>null&nbsp;</TD></TR>");
    response.print("<TR><TD NOWRAP style=\"padding-top:2px\"><INPUT TYPE=RADIO NAME=\"initialValueType\" VALUE=\"2\"></TD><TD class=\"smallFormText\" NOWRAP>current user counter (0,1,2..)&nbsp;</TD></TR>");
    response.print("<TR><TD NOWRAP style=\"padding-top:2px\"><INPUT TYPE=RADIO NAME=\"initialValueType\" VALUE=\"3\"></TD><TD class=\"smallFormText\" NOWRAP>loop counter (0,1,2..)&nbsp;</TD></TR>"); 
    // The inner-loop counter radio (value 4) exists only when some page break has an inner loop.
    // When it is present, every later radio moves down one position.
    if (countInnerLoops > 0) {
      response.print("<TR><TD NOWRAP style=\"padding-top:2px\"><INPUT TYPE=RADIO NAME=\"initialValueType\" VALUE=\"4\"></TD><TD class=\"smallFormText\" NOWRAP>inner loop counter (0,1,2..)&nbsp;</TD></TR>");
    }
    // The label shows the server clock at the time the page is drawn, as a sample value.
    response.print("<TR><TD NOWRAP style=\"padding-top:2px\"><INPUT TYPE=RADIO NAME=\"initialValueType\" VALUE=\"5\"></TD><TD class=\"smallFormText\" NOWRAP>system time milliseconds (e.g. " + System.currentTimeMillis() + ")&nbsp;</TD></TR>");
    response.print("<TR><TD NOWRAP style=\"padding-top:2px\"><INPUT TYPE=RADIO NAME=\"initialValueType\" VALUE=\"6\"></TD><TD class=\"smallFormText\" NOWRAP>load source IP host name&nbsp;</TD></TR>"); 
    response.print("<TR><TD NOWRAP style=\"padding-top:2px\"><INPUT TYPE=RADIO NAME=\"initialValueType\" VALUE=\"7\"></TD><TD class=\"smallFormText\" NOWRAP>load source IP address&nbsp;</TD></TR>");
    // position of the next radio button within the initialValueType group; shifts by one when the inner loop option is shown
    valueTypeIndex = 7;    
    
    // Without inner loops the radios run 1, 0, 2, 3, 5, 6, 7, 8, so the date radio is at index 7.
    // With inner loops, 4 is inserted after 3 and the date radio moves to index 8.
    if (countInnerLoops > 0) {
      valueTypeIndex++;
    }
    response.print("<TR><TD NOWRAP style=\"padding-top:2px\"><INPUT TYPE=RADIO NAME=\"initialValueType\" VALUE=\"8\"></TD><TD class=\"smallFormText\" NOWRAP>current date and time:&nbsp;</TD></TR>"); 
    // The help popup opens with the current format and day offset taken from the form, so the
    // value can be previewed before the var is defined.
    response.print("<TR><TD NOWRAP class=\"smallFormText\">&nbsp;</TD><TD class=\"smallFormText\" NOWRAP>format: <INPUT TYPE=\"TEXT\" class=\"smallFormText\" NAME=\"dateAndTimeFormat\" VALUE=\"yyyy-MM-dd\" SIZE=\"20\" MAXLENGTH=\"256\" onFocus=\"document.askCreateNewVarForm.initialValueType[" + valueTypeIndex + "].checked=true;\">&nbsp;<A HREF=\"javascript:PopopVarHandlerTestStandAloneVarDateAndTime(document.askCreateNewVarForm.dateAndTimeFormat.value,document.askCreateNewVarForm.dateAndTimeDayOffset.value)\" onClick=\"document.askCreateNewVarForm.initialValueType[" + valueTypeIndex + "].checked=true;\"><IMG SRC=\"/syteto/webadmininterface/htdocs/smallInfoTransp.gif\" WIDTH=13 HEIGHT=11 BORDER=0 TITLE=\"Help\"></A>&nbsp;</TD></TR>");
    response.print("<TR><TD NOWRAP class=\"smallFormText\">&nbsp;</TD><TD class=\"smallFormText\" NOWRAP>day offset: " + selectDaysOffset("dateAndTimeDayOffset", valueTypeIndex) + "</TD></TR>");
    response.print("<TR><TD NOWRAP class=\"smallFormText\">&nbsp;</TD><TD class=\"smallFormText\" NOWRAP>time zone: " + selectTimeZone("dateAndTimeTimeZone", ZoneTime.getDefaultTimeZone(), valueTypeIndex) + "</TD></TR>");
    
    // Each later option group takes the next position: the random number radio sits at 8 or 9, and
    // the system property radio at 9 or 10.
    valueTypeIndex++;
    response.print("<TR><TD NOWRAP style=\"padding-top:2px\"><INPUT TYPE=RADIO NAME=\"initialValueType\" VALUE=\"9\"></TD><TD class=\"smallFormText\" NOWRAP>random number:&nbsp;</TD></TR>"); 
    // The default range 1000000 to 9999999 passes the check in doCreateNewVar (start >= 0 and end
    // > start). MAXLENGTH 18 keeps the digits inside the range of a long.
    response.print("<TR><TD NOWRAP class=\"smallFormText\">&nbsp;</TD><TD class=\"smallFormText\" NOWRAP>start range: <INPUT TYPE=\"TEXT\" class=\"smallFormText\" NAME=\"randomNumberStartRange\" VALUE=\"1000000\" SIZE=\"18\" MAXLENGTH=\"18\" onFocus=\"document.askCreateNewVarForm.initialValueType[" + valueTypeIndex + "].checked=true;\">&nbsp;</TD></TR>");
    response.print("<TR><TD NOWRAP class=\"smallFormText\">&nbsp;</TD><TD class=\"smallFormText\" NOWRAP>end range:&nbsp;&nbsp;<INPUT TYPE=\"TEXT\" class=\"smallFormText\" NAME=\"randomNumberEndRange\" VALUE=\"9999999\" SIZE=\"18\" MAXLENGTH=\"18\" onFocus=\"document.askCreateNewVarForm.initialValueType[" + valueTypeIndex + "].checked=true;\">&nbsp;</TD></TR>");
    response.print("<TR><TD NOWRAP class=\"smallFormText\">&nbsp;</TD><TD class=\"smallFormText\" NOWRAP><INPUT TYPE=\"CHECKBOX\" NAME=\"randomNumberFillLeadingZeros\" VALUE=\"1\" class=\"smallFormText\" style=\"margin-left:0px\" onFocus=\"document.askCreateNewVarForm.initialValueType[" + valueTypeIndex + "].checked=true;\" onChange=\"document.askCreateNewVarForm.initialValueType[" + valueTypeIndex + "].checked=true;\">fill leading zeros&nbsp;</TD></TR>");

    valueTypeIndex++;
    response.print("<TR><TD NOWRAP style=\"padding-top:2px\"><INPUT TYPE=RADIO NAME=\"initialValueType\" VALUE=\"10\"></TD><TD class=\"smallFormText\" NOWRAP>java system property:&nbsp;</TD></TR>"); 
    response.print("<TR><TD NOWRAP class=\"smallFormText\">&nbsp;</TD><TD class=\"smallFormText\" NOWRAP>key: <INPUT TYPE=\"TEXT\" class=\"smallFormText\" NAME=\"systemPropertyKey\" SIZE=\"25\" MAXLENGTH=\"512\" onFocus=\"document.askCreateNewVarForm.initialValueType[" + valueTypeIndex + "].checked=true;\">&nbsp;</TD></TR>");
    response.print("<TR><TD NOWRAP class=\"smallFormText\">&nbsp;</TD><TD class=\"smallFormText\" NOWRAP>default value: <INPUT TYPE=\"TEXT\" class=\"smallFormText\" NAME=\"systemPropertyKeyDefaultValue\" SIZE=\"25\" MAXLENGTH=\"8192\" onFocus=\"document.askCreateNewVarForm.initialValueType[" + valueTypeIndex + "].checked=true;\">&nbsp;</TD></TR>");

    response.println("</TABLE></TD>");
    response.println("</TR>");

    response.println("</TABLE>");
    response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=10><BR>");
    
    response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
    response.println("<TD NOWRAP class=\"smallFormText\"><INPUT TYPE=\"SUBMIT\" VALUE=\" Define Var \" class=\"smallFormText\"></TD>");
    response.println("<TD NOWRAP class=\"smallFormText\">&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<FONT COLOR=RED>* required</FONT></TD>");
    response.println("</TR></TABLE>");
    
    response.println("</FORM>");
    response.println("<script type=\"text/javascript\">");
    response.println("<!--");
    // Moves the cursor into the name field once the browser reaches this script.
    response.println("document.askCreateNewVarForm.javaVarName.focus();");
    response.println("// -->");
    response.println("</script>");
  }
    


/**
 * Form for a user input field. It posts action=addUserInputField, which doAddUserInputField
 * handles and which requires both the name and the label. The scope row is text only, because that
 * method creates the var with scope 3 whatever is posted. The real-time checkbox is sent only when
 * it is ticked.
 */
private static void inputFormDefineUserInputField(HttpRequest request,HttpResponse response,int index,int displayIndex,String backHrefB64) {

	response.println("<FORM NAME=\"askUserInputFieldForm\" style=\"display: inline\" ACTION=\""+request.getRequest()+"\" METHOD=\"POST\">");
	response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"index\" VALUE=\""+index+"\">");
	response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"displayIndex\" VALUE=\""+displayIndex+"\">");
	response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"action\" VALUE=\"addUserInputField\">");
	// The back link is passed on only when given, in the addUserInputFieldBackHrefB64 field.
	if (backHrefB64.length()>0) {
		response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"addUserInputFieldBackHrefB64\" VALUE=\""+Lib.toHtmlText(backHrefB64)+"\">");
	}
	response.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=1>");
	response.println("<TR BGCOLOR=\"#EEEEEE\">");
	response.println("<TD NOWRAP>&nbsp;<B>Var Name:</B>&nbsp;<SMALL><FONT COLOR=RED>*</FONT></SMALL>&nbsp;</B></TD>");
	response.println("<TD NOWRAP>&nbsp;<INPUT TYPE=TEXT class=\"smallFormText\" NAME=\"javaVarName\" VALUE=\"\" SIZE=\"24\" MAXLENGTH=\"128\">&nbsp;</TD>");
	response.println("</TR>");
	response.println("<TR BGCOLOR=\"#EEEEEE\">");
	response.println("<TD NOWRAP>&nbsp;<B>Var Label Text</B>:&nbsp;<SMALL><FONT COLOR=RED>*</FONT></SMALL>&nbsp;</B></TD>");
	response.println("<TD NOWRAP>&nbsp;<INPUT TYPE=TEXT class=\"smallFormText\" NAME=\"varLabelText\" VALUE=\"\" SIZE=\"24\" MAXLENGTH=\"128\">&nbsp;</TD>");
	response.println("</TR>");
  response.println("<TR BGCOLOR=\"#EEEEEE\">");
  response.println("<TD NOWRAP>&nbsp;Default Value:&nbsp;</B></TD>");
  response.println("<TD NOWRAP>&nbsp;<INPUT TYPE=TEXT class=\"smallFormText\" NAME=\"defaultValue\" VALUE=\"\" SIZE=\"24\" MAXLENGTH=\"128\">&nbsp;</TD>");
  response.println("</TR>");
	response.println("<TR BGCOLOR=\"#EEEEEE\">");
	response.println("<TD NOWRAP HEIGHT=22>&nbsp;Var Scope:&nbsp;</TD>");
	response.println("<TD>&nbsp;["+ProxySnifferVar.scopeToString(3)+" var]&nbsp;</TD>");
	response.println("</TR>");
	response.println("<TR>");
	response.println("<TD NOWRAP HEIGHT=22 COLSPAN=2 STYLE=\"padding-bottom:12px\">&nbsp;<B><SMALL><FONT COLOR=RED>* required</FONT></SMALL></B></TD>");
	response.println("</TR>");
  response.println("<TR>");
  response.println("<TD NOWRAP COLSPAN=2><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0></TR>");
  response.print("<TD NOWRAP><INPUT TYPE=\"CHECKBOX\" NAME=\"enableValueChangesAtRealTime\" VALUE=\"1\"></TD>");
  response.print("<TD NOWRAP>Enable Value Changes in Real-Time - During Test Execution</TD>");
  response.println("</TR></TABLE></TD>");
  response.println("</TR>");
	response.println("</TABLE>");
	response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=10><BR>");
	response.println("<INPUT TYPE=\"SUBMIT\" class=\"smallFormText\" VALUE=\"Add\">");
	response.println("</FORM>");

} // inputFormDefineUserInputField

	/**
	 * Prints the headline for an assigner type code. Codes 13 and 24 print the same text, and a
	 * code that is not listed prints nothing. Only type 21 shows its parameter name, escaped
	 * through Lib.toHtmlText.
	 */
	private static void displayVarAssignerType(HttpResponse response,int varType,String paramName) {

		switch (varType) {
			case 20:
				response.println("<B>Assign Var to CGI Parameter</B><BR>");
				break;
			case 21:
				response.println("<B>Assign Var to Parameter<BR>");
        response.println("'"+Lib.toHtmlText(paramName)+"'</B><BR>");
				break;
			case 11:
				response.println("<B>Assign Var to Text Line Pattern</B><BR>");
				break;
			case 12:
				response.println("<B>Assign Var to Multipart Form</B><BR>");
				break;
			case 13:
				response.println("<B>Assign Var to Request-Content Pattern</B><BR>");
				break;
			case 24:
				response.println("<B>Assign Var to Request-Content Pattern</B><BR>");
				break;
			case 14:
				response.println("<B>Assign Var to Request-File Pattern</B><BR>");
				break;
			case 18:
				response.println("<B>Assign Var to HTTP Header Field</B><BR>");
				break;
			case 22:
				response.println("<B>Assign Var to HTTP Header Field Pattern</B><BR>");
				break;
			case 17:
				response.println("<B>Assign Var to Protocol / Host / Port</B><BR>");
				break;
			case 23:
				response.println("<B>Assign Var to XML Request Data</B><BR>");
				break;
			case 25:
				response.println("<B>Assign Var to G-PROTOBUF Request Data</B><BR>");
				break;
		}

	} // displayVarAssignerType

	/**
	 * Shows a load test plug-in's stored settings together with the name, parameter labels and
	 * description that the plug-in class reports. The class is defined from the stored code in a
	 * new GenericPluginClassLoader built on the external resources. execute calls this only when
	 * the key exists, and the cast assumes the source is a plug-in.
	 */
	private void displayLoadtestPlugin(HttpRequest request,HttpResponse response,int index,int displayIndex,DisplayListCache dataRecordDisplayListCache,ProxySnifferVarSourceHandler varSourceHandler,LoadtestExternalResources loadtestExternalResources,String sourceUniqueKey) {

		ProxySnifferVarSourceLoadtestPlugin loadtestPlugin = (ProxySnifferVarSourceLoadtestPlugin)varSourceHandler.getVarSource(sourceUniqueKey);
		GenericPluginClassLoader            classLoader    = new GenericPluginClassLoader(loadtestExternalResources);
		classLoader.defineClass(loadtestPlugin.getPluginClassName(),loadtestPlugin.getPluginCode(),loadtestPlugin.getFileLastModified());
		String backHref = request.getRequest()+"?index="+index+"&displayIndex="+displayIndex;
		response.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=1><TR>");
		response.println("<TD NOWRAP><B>Load Test Plug-in Details:</B></TD>");
		response.println("<TD WIDTH=100% ALIGN=RIGHT><A HREF=\""+backHref+"\"><IMG SRC=\"/syteto/webadmininterface/htdocs/arrowRedLeft13x15.gif\" WIDTH=13 HEIGHT=15 BORDER=0 TITLE=\"Back\"></A></TD>");
		response.println("<TD>&nbsp;</TD>");
		response.println("</TR></TABLE>");
		response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=8><BR>");
		response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=1>");
		response.println("<TR BGCOLOR=\"#CCCCCC\">");
		response.println("<TD NOWRAP class=\"smallFormText\">&nbsp;<B>Plug-in #"+loadtestPlugin.getPluginNr()+":</B>&nbsp;</TD>");
		response.println("<TD NOWRAP class=\"smallFormText\">&nbsp;<B>"+Lib.toHtmlText(classLoader.getPluginName())+"</B>&nbsp;</TD>");
		response.println("</TR>");
		response.println("<TR BGCOLOR=\"#EEEEEE\">");
		response.println("<TD NOWRAP class=\"smallFormText\">&nbsp;Class:&nbsp;</TD>");
		response.println("<TD NOWRAP class=\"smallFormText\">&nbsp;"+loadtestPlugin.getPluginClassName()+".class&nbsp;</TD>");
		response.println("</TR>");
	  response.println("<TR BGCOLOR=\"#EEEEEE\">");
	  response.println("<TD NOWRAP class=\"smallFormText\">&nbsp;Constructed:&nbsp;</TD>");
	  response.println("<TD NOWRAP class=\"smallFormText\">&nbsp;"+ProxySnifferVarSourceLoadtestPlugin.constructScopeToString(loadtestPlugin.getConstructScope())+"&nbsp;</TD>");
	  response.println("</TR>");
	  // The execution text is the before/after wording, a space, and the scope text.
	  String executedBeforeText = ProxySnifferVarSourceLoadtestPlugin.executedBeforeToString(loadtestPlugin.isExecutedBefore());
	  String execScopeText = executedBeforeText+" "+ProxySnifferVarSourceLoadtestPlugin.execScopeToString(loadtestPlugin.getExecScope());
	  // execution bound to a single data record: link to that record
	  if (loadtestPlugin.getExecScope()==5) {
		  // The record id is looked up in the display list. A record that is no longer listed
		  // shows "??? <undefined>", with the angle brackets written as numeric entities.
		  DisplayListCacheItem item = dataRecordDisplayListCache.getItem(loadtestPlugin.getUrlDataRecordId());
		  if (item!=null) {
		  	String href = "/syteto/webadmininterface/htdocs/dataRecordDetails.html?displayIndex="+item.getDisplayIndex();
		  	execScopeText += " <A HREF=\""+href+"\" TARGET=\"_parent\" class=\"smallFormText\">"+item.getDisplayIndex()+"</A>";
		  }
		  else {
		  	execScopeText += " ??? &#060;undefined&#062;";
		  }
	  }
	  response.println("<TR BGCOLOR=\"#EEEEEE\">");
	  response.println("<TD NOWRAP class=\"smallFormText\">&nbsp;Execution:&nbsp;</TD>");
	  response.println("<TD NOWRAP class=\"smallFormText\">&nbsp;"+execScopeText+"&nbsp;</TD>");
	  response.println("</TR>");
	  boolean mandatoryInputParameterDisplayed = false;
	  String[] inputParameterLabels = classLoader.getInputParameterLabels();
	  int allowOptionalInputParameter = classLoader.allowOptionalInputParameter();
	  if (inputParameterLabels.length>0) {
		  for (int i=0;i<inputParameterLabels.length;i++) {
		  	// A parameter is mandatory unless optional parameters are allowed (the limit is not
		  	// -1) and its index is at or past that limit. With 3 labels and a limit of 1,
		  	// parameter 1 is mandatory and parameters 2 and 3 are optional. With -1, all three are
		  	// mandatory.
		  	boolean isMandatoryInputParameter = !(allowOptionalInputParameter!=-1 && i>=allowOptionalInputParameter);
		  	String mandatoryMarker = "<FONT COLOR=\"RED\">*</FONT>&nbsp;";
        if (!isMandatoryInputParameter) {
      	  mandatoryMarker = "";
        }
		  	else {
		  		// Recording that a starred row was printed lets the legend below appear only when
		  		// a star is on the page.
		  		mandatoryInputParameterDisplayed = true;
		  	}
			  response.println("<TR BGCOLOR=\"#EEEEEE\">");
			  response.println("<TD NOWRAP class=\"smallFormText\">&nbsp;Input Param. "+(i+1)+":&nbsp;"+mandatoryMarker+"</TD>");
			  response.println("<TD NOWRAP class=\"smallFormText\">&nbsp;"+Lib.toHtmlText(inputParameterLabels[i])+"&nbsp;</TD>");
			  response.println("</TR>");
		  }
	  }
	  boolean mandatoryOutputParameterDisplayed = false;
	  String[] outputParameterLabels = classLoader.getOutputParameterLabels();
	  int allowOptionalOutputParameter = classLoader.allowOptionalOutputParameter();
	  if (outputParameterLabels.length>0) {
		  for (int i=0;i<outputParameterLabels.length;i++) {
		  	boolean isMandatoryOutputParameter = !(allowOptionalOutputParameter!=-1 && i>=allowOptionalOutputParameter);
		  	String mandatoryMarker = "<FONT COLOR=\"RED\">*</FONT>&nbsp;";
        if (!isMandatoryOutputParameter) {
      	  mandatoryMarker = "";
        }
		  	else {
		  		mandatoryOutputParameterDisplayed = true;
		  	}
			  response.println("<TR BGCOLOR=\"#EEEEEE\">");
			  response.println("<TD NOWRAP class=\"smallFormText\">&nbsp;Output Param. "+(i+1)+":&nbsp;"+mandatoryMarker+"</TD>");
			  response.println("<TD NOWRAP class=\"smallFormText\">&nbsp;"+Lib.toHtmlText(outputParameterLabels[i])+"&nbsp;</TD>");
			  response.println("</TR>");
		  }
	  }
		response.println("</TABLE>");
		if (mandatoryInputParameterDisplayed || mandatoryOutputParameterDisplayed) {
			response.println("<FONT COLOR=\"RED\" class=\"smallFormText\">&nbsp;&nbsp;*&nbsp;mandatory</FONT></FONT><BR>");
		}
		// The description is HTML-escaped first, so the BR tags that then replace line breaks are
		// not escaped themselves.
		String description = Lib.replaceTextPattern(Lib.toHtmlText(classLoader.getPluginDescription()),"\n","<BR>",0);
    response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=8><BR>");
		response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=1>");
    response.println("<TR>");
    response.println("<TD VALIGN=TOP NOWRAP class=\"smallFormText\">&nbsp;Description:&nbsp;</TD>");
    response.println("<TD VALIGN=TOP class=\"smallFormText\">"+description+"</TD>");
    response.println("</TR>");
    response.println("</TABLE>");
		response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=8><BR>");
		response.println("<HR class=\"almostBlackHR\">");

	} // displayLoadtestPlugin

/**
 * Lists every type 6 var source as an inline script, sorted by title, each with a delete link, a
 * details link and its execution scope. Both links bring uniqueKeyB64 back to execute. execute
 * decodes it and checks it against the source handler before it calls askDeleteInlineScript or
 * displayInlineScript.
 */
private void displayAllInlineScripts(HttpRequest request,HttpResponse response,int index,int displayIndex,ProxySnifferVarSourceHandler varSourceHandler,DisplayListCache dataRecordDisplayListCache) {

	response.println(xxxImg(1,10)+"<BR>");
	response.println("<HR class=\"almostBlackHR\">");
	response.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=0 WIDTH=100% BGCOLOR=\"#999999\"><TR>");
	response.println("<TD NOWRAP>&nbsp;<B>Inline Scripts:</B></TD>");
	// The Add button opens the parent page's overlay with an empty mode and key. The Modify button
	// in displayInlineScript passes loadAddedInlineScript and the script's key.
	response.println("<TD NOWRAP ALIGN=RIGHT><BUTTON TYPE=\"BUTTON\" class=\"smallFormTextBold\" onclick=\"parent.overlayDefineInlineScriptOn('"+index+"','"+displayIndex+"','Add Inline Script','','')\">Add Inline Script...</BUTTON></TD>");
	response.println("<TD>&nbsp;</TD>");
	response.println("</TR></TABLE>");

	// var sources of type inline script
	ProxySnifferVarSourceDataInstance[] instances = varSourceHandler.getVarSources(6);
	ProxySnifferVarSourceInlineScript[] inlineScripts = new ProxySnifferVarSourceInlineScript[instances.length];
	for (int i=0;i<instances.length;i++) {
		// The cast assumes that every type 6 source is an inline script.
		inlineScripts[i] = (ProxySnifferVarSourceInlineScript)instances[i];
	}
	ProxySnifferVarSourceInlineScript.sortByScriptTitle(inlineScripts);
	for (ProxySnifferVarSourceInlineScript inlineScript : inlineScripts) {
		// Every link on a row starts from the same base, which keeps index and displayIndex.
		String hrefKeyValues = request.getRequest()+"?index="+index+"&displayIndex="+displayIndex;
  	String uniqueKeyB64  = Base64Encoder.encodeForCGI(inlineScript.getUniqueKey());
  	String hrefKeyValuesAskDeleteInlineScript    = hrefKeyValues+"&action=askDeleteInlineScript&uniqueKeyB64="+uniqueKeyB64;
  	String hrefKeyValuesDataRecordDisplayInline = hrefKeyValues+"&action=displayInlineScript&uniqueKeyB64="+uniqueKeyB64;
  	String execScopeToString = ProxySnifferVarSourceInlineScript.execScopeToString(inlineScript.getExecScope()).toLowerCase();
  	// For a script bound to a data record, HTTP records get a link to their details page and other
  	// records show only their number. A record missing from the display list adds nothing.
  	if (inlineScript.isExecScopeBoundToDataRecordId()) {
  		DisplayListCacheItem item = dataRecordDisplayListCache.getItem(inlineScript.getDataRecordId());
	  	if (item!=null) {
	  		ProxyDataRecord proxyDataRecord = item.getProxyDataRecord();
	  		if (proxyDataRecord!=null) {
		  		if (proxyDataRecord.getDataType()==ProxyDataRecord.DATA_TYPE_HTTP_DATA) {
                String href = "/syteto/webadmininterface/htdocs/dataRecordDetails.html?displayIndex="+item.getDisplayIndex();
                // The context is Base64-encoded as a whole, even though it already holds the key
                // in Base64. The action string with its & and = signs then travels as a single
                // parameter value.
                String varHandlerContext      = "&action=displayInlineScript&uniqueKeyB64="+uniqueKeyB64;
                String varHandlerContextB64   = Base64Encoder.encodeForCGI(varHandlerContext);
		  		  String dataRecordLinkKeyValues  = "&varHandlerContextB64="+varHandlerContextB64;
		  	  	String dataRecordHref           = href+dataRecordLinkKeyValues;
			      execScopeToString += " <A HREF=\""+dataRecordHref+"\" TARGET=\"_parent\">"+item.getDisplayIndex()+"</A>";
		  	  }
		  	  else {
		  	  	execScopeToString += " "+item.getDisplayIndex();
		  	  }
	  		}
	  	}
  	}
    // Each script gets its own one-row table.
    response.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=0 BGCOLOR=\"#EEEEEE\">");
    response.println("<TR BGCOLOR=\"#EEEEEE\">");
  	response.println("<TD NOWRAP>&nbsp;"+deleteInlineScriptImg(hrefKeyValuesAskDeleteInlineScript)+"&nbsp;</TD>");
  	response.println("<TD WIDTH=26>"+xxxImg(26,1)+"</TD>");
  	response.println("<TD>"+inlineScriptDetails(hrefKeyValuesDataRecordDisplayInline)+"</TD>");
    response.println("<TD NOWRAP WIDTH=100%>&nbsp;"+Lib.toHtmlText(inlineScript.getInlineScriptTitle())+"&nbsp;&nbsp;["+execScopeToString+"]</TD>");
  	response.println("</TR>");
		response.println("</TABLE>");
	}
	// "[none]" is printed below the heading when no type 6 source exists.
	if (instances.length==0) {
	  response.println("&nbsp;[none]<BR>");
	}

} // displayAllInlineScripts

/**
 * Confirmation for deleting one inline script. Yes posts doDeleteInlineScript with the key
 * Base64-encoded again. No posts only index and displayIndex, and execute answers that with the
 * overview.
 */
private void askDeleteInlineScript(HttpRequest request,HttpResponse response,int index,int displayIndex,ProxySnifferVarSourceHandler varSourceHandler,String uniqueKey) {

	// execute checks that the key exists before calling this method. The cast assumes the source
	// is an inline script.
	ProxySnifferVarSourceInlineScript inlineScript = (ProxySnifferVarSourceInlineScript)varSourceHandler.getVarSource(uniqueKey);
	response.println("<B>Delete Inline Script<BR>");
  response.println("'"+Lib.toHtmlText(inlineScript.getInlineScriptTitle())+"' ?</B><BR>");
  response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=8><BR>");
	response.println("<FORM style=\"display: inline\" ACTION=\""+request.getRequest()+"\" METHOD=\"POST\">");
	response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"index\" VALUE=\""+index+"\">");
	response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"displayIndex\" VALUE=\""+displayIndex+"\">");
	response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"uniqueKeyB64\" VALUE=\""+Base64Encoder.encodeForCGI(uniqueKey)+"\">");
	response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"action\" VALUE=\"doDeleteInlineScript\">");
	response.println("<INPUT TYPE=\"SUBMIT\" VALUE=\"Yes\">");
	response.println("</FORM>");
	response.println("<FORM style=\"display: inline\" ACTION=\""+request.getRequest()+"\" METHOD=\"POST\">");
	response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"index\" VALUE=\""+index+"\">");
	response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"displayIndex\" VALUE=\""+displayIndex+"\">");
  response.println("<INPUT TYPE=\"SUBMIT\" VALUE=\" No \">");
  response.println("</FORM>");
  response.println("<HR class=\"almostBlackHR\">");

} // askDeleteInlineScript



   /**
    * Read-only view of one inline script: execution scope, priority, timeout, input vars from its
    * assigners, output vars from its extractors, and the code in a disabled text area. The Modify
    * button passes index, displayIndex and the key to the parent page's overlay.
    */
   private void displayInlineScript(
         HttpRequest request, HttpResponse response, int index, int displayIndex,
         ProxySnifferVarHandler varHandler, 
         ProxySnifferVarSourceHandler varSourceHandler, String uniqueKey,
         DisplayListCache cache) {
      ProxySnifferVarSourceInlineScript inlineScriptVarSource =
            (ProxySnifferVarSourceInlineScript)varSourceHandler.getVarSource(uniqueKey);
      // The Back link drops the action, so following it leads to the overview.
      String backUrl = request.getRequest()+"?"+
            "index="+index+"&"+
            "displayIndex="+displayIndex;
      
      response.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=1><TR>");

      response.println("<TD NOWRAP><B>"+
            "Inline Script <FONT COLOR=BLUE>\'</FONT>"+
            Lib.toHtmlText(inlineScriptVarSource.getInlineScriptTitle())+
            "<FONT COLOR=BLUE>\'</FONT>:</B></TD>");
      
       response.println(
            "<TD WIDTH=100% ALIGN=RIGHT>"+
            "<A HREF=\""+backUrl+"\">"+
            "<IMG SRC=\"/syteto/webadmininterface/htdocs/arrowRedLeft13x15.gif"+
                  "\" WIDTH=13 HEIGHT=15 BORDER=0 TITLE=\"Back\"></A>"+
            "</TD>");
      
      response.println("<TD>&nbsp;</TD>");
      
      response.println("</TR></TABLE>");
      response.println(
            "<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=8><BR>");
         
      response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
      response.println("<TD NOWRAP><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=1>");
      
      // The scope text is escaped first and the record link is appended afterwards, so the link
      // markup is not escaped.
      String sExecScope = Lib.toHtmlText(ProxySnifferVarSourceInlineScript.execScopeToString(inlineScriptVarSource.getExecScope()));
      // exec scopes 7 to 10 are bound to a data record
      if (inlineScriptVarSource.getExecScope() == ProxySnifferVarSourceInlineScript.EXEC_SCOPE_LOOP_ITEM_START ||
            inlineScriptVarSource.getExecScope() == ProxySnifferVarSourceInlineScript.EXEC_SCOPE_LOOP_ITEM_END ||
            inlineScriptVarSource.getExecScope() == ProxySnifferVarSourceInlineScript.EXEC_SCOPE_URL_START ||
            inlineScriptVarSource.getExecScope() == ProxySnifferVarSourceInlineScript.EXEC_SCOPE_URL_END) {
         // A missing cache item adds nothing to the scope text. A non-HTTP record adds only its
         // number.
         DisplayListCacheItem displayListCacheItem =
               cache.getItem(inlineScriptVarSource.getDataRecordId());
         if (displayListCacheItem != null) {
            ProxyDataRecord dataRecord = displayListCacheItem.getProxyDataRecord();
            if (dataRecord != null &&
                  dataRecord.getDataType() == ProxyDataRecord.DATA_TYPE_HTTP_DATA) {
               String sDisplayIndex = ""+(displayListCacheItem.getDisplayIndex());
               String sUrlPlusAnchor =
                     "/syteto/webadmininterface/htdocs/dataRecordDetails.html"+
                     "?displayIndex="+sDisplayIndex;
               String sExtraParameters =
                     "&action=displayInlineScript"+
                     "&uniqueKeyB64="+Base64Encoder.encodeForCGI(uniqueKey);
               String sExtraParametersB64 = Base64Encoder.encodeForCGI(sExtraParameters);
               String sUrl = sUrlPlusAnchor+
                     "&varHandlerContextB64="+sExtraParametersB64;
               sExecScope += " "+
                     "<A HREF=\""+sUrl+"\" class=\"smallFormText\" TARGET=\"_parent\">"+
                     sDisplayIndex+"</A>";
            }
            else
               sExecScope += " "+displayListCacheItem.getDisplayIndex();
         }
      }
      response.println("<TR BGCOLOR=\"#EEEEEE\">");
      response.println("<TD NOWRAP class=\"smallFormText\">&nbsp;Execution:&nbsp;</TD>");
      response.println("<TD NOWRAP class=\"smallFormText\">&nbsp;"+sExecScope+"&nbsp;</TD>");
      response.println("</TR>");
      
      response.println("<TR BGCOLOR=\"#EEEEEE\">");
      response.println("<TD NOWRAP class=\"smallFormText\">&nbsp;Priority:&nbsp;</TD>");
      response.println("<TD NOWRAP class=\"smallFormText\">&nbsp;"+
            inlineScriptVarSource.getExecPriority()+"&nbsp;</TD>");
      response.println("</TR>");
      
      String sExecTimeout = "[No Timeout]";
      // -1 means no timeout. Any other value is shown in seconds, so 30 gives "30 Seconds".
      if (inlineScriptVarSource.getExecTimeout() != -1)
         sExecTimeout = ""+inlineScriptVarSource.getExecTimeout()+" "+"Seconds";
      response.println("<TR BGCOLOR=\"#EEEEEE\">");
      response.println("<TD NOWRAP class=\"smallFormText\">&nbsp;Timeout:&nbsp;</TD>");
      response.println("<TD NOWRAP class=\"smallFormText\">&nbsp;"+sExecTimeout+"&nbsp;</TD>");
      response.println("</TR>");

      
      // Assigners provide the script's input vars, sorted by input parameter number. Their var
      // names are printed without escaping.
      ProxySnifferVarAssignerInlineScript[] varAssignerInlineScript = 
            varHandler.getInlineScriptVarAssigners(uniqueKey);
      ProxySnifferVarAssignerInlineScript.sortByInputParamNr(
            varAssignerInlineScript);
      if (varAssignerInlineScript.length == 0) {
         response.println("<TR BGCOLOR=\"#EEEEEE\">");
         response.println("<TD NOWRAP class=\"smallFormText\">&nbsp;Input Vars:&nbsp;</TD>");
         response.println("<TD NOWRAP class=\"smallFormText\">&nbsp;[No Input Vars]&nbsp;</TD>");
         response.println("</TR>");
         }
      else {
         for (int ii = 0; ii < varAssignerInlineScript.length; ii++) {
            response.println("<TR BGCOLOR=\"#EEEEEE\">");
            response.println("<TD NOWRAP class=\"smallFormText\">&nbsp;Input Var "+
                  ((varAssignerInlineScript[ii]).getInputParamNr())+
                  ":&nbsp;</TD>");
            response.println("<TD NOWRAP class=\"smallFormText\">&nbsp;"+
                  ((varAssignerInlineScript[ii]).getVarName())+
                  "&nbsp;</TD>");
            response.println("</TR>");
            }
         }
      // Extractors provide the script's output vars, sorted by output parameter number, in the
      // same kind of rows.
      ProxySnifferVarExtractorInlineScript[] varExtractorInlineScript = 
            varHandler.getInlineScriptVarExtractors(uniqueKey);
      ProxySnifferVarExtractorInlineScript.sortByOutputParameterNr(
            varExtractorInlineScript);
      if (varExtractorInlineScript.length == 0) {
         response.println("<TR BGCOLOR=\"#EEEEEE\">");
         response.println("<TD NOWRAP class=\"smallFormText\">&nbsp;Output Vars:&nbsp;</TD>");
         response.println("<TD NOWRAP class=\"smallFormText\">&nbsp;[No Output Vars]&nbsp;</TD>");
         response.println("</TR>");
         }
      else {
         for (int ii = 0; ii < varExtractorInlineScript.length; ii++) {
            response.println("<TR BGCOLOR=\"#EEEEEE\">");
            response.println("<TD NOWRAP class=\"smallFormText\">&nbsp;Output Var "+
                  ((varExtractorInlineScript[ii]).getOutputParameterNr())+
                  ":&nbsp;</TD>");
            response.println("<TD NOWRAP class=\"smallFormText\">&nbsp;"+
                  ((varExtractorInlineScript[ii]).getVarName())+
                  "&nbsp;</TD>");
            response.println("</TR>");
            }
         }
      response.println("</TABLE></TD>");
      
      response.println(
            "<TD NOWRAP VALIGN=BOTTOM style=\"padding-left:20px;padding-bottom:1px\">"+
            "<BUTTON TYPE=\"BUTTON\" class=\"smallFormTextBold\" "+
            "onclick=\"parent.overlayDefineInlineScriptOn"+
            "('"+index+"','"+displayIndex+"','Modify Inline Script','loadAddedInlineScript','"+uniqueKey+"')\">"+
            "Modify Inline Script..."+
            "</BUTTON>"+
            "</TD>");

      response.println("</TR></TABLE>");

      response.println(
            "<FORM NAME=\"unusedTextareaForm\" style=\"display:inline\" ACTION=\""+request.getRequest()+"\" METHOD=\"POST\">");
      response.println(
            "<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=1 style=\"margin-top:2px\"><TR><TD NOWRAP>");
      // DISABLED prevents the code from being edited or submitted with the form. wrap=off together
      // with horizontal scrolling keeps long lines intact. The code goes through Lib.toHtmlText so
      // that markup in it shows as text.
      response.println(
          "<TEXTAREA DISABLED ROWS=\"15\" COLS=\"56\" NAME=\"readOnlyInlineScriptCode\" wrap=\"off\" "+
             "style=\"overflow-x:scroll;background-color:#EEEEEE;border-style:solid;border-width:1px; border-color:#999999\" "+
             "class=\"smallFormText\">"+
             Lib.toHtmlText(inlineScriptVarSource.getInlineScriptCode())+
          "</TEXTAREA>");
      response.println("</TD></TR></TABLE>");
      
      response.println("</FORM>");

      response.println(
            "<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=8><BR>");

      response.println(
            "<HR class=\"almostBlackHR\">");
            
      }

   
   /**
    * Confirmation form for deleting var handler declarations; it posts action=doDeleteAllVars. The
    * "all" box starts checked, and the four category boxes start checked and disabled. By default
    * only deleteAll=1 is sent, because browsers leave disabled fields out of a submission.
    */
   private void askDeleteAllVars(HttpRequest request, HttpResponse response,
         int displayIndex) {
      response.println("<script type=\"text/javascript\">");
      response.println("<!--");
      // toggleDeleteAllVars makes the first checkbox control the others. When it is checked, the
      // others are checked and disabled. When it is unchecked, they are cleared and enabled, so
      // each category can be chosen on its own. This relies on deleteAll being the first checkbox
      // in the form.
      response.println("function toggleDeleteAllVars() {");
      response.println("var cbNumber = 0;");
      response.println("var firstBoxChecked = true;");
      response.println("var inputs = document.askDeleteAllVarsForm.getElementsByTagName('input');");
      response.println("for (var i = 0; i < inputs.length; i++) {");
      response.println("  if(inputs[i].type == 'checkbox') {");
      response.println("    if (cbNumber == 0) {");
      response.println("      firstBoxChecked = inputs[i].checked;");
      response.println("      }");
      response.println("    else {");
      response.println("      if (!firstBoxChecked) {");
      response.println("        inputs[i].checked = false;");
      response.println("        inputs[i].disabled = false;");
      response.println("        }");
      response.println("      else {");
      response.println("        inputs[i].checked = true;");
      response.println("        inputs[i].disabled = true;");
      response.println("        }");
      response.println("      }");
      response.println("    cbNumber++;");
      response.println("    }");
      response.println("  }");
      response.println("}");
      response.println("// -->");
      response.println("</script>");
      
      
      response.println(
            "<FORM style=\"display: inline\" NAME=\"askDeleteAllVarsForm\" "+
            "ID=\"askDeleteAllVarsForm\" "+
            "ACTION=\""+request.getRequest()+"\" "+
            "METHOD=\"POST\">");

      response.println(
            "<INPUT TYPE=\"HIDDEN\" NAME=\"displayIndex\" VALUE=\""+displayIndex+"\">");
      response.println(
            "<INPUT TYPE=\"HIDDEN\" NAME=\"action\" VALUE=\"doDeleteAllVars\">");

      response.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=1 WIDTH=97%>");
      
      // The Back link keeps only displayIndex and drops the action, so it leads to the overview.
      String backUrl = request.getRequest()+"?"+
            "displayIndex="+displayIndex;
      
      response.println("<TR>");
       response.println("<TD NOWRAP COLSPAN=3>"+
             "<B>"+
             "Delete Var Handler Declarations"+
             "</B>"+
             "</TD>");
      response.println("<TD NOWRAP WIDTH=90% ALIGN=RIGHT>"+
            "<A HREF=\""+backUrl+"\" TITLE=\"Back\">"+
            "<IMG SRC=\"/syteto/webadmininterface/htdocs/arrowRedLeft13x15.gif"+
                  "\" WIDTH=13 HEIGHT=15 BORDER=0>"+
            "</A>"+
            "</TD>");
      response.println("</TR>");
      response.println("<TR>");
      // Clicking "all" runs the toggle. Unchecking it and ticking only "All Inline Scripts" posts
      // deleteInlineScripts=1 on its own.
      response.println("<TD NOWRAP>"+
            "<INPUT TYPE=\"CHECKBOX\" NAME=\"deleteAll\" VALUE=\"1\" CHECKED "+
            "onclick=\"toggleDeleteAllVars()\">"+
            "</TD>");
      response.println("<TD NOWRAP>"+
            "All Declarations, Inclusive All Vars and All External Resources"+
            "</TD>");
      response.println("<TD NOWRAP ROWSPAN=6><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=1></TD>");
      response.println("<TD NOWRAP ROWSPAN=6><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=1></TD>");
      response.println("</TR>");
      response.println("<TR>");
      response.println("<TD NOWRAP COLSPAN=2><HR class=\"almostBlackHR\"></TD>");
      response.println("</TR>");
      response.println("<TR>");
      response.println("<TD NOWRAP>"+
            "<INPUT TYPE=\"CHECKBOX\" NAME=\"deleteInputFiles\" VALUE=\"1\" CHECKED DISABLED>"+
            "</TD>");
      response.println("<TD NOWRAP>"+
            "All Input Files"+
            "</TD>");
      response.println("</TR>");
      response.println("<TR>");
      response.println("<TD NOWRAP>"+
            "<INPUT TYPE=\"CHECKBOX\" NAME=\"deleteInputFields\" VALUE=\"1\" CHECKED DISABLED>"+
            "</TD>");
      response.println("<TD NOWRAP>"+
            "All User Input Fields"+
            "</TD>");
      response.println("</TR>");
      response.println("<TR>");
      response.println("<TD NOWRAP>"+
            "<INPUT TYPE=\"CHECKBOX\" NAME=\"deleteInlineScripts\" VALUE=\"1\" CHECKED DISABLED>"+
            "</TD>");
      response.println("<TD NOWRAP>"+
            "All Inline Scripts"+
            "</TD>");
      response.println("</TR>");
      response.println("<TR>");
      response.println("<TD NOWRAP>"+
            "<INPUT TYPE=\"CHECKBOX\" NAME=\"deleteLoadtestPlugins\" VALUE=\"1\" CHECKED DISABLED>"+
            "</TD>");
      response.println("<TD NOWRAP>"+
            "All Plug-ins"+
            "</TD>");
      response.println("</TR>");
      response.println("<TR>");
      response.println("<TD NOWRAP COLSPAN=4 style=\"padding-top:14px\">"+
            "<INPUT TYPE=\"SUBMIT\" VALUE=\"Delete\">"+
            "</TD>");
      response.println("</TR>");

      response.println("</TABLE>");
      
      response.println("</FORM>");
      
      }
   
   
   /**
    * Applies the delete form. With deleteAll=1, the var source handler, the var handler and the
    * external resources are replaced through cmd by new empty instances, the parent page's icon
    * turns grey, and nothing else runs. Otherwise each ticked category is removed in turn: input
    * files, user input fields, inline scripts, then plug-ins. Both handlers are sent back through
    * cmd after each category.
    */
   private void doDeleteAllVars(HttpRequest request, HttpResponse response,
         ProxyAdminNetCmd adminNetCmd, ProxySnifferVarHandler varHandler, 
         ProxySnifferVarSourceHandler varSourceHandler, 
         LoadtestExternalResources extResources,
         DisplayListCache displayListCache) throws IOException {
      // Each flag is 1 only when its parameter is exactly 1. Any other value counts as 0.
      int deleteAll = (request.getParameterAsInt("deleteAll") == 1) ? 1 : 0;
      int deleteInputFiles =
            (request.getParameterAsInt("deleteInputFiles") == 1) ? 1 : 0;
      int deleteInputFields =
            (request.getParameterAsInt("deleteInputFields") == 1) ? 1 : 0;
      int deleteInlineScripts =
            (request.getParameterAsInt("deleteInlineScripts") == 1) ? 1 : 0;
      int deleteLoadtestPlugins =
            (request.getParameterAsInt("deleteLoadtestPlugins") == 1) ? 1 : 0;
      
      if (deleteAll == 1) {
         adminNetCmd.setVarSourceHandler(new ProxySnifferVarSourceHandler());
         adminNetCmd.setVarHandler(new ProxySnifferVarHandler());
         adminNetCmd.setExternalResources(new LoadtestExternalResources());
         response.println("<script type=\"text/javascript\">");
         response.println("<!--");
         // The external resources icon belongs to the parent page, so it is changed through
         // parent.document.
         response.println("parent.document.externalResourcesIcon.src = "+
               "'/syteto/webadmininterface/htdocs/externalResourcesSmallGray.gif';");
         response.println("// -->");
         response.println("</script>");
         return;
         }
      
      if (deleteInputFiles == 1) {
         // Sources of type 2 are the input files, as the cast shows. cleanupVarExtractors runs
         // after all of them have been removed, so it sees the updated source handler.
         ProxySnifferVarSourceDataInstance[] dataInstances = 
               varSourceHandler.getVarSources(2);
         for (ProxySnifferVarSourceDataInstance di : dataInstances)
            varSourceHandler.removeVarSource((ProxySnifferVarSourceTextfile)di);
         varHandler.cleanupVarExtractors(varSourceHandler);
         adminNetCmd.setVarSourceHandler(varSourceHandler);
         adminNetCmd.setVarHandler(varHandler); 
         }
   
      if (deleteInputFields == 1) {
         // User input fields (type 3) are removed together with the var of the same name, because
         // doAddUserInputField creates one var for each field.
         ProxySnifferVarSourceDataInstance[] dataInstances = 
               varSourceHandler.getVarSources(3);
         int numberVarSources = dataInstances.length;
         for (int ii = 0; ii < numberVarSources; ii++) {
            ProxySnifferVarSourceUserInputField varSource =
                  (ProxySnifferVarSourceUserInputField)dataInstances[ii];
            varSourceHandler.removeVarSource(varSource);
            varHandler.removeVar(varSource.getVarName());
            }
         adminNetCmd.setVarSourceHandler(varSourceHandler);
         adminNetCmd.setVarHandler(varHandler); 
         }
      
      if (deleteInlineScripts == 1) {
         ProxySnifferVarSourceDataInstance[] dataInstances = 
               varSourceHandler.getVarSources(6);
         int numberVarSources = dataInstances.length;
         for (int ii = 0; ii < numberVarSources; ii++) {
            ProxySnifferVarSourceInlineScript varSource =
                  (ProxySnifferVarSourceInlineScript)dataInstances[ii];
            // A script's extractors and assigners are deleted by the script's unique key before
            // its source is removed.
            varHandler.deleteInlineScriptVarExtractorsAndAssigners(varSource.getUniqueKey());
            varSourceHandler.remove(varSource.getUniqueKey());
            }
         adminNetCmd.setVarSourceHandler(varSourceHandler);
         adminNetCmd.setVarHandler(varHandler); 
         }
      
      if (deleteLoadtestPlugins == 1) {
         ProxySnifferVarSourceDataInstance[] dataInstances = 
               varSourceHandler.getVarSources(5);
         int numberVarSources = dataInstances.length;
         for (int ii = 0; ii < numberVarSources; ii++) {
            ProxySnifferVarSourceLoadtestPlugin varSource =
                  (ProxySnifferVarSourceLoadtestPlugin)dataInstances[ii];
            // The plug-in class is defined only to ask whether it implements the var handler
            // plug-in interface. removeVarHandlerAction runs only when getPluginsByClassName
            // returns exactly one source for that class name. The local handler is then replaced
            // by the one fetched from cmd, so the removals below and the final set call act on
            // that handler.
            try {
               GenericPluginClassLoader pluginLoader =
                     new GenericPluginClassLoader(extResources);
               pluginLoader.defineClass(
                     varSource.getPluginClassName(), varSource.getPluginCode(),
                     varSource.getFileLastModified());
               if (pluginLoader.hasVarHandlerPluginInterface()) {
                  ProxySnifferVarSourceLoadtestPlugin[] pluginsWithName = 
                        varSourceHandler.getPluginsByClassName(
                              varSource.getPluginClassName());
                  if (pluginsWithName.length == 1) {
                     pluginLoader.removeVarHandlerAction();
                     varHandler = adminNetCmd.getVarHandler();
                     }
                  }
               }
            catch (Throwable e) {
               // Any Throwable from defining or running the plug-in is logged, and the loop goes
               // on to remove the dependent sources, the dependent vars and the plug-in itself.
               Stdout.log(Level.ERROR, "Paritially failed to delete load test plug-in \""+
                     varSource.getPluginClassName()+"\"", e);
               }
            // Delete dependent var sources and vars:
            String[] keysToDelete = varSource.getDependentVarSourceKeys();
            for (int ii2 = 0; ii2 < keysToDelete.length; ii2++)
               varSourceHandler.removeVarSource(keysToDelete[ii2]);
            String[] varNamesToDelete = varSource.getDependentVarNames();
            for (int ii2 = 0; ii2 < varNamesToDelete.length; ii2++)
               varHandler.removeVar(varNamesToDelete[ii2]); 
            varHandler.deleteLoadtestPluginVarExtractorsAndAssigners(varSource.getUniqueKey());
            varSourceHandler.remove(varSource.getUniqueKey());
            // renumberPlugins runs inside the loop, after each removal.
            varSourceHandler.renumberPlugins();
            }
         // cleanupInvalidDataRecordId runs once, after all plug-ins are gone, and is given the
         // display list and the updated source handler.
         varHandler.cleanupInvalidDataRecordId(displayListCache,
               varSourceHandler);
         adminNetCmd.setVarSourceHandler(varSourceHandler);
         adminNetCmd.setVarHandler(varHandler); 
         }
      }

	// --- the actions that the forms and links of this iframe send (?action=..., index, displayIndex)

	public void execute(HttpRequest request, HttpResponse response, HttpdProperties properties) throws Exception {
		// The header with its popup scripts is written first, so every path below starts with it.
		htmlHeader(request, response);
		// Without a GUI license key no action runs; only the message and the footer are sent.
		if (ProxySnifferSettings.key == null) {
			response.println("<B>Invalid GUI License Key</B>");
			WebAdminLib.printHtmlFooter(response);
			return;
		}
		String action = request.getParameterString("action");
		int index = request.getParameterAsInt("index");
		int displayIndex = request.getParameterAsInt("displayIndex");
		// The handlers are fetched once per request from the admin host. Edits made on them are
		// stored only by the cmd set calls that follow each change.
		ProxyAdminNetCmd cmd = new ProxyAdminNetCmd(WebAdmin.adminHost, WebAdmin.adminPort);
		ProxySnifferVarHandler varHandler = cmd.getVarHandler();
		ProxySnifferVarSourceHandler varSourceHandler = cmd.getVarSourceHandler();
		LoadtestExternalResources externalResources = cmd.getExternalResources();
		// The display list comes from the session, so displayIndex refers to the list the user is
		// currently viewing.
		DisplayListCache cache = new DisplayListCache();
		cache.getFromSession(request);
		// dataRecord stays null when displayIndex is not a valid cache index. Both protobuf
		// actions then fail their guards.
		ProxyDataRecord dataRecord = cache.indexIsValid(displayIndex) ? cache.get(displayIndex).getProxyDataRecord() : null;
		// uniqueKeyB64 identifies a var source. Without it, the key is the empty string.
		String uniqueKey = (request.getParameter("uniqueKeyB64") == null) ? "" : Base64Decoder.decodeForCGI(request.getParameter("uniqueKeyB64"));
		// The name is trimmed here and again in doCreateNewVar and doAddUserInputField, so " x "
		// and "x" refer to the same var.
		String varName = request.getParameterString("javaVarName").trim();
		boolean pageDone = true;		// a form or an input error is shown instead of the overview

		// A plug-in update requested from the warning box runs before any action is dispatched.
		// Its form sends no action, so the request ends with the overview.
		if (request.getParameterAsInt("doUpdatePlugins") == 1) {
			CheckUpdatedLoadtestPlugins.doVarSourceHandlerUpdate(varSourceHandler, externalResources);
			cmd.setVarSourceHandler(varSourceHandler);
		}
		// The first chain draws pages that stand alone: forms, details and confirmations. An
		// action whose guard fails (unknown var, missing source, no data record) is not treated as
		// an error; it drops to the else part and ends in the overview. doCreateNewVar and
		// doAddUserInputField return true on success, which turns pageDone off so the overview
		// follows. On failure, their error page stands alone.
		if (action.equals("extractVarErrorHandling") && varHandler.getVar(varName) != null)
			displayExtractVarErrorHandling(request, response, index, displayIndex, varHandler.getVar(varName));
		else if (action.equals("askCreateNewVar"))
			inputFormDefineStandAloneVar(request, response, cache, index, displayIndex, request.getParameterString("askCreateNewVarBackHrefB64"));
		else if (action.equals("doCreateNewVar"))
			pageDone = !doCreateNewVar(request, response, cmd, varHandler);
		else if (action.equals("askUserInputField"))
			inputFormDefineUserInputField(request, response, index, displayIndex, request.getParameterString("addUserInputFieldBackHrefB64"));
		else if (action.equals("addUserInputField"))
			pageDone = !doAddUserInputField(request, response, cmd, varHandler, varSourceHandler);
		else if (action.equals("displayInlineScript") && varSourceHandler.getVarSource(uniqueKey) != null)
			displayInlineScript(request, response, index, displayIndex, varHandler, varSourceHandler, uniqueKey, cache);
		else if (action.equals("askDeleteInlineScript") && varSourceHandler.getVarSource(uniqueKey) != null)
			askDeleteInlineScript(request, response, index, displayIndex, varSourceHandler, uniqueKey);
		else if (action.equals("askDeleteAllVars"))
			askDeleteAllVars(request, response, displayIndex);
		else if (action.equals("askLoadtestPlugin") && varSourceHandler.getVarSource(uniqueKey) != null)
			displayLoadtestPlugin(request, response, index, displayIndex, cache, varSourceHandler, externalResources, uniqueKey);
		else if (action.equals("extractVarMenu") && request.getParameterAsInt("varExtractorType") == 28 && dataRecord != null)
			askVarExtractorProtobuf(request, response, index, displayIndex, dataRecord, Base64Decoder.decodeForCGI(request.getParameterString("recordedValueB64")));
		else {
			// The actions below change state and then show the overview. An unknown or empty
			// action only shows the overview.
			pageDone = false;
			if (action.equals("modifyExtractVarErrorHandling"))
				modifyExtractVarErrorHandling(request, response, index, displayIndex, cmd, varHandler, varName);
			else if (action.equals("doDeleteInlineScript")) {
				varHandler.deleteInlineScriptVarExtractorsAndAssigners(uniqueKey);
				varSourceHandler.remove(uniqueKey);
				cmd.setVarSourceHandler(varSourceHandler);
				cmd.setVarHandler(varHandler);
			}
			else if (action.equals("doDeleteAllVars"))
				doDeleteAllVars(request, response, cmd, varHandler, varSourceHandler, externalResources, cache);
			else if (action.equals("doExtractVar") && request.getParameterAsInt("varExtractorType") == 28 && dataRecord != null) {
				// The extracted var gets scope 2. If addVar refuses the name, its error page ends
				// the request and no source or extractor is added.
				ProxySnifferVar var = new ProxySnifferVar(2, varName);
				pageDone = !addVar(request, response, varHandler, var);
				if (!pageDone) {
					// A recorded-URL source is added for this data record. The returned instance
					// supplies the unique key that the extractor refers to.
					ProxySnifferVarSourceRecordedUrl url = (ProxySnifferVarSourceRecordedUrl) varSourceHandler.addVarSource(new ProxySnifferVarSourceRecordedUrl(dataRecord.getId()));
					doVarExtractorProtobuf(request, varHandler.getVar(varName), url);
					// With the checkbox ticked, the var is also assigned to later requests that
					// contain the same text. The text used is the decoded recordedValueB64, which
					// is the value the test extraction produced.
					if (request.getParameterAsInt("assignToAllPattern") == 1)
						DataRecordVarHandlerTextLineTokenWeblet.assignToLaterRequests(varHandler.getVar(varName), cache, dataRecord.getId(), Base64Decoder.decodeForCGI(request.getParameterString("recordedValueB64")));
					cmd.setVarSourceHandler(varSourceHandler);
					cmd.setVarHandler(varHandler);
				}
			}
		}
		if (pageDone) {
			WebAdminLib.printHtmlFooter(response);
			return;
		}
		// The overview is built from handlers fetched again from cmd. It shows the state stored by
		// the set calls above rather than the objects read at the start of the request.
		displayVarHandlerOverview(request, response, index, displayIndex, cmd.getVarHandler(), cmd.getVarSourceHandler(), externalResources, cache);
		WebAdminLib.printHtmlFooter(response);
	}

	/**
	 * Defines a stand-alone var from the askCreateNewVarForm. The scope is 3, 2, 1 or the unique key
	 * of an inner loop (scope 0); the initial value must suit the scope. Shows the input error and
	 * returns false if the var cannot be defined.
	 */
	private boolean doCreateNewVar(HttpRequest request, HttpResponse response, ProxyAdminNetCmd cmd, ProxySnifferVarHandler varHandler) throws IOException {
		// The checks run in this order: empty name, scope and type pair, the type's settings, name
		// already taken, then addVar. The first failure prints its page and stops. For example,
		// scope 3 with type 2 fails the pair check before the random range is even read.
		String varName = request.getParameterString("javaVarName").trim();
		String scopeParam = request.getParameterString("varScope");
		// Only "1", "2" and "3" are numeric scopes. Any other text, such as an inner-loop key from
		// the select list, gives scope 0, and that text is stored on the var further down.
		int scope = (scopeParam.equals("1") || scopeParam.equals("2") || scopeParam.equals("3")) ? Integer.parseInt(scopeParam) : 0;
		int type = request.getParameterAsInt("initialValueType");
		if (varName.length() == 0) {
			displayVarHandlerNoVarNameError(request, response, request.getRequest());
			return false;
		}
		if (!isValidInitialValueType(scope, type)) {
			displayVarHandlerInvalidInitialValueTypeError(request, response, scope, type);
			return false;
		}
		long randomStart = request.getParameterAsLong("randomNumberStartRange");
		long randomEnd = request.getParameterAsLong("randomNumberEndRange");
		String dateFormat = request.getParameterString("dateAndTimeFormat");
		String propertyKey = request.getParameterString("systemPropertyKey").trim();
		boolean valid = true;
		if (type == 8) {
			// new SimpleDateFormat throws IllegalArgumentException for a bad pattern, for example
			// "yyyy-MM-dd q", because q is not a pattern letter. The object built here is
			// discarded; it serves only as the check.
			try {
				new java.text.SimpleDateFormat(dateFormat);
			}
			catch (IllegalArgumentException ex) {
				valid = false;
			}
		}
		// The random range needs start >= 0 and end strictly above start: 5 and 5 fail, 0 and 1
		// pass.
		if (type == 9) valid = randomStart >= 0 && randomEnd > randomStart;
		if (type == 10) valid = propertyKey.length() > 0;
		if (!valid) {
			displayVarHandlerInvalidInitialValueError(request, response, type);
			return false;
		}
		ProxySnifferVar var = new ProxySnifferVar(scope, varName);
		if (scope == 0) var.setPageBreakActionUniqueKey(scopeParam);
		// All settings from the form are passed whatever type was chosen, including fields that
		// belong to other types.
		var.setInitialValue(type, request.getParameterString("initialValueText"), dateFormat, request.getParameterAsInt("dateAndTimeDayOffset"), request.getParameterString("dateAndTimeTimeZone"),
				randomStart, randomEnd, request.getParameterAsInt("randomNumberFillLeadingZeros") == 1, propertyKey, request.getParameterString("systemPropertyKeyDefaultValue"));
		// A name that is already taken is refused here with the duplicate-scope page, even when
		// the scope matches, before addVar is reached.
		if (varHandler.getVar(varName) != null) {
			displayVarHandlerDupScopeException(request, response, request.getRequest());
			return false;
		}
		if (!addVar(request, response, varHandler, var)) return false;
		cmd.setVarHandler(varHandler);
		return true;
	}

	/* the combinations of var scope and initial value type that a load test supports */
	static boolean isValidInitialValueType(int scope, int initialValueType) {
		// Types outside 0..10 are refused first. Scope 3 refuses the current user counter (2) and
		// the inner loop counter (4). Scope 2 refuses only 4. Scope 1 refuses the loop counters 3
		// and 4. Every other scope, such as 0, refuses the loop counter 3 and the load source host
		// name and address (6 and 7). For example, scope 1 with type 3 gives false, and scope 0
		// with type 4 gives true.
		if (initialValueType < 0 || initialValueType > 10) return false;
		switch (scope) {
			case 3: return initialValueType != 2 && initialValueType != 4;
			case 2: return initialValueType != 4;
			case 1: return initialValueType != 3 && initialValueType != 4;
			default: return initialValueType != 3 && initialValueType != 6 && initialValueType != 7;
		}
	}

	/* adds the var, or shows why its name is refused */
	static boolean addVar(HttpRequest request, HttpResponse response, ProxySnifferVarHandler varHandler, ProxySnifferVar var) {
		// Turns the handler's three name exceptions into their error pages and returns false. true
		// means the var was added. Other exceptions are not caught here.
		try {
			varHandler.addVar(var);
			return true;
		}
		catch (ProxySnifferVarHandlerDupScopeException ex) {
			displayVarHandlerDupScopeException(request, response, request.getRequest());
		}
		catch (ProxySnifferVarHandlerInvNameException ex) {
			displayVarHandlerInvNameException(request, response, request.getRequest());
		}
		catch (ProxySnifferVarHandlerKeywordException ex) {
			displayVarHandlerKeywordException(request, response, var.getName(), request.getRequest());
		}
		return false;
	}

	/* a user input field (askUserInputFieldForm): a loop var whose value the user enters at the start of the load test */
	private boolean doAddUserInputField(HttpRequest request, HttpResponse response, ProxyAdminNetCmd cmd, ProxySnifferVarHandler varHandler, ProxySnifferVarSourceHandler varSourceHandler) throws IOException {
		// Both the name and the label are required after trimming, and Continue on the error page
		// leads back to the user input form. The var is added before its source, so a refused name
		// leaves no source behind.
		String varName = request.getParameterString("javaVarName").trim();
		String label = request.getParameterString("varLabelText").trim();
		if (varName.length() == 0 || label.length() == 0) {
			displayVarHandlerInputError(request, response, "Var Name and Var Label Text are required", request.getRequest() + "?action=askUserInputField&displayIndex=" + request.getParameterAsInt("displayIndex"));
			return false;
		}
		if (varHandler.getVar(varName) != null) {
			displayVarHandlerDupScopeException(request, response, request.getRequest());
			return false;
		}
		ProxySnifferVar var = new ProxySnifferVar(3, varName);
		if (!addVar(request, response, varHandler, var)) return false;
		String defaultValue = request.getParameterString("defaultValue");
		// The source is registered first so that the extractor can refer to its key. The default
		// value goes to both the source and the extractor. The var name is the extractor's last
		// argument only when real-time changes were ticked; otherwise that argument is null.
		ProxySnifferVarSourceDataInstance source = varSourceHandler.addVarSource(new ProxySnifferVarSourceUserInputField(varName, label, defaultValue));
		var.addVarExtractor(new ProxySnifferVarExtractorUserInputField(varName, source.getUniqueKey(), defaultValue, (request.getParameterAsInt("enableValueChangesAtRealTime") == 1) ? varName : null));
		cmd.setVarSourceHandler(varSourceHandler);
		cmd.setVarHandler(varHandler);
		return true;
	}

	/* the vars, user input fields, input files, plug-ins and inline scripts of the session, with the links to their actions */
	private void displayVarHandlerOverview(HttpRequest request, HttpResponse response, int index, int displayIndex, ProxySnifferVarHandler varHandler, ProxySnifferVarSourceHandler varSourceHandler, LoadtestExternalResources externalResources, DisplayListCache cache) {
		// Draws the overview: a plug-in update warning when CheckUpdatedLoadtestPlugins reports
		// one, links to the define forms and to delete-all, extraction popups for the current
		// record, the sorted var list, the sources and the inline scripts. self keeps index and
		// displayIndex, so each link returns to the same context.
		String self = request.getRequest() + "?index=" + index + "&displayIndex=" + displayIndex;
		if (new CheckUpdatedLoadtestPlugins(varSourceHandler, externalResources).needUpdate())
			displayPluginNeedUpdateMessage(request, response, index, displayIndex);
		response.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=0 WIDTH=100% BGCOLOR=\"#999999\"><TR><TD NOWRAP>&nbsp;<B>Vars:</B></TD>");
		response.println("<TD NOWRAP ALIGN=RIGHT><A HREF=\"" + self + "&action=askCreateNewVar\">Stand Alone Var</A> | <A HREF=\"" + self + "&action=askUserInputField\">User Input Field</A> | " + smallDelete(self + "&action=askDeleteAllVars", "Delete All") + "&nbsp;</TD></TR></TABLE>");
		DisplayListCacheItem item = cache.get(displayIndex);
		// The extract links appear only for an HTTP data record that has a response, and they pass
		// only displayIndex to the popups.
		if (item != null && item.getProxyDataRecord().getDataType() == ProxyDataRecord.DATA_TYPE_HTTP_DATA && item.getProxyDataRecord().getHttpResponse() != null) {
			String params = "?displayIndex=" + displayIndex;
			response.println("&nbsp;" + varIconExtract("javascript:PopupTextLineToken('" + params + "')", "Extract Var from this Response") + " Extract Var from this Response: <A HREF=\"javascript:PopupTextLineToken('" + params + "')\">Text Line Token</A> | <A HREF=\"javascript:PopupContentLineToken('" + params + "')\">Content Token</A> | <A HREF=\"javascript:PopupRedirectToken('" + params + "')\">Redirection Token</A><BR>");
		}
		ProxySnifferVar[] vars = varHandler.getVars();
		ProxySnifferVarHandler.sortByName(vars);
		response.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=1>");
		for (int i = 0; i < vars.length; i++) {
			String errorHandling = "";
			// Vars without extractors get no error-handling link. For the others, the icon shows
			// whether the handling differs from the default.
			if (vars[i].getVarExtractors().length > 0) {
				String href = self + "&action=extractVarErrorHandling&javaVarName=" + URLEncoder.encode(vars[i].getName());
				errorHandling = showExtractVarErrorHandlingIcon(vars[i], vars[i].getVarExtractors(), varSourceHandler) ? varIconExtract(href, "Extract Error Handling (modified)") : varExtractDetails(href);
			}
			// Initial value type 1 is the constant text from the define form, and it is the only
			// type whose value is printed, in quotes.
			response.println("<TR BGCOLOR=\"#EEEEEE\"><TD NOWRAP>&nbsp;" + errorHandling + "&nbsp;</TD><TD NOWRAP><B>" + Lib.toHtmlText(vars[i].getName()) + "</B>&nbsp;</TD>"
					+ "<TD NOWRAP>[" + ProxySnifferVar.scopeToString(vars[i].getScope()) + " var]&nbsp;</TD><TD NOWRAP>" + ProxySnifferVar.initialValueTypeToString(vars[i].getInitialValueType())
					+ (vars[i].getInitialValueType() == 1 ? " '" + Lib.toHtmlText(vars[i].getInitialValueText()) + "'" : "") + "&nbsp;</TD></TR>");
		}
		response.println("</TABLE>");
		// Only user input fields, input files and plug-ins are listed here. Inline scripts get
		// their own section, which follows.
		ProxySnifferVarSourceDataInstance[] sources = varSourceHandler.getVarSources();
		for (int i = 0; i < sources.length; i++) {
			if (sources[i] instanceof ProxySnifferVarSourceUserInputField)
				response.println("&nbsp;User Input Field <B>" + Lib.toHtmlText(((ProxySnifferVarSourceUserInputField) sources[i]).getVarLabelText()) + "</B> &gt; " + Lib.toHtmlText(((ProxySnifferVarSourceUserInputField) sources[i]).getVarName()) + "<BR>");
			if (sources[i] instanceof ProxySnifferVarSourceTextfile)
				response.println("&nbsp;Input File <B>" + Lib.toHtmlText(sources[i].getUniqueKey()) + "</B><BR>");
			if (sources[i] instanceof ProxySnifferVarSourceLoadtestPlugin)
				response.println("&nbsp;" + loadtestPluginDetails(self + "&action=askLoadtestPlugin&uniqueKeyB64=" + Base64Encoder.encodeForCGI(sources[i].getUniqueKey())) + " Plug-in #" + ((ProxySnifferVarSourceLoadtestPlugin) sources[i]).getPluginNr() + " " + Lib.toHtmlText(((ProxySnifferVarSourceLoadtestPlugin) sources[i]).getPluginClassName()) + "<BR>");
		}
		// The inline script section comes last, and its links use the same index and displayIndex.
		displayAllInlineScripts(request, response, index, displayIndex, varSourceHandler, cache);
	}
}
