package syteto.webadmininterface;

import java.util.Vector;

/**
 * What the "test URL" screen sends (the URL and the options of its request) and what one test
 * gave back, kept in the WebAdminHashtable as "PopupWebToolsTestUrlData" so that a tested call can
 * be appended to the recorded session.
 */
public class PopupWebToolsTestUrlData
{
	// --- input
	public String httpURL = "";
	public String httpMethod = "GET";
	public String httpUserAgent = "";
	public String httpLanguage = "";
	public boolean httpAuthorizationEnabled = false;
	public String httpAuthorizationUsername = "";
	public String httpAuthorizationPassword = "";
	public boolean httpCookieEnabled = false;
	public String httpCookie = "";
	public boolean httpPostDataEnabled = false;
	public String httpPostData = "";
	public String httpPostContentType = "";
	public boolean httpNextProxyEnabled = false;
	public boolean httpNtlmEnabled = false;
	public boolean httpUseActivePKCS12Cert = false;
	public boolean httpUseActiveDPCert = false;
	public boolean httpUseActivePKCS11Cert = false;

	// --- result of the last test
	public String requestHeader = null;
	public byte[] requestContent = null;
	public Vector responseHeader = null;
	public byte[] responseContent = null;
	public long responseTime = 0;
}
