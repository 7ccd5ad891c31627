package syteto.webadmininterface;

/**
 * One place where a searched text was found in a recorded URL: the region (1 = request header,
 * 2 = request content, 3 = response header, 4 = response content), the line and char offset (from
 * 0), the text as found (the search text or its URL-encoded form) and a short HTML fragment of the
 * line around it with the text highlighted. Protobuf data are not searched here: those fields keep
 * their "none" values.
 */
public class DisplayListCacheSearchResultItem {

	private int foundType;
	private String foundString;
	private int lineOffset;
	private int charOffset;
	private String htmlTextFragment;
	private boolean urlEncoded;
	private boolean protobufData = false;
	private long protobufDescFileLocalResourceId = -1;
	private String protobufMessageTypeName = null;
	private int protobufDelimitedMessageIndex = -1;

	public DisplayListCacheSearchResultItem(int foundType, String foundString, int lineOffset, int charOffset, String htmlTextFragment, boolean urlEncoded) {
		this.foundType = foundType;
		this.foundString = foundString;
		this.lineOffset = lineOffset;
		this.charOffset = charOffset;
		this.htmlTextFragment = htmlTextFragment;
		this.urlEncoded = urlEncoded;
	}

	public int getFoundType() {
		return foundType;
	}

	public String getFoundString() {
		return foundString;
	}

	public int getLineOffset() {
		return lineOffset;
	}

	public int getCharOffset() {
		return charOffset;
	}

	public String getHtmlTextFragment() {
		return htmlTextFragment;
	}

	public boolean isUrlEncoded() {
		return urlEncoded;
	}

	public boolean isProtobufData() {
		return protobufData;
	}

	public long getProtobufDescFileLocalResourceId() {
		return protobufDescFileLocalResourceId;
	}

	public String getProtobufMessageTypeName() {
		return protobufMessageTypeName;
	}

	public int getProtobufDelimitedMessageIndex() {
		return protobufDelimitedMessageIndex;
	}
}
