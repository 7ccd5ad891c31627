package syteto.proxysniffer;

import syteto.utils.HttpSocketPool;

/**
 * Closes the connections of the recorder's outbound socket pools (HTTP and HTTPS tunnel) that
 * have been idle for too long, so that no connection the web server has meanwhile dropped is
 * re-used. With debug enabled it logs the pool statistics at each round.
 */
class ProxySnifferSocketWatchdog extends Thread {

	private static final long CHECK_INTERVAL_MILLIS = 5000;
	private static final int MAX_IDLE_SECONDS = 30;

	private volatile boolean debugEnabled = false;

	ProxySnifferSocketWatchdog() {
		super("prx-socket-watchdog");
		setDaemon(true);
	}

	void setDebugEnabled(boolean debugEnabled) {
		this.debugEnabled = debugEnabled;
	}

	@Override
	public void run() {
		while (!isInterrupted()) {
			try {
				Thread.sleep(CHECK_INTERVAL_MILLIS);
			} catch (InterruptedException e) {
				return;
			}
			check("http", ProxySniffer.getSocketPool());
			check("https", ProxySniffer.getTunnelSocketPool());
		}
	}

	private void check(String name, HttpSocketPool pool) {
		if (pool == null)
			return;
		pool.closeFreeSockets(MAX_IDLE_SECONDS);
		if (debugEnabled)
			Stdout.log("### proxy recorder " + name + " socket pool: new connections = " + pool.getCreateCount() + ", re-used connections = " + pool.getReuseCount());
	}
}
