/*
 * Holds one portal result. The constructor fills it once, and its fields are package-private with
 * no getters, so only code in syteto.utils reads them. The user count and start date are kept as
 * strings.
 */
package syteto.utils;

/**
 * A load-test result stored in a project's test instance on the load-test portal.
 */
public class ApicaLoadTestPortalFileWithProjectSupport {

	long resultId;
	String resultFileName;
	boolean resultFileExists;
	String resultFileId;
	/**
	 * The array is stored as passed, not copied.
	 */
	String[] tags;
	String numberOfUsers;
	String testStartDateUtc;

	public ApicaLoadTestPortalFileWithProjectSupport(long resultId, String resultFileName, boolean resultFileExists, String resultFileId, String[] tags, String numberOfUsers, String testStartDateUtc) {
		this.resultId = resultId;
		this.resultFileName = resultFileName;
		this.resultFileExists = resultFileExists;
		this.resultFileId = resultFileId;
		this.tags = tags;
		this.numberOfUsers = numberOfUsers;
		this.testStartDateUtc = testStartDateUtc;
	}

}
