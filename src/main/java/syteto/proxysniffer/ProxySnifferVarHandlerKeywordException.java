/*
 * Checked exception holding just the message given to it.
 */
package syteto.proxysniffer;

public class ProxySnifferVarHandlerKeywordException extends Exception {

	public ProxySnifferVarHandlerKeywordException(String msg) {
		super(msg);
	}
}
