/*
 * Renders the "Manufacturer, Version and License" popup page of the web admin interface as HTML.
 * The page shows product, runtime, license and exec agent ticket details, followed by a disclaimer
 * and the third-party acknowledgements. execute is the only entry point. It stops with a short
 * error page when no GUI license key is loaded, and it runs garbage collection first when the
 * request asks for it. Otherwise it writes htmlHeader, a two-column info table, the disclaimer and
 * acknowledgement table, then htmlFooter. htmlHeader also emits the JavaScript popup functions
 * that the body's links call by name. Its values come from static license settings, a network
 * command to the admin host, a ticket loader and the JVM's runtime and system properties.
 */
package syteto.webadmininterface;

import syteto.execagent.ExecAgentTicket;
import syteto.execagent.ExecAgentTicketLoader;
import syteto.execagent.ExecAgentTicketManager;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.proxysniffer.ProxyAdminNetCmd;
import syteto.proxysniffer.ProxySnifferLicense;
import syteto.proxysniffer.ProxySnifferSettings;
import syteto.utils.Base64Encoder;
import syteto.utils.Lib;
import syteto.utils.ZoneTime;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

/**
 * Weblet called by the femto web server for each request; it has no instance fields, so everything
 * it prints is read fresh from static settings, the request or the runtime on every call.
 */
public class PopupAboutProxySniffer implements HttpdWebletInterface
{
  /**
   * Spacer image that htmlHeader sizes through explicit WIDTH and HEIGHT attributes to pad the
   * title bar and close button.
   */
  private static String IMG_TRANSP = "/syteto/webadmininterface/htdocs/XXXXXX.gif";
  private static String IMG_GERMAN = "/syteto/webadmininterface/htdocs/HomepageGerman.gif";
  private static String IMG_ENGLISH = "/syteto/webadmininterface/htdocs/HomepageEnglish.gif";
  private static String HOME_ENGLISH  = "http://www.vendor.example/index_en.html";
  private static String PRODUCT_ENGLISH  = "http://www.product.example";
  /**
   * Used twice in the Contact row, once as the mailto link target and once as the visible link
   * text.
   */
  private static String MAILTO = "sales@group.example";
  
  /**
   * Writes the whole page to response, with htmlHeader first and htmlFooter last on both the error
   * exit and the normal exit. Any exception from the admin command, the ticket loader or the
   * response propagates to the caller.
   */
  public void execute(HttpRequest request, HttpResponse response, HttpdProperties properties) throws Exception
  {
    // Guard needed because the license section below calls isOnlyDemo() and toString() on this key
    // and would throw on null. This exit still writes the header and footer, so the popup keeps
    // its script functions and close button.
    if (ProxySnifferSettings.key == null)
    {
      htmlHeader(request, response);
      response.println("<B>Invalid GUI License Key</B>");
      htmlFooter(response);
      return;
    }
    
    // The "Run GC" link built further down sends action=gc, matched in any letter case. Collecting
    // here, before the memory figures are read, lets the reloaded page show memory as it stands
    // after the collection request.
    if (request.getParameterString("action").equalsIgnoreCase("gc"))
    {
      Runtime.getRuntime().gc();
    }
    
    htmlHeader(request, response);

    response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=4 style=\"margin-bottom:4px\">");

    response.println("<TR>");
    response.println("<TD VALIGN=TOP NOWRAP><B>Manufacturer:&nbsp;</B></TD>");
    response.println("<TD VALIGN=TOP NOWRAP>");
    response.println("<B>Ingenieurb&uuml;ro Sample AG, Switzerland | A Company of the <A HREF=\"javascript:PopupApicaMainPage()\">Samplecorp</A> Group</B>.<BR>");
    response.println("&copy; 2002, 2003, 2004, 2005, 2006, 2007, 2008, 2009, 2010, 2011, 2012, 2013, 2014,<BR>&nbsp;&nbsp;&nbsp;&nbsp;2015, 2016. All Rights Reserved.&nbsp;");
    response.println("<A HREF=\"javascript:PopupProductPage()\"><B>www.tester.example</B></A><BR>");
    response.println("</TD>");
    response.println("</TR>");
    
    response.println("<TR>");
    response.println("<TD VALIGN=TOP NOWRAP style=\"padding-top:3px\"><B>Contact:</B></TD>");
    response.println("<TD VALIGN=TOP NOWRAP style=\"padding-top:3px\"><A HREF=\"mailto:" + MAILTO + "\">" + MAILTO + "</A><BR><A HREF=\"javascript:PopupApicaMainPage()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/Apica154x49.gif\" WIDTH=154 HEIGHT=49 BORDER=0 style=\"margin-top:5px\"></A></TD>");
    response.println("</TR>");
    response.println("<TR><TD COLSPAN=2><HR class=\"almostBlackHR\"></TD></TR>");
    response.println("<TR>");
    response.println("<TD VALIGN=TOP NOWRAP><B>Version:</B></TD>");
    response.println("<TD VALIGN=TOP NOWRAP><B>V5.4-I</B>&nbsp;&nbsp;(November 9, 2016)</TD>");
    response.println("</TR>");
    response.println("<TR>");
    response.println("<TD NOWRAP>GUI Timeout:</TD>");
    // Request timeout taken from the httpd properties, shown in seconds.
    response.println("<TD NOWRAP>" + properties.getRequestTimeout() + " sec</TD>");
    response.println("</TR>");
    
    // A single command object serves two queries to the admin host and port: first the
    // write-access check, then the working directory path, which both go into the same table cell.
    ProxyAdminNetCmd cmd = new ProxyAdminNetCmd(WebAdmin.adminHost, WebAdmin.adminPort);
    boolean checkProxySnifferWorkingDirectoryWriteAccess = cmd.checkProxySnifferWorkingDirectoryWriteAccess();
    String writeAccessError = "";
    // On failure an error badge is appended after the path in the same cell instead of getting its
    // own row.
    if (!checkProxySnifferWorkingDirectoryWriteAccess)
    {
      writeAccessError = "&nbsp;&nbsp;&nbsp;<SPAN style=\"background-color:#EEA9A9; font-weight:bold\">&nbsp;[Error: No Write Access to Working Directory]&nbsp;</SPAN>";
    }
    response.println("<TR>");
    response.println("<TD NOWRAP>Working Directory:</TD>");
    response.println("<TD NOWRAP>" + Lib.toHtmlText(cmd.getProxySnifferWorkingDirectory()) + writeAccessError + "</TD>");
    response.println("</TR>");
    
    String runtimeDataDirectory = ProxySnifferSettings.getRuntimeDataDirectory();
    // The RT Data Directory row appears only when the setting is non-empty. getAbsolutePath
    // resolves a relative setting against the JVM's current directory, so "data" would be shown as
    // that directory plus "/data".
    if (runtimeDataDirectory.length() > 0)
    {
      File file = new File(runtimeDataDirectory);
      response.println("<TR>");
      response.println("<TD NOWRAP>RT Data Directory:</TD>");
      response.println("<TD NOWRAP>" + Lib.toHtmlText(file.getAbsolutePath()) + "</TD>");
      response.println("</TR>");
    }
    
    String bitInfo = "";
    // This system property is JVM-specific and may be missing or blank. When it is present, a
    // value such as "64" becomes the prefix "64-bit, " inside the parentheses before the vendor
    // name. When it is absent, only the vendor is shown.
    String property = System.getProperty("sun.arch.data.model");
    if (property != null && property.trim().length() > 0)
    {
      bitInfo = property + "-bit, ";
    }
    
    response.println("<TR>");
    response.println("<TD NOWRAP>JRE Version:</TD>");
    response.println("<TD NOWRAP>" + Lib.toHtmlText(System.getProperty("java.version")) + " (" + bitInfo +Lib.toHtmlText(System.getProperty("java.vendor")) + ")</TD>");
    response.println("</TR>");
    
    // Byte counts are divided by 1048576 (1024 × 1024) to get MB, then rounded with Math.round.
    // For example, 268435456 bytes gives 256.0, shown as "256 MB", and 1.6 MB would be shown as "2
    // MB".
    float free = (float) Runtime.getRuntime().freeMemory() / (float) 1048576;
    float total = (float) Runtime.getRuntime().totalMemory() / (float) 1048576;
    float max = (float) Runtime.getRuntime().maxMemory() / (float) 1048576;
    
    // The link is built by appending "?action=gc" to request.getRequest(). Following it sends
    // exactly the parameter that execute checks at its top.
    String runGcLink = "<A HREF=\"" + request.getRequest() + "?action=gc" + "\">Run GC</A>";
    response.println("<TR>");
    response.println("<TD NOWRAP>Java Memory:</TD>");
    response.println("<TD NOWRAP>Free: " + Math.round(free) + " MB, Total: " + Math.round(total) + " MB, Max: " + Math.round(max) + " MB&nbsp;&nbsp;|&nbsp;&nbsp;" + runGcLink + "</TD>");
    response.println("</TR>");
    
    response.println("<TR><TD COLSPAN=2><HR class=\"almostBlackHR\"></TD></TR>");
    
    // Called before the static ProxySnifferLicense fields below are read. Those fields are printed
    // as they stand after this call.
    ProxySnifferLicense.setKeyInfo();
    
    String keyText;
    // A demo-only key is never printed; the cell shows "---" instead of the key text.
    if (!ProxySnifferSettings.key.isOnlyDemo())
    {
      keyText = "<B>" + ProxySnifferSettings.key.toString() + "</B>";
    }
    else
    {
      keyText = "<B>---</B>";
    }
    
    // The host-binding note is appended to the key cell whether the key text or "---" is shown.
    if (ProxySnifferLicense.boundToHost)
    {
      keyText += " (bound to host)";
    }
    
    response.println("<TR><TD NOWRAP><B>GUI License Key:</B></TD><TD NOWRAP>" + keyText + "</TD></TR>");
    response.println("<TR><TD NOWRAP>GUI License Type:</TD><TD NOWRAP>" + ProxySnifferLicense.licenseType + "</TD></TR>");
    response.println("<TR><TD NOWRAP>Valid Until:</TD><TD NOWRAP><FONT COLOR=\"RED\">" + ProxySnifferLicense.validUntil + "</FONT></TD></TR>");
    response.println("<TR><TD NOWRAP>Valid Up To:</TD><TD NOWRAP>" + ProxySnifferLicense.maxProductVersion + "</TD></TR>");

    // ******************************************************************************************************** //
    // * Local Ticket
    // ******************************************************************************************************** //
    
    String ticketTitle = "Exec Agent License Ticket (Local Load Generator)";
    
    // The boolean result and getLoadedTicket() are both checked below. Ticket details are printed
    // only when loading succeeded and a ticket object exists; any other outcome falls to the
    // unlicensed branch.
    ExecAgentTicketLoader loader = new ExecAgentTicketLoader();
    boolean loadFromFile = loader.loadFromFile(7993);
    
    response.println("<TR><TD NOWRAP COLSPAN=2 style=\"padding-top:8px\"><B>" + ticketTitle + "</B></TD></TR>");
    
    if (loadFromFile && loader.getLoadedTicket() != null)
    {
      ExecAgentTicket loadedTicket = loader.getLoadedTicket();
      response.println("<TR><TD NOWRAP>Ticket ID:</TD><TD NOWRAP>" + loadedTicket.getTicketNumber() + "</TD></TR>");
      
      // A maximum of -1 users is shown as "unlimited"; every other value is printed as the number.
      if (loadedTicket.getMaxUsers() == -1)
      {
        response.println("<TR><TD NOWRAP>Max. Virtual Users:</TD><TD NOWRAP>unlimited</TD></TR>");
      }
      else
      {
        response.println("<TR><TD NOWRAP>Max. Virtual Users:</TD><TD NOWRAP>" + loadedTicket.getMaxUsers() + "</TD></TR>");
      }

      // Without a restricted end date the ticket is shown as never expiring. The end month, day
      // and year are read only in the else branch.
      if (!loadedTicket.hasRestrictTicketEndDate())
      {
        response.println("<TR><TD NOWRAP>Valid Until:</TD><TD NOWRAP><FONT COLOR=\"RED\">Infinite: No Expiration Date</FONT></TD></TR>");
      }
      else
      {
        // getTicketEndMonth() is used directly as an index into ZoneTime.MONTH_STRING, so it must
        // fall inside that array's bounds or this line throws ArrayIndexOutOfBoundsException.
        response.println("<TR><TD NOWRAP>Valid Until:</TD><TD NOWRAP><FONT COLOR=\"RED\">Expires " + ZoneTime.MONTH_STRING[loadedTicket.getTicketEndMonth()] + " " + loadedTicket.getTicketEndDay() + ", " +  loadedTicket.getTicketEndYear() + "</FONT></TD></TR>");
      }
        
      // Major and minor limits are joined as "V" + major + "." + minor, so 5 and 4 give "V5.4".
      response.println("<TR><TD NOWRAP>Valid Up To:</TD><TD NOWRAP>V" + loadedTicket.getMaxMajorPrxVersion() + "." + loadedTicket.getMaxMinorPrxVersion() + "</TD></TR>");
    }
    else
    {
      response.println("<TR>");
      // Without a usable ticket, the row reports the fallback user limit held in
      // ExecAgentTicketManager.V.
      response.println("<TD NOWRAP COLSPAN=2>No Local License - Local Exec Agent restricted to <FONT COLOR=\"RED\">" + ExecAgentTicketManager.V + " virtual users</FONT></TD>");
      response.println("</TR>");
      
      // Messages the loader collected while trying to load the ticket are shown in a gray cell so
      // a failed load can be diagnosed. Each element is cast to String, so a non-String entry
      // would throw ClassCastException, and each line is escaped through Lib.toHtmlText and ended
      // with a BR.
      Vector log = loader.getLog();
      if (log != null && log.size() > 0)
      {
        response.println("<TR BGCOLOR=\"#DDDDDD\">");
        response.println("<TD NOWRAP COLSPAN=2 class=\"blackBorderBlack\">");
        for (int i = 0; i < log.size(); i++) response.print(Lib.toHtmlText((String) log.elementAt(i)) + "<BR>");
        response.println("</TD>");
        response.println("</TR>");
      }
    }
    
    // ******************************************************************************************************** //
    // The End
    // ******************************************************************************************************** //
    
    response.println("<TR><TD COLSPAN=2><HR class=\"almostBlackHR\"></TD></TR>");
    // Closes the info table opened at the start of the body. Both ticket branches add their rows
    // into this same table.
    response.println("</TABLE>");
    
    if (ProxySnifferSettings.key.isOnlyDemo())
    {
    }
    
    // The disclaimer is printed as plain text between the two tables, not inside either one.
    response.println("BY USING THIS PRODUCT YOU AGREE IMPLICIT, THAT THE SOFTWARE IS PROVIDED \"AS IS\", WITHOUT WARRANTY OF ANY KIND, EXPRESS OR IMPLIED, INCLUDING BUT NOT LIMITED TO THE WARRANTIES OF MERCHANTABILITY, FITNESS FOR A PARTICULAR PURPOSE AND NONINFRINGEMENT. IN NO EVENT SHALL THE AUTHORS OR COPYRIGHT HOLDERS BE LIABLE FOR ANY CLAIM, DAMAGES OR OTHER LIABILITY, WHETHER IN AN ACTION OF CONTRACT, TORT OR OTHERWISE, ARISING FROM, OUT OF OR IN CONNECTION WITH THE SOFTWARE OR THE USE OR OTHER DEALINGS IN THE SOFTWARE.");
    
    // Each license link calls PopupExternalLicense, defined in htmlHeader, with a key string that
    // is passed unchanged as the license query parameter of the license weblet.
    response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 class=\"blackBorderTable\" style=\"margin-top:14px\">");
    response.println("<TR><TD NOWRAP class=\"blackBorderBgGray\"><B>Acknowledgements / Included Third-Party Software</B></TD></TR>");
    response.println("<TR><TD NOWRAP class=\"blackBorderBgLightGray\" style=\"line-height:130%\">");
    response.println("- This product includes the <A HREF=\"http://www.dnsjava.org/\" TARGET=\"dnsjava\">dnsjava</A> library: <A HREF=\"javascript:PopupExternalLicense(\'dnsjava\')\">BSD license</A><BR>");
    response.println("- This product includes <A HREF=\"http://logging.apache.org/log4j/2.x/\" TARGET=\"log4j\">log4j</A> developed at the Apache Software Foundation <A HREF=\"http://www.apache.org/\" TARGET=\"ApacheSoftwareFoundation\">www.apache.org</A>:<BR>");
    response.println("&nbsp;&nbsp;&nbsp;<A HREF=\"javascript:PopupExternalLicense(\'Apache20\')\">Apache License</A><BR>");
    response.println("- This product includes the <A HREF=\"http://www.jcraft.com/jzlib/index.html\" TARGET=\"JZlib\">JZlib</A> library from JCraft: <A HREF=\"javascript:PopupExternalLicense(\'JZlib\')\">JZlib License</A><BR>");
    response.println("- This product uses the SmallXMLParser by Jordan Example: <A HREF=\"http://www.parser-author.example\" TARGET=\"_BLANK\">http://www.parser-author.example</A><BR>&nbsp;&nbsp;&nbsp;<A HREF=\"javascript:PopupExternalLicense(\'SmallXMLParser\')\">SmallXMLParse License</A><BR>");
    response.println("- This product includes software developed by Robin Example: <A HREF=\"http://www.apache.org/~author/neko/doc/html/index.html\" TARGET=\"_BLANK\">CyberNeko HTML Parser</A><BR>");
    response.println("&nbsp;&nbsp;&nbsp;<A HREF=\"javascript:PopupExternalLicense(\'NekoHTML\')\">NekoHTML License</A><BR>");
    response.println("- This product uses <A HREF=\"http://xstream.codehaus.org\" TARGET=\"_BLANK\">XStream</A> to serialize objects to XML and back again: <A HREF=\"javascript:PopupExternalLicense(\'XStream\')\">XStream License</A><BR>");
    response.println("- This product includes software developed by the Apache Software Foundation: <A HREF=\"http://www.apache.org\" TARGET=\"_BLANK\">http://www.apache.org</A><BR>");
    response.println("&nbsp;&nbsp;&nbsp;<A HREF=\"javascript:PopupExternalLicense(\'Apache/Xerces\')\">Apache/Xerces License</A><BR>");
    response.println("- This product includes software developed by the Community Grid Labs. For further information<BR>&nbsp;&nbsp;&nbsp;&nbsp;contact the Community Grid Labs at <A HREF=\"http://communitygrids.iu.edu\" TARGET=\"_BLANK\">http://communitygrids.iu.edu</A>.<BR>&nbsp;&nbsp;&nbsp;&nbsp;<A HREF=\"javascript:PopupExternalLicense(\'NaradaBrokering\')\">NaradaBrokering License</A><BR>");
    response.println("- This product includes software developed by Casey Example: <A HREF=\"http://davenport.sourceforge.net/ntlm.html\" TARGET=\"_BLANK\">http://davenport.sourceforge.net/ntlm.html</A><BR>&nbsp;&nbsp;&nbsp;&nbsp;<A HREF=\"javascript:PopupExternalLicense(\'NTLMv2\')\">License</A><BR>");
    response.println("- This product accesses at runtime an non-modified R7 library of the <A HREF=\"http://code.google.com/p/flying-saucer/\" TARGET=\"_BLANK\">The Flying Saucer Project</A><BR>&nbsp;&nbsp;&nbsp;&nbsp;<A HREF=\"javascript:PopupExternalLicense(\'LGPL\')\">LGPL License</A>. On request we give you a free copy of the flying saucer source code R7.<BR>&nbsp;&nbsp;&nbsp;&nbsp;Flying saucer R7 contains also an older version of iText (itext-paulo-155.jar) which is<BR>&nbsp;&nbsp;&nbsp;&nbsp;licensed under the &quot;Mozilla Public License Version 1.1&quot;.<BR>");
    response.println("- This product accesses at runtime an non-modified library of <A HREF=\"http://www.jfree.org/jfreechart/\" TARGET=\"_BLANK\">JFreeChart</A> V 1.0.15<BR>&nbsp;&nbsp;&nbsp;&nbsp;<A HREF=\"javascript:PopupExternalLicense(\'LGPL\')\">LGPL License</A>.<BR>");
    response.println("- This product includes a commercial and valid sub-license of the <A HREF=\"http://jce.iaik.tugraz.at/sic/Products/Core-Crypto-Toolkits/JCA_JCE\" TARGET=\"_BLANK\">IAIK-JCE</A> library - usable only<BR>&nbsp;&nbsp;&nbsp;as an integrated part of the ProxySniffer product.<BR>");
    response.println("- This product includes a <A HREF=\"/syteto/femtowebserver/test/Welcome.html\" TARGET=\"_BLANK\">Femto Web Server</A>&nbsp;(developed by ourself) - usable only<BR>&nbsp;&nbsp;&nbsp;as an integrated part of the ProxySniffer product.<BR>");
    response.println("- This product includes the <A HREF=\"http://www.eclipse.org/jgit/\" TARGET=\"jgit\">JGit</A> library: <A HREF=\"javascript:PopupExternalLicense(\'jgit\')\">BSD license</A><BR>");
    response.println("</TD></TR>");
    response.println("</TABLE>");
    
    // Closes the page through the shared footer, the same call the early exit uses.
    htmlFooter(response);
  }
  
  /**
   * Prints the shared weblet header with the page title, then the script block of popup functions,
   * then a title bar with the product logo, title text and a close control, ending with a
   * horizontal rule. Both exits of execute call it, so every link function the body uses is always
   * defined.
   */
  private void htmlHeader(HttpRequest request, HttpResponse response) throws IOException
  {
    WebAdminLib.printWebletHtmlHeader(request, response, "Manufacturer, Version and License");
    
    response.println("<script type=\"text/javascript\">");
    response.println("<!--");
    
    // Brings the popup to the front each time the page loads, including reloads from the Run GC
    // link.
    response.println("window.focus();");
    
    response.println("function PopupNotImplemented() {");
    response.println("F = window.open(\"/syteto/webadmininterface/htdocs/PopupNotImplemented.html\", \"NotImplemented\", \"width=400,height=200,resizable=yes\");");
    response.println("}");
    
    // Returns focus to the opening window only if it still exists and is open, then closes this
    // popup.
    response.println("function PopupWindowClose() {");
    response.println("if (window.opener && !window.opener.closed) window.opener.focus();");
    response.println("window.close();");
    response.println("}");
            
    // Both arguments are concatenated into the query string as given, with no encoding in the
    // script, so callers must pass values that are already Base64-encoded.
    response.println("function PopupExternalHtml(windowName, windowTitleB64, htmlFileB64) {");
    response.println("F = window.open(\"/syteto/webadmininterface/PopupExternalHtml?windowTitleB64=\" + windowTitleB64 + \"&htmlFileB64=\" + htmlFileB64, windowName, \"width=900,height=620,resizable=yes,scrollbars=yes\");");
    response.println("}");
    
    response.println("function PopupExternalLicense(license) {");
    response.println("F = window.open(\"/syteto/webadmininterface/PopupExternalLicenseWeblet?license=\" + license, \"ExternalLicense\", \"width=600,height=400,resizable=yes,scrollbars=yes\");");
    response.println("}");
    
    response.println("function PopupProductPage() {");
    // The target address is Base64-encoded on the server with encodeForCGI and handed to
    // GenericRedirectWeblet. The window name gets System.currentTimeMillis() appended when the
    // page is rendered. Clicks on the same rendered page therefore reuse one window, while each
    // new render opens a separate one.
    response.println("F = window.open(\"/syteto/webadmininterface/GenericRedirectWeblet?targetB64=" + Base64Encoder.encodeForCGI("http://www.tester.example") + "\", \"ProductWebSite" + System.currentTimeMillis() + "\", \"width=1100,height=700,resizable=yes,scrollbars=yes,menubar=yes,status=yes,toolbar=yes,location=yes\");");
    response.println("}");
    
    response.println("function PopupApicaMainPage() {");
    // Same redirect pattern as PopupProductPage, with a different encoded target and window-name
    // prefix.
    response.println("F = window.open(\"/syteto/webadmininterface/GenericRedirectWeblet?targetB64=" + Base64Encoder.encodeForCGI("http://www.group.example") + "\", \"ApicaMainPage" + System.currentTimeMillis() + "\", \"width=1100,height=700,resizable=yes,scrollbars=yes,menubar=yes,status=yes,toolbar=yes,location=yes\");");
    response.println("}");
    
    
    response.println("function PopupHowToBuy() {");
    // Same redirect pattern, targeting a purchase page; nothing in this page's body calls it.
    response.println("F = window.open(\"/syteto/webadmininterface/GenericRedirectWeblet?targetB64=" + Base64Encoder.encodeForCGI("http://www.product.example/purchase_en.html") + "\", \"HowToBuyWebSite" + System.currentTimeMillis() + "\", \"width=1100,height=700,resizable=yes,scrollbars=yes,menubar=yes,status=yes,toolbar=yes,location=yes\");");
    response.println("}");
    
    response.println("function PopupGCL() {");
    // Same redirect pattern again, with its own encoded target and the "GCL" window-name prefix.
    response.println("F = window.open(\"/syteto/webadmininterface/GenericRedirectWeblet?targetB64=" + Base64Encoder.encodeForCGI("http://www.loadservice.example") + "\", \"GCL" + System.currentTimeMillis() + "\", \"width=1100,height=700,resizable=yes,scrollbars=yes,menubar=yes,status=yes,toolbar=yes,location=yes\");");
    response.println("}");
    
    response.println("// -->");
    response.println("</script>");
    
    // Outer two-cell layout: the left cell holds the logo and title, and the right cell's
    // WIDTH=100% with ALIGN=RIGHT pushes the close control to the far edge.
    response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
    response.println("<TD NOWRAP>");
    
      response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
      
      response.println("<TD NOWRAP VALIGN=MIDDLE style=\"padding-bottom:2px\"><IMG SRC=\"/syteto/webadmininterface/htdocs/ZebraTester_150x27.png\" WIDTH=150 HEIGHT=27 BORDER=0></TD>");
      // A transparent spacer 40 px wide and 1 px high keeps a fixed gap between the logo and the
      // title.
      response.println("<TD NOWRAP><IMG SRC=\"" + IMG_TRANSP + "\" WIDTH=40 HEIGHT=1 BORDER=0></TD>");
      response.println("<TD NOWRAP VALIGN=MIDDLE><FONT SIZE=+2 style=\"font-size: 15pt; font-family: Arial, Helvetica\"><B>Manufacturer, Version and License</B></FONT></TD>");
      response.println("</TR></TABLE>");
      
    response.println("</TD>");
      
    response.println("<TD NOWRAP WIDTH=100% ALIGN=RIGHT>");
    
    response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
    response.println("<TR>");
    // The close icon calls PopupWindowClose, defined in the script block above.
    response.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupWindowClose()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/close.gif\" TITLE=\"Close\" WIDTH=18 HEIGHT=18 BORDER=0></A></TD>");
    response.println("<TD><IMG SRC=\"" + IMG_TRANSP + "\" WIDTH=8 HEIGHT=1></TD>");
    response.println("</TR>");
    // A 2 px vertical spacer separates the close icon from its "Close" caption.
    response.println("<TR><TD COLSPAN=2><IMG SRC=\"" + IMG_TRANSP + "\" WIDTH=1 HEIGHT=2></TD></TR>");
    response.println("<TR>");
    response.println("<TD ALIGN=CENTER><FONT SIZE=-2 style=\"font-size: 9px; line-height:6.2pt; letter-spacing:0.4pt; font-family: Arial, Helvetica\">Close</FONT></TD>");
    response.println("<TD><IMG SRC=\"" + IMG_TRANSP + "\" WIDTH=8 HEIGHT=1></TD>");
    response.println("</TR>");
    response.println("</TABLE>");
    
    response.println("</TD>");
    response.println("</TR></TABLE>");
    
    // This rule separates the title bar from the body content that the caller writes next.
    response.println("<HR class=\"almostBlackHR\">");
  }
  
  /**
   * Delegates to the shared admin footer so this popup ends the same way as the other weblets.
   */
  private void htmlFooter(HttpResponse response)
  {
    WebAdminLib.printHtmlFooter(response);
  }
}
