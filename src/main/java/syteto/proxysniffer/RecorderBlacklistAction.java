package syteto.proxysniffer;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * What the recorder answers to a request whose host or URL is on one of its blacklists.
 * Action 0 lets the request pass, 1 aborts the connection without an answer, 2 answers with
 * an HTTP status code, 3 answers with a transparent 1x1 GIF image (web bug image).
 */
public class RecorderBlacklistAction {

	public static final int ACTION_NONE = 0;
	public static final int ACTION_ABORT = 1;
	public static final int ACTION_HTTP_STATUS = 2;
	public static final int ACTION_WEB_BUG_IMAGE = 3;

	// transparent 1x1 GIF
	private static final byte[] WEB_BUG_IMAGE = {
		0x47, 0x49, 0x46, 0x38, 0x39, 0x61, 0x01, 0x00, 0x01, 0x00, (byte) 0x80, 0x00, 0x00, 0x00, 0x00, 0x00,
		(byte) 0xff, (byte) 0xff, (byte) 0xff, 0x21, (byte) 0xf9, 0x04, 0x01, 0x00, 0x00, 0x00, 0x00, 0x2c, 0x00, 0x00, 0x00, 0x00,
		0x01, 0x00, 0x01, 0x00, 0x00, 0x02, 0x02, 0x44, 0x01, 0x00, 0x3b };

	private int blacklistAction = ACTION_NONE;
	private int httpStatusCode = -1;

	public RecorderBlacklistAction() {
	}

	public RecorderBlacklistAction(int blacklistAction, int httpStatusCode) {
		this.blacklistAction = blacklistAction;
		this.httpStatusCode = httpStatusCode;
	}

	/**
	 * Parses the text form of an action: "abort", "webbugimage" or an HTTP status code (100..599).
	 */
	public static RecorderBlacklistAction parse(String text) {
		String t = text.trim();
		if (t.equalsIgnoreCase("abort"))
			return new RecorderBlacklistAction(ACTION_ABORT, -1);
		if (t.equalsIgnoreCase("webbugimage"))
			return new RecorderBlacklistAction(ACTION_WEB_BUG_IMAGE, -1);
		int code;
		try {
			code = Integer.parseInt(t);
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("invalid blacklist action: " + text);
		}
		if ((code < 100) || (code > 599))
			throw new IllegalArgumentException("invalid HTTP status code of blacklist action: " + text);
		return new RecorderBlacklistAction(ACTION_HTTP_STATUS, code);
	}

	public int getBlacklistAction() {
		return blacklistAction;
	}

	public int getHttpStatusCode() {
		return httpStatusCode;
	}

	/**
	 * The text form, as parse() reads it ("" for no action).
	 */
	public String getBlacklistActionString() {
		switch (blacklistAction) {
		case ACTION_ABORT:
			return "abort";
		case ACTION_HTTP_STATUS:
			return "" + httpStatusCode;
		case ACTION_WEB_BUG_IMAGE:
			return "webbugimage";
		default:
			return "";
		}
	}

	/**
	 * Transmits the canned answer of the action to the client. Abort transmits nothing: the
	 * caller closes the connection.
	 */
	public static void transmitHttpBlacklistAction(BufferedOutputStream out, RecorderBlacklistAction action) throws IOException {
		byte[] content;
		String header;
		switch (action.getBlacklistAction()) {
		case ACTION_HTTP_STATUS:
			content = ("blacklisted by proxy recorder: HTTP status " + action.getHttpStatusCode() + "\r\n").getBytes(StandardCharsets.US_ASCII);
			header = "HTTP/1.1 " + action.getHttpStatusCode() + " Blacklisted\r\nContent-Type: text/plain\r\n";
			break;
		case ACTION_WEB_BUG_IMAGE:
			content = WEB_BUG_IMAGE;
			header = "HTTP/1.1 200 OK\r\nContent-Type: image/gif\r\n";
			break;
		default:
			return;
		}
		header += "Content-Length: " + content.length + "\r\nConnection: close\r\n\r\n";
		out.write(header.getBytes(StandardCharsets.US_ASCII));
		out.write(content);
		out.flush();
	}
}
