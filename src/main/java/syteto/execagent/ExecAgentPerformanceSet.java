package syteto.execagent;

/**
 * The live data of one job on one exec agent, kept by the web admin between two screen refreshes:
 * the last data and all data received so far (the curves of the live images).
 */
public class ExecAgentPerformanceSet {

	private ExecAgentPerformanceData performanceData = null;
	private java.util.Vector<ExecAgentPerformanceData> history = new java.util.Vector<ExecAgentPerformanceData>();
	private long updateTime = -1;

	/** the key of a job of an exec agent: "jobId@agentId" */
	public static String getKey(int jobId, ExecAgentConnectDataItem execAgent) {
		return jobId + "@" + (execAgent == null ? -1 : execAgent.getId());
	}

	public ExecAgentPerformanceData getPerformanceData() { return performanceData; }
	public long getUpdateTime() { return updateTime; }
	public ExecAgentPerformanceData[] getHistory() { return history.toArray(new ExecAgentPerformanceData[0]); }

	public void setPerformanceData(ExecAgentPerformanceData performanceData) {
		this.performanceData = performanceData;
		history.addElement(performanceData);
		updateTime = System.currentTimeMillis();
	}
}
