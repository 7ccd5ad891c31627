/*
 * Serves the popup page that prepares and launches a load test from a chosen compiled program or
 * ZIP archive, and the "action" request parameter picks the branch. With an empty action it
 * inspects the program: it either asks the user to bundle it with its input files, plug-ins, data
 * files and resource declarations into a ZIP (posting action=doZip), or it renders the parameter
 * form (posting action=start). The doZip branch writes the archive next to the program and
 * auto-submits a form that reloads this page with the archive's path. The start branch turns the
 * form fields into a command-line string, builds a single-agent or cluster job, transmits it, and
 * stores the chosen values in WebAdminHashtable. The option helpers fall back to those stored
 * values when the incoming value is missing or out of range, so the next form comes up preselected
 * with the last values used.
 */
package syteto.webadmininterface;

import syteto.execagent.ExecAgentClusterData;
import syteto.execagent.ExecAgentClusterList;
import syteto.execagent.ExecAgentConnectDataItem;
import syteto.execagent.ExecAgentConnectDataList;
import syteto.execagent.ExecAgentJob;
import syteto.execagent.ExecAgentNetCmd;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.jobcontroller.ClusterJob;
import syteto.jobcontroller.JobControllerNetCmd;
import syteto.keymanager.common.Key;
import syteto.proxysniffer.ProxySnifferSettings;
import syteto.utils.ApicaPMAMonitoringTemplate;
import syteto.utils.Base64Decoder;
import syteto.utils.Base64Encoder;
import syteto.utils.Lib;
import syteto.utils.LoadtestExternalLocalResourcesDataRecord;
import syteto.utils.LoadtestExternalResources;
import syteto.utils.UserInputField;
import syteto.utils.ZipArchive;
import syteto.xml.LoadTestTemplateXmlData;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Weblet with no fields, so all state for one request lives in locals of execute and in the shared
 * WebAdminHashtable; several request round trips (form, zip, start) pass their context along only
 * through the hidden selectDirB64 and filePathB64 fields.
 */
public class PopupDirectoryNavigatorStartLoadTestWeblet implements HttpdWebletInterface {

    /**
     * Handles one request end to end and writes the whole HTML page. After the license check it
     * decodes the paths, reads every numeric and text parameter whatever the action, prints the
     * header, and then runs the cluster-duration check, the doZip branch, the form branch and the
     * start branch in that order; earlier branches may return early or change action to redirect
     * control into a later one.
     */
    @Override
    public void execute(HttpRequest request, HttpResponse response, HttpdProperties properties) throws Exception {

        long downlinkBandwidth, uplinkBandwidth, execAgentId;
        String debugOptions, additionalOptions, sslOptions, command, filePathB64, filePath, selectDirB64, selectDir, action, pmaTemplateFileName, testRunAnnotation;
        String path;
        PopupDirectoryNavigatorMimeZippedLoadTestProgram loadTestProgram;
        String className, loadtestExternalLocalResourcesXml;

        // check if valid GUI license key exists
        Key guiKey = ProxySnifferSettings.key;
        // Every later step dereferences guiKey (isOnlyDemo, isSslEnabled), so without a key only
        // this short error page is produced and nothing else is read or written.
        if (guiKey == null) {
            htmlHeader(request, response);
            response.println("<B>Invalid GUI License Key</B>");
            htmlFooter(response);
            return;
        }

        // get the Exec Agent Connect Data List
        ExecAgentConnectDataList dataList = WebAdmin.getExecAgentConnectDataList();

        // process HTTP request
        selectDirB64 = request.getParameterString("selectDirB64");
        // selectDir is used only at the end of the start branch, as the directory the template
        // file is saved into; the encoded selectDirB64 is echoed back unchanged in hidden fields
        // so each following request carries the same directory.
        selectDir = Base64Decoder.decodeForCGI(selectDirB64);
        filePathB64 = request.getParameter("filePathB64");
        // filePath is the decoded location of either a compiled class or a ZIP archive; all three
        // branches derive the current directory, the program name and the resource XML name from
        // it.
        filePath = (new Base64Decoder(filePathB64, true)).processString();
        action = request.getParameterString("action");

        // determine the loadtest data
        execAgentId = -1;
        // execAgentId stays -1 when the parameter is absent; Long.valueOf throws
        // NumberFormatException on text that is not a number. The same id space holds both cluster
        // ids and single agent ids, and the cluster list is always consulted first to tell them
        // apart.
        String execAgentIdStr = request.getParameter("execAgentId");
        if (execAgentIdStr != null)
            execAgentId = Long.valueOf(execAgentIdStr).longValue();
        // These values are read for every action: when the form is drawn they act as the
        // preselected option (each display helper falls back to a stored value if the value is out
        // of its range), and when a test starts they become the command-line switches.
        int concurrentUsers = request.getParameterAsInt("concurrentUsers");
        int testDuration = request.getParameterAsInt("testDuration");
        int loopsPerUser = request.getParameterAsInt("loopsPerUser");
        downlinkBandwidth = request.getParameterAsLong("downlinkBandwidth");
        uplinkBandwidth = request.getParameterAsLong("uplinkBandwidth");
        int requestTimeout = request.getParameterAsInt("requestTimeout");
        int startupDelayPerUser = request.getParameterAsInt("startupDelayPerUser");
        int statisticSamplingInterval = request.getParameterAsInt("statisticSamplingInterval");
        int percentilePageSamplingPercent = request.getParameterAsInt("percentilePageSamplingPercent");
        int percentileUrlSamplingPercent = request.getParameterAsInt("percentileUrlSamplingPercent");
        int percentileUrlSamplingPercentAddOption = request.getParameterAsInt("percentileUrlSamplingPercentAddOption");
        int maxErrorSnapshots = request.getParameterAsInt("maxErrorSnapshots");
        // The text options are trimmed here once, so the emptiness checks used later for fallbacks
        // and for whether to append them to the command treat whitespace-only input as empty.
        debugOptions = request.getParameterString("debugOptions").trim();
        additionalOptions = request.getParameterString("additionalOptions").trim();
        sslOptions = request.getParameterString("sslOptions").trim();
        pmaTemplateFileName = request.getParameterString("pmaTemplateFileName").trim();
        testRunAnnotation = request.getParameterString("testRunAnnotation").trim();
        // className is only filled in by the form branch; the start branch works out the program
        // name on its own from filePath.
        className = null;
        // The header is printed before any branch runs, so every early return below has to call
        // htmlFooter itself to close the page.
        htmlHeader(request, response);

        // if the Execute Agent ID is refers to a cluster, unlimited test is only possible for local Exec Agents (machines/hosts)
        if (action.equalsIgnoreCase("start")) {
            // Runs before the start branch so a rejected cluster request can be turned back into
            // the form before anything is transmitted.
            boolean isClusterJob;
            ExecAgentClusterList clusterList;

            // determine if the job is a cluster job
            clusterList = new ExecAgentClusterList();
            // A fresh cluster list is loaded from disk for this check; getCluster returns null
            // when execAgentId names a single agent or is -1, which classifies the job as
            // non-cluster.
            ExecAgentClusterList.readFromDisk(clusterList);
            isClusterJob = (clusterList.getCluster(execAgentId) != null);

            // cluster load tests cannot be executed unlimited
            if (isClusterJob && testDuration == 0) {
                // Clearing action makes the form branch below run instead of the start branch, so
                // the user sees the alert over a redrawn form. A duration of 0 is the "unlimited"
                // option in displayTestDurationOptions.
                action = "";
                response.println("<script type=\"text/javascript\">");
                response.println("<!--");
                response.println("alert('Unlimited Load Test Duration not supported for Cluster Jobs.');");
                response.println("// -->");
                response.println("</script>");
            }
        }

        // if the zipping option is selected for a zippable load test program: zip now
        if (action.equalsIgnoreCase("doZip")) {

            // doZip branch: builds the archive from the names the previous page posted as
            // zipVector fields, checks that each one exists, writes currentDir/<name>.zip and then
            // sends the browser on to the form for that archive.
            int i, c, lastSeparator;
            String zipFilePathB64, parameterNames[];
            ZipOutputStream zos;
            BufferedInputStream bis;
            LoadtestExternalResources loadtestExternalResources;

            // show headline 
            response.println("<SPAN CLASS=\"subtit\">Start Load Test: ZIP Files</SPAN><BR>");
            response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=10 BORDER=0><BR>");

            // get the current directory
            lastSeparator = filePath.lastIndexOf(File.separatorChar);
            // currentDir keeps its trailing separator so names can be appended directly. Example:
            // filePath "/tests/MyTest.class" gives lastSeparator 6, currentDir "/tests/", path
            // "MyTest.class".
            String currentDir = filePath.substring(0, lastSeparator + 1);

            // determine name of the ZIP archive
            path = filePath.substring(lastSeparator + 1);
            int dotPos = path.lastIndexOf(".");
            // The archive name is the program name without its last extension; for "MyTest.class"
            // dotPos is 6 and archiveName is "MyTest". The file name must contain a period here,
            // since substring(0, -1) throws StringIndexOutOfBoundsException.
            String archiveName = path.substring(0, dotPos);

            // get all file names which are added to the ZIP archive
            Vector zipVector = new Vector();
            // Every parameter whose name starts with "zipVector" (zipVector0, zipVector1, … as
            // numbered by the zip form) contributes one file name; the numbering itself is not
            // used, only the prefix.
            parameterNames = request.getParameterNames();
            // For "/tests/MyTest.class" this is "MyTest_ExternalResources.xml"; when that name is
            // among the posted files, its declarations are parsed from the current directory so
            // absolute local resource paths can be accepted below.
            String externalResourcesXmlFilename = calcExternalResourcesXmlFileName(filePath);
            loadtestExternalResources = null;
            for (i = 0; i < parameterNames.length; i++) {
                if (parameterNames[i].startsWith("zipVector")) {
                    zipVector.addElement(request.getParameterString(parameterNames[i]));
                    if (request.getParameterString(parameterNames[i]).compareTo(externalResourcesXmlFilename) == 0) {
                        // The XML is only loaded when it is itself one of the files being zipped;
                        // otherwise loadtestExternalResources stays null and every name must
                        // resolve inside currentDir.
                        loadtestExternalResources = LoadtestExternalResources.readFromXmlFile(new File(currentDir + externalResourcesXmlFilename));
                    }
                }
            }

            // validate that every file name exists in the current directory
            Vector filesExist = new Vector();
            // filesMissing and filesMissingIsAbsolute are parallel vectors and must be appended
            // together so index i in one matches index i in the other when the error list is
            // printed.
            Vector filesMissing = new Vector();
            Vector filesMissingIsAbsolute = new Vector();
            // A name counts as present relative to the directory only if the file exists and its
            // canonical path lies under currentDir; failing that, a name that the XML declares as
            // a local file resource is tried as an absolute path. filesExist receives full paths
            // either way, ready for opening.
            for (i = 0; i < zipVector.size(); i++) {
                if ((new File(currentDir + (String) zipVector.elementAt(i))).exists() != true
                        || !isInsideDirectory(new File(currentDir), new File(currentDir + (String) zipVector.elementAt(i)))) {

                    // check if file is part of local resources and exists as absolute path 
                    if (loadtestExternalResources != null && loadtestExternalResources.containsLocalFileResource((String) zipVector.elementAt(i))) {
                        if ((new File((String) zipVector.elementAt(i))).exists() != true) {
                            filesMissing.addElement(zipVector.elementAt(i));
                            filesMissingIsAbsolute.addElement(new Boolean(true));
                        } else {
                            filesExist.addElement((String) zipVector.elementAt(i));
                        }

                    } else {

                        // add to missing files, not an external local resource
                        filesMissing.addElement(zipVector.elementAt(i));
                        filesMissingIsAbsolute.addElement(new Boolean(false));
                    }

                } else {
                    // Names that pass the relative check are stored with currentDir prefixed, so
                    // the zip loop can open every entry without knowing where it came from.
                    filesExist.addElement(currentDir + (String) zipVector.elementAt(i));
                }
            }

            // display error in case missing input files were detected
            if (filesMissing.size() > 0) {
                // Any missing file stops the branch before the archive is opened, so no partial
                // ZIP is written; relative names are shown with the directory prefixed, absolute
                // ones as they are.
                response.println("<TABLE BORDER=1 CELLPADDING=10 CELLSPACING=0><TR><TD>");
                response.println("<B><FONT COLOR=RED>Error: Unable to ZIP Files.</FONT></B><BR>");
                response.println("The following files have not been found: ");
                response.println("<UL>");
                for (i = 0; i < filesMissing.size(); i++) {
                    boolean isFileMissingIsAbsolute = ((Boolean) filesMissingIsAbsolute.elementAt(i)).booleanValue();
                    String filePathMissing;
                    if (!isFileMissingIsAbsolute) {
                        // currentDir from above already ends with a separator; the check only adds
                        // one when it is absent before joining the relative name for display.
                        String absolutePath = currentDir;
                        if (absolutePath.endsWith(File.separator) != true)
                            absolutePath += File.separator;
                        filePathMissing = absolutePath + (String) filesMissing.elementAt(i);
                    } else {
                        filePathMissing = (String) filesMissing.elementAt(i);
                    }
                    response.println("<LI><B><FONT COLOR=RED>" + Lib.toHtmlText(filePathMissing) + "</B></FONT></LI>");
                }
                response.println("</UL>");
                response.println("Please copy the missing files to the directory or create the files manually.");
                response.println("</TD></TR></TABLE>");

                // show HTML footer
                htmlFooter(response);
                return;
            }

            // execute ZIP
            zos = new ZipOutputStream(new FileOutputStream(currentDir + archiveName + ".zip"));
            for (i = 0; i < filesExist.size(); i++) {
                File file = new File((String) filesExist.elementAt(i));
                // Each entry is named by the file's base name only, so files taken from absolute
                // paths land at the archive root beside the others; ZipOutputStream rejects a
                // second entry with the same name by throwing ZipException.
                zos.putNextEntry(new ZipEntry(file.getName()));
                bis = new BufferedInputStream(new FileInputStream((String) filesExist.elementAt(i)));
                // Copies the file in 8 KB chunks; read returns the number of bytes filled or -1 at
                // end of file, and only the filled part of the buffer is written.
                byte buffer[] = new byte[8192];
                while ((c = bis.read(buffer)) != -1) {
                    zos.write(buffer, 0, c);
                }
                bis.close();
                zos.closeEntry();
            }
            zos.close();
            // The new archive's path becomes filePathB64 of the continue form, so the next request
            // sees a ZIP file and takes the zipped-program route of the form branch.
            zipFilePathB64 = Base64Encoder.encodeForCGI(currentDir + archiveName + ".zip");

            // continue button
            response.println("<FORM NAME=\"zipContinueForm\" style=\"display: inline\" ACTION=\"" + request.getRequest() + "\" METHOD=\"GET\">");
            response.println("<INPUT TYPE=HIDDEN NAME=\"selectDirB64\" VALUE=\"" + Lib.toHtmlText(selectDirB64) + "\">");
            response.println("<INPUT TYPE=HIDDEN NAME=\"filePathB64\" VALUE=\"" + zipFilePathB64 + "\">");
            response.println("<INPUT TYPE=SUBMIT NAME=\"zipzipContinueFormSubmit\" style=\"font-weight:bold\" VALUE=\"&#062;&#062; Continue\">");
            response.println("</FORM>");

            // Java Script to submit form automatically
            response.println("<script type=\"text/javascript\">");
            response.println("<!--");
            // The script focuses and submits the form at once, so the user passes straight on to
            // the parameter form; the visible button remains for browsers that do not run the
            // script.
            response.println("document.zipContinueForm.zipzipContinueFormSubmit.focus();");
            response.println("document.zipContinueForm.submit();");
            response.println("// -->");
            response.println("</script>");

            // show HTML footer
            htmlFooter(response);
            return;
        }

        // show the input parameter
        if (action.length() == 0) {
            // Form branch: works out the class behind filePath and its declared user input fields,
            // then either shows the zip proposal, a version error, or the full parameter form.
            String zipFilePath;
            UserInputField userInputFields[];
            String compiledProxySnifferVersion;

            // retrieve class details
            File file = new File(filePath);
            // className starts as the plain file name and is replaced by the real class name when
            // the file is an archive.
            className = file.getName();
            // zipFilePath is the path of the resource XML beside the program, not an archive path:
            // "/tests/MyTest.class" gives "/tests/MyTest_ExternalResources.xml"; the next line
            // keeps just the bare XML name for lookups inside an archive.
            zipFilePath = calcExternalResourcesXmlFilePath(filePath);
            loadtestExternalLocalResourcesXml = calcExternalResourcesXmlFileName(className);
            // Zipped programs carry their resource declarations as an entry inside the archive, so
            // the XML is read from the archive data rather than from disk; for "MyTest.zip" the
            // entry looked for is "MyTest_ExternalResources.xml".
            if (PopupDirectoryNavigatorMime.isZipFile(className) == true) {

                // retrieve external resources from ZIP archive
                LoadtestExternalResources resources = null;
                ZipArchive zipArchive = new ZipArchive(filePath);
                zipArchive.read();
                if (zipArchive.containsZipArchiveFileName(loadtestExternalLocalResourcesXml) == true) {
                    resources = LoadtestExternalResources.readFromXml(zipArchive.getZipArchiveFileData(loadtestExternalLocalResourcesXml));
                }

                // retrieve class information
                try {
                    // Both Exception and Error are caught so that a class which fails to load or
                    // link is reported as text and the page still closes with the footer instead
                    // of the request failing.
                    loadTestProgram = new PopupDirectoryNavigatorMimeZippedLoadTestProgram(file, resources);
                } catch (Exception exceptionMe) {
                    response.println("<PRE>" + exceptionMe + "</PRE>");
                    htmlFooter(response);
                    return;
                } catch (Error errorMe) {
                    response.println("<PRE>" + errorMe + "</PRE>");
                    htmlFooter(response);
                    return;
                }
                // An archive never takes the zip proposal below, because its dependencies are
                // already bundled; only these three values are needed from it.
                className = loadTestProgram.getClassName();
                userInputFields = loadTestProgram.getUserInputFields();
                compiledProxySnifferVersion = loadTestProgram.getCompiledProxySnifferVersion();

            } else {
                // A plain class takes its resource declarations from the XML beside it on disk;
                // the null check further down treats a missing declaration object as having no
                // local resources.
                LoadtestExternalResources resources = LoadtestExternalResources.readFromXmlFile(new File(zipFilePath));
                byte classBytecode[] = PopupDirectoryNavigatorClassLoader.readFileBytes(file);
                PopupDirectoryNavigatorClassLoader loadTestClassLoader = new PopupDirectoryNavigatorClassLoader(resources);
                try {
                    // The bytecode must be defined in this loader before the extract and getter
                    // calls, which inspect the defined class; the later getters for input file
                    // fields, plug-ins and data files rely on the same definition.
                    loadTestClassLoader.defineClass(null, classBytecode);
                    userInputFields = loadTestClassLoader.extractUserInputFields();
                    compiledProxySnifferVersion = loadTestClassLoader.getCompiledProxySnifferVersion();
                } catch (Exception extractMe) {
                    response.println("<PRE>" + extractMe + "</PRE>");
                    htmlFooter(response);
                    return;
                } catch (Error errorMe) {
                    response.println("<PRE>" + errorMe + "</PRE>");
                    htmlFooter(response);
                    return;
                }
                Field inputFileFields[] = loadTestClassLoader.getVarInputFileReaders();
                String pluginFileNames[] = loadTestClassLoader.getPluginClasses();
                String dataFileNames[] = loadTestClassLoader.getLargeASCIIrequestExternalFileNames();
                // An empty array stands in when there are no declarations, so the length checks
                // and loops below need no separate null test.
                LoadtestExternalLocalResourcesDataRecord loadtestExternalLocalResources[] = new LoadtestExternalLocalResourcesDataRecord[0];
                if (resources != null) {
                    loadtestExternalLocalResources = resources.getLocalResources();
                }

                // check if the load test program must be zipped before it can be executed
                if (inputFileFields.length > 0 || pluginFileNames.length > 0 || dataFileNames.length > 0 || loadtestExternalLocalResources.length > 0 || resources != null) {
                    // Collects, in display order, the names that the zip form posts back as
                    // zipVector0, zipVector1, …; the program name below is the class name without
                    // its six-character ".class" suffix.
                    Vector zipVector = new Vector();

                    // determine the load test name
                    path = className.substring(0, className.length() - 6);

                    // show headline of the HTML file
                    response.println("<SPAN CLASS=\"subtit\">Start Load Test: " + path + "</SPAN><BR>");
                    response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=10 BORDER=0><BR>");

                    // show description 
                    response.print("<B><FONT COLOR=RED>This load test program must first be zipped with other files before it can be executed.</FONT><BR>");
                    response.print("</B>Click on the &quot;&#062;&#062; ZIP and execute...&quot; button below to combine the compiled load test program together with ");
                    // Builds one joined sentence from the present dependency kinds; with input
                    // files and plug-ins only the text is "the Input File(s) and the Plug-In(s)".
                    String str = "";
                    if (inputFileFields.length > 0)
                        str += "the Input File(s)";
                    if (pluginFileNames.length > 0) {
                        if (str.length() > 0)
                            str += " and ";
                        str += "the Plug-In(s)";
                    }
                    if (dataFileNames.length > 0) {
                        if (str.length() > 0)
                            str += " and ";
                        str += "the Data Files for large XML, SOAP and ASCII requests";
                    }
                    if (loadtestExternalLocalResources.length > 0) {
                        if (str.length() > 0)
                            str += " and ";
                        str += "External Local Resources";
                    }
                    if (resources != null) {
                        if (str.length() > 0)
                            str += " and ";
                        str += "the declarations for External Resources";
                    }
                    response.print(str);
                    response.println(" to a ZIP archive.<P>");
                    response.println("<TABLE BORDER=0 CELLPADDING=2 CELLSPACING=2>");

                    // create ZIP archive name
                    String archiveName = "";
                    // Only used for display; dotPos > 0 skips names that start with a period, and
                    // "MyTest.class" shows as "MyTest.zip". The doZip branch computes the real
                    // name again from filePath.
                    int dotPos = className.lastIndexOf(".");
                    if (dotPos > 0)
                        archiveName = className.substring(0, dotPos) + ".zip";

                    // show ZIP archive name
                    if (archiveName.length() > 0) {
                        response.println("<TR BGCOLOR=\"#CCCCCC\">");
                        response.println("<TD VALIGN=TOP>&nbsp;<B>New Zip Archive:</B>&nbsp;</TD>");
                        response.println("<TD VALIGN=TOP>&nbsp;<B>" + archiveName + "</B>&nbsp;</TD>");
                        response.println("</TR>");
                    }

                    // show load test program
                    zipVector.addElement(className);
                    response.println("<TR BGCOLOR=\"#EEEEEE\">");
                    response.println("<TD VALIGN=TOP>&nbsp;<B>Load Test Program:</B>&nbsp;</TD>");
                    response.println("<TD VALIGN=TOP>&nbsp;" + className + "&nbsp;</TD>");
                    response.println("</TR>");

                    // show input file names and add them to the zip vector
                    if (inputFileFields.length > 0) {
                        response.println("<TR BGCOLOR=\"#EEEEEE\">");
                        // The label cell spans as many rows as there are entries; the first entry
                        // shares the row with the label and each later one opens its own row,
                        // which keeps the table rectangular.
                        response.println("<TD VALIGN=TOP ROWSPAN=" + inputFileFields.length + ">&nbsp;<B>Input Files:</B>&nbsp;</TD>");
                        for (int i = 0; i < inputFileFields.length; i++) {
                            // Input file names are derived from the field names of the class, such
                            // as field "users_csv" becoming "users.csv".
                            zipVector.addElement(inputFileFieldToFileName(inputFileFields[i]));
                            if (i > 0)
                                response.println("<TR BGCOLOR=\"#EEEEEE\">");
                            response.println("<TD VALIGN=TOP>&nbsp;" + inputFileFieldToFileName(inputFileFields[i]) + "&nbsp;</TD></TR>");
                        }
                    }

                    // show plugin names and add them to the zip vector
                    if (pluginFileNames.length > 0) {
                        response.println("<TR BGCOLOR=\"#EEEEEE\">");
                        response.println("<TD VALIGN=TOP ROWSPAN=" + pluginFileNames.length + ">&nbsp;<B>Plug-ins:</B>&nbsp;</TD>");
                        for (int i = 0; i < pluginFileNames.length; i++) {
                            // Plug-ins are listed by class name, so ".class" is appended to get
                            // the file that has to be zipped.
                            zipVector.addElement(pluginFileNames[i] + ".class");
                            if (i > 0)
                                response.println("<TR BGCOLOR=\"#EEEEEE\">");
                            response.println("<TD VALIGN=TOP>&nbsp;" + pluginFileNames[i] + ".class" + "&nbsp;</TD></TR>");
                        }
                    }

                    // show data file names and add them to the zip vector
                    if (dataFileNames.length > 0) {
                        response.println("<TR BGCOLOR=\"#EEEEEE\">");
                        response.println("<TD VALIGN=TOP ROWSPAN=" + dataFileNames.length + ">&nbsp;<B>"
                                + "Data Files for large XML, SOAP and ASCII requests:</B>&nbsp;</TD>");
                        for (int i = 0; i < dataFileNames.length; i++) {
                            zipVector.addElement(dataFileNames[i]);
                            if (i > 0)
                                response.println("<TR BGCOLOR=\"#EEEEEE\">");
                            response.println("<TD VALIGN=TOP>&nbsp;" + dataFileNames[i] + "&nbsp;</TD></TR>");
                        }
                    }

                    // show external local resources and add them to the zip vector
                    if (loadtestExternalLocalResources.length > 0) {
                        response.println("<TR BGCOLOR=\"#EEEEEE\">");
                        response.println("<TD VALIGN=TOP ROWSPAN=" + loadtestExternalLocalResources.length + ">&nbsp;<B>"
                                + "External Local Resources:</B>&nbsp;</TD>");
                        for (int i = 0; i < loadtestExternalLocalResources.length; i++) {
                            // Local resource paths are added as declared and may be absolute;
                            // doZip accepts such a name only when the declaration XML is among the
                            // files posted back.
                            zipVector.addElement(loadtestExternalLocalResources[i].getLocalFilePath());
                            if (i > 0)
                                response.println("<TR BGCOLOR=\"#EEEEEE\">");
                            response.println("<TD VALIGN=TOP>&nbsp;" + Lib.toHtmlText(loadtestExternalLocalResources[i].getLocalFilePath()) + "&nbsp;</TD></TR>");
                        }
                    }

                    // show the name of the loadtest resources XML file
                    if (resources != null) {
                        response.println("<TR BGCOLOR=\"#EEEEEE\">");
                        response.println("<TD VALIGN=TOP ROWSPAN=" + 1 + ">&nbsp;<B>"
                                + "XML File for External Resources:</B>&nbsp;</TD>");
                        // Including the XML by its bare name lets doZip find it in the posted list
                        // and parse it, and later puts it into the archive where the form and
                        // start branches look it up.
                        zipVector.addElement(loadtestExternalLocalResourcesXml);
                        response.println("<TD VALIGN=TOP>&nbsp;" + Lib.toHtmlText(loadtestExternalLocalResourcesXml) + "&nbsp;</TD></TR>");
                    }
                    response.println("</TABLE>");

                    // spacer lines
                    response.println("&nbsp;<BR>");

                    // ZIP button
                    response.println("<FORM NAME=\"zipForm\" style=\"display: inline\" ACTION=\"" + request.getRequest() + "\" METHOD=\"POST\">");
                    response.println("<INPUT TYPE=HIDDEN NAME=\"selectDirB64\" VALUE=\"" + Lib.toHtmlText(selectDirB64) + "\">");
                    response.println("<INPUT TYPE=HIDDEN NAME=\"filePathB64\" VALUE=\"" + Lib.toHtmlText(filePathB64) + "\">");
                    response.println("<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"doZip\">");
                    for (int i = 0; i < zipVector.size(); i++) {
                        response.println("<INPUT TYPE=HIDDEN NAME=\"zipVector" + i + "\" VALUE=\"" + (String) zipVector.elementAt(i) + "\">");
                    }
                    response.println("<INPUT TYPE=SUBMIT NAME=\"zipFormSubmit\" style=\"font-weight:bold\" VALUE=\"&#062;&#062; ZIP and execute...\">");
                    response.println("</FORM>");

                    // separating Line
                    response.println("<BR>&nbsp;<BR><HR class=\"almostBlackHR\">");
                    response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=4 BORDER=0><BR>");
                    // Purely informational text and illustrations below the button; they do not
                    // affect any request parameter.
                    response.println("Note: executable ZIP archives are can also be created manually using the ZIP icon <IMG SRC=\"/syteto/webadmininterface/htdocs/fileZipSmall.gif\" WIDTH=14 HEIGHT=14> inside Project Navigator. ");
                    response.println("Hint: You only have to <B>create the ZIP archive once</B>; afterwards, you can just start the zipped load test program. "
                            + "If the date of one of the files which has been added to the ZIP archive is newer than the date of archive itself, "
                            + "you will be asked, at the start of the load test, if the archive should be <B>automatically re-zipped</B>.<BR>");
                    response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=4 BORDER=0><BR>");
                    response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
                    response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/helpZipInputFile1.gif\" WIDTH=600 HEIGHT=221 BORDER=0></TD>");
                    response.println("<TD>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</TD>");
                    response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/helpZipInputFile3.gif\" WIDTH=140 HEIGHT=60 BORDER=0></TD>");
                    response.println("</TR></TABLE>");

                    // set focus to submit button
                    response.println("<script type=\"text/javascript\">");
                    response.println("<!--");
                    // Focus only, no automatic submit: zipping here waits for the user to confirm.
                    response.println("document.zipForm.zipFormSubmit.focus();");
                    response.println("// -->");
                    response.println("</script>");

                    // show HTML footer
                    htmlFooter(response);
                    return;
                }
            }

            // load test program is does not need archiving: show test execute options
            path = className.substring(0, className.length() - 6);
            // path is the program name shown in headlines and used as the default template file
            // name; className ends with ".class" in both the plain and archive routes, and its six
            // characters are dropped.
            response.println("<SPAN CLASS=\"subtit\">Execute Load Test Job: " + "<FONT COLOR=RED>" + path + "</FONT></SPAN><BR>");
            response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=10 BORDER=0><BR>");

            // check if program version is at least V4.6-Z (if known)
            if (compiledProxySnifferVersion != null && compiledProxySnifferVersion.compareTo("V4.6-Z") < 0) {
                response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 class=\"blackBorderTable\" WIDTH=\"70%\"><TR><TD "
                        + "style=\"border-width: 1px; border-color:#000000; border-style: solid; "
                        + "padding-top: 8px; padding-bottom: 8px; padding-left: 8px; padding-right: 8px; "
                        + "background-color:#F0C9C9\">");
                response.println("<B style=\"background-color:#FFFFFF\"><FONT COLOR=\"RED\">&nbsp;Error:</FONT> "
                        + "Incompatible old version of load test program.&nbsp;</B><BR>");
                response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=10 BORDER=0><BR>");
                response.println("<B>Explanation:</B> This load test program was generated by ZebraTester version " + compiledProxySnifferVersion + ", "
                        + "but your current version " + "V5.4-I" + " of ZebraTester requires that the load test program "
                        + "is generated at least with version " + "V4.6-Z" + ".<BR>");
                response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=10 BORDER=0><BR>");
                response.println("<B>Suggested Workaround:</B> Load the recorded session (*.prxdat file) of your "
                        + "load test program into ZebraTester and then generate the load test program again. After that you can execute the load test.<BR>");
                response.println("</TD></TR></TABLE>");

                // show HTML footer
                htmlFooter(response);
                return;
            }

            // show the form
            response.println("<FORM NAME=\"loadTestInput\" style=\"display: inline\" ACTION=\"" + request.getRequest() + "\" METHOD=\"POST\">");
            response.println("<INPUT TYPE=HIDDEN NAME=\"selectDirB64\" VALUE=\"" + Lib.toHtmlText(selectDirB64) + "\">");
            response.println("<INPUT TYPE=HIDDEN NAME=\"filePathB64\" VALUE=\"" + Lib.toHtmlText(filePathB64) + "\">");
            response.println("<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"start\">");

            // Border Table
            response.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=0 "
                    + "style=\"border-width:1px; border-color:#000000; border-style:solid;\"><TR><TD>");

            // show title of the subtable
            response.println("<TABLE BORDER=0 CELLPADDING=2 CELLSPACING=1>");
            // With declared user input fields each row has five cells (label, control, spacer,
            // field label, field input); without them only the two base cells, and the header rows
            // span that count.
            int nColSpan = 2;
            if (userInputFields.length >= 1)
                nColSpan = 5;
            response.println("<TR BGCOLOR=\"#7CC7F0\" "
                    + "style=\"background-image:url(/syteto/webadmininterface/htdocs/blueHeaderBackground.gif)\">");
            response.println("<TD NOWRAP COLSPAN=" + nColSpan + " HEIGHT=22>");
            response.print("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
            response.print("<TD NOWRAP>&nbsp;<B>Load Test Input Parameter</B>&nbsp;&nbsp;"
                    + "<A HREF=\"javascript:PopupHelpInputParameter()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/smallInfoTransp.gif\" WIDTH=13 "
                    + "HEIGHT=11 BORDER=0 TITLE=\"Help\"></A>&nbsp;</TD>");

            // select file name for saving test parameters as template
            String loadTestTemplateDefaultFileName = path + ".xml";
            response.print("<TD NOWRAP WIDTH=100%>&nbsp;</TD>");
            response.print("<TD NOWRAP><INPUT TYPE=CHECKBOX NAME=\"saveTemplate\" VALUE=\"1\" CHECKED>");
            response.print("<TD NOWRAP>&nbsp;save as template&nbsp;&nbsp;</TD>");
            response.print("<TD NOWRAP class=\"smallFormText\"><INPUT TYPE=TEXT class=\"smallFormTextInputPlain\" "
                    + "NAME=\"templateFileName\" VALUE=\"" + loadTestTemplateDefaultFileName + "\" SIZE=\"30\" MAXLENGTH=\"50\"></TD>");

            response.println("</TR></TABLE>");
            response.println("</TD>");
            response.println("</TR>");

            // separator line
            response.println("<TR BGCOLOR=\"#666666\">");
            response.println("<TD NOWRAP COLSPAN=" + nColSpan + ">"
                    + "<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=1 BORDER=0></TD>");
            response.println("</TR>");

            // determine the execution agent
            ExecAgentClusterList list = new ExecAgentClusterList();
            // A separate copy of the cluster list is read here only to fill the options; the start
            // branch reads the list again when it resolves the chosen id.
            ExecAgentClusterList.readFromDisk(list);
            response.println("<TR>");
            response.println("<TD NOWRAP BGCOLOR=\"#EEEEEE\">&nbsp;Execute Test from&nbsp;&nbsp;</TD>");
            response.println("<TD NOWRAP BGCOLOR=\"#EEEEEE\">&nbsp;<SELECT NAME=\"execAgentId\" SIZE=\"1\">");
            // Clusters and hosts are offered in one select, so a cluster id and an agent id travel
            // back in the same execAgentId parameter.
            displayExecAgentOptions(response, list, dataList, guiKey);
            response.println("</SELECT>&nbsp;</TD>");
            if (userInputFields.length >= 1) {
                // The spacer cell spans the fourteen parameter rows, each of which calls
                // displayUserInputField with an index from 0 to 13, so only the first fourteen
                // declared fields receive an input cell.
                response.println("<TD ROWSPAN=14>&nbsp;</TD>");
            }
            // Each parameter row ends with the idx-th user field, or two blank cells when fewer
            // fields exist, keeping every row at the same width.
            displayUserInputField(response, userInputFields, 0);
            response.println("</TR>");

            // display options for concurrentUsers
            response.println("<TR>");
            response.print("<TD NOWRAP BGCOLOR=\"#CCCCCC\">&nbsp;<B>Number of Concurrent Users</B>");
            response.println("&nbsp;&nbsp;</TD>");
            response.println("<TD NOWRAP BGCOLOR=\"#CCCCCC\"><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
            response.print("<TD NOWRAP>&nbsp;<SELECT NAME=\"concurrentUsers\" SIZE=\"1\">");
            // Options and preselection depend on the key; a demo-only key stops the list at 29,000
            // users.
            displayConcurrentUsersOptions(response, concurrentUsers, guiKey);
            response.println("</SELECT>&nbsp;</TD>");

            // indicate limited functionality for LITE version in table cell
            if (guiKey.isOnlyDemo()) {
                response.println("<TD NOWRAP CLASS=\"foot\" "
                        + "style=\"padding-left:12px; padding-right:4px; color:#F10101\">"
                        + "Free Edition: Local Exec Agent max. 20 Users,"
                        + "<BR>"
                        + "Global Cloud load generators max. "
                        + "20 * 1,000 Users "
                        + "<A HREF=\"javascript:PopupCloudOffer()\" TITLE=\"Further Information (external link)\"><IMG SRC=\"/syteto/webadmininterface/htdocs/smallInfoTransp.gif\" WIDTH=13 "
                        + "HEIGHT=11 BORDER=0></A>"
                        + "</TD>");
            }
            response.println("</TR></TABLE></TD>");
            displayUserInputField(response, userInputFields, 1);

            // display options for testDuration
            response.println("</TR>");
            response.println("<TR BGCOLOR=\"#CCCCCC\">");
            response.print("<TD NOWRAP>&nbsp;<B>Load Test Duration</B>");
            response.println("&nbsp;&nbsp;</TD>");
            response.println("<TD NOWRAP BGCOLOR=\"#CCCCCC\"><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
            // Changing duration or loop count triggers the client-side sampling interval and
            // sampling rate corrections printed in the header.
            response.print("<TD NOWRAP>&nbsp;<SELECT NAME=\"testDuration\" SIZE=\"1\" onChange=\"checkStatisticSamplingInterval()\">");
            displayTestDurationOptions(response, testDuration, guiKey);
            response.println("</SELECT>&nbsp;</TD>");

            // indicate limited functionality for LITE version
            if (guiKey.isOnlyDemo()) {
                response.println("<TD NOWRAP CLASS=\"foot\" "
                        + "style=\"padding-left:12px; padding-right:4px; color:#F10101\">"
                        + "Free Edition: Local Exec Agent max. 10 Minutes,"
                        + "<BR>"
                        + "Global Cloud load generators = unlimited"
                        + "</TD>");
            }
            response.println("</TR></TABLE></TD>");
            displayUserInputField(response, userInputFields, 2);

            // display options for loopsPerUser
            response.println("</TR>");
            response.println("<TR BGCOLOR=\"#CCCCCC\">");
            response.println("<TD NOWRAP>&nbsp;<B>Max. Loops per User</B>&nbsp;&nbsp;</TD>");
            response.println("<TD NOWRAP>&nbsp;<SELECT NAME=\"loopsPerUser\" SIZE=\"1\" onChange=\"checkStatisticSamplingInterval()\">");

            // 0 stands for unlimited loops and is the first option.
            displayLoopsPerUserOptions(response, loopsPerUser, guiKey);
            response.println("</SELECT>&nbsp;</TD>");
            displayUserInputField(response, userInputFields, 3);

            // display options for startupDelayPerUser
            response.println("</TR>");
            response.println("<TR BGCOLOR=\"#CCCCCC\">");
            response.println("<TD NOWRAP>&nbsp;<B>Startup Delay per User</B>&nbsp;&nbsp;</TD>");
            response.println("<TD NOWRAP>&nbsp;<SELECT NAME=\"startupDelayPerUser\" SIZE=\"1\">");
            // Values are in milliseconds, per the unit printed after the select.
            displayStartupDelayPerUserOptions(response, startupDelayPerUser);
            response.println("</SELECT>&nbsp;&nbsp;Milliseconds&nbsp;</TD>");
            displayUserInputField(response, userInputFields, 4);

            // display options for downlinkBandwidth / uplinkBandwidth
            response.println("</TR>");
            response.println("<TR BGCOLOR=\"#EEEEEE\">");
            response.println("<TD NOWRAP>&nbsp;Max. Network Bandwidth per User&nbsp;&nbsp;</TD>");
            response.println("<TD NOWRAP><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
            response.println("<TD NOWRAP>&nbsp;<SELECT NAME=\"downlinkBandwidth\" SIZE=\"1\">");
            // Values are in Kbps and 0 means unlimited; the start branch appends -downlink and
            // -uplink only for values above 0.
            displayDownlinkBandwidthOptions(response, downlinkBandwidth);
            response.println("</SELECT>&nbsp;</TD>");
            response.println("<TD NOWRAP>Downlink&nbsp;&nbsp;</TD>");
            response.println("<TD NOWRAP>&nbsp;<SELECT NAME=\"uplinkBandwidth\" SIZE=\"1\">");
            displayUplinkBandwidthOptions(response, uplinkBandwidth);
            response.println("</SELECT>&nbsp;</TD>");
            response.println("<TD NOWRAP>Uplink&nbsp;</TD>");
            response.println("</TR></TABLE></TD>");
            displayUserInputField(response, userInputFields, 5);

            // display options for requestTimeout
            response.println("</TR>");
            response.println("<TR BGCOLOR=\"#EEEEEE\">");
            response.println("<TD NOWRAP>&nbsp;Request Timeout per URL&nbsp;&nbsp;</TD>");
            response.println("<TD NOWRAP>&nbsp;<SELECT NAME=\"requestTimeout\" SIZE=\"1\">");
            displayRequestTimeoutOptions(response, requestTimeout);
            response.println("</SELECT>&nbsp;&nbsp;Seconds&nbsp;</TD>");
            displayUserInputField(response, userInputFields, 6);

            // display options for maxErrorSnapshots
            response.println("</TR>");
            response.println("<TR BGCOLOR=\"#EEEEEE\">");
            response.println("<TD NOWRAP>&nbsp;Max. Error-Snapshots&nbsp;&nbsp;</TD>");
            response.println("<TD NOWRAP>&nbsp;<SELECT NAME=\"maxErrorSnapshots\" SIZE=\"1\">");
            // Negative option values encode a memory limit in MB and positive ones a snapshot
            // count per URL; the start branch translates both into switches.
            displayMaxErrorSnapshots(response, maxErrorSnapshots);
            response.println("</SELECT>&nbsp;</TD>");
            displayUserInputField(response, userInputFields, 7);

            // display options for statisticSamplingInterval
            response.println("</TR>");
            response.println("<TR BGCOLOR=\"#EEEEEE\">");
            response.println("<TD NOWRAP>&nbsp;Statistic Sampling Interval&nbsp;&nbsp;</TD>");
            response.println("<TD NOWRAP>&nbsp;<SELECT NAME=\"statisticSamplingInterval\" SIZE=\"1\">");
            // The default interval differs for demo-only keys, see
            // displayRequestStatisticSamplingIntervalOptions.
            displayRequestStatisticSamplingIntervalOptions(response, statisticSamplingInterval, guiKey);
            response.println("</SELECT>&nbsp;&nbsp;Seconds&nbsp;</TD>");
            displayUserInputField(response, userInputFields, 8);

            // display options for percPage
            response.println("</TR>");
            response.println("<TR BGCOLOR=\"#EEEEEE\">");
            response.println("<TD NOWRAP>&nbsp;Additional Sampling Rate per Page Call&nbsp;&nbsp;</TD>");
            // Changing either sampling rate only triggers an alert with a suggested value; the
            // rates are adjusted automatically only through checkStatisticSamplingInterval.
            response.println("<TD NOWRAP>&nbsp;<SELECT NAME=\"percentilePageSamplingPercent\" SIZE=\"1\" onChange=\"checkSamplingRatePerPageCall()\">");
            displayPercentilePageOptions(response, percentilePageSamplingPercent);
            response.println("</SELECT>&nbsp;</TD>");
            displayUserInputField(response, userInputFields, 9);

            // display options for percUrl
            response.println("</TR>");
            response.println("<TR BGCOLOR=\"#EEEEEE\">");
            response.println("<TD NOWRAP>&nbsp;Additional Sampling Rate per URL Call&nbsp;&nbsp;</TD>");
            response.println("<TD NOWRAP><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
            response.println("<TD NOWRAP>&nbsp;<SELECT NAME=\"percentileUrlSamplingPercent\" SIZE=\"1\" onChange=\"checkSamplingRatePerUrlCall()\">");
            displayPercentileUrlOptions(response, percentileUrlSamplingPercent, guiKey);
            response.println("</SELECT>&nbsp;</TD>");
            response.println("<TD NOWRAP><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
            response.println("<TD NOWRAP>&nbsp;&nbsp;&nbsp;Add&nbsp;&nbsp;</TD>");
            response.println("<TD NOWRAP><A HREF=\"javascript:PopupHelpAdditionalUrlSampling()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/smallInfoTransp.gif\" WIDTH=13 "
                    + "HEIGHT=11 BORDER=0 TITLE=\"Help\"></A></TD>");
            response.println("<TD NOWRAP>&nbsp;</TD>");
            response.println("</TR></TABLE></TD>");
            response.println("<TD NOWRAP>&nbsp;<SELECT NAME=\"percentileUrlSamplingPercentAddOption\" SIZE=\"1\">");
            // The add-option codes are passed on as -percurlopt only when above 0.
            displayPercentileUrlAddOptions(response, percentileUrlSamplingPercentAddOption);
            response.println("</SELECT>&nbsp;</TD>");
            response.println("</TR></TABLE></TD>");
            displayUserInputField(response, userInputFields, 10);

            // display options for debug
            response.println("</TR>");
            response.println("<TR BGCOLOR=\"#EEEEEE\">");
            response.println("<TD NOWRAP>&nbsp;Debug Options&nbsp;&nbsp;</TD>");
            response.println("<TD NOWRAP>&nbsp;<SELECT NAME=\"debugOptions\" SIZE=\"1\">");
            // The key decides whether the SSL handshake debug entry is offered.
            displayDebugOptions(response, debugOptions, guiKey);
            response.println("</SELECT>&nbsp;</TD>");
            displayUserInputField(response, userInputFields, 11);

            // display options for additional options
            response.println("</TR>");
            // restore default options from last usage
            if (additionalOptions.length() == 0)
                additionalOptions = WebAdminHashtable.getString("LoadTestAdditionalOptions", "");
            // An empty additional-options text is refilled with the last stored value before it is
            // written into the field.
            response.println("<TR BGCOLOR=\"#EEEEEE\">");
            response.println("<TD NOWRAP><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
            response.println("<TD NOWRAP>&nbsp;Additional Options&nbsp;&nbsp;</TD>");
            response.println("<TD NOWRAP><A HREF=\"javascript:PopupHelpAdditionalOptions()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/smallInfoTransp.gif\" WIDTH=13 "
                    + "HEIGHT=11 BORDER=0 TITLE=\"Help\"></A></TD>");
            response.println("</TR></TABLE></TD>");
            response.println("<TD NOWRAP><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
            response.println("<TD NOWRAP>&nbsp;<INPUT TYPE=TEXT SIZE=28 MAXLENGTH=512 NAME=\"additionalOptions\" VALUE=\"" + Lib.toHtmlText(additionalOptions) + "\">&nbsp;</TD>");
            response.println("<TD NOWRAP>&nbsp;&nbsp;&nbsp;&nbsp;SSL&nbsp;</TD>");
            response.println("<TD NOWRAP>&nbsp;<SELECT NAME=\"sslOptions\" SIZE=\"1\">");
            // The SSL select always gets an empty selection, so the preselected entry comes from
            // the stored LoadTestSslOptions value (default "all"), not from the submitted
            // sslOptions.
            displaySslOptions(response, "");
            response.println("</SELECT>&nbsp;</TD>");
            response.println("</TR></TABLE></TD>");
            displayUserInputField(response, userInputFields, 12);

            // selected Apica PMA monitoring template
            response.println("</TR>");
            response.println("<TR BGCOLOR=\"#EEEEEE\">");
            response.println("<TD NOWRAP><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>"
                    + "<TR><TD NOWRAP>&nbsp;Monitoring Controller Template&nbsp;&nbsp;</TD>"
                    + "<TD NOWRAP><A HREF=\"javascript:PopupHelpMonitoringController()\">"
                    + "<IMG SRC=\"/syteto/webadmininterface/htdocs/smallInfoTransp.gif\" WIDTH=13 "
                    + "HEIGHT=11 BORDER=0 TITLE=\"Help\"></A>&nbsp;&nbsp;</TD></TR></TABLE></TD>");
            // The select markup is built as a string by selectApicaPMAMonitoringTemplateFile; an
            // empty value means no monitoring template.
            response.println("<TD NOWRAP>&nbsp;" + selectApicaPMAMonitoringTemplateFile(pmaTemplateFileName) + "&nbsp;</TD>");
            displayUserInputField(response, userInputFields, 13);

            // buttons
            response.println("</TR>");
            response.println("</TABLE>");
            response.println("</TD></TR></TABLE>");
            response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=14><BR>");

            // display annotation
            response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
            response.println("<TD NOWRAP>&nbsp;<B>Annotation</B>&nbsp;<FONT COLOR=\"RED\"><B>&sup1;</B></FONT>&nbsp;&nbsp;</TD>");
            // The annotation field keeps any submitted text, escaped with Lib.toHtmlText, and the
            // start branch appends it in quotes as -annotation when not empty.
            response.println("<TD NOWRAP><INPUT TYPE=TEXT SIZE=76 MAXLENGTH=78 NAME=\"testRunAnnotation\" VALUE=\"" + Lib.toHtmlText(testRunAnnotation) + "\"></TD>");
            response.println("</TR></TABLE>");
            response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=10><BR>");

            // display submit button
            response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
            // Focused by the script below so Enter submits the form.
            response.println("<TD><INPUT TYPE=SUBMIT style=\"font-weight:bold\" NAME=\"submitButton\" VALUE=\"&#062;&#062;&nbsp;&nbsp;Continue\"></TD>");
            response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=90 HEIGHT=1></TD>");
            response.println("<TD NOWRAP><FONT COLOR=RED><SMALL>" + "&sup1; recommended:&nbsp;&nbsp;will be displayed as hint in Project Navigator" + "</SMALL></FONT></TD>");
            response.println("</TR></TABLE>");
            response.println("</FORM>");

            // set focus to submit button
            response.println("<script type=\"text/javascript\">");
            response.println("<!--");
            response.println("document.loadTestInput.submitButton.focus();");
            response.println("// -->");
            response.println("</script>");
        }

        // execute the command
        if (action.equalsIgnoreCase("start")) {
            // Start branch: classifies the target, saves the optional template, assembles the
            // command line, builds and transmits the job, remembers the settings and redirects to
            // the matching follow-up page.
            boolean isClusterJob;
            ExecAgentClusterList clusterList;
            ExecAgentClusterData clusterData;

            // determine if the job is a cluster job
            clusterList = new ExecAgentClusterList();
            ExecAgentClusterList.readFromDisk(clusterList);
            // clusterData is kept, not just the flag, because the cluster name and the cluster
            // object are needed for the template, the job and the transmission.
            clusterData = clusterList.getCluster(execAgentId);
            isClusterJob = (clusterData != null);

            // get the loadtest command from a ZIP archive
            File file = new File(filePath);
            String filename = file.getName();
            loadTestProgram = null;
            // For an archive the program object is built the same way as in the form branch, and
            // filename becomes the contained class name; for a plain class filename stays the file
            // name. Either way, dropping the last six characters below yields the program name.
            if (PopupDirectoryNavigatorMime.isZipFile(filename) == true) {
                String loadtestExternalResourcesXmlFileName = PopupDirectoryNavigatorStartLoadTestWeblet.calcExternalResourcesXmlFileName(filename);
                LoadtestExternalResources loadtestExternalResources = null;
                ZipArchive zipArchive = new ZipArchive(filePath);
                zipArchive.read();
                if (zipArchive.containsZipArchiveFileName(loadtestExternalResourcesXmlFileName) == true) {
                    loadtestExternalResources = LoadtestExternalResources.readFromXml(zipArchive.getZipArchiveFileData(loadtestExternalResourcesXmlFileName));
                }
                loadTestProgram = new PopupDirectoryNavigatorMimeZippedLoadTestProgram(file, loadtestExternalResources);
                filename = loadTestProgram.getClassName();
            }

            // determine the load test name
            path = filename.substring(0, filename.length() - 6);

            // if recommend option checked: save current parameter settings as template
            if (request.getParameterAsInt("saveTemplate") == 1) {
                // Saves a template only when the checkbox came back as 1 and a non-empty file name
                // was given.
                String templateFileName = request.getParameterString("templateFileName").trim();
                if (templateFileName.length() > 0) {
                    String execAgentDescription, clusterName;
                    LoadTestTemplateXmlData loadtestTemplate;

                    execAgentDescription = "";
                    clusterName = "";
                    if (isClusterJob == true) {
                        // A template records either the cluster name or the single agent's
                        // description, and leaves the other empty.
                        clusterName = clusterData.getClusterName();
                    } else {
                        execAgentDescription = dataList.getDataItem(execAgentId).getDescription();
                    }

                    // save parameters as template
                    loadtestTemplate = new LoadTestTemplateXmlData(request, execAgentDescription, clusterName);
                    // The template path is joined from the navigator directory and the typed name,
                    // and canonicalised by isInsideDirectory; unless it lies under the tests root
                    // from WebAdmin.getMyTestsPath it is not written, and the start continues
                    // without a message.
                    String templateFilePath = selectDir + File.separatorChar + templateFileName;
                    if (isInsideDirectory(new File(WebAdmin.getMyTestsPath()), new File(templateFilePath))) {
                        loadtestTemplate.saveToXml(templateFilePath);
                    }
                }
            }

            // show description on top of the HTML output file 
            if (isClusterJob == false) {
                // Only single-agent jobs get this headline; cluster jobs are sent straight to
                // another page by the script at the end.
                response.println("<SPAN CLASS=\"subtit\">" + "Load Test Job: <FONT COLOR=\"RED\">" + path + "</FONT></SPAN><BR>");
                response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=10"
                        + " BORDER=0><BR>");
            }

            // assemble command from selected checkboxes and text fields
            command = "";
            // User fields come first in the command: the parameter "USER_INPUT_FIELD_host" with
            // value "a b" adds ` -host "a b"`, the prefix replaced by a dash and the value wrapped
            // in double quotes.
            String parameterNames[] = request.getParameterNames();
            for (int i = 0; i < parameterNames.length; i++) {
                if (parameterNames[i].startsWith("USER_INPUT_FIELD_")) {
                    String varName = "-" + parameterNames[i].substring("USER_INPUT_FIELD_".length());
                    String varValue = request.getParameterString(parameterNames[i]);
                    command += " " + varName + " \"" + varValue + "\"";
                }
            }
            // With 10 users, 600 s, timeout 60, delay 200 and unlimited loops this part reads " -u
            // 10 -d 600 -t 60 -sdelay 200 -maxloops 0"; the other values follow in this fixed
            // order.
            command += " -u " + concurrentUsers;
            command += " -d " + testDuration;
            command += " -t " + requestTimeout;
            command += " -sdelay " + startupDelayPerUser;
            command += " -maxloops " + loopsPerUser;
            // Bandwidth 0 is the "unlimited" option, so its switch is left out entirely.
            if (downlinkBandwidth > 0L)
                command += " -downlink " + downlinkBandwidth;
            if (uplinkBandwidth > 0L)
                command += " -uplink " + uplinkBandwidth;
            command += " -sampling " + statisticSamplingInterval;
            command += " -percpage " + percentilePageSamplingPercent;
            command += " -percurl " + percentileUrlSamplingPercent;
            if (percentileUrlSamplingPercentAddOption > 0)
                command += " -percurlopt " + percentileUrlSamplingPercentAddOption;
            // maxErrorSnapshots encodes two settings: -20 gives " -maxerrmem 20" (a 20 MB limit),
            // 0 gives " -maxerrmem -1", and 5 gives " -maxerrsnap 5 -maxerrmem -1". Exactly one of
            // the three branches runs.
            if (maxErrorSnapshots < 0) {
                command += " -maxerrmem " + (maxErrorSnapshots * -1);
            }
            if (maxErrorSnapshots == 0) {
                command += " -maxerrmem -1";
            }
            if (maxErrorSnapshots > 0) {
                command += " -maxerrsnap " + maxErrorSnapshots + " -maxerrmem -1";
            }
            // -nolog is always appended; debug and additional options follow it verbatim as typed.
            command += " -nolog";
            if (debugOptions.length() > 0)
                command += " " + debugOptions;
            if (additionalOptions.length() > 0)
                command += " " + additionalOptions;

            // add selected SSL options if SSL feature of proxy-sniffer is enabled
            if (sslOptions.equalsIgnoreCase("all") == false) {
                // "all" adds nothing; any other choice becomes -ssl only when the key has SSL
                // enabled, and is otherwise dropped from the command.
                if (guiKey.isSslEnabled() == true) {
                    command += " -ssl " + sslOptions;
                }
            }

            // add annotation to be displayed in Project Navigator
            if (testRunAnnotation.length() > 0)
                command += " -annotation " + "\"" + testRunAnnotation + "\"";

            Base64Encoder.encodeForCGI(command);
            ExecAgentJob job;
            ClusterJob clusterJob;
            // loadTestProgram is null only for a plain class, whose bytes are read here and sent
            // with the job; an archive is handed over through the program object.
            if (loadTestProgram == null) {

                // read the entire class file
                int fileLength = (int) file.length();
                byte bytes[] = new byte[fileLength];
                BufferedInputStream in = new BufferedInputStream(new FileInputStream(file));
                int offset = 0, read;
                while ((read = in.read(bytes, offset, fileLength - offset)) != -1) {
                    offset += read;
                    if (offset == fileLength)
                        break;
                }
                in.close();

                // define the locally executed job
                job = null;
                clusterJob = null;
                // Exactly one of job and clusterJob is built and the other stays null; the
                // transmission below picks the matching one by the same isClusterJob flag.
                if (isClusterJob == true) {
                    clusterJob = new ClusterJob(filePath, path, command, bytes, clusterData.getClusterName(), pmaTemplateFileName);
                } else {
                    job = new ExecAgentJob(filePath, path, command, bytes, dataList.getDataItem(execAgentId).getDescription(), pmaTemplateFileName);
                }
            } else {
                job = null;
                clusterJob = null;
                if (isClusterJob == true) {
                    // Archive variants take the program object in place of the name and byte
                    // array.
                    clusterJob = new ClusterJob(filePath, loadTestProgram, command, clusterData.getClusterName(), pmaTemplateFileName);
                } else {
                    job = new ExecAgentJob(filePath, loadTestProgram, command, dataList.getDataItem(execAgentId).getDescription(), pmaTemplateFileName);
                }
            }

            // expect to receive a reply to the transmitted job from the Exec Agent
            ExecAgentConnectDataItem connectData = null;
            ExecAgentNetCmd netCmd = null;
            // jobId stays -1 unless the transmission returns one; it is used only in the redirect
            // URLs after a successful call.
            int jobId = -1;
            try {
                // transmit job to the master controller is job is a cluster job
                if (isClusterJob == true) {
                    // Cluster jobs go to the job controller with the cluster data and the full
                    // agent list; single jobs go to the chosen agent's connect data through
                    // WebAdmin.outboundIpHostFile.
                    JobControllerNetCmd jobNetCmd = new JobControllerNetCmd();
                    jobId = jobNetCmd.transmitJobRequest(clusterJob, clusterData, dataList);
                } else {
                    connectData = dataList.getDataItem(execAgentId);
                    netCmd = new ExecAgentNetCmd(connectData, WebAdmin.outboundIpHostFile);
                    jobId = netCmd.transmitJobRequest(job);
                }
            } catch (Exception errorMe) {
                // On failure the page shows which cluster or host was targeted plus the exception
                // text and ends; the settings below are not stored, so the next form still shows
                // the previous remembered values.
                if (isClusterJob == true) {
                    response.println("<B>Error: unable to define job on cluster " + Lib.toHtmlText(clusterData.getClusterName()) + "</B><BR>");
                } else {
                    response.println("<B>Error: unable to execute job on host " + dataList.getDataItem(execAgentId).getAgentHost() + " ("
                            + Lib.toHtmlText(dataList.getDataItem(execAgentId).getDescription()) + ")</B><BR>");
                }
                response.println("" + errorMe);
                htmlFooter(response);
                return;
            }

            // remember settings
            WebAdminHashtable.putLong("LoadTestExecAgentId", execAgentId);
            WebAdminHashtable.putInt("LoadTestConcurrentUsers", concurrentUsers);
            WebAdminHashtable.putInt("LoadTestTestDuration", testDuration);
            WebAdminHashtable.putInt("LoadTestLoopsPerUser", loopsPerUser);
            WebAdminHashtable.putLong("LoadTestDownlinkBandwidth", downlinkBandwidth);
            WebAdminHashtable.putLong("LoadTestUplinkBandwidth", uplinkBandwidth);
            WebAdminHashtable.putInt("LoadTestRequestTimeout", requestTimeout);
            WebAdminHashtable.putInt("LoadTestStartupDelayPerUser", startupDelayPerUser);
            WebAdminHashtable.putInt("LoadTestStatisticSamplingInterval", statisticSamplingInterval);
            WebAdminHashtable.putInt("LoadTestPercentilePageSamplingPercent", percentilePageSamplingPercent);
            WebAdminHashtable.putInt("LoadTestPercentileUrlSamplingPercent", percentileUrlSamplingPercent);
            WebAdminHashtable.putInt("LoadTestPercentileUrlSamplingPercentAddOption", percentileUrlSamplingPercentAddOption);
            WebAdminHashtable.putInt("LoadTestMaxErrorSnapshots", maxErrorSnapshots);
            WebAdminHashtable.putString("LoadTestDebugOptions", debugOptions);
            WebAdminHashtable.putString("LoadTestAdditionalOptions", additionalOptions);
            WebAdminHashtable.putString("LoadTestSslOptions", sslOptions);
            WebAdminHashtable.putString("LoadTestPmaTemplateFileName", pmaTemplateFileName);

            // remember user input fields
            parameterNames = request.getParameterNames();
            for (int i = 0; i < parameterNames.length; i++) {
                if (parameterNames[i].startsWith("USER_INPUT_FIELD_")) {
                    WebAdminHashtable.putString(parameterNames[i], request.getParameterString(parameterNames[i]));
                }
            }

            // job was defined on master controller: continue with reply page for cluster
            if (isClusterJob == true) {
                // Cluster jobs continue at the cluster page with the new jobId and the user count
                // in the query string.
                response.println("<script type=\"text/javascript\">");
                response.println("<!--");
                response.println("window.location.href = \"/syteto/webadmininterface/PopupClusterStartConfigUsersWeblet?" + "jobId=" + jobId + "&concurrentUsers="
                        + concurrentUsers + "\";");
                response.println("// -->");
                response.println("</script>");
            }

            // job was defined on Exec Agent: continue with reply page for Exec Agent
            else {
                // Single-agent jobs continue at the agent configuration page with the agent id and
                // jobId.
                response.println("<script type=\"text/javascript\">");
                response.println("<!--");
                response.println("window.location.href = \"/syteto/webadmininterface/PopupExecAgentStartConfigWeblet?" + "execAgentId=" + execAgentId
                        + "&jobId=" + jobId + "\";");
                response.println("// -->");
                response.println("</script>");
            }
        }

        // show HTML footer
        htmlFooter(response);
    }

    /**
     * Prints the shared page header, the JavaScript helpers that the form controls call (help
     * popups, jobs window, close, sampling checks) and the toolbar row; runs once per request
     * before any branch output.
     */
    private void htmlHeader(HttpRequest request, HttpResponse response) throws IOException {
        WebAdminLib.printWebletHtmlHeader(request, response, "Execute Load Test");
        // The popup helpers all open help pages or other weblets in named windows; the sampling
        // checks only work on the loadTestInput form, which exists only when the parameter form is
        // drawn.
        response.println("<script type=\"text/javascript\">");
        response.println("<!--");
        response.println("window.focus();");
        response.println("function PopupWindowAboutProxySniffer() {");
        response.println("F = window.open(\"/syteto/webadmininterface/PopupAboutProxySniffer\", \"About\", \"width=620,height=680,resizable=yes,scrollbars=yes\");");
        response.println("}");
        response.println("function PopupHelp() {");
        response.println("F = window.open(\"/syteto/webadmininterface/htdocs/helpProjectNavigatorExecuteLoadTest.html\", \"Help\", \"width=590,"
                + "height=590," + "resizable=yes,scrollbars=yes\");");
        response.println("}");
        response.println("function PopupHelpInputParameter() {");
        response.println("F = window.open(\"/syteto/webadmininterface/htdocs/helpProjectNavigatorExecuteLoadTest.html#InputParameter\", \"Help\", \"width="
                + "590," + "height=590," + "resizable=yes,scrollbars=yes\");");
        response.println("}");
        response.println("function PopupHelpAdditionalUrlSampling() {");
        response.println("F = window.open(\"/syteto/webadmininterface/htdocs/helpProjectNavigatorExecuteLoadTest.html#AdditionalSamplingPerURL\", \"Help\", \"width="
                + "590," + "height=590," + "resizable=yes,scrollbars=yes\");");
        response.println("}");
        response.println("function PopupHelpAdditionalOptions() {");
        response.println("F = window.open(\"/syteto/webadmininterface/htdocs/helpProjectNavigatorExecuteLoadTest.html#AdditionalOptions\", \"Help\", \"width="
                + "590," + "height=590," + "resizable=yes,scrollbars=yes\");");
        response.println("}");
        response.println("function PopupHelpMonitoringController() {");
        response.println("F = window.open(\"/syteto/webadmininterface/htdocs/helpApicaMonitoringController.html\", \"Help\", \"width=590,"
                + "height=590," + "resizable=yes,scrollbars=yes\");");
        response.println("}");
        response.println("function PopupHelpProjectNavigatorJobs() {");
        response.println("F = window.open(\"/syteto/webadmininterface/htdocs/helpProjectNavigatorJobs.html\", \"Help\", \"width=590,"
                + "height=590," + "resizable=yes,scrollbars=yes\");");
        response.println("}");
        response.println("function PopupNotImplemented() {");
        response.println("F = window.open(\"/syteto/webadmininterface/htdocs/PopupNotImplemented.html\", \"NotImplemented\", \"width=400,height=200,resizable=yes\");");
        response.println("}");
        response.println("function PopupDisplayJobs() {");
        response.println("F = window.open(\"/syteto/webadmininterface/PopupDirectoryNavigatorDisplayJobsWeblet\", \"DisplayNavJobs\", "
                + "\"width=920,height=320," + "resizable=yes,scrollbars=yes\");");
        response.println("}");
        response.println("function PopupCloudOffer() {");
        // The target URL travels as a Base64 parameter to the redirect weblet; the window name
        // includes the current time so each click opens a new window.
        response.println("F = window.open(\"/syteto/webadmininterface/GenericRedirectWeblet?targetB64="
                + Base64Encoder.encodeForCGI("http://www.product.example/ec2-pricing") + "\", \"PrxGcl" + System.currentTimeMillis() + "\", "
                + "\"width=1100,height=700,resizable=yes,scrollbars=yes," + "menubar=yes,status=yes,toolbar=yes,location=yes\");");
        response.println("}");
        response.println("");
        response.println("function PopupWindowClose() {");
        response.println("if (window.opener && !window.opener.closed) window.opener.focus();");
        response.println("window.close();");
        response.println("}");
        // Called when duration or loops change. Form values are strings, and JavaScript converts
        // them to numbers for these comparisons.
        response.println("function checkStatisticSamplingInterval() {");

        // correct statistic sampling interval
        response.println("var testUsers = document.loadTestInput.concurrentUsers.value;");
        response.println("var testSeconds = document.loadTestInput.testDuration.value;");
        response.println("var maxLoops = document.loadTestInput.loopsPerUser.value;");
        response.println("var samplingInterval = document.loadTestInput.statisticSamplingInterval.value;");
        response.println("var percentilePageSampling = document.loadTestInput.percentilePageSamplingPercent.value;");
        response.println("var percentileUrlSampling = document.loadTestInput.percentileUrlSamplingPercent.value;");

        // adjust the sampling interval for longer and unlimited tests
        response.println("if (((testSeconds > 7200) || (testSeconds == 0)) && "
                + "((maxLoops == 0) || (maxLoops > 100)) && " + "(samplingInterval < 60))");
        response.println("{");
        response.println("  document.loadTestInput.statisticSamplingInterval.value = 60;");
        response.println("  alert('Recommended value of \\'Statistic Sampling Interval\\' too short: increased to 60 Seconds');");
        response.println("}");
        response.println("else");

        // adjust sampling interval for short tests
        response.println("{");
        response.println("  if (((testSeconds <= 7200) && (testSeconds != 0)) && " + "(samplingInterval >= 60))");
        response.println("  {");
        response.println("    document.loadTestInput.statisticSamplingInterval.value = 15;");
        response.println("    alert('Recommended value of \\'Statistic Sampling Interval\\' too long: reduced to 15 Seconds');");
        response.println("  }");
        response.println("}");

        // correct percentileUrlSampling for long tests
        response.println("if (((maxLoops == 0) || (maxLoops > 2000)) && (testUsers > 5))");
        response.println("{");
        response.println("  var recMaxPercentileUrlSampling = -1;");
        response.println("  if (((testSeconds > 2700) || (testSeconds == 0)) && (percentileUrlSampling > 5))");
        response.println("    recMaxPercentileUrlSampling = 5;");
        response.println("  if (((testSeconds > 14400) || (testSeconds == 0)) && (percentileUrlSampling > 2))");
        response.println("    recMaxPercentileUrlSampling = 2;");
        response.println("  if (((testSeconds > 36000) || (testSeconds == 0)) && (percentileUrlSampling > 1))");
        response.println("    recMaxPercentileUrlSampling = 1;");

        // apply recommended value and adjust percentilePageSampling accordingly
        response.println("  if (recMaxPercentileUrlSampling != -1)");
        response.println("  {");
        response.println("     document.loadTestInput.percentileUrlSamplingPercent.value = recMaxPercentileUrlSampling;");
        response.println("     if (recMaxPercentileUrlSampling == 1)");
        response.println("        document.loadTestInput.percentilePageSamplingPercent.value = 2;");
        response.println("     if (recMaxPercentileUrlSampling == 2)");
        response.println("        document.loadTestInput.percentilePageSamplingPercent.value = 5;");
        response.println("     if (recMaxPercentileUrlSampling == 5)");
        response.println("        document.loadTestInput.percentilePageSamplingPercent.value = 10;");
        response.println("  }");
        response.println("}");

        // correct percentileUrlSampling / percentilePageSampling for short (=usability) tests
        response.println("if ((document.loadTestInput.testDuration.value <= 2700) && " + "(!(document.loadTestInput.testDuration.value == 0)) && "
                + "((document.loadTestInput.percentileUrlSamplingPercent.value < 20) || "
                + "(document.loadTestInput.percentilePageSamplingPercent.value < 50)))");
        response.println("{");
        response.println("  document.loadTestInput.percentileUrlSamplingPercent.value = 20;");
        response.println("  document.loadTestInput.percentilePageSamplingPercent.value = 100;");
        response.println("}");

        response.println("}");

        // check percentilePageSampling
        response.println("function checkSamplingRatePerPageCall() {");
        response.println("var testUsers = document.loadTestInput.concurrentUsers.value;");
        response.println("var testSeconds = document.loadTestInput.testDuration.value;");
        response.println("var maxLoops = document.loadTestInput.loopsPerUser.value;");
        response.println("var percentilePageSampling = document.loadTestInput.percentilePageSamplingPercent.value;");
        response.println("if (((maxLoops == 0) || (maxLoops > 2000)) && (testUsers > 5))");
        response.println("{");
        response.println("  var recMaxPercentilePageSampling = -1;");
        response.println("  if (((testSeconds > 2700) || (testSeconds == 0)) && (percentilePageSampling > 10))");
        response.println("    recMaxPercentilePageSampling = 10;");
        response.println("  if (((testSeconds > 14400) || (testSeconds == 0)) && (percentilePageSampling > 5))");
        response.println("    recMaxPercentilePageSampling = 5;");
        response.println("  if (((testSeconds > 36000) || (testSeconds == 0)) && (percentilePageSampling > 2))");
        response.println("    recMaxPercentilePageSampling = 2;");
        response.println("  if (recMaxPercentilePageSampling != -1)");
        response.println("    alert('Selected value of \\'Additional Sampling Rate per Page Call\\' is too high in comparison to " + "\\'Load Test Duration\\': "
                + "suggested value of sampling rate is ' + recMaxPercentilePageSampling + '%');");
        response.println("}");
        response.println("}");

        // check percentileUrlSampling
        response.println("function checkSamplingRatePerUrlCall() {");
        response.println("var testUsers = document.loadTestInput.concurrentUsers.value;");
        response.println("var testSeconds = document.loadTestInput.testDuration.value;");
        response.println("var maxLoops = document.loadTestInput.loopsPerUser.value;");
        response.println("var percentileUrlSampling = document.loadTestInput.percentileUrlSamplingPercent.value;");
        response.println("if (((maxLoops == 0) || (maxLoops > 2000)) && (testUsers > 5))");
        response.println("{");
        response.println("  var recMaxPercentileUrlSampling = -1;");
        response.println("  if (((testSeconds > 2700) || (testSeconds == 0)) && (percentileUrlSampling > 5))");
        response.println("    recMaxPercentileUrlSampling = 5;");
        response.println("  if (((testSeconds > 14400) || (testSeconds == 0)) && (percentileUrlSampling > 2))");
        response.println("    recMaxPercentileUrlSampling = 2;");
        response.println("  if (((testSeconds > 36000) || (testSeconds == 0)) && (percentileUrlSampling > 1))");
        response.println("    recMaxPercentileUrlSampling = 1;");
        response.println("  if (recMaxPercentileUrlSampling != -1)");
        response.println("    alert('Selected value of \\'Additional Sampling Rate per URL Call\\' is too high in comparison to " + "\\'Load Test Duration\\': "
                + "suggested value of sampling rate is ' + recMaxPercentileUrlSampling + '%');");
        response.println("}");
        response.println("}");

        response.println("// -->");
        response.println("</script>");

        // headline
        response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
        response.println("<TD NOWRAP>"
                + WebAdminLib.formatLogoAndTitle("Project Navigator - Execute Load Test")
                + "</TD>");
        response.println("<TD NOWRAP WIDTH=100% ALIGN=RIGHT>");
        response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
        response.println("<TR>");
        response.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupHelp()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/help.gif\" "
                + "WIDTH=31 HEIGHT=19 BORDER=0 TITLE=\"Help\"></A></TD>");
        response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=26 HEIGHT=1></TD>");
        response.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupDisplayJobs()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/Jobs.gif\" "
                + "WIDTH=20 HEIGHT=20 BORDER=0 TITLE=\"Display Load Test Jobs\"></A></TD>");
        response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=10 HEIGHT=1></TD>");
        response.println("<TD ALIGN=CENTER><A HREF=\"javascript:location.reload()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/reload.gif\" "
                + "TITLE=\"Refresh Display\" WIDTH=20 HEIGHT=15 BORDER=0></A></TD>");
        response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
        response.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupWindowClose()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/close.gif\" "
                + "TITLE=\"Close\" WIDTH=18 HEIGHT=18 BORDER=0></A></TD>");
        response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
        response.println("</TR>");
        response.println("<TR><TD COLSPAN=8><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=2></TD></TR>");
        response.println("<TR>");
        response.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Help</SPAN></TD>");
        response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=26 HEIGHT=1></TD>");
        response.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Jobs</SPAN></TD>");
        response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=10 HEIGHT=1></TD>");
        response.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Refresh</SPAN></TD>");
        response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
        response.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Close</SPAN></TD>");
        response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
        response.println("</TR>");
        response.println("</TABLE>");
        response.println("</TD>");
        response.println("</TR></TABLE>");
        response.println("<HR class=\"almostBlackHR\">");
    }

    /**
     * Every exit path of execute, including the early returns, ends the page through this call.
     */
    private void htmlFooter(HttpResponse response) {
        WebAdminLib.printHtmlFooter(response);
    }

    /**
     * Emits the two cells for the idx-th user field, or two blank cells when idx is past the end;
     * with no fields it emits nothing, matching the two-column layout chosen in execute. The input
     * value is the stored entry for that name, else the field's default.
     */
    private void displayUserInputField(HttpResponse response, UserInputField userInputFields[], int idx) {
        if (userInputFields.length >= 1) {
            if (idx <= userInputFields.length - 1) {
                response.println("<TD NOWRAP BGCOLOR=\"#CCCCCC\">&nbsp;<B>" + Lib.toHtmlText(userInputFields[idx].getVarLabelText()) + "</B>"
                        + "&nbsp;&nbsp;</TD>");
                response.println("<TD NOWRAP BGCOLOR=\"#CCCCCC\">&nbsp;<INPUT TYPE=TEXT SIZE=20 " + "MAXLENGTH=512 "
                        + "NAME=\"" + userInputFields[idx].getMarkedVarName() + "\" " + "VALUE=\""
                        + WebAdminHashtable.getString(userInputFields[idx].getMarkedVarName(), userInputFields[idx].getDefaultValue()) + "\">"
                        + "&nbsp;</TD>");
            } else {
                response.println("<TD NOWRAP BGCOLOR=\"#EEEEEE\">&nbsp;</TD>");
                response.println("<TD NOWRAP BGCOLOR=\"#EEEEEE\">&nbsp;</TD>");
            }
        }
    }

    /**
     * Lists clusters first, then hosts, each sorted case-insensitively by name; clusters without
     * members are left out because they cannot run a job. The preselected entry is the stored
     * LoadTestExecAgentId, not the id from the current request.
     */
    private void displayExecAgentOptions(HttpResponse response, ExecAgentClusterList list, ExecAgentConnectDataList dataList, Key guiKey) {
        ExecAgentClusterData[] clusterData;
        ExecAgentConnectDataItem[] connectDataItems;

        // clusters
        clusterData = list.getClusters();
        ExecAgentClusterData.sortByClusterNameIgnoreCase(clusterData);
        for (int i = 0; i < clusterData.length; i++) {
            if (clusterData[i].getMembers().length > 0) {
                response.println("<OPTION VALUE=\"" + clusterData[i].getClusterId() + "\"" 
                        + selected(WebAdminHashtable.getLong("LoadTestExecAgentId", -1L) == clusterData[i].getClusterId()) 
                        + ">Cluster:&nbsp;&nbsp;" + Lib.toHtmlText(clusterData[i].getClusterName()) + "</OPTION>");
            }
        }

        // Exec Agents
        connectDataItems = dataList.getDataItemList();
        ExecAgentConnectDataItem.sortByDescriptionIgnoreCase(connectDataItems);
        for (int i = 0; i < connectDataItems.length; i++) {
            response.println("<OPTION VALUE=\"" + connectDataItems[i].getId() + "\"" 
                    + selected(WebAdminHashtable.getLong("LoadTestExecAgentId", -1L) == connectDataItems[i].getId()) 
                    + ">Host:&nbsp;&nbsp;" + Lib.toHtmlText(connectDataItems[i].getDescription()) + "</OPTION>");
        }
    }

    private void displayConcurrentUsersOptions(HttpResponse response, int selValue, Key key) {
        // Values of 0 or below are replaced by the stored value (default 1). A value not in the
        // list, such as 37, marks no option, and the browser then shows the first option, 1.
        if (selValue <= 0)
            selValue = WebAdminHashtable.getInt("LoadTestConcurrentUsers", 1);
        // Steps grow with size: 1–20, then by 5 up to 95, by 10 up to 490, by 50 up to 950, by 100
        // up to 4,900, by 500 up to 9,500 and by 1,000 up to 29,000.
        for (int i = 1; i <= 20; i++)
            response.println("<OPTION VALUE=\"" + i + "\"" + selected(selValue == i) + ">" + Lib.formatInt(i) + "</OPTION>");
        for (int i = 25; i <= 30; i += 5)
            response.println("<OPTION VALUE=\"" + i + "\"" + selected(selValue == i) + ">" + Lib.formatInt(i) + "</OPTION>");
        for (int i = 35; i <= 60; i += 5)
            response.println("<OPTION VALUE=\"" + i + "\"" + selected(selValue == i) + ">" + Lib.formatInt(i) + "</OPTION>");
        for (int i = 65; i <= 80; i += 5)
            response.println("<OPTION VALUE=\"" + i + "\"" + selected(selValue == i) + ">" + Lib.formatInt(i) + "</OPTION>");
        for (int i = 85; i <= 95; i += 5)
            response.println("<OPTION VALUE=\"" + i + "\"" + selected(selValue == i) + ">" + Lib.formatInt(i) + "</OPTION>");
        for (int i = 100; i < 500; i += 10)
            response.println("<OPTION VALUE=\"" + i + "\"" + selected(selValue == i) + ">" + Lib.formatInt(i) + "</OPTION>");
        for (int i = 500; i < 1000; i += 50)
            response.println("<OPTION VALUE=\"" + i + "\"" + selected(selValue == i) + ">" + Lib.formatInt(i) + "</OPTION>");
        for (int i = 1000; i < 5000; i += 100)
            response.println("<OPTION VALUE=\"" + i + "\"" + selected(selValue == i) + ">" + Lib.formatInt(i) + "</OPTION>");
        for (int i = 5000; i < 10000; i += 500)
            response.println("<OPTION VALUE=\"" + i + "\"" + selected(selValue == i) + ">" + Lib.formatInt(i) + "</OPTION>");
        for (int i = 10000; i < 30000; i += 1000)
            response.println("<OPTION VALUE=\"" + i + "\"" + selected(selValue == i) + ">" + Lib.formatInt(i) + "</OPTION>");
        // Only a key that is not demo-only adds the steps from 30,000 up to 5,000,000 users.
        if (key.isOnlyDemo() == false) {
            for (int i = 30000; i <= 100000; i += 5000)
                response.println("<OPTION VALUE=\"" + i + "\"" + selected(selValue == i) + ">" + Lib.formatInt(i) + "</OPTION>");
            for (int i = 110000; i <= 250000; i += 10000)
                response.println("<OPTION VALUE=\"" + i + "\"" + selected(selValue == i) + ">" + Lib.formatInt(i) + "</OPTION>");
            for (int i = 300000; i <= 1000000; i += 50000)
                response.println("<OPTION VALUE=\"" + i + "\"" + selected(selValue == i) + ">" + Lib.formatInt(i) + "</OPTION>");
            for (int i = 1100000; i <= 2000000; i += 100000)
                response.println("<OPTION VALUE=\"" + i + "\"" + selected(selValue == i) + ">" + Lib.formatInt(i) + "</OPTION>");
            for (int i = 2500000; i <= 5000000; i += 500000)
                response.println("<OPTION VALUE=\"" + i + "\"" + selected(selValue == i) + ">" + Lib.formatInt(i) + "</OPTION>");
        }
    }

    private void displayTestDurationOptions(HttpResponse response, int selValue, Key key) {
        // Values are seconds. A submitted 0 (unlimited) is also below 1, so it is replaced by the
        // stored value (default 60), which keeps the "unlimited" choice preselected only when that
        // stored value is 0.
        if (selValue <= 0)
            selValue = WebAdminHashtable.getInt("LoadTestTestDuration", 60);
        // 15, 30 and 45 seconds, then 1 to 10 minutes as 60 to 600 seconds.
        for (int i = 1; i <= 3; i++)
            response.println("<OPTION VALUE=\"" + (i * 15) + "\"" + selected(selValue == i * 15) + ">" + Lib.formatInt(i * 15) + " sec</OPTION>");
        for (int i = 1; i <= 10; i++)
            response.println("<OPTION VALUE=\"" + (i * 60) + "\"" + selected(selValue == i * 60) + ">" + Lib.formatInt(i) + " min</OPTION>");
        response.println("<OPTION VALUE=\"" + (12 * 60) + "\"" + selected(selValue == 12 * 60) + ">" + Lib.formatInt(12) + " min</OPTION>");
        for (int i = 15; i <= 30; i += 5)
            response.println("<OPTION VALUE=\"" + (i * 60) + "\"" + selected(selValue == i * 60) + ">" + Lib.formatInt(i) + " min</OPTION>");
        response.println("<OPTION VALUE=\"" + (45 * 60) + "\"" + selected(selValue == 45 * 60) + ">" + Lib.formatInt(45) + " min</OPTION>");
        response.println("<OPTION VALUE=\"" + (60 * 60) + "\"" + selected(selValue == 60 * 60) + ">1:00 h</OPTION>");
        response.println("<OPTION VALUE=\"" + (75 * 60) + "\"" + selected(selValue == 75 * 60) + ">1:15 h</OPTION>");
        response.println("<OPTION VALUE=\"" + (90 * 60) + "\"" + selected(selValue == 90 * 60) + ">1:30 h</OPTION>");
        response.println("<OPTION VALUE=\"" + (105 * 60) + "\"" + selected(selValue == 105 * 60) + ">1:45 h</OPTION>");
        response.println("<OPTION VALUE=\"" + (120 * 60) + "\"" + selected(selValue == 120 * 60) + ">2:00 h</OPTION>");
        response.println("<OPTION VALUE=\"" + (150 * 60) + "\"" + selected(selValue == 150 * 60) + ">2:30 h</OPTION>");
        response.println("<OPTION VALUE=\"" + (180 * 60) + "\"" + selected(selValue == 180 * 60) + ">3 h</OPTION>");
        response.println("<OPTION VALUE=\"" + (240 * 60) + "\"" + selected(selValue == 240 * 60) + ">4 h</OPTION>");
        response.println("<OPTION VALUE=\"" + (300 * 60) + "\"" + selected(selValue == 300 * 60) + ">5 h</OPTION>");
        response.println("<OPTION VALUE=\"" + (360 * 60) + "\"" + selected(selValue == 360 * 60) + ">6 h</OPTION>");
        response.println("<OPTION VALUE=\"" + (420 * 60) + "\"" + selected(selValue == 420 * 60) + ">7 h</OPTION>");
        response.println("<OPTION VALUE=\"" + (480 * 60) + "\"" + selected(selValue == 480 * 60) + ">8 h</OPTION>");
        response.println("<OPTION VALUE=\"" + (540 * 60) + "\"" + selected(selValue == 540 * 60) + ">9 h</OPTION>");
        response.println("<OPTION VALUE=\"" + (600 * 60) + "\"" + selected(selValue == 600 * 60) + ">10 h</OPTION>");
        response.println("<OPTION VALUE=\"" + (720 * 60) + "\"" + selected(selValue == 720 * 60) + ">12 h</OPTION>");
        response.println("<OPTION VALUE=\"" + (840 * 60) + "\"" + selected(selValue == 840 * 60) + ">14 h</OPTION>");
        response.println("<OPTION VALUE=\"" + (960 * 60) + "\"" + selected(selValue == 960 * 60) + ">16 h</OPTION>");
        response.println("<OPTION VALUE=\"" + (1080 * 60) + "\"" + selected(selValue == 1080 * 60) + ">18 h</OPTION>");
        // One day is 1440 × 60 = 86,400 s; three days are 259,200 s. The unlimited option, value
        // 0, comes last.
        response.println("<OPTION VALUE=\"" + (1440 * 60) + "\"" + selected(selValue == 1440 * 60) + ">1 day</OPTION>");
        response.println("<OPTION VALUE=\"" + (1440 * 60 * 2) + "\"" + selected(selValue == 1440 * 60 * 2) + ">2 days</OPTION>");
        response.println("<OPTION VALUE=\"" + (1440 * 60 * 3) + "\"" + selected(selValue == 1440 * 60 * 3) + ">3 days</OPTION>");
        response.println("<OPTION VALUE=\"0\"" + selected(selValue == 0) + ">unlimited</OPTION>");
    }

    private void displayLoopsPerUserOptions(HttpResponse response, int selValue, Key key) {
        // 0 means unlimited loops and is also the stored default, so a fresh form preselects
        // unlimited.
        if (selValue <= 0)
            selValue = WebAdminHashtable.getInt("LoadTestLoopsPerUser", 0);
        response.println("<OPTION VALUE=\"0\"" + selected(selValue == 0) + ">unlimited</OPTION>");
        // Steps: 1–19, by 5 up to 95, by 10 from 100 to 500, by 50 from 550 to 950, by 100 up to
        // 1,900, by 500 up to 9,500 and by 5,000 from 10,000 to 100,000.
        for (int i = 1; i < 20; i++)
            response.println("<OPTION VALUE=\"" + i + "\"" + selected(selValue == i) + ">" + Lib.formatInt(i) + "</OPTION>");
        for (int i = 20; i < 100; i += 5)
            response.println("<OPTION VALUE=\"" + i + "\"" + selected(selValue == i) + ">" + Lib.formatInt(i) + "</OPTION>");
        for (int i = 100; i <= 500; i += 10)
            response.println("<OPTION VALUE=\"" + i + "\"" + selected(selValue == i) + ">" + Lib.formatInt(i) + "</OPTION>");
        for (int i = 550; i < 1000; i += 50)
            response.println("<OPTION VALUE=\"" + i + "\"" + selected(selValue == i) + ">" + Lib.formatInt(i) + "</OPTION>");
        for (int i = 1000; i < 2000; i += 100)
            response.println("<OPTION VALUE=\"" + i + "\"" + selected(selValue == i) + ">" + Lib.formatInt(i) + "</OPTION>");
        for (int i = 2000; i < 10000; i += 500)
            response.println("<OPTION VALUE=\"" + i + "\"" + selected(selValue == i) + ">" + Lib.formatInt(i) + "</OPTION>");
        for (int i = 10000; i <= 100000; i += 5000)
            response.println("<OPTION VALUE=\"" + i + "\"" + selected(selValue == i) + ">" + Lib.formatInt(i) + "</OPTION>");
    }

    /**
     * Public and static, unlike the other option helpers, so it can be called without an instance.
     * Milliseconds from 0 to 600,000 in growing steps; 0 or below falls back to the stored value,
     * default 200.
     */
    public static void displayStartupDelayPerUserOptions(HttpResponse response, int selValue) {
        if (selValue <= 0)
            selValue = WebAdminHashtable.getInt("LoadTestStartupDelayPerUser", 200);
        for (int i = 0; i < 100; i += 10)
            response.println("<OPTION VALUE=\"" + i + "\"" + selected(selValue == i) + ">" + Lib.formatInt(i) + "</OPTION>");
        for (int i = 100; i < 1000; i += 50)
            response.println("<OPTION VALUE=\"" + i + "\"" + selected(selValue == i) + ">" + Lib.formatInt(i) + "</OPTION>");
        for (int i = 1000; i < 5000; i += 100)
            response.println("<OPTION VALUE=\"" + i + "\"" + selected(selValue == i) + ">" + Lib.formatInt(i) + "</OPTION>");
        for (int i = 5000; i < 10000; i += 500)
            response.println("<OPTION VALUE=\"" + i + "\"" + selected(selValue == i) + ">" + Lib.formatInt(i) + "</OPTION>");
        for (int i = 10000; i < 60000; i += 1000)
            response.println("<OPTION VALUE=\"" + i + "\"" + selected(selValue == i) + ">" + Lib.formatInt(i) + "</OPTION>");
        for (int i = 60000; i <= 600000; i += 30000)
            response.println("<OPTION VALUE=\"" + i + "\"" + selected(selValue == i) + ">" + Lib.formatInt(i) + "</OPTION>");
    }

    private void displayRequestTimeoutOptions(HttpResponse response, int selValue) {
        // Seconds: 1–19, by 5 up to 55, by 10 from 60 to 300, then 600 and 900; the fallback
        // default is 60.
        if (selValue <= 0)
            selValue = WebAdminHashtable.getInt("LoadTestRequestTimeout", 60);
        for (int i = 1; i < 20; i++)
            response.println("<OPTION VALUE=\"" + i + "\"" + selected(selValue == i) + ">" + Lib.formatInt(i) + "</OPTION>");
        for (int i = 20; i < 60; i += 5)
            response.println("<OPTION VALUE=\"" + i + "\"" + selected(selValue == i) + ">" + Lib.formatInt(i) + "</OPTION>");
        for (int i = 60; i <= 300; i += 10)
            response.println("<OPTION VALUE=\"" + i + "\"" + selected(selValue == i) + ">" + Lib.formatInt(i) + "</OPTION>");
        for (int i = 60 * 10; i <= 15 * 60; i += 60 * 5)
            response.println("<OPTION VALUE=\"" + i + "\"" + selected(selValue == i) + ">" + Lib.formatInt(i) + "</OPTION>");
    }

    private void displayRequestStatisticSamplingIntervalOptions(HttpResponse response, int selValue, Key key) {
        // A demo-only key defaults to 10 s, others to 15 s; either is overridden by a stored
        // value.
        if (selValue <= 0) {
            if (key.isOnlyDemo() == false)
                selValue = WebAdminHashtable.getInt("LoadTestStatisticSamplingInterval", 15);
            else
                selValue = WebAdminHashtable.getInt("LoadTestStatisticSamplingInterval", 10);
        }
        // 5 to 55 s by 5, 60 to 240 s by 60, then 300, 600 and 900 s; 60 and above is what the
        // client check treats as a long interval.
        for (int i = 5; i < 60; i += 5)
            response.println("<OPTION VALUE=\"" + i + "\"" + selected(selValue == i) + ">" + Lib.formatInt(i) + "</OPTION>");
        for (int i = 60; i < 300; i += 60)
            response.println("<OPTION VALUE=\"" + i + "\"" + selected(selValue == i) + ">" + Lib.formatInt(i) + "</OPTION>");
        for (int i = 300; i <= 900; i += 300)
            response.println("<OPTION VALUE=\"" + i + "\"" + selected(selValue == i) + ">" + Lib.formatInt(i) + "</OPTION>");
    }

    private void displayPercentilePageOptions(HttpResponse response, int selValue) {
        // 0 is the "---" option, but since 0 is below 1 it is replaced by the stored value
        // (default 100); it can only appear selected when the stored value is 0.
        if (selValue <= 0)
            selValue = WebAdminHashtable.getInt("LoadTestPercentilePageSamplingPercent", 100);
        response.println("<OPTION VALUE=\"0\"" + selected(selValue == 0) + ">---</OPTION>");
        response.println("<OPTION VALUE=\"1\"" + selected(selValue == 1) + ">1%</OPTION>");
        response.println("<OPTION VALUE=\"2\"" + selected(selValue == 2) + ">2%</OPTION>");
        response.println("<OPTION VALUE=\"5\"" + selected(selValue == 5) + ">5%</OPTION>");
        response.println("<OPTION VALUE=\"10\"" + selected(selValue == 10) + ">10%</OPTION>");
        response.println("<OPTION VALUE=\"20\"" + selected(selValue == 20) + ">20%</OPTION>");
        response.println("<OPTION VALUE=\"50\"" + selected(selValue == 50) + ">50%</OPTION>");
        response.println("<OPTION VALUE=\"100\"" + selected(selValue == 100) + ">100%</OPTION>");
    }

    private void displayPercentileUrlOptions(HttpResponse response, int selValue, Key key) {
        // The default rate is 100 % for demo-only keys and 20 % otherwise, unless a value is
        // stored.
        if (selValue <= 0) {
            if (key.isOnlyDemo() == true)
                selValue = WebAdminHashtable.getInt("LoadTestPercentileUrlSamplingPercent", 100);
            else
                selValue = WebAdminHashtable.getInt("LoadTestPercentileUrlSamplingPercent", 20);
        }
        response.println("<OPTION VALUE=\"0\"" + selected(selValue == 0) + ">---</OPTION>");
        response.println("<OPTION VALUE=\"1\"" + selected(selValue == 1) + ">1%</OPTION>");
        response.println("<OPTION VALUE=\"2\"" + selected(selValue == 2) + ">2%</OPTION>");
        response.println("<OPTION VALUE=\"5\"" + selected(selValue == 5) + ">5%</OPTION>");
        response.println("<OPTION VALUE=\"10\"" + selected(selValue == 10) + ">10%</OPTION>");
        response.println("<OPTION VALUE=\"20\"" + selected(selValue == 20) + ">20%</OPTION>");
        response.println("<OPTION VALUE=\"50\"" + selected(selValue == 50) + ">50%</OPTION>");
        response.println("<OPTION VALUE=\"100\"" + selected(selValue == 100) + ">100%</OPTION>");
    }

    private void displayPercentileUrlAddOptions(HttpResponse response, int selValue) {
        // Codes are listed in display order, not numeric order; 0 is the recommended choice and
        // adds no switch to the command.
        if (selValue <= 0)
            selValue = WebAdminHashtable.getInt("LoadTestPercentileUrlSamplingPercentAddOption", 0);
        response.println("<OPTION VALUE=\"0\"" + selected(selValue == 0) + ">--- recommended</OPTION>");
        response.println("<OPTION VALUE=\"1\"" + selected(selValue == 1) + ">Performance Details per Call</OPTION>");
        response.println("<OPTION VALUE=\"9\"" + selected(selValue == 9) + ">TCP/IP Client Data</OPTION>");
        response.println("<OPTION VALUE=\"11\"" + selected(selValue == 11) + ">Resp. Throughput Chart per Call</OPTION>");
        response.println("<OPTION VALUE=\"2\"" + selected(selValue == 2) + ">Request Headers</OPTION>");
        response.println("<OPTION VALUE=\"3\"" + selected(selValue == 3) + ">Request Content</OPTION>");
        response.println("<OPTION VALUE=\"4\"" + selected(selValue == 4) + ">Request Headers &amp; Content</OPTION>");
        response.println("<OPTION VALUE=\"5\"" + selected(selValue == 5) + ">Response Headers</OPTION>");
        response.println("<OPTION VALUE=\"6\"" + selected(selValue == 6) + ">Response Headers &amp; Content</OPTION>");
        response.println("<OPTION VALUE=\"7\"" + selected(selValue == 7) + ">All - But w/o Response Content</OPTION>");
        response.println("<OPTION VALUE=\"8\"" + selected(selValue == 8) + ">All - Full URL Snapshots</OPTION>");
    }

    private void displayDownlinkBandwidthOptions(HttpResponse response, long selValue) {
        // Only negative values fall back to the stored value (default 0), so a submitted 0 keeps
        // "unlimited" selected. Values are Kbps, and the Mbps entries are multiples of 1000: 10
        // Mbps is the value 10000.
        if (selValue < 0L)
            selValue = WebAdminHashtable.getLong("LoadTestDownlinkBandwidth", 0L);
        int bwArray[] = { 50, 64, 100, 128, 150, 200, 256, 300, 400, 500, 512, 600, 700, 800, 900, 1000, 1024, 1200, 1500, 2000, 3000, 4000, 5000, 6000, 8000 };
        for (int i = 0; i < bwArray.length; i++)
            response.println("<OPTION VALUE=\"" + bwArray[i] + "\"" + selected(selValue == bwArray[i]) + ">" + bwArray[i] + " Kbps</OPTION>");
        response.println("<OPTION VALUE=\"" + (10 * 1000) + "\"" + selected(selValue == 10 * 1000) + ">" + 10 + " Mbps</OPTION>");
        response.println("<OPTION VALUE=\"" + (22 * 1000) + "\"" + selected(selValue == 22 * 1000) + ">" + 22 + " Mbps</OPTION>");
        response.println("<OPTION VALUE=\"" + (54 * 1000) + "\"" + selected(selValue == 54 * 1000) + ">" + 54 + " Mbps</OPTION>");
        response.println("<OPTION VALUE=\"" + (100 * 1000) + "\"" + selected(selValue == 100 * 1000) + ">" + 100 + " Mbps</OPTION>");
        response.println("<OPTION VALUE=\"0\"" + selected(selValue == 0) + ">unlimited</OPTION>");
    }

    private void displayUplinkBandwidthOptions(HttpResponse response, long selValue) {
        // Same list and fallback as the downlink helper, stored under LoadTestUplinkBandwidth.
        if (selValue < 0L)
            selValue = WebAdminHashtable.getLong("LoadTestUplinkBandwidth", 0L);
        int bwArray[] = { 50, 64, 100, 128, 150, 200, 256, 300, 400, 500, 512, 600, 700, 800, 900, 1000, 1024, 1200, 1500, 2000, 3000, 4000, 5000, 6000, 8000 };
        for (int i = 0; i < bwArray.length; i++)
            response.println("<OPTION VALUE=\"" + bwArray[i] + "\"" + selected(selValue == bwArray[i]) + ">" + bwArray[i] + " Kbps</OPTION>");
        response.println("<OPTION VALUE=\"" + (10 * 1000) + "\"" + selected(selValue == 10 * 1000) + ">" + 10 + " Mbps</OPTION>");
        response.println("<OPTION VALUE=\"" + (22 * 1000) + "\"" + selected(selValue == 22 * 1000) + ">" + 22 + " Mbps</OPTION>");
        response.println("<OPTION VALUE=\"" + (54 * 1000) + "\"" + selected(selValue == 54 * 1000) + ">" + 54 + " Mbps</OPTION>");
        response.println("<OPTION VALUE=\"" + (100 * 1000) + "\"" + selected(selValue == 100 * 1000) + ">" + 100 + " Mbps</OPTION>");
        response.println("<OPTION VALUE=\"0\"" + selected(selValue == 0) + ">unlimited</OPTION>");
    }

    private void displayMaxErrorSnapshots(HttpResponse response, int selValue) {
        // Negative values select a memory limit, and any negative incoming value is replaced by
        // the stored one (default -20, the 20 MB option); 0 and positive values are kept as
        // submitted.
        if (selValue < 0)
            selValue = WebAdminHashtable.getInt("LoadTestMaxErrorSnapshots", -20);
        response.println("<OPTION VALUE=\"-10\"" + selected(selValue == -10) + ">10MB memory</OPTION>");
        response.println("<OPTION VALUE=\"-20\"" + selected(selValue == -20) + ">20MB memory</OPTION>");
        response.println("<OPTION VALUE=\"-50\"" + selected(selValue == -50) + ">50MB memory</OPTION>");
        response.println("<OPTION VALUE=\"-100\"" + selected(selValue == -100) + ">100MB memory --- not recommended</OPTION>");
        response.println("<OPTION VALUE=\"-200\"" + selected(selValue == -200) + ">200MB memory --- not recommended</OPTION>");
        response.println("<OPTION VALUE=\"1\"" + selected(selValue == 1) + ">1 snapshot per URL</OPTION>");
        response.println("<OPTION VALUE=\"5\"" + selected(selValue == 5) + ">5 snapshots per URL</OPTION>");
        response.println("<OPTION VALUE=\"10\"" + selected(selValue == 10) + ">10 snapshots per URL</OPTION>");
        response.println("<OPTION VALUE=\"50\"" + selected(selValue == 50) + ">50 snapshots per URL</OPTION>");
        response.println("<OPTION VALUE=\"100\"" + selected(selValue == 100) + ">100 snapshots per URL</OPTION>");
    }

    private void displayDebugOptions(HttpResponse response, String sel, Key key) {
        // An empty or blank selection falls back to the stored value; matching uses exact string
        // comparison against the switch text, so "" selects "none".
        if (sel.trim().length() == 0)
            sel = WebAdminHashtable.getString("LoadTestDebugOptions", "");
        String debug[][] = { { "", "none - recommended" }, { "-dfl", "debug failed loops" }, { "-dl", "debug loops" }, { "-dh", "debug headers &amp; loops" },
                { "-dc", "debug content &amp; loops" }, { "-dhc", "debug headers, content &amp; loops" }, { "-dC", "debug cookies &amp; loops" },
                { "-dK", "debug keep-alive &amp; loops" }, { "-dssl", "debug SSL handshake &amp; loops" } };
        // The SSL handshake entry must stay the last row of the table, because keys without SSL
        // get every row except the last.
        if (key.isSslEnabled()) {
            for (int i = 0; i < debug.length; i++)
                response.println("<OPTION VALUE=\"" + debug[i][0] + "\"" + selected(debug[i][0].compareTo(sel) == 0) + ">" + debug[i][1] + "</OPTION>");
        } else {

            // exclude SSL debugging option
            for (int i = 0; i < debug.length - 1; i++)
                response.println("<OPTION VALUE=\"" + debug[i][0] + "\"" + selected(debug[i][0].compareTo(sel) == 0) + ">" + debug[i][1] + "</OPTION>");
        }
    }

    private void displaySslOptions(HttpResponse response, String sel) {
        // Values are compared case-insensitively; an empty selection uses the stored value,
        // default "all", which adds no -ssl switch.
        if (sel.trim().length() == 0)
            sel = WebAdminHashtable.getString("LoadTestSslOptions", "all");
        response.println("<OPTION VALUE=\"all\"" + selected(sel.equalsIgnoreCase("all")) + ">All</OPTION>");
        response.println("<OPTION VALUE=\"tls12\"" + selected(sel.equalsIgnoreCase("tls12")) + ">TLS12</OPTION>");
        response.println("<OPTION VALUE=\"tls11\"" + selected(sel.equalsIgnoreCase("tls11")) + ">TLS11</OPTION>");
        response.println("<OPTION VALUE=\"tls\"" + selected(sel.equalsIgnoreCase("tls")) + ">TLS</OPTION>");
        response.println("<OPTION VALUE=\"v3\"" + selected(sel.equalsIgnoreCase("v3")) + ">v3</OPTION>");
    }

    /**
     * Returns the attribute text to splice into an OPTION tag, with its leading space, or an empty
     * string.
     */
    private static String selected(boolean selected) {
        if (selected == true)
            return " SELECTED";
        return "";
    }

    /**
     * Compares canonical paths, which resolve "." and ".." segments and, on most systems, symbolic
     * links. The separator appended to dirPath keeps "/tests" from matching "/tests2/a";
     * "/tests/../etc/x" resolves outside "/tests/" and returns false. getCanonicalPath may throw
     * IOException, which propagates to execute.
     */
    private static boolean isInsideDirectory(File dir, File file) throws IOException {
        String dirPath = dir.getCanonicalPath();
        if (!dirPath.endsWith(File.separator))
            dirPath += File.separator;
        return file.getCanonicalPath().startsWith(dirPath);
    }

    /**
     * Turns the last underscore of a field name into a period: "users_csv" gives "users.csv",
     * "my_users_csv" gives "my_users.csv"; a name without an underscore, or with one only at index
     * 0, is returned unchanged.
     */
    private static String inputFileFieldToFileName(Field inputFileField) {
        String fileName = inputFileField.getName();
        int dotPos = fileName.lastIndexOf("_");
        if (dotPos > 0) {
            fileName = fileName.substring(0, dotPos) + "." + fileName.substring(dotPos + 1);
        }
        return fileName;
    }

    /**
     * Accepts a full path or a bare name and keeps the base name without its last extension, plus
     * "_ExternalResources.xml". "/tests/MyTest.class" gives "MyTest_ExternalResources.xml"; for
     * "/a.b/MyTest" the period lies before the name, so nothing is stripped.
     */
    public static String calcExternalResourcesXmlFileName(String absoluteFilePath) {
        String xmlFileName;
        int startPos = 0;
        int lastSeparator = absoluteFilePath.lastIndexOf(File.separator);
        if (lastSeparator >= 0)
            startPos = lastSeparator + 1;
        int endPos = absoluteFilePath.length();
        int lastPeriod = absoluteFilePath.lastIndexOf(".");
        if (lastPeriod > startPos)
            endPos = lastPeriod;
        xmlFileName = absoluteFilePath.substring(startPos, endPos);
        xmlFileName += "_ExternalResources.xml";
        return xmlFileName;
    }

    /**
     * Puts the XML name from calcExternalResourcesXmlFileName in the same directory as the given
     * file; without a separator just the bare name is returned. "/tests/MyTest.zip" gives
     * "/tests/MyTest_ExternalResources.xml".
     */
    public static String calcExternalResourcesXmlFilePath(String absoluteFilePath) {
        int lastSeparator;
        lastSeparator = absoluteFilePath.lastIndexOf(File.separator);
        if (lastSeparator == -1)
            return calcExternalResourcesXmlFileName(absoluteFilePath);
        String currentDir = absoluteFilePath.substring(0, lastSeparator + 1);
        return currentDir + calcExternalResourcesXmlFileName(absoluteFilePath);
    }

    /**
     * Returns the monitoring template files of the configured templates directory in sorted path
     * order; an absent directory gives an empty array.
     */
    public static File[] getAllAvailableApicaPMAMonitoringTemplateFiles() {
        File templatesPath;
        ArrayList list;

        list = new ArrayList();
        templatesPath = new File(WebAdmin.getMonitoringTemplatesPath());
        if (templatesPath.isDirectory() == true) {
            File filenameArray[];

            // collect file names and sort them
            filenameArray = templatesPath.listFiles();
            Arrays.sort(filenameArray);

            // find all XML files which can be interpreted as Apica PMA monitoring template file
            for (int i = 0; i < filenameArray.length; i++) {
                // A file is kept only if the MIME check accepts it and it parses; parse failures,
                // including Errors, are printed and skipped so one broken file does not hide the
                // others.
                if (PopupDirectoryNavigatorMime.isApicaPMAMonitoringTemplate(filenameArray[i])) {

                    // skip templates which cannot be parsed
                    try {
                        ApicaPMAMonitoringTemplate.readFromXmlFile(filenameArray[i]);
                    } catch (Exception readMe) {
                        (new Exception("Malformed XML file " + filenameArray[i].getPath(), readMe)).printStackTrace();
                        continue;
                    } catch (Error errorMe) {
                        errorMe.printStackTrace();
                        continue;
                    }

                    // add template to list
                    list.add(filenameArray[i]);
                }
            }
        }
        // The typed zero-length array makes toArray return File[] instead of Object[].
        return (File[]) list.toArray(new File[0]);
    }

    /**
     * Returns the complete select markup as a string for embedding in a table cell. The first
     * option, with an empty value, means no template; each file appears with its full name as
     * value and its name without the last extension as label, matched case-insensitively against
     * the selection or the stored name.
     */
    private String selectApicaPMAMonitoringTemplateFile(String sel) {
        if (sel.length() == 0)
            sel = WebAdminHashtable.getString("LoadTestPmaTemplateFileName", "");
        StringBuffer result = new StringBuffer();
        result.append("<SELECT NAME=\"pmaTemplateFileName\" SIZE=\"1\">");
        result.append("<OPTION VALUE=\"\"" + selected(sel.length() == 0) + ">---</OPTION>");
        File fileList[] = getAllAvailableApicaPMAMonitoringTemplateFiles();
        for (int i = 0; i < fileList.length; i++) {

            // cut off name suffix
            String templateFileName = fileList[i].getName();
            String optionValue = templateFileName;
            String optionName = templateFileName.substring(0, templateFileName.lastIndexOf("."));
            result.append("<OPTION VALUE=\"" + optionValue + "\"" + selected(sel.equalsIgnoreCase(optionValue)) + ">" + optionName + "</OPTION>");
        }
        result.append("</SELECT>");
        return result.toString();
    }
}
