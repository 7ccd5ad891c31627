package syteto.webadmininterface;

import org.jfree.chart.JFreeChart;
import org.jfree.data.xy.XYSeries;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.utils.DataCollectionSequence;
import syteto.utils.DataCollectionSet;
import syteto.utils.DataCollectionYZFloatItem;
import syteto.utils.PerformanceData;

/**
 * Image: the values of an external data collection (dataCollectionIndex, in the order of their titles)
 * over the test time.
 */
public class AnalyseLoadtestResultExternalDataImageWeblet extends GenericDiagram {

	/** the sequence of the index, the sequences sorted by title as the details screen lists them */
	static DataCollectionSequence sequence(HttpRequest request, PerformanceData performanceData) {
		DataCollectionSequence[] sequences = performanceData.getDataCollectionSet().getDataCollectionSequences();
		DataCollectionSet.sortDataCollectionSequencesByTitle(sequences);
		return sequences[request.getParameterAsInt("dataCollectionIndex")];
	}

	protected JFreeChart createChart(HttpRequest request, PerformanceData[] results) throws Exception {

		DataCollectionSequence sequence = sequence(request, results[0]);
		DataCollectionYZFloatItem[] items = sequence.getYZFloatItems();
		XYSeries series = new XYSeries(String.valueOf(sequence.getYAxisLabel()), true, true);
		for (int i = 0; i < items.length; i++) {
			series.add(seconds(results[0], items[i].getTimeStamp()), items[i].getYfloatValue());
		}
		return xyChart(false, sequence.getDiagramTitle(), "elapsed time [s]", sequence.getYAxisLabel(), series);
	}
}
