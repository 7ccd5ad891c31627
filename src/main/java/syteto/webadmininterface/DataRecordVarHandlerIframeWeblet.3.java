package syteto.webadmininterface;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.proxysniffer.ProxySnifferVar;
import syteto.proxysniffer.ProxySnifferVarHandler;
import syteto.proxysniffer.ProxySnifferVarSourceTextfile;
import syteto.utils.Lib;
import syteto.utils.ZoneTime;

import java.io.File;
import java.util.Vector;

/**
 * Weblet for the variable handler iframe. The helpers below build HTML fragments either as strings
 * or by printing them straight to the response.
 */
public class DataRecordVarHandlerIframeWeblet implements HttpdWebletInterface {

// -------------------------------------------------------------------------------------------------
// --- STATIC HELPER FUNCTIONS ---------------------------------------------------------------------
// -------------------------------------------------------------------------------------------------

  /**
   * This function creates a new name for a new variable which is not yet existing in the variable handler.
   * @param oldVarName the variable name
   * @param varHandler the variable handler to check against name conflict
   * @return an unique variable name not yet existing in the variable handle
   */
  public static String proposeUniqueVarName(String oldVarName, ProxySnifferVarHandler varHandler) {
    StringBuffer buffer = new StringBuffer();

    // allow only letters and digits
    for (int i = 0; i < oldVarName.length(); i++) {
      char c = oldVarName.charAt(i);
      // Only the ASCII ranges count, so underscores, spaces and accented letters are all dropped.
      if      (c >= 'A' && c <= 'Z') buffer.append(c);
      else if (c >= 'a' && c <= 'z') buffer.append(c);
      else if (c >= '0' && c <= '9') buffer.append(c);
    }
    String newVarName = buffer.toString();

    // make the default name with a leading "v"
    newVarName = "v" + newVarName;
    // If the filter removed everything (empty or punctuation-only input), the name is just "v" and
    // there is no second character to upper-case.
    if (newVarName.length() >= 2) { // make the first letter after the "v" uppercase
      char c = newVarName.toUpperCase().charAt(1);
      // Only ASCII letters and digits survive the filter, so upper-casing the whole string keeps
      // every character at its index. charAt(1) is therefore the first kept character in upper
      // case: "sess-id" becomes "vsessid" and then "vSessid", while "v123" stays as it is.
      newVarName = newVarName.substring(0, 1) + c + newVarName.substring(2);
    }
    // add a number at the end of the variable name to make it unique (not existing)
    if (varHandler.getVar(newVarName) != null || ProxySnifferVar.isJavaKeyword(newVarName)) {
      // Counts up to the first free suffix. If "vSessid" and "vSessid_1" are both taken, the
      // result is "vSessid_2".
      for (int i = 1; true; i++) {
        String varNameCandidate = newVarName + "_" + i;
        if (varHandler.getVar(varNameCandidate) == null) {
          newVarName = varNameCandidate;
          break;
        }
      }
    }
    return newVarName;
  }

  //--- local helper functions -------------------------------------------------------------------

  /**
   * Returns a variation of the variable name that is not yet in use and so can be used
   * as a new unique name.
   * @param varHandler the variable handler to check against name conflict
   * @param varName the variable name
   * @return new variable name created by adding a number to the variable name.
   */
  private static String getNewVarName(ProxySnifferVarHandler varHandler,
                                      String varName) {
    int varIndex = 1;
    String newVarName = varName;
    // the first appended number is 2
    while (varHandler.getVar(newVarName) != null) {
      // The pre-increment makes the first appended number 2, since varIndex starts at 1. If "x"
      // and "x_2" are taken, the result is "x_3". An unused varName is returned unchanged, unlike
      // proposeUniqueVarName, which starts its suffixes at "_1".
      newVarName = varName + "_" + ++varIndex;
    }
    return newVarName;
  }

  /**
   * This functions returns a SELECT drop down menu object with all variable names
   * that are available according to the varHandler instance, sorted by name.
   * @param varHandler the variable handler that contains the variable names
   * @return the select drop down menu
   */
  private static String selectVarName(ProxySnifferVarHandler varHandler) {
    StringBuffer htmlCode = new StringBuffer();
    htmlCode.append("<SELECT NAME=\"javaVarName\" SIZE=1 class=\"smallFormText\">");
    ProxySnifferVar[] vars = varHandler.getVars();
    // Sorted before output so the options appear by name. The select submits the chosen name as
    // javaVarName.
    ProxySnifferVarHandler.sortByName(vars);
    for (int i = 0; i < vars.length; i++) {
      String varName = vars[i].getName();
      htmlCode.append("<OPTION class=\"smallFormText\" VALUE=\"" + varName + "\">" + varName + "</OPTION>");
    }
    htmlCode.append("</SELECT>");
    return htmlCode.toString();
  }

  /**
   * This functions returns a list of all file names inside the project folder that will be interpreted as text input files.
   * Filetypes interpreted as binary files are (for example) a Java bytecode file ([*.class]).
   * @param httpRequest the object of the current HTTP request
   * @return all file names of the text input files
   */
  private String[] doDirectoryLoopupForInputFiles(HttpRequest httpRequest) {
    Vector filesVector = new Vector();

    // determine the current directory
    String currentDirectoryPath = WebUserContextFilter.getWebUserContext(httpRequest).getCurrentProjectDirectory();
    // A missing project directory, or a path that does not exist or is not a directory, yields an
    // empty array rather than null, so callers can loop without a check.
    if (currentDirectoryPath == null) return new String[0];
    File mainDirName = new File(currentDirectoryPath);
    if (!mainDirName.exists() || !mainDirName.isDirectory()) return new String[0];

    // enumerate files
    File[] files = mainDirName.listFiles();
    for (int i = 0; i < files.length; i++) {
      // Checked before the extension list, so a name rejected here is never offered, whatever its
      // extension.
      if (!ProxySnifferVarSourceTextfile.isValidFileName(files[i].getName())) continue; // skip invalid file names
      String fileNameLc = files[i].getName().toLowerCase();
      // The comparisons run on the lower-cased name, so "Script.JAVA" is skipped just like
      // "script.java". Any extension not listed passes through.
      if (fileNameLc.endsWith(".class")) continue;    // skip Java class files
      if (fileNameLc.endsWith(".java")) continue;     // skip Java source files
      if (fileNameLc.endsWith(".zip")) continue;      // skip ZIP archives
      if (fileNameLc.endsWith(".xml")) continue;      // skip XML files
      if (fileNameLc.endsWith(".prxres")) continue;   // skip Proxy Sniffer files
      if (fileNameLc.endsWith(".prxdat")) continue;   // skip Proxy Sniffer files
      if (fileNameLc.endsWith(".prxscn")) continue;   // skip Proxy Sniffer files
      if (fileNameLc.endsWith(".exe")) continue;      // skip binary executable files
      if (fileNameLc.endsWith(".bat")) continue;      // skip commands batch files
      if (fileNameLc.endsWith(".pdf")) continue;      // skip PDF files
      if (fileNameLc.endsWith(".doc")) continue;      // skip MS Word files
      if (fileNameLc.endsWith(".docx")) continue;     // skip MS Word files
      if (fileNameLc.endsWith(".gif")) continue;      // skip image files
      if (fileNameLc.endsWith(".jpg")) continue;      // skip image files
      if (fileNameLc.endsWith(".bmp")) continue;      // skip image files
      if (fileNameLc.endsWith(".dll")) continue;      // skip DLLs
      if (fileNameLc.endsWith(".jar")) continue;      // skip JARs
      // Only the bare file name is collected, not its path. The order follows listFiles, which
      // guarantees no particular order.
      filesVector.addElement(files[i].getName());
    }

    // return the file list
    String[] fileList = new String[filesVector.size()];
    for (int i = 0; i < filesVector.size(); i++) {
      fileList[i] = (String)filesVector.elementAt(i);
    }
    return fileList;
  }

// -------------------------------------------------------------------------------------------------
// --- HTML GENERATOR FUNCTIONS --------------------------------------------------------------------
// -------------------------------------------------------------------------------------------------

  /**
   * This function display a useful hint of how the "extract variable from textline with specific pattern" automatism works.
   * @param response the reference to the html output stream
   */
  private static void displayHintExtractVarFromTextLinePattern(HttpResponse response) {
    response.println("<SPAN class=\"smallFormText\"><B>Hint:</B> this Var Extractor searches a unique text pattern inside the HTTP response content. The retrieved line will divided into fragments (tokens) which are separated by the token delimiter characters. The value of the extracted variable is determined by the token number.</SPAN><BR>");
    response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=16><BR>");

    // The outer one-cell table only draws the frame around the example. It is closed by the last
    // println of this method.
    response.println("<CENTER><TABLE BORDER=1 CELLPADDING=4 CELLSPACING=0 style=\"border-collapse: collapse; border-color: #505050;\"><TR><TD>"); // box

    // Shared inline style for the gray parameter cells. white-space:nowrap keeps each label and
    // value on one line.
    String cellprops = "border-width: 1px; border-color: #707070; border-style: solid; padding-top: 0px; padding-bottom: 0px; padding-left: 4px; padding-right: 4px; white-space:nowrap;";

    response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 style=\"border-collapse: collapse; color: #000000;\">");
    response.println("<TR>");
    response.println("<TD COLSPAN=3 class=\"smallFormText\"><FONT COLOR=\"#303030\"><B>Example:</B></FONT></TD>");
    response.println("</TR>");

    response.println("<TR>");
    response.println("<TD COLSPAN=3 class=\"smallFormText\">Line 46 of the HTTP Response Content contains:&nbsp;</TD>");
    response.println("</TR>");
    response.println("<TR>");
    response.println("<TD COLSPAN=3 class=\"smallFormText\"><FONT COLOR=\"RED\">... call(&quot;listener?sessID=5668BC9D&quot;, ...</FONT></TD>");
    response.println("</TR>");
    response.println("<TR>");
    response.println("<TD COLSPAN=3><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=10></TD>");
    response.println("</TR>");
    response.println("<TR>");
    response.println("<TD COLSPAN=3 class=\"smallFormText\">Extract Parameters:</TD>");
    response.println("</TR>");
    response.println("<TR>");
    response.println("<TD COLSPAN=3><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=2></TD>");
    response.println("</TR>");
    response.println("<TR>");
    response.println("<TD NOWRAP class=\"smallFormText\" BGCOLOR=\"#F0F0F0\" style=\"" + cellprops + "\">Text Line:</TD>");
    response.println("<TD NOWRAP class=\"smallFormText\" BGCOLOR=\"#F0F0F0\" style=\"" + cellprops + "\">contains text</TD>");
    response.println("<TD NOWRAP class=\"smallFormText\" WIDTH=100%>&nbsp;</TD>");
    response.println("</TR>");
    response.println("<TR>");
    response.println("<TD NOWRAP class=\"smallFormText\" BGCOLOR=\"#F0F0F0\" style=\"" + cellprops + "\">Search Text:</TD>");
    response.println("<TD NOWRAP class=\"smallFormText\" BGCOLOR=\"#F0F0F0\" style=\"" + cellprops + "\">(&quot;listener?sessID</TD>");
    response.println("<TD NOWRAP class=\"smallFormText\">&nbsp;</TD>");
    response.println("</TR>");
    response.println("<TR>");
    response.println("<TD NOWRAP class=\"smallFormText\" BGCOLOR=\"#F0F0F0\" style=\"" + cellprops + "\">Extract Var on:</TD>");
    response.println("<TD NOWRAP class=\"smallFormText\" BGCOLOR=\"#F0F0F0\" style=\"" + cellprops + "\">located line</TD>");
    response.println("<TD NOWRAP class=\"smallFormText\">&nbsp;</TD>");
    response.println("</TR>");
    response.println("<TR>");
    response.println("<TD NOWRAP class=\"smallFormText\" BGCOLOR=\"#F0F0F0\" style=\"" + cellprops + "\">Token Delimiters:</TD>");
    // With = and " as delimiters the red example line splits into "... call(", "listener?sessID",
    // "5668BC9D" and ", ...". So token 3 is the value shown below as the result.
    response.println("<TD NOWRAP class=\"smallFormText\" BGCOLOR=\"#F0F0F0\" style=\"" + cellprops + "\">=&quot;</TD>");
    response.println("<TD NOWRAP class=\"smallFormText\">&nbsp;</TD>");
    response.println("</TR>");
    response.println("<TR>");
    response.println("<TD NOWRAP class=\"smallFormText\" BGCOLOR=\"#F0F0F0\" style=\"" + cellprops + "\">Extract Token No.:</TD>");
    response.println("<TD NOWRAP class=\"smallFormText\" BGCOLOR=\"#F0F0F0\" style=\"" + cellprops + "\">3</TD>");
    response.println("<TD NOWRAP class=\"smallFormText\">&nbsp;</TD>");
    response.println("</TR>");
    response.println("<TR>");
    response.println("<TD COLSPAN=3><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=10></TD>");
    response.println("</TR>");
    response.println("<TR>");
    response.println("<TD COLSPAN=3 class=\"smallFormText\">Result:</TD>");
    response.println("</TR>");
    response.println("<TR>");
    response.println("<TD NOWRAP class=\"smallFormText\">Recorded Value:</TD>");
    response.println("<TD NOWRAP class=\"smallFormText\"><FONT COLOR=\"BLUE\">5668BC9D</FONT></TD>");
    response.println("<TD NOWRAP class=\"smallFormText\">&nbsp;</TD>");
    response.println("</TR>");
    response.println("<TR>");
    response.println("<TD NOWRAP class=\"smallFormText\">Extracted on Line:</TD>");
    response.println("<TD NOWRAP class=\"smallFormText\"><FONT COLOR=\"BLUE\">46</FONT></TD>");
    response.println("<TD NOWRAP class=\"smallFormText\">&nbsp;</TD>");
    response.println("</TR>");

    response.println("</TABLE>");

    response.println("</TD></TR></TABLE></CENTER>"); // /box

  }



  /**
   * This function generates the SELECT drop down menu which contains the position number to copy out of a var token.
   * @param selectOptionName name of the HTML select object
   * @param defaultPos the position number that is selected by default
   * @return the HTML select object string
   */
  private String selectReplacePosition(String selectOptionName, int defaultPos) {
    StringBuffer htmlCode = new StringBuffer();
    htmlCode.append("<SELECT class=\"smallFormText\" NAME=\"" + selectOptionName + "\" SIZE=\"1\">");
    // Value 0 stands for all tokens and 1 to 9 for a single position. A defaultPos outside 0..9
    // leaves no option marked, and the browser then shows the first one, "all".
    htmlCode.append("<OPTION class=\"smallFormText\" VALUE=\"0\""  + selected(defaultPos == 0)  + ">all</OPTION>");
    htmlCode.append("<OPTION class=\"smallFormText\" VALUE=\"1\""  + selected(defaultPos == 1)  + ">1</OPTION>");
    htmlCode.append("<OPTION class=\"smallFormText\" VALUE=\"2\""  + selected(defaultPos == 2)  + ">2</OPTION>");
    htmlCode.append("<OPTION class=\"smallFormText\" VALUE=\"3\""  + selected(defaultPos == 3)  + ">3</OPTION>");
    htmlCode.append("<OPTION class=\"smallFormText\" VALUE=\"4\""  + selected(defaultPos == 4)  + ">4</OPTION>");
    htmlCode.append("<OPTION class=\"smallFormText\" VALUE=\"5\""  + selected(defaultPos == 5)  + ">5</OPTION>");
    htmlCode.append("<OPTION class=\"smallFormText\" VALUE=\"6\""  + selected(defaultPos == 6)  + ">6</OPTION>");
    htmlCode.append("<OPTION class=\"smallFormText\" VALUE=\"7\""  + selected(defaultPos == 7)  + ">7</OPTION>");
    htmlCode.append("<OPTION class=\"smallFormText\" VALUE=\"8\""  + selected(defaultPos == 8)  + ">8</OPTION>");
    htmlCode.append("<OPTION class=\"smallFormText\" VALUE=\"9\""  + selected(defaultPos == 9)  + ">9</OPTION>");
    htmlCode.append("</SELECT>");
    return htmlCode.toString();
  }

  /**
   * This function generates the SELECT drop down menu which offers either all positions or only the first one.
   * @param selectOptionName name of the HTML select object
   * @param defaultPos the position number that is selected by default
   * @return the HTML select object string
   */
  private String selectReplacePositionFirstOrAll(String selectOptionName, int defaultPos) {
    StringBuffer htmlCode = new StringBuffer();
    htmlCode.append("<SELECT class=\"smallFormText\" NAME=\"" + selectOptionName + "\" SIZE=\"1\">");
    // Same value encoding as selectReplacePosition, but limited to 0 ("all") and 1.
    htmlCode.append("<OPTION class=\"smallFormText\" VALUE=\"0\""  + selected(defaultPos == 0)  + ">all</OPTION>");
    htmlCode.append("<OPTION class=\"smallFormText\" VALUE=\"1\""  + selected(defaultPos == 1)  + ">1</OPTION>");
    htmlCode.append("</SELECT>");
    return htmlCode.toString();
  }


  /**
   * This function generates the SELECT drop down menu which contains the number of days the initial value for the
   * date value has to be offsetted.
   * @param selectOptionName name of the HTML select object
   * @param radioIndex index of the radio button that should be activated on any action
   * @return the HTML select object string
   */
  private static String selectDaysOffset(String selectOptionName, int radioIndex) {
    StringBuffer htmlCode = new StringBuffer();
    // radioIndex must match the position of the intended radio button within initialValueType of
    // the askCreateNewVarForm form. Focusing the list checks that radio button.
    htmlCode.append("<SELECT NAME=\"" + selectOptionName + "\" SIZE=\"1\" class=\"smallFormText\" " +
                    "onFocus=\"document.askCreateNewVarForm.initialValueType[" + radioIndex + "].checked=true;\">");
    // Offers 733 entries from -366 to +366, a full leap year either way, with 0 preselected.
    // Example labels: "-3 days", "-1 day", "+1 day".
    for (int i = -366; i <= +366; i++) {
      if (i == 0) {
        htmlCode.append("<OPTION VALUE=\"0\" class=\"smallFormText\" SELECTED>0 [none]</OPTION>");
      } else {
        String numDaysText = (i == -1 || i == 1) ? "day" : "days";
        String numDays = (i > 0) ? (("+" + i + " " + numDaysText)) : ("" + i + " " + numDaysText);
        htmlCode.append("<OPTION VALUE=\"" + i + "\" class=\"smallFormText\">" + numDays + "</OPTION>");
      }
    }
    htmlCode.append("</SELECT>");
    return htmlCode.toString();
  }

  /**
   * This function generates the SELECT drop down menu to select the time zone for a given date and time.
   * @param selectOptionName name of the HTML select object
   * @param defaultValue default timeZone (selected or not)
   * @param radioIndex index of the radio button that should be activated on any action
   * @return the HTML select object string
   */
  private static String selectTimeZone(String selectOptionName, String defaultValue, int radioIndex) {
    StringBuffer htmlCode = new StringBuffer();
    htmlCode.append("<SELECT NAME=\"" + selectOptionName + "\" SIZE=\"1\" class=\"smallFormText\" " +
                    "onFocus=\"document.askCreateNewVarForm.initialValueType[" + radioIndex + "].checked=true;\">");
    for (int i = 0; i < ZoneTime.timeZoneArray.length; i++) {
      String timeZone = ZoneTime.timeZoneArray[i][1];
      // Column 1 of ZoneTime.timeZoneArray is used as both the submitted value and the label.
      // defaultValue is dereferenced for every entry, so it must not be null. The match ignores
      // case.
      htmlCode.append("<OPTION VALUE=\"" + ZoneTime.timeZoneArray[i][1] + "\" class=\"smallFormText\"" + selected(defaultValue.equalsIgnoreCase(timeZone)) + ">" + ZoneTime.timeZoneArray[i][1] + "</OPTION>");
    }
    htmlCode.append("</SELECT>");
    return htmlCode.toString();
  }

  /**
   * This function edits the SELECT drop down menu for the character set encoding selection for HTLM document.
   * @param selectOptionName name of the HTML select object
   * @param defaultValue default value (selected or not)
   * @return the HTML select object string
   */
  private static String selectCharset(String selectOptionName, String defaultValue) {
    StringBuffer htmlCode = new StringBuffer();
    // A null default selects the "[OS default]" entry, whose value is empty. That empty value is a
    // separate choice from picking the default charset by name in the fourth entry.
    if (defaultValue == null) defaultValue = "";
    htmlCode.append("<SELECT NAME=\"" + selectOptionName + "\" SIZE=\"1\" class=\"smallFormText\">");
    htmlCode.append("<OPTION VALUE=\"\" class=\"smallFormText\""           + selected(defaultValue.length() == 0)                 + ">[OS default: " + Lib.getDefaultCharset() + " on this system]</OPTION>");
    htmlCode.append("<OPTION VALUE=\"ISO-8859-1\" class=\"smallFormText\"" + selected(defaultValue.equalsIgnoreCase("ISO-8859-1")) + ">ISO-8859-1</OPTION>");
    htmlCode.append("<OPTION VALUE=\"UTF-8\" class=\"smallFormText\""      + selected(defaultValue.equalsIgnoreCase("UTF-8"))      + ">UTF-8</OPTION>");
    htmlCode.append("<OPTION VALUE=\"" + Lib.getDefaultCharset() + "\" class=\"smallFormText\"" + selected(defaultValue.equalsIgnoreCase(Lib.getDefaultCharset())) + ">" + Lib.getDefaultCharset() + "</OPTION>");
    // Disabled so the separator line can never be chosen or submitted.
    htmlCode.append("<OPTION VALUE=\"\" disabled class=\"smallFormText\">----------</OPTION>");
    String[] charsetList = Lib.getCharsetList();
    for (int i = 0; i < charsetList.length; i++) {
      htmlCode.append("<OPTION VALUE=\"" + charsetList[i] + "\" class=\"smallFormText\"" + selected(defaultValue.equalsIgnoreCase(charsetList[i])) + ">" + charsetList[i] + "</OPTION>");
    }
    htmlCode.append("</SELECT>");
    return htmlCode.toString();
  }

  /**
   * This function edits the SELECT drop down menu for the character set encoding selection for XML document.
   * @param selectOptionName name of the HTML select object
   * @param defaultValue default value (selected or not)
   * @return the HTML select object string
   */
  private static String selectXMLCharset(String selectOptionName, String defaultValue) {
    StringBuffer htmlCode = new StringBuffer();
    // Unlike selectCharset, a null default becomes UTF-8. This list has no fixed UTF-8 entry, so
    // it is preselected only if Lib.getCharsetList() contains it.
    if (defaultValue == null) defaultValue = "UTF-8";
    htmlCode.append("<SELECT NAME=\"" + selectOptionName + "\" SIZE=\"1\" class=\"smallFormText\">");
    htmlCode.append("<OPTION VALUE=\"\" class=\"smallFormText\""           + selected(defaultValue.length() == 0) + ">[OS default: " + Lib.getDefaultCharset() + " on this system]</OPTION>");
    htmlCode.append("<OPTION VALUE=\"\" disabled class=\"smallFormText\">----------</OPTION>");
    String[] charsetList = Lib.getCharsetList();
    for (int i = 0; i < charsetList.length; i++) {
      htmlCode.append("<OPTION VALUE=\"" + charsetList[i] + "\" class=\"smallFormText\"" + selected(defaultValue.equalsIgnoreCase(charsetList[i])) + ">" + charsetList[i] + "</OPTION>");
    }
    htmlCode.append("</SELECT>");
    return htmlCode.toString();
  }


  /**
   * This function generates the SELECT drop down menu for defining the output sampling rate for the
   * saved response content. 100% is selected by default.
   * @return the HTML code for the select object
   */
  private static String selectSaveResponseContentToFileSamplingRate() {
    StringBuffer htmlCode = new StringBuffer();
    htmlCode.append("<SELECT NAME=\"saveResponseContentToFileSamplingRate\" SIZE=\"1\" class=\"smallFormText\">");
    // Each value N is labeled as 1/N of the content: 1 is 100%, 10 is 10%, 100 is 1% and 1000 is
    // one per mille. -1 is the separate "[no sampling]" choice.
    htmlCode.append("<OPTION VALUE=\"1\" class=\"smallFormText\" SELECTED>100%</OPTION>");
    htmlCode.append("<OPTION VALUE=\"10\" class=\"smallFormText\">10%</OPTION>");
    htmlCode.append("<OPTION VALUE=\"100\" class=\"smallFormText\">1%</OPTION>");
    htmlCode.append("<OPTION VALUE=\"1000\" class=\"smallFormText\">1&permil;</OPTION>");
    htmlCode.append("<OPTION VALUE=\"-1\" class=\"smallFormText\">[no sampling]</OPTION>");
    htmlCode.append("</SELECT>");
    return htmlCode.toString();
  }


  /**
   * This function displays a drop down menu that contains a list of sampling rates. Changing the selection
   * submits the surrounding form.
   * @param initialValue the initial value of the sampling rate that will be selected or not
   * @return the string of the HTML code for the select drop down object
   */
  private static String selectModifyResponseContentFileSamplingRate(int initialValue) {
    StringBuffer htmlCode = new StringBuffer();
    // A change submits the enclosing form at once, so this select must sit inside a form. An
    // initialValue other than 1, 10, 100, 1000 or -1 leaves no option marked.
    htmlCode.append("<SELECT NAME=\"modifyResponseContentFileSamplingRate\" SIZE=\"1\" class=\"smallFormText\" onchange=\"this.form.submit()\">");
    htmlCode.append("<OPTION VALUE=\"1\" class=\"smallFormText\"" + selected(initialValue == 1) + ">100%</OPTION>");
    htmlCode.append("<OPTION VALUE=\"10\" class=\"smallFormText\"" + selected(initialValue == 10) + ">10%</OPTION>");
    htmlCode.append("<OPTION VALUE=\"100\" class=\"smallFormText\"" + selected(initialValue == 100) + ">1%</OPTION>");
    htmlCode.append("<OPTION VALUE=\"1000\" class=\"smallFormText\"" + selected(initialValue == 1000) + ">1&permil;</OPTION>");
    htmlCode.append("<OPTION VALUE=\"-1\" class=\"smallFormText\"" + selected(initialValue == -1) + ">[no sampling]</OPTION>");
    htmlCode.append("</SELECT>");
    return htmlCode.toString();
  }

  /**
   * Displays a warning box telling that updates for load test plug-ins are available, with a form
   * to request the plug-in update.
   * @param httpRequest the object of the current HTTP request
   * @param response the object of the current HTTP response
   * @param flags value passed back as the "index" form parameter
   * @param displayOrder value passed back as the "displayIndex" form parameter
   */
  private static void displayPluginNeedUpdateMessage(HttpRequest httpRequest, HttpResponse response, int flags, int displayOrder) {
    response.println("<CENTER><TABLE BORDER=1 CELLPADDING=10 CELLSPACING=0><TR><TD NOWRAP>");
    response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
    response.println("<TR>");
    response.println("<TD NOWRAP VALIGN=TOP><B><FONT COLOR=\"RED\">Warning:</FONT></B>&nbsp;&nbsp;</TD>");
    response.println("<TD COLSPAN=3 VALIGN=TOP><B>updates for one ore more load test plug-ins are available</B></TD>");
    response.println("</TR>");
    response.println("<TR>");
    response.println("<TD>&nbsp;</TD>");
    response.println("<TD>&nbsp;<BR>It is recommended to update the current web session with the new plug-in classes:</TD>");
    response.println("<TD>&nbsp;&nbsp;&nbsp;&nbsp;</TD>");
    response.print  ("<TD NOWRAP VALIGN=BOTTOM>");
    // The request string is encoded because it goes inside a double-quoted attribute. The form
    // posts back to the same request.
    response.println("<FORM style=\"display: inline\" ACTION=\"" + encodeHtmlAttribute(httpRequest.getRequest()) + "\" METHOD=\"POST\">");
    // flags and displayOrder are echoed as index and displayIndex. The posted form therefore
    // carries the page's current values along with doUpdatePlugins=1.
    response.println("<INPUT TYPE=HIDDEN NAME=\"index\" VALUE=\"" + flags + "\">");
    response.println("<INPUT TYPE=HIDDEN NAME=\"displayIndex\" VALUE=\"" + displayOrder + "\">");
    response.println("<INPUT TYPE=HIDDEN NAME=\"doUpdatePlugins\" VALUE=\"1\">");
    response.println("<INPUT TYPE=SUBMIT VALUE=\"Update Plug-ins\" class=\"smallFormText\">");
    response.println("</FORM>");
    response.println("</TD>");
    response.println("</TR>");
    response.println("</TABLE>");
    response.println("</TD></TR></TABLE></CENTER>&nbsp;<BR>");
  }

  /**
   * Encodes a text so that it can be placed inside a double-quoted HTML attribute value.
   * @param text the text to encode
   * @return the encoded text
   */
  private static String encodeHtmlAttribute(String text) {
    // null yields an empty string rather than the text "null".
    if (text == null) return "";
    StringBuffer buffer = new StringBuffer(text.length());
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      // A single pass, so an "&amp;" produced here is never encoded a second time. Both quote
      // characters are replaced, so the result also holds inside a single-quoted attribute.
      // Example: a"b&c becomes a&quot;b&amp;c.
      switch (c) {
        case '&':  buffer.append("&amp;");  break;
        case '<':  buffer.append("&lt;");   break;
        case '>':  buffer.append("&gt;");   break;
        case '"':  buffer.append("&quot;"); break;
        case '\'': buffer.append("&#39;");  break;
        default:   buffer.append(c);
      }
    }
    return buffer.toString();
  }

}
