package syteto.webadmininterface;

/**
 * Image: the session failure rate over the test time.
 */
public class AnalyseLoadtestResultSessionFailureImageWeblet extends GenericDiagram {

	public AnalyseLoadtestResultSessionFailureImageWeblet() {
		super("Session Failures", false, SESSION_FAILURE_PERCENT);
	}
}
