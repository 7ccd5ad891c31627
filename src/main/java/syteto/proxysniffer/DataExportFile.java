package syteto.proxysniffer;

import java.util.Locale;
import java.util.Vector;

import syteto.utils.Lib;
import syteto.webadmininterface.WebAdminHashtable;

/**
 * A table of exported data, built line by line, that the web admin gives out as CSV text (with
 * the chosen field separator and decimal point) or as an HTML table. It is kept in the
 * WebAdminHashtable under its file name until ExportDataFileDisplayWeblet fetches it.
 */
public class DataExportFile
{
	// --- one cell
	public static class Item
	{
		private String text;
		private boolean raw;      // HTML that is not escaped in the HTML table
		private boolean number;
		private String htmlBgColor = null;

		Item(String text, boolean raw, boolean number)
		{
			this.text = (text == null) ? "" : text;
			this.raw = raw;
			this.number = number;
		}

		public void setHtmlBgColor(String htmlBgColor)
		{
			this.htmlBgColor = htmlBgColor;
		}
	}

	private String filename;
	private char fieldSep;
	private char decimalPointChar;
	private boolean tableHeader = false;
	private Vector lines = new Vector();
	private Vector line = new Vector();

	public DataExportFile(String filename, char fieldSep, char decimalPointChar)
	{
		this.filename = filename;
		this.fieldSep = fieldSep;
		this.decimalPointChar = decimalPointChar;
	}

	public String getFilename() { return filename; }

	/** the first line holds the column titles */
	public void setTableHeader(boolean tableHeader) { this.tableHeader = tableHeader; }

	private Item add(Item item)
	{
		line.addElement(item);
		return item;
	}

	public Item addTextItem(String text) { return add(new Item(text, false, false)); }

	public Item addRawTextItem(String html) { return add(new Item(html, true, false)); }

	public Item addEmptyItem() { return add(new Item("", false, false)); }

	public Item addIntItem(int value) { return add(new Item("" + value, false, true)); }

	public Item addFloatItem(float value, int decimals)
	{
		return add(new Item(String.format(Locale.US, "%." + decimals + "f", value).replace('.', decimalPointChar), false, true));
	}

	public void nextLine()
	{
		lines.addElement(line);
		line = new Vector();
	}

	/** CSV lines: a text that holds the separator, a quote or a line break is quoted, its quotes doubled */
	public String toCsv()
	{
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < lines.size(); i++) {
			Vector l = (Vector) lines.elementAt(i);
			for (int k = 0; k < l.size(); k++) {
				String text = ((Item) l.elementAt(k)).text;
				if (k > 0) sb.append(fieldSep);
				if (text.indexOf(fieldSep) >= 0 || text.indexOf('"') >= 0 || text.indexOf('\n') >= 0 || text.indexOf('\r') >= 0)
					text = "\"" + text.replace("\"", "\"\"") + "\"";
				sb.append(text);
			}
			sb.append("\r\n");
		}
		return sb.toString();
	}

	public String toHtmlTable()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("<TABLE BORDER=0 CELLPADDING=2 CELLSPACING=0 class=\"blackBorderTable\">\r\n");
		for (int i = 0; i < lines.size(); i++) {
			Vector l = (Vector) lines.elementAt(i);
			boolean head = tableHeader && i == 0;
			sb.append(head ? "<TR BGCOLOR=\"#DDDDDD\">" : "<TR>");
			for (int k = 0; k < l.size(); k++) {
				Item item = (Item) l.elementAt(k);
				sb.append("<TD NOWRAP class=\"blackBorder\"");
				if (item.number && !head) sb.append(" ALIGN=RIGHT");
				if (item.htmlBgColor != null) sb.append(" BGCOLOR=\"#" + item.htmlBgColor + "\"");
				sb.append(">");
				String text = item.raw ? item.text : Lib.toHtmlText(item.text);
				if (head) text = "<B>" + text + "</B>";
				sb.append(text.length() == 0 ? "&nbsp;" : text);
				sb.append("</TD>");
			}
			sb.append("</TR>\r\n");
		}
		sb.append("</TABLE>\r\n");
		return sb.toString();
	}

	public void putToWebAdminHashtable()
	{
		WebAdminHashtable.setAttribute("DataExportFile." + filename, this);
	}

	public static DataExportFile getFromWebAdminHashtable(String filename)
	{
		return (DataExportFile) WebAdminHashtable.getAttribute("DataExportFile." + filename);
	}
}
