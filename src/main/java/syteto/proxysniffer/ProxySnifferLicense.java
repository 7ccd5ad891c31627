package syteto.proxysniffer;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

import syteto.keymanager.common.Key;

/**
 * The licence data shown on the about page, taken from ProxySnifferSettings.key by setKeyInfo().
 */
public class ProxySnifferLicense
{
	public static boolean boundToHost = false;
	public static String licenseType = "";
	public static String validUntil = "";
	public static String maxProductVersion = "";

	/**
	 * Fills the fields from the current key. With no key the fields say so.
	 */
	public static synchronized void setKeyInfo()
	{
		Key key = ProxySnifferSettings.key;
		if (key == null) {
			boundToHost = false;
			licenseType = "no valid licence key";
			validUntil = "-";
			maxProductVersion = "-";
			return;
		}
		boundToHost = key.isBoundToHost();
		licenseType = (key.getLicenseType() == null) ? "" : key.getLicenseType();
		if (key.isOnlyDemo())
			licenseType = licenseType.length() > 0 ? licenseType + " (demo)" : "demo";
		if (key.neverExpires()) {
			validUntil = "Infinite: No Expiration Date";
		} else {
			SimpleDateFormat format = new SimpleDateFormat("dd MMM yyyy");
			format.setTimeZone(TimeZone.getTimeZone(ProxySnifferSettings.getTimeZone()));
			validUntil = format.format(key.getExpirationDate());
		}
		maxProductVersion = (key.getMaxProductVersion() == null) ? "" : key.getMaxProductVersion();
	}
}
