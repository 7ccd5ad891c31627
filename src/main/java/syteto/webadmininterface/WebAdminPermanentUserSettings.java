package syteto.webadmininterface;

import java.io.File;
import java.util.Hashtable;
import java.util.Properties;

import syteto.proxysniffer.ProxySnifferSettings;
import syteto.utils.Lib;

/**
 * GUI settings of the user that outlast a restart of the web admin (name = value), kept in the
 * file WebAdminPermanentUserSettings.dat in the runtime data directory.
 */
public class WebAdminPermanentUserSettings {

	public static final String SETTINGS_FILE = "WebAdminPermanentUserSettings.dat";

	private static Hashtable<String, String> settings = new Hashtable<String, String>();

	/**
	 * Reads the settings from disk; a missing or unreadable file gives no settings.
	 */
	public static synchronized void readFromDisk() {
		Hashtable<String, String> h = new Hashtable<String, String>();
		try {
			Properties p = Lib.readPropertiesFile(new File(ProxySnifferSettings.getRuntimeDataDirectory() + SETTINGS_FILE));
			for (String name : p.stringPropertyNames()) {
				h.put(name, p.getProperty(name));
			}
		}
		catch (Exception ex) {
			h.clear();
		}
		settings = h;
	}

	/**
	 * @return the setting as boolean ("true" in any case), or the default when it is not set
	 */
	public static boolean getBoolean(String name, boolean defaultValue) {
		String value = settings.get(name);
		return (value == null) ? defaultValue : value.trim().equalsIgnoreCase("true");
	}

}
