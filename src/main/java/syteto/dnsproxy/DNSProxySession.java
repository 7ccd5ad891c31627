/*
 * Holds the elements of one recorded DNS session, shared by the proxy's receive, query and admin
 * threads, so every member that touches the list or the id counter is synchronized. Ids start at
 * 1. writeObject sends the counter, the element count and each element; readObject builds a new
 * session from that form.
 */
package syteto.dnsproxy;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * The recorded DNS session: its elements in recorded order, each with its own id.
 */
public class DNSProxySession {

	public static final int PROTOCOL_UDP = 1;
	public static final int PROTOCOL_TCP = 3;

	private Vector<DNSProxyAbstractSessionElement> elements = new Vector<DNSProxyAbstractSessionElement>();
	private long lastElementId = 0;

	/**
	 * Taking an id and adding the element are separate calls, so elements can end up in the list
	 * out of id order.
	 */
	public synchronized long nextElementId() {
		return ++lastElementId;
	}

	public synchronized void addElement(DNSProxyAbstractSessionElement element) {
		elements.addElement(element);
	}

	public synchronized DNSProxyAbstractSessionElement[] getSessionElements() {
		// A copy, so callers can iterate while other threads keep adding.
		return elements.toArray(new DNSProxyAbstractSessionElement[0]);
	}

	public static String protocolTypeToString(int protocolType) {
		switch (protocolType) {
			case PROTOCOL_UDP: return "UDP";
			case PROTOCOL_TCP: return "TCP";
			default: return "?";
		}
	}

	public synchronized void writeObject(DataOutputStream out) throws IOException {
		// The counter is sent along, so a session read back continues numbering where the original
		// stopped.
		out.writeLong(lastElementId);
		out.writeInt(elements.size());
		for (DNSProxyAbstractSessionElement element : elements)
			element.writeObject(out);
	}

	public static DNSProxySession readObject(DataInputStream in) throws IOException {
		DNSProxySession session = new DNSProxySession();
		session.lastElementId = in.readLong();
		for (int i = in.readInt(); i > 0; i--)
			session.elements.addElement(DNSProxyAbstractSessionElement.readObject(in));
		return session;
	}
}
