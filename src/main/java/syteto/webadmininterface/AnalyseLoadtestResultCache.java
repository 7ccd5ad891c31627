package syteto.webadmininterface;

import syteto.utils.Base64Encoder;
import syteto.utils.PerformanceData;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

/**
 * The load-test results loaded into the GUI, in the order they were loaded. The key of a result
 * is the URL-safe Base64 form of its file path, so loading a file again replaces it in place.
 */
public class AnalyseLoadtestResultCache {

	private static Vector<AnalyseLoadtestResultCacheItem> cache = new Vector<AnalyseLoadtestResultCacheItem>();

	/** reads the .prxres file and keeps it; returns its cache item */
	public static AnalyseLoadtestResultCacheItem load(String filePath) throws IOException {
		File file = new File(filePath).getAbsoluteFile();
		PerformanceData performanceData = new PerformanceData();
		performanceData.readObjectFromFile(file.getPath());
		AnalyseLoadtestResultCacheItem item = new AnalyseLoadtestResultCacheItem(Base64Encoder.encodeForCGI(file.getPath()), file.getName(), performanceData);
		synchronized (cache) {
			for (int i = 0; i < cache.size(); i++) {
				if (cache.elementAt(i).getKey().equals(item.getKey())) {
					cache.setElementAt(item, i);
					return item;
				}
			}
			cache.addElement(item);
		}
		return item;
	}

	/** null if no result of this key is loaded */
	public static AnalyseLoadtestResultCacheItem getItem(String key) {
		synchronized (cache) {
			for (int i = 0; i < cache.size(); i++) {
				if (cache.elementAt(i).getKey().equals(key)) {
					return cache.elementAt(i);
				}
			}
		}
		return null;
	}

	public static AnalyseLoadtestResultCacheItem[] getCache() {
		return cache.toArray(new AnalyseLoadtestResultCacheItem[0]);
	}
}
