/*
 * Stand-in for the Amazon EC2 and IAM query APIs (the cloud service that the web admin's EC2 screens,
 * syteto.webadmininterface.EC2GUIVolumesWeblet and EC2SelectAmiWeblet, call through the AWS SDK),
 * which can't be had here. A small HTTP endpoint on 127.0.0.1 that takes the SDK's form posts
 * (Action=...&...) and answers them from its own in-memory state with the XML replies of the EC2
 * query protocol (errors as <Response><Errors>, HTTP 400). Each region is a path:
 * http://127.0.0.1:<port>/<region>; the root path is us-east-1 and also answers IAM GetUser.
 * It starts with two regions, the product's data disk snapshots, GUI and load generator AMIs and one
 * data disk volume in us-east-1. Instances run at once and keep running until terminated.
 * Start: java -cp target/prxsniff.jar standin.ec2.EC2QueryApiStandIn [port (8773)]
 * then set endpoint and iamEndpoint in EC2Config.dat (runtime data directory) to http://127.0.0.1:<port>/
 */
package standin.ec2;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import syteto.webadmininterface.EC2ConfigWeblet;
import syteto.webadmininterface.EC2GUIVolumesWeblet;

public class EC2QueryApiStandIn implements HttpHandler {

	static final String[] REGIONS = { "us-east-1", "eu-west-1" };
	static final String ACCOUNT = "210987654321";
	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);

	/** an EC2 error reply */
	static class Ec2Error extends Exception {
		String code;
		Ec2Error(String code, String message) { super(message); this.code = code; }
	}

	// --- every resource is a table of its XML element values, plus "kind" and "region"; tags are kept as "tag.<key>"
	private final Vector<Hashtable<String, String>> resources = new Vector<Hashtable<String, String>>();
	private int port;
	private int nextId = 0x1000;

	public EC2QueryApiStandIn() {
		String owner = EC2ConfigWeblet.EC2_OWNER_LIST.get(0), gui = EC2GUIVolumesWeblet.PRX_EC2_GUI_AMI_PATTERN;
		for (int i = 0; i < REGIONS.length; i++) {
			String r = REGIONS[i];
			String ntfs = add(r, "snapshot", "snapshotId", id("snap"), "volumeId", "vol-ffffffff", "status", "completed", "startTime", now(), "progress", "100%", "ownerId", owner, "volumeSize", "10", "description", EC2GUIVolumesWeblet.PRX_EC2_SNAPSHOT_NTFS_10_DATADISK_DESCRIPTION).get("snapshotId");
			add(r, "snapshot", "snapshotId", id("snap"), "volumeId", "vol-ffffffff", "status", "completed", "startTime", now(), "progress", "100%", "ownerId", owner, "volumeSize", "20", "description", EC2GUIVolumesWeblet.PRX_EC2_SNAPSHOT_EXT3_20_DATADISK_DESCRIPTION);
			image(r, owner, gui + "-54-I-win64", null);
			image(r, owner, gui + "-54-I-linux64", null);
			image(r, owner, "loadgen-54-I-unlimitedVU-win64-ebs", null);
			image(r, owner, "loadgen-54-I-100vu-linux64", "prodcode" + i);
			image(r, owner, "loadgen-54-H-100vu-linux64", null);
			image(r, owner, "loadgen-53-A-100vu-linux64", null);
			if (i == 0)
				add(r, "volume", "volumeId", id("vol"), "size", "10", "snapshotId", ntfs, "availabilityZone", r + "a", "status", "available", "createTime", now());
		}
	}

	/** Starts the stand-in on 127.0.0.1:port (0 = a free port); stop it with server.stop(0). */
	public HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		this.port = server.getAddress().getPort();
		server.createContext("/", this);
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		int port = (args.length > 0) ? Integer.parseInt(args[0]) : 8773;
		new EC2QueryApiStandIn().start(port);
		System.out.println("EC2/IAM stand-in: http://127.0.0.1:" + port + "/ (regions " + String.join(", ", REGIONS) + ")");
	}

	/**
	 * No signature or credentials are checked here. EC2 and IAM reject requests that aren't signed
	 * with valid AWS credentials, but this handler answers any form post.
	 */
	public void handle(HttpExchange ex) throws IOException {
		Hashtable<String, String> p = new Hashtable<String, String>();
		String query = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		if (ex.getRequestURI().getRawQuery() != null)
			query += "&" + ex.getRequestURI().getRawQuery();
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		String region = ex.getRequestURI().getPath().replace("/", "");
		if (region.length() == 0)
			region = REGIONS[0];
		String action = p.containsKey("Action") ? p.get("Action") : "", answer;
		int status = 200;
		synchronized (this) {
			try {
				answer = "<" + action + "Response xmlns=\"" + ("GetUser".equals(action) ? "https://iam.amazonaws.com/doc/2010-05-08/" : "http://ec2.amazonaws.com/doc/2016-11-15/") + "\">"
						+ answer(action, region, p) + "<requestId>" + id("req") + "</requestId></" + action + "Response>";
			}
			catch (Ec2Error err) {
				status = 400;
				answer = "<Response><Errors><Error><Code>" + err.code + "</Code><Message>" + esc(err.getMessage()) + "</Message></Error></Errors><RequestID>" + id("req") + "</RequestID></Response>";
			}
		}
		byte[] b = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + answer).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/xml;charset=UTF-8");
		ex.sendResponseHeaders(status, b.length);
		OutputStream out = ex.getResponseBody();
		out.write(b);
		out.close();
	}

	// --- the reply body of one action
	private String answer(String action, String region, Hashtable<String, String> p) throws Ec2Error {
		StringBuilder sb = new StringBuilder();
		// Always answers with the fixed user standin, whatever credentials were sent, while IAM
		// returns the user whose credentials signed the request.
		if (action.equals("GetUser"))
			return "<GetUserResult><User><Path>/</Path><UserName>standin</UserName><UserId>" + ACCOUNT + "</UserId><Arn>arn:aws:iam::" + ACCOUNT + ":user/standin</Arn><CreateDate>" + now() + "</CreateDate></User></GetUserResult>";
		else if (action.equals("DescribeRegions")) {
			for (String r : REGIONS)
				sb.append("<item><regionName>" + r + "</regionName><regionEndpoint>http://127.0.0.1:" + port + "/" + r + "</regionEndpoint></item>");
			return "<regionInfo>" + sb + "</regionInfo>";
		}
		else if (action.equals("DescribeAvailabilityZones")) {
			for (String z : new String[] { "a", "b" })
				sb.append("<item><zoneName>" + region + z + "</zoneName><zoneState>available</zoneState><regionName>" + region + "</regionName></item>");
			return "<availabilityZoneInfo>" + sb + "</availabilityZoneInfo>";
		}
		else if (action.equals("DescribeSnapshots")) {
			// Owner values are compared literally with ownerId, so aliases EC2 accepts, such as
			// self or amazon, match nothing here. Filter.N parameters are ignored in this and
			// every other Describe action.
			for (Hashtable<String, String> s : select(region, "snapshot", "ownerId", list(p, "Owner")))
				sb.append("<item>" + el(s, "snapshotId", "volumeId", "status", "startTime", "progress", "ownerId", "volumeSize", "description") + "</item>");
			return "<snapshotSet>" + sb + "</snapshotSet>";
		}
		else if (action.equals("DescribeImages")) {
			for (Hashtable<String, String> i : select(region, "image", "imageOwnerId", list(p, "Owner"))) {
				String code = (i.get("productCode") == null) ? "" : "<productCodes><item><productCode>" + i.get("productCode") + "</productCode><type>marketplace</type></item></productCodes>";
				sb.append("<item>" + el(i, "imageId", "imageLocation", "imageState", "imageOwnerId", "isPublic", "name") + code + "</item>");
			}
			return "<imagesSet>" + sb + "</imagesSet>";
		}
		else if (action.equals("DescribeVolumes")) {
			Vector<String> ids = list(p, "VolumeId");
			for (String id : ids)
				find(region, "volume", id);
			for (Hashtable<String, String> v : select(region, "volume", "volumeId", ids))
				sb.append(volume(v));
			return "<volumeSet>" + sb + "</volumeSet>";
		}
		else if (action.equals("DescribeInstances")) {
			Vector<String> ids = list(p, "InstanceId");
			for (String id : ids)
				find(region, "instance", id);
			for (Hashtable<String, String> i : select(region, "instance", "instanceId", ids))
				sb.append("<item>" + reservation(region, i) + "</item>");
			return "<reservationSet>" + sb + "</reservationSet>";
		}
		else if (action.equals("DescribeSecurityGroups")) {
			Vector<String> names = list(p, "GroupName");
			for (String name : names)
				find(region, "group", name);
			for (Hashtable<String, String> g : select(region, "group", "groupName", names)) {
				StringBuilder perms = new StringBuilder();
				// All ranges of a group share its single cidrIp, which each
				// AuthorizeSecurityGroupIngress with CidrIp replaces, whereas EC2 keeps the CIDR
				// ranges of each rule apart.
				for (String range : g.get("ports").split(",")) {
					if (range.length() > 0)
						perms.append("<item><ipProtocol>tcp</ipProtocol><fromPort>" + range.split("-")[0] + "</fromPort><toPort>" + range.split("-")[1] + "</toPort><ipRanges><item><cidrIp>" + esc(g.get("cidrIp")) + "</cidrIp></item></ipRanges></item>");
				}
				sb.append("<item>" + el(g, "ownerId", "groupId", "groupName", "groupDescription") + "<ipPermissions>" + perms + "</ipPermissions></item>");
			}
			return "<securityGroupInfo>" + sb + "</securityGroupInfo>";
		}
		else if (action.equals("CreateVolume")) {
			// Volumes can only come from a snapshot here: without SnapshotId, find throws
			// InvalidSnapshot.NotFound. The size is always the snapshot's and any Size parameter
			// is ignored, while EC2 also creates empty volumes from Size alone and lets Size
			// exceed the snapshot.
			Hashtable<String, String> s = find(region, "snapshot", p.get("SnapshotId"));
			zone(region, p.get("AvailabilityZone"));
			Hashtable<String, String> v = add(region, "volume", "volumeId", id("vol"), "size", s.get("volumeSize"), "snapshotId", s.get("snapshotId"), "availabilityZone", p.get("AvailabilityZone"), "status", "available", "createTime", now());
			// The reply says creating, but the stored volume is already available, so the next
			// DescribeVolumes shows it ready without the creating phase EC2 goes through.
			return el(v, "volumeId", "size", "snapshotId", "availabilityZone") + "<status>creating</status>" + el(v, "createTime");
		}
		else if (action.equals("CreateTags")) {
			Vector<Hashtable<String, String>> tagged = new Vector<Hashtable<String, String>>();
			for (String id : list(p, "ResourceId"))
				tagged.addElement(find(region, null, id));
			for (int i = 1; p.containsKey("Tag." + i + ".Key"); i++) {
				for (Hashtable<String, String> r : tagged)
					r.put("tag." + p.get("Tag." + i + ".Key"), p.containsKey("Tag." + i + ".Value") ? p.get("Tag." + i + ".Value") : "");
			}
		}
		else if (action.equals("DeleteVolume")) {
			Hashtable<String, String> v = find(region, "volume", p.get("VolumeId"));
			if (v.get("instanceId") != null)
				throw new Ec2Error("VolumeInUse", "Volume " + p.get("VolumeId") + " is currently attached to " + v.get("instanceId"));
			resources.removeElement(v);
		}
		else if (action.equals("CreateSecurityGroup")) {
			String name = p.get("GroupName");
			if (select(region, "group", "groupName", list(name)).size() > 0)
				throw new Ec2Error("InvalidGroup.Duplicate", "The security group '" + name + "' already exists");
			Hashtable<String, String> g = add(region, "group", "groupId", id("sg"), "groupName", name, "groupDescription", p.get("GroupDescription"), "ownerId", ACCOUNT, "ports", "", "cidrIp", "0.0.0.0/0");
			return "<return>true</return>" + el(g, "groupId");
		}
		else if (action.equals("AuthorizeSecurityGroupIngress")) {
			Hashtable<String, String> g = find(region, "group", p.get("GroupName"));
			g.put("ports", g.get("ports") + (g.get("ports").length() > 0 ? "," : "") + p.get("FromPort") + "-" + p.get("ToPort"));
			if (p.get("CidrIp") != null)
				g.put("cidrIp", p.get("CidrIp"));
		}
		else if (action.equals("DeleteSecurityGroup")) {
			Hashtable<String, String> g = find(region, "group", p.get("GroupName"));
			for (Hashtable<String, String> i : select(region, "instance", "groupName", list(g.get("groupName")))) {
				if (!i.get("name").equals("terminated"))
					throw new Ec2Error("DependencyViolation", "resource " + g.get("groupId") + " has a dependent object");
			}
			resources.removeElement(g);
		}
		else if (action.equals("RunInstances")) {
			find(region, "image", p.get("ImageId"));
			Vector<String> groups = list(p, "SecurityGroup");
			for (String group : groups)
				find(region, "group", group);
			String zone = p.containsKey("Placement.AvailabilityZone") ? p.get("Placement.AvailabilityZone") : region + "a";
			zone(region, zone);
			Hashtable<String, String> i = add(region, "instance", "instanceId", id("i"), "imageId", p.get("ImageId"), "name", "running", "dnsName", "127.0.0.1", "instanceType", p.containsKey("InstanceType") ? p.get("InstanceType") : "m1.small",
					"launchTime", now(), "availabilityZone", zone, "groupName", groups.size() > 0 ? groups.elementAt(0) : "default", "reservationId", id("r"));
			i.put("name", "pending");
			String reply = reservation(region, i);
			i.put("name", "running");
			return reply;
		}
		else if (action.equals("AttachVolume")) {
			Hashtable<String, String> v = find(region, "volume", p.get("VolumeId")), i = find(region, "instance", p.get("InstanceId"));
			if (v.get("instanceId") != null)
				throw new Ec2Error("VolumeInUse", "vol " + v.get("volumeId") + " is already attached to an instance");
			if (!v.get("availabilityZone").equals(i.get("availabilityZone")))
				throw new Ec2Error("InvalidVolume.ZoneMismatch", "The volume is not in the same availability zone as instance");
			v.put("instanceId", i.get("instanceId"));
			v.put("device", p.get("Device"));
			v.put("attachTime", now());
			// The volume counts as attached at once, so the attaching state in the reply is never
			// seen in DescribeVolumes, unlike EC2.
			v.put("status", "in-use");
			return el(v, "volumeId", "instanceId", "device") + "<status>attaching</status>" + el(v, "attachTime");
		}
		else if (action.equals("RebootInstances") || action.equals("TerminateInstances")) {
			for (String id : list(p, "InstanceId")) {
				Hashtable<String, String> i = find(region, "instance", id);
				if (action.equals("RebootInstances"))
					continue;
				// The reply reports shutting-down, but the instance is stored as terminated at
				// once and its volumes are detached and kept. This skips the shutting-down phase
				// that EC2 shows in later describes.
				sb.append("<item><instanceId>" + id + "</instanceId><currentState><code>32</code><name>shutting-down</name></currentState><previousState>" + state(i.get("name")) + "</previousState></item>");
				i.put("name", "terminated");
				i.put("dnsName", "");
				for (Hashtable<String, String> v : select(region, "volume", "instanceId", list(id))) {
					v.remove("instanceId");
					v.put("status", "available");
				}
			}
			return action.equals("RebootInstances") ? "<return>true</return>" : "<instancesSet>" + sb + "</instancesSet>";
		}
		else
			throw new Ec2Error("InvalidAction", "The action " + action + " is not valid for this web service.");
		return "<return>true</return>";
	}

	// --- XML of a volume, and of an instance in its reservation
	private String volume(Hashtable<String, String> v) {
		String attachment = (v.get("instanceId") == null) ? "" : "<item>" + el(v, "volumeId", "instanceId", "device") + "<status>attached</status>" + el(v, "attachTime") + "<deleteOnTermination>false</deleteOnTermination></item>";
		return "<item>" + el(v, "volumeId", "size", "snapshotId", "availabilityZone", "status", "createTime") + "<attachmentSet>" + attachment + "</attachmentSet>" + tags(v) + "</item>";
	}

	private String reservation(String region, Hashtable<String, String> i) {
		StringBuilder devices = new StringBuilder();
		for (Hashtable<String, String> v : select(region, "volume", "instanceId", list(i.get("instanceId"))))
			devices.append("<item><deviceName>" + esc(v.get("device")) + "</deviceName><ebs>" + el(v, "volumeId") + "<status>attached</status>" + el(v, "attachTime") + "<deleteOnTermination>false</deleteOnTermination></ebs></item>");
		String group = "<groupSet><item><groupName>" + esc(i.get("groupName")) + "</groupName></item></groupSet>";
		return el(i, "reservationId") + "<ownerId>" + ACCOUNT + "</ownerId>" + group + "<instancesSet><item>" + el(i, "instanceId", "imageId") + "<instanceState>" + state(i.get("name")) + "</instanceState>"
				+ el(i, "dnsName", "instanceType", "launchTime") + "<placement>" + el(i, "availabilityZone") + "</placement>" + group + "<blockDeviceMapping>" + devices + "</blockDeviceMapping>" + tags(i) + "</item></instancesSet>";
	}

	private static String state(String name) {
		int code = name.equals("pending") ? 0 : name.equals("running") ? 16 : name.equals("shutting-down") ? 32 : 48;
		return "<code>" + code + "</code><name>" + name + "</name>";
	}

	private static String tags(Hashtable<String, String> r) {
		StringBuilder sb = new StringBuilder();
		for (Enumeration<String> e = r.keys(); e.hasMoreElements(); ) {
			String k = e.nextElement();
			if (k.startsWith("tag."))
				sb.append("<item><key>" + esc(k.substring(4)) + "</key><value>" + esc(r.get(k)) + "</value></item>");
		}
		return "<tagSet>" + sb + "</tagSet>";
	}

	private static String el(Hashtable<String, String> r, String... names) {
		StringBuilder sb = new StringBuilder();
		for (String n : names) {
			if (r.get(n) != null)
				sb.append("<" + n + ">" + esc(r.get(n)) + "</" + n + ">");
		}
		return sb.toString();
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	// --- state

	private Hashtable<String, String> add(String region, String kind, String... values) {
		Hashtable<String, String> r = new Hashtable<String, String>();
		r.put("kind", kind);
		r.put("region", region);
		for (int i = 0; i < values.length; i += 2)
			r.put(values[i], values[i + 1]);
		resources.addElement(r);
		return r;
	}

	private void image(String region, String owner, String name, String productCode) {
		Hashtable<String, String> i = add(region, "image", "imageId", id("ami"), "imageLocation", owner + "/" + name, "imageState", "available", "imageOwnerId", owner, "isPublic", "true", "name", name);
		if (productCode != null)
			i.put("productCode", productCode);
	}

	/** the resources of a kind in a region whose field is one of the values (all of them for no values) */
	private Vector<Hashtable<String, String>> select(String region, String kind, String field, Vector<String> values) {
		Vector<Hashtable<String, String>> v = new Vector<Hashtable<String, String>>();
		for (Hashtable<String, String> r : resources) {
			if (r.get("region").equals(region) && r.get("kind").equals(kind) && (values.size() == 0 || values.contains(r.get(field))))
				v.addElement(r);
		}
		return v;
	}

	/** a resource by its ID (a security group by its name); kind null = any kind */
	private Hashtable<String, String> find(String region, String kind, String id) throws Ec2Error {
		for (Hashtable<String, String> r : resources) {
			if (r.get("region").equals(region) && (kind == null || r.get("kind").equals(kind)) && (id != null && id.equals(r.get(r.get("kind").equals("group") ? "groupName" : r.get("kind") + "Id"))))
				return r;
		}
		String what = (kind == null) ? "ID" : kind.equals("group") ? "Group" : kind.equals("image") ? "AMIID" : kind.equals("instance") ? "InstanceID" : Character.toUpperCase(kind.charAt(0)) + kind.substring(1);
		throw new Ec2Error("Invalid" + what + ".NotFound", "The " + kind + " '" + id + "' does not exist");
	}

	private void zone(String region, String zone) throws Ec2Error {
		if (zone == null || !zone.startsWith(region) || zone.length() != region.length() + 1 || "ab".indexOf(zone.charAt(region.length())) < 0)
			throw new Ec2Error("InvalidZone.NotFound", "Invalid availability zone: [" + zone + "]");
	}

	/** the values of the parameters name.1, name.2, ... */
	private static Vector<String> list(Hashtable<String, String> p, String name) {
		Vector<String> v = new Vector<String>();
		for (int i = 1; p.containsKey(name + "." + i); i++)
			v.addElement(p.get(name + "." + i));
		return v;
	}

	private static Vector<String> list(String value) {
		Vector<String> v = new Vector<String>();
		v.addElement(value);
		return v;
	}

	private String id(String prefix) {
		return prefix + "-" + Integer.toHexString(nextId++) + "0000";
	}

	private static String now() {
		return TIME.format(Instant.now());
	}

}
