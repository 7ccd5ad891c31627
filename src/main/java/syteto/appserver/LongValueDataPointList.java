package syteto.appserver;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Vector;

/**
 * A list of data points, sorted on demand: by index (ascending) or by value (largest first).
 */
public class LongValueDataPointList {

	private Vector<LongValueDataPoint> list = new Vector<LongValueDataPoint>();

	public void addDataPoint(int index, long value) {
		list.addElement(new LongValueDataPoint(index, value));
	}

	public int size() {
		return list.size();
	}

	public LongValueDataPoint[] getDataPointsSortByIndex() {
		LongValueDataPoint[] arr = list.toArray(new LongValueDataPoint[0]);
		Arrays.sort(arr, new Comparator<LongValueDataPoint>() {
			public int compare(LongValueDataPoint a, LongValueDataPoint b) {
				return Integer.compare(a.getIndex(), b.getIndex());
			}
		});
		return arr;
	}

	/** the largest value first; equal values keep their order of adding */
	public LongValueDataPoint[] getDataPointsSortByValue() {
		LongValueDataPoint[] arr = list.toArray(new LongValueDataPoint[0]);
		Arrays.sort(arr, new Comparator<LongValueDataPoint>() {
			public int compare(LongValueDataPoint a, LongValueDataPoint b) {
				return Long.compare(b.getValue(), a.getValue());
			}
		});
		return arr;
	}
}
