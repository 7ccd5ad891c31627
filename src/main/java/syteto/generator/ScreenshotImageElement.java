package syteto.generator;

import syteto.utils.ScreenshotImage;

/**
 * The screenshot image of a page break, embedded by number of the page into the generated program.
 */
public class ScreenshotImageElement {

	private int pageNumber;
	private ScreenshotImage screenshotImage;

	public ScreenshotImageElement(int pageNumber, ScreenshotImage screenshotImage) {
		this.pageNumber = pageNumber;
		this.screenshotImage = screenshotImage;
	}

	public int getPageNumber() {
		return pageNumber;
	}

	public ScreenshotImage getScreenshotImage() {
		return screenshotImage;
	}
}
