/*
 * Renders a popup page that checks the network reachability of every Exec Agent in one cluster and
 * lets the admin protect Amazon instances with credentials and upload or remove license tickets.
 * The single entry point, execute, loads the cluster and the connect-data list from disk and
 * orders the members by description. It then runs whichever action block matches the "action"
 * request parameter, where each block prints its result or form above the status table. Finally it
 * starts one ExecAgentPingThread per member and joins them in start order to fill one table row
 * each. htmlHeader must run before any body output, and htmlFooter closes the page.
 */
package syteto.webadmininterface;

import syteto.execagent.ExecAgentClusterData;
import syteto.execagent.ExecAgentClusterDataMember;
import syteto.execagent.ExecAgentClusterList;
import syteto.execagent.ExecAgentCmdVirtualUserInfoResult;
import syteto.execagent.ExecAgentConnectDataItem;
import syteto.execagent.ExecAgentConnectDataList;
import syteto.execagent.ExecAgentJavaJobMemorySettings;
import syteto.execagent.ExecAgentNetCmd;
import syteto.execagent.ExecAgentPingThread;
import syteto.execagent.ExecAgentTicket;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.keymanager.common.Key;
import syteto.proxysniffer.ProxySnifferSettings;
import syteto.utils.Lib;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Vector;

/**
 *  This class implements a servlet which represents a popup window
 *  in the WebAdminInterface. The popup window tests the
 *  connectivity to all members of a cluster of Exec Agent hosts.
 */
public class PopupDirectoryNavigatorExecAgentPingClusterWeblet implements HttpdWebletInterface {

/**
 * Shared license key; it gates the ticket actions and the key-link column when isOnlyDemo() is
 * true. Inside the member-sorting loop a local String named key hides this field.
 */
Key key = ProxySnifferSettings.key;


/**
 * Flow: read the cluster and its connect records, sort the members, print the header, run the
 * action blocks in a fixed order, print the unprotected-instance warning, then ping all members
 * and print the table. Every action form posts back to this same URL with selectClusterId, so each
 * submit rebuilds the whole page.
 */
public void execute(HttpRequest req, HttpResponse res, HttpdProperties props) throws Exception {

  long clusterId = req.getParameterAsLong("selectClusterId");

  String action = req.getParameterString("action");

  ExecAgentClusterList clusterList = new ExecAgentClusterList();
  // readFromDisk fills the freshly created list in place, so the lookup by clusterId on the next
  // line sees the stored clusters.
  ExecAgentClusterList.readFromDisk(clusterList);
  ExecAgentClusterData clusterData = clusterList.getCluster(clusterId);
  // members keeps storage order here and is replaced by the sorted array only if every member
  // resolves and has a unique description.
  ExecAgentClusterDataMember[] members = clusterData.getMembers();

  // get list of Exec Agent connect data items
  ExecAgentConnectDataList agentConnectDataList = new ExecAgentConnectDataList();
  // This list is loaded once per request and used for every later lookup by Exec Agent id. The
  // protect action also edits it and publishes it through WebAdmin.
  ExecAgentConnectDataList.readFromDisk(agentConnectDataList);

  boolean corruptedData = false;
  // Maps trimmed description to cluster member. The map serves both to detect duplicates and to
  // feed the sort.
  HashMap memberList = new HashMap();
  for (int i = 0; i < members.length; i++) {
    ExecAgentConnectDataItem con = agentConnectDataList.getDataItem(members[i].getExecAgentId());
    // A member whose Exec Agent id has no connect record makes the data corrupted. The loop stops,
    // and the original member order is kept for the rest of the page.
    if (con == null) {
      // corrupted data
      corruptedData = true;  
      break;    
    }  
    // sort by description
    String key = con.getDescription().trim();
    // Two members with the same trimmed description would overwrite each other in the map, so this
    // case is also treated as corrupted and sorting is skipped.
    if (memberList.containsKey(key)) {
      // duplicate Exec Agents in cluster
      corruptedData = true;  
      break;        
    }  
    memberList.put(key, members[i]);
  }

  // Only a complete, duplicate-free map is turned into the new member order. Otherwise the table
  // lists members in stored order and shows a corrupted-data row for each unresolved one.
  if (corruptedData == false) {
    // sort Exec Agents in alphabetic order (by description)
    String unsortedKeys[] = new String[0]; 
    // toArray with an empty String array returns a new String array sized to the key set.
    String sortedKeys[] = (String[])(memberList.keySet().toArray(unsortedKeys));
    // Case-insensitive order, e.g. descriptions "beta", "Alpha", "gamma" come out as Alpha, beta,
    // gamma, so the table numbering follows this order.
    Arrays.sort(sortedKeys, String.CASE_INSENSITIVE_ORDER);
    ExecAgentClusterDataMember[] sortedMembers = new ExecAgentClusterDataMember[sortedKeys.length];
    for (int i = 0; i < sortedKeys.length; i++) {
      sortedMembers[i] = (ExecAgentClusterDataMember)memberList.get(sortedKeys[i]);
    }
    members = sortedMembers;
  }  

  //
  //  generate HTML 
  //
  htmlHeader(req, res, clusterData);

  // First step of protecting instances: a form that posts action=doProtectInstances with the new
  // user name and password for the same cluster.
  if (action.equalsIgnoreCase("askProtectInstances") == true) {
    res.println("<B><FONT COLOR=\"RED\">Protect Access to Amazon Instances</FONT></B><BR>");
    res.println("<FORM style=\"display: inline\" ACTION=\"" + req.getRequest() + "\" METHOD=\"POST\">");
    res.println("<INPUT TYPE=\"HIDDEN\" NAME=\"action\" VALUE=\"doProtectInstances\">");
    res.println("<INPUT TYPE=\"HIDDEN\" NAME=\"selectClusterId\" VALUE=\"" + clusterId + "\">");
    res.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 style=\"margin-top:5px; margin-bottom:5px\">");
    res.println("<TR>");
    res.println("<TD NOWRAP>Set Exec Agent User Name:&nbsp;&nbsp;</TD>");
    res.println("<TD NOWRAP><INPUT TYPE=TEXT SIZE=40 MAXLENGTH=80 NAME=\"execAgentUserName\"></TD>");
    res.println("</TR>");
    res.println("<TR>");
    res.println("<TD NOWRAP style=\"padding-top:5px\">Set Exec Agent Password:&nbsp;&nbsp;</TD>");
    res.println("<TD NOWRAP style=\"padding-top:5px\"><INPUT TYPE=PASSWORD SIZE=40 MAXLENGTH=80 NAME=\"execAgentPassword\"></TD>");
    res.println("</TR>");
    res.println("</TABLE>");
    res.println("<INPUT TYPE=SUBMIT VALUE=\"Protect Access\" style=\"margin-top:10px\"><BR>");
    res.println("</FORM>");
    res.println("<HR SIZE=1>");
  }  

  // Applies the entered credentials to each unprotected member whose description starts with
  // "EC2-". A member counts as unprotected when its connect record has no agent authorization.
  if (action.equalsIgnoreCase("doProtectInstances") == true) {
    String newUsername = req.getParameterString("execAgentUserName").trim();
    String newPassword = req.getParameterString("execAgentPassword").trim();
    // Both fields are trimmed first, so blank or whitespace-only input is rejected. Clearing
    // action makes the warning block further down show the protect button again.
    if ( (newUsername.length() == 0) || (newPassword.length() == 0) ) {
      res.println("<B><FONT COLOR=\"RED\">Input Error: Value for Username or Password missing.</FONT></B><BR>");
      action = "";  
    } else {
      for (int i = 0; i < members.length; i++) {
        ExecAgentConnectDataItem con = agentConnectDataList.getDataItem(members[i].getExecAgentId());
        if (con != null) {
          // Only Amazon members without stored authorization are touched. Other members, and those
          // already holding credentials in their record, are skipped without output.
          if ( (con.getAgentAuthorization() == null) && (con.getDescription().startsWith("EC2-") == true) ) {

            // configure access on Amazon EC2 instance (change access credentials)
            ExecAgentNetCmd cmd = new ExecAgentNetCmd(con, WebAdmin.outboundIpHostFile);
            try {
              // If the agent itself already reports an authorization, nothing is changed and
              // nothing is printed for it.
              if (cmd.hasAuthorization() == false) {
                // The local record is updated only after the agent accepts the new credentials, so
                // a refused change leaves the stored data as it was.
                if (cmd.setAuthorization(newUsername, newPassword) == true) {                  
                  res.println("<B>Access to Exec Agent is now protected: " + Lib.toHtmlText(con.getAgentHost()) + ", port " + con.getAgentPort() + "</B><BR>");
                  con.setUsername(newUsername);
                  con.setPassword(newPassword);
                  agentConnectDataList.updateDataIten(con);
                  // Publishes the edited list to WebAdmin after each change rather than once at
                  // the end.
                  WebAdmin.setExecAgentConnectDataList(agentConnectDataList);
                  // try to also update other Exec Agent records with the same address data
                  ExecAgentConnectDataItem[] conList = agentConnectDataList.getDataItemList();
                  for (int tmp = 0; tmp < conList.length; tmp++) {
                    if ( (conList[tmp].getAgentHost().trim().compareTo(con.getAgentHost()) == 0) && 
                      (conList[tmp].getAgentPort() == con.getAgentPort()) && (conList[tmp].getId() != con.getId()) ) {
                      conList[tmp].setUsername(newUsername);
                      conList[tmp].setPassword(newPassword);
                      agentConnectDataList.updateDataIten(conList[tmp]);
                      WebAdmin.setExecAgentConnectDataList(agentConnectDataList);
                    }  
                  }
                } else {
                  res.println("<B><FONT COLOR=\"RED\">Error: access reconfiguration on Exec Agent failed: " + Lib.toHtmlText(con.getAgentHost()) + ", port " + con.getAgentPort() + "</FONT></B><BR>");
                }  
              }  
            } catch (Exception e) {            
              // Any exception from the agent command is reported per host, and the loop goes on
              // with the next member.
              res.println("<B><FONT COLOR=\"RED\">Error: Communication with Exec Agent failed: " + Lib.toHtmlText(con.getAgentHost()) + ", port " + con.getAgentPort() + "</FONT></B><BR>");
            }
          }
        }
      }
    }  
    res.println("<HR SIZE=1>");
  }  

  // Shows either the remove-ticket form or the upload-ticket form for one Exec Agent, depending on
  // what the agent reports. The block is skipped entirely in demo mode.
  if ( (action.equalsIgnoreCase("askAddTicket") == true) && (key.isOnlyDemo() == false) ) {

    long execAgentId = req.getParameterAsLong("selectExecAgentId");

    ExecAgentConnectDataItem con = agentConnectDataList.getDataItem(execAgentId);

    // Records that carry a service provider ticket get no form. The key link in the table is also
    // shown only for records without one.
    if ( (con != null) && (con.getServiceProviderTicket() == null) ) {
      ExecAgentNetCmd cmd = new ExecAgentNetCmd(con, WebAdmin.outboundIpHostFile);
      try {
        // check if a standard ticket is already installed on agent
        if (cmd.hasUploadedAndInstalledStandardTicket() == true) {

          res.println("<B>Remove uploaded <FONT COLOR=\"RED\">License Ticket</FONT> from Exec Agent: <FONT COLOR=\"RED\">" + Lib.toHtmlText(con.getDescription()) + "</FONT></B>&nbsp;&nbsp;&nbsp;" +
            "<A HREF=\"javascript:PopupHelpUploadLicense()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/smallInfoTransp.gif\" WIDTH=13 HEIGHT=11 BORDER=0 TITLE=\"Help\"></A><BR>");
          res.println("<FORM style=\"display: inline\" ACTION=\"" + req.getRequest() + "\" METHOD=\"POST\">");
          res.println("<INPUT TYPE=\"HIDDEN\" NAME=\"action\" VALUE=\"removeTicketDo\">");
          res.println("<INPUT TYPE=\"HIDDEN\" NAME=\"selectClusterId\" VALUE=\"" + clusterId + "\">");
          res.println("<INPUT TYPE=\"HIDDEN\" NAME=\"selectExecAgentId\" VALUE=\"" + execAgentId + "\">");
          res.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 style=\"margin-top:5px; margin-bottom:5px\">");
          // The "all Amazon instances" checkbox is offered, pre-checked, only when the selected
          // agent is itself an "EC2-" instance.
          if (con.getDescription().startsWith("EC2-") == true) {  
            res.println("<TR>");
            res.println("<TD NOWRAP><INPUT TYPE=\"CHECKBOX\" NAME=\"removeAmazonAll\" VALUE=\"1\" CHECKED></TD>");
            res.println("<TD NOWRAP>Remove Uploaded License Ticket from all Amazon Instances of this cluster</TD>");
            res.println("</TR>");
          }  
          res.println("<TR>");
          res.println("<TD NOWRAP><INPUT TYPE=\"CHECKBOX\" NAME=\"removeMembersAll\" VALUE=\"1\"></TD>");
          res.println("<TD NOWRAP>Remove Uploaded License Ticket from all Cluster Members</TD>");
          res.println("</TR>");
          res.println("</TABLE>");
          res.println("<INPUT TYPE=SUBMIT VALUE=\"Remove Uploaded License Ticket\" style=\"margin-top:10px\"><BR>");
          res.println("</FORM>");

        } else {

          // The upload form posts the pasted ticket text as b64TicketData, together with the agent
          // id and two optional fan-out checkboxes.
          res.println("<B>Upload <FONT COLOR=\"RED\">License Ticket</FONT> to Exec Agent: <FONT COLOR=\"RED\">" + Lib.toHtmlText(con.getDescription()) + "</FONT></B>&nbsp;&nbsp;&nbsp;" +
            "<A HREF=\"javascript:PopupHelpUploadLicense()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/smallInfoTransp.gif\" WIDTH=13 HEIGHT=11 BORDER=0 TITLE=\"Help\"></A><BR>");

          res.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 style=\"margin-top:7px\"><TR>");
          res.println("<TD NOWRAP VALIGN=TOP>");

          res.println("<FORM style=\"display: inline\" ACTION=\"" + req.getRequest() + "\" METHOD=\"POST\">");
          res.println("<INPUT TYPE=\"HIDDEN\" NAME=\"action\" VALUE=\"addTicketDo\">");
          res.println("<INPUT TYPE=\"HIDDEN\" NAME=\"selectClusterId\" VALUE=\"" + clusterId + "\">");
          res.println("<INPUT TYPE=\"HIDDEN\" NAME=\"selectExecAgentId\" VALUE=\"" + execAgentId + "\">");
          res.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 style=\"margin-bottom:5px\">");
          if (con.getDescription().startsWith("EC2-") == true) {  
            res.println("<TR>");
            res.println("<TD NOWRAP><INPUT TYPE=\"CHECKBOX\" NAME=\"uploadAmazonAll\" VALUE=\"1\" CHECKED></TD>");
            res.println("<TD NOWRAP>Upload License Ticket to all Amazon Instances of this cluster</TD>");
            res.println("</TR>");
          }  
          res.println("<TR>");
          res.println("<TD NOWRAP><INPUT TYPE=\"CHECKBOX\" NAME=\"uploadMembersAll\" VALUE=\"1\"></TD>");
          res.println("<TD NOWRAP>Upload License Ticket to all Cluster Members</TD>");
          res.println("</TR>");
          res.println("</TABLE>");
          res.println("&nbsp;Exec Agent License Ticket:<BR>");
          res.println("<TEXTAREA NAME=\"b64TicketData\" COLS=70 ROWS=12></TEXTAREA><BR>");
          res.println("<INPUT TYPE=SUBMIT VALUE=\"Upload License Ticket\" style=\"margin-top:10px\"><BR>");
          res.println("</FORM>");

          res.println("</TD>");

          res.println("<TD NOWRAP VALIGN=TOP style=\"padding-left:10px\">");
          res.println("&nbsp;License Ticket Format:<BR>");
          res.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/ExecAgentTicketExample.gif\" WIDTH=380 HEIGHT=100><BR>");
          res.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/ServiceProvideExample.gif\" WIDTH=380 HEIGHT=257>");
          res.println("</TD>");

          res.println("</TR></TABLE>");

        }
      } catch (Exception cmdEx) {
        res.println("<B><FONT COLOR=\"RED\">Error: Communication with Exec Agent failed: " + Lib.toHtmlText(con.getAgentHost()) + ", port " + con.getAgentPort() + "</FONT></B><BR>");
        res.println(Lib.toHtmlText("" + cmdEx));
      }
      res.println("<HR SIZE=1>");
    }
  }

  // Uploads a pasted license ticket to the selected agent and optionally to other cluster members.
  // The block is skipped in demo mode.
  if ( (action.equalsIgnoreCase("addTicketDo") == true) && (key.isOnlyDemo() == false) ) {

    // parse client request
    long execAgentId = req.getParameterAsLong("selectExecAgentId");
    boolean uploadAmazonAll = false;
    // Unchecked checkboxes are not sent, so only a value of 1 enables a fan-out option.
    if (req.getParameterAsInt("uploadAmazonAll") == 1) uploadAmazonAll = true;
    boolean uploadMembersAll = false;
    if (req.getParameterAsInt("uploadMembersAll") == 1) uploadMembersAll = true;
    String licenseB64Text = req.getParameterString("b64TicketData").trim();

    ExecAgentConnectDataItem con = agentConnectDataList.getDataItem(execAgentId);

    // analyse license data
    boolean processUpload = true;
    ExecAgentTicket execAgentTicket = null;
    if (licenseB64Text.length() == 0) {
      res.println("<B><FONT COLOR=\"RED\">Input Error: no License Ticket Data</FONT></B><BR>");
      processUpload = false;
    }

    if (processUpload == true) {
      // read and check ticket data
      execAgentTicket = new ExecAgentTicket();
      try {
        // Parsing and the signature check run in one try block. A parse exception and a failed
        // signature both leave the ticket null, but each prints its own message.
        execAgentTicket.readFromB64TextArea(licenseB64Text);
        if (execAgentTicket.signatureValid("MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDjVouHLl3ygEt8mRFD.USNJhIhFU4$erDL3Al.RNAXEAManWC7bPEt$tUA$GaU8eL32.OLeIn44VExUne.Wc5E6Snz7z5yEAZLYIEiSb0Bng2Hue6AlI2HeCeBGUccP9JS5IKUlKI294iWkifKqV6F0D.oNvZxVM4FBvTeTYvHZQIDAQAB") == false) {
          execAgentTicket = null;
          res.println("<FONT COLOR=\"RED\">Error: unable to load Exec Agent License Ticket - Invalid Ticket Signature</FONT></B><BR>");
        }  
      } catch (Exception ex) {
        execAgentTicket = null;
        res.println("<B><FONT COLOR=\"RED\">Error: unable to load Exec Agent License Ticket for '" + Lib.toHtmlText(con.getDescription()) + "' - Invalid Ticket Data</FONT></B><BR>");
        // The parse-error branch also prints the exception and a hint that the pasted text must
        // include the begin and end delimiter lines.
        res.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=4><BR>");
        res.println("" + ex + "<BR>");
        res.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=4><BR>");
        res.println("<B>Hint:</B> the entered Ticket Data must start and end <B>inclusive</B> the Ticket Delimiters:<BR>");
        res.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=4><BR>");
        res.println("-----BEGIN EXEC AGENT LICENSE TICKET-----<BR>");
        res.println("...<BR>");
        res.println("-----END EXEC AGENT LICENSE TICKET-----<BR>");
      }
    }  

    if (execAgentTicket != null) {      
      // tickets of type 3 are not uploaded
      if (execAgentTicket.getTicketType() != 3) {

        // collect target Exec Agents
        memberList = new HashMap();
        // add original Exec Agent
        memberList.put(con.getAgentHost() + ":" + con.getAgentPort(), con);
        // add all members of this cluster to upload list
        if (uploadMembersAll == true) {
          for (int i = 0; i < members.length; i++) {
            ExecAgentConnectDataItem member = agentConnectDataList.getDataItem(members[i].getExecAgentId());
            if (member != null) {
              memberList.put(member.getAgentHost() + ":" + member.getAgentPort(), member);
            }  
          }
        }  
        // add all Amazon AWS instances from this cluster to upload list
        if (uploadAmazonAll == true) {
          for (int i = 0; i < members.length; i++) {
            ExecAgentConnectDataItem member = agentConnectDataList.getDataItem(members[i].getExecAgentId());
            if (member != null) {
              if (member.getDescription().startsWith("EC2-") == true) {
                memberList.put(member.getAgentHost() + ":" + member.getAgentPort(), member);
              }
            }  
          }
        }  
        // sort target hosts for uploading a ticket
        String unsortedKeys[] = new String[0]; 
        String sortedKeys[] = (String[])(memberList.keySet().toArray(unsortedKeys));
        // Uploads run in case-insensitive host:port order, so the result messages appear in that
        // order.
        Arrays.sort(sortedKeys, String.CASE_INSENSITIVE_ORDER);
        // upload ticket data to all Exec Agent instances
        for (int member = 0; member < sortedKeys.length; member++) {
          ExecAgentConnectDataItem memberCon = (ExecAgentConnectDataItem)memberList.get(sortedKeys[member]);
          ExecAgentNetCmd cmd = new ExecAgentNetCmd(memberCon, WebAdmin.outboundIpHostFile);
          // upload ticket data
          try {
            // check if this is not an unlimited Exec Agent
            if (cmd.getVirtualUserInfo().getMaxConcurrentVirtualUsers() != -1) {  
              // check if a standard ticket is already installed on agent
              if (cmd.hasUploadedAndInstalledStandardTicket() == false) {
                boolean uploadOK = false;
                // Because of &&, the install command runs only if the upload returned a true
                // status. Either status being false leads to the failure message below.
                if ( (cmd.uploadStandardTicket(cmd.getExecAgentPublicKey(), execAgentTicket).getCmdResultStatus() == true) &&
                  (cmd.installUploadedStandardTicket().getCmdResultStatus() == true) ) {
                  uploadOK = true;
                  res.println("<B>License ticket successfully uploaded to Exec Agent running on host <FONT COLOR=\"RED\">" + Lib.toHtmlText(memberCon.getAgentHost()) + ", port " + memberCon.getAgentPort() + ".</FONT></B><BR>");
                }
                if (uploadOK == false) {
                  res.println("<B><FONT COLOR=\"RED\">Error: Upload of license ticket failed to Exec Agent running on host " + Lib.toHtmlText(memberCon.getAgentHost()) + ", port " + memberCon.getAgentPort() + ".</FONT></B><BR>");
                }
              }  
            }  
          } catch (Exception cmdEx) {
            // A communication failure on one target is reported with its exception text, and the
            // remaining targets are still processed.
            res.println("<B><FONT COLOR=\"RED\">Error: Communication with Exec Agent failed: " + Lib.toHtmlText(memberCon.getAgentHost()) + ", port " + memberCon.getAgentPort() + "</FONT></B><BR>");
            res.println(Lib.toHtmlText("" + cmdEx));
          }
        }
      }  
    }  

    res.println("<HR SIZE=1>");
  }

  // Removes an uploaded standard ticket from the selected agent and optionally from other cluster
  // members. Targets are collected in the same host:port-keyed way as for uploads. The block is
  // skipped in demo mode.
  if ( (action.equalsIgnoreCase("removeTicketDo") == true) && (key.isOnlyDemo() == false) ) {

    long execAgentId = req.getParameterAsLong("selectExecAgentId");
    boolean removeAmazonAll = false;
    if (req.getParameterAsInt("removeAmazonAll") == 1) removeAmazonAll = true;
    boolean removeMembersAll = false;
    if (req.getParameterAsInt("removeMembersAll") == 1) removeMembersAll = true;

    ExecAgentConnectDataItem con = agentConnectDataList.getDataItem(execAgentId);

    // collect target Exec Agents
    memberList = new HashMap();
    // add original Exec Agent
    memberList.put(con.getAgentHost() + ":" + con.getAgentPort(), con);
    // add all members of this cluster to remove list
    if (removeMembersAll == true) {
      for (int i = 0; i < members.length; i++) {
        ExecAgentConnectDataItem member = agentConnectDataList.getDataItem(members[i].getExecAgentId());
        if (member != null) {
          memberList.put(member.getAgentHost() + ":" + member.getAgentPort(), member);
        }  
      }
    }  
    // add all Amazon AWS instances from this cluster to remove list
    if (removeAmazonAll == true) {
      for (int i = 0; i < members.length; i++) {
        ExecAgentConnectDataItem member = agentConnectDataList.getDataItem(members[i].getExecAgentId());
        if (member != null) {
          if (member.getDescription().startsWith("EC2-") == true) {
            memberList.put(member.getAgentHost() + ":" + member.getAgentPort(), member);
          }
        }  
      }
    }  
    // sort target hosts for removing a ticket
    String unsortedKeys[] = new String[0]; 
    String sortedKeys[] = (String[])(memberList.keySet().toArray(unsortedKeys));
    Arrays.sort(sortedKeys, String.CASE_INSENSITIVE_ORDER);
    // remove uploaded ticket data from all Exec Agent instances
    for (int member = 0; member < sortedKeys.length; member++) {
      ExecAgentConnectDataItem memberCon = (ExecAgentConnectDataItem)memberList.get(sortedKeys[member]);
      ExecAgentNetCmd cmd = new ExecAgentNetCmd(memberCon, WebAdmin.outboundIpHostFile);
      // remove ticket data
      try {
        // check if a standard ticket is uploaded and installed on agent
        if (cmd.hasUploadedAndInstalledStandardTicket() == true) {
          cmd.uninstallUploadedStandardTicket();
          res.println("<B>License ticket successfully removed from Exec Agent running on host <FONT COLOR=\"RED\">" + Lib.toHtmlText(memberCon.getAgentHost()) + ", port " + memberCon.getAgentPort() + ".</FONT></B><BR>");
        }
      } catch (Exception cmdEx) {
        // Unlike the upload branch, only host and port are shown here, not the exception text.
        res.println("<B><FONT COLOR=\"RED\">Error: Communication with Exec Agent failed: " + Lib.toHtmlText(memberCon.getAgentHost()) + ", port " + memberCon.getAgentPort() + "</FONT></B><BR>");
      }
    }

    res.println("<HR SIZE=1>");
  }  

  // look if any Amazon instance is protected using a user name and a password
  if ( (action.equalsIgnoreCase("askProtectInstances") == false) && 
    (action.equalsIgnoreCase("doProtectInstances") == false) ) {
    for (int i = 0; i < members.length; i++) {
      ExecAgentConnectDataItem con = agentConnectDataList.getDataItem(members[i].getExecAgentId());
      if (con != null) {
        if ( (con.getDescription().startsWith("EC2-") == true) && (con.getAgentAuthorization() == null) ) {
          res.println("<B><FONT COLOR=\"RED\">Warning: Access to one ore more Amazon Instances is not protected.</FONT></B>&nbsp;&nbsp;");
          res.println("<FORM style=\"display: inline\" ACTION=\"" + req.getRequest() + "\" METHOD=\"POST\">");
          res.println("<INPUT TYPE=\"HIDDEN\" NAME=\"action\" VALUE=\"askProtectInstances\">");
          res.println("<INPUT TYPE=\"HIDDEN\" NAME=\"selectClusterId\" VALUE=\"" + clusterId + "\">");
          res.println("<INPUT TYPE=SUBMIT class=\"smallFormText\" VALUE=\"Protect Access to Amazon Instances\">");
          res.println("</FORM>");
          res.println("<HR SIZE=1>");
          // Stops at the first unprotected Amazon member, so the warning and its button are
          // printed at most once.
          break;
        }
      }    
    }
  }

  // Header row of the status table. The second, unlabeled column holds the key link for license
  // tickets.
  res.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 class=\"blackBorderTable\">");
  res.println("<TR>");
  res.println("<TD NOWRAP ALIGN=RIGHT class=\"blackBorderBgOrange\"><B>No.</B></TD>");
  res.println("<TD NOWRAP class=\"blackBorderBgOrange\"><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=18 HEIGHT=1></TD>");
  res.println("<TD NOWRAP class=\"blackBorderBgOrange\"><B>Exec Agent</B></TD>");
  res.println("<TD NOWRAP class=\"blackBorderBgOrange\"><B>Host</B></TD>");
  res.println("<TD NOWRAP class=\"blackBorderBgOrange\"><B>Port</B></TD>");
  res.println("<TD NOWRAP class=\"blackBorderBgOrange\"><B>Protocol</B></TD>");
  res.println("<TD NOWRAP class=\"blackBorderBgOrange\"><B>Status</B></TD>");
  res.println("<TD NOWRAP class=\"blackBorderBgOrange\"><B>License</B></TD>");
  res.println("<TD NOWRAP class=\"blackBorderBgOrange\"><B>Running Users</B></TD>");
  res.println("<TD NOWRAP class=\"blackBorderBgOrange\"><B>Memory per Job</B></TD>");
  res.println("<TD NOWRAP class=\"blackBorderBgOrange\"><B>Protected</B></TD>");
  res.println("<TD NOWRAP class=\"blackBorderBgOrange\"><B>Log</B></TD>");
  res.println("</TR>");

  // Holds the ping threads in start order. The later rendering loop numbers rows by position in
  // this list, so unresolved members, printed immediately as error rows, get no number and appear
  // above the numbered rows.
  Vector threadList = new Vector();
  // create and start threads
  for (int i = 0; i < members.length; i++) {
    ExecAgentConnectDataItem con = agentConnectDataList.getDataItem(members[i].getExecAgentId());
    if (con == null) {
      // corrupted data
      res.println("<TR>");
      res.println("<TD NOWRAP COLSPAN=9 class=\"blackBorderBgPinkError\">corrupted data</TD>");
      res.println("</TR>");
    } else {
      // Each member is pinged on its own thread so that slow agents overlap instead of running one
      // after another.
      ExecAgentPingThread th = new ExecAgentPingThread(con, WebAdmin.outboundIpHostFile);
      th.start();
      threadList.addElement(th);
      // sleep a little before starting next thread
      Thread.currentThread().sleep(100);
    }  
  }  

  // wait for threads to complete
  for(int i = 0; i < threadList.size(); i++) {
    ExecAgentPingThread th = (ExecAgentPingThread)(threadList.elementAt(i));
    res.println("<TR>");
    res.println("<TD NOWRAP ALIGN=RIGHT class=\"blackBorder\">" + (i + 1) + "</TD>");

    // In demo mode the ticket column stays empty, matching the gating of the ticket actions.
    if (key.isOnlyDemo() == true) {
      res.println("<TD NOWRAP class=\"blackBorder\">&nbsp;</TD>");
    } else {  
      if (th.getExecAgentConnectDataItem().getServiceProviderTicket() == null) {
        // The link reopens this page with action=askAddTicket for this agent id, which then
        // decides between the upload and remove forms.
        String linkString = req.getRequest() + "?action=askAddTicket&selectClusterId=" + clusterId + "&selectExecAgentId=" + th.getExecAgentConnectDataItem().getId();
        res.println("<TD NOWRAP ALIGN=CENTER class=\"blackBorder\"><A HREF=\"" + linkString + 
          "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/key18x11grau.gif\" WIDTH=18 HEIGHT=11 BORDER=0 TITLE=\"Upload or Delete Exec Agent License Ticket\"></A></TD>");
      } else {
        res.println("<TD NOWRAP class=\"blackBorder\">&nbsp;</TD>");
      }
    }  

    // Description, host, port and protocol come from the connect record, so they are printed
    // before waiting for the thread.
    res.println("<TD NOWRAP class=\"blackBorder\">" + Lib.toHtmlText(th.getExecAgentConnectDataItem().getDescription()) + "</TD>");
    res.println("<TD NOWRAP class=\"blackBorder\">" + Lib.toHtmlText(th.getExecAgentConnectDataItem().getAgentHost()) + "</TD>");
    res.println("<TD NOWRAP class=\"blackBorder\">" + th.getExecAgentConnectDataItem().getAgentPort() + "</TD>");
    res.println("<TD NOWRAP class=\"blackBorder\">" + ExecAgentConnectDataItem.protocolToString(th.getExecAgentConnectDataItem().getProtocol()) + "</TD>");
    th.join(30000);
    // A thread still running after its join has produced no answer. Its status cell says so, and
    // the three result cells are replaced by one spanning cell.
    if (th.isAlive()) {
      res.println("<TD NOWRAP class=\"blackBorderBgPinkError\">Unreachable (no response)</TD>");
      res.println("<TD NOWRAP class=\"blackBorderBgPinkError\" COLSPAN=3>&nbsp;</TD>");
    } else {
      String remotePrxVersion = th.getRemotePrxVersion();
      ExecAgentCmdVirtualUserInfoResult result = th.getVirtualUserInfoResult();
      ExecAgentJavaJobMemorySettings jobMem = th.getJavaJobMemorySettings();
      Exception ex = th.getException();
      // A non-null remote version means the agent answered. The user-limit and memory cells are
      // filled only in that case.
      if (remotePrxVersion != null) {
        res.println("<TD NOWRAP class=\"blackBorder\">Reachable: " + Lib.toHtmlText(remotePrxVersion) + "</TD>");
        if (result != null) {
          String line = "unlimited VU";
          // -1 from the agent means no user limit and is shown as "unlimited VU"; any other value,
          // e.g. 50, is shown as "max. 50 VU" using Lib.formatInt.
          if (result.getMaxConcurrentVirtualUsers() != -1) {
            line = "max. " + Lib.formatInt(result.getMaxConcurrentVirtualUsers()) + " VU";
          }  
          res.println("<TD NOWRAP class=\"blackBorder\">" + line + "</TD>");
          res.println("<TD NOWRAP class=\"blackBorder\">" + Lib.formatInt(result.getRunningVirtualUsers()) + " VU</TD>");
        } else {
          // The version was read but no virtual-user info came back, so the license and
          // running-user cells are merged into one error cell.
          res.println("<TD NOWRAP class=\"blackBorderBgPinkError\" COLSPAN=2>&nbsp;</TD>");
        }  
        res.println("<TD NOWRAP class=\"blackBorder\">" + jobMem.getConfiguredXmx() + " MB</TD>");
      } else {
        // Without a version, a stored exception explains the failure. If there is neither a
        // version nor an exception, the status is shown as "???".
        if (ex != null) {
          res.println("<TD NOWRAP class=\"blackBorderBgPinkError\">Unreachable: " + Lib.toHtmlText("" + ex) + "</TD>");
          res.println("<TD NOWRAP class=\"blackBorder\">&nbsp;</TD>");
          res.println("<TD NOWRAP class=\"blackBorder\">&nbsp;</TD>");
          res.println("<TD NOWRAP class=\"blackBorder\">&nbsp;</TD>");
        } else {
          res.println("<TD NOWRAP class=\"blackBorderBgPinkError\">???</TD>");
          res.println("<TD NOWRAP class=\"blackBorder\">&nbsp;</TD>");
          res.println("<TD NOWRAP class=\"blackBorder\">&nbsp;</TD>");
          res.println("<TD NOWRAP class=\"blackBorder\">&nbsp;</TD>");
        }
      }  
    }
    // "Protected" reflects only the local connect record, not what the agent reports, so it
    // changes after a successful protect action.
    String authorization = "no";
    if (th.getExecAgentConnectDataItem().getAgentAuthorization() != null) {
      authorization = "yes";
    }  
    res.println("<TD NOWRAP class=\"blackBorder\">" + authorization + "</TD>");
    // Opens the log popup defined in htmlHeader, passing this record's id.
    res.println("<TD NOWRAP class=\"blackBorder\" ALIGN=CENTER><A HREF=\"javascript:PopupWindowDisplayLogOutput('" + 
      th.getExecAgentConnectDataItem().getId() + "')\"><IMG SRC=\"/syteto/webadmininterface/htdocs/smallDetails.gif\" WIDTH=11 HEIGHT=11 BORDER=0 TITLE=\"Display Log Output\"></A></TD>");
    res.println("</TR>");
  }
  res.println("</TABLE>");

  // An empty cluster still gets the header row, followed by this note under the table.
  if (members.length == 0) {
    res.println("<BR>&nbsp;<BR>[ This cluster contains no members ]");
  }

  htmlFooter(res);
}

// **************************************************************************

private void htmlHeader(HttpRequest req, HttpResponse res, ExecAgentClusterData clusterData) throws IOException {
  // Prints the shared page header with the cluster name escaped for HTML, then the scripts the
  // body relies on: the help popup, the log popup and the close function.
  WebAdminLib.printWebletHtmlHeader(req, res, "Test Cluster " + Lib.toHtmlText(clusterData.getClusterName()));
  res.println("<script type=\"text/javascript\">");
  res.println("<!--");
  res.println("window.focus();");
  res.println("function PopupWindowAboutProxySniffer() {");
  res.println("F = window.open(\"/syteto/webadmininterface/PopupAboutProxySniffer\", \"About\", \"width=620,height=680,resizable=yes,scrollbars=yes\");");
  res.println("}");
  res.println("function PopupNotImplemented() {");
  res.println("F = window.open(\"/syteto/webadmininterface/htdocs/PopupNotImplemented.html\", \"NotImplemented\", \"width=400,height=200,resizable=yes\");");
  res.println("}");
  res.println("");
  res.println("function PopupWindowClose() {");
  // Before closing the popup, focus goes back to the opening window if it is still open.
  res.println("if (window.opener && !window.opener.closed) window.opener.focus();");
  res.println("window.close();");
  res.println("}");
  res.println("function PopupHelpUploadLicense() {");
  res.println("F = window.open(\"/syteto/webadmininterface/htdocs/helpExecAgentUploadLicense.html\", \"Help\", \"width=590,height=590,resizable=yes,scrollbars=yes\");");
  res.println("}");
  res.println("function PopupWindowDisplayLogOutput(connectDataItemId) {");
  res.println("F = window.open(\"/syteto/webadmininterface/PopupDirectoryNavigatorExecAgentDisplayLogOutputWeblet?connectDataItemId=\" + connectDataItemId, \"ExecAgentLogOutput\", \"width=1100,height=600,resizable=yes,scrollbars=yes\");");
  res.println("}");
  res.println("// -->");
  res.println("</script>");

  res.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
  res.println("<TD NOWRAP>" + WebAdminLib.formatLogoAndTitle("Test Network Connection to Members of Cluster &quot;" + Lib.toHtmlText(clusterData.getClusterName()) + "&quot;") + "</TD>");
  res.println("<TD NOWRAP WIDTH=100% ALIGN=RIGHT>");
  res.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
  res.println("<TR>");
  // Refresh reloads the page with only the cluster id and no action, so it shows the plain status
  // view and runs no ping-unrelated action again.
  res.println("<TD ALIGN=CENTER><A HREF=\"" + req.getRequest() + "?selectClusterId=" + clusterData.getClusterId() + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/reload.gif\" TITLE=\"Refresh\" WIDTH=20 HEIGHT=15 BORDER=0></A></TD>");
  res.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
  res.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupWindowClose()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/close.gif\" TITLE=\"Close\" WIDTH=18 HEIGHT=18 BORDER=0></A></TD>");
  res.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
  res.println("</TR>");
  res.println("<TR><TD COLSPAN=4><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=2></TD></TR>");
  res.println("<TR>");
  res.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Refresh</SPAN></TD>");
  res.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=1></TD>");
  res.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Close</SPAN></TD>");
  res.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=1></TD>");
  res.println("</TR>");
  res.println("</TABLE>");
  res.println("</TD>");
  res.println("</TR></TABLE>");
  res.println("<HR class=\"almostBlackHR\">");
}

private void htmlFooter(HttpResponse res) {
  // Delegates to the shared footer, which ends the page begun by htmlHeader.
  WebAdminLib.printHtmlFooter(res);
}

}
