package syteto.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * All simulated users of a running load test (one context per user, in the order of their thread
 * numbers), guarded by a read/write lock: the list is changed only under the write lock.
 */
public class HttpLoadTestUserContextTable {

	private ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
	private List<HttpLoadTestUserContext> userContextList = new ArrayList<HttpLoadTestUserContext>();

	public Lock getReadLock() {
		return lock.readLock();
	}

	public Lock getWriteLock() {
		return lock.writeLock();
	}

	public List<HttpLoadTestUserContext> getUserContextList() {
		return userContextList;
	}
}
