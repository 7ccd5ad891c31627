/*
 * Holds one captured failure together with its data record and the two indexes that locate it in a
 * load-test result, fixed at construction and read through getters.
 */
package syteto.webadmininterface;

import syteto.utils.PerformanceDataRecord;
import syteto.utils.PerformanceDataRecordFailureInfo;

/**
 * One captured failure (error snapshot) of a load-test result: the failure, its record and their
 * indexes in the result.
 */
public class FailureInfoListItem {

	/**
	 * The record's position, as passed by the caller of FailureInfoList.add.
	 */
	private int dataRecordIndex;
	/**
	 * The failure's position within that record's failure array, as the loop index in
	 * FailureInfoList.add.
	 */
	private int failureInfoIndex;
	private PerformanceDataRecord dataRecord;
	private PerformanceDataRecordFailureInfo failureInfo;

	public FailureInfoListItem(int dataRecordIndex, int failureInfoIndex, PerformanceDataRecord dataRecord, PerformanceDataRecordFailureInfo failureInfo) {
		this.dataRecordIndex = dataRecordIndex;
		this.failureInfoIndex = failureInfoIndex;
		this.dataRecord = dataRecord;
		this.failureInfo = failureInfo;
	}

	public int getDataRecordIndex() {
		return dataRecordIndex;
	}

	public int getFailureInfoIndex() {
		return failureInfoIndex;
	}

	public PerformanceDataRecord getDataRecord() {
		return dataRecord;
	}

	public PerformanceDataRecordFailureInfo getFailureInfo() {
		return failureInfo;
	}
}
