package syteto.utils;

import java.util.Hashtable;

/**
 * The WebDAV lock tokens of one user: the Lock-Token that the response of a LOCK request gave for
 * a resource (path), sent again with the UNLOCK request of that resource.
 */
public class WebDavLockTokenTable {

	private Hashtable<String, String> lockTokens = new Hashtable<String, String>();

	public void setLockToken(String path, String lockToken) {
		lockTokens.put(path, lockToken);
	}

	/** the lock token of the resource, null if it has none */
	public String getLockToken(String path) {
		return lockTokens.get(path);
	}
}
