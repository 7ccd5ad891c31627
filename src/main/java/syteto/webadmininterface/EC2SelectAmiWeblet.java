/*
 * Renders a popup HTML page listing the machine images that a fixed list of owners offers in one
 * EC2 region, so the user can pick an image and send its ID to the launch form of the window that
 * opened the popup. execute reads the request parameters and the saved EC2 configuration, then
 * builds one AWS client. It uses that client first to turn the requested endpoint into a region
 * name, then points it at that region to fetch images, and shuts it down before writing the table.
 * Images are filtered by state, by location text and, optionally, by version tags; the static
 * helpers format or classify image location strings.
 */
package syteto.webadmininterface;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.ec2.AmazonEC2Client;
import com.amazonaws.services.ec2.model.DescribeImagesRequest;
import com.amazonaws.services.ec2.model.DescribeImagesResult;
import com.amazonaws.services.ec2.model.DescribeRegionsResult;
import com.amazonaws.services.ec2.model.Image;
import com.amazonaws.services.ec2.model.ProductCode;
import com.amazonaws.services.ec2.model.Region;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.proxysniffer.ProxySnifferSettings;
import syteto.utils.Base64Encoder;
import syteto.utils.EC2Config;
import syteto.utils.Lib;

import java.io.IOException;
import java.util.StringTokenizer;

/**
 * This Weblet displays a list of available EC2 load generator AMIs
 * of the selected region. Clicking on an AMI ID passes it to the
 * launch form of the opener window.
 */
public class EC2SelectAmiWeblet implements HttpdWebletInterface {

    public EC2SelectAmiWeblet() {
    }

    /**
     * Writes the whole page in a fixed order: header with scripts, version-filter form, then the
     * image table. An endpoint that matches no region aborts with IllegalArgumentException before
     * any HTML is written.
     */
    @Override
    public void execute(HttpRequest rq, HttpResponse rp, HttpdProperties properties) throws Exception {

        // Stays false when no key is loaded; when true, images without a product code are listed
        // greyed out and cannot be clicked.
        boolean isOnlyDemo = false;
        if (ProxySnifferSettings.key != null) {
            isOnlyDemo = ProxySnifferSettings.key.isOnlyDemo();
        }

        // get parameters
        String selectedEndpoint = rq.getParameterString("selectedEndpoint");
        // Only the value "exact" (any case) turns on version filtering, so "any" or any unknown
        // value lists every version; an unknown value also leaves both radio buttons unchecked.
        String selectPrxVersion = rq.getParameterString("selectPrxVersion");
        // An empty parameter, as on the first opening of the popup, falls back to exact filtering.
        if (selectPrxVersion.length() == 0) {
            // this is the default
            selectPrxVersion = "exact";
        }

        // Load EC2 configuration:
        EC2Config ec2config = EC2Config.readFromFile();

        // setup AWS access
        BasicAWSCredentials credentials = new BasicAWSCredentials(ec2config.getAwsAccessKeyId(), ec2config.getAwsSecretKey());
        // Both timeouts are 2*60*1000 = 120,000 ms, so a slow call to AWS can block the request
        // for up to two minutes per connect or read.
        ClientConfiguration clientConfiguration = new ClientConfiguration();
        clientConfiguration.setConnectionTimeout(2*60*1000);
        clientConfiguration.setSocketTimeout(2*60*1000);
        if (ec2config.getUseProxy()) {
            clientConfiguration.setProxyHost(ec2config.getProxyHost());
            clientConfiguration.setProxyPort(ec2config.getProxyPort());
            // Username and password are applied independently; an empty value leaves that part of
            // the proxy login unset.
            if (ec2config.getProxyAuthUsername().length() > 0) {
                clientConfiguration.setProxyUsername(ec2config.getProxyAuthUsername());
            }
            if (ec2config.getProxyAuthPassword().length() > 0) {
                clientConfiguration.setProxyPassword(ec2config.getProxyAuthPassword());
            }
        }

        AmazonEC2Client amazonEC2Client = new AmazonEC2Client(credentials, clientConfiguration);
        // The configured endpoint is used only for the region lookup below; the client is
        // re-pointed once the selected region is known.
        amazonEC2Client.setEndpoint(ec2config.getEndpoint());

        // get region title
        String selectedRegionTitle = "???";
        String regionEndpoint = null;
        // Passing a zero-length array to toArray makes the list allocate a correctly typed Region
        // array of its own size.
        DescribeRegionsResult rsDescribeRegions = amazonEC2Client.describeRegions();
        Region[] rgx = new Region[0];
        Region[] allRegions = rsDescribeRegions.getRegions().toArray(rgx);
        EC2ConfigWeblet.sortEC2RegionsByRegionNameReverse(allRegions);
        // The lookup stops at the first region whose endpoint equals the parameter ignoring case,
        // so after the sort a duplicate endpoint resolves to the earlier entry.
        for (int i=0; i<allRegions.length; i++) {
            if (allRegions[i].getEndpoint().equalsIgnoreCase(selectedEndpoint)) {
                selectedRegionTitle = allRegions[i].getRegionName();
                regionEndpoint = allRegions[i].getEndpoint();
                break;
            }
        }
        // The client is shut down before throwing so the aborted request does not leave it open.
        if (regionEndpoint == null) {
            amazonEC2Client.shutdown();
            throw new IllegalArgumentException("Unknown EC2 region endpoint: " + selectedEndpoint);
        }
        // From here on describeImages queries the region the user chose, not the configured
        // default.
        amazonEC2Client.setEndpoint(regionEndpoint);

        // Stripping the leading character leaves "5.4-I"; splitting on '.' and '-' gives the
        // tokens "5", "4" and "I". These feed the radio label "5.4-I" and the exact-filter
        // template "54-i". Fewer than three tokens would make nextToken throw
        // NoSuchElementException.
        String str = "V5.4-I".substring(1);  // without 'V'
        StringTokenizer st = new StringTokenizer(str, ".-");
        String actualProxySnifferVersionMajor = st.nextToken();
        String actualProxySnifferVersionMinor = st.nextToken();
        String actualProxySnifferVersionSub = st.nextToken();

        // Called only after the region lookup so the page title can show the resolved region name.
        htmlHeader(rq, rp, selectedEndpoint, selectedRegionTitle);
        rp.println("The following list shows the AMIs for all Load Generators available in the Amazon Cloud - "
                + "in the Datacenter Region '"+Lib.toHtmlText(selectedRegionTitle)+"'.<BR>");
        rp.println("Select the AMI by clicking on the <B>AMI ID</B>.<BR>");

        // display options from different prx versions
        rp.println("<FORM style=\"display: inline\" ACTION=\""+rq.getRequest()+"\" METHOD=\"POST\">");
        rp.println("<INPUT TYPE=HIDDEN NAME=\"selectedEndpoint\" VALUE=\""+Lib.toHtmlText(selectedEndpoint)+"\">");
        rp.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 style=\"margin-top:5px\">");
        rp.println("<TR>");
        String cmpVers = "";
        // Each compatible older version adds ", " plus its full version string to the label; an
        // empty list leaves only the current version.
        EC2oldCompatibleVersionItem[] oldVers = WebAdmin.oldCompatibleVersionList.getAllItems();
        for (int i=0; i<oldVers.length; i++) {
            cmpVers += ", " + oldVers[i].getFullVersionString();
        }
        rp.println("<TD NOWRAP><INPUT TYPE=RADIO NAME=\"selectPrxVersion\" VALUE=\"exact\"" + checked(selectPrxVersion.equalsIgnoreCase("exact")) + " onclick=\"this.form.submit();\"></TD>");
        rp.println("<TD NOWRAP>&nbsp;<B>Compatible to ZebraTester Version " + actualProxySnifferVersionMajor + "." + actualProxySnifferVersionMinor + "-" + actualProxySnifferVersionSub + cmpVers + "</B>&nbsp;&nbsp;&nbsp;&nbsp;</TD>");
        rp.println("<TD NOWRAP><INPUT TYPE=RADIO NAME=\"selectPrxVersion\" VALUE=\"any\"" + checked(selectPrxVersion.equalsIgnoreCase("any")) + " onclick=\"this.form.submit();\"></TD>");
        rp.println("<TD NOWRAP>&nbsp;All ZebraTester Versions (some AMIs may be incompatible)</TD>");
        rp.println("</TR>");
        rp.println("</TABLE>");
        rp.println("</FORM>");

        // get all available images (from ZebraTester only)
        DescribeImagesRequest describeImagesRequest = new DescribeImagesRequest();
        // Restricting owners keeps the result to images published by those accounts instead of
        // every public image in the region.
        describeImagesRequest.setOwners(EC2ConfigWeblet.EC2_OWNER_LIST);
        DescribeImagesResult describeImagesResult = amazonEC2Client.describeImages(describeImagesRequest);
        // This is the last AWS call, so the client is released here; the rest of the method works
        // only on the in-memory result.
        amazonEC2Client.shutdown();
        Image[] ix = new Image[0];
        Image[] allImages = describeImagesResult.getImages().toArray(ix);

        // prepare table header
        rp.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 class=\"blackBorderTable\" style=\"margin-top:10px\">");
        rp.println("<TR>");
        rp.println("<TD NOWRAP class=\"blackBorderBgBlue\"><B>AMI ID</B></TD>");
        rp.println("<TD NOWRAP class=\"blackBorderBgBlue\"><B>Manifest</B></TD>");
        rp.println("<TD NOWRAP class=\"blackBorderBgBlue\"><B>Product Code</B></TD>");
        rp.println("<TD NOWRAP class=\"blackBorderBgBlue\"><B>Licensing Information</B></TD>");
        rp.println("</TR>");

        // list the available load generator images (GUI images are skipped)
        for (int i=0; i<allImages.length; i++) {

            // Images in any state other than "available" are skipped silently.
            if (allImages[i].getState().equalsIgnoreCase("available")) {
                // A case-insensitive substring test drops every image whose location mentions the
                // GUI variant; only load generator images reach the table.
                if (allImages[i].getImageLocation().toLowerCase().indexOf("ZebraTesterGUI".toLowerCase()) == -1) {

                    // filter out loadgenerators for other PrxVersions (optional):
                    if (selectPrxVersion.equalsIgnoreCase("exact")) {
                        // Major and minor are joined without a dot, so version 5.4-I gives "54-i",
                        // which is searched for anywhere in the lowercased location.
                        String template = (actualProxySnifferVersionMajor + actualProxySnifferVersionMinor + "-" + actualProxySnifferVersionSub).toLowerCase();
                        if (allImages[i].getImageLocation().toLowerCase().indexOf(template) == -1) {
                            // check additionally if an older version is compatible
                            boolean isCompatible = false;
                            // Each older compatible version builds its own template the same way;
                            // the first one found in the location keeps the image, and no match
                            // skips it via continue.
                            for (int j=0; j<oldVers.length; j++) {
                                template = (oldVers[j].getCompatiblePrxMajorVersion() + oldVers[j].getCompatiblePrxMinorVersion() + "-" + oldVers[j].getCompatiblePrxSubVersion()).toLowerCase();
                                if (allImages[i].getImageLocation().toLowerCase().indexOf(template) >= 0) {
                                    isCompatible = true;
                                    break;
                                }
                            }
                            if (!isCompatible) {
                                continue;
                            }
                        }
                    }

                    // Product code presence decides three things below: whether the row is
                    // clickable in demo mode, what the product code column shows, and which
                    // licensing text appears.
                    boolean hasProductCode = false;
                    ProductCode[] pcx = new ProductCode[0];
                    ProductCode[] allProductCodes = allImages[i].getProductCodes().toArray(pcx);
                    if (allProductCodes.length > 0) {
                        hasProductCode = true;
                    }
                    rp.println("<TR>");

                    // Demo mode with an image that has no product code gives a grey row without a
                    // link, so the image cannot be chosen.
                    if (!hasProductCode && isOnlyDemo) {
                        rp.println("<TD NOWRAP class=\"blackBorderBlack\"><FONT COLOR=\"#888888\">" + Lib.toHtmlText(allImages[i].getImageId()) + "</FONT></TD>");
                        rp.println("<TD NOWRAP class=\"blackBorderBlack\"><FONT COLOR=\"#888888\">" + formatImageLocation(allImages[i].getImageLocation()) + "</FONT></TD>");
                    }
                    else {
                        // The link calls CopyAmiIdToParent, which htmlHeader defines, so the
                        // header must be written before any row.
                        rp.println("<TD NOWRAP class=\"blackBorderBlack\"><A HREF=\"javascript:CopyAmiIdToParent('" + allImages[i].getImageId() + "')\">" + Lib.toHtmlText(allImages[i].getImageId()) + "</A></TD>");
                        rp.println("<TD NOWRAP class=\"blackBorderBlack\">" + formatImageLocation(allImages[i].getImageLocation()) + "</TD>");
                    }
                    if (hasProductCode) {
                        rp.print("<TD NOWRAP class=\"blackBorderBlack\">");
                        // Several product codes are joined with ", " in one cell, each escaped
                        // separately.
                        for (int j=0; j<allProductCodes.length; j++) {
                            if (j > 0) {
                                rp.print(", ");
                            }
                            rp.print(Lib.toHtmlText(allProductCodes[j].getProductCodeId()));
                        }
                        rp.println("</TD>");
                    }
                    else {
                        // Prints three dashes as a placeholder when the image has no product code.
                        rp.println("<TD NOWRAP class=\"blackBorderBlack\">--" + "-" + "</TD>");
                    }
                    if (!hasProductCode) {
                        String text = "Upload of Temporary Site-License required";
                        // indexOf > 0 needs "-win64-" to start after the first character and is
                        // case-sensitive, so "-WIN64-" does not get the high-duty note.
                        if (allImages[i].getImageLocation().indexOf("-win64-") > 0) {
                            text += ", <B>high-duty load generator</B> (up to 10,000 VU)";
                        }
                        rp.println("<TD NOWRAP class=\"blackBorderBlack\">" + text + "</TD>");
                    }
                    else {
                        rp.println("<TD NOWRAP class=\"blackBorderBlack\">Can be instantly rented per hour</TD>");
                    }
                    rp.println("</TR>");
                }
            }
        }

        rp.println("</TABLE>");
        htmlFooter(rp);
    }

    /**
     * Besides the logo and toolbar, emits the JavaScript helpers that the rows and icons call.
     * CopyAmiIdToParent expects the opener page to hold a form named LaunchAmiForm with a
     * launchAmiID field; it fills the field, submits that form and closes the popup.
     */
    private void htmlHeader(HttpRequest rq, HttpResponse rp, String selectedEndpoint, String selectedRegionTitle) throws IOException {

        WebAdminLib.printWebletHtmlHeader(rq, rp, "Select Amazon AMI");

        rp.println("<script type=\"text/javascript\">");
        rp.println("<!--");
        rp.println("window.focus();");
        rp.println("function PopupWindowAboutProxySniffer() {");
        rp.println("F = window.open(\"/syteto/webadmininterface/PopupAboutProxySniffer\", \"About\", \"width=620,height=680,resizable=yes,scrollbars=yes\");");
        rp.println("}");
        rp.println("function PopupHelp() {");
        rp.println("F = window.open(\"/syteto/webadmininterface/htdocs/helpAmazonLoadGenerators.html\", \"Help\", \"width=590,height=590,resizable=yes,scrollbars=yes\");");
        rp.println("}");
        rp.println("function PopupNotImplemented() {");
        rp.println("F = window.open(\"/syteto/webadmininterface/htdocs/PopupNotImplemented.html\", \"NotImplemented\", \"width=400,height=200,resizable=yes\");");
        rp.println("}");
        rp.println("function PopupEC2() {");
        // Adding the current time in milliseconds to the window name makes each call open a fresh
        // window instead of reusing an earlier one.
        rp.println("F = window.open(\"/syteto/webadmininterface/GenericRedirectWeblet?targetB64=" + Base64Encoder.encodeForCGI("http://www.loadtest-vendor.example/ec2.html") + "\", \"EC2" + System.currentTimeMillis() + "\", \"width=1100,height=700,resizable=yes,scrollbars=yes,menubar=yes,status=yes,toolbar=yes,location=yes\");");
        rp.println("}");
        rp.println("function CopyAmiIdToParent(amiId) {");
        rp.println("opener.document.LaunchAmiForm.launchAmiID.value = amiId;");
        rp.println("opener.document.LaunchAmiForm.submit();");
        rp.println("PopupWindowClose();");
        rp.println("}");
        rp.println("function PopupWindowClose() {");
        // The opener gets focus back only if it still exists, and the popup then closes itself
        // either way.
        rp.println("if (window.opener && !window.opener.closed) window.opener.focus();");
        rp.println("window.close();");
        rp.println("}");
        rp.println("// -->");
        rp.println("</script>");

        rp.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
        // The title shows the escaped region name followed by whatever text
        // translateRegionToCityName returns for it.
        rp.println("<TD NOWRAP>" + WebAdminLib.formatLogoAndTitle("Select Amazon AMI - Region '" + Lib.toHtmlText(selectedRegionTitle) + "'" + EC2ConfigWeblet.translateRegionToCityName(selectedRegionTitle)) + "</TD>");
        rp.println("<TD NOWRAP WIDTH=100% ALIGN=RIGHT>");
        rp.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
        rp.println("<TR>");
        rp.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupHelp()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/help.gif\" WIDTH=31 HEIGHT=19 BORDER=0 TITLE=\"Help\"></A></TD>");
        rp.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=16 HEIGHT=1></TD>");
        // The refresh link carries only selectedEndpoint, so a refresh resets the version filter
        // to the exact default.
        rp.println("<TD ALIGN=CENTER><A HREF=\"" + rq.getRequest() + "?selectedEndpoint=" + Lib.toHtmlText(selectedEndpoint) + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/reload.gif\" TITLE=\"Refresh\" WIDTH=20 HEIGHT=15 BORDER=0></A></TD>");
        rp.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
        rp.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupWindowClose()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/close.gif\" TITLE=\"Close\" WIDTH=18 HEIGHT=18 BORDER=0></A></TD>");
        rp.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
        rp.println("</TR>");
        rp.println("<TR><TD COLSPAN=6><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=2></TD></TR>");
        rp.println("<TR>");
        rp.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Help</SPAN></TD>");
        rp.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=16 HEIGHT=1></TD>");
        rp.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Refresh</SPAN></TD>");
        rp.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
        rp.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Close</SPAN></TD>");
        rp.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
        rp.println("</TR>");
        rp.println("</TABLE>");
        rp.println("</TD>");
        rp.println("</TR></TABLE>");

        rp.println("<HR class=\"almostBlackHR\">");
    }

    /**
     * Returns the location as escaped HTML with some dash-separated parts in bold. The tokenizer
     * returns the delimiters as tokens, so every dash is kept in place. Tokens ending in "vu" or
     * "win64", in any case, are bolded: "lg-100vu-win64" gives "lg-<B>100vu</B>-<B>win64</B>". A
     * location without dashes is one token, and an empty one gives "".
     */
    public static String formatImageLocation(String imageLocation) {
        StringBuffer sb = new StringBuffer();
        StringTokenizer st = new StringTokenizer(imageLocation, "-", true);
        while (st.hasMoreTokens()) {
            String token = st.nextToken();
            if (token.toLowerCase().endsWith("vu") || token.toLowerCase().endsWith("win64")) {
                sb.append("<B>" + Lib.toHtmlText(token) + "</B>");
            }
            else {
                sb.append(Lib.toHtmlText(token));
            }
        }
        return sb.toString();
    }

    /**
     * True only when both "unlimitedvu" and "win64" appear as whole dash-separated tokens,
     * ignoring case. Unlike formatImageLocation this needs exact token equality, so "100vu" does
     * not count. Delimiters are dropped, and an empty location returns false.
     */
    public static boolean isHighDutyLoadGenerator(String imageLocation) {
        boolean hasUNLIMITEDVU = false;
        boolean hasWIN64 = false;

        StringTokenizer st = new StringTokenizer(imageLocation, "-");
        while (st.hasMoreTokens()) {
            String token = st.nextToken();
            if (token.toLowerCase().compareTo("unlimitedvu") == 0) {
                hasUNLIMITEDVU = true;
            }
            if (token.toLowerCase().compareTo("win64") == 0) {
                hasWIN64 = true;
            }
        }
        return (hasUNLIMITEDVU && hasWIN64);
    }

    /**
     * The page body opened by htmlHeader is closed by the shared footer, which must come last.
     */
    private void htmlFooter(HttpResponse rp) {
        WebAdminLib.printHtmlFooter(rp);
    }

    /**
     * Returns the attribute text with a leading space so it can be joined straight into an OPTION
     * tag; false gives "".
     */
    private static String selected(boolean mode) {
        return (mode ? " SELECTED" : "");
    }

    /**
     * Same pattern as selected, used for the radio buttons: true gives " CHECKED", false gives "".
     */
    private static String checked(boolean mode) {
        return (mode ? " CHECKED" : "");
    }
}
