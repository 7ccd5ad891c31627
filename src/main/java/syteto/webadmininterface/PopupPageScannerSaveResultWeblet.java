/*
 * Saves the finished page scan as a .prxscn file in a chosen project directory, or shows the form
 * for choosing one. The directory comes from dirB64, else from the user context's current project
 * directory, else from the MyTests root. A successful save makes that directory the current
 * project directory and ends with a link to the project navigator; otherwise the form is shown
 * again, with any error above it. The form lists MyTests and every directory below it except the
 * trash tree, built recursively by addDirectories.
 */
package syteto.webadmininterface;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.proxysniffer.Stdout;
import syteto.utils.Base64Decoder;
import syteto.utils.Base64Encoder;
import syteto.utils.Lib;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Arrays;
import java.util.Vector;

/**
 * Saves the page scan result (WebAdmin.pageScannerThread) as .prxscn file into a project
 * directory below MyTests (dirB64, by default the one last opened in the project navigator), where
 * the project navigator lists it and opens it again.
 */
public class PopupPageScannerSaveResultWeblet implements HttpdWebletInterface {

	public void execute(HttpRequest request, HttpResponse response, HttpdProperties properties) throws Exception {
		String action = request.getParameterString("action");
		// Decoded from Base64, and null when the parameter is absent, which starts the fallback
		// chain below.
		String dir = Base64Decoder.decodeForCGI(request.getParameter("dirB64"));
		String fileName = request.getParameterString("fileName").trim();
		WebUserContext userContext = WebUserContextFilter.getWebUserContext(request);
		if (dir == null)
			dir = userContext.getCurrentProjectDirectory();
		// A missing path or a path that is not a directory falls back to the MyTests root.
		if (dir == null || !new File(dir).isDirectory())
			dir = WebAdmin.getMyTestsPath();

		WebAdminLib.printWebletHtmlHeader(request, response, "Save Page Scan Result");
		response.println(WebAdminLib.formatLogoAndTitle("Save Page Scan Result") + "<HR SIZE=1>");
		// Neither saving nor the form happens unless a scan exists and has ended.
		if (WebAdmin.pageScannerThread == null || !WebAdmin.pageScannerThread.getHtmlPageScannerProcessor().scanTerminated()) {
			response.println("<B><FONT COLOR=\"RED\">[no scan result data]</FONT></B>");
			WebAdminLib.printHtmlFooter(response);
			return;
		}

		if (action.equalsIgnoreCase("save")) {
			// Names with a slash or backslash are rejected, so the file is always placed directly
			// in the chosen directory; a blank name is rejected too.
			if (fileName.length() == 0 || fileName.indexOf('/') != -1 || fileName.indexOf('\\') != -1) {
				response.println("<FONT COLOR=\"RED\"><B>Input Error: invalid file name</B></FONT><BR><BR>");
			}
			else {
				// The extension is checked case-insensitively: "Result.PRXSCN" stays as is, and
				// "Result" becomes "Result.prxscn".
				if (!fileName.toLowerCase().endsWith(".prxscn"))
					fileName += ".prxscn";
				File file = new File(dir, fileName);
				try {
					WebAdmin.pageScannerThread.save(file.getPath());
					// Remembered only after save returned without an IOException.
					userContext.setCurrentProjectDirectory(dir);
					response.println("<B>Scan result saved as " + Lib.toHtmlText(file.getPath()) + "</B><BR><BR>");
					response.println("<A HREF=\"/syteto/webadmininterface/PopupDirectoryNavigatorWeblet?selectDir=" + Base64Encoder.encodeForCGI(dir) + "\">Project Navigator</A>");
					WebAdminLib.printHtmlFooter(response);
					// Returns after success so the form is not shown again under the confirmation.
					return;
				}
				catch (IOException e) {
					Stdout.log("unable to save page scan result " + file.getPath() + ": " + e);
					// String.valueOf prints "null" for an exception without a message.
					response.println("<FONT COLOR=\"RED\"><B>Unable to save " + Lib.toHtmlText(file.getPath()) + ": " + Lib.toHtmlText(String.valueOf(e.getMessage())) + "</B></FONT><BR><BR>");
				}
			}
		}

		if (fileName.length() == 0)
			fileName = "PageScan_" + new URL(WebAdmin.pageScannerThread.getStartingWebPage()).getHost() + ".prxscn";
		Vector<String> dirs = new Vector<String>();
		addDirectories(new File(WebAdmin.getMyTestsPath()), dirs);
		response.println("<FORM ACTION=\"/syteto/webadmininterface/PopupPageScannerSaveResultWeblet\" METHOD=POST>");
		response.println("<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"save\">");
		response.println("<TABLE BORDER=0 CELLPADDING=2 CELLSPACING=1>");
		response.println("<TR BGCOLOR=\"#EEEEEE\"><TD NOWRAP>&nbsp;Project Directory:&nbsp;</TD><TD NOWRAP><SELECT NAME=\"dirB64\">");
		for (String d : dirs)
			response.println("<OPTION VALUE=\"" + Base64Encoder.encodeForCGI(d) + "\"" + PopupPageScannerResultWeblet.selected(new File(d).equals(new File(dir))) + ">" + Lib.toHtmlText(d) + "</OPTION>");
		response.println("</SELECT></TD></TR>");
		response.println("<TR BGCOLOR=\"#EEEEEE\"><TD NOWRAP>&nbsp;File Name:&nbsp;</TD><TD NOWRAP><INPUT TYPE=TEXT NAME=\"fileName\" VALUE=\"" + Lib.toHtmlText(fileName) + "\" SIZE=50 MAXLENGTH=255></TD></TR>");
		response.println("</TABLE><BR>");
		response.println("<INPUT TYPE=SUBMIT VALUE=\"Save\">");
		response.println("</FORM>");
		WebAdminLib.printHtmlFooter(response);
	}

	// the directory and all directories below it, without the trash
	private static void addDirectories(File dir, Vector<String> dirs) {
		// Checked before adding, so the trash directory and everything below it are left out.
		if (dir.equals(new File(WebAdmin.getMyTestsTrashPath())))
			return;
		dirs.addElement(dir.getPath());
		// listFiles returns null when the path is not a directory or cannot be read; the directory
		// itself has already been added.
		File[] files = dir.listFiles();
		if (files == null)
			return;
		// Sorted by path, so the list is in name order, with each directory followed by its
		// subdirectories.
		Arrays.sort(files);
		for (File f : files) {
			if (f.isDirectory())
				addDirectories(f, dirs);
		}
	}
}
