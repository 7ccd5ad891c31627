/*
 * Saves the recorded session as a .prxdat file in a popup, handling three cases chosen by the
 * action parameter. With action=download it returns the session bytes fetched over the proxy admin
 * connection, with the title and comment decoded from Base64 query parameters. Otherwise it shows
 * a form prefilled from the recorded project. On action=store it checks the file name and, if the
 * name is accepted, writes a script that opens the directory navigator with a store context. That
 * context holds the file name and a download URL back to this weblet, so the navigator pulls the
 * content through the first case. Both the download and the form need ProxySnifferSettings.key to
 * be set.
 */
package syteto.webadmininterface;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.proxysniffer.ProxyAdminNetCmd;
import syteto.proxysniffer.ProxySnifferSettings;
import syteto.utils.Base64Decoder;
import syteto.utils.Base64Encoder;
import syteto.utils.Lib;
import syteto.utils.PrxControl;

/**
 * "Save Recorded Session" of the main view's toolbar: the project folders to pick one and the
 * file name, project name and comment of the session. action=store lets the project navigator
 * store the session as .prxdat in the picked folder; it fetches the file's content from
 * action=download (titleB64, commentB64).
 */
public class PopupStoreDataWeblet implements HttpdWebletInterface
{
	public void execute(HttpRequest request, HttpResponse response, HttpdProperties properties) throws Exception
	{
		String action = request.getParameterString("action");
		// The download branch is tested before any HTML header is printed because it answers with
		// raw bytes. Without a key the request falls through to the page below, which then reports
		// the invalid key.
		if (action.equals("download") && ProxySnifferSettings.key != null) {
			response.setContentType("application/octet-stream");
			// The session comes from PrxControl.getSession over a new admin command connection to
			// WebAdmin.adminHost and WebAdmin.adminPort. The empty third argument is passed as it
			// stands.
			response.setContent(PrxControl.getSession(new ProxyAdminNetCmd(WebAdmin.adminHost, WebAdmin.adminPort),
					Base64Decoder.decodeForCGI(request.getParameter("titleB64")), "", Base64Decoder.decodeForCGI(request.getParameter("commentB64"))));
			return;
		}

		WebAdminLib.printPopupHtmlHeader(request, response, "Save Recorded Session", null);
		if (ProxySnifferSettings.key == null) {
			response.println("<B>Invalid GUI License Key</B>");
			WebAdminLib.printHtmlFooter(response);
			return;
		}

		// The recorded project supplies the defaults, so the form is prefilled on first open. A
		// store request replaces them with what the user typed.
		String filename = SssiShowProject.getRecordedPlainFilename();
		String title = SssiShowProject.getRecordedProjectName();
		String comment = SssiShowProject.getRecordedComment();
		if (action.equals("store")) {
			filename = request.getParameterString("filename").trim();
			title = request.getParameterString("title").trim();
			comment = request.getParameterString("comment").trim();
			// This strips every trailing .prxdat, so "a.prxdat.prxdat" becomes "a". The extension
			// is added back exactly once below, and the field stays free of the suffix that the
			// form prints after it.
			while (filename.endsWith(".prxdat"))
				filename = filename.substring(0, filename.length() - ".prxdat".length());
			// An empty base name is rejected here whatever isValidFileName would say of ".prxdat"
			// alone. Either failure redisplays the form with the entered values.
			if (filename.length() == 0 || !PopupDirectoryNavigatorWeblet.isValidFileName(filename + ".prxdat"))
				response.println("<B><FONT COLOR=\"RED\">Input Error: invalid file name</FONT></B><BR>&nbsp;<BR>");
			else {
				// Title and comment are Base64-encoded for CGI so that any characters survive the
				// query string. The download branch decodes them with the matching decoder.
				String url = request.getRequest() + "?action=download&titleB64=" + Base64Encoder.encodeForCGI(title) + "&commentB64=" + Base64Encoder.encodeForCGI(comment);
				// The context carries the target file name and this download URL to the navigator,
				// where getObjectString serializes it into the query.
				DirectoryNavigatorStoreContext context = new DirectoryNavigatorStoreContext(filename + ".prxdat", url);
				response.println("<script type=\"text/javascript\">");
				response.println("<!--");
				response.println("f = window.open(\"/syteto/webadmininterface/PopupDirectoryNavigatorWeblet?action=storeNewFile&context=" + context.getObjectString() + "\", \"DirectoryNavigator\", \"width=1050,height=620,resizable=yes,scrollbars=yes\");");
				response.println("// -->");
				response.println("</script>");
			}
		}
		// The name falls back to "session" when the recorded project has none, and also after an
		// empty input was rejected, so the field is never blank.
		if (filename.length() == 0)
			filename = "session";

		// The form posts back to this weblet with action=store. The rows below fill the table the
		// helper opened, and the closing tags that follow must match what it left open: table,
		// form, cell, row and outer table.
		printFolderTreeAndFormStart(request, response, "PopupStoreDataIframe", "Save Session in the Project Navigator Directory chosen on the left");
		// Values are escaped with Lib.toHtmlText because on a store request they come straight
		// from the request.
		response.println("<TR><TD NOWRAP>Filename:</TD><TD NOWRAP><INPUT TYPE=TEXT SIZE=30 MAXLENGTH=128 NAME=\"filename\" VALUE=\"" + Lib.toHtmlText(filename) + "\">.prxdat</TD></TR>");
		response.println("<TR><TD NOWRAP>Project Name:</TD><TD NOWRAP><INPUT TYPE=TEXT SIZE=40 MAXLENGTH=128 NAME=\"title\" VALUE=\"" + Lib.toHtmlText(title) + "\"></TD></TR>");
		response.println("<TR><TD NOWRAP>Comment:</TD><TD NOWRAP><INPUT TYPE=TEXT SIZE=40 MAXLENGTH=256 NAME=\"comment\" VALUE=\"" + Lib.toHtmlText(comment) + "\"></TD></TR>");
		response.println("<TR><TD>&nbsp;</TD><TD><INPUT TYPE=\"SUBMIT\" VALUE=\"Save\" CLASS=\"smallFormTextBold\"></TD></TR>");
		response.println("</TABLE>");
		response.println("</FORM>");
		response.println("</TD>");
		response.println("</TR></TABLE>");
		WebAdminLib.printHtmlFooter(response);
	}

	/**
	 * Prints the small folder tree of the project navigator on the left, in which the user picks the
	 * folder to store into, and on the right the start of the form (action=store) with its title:
	 * the caller prints the form's rows and ends the form and both tables.
	 */
	static void printFolderTreeAndFormStart(HttpRequest request, HttpResponse response, String iframeName, String title)
	{
		// This opens an outer two-cell table: the folder tree iframe on the left, named by the
		// caller, and the form on the right.
		response.println("<TABLE BORDER=0 CELLSPACING=0 CELLPADDING=8 class=\"blackBorderTable\"><TR>");
		response.println("<TD VALIGN=TOP style=\"border-width:1px; border-color:#000000; border-style:solid;\">");
		response.println("<IFRAME SRC=\"/syteto/webadmininterface/DirectoryNavigatorSmallTreeIframeWeblet\" WIDTH=\"250\" HEIGHT=\"400\" SCROLLING=\"yes\" marginheight=\"0\" marginwidth=\"0\" frameborder=\"0\" NAME=\"" + iframeName + "\"></IFRAME>");
		response.println("</TD>");
		response.println("<TD VALIGN=TOP style=\"border-width:1px; border-color:#000000; border-style:solid;\">");
		response.println("<FORM style=\"display:inline\" ACTION=\"" + request.getRequest() + "\" METHOD=\"POST\">");
		response.println("<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"store\">");
		response.println("<TABLE CELLSPACING=0 CELLPADDING=2 BORDER=0>");
		response.println("<TR><TD NOWRAP COLSPAN=2 STYLE=\"padding-bottom:6px\"><B>" + title + "</B></TD></TR>");
	}
}
