package syteto.jobcontroller;

/**
 * The performance data sets of the cluster jobs, one per cluster (held by the web admin in
 * WebAdmin.clusterJobPerformanceTable).
 */
public class JobPerformanceSetTable {

}
