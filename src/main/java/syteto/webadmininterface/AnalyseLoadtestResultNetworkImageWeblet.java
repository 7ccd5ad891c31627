package syteto.webadmininterface;

/**
 * Image: load curve of the network throughput.
 */
public class AnalyseLoadtestResultNetworkImageWeblet extends GenericDiagram {

	public AnalyseLoadtestResultNetworkImageWeblet() {
		super("Total Network Throughput", true, THROUGHPUT_KBIT);
	}
}
