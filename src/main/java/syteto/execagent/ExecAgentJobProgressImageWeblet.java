package syteto.execagent;

import syteto.appserver.ServerImage;
import syteto.appserver.ServerImageColor;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;

/**
 * The progress bar of a running job: a GIF of width x height pixels, filled from the left by
 * progress percent (0-100).
 */
public class ExecAgentJobProgressImageWeblet implements HttpdWebletInterface {

	public void execute(HttpRequest request, HttpResponse response, HttpdProperties httpdProperties) throws Exception {
		int width = Math.max(2, request.getParameterAsInt("width"));
		int height = Math.max(2, request.getParameterAsInt("height"));
		float progress = 0f;
		try {
			progress = Float.parseFloat(request.getParameterString("progress"));
		} catch (NumberFormatException e) {
			// no progress known
		}
		progress = Math.max(0f, Math.min(100f, progress));

		ServerImage image = new ServerImage("JobProgress", width, height, ServerImageColor.white());
		image.setDefaultColor(ServerImageColor.forestgreen());
		image.fillRect(1, 1, Math.round((width - 2) * progress / 100f), height - 2);
		image.drawImageBorder(ServerImageColor.black());
		sendImage(response, image);
	}

	/** sends a GIF that the browser must not cache */
	public static void sendImage(HttpResponse response, ServerImage image) throws java.io.IOException {
		response.setContent(image.getImageBytes());
		response.setAdditionalHeaderField("Expires", "0");
		response.setAdditionalHeaderField("Cache-Control", "no-cache, must-revalidate");
		response.setAdditionalHeaderField("Pragma", "no-cache");
		response.setContentType("IMAGE/GIF");
	}
}
