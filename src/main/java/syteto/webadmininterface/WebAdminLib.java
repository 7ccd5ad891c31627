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

	// --- the logo and the title of a screen, as the content of a table cell
	public static String formatLogoAndTitle(String title) {
		return "<B>" + title + "</B>";
	}

	public static void printHtmlFooter(HttpResponse response) {
		response.println("</BODY></HTML>");
	}

}
