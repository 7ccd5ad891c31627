package syteto.webadmininterface;

/**
 * Image: the percentiles of the response time of a URL (urlTargetIndex).
 */
public class AnalyseLoadtestResultUrlPercentileImageWeblet extends AnalyseLoadtestResultPagePercentileImageWeblet {
}
