package syteto.execagent;

import java.util.Hashtable;

/**
 * The performance data sets of the load test jobs, one per exec agent (held by the web admin in
 * WebAdmin.jobPerformanceTable).
 */
public class ExecAgentPerformanceSetTable {

	private Hashtable<String, ExecAgentPerformanceSet> sets = new Hashtable<String, ExecAgentPerformanceSet>();

	public ExecAgentPerformanceSet createPerformanceSet(int jobId, ExecAgentConnectDataItem execAgent) {
		ExecAgentPerformanceSet set = new ExecAgentPerformanceSet();
		sets.put(ExecAgentPerformanceSet.getKey(jobId, execAgent), set);
		return set;
	}

	/** the last data stored under the key, or null */
	public ExecAgentPerformanceData getPerformanceData(String key) {
		ExecAgentPerformanceSet set = sets.get(key);
		return set == null ? null : set.getPerformanceData();
	}

	/** the set stored under the key, or null */
	public ExecAgentPerformanceSet getPerformanceSet(String key) {
		return sets.get(key);
	}

	public synchronized void putPerformanceData(String key, ExecAgentPerformanceData data) {
		ExecAgentPerformanceSet set = sets.get(key);
		if (set == null) sets.put(key, set = new ExecAgentPerformanceSet());
		set.setPerformanceData(data);
	}

	public void remove(String key) {
		sets.remove(key);
	}
}
