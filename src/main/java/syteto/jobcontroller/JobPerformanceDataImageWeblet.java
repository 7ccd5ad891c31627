package syteto.jobcontroller;

import syteto.appserver.ServerImageColor;
import syteto.execagent.ExecAgentJobProgressImageWeblet;
import syteto.execagent.ExecAgentPerformanceDataImageWeblet;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.webadmininterface.WebAdmin;

/**
 * A live diagram of a running cluster job, drawn from the items summed over the cluster members
 * that the cluster monitor stored so far (WebAdmin.clusterJobPerformanceTable, jobPerformanceKey):
 * imageType 1 = performance (users and URL calls per second), 2 = errors (failed loops and failed
 * URL calls that are only reported), 3 = statistics curves (users and outstanding requests).
 * width and height default to 246 x 158 pixels; minYvalue is the least top of the y scale;
 * refreshSeconds is how often the page asks for the data.
 */
public class JobPerformanceDataImageWeblet implements HttpdWebletInterface {

	public void execute(HttpRequest request, HttpResponse response, HttpdProperties httpdProperties) throws Exception {
		int width = request.getParameterAsInt("width") > 0 ? request.getParameterAsInt("width") : 246;
		int height = request.getParameterAsInt("height") > 0 ? request.getParameterAsInt("height") : 158;
		JobPerformanceSetItem[] items = WebAdmin.clusterJobPerformanceTable.getPerformanceSet(request.getParameterString("jobPerformanceKey"));
		String title;
		String[] legend;
		ServerImageColor[] colors;
		long[] millis = new long[items.length];
		double[][] values = new double[items.length][];
		for (int i = 0; i < items.length; i++)
			millis[i] = items[i].getTimeStamp() - items[0].getTimeStamp();
		switch (request.getParameterAsInt("imageType")) {
			case 2:
				title = "Cluster Errors";
				legend = new String[] { "failed loops", "reported URL errors" };
				colors = new ServerImageColor[] { ServerImageColor.red(), ServerImageColor.blue() };
				for (int i = 0; i < items.length; i++)
					values[i] = new double[] { items[i].getFailedLoops(), items[i].getFailedUrlCallsIgnoreError() };
				break;
			case 3:
				title = "Cluster Statistics";
				legend = new String[] { "users", "outstanding requests" };
				colors = new ServerImageColor[] { ServerImageColor.blue(), ServerImageColor.red() };
				for (int i = 0; i < items.length; i++)
					values[i] = new double[] { items[i].getActiveThreads(), items[i].getOutstandingRequests() };
				break;
			default:
				title = "Cluster Performance";
				legend = new String[] { "users", "URL calls/s" };
				colors = new ServerImageColor[] { ServerImageColor.blue(), ServerImageColor.forestgreen() };
				for (int i = 0; i < items.length; i++)
					values[i] = new double[] { items[i].getActiveThreads(), getUrlCallRate(items, i) };
		}
		ExecAgentJobProgressImageWeblet.sendImage(response, ExecAgentPerformanceDataImageWeblet.drawDiagram(title, legend, colors, millis, values, width, height, Math.max(0, request.getParameterAsInt("minYvalue"))));
	}

	/** URL calls per second since the item before, none (NaN) for the first item */
	private static double getUrlCallRate(JobPerformanceSetItem[] items, int i) {
		long millis = (i == 0) ? 0 : items[i].getTimeStamp() - items[i - 1].getTimeStamp();
		if (millis <= 0) return Double.NaN;
		return (items[i].getPassedUrlCalls() - items[i - 1].getPassedUrlCalls()) * 1000d / millis;
	}
}
