/*
 * Lists the AMIs of the given owners in all client regions in parallel, one describeImages call
 * per region, via queryAllRegions.
 */
package syteto.webadmininterface;

import com.amazonaws.services.ec2.AmazonEC2Client;
import com.amazonaws.services.ec2.model.DescribeImagesRequest;
import com.amazonaws.services.ec2.model.DescribeImagesResult;

import java.util.Collection;

/**
 * The AMIs of the owners, in all regions of the clients at once.
 */
public class EC2MultipleRegionsDescribeImages {

	private DescribeImagesResult[] result;

	public EC2MultipleRegionsDescribeImages(EC2MultipleRegionsClients clients, final Collection<String> owners) throws Exception {
		// owners is final so the anonymous query can use it; every region gets the same owner
		// filter, and result[i] holds region i's images.
		result = (DescribeImagesResult[]) clients.queryAllRegions(new EC2MultipleRegionsClients.RegionQuery() {
			public Object query(AmazonEC2Client client) {
				return client.describeImages(new DescribeImagesRequest().withOwners(owners));
			}
		}, new DescribeImagesResult[clients.size()]);
	}

	public DescribeImagesResult[] getDescribeImagesResult() {
		return result;
	}

}
