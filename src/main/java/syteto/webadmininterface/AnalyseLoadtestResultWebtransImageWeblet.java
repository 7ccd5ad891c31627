package syteto.webadmininterface;

/**
 * Image: load curve of the web transaction rate.
 */
public class AnalyseLoadtestResultWebtransImageWeblet extends GenericDiagram {

	public AnalyseLoadtestResultWebtransImageWeblet() {
		super("Web Transaction Rate", true, URL_CALLS_PER_SECOND);
	}
}
