package syteto.dnsproxy;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A DNS message as the proxy passed it on: the answer sent back to the client (element type 11),
 * or as DNSProxyRequest the query received from it (type 10). For TCP (protocol type 3) the message
 * data begin with the two length bytes.
 */
public class DNSProxyResponse extends DNSProxyAbstractSessionElement {

	private long timeStamp;
	private int protocolType;
	private byte[] messageData;

	public DNSProxyResponse(long elementId, long timeStamp, int protocolType, byte[] messageData) {
		this(11, elementId, timeStamp, protocolType, messageData);
	}

	protected DNSProxyResponse(int elementType, long elementId, long timeStamp, int protocolType, byte[] messageData) {
		super(elementType, elementId);
		this.timeStamp = timeStamp;
		this.protocolType = protocolType;
		this.messageData = messageData;
	}

	/* milliseconds since 1970 */
	public long getTimeStamp() {
		return timeStamp;
	}

	public int getProtocolType() {
		return protocolType;
	}

	public byte[] getMessageData() {
		return messageData;
	}

	@Override
	protected void writeData(DataOutputStream out) throws IOException {
		out.writeLong(timeStamp);
		out.writeInt(protocolType);
		out.writeInt(messageData.length);
		out.write(messageData);
	}
}
