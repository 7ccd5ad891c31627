/*
 * Counts, for each distinct property key and value, how many cluster members report that pair.
 * Each member's properties add 1 per entry, and the TreeMap keeps the items ordered by the
 * combined "key=value" string. The stream sends each item's key, value and count, and readObject
 * rebuilds the map through the same add method.
 */
package syteto.jobcontroller;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import syteto.proxysniffer.ObjectTransfer;

/**
 * The Java system properties of the members of a running cluster job: each distinct key=value
 * pair with the number of members that report it.
 */
public class ClusterJobJavaSystemPropertiesMap {

	/**
	 * Keyed by key + "=" + value, so one key reported with two different values gives two separate
	 * items.
	 */
	private TreeMap<String, ClusterJobJavaSystemPropertiesMapItem> items = new TreeMap<String, ClusterJobJavaSystemPropertiesMapItem>();

	private void add(String key, String value, int count) {
		String mapKey = key + "=" + value;
		ClusterJobJavaSystemPropertiesMapItem item = items.get(mapKey);
		if (item == null) {
			item = new ClusterJobJavaSystemPropertiesMapItem(key, value);
			items.put(mapKey, item);
		}
		// Adds rather than sets the count, so three members reporting the same pair give a count
		// of 3.
		item.clusterMemberReferenceCount += count;
	}

	public void addClusterMemberSystemProperties(long execAgentId, HashMap<String, String> properties) {
		for (Map.Entry<String, String> entry : properties.entrySet()) {
			add(entry.getKey(), entry.getValue(), 1);
		}
	}

	public ClusterJobJavaSystemPropertiesMapItem[] getClusterPropertiesMapItems() {
		return items.values().toArray(new ClusterJobJavaSystemPropertiesMapItem[0]);
	}

	public void writeObject(DataOutputStream out) throws IOException {
		out.writeInt(items.size());
		for (ClusterJobJavaSystemPropertiesMapItem item : items.values()) {
			ObjectTransfer.writeObjectString(out, item.getKey());
			ObjectTransfer.writeObjectString(out, item.getValue());
			out.writeInt(item.clusterMemberReferenceCount);
		}
	}

	public void readObject(DataInputStream in) throws IOException {
		// Clears the map first so that reading replaces the existing counts instead of adding to
		// them.
		items.clear();
		int size = in.readInt();
		for (int i = 0; i < size; i++) {
			add(ObjectTransfer.readObjectString(in), ObjectTransfer.readObjectString(in), in.readInt());
		}
	}
}
