/*
 * Checked exception that carries only a message and adds no state.
 */
package syteto.proxysniffer;

public class ProxySnifferVarHandlerDupScopeException extends Exception {

	public ProxySnifferVarHandlerDupScopeException(String msg) {
		super(msg);
	}
}
