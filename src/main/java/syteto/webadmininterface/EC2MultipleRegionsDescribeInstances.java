/*
 * Lists the instances of all client regions in parallel, one describeInstances call per region,
 * via queryAllRegions.
 */
package syteto.webadmininterface;

import com.amazonaws.services.ec2.AmazonEC2Client;
import com.amazonaws.services.ec2.model.DescribeInstancesResult;

/**
 * The instances, in all regions of the clients at once.
 */
public class EC2MultipleRegionsDescribeInstances {

	private DescribeInstancesResult[] result;

	public EC2MultipleRegionsDescribeInstances(EC2MultipleRegionsClients clients) throws Exception {
		// The typed array given is the one returned, so the cast holds; index i is the region of
		// client i.
		result = (DescribeInstancesResult[]) clients.queryAllRegions(new EC2MultipleRegionsClients.RegionQuery() {
			public Object query(AmazonEC2Client client) {
				return client.describeInstances();
			}
		}, new DescribeInstancesResult[clients.size()]);
	}

	public DescribeInstancesResult[] getDescribeInstancesResult() {
		return result;
	}

}
