package syteto.webadmininterface;

/**
 * Image: load curve of the average network connect time.
 */
public class AnalyseLoadtestResultNetworkConnectImageWeblet extends GenericDiagram {

	public AnalyseLoadtestResultNetworkConnectImageWeblet() {
		super("Network Connect Time", true, NETWORK_CONNECT_MS);
	}
}
