package syteto.generator;

import syteto.proxysniffer.PageBreakActionInnerLoop;

/**
 * An inner loop written into the generated program, with the numbers of its first and last page.
 */
public class InnerLoopStackStatisticItem {

	private PageBreakActionInnerLoop innerLoop;
	private int startPageNumber;
	private int endPageNumber;

	public InnerLoopStackStatisticItem(PageBreakActionInnerLoop innerLoop, int startPageNumber, int endPageNumber) {
		this.innerLoop = innerLoop;
		this.startPageNumber = startPageNumber;
		this.endPageNumber = endPageNumber;
	}

	public PageBreakActionInnerLoop getInnerLoop() {
		return innerLoop;
	}

	public int getStartPageNumber() {
		return startPageNumber;
	}

	public int getEndPageNumber() {
		return endPageNumber;
	}
}
