package syteto.webadmininterface;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.general.DefaultPieDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.utils.Percentile;
import syteto.utils.PerformanceData;
import syteto.utils.PerformanceDataRecord;
import syteto.utils.PerformanceDataSnapshot;

import java.awt.Color;
import java.util.Vector;

/**
 * Base of the chart images of the load-test analysis (drawn with JFreeChart): an image weblet
 * gets the loaded results named by its key / key_N parameters and returns its chart as PNG
 * ("download=1" as attachment). The image is LB + W + RB wide and TB + H + BB high; each size
 * can be passed as parameter, BW and BH (bar area width and height) stand in for W and H.
 * Load curves (one point per result over its number of users) have the default size.
 */
public abstract class GenericDiagram implements HttpdWebletInterface {

	private static final int defaultW = 600;
	private static final int defaultH = 240;
	private static final int defaultLB = 60;
	private static final int defaultRB = 67;
	private static final int defaultTB = 70;
	private static final int defaultBB = 62;

	// --- kinds of values measured per snapshot (over the test time) or per result (load curves)
	public static final int USERS = 0;
	public static final int URL_CALLS_PER_SECOND = 1;
	public static final int PASSED_LOOPS = 2;
	public static final int FAILED_LOOPS = 3;
	public static final int SESSION_FAILURE_PERCENT = 4;
	public static final int THROUGHPUT_KBIT = 5;
	public static final int NETWORK_CONNECT_MS = 6;
	public static final int SSL_HANDSHAKE_MS = 7;
	public static final int CPU_PERCENT = 8;
	public static final int SESSION_TIME_SECONDS = 9;
	public static final int OUTSTANDING_REQUESTS = 10;
	public static final int URL_FAILURE_PERCENT = 11;
	public static final int KEEP_ALIVE_PERCENT = 12;
	public static final int SSL_CACHE_PERCENT = 13;
	public static final int GC_TIME_PERCENT = 14;

	public static int getWidth() { return getDefaultWidth(); }
	public static int getHeight() { return getDefaultHeight(); }
	public static int getDefaultWidth() { return defaultLB + defaultW + defaultRB; }
	public static int getDefaultHeight() { return defaultTB + defaultH + defaultBB; }
	public static int getDefaultW() { return defaultW; }
	public static int getDefaultH() { return defaultH; }
	public static int getDefaultBW() { return defaultW; }
	public static int getDefaultBH() { return defaultH; }
	public static int getDefaultLB() { return defaultLB; }
	public static int getDefaultRB() { return defaultRB; }
	public static int getDefaultTB() { return defaultTB; }
	public static int getDefaultBB() { return defaultBB; }

	private static final String[] KIND_NAMES = { "users", "URL calls per second", "passed loops", "failed loops", "session failures [%]",
		"throughput [kbit/s]", "network connect time [ms]", "SSL handshake time [ms]", "CPU usage [%]", "session time [s]",
		"outstanding requests", "URL failures [%]", "keep-alive efficiency [%]", "SSL cache efficiency [%]",
		"GC time [%]" };

	private String title;
	private boolean loadCurve;
	private int[] kinds;

	protected GenericDiagram() {
	}

	/** a chart of the kinds of values: over the test time, or as a load curve */
	protected GenericDiagram(String title, boolean loadCurve, int... kinds) {
		this.title = title;
		this.loadCurve = loadCurve;
		this.kinds = kinds;
	}

	/** the chart of the results (at least one) */
	protected JFreeChart createChart(HttpRequest request, PerformanceData[] results) throws Exception {
		if (loadCurve) {
			return loadCurve(title, KIND_NAMES[kinds[0]], results, kinds[0]);
		}
		String[] names = new String[kinds.length];
		for (int i = 0; i < kinds.length; i++) {
			names[i] = KIND_NAMES[kinds[i]];
		}
		return timeChart(title, kinds.length == 1 ? names[0] : "", results, kinds, names);
	}

	public void execute(HttpRequest request, HttpResponse response, HttpdProperties properties) throws Exception {
		Vector<PerformanceData> results = new Vector<PerformanceData>();
		String[] names = request.getParameterNames();
		for (int i = 0; i < names.length; i++) {
			if (names[i].equals("key") || names[i].startsWith("key_")) {
				AnalyseLoadtestResultCacheItem item = AnalyseLoadtestResultCache.getItem(request.getParameter(names[i]));
				if (item != null) {
					results.addElement(item.getPerformanceData());
				}
			}
		}
		if (results.isEmpty()) {
			response.setStatus(404, "Not Found");
			response.println("no load test result loaded");
			return;
		}
		JFreeChart chart = createChart(request, results.toArray(new PerformanceData[0]));
		chart.setBackgroundPaint(Color.WHITE);
		int width = size(request, "LB", defaultLB) + size(request, "W", defaultW) + size(request, "BW", defaultW) - defaultW + size(request, "RB", defaultRB);
		int height = size(request, "TB", defaultTB) + size(request, "H", defaultH) + size(request, "BH", defaultH) - defaultH + size(request, "BB", defaultBB);
		response.setContentType("image/png");
		if (request.getParameterAsInt("download") == 1) {
			response.setAdditionalHeaderField("Content-Disposition", "attachment; filename=\"" + getClass().getSimpleName() + ".png\"");
		}
		response.setContent(ChartUtilities.encodeAsPNG(chart.createBufferedImage(width, height)));
	}

	private static int size(HttpRequest request, String name, int defaultValue) {
		int value = request.getParameterAsInt(name);
		return value > 0 ? value : defaultValue;
	}

	// --- charts

	/** a line chart, or with scatter a chart of single points */
	protected static JFreeChart xyChart(boolean scatter, String title, String xLabel, String yLabel, XYSeries... series) {
		XYSeriesCollection dataset = new XYSeriesCollection();
		for (int i = 0; i < series.length; i++) {
			dataset.addSeries(series[i]);
		}
		if (scatter) {
			return ChartFactory.createScatterPlot(title, xLabel, yLabel, dataset, PlotOrientation.VERTICAL, series.length > 1, false, false);
		}
		return ChartFactory.createXYLineChart(title, xLabel, yLabel, dataset, PlotOrientation.VERTICAL, series.length > 1, false, false);
	}

	protected static JFreeChart barChart(String title, String categoryLabel, String valueLabel, DefaultCategoryDataset dataset) {
		return ChartFactory.createBarChart(title, categoryLabel, valueLabel, dataset, PlotOrientation.VERTICAL, dataset.getRowCount() > 1, false, false);
	}

	/** a pie of a percentage and the rest */
	protected static JFreeChart percentPie(String title, String name, String restName, double percent) {
		DefaultPieDataset dataset = new DefaultPieDataset();
		dataset.setValue(name, percent);
		dataset.setValue(restName, 100 - percent);
		return ChartFactory.createPieChart(title + ": " + Math.round(percent) + "%", dataset, true, false, false);
	}

	/** the response time at each percent (1 to 100) of the passed calls */
	protected static JFreeChart percentileChart(String title, Percentile percentile) {
		XYSeries series = new XYSeries("response time [ms]");
		for (int percent = 1; percent <= 100 && percentile.size() > 0; percent++) {
			series.add(percent, percentile.getPercent(percent));
		}
		return xyChart(false, title, "percent of passed calls", "response time [ms]", series);
	}

	/** the failed calls of the URL records in percent of all their calls (0 without calls) */
	public static double failurePercent(PerformanceData performanceData, int[] urlIndexes) {
		double failed = 0, calls = 0;
		for (int i = 0; i < urlIndexes.length; i++) {
			PerformanceDataRecord record = performanceData.getPerformanceDataRecord(urlIndexes[i]);
			failed += record.getFailedCount();
			calls += record.getPassedCount() + record.getFailedCount();
		}
		return calls > 0 ? 100 * failed / calls : 0;
	}

	/** the failed URL calls of an error type (HttpTestURL.STATUS_TYPE_...) in all records */
	public static int failureCount(PerformanceData performanceData, int statusType) {
		PerformanceDataRecord[] records = performanceData.getPerformanceDataRecord();
		int count = 0;
		for (int i = 0; i < records.length; i++) {
			count += records[i].getBasicFailureMap().getFailureCount(statusType);
		}
		return count;
	}

	/** the indexes of the records with URL performance data */
	protected static int[] urlIndexes(PerformanceData performanceData) {
		PerformanceDataRecord[] records = performanceData.getPerformanceDataRecord();
		Vector<Integer> list = new Vector<Integer>();
		for (int i = 0; i < records.length; i++) {
			if (records[i].isValidPerformanceData()) {
				list.addElement(i);
			}
		}
		int[] indexes = new int[list.size()];
		for (int i = 0; i < indexes.length; i++) {
			indexes[i] = list.elementAt(i);
		}
		return indexes;
	}

	/** the values of the kinds over the test time, one line per result and kind */
	protected static JFreeChart timeChart(String title, String yLabel, PerformanceData[] results, int[] kinds, String[] kindNames) {
		Vector<XYSeries> series = new Vector<XYSeries>();
		for (int r = 0; r < results.length; r++) {
			for (int k = 0; k < kinds.length; k++) {
				series.addElement(snapshotSeries(kindNames[k] + (results.length > 1 ? " (" + results[r].getParallelUsers() + " users)" : ""), results[r], kinds[k]));
			}
		}
		return xyChart(false, title, "elapsed time [s]", yLabel, series.toArray(new XYSeries[0]));
	}

	/** one point per result: the value of the kind over the number of users */
	protected static JFreeChart loadCurve(String title, String yLabel, PerformanceData[] results, int kind) {
		XYSeries series = new XYSeries(yLabel);
		for (int r = 0; r < results.length; r++) {
			series.add(results[r].getParallelUsers(), resultValue(results[r], kind));
		}
		return xyChart(false, title, "concurrent users", yLabel, series);
	}

	/**
	 * Load curves of the response time (average or 90% percentile) of 10 pages from startPage
	 * (1-based), or of 10 URLs of page startPage from startUrlOffset: one line per page or URL.
	 */
	protected static JFreeChart pageLoadCurves(HttpRequest request, PerformanceData[] results, String title, boolean urls, boolean percentile90) {
		int startPage = Math.max(1, request.getParameterAsInt("startPage"));
		int offset = Math.max(0, request.getParameterAsInt("startUrlOffset"));
		Vector<XYSeries> list = new Vector<XYSeries>();
		for (int n = 0; n < 10; n++) {
			XYSeries series = null;
			for (int r = 0; r < results.length; r++) {
				int[] urlIndexes = urls ? results[r].getUrlIndexesOfPage(startPage) : null;
				int index = !urls ? results[r].getPageBreakIndex(startPage + n) : urlIndexes != null && offset + n < urlIndexes.length ? urlIndexes[offset + n] : -1;
				if (index >= 0) {
					PerformanceDataRecord record = results[r].getPerformanceDataRecord(index);
					if (series == null) {
						series = new XYSeries((urls ? "URL " + (offset + n + 1) : "page " + (startPage + n)) + ": " + record.getInfoText());
						list.addElement(series);
					}
					long time = percentile90 ? record.getPercentile().getPercent(90) : urls ? record.getAverageTime() : results[r].getPageTime(index);
					series.add(results[r].getParallelUsers(), Math.max(0, time));
				}
			}
		}
		return xyChart(false, title, "concurrent users", "response time [ms]", list.toArray(new XYSeries[0]));
	}

	/** seconds since the start of the test */
	protected static double seconds(PerformanceData performanceData, long time) {
		return (time - performanceData.getStartDate()) / 1000.0;
	}

	/**
	 * The kind's value at each snapshot. Counters become rates over the time since the previous
	 * snapshot (the test start for the first; the GC time from the first snapshot on); unmeasured
	 * values (-1) are left out.
	 */
	public static XYSeries snapshotSeries(String name, PerformanceData performanceData, int kind) {
		XYSeries series = new XYSeries(name, true, true);
		PerformanceDataSnapshot[] snapshots = performanceData.getSnapshots();
		long lastTime = performanceData.getStartDate();
		long lastCalls = 0, lastFailedCalls = 0, lastPassedLoops = 0, lastFailedLoops = 0, lastSize = 0, lastGcTime = -1;
		double urlTime = averageUrlTime(performanceData) / 1000.0;
		for (int i = 0; i < snapshots.length; i++) {
			PerformanceDataSnapshot s = snapshots[i];
			long time = s.getSnapshotDate().getTime();
			double interval = (time - lastTime) / 1000.0;
			long calls = s.getPassedUrlCalls() + s.getFailedUrlCalls();
			long loops = s.getPassedLoops() - lastPassedLoops + s.getFailedLoops() - lastFailedLoops;
			double value = -1;
			switch (kind) {
				case USERS: value = s.getActiveThreadCount(); break;
				case URL_CALLS_PER_SECOND: value = interval > 0 ? (calls - lastCalls) / interval : -1; break;
				case PASSED_LOOPS: value = s.getPassedLoops(); break;
				case FAILED_LOOPS: value = s.getFailedLoops(); break;
				case URL_FAILURE_PERCENT: value = calls > lastCalls ? 100.0 * (s.getFailedUrlCalls() - lastFailedCalls) / (calls - lastCalls) : 0; break;
				case SESSION_FAILURE_PERCENT: value = loops > 0 ? 100.0 * (s.getFailedLoops() - lastFailedLoops) / loops : 0; break;
				case THROUGHPUT_KBIT: value = interval > 0 ? (s.getTotalSize() - lastSize) * 8 / 1000.0 / interval : -1; break;
				case NETWORK_CONNECT_MS: value = s.getActualNetworkEstablishTime(); break;
				case SSL_HANDSHAKE_MS: value = s.getActualSSLHandshakeTime(); break;
				case CPU_PERCENT: value = s.getCpuUsagePercent(); break;
				case SESSION_TIME_SECONDS: value = loops > 0 ? s.getActiveThreadCount() * interval / loops : -1; break;
				case OUTSTANDING_REQUESTS: value = interval > 0 ? (calls - lastCalls) / interval * urlTime : -1; break;
				case GC_TIME_PERCENT: value = interval > 0 && lastGcTime >= 0 && s.getGcTotalTime() >= 0 ? (s.getGcTotalTime() - lastGcTime) / interval / 10.0 : -1; break;
			}
			if (value >= 0) {
				series.add(seconds(performanceData, time), value);
			}
			lastTime = time;
			lastCalls = calls;
			lastFailedCalls = s.getFailedUrlCalls();
			lastPassedLoops = s.getPassedLoops();
			lastFailedLoops = s.getFailedLoops();
			lastSize = s.getTotalSize();
			lastGcTime = s.getGcTotalTime();
		}
		return series;
	}

	/** the kind's value of the whole result, for load curves */
	public static double resultValue(PerformanceData performanceData, int kind) {
		double seconds = performanceData.getTestDurationMillis() / 1000.0;
		switch (kind) {
			case SESSION_TIME_SECONDS: return performanceData.getSessionTime() / 1000.0;
			case URL_CALLS_PER_SECOND: return performanceData.getWebTransactionRate();
			case SESSION_FAILURE_PERCENT: return Math.max(0, performanceData.getSessionErrorRate());
			case URL_FAILURE_PERCENT: return Math.max(0, performanceData.getUrlErrorRate());
			case THROUGHPUT_KBIT: return seconds > 0 ? performanceData.getTotalSize() * 8 / 1000.0 / seconds : 0;
			case PASSED_LOOPS: return performanceData.getPassedLoops();
			case SSL_CACHE_PERCENT: return Math.max(0, performanceData.getSSLCacheEfficiency());
			case OUTSTANDING_REQUESTS: return performanceData.getWebTransactionRate() * averageUrlTime(performanceData) / 1000.0;
			case KEEP_ALIVE_PERCENT: return Math.max(0, performanceData.getKeepAliveEfficiency());
			case NETWORK_CONNECT_MS: return Math.max(0, performanceData.getAverageNetworkEstablishTime());
		}
		return 0;
	}

	/** the average response time of the passed URL calls in ms, weighted by their number */
	public static double averageUrlTime(PerformanceData performanceData) {
		PerformanceDataRecord[] records = performanceData.getPerformanceDataRecord();
		double sum = 0, count = 0;
		for (int i = 0; i < records.length; i++) {
			if (records[i].isValidPerformanceData() && records[i].getAverageTime() >= 0) {
				sum += records[i].getAverageTime() * records[i].getPassedCount();
				count += records[i].getPassedCount();
			}
		}
		return count > 0 ? sum / count : 0;
	}
}
