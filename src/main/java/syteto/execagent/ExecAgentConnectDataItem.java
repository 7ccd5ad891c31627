/*
 * Describes how to reach one exec agent and converts it to and from one tab-separated text line,
 * the single format used for files, stream transfer and copying. toLine URL-encodes the string
 * fields, so tabs and line breaks in them cannot split the record, and stores an attached service
 * provider ticket as Base64. fromLine splits the line back, needs at least 13 fields and treats
 * fields 13 and 14 (cluster member id and cluster job id) as optional. The copy constructor
 * round-trips through this line, so each field added to toLine must also be parsed in fromLine.
 * Null user names, passwords and proxy values are stored as empty strings.
 */
package syteto.execagent;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;

import syteto.proxysniffer.ObjectTransfer;

/**
 * How to reach an exec agent: id, description, host, port, protocol (1 = plain, 2 = http,
 * 3 = https), access user/password, an optional HTTP proxy, its load factor in clusters and an
 * optional service provider ticket. Stored as one line of URL-encoded fields separated by tabs;
 * in a cluster job also its member id and the cluster job id.
 */
public class ExecAgentConnectDataItem {

	private long id = -1;
	private String description = "";
	private String agentHost = "";
	/**
	 * Defaults for items made with the no-argument constructor; fromLine overwrites them all.
	 */
	private int agentPort = 7993;
	private int protocol = 1;
	private String username = "";
	private String password = "";
	private String proxyHost = "";
	private int proxyPort = -1;
	private String proxyAuthUsername = "";
	private String proxyAuthPassword = "";
	private float loadFactor = 1.0F;
	private ExecAgentTicket serviceProviderTicket = null;
	/**
	 * Both stay -1 outside a cluster job, and also when a parsed line lacks fields 13 and 14.
	 */
	private int clusterMemberLocalId = -1;		// in a cluster job
	private int clusterJobId = -1;

	public ExecAgentConnectDataItem() {
	}

	/**
	 * Only user and password are turned from null into empty strings here; the proxy fields keep
	 * their empty defaults and the id stays -1 until set.
	 */
	public ExecAgentConnectDataItem(String description, String agentHost, int agentPort, int protocol, String username, String password) {
		this.description = description;
		this.agentHost = agentHost;
		this.agentPort = agentPort;
		this.protocol = protocol;
		this.username = username == null ? "" : username;
		this.password = password == null ? "" : password;
	}

	public ExecAgentConnectDataItem(ExecAgentConnectDataItem item) {
		try {
			// Copies by writing the other item to a line and parsing it back, so the ticket is
			// rebuilt as a new object from its serialized form; an IOException is rethrown as a
			// RuntimeException.
			fromLine(item.toLine());
		} catch (IOException ex) {
			throw new RuntimeException(ex);
		}
	}

	public static String protocolToString(int protocol) {
		// Any value other than 2 or 3 maps to "plain", including values outside the known range.
		return protocol == 2 ? "http" : protocol == 3 ? "https" : "plain";
	}

	public long getId() { return id; }
	public void setId(long id) { this.id = id; }
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
	public String getAgentHost() { return agentHost; }
	public int getAgentPort() { return agentPort; }
	public int getProtocol() { return protocol; }
	public String getUsername() { return username; }
	public void setUsername(String username) { this.username = username == null ? "" : username; }
	public String getPassword() { return password; }
	public void setPassword(String password) { this.password = password == null ? "" : password; }
	/**
	 * A proxy counts only with a non-empty host and a positive port, so the default port -1 means
	 * no proxy.
	 */
	public boolean hasProxy() { return proxyHost.length() > 0 && proxyPort > 0; }
	public String getProxyHost() { return proxyHost; }
	public int getProxyPort() { return proxyPort; }
	public String getProxyAuthUsername() { return proxyAuthUsername; }
	public String getProxyAuthPassword() { return proxyAuthPassword; }
	public float getLoadFactor() { return loadFactor; }
	public void setLoadFactor(float loadFactor) { this.loadFactor = loadFactor; }
	public ExecAgentTicket getServiceProviderTicket() { return serviceProviderTicket; }
	public void setServiceProviderTicket(ExecAgentTicket ticket) { serviceProviderTicket = ticket; }
	public int getClusterMemberLocalId() { return clusterMemberLocalId; }
	public void setClusterMemberLocalId(int id) { clusterMemberLocalId = id; }
	public int getClusterJobId() { return clusterJobId; }
	public void setClusterJobId(int id) { clusterJobId = id; }

	public void setProxy(String proxyHost, int proxyPort, String proxyAuthUsername, String proxyAuthPassword) {
		this.proxyHost = proxyHost == null ? "" : proxyHost;
		this.proxyPort = proxyPort;
		this.proxyAuthUsername = proxyAuthUsername == null ? "" : proxyAuthUsername;
		this.proxyAuthPassword = proxyAuthPassword == null ? "" : proxyAuthPassword;
	}

	/** Base64 of user:password, or null without user */
	public String getAgentAuthorization() {
		if (username.length() == 0) return null;
		// The bytes use the platform default charset. Example: user "a" with password "b" encodes
		// "a:b" as "YTpi".
		return Base64.getEncoder().encodeToString((username + ":" + password).getBytes());
	}

	public static void sortByDescriptionIgnoreCase(ExecAgentConnectDataItem[] items) {
		Arrays.sort(items, new Comparator<ExecAgentConnectDataItem>() {
			// Sorts the array in place; Arrays.sort on objects is stable, so items with equal
			// descriptions keep their order.
			public int compare(ExecAgentConnectDataItem a, ExecAgentConnectDataItem b) { return a.description.compareToIgnoreCase(b.description); }
		});
	}

	public static void sortByAgentHostIgnoreCase(ExecAgentConnectDataItem[] items) {
		Arrays.sort(items, new Comparator<ExecAgentConnectDataItem>() {
			public int compare(ExecAgentConnectDataItem a, ExecAgentConnectDataItem b) { return a.agentHost.compareToIgnoreCase(b.agentHost); }
		});
	}

	// --- text form (one line)

	private static String enc(String s) throws IOException { return URLEncoder.encode(s, "UTF-8"); }
	/**
	 * URL encoding with UTF-8 turns tabs into %09 and spaces into '+', so no encoded field can
	 * contain the tab separator.
	 */
	private static String dec(String s) throws IOException { return URLDecoder.decode(s, "UTF-8"); }

	String toLine() throws IOException {
		String ticket = "";
		if (serviceProviderTicket != null) {
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bout);
			// The ticket's binary form is wrapped in Base64 so it fits in one tab-free field;
			// without a ticket the field stays empty.
			serviceProviderTicket.writeObject(out, true);
			out.close();
			ticket = Base64.getEncoder().encodeToString(bout.toByteArray());
		}
		// Field positions: 0 id, 1 description, 2 host, 3 port, 4 protocol, 5 user, 6 password, 7
		// to 10 proxy host, port, user and password, 11 load factor, 12 ticket, 13 member id, 14
		// cluster job id; fromLine reads the same positions.
		return id + "\t" + enc(description) + "\t" + enc(agentHost) + "\t" + agentPort + "\t" + protocol + "\t" + enc(username) + "\t" + enc(password)
				+ "\t" + enc(proxyHost) + "\t" + proxyPort + "\t" + enc(proxyAuthUsername) + "\t" + enc(proxyAuthPassword) + "\t" + loadFactor + "\t" + ticket + "\t" + clusterMemberLocalId + "\t" + clusterJobId;
	}

	public void fromLine(String line) throws IOException {
		// The limit -1 keeps trailing empty fields, so an empty ticket at the end of a 13-field
		// line still counts towards the 13 required fields.
		String[] f = line.split("\t", -1);
		if (f.length < 13) throw new IOException("invalid exec agent data: " + line);
		try {
			id = Long.parseLong(f[0]);
			description = dec(f[1]);
			agentHost = dec(f[2]);
			agentPort = Integer.parseInt(f[3]);
			protocol = Integer.parseInt(f[4]);
			username = dec(f[5]);
			password = dec(f[6]);
			setProxy(dec(f[7]), Integer.parseInt(f[8]), dec(f[9]), dec(f[10]));
			loadFactor = Float.parseFloat(f[11]);
			// A line of only 13 fields gives -1 for both cluster job values.
			clusterMemberLocalId = f.length > 13 ? Integer.parseInt(f[13]) : -1;
			clusterJobId = f.length > 14 ? Integer.parseInt(f[14]) : -1;
		} catch (NumberFormatException ex) {
			// A bad number is reported as an IOException; fields parsed before it keep their new
			// values.
			throw new IOException("invalid exec agent data: " + line);
		}
		// The ticket is reset first, so an item parsed again does not keep an earlier ticket when
		// the field is empty.
		serviceProviderTicket = null;
		if (f[12].length() > 0) {
			serviceProviderTicket = new ExecAgentTicket();
			serviceProviderTicket.readFromB64String(f[12]);
		}
	}

	public void writeToClusterJobTextFile(BufferedWriter out) throws IOException {
		out.write(toLine());
		out.newLine();
	}

	/** null at the end of the file */
	public static ExecAgentConnectDataItem readFromClusterJobTextFile(BufferedReader in) throws IOException {
		String line = in.readLine();
		while (line != null && line.trim().length() == 0) line = in.readLine();
		if (line == null) return null;
		ExecAgentConnectDataItem item = new ExecAgentConnectDataItem();
		item.fromLine(line);
		return item;
	}

	public void writeObject(DataOutputStream out) throws IOException {
		// Stream transfer sends the same text line as the file, as one string.
		ObjectTransfer.writeObjectString(out, toLine());
	}

	public void readObject(DataInputStream in) throws IOException {
		fromLine(ObjectTransfer.readObjectString(in));
	}
}
