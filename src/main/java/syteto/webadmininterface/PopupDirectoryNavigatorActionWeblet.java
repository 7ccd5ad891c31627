/*
 * Builds the small pop-up forms of the project navigator and serves file downloads. execute first
 * decodes selectDir and filePath from Base64. downloadFile returns the raw bytes before any HTML
 * is written; every other action prints the header and then forms made of formStart, rows and
 * formEnd. Each form posts to the navigator and, through SubmitToNavigator, targets the opener
 * window, so the navigator carries out the change and shows the result while the pop-up closes
 * itself.
 */
package syteto.webadmininterface;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.proxysniffer.ProxyDataDump;
import syteto.utils.Base64Decoder;
import syteto.utils.Lib;
import syteto.utils.PerformanceData;
import syteto.utils.ZoneTime;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * <p>GUI-function 'Project Navigator': the pop-up forms of the navigator's buttons. Each form posts
 * to an action of the navigator (PopupDirectoryNavigatorWeblet), into the navigator's window:
 * newDir (createDir), dirDetail (renameDir), uploadFile (loadFile) and fileDetail (renameFile, and
 * by file type updateExecutorsAnnotation or unzipFiles). downloadFile answers the file itself.
 * Parameters: action, selectDir and filePath (both Base64).</p>
 */
public class PopupDirectoryNavigatorActionWeblet
    implements HttpdWebletInterface
{

   /**
    * Every form posts to this URL, whatever its action.
    */
   private static final String NAVIGATOR_URL = "/syteto/webadmininterface/PopupDirectoryNavigatorWeblet";

   public void execute(HttpRequest request, HttpResponse response, HttpdProperties properties)
       throws Exception
   {
      String action = request.getParameterString("action");
      String selectDirB64 = request.getParameterString("selectDir");
      // Both forms of each value are kept: the decoded paths are shown and read here, and the
      // Base64 strings are passed on unchanged in the forms.
      String selectDir = Base64Decoder.decodeForCGI(selectDirB64);
      String filePathB64 = request.getParameterString("filePath");
      File file = new File(Base64Decoder.decodeForCGI(filePathB64));

      // download: the file itself
      if (action.equalsIgnoreCase("downloadFile")) {
         // This branch returns before htmlHeader so that no HTML is mixed into the file bytes. The
         // whole file is read into memory in one go.
         response.setContentType("application/octet-stream");
         response.setAdditionalHeaderField("Content-Disposition", "attachment; filename=\"" + file.getName() + "\"");
         response.setContent(Files.readAllBytes(file.toPath()));
         return;
      }

      htmlHeader(request, response);
      if (action.equalsIgnoreCase("newDir")) {
         bar(response, "Create New Sub-Directory", selectDir);
         formStart(response, "createDir", selectDirB64, false);
         response.println("<TR><TD NOWRAP>Name:&nbsp;</TD>");
         response.println("<TD NOWRAP><INPUT TYPE=TEXT NAME=\"newDir\" SIZE=40 MAXLENGTH=128></TD>");
         response.println("<TD NOWRAP><INPUT TYPE=SUBMIT VALUE=\"Create\"></TD></TR>");
         // The name given to formEnd gets the focus, so it must match the input's NAME above.
         formEnd(response, "newDir");
      }
      else if (action.equalsIgnoreCase("dirDetail")) {
         bar(response, "Rename Directory", selectDir);
         formStart(response, "renameDir", selectDirB64, false);
         response.println("<TR><TD NOWRAP>New Name:&nbsp;</TD>");
         // The field is prefilled with the last part of the directory's path.
         response.println("<TD NOWRAP><INPUT TYPE=TEXT NAME=\"newName\" SIZE=40 MAXLENGTH=128 VALUE=\"" + Lib.toHtmlText(new File(selectDir).getName()) + "\"></TD>");
         response.println("<TD NOWRAP><INPUT TYPE=SUBMIT VALUE=\"Rename\"></TD></TR>");
         formEnd(response, "newName");
      }
      else if (action.equalsIgnoreCase("uploadFile")) {
         bar(response, "Upload File", selectDir);
         // upload=true makes this the one multipart form, which the file input needs.
         formStart(response, "loadFile", selectDirB64, true);
         response.println("<TR><TD NOWRAP>File:&nbsp;</TD>");
         response.println("<TD NOWRAP><INPUT TYPE=FILE NAME=\"uploadFileName\" SIZE=40></TD>");
         response.println("<TD NOWRAP><INPUT TYPE=SUBMIT VALUE=\"Upload\"></TD></TR>");
         formEnd(response, "uploadFileName");
      }
      else if (action.equalsIgnoreCase("fileDetail")) {
         // fileDetail shows the file's size and date, then the rename/copy form, then extra rows,
         // forms or listings by file type. More than one type check can apply to the same file.
         bar(response, "File Details", file.getPath());
         response.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=1>");
         // For a missing file, File.length and lastModified return 0, so a bad path shows size 0
         // and the epoch date here rather than an error.
         response.println("<TR><TD NOWRAP>Size:&nbsp;</TD><TD NOWRAP>" + Lib.formatLong(file.length()) + " bytes" + "</TD></TR>");
         response.println("<TR><TD NOWRAP>Modified:&nbsp;</TD><TD NOWRAP>" + ZoneTime.dateToShortString(new Date(file.lastModified()), false) + "</TD></TR>");
         // This test gets the full path, while the other type checks get only the file name.
         if (PopupDirectoryNavigatorMime.isLoadTestProgram(file.getPath())) {
            String description = new PopupDirectoryNavigatorMimeLoadTestClass(file.getPath()).getTestDescription();
            response.println("<TR><TD NOWRAP VALIGN=TOP>Description:&nbsp;</TD><TD>" + Lib.toHtmlText(description) + "</TD></TR>");
         }
         if (PopupDirectoryNavigatorMime.isProxyDataDump(file.getName())) {
            ProxyDataDump proxyDataDump = PopupDirectoryNavigatorMime.readProxyDataDumpPartially(file);
            // A partial read that returns null only leaves the comment row out.
            if (proxyDataDump != null) {
               response.println("<TR><TD NOWRAP VALIGN=TOP>Comment:&nbsp;</TD><TD>" + Lib.toHtmlText(proxyDataDump.getComment()) + "</TD></TR>");
            }
         }
         response.println("</TABLE>");
         // rename / copy
         formStart(response, "renameFile", selectDirB64, false);
         // filePath is passed on still Base64-encoded, exactly as it arrived.
         response.println("<INPUT TYPE=HIDDEN NAME=\"filePath\" VALUE=\"" + Lib.toHtmlText(filePathB64) + "\">");
         response.println("<TR><TD NOWRAP>New Name:&nbsp;</TD>");
         response.println("<TD NOWRAP><INPUT TYPE=TEXT NAME=\"newName\" SIZE=40 MAXLENGTH=128 VALUE=\"" + Lib.toHtmlText(file.getName()) + "\"></TD>");
         // A browser sends copyFile=1 only when the box is ticked; otherwise the navigator gets no
         // copyFile parameter.
         response.println("<TD NOWRAP><INPUT TYPE=CHECKBOX NAME=\"copyFile\" VALUE=\"1\">&nbsp;Copy&nbsp;</TD>");
         response.println("<TD NOWRAP><INPUT TYPE=SUBMIT VALUE=\"Rename / Copy\"></TD></TR>");
         formEnd(response, "newName");
         // annotation of a load test result
         if (PopupDirectoryNavigatorMime.isPerformanceData(file.getName())) {
            // If the partial read returns null, the annotation field starts empty instead of
            // failing.
            PerformanceData performanceData = PopupDirectoryNavigatorMime.readPerformanceDataPartially(file);
            formStart(response, "updateExecutorsAnnotation", selectDirB64, false);
            response.println("<INPUT TYPE=HIDDEN NAME=\"filePath\" VALUE=\"" + Lib.toHtmlText(filePathB64) + "\">");
            response.println("<TR><TD NOWRAP>Annotation:&nbsp;</TD>");
            response.println("<TD NOWRAP><INPUT TYPE=TEXT NAME=\"executorsAnnotation\" SIZE=60 MAXLENGTH=256 VALUE=\"" + Lib.toHtmlText(performanceData == null ? "" : performanceData.getExecutorsAnnotation()) + "\"></TD>");
            response.println("<TD NOWRAP><INPUT TYPE=SUBMIT VALUE=\"Save\"></TD></TR>");
            // null leaves the focus on the rename field that the first form set.
            formEnd(response, null);
         }
         // entries of a zip file
         if (PopupDirectoryNavigatorMime.isZipFile(file.getName())) {
            response.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=1>");
            ZipFile zipFile = new ZipFile(file);
            Enumeration entries = zipFile.entries();
            while (entries.hasMoreElements()) {
               ZipEntry zipEntry = (ZipEntry)entries.nextElement();
               // ZipEntry.getSize gives -1 when the archive does not record an entry's size.
               response.println("<TR><TD NOWRAP>" + Lib.toHtmlText(zipEntry.getName()) + "</TD><TD NOWRAP ALIGN=RIGHT>&nbsp;&nbsp;" + Lib.formatLong(zipEntry.getSize()) + "</TD></TR>");
            }
            zipFile.close();
            response.println("</TABLE>");
            formStart(response, "unzipFiles", selectDirB64, false);
            response.println("<INPUT TYPE=HIDDEN NAME=\"filePath\" VALUE=\"" + Lib.toHtmlText(filePathB64) + "\">");
            response.println("<INPUT TYPE=HIDDEN NAME=\"unzipDo\" VALUE=\"1\">");
            response.println("<TR><TD NOWRAP><INPUT TYPE=SUBMIT VALUE=\"Extract All Entries\"></TD></TR>");
            formEnd(response, null);
         }
      }
      else {
         // An unknown action gets its error text inside the normal page frame and footer.
         response.println("<B>Error: unknown action " + Lib.toHtmlText(action) + "</B>");
      }
      WebAdminLib.printHtmlFooter(response);
   }

   /**
    * SubmitToNavigator points the form's target at the opener, naming the opener
    * DirectoryNavigator if it has no name. It closes this pop-up 500 ms later so the post goes out
    * first. Without an open opener, the form posts into the pop-up itself.
    */
   private void htmlHeader(HttpRequest request, HttpResponse response)
   {
      // the form's result is shown by the navigator's window
      WebAdminLib.printPopupHtmlHeader(request, response, "Project Navigator", "function SubmitToNavigator(form) {\n"
            + "if (window.opener && !window.opener.closed) {\n"
            + "  if (window.opener.name == '') window.opener.name = 'DirectoryNavigator';\n"
            + "  form.target = window.opener.name;\n"
            + "  window.setTimeout(\"PopupWindowClose()\", 500);\n"
            + "}\n"
            + "return true;\n"
            + "}");
   }

   /**
    * Draws the title bar in the navigator's bar color. The path is escaped but the title is not,
    * and every caller here passes a fixed title.
    */
   private static void bar(HttpResponse response, String title, String path)
   {
      response.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=1 WIDTH=100%><TR BGCOLOR=\"" + PopupDirectoryNavigatorWeblet.BAR_BG_COLOR + "\">");
      response.println("<TD NOWRAP>&nbsp;<B>" + title + "</B>&nbsp;&nbsp;" + Lib.toHtmlText(path) + "</TD>");
      response.println("</TR></TABLE>");
   }

   /**
    * Starts a form that posts an action of the navigator; an upload form carries action and
    * directory in its URL.
    */
   private static void formStart(HttpResponse response, String navigatorAction, String selectDirB64, boolean upload)
   {
      if (upload) {
         response.println("<FORM NAME=\"" + navigatorAction + "Form\" ACTION=\"" + NAVIGATOR_URL + "?action=" + navigatorAction + "&selectDir=" + Lib.toHtmlText(selectDirB64) + "\" METHOD=POST ENCTYPE=\"multipart/form-data\" onsubmit=\"return SubmitToNavigator(this);\">");
      }
      else {
         response.println("<FORM NAME=\"" + navigatorAction + "Form\" ACTION=\"" + NAVIGATOR_URL + "\" METHOD=POST onsubmit=\"return SubmitToNavigator(this);\">");
         response.println("<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"" + navigatorAction + "\">");
         response.println("<INPUT TYPE=HIDDEN NAME=\"selectDir\" VALUE=\"" + Lib.toHtmlText(selectDirB64) + "\">");
      }
      // Both variants leave this TABLE open, and formEnd closes it together with the form.
      response.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=1>");
   }

   /**
    * @param focusField the input field that gets the focus, or null
    */
   private static void formEnd(HttpResponse response, String focusField)
   {
      response.println("</TABLE>");
      response.println("</FORM>");
      if (focusField != null) {
         response.println("<script type=\"text/javascript\">");
         // document.forms[0] is the page's first form, so the focus works only for a field of that
         // form; in fileDetail that is the rename form.
         response.println("document.forms[0]." + focusField + ".focus();");
         response.println("</script>");
      }
   }

}
