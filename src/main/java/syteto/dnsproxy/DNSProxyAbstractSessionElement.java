/*
 * Defines the binary form shared by every recorded session element: the type code as int, the id
 * as long, then the subclass's own fields from writeData. readObject reads that layout back and
 * picks the subclass by the type code, so each subclass's writeData order must match the reads
 * here.
 */
package syteto.dnsproxy;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * One element of a recorded DNS session. Element types: 1 = synchronization point
 * (DNSProxyExecutionStepLabel), 2 = sleep delay (DNSProxySleepDelay), 10 = request
 * (DNSProxyRequest), 11 = response (DNSProxyResponse).
 */
public abstract class DNSProxyAbstractSessionElement {

	private int elementType;
	private long elementId;

	protected DNSProxyAbstractSessionElement(int elementType, long elementId) {
		this.elementType = elementType;
		this.elementId = elementId;
	}

	public int getElementType() {
		return elementType;
	}

	public long getElementId() {
		return elementId;
	}

	// --- the fields of the subclass, after type and id
	protected abstract void writeData(DataOutputStream out) throws IOException;

	public void writeObject(DataOutputStream out) throws IOException {
		out.writeInt(elementType);
		out.writeLong(elementId);
		writeData(out);
	}

	/**
	 * Constructor arguments are evaluated left to right, so the reads happen in the order written;
	 * for type 10 the message bytes come before the client port because the request writes the
	 * response fields first.
	 */
	public static DNSProxyAbstractSessionElement readObject(DataInputStream in) throws IOException {
		int type = in.readInt();
		long id = in.readLong();
		switch (type) {
			case 1:  return new DNSProxyExecutionStepLabel(id, in.readInt(), in.readUTF());
			case 2:  return new DNSProxySleepDelay(id, in.readLong(), in.readInt());
			case 10: return new DNSProxyRequest(id, in.readLong(), in.readInt(), readBytes(in), in.readInt());
			case 11: return new DNSProxyResponse(id, in.readLong(), in.readInt(), readBytes(in));
			// An unknown type stops reading, since the length of its fields is unknown and the
			// stream position would be lost.
			default: throw new IOException("invalid DNS session element type " + type);
		}
	}

	private static byte[] readBytes(DataInputStream in) throws IOException {
		// An int length prefix, then exactly that many bytes; readFully throws EOFException if the
		// stream ends early.
		byte[] b = new byte[in.readInt()];
		in.readFully(b);
		return b;
	}
}
