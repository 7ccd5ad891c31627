package syteto.generator;

import java.util.Vector;

/**
 * The inner loops written into the generated program, in the order they were opened.
 */
public class InnerLoopStackStatistic {

	private Vector items = new Vector();

	public void add(InnerLoopStackStatisticItem item) {
		items.addElement(item);
	}

	public InnerLoopStackStatisticItem[] getStatistic() {
		InnerLoopStackStatisticItem[] arr = new InnerLoopStackStatisticItem[items.size()];
		items.copyInto(arr);
		return arr;
	}
}
