/*
 * Answers the command-line job control's "?cmd=" calls with binary data. Each answer is written
 * through a DataOutputStream into a byte buffer and sent as octet-stream. The order of writes for
 * each command is the protocol: the client must read the same values in the same order. An unknown
 * command gets a 400 status with no content.
 */
package syteto.webadmininterface;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileReader;
import java.util.Collections;
import java.util.Vector;

import syteto.execagent.ExecAgentClusterData;
import syteto.execagent.ExecAgentClusterList;
import syteto.execagent.ExecAgentConnectDataList;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.proxysniffer.ObjectTransfer;
import syteto.proxysniffer.ProxySnifferSettings;
import syteto.utils.ApicaPMAMonitoringTemplate;

/**
 * The web admin's service for the command line job control (WebAdminServiceClient): answers
 * "?cmd=..." with binary data.
 */
public class WebAdminServiceWeblet implements HttpdWebletInterface {

	public void execute(HttpRequest request, HttpResponse response, HttpdProperties properties) throws Exception {
		String command = request.getParameterString("cmd");
		// Building the whole answer in memory lets it be set as the response content in one step
		// at the end.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		if (command.equals("keepAlive")) {
			out.writeBoolean(true);
		}
		else if (command.equals("licenseKey")) {
			// An absent key is sent as a null string, which the client returns as null.
			ObjectTransfer.writeObjectString(out, ProxySnifferSettings.key == null ? null : ProxySnifferSettings.key.toString());
		}
		else if (command.equals("version")) {
			ObjectTransfer.writeObjectString(out, "V5.4-I");
		}
		else if (command.equals("pmaTemplates")) {
			Vector<String> names = new Vector<String>();
			File[] files = new File(WebAdmin.getMonitoringTemplatesPath()).listFiles();
			for (int i = 0; files != null && i < files.length; i++) {
				try {
					if (PopupDirectoryNavigatorMime.isApicaPMAMonitoringTemplate(files[i])) {
						// The parsed template is discarded; parsing only filters out files that
						// fail to read, which the catch below skips.
						ApicaPMAMonitoringTemplate.readFromXmlFile(files[i]);
						names.addElement(files[i].getName());
					}
				}
				catch (Exception e) {
					// malformed template: not listed
				}
			}
			// Sorted by file name so the client sees a stable order.
			Collections.sort(names);
			out.writeInt(names.size());
			for (String name : names) {
				// Each entry is the file name plus that name without its last four characters,
				// e.g. "shop.xml" gives "shop".
				ObjectTransfer.writeObjectStringArray(out, new String[] { name, name.substring(0, name.length() - 4) });
			}
		}
		else if (command.equals("execAgents")) {
			WebAdmin.getExecAgentConnectDataList().writeObject(out);
		}
		else if (command.equals("clusters")) {
			ExecAgentClusterList clusterList = new ExecAgentClusterList();
			// Clusters are read from disk on every call, then sent as a count followed by each
			// cluster.
			ExecAgentClusterList.readFromDisk(clusterList);
			ExecAgentClusterData[] clusters = clusterList.getClusters();
			out.writeInt(clusters.length);
			for (ExecAgentClusterData cluster : clusters) {
				cluster.writeObject(out);
			}
		}
		else if (command.equals("reloadExecAgents")) {
			ExecAgentConnectDataList list = new ExecAgentConnectDataList();
			ExecAgentConnectDataList.readFromDisk(list);
			// Replaces the list held by WebAdmin, so later "execAgents" calls send the reloaded
			// data.
			WebAdmin.setExecAgentConnectDataList(list);
			out.writeBoolean(true);
		}
		else if (command.equals("importNetwork")) {
			boolean done = false;
			// The reader is closed by try-with-resources; a missing file or any import or reload
			// error leaves done false.
			try (FileReader in = new FileReader(request.getParameterString("arg"))) {
				PopupDirectoryNavigatorExecAgentConfigWeblet.importNetworkConfiguration(in);
				ExecAgentConnectDataList list = new ExecAgentConnectDataList();
				ExecAgentConnectDataList.readFromDisk(list);
				WebAdmin.setExecAgentConnectDataList(list);
				done = true;
			}
			catch (Exception e) {
			}
			out.writeBoolean(done);
		}
		else {
			// Returns before any content is set, so the client sees a non-200 status and throws.
			response.setStatus(400, "Bad Request");
			return;
		}
		// Flushed so every written value is in the buffer before toByteArray copies it.
		out.flush();
		response.setContentType("application/octet-stream");
		response.setContent(bytes.toByteArray());
	}
}
