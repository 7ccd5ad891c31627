package syteto.utils;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * The user-defined transactions of a simulated user, reset at the end of every loop.
 */
public class UserTransactionRuntimeHandler {

	private LinkedHashMap<Long, UserTransactionContext> transactions = new LinkedHashMap<Long, UserTransactionContext>();

	public synchronized void addTransaction(UserTransactionContext transaction) {
		transactions.put(new Long(transaction.getTransactionId()), transaction);
	}

	public synchronized UserTransactionContext getTransaction(long transactionId) {
		return transactions.get(new Long(transactionId));
	}

	/** started but not ended in this loop */
	public synchronized UserTransactionContext[] getPendingTransactions() {
		ArrayList<UserTransactionContext> list = new ArrayList<UserTransactionContext>();
		for (UserTransactionContext transaction : transactions.values())
			if (transaction.isStarted() && (transaction.getTransactionTime() == -1))
				list.add(transaction);
		return list.toArray(new UserTransactionContext[0]);
	}

	/** not started in this loop */
	public synchronized UserTransactionContext[] getNotExecutedTransactions() {
		ArrayList<UserTransactionContext> list = new ArrayList<UserTransactionContext>();
		for (UserTransactionContext transaction : transactions.values())
			if (!transaction.isStarted())
				list.add(transaction);
		return list.toArray(new UserTransactionContext[0]);
	}

	/** a URL call failed but the loop goes on: the pending transactions are defective */
	public synchronized void setPendingTransactionsAsDefective() {
		for (UserTransactionContext transaction : getPendingTransactions())
			transaction.setDefective();
	}

	public synchronized void resetTransactions() {
		for (UserTransactionContext transaction : transactions.values())
			transaction.reset();
	}
}
