package syteto.generator;

import java.util.HashMap;
import java.util.Vector;

import syteto.appserver.ServerImageColor;
import syteto.proxysniffer.PageBreakActionInnerLoop;
import syteto.proxysniffer.ProxyDataRecord;
import syteto.webadmininterface.DisplayListCache;
import syteto.webadmininterface.DisplayListCacheItem;

/**
 * The inner loops that are open at the current place of the generated execute() method. An inner
 * loop starts at the page break that holds it and ends after the last URL of its end page (the end
 * page break is included). Each pushed loop gets a number of its own, so that the Java variables
 * of sibling loops in one method do not collide: the getNext...VarName() names belong to the loop
 * that is pushed next, the getNextEnd...() names to the loop that getNextEndInnerLoop() returned
 * last. The recorder's session view uses a stack of its own (the constructor with the background
 * color): the loops open at the displayed record, each drawn as a bar of its color.
 */
public class InnerLoopStack {

	private DisplayListCache displayListCache;
	private Vector innerLoopStack = new Vector(); // open loops, outermost first
	private Vector loopNumbers = new Vector();    // Integer number of each open loop
	private int loopCount = 0;
	private int endLoopNumber = 0;
	private HashMap lastRecordOfPage = new HashMap(); // Long record id -> Integer page number
	private InnerLoopStackStatistic statistic = new InnerLoopStackStatistic();
	private String userBgColor;

	public InnerLoopStack(DisplayListCache displayListCache) {
		this.displayListCache = displayListCache;
		// the generator writes the end of a loop behind the last complete URL of the page, or
		// behind the page break if the page has none
		DisplayListCacheItem[] list = displayListCache.getItemList();
		int page = 0;
		long last = -1;
		for (int i = 0; i < list.length; i++) {
			ProxyDataRecord rec = list[i].getProxyDataRecord();
			if (rec.isDataTypePageBreak()) {
				if (last != -1) {
					lastRecordOfPage.put(new Long(last), new Integer(page));
				}
				page++;
				last = rec.getId();
			}
			else if (rec.isDataTypeHttpData() && rec.hasHttpRequest() && rec.hasHttpResponse()) {
				last = rec.getId();
			}
		}
		if (last != -1) {
			lastRecordOfPage.put(new Long(last), new Integer(page));
		}
	}

	/** the stack of the session view, on a page of that background color (hex RGB) */
	public InnerLoopStack(String userBgColor) {
		this.userBgColor = userBgColor;
	}

	public String getUserBgColor() {
		return userBgColor;
	}

	/** a loop that starts at the page break just displayed */
	public void pushInnerLoopAction(PageBreakActionInnerLoop innerLoop) {
		innerLoopStack.addElement(innerLoop);
	}

	/** the page of this page break is displayed: the loops that end with it are closed */
	public void markPosition(long pageBreakId) {
		for (int i = innerLoopStack.size() - 1; i >= 0; i--) {
			if (((PageBreakActionInnerLoop) innerLoopStack.elementAt(i)).getEndPageBreakId() == pageBreakId) {
				innerLoopStack.removeElementAt(i);
			}
		}
	}

	/** the colors of the open loops, outermost first */
	public ServerImageColor[] getColorList() {
		ServerImageColor[] palette = { ServerImageColor.forestgreen(), ServerImageColor.blue(), ServerImageColor.red(), ServerImageColor.darkgrey() };
		ServerImageColor[] colors = new ServerImageColor[innerLoopStack.size()];
		for (int i = 0; i < colors.length; i++) {
			colors[i] = palette[i % palette.length];
		}
		return colors;
	}

	/**
	 * The number of URL calls (thread steps) from the start page break to the end of the loop's
	 * end page.
	 */
	public static int getInnerLoopEndThreadStepOffset(DisplayListCache displayListCache, long startPageBreakId, PageBreakActionInnerLoop innerLoop) {
		DisplayListCacheItem[] list = displayListCache.getItemList();
		int count = 0;
		boolean inLoop = false;
		boolean endPage = false;
		for (int i = 0; i < list.length; i++) {
			ProxyDataRecord rec = list[i].getProxyDataRecord();
			if (rec.isDataTypePageBreak()) {
				if (endPage) {
					break;
				}
				if (rec.getId() == startPageBreakId) {
					inLoop = true;
				}
				if (inLoop && rec.getId() == innerLoop.getEndPageBreakId()) {
					endPage = true;
				}
			}
			else if (inLoop && rec.isDataTypeHttpData() && rec.hasHttpRequest() && rec.hasHttpResponse()) {
				count++;
			}
		}
		return count;
	}

	public void push(PageBreakActionInnerLoop innerLoop, int pageNumber) {
		loopCount++;
		innerLoopStack.addElement(innerLoop);
		loopNumbers.addElement(new Integer(loopCount));
		statistic.add(new InnerLoopStackStatisticItem(innerLoop, pageNumber, displayListCache.getPageNrOfDataRecordId(innerLoop.getEndPageBreakId())));
	}

	/**
	 * True if the innermost open loop ends with this record: the record is the last one written
	 * of its page, and that page is the loop's end page (or behind it).
	 */
	public boolean hasNextEndLoop(ProxyDataRecord proxyDataRecord, int pageNumber) {
		if (innerLoopStack.size() == 0) {
			return false;
		}
		Integer page = (Integer) lastRecordOfPage.get(new Long(proxyDataRecord.getId()));
		if (page == null || page.intValue() != pageNumber) {
			return false;
		}
		PageBreakActionInnerLoop innerLoop = (PageBreakActionInnerLoop) innerLoopStack.lastElement();
		return displayListCache.getPageNrOfDataRecordId(innerLoop.getEndPageBreakId()) <= pageNumber;
	}

	/**
	 * Takes the innermost loop off the stack: the getNextEnd...() names and getTabs() refer to it
	 * from now on.
	 */
	public PageBreakActionInnerLoop getNextEndInnerLoop() {
		PageBreakActionInnerLoop innerLoop = (PageBreakActionInnerLoop) innerLoopStack.lastElement();
		endLoopNumber = ((Integer) loopNumbers.lastElement()).intValue();
		innerLoopStack.removeElementAt(innerLoopStack.size() - 1);
		loopNumbers.removeElementAt(loopNumbers.size() - 1);
		return innerLoop;
	}

	public Vector getInnerLoopStack() {
		return innerLoopStack;
	}

	public int getDepth() {
		return innerLoopStack.size();
	}

	/* one tab per open loop */
	public String getTabs() {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < innerLoopStack.size(); i++) {
			sb.append('\t');
		}
		return sb.toString();
	}

	public InnerLoopStackStatistic getStatistic() {
		return statistic;
	}

	// --- names of the loop that is pushed next

	public String getNextThreadStepStartLoopVarName() {
		return "innerLoopStartThreadStep" + (loopCount + 1);
	}

	public String getNextThreadStepEndLoopVarName() {
		return "innerLoopEndThreadStep" + (loopCount + 1);
	}

	public String getNextInnerLoopContextVarName() {
		return "innerLoopContext" + (loopCount + 1);
	}

	public String getNextLoopIterationVarName() {
		return "innerLoopIteration" + (loopCount + 1);
	}

	public String getNextLoopStartTimeVarName() {
		return "innerLoopStartTime" + (loopCount + 1);
	}

	// --- names of the innermost open loop

	public String getInnerLoopContextVarVame() {
		return "innerLoopContext" + loopNumbers.lastElement();
	}

	// --- names of the loop taken off by getNextEndInnerLoop

	public String getNextEndStartTimeVar() {
		return "innerLoopStartTime" + endLoopNumber;
	}

	public String getNextEndLoopTimeElapsedVar() {
		return "innerLoopElapsedTime" + endLoopNumber;
	}

	public String getNextEndLoopTimePacingVar() {
		return "innerLoopPacingTime" + endLoopNumber;
	}

	public String getNextEndIterationVar() {
		return "innerLoopIteration" + endLoopNumber;
	}

	public String getNextEndLoopIterationVarName() {
		return getNextEndIterationVar();
	}

	public String getThreadStepEndLoopVarName() {
		return "innerLoopEndThreadStep" + endLoopNumber;
	}
}
