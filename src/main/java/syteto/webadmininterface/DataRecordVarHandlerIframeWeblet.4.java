package syteto.webadmininterface;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.proxysniffer.ProxyDataRecord;
import syteto.utils.Base64Encoder;
import syteto.utils.DynamicProtobufContentParser;
import syteto.utils.Lib;
import syteto.utils.LoadtestExternalLocalResourcesDataRecord;
import syteto.utils.ProtobufFieldAndValueElement;
import syteto.utils.ProtobufLib;
import java.util.StringTokenizer;

/**
 * Web admin weblet. The method shown renders the form for extracting a var from a protobuf
 * response body, and runs a test extraction when the form is posted back with doTestExtract=1.
 */
public class DataRecordVarHandlerIframeWeblet implements HttpdWebletInterface {

 // Writes the form to extract a var from protobuf data and, on request, runs a test extraction
 private void askVarExtractorProtobuf(HttpRequest request, HttpResponse response, 
                                      int varId, int displayIndex, ProxyDataRecord dataRec, String recordedValue) 
                                      throws Exception {
   // All of the following parameters come back from the forms written below. The hidden fields and
   // the inputs there must keep these names exactly.
   long localResourceFileId = request.getParameterAsLong("protobufDescFileLocalResourceId");
   String messageTypeName = request.getParameterString("messageTypeName");
   int delimitedMessageIndex = request.getParameterAsInt("delimitedMessageIndex");
   String keyName = request.getParameterString("protobufKey");
   String javaType = request.getParameterString("javaType");
   int delimitedAlgorithm = request.getParameterAsInt("delimitedAlgorithm");
   // An algorithm value of -1 becomes 1, so the "By Fixed Index" radio is checked when none was
   // chosen.
   if (delimitedAlgorithm == -1) delimitedAlgorithm = 1;
   String delimitedFindTextPattern = request.getParameterString("delimitedFindTextPattern");
   int delimitedFindTextPatternIndexOffset = request.getParameterAsInt("delimitedFindTextPatternIndexOffset");
   // With no search text the offset is forced to 0, so the offset select preselects 0 and no stale
   // offset is posted on.
   if (delimitedFindTextPattern.length() == 0) delimitedFindTextPatternIndexOffset = 0;
   int extractMethod = request.getParameterAsInt("extractMethod");
   // An extract method of -1 becomes 1, "Extract whole Value", which is also the first radio.
   if (extractMethod == -1) extractMethod = 1;
   // The result is used below without a null check (file name, parser path), so the id must name
   // an existing descriptor file.
   LoadtestExternalLocalResourcesDataRecord protobufDescFile = ProtobufLib.getProtobufDescFileById(
                                                                    ProtobufLib.getAllProtobufDescFiles(), localResourceFileId);
   // Paint Headline
   response.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=1 style=\"margin-bottom:8px\"><TR>");
   response.println("<TD NOWRAP>"+arrowBlueLeftImg("")+"&nbsp;<B>Extract Var from G-PROTOBUF Data</B></TD>");
   response.println("</TR></TABLE>");
   // Print Variable Configuration
   response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 style=\"margin-top:8px;margin-bottom:8px\" class=\"blackBorderTable\">");
   response.println("<TR>");
   response.println("<TD NOWRAP class=\"blackBorder2BgGray\">Protobuf File</TD>");
   response.println("<TD NOWRAP class=\"blackBorder2BgLightGray\">"+Lib.toHtmlText(protobufDescFile.getLocalPlainFileName())+"</TD>");
   response.println("</TR>");
   response.println("<TR>");
   response.println("<TD NOWRAP class=\"blackBorder2BgGray\">Message Type</TD>");
   response.println("<TD NOWRAP class=\"blackBorder2BgLightGray\">"+Lib.toHtmlText(messageTypeName)+"</TD>");
   response.println("</TR>");
   response.println("<TR>");
   response.println("<TD NOWRAP class=\"blackBorder2BgGray\">Key / Name</TD>");
   response.println("<TD NOWRAP class=\"blackBorder2BgLightGray\">"+Lib.toHtmlText(keyName)+"</TD>");
   response.println("</TR>");
   response.println("<TR>");
   response.println("<TD NOWRAP class=\"blackBorder2BgGray\">Data Type</TD>");
   response.println("<TD NOWRAP class=\"blackBorder2BgLightGray\">"+Lib.toHtmlText(javaType)+"</TD>");
   response.println("</TR>");
   response.println("</TABLE>");
   String htmlRecordedValue = "<FONT COLOR=\"BLUE\">"+Lib.toHtmlText(recordedValue)+"</FONT>";   
   // Show Recorded Value
   if (javaType.equalsIgnoreCase("STRING")) htmlRecordedValue = "'"+htmlRecordedValue+"'"; 
   response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 style=\"margin-bottom:8px\"><TR>");
   response.println("<TD NOWRAP>&nbsp;<B>Recorded Value:</B>&nbsp;</TD><TD NOWRAP>"+htmlRecordedValue+"</TD>");
   response.println("</TR></TABLE>");
   // Seek & Extract if Non-String Parameter
   if (!javaType.equalsIgnoreCase("STRING")) {
     // A test run posts back to the same URL with action extractVarMenu and doTestExtract=1, which
     // triggers the test block further down on the next request.
     response.println("<FORM style=\"display: inline\" NAME=\"askVarExtractorProtobufForm1NonString\" ACTION=\""+request.getRequest()+"\" METHOD=\"POST\">");
     response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"index\" VALUE=\""+varId+"\">");
     response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"displayIndex\" VALUE=\""+displayIndex+"\">");
     // The same extractor type value is written in every form of this method. Keep them equal.
     response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"varExtractorType\" VALUE=\"28\">");
     response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"action\" VALUE=\"extractVarMenu\">");
     response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"protobufDescFileLocalResourceId\" VALUE=\""+localResourceFileId+"\">");
     response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"messageTypeName\" VALUE=\""+Lib.toHtmlText(messageTypeName)+"\">");
     response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"delimitedMessageIndex\" VALUE=\""+delimitedMessageIndex+"\">"); 
     response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"protobufKey\" VALUE=\""+Lib.toHtmlText(keyName)+"\">");
     response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"javaType\" VALUE=\""+Lib.toHtmlText(javaType)+"\">"); 
     // The value is Base64 encoded, so quotes or markup in it cannot break the attribute. It
     // reaches the next request unchanged.
     response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"recordedValueB64\" VALUE=\""+Base64Encoder.encodeForCGI(recordedValue)+"\">");
     response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"doTestExtract\" VALUE=\"1\">");
     // The choice between fixed index and text search is only offered for delimited streams (index
     // != -1). Otherwise the hidden field is absent and the algorithm defaults to 1.
     if (delimitedMessageIndex != -1) {
       response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
       response.println("<TR>");
       response.print("<TD NOWRAP COLSPAN=3>&nbsp;Address Message Index:&nbsp;</TD>");
       response.println("</TR>");
       response.println("<TR>");
       response.print("<TD NOWRAP HEIGHT=20><INPUT TYPE=\"RADIO\" NAME=\"delimitedAlgorithm\" VALUE=\"1\""+checked(delimitedAlgorithm == 1)+"></TD>");
       response.print("<TD NOWRAP COLSPAN=2>&nbsp;By Fixed Index = "+delimitedMessageIndex+"&nbsp;</TD>");
       response.println("</TR>");
       response.println("<TR>");
       response.print("<TD NOWRAP HEIGHT=20><INPUT TYPE=\"RADIO\" NAME=\"delimitedAlgorithm\" VALUE=\"2\""+checked(delimitedAlgorithm == 2)+"></TD>");
       response.print("<TD NOWRAP COLSPAN=2>&nbsp;By Searching a Text;&nbsp;</TD>");
       response.println("</TR>");
       response.println("<TR>");
       response.print("<TD NOWRAP>&nbsp;</TD>");
       response.print("<TD NOWRAP>&nbsp;Search Text&nbsp;</TD>");
       // delimitedAlgorithm[1] is the second radio, value 2 (text search). This relies on the
       // radio order 1 then 2 and on the form NAME above.
       response.print("<TD NOWRAP>&nbsp;<INPUT TYPE=\"TEXT\" class=\"smallFormText\" NAME=\"delimitedFindTextPattern\" VALUE=\""+Lib.toHtmlText(delimitedFindTextPattern)+"\" SIZE=\"25\" MAXLENGTH=\"256\" onfocus=\"document.askVarExtractorProtobufForm1NonString.delimitedAlgorithm[1].checked = true;\">&nbsp;</TD>");
       response.println("</TR>");
       String valPrintStr;
       response.println("<TR>");
       response.print("<TD NOWRAP>&nbsp;</TD>");
       response.print("<TD NOWRAP>&nbsp;Index Offset&nbsp;</TD>");
       response.print("<TD NOWRAP>&nbsp;<SELECT NAME=\"delimitedFindTextPatternIndexOffset\" class=\"smallFormText\" onfocus=\"document.askVarExtractorProtobufForm1NonString.delimitedAlgorithm[1].checked = true;\">");
       // Offsets run from -9 to +9, and positive ones get a "+" prefix: i=3 shows "+3" but posts
       // "3". A stored offset outside this range has no option preselected.
       for (int i=-9; i<=9; i++) {
         valPrintStr = ""+i;
         if (i > 0) valPrintStr = "+"+i;
         response.print("<OPTION class=\"smallFormText\" VALUE=\""+i+"\""+selected(i == delimitedFindTextPatternIndexOffset)+">"+valPrintStr+"</OPTION>");
       }
       response.print("&nbsp;</SELECT></TD>");
       response.println("</TR>");
       response.println("</TABLE>");    
     }
     response.println("<INPUT TYPE=\"Submit\" VALUE=\"Test Extract\" class=\"smallFormText\" style=\"margin-top:8px\">");
     response.println("</FORM>");
     // Do Test Extract
     ProtobufFieldAndValueElement fieldAndVal;
     if (request.getParameterAsInt("doTestExtract") == 1) {
       // The parser works on the decompressed recorded response. The delimited flag must agree
       // with delimitedMessageIndex being set.
       DynamicProtobufContentParser protobuf = new DynamicProtobufContentParser(protobufDescFile.getLocalFilePath(), messageTypeName, (delimitedMessageIndex != -1), 
                                                                                dataRec.getHttpResponse().getDecompressedContent());
       fieldAndVal = protobuf.getFieldAndValueElement(delimitedMessageIndex, keyName);
       // With text search the fixed-index result is dropped, so a search that finds nothing
       // reports failure instead of falling back to the fixed index.
       if (delimitedAlgorithm == 2) {
         fieldAndVal = null;
         int delimitedMessageIndexByText = protobuf.getDelimitedMessageIndexBySearchText(delimitedFindTextPattern);
         if (delimitedMessageIndexByText != -1) {
           // The offset is relative to the message that contains the text. If the text is found in
           // message 5 and the offset is -2, message 3 is read.
           delimitedMessageIndexByText = delimitedMessageIndexByText+delimitedFindTextPatternIndexOffset;
           fieldAndVal = protobuf.getFieldAndValueElement(delimitedMessageIndexByText, keyName);
         }
       }
       // Print Extracted Value
       if (fieldAndVal != null) {
         // String concatenation turns a null field value into the text "null".
         String extractedValue = ""+fieldAndVal.getValue();
         if (extractedValue != null) {
           String htmlExtractedValue = "'<FONT COLOR=\"BLUE\">"+Lib.toHtmlText(extractedValue)+"'</FONT>";           
           response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 style=\"margin-top:8px;margin-bottom:8px\"><TR>");
           response.println("<TD NOWRAP>&nbsp;<B>Extracted Value:</B>&nbsp;</TD><TD NOWRAP>"+htmlExtractedValue+"</TD>");
           response.println("</TR></TABLE>");
           // This second form commits the extraction with action doExtractVar. It carries every
           // setting needed to repeat the same lookup.
           response.println("<FORM style=\"display: inline\" ACTION=\""+request.getRequest()+"\" METHOD=\"POST\">");
           response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"index\" VALUE=\""+varId+"\">");
           response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"displayIndex\" VALUE=\""+displayIndex+"\">");
           response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"varExtractorType\" VALUE=\"28\">");
           response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"action\" VALUE=\"doExtractVar\">");
           response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"protobufDescFileLocalResourceId\" VALUE=\""+localResourceFileId+"\">");
           response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"messageTypeName\" VALUE=\""+Lib.toHtmlText(messageTypeName)+"\">");
           response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"delimitedMessageIndex\" VALUE=\""+delimitedMessageIndex+"\">");           
           response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"protobufKey\" VALUE=\""+Lib.toHtmlText(keyName)+"\">");
           response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"javaType\" VALUE=\""+Lib.toHtmlText(javaType)+"\">"); 
           response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"delimitedAlgorithm\" VALUE=\""+delimitedAlgorithm+"\">"); 
           // The search text travels Base64 encoded under a B64 name. The plain
           // delimitedFindTextPattern name is used only by the test form.
           response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"delimitedFindTextPatternB64\" VALUE=\""+Base64Encoder.encodeForCGI(delimitedFindTextPattern)+"\">");
           response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"delimitedFindTextPatternIndexOffset\" VALUE=\""+delimitedFindTextPatternIndexOffset+"\">");
           // This carries the extracted value, not the originally recorded one, so the commit step
           // sees what the test produced.
           response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"recordedValueB64\" VALUE=\""+Base64Encoder.encodeForCGI(extractedValue)+"\">");
           // Seek & Extract the Extracted Value (or part of it) as new Var
           response.println("&nbsp;<B>Map to Var Name:</B><BR>");
           response.println("&nbsp;<INPUT TYPE=\"TEXT\" class=\"smallFormText\" NAME=\"javaVarName\" VALUE=\"\" SIZE=\"28\" MAXLENGTH=\"128\"><BR>");
           // BYTE_STRING values are handled as Base64 text, and the assign-to-all option is not
           // offered for them.
           if (javaType.equalsIgnoreCase("BYTE_STRING")) {
             response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 style=\"margin-top:8px\"><TR>");
             response.print("<TD><B><FONT COLOR=\"RED\">Note:</FONT></B> The value of the extracted Var is a <B>Base64 encoded String</B> - containing the binary BYTE_STRING data.</TD>");
             response.println("</TR></TABLE>");
           } else {
             response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 style=\"margin-top:8px;margin-bottom:8px\"><TR>");         
             response.print("<TD VALIGN=TOP><INPUT TYPE=\"CHECKBOX\" NAME=\"assignToAllPattern\" VALUE=\"1\" style=\"border:0px\"></TD>");
             response.print("<TD VALIGN=TOP style=\"padding-left:5px; padding-top:2px\">Assign Var automatically to all HTTP requests " +
                            "which contain the same text pattern (full replacement of Extracted Value overall requests)</TD>");
             response.println("</TR></TABLE>");
           }
           response.println("<INPUT TYPE=\"Submit\" VALUE=\"Extract\" class=\"smallFormText\">");
           response.println("</FORM>");
         }
       } else {
         response.println("&nbsp;<BR>");
         response.println("&nbsp;<BR>");
         response.println("[extraction failed - revise input data]<BR>");
       }
     }
     response.println("&nbsp;<BR>");
     response.println("<HR class=\"almostBlackHR\">");
   // Seek in String Parameters
   } else { // String
     String delimiterChars = request.getParameterString("delimiterChars");
     // An empty delimiter field falls back to this default set, so the field is never posted back
     // empty.
     if (delimiterChars.length() == 0) delimiterChars = "<>\"='&?";
     int tokenNumber = request.getParameterAsInt("tokenNumber");
     // Token numbers are 1-based. The select offers 1 to 50, and a stored value above 50 has no
     // option preselected.
     if (tokenNumber == -1) tokenNumber = 1;
     // The trim setting has no default; only the value 1 trims the token.
     int tokenTrim = request.getParameterAsInt("tokenTrim");
     response.println("<FORM style=\"display:inline;margin-bottom:8px\" NAME=\"askVarExtractorProtobufForm1\" ACTION=\""+request.getRequest()+"\" METHOD=\"POST\">");
     response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"index\" VALUE=\""+varId+"\">");
     response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"displayIndex\" VALUE=\""+displayIndex+"\">");
     response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"varExtractorType\" VALUE=\"28\">");
     response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"action\" VALUE=\"extractVarMenu\">");
     response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"protobufDescFileLocalResourceId\" VALUE=\""+localResourceFileId+"\">");
     response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"messageTypeName\" VALUE=\""+Lib.toHtmlText(messageTypeName)+"\">");
     response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"delimitedMessageIndex\" VALUE=\""+delimitedMessageIndex+"\">");           
     response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"protobufKey\" VALUE=\""+Lib.toHtmlText(keyName)+"\">");
     response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"javaType\" VALUE=\""+Lib.toHtmlText(javaType)+"\">"); 
     response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"recordedValueB64\" VALUE=\""+Base64Encoder.encodeForCGI(recordedValue)+"\">");
     response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"doTestExtract\" VALUE=\"1\">");
     response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>"); 
     if (delimitedMessageIndex != -1) {
       response.println("<TR>");
       response.print("<TD NOWRAP COLSPAN=3>&nbsp;Address Message Index:&nbsp;</TD>");
       response.println("</TR>");
       response.println("<TR>");
       response.print("<TD NOWRAP HEIGHT=20><INPUT TYPE=\"RADIO\" NAME=\"delimitedAlgorithm\" VALUE=\"1\""+checked(delimitedAlgorithm == 1)+"></TD>");
       response.print("<TD NOWRAP COLSPAN=2>&nbsp;By Fixed Index = "+delimitedMessageIndex+"&nbsp;</TD>");
       response.println("</TR>");
       response.println("<TR>");
       response.print("<TD NOWRAP HEIGHT=20><INPUT TYPE=\"RADIO\" NAME=\"delimitedAlgorithm\" VALUE=\"2\""+checked(delimitedAlgorithm == 2)+"></TD>");
       response.print("<TD NOWRAP COLSPAN=2>&nbsp;By Searching a Text;&nbsp;</TD>");
       response.println("</TR>");
       response.println("<TR>");
       response.print("<TD NOWRAP>&nbsp;</TD>");
       response.print("<TD NOWRAP>&nbsp;Search Text&nbsp;</TD>");
       response.print("<TD NOWRAP>&nbsp;<INPUT TYPE=\"TEXT\" class=\"smallFormText\" NAME=\"delimitedFindTextPattern\" VALUE=\""+Lib.toHtmlText(delimitedFindTextPattern)+"\" SIZE=\"25\" MAXLENGTH=\"256\" onfocus=\"document.askVarExtractorProtobufForm1.delimitedAlgorithm[1].checked = true;\">&nbsp;</TD>");
       response.println("</TR>");
       String valPrintStr;
       response.println("<TR>");
       response.print("<TD NOWRAP>&nbsp;</TD>");
       response.print("<TD NOWRAP>&nbsp;Index Offset&nbsp;</TD>");
       response.print("<TD NOWRAP>&nbsp;<SELECT NAME=\"delimitedFindTextPatternIndexOffset\" class=\"smallFormText\" onfocus=\"document.askVarExtractorProtobufForm1.delimitedAlgorithm[1].checked = true;\">");
       for (int i=-9; i<=9; i++) {
         valPrintStr = ""+i;
         if (i > 0) valPrintStr = "+"+i;
         response.print("<OPTION class=\"smallFormText\" VALUE=\""+i+"\""+selected(i == delimitedFindTextPatternIndexOffset)+">"+valPrintStr+"</OPTION>");
       }
       response.print("&nbsp;</SELECT></TD>");
       response.println("</TR>");
       response.println("<TR>");
       response.print("<TD NOWRAP COLSPAN=3>&nbsp;</TD>");
       response.println("</TR>");
     }
     response.println("<TR>");
     response.print("<TD NOWRAP HEIGHT=20><INPUT TYPE=\"RADIO\" NAME=\"extractMethod\" VALUE=\"1\""+checked(extractMethod == 1)+"></TD>");
     response.print("<TD NOWRAP COLSPAN=2>&nbsp;Extract whole Value&nbsp;</TD>");
     response.println("</TR>");
     response.println("<TR>");
     response.print("<TD NOWRAP HEIGHT=20><INPUT TYPE=\"RADIO\" NAME=\"extractMethod\" VALUE=\"2\""+checked(extractMethod == 2)+"></TD>");
     response.print("<TD NOWRAP COLSPAN=2>&nbsp;Extract Token from Value:&nbsp;</TD>");
     response.println("</TR>");
     response.println("<TR>");
     response.print("<TD NOWRAP>&nbsp;</TD>");
     response.print("<TD NOWRAP>&nbsp;Token Delimiters&nbsp;</TD>");
     response.print("<TD NOWRAP>&nbsp;<INPUT TYPE=\"TEXT\" class=\"smallFormText\" NAME=\"delimiterChars\" VALUE=\""+Lib.toHtmlText(delimiterChars)+"\" SIZE=\"17\" MAXLENGTH=\"20\""+
                    " onfocus=\"document.askVarExtractorProtobufForm1.extractMethod[1].checked = true;\">&nbsp;</TD>");
     response.println("</TR>");
     String addLink = "";
     // The popup link is built only when there is a value and delimiters to split it with. All
     // settings it needs go into the query string.
     if ((recordedValue.length() > 0) && (delimiterChars.length() > 0)) { // only popup if both is set
       // The value and delimiters are Base64 encoded for the query. The default delimiters include
       // & ? = and quotes, which would otherwise split the query string or end the JavaScript
       // string literal.
       String param = "?index="+varId+"&displayIndex="+displayIndex+"&recordedValueB64="+Base64Encoder.encodeForCGI(recordedValue)+
                      "&delimiterCharsB64="+Base64Encoder.encodeForCGI(delimiterChars)+"&tokenTrim="+tokenTrim;
       addLink = "<A HREF=\"javascript:PopupProtobufToken('"+param+"')\" TITLE=\"Show All Tokens\" onclick=\"document.askVarExtractorProtobufForm1.extractMethod[1].checked = true;\"><B>?</B></A>";
     }
     response.println("<TR>");
     response.print("<TD NOWRAP>&nbsp;</TD>");
     response.print("<TD NOWRAP>&nbsp;Extract Token No.&nbsp;</TD>");
     response.print("<TD NOWRAP>&nbsp;<SELECT NAME=\"tokenNumber\" class=\"smallFormText\" onfocus=\"document.askVarExtractorProtobufForm1.extractMethod[1].checked = true;\">");
     for (int i=1; i<=50; i++) response.print("<OPTION class=\"smallFormText\" VALUE=\""+i+"\""+selected(tokenNumber == i)+">"+i+"</OPTION>");
     response.print("&nbsp;</SELECT>&nbsp;"+addLink+"</TD>");
     response.println("</TR>");
     response.println("<TR>");
     response.print("<TD NOWRAP>&nbsp;</TD>");
     response.print("<TD NOWRAP>&nbsp;Trim Whitespaces&nbsp;</TD>");
     response.print("<TD NOWRAP>&nbsp;<SELECT NAME=\"tokenTrim\" class=\"smallFormText\" onfocus=\"document.askVarExtractorProtobufForm1.extractMethod[1].checked = true;\">");
     response.print("<OPTION class=\"smallFormText\" VALUE=\"1\""+selected(tokenTrim == 1)+">yes</OPTION>");
     response.print("<OPTION class=\"smallFormText\" VALUE=\"2\""+selected(tokenTrim == 2)+">no</OPTION>");
     response.print("&nbsp;</SELECT></TD>");
     response.println("</TR>");
     response.println("</TABLE>");
     response.println("<INPUT TYPE=\"Submit\" VALUE=\"Test Extract\" class=\"smallFormText\" style=\"margin-top:8px\">");
     response.println("</FORM>");
     // Do Test Extract
     ProtobufFieldAndValueElement fieldAndVal;
     if (request.getParameterAsInt("doTestExtract") == 1) {
       DynamicProtobufContentParser protobuf = new DynamicProtobufContentParser(protobufDescFile.getLocalFilePath(), messageTypeName, (delimitedMessageIndex != -1), 
                                                                                dataRec.getHttpResponse().getDecompressedContent()); 
       fieldAndVal = protobuf.getFieldAndValueElement(delimitedMessageIndex, keyName);
       if (delimitedAlgorithm == 2) {
         fieldAndVal = null;
         int delimitedMessageIndexByText = protobuf.getDelimitedMessageIndexBySearchText(delimitedFindTextPattern);
         if (delimitedMessageIndexByText != -1) {
           delimitedMessageIndexByText = delimitedMessageIndexByText+delimitedFindTextPatternIndexOffset;
           fieldAndVal = protobuf.getFieldAndValueElement(delimitedMessageIndexByText, keyName);
         }
       }
       // Print Extracted Value
       if (fieldAndVal != null) {
         String extractedValue = null;
         // An extract method other than 1 or 2 leaves the value null, and nothing is printed.
         if (extractMethod == 1)  { // All
           extractedValue = ""+fieldAndVal.getValue();
         }
         if ((extractMethod == 2) && (delimiterChars.length() > 0)) { // SplitToken
           // StringTokenizer skips empty tokens between consecutive delimiters. With the default
           // delimiters, "a=b&&c" gives the tokens a, b, c, and token No. 2 is "b".
           StringTokenizer st = new StringTokenizer(""+fieldAndVal.getValue(), delimiterChars);
           int tokenCount = 0;
           String token;
           // If the value has fewer tokens than tokenNumber, extractedValue stays null. Then
           // neither a result nor the failure message is shown.
           while (st.hasMoreTokens()) {
             token = st.nextToken();                                        
             tokenCount++;
             if (tokenCount > tokenNumber) break;
             if (tokenCount == tokenNumber) {
               extractedValue = token;
               // Trimming applies only to the selected token, after splitting.
               if (tokenTrim == 1) extractedValue = extractedValue.trim();  
               break;
             }                                   
           }                                 
         }
         if (extractedValue != null) {
           String htmlExtractedValue = "'<FONT COLOR=\"BLUE\">"+Lib.toHtmlText(extractedValue)+"'</FONT>";           
           response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 style=\"margin-top:8px;margin-bottom:8px\"><TR>");
           response.println("<TD NOWRAP>&nbsp;<B>Extracted Value:</B>&nbsp;</TD><TD NOWRAP>"+htmlExtractedValue+"</TD>");
           response.println("</TR></TABLE>");

           response.println("<FORM style=\"display: inline\" ACTION=\""+request.getRequest()+"\" METHOD=\"POST\">");
           response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"index\" VALUE=\""+varId+"\">");
           response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"displayIndex\" VALUE=\""+displayIndex+"\">");
           response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"varExtractorType\" VALUE=\"28\">");
           response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"action\" VALUE=\"doExtractVar\">");
           response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"protobufDescFileLocalResourceId\" VALUE=\""+localResourceFileId+"\">");
           response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"messageTypeName\" VALUE=\""+Lib.toHtmlText(messageTypeName)+"\">");
           response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"delimitedMessageIndex\" VALUE=\""+delimitedMessageIndex+"\">");           
           response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"protobufKey\" VALUE=\""+Lib.toHtmlText(keyName)+"\">");
           response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"javaType\" VALUE=\""+Lib.toHtmlText(javaType)+"\">");        
           response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"delimitedAlgorithm\" VALUE=\""+delimitedAlgorithm+"\">"); 
           response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"delimitedFindTextPatternB64\" VALUE=\""+Base64Encoder.encodeForCGI(delimitedFindTextPattern)+"\">");
           response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"delimitedFindTextPatternIndexOffset\" VALUE=\""+delimitedFindTextPatternIndexOffset+"\">");
           // The token settings are carried to the commit step so that it can split the value the
           // same way. The delimiters go Base64 encoded under a B64 name.
           response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"extractMethod\" VALUE=\""+extractMethod+"\">");
           response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"delimiterCharsB64\" VALUE=\""+Base64Encoder.encodeForCGI(delimiterChars)+"\">");
           response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"tokenNumber\" VALUE=\""+tokenNumber+"\">");
           response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"tokenTrim\" VALUE=\""+tokenTrim+"\">");
           response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"recordedValueB64\" VALUE=\""+Base64Encoder.encodeForCGI(extractedValue)+"\">");
           // Seek & Extract the Extracted Value (or part of it) as new Var
           response.println("&nbsp;<B>Map to Var Name:</B><BR>");
           response.println("&nbsp;<INPUT TYPE=\"TEXT\" class=\"smallFormText\" NAME=\"javaVarName\" VALUE=\"\" SIZE=\"28\" MAXLENGTH=\"128\"><BR>");
           response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 style=\"margin-top:8px;margin-bottom:8px\"><TR>");         
           response.print("<TD VALIGN=TOP><INPUT TYPE=\"CHECKBOX\" NAME=\"assignToAllPattern\" VALUE=\"1\" style=\"border:0px\"></TD>");
           response.print("<TD VALIGN=TOP style=\"padding-left:5px; padding-top:2px\">Assign Var automatically to all HTTP requests " +
                          "which contain the same text pattern (full replacement of Extracted Value overall requests)</TD>");
           response.println("</TR></TABLE>"); 
           response.println("<INPUT TYPE=\"Submit\" VALUE=\"Extract\" class=\"smallFormText\">");
           response.println("</FORM>");
         }
       } else {
         response.println("&nbsp;<BR>");
         response.println("&nbsp;<BR>");
         response.println("[extraction failed - revise input data]<BR>");
       }
     }
     // The closing rule is printed whether or not a test extraction ran.
     response.println("&nbsp;<BR>");
     response.println("<HR class=\"almostBlackHR\">");
   }
 }
}
