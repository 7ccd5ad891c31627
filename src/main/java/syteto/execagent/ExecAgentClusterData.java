/*
 * Keeps one cluster of exec agents with its members, and stores it both as tab separated text and
 * as a binary stream. splitUsers spreads a number of users over the members by their load factors.
 * Both read methods give each member the cluster's own id, since that id is not stored per member.
 */
package syteto.execagent;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Vector;

import syteto.proxysniffer.ObjectTransfer;

/**
 * A cluster of exec agents: id, name and members. Text form: a line "cluster id name", one line
 * "member executionAgentId loadFactor concurrentUsers" per member and a line "end" (tab separated).
 */
public class ExecAgentClusterData {

	private long clusterId = -1;
	private String clusterName = "";
	private Vector<ExecAgentClusterDataMember> members = new Vector<ExecAgentClusterDataMember>();

	public ExecAgentClusterData() {
	}

	public ExecAgentClusterData(long clusterId, String clusterName) {
		this.clusterId = clusterId;
		this.clusterName = clusterName;
	}

	public long getClusterId() { return clusterId; }
	public void setClusterId(long clusterId) { this.clusterId = clusterId; }
	public String getClusterName() { return clusterName; }
	public void setClusterName(String clusterName) { this.clusterName = clusterName; }
	/**
	 * A copy, so changing the array does not change the member list.
	 */
	public ExecAgentClusterDataMember[] getMembers() { return members.toArray(new ExecAgentClusterDataMember[0]); }
	public void addMember(ExecAgentClusterDataMember member) { members.add(member); }
	public void removeAllMembers() { members.clear(); }

	public boolean isMember(long execAgentId) {
		return getMember(execAgentId) != null;
	}

	/**
	 * Returns the first member with this agent id, or null; removeMember removes only that first
	 * match and changes nothing when there is none.
	 */
	ExecAgentClusterDataMember getMember(long execAgentId) {
		for (ExecAgentClusterDataMember member : members) {
			if (member.getExecAgentId() == execAgentId) return member;
		}
		return null;
	}

	void removeMember(long execAgentId) {
		members.remove(getMember(execAgentId));
	}

	public static void sortByClusterNameIgnoreCase(ExecAgentClusterData[] clusters) {
		Arrays.sort(clusters, new Comparator<ExecAgentClusterData>() {
			public int compare(ExecAgentClusterData a, ExecAgentClusterData b) { return a.clusterName.compareToIgnoreCase(b.clusterName); }
		});
	}

	/**
	 * Splits the users among the members in proportion to their load factors (largest remainders
	 * first, ties to the earlier member).
	 */
	public static int[] splitUsers(int users, ExecAgentClusterDataMember[] members) {
		int[] split = new int[members.length];
		float total = 0;
		// Negative load factors count as 0.
		for (ExecAgentClusterDataMember member : members) total += Math.max(0, member.getLoadFactor());
		// With no members the empty array is returned and no user is placed.
		if (members.length == 0) return split;
		double[] remainder = new double[members.length];
		int assigned = 0;
		for (int i = 0; i < members.length; i++) {
			// Each member first gets the floor of its share. E.g. 10 users and factors 1 and 2
			// give total 3 and shares 3.33 and 6.67, so floors 3 and 6 with 9 assigned. If all
			// factors are 0 the users are split evenly.
			double share = total > 0 ? users * Math.max(0, members[i].getLoadFactor()) / total : (double) users / members.length;
			split[i] = (int) Math.floor(share);
			remainder[i] = share - split[i];
			assigned += split[i];
		}
		// Users left over go one at a time to the largest remainder; in the example the remainder
		// 0.67 wins, giving 3 and 7. The strict > keeps ties with the earlier member: 5 users on
		// two members with factor 0 give 2.5 each and end as 3 and 2.
		for (; assigned < users; assigned++) {
			int best = 0;
			for (int i = 1; i < members.length; i++) {
				if (remainder[i] > remainder[best]) best = i;
			}
			split[best]++;
			// -1 takes the picked member out of the race, so the next extra user goes to a
			// different member.
			remainder[best] = -1;
		}
		return split;
	}

	public void writeToTextFile(BufferedWriter out) throws IOException {
		// The name is URL-encoded so tabs or line breaks in it cannot break the line format.
		out.write("cluster\t" + clusterId + "\t" + URLEncoder.encode(clusterName, "UTF-8"));
		out.newLine();
		for (ExecAgentClusterDataMember m : members) {
			out.write("member\t" + m.getExecAgentId() + "\t" + m.getLoadFactor() + "\t" + m.getConcurrentUsers());
			out.newLine();
		}
		out.write("end");
		out.newLine();
	}

	/** the next cluster of the file, null at its end */
	public static ExecAgentClusterData readFromTextFile(BufferedReader in) throws IOException {
		String line = in.readLine();
		while (line != null && line.trim().length() == 0) line = in.readLine();
		if (line == null) return null;
		try {
			String[] f = line.split("\t");
			if (!f[0].equals("cluster")) throw new IOException("invalid cluster data: " + line);
			// split drops trailing empty fields, so an empty name leaves only two fields; the
			// length check reads that as "".
			ExecAgentClusterData cluster = new ExecAgentClusterData(Long.parseLong(f[1]), f.length > 2 ? URLDecoder.decode(f[2], "UTF-8") : "");
			// Member lines are read until "end"; if the file ends first, the cluster read so far
			// is still returned.
			for (line = in.readLine(); line != null && !line.equals("end"); line = in.readLine()) {
				f = line.split("\t");
				ExecAgentClusterDataMember member = new ExecAgentClusterDataMember(cluster.clusterId, Long.parseLong(f[1]), Float.parseFloat(f[2]));
				member.setConcurrentUsers(Integer.parseInt(f[3]));
				cluster.addMember(member);
			}
			return cluster;
		} catch (RuntimeException ex) {
			// Parse errors such as a bad number or a missing field are turned into an IOException
			// naming the line.
			throw new IOException("invalid cluster data: " + line);
		}
	}

	public void writeObject(DataOutputStream out) throws IOException {
		out.writeLong(clusterId);
		ObjectTransfer.writeObjectString(out, clusterName);
		out.writeInt(members.size());
		for (ExecAgentClusterDataMember m : members) {
			out.writeLong(m.getExecAgentId());
			out.writeFloat(m.getLoadFactor());
			out.writeInt(m.getConcurrentUsers());
		}
	}

	public void readObject(DataInputStream in) throws IOException {
		clusterId = in.readLong();
		clusterName = ObjectTransfer.readObjectString(in);
		members.clear();
		for (int i = in.readInt(); i > 0; i--) {
			// The member's cluster id is taken from the cluster just read, since it is not sent
			// per member.
			ExecAgentClusterDataMember m = new ExecAgentClusterDataMember(clusterId, in.readLong(), in.readFloat());
			m.setConcurrentUsers(in.readInt());
			members.add(m);
		}
	}
}
