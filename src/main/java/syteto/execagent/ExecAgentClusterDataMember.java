package syteto.execagent;

/** an exec agent in a cluster: its load factor (share of the users) and, in a cluster job, its users */
public class ExecAgentClusterDataMember {

	private long clusterId;
	private long execAgentId;
	private float loadFactor;
	private int concurrentUsers = 0;

	public ExecAgentClusterDataMember(long clusterId, long execAgentId, float loadFactor) {
		this.clusterId = clusterId;
		this.execAgentId = execAgentId;
		this.loadFactor = loadFactor;
	}

	public long getClusterId() { return clusterId; }
	public long getExecAgentId() { return execAgentId; }
	public float getLoadFactor() { return loadFactor; }
	public void setLoadFactor(float loadFactor) { this.loadFactor = loadFactor; }
	public int getConcurrentUsers() { return concurrentUsers; }
	public void setConcurrentUsers(int concurrentUsers) { this.concurrentUsers = concurrentUsers; }
}
