/*
 * Tests two helpers of the analysis report. ChapterCounters keeps chapter numbers apart per report
 * name. LongValueDataPointList orders its points by value or by index.
 */
package syteto.webadmininterface;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import syteto.appserver.LongValueDataPoint;
import syteto.appserver.LongValueDataPointList;
import syteto.report.ChapterCounters;

class AnalyseLoadtestFiguresTest
{
	@Test
	void chapterNumbersCountPerReportAndRestartTheLowerLevels()
	{
		// A new heading restarts the levels below it. After 1.1.1 a level-2 heading gives 1.2, and
		// a level-1 heading gives 2. reportB starts again at 1, apart from reportA.
		assertEquals("1", ChapterCounters.addTitle1("reportA"));
		assertEquals("1.1", ChapterCounters.addTitle2("reportA"));
		assertEquals("1.1.1", ChapterCounters.addTitle3("reportA"));
		assertEquals("1.2", ChapterCounters.addTitle2("reportA"));
		assertEquals("1.2.1", ChapterCounters.addTitle3("reportA"));
		assertEquals("2", ChapterCounters.addTitle1("reportA"));
		assertEquals("2.1", ChapterCounters.addTitle2("reportA"));
		assertEquals("1", ChapterCounters.addTitle1("reportB"));
	}

	@Test
	void mostTimeConsumingUrlComesFirstAndIndexRangeIsOrdered()
	{
		LongValueDataPointList points = new LongValueDataPointList();
		points.addDataPoint(17, 40);
		// Indexes 12 and 14 tie at value 90. Index 12, added first and lower, comes before 14.
		points.addDataPoint(12, 90);
		points.addDataPoint(14, 90);
		points.addDataPoint(13, 5);
		LongValueDataPoint[] byValue = points.getDataPointsSortByValue();
		assertEquals(12, byValue[0].getIndex());
		assertEquals(14, byValue[1].getIndex());
		// The smallest value, 5, comes last, so the value order is descending.
		assertEquals(13, byValue[3].getIndex());
		// By index the order is ascending, from 12 to 17.
		LongValueDataPoint[] byIndex = points.getDataPointsSortByIndex();
		assertEquals(12, byIndex[0].getIndex());
		assertEquals(17, byIndex[3].getIndex());
	}
}
