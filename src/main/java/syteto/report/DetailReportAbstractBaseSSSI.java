package syteto.report;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.utils.PerformanceData;
import syteto.utils.PerformanceDataRecord;
import syteto.webadmininterface.AnalyseLoadtestResultCache;
import syteto.webadmininterface.AnalyseLoadtestResultCacheItem;

/**
 * Base of the server side includes of a detail report: the report page is requested with the key
 * of a loaded load-test result ("key", or "key_0" as the report popup passes it), whose data the
 * sections then read.
 */
public abstract class DetailReportAbstractBaseSSSI {

	private String key = null;
	private PerformanceData performanceData = null;

	/** finds the result of the request's key; throws if no such result is loaded */
	public void executeFirst(String param[], HttpRequest httpRequest, HttpdProperties properties) throws Exception {
		key = httpRequest.getParameter("key");
		if (key == null) {
			key = httpRequest.getParameter("key_0");
		}
		AnalyseLoadtestResultCacheItem item = AnalyseLoadtestResultCache.getItem(key);
		if (item == null) {
			throw new IllegalArgumentException("no load test result loaded for key " + key);
		}
		performanceData = item.getPerformanceData();
	}

	public String getKey() {
		return key;
	}

	public PerformanceData getPerformanceData() {
		return performanceData;
	}

	public PerformanceDataRecord[] getPerformanceDataRecord() {
		return performanceData.getPerformanceDataRecord();
	}
}
