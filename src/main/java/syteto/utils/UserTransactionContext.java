package syteto.utils;

/**
 * A user-defined transaction within one loop of a simulated user: started before one URL call and
 * ended after another URL call (or at a page break). Its time is end - start; -1 while not ended.
 */
public class UserTransactionContext {

	private long transactionId;
	private String transactionName;
	private long startTime = -1;
	private long endTime = -1;
	private int startThreadStep = -1;
	private int endThreadStep = -1;
	private boolean defective = false;

	public UserTransactionContext(long transactionId, String transactionName) {
		this.transactionId = transactionId;
		this.transactionName = transactionName;
	}

	public long getTransactionId() {
		return transactionId;
	}

	public String getTransactionName() {
		return transactionName;
	}

	/** marks the start, at the first start of this loop only */
	public synchronized void markStartTransaction(int threadStep) {
		if (startTime == -1) {
			startTime = System.currentTimeMillis();
			startThreadStep = threadStep;
		}
	}

	public synchronized void markEndTransaction() {
		if (endTime == -1)
			endTime = System.currentTimeMillis();
	}

	/** ends the transaction at a page break (thread step of the page break) */
	public void setEndThreadStep(int threadStep) {
		endThreadStep = threadStep;
		markEndTransaction();
	}

	public int getStartThreadStep() {
		return startThreadStep;
	}

	public int getEndThreadStep() {
		return endThreadStep;
	}

	public boolean isStarted() {
		return startTime != -1;
	}

	/** milliseconds from start to end; -1 if not ended (a failed sample) */
	public synchronized long getTransactionTime() {
		if ((startTime == -1) || (endTime == -1) || isDisorder())
			return -1;
		return endTime - startTime;
	}

	public void setDefective() {
		defective = true;
	}

	public boolean isDefective() {
		return defective;
	}

	/** ended before it was started */
	public synchronized boolean isDisorder() {
		return (endTime != -1) && ((startTime == -1) || (endTime < startTime));
	}

	public synchronized void reset() {
		startTime = -1;
		endTime = -1;
		startThreadStep = -1;
		endThreadStep = -1;
		defective = false;
	}
}
