package syteto.webadmininterface;

/**
 * Image: load curve of the HTTP keep-alive efficiency.
 */
public class AnalyseLoadtestResultHttpKeepAliveCurveWeblet extends GenericDiagram {

	public AnalyseLoadtestResultHttpKeepAliveCurveWeblet() {
		super("HTTP Keep-Alive Efficiency", true, KEEP_ALIVE_PERCENT);
	}
}
