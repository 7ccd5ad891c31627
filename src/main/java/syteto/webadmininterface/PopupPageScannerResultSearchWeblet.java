/*
 * Renders a popup admin page with a form for searching ASCII text across the page scanner's
 * processed results, and, once a search is submitted, lists every match. execute reads the search
 * text and option flags from the request and writes the page header through htmlHeader. It then
 * emits a form that posts back to the same request and walks the scanned elements in request start
 * order, searching each element and then each hyperlinked element it considered. Every match row
 * links through detailUrl to a JavaScript function that htmlHeader defines, which opens a URL
 * detail popup. Printed rows are capped by MAX_MATCH, and htmlFooter closes the page.
 */
package syteto.webadmininterface;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.pagescanner.HtmlPageScannerElement;
import syteto.pagescanner.HtmlPageScannerHyperlinkElement;
import syteto.pagescanner.HtmlPageScannerProcessedMap;
import syteto.utils.Base64Encoder;
import syteto.utils.Lib;

import java.io.IOException;

/**
 * Called once per request through execute. It keeps no instance state, so all per-search values
 * stay local to that call.
 */
public class PopupPageScannerResultSearchWeblet implements HttpdWebletInterface {
	/**
	 * Limit on match rows printed across all elements in one search. Once the running count passes
	 * it, the outer loop stops and an "aborted" line replaces the total.
	 */
	private static final int MAX_MATCH = 2000;

	@Override
	public void execute(HttpRequest httpRequest, HttpResponse response, HttpdProperties properties) throws Exception {
		// Surrounding whitespace is stripped before the text is searched and before it is echoed
		// back into the form field.
		String searchText = httpRequest.getParameterString("searchText").trim();
		boolean execSearch = httpRequest.getParameterAsInt("execSearch") == 1;
		// A blank search text turns the search off even when execSearch is 1, so only the empty
		// form is shown.
		if (searchText.length() == 0) execSearch = false;
		boolean setSearchOptions = httpRequest.getParameterAsInt("setSearchOptions") == 1;
		boolean matchCase = false;
		boolean includeUrlEncoded = true;
		boolean searchRequestHeader = true;
		boolean searchRequestContent = false;
		boolean searchResponseHeader = true;
		boolean searchResponseContent = true;
		boolean searchNotInReferer = true;
		boolean searchNotInCookie = true;
		
		// Browsers leave unchecked checkboxes out of a form post. The hidden setSearchOptions flag
		// tells a first visit, which keeps the defaults above, apart from a post with every box
		// cleared, which sets all flags to false.
		if (setSearchOptions) {
			matchCase = httpRequest.getParameterAsInt("matchCase") == 1;
			includeUrlEncoded = httpRequest.getParameterAsInt("includeUrlEncoded") == 1;
			searchRequestHeader = httpRequest.getParameterAsInt("searchRequestHeader") == 1;
			searchRequestContent = httpRequest.getParameterAsInt("searchRequestContent") == 1;
			searchResponseHeader = httpRequest.getParameterAsInt("searchResponseHeader") == 1;
			searchResponseContent = httpRequest.getParameterAsInt("searchResponseContent") == 1;
			searchNotInReferer = httpRequest.getParameterAsInt("searchNotInReferer") == 1;
			searchNotInCookie = httpRequest.getParameterAsInt("searchNotInCookie") == 1;
		}
		
		
		// One map from the shared page scanner thread serves two purposes: it supplies the element
		// list and it resolves hyperlink URLs in the loop below.
		HtmlPageScannerProcessedMap htmlPageScannerProcessedMap = WebAdmin.pageScannerThread.getHtmlPageScannerProcessor().getHtmlPageScannerProcessedMap();
		
		htmlHeader(httpRequest, response);
		
		// The search parameters
		response.println("<FORM name=\"searchForm\" style=\"display: inline\" ACTION=\"" + Lib.toHtmlText(httpRequest.getRequest(), false) + "\" METHOD=POST>");
		// These two hidden fields make every submit run the search and apply the posted checkbox
		// states.
		response.println("<INPUT TYPE=HIDDEN NAME=\"execSearch\" VALUE=\"1\">");
		response.println("<INPUT TYPE=HIDDEN NAME=\"setSearchOptions\" VALUE=\"1\">");
		response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR><TD>");
		response.println("<TABLE BORDER=0 CELLPADDING=2 CELLSPACING=0 BGCOLOR=\"#EEEEEE\" class=\"blackBorderTable\">");
		response.println("<TR><TD BGCOLOR=\"#CCCCCC\" class=\"blackBorderBlack2\">");
		response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
		response.println("<TD NOWRAP>&nbsp;<B>Search ASCII Text:</B>&nbsp;&nbsp;</TD>");
		// The current search text is escaped before it is written back into the field, so the form
		// keeps the last query.
		response.println("<TD NOWRAP><INPUT TYPE=\"TEXT\" NAME=\"searchText\" VALUE=\"" + Lib.toHtmlText(searchText, false) + "\" SIZE=\"41\" MAXLENGTH=\"8192\"></TD>");
		response.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=10 HEIGHT=1></TD>");
		response.println("<TD NOWRAP><INPUT TYPE=\"CHECKBOX\" NAME=\"matchCase\" VALUE=\"1\"" + checked(matchCase) + "></TD>");
		response.println("<TD NOWRAP>&nbsp;Match Case&nbsp;&nbsp;</TD>");
		response.println("<TD NOWRAP><INPUT TYPE=\"CHECKBOX\" NAME=\"includeUrlEncoded\" VALUE=\"1\"" + checked(includeUrlEncoded) + "></TD>");
		response.println("<TD NOWRAP>&nbsp;Include URL-Encoded Values&nbsp;</TD>");
		response.println("</TR></TABLE>");
		response.println("</TD></TR>");
		response.println("<TR><TD class=\"blackBorderBlack2\">");
		response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
		response.println("<TR><TD NOWRAP ROWSPAN=2 VALIGN=TOP>" + xxxImg(1, 3) + "<BR>&nbsp;Inside:&nbsp;&nbsp;</TD>");
		response.println("<TD NOWRAP><INPUT TYPE=\"CHECKBOX\" NAME=\"searchRequestHeader\" VALUE=\"1\"" + checked(searchRequestHeader) + "></TD>");
		response.println("<TD NOWRAP>&nbsp;HTTP Request Header&nbsp;</TD>");
		response.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=16 HEIGHT=1></TD>");
		response.println("<TD NOWRAP><INPUT TYPE=\"CHECKBOX\" NAME=\"searchResponseHeader\" VALUE=\"1\"" + checked(searchResponseHeader) + "></TD>");
		response.println("<TD NOWRAP>&nbsp;HTTP Response Header&nbsp;</TD>");
		response.println("<TD NOWRAP ROWSPAN=2 VALIGN=TOP>" + xxxImg(1, 3) + "<BR>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;Not Inside:&nbsp;&nbsp;</TD>");
		response.println("<TD NOWRAP><INPUT TYPE=\"CHECKBOX\" NAME=\"searchNotInCookie\" VALUE=\"1\"" + checked(searchNotInCookie) + "></TD>");
		response.println("<TD NOWRAP>&nbsp;Cookies&nbsp;</TD>");
		response.println("</TR>");
		response.println("<TR>");
		response.println("<TD NOWRAP><INPUT TYPE=\"CHECKBOX\" NAME=\"searchRequestContent\" VALUE=\"1\"" + checked(searchRequestContent) + "></TD>");
		response.println("<TD NOWRAP>&nbsp;HTTP Request Content&nbsp;</TD>");
		response.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=16 HEIGHT=1></TD>");
		response.println("<TD NOWRAP><INPUT TYPE=\"CHECKBOX\" NAME=\"searchResponseContent\" VALUE=\"1\"" + checked(searchResponseContent) + "></TD>");
		response.println("<TD NOWRAP>&nbsp;HTTP Response Content&nbsp;</TD>");
		response.println("<TD NOWRAP><INPUT TYPE=\"CHECKBOX\" NAME=\"searchNotInReferer\" VALUE=\"1\"" + checked(searchNotInReferer) + "></TD>");
		response.println("<TD NOWRAP>&nbsp;Referer&nbsp;</TD>");
		response.println("</TR>");
		response.println("</TABLE>");
		response.println("</TD></TR>");
		response.println("</TABLE>");
		response.println("</TD>");
		response.println("<TD>" + xxxImg(16, 1) + "</TD>");
		response.println("<TD VALIGN=BOTTOM>");
		response.println("<INPUT TYPE=\"SUBMIT\" VALUE=\"Search\">");
		response.println("</TD>");
		response.println("</TR></TABLE>");
		response.println("</FORM>");
		
		// Vertical gap between the form and the results, built with the same sized-image helper
		// used throughout the page.
		response.println(xxxImg(1, 8) + "<BR>");

		
		if (execSearch) {
			response.println("<HR class=\"almostBlackHR\">");
			
			// An optional warning parameter, HTML-escaped, is shown above the results.
			if (httpRequest.getParameterString("warning").length() > 0) {
				response.println("&nbsp;<B><FONT COLOR=\"RED\">Warning: " + Lib.toHtmlText(httpRequest.getParameterString("warning"), false) + "</FONT></B><BR>");
			}

			// elements is sorted in place by request start time, so the Page # shown for index i
			// follows request order.
			HtmlPageScannerElement[] elements = htmlPageScannerProcessedMap.getPageScannerElements(1, true);
			HtmlPageScannerProcessedMap.sortByRequestStartTime(elements);
			// withReferences is always true here, so the referenceMap bookkeeping below always
			// runs. referenceMap is a fresh map that lives only for this search.
			boolean withReferences = true;
			HtmlPageScannerProcessedMap referenceMap = new HtmlPageScannerProcessedMap(false);
			
			int totalItemCount = 0;
			for (int i = 0; i < elements.length; i++) {
				// The second argument is the negation of matchCase, so it is true when case should
				// be ignored. All region and exclusion flags are passed through unchanged.
				DisplayListCacheSearchResultItem[] items = elements[i].searchText(searchText, !matchCase, includeUrlEncoded, searchRequestHeader, searchRequestContent, searchResponseHeader, searchResponseContent, searchNotInReferer, searchNotInCookie);
				if (items.length > 0) {
					String absoluteUrl = elements[i].getAbsoluteUrl();
					response.println(xxxImg(1, 10) + "<BR>");
					response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
					// The element itself is labelled URL<n>-0. Its linked URLs are labelled
					// URL<n>-1, URL<n>-2 and so on, using index j+1 below.
					response.println("<TR><TD NOWRAP>&nbsp;<B>Page&nbsp;#" + (i + 1) + "&nbsp;&nbsp;&nbsp;URL" + (i + 1) + "-0&nbsp;&nbsp;&nbsp;" + Lib.toHtmlText(absoluteUrl, true) + "</B></TD></TR>");
					response.println("</TABLE>");
					response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=2><BR>");
				
					// The pre-increment in the condition counts a row before it is printed. The
					// 2001st match raises the count to 2001, which fails the test, so that row is
					// not printed. From then on the count stays above MAX_MATCH and no further
					// rows print.
					for (int j = 0; (j < items.length) && (++totalItemCount <= MAX_MATCH); j++) {
						response.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=1>");
						response.println("<TR>");
						response.print("<TD NOWRAP WIDTH=180 BGCOLOR=\"#CCCCCC\">");
						// Found types 1 and 2 are request regions and get a red right arrow. Types
						// 3 and 4 are response regions and get a blue left arrow. Any other value
						// is printed raw.
						switch (items[j].getFoundType()) {
							case 1 :
								response.print("&nbsp;" + arrowRedRightImg(detailUrl(i+1, 0, elements[i], items[j]), "Display HTTP Request Header"));
								response.print("&nbsp;Found in Request Header");
								break;
							case 2 :
								response.print("&nbsp;" + arrowRedRightImg(detailUrl(i+1, 0, elements[i], items[j]), "Display HTTP Request Content"));
								response.print("&nbsp;Found in Request Content");
								break;
							case 3 :
								response.print("&nbsp;" + arrowBlueLeftImg(detailUrl(i+1, 0, elements[i], items[j]), "Display HTTP Response Header"));
								response.print("&nbsp;Found in Response Header");
								break;
							case 4 :
								response.print("&nbsp;" + arrowBlueLeftImg(detailUrl(i+1, 0, elements[i], items[j]), "Display HTTP Response Content"));
								response.print("&nbsp;Found in Response Content");
								break;
							default :
								response.print("&nbsp;??? (Type=" + items[j].getFoundType() + ")");
						}
						response.println("</TD>");
						response.print("<TD NOWRAP WIDTH=80 BGCOLOR=\"#CCCCCC\">");
						response.print("&nbsp;Line " + (items[j].getLineOffset()+1));
						response.println("</TD>");
						response.print("<TD NOWRAP WIDTH=100  BGCOLOR=\"#CCCCCC\">");
						response.print("&nbsp;Position " + (items[j].getCharOffset()+1));
						response.println("</TD>");
						response.print("<TD NOWRAP BGCOLOR=\"#CCCCCC\">");
						// The fragment is written as-is, as ready HTML. The whole cell links to
						// the same detail popup as the arrow.
						response.print("&nbsp;<A HREF=\"" + detailUrl(i+1, 0, elements[i], items[j]) + "\" style=\"text-decoration:none; color:black\" TITLE=\"Select\"><SPAN CLASS=\"smallMonospacedText\" style=\"text-decoration:none; color:black\">" + items[j].getHtmlTextFragment() + "</SPAN></A>&nbsp;");
						response.println("</TD>");
						response.println("</TR>");
						response.println("</TABLE>");
					}
				}

				// Each hyperlink the element considered is resolved against the processed map.
				// Links with no entry there return null and are skipped.
				HtmlPageScannerHyperlinkElement[] hyperlinkElements = elements[i].getConsideredHyperlinkElements();
				for (int j = 0; j < hyperlinkElements.length; j++) {
					HtmlPageScannerElement element = htmlPageScannerProcessedMap.getPageScannerElement(hyperlinkElements[j].getAbsoluteUrl());
					if (element != null) {
						// A status from 100 up to 399 counts as loaded. For example, 200 and 302
						// pass, while 404 and 0 do not.
						boolean loaded = (element.getHttpStatus() >= 100) && (element.getHttpStatus() < 400);
						// If a loaded element of type -1 is already in referenceMap, only its
						// reference count goes up. It is not searched or listed again, so a page
						// linked from many pages is reported once.
						if (withReferences && referenceMap.exists(element.getAbsoluteUrl()) && loaded && (element.getElementType() == -1)) {
							referenceMap.incReferenceCount(element.getAbsoluteUrl());
						}
						else if ((element.getElementType() == 1) && loaded) {
							// don't scan loaded images again and again if they are referenced multiple times
						}
						else {
							// The first reference to a URL adds it to referenceMap. Only loaded
							// type -1 elements take the first branch afterwards; elements that
							// failed to load or have other types are searched again each time they
							// are linked.
							if (withReferences && !referenceMap.exists(element.getAbsoluteUrl())) referenceMap.add(element);
							// This reuses the items variable from the page search above. The
							// options are the same, so linked elements are matched under the same
							// rules.
							items = element.searchText(searchText, !matchCase, includeUrlEncoded, searchRequestHeader, searchRequestContent, searchResponseHeader, searchResponseContent, searchNotInReferer, searchNotInCookie);
							if (items.length > 0) {
								// The heading uses the hyperlink's own URL and its index j+1 under
								// page i+1, giving labels such as URL3-2.
								String absoluteUrl = hyperlinkElements[j].getAbsoluteUrl();
								response.println(xxxImg(1, 10) + "<BR>");
								response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
								response.println("<TR><TD NOWRAP>&nbsp;<B>Page&nbsp;#" + (i + 1) + "&nbsp;&nbsp;&nbsp;URL" + (i + 1) + "-" + (j + 1) + "&nbsp;&nbsp;&nbsp;" + Lib.toHtmlText(absoluteUrl, true) + "</B></TD></TR>");
								response.println("</TABLE>");
								response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=2><BR>");

								// This is the same capped row loop as for the page itself, sharing
								// totalItemCount, so the limit applies to pages and linked
								// elements together.
								for (int k = 0; (k < items.length) && (++totalItemCount <= MAX_MATCH); k++) {
									response.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=1>");
									response.println("<TR>");
									response.print("<TD NOWRAP WIDTH=180 BGCOLOR=\"#CCCCCC\">");
									switch (items[k].getFoundType()) {
										case 1 :
											// Detail links for linked elements carry displayUrlNr
											// j+1 and the linked element, not the page, so the
											// popup opens that URL.
											response.print("&nbsp;" + arrowRedRightImg(detailUrl(i+1, j+1, element, items[k]), "HTTP Request Header"));
											response.print("&nbsp;Found in Request Header");
											break;
										case 2 :
											response.print("&nbsp;" + arrowRedRightImg(detailUrl(i+1, j+1, element, items[k]), "HTTP Request Content"));
											response.print("&nbsp;Found in Request Content");
											break;
										case 3 :
											response.print("&nbsp;" + arrowBlueLeftImg(detailUrl(i+1, j+1, element, items[k]), "HTTP Response Header"));
											response.print("&nbsp;Found in Response Header");
											break;
										case 4 :
											response.print("&nbsp;" + arrowBlueLeftImg(detailUrl(i+1, j+1, element, items[k]), "HTTP Response Content"));
											response.print("&nbsp;Found in Response Content");
											break;
										default :
											response.print("&nbsp;??? (Type=" + items[k].getFoundType() + ")");
									}
									response.println("</TD>");
									response.print("<TD NOWRAP WIDTH=80 BGCOLOR=\"#CCCCCC\">");
									response.print("&nbsp;Line " + (items[k].getLineOffset()+1));
									response.println("</TD>");
									response.print("<TD NOWRAP WIDTH=100  BGCOLOR=\"#CCCCCC\">");
									response.print("&nbsp;Position " + (items[k].getCharOffset()+1));
									response.println("</TD>");
									response.print("<TD NOWRAP BGCOLOR=\"#CCCCCC\">");
									response.print("&nbsp;<A HREF=\"" + detailUrl(i+1, j+1, element, items[k]) + "\" style=\"text-decoration:none; color:black\"><SPAN CLASS=\"smallMonospacedText\" style=\"text-decoration:none; color:black\">" + items[k].getHtmlTextFragment() + "</SPAN></A>&nbsp;");
									response.println("</TD>");
									response.println("</TR>");
									response.println("</TABLE>");
								}
							}
						}
					}
				}
				
				// Setting i to elements.length ends the outer loop after the current element and
				// all its links are done.
				if (totalItemCount > MAX_MATCH) i = elements.length;
			}
			
			
			// For example, exactly 2000 matches leave the count at 2000 and print "Total 2000
			// Results". A 2001st match pushes it to 2001 and prints the aborted line instead. One
			// match uses the singular "Result".
			if (totalItemCount == 0) {
				response.println("&nbsp;<B>No Result Found</B>");
			}
			else if (totalItemCount > MAX_MATCH) {
				response.println("<P>&nbsp;<B>Search aborted after " + Lib.formatInt(MAX_MATCH) + " results</B>");
			}
			else {
				if (totalItemCount == 1) response.println("<P>&nbsp;<B>Total " + totalItemCount + " Result</B>");
				else response.println("<P>&nbsp;<B>Total " + totalItemCount + " Results</B>");
			}
		}
		
		htmlFooter(response);
	}
	
	/**
	 * Writes the shared weblet header, then the script functions that the page's links call.
	 * PopupPageScannerResultUrlDetail is the target of every detailUrl link, and PopupHelp and
	 * PopupWindowClose are wired to the icons below.
	 */
	private void htmlHeader(HttpRequest httpRequest, HttpResponse response) throws IOException {
		WebAdminLib.printWebletHtmlHeader(httpRequest, response, "Page Scanner Result - Search ASCII Text");
		response.println("<script type=\"text/javascript\">");
		response.println("<!--");
		// Brings the popup to the front each time it is rendered.
		response.println("window.focus();");
		response.println("function PopupWindowAboutProxySniffer() {");
		response.println("F = window.open(\"/syteto/webadmininterface/PopupAboutProxySniffer\", \"About\", \"width=620,height=680,resizable=yes,scrollbars=yes\");");
		response.println("}");
		response.println("function PopupHelp() {");
		response.println("F = window.open(\"/syteto/webadmininterface/htdocs/helpPageScannerSearchAscii.html\", \"Help\", \"width=590,height=590,resizable=yes,scrollbars=yes\");");
		response.println("}");
		response.println("function PopupNotImplemented() {");
		response.println("F = window.open(\"/syteto/webadmininterface/htdocs/PopupNotImplemented.html\", \"NotImplemented\", \"width=400,height=200,resizable=yes\");");
		response.println("}");
		response.println("function PopupWindowPersonalSettings() {");
		response.println("F = window.open(\"/syteto/webadmininterface/PopupPersonalSettingsWeblet\", \"Settings\", \"width=1170,height=760,resizable=yes,scrollbars=yes\");");
		response.println("}");
		response.println("function PopupWindowClose() {");
		// Returns focus to the opening window when it is still open, then closes this popup.
		response.println("if (window.opener && !window.opener.closed) window.opener.focus();");
		response.println("window.close();");
		response.println("}");
		response.println("function PopupPageScannerResultUrlDetail(params) {");
		response.println("F = window.open(\"/syteto/webadmininterface/PopupPageScannerResultUrlDetailWeblet\" + params, \"PageScannerResultUrlDetail\", \"width=880,height=750,resizable=yes,scrollbars=yes\");");
		response.println("}");
		response.println("");
		response.println("// -->");
		response.println("</script>");
		response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
		// The right-hand cell takes the remaining width, so the Help and Close icons sit at the
		// right edge opposite the logo and title.
		response.println("<TD NOWRAP>" + WebAdminLib.formatLogoAndTitle("Page Scanner Result - Search ASCII Text") + "</TD>");
		response.println("<TD NOWRAP WIDTH=100% ALIGN=RIGHT>");
		response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
		response.println("<TR>");
		response.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupHelp()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/help.gif\" WIDTH=31 HEIGHT=19 BORDER=0 TITLE=\"Help\"></A></TD>");
		response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=24 HEIGHT=1></TD>");
		response.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupWindowClose()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/close.gif\" TITLE=\"Close\" WIDTH=18 HEIGHT=18 BORDER=0></A></TD>");
		response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
		response.println("</TR>");
		response.println("<TR><TD COLSPAN=4><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=2></TD></TR>");
		response.println("<TR>");
		response.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Help</SPAN></TD>");
		response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=24 HEIGHT=1></TD>");
		response.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Close</SPAN></TD>");
		response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
		
		
		response.println("</TR>");
		response.println("</TABLE>");
		response.println("</TD>");
		response.println("</TR></TABLE>");
		response.println("<HR class=\"almostBlackHR\">");
	}

	/**
	 * Delegates to the shared footer so this popup ends the same way as the other weblets.
	 */
	private void htmlFooter(HttpResponse response) {
		WebAdminLib.printHtmlFooter(response);
	}
	
	
	
	
	/**
	 * Builds an IMG tag of the given pixel width and height. The page uses it for fixed-size gaps,
	 * for example xxxImg(1, 10) before each result heading.
	 */
	private static String xxxImg(int w, int h) {
		return "<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=" + w + " HEIGHT=" + h + " BORDER=0 ALT=\"\">"; 
	}
	
	/**
	 * The leading space lets the result be appended straight after VALUE="1" inside the INPUT tag.
	 * An unchecked box gets an empty string.
	 */
	private static String checked(boolean b) {
		if (!b) return "";
		return " CHECKED";
	}

	/**
	 * Builds a javascript: link that passes a query string to PopupPageScannerResultUrlDetail. For
	 * page 3 and link 2 it starts with '?displayPageNr=3&displayUrlNr=2&absoluteUrlB64='. The URL
	 * and found string are encoded with Base64Encoder.encodeForCGI rather than placed raw.
	 */
	private static String detailUrl(int displayPageNr, int displayUrlNr, HtmlPageScannerElement element, DisplayListCacheSearchResultItem searchResultItem) {
		String x = "";
		// Search parameters are added only when there is an item with a found string. Otherwise
		// the popup is opened with just the page, link number and URL.
		if ((searchResultItem != null) && (searchResultItem.getFoundString() != null)) {
			x = "&searchRegion=" + searchResultItem.getFoundType() + "&searchActive=1&searchTextB64=" + Base64Encoder.encodeForCGI(searchResultItem.getFoundString());
		}
		return "javascript:PopupPageScannerResultUrlDetail('?displayPageNr=" + displayPageNr + "&displayUrlNr=" + displayUrlNr + "&absoluteUrlB64=" + Base64Encoder.encodeForCGI(element.getAbsoluteUrl()) + x + "')";
	}

	/**
	 * Response-side arrow link. The title is inserted unescaped, and the callers pass fixed
	 * strings.
	 */
	private static String arrowBlueLeftImg(String url, String title) {
		return "<A HREF=\"" + url + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/arrowBlueLeft.gif\" WIDTH=11 HEIGHT=10 BORDER=0 TITLE=\"" + title + "\"></A>";
	}

	/**
	 * Request-side counterpart of arrowBlueLeftImg. It differs only in the image, so the two
	 * directions can be told apart in the list.
	 */
	private static String arrowRedRightImg(String url, String title) {
		return "<A HREF=\"" + url + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/arrowRedRight.gif\" WIDTH=11 HEIGHT=10 BORDER=0 TITLE=\"" + title + "\"></A>";
	}
}
