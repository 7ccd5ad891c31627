package syteto.utils;

import java.util.ArrayList;

/**
 * Starts the users that were added at run time (HttpLoadTest.prepareIncrementUser), each at its
 * planned start time, unless the test has been aborted meanwhile.
 */
public class HttpLoadTestIncrementUserThread extends Thread {

	private HttpLoadTest httpLoadTest;
	private ArrayList<HttpLoadTestUserContext> userContextList;

	public HttpLoadTestIncrementUserThread(HttpLoadTest httpLoadTest, ArrayList<HttpLoadTestUserContext> userContextList) {
		this.httpLoadTest = httpLoadTest;
		this.userContextList = userContextList;
		setDaemon(true);
	}

	public void run() {
		for (HttpLoadTestUserContext userContext : userContextList) {
			try {
				long delay = userContext.getPlannedStartTime() - System.currentTimeMillis();
				if (delay > 0)
					HttpLoadTest.sleepRemoteInterruptable(delay);
			} catch (InterruptedException ie) {
				// start the user anyway or end it below
			}
			Thread t = userContext.getLoadTestThread();
			if (HttpLoadTest.abortedByRemote() || HttpLoadTest.abortedByEofInputFile() || (t == null)) {
				userContext.setLoadTestUserFinallyEnded();
				continue;
			}
			t.start();
			System.out.println("# --- thread " + t.getName() + " created --- " + ZoneTime.dateToShortString() + " ---");
		}
	}
}
