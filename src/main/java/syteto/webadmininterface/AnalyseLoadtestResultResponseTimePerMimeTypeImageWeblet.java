/*
 * Charts the average response time per content type, weighted by passed calls. A positive
 * selectPageNumber limits the URLs to that page; otherwise all URL indexes are used. Records are
 * grouped in a TreeMap by content type text, so the bars appear sorted by that text.
 */
package syteto.webadmininterface;

import org.jfree.chart.JFreeChart;
import org.jfree.data.category.DefaultCategoryDataset;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.utils.PerformanceData;
import syteto.utils.PerformanceDataRecord;

import java.util.TreeMap;

/**
 * Image: the average response time per content type of the URLs of a page (selectPageNumber, 1-based)
 * or of all URLs (-1), weighted by their passed calls.
 */
public class AnalyseLoadtestResultResponseTimePerMimeTypeImageWeblet extends GenericDiagram {

	protected JFreeChart createChart(HttpRequest request, PerformanceData[] results) throws Exception {
		int page = request.getParameterAsInt("selectPageNumber");
		// Any value up to 0, such as -1, takes all URLs; a page number above the page count throws
		// ArrayIndexOutOfBoundsException.
		int[] urls = page > 0 ? results[0].getValidUrlIndexesOfPage(results[0].getPageBreakIndexes()[page - 1]) : urlIndexes(results[0]);
		TreeMap<String, double[]> types = new TreeMap<String, double[]>();
		for (int i = 0; i < urls.length; i++) {
			PerformanceDataRecord record = results[0].getPerformanceDataRecord(urls[i]);
			// Records with a negative average time are skipped and add neither time nor calls.
			if (record.getAverageTime() >= 0) {
				String type = String.valueOf(record.getContentType());
				if (!types.containsKey(type)) {
					// Element 0 sums average time times passed calls, element 1 sums passed calls.
					types.put(type, new double[2]);
				}
				types.get(type)[0] += record.getAverageTime() * record.getPassedCount();
				types.get(type)[1] += record.getPassedCount();
			}
		}
		DefaultCategoryDataset dataset = new DefaultCategoryDataset();
		for (String type : types.keySet()) {
			// Example: two text/html URLs with 100 ms over 3 passed calls and 200 ms over 1 give
			// (300 + 200) / 4 = 125 ms. A type whose records have no passed calls divides 0 by 0
			// in double arithmetic and gives NaN.
			dataset.addValue(types.get(type)[0] / types.get(type)[1], "response time [ms]", type);
		}
		return barChart("Average Response Time per Media Type", "media type", "response time [ms]", dataset);
	}
}
