package syteto.webadmininterface;

/**
 * Image: the network connect time over the test time.
 */
public class AnalyseLoadtestResultAvNetworkConnectImageWeblet extends GenericDiagram {

	public AnalyseLoadtestResultAvNetworkConnectImageWeblet() {
		super("Network Connect Time", false, NETWORK_CONNECT_MS);
	}
}
