/*
 * Checked exception with a message only and no fields.
 */
package syteto.proxysniffer;

public class ProxySnifferVarHandlerInvNameException extends Exception {

	public ProxySnifferVarHandlerInvNameException(String msg) {
		super(msg);
	}
}
