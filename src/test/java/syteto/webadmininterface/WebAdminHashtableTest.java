package syteto.webadmininterface;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class WebAdminHashtableTest
{
	@Test
	void typedGettersAndPrefixRemoval()
	{
		WebAdminHashtable.putInt("WebAdminHashtableTest.a", 5);
		WebAdminHashtable.putString("WebAdminHashtableTest.b", "12");
		WebAdminHashtable.putChar("WebAdminHashtableTest.c", ';');
		WebAdminHashtable.putString("OtherTest.x", "keep");

		assertEquals(5L, WebAdminHashtable.getLong("WebAdminHashtableTest.a", -1));
		assertEquals(12, WebAdminHashtable.getInt("WebAdminHashtableTest.b", -1));
		assertEquals(';', WebAdminHashtable.getChar("WebAdminHashtableTest.c", 'a'));
		assertTrue(WebAdminHashtable.getBoolean("WebAdminHashtableTest.a", true));	// wrong type: default
		assertEquals(-1, WebAdminHashtable.getInt("WebAdminHashtableTest.c", -1));

		WebAdminHashtable.removeAttributeStartsWith("WebAdminHashtableTest.");
		assertFalse(WebAdminHashtable.containsAttribute("WebAdminHashtableTest.a"));
		assertNull(WebAdminHashtable.getString("WebAdminHashtableTest.b", null));
		assertEquals("keep", WebAdminHashtable.getString("OtherTest.x", null));
		WebAdminHashtable.removeAttribute("OtherTest.x");
	}
}
