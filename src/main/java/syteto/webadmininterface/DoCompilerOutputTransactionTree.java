package syteto.webadmininterface;

import java.util.HashSet;
import java.util.Vector;

import syteto.proxysniffer.ProxyDataRecord;
import syteto.proxysniffer.ProxySnifferTransaction;
import syteto.proxysniffer.ProxySnifferTransactionHandler;
import syteto.utils.Lib;

/**
 * The transaction column of the compiler view: for each row of the recorded session one cell per
 * transaction (ordered by start), with the transaction's name where it starts, a line while it
 * runs and its end mark on its last item. Filtered (suppressed) items do not start or end a line.
 */
public class DoCompilerOutputTransactionTree
{
	private Vector vector;
	private ProxySnifferTransaction[] transactions;
	private HashSet suppressed = new HashSet();

	public DoCompilerOutputTransactionTree(Vector vector, ProxySnifferTransactionHandler txHandler)
	{
		this.vector = vector;
		transactions = txHandler.getAllTransactions();
		ProxySnifferTransaction.sortByStartDataRecordId(transactions);
	}

	public void setSuppressedDataRecordId(long dataRecordId)
	{
		suppressed.add(Long.valueOf(dataRecordId));
	}

	private int indexOf(long dataRecordId)
	{
		for (int i = 0; i < vector.size(); i++)
			if (((ProxyDataRecord) vector.elementAt(i)).getId() == dataRecordId) return i;
		return -1;
	}

	/**
	 * The cells at the item index; with a continuationIndex != -1 (a filler row after index) only
	 * the lines of the transactions that run on.
	 */
	public String getHtmlOutput(int index, int continuationIndex)
	{
		StringBuffer html = new StringBuffer("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 HEIGHT=\"100%\"><TR>");
		long id = ((ProxyDataRecord) vector.elementAt(index)).getId();
		boolean visible = !suppressed.contains(Long.valueOf(id)) && continuationIndex == -1;
		for (int i = 0; i < transactions.length; i++) {
			int start = indexOf(transactions[i].getStartDataRecordId());
			int end = indexOf(transactions[i].getEndDataRecordId());
			String cell = "&nbsp;";
			if (visible && index == start)
				cell = "<A HREF=\"javascript:overlayManageTransactionsOn(" + transactions[i].getTransactionId() + ")\" TITLE=\"Manage Transaction\">&#9484;&nbsp;" + Lib.toHtmlText(transactions[i].getTransactionName()) + "</A>"
				     + "<SPAN ID=\"overlayManageTransactionsID_" + transactions[i].getTransactionId() + "\" STYLE=\"display:none\" CLASS=\"overlay2\"></SPAN>";
			else if (visible && index == end)
				cell = "&#9492;";
			else if (index > start && index < end || (index == start && !visible && index != end))
				cell = "&#9474;";
			html.append("<TD NOWRAP VALIGN=CENTER style=\"padding-right:3px\">" + cell + "</TD>");
		}
		return html.append("</TR></TABLE>").toString();
	}

	/** the cells at a page break row */
	public String getPageTitleHtmlOutput(int index)
	{
		return getHtmlOutput(index, -1);
	}

	public String getBlankHtmlOutput()
	{
		return "&nbsp;";
	}
}
