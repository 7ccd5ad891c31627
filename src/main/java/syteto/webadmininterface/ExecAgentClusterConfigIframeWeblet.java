/*
 * Serves one iframe page that manages exec agent clusters: each request reads the clusters and the
 * exec agents from disk anew, applies its action, then renders. The actions run in a fixed order:
 * add or update first, then delete, then the delete question or the edit form, and last the
 * cluster list sorted by name. Add, update and delete write the cluster list back to its text file
 * and clear the action, so the same request ends with the plain list. An input error or the delete
 * question ends the page early, with no list.
 */
package syteto.webadmininterface;

import java.util.HashMap;

import syteto.execagent.ExecAgentClusterData;
import syteto.execagent.ExecAgentClusterDataMember;
import syteto.execagent.ExecAgentClusterList;
import syteto.execagent.ExecAgentConnectDataItem;
import syteto.execagent.ExecAgentConnectDataList;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.utils.Lib;

/**
 * The "Exec Agent Clusters" frame of the exec agent network configuration
 * (PopupDirectoryNavigatorExecAgentConfigWeblet): lists the clusters of execAgentCluster.dat with
 * their members, and defines, modifies (name and members, chosen from the exec agents of
 * execAgent.dat), tests and deletes them (?action=askAdd, add, modify, update, startDelete, delete;
 * clusterId, clusterName, member_&lt;exec agent id&gt;).
 */
public class ExecAgentClusterConfigIframeWeblet implements HttpdWebletInterface {

	public void execute(HttpRequest req, HttpResponse rsp, HttpdProperties cfg) throws Exception {
		String action = req.getParameterString("action");
		long clusterId = req.getParameterAsLong("clusterId");
		String clusterName = req.getParameterString("clusterName").trim();
		ExecAgentClusterList clusterList = new ExecAgentClusterList();
		ExecAgentClusterList.readFromDisk(clusterList);
		ExecAgentConnectDataList dataList = new ExecAgentConnectDataList();
		ExecAgentConnectDataList.readFromDisk(dataList);
		ExecAgentConnectDataItem[] agents = dataList.getDataItemList();
		// Sorting the agents here fixes the order of the member checkboxes in the form.
		ExecAgentConnectDataItem.sortByDescriptionIgnoreCase(agents);
		// cluster is the one chosen by clusterId, or null; update, modify, startDelete and delete
		// each act only when it is not null, otherwise the request just shows the list.
		ExecAgentClusterData cluster = clusterList.getCluster(clusterId);

		WebAdminLib.printIframeHtmlHeader(req, rsp);
		rsp.println("<script type=\"text/javascript\">");
		rsp.println("<!--");
		rsp.println("function PopupPingCluster(clusterId) {");
		rsp.println("F = window.open(\"/syteto/webadmininterface/PopupDirectoryNavigatorExecAgentPingClusterWeblet?selectClusterId=\" + clusterId, \"PingCluster\" + clusterId, \"width=900,height=600,resizable=yes,scrollbars=yes\");");
		rsp.println("}");
		rsp.println("// -->");
		rsp.println("</script>");

		// ADD or UPDATE - the name must be set and be unique
		if (action.equalsIgnoreCase("add") || (action.equalsIgnoreCase("update") && cluster != null)) {
			// A cluster that already holds the wanted name is an error only if it is a different
			// one, so an update may keep its own name; an empty name is always refused. Returning
			// here writes nothing to disk.
			ExecAgentClusterData sameName = clusterList.getCluster(clusterName);
			if (clusterName.length() == 0 || (sameName != null && sameName != cluster)) {
				rsp.println("<B><FONT COLOR=\"RED\">Input Error: " + (clusterName.length() == 0 ? "the Cluster must have a Name" : "another Cluster with the same Name is already defined - choose a different Name") + "</FONT></B><BR>");
				rsp.println("<FORM style=\"display: inline\" ACTION=\"" + req.getRequest() + "\" METHOD=\"GET\"><INPUT TYPE=SUBMIT VALUE=\"Continue\"></FORM>");
				WebAdminLib.printHtmlFooter(rsp);
				return;
			}
			if (cluster == null) {
				// A new id starts at the current time in milliseconds and counts up past every id
				// in use, e.g. if 5000 and 5001 are taken it becomes 5002.
				long id = System.currentTimeMillis();
				while (clusterList.getCluster(id) != null) id++;
				cluster = new ExecAgentClusterData(id, clusterName);
				clusterList.addCluster(cluster);
			}
			// Needed for an update, where the cluster exists and its name may have changed; for a
			// new cluster it repeats the constructor's name.
			cluster.setClusterName(clusterName);

			// members keep their load factor; new members get the load factor of their exec agent
			HashMap<Long, ExecAgentClusterDataMember> oldMembers = new HashMap<Long, ExecAgentClusterDataMember>();
			// The membership is rebuilt from the checked member_<id> boxes: a member that stays
			// checked keeps its object and load factor, an unchecked one is dropped, and so is any
			// member whose exec agent is no longer in the agent list, since only listed agents are
			// visited.
			ExecAgentClusterDataMember[] members = cluster.getMembers();
			for (int i = 0; i < members.length; i++) oldMembers.put(Long.valueOf(members[i].getExecAgentId()), members[i]);
			cluster.removeAllMembers();
			for (int i = 0; i < agents.length; i++) {
				if (req.getParameter("member_" + agents[i].getId()) == null) continue;
				ExecAgentClusterDataMember member = oldMembers.get(Long.valueOf(agents[i].getId()));
				cluster.addMember(member != null ? member : new ExecAgentClusterDataMember(cluster.getClusterId(), agents[i].getId(), agents[i].getLoadFactor()));
			}
			clusterList.writeToTextFile();
			// Clearing the action makes every later branch skip, so the response is just the
			// updated list.
			action = "";
		}

		// DELETE - Execute
		if (action.equalsIgnoreCase("delete") && cluster != null) {
			clusterList.removeCluster(clusterId);
			clusterList.writeToTextFile();
			// Clearing cluster skips the form branch and leaves no row highlighted for the removed
			// cluster.
			cluster = null;
			action = "";
		}

		// DELETE - Ask and confirm
		if (action.equalsIgnoreCase("startDelete") && cluster != null) {
			// The confirmation posts action=delete with the same clusterId; the No button reloads
			// the frame without parameters, which shows the list.
			rsp.println("<B>Delete Cluster <FONT COLOR=\"RED\">" + Lib.toHtmlText(cluster.getClusterName()) + "</FONT> ?</B><P>");
			rsp.println("<FORM style=\"display: inline\" ACTION=\"" + req.getRequest() + "\" METHOD=\"POST\">");
			rsp.println("<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"delete\">");
			rsp.println("<INPUT TYPE=HIDDEN NAME=\"clusterId\" VALUE=\"" + clusterId + "\">");
			rsp.println("<INPUT TYPE=\"SUBMIT\" VALUE=\"Yes\">");
			rsp.println("</FORM>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
			rsp.println("<FORM style=\"display: inline\" ACTION=\"" + req.getRequest() + "\" METHOD=\"GET\"><INPUT TYPE=\"SUBMIT\" VALUE=\"No / Abort\"></FORM>");
			WebAdminLib.printHtmlFooter(rsp);
			return;
		}

		// ADD or MODIFY - Form: name and members
		if (action.equalsIgnoreCase("askAdd") || (action.equalsIgnoreCase("modify") && cluster != null)) {
			rsp.println("<FORM style=\"display: inline\" ACTION=\"" + req.getRequest() + "\" METHOD=\"POST\">");
			// A null cluster means a new one, so the form posts add without clusterId; otherwise
			// update with the id of the cluster being changed.
			rsp.println("<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"" + (cluster == null ? "add" : "update") + "\">");
			if (cluster != null) rsp.println("<INPUT TYPE=HIDDEN NAME=\"clusterId\" VALUE=\"" + cluster.getClusterId() + "\">");
			rsp.println("<TABLE BORDER=0 CELLPADDING=2 CELLSPACING=1>");
			rsp.println("<TR BGCOLOR=\"#EBDDA5\"><TD NOWRAP COLSPAN=2>&nbsp;<B>" + (cluster == null ? "New Cluster" : "Modify Cluster") + "</B></TD></TR>");
			rsp.println("<TR><TD NOWRAP>Name</TD><TD NOWRAP><INPUT TYPE=TEXT SIZE=30 MAXLENGTH=200 NAME=\"clusterName\" VALUE=\"" + (cluster == null ? "" : Lib.toHtmlText(cluster.getClusterName())) + "\"></TD></TR>");
			rsp.println("<TR><TD NOWRAP VALIGN=TOP>Members</TD><TD NOWRAP>");
			if (agents.length == 0) rsp.println("<I>no Exec Agent defined</I>");
			for (int i = 0; i < agents.length; i++) {
				// Boxes start checked for the current members of the cluster being modified, and
				// unchecked for a new cluster.
				String checked = cluster != null && cluster.isMember(agents[i].getId()) ? " CHECKED" : "";
				rsp.println("<INPUT TYPE=CHECKBOX NAME=\"member_" + agents[i].getId() + "\" VALUE=\"1\"" + checked + ">" + Lib.toHtmlText(agents[i].getDescription()) + "<BR>");
			}
			rsp.println("</TD></TR>");
			rsp.println("</TABLE>");
			rsp.println("<INPUT TYPE=SUBMIT VALUE=\"" + (cluster == null ? "Add" : "Update") + "\">");
			rsp.println("</FORM>&nbsp;&nbsp;");
			rsp.println("<FORM style=\"display: inline\" ACTION=\"" + req.getRequest() + "\" METHOD=\"GET\"><INPUT TYPE=\"SUBMIT\" VALUE=\"Abort\"></FORM>");
			rsp.println("<HR class=\"almostBlackHR\">");
		}

		// List all Clusters with their members
		HashMap agentTable = dataList.getDataItemListIdMap();
		ExecAgentClusterData[] clusters = clusterList.getClusters();
		ExecAgentClusterData.sortByClusterNameIgnoreCase(clusters);
		rsp.println("<TABLE BORDER=0 CELLPADDING=2 CELLSPACING=1>");
		rsp.println("<TR BGCOLOR=\"#AAAAAA\"><TD NOWRAP><A HREF=\"" + req.getRequest() + "?action=askAdd\" TITLE=\"Add New Cluster\" style=\"background-color:#FFFFFF; text-decoration:none\"><B>&nbsp;+&nbsp;</B></A></TD>");
		rsp.println("<TD NOWRAP COLSPAN=3>&nbsp;</TD><TD NOWRAP>&nbsp;<B>Cluster</B>&nbsp;</TD><TD NOWRAP>&nbsp;<B>Members</B>&nbsp;</TD></TR>");
		for (int i = 0; i < clusters.length; i++) {
			long id = clusters[i].getClusterId();
			// The row of the cluster just added, updated or selected is highlighted in the form's
			// colour.
			String color = cluster != null && cluster.getClusterId() == id ? "#EBDDA5" : "#DDDDDD";
			rsp.println("<TR BGCOLOR=\"" + color + "\"><TD>&nbsp;</TD>");
			rsp.println("<TD NOWRAP ALIGN=CENTER VALIGN=TOP><A HREF=\"" + req.getRequest() + "?action=modify&clusterId=" + id + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/smallDetails.gif\" WIDTH=11 HEIGHT=11 BORDER=0 TITLE=\"Modify Cluster\"></A></TD>");
			rsp.println("<TD NOWRAP ALIGN=CENTER VALIGN=TOP><A HREF=\"" + req.getRequest() + "?action=startDelete&clusterId=" + id + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/smallDelete.gif\" WIDTH=11 HEIGHT=11 BORDER=0 TITLE=\"Delete Cluster\"></A></TD>");
			rsp.println("<TD NOWRAP ALIGN=CENTER VALIGN=TOP><A HREF=\"javascript:PopupPingCluster('" + id + "')\"><IMG SRC=\"/syteto/webadmininterface/htdocs/smallExecAgentTest.gif\" WIDTH=14 HEIGHT=11 BORDER=0 TITLE=\"Test Network Connection to all Cluster Members\"></A></TD>");
			rsp.println("<TD NOWRAP VALIGN=TOP>&nbsp;" + Lib.toHtmlText(clusters[i].getClusterName()) + "&nbsp;</TD>");
			rsp.print("<TD NOWRAP>");
			ExecAgentClusterDataMember[] members = clusters[i].getMembers();
			if (members.length == 0) rsp.print("&nbsp;<I>none</I>");
			for (int j = 0; j < members.length; j++) {
				// A member whose exec agent id is not in execAgent.dat any more is marked instead
				// of named.
				ExecAgentConnectDataItem agent = (ExecAgentConnectDataItem) agentTable.get(Long.valueOf(members[j].getExecAgentId()));
				rsp.print("&nbsp;" + (agent == null ? "<FONT COLOR=\"RED\">[Corrupted ID]</FONT>" : Lib.toHtmlText(agent.getDescription())) + "&nbsp;<BR>");
			}
			rsp.println("</TD></TR>");
		}
		rsp.println("</TABLE>");
		WebAdminLib.printHtmlFooter(rsp);
	}
}
