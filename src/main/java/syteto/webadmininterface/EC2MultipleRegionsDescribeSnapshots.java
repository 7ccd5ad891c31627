/*
 * Lists the EBS snapshots owned by the given owner ids in all client regions in parallel, one
 * describeSnapshots call per region, via queryAllRegions.
 */
package syteto.webadmininterface;

import com.amazonaws.services.ec2.AmazonEC2Client;
import com.amazonaws.services.ec2.model.DescribeSnapshotsRequest;
import com.amazonaws.services.ec2.model.DescribeSnapshotsResult;

import java.util.Collection;

/**
 * The EBS snapshots of the owners, in all regions of the clients at once.
 */
public class EC2MultipleRegionsDescribeSnapshots {

	private DescribeSnapshotsResult[] result;

	public EC2MultipleRegionsDescribeSnapshots(EC2MultipleRegionsClients clients, final Collection<String> owners) throws Exception {
		// Every region gets the same owner-id filter; result[i] is client i's answer, and a
		// failure is thrown after all regions end.
		result = (DescribeSnapshotsResult[]) clients.queryAllRegions(new EC2MultipleRegionsClients.RegionQuery() {
			public Object query(AmazonEC2Client client) {
				return client.describeSnapshots(new DescribeSnapshotsRequest().withOwnerIds(owners));
			}
		}, new DescribeSnapshotsResult[clients.size()]);
	}

	public DescribeSnapshotsResult[] getDescribeSnapshotsResult() {
		return result;
	}

}
