package syteto.femtowebserver.filter;

import java.util.Hashtable;

/**
 * A browser session kept by HttpSessionCookieHandler: its id (the cookie value), its age and
 * the objects that filters and weblets keep in it.
 */
public class HttpSession {

	private String id;
	private long creationTime;
	private long lastAccessTime;
	private Hashtable<String, Object> attributes = new Hashtable<String, Object>();

	HttpSession(String id, long now) {
		this.id = id;
		this.creationTime = now;
		this.lastAccessTime = now;
	}

	public String getId() {
		return id;
	}

	long getCreationTime() {
		return creationTime;
	}

	long getLastAccessTime() {
		return lastAccessTime;
	}

	void setLastAccessTime(long lastAccessTime) {
		this.lastAccessTime = lastAccessTime;
	}

	public Object getAttribute(String name) {
		return attributes.get(name);
	}

	public void setAttribute(String name, Object value) {
		if (value == null) {
			attributes.remove(name);
		}
		else {
			attributes.put(name, value);
		}
	}

}
