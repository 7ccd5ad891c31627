/*
 * Holds one page break of a recorded session and stores it in a binary stream. update sets the
 * comment, think time, var name and randomization together, and passes the var name through
 * setDelaySecondsVarName so a blank name is stored as null. writeObject and readObject must use
 * the same field order: comment, delay, var name, randomization, the two flags, a screenshot
 * marker with optional screenshot data, and then the action handler. readObject replaces the
 * screenshot and handler with new objects read from the stream.
 */
package syteto.proxysniffer;

import syteto.utils.ScreenshotImage;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A page break of a recorded session: the page comment, the user's think time before the page
 * (fixed milliseconds or taken from a var, randomized by +/- a percentage), an optional
 * screenshot and the page break actions (inner loops) starting at this page.
 */
public class HttpPageBreak {

	private String comment = null;
	private long delayMillis = 0;
	/* name of the var holding the think time in seconds; null = use delayMillis */
	private String delaySecondsVarName = null;
	/* +/- percent */
	private int randomization = 0;
	private ScreenshotImage screenshotImage = null;
	private boolean collapsed = false;
	private boolean selected = false;
	/**
	 * Kept non-null: the setter turns null into a new empty handler, and writeObject calls this
	 * handler without a null check.
	 */
	private PageBreakActionHandler pageBreakActionHandler = new PageBreakActionHandler();

	/* for readObject */
	HttpPageBreak() {
	}

	public HttpPageBreak(String comment, long delayMillis, String delaySecondsVarName, int randomization) {
		update(comment, delayMillis, delaySecondsVarName, randomization);
	}

	public void update(String comment, long delayMillis, String delaySecondsVarName, int randomization) {
		this.comment = comment;
		this.delayMillis = delayMillis;
		setDelaySecondsVarName(delaySecondsVarName);
		this.randomization = randomization;
	}

	public String getComment() {
		return comment;
	}

	/* the comment, or "" if none */
	public String getCommentOrBlank() {
		return (comment == null) ? "" : comment;
	}

	public long getDelayMillis() {
		return delayMillis;
	}

	public void setDelayMillis(long delayMillis) {
		this.delayMillis = delayMillis;
	}

	public String getDelaySecondsVarName() {
		return delaySecondsVarName;
	}

	/* a blank name means no var */
	public void setDelaySecondsVarName(String delaySecondsVarName) {
		// The name is trimmed only for this length check, and a name with text is stored
		// untrimmed, so " pause " stays " pause ".
		if (delaySecondsVarName != null && delaySecondsVarName.trim().length() == 0) {
			delaySecondsVarName = null;
		}
		this.delaySecondsVarName = delaySecondsVarName;
	}

	public int getRandomization() {
		return randomization;
	}

	public void setRandomization(int randomization) {
		this.randomization = randomization;
	}

	public ScreenshotImage getScreenshotImage() {
		return screenshotImage;
	}

	public void setScreenshotImage(ScreenshotImage screenshotImage) {
		this.screenshotImage = screenshotImage;
	}

	public boolean isCollapsed() {
		return collapsed;
	}

	public void setCollapsed(boolean collapsed) {
		this.collapsed = collapsed;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public PageBreakActionHandler getPageBreakActionHandler() {
		return pageBreakActionHandler;
	}

	public void setPageBreakActionHandler(PageBreakActionHandler pageBreakActionHandler) {
		this.pageBreakActionHandler = (pageBreakActionHandler == null) ? new PageBreakActionHandler() : pageBreakActionHandler;
	}

	public void writeObject(DataOutputStream dos) throws IOException {
		ObjectTransfer.writeObjectString(dos, comment);
		dos.writeLong(delayMillis);
		ObjectTransfer.writeObjectString(dos, delaySecondsVarName);
		dos.writeInt(randomization);
		dos.writeBoolean(collapsed);
		dos.writeBoolean(selected);
		// This marker tells readObject whether screenshot data follows, so that a missing
		// screenshot is not read from the action handler's bytes.
		dos.writeBoolean(screenshotImage != null);
		if (screenshotImage != null) {
			screenshotImage.writeObject(dos);
		}
		pageBreakActionHandler.writeObject(dos);
	}

	public void readObject(DataInputStream dis) throws IOException {
		comment = ObjectTransfer.readObjectString(dis);
		delayMillis = dis.readLong();
		delaySecondsVarName = ObjectTransfer.readObjectString(dis);
		randomization = dis.readInt();
		collapsed = dis.readBoolean();
		selected = dis.readBoolean();
		// Cleared first so that, when the marker is false, no screenshot from an earlier state
		// stays on this object.
		screenshotImage = null;
		if (dis.readBoolean()) {
			screenshotImage = new ScreenshotImage();
			screenshotImage.readObject(dis);
		}
		// A new handler is filled from the stream, so actions already in the old handler are not
		// kept.
		pageBreakActionHandler = new PageBreakActionHandler();
		pageBreakActionHandler.readObject(dis);
	}
}
