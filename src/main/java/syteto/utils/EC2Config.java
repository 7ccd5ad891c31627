package syteto.utils;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

import syteto.proxysniffer.ProxySnifferSettings;

/**
 * The access settings of the GUI's EC2 screens: the AWS access key ID and secret key, the EC2 and
 * IAM endpoints the clients start with (the EC2 endpoint answers the region list, whose endpoints
 * are used from then on) and an optional HTTP proxy. Kept in the file EC2Config.dat (properties
 * awsAccessKeyId, awsSecretKey, endpoint, iamEndpoint, useProxy, proxyHost, proxyPort,
 * proxyAuthUsername, proxyAuthPassword) in the runtime data directory; a missing file or property
 * means the default.
 */
public class EC2Config {

	public static final String CONFIG_FILE = "EC2Config.dat";

	public String awsAccessKeyId = "";
	public String awsSecretKey = "";
	public String endpoint = "https://ec2.us-east-1.amazonaws.com";
	public String iamEndpoint = "https://iam.amazonaws.com";
	public boolean useProxy = false;
	public String proxyHost = "";
	public int proxyPort = 8080;
	public String proxyAuthUsername = "";
	public String proxyAuthPassword = "";

	private static File getConfigFile() {
		return new File(ProxySnifferSettings.getRuntimeDataDirectory() + CONFIG_FILE);
	}

	public static EC2Config readFromFile() throws IOException {
		EC2Config c = new EC2Config();
		File file = getConfigFile();
		if (!file.isFile())
			return c;
		Properties p = Lib.readPropertiesFile(file);
		c.awsAccessKeyId = p.getProperty("awsAccessKeyId", c.awsAccessKeyId).trim();
		c.awsSecretKey = p.getProperty("awsSecretKey", c.awsSecretKey).trim();
		c.endpoint = p.getProperty("endpoint", c.endpoint).trim();
		c.iamEndpoint = p.getProperty("iamEndpoint", c.iamEndpoint).trim();
		c.useProxy = Boolean.parseBoolean(p.getProperty("useProxy", "" + c.useProxy).trim());
		c.proxyHost = p.getProperty("proxyHost", c.proxyHost).trim();
		try {
			c.proxyPort = Integer.parseInt(p.getProperty("proxyPort", "" + c.proxyPort).trim());
		}
		catch (NumberFormatException ex) {
			throw new IOException("invalid proxyPort in " + file.getPath());
		}
		c.proxyAuthUsername = p.getProperty("proxyAuthUsername", c.proxyAuthUsername);
		c.proxyAuthPassword = p.getProperty("proxyAuthPassword", c.proxyAuthPassword);
		return c;
	}

	public void writeToFile() throws IOException {
		Properties p = new Properties();
		p.setProperty("awsAccessKeyId", awsAccessKeyId);
		p.setProperty("awsSecretKey", awsSecretKey);
		p.setProperty("endpoint", endpoint);
		p.setProperty("iamEndpoint", iamEndpoint);
		p.setProperty("useProxy", "" + useProxy);
		p.setProperty("proxyHost", proxyHost);
		p.setProperty("proxyPort", "" + proxyPort);
		p.setProperty("proxyAuthUsername", proxyAuthUsername);
		p.setProperty("proxyAuthPassword", proxyAuthPassword);
		Lib.writePropertiesFile(getConfigFile(), p, "access settings of the EC2 screens");
	}

	public String getAwsAccessKeyId() { return awsAccessKeyId; }

	public String getAwsSecretKey() { return awsSecretKey; }

	public String getEndpoint() { return endpoint; }

	public String getIamEndpoint() { return iamEndpoint; }

	public boolean getUseProxy() { return useProxy; }

	public String getProxyHost() { return proxyHost; }

	public int getProxyPort() { return proxyPort; }

	public String getProxyAuthUsername() { return proxyAuthUsername; }

	public String getProxyAuthPassword() { return proxyAuthPassword; }

}
