package syteto.webadmininterface;

/**
 * Image: the CPU usage of the load generator over the test time.
 */
public class AnalyseLoadtestResultOSCpuImageWeblet extends GenericDiagram {

	public AnalyseLoadtestResultOSCpuImageWeblet() {
		super("Exec Agent CPU Usage", false, CPU_PERCENT);
	}
}
