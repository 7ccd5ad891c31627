package syteto.proxysniffer;

import java.util.Vector;

/**
 * Numbers the requests that pass the recorder's proxy ports and tells registered listeners (the
 * -window console) of each request and response.
 */
public class ProxySnifferListenerHandler {

	/** is told of each proxied request and of its response, under the same request id */
	public interface Listener {
		void requestReceived(HttpRequest httpRequest, int requestId);

		void responseReceived(HttpResponse httpResponse, int requestId);
	}

	private Vector<Listener> listeners = new Vector<Listener>();
	private int lastRequestId = 0;

	public synchronized int getNextRequestId() {
		return ++lastRequestId;
	}

	public void addListener(Listener listener) {
		listeners.addElement(listener);
	}

	public void callRequestListeners(HttpRequest httpRequest, int requestId) {
		for (Listener listener : listeners.toArray(new Listener[0]))
			listener.requestReceived(httpRequest, requestId);
	}

	public void callResponseListeners(HttpResponse httpResponse, int requestId) {
		for (Listener listener : listeners.toArray(new Listener[0]))
			listener.responseReceived(httpResponse, requestId);
	}
}
