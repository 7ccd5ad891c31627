package syteto.utils;

import java.util.Vector;

/**
 * Extracts tokens from the lines of a response content, one per TextLineTokenExtractorItem.
 */
public class TextLineTokenExtractor {

	private Vector<String> trimmedLines;
	private Vector<TextLineTokenExtractorItem> items = new Vector<TextLineTokenExtractorItem>();

	public TextLineTokenExtractor(Vector<String> trimmedLines) {
		this.trimmedLines = trimmedLines;
	}

	public void addTokenExtractorItem(TextLineTokenExtractorItem item) {
		items.addElement(item);
	}

	public void extractTokens() {
		for (TextLineTokenExtractorItem item : items)
			item.extract(trimmedLines);
	}
}
