package syteto.utils;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.management.ManagementFactory;
import java.lang.management.OperatingSystemMXBean;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Base of the load-test programs that CreateLoadtestProgram writes. The static part is the
 * running test (performance data, users, duration, suspend/resume, remote control, multihomed
 * addresses, abort flags); an instance is one simulated user (its log, page breaks, response
 * checks and the passed/failed accounting of its URL calls).
 * <p>
 * Main arguments read here: -remotePort &lt;port&gt; (starts the HttpLoadTestRemoteAgent),
 * -clusterMemberId &lt;id&gt;, -clusterTotalMembers &lt;n&gt;, -minPageBreakMillis &lt;ms&gt;
 * (initRemote) and -multihomed &lt;file&gt; with the addresses on one line, comma separated
 * (initMultihomed).
 */
public class HttpLoadTest implements LogVectorInterface {

	// --- the running test
	protected static PerformanceData performanceData = null;
	protected static DNSCache dnsCache = null;
	protected static volatile long testDurationStart = -1;

	private static HttpLoadTestUserContextTable userContextTable = new HttpLoadTestUserContextTable();
	private static Boolean[] abortedByRemote = new Boolean[] {Boolean.FALSE};
	private static volatile boolean abortedByEofInputFile = false;
	private static volatile boolean suspend = false;
	private static HttpLoadTestRemoteAgent remoteAgent = null;
	private static int clusterMemberLocalId = -1;
	private static int clusterTotalMemberCount = -1;
	private static long minPageBreakMillis = 0;
	private static String[] multihomedAddresses = null;
	private static int multihomedIndex = 0;
	private static boolean ipPerLoop = false;
	private static int charEncoding = 1;                    // 1 = OS default, 2 = ISO-8859-1, 3 = UTF-8
	private static Random random = new Random();

	// --- one simulated user
	private LogVector logVector = new LogVector();
	private HttpLoadTestUserContext ownLoadTestUserContext = null;
	private volatile boolean terminateUser = false;
	private long loopStartTime = -1;


	// -------------------------------------------------------------------------------------------
	// init (main)
	// -------------------------------------------------------------------------------------------

	/** the default character set of the response content tests: 1 = OS default, 2 = ISO-8859-1, 3 = UTF-8 */
	public static void setCharEncoding(int prxCharEncoding) {
		charEncoding = prxCharEncoding;
	}

	/** a new test without users and without remote interface */
	public static void initNull(int concurrentUsers) {
		userContextTable = new HttpLoadTestUserContextTable();
		abortedByRemote[0] = Boolean.FALSE;
		abortedByEofInputFile = false;
		suspend = false;
	}

	/** the licence (HttpLoadTestExecAgentLicense), the program's arguments for the result, cluster member data and the remote interface (-remotePort) of a test started by an exec agent */
	public static void initRemote(String[] args) {
		HttpLoadTestExecAgentLicense.acquire(args, performanceData, abortedByRemote);
		performanceData.setProgramArgs(args);
		Integer value = ParseArgs.getInteger(args, "-clusterMemberId");
		if (value != null)
			clusterMemberLocalId = value.intValue();
		value = ParseArgs.getInteger(args, "-clusterTotalMembers");
		if (value != null)
			clusterTotalMemberCount = value.intValue();
		value = ParseArgs.getInteger(args, "-minPageBreakMillis");
		if (value != null)
			minPageBreakMillis = value.intValue();
		value = ParseArgs.getInteger(args, "-remotePort");
		if (value == null)
			return;
		remoteAgent = new HttpLoadTestRemoteAgent(value.intValue(), userContextTable, performanceData, abortedByRemote);
		remoteAgent.setDaemon(true);
		remoteAgent.start();
	}

	/** -multihomed &lt;file&gt;: the local addresses the users take in turn (-ipperloop: a new one for each loop) */
	public static void initMultihomed(String[] args) {
		String fileName = ParseArgs.getString(args, "-multihomed");
		if (fileName == null)
			return;
		ipPerLoop = ParseArgs.hasOption(args, "-ipperloop");
		try {
			Vector<String> list = new Vector<String>();
			StringTokenizer tok = new StringTokenizer(new String(Files.readAllBytes(new File(fileName).toPath())), ", \t\r\n");
			while (tok.hasMoreTokens())
				list.addElement(tok.nextToken());
			if (list.size() > 0)
				multihomedAddresses = list.toArray(new String[0]);
			System.out.println("# multihomed client ip addresses = " + list);
		} catch (IOException ie) {
			System.out.println("*** ERROR: unable to read multihomed file " + fileName + " ***");
			System.exit(-1);
		}
	}

	/** no dynaTrace agent is attached to a load test here: nothing to add to the result */
	public static void initDynaTrace() {
	}

	public static int getClusterTotalMemberCount() {
		return clusterTotalMemberCount;
	}

	public static int getClusterMemberLocalId() {
		return clusterMemberLocalId;
	}

	public static String getCompiledProxySnifferVersion() {
		return PerformanceData.PRX_VERSION;
	}

	public static HttpLoadTestUserContextTable getUserContextTable() {
		return userContextTable;
	}


	// -------------------------------------------------------------------------------------------
	// test control
	// -------------------------------------------------------------------------------------------

	public static boolean abortedByRemote() {
		return abortedByRemote[0].booleanValue();
	}

	public static boolean abortedByEofInputFile() {
		return abortedByEofInputFile;
	}

	/** an input file has no more lines: the test ends */
	public void abortByEofInputFile() {
		abortedByEofInputFile = true;
	}

	public static boolean isRemote() {
		return remoteAgent != null;
	}

	public static void nearRemoteEnd() {
		if (remoteAgent != null)
			remoteAgent.markNearShutdown();
	}

	/** gives the exec agent 5 seconds to get the final data, then ends the remote interface */
	public static void waitRemoteEnd() {
		if (remoteAgent == null)
			return;
		try {
			Thread.sleep(5000);
		} catch (InterruptedException ie) {
			// end now
		}
		remoteAgent.shutdown();
	}

	/** sleeps, but returns at once when the test is aborted by remote */
	public static void sleepRemoteInterruptable(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (!abortedByRemote()) {
			long rest = end - System.currentTimeMillis();
			if (rest <= 0)
				return;
			Thread.sleep(Math.min(rest, 100));
		}
	}

	/** all users have finally ended */
	public static boolean isTestDone() {
		try {
			userContextTable.getReadLock().lock();
			for (HttpLoadTestUserContext userContext : userContextTable.getUserContextList())
				if (!userContext.isLoadTestUserFinallyEnded())
					return false;
			return true;
		} finally {
			userContextTable.getReadLock().unlock();
		}
	}

	public static boolean isSuspend() {
		return suspend;
	}

	/**
	 * Holds (suspend = true) or releases the users at the end of their current loop. At release,
	 * the users restart one after the other, the planned startup delay apart.
	 */
	public static boolean setSuspend(long timeOffset, boolean hold, int targetRunlevel) {
		if (!hold) {
			HttpLoadTest[] users = getActiveUsers();
			for (int i = 0; i < users.length; i++)
				if (users[i] instanceof SuspendResumeInterface)
					((SuspendResumeInterface) users[i]).setUserResumeStartWaitDelay(i * ((SuspendResumeInterface) users[i]).getPlannedStartupDelay());
		}
		suspend = hold;
		if (remoteAgent != null)
			remoteAgent.markSuspended(hold);
		return true;
	}

	/** the planned test duration in minutes (0 = unlimited); false if no user runs */
	public static boolean changePlannedTestDuration(long timeOffset, int minutes) {
		HttpLoadTest[] users = getActiveUsers();
		if ((users.length == 0) || !(users[0] instanceof VaryingTestDurationInterface))
			return false;
		VaryingTestDurationInterface test = (VaryingTestDurationInterface) users[0];
		int seconds = minutes * 60;
		if (seconds == 0)
			test.setExtendTestDuration(0);
		else if (test.getPlannedTestDuration() == 0)
			test.setExtendTestDuration(seconds);
		else if (seconds != test.getPlannedTestDuration())
			test.setExtendTestDuration(seconds - test.getPlannedTestDuration());
		performanceData.setMaxTestDuration(test.getPlannedTestDuration());		// the planned duration that the live data and the result show
		return true;
	}

	/**
	 * Ramps the number of running users up or down to targetUsers within rampMillis. Returns the
	 * number of users added (positive) or removed (negative) at the end of their loops; -1 if no
	 * user runs that could start others.
	 */
	public static int changeNumberOfSimulatedUsers(long timeOffset, int targetUsers, long rampMillis) {
		HttpLoadTest[] users = getActiveUsers();
		int delta = targetUsers - users.length;
		if (delta > 0) {
			if ((users.length == 0) || !(users[0] instanceof VaryingLoadInterface))
				return -1;
			return ((VaryingLoadInterface) users[0]).incrementUsers(delta, rampMillis / delta);
		}
		for (int i = users.length - 1; i >= targetUsers; i--)
			if (users[i] instanceof VaryingLoadInterface)
				((VaryingLoadInterface) users[i]).setDecrementEndOfLoopFlag(true);
		return delta;
	}

	/** the users that run and are not marked to end at the end of their loop */
	static HttpLoadTest[] getActiveUsers() {
		ArrayList<HttpLoadTest> list = new ArrayList<HttpLoadTest>();
		try {
			userContextTable.getReadLock().lock();
			for (HttpLoadTestUserContext userContext : userContextTable.getUserContextList()) {
				HttpLoadTest user = userContext.getLoadTestInstance();
				if ((user != null) && !((user instanceof VaryingLoadInterface) && ((VaryingLoadInterface) user).isDecrementEndOfLoopFlag()))
					list.add(user);
			}
		} finally {
			userContextTable.getReadLock().unlock();
		}
		return list.toArray(new HttpLoadTest[0]);
	}

	/**
	 * A user added at run time, to be started at startTime by an HttpLoadTestIncrementUserThread.
	 * The caller holds the write lock of the user context table.
	 */
	public static HttpLoadTestUserContext prepareIncrementUser(HttpLoadTest simulatedUser, long startTime) {
		String threadName = "" + userContextTable.getUserContextList().size();
		while (threadName.length() < 6)
			threadName = "0" + threadName;
		Thread t = new Thread((Runnable) simulatedUser, "T" + threadName);
		HttpLoadTestUserContext userContext = new HttpLoadTestUserContext(simulatedUser, t, startTime);
		userContextTable.getUserContextList().add(userContext);
		if (simulatedUser instanceof VaryingLoadInterface)
			((VaryingLoadInterface) simulatedUser).setIncrementUser(startTime);
		return userContext;
	}

	/** the real-time user input fields of the running test, or null */
	public static ArrayList<RealTimeUserInputField> getRealTimeUserInputFieldList() {
		HttpLoadTest[] users = getActiveUsers();
		if ((users.length == 0) || !(users[0] instanceof GetRealTimeUserInputFieldsInterface))
			return null;
		return ((GetRealTimeUserInputFieldsInterface) users[0]).getRealTimeUserInputFields();
	}

	/** the SSL session cache statistics of all running users (test aborted) */
	public static void addSSLCacheStatistic() {
		HttpLoadTest[] users = getActiveUsers();
		for (int i = 0; i < users.length; i++)
			if (users[i] instanceof SSLSessionCacheStatisticInterface)
				performanceData.addSSLCacheStatistic(((SSLSessionCacheStatisticInterface) users[i]).getSSLSessionCacheStatistic().getSSLSessionCacheStatisticResult());
	}

	/** CPU load of the machine in percent, -1 if unknown */
	public static float getCpuUsagePercent() {
		OperatingSystemMXBean bean = ManagementFactory.getOperatingSystemMXBean();
		if (bean instanceof com.sun.management.OperatingSystemMXBean) {
			double load = ((com.sun.management.OperatingSystemMXBean) bean).getCpuLoad();
			if (load >= 0)
				return (float) (load * 100d);
		}
		return -1f;
	}


	// -------------------------------------------------------------------------------------------
	// multihomed client addresses
	// -------------------------------------------------------------------------------------------

	public static boolean isMultihomed() {
		return multihomedAddresses != null;
	}

	public static boolean ipPerLoop() {
		return ipPerLoop;
	}

	public static synchronized String getNextMultihomedIpAddress() {
		if (multihomedAddresses == null)
			return null;
		String address = multihomedAddresses[multihomedIndex % multihomedAddresses.length];
		multihomedIndex++;
		return address;
	}


	// -------------------------------------------------------------------------------------------
	// one user
	// -------------------------------------------------------------------------------------------

	public void setOwnLoadTestUserContext(HttpLoadTestUserContext ownLoadTestUserContext) {
		this.ownLoadTestUserContext = ownLoadTestUserContext;
	}

	public HttpLoadTestUserContext getOwnLoadTestUserContext() {
		return ownLoadTestUserContext;
	}

	public void markStartOfLoop() {
		loopStartTime = System.currentTimeMillis();
	}

	public boolean isTerminateUser() {
		return terminateUser;
	}

	/** an inline script executed at start of user has aborted: the user ends */
	public void terminateUser(LoadtestInlineScriptContext inlineScriptContext) {
		log("*** INLINE SCRIPT \"" + inlineScriptContext.getScriptTitle() + "\" ABORTED: " + inlineScriptContext.getScriptAbortMessage() + " / USER TERMINATED ***");
		terminateUser = true;
	}

	/** the user ends at the end of its loop if the failed URL call is marked so */
	public void terminateFailedUser(HttpTestURL testURL) {
		if ((testURL != null) && testURL.isFailureActionForceTerminateUser())
			terminateUser = true;
	}

	/**
	 * A page break: the user waits its think time (delay +/- randomization percent, at least
	 * -minPageBreakMillis), then the page break is counted. Returns the next thread step.
	 */
	public int setPageBreak(PerformanceData performanceData, int threadStep, String infoText, long delay, int randomization, long maxAcceptableResponseTime) throws InterruptedException {
		return setPageBreak(performanceData, threadStep, infoText, delay, randomization, maxAcceptableResponseTime, null);
	}

	public int setPageBreak(PerformanceData performanceData, int threadStep, String infoText, long delay, int randomization, long maxAcceptableResponseTime, ScreenshotImage screenshotImage) throws InterruptedException {
		if (this instanceof SetThreadStepInterface)
			((SetThreadStepInterface) this).setExecutionStep(threadStep);
		long thinkTime = delay;
		if ((randomization > 0) && (delay > 0)) {
			long range = delay * Math.min(randomization, 100) / 100;
			synchronized (random) {
				thinkTime = delay - range + (long) (random.nextDouble() * (2 * range + 1));
			}
		}
		thinkTime = Math.max(thinkTime, minPageBreakMillis);
		if (thinkTime > 0)
			sleepRemoteInterruptable(thinkTime);
		while (abortedByRemote())		// an aborted test starts no further page: the user waits here for the program's end
			Thread.sleep(100);
		return performanceData.setPageBreak(threadStep, infoText, delay, maxAcceptableResponseTime, screenshotImage);
	}

	/** the last page of the loop (or of a paced inner loop) is done: the user executes no step until the next page */
	public void markEndOfPage(PerformanceData performanceData) {
		if (this instanceof SetThreadStepInterface)
			((SetThreadStepInterface) this).setExecutionStep(ThreadStepInterface.THREAD_NO_STEP);
	}

	/** a passed URL call; returns the next thread step */
	public int setPassed(PerformanceData performanceData, int threadStep, HttpTestURL testURL) throws IOException {
		return performanceData.setPassed(threadStep, testURL);
	}

	public void modPassed(PerformanceData performanceData, int threadStep, int diffPassedCount) {
		performanceData.modPassed(threadStep, diffPassedCount);
	}

	public void modFailed(PerformanceData performanceData, int threadStep, int diffFailedCount) {
		performanceData.modFailed(threadStep, diffFailedCount);
	}


	// -------------------------------------------------------------------------------------------
	// response checks: true if passed; a failed call is counted as failed and its cause logged
	// -------------------------------------------------------------------------------------------

	/** content test by text: content contains searchText (null = no content test) */
	public boolean httpResponseOk(HttpTestURL testURL, int threadStep, int[] statusCodes, String contentType, String headerTextFragment, String searchText) throws IOException {
		return httpResponseOk(testURL, threadStep, statusCodes, contentType, headerTextFragment, searchText, null, null);
	}

	/** content test by two texts, operator "OR" or "AND" */
	public boolean httpResponseOk(HttpTestURL testURL, int threadStep, int[] statusCodes, String contentType, String headerTextFragment, String searchText, String operator, String searchText2) throws IOException {
		if (!checkResponseHeader(testURL, threadStep, statusCodes, contentType, headerTextFragment))
			return false;
		if (searchText == null)
			return true;
		String content = getContentStringForTest(testURL);
		boolean found = content.indexOf(searchText) != -1;
		if (operator != null) {
			boolean found2 = content.indexOf(searchText2) != -1;
			found = operator.equalsIgnoreCase("AND") ? (found && found2) : (found || found2);
		}
		if (found)
			return true;
		String cause = "*** error: response content does not contain \"" + searchText + "\"" + ((operator == null) ? "" : " " + operator + " \"" + searchText2 + "\"");
		return failed(testURL, threadStep, HttpTestURL.STATUS_TYPE_CONTENT_PATTERN, cause);
	}

	/** heuristic content test without text: content expected if the recorded response had one */
	public boolean httpResponseOk(HttpTestURL testURL, int threadStep, int[] statusCodes, String contentType, String headerTextFragment, long recordedContentSize) throws IOException {
		if (!checkResponseHeader(testURL, threadStep, statusCodes, contentType, headerTextFragment))
			return false;
		if ((recordedContentSize <= 0) || (testURL.getContentLength() > 0))
			return true;
		return failed(testURL, threadStep, HttpTestURL.STATUS_TYPE_CONTENT_SIZE, "*** error: response content missing, recorded size = " + recordedContentSize + " bytes");
	}

	/** content test by size: within contentSize +/- deviationPercent */
	public boolean httpResponseOk(HttpTestURL testURL, int threadStep, int[] statusCodes, String contentType, String headerTextFragment, long contentSize, int deviationPercent) throws IOException {
		if (!checkResponseHeader(testURL, threadStep, statusCodes, contentType, headerTextFragment))
			return false;
		long size = Math.max(0, testURL.getContentLength());
		long deviation = contentSize * deviationPercent / 100;
		if ((size >= contentSize - deviation) && (size <= contentSize + deviation))
			return true;
		return failed(testURL, threadStep, HttpTestURL.STATUS_TYPE_CONTENT_SIZE, "*** error: response content size " + size + " bytes not within " + contentSize + " bytes +/- " + deviationPercent + "%");
	}

	private boolean checkResponseHeader(HttpTestURL testURL, int threadStep, int[] statusCodes, String contentType, String headerTextFragment) throws IOException {
		if (testURL.getStatus() <= 0)
			return failed(testURL, threadStep, testURL.getStatusType(), "*** error: " + testURL.getShortResultText());
		if (statusCodes != null) {
			boolean ok = false;
			for (int i = 0; i < statusCodes.length; i++)
				ok = ok || (statusCodes[i] == testURL.getStatus());
			if (!ok)
				return failed(testURL, threadStep, HttpTestURL.STATUS_TYPE_HTTP_STATUS_CODE, "*** error: unexpected http status code " + testURL.getStatus() + " " + HttpTestURL.httpStatusToString(testURL.getStatus()));
		}
		if ((contentType != null) && !contentType.equalsIgnoreCase(testURL.getContentType()))
			return failed(testURL, threadStep, HttpTestURL.STATUS_TYPE_CONTENT_TYPE, "*** error: unexpected content type " + testURL.getContentType() + ", expected " + contentType);
		if ((headerTextFragment != null) && (testURL.getHeader().toString().indexOf(headerTextFragment) == -1))
			return failed(testURL, threadStep, HttpTestURL.STATUS_TYPE_CONTENT_PATTERN, "*** error: response header does not contain \"" + headerTextFragment + "\"");
		return true;
	}

	private boolean failed(HttpTestURL testURL, int threadStep, int statusType, String cause) throws IOException {
		testURL.setStatusType(statusType);
		log(cause);
		performanceData.setFailed(threadStep, statusType, cause, testURL, this);
		return false;
	}

	private static String getContentStringForTest(HttpTestURL testURL) {
		return (getCharEncoding() == null) ? testURL.getContentString() : testURL.getContentString(getCharEncoding());
	}

	/** the charset of the response content tests (setCharEncoding), null = OS default */
	public static String getCharEncoding() {
		switch (charEncoding) {
			case 2: return "ISO-8859-1";
			case 3: return "UTF-8";
			default: return null;
		}
	}


	// -------------------------------------------------------------------------------------------
	// log of the user (dumped per loop with -dl, kept with failures)
	// -------------------------------------------------------------------------------------------

	public LogVector getLogVector() {
		return logVector;
	}

	public Vector<String> getLog() {
		return logVector.getLog();
	}

	public void clearLog() {
		logVector = new LogVector();
	}

	public void log(String line) {
		logVector.log(line);
	}

	public void log() {
		log("");
	}

	public void log(Vector<String> lines) {
		for (String line : lines)
			log(line);
	}

	public void log(Throwable throwable) {
		log(throwable.toString());
		StackTraceElement[] trace = throwable.getStackTrace();
		for (int i = 0; i < trace.length; i++)
			log("    at " + trace[i]);
	}

	/** the request and the response of a URL call */
	public void log(HttpTestURL testURL) {
		log(">>> " + testURL.getRequestInfoText());
		log(testURL.getRequestHeaderObject() == null ? "" : testURL.getRequestHeaderObject().toString());
		log("<<< " + testURL.getShortResultText());
		log(testURL.getHeader());
		if (testURL.hasContent())
			log(testURL.isAsciiContent() ? testURL.getContentString() : "[binary data, " + testURL.getContentLength() + " bytes]");
	}

	/** the request content of a G-PROTOBUF request, as text */
	public void logProtobufRequest(HttpTestURL testURL) {
		try {
			log(">>> " + ProtobufLib.getMessage(ProtobufLib.protobufGetFileDescriptorSet(performanceData.getProtobufDescriptionFileData(testURL.getRequestProtobufDesciptionFile())), testURL.getRequestProtobufMessageTypeName(), testURL.getDecompressedRequestContent()));
		} catch (Exception e) {
			log(">>> [binary data]");
		}
	}

	public void dumpLog(PrintStream out) {
		dumpLog(Thread.currentThread().getName() + " ", out);
	}

	public void dumpLog(String prefix, PrintStream out) {
		for (String line : logVector.getLog())
			out.println(prefix + line);
		out.flush();
	}


	// -------------------------------------------------------------------------------------------
	// files
	// -------------------------------------------------------------------------------------------

	/**
	 * The content of a disk file, or null if the file does not exist or can't be read.
	 */
	public static byte[] contentFromDiskFile(File file) {
		if (!file.isFile())
			return null;
		try {
			return Files.readAllBytes(file.toPath());
		} catch (IOException e) {
			return null;
		}
	}

	public static byte[] contentFromDiskFile(String fileName) {
		return contentFromDiskFile(new File(fileName));
	}
}
