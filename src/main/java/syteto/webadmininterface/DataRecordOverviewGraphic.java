package syteto.webadmininterface;

import java.util.Date;

/**
 * A small timeline bar of one URL call inside its page: the grey part is the time from the page's
 * first request to this request, the blue part the time of this call, on a scale of WIDTH pixels
 * for the whole page.
 */
public class DataRecordOverviewGraphic
{
	private static final int WIDTH = 60;

	private int offsetPixels;
	private int durationPixels;

	public DataRecordOverviewGraphic(Date pageBegDate, Date pageEndDate, Date requestStartDate, Date responseEndDate)
	{
		long total = Math.max(1, pageEndDate.getTime() - pageBegDate.getTime());
		offsetPixels = (int) Math.max(0, Math.min(WIDTH, (requestStartDate.getTime() - pageBegDate.getTime()) * WIDTH / total));
		durationPixels = (int) Math.max(1, Math.min(WIDTH - offsetPixels, (responseEndDate.getTime() - requestStartDate.getTime()) * WIDTH / total));
		if (offsetPixels + durationPixels > WIDTH) offsetPixels = WIDTH - durationPixels;
	}

	/** the bar as HTML, linked to href */
	public String getGraphic(String href)
	{
		StringBuffer html = new StringBuffer("<A HREF=\"" + href + "\" TITLE=\"Recorded URL Performance Data\"><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 style=\"border:solid #666666 1px\"><TR>");
		cell(html, "#EEEEEE", offsetPixels);
		cell(html, "#0000FF", durationPixels);
		cell(html, "#EEEEEE", WIDTH - offsetPixels - durationPixels);
		return html.append("</TR></TABLE></A>").toString();
	}

	private static void cell(StringBuffer html, String color, int width)
	{
		if (width > 0)
			html.append("<TD BGCOLOR=\"" + color + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=" + width + " HEIGHT=8 BORDER=0></TD>");
	}
}
