package syteto.webadmininterface;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdFilterInterface;
import syteto.femtowebserver.httpd.HttpdProperties;

/**
 * Filter that lets the browser cache static content: successful responses for files whose name
 * ends with one of the arguments (e.g. ".gif", ".css"; case ignored) may be cached for a day.
 * Other responses get no caching header fields, so the browser fetches them again.
 */
public class WebAdminCacheStaticContectFilter implements HttpdFilterInterface {

	public static final int CACHE_SECONDS = 24 * 3600;

	private String[] extensions = new String[0];

	@Override
	public void init(String[] args) throws Exception {
		extensions = new String[args.length];
		for (int i = 0; i < args.length; i++) {
			extensions[i] = args[i].toLowerCase();
		}
	}

	@Override
	public boolean filterRequest(HttpRequest request, HttpResponse response, HttpdProperties properties) throws Exception {
		return true;
	}

	@Override
	public void filterResponse(HttpRequest request, HttpResponse response, HttpdProperties properties) throws Exception {
		if (response.getStatus() != 200 || request.getRequestFile() == null) {
			return;
		}
		String file = request.getRequestFile().toLowerCase();
		for (int i = 0; i < extensions.length; i++) {
			if (file.endsWith(extensions[i])) {
				SimpleDateFormat httpDate = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
				httpDate.setTimeZone(TimeZone.getTimeZone("GMT"));
				response.setAdditionalHeaderField("Cache-Control", "max-age=" + CACHE_SECONDS);
				response.setAdditionalHeaderField("Expires", httpDate.format(new Date(System.currentTimeMillis() + CACHE_SECONDS * 1000L)));
				return;
			}
		}
	}

}
