/*
 * Lists the security groups of all client regions in parallel, one describeSecurityGroups call per
 * region, via queryAllRegions.
 */
package syteto.webadmininterface;

import com.amazonaws.services.ec2.AmazonEC2Client;
import com.amazonaws.services.ec2.model.DescribeSecurityGroupsResult;

/**
 * The security groups, in all regions of the clients at once.
 */
public class EC2MultipleRegionsSecurityGroups {

	private DescribeSecurityGroupsResult[] result;

	public EC2MultipleRegionsSecurityGroups(EC2MultipleRegionsClients clients) throws Exception {
		// The array given is returned filled, so the cast holds; slot i is client i's region, and
		// a failure is thrown after every region ends.
		result = (DescribeSecurityGroupsResult[]) clients.queryAllRegions(new EC2MultipleRegionsClients.RegionQuery() {
			public Object query(AmazonEC2Client client) {
				return client.describeSecurityGroups();
			}
		}, new DescribeSecurityGroupsResult[clients.size()]);
	}

	public DescribeSecurityGroupsResult[] geDescribeSecurityGroupsResult() {
		return result;
	}

}
