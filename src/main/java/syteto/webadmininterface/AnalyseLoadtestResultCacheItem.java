package syteto.webadmininterface;

import syteto.utils.PerformanceData;

/**
 * One load-test result (.prxres) loaded into the GUI, under the key that the analysis screens
 * pass in their URLs.
 */
public class AnalyseLoadtestResultCacheItem {

	private String key;
	private String shortUploadFilename;
	private PerformanceData performanceData;

	public AnalyseLoadtestResultCacheItem(String key, String shortUploadFilename, PerformanceData performanceData) {
		this.key = key;
		this.shortUploadFilename = shortUploadFilename;
		this.performanceData = performanceData;
	}

	public String getKey() {
		return key;
	}

	/** the file name of the result, without its directory */
	public String getShortUploadFilename() {
		return shortUploadFilename;
	}

	public PerformanceData getPerformanceData() {
		return performanceData;
	}
}
