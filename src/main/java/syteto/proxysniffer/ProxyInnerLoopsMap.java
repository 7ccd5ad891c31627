package syteto.proxysniffer;

import java.util.HashMap;
import java.util.Vector;

/**
 * Maps each position of a record vector to the inner loops that enclose it, outer loops first.
 * A loop starts at the page break that holds it and ends with the last record of its end page.
 */
public class ProxyInnerLoopsMap {

	private Vector<PageBreakActionInnerLoop>[] innerLoopsByIndex;

	@SuppressWarnings("unchecked")
	public ProxyInnerLoopsMap(Vector<ProxyDataRecord> recordVector) {
		int size = recordVector.size();
		innerLoopsByIndex = new Vector[size];
		HashMap<Long, Integer> pageBreakIndex = new HashMap<Long, Integer>();
		for (int i = 0; i < size; i++) {
			innerLoopsByIndex[i] = new Vector<PageBreakActionInnerLoop>();
			if (recordVector.elementAt(i).isDataTypePageBreak()) {
				pageBreakIndex.put(new Long(recordVector.elementAt(i).getId()), new Integer(i));
			}
		}
		for (int i = 0; i < size; i++) {
			ProxyDataRecord dataRecord = recordVector.elementAt(i);
			if (!dataRecord.isDataTypePageBreak()) {
				continue;
			}
			PageBreakActionInnerLoop[] loops = dataRecord.getHttpPageBreak().getPageBreakActionHandler().getPageBreakActionsInnerLoops();
			new PageBreakActionSortWithRecordVector(recordVector).sortByStartPageEndPageNumberReverse(loops);
			for (int j = 0; j < loops.length; j++) {
				Integer endIndex = pageBreakIndex.get(new Long(loops[j].getEndPageBreakId()));
				if (endIndex == null || endIndex.intValue() < i) {
					continue;
				}
				int last = endIndex.intValue();
				while (last + 1 < size && !recordVector.elementAt(last + 1).isDataTypePageBreak()) {
					last++;
				}
				for (int k = i; k <= last; k++) {
					innerLoopsByIndex[k].addElement(loops[j]);
				}
			}
		}
	}

	/* the loops enclosing the record at this position, outer loops first; empty if none */
	public Vector<PageBreakActionInnerLoop> getInnerLoopsByIndex(int index) {
		return innerLoopsByIndex[index];
	}
}
