package syteto.proxysniffer;

import syteto.webadmininterface.DisplayListCache;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Sorts inner loops by the page numbers of their start and end page breaks, as counted by a
 * display list cache.
 */
public class PageBreakActionSortWithDisplayCache {

	private DisplayListCache displayListCache;

	public PageBreakActionSortWithDisplayCache(DisplayListCache displayListCache) {
		this.displayListCache = displayListCache;
	}

	/* start page ascending, then end page descending, so that outer loops come first */
	public void sortByStartPageEndPageNumberReverse(PageBreakActionInnerLoop[] loops) {
		Arrays.sort(loops, new Comparator<PageBreakActionInnerLoop>() {
			public int compare(PageBreakActionInnerLoop l1, PageBreakActionInnerLoop l2) {
				int c = Integer.compare(displayListCache.getPageNrOfDataRecordId(l1.getStartPageBreakId()), displayListCache.getPageNrOfDataRecordId(l2.getStartPageBreakId()));
				if (c != 0) {
					return c;
				}
				return Integer.compare(displayListCache.getPageNrOfDataRecordId(l2.getEndPageBreakId()), displayListCache.getPageNrOfDataRecordId(l1.getEndPageBreakId()));
			}
		});
	}
}
