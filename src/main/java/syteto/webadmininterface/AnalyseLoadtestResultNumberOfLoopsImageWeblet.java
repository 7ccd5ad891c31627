package syteto.webadmininterface;

/**
 * Image: the passed and failed loops over the test time.
 */
public class AnalyseLoadtestResultNumberOfLoopsImageWeblet extends GenericDiagram {

	public AnalyseLoadtestResultNumberOfLoopsImageWeblet() {
		super("Number of Loops", false, PASSED_LOOPS, FAILED_LOOPS);
	}
}
