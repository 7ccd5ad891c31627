/*
 * Keeps one process-wide name-to-object map that every weblet reads and writes between requests.
 * Typed put methods store boxed values. Typed get methods convert whatever is stored, falling back
 * to the caller's default when the value is missing or cannot be converted.
 */
package syteto.webadmininterface;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The GUI's global attribute store: values that the weblets keep between requests (form
 * selections, caches, flags). One store per process, shared by all weblets.
 */
public class WebAdminHashtable
{
	/**
	 * Hashtable synchronizes each single call and rejects null keys and null values.
	 */
	private static final Hashtable<String, Object> table = new Hashtable<String, Object>();

	// --- objects ---

	/**
	 * Stores the value under the name; a null value removes the name.
	 */
	public static void setAttribute(String name, Object value)
	{
		// Hashtable cannot hold a null value, so null is turned into a removal instead of a put
		// that would throw.
		if (value == null)
			table.remove(name);
		else
			table.put(name, value);
	}

	public static Object getAttribute(String name)
	{
		return table.get(name);
	}

	public static boolean containsAttribute(String name)
	{
		return table.containsKey(name);
	}

	public static void removeAttribute(String name)
	{
		table.remove(name);
	}

	/**
	 * Removes every attribute whose name starts with the prefix.
	 */
	public static synchronized void removeAttributeStartsWith(String prefix)
	{
		// Holding the table's lock keeps other callers from changing it while the keys are walked
		// and removed.
		synchronized (table) {
			Enumeration<String> names = table.keys();
			while (names.hasMoreElements()) {
				String name = names.nextElement();
				if (name.startsWith(prefix))
					table.remove(name);
			}
		}
	}

	// --- typed values ---

	public static void putString(String name, String value)
	{
		setAttribute(name, value);
	}

	public static String getString(String name, String defaultValue)
	{
		Object value = table.get(name);
		// Any stored object is accepted here and turned into text through toString, e.g. a stored
		// Integer 5 gives "5".
		return (value == null) ? defaultValue : value.toString();
	}

	public static void putInt(String name, int value)
	{
		// Stored boxed, so getInt, getLong and getString can all read it back.
		table.put(name, Integer.valueOf(value));
	}

	public static int getInt(String name, int defaultValue)
	{
		Object value = table.get(name);
		// Any Number is narrowed by intValue, so a Long stored with putLong can be read here too.
		if (value instanceof Number)
			return ((Number) value).intValue();
		if (value instanceof String) {
			try {
				// Text is trimmed before parsing, so " 42 " gives 42, while "abc" falls through to
				// the default.
				return Integer.parseInt(((String) value).trim());
			} catch (NumberFormatException ex) {}
		}
		return defaultValue;
	}

	public static void putLong(String name, long value)
	{
		table.put(name, Long.valueOf(value));
	}

	public static long getLong(String name, long defaultValue)
	{
		Object value = table.get(name);
		// Any stored Number is widened or narrowed by longValue; text is parsed the same way as in
		// getInt.
		if (value instanceof Number)
			return ((Number) value).longValue();
		if (value instanceof String) {
			try {
				return Long.parseLong(((String) value).trim());
			} catch (NumberFormatException ex) {}
		}
		return defaultValue;
	}

	public static void putBoolean(String name, boolean value)
	{
		table.put(name, Boolean.valueOf(value));
	}

	public static boolean getBoolean(String name, boolean defaultValue)
	{
		Object value = table.get(name);
		if (value instanceof Boolean)
			return ((Boolean) value).booleanValue();
		// Text that is present but not "true" (any case) gives false rather than the default; e.g.
		// "yes" gives false.
		if (value instanceof String)
			return Boolean.parseBoolean(((String) value).trim());
		return defaultValue;
	}

	public static void putChar(String name, char value)
	{
		table.put(name, Character.valueOf(value));
	}

	public static char getChar(String name, char defaultValue)
	{
		Object value = table.get(name);
		if (value instanceof Character)
			return ((Character) value).charValue();
		// Only a one-character string counts as a char; "ab" or "" gives the default.
		if (value instanceof String && ((String) value).length() == 1)
			return ((String) value).charAt(0);
		return defaultValue;
	}
}
