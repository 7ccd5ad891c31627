package syteto.webadmininterface;
import syteto.execagent.ExecAgentClusterData;
import syteto.execagent.ExecAgentClusterDataMember;
import syteto.execagent.ExecAgentClusterList;
import syteto.execagent.ExecAgentConnectDataItem;
import syteto.execagent.ExecAgentConnectDataList;
import syteto.execagent.ExecAgentImportReader;
import syteto.execagent.ExecAgentTicket;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.utils.Lib;
import syteto.utils.ZoneTime;
import java.io.IOException;
import java.io.Reader;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Vector;

public class PopupDirectoryNavigatorExecAgentConfigWeblet implements HttpdWebletInterface {

    /**
     * Renders only tickets of type 3 as an HTML table; any other type throws before any output is
     * built.
     */
    private String displayServiceProviderLicenseTicket(ExecAgentTicket theTicket)
    {
        if (theTicket.getTicketType() != 3){
            throw new RuntimeException("no service provider ticket");
        }

        StringBuffer htmlPart = new StringBuffer(2048);
        htmlPart.append("<TABLE CELLPADDING=3 CELLSPACING=1 BORDER=1 BGCOLOR=\"" + "#95F3AD" + "\">\r\n");

        String creationTime = ZoneTime.dateToShortString(new Date(theTicket.getTicketCreationTime()),false);
        htmlPart.append("<TR>\r\n");
        htmlPart.append("<TD NOWRAP><B>Ticket ID:</B> " + theTicket.getTicketNumber() + "</TD>\r\n");
        htmlPart.append("<TD NOWRAP><B>Created:</B> " + creationTime + "</TD>\r\n");
        htmlPart.append("<TD NOWRAP><B>Max Product Version:</B> " + theTicket.getMaxMajorPrxVersion() + "." + theTicket.getMaxMinorPrxVersion() + "</TD>\r\n");
        htmlPart.append("</TR>\r\n");
        if (theTicket.isExtraBilledTicket() == true){
            htmlPart.append("<TR BGCOLOR=\"" + "#DCFFE5" + "\">\r\n");
            htmlPart.append("<TD NOWRAP COLSPAN=3><B><FONT COLOR=\"RED\">Extra Billed:</B></FONT> yes&nbsp;&nbsp;(reseller Id = " + theTicket.getExtraBilledTicketResellerId() + ")</TD>\r\n");
            htmlPart.append("</TR>\r\n");
        }

        String serviceProvider = theTicket.getTicketServiceProvider();
        if (serviceProvider.length() == 0){
            serviceProvider = "-----";
        }
        htmlPart.append("<TR>\r\n");
        htmlPart.append("<TD NOWRAP><B>Ticket Type:</B> " + ExecAgentTicket.ticketTypeToString(theTicket.getTicketType()) + "</TD>\r\n");
        // The table has three columns, so the provider cell spans two when no cluster-name cell
        // follows it and one when it does.
        int arg = 2;
        if (theTicket.getExecAgentClusterName().length() > 0){
            arg = 1;
        }
        htmlPart.append("<TD NOWRAP COLSPAN=" + arg + "><B>Ticket Service Provider:</B> " + Lib.toHtmlText(serviceProvider) + "</TD>\r\n");

        if (theTicket.getExecAgentClusterName().length() > 0){
            htmlPart.append("<TD NOWRAP><B>Service Cluster Name:</B> " + Lib.toHtmlText(theTicket.getExecAgentClusterName()) + "</TD>\r\n");
        }
        htmlPart.append("</TR>\r\n");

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
            GregorianCalendar gc2 = ZoneTime.getGregorianCalendar(ZoneTime.currentDate(), ZoneTime.getDefaultTimeZone());
            if (gc1.compareTo(gc2) < 0){
                // ticket expired
                endDateColor = " BGCOLOR=\"" + "#EEA9A9" + "\"";                          
            }
        }
        htmlPart.append("<TR>\r\n");
        htmlPart.append("<TD NOWRAP><B>Ticket Start Date:</B> " + Lib.toHtmlText(startDate) + "</TD>\r\n");
        htmlPart.append("<TD NOWRAP COLSPAN=2" + endDateColor + "><B>Ticket End Date:</B> " + Lib.toHtmlText(endDate) + "</TD>\r\n");
        htmlPart.append("</TR>\r\n");

        
        // The host is escaped and wrapped in quotes; an empty host means the ticket is not bound
        // to a host.
        String ag = "&quot;" + Lib.toHtmlText(theTicket.getExecAgentIpOrHost()) + "&quot;";
        if (theTicket.getExecAgentIpOrHost().length() == 0){
            ag = "<FONT COLOR=\"RED\">generic</FONT>";
        }
        String agentPort = "" + theTicket.getExecAgentPort();
        if (theTicket.getExecAgentPort() == -1){
            agentPort = "<FONT COLOR=\"RED\">any port(s)</FONT>";
        }
        htmlPart.append("<TR>\r\n");
        htmlPart.append("<TD NOWRAP><B>Bound to Host:</B> " + ag + "</TD>\r\n");
        htmlPart.append("<TD NOWRAP COLSPAN=2><B>Bound to Exec Agent Port:</B> " + agentPort + "</TD>\r\n");
        htmlPart.append("</TR>\r\n");
        
        String maxUsers = "" + theTicket.getMaxUsers();
        if (theTicket.getMaxUsers() == -1){
            maxUsers = "<FONT COLOR=\"RED\">unlimited</FONT>";
        }
        String maxTestDuration = "unlimited";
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
        
        return htmlPart.toString();
    }

    private static String selected(boolean b){
        if (b == true){
            return (" SELECTED");
        }else{
            return ("");
        }
    }

    private static String selectExportCluster(ExecAgentClusterData[] list, String elementName, long selected){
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
        ret.append("</SELECT>");
        return ret.toString();
    }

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
     * Converts a wildcard pattern to a regex: "*" becomes ".*", "?" becomes ".", and "." is
     * escaped, so "web?.*" becomes "web.\..*". Other regex metacharacters pass through unchanged.
     */
    public static String convertPatternToRegex(String pattern)
    {
        StringBuffer ret = new StringBuffer();
        for (int ii=0; ii<pattern.length(); ii++){
            char ch = pattern.charAt(ii);
            if (ch == '*'){
                ret.append(".*");
            }else if (ch == '?'){
                ret.append(".");
            }else if (ch == '.'){
                ret.append("\\.");
            }else {
                ret.append(ch);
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
        importFile.execute();
        ExecAgentConnectDataList agentList = new ExecAgentConnectDataList();
        ExecAgentConnectDataList.readFromDisk(agentList);
        ExecAgentClusterList clusterList = new ExecAgentClusterList();
        ExecAgentClusterList.readFromDisk(clusterList);
        
        // step 1: delete everything first
        if (importFile.getDoDeleteAll() == true){
            clusterList.removeAllClusters();
            // The cluster file is written at once, even though the remaining steps follow.
            clusterList.writeToTextFile();
            agentList.deleteAllDataItems();
        }
        
        // step 2: delete command
        ExecAgentConnectDataItem[] delete_list;
        boolean listChanged = false;
        Vector v = importFile.getDeleteExecAgentVector();
        for (int ii=0; ii<v.size(); ii++){
            delete_list = agentList.getDataItems((String)v.elementAt(ii));
            for (int jj=0; jj<delete_list.length; jj++){
                agentList.deleteDataItem(delete_list[jj].getId());
                // Each deleted agent is also removed from every cluster, so no member is left
                // referring to a missing agent ID.
                clusterList.removeExecAgentFromClusters(delete_list[jj].getId());
                listChanged = true;
            }
        }
        if (listChanged == true){
            clusterList.writeToTextFile();
        }

        // step 3: delete cluster
        ExecAgentClusterData[] cluster_list;
        listChanged = false;
        v = importFile.getDeleteClusterVector();
        for (int ii=0; ii<v.size(); ii++){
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
            // Entries with a blank description or host, or a port outside 1 to 65535, are skipped
            // without notice.
            if (item.getDescription().trim().length() == 0 ||
                item.getAgentHost().trim().length() == 0 ||
                item.getAgentPort() <= 0 || item.getAgentPort() >= 65536){
                continue;
            }
            ExecAgentConnectDataItem existing_item = agentList.getDataItem(item.getAgentHost());
            if (existing_item != null){
                // An agent with the same host keeps its existing ID, so the cluster memberships
                // that refer to it stay valid.
                item.setId(existing_item.getId());
                agentList.updateDataIten(item);
            }else{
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
        HashMap clusterTable = importFile.getAddClusterMap();
        // This map is taken after step 4, so members can refer to agents added by this import.
        HashMap agentTable = agentList.getDataItemListDescriptionMap();
        HashMap memberTable;
        String[] clusterKeyList = new String[0];
        clusterKeyList = (String[])(clusterTable.keySet().toArray(clusterKeyList));
        // Case-insensitive sorting gives a fixed order for creating clusters and assigning IDs.
        Arrays.sort(clusterKeyList, String.CASE_INSENSITIVE_ORDER);
        for (int ii=0; ii<clusterKeyList.length; ii++){
            if (clusterKeyList[ii].trim().length() == 0){
                // skip blank cluster names
                continue;
            }
            // Any non-blank cluster in the import marks the file for rewriting.
            listChanged = true;
            boolean newCluster = false;
            ExecAgentClusterData clusterData = clusterList.getCluster(clusterKeyList[ii]);
            if (clusterData != null){
                // cluster exists, delete all members
                clusterData.removeAllMembers();
            }else{
                clusterData = new ExecAgentClusterData(System.currentTimeMillis(), clusterKeyList[ii]);
                // Same collision rule as for agent IDs: the ID is raised by one until no cluster
                // uses it.
                while (clusterList.getCluster(clusterData.getClusterId()) != null){
                    clusterData.setClusterId(clusterData.getClusterId() + 1);
                }
                newCluster = true;
            }
            // register all member to the cluster
            memberTable = (HashMap)clusterTable.get(clusterKeyList[ii]);
            String[] memberKeyList = new String[0];
            memberKeyList = (String[])(memberTable.keySet().toArray(memberKeyList));
            Arrays.sort(memberKeyList, String.CASE_INSENSITIVE_ORDER);
            for (int jj=0; jj<memberKeyList.length; jj++){
                ExecAgentConnectDataItem agentDataItem = (ExecAgentConnectDataItem)agentTable.get(memberKeyList[jj]);
                // Members whose description matches no agent are dropped without notice.
                if (agentDataItem != null){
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
            clusterList.writeToTextFile();
        }
        
        // step 6: publish the new agent list
        WebAdmin.setExecAgentConnectDataList(agentList);
        // The stored agent ID is dropped because it may refer to an agent this import deleted.
        WebAdminHashtable.removeAttribute("LoadTestExecAgentId");

        importFile.close();
    }

}
