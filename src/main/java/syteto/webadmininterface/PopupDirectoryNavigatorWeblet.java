/*
 * Serves the Project Navigator page. It resolves a selected directory, carries out at most one
 * file or directory action named by the "action" parameter, and then renders the directory tree
 * and the file table for that directory. Actions that change the disk run before htmlHeader and
 * only record a header message. Actions after htmlHeader may write script straight into the page
 * body. Every action adds to one header message and one list of files to highlight, and the table
 * rendering reads both. Filter text, sort order, the annotation toggle and pending highlights live
 * in WebAdminHashtable between requests. Most destructive actions take two requests: a "Start" or
 * "Ask" request renders a confirmation form that posts back here with a "Do" action and the same
 * Base64 selectFile_ fields.
 */
package syteto.webadmininterface;

import syteto.appserver.DirectoryLookupCollapseTable;
import syteto.appserver.DirectoryLookupHtmlTree;
import syteto.appserver.DirectoryLookupItem;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpUploadFile;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.keymanager.common.Key;
import syteto.pagescanner.HtmlPageScannerProcessor;
import syteto.pagescanner.PageScannerThread;
import syteto.proxysniffer.ProxyAdminNetCmd;
import syteto.proxysniffer.ProxyDataDump;
import syteto.proxysniffer.ProxyDataDumpInfo;
import syteto.proxysniffer.ProxySnifferSettings;
import syteto.proxysniffer.ProxySnifferVarSourceDataInstance;
import syteto.proxysniffer.ProxySnifferVarSourceLoadtestPlugin;
import syteto.prxutils.ExecOsCommandNowait2;
import syteto.prxutils.ExecOsCommandNowait3;
import syteto.prxutils.GenericPluginClassLoader;
import syteto.prxutils.TextFileGlobalReplace;
import syteto.utils.Base64Decoder;
import syteto.utils.Base64Encoder;
import syteto.utils.ExternalParamFile;
import syteto.utils.FileCache;
import syteto.utils.FileCacheElement;
import syteto.utils.HttpTestURL;
import syteto.utils.Lib;
import syteto.utils.LoadtestExternalResources;
import syteto.utils.MD5;
import syteto.utils.PerformanceData;
import syteto.utils.ZoneTime;
import syteto.xml.LoadTestTemplateSetXmlData;
import syteto.xml.LoadTestTemplateXmlData;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * <p>GUI-function 'Project Navigator'</p>
 */
public class PopupDirectoryNavigatorWeblet
    implements HttpdWebletInterface
{

   /**
    * Separator as a String, so paths can be built by concatenation. For example, with '\' the
    * directory "C:\tests" and the name "a.txt" join to "C:\tests\a.txt".
    */
   private static final String fileSeparator = "" + File.separatorChar;
   /**
    * Root of the project tree. Being static final, it is read once when the class loads. It serves
    * as the fallback selection, the tree root, and one of the two bases that isInsideDirectory
    * accepts.
    */
   private static final String TOP_DIR = WebAdmin.getMyTestsPath();
   /**
    * Trash directory. A request whose selected directory equals this string exactly runs in trash
    * mode: files are deleted instead of moved to trash, and the navigator bar shows only the
    * empty-trash button.
    */
   public static final String TRASH_DIR = WebAdmin.getMyTestsTrashPath();
   /**
    * Background of the navigator bar that shows the current directory.
    */
   public static final String BAR_BG_COLOR = "#CCCCCC";
   /**
    * Background of the message bar. It is used only when directoryHeaderMessage is not null.
    */
   public static final String BAR_BG_COLOR_MSG = "#EEA9A9";
   public static final String BAR_COLOR_MSG = "#C70000";
   /**
    * Background of the checkbox column and of the multi-select icons, so the selection column
    * reads as one vertical strip.
    */
   public static final String SELECT_COLOR ="#999999";
   /**
    * Normal row background. MarkSelectedFile also writes it back when it clears a client-side
    * selection.
    */
   public static final String TREE_BG_COLOR ="#91C0EB";
   /**
    * Row background for files found in highlightFiles (see getFileBgColor), and for the row that
    * MarkSelectedFile marks in the browser.
    */
   public static final String SELECT_TREE_BG_COLOR ="#5994CB";
   /**
    * Pixel widths of the name, size and date header cells. The file rows that follow line up under
    * them.
    */
   public static final int NAME_WIDTH = 360;
   public static final int SIZE_WIDTH = 62;
   public static final int DATE_WIDTH = 124;
   /**
    * Extensions offered in the filter drop-down. displaySortUpDown marks an option SELECTED when
    * the stored filter text ends with that extension. For example, the stored text "*Test*.xml"
    * selects the "*.xml" option.
    */
   public static final String filterList[] = {".class", ".java", ".prxdat", ".prxres", ".txt", ".xml", ".zip"};
   /**
    * Markup for the in-page text editor overlay. The JavaScript function overlayEditTextFileOn
    * fills the {$action}, {$windowTitle}, {$selectDirB64} and {$filePathB64} placeholders in the
    * browser. The string is embedded inside a single-quoted JavaScript literal, so it must stay on
    * one line and contain no single quotes.
    */
   private static String overlayEditTextFileHTML = "<TABLE CELLSPACING=0 CELLPADDING=0 BORDER=0 WIDTH=100%>"
                                                 +  "<TR>"
                                                 +  "<TD NOWRAP WIDTH=100% style=\"padding-left:4px\" CLASS=\"tit\">{$windowTitle}</TD>"
                                                 +  "<TD ALIGN=RIGHT style=\"padding-left:40px; padding-right:4px\"><A HREF=\"javascript:overlayEditTextFileClose()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/smallDelete.gif\" WIDTH=11 HEIGHT=11 BORDER=0 TITLE=\"Close\"></A></TD>"
                                                 +  "</TR>"
                                                 +  "</TABLE>"
                                                 +  "<HR CLASS=\"almostBlackHR\">"
                                                 + "<IFRAME SRC=\"/syteto/webadmininterface/PopupDirectoryNavigatorEditTextFileIframeWeblet?action={$action}&selectDirB64={$selectDirB64}&filePathB64={$filePathB64}\" WIDTH=\"100%\" HEIGHT=\"93%\" SCROLLING=\"yes\" marginheight=\"0\" marginwidth=\"0\" frameborder=\"0\" NAME=\"overlayEditTextFileIframe\" ID=\"overlayEditTextFileIframe\">";

   /**
    * Handles one request from start to finish: selection, one action, page output, and saving the
    * selected directory back into the user context.
    */
   public void execute(HttpRequest request, HttpResponse response, HttpdProperties properties)
       throws Exception
   {

      // May be null. A null key hides the exec agent icon, skips the plugin list and the
      // duplicate-plugin warnings, and keeps the simple header row in plugin and setup
      // directories.
      Key licenseKey = ProxySnifferSettings.key;
      // Client for the admin host and port. It supplies the external resources used for plugin
      // detection, and loadProxyDataDump pushes the loaded session into it.
      ProxyAdminNetCmd proxyAdminNetCmd = new ProxyAdminNetCmd(WebAdmin.adminHost, WebAdmin.adminPort);
      LoadtestExternalResources loadtestExternalResources = proxyAdminNetCmd.getExternalResources();

      // read selectDir
      String selectDir = request.getParameter("selectDir");
      // selectDir arrives Base64 encoded. It is decoded with the same "true" flag that every
      // decoder in this method uses.
      if (selectDir != null) {
         Base64Decoder base64Decoder = new Base64Decoder(selectDir, true);
         selectDir = base64Decoder.processString();
         // Remove selectDir if root directory does not exists anymore.
         if (!(new File(selectDir).exists())) {
            // A stale selection, for example a directory renamed in another window, is dropped so
            // the fallbacks below apply.
            selectDir = null;
         }
      }
      // Fallback order: request parameter, then the directory stored in the user context from the
      // previous request, then TOP_DIR.
      if (selectDir == null) {
         selectDir = WebUserContextFilter.getWebUserContext(request).getCurrentProjectDirectory();
      }
      if (selectDir == null) {
         selectDir = TOP_DIR;
      }
      // Stored before the actions run. createDir and renameDir can still move selectDir, so the
      // end of execute stores it a second time.
      WebUserContextFilter.getWebUserContext(request).setCurrentProjectDirectory(selectDir);
      int selectDirExpand = request.getParameterAsInt("expandSelectDirTree");
      // expandSelectDirTree=1 removes the collapsed state of the selected directory's branch below
      // TOP_DIR, so the tree shows it expanded.
      if (selectDirExpand == 1) {
         DirectoryLookupCollapseTable.removeCollapsedDirectoryTree(selectDir, TOP_DIR);
      }
      // Exact string comparison. A subdirectory of the trash, or the same path written another
      // way, does not count as being in the trash.
      boolean inTrash = (selectDir.compareTo(TRASH_DIR) == 0);

      // read action
      String action = request.getParameterString("action");

      // read file filter
      if (action.equalsIgnoreCase("setFileFilterBySelectOption")) {
         // The drop-down and the text field both write the same session key, so whichever was
         // submitted last sets the filter.
         String webAdmineFileFilterOption = request.getParameterString("webAdmineFileFilterOption");
         webAdmineFileFilterOption = webAdmineFileFilterOption.trim();
         WebAdminHashtable.putString("webAdmineFileFilterText", webAdmineFileFilterOption);
      }
      // Plain form submit from the multiSelect form. Its default hidden action is
      // setFileFilterByInputField, so pressing Enter in the filter field lands here.
      if (action.equalsIgnoreCase("setFileFilterByInputField")) {
         String webAdmineFileFilterText = request.getParameterString("webAdmineFileFilterText");
         webAdmineFileFilterText = webAdmineFileFilterText.trim();
         WebAdminHashtable.putString("webAdmineFileFilterText", webAdmineFileFilterText);
      }
      // Empty means no filter. Only non-blank text is passed to setPatternFilterIgnoreCase further
      // down.
      String fileFilterText = WebAdminHashtable.getString("webAdmineFileFilterText", "");

      // read/create directoryHeaderMessage:
      // - are set as GET parameter
      // - are set as HTML-Response by Popup
      String directoryHeaderMessage = null;
      // Message passed in by a reload, for example from ReloadWithHighlight. It is HTML-escaped
      // here because it comes from the URL.
      if (request.getParameter("directoryHeaderMessageB64") != null) {
         directoryHeaderMessage = Lib.toHtmlText(Base64Decoder.decodeForCGI(request.getParameter("directoryHeaderMessageB64")));
      }

      // init highlightFiles as list of highlighted files in directory 
      Vector highlightFiles = new Vector();
      // Single file to highlight, passed by reloads and by the "no" forms of the re-zip question.
      if (request.getParameter("highlightFileB64") != null) {
         highlightFiles.addElement(new File(Base64Decoder.decodeForCGI(request.getParameter("highlightFileB64"))));
      }
      // add nextHighlightFileVector
      Vector nextHighlightFileVector = (Vector)WebAdminHashtable.getAttribute("nextHighlightFileVector");
      if (nextHighlightFileVector != null) {
         for (int i = 0; i < nextHighlightFileVector.size(); i++) {
            highlightFiles.addElement(nextHighlightFileVector.elementAt(i));
         }
         WebAdminHashtable.removeAttribute("nextHighlightFileVector");
         nextHighlightFileVector = null;
      }
      // JavaScript body that the page runs one second after loading (see the end of execute). An
      // empty string means nothing is scheduled.
      String reloadIframeScript = "";

      // handle "saveProductVersion" compatibility action
      if (action.equalsIgnoreCase("saveProductVersion")) {
         // create filename
         String createFilename = "prxsniff-V5.4-I.jar";
         // Target is the selected directory under a fixed file name. An existing file of that name
         // is replaced.
         String createFilePath = selectDir + fileSeparator + createFilename;
         // read jar
         try {
            // Looks up the product jar on the system class path. If it is not found there, one
            // fixed fallback file is tried before giving up.
            URL jarUrl = ClassLoader.getSystemClassLoader().getResource("prxsniff.jar");
            if (jarUrl == null) {
               String jarFilePath = "D:/ProxySnifferProjectV30/kit/prxsniff.jar";
               if ((new File(jarFilePath)).exists()) {
                  jarUrl = new URL("file:/" + jarFilePath);
               }
            }
            if (jarUrl != null) {
               // check storeInFile
               File storeFile = new File(createFilePath);
               // Recorded before the copy, because opening the FileOutputStream creates the file.
               // Checking afterwards would always report "overwritten".
               boolean overwriteStoreFile = storeFile.exists();
               // copy file
               BufferedInputStream jarInputStream = new BufferedInputStream(jarUrl.openStream());
               try {
                  BufferedOutputStream jarOutputStream = new BufferedOutputStream(new FileOutputStream(createFilePath));
                  try {
                     // Streams the jar in 32 KiB blocks until read returns -1. rlen is the byte
                     // count actually read, so a short final block is written exactly.
                     byte[] copyBuffer = new byte[32768];
                     int len = copyBuffer.length;
                     int rlen = jarInputStream.read(copyBuffer, 0, len);
                     while (rlen != -1) {
                        jarOutputStream.write(copyBuffer, 0, rlen);
                        rlen = jarInputStream.read(copyBuffer, 0, len);
                     }
                  }
                  finally {
                     // Nested finally blocks close the output first and the input second, even
                     // when a read or write throws.
                     jarOutputStream.close();
                  }
               }
               finally {
                  jarInputStream.close();
               }
               // display message
               directoryHeaderMessage = "Compatibility: product saved as " + createFilename;
               if (overwriteStoreFile) {
                  directoryHeaderMessage += " (overwritten)";
               }
            }
            else {
               // Reached when neither the class path lookup nor the fallback file gave a URL.
               directoryHeaderMessage = "Error: prxsniff.jar not found in CLASSPATH";
            }
         }
         catch (Exception jarException) {
            // Any copy failure, including a missing target directory, ends up as a header message;
            // the exception is not rethrown.
            directoryHeaderMessage = "Error: unable to save product: " + jarException;
         }
      }

      // create directory with constraints: newDir is only directory-name 
      if (action.equalsIgnoreCase("createDir"))  {
         // Only a bare name is accepted. isValidDirectoryName rejects separators and "..", so the
         // new directory is always a direct child of selectDir.
         String newDirectory = request.getParameterString("newDir");
         newDirectory = newDirectory.trim();
         if (isValidDirectoryName(newDirectory)) {
            String dirToCreate = selectDir + fileSeparator + newDirectory;
            File createDir = new File(dirToCreate);
            if (!createDir.exists()) {
               // The selection moves into the newly created directory, so the page shows its empty
               // contents.
               createDir.mkdir();
               selectDir = dirToCreate;
               directoryHeaderMessage = "Directory " + createDir.getName() + " created";
            }
            else {
               // An existing directory of that name is left as it is, and selectDir does not
               // change.
               directoryHeaderMessage = "Directory " + createDir.getName() + " already exists";
            }
         }
         else {
            directoryHeaderMessage = "Error: invalid directory name";
         }
      }

      // rename directory
      if (action.equalsIgnoreCase("renameDir")) {
         String newName = request.getParameterString("newName");
         newName = newName.trim();
         if (isValidDirectoryName(newName)) {
            // get workDir and MyTestsDir
            File selectFile = new File(selectDir);
            File topFile = new File(TOP_DIR);
            // File.compareTo compares abstract path names, so the top directory cannot be renamed
            // when written the same way as TOP_DIR.
            if (selectFile.compareTo(topFile) != 0) {
               // get selectDirFile from selectDir
               File dirToRename = new File(selectDir);
               // Rename stays within the same parent. The new name was validated as a bare
               // directory name.
               File renamedDir = new File(dirToRename.getParentFile() + fileSeparator + newName);
               dirToRename.renameTo(renamedDir);
               // selectDir follows the renamed directory, so the tree and the table show it under
               // its new name.
               selectDir = renamedDir.getPath();
               directoryHeaderMessage = "Directory " + dirToRename.getName() + " renamed to " + renamedDir.getName();
            }
            else {
               directoryHeaderMessage = "Error: unable to rename top directory";
            }
         }
         else {
            directoryHeaderMessage = "Error: invalid new directory name";
         }
      }

      // delete directory
      if (action.equalsIgnoreCase("deleteDir")) {
         // decode directory to delete
         String deleteDirB64 = request.getParameterString("delDir");
         // delDir is Base64 encoded. The navigator bar builds it from selectDirB64 while sending
         // the parent directory as selectDir.
         deleteDirB64 = deleteDirB64.trim();
         Base64Decoder base64Decoder = new Base64Decoder(deleteDirB64, true);
         deleteDirB64 = base64Decoder.processString();
         File dirToDelete = new File(deleteDirB64);
         // File.delete removes a directory only when it is empty. A failure is shown as a message
         // and nothing else changes.
         if (dirToDelete.delete()) {
            directoryHeaderMessage = "Directory " + dirToDelete.getName() + " deleted";
         }
         else {
            directoryHeaderMessage = "Error: unable to delete directory " + dirToDelete.getName();
         }
      }

      // upload/load new file
      if (action.equalsIgnoreCase("loadFile")) {
         // get MultipartArgs
         HttpUploadFile httpUploadFile = request.getUploadFile("uploadFileName");
         // The client may send a full path. Splitting on backslash, slash and colon and keeping
         // the last token reduces "C:\work\data.txt" to "data.txt".
         String uploadFilename = httpUploadFile.getUploadFilename();
         // Check correctness of uploadFileName (remove path)
         StringTokenizer stringTokenizer = new StringTokenizer(uploadFilename, "\\/:");
         // Stays null when the upload name is empty or consists only of separators.
         // isValidFileName(null) then returns false and nothing is written.
         String newFileName = null;
         while (stringTokenizer.hasMoreTokens()) {
            newFileName = stringTokenizer.nextToken();
            newFileName = newFileName.trim();
         }
         if (isValidFileName(newFileName)) {
            // overwrite old file
            File oldFile = new File(selectDir + fileSeparator + newFileName) ;
            // Outside the trash, an existing file of the same name is moved to the trash first,
            // replacing any same-named file already there. Inside the trash it is simply
            // overwritten below.
            if (oldFile.exists() && !inTrash) {
               // is only supported if oldFile is not in the Trash directory: copy file to Trash directory
               File trashFile = new File(WebAdmin.getMyTestsTrashPath() + fileSeparator + oldFile.getName());
               // delete old file in trash
               if (trashFile.exists()) {
                  trashFile.delete();
               }
               // copy file to trash
               oldFile.renameTo(trashFile);
            }
            // upload new file
            byte[] newFileBytes = httpUploadFile.getData();
            // The upload is written in one call from the byte array that HttpUploadFile already
            // holds.
            File newFile = new File(selectDir + fileSeparator + newFileName);
            FileOutputStream out = new FileOutputStream(newFile);
            out.write(newFileBytes);
            out.close();
            // feedback
            directoryHeaderMessage = "File " + newFileName + " loaded";
            // Highlights the uploaded file so the user can find it in the sorted list.
            highlightFiles.addElement(newFile);
         }
         else {
            directoryHeaderMessage = "Error: invalid file name - file not loaded";
         }
      }

      // rename file
      if (action.equalsIgnoreCase("renameFile")) {
         // The file to rename arrives as a Base64 path from the file detail popup.
         String filePathB64 = request.getParameter("filePath");
         Base64Decoder base64Decoder = new Base64Decoder(filePathB64, true);
         File renameFile = null;
         renameFile = new File(base64Decoder.processString());
         //
         String newName = request.getParameterString("newName");
         newName = newName.trim();
         //
         int parameterCopyFileAsInt = request.getParameterAsInt("copyFile");
         // copyFile=1 turns the rename into a copy. The file is renamed first and then copied back
         // to its old name (see below).
         boolean copyFile = (parameterCopyFileAsInt == 1) ? true : false;
         if (isValidFileName(newName)) {
            // remove/ignore path for newName
            File newFile = new File(renameFile.getParent() + fileSeparator + newName);
            // Same path: nothing is renamed. The file is still highlighted so the user sees which
            // one was meant.
            if (renameFile.compareTo(newFile) == 0) {
               directoryHeaderMessage = "Error: old file name same as new file name";
               // feedback highlightFile
               highlightFiles.addElement(renameFile);
            }
            else if (renameFile.renameTo(newFile)) {
               // for copyFile: copy renamed file back to the old name
               if (copyFile) {
                  // After a successful rename, the bytes are copied back to the old path. The old
                  // name keeps its content and the new name holds an identical copy.
                  copyFile(newFile, renameFile);
               }
               //
               String renameHint = "";
               // Only when both the old and the new name end in .java (case-insensitive) is the
               // class name inside the source rewritten.
               if (renameFile.getName().toLowerCase().endsWith(".java") 
                   && newFile.getName().toLowerCase().endsWith(".java")) {
                  // rename top/class name in java-file
                  String oldPluginClassName = renameFile.getName().substring(0, renameFile.getName().lastIndexOf("."));
                  String newPluginClassName = newFile.getName().substring(0, newFile.getName().lastIndexOf("."));
                  TextFileGlobalReplace textFileGlobalReplace = new TextFileGlobalReplace(newFile);
                  int replaceCountNumbers = textFileGlobalReplace.replace(oldPluginClassName, newPluginClassName);
                  // Only a replacement count of exactly 9 takes this branch and writes the file.
                  // Any other count falls through to the plugin interface check.
                  if (replaceCountNumbers == 9) {
                     // rename successful for load test program
                     textFileGlobalReplace.writeOutput(newFile);
                     renameHint = " - source code successfully readjusted"; 
                  }
                  else {
                     // rename of plugin
                     int searchCount_PluginInterface = textFileGlobalReplace.getSearchCount("GenericPluginInterface");
                     // Searches for the current interface name first and for the older one second.
                     // Either match makes the rewritten source be written.
                     if (searchCount_PluginInterface == 0) {
                        // check deprecated as well
                        searchCount_PluginInterface = textFileGlobalReplace.getSearchCount("LoadtestPluginInterface");
                     }
                     if (searchCount_PluginInterface > 0) {
                        // rename successful for plugin
                        textFileGlobalReplace.writeOutput(newFile);
                        // Without either interface name the replacement is discarded, and the
                        // message warns that the class name no longer matches the file name.
                        renameHint = " - source code successfully readjusted"; 
                     }
                     else {
                        // rename not successful
                        renameHint = " - class name in source code not readjusted - compilation will fail!"; 
                     }
                  }
               }
               // renameHint is empty for anything other than a .java to .java rename.
               directoryHeaderMessage = "File " + renameFile.getName() + " renamed to " + newFile.getName() + renameHint;
               // feedback highlightFile
               highlightFiles.addElement(newFile);
            }
            else {
               // renameTo failed
               directoryHeaderMessage = "Rename of " + renameFile.getName() + " failed. File open in editor?";
            }
         }
         else {
            directoryHeaderMessage = "Error: invalid new file name";
         }
      }

      // update executors annotation
      if (action.equalsIgnoreCase("updateExecutorsAnnotation")) {
         String filePathB64 = request.getParameter("filePath");
         Base64Decoder base64Decoder = new Base64Decoder(filePathB64, true);
         String performanceDataFilePath = base64Decoder.processString();
         File perfDataFile = new File(performanceDataFilePath);
         // -1 marks a file that did not exist before. In that case the timestamp is not restored
         // after writing.
         long modifiedTime = -1;
         if (perfDataFile.exists()) {
            modifiedTime = perfDataFile.lastModified();
         }
         // get PerformanceData object
         PerformanceData performanceData01 = new PerformanceData();
         // Reads the whole result object, changes only the annotation, and writes it back. This
         // replaces the file on disk.
         performanceData01.readObjectFromFile(performanceDataFilePath);
         // set new executorsAnnotation
         performanceData01.setExecutorsAnnotation(request.getParameterString("executorsAnnotation"));
         // write file with same last-modified time like before
         performanceData01.writeObjectToFile(performanceDataFilePath);
         // Restores the previous last-modified time, so sorting by "Modified" does not move a
         // result file just because its annotation was edited.
         if (modifiedTime != -1) {
            File perfDataFile2 = new File(performanceDataFilePath);
            perfDataFile2.setLastModified(modifiedTime);
         }
         highlightFiles.addElement(new File(performanceDataFilePath));
      }

      // highlight compiled class
      if (action.equalsIgnoreCase("highlightCompiledClass")) {
         // The compiler popup sends the compiled class path. The same parameter is decoded again
         // at the end of execute to scroll to the file.
         String compiledClassB64 = request.getParameter("compiledClassB64");
         Base64Decoder base64Decoder = new Base64Decoder(compiledClassB64, true);
         String compiledFilePath = base64Decoder.processString();
         //
         highlightFiles.addElement(new File(compiledFilePath));
         //
         String setDirectoryHeaderMessage = request.getParameter("directoryHeaderMessageB64");
         // A message sent with this action is decoded without HTML escaping. It replaces the
         // escaped message read at the top of execute.
         if (setDirectoryHeaderMessage != null) {
            Base64Decoder b64Decoder = new Base64Decoder(setDirectoryHeaderMessage, true);
            directoryHeaderMessage = b64Decoder.processString();
         }
      }

      // start external java editor
      if (action.equalsIgnoreCase("startExternalJavaEditor")) {
         // The Java source to open. It is highlighted whether or not the editor starts.
         String filePathB64 = request.getParameter("filePath");
         Base64Decoder base64Decoder = new Base64Decoder(filePathB64, true);
         String filePath = base64Decoder.processString();
         highlightFiles.addElement(new File(filePath));
         //
         String javaCmd = WebAdmin.getWebAdminJavaSetup().javaEditor.trim();
         if (javaCmd.startsWith("\"")) {
            javaCmd = javaCmd.substring(1);
         }
         if (javaCmd.endsWith("\"")) {
            javaCmd = javaCmd.substring(0, javaCmd.length() - 1);
         }
         // The command and the file path are passed as two list entries, not as one command
         // string. The process starts in the selected directory and is not waited for.
         ArrayList execParameters = new ArrayList();
         execParameters.add(javaCmd);
         execParameters.add(filePath);
         ExecOsCommandNowait3 execOsCommandNowait = new ExecOsCommandNowait3(execParameters, null, new File(selectDir));
         execOsCommandNowait.exec();
      }

      // start windows-script
      if (action.equalsIgnoreCase("startWindowsScript")) {
         String filePathB64 = request.getParameter("filePath");
         Base64Decoder base64Decoder = new Base64Decoder(filePathB64, true);
         String filePath = base64Decoder.processString();
         File scriptFile = new File(filePath);
         //
         if (PopupDirectoryNavigatorMime.isWindowsScriptFile(scriptFile.getName())
             && (isInsideDirectory(scriptFile, TOP_DIR) || isInsideDirectory(scriptFile, TRASH_DIR))) {
            // Runs the script without waiting, with the selected directory as working directory.
            // setDebug is set on the runner before exec.
            ExecOsCommandNowait2 execOsCommandNowait2 = new ExecOsCommandNowait2(filePath, null, new File(selectDir));
            execOsCommandNowait2.setDebug();
            execOsCommandNowait2.exec();
            //
            directoryHeaderMessage = "Script " + new File(filePath).getName() + " started&nbsp;&nbsp;-&nbsp;&nbsp;Output is written to ZebraTester Console&nbsp;&nbsp;-&nbsp;&nbsp;Call the Jobs menu for real-time monitoring";
         }
         else {
            // The file name is escaped because it came from a request parameter.
            directoryHeaderMessage = "Error: unable to start script " + Lib.toHtmlText(scriptFile.getName());
         }
      }

      // encode selectDir
      String selectDirB64 = Base64Encoder.encodeForCGI(selectDir);
      // HTML-Header starts here ..
      htmlHeader(request, response, selectDirB64, licenseKey);

      // Load Proxy Data Dump
      if (action.equalsIgnoreCase("loadProxyDataDump")) {
         String filePathB64 = request.getParameter("filePath");
         Base64Decoder base64Decoder = new Base64Decoder(filePathB64, true);
         File loadFile = null;
         // Base64 path of a recorded-session file from the row's load icon or from a storeNewFile
         // redirect.
         loadFile = new File(base64Decoder.processString());
         //
         try {
            // read data
            ProxyDataDump proxyDataDump = new ProxyDataDump(loadFile.getName());
            DataInputStream dataInputStream = new DataInputStream(new FileInputStream(loadFile));
            try {
               proxyDataDump.readObject(dataInputStream);
            }
            finally {
               dataInputStream.close();
            }
            // Request contents are stored compressed in the dump and are expanded before the data
            // is handed to the admin command.
            proxyDataDump.decompressAllRequestContent();
            // set values in ProxyAdminNetCmd (command line tool)
            proxyAdminNetCmd.setRecordVector(proxyDataDump.getProxyData());
            proxyAdminNetCmd.setVarSourceHandler(proxyDataDump.getVarSourceHandler());
            proxyAdminNetCmd.setVarHandler(proxyDataDump.getVarHandler());
            proxyAdminNetCmd.setExternalResources(proxyDataDump.getExternalResources());
            proxyAdminNetCmd.setSessionFilter(proxyDataDump.getSessionFilter());
            proxyAdminNetCmd.setTransactionHandler(proxyDataDump.getTransactionHandler());
            proxyAdminNetCmd.setMaxParallelThreadsPerUser(proxyDataDump.getMaxParallelThreadsPerUser());
            // set values in WebAdmin (Java)
            WebAdmin.setProxyDataDumpInfo(new ProxyDataDumpInfo(proxyDataDump)); // extracted info
            WebAdmin.getProxyDataDumpInfo().setFilename(loadFile.getName());
            //
            (new DisplayListCache()).putToSession(request);
            // clear saveCompile option
            WebAdminHashtable.removeAttribute("PopupCreateLoadtestWeblet-optionSaveAndCompile");
            // clear NeverCalled option
            WebAdminHashtable.removeAttribute("varFinderNeverCalledWarningEnabled");
            // session loaded flag
            WebAdminHashtable.putBoolean("NewWebSessionLoaded", true);
            // display positive message
            reloadIframeScript = "ReloadTopWindow();";
            directoryHeaderMessage = "Session " + loadFile.getName() + " loaded" + " - click on &quot;Refresh Display&quot; in Main Menu";
            highlightFiles.addElement(loadFile);
         }
         catch (Exception e) {
            directoryHeaderMessage = "Error: unable to load session: " + e;
            e.printStackTrace();
         }
         catch (Error e) {
            directoryHeaderMessage = "Error: unable to load session: " + e;
            e.printStackTrace();
         }
      }

      // store to new file
      if (action.equalsIgnoreCase("storeNewFile")) {
         // process input
         String contextObjectString = request.getParameter("context");
         boolean overwriteOldFile = (request.getParameterAsInt("overwriteOldFile") == 1) ? true : false;
         // optionSaveAndCompile skips the overwrite question and opens the compiler right after
         // saving.
         boolean optionSaveAndCompile = (request.getParameterAsInt("optionSaveAndCompile") == 1) ? true : false;
         // decode context
         DirectoryNavigatorStoreContext context = new DirectoryNavigatorStoreContext();
         context.setObjectString(contextObjectString);
         // Only context type 1 is handled. Any other type falls to the default branch and stores
         // nothing.
         switch (context.getContextType()) {
            case 1 : // always download over GET-weblet
               // download file
               String hyperlink = context.getHyperlink();
               StringBuffer httpRequestBuffer = new StringBuffer(500);
               httpRequestBuffer.append("GET ");
               httpRequestBuffer.append(hyperlink);
               httpRequestBuffer.append(" HTTP/1.0\r\n");
               httpRequestBuffer.append("\r\n");
               String httpRequestString = httpRequestBuffer.toString();
               //
               HttpTestURL httpTestURL = new HttpTestURL(
                     "http", 
                     "127.0.0.1", 
                     properties.getServerPort(), 
                     httpRequestString,
                     null, // dns class
                     properties.getRequestTimeout(), // request-timeout
                     null, // proxyAdminNetCmd,
                     null, // proxyName
                     null // varHandler
                     );
               // Only status 200 continues. Any other status leaves directoryHeaderMessage as it
               // was.
               int httpResultCode = httpTestURL.execute();
               if (httpResultCode == 200) {
                  byte[] fileContent = httpTestURL.getContent();
                  if (fileContent != null) {
                     File newFile = new File(selectDir + fileSeparator + context.getProposedFilename());
                     // An existing target is overwritten only with overwriteOldFile=1 or
                     // optionSaveAndCompile. Otherwise the user is asked, and nothing is fetched
                     // into the file yet.
                     if (newFile.exists() && !overwriteOldFile && !optionSaveAndCompile) {
                        String okMessage = "";
                        okMessage += ("<IMG SRC=\"" + "/syteto/webadmininterface/htdocs/NaviagtorBlinkInput2.gif" + "\" WIDTH=20 HEIGHT=11 BORDER=0>");
                        okMessage += ("Overwrite file " + context.getProposedFilename() + " ?" + "&nbsp;&nbsp;&nbsp;");
                        // - NO -
                        okMessage += ("<FORM NAME=\"askForOverwriteNoForm\" style=\"display: inline\" ACTION=\"" + request.getRequest() + "\" METHOD=POST>"); 
                        // The "no" form posts only the directory, so the next request shows the
                        // listing unchanged.
                        okMessage += ("<INPUT TYPE=HIDDEN NAME=\"selectDir\" VALUE=\"" + selectDirB64 + "\">"); 
                        okMessage += ("<span class=\"smallFormText\"><INPUT TYPE=SUBMIT NAME=\"askForOverwriteNoFormSubmit\" CLASS=\"smallFormText\" VALUE=\"no\"></span>"); 
                        okMessage += ("</FORM>");
                        // space in-between
                        okMessage += ("&nbsp;&nbsp;&nbsp;");
                        // - YES -
                        okMessage += ("<FORM NAME=\"askForOverwriteYesForm\" style=\"display: inline\" ACTION=\"" + request.getRequest() + "\" METHOD=POST>"); 
                        okMessage += ("<INPUT TYPE=HIDDEN NAME=\"selectDir\" VALUE=\"" + selectDirB64 + "\">"); 
                        okMessage += ("<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"storeNewFile\">"); 
                        // The "yes" form reposts the original context with overwriteOldFile=1. The
                        // content is therefore fetched again, not reused from this request.
                        okMessage += ("<INPUT TYPE=HIDDEN NAME=\"context\" VALUE=\"" + contextObjectString + "\">"); 
                        okMessage += ("<INPUT TYPE=HIDDEN NAME=\"overwriteOldFile\" VALUE=\"1\">"); 
                        okMessage += ("<span class=\"smallFormText\"><INPUT TYPE=SUBMIT NAME=\"askForOverwriteYesFormSubmit\" CLASS=\"smallFormText\" VALUE=\"yes\"></span>"); 
                        okMessage += ("</FORM>"); 
                        okMessage += ("<script type=\"text/javascript\">");
                        // Focus goes to the "yes" button, so pressing Enter confirms the
                        // overwrite.
                        okMessage += ("document.askForOverwriteYesForm.askForOverwriteYesFormSubmit." + "focus();");
                        okMessage += ("</script>");
                        // display message
                        directoryHeaderMessage = okMessage;
                        // feedback highlightFile
                        highlightFiles.addElement(newFile);
                     }
                     else {
                        // move old file to trash directory (not for trash-directory)
                        if (newFile.exists() && !inTrash) {
                           // is only supported if oldFile is not in the Trash directory: copy file to Trash directory
                           File trashFile = new File(WebAdmin.getMyTestsTrashPath() + fileSeparator + newFile.getName());
                           // delete old file in trash
                           if (trashFile.exists()) {
                              trashFile.delete();
                           }
                           // copy file to trash
                           newFile.renameTo(trashFile);
                           // A fresh File object for the same target path. The renamed object
                           // above now names the trash copy.
                           newFile = new File(selectDir + fileSeparator + context.getProposedFilename());
                        }
                        // check constraints
                        boolean errorIntegrityCheckFailed = false;
                        // When the server sends this header, its value must equal the received
                        // byte count. For example, a header "1024" with 1000 bytes received blocks
                        // the save. Without the header no check is made.
                        String responseIntegrityCheckBytes = httpTestURL.getHeaderField("Prx-IntegrityCheckBytes");
                        if (responseIntegrityCheckBytes != null) {
                           // A header value that is not a number throws NumberFormatException from
                           // here and ends execute.
                           int numberOfIntegrityCheckBytes = Integer.valueOf(responseIntegrityCheckBytes).intValue();
                           if (numberOfIntegrityCheckBytes != fileContent.length) {
                              errorIntegrityCheckFailed = true;
                           }
                        }
                        // save binary data or print message
                        if (!errorIntegrityCheckFailed) {
                           // write downloaded file
                           FileOutputStream fileOutputStream = new FileOutputStream(newFile);
                           // The whole downloaded body is written in one call.
                           fileOutputStream.write(fileContent);
                           fileOutputStream.close();
                           // context options
                           if (context.createLoadtestPluginClasses()) {
                              // create classes
                              createLoadtestPluginClasses(selectDir);
                           }
                           if (context.loadProxyDataDump()) {
                              // loadProxyDataDump
                              switch (context.getLoadProxyDataDumpTarget()) {
                                 case 0 : { // target: project navigator
                                    String parameterNameAction = "action=loadProxyDataDump";
                                    String parameterNameSelectDir = "selectDir=" + selectDirB64;
                                    // The saved file's path is Base64 encoded for the redirect
                                    // URL, as the row's load icon does.
                                    String parameterNameFilePath = "filePath=" + Base64Encoder.encodeForCGI(newFile.getPath());
                                    //
                                    String loadProxyDataDumpUrl = "";
                                    loadProxyDataDumpUrl += (request.getRequest());
                                    loadProxyDataDumpUrl += "?";
                                    loadProxyDataDumpUrl += parameterNameAction;
                                    loadProxyDataDumpUrl += "&";
                                    loadProxyDataDumpUrl += parameterNameSelectDir;
                                    loadProxyDataDumpUrl += "&";
                                    loadProxyDataDumpUrl += parameterNameFilePath;
                                    //
                                    reloadIframeScript = "window.location.href = \"" + loadProxyDataDumpUrl + "\";";
                                    } 
                                    break;
                                 case 1 : 
                                 case 2 : 
                                    reloadIframeScript = "ReloadTopWindow();";
                                    break;
                                 default :
                                    break;
                              }
                           }
                           directoryHeaderMessage = "File " + context.getProposedFilename() + " saved";
                           // The "(overwritten)" suffix reflects only the confirmation flag, not
                           // whether the file existed.
                           if (overwriteOldFile) {
                              directoryHeaderMessage += " (overwritten)";
                           }
                           // feedback highlightFile
                           highlightFiles.addElement(newFile);
                           // multiple file download (e.g. zip)
                           Object fileCacheObject = WebAdminHashtable.getAttribute("createLoadtestLargeASCIIrequestFileCache");
                           if (fileCacheObject != null) {
                              FileCache fileCache = (FileCache)fileCacheObject;
                              String allFileNames[] = fileCache.getAllFileNames();
                              for (int i = 0; i < allFileNames.length; i++) {
                                 // get FileCacheElement
                                 FileCacheElement fileCacheElement = fileCache.getElement(allFileNames[i]);
                                 // move old file to trash directory (not for trash-directory)
                                 File subFile = new File(selectDir + fileSeparator + allFileNames[i]);
                                 if (subFile.exists() && !inTrash) {
                                    // is only supported if oldFile is not in the Trash directory: copy file to Trash directory
                                    File trashFile = new File(WebAdmin.getMyTestsTrashPath() + fileSeparator + subFile.getName());
                                    // delete old file in trash
                                    if (trashFile.exists()) {
                                       trashFile.delete();
                                    }
                                    // copy file to trash
                                    subFile.renameTo(trashFile);
                                    subFile = new File(selectDir + fileSeparator + allFileNames[i]);
                                 }
                                 // write
                                 BufferedOutputStream fileCacheOutputStream = null;
                                 // The stream is closed and nulled inside try, so the finally
                                 // block closes it only when the write threw. That exception still
                                 // propagates.
                                 try {
                                    fileCacheOutputStream = new BufferedOutputStream(new FileOutputStream(subFile));
                                    fileCacheOutputStream.write(fileCacheElement.getFileData(), 0, fileCacheElement.getFileData().length);
                                    fileCacheOutputStream.close();
                                    fileCacheOutputStream = null;
                                 }
                                 finally {
                                    if (fileCacheOutputStream != null) {
                                       try {
                                          fileCacheOutputStream.close();
                                       }
                                       catch (Exception ignore) {
                                       }
                                    }
                                 }
                                 //
                              } // end for 1
                              //
                              WebAdminHashtable.removeAttribute("createLoadtestLargeASCIIrequestFileCache");
                           }
                           // loadtestExternalResources
                           Object loadtestExternalResourcesObject = WebAdminHashtable.getAttribute("createLoadtesteExternalResources");
                           if (loadtestExternalResourcesObject != null) {
                              LoadtestExternalResources etExternalResources = (LoadtestExternalResources)loadtestExternalResourcesObject;
                              // write file
                              int len = context.getProposedFilename().lastIndexOf(".");
                              if (len > 0) {
                                 // create fileName for external resources
                                 String xmlFilename = context.getProposedFilename().substring(0, len) + "_ExternalResources.xml"; 
                                 String subFilePath = selectDir + fileSeparator + xmlFilename;
                                 // write xml file, or delete already existing file
                                 File xmlFile = new File(subFilePath);
                                 // With no resources, an existing XML file of that name is
                                 // deleted, so no file from an earlier save is left behind.
                                 if (etExternalResources.hasExternalResources()) {
                                    FileOutputStream xmlFileOutputStream = null;
                                    try {
                                       byte[] xmlData = etExternalResources.convertToXml();
                                       xmlFileOutputStream = new FileOutputStream(xmlFile);
                                       xmlFileOutputStream.write(xmlData);
                                       xmlFileOutputStream.close();
                                    }
                                    catch (Exception xmlException) {
                                       xmlException.printStackTrace();
                                       if (xmlFileOutputStream != null) {
                                          try {
                                             xmlFileOutputStream.close();
                                          }
                                          catch (Exception ignore) {
                                          }
                                       }
                                    }
                                 }
                                 else {
                                    if (xmlFile.exists()) {
                                       xmlFile.delete();
                                    }
                                 }
                              }
                              // remove
                              WebAdminHashtable.removeAttribute("createLoadtesteExternalResources");
                           }
                           // zip createLoadtesteExternalParamFile
                           boolean createLoadtesteExternalParamFileZipped = false;
                           Object loadtesteExternalParamFileObject = WebAdminHashtable.getAttribute("createLoadtesteExternalParamFile");
                           if (loadtesteExternalParamFileObject != null) {
                              // An external parameter file is written only when it has at least
                              // one parameter. Writing it switches the message to the zip hint and
                              // suppresses the compile prompt below.
                              ExternalParamFile externalParamFile = (ExternalParamFile)loadtesteExternalParamFileObject;
                              int externalParamFileParamCount = externalParamFile.getParamCount();
                              if (externalParamFileParamCount > 0) {
                                 // write file
                                 File xlsxFile = new File(selectDir + fileSeparator + externalParamFile.getFilename());
                                 // move old file to trash directory (not for trash-directory)
                                 if (xlsxFile.exists() && !inTrash) {
                                    // is only supported if oldFile is not in the Trash directory: copy file to Trash directory
                                    File trashFile = new File(WebAdmin.getMyTestsTrashPath() + fileSeparator + xlsxFile.getName());
                                    // delete old file in trash
                                    if (trashFile.exists()) {
                                       trashFile.delete();
                                    }
                                    // copy file to trash
                                    xlsxFile.renameTo(trashFile);
                                    xlsxFile = new File(selectDir + fileSeparator + externalParamFile.getFilename());
                                 }
                                 // write external parameter file
                                 externalParamFile.write(xlsxFile);
                                 WebAdminHashtable.removeAttribute("createLoadtesteExternalParamFile");
                                 createLoadtesteExternalParamFileZipped = true;
                                 // Appended to the "saved" message. The icon opens
                                 // PopupWindowDisplayExtParamsWarning, which is defined in
                                 // htmlHeader.
                                 directoryHeaderMessage += " - zip external parameter file together with compiled class." + "&nbsp;&nbsp;";
                                 directoryHeaderMessage += "<FONT COLOR=\"YELLOW\" style=\"background-color:#999999\">"
                                                        + "&nbsp;&nbsp;Warning:&nbsp;&nbsp;"
                                                        + "<A HREF=\"" + "javascript:PopupWindowDisplayExtParamsWarning()" +"\"><IMG SRC=\"" + "/syteto/webadmininterface/htdocs/smallInfoTransp.gif" + "\" WIDTH=13 HEIGHT=11 BORDER=0 TITLE=\"Warning Message\"></A>"
                                                        + "&nbsp;&nbsp;"
                                                        + "</FONT>";
                                 // feedback highlightFile
                                 highlightFiles.addElement(xlsxFile);
                              }
                           }
                           // additional context option: ask for compile or start compiler for new java file
                           if (createLoadtesteExternalParamFileZipped == false
                               && context.getProposedFilename().endsWith(".java")) {
                              String filePathB64 = Base64Encoder.encodeForCGI(newFile.getAbsolutePath());
                              // The compile link is a javascript: URL used as a form ACTION.
                              // Submitting the form runs PopupWindowJavaCompilerWeblet.
                              String compileUrl = "javascript:PopupWindowJavaCompilerWeblet('?filePathB64=" + filePathB64 + "&selectDirB64=" + selectDirB64 + "')";
                              //
                              if (optionSaveAndCompile == false) {
                                 // Without save-and-compile the session flag is cleared, and the
                                 // user is asked to compile with a focused "Compile" button.
                                 WebAdminHashtable.removeAttribute("PopupCreateLoadtestWeblet-optionSaveAndCompile");
                                 //
                                 String okMessage = "";
                                 okMessage += ("<IMG SRC=\"" + "/syteto/webadmininterface/htdocs/NaviagtorBlinkInput2.gif" + "\" WIDTH=20 HEIGHT=11 BORDER=0>");
                                 okMessage += directoryHeaderMessage;
                                 // A special compile message from the context replaces the default
                                 // "load test program" wording.
                                 if (context.getSpecialCompileMessage() == null) {
                                    okMessage += (" - next action: compile load test program" + "&nbsp;&nbsp;&nbsp;");
                                 }
                                 else {
                                    okMessage += (" - next action: compile " + context.getSpecialCompileMessage() + "&nbsp;&nbsp;&nbsp;");
                                 }
                                 // ask for compile
                                 okMessage += ("<FORM NAME=\"askForCompileForm\" style=\"display: inline\" ACTION=\"" + compileUrl + "\" METHOD=GET>"); 
                                 okMessage += ("<span class=\"smallFormText\"><INPUT TYPE=SUBMIT NAME=\"askForCompileFormSubmit\" CLASS=\"smallFormText\" VALUE=\"Compile\"></span>"); 
                                 okMessage += ("</FORM>");
                                 okMessage += ("<script type=\"text/javascript\">");
                                 okMessage += ("document.askForCompileForm.askForCompileFormSubmit." + "focus();");
                                 okMessage += ("</script>");
                                 // display message
                                 directoryHeaderMessage = okMessage;
                              }
                              else {
                                 // set session
                                 WebAdminHashtable.putInt("PopupCreateLoadtestWeblet-optionSaveAndCompile", 1);
                                 // compile
                                 response.println("<script type=\"text/javascript\">");
                                 response.println("<!--");
                                 response.println("window.setTimeout(\"PopupWindowJavaCompilerWeblet('?filePathB64=" + filePathB64 + "&selectDirB64=" + selectDirB64 + "')\",500);");
                                 response.println("// -->");
                                 response.println("</script>");
                              }
                           }
                        }
                        else {
                           // integrity check failed: send message and do not save file
                           directoryHeaderMessage = "Stability Problem: Integrity Check Failed - "
                                                  + "Click on &quot;Refresh Display&quot; in Main Menu and try again";
                           // output header: fields
                           Vector httpHeader = httpTestURL.getHeader();
                           System.out.println("--- " + "vvv" + " ---------- " + "Stability Problem" + " ---------- " + "vvv" + " ---");
                           System.out.println("Received Bytes: " + fileContent.length);
                           System.out.println("");
                           System.out.println("Header Fields:");
                           // Each element of getHeader is printed as one header line string.
                           for (int i = 0; i < httpHeader.size(); i++) {
                              System.out.println((String)httpHeader.elementAt(i));
                           }
                           System.out.println("--- " + "^^^" + " ---------- " + "Stability Problem" + " ---------- " + "^^^" + " ---");
                        }
                     }
                  }
               }
               break;
            default :
               break;
         } // end switch
      }

      // Start Load Test Program
      boolean processPerformFileLoadForXlsxTemplate = true;
      if (action.equalsIgnoreCase("startZippedLoadTestProgram")) {
         String filePathB64 = request.getParameter("filePath");
         Base64Decoder base64Decoder = new Base64Decoder(filePathB64, true);
         String zipFilePath = base64Decoder.processString();
         File zipFileToStart = new File(zipFilePath);
         //
         boolean doExecuteStartLoadTest = true;
         //
         int doAutoRezipInt = request.getParameterAsInt("doAutoRezip");
         // doAutoRezip=1 comes from the row's run icon. The confirmation forms send 0, so the
         // second request starts the test without checking again.
         boolean doAutoRezip = (doAutoRezipInt == 1) ? true : false;
         String zipFilePathB64 = Base64Encoder.encodeForCGI(zipFilePath);
         if (doAutoRezip) {
            DoRezip doRezip = new DoRezip(zipFilePath, selectDir);
            // DoRezip result codes: 0 means ready (updated or already current), 1 means some
            // archive entries could not be checked against files here, and 2 means the old zip
            // could not be replaced. Any other value throws.
            int doRezipResult = doRezip.execute();
            switch (doRezipResult) {
               case 0 :
                  // successfully re-zipped.
                  doExecuteStartLoadTest = true;
                  // The message appears only when the archive was actually rebuilt. An archive
                  // that was already current starts silently.
                  if (doRezip.getRezipDone()) {
                     // file was new: inform user
                     directoryHeaderMessage = "Outdated ZIP File " + zipFileToStart.getName() + " successfully updated";
                  }
                  //
                  highlightFiles.addElement(zipFileToStart);
                  processPerformFileLoadForXlsxTemplate = true;
                  break;
               case 1 : 
                  // detected recent files: ask for super override
                  doExecuteStartLoadTest = false;
                  // Each unverifiable entry name is listed with the path from getNoMatchFileMap
                  // for that name, HTML-escaped.
                  String missingFileNames[] = doRezip.getMissingFileNames();
                  HashMap noMatchFileMap = doRezip.getNoMatchFileMap();
                  // ask for override
                  String askOverrideMessage = "";
                  askOverrideMessage += ("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR><TD NOWRAP>");
                  askOverrideMessage += ("<IMG SRC=\"" + "/syteto/webadmininterface/htdocs/NaviagtorBlinkInput2.gif" + "\" WIDTH=20 HEIGHT=11 BORDER=0>");
                  askOverrideMessage += ("<B>Some files in the ZIP archive <FONT COLOR=\"RED\">" + Lib.toHtmlText(zipFileToStart.getName()) + "</FONT> might be outdated:</B>");
                  askOverrideMessage += ("<OL>");
                  for (int i = 0; i < missingFileNames.length; i++) {
                     askOverrideMessage += ("<LI style=\"padding-bottom:6px\">Unable to verify ZIP archive entry <B>" + Lib.toHtmlText(missingFileNames[i]) + "</B> against<BR>");
                     askOverrideMessage += ("<FONT COLOR=\"BLACK\">" + Lib.toHtmlText((String)noMatchFileMap.get(missingFileNames[i])) + "</FONT><BR>");
                     askOverrideMessage += ("File not found in current Project Navigator directory." + "</LI>");
                  }
                  askOverrideMessage += ("</OL>");
                  askOverrideMessage += ("<B>Do you want to start the load test anyway - without verification for updated files ?</B>" + "&nbsp;&nbsp;&nbsp;");
                  // - NO -
                  askOverrideMessage += ("<FORM style=\"display: inline\" ACTION=\"" + request.getRequest() + "\" METHOD=POST>"); 
                  askOverrideMessage += ("<INPUT TYPE=HIDDEN NAME=\"selectDir\" VALUE=\"" + selectDirB64 + "\">"); 
                  askOverrideMessage += ("<INPUT TYPE=HIDDEN NAME=\"highlightFileB64\" VALUE=\"" + zipFilePathB64 + "\">"); 
                  askOverrideMessage += ("<span class=\"smallFormText\"><INPUT TYPE=SUBMIT CLASS=\"smallFormText\" VALUE=\"no\"></span>"); 
                  askOverrideMessage += ("</FORM>");
                  // space in-between
                  askOverrideMessage += ("&nbsp;&nbsp;&nbsp;");
                  // - YES -
                  askOverrideMessage += ("<FORM NAME=\"askForRezipYesForm\" style=\"display: inline\" ACTION=\"" + request.getRequest() + "\" METHOD=POST>"); 
                  // The "yes" form repeats startZippedLoadTestProgram with doAutoRezip=0, so the
                  // next request goes straight to starting the test.
                  askOverrideMessage += ("<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"startZippedLoadTestProgram\">"); 
                  askOverrideMessage += ("<INPUT TYPE=HIDDEN NAME=\"doAutoRezip\" VALUE=\"0\">"); 
                  askOverrideMessage += ("<INPUT TYPE=HIDDEN NAME=\"selectDir\" VALUE=\"" + selectDirB64 + "\">"); 
                  askOverrideMessage += ("<INPUT TYPE=HIDDEN NAME=\"filePath\" VALUE=\"" + filePathB64 + "\">"); 
                  askOverrideMessage += ("<INPUT TYPE=HIDDEN NAME=\"highlightFileB64\" VALUE=\"" + zipFilePathB64 + "\">"); 
                  askOverrideMessage += ("<span class=\"smallFormText\"><INPUT TYPE=SUBMIT CLASS=\"smallFormText\" NAME=\"askForRezipYesFormSubmit\" VALUE=\"yes\"></span>"); 
                  askOverrideMessage += ("</FORM>"); 
                  askOverrideMessage += ("<script type=\"text/javascript\">");
                  askOverrideMessage += ("document.askForRezipYesForm.askForRezipYesFormSubmit." + "focus();");
                  askOverrideMessage += ("</script>");
                  askOverrideMessage += ("</TD></TR></TABLE>");
                  // display message
                  directoryHeaderMessage = askOverrideMessage;
                  // feedback highlightFile
                  highlightFiles.addElement(zipFileToStart);
                  processPerformFileLoadForXlsxTemplate = false;
                  break;
               case 2 : 
                  // rezip failed: file locked
                  doExecuteStartLoadTest = false;
                  // Same yes/no pair as for code 1, with a locked-file explanation in place of the
                  // list.
                  directoryHeaderMessage = "<B>Error: Re-ZIP failed. Unable to delete old ZIP file <FONT COLOR=\"BLACK\">" + Lib.toHtmlText(zipFileToStart.getName()) + "</FONT>&nbsp;&nbsp;File currently open or locked."
                                          + "</B>"
                                          + "<BR>" 
                                          + "&nbsp;" 
                                          + "<BR>" 
                                          + "<B>"
                                          + "<FONT COLOR=\"BLACK\">"
                                          + "Do you want to start the load test anyway - without verification for updated files ?"
                                          + "</FONT>"
                                          + "</B>"
                                          + "&nbsp;&nbsp;&nbsp;"
                                          // - NO -
                                          + "<FORM style=\"display: inline\" ACTION=\"" + request.getRequest() + "\" METHOD=POST>"
                                          + "<INPUT TYPE=HIDDEN NAME=\"selectDir\" VALUE=\"" + selectDirB64 + "\">"
                                          + "<INPUT TYPE=HIDDEN NAME=\"highlightFileB64\" VALUE=\"" + zipFilePathB64 + "\">"
                                          + "<span class=\"smallFormText\"><INPUT TYPE=SUBMIT CLASS=\"smallFormText\" VALUE=\"no\"></span>"
                                          + "</FORM>"
                                          // space in-between
                                          + "&nbsp;&nbsp;&nbsp;"
                                          // - YES -
                                          + "<FORM NAME=\"askForRezipYesForm\" style=\"display: inline\" ACTION=\"" + request.getRequest() + "\" METHOD=POST>"
                                          + "<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"startZippedLoadTestProgram\">"
                                          + "<INPUT TYPE=HIDDEN NAME=\"doAutoRezip\" VALUE=\"0\">"
                                          + "<INPUT TYPE=HIDDEN NAME=\"selectDir\" VALUE=\"" + selectDirB64 + "\">"
                                          + "<INPUT TYPE=HIDDEN NAME=\"filePath\" VALUE=\"" + filePathB64 + "\">"
                                          + "<INPUT TYPE=HIDDEN NAME=\"highlightFileB64\" VALUE=\"" + zipFilePathB64 + "\">"
                                          + "<span class=\"smallFormText\"><INPUT TYPE=SUBMIT CLASS=\"smallFormText\" NAME=\"askForRezipYesFormSubmit\" VALUE=\"yes\"></span>"
                                          + "</FORM>"
                                          + "<script type=\"text/javascript\">"
                                          + "document.askForRezipYesForm.askForRezipYesFormSubmit." + "focus();"
                                          + "</script>"
                                          ;
                  // feedful highlightFile (see above)
                  highlightFiles.addElement(zipFileToStart);
                  processPerformFileLoadForXlsxTemplate = false;
                  break;
               // Only codes 0, 1 and 2 are expected from DoRezip.
               default :
                  // should not happen
                  throw new RuntimeException("internal error in program code");
            }
         } // end doAutoRezip
         //
         if (doExecuteStartLoadTest) {
            // response to print
            response.println("<script type=\"text/javascript\">");
            response.println("<!--");
            response.println("PopupWindowStartLoadTestWeblet('?filePathB64=" + filePathB64 + "&selectDirB64=" + selectDirB64 + "');");
            response.println("// -->");
            response.println("</script>");
         }
      }

      // unzip files
      if (action.equalsIgnoreCase("unzipFiles")) {
         String filePathB64 = request.getParameter("filePath");
         Base64Decoder base64Decoder = new Base64Decoder(filePathB64, true);
         // The archive to extract. Its entries are placed relative to the selected directory, not
         // to the archive's own directory.
         File unzipFile = new File(base64Decoder.processString());
         //
         int parameterDoUnzip = request.getParameterAsInt("unzipDo");
         // Without unzipDo=1 only a yes/no question is shown. The "yes" link adds unzipDo=1.
         boolean doUnzip = (parameterDoUnzip == 1) ? true : false;
         if (doUnzip) {
            // check filenames for already existing
            boolean exitWithMessage = false;
            // open zipFile
            ZipFile zipFileCheck = new ZipFile(unzipFile);
            Enumeration enumEntriesCheck = zipFileCheck.entries();
            while (enumEntriesCheck.hasMoreElements()) {
               ZipEntry ze = (ZipEntry)enumEntriesCheck.nextElement();
               if (ze.isDirectory()) {
                  continue;
               }
               // check existing
               String extractFilePath = (selectDir + fileSeparator + ze.getName()).replace('/', File.separatorChar).replace('\\', File.separatorChar);
               File extractFile = new File(extractFilePath);    
               if (extractFile.exists()) {
                  directoryHeaderMessage = "No files extracted - overwriting " + ze.getName() + " not supported";
                  exitWithMessage = true;
                  break;
               }
            }
            zipFileCheck.close();
            //
            if (!exitWithMessage) {
               // open zipFile
               ZipFile zipFile = new ZipFile(unzipFile);
               Enumeration enumEntries = zipFile.entries();
               // The trailing separator keeps a sibling directory from passing the prefix check.
               // "C:\tests2\a" does not start with "C:\tests\".
               String selectDirCanonicalPath = new File(selectDir).getCanonicalPath() + File.separator;
               // extract entries
               int extractCount = 0;
               while (enumEntries.hasMoreElements()) {
                  ZipEntry ze = (ZipEntry)enumEntries.nextElement();
                  if (ze.isDirectory()) {
                     continue;
                  }
                  // create parent dirs if needed
                  String extractFilePath = (selectDir + fileSeparator + ze.getName()).replace('/', File.separatorChar).replace('\\', File.separatorChar);
                  File extractFile = new File(extractFilePath);    
                  // skip entries that would be extracted outside of the selected directory
                  if (!extractFile.getCanonicalPath().startsWith(selectDirCanonicalPath)) {
                     continue;
                  }
                  File extractFilePathDir = new File(extractFile.getParent());
                  if (!extractFilePathDir.exists()) {
                     // Entries in subfolders create their folder chain on demand. Directory
                     // entries themselves were skipped above.
                     extractFilePathDir.mkdirs();
                  }
                  System.out.println(">>> --- extractFilePath = " + extractFilePath);
                  // extract file
                  BufferedInputStream bis = new BufferedInputStream(zipFile.getInputStream(ze));
                  BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(extractFile));
                  byte[] copyBuffer = new byte[32768];
                  int len = bis.read(copyBuffer, 0, copyBuffer.length);
                  while (len != -1) {
                     bos.write(copyBuffer, 0, len);
                     len = bis.read(copyBuffer, 0, copyBuffer.length);
                  }
                  bis.close();
                  bos.close();
                  // highlightFiles add extractFile
                  highlightFiles.addElement(extractFile);
                  // Counts only the files actually written, so skipped entries do not appear in
                  // the "files extracted" total.
                  extractCount++;
               }
               zipFile.close();
               directoryHeaderMessage = "" + extractCount + " files extracted from " + unzipFile.getName();
            }
         }
         else {
            directoryHeaderMessage = "Extract/unzip all files from " + unzipFile.getName() + " ?" + "&nbsp;&nbsp;&nbsp;";
            String parameterNameSelectDir = "selectDir=" + selectDirB64;
            String parameterNameFilePath = "filePath=" + filePathB64;
            String parameterNameUnzipAction = "action=unzipFiles";
            String parameterUnzipDo = "unzipDo=1";
            // "no" returns to the plain listing. "yes" repeats the action with unzipDo=1 and the
            // same Base64 file path.
            String urlNo = request.getRequest() + "?" + parameterNameSelectDir;
            String urlYes = request.getRequest() + "?" + parameterNameSelectDir + "&" + parameterNameUnzipAction + "&" + parameterNameFilePath + "&" + parameterUnzipDo;
            // no
            directoryHeaderMessage += ("<A HREF=\"" + urlNo + "\">no/abort</A>" + "&nbsp;&nbsp;&nbsp;");
            // yes
            directoryHeaderMessage += ("<A HREF=\"" + urlYes + "\">yes</A>");
            // feedful highlightFile
            highlightFiles.addElement(unzipFile);
         }
      }

      // Set to 1 when the page shows the "delete zipped files?" question. The checkboxes are then
      // rendered disabled.
      int multiZipDoAskDelete = 0;
      // Base64 paths of the accepted selected files, in the form they arrived. They are echoed
      // into hidden fields and compared with each row's fileB64 in checkedDisabled.
      Vector selectFileParamsVector = new Vector();

      // start load test xml template set
      if (action.equalsIgnoreCase("startLoadTestXmlTemplateSet")) {
         // read filePath
         String filePathB64 = request.getParameter("filePath");
         Base64Decoder base64Decoder = new Base64Decoder(filePathB64, true);
         // Path of the template-set XML. Each template in it is started in its own browser window.
         String xmlFilePath = base64Decoder.processString();
         // open file
         File file = new File(xmlFilePath);
         LoadTestTemplateSetXmlData loadTestTemplateSetXmlData = LoadTestTemplateSetXmlData.loadFromXml(file);
         // create response
         response.println("<SCRIPT LANGUAGE=\"JavaScript\">");
         response.println("<!-- start of JavaScript code ---");
         LoadTestTemplateXmlData[] templatesData = loadTestTemplateSetXmlData.getTemplates();
         for (int i = 0; i < templatesData.length; i++) {
            // One call per template, each with its index. The functions are written into the page
            // and all run when the browser parses this script.
            response.println("XmlStartLoadTestWebletSetEntry('?filePathB64=" + filePathB64 + "&templateIndex=" + i + "&selectDirB64=" + selectDirB64 + "');");
            // The server thread pauses 50 ms between the lines it writes.
            Thread.currentThread().sleep(50);
         }
         response.println("// -- end of JavaScript code --- -->");
         response.println("</SCRIPT>");
         //
         highlightFiles.addElement(new File(xmlFilePath));
      }

      // empty trash ask/do
      if (action.equalsIgnoreCase("emptyTrashAsk")) {
         // Only acts in trash mode. Elsewhere the request falls through to a plain listing.
         if (inTrash) {
            directoryHeaderMessage = "";
            directoryHeaderMessage += ("<IMG SRC=\"" + "/syteto/webadmininterface/htdocs/NaviagtorBlinkInput2.gif" + "\" WIDTH=20 HEIGHT=11 BORDER=0>");
            directoryHeaderMessage += ("Empty Trash - delete all files ?" + "&nbsp;&nbsp;&nbsp;");
            String parameterNameSelectDir = "selectDir=" + selectDirB64;
            String parameterNameAction = "action=emptyTrashDo";
            String urlNo = request.getRequest() + "?" + parameterNameSelectDir;
            String urlYes = request.getRequest() + "?" + parameterNameSelectDir + "&" + parameterNameAction;
            // no
            directoryHeaderMessage += ("<A HREF=\"" + urlNo + "\">no/abort</A>" + "&nbsp;&nbsp;&nbsp;");
            // yes
            directoryHeaderMessage += ("<A HREF=\"" + urlYes + "\">yes</A>");
            // highlight all files
            DirectoryLookupItem directoryLookupItem = new DirectoryLookupItem(selectDir, -1);
            directoryLookupItem.addFileInfo();
            directoryLookupItem.scan();
            File fileFiles[] = directoryLookupItem.getFileFiles();
            for (int i = 0; i < fileFiles.length; i++) {
               highlightFiles.addElement(fileFiles[i]);
            }
         }
      }
      if (action.equalsIgnoreCase("emptyTrashDo")) {
         // Deletes the files returned by getFileFiles for the trash directory, with no further
         // confirmation. Only the emptyTrashAsk page offers the link here.
         if (inTrash) {
            // delete all files
            DirectoryLookupItem directoryLookupItem = new DirectoryLookupItem(selectDir, -1);
            directoryLookupItem.addFileInfo();
            directoryLookupItem.scan();
            File fileFiles[] = directoryLookupItem.getFileFiles();
            for (int i = 0; i < fileFiles.length; i++) {
               fileFiles[i].delete();
            }
            directoryHeaderMessage = "Empty Trash - all files deleted";
         }
      }

      // process multiZipStart / multiZipDeleteFiles / multiDeleteStart / multiMoveStart / multiCopyStart
      if (action.equalsIgnoreCase("multiZipStart")
          || action.equalsIgnoreCase("multiZipDo")
          || action.equalsIgnoreCase("multiZipDoXmlLoadTestTemplateSet")
          || action.equalsIgnoreCase("multiZipDeleteFiles")
          || action.equalsIgnoreCase("multiDeleteStart")
          || action.equalsIgnoreCase("multiDeleteDo")
          || action.equalsIgnoreCase("multiMoveStart")
          || action.equalsIgnoreCase("multiMoveDo")
          || action.equalsIgnoreCase("multiCopyStart")
          || action.equalsIgnoreCase("multiCopyDo")
          ) {
         // process multi-select
         String parameterNames[] = request.getParameterNames();
         for (int i = 0; i < parameterNames.length; i++) {
            if (parameterNames[i].startsWith("selectFile_")) {
               // only files in the project tree or in the trash are taken
               File selectFile = new File(new Base64Decoder(request.getParameter(parameterNames[i]), true).processString());
               if (isInsideDirectory(selectFile, TOP_DIR) || isInsideDirectory(selectFile, TRASH_DIR)) {
                  selectFileParamsVector.addElement(request.getParameter(parameterNames[i]));
               }
            }
         }
         File selectedFiles[] = new File[selectFileParamsVector.size()];
         File newFiles[] = new File[selectFileParamsVector.size()];
         for (int i = 0; i < selectFileParamsVector.size(); i++) {
            Base64Decoder base64Decoder = new Base64Decoder((String)selectFileParamsVector.elementAt(i), true);
            // Decodes each accepted Base64 path. The order follows getParameterNames.
            selectedFiles[i] = new File(base64Decoder.processString());
            // for move action only
            newFiles[i] = new File(selectDir + fileSeparator + selectedFiles[i].getName());
            // highlight
            highlightFiles.addElement(selectedFiles[i]);
         }
         //
         if (action.equalsIgnoreCase("multiZipStart")) {
            // check files
            if (selectFileParamsVector.size() == 0) {
               directoryHeaderMessage = "Input Error - No Files Selected";
               // Clearing action makes every following branch of this block, and the later checks
               // on action, skip this request.
               action = "";
            }
            if (action.equalsIgnoreCase("multiZipStart")) {
               // check all files for XML load test templates
               boolean isSelectedFilesListXmlTemplate = true;
               for (int i = 0; i < selectedFiles.length; i++) {
                  if (!PopupDirectoryNavigatorMime.isLoadTestXmlTemplate(selectedFiles[i])) {
                     isSelectedFilesListXmlTemplate = false;
                     break;
                  }
               }
               if (isSelectedFilesListXmlTemplate == false) {
                  // set Zip filename default
                  String setZipName = ".zip";
                  boolean setZipNameByLoadTestProgram = false;
                  for (int i = 0; i < selectedFiles.length; i++) {
                     if (PopupDirectoryNavigatorMime.isLoadTestProgram(selectedFiles[i].getPath())) {
                        String loadTestProgram = selectedFiles[i].getName();
                        // Drops the last six characters of the first load test program's name. For
                        // example, "ShopTest.class" gives the default "ShopTest.zip". Without such
                        // a file the field starts as ".zip".
                        setZipName = loadTestProgram.substring(0, loadTestProgram.length() - 6) + ".zip";
                        setZipNameByLoadTestProgram = true;
                        break;
                     }
                  }
                  // ask for new zip name
                  String askZipNameMessage = "";
                  askZipNameMessage += ("<IMG SRC=\"" + "/syteto/webadmininterface/htdocs/NaviagtorBlinkInput2.gif" + "\" WIDTH=20 HEIGHT=11 BORDER=0>");
                  askZipNameMessage += ("Zip selected files to:" + "&nbsp;&nbsp;&nbsp;");
                  askZipNameMessage += ("<FORM NAME=\"askForZipForm\" style=\"display: inline\" ACTION=\"" + request.getRequest() + "\" METHOD=POST>"); 
                  askZipNameMessage += ("<INPUT TYPE=HIDDEN NAME=\"selectDir\" VALUE=\"" + selectDirB64 + "\">"); 
                  askZipNameMessage += ("<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"multiZipDo\">"); 
                  // The later "delete zipped files?" question is offered only when no load test
                  // program is part of the zip.
                  if (!setZipNameByLoadTestProgram) {
                     // delete selectedFiles option
                     askZipNameMessage += ("<INPUT TYPE=HIDDEN NAME=\"multiZipDoAskDelete\" VALUE=\"1\">"); 
                  }
                  for (int i = 0; i < selectFileParamsVector.size(); i++) {
                     // The selections are renumbered 0..n-1 in the hidden fields. Only the
                     // selectFile_ prefix matters on the next request.
                     askZipNameMessage += ("<INPUT TYPE=HIDDEN NAME=\"selectFile_" + i + "\" VALUE=\"" + (String)selectFileParamsVector.elementAt(i) + "\">"); 
                  }
                  askZipNameMessage += ("<span class=\"smallFormText\"><INPUT TYPE=TEXT CLASS=\"smallFormText\" SIZE=" + 24 +" MAXLENGTH=" + 100 + " NAME=\"zipFileName\" VALUE=\"" + setZipName + "\">"); 
                  askZipNameMessage += ("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</span>"); 
                  askZipNameMessage += ("<span class=\"smallFormText\"><INPUT TYPE=SUBMIT NAME=\"askForZipFormSubmit\" CLASS=\"smallFormText\" VALUE=\"Continue\"></span>"); 
                  askZipNameMessage += ("</FORM>");
                  askZipNameMessage += ("<script type=\"text/javascript\">");
                  askZipNameMessage += ("document.askForZipForm.askForZipFormSubmit." + "focus();");
                  askZipNameMessage += ("</script>");
                  // display message
                  directoryHeaderMessage = askZipNameMessage;
               }
               else {
                  // ask for new xml filename, and set label for xml template set
                  String askZipNameMessage = "";
                  askZipNameMessage += ("<IMG SRC=\"" + "/syteto/webadmininterface/htdocs/NaviagtorBlinkInput2.gif" + "\" WIDTH=20 HEIGHT=11 BORDER=0>");
                  askZipNameMessage += ("Create load test template-set." + "&nbsp;&nbsp;&nbsp;");
                  askZipNameMessage += ("<FORM NAME=\"askForSetForm\" style=\"display: inline\" ACTION=\"" + request.getRequest() + "\" METHOD=POST>"); 
                  askZipNameMessage += ("<INPUT TYPE=HIDDEN NAME=\"selectDir\" VALUE=\"" + selectDirB64 + "\">"); 
                  askZipNameMessage += ("<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"multiZipDoXmlLoadTestTemplateSet\">"); 
                  for (int i = 0; i < selectFileParamsVector.size(); i++) {
                     askZipNameMessage += ("<INPUT TYPE=HIDDEN NAME=\"selectFile_" + i + "\" VALUE=\"" + (String)selectFileParamsVector.elementAt(i) + "\">"); 
                  }
                  askZipNameMessage += ("XML file name:" + "&nbsp;");
                  askZipNameMessage += ("<span class=\"smallFormText\"><INPUT TYPE=TEXT CLASS=\"smallFormText\" SIZE=" + 24 +" MAXLENGTH=" + 100 + " NAME=\"zipFileName\" VALUE=\"" + ".xml" + "\">"); 
                  askZipNameMessage += ("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</span>"); 
                  askZipNameMessage += ("Label of template-set:" + "&nbsp;");
                  askZipNameMessage += ("<span class=\"smallFormText\"><INPUT TYPE=TEXT CLASS=\"smallFormText\" SIZE=" + 24 +" MAXLENGTH=" + 100 + " NAME=\"setLabel\">"); 
                  askZipNameMessage += ("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</span>"); 
                  askZipNameMessage += ("<span class=\"smallFormText\"><INPUT TYPE=SUBMIT CLASS=\"smallFormText\" VALUE=\"Continue\"></span>"); 
                  askZipNameMessage += ("</FORM>");
                  askZipNameMessage += ("<script type=\"text/javascript\">");
                  // Focus goes to the file name field here, not to the button, because a name must
                  // still be typed.
                  askZipNameMessage += ("document.askForSetForm.zipFileName." + "focus();");
                  askZipNameMessage += ("</script>");
                  // display message
                  directoryHeaderMessage = askZipNameMessage;
               }
            }
         }
         if (action.equalsIgnoreCase("multiZipDo")) {
            action = "";
            String zipFileName = request.getParameterString("zipFileName");
            zipFileName = zipFileName.trim();
            // A name without a dot gets ".zip", so "backup" becomes "backup.zip". "backup.tar"
            // keeps its name and fails the check below.
            if (zipFileName.length() > 0 && zipFileName.indexOf(".") == -1) {
               zipFileName = zipFileName + ".zip";
            }
            File zipFile = new File(selectDir + fileSeparator + zipFileName);
            // At least 5 characters, so ".zip" alone (4 characters) is refused.
            if (isValidFileName(zipFileName) && zipFileName.endsWith(".zip") && zipFileName.length() >= 5) {
               // check exists
               if (zipFile.exists()) {
                  // An existing zip of that name is deleted and rebuilt from scratch, not appended
                  // to.
                  zipFile.delete();
                  zipFile = new File(selectDir + fileSeparator + zipFileName);
               }
               // zip files
               ZipOutputStream zipOutputStream = new ZipOutputStream(new FileOutputStream(zipFile));
               try {
                  for (int i = 0; i < selectedFiles.length; i++) {
                     // Entries use the bare file name, so the archive is flat. If two selected
                     // files share a name, putNextEntry throws a ZipException for the second.
                     ZipEntry zipEntry = new ZipEntry(selectedFiles[i].getName());
                     zipOutputStream.putNextEntry(zipEntry);
                     BufferedInputStream bis = new BufferedInputStream(new FileInputStream(selectedFiles[i]));
                     try {
                        // Copies each file in 8 KiB blocks into its entry. The input stream is
                        // closed in finally, and the zip stream is closed in the outer finally
                        // even when a file fails.
                        byte[] copyBuffer = new byte[8192];
                        int len = 0;
                        len = bis.read(copyBuffer);
                        while (len != -1) {
                           zipOutputStream.write(copyBuffer, 0, len);
                           len = bis.read(copyBuffer);
                        }
                     }
                     finally {
                        bis.close();
                     }
                     zipOutputStream.closeEntry();
                  }
               }
               finally {
                  zipOutputStream.close();
               }
               int multiZipDoAskDeleteCode = request.getParameterAsInt("multiZipDoAskDelete");
               // Only a zip-name form sent without a load test program carries
               // multiZipDoAskDelete=1.
               if (multiZipDoAskDeleteCode == 1) {
                  // ask for deletion of the zipped files
                  String questionDeleteMessage = "";
                  questionDeleteMessage += ("");
                  // A hidden form carrying the same selection with action multiZipDeleteFiles. The
                  // "yes" link submits it with JavaScript.
                  questionDeleteMessage += ("<FORM style=\"display: inline\" ACTION=\"" + request.getRequest() + "\" NAME=\"multiZipDeleteForm\" METHOD=POST>"); 
                  questionDeleteMessage += ("<INPUT TYPE=HIDDEN NAME=\"selectDir\" VALUE=\"" + selectDirB64 + "\">"); 
                  questionDeleteMessage += ("<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"multiZipDeleteFiles\">"); 
                  questionDeleteMessage += ("<INPUT TYPE=HIDDEN NAME=\"zipFileName\" VALUE=\"" + zipFileName + "\">"); 
                  for (int i = 0; i < selectFileParamsVector.size(); i++) {
                     questionDeleteMessage += ("<INPUT TYPE=HIDDEN NAME=\"selectFile_" + i + "\" VALUE=\"" + (String)selectFileParamsVector.elementAt(i) + "\">"); 
                  }
                  questionDeleteMessage += ("</FORM>");
                  questionDeleteMessage += (zipFile.getName() + " created (" + selectFileParamsVector.size() + " entries) - delete zipped/archived files ?"); 
                  questionDeleteMessage += ("&nbsp;&nbsp;&nbsp;"); 
                  questionDeleteMessage += ("<A HREF=\"" + request.getRequest() + "?selectDir=" + selectDirB64 + "\">" + "no" + "</A>"); 
                  questionDeleteMessage += ("&nbsp;&nbsp;&nbsp;"); 
                  questionDeleteMessage += ("<A HREF=\"javascript:document.multiZipDeleteForm.submit()\">" + "yes" + "</A>");
                  // display message
                  directoryHeaderMessage = questionDeleteMessage;
                  multiZipDoAskDelete = 1;
                  // feedful highlightFile: in new directory
                  Vector nextHighlightFileVectorEntry = new Vector();
                  nextHighlightFileVectorEntry.addElement(zipFile);
                  // Both answers reload the page, so the zip's highlight is handed to the next
                  // request through the session.
                  WebAdminHashtable.setAttribute("nextHighlightFileVector", nextHighlightFileVectorEntry);
               }
               else {
                  // normal terminate
                  directoryHeaderMessage = zipFile.getName() + " created (" + selectFileParamsVector.size() + " entries)";
                  multiZipDoAskDelete = 0;
                  // feedful highlightFile: in same directory
                  highlightFiles = new Vector();
                  highlightFiles.addElement(zipFile);
               }
            }
            else {
               directoryHeaderMessage = "No files zipped - invalid zip-filename";
            }
         }
         if (action.equalsIgnoreCase("multiZipDoXmlLoadTestTemplateSet")) {
            action = "";
            // The template-set name arrives in the field named zipFileName. A name without a dot
            // gets ".xml".
            String xmlFileName = request.getParameterString("zipFileName");
            xmlFileName = xmlFileName.trim();
            if (xmlFileName.length() > 0 && xmlFileName.indexOf(".") == -1) {
               xmlFileName = xmlFileName + ".xml";
            }
            File xmlFile = new File(selectDir + fileSeparator + xmlFileName);
            // At least 5 characters and ending in ".xml", so ".xml" alone is refused.
            if (isValidFileName(xmlFileName) && xmlFileName.endsWith(".xml") && xmlFileName.length() >= 5) {
               // check exists
               if (xmlFile.exists()) {
                  xmlFile.delete();
                  xmlFile = new File(selectDir + fileSeparator + xmlFileName);
               }
               // set label
               String setLabel = request.getParameterString("setLabel");
               setLabel = setLabel.trim();
               // Each selected template XML is loaded and added in selection order under the
               // trimmed label.
               LoadTestTemplateSetXmlData loadTestTemplateSetXmlData = new LoadTestTemplateSetXmlData(setLabel);
               for (int i = 0; i < selectedFiles.length; i++) {
                  loadTestTemplateSetXmlData.addTemplate(LoadTestTemplateXmlData.loadFromXml(selectedFiles[i]));
               }
               // The "created" message is set only when saveToXml returns true.
               if (loadTestTemplateSetXmlData.saveToXml(selectDir + fileSeparator + xmlFileName)) {
                  directoryHeaderMessage = xmlFile.getName() + " created (" + selectFileParamsVector.size() + " load test template added)";
               }
               multiZipDoAskDelete = 0;
               // feedful highlightFile: in same directory
               highlightFiles = new Vector();
               highlightFiles.addElement(xmlFile);
            }
            else {
               directoryHeaderMessage = "No load test templates added - invalid filename for template-set";
            }
         }
         if (action.equalsIgnoreCase("multiZipDeleteFiles")) {
            action = "";
            String zipFileName = request.getParameterString("zipFileName");
            zipFileName = zipFileName.trim();
            // These files are deleted directly, not moved to the trash. The user confirmed after
            // the zip was written.
            for (int i = 0; i < selectedFiles.length; i++) {
               selectedFiles[i].delete();
            }
            if (selectedFiles.length > 1) {
               directoryHeaderMessage = "" + selectedFiles.length + " Files deleted (zipped to " + zipFileName + ")";
            }
            else {
               directoryHeaderMessage = "File " + selectedFiles[0].getName() + " deleted (zipped to " + zipFileName + ")";
            }
         }
         if (action.equalsIgnoreCase("multiMoveStart")) {
            // check files
            if (selectFileParamsVector.size() == 0) {
               directoryHeaderMessage = "Input Error - No Files Selected";
               action = "";
            }
            else {
               // No files change yet. The tree below carries the selection and action multiMoveDo,
               // so clicking the target directory finishes the move.
               directoryHeaderMessage = ("<IMG SRC=\"" + "/syteto/webadmininterface/htdocs/NaviagtorBlinkInput2.gif" + "\" WIDTH=20 HEIGHT=11 BORDER=0>") + "Move Files - Select Target Directory";
            }
         }
         if (action.equalsIgnoreCase("multiMoveDo")) {
            action = "";
            // check newFiles
            Vector existNewFileVector = new Vector();
            // Checks every target first. One existing target cancels the whole move, and the
            // message names the first conflict.
            for (int i = 0; i < newFiles.length; i++) {
               if (newFiles[i].exists()) {
                  existNewFileVector.addElement(newFiles[i]);
               }
            }
            if (existNewFileVector.size() > 0) {
               directoryHeaderMessage = "No files moved - overwriting existing files not supported:&nbsp;&nbsp;" + ((File)existNewFileVector.elementAt(0)).getName();
            }
            else {
               for (int i = 0; i < selectedFiles.length; i++) {
                  // Moves each file by renaming it into the new directory under the same name.
                  selectedFiles[i].renameTo(newFiles[i]);
               }
               if (selectedFiles.length > 1) {
                  directoryHeaderMessage = "" + selectedFiles.length + " Files moved";
               }
               else {
                  directoryHeaderMessage = "File " + selectedFiles[0].getName() + " moved";
               }
            }
         }
         if (action.equalsIgnoreCase("multiDeleteStart")) {
            // check files
            if (selectFileParamsVector.size() == 0) {
               directoryHeaderMessage = "Input Error - No Files Selected";
               action = "";
            }
            else {
               // ask-yes-no
               String askMessage = ("<IMG SRC=\"" + "/syteto/webadmininterface/htdocs/NaviagtorBlinkInput2.gif" + "\" WIDTH=20 HEIGHT=11 BORDER=0>");
               // A single file is named in the question. Several files get a generic question.
               if (selectedFiles.length == 1) {
                  askMessage += ("Delete " + selectedFiles[0].getName() + " ?" + "&nbsp;&nbsp;&nbsp;");
               }
               else {
                  askMessage += ("Delete selected Files ?" + "&nbsp;&nbsp;&nbsp;");
               }
               // Hidden form with action multiDeleteDo and the same selection. The "yes" link
               // submits it.
               askMessage += ("<FORM style=\"display: inline\" ACTION=\"" + request.getRequest() + "\" NAME=\"multiDeleteFormDo\" METHOD=POST>"); 
               askMessage += ("<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"multiDeleteDo\">"); 
               askMessage += ("<INPUT TYPE=HIDDEN NAME=\"selectDir\" VALUE=\"" + selectDirB64 + "\">"); 
               for (int i = 0; i < selectFileParamsVector.size(); i++) {
                  askMessage += ("<INPUT TYPE=HIDDEN NAME=\"selectFile_" + i + "\" VALUE=\"" + (String)selectFileParamsVector.elementAt(i) + "\">"); 
               }
               askMessage += ("</FORM>");
               String urlNo = request.getRequest() + "?selectDir=" + selectDirB64;
               String urlYes = "javascript:document.multiDeleteFormDo.submit()";
               askMessage += ("<A HREF=\"" + urlNo  + "\">" + "no/abort" + "</A>" + "&nbsp;&nbsp;&nbsp;");
               askMessage += ("<A HREF=\"" + urlYes + "\">" + "yes" + "</A>");
               directoryHeaderMessage = askMessage;
            }
         }
         if (action.equalsIgnoreCase("multiDeleteDo")) {
            action = "";
            for (int i = 0; i < selectedFiles.length; i++) {
               // inTrash depends on the currently selected directory. Outside it, each file goes
               // to the trash, replacing a same-named trash file. Inside it, files are deleted for
               // good.
               if (!inTrash) {
                  // is only supported if oldFile is not in the Trash directory: copy file to Trash directory
                  File trashFile = new File(WebAdmin.getMyTestsTrashPath() + fileSeparator + selectedFiles[i].getName());
                  // delete old file in trash
                  if (trashFile.exists()) {
                     trashFile.delete();
                  }
                  // copy file to trash
                  selectedFiles[i].renameTo(trashFile);
               }
               else {
                  // is directly deleted if original-file is in Trash directory
                  selectedFiles[i].delete();
               }
            }
            if (selectedFiles.length > 1) {
               directoryHeaderMessage = "" + selectedFiles.length + " Files deleted";
            }
            else {
               directoryHeaderMessage = "File " + selectedFiles[0].getName() + " deleted";
            }
         }
         if (action.equalsIgnoreCase("multiCopyStart")) {
            // check files
            if (selectFileParamsVector.size() == 0) {
               directoryHeaderMessage = "Input Error - No Files Selected";
               action = "";
            }
            else {
               if (selectedFiles.length == 1) {
                  // Like the move, the copy target is chosen by clicking a directory in the tree,
                  // which posts multiCopyDo.
                  directoryHeaderMessage = ("<IMG SRC=\"" + "/syteto/webadmininterface/htdocs/NaviagtorBlinkInput2.gif" + "\" WIDTH=20 HEIGHT=11 BORDER=0>") + "Copy File - Select Target Directory";
               }
               else {
                  directoryHeaderMessage = ("<IMG SRC=\"" + "/syteto/webadmininterface/htdocs/NaviagtorBlinkInput2.gif" + "\" WIDTH=20 HEIGHT=11 BORDER=0>") + "Copy Files - Select Target Directory";
               }
            }
         }
         if (action.equalsIgnoreCase("multiCopyDo")) {
            action = "";
            // check newFiles
            Vector existNewFileVector = new Vector();
            // Same all-or-nothing conflict check as the move: any existing target cancels all
            // copies.
            for (int i = 0; i < newFiles.length; i++) {
               if (newFiles[i].exists()) {
                  existNewFileVector.addElement(newFiles[i]);
               }
            }
            if (existNewFileVector.size() > 0) {
               directoryHeaderMessage = "No files copied - overwriting existing files not supported:&nbsp;&nbsp;" + ((File)existNewFileVector.elementAt(0)).getName();
            }
            else {
               for (int i = 0; i < selectedFiles.length; i++) {
                  // Byte copy in 32 KiB blocks. The originals stay in place.
                  BufferedInputStream bis = new BufferedInputStream(new FileInputStream(selectedFiles[i]));
                  BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(newFiles[i]));
                  byte[] copyBuffer = new byte[32768];
                  int len = copyBuffer.length;
                  int rlen = bis.read(copyBuffer, 0, len);
                  while (rlen != -1) {
                     bos.write(copyBuffer, 0, rlen);
                     rlen = bis.read(copyBuffer, 0, len);
                  }
                  bis.close();
                  bos.close();
               } // end for 1
               if (selectedFiles.length > 1) {
                  directoryHeaderMessage = "" + selectedFiles.length + " Files copied";
               }
               else {
                  directoryHeaderMessage = "File " + selectedFiles[0].getName() + " copied";
               }
            }
         }
      }

      if (action.equalsIgnoreCase("askConvertHarToPrxdat")) {
         // read filePath
         String filePathB64 = request.getParameter("filePath");
         // HAR path of the row that was clicked.
         String filePath = Base64Decoder.decodeForCGI(filePathB64);
         // open file
         File openFile = new File(filePath);
         // New name is the stem plus ".prxdat". For example, "site.har" gives "site.prxdat".
         String newFilename = openFile.getName().substring(0, openFile.getName().lastIndexOf(".")) + ".prxdat";
         // The conversion is done by another weblet. "yes" triggers storeNewFile, which fetches
         // this URL through the local HTTP GET above and saves the result under the new name.
         String httpServletRequestUrl = "/syteto/webadmininterface/ConvertHarToProxyDataDumpWeblet?filePathB64=" + filePathB64;
         DirectoryNavigatorStoreContext context = new DirectoryNavigatorStoreContext(newFilename, httpServletRequestUrl);
         String action2 = "&action=storeNewFile";
         String context2 = "&context=" + context.getObjectString();
         //
         String okMessage = "";
         okMessage += ("<IMG SRC=\"" + "/syteto/webadmininterface/htdocs/NaviagtorBlinkInput2.gif" + "\" WIDTH=20 HEIGHT=11 BORDER=0>");
         okMessage += ("Convert " + openFile.getName() + " to " + newFilename + " ?" + "&nbsp;&nbsp;&nbsp;");
         String urlNo = request.getRequest() + "?selectDir=" + selectDirB64;
         // The serialized context goes into the "yes" link's query string.
         String urlYes = request.getRequest() + "?selectDir=" + selectDirB64 + action2 + context2;
         // no
         okMessage += ("<A HREF=\"" + urlNo + "\">no/abort</A>" + "&nbsp;&nbsp;&nbsp;");
         // yes
         okMessage += ("<A HREF=\"" + urlYes + "\">yes</A>");
         directoryHeaderMessage = okMessage;
         // feedful highlightFile
         highlightFiles.addElement(openFile);
      }

      // response to print
      response.println("<script type=\"text/javascript\">");
      response.println("<!--");
      //
      response.println("");
      //
      response.println("function submitMultiZip()");
      response.println("{");
      // Each helper sets the multiSelect form's hidden action field and submits the form with the
      // checked selectFile_ boxes.
      response.println("  document.multiSelect.action.value = \"multiZipStart\";");
      response.println("  document.multiSelect.submit();");
      response.println("}");
      response.println("");
      response.println("function submitMultiDelete()");
      response.println("{");
      response.println("  document.multiSelect.action.value = \"multiDeleteStart\";");
      response.println("  document.multiSelect.submit();");
      response.println("}");
      response.println("");
      response.println("function submitMultiMove()");
      response.println("{");
      response.println("  document.multiSelect.action.value = \"multiMoveStart\";");
      response.println("  document.multiSelect.submit();");
      response.println("}");
      response.println("");
      response.println("function submitMultiCopy()");
      response.println("{");
      response.println("  document.multiSelect.action.value = \"multiCopyStart\";");
      response.println("  document.multiSelect.submit();");
      response.println("}");
      response.println("");
      response.println("// -->");
      response.println("</script>");

      // default sorting
      DirectoryLookupItem directoryLookupItem = new DirectoryLookupItem(selectDir, -1);
      if (fileFilterText.trim().length() > 0) {
         directoryLookupItem.setPatternFilterIgnoreCase(fileFilterText);
      }
      directoryLookupItem.addFileInfo();
      directoryLookupItem.scan();
      File fileFiles[] = directoryLookupItem.getFileFiles();
      //
      String sortFilesBy = request.getParameterString("sortFilesBy");
      String sortDirection = request.getParameterString("sortDirection");
      // optional sort
      if (sortFilesBy.length() == 0) {
         // Defaults come from the session and fall back to newest first ("Modified", "down").
         // Request values override them and are then saved back.
         sortFilesBy = WebAdminHashtable.getString("DirectoryNavigatorSortFilesBy", "Modified");
      }
      if (sortDirection.length() == 0) {
         sortDirection = WebAdminHashtable.getString("DirectoryNavigatorSortDirection", "down");
      }
      //
      if (sortFilesBy.equalsIgnoreCase("File")) {
         if (sortDirection.equalsIgnoreCase("up")) {
            // reverse sort
            DirectoryLookupItem.sortFileFilesByNameReverse(fileFiles);
         }
         else {
            // up order
            DirectoryLookupItem.sortFileFilesByName(fileFiles);
         }
      }
      if (sortFilesBy.equalsIgnoreCase("Modified")) {
         if (sortDirection.equalsIgnoreCase("up")) {
            // reverse sort
            DirectoryLookupItem.sortFileFilesByLastModifiedReverse(fileFiles);
         }
         else {
            // up order
            DirectoryLookupItem.sortFileFilesByLastModified(fileFiles);
         }
      }
      // save session
      WebAdminHashtable.putString("DirectoryNavigatorSortFilesBy", sortFilesBy);
      WebAdminHashtable.putString("DirectoryNavigatorSortDirection", sortDirection);

      // display searchInFilesForm
      if (action.equalsIgnoreCase("searchInFilesForm")) {
         searchInFilesForm(request, response, selectDir, directoryHeaderMessage);
         htmlFooter(response);
         return;
      }
      
      // Body of HTML -- START ------------------
      int FILLER_WIDTH = 10;
      response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");

      // navigator bar
      response.println("<TR>");
      response.println("<TD COLSPAN=2 NOWRAP>");
      if (selectDir != null) {
         response.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=1 WIDTH=100%><TR BGCOLOR=\"" + BAR_BG_COLOR + "\">");
         // overlay container for the text file editor
         response.println("<TD NOWRAP ID=\"overlayEditTextFileID\" STYLE=\"display:none\" CLASS=\"overlay5b\"></TD>");
         // search button
         String searchForFilesUrl = request.getRequest();
         searchForFilesUrl += "?";
         searchForFilesUrl += "action=searchInFilesForm";
         searchForFilesUrl += "&";
         searchForFilesUrl += "selectDir=" + selectDirB64;
         response.print("<TD STYLE=\"padding-left:1px;padding-right:1px\"><A HREF=\"" + searchForFilesUrl + "\" TITLE=\"Search For Files\"><IMG SRC=\"" + "/syteto/webadmininterface/htdocs/recordSearch.gif" + "\" WIDTH=18 HEIGHT=18 BORDER=0></A></TD>");
         // navigator bar directory
         response.print("<TD NOWRAP WIDTH=100%>&nbsp;<B>" + selectDir + "</B></TD>");
         // Outside the trash: new file, new directory, delete directory and rename directory
         // buttons. In the trash: only the empty-trash button.
         if (!inTrash) {
            // newFile button
            String newFileJs = "Create New Text File";
            // Opens the editor overlay in "newFile" mode. The file path argument is empty.
            String newFileUrl = "javascript:overlayEditTextFileOn('newFile','" + newFileJs + "','" + selectDirB64 + "','')";
            response.print("<TD>" + icon("fileNew.gif", newFileJs, newFileUrl) + "</TD>");
            // createDirectory button
            String createDirJs = "Create New Sub-Directory";
            String createDirUrl = "/syteto/webadmininterface/PopupDirectoryNavigatorActionWeblet?action=newDir&selectDir=" + selectDirB64;
            createDirUrl = "javascript:PopupDirectoryNavigatorActionWeblet('" + createDirUrl + "')";
            response.print("<TD>" + icon("DirectoryNew.gif", createDirJs, createDirUrl) + "</TD>");
            // deleteDirectory button
            if (fileFiles.length == 0 && directoryLookupItem.getDirectoryFiles().length == 0 && !selectDir.equalsIgnoreCase(TOP_DIR)) {
               String deleteDirJs = "Delete Directory";
               // create parent selectDir
               File deleteDir = new File(selectDir);
               // The link sends the parent directory as selectDir, so the page that follows the
               // deletion shows the parent.
               String useDirB64 = Base64Encoder.encodeForCGI(deleteDir.getParentFile().getPath());
               String deleteDirUrl = "";
               deleteDirUrl += (request.getRequest());
               deleteDirUrl += ("?action=deleteDir");
               deleteDirUrl += ("&delDir=" + selectDirB64);
               deleteDirUrl += ("&selectDir=" + useDirB64);
               response.print("<TD>" + icon("DirectoryDelete.gif", deleteDirJs, deleteDirUrl) + "</TD>");
            }
            else {
               response.print("<TD>" + icon("DirectoryDeleteGrey.gif", "") + "</TD>");
            }
            // detailDirectory button
            String detailJs = "Rename Directory";
            String detailUrl = "/syteto/webadmininterface/PopupDirectoryNavigatorActionWeblet?action=dirDetail&selectDir=" + selectDirB64;
            detailUrl = "javascript:PopupDirectoryNavigatorActionWeblet('" + detailUrl + "')";
            response.println("<TD>" + icon("DirectoryDetail.gif", detailJs, detailUrl) + "</TD>");
         }
         else {
            // emptyTrash button
            String emptyTrashJs = "Empty Trash - Delete All Files";
            String emptyTrashUrl = "";
            emptyTrashUrl += (request.getRequest());
            emptyTrashUrl += ("?action=emptyTrashAsk");
            emptyTrashUrl += ("&selectDir=" + selectDirB64);
            response.print("<TD>" + icon("TrashEmpty.gif", emptyTrashJs, emptyTrashUrl) + "</TD>");
         }
         response.println("</TR></TABLE>");
      }
      response.println("</TD>");
      response.println("</TR>");

      // message bar
      response.print  ("<TR>");
      // The message is inserted without escaping, because many messages contain forms and links.
      // Messages taken from request data are escaped where they are built.
      if (directoryHeaderMessage == null) {
         response.print  ("<TD NOWRAP COLSPAN=2 HEIGHT=20>");
         response.print  ("&nbsp;");
         response.print  ("</TD>");
      }
      else {
         response.print  ("<TD NOWRAP COLSPAN=2 HEIGHT=20 ALIGN=CENTER BGCOLOR=" + BAR_BG_COLOR_MSG + " WIDTH=100%>" + "&nbsp;<FONT COLOR=\"" + BAR_COLOR_MSG + "\"><B>" + directoryHeaderMessage + "</B></FONT>&nbsp;</TD>");
      }
      response.println("</TR>");

      // line between MessageBar and File-List
      response.println("<TR><TD NOWRAP COLSPAN=2><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=1></TD></TR>");

      response.println("<TR>");
      response.println("<TD NOWRAP VALIGN=TOP>");
      // file table - left hand side
      DirectoryLookupHtmlTree directoryLookupHtmlTree = new DirectoryLookupHtmlTree(request, response, TOP_DIR, TREE_BG_COLOR);
      directoryLookupHtmlTree.setSelectUrlAction(request.getRequest());
      directoryLookupHtmlTree.setSelectDir(selectDir);
      directoryLookupHtmlTree.setTrashDir(TRASH_DIR);
      // disable collapse/expand for move/copy action
      if (action.equalsIgnoreCase("multiDeleteStart")
          || action.equalsIgnoreCase("multiMoveStart")
          || action.equalsIgnoreCase("multiCopyStart")) {
         directoryLookupHtmlTree.disableCollapseExpandDirectories();
         for (int i = 0; i < selectFileParamsVector.size(); i++) {
            directoryLookupHtmlTree.addHiddenParam("selectFile_" + i, (String)selectFileParamsVector.elementAt(i));
         }
         if (action.equalsIgnoreCase("multiMoveStart")) {
            directoryLookupHtmlTree.addHiddenParam("action", "multiMoveDo");
         }
         if (action.equalsIgnoreCase("multiCopyStart")) {
            directoryLookupHtmlTree.addHiddenParam("action", "multiCopyDo");
         }
      }
      directoryLookupHtmlTree.display();
      //
      response.println("</TD>");
      // file table - right hand side
      String parameterDisplayAnnotationDetails = request.getParameterString("displayAnnotationDetails");
      // displayAnnotationDetails is saved only when sent. Its value "1" adds a second row under
      // each file with its comment or summary.
      if (parameterDisplayAnnotationDetails.length() > 0) {
         WebAdminHashtable.putString("DirectoryNavigatorDisplayAnnotationDetails", parameterDisplayAnnotationDetails);
      }
      String displayAnnotationDetails = WebAdminHashtable.getString("DirectoryNavigatorDisplayAnnotationDetails", "0");

      if (selectDir != null) {
         // True for the Plugins directory itself and for anything below it. For example,
         // "<top>/Plugins/http" qualifies, but "<top>/PluginsOld" does not.
         boolean isPluginDirectory = (selectDir.compareTo(WebAdmin.getMyTestsPath() + File.separator + "Plugins") == 0 || selectDir.startsWith(WebAdmin.getMyTestsPath() + File.separator + "Plugins" + File.separator)); 
         boolean isAppDynamicsSetupDirectory = (selectDir.compareTo(WebAdmin.getMyTestsPath() + File.separator + "AppDynamicsSetup") == 0);
         response.println("<TD NOWRAP VALIGN=TOP BGCOLOR=" + TREE_BG_COLOR + ">");
         // Wraps the file table, so the filter field and all row checkboxes are submitted
         // together. The default action applies the filter text.
         response.println("<FORM ACTION=\"" + request.getRequest() + "\" NAME=\"multiSelect\" METHOD=POST>");
         response.println("<INPUT TYPE=HIDDEN NAME=\"selectDir\" VALUE=\"" + selectDirB64 + "\">");
         response.println("<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"setFileFilterByInputField\">");
         response.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=1>");
         // display directory file-filter ----------------------------------------------------------------------------------------------------------------------------------------
         response.println("<TR>");
         String uploadFileJs = "Upload File";
         String uploadFileUrl = "";
         uploadFileUrl = "javascript:PopupDirectoryNavigatorActionWeblet('" + "/syteto/webadmininterface/PopupDirectoryNavigatorActionWeblet?action=uploadFile&selectDir=" + selectDirB64 + "')";
         response.println("<TD>" + icon("fileUpload.gif", uploadFileJs, uploadFileUrl) + "</TD>");
         response.println("<TD>" + blank(FILLER_WIDTH, 1) + "</TD>");
         // Evaluated as (neither special directory) or (no key). Without a license key the simple
         // header appears even in the plugin and setup directories.
         if (isPluginDirectory == false && isAppDynamicsSetupDirectory == false || licenseKey == null) {
            // simple sort: File
            response.println("<TD NOWRAP WIDTH=" + NAME_WIDTH + ">" + displaySortUpDown(request, "File", selectDirB64, sortFilesBy, sortDirection) + "</TD>");
         }
         else {
            response.println("<TD NOWRAP WIDTH=" + NAME_WIDTH + ">"
                           + "<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
            response.println("<TD NOWRAP>" + displaySortUpDown(request, "File", selectDirB64, sortFilesBy, sortDirection) + "</TD>");
            response.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=16 HEIGHT=1></TD>");
            if (isPluginDirectory) {
               // create Plugin
               String createLoadtestPluginJs = "javascript:PopupCreatePluginTemplate('" + selectDirB64 + "')";
               response.println("<TD NOWRAP>" + icon("newPlugin.gif", "Create Load Test Plug-in", createLoadtestPluginJs) + "</TD>");
               String createJUnitPluginJs = "javascript:PopupCreateJUnitPluginTemplate('" + selectDirB64 + "')";
               response.println("<TD NOWRAP style=\"padding-left:6px\">" + icon("newJUnitPlugin.gif", "Create JUnit Plug-in", createJUnitPluginJs) + "</TD>");
            }
            if (isAppDynamicsSetupDirectory) {
               // create instrumentation setup
               String createAppDynamicsJs = "javascript:PopupCreateAppDynamicsSetup()";
               response.println("<TD NOWRAP>" + icon("AppDynamicsIconNew20x20.gif", "New AppDynamics Setup", createAppDynamicsJs) + "</TD>");
            }
            //
            response.println("</TR></TABLE>"
                           + "</TD>");
         }
         // simple sort: Size
         response.println("<TD>" + blank(FILLER_WIDTH, 1) + "</TD>");
         response.println("<TD NOWRAP WIDTH=" + SIZE_WIDTH   + "><B>Size</B></TD>");
         // simple sort: Modified
         response.println("<TD>" + blank(FILLER_WIDTH, 1) + "</TD>");
         response.println("<TD NOWRAP WIDTH=" + DATE_WIDTH   + ">" + displaySortUpDown(request, "Modified", selectDirB64, sortFilesBy, sortDirection) + "</TD>");
         // Multi-Select Icons
         response.println("<TD>" + blank(FILLER_WIDTH, 1) + "</TD>");
         // These icons submit the multiSelect form through the helper functions written earlier in
         // this method.
         response.println("<TD BGCOLOR=\"" + SELECT_COLOR + "\">"       + icon("fileZip.gif",    "Zip Selected Files",    "Javascript:submitMultiZip()")    + "</TD>");
         response.println("<TD BGCOLOR=\"" + SELECT_COLOR + "\">"       + icon("fileCopy.gif",   "Copy Selected Files",   "Javascript:submitMultiCopy()")   + "</TD>");
         response.println("<TD BGCOLOR=\"" + SELECT_COLOR + "\">"       + icon("fileDelete.gif", "Delete Selected Files", "Javascript:submitMultiDelete()") + "</TD>");
         response.println("<TD BGCOLOR=\"" + SELECT_COLOR + "\">"       + icon("fileMove.gif",   "Move Selected Files",   "Javascript:submitMultiMove()")   + "</TD>"); 
         response.println("</TR>");
         response.println("<TR>");
         response.println("<TD NOWRAP><HR class=\"almostBlackHR\"></TD>");
         response.println("<TD>" + blank(FILLER_WIDTH, 1) + "</TD>");
         response.println("<TD NOWRAP><HR class=\"almostBlackHR\"></TD>");
         response.println("<TD>" + blank(FILLER_WIDTH, 1) + "</TD>");
         response.println("<TD NOWRAP><HR class=\"almostBlackHR\"></TD>");
         response.println("<TD>" + blank(FILLER_WIDTH, 1) + "</TD>");
         response.println("<TD NOWRAP><HR class=\"almostBlackHR\"></TD>");
         response.println("<TD>" + blank(FILLER_WIDTH, 1) + "</TD>");
         // The select-all box drives every selectFile_ checkbox through selectAllOrNoneFile,
         // written at the end of the page.
         response.println("<TD BGCOLOR=\"" + SELECT_COLOR + "\"><INPUT TYPE=\"CHECKBOX\" ID=\"selectAllOrNoneFileCheckbox\" onclick=\"selectAllOrNoneFile()\" TITLE=\"Select/Deselect All Files\"></TD>");
         response.println("<TD NOWRAP COLSPAN=3><HR class=\"almostBlackHR\"></TD>");
         response.println("</TR>");
         // display directory content -----------------------------------------------------------------------------------------------------------------------------------------------
         // - get pluginList for static Plugin directory only ---
         GenericPluginClassLoader pluginListArray[] = new GenericPluginClassLoader[0];
         if (licenseKey != null) {
            // load as Byte[] for comparison for tooltip display
            pluginListArray = WebAdmin.loadPluginList(1, loadtestExternalResources);
         }
         //
         if (isPluginDirectory && licenseKey != null) {
            PluginList selectPluginList = new PluginList(loadtestExternalResources);
            // Duplicate class names are reported first. The map of duplicate GUI labels is checked
            // only when there are no class-name duplicates.
            HashMap descriptionMap = selectPluginList.getDuplicatedClassNameMap();
            if (descriptionMap.size() > 0) {
               response.println("<TR>");
               response.println("<TD NOWRAP COLSPAN=12>");
               response.print  ("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 class=\"blackBorderTable\" STYLE=\"margin-left:3px;margin-bottom:8px\"><TR><TD NOWRAP class=\"blackBorderBlack\">");
               response.print  ("<B><FONT COLOR=\"RED\">Warning:</FONT> Multiple Plug-ins with same Java Class Name exists !</B><BR>");
               response.print  ("Plug-in classes must have an unique class-name across overall subdirectories of the Plugins tree.<BR>");
               response.print  ("Resolve this by deleting duplicated plug-ins to prevent data corruption.<BR>");
               response.print  ("&nbsp;<BR>");
               // Each key is printed with the paths of all plugins that share it, one per line.
               String messageKeySet[] = (String[])descriptionMap.keySet().toArray(new String[0]);
               response.print  ("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 class=\"blackBorderTable\" STYLE=\"margin-bottom:8px\">");
               for (int i = 0; i < messageKeySet.length; i++) {
                  response.print  ("<TR>");
                  response.print  ("<TD NOWRAP VALIGN=TOP class=\"redBorder\"><B>" + messageKeySet[i] + "</B></TD>");
                  response.print  ("<TD NOWRAP VALIGN=TOP class=\"redBorder\">");
                  Vector descriptionVector = (Vector)descriptionMap.get(messageKeySet[i]);
                  for (int i2 = 0; i2 < descriptionVector.size(); i2++) {
                     PluginListElement pluginListElement = (PluginListElement) descriptionVector.elementAt(i2);
                     response.print  (Lib.toHtmlText(pluginListElement.getPluginFile().getPath()) + "<BR>");
                  }
                  response.print  ("<TD>");
                  response.print  ("</TR>");
                  }
               response.print  ("</TABLE>");
               response.print  ("</TD></TR></TABLE>");
               response.println("</TD>");
               response.println("</TR>");
            }
            else {
               descriptionMap = selectPluginList.getDuplicatedPluginNameMap();
               if (descriptionMap.size() > 0) {
                  response.println("<TR>");
                  response.println("<TD NOWRAP COLSPAN=12>");
                  response.print  ("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 class=\"blackBorderTable\" STYLE=\"margin-left:3px;margin-bottom:8px\"><TR><TD NOWRAP class=\"blackBorderBlack\">");
                  response.print  ("<B><FONT COLOR=\"RED\">Hint:</FONT> Multiple Plug-ins with same Plug-in GUI Label exists !</B><BR>");
                  response.print  ("It might be hard to select the right plug-in in the GUI.<BR>");
                  response.print  ("Resolve this by modifying the return value of the method getPluginName() in the Java source code of the affected plug-ins.<BR>");
                  response.print  ("Then re-compile the plug-ins.<BR>");
                  response.print  ("&nbsp;<BR>");
                  String messageKeySet[] = (String[])descriptionMap.keySet().toArray(new String[0]);
                  response.print  ("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 class=\"blackBorderTable\" STYLE=\"margin-bottom:8px\">");
                  for (int i = 0; i < messageKeySet.length; i++) {
                     response.print  ("<TR>");
                     response.print  ("<TD NOWRAP VALIGN=TOP class=\"redBorder\"><B>" + messageKeySet[i] + "</B></TD>");
                     response.print  ("<TD NOWRAP VALIGN=TOP class=\"redBorder\">");
                     Vector descriptionVector = (Vector)descriptionMap.get(messageKeySet[i]);
                     for (int i2 = 0; i2 < descriptionVector.size(); i2++) {
                        PluginListElement pluginListElement = (PluginListElement) descriptionVector.elementAt(i2);
                        response.print  (Lib.toHtmlText(pluginListElement.getPluginFile().getPath()) + "<BR>");
                     }
                     response.print  ("<TD>");
                     response.print  ("</TR>");
                  }
                  response.print  ("</TABLE>");
                  response.print  ("</TD></TR></TABLE>");
                  response.println("</TD>");
                  response.println("</TR>");
               }
            }
         }
         //
         for (int i = 0; i < fileFiles.length; i++) {
            // The row's Base64 path. It is used in every row link and as the checkbox value that
            // the multi-actions decode.
            String fileB64  = Base64Encoder.encodeForCGI(fileFiles[i].getPath());
            //
            boolean isLoadTestProgram = PopupDirectoryNavigatorMime.isLoadTestProgram(fileFiles[i].getAbsolutePath());
            boolean isZipFileWithLoadTestProgram = PopupDirectoryNavigatorMime.isZipFileWithLoadTestProgram(fileFiles[i]);
            //
            String fileFilesAnnotation = null;
            // Annotations are built only when the toggle is on. A later matching file type
            // overwrites an annotation set by an earlier one.
            if (displayAnnotationDetails.equalsIgnoreCase("1")) {
               // filePrxDataDump.gif
               if (PopupDirectoryNavigatorMime.isProxyDataDump(fileFiles[i].getName())) {
                  // Reads only part of the recording to get its comment. A null result leaves the
                  // annotation unset.
                  ProxyDataDump proxyDataDump = PopupDirectoryNavigatorMime.readProxyDataDumpPartially(fileFiles[i]);
                  if (proxyDataDump != null) {
                     fileFilesAnnotation = proxyDataDump.getComment();
                  }
               }
               // filePrxPerfData.gif
               if (PopupDirectoryNavigatorMime.isPerformanceData(fileFiles[i].getName())) {
                  PerformanceData performanceData = PopupDirectoryNavigatorMime.readPerformanceDataPartially(fileFiles[i]);
                  if (performanceData != null) {
                     fileFilesAnnotation = performanceData.getExecutorsAnnotation();
                     // add summaries
                     if (performanceData.getPrxVersion().compareTo("V4.0-A") >= 0) {
                        float webTransactionRate = performanceData.getPreviewWebTransactionRate();
                        float sessionFailureRate = performanceData.getPreviewSessionFailureRate();
                        long testDurationSeconds = performanceData.getPreviewTestDurationSeconds();
                        //
                        StringBuffer stringBuffer = new StringBuffer(60);
                        // The separator " | " is added only when there is an executor annotation
                        // to separate.
                        if (fileFilesAnnotation.length() > 0) {
                           stringBuffer.append(" | ");
                        }
                        stringBuffer.append(Lib.formatFloat(webTransactionRate, 1));
                        stringBuffer.append(" tr/sec, ");
                        stringBuffer.append(Lib.formatFloat(sessionFailureRate, 2));
                        stringBuffer.append("% failed, ");
                        stringBuffer.append(Lib.formatElapsedSeconds((int)testDurationSeconds));
                        stringBuffer.append(" exec");
                        // truncate
                        if (fileFilesAnnotation.length() > 0) {
                           // The annotation is cut so that it and the summary fit together. For
                           // example, a 40-character summary leaves 65 characters for the
                           // annotation, and the whole row is cut at 105 again when printed.
                           fileFilesAnnotation = Lib.truncateString(fileFilesAnnotation, 105 - stringBuffer.length(), "...");
                        }
                        //
                        fileFilesAnnotation += stringBuffer.toString();
                     }
                  }
               }
               // filePrxuserprog.gif
               if (isLoadTestProgram) {
                  PopupDirectoryNavigatorMimeLoadTestClass popupDirectoryNavigatorMimeLoadTestClass = new PopupDirectoryNavigatorMimeLoadTestClass(fileFiles[i].getAbsolutePath());
                  // A load test program's description replaces any annotation set earlier for this
                  // file.
                  fileFilesAnnotation = popupDirectoryNavigatorMimeLoadTestClass.getTestDescription();
               }
               // filePageScanner.gif
               if (PopupDirectoryNavigatorMime.isPagePageScannerFile(fileFiles[i].getName())) {
                  try {
                     // Loads the scan file to read its comment and counters. The comment is cut to
                     // 79 characters plus "..." and followed by pages, URLs and scan time.
                     PageScannerThread pageScannerThread = new PageScannerThread(fileFiles[i].getPath(), true);
                     HtmlPageScannerProcessor htmlPageScannerProcessor = pageScannerThread.getHtmlPageScannerProcessor();
                     //
                     if (pageScannerThread.getComment().length() > 0) {
                        fileFilesAnnotation = Lib.truncateString(pageScannerThread.getComment(), 80 - 1, "...") + " | "; 
                     }
                     else {
                        fileFilesAnnotation = "";
                     }
                     //
                     fileFilesAnnotation += Lib.formatInt(htmlPageScannerProcessor.getScannedWebPagesCounter());
                     fileFilesAnnotation += " pages, ";
                     fileFilesAnnotation += Lib.formatInt(htmlPageScannerProcessor.getExecutedUrlCounter());
                     fileFilesAnnotation += " urls, ";
                     fileFilesAnnotation += Lib.formatElapsedSeconds(htmlPageScannerProcessor.getElapsedScanTime());
                     fileFilesAnnotation += " exec";
                  }
                  catch (Exception e) {
                     // A failed load is only printed. The annotation keeps whatever it held
                     // before.
                     e.printStackTrace();
                  }
               }
               // filePrxxml.gif
               if (PopupDirectoryNavigatorMime.isLoadTestXmlTemplate(fileFiles[i])) {
                  LoadTestTemplateXmlData loadTestTemplateXmlData = LoadTestTemplateXmlData.loadFromXml(fileFiles[i]);
                  fileFilesAnnotation = "";
                  fileFilesAnnotation += "" + loadTestTemplateXmlData.getConcurrentUsers() + " user, ";
                  fileFilesAnnotation += "" + "test duration = ";
                  // A duration of 0 and a loop count of 0 are both shown as "unlimited".
                  if (loadTestTemplateXmlData.getTestDuration() == 0) {
                     fileFilesAnnotation += "" + "unlimited, ";
                  }
                  else {
                     fileFilesAnnotation += "" + Lib.formatElapsedSeconds(loadTestTemplateXmlData.getTestDuration()) + ", ";
                  }
                  fileFilesAnnotation += "" + "max loops = ";
                  if (loadTestTemplateXmlData.getLoopsPerUser() == 0) {
                     fileFilesAnnotation += "" + "unlimited";
                  }
                  else {
                     fileFilesAnnotation += "" + loadTestTemplateXmlData.getLoopsPerUser();
                  }
               }
               // filePrxxml.gif
               if (PopupDirectoryNavigatorMime.isLoadTestXmlTemplateSet(fileFiles[i])) {
                  LoadTestTemplateSetXmlData loadTestTemplateSetXmlData = LoadTestTemplateSetXmlData.loadFromXml(fileFiles[i]);
                  // The set label is escaped, cut to 59 characters plus "...", and followed by the
                  // number of templates in the set.
                  String setLabel = Lib.truncateString(Lib.toHtmlText(loadTestTemplateSetXmlData.getSetLabel()), 60 - 1, "...");
                  if (setLabel.length() > 0) {
                     setLabel = setLabel + " | ";
                  }
                  fileFilesAnnotation = setLabel + "(" + loadTestTemplateSetXmlData.getTemplates().length + " " + "load test programs" + ")";
               }
            } // end if displayAnnotationDetails
            //
            boolean displayFileFilesAnnotation = false;
            // The second row is printed only for an annotation that is not blank after trimming.
            if (fileFilesAnnotation != null) {
               displayFileFilesAnnotation = (fileFilesAnnotation.trim().length() > 0);
            }
            // start TR for file
            response.println("<TR id=\"fileLine" + i + "\" BGCOLOR=\"" + getFileBgColor(fileFiles[i], highlightFiles) + "\">");
            // download button
            String downloadJs = "Download File";
            String downloadUrl = "" ;
            // Downloads go through the action weblet with the directory and the Base64 path.
            downloadUrl += ("/syteto/webadmininterface/PopupDirectoryNavigatorActionWeblet?action=downloadFile");
            downloadUrl += ("&selectDir=" + selectDirB64);
            downloadUrl += ("&filePath=" + fileB64);
            response.println("<TD>" + icon("fileDownload.gif", downloadJs, downloadUrl) + "</TD>");
            // anchor for slider
            File ankorFile = fileFiles[i];
            // Each row holds the anchor named after the next file. The last row holds its own.
            // Scrolling to a file's anchor therefore lands one row above it, and the first file
            // has an anchor only when it is the only file.
            if (i < fileFiles.length - 1) {
               ankorFile = fileFiles[i + 1];
            }
            response.println("<TD><A NAME=\"fileAnchorMD5" + createMD5fromFileName(ankorFile) + "\">" + blank(FILLER_WIDTH, 1) + "</A></TD>");
            // file Name2
            if (isLoadTestProgram || isZipFileWithLoadTestProgram) {
               // Load test programs and zips that contain one are shown in red and are not linked.
               response.println("<TD NOWRAP>" + "<FONT COLOR=\"#C00000\">" + fileFiles[i].getName() + "</FONT>" + "</TD>");
            }
            else if (PopupDirectoryNavigatorMime.isPerformanceData(fileFiles[i].getName())) {
               PerformanceData performanceData = PopupDirectoryNavigatorMime.readPerformanceDataPartially(fileFiles[i]);
               String spanColor = "";
               if (performanceData != null) {
                  float sessionFailureRate = performanceData.getPreviewSessionFailureRate();
                  String paddingCss = "padding-left:2px;padding-top:1px;padding-bottom:1px;padding-right:2px";
                  // Coloring by session failure rate: up to 0.5 is green, up to 2.0 is yellow,
                  // above that is red. For example, a rate of 1.2 is shown yellow. An unreadable
                  // result file gets no color.
                  if (sessionFailureRate <= 0.5F) {
                     spanColor = " style=\"background-color:#00CC00;" + paddingCss + "\"";
                  }
                  else if (sessionFailureRate <= 2.0F) {
                     spanColor = " style=\"background-color:#CCCC00;" + paddingCss + "\"";
                  }
                  else {
                     spanColor = " style=\"background-color:#EC6A6A;" + paddingCss + "\"";
                  }
               }
               response.println("<TD NOWRAP>" + "<SPAN" + spanColor + ">" + fileFiles[i].getName() + "</SPAN>" + "</TD>");
            }
            else if (PopupDirectoryNavigatorMime.isCsvDataExport(fileFiles[i].getName())) {
               response.println("<TD NOWRAP>" + "<FONT COLOR=\"" + "#004F00" + "\"" + ">" + fileFiles[i].getName() + "</FONT>" + "</TD>");
            }
            else if (PopupDirectoryNavigatorMime.isJavaSourceFile(fileFiles[i].getName()) && (request.getVirtualHost().equalsIgnoreCase("127.0.0.1"))) {
               String startScriptUrl = "" ;
               startScriptUrl += (request.getRequest());
               startScriptUrl += ("?action=startExternalJavaEditor");
               startScriptUrl += ("&selectDir=" + selectDirB64);
               startScriptUrl += ("&filePath=" + fileB64);
               response.println("<TD NOWRAP><A HREF=\"" + startScriptUrl + "\">" + fileFiles[i].getName() + "</A></TD>");
            }
            else if (PopupDirectoryNavigatorMime.isWindowsScriptFile(fileFiles[i].getName()) && (request.getVirtualHost().equalsIgnoreCase("127.0.0.1"))) {
               String startScriptUrl = "" ;
               startScriptUrl += (request.getRequest());
               startScriptUrl += ("?action=startExternalJavaEditor");
               startScriptUrl += ("&selectDir=" + selectDirB64);
               startScriptUrl += ("&filePath=" + fileB64);
               response.println("<TD NOWRAP><A HREF=\"" + startScriptUrl + "\">" + fileFiles[i].getName() + "</A></TD>");
            }
            else if (PopupDirectoryNavigatorMime.isInlineScriptFile(fileFiles[i].getName())) {
               String startScriptUrl = "" ;
               startScriptUrl += (request.getRequest());
               startScriptUrl += ("?action=startExternalJavaEditor");
               startScriptUrl += ("&selectDir=" + selectDirB64);
               startScriptUrl += ("&filePath=" + fileB64);
               response.println("<TD NOWRAP><A HREF=\"" + startScriptUrl + "\">" + fileFiles[i].getName() + "</A></TD>");
            }
            else if (PopupDirectoryNavigatorMime.isLoadtestPlugin(fileFiles[i], loadtestExternalResources) != null) {
               response.println("<TD NOWRAP>" + fileFiles[i].getName() + "</TD>");
            }
            else if (PopupDirectoryNavigatorMime.isLoadTestXmlTemplate(fileFiles[i])) {
               response.print("<TD NOWRAP>" 
                              + "<A HREF=\"" + "javascript:PopupDisplayDiskFile('" + fileB64 + "')" + ";" + "MarkSelectedFile('" + i + "','" + fileFiles.length + "')" + "\" TITLE=\"Display Load Test Template\">" 
                              + "<FONT COLOR=\"" + "#C00000" + "\">" + fileFiles[i].getName() + "</FONT>"
                              + "</A>"
                              + "</TD>");
            }
            else if (PopupDirectoryNavigatorMime.getMimeType(fileFiles[i].getName()) == null) {
               response.println("<TD NOWRAP>" + fileFiles[i].getName() + "</TD>");
            }
            else {
               response.print("<TD NOWRAP>");
               // PDFs get an extra icon before the name. Both links open the same viewer window.
               if (fileFiles[i].getName().toLowerCase().endsWith(".pdf")) {
                  response.print("<A HREF=\"" + "javascript:PopupDisplayDiskFile('" + fileB64 + "')" + ";" + "MarkSelectedFile('" + i + "','" + fileFiles.length + "')" + "\" TITLE=\"" + "Display" +"\">" + "<IMG SRC=\"" + "/syteto/webadmininterface/htdocs/pdf_icon_16x16.gif" + "\" WIDTH=16 HEIGHT=16 BORDER=0>" + "</A>" + "&nbsp;");
               }
               response.print("<A HREF=\"" + "javascript:PopupDisplayDiskFile('" + fileB64 + "')" + ";" + "MarkSelectedFile('" + i + "','" + fileFiles.length + "')" + "\" TITLE=\"" + "Display" +"\">" + fileFiles[i].getName() + "</A>");
               response.println("</TD>");
            }
            // Size
            response.println("<TD>" + blank(FILLER_WIDTH, 1) + "</TD>");
            response.println("<TD NOWRAP ALIGN=RIGHT>" + Lib.formatLong(fileFiles[i].length()) + "</TD>");
            // Date + Time
            response.println("<TD>" + blank(FILLER_WIDTH, 1) + "</TD>");
            // Short date and time of the last modification, from ZoneTime.
            response.println("<TD NOWRAP>" + ZoneTime.dateToShortString(new Date(fileFiles[i].lastModified()), false) + "</TD>");
            // CheckBox
            response.println("<TD>" + blank(FILLER_WIDTH, 1) + "</TD>");
            response.println("<TD BGCOLOR=\"" + SELECT_COLOR + "\">");
            response.println("<INPUT TYPE=\"CHECKBOX\" NAME=\"selectFile_" + i + "\" ID=\"selectFile_" + i + "\" VALUE=\"" + fileB64 + "\"");
            // While a zip, delete, move or copy is pending, every checkbox is disabled, and those
            // already selected stay checked. The selection cannot change until the operation
            // finishes or is aborted.
            if (action.equalsIgnoreCase("multiZipStart") || (multiZipDoAskDelete == 1)
                || action.equalsIgnoreCase("multiDeleteStart") 
                || action.equalsIgnoreCase("multiMoveStart")
                || action.equalsIgnoreCase("multiCopyStart")
                ) {
               // check if option "already chosen"
               response.println(checkedDisabled(fileB64, selectFileParamsVector));
            }
            response.println(">");
            response.println("</TD>");
            // edit text file / unzip-file
            if (PopupDirectoryNavigatorMime.isEditableTextFile(fileFiles[i].getPath())) {
               String title = "Edit File";
               if (fileFiles[i].getName().toLowerCase().endsWith(".xml")) {
                  title = "Edit XML File";
               }
               // Opens the overlay editor in "editFile" mode and marks this row.
               String editTextFileUrl = "javascript:overlayEditTextFileOn('editFile','" + title + "','" + selectDirB64 + "','" + fileB64 + "')" + ";" + "MarkSelectedFile('" + i + "','" + fileFiles.length + "')";
               response.println("<TD>" + icon("fileEdit.gif", title, editTextFileUrl) + "</TD>");
            }
            else if (PopupDirectoryNavigatorMime.isZipFile(fileFiles[i].getName())) {
               String unzipFileUrl = "" ;
               unzipFileUrl += (request.getRequest());
               unzipFileUrl += ("?action=unzipFiles");
               unzipFileUrl += ("&selectDir=" + selectDirB64);
               unzipFileUrl += ("&filePath=" + fileB64);
               response.println("<TD>" + icon("fileUnzip.gif", "Unzip: Extract All Files", unzipFileUrl) + "</TD>");
            }
            else {
               response.println("<TD>" + icon("XXXXXX.gif") + "</TD>");
            }
            // run file
            if (PopupDirectoryNavigatorMime.isProxyDataDump(fileFiles[i].getName())) {
               String caption = "Load Recorded Session";
               String loadFileUrl = "" ;
               loadFileUrl += (request.getRequest());
               loadFileUrl += ("?action=loadProxyDataDump");
               loadFileUrl += ("&selectDir=" + selectDirB64);
               loadFileUrl += ("&filePath=" + fileB64);
               response.print("<TD>" + icon("filePrxDataDump.gif", caption, loadFileUrl) + "</TD>");
            }
            else if (PopupDirectoryNavigatorMime.isPerformanceData(fileFiles[i].getName())) {
               String caption = "Analyse Result File";
               // The row index is passed so the popup function can color this row before opening
               // the analysis window.
               String showFileUrl = "javascript:PopupWindowAnalyseLoadtest('" + fileB64 + "','" + i + "')";
               response.println("<TD>" + icon("filePrxPerfData.gif", caption, showFileUrl) + "</TD>");
            }
            else if (PopupDirectoryNavigatorMime.isPrxJar(fileFiles[i].getName())) {
               String caption = "Compatibility: Load Product Version";
               String fileUrl = "" ;
               fileUrl += ("/syteto/webadmininterface/PopupDirectoryNavigatorActionWeblet");
               fileUrl += ("?action=loadProductVersion");
               fileUrl += ("&selectDir=" + selectDirB64);
               fileUrl += ("&filePath=" + fileB64);
               fileUrl = "javascript:PopupDirectoryNavigatorActionWebletMed('" + fileUrl + "')";
               response.println("<TD>" + icon("prxVersionLoad.gif", caption, fileUrl) + "</TD>");
            }
            else if (isZipFileWithLoadTestProgram) {
               String caption = "Execute Load Test (executable ZIP Archive)";
               String runFileUrl = "" ;
               runFileUrl += (request.getRequest());
               runFileUrl += ("?action=startZippedLoadTestProgram");
               // doAutoRezip=1 makes the first request check the archive against current files
               // before the test starts.
               runFileUrl += ("&doAutoRezip=1");
               runFileUrl += ("&selectDir=" + selectDirB64);
               runFileUrl += ("&filePath=" + fileB64);
               response.println("<TD>" + icon("fileExecLoadtest.gif", caption, runFileUrl) + "</TD>");
            }
            else if (PopupDirectoryNavigatorMime.isJavaSourceFile(fileFiles[i].getName())) {
               String caption = "Compile";
               // Opens the compiler popup for this file and marks the row.
               String runFileUrl = "javascript:PopupWindowJavaCompilerWeblet('" + "?filePathB64=" + fileB64 + "&selectDirB64=" + selectDirB64 + "')" + ";" + "MarkSelectedFile('" + i + "','" + fileFiles.length + "')";
               response.println("<TD>" + icon("javaCompilerSmallJ.gif", caption, runFileUrl) + "</TD>");
            }
            else if (isLoadTestProgram) {
               String caption = "Execute Load Test";
               String runFileUrl = "javascript:PopupWindowStartLoadTestWeblet('" + "?filePathB64=" + fileB64 + "&selectDirB64=" + selectDirB64 + "')" + ";" + "MarkSelectedFile('" + i + "','" + fileFiles.length + "')";
               response.println("<TD>" + icon("fileExecLoadtest.gif", caption, runFileUrl) + "</TD>");
            }
            else if (PopupDirectoryNavigatorMime.isLoadTestXmlTemplate(fileFiles[i])) {
               String caption = "Execute Load Test (XML Template)";
               String runFileUrl = "javascript:XmlStartLoadTestWeblet('" + "?filePathB64=" + fileB64 + "&selectDirB64=" + selectDirB64 + "')" + ";" + "MarkSelectedFile('" + i + "','" + fileFiles.length + "')";
               response.println("<TD>" + icon("fileExecLoadtestXml.gif", caption, runFileUrl) + "</TD>");
            }
            else if (PopupDirectoryNavigatorMime.isLoadTestXmlTemplateSet(fileFiles[i])) {
               String caption = "Execute Multiple Load Tests (Set of XML Templates)";
               String runFileUrl = "";
               runFileUrl += (request.getRequest());
               runFileUrl += ("?action=startLoadTestXmlTemplateSet");
               runFileUrl += ("&selectDir=" + selectDirB64);
               runFileUrl += ("&filePath=" + fileB64);
               // A template set runs through this weblet (action startLoadTestXmlTemplateSet),
               // which writes one window-opening call per template.
               response.println("<TD>" + icon("fileExecLoadtestSetXml.gif", caption, runFileUrl) + "</TD>");
            }
            else if (PopupDirectoryNavigatorMime.isCsvDataExport(fileFiles[i].getName())) {
               String caption = "Download CSV Data Export";
               // The CSV icon reuses the row's download URL.
               response.println("<TD>" + icon("fileCsvDataExport.gif", caption, downloadUrl) + "</TD>");
            }
            else {
               GenericPluginClassLoader loadtestPlugin = PopupDirectoryNavigatorMime.isLoadtestPlugin(fileFiles[i], loadtestExternalResources);
               if (loadtestPlugin != null) {
                  // check update needed
                  boolean isUpdatePluginNeeded = false;
                  // Looks up the plugin by class name in the list that WebAdmin loaded. If the
                  // list copy is newer and its class bytes differ, the row shows the "update"
                  // icon. If the times differ but the bytes are equal, it shows the normal icon.
                  for (int i2 = 0; i2 < pluginListArray.length; i2++) {
                     if (pluginListArray[i2].getClassName().compareTo(loadtestPlugin.getClassName()) == 0) {
                        if (pluginListArray[i2].getFileLastModified() > loadtestPlugin.getFileLastModified()) {
                           isUpdatePluginNeeded = true;
                        }
                        else {
                           isUpdatePluginNeeded = false;
                        }
                        // check equal byte-array to prevent always-needs-update
                        if (isUpdatePluginNeeded) {
                           isUpdatePluginNeeded = !GenericPluginClassLoader.hasSameBinaryClassData(loadtestPlugin, pluginListArray[i2]);
                        }
                        // Stops at the first list entry with the same class name.
                        break;
                     }
                  }
                  // Both icons open the same details window with the directory and file path. Only
                  // the image and the title differ.
                  String bodyUrl  = "?selectDir=" + selectDirB64 + "&filePath=" + fileB64;
                  if (isUpdatePluginNeeded == false) {
                     // icon: Display Plug-in
                     String body2Url = bodyUrl;
                     body2Url = "javascript:PopupWindowDisplayUpdatePluginWeblet('" + body2Url + "')" + ";" + "MarkSelectedFile('" + i + "','" + fileFiles.length + "')";
                     response.println("<TD>" + icon("filePlugin.gif", "Display Plug-in Details", body2Url) + "</TD>");
                  }
                  else {
                     // icon: Update Plug-in
                     String body2Url = bodyUrl;
                     body2Url = "javascript:PopupWindowDisplayUpdatePluginWeblet('" + body2Url + "')" + ";" + "MarkSelectedFile('" + i + "','" + fileFiles.length + "')";
                     response.println("<TD>" + icon("filePluginNeedUpdate.gif", "Plug-in out of date - Update", body2Url) + "</TD>");
                  }
               }
               else if (PopupDirectoryNavigatorMime.isWindowsScriptFile(fileFiles[i].getName())) {
                  String caption = "Execute Script";
                  String runFileUrl = "" ;
                  runFileUrl += (request.getRequest());
                  runFileUrl += ("?action=startWindowsScript");
                  runFileUrl += ("&selectDir=" + selectDirB64);
                  runFileUrl += ("&filePath=" + fileB64);
                  response.println("<TD>" + icon("fileExecScript.gif", caption, runFileUrl) + "</TD>");
               }
               else if (PopupDirectoryNavigatorMime.isPagePageScannerFile(fileFiles[i].getName())) {
                  String caption = "Load Page Scan";
                  // The third argument is a Base64 message. PopupWindowPageScannerResult reloads
                  // this page after one second with the file highlighted and that message shown.
                  String loadFileUrl = "javascript:PopupWindowPageScannerResult('" + "?action=loadScanFile&selectDir=" + selectDirB64 + "&filePath=" + fileB64 + "','" + fileB64 + "','" + Base64Encoder.encodeForCGI("Page Scan " + fileFiles[i].getName() + " loaded") + "')";
                  response.println("<TD>" + icon("pageScannerIcon.gif", caption, loadFileUrl) + "</TD>");
               }
               else if (PopupDirectoryNavigatorMime.isLoadtestPluginTemplate(fileFiles[i])) {
                  // "Load Plug-in Template"
                  String params = "";
                  // Plugin templates are opened in the plugin creation window with the directory
                  // and file path.
                  params += "?selectDirB64=" + selectDirB64;
                  params += "&filePathB64=" + fileB64;
                  String paramsJs = "javascript:PopupLoadPluginTemplate('" + params + "')";
                  response.println("<TD>" + icon("filePluginTemplate.gif", "Load Plug-in Template", paramsJs) + "</TD>");
               }
               else if (PopupDirectoryNavigatorMime.isJUnitPluginTemplate(fileFiles[i])) {
                  // "Load JUnit Plug-in Template"
                  String params = "";
                  params += "?selectDirB64=" + selectDirB64;
                  params += "&filePathB64=" + fileB64;
                  String paramsJs = "javascript:PopupLoadJUnitPluginTemplate('" + params + "')";
                  response.println("<TD>" + icon("fileJUnitPluginTemplate.gif", "Load JUnit Plug-in Template", paramsJs) + "</TD>");
               }
               else if (PopupDirectoryNavigatorMime.isApicaPMAMonitoringTemplate(fileFiles[i])) {
                  // "Display Apica Performance Monitoring - Real-Time Measurements"
                  String windowName = fileFiles[i].getName();
                  windowName = windowName.substring(0, windowName.lastIndexOf("."));
                  String paramsJs = "javascript:displayPMARealtimeMeasurements('" + Base64Encoder.encodeForCGI(fileFiles[i].getPath()) + "','" + "PMARealTimeWindow" + windowName + "')";
                  response.println("<TD>" + icon("statisticsIconGreen_20x20.gif", "Apica Performance Monitoring - Display Real-Time Measurements", paramsJs) + "</TD>");
               }
               else if (PopupDirectoryNavigatorMime.isAppDynamicsSetup(fileFiles[i])) {
                  // Only the Base64 file name, not the path, is passed to the setup window.
                  String fileNameB64StringEncode = Base64Encoder.encodeForCGI(fileFiles[i].getName());
                  String paramsJs = "javascript:PopupLoadAppDynamicsSetup('" + fileNameB64StringEncode + "')";
                  response.println("<TD>" + icon("AppDynamicsIcon20x20.gif", "View/Modify AppDynamics Setup", paramsJs) + "</TD>");
               }
               else if (PopupDirectoryNavigatorMime.isHAR(fileFiles[i])) {
                  String caption = "Convert HAR to Recorded Session";
                  String loadFileUrl = "" ;
                  loadFileUrl += (request.getRequest());
                  // The HAR conversion asks first (askConvertHarToPrxdat) and stores through
                  // storeNewFile only after "yes".
                  loadFileUrl += ("?action=askConvertHarToPrxdat");
                  loadFileUrl += ("&selectDir=" + selectDirB64);
                  loadFileUrl += ("&filePath=" + fileB64);
                  response.println("<TD>" + icon("HARtoPrxDataDump.gif", caption, loadFileUrl) + "</TD>");
               }
               else {
                  // display empty
                  response.println("<TD>" + icon("XXXXXX.gif") + "</TD>");
               }
            }
            // information icon
            {
               // Every row gets the detail icon. Its popup size and title depend on the file type.
               String infoJs = "Rename or Copy File";
               String infoUrl = "/syteto/webadmininterface/PopupDirectoryNavigatorActionWeblet?action=fileDetail&selectDir=" + selectDirB64 + "&filePath=" + fileB64;
               String infoJsUrl = "javascript:PopupDirectoryNavigatorActionWeblet('" + infoUrl + "')" + ";" + "MarkSelectedFile('" + i + "','" + fileFiles.length + "')";
               // extended screen for file types with Comment / Display extract files from zip
               if (PopupDirectoryNavigatorMime.isZipFile(fileFiles[i].getName())
                   || PopupDirectoryNavigatorMime.isProxyDataDump(fileFiles[i].getName())) {
                  // Zips and recordings use the tall window. Programs, Java sources and result
                  // files use the medium one, which wins when both checks match.
                  infoJsUrl = "javascript:PopupDirectoryNavigatorActionWebletLong('" + infoUrl + "')" + ";" + "MarkSelectedFile('" + i + "','" + fileFiles.length + "')";
               }
               // medium screen
               if (isLoadTestProgram || PopupDirectoryNavigatorMime.isJavaSourceFile(fileFiles[i].getPath()) ||  PopupDirectoryNavigatorMime.isPerformanceData(fileFiles[i].getName())) {
                  infoJsUrl = "javascript:PopupDirectoryNavigatorActionWebletMed('" + infoUrl + "')" + ";" + "MarkSelectedFile('" + i + "','" + fileFiles.length + "')";
               }
               // add Comment / extract files from zip
               if (PopupDirectoryNavigatorMime.isProxyDataDump(fileFiles[i].getName())) {
                  // The title lists every extra function the detail window offers for this type,
                  // joined with " / ".
                  infoJs += " / " + "View and Modify Comment";
               }
               if (PopupDirectoryNavigatorMime.isZipFile(fileFiles[i].getName())) {
                  infoJs += " / " + "Extract Entries";
               }
               if (isLoadTestProgram || PopupDirectoryNavigatorMime.isJavaSourceFile(fileFiles[i].getPath())) {
                  infoJs += " / " + "View Program Description";
               }
               if (PopupDirectoryNavigatorMime.isPerformanceData(fileFiles[i].getName())) {
                  infoJs += " / " + "View and Modify Annotation";
               }
               //
               response.println("<TD>" + icon("fileDetail.gif", infoJs, infoJsUrl) + "</TD>");
            }
            response.println("</TR>");
            // second TR-Element for comment
            if (displayFileFilesAnnotation) {
               // Annotation row, with the same background as the file row. Its column spans add up
               // to the 12 cells of a file row: 2+5+1+1+3.
               response.println("<TR BGCOLOR=\"" + getFileBgColor(fileFiles[i], highlightFiles) + "\">");
               response.println("<TD NOWRAP COLSPAN=2>" + blank(1, 16) + "</TD>");
               // Comment
               response.println("<TD NOWRAP COLSPAN=5 VALIGN=TOP><SMALL><FONT COLOR=\"505050\">&nbsp;&nbsp;&nbsp;" + Lib.toHtmlText(Lib.truncateString(fileFilesAnnotation, 105, " ...")) + "</FONT></SMALL></TD>");
               response.println("<TD NOWRAP COLSPAN=" + 1 + ">" + blank(1, 1) + "</TD>");
               // gray column for select checkbox
               response.println("<TD NOWRAP COLSPAN=1 BGCOLOR=\"" + "A4A4A4" + "\">" + blank(1, 1) + "</TD>");
               // logo icons
               response.println("<TD NOWRAP COLSPAN=3>" + blank(1, 1) + "</TD>");
               response.println("</TR>");
            }
      }
         response.println("</TABLE>");
         response.println("</FORM>");
         response.println("</TD>");
      }
      response.println("</TR>");
      response.println("</TABLE>");
      // Body of HTML -- END --------------------

      // execute delayed script
      if (reloadIframeScript.length() > 0) {
         response.println("<script type=\"text/javascript\">");
         response.println("<!--");
         response.println("function executeScriptLater() { ");
         response.println(reloadIframeScript);
         response.println("}");
         response.println("window.setTimeout(" + "\"executeScriptLater()\"" + ", 1000);");
         response.println("// -->");
         response.println("</script>");
      }

      // position to highlighted compiled file
      if (action.equalsIgnoreCase("highlightCompiledClass")) {
         // Scrolls to the anchor named after the compiled file. location.replace adds no browser
         // history entry.
         String compiledClassB64 = request.getParameter("compiledClassB64");
         Base64Decoder base64Decoder = new Base64Decoder(compiledClassB64, true);
         String compiledFilePath = base64Decoder.processString();
         String ankorName = "fileAnchorMD5" + createMD5fromFileName(new File(compiledFilePath));
         response.println("<script type=\"text/javascript\">");
         response.println("<!--");
         response.println("window.location.replace(" + "'#" + ankorName + "'" + ");");
         response.println("// -->");
         response.println("</script>");
      }

      // position to highlighted startLoadTestProgram file
      if (action.equalsIgnoreCase("startZippedLoadTestProgram") && processPerformFileLoadForXlsxTemplate) {
         String filePathB64 = request.getParameter("filePath");
         Base64Decoder base64Decoder = new Base64Decoder(filePathB64, true);
         File zipFileToStart = null;
         zipFileToStart = new File(base64Decoder.processString());
         String ankorName = "fileAnchorMD5" + createMD5fromFileName(new File(zipFileToStart.getPath()));
         response.println("<script type=\"text/javascript\">");
         response.println("<!--");
         response.println("window.location.replace(" + "'#" + ankorName + "'" + ");");
         response.println("// -->");
         response.println("</script>");
      }

      // selectTotalFile Script
      response.println("<script type=\"text/javascript\">");
      response.println("<!--");
      // Sets every selectFile_ checkbox to the state of the select-all box. The count is fixed
      // into the script when the page is rendered.
      response.println("function selectAllOrNoneFile() {");
      response.println("allOrNoneChecked = document.getElementById('selectAllOrNoneFileCheckbox').checked;");
      response.println("for (var i = 0; i < " + fileFiles.length + "; i++)");
      response.println("  document.getElementById('selectFile_' + i).checked = allOrNoneChecked;");
      response.println("}");
      response.println("// -->");
      response.println("</script>");

      // Closes the document that htmlHeader opened.
      htmlFooter(response);
      //
      WebUserContextFilter.getWebUserContext(request).setCurrentProjectDirectory(selectDir);
   }

   /**
    * Writes the document head, every JavaScript helper that the body's links call, and the top
    * menu row of icons and captions. Reads the tracing setup from disk each time; it decides
    * whether one extra icon appears.
    */
   private void htmlHeader(HttpRequest request, HttpResponse response, String selectDirB64, Key licenseKey)
       throws IOException
   {
      // read setup
      WebAdminDynaTraceSetup webAdminDynaTraceSetup = WebAdminDynaTraceSetup.readFromDisk();
      // Top Part --- Logo, Title --- START -----------------
      WebAdminLib.printWebletHtmlHeader(request, response, "Project Navigator");
      // JavaScript
      response.println("<script type=\"text/javascript\">");
      response.println("<!--");
      // Reloads sent by ReloadWithHighlight carry nofocus=1, so they do not bring this window to
      // the front.
      if (request.getParameterAsInt("nofocus") != 1) {
         response.println("window.focus();");
      }
       // overlayEditTextFileOn
      response.println("function overlayEditTextFileOn(action,windowTitle,selectDirB64,filePathB64) {");
      response.println("document.getElementById('overlayEditTextFileID').style.display = '';");
      response.println("document.getElementById('overlayEditTextFileID').innerHTML = '" + overlayEditTextFileHTML + "'"
                     + ".replace(/{\\$action}/g,action)"
                     + ".replace(/{\\$windowTitle}/g,windowTitle)"
                     + ".replace(/{\\$selectDirB64}/g,selectDirB64)"
                     + ".replace(/{\\$filePathB64}/g,filePathB64)"
                     + ";"
                     );
      response.println("}");
      // Only hides the overlay. The IFRAME content remains in the cell until the next
      // overlayEditTextFileOn call replaces it.
      response.println("function overlayEditTextFileClose() {");
      response.println("document.getElementById('overlayEditTextFileID').style.display = 'none';");
      response.println("}");
      //
      response.println("function PopupWindowAboutProxySniffer() {");
      response.println("F = window.open(\"" + "/syteto/webadmininterface/PopupAboutProxySniffer" + "\", \"About\", " + "\"width=620,height=680,resizable=yes,scrollbars=yes\"" + ");");
      response.println("}");
      response.println("function PopupHelp() {");
      response.println("F = window.open(\"" + "/syteto/webadmininterface/htdocs/helpProjectNavigator.html" + "\", \"Help\", " + "\"width=590,height=590,resizable=yes,scrollbars=yes\"" + ");");
      response.println("}");
      response.println("function PopupNotImplemented() {");
      response.println("F = window.open(\"" + "/syteto/webadmininterface/htdocs/PopupNotImplemented.html" + "\", \"NotImplemented\", " + "\"width=400,height=200,resizable=yes\"" + ");");
      response.println("}");
      // warning message if loadtest external parameter file is created
      response.println("function PopupWindowDisplayExtParamsWarning() {");
      response.println("F = window.open(\"" + "/syteto/webadmininterface/PopupDirectoryNavigatorWarningExtParamWeblet" + "\", \"ExtParamWarning\", " + "\"width=700,height=270,resizable=yes,scrollbars=yes\"" + ");");
      response.println("}");
      // ApicaMonitoringControllerConfigAccessWeblet
      response.println("function PopupWindowApicaMonitoringControllerConfigAccess() {");
      response.println("F = window.open(\"" + "/syteto/webadmininterface/ApicaMonitoringControllerConfigAccessWeblet" + "\", \"ApicaMonitoringControllerConfigAccess\", " + "\"width=1150,height=820,resizable=yes,scrollbars=yes\"" + ");");
      response.println("}");
      // ApicaLoadTestPortalConfigAccessWeblet
      response.println("function PopupWindowApicaLoadTestPortalConfigAccess() {");
      response.println("F = window.open(\"" + "/syteto/webadmininterface/ApicaLoadTestPortalConfigAccessWeblet" + "\", \"ApicaLoadTestPortalConfigAccess\", " + "\"width=1100,height=730,resizable=yes,scrollbars=yes\"" + ");");
      response.println("}");
      // ApicaGitConfigAccessWeblet
      response.println("function PopupWindowGitHubConfigAccess() {");
      response.println("F = window.open(\"" + "/syteto/webadmininterface/ApicaGitConfigAccessWeblet" + "\", \"GitHubConfigAccess\", " + "\"width=1100,height=730,resizable=yes,scrollbars=yes\"" + ");");
      response.println("}");
     // dynaTraceSetup
      response.println("function PopupWindowDynaTrace() {");
      response.println("F = window.open(\"" + "/syteto/webadmininterface/PopupDirectoryNavigatorDynaTraceWeblet" + "\", \"DynaTraceRecording\", " + "\"width=820,height=570,resizable=yes,scrollbars=yes\"" + ");");
      response.println("}");
      // javaSetup
      response.println("function PopupJavaSetup() {");
      response.println("F = window.open(\"" + "/syteto/webadmininterface/PopupDirectoryNavigatorJavaSetupWeblet" + "\", \"DirNavSetup\", " + "\"width=900,height=750,resizable=yes,scrollbars=yes\"" + ");");
      response.println("}");
      // ExecAgentConfig
      response.println("function PopupExecAgentConfig() {");
      response.println("F = window.open(\"" + "/syteto/webadmininterface/PopupDirectoryNavigatorExecAgentConfigWeblet" + "\", \"DirNavExecAgentConfig\", " + "\"width=1220,height=760,resizable=yes,scrollbars=yes\"" + ");");
      response.println("}");
      // displayJobs
      response.println("function PopupDisplayJobs() {");
      response.println("F = window.open(\"" + "/syteto/webadmininterface/PopupDirectoryNavigatorDisplayJobsWeblet" + "\", \"DisplayNavJobs\", " + "\"width=920,height=320,resizable=yes,scrollbars=yes\"" + ");");
      response.println("}");
      // PopupDirectoryNavigatorActionWeblet
      response.println("function PopupDirectoryNavigatorActionWeblet(params) {");
      response.println("F = window.open(params, \"NavigatorAction\", " + "\"width=740,height=160,resizable=yes,scrollbars=yes\"" + ");");
      response.println("}");
      response.println("function PopupDirectoryNavigatorActionWebletLong(params) {");
      response.println("F = window.open(params, \"NavigatorAction\", " + "\"width=740,height=340,resizable=yes,scrollbars=yes\"" + ");");
      response.println("}");
      response.println("function PopupDirectoryNavigatorActionWebletMed(params) {");
      response.println("F = window.open(params, \"NavigatorAction\", " + "\"width=740,height=200,resizable=yes,scrollbars=yes\"" + ");");
      response.println("}");
      // MarkSelectedFile
      response.println("function MarkSelectedFile(x,flength) {");
      response.println("for (var i = 0; i < flength; i++) {");
      response.println("  var tabRowElementNormal = document.getElementById('fileLine' + i);");
      response.println("  if (tabRowElementNormal != null)");
      response.println("    tabRowElementNormal.style.backgroundColor = '" + TREE_BG_COLOR + "';");
      response.println("}");
      response.println("var tabRowElement = document.getElementById('fileLine' + x);");
      response.println("tabRowElement.style.backgroundColor = '" + SELECT_TREE_BG_COLOR + "';");
      response.println("}");
      // PopupCreatePlugin
      response.println("function PopupCreatePluginTemplate(selectDirB64) {");
      response.println("F = window.open(\"" + "/syteto/webadmininterface/PopupDirectoryNavigatorCreatePluginWeblet?selectDirB64=" + "\" + selectDirB64" + ", \"CreatePluginTemplate\", " + "\"width=960,height=725,resizable=yes,scrollbars=yes\"" + ");");
      response.println("}");
      response.println("function PopupCreateJUnitPluginTemplate(selectDirB64) {");
      response.println("F = window.open(\"" + "/syteto/webadmininterface/PopupDirectoryNavigatorCreateJUnitPluginWeblet?selectDirB64=" + "\" + selectDirB64" + ", \"CreateJUnitPluginTemplate\", " + "\"width=960,height=725,resizable=yes,scrollbars=yes\"" + ");");
      response.println("}");
      // PopupCreateAppDynamicsSetup
      response.println("function PopupCreateAppDynamicsSetup() {");
      response.println("F = window.open(\"" + "/syteto/webadmininterface/PopupDirectoryNavigatorAppDynamicsSetupWeblet" + "\", \"AppDynamicsSetup\", " + "\"width=700,height=790,resizable=yes,scrollbars=yes\"" + ");");
      response.println("}");
      response.println("function PopupLoadAppDynamicsSetup(appDynamicsFullFileNameB64) {");
      response.println("F = window.open(\"" + "/syteto/webadmininterface/PopupDirectoryNavigatorAppDynamicsSetupWeblet" + "?appDynamicsFullFileNameB64=" + "\"" + " + appDynamicsFullFileNameB64 ," + " \"AppDynamicsSetup\", " + "\"width=700,height=790,resizable=yes,scrollbars=yes\"" + ");");
      response.println("}");
      // PopupLoadPluginTemplate
      response.println("function PopupLoadPluginTemplate(params) {");
      response.println("F = window.open(\"" + "/syteto/webadmininterface/PopupDirectoryNavigatorCreatePluginWeblet" + "\" + params" + ", \"CreatePluginTemplate\", " + "\"width=960,height=725,resizable=yes,scrollbars=yes\"" + ");");
      response.println("}");
      response.println("function PopupLoadJUnitPluginTemplate(params) {");
      response.println("F = window.open(\"" + "/syteto/webadmininterface/PopupDirectoryNavigatorCreateJUnitPluginWeblet" + "\" + params" + ", \"CreateJUnitPluginTemplate\", " + "\"width=960,height=725,resizable=yes,scrollbars=yes\"" + ");");
      response.println("}");
      // PopupAnalyseLoadtests
      response.println("function PopupAnalyseLoadtests() {");
      response.println("F = window.open(\"" + "/syteto/webadmininterface/PopupAnalyseLoadtestWeblet" + "\", \"AnalyseLoadtest\", " + "\"width=1130,height=500,resizable=yes" + "\"" + ");");
      response.println("}");
      // PopupWindowAnalyseLoadtest
      response.println("function PopupWindowAnalyseLoadtest(loadFileB64,x) {");
      response.println("var tabRowElement = document.getElementById('fileLine' + x);");
      response.println("tabRowElement.style.backgroundColor = '" + SELECT_TREE_BG_COLOR + "';");
      response.println("F = window.open(\"" + "/syteto/webadmininterface/PopupAnalyseLoadtestWeblet" + "?loadFileB64=" + "\" + loadFileB64" + ", \"AnalyseLoadtest\", " + "\"width=1130,height=500,resizable=yes" + "\"" + ");");
      response.println("}");
      // PopupWindowTextFileWeblet
      response.println("function PopupWindowTextFileWeblet(params, windowName) {");
      response.println("F = window.open(\"" + "/syteto/webadmininterface/PopupDirectoryNavigatorTextFileWeblet" + "\" + params" + ", \"DirNavEditTextFile\", " + "\"width=980,height=720,resizable=yes,scrollbars=yes\"" + ");");
      response.println("}");
      // PopupWindowJavaCompilerWeblet
      response.println("function PopupWindowJavaCompilerWeblet(params) {");
      response.println("F = window.open(\"" + "/syteto/webadmininterface/PopupDirectoryNavigatorJavaCompilerWeblet" + "\" + params" + ", \"CompileLoadTest\", " + "\"width=780,height=300,resizable=yes,scrollbars=yes\"" + ");");
      response.println("}");
      // PopupWindowStartLoadTestWeblet
      response.println("function PopupWindowStartLoadTestWeblet(params) {");
      // The window name gets the current millisecond (0-999), so successive starts usually open
      // new windows. The same millisecond value reuses a window.
      response.println("var zeit = new Date();");
      response.println("var ms = zeit.getMilliseconds();");
      response.println("F = window.open(\"" + "/syteto/webadmininterface/PopupDirectoryNavigatorStartLoadTestWeblet" + "\" + params" + ", \"StartLoadTest\" + ms, " + "\"width=860,height=610,resizable=yes,scrollbars=yes\"" + ");");
      response.println("}");
      // LoadTestTemplateXmlData
      response.println("function XmlStartLoadTestWeblet(params) {");
      response.println("var zeit = new Date();");
      response.println("var ms = zeit.getMilliseconds();");
      response.println("F = window.open(\"" + "/syteto/webadmininterface/XmlStartLoadTestWeblet" + "\" + params" + ", \"XmlStartLoadTest\" + ms, " + "\"width=860,height=580,resizable=yes,scrollbars=yes\"" + ");");
      response.println("}");
      // LoadTestTemplateSetXmlData
      response.println("function XmlStartLoadTestWebletSetEntry(params) {");
      response.println("var zeit = new Date();");
      response.println("var ms = zeit.getMilliseconds();");
      response.println("F = window.open(\"" + "/syteto/webadmininterface/XmlStartLoadTestWebletSetEntry" + "\" + params" + ", \"XmlStartLoadTestSetEntry\" + ms, " + "\"width=860,height=580,resizable=yes,scrollbars=yes\"" + ");");
      response.println("}");
      // PopupWindowDisplayUpdatePluginWeblet
      response.println("function PopupWindowDisplayUpdatePluginWeblet(params) {");
      response.println("F = window.open(\"" + "/syteto/webadmininterface/PopupDirectoryNavigatorDisplayUpdatePluginDetailWeblet" + "\" + params" + ", \"DisplayUpdatePluginDetail\", " + "\"width=850,height=630,resizable=yes,scrollbars=yes\"" + ");");
      response.println("}");
      // PopupPageScannerResultWeblet
      response.println("function PopupWindowPageScannerResult(params, highlightFileB64, directoryHeaderMessageB64) {");
      response.println("F = window.open(\"" + "/syteto/webadmininterface/PopupPageScannerResultWeblet" + "\" + params" + ", \"PageScannerResult\", " + "\"width=980,height=800,resizable=yes,scrollbars=yes\"" + ");");
      response.println("ReloadWithHighlightDelayed(highlightFileB64, directoryHeaderMessageB64);");
      response.println("}");
      // ReloadTopWindow
      response.println("function ReloadTopWindow() {");
      response.println("var x = opener;");
      response.println("var y;");
      response.println("var tryCount = 0;");
      response.println("try {");
      response.println("while (x)");
      response.println("{");
      response.println("tryCount++;");
      response.println("if (tryCount > " + 12 + ") break;");
      response.println("if ((!x.closed) && (x.name == '" + "PrxMainMenu" + "'))");
      response.println("{");
      response.println("x.location.reload();");
      response.println("break;");
      response.println("}");
      response.println("if (!x.closed)");
      response.println("{");
      response.println("y = x;");
      response.println("x = x.opener;");
      response.println("if (!x) x = y.parent;");
      response.println("}");
      response.println("}");
      response.println("} catch (e) { }");
      response.println("}");
      // ReloadWithHighlight
      response.println("function ReloadWithHighlight(highlightFileB64, directoryHeaderMessageB64) {");
      response.println("window.location.href = \"" + request.getRequest() + "?selectDir=" + selectDirB64 + "&highlightFileB64=\" + highlightFileB64 + \"&nofocus=1&directoryHeaderMessageB64=\" + directoryHeaderMessageB64;");
      response.println("}");
      response.println("function ReloadWithHighlightDelayed(highlightFileB64, directoryHeaderMessageB64) {");
      response.println("window.setTimeout(function() { ReloadWithHighlight(highlightFileB64, directoryHeaderMessageB64); }, " + 1000 + ");");
      response.println("}");
      // PopupWindowClose
      response.println("function PopupWindowClose() {");
      // Focuses the opener before closing, so the user returns to the window that opened the
      // navigator.
      response.println("if (window.opener && !window.opener.closed) window.opener.focus();");
      response.println("window.close();");
      response.println("return false;");
      response.println("}");
      // PopupDisplayDiskFile
      response.println("function PopupDisplayDiskFile(filePathB64) {");
      // The window name includes the server time at page render, so every file viewed from one
      // rendered page shares a single viewer window.
      response.println("F = window.open(\"" + "/syteto/webadmininterface/PopupDirectoryNavigatorDiskFileContentWeblet?filePathB64=" + "\" + filePathB64" + ", \"PrxDiskFile" + System.currentTimeMillis() + "\", " + "\"width=1100,height=700,resizable=yes,scrollbars=yes,menubar=yes,status=yes,toolbar=yes,location=yes\"" + ");");
      response.println("}");
      // setFileFilterBySelectOption --> parallel submit to setFileFilterByInputField
      response.println("function setFileFilterBySelectOption() {");
      // Switches the form's action to setFileFilterBySelectOption before submitting, so the
      // drop-down value wins over the text field.
      response.println("document.multiSelect.action.value = \"setFileFilterBySelectOption\";");
      response.println("document.multiSelect.submit();");
      response.println("}");
      // ApicaMonitoringControllerDisplayRealtimeMeasurementsWeblet
      response.println("function displayPMARealtimeMeasurements(templateFilePathB64,windowName) {");
      // windowName is a variable here, so each template opens its own measurement window.
      response.println("F = window.open(\"" + "/syteto/webadmininterface/ApicaMonitoringControllerDisplayRealtimeMeasurementsWeblet?templateFilePathB64=" + "\" + templateFilePathB64" + "," + "windowName" + ",\"width=980,height=720,resizable=yes,scrollbars=yes\"" + ");");
      response.println("}");
      // End JavaScript
      response.println("// -->");
      response.println("</script>");

      // Logo and title on the left, menu icons on the right. The spacer widths derive from
      // iconWidth 13: -7 gives 6, +1 gives 14, -2 gives 11, -9 gives 4, -5 gives 8.
      response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
      response.println("<TD NOWRAP>" + WebAdminLib.formatLogoAndTitle("Project Navigator") + "</TD>");
      // MainMenu-Buttons right hand side
      response.println("<TD NOWRAP WIDTH=100% ALIGN=RIGHT>");
      response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
      // MainMenu-Buttons: first line
      response.println("<TR>");
      String helpTitle = "Help";
      response.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupHelp()\"><IMG SRC=\"" + "/syteto/webadmininterface/htdocs/help.gif" + "\" WIDTH=31 HEIGHT=19 BORDER=0 TITLE=\"" + helpTitle + "\"></A></TD>");
      response.println("<TD><IMG SRC=\"" + "/syteto/webadmininterface/htdocs/XXXXXX.gif" + "\" WIDTH=30 HEIGHT=1></TD>");
      // ApicaMonitoringController
      String iconWidth = "13";
      {
         String captionTitle = "Apica Inside Performance Monitoring - Configure Measurements";
         response.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupWindowApicaMonitoringControllerConfigAccess()\"><IMG SRC=\"" + "/syteto/webadmininterface/htdocs/ApicaInsideAgent_20x20.gif" + "\" WIDTH=20 HEIGHT=20 BORDER=0 TITLE=\"" + captionTitle + "\"></A></TD>");
      }
      response.println("<TD><IMG SRC=\"" + "/syteto/webadmininterface/htdocs/XXXXXX.gif" + "\" WIDTH=" + iconWidth + " HEIGHT=1></TD>");
      // ApicaLoadTestPortalConfigAccess
      {
         String captionTitle = "Apica LoadTest Portal - Upload / Download Files";
         response.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupWindowApicaLoadTestPortalConfigAccess()\"><IMG SRC=\"" + "/syteto/webadmininterface/htdocs/ApicaLoadTest_20x20.gif" + "\" WIDTH=20 HEIGHT=20 BORDER=0 TITLE=\"" + captionTitle + "\"></A></TD>");
      }
      response.println("<TD><IMG SRC=\"" + "/syteto/webadmininterface/htdocs/XXXXXX.gif" + "\" WIDTH=" + (1+Integer.valueOf(iconWidth).intValue()) + " HEIGHT=1></TD>");
      // GitHub
      {
         String captionTitle = "GitHub";
         response.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupWindowGitHubConfigAccess()\"><IMG SRC=\"" + "/syteto/webadmininterface/htdocs/GitHub.gif" + "\" WIDTH=20 HEIGHT=20 BORDER=0 TITLE=\"" + captionTitle + "\"></A></TD>");
      }
      response.println("<TD><IMG SRC=\"" + "/syteto/webadmininterface/htdocs/XXXXXX.gif" + "\" WIDTH=13 HEIGHT=1></TD>");
      // dynaTraceSetup
      if (webAdminDynaTraceSetup.getEnableDynaTraceOnGUI() && webAdminDynaTraceSetup.getStartCommandlineToolCmd().length() > 0) {
         String captionTitle = "dynaTrace Recording";
         response.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupWindowDynaTrace()\"><IMG SRC=\"" + "/syteto/webadmininterface/htdocs/dynaTraceActiveIcon.gif" + "\" WIDTH=20 HEIGHT=20 BORDER=0 TITLE=\"" + captionTitle + "\"></A></TD>");
         response.println("<TD><IMG SRC=\"" + "/syteto/webadmininterface/htdocs/XXXXXX.gif" + "\" WIDTH=" + (Integer.valueOf(iconWidth).intValue()-7) + " HEIGHT=1></TD>");
      }
      // javaSetup
      response.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupJavaSetup()\"><IMG SRC=\"" + "/syteto/webadmininterface/htdocs/javaCompiler.gif" + "\" WIDTH=20 HEIGHT=20 BORDER=0 TITLE=\"" + "Java Setup and PDF Report Branding" + "\"></A></TD>");
      response.println("<TD><IMG SRC=\"" + "/syteto/webadmininterface/htdocs/XXXXXX.gif" + "\" WIDTH=10 HEIGHT=1></TD>");
      // execAgentConfig
      if (licenseKey != null) {
         response.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupExecAgentConfig()\"><IMG SRC=\"" + "/syteto/webadmininterface/htdocs/execAgentConfig.gif" + "\" WIDTH=20 HEIGHT=20 BORDER=0 TITLE=\"" + "Configure and Add Exec Agents" + "\"></A></TD>");
         response.println("<TD><IMG SRC=\"" + "/syteto/webadmininterface/htdocs/XXXXXX.gif" + "\" WIDTH=" + (Integer.valueOf(iconWidth).intValue()+0) + " HEIGHT=1></TD>");
      }
      // displayJobs
      response.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupDisplayJobs()\"><IMG SRC=\"" + "/syteto/webadmininterface/htdocs/Jobs.gif" + "\" WIDTH=20 HEIGHT=20 BORDER=0 TITLE=\"" + "Display Load Test Jobs" + "\"></A></TD>");
      response.println("<TD><IMG SRC=\"" + "/syteto/webadmininterface/htdocs/XXXXXX.gif" + "\" WIDTH=" + (Integer.valueOf(iconWidth).intValue()-2) + " HEIGHT=1></TD>");
      // analyseLoadtests
      response.println("<TD ALIGN=CENTER VALIGN=BOTTOM><A HREF=\"javascript:PopupAnalyseLoadtests()\"><IMG SRC=\"" + "/syteto/webadmininterface/htdocs/analyseLoadtestResult.gif" + "\" WIDTH=18 HEIGHT=18 BORDER=0 TITLE=\"" + "Analyse Load Test Results" + "\"></A></TD>");
      response.println("<TD><IMG SRC=\"" + "/syteto/webadmininterface/htdocs/XXXXXX.gif" + "\" WIDTH=" + (Integer.valueOf(iconWidth).intValue()-9) + " HEIGHT=1></TD>");
      // reload
      response.println("<TD ALIGN=CENTER><A HREF=\"" + request.getRequest() + "?selectDir=" + selectDirB64 + "\"><IMG SRC=\"" + "/syteto/webadmininterface/htdocs/reload.gif" + "\" TITLE=\"Refresh Display\" WIDTH=20 HEIGHT=15 BORDER=0></A></TD>");
      response.println("<TD><IMG SRC=\"" + "/syteto/webadmininterface/htdocs/XXXXXX.gif" + "\" WIDTH=8 HEIGHT=1></TD>");
      // close
      response.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupWindowClose()\"><IMG SRC=\"" + "/syteto/webadmininterface/htdocs/close.gif" + "\" TITLE=\"Close\" WIDTH=18 HEIGHT=18 BORDER=0></A></TD>");
      response.println("<TD><IMG SRC=\"" + "/syteto/webadmininterface/htdocs/XXXXXX.gif" + "\" WIDTH=" + (Integer.valueOf(iconWidth).intValue()-5) + " HEIGHT=1></TD>");
      response.println("</TR>");
      // MainMenu-Buttons: second line
      if (licenseKey != null) {
         if (webAdminDynaTraceSetup.getEnableDynaTraceOnGUI() && webAdminDynaTraceSetup.getStartCommandlineToolCmd().length() > 0) {
            response.println("<TR><TD COLSPAN=20><IMG SRC=\"" + "/syteto/webadmininterface/htdocs/XXXXXX.gif" + "\" WIDTH=1 HEIGHT=2></TD></TR>");
         }
         else {
            response.println("<TR><TD COLSPAN=18><IMG SRC=\"" + "/syteto/webadmininterface/htdocs/XXXXXX.gif" + "\" WIDTH=1 HEIGHT=2></TD></TR>");
         }
      }
      else {
         response.println("<TR><TD COLSPAN=16><IMG SRC=\"" + "/syteto/webadmininterface/htdocs/XXXXXX.gif" + "\" WIDTH=1 HEIGHT=2></TD></TR>");
      }
      response.println("<TR>");
      // Caption row, with the same conditions and spacers as the icon row so captions line up
      // under their icons.
      response.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">" + "Help" + "</SPAN></TD>");
      response.println("<TD><IMG SRC=\"" + "/syteto/webadmininterface/htdocs/XXXXXX.gif" + "\" WIDTH=30 HEIGHT=1></TD>");
      // ApicaMonitoringController
      response.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">" + "Inside Agents" + "</SPAN></TD>");
      response.println("<TD><IMG SRC=\"" + "/syteto/webadmininterface/htdocs/XXXXXX.gif" + "\" WIDTH=" + iconWidth + " HEIGHT=1></TD>");
      // ApicaLoadTestPortalConfigAccess
      response.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">" + "LoadTest Portal" + "</SPAN></TD>");
      response.println("<TD><IMG SRC=\"" + "/syteto/webadmininterface/htdocs/XXXXXX.gif" + "\" WIDTH=" + (1+Integer.valueOf(iconWidth).intValue()) + " HEIGHT=1></TD>");
      // GitHub
      response.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">" + "GitHub" + "</SPAN></TD>");
      response.println("<TD><IMG SRC=\"" + "/syteto/webadmininterface/htdocs/XXXXXX.gif" + "\" WIDTH=" + iconWidth + " HEIGHT=1></TD>");
      // dynaTraceSetup
      if (webAdminDynaTraceSetup.getEnableDynaTraceOnGUI() && webAdminDynaTraceSetup.getStartCommandlineToolCmd().length() > 0) {
         response.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">" + "dynaTrace" + "</SPAN></TD>");
         response.println("<TD><IMG SRC=\"" + "/syteto/webadmininterface/htdocs/XXXXXX.gif" + "\" WIDTH=" + (Integer.valueOf(iconWidth).intValue()-7) + " HEIGHT=1></TD>");
      }
      // javaSetup
      response.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">" + "Setup" + "</SPAN></TD>");
      // The caption spacer after Setup is iconWidth-3, which is 10, the fixed width used in the
      // icon row.
      response.println("<TD><IMG SRC=\"" + "/syteto/webadmininterface/htdocs/XXXXXX.gif" + "\" WIDTH=" + (Integer.valueOf(iconWidth).intValue()-3) + " HEIGHT=1></TD>");
      // execAgentConfig
      if (licenseKey != null) {
         response.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">" + "Network" + "</SPAN></TD>");
         response.println("<TD><IMG SRC=\"" + "/syteto/webadmininterface/htdocs/XXXXXX.gif" + "\" WIDTH=" + (Integer.valueOf(iconWidth).intValue()+0) + " HEIGHT=1></TD>");
      }
      // displayJobs
      response.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">" + "Jobs" + "</SPAN></TD>");
      response.println("<TD><IMG SRC=\"" + "/syteto/webadmininterface/htdocs/XXXXXX.gif" + "\" WIDTH=" + (Integer.valueOf(iconWidth).intValue()-2) + " HEIGHT=1></TD>");
      // analyseLoadtests
      response.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">" + "Analyse" + "</SPAN></TD>");
      response.println("<TD><IMG SRC=\"" + "/syteto/webadmininterface/htdocs/XXXXXX.gif" + "\" WIDTH=" + (Integer.valueOf(iconWidth).intValue()-9) + " HEIGHT=1></TD>");
      // reload
      response.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">" + "Refresh" + "</SPAN></TD>");
      response.println("<TD><IMG SRC=\"" + "/syteto/webadmininterface/htdocs/XXXXXX.gif" + "\" WIDTH=8 HEIGHT=1></TD>");
      // close
      response.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">" + "Close" + "</SPAN></TD>");
      response.println("<TD><IMG SRC=\"" + "/syteto/webadmininterface/htdocs/XXXXXX.gif" + "\" WIDTH=" + (Integer.valueOf(iconWidth).intValue()-5) + " HEIGHT=1></TD>");
      response.println("</TR>");
      response.println("</TABLE>");
      response.println("</TD>"); // MainMenu-Buttons
      // End table for logo, title, main menu
      response.println("</TR></TABLE>");
      response.println("<HR class=\"almostBlackHR\">");
      // Top Part --- Logo, Title --- END ----------------
   }

    /**
     * Writes the shared footer that closes the page.
     */
    private void htmlFooter(HttpResponse response) {
        WebAdminLib.printHtmlFooter(response);
    }

   /**
    * Bare 20x20 image from the htdocs folder, with no title or link.
    */
   public static String icon(String filename) {
      StringBuffer result = new StringBuffer();
      result.append("<IMG SRC=\"" + "/syteto/webadmininterface/htdocs/" + filename + "\" WIDTH=20 HEIGHT=20 BORDER=0>");
      return result.toString();
   }

   /**
    * 20x20 image with a tooltip. alt is inserted as it is, so it must not contain a double quote.
    */
   public static String icon(String filename, String alt) {
      StringBuffer result = new StringBuffer();
      result.append("<IMG SRC=\"" + "/syteto/webadmininterface/htdocs/" + filename + "\" WIDTH=20 HEIGHT=20 BORDER=0 TITLE=" + "\"" + alt + "\"" + ">");
      return result.toString();
   }

   /**
    * Linked 20x20 image. The URL and the title are inserted without escaping; callers pass Base64
    * values and javascript: calls.
    */
   public static String icon(String filename, String alt, String url) {
         StringBuffer result = new StringBuffer();
      result.append("<A HREF=" + "\"" + url + "\"" + "><IMG SRC=\"" + "/syteto/webadmininterface/htdocs/" + filename + "\" WIDTH=20 HEIGHT=20 BORDER=0 TITLE=\"" + alt + "\"" + "></A>");
      return result.toString();
   }

   /**
    * Like the linked variant, plus a TARGET window name.
    */
   public static String icon(String filename, String alt, String url, String target) {
      StringBuffer result = new StringBuffer();
      result.append("<A HREF=\"" + url + "\" TARGET=" + "\"" + target + "\"" + ">" + "<IMG SRC=\"" + "/syteto/webadmininterface/htdocs/" + filename + "\" WIDTH=20 HEIGHT=20 BORDER=0 TITLE=\"" + alt + "\"" + "></A>");
      return result.toString();
   }

   /**
    * Transparent spacer image of the given size, used to hold column widths and gaps.
    */
   static String blank(int width, int height) {
      StringBuffer result = new StringBuffer();
      result.append("<IMG SRC=\"" + "/syteto/webadmininterface/htdocs/XXXXXX.gif" + "\" WIDTH=" + width + " HEIGHT=" + height + " BORDER=0>");
      return result.toString();
   }

   /**
    * Attribute suffix for OPTION tags: " SELECTED" or the empty string.
    */
   private static String selected(boolean select) {
      String result = "";
      if (select) {
         result += " SELECTED";
      }
      return result;
   }

   /**
    * Attribute suffix for checkboxes: " CHECKED" or the empty string.
    */
   private static String checked(boolean checked) {
      String result = "";
      if (checked) {
         result += " CHECKED";
      }
      return result;
   }

   /**
    * Exact string match of the row's Base64 path against the submitted selection. The values were
    * produced by the same encoder on the previous page, so the same path gives the same string.
    */
   private String checkedDisabled(String fileB64, Vector selectFileParamsVector) {
      for (int i = 0; i < selectFileParamsVector.size(); i++) {
         if (fileB64.compareTo((String)selectFileParamsVector.elementAt(i)) == 0) {
            return " CHECKED DISABLED";
         }
      }
      // file not found in checked list
      return " DISABLED";
   }

   /**
    * Accepts only letters A-Z and a-z, digits and the characters _ - space ( ) [ ]. Null, empty
    * and any ".." are rejected. For example, "Test (2)" passes, while "a.b" and "a/b" fail.
    */
   public static boolean isValidDirectoryName(String name) {
      boolean result = true;
      // handle null value
      if (name == null) {
         return false;
      }
      // check len
      if (name.length() == 0) {
         return false;
      }
      // no double-point
      if (name.indexOf("..") >= 0) {
         return false;
      }
      // Stops at the first character outside the allowed set.
      for (int i = 0; i < name.length(); i++) {
         char nameChar = name.charAt(i);
         if (       (!(nameChar >= 'a' && nameChar <= 'z')) 
                 && (!(nameChar >= 'A' && nameChar <= 'Z')) 
                 && (!(nameChar >= '0' && nameChar <= '9')) 
                 && (!(nameChar == '_')) 
                 && (!(nameChar == '-')) 
                 && (!(nameChar == ' ')) 
                 && (!(nameChar == '(')) 
                 && (!(nameChar == ')')) 
                 && (!(nameChar == '[')) 
                 && (!(nameChar == ']')) 
                 ) {
            result = false;
            break;
         }
      }
      return result;
   }

   /**
    * Same rules as for directory names, with the dot also allowed. "data.v2.txt" passes, while
    * "a..b" and "a/b.txt" fail.
    */
   public static boolean isValidFileName(String name) {
      boolean result = true;
      // handle null value
      if (name == null) {
         return false;
      }
      // check len
      if (name.length() == 0) {
         return false;
      }
      // no double-point
      if (name.indexOf("..") >= 0) {
         return false;
      }
      for (int i = 0; i < name.length(); i++) {
         char nameChar = name.charAt(i);
         if (       (!(nameChar >= 'a' && nameChar <= 'z')) 
                 && (!(nameChar >= 'A' && nameChar <= 'Z')) 
                 && (!(nameChar >= '0' && nameChar <= '9')) 
                 && (!(nameChar == '_')) 
                 && (!(nameChar == '-')) 
                 && (!(nameChar == ' ')) 
                 && (!(nameChar == '(')) 
                 && (!(nameChar == ')')) 
                 && (!(nameChar == '[')) 
                 && (!(nameChar == ']')) 
                 && (!(nameChar == '.')) 
                 ) {
            result = false;
            break;
         }
      }
      return result;
   }

    /**
     * Uses File.equals, which compares abstract path names, ignoring case on Windows and
     * respecting it on Unix. A relative and an absolute path to the same file do not match.
     */
    private static String getFileBgColor(File file, Vector highLightFiles) {
      for (int i = 0; i < highLightFiles.size(); i++) {
         File highLightFile = (File)highLightFiles.elementAt(i);
         if (file.equals(highLightFile)) {
            return SELECT_TREE_BG_COLOR;
         }
      }
      // input-file not found in filelist
      return TREE_BG_COLOR;
   }

   /**
    * Copies in 32 KiB blocks; an existing target is truncated. On IOException both streams are
    * closed, ignoring close errors, and the original exception is rethrown.
    */
   public static void copyFile(File fromFile, File toFile) throws IOException {
      BufferedInputStream in = null;
      BufferedOutputStream out = null;
      try {
         in = new BufferedInputStream(new FileInputStream(fromFile));
         out = new BufferedOutputStream(new FileOutputStream(toFile));
         byte[] copyBuffer = new byte[32768];
         int len = 32768;
         int rlen = in.read(copyBuffer, 0, len);
         while (rlen != -1) {
            out.write(copyBuffer, 0, rlen);
            rlen = in.read(copyBuffer, 0, len);
         } // end while
         in.close();
         out.close();
      }
      catch (IOException e) {
         if (in != null) {
            try {
               in.close();
            }
            catch (Exception ignore) {}
         }
         if (out != null) {
            try {
               out.close();
            }
            catch (Exception ignore) {}
         }
         throw e;
      }
   }

    /**
     * Builds a column header with down and up sort links. The arrow of the active column and
     * direction uses the "Selected" image. The "File" column also gets the annotation toggle and
     * the filter controls.
     */
    private static String displaySortUpDown(HttpRequest request, String column, String selectDirB64, String sortFilesBy, String sortDirection) {
      StringBuffer responseBuffer = new StringBuffer(512);
      String baseUrl = request.getRequest() + "?" + "selectDir" + "=" + selectDirB64;
      // The column is sent in lowercase. execute compares it case-insensitively.
      String down = baseUrl + "&" + "sortFilesBy" + "=" + column.toLowerCase() + "&" + "sortDirection" + "=" + "down";
      String up = baseUrl + "&" + "sortFilesBy" + "=" + column.toLowerCase() + "&" + "sortDirection" + "=" + "up";
      //
      responseBuffer.append("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
      responseBuffer.append("<TD NOWRAP>" + "<B>" + column + "</B>" + "&nbsp;&nbsp;" + "</TD>");
      String sortDownGif = "/syteto/webadmininterface/htdocs/sortDown.gif";
      if (column.equalsIgnoreCase(sortFilesBy) && (sortDirection.equalsIgnoreCase("down"))) {
         sortDownGif = "/syteto/webadmininterface/htdocs/sortDownSelected.gif";
      }
      String sortUpGif = "/syteto/webadmininterface/htdocs/sortUp.gif";
      if (column.equalsIgnoreCase(sortFilesBy) && (sortDirection.equalsIgnoreCase("up"))) {
         sortUpGif = "/syteto/webadmininterface/htdocs/sortUpSelected.gif";
      }
      responseBuffer.append("<TD>" + "<A HREF=" + "\"" + down + "\"" + "><IMG SRC=\"" + sortDownGif + "\" WIDTH=19 HEIGHT=14 BORDER=0" + " ALT=\"\"" + ">" + "</A></TD>");
      responseBuffer.append("<TD>" + "<A HREF=" + "\"" + up   + "\"" + "><IMG SRC=\"" + sortUpGif   + "\" WIDTH=19 HEIGHT=14 BORDER=0" + " ALT=\"\"" + ">" + "</A></TD>");
      if (column.equalsIgnoreCase("File")) {
         String hrefUrl = baseUrl;
         String hrefGif = null;
         String alt = null;
         // The toggle link sends the opposite of the stored state, so each click flips the
         // annotation display.
         if (WebAdminHashtable.getString("DirectoryNavigatorDisplayAnnotationDetails", "0").equalsIgnoreCase("1")) {
            hrefUrl += "&" + "displayAnnotationDetails" + "=" + 0;
            hrefGif = "/syteto/webadmininterface/htdocs/smallDisplayFileDetailsInfoDisabled.gif";
            alt = "Hide Annotations / Comments";
         }
         else {
            hrefUrl += "&" + "displayAnnotationDetails" + "=" + 1;
            hrefGif = "/syteto/webadmininterface/htdocs/smallDisplayFileDetailsInfo.gif";
            alt = "Display Annotations / Comments";
         }
         responseBuffer.append("<TD>" + "<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=6 HEIGHT=1>" + "</TD>");
         responseBuffer.append("<TD>" + "<A HREF=" + "\"" + hrefUrl   + "\"" + "><IMG SRC=\"" + hrefGif + "\"" + " WIDTH=16 HEIGHT=14" + " BORDER=0" + " TITLE=\"" + alt + "\"" + ">" + "</A></TD>");
      }
      if (column.equalsIgnoreCase("File")) {
         String webAdminFileFilterText = WebAdminHashtable.getString("webAdmineFileFilterText", "");
         //
         boolean isWinAdminGUIFilterSelected = false;
         // Blank, "*" and "*.*" all count as no filter and select "[All Files]".
         if (webAdminFileFilterText.trim().length() == 0) {
            isWinAdminGUIFilterSelected = true;
         }
         if (webAdminFileFilterText.trim().equalsIgnoreCase("*")) {
            isWinAdminGUIFilterSelected = true;
         }
         if (webAdminFileFilterText.trim().equalsIgnoreCase("*.*")) {
            isWinAdminGUIFilterSelected = true;
         }
         responseBuffer.append("<TD>" + "<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=6 HEIGHT=1>" + "</TD>");
         // caption: File-Filter
         responseBuffer.append("<TD NOWRAP>" + "Filter:" + "</TD>");
         // input-field
         responseBuffer.append("<TD CLASS=\"smallFormText\"><INPUT TYPE=TEXT CLASS=\"smallFormText\" style=\"padding:1px;margin:0px\" SIZE=12 MAXLENGTH=256 NAME=\"webAdmineFileFilterText\" VALUE=\"" + Lib.toHtmlText(webAdminFileFilterText) + "\"" + ">" + "</TD>");
         // select box
         responseBuffer.append("<TD CLASS=\"smallFormText\"><SELECT CLASS=\"smallFormText\" style=\"padding:1px;margin:0px\" NAME=\"webAdmineFileFilterOption\" SIZE=\"1\" onchange=\"setFileFilterBySelectOption()\">");
         responseBuffer.append("<OPTION CLASS=\"smallFormText\" VALUE=\"\"" + selected(isWinAdminGUIFilterSelected) + ">[All Files]</OPTION>");
         boolean isCommaSeparatedFileFilterList = false;
         // An extension option is selected when the filter text ends with it. For example,
         // "*Shop*.java" selects "*.java".
         for (int f = 0; f < filterList.length; f++) {
            if (webAdminFileFilterText.toLowerCase().endsWith(filterList[f])) {
               isCommaSeparatedFileFilterList = true;
            }
            responseBuffer.append("<OPTION CLASS=\"smallFormText\" VALUE=\"" + "*" + filterList[f] + "\"" + selected(webAdminFileFilterText.toLowerCase().endsWith(filterList[f])) + ">" + "*" + filterList[f] + "</OPTION>");
         }
         // A filter that matches neither "[All Files]" nor an extension, such as "Shop*", gets an
         // extra selected "[Specific Files]" option holding that text.
         if (isCommaSeparatedFileFilterList == false && isWinAdminGUIFilterSelected == false) {
            responseBuffer.append("<OPTION CLASS=\"smallFormText\" VALUE=\"" + Lib.toHtmlText(webAdminFileFilterText) + "\"" + " SELECTED" + ">[Specific Files]</OPTION>");
         }
         responseBuffer.append("</SELECT>" );
      }
      responseBuffer.append("</TR></TABLE>");
      return responseBuffer.toString();
   }

   /**
    * Writes the plugin classes of the session loaded in the admin command into the directory, each
    * as <class name>.class, and gives each file the plugin's stored last-modified time.
    */
   private void createLoadtestPluginClasses(String selectDirFullName)
      throws IOException
   {
      ProxyAdminNetCmd proxyAdminNetCmd = new ProxyAdminNetCmd(WebAdmin.adminHost, WebAdmin.adminPort);
      // plugin binaries of the recorded session
      ProxySnifferVarSourceDataInstance[] varSourceList = proxyAdminNetCmd.getVarSourceHandler().getVarSources(5);
      if (varSourceList.length > 0) {
         ProxySnifferVarSourceLoadtestPlugin[] varSourceLoadTestPlugin = new ProxySnifferVarSourceLoadtestPlugin[varSourceList.length];
         for (int i = 0; i < varSourceList.length; i++) {
            varSourceLoadTestPlugin[i] = (ProxySnifferVarSourceLoadtestPlugin)varSourceList[i];
            String classFileName = varSourceLoadTestPlugin[i].getPluginClassName() + ".class";
            String fileName = selectDirFullName + fileSeparator + classFileName;
            // An existing class file of the same name is overwritten.
            FileOutputStream classOutputStream = new FileOutputStream(fileName);
            classOutputStream.write(varSourceLoadTestPlugin[i].getPluginCode());
            classOutputStream.close();
            // modify lastModified of new file
            File newFile = new File(fileName);
            // Copying the stored timestamp keeps the file's date equal to the plugin's, so the
            // update check compares like with like.
            newFile.setLastModified(varSourceLoadTestPlugin[i].getFileLastModified());
         } // for
      } // if
   }

    /**
     * Prefix test on canonical paths, so ".." segments and symbolic links are resolved first. The
     * trailing separator rejects siblings: with base "/tests", the file "/tests2/a" fails and so
     * does "/tests" itself. getCanonicalPath may throw IOException.
     */
    private static boolean isInsideDirectory(File file, String baseDir) throws IOException {
      String basePath = new File(baseDir).getCanonicalPath();
      if (!basePath.endsWith(File.separator)) {
         basePath += File.separator;
      }
      return file.getCanonicalPath().startsWith(basePath);
    }

    /**
     * Hashes only the file name, not the path. Anchor names therefore depend on the name alone,
     * and the listing shows one directory at a time.
     */
    private String createMD5fromFileName(File file) {
      MD5 md5 = new MD5(file.getName());
      md5.calc();
      return md5.toString();
    }

    /**
     * Renders the search form and the results IFRAME for the selected directory and its
     * subfolders. The pattern and the case option are kept in the session between searches.
     */
    private static void searchInFilesForm(HttpRequest request, HttpResponse response, String selectDir, String headerMessage) {
      String searchFilePattern = request.getParameterString("searchFilePattern");
      searchFilePattern = searchFilePattern.trim();
      // Pattern order: request, then session, then "*". The value chosen is saved back.
      if (searchFilePattern.length() == 0) {
         searchFilePattern = WebAdminHashtable.getString("SearchForFilesIframeWebletFilePattern", "");
         if (searchFilePattern.length() == 0) {
            searchFilePattern = "*";
         }
      }
      WebAdminHashtable.putString("SearchForFilesIframeWebletFilePattern", searchFilePattern);
      int searchIgnoreCaseParam = request.getParameterAsInt("searchIgnoreCase");
      // -1 means the parameter is absent, so the stored choice applies. It is saved only once a
      // value is known.
      if (searchIgnoreCaseParam == -1) {
         searchIgnoreCaseParam = WebAdminHashtable.getInt("SearchForFilesIframeWebletIgnoreCase", -1);
      }
      if (searchIgnoreCaseParam != -1) {
         WebAdminHashtable.putInt("SearchForFilesIframeWebletIgnoreCase", searchIgnoreCaseParam);
      }
      //
      boolean doExecuteSearch = (request.getParameterAsInt("doExecuteSearch") == 1) ? true : false;
      // --- Script functions ---
      response.println("<script type=\"text/javascript\">");
      response.println("<!--");
      // submitform Script
      response.println("function submitSearchInFilesForm() {");
      // An empty pattern becomes "*" before submit. The hidden searchIgnoreCase field is set from
      // the checkbox, so an unchecked box sends 0.
      response.println("if (document.searchInFilesInputForm.searchFilePattern.value == '') document.searchInFilesInputForm.searchFilePattern.value = " + "'*'" + ";");
      response.println("if (document.searchInFilesInputForm.searchIgnoreCaseBox.checked) {");
      response.println("  document.searchInFilesInputForm.searchIgnoreCase.value = '1';");
      response.println("  }");
      response.println("else {");
      response.println("  document.searchInFilesInputForm.searchIgnoreCase.value = '0';");
      response.println("  }");
      response.println("return true;");
      response.println("}");
      // --- Script processing ---
      response.println("// -->");
      response.println("</script>");
      // Parameter FORM
      response.println("<FORM style=\"display: inline\" NAME=\"searchInFilesInputForm\" ACTION=\"" + request.getRequest() + "\" METHOD=\"POST\" onsubmit=\"return submitSearchInFilesForm();\">");
      response.println("<INPUT TYPE=HIDDEN NAME=\"selectDir\" value=\"" + Base64Encoder.encodeForCGI(selectDir) + "\">");
      response.println("<INPUT TYPE=HIDDEN NAME=\"action\" value=\"searchInFilesForm\">");
      // searchIgnoreCase init - set on submit by submitSearchInFilesForm
      response.println("<INPUT TYPE=HIDDEN NAME=\"searchIgnoreCase\" value=\"0\">");
      // Every submit of this form sets doExecuteSearch=1, so the IFRAME runs the search.
      response.println("<INPUT TYPE=HIDDEN NAME=\"doExecuteSearch\" value=\"1\">");
      //
      response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 WIDTH=\"98%\">");
      // Bar with directory name and exit-button
      response.println("<TR><TD NOWRAP><TABLE BORDER=0 CELLPADDING=1 CELLSPACING=1 WIDTH=100%><TR BGCOLOR=\"" + BAR_BG_COLOR + "\">");
      // exit button
      String urlHref  = "";
      urlHref += (request.getRequest());
      urlHref += ("?");
      urlHref += "selectDir" + "=" + Base64Encoder.encodeForCGI(selectDir);
      // The back arrow returns to the normal listing of the same directory.
      response.print("<TD STYLE=\"padding-left:4px;padding-right:3px;padding-top:4px;padding-bottom:3px\"><A HREF=\"" + urlHref + "\" TITLE=\"" + "Back / Exit Search" + "\"><IMG SRC=\"" + "/syteto/webadmininterface/htdocs/arrowRedLeft13x15.gif" + "\" WIDTH=13 HEIGHT=15 BORDER=0></A></TD>");
      response.print("<TD NOWRAP WIDTH=100%>&nbsp;<B>" + selectDir + "</B>" + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" + "Search for files in current folder and all subfolders" + "</TD>");
      response.println("</TR></TABLE></TD></TR>");
      // message bar
      response.println("<TR>");
      // No message leaves an empty cell, so the form does not shift when a message appears.
      if (headerMessage == null) {
      response.println("<TD NOWRAP HEIGHT=20 ID=\"headerMessageID\" ALIGN=CENTER>&nbsp;</TD>");
      } 
      else {
         response.println("<TD NOWRAP HEIGHT=20 ID=\"headerMessageID\" ALIGN=CENTER BGCOLOR=" + BAR_BG_COLOR_MSG + " WIDTH=100%>" + "&nbsp;<FONT COLOR=\"" + BAR_COLOR_MSG + "\"><B>" + headerMessage + "</B></FONT>&nbsp;</TD>");
      }
      response.println("</TR>");
      // File Name Pattern + Case Insensitive
      response.println("<TR><TD NOWRAP><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
      response.print("<TR>");
      response.print("<TD NOWRAP><B>" + "File Name Pattern:" + "</B>" + "</TD>");
      response.print("<TD NOWRAP STYLE=\"padding-left:8px;padding-right:18px\"><INPUT TYPE=\"TEXT\" NAME=\"searchFilePattern\" SIZE=\"70\" MAXLENGTH=\"512\" VALUE=\"" + Lib.toHtmlText(searchFilePattern) + "\"></TD>");
      // case-insensitive checkbox
      response.print("<TD NOWRAP><INPUT TYPE=\"CHECKBOX\" NAME=\"searchIgnoreCaseBox\" VALUE=\"1\"" + checked(searchIgnoreCaseParam == 1) + "></TD>");
      // case-insensitive caption
      response.print("<TD NOWRAP STYLE=\"padding-right:18px\">" + "Case Insensitive" + "</TD>");
      // Search-button
      response.print("<TD NOWRAP><INPUT TYPE=\"SUBMIT\" VALUE=\"" + "Search" + "\"></TD>");
      response.print("</TR>");
      response.println("</TABLE></TD></TR>");
      // message bar
      response.println("<TR>");
      response.println("<TD NOWRAP HEIGHT=20 ID=\"searchWaringMessageID\">&nbsp;</TD>");
      response.println("</TR>");
      // 
      response.println("</TABLE>");
      response.println("</FORM>");
      // IFRAME SearchForFilesIframeWeblet
      String iframeSrc = "";
      // Directory and pattern go to the IFRAME Base64 encoded. The case flag is sent as the number
      // (-1, 0 or 1).
      iframeSrc = "/syteto/webadmininterface/PopupDirectoryNavigatorWebletSearchForFilesIframeWeblet?selectDirB64=" + Base64Encoder.encodeForCGI(selectDir) + "&searchFilePatternB64=" + Base64Encoder.encodeForCGI(searchFilePattern) + "&searchIgnoreCase=" + searchIgnoreCaseParam;
      if (doExecuteSearch) {
         iframeSrc += "&doExecuteSearch=" + "1";
      }
      else {
         // Without an explicit search, a remembered pattern longer than one character runs at
         // once. For example, "*.xml" runs, while "*" waits for a submit.
         if (searchFilePattern.length() > 1) {
            iframeSrc += "&doExecuteSearch=" + "1";
         }
      }
      //
      response.println("<IFRAME SRC=\"" + iframeSrc + "\" WIDTH=\"98%\" HEIGHT=\"72%\" SCROLLING=\"yes\" marginheight=\"0\" marginwidth=\"0\" frameborder=\"0\" NAME=\"ErrorFilterIframeWeblet\" style=\"border-width:1px; border-style:solid; border-color:#000000; border-collapse:collapse; padding:4px\"></IFRAME>");
   }

}
