package syteto.webadmininterface;

/**
 * Image: load curve of the SSL cache efficiency.
 */
public class AnalyseLoadtestResultSslCacheEfficiencyCurveWeblet extends GenericDiagram {

	public AnalyseLoadtestResultSslCacheEfficiencyCurveWeblet() {
		super("SSL Cache Efficiency", true, SSL_CACHE_PERCENT);
	}
}
