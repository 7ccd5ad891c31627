package syteto.webadmininterface;

/**
 * Image: load curve of the passed loops.
 */
public class AnalyseLoadtestResultNumberOfLoopsCurveWeblet extends GenericDiagram {

	public AnalyseLoadtestResultNumberOfLoopsCurveWeblet() {
		super("Number of Passed Loops", true, PASSED_LOOPS);
	}
}
