package syteto.utils;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

import syteto.proxysniffer.ProxySnifferSettings;

/**
 * The settings of the git remote that the MyTests folder is synchronized with (see ApicaGitNetCmd):
 * the remote URL, the connection type ("https" = user name and password, "ssh" = a private key
 * file with an optional pass phrase) and an optional HTTP proxy. Kept in the file ApicaGitConfig.dat
 * in the runtime data directory.
 */
public class ApicaGitConfig {

	public static final String CONFIG_FILE = "ApicaGitConfig.dat";

	public String gitHost = "";
	public String connectionType = "https";		// "https" or "ssh"
	public String gitAuthUsername = "";
	public String gitAuthPassword = "";
	public String sshFilePath = "";
	public String sshFilePassPhrase = "";			// empty = the key file has no pass phrase
	public boolean useProxy = false;
	public String proxyHost = "";
	public int proxyPort = 8080;
	public String proxyAuthUsername = "";
	public String proxyAuthPassword = "";

	private static File getConfigFile() {
		return new File(ProxySnifferSettings.getRuntimeDataDirectory() + CONFIG_FILE);
	}

	/**
	 * Reads the settings; a missing file gives the defaults.
	 */
	public static ApicaGitConfig readFromFile() throws IOException {
		ApicaGitConfig config = new ApicaGitConfig();
		File file = getConfigFile();
		if (!file.isFile())
			return config;
		Properties p = Lib.readPropertiesFile(file);
		config.gitHost = p.getProperty("gitHost", config.gitHost);
		config.connectionType = p.getProperty("connectionType", config.connectionType);
		config.gitAuthUsername = p.getProperty("gitAuthUsername", config.gitAuthUsername);
		config.gitAuthPassword = p.getProperty("gitAuthPassword", config.gitAuthPassword);
		config.sshFilePath = p.getProperty("sshFilePath", config.sshFilePath);
		config.sshFilePassPhrase = p.getProperty("sshFilePassPhrase", config.sshFilePassPhrase);
		config.useProxy = Boolean.parseBoolean(p.getProperty("useProxy", "" + config.useProxy));
		config.proxyHost = p.getProperty("proxyHost", config.proxyHost);
		try {
			config.proxyPort = Integer.parseInt(p.getProperty("proxyPort", "" + config.proxyPort).trim());
		}
		catch (NumberFormatException ex) {
			throw new IOException("invalid proxyPort in " + file.getPath());
		}
		config.proxyAuthUsername = p.getProperty("proxyAuthUsername", config.proxyAuthUsername);
		config.proxyAuthPassword = p.getProperty("proxyAuthPassword", config.proxyAuthPassword);
		return config;
	}

	public void writeToFile() throws IOException {
		Properties p = new Properties();
		p.setProperty("gitHost", gitHost);
		p.setProperty("connectionType", connectionType);
		p.setProperty("gitAuthUsername", gitAuthUsername);
		p.setProperty("gitAuthPassword", gitAuthPassword);
		p.setProperty("sshFilePath", sshFilePath);
		p.setProperty("sshFilePassPhrase", sshFilePassPhrase);
		p.setProperty("useProxy", "" + useProxy);
		p.setProperty("proxyHost", proxyHost);
		p.setProperty("proxyPort", "" + proxyPort);
		p.setProperty("proxyAuthUsername", proxyAuthUsername);
		p.setProperty("proxyAuthPassword", proxyAuthPassword);
		Lib.writePropertiesFile(getConfigFile(), p, "git remote of the MyTests folder");
	}

	// --- accessors used by ApicaGitNetCmd

	public String getGitHost() { return gitHost; }
	public String getConnectionType() { return connectionType; }
	public String getGitAuthUsername() { return gitAuthUsername; }
	public String getGitAuthPassword() { return gitAuthPassword; }
	public String getSshFilePath() { return sshFilePath; }
	public boolean isSshFileHasPassPhrase() { return sshFilePassPhrase.length() > 0; }
	public String getSshFilePassPhrase() { return sshFilePassPhrase; }
	public boolean getUseProxy() { return useProxy; }
	public String getProxyHost() { return proxyHost; }
	public int getProxyPort() { return proxyPort; }
	public String getProxyAuthUsername() { return proxyAuthUsername; }
	public String getProxyAuthPassword() { return proxyAuthPassword; }

}
