package syteto.proxysniffer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * The verification of a recorded response that a load test applies, and what it does when the
 * verification fails: accepted HTTP status codes, mime type, a header text fragment, and one
 * content test (1 = search text(s), 2 = size within +/- a percentage, 3 = none).
 * Failure action 1 = none, 2 = abort the current loop (optionally terminating the user).
 */
public class HttpContentTest {

	private Vector<Integer> testHttpStatusCodeList = new Vector<Integer>();
	/* null = not verified */
	private String testMimeType = null;
	private String testResponseHeaderTextFragment = null;

	private int testMethod = 3;
	private String testString = "";
	/* 1 = OR, 2 = AND; used when testString2 is not blank */
	private int testStringOp1 = 1;
	private String testString2 = "";
	private int testSizeDeviation = 5;
	private long testSizeSize = 0;
	/* null = use testSizeSize */
	private String testSizeVarName = null;

	/* -1 = no limit */
	private long maxStoredResponseContentSize = -1;
	private int failureAction = 2;
	private boolean failureActionForceTerminateUser = false;

	/* values of the recorded response */
	private Integer originalHttpStatusCode = null;
	private String originalMimeType = null;

	public HttpContentTest() {
	}

	/**
	 * The default verification of a recorded response: its status code and mime type, and the
	 * test method, size deviation and failure action of the recorder's ResponseVerificationDefaults
	 * (built-in defaults before the recorder has read them; size test of the recorded size).
	 * A response without content gets no content test.
	 */
	public HttpContentTest(HttpResponse httpResponse) {
		ResponseVerificationDefaults defaults = ProxySniffer.responseVerificationDefaults;
		if (defaults == null) {
			defaults = new ResponseVerificationDefaults();
		}
		if (httpResponse.getStatus() != -1) {
			originalHttpStatusCode = new Integer(httpResponse.getStatus());
			testHttpStatusCodeList.addElement(originalHttpStatusCode);
		}
		originalMimeType = httpResponse.getContentType();
		if (defaults.isVerifyMimeType()) {
			testMimeType = originalMimeType;
		}
		testSizeDeviation = defaults.getTestSizeDeviation();
		testSizeSize = Math.max(httpResponse.getContentLength(), 0);
		testMethod = defaults.getTestMethod();
		if (testMethod == 1 || !httpResponse.hasContent()) {
			/* a search text needs to be chosen by the user */
			testMethod = 3;
		}
		failureAction = defaults.getFailureAction();
		maxStoredResponseContentSize = defaults.getMaxStoredResponseContentSize();
	}

	public static String testMethodToString(int testMethod) {
		switch (testMethod) {
			case 1:
				return "Search Text";
			case 2:
				return "Check Size";
			case 3:
				return "None";
			default:
				return "Unknown Test Method " + testMethod;
		}
	}

	public void applyStringTest(String testString, int testStringOp1, String testString2) {
		testMethod = 1;
		this.testString = (testString == null) ? "" : testString;
		this.testStringOp1 = testStringOp1;
		this.testString2 = (testString2 == null) ? "" : testString2;
	}

	/**
	 * size is a number of bytes, or "{$varName}" to take the size from a var at run time.
	 */
	public void applySizeTest(int deviation, String size) {
		testMethod = 2;
		testSizeDeviation = deviation;
		size = size.trim();
		if (size.startsWith("{$") && size.endsWith("}")) {
			testSizeVarName = size.substring(2, size.length() - 1);
		} else {
			testSizeVarName = null;
			testSizeSize = Long.parseLong(size);
		}
	}

	public void applyNoTest() {
		testMethod = 3;
	}

	public Vector<Integer> getTestHttpStatusCodeList() {
		return testHttpStatusCodeList;
	}

	public void setTestHttpStatusCodeList(Vector<Integer> testHttpStatusCodeList) {
		this.testHttpStatusCodeList = new Vector<Integer>(testHttpStatusCodeList);
	}

	public String getTestMimeType() {
		return testMimeType;
	}

	public void setTestMimeType(String testMimeType) {
		this.testMimeType = testMimeType;
	}

	public String getTestResponseHeaderTextFragment() {
		return testResponseHeaderTextFragment;
	}

	public void setTestResponseHeaderTextFragment(String testResponseHeaderTextFragment) {
		this.testResponseHeaderTextFragment = testResponseHeaderTextFragment;
	}

	public int getTestMethod() {
		return testMethod;
	}

	public String getTestString() {
		return testString;
	}

	public void setTestString(String testString) {
		this.testString = testString;
	}

	public int getTestStringOp1() {
		return testStringOp1;
	}

	public void setTestStringOp1(int testStringOp1) {
		this.testStringOp1 = testStringOp1;
	}

	public String getTestString2() {
		return testString2;
	}

	public void setTestString2(String testString2) {
		this.testString2 = testString2;
	}

	public int getTestSizeDeviation() {
		return testSizeDeviation;
	}

	public long getTestSizeSize() {
		return testSizeSize;
	}

	public String getTestSizeVarName() {
		return testSizeVarName;
	}

	public long getMaxStoredResponseContentSize() {
		return maxStoredResponseContentSize;
	}

	public void setMaxStoredResponseContentSize(long maxStoredResponseContentSize) {
		this.maxStoredResponseContentSize = maxStoredResponseContentSize;
	}

	public int getFailureAction() {
		return failureAction;
	}

	public void setFailureAction(int failureAction) {
		this.failureAction = failureAction;
	}

	public boolean isFailureActionForceTerminateUser() {
		return failureActionForceTerminateUser;
	}

	public void setFailureActionForceTerminateUser(boolean failureActionForceTerminateUser) {
		this.failureActionForceTerminateUser = failureActionForceTerminateUser;
	}

	public Integer getOriginalHttpStatusCode() {
		return originalHttpStatusCode;
	}

	public String getOriginalMimeType() {
		return originalMimeType;
	}

	public void writeObject(DataOutputStream dos) throws IOException {
		int[] codes = new int[testHttpStatusCodeList.size()];
		for (int i = 0; i < codes.length; i++) {
			codes[i] = testHttpStatusCodeList.elementAt(i).intValue();
		}
		ObjectTransfer.writeObjectIntArray(dos, codes);
		ObjectTransfer.writeObjectString(dos, testMimeType);
		ObjectTransfer.writeObjectString(dos, testResponseHeaderTextFragment);
		dos.writeInt(testMethod);
		ObjectTransfer.writeObjectString(dos, testString);
		dos.writeInt(testStringOp1);
		ObjectTransfer.writeObjectString(dos, testString2);
		dos.writeInt(testSizeDeviation);
		dos.writeLong(testSizeSize);
		ObjectTransfer.writeObjectString(dos, testSizeVarName);
		dos.writeLong(maxStoredResponseContentSize);
		dos.writeInt(failureAction);
		dos.writeBoolean(failureActionForceTerminateUser);
		dos.writeInt((originalHttpStatusCode == null) ? -1 : originalHttpStatusCode.intValue());
		ObjectTransfer.writeObjectString(dos, originalMimeType);
	}

	public void readObject(DataInputStream dis) throws IOException {
		/* written as an int array, read back as a vector of Integer (same stream form) */
		testHttpStatusCodeList = ObjectTransfer.readObjectIntegerVector(dis);
		if (testHttpStatusCodeList == null) {
			testHttpStatusCodeList = new Vector<Integer>();
		}
		testMimeType = ObjectTransfer.readObjectString(dis);
		testResponseHeaderTextFragment = ObjectTransfer.readObjectString(dis);
		testMethod = dis.readInt();
		testString = ObjectTransfer.readObjectString(dis);
		testStringOp1 = dis.readInt();
		testString2 = ObjectTransfer.readObjectString(dis);
		testSizeDeviation = dis.readInt();
		testSizeSize = dis.readLong();
		testSizeVarName = ObjectTransfer.readObjectString(dis);
		maxStoredResponseContentSize = dis.readLong();
		failureAction = dis.readInt();
		failureActionForceTerminateUser = dis.readBoolean();
		int code = dis.readInt();
		originalHttpStatusCode = (code == -1) ? null : new Integer(code);
		originalMimeType = ObjectTransfer.readObjectString(dis);
	}
}
