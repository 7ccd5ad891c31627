package syteto.keymanager.common;

import java.util.Date;

/**
 * A licence key value. The properties of a key are only as good as its source: a key read
 * from its text alone (new Key(text)) cannot be verified here, because the maker's signature
 * key is not part of this program. Such a key is never formally valid and counts as a demo key
 * without SSL, bound to a host, which is what the programs do for "no valid key".
 */
public class Key
{
	private final String keyText;
	private final boolean formalValid;
	private final boolean onlyDemo;
	private final boolean sslEnabled;
	private final boolean boundToHost;
	private final Date expirationDate;		// null: never expires
	private final String licenseType;
	private final String maxProductVersion;

	/**
	 * A key known by its text only (typed in by a user or sent by a GUI): not verifiable.
	 */
	public Key(String keyText)
	{
		this.keyText = (keyText == null) ? "" : keyText.trim();
		this.formalValid = false;
		this.onlyDemo = true;
		this.sslEnabled = false;
		this.boundToHost = true;
		this.expirationDate = new Date(0);
		this.licenseType = "unverified";
		this.maxProductVersion = "";
	}

	/**
	 * true if the key has the form of a genuine key (always false for a key known by its text only)
	 */
	public boolean isFormalValid()
	{
		return formalValid;
	}

	public boolean isOnlyDemo()
	{
		return onlyDemo;
	}

	public boolean isSslEnabled()
	{
		return sslEnabled;
	}

	public boolean isBoundToHost()
	{
		return boundToHost;
	}

	public boolean neverExpires()
	{
		return expirationDate == null;
	}

	/**
	 * @return the last day of validity, or null if the key never expires
	 */
	public Date getExpirationDate()
	{
		return expirationDate;
	}

	public String getLicenseType()
	{
		return licenseType;
	}

	public String getMaxProductVersion()
	{
		return maxProductVersion;
	}

	/**
	 * @return the key text
	 */
	public String toString()
	{
		return keyText;
	}
}
