/*
 * Serves the portal page. It loads the API config, saves new settings from the form if asked, then
 * runs the chosen action through a command object built from that config. A download answers with
 * the raw file bytes and ends there. Otherwise the page lists the portal's files, shows any
 * message and offers the upload and settings forms. Any exception from the portal calls becomes a
 * message on the page, followed by the command's log lines when there is a log.
 */
package syteto.webadmininterface;

import java.text.SimpleDateFormat;
import java.util.Date;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpUploadFile;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.utils.ApicaLoadTestPortalApiConfig;
import syteto.utils.ApicaLoadTestPortalFile;
import syteto.utils.ApicaLoadTestPortalNetCmd;
import syteto.utils.Lib;

/**
 * The LoadTest Portal window of the project navigator's toolbar: the portal's API settings, the
 * files of its upload folder (download), and the upload of a file, through
 * ApicaLoadTestPortalNetCmd. ?action=save|upload|download selects the command.
 */
public class ApicaLoadTestPortalConfigAccessWeblet implements HttpdWebletInterface {

	public void execute(HttpRequest request, HttpResponse response, HttpdProperties properties) throws Exception {
		String action = request.getParameterString("action");
		ApicaLoadTestPortalApiConfig config = ApicaLoadTestPortalApiConfig.readFromFile();
		// Saving happens before the command object is built, so this same request already uses the
		// new URL and token.
		if (action.equals("save")) {
			config.apiUrl = request.getParameterString("apiUrl").trim();
			config.authToken = request.getParameterString("authToken").trim();
			config.writeToFile();
		}
		ApicaLoadTestPortalNetCmd portal = new ApicaLoadTestPortalNetCmd(config);
		String message = "";
		ApicaLoadTestPortalFile[] files = null;
		try {
			if (action.equals("download")) {
				byte[] data = portal.downloadFile(request.getParameterAsLong("id"));
				// A null answer is turned into an exception, so the catch below reports it on the
				// page instead of sending an empty attachment.
				if (data == null)
					throw new java.io.IOException("no file contents received");
				response.setContentType("application/octet-stream");
				// Double quotes are removed from the name so it cannot end the quoted filename
				// early.
				response.addHeaderField("Content-Disposition", "attachment; filename=\"" + request.getParameterString("name").replace("\"", "") + "\"");
				response.setContent(data);
				return;
			}
			if (action.equals("upload")) {
				HttpUploadFile file = request.getUploadFile("file");
				// A missing file and a disallowed extension get the same message, which lists the
				// allowed extensions.
				if (file == null || !ApicaLoadTestPortalNetCmd.fileExtValidForUpload(file.getUploadFilename()))
					message = "Only files of the types " + String.join(" ", ApicaLoadTestPortalNetCmd.VALID_UPLOAD_FILE_EXTENSIONS) + " can be uploaded.";
				else {
					portal.uploadFile(file.getUploadFilename(), file.getData(), request.getParameterString("description"), null, null);
					message = "File " + file.getUploadFilename() + " uploaded.";
				}
			}
			// The list is read after an upload, so a new file shows at once; if anything above
			// throws, files stays null and no table is drawn.
			files = portal.getFileList();
		}
		catch (Exception ex) {
			message = "LoadTest Portal error: " + ex.getMessage();
			if (portal.getLogVector() != null)
				message += "\n" + String.join("\n", portal.getLogVector().getLog());
		}

		// --- page
		String self = request.getRequest();
		WebAdminLib.printWebletHtmlHeader(request, response, "LoadTest Portal");
		response.println(WebAdminLib.formatLogoAndTitle("LoadTest Portal - Upload / Download Files") + "<BR>");
		// Shown in PRE so that the appended log lines keep their line breaks.
		if (message.length() > 0)
			response.println("<PRE>" + Lib.toHtmlText(message) + "</PRE>");
		if (files != null) {
			// The last modified value is in seconds since the epoch and is multiplied by 1000 for
			// Date; the time is formatted in the server's default time zone.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			response.println("<TABLE BORDER=1 CELLPADDING=3><TR><TH>File</TH><TH>Last modified</TH></TR>");
			// The name is URL-encoded for the query string and then HTML-escaped for the
			// attribute; the download branch reads it back as the name parameter.
			for (ApicaLoadTestPortalFile f : files)
				response.println("<TR><TD><A HREF=\"" + self + "?action=download&id=" + f.getLtpId() + "&name=" + Lib.toHtmlText(java.net.URLEncoder.encode(f.getFileName(), "UTF-8")) + "\">"
						+ Lib.toHtmlText(f.getFileName()) + "</A></TD><TD>" + sdf.format(new Date(f.getLastModifiedUnix() * 1000)) + "</TD></TR>");
			response.println("</TABLE>");
		}
		// The form is multipart so the file bytes reach getUploadFile, and a hidden field fixes
		// its action to upload.
		response.println("<H3>Upload</H3><FORM ACTION=\"" + self + "\" METHOD=POST ENCTYPE=\"multipart/form-data\"><INPUT TYPE=hidden NAME=action VALUE=upload>");
		response.println("<INPUT TYPE=file NAME=file> Description: <INPUT NAME=description SIZE=30> <INPUT TYPE=submit VALUE=Upload></FORM>");
		response.println("<H3>Settings</H3><FORM ACTION=\"" + self + "\" METHOD=POST><INPUT TYPE=hidden NAME=action VALUE=save>");
		// The token input is a password field but still holds the saved token, so saving without
		// editing it keeps the token.
		response.println("API URL: <INPUT NAME=apiUrl SIZE=50 VALUE=\"" + Lib.toHtmlText(config.apiUrl) + "\"> Access token: <INPUT NAME=authToken TYPE=password SIZE=30 VALUE=\"" + Lib.toHtmlText(config.authToken) + "\"> <INPUT TYPE=submit VALUE=Save></FORM>");
		WebAdminLib.printHtmlFooter(response);
	}

}
