/*
 * Stores one content string, and extractTokens then runs every added item over it in insertion
 * order.
 */
package syteto.utils;

import java.util.Vector;

/**
 * Extracts tokens from a response content, one per ContentTokenExtractorItem.
 */
public class ContentTokenExtractor {

	private String content;
	private Vector<ContentTokenExtractorItem> items = new Vector<ContentTokenExtractorItem>();

	public ContentTokenExtractor(String content) {
		// A null content becomes empty, so an item's extract never receives null.
		this.content = (content == null) ? "" : content;
	}

	public void addTokenExtractorItem(ContentTokenExtractorItem item) {
		items.addElement(item);
	}

	public void extractTokens() {
		for (ContentTokenExtractorItem item : items)
			item.extract(content);
	}
}
