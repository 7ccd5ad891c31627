/*
 * Serves the "test URL" form and takes its submission. The form is prefilled from the
 * PopupWebToolsTestUrlData stored in WebAdminHashtable, or from the defaults on first use. On
 * action=testUrl a fresh data object is filled from the request and stored under the same key,
 * replacing any earlier result. The browser is then redirected to PopupWebToolsTestUrlWeblet with
 * refreshCount=0.
 */
package syteto.webadmininterface;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.utils.Lib;

/**
 * Web tools: the form of the "test URL" screen. Its input is kept in the WebAdminHashtable as
 * "PopupWebToolsTestUrlData", where PopupWebToolsTestUrlWeblet takes it from, and the test is
 * then opened in this window.
 */
public class PopupWebToolsWeblet implements HttpdWebletInterface
{
	public void execute(HttpRequest request, HttpResponse response, HttpdProperties props) throws Exception
	{
		PopupWebToolsTestUrlData data = (PopupWebToolsTestUrlData) WebAdminHashtable.getAttribute("PopupWebToolsTestUrlData");
		if (data == null)
			data = new PopupWebToolsTestUrlData();

		// equalsIgnoreCase accepts testUrl in any letter case.
		if (request.getParameterString("action").equalsIgnoreCase("testUrl"))
		{
			// A new object drops the previous test's response, so the download weblet answers 404
			// until a new result is stored. The certificate flags keep their default of false.
			data = new PopupWebToolsTestUrlData();
			data.httpURL = request.getParameterString("httpURL").trim();
			// Any method other than POST, in any letter case, becomes GET.
			data.httpMethod = request.getParameterString("httpMethod").equalsIgnoreCase("POST") ? "POST" : "GET";
			data.httpUserAgent = request.getParameterString("httpUserAgent").trim();
			data.httpLanguage = request.getParameterString("httpLanguage").trim();
			// Each enabled flag follows from whether its field has text. The cookie is checked
			// after trimming, and POST data untrimmed, so a whitespace-only body still counts.
			// Authorization is enabled when a user name is given.
			data.httpCookieEnabled = request.getParameterString("httpCookie").trim().length() > 0;
			data.httpCookie = request.getParameterString("httpCookie").trim();
			data.httpPostDataEnabled = request.getParameterString("httpPostData").length() > 0;
			data.httpPostData = request.getParameterString("httpPostData");
			data.httpPostContentType = request.getParameterString("httpPostContentType").trim();
			data.httpAuthorizationUsername = request.getParameterString("httpAuthorizationUsername");
			data.httpAuthorizationPassword = request.getParameterString("httpAuthorizationPassword");
			data.httpAuthorizationEnabled = data.httpAuthorizationUsername.length() > 0;
			// Unchecked checkboxes are not sent at all, so only the value 1 turns these options
			// on.
			data.httpNextProxyEnabled = request.getParameterAsInt("httpNextProxyEnabled") == 1;
			data.httpNtlmEnabled = request.getParameterAsInt("httpNtlmEnabled") == 1;
			WebAdminHashtable.setAttribute("PopupWebToolsTestUrlData", data);
			// Redirecting after the POST means that reloading the result page does not resubmit
			// the form.
			response.setStatus(302, "Found");
			response.setAdditionalHeaderField("Location", "/syteto/webadmininterface/PopupWebToolsTestUrlWeblet?refreshCount=0");
			return;
		}

		WebAdminLib.printWebletHtmlHeader(request, response, "Web Tools");
		response.println("<TABLE><TR><TD NOWRAP>" + WebAdminLib.formatLogoAndTitle("Web Tools - Test URL") + "</TD></TR></TABLE>");
		response.println("<FORM METHOD=\"POST\" ACTION=\"/syteto/webadmininterface/PopupWebToolsWeblet\"><INPUT TYPE=\"HIDDEN\" NAME=\"action\" VALUE=\"testUrl\"><TABLE>");
		field(response, "URL", "httpURL", data.httpURL, 80);
		response.println("<TR><TD>Method</TD><TD><SELECT NAME=\"httpMethod\"><OPTION>GET</OPTION><OPTION" + (data.httpMethod.equals("POST") ? " SELECTED" : "") + ">POST</OPTION></SELECT></TD></TR>");
		field(response, "User-Agent", "httpUserAgent", data.httpUserAgent, 80);
		field(response, "Accept-Language", "httpLanguage", data.httpLanguage, 30);
		field(response, "Cookie", "httpCookie", data.httpCookie, 80);
		field(response, "Authorization User", "httpAuthorizationUsername", data.httpAuthorizationUsername, 30);
		// The stored password is not written back into the page, so it has to be typed again for
		// each test.
		response.println("<TR><TD>Authorization Password</TD><TD><INPUT TYPE=\"PASSWORD\" NAME=\"httpAuthorizationPassword\" SIZE=\"30\"></TD></TR>");
		field(response, "POST Content-Type", "httpPostContentType", data.httpPostContentType, 50);
		// POST data is escaped so that markup inside it shows as text in the textarea.
		response.println("<TR><TD>POST Data</TD><TD><TEXTAREA NAME=\"httpPostData\" ROWS=\"6\" COLS=\"80\">" + Lib.toHtmlText(data.httpPostData) + "</TEXTAREA></TD></TR>");
		response.println("<TR><TD>Next Proxy</TD><TD><INPUT TYPE=\"CHECKBOX\" NAME=\"httpNextProxyEnabled\" VALUE=\"1\"" + (data.httpNextProxyEnabled ? " CHECKED" : "") + "> use the recorder's next proxy"
				+ " <INPUT TYPE=\"CHECKBOX\" NAME=\"httpNtlmEnabled\" VALUE=\"1\"" + (data.httpNtlmEnabled ? " CHECKED" : "") + "> NTLM</TD></TR>");
		response.println("<TR><TD></TD><TD><INPUT TYPE=\"SUBMIT\" VALUE=\"Test URL\"></TD></TR></TABLE></FORM>");
		WebAdminLib.printHtmlFooter(response);
	}

	private static void field(HttpResponse response, String label, String name, String value, int size)
	{
		// Escaping the value keeps a quote inside it from ending the VALUE attribute.
		response.println("<TR><TD>" + label + "</TD><TD><INPUT TYPE=\"TEXT\" NAME=\"" + name + "\" SIZE=\"" + size + "\" VALUE=\"" + Lib.toHtmlText(value) + "\"></TD></TR>");
	}
}
