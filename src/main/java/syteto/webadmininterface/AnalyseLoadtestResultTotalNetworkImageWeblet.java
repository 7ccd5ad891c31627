package syteto.webadmininterface;

/**
 * Image: the network throughput over the test time.
 */
public class AnalyseLoadtestResultTotalNetworkImageWeblet extends GenericDiagram {

	public AnalyseLoadtestResultTotalNetworkImageWeblet() {
		super("Total Network Throughput", false, THROUGHPUT_KBIT);
	}
}
