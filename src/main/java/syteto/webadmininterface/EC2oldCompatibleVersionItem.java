package syteto.webadmininterface;

/**
 * An older product version ("major.minor-sub", e.g. "5.4-H") whose EC2 load generator AMIs this
 * GUI can still use.
 */
public class EC2oldCompatibleVersionItem {

	private String major, minor, sub;

	public EC2oldCompatibleVersionItem(String major, String minor, String sub) {
		this.major = major;
		this.minor = minor;
		this.sub = sub;
	}

	public String getCompatiblePrxMajorVersion() { return major; }

	public String getCompatiblePrxMinorVersion() { return minor; }

	public String getCompatiblePrxSubVersion() { return sub; }

	public String getFullVersionString() { return major + "." + minor + "-" + sub; }

}
