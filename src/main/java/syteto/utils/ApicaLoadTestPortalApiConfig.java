package syteto.utils;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

import syteto.proxysniffer.ProxySnifferSettings;

/**
 * Where the load-test portal's REST API is (see ApicaLoadTestPortalNetCmd): the base URL that the
 * API paths are appended to, and the access token sent with each call. Kept in the file
 * ApicaLoadTestPortalApiConfig.dat in the runtime data directory; the default is the local
 * stand-in (standin.loadtestportal.LoadTestPortalStandIn) on 127.0.0.1.
 */
public class ApicaLoadTestPortalApiConfig {

	public static final String CONFIG_FILE = "ApicaLoadTestPortalApiConfig.dat";

	public String apiUrl = "http://127.0.0.1:7989/v1/";
	public String authToken = "";

	private static File getConfigFile() {
		return new File(ProxySnifferSettings.getRuntimeDataDirectory() + CONFIG_FILE);
	}

	/**
	 * Reads the settings; a missing file gives the defaults.
	 */
	public static ApicaLoadTestPortalApiConfig readFromFile() throws IOException {
		ApicaLoadTestPortalApiConfig config = new ApicaLoadTestPortalApiConfig();
		File file = getConfigFile();
		if (!file.isFile())
			return config;
		Properties p = Lib.readPropertiesFile(file);
		config.apiUrl = p.getProperty("apiUrl", config.apiUrl).trim();
		config.authToken = p.getProperty("authToken", config.authToken).trim();
		return config;
	}

	public void writeToFile() throws IOException {
		Properties p = new Properties();
		p.setProperty("apiUrl", apiUrl);
		p.setProperty("authToken", authToken);
		Lib.writePropertiesFile(getConfigFile(), p, "load-test portal REST API");
	}

}
