// Load test program written by hand from the text that CreateLoadtestProgram emits, for a
// recording of two pages (no vars, no plug-ins, serial URLs). Page 2 calls a missing file, so every
// loop fails there. Optional help, proxy, SSL, DNS and input file blocks are left out.

import java.io.*;
import java.util.*;
import java.util.concurrent.atomic.*;
import syteto.utils.AbstractInputFileReader;
import syteto.utils.Base64Decoder;
import syteto.utils.Base64Encoder;
import syteto.utils.ConvertToDoubleNumber;
import syteto.utils.ContentTokenExtractor;
import syteto.utils.ContentTokenExtractorItem;
import syteto.utils.Cookie;
import syteto.utils.CookieHandler;
import syteto.utils.DigestAuthContext;
import syteto.utils.DNSCache;
import syteto.utils.DNSTranslationTable;
import syteto.utils.DynamicProtobufContentParser;
import syteto.utils.ExternalParamFile;
import syteto.utils.FileCache;
import syteto.utils.GenericPluginInterface;
import syteto.utils.GetRealTimeUserInputFieldsInterface;
import syteto.utils.HtmlContentParser;
import syteto.utils.HtmlHeaderCookieExtractor;
import syteto.utils.HttpLoadTest;
import syteto.utils.HttpLoadTestIncrementUserThread;
import syteto.utils.HttpLoadTestUserContext;
import syteto.utils.HttpSocketPool;
import syteto.utils.HttpTestURL;
import syteto.utils.HttpTestURLDNSContext;
import syteto.utils.HttpTestURLThreadHandler;
import syteto.utils.InlineScriptExecutionException;
import syteto.utils.InlineScriptExecutor;
import syteto.utils.InnerLoopContext;
import syteto.utils.Lib;
import syteto.utils.LoadtestInlineScriptContext;
import syteto.utils.LoadtestInlineScriptVar;
import syteto.utils.LoadtestPluginContext;
import syteto.utils.NextProxyConfig;
import syteto.utils.ParseArgs;
import syteto.utils.ParseUrl;
import syteto.utils.PerformanceData;
import syteto.utils.PerformanceDataTickExtension;
import syteto.utils.ProtobufFieldAndValueElement;
import syteto.utils.ProtobufLib;
import syteto.utils.RealTimeUserInputField;
import syteto.utils.ScreenshotImage;
import syteto.utils.SetThreadStepInterface;
import syteto.utils.SSLInit;
import syteto.utils.SSLSessionCacheStatistic;
import syteto.utils.SSLSessionCacheStatisticInterface;
import syteto.utils.SuspendResumeInterface;
import syteto.utils.TextLineTokenExtractor;
import syteto.utils.TextLineTokenExtractorItem;
import syteto.utils.ThreadStepInterface;
import syteto.utils.UserInputField;
import syteto.utils.UserTransactionContext;
import syteto.utils.UserTransactionRuntimeHandler;
import syteto.utils.VarInputFileReader;
import syteto.utils.VarRandomInputFileReader;
import syteto.utils.VaryingLoadInterface;
import syteto.utils.VaryingTestDurationInterface;
import syteto.utils.XmlContentParser;
import syteto.utils.XmlDoctypeCommentParser;
import syteto.utils.ZoneTime;
import syteto.proxysniffer.ProxySnifferVarSourceInlineScript;


/**
 * Automatically generated load test program.
 */
public class SampleLoadTest extends HttpLoadTest implements Runnable, ThreadStepInterface, SetThreadStepInterface, SSLSessionCacheStatisticInterface, VaryingLoadInterface, VaryingTestDurationInterface, SuspendResumeInterface, GetRealTimeUserInputFieldsInterface
{
	public static final String prxVersion = "V5.4-I";
	public static final int    prxCharEncoding = 1;                         // 1 = OS Default, 2 = ISO-8859-1, 3 = UTF-8
	public static final String testDescription = "";

	public static String USER_AGENT_1 = "Mozilla/5.0";

	private static final boolean CONTAINS_PARALLEL_EXECUTED_URLS = false;
	private static final int MAX_PARALLEL_THREADS_PER_USER = 6;
	private static int maxParallelThreadsPerUser = MAX_PARALLEL_THREADS_PER_USER;

	private static String webHost = "127.0.0.1";                            // hand-written: the test server
	private static int webPort = Integer.getInteger("samplePort", 80).intValue();

	private static int plannedStartupDelay = 200;
	private static int plannedTestDuration = -1;
	private static int maxPlannedLoops = 0;
	private static int plannedRequestTimeout = 0;
	private static String defaultTimeZone = "GMT";
	private static String sslProtocolVersion = "all";
	private static boolean sslcmode = false;
	private static boolean sslECC = false;
	private static boolean sslSNI = true;
	private static boolean sslSNICirical = false;
	private static final long loopErrorDelay = 20;
	private static final String THREAD_NAME = "T000000";
	private static Integer dumpLock = new Integer(0);
	private volatile int threadStep = ThreadStepInterface.THREAD_NO_STEP;
	private boolean urlCallPassed = false;
	private String localIpAddress = null;
	private static long downlinkBandwidth = 0;
	private static long uplinkBandwidth = 0;
	private static boolean dnsPerLoop = false;
	private HttpTestURLDNSContext userDNSContext = null;
	private static volatile boolean debugFailedLoops = false;
	private static volatile boolean debugLoops = false;
	private static volatile boolean debugHttp = false;
	private static volatile boolean debugContent = false;
	private static volatile boolean debugCookies = false;
	private static volatile boolean debugKeepAlive = false;
	private static volatile boolean debugSsl = false;
	private static String resultFile = null;
	private final static String httpProtocolVersion = "1.1";

	private int requestTimeout = -1;
	private int remainingLoops = -1;
	private boolean checkLoopCount = false;
	private int threadNumber = -1;
	private int threadLoopCounter = 0;
	private volatile int userResumeStartWaitDelay = 0;
	private volatile boolean decrementEndOfLoopFlag = false;
	private volatile boolean incrementUserFlag = false;
	private volatile long incrementUserStartTime = -1;
	private static AtomicInteger totalLoopCounter = new AtomicInteger(0);

	private LoadtestPluginContext userPluginContext = null;
	private LoadtestInlineScriptContext inlineScriptContext = null;

	private Object sslSessionCache = null;
	private SSLSessionCacheStatistic sslStatistic = null;
	private static int sslSessionCacheTimeout = 300;
	private static int sslHandshakeRandomGeneratorType = -1;
	private HttpSocketPool socketPool = null;
	private CookieHandler cookieHandler = null;

	private HttpTestURL testURL = null;
	private HttpTestURLThreadHandler pageThreadHandler = null;
	private int httpStatus = -1;
	private HtmlContentParser htmlContentParser = null;
	private XmlContentParser xmlContentParser = null;
	private DynamicProtobufContentParser protobufContentParser = null;
	private TextLineTokenExtractor textLineTokenExtractor = null;
	private ContentTokenExtractor contentTokenExtractor = null;

	private volatile UserTransactionRuntimeHandler transactionHandler = new UserTransactionRuntimeHandler();


	public SampleLoadTest()
	{
		super();
	}


	public SampleLoadTest(int maxLoops, int requestTimeout, int threadNumber)
	{
		super();
		this.requestTimeout = requestTimeout;
		this.remainingLoops = maxLoops;
		this.checkLoopCount = (maxLoops > 0);
		this.threadNumber = threadNumber;
		this.sslStatistic = new SSLSessionCacheStatistic();
		if (isMultihomed() && (!ipPerLoop()))
			this.localIpAddress = getNextMultihomedIpAddress();
		if (dnsCache != null)
			userDNSContext = new HttpTestURLDNSContext(dnsCache, threadNumber);
		userPluginContext = new LoadtestPluginContext(prxVersion, prxCharEncoding, this, threadNumber);
	}


	private boolean execute(int totalLoopCounter) throws Exception
	{
		markStartOfLoop();
		threadStep = 0;
		if (dnsPerLoop)
			userDNSContext = new HttpTestURLDNSContext(dnsCache.clone(false), threadNumber);
		Object httpLogVectorObject = null;
		if (debugHttp)
			httpLogVectorObject = this;
		socketPool = new HttpSocketPool(this, sslProtocolVersion, sslSessionCache, sslStatistic, sslcmode);
		if (sslHandshakeRandomGeneratorType != -1)
			socketPool.setSslHandshakeRandomGeneratorType(sslHandshakeRandomGeneratorType);
		socketPool.setSupportEllipticCurves(sslECC);
		socketPool.setHintUseSNI(sslSNI);
		socketPool.setSniCritical(sslSNICirical);
		if (debugKeepAlive)
		{
			socketPool.setlogVectorObject(this);
			if (debugSsl)
				socketPool.enableSslLog();
		}
		if (downlinkBandwidth > 0)
			socketPool.setDownlinkBandwidth(downlinkBandwidth);
		if (uplinkBandwidth > 0)
			socketPool.setUplinkBandwidth(uplinkBandwidth);
		if (isMultihomed())
		{
			if (ipPerLoop())
				localIpAddress = getNextMultihomedIpAddress();
			socketPool.setClientIpAddress(localIpAddress);
			log();
			log("multihomed client ip address = " + localIpAddress);
		}
		cookieHandler = new CookieHandler();
		if (debugCookies)
			cookieHandler.setLogVectorInterface(this);
		htmlContentParser = null;
		xmlContentParser = null;
		protobufContentParser = null;
		LoadtestPluginContext loopPluginContext = new LoadtestPluginContext(prxVersion, prxCharEncoding, this, threadNumber, socketPool, cookieHandler);

		// --- VIRTUAL PAGE #0 ---
		if (!executePage_0(totalLoopCounter, loopPluginContext, new InnerLoopContext(), httpLogVectorObject))
			return false;

		// --- PAGE BREAK: Test [0] ---
		log();
		log();
		log("# Page #1: Home");
		log("# --------------");
		threadStep = setPageBreak(performanceData, threadStep, "Page #1: Home", 100, 0, -1);
		pageThreadHandler = new HttpTestURLThreadHandler(threadStep - 1, maxParallelThreadsPerUser, performanceData, this);
		log();
		if (!executePage_1(totalLoopCounter, loopPluginContext, new InnerLoopContext(), httpLogVectorObject))
		{
			synchResponsesParallelRequestsPage_1(totalLoopCounter, loopPluginContext, new InnerLoopContext(), httpLogVectorObject);
			return false;
		}
		if (!synchResponsesParallelRequestsPage_1(totalLoopCounter, loopPluginContext, new InnerLoopContext(), httpLogVectorObject))
			return false;
		pageThreadHandler.addPageResponseTimeToResult(this);

		// --- PAGE BREAK: Test [3] ---
		log();
		log();
		log("# Page #2: Missing");
		log("# -----------------");
		threadStep = setPageBreak(performanceData, threadStep, "Page #2: Missing", 100, 20, -1);
		pageThreadHandler = new HttpTestURLThreadHandler(threadStep - 1, maxParallelThreadsPerUser, performanceData, this);
		log();
		if (!executePage_2(totalLoopCounter, loopPluginContext, new InnerLoopContext(), httpLogVectorObject))
		{
			synchResponsesParallelRequestsPage_2(totalLoopCounter, loopPluginContext, new InnerLoopContext(), httpLogVectorObject);
			return false;
		}
		if (!synchResponsesParallelRequestsPage_2(totalLoopCounter, loopPluginContext, new InnerLoopContext(), httpLogVectorObject))
			return false;
		pageThreadHandler.addPageResponseTimeToResult(this);

		endOfExecuteLoop(true, null, -1, loopPluginContext);
		log();
		return true;
	}		// end of execute()


	private void endOfExecuteLoop(boolean loopPassed, HttpTestURL testURL, int threadStep, LoadtestPluginContext loopPluginContext) throws Exception
	{
		if ((!loopPassed) && (testURL != null))
			log(testURL);
		loopPluginContext.setLoopPassed(loopPassed);
		if ((testURL != null) && (loopPluginContext.getHttpTestURL() == null))
			loopPluginContext.setHttpTestURL(testURL);
		if ((threadStep != -1) && (loopPluginContext.getThreadStep() == -1))
			loopPluginContext.setThreadStep(threadStep);
	}


	boolean executePage_0(int totalLoopCounter, LoadtestPluginContext loopPluginContext, InnerLoopContext innerLoopContext, Object httpLogVectorObject) throws Exception
	{
		return true;
	}


	boolean executePage_1(int totalLoopCounter, LoadtestPluginContext loopPluginContext, InnerLoopContext innerLoopContext, Object httpLogVectorObject) throws Exception
	{
		// --- HTTP REQUEST: Test [1] <- WEB ADMIN Index 1 ---
		String requestProt0001 = "http";
		String requestHost0001 = webHost;
		int    requestPort0001 = webPort;
		String requestFile0001 = "/";
		String requestHeader0001 = "GET " + requestFile0001 + " HTTP/" + httpProtocolVersion + "\r\n" +
				"Host: " + ParseUrl.reconstructHostHeaderField(requestProt0001, requestHost0001, requestPort0001) + "\r\n" +
				"User-Agent: " + USER_AGENT_1 + "\r\n" +
				"Accept: */*\r\n" +
				"Connection: Keep-Alive\r\n" +
				"\r\n";

		// execute request
		testURL = new HttpTestURL(requestProt0001, requestHost0001, requestPort0001, requestHeader0001, null, requestTimeout, socketPool, cookieHandler, httpLogVectorObject);
		testURL.setDNSContext(userDNSContext);
		performanceData.setInfoText(threadStep, testURL, -1);		// hint: param #3 is the maximum acceptable response time in milliseconds (-1 = not configured)
		log("[" + threadStep + "] " + testURL.getRequestInfoText() + " ...");
		testURL.execute(performanceData);
		requestHeader0001 = null;
		log("   " + testURL.getShortResultText());
		HtmlHeaderCookieExtractor.extractAndSetCookies(testURL, cookieHandler, debugCookies, this);

		// verify response: status code = 200, content type = "TEXT/HTML", header text fragment = [verification disabled], recorded content size = 30
		// content test algorithm: search text
		urlCallPassed = httpResponseOk(testURL, threadStep, new int[] {200}, "TEXT/HTML", null, "Welcome");		// Test [1] <- Index 1
		if (!urlCallPassed)
		{
			// failure - dump wrong content to thread log and abort current loop
			terminateFailedUser(testURL);
			endOfExecuteLoop(false, testURL, threadStep, loopPluginContext);
			return false;
		}
		if (debugContent && urlCallPassed)
			log(testURL);

		// update performance data if url call passed
		if (urlCallPassed)
			threadStep = setPassed(performanceData, threadStep, testURL);
		else
			threadStep = threadStep + 1;		// url call failed - performance data already updated

		// --- HTTP REQUEST: Test [2] <- WEB ADMIN Index 2 ---
		String requestProt0002 = "http";
		String requestHost0002 = webHost;
		int    requestPort0002 = webPort;
		String requestFile0002 = "/style.css";
		String requestHeader0002 = "GET " + requestFile0002 + " HTTP/" + httpProtocolVersion + "\r\n" +
				"Host: " + ParseUrl.reconstructHostHeaderField(requestProt0002, requestHost0002, requestPort0002) + "\r\n" +
				"User-Agent: " + USER_AGENT_1 + "\r\n" +
				"Connection: Keep-Alive\r\n" +
				"\r\n";
		testURL = new HttpTestURL(requestProt0002, requestHost0002, requestPort0002, requestHeader0002, null, requestTimeout, socketPool, cookieHandler, httpLogVectorObject);
		testURL.setDNSContext(userDNSContext);
		performanceData.setInfoText(threadStep, testURL, -1);
		log("[" + threadStep + "] " + testURL.getRequestInfoText() + " ...");
		testURL.execute(performanceData);
		requestHeader0002 = null;
		log("   " + testURL.getShortResultText());

		// verify response: status code = 200, content type = "TEXT/CSS", header text fragment = [verification disabled], recorded content size = 12
		// content test algorithm: check size +/- 5%, defined content size = 12
		urlCallPassed = httpResponseOk(testURL, threadStep, new int[] {200}, "TEXT/CSS", null, 12, 5);		// Test [2] <- Index 2
		if (!urlCallPassed)
		{
			terminateFailedUser(testURL);
			endOfExecuteLoop(false, testURL, threadStep, loopPluginContext);
			return false;
		}
		if (urlCallPassed)
			threadStep = setPassed(performanceData, threadStep, testURL);
		else
			threadStep = threadStep + 1;

		// all http requests of page #1 successful done
		return true;
	}


	boolean executePage_2(int totalLoopCounter, LoadtestPluginContext loopPluginContext, InnerLoopContext innerLoopContext, Object httpLogVectorObject) throws Exception
	{
		// --- HTTP REQUEST: Test [4] <- WEB ADMIN Index 4 ---
		String requestProt0004 = "http";
		String requestHost0004 = webHost;
		int    requestPort0004 = webPort;
		String requestFile0004 = "/missing";
		String requestHeader0004 = "GET " + requestFile0004 + " HTTP/" + httpProtocolVersion + "\r\n" +
				"Host: " + ParseUrl.reconstructHostHeaderField(requestProt0004, requestHost0004, requestPort0004) + "\r\n" +
				"Connection: Keep-Alive\r\n" +
				"\r\n";
		testURL = new HttpTestURL(requestProt0004, requestHost0004, requestPort0004, requestHeader0004, null, requestTimeout, socketPool, cookieHandler, httpLogVectorObject);
		testURL.setDNSContext(userDNSContext);
		performanceData.setInfoText(threadStep, testURL, -1);
		log("[" + threadStep + "] " + testURL.getRequestInfoText() + " ...");
		testURL.execute(performanceData);
		requestHeader0004 = null;
		log("   " + testURL.getShortResultText());

		// verify response: status code = 200, content type = [verification disabled], header text fragment = [verification disabled], recorded content size = 0
		// content test algorithm: none - no content check
		urlCallPassed = httpResponseOk(testURL, threadStep, new int[] {200}, null, null, null);		// Test [4] <- Index 4
		if (!urlCallPassed)
		{
			terminateFailedUser(testURL);
			endOfExecuteLoop(false, testURL, threadStep, loopPluginContext);
			return false;
		}
		if (urlCallPassed)
			threadStep = setPassed(performanceData, threadStep, testURL);
		else
			threadStep = threadStep + 1;
		return true;
	}


	boolean synchResponsesParallelRequestsPage_1(int totalLoopCounter, LoadtestPluginContext loopPluginContext, InnerLoopContext innerLoopContext, Object httpLogVectorObject) throws Exception
	{
		int lastThreadStepInMainThread = threadStep;		// save last executed thread step
		threadStep = pageThreadHandler.getLastThreadStep();
		pageThreadHandler.waitForSynch();
		log("Page 1 Time = " + pageThreadHandler.getPageTime() + " ms");
		threadStep = lastThreadStepInMainThread;
		return true;
	}


	boolean synchResponsesParallelRequestsPage_2(int totalLoopCounter, LoadtestPluginContext loopPluginContext, InnerLoopContext innerLoopContext, Object httpLogVectorObject) throws Exception
	{
		int lastThreadStepInMainThread = threadStep;
		threadStep = pageThreadHandler.getLastThreadStep();
		pageThreadHandler.waitForSynch();
		log("Page 2 Time = " + pageThreadHandler.getPageTime() + " ms");
		threadStep = lastThreadStepInMainThread;
		return true;
	}


	public ArrayList<RealTimeUserInputField> getRealTimeUserInputFields()
	{
		try
		{
			ArrayList<RealTimeUserInputField> realTimeUserInputFieldList = new ArrayList<RealTimeUserInputField>();
			return realTimeUserInputFieldList;
		}
		catch (Exception e)
		{
			log(e);
			return null;
		}
	}

	public int getExecutionStep()
	{
		return threadStep;
	}

	public void setExecutionStep(int threadStep)
	{
		this.threadStep = threadStep;
	}

	public SSLSessionCacheStatistic getSSLSessionCacheStatistic()
	{
		return sslStatistic;
	}

	public int getPlannedTestDuration()
	{
		return plannedTestDuration;
	}

	public void setExtendTestDuration(int deltaSeconds)
	{
		if (plannedTestDuration == 0)
		{
			plannedTestDuration = deltaSeconds;
			return;
		}
		if (deltaSeconds == 0)
		{
			plannedTestDuration = 0;
			return;
		}
		plannedTestDuration = plannedTestDuration + deltaSeconds;
	}

	public int getPlannedStartupDelay()
	{
		return plannedStartupDelay;
	}

	public void setUserResumeStartWaitDelay(int millis)
	{
		userResumeStartWaitDelay = millis;
	}

	public void setDecrementEndOfLoopFlag(boolean decrementEndOfLoopFlag)
	{
		this.decrementEndOfLoopFlag = decrementEndOfLoopFlag;
	}

	public boolean isDecrementEndOfLoopFlag()
	{
		return decrementEndOfLoopFlag;
	}


	public void run()
	{
		if (isTerminateUser())
		{
			System.out.println("# --- thread " + Thread.currentThread().getName() + " aborted --- " + ZoneTime.dateToShortString() + " ---");
			return;
		}
		try
		{
			while (true)
			{
				threadStep = ThreadStepInterface.THREAD_NO_STEP;
				clearLog();
				log("--- loop started --- " + ZoneTime.dateToShortString() + " ---");
				boolean loopPassed = this.execute(totalLoopCounter.getAndIncrement());
				performanceData.addUserTransactionMeasuredSamples(transactionHandler.getPendingTransactions());
				performanceData.addUserTransactionNotExecutedSamples(transactionHandler.getNotExecutedTransactions());
				transactionHandler.resetTransactions();
				performanceData.addSocktPoolStatistic(socketPool);
				socketPool.closePool();
				performanceData.addSSLCacheStatistic(sslStatistic.getSSLSessionCacheStatisticResult());
				sslStatistic.reset();

				if (abortedByEofInputFile())
					return;		// endOfRun() not called in such a case

				String remainingLoopInfo = "";
				if (checkLoopCount)
					remainingLoopInfo = " [remaining loops = " + (remainingLoops - 1) + "]";
				if (loopPassed)
				{
					performanceData.addPassedLoop();
					log("--- loop passed ---  " + ZoneTime.dateToShortString() + " ---" + remainingLoopInfo);
				}
				else
				{
					performanceData.addFailedLoop();
					log("--- loop failed ---  " + ZoneTime.dateToShortString() + " ---" + remainingLoopInfo);
				}
				threadStep = ThreadStepInterface.THREAD_NO_STEP;

				if (debugLoops || (debugFailedLoops && (!loopPassed)))
				{
					synchronized (dumpLock)
					{
						dumpLog(System.out);				// full log
					}
				}

				if (checkLoopCount)
				{
					remainingLoops--;
					if (remainingLoops <= 0)
					{
						endOfRun();
						return;
					}
				}

				if (decrementEndOfLoopFlag)
				{
					endOfRun();
					decrementEndOfLoopFlag = false; // reset flag for further use
					return;
				}

				if ((plannedTestDuration > 0) && (((System.currentTimeMillis() - testDurationStart) / 1000) >= plannedTestDuration))
				{
					endOfRun();
					return;
				}

				if (isTerminateUser())
				{
					endOfRun();
					System.out.println("# --- thread " + Thread.currentThread().getName() + " terminate failed user --- " + ZoneTime.dateToShortString() + " ---");
					return;
				}

				boolean wasSuspended = false;
				while (isSuspend())
				{
					wasSuspended = true;
					try { Thread.currentThread().sleep(20); } catch (InterruptedException ie) {}
					if (abortedByRemote() || abortedByEofInputFile())
					{
						endOfRun();
						return;
					}
					if ((plannedTestDuration > 0) && (((System.currentTimeMillis() - testDurationStart) / 1000) >= plannedTestDuration))
					{
						endOfRun();
						return;
					}
				}
				if (wasSuspended)
				{
					try { sleepRemoteInterruptable(userResumeStartWaitDelay); } catch (InterruptedException ie) {}
				}

				if (!loopPassed)
					try { Thread.currentThread().sleep(loopErrorDelay); } catch (InterruptedException ie) {}

				threadLoopCounter++;
			}	// end: while (true)
		}
		catch (Throwable tex)
		{
			log("*** INTERNAL ERROR / LOAD TEST ABORTED ***");
			log(tex);
			log();
			synchronized (dumpLock)
			{
				dumpLog(System.out);				// full log
				System.err.println("*** INTERNAL ERROR / LOAD TEST ABORTED ***");
				tex.printStackTrace(System.err);
				System.exit(-2);
			}
		}
		finally
		{
			try
			{
				getUserContextTable().getWriteLock().lock();
				getOwnLoadTestUserContext().setLoadTestUserFinallyEnded();
				getUserContextTable().getWriteLock().unlock();
			}
			catch (Throwable texFinal)
			{
				System.err.println("*** INTERNAL FINALLY ERROR / LOAD TEST ABORTED ***");
				texFinal.printStackTrace(System.err);
				System.exit(-2);
			}
		}
	}


	public void endOfRun()
	{
		clearLog();
		if (debugLoops && (getLog().size() > 0))
		{
			synchronized (dumpLock)
			{
				dumpLog(System.out);
			}
		}
	}


	/**
	 * Main program. Starts the test and waits until all have been done.
	 */
	public static void main(String[] args)
	{
		System.out.println("+----------------------------------------------------------------+");
		System.out.println("| Welcome to the Load Test Program.                               |");
		System.out.println("+----------------------------------------------------------------+");
		sslECC = (ParseArgs.hasOption(args, "-ecc"));
		setCharEncoding(prxCharEncoding);
		String timeZoneString = ParseArgs.getString(args, "-tz");
		if (timeZoneString != null)
			defaultTimeZone = timeZoneString.toUpperCase();
		ZoneTime.setDefaultTimeZone(defaultTimeZone);
		String testRunAnnotation = ParseArgs.getString(args, "-annotation");
		debugFailedLoops = ParseArgs.hasOption(args, "-dfl");
		debugLoops = ParseArgs.hasOption(args, "-dl");
		Integer newStartupDelay = ParseArgs.getInteger(args, "-sdelay");
		if (newStartupDelay != null)
			plannedStartupDelay = newStartupDelay.intValue();
		maxPlannedLoops = 0;
		Integer newLoops = ParseArgs.getInteger(args, "-maxloops");
		if (newLoops != null)
			maxPlannedLoops = newLoops.intValue();
		int samplingInterval = 15;
		Integer newSamplingInterval = ParseArgs.getInteger(args, "-sampling");
		if (newSamplingInterval != null)
			samplingInterval = newSamplingInterval.intValue();
		int percentilePageSampling = 100;
		int percentileUrlSampling = 0;
		int percentileUrlSamplingAddOption = 0;
		int maxErrorSnapshots = 0;
		long maxErrorSnapshotMemory = 20;
		boolean singleUserMode = ParseArgs.hasOption(args, "-singleuser");

		int concurrentUsers = 0;
		plannedRequestTimeout = 0;
		System.out.println();
		Integer i = ParseArgs.getIntegerOrAsk(args, "-u", "Concurrent Users, <RETURN>=1 : ", new Integer(1));
		if (i == null)
			System.exit(-1);
		else
			concurrentUsers = i.intValue();
		i = ParseArgs.getIntegerOrAsk(args, "-d", "Test Duration in Seconds, <RETURN>=30 : ", new Integer(30));
		if (i == null)
			System.exit(-1);
		else
			plannedTestDuration = i.intValue();
		i = ParseArgs.getIntegerOrAsk(args, "-t", "HTTP Request Timeout per URL in Seconds, <RETURN>=60 : ", new Integer(60));
		if (i == null)
			System.exit(-1);
		else
			plannedRequestTimeout = i.intValue();
		String genericFileName = PerformanceData.proposeFileName("SampleLoadTest", concurrentUsers);
		if (!ParseArgs.hasOption(args, "-nores"))
		{
			String newResultFile = ParseArgs.getString(args, "-res");
			if (newResultFile == null)
				resultFile = genericFileName + ".prxres";
			else
				resultFile = newResultFile;
			System.out.println("Result File : " + resultFile);
		}

		System.out.println();
		System.out.println("# concurrent users = " + concurrentUsers);
		System.out.println("# max. parallel threads per user = [serial execution order for all URLs]");
		System.out.print("# planned test duration = ");
		if (plannedTestDuration == 0)
			System.out.println("unlimited");
		else
			System.out.println("" + plannedTestDuration + " seconds");
		System.out.println("# http request timeout = " + plannedRequestTimeout + " seconds");
		System.out.println("# startup delay = " + plannedStartupDelay + " milliseconds");
		System.out.println("# extended sampling per url call = " + PerformanceDataTickExtension.extTypeToString(percentileUrlSamplingAddOption).toLowerCase());
		System.out.println();

		// initialize performance data
		final int PAGE_BREAKS = 2;  // number of page breaks in execute()  - modify this value if you add or delete some page breaks
		final int MAX_THREAD_STEPS = 3;  // number of URL requests in execute() - modify this value if you add or delete some requests
		performanceData = new PerformanceData(PAGE_BREAKS, MAX_THREAD_STEPS, concurrentUsers, -1, plannedTestDuration, maxPlannedLoops, httpProtocolVersion, plannedStartupDelay, plannedRequestTimeout, samplingInterval, percentilePageSampling, percentileUrlSampling, percentileUrlSamplingAddOption);
		performanceData.setInfoText("SampleLoadTest");
		performanceData.setExecutorsAnnotation(testRunAnnotation);
		performanceData.setResultFileName(resultFile);
		performanceData.setDumpStream(System.out, "# ");
		performanceData.setMaxErrorSnapshots(maxErrorSnapshots);		// 0 = unlimited
		if (maxErrorSnapshotMemory >= 0)
			performanceData.setMaxErrorSnapshotsMemory(maxErrorSnapshotMemory * 1048576l);		// value in bytes
		if (dnsCache != null)
			performanceData.addDNSCacheStatistic(dnsCache.getCacheStatistic());

		// ready to start load test...
		initNull(concurrentUsers);
		performanceData.setUserContextTable(getUserContextTable());
		initRemote(args);
		initMultihomed(args);
		initDynaTrace();

		int samplingTimeshift = 0;
		if (!ParseArgs.hasOption(args, "-nosdelayCluster"))
		{
			if ((getClusterTotalMemberCount() > 1) && (getClusterMemberLocalId() > 0))
			{
				samplingTimeshift = Math.round(((float) samplingInterval / (float) getClusterTotalMemberCount()) * (float) getClusterMemberLocalId());
				long startupDelayOffset = (plannedStartupDelay / ((long) getClusterTotalMemberCount())) * ((long) getClusterMemberLocalId());
				if (startupDelayOffset > 0)
				{
					try { sleepRemoteInterruptable(startupDelayOffset); } catch (InterruptedException ie) {}
				}
			}
		}

		// start virtual users as threads
		testDurationStart = System.currentTimeMillis();
		performanceData.setStartDate();
		performanceData.addSnapshot(getCpuUsagePercent());
		performanceData.setSnapshotsTimeshift(samplingTimeshift);
		performanceData.setEndDate();
		for (int x = 0; x < concurrentUsers; x++)
		{
			Thread t = null;
			try
			{
				getUserContextTable().getWriteLock().lock();
				SampleLoadTest simulatedUser = new SampleLoadTest(maxPlannedLoops, plannedRequestTimeout, getUserContextTable().getUserContextList().size());
				t = new Thread(simulatedUser);
				String threadName = "" + getUserContextTable().getUserContextList().size();
				threadName = THREAD_NAME.substring(0, 7 - threadName.length()) + threadName;
				t.setName(threadName);
				if (debugLoops && (simulatedUser.getLog().size() > 0))
				{
					synchronized (dumpLock)
					{
						simulatedUser.dumpLog(threadName + " ", System.out);		// dump log of constructor
					}
				}
				HttpLoadTestUserContext userContext = new HttpLoadTestUserContext(simulatedUser, t);
				getUserContextTable().getUserContextList().add(userContext);
				simulatedUser.setOwnLoadTestUserContext(userContext);
			}
			finally
			{
				getUserContextTable().getWriteLock().unlock();
			}
			t.start();
			System.out.println("# --- thread " + t.getName() + " created --- " + ZoneTime.dateToShortString() + " ---");
			while (isSuspend())
			{
				try { Thread.currentThread().sleep(100); } catch (InterruptedException ie) { break; }
				if (abortedByRemote() || abortedByEofInputFile())
					break;
				if ((plannedTestDuration > 0) && (((System.currentTimeMillis() - testDurationStart) / 1000) >= plannedTestDuration))
					break;
				if (((System.currentTimeMillis() - performanceData.getLastSnapshotTime()) / 1000) >= samplingInterval)
				{
					performanceData.addSnapshot(getCpuUsagePercent());
					performanceData.setEndDate();
				}
			}
			if (abortedByRemote() || abortedByEofInputFile())
				break;
			if ((plannedTestDuration > 0) && (((System.currentTimeMillis() - testDurationStart) / 1000) >= plannedTestDuration))
				break;
			try
			{
				if (!singleUserMode)   // create concurrent users
					sleepRemoteInterruptable(plannedStartupDelay);
				else
					t.join();   // single user mode
			}
			catch (InterruptedException ie) { break; }
			if (abortedByRemote() || abortedByEofInputFile())
				break;
			if (((System.currentTimeMillis() - performanceData.getLastSnapshotTime()) / 1000) >= samplingInterval)
			{
				performanceData.addSnapshot(getCpuUsagePercent());
				performanceData.setEndDate();
				if (!isRemote())
				{
					synchronized (dumpLock)
					{
						performanceData.dump(false);
					}
				}
			}
		}

		// wait for test-end in a loop
		boolean allDone = false;
		while (!allDone)
		{
			if (abortedByRemote() || abortedByEofInputFile())
			{
				nearRemoteEnd();
				String abort = "";
				if (abortedByRemote())
					abort = "*** test aborted by remote command ***";
				if (abortedByEofInputFile())
				{
					abort = "*** test aborted at eof of input file ***";
					performanceData.addTestDescription(abort);
				}
				synchronized (dumpLock)
				{
					addSSLCacheStatistic();
					performanceData.addSnapshot(getCpuUsagePercent());
					performanceData.setEndDate();
					if (!isRemote())
						performanceData.dump(false);
					if (resultFile != null)
						try { performanceData.writeObjectToFile(resultFile); } catch (IOException ie) { ie.printStackTrace(); }
					System.out.println();
					System.out.println(abort);
					System.out.println();
					System.out.flush();
					try { Thread.currentThread().sleep(10000); } catch (InterruptedException ie) {}
					System.exit(0);
				}
			}
			if (((System.currentTimeMillis() - performanceData.getLastSnapshotTime()) / 1000) >= samplingInterval)
			{
				performanceData.addSnapshot(getCpuUsagePercent());
				performanceData.setEndDate();
				if (!isRemote())
				{
					synchronized (dumpLock)
					{
						performanceData.dump(false);
					}
				}
			}
			allDone = isTestDone();
			if (!allDone)
				try { sleepRemoteInterruptable(1000); } catch (InterruptedException ie) { break; }
		} // end of wait loop

		nearRemoteEnd();

		// final test result - test completed
		performanceData.addSnapshot(getCpuUsagePercent());
		performanceData.setEndDate();
		performanceData.dump(true);
		if (resultFile != null)
			try { performanceData.writeObjectToFile(resultFile); } catch (IOException ie) { ie.printStackTrace(); }
		System.out.flush();
		waitRemoteEnd();
		System.out.println();
		System.out.println("Result File: " + resultFile);
		System.exit(0);
	}


	public void setIncrementUser(long startTime)
	{
		incrementUserStartTime = startTime;
		incrementUserFlag = true;
	}

	public boolean isIncrementUser()
	{
		return incrementUserFlag;
	}

	public long getIncrementUserStartTime()
	{
		return incrementUserStartTime;
	}

	public void setIncrementUserStartTime(long startTime)
	{
		incrementUserStartTime = startTime;
	}

	public void clearIncrementUser()
	{
		incrementUserFlag = false;
	}

	public int incrementUsers(int numAddUsers, long startupDelay)
	{
		if (startupDelay < 0)
			startupDelay = plannedStartupDelay;
		return incrementUsersImplementation(numAddUsers, startupDelay, this);
	}

	static int incrementUsersImplementation(int numAddUsers, long startupDelay, HttpLoadTest httpLoadTest)
	{
		long startupDelayOffset = 0;
		if ((getClusterTotalMemberCount() > 1) && (getClusterMemberLocalId() > 0))
			startupDelayOffset = (startupDelay / ((long) getClusterTotalMemberCount())) * ((long) getClusterMemberLocalId());
		ArrayList<HttpLoadTestUserContext> addUserContextList = new ArrayList<HttpLoadTestUserContext>(numAddUsers);
		for (int x = 0; x < numAddUsers; x++)
		{
			if (abortedByRemote() || abortedByEofInputFile())
				return x;
			try
			{
				getUserContextTable().getWriteLock().lock();
				SampleLoadTest simulatedUser = new SampleLoadTest(maxPlannedLoops, plannedRequestTimeout, getUserContextTable().getUserContextList().size());
				HttpLoadTestUserContext userContext = prepareIncrementUser(simulatedUser, System.currentTimeMillis() + startupDelayOffset + (x * startupDelay));
				addUserContextList.add(userContext);
				simulatedUser.setOwnLoadTestUserContext(userContext);
				if (debugLoops && (simulatedUser.getLog().size() > 0))
				{
					synchronized (dumpLock)
					{
						simulatedUser.dumpLog(userContext.getLoadTestThread().getName() + " ", System.out);		// dump log of constructor
					}
				}
			}
			finally
			{
				getUserContextTable().getWriteLock().unlock();
			}
		}
		HttpLoadTestIncrementUserThread incrementUserThread = new HttpLoadTestIncrementUserThread(httpLoadTest, addUserContextList);
		incrementUserThread.start();
		return numAddUsers;
	}

}	// end of class
