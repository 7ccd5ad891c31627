/*
 * Serves a web admin page for managing Amazon EC2 resources of a GUI product in every region:
 * data-disk EBS volumes made from known snapshots, GUI machine images, and the instances launched
 * from them. execute reads the form parameters, builds credentials and one shared client
 * configuration from EC2Config, reads the caller's IAM user id, checks selectedEndpoint against
 * the region list, and then dispatches on action. Each "...Request" action prints a confirmation
 * page and returns; each "do..." action changes AWS state and then falls through to the full
 * listing. The listing reads per-region result arrays by the same index as amazonRegions and fills
 * per-region maps that later sections read in order, then deletes unused security groups that
 * carry the name prefix. The finally block shuts down every client created.
 */
package syteto.webadmininterface;

import com.amazonaws.AmazonServiceException;
import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.ec2.AmazonEC2Client;
import com.amazonaws.services.ec2.model.AttachVolumeRequest;
import com.amazonaws.services.ec2.model.AttachVolumeResult;
import com.amazonaws.services.ec2.model.AuthorizeSecurityGroupIngressRequest;
import com.amazonaws.services.ec2.model.AvailabilityZone;
import com.amazonaws.services.ec2.model.CreateSecurityGroupRequest;
import com.amazonaws.services.ec2.model.CreateTagsRequest;
import com.amazonaws.services.ec2.model.CreateVolumeRequest;
import com.amazonaws.services.ec2.model.CreateVolumeResult;
import com.amazonaws.services.ec2.model.DeleteSecurityGroupRequest;
import com.amazonaws.services.ec2.model.DeleteVolumeRequest;
import com.amazonaws.services.ec2.model.DescribeAvailabilityZonesResult;
import com.amazonaws.services.ec2.model.DescribeImagesResult;
import com.amazonaws.services.ec2.model.DescribeInstancesRequest;
import com.amazonaws.services.ec2.model.DescribeInstancesResult;
import com.amazonaws.services.ec2.model.DescribeRegionsResult;
import com.amazonaws.services.ec2.model.DescribeSecurityGroupsRequest;
import com.amazonaws.services.ec2.model.DescribeSecurityGroupsResult;
import com.amazonaws.services.ec2.model.DescribeSnapshotsResult;
import com.amazonaws.services.ec2.model.DescribeVolumesRequest;
import com.amazonaws.services.ec2.model.DescribeVolumesResult;
import com.amazonaws.services.ec2.model.GroupIdentifier;
import com.amazonaws.services.ec2.model.Image;
import com.amazonaws.services.ec2.model.Instance;
import com.amazonaws.services.ec2.model.InstanceBlockDeviceMapping;
import com.amazonaws.services.ec2.model.IpPermission;
import com.amazonaws.services.ec2.model.Placement;
import com.amazonaws.services.ec2.model.ProductCode;
import com.amazonaws.services.ec2.model.RebootInstancesRequest;
import com.amazonaws.services.ec2.model.Region;
import com.amazonaws.services.ec2.model.Reservation;
import com.amazonaws.services.ec2.model.RunInstancesRequest;
import com.amazonaws.services.ec2.model.RunInstancesResult;
import com.amazonaws.services.ec2.model.SecurityGroup;
import com.amazonaws.services.ec2.model.Snapshot;
import com.amazonaws.services.ec2.model.Tag;
import com.amazonaws.services.ec2.model.TerminateInstancesRequest;
import com.amazonaws.services.ec2.model.Volume;
import com.amazonaws.services.ec2.model.VolumeAttachment;
import com.amazonaws.services.identitymanagement.AmazonIdentityManagementClient;
import com.amazonaws.services.identitymanagement.model.GetUserRequest;
import com.amazonaws.services.identitymanagement.model.GetUserResult;
import com.amazonaws.services.identitymanagement.model.User;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.keymanager.common.Key;
import syteto.proxysniffer.ProxySnifferSettings;
import syteto.utils.Base64Decoder;
import syteto.utils.Base64Encoder;
import syteto.utils.EC2Config;
import syteto.utils.Lib;
import syteto.utils.ZoneTime;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * A weblet called through HttpdWebletInterface. It has no instance fields, only static constants,
 * so each execute call builds, uses and shuts down its own AWS clients and shares nothing with
 * other requests.
 */
public class EC2GUIVolumesWeblet implements HttpdWebletInterface {

// STATIC / FINAL VALUES
static public final String 
	PRX_EC2_SNAPSHOT_NTFS_10_DATADISK_DESCRIPTION = "ZebraTester Data Disk NTFS 10 GB", 
	PRX_EC2_SNAPSHOT_NTFS_20_DATADISK_DESCRIPTION = "ZebraTester Data Disk NTFS 20 GB", 
	PRX_EC2_SNAPSHOT_NTFS_50_DATADISK_DESCRIPTION = "ZebraTester Data Disk NTFS 50 GB", 
	PRX_EC2_SNAPSHOT_EXT3_10_DATADISK_DESCRIPTION = "ZebraTester Data Disk ext3 10 GB", 
	PRX_EC2_SNAPSHOT_EXT3_20_DATADISK_DESCRIPTION = "ZebraTester Data Disk ext3 20 GB", 
	PRX_EC2_SNAPSHOT_EXT3_50_DATADISK_DESCRIPTION = "ZebraTester Data Disk ext3 50 GB"; 

/**
 * The six description strings declared above, collected in one list. The snapshot listing compares
 * each snapshot description case-insensitively against every entry, and shows only snapshots that
 * equal one of them. Whether a matching description contains "NTFS" later decides whether a volume
 * is offered with Windows images or with the others.
 */
static public final ArrayList<String> PRX_EC2_SNAPSHOT_LIST = new ArrayList<String>(Arrays.asList( 
	PRX_EC2_SNAPSHOT_NTFS_10_DATADISK_DESCRIPTION, 
	PRX_EC2_SNAPSHOT_NTFS_20_DATADISK_DESCRIPTION, 
	PRX_EC2_SNAPSHOT_NTFS_50_DATADISK_DESCRIPTION, 
	PRX_EC2_SNAPSHOT_EXT3_10_DATADISK_DESCRIPTION,
	PRX_EC2_SNAPSHOT_EXT3_20_DATADISK_DESCRIPTION,
	PRX_EC2_SNAPSHOT_EXT3_50_DATADISK_DESCRIPTION
)); 

/**
 * Matched case-insensitively as a substring of an image name, so an image whose name contains this
 * text in any letter case counts as a GUI image, provided it also passes isCompatibleAmi.
 */
static public final String PRX_EC2_GUI_AMI_PATTERN = "ZebraTesterGUI"; 
/**
 * Prefix of the security group created for each launch; the full name is the prefix plus the
 * current time in milliseconds. The cleanup pass at the end of the listing deletes any group in a
 * region that starts with this prefix and that no instance in that region uses.
 */
static public final String PRX_EC2_GUI_SECURITY_GROUP_PATTERN = "ZebraTesterGUI_"; 
/**
 * Instance type used both for the price text on the launch form and for the actual RunInstances
 * call in every region except the endpoint ec2.ap-northeast-2.amazonaws.com. Both places compare
 * the endpoint the same way, so the priced type and the launched type stay the same.
 */
static public final String PRX_EC2_GUI_INSTANCE_TYPE = "c3.2xlarge";
/**
 * Instance type used instead of the default one when the selected endpoint equals
 * ec2.ap-northeast-2.amazonaws.com (compared case-insensitively), both in the price text and in
 * the launch request.
 */
static public final String PRX_EC2_GUI_INSTANCE_TYPE_SEOUL = "c4.2xlarge";

/**
 * Label shown in parentheses after the priced instance type, e.g. "c3.2xlarge (Compute Optimized
 * 2x-Large) Linux" for an image whose name has no "-win".
 */
static public final String PRX_EC2_GUI_INSTANCE_TYPE_DESCRIPTION = "Compute Optimized 2x-Large";

/**
 * Device names passed to attachVolume: the first is used when the image name contains "-win", the
 * second otherwise.
 */
static public final String WINDOWS_DATA_DISK_ATTACH_DEVICE = "/dev/xvdf", 
	LINUX_DATA_DISK_ATTACH_DEVICE = "/dev/sdh"; 

/**
 * Fixed remote user name. The launch form shows it in a disabled field, and doLaunchInstance
 * writes this constant, not a posted value, into the instance user data.
 */
static public final String PRX_EC2_GUI_USER_ACCOUNT = "PrxUser";



/* (non-Javadoc)
 * @see syteto.femtowebserver.httpd.HttpdWebletInterface#execute(syteto.femtowebserver.httpd.HttpRequest, syteto.femtowebserver.httpd.HttpResponse, syteto.femtowebserver.httpd.HttpdProperties)
 */
public void execute(HttpRequest request, HttpResponse response, HttpdProperties httpdProperties) throws Exception {

	// Loop indices shared by the whole method. Nested loops each use a different letter (i for
	// regions, then j, k, l, m); reusing an index that an enclosing loop still needs would break
	// that outer loop.
	int i, j, k, l, m; 
	
	// checking evaluation version
	if (ProxySnifferSettings.key != null) {
		ProxySnifferSettings.key.isOnlyDemo();
		}

	
	// getting Request Parameter
	String selectedEndpoint = request.getParameterString("selectedEndpoint"), 
        selectedSnapshotId = request.getParameterString("selectedSnapshotId"), 
        selectedVolumeId = request.getParameterString("selectedVolumeId"), 
        selectedImageId = request.getParameterString("selectedImageId"), 
        action = request.getParameterString("action");


	// retrieve AWS access and secret keys from file
	EC2Config ec2Config = EC2Config.readFromFile();
	// These credentials and the client configuration built below are handed to the IAM client, the
	// main EC2 client and the multi-region helper, so timeouts and proxy settings apply to all of
	// them.
	BasicAWSCredentials awsCredentials = new BasicAWSCredentials(ec2Config.getAwsAccessKeyId(), ec2Config.getAwsSecretKey());
	
	// setting web proxy if required
	ClientConfiguration clientConfiguration = new ClientConfiguration();
	// 120000 ms is two minutes, used for both the connection timeout and the socket read timeout.
	clientConfiguration.setConnectionTimeout(120000);
	clientConfiguration.setSocketTimeout(120000);
	// Proxy host and port are set only when the configuration enables a proxy. An empty user name
	// or password is skipped, so a proxy without authentication gets no credentials. Both getters
	// are assumed to return non-null strings.
	if (ec2Config.getUseProxy()) {
	    clientConfiguration.setProxyHost(ec2Config.getProxyHost());
	    clientConfiguration.setProxyPort(ec2Config.getProxyPort());
	    if (ec2Config.getProxyAuthUsername().length() > 0) {
		clientConfiguration.setProxyUsername(ec2Config.getProxyAuthUsername());
		}
	    if (ec2Config.getProxyAuthPassword().length() > 0) {
		    clientConfiguration.setProxyPassword(ec2Config.getProxyAuthPassword());
		    }
		}
	
	// retrieve Amazon Account ID 
	String amazonAccountId = null; 
	GetUserResult amazonGetUserResult = null; 
	User amazonUser = null; 
	// The IAM client is created before the try so the finally block can always shut it down. The
	// EC2 client and the multi-region helper start as null and are shut down only if they were
	// created.
	AmazonIdentityManagementClient amazonAmazonIdentityManagementClient = new AmazonIdentityManagementClient(awsCredentials, clientConfiguration);
	AmazonEC2Client amazonEc2Client = null;
	Region[] amazonRegions = null;
	EC2MultipleRegionsClients ec2manyClient = null;
	// All AWS calls and all page output sit inside this try, so the finally block releases the
	// clients on every path. That includes the early returns of the confirmation pages and any
	// exception, which still reaches the caller of execute.
	try {
	amazonAmazonIdentityManagementClient.setEndpoint(ec2Config.getIamEndpoint());
	// A GetUser request with no user name describes the user whose credentials sign the call. Its
	// user id is later written into the page by clearWaitHint as the account number.
	amazonGetUserResult = amazonAmazonIdentityManagementClient.getUser(new GetUserRequest());
	amazonUser = amazonGetUserResult.getUser();
	amazonAccountId = amazonUser.getUserId();

	
	// getting EC2 client for main page
	amazonEc2Client = new AmazonEC2Client(awsCredentials, clientConfiguration);
	// The configured endpoint is used only to ask for the region list. The client is switched to
	// the selected region once that region has been checked.
	amazonEc2Client.setEndpoint(ec2Config.getEndpoint());
	
	// getting Query Result from Amazon AWS
	DescribeRegionsResult amazonDescribeRegionsResult = amazonEc2Client.describeRegions();
	Region amazonRegionsArray[] = new Region[0];
	// toArray with a zero-length array returns a new array of the right size. Whatever order the
	// array has after the EC2ConfigWeblet helper is the region index i that every per-region
	// result array and every per-region map below relies on.
	amazonRegions = amazonDescribeRegionsResult.getRegions().toArray(amazonRegionsArray);
	EC2ConfigWeblet.sortEC2RegionsByRegionNameReverse(amazonRegions);

	// the selected endpoint must be one of the EC2 region endpoints
	String regionEndpoint = null; 
	// selectedEndpoint must equal one region endpoint, ignoring case. A null or unknown value
	// matches nothing and the request ends with IllegalArgumentException before any page output.
	for (i=0; i<amazonRegions.length; i++) {
		if (amazonRegions[i].getEndpoint().equalsIgnoreCase(selectedEndpoint)) {
			regionEndpoint = amazonRegions[i].getEndpoint(); 
			break; 
			}
		}
	if (regionEndpoint == null) {
		throw new IllegalArgumentException("Unknown EC2 endpoint: " + selectedEndpoint); 
		}
	// From here on the main client targets the selected region, so every action handler below
	// works in that region. The instance listing later moves this client to each region in turn.
	amazonEc2Client.setEndpoint(regionEndpoint);

	
	// substring(1) drops the leading "V", leaving "5.4-I". Tokenizing on '.' and '-' yields "5",
	// "4" and "I" for the three nextToken calls; a string with fewer than three tokens would throw
	// NoSuchElementException here.
	StringTokenizer stringTokenizer = new StringTokenizer("V5.4-I".substring(1), ".-");
	String sys_version_major = stringTokenizer.nextToken(); 
	String sys_version_minor1 = stringTokenizer.nextToken();
	String sys_version_minor2 = stringTokenizer.nextToken();

	
	//
	// header output
	//
	htmlHeader(request, response, amazonAccountId, selectedEndpoint); 

	
	// wait hint
	response.print("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 style=\"margin-bottom:10px\"><TR>");
	// The two cells with ids waitHintImgID and waitHintTxtID are where setWaitHint shows the
	// progress image and text. htmlFooter calls clearWaitHint at the end of the page, which
	// replaces them with the account label.
	response.print("<TD NOWRAP ID=\"waitHintImgID\"><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=15 HEIGHT=15></TD>");
	response.print("<TD NOWRAP ID=\"waitHintTxtID\">&nbsp;</TD>");
	response.println("</TR></TABLE>");
	
	
	//
	// Create New Volume -- Request
	//
	if (action.equalsIgnoreCase("createVolumeRequest")) {
		// Looks up the Region object so the heading can show its city name. selectedEndpoint was
		// already checked against the same array, so a match is found.
		Region amazonCompleteRegion = null; 
		for (i=0; i<amazonRegions.length; i++) {
			if (amazonRegions[i].getEndpoint().equalsIgnoreCase(selectedEndpoint)) {
				amazonCompleteRegion = amazonRegions[i];
				break;
				}
			}
		String availabilityZoneName = request.getParameterString("selectedAvailabilityZone");

		
		response.println("<B>Create New Data Disk from Snapshot "+Lib.toHtmlText(selectedSnapshotId)+" in "+Lib.toHtmlText(availabilityZoneName)+EC2ConfigWeblet.translateRegionToCityName(amazonCompleteRegion.getRegionName())+" ?</B><BR>"); 
		response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=3><BR>"); 
		response.println("Only the <A HREF=\"javascript:PopupAmazonStandardPrice()\">Amazon standard price</A> for EBS (Elastic Block Store) devices will be charged.<BR>"); 
      
      response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 style=\"margin-top:10px\"><TR>");
      response.println("<TD NOWRAP>");
      // The Yes form sends the endpoint, the zone and the snapshot id back as hidden fields for
      // doCreateVolume. The description box is optional; it may be left empty.
      response.println("<FORM style=\"display: inline\" NAME=\"CreateNewDataDiskYesForm\" ACTION=\""+request.getRequest()+"\" METHOD=\"POST\" onsubmit=\"createNewDataDiskSetWaitHint(); return true;\">");
      response.println("<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"doCreateVolume\">");
      response.println("<INPUT TYPE=HIDDEN NAME=\"selectedEndpoint\" VALUE=\""+Lib.toHtmlText(selectedEndpoint)+"\">");
      response.println("<INPUT TYPE=HIDDEN NAME=\"selectedAvailabilityZone\" VALUE=\""+Lib.toHtmlText(availabilityZoneName)+"\">");
      response.println("<INPUT TYPE=HIDDEN NAME=\"selectedSnapshotId\" VALUE=\""+Lib.toHtmlText(selectedSnapshotId)+"\">");
      response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
      response.println("<TD NOWRAP>Data Disk Description&sup1; :</TD>");
      response.println("<TD NOWRAP style=\"padding-left:6px;padding-right:6px\"><INPUT TYPE=TEXT SIZE=40 MAXLENGTH=80 NAME=\"volumeDescription\"></TD>");
		response.println("<TD NOWRAP><INPUT TYPE=\"Submit\" NAME=\"submitButton\" VALUE=\"Yes / Create\" class=\"smallFormText\"></TD>");
      response.println("</TR></TABLE>");
		response.println("</FORM>");
		response.println("</TD>");
		
		response.println("<TD NOWRAP style=\"padding-left:26px\">");
      response.println("<FORM style=\"display: inline\"  NAME=\"CreateNewDataDiskNoForm\" ACTION=\""+request.getRequest()+"\" METHOD=\"POST\" onsubmit=\"createNewDataDiskSetWaitHint(); return true;\">");
      response.println("<INPUT TYPE=HIDDEN NAME=\"selectedEndpoint\" VALUE=\""+Lib.toHtmlText(selectedEndpoint)+"\">");
		response.println("<INPUT TYPE=\"Submit\" NAME=\"submitButton\" VALUE=\"No / Abort\" class=\"smallFormText\">");
      response.println("</FORM>");
      response.println("</TD>");
		
		response.println("</TR></TABLE>");
      response.println("<BR>&sup1;<SPAN class=\"smallFormText\"> = optional, but recommended. Enter your project name or any arbitrary text.</SPAN><BR>"); 

		// footer output
		htmlFooter(response); 
		return; 
		}

	//
	// Create New Volume -- Do
	//
	else if (action.equalsIgnoreCase("doCreateVolume")) {
		// The zone and snapshot id come from the hidden fields of the confirmation page. The
		// description is trimmed, so input made only of spaces counts as empty.
		String availabilityZoneName = request.getParameterString("selectedAvailabilityZone");
		String volumeDescription = request.getParameterString("volumeDescription").trim(); 
		
		
		// No size is set, so EC2 gives the new volume the size of the snapshot in the chosen
		// availability zone.
		CreateVolumeRequest amazonCreateVolumeRequest = new CreateVolumeRequest(selectedSnapshotId, availabilityZoneName);
		CreateVolumeResult amazonCreateVolumeResult = amazonEc2Client.createVolume(amazonCreateVolumeRequest);

		// add tag to Volume (attach Volume Description)
		if (volumeDescription.length() > 0) {
			String amazonResourceId = amazonCreateVolumeResult.getVolume().getVolumeId(); 
			ArrayList<String> amazonResourceIdList = new ArrayList<String>(); 
			amazonResourceIdList.add(amazonResourceId); 
			Tag amazonTag = new Tag("VolumeDescription", volumeDescription); 
			ArrayList amazonTagList = new ArrayList(); 
			amazonTagList.add(amazonTag); 
			CreateTagsRequest amazonCreateTagRequest = new CreateTagsRequest(amazonResourceIdList, amazonTagList); 
			amazonEc2Client.createTags(amazonCreateTagRequest); 
			}
		
		// The listing below is built in this same request, so this ten-second pause (10000 ms) is
		// the only wait before the new volume is queried.
		Thread.currentThread().sleep(10000); // delay before redisplaying the new volume list

		
		// After this message, execution passes the remaining action checks, none of which match,
		// and draws the full listing underneath.
		response.println("<B>Data Disk successfully created. Volume ID = "+amazonCreateVolumeResult.getVolume().getVolumeId()+"</B><BR>");
		response.println("<HR class=\"almostBlackHR\">"); 
		}

	//
	// Modify Volume Description -- Request
	//
	if (action.equalsIgnoreCase("modifyVolumeDescriptionRequest")) {
		// retrieve Description of Volume from Amazon 
		String volumeDescription = ""; 
		// DescribeVolumes is filtered to the selected id. The loop matches the id again and takes
		// the value of the first tag whose key is "VolumeDescription". When no such tag exists,
		// the text box starts empty.
		ArrayList<String> amazonVolumeIdList = new ArrayList<String>(); 
		amazonVolumeIdList.add(selectedVolumeId); 
		DescribeVolumesRequest amazonDescribeVolumesRequest = new DescribeVolumesRequest(amazonVolumeIdList); 
		DescribeVolumesResult amazonDescribeVolumesResult = amazonEc2Client.describeVolumes(amazonDescribeVolumesRequest); 
		Volume[] amazonVolumesArray = new Volume[0];
		Volume[] amazonVolumes = amazonDescribeVolumesResult.getVolumes().toArray(amazonVolumesArray);
		for (i=0; i<amazonVolumes.length; i++) {
			if (amazonVolumes[i].getVolumeId().equalsIgnoreCase(selectedVolumeId)) {
				Tag[] awsTagArray = new Tag[0];
				Tag[] awsTagList = amazonVolumes[i].getTags().toArray(awsTagArray);
				for (j=0; j<awsTagList.length; j++) {
					if (awsTagList[j].getKey().equalsIgnoreCase("VolumeDescription")) {
						volumeDescription = awsTagList[j].getValue(); 
						break; 
						}
					}
				break; 
				}
			}

		
		response.println("<B>Modify Description of Volume "+Lib.toHtmlText(selectedVolumeId)+" ?</B><BR>"); 

		response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 style=\"margin-top:7px\"><TR>");
		response.println("<TD NOWRAP>");
      response.println("<FORM style=\"display: inline\" NAME=\"ModifyVolumeDescriptionYesForm\" ACTION=\""+request.getRequest()+"\" METHOD=\"POST\" onsubmit=\"modifyVolumeDescriptionSetWaitHint(); return true;\">");
      response.println("<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"doModifyVolumeDescription\">");
      response.println("<INPUT TYPE=HIDDEN NAME=\"selectedEndpoint\" VALUE=\""+Lib.toHtmlText(selectedEndpoint)+"\">");
      response.println("<INPUT TYPE=HIDDEN NAME=\"selectedVolumeId\" VALUE=\""+Lib.toHtmlText(selectedVolumeId)+"\">");
      response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
      response.println("<TD NOWRAP>New Volume Description:</TD>");
      // The text box is prefilled with the current description, HTML-escaped, so submitting it
      // unchanged writes back the same value.
      response.println("<TD NOWRAP style=\"padding-left:6px;padding-right:6px\"><INPUT TYPE=TEXT SIZE=40 MAXLENGTH=80 NAME=\"volumeDescription\" VALUE=\""+Lib.toHtmlText(volumeDescription)+"\"></TD>");
		response.println("<TD NOWRAP><INPUT TYPE=\"Submit\" NAME=\"submitButton\" VALUE=\"Yes / Modify\" class=\"smallFormText\"></TD>");
      response.println("</TR></TABLE>");
      response.println("</FORM>");
		response.println("</TD>");
		response.println("<TD NOWRAP style=\"padding-left:20px\">");
      response.println("<FORM style=\"display: inline\" NAME=\"ModifyVolumeDescriptionNoForm\" ACTION=\""+request.getRequest()+"\" METHOD=\"POST\" onsubmit=\"modifyVolumeDescriptionSetWaitHint(); return true;\">");
		response.println("<INPUT TYPE=HIDDEN NAME=\"selectedEndpoint\" VALUE=\""+Lib.toHtmlText(selectedEndpoint)+"\">");
      response.println("<INPUT TYPE=\"Submit\" NAME=\"submitButton\" VALUE=\"No / Abort\" class=\"smallFormText\">");
      response.println("</FORM>");
      response.println("</TD>");
		response.println("</TR></TABLE>");

		// footer output
		htmlFooter(response); 
		return; 
		}

	// Modify Volume Description -- Do
	else if (action.equalsIgnoreCase("doModifyVolumeDescription")) {
		// The new description is taken as posted. The Yes form always sends the field, even when
		// it is empty.
		String volumeDescription = request.getParameterString("volumeDescription"); 

		// save Description of Volume to Amazon 
		ArrayList<String> amazonResourceIdList = new ArrayList<String>(); 
		amazonResourceIdList.add(selectedVolumeId); 
		Tag amazonTag = new Tag("VolumeDescription", volumeDescription); 
		ArrayList amazonTagList = new ArrayList(); 
		amazonTagList.add(amazonTag); 
		CreateTagsRequest amazonCreateTagRequest = new CreateTagsRequest(amazonResourceIdList, amazonTagList); 
		// CreateTags with a key the volume already has replaces that tag's value, so this works
		// both for adding a first description and for changing one.
		amazonEc2Client.createTags(amazonCreateTagRequest); 
		}
	
	 
	//
	// Delete Volume -- Request
	//
	if (action.equalsIgnoreCase("deleteVolumeRequest")) {
		// retrieve Description of Volume from Amazon 
		String volumeDescription = ""; 
		// Same lookup as in the modify branch: describe the one volume and read its
		// "VolumeDescription" tag, or keep the empty string.
		ArrayList<String> amazonVolumeIdList = new ArrayList<String>(); 
		amazonVolumeIdList.add(selectedVolumeId); 
		DescribeVolumesRequest amazonDescribeVolumesRequest = new DescribeVolumesRequest(amazonVolumeIdList); 
		DescribeVolumesResult amazonDescribeVolumesResult = amazonEc2Client.describeVolumes(amazonDescribeVolumesRequest); 
		Volume[] amazonVolumesArray = new Volume[0];
		Volume[] amazonVolumes = amazonDescribeVolumesResult.getVolumes().toArray(amazonVolumesArray);
		for (i=0; i<amazonVolumes.length; i++) {
			if (amazonVolumes[i].getVolumeId().equalsIgnoreCase(selectedVolumeId)) {
				Tag[] awsTagArray = new Tag[0];
				Tag[] awsTagList = amazonVolumes[i].getTags().toArray(awsTagArray);
				for (j=0; j<awsTagList.length; j++) {
					if (awsTagList[j].getKey().equalsIgnoreCase("VolumeDescription")) {
						volumeDescription = awsTagList[j].getValue(); 
						break; 
						}
					}
				break; 
				}
			}

		
		// A non-empty description is wrapped in escaped quotes with a trailing space, so the
		// heading reads e.g. Delete Volume vol-1 "my project" ?. An empty one leaves Delete Volume
		// vol-1 ?.
		if (volumeDescription.length() > 0) {
			volumeDescription = "&quot;"+Lib.toHtmlText(volumeDescription)+"&quot; "; 
			}

		// Only volumes in state "available" get the delete icon in the listing, so this page is
		// normally reached for volumes not attached to an instance.
		response.println("<B><FONT COLOR=\"RED\">Warning: All data on this volume will be lost.</FONT></B><BR>"); 
		response.println("<B>Delete Volume "+Lib.toHtmlText(selectedVolumeId)+" "+volumeDescription+"?</B><BR>"); 
      
		response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 style=\"margin-top:7px\"><TR>");
		response.println("<TD NOWRAP>");
      response.println("<FORM style=\"display: inline\" NAME=\"DeleteVolumeYesForm\" ACTION=\""+request.getRequest()+"\" METHOD=\"POST\" onsubmit=\"deleteVolumeSetWaitHint(); return true;\">");
      response.println("<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"doDeleteVolume\">");
      response.println("<INPUT TYPE=HIDDEN NAME=\"selectedEndpoint\" VALUE=\""+Lib.toHtmlText(selectedEndpoint)+"\">");
      response.println("<INPUT TYPE=HIDDEN NAME=\"selectedVolumeId\" VALUE=\""+Lib.toHtmlText(selectedVolumeId)+"\">");
		response.println("<INPUT TYPE=\"Submit\" NAME=\"submitButton\" VALUE=\"Yes / Delete\" class=\"smallFormText\">");
      response.println("</FORM>");
		response.println("</TD>");
		response.println("<TD NOWRAP style=\"padding-left:20px\">");
      response.println("<FORM style=\"display: inline\" NAME=\"DeleteVolumeNoForm\" ACTION=\""+request.getRequest()+"\" METHOD=\"POST\" onsubmit=\"deleteVolumeSetWaitHint(); return true;\">");
      response.println("<INPUT TYPE=HIDDEN NAME=\"selectedEndpoint\" VALUE=\""+Lib.toHtmlText(selectedEndpoint)+"\">");
		response.println("<INPUT TYPE=\"Submit\" NAME=\"submitButton\" VALUE=\"No / Abort\" class=\"smallFormText\">");
      response.println("</FORM>");
      response.println("</TD>");
		response.println("</TR></TABLE>");

		// footer output
		htmlFooter(response); 
		return; 
		}

	//
	// Delete Volume -- Do
	//
	else if (action.equalsIgnoreCase("doDeleteVolume")) {
		// Deletes the volume in the selected region. The request then falls through to the
		// listing, which no longer includes it once EC2 reports it gone.
		amazonEc2Client.deleteVolume(new DeleteVolumeRequest(selectedVolumeId)); 
		
		selectedVolumeId = "";
		}

	 
	//
	// Launch Instance -- Request
	//
	if (action.equalsIgnoreCase("launchInstanceRequest")) {
		// manifestNameB64 is the image name that the listing encoded with
		// Base64Encoder.encodeForCGI. An image counts as Windows when the decoded name contains
		// "-win"; the match is case-sensitive.
		String manifestName = Base64Decoder.decodeForCGI(request.getParameterString("manifestNameB64")); 
		boolean isWindowsImage = (manifestName.indexOf("-win") != -1); 

		// retrieve Description of Volume from Amazon 
		String volumeDescription = ""; 
		// Reads the "VolumeDescription" tag of the chosen volume so the summary table can name it;
		// it stays empty when the volume has no such tag.
		ArrayList<String> amazonVolumeIdList = new ArrayList<String>(); 
		amazonVolumeIdList.add(selectedVolumeId); 
		DescribeVolumesRequest amazonDescribeVolumesRequest = new DescribeVolumesRequest(amazonVolumeIdList); 
		DescribeVolumesResult amazonDescribeVolumesResult = amazonEc2Client.describeVolumes(amazonDescribeVolumesRequest); 
		Volume[] amazonVolumesArray = new Volume[0];
		Volume[] amazonVolumes = amazonDescribeVolumesResult.getVolumes().toArray(amazonVolumesArray);
		for (i=0; i<amazonVolumes.length; i++) {
			if (amazonVolumes[i].getVolumeId().equalsIgnoreCase(selectedVolumeId)) {
				Tag[] awsTagArray = new Tag[0];
				Tag[] awsTagList = amazonVolumes[i].getTags().toArray(awsTagArray);
				for (j=0; j<awsTagList.length; j++) {
					if (awsTagList[j].getKey().equalsIgnoreCase("VolumeDescription")) {
						volumeDescription = awsTagList[j].getValue(); 
						break; 
						}
					}
				break; 
				}
			}

		
		// A non-empty description gets a leading space and escaped quotes, so the table cell reads
		// e.g. vol-1 "my project".
		if (volumeDescription.length() > 0) {
			volumeDescription = " &quot;"+Lib.toHtmlText(volumeDescription)+"&quot;"; 
			}
		
		
		response.println("<B>Launch GUI Instance</B><BR>");
		
		response.println("<FORM style=\"display: inline\" name=\"launchInstanceYesForm\" ACTION=\""+request.getRequest()+"\" METHOD=\"POST\" onsubmit=\"return checkLaunchInstanceYesForm();\">");
		response.println("<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"doLaunchInstance\">");
		response.println("<INPUT TYPE=HIDDEN NAME=\"selectedEndpoint\" VALUE=\""+Lib.toHtmlText(selectedEndpoint)+"\">");
		response.println("<INPUT TYPE=HIDDEN NAME=\"selectedImageId\" VALUE=\""+Lib.toHtmlText(selectedImageId)+"\">");
		response.println("<INPUT TYPE=HIDDEN NAME=\"selectedVolumeId\" VALUE=\""+Lib.toHtmlText(selectedVolumeId)+"\">");
		response.println("<INPUT TYPE=HIDDEN NAME=\"manifestNameB64\" VALUE=\""+Lib.toHtmlText(request.getParameterString("manifestNameB64"))+"\">");
		response.println("<INPUT TYPE=HIDDEN NAME=\"selectProfessionalGuiLicense\" VALUE=\"1\">");

      response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 class=\"blackBorderTable\" style=\"margin-top:7px; margin-bottom:7px;\">");

      // Looks up the region name of the selected endpoint for the first row. It stays empty only
      // if no region matched, which the earlier endpoint check rules out.
      String siteName = ""; 
      for (i=0; i<amazonRegions.length; i++) {
         if (amazonRegions[i].getEndpoint().equalsIgnoreCase(selectedEndpoint)) {
            siteName = amazonRegions[i].getRegionName(); 
            break; 
            }
         }
      
      response.println("<TR>");
      response.println("<TD NOWRAP class=\"blackBorderBlack2\" BGCOLOR=\"#DDDDDD\"><B>Region / Data Center</B></TD>");
      response.println("<TD NOWRAP class=\"blackBorderBlack2\" BGCOLOR=\"#DDDDDD\"><B>"+Lib.toHtmlText(siteName)+EC2ConfigWeblet.translateRegionToCityName(siteName)+"</B></TD>");
      response.println("</TR>");
      
      response.println("<TR>");
		response.println("<TD NOWRAP class=\"blackBorder2BgOrange\">AMI ID</TD>");
		response.println("<TD NOWRAP class=\"blackBorder2BgOrange\">"+Lib.toHtmlText(selectedImageId)+"</TD>");
		response.println("</TR>");

		response.println("<TR>");
		response.println("<TD NOWRAP class=\"blackBorder2BgOrange\">Manifest</TD>");
		response.println("<TD NOWRAP class=\"blackBorder2BgOrange\">"+Lib.toHtmlText(manifestName)+"</TD>");
		response.println("</TR>");

		String pricedInstanceType = null; 
		// The endpoint test here must match the one in doLaunchInstance, so the instance type
		// named in the price text is the type that is launched.
		if (selectedEndpoint.equalsIgnoreCase("ec2.ap-northeast-2.amazonaws.com")) {
		  pricedInstanceType = PRX_EC2_GUI_INSTANCE_TYPE_SEOUL+" ("+PRX_EC2_GUI_INSTANCE_TYPE_DESCRIPTION+")"; 
		} else {
		  pricedInstanceType = PRX_EC2_GUI_INSTANCE_TYPE+" ("+PRX_EC2_GUI_INSTANCE_TYPE_DESCRIPTION+")"; 
		}
		
      pricedInstanceType += (isWindowsImage ? " Windows" : " Linux"); 
		response.println("<TR>");
		response.println("<TD NOWRAP class=\"blackBorder2BgOrange\">EC2 Pricing</TD>");
		response.println("<TD NOWRAP class=\"blackBorder2\">Only the <A HREF=\"javascript:PopupAmazonStandardPrice()\">Amazon standard price</A> for "+pricedInstanceType+" instances will be charged.</TD>");
		response.println("</TR>");

		response.println("<TR>");
		response.println("<TD NOWRAP class=\"blackBorder2BgBlue\">Volume (Data Disk)</TD>");
		response.println("<TD NOWRAP class=\"blackBorder2BgBlue\">"+Lib.toHtmlText(selectedVolumeId)+volumeDescription+"</TD>");
		response.println("</TR>");

		response.println("<TR>");
		response.println("<TD NOWRAP class=\"blackBorderBlack2\">Remote Username &sup1; :</TD>"); 
		response.println("<TD NOWRAP class=\"blackBorderBlack2\"><INPUT TYPE=TEXT SIZE=40 MAXLENGTH=80 NAME=\"username\" VALUE=\""+PRX_EC2_GUI_USER_ACCOUNT+"\" disabled style=\"font-weight:bold\"></TD>");
		response.println("</TR>");

		response.println("<TR>");
		response.println("<TD NOWRAP class=\"blackBorderBlack2\"><B>Remote Password</B> &sup2; :</TD>"); 
		response.println("<TD NOWRAP class=\"blackBorderBlack2\"><INPUT TYPE=PASSWORD SIZE=40 MAXLENGTH=80 NAME=\"plainPassword\"></TD>");
		response.println("</TR>");

		// Placeholder shown in the license box unless the loaded key passes
		// isFormalValidProfessionalGuiCloudLicense, in which case the key's string form is
		// prefilled.
		String professionalGuiCloudLicenseStr = "XXXX-XXXX-XXXX-XXXX-XXXX";
		if (isFormalValidProfessionalGuiCloudLicense(ProxySnifferSettings.key)) {
			professionalGuiCloudLicenseStr = ProxySnifferSettings.key.toString();
			}

		response.println("<TR>");
		response.println("<TD NOWRAP class=\"blackBorderBlack2\">GUI License Key:</TD>"); 
		response.println("<TD NOWRAP class=\"blackBorderBlack2\">" + 
				"<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>"+
				"<TR>"+
				"<TD NOWRAP>Enter cloud-enabled GUI License Key:</TD>"+
				"<TD NOWRAP style=\"padding-left:5px; padding-right:5px\"><INPUT TYPE=TEXT SIZE=30 MAXLENGTH=30 NAME=\"professionalGuiCloudLicenseStr\" VALUE=\""+professionalGuiCloudLicenseStr+"\" onclick=\"document.launchInstanceYesForm.selectProfessionalGuiLicense[1].checked = true;\"></TD>"+
				"<TD NOWRAP style=\"padding-right:5px\"><A HREF=\"javascript:PopupHelpProfessionalGUICloudLicense()\" TITLE=\"Further Information\"><IMG SRC=\"/syteto/webadmininterface/htdocs/smallInfoTransp.gif\" WIDTH=13 HEIGHT=11 BORDER=0></A></TD>"+
				"</TR>"+
				"</TABLE>" + 
				"</TD>"
				);
		response.println("</TR>");
		response.println("<TR>");
		response.println("<TD NOWRAP VALIGN=TOP class=\"blackBorderBlack2\">Firewall Settings:<BR>(inbound rules)<BR>&nbsp;<BR><I>Note: a corresponding<BR>EC2 security group<BR>will be created.</I></TD>"); 
		// Checkbox defaults follow isWindowsImage through checked() and disabled(). For a Linux
		// image, SSH is checked and RDP is disabled; for a Windows image it is the other way
		// round. Browsers do not submit disabled checkboxes, so that port never reaches
		// doLaunchInstance.
		response.println("<TD NOWRAP VALIGN=TOP class=\"blackBorderBlack2\">" + 
				"<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>" + 
				"<TR>" + 
				"<TD NOWRAP><INPUT TYPE=\"CHECKBOX\" NAME=\"firewallPort22\" VALUE=\"1\""+checked(!isWindowsImage)+disabled(isWindowsImage)+"></TD>"+
				"<TD NOWRAP>Enable SSH (port 22)</TD>"+
				"</TR>" + 
				"<TR>" + 
				"<TD NOWRAP><INPUT TYPE=\"CHECKBOX\" NAME=\"firewallPort3389\" VALUE=\"1\""+checked(isWindowsImage)+disabled(!isWindowsImage)+"></TD>"+
				"<TD NOWRAP>Enable RDP (port 3389 - Remote Desktop)</TD>"+
				"</TR>" + 
				"<TR>" + 
				"<TD NOWRAP><INPUT TYPE=\"CHECKBOX\" NAME=\"firewallPort7990\" VALUE=\"1\" CHECKED></TD>"+
				"<TD NOWRAP>Enable ZebraTester Web Admin GUI (port 7990 - HTTP)</TD>"+
				"</TR>" + 
				"<TR>" + 
				"<TD NOWRAP><INPUT TYPE=\"CHECKBOX\" NAME=\"firewallPort81\" VALUE=\"1\" CHECKED></TD>"+
				"<TD NOWRAP>Enable WebDAV &sup3; (port 81 - HTTP, Data Disk)</TD>"+
				"</TR>" + 
				"<TR>" + 
				"<TD NOWRAP><INPUT TYPE=\"CHECKBOX\" NAME=\"firewallPort7997_7999\" VALUE=\"1\"></TD>"+
				"<TD NOWRAP>Enable Proxy Recorder (port 7999 and 7997 - HTTP and HTTPS/HTTP Proxy)</TD>"+
				"</TR>" + 
				"<TR>" + 
				"<TD NOWRAP COLSPAN=2>" + 
				"<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>" + 
				"<TR>" + 
				"<TD NOWRAP style=\"padding-left:3px;padding-right:3px\">Allowed Source IP Addresses:</TD>"+
				"<TD NOWRAP><INPUT TYPE=TEXT SIZE=20 MAXLENGTH=255 NAME=\"firewallSourceIPs\" VALUE=\"0.0.0.0/0\"></TD>"+
				"</TR>" + 
				"</TABLE>" + 
				"</TD>" + 
				"</TR>" + 
				"</TABLE>" + 
				"</TD>"
				);
		response.println("</TR>");
      
		response.println("</TABLE>");
		// The submit button runs checkLaunchInstanceYesForm, which refuses an empty password and
		// disables both the Yes and the Abort button before posting.
		response.println("<INPUT TYPE=\"SUBMIT\" NAME=\"submitButton\" VALUE=\"Launch GUI Instance\">");
		response.println("</FORM>");      
		response.println("<BR>&nbsp;<BR>&sup1;<SPAN class=\"smallFormText\"> = Hint: use always the username <B>"+PRX_EC2_GUI_USER_ACCOUNT+"</B> to access any network service of the GUI instance.</SPAN><BR>"); 
		// The password becomes one field of the semicolon-separated user data built in
		// doLaunchInstance, which is why this note rules out spaces, semicolons and quotes.
		response.println("&sup2;<SPAN class=\"smallFormText\"> = This arbitrary password protects your GUI instance from unauthorized access. You can enter any value, but without space, semicolon and quote characters.</SPAN><BR>"); 
		response.println("&sup3;<SPAN class=\"smallFormText\"> = The WebDAV main directory is accessible at http://&lt;ec2-host-name&gt;:81<B>/MyTests/</B></SPAN><BR>"); 
      response.println("&nbsp;<BR>");
      response.println("<B><FONT COLOR=\"RED\">Do not forget to stop (terminate) your GUI instance after you have performed the load test!</FONT></B> You will be charged for every hour (or part thereof) your GUI instances are running.<BR><B><FONT COLOR=\"RED\">No automatic shutdowns will occur. It is your responsibility to ensure that all GUI instances have been correctly terminated.</FONT></B>"); 
      response.println("<HR class=\"almostBlackHR\">");

      // The Abort form posts only the endpoint, so the next page shows the listing. Its onsubmit
      // disables the buttons of both launch forms.
      response.println("<FORM style=\"display: inline\"  name=\"launchInstanceNoForm\" ACTION=\""+request.getRequest()+"\" METHOD=\"POST\" onsubmit=\"checkLaunchInstanceNoForm(); return true;\">");
		response.println("<INPUT TYPE=HIDDEN NAME=\"selectedEndpoint\" VALUE=\""+Lib.toHtmlText(selectedEndpoint)+"\">");
		response.println("<INPUT TYPE=\"Submit\" NAME=\"submitButton\" VALUE=\"Abort\">");
      response.println("</FORM>");

		// footer output
		htmlFooter(response); 
		return; 
		}

	// Launch Instance -- Do
	else if (action.equalsIgnoreCase("doLaunchInstance")) {
		// Decodes the image name again to get the Windows flag. That flag chooses the attach
		// device name after the launch.
		String manifestName = Base64Decoder.decodeForCGI(request.getParameterString("manifestNameB64")); 
		boolean isWindowsImage = (manifestName.indexOf("-win") != -1); 
		
		final String username = PRX_EC2_GUI_USER_ACCOUNT;
		String plainPassword = request.getParameterString("plainPassword");

		// The launch form always sends this hidden field as "1", so a post from that form always
		// goes through the license check below.
		boolean useProfessionalGuiLicense = (request.getParameterAsInt("selectProfessionalGuiLicense") == 1); 
		String professionalGuiCloudLicenseStr = request.getParameterString("professionalGuiCloudLicenseStr").trim(); 
		
		// The HashMap serves as a set of port numbers; the values are unused nulls. The proxy
		// checkbox adds two ports. After sorting, the Linux defaults (22, 7990, 81) give [22, 81,
		// 7990].
		HashMap firewallPorts = new HashMap();
		if (request.getParameterAsInt("firewallPort22") == 1) { firewallPorts.put(new Integer(22), null); }
		if (request.getParameterAsInt("firewallPort3389") == 1) { firewallPorts.put(new Integer(3389), null); }
		if (request.getParameterAsInt("firewallPort7990") == 1) { firewallPorts.put(new Integer(7990), null); }
		if (request.getParameterAsInt("firewallPort81") == 1) { firewallPorts.put(new Integer(81), null); }
		if (request.getParameterAsInt("firewallPort7997_7999") == 1) { firewallPorts.put(new Integer(7997), null); firewallPorts.put(new Integer(7999), null); }

		Integer intArray[] = new Integer[0];
		Integer[] firewallPortsArray = (Integer[]) firewallPorts.keySet().toArray(intArray);
		Arrays.sort(firewallPortsArray);

		String firewallSourceIPs = request.getParameterString("firewallSourceIPs").trim();
		if (firewallSourceIPs.length() == 0) {
			firewallSourceIPs = "0.0.0.0/0";
			}

		
		// check license if using Professional GUI Cloud Edition
		boolean isValidProfessionalGuiCloudLicense = false; 
		// An exception from the Key constructor is swallowed, so malformed input simply counts as
		// not valid. An invalid key prints an error page and returns before any security group or
		// instance is created.
		if (useProfessionalGuiLicense) {
			try {
				Key key = new Key(professionalGuiCloudLicenseStr);
				if (key.isFormalValid() && isFormalValidProfessionalGuiCloudLicense(key)) {
					isValidProfessionalGuiCloudLicense = true;
					}
				}
			catch (Exception ex) {
			/* ignore errors */
				}
			if (!isValidProfessionalGuiCloudLicense) {
				response.println("<B><FONT COLOR=\"RED\">Input Error:</FONT> The entered GUI License Key is not valid for cloud-based GUI instances.</B><BR>&nbsp;<BR>"); 
				response.println("<FORM style=\"display: inline\" ACTION=\""+request.getRequest()+"\" METHOD=\"POST\" onsubmit=\"setWaitHint(); return true;\">");
				response.println("<INPUT TYPE=HIDDEN NAME=\"selectedEndpoint\" VALUE=\""+Lib.toHtmlText(selectedEndpoint)+"\">");
				response.println("<INPUT TYPE=\"Submit\" VALUE=\"Abort Launch / Continue\">");
		     	response.println("</FORM>");
				htmlFooter(response);
				return; 
			}
			}
		

		// get Zone of this Volume ...
		String availabilityZone = ""; 
		// The instance must start in the volume's availability zone, because an EBS volume
		// attaches only to an instance in the same zone. get(0) takes the first volume returned
		// for the selected id.
		ArrayList volumeIdList = new ArrayList(Arrays.asList(new String[] {selectedVolumeId})); 
		DescribeVolumesRequest amazonDescribeVolumesRequest = new DescribeVolumesRequest(volumeIdList); 
		DescribeVolumesResult amazonDescribeVolumesResult = amazonEc2Client.describeVolumes(amazonDescribeVolumesRequest); 
		List volumeList = amazonDescribeVolumesResult.getVolumes(); 
		Volume volume = (Volume) volumeList.get(0); 
		availabilityZone = volume.getAvailabilityZone(); 
		
		//
		// create a new Security Group
		//
		String createdSecurityGroupName = PRX_EC2_GUI_SECURITY_GROUP_PATTERN + System.currentTimeMillis();
		CreateSecurityGroupRequest amazonCreateSecurityGroupRequest = new CreateSecurityGroupRequest();
		amazonCreateSecurityGroupRequest.setGroupName(createdSecurityGroupName);
		amazonCreateSecurityGroupRequest.setDescription("ZebraTester: Web Load and Stress Testing Tool - GUI (Web Admin)");
		// The group is created by name in the selected region. Then one TCP ingress rule is added
		// per chosen port, with from and to set to the same port, e.g. three rules for [22, 81,
		// 7990].
		amazonEc2Client.createSecurityGroup(amazonCreateSecurityGroupRequest);
		for (i=0; i<firewallPortsArray.length; i++) {
			AuthorizeSecurityGroupIngressRequest ingressRequest = new AuthorizeSecurityGroupIngressRequest();
			ingressRequest.setGroupName(createdSecurityGroupName);
			ingressRequest.setIpProtocol("tcp");
			ingressRequest.setFromPort(firewallPortsArray[i].intValue());
			ingressRequest.setToPort(firewallPortsArray[i].intValue());
			ingressRequest.setCidrIp(firewallSourceIPs);
			amazonEc2Client.authorizeSecurityGroupIngress(ingressRequest);
			}
		response.println("New Security Group Created: "+createdSecurityGroupName+"<BR>");
		
		
		// User Data
		String userData = "username="+username+";password="+plainPassword;
		if (isValidProfessionalGuiCloudLicense) {
			userData += ";professionalGuiCloudLicense="+professionalGuiCloudLicenseStr;
			}
		for (i=0; i<firewallPortsArray.length; i++) {
			userData += ";firewallport="+firewallPortsArray[i].intValue();
			}

		
		// setting min and max value
		int minAmount = 1; 
		int maxAmount = 1; 


		Instance instance = null; 
		
		
		Placement awsPlacement = new Placement(availabilityZone); // the instance runs in the availability zone of the volume

			// On-Demand-Request

			
			RunInstancesResult awsRunInstancesResult = null; 
			RunInstancesRequest awsRunInstancesRequest = new RunInstancesRequest(); 

			awsRunInstancesRequest.setImageId(selectedImageId);
			if (selectedEndpoint.equalsIgnoreCase("ec2.ap-northeast-2.amazonaws.com")) {
				awsRunInstancesRequest.setInstanceType(PRX_EC2_GUI_INSTANCE_TYPE_SEOUL);
			} else {
				awsRunInstancesRequest.setInstanceType(PRX_EC2_GUI_INSTANCE_TYPE);
			}
				
			awsRunInstancesRequest.setMinCount(minAmount);
			awsRunInstancesRequest.setMaxCount(maxAmount);

			Vector awsSecurityGroupCollection = new Vector(); 
			awsSecurityGroupCollection.addElement(createdSecurityGroupName); 
			awsRunInstancesRequest.setSecurityGroups(awsSecurityGroupCollection); 

			// API termination stays allowed, so the terminate action on this page can end the
			// instance. A shutdown started inside the instance stops it instead of terminating it.
			awsRunInstancesRequest.setDisableApiTermination(false); 
			
			awsRunInstancesRequest.setInstanceInitiatedShutdownBehavior("stop"); 
			
			awsRunInstancesRequest.setPlacement(awsPlacement); 
			
			// EC2 expects user data in Base64, so the plain string built above is encoded here.
			awsRunInstancesRequest.setUserData(Base64Encoder.encode(userData));

			// Any failure in the launch or in the polling lands in the catch below, which prints
			// an error and leaves instance null so the attach step is skipped. A security group
			// already created for the launch stays until a later listing finds it unused and
			// deletes it.
			try {
			   awsRunInstancesResult = amazonEc2Client.runInstances(awsRunInstancesRequest);
			   Reservation reservation = awsRunInstancesResult.getReservation();

				Instance instanceArray[] = new Instance[0];
				Instance[] instanceCollection = reservation.getInstances().toArray(instanceArray);
				
			   if (instanceCollection.length > 0) {
			      instance = instanceCollection[0];

					//
					// wait until instance is running
					//
			      response.println("New Instance Launched: "+instance.getInstanceId()+"<BR>");

					// Five-second pause before the first state query for the new instance.
					Thread.currentThread().sleep(5000);
			      
					// wait until instance is running
			      for (j=0; ; j++) {
					  response.println("Waiting for running state ...<BR>");

					  ArrayList instanceIdList = new ArrayList(Arrays.asList(new String[] {instance.getInstanceId()})); 
					  DescribeInstancesRequest amazonDescribeInstancesRequest = new DescribeInstancesRequest();
					  amazonDescribeInstancesRequest.setInstanceIds(instanceIdList); 
					  DescribeInstancesResult amazonDescribeInstancesResult = amazonEc2Client.describeInstances(amazonDescribeInstancesRequest); 

					  Reservation reservationArray[] = new Reservation[0];
					  Reservation[] reservationCollection = amazonDescribeInstancesResult.getReservations().toArray(reservationArray);
					  if (reservationCollection.length > 0) {
						Instance instanceArray2[] = new Instance[0];
						Instance[] runningInstanceCollection = reservationCollection[0].getInstances().toArray(instanceArray2);
						if (runningInstanceCollection.length > 0) {
							// When the instance is running, the variable is replaced by the
							// freshly described instance, so the public DNS name printed next
							// comes from that description.
							if (runningInstanceCollection[0].getState().getName().equalsIgnoreCase("running")) {
								instance = runningInstanceCollection[0]; 
								response.println("... ok: instance is running<BR>");
								response.println("Public DNS Name = <B>"+Lib.toHtmlText(instance.getPublicDnsName())+"</B><BR>");
								break; 
		     					 	}
		     					}
						}

					// max 3 minutes waiting: 36 * 5 sec.
					Thread.currentThread().sleep(5000);
					if (j >= 35) {
						break; 
						}
					}
				
				}
		      else {
					response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 class=\"blackBorderTable\" style=\"margin-bottom:10px\"><TR>");
					response.println("<TD class=\"blackBorderBgOrange\"><FONT COLOR=\"RED\"><B>Error: </B></FONT><BR>Launch of GUI instance failed.</TD>");
					response.println("</TR></TABLE>");
		      	}
			   }
			catch (Exception ex) {
				// error message ...
				boolean isProfessionalGuiLicenseError = false; 
				// checking for subscription error
				String errorMessage = ""+ex;
				// The message defaults to ex.toString() and is replaced by the trimmed
				// getMessage() when that is non-blank. Only an AmazonServiceException whose
				// message contains "subscription" in any case gets the rental notice; every other
				// failure gets the generic text.
				if (ex.getMessage() != null && ex.getMessage().trim().length() > 0) {
					errorMessage = ex.getMessage().trim();
					}
				if (ex instanceof com.amazonaws.AmazonServiceException) {
					if (errorMessage.toLowerCase().indexOf("subscription") != -1) {
						isProfessionalGuiLicenseError = true; 
						}
					}
				
				if (isProfessionalGuiLicenseError) {
					response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 class=\"blackBorderTable\" style=\"margin-bottom:10px\"><TR>");
					response.println("<TD class=\"blackBorderBgOrange\"><FONT COLOR=\"RED\"><B>Error: "+Lib.toHtmlText(errorMessage)+"</B></FONT><BR>Please visit <A HREF=\"javascript:PopupGCL()\">www.gui-rental.example</A> to learn more about how this GUI instance can be rented per hour.</TD>");
					response.println("</TR></TABLE>");
					}
				else {
					response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 class=\"blackBorderTable\" style=\"margin-bottom:10px\"><TR>");
					response.println("<TD class=\"blackBorderBgOrange\"><FONT COLOR=\"RED\"><B>Error: "+Lib.toHtmlText(errorMessage)+"</B></FONT><BR>Launch of GUI instance failed.</TD>");
					response.println("</TR></TABLE>");
					}
				}
		
		
		// The volume is attached only when an instance was obtained. Linux images use the Linux
		// device name and Windows images the Windows one. Success is judged by the returned
		// attachment carrying a non-empty device name.
		if (instance != null) {
            try {
            	boolean isDataDiskAttached = false;
            	String deviceName = LINUX_DATA_DISK_ATTACH_DEVICE;
            	if (isWindowsImage) {
            		deviceName = WINDOWS_DATA_DISK_ATTACH_DEVICE;
            		}
				AttachVolumeRequest attachVolumeRequest = new AttachVolumeRequest(selectedVolumeId, instance.getInstanceId(), deviceName);
				AttachVolumeResult attachVolumeResult = amazonEc2Client.attachVolume(attachVolumeRequest);
				VolumeAttachment volumeAttachment = attachVolumeResult.getAttachment();
				if (volumeAttachment != null && volumeAttachment.getDevice() != null && volumeAttachment.getDevice().length() > 0) {
					isDataDiskAttached = true; // instance started and data disk successful attached.
					
					response.println("Volume "+selectedVolumeId+" successful attached to instance "+instance.getInstanceId()+"<BR>");
					// The countdown span starts at 180. countdownWaitInstanceReady, defined in the
					// header, lowers it once a second and then submits instanceLaunchContinueForm.
					// That form is printed below this script and only needed 180 seconds later.
					response.println("<B><FONT COLOR=\"RED\">Booting the OS. Wait </FONT><SPAN ID=countdownID>180</SPAN><FONT COLOR=\"RED\"> seconds before start working with this instance.</FONT></B><BR>");
				      response.println("<script type=\"text/javascript\">");
				      response.println("<!--");
				      response.println("countdownWaitInstanceReady();");
				      response.println("// -->");
				      response.println("</script>");
					}
				if (!isDataDiskAttached) {
					response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 class=\"blackBorderTable\" style=\"margin-bottom:10px\"><TR>");
					response.println("<TD class=\"blackBorderBgOrange\"><FONT COLOR=\"RED\"><B>Error: </B></FONT><BR>Instance launched but unable to attach volume (ZebraTester data disk).</TD>");
					response.println("</TR></TABLE>");
					}
				}
			catch (Exception ex) {
				// error message ...
				String errorMessage = (""+ex).trim();
				response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 class=\"blackBorderTable\" style=\"margin-bottom:10px\"><TR>");
				response.println("<TD class=\"blackBorderBgOrange\"><FONT COLOR=\"RED\"><B>Error: "+Lib.toHtmlText(errorMessage)+"</B></FONT><BR>Instance launched but unable to attach volume (ZebraTester data disk).</TD>");
				response.println("</TR></TABLE>");
				}
			}
	      

			// The Continue form is printed on every path of the launch, success or failure. It
			// posts only the endpoint, which leads back to the listing.
			response.println("<HR class=\"almostBlackHR\">");
			response.println("<FORM style=\"display: inline\" NAME=\"instanceLaunchContinueForm\" ACTION=\""+request.getRequest()+"\" METHOD=\"POST\" onsubmit=\"instanceLaunchContinueFormSetWaitHint(); return true;\">");
		    response.println("<INPUT TYPE=HIDDEN NAME=\"selectedEndpoint\" VALUE=\""+Lib.toHtmlText(selectedEndpoint)+"\">");
		    response.println("<INPUT TYPE=\"Submit\" NAME=\"submitButton\" VALUE=\"Continue\">");
			response.println("</FORM>");

		// footer output
		htmlFooter(response); 
		return; 
		}

	 
	//
	// Terminate Instance -- Request
	//
	if (action.equalsIgnoreCase("terminateInstanceRequest")) {
		// read Instance ID
		String selectedInstanceId = request.getParameterString("selectedInstanceId"); 
		
		response.println("<B>Terminate GUI Instance "+Lib.toHtmlText(selectedInstanceId)+" ?</B><BR>");
		if (selectedVolumeId.length() > 0) {
			// retrieve Description of Volume from Amazon 
			String volumeDescription = ""; 
			// Same description lookup as in the other confirmation pages, applied to the volume
			// found on the instance.
			ArrayList<String> amazonVolumeIdList = new ArrayList<String>(); 
			amazonVolumeIdList.add(selectedVolumeId); 
			DescribeVolumesRequest amazonDescribeVolumesRequest = new DescribeVolumesRequest(amazonVolumeIdList); 
			DescribeVolumesResult amazonDescribeVolumesResult = amazonEc2Client.describeVolumes(amazonDescribeVolumesRequest); 
			Volume[] amazonVolumesArray = new Volume[0];
			Volume[] amazonVolumes = amazonDescribeVolumesResult.getVolumes().toArray(amazonVolumesArray);
			for (i=0; i<amazonVolumes.length; i++) {
				if (amazonVolumes[i].getVolumeId().equalsIgnoreCase(selectedVolumeId)) {
					Tag[] awsTagArray = new Tag[0];
					Tag[] awsTagList = amazonVolumes[i].getTags().toArray(awsTagArray);
					for (j=0; j<awsTagList.length; j++) {
						if (awsTagList[j].getKey().equalsIgnoreCase("VolumeDescription")) {
							volumeDescription = awsTagList[j].getValue(); 
							break; 
							}
						}
					break; 
					}
				}

			
			if (volumeDescription.length() > 0) {
				volumeDescription = " &quot;"+Lib.toHtmlText(volumeDescription)+"&quot;"; 
				}
			
			response.println("Note: Your data on volume "+Lib.toHtmlText(selectedVolumeId)+volumeDescription+" will still remain intact.<BR>");
			}

		response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 style=\"margin-top:7px\"><TR>");
		response.println("<TD NOWRAP>");
      response.println("<FORM style=\"display: inline\" NAME=\"TerminateGuiInstanceYesForm\" ACTION=\""+request.getRequest()+"\" METHOD=\"POST\" onsubmit=\"terminateGuiInstanceSetWaitHint(); return true;\">");
      response.println("<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"doTerminateInstance\">");
      response.println("<INPUT TYPE=HIDDEN NAME=\"selectedEndpoint\" VALUE=\""+Lib.toHtmlText(selectedEndpoint)+"\">");
      response.println("<INPUT TYPE=HIDDEN NAME=\"selectedInstanceId\" VALUE=\""+Lib.toHtmlText(selectedInstanceId)+"\">");
		response.println("<INPUT TYPE=\"Submit\" NAME=\"submitButton\" VALUE=\"Yes / Terminate\" class=\"smallFormText\">");
      response.println("</FORM>");
		response.println("</TD>");
		response.println("<TD NOWRAP style=\"padding-left:20px\">");
      response.println("<FORM style=\"display: inline\" NAME=\"TerminateGuiInstanceNoForm\" ACTION=\""+request.getRequest()+"\" METHOD=\"POST\" onsubmit=\"terminateGuiInstanceSetWaitHint(); return true;\">");
      response.println("<INPUT TYPE=HIDDEN NAME=\"selectedEndpoint\" VALUE=\""+Lib.toHtmlText(selectedEndpoint)+"\">");
		response.println("<INPUT TYPE=\"Submit\" NAME=\"submitButton\" VALUE=\"No / Abort\" class=\"smallFormText\">");
      response.println("</FORM>");
      response.println("</TD>");
		response.println("</TR></TABLE>");

		// footer output
		htmlFooter(response); 
		return; 
		}

	//
	// Terminate Instance -- Do
	//
	else if (action.equalsIgnoreCase("doTerminateInstance")) {
		// read Instance ID
		String selectedInstanceId = request.getParameterString("selectedInstanceId"); 
		// Terminates the one instance in the selected region, then falls through to the listing.
		// Launches set DisableApiTermination to false, so instances started here allow this call.
		ArrayList instanceIdList = new ArrayList(Arrays.asList(new String[] {selectedInstanceId}));
		
		TerminateInstancesRequest amazonTerminateInstancesRequest = new TerminateInstancesRequest(instanceIdList); 

		amazonEc2Client.terminateInstances(amazonTerminateInstancesRequest);
		}

	 
	//
	// Reboot Instance -- Request
	//
	if (action.equalsIgnoreCase("rebootInstanceRequest")) {
		// read Instance ID
		String selectedInstanceId = request.getParameterString("selectedInstanceId"); 
		
		response.println("<B>Reboot GUI Instance "+Lib.toHtmlText(selectedInstanceId)+" ?</B><BR>");
		// Only a confirmation with a fixed text; the countdown used after a launch is not shown
		// for a reboot.
		response.println("Note: please wait 3 minutes after reboot before accessing the instance.<BR>");
      
		response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 style=\"margin-top:7px\"><TR>");
		response.println("<TD NOWRAP>");
      response.println("<FORM style=\"display: inline\" NAME=\"RebootGuiInstanceYesForm\" ACTION=\""+request.getRequest()+"\" METHOD=\"POST\" onsubmit=\"rebootGuiInstanceSetWaitHint(); return true;\">");
      response.println("<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"doRebootInstance\">");
      response.println("<INPUT TYPE=HIDDEN NAME=\"selectedEndpoint\" VALUE=\""+Lib.toHtmlText(selectedEndpoint)+"\">");
      response.println("<INPUT TYPE=HIDDEN NAME=\"selectedInstanceId\" VALUE=\""+Lib.toHtmlText(selectedInstanceId)+"\">");
		response.println("<INPUT TYPE=\"Submit\" NAME=\"submitButton\" VALUE=\"Yes / Reboot\" class=\"smallFormText\">");
      response.println("</FORM>");
		response.println("</TD>");
		response.println("<TD NOWRAP style=\"padding-left:20px\">");
      response.println("<FORM style=\"display: inline\" NAME=\"RebootGuiInstanceNoForm\" ACTION=\""+request.getRequest()+"\" METHOD=\"POST\" onsubmit=\"rebootGuiInstanceSetWaitHint(); return true;\">");
      response.println("<INPUT TYPE=HIDDEN NAME=\"selectedEndpoint\" VALUE=\""+Lib.toHtmlText(selectedEndpoint)+"\">");
		response.println("<INPUT TYPE=\"Submit\" NAME=\"submitButton\" VALUE=\"No / Abort\" class=\"smallFormText\">");
      response.println("</FORM>");
      response.println("</TD>");
		response.println("</TR></TABLE>");

		// footer output
		htmlFooter(response); 
		return; 
		}

	//
	// Reboot Instance -- Do
	//
	else if (action.equalsIgnoreCase("doRebootInstance")) {
		// read Instance ID
		String selectedInstanceId = request.getParameterString("selectedInstanceId"); 
		// Reboots the one instance in the selected region and falls through to the listing.
		ArrayList instanceIdList = new ArrayList(Arrays.asList(new String[] {selectedInstanceId}));
		
		RebootInstancesRequest amazonRebootInstancesRequest = new RebootInstancesRequest(instanceIdList); 

		amazonEc2Client.rebootInstances(amazonRebootInstancesRequest);
		}

	
	// EC2MultiRegionClient
	ec2manyClient = new EC2MultipleRegionsClients(amazonRegions, awsCredentials, clientConfiguration);

	// The five result arrays are fetched once and read by the three listing sections. Only the
	// security group queries and the volume description lookups in the instance section call EC2
	// again.
	DescribeAvailabilityZonesResult availabilityZones[] = new EC2MultipleRegionsDescribeAvailabilityZones(ec2manyClient).getDescribeAvailabilityZonesResult();
	DescribeSnapshotsResult describeSnapshotsResult[] = new EC2MultipleRegionsDescribeSnapshots(ec2manyClient, EC2ConfigWeblet.EC2_OWNER_LIST).getDescribeSnapshotsResult();
	DescribeVolumesResult describeVolumesResult[] = new EC2MultipleRegionsDescribeVolumes(ec2manyClient).getDescribeVolumesResult();
	DescribeImagesResult describeImagesResult[] = new EC2MultipleRegionsDescribeImages(ec2manyClient, EC2ConfigWeblet.EC2_OWNER_LIST).getDescribeImagesResult();
	DescribeInstancesResult describeInstancesResult[] = new EC2MultipleRegionsDescribeInstances(ec2manyClient).getDescribeInstancesResult();

	
	// Receives one HashMap per region, appended in region order by the instance section. The
	// cleanup pass reads it with elementAt(i), so both loops must visit amazonRegions in the same
	// order.
	Vector groupNamesByRegionVector = new Vector();

	
	
	//
	// printing ZebraTester Data Disks Templates
	//
	HashMap ntfsVolumesByRegionHash = new HashMap();

	response.println("<B>Data Disk Templates - Available EBS Snapshots</B><BR>");

	response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 class=\"blackBorderTable\" style=\"margin-top:1px\">");
	response.println("<TR>");
	response.println("<TD NOWRAP class=\"blackBorder2BgGray\"><B>Region / Data Center</B></TD>");
	response.println("<TD NOWRAP class=\"blackBorder2BgGray\"><B>Snapshot ID</B></TD>");
	response.println("<TD NOWRAP class=\"blackBorder2BgGray\"><B>Description</B></TD>");
   response.println("<TD NOWRAP class=\"blackBorder2BgGray\" style=\"background-color:#D1DFF5\"><B>Availability Zone</B></TD>");
	response.println("</TR>");
	// ntfsVolumesByRegionHash maps each region name to the completed template snapshots of that
	// region, NTFS and ext3 alike. The volume and image sections look these up by region name.
	for (i=0; i<amazonRegions.length; i++) {
		Vector snapshotCollection = new Vector(); 
		ntfsVolumesByRegionHash.put(amazonRegions[i].getRegionName(), snapshotCollection); 
		
        DescribeAvailabilityZonesResult availabilityZonesResult = null; 
        availabilityZonesResult = availabilityZones[i];
		AvailabilityZone amazonAvailabilityZoneArray[] = new AvailabilityZone[0];
		AvailabilityZone[] amazonAvailabilityZones = availabilityZonesResult.getAvailabilityZones().toArray(amazonAvailabilityZoneArray);
   		DescribeSnapshotsResult amazonDescribeSnapshotsResult = null; 
        amazonDescribeSnapshotsResult = describeSnapshotsResult[i];
		Snapshot snapshotArray[] = new Snapshot[0];
		Snapshot[] snapshotList = amazonDescribeSnapshotsResult.getSnapshots().toArray(snapshotArray);
		// A snapshot is a template when its description equals one entry of PRX_EC2_SNAPSHOT_LIST,
		// ignoring case. Snapshots with any other description are neither listed nor collected.
		for (j=0; j<snapshotList.length; j++) {
			// PRX_EC2_SNAPSHOT_LIST
			boolean isZebraTesterSnapshot = false; 
			Iterator it = PRX_EC2_SNAPSHOT_LIST.iterator(); 
			while (it.hasNext()) {
				Object obj = it.next(); 
				if (snapshotList[j].getDescription().equalsIgnoreCase( (String) obj)) {
					// found snapshot in list
					isZebraTesterSnapshot = true; 
					break; 
					}
				}
			if (isZebraTesterSnapshot) {
				// is ZebraTester Snapshot

				
				if (snapshotList[j].getState().equalsIgnoreCase("completed")) {
					snapshotCollection.addElement(snapshotList[j]); 
					}
				
				response.println("<TR>");
				response.println("<TD NOWRAP class=\"blackBorder2\">"+Lib.toHtmlText(amazonRegions[i].getRegionName())+""+EC2ConfigWeblet.translateRegionToCityName(amazonRegions[i].getRegionName())+"</TD>");
				response.println("<TD NOWRAP class=\"blackBorder2\">"+Lib.toHtmlText(snapshotList[j].getSnapshotId())+"</TD>");
				response.println("<TD NOWRAP class=\"blackBorder2\">"+Lib.toHtmlText(snapshotList[j].getDescription())+"</TD>");

				if (snapshotList[j].getState().equalsIgnoreCase("completed")) {
					response.println("<TD NOWRAP class=\"blackBorder2\" style=\"background-color:#D1DFF5\">");
                     response.println("<FORM style=\"display: inline\" ACTION=\""+request.getRequest()+"\" METHOD=\"POST\" onsubmit=\"setWaitHint(); return true;\">");
					response.println("<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"createVolumeRequest\">");
		            // Each form carries its own region endpoint, so a disk can be created in any
		            // region, not only the one chosen for this page.
		            response.println("<INPUT TYPE=HIDDEN NAME=\"selectedEndpoint\" VALUE=\""+amazonRegions[i].getEndpoint()+"\">");
		            response.println("<INPUT TYPE=HIDDEN NAME=\"selectedSnapshotId\" VALUE=\""+snapshotList[j].getSnapshotId()+"\">");
					response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
					response.println("<TD NOWRAP WIDTH=\"130px\"><SELECT NAME=\"selectedAvailabilityZone\">");
					// The zone drop-down offers every availability zone EC2 returned for this
					// region.
					for (k=0; k<amazonAvailabilityZones.length; k++) {
						response.println("<OPTION VALUE=\""+amazonAvailabilityZones[k].getZoneName()+"\">"+amazonAvailabilityZones[k].getZoneName()+"</OPTION>");
						}
					response.println("</SELECT></TD>");
					response.println("<TD NOWRAP style=\"padding-left:10px\"><INPUT TYPE=\"Submit\" class=\"smallFormText\" style=\"font-weight:bold;\" VALUE=\"Create Data Disk\"></TD>");
					response.println("</TR></TABLE>");
					response.println("</FORM>");
					response.println("</TD>");
					}
				else {
					response.println("<TD NOWRAP class=\"blackBorder2\">&nbsp;</TD>");
					}
				
				response.println("</TR>");
				}
			}
		}
	response.println("</TABLE>");

	
	//
	// printing ZebraTester Data Disks - Volumes
	//
	HashMap ntfsVolumesByRegionHash2 = new HashMap();
	HashMap ntfsAvailableVolumesByRegionHash = new HashMap();
	response.println("&nbsp;<BR>");
	response.println("<B>ZebraTester Data Disks - Created EBS Volumes</B><BR>");
	response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 class=\"blackBorderTable\" style=\"margin-top:1px\">");
	response.println("<TR>");
	response.println("<TD NOWRAP class=\"blackBorder2BgBlue\"><B>Region / Data Center</B></TD>");
	response.println("<TD NOWRAP class=\"blackBorder2BgBlue\"><B>Snapshot ID</B></TD>");
	response.println("<TD NOWRAP class=\"blackBorder2BgBlue\"><B>Volume ID</B></TD>");
	response.println("<TD NOWRAP class=\"blackBorder2BgBlue\"><B>State</B></TD>");
	response.println("<TD NOWRAP class=\"blackBorder2BgBlue\"><B>Availability Zone</B></TD>");
	response.println("<TD NOWRAP class=\"blackBorder2BgBlue\"><B>Size (GB)</B></TD>");
	response.println("<TD NOWRAP class=\"blackBorder2BgBlue\"><B>Creation Date</B> ("+ZoneTime.getDefaultTimeZone()+")</TD>");
	response.println("<TD NOWRAP class=\"blackBorder2BgBlue\"><B>Attached to Instance</B></TD>");
	response.println("<TD NOWRAP class=\"blackBorder2BgBlue\"><B>Description</B></TD>");
	response.println("</TR>");
	int ntfsVolumeCount = 0;
	// For each region this builds two lists: every volume made from a collected template snapshot,
	// whatever its state, and the subset in state "available", which are the only volumes offered
	// for a launch.
	for (i=0; i<amazonRegions.length; i++) {
		Vector volumeCollection = new Vector(); 
		ntfsVolumesByRegionHash2.put(amazonRegions[i].getRegionName(), volumeCollection); 
		Vector availableVolumeCollection = new Vector(); 
		ntfsAvailableVolumesByRegionHash.put(amazonRegions[i].getRegionName(), availableVolumeCollection); 
		
		Vector snapshotCollection = (Vector) ntfsVolumesByRegionHash.get(amazonRegions[i].getRegionName()); 
    	
        DescribeVolumesResult amazonDescribeVolumesResult = null; 
        amazonDescribeVolumesResult = describeVolumesResult[i];
		Volume volumeArray[] = new Volume[0];
		Volume[] volumeList = amazonDescribeVolumesResult.getVolumes().toArray(volumeArray);
		for (j=0; j<volumeList.length; j++) {
			// A volume belongs to the list when its snapshot id exactly equals the id of a
			// completed template snapshot in the same region. ntfsVolumeCount counts these matches
			// across all regions.
			for (k=0; k<snapshotCollection.size(); k++) {
				if (volumeList[j].getSnapshotId().compareTo( ((Snapshot) snapshotCollection.elementAt(k)).getSnapshotId() ) == 0) {
					volumeCollection.addElement(volumeList[j]); 
					ntfsVolumeCount++; 
					
					response.println("<TR>");
					response.println("<TD NOWRAP class=\"blackBorder2\">"+Lib.toHtmlText(amazonRegions[i].getRegionName())+""+EC2ConfigWeblet.translateRegionToCityName(amazonRegions[i].getRegionName())+"</TD>");
					response.print("<TD NOWRAP class=\"blackBorder2\">"+Lib.toHtmlText(volumeList[j].getSnapshotId())+"</TD>");
					response.print("<TD NOWRAP class=\"blackBorder2\"><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
					// delete as icon button
					if (volumeList[j].getState().equalsIgnoreCase("available")) {
						String hrefString = ""; 
						hrefString = request.getRequest()+"?action=deleteVolumeRequest&selectedEndpoint="+amazonRegions[i].getEndpoint()+"&selectedVolumeId="+volumeList[j].getVolumeId(); 
						response.print("<TD NOWRAP style=\"padding-right:4px\"><A HREF=\""+hrefString+"\" TITLE=\"Delete Volume\" onclick=\"setWaitHint();\"><IMG SRC=\"/syteto/webadmininterface/htdocs/smallDelete.gif\" WIDTH=11 HEIGHT=11 BORDER=0></A></TD>"); 
						}
					response.print("<TD NOWRAP>"+Lib.toHtmlText(volumeList[j].getVolumeId())+"</TD>");
					response.println("</TR></TABLE></TD>");
					response.println("<TD NOWRAP class=\"blackBorder2\">"+Lib.toHtmlText(volumeList[j].getState())+"</TD>");
					response.println("<TD NOWRAP class=\"blackBorder2\">"+Lib.toHtmlText(volumeList[j].getAvailabilityZone())+"</TD>");
					response.println("<TD NOWRAP class=\"blackBorder2\">"+volumeList[j].getSize()+"</TD>");
					response.println("<TD NOWRAP class=\"blackBorder2\">"+Lib.toHtmlText(ZoneTime.dateToShortString(volumeList[j].getCreateTime(), false))+"</TD>"); // ignore time zone for this date
					
					VolumeAttachment volumeAttachmentArray[] = new VolumeAttachment[0];
					VolumeAttachment[] volumeAttachmentFiltered = volumeList[j].getAttachments().toArray(volumeAttachmentArray);
					if (volumeAttachmentFiltered.length == 0) {
						response.println("<TD NOWRAP class=\"blackBorder2\">&nbsp;</TD>");
						}
					else {
						// Joins the attachments, e.g. "i-1 (attached), i-2 (detaching)", in the
						// order EC2 returned them.
						StringBuffer stringBuffer = new StringBuffer();
						for (l=0; l<volumeAttachmentFiltered.length; l++) {
							if (l>0) {
								stringBuffer.append(", ");
								}
							stringBuffer.append(volumeAttachmentFiltered[l].getInstanceId()+" ("+volumeAttachmentFiltered[l].getState()+")");
							}
						response.println("<TD NOWRAP class=\"blackBorder2\">"+Lib.toHtmlText(stringBuffer.toString())+"</TD>");
						}
					
					// Defaults to a non-breaking space so a volume without a "VolumeDescription"
					// tag still fills its cell next to the edit icon.
					String descriptionString = "&nbsp;"; 
					Tag awsTagFilterArray[] = new Tag[0];
					Tag[] awsTagFilterList = volumeList[j].getTags().toArray(awsTagFilterArray);
					for (l=0; l<awsTagFilterList.length; l++) {
						if (awsTagFilterList[l].getKey().equalsIgnoreCase("VolumeDescription")) {
							descriptionString = "&quot;"+Lib.toHtmlText(awsTagFilterList[l].getValue())+"&quot;"; 
							break; 
							}
						}
					
					String hrefString = ""; 
					hrefString = request.getRequest()+"?action=modifyVolumeDescriptionRequest&selectedEndpoint="+amazonRegions[i].getEndpoint()+"&selectedVolumeId="+volumeList[j].getVolumeId(); 
					response.print("<TD NOWRAP class=\"blackBorder2\"><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>"); 
					response.print("<TD NOWRAP style=\"padding-right:4px\"><A HREF=\""+hrefString+"\" TITLE=\"Edit Description\" onclick=\"setWaitHint();\"><IMG SRC=\"/syteto/webadmininterface/htdocs/smallDetails.gif\" WIDTH=11 HEIGHT=11 BORDER=0></A></TD>");
					response.print("<TD NOWRAP>"+descriptionString+"</TD>"); 
					response.println("</TR></TABLE></TD>");
					
					response.println("</TR>");

					// Volumes in state "available" are also collected for the launch drop-downs in
					// the image section.
					if (volumeList[j].getState().equalsIgnoreCase("available")) {
						// add volume to available list
						availableVolumeCollection.addElement(volumeList[j]); 
						}
					}
				}
			}
		}
	response.println("</TABLE>");
	if (ntfsVolumeCount == 0) {
		response.println("[no volume created]<BR>");
		}

	
	//
	// printing ZebraTester GUI AMIs
	//
	HashMap ntfsZebraTesterInstanceByRegionHash = new HashMap();
	response.println("&nbsp;<BR>");
	response.println("<B>Available ZebraTester GUI AMIs - Virtual Machine Templates</B><BR>");
	response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 class=\"blackBorderTable\" style=\"margin-top:1px\">");
	response.println("<TR>");
	response.println("<TD NOWRAP class=\"blackBorder2BgGray\"><B>Region / Data Center</B></TD>");
	response.println("<TD NOWRAP class=\"blackBorder2BgGray\"><B>AMI ID</B></TD>");
	response.println("<TD NOWRAP class=\"blackBorder2BgGray\"><B>Manifest</B></TD>");
	response.println("<TD NOWRAP class=\"blackBorder2BgGray\"><B>Product Code</B></TD>");
	response.println("<TD NOWRAP class=\"blackBorder2BgOrange\"><B>Launch GUI Instance</B></TD>");
	response.println("</TR>");
	int ntfsInstanceCount = 0;
	// For each region, images are kept when their state is "available", their name is non-null and
	// contains the GUI image pattern in any case, and isCompatibleAmi accepts the name. Kept
	// images go into ntfsZebraTesterInstanceByRegionHash, which the instance section uses to
	// recognise GUI instances.
	for (i=0; i<amazonRegions.length; i++) {
		Vector snapshotCollection = (Vector) ntfsVolumesByRegionHash.get(amazonRegions[i].getRegionName()); 
		Vector availableVolumeCollection = (Vector) ntfsAvailableVolumesByRegionHash.get(amazonRegions[i].getRegionName()); 
		
		Vector instanceCollection = new Vector(); 
		ntfsZebraTesterInstanceByRegionHash.put(amazonRegions[i].getRegionName(), instanceCollection); 
		
        DescribeImagesResult amazonDescribeImagesResult = null; 
        amazonDescribeImagesResult = describeImagesResult[i];
		Image imageArray[] = new Image[0];
		Image[] imageList = amazonDescribeImagesResult.getImages().toArray(imageArray);
		for (j=0; j<imageList.length; j++) {
			if (imageList[j].getState().equalsIgnoreCase("available") && imageList[j].getName() != null && imageList[j].getName().toLowerCase().indexOf(PRX_EC2_GUI_AMI_PATTERN.toLowerCase()) >= 0) {
				if (isCompatibleAmi(imageList[j].getName())) {
					ntfsInstanceCount++;
					instanceCollection.addElement(imageList[j]);
					
					boolean isProductCode = false; 
					ProductCode productCodeArray[] = new ProductCode[0];
					ProductCode[] productCodeList = (imageList[j].getProductCodes()).toArray(productCodeArray);
					// An image counts as having a product code when its list of product codes is
					// non-empty; all codes are printed joined by ", ".
					if (productCodeList.length > 0) {
						isProductCode = true; 
						}
					
					response.println("<TR>");
					response.println("<TD NOWRAP class=\"blackBorder2\">"+Lib.toHtmlText(amazonRegions[i].getRegionName())+""+EC2ConfigWeblet.translateRegionToCityName(amazonRegions[i].getRegionName())+"</TD>");
					response.println("<TD NOWRAP class=\"blackBorder2\">"+Lib.toHtmlText(imageList[j].getImageId())+"</TD>");
					response.println("<TD NOWRAP class=\"blackBorder2\">"+Lib.toHtmlText(imageList[j].getName())+"</TD>");
					if (isProductCode) {
						response.print("<TD NOWRAP class=\"blackBorder2\">");
						for (k=0; k<productCodeList.length; k++) {
							if (k>0) {
								response.print(", ");
							}
							response.print(Lib.toHtmlText(productCodeList[k].getProductCodeId()));
							}
						response.println("</TD>");
						}
					else {
						response.println("<TD NOWRAP class=\"blackBorder2\">---</TD>");
						}
					
					// A launch form is offered only when the region has at least one available
					// template volume. The Windows test on the image name is the same "-win" test
					// used when the form is handled.
					if (availableVolumeCollection.size() > 0) {
						String manifestNameB64 = Base64Encoder.encodeForCGI(imageList[j].getName()); 
						boolean isWindowsImage = (imageList[j].getName().indexOf("-win") != -1); 
						
						response.print("<TD NOWRAP class=\"blackBorder2BgOrange\">");
						
						response.print("<FORM style=\"display: inline\" ACTION=\""+request.getRequest()+"\" METHOD=\"POST\" onsubmit=\"setWaitHint(); return true;\">");
						response.print("<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"launchInstanceRequest\">");
						response.print("<INPUT TYPE=HIDDEN NAME=\"selectedEndpoint\" VALUE=\""+amazonRegions[i].getEndpoint()+"\">");
						response.print("<INPUT TYPE=HIDDEN NAME=\"selectedImageId\" VALUE=\""+imageList[j].getImageId()+"\">");
						response.print("<INPUT TYPE=HIDDEN NAME=\"manifestNameB64\" VALUE=\""+manifestNameB64+"\">");
						response.print("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
						response.print("<TD NOWRAP>Launch GUI Instance with Volume</TD>");
						response.print("<TD NOWRAP style=\"padding-left:3px\">");
						response.print("<SELECT NAME=\"selectedVolumeId\" SIZE=\"1\">");
						boolean isInstanceAvailable = false; 
						// A volume counts as NTFS when its snapshot description contains "NTFS"
						// (case-sensitive). Windows images list only NTFS volumes and the other
						// images only non-NTFS ones. A Windows image in a region with only ext3
						// volumes gets an empty drop-down and no submit button.
						for (k=0; k<availableVolumeCollection.size(); k++) {
							// is NTFS or ext3 volume
							boolean isNtfsVolume = false; 
							for (l=0; l<snapshotCollection.size(); l++) {
								if (((Snapshot) snapshotCollection.elementAt(l)).getSnapshotId().equalsIgnoreCase( ((Volume) availableVolumeCollection.elementAt(k)).getSnapshotId())) {
									isNtfsVolume = ((Snapshot) snapshotCollection.elementAt(l)).getDescription().indexOf("NTFS") != -1; 
									break; 
									}
								}
							
							boolean useThisVolume = (isWindowsImage && isNtfsVolume) || (!isWindowsImage && !isNtfsVolume); 
							
							if (useThisVolume) {
								response.print("<OPTION VALUE=\""+((Volume) availableVolumeCollection.elementAt(k)).getVolumeId()+"\">"+((Volume) availableVolumeCollection.elementAt(k)).getVolumeId()+"</OPTION>"); 
								isInstanceAvailable = true; 
								}
							}
						response.print("</SELECT>");
						response.print("</TD>");

						if (isInstanceAvailable) {
							response.print("<TD NOWRAP style=\"padding-left:3px\"><INPUT TYPE=\"SUBMIT\" VALUE=\"Launch GUI Instance\" class=\"smallFormText\" style=\"font-weight:bold;\"></TD>");
							}
						response.print("</TR></TABLE>");
						response.print("</FORM>");
						
						response.println("</TD>");
						}
					else {
						response.println("<TD NOWRAP class=\"blackBorder2\">[no volume created or no secondary volume available in this region]</TD>");
						}
	              
	              response.println("</TR>");
	              }
	           }
	        }
	     }
	response.println("</TABLE>");
	// Shown when no image in any region passed the filter above.
	if (ntfsInstanceCount == 0) {
	    response.println("<B><FONT COLOR=\"RED\">Pure Cloud AMIs not yet available for ZebraTester V5.4-I</FONT></B><BR>");
		}
	
	
	//
	// printing ZebraTester GUI Instances
	//
	response.println("&nbsp;<BR>");
	response.println("<B>Launched ZebraTester GUI Instances - Running Virtual Machines</B><BR>");
	response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 class=\"blackBorderTable\" style=\"margin-top:1px\">");
	response.println("<TR>");
	response.println("<TD NOWRAP class=\"blackBorder2BgOrange\"><B>Region / Data Center</B></TD>");
	response.println("<TD NOWRAP class=\"blackBorder2BgOrange\"><B>AMI ID</B></TD>");
	response.println("<TD NOWRAP class=\"blackBorder2BgOrange\"><B>Instance ID</B></TD>");
	response.println("<TD NOWRAP class=\"blackBorder2BgOrange\"><B>Status</B></TD>");
	response.println("<TD NOWRAP class=\"blackBorder2BgOrange\"><B>Public DNS Name</B></TD>");
	response.println("<TD NOWRAP class=\"blackBorder2BgOrange\"><B>Launch Time</B> ("+ZoneTime.getDefaultTimeZone()+")</TD>");
	response.println("<TD NOWRAP class=\"blackBorder2BgOrange\"><B>Type</B></TD>");
	response.println("<TD NOWRAP class=\"blackBorder2BgOrange\"><B>Allowed Firewall Ports</B></TD>");
	response.println("<TD NOWRAP class=\"blackBorder2BgOrange\"><B>Volume ID: Data Disk</B></TD>");
	response.println("</TR>");
	// The main client is moved to each region in turn because the security group and volume
	// queries below use it. After the loop it stays on the last region, and the cleanup pass uses
	// the helper's clients instead.
	for (i=0; i<amazonRegions.length; i++) {
		amazonEc2Client.setEndpoint(amazonRegions[i].getEndpoint());
		
		Vector instanceCollection = (Vector) ntfsZebraTesterInstanceByRegionHash.get(amazonRegions[i].getRegionName());
		Vector availableVolumeCollection = (Vector) ntfsVolumesByRegionHash2.get(amazonRegions[i].getRegionName());

		HashMap groupNamesHashMap = new HashMap();
		groupNamesByRegionVector.addElement(groupNamesHashMap); 
		
        DescribeInstancesResult amazonDescribeInstancesResult = null; 
        amazonDescribeInstancesResult = describeInstancesResult[i];
		Reservation reservationArray[] = new Reservation[0];
        Reservation[] reservationList = amazonDescribeInstancesResult.getReservations().toArray(reservationArray);

		// get list of available groups
		HashMap currentGroupNamesHash = new HashMap(); 
	    // Collects every security group name in the region. An instance's group names are kept
	    // only when they appear here; groupNamesHashMap records the kept names of every instance,
	    // GUI or not, so the cleanup pass spares them.
	    DescribeSecurityGroupsResult amazonDescribeSecurityGroupsResult = amazonEc2Client.describeSecurityGroups(new DescribeSecurityGroupsRequest());
		SecurityGroup[] securityGroupArray = new SecurityGroup[0];
	    SecurityGroup[] securityGroupList = amazonDescribeSecurityGroupsResult.getSecurityGroups().toArray(securityGroupArray);
		for (j=0; j<securityGroupList.length; j++) {
	        currentGroupNamesHash.put(securityGroupList[j].getGroupName(), null); 
			}
		for (j=0; j<reservationList.length; j++) {
			Instance instanceArray[] = new Instance[0];
			Instance[] instanceList = (reservationList[j].getInstances()).toArray(instanceArray);
			for (k=0; k<instanceList.length; k++) {
				// put groups to list
				GroupIdentifier groupArray[] = new GroupIdentifier[0];
				GroupIdentifier[] groupIdentifierList = instanceList[k].getSecurityGroups().toArray(groupArray);
				ArrayList groupNamesList = new ArrayList(); 
				for (l=0; l<groupIdentifierList.length; l++) {
					// add to security group list
					String groupName = groupIdentifierList[l].getGroupName(); 
					if (currentGroupNamesHash.containsKey(groupName)) {
						groupNamesHashMap.put(groupName, null); 
						groupNamesList.add(groupName); 
						}
					}
				
				// get open ports of instance
				HashMap openPortHash = new HashMap(); 
				// Queries the instance's own groups by name to learn which TCP ports they open.
				DescribeSecurityGroupsRequest amazonDescribeSecurityGroupsRequest = new DescribeSecurityGroupsRequest(); 
				amazonDescribeSecurityGroupsRequest.setGroupNames(groupNamesList); 
				DescribeSecurityGroupsResult amazonDescribeSecurityGroupResult = amazonEc2Client.describeSecurityGroups(amazonDescribeSecurityGroupsRequest); 
				SecurityGroup securityGroupArray2[] = new SecurityGroup[0];
				SecurityGroup[] securityGroupCollection = amazonDescribeSecurityGroupResult.getSecurityGroups().toArray(securityGroupArray2);
				for (l=0; l<securityGroupCollection.length; l++) {
					IpPermission ipPermissionArray[] = new IpPermission[0];
					IpPermission[] ipPermissionCollection = securityGroupCollection[l].getIpPermissions().toArray(ipPermissionArray);
					for (m=0; m<ipPermissionCollection.length; m++) {
						if ( (ipPermissionCollection[m].getIpProtocol()).equalsIgnoreCase("tcp") ) {
							Integer fp = ipPermissionCollection[m].getFromPort(); 
							Integer tp = ipPermissionCollection[m].getToPort(); 
							// Each TCP rule's port range is expanded into single ports, e.g. 7997
							// to 7999 adds 7997, 7998 and 7999. Rules without a from or to port
							// are skipped, and only the protocol string "tcp" is read.
							if (fp != null && tp != null) {
								for (int p=fp; p<=tp; p++) {
									openPortHash.put(new Integer(p), null); 
									}
								}
							}
						}
					}
				
				
				// print instance to Screen
				boolean isGuiInstance = false; 
				String zebraTesterVolumeId = ""; 
				
				// An instance is listed only when its image id equals one of the GUI images kept
				// for this region; instances of other images are still used for the group
				// bookkeeping above.
				for (l=0; l<instanceCollection.size(); l++) {
					if (instanceList[k].getImageId().compareTo( ((Image) instanceCollection.elementAt(l)).getImageId() ) == 0) {
						isGuiInstance = true; 
						break; 
						}
					}

				if (isGuiInstance) {
					String instanceState = instanceList[k].getState().getName(); 
					
		            InstanceBlockDeviceMapping ebsBlockDeviceMappingArray[] = new InstanceBlockDeviceMapping[0];
		            InstanceBlockDeviceMapping[] ebsBlockDeviceMappingList = instanceList[k].getBlockDeviceMappings().toArray(ebsBlockDeviceMappingArray);
		            // Each EBS mapping's volume id is checked against all template volumes of the
		            // region, whatever their state. When several match, the last matching
		            // mapping's id is kept.
		            for (int l2=0; l2<ebsBlockDeviceMappingList.length; l2++) {
			            String cmpVolumeId = (ebsBlockDeviceMappingList[l2].getEbs()).getVolumeId(); 
			            // check that volume id is in list of ZebraTester volumes.
		            	for (int l3=0; l3<availableVolumeCollection.size(); l3++) {
		            		if ( ((Volume) availableVolumeCollection.elementAt(l3)).getVolumeId().compareTo( cmpVolumeId ) == 0 ) {
		            			zebraTesterVolumeId = cmpVolumeId; 
		            			break; 
		            			}
		            		}
		            	}
			         

					response.println("<TR>");
					response.println("<TD NOWRAP class=\"blackBorder2\">"+Lib.toHtmlText(amazonRegions[i].getRegionName())+""+EC2ConfigWeblet.translateRegionToCityName(amazonRegions[i].getRegionName())+"</TD>");
					response.println("<TD NOWRAP class=\"blackBorder2\">"+Lib.toHtmlText(instanceList[k].getImageId())+"</TD>");
					
					response.print("<TD NOWRAP class=\"blackBorder2\"><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
					// The terminate link and the reboot form appear only for running instances.
					// The terminate link carries the data-disk volume id so its confirmation page
					// can name the disk.
					if (instanceState.equalsIgnoreCase("running")) {
						String hrefString = ""; 
						hrefString = request.getRequest()+"?action=terminateInstanceRequest&selectedEndpoint="+amazonRegions[i].getEndpoint()+"&selectedInstanceId="+instanceList[k].getInstanceId()+"&selectedVolumeId="+zebraTesterVolumeId; 
						response.print("<TD NOWRAP style=\"padding-right:4px\"><A HREF=\""+hrefString+"\" TITLE=\"Terminate Instance\" onclick=\"setWaitHint();\"><IMG SRC=\"/syteto/webadmininterface/htdocs/smallDelete.gif\" WIDTH=11 HEIGHT=11 BORDER=0></A></TD>");
						response.print("<TD NOWRAP style=\"padding-left:1px; padding-right:5px\">"); 
						response.print("<FORM style=\"display: inline\" ACTION=\""+request.getRequest()+"\" METHOD=\"POST\">"); 
						response.print("<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"rebootInstanceRequest\">"); 
						response.print("<INPUT TYPE=HIDDEN NAME=\"selectedEndpoint\" VALUE=\""+amazonRegions[i].getEndpoint()+"\">");
						response.print("<INPUT TYPE=HIDDEN NAME=\"selectedInstanceId\" VALUE=\""+instanceList[k].getInstanceId()+"\">");
						response.print("<INPUT TYPE=\"Submit\" class=\"smallFormText\" TITLE=\"Reboot Instance\" VALUE=\"Reboot\" />");
						response.print("</FORM>");
						response.println("</TD>");
						}
					response.print("<TD NOWRAP>"+Lib.toHtmlText(instanceList[k].getInstanceId())+"</TD>");
					response.println("</TR></TABLE></TD>");
					
					// Running instances show their state in bold, every other state in grey.
					String instanceStateStr = instanceState; 
					if (instanceState.equalsIgnoreCase("running")) {
						instanceStateStr = "<B>"+instanceState+"</B>"; 
						}
					else {
						instanceStateStr = "<FONT COLOR=\"#666666\">"+instanceState+"</FONT>"; 
						}
					response.println("<TD NOWRAP class=\"blackBorder2\">"+instanceStateStr+"</TD>");
					
					String publicDnsName = instanceList[k].getPublicDnsName(); 
					if (publicDnsName.length() == 0) {
						publicDnsName = "&nbsp;"; 
						}
					response.println("<TD NOWRAP class=\"blackBorder2\">"+publicDnsName+"</TD>");

					response.println("<TD NOWRAP class=\"blackBorder2\">"+Lib.toHtmlText(ZoneTime.dateToShortString(instanceList[k].getLaunchTime(), false))+"</TD>"); // ignore time zone for this date
					response.println("<TD NOWRAP class=\"blackBorder2\">"+Lib.toHtmlText(instanceList[k].getInstanceType())+"</TD>");
					
					if (instanceState.equalsIgnoreCase("running")) {
						Integer portArray[] = new Integer[0];
						Integer[] openPortArray = (Integer[]) openPortHash.keySet().toArray(portArray);
						Arrays.sort(openPortArray);
						if (openPortArray.length > 0) {
							response.print("<TD NOWRAP class=\"blackBorder2\">");
							for (int p=0; p<openPortArray.length; p++) {
								if (p>0) {
									response.print(", ");
									}
								response.print(""+openPortArray[p].intValue());
								if (instanceList[k].getState().getName().equalsIgnoreCase("running")) {
									switch (openPortArray[p].intValue()) {
										case 22:
											response.print(" ");
											response.print("SSH");
											break;
										case 3389:
											response.print(" ");
											response.print("RDP");
											break;
										case 7990:
											response.print(" ");
										    String guiAdminHrefString = Base64Encoder.encodeForCGI("http://"+instanceList[k].getPublicDnsName()+":7990"); 
											response.print("<A HREF=\"javascript:PopupCloudWindow('"+guiAdminHrefString+"')\">WebGUI</A>");
											break;
										case 81:
											response.print(" ");
										    guiAdminHrefString = Base64Encoder.encodeForCGI("http://"+instanceList[k].getPublicDnsName()+":81/MyTests"); 
											response.print("<A HREF=\"javascript:PopupCloudWindow('"+guiAdminHrefString+"')\">WebDAV</A>");
											break;
										}
									}
								}
							response.println("</TD>");
							}
						else {
							response.println("<TD NOWRAP class=\"blackBorder2\">[no IP ports enabled!]</TD>");
							}
						}
					else {
						response.println("<TD NOWRAP class=\"blackBorder2\">&nbsp;</TD>");
						}
					
					// When a data disk was found, its "VolumeDescription" tag is read with one
					// extra DescribeVolumes call per listed instance.
					if (zebraTesterVolumeId.length() > 0) {
						// retrieve Description of Volume from Amazon 
						String volumeDescription = ""; 
						ArrayList<String> amazonVolumeIdList = new ArrayList<String>(); 
						amazonVolumeIdList.add(zebraTesterVolumeId); 
						DescribeVolumesRequest amazonDescribeVolumesRequest = new DescribeVolumesRequest(amazonVolumeIdList); 
						DescribeVolumesResult amazonDescribeVolumesResult = amazonEc2Client.describeVolumes(amazonDescribeVolumesRequest); 
						Volume[] amazonVolumesArray = new Volume[0];
						Volume[] amazonVolumes = amazonDescribeVolumesResult.getVolumes().toArray(amazonVolumesArray);
						for (l=0; l<amazonVolumes.length; l++) {
							if (amazonVolumes[l].getVolumeId().equalsIgnoreCase(zebraTesterVolumeId)) {
								Tag[] awsTagArray = new Tag[0];
								Tag[] awsTagList = amazonVolumes[l].getTags().toArray(awsTagArray);
								for (m=0; m<awsTagList.length; m++) {
									if (awsTagList[m].getKey().equalsIgnoreCase("VolumeDescription")) {
										volumeDescription = awsTagList[m].getValue(); 
										break; 
										}
									}
								break; 
								}
							}

						
						if (volumeDescription.length() > 0) {
							volumeDescription = " &quot;"+Lib.toHtmlText(volumeDescription)+"&quot;"; 
							}
						
						response.println("<TD NOWRAP class=\"blackBorder2\">"+Lib.toHtmlText(zebraTesterVolumeId)+volumeDescription+"</TD>");
						}
					else {
						response.println("<TD NOWRAP class=\"blackBorder2\">&nbsp;</TD>");
						}
					
					response.println("</TR>");
					}
				}
			}
		}

	
	// delete Zebra Tester Security Groups which are not used anymore
    DescribeSecurityGroupsResult amazonDescribeSecurityGroupsResult[] = new EC2MultipleRegionsSecurityGroups(ec2manyClient).geDescribeSecurityGroupsResult();
	// For each region, groups whose names start with the prefix and that are missing from that
	// region's in-use map are deleted through the helper's client for region i. An
	// AmazonServiceException is ignored, and the delete is tried again on the next listing.
	for (i=0; i<amazonRegions.length; i++) {
		DescribeSecurityGroupsResult amazonDescribeSecurityGroupsResult2 = amazonDescribeSecurityGroupsResult[i];
		SecurityGroup securityGroupArray2[] = new SecurityGroup[0];
		SecurityGroup[] securityGroupList = amazonDescribeSecurityGroupsResult2.getSecurityGroups().toArray(securityGroupArray2);
		for (j=0; j<securityGroupList.length; j++) {
			String groupName = securityGroupList[j].getGroupName(); 
			if (groupName.startsWith(PRX_EC2_GUI_SECURITY_GROUP_PATTERN) && !((HashMap) groupNamesByRegionVector.elementAt(i)).containsKey(groupName)) {
				// delete unused security group
				try {
					DeleteSecurityGroupRequest amazonDeleteSecurityGroupRequest = new DeleteSecurityGroupRequest(groupName); 
					ec2manyClient.getAmazonEC2Client(i).deleteSecurityGroup(amazonDeleteSecurityGroupRequest);
					}
				catch (com.amazonaws.AmazonServiceException ex) {
					// ignore errors
					}
				}
			}
		}
	
	
	// Closes the instance table. The cleanup pass above prints nothing, so the table ends here.
	response.println("</TABLE>");

	// info text
	response.println("&nbsp;<BR>");
	response.println("<B>Hint: </B>You can <B>click</B> on the <B>&quot;Refresh&quot; Icon</B> at the upper right corner of this window to <B>update all EC2 operating states</B>.<BR>");
	response.println("&nbsp;<BR>");
	response.println("<HR class=\"almostBlackHR\">");

	  // Embeds a second weblet in an iframe and passes it the selected endpoint; the URL is
	  // HTML-escaped for the attribute.
	  String iframeSrcString = "/syteto/webadmininterface/EC2RunningInstancesOverviewIframeWeblet?selectedEndpoint="+selectedEndpoint; 
	  response.println("<IFRAME SRC=\""+Lib.toHtmlText(iframeSrcString)+"\" WIDTH=\"1100\" HEIGHT=\"260\" SCROLLING=\"yes\" marginheight=\"0\" marginwidth=\"0\" frameborder=\"0\" NAME=\"EC2RunningInstancesOverviewIframe\"></IFRAME><BR>"); 

	
	//
	// footer output
	//
	htmlFooter(response); 
	}
	finally {
		// ec2manyClient is set only after amazonRegions, so the loop bound is never null when the
		// loop runs. On the confirmation pages, which return early, only the main EC2 client and
		// the IAM client are shut down.
		if (ec2manyClient != null) {
			for (int r=0; r<amazonRegions.length; r++) {
				ec2manyClient.getAmazonEC2Client(r).shutdown();
				}
			}
		if (amazonEc2Client != null) {
			amazonEc2Client.shutdown();
			}
		amazonAmazonIdentityManagementClient.shutdown();
		}
	}
	
	
/**
 * Prints the common weblet header, then the script block with every JavaScript function the pages
 * call, then the title row with the Help, Refresh and Close icons. The parameter with the
 * fingerprint name receives the IAM user id, which is placed in clearWaitHint.
 */
private void htmlHeader(HttpRequest request, HttpResponse response, String amazonActualUserSignatureFingerprint, String selectedEndpoint) throws IOException {
	// functions and meta tags
	StringBuffer stringBuffer = new StringBuffer(); 
	stringBuffer.append("<script type=\"text/javascript\">\n"); 
	stringBuffer.append("<!--\n"); 
	stringBuffer.append("var img1 = new Image();\n"); 
	// Loads the progress image ahead of time, so setWaitHint can show it without waiting for a
	// fetch.
	stringBuffer.append("img1.src = \"/syteto/webadmininterface/htdocs/InProgress_15x15.gif\";\n"); 
	stringBuffer.append("window.focus();\n"); // force main window to front

	stringBuffer.append("function PopupWindowAboutProxySniffer() {\n"); 
	stringBuffer.append("F = window.open(\"/syteto/webadmininterface/PopupAboutProxySniffer\", \"About\", \"width=620,height=680,resizable=yes,scrollbars=yes\");\n"); 
	stringBuffer.append("}\n"); 

	stringBuffer.append("function PopupHelp() {\n"); 
	stringBuffer.append("F = window.open(\"/syteto/webadmininterface/htdocs/helpPureCloud.html\", \"Help\", \"width=590,height=590,resizable=yes,scrollbars=yes\");\n"); 
	stringBuffer.append("}\n"); 

	stringBuffer.append("function PopupHelpProfessionalGUICloudLicense() {\n"); 
	stringBuffer.append("F = window.open(\"/syteto/webadmininterface/htdocs/helpPureCloud.html#ProfessionalGUICloudLicense\", \"Help\", \"width=590,height=590,resizable=yes,scrollbars=yes\");\n"); 
	stringBuffer.append("}\n"); 

	stringBuffer.append("function PopupNotImplemented() {\n"); 
	stringBuffer.append("F = window.open(\"/syteto/webadmininterface/htdocs/PopupNotImplemented.html\", \"NotImplemented\", \"width=400,height=200,resizable=yes\");\n"); 
	stringBuffer.append("}\n"); 

	stringBuffer.append("function PopupWindowClose() {\n"); 
	stringBuffer.append("if (window.opener && !window.opener.closed) window.opener.focus();\n"); // reactivate opener
	stringBuffer.append("window.close();\n"); 
	stringBuffer.append("}\n"); 
	
	stringBuffer.append("function PopupAmazonStandardPrice() {\n"); 
	// The window name ends with the time at which the page was rendered, so clicks on the same
	// page reuse one popup window while each new page load opens a new one.
	stringBuffer.append("F = window.open(\"/syteto/webadmininterface/GenericRedirectWeblet?targetB64="+Base64Encoder.encodeForCGI("http://aws.amazon.com/ec2/#pricing")+"\", \"AmazonStandardPrice"+System.currentTimeMillis()+"\", \"width=1100,height=700,resizable=yes,scrollbars=yes,menubar=yes,status=yes,toolbar=yes,location=yes\");\n"); 
	stringBuffer.append("}\n"); 

	stringBuffer.append("function setWaitHint() {\n"); 
	// In the Java source, \\\" becomes \" in the script, which is a plain double quote inside the
	// single-quoted JavaScript string.
	stringBuffer.append("document.getElementById('waitHintImgID').innerHTML = '<IMG SRC=\\\"/syteto/webadmininterface/htdocs/InProgress_15x15.gif\\\" WIDTH=15 HEIGHT=15>';\n");
	stringBuffer.append("document.getElementById('waitHintTxtID').innerHTML = '&nbsp;&nbsp;<B><FONT COLOR=\\\"RED\\\">Please Wait ...</FONT></B>';\n"); 
	stringBuffer.append("}\n"); 

	// Refuses an empty password with an alert and blocks the submit. Otherwise it disables the
	// buttons of both launch forms to block a second post, shows the wait hint and lets the form
	// submit.
	stringBuffer.append("function checkLaunchInstanceYesForm() {\n"); 
	stringBuffer.append("if (document.launchInstanceYesForm.plainPassword.value == '') {\n"); 
	stringBuffer.append("  alert('Input Error: Arbitrary password required. You can enter any value, but without space, semicolon and quote characters.');\n"); 
	stringBuffer.append("  return false;\n"); 
	stringBuffer.append("  }\n"); 
	stringBuffer.append("document.launchInstanceYesForm.submitButton.disabled = true;\n"); 
	stringBuffer.append("document.launchInstanceNoForm.submitButton.disabled = true;\n"); 
	stringBuffer.append("setWaitHint();\n"); 
	stringBuffer.append("return true;\n");
	stringBuffer.append("}\n"); 
	// Called from the Continue form after a launch; it disables that form's button and shows the
	// wait hint.
	stringBuffer.append("function instanceLaunchContinueFormSetWaitHint() {\n"); 
	stringBuffer.append("document.instanceLaunchContinueForm.submitButton.disabled = true;\n");
	stringBuffer.append("setWaitHint();\n"); 
	stringBuffer.append("}\n");

	stringBuffer.append("function checkLaunchInstanceNoForm() {\n"); 
	stringBuffer.append("document.launchInstanceYesForm.submitButton.disabled = true;\n"); 
	stringBuffer.append("document.launchInstanceNoForm.submitButton.disabled = true;\n"); 
	stringBuffer.append("setWaitHint();\n"); 
	stringBuffer.append("}\n");

	// Each of these functions disables the submit buttons of its named Yes and No forms and shows
	// the wait hint. The form names must equal the NAME attributes printed in execute, or the
	// function fails before setWaitHint runs.
	stringBuffer.append("function createNewDataDiskSetWaitHint() {\n"); 
	stringBuffer.append("document.CreateNewDataDiskYesForm.submitButton.disabled = true;\n"); 
	stringBuffer.append("document.CreateNewDataDiskNoForm.submitButton.disabled = true;\n"); 
	stringBuffer.append("setWaitHint();\n"); 
	stringBuffer.append("}\n");
	
	stringBuffer.append("function modifyVolumeDescriptionSetWaitHint() {\n"); 
	stringBuffer.append("document.ModifyVolumeDescriptionYesForm.submitButton.disabled = true;\n"); 
	stringBuffer.append("document.ModifyVolumeDescriptionNoForm.submitButton.disabled = true;\n"); 
	stringBuffer.append("setWaitHint();\n"); 
	stringBuffer.append("}\n");
	
	stringBuffer.append("function deleteVolumeSetWaitHint() {\n"); 
	stringBuffer.append("document.DeleteVolumeYesForm.submitButton.disabled = true;\n"); 
	stringBuffer.append("document.DeleteVolumeNoForm.submitButton.disabled = true;\n"); 
	stringBuffer.append("setWaitHint();\n"); 
	stringBuffer.append("}\n");

	stringBuffer.append("function terminateGuiInstanceSetWaitHint() {\n"); 
	stringBuffer.append("document.TerminateGuiInstanceYesForm.submitButton.disabled = true;\n"); 
	stringBuffer.append("document.TerminateGuiInstanceNoForm.submitButton.disabled = true;\n"); 
	stringBuffer.append("setWaitHint();\n"); 
	stringBuffer.append("}\n");
	
	stringBuffer.append("function rebootGuiInstanceSetWaitHint() {\n"); 
	stringBuffer.append("document.RebootGuiInstanceYesForm.submitButton.disabled = true;\n"); 
	stringBuffer.append("document.RebootGuiInstanceNoForm.submitButton.disabled = true;\n"); 
	stringBuffer.append("setWaitHint();\n"); 
	stringBuffer.append("}\n");

	stringBuffer.append("function clearWaitHint() {\n"); 
	// Replaces the progress image with the account label and clears the text cell; htmlFooter
	// calls this once the page body is printed.
	stringBuffer.append("document.getElementById('waitHintImgID').innerHTML = 'AWS Account Number "+amazonActualUserSignatureFingerprint+"';\n");
	stringBuffer.append("document.getElementById('waitHintTxtID').innerHTML = '&nbsp;';\n"); 
	stringBuffer.append("}\n"); 

	stringBuffer.append("function PopupCloudWindow(targetB64) {\n"); 
	stringBuffer.append("F = window.open(\"/syteto/webadmininterface/GenericRedirectWeblet?targetB64=\" + targetB64, \""+PRX_EC2_GUI_USER_ACCOUNT+System.currentTimeMillis()+"\", \"width=1100,height=700,resizable=yes,scrollbars=yes,menubar=yes,status=yes,toolbar=yes,location=yes\");\n"); 
	stringBuffer.append("}\n"); 

	// Reads the remaining seconds from the span, lowers them by one every second, and at zero
	// shows the wait hint, disables the Continue button and submits instanceLaunchContinueForm.
	stringBuffer.append("function countdownWaitInstanceReady() {\n"); 
	stringBuffer.append("downsec = document.getElementById('countdownID').innerHTML;\n"); 
	stringBuffer.append("if (downsec > 0) {\n"); 
	stringBuffer.append("  downsec--;\n"); 
	stringBuffer.append("  document.getElementById('countdownID').innerHTML = downsec;\n");
	stringBuffer.append("  window.setTimeout(\"countdownWaitInstanceReady()\", 1000);\n"); 
	stringBuffer.append("  }\n"); 
	stringBuffer.append("else {\n"); 
	stringBuffer.append("  setWaitHint()\n"); 
	stringBuffer.append("  document.instanceLaunchContinueForm.submitButton.disabled = true;\n"); 
	stringBuffer.append("  document.instanceLaunchContinueForm.submit();\n"); 
	stringBuffer.append("  }\n"); 
	stringBuffer.append("}\n"); 

	stringBuffer.append("// -->\n"); 
	stringBuffer.append("</script>\n"); 
	// The common header is printed first and the script block right after it, so the functions
	// exist before any form that calls them.
	WebAdminLib.printWebletHtmlHeader(request, response, "Pure Cloud"); 
	response.print(stringBuffer.toString()); 
	
	response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>"); 
	response.println("<TD NOWRAP>"+WebAdminLib.formatLogoAndTitle("ZebraTester Pure Cloud - Manage EC2 Data Disks and GUI Instances")+"</TD>"); 
	response.println("<TD NOWRAP WIDTH=100% ALIGN=RIGHT>"); 
		response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>"); 
		response.println("<TR>"); 
		response.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupHelp()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/help.gif\" WIDTH=31 HEIGHT=19 BORDER=0 TITLE=\"Help\"></A></TD>"); 
		response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=16 HEIGHT=1></TD>"); 
		// Refresh reloads the page with only selectedEndpoint, so no action runs and the full
		// listing is drawn again.
		response.println("<TD ALIGN=CENTER><A HREF=\""+request.getRequest()+"?selectedEndpoint="+Lib.toHtmlText(selectedEndpoint)+"\" onclick=\"setWaitHint();\"><IMG SRC=\"/syteto/webadmininterface/htdocs/reload.gif\" TITLE=\"Refresh\" WIDTH=20 HEIGHT=15 BORDER=0></A></TD>"); 
		response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>"); 
		response.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupWindowClose()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/close.gif\" TITLE=\"Close\" WIDTH=18 HEIGHT=18 BORDER=0></A></TD>"); 
		response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>"); 
		response.println("</TR>"); 
		response.println("<TR><TD COLSPAN=6><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=2></TD></TR>"); 
		response.println("<TR>"); 
		response.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Help</SPAN></TD>"); 
		response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=16 HEIGHT=1></TD>"); 
		response.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Refresh</SPAN></TD>"); 
		response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>"); 
		response.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Close</SPAN></TD>"); 
		response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>"); 
		response.println("</TR>"); 
		response.println("</TABLE>"); 
	response.println("</TD>"); 
	response.println("</TR></TABLE>"); 
	response.println("<HR class=\"almostBlackHR\">");
	}


/**
 * Ends every page: runs clearWaitHint once the content is printed, then prints the common footer.
 * Requires the page to contain the wait-hint cells printed in execute.
 */
private void htmlFooter(HttpResponse response) {
    // wait hint
    response.println("<script type=\"text/javascript\">");
    response.println("<!--");
    response.println("clearWaitHint();");
    response.println("// -->");
    response.println("</script>");
	WebAdminLib.printHtmlFooter(response);
	}


/**
 * Returns " SELECTED" for true and an empty string for false; the leading space lets the result be
 * appended directly inside a tag.
 */
private static String selected(boolean flag) {
	if (flag) {
		return " SELECTED"; 
		}
	return ""; 
	}


/**
 * Returns " CHECKED" for true and an empty string for false, e.g. checked(true) adds CHECKED to
 * the SSH box of a Linux launch form.
 */
private static String checked(boolean flag) {
	if (flag) {
		return " CHECKED"; 
		}
	return ""; 
	}


/**
 * Returns " DISABLED" for true and an empty string for false; a disabled checkbox is not submitted
 * with the form.
 */
private static String disabled(boolean flag) {
	if (flag) {
		return " DISABLED"; 
		}
	return ""; 
	}


/**
 * True when the lower-cased name contains any lower-cased pattern from ProxySnifferSettings as a
 * substring; an empty pattern array gives false for every name.
 */
public boolean isCompatibleAmi(String checkAmiName) {
	for (int i=0; i<ProxySnifferSettings.PRX_EC2_GUI_COMPATIBLE_MANIFEST_VERSION_PATTERN.length; i++) {
		if (checkAmiName.toLowerCase().indexOf(ProxySnifferSettings.PRX_EC2_GUI_COMPATIBLE_MANIFEST_VERSION_PATTERN[i].toLowerCase()) != -1) {
			return true; 
			}
		}
	return false; 
	}


/**
 * Null keys are rejected, and so are keys that are demo-only, bound to a host, not SSL-enabled, or
 * never expiring. doLaunchInstance also requires key.isFormalValid(), while the launch form uses
 * this test alone to decide whether to prefill the loaded key.
 */
static public boolean isFormalValidProfessionalGuiCloudLicense(Key key) {
	if (key == null) {
		return false;
		}
	else if (key.isOnlyDemo() || key.isBoundToHost() || !key.isSslEnabled() || key.neverExpires()) {
		return false;
		}
	return true;
	}

}
