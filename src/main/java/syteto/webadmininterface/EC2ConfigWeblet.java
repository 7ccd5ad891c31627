package syteto.webadmininterface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import com.amazonaws.services.ec2.model.Region;

/**
 * The EC2 region helpers and the AMI owner list that the EC2 screens share.
 */
public class EC2ConfigWeblet {

	/** The AWS accounts that publish the load generator and GUI AMIs and the data disk snapshots. */
	public static final ArrayList<String> EC2_OWNER_LIST = new ArrayList<String>(Arrays.asList("123456789012"));

	private static final String[][] REGION_CITIES = {
		{ "us-east-1", "N. Virginia" }, { "us-east-2", "Ohio" }, { "us-west-1", "N. California" }, { "us-west-2", "Oregon" },
		{ "ca-central-1", "Canada" }, { "eu-west-1", "Ireland" }, { "eu-west-2", "London" }, { "eu-central-1", "Frankfurt" },
		{ "ap-southeast-1", "Singapore" }, { "ap-southeast-2", "Sydney" }, { "ap-northeast-1", "Tokyo" },
		{ "ap-northeast-2", "Seoul" }, { "ap-south-1", "Mumbai" }, { "sa-east-1", "Sao Paulo" } };

	/**
	 * Sorts the regions in place, by region name from Z to A.
	 */
	public static void sortEC2RegionsByRegionNameReverse(Region[] regions) {
		Arrays.sort(regions, new Comparator<Region>() {
			public int compare(Region a, Region b) {
				return b.getRegionName().compareTo(a.getRegionName());
			}
		});
	}

	/**
	 * The city of a region's data center as " (City)", to be appended to the region name; "" for
	 * an unknown region.
	 */
	public static String translateRegionToCityName(String regionName) {
		for (int i = 0; i < REGION_CITIES.length; i++) {
			if (REGION_CITIES[i][0].equalsIgnoreCase(regionName))
				return " (" + REGION_CITIES[i][1] + ")";
		}
		return "";
	}

}
