/*
 * Plots one point per passed call of the page or URL record at imgUrlTragetIndex in the first
 * selected result. The x value is the call's time run through seconds against that result, the y
 * value its response time in ms, drawn by xyChart under the record's info text.
 */
package syteto.webadmininterface;

import org.jfree.chart.JFreeChart;
import org.jfree.data.xy.XYSeries;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.utils.PerformanceData;
import syteto.utils.PerformanceDataRecord;
import syteto.utils.PerformanceDataTick;

/**
 * Image: the response times of the passed calls of a page or URL (imgUrlTragetIndex) over the test time.
 */
public class AnalyseLoadtestResultDataTickImageWeblet extends GenericDiagram {

	protected JFreeChart createChart(HttpRequest request, PerformanceData[] results) throws Exception {
		PerformanceDataRecord record = results[0].getPerformanceDataRecord(request.getParameterAsInt("imgUrlTragetIndex"));
		// Only passed ticks are taken, so failed calls leave no point and a record without passed
		// calls gives an empty series.
		PerformanceDataTick[] ticks = record.getPassedPerformanceDataTicks();
		// Both flags true make the series keep its points sorted by x and keep two calls that land
		// on the same elapsed time, instead of one replacing the other.
		XYSeries series = new XYSeries("response time [ms]", true, true);
		for (int i = 0; i < ticks.length; i++) {
			series.add(seconds(results[0], ticks[i].getDateAndTime()), ticks[i].getResponseTime());
		}
		return xyChart(true, record.getInfoText(), "elapsed time [s]", "response time [ms]", series);
	}
}
