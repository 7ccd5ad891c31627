package syteto.webadmininterface;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import syteto.appserver.ServerImage;
import syteto.appserver.ServerImageColor;

/**
 * The live monitors of a running load test and of a cluster job, and the scale rules of their
 * time diagrams.
 */
class LiveMonitorScreensTest
{
	@Test
	void diagramScalesRoundUpToTheirRasters() throws Exception
	{
		GenericTimeDiagram d = new GenericTimeDiagram();
		ServerImage img = new ServerImage("t", d.getWidth(), d.getHeight(), ServerImageColor.white());
		// time: 1-1.5-2-3-4-5-6-8-10, the 1.5 step only above 15 seconds, at least 10 seconds
		assertEquals(10, d.drawXTimeScale(img, 5));
		assertEquals(20, d.drawXTimeScale(img, 12));
		assertEquals(30, d.drawXTimeScale(img, 22));
		assertEquals(150, d.drawXTimeScaleSmall(img, 102));
		assertEquals(4000, d.drawXTimeScaleVerySmall(img, 3601));
		// values: 1-2-5-10, also below 1
		assertEquals(50.0, d.drawYValueScale(img, "ms", 22), 1e-9);
		assertEquals(2000.0, d.drawYValueScale(img, "ms", 1090), 1e-9);
		assertEquals(0.5, d.drawXValueScale(img, "%", 0.3), 1e-9);
		// milliseconds: 1-2-4-6-8-10, at least 1; negative minutes: at least 5, none below zero
		assertEquals(40, d.drawXTimeScaleAbsMillis(img, 22, "ms"));
		assertEquals(1, d.drawXTimeScaleAbsMillis(img, 0, "ms"));
		assertEquals(5, d.drawXTimeScaleNegativeMinutes(img, 3));
		assertThrows(RuntimeException.class, () -> d.drawXTimeScaleNegativeMinutes(img, -1));
	}

	@Test
	void valuesArePlacedOnTheirScales() throws Exception
	{
		GenericTimeDiagram d = new GenericTimeDiagram();
		ServerImage img = new ServerImage("t", d.getWidth(), d.getHeight(), ServerImageColor.white());
		d.drawXTimeScale(img, 22);		// 30 seconds wide
		d.drawYValueScale(img, "ms", 180);	// 200 ms high
		assertEquals(d.getLB(), d.transformX(0));
		assertEquals(d.getLB() + d.getW() / 2, d.transformX(15));
		assertEquals(d.getLB() + d.getW(), d.transformX(30));
		assertEquals(d.getTB() + d.getH(), d.transformY(0));
		assertEquals(d.getTB(), d.transformY(200));
		assertEquals(d.getTB() + d.getH() / 4, d.transformY(150));
	}
}
