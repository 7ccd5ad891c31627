package syteto.webadmininterface;

import syteto.utils.PerformanceDataRecord;
import syteto.utils.PerformanceDataRecordFailureInfo;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

/**
 * The captured failures of a load-test result, one item per failure of each record.
 */
public class FailureInfoList {

	private Vector<FailureInfoListItem> list = new Vector<FailureInfoListItem>();

	/** adds every failure of the record; a failure keeps its index within the record */
	public void add(int dataRecordIndex, PerformanceDataRecord dataRecord, PerformanceDataRecordFailureInfo[] failureInfo) {
		for (int i = 0; failureInfo != null && i < failureInfo.length; i++) {
			list.addElement(new FailureInfoListItem(dataRecordIndex, i, dataRecord, failureInfo[i]));
		}
	}

	/** oldest failure first; failures of the same time keep their order */
	public void sortByDate() {
		Collections.sort(list, new Comparator<FailureInfoListItem>() {
			public int compare(FailureInfoListItem a, FailureInfoListItem b) {
				return a.getFailureInfo().getFailureDate().compareTo(b.getFailureInfo().getFailureDate());
			}
		});
	}

	public FailureInfoListItem[] getItemList() {
		return list.toArray(new FailureInfoListItem[0]);
	}
}
