package syteto.generator;

/**
 * A recorded User-Agent value and its number, the suffix of its USER_AGENT_ constant in the
 * generated program.
 */
public class UserAgentMapItem {

	private int itemNumber;
	private String userAgent;

	public UserAgentMapItem(int itemNumber, String userAgent) {
		this.itemNumber = itemNumber;
		this.userAgent = userAgent;
	}

	public int getItemNumber() {
		return itemNumber;
	}

	public String getUserAgent() {
		return userAgent;
	}
}
