/*
 * Carries the inputs of one plug-in call and the results it sets. The four constructors chain,
 * each adding one scope's data to the one before: the load test alone (thread number -1), then a
 * user's thread number, then the socket pool and cookie handler, then the URL call and its step.
 * Any field a shorter constructor does not set keeps its default below. The setters hold the
 * plug-in's outcome, and the matching getters read it back.
 */
package syteto.utils;

/**
 * What a load test plug-in gets to see when it runs: the load test (user), its socket pool and
 * cookies (loop scope), the URL call (URL scope); and what it returns: the loop/URL result,
 * continue or break of an inner loop, a specific error.
 */
public class LoadtestPluginContext {

	private String prxVersion;
	private int prxCharEncoding;
	private HttpLoadTest httpLoadTest;
	private int threadNumber;
	private HttpSocketPool socketPool = null;
	private CookieHandler cookieHandler = null;
	private HttpTestURL httpTestURL = null;
	/**
	 * Stays -1 unless the URL-scope constructor or setThreadStep sets a step.
	 */
	private int threadStep = -1;
	/**
	 * Both results start as passed, so a plug-in that sets nothing leaves the loop and the URL
	 * call passed.
	 */
	private boolean loopPassed = true;
	private boolean urlPassed = true;
	/**
	 * Both flags start false, so the inner loop goes on normally unless a plug-in sets one.
	 */
	private boolean continueInnerLoopFlag = false;
	private boolean breakInnerLoopFlag = false;
	private String specificErrorMessage = null;
	/**
	 * Keeps this default until setSpecificError replaces it along with the message, which stays
	 * null until then.
	 */
	private int specificErrorStatusType = HttpTestURL.STATUS_TYPE_USER_SPECIFIC_TEST_FAILED;

	public LoadtestPluginContext(String prxVersion, int prxCharEncoding, HttpLoadTest httpLoadTest) {
		// -1 stands for no particular user thread.
		this(prxVersion, prxCharEncoding, httpLoadTest, -1);
	}

	public LoadtestPluginContext(String prxVersion, int prxCharEncoding, HttpLoadTest httpLoadTest, int threadNumber) {
		this.prxVersion = prxVersion;
		this.prxCharEncoding = prxCharEncoding;
		this.httpLoadTest = httpLoadTest;
		this.threadNumber = threadNumber;
	}

	public LoadtestPluginContext(String prxVersion, int prxCharEncoding, HttpLoadTest httpLoadTest, int threadNumber, HttpSocketPool socketPool, CookieHandler cookieHandler) {
		this(prxVersion, prxCharEncoding, httpLoadTest, threadNumber);
		this.socketPool = socketPool;
		this.cookieHandler = cookieHandler;
	}

	public LoadtestPluginContext(String prxVersion, int prxCharEncoding, HttpLoadTest httpLoadTest, int threadNumber, HttpSocketPool socketPool, CookieHandler cookieHandler, HttpTestURL httpTestURL, int threadStep) {
		this(prxVersion, prxCharEncoding, httpLoadTest, threadNumber, socketPool, cookieHandler);
		this.httpTestURL = httpTestURL;
		this.threadStep = threadStep;
	}

	public String getPrxVersion() { return prxVersion; }
	public int getPrxCharEncoding() { return prxCharEncoding; }
	public HttpLoadTest getHttpLoadTest() { return httpLoadTest; }
	public int getThreadNumber() { return threadNumber; }
	public HttpSocketPool getSocketPool() { return socketPool; }
	public CookieHandler getCookieHandler() { return cookieHandler; }
	public HttpTestURL getHttpTestURL() { return httpTestURL; }
	public void setHttpTestURL(HttpTestURL httpTestURL) { this.httpTestURL = httpTestURL; }
	public int getThreadStep() { return threadStep; }
	public void setThreadStep(int threadStep) { this.threadStep = threadStep; }
	public boolean isLoopPassed() { return loopPassed; }
	public void setLoopPassed(boolean loopPassed) { this.loopPassed = loopPassed; }
	public boolean isUrlPassed() { return urlPassed; }
	public void setUrlPassed(boolean urlPassed) { this.urlPassed = urlPassed; }
	public boolean getContinueInnerLoopFlag() { return continueInnerLoopFlag; }
	public void setContinueInnerLoopFlag(boolean flag) { this.continueInnerLoopFlag = flag; }
	public boolean getBreakInnerLoopFlag() { return breakInnerLoopFlag; }
	public void setBreakInnerLoopFlag(boolean flag) { this.breakInnerLoopFlag = flag; }
	public String getSpecificErrorMessage() { return specificErrorMessage; }
	public int getSpecificErrorStatusType() { return specificErrorStatusType; }

	/** the URL call fails after the plug-in, with this message and status type */
	public void setSpecificError(int statusType, String message) {
		// Set together in one call, so the status type and the message always describe the same
		// error.
		this.specificErrorStatusType = statusType;
		this.specificErrorMessage = message;
	}
}
