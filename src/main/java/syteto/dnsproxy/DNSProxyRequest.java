package syteto.dnsproxy;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A DNS query received from a client (element type 10), with the client's port.
 */
public class DNSProxyRequest extends DNSProxyResponse {

	private int clientPort;

	public DNSProxyRequest(long elementId, long timeStamp, int protocolType, byte[] messageData, int clientPort) {
		super(10, elementId, timeStamp, protocolType, messageData);
		this.clientPort = clientPort;
	}

	public int getClientPort() {
		return clientPort;
	}

	@Override
	protected void writeData(DataOutputStream out) throws IOException {
		super.writeData(out);
		out.writeInt(clientPort);
	}
}
