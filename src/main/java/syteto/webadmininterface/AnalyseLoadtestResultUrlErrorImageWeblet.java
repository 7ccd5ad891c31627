package syteto.webadmininterface;

/**
 * Image: load curve of the URL error rate.
 */
public class AnalyseLoadtestResultUrlErrorImageWeblet extends GenericDiagram {

	public AnalyseLoadtestResultUrlErrorImageWeblet() {
		super("URL Error Rate", true, URL_FAILURE_PERCENT);
	}
}
