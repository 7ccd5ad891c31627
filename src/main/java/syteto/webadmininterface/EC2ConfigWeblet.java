package syteto.webadmininterface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import com.amazonaws.services.ec2.model.Region;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.utils.EC2Config;
import syteto.utils.Lib;

/**
 * The EC2 configuration window of the exec agent network configuration: shows and saves
 * (?action=save) the access settings of EC2Config.dat that the EC2 screens use. Also holds the EC2
 * region helpers and the AMI owner list that the EC2 screens share.
 */
public class EC2ConfigWeblet implements HttpdWebletInterface {

	/** form field names and labels of the settings, in the order shown */
	private static final String[][] SETTINGS = { { "awsAccessKeyId", "AWS Access Key ID" }, { "awsSecretKey", "AWS Secret Key" },
		{ "endpoint", "EC2 Endpoint" }, { "iamEndpoint", "IAM Endpoint" }, { "proxyHost", "Proxy Host" }, { "proxyPort", "Proxy Port" },
		{ "proxyAuthUsername", "Proxy Auth. Username" }, { "proxyAuthPassword", "Proxy Auth. Password" } };

	/** The AWS accounts that publish the load generator and GUI AMIs and the data disk snapshots. */
	public static final ArrayList<String> EC2_OWNER_LIST = new ArrayList<String>(Arrays.asList("123456789012"));

	private static final String[][] REGION_CITIES = {
		{ "us-east-1", "N. Virginia" }, { "us-east-2", "Ohio" }, { "us-west-1", "N. California" }, { "us-west-2", "Oregon" },
		{ "ca-central-1", "Canada" }, { "eu-west-1", "Ireland" }, { "eu-west-2", "London" }, { "eu-central-1", "Frankfurt" },
		{ "ap-southeast-1", "Singapore" }, { "ap-southeast-2", "Sydney" }, { "ap-northeast-1", "Tokyo" },
		{ "ap-northeast-2", "Seoul" }, { "ap-south-1", "Mumbai" }, { "sa-east-1", "Sao Paulo" } };

	public void execute(HttpRequest req, HttpResponse rsp, HttpdProperties cfg) throws Exception {
		String action = req.getParameterString("action");
		EC2Config c = EC2Config.readFromFile();
		String message = "";
		if (action.equalsIgnoreCase("save")) {
			int proxyPort = req.getParameterAsInt("proxyPort");
			if (req.getParameter("useProxy") != null && (proxyPort <= 0 || proxyPort >= 65536)) {
				message = "<B><FONT COLOR=\"RED\">Input Error: the Proxy Port must be a number from 1 to 65535</FONT></B>";
			} else {
				c.awsAccessKeyId = req.getParameterString("awsAccessKeyId").trim();
				c.awsSecretKey = req.getParameterString("awsSecretKey").trim();
				c.endpoint = req.getParameterString("endpoint").trim();
				c.iamEndpoint = req.getParameterString("iamEndpoint").trim();
				c.useProxy = req.getParameter("useProxy") != null;
				c.proxyHost = req.getParameterString("proxyHost").trim();
				c.proxyPort = proxyPort;
				c.proxyAuthUsername = req.getParameterString("proxyAuthUsername");
				c.proxyAuthPassword = req.getParameterString("proxyAuthPassword");
				c.writeToFile();
				message = "<B>EC2 Configuration saved</B>";
			}
		}

		WebAdminLib.printWebletHtmlHeader(req, rsp, "EC2 Configuration");
		rsp.println(WebAdminLib.formatLogoAndTitle("EC2 Configuration") + "<BR>");
		rsp.println("<HR class=\"almostBlackHR\">");
		if (message.length() > 0) rsp.println(message + "<BR>&nbsp;<BR>");
		String[] values = { c.awsAccessKeyId, c.awsSecretKey, c.endpoint, c.iamEndpoint, c.proxyHost, "" + c.proxyPort, c.proxyAuthUsername, c.proxyAuthPassword };
		rsp.println("<FORM style=\"display: inline\" ACTION=\"" + req.getRequest() + "\" METHOD=\"POST\">");
		rsp.println("<INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"save\">");
		rsp.println("<TABLE BORDER=0 CELLPADDING=2 CELLSPACING=1>");
		for (int i = 0; i < SETTINGS.length; i++) {
			if (i == 4)
				rsp.println("<TR BGCOLOR=\"#DDDDDD\"><TD NOWRAP>&nbsp;Use Proxy&nbsp;</TD><TD NOWRAP><INPUT TYPE=CHECKBOX NAME=\"useProxy\" VALUE=\"1\"" + (c.useProxy ? " CHECKED" : "") + "></TD></TR>");
			String type = SETTINGS[i][0].endsWith("SecretKey") || SETTINGS[i][0].endsWith("Password") ? "PASSWORD" : "TEXT";
			rsp.println("<TR BGCOLOR=\"#DDDDDD\"><TD NOWRAP>&nbsp;" + SETTINGS[i][1] + "&nbsp;</TD><TD NOWRAP><INPUT TYPE=" + type + " SIZE=60 MAXLENGTH=500 NAME=\"" + SETTINGS[i][0] + "\" VALUE=\"" + Lib.toHtmlText(values[i]) + "\"></TD></TR>");
		}
		rsp.println("</TABLE>");
		rsp.println("<INPUT TYPE=SUBMIT VALUE=\"Save\" style=\"margin-top:8px\">");
		rsp.println("</FORM>");
		WebAdminLib.printHtmlFooter(rsp);
	}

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
