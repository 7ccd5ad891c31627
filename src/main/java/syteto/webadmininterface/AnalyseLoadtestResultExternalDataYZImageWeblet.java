package syteto.webadmininterface;

import org.jfree.chart.JFreeChart;
import org.jfree.data.xy.XYSeries;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.utils.DataCollectionSequence;
import syteto.utils.DataCollectionSet;
import syteto.utils.DataCollectionYZFloatItem;
import syteto.utils.PerformanceData;

/**
 * Image: the Y and Z values of an external data collection (dataCollectionIndex): Y over the test time
 * (xyzGuiDisplayHint 1), Z over the test time (2) or Z over Y (3).
 */
public class AnalyseLoadtestResultExternalDataYZImageWeblet extends GenericDiagram {

	protected JFreeChart createChart(HttpRequest request, PerformanceData[] results) throws Exception {

		DataCollectionSequence sequence = AnalyseLoadtestResultExternalDataImageWeblet.sequence(request, results[0]);
		DataCollectionYZFloatItem[] items = sequence.getYZFloatItems();
		int hint = request.getParameterAsInt("xyzGuiDisplayHint");
		String yLabel = hint == 1 ? sequence.getYAxisLabel() : sequence.getZAxisLabel();
		XYSeries series = new XYSeries(String.valueOf(yLabel), true, true);
		for (int i = 0; i < items.length; i++) {
			series.add(hint == 3 ? items[i].getYfloatValue() : seconds(results[0], items[i].getTimeStamp()), hint == 1 ? items[i].getYfloatValue() : items[i].getZfloatValue());
		}
		return xyChart(hint == 3, sequence.getDiagramTitle(), hint == 3 ? sequence.getYAxisLabel() : "elapsed time [s]", yLabel, series);
	}
}
