package syteto.dnsproxy;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A synchronization point in a DNS session (element type 1): a description and the protocol
 * it synchronizes.
 */
public class DNSProxyExecutionStepLabel extends DNSProxyAbstractSessionElement {

	private int synchProtocol;
	private String description;

	public DNSProxyExecutionStepLabel(long elementId, int synchProtocol, String description) {
		super(1, elementId);
		this.synchProtocol = synchProtocol;
		this.description = description;
	}

	public int getSynchProtocol() {
		return synchProtocol;
	}

	public String getDescription() {
		return description;
	}

	@Override
	protected void writeData(DataOutputStream out) throws IOException {
		out.writeInt(synchProtocol);
		out.writeUTF(description);
	}
}
