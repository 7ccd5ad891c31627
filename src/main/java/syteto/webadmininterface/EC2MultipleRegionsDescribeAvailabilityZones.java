/*
 * Lists the availability zones of all client regions in parallel, one describeAvailabilityZones
 * call per region, through queryAllRegions.
 */
package syteto.webadmininterface;

import com.amazonaws.services.ec2.AmazonEC2Client;
import com.amazonaws.services.ec2.model.DescribeAvailabilityZonesResult;

/**
 * The availability zones, in all regions of the clients at once.
 */
public class EC2MultipleRegionsDescribeAvailabilityZones {

	private DescribeAvailabilityZonesResult[] result;

	public EC2MultipleRegionsDescribeAvailabilityZones(EC2MultipleRegionsClients clients) throws Exception {
		// queryAllRegions fills and returns this typed array, so the cast holds; slot i answers
		// client i, and a failed region throws from this constructor.
		result = (DescribeAvailabilityZonesResult[]) clients.queryAllRegions(new EC2MultipleRegionsClients.RegionQuery() {
			public Object query(AmazonEC2Client client) {
				return client.describeAvailabilityZones();
			}
		}, new DescribeAvailabilityZonesResult[clients.size()]);
	}

	public DescribeAvailabilityZonesResult[] getDescribeAvailabilityZonesResult() {
		return result;
	}

}
