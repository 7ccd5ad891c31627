package syteto.webadmininterface;

/**
 * Image: load curve of the session failure rate.
 */
public class AnalyseLoadtestResultErrorImageWeblet extends GenericDiagram {

	public AnalyseLoadtestResultErrorImageWeblet() {
		super("Session Failures", true, SESSION_FAILURE_PERCENT);
	}
}
