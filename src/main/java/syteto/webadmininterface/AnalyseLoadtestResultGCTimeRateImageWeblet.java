package syteto.webadmininterface;

/**
 * Image: the Java garbage collection time rate of the load generator over the test time, the
 * share of the time between two snapshots that its JVM spent in garbage collection.
 */
public class AnalyseLoadtestResultGCTimeRateImageWeblet extends GenericDiagram {

	public AnalyseLoadtestResultGCTimeRateImageWeblet() {
		super("Java GC Time Rate", false, GC_TIME_PERCENT);
	}
}
