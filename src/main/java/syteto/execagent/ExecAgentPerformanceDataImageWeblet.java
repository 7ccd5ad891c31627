package syteto.execagent;

import syteto.appserver.ServerImage;
import syteto.appserver.ServerImageColor;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.utils.Lib;
import syteto.webadmininterface.WebAdmin;

/**
 * A live diagram of a running job, drawn from the live data that the web admin received so far
 * (WebAdmin.jobPerformanceTable, jobPerformanceKey): imageType 1 = response time (session time
 * per loop), 2 = errors (failed URL calls and loops), 3 = statistics curves (users and URL calls
 * per second). width and height default to 240 x 158 pixels; minYvalue is the least top of the
 * y scale; refreshSeconds is how often the page asks for the data.
 */
public class ExecAgentPerformanceDataImageWeblet implements HttpdWebletInterface {

	public static final int RESPONSE_TIME_DIAGRAM = 1;
	public static final int ERROR_DIAGRAM = 2;
	public static final int STATISTICS_CURVES_DIAGRAM = 3;

	private static final int LB = 34, RB = 10, TB = 30, BB = 16;

	public void execute(HttpRequest request, HttpResponse response, HttpdProperties httpdProperties) throws Exception {
		int width = request.getParameterAsInt("width") > 0 ? request.getParameterAsInt("width") : 240;
		int height = request.getParameterAsInt("height") > 0 ? request.getParameterAsInt("height") : 158;
		ExecAgentPerformanceSet set = WebAdmin.jobPerformanceTable.getPerformanceSet(request.getParameterString("jobPerformanceKey"));
		ExecAgentPerformanceData[] history = set == null ? new ExecAgentPerformanceData[0] : set.getHistory();
		ExecAgentJobProgressImageWeblet.sendImage(response, drawImage(history, request.getParameterAsInt("imageType"), width, height, Math.max(0, request.getParameterAsInt("minYvalue"))));
	}

	/**
	 * Draws one diagram of the live data of a job (in the order received, each with a valid time
	 * stamp), with the time since the start of the test on the x axis.
	 */
	public static ServerImage drawImage(ExecAgentPerformanceData[] history, int imageType, int width, int height, double minYvalue) {
		String title;
		String[] legend;
		ServerImageColor[] colors;
		double[][] values = new double[history.length][];
		switch (imageType) {
			case ERROR_DIAGRAM:
				title = "Errors";
				legend = new String[] { "failed URL calls", "failed loops" };
				colors = new ServerImageColor[] { ServerImageColor.red(), ServerImageColor.blue() };
				for (int i = 0; i < history.length; i++)
					values[i] = new double[] { history[i].getFailedUrlCallsHandleAsError() + history[i].getFailedUrlCallsIgnoreError(), history[i].getFailedLoops() };
				break;
			case STATISTICS_CURVES_DIAGRAM:
				title = "Statistics";
				legend = new String[] { "users", "URL calls/s" };
				colors = new ServerImageColor[] { ServerImageColor.blue(), ServerImageColor.forestgreen() };
				for (int i = 0; i < history.length; i++)
					values[i] = new double[] { history[i].getActiveThreads(), getUrlCallRate(history, i) };
				break;
			default:
				title = "Response Time";
				legend = new String[] { "session time per loop (s)" };
				colors = new ServerImageColor[] { ServerImageColor.forestgreen() };
				for (int i = 0; i < history.length; i++)
					values[i] = new double[] { history[i].getActualSessionTime() < 0 ? Double.NaN : history[i].getActualSessionTime() / 1000d };
		}
		long[] millis = new long[history.length];
		for (int i = 0; i < history.length; i++)
			millis[i] = elapsedMillis(history[i]);
		return drawDiagram(title, legend, colors, millis, values, width, height, minYvalue);
	}

	/**
	 * Draws a live diagram: one curve per legend entry, values[i][k] (NaN = none) at millis[i] since
	 * the start of the test; the cluster job's live images share it.
	 */
	public static ServerImage drawDiagram(String title, String[] legend, ServerImageColor[] colors, long[] millis, double[][] values, int width, int height, double minYvalue) {
		ServerImage image = new ServerImage("LiveDiagram" + title, width, height, ServerImageColor.prxLightgrey());
		image.drawImageBorder(ServerImageColor.black());
		image.draw6x8Text(title, 4, 4);
		int legendX = 4;
		for (int k = 0; k < legend.length; k++) {
			image.draw5x7Text(legend[k], legendX, 16, colors[k], ServerImageColor.prxLightgrey());
			legendX += image.get5x7TextWidth(legend[k]) + 8;
		}

		// --- scales: the x axis up to the latest time, the y axis up to the greatest value
		long maxMillis = 1000;
		double maxValue = Math.max(minYvalue, 1);
		for (int i = 0; i < values.length; i++) {
			maxMillis = Math.max(maxMillis, millis[i]);
			for (int k = 0; k < values[i].length; k++)
				if (values[i][k] > maxValue) maxValue = values[i][k];
		}
		int w = width - LB - RB, h = height - TB - BB;
		image.setDefaultColor(ServerImageColor.black());
		image.drawLine(LB, TB, LB, TB + h);
		image.drawLine(LB, TB + h, LB + w, TB + h);
		image.draw5x7Text(maxValue >= 10 ? Lib.formatLong(Math.round(maxValue)) : Lib.formatFloat((float) maxValue, 1), 2, TB - 3);
		image.draw5x7Text("0", LB - 8, TB + h - 6);
		String end = Lib.formatElapsedSeconds(Math.round(maxMillis / 1000f));
		image.draw5x7Text(end, LB + w - image.get5x7TextWidth(end), TB + h + 4);
		if (values.length == 0) {
			image.draw5x7Text("no data", LB + 8, TB + h / 2);
			return image;
		}

		// --- the curves
		for (int k = 0; k < legend.length; k++) {
			image.setDefaultColor(colors[k]);
			int lastX = -1, lastY = -1;
			for (int i = 0; i < values.length; i++) {
				if (Double.isNaN(values[i][k])) continue;
				int x = LB + (int) Math.round((double) w * millis[i] / maxMillis);
				int y = TB + h - (int) Math.round(h * values[i][k] / maxValue);
				if (lastX >= 0) image.drawLine(lastX, lastY, x, y);
				else image.fillRect(x - 1, y - 1, 3, 3);
				lastX = x;
				lastY = y;
			}
		}
		image.setDefaultColor(ServerImageColor.black());
		return image;
	}

	/** the time from the start of the test to the data, 0 if unknown */
	private static long elapsedMillis(ExecAgentPerformanceData data) {
		return data.getTestDurationMillis();
	}

	/** URL calls per second since the data before, or the average rate of the first data */
	public static double getUrlCallRate(ExecAgentPerformanceData[] history, int i) {
		if (i == 0) return history[0].getAverageWebTransactionRate();
		long millis = history[i].getTimeStamp() - history[i - 1].getTimeStamp();
		if (millis <= 0) return history[i].getAverageWebTransactionRate();
		return (history[i].getPassedUrlCalls() - history[i - 1].getPassedUrlCalls()) * 1000d / millis;
	}
}
