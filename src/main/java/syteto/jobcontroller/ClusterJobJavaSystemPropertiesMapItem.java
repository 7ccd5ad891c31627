package syteto.jobcontroller;

/**
 * A Java system property of a running cluster job and the number of cluster members that report
 * it with this value.
 */
public class ClusterJobJavaSystemPropertiesMapItem {

	private String key;
	private String value;
	int clusterMemberReferenceCount = 0;

	ClusterJobJavaSystemPropertiesMapItem(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() { return key; }

	public String getValue() { return value; }

	public int getClusterMemberReferenceCount() { return clusterMemberReferenceCount; }
}
