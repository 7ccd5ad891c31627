package syteto.webadmininterface;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.StringTokenizer;
import java.util.Vector;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.generator.HttpCgiParamHandler;
import syteto.proxysniffer.ProxyAdminNetCmd;
import syteto.proxysniffer.ProxyDataRecord;
import syteto.proxysniffer.ProxySnifferSettings;
import syteto.proxysniffer.ProxySnifferVar;
import syteto.proxysniffer.ProxySnifferVarAssignerRequestContentItemEncDec;
import syteto.proxysniffer.ProxySnifferVarAssignerRequestUriEncDec;
import syteto.proxysniffer.ProxySnifferVarExtractorDataInstance;
import syteto.proxysniffer.ProxySnifferVarExtractorTextLinePattern;
import syteto.proxysniffer.ProxySnifferVarHandler;
import syteto.proxysniffer.ProxySnifferVarSourceHandler;
import syteto.proxysniffer.ProxySnifferVarSourceRecordedUrl;
import syteto.utils.Base64Decoder;
import syteto.utils.Lib;
import syteto.utils.TextLineTokenExtractor;
import syteto.utils.TextLineTokenExtractorItem;

/**
 * Popup of the var handler: extracts a var from a token of a line of the HTTP response content of
 * the recorded URL displayIndex (var extractor type 21), and assigns the var to the later requests
 * which send the recorded value. The static helpers are shared by the other token pages and the
 * results of the var extractor wizard.
 */
public class DataRecordVarHandlerTextLineTokenWeblet implements HttpdWebletInterface {

	public void execute(HttpRequest request, HttpResponse response, HttpdProperties properties) throws Exception {
		ProxyDataRecord dataRecord = htmlHeader(request, response, "Extract Var from Text Line Token");
		if (dataRecord == null) return;
		String action = request.getParameterString("action");
		String searchPattern = request.getParameterString("searchPattern");
		int searchPatternPosition = request.getParameterAsInt("searchPatternPosition");
		if (searchPatternPosition == -1) searchPatternPosition = TextLineTokenExtractorItem.SEARCH_PATTERN_ANYWHERE;
		int lineOffset = Math.max(request.getParameterAsInt("lineOffset"), 0);
		String delimiterChars = request.getParameterString("delimiterChars");
		int tokenNumber = Math.max(request.getParameterAsInt("tokenNumber"), 1);

		// the lines as the load test sees them: trimmed, empty lines left out
		Vector<String> lines = new Vector<String>();
		StringTokenizer st = new StringTokenizer(dataRecord.getHttpResponse().getContentString(), "\r\n");
		while (st.hasMoreTokens()) {
			String line = st.nextToken().trim();
			if (line.length() > 0) lines.addElement(line);
		}
		String value = null;
		if (searchPattern.length() > 0 && delimiterChars.length() > 0) {
			TextLineTokenExtractorItem item = new TextLineTokenExtractorItem(searchPatternPosition, searchPattern, lineOffset, delimiterChars, tokenNumber);
			TextLineTokenExtractor extractor = new TextLineTokenExtractor(lines);
			extractor.addTokenExtractorItem(item);
			extractor.extractTokens();
			value = item.getResultToken();
		}
		if (action.equals("doExtractVar") && value != null) {
			ProxySnifferVarSourceRecordedUrl source = new ProxySnifferVarSourceRecordedUrl(dataRecord.getId());
			storeVar(request, response, dataRecord, source, new ProxySnifferVarExtractorTextLinePattern(request.getParameterString("javaVarName").trim(), source.getUniqueKey(), searchPattern, searchPatternPosition, lineOffset, delimiterChars, tokenNumber, value));
			WebAdminLib.printHtmlFooter(response);
			return;
		}

		response.println("<FORM NAME=\"textLineTokenForm\" ACTION=\"" + request.getRequest() + "\" METHOD=\"POST\">");
		response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"displayIndex\" VALUE=\"" + request.getParameterAsInt("displayIndex") + "\">");
		response.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=1>");
		varNameRow(request, response);
		response.println("<TR><TD NOWRAP>Search Text:</TD><TD NOWRAP><INPUT TYPE=\"TEXT\" NAME=\"searchPattern\" SIZE=30 VALUE=\"" + Lib.toHtmlText(searchPattern) + "\" class=\"smallFormText\">&nbsp;<SELECT NAME=\"searchPatternPosition\" class=\"smallFormText\">"
				+ "<OPTION VALUE=\"1\"" + selected(searchPatternPosition == 1) + ">at line start</OPTION><OPTION VALUE=\"2\"" + selected(searchPatternPosition == 2) + ">anywhere in line</OPTION><OPTION VALUE=\"3\"" + selected(searchPatternPosition == 3) + ">at line end</OPTION></SELECT></TD></TR>");
		response.println("<TR><TD NOWRAP>Extract Var on:</TD><TD NOWRAP><SELECT NAME=\"lineOffset\" class=\"smallFormText\">");
		for (int i = 0; i <= 10; i++)
			response.println("<OPTION VALUE=\"" + i + "\"" + selected(lineOffset == i) + ">" + ((i == 0) ? "located line" : "line + " + i) + "</OPTION>");
		response.println("</SELECT></TD></TR>");
		tokenRows(response, delimiterChars, tokenNumber);
		response.println("</TABLE>");
		buttons(response);
		response.println("</FORM>");
		if (action.length() > 0) {
			if (value == null) {
				extractionFailed(response);
			}
			else {
				int index = 0;
				for (int i = 0; i < lines.size(); i++)
					if (lineMatches(lines.elementAt(i), searchPattern, searchPatternPosition)) {
						index = i + lineOffset;
						break;
					}
				response.println("Line " + (index + 1) + ": " + tokensToHtml(lines.elementAt(index), delimiterChars, tokenNumber) + "<BR>");
				response.println("<B>Extracted Value:</B> <FONT COLOR=\"BLUE\">" + Lib.toHtmlText(value) + "</FONT><BR>");
			}
		}
		WebAdminLib.printHtmlFooter(response);
	}

	/* true if the trimmed line holds the search pattern at the given position */
	private static boolean lineMatches(String line, String searchPattern, int searchPatternPosition) {
		if (searchPatternPosition == TextLineTokenExtractorItem.SEARCH_PATTERN_AT_LINE_START) return line.startsWith(searchPattern);
		if (searchPatternPosition == TextLineTokenExtractorItem.SEARCH_PATTERN_AT_LINE_END) return line.endsWith(searchPattern);
		return line.indexOf(searchPattern) != -1;
	}

	// --- shared by the token pages and the wizard results ---

	/**
	 * Writes the popup header (the iframe header if title is null) and returns the HTTP record displayIndex of the recorded session, or
	 * writes why there is none (no licence key, the session has changed) and returns null.
	 */
	static ProxyDataRecord htmlHeader(HttpRequest request, HttpResponse response, String title) throws IOException {
		if (title == null) {
			WebAdminLib.printIframeHtmlHeader(request, response);
		}
		else {
			WebAdminLib.printWebletHtmlHeader(request, response, title);
			response.println(WebAdminLib.formatLogoAndTitle(title) + "<HR class=\"almostBlackHR\">");
		}
		DisplayListCache cache = new DisplayListCache();
		cache.getFromSession(request);
		int displayIndex = request.getParameterAsInt("displayIndex");
		ProxyDataRecord dataRecord = cache.indexIsValid(displayIndex) ? cache.get(displayIndex).getProxyDataRecord() : null;
		if (ProxySnifferSettings.key == null)
			response.println("<B>Invalid GUI License Key</B>");
		else if (dataRecord == null || dataRecord.getDataType() != 10 || dataRecord.getHttpResponse() == null)
			response.println("<B>The recorded Web Surfing Session has changed - no HTTP response for item " + displayIndex + ".</B>");
		else
			return dataRecord;
		WebAdminLib.printHtmlFooter(response);
		return null;
	}

	static void varNameRow(HttpRequest request, HttpResponse response) {
		response.println("<TR><TD NOWRAP>Var Name:</TD><TD NOWRAP><INPUT TYPE=\"TEXT\" NAME=\"javaVarName\" SIZE=20 VALUE=\"" + Lib.toHtmlText(request.getParameterString("javaVarName")) + "\" class=\"smallFormText\"></TD></TR>");
	}

	static void tokenRows(HttpResponse response, String delimiterChars, int tokenNumber) {
		response.println("<TR><TD NOWRAP>Token Delimiters:</TD><TD NOWRAP><INPUT TYPE=\"TEXT\" NAME=\"delimiterChars\" SIZE=10 VALUE=\"" + Lib.toHtmlText(delimiterChars) + "\" class=\"smallFormText\"></TD></TR>");
		response.println("<TR><TD NOWRAP>Extract Token No.:</TD><TD NOWRAP><INPUT TYPE=\"TEXT\" NAME=\"tokenNumber\" SIZE=4 VALUE=\"" + tokenNumber + "\" class=\"smallFormText\"></TD></TR>");
	}

	/* Test shows the tokens and the value, Extract Var stores it; the later requests that send the recorded value get the var if assignToAll is checked */
	static void buttons(HttpResponse response) {
		response.println("<INPUT TYPE=\"CHECKBOX\" NAME=\"assignToAll\" VALUE=\"1\" CHECKED> Assign the Var to all later Requests which send the Recorded Value<BR>");
		response.println("<BUTTON TYPE=\"SUBMIT\" NAME=\"action\" VALUE=\"test\" class=\"smallFormText\">Test Extract</BUTTON> <BUTTON TYPE=\"SUBMIT\" NAME=\"action\" VALUE=\"doExtractVar\" class=\"smallFormText\">Extract Var</BUTTON>");
		response.println("<HR class=\"almostBlackHR\">");
	}

	/**
	 * The form of a var extractor wizard result: the var name and whether to assign the var to the
	 * later requests (assignToAll or assignToAllPattern), with the other parameters of the result
	 * sent back as they came.
	 */
	static void wizardApplyForm(HttpRequest request, HttpResponse response) {
		response.println("<FORM NAME=\"wizardResultForm\" style=\"display:inline\" ACTION=\"" + request.getRequest() + "\" METHOD=\"POST\">");
		String names[] = request.getParameterNames();
		for (int i = 0; i < names.length; i++)
			if (!names[i].equals("javaVarName") && !names[i].startsWith("assignToAll") && !names[i].equals("action"))
				response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"" + Lib.toHtmlText(names[i]) + "\" VALUE=\"" + Lib.toHtmlText(request.getParameterString(names[i])) + "\">");
		response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"action\" VALUE=\"doExtractVar\">");
		boolean assignToAll = request.getParameterAsInt("assignToAll") == 1 || request.getParameterAsInt("assignToAllPattern") == 1;
		response.println("<B>Var Name:</B> <INPUT TYPE=\"TEXT\" NAME=\"javaVarName\" SIZE=20 VALUE=\"" + Lib.toHtmlText(request.getParameterString("javaVarName")) + "\" class=\"smallFormText\">");
		response.println("&nbsp;<INPUT TYPE=\"CHECKBOX\" NAME=\"assignToAll\" VALUE=\"1\"" + (assignToAll ? " CHECKED" : "") + "> Assign the Var to all later Requests which send the Recorded Value");
		response.println("&nbsp;<INPUT TYPE=\"SUBMIT\" VALUE=\"Apply Var Extractor\" class=\"smallFormText\">");
		response.println("</FORM>");
	}

	static void extractionFailed(HttpResponse response) {
		response.println("<B><FONT COLOR=\"RED\">[extraction failed - revise input data]</FONT></B><BR>");
	}

	/* the tokens of the text, numbered from 1; the token tokenNumber in blue */
	static String tokensToHtml(String text, String delimiterChars, int tokenNumber) {
		StringBuffer sb = new StringBuffer();
		StringTokenizer st = new StringTokenizer(text, delimiterChars);
		for (int n = 1; st.hasMoreTokens(); n++) {
			String token = Lib.toHtmlText(st.nextToken());
			sb.append("<SUP>" + n + "</SUP>" + ((n == tokenNumber) ? "<B><FONT COLOR=\"BLUE\">" + token + "</FONT></B>" : token) + " ");
		}
		return sb.toString();
	}

	/**
	 * Adds the var (a user var) with the extractor on the response of the data record to the
	 * recorder's session, and assigns it to the later requests which send the recorded value if
	 * the parameter assignToAll is 1. Shows the result, or why the var name is refused.
	 */
	static boolean storeVar(HttpRequest request, HttpResponse response, ProxyDataRecord dataRecord, ProxySnifferVarSourceRecordedUrl source, ProxySnifferVarExtractorDataInstance extractor) throws IOException {
		ProxyAdminNetCmd cmd = new ProxyAdminNetCmd(WebAdmin.adminHost, WebAdmin.adminPort);
		ProxySnifferVarHandler varHandler = cmd.getVarHandler();
		ProxySnifferVarSourceHandler varSourceHandler = cmd.getVarSourceHandler();
		if (extractor.getVarName().length() == 0) {
			response.println("<B><FONT COLOR=RED>Input Error:</FONT></B> var name required.");
			return false;
		}
		if (!DataRecordVarHandlerIframeWeblet.addVar(request, response, varHandler, new ProxySnifferVar(2, extractor.getVarName()))) return false;
		ProxySnifferVar var = varHandler.getVar(extractor.getVarName());
		varSourceHandler.addVarSource(source);
		var.addVarExtractor(extractor);
		int assigned = 0;
		if (request.getParameterAsInt("assignToAll") == 1) {
			DisplayListCache cache = new DisplayListCache();
			cache.getFromSession(request);
			assigned = assignToLaterRequests(var, cache, dataRecord.getId(), extractor.getRecordedValue());
		}
		cmd.setVarSourceHandler(varSourceHandler);
		cmd.setVarHandler(varHandler);
		response.println("Var <B><FONT COLOR=\"BLUE\">" + Lib.toHtmlText(var.getName()) + "</FONT></B> extracted (recorded value '" + Lib.toHtmlText(extractor.getRecordedValue()) + "') and assigned to " + assigned + " request parameters.<BR>");
		// the var handler iframe that opened this popup shows the new var
		response.println("<script type=\"text/javascript\">try { window.opener.location.reload(); } catch (e) {}</script>");
		return true;
	}

	/**
	 * Assigns the var to the URL parameters and form parameters of the HTTP requests after the
	 * data record whose value is the recorded value (as recorded, or URL encoded: then the var is
	 * URL encoded too). Returns the number of assigners.
	 */
	static int assignToLaterRequests(ProxySnifferVar var, DisplayListCache cache, long dataRecordId, String recordedValue) {
		DisplayListCacheItem[] items = cache.getItemList();
		boolean later = false;
		int count = 0;
		for (int i = 0; i < items.length; i++) {
			ProxyDataRecord rec = items[i].getProxyDataRecord();
			if (later && rec.getDataType() == ProxyDataRecord.DATA_TYPE_HTTP_DATA) {
				String url = rec.getHttpRequest().getUrl();
				if (url.indexOf('?') != -1)
					count += assignToParams(var, rec.getId(), url.substring(url.indexOf('?') + 1), recordedValue, false);
				String contentType = rec.getHttpRequest().getHeaderField("Content-Type");
				if (contentType != null && contentType.toLowerCase().indexOf("x-www-form-urlencoded") != -1 && rec.getHttpRequest().getContentLength() > 0)
					count += assignToParams(var, rec.getId(), rec.getHttpRequest().getContentString(), recordedValue, true);
			}
			later |= rec.getId() == dataRecordId;
		}
		return count;
	}

	private static int assignToParams(ProxySnifferVar var, long dataRecordId, String params, String recordedValue, boolean content) {
		HttpCgiParamHandler paramHandler = new HttpCgiParamHandler(params);
		int count = 0;
		for (int i = 0; i < paramHandler.getParamNameVector().size(); i++) {
			String name = (String) paramHandler.getParamNameVector().elementAt(i);
			String value = (String) paramHandler.getParamValueVector().elementAt(i);
			int valueAction = value.equals(recordedValue) ? 0 : 1;
			try {
				if (valueAction == 1 && !URLDecoder.decode(value, "UTF-8").equals(recordedValue)) continue;
				if (content)
					var.addVarAssigner(new ProxySnifferVarAssignerRequestContentItemEncDec(var.getName(), dataRecordId, URLDecoder.decode(name, "UTF-8"), valueAction, null));
				else
					var.addVarAssigner(new ProxySnifferVarAssignerRequestUriEncDec(var.getName(), dataRecordId, name, valueAction, null));
				count++;
			}
			catch (Exception e) {
				// not URL encoded: not the recorded value
			}
		}
		return count;
	}

	static String selected(boolean condition) {
		return condition ? " SELECTED" : "";
	}

	/* a parameter sent Base64 encoded, "" if missing */
	static String b64Param(HttpRequest request, String name) {
		return (request.getParameter(name) == null) ? "" : Base64Decoder.decodeForCGI(request.getParameter(name));
	}
}
