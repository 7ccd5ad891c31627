/*
 * Renders the Var Extractor Wizard popup for one recorded HTTP exchange and helps the user find
 * where a recorded value sits in that exchange's response content, so an extraction rule can be
 * built. execute finds the exchange by display index in the session's display list and the
 * recorded value by id in WebAdminHashtable. It writes the page header and its JavaScript first,
 * then either stops with a message plus footer or runs one of two searches picked by the algorithm
 * parameter: 21 scans each text line for matching tokens, and 211 hands delimiter discovery and
 * position search to the proxy sniffer helpers. Results go to child iframe weblets through
 * WebAdminHashtable or URL parameters. The emitted JavaScript callbacks reload those iframes as
 * the user picks entries, and every reload URL and form carries the page state along.
 */
package syteto.webadmininterface;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.proxysniffer.ProxyDataRecord;
import syteto.proxysniffer.ProxySnifferVarExtractorContentTokenPattern;
import syteto.proxysniffer.UniqueSearchPatternsVarExtractorContentTokenPattern;
import syteto.utils.Base64Encoder;
import syteto.utils.Lib;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Stateless weblet: everything it needs arrives as request parameters or is read from the session
 * and WebAdminHashtable, so repeated calls do not depend on each other.
 */
public class PopupVarExtractorTextLinePatternWizard implements HttpdWebletInterface {

	/**
	 * Default delimiter set, used when the request carries no selectedDelimiterCharsArray. It is
	 * also the set handed to the automatic delimiter search of algorithm 211.
	 */
	final String OPTIONAL_DELIMITER_CHARS = " =(){},	"; // incl. TAB char

	/**
	 * Validates the context in a fixed order: record found, response has content, content is
	 * ASCII, recorded value present. Each failure prints one message and the footer, then returns.
	 * Past those checks it prints a summary of the exchange and the algorithm selector, then the
	 * search output for algorithm 21 or 211. Any other algorithm number gets only the selector and
	 * the recorded value.
	 */
	@Override
	public void execute(HttpRequest httpRequest, HttpResponse httpResponse, HttpdProperties httpdProperties) throws Exception {
		// Stays null when displayIndex is absent (-1) or the cache lookup fails. The null check
		// after the header turns either case into the "context lost" message.
		ProxyDataRecord proxyDataRecord = null;
		int displayIndex = httpRequest.getParameterAsInt("displayIndex");
		if (displayIndex != -1) {
			// The display list is loaded from the HTTP session, so the index only makes sense
			// against the list the user was looking at when the popup opened.
			DisplayListCache displayListCache = new DisplayListCache();
			displayListCache.getFromSession(httpRequest);
			// A missing cache entry surfaces as a NullPointerException somewhere in the chained
			// call. Swallowing it leaves proxyDataRecord null, which is reported further down.
			try {
				proxyDataRecord = displayListCache.get(displayIndex).getProxyDataRecord();
			} catch (NullPointerException e) {
			}
		}

		// The recorded value itself is not passed in the URL; only its key into WebAdminHashtable
		// is. An unknown key yields null, which is reported after the content checks.
		String varExtractorWizardRecordedValueId = httpRequest.getParameterString("varExtractorWizardRecordedValueId");
		String recordedValue = WebAdminHashtable.getString(varExtractorWizardRecordedValueId, null);
		// -1 means the parameter is absent, so the wizard opens with algorithm 211 ("Relative
		// Token No. in Content"). The selector form submits 21 or 211.
		int varExtractorAlgorithm = httpRequest.getParameterAsInt("varExtractorAlgorithm");
		if (varExtractorAlgorithm == -1)
			varExtractorAlgorithm = 211; // Default algorithm

		// -1 means no target line chosen yet. Algorithm 21 later replaces it with the line number
		// of its first search result.
		int targetLine = httpRequest.getParameterAsInt("targetLine");
		// trim() is applied straight to the returned string, so this line relies on
		// getParameterString not returning null for a missing parameter.
		String javaVarName = httpRequest.getParameterString("javaVarName").trim();
		int assignToAll = httpRequest.getParameterAsInt("assignToAll");
		int assignToAllPattern = httpRequest.getParameterAsInt("assignToAllPattern");

		// Starts from the default set and is replaced entirely, not extended, when the overlay
		// dialog has sent a selection.
		String delimiterChars = OPTIONAL_DELIMITER_CHARS;
		String selectedDelimiterCharsArray = httpRequest.getParameterString("selectedDelimiterCharsArray");
		if (selectedDelimiterCharsArray.length() > 0) {
			delimiterChars = "";
			// The parameter is a comma-separated list of decimal character codes, as built by
			// overlaySelectOptionalDelimitersOff. For example "32,61,9" becomes space, '=' and
			// TAB. A non-numeric entry makes Integer.valueOf throw NumberFormatException out of
			// execute.
			String[] strArr = selectedDelimiterCharsArray.split(",");
			for (String absPos : strArr) {
				int c = Integer.valueOf(absPos);
				delimiterChars += (char) c;
			}
		}

		// The header is written before any validation, so even the error pages get the script
		// functions, the title bar and the Help/Refresh/Close icons.
		htmlHeader(httpRequest, httpResponse, displayIndex, varExtractorWizardRecordedValueId, varExtractorAlgorithm, targetLine, javaVarName, assignToAll, assignToAllPattern, delimiterChars);

		if (proxyDataRecord == null) {
			httpResponse.println("<B>Calling the Var Extractor Wizard has failed because of the recorded Web Surfing Session has changed (context cost).</B><BR>");
			htmlFooter(httpResponse);
			return;
		}

		// These are the recorded exchange's own request and response objects, distinct from the
		// weblet's httpRequest/httpResponse used to build this page.
		syteto.proxysniffer.HttpRequest httpRequestIs = proxyDataRecord.getHttpRequest();
		syteto.proxysniffer.HttpResponse httpResponseIs = proxyDataRecord.getHttpResponse();
		// Both searches work on the response content string, so a response without content cannot
		// be searched at all.
		if (httpResponseIs.hasContent() == false) {
			httpResponse.println("<B>The Var Extractor Wizard cannot be used in this case - no HTTP(S) response content - manual extraction is required.</B><BR>");
			htmlFooter(httpResponse);
			return;
		}

		// Non-ASCII content ends the wizard here. For protobuf content types, a hint and a link to
		// the protobuf message-type configuration popup are added first.
		if (httpResponseIs.isAsciiContent() == false) {
			httpResponse.println("<B>The Var Extractor Wizard cannot be used in this case - The HTTP(S) response is not in plain ASCII format - manual extraction is required.</B><BR>");
			if (httpResponseIs.isProtobufContentType()) {
				// Show hint to configure the G-PROTOBUF message type first
				httpResponse.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 style=\"margin-top:18px\">");
				httpResponse.println("<TR>");
				httpResponse.println("<TD NOWRAP VALIGN=TOP style=\"padding-right:6px\"><B><FONT COLOR=\"RED\">Hint:</FONT></B></TD>");
				httpResponse.println("<TD VALIGN=TOP>The HTTP response contains probably <B>G-PROTOBUF</B> data.<BR>Therefore it's strongly recommended that you first configure the <B>G-PROTOBUF Message Type</B> for this response.<BR>Then execute once again &quot;Search Overall&quot;.</TD>");
				httpResponse.println("</TR>");
				httpResponse.println("</TABLE>");
				httpResponse.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 style=\"margin-top:18px\">");
				httpResponse.println("<TR>");
				httpResponse.println("<TD NOWRAP style=\"padding-right:4px\"><B>Recommended Action:</B> Configure the <B>Message Type</B> for <U>all</U> <B>G-PROTOBUF</B> Requests and Responses:</TD>");
				httpResponse.println("<TD NOWRAP><A HREF=\"javascript:PopupProtobufShowAllRequestsAndResponses()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/g-protobufIcon_47x20.gif\" WIDTH=47 HEIGHT=20 BORDER=1 style=\"padding-top:1px;padding-bottom:1px;padding-left:3px;padding-right:3px;\" TITLE=\"Revise All G-PROTOBUF Requests and Responses\"></A></TD>");
				httpResponse.println("</TR>");
				httpResponse.println("</TABLE>");
			}

			htmlFooter(httpResponse);
			return;
		}

		// Checked after the content checks, so a missing value is only reported for a searchable
		// response.
		if (recordedValue == null) {
			httpResponse.println("<B>The Var Extractor Wizard cannot be used in this case - the input parameter 'recorded value' is not available.</B><BR>");
			htmlFooter(httpResponse);
			return;
		}

		// Output some selected issue data: HTTP method + URL, HTTP Response, etc
		httpResponse.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 class=\"blackBorderTable\">");
		httpResponse.println("<TR BGCOLOR=\"#FDD963\" style=\"background-image:url(/syteto/webadmininterface/htdocs/resultBackground.gif)\"><TD NOWRAP class=\"blackBorder2\">");
			httpResponse.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
			httpResponse.println("<TR>");
			httpResponse.println("<TD NOWRAP>&nbsp;<B>Item " + displayIndex + "</B>:&nbsp;&nbsp;</TD>");
			httpResponse.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/arrowBlackRightBig.gif\" WIDTH=16 HEIGHT=15 TITLE=\"HTTP Request\"></TD>");
			// The URL is cut to 120 characters with a " [...]" marker and HTML-escaped before
			// output.
			httpResponse.println("<TD NOWRAP>&nbsp;<B>" + httpRequestIs.getHttpMethod() + " " + Lib.toHtmlText(Lib.truncateString(httpRequestIs.getUrl(), 120, " [...]")) + "</B></TD>");
			httpResponse.println("</TR>");
			httpResponse.println("<TR>");
			httpResponse.println("<TD NOWRAP>&nbsp;</TD>");
			httpResponse.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/arrowBlackLeftBig.gif\" WIDTH=16 HEIGHT=15 TITLE=\"HTTP Response\"></TD>");
			httpResponse.println("<TD NOWRAP>&nbsp;<B>" + SssiGetDataRecordDetails.getShortResponse(proxyDataRecord) + "</B></TD>");
			httpResponse.println("</TR>");
			httpResponse.println("</TABLE>");
		httpResponse.println("</TD></TR>");
		httpResponse.println("</TABLE>");

		httpResponse.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 style=\"margin-top:7px\"><TR>");
		httpResponse.println("<TD NOWRAP><B>Var Extractor Algorithm:</B></TD>");
		// The selector posts back to this same weblet with the current state in hidden fields.
		// Changing it reruns execute with the other algorithm.
		httpResponse.println("<TD NOWRAP style=\"padding-left:5px;padding-right:12px\">" + selectVarExtractorAlgorithm(httpRequest, varExtractorAlgorithm, displayIndex, varExtractorWizardRecordedValueId, targetLine, javaVarName, assignToAll, assignToAllPattern) + "</TD>");
		// The "Delimiter Chars" button and its overlay cell only appear for algorithm 211, since
		// only that algorithm feeds delimiterChars into its search.
		if (varExtractorAlgorithm == 211) {
			// Overlay (position: absolute) for optional selection of delimiter chars
			httpResponse.println("<TD NOWRAP ID=\"overlaySelectOptionalDelimitersID\" STYLE=\"display:none\" CLASS=\"overlay1\">&nbsp;</TD>");
			httpResponse.println("<TD NOWRAP style=\"padding-right:12px\"><INPUT TYPE=\"BUTTON\" VALUE=\"Delimiter Chars\" onclick=\"javascript:overlaySelectOptionalDelimitersOn()\"></TD>");
		}
		httpResponse.println("<TD NOWRAP><B><FONT COLOR=\"BLUE\">Recorded Value</FONT> = &quot;<FONT COLOR=\"BLUE\">" + Lib.toHtmlText(Lib.truncateString(recordedValue, 85, " [...]")) + "</FONT>&quot;</B></TD>");
		httpResponse.println("</TR></TABLE>");

		httpResponse.println("<HR class=\"almostBlackHR\">");

		// Algorithm 21 finds each occurrence of the recorded value in each line whose two
		// neighbouring characters can act as delimiters. It then works out which token number the
		// occurrence is when the line is split on those neighbours.
		if (varExtractorAlgorithm == 21) {
			// Vector (list) of TextLinePatternWizardSearchResult objects
			Vector uniqueTextTokenHashMap = new Vector();

			// Read again in each algorithm branch; only one branch runs per request.
			String responseText = httpResponseIs.getContentString();
			// StringTokenizer treats CR and LF as delimiters and merges runs of them, so blank
			// lines produce no token. lineNumber therefore counts only non-empty lines, not raw
			// line breaks.
			StringTokenizer stLine = new StringTokenizer(responseText, "\r\n");
			int lineNumber = 0;
			while (stLine.hasMoreTokens()) {
				// Get the next Text Line - here without CR and LF (Line Break) character
				String textLine = stLine.nextToken();
				// textLine2 is the unsearched remainder of the line and is cut shorter after each
				// occurrence. textLine keeps the full line for tokenizing.
				String textLine2 = new String(textLine);
				lineNumber++;
				// Whitespace-only lines are counted in lineNumber but not searched.
				if (textLine2.trim().length() <= 0)
					continue;

				// lineOffset is the column in the full line where textLine2 starts, so lineOffset
				// + pos is always the occurrence's column in the original line.
				int lineOffset = 0;
				int pos = textLine2.indexOf(recordedValue);
				// Counts occurrences on this line that passed the neighbour check. The nth
				// accepted occurrence is paired with the nth token equal to the value.
				int matchCount = 0;
				while (pos >= 0) {
					// Gathers at most two delimiters: the character before the occurrence and the
					// one after it. An occurrence at the very start or end of the line lacks one
					// of them.
					String delimiterChars2 = "";
					String char2 = "";
					if (pos > 0) {
						char2 = "" + textLine2.charAt(pos - 1);
						delimiterChars2 += char2;
					}
					// Only adds the following character when one exists. It is skipped if it
					// equals what is already collected, so ",42," gives the single delimiter ",".
					if (pos + recordedValue.length() < textLine2.length()) {
						char2 = "" + textLine2.charAt(pos + recordedValue.length());
						if (char2.compareTo(delimiterChars2) != 0) {
							delimiterChars2 += char2;
						}
					}
					// If the value itself contains a neighbour character, splitting on that
					// character would break the value apart. Such an occurrence is skipped and the
					// search continues after it.
					if (recodedValueComtainsDelimiters(recordedValue, delimiterChars2) == true) {
						lineOffset += (pos + recordedValue.length());
						textLine2 = textLine2.substring(pos + recordedValue.length());
						pos = textLine2.indexOf(recordedValue);
						continue;
					}

					// Example: line "a=42;b=7" and value "42" give pos 2 and delimiters "=;".
					// Splitting gives a, 42, b, 7, so the first token equal to "42" is token 2.
					matchCount++;
					// The whole trimmed line is split, not the remainder. With empty delimiters
					// (value spans the whole line) StringTokenizer returns the line as one token,
					// which matches only if the trimmed line equals the value.
					StringTokenizer stToken = new StringTokenizer(textLine.trim(), delimiterChars2);
					int intTokenIdx = 0;
					int actualMatchCount = 0;
					int tokenNumber = -1;
					while (stToken.hasMoreTokens()) {
						intTokenIdx++;
						String token = stToken.nextToken();
						if (token.compareTo(recordedValue) == 0) {
							actualMatchCount++;
							// Stops at the matchCount-th equal token, so a second accepted
							// occurrence on the same line maps to the second equal token, not the
							// first.
							if (matchCount == actualMatchCount) {
								tokenNumber = intTokenIdx;
								break;
							}
						}
					}
					// No equal token was found under these delimiters, for example because a
					// neighbour character also appears elsewhere and splits the value's
					// surroundings differently. The occurrence is dropped and the search moves
					// past it.
					if (tokenNumber == -1) {
						lineOffset += (pos + recordedValue.length());
						textLine2 = textLine2.substring(pos + recordedValue.length());
						pos = textLine2.indexOf(recordedValue);
						continue;
					}

					// Stores line number, absolute column (lineOffset + pos), the delimiters used
					// and the 1-based token number.
					TextLinePatternWizardSearchResult textLinePatternWizardSearchResult = new TextLinePatternWizardSearchResult(recordedValue, lineNumber, lineOffset + pos, delimiterChars2, tokenNumber);
					uniqueTextTokenHashMap.addElement(textLinePatternWizardSearchResult);

					// Moves past the occurrence. Searching from the end of the value means
					// overlapping occurrences are not found.
					lineOffset += (pos + recordedValue.length());
					textLine2 = textLine2.substring(pos + recordedValue.length());
					pos = textLine2.indexOf(recordedValue);
				} // while (pos >= 0)
			} // while (stLine.hasMoreTokens())

			// Drops every earlier result vector stored under this prefix before storing the new
			// one, so only the latest search stays in WebAdminHashtable.
			WebAdminHashtable.removeAttributeStartsWith("varExtractorWizardSearchResultVectorId");
			// The millisecond timestamp makes the key distinct from the removed ones. The key is
			// handed to both child iframes so they can read the same vector.
			String varExtractorWizardSearchResultVectorId = "varExtractorWizardSearchResultVectorId_" + System.currentTimeMillis();
			WebAdminHashtable.setAttribute(varExtractorWizardSearchResultVectorId, uniqueTextTokenHashMap);

			httpResponse.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 style=\"margin-top:2px\"><TR>");
			httpResponse.println("<TD NOWRAP><B><FONT COLOR=\"RED\">Search Result:</FONT></B></TD>");
			httpResponse.println("<TD NOWRAP style=\"padding-left:5px;padding-right:12px\"><FORM NAME=\"searchResultForm\" style=\"display:inline\" ACTION=\"\" METHOD=POST>");
			// On change, the chosen option's value (a line number) becomes targetLine. Its
			// selectedIndex tells the iframe which vector element was picked, since the options
			// are written in vector order.
			httpResponse.println("<SELECT SIZE=1 onchange=\"UpdateIframe('" + displayIndex + "','" + urlParam(varExtractorWizardRecordedValueId) + "',this.value,'" + varExtractorWizardSearchResultVectorId + "',this.selectedIndex)\">");
			for (int i = 0; i < uniqueTextTokenHashMap.size(); i++) {
				TextLinePatternWizardSearchResult textLinePatternWizardSearchResult = (TextLinePatternWizardSearchResult) uniqueTextTokenHashMap.elementAt(i);
				// With no incoming targetLine, the first result's line becomes the target. That
				// keeps the hint text and the iframe URL in line with the preselected first
				// option.
				if (targetLine == -1)
					targetLine = textLinePatternWizardSearchResult.getLineNumber();
				httpResponse.println("<OPTION VALUE=\"" + textLinePatternWizardSearchResult.getLineNumber() + "\">Line " + textLinePatternWizardSearchResult.getLineNumber() + ": Token No. " + textLinePatternWizardSearchResult.getTokenNumber() + "</OPTION>");
			}
			httpResponse.println("</SELECT>");
			httpResponse.println("</FORM></TD>");
			// An empty vector means every occurrence was rejected by the neighbour or token
			// checks, or none exists. The message names ambiguous delimiters in both cases.
			if (uniqueTextTokenHashMap.size() > 0) {
				// Search Results available
				httpResponse.println("<TD NOWRAP><FONT COLOR=\"RED\"><B>a)</B> Select any Search Result - the first result is already preselected.</FONT></TD>");
			} else {
				// Search Results NOT available
				httpResponse.println("<TD NOWRAP><B><FONT COLOR=\"RED\">The Var Extractor Wizard cannot be used in this case. Ambiguous delimiter characters around recorded value</FONT> &quot;<FONT COLOR=\"BLUE\">" + Lib.toHtmlText(Lib.truncateString(recordedValue, 85, " [...]")) + "</FONT>&quot;</B></TD>");
			}
			httpResponse.println("</TR></TABLE>");

			// Only execute the next code portion if there are valid test resuts
			if (uniqueTextTokenHashMap.size() > 0) {
				// ///////////////////////////////////////////////////////////////////////////////////////////////
				// Output a IFRAME with the Var Extractor Text Line Unique Pattern results
				// ///////////////////////////////////////////////////////////////////////////////////////////////
				httpResponse.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 class=\"blackBorderTable\" style=\"margin-top:12px\">");
				httpResponse.println("<TR><TD NOWRAP class=\"blackBorderBgBlue\" style=\"border-right-width:0px\"><B>Line | Offset | Unique Text Fragment</B></TD><TD NOWRAP ALIGN=RIGHT class=\"blackBorderBgBlue\" style=\"border-left-width:0px\"><FONT COLOR=\"RED\"><B>b)</B> Select any Text Fragment <B>near line <SPAN ID=\"hintTragetLineNumber\">" + targetLine + "</SPAN></B> whose value will <B>not change</B> during load text execution.</FONT></TD></TR>");

				// Initial iframe URL without selectedSearchIndex. Later selections reload it
				// through UpdateIframe, which adds that parameter.
				String varExtractorWizardUniqueTextTokenRecordedValueIframeUrl = "/syteto/webadmininterface/PopupVarExtractorTextLineUniquePatternIframe?displayIndex=" + displayIndex + "&varExtractorWizardRecordedValueId=" + urlParam(varExtractorWizardRecordedValueId) + "&targetLine=" + targetLine + "&varExtractorWizardSearchResultVectorId=" + varExtractorWizardSearchResultVectorId;

				httpResponse.println("<TR><TD NOWRAP class=\"blackBorderImgBlack\" COLSPAN=2><IFRAME SRC=\"" + varExtractorWizardUniqueTextTokenRecordedValueIframeUrl + "\" WIDTH=\"800\" HEIGHT=\"300\" SCROLLING=\"yes\" marginheight=\"0\" marginwidth=\"0\" frameborder=\"0\" NAME=\"VarExtractorTextLineUniquePatternIframe\" ID=\"VarExtractorTextLineUniquePatternIframe\"></IFRAME></TD></TR>");
				httpResponse.println("</TABLE>");

				// ///////////////////////////////////////////////////////////////////////////////////////////////
				// Prepare the final results
				// ///////////////////////////////////////////////////////////////////////////////////////////////
				String varExtractorTextLinePatternWizardResultIframeUrl = "/syteto/webadmininterface/PopupVarExtractorTextLinePatternWizardResultIframe";
				String iframeHtmlText = "";
				// The result iframe starts without parameters. IframeSelectCallback reloads it
				// with the chosen search result and text fragment.
				iframeHtmlText += "<IFRAME style=\"margin-top:10px\" SRC=\"" + varExtractorTextLinePatternWizardResultIframeUrl + "\" WIDTH=\"980\" HEIGHT=\"250\" SCROLLING=\"no\" marginheight=\"0\" marginwidth=\"0\" frameborder=\"0\" NAME=\"VarExtractorTextLinePatternWizardResultIframe\" ID=\"VarExtractorTextLinePatternWizardResultIframe\"></IFRAME>";
				httpResponse.println(iframeHtmlText);
			}
		}

		// Algorithm 211 lets ProxySnifferVarExtractorContentTokenPattern choose a delimiter set
		// from the candidate characters. It then asks for the value's absolute positions in the
		// whole content under that set.
		if (varExtractorAlgorithm == 211) {
			String responseText = httpResponseIs.getContentString();

			String autoFound_intDelimiterChars = null;
			String autoFound_delimiterCharsB64 = null;
			// Only element 0 of the returned array is used. A null return leaves both delimiter
			// variables null and the search yields no positions.
			String[] intDelimiterCharsAndBase64 = ProxySnifferVarExtractorContentTokenPattern.autoFindPossibleDelimiterSet(responseText, recordedValue, delimiterChars);
			if (intDelimiterCharsAndBase64 != null) {
				autoFound_intDelimiterChars = intDelimiterCharsAndBase64[0];
				// The delimiter set is Base64-encoded with encodeForCGI so characters such as TAB
				// or '=' can travel as a URL parameter to the iframe weblets.
				autoFound_delimiterCharsB64 = Base64Encoder.encodeForCGI(autoFound_intDelimiterChars);
			}

			// ///////////////////////////////////////////////////////////////////////////////////////////////
			// Auto-find all recorded value absolute positions
			// ///////////////////////////////////////////////////////////////////////////////////////////////
			int[] recordedValueAbsolutePositions = null;
			if (autoFound_intDelimiterChars != null) {
				// The value's positions are looked up only when a delimiter set was found, and
				// only if the helper returns a pattern object.
				UniqueSearchPatternsVarExtractorContentTokenPattern uniqueSearchPatterns = ProxySnifferVarExtractorContentTokenPattern.getUniqueSearchPatterns(recordedValue, autoFound_intDelimiterChars, responseText);
				if (uniqueSearchPatterns != null)
					recordedValueAbsolutePositions = uniqueSearchPatterns.getRecordedValuesAbsolutePositions();
			}

			// ///////////////////////////////////////////////////////////////////////////////////////////////
			// Output the Search Result - and do Auto-Select of all recordedValueAbsolutePositions
			// ///////////////////////////////////////////////////////////////////////////////////////////////
			httpResponse.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 style=\"margin-top:2px\"><TR>");
			httpResponse.println("<TD NOWRAP><B><FONT COLOR=\"RED\">Search Result:</FONT></B></TD>");
			httpResponse.println("<TD NOWRAP style=\"padding-left:5px;padding-right:12px\"><FORM NAME=\"searchResultForm2\" style=\"display:inline\" ACTION=\"\" METHOD=POST>");
			// The delimiter set is fixed into the handler when the page is built. Only the
			// position changes per option.
			httpResponse.println("<SELECT SIZE=1 onchange=\"UpdateIframe2('" + displayIndex + "','" + urlParam(varExtractorWizardRecordedValueId) + "','" + autoFound_delimiterCharsB64 + "',this.value)\">");
			if (recordedValueAbsolutePositions != null) {
				for (int i = 0; i < recordedValueAbsolutePositions.length; i++) {
					// Each option's value is the absolute content position of one match, numbered
					// from 1 for display.
					httpResponse.println("<OPTION VALUE=\"" + recordedValueAbsolutePositions[i] + "\">Match " + (i + 1) + "</OPTION>");
				}
			}
			httpResponse.println("</SELECT>");
			httpResponse.println("</FORM></TD>");

			// At least one position is needed both for the "select" hint and to build the iframe
			// URL from the first position.
			if (recordedValueAbsolutePositions != null && recordedValueAbsolutePositions.length >= 1) {
				// Search Results available
				httpResponse.println("<TD NOWRAP><FONT COLOR=\"RED\"><B>a)</B> Select any Search Result - the first result is already preselected.</FONT></TD>");
			} else {
				// Search Results NOT available
				httpResponse.println("<TD NOWRAP><B><FONT COLOR=\"RED\">The Var Extractor Wizard cannot be used in this case. Ambiguous delimiter characters around recorded value</FONT> &quot;<FONT COLOR=\"BLUE\">" + Lib.toHtmlText(Lib.truncateString(recordedValue, 85, " [...]")) + "</FONT>&quot;</B></TD>");
			}
			httpResponse.println("</TR></TABLE>");

			// Only execute the next code portion if there are valid test results
			if (recordedValueAbsolutePositions != null && recordedValueAbsolutePositions.length >= 1) {
				// ///////////////////////////////////////////////////////////////////////////////////////////////
				// Output a IFRAME with the Var Extractor Unique Token Pattern results
				// ///////////////////////////////////////////////////////////////////////////////////////////////
				httpResponse.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 class=\"blackBorderTable\" style=\"margin-top:12px\">");
				httpResponse.println("<TR><TD NOWRAP class=\"blackBorderBgBlue\" style=\"border-right-width:0px\"><B>Offset | Unique Text Fragment</B></TD><TD NOWRAP ALIGN=RIGHT class=\"blackBorderBgBlue\" style=\"border-left-width:0px\"><FONT COLOR=\"RED\"><B>b)</B> Select any Text Fragment <B>with a low offset</B> whose value will <B>not change</B> during load text execution.</FONT></TD></TR>");

				// The iframe opens on the first match, in step with the preselected first option.
				String varExtractorContentTokenUniquePatternIframeUrl = "/syteto/webadmininterface/PopupVarExtractorContentTokenUniquePatternIframe?displayIndex=" + displayIndex + "&varExtractorWizardRecordedValueId=" + urlParam(varExtractorWizardRecordedValueId) + "&delimiterCharsB64=" + autoFound_delimiterCharsB64 + "&recordedValueAbsolutePosition=" + recordedValueAbsolutePositions[0];

				httpResponse.println("<TR><TD NOWRAP class=\"blackBorderImgBlack\" COLSPAN=2><IFRAME SRC=\"" + varExtractorContentTokenUniquePatternIframeUrl + "\" WIDTH=\"800\" HEIGHT=\"300\" SCROLLING=\"yes\" marginheight=\"0\" marginwidth=\"0\" frameborder=\"0\" NAME=\"VarExtractorContentTokenUniquePatternIframe\" ID=\"VarExtractorContentTokenUniquePatternIframe\"></IFRAME></TD></TR>");
				httpResponse.println("</TABLE>");

				// ///////////////////////////////////////////////////////////////////////////////////////////////
				// Prepare the final results
				// ///////////////////////////////////////////////////////////////////////////////////////////////
				String varExtractorContentTokenPatternWizardResultIframeUrl = "/syteto/webadmininterface/PopupVarExtractorContentTokenPatternWizardResultIframe";
				String iframeHtmlText2 = "";
				iframeHtmlText2 += "<IFRAME style=\"margin-top:10px\" SRC=\"" + varExtractorContentTokenPatternWizardResultIframeUrl + "\" WIDTH=\"980\" HEIGHT=\"250\" SCROLLING=\"no\" marginheight=\"0\" marginwidth=\"0\" frameborder=\"0\" NAME=\"VarExtractorContentTokenPatternWizardResultIframe\" ID=\"VarExtractorContentTokenPatternWizardResultIframe\"></IFRAME>";
				httpResponse.println(iframeHtmlText2);
			}
		}

		// Reached only after a successful search display; every early exit above writes its own
		// footer.
		htmlFooter(httpResponse);
	}

	/**
	 * Encodes a value for a query string as UTF-8. String.valueOf turns null into the text "null",
	 * so a missing id still yields a parameter. The catch returns an empty string.
	 */
	private static String urlParam(String value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}

	/**
	 * Escapes the five characters that can end or alter a quoted HTML attribute. A null value is
	 * written as "null".
	 */
	private static String htmlAttribute(String value) {
		String s = String.valueOf(value);
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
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
	 * Returns true as soon as any character of delimiterChars2 appears in recordedValue. An empty
	 * delimiter string returns false, so an occurrence with no neighbours is never rejected here.
	 */
	private boolean recodedValueComtainsDelimiters(String recordedValue, String delimiterChars2) {
		for (int i=0; i<delimiterChars2.length(); i++) {
			char c = delimiterChars2.charAt(i);
			if (recordedValue.indexOf("" + c) != -1)
				return true;
		}
		return false;
	}

	// ==========================================================================
	// HTML Header
	// ==========================================================================

	private void htmlHeader(HttpRequest httpRequest, HttpResponse httpResponse, int displayIndex, String varExtractorWizardRecordedValueId, int varExtractorAlgorithm, int targetLine, String javaVarName, int assignToAll, int assignToAllPattern, String selectedDelimiterChars) throws IOException {
		// Markup for the delimiter overlay, inserted by overlaySelectOptionalDelimitersOn into a
		// single-quoted JavaScript string. It therefore uses only double quotes. Its iframe gets
		// the current set as Base64 so it can show the active selection.
		String optionalSelectDialogHtml = "";
			optionalSelectDialogHtml += "" +
				"<FORM NAME=\"overlaySelectOptionalDelimitersForm\" style=\"display: inline\" ACTION=\"" + httpRequest.getRequest() + "\" METHOD=\"GET\">" +
				"<TABLE CELLSPACING=0 CELLPADDING=0 BORDER=0 WIDTH=100%>" +
				"<TR>" +
				"<TD NOWRAP style=\"padding-left:4px\"><INPUT TYPE=\"CHECKBOX\" ID=\"allDelimitersID\" NAME=\"allHosts\" VALUE=\"1\" CHECKED ONCLICK=\"overlaySelectOptionalDelimitersAll()\"></TD>" +
				"<TD NOWRAP style=\"padding-left:4px\"><B>Delimiter Characters</B></TD>" +
				"<TD style=\"padding-left:20px\" CLASS=\"smallFormTextBold\"><INPUT TYPE=\"BUTTON\" VALUE=\"Select\" CLASS=\"smallFormTextBold\" ONCLICK=\"overlaySelectOptionalDelimitersOff()\"></TD>" +
				"<TD WIDTH=100% ALIGN=RIGHT style=\"padding-right:4px\"><A HREF=\"javascript:overlaySelectOptionalDelimitersClose()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/smallDelete.gif\" WIDTH=11 HEIGHT=11 BORDER=0 TITLE=\"Close\"></A></TD>" +
				"</TR>" +
				"</TABLE>" +
				"</FORM>" +
				"<HR CLASS=\"almostBlackHR\">" +
				"<IFRAME SRC=\"/syteto/webadmininterface/OverlayVarExtractorWizardSelectOptionalDelimitersIframeWeblet?displayIndex=" + displayIndex + "&varExtractorWizardRecordedValueId=" + urlParam(varExtractorWizardRecordedValueId) + "&selectedDelimiterCharsB64=" + Base64Encoder.encodeForCGI(selectedDelimiterChars) + "\" WIDTH=\"100%\" HEIGHT=\"87%\" SCROLLING=\"yes\" marginheight=\"0\" marginwidth=\"0\" frameborder=\"0\" NAME=\"overlaySelectOptionalDelimitersIframe\" ID=\"overlaySelectOptionalDelimitersIframe\">";
			optionalSelectDialogHtml += "";


		// The JavaScript below relies on fixed element ids and iframe names written by execute.
		// Renaming either side breaks the callbacks.
		WebAdminLib.printWebletHtmlHeader(httpRequest, httpResponse, "Var Extractor Wizard");

		// JavaScript functions for just one window
		httpResponse.println("<script type=\"text/javascript\">");
		httpResponse.println("<!--");

		// Brings the popup to the front each time the page loads or reloads.
		httpResponse.println("window.focus();");
		httpResponse.println("function PopupWindowAboutProxySniffer() {");
		httpResponse.println("F = window.open(\"/syteto/webadmininterface/PopupAboutProxySniffer\", \"About\", \"width=620,height=680,resizable=yes,scrollbars=yes\");");
		httpResponse.println("}");

		httpResponse.println("function PopupHelp() {");
		httpResponse.println("F = window.open(\"/syteto/webadmininterface/htdocs/helpVarExtractorWizard.html\", \"Help\", \"width=590,height=590,resizable=yes,scrollbars=yes\");");
		httpResponse.println("}");

		httpResponse.println("function PopupNotImplemented() {");
		httpResponse.println("F = window.open(\"/syteto/webadmininterface/htdocs/PopupNotImplemented.html\", \"NotImplemented\", \"width=400,height=200,resizable=yes\");");
		httpResponse.println("}");

		// Returns focus to the opener if it is still open. The try/catch keeps a closed or
		// inaccessible opener from stopping window.close().
		httpResponse.println("function PopupWindowClose() {");
		httpResponse.println("try { if (window.opener && !window.opener.closed) window.opener.focus(); } catch (e) {}");
		httpResponse.println("window.close();");
		httpResponse.println("}");

		// Link on G-PROTOBUF - open the popup browser window with all G-PROTOBUF requests and responses
		// for verification if the correct Message Type has bene assigned
		httpResponse.println("function PopupProtobufShowAllRequestsAndResponses() {");
		httpResponse.println("F = window.open(\"/syteto/webadmininterface/ProtobufShowAllRequestsAndResponsesWeblet\",\"ProtobufShowAllRequestsAndResponses\",\"width=1000,height=800,resizable=yes,scrollbars=yes\");");
		httpResponse.println("}");

		// Called by the algorithm-21 result selector. It updates the target-line hint, reloads the
		// fragment iframe for the chosen result and resets the result iframe, so a stale rule is
		// not shown for a new selection.
		httpResponse.println("function UpdateIframe(displayIndex,varExtractorWizardRecordedValueId,targetLine,varExtractorWizardSearchResultVectorId,selectedSearchIndex) {");

		httpResponse.println("document.getElementById('hintTragetLineNumber').innerHTML = ('' + targetLine);");

		// REFRESH the IFRAME with new parameters
		// and pre-select the first item in the Unique Text Fragment List
		httpResponse.println("VarExtractorTextLineUniquePatternIframe.location.href='/syteto/webadmininterface/PopupVarExtractorTextLineUniquePatternIframe?displayIndex=' + displayIndex + '&varExtractorWizardRecordedValueId=' + varExtractorWizardRecordedValueId + '&targetLine=' + targetLine + '&varExtractorWizardSearchResultVectorId=' + varExtractorWizardSearchResultVectorId + '&selectedSearchIndex=' + selectedSearchIndex;");

		// Clear the IFRAME - disable the final result
		httpResponse.println("VarExtractorTextLinePatternWizardResultIframe.location.href='/syteto/webadmininterface/PopupVarExtractorTextLinePatternWizardResultIframe';");

		httpResponse.println("}");
		// Callback for the fragment iframe. displayIndex, the value id, javaVarName and the
		// assignment flags are written in by the server at render time; the selection values
		// arrive as JavaScript arguments.
		httpResponse.println("function IframeSelectCallback(varExtractorWizardSearchResultVectorId,selectedSearchIndex,varExtractorWizardUniqueTextTokenHashMapId,uniqueTextTokenIndex,lineOffset) {");

		// REFRESH the IFRAME with new parameters
		httpResponse.println("VarExtractorTextLinePatternWizardResultIframe.location.href='/syteto/webadmininterface/PopupVarExtractorTextLinePatternWizardResultIframe?displayIndex=" + displayIndex + "&varExtractorWizardRecordedValueId=" + urlParam(varExtractorWizardRecordedValueId) + "&javaVarName=" + urlParam(javaVarName) + "&assignToAll=" + assignToAll + "&assignToAllPattern=" + assignToAllPattern + "&varExtractorWizardSearchResultVectorId=' + varExtractorWizardSearchResultVectorId + '&selectedSearchIndex=' + selectedSearchIndex + '&varExtractorWizardUniqueTextTokenHashMapId=' + varExtractorWizardUniqueTextTokenHashMapId + '&uniqueTextTokenIndex=' + uniqueTextTokenIndex + '&lineOffset=' + lineOffset;");

		// Highlights the chosen fragment in the fragment iframe by its 'textTokenElementIndex'
		// element id.
		httpResponse.println("VarExtractorTextLineUniquePatternIframe.document.getElementById('textTokenElementIndex' + uniqueTextTokenIndex).style.backgroundColor = \"#F0C05E\";");

		httpResponse.println("}");

		// WebLet for VarExtractorContentTokenUniquePatternIframe
		httpResponse.println("function UpdateIframe2(displayIndex,varExtractorWizardRecordedValueId,delimiterCharsB64,recordedValueAbsolutePosition) {");

		// REFRESH the IFRAME with new parameters
		httpResponse.println("VarExtractorContentTokenUniquePatternIframe.location.href='/syteto/webadmininterface/PopupVarExtractorContentTokenUniquePatternIframe?displayIndex=' + displayIndex + '&varExtractorWizardRecordedValueId=' + varExtractorWizardRecordedValueId + '&delimiterCharsB64=' + delimiterCharsB64 + '&recordedValueAbsolutePosition=' + recordedValueAbsolutePosition;");

		// Clear the IFRAME - disable the final result
		httpResponse.println("VarExtractorContentTokenPatternWizardResultIframe.location.href='/syteto/webadmininterface/PopupVarExtractorContentTokenPatternWizardResultIframe';");

		// UpdateIframe2, closed here, is the algorithm-211 counterpart of UpdateIframe. It reloads
		// the token iframe for a new absolute position and resets the result iframe.
		httpResponse.println("}");

		// WebLet for VarExtractorContentTokenUniquePatternIframe
		httpResponse.println("function IframeSelectCallback2(delimiterCharsB64,tokenOffset,uniqueTokenB64) {");

		// REFRESH the IFRAME with new parameters
		httpResponse.println("VarExtractorContentTokenPatternWizardResultIframe.location.href='/syteto/webadmininterface/PopupVarExtractorContentTokenPatternWizardResultIframe?displayIndex=" + displayIndex + "&varExtractorWizardRecordedValueId=" + urlParam(varExtractorWizardRecordedValueId) + "&javaVarName=" + urlParam(javaVarName) + "&assignToAll=" + assignToAll + "&assignToAllPattern=" + assignToAllPattern + "&delimiterCharsB64=' + delimiterCharsB64 + '&tokenOffset=' + tokenOffset + '&uniqueTokenB64=' + uniqueTokenB64;");

		// Part of IframeSelectCallback2: after reloading the result iframe it highlights the
		// chosen token, whose element id is 'token_' plus its offset.
		httpResponse.println("VarExtractorContentTokenUniquePatternIframe.document.getElementById('token_' + tokenOffset).style.backgroundColor = \"#F0C05E\";");
		httpResponse.println("}");

		// Overlay for the optional selection of delimiter chars
		httpResponse.println("overlaySelectOptionalDelimitersIframeFormElement = null;");
		// Shows the overlay cell and fills it with the dialog markup prepared above. The cell
		// exists only for algorithm 211.
		httpResponse.println("function overlaySelectOptionalDelimitersOn() {");
		httpResponse.println("document.getElementById('overlaySelectOptionalDelimitersID').style.display = '';");
		httpResponse.println("document.getElementById('overlaySelectOptionalDelimitersID').innerHTML = '" + optionalSelectDialogHtml + "';");

		httpResponse.println("}");
		// Sets every enabled checkbox in the overlay iframe's form to match the "all" box. It
		// reads the global form element, which starts null and must be assigned before this runs.
		httpResponse.println("function overlaySelectOptionalDelimitersAll() {");
		httpResponse.println("var allChecked = document.getElementById('allDelimitersID').checked;");
		httpResponse.println("var arrChks = overlaySelectOptionalDelimitersIframeFormElement.getElementsByTagName('input');");
		httpResponse.println("for (var i = 0; i < arrChks.length; i++) {");
		httpResponse.println("  if (arrChks[i].type == 'checkbox') {");
		httpResponse.println("    if (!arrChks[i].disabled) {");
		httpResponse.println("      arrChks[i].checked = allChecked;");
		httpResponse.println("      }");
		httpResponse.println("    }");
		httpResponse.println("  }");
		httpResponse.println("}");
		// Builds the comma-separated list of checked checkbox values, hides the overlay and
		// reloads the page. execute then parses the list as decimal character codes.
		httpResponse.println("function overlaySelectOptionalDelimitersOff() {");

		httpResponse.println("var arrChks = overlaySelectOptionalDelimitersIframeFormElement.getElementsByTagName('input');");
		httpResponse.println("var selectedDelimiterCharsArray = '';");
		httpResponse.println("for (var i = 0; i < arrChks.length; i++) {");
		httpResponse.println("  if (arrChks[i].type == 'checkbox') {");
		httpResponse.println("    if (arrChks[i].checked) {");
		httpResponse.println("      if (selectedDelimiterCharsArray.length > 0)");
		httpResponse.println("        selectedDelimiterCharsArray = selectedDelimiterCharsArray + ',';");
		httpResponse.println("      selectedDelimiterCharsArray = selectedDelimiterCharsArray + arrChks[i].value;");
		httpResponse.println("      }");
		httpResponse.println("    }");
		httpResponse.println("  }");

		// The overlay is hidden before navigating away.
		httpResponse.println("document.getElementById('overlaySelectOptionalDelimitersID').style.display = 'none';");

		// Reload this page with the selected delimiter chars
		String refreshUrl = httpRequest.getRequest() +
			"?displayIndex=" + displayIndex +
			"&varExtractorWizardRecordedValueId=" + urlParam(varExtractorWizardRecordedValueId) +
			"&varExtractorAlgorithm=" + varExtractorAlgorithm +
			"&targetLine=" + targetLine +
			"&javaVarName=" + urlParam(javaVarName) +
			"&assignToAll=" + assignToAll +
			"&assignToAllPattern=" + assignToAllPattern +
			"&selectedDelimiterCharsArray='";

		// refreshUrl ends with a closing quote, so the emitted script closes the literal and
		// appends the list gathered in the browser. All other state is fixed in when the page is
		// built.
		httpResponse.println("window.location.href = '" + refreshUrl + " + selectedDelimiterCharsArray;");
		httpResponse.println("}");

		// Hides the overlay and keeps the current delimiters; no reload.
		httpResponse.println("function overlaySelectOptionalDelimitersClose() {");
		httpResponse.println("document.getElementById('overlaySelectOptionalDelimitersID').style.display = 'none';");
		httpResponse.println("}");


		httpResponse.println("// -->");
		httpResponse.println("</script>");

		httpResponse.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
		httpResponse.println("<TD NOWRAP>" + WebAdminLib.formatLogoAndTitle("Var Extractor Wizard") + "</TD>");
		httpResponse.println("<TD NOWRAP WIDTH=100% ALIGN=RIGHT>");
			httpResponse.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
			httpResponse.println("<TR>");
			httpResponse.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupHelp()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/help.gif\" WIDTH=31 HEIGHT=19 BORDER=0 TITLE=\"Help\"></A></TD>");
			httpResponse.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=20 HEIGHT=1></TD>");
			// The Refresh link repeats the current state but not selectedDelimiterCharsArray, so a
			// refresh goes back to the default delimiter set.
			httpResponse.println("<TD ALIGN=CENTER><A HREF=\"" + httpRequest.getRequest() +
								 "?displayIndex=" + displayIndex +
								 "&varExtractorWizardRecordedValueId=" + urlParam(varExtractorWizardRecordedValueId) +
								 "&varExtractorAlgorithm=" + varExtractorAlgorithm +
								 "&targetLine=" + targetLine +
								 "&javaVarName=" + urlParam(javaVarName) +
								 "&assignToAll=" + assignToAll +
								 "&assignToAllPattern=" + assignToAllPattern +
								 "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/reload.gif\" TITLE=\"Refresh Display\" WIDTH=20 HEIGHT=15 BORDER=0></A></TD>");
			httpResponse.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
			httpResponse.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupWindowClose()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/close.gif\" TITLE=\"Close\" WIDTH=18 HEIGHT=18 BORDER=0></A></TD>");
			httpResponse.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
			httpResponse.println("</TR>");
			httpResponse.println("<TR><TD COLSPAN=6><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=2></TD></TR>");
			httpResponse.println("<TR>");
			httpResponse.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Help</SPAN></TD>");
			httpResponse.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=20 HEIGHT=1></TD>");
			httpResponse.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Refresh</SPAN></TD>");
			httpResponse.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
			httpResponse.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Close</SPAN></TD>");
			httpResponse.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
			httpResponse.println("</TR>");
			httpResponse.println("</TABLE>");
		httpResponse.println("</TD>");
		httpResponse.println("</TR></TABLE>");

		httpResponse.println("<HR class=\"almostBlackHR\">");
	}


	// ==========================================================================
	// HTML Footer
	// ==========================================================================

	private void htmlFooter(HttpResponse httpResponse) {
		// Every exit path of execute goes through here to close the page.
		WebAdminLib.printHtmlFooter(httpResponse);
	}

	/**
	 * Builds a form that posts back to this weblet. Hidden fields carry the page state and
	 * changing the selection submits it, so switching algorithms keeps the variable name, flags
	 * and target line. The delimiter selection is not carried.
	 */
	private static String selectVarExtractorAlgorithm(HttpRequest httpRequest, int varExtractorAlgorithm, int displayIndex, String varExtractorWizardRecordedValueId, int targetLine, String javaVarName, int assignToAll, int assignToAllPattern) {
		StringBuilder sb = new StringBuilder();
		// The recorded value id and variable name go through htmlAttribute because they are free
		// text inside quoted attributes; the numeric fields need no escaping.
		sb.append("<FORM NAME=\"selectVarExtractorAlgorithmForm\" style=\"display:inline\" ACTION=\"" + httpRequest.getRequest() + "\" METHOD=POST>");
		sb.append("<INPUT TYPE=\"HIDDEN\" NAME=\"displayIndex\" VALUE=\"" + displayIndex + "\">");
		sb.append("<INPUT TYPE=\"HIDDEN\" NAME=\"varExtractorWizardRecordedValueId\" VALUE=\"" + htmlAttribute(varExtractorWizardRecordedValueId) + "\">");
		sb.append("<INPUT TYPE=\"HIDDEN\" NAME=\"targetLine\" VALUE=\"" + targetLine + "\">");
		sb.append("<INPUT TYPE=\"HIDDEN\" NAME=\"javaVarName\" VALUE=\"" + htmlAttribute(javaVarName) + "\">");
		sb.append("<INPUT TYPE=\"HIDDEN\" NAME=\"assignToAll\" VALUE=\"" + assignToAll + "\">");
		sb.append("<INPUT TYPE=\"HIDDEN\" NAME=\"assignToAllPattern\" VALUE=\"" + assignToAllPattern + "\">");
		sb.append("<SELECT NAME=\"varExtractorAlgorithm\" SIZE=\"1\" onchange=\"this.form.submit();\">");
		// Exactly one option gets SELECTED for 21 or 211. For any other number neither is marked
		// and the browser shows the first option.
		sb.append("<OPTION VALUE=\"21\"" + selected(varExtractorAlgorithm == 21) + ">Extract Absolute Token No. in Line</OPTION>");
		sb.append("<OPTION VALUE=\"211\"" + selected(varExtractorAlgorithm == 211) + ">Extract Relative Token No. in Content</OPTION>");
		sb.append("</SELECT>");
		sb.append("</FORM>");
		return sb.toString();
	}

	/**
	 * Returns the SELECTED attribute text, with a leading space, for true and an empty string for
	 * false.
	 */
	private static String selected(boolean gc) {
		if (gc == false)
			return "";
		else
			return " SELECTED";
	}
}
