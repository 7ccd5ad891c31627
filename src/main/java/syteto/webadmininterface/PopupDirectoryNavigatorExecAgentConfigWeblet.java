/*
 * Manages the list of exec agent connection entries and their cluster memberships through one
 * admin page. execute reads the request parameters and applies the change named by action: add,
 * update, duplicate, delete, multiple delete or import. It then draws the page: header, agent list
 * and cluster iframe, followed by either one action panel that returns early (delete confirmation,
 * connection test, license tickets, access protection, duplicate menu) or the add/modify form.
 * State lives in the agent and cluster list files, which are read again on each request and handed
 * to WebAdmin after each change, and in WebAdminHashtable keys for the sort order and the selected
 * agent. Private helpers render the header scripts, protocol options and ticket tables, and
 * importNetworkConfiguration applies an uploaded command file.
 */
package syteto.webadmininterface;

import syteto.execagent.ExecAgent;
import syteto.execagent.ExecAgentClusterData;
import syteto.execagent.ExecAgentClusterDataMember;
import syteto.execagent.ExecAgentClusterList;
import syteto.execagent.ExecAgentCmdLogResult;
import syteto.execagent.ExecAgentCmdVirtualUserInfoResult;
import syteto.execagent.ExecAgentConnectDataItem;
import syteto.execagent.ExecAgentConnectDataList;
import syteto.execagent.ExecAgentJavaJobMemorySettings;
import syteto.execagent.ExecAgentNetCmd;
import syteto.execagent.ExecAgentTicket;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpUploadFile;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.keymanager.common.Key;
import syteto.proxysniffer.ProxySnifferSettings;
import syteto.utils.Lib;
import syteto.utils.ZoneTime;
import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import syteto.execagent.ExecAgentTicketLoader;
import syteto.utils.Base64Encoder;
import java.io.IOException;
import java.util.GregorianCalendar;
import syteto.execagent.ExecAgentImportReader;
import java.io.Reader;
import java.util.Arrays;


/**
 * The only instance field is the key reference, so per-request state is kept in execute's locals.
 * Anything that must survive between requests goes to the list files or WebAdminHashtable.
 */
public class PopupDirectoryNavigatorExecAgentConfigWeblet implements HttpdWebletInterface{

	/**
	 * Assigned when the weblet object is constructed. isOnlyDemo on it hides the ticket upload
	 * form and adds the extra logo link in the header. displayProtocolOptions reads
	 * ProxySnifferSettings.key directly instead of this field.
	 */
	Key key = ProxySnifferSettings.key;

	/**
	 * Handles the Exec Agent configuration actions and renders the configuration page
	 */
	@Override
	public void execute(HttpRequest req, HttpResponse rsp, HttpdProperties cfg) throws Exception{
		// Every branch below compares action with equalsIgnoreCase, so "Update" and "update"
		// behave the same. Several branches overwrite action so that a later branch in the same
		// request draws the follow-up view, for example update becomes modify and delete becomes
		// empty.
		String action = req.getParameterString("action");
		// -1 means no agent is selected. Long.valueOf throws NumberFormatException for a
		// non-numeric itemId, and that exception leaves execute uncaught.
		long itemId = -1;
		String sItemId = req.getParameter("itemId");
		if (sItemId != null) itemId = Long.valueOf(sItemId).longValue();
		// Trimming means a description made only of spaces counts as empty in the add and update
		// checks, and stored descriptions never begin or end with blanks from this form.
		String description = req.getParameterString("description").trim();
		// Defaults to 1 when the parameter is absent. A malformed value stops the request only
		// when action is update. For any other action, parse errors leave 1 in place, for example
		// loadFactor=abc with action=modify keeps 1 until the stored value overwrites it.
		float loadFactor = 1;
		if (req.getParameter("loadFactor") != null){
			try{
				loadFactor = Float.valueOf(req.getParameter("loadFactor")).floatValue();
				// Negative input is clamped to zero rather than rejected, so -0.5 is stored as 0.
				if (loadFactor<0) loadFactor=0;
			} catch (NumberFormatException e){
				if (action.equalsIgnoreCase("update")){
					inputError(req, rsp, "Input Error: invalid Load Factor");
					return;
				}
			}
		}
		String host = req.getParameterString("host").trim();
		// A result of -1 is treated as a missing value, so the port falls back to 7993 and the
		// protocol to code 1, the first entry offered by displayProtocolOptions.
		int port = req.getParameterAsInt("port"); if (port==-1) port = 7993;
		int protocol = req.getParameterAsInt("protocol");if (protocol==-1) protocol = 1;
		String username = req.getParameterString("username").trim();
		String password = req.getParameterString("password").trim();
		String proxyHost = req.getParameterString("proxyHost").trim();
		// Stays -1 when not given. Add and update attach a proxy only when proxyHost is non-empty
		// and this port lies between 1 and 65535, so an out-of-range port silently drops the whole
		// proxy setting.
		int proxyPort = req.getParameterAsInt("proxyPort");
		String proxyAuthUsername = req.getParameterString("proxyAuthUsername").trim();
		String proxyAuthPassword = req.getParameterString("proxyAuthPassword").trim();

		// store a newly selected sort order; an invalid stored sort order falls back to sort by description
		int sortOrder = req.getParameterAsInt("execAgentConfigSelectedSortOrder");
		// The sort order is stored in WebAdminHashtable so it survives requests that do not carry
		// the parameter, such as the modify and delete links in the list.
		if (sortOrder != -1){
			WebAdminHashtable.putInt("execAgentConfigSelectedSortOrder", sortOrder);
		}
		int selectedSortOrder = WebAdminHashtable.getInt("execAgentConfigSelectedSortOrder", EXECA_AGENT_SORT_ORDER_DESCRIPTION);
		// Only the description and hostname orders are accepted. A stored 0 (the ID order
		// constant) or any other value is treated as description order for this request, though
		// the stored value itself is left unchanged.
		if (selectedSortOrder!=EXECA_AGENT_SORT_ORDER_DESCRIPTION && selectedSortOrder!=EXECA_AGENT_SORT_ORDER_HOSTNAME) selectedSortOrder=EXECA_AGENT_SORT_ORDER_DESCRIPTION;

		
		
		// ADD - Setup new Exec Agent
		if (action.equalsIgnoreCase("add")){
			
			// New Exec Agent
			if (host.length() > 0 && description.length() > 0 && port > 0 && port < 65536){
				// The list is read from disk immediately before the duplicate check, so the check
				// sees the latest saved state and not a cached copy.
				ExecAgentConnectDataList dataList = new ExecAgentConnectDataList();
				ExecAgentConnectDataList.readFromDisk(dataList);
				
				// Description already exists ? - no duplicated Exec Agent Descriptions allowed
				if (dataList.getDataItem(description)!=null){
					// Same error page shape as inputError. Its Continue button posts to the bare
					// request path with no action, which returns to the plain list and an empty
					// add form.
					htmlHeader(req, rsp);
					rsp.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=14><BR>");
					rsp.println("<B><FONT COLOR=\"RED\">Input Error: another Exec Agent with the same Description is already defined - choose a different Description</FONT></B><BR>");
					rsp.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=4><BR>");
					rsp.println("<FORM style=\"display: inline\" ACTION=\""+req.getRequest()+"\" METHOD=\"POST\">");
					rsp.println("<INPUT TYPE=SUBMIT VALUE=\"Continue\">");
					rsp.println("</FORM>");
					htmlFooter(rsp);
					return;
				}
				
				// Create new Exec Agent
				ExecAgentConnectDataItem dataItem = new ExecAgentConnectDataItem(description,host,port,protocol,username,password);
				// The proxy is attached only with both a host and a valid port. Empty proxy
				// credentials are turned into null so setProxy receives null instead of an empty
				// string.
				if (proxyHost.length()>0 && proxyPort>0 && proxyPort<65536){
					String puser = new String(proxyAuthUsername);
					if (puser.length()==0) puser=null;
					String ppswd = new String(proxyAuthPassword);
					if (ppswd.length()==0) ppswd=null;
					dataItem.setProxy(proxyHost, proxyPort, puser, ppswd);
				}
				// The new entry uses the constructor's load factor because the add form has no
				// load factor field. WebAdmin receives the changed list right after the add.
				dataList.addDataItem(dataItem);
				WebAdmin.setExecAgentConnectDataList(dataList);
				
				// Add this new Exec Agent to cluster ?
				boolean listChanged = false;
				// Cluster checkboxes are named addExecAgentToClusterId_ plus a position index, and
				// their value is the cluster ID. The name suffix only keeps the names distinct,
				// while the ID comes from the value. Unchecked boxes are not submitted.
				ExecAgentClusterList clusterList = new ExecAgentClusterList();
				ExecAgentClusterList.readFromDisk(clusterList);
				String parameterList[] = req.getParameterNames();
				for (int i=0; i<parameterList.length; i++){
					if (parameterList[i].startsWith("addExecAgentToClusterId_")){
						// A cluster ID that no longer exists, for example one deleted in another
						// window after the form was drawn, is skipped. The member's load factor is
						// taken from the new agent entry, not from the form.
						long clusterId = req.getParameterAsLong(parameterList[i]);
						if (clusterId != -1){
							ExecAgentClusterData clusterData = clusterList.getCluster(clusterId);
							if (clusterData != null){
								clusterData.addMember(new ExecAgentClusterDataMember(clusterId, dataItem.getId(), dataItem.getLoadFactor()));
								listChanged = true;
							}
						}
					}
				}
				// The cluster file is rewritten only when at least one membership was added.
				if (listChanged) clusterList.writeToTextFile();
				
				// Select the new Exec Agent in the list
				itemId = dataItem.getId();
			} else {
				// Reached when host or description is empty or the port is outside 1 to 65535. No
				// entry is created and nothing is written.
				htmlHeader(req, rsp);
				rsp.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=14><BR>");
				rsp.println("<B><FONT COLOR=\"RED\">Input Error: incomplete Exec Agent data</FONT></B><BR>");
				rsp.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=4><BR>");
				rsp.println("<FORM style=\"display: inline\" ACTION=\""+req.getRequest()+"\" METHOD=\"POST\">");
				rsp.println("<INPUT TYPE=SUBMIT VALUE=\"Continue\">");
				rsp.println("</FORM>");
				htmlFooter(rsp);
				return;
			}
		}

		
		// UPDATE - Modify existing Exec Agent
		if (action.equalsIgnoreCase("update") && (host.length() == 0 || port <= 0 || port >= 65536)){
			inputError(req, rsp, "Input Error: incomplete Exec Agent data");
			return;
		}
		// After the early return above, this condition is always true for an update, so it acts as
		// a plain action test.
		if (action.equalsIgnoreCase("update") && host.length() > 0 && port > 0 && port < 65536){
			ExecAgentConnectDataList dataList = new ExecAgentConnectDataList();
			ExecAgentConnectDataList.readFromDisk(dataList);
			
			// New Description not set ?
			if (description.length()==0){
				htmlHeader(req, rsp);
				rsp.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=14><BR>");
				rsp.println("<B><FONT COLOR=\"RED\">Input Error: The Exec Agent must have a Description</FONT></B><BR>");
				rsp.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=4><BR>");
				rsp.println("<FORM style=\"display: inline\" ACTION=\""+req.getRequest()+"\" METHOD=\"POST\">");
				rsp.println("<INPUT TYPE=SUBMIT VALUE=\"Continue\">");
				rsp.println("</FORM>");
				htmlFooter(rsp);
				return;
			}
			
			// New Description already exists ? - no duplicated Exec Agent Descriptions allowed
			boolean descriptionExists = false;
			// The scan excludes the entry being edited by its ID, so saving an agent under its
			// current description is allowed. compareTo equal to zero is an exact, case-sensitive
			// match, so "Agent1" and "agent1" may coexist.
			ExecAgentConnectDataItem dataItemList[] = dataList.getDataItemList();
			for(int i=0; i<dataItemList.length; i++){
				if (dataItemList[i].getDescription().compareTo(description) == 0 && dataItemList[i].getId() != itemId){
					descriptionExists = true;
					break;
				}
			}
			if (descriptionExists){
				htmlHeader(req, rsp);
				rsp.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=14><BR>");
				rsp.println("<B><FONT COLOR=\"RED\">Input Error: another Exec Agent with the same Description is already defined - choose a different Description</FONT></B><BR>");
				rsp.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=4><BR>");
				rsp.println("<FORM style=\"display: inline\" ACTION=\""+req.getRequest()+"\" METHOD=\"POST\">");
				rsp.println("<INPUT TYPE=SUBMIT VALUE=\"Continue\">");
				rsp.println("</FORM>");
				htmlFooter(rsp);
				return;
			}
			
			// Update Exec Agent
			ExecAgentConnectDataItem dataItem = new ExecAgentConnectDataItem(description,host,port,protocol,username,password);
			dataItem.setLoadFactor(loadFactor);
			dataItem.setId(itemId);
			if (proxyHost.length()>0 && proxyPort>0 && proxyPort<65536){
				String puser = new String(proxyAuthUsername);
				if (puser.length()==0) puser=null;
				String ppswd = new String(proxyAuthPassword);
				if (ppswd.length()==0) ppswd=null;
				dataItem.setProxy(proxyHost, proxyPort, puser, ppswd);
			}
			// The service provider ticket is not part of the form, so it is copied over from the
			// stored entry. itemId must name an existing agent here, because the lookup result is
			// used without a null check.
			dataItem.setServiceProviderTicket(dataList.getDataItem(itemId).getServiceProviderTicket());
			// updateDataIten replaces the entry that has the same ID, and the list goes to
			// WebAdmin at once.
			dataList.updateDataIten(dataItem);
			WebAdmin.setExecAgentConnectDataList(dataList);
			
			// Update load factor across all connected clusters
			ExecAgentClusterList execAgentClusterList = new ExecAgentClusterList();
			ExecAgentClusterList.readFromDisk(execAgentClusterList);
			// The edited load factor is copied into every cluster membership of this agent so
			// member entries match the agent. The cluster file is written even when the agent
			// belongs to no cluster.
			execAgentClusterList.updateExecAgentLoadFactorOnClusters(itemId, loadFactor);
			execAgentClusterList.writeToTextFile();
			
			// Display modify screen again
			action = "modify";
		}
		

		// Read Exec Agent configuration data
		ExecAgentConnectDataList dataList = new ExecAgentConnectDataList();
		// The list is read again after add or update so the rest of this request sees the saved
		// changes. Later branches that delete or import read it once more before redrawing.
		ExecAgentConnectDataList.readFromDisk(dataList);
		ExecAgentConnectDataItem dataItemList[];

		
		// DUPLICATE - Exec Agent
		if (action.equalsIgnoreCase("duplicateExecAgentDo")){
			// The doubleClusterMember checkbox is drawn only when the source agent belongs to a
			// cluster and is submitted with value 1 when checked, so any other value means no
			// copying of memberships.
			String newDescription = req.getParameterString("newDescription").trim();
			int checked = req.getParameterAsInt("doubleClusterMember");
			boolean doubleClusterMember = (checked==1)?true:false;
			
			// New Description not set ?
			if (newDescription.length()==0){
				htmlHeader(req, rsp);
				rsp.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=14><BR>");
				rsp.println("<B><FONT COLOR=\"RED\">Input Error: The duplicated Exec Agent must have a Description</FONT></B><BR>");
				rsp.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=4><BR>");
				rsp.println("<FORM style=\"display: inline\" ACTION=\""+req.getRequest()+"\" METHOD=\"POST\">");
				rsp.println("<INPUT TYPE=SUBMIT VALUE=\"Continue\">");
				rsp.println("</FORM>");
				htmlFooter(rsp);
				return;
			}

			// New Description already exists ? - no duplicated Exec Agent Descriptions allowed
			dataItemList = dataList.getDataItemList();
			for(int i=0; i<dataItemList.length; i++){
				if (dataItemList[i].getDescription().compareTo(newDescription) == 0){
					htmlHeader(req, rsp);
					rsp.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=14><BR>");
					rsp.println("<B><FONT COLOR=\"RED\">Input Error: another Exec Agent with the same Description is already defined - choose a different Description</FONT></B><BR>");
					rsp.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=4><BR>");
					rsp.println("<FORM style=\"display: inline\" ACTION=\""+req.getRequest()+"\" METHOD=\"POST\">");
					rsp.println("<INPUT TYPE=SUBMIT VALUE=\"Continue\">");
					rsp.println("</FORM>");
					htmlFooter(rsp);
					return;
				}
			}
			
			// Duplicate Exec Agent
			ExecAgentConnectDataItem dataItem = dataList.getDataItem(itemId);
			// The copy constructor duplicates the source, and the new ID comes from the current
			// time in milliseconds. itemId must name an existing agent, since the lookup result is
			// passed on directly.
			ExecAgentConnectDataItem dataItem2 = new ExecAgentConnectDataItem(dataItem);
			dataItem2.setId(System.currentTimeMillis());
			dataItem2.setDescription(newDescription);
			// The two-argument addDataItem receives the source ID as well as the copy.
			dataList.addDataItem(dataItem2,itemId);
			WebAdmin.setExecAgentConnectDataList(dataList);
			
			// Double Cluster Memberships
			if (doubleClusterMember){
				ExecAgentClusterList execAgentClusterList = new ExecAgentClusterList();
				ExecAgentClusterList.readFromDisk(execAgentClusterList);
				ExecAgentClusterData clusterDataItem[] = execAgentClusterList.getClusters();
				boolean listChanged = false;
				for(int i=0; i<clusterDataItem.length; i++){
					// Each cluster that contains the source gets the copy as an extra member,
					// using the copy's load factor, which equals the source's. The cluster file is
					// written only if some cluster changed.
					if (clusterDataItem[i].isMember(itemId)){
						ExecAgentClusterDataMember clusterDataMember = new ExecAgentClusterDataMember(clusterDataItem[i].getClusterId(), dataItem2.getId(), dataItem2.getLoadFactor());
						clusterDataItem[i].addMember(clusterDataMember);
						listChanged = true;
					}
				}
				if (listChanged) execAgentClusterList.writeToTextFile();
			}
			
			// Select the duplicated Exec Agent in the list
			itemId = dataItem2.getId();
		}
		
		
		// DELETE - Execute
		if (action.equalsIgnoreCase("delete")){
			
			// Get Exec Agent data
			ExecAgentConnectDataItem dataItem = dataList.getDataItem(itemId);
			// The deleted entry's values are loaded into the locals. Because action is reset to
			// empty below, the add form at the bottom of this page is prefilled with them, and
			// resubmitting it recreates the agent under a new ID.
			if (dataItem != null){
				description = dataItem.getDescription();
				host = dataItem.getAgentHost();
				port = dataItem.getAgentPort();
				protocol = dataItem.getProtocol();
				username = dataItem.getUsername();
				password = dataItem.getPassword();
				proxyHost = dataItem.getProxyHost();
				proxyPort = dataItem.getProxyPort();
				proxyAuthUsername = dataItem.getProxyAuthUsername();
				proxyAuthPassword = dataItem.getProxyAuthPassword();
			}
			

			// Remove Exec Agent from List of Clusters
			ExecAgentClusterList execAgentClusterList = new ExecAgentClusterList();
			ExecAgentClusterList.readFromDisk(execAgentClusterList);
			// Memberships are removed and the cluster file is written before the agent leaves the
			// list, so no cluster keeps referring to the deleted ID. The file is written even when
			// nothing changed.
			execAgentClusterList.removeExecAgentFromClusters(itemId);
			execAgentClusterList.writeToTextFile();

			
			// Update Exec Agent List
			dataList.deleteDataItem(itemId);
			// The stored selection is cleared because it may name the agent just deleted, and
			// itemId -1 below leaves no row highlighted.
			WebAdmin.setExecAgentConnectDataList(dataList);
			WebAdminHashtable.removeAttribute("LoadTestExecAgentId");
			action = "";
			itemId = -1;
			
			// Delete all Amazon instances by description: filter, delete
			if (req.getParameterAsInt("deleteAmazonAll") == 1){
				// The list is read again after the single deletion. Every entry whose description
				// starts with EC2- is then collected, not only those related to the deleted one.
				dataList = new ExecAgentConnectDataList();
				ExecAgentConnectDataList.readFromDisk(dataList);
				dataItemList = dataList.getDataItemList();
				Vector amazonList = new Vector();
				for (int i=0; i < dataItemList.length; i++) if (dataItemList[i].getDescription().startsWith("EC2-")) amazonList.addElement(dataItemList[i]);
				execAgentClusterList = new ExecAgentClusterList();
				ExecAgentClusterList.readFromDisk(execAgentClusterList);
				// Each collected entry is taken out of all clusters and out of the agent list. The
				// cluster file is written once after the loop, and WebAdmin receives the agent
				// list once.
				for (int i=0; i < amazonList.size(); i++){
					execAgentClusterList.removeExecAgentFromClusters(((ExecAgentConnectDataItem)amazonList.elementAt(i)).getId());
					dataList.deleteDataItem(((ExecAgentConnectDataItem)amazonList.elementAt(i)).getId());
				}
				execAgentClusterList.writeToTextFile();
				WebAdmin.setExecAgentConnectDataList(dataList);
			}
			
		}
			
		
		// MODIFY - Load data
		if (action.equalsIgnoreCase("modify")){
			// Loads the stored values into the locals that the form at the bottom displays. For an
			// update this happens after the save, so the form shows what was written. If itemId
			// names no agent, the request values stay in place.
			ExecAgentConnectDataItem dataItem = dataList.getDataItem(itemId);
			if (dataItem != null){
				description = dataItem.getDescription();
				loadFactor = dataItem.getLoadFactor();
				host = dataItem.getAgentHost();
				port = dataItem.getAgentPort();
				protocol = dataItem.getProtocol();
				username = dataItem.getUsername();
				password = dataItem.getPassword();
				proxyHost = dataItem.getProxyHost();
				proxyPort = dataItem.getProxyPort();
				proxyAuthUsername = dataItem.getProxyAuthUsername();
				proxyAuthPassword = dataItem.getProxyAuthPassword();
			}
		}
		
		
		// Display HTML
		htmlHeader(req, rsp);
		
		
		// MULTIPLE DELETE: first ask, confirm delete
		if (action.equalsIgnoreCase("askMultipleDelete")){
			// The form posts back with action confirmMultipleDelete. The panel is drawn above the
			// list, and execution continues to draw the list and the add form beneath it.
			rsp.println("<FORM NAME=\"multipleDeleteForm\" style=\"display: inline\" ACTION=\""+req.getRequest()+"\" METHOD=\"POST\">");
			rsp.println("<INPUT TYPE=\"HIDDEN\" NAME=\"action\" VALUE=\"confirmMultipleDelete\">");
			rsp.println("<TABLE BORDER=0 CELLPADDING=2 CELLSPACING=2 style=\"margin-bottom:6px\">");
			rsp.println("<TR>");
			rsp.println("<TD NOWRAP COLSPAN=3 BGCOLOR=\"#EBDDA5\">&nbsp;<B>Delete Exec Agents, selected by:</B></TD>");
			rsp.println("<TD>&nbsp;</TD>");
			rsp.println("</TR>");
			rsp.println("<TR>");
			rsp.println("<TD NOWRAP><INPUT TYPE=\"RADIO\" NAME=\"multipleDeleteOption\" VALUE=\"deleteByDescription\" checked></TD>");
			rsp.println("<TD NOWRAP>Description</TD>");
			// onFocus selects radio index 0 for the description box and index 1 for the host box,
			// so typing into a box picks its option. The order of the two radios must match these
			// indexes.
			rsp.println("<TD NOWRAP><INPUT TYPE=\"TEXT\" NAME=\"multipleDeleteDescriptionPattern\" VALUE=\"*\" SIZE=80 MAXLENGTH=256 onFocus=\"document.multipleDeleteForm.multipleDeleteOption[0].checked=true;\"></TD>");
			rsp.println("<TD NOWRAP style=\"padding-left:2px\"><I>Note: Wildcards such as * and ? are supported</I></TD>");
			rsp.println("</TR>");
			rsp.println("<TR>");
			rsp.println("<TD NOWRAP><INPUT TYPE=\"RADIO\" NAME=\"multipleDeleteOption\" VALUE=\"deleteByHost\"></TD>");
			rsp.println("<TD NOWRAP>Host</TD>");
			rsp.println("<TD NOWRAP><INPUT TYPE=\"TEXT\" NAME=\"multipleDeleteHostPattern\" VALUE=\"*\" SIZE=80 MAXLENGTH=256 onFocus=\"document.multipleDeleteForm.multipleDeleteOption[1].checked=true;\"></TD>");
			rsp.println("<TD NOWRAP style=\"padding-left:2px\"><I>Note: Wildcards such as * and ? are supported</I></TD>");
			rsp.println("</TR>");
			rsp.println("</TABLE>");
			rsp.println("<INPUT TYPE=\"SUBMIT\" VALUE=\"Delete / Continue\">");
			rsp.println("</FORM>");
			rsp.println("<HR class=\"almostBlackHR\">");
		}
		if (action.equalsIgnoreCase("confirmMultipleDelete")){
			// The confirmation step only displays what would be deleted. The patterns travel to
			// doMultipleDelete in hidden fields, and the selection is computed again there, so it
			// reflects the list as it is at that later request.
			String multipleDeleteOption = req.getParameterString("multipleDeleteOption");
			String multipleDeleteDescription = req.getParameterString("multipleDeleteDescriptionPattern");
			String multipleDeleteHost = req.getParameterString("multipleDeleteHostPattern");
			dataList = new ExecAgentConnectDataList();
			ExecAgentConnectDataList.readFromDisk(dataList);
			dataItemList = dataList.getDataItemList();
			Vector selectedItemVector = new Vector();
			if (multipleDeleteOption.equalsIgnoreCase("deleteByDescription")){
				// matches() requires the whole description to match, so web* selects web01 but not
				// myweb01. An option value other than the two known ones selects nothing, and the
				// table then shows no agents.
				Pattern p = Pattern.compile(convertPatternToRegex(multipleDeleteDescription));
				for (int i=0; i < dataItemList.length; i++){
					Matcher m = p.matcher(dataItemList[i].getDescription());
					if (m.matches()) selectedItemVector.addElement(dataItemList[i]);
				}
			}
			if (multipleDeleteOption.equalsIgnoreCase("deleteByHost")){
				Pattern p = Pattern.compile(convertPatternToRegex(multipleDeleteHost));
				for (int i=0; i < dataItemList.length; i++){
					Matcher m = p.matcher(dataItemList[i].getAgentHost());
					if (m.matches()) selectedItemVector.addElement(dataItemList[i]);
				}
			}
			
			// Sort list for display
			ExecAgentConnectDataItem[] selectedItemList = (ExecAgentConnectDataItem[]) selectedItemVector.toArray(new ExecAgentConnectDataItem[0]);
			// The selection is sorted with the page's current sort order so the confirmation list
			// reads like the main list.
			if (selectedSortOrder == EXECA_AGENT_SORT_ORDER_DESCRIPTION) ExecAgentConnectDataItem.sortByDescriptionIgnoreCase(selectedItemList);
			if (selectedSortOrder == EXECA_AGENT_SORT_ORDER_HOSTNAME) ExecAgentConnectDataItem.sortByAgentHostIgnoreCase(selectedItemList);
			
			
			// Confirm page
			rsp.println("<TABLE BORDER=0 CELLPADDING=2 CELLSPACING=2 style=\"margin-bottom:12px\">");
			String selectedItemCount="Delete the Following Exec Agents ?";
			// Only the singular or plural wording changes, and the count itself is not shown.
			if (selectedItemList.length==1) selectedItemCount="Delete the Following Exec Agent ?";
			rsp.println("<TR>"); 
			rsp.println("<TD NOWRAP COLSPAN=2 BGCOLOR=\"#EBDDA5\">&nbsp;<B>"+selectedItemCount+"</B></TD>"); 
			rsp.println("</TR>"); 
			rsp.println("<TR>");
			rsp.println("<TD>");
			rsp.println("<FORM style=\"display: inline\" ACTION=\""+req.getRequest()+"\" METHOD=\"POST\">");
			rsp.println("<INPUT TYPE=\"HIDDEN\" NAME=\"action\" VALUE=\"doMultipleDelete\">");
			// Patterns go through toHtmlText before landing in attribute values, so quotes typed
			// in a pattern cannot end the VALUE attribute early.
			rsp.println("<INPUT TYPE=\"HIDDEN\" NAME=\"multipleDeleteOption\" VALUE=\""+Lib.toHtmlText(multipleDeleteOption)+"\">");
			rsp.println("<INPUT TYPE=\"HIDDEN\" NAME=\"multipleDeleteDescriptionPattern\" VALUE=\""+Lib.toHtmlText(multipleDeleteDescription)+"\">");
			rsp.println("<INPUT TYPE=\"HIDDEN\" NAME=\"multipleDeleteHostPattern\" VALUE=\""+Lib.toHtmlText(multipleDeleteHost)+"\">");
			rsp.println("<INPUT TYPE=\"SUBMIT\" VALUE=\"Yes / Delete\">");
			rsp.println("</FORM>");
			rsp.println("</TD>");
			rsp.println("<TD style=\"padding-left:20px\">");
			rsp.println("<FORM style=\"display: inline\" ACTION=\""+req.getRequest()+"\" METHOD=\"POST\">");
			rsp.println("<INPUT TYPE=\"SUBMIT\" VALUE=\"No / Abort\">");
			rsp.println("</FORM>");
			rsp.println("</TD>");
			rsp.println("</TR>");
			rsp.println("</TABLE>");
			
			
			// Show List
			if (selectedItemList.length==0){
				rsp.println("<B>[No Exec Agents Selected]</B><BR>");			
			} else {
				rsp.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 class=\"blackBorderTable\">");
				rsp.println("<TR>");
				rsp.println("<TD NOWRAP class=\"blackBorderBgOrange\"><B>Exec Agent Description</B></TD>");
				rsp.println("<TD NOWRAP class=\"blackBorderBgOrange\"><B>Host</B></TD>");
				rsp.println("</TR>");
				boolean amazonFound = false;
				for (int i=0; i < selectedItemList.length; i++){
					rsp.println("<TR>");
					rsp.println("<TD NOWRAP class=\"blackBorder\">"+Lib.toHtmlText(selectedItemList[i].getDescription())+"</TD>");
					rsp.println("<TD NOWRAP class=\"blackBorder\">"+Lib.toHtmlText(selectedItemList[i].getAgentHost())+"</TD>");
					rsp.println("</TR>");
					// Here an entry also counts as EC2 when its host contains amazonaws.com, which
					// is wider than the EC2- description prefix used by the other EC2 checks in
					// this method.
					if (selectedItemList[i].getDescription().startsWith("EC2-") || selectedItemList[i].getAgentHost().indexOf("amazonaws.com") != -1) amazonFound = true;
				}
				rsp.println("</TABLE>");
				// The warning appears once below the table, no matter how many matching entries
				// were found.
				if (amazonFound){
					rsp.println("&nbsp;<BR>");
					rsp.println("<B><FONT COLOR=\"RED\">Note: Deleting EC2 load generators does NOT TERMINATE running instances in the Amazon cloud.</FONT></B><BR>");					
				}
			}
			
			rsp.println("<HR class=\"almostBlackHR\">");
		}
		// Repeats the selection of the confirmation step from the same hidden patterns against a
		// fresh read of the list, then deletes exactly what matches now.
		if (action.equalsIgnoreCase("doMultipleDelete")){
			String multipleDeleteOption = req.getParameterString("multipleDeleteOption");
			String multipleDeleteDescription = req.getParameterString("multipleDeleteDescriptionPattern");
			String multipleDeleteHost = req.getParameterString("multipleDeleteHostPattern");
			dataList = new ExecAgentConnectDataList();
			ExecAgentConnectDataList.readFromDisk(dataList);
			dataItemList = dataList.getDataItemList();
			Vector selectedItemVector = new Vector();
			if (multipleDeleteOption.equalsIgnoreCase("deleteByDescription")){
				Pattern p = Pattern.compile(convertPatternToRegex(multipleDeleteDescription));
				for (int i=0; i < dataItemList.length; i++){
					Matcher m = p.matcher(dataItemList[i].getDescription());
					if (m.matches()) selectedItemVector.addElement(dataItemList[i]);
				}
			}
			if (multipleDeleteOption.equalsIgnoreCase("deleteByHost")){
				Pattern p = Pattern.compile(convertPatternToRegex(multipleDeleteHost));
				for (int i=0; i < dataItemList.length; i++){
					Matcher m = p.matcher(dataItemList[i].getAgentHost());
					if (m.matches()) selectedItemVector.addElement(dataItemList[i]);
				}
			}
			// IDs are collected first so deleteDataItems removes all matches in one call, while
			// the same items remain available for the cluster cleanup below.
			long deleteIdList[] = new long[selectedItemVector.size()];
			for (int i=0; i<selectedItemVector.size(); i++){
				deleteIdList[i] = ((ExecAgentConnectDataItem)selectedItemVector.elementAt(i)).getId();
			}
			
			// Remove from User List
			dataList.deleteDataItems(deleteIdList);
			// The stored selection is cleared and itemId reset for the same reason as in single
			// delete. Note that the cluster file here is written after the agent list is handed
			// on, the reverse of single delete's order.
			WebAdmin.setExecAgentConnectDataList(dataList);
			WebAdminHashtable.removeAttribute("LoadTestExecAgentId");
			action = "";
			itemId = -1;
			
			// Remove from Cluster List
			ExecAgentClusterList execAgentClusterList = new ExecAgentClusterList();
			ExecAgentClusterList.readFromDisk(execAgentClusterList);
			// Each deleted ID is removed from every cluster, and the cluster file is written once
			// even when no agent matched.
			for (int i=0; i<selectedItemVector.size(); i++){
				execAgentClusterList.removeExecAgentFromClusters(((ExecAgentConnectDataItem)selectedItemVector.elementAt(i)).getId());
			}
			execAgentClusterList.writeToTextFile();
			
		}
		
		
		
		// EXPORT - Configuration Data - menu
		if (action.equalsIgnoreCase("askExport")){
			// The export form posts to a separate export weblet, not back to this page, so the
			// export response replaces this popup's content.
			ExecAgentClusterList execAgentClusterList = new ExecAgentClusterList();
			ExecAgentClusterList.readFromDisk(execAgentClusterList);
			ExecAgentClusterData exportCluster[] = execAgentClusterList.getClusters();
			// Clusters are sorted by name without regard to case, so the drop-down and its
			// preselected first entry follow alphabetical order.
			ExecAgentClusterData.sortByClusterNameIgnoreCase(exportCluster);
			rsp.println("<FORM NAME=\"exportForm\" style=\"display: inline\" ACTION=\"/syteto/webadmininterface/PopupDirectoryNavigatorExecAgentConfigExportDataWeblet\" METHOD=\"POST\">");
				rsp.println("<TABLE BORDER=0 CELLPADDING=2 CELLSPACING=2>");
				rsp.println("<TR>"); 
					rsp.println("<TD NOWRAP COLSPAN=3 BGCOLOR=\"#EBDDA5\">&nbsp;<B>Export Network Configuration</B></TD>"); 
				rsp.println("</TR>"); 
				
				rsp.println("<TR>"); 
					// The radio values are the EXPORT_ALL and EXPORT_ONE_CLUSTER constants. The
					// all-data option is checked by default.
					rsp.println("<TD NOWRAP><INPUT TYPE=\"RADIO\" NAME=\"exportOption\" VALUE=\""+EXPORT_ALL+"\" checked></TD>");
					rsp.println("<TD NOWRAP COLSPAN=2>Export <B>All Configuration Data</B> (Exec Agents &amp; Clusters)</TD>"); 
				rsp.println("</TR>"); 
				// The single-cluster option is shown only when clusters exist. Its drop-down
				// preselects the first cluster in the sorted order.
				if (exportCluster.length > 0){
					rsp.println("<TR>"); 
						rsp.println("<TD NOWRAP><INPUT TYPE=\"RADIO\" NAME=\"exportOption\" VALUE=\""+EXPORT_ONE_CLUSTER+"\"></TD>");
						rsp.println("<TD NOWRAP>Export <B>Cluster Configuration</B> of</TD>");
						// selectExportCluster's onFocus handler checks exportOption index 1, which
						// is this row's radio, so the radio order here must stay all-data first.
						rsp.println("<TD NOWRAP>"+selectExportCluster(exportCluster,"exportClusterId",exportCluster[0].getClusterId())+"</TD>");
					rsp.println("</TR>"); 
				}
				rsp.println("</TABLE>");
				
				rsp.println("<TABLE BORDER=0 CELLPADDING=2 CELLSPACING=2>");
				rsp.println("<TR>"); 
					rsp.println("<TD NOWRAP>Sort Exec Agents</TD>"); 
					// The export's sort choice starts at the page's current sort order.
					rsp.println("<TD NOWRAP>"+selectExecAgentSortOrder("exportExecAgentSortOrder",selectedSortOrder)+"</TD>");
				rsp.println("</TR>"); 
				rsp.println("</TABLE>");
				
				rsp.println("<TABLE BORDER=0 CELLPADDING=2 CELLSPACING=2 style=\"margin-bottom:8px\">");
				rsp.println("<TR>"); 
					// Unchecked checkboxes are not submitted, so the export side receives this
					// field only when it is ticked.
					rsp.println("<TD NOWRAP><INPUT TYPE=\"CHECKBOX\" NAME=\"addExecAgentCommentClusterMember\" VALUE=\"1\"></TD>");
					rsp.println("<TD NOWRAP>Add Cluster Member Information as Comment to Exec Agents</TD>"); 
				rsp.println("</TR>"); 
				rsp.println("</TABLE>");
				
				rsp.println("<INPUT TYPE=\"SUBMIT\" VALUE=\"Export\">");
			rsp.println("</FORM>");			
			rsp.println("<HR class=\"almostBlackHR\">");
		}

		
		
		// IMPORT - Configuration Data - askImport
		if (action.equalsIgnoreCase("askImport")){
			// multipart/form-data is needed so the file arrives as an upload that getUploadFile
			// can return on the doImport request.
			rsp.println("<FORM style=\"display: inline\" ACTION=\""+req.getRequest()+"\" METHOD=\"POST\" ENCTYPE=\"multipart/form-data\">");
				rsp.println("<INPUT TYPE=\"HIDDEN\" NAME=\"action\" VALUE=\"doImport\">");
				rsp.println("<TABLE BORDER=0 CELLPADDING=2 CELLSPACING=2>");
				rsp.println("<TR>"); 
					rsp.println("<TD NOWRAP BGCOLOR=\"#EBDDA5\">&nbsp;<B>Import Configuration Data from File:&nbsp;</B></TD>"); 
					// Posting with action doImport runs importNetworkConfiguration on the uploaded
					// bytes.
					rsp.println("<TD NOWRAP><INPUT TYPE=FILE SIZE=110 MAXLENGTH=2000000 NAME=\"importFile\" accept=\"*/*\"></TD>");
					rsp.println("<TD NOWRAP><INPUT TYPE=SUBMIT VALUE=\"Import\"></TD>");
				rsp.println("</TR>"); 
				rsp.println("</TABLE>");
			rsp.println("</FORM>");
			rsp.println("<TABLE BORDER=0 CELLPADDING=2 CELLSPACING=2 style=\"margin-top:10px\"><TR><TD NOWRAP class=\"smallMonospacedText\">");
			rsp.println("<B>Data File Syntax - List of Supported Import Commands:</B><BR>");
			rsp.println("delete all<BR>");
			rsp.println("delete ExecAgent &quot;&lt;description&gt;&quot;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<I>note: wildcards such as * and ? are supported</I><BR>");
			rsp.println("delete Cluster &quot;&lt;name&gt;&quot;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<I>note: wildcards such as * and ? are supported</I><BR>");
			rsp.println("add ExecAgent &quot;&lt;description&gt;&quot; -host &lt;IP address or DNS name&gt; [-port &lt;number&gt;] [-protocol &lt;plain | http | https&gt;] [-loadFactor &lt;floating-point number&gt; &sup1;] [-auth &lt;base64(username:password)&gt;] [-proxyHost &lt;IP address or DNS name&gt;] [-proxyPort &lt;number&gt;] [-proxyAuth &lt;base64(username:password)&gt;]<BR>");
			rsp.println("add Cluster contains &quot;&lt;exec agent description 1&gt;&quot; &quot;&lt;exec agent description 2&gt;&quot; .. &quot;&lt;exec agent description N&gt;&quot;<BR>");
			rsp.println("&nbsp;<BR>");
			rsp.println("&sup1; = non recommended option<BR>");
			rsp.println("Note: When importing data, delete commands are always executed first - independently of the line position.<BR>");
			rsp.println("</TD></TR></TABLE>");
			rsp.println("<HR class=\"almostBlackHR\">");
		}
		

		
		// IMPORT - Configuration Data - doImport
		if (action.equalsIgnoreCase("doImport")){
			// The header has already been written, so an import error below is shown inside the
			// normal page frame.
			HttpUploadFile uploadFile = req.getUploadFile("importFile");
			// InputStreamReader without a charset decodes the uploaded bytes with the platform
			// default charset.
			InputStreamReader reader = new InputStreamReader(new ByteArrayInputStream(uploadFile.getData()));
			try {
				// Only IOException is turned into an error page. Any other exception propagates
				// out of execute. Because the reader parses the whole file before changing
				// anything, an IOException from parsing leaves both lists untouched.
				importNetworkConfiguration(reader);
			} catch (IOException e) {
				// The exception message is escaped with toHtmlText because it may contain text
				// from the uploaded file.
				rsp.println("<B><FONT COLOR=\"RED\">"+Lib.toHtmlText("Input Error: " + e.getMessage())+"</FONT></B><BR>");
				rsp.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=4><BR>");
				rsp.println("<FORM style=\"display: inline\" ACTION=\""+req.getRequest()+"\" METHOD=\"POST\">");
				rsp.println("<INPUT TYPE=SUBMIT VALUE=\"Continue\">");
				rsp.println("</FORM>");
				htmlFooter(rsp);
				return;
			}
			reader.close();
			// Clearing action and itemId makes the page show the refreshed list with no selection
			// and an empty add form.
			action="";
			itemId=-1;
		}
		

		// List all Existing Exec Agents
		rsp.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 style=\"margin-top:8px\"><TR><TD VALIGN=TOP>");
		rsp.println("<TABLE BORDER=0 CELLPADDING=2 CELLSPACING=1>");
		String execAgentSortDown = "";
		String execAgentSortUp = "";
		// The highlighted arrow image marks the active sort column, and the other column gets the
		// plain arrow.
		if (selectedSortOrder==EXECA_AGENT_SORT_ORDER_DESCRIPTION){
			execAgentSortDown = "<IMG SRC=\"/syteto/webadmininterface/htdocs/sortDownSelected.gif\" WIDTH=19 HEIGHT=14 BORDER=0>";
			execAgentSortUp = "<IMG SRC=\"/syteto/webadmininterface/htdocs/sortDown.gif\" WIDTH=19 HEIGHT=14 BORDER=0>";
		}
		if (selectedSortOrder==EXECA_AGENT_SORT_ORDER_HOSTNAME){
			execAgentSortDown = "<IMG SRC=\"/syteto/webadmininterface/htdocs/sortDown.gif\" WIDTH=19 HEIGHT=14 BORDER=0>";
			execAgentSortUp = "<IMG SRC=\"/syteto/webadmininterface/htdocs/sortDownSelected.gif\" WIDTH=19 HEIGHT=14 BORDER=0>";
		}
		// The sort links carry only the sort parameter, so clicking one also drops any pending
		// action and selection.
		String execAgentDescriptionLink = "<A HREF=\""+req.getRequest()+"?execAgentConfigSelectedSortOrder="+EXECA_AGENT_SORT_ORDER_DESCRIPTION+"\" TITLE=\"Sort by Description\">"+execAgentSortDown+"</A>";
		String execAgentHostLink = "<A HREF=\""+req.getRequest()+"?execAgentConfigSelectedSortOrder="+EXECA_AGENT_SORT_ORDER_HOSTNAME+"\" TITLE=\"Sort by Host\">"+execAgentSortUp+"</A>";
		rsp.println("<TR BGCOLOR=\"#AAAAAA\">");
		// The plus link uses action jumpToAddForm, which no branch handles except the scroll at
		// the end, so it only brings the add form into view.
		rsp.println("<TD NOWRAP><A HREF=\""+req.getRequest()+"?action=jumpToAddForm\" TITLE=\"Add New Exec Agent\" style=\"background-color:#FFFFFF; text-decoration:none\"><B>&nbsp;+&nbsp;</B></A></TD>");
		// Opens the multiple-delete panel, which is drawn above the list on the next request.
		rsp.println("<TD NOWRAP ALIGN=CENTER><A HREF=\""+req.getRequest()+"?action=askMultipleDelete\"><IMG SRC=\"/syteto/webadmininterface/htdocs/smallDelete.gif\" WIDTH=11 HEIGHT=11 BORDER=0 TITLE=\"Delete multiple Exec Agents\" style=\"padding-left:2px;padding-right:2px\"></A></TD>");
		rsp.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=15 HEIGHT=1></TD>");
		rsp.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=15 HEIGHT=1></TD>");
		rsp.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=18 HEIGHT=1></TD>");
		rsp.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=15 HEIGHT=1></TD>");
		rsp.println("<TD NOWRAP>"+execAgentDescriptionLink+"&nbsp;<B>Exec Agent Description</B>&nbsp;</TD>");
		rsp.println("<TD NOWRAP>"+execAgentHostLink+"&nbsp;<B>Host</B>&nbsp;</TD>");
		rsp.println("<TD NOWRAP>&nbsp;<B>Port</B>&nbsp;</TD>");
		rsp.println("<TD NOWRAP>&nbsp;<B>Protocol</B>&nbsp;</TD>");
		rsp.println("<TD NOWRAP>&nbsp;<B>Load Factor</B>&nbsp;</TD>");
		rsp.println("<TD NOWRAP>&nbsp;<B>Proxy Host</B>&nbsp;</TD>");
		rsp.println("<TD NOWRAP>&nbsp;<B>Proxy Port</B>&nbsp;</TD>");
		rsp.println("<TD NOWRAP>&nbsp;<B>Proxy Auth.</B>&nbsp;</TD>");
		rsp.println("</TR>");
		// The list is read again so the table reflects every change made above in this request,
		// including deletes and imports that replaced dataList.
		dataList = new ExecAgentConnectDataList();
		ExecAgentConnectDataList.readFromDisk(dataList);
		dataItemList = dataList.getDataItemList();
		// Sorting happens on the array returned for display, and the order is always by
		// description or by host, never by ID.
		if (selectedSortOrder == EXECA_AGENT_SORT_ORDER_DESCRIPTION) ExecAgentConnectDataItem.sortByDescriptionIgnoreCase(dataItemList);
		if (selectedSortOrder == EXECA_AGENT_SORT_ORDER_HOSTNAME) ExecAgentConnectDataItem.sortByAgentHostIgnoreCase(dataItemList);
		// idTest records each ID the first time it appears. A later row with the same ID is shown
		// with a reddish background and a Corrupted ID marker instead of action icons, so only one
		// row per ID carries links.
		HashMap idTest = new HashMap();
		
		for (int i=0; i<dataItemList.length; i++){
			String color = "#DDDDDD";
			// The selected row is highlighted, and a duplicate-ID row below overrides that color.
			if (itemId == dataItemList[i].getId()) color = "#EBDDA5";
			boolean hasId = false;
			if (idTest.containsKey(new Long(dataItemList[i].getId()))){
				hasId = true;
				color = "#F0C9C9";
			} else {
				idTest.put(new Long(dataItemList[i].getId()), dataItemList[i].getDescription().trim());
			}
			rsp.println("<TR BGCOLOR=\""+color+"\">");
			if (!hasId){
				String uploadLink = req.getRequest()+"?action=modify&itemId="+dataItemList[i].getId();
				String uploadGif = "smallDetails.gif";
				// Drawing the selected row also stores its ID as LoadTestExecAgentId, so that key
				// is set only when the selected ID really appears in the list.
				if (itemId == dataItemList[i].getId()){
					uploadGif = "smallDetailsSelected.gif";
					WebAdminHashtable.putLong("LoadTestExecAgentId", itemId);
				}
				rsp.println("<TD NOWRAP ALIGN=CENTER><A HREF=\""+uploadLink+"\"><IMG SRC=\"/syteto/webadmininterface/htdocs/"+uploadGif+"\" WIDTH=11 HEIGHT=11 BORDER=0 TITLE=\"Modify Exec Agent Configuration\"></A></TD>");
				String deleteLink = req.getRequest()+"?action=startDelete&itemId="+dataItemList[i].getId();
				rsp.println("<TD NOWRAP ALIGN=CENTER><A HREF=\""+deleteLink+"\"><IMG SRC=\"/syteto/webadmininterface/htdocs/smallDelete.gif\" WIDTH=11 HEIGHT=11 BORDER=0 TITLE=\"Delete Exec Agent\"></A></TD>");
				String testLink = req.getRequest()+"?action=test&itemId="+dataItemList[i].getId();
				// The onclick writes a wait hint into the span whose id is built from the same
				// agent ID in the description cell, and the link then loads the test view.
				rsp.println("<TD NOWRAP ALIGN=CENTER><A HREF=\""+testLink+"\" onclick=\"setExecAgentWaitHint('"+dataItemList[i].getId()+"')\"><IMG SRC=\"/syteto/webadmininterface/htdocs/smallExecAgentTest.gif\" WIDTH=14 HEIGHT=11 BORDER=0 TITLE=\"Test Network Connection to Exec Agent\"></A></TD>");
				String duplicateLink = req.getRequest()+"?action=duplicateExecAgentMenu&itemId="+dataItemList[i].getId();
				rsp.println("<TD NOWRAP ALIGN=CENTER><A HREF=\""+duplicateLink+"\"><IMG SRC=\"/syteto/webadmininterface/htdocs/duplicateExecAgent.gif\" WIDTH=13 HEIGHT=15 BORDER=0 TITLE=\"Duplicate Exec Agent Definition\"></A></TD>");
				// The key icon depends on whether a service provider ticket is stored locally.
				// Without one the link opens addTicket (upload, or uninstall of an agent-side
				// ticket); with one it opens modifyTicket to show or remove it.
				if (dataItemList[i].getServiceProviderTicket() == null){
					String ticketLinkDO = req.getRequest()+"?action=addTicket&itemId="+dataItemList[i].getId();
					rsp.println("<TD NOWRAP ALIGN=CENTER><A HREF=\""+ticketLinkDO+"\"><IMG SRC=\"/syteto/webadmininterface/htdocs/key18x11grau.gif\" WIDTH=18 HEIGHT=11 BORDER=0 TITLE=\"Upload or Delete Exec Agent License Ticket\"></A></TD>");
				} else {
					String ticketLinkDO = req.getRequest()+"?action=modifyTicket&itemId="+dataItemList[i].getId();
					rsp.println("<TD NOWRAP ALIGN=CENTER><A HREF=\""+ticketLinkDO+"\"><IMG SRC=\"/syteto/webadmininterface/htdocs/key18x11.gif\" WIDTH=18 HEIGHT=11 BORDER=0 TITLE=\"Display or Remove Exec Agent License Ticket\"></A></TD>");
				}
				String authLink = req.getRequest()+"?action=checkClientAuthorization&itemId="+dataItemList[i].getId();
				rsp.println("<TD NOWRAP ALIGN=CENTER><A HREF=\""+authLink+"\"><IMG SRC=\"/syteto/webadmininterface/htdocs/checkClientAuthorization.gif\" WIDTH=12 HEIGHT=15 BORDER=0 TITLE=\"Protect Access to Exec Agent\"></A></TD>");
			} else {
				rsp.println("<TD NOWRAP COLSPAN=6>&nbsp;<B><FONT COLOR=\"RED\">[Corrupted ID]</FONT></B></TD>");
			}
			// A green description cell marks agents that have a service provider ticket. The span
			// id here must match the id that setExecAgentWaitHint builds.
			if (dataItemList[i].getServiceProviderTicket() == null){
				rsp.println("<TD NOWRAP>&nbsp;"+Lib.toHtmlText(dataItemList[i].getDescription().trim())+"<SPAN ID=\"ExecAgent"+dataItemList[i].getId()+"WaitHint\">&nbsp;</SPAN></TD>");
			} else {
				rsp.println("<TD NOWRAP BGCOLOR=\"#95F3AD\">&nbsp;"+Lib.toHtmlText(dataItemList[i].getDescription().trim())+"<SPAN ID=\"ExecAgent"+dataItemList[i].getId()+"WaitHint\">&nbsp;</SPAN></TD>");
			}
			// For EC2 entries the host becomes a link to MonitorInstance. toJsStringContent keeps
			// the host from ending the single-quoted script string inside the HREF attribute.
			if (dataItemList[i].getDescription().startsWith("EC2-")){
				rsp.println("<TD NOWRAP>&nbsp;<A HREF=\"javascript:MonitorInstance('"+toJsStringContent(dataItemList[i].getAgentHost())+"')\" TITLE=\"Monitor CPU, Memory and Network Connections\">"+Lib.toHtmlText(dataItemList[i].getAgentHost())+"</A>&nbsp;</TD>");				
			} else {
				rsp.println("<TD NOWRAP>&nbsp;"+Lib.toHtmlText(dataItemList[i].getAgentHost())+"&nbsp;</TD>");				
			}
			rsp.println("<TD NOWRAP>&nbsp;"+dataItemList[i].getAgentPort()+"&nbsp;</TD>");
			rsp.println("<TD NOWRAP>&nbsp;"+ExecAgentConnectDataItem.protocolToString(dataItemList[i].getProtocol())+"&nbsp;</TD>");
			// Load factor is shown with two decimals, for example 1 as 1.00.
			rsp.println("<TD NOWRAP ALIGN=RIGHT>&nbsp;"+Lib.formatFloat(dataItemList[i].getLoadFactor(),2)+"&nbsp;</TD>");
			// The three proxy columns collapse into one direct-connection cell when the entry has
			// no proxy.
			if (dataItemList[i].hasProxy()){
				rsp.println("<TD NOWRAP>&nbsp;"+Lib.toHtmlText(dataItemList[i].getProxyHost(),false)+"&nbsp;</TD>");				
				rsp.println("<TD NOWRAP>&nbsp;"+dataItemList[i].getProxyPort()+"&nbsp;</TD>");
				rsp.println("<TD NOWRAP>&nbsp;"+Lib.toHtmlText(dataItemList[i].getProxyAuthUsername(),false)+"&nbsp;</TD>");
			} else {
				rsp.println("<TD NOWRAP COLSPAN=3>&nbsp;-- direct network connection --&nbsp;</TD>");
			}
			rsp.println("</TR>");
		}
		rsp.println("</TABLE>");
		
		
		// Warn for unprotected Amazon instances
		for (int i=0; i<dataItemList.length; i++){
			// Stops at the first EC2 entry without agent authorization and shows one warning. Its
			// button opens checkClientAuthorization for that entry, where the panel offers to
			// protect all EC2 entries.
			if (dataItemList[i].getDescription().startsWith("EC2-") && dataItemList[i].getAgentAuthorization() == null){
				rsp.println("&nbsp;<BR>");
				rsp.println("<B><FONT COLOR=\"RED\">Warning: Access to one ore more Amazon Instances is not protected.</FONT></B>");
				rsp.println("<FORM style=\"display: inline\" ACTION=\""+req.getRequest()+"\" METHOD=\"POST\">");
				rsp.println("<INPUT TYPE=\"HIDDEN\" NAME=\"action\" VALUE=\"checkClientAuthorization\">");
				rsp.println("<INPUT TYPE=\"HIDDEN\" NAME=\"itemId\" VALUE=\""+dataItemList[i].getId()+"\">");
				rsp.println("<INPUT TYPE=SUBMIT class=\"smallFormText\" VALUE=\"Protect Access to Amazon Instances\">");
				rsp.println("</FORM>");
				break;
			}
		}
		
		
		rsp.println("</TD><TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=20 HEIGHT=1></TD><TD VALIGN=TOP>");
		rsp.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=1>");
		rsp.println("<TR BGCOLOR=\"#AAAAAA\"><TD NOWRAP VALIGN=CENTER HEIGHT=19>&nbsp;&nbsp;<B>Exec Agent Clusters</B>&nbsp;&nbsp;</TD></TR>");
		String iframeSrc = "/syteto/webadmininterface/ExecAgentClusterConfigIframeWeblet";
		// The iframe is at least 260 pixels tall and grows 20 pixels per listed agent, for example
		// 10 agents give 260 and 20 agents give 400.
		int frameHeight = 260;
		if (dataItemList.length*20 > frameHeight) frameHeight = dataItemList.length*20;
		rsp.println("<TR><TD><IFRAME SRC=\""+iframeSrc+"\" WIDTH=\"400\" HEIGHT=\""+frameHeight+"\" SCROLLING=\"yes\" marginheight=\"0\" marginwidth=\"0\" frameborder=\"0\" NAME=\"ClusterConfigIframe\" style=\"border-width:1px; border-color:#666666; border-style:solid;\"></IFRAME></TD></TR>");
		rsp.println("</TABLE>");
		rsp.println("</TD></TR></TABLE>");
		
		
		rsp.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=6><BR>");
		rsp.println("<HR class=\"almostBlackHR\">");
		rsp.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=6><BR>");
		
		// DELETE - Ask and confirm
		if (action.equalsIgnoreCase("startDelete")){
			// The confirmation is drawn below the list and the method returns, so no add form is
			// shown. itemId must name an existing agent, since the description is read without a
			// null check.
			ExecAgentConnectDataItem dataItem = dataList.getDataItem(itemId);
			// The element id StartDeleteID is the scroll target of the script at the end of this
			// panel.
			rsp.println("<B ID=\"StartDeleteID\">Delete Exec Agent <FONT COLOR=\"RED\">"+Lib.toHtmlText(dataItem.getDescription())+"</FONT> ?</B><P>");			
			rsp.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
			rsp.println("<TR>");
			rsp.println("<TD>");
			rsp.println("<FORM style=\"display: inline\" ACTION=\""+req.getRequest()+"\" METHOD=\"POST\">");
				rsp.println("<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"delete\">");
				rsp.println("<INPUT TYPE=HIDDEN NAME=\"itemId\" VALUE=\""+itemId+"\">");
				rsp.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
				rsp.println("<TD NOWRAP><INPUT TYPE=\"SUBMIT\" VALUE=\"Yes\"></TD>");
				// delete all instances ?
				if (dataItem.getDescription().startsWith("EC2-")){
					// Checking this box makes the delete request remove every EC2- entry, handled
					// in the delete branch above.
					rsp.println("<TD NOWRAP style=\"padding-left:10px\"><INPUT TYPE=\"CHECKBOX\" NAME=\"deleteAmazonAll\" VALUE=\"1\"></TD>");
					rsp.println("<TD NOWRAP style=\"padding-right:30px\">Delete all Amazon Instances <FONT COLOR=\"RED\"><B>***</B></FONT></TD>");
				}
				rsp.println("</TR></TABLE>");
			rsp.println("</FORM>");
			rsp.println("</TD>");
			rsp.println("<TD>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</TD>");
			rsp.println("<TD>");
				// A GET with no fields reloads the plain list, so aborting changes nothing.
				rsp.println("<FORM style=\"display: inline\" ACTION=\""+req.getRequest()+"\" METHOD=\"GET\">");
					rsp.println("<INPUT TYPE=\"SUBMIT\" VALUE=\"No / Abort\">");
				rsp.println("</FORM>");
			rsp.println("</TD>");
			rsp.println("</TR>");
			rsp.println("</TABLE>");
			// The warning is placed under the table and tied to the *** mark next to the checkbox.
			if (dataItem.getDescription().startsWith("EC2-")) rsp.println("&nbsp;<BR>&nbsp;<BR><FONT COLOR=\"RED\">*** = Warning: running Anazon Instances are NOT terminated.</FONT><BR>");
			rsp.println("<script type=\"text/javascript\">");
			rsp.println("<!--");
			rsp.println("document.getElementById('StartDeleteID').scrollIntoView(true);");
			rsp.println("window.scrollBy(-10, 0);");
			rsp.println("// -->");
			rsp.println("</script>");
			htmlFooter(rsp);
			return;			
		}
		
				
		// TEST - connection to Exec Agent
		if (action.equalsIgnoreCase("test")){
			// The test runs several commands over one ExecAgentNetCmd, and any exception from any
			// step jumps to the catch block, which keeps whatever was already printed.
			ExecAgentConnectDataItem dataItem = dataList.getDataItem(itemId);
			ExecAgentNetCmd netCmd = null;
			rsp.println("<B ID=\"TestOutputID\">Testing Network Connection to Exec Agent: <FONT COLOR=\"RED\">"+Lib.toHtmlText(dataItem.getDescription())+"</FONT> ...</B><P>");
			try {
				// The connection uses the same outboundIpHostFile setting as every other agent
				// command in this class.
				netCmd = new ExecAgentNetCmd(dataItem, WebAdmin.outboundIpHostFile);
				rsp.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR><TD NOWRAP VALIGN=TOP>");
				// getVirtualUserInfo is the first command sent, so the success line is printed
				// only after it returns.
				ExecAgentCmdVirtualUserInfoResult result = netCmd.getVirtualUserInfo();
				String connectionString = "Successful Connected to "+dataItem.getAgentHost()+":"+dataItem.getAgentPort();
				// The proxy note is added only for protocol codes 2 and 3, since a configured
				// proxy is reported only with those two codes.
				if ((dataItem.getProtocol() == 2 || dataItem.getProtocol() == 3) && dataItem.hasProxy()){
					connectionString += " through Proxy Server";
				}
				rsp.println("<B>"+connectionString+"</B><BR>");
				
				
				// If service provider: Display View and Test Network data
				if (dataItem.getServiceProviderTicket() != null){
					rsp.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=4><BR>");
					PopupDirectoryNavigatorDisplayJobsWeblet.displayServiceProviderTicketRealTimeData(req,rsp,dataItem);
					rsp.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=8><BR>");
				}
				
				
				// Display virtual user data if no service provider ticket is loaded
				if (dataItem.getServiceProviderTicket() == null){
					// Virtual user data is shown only without a service provider ticket. In that
					// case the ticket's real-time data above takes its place.
					String actualUserCount = "???";
					// -1 from the agent means the count is unknown and is shown as ???. A maximum
					// of -1 means unlimited.
					if (result.getRunningVirtualUsers() != -1) actualUserCount = ""+result.getRunningVirtualUsers();
					String maxUserCount = "<B>Unlimited number of virtual user</B> supported";
					if (result.getMaxConcurrentVirtualUsers() != -1) maxUserCount = "Max. <B>"+result.getMaxConcurrentVirtualUsers()+" virtual user</B> supported";
					rsp.println("<FONT COLOR=\"RED\">"+actualUserCount+" virtual user currently running on Exec Agent. "+maxUserCount+"</FONT><BR>");
				}
				
				
				// Check for Version Mismatch
				String proxySnifferVersion = netCmd.getProxySnifferVersion();
				// The warning appears only when the agent's version string differs from the GUI's
				// own and is also not in WebAdmin's list of compatible versions.
				if (proxySnifferVersion.compareTo("V5.4-I") != 0 &&
						WebAdmin.oldCompatibleVersionList.isCompatibleToVersion(proxySnifferVersion) == false){
					rsp.println("<SPAN style=\"background-color:#FF8989;padding-top:1px;padding-bottom:1px\">&nbsp;&nbsp;<B>Warning:</B> ZebraTester Version mismatch: GUI: <B>V5.4-I</B> vs Exec Agent: <B>"+Lib.toHtmlText(proxySnifferVersion)+"</B>&nbsp;&nbsp;</SPAN><BR>");
				}
				
				
				// Exec Agent OS Type
				String osType = netCmd.getOsType();
				// The OS type comes from the agent and is escaped before output.
				rsp.println("Exec Agent OS Type = "+Lib.toHtmlText(osType)+"<BR>");
				
				
				// Exec Agent OS Time Offset
				float timeOffset = netCmd.getRemoteTimeOffset();
				// The offset arrives in milliseconds and is converted to seconds and rounded, for
				// example 1499 gives +1 and -2600 gives -3 (in the past).
				if (timeOffset != 0) timeOffset = timeOffset / 1000;
				int timeOffsetSeconds = Math.round(timeOffset);
				String timeOffsetDirection = "";
				if (timeOffsetSeconds < 0) timeOffsetDirection = "(in the past)";
				if (timeOffsetSeconds > 0) timeOffsetDirection = "(in the future)";
				rsp.print("Exec Agent OS Time Offset = ");
				// Only positive offsets get an explicit plus sign, and zero shows as 0 with no
				// direction text.
				if (timeOffsetSeconds > 0) rsp.print("+");
				rsp.print(""+timeOffsetSeconds);
				rsp.println(" Seconds "+timeOffsetDirection+"<BR>");

				
				// Exec Agent OS Time
				long systemTimeLocal = netCmd.getSystemTime();
				String localTimeZone = netCmd.getLocalTimeZone();
				// The agent's own clock value is formatted in the agent's reported time zone, and
				// the zone name is shown next to it.
				rsp.println("Exec Agent OS Local Time = "+ZoneTime.dateToShortString(new Date(systemTimeLocal),localTimeZone,true,false)+"&nbsp;&nbsp;("+Lib.toHtmlText(localTimeZone)+")<BR>");

				
				// Load Factor
				float systemSpeedFactor = netCmd.getSystemSpeedFactor();
				// This is the load factor measured by the agent, which may differ from the
				// configured one in the list. It is also passed to the log form below.
				rsp.println("Exec Agent Load Factor = "+Lib.formatFloat(systemSpeedFactor, 2)+"&nbsp;&nbsp;(measured)<BR>");
				
				
				// Java Memory Settings
				ExecAgentJavaJobMemorySettings javaJobMemorySettings = netCmd.getJavaJobMemorySettings();
				// The configured Java memory size is shown in MB.
				rsp.println("Java Memory Size per Load Test Job = "+Lib.formatInt(javaJobMemorySettings.getConfiguredXmx())+" MB"+"<BR>");
				rsp.println("Allow Jobs to Override Java Memory Size = "+ExecAgent.enabledDisabled(javaJobMemorySettings.isEnableJobOverrideJavaMemory())+"");
				
				
				rsp.println("</TD><TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=30 HEIGHT=1></TD><TD NOWRAP VALIGN=TOP>");
				boolean isDataDisplayed = false;
				// A standard ticket is fetched only when no service provider ticket is stored
				// locally.
				if (dataItem.getServiceProviderTicket() == null){
					// displayStandardTicket accepts only type 1 tickets and throws otherwise. Such
					// an exception ends up in the catch below after the agent data has been
					// printed.
					ExecAgentTicket ticket = netCmd.getStandardTicketData();
					if (ticket != null) {
						isDataDisplayed = true;
						// The reference calendar is built from the agent's time and time zone, so
						// the ticket's start and end dates are judged against the agent's clock.
						rsp.print(displayStandardTicket(ticket,ZoneTime.getGregorianCalendar(new Date(systemTimeLocal),localTimeZone)));
					}
				}
				// A placeholder keeps the table cell from being empty when no ticket is shown.
				if (isDataDisplayed == false) rsp.print("&nbsp;");
				rsp.println("</TD></TR></TABLE>");
				
				rsp.println("<P>");
				
				// Display Agent Log
				rsp.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR><TD>");
				// The onsubmit handler opens the log popup with the item ID and returns false, so
				// the form itself is never submitted.
				rsp.println("<FORM style=\"display: inline\" ACTION=\""+req.getRequest()+"\" METHOD=\"GET\" ONSUBMIT=\"return PopupWindowDisplayLogOutput('"+itemId+"');\">");
				rsp.println("<INPUT TYPE=HIDDEN NAME=\"itemId\" VALUE=\""+itemId+"\">");
				rsp.println("<INPUT TYPE=HIDDEN NAME=\"loadFactor\" VALUE=\""+systemSpeedFactor+"\">");
				rsp.println("<INPUT TYPE=\"SUBMIT\" VALUE=\"Display Log of &quot;"+Lib.toHtmlText(dataItem.getDescription())+"&quot;\">");
				rsp.println("</FORM>");
				rsp.println("</TD></TR></TABLE>");


			} catch (Exception e) {
				// Any failure of the test lands here, including a failure of a later step after
				// the connection itself succeeded.
				rsp.println("<FONT COLOR=RED><B>*** Error:  Network Connection Failed ***</B></FONT><BR>");
				rsp.println(""+e);
				// For protocol codes 2 and 3 the command's recorded failure, its log lines and any
				// received content are printed under the error, each line escaped.
				if (dataItem.getProtocol() == 2 || dataItem.getProtocol() == 3){
					Exception e2 = netCmd.getFailureException();
					if (e2!=null) rsp.println("<BR><B>"+e2+"</B>");
					Vector log1 = netCmd.getLogVector().getLog();
					rsp.println("<SPAN CLASS=\"smallFormText\">");
					for (int i=0; i<log1.size(); i++) rsp.println("<BR>"+Lib.toHtmlText((String)log1.elementAt(i),false));
					rsp.println("</SPAN>");
					Vector log2 = netCmd.getContent();
					if (log2!=null){
						rsp.println("<BR>&nbsp;<SPAN CLASS=\"smallFormText\">");
						for (int i=0; i<log2.size(); i++) rsp.println("<BR>"+Lib.toHtmlText((String)log2.elementAt(i),false));
						rsp.println("</SPAN>");
					}
				}
				rsp.println("<P>");
				rsp.println("<FORM style=\"display: inline\" ACTION=\""+req.getRequest()+"\" METHOD=\"POST\">");
				rsp.println("<INPUT TYPE=\"SUBMIT\" class=\"smallFormText\" VALUE=\"Continue\">");
				rsp.println("</FORM>");
			}
			// Scrolls the page to the test heading, since the test output is drawn below the agent
			// list.
			rsp.println("<script type=\"text/javascript\">");
			rsp.println("<!--");
			rsp.println("document.getElementById('TestOutputID').scrollIntoView(true);");
			rsp.println("window.scrollBy(-10, 0);");
			rsp.println("// -->");
			rsp.println("</script>");
			htmlFooter(rsp);
			return;
		}
		
		
		// UPLOAD - License Ticket Data: Ask
		if (action.equalsIgnoreCase("addTicket")){
			// The ticket views need an existing entry. If the itemId names none, the page is
			// closed and nothing more is drawn.
			ExecAgentConnectDataItem dataItem = dataList.getDataItem(itemId);	
			if (dataItem == null){
				htmlFooter(rsp);
				return;
			}
			// For agents without a local service provider ticket, the agent is first asked whether
			// an uploaded standard ticket is already installed. If one is, uninstalling is offered
			// instead of the upload form.
			if (dataItem.getServiceProviderTicket() == null){
				ExecAgentNetCmd netCmd = new ExecAgentNetCmd(dataItem, WebAdmin.outboundIpHostFile);
				try {
					if (netCmd.hasUploadedAndInstalledStandardTicket()){
						rsp.println("<B ID=\"addTicketId_1\"><FONT COLOR=\"RED\">Uninstall (Delete)</FONT> already Uploaded License Ticket on Exec Agent: <FONT COLOR=\"RED\">"+Lib.toHtmlText(dataItem.getDescription())+" ?</FONT></B><BR>");
						rsp.println("Note: The originally configured license - used before the license ticket was uploaded - will be restored.<BR>");
						rsp.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=4><BR>");
						rsp.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
						rsp.println("<TD>");
						rsp.println("<FORM style=\"display: inline\" ACTION=\""+req.getRequest()+"\" METHOD=\"POST\">");
							rsp.println("<INPUT TYPE=\"HIDDEN\" NAME=\"action\" VALUE=\"uninstallUploadedTicket\">");
							rsp.println("<INPUT TYPE=\"HIDDEN\" NAME=\"itemId\" VALUE=\""+itemId+"\">");
							rsp.println("<INPUT TYPE=SUBMIT VALUE=\"Yes - Uninstall (delete)\">");
						rsp.println("</FORM>");
						rsp.println("</TD>");
						rsp.println("<TD NOWRAP>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</TD>");
						rsp.println("<TD>");
						rsp.println("<FORM style=\"display: inline\" ACTION=\""+req.getRequest()+"\" METHOD=\"POST\">");
							rsp.println("<INPUT TYPE=\"HIDDEN\" NAME=\"action\" VALUE=\"test\">");
							rsp.println("<INPUT TYPE=\"HIDDEN\" NAME=\"itemId\" VALUE=\""+itemId+"\">");
							rsp.println("<INPUT TYPE=SUBMIT VALUE=\"No - Abort\">");
						rsp.println("</FORM>");
						rsp.println("</TD>");
						rsp.println("<TR></TABLE>");
						rsp.println("<script type=\"text/javascript\">");
						rsp.println("<!--");
						rsp.println("document.getElementById('addTicketId_1').scrollIntoView(true);");
						rsp.println("window.scrollBy(-10, 0);");
						rsp.println("// -->");
						rsp.println("</script>");
						htmlFooter(rsp);
						return;
					}
				} catch (EOFException e) { // ignored: continue with the upload form
				} catch (Exception e) {
					// Any failure other than EOFException means the agent could not be reached, so
					// the upload form is not shown.
					rsp.println("<B ID=\"addTicketId_2\"><FONT COLOR=\"RED\">Error: No Network Connection to Exec Agent '"+Lib.toHtmlText(dataItem.getDescription())+"'</FONT></B><BR>");
					rsp.println(""+e+"<BR>");
					rsp.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=4><BR>");
					rsp.println("<script type=\"text/javascript\">");
					rsp.println("<!--");
					rsp.println("document.getElementById('addTicketId_2').scrollIntoView(true);");
					rsp.println("window.scrollBy(-10, 0);");
					rsp.println("// -->");
					rsp.println("</script>");
					htmlFooter(rsp);
					return;
				}
			}

			// Reached when a service provider ticket is stored, when the agent reports no
			// installed ticket, or when the check ended with EOFException.
			rsp.println("<B ID=\"addTicketId_3\">Upload <FONT COLOR=\"RED\">License Ticket</FONT> to Exec Agent: <FONT COLOR=\"RED\">"+Lib.toHtmlText(dataItem.getDescription())+"</FONT></B>&nbsp;&nbsp;&nbsp;<A HREF=\"javascript:PopupHelpUploadLicense()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/smallInfoTransp.gif\" WIDTH=13 HEIGHT=11 BORDER=0 TITLE=\"Help\"></A><BR>");
			
			rsp.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=4><BR>");
			rsp.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
			// This functionality is not available in the free edition
			if (!key.isOnlyDemo()){
				// The form is hidden entirely for demo keys, and the example images on the right
				// are still shown.
				rsp.println("<TD NOWRAP VALIGN=TOP>");
					rsp.println("<FORM style=\"display: inline\" ACTION=\""+req.getRequest()+"\" METHOD=\"POST\">");
						rsp.println("<INPUT TYPE=\"HIDDEN\" NAME=\"action\" VALUE=\"addTicketDo\">");
						rsp.println("<INPUT TYPE=\"HIDDEN\" NAME=\"itemId\" VALUE=\""+itemId+"\">");
						// For EC2 entries the upload-to-all box is checked by default, so a ticket
						// goes to every EC2 instance unless it is unchecked.
						if (dataItem.getDescription().startsWith("EC2-")){
							rsp.println("Upload License Ticket to all Amazon Instances<INPUT TYPE=\"CHECKBOX\" NAME=\"uploadAmazonAll\" VALUE=\"1\" CHECKED><BR>");
						}
						// The ticket text is pasted here and arrives as b64TicketData, which
						// addTicketDo trims and parses.
						rsp.println("<TEXTAREA NAME=\"b64TicketData\" COLS=70 ROWS=12></TEXTAREA><BR>");
						rsp.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=4><BR>");
						rsp.println("<INPUT TYPE=SUBMIT VALUE=\"Upload License Ticket\">");
					rsp.println("</FORM>");
				rsp.println("</TD>");
			} else {
				rsp.println("<TD NOWRAP VALIGN=TOP>");
				rsp.println("<B><FONT COLOR=\"RED\">Functionality not available in Free Edition</FONT></B>");
				rsp.println("</TD>");
			}
			rsp.println("<TD NOWRAP VALIGN=TOP>");
				rsp.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=40 HEIGHT=1>");
			rsp.println("</TD>");
			rsp.println("<TD NOWRAP VALIGN=TOP>");
				rsp.println("&nbsp;License Ticket Format:<BR>");
				rsp.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/ExecAgentTicketExample.gif\" WIDTH=380 HEIGHT=100><BR>");
				rsp.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/ServiceProvideExample.gif\" WIDTH=380 HEIGHT=257>");
			rsp.println("</TD>");
			rsp.println("</TR></TABLE>");
			
			rsp.println("<script type=\"text/javascript\">");
			rsp.println("<!--");
			rsp.println("document.getElementById('addTicketId_3').scrollIntoView(true);");
			rsp.println("window.scrollBy(-10, 0);");
			rsp.println("// -->");
			rsp.println("</script>");
			htmlFooter(rsp);
			return;
		}
		
		
		// UPLOAD - License Ticket Data: DO Add
		if (action.equalsIgnoreCase("addTicketDo")){
			// Parses and checks the pasted ticket, then either uploads it to the agent(s) or
			// stores it locally as a service provider ticket, depending on its type.
			ExecAgentConnectDataItem dataItem = dataList.getDataItem(itemId);
			if (dataItem == null){
				htmlFooter(rsp);
				return;
			}
			// Trimming lets surrounding whitespace from copy and paste pass. An empty result sends
			// the user back to the upload form.
			String data = req.getParameterString("b64TicketData").trim();
			if (data.length()==0){
				rsp.println("<B ID=\"addTicketDoId_1\"><FONT COLOR=\"RED\">Input Error: no License Ticket Data</FONT></B><BR>");
				rsp.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=4><BR>");
				rsp.println("<FORM style=\"display: inline\" ACTION=\""+req.getRequest()+"\" METHOD=\"POST\">");
					rsp.println("<INPUT TYPE=\"HIDDEN\" NAME=\"action\" VALUE=\"addTicket\">");
					rsp.println("<INPUT TYPE=\"HIDDEN\" NAME=\"itemId\" VALUE=\""+itemId+"\">");
					rsp.println("<INPUT TYPE=SUBMIT VALUE=\"Continue\">");
				rsp.println("</FORM>");
				rsp.println("<script type=\"text/javascript\">");
				rsp.println("<!--");
				rsp.println("document.getElementById('addTicketDoId_1').scrollIntoView(true);");
				rsp.println("window.scrollBy(-10, 0);");
				rsp.println("// -->");
				rsp.println("</script>");
				htmlFooter(rsp);
				return;
			}
			// Every failure path in this branch returns to the addTicket form through a Continue
			// button carrying the same itemId.
			ExecAgentTicket ticket = new ExecAgentTicket();
			try{
				// readFromB64TextArea parses the pasted block, and any exception it throws is
				// reported as invalid ticket data in the catch below.
				ticket.readFromB64TextArea(data);
				// The signature is checked against the embedded public key text, and a false
				// result is reported separately from a parse error.
				if (ticket.signatureValid("MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDjVouHLl3ygEt8mRFD.USNJhIhFU4$erDL3Al.RNAXEAManWC7bPEt$tUA$GaU8eL32.OLeIn44VExUne.Wc5E6Snz7z5yEAZLYIEiSb0Bng2Hue6AlI2HeCeBGUccP9JS5IKUlKI294iWkifKqV6F0D.oNvZxVM4FBvTeTYvHZQIDAQAB") == false){
					rsp.println("<B ID=\"addTicketDoId_2\"><FONT COLOR=\"RED\">Error: unable to load Exec Agent License Ticket - Invalid Ticket Signature</FONT></B><BR>");
					rsp.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=4><BR>");
					rsp.println("<FORM style=\"display: inline\" ACTION=\""+req.getRequest()+"\" METHOD=\"POST\">");
						rsp.println("<INPUT TYPE=\"HIDDEN\" NAME=\"action\" VALUE=\"addTicket\">");
						rsp.println("<INPUT TYPE=\"HIDDEN\" NAME=\"itemId\" VALUE=\""+itemId+"\">");
						rsp.println("<INPUT TYPE=SUBMIT VALUE=\"Continue\">");
					rsp.println("</FORM>");
					rsp.println("<script type=\"text/javascript\">");
					rsp.println("<!--");
					rsp.println("document.getElementById('addTicketDoId_2').scrollIntoView(true);");
					rsp.println("window.scrollBy(-10, 0);");
					rsp.println("// -->");
					rsp.println("</script>");
					htmlFooter(rsp);
					return;
				}
			} catch (Exception e){
				// The hint shows the delimiter lines that the pasted data must include.
				rsp.println("<B ID=\"addTicketDoId_3\"><FONT COLOR=\"RED\">Error: unable to load Exec Agent License Ticket for '"+Lib.toHtmlText(dataItem.getDescription())+"' - Invalid Ticket Data</FONT></B><BR>");
				rsp.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=4><BR>");
				rsp.println(""+e+"<BR>");
				rsp.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=4><BR>");
				rsp.println("<B>Hint:</B> the entered Ticket Data must start and end <B>inclusive</B> the Ticket Delimiters:<BR>");
				rsp.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=4><BR>");
				rsp.println("-----BEGIN EXEC AGENT LICENSE TICKET-----<BR>");
				rsp.println("...<BR>");
				rsp.println("-----END EXEC AGENT LICENSE TICKET-----<BR>");
				rsp.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=8><BR>");
				rsp.println("<FORM style=\"display: inline\" ACTION=\""+req.getRequest()+"\" METHOD=\"POST\">");
					rsp.println("<INPUT TYPE=\"HIDDEN\" NAME=\"action\" VALUE=\"addTicket\">");
					rsp.println("<INPUT TYPE=\"HIDDEN\" NAME=\"itemId\" VALUE=\""+itemId+"\">");
					rsp.println("<INPUT TYPE=SUBMIT VALUE=\"Continue\">");
				rsp.println("</FORM>");
				rsp.println("<script type=\"text/javascript\">");
				rsp.println("<!--");
				rsp.println("document.getElementById('addTicketDoId_3').scrollIntoView(true);");
				rsp.println("window.scrollBy(-10, 0);");
				rsp.println("// -->");
				rsp.println("</script>");
				htmlFooter(rsp);
				return;
			}
			// At this point Exec Agent Ticket data was ok
			
			
			// Standard license ticket (no service provider ticket): upload and install on the Exec Agent(s)
			if (ticket.getTicketType() != 3){
				
				// Type 3 tickets are handled at the end of this branch. Every other type is sent
				// to the agent, either to all EC2 instances or to this one agent.
				boolean uploadToAmazonAll = (req.getParameterAsInt("uploadAmazonAll")==1)?true:false;
				// The whole EC2 upload path reports per instance and then returns, so the
				// single-agent upload below is not run in this case.
				if (uploadToAmazonAll){
					rsp.println("<SPAN ID=\"addTicketDoId_6\"></SPAN>");
					
					// Create/Refresh list
					Vector amazonFound = new Vector();
					// Only EC2 entries that report no installed uploaded ticket are collected. An
					// entry whose check fails is reported and left out.
					for (int i=0; i<dataItemList.length; i++){
						if (dataItemList[i].getDescription().startsWith("EC2-")){
							ExecAgentNetCmd netCmd = new ExecAgentNetCmd(dataItemList[i], WebAdmin.outboundIpHostFile);
							try {
								if (!netCmd.hasUploadedAndInstalledStandardTicket()){
									amazonFound.addElement(dataItemList[i]);
								} 
							} catch(Exception e){
								rsp.println("<B><FONT COLOR=\"RED\">Error: Communication with Amazon Exec Agent "+Lib.toHtmlText(dataItemList[i].getDescription())+" failed.</FONT></B><BR>");
								rsp.println(Lib.toHtmlText(""+e));
							}
						}
					}
					// Entries are grouped by a name made by dropping the EC2- prefix and the last
					// two characters. For example EC2-web-01 and EC2-web-02 both give web-, and
					// only the first entry found for each name receives the ticket.
					HashMap amazonInstances = new HashMap();
					for (int i=0; i<amazonFound.size(); i++){
						String name = ((ExecAgentConnectDataItem)amazonFound.elementAt(i)).getDescription().substring("EC2-".length());
						name = name.substring(0,name.length()-2);
						if (!amazonInstances.containsKey(name)) amazonInstances.put(name,amazonFound.elementAt(i));
					}
					String firstEls[] = new String[0];
					// Iterates over the grouped names. HashMap key order is unspecified, so the
					// report order may differ from the list order.
					String firstEl[] = (String[])amazonInstances.keySet().toArray(firstEls);
					for (int i=0; i<firstEl.length; i++){
						ExecAgentConnectDataItem ai = (ExecAgentConnectDataItem)amazonInstances.get(firstEl[i]);
						ExecAgentNetCmd netCmd = new ExecAgentNetCmd(ai, WebAdmin.outboundIpHostFile);
						try{
							boolean isOk = false;
							// The ticket is uploaded with the agent's public key and then
							// installed. Success is reported only when both steps return a
							// positive status.
							ExecAgentCmdLogResult upload = netCmd.uploadStandardTicket(netCmd.getExecAgentPublicKey(), ticket);
							if (upload.getCmdResultStatus()){
								ExecAgentCmdLogResult install = netCmd.installUploadedStandardTicket();
								if (install.getCmdResultStatus()){
									isOk = true;
									rsp.println("<B>License ticket successfully uploaded to Amazon instance <FONT COLOR=\"RED\">"+Lib.toHtmlText(firstEl[i])+"</FONT></B><BR>");
								}
							}
							// A negative status from either step gives one failure line, and
							// exceptions are reported in the catch with the exception text.
							if (isOk == false){
								rsp.println("<B><FONT COLOR=\"RED\">Error: Upload of License Ticket to Amazon Exec Agent "+Lib.toHtmlText(ai.getDescription())+" failed.</FONT></B><BR>");
							}
						} catch (Exception e){
							rsp.println("<B><FONT COLOR=\"RED\">Error: Communication with Amazon Exec Agent "+Lib.toHtmlText(ai.getDescription())+" failed.</FONT></B><BR>");
							rsp.println(Lib.toHtmlText(""+e));
						}
					}
					rsp.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=4><BR>");
					rsp.println("<FORM style=\"display: inline\" ACTION=\""+req.getRequest()+"\" METHOD=\"POST\">");
					rsp.println("<INPUT TYPE=SUBMIT VALUE=\"Continue\">");
					rsp.println("</FORM>");
					
					rsp.println("<script type=\"text/javascript\">");
					rsp.println("<!--");
					rsp.println("document.getElementById('addTicketDoId_6').scrollIntoView(true);");
					rsp.println("window.scrollBy(-10, 0);");
					rsp.println("// -->");
					rsp.println("</script>");
					htmlFooter(rsp);
					return;
					
				}
				
				// upload to single instance
				ExecAgentNetCmd netCmd = new ExecAgentNetCmd(dataItem, WebAdmin.outboundIpHostFile);
				// Failures are turned into a failed ExecAgentCmdLogResult so the single status
				// check below handles every case.
				ExecAgentCmdLogResult upload = null;
				try {
					upload = netCmd.uploadStandardTicket(netCmd.getExecAgentPublicKey(), ticket);
				} catch (EOFException e1){
					// EOFException is reported as a rejected connection, ConnectException as no
					// connection, and anything else with its own text.
					upload = new ExecAgentCmdLogResult(false, "Network Connection from Exec Agent rejected: incompatible ZebraTester Version or Ticket Type not accepted by Exec Agent");
					upload.addLog(""+e1);
				} catch (ConnectException e1){
					upload = new ExecAgentCmdLogResult(false, "No Network Connection to Exec Agent");
					upload.addLog(""+e1);
				} catch (Exception e1){
					upload = new ExecAgentCmdLogResult(false, ""+e1);
				}
				// A failed upload shows the command log and offers a return to the upload form.
				if (!upload.getCmdResultStatus()){
					rsp.println("<B ID=\"addTicketDoId_4\"><FONT COLOR=\"RED\">Error: Upload of License Ticket to Exec Agent '"+Lib.toHtmlText(dataItem.getDescription())+"' failed</FONT></B>&nbsp;&nbsp;&nbsp;<A HREF=\"javascript:PopupHelpUploadLicense()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/smallInfoTransp.gif\" WIDTH=13 HEIGHT=11 BORDER=0 TITLE=\"Help\"></A><BR>");
					rsp.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=4><BR>");
					for (int i=0; i<upload.getCmdLogVector().size(); i++){
						rsp.println(Lib.toHtmlText((String)upload.getCmdLogVector().elementAt(i))+"<BR>");
					}
					rsp.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=4><BR>");
					rsp.println("<FORM style=\"display: inline\" ACTION=\""+req.getRequest()+"\" METHOD=\"POST\">");
					rsp.println("<INPUT TYPE=\"HIDDEN\" NAME=\"action\" VALUE=\"addTicket\">");
					rsp.println("<INPUT TYPE=\"HIDDEN\" NAME=\"itemId\" VALUE=\""+itemId+"\">");
					rsp.println("<INPUT TYPE=SUBMIT VALUE=\"Continue\">");
					rsp.println("</FORM>");
					rsp.println("<script type=\"text/javascript\">");
					rsp.println("<!--");
					rsp.println("document.getElementById('addTicketDoId_4').scrollIntoView(true);");
					rsp.println("window.scrollBy(-10, 0);");
					rsp.println("// -->");
					rsp.println("</script>");
					htmlFooter(rsp);
					return;
				}
				// The upload log is printed before the install is attempted, so it remains visible
				// even if installing fails.
				rsp.println("<B ID=\"addTicketDoId_5\">License Ticket Successfully Uploaded to Exec Agent '"+Lib.toHtmlText(dataItem.getDescription())+"'</B><BR>");			
				rsp.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=4><BR>");
				for (int i=0; i<upload.getCmdLogVector().size(); i++){
					rsp.println(Lib.toHtmlText((String)upload.getCmdLogVector().elementAt(i))+"<BR>");
				}
				rsp.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=4><BR>");

				// Upload ok - now install the ticket
				ExecAgentCmdLogResult install = null;
				// Installing is a second command, and a failure here means the uploaded ticket
				// stays active only until the agent restarts, as the message says.
				try{
					install = netCmd.installUploadedStandardTicket();
				} catch (Exception e1){
					install = new ExecAgentCmdLogResult(false, ""+e1);
				}
				// Both install outcomes continue to the test view, so the user sees the agent's
				// current ticket state.
				if (!install.getCmdResultStatus()){
					rsp.println("<B><FONT COLOR=\"RED\">Error: Installation of License Ticket on Exec Agent '"+Lib.toHtmlText(dataItem.getDescription())+"' failed - Ticket will be used only temporarily until restart of Exec Agent</FONT></B><BR>");
					rsp.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=4><BR>");
					for (int i=0; i<install.getCmdLogVector().size(); i++){
						rsp.println(Lib.toHtmlText((String)install.getCmdLogVector().elementAt(i))+"<BR>");
					}
					rsp.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=4><BR>");
					rsp.println("<FORM style=\"display: inline\" ACTION=\""+req.getRequest()+"\" METHOD=\"POST\">");
					rsp.println("<INPUT TYPE=\"HIDDEN\" NAME=\"action\" VALUE=\"test\">");
					rsp.println("<INPUT TYPE=\"HIDDEN\" NAME=\"itemId\" VALUE=\""+itemId+"\">");
					rsp.println("<INPUT TYPE=SUBMIT VALUE=\"Continue\">");
					rsp.println("</FORM>");
					rsp.println("<script type=\"text/javascript\">");
					rsp.println("<!--");
					rsp.println("document.getElementById('addTicketDoId_5').scrollIntoView(true);");
					rsp.println("window.scrollBy(-10, 0);");
					rsp.println("// -->");
					rsp.println("</script>");
					htmlFooter(rsp);
					return;
				}
				for (int i=0; i<install.getCmdLogVector().size(); i++){
					rsp.println(Lib.toHtmlText((String)install.getCmdLogVector().elementAt(i))+"<BR>");
				}
				rsp.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=4><BR>");
				rsp.println("<B>License Ticket <FONT COLOR=\"RED\">Successfully Installed</FONT> on Exec Agent <FONT COLOR=\"RED\">"+Lib.toHtmlText(dataItem.getDescription())+"</FONT></B><BR>");
				rsp.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=4><BR>");
				rsp.println("<FORM style=\"display: inline\" ACTION=\""+req.getRequest()+"\" METHOD=\"POST\">");
				rsp.println("<INPUT TYPE=\"HIDDEN\" NAME=\"action\" VALUE=\"test\">");
				rsp.println("<INPUT TYPE=\"HIDDEN\" NAME=\"itemId\" VALUE=\""+itemId+"\">");
				rsp.println("<INPUT TYPE=SUBMIT VALUE=\"Continue\">");
				rsp.println("</FORM>");
				rsp.println("<script type=\"text/javascript\">");
				rsp.println("<!--");
				rsp.println("document.getElementById('addTicketDoId_5').scrollIntoView(true);");
				rsp.println("window.scrollBy(-10, 0);");
				rsp.println("// -->");
				rsp.println("</script>");
				htmlFooter(rsp);
				return;
			}

			// Else: Exec Agent Service Provider License Ticket
			dataItem.setServiceProviderTicket(ticket);
			// A service provider ticket is not sent to the agent. It is stored on the local entry,
			// the list file is written, and WebAdmin receives the list.
			dataList.writeToTextFile();
			WebAdmin.setExecAgentConnectDataList(dataList);
			rsp.println("<B ID=\"addTicketDoId_7\">Service Provider License Ticket loaded for Exec Agent: <FONT COLOR=\"RED\">"+Lib.toHtmlText(dataItem.getDescription())+"</FONT></B><BR>");			
			rsp.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=4><BR>");
			rsp.print(displayServiceProviderLicenseTicket(ticket));
			rsp.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=4><BR>");
			rsp.println("<FORM style=\"display: inline\" ACTION=\""+req.getRequest()+"\" METHOD=\"POST\">");
			rsp.println("<INPUT TYPE=SUBMIT VALUE=\"Continue\">");
			rsp.println("<INPUT TYPE=\"HIDDEN\" NAME=\"action\" VALUE=\"test\">");
			rsp.println("<INPUT TYPE=\"HIDDEN\" NAME=\"itemId\" VALUE=\""+itemId+"\">");
			rsp.println("</FORM>");
			rsp.println("<script type=\"text/javascript\">");
			rsp.println("<!--");
			rsp.println("document.getElementById('addTicketDoId_7').scrollIntoView(true);");
			rsp.println("window.scrollBy(-10, 0);");
			rsp.println("// -->");
			rsp.println("</script>");
			htmlFooter(rsp);
			return;
		}
		
		
		
		// UPLOAD - Uninstall uploaded license Ticket on Exec Agent
		if (action.equalsIgnoreCase("uninstallUploadedTicket")){
			ExecAgentConnectDataItem dataItem = dataList.getDataItem(itemId);
			if (dataItem == null){
				htmlFooter(rsp);
				return;
			}
			rsp.println("<B ID=\"uninstallUploadedTicketId\"><FONT COLOR=\"RED\">Uninstalling</FONT> License Ticket on Exec Agent: <FONT COLOR=\"RED\">"+Lib.toHtmlText(dataItem.getDescription())+"</FONT></B><BR>");
			rsp.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=4><BR>");
			ExecAgentCmdLogResult uninstall = null;
			// uninstallUploadedStandardTicket is a single agent command, and exceptions become a
			// failed result so one status check covers both.
			try {
				uninstall = new ExecAgentNetCmd(dataItem, WebAdmin.outboundIpHostFile).uninstallUploadedStandardTicket();
			} catch (Exception e1){
				uninstall = new ExecAgentCmdLogResult(false, ""+e1);
			}
			// Both outcomes offer Continue to the test view of the same agent.
			if (!uninstall.getCmdResultStatus()){
				rsp.println("<B><FONT COLOR=\"RED\">Error: Uninstalling of License Ticket on Exec Agent '"+Lib.toHtmlText(dataItem.getDescription())+"' failed</FONT></B><BR>");
				rsp.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=4><BR>");
				for (int i=0; i<uninstall.getCmdLogVector().size(); i++){
					rsp.println(Lib.toHtmlText((String)uninstall.getCmdLogVector().elementAt(i))+"<BR>");
				}
				rsp.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=4><BR>");
				rsp.println("<FORM style=\"display: inline\" ACTION=\""+req.getRequest()+"\" METHOD=\"POST\">");
					rsp.println("<INPUT TYPE=\"HIDDEN\" NAME=\"action\" VALUE=\"test\">");
					rsp.println("<INPUT TYPE=\"HIDDEN\" NAME=\"itemId\" VALUE=\""+itemId+"\">");
					rsp.println("<INPUT TYPE=SUBMIT VALUE=\"Continue\">");
				rsp.println("</FORM>");
				rsp.println("<script type=\"text/javascript\">");
				rsp.println("<!--");
				rsp.println("document.getElementById('uninstallUploadedTicketId').scrollIntoView(true);");
				rsp.println("window.scrollBy(-10, 0);");
				rsp.println("// -->");
				rsp.println("</script>");
				htmlFooter(rsp);
				return;
			}
			for (int i=0; i<uninstall.getCmdLogVector().size(); i++){
				rsp.println(Lib.toHtmlText((String)uninstall.getCmdLogVector().elementAt(i))+"<BR>");
			}
			rsp.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=4><BR>");
			rsp.println("<B>License Ticket <FONT COLOR=\"RED\">Successfully Uninstalled</FONT> on Exec Agent <FONT COLOR=\"RED\">"+Lib.toHtmlText(dataItem.getDescription())+"</FONT></B><BR>");
			rsp.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=4><BR>");
			rsp.println("<FORM style=\"display: inline\" ACTION=\""+req.getRequest()+"\" METHOD=\"POST\">");
				rsp.println("<INPUT TYPE=\"HIDDEN\" NAME=\"action\" VALUE=\"test\">");
				rsp.println("<INPUT TYPE=\"HIDDEN\" NAME=\"itemId\" VALUE=\""+itemId+"\">");
				rsp.println("<INPUT TYPE=SUBMIT VALUE=\"Continue\">");
			rsp.println("</FORM>");
			rsp.println("<script type=\"text/javascript\">");
			rsp.println("<!--");
			rsp.println("document.getElementById('uninstallUploadedTicketId').scrollIntoView(true);");
			rsp.println("window.scrollBy(-10, 0);");
			rsp.println("// -->");
			rsp.println("</script>");
			htmlFooter(rsp);
			return;
		}
		
		
			
		// UPLOAD - License Ticket Data: display service provider ticket
		if (action.equalsIgnoreCase("modifyTicket")){
			// Reached only from the key link drawn for entries that have a service provider
			// ticket, since displayServiceProviderLicenseTicket requires a type 3 ticket.
			ExecAgentConnectDataItem dataItem = dataList.getDataItem(itemId);
			if (dataItem == null){
				htmlFooter(rsp);
				return;
			}
			rsp.println("<B ID=\"modifyTicketId\">Service Provider License Ticket for Exec Agent '"+Lib.toHtmlText(dataItem.getDescription())+"'</B><BR>");
			rsp.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=4><BR>");
			
			rsp.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
			rsp.println("<TD NOWRAP VALIGN=TOP>");
			// The stored ticket is shown together with buttons to remove it or to test the
			// connection.
			rsp.print(displayServiceProviderLicenseTicket(dataItem.getServiceProviderTicket()));
			rsp.println("<BR><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=4><BR>");
			
			rsp.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
			rsp.println("<TD NOWRAP>");
			rsp.println("<FORM style=\"display: inline\" ACTION=\""+req.getRequest()+"\" METHOD=\"POST\">");
				rsp.println("<INPUT TYPE=\"HIDDEN\" NAME=\"action\" VALUE=\"removeTicket\">");
				rsp.println("<INPUT TYPE=\"HIDDEN\" NAME=\"itemId\" VALUE=\""+itemId+"\">");
				rsp.println("<INPUT TYPE=SUBMIT VALUE=\"Remove Ticket\">");
			rsp.println("</FORM>");
			rsp.println("</TD>");
			rsp.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=30 HEIGHT=1></TD>");
			rsp.println("<TD NOWRAP>");
			rsp.println("<FORM style=\"display: inline\" ACTION=\""+req.getRequest()+"\" METHOD=\"POST\">");
				rsp.println("<INPUT TYPE=\"HIDDEN\" NAME=\"action\" VALUE=\"test\">");
				rsp.println("<INPUT TYPE=\"HIDDEN\" NAME=\"itemId\" VALUE=\""+itemId+"\">");
				rsp.println("<INPUT TYPE=SUBMIT VALUE=\"Test Network Connection\">");
			rsp.println("</FORM>");
			rsp.println("</TD>");
			rsp.println("</TR></TABLE>");
			rsp.println("</TD>");
			
			rsp.println("<TD NOWRAP VALIGN=TOP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=40 HEIGHT=1></TD>");
			rsp.println("<TD NOWRAP VALIGN=TOP><IMG SRC=\"/syteto/webadmininterface/htdocs/ServiceProvideExample.gif\" WIDTH=380 HEIGHT=257></TD>");
			rsp.println("</TABLE>");
			
			rsp.println("<script type=\"text/javascript\">");
			rsp.println("<!--");
			rsp.println("document.getElementById('modifyTicketId').scrollIntoView(true);");
			rsp.println("window.scrollBy(-10, 0);");
			rsp.println("// -->");
			rsp.println("</script>");
			htmlFooter(rsp);
			return;
		}
		
		
		
		// UPLOAD - License Ticket Data: REMOVE
		if (action.equalsIgnoreCase("removeTicket")){
			ExecAgentConnectDataItem dataItem = dataList.getDataItem(itemId);
			if (dataItem == null){
				htmlFooter(rsp);
				return;
			}
			// Removal only clears the local copy and rewrites the list file. No command is sent to
			// the agent.
			dataItem.setServiceProviderTicket(null);
			dataList.writeToTextFile();
			WebAdmin.setExecAgentConnectDataList(dataList);
			rsp.println("<B ID=\"removeTicketId\">Service Provider License Ticket for Exec Agent '"+Lib.toHtmlText(dataItem.getDescription())+"' removed</B><BR>");
			rsp.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=4><BR>");
			rsp.println("<FORM style=\"display: inline\" ACTION=\""+req.getRequest()+"\" METHOD=\"POST\">");
			rsp.println("<INPUT TYPE=SUBMIT VALUE=\"Continue\">");
			rsp.println("</FORM>");
			rsp.println("<script type=\"text/javascript\">");
			rsp.println("<!--");
			rsp.println("document.getElementById('removeTicketId').scrollIntoView(true);");
			rsp.println("window.scrollBy(-10, 0);");
			rsp.println("// -->");
			rsp.println("</script>");
			htmlFooter(rsp);
			return;
		}
		

		
		
		
		
		// CLIENT AUTHORIZATION - Check
		if (action.equalsIgnoreCase("checkClientAuthorization")){
			// hasAuthorization asks the agent itself, so the panel reflects the agent's setting,
			// not the credentials stored locally.
			ExecAgentConnectDataItem dataItem = dataList.getDataItem(itemId);
			if (dataItem == null){
				htmlFooter(rsp);
				return;
			}
			rsp.println("<SPAN ID=\"checkClientAuthorizationId\"></SPAN>");
			// netCmd is declared outside the try so the catch can read its failure details.
			ExecAgentNetCmd netCmd = null;
			try {
				netCmd = new ExecAgentNetCmd(dataItem, WebAdmin.outboundIpHostFile);
				if (netCmd.hasAuthorization() == false){
					rsp.println("<B>Access to Exec Agent '"+Lib.toHtmlText(dataItem.getDescription())+"' is <FONT COLOR=\"RED\">not protected</FONT></B><BR>");
					rsp.println("&nbsp;<BR>");
					rsp.println("Protect Access to '"+Lib.toHtmlText(dataItem.getDescription())+"' ?<BR>");
					rsp.println("<FORM style=\"display: inline\" ACTION=\""+req.getRequest()+"\" METHOD=\"POST\">");
						rsp.println("<INPUT TYPE=HIDDEN NAME=\"itemId\" VALUE=\""+itemId+"\">");
						rsp.println("<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"addClientAuthorization\">");
						rsp.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 style=\"margin-bottom:10px\">");
						// Amazon instance: offer to protect all Amazon instances
						if (dataItem.getDescription().startsWith("EC2-")){
							// For EC2 entries, protecting all instances is preselected, and the
							// same credentials then go to every unprotected EC2 instance.
							rsp.println("<TR><TD NOWRAP style=\"padding-top:5px\">Protect Access for all Amazon Instances:&nbsp;&nbsp;</TD><TD NOWRAP style=\"padding-top:5px\"><INPUT TYPE=\"CHECKBOX\" NAME=\"protectAmazonAll\" VALUE=\"1\" CHECKED></TD></TR>");
						}
						rsp.println("<TR><TD NOWRAP style=\"padding-top:10px\">Set Exec Agent User Name:&nbsp;&nbsp;</TD><TD NOWRAP style=\"padding-top:10px\"><INPUT TYPE=TEXT SIZE=40 MAXLENGTH=80 NAME=\"execAgentUserName\"></TD></TR>");
						rsp.println("<TR><TD NOWRAP style=\"padding-top:5px\">Set Exec Agent Password:&nbsp;&nbsp;</TD><TD NOWRAP style=\"padding-top:5px\"><INPUT TYPE=PASSWORD SIZE=40 MAXLENGTH=80 NAME=\"execAgentPassword\"></TD></TR>");
						rsp.println("</TABLE>");
						rsp.println("<INPUT TYPE=\"SUBMIT\" class=\"smallFormText\" VALUE=\"Protect Access to Exec Agent\">");
					rsp.println("</FORM>");
					// The note means the agent changes its own stored configuration, not only this
					// page's list.
					rsp.println("&nbsp;&nbsp;&nbsp;<I>Note: the Exec Agent will be permanently reconfigured at server-side.</I><BR>");
					rsp.println("&nbsp;<BR>");
					rsp.println("&nbsp;<BR>");
					rsp.println("&nbsp;<BR>");
					rsp.println("<FORM style=\"display: inline\" ACTION=\""+req.getRequest()+"\" METHOD=\"POST\">");
					rsp.println("<INPUT TYPE=\"SUBMIT\" class=\"smallFormText\" VALUE=\"Abort\">");
					rsp.println("</FORM>");
				} else {
					rsp.println("<B>Access to Exec Agent '"+Lib.toHtmlText(dataItem.getDescription())+"' is protected</B><BR>");
					rsp.println("&nbsp;<BR>");
					rsp.println("Remove Access Protection on '"+Lib.toHtmlText(dataItem.getDescription())+"' ?<BR>");
					rsp.println("&nbsp;<BR>");
					rsp.println("<FORM style=\"display: inline\" ACTION=\""+req.getRequest()+"\" METHOD=\"POST\">");
					rsp.println("<INPUT TYPE=HIDDEN NAME=\"itemId\" VALUE=\""+itemId+"\">");
					rsp.println("<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"removeClientAuthorization\">");
					// For EC2 entries, removing protection from all instances is preselected.
					if (dataItem.getDescription().startsWith("EC2-")){
						rsp.println("Remove Access Protection for all Amazon Instances:&nbsp;&nbsp;<INPUT TYPE=\"CHECKBOX\" NAME=\"unprotectAmazonAll\" VALUE=\"1\" CHECKED><BR>&nbsp;<BR>");
					}
					rsp.println("<INPUT TYPE=\"SUBMIT\" class=\"smallFormText\" VALUE=\"Remove Access Protection\">");
					rsp.println("</FORM>");
					rsp.println("&nbsp;&nbsp;&nbsp;<I>Note: the Exec Agent will be permanently reconfigured at server-side.</I><BR>");
					rsp.println("&nbsp;<BR>");
					rsp.println("&nbsp;<BR>");
					rsp.println("&nbsp;<BR>");
					rsp.println("<FORM style=\"display: inline\" ACTION=\""+req.getRequest()+"\" METHOD=\"POST\">");
					rsp.println("<INPUT TYPE=\"SUBMIT\" class=\"smallFormText\" VALUE=\"Abort\">");
					rsp.println("</FORM>");
				}
			} catch (Exception e) {
				rsp.println("<FONT COLOR=RED><B>*** Error:  Network Connection to Exec Agent '"+Lib.toHtmlText(dataItem.getDescription())+"' Failed ***</B></FONT><BR>");
				rsp.println(""+e);
				// As in the test view, details are printed only for protocol codes 2 and 3.
				if (dataItem.getProtocol() == 2 || dataItem.getProtocol() == 3){
					Exception e2 = netCmd.getFailureException();
					if (e2!=null) rsp.println("<BR><B>"+e2+"</B>");
					Vector log1 = netCmd.getLogVector().getLog();
					rsp.println("<SPAN CLASS=\"smallFormText\">");
					for (int i=0; i<log1.size(); i++) rsp.println("<BR>"+Lib.toHtmlText((String)log1.elementAt(i),false));
					rsp.println("</SPAN>");
					Vector log2 = netCmd.getContent();
					if (log2!=null){
						rsp.println("<BR>&nbsp;<SPAN CLASS=\"smallFormText\">");
						for (int i=0; i<log2.size(); i++) rsp.println("<BR>"+Lib.toHtmlText((String)log2.elementAt(i),false));
						rsp.println("</SPAN>");
					}
				}
				rsp.println("<P>");
				rsp.println("<FORM style=\"display: inline\" ACTION=\""+req.getRequest()+"\" METHOD=\"POST\">");
				rsp.println("<INPUT TYPE=\"SUBMIT\" class=\"smallFormText\" VALUE=\"Continue\">");
				rsp.println("</FORM>");
			}
			rsp.println("<script type=\"text/javascript\">");
			rsp.println("<!--");
			rsp.println("document.getElementById('checkClientAuthorizationId').scrollIntoView(true);");
			rsp.println("window.scrollBy(-10, 0);");
			rsp.println("// -->");
			rsp.println("</script>");
			htmlFooter(rsp);
			return;
		}
		
		
		// CLIENT AUTHORIZATION - Add
		if (action.equalsIgnoreCase("addClientAuthorization")){
			// itemId must name an existing agent, since the entry is used without a null check.
			ExecAgentConnectDataItem dataItem = dataList.getDataItem(itemId);
			String execAgentUserName = req.getParameter("execAgentUserName");
			String execAgentPassword = req.getParameter("execAgentPassword");
			// Blank values are rejected after trimming, but the untrimmed values are what is sent
			// to the agent and stored.
			if (execAgentUserName.trim().length()==0 || execAgentPassword.trim().length()==0){
				rsp.println("<B ID=\"addClientAuthorizationId_1\"><FONT COLOR=\"RED\">Input Error:</FONT>&nbsp;&nbsp;user name AND/OR password is not set.</B><BR>");
				rsp.println("<P>");
				rsp.println("<FORM style=\"display: inline\" ACTION=\""+req.getRequest()+"\" METHOD=\"POST\">");
				rsp.println("<INPUT TYPE=HIDDEN NAME=\"itemId\" VALUE=\""+itemId+"\">");
				rsp.println("<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"checkClientAuthorization\">");
				rsp.println("<INPUT TYPE=\"SUBMIT\" class=\"smallFormText\" VALUE=\"Continue\">");
				rsp.println("</FORM>");
				rsp.println("<script type=\"text/javascript\">");
				rsp.println("<!--");
				rsp.println("document.getElementById('addClientAuthorizationId_1').scrollIntoView(true);");
				rsp.println("window.scrollBy(-10, 0);");
				rsp.println("// -->");
				rsp.println("</script>");
				htmlFooter(rsp);
				return;
			}
			rsp.println("<SPAN ID=\"addClientAuthorizationId_2\"></SPAN>");
			// Without the all-instances box, only this agent is reconfigured. The stored
			// credentials change only after the agent accepted them, so later connections
			// authenticate with the new values.
			if (req.getParameterAsInt("protectAmazonAll") != 1){
				boolean isOk = false;
				try {
					isOk = new ExecAgentNetCmd(dataItem, WebAdmin.outboundIpHostFile).setAuthorization(execAgentUserName, execAgentPassword);
					if (isOk){
						rsp.println("<B>Access to Exec Agent '"+Lib.toHtmlText(dataItem.getDescription())+"' is now <FONT COLOR=\"RED\">protected</FONT></B><BR>");
					} else {
						rsp.println("<B><FONT COLOR=\"RED\">Error: access reconfiguration on Exec Agent failed.</FONT></B><BR>");
					}
				} catch (Exception e) {
					rsp.println("<B><FONT COLOR=\"RED\">Error: Communication Failed to Exec Agent '"+Lib.toHtmlText(dataItem.getDescription())+"'</FONT></B><BR>");
					rsp.println(""+e+"<BR>");				
				}
				// The list is read again before the update so the credential change is applied to
				// the latest saved entry.
				if (isOk){
					dataList = new ExecAgentConnectDataList();
					ExecAgentConnectDataList.readFromDisk(dataList);
					dataItem = dataList.getDataItem(itemId);
					dataItem.setUsername(execAgentUserName);
					dataItem.setPassword(execAgentPassword);
					dataList.updateDataIten(dataItem);
					WebAdmin.setExecAgentConnectDataList(dataList);						
				}
			} else {
				// Collects EC2 entries that have no agent authorization, grouped with the same
				// name rule as the ticket upload, so one command per grouped name is sent.
				Vector amazonFound = new Vector();
				for (int i=0; i<dataItemList.length; i++){
					if (dataItemList[i].getDescription().startsWith("EC2-") && dataItemList[i].getAgentAuthorization() == null){
						amazonFound.addElement(dataItemList[i]);
					}
				}
				HashMap amazonInstances = new HashMap();
				for (int i=0; i<amazonFound.size(); i++){
					String name = ((ExecAgentConnectDataItem)amazonFound.elementAt(i)).getDescription().substring("EC2-".length());
					name = name.substring(0,name.length()-2);
					if (!amazonInstances.containsKey(name)) amazonInstances.put(name,amazonFound.elementAt(i));
				}
				String firstEls[] = new String[0];
				String firstEl[] = (String[])amazonInstances.keySet().toArray(firstEls);
				boolean listChanged = false;
				for (int i=0; i<firstEl.length; i++){
					ExecAgentConnectDataItem ai = (ExecAgentConnectDataItem)amazonInstances.get(firstEl[i]);
					try {
						// After an instance accepts the credentials, every entry whose description
						// contains the grouped name gets them, including entries beyond the one
						// that was contacted.
						boolean isOk = new ExecAgentNetCmd(ai, WebAdmin.outboundIpHostFile).setAuthorization(execAgentUserName, execAgentPassword);
						if (isOk){
							for (int j=0; j<dataItemList.length; j++){
								if (dataItemList[j].getDescription().indexOf(firstEl[i]) != -1){
									dataItemList[j].setUsername(execAgentUserName);
									dataItemList[j].setPassword(execAgentPassword);
									listChanged = true;
								}
							}
							rsp.println("<B>Access to Amazon Instance "+firstEl[i]+" is now <FONT COLOR=\"RED\">protected</FONT></B><BR>");
						} else {
							rsp.println("<B><FONT COLOR=\"RED\">Error: access reconfiguration on Amazon Instance "+firstEl[i]+" failed.</FONT></B><BR>");
						}
					} catch (Exception e) {
						rsp.println("<B><FONT COLOR=\"RED\">Error: Communication Failed to Amazon Instance "+firstEl[i]+"</FONT></B><BR>");				
					}
				}
				// The list file is written once, and only if some entry got new credentials.
				if (listChanged){
					dataList.writeToTextFile();
					WebAdmin.setExecAgentConnectDataList(dataList);	
				}
			}
			rsp.println("<P>");
			rsp.println("<FORM style=\"display: inline\" ACTION=\""+req.getRequest()+"\" METHOD=\"POST\">");
			rsp.println("<INPUT TYPE=\"SUBMIT\" class=\"smallFormText\" VALUE=\"Continue\">");
			rsp.println("</FORM>");
			rsp.println("<script type=\"text/javascript\">");
			rsp.println("<!--");
			rsp.println("document.getElementById('addClientAuthorizationId_2').scrollIntoView(true);");
			rsp.println("window.scrollBy(-10, 0);");
			rsp.println("// -->");
			rsp.println("</script>");
			htmlFooter(rsp);
			return;
		}

		
		
		// CLIENT AUTHORIZATION - Remove
		if (action.equalsIgnoreCase("removeClientAuthorization")){
			// Mirrors addClientAuthorization: null credentials remove protection on the agent, and
			// the locally stored ones are set to empty strings.
			int unprotectAmazonAll = req.getParameterAsInt("unprotectAmazonAll");
			rsp.println("<SPAN ID=\"removeClientAuthorizationId\"></SPAN>");
			// In the single-agent case itemId must name an existing agent.
			if (unprotectAmazonAll != 1){
				ExecAgentConnectDataItem dataItem = dataList.getDataItem(itemId);
				boolean isOk = false;
				try {
					isOk = new ExecAgentNetCmd(dataItem, WebAdmin.outboundIpHostFile).setAuthorization(null, null);
					if (isOk){
						rsp.println("<B>Access Protection on Exec Agent '"+Lib.toHtmlText(dataItem.getDescription())+"' was now <FONT COLOR=\"RED\">removed</FONT></B><BR>");
					} else {
						rsp.println("<B><FONT COLOR=\"RED\">Error: access reconfiguration on Exec Agent failed.</FONT></B><BR>");
					}
				} catch (Exception e) {
					rsp.println("<B><FONT COLOR=\"RED\">Error: Communication Failed to Exec Agent '"+Lib.toHtmlText(dataItem.getDescription())+"'</FONT></B><BR>");
					rsp.println(""+e+"<BR>");				
				}
				// The list is read again before clearing the stored credentials, and only after
				// the agent reported success.
				if (isOk){
					dataList = new ExecAgentConnectDataList();
					ExecAgentConnectDataList.readFromDisk(dataList);
					dataItem = dataList.getDataItem(itemId);
					dataItem.setUsername("");
					dataItem.setPassword("");
					dataList.updateDataIten(dataItem);
					WebAdmin.setExecAgentConnectDataList(dataList);						
				}
			} else {
				Vector amazonFound = new Vector();
				for (int i=0; i<dataItemList.length; i++){
					// Only EC2 entries that currently have agent authorization are collected, so
					// entries that are already unprotected are not contacted.
					if (dataItemList[i].getDescription().startsWith("EC2-") && dataItemList[i].getAgentAuthorization() != null){
						amazonFound.addElement(dataItemList[i]);
					}
				}
				HashMap amazonInstances = new HashMap();
				for (int i=0; i<amazonFound.size(); i++){
					String name = ((ExecAgentConnectDataItem)amazonFound.elementAt(i)).getDescription().substring("EC2-".length());
					name = name.substring(0,name.length()-2);
					if (!amazonInstances.containsKey(name)) amazonInstances.put(name,amazonFound.elementAt(i));
				}
				String firstEls[] = new String[0];
				String firstEl[] = (String[])amazonInstances.keySet().toArray(firstEls);
				boolean listChanged = false;
				for (int i=0; i<firstEl.length; i++){
					ExecAgentConnectDataItem ai = (ExecAgentConnectDataItem)amazonInstances.get(firstEl[i]);
					try {
						boolean isOk = new ExecAgentNetCmd(ai, WebAdmin.outboundIpHostFile).setAuthorization(null, null);
						if (isOk){
							// Entries are matched by substring, as in the add case, so every entry
							// containing the grouped name has its stored credentials cleared.
							for (int j=0; j<dataItemList.length; j++){
								if (dataItemList[j].getDescription().indexOf(firstEl[i]) != -1){
									dataItemList[j].setUsername("");
									dataItemList[j].setPassword("");
									listChanged = true;
								}
							}
							rsp.println("<B>Access Protection for Amazon Instance "+firstEl[i]+" is now <FONT COLOR=\"RED\">removed</FONT></B><BR>");
						} else {
							rsp.println("<B><FONT COLOR=\"RED\">Error: access reconfiguration on Amazon Instance "+firstEl[i]+" failed.</FONT></B><BR>");
						}
					} catch (Exception e) {
						rsp.println("<B><FONT COLOR=\"RED\">Error: Communication Failed to Amazon Instance "+firstEl[i]+"</FONT></B><BR>");				
					}
				}
				// One write after all instances are processed, skipped when nothing changed.
				if (listChanged){
					dataList.writeToTextFile();
					WebAdmin.setExecAgentConnectDataList(dataList);	
				}
			}
			rsp.println("<P>");
			rsp.println("<FORM style=\"display: inline\" ACTION=\""+req.getRequest()+"\" METHOD=\"POST\">");
			rsp.println("<INPUT TYPE=\"SUBMIT\" class=\"smallFormText\" VALUE=\"Continue\">");
			rsp.println("</FORM>");
			rsp.println("<script type=\"text/javascript\">");
			rsp.println("<!--");
			rsp.println("document.getElementById('removeClientAuthorizationId').scrollIntoView(true);");
			rsp.println("window.scrollBy(-10, 0);");
			rsp.println("// -->");
			rsp.println("</script>");
			htmlFooter(rsp);
			return;
		}
		
		
		// DUPLICATE - Exec Agent Menu
		if (action.equalsIgnoreCase("duplicateExecAgentMenu")){
			// The duplicate form posts duplicateExecAgentDo with the source ID. itemId must name
			// an existing agent.
			rsp.println("<SPAN ID=\"duplicateExecAgentMenuId\"></SPAN>");
			ExecAgentConnectDataItem dataItem = dataList.getDataItem(itemId);
			rsp.println("<FORM style=\"display: inline\" ACTION=\""+req.getRequest()+"\" METHOD=\"POST\">");
			rsp.println("<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"duplicateExecAgentDo\">");
			rsp.println("<INPUT TYPE=HIDDEN NAME=\"itemId\" VALUE=\""+itemId+"\">");
			rsp.println("<TABLE BORDER=1 CELLPADDING=5 CELLSPACING=0><TR><TD>");
				rsp.println("<TABLE BORDER=0 CELLPADDING=2 CELLSPACING=1>");
				rsp.println("<TR><TD NOWRAP COLSPAN=2 BGCOLOR=\"#AAAAAA\">&nbsp;<B>Duplicate Exec Agent Definition</B>&nbsp;</TD></TR>");
				rsp.println("<TR>");
				rsp.println("<TD NOWRAP>&nbsp;Duplicate Exec Agent&nbsp;</TD>");
				rsp.println("<TD NOWRAP>&nbsp;"+Lib.toHtmlText(dataItem.getDescription())+"&nbsp;</TD>");
				rsp.println("</TR>");
				rsp.println("<TR>");
				rsp.println("<TD NOWRAP>&nbsp;New Description for Doubled Exec Agent&nbsp;</TD>");
				// The new description starts as the source's, so it must be edited before
				// submitting or the duplicate check rejects it.
				rsp.println("<TD NOWRAP>&nbsp;<INPUT TYPE=TEXT SIZE=64 MAXLENGTH=128 NAME=\"newDescription\" VALUE=\""+Lib.toHtmlText(dataItem.getDescription())+"\">&nbsp;</TD>");
				rsp.println("</TR>");
				
				// show double cluster memberships only if exec agent is already a cluster member
				boolean isClusterMember = false;
				// The membership scan stops at the first cluster containing the agent, since one
				// is enough to show the option.
				ExecAgentClusterList execAgentClusterList = new ExecAgentClusterList();
				ExecAgentClusterList.readFromDisk(execAgentClusterList);
				ExecAgentClusterData clusterDataItem[] = execAgentClusterList.getClusters();
				for(int j=0; j<clusterDataItem.length; j++){
					if (clusterDataItem[j].isMember(dataItem.getId())){
						isClusterMember = true;
						break;
					}
				}
				// The checkbox is checked by default, so memberships are copied unless the user
				// unticks it.
				if (isClusterMember){
					rsp.println("<TR><TD NOWRAP COLSPAN=2><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
					rsp.println("<TD NOWRAP><INPUT TYPE=CHECKBOX NAME=\"doubleClusterMember\" VALUE=\"1\" CHECKED></TD>");
					rsp.println("<TD NOWRAP>Double Cluster Member Definition</TD>");
					rsp.println("</TR></TABLE></TD></TR>");
				}
				
				rsp.println("<TR><TD NOWRAP COLSPAN=2><INPUT TYPE=\"SUBMIT\" VALUE=\"Duplicate Exec Agent\"></TD></TR>");
				rsp.println("</TABLE>");
			rsp.println("</TD></TR></TABLE>");
			rsp.println("</FORM>");	
			rsp.println("<script type=\"text/javascript\">");
			rsp.println("<!--");
			rsp.println("document.getElementById('duplicateExecAgentMenuId').scrollIntoView(true);");
			rsp.println("window.scrollBy(-10, 0);");
			rsp.println("// -->");
			rsp.println("</script>");
			htmlFooter(rsp);
			return;			
		}

		
		
		// form to configure new and update already existing Exec Agents
		rsp.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 ID=\"AddOrModifyId\"><TR><TD ALIGN=TOP>");
		// Drawn for every request that reached this point: the add form by default, the modify
		// form when action is modify.
		rsp.println("<TABLE BORDER=0 CELLPADDING=5 CELLSPACING=0 style=\"border-width:1px; border-color:#666666; border-style:solid;\"><TR><TD>");
		rsp.println("<FORM style=\"display: inline\" ACTION=\""+req.getRequest()+"\" METHOD=\"POST\">");
		rsp.println("<TABLE BORDER=0 CELLPADDING=2 CELLSPACING=1>");
		
		// The header color and title switch together with the modify mode, and the same color is
		// reused for the section headings below.
		String color = "#AAAAAA";
		String title = "Add New Exec Agent";
		if (action.equalsIgnoreCase("modify")){
			color = "#EBDDA5";
			title = "Modify Exec Agent";
		}
		
		// Header
		rsp.println("<TR><TD NOWRAP COLSPAN=6 BGCOLOR=\""+color+"\">&nbsp;<B>"+title+"</B>&nbsp;</TD></TR>");
		rsp.println("<TR>");
		rsp.println("<TD NOWRAP>&nbsp;Description&nbsp;&sup1;&nbsp;</TD>");
		rsp.println("<TD NOWRAP>&nbsp;<INPUT TYPE=TEXT SIZE=32 MAXLENGTH=128 NAME=\"description\" VALUE=\""+Lib.toHtmlText(description)+"\">&nbsp;</TD>");
		// Load factor can be edited only when modifying. New agents get the constructor's value.
		if (action.equalsIgnoreCase("modify")){
			rsp.println("<TD NOWRAP ALIGN=RIGHT>&nbsp;Load Factor&nbsp;</TD>");
			rsp.println("<TD NOWRAP COLSPAN=3>&nbsp;<INPUT TYPE=TEXT SIZE=5 MAXLENGTH=5 NAME=\"loadFactor\" VALUE=\""+loadFactor+"\">&nbsp;</TD>");
		} else {
			rsp.println("<TD NOWRAP COLSPAN=4>&nbsp;</TD>");
		}
		rsp.println("</TR>");
		rsp.println("<TR>");
		rsp.println("<TD NOWRAP>&nbsp;Host&nbsp;&nbsp;</TD>");
		rsp.println("<TD NOWRAP>&nbsp;<INPUT TYPE=TEXT SIZE=32 MAXLENGTH=128 NAME=\"host\" VALUE=\""+Lib.toHtmlText(host)+"\">&nbsp;</TD>");
		rsp.println("<TD NOWRAP ALIGN=RIGHT>&nbsp;Port&nbsp;</TD>");
		// The port field always shows a value, which is 7993 when none was given.
		rsp.println("<TD NOWRAP>&nbsp;<INPUT TYPE=TEXT SIZE=5 MAXLENGTH=5 NAME=\"port\" VALUE=\""+port+"\">&nbsp;</TD>");
		rsp.println("<TD NOWRAP ALIGN=RIGHT>&nbsp;Protocol&nbsp;</TD>");
		rsp.println("<TD NOWRAP>&nbsp;<SELECT NAME=\"protocol\" SIZE=\"1\">");
		// The current protocol code preselects its option. With code 3 and no SSL key, no option
		// is marked.
		displayProtocolOptions(rsp, protocol);
		rsp.println("</SELECT>&nbsp;</TD>");
		rsp.println("</TR>");
		rsp.println("<TR>");
		rsp.println("<TD NOWRAP>&nbsp;Username &sup2;&nbsp;</TD>");
		rsp.println("<TD NOWRAP>&nbsp;<INPUT TYPE=TEXT SIZE=16 MAXLENGTH=32 NAME=\"username\" VALUE=\""+Lib.toHtmlText(username)+"\">&nbsp;</TD>");
		rsp.println("<TD NOWRAP ALIGN=RIGHT>&nbsp;&nbsp;Password &sup2;&nbsp;</TD>");
		// The stored password is written back into the field's VALUE, escaped, so the modify form
		// is submitted with it unchanged unless edited.
		rsp.println("<TD NOWRAP COLSPAN=3>&nbsp;<INPUT TYPE=\"PASSWORD\" SIZE=16 MAXLENGTH=32 NAME=\"password\" VALUE=\""+Lib.toHtmlText(password)+"\">&nbsp;</TD>");
		rsp.println("</TR>");
		rsp.println("<TR><TD NOWRAP COLSPAN=6><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=10></TD></TR>");
		
		// Headline Proxy Settings
		rsp.println("<TR><TD NOWRAP COLSPAN=6 BGCOLOR=\""+color+"\">&nbsp;<B>Indirect Network Connection through HTTP(S) Proxy &sup3;</B>&nbsp;</TD></TR>");
		rsp.println("<TR>");
		rsp.println("<TD NOWRAP>&nbsp;Proxy Host&nbsp;</TD>");
		rsp.println("<TD NOWRAP>&nbsp;<INPUT TYPE=TEXT SIZE=32 MAXLENGTH=128 NAME=\"proxyHost\" VALUE=\""+Lib.toHtmlText(proxyHost)+"\">&nbsp;</TD>");
		rsp.println("<TD NOWRAP ALIGN=RIGHT>&nbsp;&nbsp;Proxy Port&nbsp;</TD>");
		// A port of zero or -1 leaves the proxy port field blank instead of showing the sentinel.
		if (proxyPort > 0){
			rsp.println("<TD NOWRAP>&nbsp;<INPUT TYPE=TEXT SIZE=5 MAXLENGTH=5 NAME=\"proxyPort\" VALUE=\""+proxyPort+"\">&nbsp;</TD>");
		} else {
			rsp.println("<TD NOWRAP>&nbsp;<INPUT TYPE=TEXT SIZE=5 MAXLENGTH=5 NAME=\"proxyPort\">&nbsp;</TD>");
		}
		rsp.println("</TR>");
		rsp.println("<TR>");
		rsp.println("<TD NOWRAP>&nbsp;Proxy Username&nbsp;</TD>");
		rsp.println("<TD NOWRAP>&nbsp;<INPUT TYPE=TEXT SIZE=16 MAXLENGTH=32 NAME=\"proxyAuthUsername\" VALUE=\""+Lib.toHtmlText(proxyAuthUsername)+"\">&nbsp;</TD>");
		rsp.println("<TD NOWRAP ALIGN=RIGHT>&nbsp;&nbsp;Proxy Password&nbsp;</TD>");
		rsp.println("<TD NOWRAP COLSPAN=3>&nbsp;<INPUT TYPE=\"PASSWORD\" SIZE=16 MAXLENGTH=32 NAME=\"proxyAuthPassword\" VALUE=\""+Lib.toHtmlText(proxyAuthPassword)+"\">&nbsp;</TD>");
		rsp.println("</TR>");
		
		// Add to Cluster only at AddMode
		if (!action.equalsIgnoreCase("modify")){
			
			// List available Clusters: Add to inital cluster ?
			ExecAgentClusterList execAgentClusterList = new ExecAgentClusterList();
			// Clusters are listed in name order. Each checkbox's index only makes its name unique,
			// while its value carries the cluster ID that the add branch reads.
			ExecAgentClusterList.readFromDisk(execAgentClusterList);
			ExecAgentClusterData exportCluster[] = execAgentClusterList.getClusters();
			ExecAgentClusterData.sortByClusterNameIgnoreCase(exportCluster);
			if (exportCluster.length > 0){
				rsp.println("<TR><TD NOWRAP COLSPAN=6><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=10></TD></TR>");
				rsp.println("<TR><TD NOWRAP COLSPAN=6 BGCOLOR=\""+color+"\">&nbsp;<B>Add to Cluster</B>&nbsp;</TD></TR>");
				rsp.println("<TR><TD NOWRAP COLSPAN=6><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
				// A grid of four clusters per row. For 6 clusters, row one ends at i=3, row two
				// holds i=4 and i=5 with col ending at 1, and the padding below adds two empty
				// cell pairs to close it.
				int col = 0;
				int numberOfCols = 4;
				for(int i=0; i<exportCluster.length; i++){
					// col counts the position within the current row, 0 to 3, and restarts at each
					// new row.
					if (i % numberOfCols == 0){
						col = 0;
						rsp.println("<TR>");
					} else {
						col++;
					}
					String marginLeft = "";
					if (col > 0) marginLeft = " style=\"margin-left:30px\"";
					rsp.print("<TD NOWRAP>");
					rsp.print("<INPUT TYPE=CHECKBOX"+marginLeft+" NAME=\"addExecAgentToClusterId_"+i+"\" VALUE=\""+exportCluster[i].getClusterId()+"\">");
					rsp.println("</TD>");
					rsp.print("<TD NOWRAP>");
					rsp.print(Lib.toHtmlText(exportCluster[i].getClusterName()));
					rsp.println("</TD>");
					// A row is closed inside the loop only when its fourth cell is written.
					if (i % numberOfCols == (numberOfCols-1)) rsp.println("</TR>");
				}
				// When the last row is full, col is 3 and no padding is added because the loop
				// already closed the row.
				if (col < (numberOfCols-1)){
					for(int i=col; i<(numberOfCols-1); i++){
						rsp.print("<TD>&nbsp;</TD><TD>&nbsp;</TD>");
					}
					rsp.println("</TR>");
				}
				rsp.println("</TABLE></TD></TR>");
			}
		
		}
		
		// add / modify button, action
		if (action.equalsIgnoreCase("modify")){
			// In modify mode the form submits update with the current itemId, which keeps the
			// agent's ID across the save.
			rsp.println("<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"update\">");
			rsp.println("<INPUT TYPE=HIDDEN NAME=\"itemId\" VALUE=\""+itemId+"\">");
			rsp.println("<TR><TD NOWRAP COLSPAN=6><INPUT TYPE=\"SUBMIT\" VALUE=\"Modify Exec Agent\">&nbsp;</TD></TR>");
		} else {
			rsp.println("<TR><TD NOWRAP COLSPAN=6><INPUT TYPE=\"SUBMIT\" VALUE=\"Add New Exec Agent\">&nbsp;</TD></TR>");
		}
		rsp.println("</TABLE>");
		// In add mode the hidden action is written after the table, still inside the form, so it
		// is submitted the same way.
		if (!action.equalsIgnoreCase("modify")) rsp.println("<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"add\">");
		rsp.println("</FORM>");
		rsp.println("</TD></TR></TABLE>");
		
		rsp.println("<SPAN CLASS=\"smallFormText\">&nbsp;<BR>&sup1; = must be unique&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&sup2; = optional: used to access a protected Exec Agent&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&sup3; = optional</SPAN><BR>");
		rsp.println("</TD><TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=20 HEIGHT=1></TD>");
		rsp.println("<TD VALIGN=TOP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=14><BR><IMG SRC=\"/syteto/webadmininterface/htdocs/execAgentConfigInfo.png\" WIDTH=520 HEIGHT=280></TD>");
		rsp.println("</TR></TABLE>");
		
		// Scrolls to the form when modifying or after the plus link, since the form sits below a
		// possibly long list.
		if (action.equalsIgnoreCase("modify") || action.equalsIgnoreCase("jumpToAddForm")){
			rsp.println("<script type=\"text/javascript\">");
			rsp.println("<!--");
			rsp.println("document.getElementById('AddOrModifyId').scrollIntoView(true);");
			rsp.println("window.scrollBy(-10, 0);");
			rsp.println("// -->");
			rsp.println("</script>");
		}
		

		
		// HTML Footer
		htmlFooter(rsp);
	}
	/**
	 * Sent as exportOption values by the export form drawn in askExport.
	 */
	public static final int EXPORT_ALL = 1;
	public static final int EXPORT_ONE_CLUSTER = 2;
	
	/**
	 * Not accepted by execute's sort check, so storing it results in description order.
	 */
	public static final int EXECA_AGENT_SORT_ORDER_ID = 0;
	/**
	 * The literals 1 and 2 in selectExecAgentSortOrder must keep the same values as these two
	 * constants.
	 */
	public static final int EXECA_AGENT_SORT_ORDER_DESCRIPTION = 1;
	public static final int EXECA_AGENT_SORT_ORDER_HOSTNAME = 2;

	/**
	 * Encodes a value as the content of a single-quoted JavaScript string literal embedded in an HTML attribute
	 */
	private static String toJsStringContent(String s){
		// Returns an empty string for null, so callers can pass a missing host.
		if (s == null) return "";
		StringBuilder sb = new StringBuilder(s.length());
		for (int i=0; i<s.length(); i++){
			char c = s.charAt(i);
			// Only letters, digits, dot, hyphen, underscore and colon pass unchanged, which covers
			// ordinary host names and IPv4 or port notation.
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '.' || c == '-' || c == '_' || c == ':'){
				sb.append(c);
			} else {
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		return sb.toString();
	}

	/**
	 * Renders the exec agent network configuration popup. The header writes the inline script
	 * functions that the page's links call, and displayStandardTicket renders one license ticket as an
	 * HTML table.
	 */
	
	private void htmlHeader(HttpRequest request, HttpResponse response)  throws IOException {
		WebAdminLib.printWebletHtmlHeader(request, response, "Exec Agent Network Configuration");

		// All popup helpers are defined in this one script block, so the links and onclick
		// handlers drawn later in the page can call them.
		response.println("<script type=\"text/javascript\">");
		response.println("<!--");
		
		// Focus is pulled to the popup only when tsp is empty. When it is set, focus is left where
		// it is.
		if(request.getParameterString("tsp").length() == 0) {
			response.println("window.focus();");
		}
		// The helpers assign the window handle to the global F and do not use it afterwards.
		response.println("function PopupWindowAboutProxySniffer() {");
		response.println("F = window.open(\"/syteto/webadmininterface/PopupAboutProxySniffer\", \"About\", \"width=620,height=680,resizable=yes,scrollbars=yes\");");
		response.println("}");
		response.println("function PopupHelp() {");
		response.println("F = window.open(\"/syteto/webadmininterface/htdocs/helpExecAgentConfig.html\", \"Help\", \"width=590,height=590,resizable=yes,scrollbars=yes\");");
		response.println("}");
		response.println("function PopupHelpUploadLicense() {");
		response.println("F = window.open(\"/syteto/webadmininterface/htdocs/helpExecAgentUploadLicense.html\", \"Help\", \"width=590,height=590,resizable=yes,scrollbars=yes\");");
		response.println("}");
		response.println("function PopupNotImplemented() {");
		response.println("F = window.open(\"/syteto/webadmininterface/htdocs/PopupNotImplemented.html\", \"NotImplemented\", \"width=400,height=200,resizable=yes\");");
		response.println("}");
		response.println("function PopupEC2Config() {");
		response.println("F = window.open(\"/syteto/webadmininterface/EC2ConfigWeblet\", \"EC2Config\", \"width=1120,height=760,resizable=yes,scrollbars=yes\");");
		response.println("}");
		response.println("function MonitorInstance(amiDnsName) {");
		// The window name includes the time at which the page was rendered. Every click from this
		// page reuses one window, but a reloaded page opens a fresh one. escape() keeps the
		// monitor query inside the target parameter instead of it becoming parameters of the
		// redirect weblet.
		response.println("F = window.open(\"/syteto/webadmininterface/GenericRedirectWeblet?target=http://\" + amiDnsName + escape(\"/index.html?timePeriodSeconds=300&timeZone=GMT&autoUpdate=1\"), \"MonitorInstance" + System.currentTimeMillis() + "\", "
				+ "\"width=1100,height=700,resizable=yes,scrollbars=yes,menubar=yes,status=yes,toolbar=yes,location=yes\");");
		response.println("}");
		// Moves focus back to the opener when it is still open, then closes this popup.
		response.println("function PopupWindowClose() {");
		response.println("if (window.opener && !window.opener.closed) window.opener.focus();");
		response.println("window.close();");
		response.println("}");
		
		
		
		response.println("function PopupGCL() {");
		// The target goes Base64-encoded in targetB64, so the URL's characters need no query
		// escaping.
		response.println("F = window.open(\"/syteto/webadmininterface/GenericRedirectWeblet?targetB64=" + Base64Encoder.encodeForCGI("http://www.loadgen-cloud.example") + "\", \"GCL" + System.currentTimeMillis() + "\", "
				+ "\"width=1100,height=700,resizable=yes,scrollbars=yes,menubar=yes,status=yes,toolbar=yes,location=yes\");");
		response.println("}");

		
		// The log popup always uses the same window name, so a second click reuses the open log
		// window.
		response.println("function PopupWindowDisplayLogOutput(connectDataItemId) {");
		response.println("F = window.open(\"/syteto/webadmininterface/PopupDirectoryNavigatorExecAgentDisplayLogOutputWeblet?"
				+ "connectDataItemId=\" + connectDataItemId" 
				+ ", \"ExecAgentLogOutput\", \"width=1100,height=600,resizable=yes,scrollbars=yes\");");
		// Returning false stops the link's own href from being followed after the popup opens.
		response.println("return false;");
		response.println("}");

		response.println("function setExecAgentWaitHint(execAgentId) {");
		// Java "\\\"" emits \" so the quotes survive inside the single-quoted JS string. The
		// element id built here must match the ids written for each exec agent row.
		response.println("document.getElementById('ExecAgent' + execAgentId + 'WaitHint').innerHTML = '&nbsp;<FONT COLOR=\\\"RED\\\"><B>Wait ...</B></FONT>&nbsp;';");
		response.println("}");

		
		
		response.println("// -->");
		response.println("</script>");
		
		
		response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
		// The title used here matches the one passed to the shared header above.
		response.println("<TD NOWRAP>" + WebAdminLib.formatLogoAndTitle("Exec Agent Network Configuration") + "</TD>");
		
		// The extra logo link is shown only for demo keys.
		if(key.isOnlyDemo()) {
			// Adds a spacer and a logo link, and the icon table further right is drawn the same
			// way in both cases.
			response.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=40 HEIGHT=1 BORDER=0></TD>");
			response.println("<TD NOWRAP><A HREF=\"javascript:PopupGCL()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/GCLlogo_92x35.gif\" WIDTH=92 HEIGHT=35 BORDER=0 TITLE=\"Further Information about renting Load Generators in the Cloud\"></A></TD>");
		}
		
		
		response.println("<TD NOWRAP WIDTH=100% ALIGN=RIGHT>");
		response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
		response.println("<TR>");
		response.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupHelp()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/help.gif\" WIDTH=31 HEIGHT=19 BORDER=0 TITLE=\"Help\"></A></TD>");
		response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=28 HEIGHT=1></TD>");
		
		// Import and export link back to this same request path with an action parameter.
		response.println("<TD ALIGN=CENTER><A HREF=\"" + request.getRequest() + "?action=askImport\"><IMG SRC=\"/syteto/webadmininterface/htdocs/fileUpload.gif\" WIDTH=20 HEIGHT=20 BORDER=0 TITLE=\"Import Network Configuration\"></A></TD>");
		response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=14 HEIGHT=1></TD>");
		response.println("<TD ALIGN=CENTER><A HREF=\"" + request.getRequest() + "?action=askExport\"><IMG SRC=\"/syteto/webadmininterface/htdocs/fileDownload.gif\" WIDTH=20 HEIGHT=20 BORDER=0 TITLE=\"Export Network Configuration\"></A></TD>");
		
		response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=10 HEIGHT=1></TD>");
		// Opens the EC2 configuration weblet in its own popup.
		response.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupEC2Config()\" style=\"text-decoration:none; color:#FF9900; font-weight:bold;font-size:14pt;\">EC2</A></TD>");

		response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
		// Refresh reloads the bare path, so pending actions and selection are dropped while the
		// sort order stays, since it is held in WebAdminHashtable.
		response.println("<TD ALIGN=CENTER><A HREF=\"" + request.getRequest() + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/reload.gif\" TITLE=\"Refresh\" WIDTH=20 HEIGHT=15 BORDER=0></A></TD>");
		
		response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
		response.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupWindowClose()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/close.gif\" TITLE=\"Close\" WIDTH=18 HEIGHT=18 BORDER=0></A></TD>");
		response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
		response.println("</TR>");
		// COLSPAN=12 must match the 12 cells in the icon row and in the label row below it (icon
		// or label plus spacer, six times). Adding a button means changing both rows and this
		// span.
		response.println("<TR><TD COLSPAN=12><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=2></TD></TR>");
		response.println("<TR>");
		// The labels line up cell for cell with the icon row above, so both rows must keep the
		// same order and spacer positions.
		response.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Help</SPAN></TD>");
		response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=1></TD>");
		response.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Import</SPAN></TD>");
		response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=1></TD>");
		response.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Export</SPAN></TD>");
		
		response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=1></TD>");
		response.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Amazon EC2</SPAN></TD>");

		response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=1></TD>");
		response.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Refresh</SPAN></TD>");
		response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=1></TD>");
		response.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Close</SPAN></TD>");
		response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=1></TD>");
		response.println("</TR>");
		response.println("</TABLE>");
		response.println("</TD>");
		response.println("</TR></TABLE>");
		response.println("<HR class=\"almostBlackHR\">");
	}
	
	// --- a page with the error in red and a button back to the list
	private void inputError(HttpRequest req, HttpResponse rsp, String message) throws IOException {
		// Draws a complete page with header, escaped message, Continue button and footer, so
		// callers only need to return afterwards.
		htmlHeader(req, rsp);
		rsp.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=14><BR>");
		rsp.println("<B><FONT COLOR=\"RED\">"+Lib.toHtmlText(message)+"</FONT></B><BR>");
		rsp.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=4><BR>");
		rsp.println("<FORM style=\"display: inline\" ACTION=\""+req.getRequest()+"\" METHOD=\"POST\">");
		rsp.println("<INPUT TYPE=SUBMIT VALUE=\"Continue\">");
		rsp.println("</FORM>");
		htmlFooter(rsp);
	}

	/**
	 * Every early return in execute calls this so the shared footer closes the page.
	 */
	private void htmlFooter(HttpResponse response) {
		WebAdminLib.printHtmlFooter(response);
	}
	
	private void displayProtocolOptions(HttpResponse response, int activeProtocol) {
		// Option values are the protocol codes passed to protocolToString. Code 3 is offered only
		// when the key has SSL enabled. If activeProtocol is 3 without SSL, no option is marked
		// selected.
		response.println("<OPTION VALUE=\"1\"" + selected(activeProtocol == 1) + ">" + ExecAgentConnectDataItem.protocolToString(1) + "</OPTION>");
		// Code 2 is always offered, and only code 3 depends on the key.
		response.println("<OPTION VALUE=\"2\"" + selected(activeProtocol == 2) + ">" + ExecAgentConnectDataItem.protocolToString(2) + "</OPTION>");
		// Reads the key directly from ProxySnifferSettings, not from the key field.
		if(ProxySnifferSettings.key.isSslEnabled()) {
			response.println("<OPTION VALUE=\"3\"" + selected(activeProtocol == 3) + ">" + ExecAgentConnectDataItem.protocolToString(3) + "</OPTION>");
		}
	}
	
	/**
	 * Accepts only type 1 tickets and throws a RuntimeException for any other type, so callers
	 * must check getTicketType() first. cal is the reference date for the start and end checks.
	 */
	private String displayStandardTicket(ExecAgentTicket ticket, GregorianCalendar cal) {
		if(ticket.getTicketType() != 1) {
			throw new RuntimeException("no standard ticket");
		}
		
		// The buffer starts at 2048 characters and grows as needed.
		StringBuffer buf = new StringBuffer(2048);
		
		
		String endDateStyle = "";
		String color = "#DDDDDD";
		// A ticket without an end date gets the highlighted background.
		if(!ticket.hasRestrictTicketEndDate()) {
			color = "#FDD963";
		}
		// The row color is chosen before the table is opened, because it is set on the TABLE
		// element itself.
		buf.append("<TABLE CELLPADDING=0 CELLSPACING=0 BORDER=0 class=\"blackBorderTable\" BGCOLOR=\"" + color + "\">\r\n");

		ZoneTime.dateToShortString(new Date(ticket.getTicketCreationTime()), false);
		buf.append("<TR>\r\n");
		// Ticket number and maximum product version (major.minor) are printed as plain values,
		// without escaping.
		buf.append("<TD NOWRAP COLSPAN=2 class=\"blackBorder\"><B>Ticket ID:</B> " + ticket.getTicketNumber() + "</TD>\r\n");
		buf.append("<TD NOWRAP class=\"blackBorder\"><B>Max Product Version:</B> " + ticket.getMaxMajorPrxVersion() + "." + ticket.getMaxMinorPrxVersion() + "</TD>\r\n");
		buf.append("</TR>\r\n");

		String ticketType = "standard license";
		String remoteJobs = "yes";
		// Flag 1 switches both the type label and remote job acceptance. Flag 2 independently
		// allows the free edition.
		if(ticket.hasTicketFlag(1)) {
			ticketType = "starter package";
			remoteJobs = "no";
		}
		// freeEdition depends only on flag 2, regardless of flag 1.
		String freeEdition = "no";
		if(ticket.hasTicketFlag(2)) {
			freeEdition = "yes";
		}
		
		buf.append("<TR>\r\n");
		buf.append("<TD NOWRAP class=\"blackBorder\"><B>Ticket Type:</B> " + ticketType + "</TD>\r\n");
		buf.append("<TD NOWRAP class=\"blackBorder\"><B>Accept Remote Jobs:</B> " + remoteJobs + "</TD>\r\n");
		buf.append("<TD NOWRAP class=\"blackBorder\"><B>Accept Free Edition:</B> " + freeEdition + "</TD>\r\n");
		buf.append("</TR>\r\n");
		
		
		// Each date shows as day, short month name and year.
		String startDateStyle = "";
		String startDate = "[no start date]";
		if(ticket.hasRestrictTicketStartDate()) {
			// The month value indexes MONTH_SHORT_STRING directly, so it must lie within that
			// array's bounds.
			startDate = "" + ticket.getTicketStartDay() + " " + ZoneTime.MONTH_SHORT_STRING[ticket.getTicketStartMonth()] + " " + ticket.getTicketStartYear();
			// A start or end date that fails the check against cal gets a red cell background.
			if(!ExecAgentTicketLoader.ticketStartDateValid(ticket, cal)) {
				startDateStyle = " BGCOLOR=\"#EEA9A9\"";
			}
		}
		// Without an end date restriction, the end date shows as never.
		String endDate = "never";
		if(ticket.hasRestrictTicketEndDate()) {
			endDate = "" + ticket.getTicketEndDay() + " " + ZoneTime.MONTH_SHORT_STRING[ticket.getTicketEndMonth()] + " " + ticket.getTicketEndYear();
			// The end date is checked against the same cal as the start date.
			if(!ExecAgentTicketLoader.ticketEndDateValid(ticket, cal)) {
				endDateStyle = " BGCOLOR=\"#EEA9A9\"";
			}
		}

		buf.append("<TR>\r\n");
		// Both date strings go through toHtmlText, and the style strings supply the red background
		// when a check failed.
		buf.append("<TD NOWRAP" + startDateStyle + " class=\"blackBorder\"><B>Ticket Start Date:</B> " + Lib.toHtmlText(startDate) + "</TD>\r\n");
		buf.append("<TD NOWRAP COLSPAN=2" + endDateStyle + " class=\"blackBorder\"><B>Ticket End Date:</B> " + Lib.toHtmlText(endDate) + "</TD>\r\n");
		buf.append("</TR>\r\n");
		
		String agentHostStr = "&quot;" + Lib.toHtmlText(ticket.getExecAgentIpOrHost()) + "&quot;";
		// An empty host means the ticket is not bound to one agent address.
		if(ticket.getExecAgentIpOrHost().length() == 0) {
			// The generic label replaces the quoted empty host.
			agentHostStr = "<FONT COLOR=\"RED\">generic</FONT>";
		}
		String portStr = "" + ticket.getExecAgentPort();
		// -1 is the sentinel for no port restriction.
		if(ticket.getExecAgentPort() == -1) {
			// The red text marks that the ticket is not bound to a port.
			portStr = "<FONT COLOR=\"RED\">any port(s)</FONT>";
		}
		
		// Any other value, including 0, is printed as the number itself.
		String maxUsersStr = "" + ticket.getMaxUsers();
		// -1 is the sentinel for no user limit.
		if(ticket.getMaxUsers() == -1) {
			maxUsersStr = "<FONT COLOR=\"RED\">unlimited</FONT>";
		}
		String maxTestDurationStr = "unlimited";
		if(ticket.getMaxTestDuration() != -1) {
			// Integer division drops the remainder. For example, 5400 shows as 90 minutes and 90
			// shows as 1 minute. Only -1 means unlimited.
			maxTestDurationStr = "" + (ticket.getMaxTestDuration() / 60) + " minutes per job";
		}
		String maxCumulatedTrafficStr = "unlimited";
		// Unlike the other limits, any value of zero or below shows as unlimited, not just -1.
		if(ticket.getMaxCumulatedTraffic() > 0) {
			// For example 2048 shows as 2048 MB.
			maxCumulatedTrafficStr = "" + ticket.getMaxCumulatedTraffic() + " MB";
		}
		buf.append("<TR>\r\n");
		buf.append("<TD NOWRAP class=\"blackBorder\"><B>Max Users:</B> " + maxUsersStr + "</TD>\r\n");
		buf.append("<TD NOWRAP class=\"blackBorder\"><B>Max Test Duration:</B> " + maxTestDurationStr + "</TD>\r\n");
		buf.append("<TD NOWRAP class=\"blackBorder\"><B>Max Cumulated Traffic:</B> " + maxCumulatedTrafficStr + "</TD>\r\n");
		buf.append("</TR>\r\n");

		buf.append("<TR>\r\n");
		// Company and comment are free text and go through toHtmlText before being written into
		// the markup.
		buf.append("<TD NOWRAP COLSPAN=3 class=\"blackBorder\"><B>Issued For Company:</B> " + Lib.toHtmlText(ticket.getIssuedForCompany()) + "</TD>\r\n");
		buf.append("</TR>\r\n");

		buf.append("<TR>\r\n");
		// The table always has six rows, and columns 2 and 3 are merged where a value needs more
		// room.
		buf.append("<TD NOWRAP COLSPAN=3 class=\"blackBorder\"><B>Ticket Comment:</B> " + Lib.toHtmlText(ticket.getComment()) + "</TD>\r\n");
		buf.append("</TR>\r\n");

		buf.append("</TABLE>\r\n");
		
		return buf.toString();
	}



    /**
     * Renders only tickets of type 3 as an HTML table; any other type throws before any output is
     * built.
     */
    private String displayServiceProviderLicenseTicket(ExecAgentTicket theTicket)
    {
        // The check runs before the buffer is created, so a wrong type produces no partial HTML.
        if (theTicket.getTicketType() != 3){
            throw new RuntimeException("no service provider ticket");
        }

        StringBuffer htmlPart = new StringBuffer(2048);
        htmlPart.append("<TABLE CELLPADDING=3 CELLSPACING=1 BORDER=1 BGCOLOR=\"" + "#95F3AD" + "\">\r\n");

        // The creation time is formatted by ZoneTime, unlike displayStandardTicket, which does not
        // show it.
        String creationTime = ZoneTime.dateToShortString(new Date(theTicket.getTicketCreationTime()),false);
        htmlPart.append("<TR>\r\n");
        htmlPart.append("<TD NOWRAP><B>Ticket ID:</B> " + theTicket.getTicketNumber() + "</TD>\r\n");
        htmlPart.append("<TD NOWRAP><B>Created:</B> " + creationTime + "</TD>\r\n");
        htmlPart.append("<TD NOWRAP><B>Max Product Version:</B> " + theTicket.getMaxMajorPrxVersion() + "." + theTicket.getMaxMinorPrxVersion() + "</TD>\r\n");
        htmlPart.append("</TR>\r\n");
        // The extra-billed row appears only for such tickets and shows the reseller ID without
        // escaping.
        if (theTicket.isExtraBilledTicket() == true){
            htmlPart.append("<TR BGCOLOR=\"" + "#DCFFE5" + "\">\r\n");
            htmlPart.append("<TD NOWRAP COLSPAN=3><B><FONT COLOR=\"RED\">Extra Billed:</B></FONT> yes&nbsp;&nbsp;(reseller Id = " + theTicket.getExtraBilledTicketResellerId() + ")</TD>\r\n");
            htmlPart.append("</TR>\r\n");
        }

        String serviceProvider = theTicket.getTicketServiceProvider();
        // An empty provider name shows as a row of dashes, so the cell is never blank.
        if (serviceProvider.length() == 0){
            serviceProvider = "-----";
        }
        htmlPart.append("<TR>\r\n");
        // The type label comes from ExecAgentTicket.ticketTypeToString, which for tickets reaching
        // this point is always given type 3.
        htmlPart.append("<TD NOWRAP><B>Ticket Type:</B> " + ExecAgentTicket.ticketTypeToString(theTicket.getTicketType()) + "</TD>\r\n");
        // The table has three columns, so the provider cell spans two when no cluster-name cell
        // follows it and one when it does.
        int arg = 2;
        // The cluster name cell is added only when a name is set, which is also what sets the span
        // above to 1.
        if (theTicket.getExecAgentClusterName().length() > 0){
            arg = 1;
        }
        htmlPart.append("<TD NOWRAP COLSPAN=" + arg + "><B>Ticket Service Provider:</B> " + Lib.toHtmlText(serviceProvider) + "</TD>\r\n");

        if (theTicket.getExecAgentClusterName().length() > 0){
            htmlPart.append("<TD NOWRAP><B>Service Cluster Name:</B> " + Lib.toHtmlText(theTicket.getExecAgentClusterName()) + "</TD>\r\n");
        }
        htmlPart.append("</TR>\r\n");

        // Only the end date is checked for expiry here, while the start date is shown without any
        // check.
        String startDate = "[no start date]";
        if (theTicket.hasRestrictTicketStartDate() == true)
        startDate = "" + theTicket.getTicketStartDay() + " " + ZoneTime.MONTH_SHORT_STRING[theTicket.getTicketStartMonth()] + " " + theTicket.getTicketStartYear();
        String endDate = "never";
        String endDateColor = "";
        if (theTicket.hasRestrictTicketEndDate() == true){
            // The same month value indexes MONTH_SHORT_STRING and is passed to GregorianCalendar,
            // which counts months from 0.
            endDate = "" + theTicket.getTicketEndDay() + " " + ZoneTime.MONTH_SHORT_STRING[theTicket.getTicketEndMonth()] + " " + theTicket.getTicketEndYear();
            // The ticket counts as valid through the whole end day, so expiry is measured at
            // 23:59:59 of that day and compared with the current time in the default zone.
            GregorianCalendar gc1 = new GregorianCalendar(theTicket.getTicketEndYear(),
                    theTicket.getTicketEndMonth(),theTicket.getTicketEndDay(),
                    23,59,59);
            // The current time is taken in the default time zone, and the end calendar is built in
            // the JVM default zone as well, so both sides use the same zone.
            GregorianCalendar gc2 = ZoneTime.getGregorianCalendar(ZoneTime.currentDate(), ZoneTime.getDefaultTimeZone());
            // A negative compareTo means the end of the last valid day is already past, so the end
            // cell gets the red background.
            if (gc1.compareTo(gc2) < 0){
                // ticket expired
                endDateColor = " BGCOLOR=\"" + "#EEA9A9" + "\"";                          
            }
        }
        htmlPart.append("<TR>\r\n");
        htmlPart.append("<TD NOWRAP><B>Ticket Start Date:</B> " + Lib.toHtmlText(startDate) + "</TD>\r\n");
        // endDateColor is empty unless expired, so the cell keeps the table's green background.
        htmlPart.append("<TD NOWRAP COLSPAN=2" + endDateColor + "><B>Ticket End Date:</B> " + Lib.toHtmlText(endDate) + "</TD>\r\n");
        htmlPart.append("</TR>\r\n");

        
        // The host is escaped and wrapped in quotes; an empty host means the ticket is not bound
        // to a host.
        String ag = "&quot;" + Lib.toHtmlText(theTicket.getExecAgentIpOrHost()) + "&quot;";
        // The red generic label replaces the quoted empty host.
        if (theTicket.getExecAgentIpOrHost().length() == 0){
            ag = "<FONT COLOR=\"RED\">generic</FONT>";
        }
        String agentPort = "" + theTicket.getExecAgentPort();
        // -1 stands for no port restriction, as in displayStandardTicket.
        if (theTicket.getExecAgentPort() == -1){
            agentPort = "<FONT COLOR=\"RED\">any port(s)</FONT>";
        }
        htmlPart.append("<TR>\r\n");
        htmlPart.append("<TD NOWRAP><B>Bound to Host:</B> " + ag + "</TD>\r\n");
        htmlPart.append("<TD NOWRAP COLSPAN=2><B>Bound to Exec Agent Port:</B> " + agentPort + "</TD>\r\n");
        htmlPart.append("</TR>\r\n");
        
        String maxUsers = "" + theTicket.getMaxUsers();
        // -1 stands for no user limit. Zero or other values are printed as numbers.
        if (theTicket.getMaxUsers() == -1){
            maxUsers = "<FONT COLOR=\"RED\">unlimited</FONT>";
        }
        String maxTestDuration = "unlimited";
        // Only -1 means unlimited; zero shows as 0 minutes per job.
        if (theTicket.getMaxTestDuration() != -1){
            // Integer division by 60 truncates, for example 150 gives 2 minutes.
            maxTestDuration = "" + (theTicket.getMaxTestDuration() / 60) + " minutes per job";
        }
        String maxCumulatedTraffic = "unlimited";
        // Unlike the other limits, which treat only -1 as unlimited, here zero and any negative
        // value both show as unlimited.
        if (theTicket.getMaxCumulatedTraffic() > 0){
            maxCumulatedTraffic = "" + theTicket.getMaxCumulatedTraffic() + " MB";
        }
        htmlPart.append("<TR>\r\n");
        htmlPart.append("<TD NOWRAP><B>Max Users:</B> " + maxUsers + "</TD>\r\n");
        htmlPart.append("<TD NOWRAP><B>Max Test Duration:</B> " + maxTestDuration + "</TD>\r\n");
        htmlPart.append("<TD NOWRAP><B>Max Cumulated Traffic:</B> " + maxCumulatedTraffic + "</TD>\r\n");
        htmlPart.append("</TR>\r\n");

        htmlPart.append("<TR>\r\n");
        htmlPart.append("<TD NOWRAP COLSPAN=3><B>Issued For Company:</B> " + Lib.toHtmlText(theTicket.getIssuedForCompany()) + "</TD>\r\n");
        htmlPart.append("</TR>\r\n");


        htmlPart.append("<TR>\r\n");
        htmlPart.append("<TD NOWRAP COLSPAN=3><B>Ticket Comment:</B> " + Lib.toHtmlText(theTicket.getComment()) + "</TD>\r\n");
        htmlPart.append("</TR>\r\n");


        htmlPart.append("</TABLE>\r\n");
        
        // The returned HTML is printed by the callers after the ticket or in the modify view.
        return htmlPart.toString();
    }

    private static String selected(boolean b){
        // Returns the attribute with a leading space so it can be appended directly after a VALUE
        // attribute.
        if (b == true){
            return (" SELECTED");
        }else{
            return ("");
        }
    }

    private static String selectExportCluster(ExecAgentClusterData[] list, String elementName, long selected){
        // Returns the complete select element as one string, which the caller places inside a
        // table cell.
        StringBuffer ret = new StringBuffer();
        // Focusing the list checks the second exportOption radio button, so the page must have a
        // form named exportForm with that radio group.
        ret.append("<SELECT NAME=\"" + elementName + "\" SIZE=\"1\" onFocus=\"document.exportForm.exportOption[1].checked=true;\">");
        for (int ii=0; ii<list.length; ii++){
            // An option is marked selected only when its cluster ID equals the given ID; if none
            // match, the browser shows the first option.
            ret.append("<OPTION VALUE=\"" + list[ii].getClusterId() + "\"" + selected(selected == list[ii].getClusterId()) + ">" +
                    Lib.toHtmlText(list[ii].getClusterName()) + "</OPTION>");
        }
        // An empty list gives an empty select, though askExport calls this only when clusters
        // exist.
        ret.append("</SELECT>");
        return ret.toString();
    }

    /**
     * Used by the export form, whose chosen order arrives as exportExecAgentSortOrder at the
     * export weblet.
     */
    private static String selectExecAgentSortOrder(String elementName, int sortOrder){
        StringBuffer ret = new StringBuffer();
        ret.append("<SELECT NAME=\"" + elementName + "\" SIZE=\"1\">");
        ret.append("<OPTION VALUE=\"1\"" + 
                selected(sortOrder == 1) + ">by Description</OPTION>");
        ret.append("<OPTION VALUE=\"2\"" + 
                selected(sortOrder == 2) + ">by Host</OPTION>");
        ret.append("</SELECT>");
        return ret.toString();
    }
    
    /**
     * Converts a wildcard pattern to a regex: "*" becomes ".*", "?" becomes ".", and every other
     * character is quoted, so it matches only itself: "web?.*" matches "web1.x", "(1)" matches "(1)".
     */
    public static String convertPatternToRegex(String pattern)
    {
        // An empty pattern yields an empty regex, which with matches() selects only empty strings,
        // so an empty description box in the multiple delete selects no ordinary agent.
        StringBuffer ret = new StringBuffer();
        for (int ii=0; ii<pattern.length(); ii++){
            char ch = pattern.charAt(ii);
            // A run such as ** gives .*.*, which matches the same strings as a single star.
            if (ch == '*'){
                ret.append(".*");
            }else if (ch == '?'){
                ret.append(".");
            }else {
                // Each character is quoted on its own, so for example a dot becomes \Q.\E and
                // matches only a literal dot, and regex syntax typed by a user has no effect.
                ret.append(Pattern.quote(String.valueOf(ch)));
            }
        }
        return ret.toString();
    }
    
    /**
     * Applies the import in a fixed order: delete all, delete agents, delete clusters, add agents,
     * add clusters. Agents must exist before clusters are added, because members are resolved
     * against the agent list.
     */
    public static void importNetworkConfiguration(Reader input) throws IOException {
        // begin import
        ExecAgentImportReader importFile = new ExecAgentImportReader(input);
        // execute reads the whole command file before either list is loaded, so a parse failure
        // throws before anything is changed or written.
        importFile.execute();
        // Both lists are loaded from disk after parsing, and the agent list is changed only in
        // memory until step 6 hands it to WebAdmin.
        ExecAgentConnectDataList agentList = new ExecAgentConnectDataList();
        ExecAgentConnectDataList.readFromDisk(agentList);
        ExecAgentClusterList clusterList = new ExecAgentClusterList();
        ExecAgentClusterList.readFromDisk(clusterList);
        
        // step 1: delete everything first
        if (importFile.getDoDeleteAll() == true){
            clusterList.removeAllClusters();
            // The cluster file is written at once, even though the remaining steps follow.
            clusterList.writeToTextFile();
            // The agent list is emptied only in memory here, while the cluster file has already
            // been written.
            agentList.deleteAllDataItems();
        }
        
        // step 2: delete command
        ExecAgentConnectDataItem[] delete_list;
        boolean listChanged = false;
        // Each entry of this vector is a description pattern given to getDataItems, which returns
        // every matching agent.
        Vector v = importFile.getDeleteExecAgentVector();
        for (int ii=0; ii<v.size(); ii++){
            delete_list = agentList.getDataItems((String)v.elementAt(ii));
            for (int jj=0; jj<delete_list.length; jj++){
                // Deleting by ID while iterating over the returned array does not disturb the
                // loop.
                agentList.deleteDataItem(delete_list[jj].getId());
                // Each deleted agent is also removed from every cluster, so no member is left
                // referring to a missing agent ID.
                clusterList.removeExecAgentFromClusters(delete_list[jj].getId());
                listChanged = true;
            }
        }
        // The cluster file is written only if at least one agent was deleted.
        if (listChanged == true){
            clusterList.writeToTextFile();
        }

        // step 3: delete cluster
        ExecAgentClusterData[] cluster_list;
        listChanged = false;
        v = importFile.getDeleteClusterVector();
        for (int ii=0; ii<v.size(); ii++){
            // Each entry is a cluster name pattern, and every matching cluster is removed. Their
            // memberships leave with them.
            cluster_list = clusterList.getClusters((String)v.elementAt(ii));
            for (int jj=0; jj<cluster_list.length; jj++){
                clusterList.removeCluster(cluster_list[jj].getClusterId());
                listChanged = true;
            }
        }
        if (listChanged == true){
            clusterList.writeToTextFile();
        }
        
        // step 4: add exec agents
        v = importFile.getAddExecAgentVector();
        for (int ii=0; ii<v.size(); ii++){
            ExecAgentConnectDataItem item = (ExecAgentConnectDataItem)v.elementAt(ii);
            // The reader refuses entries with a blank description or host, or a port outside 1 to 65535.
            if (item.getDescription().trim().length() == 0 ||
                item.getAgentHost().trim().length() == 0 ||
                item.getAgentPort() <= 0 || item.getAgentPort() >= 65536){
                continue;
            }
            // An existing agent is matched by host and port, not by description, so an import can
            // rename an agent while keeping its ID.
            ExecAgentConnectDataItem existing_item = agentList.getDataItem(item.getAgentHost(), item.getAgentPort());
            if (existing_item != null){
                // An agent with the same host and port keeps its existing ID, so the cluster memberships
                // that refer to it stay valid.
                item.setId(existing_item.getId());
                agentList.updateDataIten(item);
            }else{
                // The ID map is fetched again for each new agent, so it includes the agents added
                // earlier in this loop. For example, if now is 1000 and IDs 1000 and 1001 exist,
                // the new ID becomes 1002.
                HashMap table = agentList.getDataItemListIdMap();
                // A new ID starts from the current time and is raised by one until it is not in
                // the ID map.
                item.setId(System.currentTimeMillis());
                while (table.containsKey(new Long(item.getId()))){
                    item.setId(item.getId()+1);
                }
                agentList.addDataItem(item);
            }
        }
        
        // step 5: add cluster
        //   5a: add cluster if new or delete all members if existing
        listChanged = false;
        // Maps each cluster name to a map from member description to its Float load factor.
        HashMap clusterTable = importFile.getAddClusterMap();
        // This map is taken after step 4, so members can refer to agents added by this import.
        HashMap agentTable = agentList.getDataItemListDescriptionMap();
        HashMap memberTable;
        String[] clusterKeyList = new String[0];
        // toArray with an empty typed array returns a correctly sized String array.
        clusterKeyList = (String[])(clusterTable.keySet().toArray(clusterKeyList));
        // Case-insensitive sorting gives a fixed order for creating clusters and assigning IDs.
        Arrays.sort(clusterKeyList, String.CASE_INSENSITIVE_ORDER);
        for (int ii=0; ii<clusterKeyList.length; ii++){
            // A blank cluster name is neither created nor counted as a change.
            if (clusterKeyList[ii].trim().length() == 0){
                // skip blank cluster names
                continue;
            }
            // Any non-blank cluster in the import marks the file for rewriting.
            listChanged = true;
            boolean newCluster = false;
            // An existing cluster is looked up by exact name, keeps its ID and loses all its
            // members, so the file's member list replaces the old one completely.
            ExecAgentClusterData clusterData = clusterList.getCluster(clusterKeyList[ii]);
            if (clusterData != null){
                // cluster exists, delete all members
                clusterData.removeAllMembers();
            }else{
                // The cluster ID is taken from the current time, like agent IDs.
                clusterData = new ExecAgentClusterData(System.currentTimeMillis(), clusterKeyList[ii]);
                // Same collision rule as for agent IDs: the ID is raised by one until no cluster
                // uses it.
                while (clusterList.getCluster(clusterData.getClusterId()) != null){
                    clusterData.setClusterId(clusterData.getClusterId() + 1);
                }
                // newCluster marks that the cluster must still be added to the list after its
                // members are filled in.
                newCluster = true;
            }
            // register all member to the cluster
            memberTable = (HashMap)clusterTable.get(clusterKeyList[ii]);
            // Member descriptions are sorted without regard to case, so members are added in a
            // fixed order.
            String[] memberKeyList = new String[0];
            memberKeyList = (String[])(memberTable.keySet().toArray(memberKeyList));
            Arrays.sort(memberKeyList, String.CASE_INSENSITIVE_ORDER);
            for (int jj=0; jj<memberKeyList.length; jj++){
                // agentTable is keyed by description, so a member names its agent by the agent's
                // description as it stands after step 4.
                ExecAgentConnectDataItem agentDataItem = (ExecAgentConnectDataItem)agentTable.get(memberKeyList[jj]);
                // Members whose description matches no agent are dropped without notice.
                if (agentDataItem != null){
                    // The member's load factor comes from the import file, not from the agent
                    // entry.
                    clusterData.addMember(new ExecAgentClusterDataMember(clusterData.getClusterId(), agentDataItem.getId(), ((Float)memberTable.get(memberKeyList[jj])).floatValue()));
                }
            }
            if (newCluster == true){
                // A new cluster is added to the list only after its members are filled in.
                clusterList.addCluster(clusterData);
            }
        }
        // end of step 5 - save cluster file
        if (listChanged == true){
            // Written once for all clusters, and only when at least one non-blank cluster name was
            // processed.
            clusterList.writeToTextFile();
        }
        
        // step 6: publish the new agent list
        WebAdmin.setExecAgentConnectDataList(agentList);
        // The stored agent ID is dropped because it may refer to an agent this import deleted.
        WebAdminHashtable.removeAttribute("LoadTestExecAgentId");

        // Closing the reader is left to the end, after the lists have been handed on.
        importFile.close();
    }

}
