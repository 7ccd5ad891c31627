package syteto.report;

import java.util.Hashtable;

/**
 * The chapter numbers of a report ("2", "2.1", "2.1.3"), counted per report key: a title of a
 * level counts up its level and starts the lower levels again at zero.
 */
public class ChapterCounters {

	private static Hashtable<String, int[]> counters = new Hashtable<String, int[]>();

	public static String addTitle1(String key) {
		return addTitle(key, 0);
	}

	public static String addTitle2(String key) {
		return addTitle(key, 1);
	}

	public static String addTitle3(String key) {
		return addTitle(key, 2);
	}

	private static synchronized String addTitle(String key, int level) {
		int[] counter = counters.get(key);
		if (counter == null) {
			counter = new int[3];
			counters.put(key, counter);
		}
		counter[level]++;
		String title = "" + counter[0];
		for (int i = 1; i < 3; i++) {
			if (i > level) {
				counter[i] = 0;
			} else {
				title += "." + counter[i];
			}
		}
		return title;
	}
}
