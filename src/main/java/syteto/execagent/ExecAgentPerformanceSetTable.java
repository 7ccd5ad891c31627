package syteto.execagent;

/**
 * The performance data sets of the load test jobs, one per exec agent (held by the web admin in
 * WebAdmin.jobPerformanceTable).
 */
public class ExecAgentPerformanceSetTable {

}
