package syteto.webadmininterface;

import java.util.List;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.utils.Lib;

/**
 * The HTML frame that the web admin's screens share: page and iframe headers, the logo and
 * title cell, and the footer.
 */
public class WebAdminLib {

	// --- header of a screen that opens as a page or popup window
	public static void printWebletHtmlHeader(HttpRequest request, HttpResponse response, String title) {
		printHeader(response, title, null);
		response.println("<BODY>");
	}

	// --- header of a screen that runs in an iframe of another page
	public static void printIframeHtmlHeader(HttpRequest request, HttpResponse response) {
		printIframeHtmlHeader(request, response, null, null);
	}

	/**
	 * @param title the page title, or null
	 * @param additionalHeaderLines extra lines for the HEAD element (e.g. a refresh tag), or null
	 */
	public static void printIframeHtmlHeader(HttpRequest request, HttpResponse response, String title, List additionalHeaderLines) {
		printHeader(response, title, additionalHeaderLines);
		response.println("<BODY>");
	}

	private static void printHeader(HttpResponse response, String title, List additionalHeaderLines) {
		response.setContentType("text/html");
		response.println("<!DOCTYPE html>");
		response.println("<HTML><HEAD><META CHARSET=\"UTF-8\">");
		if (title != null)
			response.println("<TITLE>" + title + "</TITLE>");
		if (additionalHeaderLines != null) {
			for (Object line : additionalHeaderLines)
				response.println(String.valueOf(line));
		}
		response.println("</HEAD>");
	}

	/**
	 * Header of a popup window: its title and a close icon (PopupWindowClose() gives the focus back
	 * to the opener); scriptLines are further JavaScript functions of the page, or null.
	 */
	public static void printPopupHtmlHeader(HttpRequest request, HttpResponse response, String title, String scriptLines) {
		printPopupHtmlHeader(request, response, title, scriptLines, null);
	}

	// --- the same with extra lines for the HEAD element (e.g. a refresh tag), or null
	public static void printPopupHtmlHeader(HttpRequest request, HttpResponse response, String title, String scriptLines, List additionalHeaderLines) {
		printIframeHtmlHeader(request, response, title, additionalHeaderLines);
		response.println("<script type=\"text/javascript\">");
		response.println("<!--");
		response.println("window.focus();");
		if (scriptLines != null)
			response.println(scriptLines);
		response.println("function PopupWindowClose() {");
		response.println("if (window.opener && !window.opener.closed) window.opener.focus();");
		response.println("window.close();");
		response.println("}");
		response.println("// -->");
		response.println("</script>");
		response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 WIDTH=100%><TR>");
		response.println("<TD NOWRAP>" + formatLogoAndTitle(title) + "</TD>");
		response.println("<TD NOWRAP ALIGN=RIGHT><A HREF=\"javascript:PopupWindowClose()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/close.gif\" TITLE=\"Close\" WIDTH=18 HEIGHT=18 BORDER=0></A></TD>");
		response.println("</TR></TABLE>");
		response.println("<HR class=\"almostBlackHR\">");
	}

	// --- the logo and the title of a screen, as the content of a table cell
	public static String formatLogoAndTitle(String title) {
		return "<B>" + title + "</B>";
	}

	public static void printHtmlFooter(HttpResponse response) {
		response.println("</BODY></HTML>");
	}

}
