package syteto.utils;

import java.util.ArrayList;
import java.util.concurrent.Semaphore;

/**
 * The URL calls of one page that are executed in parallel threads (at most maxParallelThreads at
 * the same time), and the response time of the page: from the start of the page (construction,
 * after the think time) until all its calls are done.
 */
public class HttpTestURLThreadHandler {

	private int pageThreadStep;
	private PerformanceData performanceData;
	private Semaphore permits;
	private long pageStartTime = System.currentTimeMillis();
	private long pageEndTime = -1;
	private ArrayList<Integer> threadSteps = new ArrayList<Integer>();
	private ArrayList<HttpTestURL> urls = new ArrayList<HttpTestURL>();
	private ArrayList<Thread> threads = new ArrayList<Thread>();
	private int iteratorIndex = -1;

	public HttpTestURLThreadHandler(int pageThreadStep, int maxParallelThreads, PerformanceData performanceData, HttpLoadTest httpLoadTest) {
		this.pageThreadStep = pageThreadStep;
		this.performanceData = performanceData;
		this.permits = new Semaphore(Math.max(1, maxParallelThreads));
	}

	/** executes the URL call in a thread of its own; waits while maxParallelThreads calls run */
	public synchronized void insertInExecutionQueue(final HttpTestURL testURL, int threadStep) throws InterruptedException {
		permits.acquire();
		threadSteps.add(new Integer(threadStep));
		urls.add(testURL);
		Thread t = new Thread(Thread.currentThread().getName() + "-" + threadStep) {
			public void run() {
				try {
					testURL.execute(performanceData);
				} finally {
					permits.release();
				}
			}
		};
		threads.add(t);
		t.start();
	}

	/** waits until all parallel calls of the page are done */
	public void waitForSynch() throws InterruptedException {
		Thread[] all;
		synchronized (this) {
			all = threads.toArray(new Thread[0]);
		}
		for (int i = 0; i < all.length; i++)
			all[i].join();
		pageEndTime = System.currentTimeMillis();
	}

	/** the thread step of the last call put in the queue; the page break step if none */
	public synchronized int getLastThreadStep() {
		return threadSteps.isEmpty() ? pageThreadStep : threadSteps.get(threadSteps.size() - 1).intValue();
	}

	/** the thread step of the first parallel call, -1 if none */
	public synchronized int getFirstThreadStep() {
		iteratorIndex = -1;
		return getNextThreadStep();
	}

	/** the thread step of the next parallel call, -1 if none is left */
	public synchronized int getNextThreadStep() {
		iteratorIndex++;
		return (iteratorIndex < threadSteps.size()) ? threadSteps.get(iteratorIndex).intValue() : -1;
	}

	public synchronized HttpTestURL getHttpTestURL(int threadStep) {
		int index = threadSteps.indexOf(new Integer(threadStep));
		return (index == -1) ? null : urls.get(index);
	}

	public long getPageTime() {
		return ((pageEndTime == -1) ? System.currentTimeMillis() : pageEndTime) - pageStartTime;
	}

	/** the page has passed: its response time is added to the result */
	public void addPageResponseTimeToResult(HttpLoadTest httpLoadTest) {
		pageEndTime = System.currentTimeMillis();
		performanceData.addPageTime(pageThreadStep, getPageTime());
	}
}
