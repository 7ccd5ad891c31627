package syteto.webadmininterface;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.keymanager.common.Key;
import syteto.keymanager.common.TestKey;
import syteto.proxysniffer.ProxySnifferSettings;
import syteto.utils.Lib;

/**
 * The welcome page of the web admin when there is no valid licence key (see WebAdmin.main): it
 * tells why the key was refused and where the key file belongs.
 */
public class KeyNotValidWeblet implements HttpdWebletInterface {

	@Override
	public void execute(HttpRequest request, HttpResponse response, HttpdProperties properties) throws Exception {
		Key key = ProxySnifferSettings.key;
		String reason;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		if (key != null && key.isOnlyDemo() && ProxySnifferSettings.IS_PROFESSIONAL_EDITION) {
			reason = "The licence key is a demo key, which is not valid for this edition.";
		}
		else if (key != null && !key.isOnlyDemo() && !ProxySnifferSettings.IS_PROFESSIONAL_EDITION) {
			reason = "The licence key is not valid for this demo edition.";
		}
		else {
			reason = "No valid licence key was found.";
			TestKey testKey = new TestKey();
			testKey.validate(false, true);
			testKey.dumpLog(new PrintStream(log, true, "UTF-8"));
		}
		File keyFile = new File(ProxySnifferSettings.getRuntimeDataDirectory() + TestKey.KEY_FILE_NAME);

		response.setContentType("text/html");
		response.println("<!DOCTYPE html>");
		response.println("<HTML><HEAD><META CHARSET=\"UTF-8\"><TITLE>Licence Key not valid</TITLE></HEAD><BODY>");
		response.println("<H2>Licence Key not valid</H2>");
		response.println("<P>" + Lib.toHtmlText(reason) + "</P>");
		if (log.size() > 0) {
			response.println("<PRE>" + Lib.toHtmlText(log.toString("UTF-8")) + "</PRE>");
		}
		response.println("<P>Place a valid licence key file at <B>" + Lib.toHtmlText(keyFile.getAbsolutePath()) + "</B> and restart the Web Admin.</P>");
		response.println("</BODY></HTML>");
	}

}
