package syteto.webadmininterface;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.proxysniffer.ProxySnifferVar;

public class DataRecordVarHandlerIframeWeblet implements HttpdWebletInterface
{

  /**
   * var extract details icon link
   */
  private static String varExtractDetails(String href)
  {
    return "<A HREF=\"" + href + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/smallDetails.gif\" WIDTH=11 HEIGHT=11 BORDER=0 TITLE=\"Var Extract Details\"></A>";
  }
  
  /**
   * var assign details icon link
   */
  private static String varAssignDetails(String href)
  {
    return "<A HREF=\"" + href + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/smallDetails.gif\" WIDTH=11 HEIGHT=11 BORDER=0 TITLE=\"Var Assign Details\"></A>";
  }
  
  /**
   * input file properties icon link
   */
  private static String fileDetails(String href)
  {
    return "<A HREF=\"" + href + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/smallDetails.gif\" WIDTH=11 HEIGHT=11 BORDER=0 TITLE=\"Modify Input File Properties\"></A>";
  }
  /**
   * user input field icon link
   */
  private static String userInputDetails(String href)
  {
    return "<A HREF=\"" + href + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/smallDetails.gif\" WIDTH=11 HEIGHT=11 BORDER=0 TITLE=\"Modify User Input Field\"></A>";
  }
  
  /**
   * inline script icon link
   */
  private static String inlineScriptDetails(String href)
  {
    return "<A HREF=\"" + href + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/smallDetails.gif\" WIDTH=11 HEIGHT=11 BORDER=0 TITLE=\"View Inline Script\"></A>";
  }
  
  /**
   * load test plugin icon link
   */
  private static String loadtestPluginDetails(String href)
  {
    return "<A HREF=\"" + href + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/smallDetails.gif\" WIDTH=11 HEIGHT=11 BORDER=0 TITLE=\"View Load Test Plugin\"></A>";
  }
  
  /**
   * file test  button
   */
  private static String fileTestIcon(String href)
  {
    return "<A HREF=\"" + href + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/smallExecAgentTest.gif\" WIDTH=14 HEIGHT=11 BORDER=0 TITLE=\"Verify Input File Parsing\"></A>";
  }
  
  /**
   * delete button
   */
  private static String smallDelete(String href, String title)
  {
    return "<A HREF=\"" + href + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/smallDelete.gif\" WIDTH=11 HEIGHT=11 BORDER=0 TITLE=\"" + title + "\"></A>";
  }
  
  private static String varIcon(String href, String title)
  {
    return "<A HREF=\"" + href + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/varHandler12x12.gif\" WIDTH=12 HEIGHT=12 BORDER=0 TITLE=\"" + title + "\"></A>";
  }
  
  private static String varIconExtract(String href, String title)
  {
    return "<A HREF=\"" + href + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/varHandlerExtract12x12.gif\" WIDTH=12 HEIGHT=12 BORDER=0 TITLE=\"" + title + "\"></A>";
  }
  
  /**
   * encodes plain text for use in HTML content and attribute values
   */
  private static String htmlEncode(String s)
  {
    if (s == null)
      return null;
    StringBuilder sb = new StringBuilder(s.length());
    for (int x = 0; x < s.length(); x++)
    {
      char c = s.charAt(x);
      switch (c)
      {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&#39;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }
  

  private static void displayVarHandlerInputError(HttpRequest request, HttpResponse response, String message, String actionUrl)
  {
    response.println("<B><FONT COLOR=RED>Input Error:</B></FONT> " + message + "<P>");
    response.println("<FORM style=\"display: inline\" ACTION=\"" + actionUrl + "\" METHOD=\"POST\">");
    response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"index\" VALUE=\"" + request.getParameterAsInt("index") + "\">");
    response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"displayIndex\" VALUE=\"" + request.getParameterAsInt("displayIndex") + "\">");
    response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=8><BR>");
    response.println("<INPUT TYPE=\"SUBMIT\" VALUE=\"Continue\" class=\"smallFormText\">");
    response.println("</FORM>");
  }
  
  private static void displayVarHandlerUnusedVar(HttpRequest request, HttpResponse response)
  {
    String parameterString = htmlEncode(request.getParameterString("javaVarName"));
    response.println("<B><FONT COLOR=\"RED\">Var Handler Warning - Unused Var:</B></FONT><BR>Var <FONT COLOR=\"RED\"><B>" + parameterString + "</B></FONT> never extracted and never assigned!<BR>");
    response.println("&nbsp;<BR>");
    response.println("<FORM style=\"display: inline\" ACTION=\"" + request.getRequest() + "\" METHOD=\"POST\">");
    response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"index\" VALUE=\"" + request.getParameterAsInt("index") + "\">");
    response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"displayIndex\" VALUE=\"" + request.getParameterAsInt("displayIndex") + "\">");
    response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"jumpToVarHandlerVarName\" VALUE=\"" + parameterString + "\">");
    response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=8><BR>");
    response.println("<INPUT TYPE=\"SUBMIT\" VALUE=\"Continue\">");
    response.println("</FORM>");
  }
  
  private static void displayVarHandlerWrongAssignerOrder(HttpRequest request, HttpResponse response)
  {
    String parameterString = htmlEncode(request.getParameterString("javaVarName"));
    response.println("<B><FONT COLOR=\"RED\">Warning - Invalid Var Handler Usage:</B></FONT><BR>Var <FONT COLOR=\"RED\"><B>" + parameterString + "</B></FONT> assigned before extracted! Load Test execution will fail. Please correct this situation.<BR>");
    response.println("&nbsp;<BR>");
    response.println("<FORM style=\"display: inline\" ACTION=\"" + request.getRequest() + "\" METHOD=\"POST\">");
    response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"index\" VALUE=\"" + request.getParameterAsInt("index") + "\">");
    response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"displayIndex\" VALUE=\"" + request.getParameterAsInt("displayIndex") + "\">");
    response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"jumpToVarHandlerVarName\" VALUE=\"" + parameterString + "\">");
    response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=8><BR>");
    response.println("<INPUT TYPE=\"SUBMIT\" VALUE=\"Continue\">");
    response.println("</FORM>");
  }
  
  private static void displayVarHandlerHasOnlyAssigner(HttpRequest request, HttpResponse response)
  {
    String parameterString = htmlEncode(request.getParameterString("javaVarName"));
    response.println("<B><FONT COLOR=\"RED\">Warning - Invalid Var Handler Usage:</B></FONT><BR>Var <FONT COLOR=\"RED\"><B>" + parameterString + "</B></FONT> assigned but never extracted! Load Test execution will fail. Please correct this situation.<BR>");
    response.println("&nbsp;<BR>");
    response.println("<FORM style=\"display: inline\" ACTION=\"" + request.getRequest() + "\" METHOD=\"POST\">");
    response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"index\" VALUE=\"" + request.getParameterAsInt("index") + "\">");
    response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"displayIndex\" VALUE=\"" + request.getParameterAsInt("displayIndex") + "\">");
    response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"jumpToVarHandlerVarName\" VALUE=\"" + parameterString + "\">");
    response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=8><BR>");
    response.println("<INPUT TYPE=\"SUBMIT\" VALUE=\"Continue\">");
    response.println("</FORM>");
  }
  
  private static void displayVarHandlerDupScopeException(HttpRequest request, HttpResponse response, String actionUrl)
  {
    response.println("<B><FONT COLOR=RED>Input Error:</B></FONT> duplicate var declaration with different scope.<P>");
    response.println("<FORM style=\"display: inline\" ACTION=\"" + actionUrl + "\" METHOD=\"POST\">");
    response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"index\" VALUE=\"" + request.getParameterAsInt("index") + "\">");
    response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"displayIndex\" VALUE=\"" + request.getParameterAsInt("displayIndex") + "\">");
    response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=8><BR>");
    response.println("<INPUT TYPE=\"SUBMIT\" VALUE=\"Continue\" class=\"smallFormText\">");
    response.println("</FORM>");
  }
  
  private static void displayVarHandlerNoVarNameError(HttpRequest request, HttpResponse response, String actionUrl)
  {
    response.println("<B><FONT COLOR=RED>Input Error:</B></FONT> var name required.<P>");
    response.println("<FORM style=\"display: inline\" ACTION=\"" + actionUrl + "\" METHOD=\"POST\">");
    response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"index\" VALUE=\"" + request.getParameterAsInt("index") + "\">");
    response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"displayIndex\" VALUE=\"" + request.getParameterAsInt("displayIndex") + "\">");
    response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=8><BR>");
    response.println("<INPUT TYPE=\"SUBMIT\" VALUE=\"Continue\" class=\"smallFormText\">");
    response.println("</FORM>");
    
  }
  
  private static void displayVarHandlerInvNameException(HttpRequest request, HttpResponse response, String actionUrl)
  {
    response.println("<B><FONT COLOR=RED>Input Error:</B></FONT> invalid var name.<BR>&nbsp;<BR>");
    response.println("Valid characters for a var name are only '0'..'9', 'A'..'Z', 'a'..'z' and '_'. The first character must be a letter.<BR>&nbsp;<BR>");
    response.println("Please choose another var name.<P>");
    response.println("<FORM style=\"display: inline\" ACTION=\"" + actionUrl + "\" METHOD=\"POST\">");
    response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"index\" VALUE=\"" + request.getParameterAsInt("index") + "\">");
    response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"displayIndex\" VALUE=\"" + request.getParameterAsInt("displayIndex") + "\">");
    response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=8><BR>");
    response.println("<INPUT TYPE=\"SUBMIT\" VALUE=\"Continue\" class=\"smallFormText\">");
    response.println("</FORM>");
  }
  
  private static void displayVarHandlerKeywordException(HttpRequest request, HttpResponse response, String keyword, String actionUrl)
  {
    response.println("<B><FONT COLOR=RED>Input Error:</B></FONT> \"<FONT COLOR=\"blue\"><B>" + htmlEncode(keyword) + "</B></FONT>\" is a reserved keyword.<BR>&nbsp;<BR>");
    response.println("Please choose another var name.<P>");
    response.println("<FORM style=\"display: inline\" ACTION=\"" + actionUrl + "\" METHOD=\"POST\">");
    response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"index\" VALUE=\"" + request.getParameterAsInt("index") + "\">");
    response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"displayIndex\" VALUE=\"" + request.getParameterAsInt("displayIndex") + "\">");
    response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=8><BR>");
    response.println("<INPUT TYPE=\"SUBMIT\" VALUE=\"Continue\" class=\"smallFormText\">");
    response.println("</FORM>");
  }
  
  private static void displayVarHandlerInvalidInitialValueTypeError(HttpRequest request, HttpResponse response, int scope, int initialValueType)
  {
    response.println("<B><FONT COLOR=RED>Input Error:</FONT></B> initial value<BR>");
    response.println("<B>" + ProxySnifferVar.initialValueTypeToString(initialValueType) + "</B><BR>");
    response.println("not supported for <B>[" + ProxySnifferVar.scopeToString(scope) + " var]</B><BR>&nbsp;<BR>");
    displayVarHandlerInvalidInitialValueTypeInfo(response);
    response.println("&nbsp;<BR>");
    response.println("<FORM style=\"display: inline\" ACTION=\"" + request.getRequest() + "\" METHOD=\"POST\">");
    response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"index\" VALUE=\"" + request.getParameterAsInt("index") + "\">");
    response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"displayIndex\" VALUE=\"" + request.getParameterAsInt("displayIndex") + "\">");
    response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"action\" VALUE=\"askCreateNewVar\">");
    response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"javaVarName\" VALUE=\"" + htmlEncode(request.getParameterString("javaVarName")) + "\">");
    response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=8><BR>");
    response.println("<INPUT TYPE=\"SUBMIT\" VALUE=\"Continue\" class=\"smallFormText\">");
    response.println("</FORM>");
  }
  
  private static void displayVarHandlerInvalidInitialValueError(HttpRequest request, HttpResponse response, int initialValueType)
  {
    response.println("<B><FONT COLOR=RED>Input Error:</FONT></B> invalid initial value for<BR>");
    response.println("<B>" + ProxySnifferVar.initialValueTypeToString(initialValueType) + "</B><BR>&nbsp;<BR>");
    response.println("<FORM style=\"display: inline\" ACTION=\"" + request.getRequest() + "\" METHOD=\"POST\">");
    response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"index\" VALUE=\"" + request.getParameterAsInt("index") + "\">");
    response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"displayIndex\" VALUE=\"" + request.getParameterAsInt("displayIndex") + "\">");
    response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"action\" VALUE=\"askCreateNewVar\">");
    response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"javaVarName\" VALUE=\"" + htmlEncode(request.getParameterString("javaVarName")) + "\">");
    response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=8><BR>");
    response.println("<INPUT TYPE=\"SUBMIT\" VALUE=\"Continue\" class=\"smallFormText\">");
    response.println("</FORM>");
  }

  private static void displayVarHandlerInvalidInitialValueTypeInfo(HttpResponse response)
  {
    response.println("<SPAN class=\"smallFormText\">Supported combinations of var scope and initial values are:</SPAN><BR>");
    response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=4><BR>");
    
    String okCell = "<TD NOWRAP>&nbsp;<IMG SRC=\"/syteto/webadmininterface/htdocs/okBlack.gif\" WIDTH=12 HEIGHT=10>&nbsp;</TD>";
    String okCellSup1 = "<TD NOWRAP>&nbsp;<IMG SRC=\"/syteto/webadmininterface/htdocs/okBlack.gif\" WIDTH=12 HEIGHT=10>&sup1;&nbsp;</TD>";
    String okCellSup2 = "<TD NOWRAP>&nbsp;<IMG SRC=\"/syteto/webadmininterface/htdocs/okBlack.gif\" WIDTH=12 HEIGHT=10>&sup2;&nbsp;</TD>";
    String okCellSup3 = "<TD NOWRAP>&nbsp;<IMG SRC=\"/syteto/webadmininterface/htdocs/okBlack.gif\" WIDTH=12 HEIGHT=10>&sup3;&nbsp;</TD>";
    String dashCell = "<TD ALIGN=CENTER>-</TD>";
    
    response.println("<TABLE BORDER=1 CELLPADDING=0 CELLSPACING=0>");
    response.println("<TR>");
    response.println("<TD NOWRAP class=\"smallFormText\" BGCOLOR=\"#CCCCCC\">&nbsp;<B>Initial Value</B>&nbsp;</TD>");
    response.println("<TD NOWRAP ALIGN=CENTER class=\"smallFormText\" BGCOLOR=\"#CCCCCC\">&nbsp;<B>G</B>&nbsp;</TD>");
    response.println("<TD NOWRAP ALIGN=CENTER class=\"smallFormText\" BGCOLOR=\"#CCCCCC\">&nbsp;<B>U</B>&nbsp;</TD>");
    response.println("<TD NOWRAP ALIGN=CENTER class=\"smallFormText\" BGCOLOR=\"#CCCCCC\">&nbsp;<B>L</B>&nbsp;</TD>");
    response.println("<TD NOWRAP ALIGN=CENTER class=\"smallFormText\" BGCOLOR=\"#CCCCCC\">&nbsp;<B>IL</B>&nbsp;</TD>");
    response.println("</TR>");
    response.println("<TR>");
    response.println("<TD NOWRAP class=\"smallFormText\">&nbsp;constant value&nbsp;</TD>");
    response.println(okCell);
    response.println(okCell);
    response.println(okCell);
    response.println(okCell);
    response.println("</TR>");
    response.println("<TR>");
    response.println("<TD NOWRAP class=\"smallFormText\">&nbsp;null&nbsp;</TD>");
    response.println(okCell);
    response.println(okCell);
    response.println(okCell);
    response.println(okCell);
    response.println("</TR>");
    response.println("<TR>");
    response.println("<TD NOWRAP class=\"smallFormText\">&nbsp;current user counter&nbsp;</TD>");
    response.println(dashCell);
    response.println(okCell);
    response.println(okCell);
    response.println(okCell);
    response.println("</TR>");
    response.println("<TR>");
    response.println("<TD NOWRAP class=\"smallFormText\">&nbsp;loop counter&nbsp;</TD>");
    response.println(okCellSup1);
    response.println(okCellSup2);
    response.println(dashCell);
    response.println(dashCell);
    response.println("</TR>");
    response.println("<TR>");
    response.println("<TD NOWRAP class=\"smallFormText\">&nbsp;inner loop counter&nbsp;</TD>");
    response.println(dashCell);
    response.println(dashCell);
    response.println(dashCell);
    response.println(okCell);
    response.println("</TR>");
    response.println("<TR>");
    response.println("<TD NOWRAP class=\"smallFormText\">&nbsp;system time milliseconds&nbsp;</TD>");
    response.println(okCell);
    response.println(okCell);
    response.println(okCell);
    response.println(okCell);
    response.println("</TR>");
    response.println("<TR>");
    response.println("<TD NOWRAP class=\"smallFormText\">&nbsp;load source IP host name&nbsp;</TD>");
    response.println(okCell);
    response.println(okCellSup3);
    response.println(okCellSup3);
    response.println(dashCell);
    response.println("</TR>");
    response.println("<TR>");
    response.println("<TD NOWRAP class=\"smallFormText\">&nbsp;load source IP address&nbsp;</TD>");
    response.println(okCell);
    response.println(okCellSup3);
    response.println(okCellSup3);
    response.println(dashCell);
    response.println("</TR>");
    response.println("<TR>");
    response.println("<TD NOWRAP class=\"smallFormText\">&nbsp;current date and time&nbsp;</TD>");
    response.println(okCell);
    response.println(okCell);
    response.println(okCell);
    response.println(okCell);
    response.println("</TR>");
    response.println("<TR>");
    response.println("<TD NOWRAP class=\"smallFormText\">&nbsp;random number&nbsp;</TD>");
    response.println(okCell);
    response.println(okCell);
    response.println(okCell);
    response.println(okCell);
    response.println("</TR>");
    response.println("<TR>");
    response.println("<TD NOWRAP class=\"smallFormText\">&nbsp;java system property&nbsp;</TD>");
    response.println(okCell);
    response.println(okCell);
    response.println(okCell);
    response.println(okCell);
    response.println("</TR>");
    response.println("</TABLE>");
    response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=8><BR>");
    response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
    response.println("<TR><TD class=\"smallFormText\"><B>G</B></TD><TD NOWRAP class=\"smallFormText\">&nbsp;=&nbsp;[global var]</TD></TR>");
    response.println("<TR><TD class=\"smallFormText\"><B>U</B></TD><TD NOWRAP class=\"smallFormText\">&nbsp;=&nbsp;[user var]</TD></TR>");
    response.println("<TR><TD class=\"smallFormText\"><B>L</B></TD><TD NOWRAP class=\"smallFormText\">&nbsp;=&nbsp;[loop var]</TD></TR>");
    response.println("<TR><TD class=\"smallFormText\"><B>IL</B></TD><TD NOWRAP class=\"smallFormText\">&nbsp;=&nbsp;[inner loop var]</TD></TR>");
    response.println("</TABLE>");
    
    response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=8><BR>");
    response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
    response.println("<TR><TD>&sup1;</TD><TD NOWRAP class=\"smallFormText\">&nbsp;=&nbsp;loop counter over all users</TD></TR>");
    response.println("<TR><TD>&sup2;</TD><TD NOWRAP class=\"smallFormText\">&nbsp;=&nbsp;loop counter per user</TD></TR>");
    response.println("<TR><TD>&sup3;</TD><TD NOWRAP class=\"smallFormText\">&nbsp;=&nbsp;multihomed support included</TD></TR>");
    response.println("</TABLE>");
  }
}
