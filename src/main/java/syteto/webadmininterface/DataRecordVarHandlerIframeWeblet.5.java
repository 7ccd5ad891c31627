package syteto.webadmininterface;

import com.google.protobuf.Descriptors;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.proxysniffer.PageBreakActionInnerLoop;
import syteto.proxysniffer.ProxySnifferVar;
import syteto.proxysniffer.ProxySnifferVarExtractorProtobuf;
import syteto.proxysniffer.ProxySnifferVarSourceRecordedUrl;
import syteto.utils.Base64Decoder;
import syteto.utils.Lib;
import syteto.utils.LoadtestExternalLocalResourcesDataRecord;
import syteto.utils.ProtobufLib;
import syteto.utils.ZoneTime;
import java.io.IOException;
import java.util.Vector;

public class DataRecordVarHandlerIframeWeblet implements HttpdWebletInterface {

  
  //===== Protobuf Variable Extractor Handling =====
  
  private void doVarExtractorProtobuf(HttpRequest request,  ProxySnifferVar var, ProxySnifferVarSourceRecordedUrl url) throws IOException {

    String id = var.getName();
    
    long protobufDescFileLocalResourceId = request.getParameterAsLong("protobufDescFileLocalResourceId");
    String messageTypeName = request.getParameterString("messageTypeName");

    int delimitedMessageIndex = request.getParameterAsInt("delimitedMessageIndex");
    String protobufKey = request.getParameterString("protobufKey");
    String javaType = request.getParameterString("javaType");

    int delimitedAlgorithm = request.getParameterAsInt("delimitedAlgorithm");
    String delimitedFindTextPattern = Base64Decoder.decodeForCGI(request.getParameterString("delimitedFindTextPatternB64"));
    int delimitedFindTextPatternIndexOffset = request.getParameterAsInt("delimitedFindTextPatternIndexOffset");
    
    int extractMethod = request.getParameterAsInt("extractMethod");
    String delimiterChars = Base64Decoder.decodeForCGI(request.getParameterString("delimiterCharsB64"));
    int tokenNumber = request.getParameterAsInt("tokenNumber");
    int tokenTrim = request.getParameterAsInt("tokenTrim");
    
    String recordedValue = Base64Decoder.decodeForCGI(request.getParameterString("recordedValueB64"));
    
    LoadtestExternalLocalResourcesDataRecord pf = ProtobufLib.getProtobufDescFileById(ProtobufLib.getAllProtobufDescFiles(), protobufDescFileLocalResourceId);
    ProxySnifferVarExtractorProtobuf vep = null;
    
    if (delimitedMessageIndex == -1) {
      if (javaType.equalsIgnoreCase("STRING")) {
        vep = new ProxySnifferVarExtractorProtobuf(id, url.getUniqueKey(), pf.getLocalPlainFileName(), messageTypeName, protobufKey, extractMethod, delimiterChars, tokenNumber, tokenTrim, recordedValue);
      } else {
        vep = new ProxySnifferVarExtractorProtobuf(id, url.getUniqueKey(), pf.getLocalPlainFileName(), messageTypeName, protobufKey, Descriptors.FieldDescriptor.JavaType.valueOf(javaType), recordedValue);
      }
    } else {
      if (javaType.equalsIgnoreCase("STRING")) {
        if (delimitedAlgorithm == 1) {
          vep = new ProxySnifferVarExtractorProtobuf(id, url.getUniqueKey(), pf.getLocalPlainFileName(), messageTypeName, delimitedMessageIndex, protobufKey, extractMethod, delimiterChars, tokenNumber, tokenTrim, recordedValue);
        }
        if (delimitedAlgorithm == 2) {
          vep = new ProxySnifferVarExtractorProtobuf(id, url.getUniqueKey(), pf.getLocalPlainFileName(), messageTypeName, delimitedFindTextPattern, delimitedFindTextPatternIndexOffset, protobufKey, extractMethod, delimiterChars, tokenNumber, tokenTrim, recordedValue);
        }
      } else {
        if (delimitedAlgorithm == 1) {
          vep = new ProxySnifferVarExtractorProtobuf(id, url.getUniqueKey(), pf.getLocalPlainFileName(), messageTypeName, delimitedMessageIndex, protobufKey, Descriptors.FieldDescriptor.JavaType.valueOf(javaType), recordedValue);
        }
        if (delimitedAlgorithm == 2) {
          vep = new ProxySnifferVarExtractorProtobuf(id, url.getUniqueKey(), pf.getLocalPlainFileName(), messageTypeName, delimitedFindTextPattern, delimitedFindTextPatternIndexOffset, protobufKey, Descriptors.FieldDescriptor.JavaType.valueOf(javaType), recordedValue);
        }
      }
    }
    
    vep = (ProxySnifferVarExtractorProtobuf)var.addVarExtractor(vep);
    
  }
  
  private void displayExtractorProtobufDetails(HttpRequest request, HttpResponse response, ProxySnifferVarExtractorProtobuf vep) {
    response.println("<TR BGCOLOR=\"#EEEEEE\"><TD NOWRAP>&nbsp;Protobuf Desc. File:&nbsp;</TD><TD NOWRAP>&nbsp;" + vep.getProtobufDesciptionFile() + "&nbsp;</TD></TR>");
    response.println("<TR BGCOLOR=\"#EEEEEE\"><TD NOWRAP>&nbsp;Message Type:&nbsp;</TD><TD NOWRAP>&nbsp;" + vep.getProtobufMessageTypeName() + "&nbsp;</TD></TR>");
    if (vep.getDelimitedAlgorithm() == 1) {
      response.println("<TR BGCOLOR=\"#EEEEEE\"><TD NOWRAP>&nbsp;Message Index:&nbsp;</TD><TD NOWRAP>&nbsp;" + vep.getDelimitedDirectIndex() + "&nbsp;</TD></TR>");
    }
    if (vep.getDelimitedAlgorithm() == 2) {
      response.println("<TR BGCOLOR=\"#EEEEEE\"><TD NOWRAP>&nbsp;Search Index Text:&nbsp;</TD><TD NOWRAP>&nbsp;" + Lib.toHtmlText(vep.getDelimitedFindTextPattern()) + "&nbsp;</TD></TR>");
      response.println("<TR BGCOLOR=\"#EEEEEE\"><TD NOWRAP>&nbsp;Index Offset:&nbsp;</TD><TD NOWRAP>&nbsp;" + vep.getDelimitedFindTextPatternIndexOffset() + "&nbsp;</TD></TR>");
    }
    response.println("<TR BGCOLOR=\"#EEEEEE\"><TD NOWRAP>&nbsp;Key / Name:&nbsp;</TD><TD NOWRAP>&nbsp;" + vep.getProtobufKey() + "&nbsp;</TD></TR>");
    response.println("<TR BGCOLOR=\"#EEEEEE\"><TD NOWRAP>&nbsp;Data Type:&nbsp;</TD><TD NOWRAP>&nbsp;" + vep.getJavaType() + "&nbsp;</TD></TR>");

    if (vep.getJavaType() == Descriptors.FieldDescriptor.JavaType.STRING) {
      if (vep.getExtractMethod() == 1) {
        response.println("<TR BGCOLOR=\"#EEEEEE\"><TD NOWRAP>&nbsp;Extract Method:&nbsp;</TD><TD NOWRAP>&nbsp;whole value&nbsp;</TD></TR>");
      }
      if (vep.getExtractMethod() == 2) {
        response.println("<TR BGCOLOR=\"#EEEEEE\"><TD NOWRAP>&nbsp;Extract Method:&nbsp;</TD><TD NOWRAP>&nbsp;token from value&nbsp;</TD></TR>");
        response.println("<TR BGCOLOR=\"#EEEEEE\"><TD NOWRAP>&nbsp;Token Delimiters:&nbsp;</TD><TD NOWRAP>&nbsp;" + Lib.toHtmlText(vep.getDelimiterChars()) + "&nbsp;</TD></TR>");
        response.println("<TR BGCOLOR=\"#EEEEEE\"><TD NOWRAP>&nbsp;Extract Token No.:&nbsp;</TD><TD NOWRAP>&nbsp;" + vep.getTokenNumber() + "&nbsp;</TD></TR>");
        if (vep.getTokenTrim() == 1) {
          response.println("<TR BGCOLOR=\"#EEEEEE\"><TD NOWRAP>&nbsp;Trim Whitespaces:&nbsp;</TD><TD NOWRAP>&nbsp;yes&nbsp;</TD></TR>");
        }
        if (vep.getTokenTrim() == 2) {
          response.println("<TR BGCOLOR=\"#EEEEEE\"><TD NOWRAP>&nbsp;Trim Whitespaces:&nbsp;</TD><TD NOWRAP>&nbsp;no&nbsp;</TD></TR>");
        }
      }
    }

  }
  
  private void firstJavascriptPart(HttpRequest request, HttpResponse response) {
    response.println("<script type=\"text/javascript\">");
    response.println("<!--");
    response.println("function checkSubmitVarAssignProtobufRequest(javaType, recordedValue) {");

    response.println("if (javaType == 'STRING') {");
    response.println("  if (document.assignVarToProtobufForm.assignMethod[1].checked) {");
    response.println("    if (document.assignVarToProtobufForm.replaceText.value == '') {");
    response.println("      alert('Input Error for Option \"Assign to Pattern of Value\": Replace Text cannot be an empty value.');");
    response.println("      return false;");
    response.println("      }");
    response.println("    if (recordedValue.indexOf(document.assignVarToProtobufForm.replaceText.value) == -1) {");
    response.println("      alert('Input Error for Option \"Assign to Pattern of Value\": Replace Text \\'' + document.assignVarToProtobufForm.replaceText.value + '\\' not found in Recorded Value.');");
    response.println("      return false;");
    response.println("      }");
    response.println("    }");
    response.println("  }");

    response.println("return true;");
    response.println("}");
    response.println("// -->");
    response.println("</script>");
  }

  private static void inputFormDefineStandAloneVar(HttpRequest request, HttpResponse response, DisplayListCache lc, int index, int displayIndex, String askCreateNewVarBackHrefB64) {
    int countInnerLoops = 0;
    int valueTypeIndex;
    java.util.Vector vecPblArr = new java.util.Vector();
    DisplayListCacheItem[] listPageBreaks = lc.getItemListPageBreaks();
    
    for (int i=0; i<listPageBreaks.length; i++) {
      PageBreakActionInnerLoop[] listPbActionInnerLoops = listPageBreaks[i].getProxyDataRecord().getHttpPageBreak().getPageBreakActionHandler().getPageBreakActionsInnerLoops();
      if (listPbActionInnerLoops.length > 0) {
        countInnerLoops += listPbActionInnerLoops.length;
        vecPblArr.addElement(listPbActionInnerLoops);
      }
    }
    
    response.println("<FORM style=\"display: inline\" NAME=\"askCreateNewVarForm\" ACTION=\"" + request.getRequest() + "\" METHOD=\"POST\">");
    response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"index\" VALUE=\"" + index + "\">");
    response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"displayIndex\" VALUE=\"" + displayIndex + "\">");
    response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"action\" VALUE=\"doCreateNewVar\">");
    if (askCreateNewVarBackHrefB64.length() > 0) {
      response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"askCreateNewVarBackHrefB64\" VALUE=\"" + Lib.toHtmlText(askCreateNewVarBackHrefB64) + "\">");
    }
    response.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=2>");
    
    response.println("<TR BGCOLOR=\"#EEEEEE\">");
    response.println("<TD NOWRAP class=\"smallFormText\">&nbsp;Var Name:&nbsp;<FONT COLOR=RED>*</FONT>&nbsp;</TD>");
    response.println("<TD NOWRAP>&nbsp;<INPUT class=\"smallFormText\" TYPE=\"TEXT\" NAME=\"javaVarName\" VALUE=\"" + Lib.toHtmlText(request.getParameterString("javaVarName")) + "\" SIZE=\"28\" MAXLENGTH=\"128\">&nbsp;</TD>");
    response.println("</TR>");

    response.println("<TR BGCOLOR=\"#EEEEEE\">");
    response.println("<TD NOWRAP class=\"smallFormText\">&nbsp;Var Scope:&nbsp;</TD>");
    response.print("<TD NOWRAP>&nbsp;<SELECT class=\"smallFormText\" NAME=\"varScope\" SIZE=" + (3 + countInnerLoops) +">");
    
    response.print("<OPTION class=\"smallFormText\" VALUE=\"3\" selected>[" + ProxySnifferVar.scopeToString(3) + " var]" + "</OPTION>");
    response.print("<OPTION class=\"smallFormText\" VALUE=\"2\">[" + ProxySnifferVar.scopeToString(2) + " var]" + "</OPTION>");
    response.print("<OPTION class=\"smallFormText\" VALUE=\"1\">[" + ProxySnifferVar.scopeToString(1) + " var]" + "</OPTION>");
    
    for (int v1=0; v1<vecPblArr.size(); v1++) {
      PageBreakActionInnerLoop[] listPbActionInnerLoops = (PageBreakActionInnerLoop[])vecPblArr.elementAt(v1);
      for (int v2=0; v2<listPbActionInnerLoops.length; v2++) {
        response.print("<OPTION class=\"smallFormText\" VALUE=\"" + listPbActionInnerLoops[v2].getUniqueKey() + "\">[" + ProxySnifferVar.scopeToString(0) + " var] " + Lib.toHtmlText(listPbActionInnerLoops[v2].getLoopDescription()) + "</OPTION>");
      }
    }
    
    response.println("</SELECT>&nbsp;</TD>");
    response.println("</TR>");
    
    response.println("<TR BGCOLOR=\"#EEEEEE\">");
    response.println("<TD NOWRAP class=\"smallFormText\" VALIGN=TOP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=3><BR>&nbsp;Initial Value:&nbsp;</TD>");

    response.print("<TD NOWRAP><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");    
    response.print("<TR><TD NOWRAP><INPUT TYPE=RADIO NAME=\"initialValueType\" VALUE=\"1\" CHECKED></TD><TD class=\"smallFormText\" NOWRAP><INPUT TYPE=\"TEXT\" class=\"smallFormText\" NAME=\"initialValueText\" VALUE=\"\" SIZE=\"25\" MAXLENGTH=\"256\" onFocus=\"document.askCreateNewVarForm.initialValueType[0].checked=true;\">&nbsp;</TD></TR>");
    response.print("<TR><TD NOWRAP style=\"padding-top:2px\"><INPUT TYPE=RADIO NAME=\"initialValueType\" VALUE=\"0\"></TD><TD class=\"smallFormText\" NOWRAP>null&nbsp;</TD></TR>");
    response.print("<TR><TD NOWRAP style=\"padding-top:2px\"><INPUT TYPE=RADIO NAME=\"initialValueType\" VALUE=\"2\"></TD><TD class=\"smallFormText\" NOWRAP>current user counter (0,1,2..)&nbsp;</TD></TR>");
    response.print("<TR><TD NOWRAP style=\"padding-top:2px\"><INPUT TYPE=RADIO NAME=\"initialValueType\" VALUE=\"3\"></TD><TD class=\"smallFormText\" NOWRAP>loop counter (0,1,2..)&nbsp;</TD></TR>"); 
    if (countInnerLoops > 0) {
      response.print("<TR><TD NOWRAP style=\"padding-top:2px\"><INPUT TYPE=RADIO NAME=\"initialValueType\" VALUE=\"4\"></TD><TD class=\"smallFormText\" NOWRAP>inner loop counter (0,1,2..)&nbsp;</TD></TR>");
    }
    response.print("<TR><TD NOWRAP style=\"padding-top:2px\"><INPUT TYPE=RADIO NAME=\"initialValueType\" VALUE=\"5\"></TD><TD class=\"smallFormText\" NOWRAP>system time milliseconds (e.g. " + System.currentTimeMillis() + ")&nbsp;</TD></TR>");
    response.print("<TR><TD NOWRAP style=\"padding-top:2px\"><INPUT TYPE=RADIO NAME=\"initialValueType\" VALUE=\"6\"></TD><TD class=\"smallFormText\" NOWRAP>load source IP host name&nbsp;</TD></TR>"); 
    response.print("<TR><TD NOWRAP style=\"padding-top:2px\"><INPUT TYPE=RADIO NAME=\"initialValueType\" VALUE=\"7\"></TD><TD class=\"smallFormText\" NOWRAP>load source IP address&nbsp;</TD></TR>");
    // position of the next radio button within the initialValueType group; shifts by one when the inner loop option is shown
    valueTypeIndex = 7;    
    
    if (countInnerLoops > 0) {
      valueTypeIndex++;
    }
    response.print("<TR><TD NOWRAP style=\"padding-top:2px\"><INPUT TYPE=RADIO NAME=\"initialValueType\" VALUE=\"8\"></TD><TD class=\"smallFormText\" NOWRAP>current date and time:&nbsp;</TD></TR>"); 
    response.print("<TR><TD NOWRAP class=\"smallFormText\">&nbsp;</TD><TD class=\"smallFormText\" NOWRAP>format: <INPUT TYPE=\"TEXT\" class=\"smallFormText\" NAME=\"dateAndTimeFormat\" VALUE=\"yyyy-MM-dd\" SIZE=\"20\" MAXLENGTH=\"256\" onFocus=\"document.askCreateNewVarForm.initialValueType[" + valueTypeIndex + "].checked=true;\">&nbsp;<A HREF=\"javascript:PopopVarHandlerTestStandAloneVarDateAndTime(document.askCreateNewVarForm.dateAndTimeFormat.value,document.askCreateNewVarForm.dateAndTimeDayOffset.value)\" onClick=\"document.askCreateNewVarForm.initialValueType[" + valueTypeIndex + "].checked=true;\"><IMG SRC=\"/syteto/webadmininterface/htdocs/smallInfoTransp.gif\" WIDTH=13 HEIGHT=11 BORDER=0 TITLE=\"Help\"></A>&nbsp;</TD></TR>");
    response.print("<TR><TD NOWRAP class=\"smallFormText\">&nbsp;</TD><TD class=\"smallFormText\" NOWRAP>day offset: " + selectDaysOffset("dateAndTimeDayOffset", valueTypeIndex) + "</TD></TR>");
    response.print("<TR><TD NOWRAP class=\"smallFormText\">&nbsp;</TD><TD class=\"smallFormText\" NOWRAP>time zone: " + selectTimeZone("dateAndTimeTimeZone", ZoneTime.getDefaultTimeZone(), valueTypeIndex) + "</TD></TR>");
    
    valueTypeIndex++;
    response.print("<TR><TD NOWRAP style=\"padding-top:2px\"><INPUT TYPE=RADIO NAME=\"initialValueType\" VALUE=\"9\"></TD><TD class=\"smallFormText\" NOWRAP>random number:&nbsp;</TD></TR>"); 
    response.print("<TR><TD NOWRAP class=\"smallFormText\">&nbsp;</TD><TD class=\"smallFormText\" NOWRAP>start range: <INPUT TYPE=\"TEXT\" class=\"smallFormText\" NAME=\"randomNumberStartRange\" VALUE=\"1000000\" SIZE=\"18\" MAXLENGTH=\"18\" onFocus=\"document.askCreateNewVarForm.initialValueType[" + valueTypeIndex + "].checked=true;\">&nbsp;</TD></TR>");
    response.print("<TR><TD NOWRAP class=\"smallFormText\">&nbsp;</TD><TD class=\"smallFormText\" NOWRAP>end range:&nbsp;&nbsp;<INPUT TYPE=\"TEXT\" class=\"smallFormText\" NAME=\"randomNumberEndRange\" VALUE=\"9999999\" SIZE=\"18\" MAXLENGTH=\"18\" onFocus=\"document.askCreateNewVarForm.initialValueType[" + valueTypeIndex + "].checked=true;\">&nbsp;</TD></TR>");
    response.print("<TR><TD NOWRAP class=\"smallFormText\">&nbsp;</TD><TD class=\"smallFormText\" NOWRAP><INPUT TYPE=\"CHECKBOX\" NAME=\"randomNumberFillLeadingZeros\" VALUE=\"1\" class=\"smallFormText\" style=\"margin-left:0px\" onFocus=\"document.askCreateNewVarForm.initialValueType[" + valueTypeIndex + "].checked=true;\" onChange=\"document.askCreateNewVarForm.initialValueType[" + valueTypeIndex + "].checked=true;\">fill leading zeros&nbsp;</TD></TR>");

    valueTypeIndex++;
    response.print("<TR><TD NOWRAP style=\"padding-top:2px\"><INPUT TYPE=RADIO NAME=\"initialValueType\" VALUE=\"10\"></TD><TD class=\"smallFormText\" NOWRAP>java system property:&nbsp;</TD></TR>"); 
    response.print("<TR><TD NOWRAP class=\"smallFormText\">&nbsp;</TD><TD class=\"smallFormText\" NOWRAP>key: <INPUT TYPE=\"TEXT\" class=\"smallFormText\" NAME=\"systemPropertyKey\" SIZE=\"25\" MAXLENGTH=\"512\" onFocus=\"document.askCreateNewVarForm.initialValueType[" + valueTypeIndex + "].checked=true;\">&nbsp;</TD></TR>");
    response.print("<TR><TD NOWRAP class=\"smallFormText\">&nbsp;</TD><TD class=\"smallFormText\" NOWRAP>default value: <INPUT TYPE=\"TEXT\" class=\"smallFormText\" NAME=\"systemPropertyKeyDefaultValue\" SIZE=\"25\" MAXLENGTH=\"8192\" onFocus=\"document.askCreateNewVarForm.initialValueType[" + valueTypeIndex + "].checked=true;\">&nbsp;</TD></TR>");

    response.println("</TABLE></TD>");
    response.println("</TR>");

    response.println("</TABLE>");
    response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=10><BR>");
    
    response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
    response.println("<TD NOWRAP class=\"smallFormText\"><INPUT TYPE=\"SUBMIT\" VALUE=\" Define Var \" class=\"smallFormText\"></TD>");
    response.println("<TD NOWRAP class=\"smallFormText\">&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<FONT COLOR=RED>* required</FONT></TD>");
    response.println("</TR></TABLE>");
    
    response.println("</FORM>");
    response.println("<script type=\"text/javascript\">");
    response.println("<!--");
    response.println("document.askCreateNewVarForm.javaVarName.focus();");
    response.println("// -->");
    response.println("</script>");
  }
    
}
