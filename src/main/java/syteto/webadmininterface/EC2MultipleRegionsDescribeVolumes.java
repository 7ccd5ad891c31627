/*
 * Lists the EBS volumes of all client regions in parallel, one describeVolumes call per region,
 * via queryAllRegions.
 */
package syteto.webadmininterface;

import com.amazonaws.services.ec2.AmazonEC2Client;
import com.amazonaws.services.ec2.model.DescribeVolumesResult;

/**
 * The EBS volumes, in all regions of the clients at once.
 */
public class EC2MultipleRegionsDescribeVolumes {

	private DescribeVolumesResult[] result;

	public EC2MultipleRegionsDescribeVolumes(EC2MultipleRegionsClients clients) throws Exception {
		// The returned array is the typed one passed in, so the cast holds; slot i is client i.
		result = (DescribeVolumesResult[]) clients.queryAllRegions(new EC2MultipleRegionsClients.RegionQuery() {
			public Object query(AmazonEC2Client client) {
				return client.describeVolumes();
			}
		}, new DescribeVolumesResult[clients.size()]);
	}

	public DescribeVolumesResult[] getDescribeVolumesResult() {
		return result;
	}

}
