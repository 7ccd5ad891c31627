package syteto.proxysniffer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * The defaults for the response verification of newly recorded responses (see HttpContentTest),
 * read from the file responseVerificationDefaults.dat in the working directory. The file holds
 * "key=value" lines; lines starting with "#", unknown keys and invalid numbers are ignored, and
 * a missing file leaves the built-in defaults. The recorder keeps the defaults it reads at start
 * in ProxySniffer.responseVerificationDefaults.
 */
public class ResponseVerificationDefaults {

	public static final String FILE_NAME = "responseVerificationDefaults.dat";

	/* 1 = search text, 2 = check size, 3 = no content check */
	private int testMethod = 2;
	/* +/- percent, for test method 2 */
	private int testSizeDeviation = 5;
	/* 1 = no failure action, 2 = abort current loop */
	private int failureAction = 2;
	/* -1 = no limit */
	private long maxStoredResponseContentSize = -1;
	private boolean verifyMimeType = true;

	public void readFromFile() {
		File file = new File(FILE_NAME);
		if (!file.exists()) {
			return;
		}
		BufferedReader br = null;
		try {
			br = new BufferedReader(new FileReader(file));
			String line;
			while ((line = br.readLine()) != null) {
				line = line.trim();
				int pos = line.indexOf("=");
				if (line.startsWith("#") || pos <= 0) {
					continue;
				}
				String key = line.substring(0, pos).trim();
				String value = line.substring(pos + 1).trim();
				try {
					if (key.equalsIgnoreCase("testMethod")) {
						int method = Integer.parseInt(value);
						if (method >= 1 && method <= 3) {
							testMethod = method;
						}
					} else if (key.equalsIgnoreCase("testSizeDeviation")) {
						testSizeDeviation = Integer.parseInt(value);
					} else if (key.equalsIgnoreCase("failureAction")) {
						int action = Integer.parseInt(value);
						if (action == 1 || action == 2) {
							failureAction = action;
						}
					} else if (key.equalsIgnoreCase("maxStoredResponseContentSize")) {
						maxStoredResponseContentSize = Long.parseLong(value);
					} else if (key.equalsIgnoreCase("verifyMimeType")) {
						verifyMimeType = Boolean.valueOf(value).booleanValue();
					}
				} catch (NumberFormatException nf) {
				}
			}
		} catch (IOException e) {
			Stdout.log("unable to read " + FILE_NAME + ": " + e);
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
				}
			}
		}
	}

	public int getTestMethod() {
		return testMethod;
	}

	public int getTestSizeDeviation() {
		return testSizeDeviation;
	}

	public int getFailureAction() {
		return failureAction;
	}

	public long getMaxStoredResponseContentSize() {
		return maxStoredResponseContentSize;
	}

	public boolean isVerifyMimeType() {
		return verifyMimeType;
	}
}
