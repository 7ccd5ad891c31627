package syteto.proxysniffer;

import syteto.webadmininterface.DisplayListCache;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * The user transactions of a recorded session, in the order they were added.
 */
public class ProxySnifferTransactionHandler {

	private Vector<ProxySnifferTransaction> transactions = new Vector<ProxySnifferTransaction>();

	public ProxySnifferTransactionHandler() {
	}

	/* adds a transaction and returns its new transaction id, unique within this process and time-based across runs */
	public long addTransaction(String transactionName, long startDataRecordId, long endDataRecordId) {
		long transactionId = Stdlib.getSaveTimeStamp();
		transactions.addElement(new ProxySnifferTransaction(transactionId, transactionName, startDataRecordId, endDataRecordId));
		return transactionId;
	}

	public boolean removeTransaction(long transactionId) {
		for (int i = 0; i < transactions.size(); i++) {
			if (transactions.elementAt(i).getTransactionId() == transactionId) {
				transactions.removeElementAt(i);
				return true;
			}
		}
		return false;
	}

	public boolean hasTransactions() {
		return transactions.size() > 0;
	}

	public ProxySnifferTransaction[] getAllTransactions() {
		return transactions.toArray(new ProxySnifferTransaction[0]);
	}

	/* the transactions that start at the given data record */
	public ProxySnifferTransaction[] getStartTransactions(long dataRecordId) {
		Vector<ProxySnifferTransaction> v = new Vector<ProxySnifferTransaction>();
		for (int i = 0; i < transactions.size(); i++) {
			if (transactions.elementAt(i).getStartDataRecordId() == dataRecordId) {
				v.addElement(transactions.elementAt(i));
			}
		}
		return v.toArray(new ProxySnifferTransaction[0]);
	}

	/* the transactions that end at the given data record */
	public ProxySnifferTransaction[] getEndTransactions(long dataRecordId) {
		Vector<ProxySnifferTransaction> v = new Vector<ProxySnifferTransaction>();
		for (int i = 0; i < transactions.size(); i++) {
			if (transactions.elementAt(i).getEndDataRecordId() == dataRecordId) {
				v.addElement(transactions.elementAt(i));
			}
		}
		return v.toArray(new ProxySnifferTransaction[0]);
	}

	/* removes the transactions whose start or end data record is no longer in the record vector */
	public void cleanupInvalidTransactions(Vector<ProxyDataRecord> recordVector) {
		HashMap<Long, ProxyDataRecord> ids = new HashMap<Long, ProxyDataRecord>();
		synchronized (recordVector) {
			for (int i = 0; i < recordVector.size(); i++) {
				ids.put(new Long(recordVector.elementAt(i).getId()), recordVector.elementAt(i));
			}
		}
		removeTransactionsNotIn(ids);
	}

	/* a copy holding only the transactions whose start and end data records are in the display list */
	public ProxySnifferTransactionHandler getHealthyTransactionHandler(DisplayListCache displayListCache) {
		ProxySnifferTransactionHandler healthy = new ProxySnifferTransactionHandler();
		healthy.transactions = new Vector<ProxySnifferTransaction>(transactions);
		healthy.removeTransactionsNotIn(displayListCache.getDataRecordIdMap());
		return healthy;
	}

	private void removeTransactionsNotIn(Map ids) {
		for (int i = transactions.size() - 1; i >= 0; i--) {
			ProxySnifferTransaction transaction = transactions.elementAt(i);
			if (!ids.containsKey(new Long(transaction.getStartDataRecordId())) || !ids.containsKey(new Long(transaction.getEndDataRecordId()))) {
				transactions.removeElementAt(i);
			}
		}
	}

	/* int count, then each transaction's own record */
	public void writeObject(DataOutputStream dos) throws IOException {
		dos.writeInt(transactions.size());
		for (int i = 0; i < transactions.size(); i++) {
			transactions.elementAt(i).writeObject(dos);
		}
	}

	public void readObject(DataInputStream dis) throws IOException {
		transactions = new Vector<ProxySnifferTransaction>();
		int count = dis.readInt();
		for (int i = 0; i < count; i++) {
			ProxySnifferTransaction transaction = new ProxySnifferTransaction();
			transaction.readObject(dis);
			transactions.addElement(transaction);
		}
	}
}
