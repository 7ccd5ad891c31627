package syteto.webadmininterface;

/**
 * Image: the outstanding requests over the test time (URL call rate times average URL time).
 */
public class AnalyseLoadtestResultOutstandingRequestsImageWeblet extends GenericDiagram {

	public AnalyseLoadtestResultOutstandingRequestsImageWeblet() {
		super("Outstanding HTTP/S Requests", false, OUTSTANDING_REQUESTS);
	}
}
