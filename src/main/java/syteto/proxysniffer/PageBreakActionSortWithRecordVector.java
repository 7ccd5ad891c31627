package syteto.proxysniffer;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Vector;

/**
 * Sorts inner loops by the page numbers of their start and end page breaks, counted in a record
 * vector (the first page break is page 1).
 */
public class PageBreakActionSortWithRecordVector {

	private HashMap<Long, Integer> pageNumbers = new HashMap<Long, Integer>();

	public PageBreakActionSortWithRecordVector(Vector recordVector) {
		int page = 0;
		for (int i = 0; i < recordVector.size(); i++) {
			ProxyDataRecord dataRecord = (ProxyDataRecord) recordVector.elementAt(i);
			if (dataRecord.isDataTypePageBreak()) {
				page++;
				pageNumbers.put(new Long(dataRecord.getId()), new Integer(page));
			}
		}
	}

	private int getPageNumber(long pageBreakId) {
		Integer page = pageNumbers.get(new Long(pageBreakId));
		return (page == null) ? Integer.MAX_VALUE : page.intValue();
	}

	/* start page ascending, then end page descending, so that outer loops come first */
	public void sortByStartPageEndPageNumberReverse(PageBreakActionInnerLoop[] loops) {
		Arrays.sort(loops, new Comparator<PageBreakActionInnerLoop>() {
			public int compare(PageBreakActionInnerLoop l1, PageBreakActionInnerLoop l2) {
				int c = Integer.compare(getPageNumber(l1.getStartPageBreakId()), getPageNumber(l2.getStartPageBreakId()));
				if (c != 0) {
					return c;
				}
				return Integer.compare(getPageNumber(l2.getEndPageBreakId()), getPageNumber(l1.getEndPageBreakId()));
			}
		});
	}
}
