package syteto.webadmininterface;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.services.ec2.AmazonEC2Client;
import com.amazonaws.services.ec2.model.Region;

/**
 * One EC2 client per region (same order as the regions), and the parallel run of one query in
 * every region (see the EC2MultipleRegionsDescribe* classes).
 */
public class EC2MultipleRegionsClients {

	/** A query of one region; its result goes into the slot of the region. */
	interface RegionQuery {
		Object query(AmazonEC2Client client);
	}

	private AmazonEC2Client[] clients;

	public EC2MultipleRegionsClients(Region[] regions, AWSCredentials credentials, ClientConfiguration clientConfiguration) {
		clients = new AmazonEC2Client[regions.length];
		for (int i = 0; i < regions.length; i++) {
			clients[i] = new AmazonEC2Client(credentials, clientConfiguration);
			clients[i].setEndpoint(regions[i].getEndpoint());
		}
	}

	public AmazonEC2Client getAmazonEC2Client(int i) {
		return clients[i];
	}

	// --- runs the query in all regions at once; results[i] is the answer of region i. The first error is thrown after all have ended.
	Object[] queryAllRegions(final RegionQuery query, final Object[] results) throws Exception {
		final RuntimeException[] error = new RuntimeException[1];
		Thread[] threads = new Thread[clients.length];
		for (int i = 0; i < clients.length; i++) {
			final int region = i;
			threads[i] = new Thread() {
				public void run() {
					try {
						results[region] = query.query(clients[region]);
					}
					catch (RuntimeException ex) {
						synchronized (error) {
							if (error[0] == null)
								error[0] = ex;
						}
					}
				}
			};
			threads[i].start();
		}
		for (int i = 0; i < threads.length; i++)
			threads[i].join();
		if (error[0] != null)
			throw error[0];
		return results;
	}

	int size() {
		return clients.length;
	}

}
