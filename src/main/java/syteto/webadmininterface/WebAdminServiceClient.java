package syteto.webadmininterface;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;

import syteto.execagent.ExecAgentClusterData;
import syteto.execagent.ExecAgentClusterList;
import syteto.execagent.ExecAgentConnectDataList;
import syteto.proxysniffer.ObjectTransfer;

/**
 * Client of the local web admin's service (WebAdminServiceWeblet on 127.0.0.1, port 7990): version,
 * licence key, exec agent and cluster lists, network import. Each method sends one HTTP request
 * "?cmd=..." and reads the answer in the order WebAdminServiceWeblet writes it.
 */
public class WebAdminServiceClient {

	/** the web admin's port */
	public static int port = 7990;

	private DataInputStream call(String command, String argument) throws IOException {
		String query = "?cmd=" + command + (argument == null ? "" : "&arg=" + URLEncoder.encode(argument, "UTF-8"));
		HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/syteto/webadmininterface/WebAdminServiceWeblet" + query).openConnection(Proxy.NO_PROXY);
		connection.setConnectTimeout(15000);
		connection.setReadTimeout(600000);
		try {
			if (connection.getResponseCode() != 200) {
				throw new IOException("web admin service \"" + command + "\": HTTP status " + connection.getResponseCode());
			}
			return new DataInputStream(new ByteArrayInputStream(connection.getInputStream().readAllBytes()));
		}
		finally {
			connection.disconnect();
		}
	}

	/** @return true if the web admin process answers */
	public boolean testKeepAlive() {
		try {
			return call("keepAlive", null).readBoolean();
		}
		catch (IOException e) {
			return false;
		}
	}

	/** @return the web admin's licence key, null if not available */
	public String getGuiLicenseKey() {
		try {
			return ObjectTransfer.readObjectString(call("licenseKey", null));
		}
		catch (IOException e) {
			return null;
		}
	}

	/** @return the product version of the web admin, null if not available */
	public String getWebAdminPrxVersion() {
		try {
			return ObjectTransfer.readObjectString(call("version", null));
		}
		catch (IOException e) {
			return null;
		}
	}

	/** @return per monitoring template its file name and name, null if not available */
	public String[][] getApicaPMAMonitoringTemplateList() {
		try {
			DataInputStream in = call("pmaTemplates", null);
			String[][] list = new String[in.readInt()][];
			for (int i = 0; i < list.length; i++) {
				list[i] = ObjectTransfer.readObjectStringArray(in);
			}
			return list;
		}
		catch (IOException e) {
			return null;
		}
	}

	public ExecAgentConnectDataList getExecAgentConnectDataList() throws IOException {
		ExecAgentConnectDataList list = new ExecAgentConnectDataList();
		list.readObject(call("execAgents", null));
		return list;
	}

	public ExecAgentClusterList getExecAgentClusterList() throws IOException {
		DataInputStream in = call("clusters", null);
		ExecAgentClusterList list = new ExecAgentClusterList();
		int size = in.readInt();
		for (int i = 0; i < size; i++) {
			ExecAgentClusterData cluster = new ExecAgentClusterData();
			cluster.readObject(in);
			list.addCluster(cluster);
		}
		return list;
	}

	/** makes the web admin read its exec agent list anew from disk */
	public boolean triggerReloadExecAgentConnectDataList() {
		try {
			return call("reloadExecAgents", null).readBoolean();
		}
		catch (IOException e) {
			return false;
		}
	}

	/** imports exec agents and clusters from a network configuration file (absolute path) */
	public boolean importNetworkConfiguration(String fileName) {
		try {
			return call("importNetwork", fileName).readBoolean();
		}
		catch (IOException e) {
			return false;
		}
	}
}
