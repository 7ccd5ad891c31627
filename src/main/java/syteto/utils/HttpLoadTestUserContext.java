package syteto.utils;

/**
 * One simulated user: the load test instance and the thread that runs it. Both references are
 * dropped when the user has finally ended. A user added at run time also has a planned start time.
 */
public class HttpLoadTestUserContext {

	private HttpLoadTest loadTestInstance;
	private Thread loadTestThread;
	private long plannedStartTime = -1;
	private volatile boolean loadTestUserFinallyEnded = false;

	public HttpLoadTestUserContext(HttpLoadTest loadTestInstance, Thread loadTestThread) {
		this.loadTestInstance = loadTestInstance;
		this.loadTestThread = loadTestThread;
	}

	HttpLoadTestUserContext(HttpLoadTest loadTestInstance, Thread loadTestThread, long plannedStartTime) {
		this(loadTestInstance, loadTestThread);
		this.plannedStartTime = plannedStartTime;
	}

	public HttpLoadTest getLoadTestInstance() {
		return loadTestInstance;
	}

	public Thread getLoadTestThread() {
		return loadTestThread;
	}

	long getPlannedStartTime() {
		return plannedStartTime;
	}

	public void setLoadTestUserFinallyEnded() {
		loadTestUserFinallyEnded = true;
		loadTestInstance = null;
		loadTestThread = null;
	}

	public boolean isLoadTestUserFinallyEnded() {
		return loadTestUserFinallyEnded;
	}
}
