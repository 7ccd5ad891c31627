package syteto.webadmininterface;

/**
 * Image: load curve of the outstanding requests.
 */
public class AnalyseLoadtestResultOutstandingRequestsCurveWeblet extends GenericDiagram {

	public AnalyseLoadtestResultOutstandingRequestsCurveWeblet() {
		super("Outstanding HTTP/S Requests", true, OUTSTANDING_REQUESTS);
	}
}
