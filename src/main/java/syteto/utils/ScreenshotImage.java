package syteto.utils;

import syteto.proxysniffer.ObjectTransfer;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * A screenshot taken at a page break: the encoded image file data (PNG, JPEG, ...), its size in
 * pixels and a text description. It travels with the page break of a recorded session and with
 * the page results of a load test.
 */
public class ScreenshotImage {

	private byte[] imageData = null;
	private int width = 0;
	private int height = 0;
	private String textDescription = "";

	/* for readObject */
	public ScreenshotImage() {
	}

	/* restores an image from the Base64 form of its writeObject stream (used by generated load test programs) */
	public static ScreenshotImage getFromBase64Object(String base64Object) {
		try {
			ScreenshotImage screenshotImage = new ScreenshotImage();
			screenshotImage.readObject(new DataInputStream(new ByteArrayInputStream(Base64Decoder.decodeToBytes(base64Object))));
			return screenshotImage;
		} catch (IOException e) {
			throw new IllegalArgumentException("invalid screenshot image data", e);
		}
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	/* the width for the given height, keeping the aspect ratio */
	public int calcNewWidth(int newHeight) {
		if (height <= 0) {
			return 0;
		}
		return (int) Math.round(((double) width * newHeight) / height);
	}

	public String getTextDescription() {
		return textDescription;
	}

	public void setTextDescription(String textDescription) {
		this.textDescription = (textDescription == null) ? "" : textDescription;
	}

	/* lower case hex MD5 of the image data, used as key of identical images */
	public String calcMD5() {
		return DigestUtils.md5Hex((imageData == null) ? new byte[0] : imageData);
	}

	public void writeObject(DataOutputStream dos) throws IOException {
		ObjectTransfer.writeObjectByteArray(dos, imageData);
		dos.writeInt(width);
		dos.writeInt(height);
		ObjectTransfer.writeObjectString(dos, textDescription);
	}

	public void readObject(DataInputStream dis) throws IOException {
		imageData = ObjectTransfer.readObjectByteArray(dis);
		width = dis.readInt();
		height = dis.readInt();
		textDescription = ObjectTransfer.readObjectString(dis);
		if (textDescription == null) {
			textDescription = "";
		}
	}
}
