package syteto.execagent;

/** the last live data of one job on one exec agent, kept by the web admin between two screen refreshes */
public class ExecAgentPerformanceSet {

	private ExecAgentPerformanceData performanceData = null;
	private long updateTime = -1;

	/** the key of a job of an exec agent: "jobId@agentId" */
	public static String getKey(int jobId, ExecAgentConnectDataItem execAgent) {
		return jobId + "@" + (execAgent == null ? -1 : execAgent.getId());
	}

	public ExecAgentPerformanceData getPerformanceData() { return performanceData; }
	public long getUpdateTime() { return updateTime; }

	public void setPerformanceData(ExecAgentPerformanceData performanceData) {
		this.performanceData = performanceData;
		updateTime = System.currentTimeMillis();
	}
}
