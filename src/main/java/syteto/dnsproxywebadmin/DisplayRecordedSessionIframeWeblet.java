/*
 * Renders the recorded DNS proxy session as an HTML table inside an iframe. execute fetches the
 * session and writes popup helper scripts, then one row per session element. Request and response
 * rows are decoded through parseAndDisplayRequest or parseAndDisplayResponse, with
 * displayRecordData for each resource record and displayBinaryData for a character and hex dump.
 * Decoding errors are caught per row and shown as an HTML stack trace, so the rest of the table
 * still renders. After the table, scroll hints taken from a request parameter or from
 * WebAdminHashtable emit delayed scrollIntoView scripts aimed at SPAN ids written in the number
 * column or after the table.
 */
package syteto.dnsproxywebadmin;

import syteto.dnsproxy.DNSProxyAbstractSessionElement;
import syteto.dnsproxy.DNSProxyExecutionStepLabel;
import syteto.dnsproxy.DNSProxyNetCmd;
import syteto.dnsproxy.DNSProxyRequest;
import syteto.dnsproxy.DNSProxyResponse;
import syteto.dnsproxy.DNSProxySession;
import syteto.dnsproxy.DNSProxySleepDelay;
import syteto.dnsproxyutils.DNSRequestHeader;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.utils.HexString;
import syteto.utils.Lib;
import syteto.utils.ZoneTime;
import syteto.webadmininterface.WebAdminHashtable;
import syteto.webadmininterface.WebAdminLib;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;
import java.util.Iterator;
import java.util.StringTokenizer;

import org.xbill.DNS.AAAARecord;
import org.xbill.DNS.ARecord;
import org.xbill.DNS.CNAMERecord;
import org.xbill.DNS.EDNSOption;
import org.xbill.DNS.HINFORecord;
import org.xbill.DNS.Message;
import org.xbill.DNS.NSRecord;
import org.xbill.DNS.OPTRecord;
import org.xbill.DNS.PTRRecord;
import org.xbill.DNS.Record;
import org.xbill.DNS.SOARecord;
import org.xbill.DNS.SRVRecord;
import org.xbill.DNS.TSIGRecord;
import org.xbill.DNS.TXTRecord;
import org.xbill.DNS.Type;


/**
 * Holds no fields; everything it shows is fetched again on each execute call.
 */
public class DisplayRecordedSessionIframeWeblet implements HttpdWebletInterface {

    /**
     * Output order matters: iframe header, popup script, the table, optional scroll scripts, the
     * end-of-session SPAN, the EOS scroll script and finally the footer. The scroll scripts can
     * target ids only after the table that defines them has been written.
     */
    @Override
    public void execute(HttpRequest httpRequest, HttpResponse httpResponse, HttpdProperties httpProperties) throws Exception {

      // The loop index is a long. Each array access casts it to int, and i+1 gives the 1-based
      // number shown in the first column.
      long i;

        // When this is -1, no element-specific scroll script is written. Any other value is used
        // as the element id inside "elementId<id>".
        long scrollElementIdIntoView = httpRequest.getParameterAsLong("scrollElementIdIntoView");

        // Get DNS record session data
        DNSProxySession DNSSession = new DNSProxyNetCmd().getRecordedSession();
        // The element array fixes the row order. Each element's type (1, 2, 10 or 11) selects its
        // colour, its link and its switch case below.
        DNSProxyAbstractSessionElement DNSElements[] = DNSSession.getSessionElements();
        // Keeps the fetched session under this key in the shared WebAdminHashtable.
        WebAdminHashtable.setAttribute("DNSwebadminDNSProxySession", DNSSession);

        // Must come before any table output, because the iframe header opens the HTML page that
        // everything below is appended to.
        WebAdminLib.printIframeHtmlHeader(httpRequest, httpResponse);


        // Display script to show popup windows !
        httpResponse.println("<script type=\"text/javascript\">");
        httpResponse.println("<!--");
        // Both functions open a popup and pass the 1-based display number plus the element id as
        // query parameters. They are called from the links written into the number column for
        // request/response rows and for synchronization points.
        httpResponse.println("function PopupWindowManageItem(displayNo,elementId) {");
        httpResponse.println("  F = window.open(\"/syteto/dnsproxywebadmin/PopupManageItemWeblet?displayNo=\" + displayNo + \"&elementId=\" + elementId, \"ManageItem\", \"width=750,height=200,resizable=yes,scrollbars=yes\");");
        httpResponse.println("}");
        httpResponse.println("function PopupWindowManageExecutionStep(displayNo,elementId) {");
        httpResponse.println("  F = window.open(\"/syteto/dnsproxywebadmin/PopupManageExecutionStepWeblet?displayNo=\" + displayNo + \"&elementId=\" + elementId, \"ManageExecutionStep\", \"width=750,height=200,resizable=yes,scrollbars=yes\");");
        httpResponse.println("}");
        httpResponse.println("// -->");
        httpResponse.println("</script>");



        // A single table holds every row. Each row has five columns (No., Type, Prot., DNS Data,
        // Binary Data), and sleep and sync rows merge the last two with COLSPAN=2.
        httpResponse.println("<TABLE BORDER=0 CELLSPACING=0 CELLPADDING=0 class=\"blackBorderTable\" style=\"margin:6px\">");

        String strValue;
        String bgColor;
        long TimeElapsed;
        // -1 marks that no request or response has been seen yet. The first such element's
        // timestamp becomes the zero point for all elapsed times.
        long TimeStampStart = -1;


        // Element types: 1 = synchronization point, 2 = sleep delay, 10 = request, 11 = response
        for (i=0; i<DNSElements.length; i++) {



            bgColor = "";

            // A header row starts each run of consecutive request/response elements. Example:
            // types 1, 10, 11, 2, 10 get headers before index 1 and index 4, but none before index
            // 2, which follows a response.
            boolean DisplayHeader = false;
            if (i == 0 && (DNSElements[(int)i].getElementType() == 10 || DNSElements[(int)i].getElementType() == 11)) {
                DisplayHeader = true;
            }
            if (i > 0
               && DNSElements[(int)(i-1)].getElementType() != 10
               && DNSElements[(int)(i-1)].getElementType() != 11
               && (DNSElements[(int)i].getElementType() == 10 || DNSElements[(int)i].getElementType() == 11)) {
                DisplayHeader = true;
            }

            if (DisplayHeader) {
                // Display table header
                httpResponse.println("<TR>");
                httpResponse.println("<TD NOWRAP ALIGN=RIGHT class=\"blackBorder\"><B>No.</B></TD>");
                httpResponse.println("<TD NOWRAP class=\"blackBorder\"><B>Type</B></TD>");
                httpResponse.println("<TD NOWRAP class=\"blackBorder\"><B>Prot.</B></TD>");
                httpResponse.println("<TD NOWRAP class=\"blackBorder\"><B>DNS Data</B></TD>");
                httpResponse.println("<TD NOWRAP class=\"blackBorder\"><B>Binary Data</B></TD>");
                httpResponse.println("</TR>");
            }

            // Responses are tinted blue, sync points green and sleep delays grey. Requests keep an
            // empty bgColor and so render with the table's default background.
            if (DNSElements[(int)i].getElementType() == 11) {
                bgColor = " BGCOLOR=\"#EAF1FC\"";
            }
            if (DNSElements[(int)i].getElementType() == 1) {
                bgColor = " BGCOLOR=\"#BDDEBD\"";
            }
            if (DNSElements[(int)i].getElementType() == 2) {
                bgColor = " BGCOLOR=\"#CCCCCC\"";
            }

            httpResponse.println("<TR" + bgColor + ">");

            // Show popup manager window if element is request/response !
            strValue = "" + (i+1);
            // Request and response numbers link to the item popup, and sync points link to the
            // execution-step popup. Sleep delays keep the plain number.
            if (DNSElements[(int)i].getElementType() == 10
                   || DNSElements[(int)i].getElementType() == 11) {
                strValue = "<A HREF=\"javascript:PopupWindowManageItem('" + (i+1) + "','" + DNSElements[(int)i].getElementId() + "')\"><B>" + strValue + "</B></A>";
            }
            if (DNSElements[(int)i].getElementType() == 1) {
                strValue = "<A HREF=\"javascript:PopupWindowManageExecutionStep('" + (i+1) + "','" + DNSElements[(int)i].getElementId() + "')\"><B>" + strValue + "</B></A>";
            }

            // The SPAN id "elementId<id>" is the target the scroll scripts at the end of the page
            // look up with getElementById.
            httpResponse.println("<TD NOWRAP VALIGN=TOP ALIGN=RIGHT class=\"blackBorder\"><SPAN ID=\"elementId" + DNSElements[(int)i].getElementId() + "\">" + strValue + "</SPAN></TD>");


            // Every case must write exactly four more cells so that each row fills the five
            // columns.
            switch (DNSElements[(int)i].getElementType()) {
               case 2:

                  // Get instance of virtual element
                  DNSProxySleepDelay DNSSleep = (DNSProxySleepDelay)DNSElements[(int)i];


                  // Show type
                  httpResponse.println("<TD VALIGN=TOP NOWRAP class=\"blackBorder\">Sleep Delay:&nbsp;" + Lib.formatLong(DNSSleep.getSleepTimeMillis()) + " ms&nbsp;&nbsp;&nbsp;&plusmn;" + DNSSleep.getRandomnessPercentage() + "%" + "</TD>");
                  // A sleep delay has no protocol, so that cell stays blank.
                  httpResponse.println("<TD NOWRAP class=\"blackBorder\">&nbsp;</TD>");
                  httpResponse.println("<TD NOWRAP COLSPAN=2 class=\"blackBorder\">&nbsp;</TD>");

                  break;

               case 1:

                  // Get instance of virtual element
                  DNSProxyExecutionStepLabel DNSStep = (DNSProxyExecutionStepLabel)DNSElements[(int)i];


                  // Show type
                  httpResponse.println("<TD VALIGN=TOP NOWRAP class=\"blackBorder\">Synchronization Point</TD>");
                  // The protocol code is turned into text by DNSProxySession.protocolTypeToString,
                  // the same helper used for request/response rows.
                  httpResponse.println("<TD VALIGN=TOP NOWRAP class=\"blackBorder\">" + DNSProxySession.protocolTypeToString(DNSStep.getSynchProtocol()) + "</TD>");
                  httpResponse.println("<TD VALIGN=TOP NOWRAP class=\"blackBorder\" COLSPAN=2><B>" + Lib.toHtmlText(DNSStep.getDescription()) + "</B></TD>");

                  break;

               case 10:

                  // Get instance of virtual element
                  DNSProxyRequest DNSRequest = (DNSProxyRequest)DNSElements[(int)i];


                  // Get time elapsed
                  if (TimeStampStart == -1) {
                     // Only the first request or response sets the start time. Sleep and sync
                     // elements never touch it.
                     TimeStampStart = DNSRequest.getTimeStamp();
                  }
                  // Example: with the first request stamped 5000 and this one 5250, the elapsed
                  // value is 250, formatted by Lib.formatElapsedMillisToMinutes.
                  TimeElapsed = DNSRequest.getTimeStamp() - TimeStampStart;


                  // Show type
                  httpResponse.println("<TD VALIGN=TOP NOWRAP class=\"blackBorder\">Request<BR>" + Lib.formatElapsedMillisToMinutes(TimeElapsed) + "<BR>Client TCP Port = " + DNSRequest.getClientPort() + "</TD>");
                  // Returns the remaining three cells: protocol, decoded DNS data (or an error
                  // trace) and the binary dump.
                  httpResponse.println(displayDNSRequest(DNSElements, (int)i));

                  break;

               case 11:

                  // Get instance of virtual element
                  DNSProxyResponse DNSResponse = (DNSProxyResponse)DNSElements[(int)i];


                  // Get time elapsed
                  if (TimeStampStart == -1) {
                     TimeStampStart = DNSResponse.getTimeStamp();
                  }
                  TimeElapsed = DNSResponse.getTimeStamp() - TimeStampStart;


                  // Show type
                  httpResponse.println("<TD VALIGN=TOP NOWRAP class=\"blackBorder\">Response<BR>" + Lib.formatElapsedMillisToMinutes(TimeElapsed) + "</TD>");
                  // Same three-cell layout as for requests; responses show no client port in the
                  // type cell.
                  httpResponse.println(displayDNSResponse(DNSElements, (int)i));

                  break;
            default:
                    // Any other element type aborts the page with this exception after part of the
                    // table has already been sent.
                    throw new RuntimeException("*** internal error: invalid DNS session element[" + i + "], type = " + DNSElements[(int)i].getElementType() + " ***");



            }

            httpResponse.println("</TR>");
        }

        httpResponse.println("</TABLE>");


        // Do we have to scroll this element into view ?
        if (scrollElementIdIntoView != -1) {

            // An explicit scrollElementIdIntoView parameter is handled first, with a 200 ms delay.
            long waitTimeMillis = 200;

            httpResponse.println("<script type=\"text/javascript\">");
            httpResponse.println("<!--");
            httpResponse.println("window.setTimeout(\"document.getElementById('elementId" + scrollElementIdIntoView + "').scrollIntoView(true)\", " + waitTimeMillis + ");");
            httpResponse.println("// -->");
            httpResponse.println("</script>");

            // Removing the stored jump target here keeps the following block from emitting a
            // second, competing scroll script.
            WebAdminHashtable.removeAttribute("DNSwebadminJumpToElementId");
        }

        // Check if we have to scroll down to a stored element ?
        if (WebAdminHashtable.containsAttribute("DNSwebadminJumpToElementId")) {
               // The stored target is consumed on read, so it scrolls only once; -1 is the
               // fallback if the value cannot be read as a long.
               long elementId = WebAdminHashtable.getLong("DNSwebadminJumpToElementId", -1);
               WebAdminHashtable.removeAttribute("DNSwebadminJumpToElementId");

               long waitTimeMillis = 1000;

               httpResponse.println("<script type=\"text/javascript\">");
               httpResponse.println("<!--");
               httpResponse.println("window.setTimeout(\"document.getElementById('elementId" + elementId + "').scrollIntoView(true)\", " + waitTimeMillis + ");");
               httpResponse.println("// -->");
               httpResponse.println("</script>");
           }



        // Create dummy ID at end of table
        httpResponse.println("<BR><SPAN ID=\"SessionEndId\">&nbsp;</SPAN>");

        // See, if we must scroll to end of session table
        if (WebAdminHashtable.containsAttribute("DNSwebadminJumpToEOS")) {
               // The end-of-session jump is also one-shot; it targets the SessionEndId SPAN
               // written just above.
               WebAdminHashtable.removeAttribute("DNSwebadminJumpToEOS");

               long waitTimeMillis = 1000;

               httpResponse.println("<script type=\"text/javascript\">");
               httpResponse.println("<!--");
               httpResponse.println("window.setTimeout(\"document.getElementById('SessionEndId').scrollIntoView(true)\", " + waitTimeMillis + ");");
               httpResponse.println("// -->");
               httpResponse.println("</script>");
        }




        // Closes the page opened by printIframeHtmlHeader.
        WebAdminLib.printHtmlFooter(httpResponse);
    }



/******************************************************************************
 *
 * Display DNS request
 *
 ******************************************************************************/
    private String displayDNSRequest(DNSProxyAbstractSessionElement DNSElements[], int index) throws IOException {

        String html;
        // The cast relies on the caller passing only indexes of type-10 elements.
        DNSProxyRequest DNSRequest = (DNSProxyRequest)DNSElements[index];

        StringBuffer buffer = new StringBuffer(1024);

        html = DNSProxySession.protocolTypeToString(DNSRequest.getProtocolType());
        buffer.append("<TD NOWRAP VALIGN=TOP class=\"blackBorder\">" + html + "</TD>");


        // The array may be replaced below by a copy without the two length bytes. The binary
        // column still dumps getMessageData() in full, prefix included.
        byte messageData[] = DNSRequest.getMessageData();
        try {

            // For protocol type 3, skip the two leading length bytes
            if (DNSRequest.getProtocolType() == 3) {
                // A message shorter than two bytes makes the array size negative. The exception is
                // caught below and shown in the DNS data cell.
                byte messageDataSkipHeader[] = new byte[messageData.length-2];
                System.arraycopy(messageData, 2, messageDataSkipHeader, 0, messageData.length-2);
                messageData = messageDataSkipHeader;   
            }

            // Any parse failure, such as fewer than 12 header bytes or malformed records, lands in
            // the catch block. That keeps the row at three cells and lets the rest of the table
            // render.
            html = parseAndDisplayRequest(messageData);
            buffer.append("<TD NOWRAP VALIGN=TOP class=\"blackBorder\">" + html + "</TD>");
        } catch (Exception e) {
            html = "[*** Error: unknown data format of DNS request ***]:<BR>" + getHtmlStackTrace(e);
            buffer.append("<TD NOWRAP VALIGN=TOP class=\"blackBorder\">" + html + "</TD>");
        }

        // The hex dump is built outside the try block, so it appears even when decoding failed.
        buffer.append("<TD NOWRAP VALIGN=TOP class=\"blackBorder\" STYLE=\"font-family:monospace\">" + displayBinaryData(DNSRequest.getMessageData()) + "</TD>");

        return buffer.toString();
    }



/******************************************************************************
 *
 * Display DNS response
 *
 ******************************************************************************/
    private String displayDNSResponse(DNSProxyAbstractSessionElement DNSElements[], int index) throws IOException {

        String html;
        // Same flow as displayDNSRequest, but the element is cast to DNSProxyResponse and decoded
        // with parseAndDisplayResponse.
        DNSProxyResponse DNSRequest = (DNSProxyResponse)DNSElements[index];

        StringBuffer buffer = new StringBuffer(1024);

        html = DNSProxySession.protocolTypeToString(DNSRequest.getProtocolType());
        buffer.append("<TD NOWRAP VALIGN=TOP class=\"blackBorder\">" + html + "</TD>");


        // As for requests, the binary column below is filled from a fresh getMessageData() call
        // and so includes any length prefix.
        byte messageData[] = DNSRequest.getMessageData();
        try {

            // For protocol type 3, skip the two leading length bytes
            if (DNSRequest.getProtocolType() == 3) {
                byte messageDataSkipHeader[] = new byte[messageData.length-2];
                System.arraycopy(messageData, 2, messageDataSkipHeader, 0, messageData.length-2);
                messageData = messageDataSkipHeader;                
            }

            // Errors from parseAndDisplayResponse are turned into an HTML stack trace in the catch
            // block, exactly as for requests.
            html = parseAndDisplayResponse(messageData);
            buffer.append("<TD NOWRAP VALIGN=TOP class=\"blackBorder\">" + html + "</TD>");
        } catch (Exception e) {
            html = "[*** Error: unknown data format of DNS request ***]:<BR>" + getHtmlStackTrace(e);
            buffer.append("<TD NOWRAP VALIGN=TOP class=\"blackBorder\">" + html + "</TD>");
        }


        buffer.append("<TD NOWRAP VALIGN=TOP class=\"blackBorder\" STYLE=\"font-family:monospace\">" + displayBinaryData(DNSRequest.getMessageData()) + "</TD>");

        return buffer.toString();
    }




    /**
     * The message must start at the DNS header. The caller has already removed any length prefix,
     * and an exception propagates to the caller if fewer than 12 bytes are present.
     */
    private String parseAndDisplayRequest(byte[] messageData) throws IOException {

        StringBuffer buffer = new StringBuffer();

        byte header[] = new byte[12];
        // The first 12 bytes form the fixed DNS header and are passed to DNSRequestHeader
        // separately from the full Message parse.
        System.arraycopy(messageData, 0, header, 0, 12);
        DNSRequestHeader dnsHeader = new DNSRequestHeader(header);
        // The anchor strings are built from the DNS ID, "request_<ID>" here and "#response_<ID>"
        // as the link. parseAndDisplayResponse uses the mirrored pair, so a request and response
        // with equal IDs point at each other.
        buffer.append(dnsHeader.toHtmlHyperString("request_" + dnsHeader.getID(), "#response_" + dnsHeader.getID()));



        // The full byte array, header included, is parsed again by the dnsjava Message constructor
        // to get the record sections.
        Message dnsMessage = new Message(messageData);

        // Sections: 0 = question, 1 = answer, 2 = authority, 3 = additional
        Record rrs0[] = dnsMessage.getSectionArray(0);
        Record rrs1[] = dnsMessage.getSectionArray(1);
        Record rrs2[] = dnsMessage.getSectionArray(2);
        Record rrs3[] = dnsMessage.getSectionArray(3);



        // Each section gets a rule and a bold title with the index and record class name. Records
        // of class org.xbill.DNS.EmptyRecord are printed via toString; all others go through
        // displayRecordData.
        for (int i=0; i<rrs0.length; i++) {
                buffer.append("<HR SIZE=1>");
                buffer.append("<B>Question [" + i + "] '" + rrs0[i].getClass().getName() + "':</B><BR>");
                if (rrs0[i].getClass().getName().compareTo("org.xbill.DNS.EmptyRecord") == 0) {
                    buffer.append(Lib.toHtmlText(rrs0[i].toString()) + "<BR>");
                } else {
                    buffer.append(displayRecordData(rrs0[i]));
                }
        }

        for (int i=0; i<rrs1.length; i++) {
                buffer.append("<HR SIZE=1>");
                buffer.append("<B>Answer [" + i + "] '" + rrs1[i].getClass().getName() + "':</B><BR>");
                if (rrs1[i].getClass().getName().compareTo("org.xbill.DNS.EmptyRecord") == 0) {
                    buffer.append(Lib.toHtmlText(rrs1[i].toString()) + "<BR>");
                } else {
                    buffer.append(displayRecordData(rrs1[i]));
                }
        }

        for (int i=0; i<rrs2.length; i++) {
                buffer.append("<HR SIZE=1>");
                buffer.append("<B>Authority [" + i + "] '" + rrs2[i].getClass().getName() + "':</B><BR>");
                if (rrs2[i].getClass().getName().compareTo("org.xbill.DNS.EmptyRecord") == 0) {
                    buffer.append(Lib.toHtmlText(rrs2[i].toString()) + "<BR>");
                } else {
                    buffer.append(displayRecordData(rrs2[i]));
                }
        }

        for (int i=0; i<rrs3.length; i++) {
                buffer.append("<HR SIZE=1>");
                buffer.append("<B>Additional [" + i + "] '" + rrs3[i].getClass().getName() + "':</B><BR>");
                if (rrs3[i].getClass().getName().compareTo("org.xbill.DNS.EmptyRecord") == 0) {
                    buffer.append(Lib.toHtmlText(rrs3[i].toString()) + "<BR>");
                } else {
                    buffer.append(displayRecordData(rrs3[i]));
                }
        }

        return buffer.toString();
    }




    /**
     * Mirror of parseAndDisplayRequest with swapped anchor prefixes; the section loops are
     * identical.
     */
    private String parseAndDisplayResponse(byte[] messageData) throws IOException {

        StringBuffer buffer = new StringBuffer();

        byte header[] = new byte[12];
        System.arraycopy(messageData, 0, header, 0, 12);
        DNSRequestHeader dnsHeader = new DNSRequestHeader(header);
        // The anchor names "response_<ID>" and "#request_<ID>" are the reverse of those in
        // parseAndDisplayRequest.
        buffer.append(dnsHeader.toHtmlHyperString("response_" + dnsHeader.getID(), "#request_" + dnsHeader.getID()));



        Message dnsMessage = new Message(messageData);

        // Sections: 0 = question, 1 = answer, 2 = authority, 3 = additional
        Record rrs0[] = dnsMessage.getSectionArray(0);
        Record rrs1[] = dnsMessage.getSectionArray(1);
        Record rrs2[] = dnsMessage.getSectionArray(2);
        Record rrs3[] = dnsMessage.getSectionArray(3);



        for (int i=0; i<rrs0.length; i++) {
                buffer.append("<HR SIZE=1>");
                buffer.append("<B>Question [" + i + "] '" + rrs0[i].getClass().getName() + "':</B><BR>");
                if (rrs0[i].getClass().getName().compareTo("org.xbill.DNS.EmptyRecord") == 0) {
                    buffer.append(Lib.toHtmlText(rrs0[i].toString()) + "<BR>");
                } else {
                    buffer.append(displayRecordData(rrs0[i]));
                }
        }

        for (int i=0; i<rrs1.length; i++) {
                buffer.append("<HR SIZE=1>");
                buffer.append("<B>Answer [" + i + "] '" + rrs1[i].getClass().getName() + "':</B><BR>");
                if (rrs1[i].getClass().getName().compareTo("org.xbill.DNS.EmptyRecord") == 0) {
                    buffer.append(Lib.toHtmlText(rrs1[i].toString()) + "<BR>");
                } else {
                    buffer.append(displayRecordData(rrs1[i]));
                }
        }

        for (int i=0; i<rrs2.length; i++) {
                buffer.append("<HR SIZE=1>");
                buffer.append("<B>Authority [" + i + "] '" + rrs2[i].getClass().getName() + "':</B><BR>");
                if (rrs2[i].getClass().getName().compareTo("org.xbill.DNS.EmptyRecord") == 0) {
                    buffer.append(Lib.toHtmlText(rrs2[i].toString()) + "<BR>");
                } else {
                    buffer.append(displayRecordData(rrs2[i]));
                }
        }

        for (int i=0; i<rrs3.length; i++) {
                buffer.append("<HR SIZE=1>");
                buffer.append("<B>Additional [" + i + "] '" + rrs3[i].getClass().getName() + "':</B><BR>");
                if (rrs3[i].getClass().getName().compareTo("org.xbill.DNS.EmptyRecord") == 0) {
                    buffer.append(Lib.toHtmlText(rrs3[i].toString()) + "<BR>");
                } else {
                    buffer.append(displayRecordData(rrs3[i]));
                }
        }

        return buffer.toString();
    }




    /**
     * Returns HTML lines ending in <BR> for one record; the caller wraps them in a table cell.
     */
    public String displayRecordData(Record rec) {

      StringBuffer buffer;
      Iterator iterator;
      byte[] bArr;



      buffer = new StringBuffer();



      // Each case casts to the class matching the record type. Free-text fields such as CPU, OS,
      // TXT strings, EDNS options, the TSIG algorithm, names and addresses (which carry the name)
      // are passed through Lib.toHtmlText, while numbers are appended as they are. Types without a
      // case get a single placeholder line.
      switch (rec.getType()) {



         case Type.A:
            ARecord      rec_A  = (ARecord)rec;

            buffer.append("A name = " + Lib.toHtmlText(rec_A.getName().toString()) + "<BR>");
            buffer.append("A TTL = " + rec_A.getTTL() + "<BR>");
            buffer.append("Address = " + Lib.toHtmlText(String.valueOf(rec_A.getAddress())) + "<BR>");
         break;



         case Type.CNAME:
            CNAMERecord      rec_CNAME  = (CNAMERecord)rec;

            buffer.append("CNAME name = " + Lib.toHtmlText(rec_CNAME.getName().toString()) + "<BR>");
            buffer.append("CNAME TTL = " + rec_CNAME.getTTL() + "<BR>");
            buffer.append("Target = " + Lib.toHtmlText(rec_CNAME.getTarget().toString()) + "<BR>");
            buffer.append("Alias = " + Lib.toHtmlText(rec_CNAME.getAlias().toString()) + "<BR>");
         break;



         case Type.SOA:
            SOARecord      rec_SOA  = (SOARecord)rec;

            buffer.append("SOA name = " + Lib.toHtmlText(rec_SOA.getName().toString()) + "<BR>");
            buffer.append("SOA TTL = " + rec_SOA.getTTL() + "<BR>");
            buffer.append("Admin = " + Lib.toHtmlText(rec_SOA.getAdmin().toString()) + "<BR>");
            buffer.append("Expire = " + rec_SOA.getExpire() + "<BR>");
            buffer.append("Host (primary name server) = " + Lib.toHtmlText(rec_SOA.getHost().toString()) + "<BR>");
            buffer.append("Minimum TTL = " + rec_SOA.getMinimum() + "<BR>");
            buffer.append("Zone refresh interval = " + rec_SOA.getRefresh() + "<BR>");
            buffer.append("Zone retry interval = " + rec_SOA.getRetry() + "<BR>");
            buffer.append("Zone serial number = " + rec_SOA.getSerial() + "<BR>");
         break;



         case Type.NS:

            NSRecord      rec_NS  = (NSRecord)rec;

            buffer.append("NS name = " + Lib.toHtmlText(rec_NS.getName().toString()) + "<BR>");
            buffer.append("NS TTL = " + rec_NS.getTTL() + "<BR>");
            buffer.append("NS target = " + Lib.toHtmlText(rec_NS.getTarget().toString())  + "<BR>");
            buffer.append("NS additional name = " + Lib.toHtmlText(rec_NS.getAdditionalName().toString()) + "<BR>");
         break;



         case Type.PTR:
            PTRRecord      rec_PTR  = (PTRRecord)rec;

            buffer.append("PTR name = " + Lib.toHtmlText(rec_PTR.getName().toString()) + "<BR>");
            buffer.append("PTR TTL = " + rec_PTR.getTTL() + "<BR>");
            buffer.append("Target = " + Lib.toHtmlText(rec_PTR.getTarget().toString()) + "<BR>");
         break;



         case Type.AAAA:
            AAAARecord  rec_AAAA  = (AAAARecord)rec;

            buffer.append("AAAA name = " + Lib.toHtmlText(rec_AAAA.getName().toString()) + "<BR>");
            buffer.append("AAAA TTL = " + rec_AAAA.getTTL() + "<BR>");
            buffer.append("Address = " + Lib.toHtmlText(String.valueOf(rec_AAAA.getAddress())) + "<BR>");
         break;





         case Type.HINFO:
            HINFORecord      rec_HINFO  = (HINFORecord)rec;

            buffer.append("HINFO name = " + Lib.toHtmlText(rec_HINFO.getName().toString())  + "<BR>");
            buffer.append("HINFO TTL = " + rec_HINFO.getTTL() + "<BR>");
            buffer.append("CPU = " + Lib.toHtmlText(rec_HINFO.getCPU()) + "<BR>");
            buffer.append("OS = " + Lib.toHtmlText(rec_HINFO.getOS()) + "<BR>");
         break;



 
         case Type.OPT:
            OPTRecord  rec_OPT  = (OPTRecord)rec;

            buffer.append("OPT name = " + Lib.toHtmlText(rec_OPT.getName().toString())  + "<BR>");
            buffer.append("OPT TTL = " + rec_OPT.getTTL() + "<BR>");
            buffer.append("Payload size = " + rec_OPT.getPayloadSize() + "<BR>");
            buffer.append("Extended rcode = " + rec_OPT.getExtendedRcode() + "<BR>");
            buffer.append("Version = " + rec_OPT.getVersion() + "<BR>");
            buffer.append("Flags (decimal) = " + rec_OPT.getFlags() + "<BR>");


            // i is declared inside the OPT case. Because it is in the same switch block, the TXT
            // case below reuses it and must reset it to 0 itself.
            int i = 0;
            // Options are numbered from 0 in iteration order, and each is shown through its
            // toString.
            iterator = rec_OPT.getOptions().iterator();
            for (; iterator.hasNext(); i++) {
                EDNSOption ednsOption = (EDNSOption)iterator.next();
                buffer.append("Option[" + i + "] = " + Lib.toHtmlText(ednsOption.toString()) + "<BR>");
            }
         break;



         case Type.TXT:
            TXTRecord      rec_TXT  = (TXTRecord)rec;

            buffer.append("TXT name = " + Lib.toHtmlText(rec_TXT.getName().toString())  + "<BR>");
            buffer.append("TXT TTL = " + rec_TXT.getTTL() + "<BR>");


            // This assignment gives i a value on the TXT path, where the OPT case's initialisation
            // was skipped.
            i = 0;
            iterator = rec_TXT.getStrings().iterator();
            for (; iterator.hasNext(); i++) {
               String txt = (String)iterator.next();
               buffer.append("TXT [" + i + "] = " + Lib.toHtmlText(txt) + "<BR>");
            }
         break;



         case Type.SRV:
            SRVRecord      rec_SRV  = (SRVRecord)rec;

            buffer.append("SRV name = " + Lib.toHtmlText(rec_SRV.getName().toString())  + "<BR>");
            buffer.append("SRV TTL = " + rec_SRV.getTTL() + "<BR>");
            buffer.append("Additional Name = " + Lib.toHtmlText(rec_SRV.getAdditionalName().toString()) + "<BR>");
            buffer.append("Port = " + rec_SRV.getPort() + "<BR>");
            buffer.append("Priority = " + rec_SRV.getPriority() + "<BR>");
            buffer.append("Target = " + Lib.toHtmlText(rec_SRV.getTarget().toString()) + "<BR>");
            buffer.append("Weight = " + rec_SRV.getWeight() + "<BR>");
         break;



         case Type.TSIG:
            TSIGRecord      rec_TSIG  = (TSIGRecord)rec;

            buffer.append("TSIG name = " + Lib.toHtmlText(rec_TSIG.getName().toString()) + "<BR>");
            buffer.append("TSIG TTL = " + rec_TSIG.getTTL() + "<BR>");
            buffer.append("Algorithm = " + Lib.toHtmlText(rec_TSIG.getAlgorithm().toString()) + "<BR>");
            buffer.append("Extended error = " + rec_TSIG.getError() + "<BR>");
            buffer.append("Time fudge factor = " + rec_TSIG.getFudge() + "<BR>");
            buffer.append("Original message ID = " + rec_TSIG.getOriginalID() + "<BR>");

            // The other data and the signature are dumped as hex only when present and non-empty;
            // otherwise their lines are omitted.
            bArr = rec_TSIG.getOther();
            if (bArr != null && bArr.length > 0) {
               HexString hexString = new HexString(bArr);
               buffer.append("Other data (hex dump) = " + hexString.getBytesAsHex() + "<BR>");
            }

            bArr = rec_TSIG.getSignature();
            if (bArr != null && bArr.length > 0) {
               HexString hexString = new HexString(bArr);
               buffer.append("Signature (hex dump) = " + hexString.getBytesAsHex() + "<BR>");
            }

            // The signing time is printed in GMT via ZoneTime.dateToShortString and left out when
            // null.
            Date dateObj = rec_TSIG.getTimeSigned();
            if (dateObj != null) {
                String timePrintable = ZoneTime.dateToShortString(dateObj, "GMT", false);
                buffer.append("Time signed (GMT) = " + timePrintable + "<BR>");
            }
         break;



      default:
         // Unsupported types still produce a line, so the record's entry never ends up empty.
         buffer.append("*** display of this record type currently not supported ***<BR>");
      }



      return buffer.toString();
    }




    /**
     * Produces 16 bytes per line as a hex offset label, a character column, then a hex column.
     * Empty input yields an empty string.
     */
    private String displayBinaryData(byte data[]) {

        StringBuffer buffer = new StringBuffer();


        HexString hexData = new HexString(data);

        String hexBytes;
        String strChar;

        StringBuffer hexBytesStr = new StringBuffer();
        StringBuffer strCharStr  = new StringBuffer();

        // Bytes are collected into two line buffers, and a full line is flushed when the next
        // line's first byte is reached. The last line is flushed after the loop.
        for (int i=0; i<data.length ; i++) {

           if ((i % 16) == 0 && i > 0) {
              without:{
                  // The label is the offset of the line being flushed, 16 bytes back. Example: at
                  // i=32 it is 16, printed as "10" and left-padded to 3 characters with &nbsp;.
                  hexBytes = Integer.toString(i-16, 16).toUpperCase();
                  while (hexBytes.length() < 3) {
                     hexBytes = " " + hexBytes;
                  }
                  hexBytes = Lib.replaceTextPattern(hexBytes, " ", "&nbsp;", 0);


                  buffer.append(hexBytes + ":&nbsp;");
                  buffer.append(strCharStr.toString());
                  buffer.append("&nbsp;");
                  buffer.append(hexBytesStr.toString());
                  buffer.append("<BR>");

                  // Reset both string buffers !
                  hexBytesStr = new StringBuffer();
                  // Fresh buffers start the next 16-byte line.
                  strCharStr  = new StringBuffer();
              }
           }

           // Each byte adds two hex characters plus one space to the hex column.
           hexBytes = hexData.getByteAsHex(i);
           hexBytesStr.append(hexBytes + "&nbsp;");

           // getByteAsHtmlChar supplies one HTML-ready character per byte for the character
           // column.
           strChar = hexData.getByteAsHtmlChar(i);
           strCharStr.append(strChar);
        }

        // Always true for non-empty data, since the loop leaves at least one byte in the buffers;
        // this flushes the final line.
        if (hexBytesStr.length() > 0) {
        without:{
               // Offset of the last, partial or full, line. Example: 20 bytes give ((20-1)/16)*16
               // = 16, shown as "&nbsp;10". Offsets above FFF make the label wider than 3
               // characters.
               hexBytes = Integer.toString(((data.length-1) / 16) * 16, 16).toUpperCase();
               while (hexBytes.length() < 3) {
                  hexBytes = " " + hexBytes;
               }
               hexBytes = Lib.replaceTextPattern(hexBytes, " ", "&nbsp;", 0);


               buffer.append(hexBytes + ":&nbsp;");
               buffer.append(strCharStr.toString());   


               // Shift not fully occupied line to right
               if (data.length % 16 > 0) {
                  for (int i=0; i<(16 - data.length % 16); i++) {
                     buffer.append("&nbsp;");
                  }
               }

               // Separator between the character column and the hex column, matching the full-line
               // layout.
               buffer.append("&nbsp;");
               buffer.append(hexBytesStr.toString());
               buffer.append("<BR>");
           }
        }

        return buffer.toString();
    }



    /**
     * Used only to fill the DNS data cell when decoding fails, so the trace appears inside the
     * table.
     */
    private String getHtmlStackTrace(Throwable errorObj) throws IOException {

        StringBuffer sBuffer = new StringBuffer();

        // Get stack trace as string
        StringWriter sWriter = new StringWriter();
        PrintWriter pWriter = new PrintWriter(sWriter);
        // Closing both writers after printStackTrace ensures the whole trace is in the
        // StringWriter before toString.
        errorObj.printStackTrace(pWriter);
        pWriter.close();
        sWriter.close();
        String myException = sWriter.toString();


        // Convert stack trace string to HTML:
        StringTokenizer sTokenizer = new StringTokenizer(myException, "\r\n");
        String token;
        for (int line=0; sTokenizer.hasMoreTokens(); line++) {
           token = sTokenizer.nextToken();
           // <BR> goes between lines only, never before the first or after the last.
           if (line > 0) {
              sBuffer.append("<BR>");
           }
           sBuffer.append(Lib.toHtmlText(token, true));
        }

        return sBuffer.toString();
    }


}
