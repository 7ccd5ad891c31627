package syteto.generator;

import java.util.Vector;

/**
 * Collects the request contents that the generated program gets from methods of their own
 * (getLargeRequestContent<testIndex>) instead of an inline Base64 literal.
 */
public class LargeRequestContentHandler {

	/* Base64 size of the largest content still written inline: the generator splits longer Base64 text into pieces of this size */
	public static final int MAX_INLINE_BASE64_SIZE = 49152;

	private Vector items = new Vector();

	/**
	 * True if the Base64 text of the content (4 chars per 3 bytes) is longer than one piece, which
	 * could exceed the 65535 bytes a string constant of a class file can hold.
	 */
	public static boolean isLargeContent(byte[] content) {
		return content != null && ((content.length + 2) / 3) * 4 > MAX_INLINE_BASE64_SIZE;
	}

	public void addLargeRequestContent(String testIndexString, byte[] content) {
		items.addElement(new LargeRequestContentItem(testIndexString, content));
	}

	public LargeRequestContentItem[] getLargeRequestContentItems() {
		LargeRequestContentItem[] arr = new LargeRequestContentItem[items.size()];
		items.copyInto(arr);
		return arr;
	}
}
