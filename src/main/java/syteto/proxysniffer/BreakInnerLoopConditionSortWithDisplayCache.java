/*
 * Sorts break conditions in place by where their test data records appear in a DisplayListCache.
 */
package syteto.proxysniffer;

import syteto.webadmininterface.DisplayListCache;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Sorts break conditions by the display position of the data record they test.
 */
public class BreakInnerLoopConditionSortWithDisplayCache {

	private DisplayListCache displayListCache;

	public BreakInnerLoopConditionSortWithDisplayCache(DisplayListCache displayListCache) {
		this.displayListCache = displayListCache;
	}

	public void sortByDisplayIndexOfTestDataRecord(BreakInnerLoopCondition[] conditions) {
		Arrays.sort(conditions, new Comparator<BreakInnerLoopCondition>() {
			public int compare(BreakInnerLoopCondition c1, BreakInnerLoopCondition c2) {
				// Integer.compare avoids the overflow that subtracting two indexes could cause.
				// Conditions with equal indexes keep their order, because Arrays.sort on objects
				// is stable.
				return Integer.compare(displayListCache.getLocalItemIndex(c1.getTestDataRecordId()), displayListCache.getLocalItemIndex(c2.getTestDataRecordId()));
			}
		});
	}
}
