package syteto.webadmininterface;

/**
 * Image: the concurrent users over the test time.
 */
public class AnalyseLoadtestResultThreadImageWeblet extends GenericDiagram {

	public AnalyseLoadtestResultThreadImageWeblet() {
		super("Concurrent Users", false, USERS);
	}
}
