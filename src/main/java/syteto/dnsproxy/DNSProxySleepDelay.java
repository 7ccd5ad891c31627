package syteto.dnsproxy;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A sleep delay in a DNS session (element type 2): milliseconds, varied by up to the given
 * percentage.
 */
public class DNSProxySleepDelay extends DNSProxyAbstractSessionElement {

	private long sleepTimeMillis;
	private int randomnessPercentage;

	public DNSProxySleepDelay(long elementId, long sleepTimeMillis, int randomnessPercentage) {
		super(2, elementId);
		this.sleepTimeMillis = sleepTimeMillis;
		this.randomnessPercentage = randomnessPercentage;
	}

	public long getSleepTimeMillis() {
		return sleepTimeMillis;
	}

	public int getRandomnessPercentage() {
		return randomnessPercentage;
	}

	@Override
	protected void writeData(DataOutputStream out) throws IOException {
		out.writeLong(sleepTimeMillis);
		out.writeInt(randomnessPercentage);
	}
}
