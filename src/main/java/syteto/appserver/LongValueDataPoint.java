package syteto.appserver;

/**
 * A long value measured at an index (e.g. the average time of the URL with that record index).
 */
public class LongValueDataPoint {

	private int index;
	private long value;

	public LongValueDataPoint(int index, long value) {
		this.index = index;
		this.value = value;
	}

	public int getIndex() {
		return index;
	}

	public long getValue() {
		return value;
	}
}
