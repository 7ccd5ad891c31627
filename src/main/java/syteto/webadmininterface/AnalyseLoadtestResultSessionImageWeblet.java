package syteto.webadmininterface;

/**
 * Image: load curve of the average session time per user and loop.
 */
public class AnalyseLoadtestResultSessionImageWeblet extends GenericDiagram {

	public AnalyseLoadtestResultSessionImageWeblet() {
		super("Average Session Time per User and Loop", true, SESSION_TIME_SECONDS);
	}
}
