package syteto.webadmininterface;

/**
 * The older product versions whose EC2 exec agent images (AMIs) this GUI can still use (held by
 * the web admin in WebAdmin.oldCompatibleVersionList).
 */
public class EC2oldCompatibleVersionList {

	private EC2oldCompatibleVersionItem[] items = { new EC2oldCompatibleVersionItem("5", "4", "H") };

	public EC2oldCompatibleVersionItem[] getAllItems() {
		return items;
	}

	/**
	 * True if the version (as an exec agent reports it, e.g. "V5.4-H") is one of the older
	 * compatible versions.
	 */
	public boolean isCompatibleToVersion(String version) {
		if (version.startsWith("V"))
			version = version.substring(1);
		for (int i = 0; i < items.length; i++) {
			if (items[i].getFullVersionString().equalsIgnoreCase(version))
				return true;
		}
		return false;
	}
}
