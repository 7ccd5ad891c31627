package syteto.webadmininterface;

/**
 * Image: the URL calls per second over the test time.
 */
public class AnalyseLoadtestResultWebtransactionRateImageWeblet extends GenericDiagram {

	public AnalyseLoadtestResultWebtransactionRateImageWeblet() {
		super("Web Transaction Rate", false, URL_CALLS_PER_SECOND);
	}
}
