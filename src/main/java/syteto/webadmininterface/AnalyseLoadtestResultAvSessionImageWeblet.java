package syteto.webadmininterface;

/**
 * Image: the average session time per user and loop over the test time.
 */
public class AnalyseLoadtestResultAvSessionImageWeblet extends GenericDiagram {

	public AnalyseLoadtestResultAvSessionImageWeblet() {
		super("Average Session Time per User and Loop", false, SESSION_TIME_SECONDS);
	}
}
