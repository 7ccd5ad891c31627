/*
 * Serves an exported data file, looked up by its Base64-decoded name, in the form chosen by the
 * exportTarget index. Targets 0 to 2 give CSV and 3 to 5 give an HTML document. Targets 1 and 4
 * add an attachment header. Targets 2 and 5 show the data inside a web admin page, with an
 * optional back link. The other targets return the bare bytes.
 */
package syteto.webadmininterface;

import java.nio.charset.StandardCharsets;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.proxysniffer.DataExportFile;
import syteto.utils.Base64Decoder;
import syteto.utils.Lib;

/**
 * Gives out a DataExportFile kept in the WebAdminHashtable (?filenameB64=...&exportTarget=N):
 * as CSV or HTML table, as a file (for the project navigator or a download) or displayed in a page.
 */
public class ExportDataFileDisplayWeblet implements HttpdWebletInterface
{
	/**
	 * execute derives the mode from each entry's position: the first three are CSV and the last
	 * three HTML, and within each group they run save, download, display.
	 */
	public static final String[] EXPORT_TARGET_STRING = {
		"Save CSV in Project Navigator", "Download CSV File", "Display CSV Text",
		"Save HTML Table in Project Navigator", "Download HTML Table", "Display HTML Table" };

	public void execute(HttpRequest request, HttpResponse response, HttpdProperties properties) throws Exception
	{
		String filename = Base64Decoder.decodeForCGI(request.getParameterString("filenameB64"));
		int exportTarget = request.getParameterAsInt("exportTarget");
		DataExportFile dataFile = DataExportFile.getFromWebAdminHashtable(filename);
		// An unknown name or an index outside 0 to 5 ends in a 404 before any content is built.
		if (dataFile == null || exportTarget < 0 || exportTarget >= EXPORT_TARGET_STRING.length) {
			response.setStatus(404, "Not Found");
			response.println("No exported data found");
			return;
		}
		// For example, target 4 gives csv false and ext ".html".
		boolean csv = exportTarget <= 2;
		String ext = csv ? ".csv" : ".html";
		String content = csv ? dataFile.toCsv() : "<!DOCTYPE html>\r\n<HTML><HEAD><META CHARSET=\"UTF-8\"><TITLE>" + Lib.toHtmlText(filename) + "</TITLE></HEAD><BODY>\r\n" + dataFile.toHtmlTable() + "</BODY></HTML>\r\n";

		// --- as a file
		if (exportTarget != 2 && exportTarget != 5) {
			response.setContentType(csv ? "text/csv; charset=UTF-8" : "text/html; charset=UTF-8");
			// For a name "report" the download becomes "report.html", while "report.html" is kept
			// as is. Double quotes are stripped so the quoted header value stays well formed.
			if (exportTarget == 1 || exportTarget == 4)
				response.addHeaderField("Content-Disposition", "attachment; filename=\"" + (filename.endsWith(ext) ? filename : filename + ext).replace("\"", "") + "\"");
			response.setContent(content.getBytes(StandardCharsets.UTF_8));
			return;
		}

		// --- displayed
		String title = Base64Decoder.decodeForCGI(request.getParameterString("windowTitleB64"));
		// The title and back URL are only read for the display targets 2 and 5.
		String backUrl = Base64Decoder.decodeForCGI(request.getParameterString("backUrlB64"));
		WebAdminLib.printWebletHtmlHeader(request, response, title);
		response.println(WebAdminLib.formatLogoAndTitle(title) + "<BR>");
		// A back link is written only for paths that start with "/"; any other value leaves the
		// link out.
		if (backUrl.startsWith("/"))
			response.println("<A HREF=\"" + Lib.toHtmlText(backUrl) + "\">Back</A><BR>");
		// CSV is escaped and shown preformatted. HTML prints only the table, since the page header
		// and footer already wrap it.
		response.println(csv ? "<PRE>" + Lib.toHtmlText(content) + "</PRE>" : dataFile.toHtmlTable());
		WebAdminLib.printHtmlFooter(response);
	}
}
